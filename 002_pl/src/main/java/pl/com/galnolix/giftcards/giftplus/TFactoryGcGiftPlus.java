package pl.com.galnolix.giftcards.giftplus;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.giftcards.EGiftCardsException;
import pl.com.galnolix.giftcards.IGiftCardsService;

/**
 * Fabryka obiektow tworzocych usluge GiftPlus
 * @see pl.com.galnolix.giftcards.giftplus.TGiftPlusGcService
 * @see pl.com.galnolix.giftcards.giftplus.TGiftPlusGcConfigurableDevice
 *
 */
public class TFactoryGcGiftPlus {

	/**
	 * Tworzenie obiektu implementujacego interfejs IGiftCardsService
	 * @param deviceParams parametry konfiguracyjne uslugi
	 * @param cLogService dziennik zdarzen
	 * @param terminalDescription opis terminala
	 * @return nowy obiekt
	 * @throws EGiftCardsException jezeli wystapi blad
	 */
	public static IGiftCardsService createService( ISIngleSectionConfigParams deviceParams, IEventJournal cLogService, String terminalDescription ) throws EGiftCardsException {
		// Construction failures reach the caller as EGiftCardsException unchanged. Every call
		// returns a new service.
		return new TGiftPlusGcService( deviceParams, cLogService, terminalDescription );
	}

	/**
	 * Tworzenie obiektu implementujacego interfejs IConfigurableDevice
	 * @param cAppConfigParams kontroler parametrow konfiguracyjnych
	 * @return nowy obiekt
	 */
	public static IConfigurableDevice createConfigurable( IConfigParamController cAppConfigParams ) {
		// Each call creates a new device bound to the given parameter controller.
		return new TGiftPlusGcConfigurableDevice( cAppConfigParams );
	}


}
