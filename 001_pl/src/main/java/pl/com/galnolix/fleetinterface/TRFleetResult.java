/*
 * Carries the result code and message that every fleet answer embeds, and maps them to a "result"
 * element with "code" and "message" children. Answer classes take it in through createInstance,
 * which reuses a concrete instance and copies any other. They read it first through createFromXML
 * and use its code to decide whether to parse the rest of the packet.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.fleetinterface.IFleetServerListener.EResultCode;
import pl.com.galnolix.fleetinterface.IFleetServerListener.IFleetResult;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetResult implements IFleetResult {
	
	private final EResultCode resultCode;
	private final String resultMessage;

	public TRFleetResult(EResultCode resultCode, String resultMessage) {
		this.resultCode = resultCode;
		this.resultMessage = resultMessage;
	}
	
	static TRFleetResult createInstance(IFleetResult source) {
		if(source instanceof TRFleetResult)
			return (TRFleetResult)source;
		return new TRFleetResult(source.getResultCode(), source.getResultMessage());
	}

	/**
	 * The code must be an exact EResultCode constant name; an unknown value, like any other
	 * failure in the block, is reported as a bare NoSuchFieldException.
	 */
	static TRFleetResult createFromXML(IXMLElement element) throws NoSuchFieldException {
		try {
			EResultCode resultCode = EResultCode.valueOf(element.getSubelementValueNoThrow("code"));
			String resultMessage = element.getSubelementValueNoThrow("message");
			return new TRFleetResult(resultCode, resultMessage);
		} catch(Throwable t) {
			throw new NoSuchFieldException();
		}
	}

	/**
	 * The code is written with toString, and createFromXML passes that text back to valueOf.
	 */
	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("result", "");
		xmlElement.addSubElement("code", this.resultCode.toString());
		xmlElement.addSubElement("message", this.resultMessage);
		return xmlElement;
	}

	public EResultCode getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}
	
}
