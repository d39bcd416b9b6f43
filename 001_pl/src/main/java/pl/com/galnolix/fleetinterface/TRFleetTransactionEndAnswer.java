/*
 * Represents the answer to a transaction-end request as a result and a transaction identifier,
 * exchanged as a "fleetPacket" element with packetType "transactionEndAnswer". Error answers carry
 * an empty identifier. This holds both for the one-argument constructor, which refuses an Ok
 * result, and for createFromXML when the parsed code is not Ok.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.fleetinterface.IFleetServerListener.EResultCode;
import pl.com.galnolix.fleetinterface.IFleetServerListener.IFleetResult;
import pl.com.galnolix.fleetinterface.IFleetServerListener.ITransactionEndAnswer;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetTransactionEndAnswer implements ITransactionEndAnswer {
	
	private final TRFleetResult result;
	private final String transactionId;

	public TRFleetTransactionEndAnswer(IFleetResult result) {
		if(IFleetServerListener.EResultCode.Ok == result.getResultCode())
			throw new IllegalArgumentException("Błąd programisty: konstruktor może służyć tylko do zgłaszania błędu");
		this.result = TRFleetResult.createInstance(result);
		this.transactionId = "";
	}

	public TRFleetTransactionEndAnswer(IFleetResult result, String transactionId) {
		this.result = TRFleetResult.createInstance(result);
		this.transactionId = transactionId;
	}

	static TRFleetTransactionEndAnswer createFromXML(IXMLElement xmlElement) throws NoSuchFieldException {
		TRFleetResult result = TRFleetResult.createFromXML(xmlElement.getSubelement("result"));
		// For a non-Ok result, the "transactionId" element is ignored even if present.
		if(EResultCode.Ok != result.getResultCode())
			return new TRFleetTransactionEndAnswer(result, "");
		// Read only for an Ok result, through the non-throwing accessor rather than the
		// getSubelement lookup used for "result".
		String transactionId = xmlElement.getSubelementValueNoThrow("transactionId");
		return new TRFleetTransactionEndAnswer(result, transactionId);
	}

	static TRFleetTransactionEndAnswer createInstance(ITransactionEndAnswer source) {
		if(source instanceof TRFleetTransactionEndAnswer)
			return (TRFleetTransactionEndAnswer)source;
		return new TRFleetTransactionEndAnswer(source.getResult(), source.getTransactionId());
	}


	/**
	 * Always writes "transactionId" after the result element, empty for error answers.
	 */
	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("fleetPacket", "");
		xmlElement.addSubElement("packetType", "transactionEndAnswer");
		xmlElement.addSubElement(this.result.toXML());
		xmlElement.addSubElement("transactionId", this.transactionId);
		return xmlElement;
	}

	@Override
	public IFleetResult getResult() {
		return result;
	}

	@Override
	public String getTransactionId() {
		return transactionId;
	}
	
}
