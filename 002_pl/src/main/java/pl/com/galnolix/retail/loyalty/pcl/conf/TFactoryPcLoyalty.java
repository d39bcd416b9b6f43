/*
 * Static factory that builds one of three loyalty-service configuration descriptors: the
 * shop-level one, the one whose shop number and server address come from the caller, and the
 * back-office one that keeps both numbers in configuration.
 */
package pl.com.galnolix.retail.loyalty.pcl.conf;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;

public class TFactoryPcLoyalty {
    
    public static IConfigurableDevice createConfigurable(IConfigParamController config, String shopNumber){
        return new TPcLoyaltyConfigurableDevice(config, shopNumber);
    }
    
    public static IConfigurableDevice createConfigurableForPosPremium(IConfigParamController config, String shopNumber, String commHost){
        return new TPcLoyaltyConfigurableDevicePcPos7Premium(config, shopNumber, commHost);
    }
    
    public static IConfigurableDevice createConfigurableForBackOffice(IConfigParamController config){
        return new TPcLoyaltyConfigurableDeviceBackOffice(config);
    }
}
