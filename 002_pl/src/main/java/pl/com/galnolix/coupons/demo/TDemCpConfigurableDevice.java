/*
 * Describes the demo coupon service to the configuration system. The unique name matches
 * TDemCpService.getName, the class name points at that service, and the description joins two
 * localized texts on separate lines. It defines no parameters, so updateParam has nothing to
 * handle.
 */
package pl.com.galnolix.coupons.demo;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;

/**
 Komponent active devices do konfiguracji demonstracyjnego serwisu bonów.
 */
class TDemCpConfigurableDevice implements IConfigurableDevice {

	@Override
	public String getCfgDeviceUniqueName() {
		return "DEMCouponsPmtService";
	}

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.coupons.demo.TDemCpService";
	}

	@Override
	public String getCfgDeviceName() {
		return "Demo";
	}

	@Override
	public String getCfgDeviceDescription() {
		return Messages.getInstance().getString("TDemCpConfigurableDevice.Demonstracyjny_serwis_bonow")
			+ "\n"
			+ Messages.getInstance().getString("TDemCpConfigurableDevice.Sluzy_do_prezentacji_obslugi_bonow");
	}

	@Override
	public void updateParam(
		final ISingleParamDef changedParam
	) {
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		return new ISingleParamDef[0];
	}
}
