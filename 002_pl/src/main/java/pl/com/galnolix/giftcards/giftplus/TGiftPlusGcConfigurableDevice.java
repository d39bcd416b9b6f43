/*
 * Describes the GiftPlus gift-card service to the configuration framework. It reports the service
 * class name, a display name, a unique identifier and a multi-line description. It also fills the
 * inherited params list with six parameter definitions. The controller given to the constructor
 * goes straight to the base class, and createParams appends to params, so the list follows the
 * order of those calls.
 */
package pl.com.galnolix.giftcards.giftplus;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Konfigurowany sterownik sprzetu
 * @see TGiftPlusGcService
 * 
 *
 */
class TGiftPlusGcConfigurableDevice extends AConfigurableDevice implements
		IConfigurableDevice {

	TGiftPlusGcConfigurableDevice( IConfigParamController cAppConfigParams )
	{
		super( cAppConfigParams );
	}

	@Override
	public String getCfgClassName() {
		// A plain string rather than a class reference, so moving or renaming TGiftPlusGcService
		// will not update it, and the compiler will not flag the mismatch.
		return "pl.com.galnolix.giftcards.giftplus.TGiftPlusGcService";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis wydawania kart podarunkowych GiftPlus"
				+"\nSzczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:"
				+ "\nhttp://www.docs.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceName() {
		return "GiftPlus";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "GFPGiftCardsService";
	}

	@Override
	protected void createParams() {
		// One variable is reused for every definition: each is created and added to params before
		// the next assignment overwrites it.
		ISingleParamDef cParam;

		cParam = SingleParamDefFactory.createSingleParamDef( 				"HostAddress", 	ISingleParamDef.ParamValueType.vt_String, 	"Adres serwera",	    "http://giftplus.pl/apiExt", 0, 0 );
		params.add( cParam );

		cParam = SingleParamDefFactory.createSingleParamDef(		"SecureKey",			ISingleParamDef.ParamValueType.vt_String,		"Klucz bezpieczeństwa",			"0",					0,				0 );
		params.add( cParam );

		cParam = SingleParamDefFactory.createSingleParamDef(		"UsePIN",			ISingleParamDef.ParamValueType.vt_IndexedList,		"Karty z obsługą PIN",			1,			new String[] { "Nie", "Tak" } );
		params.add( cParam );

		cParam = SingleParamDefFactory.createSingleParamDef(		"ConnectionTimeout", 			ISingleParamDef.ParamValueType.vt_Integer,		"Czas oczekiwania na połączenie z serwerem",	    	"15",	1,		600 );
		params.add( cParam );

		cParam = SingleParamDefFactory.createSingleParamDef(		"ReadTimeout", 				ISingleParamDef.ParamValueType.vt_Integer,		"Czas oczekiwania na przetworzenie transakcji przez serwer",	    "45",	1,		600 );
		params.add( cParam );

		// Uses the same two-option Nie/Tak list as UsePIN, built as its own array.
		cParam = SingleParamDefFactory.createSingleParamDef(		"UseKeyboard",			ISingleParamDef.ParamValueType.vt_IndexedList,		"Odczyt karty przez czytnik klawiaturowy",			1,			new String[] { "Nie", "Tak" } );
		params.add( cParam );

	}
}
