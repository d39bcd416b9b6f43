/*
 * Describes one spot price, made of a code, a name, a timestamp and a net value, and converts it
 * to and from a "spotPrice" element. createInstance adapts any IFleetSpotPrice. createFromXML
 * parses the four child values inside one try block. toXML writes them back using the unified
 * date-time text and the "0.00" number pattern.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetSpotPrice implements IFleetSpotPrice {

	private final String code;
	private final String name;
	private final IDateTime dateTime;
	/**
	 * Read from and written to the "valueNetPer1000" element, while the getter exposes it as
	 * getValueNet.
	 */
	private final INumber valueNet;
	
	public TRFleetSpotPrice(String code, String name, IDateTime dateTime, INumber valueNet) {
		this.code = code;
		this.name = name;
		this.dateTime = dateTime;
		this.valueNet = valueNet;
	}
	
	static TRFleetSpotPrice createInstance(IFleetSpotPrice source) {
		if(source instanceof TRFleetSpotPrice)
			return (TRFleetSpotPrice)source;
		return new TRFleetSpotPrice(source.getCode(), source.getName(), source.getDateTime(), source.getValueNet());
	}
	
	/**
	 * Any exception from reading children or from the date and number factories becomes a
	 * NoSuchFieldException with no cause, so the original reason does not reach the caller.
	 */
	static TRFleetSpotPrice createFromXML(IXMLElement element) throws NoSuchFieldException {
		try {
			String code = element.getSubelementValueNoThrow("code");
			String name = element.getSubelementValueNoThrow("name");
			// Expects the same unified text form that toStringUnified produces in toXML.
			IDateTime dateTime = TDateTimeFactory.createDateTimeUnified(element.getSubelementValueNoThrow("dateTime"));
			INumber valueNet = TNumbersFactory.createNumber(element.getSubelementValueNoThrow("valueNetPer1000"));
			return new TRFleetSpotPrice(code, name, dateTime, valueNet);
		} catch(Throwable t) {
			throw new NoSuchFieldException();
		}
	}

	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("spotPrice", "");
		xmlElement.addSubElement("code", this.code);
		xmlElement.addSubElement("name", this.name);
		xmlElement.addSubElement("dateTime", this.dateTime.toStringUnified());
		xmlElement.addSubElement("valueNetPer1000", this.valueNet.toStringFormatted("0.00"));
		return xmlElement;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDateTime getDateTime() {
		return dateTime;
	}

	@Override
	public INumber getValueNet() {
		return valueNet;
	}

}
