/*
 * Wraps one XML message exchanged with the other side of the link. A received message is parsed
 * from bytes by a SAX reader into a TXMLElement tree. An outgoing one is built as a "message"
 * element with a "fields" child that addField fills. The getters read the name and field values
 * from whichever tree was set last, and serialize it back to bytes or text. addField works only
 * after InitMessage(MessageToTB), since only that call sets fields.
 */
package pl.com.galnolix.posncr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TSSCOMessage {
	
/**
 * Root "message" element; replaced by each InitMessage call and read by every getter.
 */
TXMLElement message;
/**
 * The "fields" child of an outgoing message; set only when building, never when parsing.
 */
TXMLElement fields;

	TSSCOMessage(){
		

	} 

	/**
	 * Names for outgoing messages; the constant's toString() becomes the "name" attribute.
	 */
	enum MessageToTB{Balance, InitializationComplete, PosState, Loan, SignOn, Pickup, SignOff, ValidateUserId,
						Heartbeat, DataNeeded, StartTransaction, TenderAccepted, TenderException,
						Receipt, ItemSold, TransactionSuspended, TransactionException, ItemVoided, ItemException,
						ItemPriceChanged, ItemQuantityChanged, Totals, TransactionVoided, EndTransaction,
						ShutdownRequested, LoyaltyCard, Coupon, Message, Error, Event,DiscountApplied};
	
	/**
	 * Names recognised in incoming messages via valueOf; Unknown is the fallback for anything not
	 * listed.
	 */
	enum MessageFromTB{ChangeItemPrice, ChangeItemQuantity, Command, Balance,
						Initialize, RequestPosState, Loan, ValidateUserId, Pickup,
						SignOn, SignOff, ShuttingDown, RequestTransaction, Item, DataNeededReply,
						VoidItem, Heartbeat, Language, EnterTenderMode, ExitTenderMode,
						Tender, SuspendTransaction, VoidTransaction, Unknown, PrintReport,DiscountApplied}
	
	
	
	/**
	 * The handler builds the element tree while parsing, and its root becomes message; parse
	 * errors propagate to the caller.
	 */
	public void InitMessage(byte[] XMLData) throws SAXException, IOException{
		
		TXMLHandler handler = new TXMLHandler();
		XMLReader reader = XMLReaderFactory.createXMLReader();
		// do not resolve external entities from the incoming message
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(handler);
		reader.setErrorHandler(handler);	
		reader.parse(new InputSource(new ByteArrayInputStream(XMLData)));
		message = (TXMLElement) handler.getRootElement();
		
		
	}
	
	/**
	 * Discards any previous tree; every outgoing message carries the same fixed msgid attribute.
	 */
	public void InitMessage(MessageToTB name){
		message = new TXMLElement("message","");
		message.addAttribute("name", name.toString());
		message.addAttribute("msgid", "B2");
		fields = new TXMLElement("fields","");
		message.addSubElement(fields);
	}
	
	/**
	 * A null value skips the field entirely, and a null ftype only omits that attribute; e.g.
	 * ("ItemCount","int","3") yields a field element valued "3" named ItemCount.
	 */
	public void addField(String name, String ftype, String value){
		if (value!=null){
			TXMLElement field = new TXMLElement("field", value);
			field.addAttribute("name", name);
			if (ftype!=null) field.addAttribute("ftype", ftype);
			fields.addSubElement(field);
		}
	}
		
	/**
	 * The first three totals are always written; ChangeDue, Points and DiscountAmount only when
	 * non-zero. Amounts are formatted with the pattern "0".
	 */
	public void addField(IPOSNCRApplication.Totals Totals){
		addField("ItemCount", "int", Integer.toString(Totals.ItemCount));
		addField("TotalAmount", "int", Totals.TotalAmount.toStringFormatted("0"));
		addField("BalanceDue", "int", Totals.BalanceDue.toStringFormatted("0"));
		if(!Totals.ChangeDue.isZero()) addField("ChangeDue", "int", Totals.ChangeDue.toStringFormatted("0"));
		if(!Totals.Points.isZero()) addField("Points", "int", Totals.Points.toStringFormatted("0"));
		if(!Totals.DiscountAmount.isZero()) addField("DiscountAmount", "int", Totals.DiscountAmount.toStringFormatted("0"));
	}

	
	public MessageFromTB getMessageName(){
		try{
			// valueOf is case-sensitive and needs an exact constant name after trimming; a missing
			// message or attribute, or an unmatched name, ends in the catch and gives Unknown.
			return MessageFromTB.valueOf(message.getAttributes().getValue("name").trim());
		}
		catch(Exception e){
			return MessageFromTB.Unknown;
		}
	}
	
	public String getValue(String name){
		try{
			// This local array shadows the field member and reads from the tree itself, so it
			// works for parsed and built messages alike; the first field with a matching name
			// wins, and no match or any exception gives null.
			TXMLElement[] fields = (TXMLElement[]) message.getSubelement("fields").getSubelements();
			for(int i = 0; i< fields.length; i++){
				if (fields[i].getAttributes().getValue("name").equals(name))
					return fields[i].getValue();
			}
			return null;
		}
		catch(Exception e){
			return null;
		}
	}
	
	public TXMLElement getDataAsXML(){return message;}
	/**
	 * Write errors are swallowed, so the returned stream may be partial or empty.
	 */
	public ByteArrayOutputStream getDataAsOutputStream(){
		TXMLHandler handler = new TXMLHandler();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			handler.writeXMLDocument(message, outputStream, false);
		} catch (Exception e) {
		}
		return outputStream;
	}
	/**
	 * Same as the stream variant but with the flag set to true; toString() decodes with the
	 * platform default charset.
	 */
	public String getDataAsString(){
		TXMLHandler handler = new TXMLHandler();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			handler.writeXMLDocument(message, outputStream, true);
		} catch (Exception e) {
		}
		return outputStream.toString();	
	}

}
