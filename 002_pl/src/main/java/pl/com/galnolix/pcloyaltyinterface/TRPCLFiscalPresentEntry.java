/*
 * Holds the points before and after a fiscal present, together with the present's transaction
 * item. createFromXML reads both point values with the non-throwing lookup and converts them
 * through TNumbersFactory. It then reads the item child of items as the single fiscal item, which
 * getFiscalItem returns from index 0.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLFiscalPresentEntry {
	private INumber pointsBefore = null;
	private INumber pointsAfter = null;
	private ArrayList<TRPCLTransactionItem> fiscalItems = null;

	private TRPCLFiscalPresentEntry(INumber aPointsBefore, INumber aPointsAfter) {
		pointsBefore = aPointsBefore;
		pointsAfter = aPointsAfter;
		// The list is created here so that createFromXML can add to it right after construction.
		fiscalItems = new ArrayList<TRPCLTransactionItem>();
	}

	static TRPCLFiscalPresentEntry createFromXML(IXMLElement xml)
			throws NoSuchFieldException {
		String pointsBefore = xml.getSubelementValueNoThrow("pointsBefore");
		String pointsAfter = xml.getSubelementValueNoThrow("pointsAfter");
		TRPCLFiscalPresentEntry result = new TRPCLFiscalPresentEntry(TNumbersFactory.createNumber(pointsBefore), TNumbersFactory.createNumber(pointsAfter));
		
		IXMLElement items = xml.getSubelement("items");
		IXMLElement item = items.getSubelement("item");
		result.fiscalItems.add(TRPCLTransactionItem.createFromXML(item));
		return result;
	}
	
	public INumber getPointsBefore(){
		return pointsBefore;
	}
	
	public INumber getPointsAfter(){
		return pointsAfter;
	}
	
	public TRPCLTransactionItem getFiscalItem(){
		return fiscalItems.get(0);
	}
	
	
}
