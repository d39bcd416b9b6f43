/*
 * Parses one account item of a card-info reply into its points, active flag and list of cards.
 * Each child of cardItems becomes a card entry, in document order. An account without cardItems
 * gets an empty list rather than null.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCustomerAccount {
	private INumber points = null;
	private boolean isAccountActive = true;
	private ArrayList<TRPCLCardEntry> cardList = new ArrayList<TRPCLCardEntry>();

	private TRPCLCustomerAccount(INumber aPoints, boolean aIsAccountActive,
			ArrayList<TRPCLCardEntry> aCardList) {
		points = aPoints;
		isAccountActive = aIsAccountActive;
		// The passed list is stored as is, and getCardList returns that same instance, so callers
		// share it.
		cardList = aCardList;
	}

	public static TRPCLCustomerAccount createFromXmlCardInfo(IXMLElement xml)
			throws NoSuchFieldException {
		INumber points = TPCLoyaltyXMLParser.getINumberValue(xml, "points");
		// Active only when accountActive parses to 1, so 0 or any other number means inactive.
		boolean isAccountActive = TPCLoyaltyXMLParser.getIntegerValue(xml,
				"accountActive") == 1;
		ArrayList<TRPCLCardEntry> cardList = new ArrayList<TRPCLCardEntry>();
		if (xml.hasSubelement("cardItems")){			
			IXMLElement lXmlCardItems = xml.getSubelement("cardItems");
			IXMLElement[] lElements = lXmlCardItems.getSubelements();
			for (IXMLElement lXMLCard : lElements) {
				TRPCLCardEntry lCard = null;
				lCard = TRPCLCardEntry.createFromXML(lXMLCard);
				cardList.add(lCard);
			}
		}
		return new TRPCLCustomerAccount(points, isAccountActive, cardList);
	}

	public boolean isAccountActive() {
		return isAccountActive;
	}
	
	public ArrayList<TRPCLCardEntry> getCardList() {
		return cardList;
	}
}
