package pl.com.galnolix.customerdisplay;

/**
 * Interfejs kolejki komunikatów
 * 
 *
 */
public interface ICustomerDisplayQueue {

	/**
	 * Dodawanie komunikatu na koniec kolejki
	 * 
	 * @param message	Komunikat
	 * @param delayMsec	Opóźnienie wyświetlenia komunikatu (msek)
	 */
	void addMessage(ICustomerDisplayMessage message, long delayMsec);
	
	
	/**
	 * Włączanie automatycznego wysyłania komunikatów
	 */
	void start();


	/**
	 * Wyłączenie automatycznego wysyłania komunikatów
	 */
	void stop();

	
	/**
	 * Sprawdza, czy przetwarzanie kolejki komunikatów jest włączone
	 * 
	 * @return	true = automat wysyłajacy jest aktywny, false = w przeciwnym razie
	 */
	boolean isActive();


}
