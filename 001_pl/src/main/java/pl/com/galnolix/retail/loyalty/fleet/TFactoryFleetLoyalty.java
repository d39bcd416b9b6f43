package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fleetinterface.IFleetDb;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;

/**
 * Fabryka systemu flotowego jako serwisu lojalnościowego
 */
public final class TFactoryFleetLoyalty {


    /**
     * Tworzy obiekt obsługujący system flotowy PC-Flota
     * @param apiLibPath ścieżka do biblioteki API
     * @param resources lista formatów kart lojalnościowych
     * @param customers dostawca listy klientów
     * @param uiToolkit toolkit UI
     * @param pinpad urządzenie pinpad
     * @param eventJournal dziennik zdarzeń
     * @param configParams dostawca do danych konfiguracji
     * @param fleetDb baza danych floty
     * @param dataProvider zewnętrzne źródło do pozyskiwania kodów floty
     * @param serialNumber numer seryjny
     * @return obiekt obsługujący system flotowy
     */
    public static ILoyaltyService createFleetLoyaltyServicePCFlota(
            final String apiLibPath,
            final ICustomerCardFormatListEditor.ICustomerCardFormatDs resources,
            final ICustomerListEditor.ICustomerDataSource customers,
            final IUiToolkitBase uiToolkit,
            final IPinpad pinpad,
            final IEventJournal eventJournal,
            final ISIngleSectionConfigParams configParams,
            final IFleetDb fleetDb,
            final IFleetServiceDataProvider dataProvider,
            final String serialNumber) throws ELoyaltyException {

        // The name and description passed here match getCfgDeviceName and getCfgDeviceUniqueName
        // in TFleetConfigurableDevicePCFlota, so the service and its configuration entry line up.
        return new TFleetLoyaltyService(
                TFleetLoyaltyService.FleetType.PCFlota,
                "DefaultFleetLoyalty", "System flotowy PC-Flota", apiLibPath,
                resources, customers, uiToolkit, pinpad, eventJournal, configParams, fleetDb, dataProvider, serialNumber);
    }


    /**
     * Tworzy obiekt obsługujący system flotowy UTA
     * @param apiLibPath ścieżka do biblioteki API
     * @param resources lista formatów kart lojalnościowych
     * @param customers dostawca listy klientów
     * @param uiToolkit toolkit UI
     * @param pinpad urządzenie pinpad
     * @param eventJournal dziennik zdarzeń
     * @param configParams dostawca do danych konfiguracji
     * @param fleetDb baza danych floty
     * @param dataProvider zewnętrzne źródło do pozyskiwania kodów floty
     * @param serialNumber numer seryjny
     * @return obiekt obsługujący system flotowy
     */
    public static ILoyaltyService createFleetLoyaltyServiceUTA(
            final String apiLibPath,
            final ICustomerCardFormatListEditor.ICustomerCardFormatDs resources,
            final ICustomerListEditor.ICustomerDataSource customers,
            final IUiToolkitBase uiToolkit,
            final IPinpad pinpad,
            final IEventJournal eventJournal,
            final ISIngleSectionConfigParams configParams,
            final IFleetDb fleetDb,
            final IFleetServiceDataProvider dataProvider,
            final String serialNumber) throws ELoyaltyException {

        // The UTA service differs from PC-Flota only in its fleet type, name and description;
        // every other argument is passed through unchanged.
        return new TFleetLoyaltyService(
                TFleetLoyaltyService.FleetType.UTA,
                "UTAFleetLoyalty", "System flotowy UTA", apiLibPath,
                resources, customers, uiToolkit, pinpad, eventJournal, configParams, fleetDb, dataProvider, serialNumber);
    }


    /**
     * The name parameter is not used by the PC-Flota device; it reports a fixed name of its own.
     */
    public static IConfigurableDevice createConfigurablePCFlota(final String name, final IConfigParamController config) {
        return new TFleetConfigurableDevicePCFlota(name, config);
    }


    /**
     * This builds the configuration device for UTA, separate from the service object created
     * above.
     */
    public static IConfigurableDevice createConfigurableUTA(final String name, final IConfigParamController config) {
        return new TFleetConfigurableDeviceUTA(name, config);
    }
}
