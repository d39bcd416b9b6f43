/*
 * Static entry points into the package. createService builds a TGiftPlusCpService from a
 * configuration section, an event journal and a log file name. createConfigurable returns the
 * package-private TGiftPlusCpConfigurableDevice bound to the given parameter controller.
 */
package pl.com.galnolix.coupons.giftplus;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * 
 * Fabryka serwisow i urzadzen konfigurowalnych do komunikacji z urzadzeniem.
 * 
 *
 */
public class TFactoryCouponsGiftPlus {

	public static ICouponsPmtService createService(ISIngleSectionConfigParams config, IEventJournal journal, String logFileName) throws ECouponsException{
		
		return new TGiftPlusCpService(config, journal, logFileName);
		
	}

	
	public static IConfigurableDevice createConfigurable(IConfigParamController paramController) {
		return new TGiftPlusCpConfigurableDevice(paramController);
	}

}
