/*
 * Checked exception for GiftPlus transport and response-structure failures, carrying a message
 * and, optionally, the underlying cause that triggered it.
 */
package pl.com.galnolix.giftcards.giftplus;

/**
 * Błąd komunikacji z systemem GiftPlus
 * 
 *
 */
class EGiftPlusGcCommunicationException extends Exception {

  private static final long serialVersionUID = 1L;

	public EGiftPlusGcCommunicationException(String message)
	{
		super(message);
	}
	
	public EGiftPlusGcCommunicationException(String message, Throwable e)
	{
		super(message, e);
	}

}
