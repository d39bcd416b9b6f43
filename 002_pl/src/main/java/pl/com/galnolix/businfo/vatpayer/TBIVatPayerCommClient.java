/*
 * Sends a SOAP SprawdzNIP query for a given nip to a fixed HTTPS endpoint through one
 * TXMLCommClient built in the constructor, and turns the reply into a TBIVatPayerDataRecord.
 * sprawdzNip wraps the value, sendAndReceive adds the envelope and HTTP headers and converts
 * transport failures into EBIException, and createDataRecord reads the result code. A reply that
 * lacks the expected elements yields null instead of an exception.
 */
package pl.com.galnolix.businfo.vatpayer;

import java.net.SocketTimeoutException;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TBIVatPayerCommClient {

    private final TXMLCommClient client;
    private final IXMLHandlerCreator handlerCreator;

    /**
     * connT and readT pass unchanged to the comm client, and a failure to build that client is
     * rethrown as EBIException.
     */
    TBIVatPayerCommClient(int connT, int readT,
            String userName, String userPassword, String encoding,
            IEventJournal comEventJournal, IXMLHandlerCreator handlerCreator) throws EBIException {
        super();
        this.handlerCreator = handlerCreator;
        try {
            client = new TXMLCommClient("https://sprawdz-status-vat.mf.gov.pl",
                    connT, readT, userName, userPassword, encoding,
                    comEventJournal, handlerCreator);
        } catch (EXMLCommException ex) {
            throw new EBIException("Serwis BI_CEIDG: błąd uruchomienia klienta komunikacyjnego", ex);
        }
    }

    public TBIVatPayerDataRecord sprawdzNip(String nip) throws EBIException {
        String operationName = "SprawdzNIP";
        // The ns prefix must match the namespace that createDoc declares on the envelope.
        TXMLElement p = new TXMLElement("ns:NIP", nip);
        IXMLElement data = this.sendAndReceive(operationName, p);
        return createDataRecord(data);
    }

    /**
     * Walks Body, then WynikOperacji, then Kod and Komunikat; the Komunikat text becomes the
     * record info whatever the code is.
     */
    private TBIVatPayerDataRecord createDataRecord(IXMLElement data) {
        TBIVatService.VatStatus vatStatus = null;
        String info = null;
        boolean isError = false;
        try {
            IXMLElement body = data.getSubelement("Body");
            IXMLElement wynik = body.getSubelement("WynikOperacji");
            String kod = wynik.getSubelement("Kod").getValue();
            info = wynik.getSubelement("Komunikat").getValue();
            if (kod.equals("N")) {
                vatStatus = TBIVatService.VatStatus.NieZarejestrowany;
            } else if (kod.equalsIgnoreCase("C")) {
                vatStatus = TBIVatService.VatStatus.ZarejestrowanyJakoCzynny;
            } else if (kod.equalsIgnoreCase("Z")) {
                vatStatus = TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony;
            } else if (kod.equalsIgnoreCase("I")) {
                isError = true;
            }
        } catch (NoSuchFieldException e) {
            // A missing element ends parsing, and sprawdzNip then returns null to its caller.
            return null;
        }
        return new TBIVatPayerDataRecord(vatStatus, info, isError);
    }

    private IXMLElement sendAndReceive(String operationName, TXMLElement doc) throws EBIException {
        IXMLElement result;
        // The SOAPAction header is the service action prefix followed by operationName, so
        // SprawdzNIP produces an action ending in /SprawdzNIP.
        try {
            //SOAP wrapper
            doc = createDoc(operationName, doc);
            //SOAP headers
            TXMLCommProperty soapAction = new TXMLCommProperty(
                    "SOAPAction",
                    "http://www.mf.gov.pl/uslugiBiznesowe/uslugiDomenowe/AP/WeryfikacjaVAT/2018/03/01/WeryfikacjaVAT/" + operationName);
            TXMLCommProperty contentType = new TXMLCommProperty("content-type", "text/xml");
            TXMLCommProperty charset = new TXMLCommProperty("Accept-Charset", "UTF-8");
            result = client.sendAndReceive(doc, soapAction, contentType, charset);
        } catch (SocketTimeoutException e) {
            // Timeouts and comm errors both become EBIException, keeping the original message and
            // cause.
            throw new EBIException(e.getMessage(), e);
        } catch (EXMLCommException e) {
            throw new EBIException(e.getMessage(), e);
        }
        return result;
    }

    private TXMLElement createDoc(String operationName, TXMLElement dataElement) {
        //SOAP wrapper
        TXMLElement envelope = new TXMLElement("soapenv:Envelope", "");
        // The soapenv and ns prefixes are declared on the root so the ns:NIP element placed in the
        // body resolves; the Header element stays empty.
        envelope.addAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
        envelope.addAttribute("xmlns:ns", "http://www.mf.gov.pl/uslugiBiznesowe/uslugiDomenowe/AP/WeryfikacjaVAT/2018/03/01");
        envelope.addSubElement("soapenv:Header", "");
        TXMLElement body = envelope.addSubElement("soapenv:Body", "");
        body.addSubElement(dataElement);
        return envelope;
    }

}
