/*
 * Represents a payment with a value, points and the applied rule. It is serialised as a payment
 * element with nom and points in the pattern "0.00", followed by the rule's own element. compareTo
 * returns -1 when value or points differ and otherwise the rule's comparison result, so 0 means
 * all three match.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLPayment implements Comparable<TRPCLPayment> {
	private INumber value = null;
	private INumber points = null;
	private TRPCLRegulaInfo regulaInfo = null;

	public TRPCLPayment(INumber aValue, INumber aPoints,
			TRPCLRegulaInfo aRegulaInfo) {
		value = aValue;
		points = aPoints;
		regulaInfo = aRegulaInfo;
	}

	public TXMLElement toXML() {
		TXMLElement xml = new TXMLElement("payment", "");
		xml.addSubElement("nom", value.toStringFormatted("0.00"));
		xml.addSubElement("points", points.toStringFormatted("0.00"));
		xml.addSubElement(regulaInfo.toXML());
		return xml;
	}

	@Override
	public int compareTo(TRPCLPayment aPayment) {
		if (value.compareTo(aPayment.value) != 0)
			return -1;
		if (points.compareTo(aPayment.points) != 0)
			return -1;
		int res = regulaInfo.compareTo(aPayment.regulaInfo);
		if (res != 0)
			return res;
		return 0;
	}
}
