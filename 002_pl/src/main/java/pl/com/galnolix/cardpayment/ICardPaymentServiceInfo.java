package pl.com.galnolix.cardpayment;

/**
 * Descriptive view of a service, without the ability to create transactions.
 */
public interface ICardPaymentServiceInfo {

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
