/*
 * Gift-card service that carries out no operation. Each of the four execute methods throws
 * EGiftCardsException with the localized "Funkcja_nieobslugiwana" text, so callers take their
 * error path instead of receiving a result. The remaining methods report the name "Spoof", a
 * localized description, no icon, an enabled keyboard, an empty dispose and getTypWplaty 18.
 */
package pl.com.galnolix.giftcards;

import java.awt.Image;

class TGiftCardsServiceSpoof implements IGiftCardsService{

	@Override
	public String getName() {
		return "Spoof";
	}

	@Override
	public String getDescription() {
		return Messages.getInstance().getString( "TGiftCardsServiceSpoof.brak_serwisu");
	}

	@Override
	public IGiftCard executeActivate(IGiftCardVisualEditorListener listener, String xtraInfo,
			String userNo, String transactionId) throws EGiftCardsException {
		throw new EGiftCardsException( Messages.getInstance().getString( "TGiftCardsServiceSpoof.Funkcja_nieobslugiwana") );
	}

	@Override
	public IGiftCard executeTopUp(IGiftCardVisualEditorListener listener, String xtraInfo,
			String userNo, String transactionId) throws EGiftCardsException {
		throw new EGiftCardsException( Messages.getInstance().getString( "TGiftCardsServiceSpoof.Funkcja_nieobslugiwana"));
	}

	@Override
	public TGiftCardInfo executeCheck(IGiftCardVisualEditorListener listener, String xtraInfo,
                                      String userNo ) throws EGiftCardsException {
		throw new EGiftCardsException(Messages.getInstance().getString("TGiftCardsServiceSpoof.Funkcja_nieobslugiwana"));
	}

	@Override
	public void executeReverse(IGiftCard giftCard, String uerNo)
			throws EGiftCardsException {
		throw new EGiftCardsException(Messages.getInstance().getString("TGiftCardsServiceSpoof.Funkcja_nieobslugiwana"));
	}

	@Override
	public Image getServiceIcon() {
		// No icon is provided, so callers displaying one must handle null.
		return null;
	}

	@Override
	public boolean isKeyboardEnabled() {
		return true;
	}

	@Override
	public void dispose() {
	}

	@Override
	public int getTypWplaty() {
		return 18;
	}

}
