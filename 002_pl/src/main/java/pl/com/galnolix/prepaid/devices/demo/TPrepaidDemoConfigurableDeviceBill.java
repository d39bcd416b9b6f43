/*
 * Configuration descriptor for the demo bill service. It gives the class to load, a description, a
 * display name and a unique name, and it defines no parameters.
 */
package pl.com.galnolix.prepaid.devices.demo;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;

class TPrepaidDemoConfigurableDeviceBill extends AConfigurableDevice implements IConfigurableDevice {

	TPrepaidDemoConfigurableDeviceBill(IConfigParamController paramController) {
		super(paramController);
	}

	@Override
	public String getCfgClassName() {
		// Points to the same class as the prepaid descriptor, because TPrepaidServiceDemo
		// implements both the prepaid and the bill interfaces.
		return "pl.com.galnolix.prepaid.devices.demo.TPrepaidServiceDemo";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis rachunków DEMO.\n"
		+"Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
		+"http://www.docs-portal.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		// Differs from the prepaid descriptor's PRPDemoService, while the class and the display
		// name are the same.
		return "BILDemoService";
	}

	@Override
	public String getCfgDeviceName() {
		return "Demo";	
	}

	@Override
	protected void createParams() {
	}

}
