/*
 * Builds a registered-card snapshot from a body element: card code, card type, active flag,
 * validity dates, points and an optional comment. The comment is parsed only if a comment child
 * exists. Any exception while parsing it is printed and leaves the comment null, so a malformed
 * comment does not fail the whole entry.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCardRegEntry {

	private String cardCode = null;
	private Integer cardType = null;
	private boolean isActive = false;
	private IDateTime validFrom = null;
	private IDateTime validTo = null;
	private IDateTime invalidated = null;
	private INumber points = null;
	private TRPCLCardRegCommentEntry comment = null;

	private TRPCLCardRegEntry(String cardCode, Integer cardType,
			boolean isActive, IDateTime validFrom, IDateTime validTo,
			INumber points, TRPCLCardRegCommentEntry comment) {
		this.cardCode = cardCode;
		this.cardType = cardType;
		this.isActive = isActive;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.points = points;
		this.comment = comment;
	}
	
	static TRPCLCardRegEntry createFromXML(IXMLElement xml) {
		String cardCode = TPCLoyaltyXMLParser.getStringValue(xml,"cardCode");
		Integer cardType = TPCLoyaltyXMLParser.getIntegerValue(xml,"cardType");
		// Comparing with 1 unboxes the Integer, so any other value, such as 0 or 2, gives an
		// inactive card.
		boolean isActive = TPCLoyaltyXMLParser.getIntegerValue(xml,"accountActive") == 1;
		IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(xml,"validFrom");
		IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(xml,"validTo");
		INumber points = TPCLoyaltyXMLParser.getINumberValue(xml,"points");
		TRPCLCardRegCommentEntry comment = null;
		try {
			if (xml.hasSubelement("comment")){
				comment = TRPCLCardRegCommentEntry.createFromXML(xml.getSubelement("comment"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return new TRPCLCardRegEntry(cardCode, cardType, isActive, validFrom, validTo, points, comment);
	}
	
	public String getCardCode() {
		return cardCode;
	}
	
	public TRPCLCardRegCommentEntry getComment() {
		return comment;
	}
	
}
