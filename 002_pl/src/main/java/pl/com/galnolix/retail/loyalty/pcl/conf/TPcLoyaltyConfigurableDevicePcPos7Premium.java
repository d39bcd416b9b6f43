/*
 * Variant of the loyalty service settings in which the caller supplies the shop number and server
 * address instead of having them loaded. createParams sets both directly, while setValueParam
 * fills the remaining parameters from the "PCLoyaltyService" section. The caller reads the list
 * with getCfgParams and saves edits through updateParam, which skips only the shop number, so the
 * server address is written like any other string even though construction never reads it back.
 * Neither discount-rule list is built here, so there is no indexed-list parameter.
 */
package pl.com.galnolix.retail.loyalty.pcl.conf;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TPcLoyaltyConfigurableDevicePcPos7Premium implements IConfigurableDevice {

    /**
     * Seven definitions in display order, filled only during construction.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<>();
    private IConfigParamController config;
    /**
     * Kept only so createParams can copy it into the COM_Host value; nothing reads it after
     * construction.
     */
    private String commHost;

    TPcLoyaltyConfigurableDevicePcPos7Premium(IConfigParamController config,
            String shopNumber, String commHost) {
        this.config = config;
        // Must be assigned before createParams, which reads this field.
        this.commHost = commHost;
        createParams(shopNumber);
    }

    private void createParams(String shopNumber) {
        // Shop number and host are supplied by the caller, not read from the configuration
        ISingleParamDef paramShop = SingleParamDefFactory.createSingleParamDef("PCLShopNumber", ISingleParamDef.ParamValueType.vt_String, "Numer sklepu", "", 0, 0, false);
        // There is no null check here, unlike the shop-level class, so the shop number definition
        // is always present.
        paramShop.setValue(shopNumber);
        params.add(paramShop);

        ISingleParamDef paramHost = SingleParamDefFactory.createSingleParamDef("COM_Host", ISingleParamDef.ParamValueType.vt_String, "Adres serwera",
                "http://127.0.0.1:8080/pcloyalty", 0, 0, false);
        // The URL declared as default is not applied; the value is whatever the caller passed.
        paramHost.setValue(commHost);
        params.add(paramHost);

        ISingleParamDef param0 = SingleParamDefFactory.createSingleParamDef("COM_SSLKeyStoragePassword",
                ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło do pliku pclClient z certyfikatem SSL", "", 0, 0);
        setValueParam(param0);
        params.add(param0);

        // Integer defaults must be numeric because Integer.valueOf parses them on both load and
        // save.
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

        // Saved as the level name itself, e.g. "FINE", rather than its list position.
        ISingleParamDef param9 = SingleParamDefFactory.createSingleParamDef("LogLevel",
                ISingleParamDef.ParamValueType.vt_StringList, "Poziom logowania w pliku \\log\\pcLoyalty_0.log",
                "FINEST", new String[]{"SEVERE", "WARNING", "INFO", "FINE", "FINER", "FINEST"});
        setValueParam(param9);
        params.add(param9);

    }

    /**
     * Loads one definition by type from the section, passing its declared default as the fallback
     * argument.
     */
    private void setValueParam(ISingleParamDef param) {
        String s;
        int i;
        switch (param.getType()) {
            case vt_String:
            case vt_StringList:
            case vt_StringPassword:
                // Only the password and log-level definitions reach this branch, because the shop
                // number and host are set directly in createParams.
                s = config.readParamAsStringWithDefault(
                        sectionName(), param.getShortName(), param.getDefaultValue());
                param.setValue(s);
                break;
            case vt_Integer:
                int p1 = Integer.valueOf(param.getDefaultValue());
                i = config.readParamAsIntWithDefault(
                        sectionName(), param.getShortName(), p1);
                param.setValue(String.valueOf(i));
                break;
            // No definition built here has this type, so createParams never reaches this branch or
            // getDefaultIndex.
            case vt_IndexedList:
                i = config.readParamAsIntWithDefault(
                        sectionName(), param.getShortName(), getDefaultIndex(param));
                param.setValueIndex(i);
                break;
            default:
                throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
        }
    }

    /**
     * Returns the first position whose label equals the default value, or 0 when none matches.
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
        // A new array on each call, holding the same definition objects as params.
        ISingleParamDef[] result = new ISingleParamDef[params.size()];
        return params.toArray(result);
    }

    @Override
    public void updateParam(ISingleParamDef param) {
        int intValue;
        try {
            // vt_StringList values such as "LogLevel" are written as strings.
            switch (param.getType()) {
                case vt_String:
                case vt_StringList:
                case vt_StringPassword:
                    // The shop number is never stored; COM_Host is not excluded, so an edited
                    // address is written to the section.
                    if (!param.getShortName().equals("PCLShopNumber")) {
                        config.writeParamAsString(sectionName(), param.getShortName(), param.getValue());
                    }
                    break;
                case vt_Integer:
                    int p1 = Integer.valueOf(param.getDefaultValue());
                    // The edited text and the declared default both go to TTools.parseInt, and the
                    // result is written as an int.
                    intValue = TTools.parseInt(param.getValue(), p1);
                    config.writeParamAsInt(sectionName(), param.getShortName(), intValue);
                    break;
                case vt_IndexedList:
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
     * The section shared by every read and write in this class.
     */
    protected String sectionName() {
        return "PCLoyaltyService";
    }
}
