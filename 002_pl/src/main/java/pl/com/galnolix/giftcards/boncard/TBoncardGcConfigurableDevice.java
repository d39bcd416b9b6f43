/*
 * Declares BonCard settings for the configurable-device framework: display name, unique name,
 * description, the class name the configuration refers to, and the parameters built in
 * createParams. Those parameters are the host address, TID, MID, two timeouts and a
 * keyboard-reader choice. Apart from the keyboard choice, they match what TBoncardGcCommClient's
 * constructor takes.
 */
package pl.com.galnolix.giftcards.boncard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TBoncardGcConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TBoncardGcConfigurableDevice( IConfigParamController paramController ) {
		super( paramController );
	}

	@Override
	public String getCfgClassName() {
		// A plain string holding a fully qualified class name, so renaming or moving that class is
		// not caught by the compiler.
		return "pl.com.galnolix.giftcards.boncard.TBoncardGcService";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "Serwis wydawania kart podarunkowych BonCard.\n" +
				"Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n" +
				"http://www.docs.example/Publik.nsf/";
	}

	@Override
	public String getCfgDeviceName() {
		return "BonCard";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "BCDGiftCardsService";
	}

	@Override
	protected void createParams() {
		
		ISingleParamDef paramHost = SingleParamDefFactory.
				createSingleParamDef( "Host_Address", ParamValueType.vt_String,"Adres serwera",
						"http://10.10.16.217/GCSWebService.php", 0, 0);
		params.add( paramHost );
		
		// The default "0" is later padded by the comm client to 8 characters for TID and 15 for
		// MID using '0'.
		ISingleParamDef paramTID = SingleParamDefFactory.
				createSingleParamDef("TID", ParamValueType.vt_String,"TID", "0", 0, 0);
		params.add( paramTID );
		
		ISingleParamDef paramMID = SingleParamDefFactory.
				createSingleParamDef("MID", ParamValueType.vt_String,"MID", "0", 0, 0);
		params.add( paramMID );
		
		// The default is 15 for connecting, while ReadTimeout below defaults to 45; both get 1 and
		// 600 as their last two arguments.
		ISingleParamDef paramConnTimeout = SingleParamDefFactory.
				createSingleParamDef("ConnectionTimeout", ParamValueType.vt_Integer,"Czas oczekiwania na połączenie z serwerem",
						"15", 1, 600);
		params.add( paramConnTimeout );

		ISingleParamDef paramReadTimeout = SingleParamDefFactory.
			createSingleParamDef("ReadTimeout", ParamValueType.vt_Integer,"Czas oczekiwania na przetworzenie transakcji przez serwer",
					"45", 1, 600);
		params.add( paramReadTimeout );
		
		// Passes 1 with the options "Nie" and "Tak"; read as an index, 1 selects "Tak".
		ISingleParamDef useKeyboard = SingleParamDefFactory
				.createSingleParamDef("UseKeyboard", ParamValueType.vt_IndexedList, "Odczyt karty przez czytnik klawiaturowy",
						1, new String[]{"Nie", "Tak"});
		params.add(useKeyboard);
	}

}
