/*
 * SOAP client for the coupon server, built on TXMLCommClient. Each operation starts its request
 * with createSoapDoc, which adds the shared identity block from login, tid and mid. The operation
 * then appends its own fields and sends the whole envelope through sendAndReceive with a matching
 * SOAPAction header. getData turns any response_code other than OK into EPepCpNativeException.
 * Transport errors and missing reply elements become EPepCpCommunicationException, and voucher
 * calls parse the accepted reply into TPepCpVoucherResult.
 */
package pl.com.galnolix.coupons.pep;

import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TPepCpCommClient {

    private final TXMLCommClient client;
    private final String posSoftVersion;
    private final String login;
    private final String tid;
    private final String mid;
    
    /**
     * Each name is used three times: as the request element, as the prefix of the expected reply
     * elements and as the SOAPAction suffix, so each must match the server's operation name
     * exactly.
     */
    private static final String SConnectionTest = "ConnectionTest";
    private static final String SIssueVoucher   = "IssueVoucher";
    private static final String SUseVoucher     = "UseVoucher";
    private static final String SCancel         = "Cancel";
    
    /**
     * A TXMLCommClient start-up failure is wrapped in EPepCpCommunicationException; the address,
     * timeouts, key storage and SSL protocol are passed straight to that client.
     */
    TPepCpCommClient(String strAddress, int connTimeout, int readTimeout, String strKeyStorage, String strKeyStoragePassword, String strSSLProtocol, IEventJournal journal,
            String posVendor, String posVersion, String login, String tid, String mid) throws EPepCpCommunicationException {
        
        try {
            client = new TXMLCommClient(strAddress, connTimeout, readTimeout, strKeyStorage, strKeyStoragePassword, strSSLProtocol, journal, new TXMLHandlerCreator());
        } catch (EXMLCommException ex) {
            throw new EPepCpCommunicationException("Lojalność Polskie ePłatności: błąd uruchomienia klienta komunikacyjnego", ex);
        }
        
        this.login = login;
        this.tid = tid;
        this.mid = mid;
        // Produces text shaped like "posVendor ver. posVersion, JVM: vendor version, OS: name"
        // from the arguments and JVM system properties.
        posSoftVersion = String.format("%s ver. %s, JVM: %s %s, OS: %s", posVendor, posVersion, System.getProperty("java.vendor"), System.getProperty("java.version"), System.getProperty("os.name"));
    }
    
    void funConnectionTest() throws EPepCpCommunicationException, EPepCpNativeException {
        // Sends only the identity block; the call succeeds when the server answers with
        // response_code OK, and the reply body is discarded.
        sendAndReceive(createSoapDoc(SConnectionTest), SConnectionTest);
    }
    
    TPepCpVoucherResult funIssueVoucher(int patternId, INumber amount, int amountMultiplier) throws EPepCpCommunicationException, EPepCpNativeException {
        final TXMLElement doc = createSoapDoc(SIssueVoucher);
        doc.addSubElement("pattern_id", String.valueOf(patternId));
        // The amount is sent as an integer number of hundredths, so 12.50 times 100 is sent as
        // 1250.
        doc.addSubElement("coupon_amount", String.valueOf(amount.multiply(TNumbersFactory.HUNDRED).asInt()));
        doc.addSubElement("amount_multiplier", String.valueOf(amountMultiplier));
        final IXMLElement result = sendAndReceive(doc, SIssueVoucher);
        // A reply without the fields TPepCpVoucherResult needs is reported as a structure error,
        // which getErrorType classifies as XML.
        try {
            return new TPepCpVoucherResult(result);
        } catch (NoSuchFieldException ex) {
            throw new EPepCpCommunicationException("Nieprawidłowa struktura odpowiedzi serwera", ex);
        }
    }
    
    TPepCpVoucherResult funUseVoucher(String barcode) throws EPepCpCommunicationException, EPepCpNativeException {
        final TXMLElement doc = createSoapDoc(SUseVoucher);
        doc.addSubElement("barcode", barcode);
        final IXMLElement result = sendAndReceive(doc, SUseVoucher);
        try {
            return new TPepCpVoucherResult(result);
        } catch (NoSuchFieldException ex) {
            throw new EPepCpCommunicationException("Nieprawidłowa struktura odpowiedzi serwera", ex);
        }    
    }
    
    void funCancel(String rrn) throws EPepCpCommunicationException, EPepCpNativeException {
        final TXMLElement doc = createSoapDoc(SCancel);
        doc.addSubElement("rrn", rrn);
        sendAndReceive(doc, SCancel);
    }
    
    private IXMLElement sendAndReceive(TXMLElement doc, String method) throws EPepCpCommunicationException, EPepCpNativeException {
         try {
            // The server must receive the full envelope, not the method element, so getEnvelope
            // climbs back to the root before sending.
            return getData(client.sendAndReceive(getEnvelope(doc), createSoapProperty(method)), method);
        } catch (SocketTimeoutException ex) {
            // Both failures keep the original exception as cause, so getErrorType can tell a
            // timeout from a receive error.
            throw new EPepCpCommunicationException(ex.getMessage(), ex);
        } catch (EXMLCommException ex) {
            throw new EPepCpCommunicationException(ex.getMessage(), ex);          
        }
    }
    
    private IXMLElement getData(IXMLElement doc, String method) throws EPepCpCommunicationException, EPepCpNativeException {
        try {
            // The status sits under Body/<method>Response/<method>Result; if that path is missing,
            // NoSuchFieldException is thrown and mapped below.
            final IXMLElement resElement = doc.getSubelement("Body", method + "Response", method + "Result");
            final String strResponseCode = resElement.getSubelementValueNoThrow("response_code");
            
            // Any code other than "OK" means the server refused; the code and its extended
            // information are carried in EPepCpNativeException.
            if (!strResponseCode.equals("OK")) {
                final String strError = resElement.getSubelementValueNoThrow("error_extended_information");
                throw new EPepCpNativeException(strResponseCode, strError);
            }
            
            // Returns the <method>Response element, not its Result child, so TPepCpVoucherResult
            // is given the outer element.
            return doc.getSubelement("Body", method + "Response");
        } catch (NoSuchFieldException ex) {
            throw new EPepCpCommunicationException("Nieprawidłowa struktura odpowiedzi serwera", ex);
        }
    }
    
    private IXMLElement getEnvelope(TXMLElement doc) {
        // createSoapDoc returns the method element two levels below the root, so following the
        // parent links leads back to soap:Envelope.
        IXMLElement element = doc;
        while (element.getParent() != null) element = element.getParent();
        return element;
    }
    
    private TXMLElement createSoapDoc(String method) {
        // SOAP envelope with the XML Schema namespaces; its body holds one element named after the
        // method, with its own default namespace and an identity block.
        final TXMLElement envelope = new TXMLElement("soap:Envelope", "");
        envelope.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        final TXMLElement docElement = envelope.addSubElement("soap:Body", "").addSubElement(method, "");
        docElement.addAttribute("xmlns", "http://dorlavio.pl/");
        final TXMLElement identEl = docElement.addSubElement("identity", "");
        identEl.addSubElement("login", this.login);
        identEl.addSubElement("tid", this.tid);
        identEl.addSubElement("mid", this.mid);
 
        return docElement;
    }
    
    private TXMLCommProperty createSoapProperty(String method) {
        // The header value is wrapped in double quotes and ends with the method name, for example
        // /IssueVoucher.
        String strName = String.format("\"http://pep.pl/%s\"", method);
        return new TXMLCommProperty("SOAPAction", strName);
    }

}
