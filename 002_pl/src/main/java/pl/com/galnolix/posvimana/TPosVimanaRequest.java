/*
 * Parses one received XML message into an element tree and picks out its MessageType and MessageID
 * children. Any failure during parsing or extraction leaves the type as Unknown. Field lookups
 * search the root's direct children, or one level below a named child, and return an empty string
 * whenever nothing matches or the tree is absent. The tree can be written back out as bytes or as
 * a string.
 */
package pl.com.galnolix.posvimana;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TPosVimanaRequest {
    TXMLElement request;
    MessageIncoming messageType;
    /**
     * Stays null when the message has no MessageID element.
     */
    UUID messageID;

    /**
     * Leaves request null, so every getField call returns an empty string and the serializers
     * write nothing useful.
     */
    TPosVimanaRequest() {
        super();

        messageType = MessageIncoming.Unknown;
    }

    TPosVimanaRequest(byte[] data) {
        super();

        try {
            // Strips line breaks and runs of spaces, then relabels a utf-16 declaration as UTF-8
            // so it matches the bytes passed to the parser; whitespace inside values is also lost.
            // bytes2String maps each byte to the char of the same code, so ISO-8859-1 gives back
            // the received bytes.
            byte[] newData = TTools.bytes2String(data).replaceAll("\r", "").replaceAll("\n", "")
                    .replaceAll("    ", "").replaceAll("  ", "").replaceAll("utf-16", "UTF-8").getBytes(StandardCharsets.ISO_8859_1);

            TXMLHandler handler = new TXMLHandler();
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // do not resolve external entities from incoming messages
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
            }
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);

            reader.parse(new InputSource(new ByteArrayInputStream(newData)));

            // The root element carries the message fields as direct children; the cast relies on
            // the handler building TXMLElement nodes.
            request = (TXMLElement) handler.getRootElement();
            for (IXMLElement element : request.getSubelements()) {
                // valueOf is case-sensitive and throws on any name outside the enum. For example,
                // "signon" falls to the catch and the type becomes Unknown.
                if (element.getName().equals("MessageType"))
                    messageType = MessageIncoming.valueOf(element.getValue().trim());

                // A malformed ID throws and the catch sets Unknown, even when a valid MessageType
                // was already read.
                if (element.getName().equals("MessageID"))
                    messageID = UUID.fromString(element.getValue());
            }
        } catch (Exception e) {
            messageType = MessageIncoming.Unknown;
        }
    }

    /**
     * Returns the value of the first direct child with this name. No match, or a null tree, gives
     * an empty string.
     */
    public String getField(String name) {
        try {
            for (IXMLElement element : request.getSubelements()) {
                if (element.getName().equals(name))
                    return element.getValue();
            }
        } catch (Exception e) {
        }

        return new String();
    }

    /**
     * Checks every child named elementName, not just the first, and returns the first inner match.
     */
    public String getField(String elementName, String name) {
        try {
            for (IXMLElement element : request.getSubelements()) {
                if (element.getName().equals(elementName)) {
                    for (IXMLElement subelement : element.getSubelements()) {
                        if (subelement.getName().equals(name))
                            return subelement.getValue();
                    }
                }
            }
        } catch (Exception e) {
        }

        return new String();
    }

    public UUID getID() {
        return messageID;
    }

    public MessageIncoming getType() {
        return messageType;
    }

    /**
     * Serialization errors are swallowed, so the stream may be empty or partly written.
     */
    public ByteArrayOutputStream getDataAsOutputStream() {
        TXMLHandler handler = new TXMLHandler();

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        try {
            handler.writeXMLDocument(request, data, false);
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Uses the same false flag as getDataAsOutputStream. toString decodes the bytes with the
     * platform default charset.
     */
    public String getDataAsString() {
        TXMLHandler handler = new TXMLHandler();

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        try {
            handler.writeXMLDocument(request, data, false);
        } catch (Exception e) {
        }

        return data.toString();
    }

    /**
     * Names must equal the MessageType text exactly after trimming. Unknown marks every failed or
     * unrecognised message.
     */
    enum MessageIncoming {
        BeginTransaction, CancelStep, InputResponse, RecallTransaction, RequestTotals, SignOff, SignOn, Tender, TotalDiscount, TotalTransaction, TransactionCode, VoidTransaction, KioskHeartbeat, Float, CashDeclaration, AgeCheckResponse, FunctionCheck, CardStatus, VatNumber, CustomerDetails, PrintReport, PrintLastFiscalReceipt, JEReport, EnterTendering, ConfirmItemResponse, PriceEnquiry, VoidItem, ItemDiscount, ItemPurchase, PriceOverride, LoyaltyCard, ScannerState, Unknown
    }

}
