/*
 * Factory that returns a new TXLoyaltyConfigurableDevice built from the configuration controller
 * and two default paths, so callers can use it outside its package.
 */
package pl.com.galnolix.retail.loyalty.x.conf;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;

public class TFactoryXLoyalty {
	
	public static IConfigurableDevice createConfigurable(IConfigParamController aConfig, 
			String aDefaultDiscountXMlPath, String aDefaultDiscountXMLBackup) {
		return new TXLoyaltyConfigurableDevice(aConfig, aDefaultDiscountXMlPath, aDefaultDiscountXMLBackup);
	}
}
