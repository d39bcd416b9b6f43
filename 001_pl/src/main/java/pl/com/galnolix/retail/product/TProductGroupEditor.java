package pl.com.galnolix.retail.product;

/**
 * @see IProductGroupEditor
 */
class TProductGroupEditor implements IProductGroupEditor {
	// Private data
	private IProductGroup tmpPg = null;
	private IProductGroup orgPg = null;
	private boolean locIsModified = false;
	private boolean locIsExternalIdSupported = false;

	/**
	 * Edits go to a duplicate that keeps the same id, so the original is untouched until
	 * acceptChanges.
	 */
	TProductGroupEditor(IProductGroup orgProductGroup,
			boolean loc_isExternalIdSupported) {
		this.locIsExternalIdSupported = loc_isExternalIdSupported;
		this.orgPg = orgProductGroup;
		this.tmpPg = this.orgPg.duplicate(true);
	}

	// Method to implement interface IProductGroupEditor
	public String getName() {
		return (this.tmpPg.getName());
	}

	// Method to implement interface IProductGroupEditor
	public void setName(String newValue) {
		this.tmpPg.setName(newValue);
	}

	// Method to implement interface IProductGroupEditor
	public void cancelChanges() {
	}

	// Method to implement interface IProductGroupEditor
	public void acceptChanges() throws ProductEditingException {
		// Copies only the name, plus the external id when supported; other fields of the copy are
		// ignored.
		this.orgPg.setName(this.tmpPg.getName());
		if (this.isExternalIdSupported())
			this.orgPg.setExternalId(this.tmpPg.getExternalId());
		// Set on every accept even when nothing changed, so list editors always go on to the
		// duplicate check and write.
		locIsModified = true;
	}

	// Method to implement interface IProductGroupEditor
	public boolean isModified() {
		return (locIsModified);
	}

	// Method to implement interface IProductGroupEditor
	public String getExternalId() {
		return this.tmpPg.getExternalId();
	}

	// Method to implement interface IProductGroupEditor
	public boolean isExternalIdSupported() {
		return this.locIsExternalIdSupported;
	}

	// Method to implement interface IProductGroupEditor
	public void setExternalId(String newValue) {
		this.tmpPg.setExternalId(newValue);
	}

}
