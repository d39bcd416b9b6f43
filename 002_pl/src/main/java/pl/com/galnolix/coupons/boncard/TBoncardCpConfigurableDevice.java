/*
 * Declares the configuration entry for the BonCard coupon service: its display name, description,
 * unique name and the class that implements it. createParams adds the parameters that can be set,
 * namely server address, TID, MID, two timeouts in seconds limited to 1 to 600, and a Nie/Tak
 * choice for the keyboard card reader. These names and defaults match the ones TBoncardCpService
 * reads, so renaming a parameter here needs the same change there.
 */
package pl.com.galnolix.coupons.boncard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Klasa reprezentująca definicję konfiguracyjną klienta akceptacji płatności
 * bonem elektronicznym BonCard.
 * 
 */
class TBoncardCpConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TBoncardCpConfigurableDevice(IConfigParamController observer) {
		super(observer);
	}

	@Override
	public String getCfgClassName() {
		// This must stay equal to the fully qualified name of TBoncardCpService in this package.
		return "pl.com.galnolix.coupons.boncard.TBoncardCpService";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis akceptacji płatnosci bonami przez serwer BonCard.\n"
				+ "Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"
				+ "http://docs.example/";
	}

	@Override
	public String getCfgDeviceName() {
		return "Bony BonCard";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		// This is the same string that TBoncardCpService.getName returns.
		return "BCDCouponsPmtService";
	}

	@Override
	protected void createParams() {
        final ISingleParamDef ispHostAddress = SingleParamDefFactory.createSingleParamDef(
                "Host_Address", ISingleParamDef.ParamValueType.vt_String, "Adres serwera", "http://10.10.16.217/GCSWebService.php",
                0, 0);
        params.add(ispHostAddress);
        final ISingleParamDef ispTID = SingleParamDefFactory.createSingleParamDef("TID",
                ISingleParamDef.ParamValueType.vt_String, "TID", "0", 0, 0);
        params.add(ispTID);
        final ISingleParamDef ispMID = SingleParamDefFactory.createSingleParamDef("MID",
                ISingleParamDef.ParamValueType.vt_String, "MID", "0", 0, 0);
        params.add(ispMID);
        // Timeouts are entered in seconds, and TBoncardCpService multiplies them by 1000 before
        // passing them to the client.
        final ISingleParamDef ispConnectionTimeout = SingleParamDefFactory.createSingleParamDef(
                "ConnectionTimeout", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na połączenie z serwerem", "15", 1, 600);
        params.add(ispConnectionTimeout);
        final ISingleParamDef ispReadTimeout = SingleParamDefFactory.createSingleParamDef(
                "ReadTimeout", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na przetworzenie transakcji przez serwer", "45", 1, 600);
        params.add(ispReadTimeout);
        // Index 1 picks Tak as the default, which matches the true default the service uses when
        // the value is missing.
        final ISingleParamDef ispUseKeyboard = SingleParamDefFactory.createSingleParamDef("UseKeyboard",
                ISingleParamDef.ParamValueType.vt_IndexedList, "Odczyt karty przez czytnik klawiaturowy", 1, new String[] { "Nie", "Tak" });
        params.add(ispUseKeyboard);
    }
}
