/*
 * Calls two operations of an eVoucher SOAP service in turn through one shared TXMLCommClient:
 * EnablePrepaidKeyDownload, then GetPrepaidKey. For each call, createSoapDoc builds the envelope
 * and hands back the operation element so that parameters can be added to it. sendAndReceive then
 * climbs back to the envelope with getEnvelope, attaches the SOAPAction from createSoapProperty
 * and passes the reply to getData. getData unwraps the response, turns a server-reported error
 * into an exception and returns the data element.
 */
package test;

import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

public class TTestXMLCommOpteamEVoucher {

    private TXMLCommClient client;

    public static void main(String[] args) throws Exception {
        new TTestXMLCommOpteamEVoucher().run();
    }

    private void run() throws Exception {

        IEventJournal log = EventJournalFactory.createEventJournalConsole();

        client = new TXMLCommClient("https://webservices.example/eVoucherWS/",
                10000,
                45000,
                "d:\\Instrukcje\\eVoucher\\JKS\\client.jks",
                "KEYSTORE_PASSWORD",
                "pepclient",
                log,
                new TXMLHandlerCreator());

        {
            TXMLElement data = createSoapDoc("EnablePrepaidKeyDownload");
            data.addSubElement("strTID", "TERMINAL_ID");
            IXMLElement retVal = sendAndReceive(data, "EnablePrepaidKeyDownload");
        }
        {
            TXMLElement data = createSoapDoc("GetPrepaidKey");
            data.addSubElement("strTID", "TERMINAL_ID");
            IXMLElement retVal = sendAndReceive(data, "GetPrepaidKey");
        }

        Object o = null;

    }

    /**
     * Returns the innermost operation element, not the envelope, so callers can add parameters
     * directly. For example, metoda GetPrepaidKey yields Envelope, then Body, then GetPrepaidKey
     * in the service namespace.
     */
    private TXMLElement createSoapDoc(String metoda) {

        TXMLElement data = new TXMLElement("soap:Envelope", "");
        data.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        data.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        data.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        TXMLElement dataRequest = data.addSubElement("soap:Body", "");
        TXMLElement dataConnect = dataRequest.addSubElement(metoda, "");
        dataConnect.addAttribute("xmlns", "http://evoucher.example/");
        return dataConnect;
    }

    private TXMLCommProperty createSoapProperty(String metoda) {
        // Puts the method name after the namespace inside literal quotes; for example,
        // GetPrepaidKey gives a quoted action ending in /GetPrepaidKey.
        String strActive = String.format("\"http://evoucher.example/%s\"", metoda);
        return new TXMLCommProperty("SOAPAction", strActive);
    }

    private IXMLElement getEnvelope(TXMLElement xml) {
        // Follows getParent until it returns null, so starting from an operation element it climbs
        // through soap:Body up to soap:Envelope.
        IXMLElement elt = xml;
        while (elt.getParent() != null) {
            elt = elt.getParent();
        }
        return elt;
    }

    private IXMLElement sendAndReceive(TXMLElement xml, String todo) throws Exception {
        try {
            IXMLElement retVal = client.sendAndReceive(getEnvelope(xml),
                    createSoapProperty(todo),
                    new TXMLCommProperty("Content-Encoding", "identity"));
            return getData(retVal, todo);
        }
        catch (SocketTimeoutException ex){
            throw new Exception(ex.getMessage(), ex);
        }
        catch (EXMLCommException ex){
            throw new Exception(ex.getMessage(), ex);
        }
    }

    private IXMLElement getData(IXMLElement retVal, String todo) throws Exception {
        try {
            IXMLElement resp = retVal.getSubelement(
                    "Body", todo + "Response", todo + "Result", "root");
            IXMLElement status = resp.getSubelement("status");
            // Boolean.valueOf is true only for the text true in any letter case, so a missing or
            // different error value counts as success.
            if (Boolean.valueOf(status.getSubelementValueNoThrow("error"))) {
                String error_code = status.getSubelementValueNoThrow("error_code");
                String error_message = status.getSubelementValueNoThrow("error_message");
                throw new Exception(error_message);
            }
            return resp.getSubelement("data");
        } catch (NoSuchFieldException ex) {
            throw new Exception("Nieprawidłowa struktura odpowiedzi serwera");
        }
    }

}
