package pl.com.galnolix.coupons.demo;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;

/**
 Factory tworzący demonstracyjną obsługę kuponów.
 */
public class TFactoryCouponsDemo {

	/**
	 Tworzy demonstracyjną obsługę kuponów.
	 */
	public static ICouponsPmtService createService() throws ECouponsException {
		// Creates a new service on every call; no instance is shared.
		return new TDemCpService();
	}

	/**
	 Tworzy komponent, który umożliwia instalację demonstracyjnego serwisu przy zastosowaniu konfiguracji Stela.
	 */
	public static IConfigurableDevice createConfigurable() {
		// Device descriptor that lets Stela configuration install the demo service.
		return new TDemCpConfigurableDevice();
	}
}
