/*
 * Declares the settings screen for the prepaid role of the service, built on AConfigurableDevice
 * with the parameter controller handed to its constructor. createParams appends ten definitions to
 * the inherited params list. These are the same entries and defaults as the bill variant,
 * including the bill protocol choice, so a change made here is not shared with the bill variant.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TBillBirdConfigurableDevicePrepaid extends AConfigurableDevice implements IConfigurableDevice {

	TBillBirdConfigurableDevicePrepaid(IConfigParamController paramsController) {
		super(paramsController);
	}

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.prepaid.devices.billbird.TPrepaidServiceBillbird";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis prepaid BillBird.\n"
		        + "Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
		        + "http://www.docs-portal.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceName() {
		return "BillBird";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		// Key that separates this device from the bill variant, which shares the class name and
		// display name above.
		return "PRPBillBirdService";
	}

	@Override
	protected void createParams() {
		{
			// Terminal id; no default value is supplied.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("PosId", ISingleParamDef.ParamValueType.vt_String, "Numer terminala (TID)", "", 0, 0);
			params.add(param);
		}

		{
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("Address", ISingleParamDef.ParamValueType.vt_String, "Adres IP serwera", "203.0.113.10", 0, 0);
			params.add(param);
		}

		{
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("Port", ISingleParamDef.ParamValueType.vt_Integer, "Port IP serwera", "4444", 1, 9999);
			params.add(param);
		}
		
		{
			// Typed as a password string, unlike the plain string entries around it.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("SSLKeyStoragePassword", ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło pliku z certyfikatem SSL", "changeit", 0, 0);
			params.add(param);
		}
		{
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("ConnectionTimeout", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na połączenie z serwerem (sek)", "5", 1, 600);
			params.add(param);
		}
		{
			// Relative Windows-style path given as the default keystore location.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("SSLKeyStorageFile", ISingleParamDef.ParamValueType.vt_String, "Plik z certyfikatem SSL", ".\\billbird\\sslcerts.jks", 0, 0);
			params.add(param);
		}
		{
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("UseSSL", ISingleParamDef.ParamValueType.vt_IndexedList, "Szyfruj połączenie przy użyciu SSL", 1, new String[]{"Nie", "Tak"});
			params.add(param);
		}

		{
			// Default index 0 picks the first label, the 2400 protocol; the other label selects
			// the 0400 protocol.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("BillImplementation", ISingleParamDef.ParamValueType.vt_IndexedList, "Obsługa rachunków", 0, new String[]{"nowy protokół (2400)", "stary protokół (0400)"});
			params.add(param);
		}
		{
			// Default index 1 picks the second label, a notice supplied by the service, over the
			// configured text in AgentInfoNotice.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("UseCfgAgentInfoNotice", ISingleParamDef.ParamValueType.vt_IndexedList, "Źródło komunikatu o podmiocie odp.", 1, new String[]{"z poniższego parameteru konfiguracji", "przysłany przez BillBird"});
			params.add(param);
		}
		{
			// The default notice text includes _shopName_ and _shopCity_ tokens.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef("AgentInfoNotice", ISingleParamDef.ParamValueType.vt_String,
			        "Komunikat o podmiocie odpowiedzialnym", "&$l$cUsługa świadczona jest przez agenta _shopName_ z siedzibą w _shopCity_, w imieniu i na rzecz BillBird S.A. z siedzibą w Krakowie.$n$n$cRegulamin Usługi VIA TM$n$cjest dostępny pod adresem:$n$cwww.billbird.pl.", 0, 0);
			params.add(param);
		}
	}
}
