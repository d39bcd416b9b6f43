/*
 * Static entry points that build the demo services and their configuration descriptors. Both
 * service methods construct a TPrepaidServiceDemo and return it typed as the prepaid or the bill
 * interface. The configurable methods return the matching descriptor, and both descriptors name
 * TPrepaidServiceDemo as their class.
 */
package pl.com.galnolix.prepaid.devices.demo;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TPrepaidDemoFactory {

	public static IPrepaidService.IPrepaidServicePrepaid createPrepaidServiceDemo(ISIngleSectionConfigParams configSection, IPrepaidPrinter printer, IShopInfo shopInfo) {
		// Each call makes a new instance, so cashier and POS data from logIn are not shared with
		// services made by other calls.
		return new TPrepaidServiceDemo(configSection, printer, shopInfo);
	}

	public static IConfigurableDevice createPrepaidConfigurable(IConfigParamController parent) {
		return new TPrepaidDemoConfigurableDevicePrepaid(parent);
	}

	public static IPrepaidService.IPrepaidServiceBill createBillServiceDemo(ISIngleSectionConfigParams configSection, IPrepaidPrinter printer, IShopInfo shopInfo) {
		// Same constructor as the prepaid variant; only the returned interface type differs.
		return new TPrepaidServiceDemo(configSection, printer, shopInfo);
	}

	public static IConfigurableDevice createBillConfigurable(IConfigParamController parent) {
		return new TPrepaidDemoConfigurableDeviceBill(parent);
	}

}
