/*
 * Static entry points for the remote prepaid service. One method builds the service from a
 * configuration section, a printer, shop info and an event journal. The other builds its
 * package-private configuration descriptor.
 */
package pl.com.galnolix.prepaid.devices.payup;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TFactoryPayUp {
    /**
     * Declares Exception so that any failure thrown while the service is constructed reaches the
     * caller unchanged.
     */
    public static IPrepaidService.IPrepaidServicePrepaid createPrepaidService(ISIngleSectionConfigParams configParams,IPrepaidPrinter printer,
    		IShopInfo shopInfo, IEventJournal eventJournal) throws Exception {
        return new TPayUpService(configParams,printer,shopInfo,eventJournal);
    }
    public static IConfigurableDevice createPrepaidConfigurable(IConfigParamController configParams) {
        return new TPayUpConfigurableDevicePrepaid(configParams);
    }
    
}
