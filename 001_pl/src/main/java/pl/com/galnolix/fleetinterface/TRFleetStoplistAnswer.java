/*
 * Represents the answer to a stoplist request as a result and an array of card codes. It is
 * carried as a "fleetPacket" element with packetType "stoplistAnswer" and a "cardCodes" list of
 * "cc" children. The one-argument constructor is for error answers only and rejects an Ok result.
 * Parsing reads the result first and reads card codes only when the result is Ok.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.fleetinterface.IFleetServerListener.EResultCode;
import pl.com.galnolix.fleetinterface.IFleetServerListener.IFleetResult;
import pl.com.galnolix.fleetinterface.IFleetServerListener.IStoplistAnswer;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetStoplistAnswer implements IStoplistAnswer {
	
	private final TRFleetResult result;
	private final String[] cardCodes;
	
	/**
	 * An Ok result throws IllegalArgumentException; an error answer gets an empty, non-null card
	 * code array.
	 */
	public TRFleetStoplistAnswer(IFleetResult result) {
		if(IFleetServerListener.EResultCode.Ok == result.getResultCode())
			throw new IllegalArgumentException("Błąd programisty: konstruktor może służyć tylko do zgłaszania błędu");
		this.result = TRFleetResult.createInstance(result);
		this.cardCodes = new String[0];
	}

	public TRFleetStoplistAnswer(IFleetResult result, String[] cardCodes) {
		this.result = TRFleetResult.createInstance(result);
		// The caller's array is stored as is, so it is shared with this object and returned
		// unchanged by getCardCodes.
		this.cardCodes = cardCodes;
	}

	static TRFleetStoplistAnswer createFromXML(IXMLElement xmlElement) throws NoSuchFieldException {
		TRFleetResult result = TRFleetResult.createFromXML(xmlElement.getSubelement("result"));
		if(EResultCode.Ok != result.getResultCode())
			return new TRFleetStoplistAnswer(result, new String[0]);
		IXMLElement[] xmlCardCodes = xmlElement.getSubelement("cardCodes").getSubelements();
		String[] cardCodes = new String[xmlCardCodes.length];
		// Positions match the child order, and a child not named "cc" leaves a null entry: three
		// children with one stray name yield three slots, one of them null.
		for(int i=0; i<cardCodes.length; i++)
			if(xmlCardCodes[i].getName().equals("cc"))
				cardCodes[i] = xmlCardCodes[i].getValue();
		return new TRFleetStoplistAnswer(result, cardCodes);
	}

	static TRFleetStoplistAnswer createInstance(IStoplistAnswer source) {
		if(source instanceof TRFleetStoplistAnswer)
			return (TRFleetStoplistAnswer)source;
		return new TRFleetStoplistAnswer(source.getResult(), source.getCardCodes());
	}

	/**
	 * Emits the "cardCodes" container even when it is empty, which createFromXML reads whenever
	 * the result is Ok.
	 */
	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("fleetPacket", "");
		xmlElement.addSubElement("packetType", "stoplistAnswer");
		xmlElement.addSubElement(this.result.toXML());
		TXMLElement xmlCardCodes = xmlElement.addSubElement("cardCodes","");
		for(String cardCode : this.cardCodes)
			xmlCardCodes.addSubElement("cc", cardCode);
		return xmlElement;
	}

	@Override
	public IFleetResult getResult() {
		return result;
	}

	@Override
	public String[] getCardCodes() {
		return cardCodes;
	}
	
}
