/*
 * Configuration descriptor for the voucher bill service. It names TEPayService as the class to
 * load. In createParams it appends eight parameter definitions to the inherited params list:
 * server address, terminal number, login, password, product list file, certificate path,
 * certificate password and read timeout. Each definition carries a key, a value type, a label, a
 * default text and two trailing numbers.
 */
package pl.com.galnolix.prepaid.devices.epay;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TEPayConfigurableDeviceBill extends AConfigurableDevice implements IConfigurableDevice {

	TEPayConfigurableDeviceBill(IConfigParamController paramController) {
		super(paramController);
	}

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.prepaid.devices.epay.TEPayService";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis eVoucherów ePay.\n"
		+"Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
		+"http://www.docs-portal.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceName() {
		return "ePay";	
	}

	@Override
	public String getCfgDeviceUniqueName() {
		// Unique name for this descriptor; the demo descriptors use BILDemoService and
		// PRPDemoService.
		return "BILEPayService";
	}

	@Override
	protected void createParams() {
		ISingleParamDef def;
		def = SingleParamDefFactory.createSingleParamDef(
				"Host",
				ISingleParamDef.ParamValueType.vt_String,
				"Adres serwera",
				"https://serv001.pl.epayworldwide.com:40125/",
				0, 0);
		params.add(def);
		// The terminal number, login, password and product list path all default to empty text.
		def = SingleParamDefFactory.createSingleParamDef(
				"PosTID",
				ISingleParamDef.ParamValueType.vt_String,
				"Numer terminala (TID)",
				"",
				0, 0);
		params.add(def);
		
		def = SingleParamDefFactory.createSingleParamDef(
				"UserLogin",
				ISingleParamDef.ParamValueType.vt_String,
				"Login",
				"",
				0, 0);
		params.add(def);
		// Both password parameters use vt_StringPassword rather than vt_String.
		def = SingleParamDefFactory.createSingleParamDef(
				"UserPassword",
				ISingleParamDef.ParamValueType.vt_StringPassword,
				"Hasło",
				"",
				0, 0);
		params.add(def);
		def = SingleParamDefFactory.createSingleParamDef(
				"ProductListPath",
				ISingleParamDef.ParamValueType.vt_String,
				"Ścieżka do pliku z listą produktów (.csv)",
				"",
				0, 0);
		params.add(def);
		// The default certificate path is relative and uses a backslash separator.
		def = SingleParamDefFactory.createSingleParamDef(
				"CertificatePath",
				ISingleParamDef.ParamValueType.vt_String,
				"Ścieżka do certyfikatu (.jks)",
				".\\epay.jks",
				0, 0);
		params.add(def);
		def = SingleParamDefFactory.createSingleParamDef(
				"CertificatePass",
				ISingleParamDef.ParamValueType.vt_StringPassword,
				"Hasło do certyfikatu",
				"changeit",
				0, 0);
		params.add(def);
		// This is the only integer parameter, with default 30, and the only one whose trailing
		// numbers are not zero: it uses 1 and 600, while every other definition passes 0 and 0.
		def = SingleParamDefFactory.createSingleParamDef(
				"ReadTimeout",
				ISingleParamDef.ParamValueType.vt_Integer,
				"Czas oczekiwania na odpowiedź z serwera",
				"30",
				1, 600);
		params.add(def);
	}

}
