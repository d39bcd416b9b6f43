/*
 * Stands in for a real card server for demonstration, and sends no request anywhere. Operations
 * either return made-up card data built from the user's input and the current time, or do nothing.
 * Activation and top-up behave the same, reverse is empty, and a balance check always reports a
 * fixed balance.
 */
package pl.com.galnolix.giftcards.demo;

import java.awt.Image;
import java.util.UUID;

import javax.swing.ImageIcon;

import pl.com.galnolix.giftcards.EGiftCardsException;
import pl.com.galnolix.giftcards.IGiftCard;
import pl.com.galnolix.giftcards.IGiftCardVisualEditorListener;
import pl.com.galnolix.giftcards.IGiftCardsService;
import pl.com.galnolix.giftcards.TGiftCard;
import pl.com.galnolix.giftcards.TGiftCardInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDemGcService implements IGiftCardsService {

	@Override
	public String getName() {
		return "DEMGiftCardsService";
	}

	@Override
	public String getDescription() {
		return "Demo";
	}

	@Override
	public void dispose() {
	}

	@Override
	public IGiftCard executeActivate(IGiftCardVisualEditorListener editorLis,
			String barcode, String user, String cashRegisterDesc)
			throws EGiftCardsException {
		// The entered value is used as is, with no null or zero check, and the full barcode is
		// kept without any length check.
		INumber value = editorLis.getValue("Podaj wartość", 6, false);
		// All three dates are the current moment and both identifiers are fresh random UUIDs, so
		// each demo card gets its own ids.
		return new TGiftCard(barcode, value, TDateTimeFactory.createDateTime(), 
				TDateTimeFactory.createDateTime(), TDateTimeFactory.createDateTime(), getName(), UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	@Override
	public IGiftCard executeTopUp(IGiftCardVisualEditorListener editorLis,
			String barcode, String user, String cashRegisterDesc)
			throws EGiftCardsException {
		INumber value = editorLis.getValue("Podaj wartość", 6, false);
		return new TGiftCard(barcode, value, TDateTimeFactory.createDateTime(), 
				TDateTimeFactory.createDateTime(), TDateTimeFactory.createDateTime(), getName(), UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}

	@Override
	public TGiftCardInfo executeCheck(IGiftCardVisualEditorListener editorLis,
			String barcode, String user) throws EGiftCardsException {
		// Reports a balance of ten for any barcode.
		return new TGiftCardInfo(barcode, TNumbersFactory.TEN, TDateTimeFactory.createDateTime(), 
				TDateTimeFactory.createDateTime(), null);
	}

	/**
	 * Does nothing, since no card data was ever stored anywhere.
	 */
	@Override
	public void executeReverse(IGiftCard card, String user)
			throws EGiftCardsException {
	}

	// Ikonka
	private Image img = null;
	@Override
	public Image getServiceIcon() {
		// Loaded from the classpath on the first call and cached afterwards.
		if (img == null)
			img = new ImageIcon(TDemGcService.class.getResource("/pl/com/galnolix/giftcards/demo/GcDemo.png")).getImage();
		return img;
	}

	@Override
	public boolean isKeyboardEnabled() {
		return true;
	}

	@Override
	public int getTypWplaty() {
		return 15;
	}

}
