package pl.com.galnolix.giftcards.giftplus;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/**
 * Komunikator z usluga kart podarunkowych GiftPlus
 * 
 *
 */
class TGiftPlusGcCommClient {
	
	/**
	 * Every operation except test makes two round trips. It calls getToken first, then sends the
	 * operation with a secure hash computed over that fresh token.
	 */
	private final TXMLCommClient comClient;
	
	/**
	 * Used only as the last piece of every secure hash. It is never sent as a parameter or
	 * property itself.
	 */
	private final String keySecure;
	
	/**
	 * Sent as the version property on every request, including the token and test calls.
	 */
	private static final String API_VERSION = "0.9";
	
	private static final String METHOD_ACTIVATE = "activate";
	private static final String METHOD_CANCELTRANSACTION = "cancelTransaction";
	private static final String METHOD_GETCARDDETAILS = "getCardDetails";
	private static final String METHOD_GETTOKEN = "getToken";
	private static final String METHOD_PAY = "pay";
	private static final String METHOD_RECHARGE = "recharge";
	private static final String METHOD_TEST = "test";

	/**
	 * Konstruktor
	 * 
	 * @param urlAddress adres uslugi sieciowej
	 * @param keySecure klucz bezpieczenstwa
	 * @param connectionTimeout limit czasu podlaczenia
	 * @param readTimeout limit czasu odczytu
	 * @param eventJournal dziennik zdarzen
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad
	 */
	TGiftPlusGcCommClient(
			String urlAddress,
			String keySecure,
			int connectionTimeout,
			int readTimeout,
			IEventJournal eventJournal) throws EGiftPlusGcCommunicationException 
	{
		this.keySecure = keySecure;
		try {
			this.comClient = new TXMLCommClient(
					urlAddress, 
					connectionTimeout, 
					readTimeout,
					null,
					null,
					new String[] {},
					eventJournal, 
					new TXMLHandlerCreator());
		} catch (EXMLCommException e) {
			throw new EGiftPlusGcCommunicationException("GiftPlus: błąd uruchomienia klienta komunikacyjnego", e);
		}
	}
	
	/**
	 * Obciążenie salda karty wybraną wartością
	 * 
	 * @param cardNr numer karty
	 * @param pin kod PIN trzycyfrowy
	 * @param value wartość do obciążenia
	 * @param shopId identyfikator sklepu
	 * @param recNr numer paragonu
	 * @param userId identyfikator kasjera
	 * @return obiekt wynikowy operacji
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	TGiftPlusGcResult executeSale(String cardNr, String pin, String value, String shopId, String recNr, String userId) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		// Values added here but not passed to generateSecureCode are sent without being covered by
		// the hash.
		List<String> parameterList = new ArrayList<String>();

		parameterList.add( String.format( "%s=%s", "method",	METHOD_PAY) );
		parameterList.add( String.format( "%s=%s", "cardNr",		cardNr) );
		// A null or empty PIN adds an empty entry instead of pin=. generateSecureCode drops a null
		// PIN, and an empty one adds nothing, so both give the same hash.
		parameterList.add( (pin != null) && (pin.length() > 0) ? String.format( "%s=%s", "pin", pin) : new String());
		parameterList.add( String.format( "%s=%s", "value",		value));
		parameterList.add( String.format( "%s=%s", "shopId",		shopId) );
		parameterList.add( String.format( "%s=%s", "recNr",		recNr) );
		parameterList.add( String.format( "%s=%s", "userId",		userId));

		// The hash is computed over this token, so token and secure must come from the same
		// getToken call.
		String token = getToken();
		String secure = generateSecureCode(cardNr, pin, value, shopId, recNr, userId, token, keySecure);
		
		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("secure",  secure));
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
	    propertyList.add(new TXMLCommProperty("token",   token));
		
		// The method name also selects the response subelement to read, so the reply must contain
		// an element named pay.
		IXMLElement element = sendAndReceive(METHOD_PAY, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		// Any status other than success is thrown as a refusal carrying the service's errorCode,
		// even codes the description table does not list.
		if (result.status.equals("success")) {
			return result;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}

	/**
	 * Doładowanie salda wybraną wartością
	 *  
	 * @param cardNr numer karty
	 * @param pin kod PIN trzycyfrowy
	 * @param value wartość do obciążenia
	 * @param shopId identyfikator sklepu
	 * @param recNr numer paragonu
	 * @param userId identyfikator kasjera
	 * @return obiekt wynikowy operacji
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	TGiftPlusGcResult executeTopUp(String cardNr, String pin, String value, String shopId, String recNr, String userId) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		// Same request shape and hash order as executeSale; only the method differs.
		List<String> parameterList = new ArrayList<String>();
		parameterList.add( String.format( "%s=%s", "method",	METHOD_RECHARGE) );
		parameterList.add( String.format( "%s=%s", "cardNr",		cardNr) );
		parameterList.add( (pin != null) && (pin.length() > 0) ? String.format( "%s=%s", "pin", pin) : new String());
		parameterList.add( String.format( "%s=%s", "value",		value));
		parameterList.add( String.format( "%s=%s", "shopId",		shopId) );
		parameterList.add( String.format( "%s=%s", "recNr",		recNr) );
		parameterList.add( String.format( "%s=%s", "userId",		userId));

		String token = getToken();
		String secure = generateSecureCode(cardNr, pin, value, shopId, recNr, userId, token, keySecure);
		
		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("secure",  secure));
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
	    propertyList.add(new TXMLCommProperty("token",   token));
		
		IXMLElement element = sendAndReceive(METHOD_RECHARGE, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		if (result.status.equals("success")) {
			return result;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}

	/**
	 * Aktywacja karty na wybraną wartość
	 *  
	 * @param cardNr numer karty
	 * @param pin kod PIN trzycyfrowy
	 * @param value początkowa wartość karty
	 * @param shopId identyfikator sklepu
	 * @param recNr numer paragonu
	 * @param userId identyfikator kasjera
	 * @return obiekt wynikowy operacji
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	TGiftPlusGcResult executeActivate(String cardNr, String pin, String value, String shopId, String recNr, String userId) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		// Same request shape and hash order as executeSale; only the method differs.
		List<String> parameterList = new ArrayList<String>();
		parameterList.add( String.format( "%s=%s", "method",	METHOD_ACTIVATE) );
		parameterList.add( String.format( "%s=%s", "cardNr",		cardNr) );
		parameterList.add( (pin != null) && (pin.length() > 0) ? String.format( "%s=%s", "pin", pin) : new String());
		parameterList.add( String.format( "%s=%s", "value",		value));
		parameterList.add( String.format( "%s=%s", "shopId",		shopId) );
		parameterList.add( String.format( "%s=%s", "recNr",		recNr) );
		parameterList.add( String.format( "%s=%s", "userId",		userId));

		String token = getToken();
		String secure = generateSecureCode(cardNr, pin, value, shopId, recNr, userId, token, keySecure);
		
		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("secure",  secure));
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
	    propertyList.add(new TXMLCommProperty("token",   token));
		
		IXMLElement element = sendAndReceive(METHOD_ACTIVATE, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		if (result.status.equals("success")) {
			return result;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}
	
	/**
	 * Pobranie danych o karcie
	 *  
	 * @param cardNr numer karty
	 * @param pin kod PIN trzycyfrowy
	 * @return obiekt wynikowy operacji
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	TGiftPlusGcResult executeCheck(String cardNr, String pin) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		List<String> parameterList = new ArrayList<String>();
		parameterList.add( String.format( "%s=%s", "method",	METHOD_GETCARDDETAILS) );
		parameterList.add( String.format( "%s=%s", "cardNr",		cardNr) );
		parameterList.add( (pin != null) && (pin.length() > 0) ? String.format( "%s=%s", "pin", pin) : new String());

		String token = getToken();
		// The hash covers only cardNr, pin, token and key; there is no value or receipt data.
		String secure = generateSecureCode(cardNr, pin, token, keySecure);
		
		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("secure",  secure));
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
	    propertyList.add(new TXMLCommProperty("token",   token));
		
		IXMLElement element = sendAndReceive(METHOD_GETCARDDETAILS, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		if (result.status.equals("success")) {
			return result;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}
	
	/**
	 * Anulowanie transakcji
	 *  
	 * @param transNr numer transakcji
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	void executeReversal(String transNr) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		List<String> parameterList = new ArrayList<String>();
		parameterList.add( String.format( "%s=%s", "method",	METHOD_CANCELTRANSACTION) );
		parameterList.add( String.format( "%s=%s", "transNr",	transNr) );

		String token = getToken();
		// The reversal hash covers transNr, token and key only.
		String secure = generateSecureCode(transNr, token, keySecure);
		
		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("secure",  secure));
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
	    propertyList.add(new TXMLCommProperty("token",   token));
		
		IXMLElement element = sendAndReceive(METHOD_CANCELTRANSACTION, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		if (result.status.equals("success")) {
			return;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}
	
	/**
	 * Sprawdzenie łączności z usługą GiftPlus
	 *  
	 * @return obiekt wynikowy operacji
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	TGiftPlusGcResult executeTest() 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		// No token or secure code is sent, only method and version, so this call does not depend
		// on the key.
		List<String> parameterList = new ArrayList<String>();
		parameterList.add( String.format( "%s=%s", "method",	METHOD_TEST) );

		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
		
		IXMLElement element = sendAndReceive(METHOD_TEST, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		if (result.status.equals("success")) {
			return result;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}

	/**
	 * Pobranie tokenu gotowości do operacji
	 *  
	 * @return żeton (string)
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	private String getToken() 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		// The token request is itself unsigned. The value returned is the token element of the
		// getToken reply.
		List<String> parameterList = new ArrayList<String>();
		parameterList.add( String.format( "%s=%s", "method",	METHOD_GETTOKEN) );

		List<TXMLCommProperty> propertyList = new ArrayList<TXMLCommProperty>();
	    propertyList.add(new TXMLCommProperty("version", API_VERSION));
		
		IXMLElement element = sendAndReceive(METHOD_GETTOKEN, parameterList, propertyList);
		TGiftPlusGcResult result = new TGiftPlusGcResult(element);
		if (result.status.equals("success")) {
			return result.token;
		}

		throw new EGiftPlusGcNativeException(result.errorCode, responseDescription(result.errorCode));
	}
	
	/**
	 * Generowanie kodu transakcji
	 *  
	 * @param params sklejane kolejno parametry żądania
	 * @return skrót MD5
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 */
	private String generateSecureCode( String... params) throws EGiftPlusGcCommunicationException {
		try {
			// Arguments are concatenated in order with no separator, and null ones are dropped.
			// For example ("12", null, "3") and ("1", "23") both hash the input "123".
			String valueString = new String();
			for (String arg : params) {
				if (arg != null) {
					valueString += arg;
				}
			}
			
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    // getBytes() uses the platform default charset, so non-ASCII input hashes according to
		    // that setting.
		    byte[] secureCheck = digest.digest(valueString.getBytes());
			
		    StringBuffer hexString = new StringBuffer();
		    for ( int i = 0; i < secureCheck.length; i++) {
		    	// Adding 0x100 forces three hex digits, and substring(1,3) keeps the last two so a
		    	// leading zero survives. 0x0A gives 10a then 0a, and 0xFF gives 1ff then ff. The
		    	// result is always 32 lowercase hex characters.
		    	hexString.append(Integer.toHexString(0x0100 + (secureCheck[i] & 0x00FF)).substring(1,3));
		    }
		    return hexString.toString();
		} catch (Exception e) {
			// Any failure here, including MD5 being unavailable, surfaces as a communication
			// error.
			throw new EGiftPlusGcCommunicationException("Błąd podczas generowania kodu transakcji", e);
		}
	}

	/**
	 * Wykonanie żądania wprowadzenie do usługi i odebranie wyniku operacji
	 * 
	 * @param function funkcja wywoływana
	 * @param parameterList lista parametrów
	 * @param propertyList lista cech nagłówka
	 * @return element wyniku
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	private IXMLElement sendAndReceive( String function, List<String> parameterList,
			List<TXMLCommProperty> propertyList) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		try {
			String[] params = parameterList.toArray( new String[parameterList.size()]);
			TXMLCommProperty[] properties = propertyList.toArray(new TXMLCommProperty[propertyList.size()]);
			
			IXMLElement recvElement = comClient.sendAndReceive(params, properties);

			return getFields (recvElement, function);

		} catch (SocketTimeoutException e) {
			// A timeout is reported like any other communication error; the cause is kept for
			// callers that need to tell them apart.
			throw new EGiftPlusGcCommunicationException(e.getMessage(), e);
		} catch (EXMLCommException e) {
			throw new EGiftPlusGcCommunicationException(e.getMessage(), e);
		}
	}
	
	/**
	 * Pobranie elementu wyniku
	 * 
	 * @param element obiekt XML z wynikiem
	 * @param name flaga odczytu
	 * @return element przetwarzany
	 * @throws EGiftPlusGcCommunicationException jezeli wystapi blad transmisji
	 * @throws EGiftPlusGcNativeException jezeli żądanie operacji zostało odrzucone przez usługę GiftPlus
	 */
	private IXMLElement getFields( IXMLElement element, String name) 
			throws EGiftPlusGcCommunicationException, EGiftPlusGcNativeException
	{
		try {
			// A reply without the subelement named after the method is a structural error, not a
			// refusal.
			return element.getSubelement(name);
		} catch (NoSuchFieldException e) {
			throw new EGiftPlusGcCommunicationException("Nieprawidłowa struktura odpowiedzi serwera",
					e);
		}
	}

	/**
	 * Maps service error codes to the text carried by EGiftPlusGcNativeException. Any code not
	 * listed gives the generic unknown-code text, including the default 0 when errorCode is
	 * absent.
	 */
	private String responseDescription(int errorCode) {
		switch (errorCode) {

		case 1:
			return "Transakcja wykonana prawidłowo.";
		case 101:
			return "Transakcja błędna.";
		case 102:
			return "Transakcja niedozwolona.";
		case 100:
			return "Transakcja anulowana.";
		case 103:
			return "Błędna kwota transakcji.";

		case 200:
			return "Zerowe saldo na karcie. Transakcja nie została przeprowadzona prawidłowo.";
		case 201:
			return "Status tylko dla operacji płatności. Liczba dozwolonych transakcji została przekroczona. Transakcja nie została przeprowadzona prawidłowo.";
		case 202:
			return "Saldo nie pokrywa należności.";

		case 999:
			return "W systemie nie istnieje karta o podanym numerze. Transakcja nie została przeprowadzona prawidłowo.";

		case 700:
			return "Karta nieaktywna. Transakcja nie została przeprowadzona prawidłowo.";
		case 701:
			return "Status tylko dla operacji aktywacji. Próba aktywacji karty już aktywowanej.";
		case 702:
			return "Karta anulowana.";
		case 703:
			return "Błędny PIN.";

		case 800:
			return "Przekroczony termin ważności karty.";
		case 801:
			return "Karta oczekuje na aktywację w wyznaczonym terminie (aktywacja z opóźnieniem).";

		case 997:
			return "W systemie nie istnieje transakcja o podanym numerze.";

		case 601:
			return "Brak lub błędne parametry przesłane w nagłówku.";
		case 602:
			return "Brak lub błędna metoda.";
		case 170:
			return "Błąd ogólny.";
		}
		return "Nieznany kod odpowiedźi";
	}
}
