package pl.com.galnolix.customerdisplay;

/**
 * 
 * Klasa fabryki obiektów form komunikatów do klienta
 * 
 *
 */
public class TCustomerDisplayFactory {

	/**
	 * Tworzenie kontrolera wyświetlacza klienta
	 * 
	 * @param display	Wyświetlacz klienta
	 * 
	 * @return	Kontroler wyświetlacza
	 * 
	 * @throws ECustomerDisplayException	Błąd inicjalizacji wyświetlacza
	 */
	public static ICustomerDisplayController createController(ICustomerDisplay display) throws ECustomerDisplayException {
		display.initialize();
		return new TDisplayController(display);
	}


	/**
	 * Metoda tworzy obiekt komunikatu wyświetlacza klienta
	 * 
	 * @param text	Tekst komunikatu
	 * @param just	Justowanie tekstu
	 * @param logicalRow	Nr wiersza wyświetlacza
	 * @param clearLine	Czy czyścić wiersz
	 * @return	Komunikat
	 */
	public static ICustomerDisplayMessage createMessage(String text, ICustomerDisplayMessage.JustificationType just, int logicalRow, boolean clearLine) {
		return new TMessageAdapter(text, just, logicalRow, clearLine);
	}

	
	/**
	 * Metoda tworzy obiekt komunikatu czyszczącego dany wiersz wyświetlacza
	 * 
	 * @param logicalRow	Nr wiersza wyświetlacza
	 * @return	Komunikat
	 */
	public static ICustomerDisplayMessage createEmptyLine(int logicalRow) {
		// A blank left-justified text with clearLine set leaves the row empty, which
		// updateDisplayLines sends to the device as a clearLine call rather than a print.
		return createMessage("", ICustomerDisplayMessage.JustificationType.LEFT, logicalRow, true);
	}
	
	
	/**
	 * Tworzenie kolejki komunikatów
	 * 
	 * @param controller	Kontroler wyświetlacza
	 * @return	Kolejka komunikatów
	 */
	public static ICustomerDisplayQueue createQueue(ICustomerDisplayController controller) {
		// Each call returns a new queue that is not started; messages are only sent after start().
		return new TCustomerDisplayQueue(controller);
	}
	
	
}
