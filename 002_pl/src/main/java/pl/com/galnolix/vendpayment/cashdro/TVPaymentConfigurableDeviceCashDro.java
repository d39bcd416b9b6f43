/*
 * Describes the CashDro payment device to the configuration framework: a display name, a unique
 * name, a Polish description, the class name of the device to create and three string settings for
 * the connection.
 */
package pl.com.galnolix.vendpayment.cashdro;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TVPaymentConfigurableDeviceCashDro  extends AConfigurableDevice {
	
	TVPaymentConfigurableDeviceCashDro(IConfigParamController aParamCtrl) {
		super(aParamCtrl);
	}

	@Override
	public  String getCfgDeviceName() {
		return "CashDro";
	}

	@Override
	public  String getCfgDeviceUniqueName() {
		return "CSDVPaymentDevice";
	}

	@Override
	public  String getCfgDeviceDescription() {
		return "Op\u0142atomat CashDro 5";
	}

	@Override
	public  String getCfgClassName() {
		// Must stay equal to the fully qualified name of TVPaymentDeviceCashDro in this package,
		// or the configured class name will not match that class.
		return "pl.com.galnolix.vendpayment.cashdro.TVPaymentDeviceCashDro";
	}

	@Override
	protected void createParams() {
		ISingleParamDef definition;

		definition = SingleParamDefFactory.createSingleParamDef("Host_Address", ISingleParamDef.ParamValueType.vt_String, "Adres urz\u0105dzenia (IP:Port)", "127.0.0.1:443", 0, 0);
		params.add(definition);

		definition = SingleParamDefFactory.createSingleParamDef("User", ISingleParamDef.ParamValueType.vt_String, "U\u017cytkownik", "", 0, 0);
		params.add(definition);

		// Uses vt_StringPassword rather than vt_String, which sets it apart from the plain-text
		// user setting.
		definition = SingleParamDefFactory.createSingleParamDef("Password", ISingleParamDef.ParamValueType.vt_StringPassword, "Has\u0142o", "", 0, 0);
		params.add(definition);
	}

}
