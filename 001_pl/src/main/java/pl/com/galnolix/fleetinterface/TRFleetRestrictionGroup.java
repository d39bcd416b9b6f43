/*
 * Represents one discount group within a restriction, made of two identifiers, a name, a discount
 * type and a numeric discount value. All fields are final and set once in the constructor.
 * createInstance adapts any IFleetRestrictionGroup to this class. createFromXML and toXML map the
 * fields to the short child names "cku", "id", "nm", "dt" and "dv", so the two methods must keep
 * using the same names.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.fleetinterface.IFleetRestriction.IFleetRestrictionGroup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetRestrictionGroup implements IFleetRestrictionGroup {
	
	private final EDiscountType discountType;
	private final INumber discountValue;
	private final String groupId;
	private final String groupCKU;
	private final String groupName;

	public TRFleetRestrictionGroup(String groupCKU, String groupId, String groupName, EDiscountType discountType, INumber discountValue) {
		this.discountType = discountType;
		this.discountValue = discountValue;
		this.groupId = groupId;
		this.groupCKU = groupCKU;
		this.groupName = groupName;
	}
	
	static TRFleetRestrictionGroup createInstance(IFleetRestrictionGroup source) {
		if(source instanceof TRFleetRestrictionGroup)
			return (TRFleetRestrictionGroup)source;
		return new TRFleetRestrictionGroup(source.getGroupCKU(), source.getGroupId(), source.getGroupName(), source.getDiscountType(), source.getDiscountValue());
	}

	/**
	 * Every parsing step runs inside one try block, so any failure, whatever its type, reaches the
	 * caller only as a NoSuchFieldException without a cause or message.
	 */
	static TRFleetRestrictionGroup createFromXML(IXMLElement element) throws NoSuchFieldException {
		try {
			String groupCKU = element.getSubelementValueNoThrow("cku");
			String groupId = element.getSubelementValueNoThrow("id");
			String groupName = element.getSubelementValueNoThrow("nm");
			// Enum.valueOf accepts only an exact constant name; an unknown name throws
			// IllegalArgumentException and null throws NullPointerException, and both are caught
			// below.
			EDiscountType discountType = EDiscountType.valueOf(element.getSubelementValueNoThrow("dt"));
			INumber discountValue = TNumbersFactory.createNumber(element.getSubelementValueNoThrow("dv"));
			return new TRFleetRestrictionGroup( groupCKU, groupId, groupName, discountType, discountValue);
		} catch(Throwable t) {
			throw new NoSuchFieldException();
		}
	}

	/**
	 * Produces a "grp" element. The discount type is written with toString, which createFromXML
	 * feeds back to valueOf, and the value is written through toStringFormatted with the "0.00"
	 * pattern.
	 */
	TXMLElement toXML() {
		TXMLElement xmlElement = new TXMLElement("grp", "");
		xmlElement.addSubElement("cku", this.groupCKU);
		xmlElement.addSubElement("id", this.groupId);
		xmlElement.addSubElement("nm", this.groupName);
		xmlElement.addSubElement("dt", this.discountType.toString());
		xmlElement.addSubElement("dv", this.discountValue.toStringFormatted("0.00"));
		return xmlElement;
	}

	@Override
	public EDiscountType getDiscountType() {
		return discountType;
	}

	@Override
	public INumber getDiscountValue() {
		return discountValue;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public String getGroupCKU() {
		return groupCKU;
	}
	
}
