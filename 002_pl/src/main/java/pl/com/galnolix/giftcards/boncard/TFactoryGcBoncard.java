/*
 * Gives outside code access to the package-private gift-card service and its configuration
 * descriptor, building a new object on each call.
 */
package pl.com.galnolix.giftcards.boncard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.giftcards.EGiftCardsException;
import pl.com.galnolix.giftcards.IGiftCardsService;

public class TFactoryGcBoncard {

	/**
	 * Passes on EGiftCardsException when the service cannot set up its communication client.
	 */
	public static IGiftCardsService createService(ISIngleSectionConfigParams cfgParams, IEventJournal eventJournal)
	throws EGiftCardsException {
		return new TBoncardGcService(cfgParams, eventJournal);
	}

	public static IConfigurableDevice createConfigurable(IConfigParamController cfgCtrl) {
		return new TBoncardGcConfigurableDevice(cfgCtrl);
	}

}
