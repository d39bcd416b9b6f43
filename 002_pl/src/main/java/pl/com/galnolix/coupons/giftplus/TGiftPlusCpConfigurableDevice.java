/*
 * Describes the GiftPlus coupon payment service to the configuration framework. It supplies a
 * display name, a unique name, a description text and a class name. createParams builds the
 * parameter definitions and collects them in the inherited params list.
 */
package pl.com.galnolix.coupons.giftplus;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/** Urzadzenie i jego parametry kofiguracyjne */

class TGiftPlusCpConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TGiftPlusCpConfigurableDevice(IConfigParamController sectionParams) {
		super(sectionParams);
	}

	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.coupons.giftplus.TGiftPlusGcService";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis akceptacji płatnosci bonami przez serwer GiftPlus.\n" +
				"Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n" +
				"http://docs.vendor.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceName() {
		return "GiftPlus";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "GFPCouponsPmtService";
	}

	@Override
	protected void createParams() {
		ISingleParamDef param;

		// The host address and the secure key are free strings with default values.
		param = SingleParamDefFactory.createSingleParamDef("HostAddress", ISingleParamDef.ParamValueType.vt_String, "Adres serwera", "http://giftplus.pl/apiExt", 0, 0);
		params.add(param);

		param = SingleParamDefFactory.createSingleParamDef("SecureKey", ISingleParamDef.ParamValueType.vt_String, "Klucz bezpieczeństwa", "0", 0 , 0);
		params.add(param);

		// Indexed lists store a position in the option array, so the default 1 selects Tak.
		param = SingleParamDefFactory.createSingleParamDef("UsePIN", ISingleParamDef.ParamValueType.vt_IndexedList, "Karty z obsługą PIN", 1, new String[] { "Nie", "Tak" });
		params.add(param);

		// Both timeouts are integers limited to 1 through 600, with defaults of 15 for connecting
		// and 45 for reading.
		param = SingleParamDefFactory.createSingleParamDef("ConnectionTimeout", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na połączenie z serwerem", "15", 1, 600);
		params.add(param);

		param = SingleParamDefFactory.createSingleParamDef("ReadTimeout", ISingleParamDef.ParamValueType.vt_Integer, "Czas oczekiwania na przetworzenie transakcji przez serwer", "45", 1, 600);
		params.add(param);
		
		// Uses the same indexed Nie/Tak list as UsePIN, also defaulting to Tak.
		param = SingleParamDefFactory.createSingleParamDef("UseKeyboard", ISingleParamDef.ParamValueType.vt_IndexedList, "Odczyt karty przez czytnik klawiaturowy", 1, new String[] { "Nie", "Tak" });
		params.add(param);
		
	}

}
