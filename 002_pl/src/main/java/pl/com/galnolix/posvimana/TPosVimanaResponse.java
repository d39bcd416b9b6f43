/*
 * Builds one outgoing XML message whose root element is named after its MessageOutgoing type.
 * Every message starts with a random MessageID and a MessageType child. The addField overloads
 * append values, optionally grouped under a container child that is reused by name, and pass each
 * value through a character conversion first. The finished tree is written out as bytes or as a
 * string.
 */
package pl.com.galnolix.posvimana;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TPosVimanaResponse {
    TXMLElement response;
    MessageOutgoing messageType;
    UUID messageID;

    /**
     * The root name and the MessageType text usually match. For example, InputRequest yields root
     * InputRequest with MessageType InputRequest. For POSError, the root stays POSError while the
     * MessageType text is PosError.
     */
    TPosVimanaResponse(MessageOutgoing messageType) {
        super();

        this.messageType = messageType;

        messageID = UUID.randomUUID();

        response = new TXMLElement(messageType.toString(), "");
        response.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        response.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

        response.addSubElement("MessageID", messageID.toString());
        if (messageType == MessageOutgoing.POSError)
            response.addSubElement("MessageType", "PosError");
        else
            response.addSubElement("MessageType", messageType.toString());
    }

    /**
     * A null value adds nothing, so optional fields can be passed without checking them first.
     */
    public void addField(String name, String value) {
        if (value != null)
            response.addSubElement(name, encodeValue(value));
    }

    /**
     * Reuses the first existing child named elementName, so repeated calls group their fields
     * under one container. Otherwise a new container is appended at the end.
     */
    public void addField(String elementName, String name, String value) {
        if (value != null) {
            TXMLElement element = null;
            for (IXMLElement subelement : response.getSubelements()) {
                if (subelement.getName().equals(elementName)) {
                    element = (TXMLElement) subelement;

                    break;
                }
            }
            if (element == null) {
                element = new TXMLElement(elementName, "");
                response.addSubElement(element);
            }

            element.addSubElement(name, encodeValue(value));
        }
    }

    /**
     * Unlike the other overloads, each call adds a new element named name. Three calls with
     * KeyEntry therefore give three KeyEntry elements in one container. Only values are converted;
     * keys are used as element names unchanged.
     */
    public void addField(String elementName, String name, TPosVimanaResposneField... fields) {
        TXMLElement element = null;
        for (IXMLElement subelement : response.getSubelements()) {
            if (subelement.getName().equals(elementName)) {
                element = (TXMLElement) subelement;

                break;
            }
        }
        if (element == null) {
            element = new TXMLElement(elementName, "");
            response.addSubElement(element);
        }

        TXMLElement field = new TXMLElement(name, "");
        element.addSubElement(field);

        for (TPosVimanaResposneField f : fields)
            field.addSubElement(new TXMLElement(f.key, encodeValue(f.value)));
    }

    public UUID getID() {
        return messageID;
    }

    public MessageOutgoing getType() {
        return messageType;
    }

    public ByteArrayOutputStream getDataAsOutputStream() {
        TXMLHandler handler = new TXMLHandler();

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        try {
            handler.writeXMLDocument(response, data, false);
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Passes true where getDataAsOutputStream passes false, so the two outputs of the same message
     * may differ in layout.
     */
    public String getDataAsString() {
        TXMLHandler handler = new TXMLHandler();

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        try {
            handler.writeXMLDocument(response, data, true);
        } catch (Exception e) {
        }

        return data.toString();
    }

    /**
     * Converts the value with TTools.convertPl from the UTF8 set to the ASCII set before storing
     * it.
     */
    private String encodeValue(String value) {
        value = TTools.convertPl(value, TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);

        return value;
    }

    public enum MessageOutgoing {
        AgeCheck, ChangeDue, CustomerCard, DisplayData, FunctionResponse, InputRequest, ItemInfo, ListeningState, LoyaltyCardResponse, OperatorInfo, PanelInfo, PaperLow, PartialRecall, POSError, PosHeartbeat, RecallState, ReceiptData, StatusInfo, TenderAccepted, TenderEntered, TenderInProgress, TimeRestrictedItems, Totals, TransactionFinished, TransactionStarted, TransactionVoided, CardStatusResponse, ConfirmItem, ConfirmWeight, IgnoreNextWeight, PriceEnquiryResponse, PriceOverrideResponse, ItemDiscountResponse, Unknown
    }

    /**
     * Each instance becomes one child element, with key as its name and value as its text.
     */
    public static class TPosVimanaResposneField {
        public String key;
        public String value;
    }
}
