/*
 * Defines the configuration parameters of the PC-Flota fleet service and keeps their values in
 * step with one section of the config store. The constructor builds the parameter definitions with
 * their defaults, then loads each stored value, falling back to the default when the key is
 * absent. updateParam writes an edited value back to the same section. Both reading and writing
 * switch on the parameter type, and any type they do not handle raises a RuntimeException.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TFleetConfigurableDevicePCFlota implements IConfigurableDevice {

    /**
     * The order of this list is the order in which getCfgParams returns the parameters.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
    private final IConfigParamController config;

    TFleetConfigurableDevicePCFlota(final String name, final IConfigParamController config) {
        this.config = config;
        // createParams must run before readParams, because readParams only loads values for
        // definitions already in the list.
        createParams();
        readParams();
    }

    protected void createParams() {
        ISingleParamDef p;

        p = SingleParamDefFactory.createSingleParamDef(
                "PetrolStationCode",
                ISingleParamDef.ParamValueType.vt_String,
                "Centralny ID tej stacji na serwerze floty",
                "FL00000001",
                0, 0);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "COM_Host",
                ISingleParamDef.ParamValueType.vt_String,
                "Adres HTTP serwera",
                "http://127.0.0.1:3452/",
                0, 0);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "COM_ConnectTimeoutSec",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Czas oczekiwania na połączenie z serwerem floty (sek.)",
                "10",
                1, 600);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "COM_ReadTimeoutSec",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Czas oczekiwania na przetworzenie transakcji przez serwer floty (sek.)",
                "30",
                1, 600);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDefYesNo("OfflineTransactionAllowed",
                "Czy transakcje offline są dozwolone?", false);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "OfflineDelaySec",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Offline - czas pomiędzy kolejnymi transmisjami(sek.)",
                "10",
                1, 360000);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "OfflineOnStartRandomDelaySec",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Offline - zwłoka od startu programu do pierwszej transmisji (sek.) - losowy",
                "10",
                0, 360000);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "OfflineOnIOErrorRandomDelaySec",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Offline - zwłoka od utraty połączenia z serwerem do kolejnej transmisji (sek.) - losowy",
                "10",
                0, 360000);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "OfflineRestrictionsGetHr",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Offline - co jaki czas aktualizować listę restrykcji i kart zablokowanych (godz.)",
                "24",
                1, 24000);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "OfflineRestrictionsValidDays",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Offline - termin ważności listy restrykcji i kart zblokowanych (dni)",
                "7",
                1, 3650);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "OfflineLimit",
                ISingleParamDef.ParamValueType.vt_Integer,
                "Offline - maksymalny limit zakupów autoryzowanych w trybie offline",
                "1000",
                0, 100000);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDefYesNo("OfflineUseRandomTimeouts",
                "Czy stosować losowe timeouty?", false);
        params.add(p);

        // Indexed list with index 0 as the default; readParams stores the chosen index rather than
        // the option text.
        final String[] autoDetectReaderOptions = {"Demo (symulacja transakcji)", "OMNIKEY CardMan 3821"};
        p = SingleParamDefFactory.createSingleParamDef(
                "PinpadType",
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Typ pinpada/czytnika kart",
                0,
                autoDetectReaderOptions);
        params.add(p);

        p = SingleParamDefFactory.createSingleParamDef(
                "ReaderName",
                ISingleParamDef.ParamValueType.vt_String,
                "Pinpad OMNIKEY - nazwa czytnika w systemie (pusta, jeśli domyślna)",
                "",
                0, 0);
        params.add(p);
    }

    @Override
    public String getCfgClassName() {
        return "";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public String getCfgDeviceName() {
        // The device name and unique name equal the name and description the factory passes for
        // the PC-Flota service.
        return "DefaultFleetLoyalty";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "System flotowy PC-Flota";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // Returns a new array each call, but its elements are the stored definitions themselves,
        // so setting a value on them changes this device's parameters.
        return params.toArray(new ISingleParamDef[params.size()]);
    }


    protected String sectionName() {
        // Reads and writes use this section name, which differs from the device name.
        return "DefaultFleetLoyaltyService";
    }

    private void readParams() {
        for(ISingleParamDef p: params) {
            switch(p.getType()) {

                case vt_String:
                case vt_StringList:
                    p.setValue(config.readParamAsStringWithDefault(sectionName(), p.getShortName(), p.getDefaultValue()));
                    break;

                case vt_Integer: {
                    // Integer.valueOf throws NumberFormatException if an integer parameter's
                    // default is not numeric. Every integer default defined above is numeric.
                    final int t = Integer.valueOf(p.getDefaultValue());
                    // Integer values are kept in the definition as text, so updateParam has to
                    // convert them back.
                    p.setValue(String.valueOf(config.readParamAsIntWithDefault(sectionName(), p.getShortName(), t)));
                    break;
                }

                case vt_IndexedList:
                    p.setValueIndex(config.readParamAsIntWithDefault(sectionName(), p.getShortName(), getDefaultIndex(p)));
                    break;

                default:
                    // Any other type aborts construction, since readParams runs inside the
                    // constructor.
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + p.getType().toString());
            }
        }
    }

    /**
     * Finds the option whose text equals the default value and uses its position as the default
     * index; when nothing matches, the first option, index 0, is used.
     */
    private int getDefaultIndex(ISingleParamDef p) {
        final String[] list = p.getValuesList();
        for(int i = 0; i < list.length; ++i) {
            if(list[i].equals(p.getDefaultValue()))
                return i;
        }
        return 0;
    }

    @Override
    public void updateParam(ISingleParamDef p) {
        try {
            int tmp;
            switch(p.getType()) {

                case vt_String:
                case vt_StringList:
                    config.writeParamAsString(sectionName(), p.getShortName(), p.getValue());
                    break;

                case vt_Integer:
                    // The entered text is converted to an int, with the parameter's default
                    // supplied as the fallback argument.
                    tmp = TTools.parseInt(p.getValue(), Integer.valueOf(p.getDefaultValue()));
                    config.writeParamAsInt(sectionName(), p.getShortName(), tmp);
                    break;

                case vt_IndexedList:
                    // Indexed lists are stored as the selected position, which matches how
                    // readParams loads them.
                    tmp = Integer.valueOf(p.getValueIndex());
                    config.writeParamAsInt(sectionName(), p.getShortName(), tmp);
                    break;

                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + p.getType().toString());
            }
        } catch (EAppConfigException e) {
            // A failed config write is rethrown unchecked, so callers of updateParam get a
            // RuntimeException wrapping EAppConfigException.
            throw new RuntimeException(e);
        }
    }
}
