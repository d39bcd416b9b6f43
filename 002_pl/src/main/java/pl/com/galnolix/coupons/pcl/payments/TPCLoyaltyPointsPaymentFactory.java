/*
 * Static entry points for the PC-Loyalty points payment package: the payment service, its
 * configurable device and points-payment value objects.
 */
package pl.com.galnolix.coupons.pcl.payments;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPCLoyaltyPointsPaymentFactory {

	/**
	 * Metoda fabrykująca instancję serwisu akceptacji płatności punktami
	 * 
	 * @throws ECouponsException
	 */
	public static ICouponsPmtService createService() throws ECouponsException {
		// Returns a new service on every call; no instance is shared.
		return new TPCLPaymentService();
	}

	/**
	 * Metoda tworzy instancję IConfigurableDevice obsługującego serwis.
	 */
	public static IConfigurableDevice createConfigurable() {
		// The only way outside this package to get the device, since its constructor is
		// package-private.
		return new TPCLPaymentsPointsCpConfigurableDevice();
	}

	/**
	 * Gives other packages a way to create the package-private TPCLPointsPayment.
	 */
	public static TPCLPointsPayment createPCLPointsPayment(INumber pointsValue, INumber value, String ruleName, String externalId) {
		return new TPCLPointsPayment(pointsValue, value, ruleName, externalId);
	}
}
