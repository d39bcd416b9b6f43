package pl.com.galnolix.giftcards.giftplus;

/**
 * Błąd raportowany przez usługę GiftPlus
 * 
 *
 */
class EGiftPlusGcNativeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorNumber; 
	private final String errorMessage; 
	
	public EGiftPlusGcNativeException(int errorNumber, String errorMessage)
	{
		// No message is passed to super; getMessage below builds it from errorMessage, e.g.
		// "Odmowa: "Błędny PIN."" for code 703.
		super();
		this.errorNumber = errorNumber;
		this.errorMessage = errorMessage;
	}

	@Override
	public String getMessage() {
		return String.format("Odmowa: \"%s\"", errorMessage);
	}

	/**
	 * Pobranie numeru błędu
	 * 
	 * @return Numer błędu zgodnie z definicją w dokumentacji GiftPlus
	 */
	public int getErrorNumber() {
		return errorNumber;
	}

	/**
	 * Opis błędu
	 * 
	 * @return Tekst opisu błędu
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

}
