/*
 * Edits the list of category groups held by a data source. It exposes the count, ids and names by
 * index, deletes entries, and hands out editors for existing or new groups. Each item editor wraps
 * a TCategoryGroupEditor around a group read from the source or newly created. Its acceptChanges
 * copies the edits onto that group, rejects a name already in use, and then writes the group to
 * the source. dispose detaches the listener and releases the source; afterwards getCount returns
 * 0.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;

class TCategoryGroupListEditor implements ICategoryGroupListEditor {
	private boolean locIsModified = false;
	private IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locCatGroupMgr= null;
	private IEventJournal locLog = null;

	
	/**
	 * Konstruktor
	 * @param cgm (menadzer kategorii) 
	 * @param log  (logger w ktorym bd zaloguwoane wszystkie bledy)
	 * @throws ProductEditingException
	 */
	TCategoryGroupListEditor(IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource cgm, IEventJournal log) throws ProductEditingException {
		// The data source is required and is used by every method. The log receives every error
		// before it is rethrown.
		if (cgm == null) throw new ProductEditingException("TCategoryGroupListEditor.ICategoryGroupManager_nie_moze_byc_null");
		locCatGroupMgr = cgm;
		locLog = log;
	}

	@Override
	public ICategoryGroupEditor getItemEditor(int index, boolean startModification) throws ProductEditingException {
		if (startModification) {
			if (isListReadOnly()) throw new ProductEditingException("TCategoryGroupListEditor.Lista_kategorii_nie_moze_byc_modyfikowana");
			if (isObjectReadOnly(index)) throw new ProductEditingException("TCategoryGroupListEditor.Ta_kategoria_nie_moze_byc_modyfikowana");
		}
		if (index < 0 || index >= locCatGroupMgr.getCategoryGroupCount()) throw new ProductEditingException("TCategoryGroupListEditor.Zadna_kategoria_nie_zostala_wybrana");
		try {
			return new ICategoryGroupEditor() {
				// These initializers run while the anonymous editor is created inside the try. A
				// failed read therefore lands in the catch below and becomes
				// ProductEditingException.
				private ICategoryGroup pg =  locCatGroupMgr.readCategoryGroup(locCatGroupMgr.getCategoryGroupId(index));
				private ICategoryGroupEditor pge = TRetailProductFactory.createCategoryGroupEditor(pg,locCatGroupMgr.isExternalIdSupported());

				@Override
				public String getName() {
					return pge.getName();
				}
				@Override
				public void setName(String name) {
					pge.setName(name);
				}
				@Override
				public void cancelChanges() {
					pge.cancelChanges();
				}

				@Override
				public void acceptChanges() throws ProductEditingException {
					try {
						pge.acceptChanges();
						if (pge.isModified()) {
							// The duplicate-name check runs after the edits were copied onto the
							// group and before the write. A name clash therefore stops the write,
							// though the in-memory group keeps the new name.
							if (nameExists(this.pg)) throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Asortyment_o_nazwie")+ this.pg.getName() + Messages.getInstance().getString("TProductGroupListEditor.Asortyment_o_nazwie_juz_istnieje"));
							locCatGroupMgr.writeCategoryGroup(this.pg);
						}
					} catch (ProductGroupActionException e) {
						// Failures from the data source are logged and rethrown as
						// ProductEditingException with a localized message.
						locLog.logEvent(java.util.logging.Level.INFO, "", e);
						throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Blad_podczas_zapisu_asortymentu"), "", e);
					}
				}

				@Override
				public boolean isModified() {
					return pge.isModified();
				}
				@Override
				public String getExternalId() {
					return pge.getExternalId();
				}
				@Override
				public boolean isExternalIdSupported() {
					return pge.isExternalIdSupported();
				}
				@Override
				public void setExternalId(String externalId) {
					pge.setExternalId(externalId);
				}
			};
		} catch (Exception e) {
			locLog.logEvent(java.util.logging.Level.SEVERE, "Blad podczas odczytu kategorii", e);
			throw new ProductEditingException("TCategoryGroupListEditor.Blad_podczas_odczytu_kategorii", "", e);
		}
	}

	@Override
	public void deleteItem(int index) throws ProductEditingException {
		// The read-only checks come before the range check. A failed delete is logged at INFO and
		// rethrown, leaving isModified unchanged.
		if (isListReadOnly()) throw new ProductEditingException("TCategoryGroupListEditor.Lista_kategorii_nie_moze_byc_modyfikowana");
		if (isObjectReadOnly(index)) throw new ProductEditingException("TCategoryGroupListEditor.Ta_kategoria_nie_moze_byc_modyfikowany");
		if (index < 0 || index >= locCatGroupMgr.getCategoryGroupCount()) throw new ProductEditingException("TCategoryGroupListEditor.Zadna_kategoria_nie_zostala_wybrana");
		try {
			locCatGroupMgr.deleteCategoryGroup(locCatGroupMgr.getCategoryGroupId(index));
			locIsModified = true;
		} catch (Exception e) {
			locLog.logEvent(java.util.logging.Level.INFO, "", e);
			throw new ProductEditingException("TCategoryGroupListEditor.Blad_podczas_usuwania_kategorii", "", e);
		}
	}

	@Override
	public ICategoryGroupEditor createNewItemEditor() throws ProductEditingException {
		if (isListReadOnly()) throw new ProductEditingException(Messages.getInstance().getString("TCategoryGroupListEditor.Lista_kategorii_nie_moze_byc_modyfikowana"));
		return new ICategoryGroupEditor() {
			// The new group starts with a null id, so nameExists is asked with that null id and
			// the write stores a new group.
			private ICategoryGroup pg =  TRetailProductFactory.createCategoryGroup();
			private ICategoryGroupEditor pge = TRetailProductFactory.createCategoryGroupEditor(pg,locCatGroupMgr.isExternalIdSupported());
			@Override
			public String getName() {
				return pge.getName();
			}
			@Override
			public void setName(String name) {
				pge.setName(name);
			}
			@Override
			public void cancelChanges() {
				pge.cancelChanges();
			}

			@Override
			public void acceptChanges() throws ProductEditingException {
				// The inner editor always reports modified after accepting, so each accept
				// performs the name check and the write.
				pge.acceptChanges();
				if (pge.isModified()) {
					try {
						if (nameExists(this.pg)) throw new ProductEditingException(Messages.getInstance().getString("TCategoryGroupListEditor.Kategoria_o_nazwie")+ this.pg.getName() + Messages.getInstance().getString("TCategoryGroupListEditor.Kategoria_o_nazwie_juz_istnieje"));
						locCatGroupMgr.writeCategoryGroup(this.pg);
						// The list counts as modified only after a successful write.
						locIsModified = true;
					} catch (ProductGroupActionException e) {
						locLog.logEvent(java.util.logging.Level.SEVERE, "", e);
						throw new ProductEditingException(Messages.getInstance().getString("TCategoryGroupListEditor.Blad_podczas_zapisu_kategorii") + ": " + this.pg.getName(), e);
					}
				}
			}

			@Override
			public boolean isModified() {
				return pge.isModified();
			}
			@Override
			public String getExternalId() {
				return pge.getExternalId();
			}
			@Override
			public boolean isExternalIdSupported() {
				return pge.isExternalIdSupported();
			}
			@Override
			public void setExternalId(String externalId) {
				pge.setExternalId(externalId);
			}
		};
	}

	@Override
	public boolean isModified() {
		return this.locIsModified;
	}

	private boolean nameExists(ICategoryGroup pg) {
		return locCatGroupMgr.nameExists(pg.getName(), pg.getId());
	}
	
	@Override
	public void dispose() {
		// The listener is cleared before the source is disposed. The field is then nulled, which
		// is why getCount guards against null.
		locCatGroupMgr.setChangeListener(null);
		locCatGroupMgr.dispose();
		locCatGroupMgr = null;
	}

	@Override
	public boolean isListReadOnly() {
		return locCatGroupMgr.isListReadOnly();
	}

	@Override
	public boolean isObjectReadOnly(int index) {
		// No single group is read-only; only the list-level flag blocks edits.
		return false;
	}

	@Override
	public void setChangeListener(final ICategoryGroupListEditor.ICategoryGroupListChangeListener changelistener) {
		locCatGroupMgr.setChangeListener(changelistener);
	}

	@Override
	public int getCount() {
		if (locCatGroupMgr == null) return 0;
		return locCatGroupMgr.getCategoryGroupCount();
	}

	@Override
	public UdrIdentifier getIdAt(int index) throws ProductGroupInvalidParameterException {
		// Indexes are passed straight to the data source, which decides how to report an invalid
		// one.
		return locCatGroupMgr.getCategoryGroupId(index);
	}

	@Override
	public String getNameAt(int index) throws ProductGroupInvalidParameterException {
		return locCatGroupMgr.getCategoryGroupName(index);
	}

}
