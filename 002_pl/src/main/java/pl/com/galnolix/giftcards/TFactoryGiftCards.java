/*
 * Static factory: each call returns a new TServiceContainer for gift-card services or a new
 * TGiftCardsServiceSpoof, whose operations all throw.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.service.IServiceContainer;
import pl.com.galnolix.service.TServiceContainer;

public class TFactoryGiftCards {

	public static IServiceContainer<IGiftCardsService> getServicePoll(){
		return new TServiceContainer<IGiftCardsService>();
	}

	public static IGiftCardsService createServiceSpoof() {
		return new TGiftCardsServiceSpoof();
	}
}
