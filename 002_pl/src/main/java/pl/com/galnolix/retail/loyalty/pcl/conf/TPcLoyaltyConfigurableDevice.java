/*
 * Describes the loyalty service settings as a configurable device. The constructor builds an
 * ordered list of parameter definitions and fills each one from the "PCLoyaltyService"
 * configuration section through setValueParam. The caller then reads them through getCfgParams and
 * saves edits one at a time through updateParam. The shop number is the exception: it comes from
 * the constructor argument, appears only when that argument is non-null, and is never read from or
 * written to configuration.
 */
package pl.com.galnolix.retail.loyalty.pcl.conf;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TPcLoyaltyConfigurableDevice implements IConfigurableDevice {

    /**
     * Definitions in display order; getCfgParams returns them in this order, and the list is
     * filled only during construction.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<>();
    private IConfigParamController config;

    TPcLoyaltyConfigurableDevice(IConfigParamController config, String shopNumber) {
        this.config = config;
        // Runs after config is assigned, because setValueParam reads through it for every
        // parameter except the shop number.
        createParams(shopNumber);
    }

    private void createParams(String shopNumber) {
        // With a null shop number the parameter is left out entirely, so the list holds eight
        // definitions instead of nine.
        if (shopNumber != null) {
            ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("PCLShopNumber", ISingleParamDef.ParamValueType.vt_String, "Numer sklepu", "", 0, 0, true);
            // Set directly rather than through setValueParam, which skips this name and so would
            // leave it unset.
            param.setValue(shopNumber);
            params.add(param);
        }
        ISingleParamDef paramHost = SingleParamDefFactory.createSingleParamDef("COM_Host", ISingleParamDef.ParamValueType.vt_String, "Adres serwera",
                "http://127.0.0.1:8080/pcloyalty", 0, 0, true);
        setValueParam(paramHost);
        params.add(paramHost);

        ISingleParamDef param0 = SingleParamDefFactory.createSingleParamDef("COM_SSLKeyStoragePassword",
                ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło do pliku pclClient z certyfikatem SSL", "", 0, 0);
        setValueParam(param0);
        params.add(param0);

        // Integer defaults must be numeric strings because setValueParam and updateParam pass them
        // to Integer.valueOf; 1 and 600 are the range arguments given to the factory.
        ISingleParamDef param5 = SingleParamDefFactory.createSingleParamDef("COM_ConnectTimeoutSec",
                ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na połączenie z serwerem (sek.)", "10", 1, 600);
        setValueParam(param5);
        params.add(param5);

        ISingleParamDef param6 = SingleParamDefFactory.createSingleParamDef("COM_ReadTimeoutSec",
                ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)", "30", 1, 600);
        setValueParam(param6);
        params.add(param6);

        ISingleParamDef param7 = SingleParamDefFactory.createSingleParamDef("OfflineTransmissionDelayMin",
                ISingleParamDef.ParamValueType.vt_Integer, "Offline - czas pomiędzy kolejnymi transmisjami(min.)", "10", 1, 360000);
        setValueParam(param7);
        params.add(param7);

        // Indexed lists are stored as the selected position, so reordering these labels would
        // change the meaning of values already saved.
        ISingleParamDef param8 = SingleParamDefFactory.createSingleParamDef("ImportDiscountRules",
                ISingleParamDef.ParamValueType.vt_IndexedList, "Import reguł rabatowych (offline)", 0,
                new String[]{"Bezpośrednio z bazy danych PC-Market", "Z serwisu PC-Loyalty online"});
        setValueParam(param8);
        params.add(param8);

        ISingleParamDef paramDataExchangeRules = SingleParamDefFactory.createSingleParamDef(
                "DataExchangeExportDocumentWithRule",
                ISingleParamDef.ParamValueType.vt_IndexedList, "Powiązania transakcji z regułami - eksportowane przez wymianę danych", 1,
                new String[]{"Nie", "Tak"});
        setValueParam(paramDataExchangeRules);
        params.add(paramDataExchangeRules);

        // A string list is stored as the chosen text itself, e.g. "INFO", not as its position in
        // the list.
        ISingleParamDef param9 = SingleParamDefFactory.createSingleParamDef("LogLevel",
                ISingleParamDef.ParamValueType.vt_StringList, "Poziom logowania w pliku \\log\\pcLoyalty_0.log",
                "FINEST", new String[]{"SEVERE", "WARNING", "INFO", "FINE", "FINER", "FINEST"});
        setValueParam(param9);
        params.add(param9);
    }

    /**
     * Loads one definition's current value from the section, passing the declared default as the
     * fallback argument; the read method and the stored form depend on the parameter type.
     */
    private void setValueParam(ISingleParamDef param) {
        String s;
        int i;
        switch (param.getType()) {
            case vt_String:
            case vt_StringList:
            case vt_StringPassword:
                // Skipped so the constructor's shop number, set just before, is not replaced by a
                // stored value.
                if (!param.getShortName().equals("PCLShopNumber")) {
                    s = config.readParamAsStringWithDefault(
                            sectionName(), param.getShortName(), param.getDefaultValue());
                    param.setValue(s);
                }
                break;
            case vt_Integer:
                // A non-numeric default, such as an empty string, makes Integer.valueOf throw
                // NumberFormatException, which aborts construction.
                int p1 = Integer.valueOf(param.getDefaultValue());
                i = config.readParamAsIntWithDefault(
                        sectionName(), param.getShortName(), p1);
                param.setValue(String.valueOf(i));
                break;
            case vt_IndexedList:
                // The fallback is a list position found by getDefaultIndex, not the default text
                // itself.
                i = config.readParamAsIntWithDefault(
                        sectionName(), param.getShortName(), getDefaultIndex(param));
                param.setValueIndex(i);
                break;
            default:
                throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
        }
    }

    /**
     * Returns the position of the first list entry whose text equals the default value. For
     * example, with {"Nie", "Tak"} a default of "Tak" would give 1; no match gives 0.
     */
    private int getDefaultIndex(ISingleParamDef param) {
        String[] p = param.getValuesList();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals(param.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String getCfgDeviceName() {
        return "PCLoyaltyService";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy PC-Loyalty online";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // Builds a new array on each call, but its elements are the same definition objects held
        // in params.
        ISingleParamDef[] result = new ISingleParamDef[params.size()];
        return params.toArray(result);
    }

    @Override
    public void updateParam(ISingleParamDef param) {
        int intValue;
        try {
            // vt_StringList is saved as the selected string itself, like plain strings.
            switch (param.getType()) {
                case vt_String:
                case vt_StringList:
                case vt_StringPassword:
                    // Matches the read path, so the shop number is never persisted.
                    if (!param.getShortName().equals("PCLShopNumber")) {
                        config.writeParamAsString(sectionName(), param.getShortName(), param.getValue());
                    }
                    break;
                case vt_Integer:
                    int p1 = Integer.valueOf(param.getDefaultValue());
                    // The declared default goes to TTools.parseInt as its second argument, and the
                    // result is written as an int.
                    intValue = TTools.parseInt(param.getValue(), p1);
                    config.writeParamAsInt(sectionName(), param.getShortName(), intValue);
                    break;
                case vt_IndexedList:
                    // The selected position is saved, not the label.
                    intValue = Integer.valueOf(param.getValueIndex());
                    config.writeParamAsInt(sectionName(), param.getShortName(), intValue);
                    break;
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
            }
        } catch (EAppConfigException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getCfgClassName() {
        return "";
    }

    /**
     * Every read and write in this class uses this section; a subclass overriding it moves all of
     * them together.
     */
    protected String sectionName() {
        return "PCLoyaltyService";
    }
}
