/*
 * Builds SOAP requests made of numbered fields in the style of ISO 8583, sends them through the
 * XML comm client and turns the reply fields into a TBoncardCpResult. Each card operation checks
 * that the card code has 20 characters and splits it into a 16-character card number and a
 * 4-character expiry. It then draws a random six-digit trace number into STAN and appends the
 * fields through nested addField calls to the element returned by createMessage. sendAndReceive
 * climbs from that element to the envelope root, posts it with a SOAPAction header and extracts
 * the fields element of the reply. TBoncardCpResult then checks that the reply echoes STAN. STAN
 * and transactionUUID are overwritten by each call, and cashierNo is static, so it is shared by
 * every instance.
 */
package pl.com.galnolix.coupons.boncard;

import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.UUID;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/**
 * Klient komunikacyjny służący do wykonywania transakcji BonCard
 * 
 */
class TBoncardCpCommClient {

    /**
     * This is the single transport for every request and is created once in the constructor.
     */
    private final TXMLCommClient comClient;

    /**
     * These element names are written as ns2:<name> under S:Body by createMessage.
     */
    private static final String REQUEST_PROCESS = "ProcessRequest";
    private static final String REQUEST_REVERSAL = "ProcessReversal";
    /**
     * The SOAP_REQUEST_* names go into the SOAPAction header, and the SOAP_RESPONSE_* names are
     * the element getFields expects directly under Body in the reply.
     */
    private static final String SOAP_REQUEST_PROCESS = "ProcessRequestRequest";
    private static final String SOAP_REQUEST_REVERSAL = "ProcessReversalRequest";
    private static final String SOAP_RESPONSE_PROCESS = "ProcessRequestResponse";
    private static final String SOAP_RESPONSE_REVERSAL = "ProcessReversalResponse";
    /**
     * These are the msgType values: 200 for sale, top-up, activation and balance check, and 400
     * for reversal.
     */
    private static final String REQUEST_0200 = "200";
    private static final String REQUEST_0400 = "400";

    /**
     * These field numbers are shared with TBoncardCpResult, which switches on them when reading
     * the reply, so changing a value here changes parsing as well.
     */
    static final int PRIMARY_ACCT_NUM = 2;
    static final int PROCESSING_CODE = 3;
    static final int AMOUNT_TRANS = 4;
    static final int SYSTEMS_TRACE_NO = 11;
    static final int TIME_LOCAL_TRANS = 12;
    static final int DATE_LOCAL_TRANS = 13;
    static final int DATE_EXPIRATION = 14;
    static final int POINT_OF_SERVICE_ENTRY_MODE = 22;
    static final int TRACK_2_DATA = 35;
    static final int AUTH_ID_RESPONSE = 38;
    static final int RESPONSE_CODE = 39;
    static final int TERMINAL_ID = 41;
    static final int CARD_ACQ_ID = 42;
    static final int TRANSACTION_CURRENCY_CODE = 49;
    static final int TRANSACTION_NUMBER = 61;
    static final int CASHIER_NO = 62;
    static final int ADDITIONAL_DATA = 63;

    /**
     * TID and MID keep their padded forms for fields 41 and 42. STAN holds the trace number of the
     * last card request. transactionUUID holds the UUID of the last sale, top-up or activation.
     */
    private String TID;
    private String MID;
    private int STAN;
    UUID transactionUUID;

    /**
     * This field is static, so the value set by setCashierNo is seen by every instance, and only
     * executeSale sends it. The other card methods take the cashier number as a parameter.
     */
    private static String cashierNo;

    TBoncardCpCommClient(String host, String tid, String mid, int connectTimeout, int readTimeout, IEventJournal journal)
        throws EBoncardCpCommunicationException {
        // TID and MID are padded with '0' to 8 and 15 characters before they are stored.
        this.TID = TTools.strPadRight(tid, 8, '0');
        this.MID = TTools.strPadRight(mid, 15, '0');
        try {
            // If the transport cannot be created, the error is rethrown with the EXMLCommException
            // as its cause, so getErrorType reports XMLComm.
            comClient = new TXMLCommClient(host, connectTimeout, readTimeout, null, null, new String[0], journal, new TXMLHandlerCreator());
        } catch (EXMLCommException e) {
            throw new EBoncardCpCommunicationException("BonCard: błąd uruchomienia klienta komunikacyjnego", e);
        }
    }
    
    /**
     * This writes the static field, so the new value affects sales on every instance until it is
     * set again.
     */
    public void setCashierNo(String cashierNo) {
        TBoncardCpCommClient.cashierNo = cashierNo;
    }

    /**
     * Sends a 0200 sale with processing code 000000. Field 61 carries the caller's UUID and field
     * 62 the static cashier number.
     */
    TBoncardCpResult executeSale(String cardCode, INumber amount, UUID transUUID) throws EBoncardCpCommunicationException, EBoncardCpNativeException {

        TXMLElement msg = createMessage(REQUEST_0200, REQUEST_PROCESS);
        String[] fields = new String[3];
        // Any card code that is not exactly 20 characters is rejected before anything is built or
        // sent. For a valid code, characters 0 to 15 become field 2 and characters 16 to 19 become
        // field 14.
        if (cardCode.length() == 20) {
            // card number
            fields[0] = cardCode.substring(0, 16);
            // expiry date
            fields[1] = cardCode.substring(16, 20);
            // processing code: sale
            fields[2] = "000000";
        } else
            throw new EBoncardCpCommunicationException("Nieprawidłowa długość kodu karty");
     
        // nextInt(900000) gives 0 to 899999, so the trace number always falls in 100000 to 999999
        // and always has six digits.
        STAN = 100000 + new Random().nextInt(900000);
        transactionUUID = transUUID;
        // addField returns the same fields element, so the innermost call runs first and the
        // fields are appended in the order 2, 3, 4, 11, 14, 22, 41, 42, 49, 61, 62. The amount is
        // sent in minor units, so 12.34 times 100 gives 1234.
        IXMLElement fieldsElem = sendAndReceive(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(msg, PRIMARY_ACCT_NUM, fields[0]), PROCESSING_CODE, fields[2]), AMOUNT_TRANS,
                        String.valueOf(amount.multiply(TNumbersFactory.HUNDRED).asInt())), SYSTEMS_TRACE_NO, Integer.toString(STAN)),
                        DATE_EXPIRATION, fields[1]), POINT_OF_SERVICE_ENTRY_MODE, "011"), TERMINAL_ID, TID ), CARD_ACQ_ID, MID), TRANSACTION_CURRENCY_CODE, "PLN"), TRANSACTION_NUMBER, transactionUUID.toString()), CASHIER_NO, cashierNo),
                SOAP_REQUEST_PROCESS, SOAP_RESPONSE_PROCESS);

        // The constructor throws if field 11 of the reply differs from STAN, so a reply belonging
        // to another trace number is rejected.
        TBoncardCpResult response = new TBoncardCpResult(fieldsElem, STAN);
        response.setTransactionUUID(transactionUUID);
        return response;
    }


    /**
     * Unlike a sale, this takes no transaction UUID as a parameter and generates a new one for
     * each top-up.
     */
    TBoncardCpResult executeTopUp(String cardCode, INumber amount, String cashierNo) throws EBoncardCpCommunicationException, EBoncardCpNativeException {

        TXMLElement msg = createMessage(REQUEST_0200, REQUEST_PROCESS);
        String[] fields = new String[3];
        if (cardCode.length() == 20) {
            // card number
            fields[0] = cardCode.substring(0, 16);
            // expiry date
            fields[1] = cardCode.substring(16, 20);
            // processing code: top-up
            fields[2] = "200000";
            // A new UUID is drawn only after the card code length passes, and it is kept in
            // transactionUUID for the result.
            transactionUUID = UUID.randomUUID();
        } else
            throw new EBoncardCpCommunicationException("Nieprawidłowa długość kodu karty");
        
        STAN = 100000 + new Random().nextInt(900000);
        // The cashierNo parameter hides the static field, so field 62 carries the value passed to
        // this method and not the one set by setCashierNo. The field order is the same as in
        // executeSale.
        IXMLElement fieldsElem = sendAndReceive(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(msg, PRIMARY_ACCT_NUM, fields[0]), PROCESSING_CODE, fields[2]), AMOUNT_TRANS,
                        String.valueOf(amount.multiply(TNumbersFactory.HUNDRED).asInt())), SYSTEMS_TRACE_NO, Integer.toString(STAN)),
                        DATE_EXPIRATION, fields[1]), POINT_OF_SERVICE_ENTRY_MODE, "011"), TERMINAL_ID, TID), CARD_ACQ_ID, MID), TRANSACTION_CURRENCY_CODE, "PLN"), TRANSACTION_NUMBER, transactionUUID.toString()), CASHIER_NO, cashierNo), SOAP_REQUEST_PROCESS,
                SOAP_RESPONSE_PROCESS);
        
        TBoncardCpResult response = new TBoncardCpResult(fieldsElem, STAN);
        response.setTransactionUUID(transactionUUID);
        return response;
    }


    /**
     * Sends a 0200 activation with processing code 030000 and amount 0, using the caller's txID as
     * the transaction id.
     */
    TBoncardCpResult executeActivate(String cardCode, String cashierNo, String txID) throws EBoncardCpCommunicationException, EBoncardCpNativeException {

        TXMLElement msg = createMessage(REQUEST_0200, REQUEST_PROCESS);
        String[] fields = new String[3];
        if (cardCode.length() == 20) {
            // card number
            fields[0] = cardCode.substring(0, 16);
            // expiry date
            fields[1] = cardCode.substring(16, 20);
            // processing code: activation
            fields[2] = "030000";
        } else
            throw new EBoncardCpCommunicationException("Nieprawidłowa długość kodu karty");
        
        
        STAN = 100000 + new Random().nextInt(900000);
        // txID must be in UUID form, or UUID.fromString throws IllegalArgumentException before
        // anything is sent. Field 61 then carries txID exactly as it was passed.
        transactionUUID = UUID.fromString(txID);
        IXMLElement fieldsElem = sendAndReceive(
                addField(
                addField(                
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(msg, PRIMARY_ACCT_NUM, fields[0]), PROCESSING_CODE, fields[2]), AMOUNT_TRANS,
                        "0"), SYSTEMS_TRACE_NO, Integer.toString(STAN)),
                        DATE_EXPIRATION, fields[1]), POINT_OF_SERVICE_ENTRY_MODE, "011"), TERMINAL_ID, TID), CARD_ACQ_ID, MID), TRANSACTION_CURRENCY_CODE, "PLN"), TRANSACTION_NUMBER, txID), CASHIER_NO, cashierNo), SOAP_REQUEST_PROCESS,
                SOAP_RESPONSE_PROCESS);

        TBoncardCpResult response = new TBoncardCpResult(fieldsElem, STAN);
        response.setTransactionUUID(transactionUUID);
        return response;
    }

    /**
     * Sends a balance inquiry with processing code 300000 and amount 0. It sends no field 61 and
     * does not touch transactionUUID.
     */
    TBoncardCpResult executeCheck(String cardCode, String cashierNo) throws EBoncardCpCommunicationException, EBoncardCpNativeException {

        TXMLElement msg = createMessage(REQUEST_0200, REQUEST_PROCESS);
        String[] fields = new String[3];
        if (cardCode.length() == 20) {
            // card number
            fields[0] = cardCode.substring(0, 16);
            // expiry date
            fields[1] = cardCode.substring(16, 20);
            // processing code: balance inquiry
            fields[2] = "300000";
        } else
            throw new EBoncardCpCommunicationException("Nieprawidłowa długość kodu karty");
        
        STAN = 100000 + new Random().nextInt(900000);
        IXMLElement fieldsElem = sendAndReceive(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(msg, PRIMARY_ACCT_NUM, fields[0]), PROCESSING_CODE, fields[2]), AMOUNT_TRANS,
                        "0"), SYSTEMS_TRACE_NO, Integer.toString(STAN)),
                        DATE_EXPIRATION, fields[1]), POINT_OF_SERVICE_ENTRY_MODE, "011"), TERMINAL_ID, TID), CARD_ACQ_ID, MID), TRANSACTION_CURRENCY_CODE, "PLN"), CASHIER_NO, cashierNo), SOAP_REQUEST_PROCESS,
                SOAP_RESPONSE_PROCESS);

        // The balance is taken from field 63 of the reply, and transactionID stays null because no
        // UUID is attached here.
        return new TBoncardCpResult(fieldsElem, STAN);
    }


    // The reversal needs the original transaction data in order to cancel it;
    // STAN is the system trace number of the original transaction.
    TBoncardCpResult executeReversal(String transSeries, 
                                     IDateTime transDate, 
                                     String STAN, 
                                     INumber amount, 
                                     String authIDResponse, 
                                     String processingCode) throws EBoncardCpCommunicationException, EBoncardCpNativeException {

        // Every value comes from the caller instead of a card code. Field 2 is transSeries as
        // given, field 14 is transDate formatted as yyMM, and fields 11 and 38 repeat the original
        // transaction. Fields 49, 61 and 62 are not sent, and the STAN parameter hides the field,
        // so this instance's STAN is left unchanged.
        IXMLElement fieldsElem = sendAndReceive(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(
                addField(                
                addField(createMessage(REQUEST_0400, REQUEST_REVERSAL), 
                
                PRIMARY_ACCT_NUM, transSeries),
                PROCESSING_CODE, processingCode),
                AMOUNT_TRANS, String.valueOf(amount.multiply(TNumbersFactory.HUNDRED).asInt())), 
                SYSTEMS_TRACE_NO, STAN), 
                DATE_EXPIRATION, transDate.toStringFormatted("yyMM")),
                POINT_OF_SERVICE_ENTRY_MODE, "011"),
                AUTH_ID_RESPONSE, authIDResponse),
                TERMINAL_ID, TID),
                CARD_ACQ_ID, MID),
                SOAP_REQUEST_REVERSAL,
                SOAP_RESPONSE_REVERSAL);

        // STAN must be numeric, or parseInt throws NumberFormatException. The reply is then
        // compared with the parsed value written back as text, so "012345" is expected back as
        // "12345".
        return new TBoncardCpResult(fieldsElem, Integer.parseInt(STAN));
    }


    /**
     * Posts the whole envelope, not just the fields element it receives. The SOAPAction header is
     * set to the quoted service URL followed by requestName. Timeouts and transport errors are
     * wrapped with their cause so that getErrorType can classify them.
     */
    private IXMLElement sendAndReceive(TXMLElement msg, String requestName, String responseName) throws EBoncardCpCommunicationException, EBoncardCpNativeException {
        try {
            TXMLCommProperty commProps = new TXMLCommProperty("SOAPAction", String.format("\"http://service.gcs.org/GCSWS/%s\"", requestName));
            IXMLElement envelopeElem = comClient.sendAndReceive(getEnvelope(msg), commProps);
            return getFields(envelopeElem, responseName);
        } catch (SocketTimeoutException e) {
            throw new EBoncardCpCommunicationException(e.getMessage(), e);
        } catch (EXMLCommException e) {
            throw new EBoncardCpCommunicationException(e.getMessage(), e);
        }
    }


    /**
     * Follows the path Body, responseName, response, fields. A missing level raises
     * NoSuchFieldException, which is wrapped so that getErrorType reports XML.
     */
    private IXMLElement getFields(IXMLElement msg, String responseName) throws EBoncardCpCommunicationException, EBoncardCpNativeException {
        try {
            return msg.getSubelement("Body", responseName,"response","fields");
        } catch (NoSuchFieldException e) {
            throw new EBoncardCpCommunicationException("Nieprawidłowa struktura odpowiedzi serwera", e);
        }
    }


    /**
     * Callers hold only the innermost fields element, so the method climbs parent links up to the
     * S:Envelope root that createMessage built.
     */
    private IXMLElement getEnvelope(TXMLElement msg) {
        IXMLElement envelope = msg;
        while (envelope.getParent() != null)
            envelope = envelope.getParent();
        return envelope;
    }


    /**
     * Builds S:Envelope, then S:Body, then ns2:<messageName> holding msgType. It returns the empty
     * fields element for addField to fill, and the envelope is reachable from it only through
     * parent links.
     */
    private static TXMLElement createMessage(String msgId, String messageName) {
        TXMLElement envelope = new TXMLElement("S:Envelope", "");
        envelope.addAttribute("xmlns:S", "http://schemas.xmlsoap.org/soap/envelope/");

        TXMLElement msgElem = envelope.addSubElement("S:Body", "").addSubElement("ns2:" + messageName, "");
        msgElem.addAttribute("xmlns:ns2", "http://service.gcs.org/");

        msgElem.addSubElement("msgType", msgId);
        return msgElem.addSubElement("fields", "");
    }


    /**
     * Appends one field element with number and value children and returns the container rather
     * than the new field, which is what lets the calls nest.
     */
    private static TXMLElement addField(TXMLElement fieldsElem, int fieldNo, String fieldVal) {
        TXMLElement fieldElem = fieldsElem.addSubElement("field",  "");
        fieldElem.addSubElement("number", Integer.toString(fieldNo));
        fieldElem.addSubElement("value", fieldVal);
        return fieldsElem;
    }


    /**
     * Turns a field 39 response code into the Polish text used for EBoncardCpNativeException. Any
     * code not listed, including the default 99 of TBoncardCpResult, gets the unknown-code text.
     */
    public String responseDescription(int responseCode) {
        switch (responseCode) {
        case 0:
            return "Transakcja poprawna";
        case 5:
            return "Nie honorować";
        case 14:
            return "Karta nieobsługiwana";
        case 51:
            return "Brak wystarczających środków na karcie.";
        case 54:
            return "Karta nieważna";
        case 58:
            return "Nieprawidłowy numer klienta";
        case 62:
            return "Karta nieaktywna";
        default:
            return "Nieznany kod odpowiedźi";
        }
    }
}
