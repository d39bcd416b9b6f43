/*
 * Parses a customer-info reply. On an OK result only the first child of body is turned into a
 * customer through createFromXmlCardInfo, and any further children are ignored. With a non-OK code
 * or an empty body the customer is null.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCustInfoAnswer {

	private TRPCLResult result = null;
	private TRPCLCustomer customer = null;
	
	public TRPCLCustInfoAnswer(TRPCLResult aResult, TRPCLCustomer aCustomer) {
		result = aResult;
		customer = aCustomer;
	}
	
	static TRPCLCustInfoAnswer createFromXML(IXMLElement xml)
	throws NoSuchFieldException {
TRPCLResult result = TRPCLResult.createFromXML(xml
		.getSubelement("result"));
TRPCLCustomer customer = null;
if (result.getResultCode() == EPCLoyaltyWSError.EWSError.OK) {
	IXMLElement body = xml.getSubelement("body");
	IXMLElement[] elements = body.getSubelements();
	for (IXMLElement lXmlCustomerInfo : elements) {
		customer = TRPCLCustomer.createFromXmlCardInfo(lXmlCustomerInfo);
		// The loop exits after one pass, so it acts as a guarded read of element zero.
		break;
	}
}
return new TRPCLCustInfoAnswer(result, customer);
}

	public TRPCLResult getResult() {
		return result;
	}
	
	public TRPCLCustomer getCustomer() {
		return customer;
	}
}
