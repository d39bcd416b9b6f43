/*
 * Describes the demonstration gift-card service to the configuration layer: it has a fixed name
 * and unique name, a two-line localized description and no parameters, so updateParam has nothing
 * to apply.
 */
package pl.com.galnolix.giftcards.demo;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;

class TDemGcConfigurableDevice implements
		IConfigurableDevice {

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.coupons.demo.TDemGcService";
	}

	@Override
	public String getCfgDeviceDescription() {
		// Both lines are looked up in the module's message bundle and joined with a newline.
		return Messages.getInstance().getString("TDemGcConfigurableDevice.Demonstracyjny_serwis_kart_podarunkowych") + "\n"
		+ Messages.getInstance().getString("TDemGcConfigurableDevice.Sluzy_do_prezentacji_obslugi_kart_podarunkowych");
	}

	@Override
	public String getCfgDeviceName() {
		return "Demo";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		// Same string that TDemGcService.getName returns.
		return "DEMGiftCardsService";
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		return new ISingleParamDef[0];
	}

	@Override
	public void updateParam(ISingleParamDef paramDef) {
	}
}
