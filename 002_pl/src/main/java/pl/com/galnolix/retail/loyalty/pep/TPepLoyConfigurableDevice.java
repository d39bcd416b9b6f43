/*
 * Presents the loyalty service settings as configurable device parameters and persists them
 * through an IConfigParamController. createParams defines each parameter's type, description,
 * default and range. The constructor then immediately overlays the stored values on these
 * parameters with readParams. updateParam writes one edited parameter back under the same section.
 * Reads and writes pick their conversion by parameter type, and any type they don't handle raises
 * a RuntimeException.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TPepLoyConfigurableDevice implements IConfigurableDevice {

    /**
     * Filled by the overridable createParams. List order is the order that getCfgParams exposes
     * and that readParams loads.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
    private final IConfigParamController config;

    public String getCfgClassName() {
        return "";
    }

    public String getCfgDeviceDescription() {
        return "";
    }

    public String getCfgDeviceName() {
        return "PEPLoyaltyService";
    }

    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy Polskie ePłatności";
    }

    /**
     * Returns a new array on each call that holds the same parameter objects, so value changes
     * made through it affect the definitions kept here.
     */
    public ISingleParamDef[] getCfgParams() {
        return params.<ISingleParamDef>toArray(new ISingleParamDef[params.size()]);
    }

    TPepLoyConfigurableDevice(final String aDeviceName, final IConfigParamController aConfig) {
        config = aConfig;
        // createParams must run first, because readParams only loads values for parameters already
        // in the list; in the reverse order nothing would be read.
        createParams();
        readParams();
    }

    protected void createParams() {
        // The default of eight zeros satisfies the exact 8-character TID check in
        // TPepLoyCommClient. The 0, 0 bounds are what string parameters pass here.
        ISingleParamDef p = SingleParamDefFactory.createSingleParamDef("TID",
                ISingleParamDef.ParamValueType.vt_String, "TID tego stanowiska (8 cyfr)",
                "00000000", 0, 0
        );
        params.add(p);
        p = SingleParamDefFactory.createSingleParamDef("COM_Host",
                ISingleParamDef.ParamValueType.vt_String, "Adres serwera",
                "https://lojalnoscdev.dorlavio.pl/LoYWS1/", 0, 0
        );
        params.add(p);
        p = SingleParamDefFactory.createSingleParamDef("COM_SSLKeyStoragePassword",
                ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło do pliku pepClient.jks z certyfikatem SSL",
                "", 0, 0
        );
        params.add(p);
        // Both timeouts are limited to 1–600 seconds, with defaults of 10 and 30, and are meant
        // for the seconds-based timeouts of the communication client.
        p = SingleParamDefFactory.createSingleParamDef("COM_ConnectTimeoutSec",
                ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na połączenie z serwerem (sek.)",
                "10", 1, 600
        );
        params.add(p);
        p = SingleParamDefFactory.createSingleParamDef("COM_ReadTimeoutSec",
                ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)",
                "30", 1, 600
        );
        params.add(p);
        // As a vt_StringList parameter, the chosen level is stored as its name, not its position
        // in the list.
        p = SingleParamDefFactory.createSingleParamDef("LogLevel",
                ISingleParamDef.ParamValueType.vt_StringList, "Poziom logowania w pliku \\log\\pepLoyalty_0.log",
                "FINEST", new String[]{"SEVERE", "WARNING", "INFO", "FINE", "FINER", "FINEST"}
        );
        params.add(p);
    }

    /**
     * Every read and write uses this section, so stored values are keyed by section plus the
     * parameter's short name.
     */
    protected String sectionName() {
        return "PEPLoyaltyService";
    }

    private void readParams() {
        for (ISingleParamDef p : params) {
            switch (p.getType()) {
                case vt_Integer: {
                    // Integer defaults are kept as strings in the definition and parsed here, so a
                    // non-numeric default would throw NumberFormatException during construction.
                    final int defaultValue = Integer.valueOf(p.getDefaultValue());
                    int stored = config.readParamAsIntWithDefault(sectionName(),
                            p.getShortName(), defaultValue
                    );
                    p.setValue(String.valueOf(stored));
                    break;
                }
                case vt_String:
                case vt_StringList:
                case vt_StringPassword: {
                    String stored = config.readParamAsStringWithDefault(
                            sectionName(), p.getShortName(), p.getDefaultValue()
                    );
                    p.setValue(stored);
                    break;
                }
                // Indexed lists are stored as the position of the chosen value, with the default
                // converted to a position by getDefaultIndex.
                case vt_IndexedList: {
                    final int defaultValue = getDefaultIndex(p);
                    int stored = config.readParamAsIntWithDefault(
                            sectionName(), p.getShortName(), defaultValue
                    );
                    p.setValueIndex(stored);
                    break;
                }
                default: {
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + p.getType().toString());
                }
            }
        }
    }

    /**
     * Gives the position of the default in the value list; for example, "INFO" in the LogLevel
     * list would be 2. It falls back to 0 when the default isn't in the list.
     */
    private int getDefaultIndex(final ISingleParamDef aParam) {
        final String[] lValues = aParam.getValuesList();
        for (int i = 0; i < lValues.length; i++) {
            if (lValues[i].equals(aParam.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }

    public void updateParam(final ISingleParamDef aParam) {
        try {
            switch (aParam.getType()) {
                case vt_Integer: {
                    // A value that isn't a number is replaced by the default before writing. For
                    // example, "abc" for COM_ConnectTimeoutSec stores 10.
                    final int value = TTools.parseInt(aParam.getValue(),
                            Integer.valueOf(aParam.getDefaultValue())
                    );
                    config.writeParamAsInt(sectionName(), aParam.getShortName(),
                            value
                    );
                    break;
                }
                case vt_String:
                case vt_StringList:
                case vt_StringPassword: {
                    final String value = aParam.getValue();
                    config.writeParamAsString(sectionName(), aParam.getShortName(),
                            value
                    );
                    break;
                }
                case vt_IndexedList: {
                    final int indexValue = Integer.valueOf(aParam.getValueIndex());
                    config.writeParamAsInt(sectionName(), aParam.getShortName(),
                            indexValue
                    );
                    break;
                }
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + aParam.getType().toString());
            }
        } catch (EAppConfigException ex) {
            // A failed write to the configuration is rethrown unchecked, so callers of updateParam
            // don't declare EAppConfigException.
            throw new RuntimeException(ex);
        }
    }
}
