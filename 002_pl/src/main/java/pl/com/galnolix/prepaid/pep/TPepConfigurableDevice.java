/*
 * Describes the prepaid service for the configuration system: its names, the service class it
 * configures, and five parameters built in createParams: terminal id, server address, a keystore
 * password of password type, and connection and read timeouts in seconds.
 */
package pl.com.galnolix.prepaid.pep;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPepConfigurableDevice extends AConfigurableDevice implements
		IConfigurableDevice {
	
	TPepConfigurableDevice(IConfigParamController _controller) {
		super(_controller);
	}
	
	@Override
	public String getCfgClassName() {
		// Names the service class in this package that these settings configure.
		return "pl.com.galnolix.prepaid.pep.TPePEvService";
	}
	
	@Override
	public String getCfgDeviceDescription() {
		return "Serwis prepaid Polskie eP\u0142atno\u015bci.\n" +
				"Szczeg\u00f3\u0142owy opis dzia\u0142ania i instrukcja konfiguracji znajduje si\u0119 na stronie:\n" +
				"http://docs.example/Publik.nsf/";
	}
	
	@Override
	public String getCfgDeviceName() {
		return "PeP";
	}
	
	@Override
	public String getCfgDeviceUniqueName() {
		// Returned as the device's unique configuration name, distinct from the short display
		// name.
		return "PRPPePService";
	}
	
	@Override
	protected void createParams() {
		
		// Numer terminala
		//
		ISingleParamDef singleParamDef = SingleParamDefFactory.createSingleParamDef(
						"PosId", ISingleParamDef.ParamValueType.vt_String,
						"Numer terminala (TID)", "", 0, 0);
		params.add(singleParamDef);

		// Adres serwera
		//
		singleParamDef = SingleParamDefFactory.createSingleParamDef(
				"Address", ISingleParamDef.ParamValueType.vt_String,
				"Adres IP serwera", "https://webservicesdev.dorlavio.pl/eVoucherWS/", 0, 0);
		params.add(singleParamDef);
		
		// Hasło dostępu do pliku z danymi certyfikatu
		//
		singleParamDef = SingleParamDefFactory.createSingleParamDef(
				"SSLKeyStoragePassword", ISingleParamDef.ParamValueType.vt_StringPassword,
				"Has\u0142o pliku z certyfikatem SSL", "", 0, 0);
		// Declared as a password type, unlike the plain string parameters.
		params.add(singleParamDef);
		
		// Timeouty komunikacji
		// Czas oczekiwania na połączenie
		//
		singleParamDef = SingleParamDefFactory.createSingleParamDef(
				"ConnectionTimeout", ISingleParamDef.ParamValueType.vt_Integer,
				"Czas oczekiwania na po\u0142\u0105czenie (sek)", "15", 1, 600);
		// Default 15 seconds; the timeout parameters pass 1 and 600 where the string parameters
		// pass 0 and 0.
		params.add(singleParamDef);
		
		// Czas oczekiwania na przetworzenie transakcji
		//
		singleParamDef = SingleParamDefFactory.createSingleParamDef(
				"ReadTimeout", ISingleParamDef.ParamValueType.vt_Integer,
				"Czas oczekiwania na przetworzenie transakcji (sek)", "45", 1, 600);
		// Default 45 seconds for the server to process a transaction.
		params.add(singleParamDef);
		
	}
}
