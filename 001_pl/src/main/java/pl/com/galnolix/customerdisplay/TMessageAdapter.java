package pl.com.galnolix.customerdisplay;

/**
 * Komunikat wysyłany do wyświetlacza klienta


 */
class TMessageAdapter implements ICustomerDisplayMessage {

	private final String locText;						// treść komunikatu
	private final ICustomerDisplayMessage.JustificationType locJust;					// rodzaj justowania komunikatu
	private final int locLogicalRow;					// logiczny numer wiersza komunikatu
	private final boolean locClearLine;					// Czy przed wyświetlaniem tekstu czyścić wiersz

	
	/**
	 * Konstrukcja komunikatu
	 * 
	 * @param text	Tekst komunikatu
	 * @param just	Justowanie komunikatu (do lewej, do prawej, do środka)
	 * @param logicalRow	Logiczny numer wiersza komunikatu
	 * @param clearLine	Czy czyścić wiersz przed wyświetlaniem komunikatu
	 */
	TMessageAdapter(String text, ICustomerDisplayMessage.JustificationType just, int logicalRow, boolean clearLine) {
		// The text is copied into a new String, so a null text fails here with
		// NullPointerException.
		this.locText = new String(text);
		// A null justification is stored unchecked; switching on it in the controller would throw
		// NullPointerException.
		this.locJust = just;
		// The row is not range-checked here; the controller skips rows at or past its row count.
		this.locLogicalRow = logicalRow;
		// When true the row is blanked before the text is inserted, so no earlier characters
		// remain.
		this.locClearLine = clearLine;
	}
	

	/**
	 * Zwraca justowanie komunikatu w wierszu
	 */
	@Override
	public JustificationType getJustification() {
		return this.locJust;
	}

	
	/**
	 * Zwraca logiczny numer wiersza komunikatu
	 * 
	 * @return	Numer wiersza
	 */
	@Override
	public int getLogicalRow() {
		return this.locLogicalRow;
	}

	
	/**
	 * Zwraca treść komunikatu
	 */
	@Override
	public String getText() {
		return this.locText;
	}


	/**
	 * Czy czyścić wiersz przed drukowaniem
	 */
	@Override
	public boolean clearLine() {
		return this.locClearLine;
	}


}
