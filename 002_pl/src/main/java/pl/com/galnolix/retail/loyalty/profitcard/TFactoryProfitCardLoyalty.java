/*
 * Static entry points that hand out the ProfitCard configuration device, loyalty service and
 * communication client behind their interfaces, so callers depend only on IConfigurableDevice,
 * ILoyaltyService and IProfitCardCommClientExternal. Each call builds a new instance from the
 * given arguments, and nothing is cached or shared between calls.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;

/**
 * Fabryka specyficznych obiektów biblioteki.
 *
 */
public class TFactoryProfitCardLoyalty {

    public static IConfigurableDevice createConfigurable(IConfigParamController aConfigController) {
        return new TProfitCardConfigurableDevice(aConfigController);
    }

    public static ILoyaltyService createService(IEventJournal aLogMain, ISIngleSectionConfigParams aConfigParams,
            String aWorkstationID, IUiToolkitBase aUiToolkitBase, int aShopUnitCode) {
        return new TProfitCardLoyService(aLogMain, aConfigParams, aWorkstationID, aUiToolkitBase, aShopUnitCode);
    }

    public static IProfitCardCommClientExternal createCommClient(ISIngleSectionConfigParams aConfigParams, IEventJournal aLogMain) {
        return new TProfitCardLoyCommClient(aConfigParams, aLogMain);
    }
}
