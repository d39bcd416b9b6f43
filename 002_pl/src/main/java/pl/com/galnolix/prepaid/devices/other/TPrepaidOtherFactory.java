/*
 * Static entry points for the "Other" prepaid variant. One method builds the service and the other
 * its configuration descriptor, so code outside the package reaches these package-private classes
 * only through their interfaces.
 */
package pl.com.galnolix.prepaid.devices.other;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TPrepaidOtherFactory {
    /**
     * The three arguments are passed on, but the service constructor does nothing with them.
     */
    public static IPrepaidService.IPrepaidServicePrepaid createServiceOther(ISIngleSectionConfigParams configParams,IPrepaidPrinter printer,IShopInfo shopInfo) {
        return new TPrepaidServiceOther(configParams,printer,shopInfo);
    }
    public static IConfigurableDevice createPrepaidConfigurable(IConfigParamController configParams) {
        return new TPrepaipOtherConfigurableDevicePrepaid(configParams);
    }
}
