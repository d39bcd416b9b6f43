/*
 * Parses a card registration reply. The result element is always read, and the body becomes a card
 * entry only when the result code is OK, so getCard returns null for any other code.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCardRegAnswer {
	private TRPCLResult result = null;
	private TRPCLCardRegEntry card = null;
	
	public TRPCLCardRegAnswer(TRPCLResult aResult, TRPCLCardRegEntry aCard){
		result = aResult;
		card = aCard;
	}
	
	static TRPCLCardRegAnswer createFromXML(IXMLElement xml)
			throws NoSuchFieldException {
		TRPCLResult result = TRPCLResult.createFromXML(xml
				.getSubelement("result"));
		TRPCLCardRegEntry card = null;
		if (result.getResultCode() == EPCLoyaltyWSError.EWSError.OK) {
			card = TRPCLCardRegEntry.createFromXML(xml.getSubelement("body"));			
		}
		return new TRPCLCardRegAnswer(result, card);
	}

	public TRPCLResult getResult() {
		return result;
	}
	
	public TRPCLCardRegEntry getCard() {
		return card;
	}
}
