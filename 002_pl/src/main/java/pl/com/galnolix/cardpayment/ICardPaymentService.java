package pl.com.galnolix.cardpayment;

/**
 * Interfejs dla wszystkich wtyczek, które realizują określone operacje operatora karty kredytowej
 * 
 */
public interface ICardPaymentService {

	/**
	 * Zwraca obiekt na bazie którego można przeprowadzić transakcję
	 * @return Obiekt tranzakcji
	 */
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener aVEListener); 

	/**
	 * Releases the plugin; a transaction should not be created after this.
	 */
	public void dispose();

	/**
	 * Funkcja określa czy usługa aktualnie nadaje się do użycia
	 * @return Zwraca <code>true</code> jeżeli usługa jest dostępna.
	 */
	public boolean isActive();

	/**
	 * Czy wymagane jest przeciągnięcie karty na czytniku
	 * @return true - jest wymagane przeciągnięcie, false - nie wymagane
	 */
	public boolean isFeatureWaitForCardSwipe();
	
	/**
	 * Name and description duplicate ICardPaymentServiceInfo so a service can be listed without
	 * creating a transaction.
	 */
	public String getName();
	public String getDescription();
	
	/**
	 * Czy wspiera raport dobowy
	 * @return true jeśli, true - wspiera
	 */
	public boolean isDailyReportAvailable();

	/**
	 * Czy wspiera pobranie ostatniej transakcji
	 * @return true jeśli, true - wspiera
	 */
	public boolean isLastTransactionAvailable();
	
}
