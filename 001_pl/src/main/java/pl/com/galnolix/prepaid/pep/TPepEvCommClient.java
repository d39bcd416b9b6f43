/*
 * Builds SOAP request envelopes for a prepaid voucher web service, posts them through a
 * TXMLCommClient and turns the replies into typed result objects or exceptions. Each operation
 * calls createSoapDoc, adds its parameters under the returned action element and passes it to
 * sendAndReceive. sendAndReceive climbs to the envelope root, adds the SOAPAction header, sends
 * the request and unwraps Body/ActionResponse/ActionResult/root. If the status element reports an
 * error, getData throws EPepEvNativeException; transport failures and missing elements become
 * EPepEvCommunicationException. fun01 returns a session key, and fun02, fun03, fun04 and
 * funFinishPrepaidSession each take a session key; the inner result classes parse their fields
 * with the outer instance's helpers.
 */
package pl.com.galnolix.prepaid.pep;

import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/**
 * Klasa komunikuje się z serwisem internetowym Polskich ePłatności
 * po protokole SOAP (HTTP POST)
 *
 */
class TPepEvCommClient {

    // klient komunikacyjny
    private final TXMLCommClient client;
    //
    // wersja oprogramowania kasującego
    private final String posSoftVersion;
    //
    // nazwy akcji SOAP
    private static final String STestConnection              = "TestConnection";
    /**
     * Each action name is used three ways: as the element under soap:Body, as the suffix of the
     * SOAPAction header, and to build the ActionResponse and ActionResult names that getData looks
     * up, so it must match the service operation exactly.
     */
    private static final String SGetPrepaidKey               = "GetPrepaidKey";
    private static final String SEnablePrepaidKeyDownload    = "EnablePrepaidKeyDownload";
    private static final String SPrepareTestTelecode         = "PrepareTestTelecode";
    private static final String SGetPrepaidDenominations     = "GetPrepaidDenominations";
    private static final String SGetPrepaidProductEntries    = "GetPrepaidProductEntries";
    private static final String SPreparePrepaidAuthorization = "PreparePrepaidAuthorization";
    private static final String SPrepaidAuthorization        = "PrepaidAuthorization";
    private static final String SPrepaidAck                  = "PrepaidAck";
    private static final String SFinishPrepaidSession        = "FinishPrepaidSession";

    /**
     * Rodzaj płatności
     *
     */
    enum EPaymentType {

        /**
         * fun03 sends the constant's name through toString as strPaymentType, so renaming a
         * constant changes the value the server receives.
         */
        CASH, CARD
    }
    ;

    /**
     * Tworzenie obiektu komunikującego się z serwisem internetowym Polskich
     * ePłatności
     *
     * @param url adres serwera (serwisu internetowego)
     * @param port port serwera
     * @param timeout timeout komuniakcji
     * @param user identyfikator użytkownika serwisu
     * @param password hasło użytkownika serwisu
     * @param keyStore ścieżka do store'a zawierającego certyfikaty (lokalnie)
     * @param journal obiekt rejestrujący zdarzenia
     * @param softwareName nazwa oprogramowania
     * @param softwareVersion wersja oprogramowania
     * @throws EPepEvCommunicationException
     */
    TPepEvCommClient(String url,
            int port,
            int timeout,
            String user,
            String password,
            String keyStore,
            IEventJournal journal,
            String softwareName,
            String softwareVersion)
            throws EPepEvCommunicationException {
        // A failure creating the transport client is rethrown as EPepEvCommunicationException, so
        // a half-built object never exists; the posSoftVersion text below is built once from the
        // given name and version plus the JVM vendor, JVM version and OS name properties, and only
        // fun01 sends it.
        try {
            client = new TXMLCommClient(url, port, timeout, user, password, keyStore, journal, new TXMLHandlerCreator());
        } catch (EXMLCommException ex) {
            throw new EPepEvCommunicationException("Lojalność Polskie ePłatności: błąd uruchomienia klienta komunikacyjnego", ex);
        }
        //
        // wygenerowanie wersji systemu
        posSoftVersion = String.format("%s ver. %s, JVM: %s %s, OS: %s",
                softwareName,
                softwareVersion,
                System.getProperty("java.vendor"),
                System.getProperty("java.version"),
                System.getProperty("os.name"));
    }

    /**
     * Test połączenia
     *
     * @param tid
     * @throws EPepEvCommunicationException
     */
    void funTestConnection(String tid) throws EPepEvCommunicationException, EPepEvNativeException {
        // Only the length is checked, before any network traffic: "12345678" passes and "1234567"
        // is rejected; a null tid throws NullPointerException here instead of a communication
        // exception.
        if (tid.length() != 8) {
            throw new EPepEvCommunicationException("TID musi mieć dokładnie 8 znaków");
        }
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(STestConnection);
        // Parameters go under the action element, but sendAndReceive sends the whole envelope, not
        // just this element.
        data.addSubElement("strTID", tid);
        //
        // wysłanie i odbiór danych  
        sendAndReceive(data, STestConnection);
    }

    /**
     * Returns the text at get_prepaid_key_answer/prepaid_key inside the reply's data element; if
     * that element is missing, the exception names prepaid_key.
     */
    String funGetPrepaidKey(String tid) throws EPepEvCommunicationException, EPepEvNativeException {
        if (tid.length() != 8) {
            throw new EPepEvCommunicationException("TID musi mieć dokładnie 8 znaków");
        }
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SGetPrepaidKey);
        data.addSubElement("strTID", tid);
        //
        // wysłanie i odbiór danych
        IXMLElement answer = sendAndReceive(data, SGetPrepaidKey);
        return parseStringElement(answer, "get_prepaid_key_answer", "prepaid_key");
    }

    /**
     * Sends the same single strTID parameter as funTestConnection and ignores the reply data, so
     * success means only that neither the transport nor the status check threw.
     */
    void funEnablePrepaidKeyDownload(String tid) throws EPepEvCommunicationException, EPepEvNativeException {
        if (tid.length() != 8) {
            throw new EPepEvCommunicationException("TID musi mieć dokładnie 8 znaków");
        }
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SEnablePrepaidKeyDownload);
        data.addSubElement("strTID", tid);
        //
        // wysłanie i odbiór danych  
        sendAndReceive(data, SEnablePrepaidKeyDownload);
    }

    /**
     * Unlike funGetPrepaidKey, the telecode is read as voucher_telecode directly under data, with
     * no answer wrapper element in the path.
     */
    String funPrepareTestTelecode(String tid) throws EPepEvCommunicationException, EPepEvNativeException {
        if (tid.length() != 8) {
            throw new EPepEvCommunicationException("TID musi mieć dokładnie 8 znaków");
        }
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SPrepareTestTelecode);
        data.addSubElement("strTID", tid);
        //
        // wysłanie i odbiór danych
        IXMLElement answer = sendAndReceive(data, SPrepareTestTelecode);
        return parseStringElement(answer, "voucher_telecode");
    }

    /**
     * Needs no TID; the whole reply data element is handed to TResultGetPrepaidDenominations for
     * parsing.
     */
    TResultGetPrepaidDenominations funGetPrepaidDenominations() throws EPepEvCommunicationException, EPepEvNativeException {
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SGetPrepaidDenominations);
        //
        // wysłanie i odbiór danych
        IXMLElement answer = sendAndReceive(data, SGetPrepaidDenominations);
        return new TResultGetPrepaidDenominations(answer);
    }

    /**
     * Sends only the session key and discards the reply data; a server-side refusal still arrives
     * as EPepEvNativeException through getData's status check.
     */
    void funFinishPrepaidSession(String sessionKey) throws EPepEvCommunicationException, EPepEvNativeException {
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SFinishPrepaidSession);
        data.addSubElement("strSessionKey", sessionKey);
        //
        // wysłanie i odbiór danych  
        sendAndReceive(data, SFinishPrepaidSession);
    }

    /**
     * Sends the terminal ID, station number, cashier login, scanned barcode and software
     * description, and returns the session key and product code from the reply; later calls for
     * the sale need a session key.
     */
    TResultGetPrepaidProductEntries fun01GetPrepaidProductEntries(
            String tid,
            String posNumber,
            String cashierLogin,
            String barcode)
            throws EPepEvCommunicationException, EPepEvNativeException {
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SGetPrepaidProductEntries);
        data.addSubElement("strTID", tid);
        data.addSubElement("strPosNumber", posNumber);
        data.addSubElement("strCashierLogin", cashierLogin);
        data.addSubElement("strBarcode", barcode);
        data.addSubElement("strPosSoftVersion", posSoftVersion);
        //
        // wysłanie i odbiór danych
        IXMLElement answer = sendAndReceive(data, SGetPrepaidProductEntries);
        //
        // parsowanie danych odebranych
        return new TResultGetPrepaidProductEntries(answer);
    }

    /**
     * strEntryValues is always sent empty; the reply gives the session key, the print text used as
     * the product name and the amount scaled down by 100.
     */
    TResultPreparePrepaidAuthorization fun02PreparePrepaidAuthorization(String sessionKey) throws EPepEvCommunicationException, EPepEvNativeException {
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SPreparePrepaidAuthorization);
        data.addSubElement("strSessionKey", sessionKey);
        data.addSubElement("strEntryValues", "");
        //
        // wysłanie i odbiór danych
        IXMLElement answer = sendAndReceive(data, SPreparePrepaidAuthorization);
        //
        // parsowanie danych odebranych
        return new TResultPreparePrepaidAuthorization(answer);
    }

    /**
     * The payment type goes out as CASH or CARD, the sale time is formatted by createSoapDateTime
     * and the receipt number is sent as given; the reply carries the transaction, voucher and
     * marketing data.
     */
    TResultPrepaidAuthorization fun03PrepaidAuthorization(String sessionKey,
            EPaymentType paymentType, IDateTime trnSaleDate, String receiptNo)
            throws EPepEvCommunicationException, EPepEvNativeException {
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SPrepaidAuthorization);
        data.addSubElement("strSessionKey", sessionKey);
        data.addSubElement("strPaymentType", paymentType.toString());
        data.addSubElement("dtTrnSaleDate", createSoapDateTime(trnSaleDate));
        data.addSubElement("strReceipt", receiptNo);
        //
        // wysłanie i odbiór danych
        IXMLElement answer = sendAndReceive(data, SPrepaidAuthorization);
        //
        // parsowanie danych odebranych
        return new TResultPrepaidAuthorization(answer);
    }

    /**
     * Acknowledges the session; nothing from the reply data is read, so only the exceptions show
     * the outcome.
     */
    void fun04PrepaidAck(String sessionKey) throws EPepEvCommunicationException, EPepEvNativeException {
        // tworzenie zawartości SOAP do przesłania
        TXMLElement data = createSoapDoc(SPrepaidAck);
        data.addSubElement("strSessionKey", sessionKey);
        //
        // wysłanie i odbiór danych
        sendAndReceive(data, SPrepaidAck);
    }

    /**
     * Metoda wysyła ładunek do serwisu internetowego i zwraca strukturę
     * XML z danymi w odpowiedzi, lub wyrzuca wyjątek (ogólny albo dziedziczący
     * po {@link EPepEvCommunicationException}
     *
     * @param data
     * @param action
     * @return
     * @throws EPepEvCommunicationException
     */
    private IXMLElement sendAndReceive(TXMLElement data, String action) throws EPepEvCommunicationException, EPepEvNativeException {
        try {
            // createSoapDoc returns the inner action element, so getEnvelope must climb to
            // soap:Envelope first; sending data itself would leave out the envelope and body.
            IXMLElement reply = client.sendAndReceive(getEnvelope(data), createSoapProperty(action));
            return getData(reply, action);
        } catch (SocketTimeoutException ex) {
            // A timeout is reported as a plain communication error with the timeout's message, and
            // only its cause shows that it was a timeout; EPepEvNativeException from getData
            // passes through unwrapped.
            throw new EPepEvCommunicationException(ex.getMessage(), ex);
        } catch (EXMLCommException ex) {
            throw new EPepEvCommunicationException(ex.getMessage(), ex);
        }
    }

    /**
     * Wyodrębnienie {@link IXMLElement} zawierającego zawartość odpowiedzi
     *
     * @param reply
     * @param action
     * @return
     */
    private IXMLElement getData(IXMLElement reply, String action) throws EPepEvCommunicationException, EPepEvNativeException {
        IXMLElement data, status;
        //
        // znalezienie elementu "data"
        try {
            // For action PrepaidAck, the lookup follows Body, then PrepaidAckResponse, then
            // PrepaidAckResult, then root, and status and data must sit directly under root.
            data = reply.getSubelement("Body", action + "Response", action + "Result", "root");
            status = data.getSubelement("status");
            // Boolean.valueOf is true only for the text "true" in any letter case, so any other
            // value is treated as success and the data child is returned.
            if (Boolean.valueOf(status.getSubelementValueNoThrow("error"))) {
                // wyciągamy kod błędu i wiadomość
                String code = status.getSubelementValueNoThrow("error_code");
                String customTxt = status.getSubelementValueNoThrow("error_message");
                //
                // wyrzucenie wyjątku natywnego
                throw new EPepEvNativeException(TTools.parseInt(code, -1), customTxt);
            } else {
                data = data.getSubelement("data");
            }
            return data;
        } catch (NoSuchFieldException ex) {
            // A missing element anywhere on the path, or a missing status or data element, ends in
            // this one generic structure error.
            throw new EPepEvCommunicationException("Nieprawidłowa struktura odpowiedzi serwera");
        }
    }

    /**
     * Funkcja zwraca obiekt korzerń dla zawartości SOAP
     *
     * @param element
     * @return
     */
    private IXMLElement getEnvelope(TXMLElement element) {
        IXMLElement elem = element;
        // Follows parent links until none is left and returns the top of the tree; for elements
        // from createSoapDoc, that is soap:Envelope, two levels up.
        while (elem.getParent() != null) {
            elem = elem.getParent();
        }
        return elem;
    }

    /**
     * Tworzenie zawartości koperty SOAP, zawierającej opis wysyłanej wiadomości
     *
     * @param action nazwa akcji
     * @return
     */
    private TXMLElement createSoapDoc(String action) {
        // utworzenie
        TXMLElement data;
        // Builds the envelope, then soap:Body, then the action element, and returns the innermost
        // one so callers add parameters there; the outer elements stay reachable only through
        // parent links.
        TXMLElement soapEnvelope = new TXMLElement("soap:Envelope", "");
        soapEnvelope.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        soapEnvelope.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        soapEnvelope.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        TXMLElement soapBody = soapEnvelope.addSubElement("soap:Body", "");
        data = soapBody.addSubElement(action, "");
        // Unprefixed child elements inherit a default namespace in XML, so all parameters added
        // later fall into the service namespace without their own attribute.
        data.addAttribute("xmlns", "http://evoucher.dorlavio.pl/");
        return data;
    }

    /**
     * zwraca nagłówek dla zapytania POST
     *
     * @param action
     * @return
     */
    private TXMLCommProperty createSoapProperty(String action) {
        // The header value is the service namespace with the action name appended, wrapped in
        // literal double quotes as the SOAPAction header form requires.
        String header = String.format("\"http://evoucher.dorlavio.pl/%s\"", action);
        return new TXMLCommProperty("SOAPAction", header);
    }

    /**
     * zwraca wartość ze znalezionego podelementu, lub wyrzuca wyjątek
     * zawierający komunikat bieżący
     *
     * @param path
     * @return
     * @throws EPepEvCommunicationException
     */
    private String parseStringElement(IXMLElement element, String... path) throws EPepEvCommunicationException {
        try {
            // The path is resolved relative to the given element, normally the data element from
            // getData; the error message names only the last path step, for example session_key.
            IXMLElement elem = element.getSubelement(path);
            return elem.getValue();
        } catch (NoSuchFieldException ex) {
            throw new EPepEvCommunicationException(
                    "Serwer Polskie ePłatności nie przysłał pola \"" + path[path.length - 1] + "\"", ex);
        }
    }

    /**
     * Uses parseStringElement, so a missing field gives the missing-field message and only text
     * that does not parse as a number gives this invalid-value message.
     */
    private INumber parseINumberElement(IXMLElement element, String... path) throws EPepEvCommunicationException {
        try {
            return TNumbersFactory.createNumber(parseStringElement(element, path));
        } catch (NumberFormatException ex) {
            throw new EPepEvCommunicationException(
                    "Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"" + path[path.length - 1] + "\"", ex);
        }
    }

    /**
     * As with numbers, a missing field is reported by parseStringElement, and only text rejected
     * by the SOAP date-time parser gives this invalid-date message.
     */
    private IDateTime parseIDateTimeElement(IXMLElement element, String... path) throws EPepEvCommunicationException {
        try {
            return TDateTimeFactory.createDateTimeSOAP(parseStringElement(element, path));
        } catch (EInvalidDateTimeException ex) {
            throw new EPepEvCommunicationException(
                    "Serwer Polskie ePłatności przysłał nieprawidłową datę w polu \"" + path[path.length - 1] + "\"", ex);
        }
    }

    /**
     * Zwraca sformatowaną datę
     *
     * @param datetime
     * @return
     */
    private String createSoapDateTime(IDateTime datetime) {
        // Year-month-day, a literal T, then 24-hour time to the second; no time zone or fraction
        // is sent.
        return datetime.toStringFormatted("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * sekcja odpowiedzi na zapytania
     *
     */
    class TResultGetPrepaidProductEntries {

        final String session_key;
        final String product_code;

        /**
         * The constructor, as an inner-class member, uses the enclosing client's parse helpers,
         * and a missing field aborts construction with EPepEvCommunicationException.
         */
        TResultGetPrepaidProductEntries(IXMLElement element) throws EPepEvCommunicationException {
            session_key = parseStringElement(element, "get_prepaid_products_entries_answer", "session_key");
            product_code = parseStringElement(element, "get_prepaid_products_entries_answer", "product_code");
        }

        @Override
        public String toString() {
            return "session_key = " + session_key + "\n"
                    + "product_code = " + product_code;
        }
    }

    class TResultPreparePrepaidAuthorization {

        final String session_key;
        final String print_text; // nazwa biletu
        final INumber amount;  // wartość biletu

        TResultPreparePrepaidAuthorization(IXMLElement element) throws EPepEvCommunicationException {
            session_key = parseStringElement(element, "prepare_prepaid_authorization_answer", "session_key");
            print_text = parseStringElement(element, "prepare_prepaid_authorization_answer", "print_text");
            // The received amount is divided by HUNDRED to two decimal places, so 2550 becomes
            // 25.50.
            amount = parseINumberElement(element,
                    "prepare_prepaid_authorization_answer", "amount").divideStd(TNumbersFactory.HUNDRED, 2);
        }

        @Override
        public String toString() {
            return "session_key = " + session_key + "\n"
                    + "print_text = " + print_text + "\n"
                    + "amount = " + amount.toStringFormatted("0.00");
        }
    }

    class TResultPrepaidAuthorization {
        // sesja

        final String session_key;
        // transakcja
        final int transaction_id;
        //
        // obiekt daty dodania biletu do bazy danych
        final IDateTime transaction_creation_date;
        //
        // wartość doładowania - kwota doładowania
        final INumber amount;  // kwota doładowania
        final INumber VAT; // kwota podatku VAT od doładowania

        //
        // komunikaty marketingowe
        final String marketing_notices;
        //
        // numer seryjny biletu
        final String voucher_serial_number;
        //
        // zaszyfrowany kod telefoniczny
        final String voucher_telecode;
        //
        // data ważnośc biletu
        final IDateTime voucher_expiration_date;
        //
        // info - wszelkie informacje marketingowe
        final String marketing_info;

        TResultPrepaidAuthorization(IXMLElement element) throws EPepEvCommunicationException {
            // Fields are read in this order and the first missing or malformed one aborts
            // construction, so no partly filled result is returned.
            session_key = parseStringElement(element, "prepaid_authorization_answer", "session_key");

            // transaction_id must be present, but text that does not parse falls back to -1, the
            // same value TPepEvPrepaidItem reports before step 03.
            transaction_id = TTools.parseInt(
                    parseStringElement(element,
                    "prepaid_authorization_answer", "transaction_id"), -1);
            transaction_creation_date = parseIDateTimeElement(element,
                    "prepaid_authorization_answer", "transaction_creation_date");
            amount = parseINumberElement(element,
                    "prepaid_authorization_answer", "amount").divideStd(TNumbersFactory.HUNDRED, 2);
            INumber num = parseINumberElement(element, "prepaid_authorization_answer", "VAT");
            // Only a positive VAT is divided by HUNDRED, so 2300 becomes 23.00 while 0 is kept as
            // received.
            if (num.isPositive()) {
                num = num.divideStd(TNumbersFactory.HUNDRED, 2);
            }
            VAT = num;
            marketing_notices = parseStringElement(element, "prepaid_authorization_answer", "marketing_notices");
            voucher_serial_number = parseStringElement(element, "prepaid_authorization_answer", "voucher_serial_number");
            voucher_telecode = parseStringElement(element, "prepaid_authorization_answer", "voucher_telecode");
            voucher_expiration_date = parseIDateTimeElement(element,
                    "prepaid_authorization_answer", "voucher_expiration_date");
            marketing_info = parseStringElement(element, "prepaid_authorization_answer", "marketing_info");
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("session_key = ").append(session_key).append("\n")
                    .append("transaction_id = ").append(String.valueOf(transaction_id)).append("\n")
                    .append("transaction_creation_date = ").append(transaction_creation_date.toString()).append("\n")
                    .append("amount = ").append(amount.toStringFormatted("0.00")).append("\n")
                    .append("VAT = ").append(VAT.toStringFormatted("0.00")).append("\n")
                    .append("marketing_notices = ").append(marketing_notices).append("\n")
                    .append("voucher_serial_number = ").append(voucher_serial_number).append("\n")
                    .append("voucher_telecode = ").append(voucher_telecode).append("\n")
                    .append("voucher_expiration_date = ").append(voucher_expiration_date.toString()).append("\n")
                    .append("marketing_info = ").append(marketing_info);
            return sb.toString();
        }
    }
}
