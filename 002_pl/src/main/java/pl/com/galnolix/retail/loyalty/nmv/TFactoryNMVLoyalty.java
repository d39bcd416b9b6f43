/*
 * Static entry points that build the loyalty service and its configuration descriptor, so callers
 * outside the package need not reach the package-private TNmvXConfigurableDevice constructor.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;

public class TFactoryNMVLoyalty {

	public static ILoyaltyService createService(IUiToolkitBase 		 uitoolkit, 
								  		 		String 					 configuration_title, 
								  		 		ISIngleSectionConfigParams cfg,
								  		 		IEventJournal 			 devLog) throws ELoyaltyException {
		// Any ELoyaltyException from the service constructor propagates to the caller unchanged.
		return new TNmvXLoyaltyService(uitoolkit, configuration_title, cfg, devLog);
	}
	
	public static IConfigurableDevice createConfigurable(IConfigParamController configParamTool) {
		return new TNmvXConfigurableDevice(configParamTool);
	}

	
}
