package pl.com.galnolix.clps.client;

import java.math.BigDecimal;

import pl.com.galnolix.clps.data.ECLPSDataException;
import pl.com.galnolix.clps.data.ICLPSDiscountsResponseDataType;
import pl.com.galnolix.clps.data.ICLPSRefreshData;
import pl.com.galnolix.clps.data.ICLPSResponsetDataType;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Client side of the CLPS protocol. Every call can fail with a data error or with no connection,
 * and the two are kept as separate exception types so callers can tell a bad answer from an
 * unreachable server.
 */
public interface ICLPSRemoteClient {

	/**
	 * pobranie informacji o rabacie karty klienta
	 * 
	 * @param cardNumber identyfikator karty lojalnościowej
	 * @return obiekt ze wszystkimi informacjami o karcie klienta
	 * @throws ECLPSDataException
	 */
	public ICLPSResponsetDataType getCardInfo( final String cardNumber ) throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * sprawdzenie serwera czy ma zmiany które wymagają ponownego pobrania
	 * 
	 * @return obiekt zawierający listę elementów lokalnie przechowywanych kopii
	 *         danych które wymagają odświeżenia z serwera
	 * @throws ECLPSDataException
	 */
	public ICLPSRefreshData checkRefreshInfo() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * pobranie informacji o regułach rabatowych
	 * 
	 * @return obiekt zawierający listę reguł warunków rabatowych
	 * @throws ECLPSDataException
	 */
	public ICLPSDiscountsResponseDataType getDiscountRules() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * wysłanie informacji o rabacie do rozliczenia z kontrahentem
	 * 
	 * @param docId identyfikator dokumentu
	 * @return obiekt z potwierdzeniem przetworzenia transakji
	 * @throws ECLPSDataException
	 */
	public ICLPSResponsetDataType sendTransaction( final UdrIdentifier docId ) throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * pobranie reguł zapisanych w serwerze służących do zamiany kodów błędów
	 * 
	 * @return obiekt zawierający listę reguł zamiany tekstów
	 * @throws ECLPSDataException
	 */
	public UdrStruct getMessageRules() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * odświeżenie kodów wiadomości
	 * 
	 * @return stan odświeżenia
	 * @throws ECLPSDataException
	 */
	public boolean refreshMessageRules() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * odświeżenie reguł rabatowych
	 * 
	 * @return stan odświeżenia
	 * @throws ECLPSDataException
	 */
	public boolean refreshDiscountRules() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * odświeżenie poziomu rabatów
	 * 
	 * @return stan odświeżenia
	 * @throws ECLPSDataException
	 */
	public boolean refreshMaxDiscount() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * odświeżenie kart rabatowych
	 * 
	 * @return stan odświeżenia
	 * @throws ECLPSDataException
	 */
	public boolean refreshDiscountCard() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * pobiera informacje o maksymalnym rabacie
	 * 
	 * @return maksymalna wartość rabatu
	 * @throws ECLPSDataException
	 */
	public BigDecimal getMaxDiscount() throws ECLPSDataException, ECLPSNoneConnectionException;

	/**
	 * Releases the connection; after this the other methods report no connection.
	 */
	public void close();

}
