/*
 * Edits a category group through a working copy. Setters change only a duplicate made in the
 * constructor, and acceptChanges copies the name back onto the original object, plus the external
 * id when supported. Nothing is stored here: the list editor writes the original group afterwards.
 */
package pl.com.galnolix.retail.product;

class TCategoryGroupEditor implements ICategoryGroupEditor {
	private boolean locIsModified = false;
	private ICategoryGroup tmpPg = null;
	private ICategoryGroup orgPg = null;
	private boolean locIsExternalIdSupported=false;
	
	/**
	 * konstruktor
	 */
	TCategoryGroupEditor(ICategoryGroup ic,boolean isExternalIdSupported) {
		this.locIsExternalIdSupported=isExternalIdSupported;
		orgPg = ic;
		// The copy keeps the original id, so getters show the group's current values until
		// changed.
		tmpPg = ic.duplicate(true);
	}

	@Override
	public String getName() {
		return tmpPg.getName();
	}

	@Override
	public void setName(String name) {
		tmpPg.setName(name);
	}

	@Override
	public void cancelChanges() {
		
	}

	@Override
	public void acceptChanges() throws ProductEditingException {
		// Every call marks the editor modified, even if nothing differs. The list editor takes
		// that flag as its cue to write the group.
		orgPg.setName(tmpPg.getName());
		if(isExternalIdSupported()) {
			orgPg.setExternalId(tmpPg.getExternalId());
		}
		this.locIsModified = true;
	}

	@Override
	public boolean isModified() {
		return locIsModified;
	}
	
	
	@Override
	public String getExternalId() {
		return tmpPg.getExternalId();
	}
	@Override
	public boolean isExternalIdSupported() {
		return locIsExternalIdSupported;
	}	
	@Override
	public void setExternalId(String externalId) {
		tmpPg.setExternalId(externalId);
	}

}
