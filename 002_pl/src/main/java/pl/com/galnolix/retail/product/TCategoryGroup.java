/*
 * Category group entity exchanged with storage as UDR records. One constructor reads a stored
 * record; the other makes an empty group with a null id. asUdr produces the record to write, and
 * setWriteResult applies the store's reply, filling in the id of a new group and the deleted flag.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

@SuppressWarnings("serial")
class TCategoryGroup implements ICategoryGroup {
	private boolean IsDeleted = false;
	private boolean IsReadOnly = false;
	private String loc_name;
	private String loc_externalId;
	private UdrIdentifier DbId = null;

	TCategoryGroup() {
		loc_name = "";
		loc_externalId = "";
		DbId = UdrFactory.createNullIdentifier();
	}

	/**
	 * The id comes from CatGroupIdExt when present, otherwise from CatGroupId. A missing id,
	 * IsDeleted or Name is rethrown as ProductPropertyNotFoundException. IsReadOnly falls back to
	 * false and ExternalId to empty.
	 */
	TCategoryGroup(UdrStruct us) throws ProductPropertyNotFoundException {
		try {			
			if(us.hasField("CatGroupIdExt")) {
				 this.DbId = us.getFieldIdentifierValue("CatGroupIdExt");
			}else {
				 this.DbId = us.getFieldIdentifierValue("CatGroupId");
			}
			this.IsDeleted = us.getFieldBooleanValue("IsDeleted");
			if (us.hasField("IsReadOnly")) {
				IsReadOnly = us.getFieldBooleanValue("IsReadOnly");
			}
			this.loc_name = us.getFieldStringValue("Name");
			if(us.hasField("ExternalId")) {
				loc_externalId = us.getFieldStringValue("ExternalId");
			}
						
		} catch (UdrException e) {
			throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TCategoryGroup.Blad_podczas_tworzenia_kategorii"), e);
		}
	}

	@Override
	public boolean isDeleted() {
		return this.IsDeleted;
	}

	@Override
	public ICategoryGroup duplicate(boolean retainPropertyId) {
		TCategoryGroup res = new TCategoryGroup();
		res.IsDeleted = this.IsDeleted;
		res.loc_name = this.loc_name;
		res.loc_externalId=this.loc_externalId;
		if (retainPropertyId) {
			res.DbId = this.DbId.duplicateUdr();
		}
		return res;
	}
	
	@Override
	public String getName() {
		return new String(this.loc_name);
	}

	@Override
	public void setName(String name) {
		this.loc_name = name;		
	}
	
	@Override
	public UdrIdentifier getId() {
		return DbId.duplicateUdr();
	}

	@Override
	public boolean isReadOnly() {
		return IsReadOnly;
	}

	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct res = new TBasicUdrStruct();
		// The id is always written under CatGroupId, even when it was read from CatGroupIdExt.
		res.addIdentifierValue("CatGroupId", this.DbId.duplicateUdr());
		res.addStringValue("Name", new String(this.loc_name));
		res.addStringValue("ExternalId", new String(this.loc_externalId));
		res.addBooleanValue("IsDeleted", new Boolean(this.IsDeleted));
		res.addBooleanValue("IsReadOnly",new Boolean(this.IsReadOnly));
		return res ;
	}
	
	@Override
	public void setWriteResult(UdrStruct us) throws UdrException {
		// Only a group whose id is still null takes the id from the result. An existing group
		// keeps its id after an update, while IsDeleted is always refreshed.
		if (this.DbId.isNull()) this.DbId = us.getFieldIdentifierValue("CatGroupId").duplicateUdr();
		this.IsDeleted = us.getFieldBooleanValue("IsDeleted");
	}

	@Override
	public String getExternalId() {
		return this.loc_externalId;
	}

	@Override
	public void setExternalId(String externalId) {
		// A null externalId throws NullPointerException from the String constructor.
		this.loc_externalId = new String(externalId);
	}

}
