package pl.com.galnolix.businfo.ceidg;

import java.net.SocketTimeoutException;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/**
 * Klient SOAP usługi CEIDG.
 */
class TBICeidgCommClient {

    private static final String NS = "http://tempuri.org/";

    private final TXMLCommClient client;
    private final IXMLHandlerCreator handlerCreator;
    private final String token;

    TBICeidgCommClient(String url, String token, int connT, int readT,
            IEventJournal comEventJournal, IXMLHandlerCreator handlerCreator) throws EBIException {
        this.token = token;
        this.handlerCreator = handlerCreator;
        try {
            client = new TXMLCommClient(url, connT, readT, "", "", "", comEventJournal, handlerCreator);
        } catch (EXMLCommException ex) {
            throw new EBIException("Serwis BI_CEIDG: błąd uruchomienia klienta komunikacyjnego", ex);
        }
    }

    /**
     * Dane wpisu (z adresami) dla podanego NIP; null, gdy usługa nie zwróciła wpisu.
     */
    TBICeidgDataRecord funGetMigrationDataExtendedAddressInfo(String nip) throws EBIException {
        String operationName = "GetMigrationDataExtendedAddressInfo";
        TXMLElement op = new TXMLElement("ns:" + operationName, "");
        op.addSubElement("ns:AuthToken", token);
        op.addSubElement("ns:NIP", nip);

        IXMLElement result;
        try {
            TXMLElement envelope = new TXMLElement("soapenv:Envelope", "");
            envelope.addAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
            envelope.addAttribute("xmlns:ns", NS);
            envelope.addSubElement("soapenv:Header", "");
            envelope.addSubElement("soapenv:Body", "").addSubElement(op);
            result = client.sendAndReceive(envelope,
                    new TXMLCommProperty("SOAPAction", NS + "IDataStoreProvider/" + operationName),
                    new TXMLCommProperty("content-type", "text/xml; charset=utf-8"));
        } catch (SocketTimeoutException e) {
            throw new EBIException(e.getMessage(), e);
        } catch (EXMLCommException e) {
            throw new EBIException(e.getMessage(), e);
        }

        String data;
        try {
            data = result.getSubelement("Body", operationName + "Response", operationName + "Result").getValue();
        } catch (NoSuchFieldException e) {
            throw new EBIException("Serwis BI_CEIDG: nieprawidłowa odpowiedź serwera", e);
        }
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        return TBICeidgDataRecord.create(data, handlerCreator.createHandler());
    }
}
