/*
 * Builds SOAP requests for a loyalty points service, sends them through one shared TXMLCommClient
 * and turns the replies into small result objects. Each fun* method checks its arguments locally,
 * gets the action element of a fresh envelope from createSoapDoc, and adds the call parameters to
 * it as subelements. sendAndReceive then climbs back to the envelope root and posts it with a
 * SOAPAction header. getData unwraps the reply and turns a server-reported error status into
 * EPepLoyCommException, so result constructors only ever see the data element of a successful
 * reply.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TPepLoyCommClient {
    /**
     * Created once in the constructor; every request of this instance goes through it.
     */
    final private TXMLCommClient client;

    /**
     * Each action name is used three times: as the request body element, as the prefix of the
     * Response and Result elements that getData looks for, and inside the SOAPAction header. It
     * must therefore match the server's operation name exactly.
     */
    private static final String STestConnection = "TestConnection";
    private static final String SAwardPoints = "AwardPoints";
    private static final String SCorrectPoints = "CorrectPoints";
    private static final String SGetCardDetails = "GetCardDetails";

    /**
     * Result of GetCardDetails, parsed from the card_details child of the data element.
     */
    class TPepLoyResultGetCardDetails {
        final String cardNb;
        final int balance;
        final int initialBalance;
        final int group;
        final IDateTime validityDate;
        final boolean blocked;
        final String clientName;

        private TPepLoyResultGetCardDetails(final IXMLElement aElement) throws EPepLoyCommException {
            try {
                // If card_details is missing, getSubelement throws NoSuchFieldException, which is
                // reported below as bad client data.
                final IXMLElement lCardDetails = aElement.getSubelement("card_details");
                cardNb = lCardDetails.getSubelementValueNoThrow("card_nb");
                // The 0 passed to TTools.parseInt is the fallback used when the field can't be
                // read as a number; initial_balance and group below are read the same way.
                balance = TTools.parseInt(lCardDetails.getSubelementValueNoThrow("balance"), 0);
                initialBalance = TTools.parseInt(lCardDetails.getSubelementValueNoThrow("initial_balance"), 0);
                IDateTime vd;
                // An unparseable validity_date doesn't fail the call. It falls back to a date
                // built from constants, and if that also throws, to
                // TDateTimeFactory.createDateTime() with no arguments.
                try {
                    vd = TDateTimeFactory.createDateTimeSOAP(lCardDetails.getSubelementValueNoThrow("validity_date"));
                } catch (EInvalidDateTimeException ex) {
                    try {
                        vd = TDateTimeFactory.createDateTime(2050, 12, 31);
                    } catch (EInvalidDateTimeException ex1) {
                        vd = TDateTimeFactory.createDateTime();
                    }
                }
                validityDate = vd;
                group = TTools.parseInt(lCardDetails.getSubelementValueNoThrow("group"), 0);
                clientName = lCardDetails.getSubelementValueNoThrow("client_name");
                // Only the exact text "Y" marks the card as blocked; "y" or "N" give false.
                blocked = lCardDetails.getSubelementValueNoThrow("blocked").equals("Y");
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Błędne dane klienta przysłane przez serwer Polskie ePłatności", ex);
            }
        }
    }

    /**
     * Result of CorrectPoints. Unlike card details, a missing or non-integer value fails the whole
     * parse instead of defaulting.
     */
    class TPepLoyResultCorrectPoints {
        final int pointsBeforeTrx;
        final int pointsCorrected;

        private TPepLoyResultCorrectPoints(final IXMLElement aElement) throws EPepLoyCommException {
            try {
                // Integer.valueOf rejects values such as "12.5" or "" with NumberFormatException.
                // Each field has its own try so the message names the failing field.
                pointsBeforeTrx = Integer.valueOf(aElement.getSubelement("points", "points_before_trx").getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_before_trx\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_before_trx\"", ex);
            }
            try {
                pointsCorrected = Integer.valueOf(aElement.getSubelement("points", "points_corrected").getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_corrected\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_corrected\"", ex);
            }
        }
    }

    /**
     * Result of AwardPoints: the card number as returned under points, plus the balance before the
     * transaction and the points awarded, each checked the same way as in
     * TPepLoyResultCorrectPoints.
     */
    class TPepLoyResultAwardPoints {
        final String cardNb;
        final int pointsBeforeTrx;
        final int pointsAwarded;

        private TPepLoyResultAwardPoints(final IXMLElement aElement) throws EPepLoyCommException {
            try {
                cardNb = aElement.getSubelement("points", "card_nb").getValue();
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"card_nb\"", ex);
            }
            try {
                pointsBeforeTrx = Integer.valueOf(aElement.getSubelement("points", "points_before_trx").getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_before_trx\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_before_trx\"", ex);
            }
            try {
                pointsAwarded = Integer.valueOf(aElement.getSubelement("points", "points_awarded").getValue());
            } catch (NumberFormatException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności przysłał nieprawidłową wartość w polu \"points_awarded\"", ex);
            } catch (NoSuchFieldException ex) {
                throw new EPepLoyCommException("Serwer Polskie ePłatności nie przysłał pola \"points_awarded\"", ex);
            }
        }
    }

    /**
     * Timeouts are in seconds and go straight to TXMLCommClient together with the key store
     * settings. A startup failure is rethrown as EPepLoyCommException.
     */
    TPepLoyCommClient(final String aHost, final int aConnectTimeoutSec, final int aReadTimeoutSec,
            final String aKeyStoragePath, final String aKeyStoragePassword, final String aKeyPassword,
            final IEventJournal aEventJournal) throws EPepLoyCommException {
        try {
            this.client = new TXMLCommClient(aHost, aConnectTimeoutSec, aReadTimeoutSec,
                    aKeyStoragePath, aKeyStoragePassword, aKeyPassword, aEventJournal, new TXMLHandlerCreator());
        } catch (EXMLCommException ex) {
            throw new EPepLoyCommException("Lojalność Polskie ePłatności: błąd uruchomienia klienta komunikacyjnego", ex);
        }
    }

    /**
     * Has no result, but getData still throws if the reply lacks the expected structure or reports
     * an error, so a normal return means the server answered without an error status.
     */
    void funTestConnection(final String aTID) throws EPepLoyCommException {
        // Only the length is checked, before any network traffic. For example, "1234567" is
        // rejected, while eight letters pass.
        if (aTID.length() != 8) {
            throw new EPepLoyCommException("TID musi mieć dokładnie 8 znaków");
        }
        TXMLElement send = createSoapDoc(STestConnection);
        send.addSubElement("strTID", aTID);
        //  brak danych w odpowiedzi
        sendAndReceive(send, STestConnection);
    }

    TPepLoyResultAwardPoints funAwardPoints(final String aTID, final String aDesiredCardNb,
            final IDateTime aLocalDateTime, final INumber aAmount2, final INumber aAmount, final int aManualPoints,
            final int aCashierId, final String aReceiptNb, final TPepLoyProduct[] aReceiptProducts) throws EPepLoyCommException {
        if (aTID.length() != 8) {
            throw new EPepLoyCommException("TID musi mieć dokładnie 8 znaków");
        }
        // The range is inclusive: 0 and 9999 pass, 10000 or -1 throw before anything is sent.
        if ((aCashierId < 0) || (aCashierId > 9999)) {
            throw new EPepLoyCommException("Numer kasjera musi być z zakresu 0-9999");
        }
        TXMLElement send = createSoapDoc(SAwardPoints);
        send.addSubElement("strTID", aTID);
        send.addSubElement("strCardNb", aDesiredCardNb);
        send.addSubElement("dtLocalDateTime", createSoapDateTime(aLocalDateTime));
        // Amounts are formatted with the pattern "0.00", so 12.5 is sent as "12.50". aAmount goes
        // to decAmount and aAmount2 to decAmount2, even though aAmount2 comes first in the
        // parameter list.
        send.addSubElement("decAmount", aAmount.toStringFormatted("0.00"));
        send.addSubElement("decAmount2", aAmount2.toStringFormatted("0.00"));
        send.addSubElement("iManualPoints", String.valueOf(aManualPoints));
        send.addSubElement("iCasheerId", String.valueOf(aCashierId));
        send.addSubElement("strReceiptNb", aReceiptNb);
        // The whole product list is serialized to an XML string and sent as the text of this one
        // element.
        send.addSubElement("strReceiptProducts", createReceiptProducts(aReceiptProducts));
        IXMLElement resp = sendAndReceive(send, SAwardPoints);
        return new TPepLoyResultAwardPoints(resp);
    }

    /**
     * Uses the same TID and cashier checks as funAwardPoints but sends no card number or products.
     */
    TPepLoyResultCorrectPoints funCorrectPoints(final String aTID, final IDateTime aDateTime,
            final INumber aAmount, final int aCashierId, final String aReceiptNb) throws EPepLoyCommException {
        if (aTID.length() != 8) {
            throw new EPepLoyCommException("TID musi mieć dokładnie 8 znaków");
        }
        if ((aCashierId < 0) || (aCashierId > 9999)) {
            throw new EPepLoyCommException("Numer kasjera musi być z zakresu 0-9999");
        }
        TXMLElement send = createSoapDoc(SCorrectPoints);
        send.addSubElement("strTID", aTID);
        send.addSubElement("dtLocalDateTime", createSoapDateTime(aDateTime));
        send.addSubElement("decAmount", aAmount.toStringFormatted("0.00"));
        send.addSubElement("iCasheerId", String.valueOf(aCashierId));
        send.addSubElement("strReceiptNb", aReceiptNb);
        IXMLElement resp = sendAndReceive(send, SCorrectPoints);
        return new TPepLoyResultCorrectPoints(resp);
    }

    /**
     * Unlike the other calls with parameters, this one makes no local checks of TID or card number
     * before sending.
     */
    TPepLoyResultGetCardDetails funGetCardDetails(final String aTID, final String aCardNb) throws EPepLoyCommException {
        TXMLElement send = createSoapDoc(SGetCardDetails);
        send.addSubElement("strTID", aTID);
        send.addSubElement("strCardNb", aCardNb);
        IXMLElement resp = sendAndReceive(send, SGetCardDetails);
        return new TPepLoyResultGetCardDetails(resp);
    }

    private IXMLElement sendAndReceive(final TXMLElement aElement, final String aAction) throws EPepLoyCommException {
        try {
            // Sent as an extra property on every request, next to the SOAPAction header.
            TXMLCommProperty accEncoding = new TXMLCommProperty("Content-Encoding", "identity");
            // createSoapDoc hands callers the inner action element, so the full document to send
            // has to be recovered from its root.
            IXMLElement recv = client.sendAndReceive(getEnvelope(aElement),
                    createSoapProperty(aAction), accEncoding
            );
            return getData(recv, aAction);
        } catch (SocketTimeoutException ex) {
            throw new EPepLoyCommException(ex.getMessage(), ex);
        } catch (EXMLCommException ex) {
            throw new EPepLoyCommException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds root/products with one child per product from p.toXML(), writes it as UTF-8 bytes and
     * decodes them back into a String. An empty array gives an empty products element. Any
     * exception, including one from toXML, is wrapped with a product-list message.
     */
    private String createReceiptProducts(final TPepLoyProduct[] aProducts) throws EPepLoyCommException {
        try {
            TXMLElement root = new TXMLElement("root", "");
            final TXMLElement lProductsEl = root.addSubElement("products", "");
            for (TPepLoyProduct p : aProducts) {
                lProductsEl.addSubElement(p.toXML());
            }
            TXMLHandler xmlDocumentHandler = new TXMLHandler();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            xmlDocumentHandler.writeXMLDocument(root, bos, "UTF-8");
            return bos.toString("UTF-8");
        } catch (Exception ex) {
            throw new EPepLoyCommException("Błąd podczas tworzenia listy towarów do wysłania do serwera Polskie ePłatności", ex);
        }
    }

    /**
     * The literal 'T' separates date and time; no time zone or fraction of a second is added.
     */
    private String createSoapDateTime(final IDateTime aDateTime) {
        return aDateTime.toStringFormatted("yyyy-MM-dd'T'HH:mm:ss");
    }

    /**
     * For AwardPoints, the path is Body/AwardPointsResponse/AwardPointsResult/root.
     * Boolean.valueOf treats only "true", in any letter case, as an error; any other text,
     * including none, counts as success.
     */
    private IXMLElement getData(final IXMLElement aEnvelope, final String aAction) throws EPepLoyCommException {
        try {
            IXMLElement data = aEnvelope.getSubelement("Body", aAction + "Response", aAction + "Result", "root");
            IXMLElement status = data.getSubelement("status");
            boolean hasError = Boolean.valueOf(status.getSubelementValueNoThrow("error"));
            if (hasError) {
                final String errorCode = status.getSubelementValueNoThrow("error_code");
                final String errorMessage = status.getSubelementValueNoThrow("error_message");
                // A missing or non-numeric error_code becomes -1, and the server's message is
                // passed on as it stands.
                throw new EPepLoyCommException(TTools.parseInt(errorCode, -1), errorMessage);
            } else {
                return data.getSubelement("data");
            }
        } catch (NoSuchFieldException ex) {
            // Any missing element on the path, or a missing status or data element, ends here as a
            // generic structure error without the original cause.
            throw new EPepLoyCommException("Nieprawidłowa struktura odpowiedzi serwera");
        }
    }

    /**
     * Follows getParent links until it reaches the element that has no parent.
     */
    private IXMLElement getEnvelope(final TXMLElement aNode) {
        IXMLElement res = aNode;
        while (res.getParent() != null) {
            res = res.getParent();
        }
        return res;
    }

    /**
     * Returns the action element, not the envelope, so callers can add parameters directly to it.
     * The service namespace is set as the default xmlns on that element only.
     */
    private TXMLElement createSoapDoc(final String aAction) {
        TXMLElement res = new TXMLElement("soap:Envelope", "");
        res.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        res.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        res.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        TXMLElement body = res.addSubElement("soap:Body", "");
        body = body.addSubElement(aAction, "");
        body.addAttribute("xmlns", "http://lojalnosc.dorlavio.pl/");
        return body;
    }

    private TXMLCommProperty createSoapProperty(final String aAction) {
        // The header value is the service namespace followed by the action name, wrapped in
        // literal double quotes.
        final String SAction = String.format("\"http://lojalnosc.dorlavio.pl/%s\"", aAction);
        return new TXMLCommProperty("SOAPAction", SAction);
    }

}
