package pl.com.galnolix.retail.loyalty.freebee.comm;

/**
 * Interfejs PS klient-urządzenie
 * 
 *
 */
public interface IFBUppProtoClient {

	/**
	 * Wywołanie PS+ i zalogowanie użytkownika
	 * 
	 * @throws EFBIOException 
	 * @throws EFBNativeError 
	 */
	void authUser() throws EFBNativeError, EFBIOException;

	/**
	 * Rozpoczęcie transakcji w zakresie systemu lojalności 
	 * 
	 * @param transactionId
	 * @param receiptId
	 * @param sum
	 * @param sellerId
	 * @param products
	 * @throws EFBIOException 
	 * @throws EFBNativeError 
	 */
	void startTransaction(String transactionId, String receiptId, double sum,
			String sellerId, TFBProduct[] products) throws EFBNativeError, EFBIOException;

	/**
	 * Zakończenie transakcji
	 * 
	 * @param transactionId
	 * @param receiptId
	 * @param sum
	 * @param sellerId
	 * @throws EFBIOException 
	 * @throws EFBNativeError 
	 */
	void endTransaction(String transactionId, String receiptId, double sum,
			String sellerId) throws EFBNativeError, EFBIOException;


	/**
	 * Raportowie o przyjętym paragonie
	 * 
	 * @param transactionId
	 * @throws EFBIOException 
	 * @throws EFBNativeError 
	 */
	void beginTransaction(String transactionId) throws EFBNativeError, EFBIOException;

}
