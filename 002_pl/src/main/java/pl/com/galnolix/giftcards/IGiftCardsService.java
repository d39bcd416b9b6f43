/*
 * Contract for a gift-card provider. It covers activation, top-up, balance check and reversal, all
 * of which can fail with EGiftCardsException. The interactive operations get a listener for
 * prompting and return card data. Reversal takes an IGiftCard such as activation or top-up return.
 */
package pl.com.galnolix.giftcards;

import java.awt.Image;

import pl.com.galnolix.service.IServiceInfo;

public interface IGiftCardsService extends IServiceInfo {

	public IGiftCard executeActivate(IGiftCardVisualEditorListener listener, String xtraInfo, String userNo, String transactionId) throws EGiftCardsException;
	public IGiftCard executeTopUp(IGiftCardVisualEditorListener listener, String xtraInfo, String userNo, String transactionId) throws EGiftCardsException;
	public TGiftCardInfo executeCheck(IGiftCardVisualEditorListener listener, String xtraInfo, String userNo) throws EGiftCardsException;
	public void executeReverse(IGiftCard giftCard, String uerNo) throws EGiftCardsException;
	Image getServiceIcon();
	boolean isKeyboardEnabled();
	void dispose();
	public int getTypWplaty();
}
