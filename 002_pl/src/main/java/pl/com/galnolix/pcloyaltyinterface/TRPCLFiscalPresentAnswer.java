/*
 * Parses the reply to a fiscal present request. On an OK result the body must hold ruleApplItems.
 * If that element has at least one ruleAppl child, the card, the fiscal present details and the
 * list of rules are all read from body. Otherwise the OK result is replaced with a
 * BRAK_PRZYPISANEJ_REGULY result and the entries stay null. For non-OK codes the entries stay null
 * and the rule list stays empty.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLFiscalPresentAnswer {
	private TRPCLResult result = null;
	private TRPCLCardEntry cardEntry = null;
	private TRPCLFiscalPresentEntry fiscalPresentEntry = null;
	private ArrayList<TRPCLPointsRuleEntry> ruleList = new ArrayList<TRPCLPointsRuleEntry>();
	
	private TRPCLFiscalPresentAnswer(TRPCLResult aResult, TRPCLCardEntry aCardEntry,
			TRPCLFiscalPresentEntry aFiscalPresentEntry, ArrayList<TRPCLPointsRuleEntry> aRuleLIst){
		result = aResult;
		cardEntry = aCardEntry;
		fiscalPresentEntry = aFiscalPresentEntry;
		ruleList = aRuleLIst;
	}
	
	static TRPCLFiscalPresentAnswer createFromXML(IXMLElement xml)
	throws NoSuchFieldException {
TRPCLResult result = TRPCLResult.createFromXML(xml
		.getSubelement("result"));
TRPCLCardEntry cardEntry = null;
TRPCLFiscalPresentEntry fiscalPresentEntry = null;
ArrayList<TRPCLPointsRuleEntry> ruleList = new ArrayList<TRPCLPointsRuleEntry>();
if (result.getResultCode() == EPCLoyaltyWSError.EWSError.OK) {
	IXMLElement body = xml.getSubelement("body");
	IXMLElement ruleApplItems = body.getSubelement("ruleApplItems");
	if (ruleApplItems.hasSubelement("ruleAppl")) {			
		// The card entry is read from body itself, the same element the fiscal present entry uses.
		cardEntry = TRPCLCardEntry.createFromXML(body);			
		fiscalPresentEntry = TRPCLFiscalPresentEntry.createFromXML(body);
		ruleList = TRPCLPointsRuleEntry.createFromXML(ruleApplItems);
	} else {
		result = new TRPCLResult( EPCLoyaltyWSError.EWSError.BRAK_PRZYPISANEJ_REGULY , EPCLoyaltyWSError.EWSError.BRAK_PRZYPISANEJ_REGULY.toString());
	}
}
return new TRPCLFiscalPresentAnswer(result, cardEntry, fiscalPresentEntry, ruleList);
}

	public TRPCLResult getResult() {
		return result;
	}
	
	public TRPCLCardEntry getCardEntry() {
		return cardEntry;
	}
	
	public TRPCLFiscalPresentEntry getFiscalPresentEntry() {
		return fiscalPresentEntry;
	}
}
