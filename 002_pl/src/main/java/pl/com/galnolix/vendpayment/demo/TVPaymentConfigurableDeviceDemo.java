/*
 * Describes the demo payment driver to the configuration layer. getCfgClassName names
 * TVPaymentDeviceDemo, and the unique name matches that device's getName. The Polish description
 * says it performs no real operations. It defines no parameters, so updateParam has nothing to
 * apply.
 */
package pl.com.galnolix.vendpayment.demo;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;

class TVPaymentConfigurableDeviceDemo implements IConfigurableDevice {

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.vendpayment.demo.TVPaymentDeviceDemo";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Demonstracyjny sterownik opłatomatu.\n" +
			   "Nie wykonuje rzeczywistych operacji. Służy do celów demonstracyjnych i testowych bez podłączania fizycznego urządzenia.";
	}

	@Override
	public String getCfgDeviceName() {
		return "Demo";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "DEMVPaymentDevice";
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		return new ISingleParamDef[] {
		};
	}

	@Override
	public void updateParam(ISingleParamDef param) {
	}
}
