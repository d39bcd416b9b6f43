/*
 * Declares the configuration parameters and fixed identifying strings for a card-payment terminal
 * service. The constructor passes the parameter controller to AConfigurableDevice. createParams
 * fills the inherited params list with four definitions: a connection type, an RS232 port, and an
 * Ethernet IP and port.
 */
package pl.com.galnolix.cardpayment.itcard2;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

@SuppressWarnings("deprecation")
class TITCard2ConfigurableDevice extends AConfigurableDevice implements
		IConfigurableDevice {
	/**
	 * The service class name is held as a plain string and returned by getCfgClassName, so it
	 * needs a manual update if that class is renamed or moved.
	 */
	private final static String CFG_CLASSNAME = "pl.com.galnolix.cardpayment.itcard2.TITCard2Service";

	TITCard2ConfigurableDevice(IConfigParamController configParamController) {
		super(configParamController);
	}

	@Override
	protected void createParams() {
		// Offers the two connection types as a string list. Both the RS232 and the Ethernet
		// parameters below are always added, whichever type is chosen.
		ISingleParamDef cfgTypeConnection = SingleParamDefFactory
				.createSingleParamDef("ITCard2_TypeConnection",
						ISingleParamDef.ParamValueType.vt_StringList, "Rodzaj połączenia", 0,
						new String[] { "RS232", "Ethernet" });
		params.add(cfgTypeConnection);

		ISingleParamDef cfgRs232Port = SingleParamDefFactory
				.createSingleParamDef("ITCard2_ConnectStringRS232",
						ISingleParamDef.ParamValueType.vt_StringPort, "RS232 - port", "", 0, 0);
		params.add(cfgRs232Port);

		ISingleParamDef cfgEthernetIP = SingleParamDefFactory
				.createSingleParamDef("ITCard2_ConnectStringEthernetIP",
						ISingleParamDef.ParamValueType.vt_String, "Ethernet - IP terminala",
						"192.168.0.100", 0, 0);
		params.add(cfgEthernetIP);

		// Integer parameter whose default is passed as the string "5050".
		ISingleParamDef cfgEthernetPort = SingleParamDefFactory
				.createSingleParamDef("ITCard2_ConnectStringEthernetPort",
						ISingleParamDef.ParamValueType.vt_Integer, "Ethernet - port terminala",
						"5050", 0, 9999);
		params.add(cfgEthernetPort);
	}

	@Override
	public String getCfgClassName() {
		return CFG_CLASSNAME;
	}

	@Override
	public String getCfgDeviceName() {
		return " ITCard (terminal VeriFone Vx520 - nowy protokół)";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "CPITCard2Service";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych ITCard (terminal VeriFone Vx520 - nowy protokół).";
	}

}
