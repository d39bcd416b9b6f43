/*
 * Holds one link between a POS identifier and a product group identifier. The link is either read
 * from a UDR record or started empty and filled through the setters. asUdr turns the pair back
 * into a new two-field record, so a mapping can be loaded, changed and written out again.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Class that represents the mapping between POS and product group.
 */
class TPosProductGroup implements IPosProductGroup 		
{
	private UdrIdentifier posId;
	private UdrIdentifier productGroupId;

	/**
	 * Constructor.
	 */
	TPosProductGroup(UdrStruct productGroup) throws UdrException {
		// Reads the field keys "posid" and "GroupId". Any UdrException from the record propagates,
		// so no object is built.
		posId = productGroup.getFieldIdentifierValue("posid");
		productGroupId = productGroup.getFieldIdentifierValue("GroupId");
	}
	
	/**
	 * Constructor
	 */
	TPosProductGroup() {
		// Both identifiers start as null identifiers from UdrFactory, not Java null, until a
		// setter replaces them.
		this.posId = UdrFactory.createNullIdentifier();
		this.productGroupId = UdrFactory.createNullIdentifier();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.pos.IPosProductGroup#getPosId()
	 */
	public UdrIdentifier getPosId() {
		return posId;
	}	
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.pos.IPosProductGroup#setPosId(pl.com.galnolix.udr.UdrIdentifier)
	 */
	public void setPosId(UdrIdentifier posId) {
		this.posId = posId;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.pos.IPosProductGroup#getProductGroupId()
	 */
	public UdrIdentifier getProductGroupId() {
		return productGroupId;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.pos.IPosProductGroup#setProductGroupId(pl.com.galnolix.udr.UdrIdentifier)
	 */
	public void setProductGroupId(UdrIdentifier productGroupId) {
		this.productGroupId = productGroupId;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.pos.IPosProductGroup#asUdr()
	 */
	public UdrStruct asUdr() {
		// A fresh record is built on each call under the keys "PosId" and "GroupId". Later setter
		// calls do not change records already returned.
		TBasicUdrStruct posIdGroupIdRecord = new TBasicUdrStruct();
		posIdGroupIdRecord.addIdentifierValue("PosId", posId);
		posIdGroupIdRecord.addIdentifierValue("GroupId", productGroupId);
		return posIdGroupIdRecord;
	}				
}
