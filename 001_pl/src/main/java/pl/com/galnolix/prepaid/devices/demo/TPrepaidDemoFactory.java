/*
 * Static entry point that builds the demo prepaid service by passing the configuration, printer
 * and shop info straight to its constructor.
 */
package pl.com.galnolix.prepaid.devices.demo;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TPrepaidDemoFactory {
	
	/**
	 * Each call returns a new service instance; nothing is cached or shared.
	 */
	public static IPrepaidService createServiceDemo(
			ISIngleSectionConfigParams aConfig,
			IPrepaidPrinter aPrinter,
			IShopInfo aShopInfo) {
		
		return new TPrepaidServiceDemo(aConfig, aPrinter, aShopInfo);
	}

}
