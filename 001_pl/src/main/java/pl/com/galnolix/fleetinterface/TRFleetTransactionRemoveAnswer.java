/*
 * Represents the answer to a transaction-remove request, which consists only of a result and
 * travels as a "fleetPacket" element with packetType "transactionRemoveAnswer". Unlike the other
 * answers, its constructor accepts any result code, Ok included. Parsing reads only the "result"
 * element.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.fleetinterface.IFleetServerListener.IFleetResult;
import pl.com.galnolix.fleetinterface.IFleetServerListener.ITransactionRemoveAnswer;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetTransactionRemoveAnswer implements ITransactionRemoveAnswer {
	
	private final TRFleetResult result;

	public TRFleetTransactionRemoveAnswer(IFleetResult result) {
		this.result = TRFleetResult.createInstance(result);
	}

	/**
	 * A malformed "result" element surfaces as NoSuchFieldException from
	 * TRFleetResult.createFromXML.
	 */
	static TRFleetTransactionRemoveAnswer createFromXML(IXMLElement xmlElement) throws NoSuchFieldException {
		TRFleetResult result = TRFleetResult.createFromXML(xmlElement.getSubelement("result"));
		return new TRFleetTransactionRemoveAnswer(result);
	}

	/**
	 * Reuses a concrete instance; otherwise it wraps the source's result, which
	 * TRFleetResult.createInstance converts in turn.
	 */
	static TRFleetTransactionRemoveAnswer createInstance(ITransactionRemoveAnswer source) {
		if(source instanceof TRFleetTransactionRemoveAnswer)
			return (TRFleetTransactionRemoveAnswer)source;
		return new TRFleetTransactionRemoveAnswer(source.getResult());
	}

	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("fleetPacket", "");
		xmlElement.addSubElement("packetType", "transactionRemoveAnswer");
		xmlElement.addSubElement(this.result.toXML());
		return xmlElement;
	}

	@Override
	public IFleetResult getResult() {
		return result;
	}
	
}
