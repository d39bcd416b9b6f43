/*
 * Describes the five ProfitCard settings (server address, private key, POS ID, resend interval and
 * resend retry count) for the configuration framework and keeps them in step with stored
 * configuration. The constructor builds the definitions and loads their stored values, and
 * updateParam writes one edited definition back. Reads and writes both go to the section named by
 * sectionName and convert values by parameter type.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TProfitCardConfigurableDevice implements IConfigurableDevice {

    private IConfigParamController config;
    protected final ArrayList<ISingleParamDef> params = new ArrayList<>();

    /**
     * createParams must run before readParams, which only fills in definitions already in the
     * list.
     */
    TProfitCardConfigurableDevice(IConfigParamController aConfig) {
        this.config = aConfig;
        createParams();
        readParams();
    }

    protected void createParams() {
        ISingleParamDef paramDef;

        // Adres serwera
        paramDef = SingleParamDefFactory.createSingleParamDef("COM_Host", ISingleParamDef.ParamValueType.vt_String,
                "Adres serwera", "0.0.0.0", 0, 0);
        params.add(paramDef);

        // Klucz prywatny
        paramDef = SingleParamDefFactory.createSingleParamDef("priv_key", ISingleParamDef.ParamValueType.vt_StringPassword,
                "Klucz prywatny", "", 0, 0);
        params.add(paramDef);

        // POS ID
        paramDef = SingleParamDefFactory.createSingleParamDef("pos_id", ISingleParamDef.ParamValueType.vt_String,
                "POS ID", "", 0, 0);
        params.add(paramDef);

        // Częstość wysyłania transakcji, które zakończyły się błędem
        paramDef = SingleParamDefFactory.createSingleParamDef("ResendTimerSec", ISingleParamDef.ParamValueType.vt_Integer,
                "Częstość eksportu nieudanych transakcji (sek.)",
                "60", 60, 999999);
        // The integer settings carry defaults that readParams and updateParam parse as int: 60
        // seconds here and 10 retries below.
        params.add(paramDef);

        // Liczba ponowień wysyłania transakcji w przypadku niepowodzenia
        paramDef = SingleParamDefFactory.createSingleParamDef("ResendRetries", ISingleParamDef.ParamValueType.vt_Integer,
                "Ile razy ponawiać nieudane transmisje transakcji?",
                "10", 0, 100);
        params.add(paramDef);
    }

    @Override
    public String getCfgDeviceName() {
        return "ProfitCardLoyaltyService";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy ProfitCard";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // Returns a new array on each call, but it holds the same definition objects, so edits to
        // them still reach the list.
        return params.toArray(new ISingleParamDef[params.size()]);
    }

    @Override
    public void updateParam(ISingleParamDef param) {
        try {
            // String-like types are stored verbatim; integers and list indexes are stored as int.
            switch (param.getType()) {	//Zapis parametru w zależności od typu
                case vt_StringPassword:
                case vt_String:
                case vt_StringList: {
                    config.writeParamAsString(sectionName(), param.getShortName(), param.getValue());
                    break;
                }
                case vt_Integer: {
                    // The parsed default is passed to TTools.parseInt alongside the edited value;
                    // Integer.valueOf would throw NumberFormatException for a non-numeric default.
                    int value = TTools.parseInt(param.getValue(), Integer.valueOf(param.getDefaultValue()));
                    config.writeParamAsInt(sectionName(), param.getShortName(), value);
                    break;
                }
                case vt_IndexedList: {
                    int value = Integer.valueOf(param.getValueIndex());
                    config.writeParamAsInt(sectionName(), param.getShortName(), value);
                    break;
                }

                default:
                    // Any other type fails at once with an unchecked exception rather than being
                    // skipped.
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
            }
        } catch (EAppConfigException ex) {
            // Storage failures are rethrown unchecked, so callers of updateParam see a
            // RuntimeException wrapping EAppConfigException.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getCfgClassName() {
        return "";
    }

    private void readParams() {
        for (ISingleParamDef param : params) {
            switch (param.getType()) {	//Odczyt parametru w zależności od typu
                case vt_StringPassword:
                case vt_String:
                case vt_StringList: {
                    String value = config.readParamAsStringWithDefault(sectionName(), param.getShortName(), param.getDefaultValue());
                    param.setValue(value);
                    break;
                }
                case vt_Integer: {
                    int value = config.readParamAsIntWithDefault(sectionName(), param.getShortName(),
                            Integer.valueOf(param.getDefaultValue()));
                    param.setValue(String.valueOf(value));
                    break;
                }
                case vt_IndexedList: {
                    // None of the five definitions created here uses this type; this branch is
                    // reached only if createParams adds one.
                    int value = config.readParamAsIntWithDefault(sectionName(), param.getShortName(),
                            getDefaultIndex(param));
                    param.setValueIndex(value);
                    break;
                }

                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
            }
        }
    }

    /**
     * This is the same string as getCfgDeviceName and is used as the configuration section for
     * every read and write.
     */
    protected String sectionName() {
        return "ProfitCardLoyaltyService";
    }

    /**
     * Returns the position of the default among the allowed values, so default B in {A, B, C}
     * gives 1. It returns 0 when the default is not found or the list is empty.
     */
    private int getDefaultIndex(ISingleParamDef param) {
        String[] values = param.getValuesList();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(param.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }

}
