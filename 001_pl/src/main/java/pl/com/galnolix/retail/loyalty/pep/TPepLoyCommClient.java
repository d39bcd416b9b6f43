/*
 * Builds SOAP 1.1 requests for the loyalty server's test, award and correction operations, sends
 * them through one TXMLCommClient, and turns each reply into a result object or an
 * EPepLoyCommException. Each operation method validates its arguments, takes the innermost
 * operation element from createSoapDoc, adds its fields and calls sendAndReceive. sendAndReceive
 * climbs to the envelope with getEnvelope, sends it with a SOAPAction header from
 * createSoapProperty and unwraps the reply with getData. A reply whose status flags an error
 * becomes an exception carrying the server's code; otherwise the data element goes to the inner
 * result classes, which parse single fields.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TPepLoyCommClient {
    
    
    /**
     * Created once in the constructor and shared by every request.
     */
    final private TXMLCommClient client;
    
    /**
     * Each operation name is used three ways: as the element name in the request body, as the
     * prefix of the Response and Result elements read back, and as the SOAPAction suffix.
     */
    private static final String STestConnection = "TestConnection";
    private static final String SAwardPoints = "AwardPoints";
    private static final String SCorrectPoints = "CorrectPoints";
    
    TPepLoyCommClient(String host, int port, int timeoutSec,
            String certificate, String password, String certificateName, 
            IEventJournal journal) throws EPepLoyCommException
    {
        try {
            this.client = new TXMLCommClient(host, port, timeoutSec, 
                certificate, password, certificateName, journal);
        } catch (EXMLCommException ex) {
            // Keeping the EXMLCommException as cause makes getErrorType report XML for start-up
            // failures.
            throw new EPepLoyCommException(
                "Lojalność Polskie ePłatności: błąd uruchomienia klienta "+ 
                "komunikacyjnego", 
                ex);
        }
    }
    
    /**
     * testuje połączenie z serwerem Polskie ePłatności
     * @param tid - numer TID stanowiska
     * @throws pl.com.galnolix.retail.loyalty.pep.EPepLoyCommException
     */
    void funTestConnection(String tid) 
            throws EPepLoyCommException
    {
        // Only the length is checked, not whether the characters are digits. A null tid throws
        // NullPointerException instead of the checked exception.
        if (tid.length()!=8) {
            throw new EPepLoyCommException("TID musi mieć dokładnie 8 znaków");
        }
        TXMLElement elem = createSoapDoc(TPepLoyCommClient.STestConnection);
        elem.addSubElement("strTID", tid);
        // The returned data element is ignored, so success means sendAndReceive returned without
        // throwing.
        sendAndReceive(elem, TPepLoyCommClient.STestConnection);
    }
    
    TPepLoyResultAwardPoints funAwardPoints(String tid,
            String cardNo, IDateTime datetime, INumber amount, 
            int points, int cashier, String receipt,
            TPepLoyProduct[] products)
            throws EPepLoyCommException
    {
        // Validation runs before any XML is built, so rejected arguments never reach the network.
        if (tid.length()!=8) {
            throw new EPepLoyCommException("TID musi mieć dokładnie 8 znaków");
        }
        
        if (cashier<0 || cashier>9999) {
            throw new EPepLoyCommException("Numer kasjera musi być z zakresu 0-9999");
        }
        
        TXMLElement elem = createSoapDoc(TPepLoyCommClient.SAwardPoints);
        elem.addSubElement("strTID", tid);
        elem.addSubElement("strCardNb", cardNo);
        elem.addSubElement("dtLocalDateTime", createSoapDateTime(datetime));
        // Formatted with the pattern 0.00, giving two decimal places for the server's decimal
        // field.
        elem.addSubElement("decAmount", amount.toStringFormatted("0.00"));
        elem.addSubElement("iManualPoints", String.valueOf(points));
        elem.addSubElement("iCasheerId", String.valueOf(cashier));
        elem.addSubElement("strReceiptNb", receipt);          
        // The product list goes out as one complete serialised XML document placed in a single
        // text field, not as nested elements.
        elem.addSubElement("strReceiptProducts", createReceiptProducts(products));          

        IXMLElement doc = sendAndReceive(elem, TPepLoyCommClient.SAwardPoints);
        return new TPepLoyResultAwardPoints(doc);
    }
    
    
    /**
     * Unlike funAwardPoints, this sends no card number, no manual points and no products.
     */
    TPepLoyResultCorrectPoints funCorrectPoints(String tid,
            IDateTime datetime, INumber amount, 
            int cashier, String receipt)
            throws EPepLoyCommException
    {
        if (tid.length()!=8) {
            throw new EPepLoyCommException("TID musi mieć dokładnie 8 znaków");
        }
        
        if (cashier<0 || cashier>9999) {
            throw new EPepLoyCommException("Numer kasjera musi być z zakresu 0-9999");
        }
        
        TXMLElement elem = createSoapDoc(TPepLoyCommClient.SCorrectPoints);
        elem.addSubElement("strTID", tid);
        elem.addSubElement("dtLocalDateTime", createSoapDateTime(datetime));
        elem.addSubElement("decAmount", amount.toStringFormatted("0.00"));
        elem.addSubElement("iCasheerId", String.valueOf(cashier));
        elem.addSubElement("strReceiptNb", receipt);          

        IXMLElement doc = sendAndReceive(elem, TPepLoyCommClient.SCorrectPoints);

        return new TPepLoyResultCorrectPoints(doc);
    }
    
    
    /**
     * Both transport failures are rewrapped with their original message and cause, so getErrorType
     * reports Socket for a read timeout and XML for other communication errors. Server-reported
     * errors thrown by getData pass through unchanged.
     */
    private IXMLElement sendAndReceive(TXMLElement elem, String tag)
            throws EPepLoyCommException
    {
        try {
            // elem is the operation element deep inside the envelope, so the whole tree has to be
            // recovered before sending.
            IXMLElement envelope = getEnvelope(elem);
            IXMLElement response = client.sendAndReceive(envelope, createSoapProperty(tag));
            return getData(response, tag);                    
        } catch (SocketTimeoutException ex) {
            throw new EPepLoyCommException(ex.getMessage(), ex);
        } catch (EXMLCommException ex) {
            throw new EPepLoyCommException(ex.getMessage(), ex);
        } 
    }
    
    /**
     * Two products give root, then products, then two children from toXML, all written as one
     * UTF-8 string. An empty array gives an empty products element. A null array's
     * NullPointerException, like any other failure here, is wrapped with its cause.
     */
    private String createReceiptProducts(TPepLoyProduct[] products) throws EPepLoyCommException
    {
        try {
            TXMLElement xml = new TXMLElement("root", "");
            TXMLElement productsElem = xml.addSubElement("products", "");
            for (TPepLoyProduct product: products) {
                productsElem.addSubElement(product.toXML());
            }

            TXMLHandler utils = new TXMLHandler();
            ByteArrayOutputStream streamXML = new ByteArrayOutputStream(); 
            utils.writeXMLDocument(xml, streamXML, "UTF-8");
            return streamXML.toString("UTF-8");
        } catch (Exception ex) {
            throw new EPepLoyCommException("Błąd podczas tworzenia listy towarów do wysłania do serwera Polskie ePłatności", ex);
        } 
    }
    
    /**
     * HH gives a 24-hour clock; no time zone or fraction of a second is sent.
     */
    private String createSoapDateTime(IDateTime datetime)
    {
        //2009-01-03T09:41:00
        return datetime.toStringFormatted("yyyy-MM-dd'T'HH:mm:ss");
    }
    
    /**
     * For tag AwardPoints the path read is Body, AwardPointsResponse, AwardPointsResult, root.
     * Boolean.valueOf treats only a case-insensitive "true" as an error, so any other status value
     * counts as success. A missing element on the path, or a missing status or data element,
     * becomes a structure error with no cause, which getErrorType classifies as Unknown.
     */
    private IXMLElement getData(IXMLElement envelope, String tag) throws EPepLoyCommException 
    {
        try {
            IXMLElement doc = envelope.getSubelement("Body", tag+"Response", tag+"Result", "root");
            
            IXMLElement status = doc.getSubelement("status");
            boolean error = Boolean.valueOf(status.getSubelementValueNoThrow("error"));
            if (error==true) {
                String errCodeS = status.getSubelementValueNoThrow("error_code");
                // -1 is passed to TTools.parseInt as the default for the code text.
                int errCode = TTools.parseInt(errCodeS, -1);
                String errMessage = status.getSubelementValueNoThrow("error_message");
                throw new EPepLoyCommException(errCode, errMessage);
            }
            return doc.getSubelement("data");
        } catch (NoSuchFieldException ex) {
            throw new EPepLoyCommException("Nieprawidłowa struktura odpowiedzi serwera");
        }
    }
    
    /**
     * Follows getParent links up to the node that has no parent, which for trees built by
     * createSoapDoc is the soap:Envelope.
     */
    private IXMLElement getEnvelope(TXMLElement element) {
        IXMLElement root = element;
        while (root.getParent()!=null) {
            root = root.getParent();
        }
        return root;
    }
    
    /**
     * Returns the operation element rather than the envelope so callers can add fields to it
     * directly. Its default xmlns attribute puts those unprefixed fields in the service namespace.
     */
    private TXMLElement createSoapDoc(String tag)
    {
        TXMLElement envelope = new TXMLElement("soap:Envelope", "");
        envelope.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envelope.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        envelope.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        TXMLElement body = envelope.addSubElement("soap:Body", "");
        TXMLElement root = body.addSubElement(tag, "");
        root.addAttribute("xmlns", "http://lojalnosc.dorlavio.pl/");
        return root;
    }
    
    private TXMLCommProperty createSoapProperty(String tag)
    {
        // The value is the service namespace plus the operation name inside literal double quotes,
        // the quoted form SOAP 1.1 uses for this header.
        String s = String.format("\"http://lojalnosc.dorlavio.pl/%s\"", tag);
        return new TXMLCommProperty("SOAPAction", s);
    }
    
    /**
     * Inner, non-static class, so instances are created through a TPepLoyCommClient. Each field is
     * read from the data element's points child in its own try, so the exception names the exact
     * field that is missing or malformed.
     */
    class TPepLoyResultAwardPoints 
    {
        final String  cardNb;
        final int pointsBeforeTrx;
        final int pointsAwarded;
        
        public TPepLoyResultAwardPoints(IXMLElement doc) throws EPepLoyCommException
        {
            try {
                IXMLElement point = doc.getSubelement("points", "card_nb");
                this.cardNb = point.getValue();
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"card_nb\"", ex);
            }

            try {
                IXMLElement point = doc.getSubelement("points", "points_before_trx");
                // Integer.valueOf rejects text such as "12.5", empty text or null with
                // NumberFormatException, which is reported as an invalid value rather than as a
                // missing field.
                this.pointsBeforeTrx = Integer.valueOf(point.getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_before_trx\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_before_trx\"", ex);
            }

            try {
                IXMLElement point = doc.getSubelement("points", "points_awarded");
                this.pointsAwarded = Integer.valueOf(point.getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_awarded\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_awarded\"", ex);
            }               
        }          
    }
    
    
    
    /**
     * Same parsing pattern as TPepLoyResultAwardPoints, without a card number and with
     * points_corrected in place of points_awarded.
     */
    class TPepLoyResultCorrectPoints 
    {
        final int pointsBeforeTrx;
        final int pointsCorrected;
        
        public TPepLoyResultCorrectPoints(IXMLElement doc) throws EPepLoyCommException
        {
            try {
                IXMLElement point = doc.getSubelement("points", "points_before_trx");
                this.pointsBeforeTrx = Integer.valueOf(point.getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_before_trx\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_before_trx\"", ex);
            }

            try {
                IXMLElement point = doc.getSubelement("points", "points_corrected");
                this.pointsCorrected = Integer.valueOf(point.getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_corrected\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_corrected\"", ex);
            }               
        }          
    }    
}
