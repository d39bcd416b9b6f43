/*
 * Holds a card code, a time and a customer for a card registration, and turns them into an XML
 * element whose children are cardCode, the formatted time and the customer's own element.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLCardReg {
	private String cardCode = null;
	private IDateTime time = null;
	private TRPCLCustomer customer = null;
	
	public TRPCLCardReg(String aCardCode, IDateTime aTime, TRPCLCustomer aCustomer){
		cardCode = aCardCode;
		time = aTime;
		customer = aCustomer;		
	}
	
	public TXMLElement toXML(){
		TXMLElement xml = new TXMLElement();
		// String.valueOf turns a null card code into the text "null" instead of failing.
		xml.addSubElement("cardCode", String.valueOf(cardCode));
		// The time is written with millisecond precision. Time and customer must be non-null here,
		// since both are dereferenced.
		xml.addSubElement("time", time.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		xml.addSubElement(customer.toXml());
		return xml;
	}
}
