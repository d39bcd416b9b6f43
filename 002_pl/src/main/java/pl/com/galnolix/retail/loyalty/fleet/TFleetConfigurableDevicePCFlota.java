/*
 * Defines, loads and saves the configuration parameters of a fleet loyalty device. The constructor
 * builds the parameter definitions in createParams and then fills each one from the configuration
 * section named by sectionName. Subclasses may override both methods to change the list or the
 * section. getCfgParams exposes the same definition objects that readParams filled. updateParam
 * writes one edited parameter back under its short name, converting it by the same type rules that
 * readParams used when reading.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Konfiguracja parametrów obsługi PC-Flota.
 *
 */
class TFleetConfigurableDevicePCFlota implements IConfigurableDevice {

    /**
     * Protected so that subclasses can add or remove definitions in their createParams. The
     * insertion order fixes both the order in which readParams loads values and the order of the
     * array returned by getCfgParams.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
    private final IConfigParamController config;

    /**
     * Konstruktor.
     *
     * @param aCfgDeviceName nazwa konfigurowanego urządzenia.
     * @param aConfig obiekt konfiguratora.
     */
    TFleetConfigurableDevicePCFlota(String aCfgDeviceName, IConfigParamController aConfig) {

        this.config = aConfig;

        // createParams must run before readParams, because readParams only loads values for
        // definitions already in the list. Both calls run inside this constructor, so an
        // overriding createParams or sectionName runs before any subclass field initializer and
        // must not depend on subclass fields.
        createParams();
        readParams();
    }

    //-------------------------------------------------------------------------
    // Obsługa listy parametrów
    //-------------------------------------------------------------------------

    /**
     * Tworzy domyślne paramerty obsługi PC-Flot.
     */
    protected void createParams() {

        ISingleParamDef aPrm;

        // The first argument is the key under which the value is read and written in the
        // configuration section. The string after the label is the default that is used when the
        // key is missing.
        aPrm = SingleParamDefFactory.createSingleParamDef("PetrolStationCode", ISingleParamDef.ParamValueType.vt_String, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Centralny_ID_tej_stacji_na_serwerze_floty"), "FL00000001", 0, 0);
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDef("COM_Host", ISingleParamDef.ParamValueType.vt_String, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Adres_HTTP_Serwera"), "http://127.0.0.1:3452/", 0, 0);
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDef("COM_ConnectTimeoutSec", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Czas_oczekiewania_na_polaczenie_z_serwerem_floty"), "10", 1, 600);
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDef("COM_ReadTimeoutSec", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Czas_oczekiwania_na_przetworzenie_transakcji_przez_serwer_floty_sek"), "30", 1, 600);
        params.add(aPrm);
        // Yes/no switches come from a separate factory method that takes a boolean default instead
        // of a string.
        aPrm = SingleParamDefFactory.createSingleParamDefYesNo("OfflineTransactionAllowed", Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Czy_transakcje_sa_dozwolone"), false);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDef("OfflineDelaySec", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Czas_pomiedzy_kolejnymi_transmisjami"), "10", 1, 360000);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDef("OfflineOnStartRandomDelaySec", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Offline_zwloka_od_startu_programu_do_pierwszej_transmisji"), "10", 0, 360000);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDef("OfflineOnIOErrorRandomDelaySec", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Zwloka_od_utraty_polaczenia_z_serwerem_do_kolejnej_transmisji"), "10", 0, 360000);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDef("OfflineRestrictionsGetHr", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Offline_co_jaki_czas_zaaktulizowac_liste_restryukcji_i_kart_zablokowanych"), "24", 1, 24000);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDef("OfflineRestrictionsValidDays", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Offline_termin_waznosci_listy_restrykcji_i_kart_zblokowanych"), "7", 1, 3650);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDef("OfflineLimit", ISingleParamDef.ParamValueType.vt_Integer, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Offline_maksymalny_limit_zakupow_autoryzowanych_w_trybie_offline"), "1000", 0, 100000);
        params.add(aPrm);

        aPrm = SingleParamDefFactory.createSingleParamDefYesNo("OfflineUseRandomTimeouts", Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Czy_stosowac_losowe_timeouty"), false);
        params.add(aPrm);

        // For an indexed list, the display strings are offered for selection, and the
        // configuration stores the position chosen, not the text.
        aPrm = SingleParamDefFactory.createSingleParamDef("PinpadType", ISingleParamDef.ParamValueType.vt_IndexedList, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Typ_pinpada_czytnika_kart"), 0, new String[]{
            Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Demo_symulacja_transackji"),
            "OMNIKEY CardMan 3821",
            "ACS ACR83 + ACS ACR39",});

        params.add(aPrm);

        // An empty default means that, when the key is missing, the parameter's value is loaded as
        // an empty string.
        aPrm = SingleParamDefFactory.createSingleParamDef("ReaderName", ISingleParamDef.ParamValueType.vt_String, Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Nazwa_czytnika_w_systemie_(psuta_jesli_domyslna)"), "", 0, 0);
        params.add(aPrm);

    }   // createParams

    /**
     * @see pl.com.galnolix.configurable.IConfigurableDevice#getCfgClassName()
     */
    @Override
    public String getCfgClassName() {
        return "";
    }

    /**
     * @see pl.com.galnolix.configurable.IConfigurableDevice#getCfgDeviceDescription()
     */
    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    /**
     * @see pl.com.galnolix.configurable.IConfigurableDevice#getCfgDeviceName()
     */
    @Override
    public String getCfgDeviceName() {
        // This is the same device name that TFactoryFleetLoyalty passes when it builds the
        // matching PC-Flota loyalty service.
        return "DefaultFleetLoyalty";
    }

    /**
     * @see
     * pl.com.galnolix.configurable.IConfigurableDevice#getCfgDeviceUniqueName()
     */
    @Override
    public String getCfgDeviceUniqueName() {
        return "System flotowy PC-Flota";
    }

    /**
     * @see pl.com.galnolix.configurable.IConfigurableDevice#getCfgParams()
     */
    @Override
    public ISingleParamDef[] getCfgParams() {
        // A new array is built on each call, but its elements are the live definition objects, so
        // changing a value through one of them also changes this device's state.
        return params.toArray(new ISingleParamDef[params.size()]);
    }

    //-------------------------------------------------------------------------
    // Odczyt/Zapis parametrów
    //-------------------------------------------------------------------------
    protected String sectionName() {
        // Overridable, and called on every read and write, so a subclass that overrides it keeps
        // its values in its own section.
        return "DefaultFleetLoyaltyService";
    }    // sectionName

    /**
     * Czyta listę paramertów.
     *
     */
    private void readParams() {

        int prmValInt;

        for (ISingleParamDef aPrm : params) {

            switch (aPrm.getType()) {

                case vt_String:
                case vt_StringList:
                    // String and string-list parameters fall back to their definition default when
                    // the key is absent.
                    aPrm.setValue(config.readParamAsStringWithDefault(sectionName(), aPrm.getShortName(), aPrm.getDefaultValue()));
                    break;

                case vt_Integer:
                    // The string default is parsed first and will throw if it is not numeric. For
                    // example, COM_ReadTimeoutSec with no stored key yields 30, and the value is
                    // set back as the text "30".
                    prmValInt = Integer.valueOf(aPrm.getDefaultValue());
                    aPrm.setValue(String.valueOf(config.readParamAsIntWithDefault(sectionName(), aPrm.getShortName(), prmValInt)));
                    break;

                case vt_IndexedList:
                    // The stored integer is used as a list position. When no value is stored, the
                    // fallback comes from getDefaultIndex.
                    aPrm.setValueIndex(config.readParamAsIntWithDefault(sectionName(), aPrm.getShortName(), getDefaultIndex(aPrm)));
                    break;

                default:
                    // Any other parameter type aborts loading with an unchecked exception, and
                    // because this runs from the constructor the device is never created.
                    throw new RuntimeException(Messages.getInstance().getString("TFleetConfigurableDevicePCFlota.Taki_typ_parametru_nie_jest_obslugiwany") + aPrm.getType().toString());
            }
        }
    }   // readParams

    /**
     * Returns the position of the first list entry equal to the definition's default value. For
     * example, if the default equals the second entry the result is 1, and if nothing matches the
     * result is 0.
     */
    private int getDefaultIndex(ISingleParamDef aPrm) {
        String values[] = aPrm.getValuesList();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(aPrm.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * @see pl.com.galnolix.configurable.IConfigurableDevice#updateParam(pl.com.galnolix.configurable.ISingleParamDef)
     */
    @Override
    public void updateParam(ISingleParamDef aPrm) {
        // Mirrors readParams: the same type switch and the same section, so a saved value is read
        // back under the same key.
        try {
            switch (aPrm.getType()) {
                case vt_String:
                case vt_StringList:
                    config.writeParamAsString(sectionName(), aPrm.getShortName(), aPrm.getValue());
                    break;

                case vt_Integer:
                    // The edited text is parsed with the parameter default passed as the second
                    // argument, and the result is written as an integer.
                    int prmValInt = TTools.parseInt(aPrm.getValue(), Integer.valueOf(aPrm.getDefaultValue()));
                    config.writeParamAsInt(sectionName(), aPrm.getShortName(), prmValInt);
                    break;

                case vt_IndexedList:
                    // For indexed lists the selected position is saved, not the display text,
                    // which matches how readParams reads it back.
                    prmValInt = Integer.valueOf(aPrm.getValueIndex());
                    config.writeParamAsInt(sectionName(), aPrm.getShortName(), prmValInt);
                    break;

                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + aPrm.getType().toString());
            }

        } catch (EAppConfigException aE) {
            // Configuration write failures are rethrown unchecked, so callers do not have to
            // declare EAppConfigException.
            throw new RuntimeException(aE);
        }
    }   // updateParam

}   // TFleetConfigurableDevicePCFlota
