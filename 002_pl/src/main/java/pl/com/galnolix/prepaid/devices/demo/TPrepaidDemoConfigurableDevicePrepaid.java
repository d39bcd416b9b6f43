/*
 * Configuration descriptor for the demo prepaid service. It gives the class to load, a
 * description, a display name and a unique name, and it defines no parameters.
 */
package pl.com.galnolix.prepaid.devices.demo;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;

class TPrepaidDemoConfigurableDevicePrepaid extends AConfigurableDevice implements IConfigurableDevice {

	TPrepaidDemoConfigurableDevicePrepaid(IConfigParamController paramController) {
		super(paramController);
	}

	@Override
	public String getCfgClassName() {
		// The bill descriptor returns this same class, because TPrepaidServiceDemo serves both
		// roles.
		return "pl.com.galnolix.prepaid.devices.demo.TPrepaidServiceDemo";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis prepaidów DEMO.\n"
		+"Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
		+"http://www.docs-portal.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceName() {
		return "Demo";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		// Differs from the bill descriptor's BILDemoService, while the class and the display name
		// are the same.
		return "PRPDemoService";
	}

	@Override
	protected void createParams() {
	}

}
