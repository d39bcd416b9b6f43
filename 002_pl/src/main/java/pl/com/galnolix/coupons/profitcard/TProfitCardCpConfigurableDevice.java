/*
 * Declares the four configuration parameters for the ProfitCard coupon service: server address, a
 * password-type private key, POS ID and a connection timeout in seconds. It also names the service
 * class they configure. The inherited framework fills `params` through createParams and reads the
 * device names from the getters.
 */
package pl.com.galnolix.coupons.profitcard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TProfitCardCpConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

    public TProfitCardCpConfigurableDevice(IConfigParamController pcw) {
	super(pcw);
    }

    @Override
    public String getCfgDeviceName() {
	return "Bony ProfitCard";
    }

    @Override
    public String getCfgDeviceUniqueName() {
	// This value is the same string that TProfitCardCpService.getName() returns.
	return "PRCCouponsPmtService";
    }

    @Override
    public String getCfgDeviceDescription() {
	return "Serwis akceptacji płatnosci bonami przez serwer ProfitCard.";
    }

    @Override
    public String getCfgClassName() {
	// The parameters are tied to the service through its fully qualified class name, so moving or
	// renaming TProfitCardCpService changes this value.
	return TProfitCardCpService.class.getName();
    }

    @Override
    protected void createParams() {
	ISingleParamDef def;

	// adres serwera
	def = SingleParamDefFactory.createSingleParamDef(
		// uniqueName -
		"Host_Address",
		// type
		ISingleParamDef.ParamValueType.vt_String,
		// readableName 
		"Adres serwera",
		// initialValue
		"0.0.0.0",
		// minValue
		0,
		// maxValue
		0);
	// For string parameters the minimum and maximum are both passed as 0.
	params.add(def);

	// klucz prywatny
	def = SingleParamDefFactory.createSingleParamDef(
		// uniqueName -
		"priv_key",
		// type
		ISingleParamDef.ParamValueType.vt_StringPassword,
		// readableName 
		"Klucz prywatny",
		// initialValue
		"",
		// minValue
		0,
		// maxValue
		0);
	// vt_StringPassword is used here instead of vt_String, which sets this entry apart from the
	// other string parameters.
	params.add(def);

	// pos id
	def = SingleParamDefFactory.createSingleParamDef(
		// uniqueName -
		"pos_id",
		// type
		ISingleParamDef.ParamValueType.vt_String,
		// readableName 
		"POS ID",
		// initialValue
		"",
		// minValue
		0,
		// maxValue
		0);
	params.add(def);

	// timeout - sekundy
	def = SingleParamDefFactory.createSingleParamDef(
		// uniqueName -
		"ConnectionTimeout",
		// type
		ISingleParamDef.ParamValueType.vt_Integer,
		// readableName 
		"Czas oczekiwania na połączenie z serwerem [s]",
		// initialValue
		"15",
		// minValue
		1,
		// maxValue
		600);
	// The timeout is an integer limited to 1 to 600 seconds, with 15 as the initial value.
	params.add(def);
    }

}
