/*
 * Implements IFleetServerListener on the client side by turning each call into a fleetPacket
 * request, sending it over a TXMLCommClient and rebuilding the typed answer from the reply. Every
 * request method takes the same path: createStandardRequest builds the common header, the method
 * adds its own fields, sendReceiveAndCheck sends the packet and throws if the reply carries the
 * Exception code, and the answer class's createFromXML parses the rest. All request methods are
 * synchronized on the instance, so only one call at a time uses the shared requestId counter and
 * the single connection. Failures in construction, transport or parsing all surface as
 * EFleetInterfaceException.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;

/**
 * Klasa implementujaca klienta obslugi FleetCards
 */
public class TFleetServiceClient implements IFleetServerListener {

    /**
     * The single connection to the server, created in a constructor and shared by all requests.
     */
    private final TXMLCommClient xmlClient;
    /**
     * Sequence number written into each request; it starts at 1 and is changed only in
     * createStandardRequest, which is called only from synchronized methods.
     */
    private int requestId = 1;

    /**
     * Builds the client from explicit settings, and the timeouts here are already in milliseconds.
     * Note that TXMLCommClient takes the password before the alias, which is a different order
     * from this constructor's parameters.
     */
    public TFleetServiceClient(
                          String host, 
                          String sslKeyStoreFile, 
                          String sslKeyStoreAlias,
                          String sslKeyStorePassword,
                          int connectTimeoutMs, 
                          int readTimeoutMs,
                          IEventJournal journal) throws EFleetInterfaceException
    {
        try {
            xmlClient = new TXMLCommClient(
                    host,
                    connectTimeoutMs, 
                    readTimeoutMs,
                    sslKeyStoreFile,
                    sslKeyStorePassword,
                    sslKeyStoreAlias,
                    journal, new TXMLHandlerCreator());

        } catch (EXMLCommException ex) {
            // The communication library's exception is wrapped so that callers deal with a single
            // exception type.
            throw new EFleetInterfaceException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Tworzy obiekt na podstawie parametrów
     * @param params parametry konfiguracji
     * @param journal interfejs do zapisu w dzienniku zdarzeń
     * @throws EFleetInterfaceException 
     */
    public TFleetServiceClient(ISIngleSectionConfigParams params, IEventJournal journal) 
            throws EFleetInterfaceException
    {
        // Each setting falls back to a built-in default when the section does not contain it.
        String host = params.readParamAsStringWithDefault(
                "COM_Host", "http://127.0.0.1:3452/");
        // The configuration holds seconds, which are converted to milliseconds here; for example,
        // the defaults 10 and 45 become 10000 and 45000 ms.
        int connectTimeoutMs = params.readParamAsIntWithDefault(
                "COM_ConnectTimeoutSec", 10) * 1000;
        int readTimeoutMs = params.readParamAsIntWithDefault(
                "COM_ReadTimeoutSec", 45) * 1000;
        String sslKeyStoreFile = params.readParamAsStringWithDefault(
                "COM_SSLKeyStorageFile", "./sslcerts.jks");
        String sslKeyStoreAlias = params.readParamAsStringWithDefault(
                "COM_SSLKeyStorageAlias", "mpayclient");
        String sslKeyStorePassword = params.readParamAsStringWithDefault(
                "COM_SSLKeyStoragePassword", "changeit");

        try {
            xmlClient = new TXMLCommClient(
                    host,
                    connectTimeoutMs, 
                    readTimeoutMs,
                    sslKeyStoreFile,
                    sslKeyStorePassword,
                    sslKeyStoreAlias,
                    journal, new TXMLHandlerCreator());

        } catch (EXMLCommException ex) {
            throw new EFleetInterfaceException(ex.getMessage(), ex);
        }
    }
    
    /**
     * The carCode parameter is sent as the cardCode element, together with the three raw track
     * strings.
     */
    @Override
    public synchronized ICardQueryAnswer cardQueryRequest(String shopNo, String posNo, String carCode, String track1, String track2, String track3) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest(shopNo, posNo, "cardQueryRequest");
        
        packet.addSubElement("cardCode", carCode);
        packet.addSubElement("cardTrack1", track1);
        packet.addSubElement("cardTrack2", track2);
        packet.addSubElement("cardTrack3", track3);
        IXMLElement result = sendReceiveAndCheck(packet);
                
        try {
            // This is reached only when the reply's code is not Exception, so other non-Ok codes
            // are returned inside the answer; a reply missing a required field becomes
            // EFleetInterfaceException.
            return TRFleetCardQueryAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    @Override
    public synchronized IRestrictionsAnswer restrictionsRequest(String shopNo, String posNo) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest(shopNo, posNo, "restrictionsRequest");
        IXMLElement result = sendReceiveAndCheck(packet);

        try {
            return TRFleetRestrictionsAnswer.creatFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    @Override
    public synchronized ITransactionEndAnswer transactionEndRequest(String shopNo, String posNo, boolean isTransactionCommit, IFleetReceiptInfo info) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest(shopNo, posNo, "transactionEndRequest");
        // isTransactionCommit is sent as the online element with the text "true" or "false", which
        // the server adapter reads back with Boolean.parseBoolean.
        packet.addSubElement("online", String.valueOf(isTransactionCommit));
        // The receipt is passed through TRFleetReceiptInfo.createInstance so that any
        // IFleetReceiptInfo implementation can be serialized.
        packet.addSubElement(TRFleetReceiptInfo.createInstance(info).toXML());
        IXMLElement result = sendReceiveAndCheck(packet);
        try{
            return TRFleetTransactionEndAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    @Override
    public synchronized ITransactionRemoveAnswer transactionRemoveRequest(String shopNo, String posNo, String transactionId) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest(shopNo, posNo, "transactionRemoveRequest");
        packet.addSubElement("transactionId", transactionId);
        IXMLElement result = sendReceiveAndCheck(packet);
        try{
            return TRFleetTransactionRemoveAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    @Override
    public synchronized IStoplistAnswer stoplistRequest(String shopNo, String posNo) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest(shopNo, posNo, "stoplistRequest");
        IXMLElement result = sendReceiveAndCheck(packet);        
        try {
            return TRFleetStoplistAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    @Override
    public synchronized INewCardGetListAnswer newCardGetListRequest(String filter) throws EFleetInterfaceException {
        // New-card requests are not tied to a shop or a POS, so empty strings fill the standard
        // shopNo and posNo fields.
        TXMLElement packet = this.createStandardRequest("", "", "newCardGetListRequest");
        packet.addSubElement("filter", filter);
        IXMLElement result = sendReceiveAndCheck(packet);
        try {
            return TRFleetNewCardGetListAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    @Override
    public synchronized ICardQueryAnswer newCardGetInfoRequest(String cardId) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest("", "", "newCardGetInfoRequest");
        packet.addSubElement("cardID", cardId);
        IXMLElement result = sendReceiveAndCheck(packet);
        try {
            // Card details come back in the cardQueryAnswer format, so this uses the same parser
            // as cardQueryRequest.
            return TRFleetCardQueryAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }

    }

    @Override
    public synchronized INewCardSetCodeAnswer newCardSetCodeRequest(String cardId, String cardCode) throws EFleetInterfaceException {
        TXMLElement packet = this.createStandardRequest("", "", "newCardSetCodeRequest");
        packet.addSubElement("cardID", cardId);
        packet.addSubElement("cardCode", cardCode);
        IXMLElement result = sendReceiveAndCheck(packet);
        try {
            return TRFleetNewCardSetCodeAnswer.createFromXML(result);
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException(
                    "Brak wymaganego pola w pakiecie odpowiedzi z serwera", ex);
        }
    }

    // metoda tworzy instancję pakietu TXMLElement obsługującego żądanie
    private TXMLElement createStandardRequest(String shopNo, String posNo, String packetType) {
        // These are the header fields common to all requests. The protocol version 5 must match
        // what the server adapter accepts; otherwise every request is answered with an Exception
        // result.
        TXMLElement result = new TXMLElement("fleetPacket", "");
        result.addSubElement("packetType", packetType);
        result.addSubElement("protocolVer", String.valueOf(5));
        // Because of the post-increment, the current value is sent and then the counter moves on:
        // the first request carries 1 and the second carries 2. The counter advances even when the
        // send later fails.
        result.addSubElement("requestId", String.valueOf(requestId++));
        result.addSubElement("shopNo", shopNo);
        result.addSubElement("posNo", posNo);        
        return result;
    }

    // sprawdza czy w packet zwrócono kod Exception, jeśli tak to rzuca wyjątkiem z odpowiednim komunikatem
    private void checkException(IXMLElement packet) throws EFleetInterfaceException {
        String code, message;
        try {
            // A reply without result, result/code or result/message is rejected as malformed, even
            // if the rest of the packet is present.
            code = packet.getSubelement("result").getSubelement("code").getValue();
            message = packet.getSubelement("result").getSubelement("message").getValue();
        } catch (NoSuchFieldException ex) {
            throw new EFleetInterfaceException("Brak wymaganego pola w odpowiedzi z serwera", ex);
        }
        // Only the Exception code aborts the call; any other code is left for the answer object to
        // carry to the caller.
        if (code.equals(EResultCode.Exception.toString())) {
            throw new EFleetInterfaceException(message);
        }
    }

    /**
     * Returns the reply only if it arrived and checkException found no Exception code in it.
     */
    private IXMLElement sendReceiveAndCheck(TXMLElement packet) throws EFleetInterfaceException {        
        try {
            IXMLElement result =  xmlClient.sendAndReceive(packet);
            checkException(result);
            return result;
        } catch (EFleetInterfaceException ex) {
            // An EFleetInterfaceException from checkException is rethrown unchanged, so the
            // server's message is not wrapped a second time.
            throw ex;
        } catch (Exception ex) {            
            // Any other failure, for example from the transport, is wrapped with its own message
            // and kept as the cause.
            throw new EFleetInterfaceException(ex.getMessage(), ex);
        }
    }

}
