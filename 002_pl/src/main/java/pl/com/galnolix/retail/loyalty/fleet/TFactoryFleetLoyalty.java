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
 * Factory only, with static methods, kept final so it is not subclassed.
 */
public final class TFactoryFleetLoyalty {

    /**
     * Utwórz usługę autoryzacji kart PC-Flota.
     *
     * @param aServiceCode
     * @param aCustCardFormatDS
     * @param aCustomerDS
     * @param aUITookit
     * @param aEncryptionService
     * @param aEventJournal
     * @param aParams
     * @param aIFleetDB
     * @param aIServiceDataProvider
     * @param aFleetPardStpCode id stacji paliw na flocie
     * @param aIsReadDriverIdEnabled
     * @return usługa lojalnościowa
     * @throws ELoyaltyException
     */
    public static ILoyaltyService createFleetLoyaltyServicePCFlota(
            String aServiceCode,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs aCustCardFormatDS,
            ICustomerListEditor.ICustomerDataSource aCustomerDS,
            IUiToolkitBase aUITookit,
            IPinpad aEncryptionService,
            IEventJournal aEventJournal,
            ISIngleSectionConfigParams aParams,
            IFleetDb aIFleetDB,
            IFleetServiceDataProvider aIServiceDataProvider,
            String aFleetPardStpCode,
            boolean aIsReadDriverIdEnabled
    ) throws ELoyaltyException {
        // The device name and description passed here must match getCfgDeviceName and
        // getCfgDeviceUniqueName of TFleetConfigurableDevicePCFlota, or the service and its
        // configuration will not line up.
        return new TFleetLoyaltyService(
                TFleetLoyaltyService.FleetType.PCFlota, "DefaultFleetLoyalty", "System flotowy PC-Flota", aServiceCode,
                aCustCardFormatDS, aCustomerDS, aUITookit, aEncryptionService, aEventJournal,
                aParams,
                aIFleetDB, aIServiceDataProvider, aFleetPardStpCode, aIsReadDriverIdEnabled);
    }

    /**
     * Utwórz usługę autoryzacji kart UTA.
     *
     * @param aServiceCode
     * @param aCustCardFormatDS
     * @param aCustomerDS
     * @param aUITookit
     * @param aEncryptionService
     * @param aEventJournal
     * @param aParams
     * @param aIFleetDB
     * @param aIServiceDataProvider
     * @param aFleetPardStpCode id stacji paliw na flocie
     * @param aIsReadDriverIdEnabled
     * @return usługa lojalnościowa
     * @throws ELoyaltyException
     */
    public static ILoyaltyService createFleetLoyaltyServiceUTA(
            String aServiceCode,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs aCustCardFormatDS,
            ICustomerListEditor.ICustomerDataSource aCustomerDS,
            IUiToolkitBase aUITookit,
            IPinpad aEncryptionService,
            IEventJournal aEventJournal,
            ISIngleSectionConfigParams aParams,
            IFleetDb aIFleetDB,
            IFleetServiceDataProvider aIServiceDataProvider,
            String aFleetPardStpCode,
            boolean aIsReadDriverIdEnabled
    ) throws ELoyaltyException {
        // Same as the PC-Flota variant but with the UTA fleet type, and names that must match
        // TFleetConfigurableDeviceUTA.
        return new TFleetLoyaltyService(
                TFleetLoyaltyService.FleetType.UTA, "UTAFleetLoyalty", "System flotowy UTA", aServiceCode,
                aCustCardFormatDS, aCustomerDS, aUITookit, aEncryptionService, aEventJournal,
                aParams,
                aIFleetDB, aIServiceDataProvider, aFleetPardStpCode, aIsReadDriverIdEnabled);
    }

    public static IConfigurableDevice createConfigurablePCFlota(String aDeviceName, IConfigParamController aConfig) {
        return new TFleetConfigurableDevicePCFlota(aDeviceName, aConfig);
    }

    public static IConfigurableDevice createConfigurableUTA(String aDeviceName, IConfigParamController aConfig) {
        return new TFleetConfigurableDeviceUTA(aDeviceName, aConfig);
    }
}
