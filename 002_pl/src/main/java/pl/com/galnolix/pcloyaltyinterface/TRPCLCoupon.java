/*
 * Describes a coupon tied to a card and a transaction. It is serialised as an unnamed wrapper
 * element with six children: the receipt time goes through TPCLoyaltyXMLParser and the nominal
 * uses the pattern "0.00". compareTo returns 0 only when card code, transaction id and receipt
 * number match case-insensitively and the nominals compare equal; any difference gives -1.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLCoupon implements Comparable<TRPCLCoupon> {
	private String cardCode = null;
	private String transUUID = null;
	private String receiptNo = null;
	private String sysNo = null;
	private IDateTime receiptTime = null;
	private INumber nom = null;
	
	public TRPCLCoupon(String aCardCode, 
						String aTransUUID, 
						String aReceiptNo, 
						String aSysNo, 
						IDateTime aReceiptTime, 
						INumber aNom) {
		cardCode = aCardCode;
		transUUID = aTransUUID;
		receiptNo = aReceiptNo;
		sysNo = aSysNo;
		receiptTime = aReceiptTime;
		nom = aNom;
	}
	
	TXMLElement toXml(){
		TXMLElement xml = new TXMLElement("","");
		xml.addSubElement(new TXMLElement("cardCode", cardCode));
		xml.addSubElement(new TXMLElement("transUUID", transUUID));
		xml.addSubElement(new TXMLElement("receiptNo", receiptNo));
		xml.addSubElement(new TXMLElement("sysNo", sysNo));
		xml.addSubElement(new TXMLElement("receiptTime", TPCLoyaltyXMLParser.parseDateTimeToString(receiptTime)));
		xml.addSubElement(new TXMLElement("nom", nom.toStringFormatted("0.00")));
		return xml;
	}

	@Override
	public int compareTo(TRPCLCoupon aCoupon) {
		// sysNo and receiptTime take no part in the comparison.
		if (!cardCode.equalsIgnoreCase(aCoupon.cardCode))
			return -1;
		if (!transUUID.equalsIgnoreCase(aCoupon.transUUID))
			return -1;
		if (!receiptNo.equalsIgnoreCase(aCoupon.receiptNo))
			return -1;
		if (nom.compareTo(aCoupon.nom) != 0)
			return -1;
		return 0;
	}
}
