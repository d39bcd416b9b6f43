/*
 * Variant of the PC-Flota configuration that reuses the inherited read/write logic but changes the
 * parameter list and the storage section. Its createParams keeps the base list, replaces the
 * reader-type choice, adds terminal and server switches, and drops ReaderName. The final list has
 * 17 entries: the first 12 base parameters, then PinpadType, Online2OAS, UseSpoofCommClient,
 * ESV_RS232ConnectString and ESV_TimeoutSec.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Konfiguracja parametrów obsługi UTA.
 *
 */
public class TFleetConfigurableDeviceUTA extends TFleetConfigurableDevicePCFlota implements IConfigurableDevice {

    /**
     * Konstruktor.
     *
     * @param aCfgDeviceName nazwa konfigurowanego urządzenia.
     * @param aConfig obiekt konfiguratora
     */
    TFleetConfigurableDeviceUTA(String aCfgDeviceName, IConfigParamController aConfig) {
        // The base constructor calls this class's createParams and then readParams, so values are
        // loaded from the UTAFleetLoyaltyService section.
        super(aCfgDeviceName, aConfig);
    }

    @Override
    protected void createParams() {

        // The base list must exist first, because the removals below act on it.
        super.createParams();

        ISingleParamDef aPrm;

        // The old entry is removed before the new one is added, so each short name appears only
        // once and readParams loads PinpadType a single time.
        removeParam("PinpadType");
        aPrm = SingleParamDefFactory.createSingleParamDef("PinpadType", ISingleParamDef.ParamValueType.vt_IndexedList, "Typ pinpada/czytnika kart", 0, new String[]{
            "Demo (symulacja transakcji)",
            "Terminal eService (Verifone Vx510)"
        });
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDefYesNo("Online2OAS", "Współpraca online z serwerem UTA OAS (tryb \"online2OAS\")", true);
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDefYesNo("UseSpoofCommClient", "Włącz tryb testowy - nie łącz z zewnętrznym serwerem UTA", false);
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDef("ESV_RS232ConnectString", ISingleParamDef.ParamValueType.vt_String, "Terminal eService - parametry komunikacji", "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8", 0, 0);
        params.add(aPrm);
        aPrm = SingleParamDefFactory.createSingleParamDef("ESV_TimeoutSec", ISingleParamDef.ParamValueType.vt_Integer, "Terminal eService - czas oczekiwania na odpowiedź terminala", "60", 1, 600);
        params.add(aPrm);

        // Removed after the additions, so ReaderName is neither shown nor loaded for this device.
        removeParam("ReaderName");

    }   // createParams

    /**
     * Removes only the first definition with the given short name and does nothing if none
     * matches. The break right after remove is required, because continuing a for-each loop over
     * an ArrayList after removing from it throws ConcurrentModificationException.
     */
    private void removeParam(String aParamName) {
        for (ISingleParamDef p : params) {
            if (p.getShortName().equals(aParamName)) {
                params.remove(p);
                break;
            }
        }
    }

    /**
     * @see TFleetConfigurableDevicePCFlota#sectionName()
     */
    @Override
    protected String sectionName() {
        // Because readParams and updateParam call this override, the values for this device are
        // kept apart from the DefaultFleetLoyaltyService section.
        return "UTAFleetLoyaltyService";
    }    // sectionName

    /**
     * @see pl.com.galnolix.configurable.IConfigurableDevice#getCfgDeviceName()
     */
    @Override
    public String getCfgDeviceName() {
        return "UTAFleetLoyalty";
    }

    /**
     * @see
     * pl.com.galnolix.configurable.IConfigurableDevice#getCfgDeviceUniqueName()
     */
    @Override
    public String getCfgDeviceUniqueName() {
        return "System flotowy UTA";
    }

}   // TFleetConfigurableDeviceUTA
