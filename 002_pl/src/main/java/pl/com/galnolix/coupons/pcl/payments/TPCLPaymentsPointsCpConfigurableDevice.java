/*
 * Presents the points payment service to the configuration system under the service's unique name.
 * It has no parameters of its own, and its description directs the user to the loyalty systems
 * tab.
 */
package pl.com.galnolix.coupons.pcl.payments;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;

public class TPCLPaymentsPointsCpConfigurableDevice implements IConfigurableDevice {

	/**
	 * Package-private, so outside code gets instances through
	 * TPCLoyaltyPointsPaymentFactory.createConfigurable.
	 */
	TPCLPaymentsPointsCpConfigurableDevice() {
	}

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.coupons.pcl.payments";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis akceptacji płatności punktami PC-Loyalty.\nKonfiguracja serwisu w zakładce 'Systemy lojalnościowe'";
	}

	@Override
	public String getCfgDeviceName() {
		return "PC-Loyalty Punkty";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return TPCLPaymentService.serviceName;
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		return new ISingleParamDef[0];
	}

	/**
	 * Nothing to update, because getCfgParams returns an empty array.
	 */
	@Override
	public void updateParam(ISingleParamDef param) {
	}
}
