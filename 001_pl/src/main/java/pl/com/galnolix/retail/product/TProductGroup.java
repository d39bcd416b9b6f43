/*
 * Holds one product group in memory, loaded from a UDR record and turned back into one for
 * writing. The record constructor reads the required fields directly and takes defaults for
 * optional fields that are absent. The no-argument constructor makes a new, unsaved group with a
 * null identifier. After a write, setWriteResult takes the stored identifier only if the group was
 * new, and it always refreshes the deleted flag. duplicate copies the fields and can optionally
 * keep the identifier.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * @see IProductGroup
 */
class TProductGroup implements IProductGroup {
	// --------------------------
	// Private data:
	private UdrIdentifier DbId = null;
	/**
	 * Set only from a record, and no setter changes it here.
	 */
	private boolean IsDeleted = false;
	private boolean IsReadOnly = false;
	private String loc_name;
	private String loc_externalId;
	private int locCustomerAge = 0;// 0 oznacza, że brak ograniczenia
	private boolean loc_isQuantityRequired = false;
	private boolean loc_isWeightRequired = false;
	private boolean isSerialNumberRequired = false;

	// Constructor
	TProductGroup(UdrStruct udrRecord) throws ProductPropertyNotFoundException {
		super();
		try {
			// Any UdrException from these reads, or from the optional ones below, ends up wrapped
			// in ProductPropertyNotFoundException.
			DbId = udrRecord.getFieldIdentifierValue("ProductGroupId");
			IsDeleted = udrRecord.getFieldBooleanValue("IsDeleted");
			IsReadOnly = udrRecord.getFieldBooleanValue("IsReadOnly");
			loc_name = udrRecord.getFieldStringValue("Name");
			// Optional fields are checked with hasField first, so a record without them still
			// loads with a default of 0 or false.
			if (udrRecord.hasField("CustomerAge"))
				locCustomerAge = udrRecord.getFieldIntegerValue("CustomerAge");
			else
				locCustomerAge = 0;
			if (udrRecord.hasField("IsQuantityRequired"))
				loc_isQuantityRequired = udrRecord
						.getFieldBooleanValue("IsQuantityRequired");
			else
				loc_isQuantityRequired = false;
			if (udrRecord.hasField("IsWeightRequired"))
				loc_isWeightRequired = udrRecord
						.getFieldBooleanValue("IsWeightRequired");
			else
				loc_isWeightRequired = false;
			// With no ExternalId field loc_externalId falls back to an empty string.
			if (udrRecord.hasField("ExternalId"))
				loc_externalId = udrRecord.getFieldStringValue("ExternalId");
			else
				loc_externalId = "";

			// This field has no else branch and keeps its initializer value of false when the
			// record lacks it.
			if(udrRecord.hasField("IsSerialNumberRequired"))
				isSerialNumberRequired = udrRecord.getFieldBooleanValue("IsSerialNumberRequired");
		} catch (UdrException ouch) {
			// The original UdrException is kept as the cause.
			throw new ProductPropertyNotFoundException(
					Messages.getInstance().getString(
							"TProductGroup.Blad_podczas_tworzenia_asortymentu"),
					ouch);
		}
	}

	/**
	 * The null identifier marks the group as not yet written; setWriteResult checks isNull to
	 * decide whether to adopt the identifier from a write result.
	 */
	TProductGroup() {
		super();
		loc_name = "";
		loc_externalId = "";
		this.DbId = UdrFactory.createNullIdentifier();
		this.IsDeleted = false;
	}

	// Method to implement interface IProductGroup
	public boolean isDeleted() {
		return (this.IsDeleted);
	}

	// Method to implement interface IProductGroup
	public IProductGroup duplicate(boolean withId) {
		// The copy starts from the no-argument constructor, so with withId false it keeps a null
		// identifier and counts as a new group.
		TProductGroup retVal = new TProductGroup();
		retVal.IsDeleted = this.IsDeleted;
		retVal.loc_name = this.loc_name;
		retVal.loc_externalId = this.loc_externalId;
		retVal.locCustomerAge = this.locCustomerAge;
		retVal.loc_isQuantityRequired = this.loc_isQuantityRequired;
		retVal.loc_isWeightRequired = this.loc_isWeightRequired;
		if (withId)
			retVal.DbId = this.DbId.duplicateUdr();
		return (retVal);
	}

	// Method to implement interface IProductGroup
	public String getName() {
		return (new String(this.loc_name));
	}

	// Method to implement interface IProductGroup
	public void setName(String newValue) {
		this.loc_name = newValue;
	}

	public UdrIdentifier getId() {
		return (this.DbId.duplicateUdr());
	}

	public boolean isReadOnly() {
		return (this.IsReadOnly);
	}

	/**
	 * Uses the same field names the record constructor reads, so the output can be passed to that
	 * constructor again, as TProductEditorPropertyProductGroupDef.setValueAsListIndex does.
	 */
	public UdrStruct asUdr() {
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		udrStruct.addIdentifierValue("ProductGroupId", this.DbId
				.duplicateUdr());
		udrStruct.addStringValue("Name", new String(this.loc_name));
		udrStruct.addStringValue("ExternalId", new String(this.loc_externalId));
		udrStruct.addBooleanValue("IsDeleted", new Boolean(this.IsDeleted));
		udrStruct
				.addBooleanValue("IsReadOnly", new Boolean(this.IsReadOnly));
		udrStruct.addIntegerValue("CustomerAge", new Integer(
				this.locCustomerAge));
		udrStruct.addBooleanValue("IsQuantityRequired", new Boolean(
				this.loc_isQuantityRequired));
		udrStruct.addBooleanValue("IsWeightRequired", new Boolean(
				this.loc_isWeightRequired));
		return (udrStruct);
	}

	/**
	 * A group that already has an identifier keeps it even if the result carries another one,
	 * while IsDeleted is always overwritten from the result.
	 */
	public void setWriteResult(UdrStruct udrRecord) throws UdrException {
		// W przypadku zakładania nowego asortymentu uzupełniany jest jego identyfikator
		if (this.DbId.isNull())
			this.DbId = udrRecord.getFieldIdentifierValue("ProductGroupId")
					.duplicateUdr();
		this.IsDeleted = udrRecord.getFieldBooleanValue("IsDeleted");
	}

	@Override
	public String getExternalId() {
		return loc_externalId;
	}

	@Override
	public void setExternalId(String newValue) {
		// new String(newValue) throws NullPointerException when newValue is null.
		this.loc_externalId = new String(newValue);
	}

	@Override
	public int getCustomerAge() {
		return this.locCustomerAge;
	}

	@Override
	public void setCustomerAge(int newValue) {
		// No range check is made; any int is stored as is.
		this.locCustomerAge = newValue;
	}

	@Override
	public boolean isQuantityRequired() {
		return loc_isQuantityRequired;
	}

	@Override
	public boolean isWeightRequired() {
		return loc_isWeightRequired;
	}

	@Override
	public void setQuantityRequired(boolean newValue) {
		this.loc_isQuantityRequired = newValue;
	}

	@Override
	public void setWeightRequired(boolean newValue) {
		this.loc_isWeightRequired = newValue;
	}
	
	@Override
	public boolean isSerialNumberRequired(){
		return isSerialNumberRequired;
	}

}
