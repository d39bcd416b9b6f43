/*
 * Holds one loyalty card's details parsed from reply XML. The static factories read child elements
 * by tag and pass them to the constructor, which also turns the default-discount text into a
 * number. createFromXmlCardInfo additionally fills points, which stays null for the other
 * factories.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCardEntry {
	private String cardCode = null;
	private String cardType = null;
	private boolean accountActive = false;
	private IDateTime validFrom = null;
	private IDateTime validTo = null;
	private IDateTime invalidated = null;
	private INumber points = null;
	private INumber discount = null;
	
	/**
	 * Discount starts as ZERO and is replaced only when strDiscount is non-empty and parses; the
	 * parsed value is multiplied by HUNDRED, e.g. "0.15" becomes 15. A parse failure prints the
	 * stack trace and leaves ZERO; strDiscount must not be null since length() is called on it.
	 */
	public TRPCLCardEntry(String cardCode, String cardType, boolean accountActive,
			IDateTime validFrom, IDateTime validTo, IDateTime invalidated, String strDiscount) {
		
		this.cardCode = cardCode;
		this.cardType = cardType;
		this.accountActive = accountActive;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.invalidated = invalidated;
		this.discount = TNumbersFactory.ZERO;
		if(strDiscount.length() > 0) { 
			try {
				discount = TNumbersFactory.createNumber(strDiscount).multiply(TNumbersFactory.HUNDRED);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the common fields through createFromXML, then sets points from the "points" child.
	 */
	static TRPCLCardEntry createFromXmlCardInfo(IXMLElement xmlCardEntry){		
		TRPCLCardEntry regulaEntry = TRPCLCardEntry.createFromXML(xmlCardEntry);
		regulaEntry.points = TNumbersFactory.createNumber(xmlCardEntry.getSubelementValueNoThrow("points"));
		return regulaEntry;
	}
	
	static TRPCLCardEntry createFromXML(IXMLElement xmlCardEntry){		
		String cardCode = xmlCardEntry.getSubelementValueNoThrow("cardCode");
		String cardType = xmlCardEntry.getSubelementValueNoThrow("cardType");
		String accountActive = xmlCardEntry.getSubelementValueNoThrow("accountActive");
		boolean b_accountActive = false;
		// Only "1" in any case marks the account active; "0", "true" or an empty value leave it
		// false.
		if(accountActive.equalsIgnoreCase("1")) {
			b_accountActive = true;
		}
		// Each date is null when its tag is missing, empty or not in dateFormat.
		IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(xmlCardEntry, "validFrom");
		IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(xmlCardEntry, "validTo");
		IDateTime invalidated = TPCLoyaltyXMLParser.getIDateTimeValue(xmlCardEntry, "invalidated");
		String strDiscount = xmlCardEntry.getSubelementValueNoThrow("dflDiscount");
		return new TRPCLCardEntry(cardCode, cardType, b_accountActive, validFrom, validTo, invalidated, strDiscount);
	}
	
	/**
	 * Reads exactly the same tags as createFromXML, applied to an account element.
	 */
	static TRPCLCardEntry createFromXMLAccount(IXMLElement xmlAccountEntry){		
		String cardCode = xmlAccountEntry.getSubelementValueNoThrow("cardCode");
		String cardType = xmlAccountEntry.getSubelementValueNoThrow("cardType");
		String accountActive = xmlAccountEntry.getSubelementValueNoThrow("accountActive");
		boolean b_accountActive = false;
		if(accountActive.equalsIgnoreCase("1")) {
			b_accountActive = true;
		}
		IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(xmlAccountEntry, "validFrom");
		IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(xmlAccountEntry, "validTo");
		IDateTime invalidated = TPCLoyaltyXMLParser.getIDateTimeValue(xmlAccountEntry, "invalidated");
		String strDiscount = xmlAccountEntry.getSubelementValueNoThrow("dflDiscount");
		return new TRPCLCardEntry(cardCode, cardType, b_accountActive, validFrom, validTo, invalidated, strDiscount);
	}

	public String getCardCode() {
		return cardCode;
	}

	public String getCardType() {
		return cardType;
	}

	public boolean isAccountActive() {
		return accountActive;
	}

	public IDateTime getValidFrom() {
		return validFrom;
	}

	public IDateTime getValidTo() {
		return validTo;
	}

	public IDateTime getInvalidated() {
		return invalidated;
	}

	public INumber getPoints() {
		return points;
	}
	
	/**
	 * Already scaled by a hundred in the constructor, or ZERO when no discount was given or it
	 * failed to parse.
	 */
	public INumber getDiscount() {
		return discount;
	}
}
