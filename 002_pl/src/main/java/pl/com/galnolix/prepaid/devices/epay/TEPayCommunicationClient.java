package pl.com.galnolix.prepaid.devices.epay;

import java.util.Random;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;

/**
 * Komunikacja z usługą ePay.
 */
public class TEPayCommunicationClient {

	// Nazwa klucza w keyStore.jks w wykorzystywanym certyfikacie 
	private String KEYSTORAGE_ALIAS = "digicertca";

	// Klient do komunikacji poprzez xml
	private TXMLCommClient comClient = null;
	// Adres serwera komunikacji
	private String host;
	// Parametry ustawień timeout-ów.
	private int timeoutConnectMs;
	private int timeoutReadMs;
	// Obiekt logujący informacje o błędach komunikacji
	private IEventJournal logComm;
	// Plik w formacie (.jks)z certyfikatem służącym do autoryzacji w transmisji pod protokołem https
	private String certificateFile;
	// Hasło do certyfikatu
	private String certificatePassword;
	// Nazwa użytkownika do autoryzacji
    private String USERNAME = "";
	// Hasło do autoryzacjia
	private String PASSWORD = "";
	// Numer terminala przydzielony przez usługodawcę.
	private String TERMINALID = "";
	// Numer sklepu przydzielony przez usługodawcę.
	private String SHOPID = "";
	// Identyfikator waluty.
	private String CURRENCY = "PLN";
	// Identyfikator kasjera.
    private String CASHIER = "";
    // Język wydruku
	private String RECEIPT_LANGUAGE = "PLN";
	// Typ paragonu.
	private String RECEIPT_TYPE = "FULLTEXT";
    // Typ referencji do oryginalnej operacji
	private String TXREFTYPE = "CLIENT";
	
	/**
	 * Konstruktor.
	 * 
	 * @param host - adres serwera obsługującego eVoucher-y
	 * @param timeoutConnectMs - czas oczekiwania na połączenie w ms
	 * @param timeoutReadMs - czas oczekiwania na odpowiedź w ms
	 * @param logComm - obiekt logujący zdarzenia
	 * @param certificateFile - nazwa pliku (.jks) z certyfikatem autoryzacji połączenia
	 * @param certificatePassword - hasło do certyfikatu autoryzacji połączenia
	 */
	TEPayCommunicationClient(String host, int timeoutConnectMs, int timeoutReadMs, IEventJournal logComm, String certificateFile, String certificatePassword) {
		this.host = host;
		this.timeoutConnectMs = timeoutConnectMs;
		this.timeoutReadMs = timeoutReadMs;
		this.logComm = logComm;
		this.certificateFile = certificateFile;
		this.certificatePassword = certificatePassword;
	}

	/**
	 * Ustalenie nazwy i hasła użytkownika do autoryzacji w serwisie ePay.
	 * 
	 * @param username nazwa użytkownika serwisu ePay
	 * @param password hasło do autoryzacji
	 */
	public void setAuthorization(String username, String password) {
		this.USERNAME = username;
		this.PASSWORD = password;
	}

	/**
	 * Ustalenie numeru terminala (TID).
	 * 
	 * @param terminalID numer terminala (TID)
	 */
	public void setTID(String terminalID) {
		this.TERMINALID = terminalID;
	}

	/**
	 * Ustalenie identyfikatora sklepu.
	 * 
	 * @param shopID identyfikator sklepu
	 */
	public void setShopID(String shopID) {
		this.SHOPID = shopID;
	}

	/**
	 * Ustalenie identyfikatora kasjera, który wykonuje operację.
	 * 
	 * @param cashier identyfikator kasjera
	 */
	public void setCashier(String cashier) {
		this.CASHIER = cashier;	
	}

	/**
	 * Sprawdzenie zlecenia zakupu w serwisie. Nie skutkuje uzyskaniem 
	 * eVouchera, eEcredita itp. czyli produktu, za jaki pobierana jest zapłata.
	 *  
	 * @param productID kod produktu
	 * @param value cena produktu
	 * @return obiekt odpowiedzi za sprawdzenie niezbędny do dalszej realizacji zlecenia
	 * @throws EEPayCommunicationException
	 * @throws EEPayNativeException
	 */
	public TEPayResponse executeCheck(String productID, INumber value) throws EEPayCommunicationException, EEPayNativeException {
		TEPayRequest request;
		TEPayResponse response;
		IXMLElement responseXML;
		// CHECK validates the order without obtaining the product, so nothing is charged yet.
		request = new TEPayRequest(TYPE.SALE, MODE.CHECK);
		addProductData(request, productID, value);
		addBaseData(request);
		responseXML = sendAndReceive(request);
		response = new TEPayResponse(responseXML, request.getTxID());
		response.throwException();
		return response;
	}
	
	/**
	 * Wykonywanie zlecenia zakupu. Pobieranie danych z serwisu 
	 * ePay.
	 * 
	 * @param productID kod produktu
	 * @param price cena produktu
	 * @return obiekt odpowiedzi za sprawdzenie niezbędny do dalszej realizacji zlecenia
	 * @throws EEPayCommunicationException
	 * @throws EEPayNativeException
	 */
	public TEPayResponse executeSale(String productID, INumber price) throws EEPayCommunicationException, EEPayNativeException {
		IXMLElement responseXML;
		TEPayResponse response;
		TEPayRequest request = null;
		try {
			request = new TEPayRequest(TYPE.SALE, MODE.DIRECT);
			addProductData(request, productID, price);
			addBaseData(request);
			responseXML = sendAndReceive(request);
			response = new TEPayResponse(responseXML, request.getTxID());
			response.throwException();
			return response;
		} catch (Exception e) {
			// On a read timeout, the sale may have gone through on the server, so it is cancelled
			// using the sale's own txID. processCancel always throws, so the original exception is
			// rethrown only when there was no timeout.
			if (e.getMessage().toLowerCase().contains("read timed out")) {
				// Brak odpowiedzi serwisu - zlecenie sprzedaży anuluje się, podając numer txID 
				// zlecenia sprzedaży. 
				processCancel(productID, price, request.getTxID());
			}
			throw e;
		}
	}

	/**
	 * Anulowanie zlecenia sprzedaży, z jedną ponowną próbą po błędzie.
	 */
	private void processCancel(String productID, INumber price, int txID) throws EEPayCommunicationException, EEPayNativeException {
		// Pierwsza próba
		try {
			this.executeCancel(productID, price, txID).throwException();
		} catch (Exception e1) {
			TTools.sleep(10000);
			// Jeszcze jedna
			try {
				this.executeCancel(productID, price, txID).throwException();
			} catch (Exception e2) {
				throw new EEPayNativeException("Serwis nie odpowiedział w żądanym czasie, podczas anulowania zlecenia wystąpił błąd:\n"
						+e2.getMessage()+"\n"
						+"Konieczne zweryfikowanie operacji w ePay w trybie reklamacji!.");
			}
		}
		// Udało się
		throw new EEPayNativeException("Serwis nie odpowiedział w żądanym czasie, anulowano operację sprzedaży.");
	}

	/**
	 * Anulowanie zlecenia sprzedaży w trybie automatycznym.
	 * 
	 * @param productID kod produktu
	 * @param value wartość produktu
	 * @param txID numer referencyjny zlecenia
	 * @return obiekt odpowiedzi
	 * @throws EEPayCommunicationException
	 * @throws EEPayNativeException
	 */
	private TEPayResponse executeCancel(String productID, INumber value, int txID) throws EEPayCommunicationException, EEPayNativeException {
		// Besides its own new txID, the cancel carries a reference to the original transaction via
		// addTrxRefData.
		TEPayRequest request = new TEPayRequest(TYPE.CANCEL, MODE.AUTOMATIC);
		this.addProductData(request, productID, value);
		this.addBaseData(request);
		this.addTrxRefData(request, txID);
		IXMLElement responseXML = sendAndReceive(request);
		TEPayResponse response = new TEPayResponse(responseXML, request.getTxID());
		return response;
	}

    /**
     * Dodawanie danych dotyczących produktu.
     * 
     * @param request zlecenie buforujące dane do wysłania
     * @param productID kod produktu
     * @param price wartość produktu
     */
    private void addProductData(TEPayRequest request, String productID, INumber price) {
  		// Kod produktu
    	request.addElement(TEPayRequest.REQUEST_ELEMENT.PRODUCTID, productID);
  		// Cena produktu w groszach
    	int amount = price.multiply(TNumbersFactory.HUNDRED).asInt();
    	// The amount is sent as an integer number of grosze. For example, 12.50 becomes 1250.
    	request.addElement(TEPayRequest.REQUEST_ELEMENT.AMOUNT, String.valueOf(amount));
    }

	/**
	 * Dodawanie numeru referencyjnego zlecenia oryginalnego do jego anulowania.
	 * 
	 * @param request zlecenie buforujące dane do wysłania
	 * @param txID numer referencyjny zlecenia
	 */
	private void addTrxRefData(TEPayRequest request, int txID) {
	     // TXREFTYPE "CLIENT" marks the reference as the client-generated txID of the original
	     // request.
	     request.addElement(TEPayRequest.REQUEST_ELEMENT.TXREF, Integer.toString(txID));
	     request.addElement(TEPayRequest.REQUEST_ELEMENT.TXREFTYPE, TXREFTYPE);
	}

    /**
     * Dodawanie danych bazowych do zlecenia.
     * 
     * @param request zlecenie buforujące dane do wysłania
     */
    private void addBaseData(TEPayRequest request) {
		// Identyfikator transakcji - losowa liczba sześciocyfrowa
		Random r = new Random();
		// The result always falls in 100000..999999, so it is always six digits. Every request,
		// including each cancel attempt, gets a fresh value.
		int txID = 100000 + r.nextInt(900000);
    	request.addElement(TEPayRequest.REQUEST_ELEMENT.TXID, Integer.toString(txID));
  		// Użytkownik i hasło służy do uwierzytelnienia klienta podczas przesyłania informacji drogą elektroniczną. 
    	request.addElement(TEPayRequest.REQUEST_ELEMENT.AUTHORIZATION, TEPayRequest.REQUEST_SUBELEMENT.USERNAME, USERNAME);
    	request.addElement(TEPayRequest.REQUEST_ELEMENT.AUTHORIZATION, TEPayRequest.REQUEST_SUBELEMENT.PASSWORD, PASSWORD);
		// Numer terminala (TID) przydzielony przez ePay
		request.addElement(TEPayRequest.REQUEST_ELEMENT.TERMINALID, TERMINALID);
		// Lokalna data i czas.
		String dateTime = TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss");
		request.addElement(TEPayRequest.REQUEST_ELEMENT.LOCALDATETIME, dateTime);
		// Identyfikator waluty.
		request.addElement(TEPayRequest.REQUEST_ELEMENT.CURRENCY, CURRENCY);
		// Numer sklepu przydzielony przez usługodawcę (ePay).
		request.addElement(TEPayRequest.REQUEST_ELEMENT.SHOPID, SHOPID);
		// Identyfikator kasjera.
		request.addElement(TEPayRequest.REQUEST_ELEMENT.CASHIER, CASHIER);   
		// Język i typ paragonu
		request.addElement(TEPayRequest.REQUEST_ELEMENT.RECEIPT, TEPayRequest.REQUEST_SUBELEMENT.LANGUAGE, RECEIPT_LANGUAGE);   
		request.addElement(TEPayRequest.REQUEST_ELEMENT.RECEIPT, TEPayRequest.REQUEST_SUBELEMENT.TYPE, RECEIPT_TYPE);   
    }    

	/**
	 * Wysyłanie żądania i odbieranie odpowiedzi.
	 */
	private IXMLElement sendAndReceive(TEPayRequest request) throws EEPayCommunicationException {
		// The connection is created lazily on first use and then reused for every later request.
		this.openConnection();
		try {
			return comClient.sendAndReceive(request.getEnvelope());
		} catch (Exception e) {
			// Any send or receive failure is wrapped with its message preserved, because
			// executeSale checks that message for "read timed out".
			throw new EEPayCommunicationException(e.getMessage(), e);
		}
	}

	/**
	 * Nawiązywanie połączenia z usługą.
	 * 
	 * @throws EEPayCommunicationException błąd klienta komunikacyjnego
	 */
	private void openConnection() throws EEPayCommunicationException {
		// Once created, the client is never rebuilt, so later changes to host, timeouts or
		// certificate have no effect.
		if (comClient != null)
			return;
		try {
			comClient = new TXMLCommClient(host, timeoutConnectMs, timeoutReadMs, certificateFile, certificatePassword, KEYSTORAGE_ALIAS, logComm, new TXMLHandlerCreator()); 
		} catch (EXMLCommException e) {
			throw new EEPayCommunicationException("ePay: błąd uruchomienia klienta komunikacyjnego", e);
		}
	}

	/*
	 * Tryby przetwarzania transakcji.
	 */
    enum MODE {
    	DIRECT, // Przesłanie zlecenia do serwisu i pobranie produktu
    	CHECK, // Sprawdzenie czy zlecenie może być wykonane bez pobierania produktu
    	RESERVE,
    	CAPTURE,
    	REPRINT,
    	AUTOMATIC, // Anulowanie automatyczne zlecenia
    	MANUAL,
    }

    /*
     *  Rodzaje operacji akceptowanych przez usługę ePay.
     */
    enum TYPE {
    	SALE, // Sprzedaż produktu
    	REDEEM,
    	REFUND,
    	CANCEL, // Anulowanie zlecenia
    	STATUS,
    	PRODUCTINFO,
    }

}
