/*
 * Models one transaction line for the loyalty interface. It holds a barcode, name, group, VAT,
 * quantity, amount and an ordered list of per-item discounts. toXML writes the line as an item
 * element, with its discounts under a nested discountItems element that each discount's own toXML
 * fills. createFromXML rebuilds only quantity, amount and barcode from a received element.
 * compareTo works as an equality test, not an ordering: it returns 0 only when all compared fields
 * match, and otherwise -1 or a discount's non-zero result.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLTransactionItem implements Comparable<TRPCLTransactionItem>{
	private UUID uuid = null; 
	private String barcode = null;
	private String name = null;
	private String groupName = null;
	private INumber vat = null;
	private INumber quantity = null;
	private INumber amount = null;
	private ArrayList<TRPCLTransactionItemDiscount> discountsList = null;
	
	/**
	 * Only createFromXML calls this, so every field that method does not set stays null.
	 */
	private TRPCLTransactionItem(){};
	
	public TRPCLTransactionItem(	UUID uuid,
									String barcode, 
									String name, 
									String groupName, 
									INumber vat, 
									INumber quantity, 
									INumber amount, 
			ArrayList<TRPCLTransactionItemDiscount> discountsList){
		super();
		this.uuid = uuid;
		this.barcode = barcode;
		this.name = name;
		this.groupName = groupName;
		this.vat = vat;
		this.quantity = quantity;
		this.amount = amount;
		// The list reference is stored as passed, so discounts added through addDiscount are
		// visible to whoever holds that list.
		this.discountsList = discountsList;
	}

	/**
	 * Needs a non-null list from the constructor; with a null list this throws
	 * NullPointerException.
	 */
	public void addDiscount(TRPCLTransactionItemDiscount discount){
		discountsList.add(discount);
	}
	
	TXMLElement toXML(){
		TXMLElement toRet = new TXMLElement("item","");
		toRet.addSubElement("barcode", barcode);
		toRet.addSubElement("name", name);
		toRet.addSubElement("groupName", groupName);
		toRet.addSubElement("vat", String.valueOf(vat.asInt()));
		toRet.addSubElement("quantity", quantity.toStringFormatted("0.0000"));
		toRet.addSubElement("amount", amount.toStringFormatted("0.00"));
		// A null list and an empty list produce the same XML, with no discountItems element at
		// all.
		if(discountsList != null && discountsList.size()>0){
			TXMLElement discountItemsELM = new TXMLElement("discountItems", "");
			for(TRPCLTransactionItemDiscount d: discountsList){
				discountItemsELM.addSubElement(d.toXML());
			}
			toRet.addSubElement(discountItemsELM);
		}
		return toRet;
	}
	
	/**
	 * Fields other than quantity, amount and barcode stay null, including uuid and discountsList.
	 */
	static TRPCLTransactionItem createFromXML(IXMLElement itemELM){
		String qStr = itemELM.getSubelementValueNoThrow("quantity");
		String amStr = itemELM.getSubelementValueNoThrow("amount");
		TRPCLTransactionItem toRet = new TRPCLTransactionItem();
		toRet.amount = TNumbersFactory.createNumber(amStr);
		toRet.quantity = TNumbersFactory.createNumber(qStr);
		toRet.barcode = itemELM.getSubelementValueNoThrow("barcode");
		return toRet;
	}
	
	public INumber getQuantity() {
		return quantity;
	}

	public INumber getAmount() {
		return amount;
	}

	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Compares barcode, name and group ignoring case, then VAT, quantity and discounts; amount and
	 * uuid are never compared. A null discount list differs from any non-null one, even an empty
	 * one. Lists are compared pair by pair in order, so the same discounts in another order count
	 * as different.
	 */
	@Override
	public int compareTo(TRPCLTransactionItem ti) {
		if(!barcode.equalsIgnoreCase(ti.barcode))
			return -1;
		if(!name.equalsIgnoreCase(ti.name))
			return  -1;
		if(!groupName.equalsIgnoreCase(ti.groupName))
			return  -1;
		if(vat.compareTo(ti.vat) != 0)
			return -1;
		if(quantity.compareTo(ti.quantity) != 0)
			return -1;
		if(discountsList == null && ti.discountsList != null)
			return -1;
		if(discountsList != null && ti.discountsList == null)
			return -1;
		if(discountsList != null && ti.discountsList != null){
			if(discountsList.size() != ti.discountsList.size())
				return -1;
			for(int i=0;i<discountsList.size();i++){
				int cmp = discountsList.get(i).compareTo(ti.discountsList.get(i));
				if(cmp != 0)
					return cmp;
			}
			
		}
		return 0;
	}


	
}
