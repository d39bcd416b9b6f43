/*
 * Wraps a card-info reply: the result element is always parsed, while the card is read from body
 * only when the result code is OK, so getCard returns null for any other code.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCardAnswer {
	private TRPCLResult result = null;
	private TRPCLCardEntry card = null;
	
	public TRPCLCardAnswer(TRPCLResult result, TRPCLCardEntry card) {
		this.result = result;
		this.card = card;
	}
	
	/**
	 * A missing result element, or a missing body when the code is OK, raises
	 * NoSuchFieldException.
	 */
	static TRPCLCardAnswer createFromXML(IXMLElement xmlAnswer) throws NoSuchFieldException {
		TRPCLResult result = TRPCLResult.createFromXML(xmlAnswer.getSubelement("result"));
		TRPCLCardEntry card = null;
		if(result.getResultCode() == EPCLoyaltyWSError.EWSError.OK) {
			card = TRPCLCardEntry.createFromXmlCardInfo(xmlAnswer.getSubelement("body"));
		}
		return new TRPCLCardAnswer(result, card);
		
	}

	public TRPCLResult getResult() {
		return result;
	}

	public TRPCLCardEntry getCard() {
		return card;
	}
	
	
}
