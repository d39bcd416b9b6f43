/*
 * Edits the list of product groups held by a data source. Before it hands out a per-item editor,
 * it checks that the list is writable and that the index is in range. Each editor wraps an inner
 * editor around a group, either read from the data source or newly created. On accept, the editor
 * applies the inner changes, rejects a duplicate name, writes the group and marks the list as
 * modified. Deletion goes by the identifier at the index. dispose releases the data source, and
 * after that only getCount still guards against its absence.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * @see IProductGroupListEditor
 */
class TProductGroupListEditor implements IProductGroupListEditor {
	/**
	 * The constructor rejects null, so this is null only after dispose.
	 */
	private IPropertyProductGroupDataSource locProdGroupMgr = null;
	private IEventJournal locLog = null;
	/**
	 * Set to true after a successful write or delete and never reset in this class.
	 */
	private boolean locIsModified = false;

	/**
	 * @throws ProductEditingException
	 */
	TProductGroupListEditor(
			IPropertyProductGroupDataSource loc_prodGroupManager,
			IEventJournal loc_log) throws ProductEditingException {
		// Without a data source nothing here could work, so construction fails early with
		// ProductEditingException.
		if (loc_prodGroupManager == null)
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.IProductGroupManager_nie_moze_byc_null"));
		this.locProdGroupMgr = loc_prodGroupManager;
		this.locLog = loc_log;
	}

	// Method to implement interface IProductGroupListEditor
	public IProductGroupEditor getItemEditor(final int itemIndex)
			throws ProductEditingException {
		// Checks run in order: list read-only, item read-only (always false here), then range
		// against the current count; with 3 groups, index 3 or -1 is rejected.
		if (this.isListReadOnly())
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Lista_asortymentow_nie_moze_byc_modyfikowana"));
		if (this.isObjectReadOnly(itemIndex))
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Ten_asortyment_nie_moze_byc_modyfikowany"));
		if ((itemIndex < 0)
				|| (itemIndex >= this.locProdGroupMgr.getProductGroupCount()))
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Zaden_asortyment_nie_zostal_wybrany"));
		// The group is read and the inner editor built in the anonymous class's field
		// initializers, so read failures happen while the editor is constructed and are caught
		// below.
		try {
			return (new IProductGroupEditor() {
				// Read freshly from the data source when the editor is requested, by the
				// identifier currently at itemIndex.
				private IProductGroup pg = TProductGroupListEditor.this.locProdGroupMgr
						.readProductGroup(TProductGroupListEditor.this.locProdGroupMgr
								.getProductGroupId(itemIndex));
				private IProductGroupEditor pge = TRetailProductFactory
						.createProductGroupEditor(this.pg,
								TProductGroupListEditor.this.locProdGroupMgr.isExternalIdSupported());

				public String getName() {
					return (this.pge.getName());
				}

				public void setName(String newValue) {
					this.pge.setName(newValue);
				}

				public void cancelChanges() {
					this.pge.cancelChanges();
				}

				// The name check and write happen only if the inner editor reports a change; a
				// duplicate name raises ProductEditingException, which passes through the catch,
				// so nothing is written.
				public void acceptChanges() throws ProductEditingException {
					try {
						this.pge.acceptChanges();
						if (this.pge.isModified()) {
							if (TProductGroupListEditor.this.nameExists(this.pg))
								throw new ProductEditingException(
										Messages.getInstance().getString(
												"TProductGroupListEditor.Asortyment_o_nazwie")
												+ this.pg.getName()
												+ Messages
														.getInstance()
														.getString(
																"TProductGroupListEditor.Asortyment_o_nazwie_juz_istnieje"));
							// As with delete and create, the list's locIsModified is set only
							// after a successful write.
							TProductGroupListEditor.this.locProdGroupMgr.writeProductGroup(this.pg);
							TProductGroupListEditor.this.locIsModified = true;
						}
					} catch (ProductGroupActionException e) {
						// Write failures are logged at INFO and rethrown as
						// ProductEditingException with the cause kept.
						TProductGroupListEditor.this.locLog.logEvent(
								Level.INFO, "", e);
						throw new ProductEditingException(
								Messages.getInstance()
										.getString(
												"TProductGroupListEditor.Blad_podczas_zapisu_asortymentu"),
								"", e);
					}
				}

				public boolean isModified() {
					return (this.pge.isModified());
				}

				@Override
				public String getExternalId() {
					return this.pge.getExternalId();
				}

				@Override
				public boolean isExternalIdSupported() {
					return this.pge.isExternalIdSupported();
				}

				@Override
				public void setExternalId(String newValue) {
					this.pge.setExternalId(newValue);
				}

			});
		} catch (Exception e) {
			// Any exception from reading the group or building the inner editor is logged at
			// SEVERE and wrapped.
			TProductGroupListEditor.this.locLog.logEvent(Level.SEVERE, "", e);
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Blad_podczas_odczytu_asortymentu"),
					"", e);
		}
	}

	// Method to implement interface IProductGroupListEditor
	public void deleteItem(int itemIndex) throws ProductEditingException {
		// Same checks and order as getItemEditor.
		if (this.isListReadOnly())
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Lista_asortymentow_nie_moze_byc_modyfikowana"));
		if (this.isObjectReadOnly(itemIndex))
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Ten_asortyment_nie_moze_byc_modyfikowany"));
		if ((itemIndex < 0)
				|| (itemIndex >= this.locProdGroupMgr.getProductGroupCount()))
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Zaden_asortyment_nie_zostal_wybrany"));
		try {
			// The identifier is looked up at the moment of deletion, so the index refers to the
			// current list order.
			this.locProdGroupMgr.deleteProductGroup(this.locProdGroupMgr
					.getProductGroupId(itemIndex));
			this.locIsModified = true;
		} catch (Exception ex) {
			// Any failure leaves locIsModified unchanged, and the error is logged at INFO before
			// being wrapped.
			this.locLog.logEvent(Level.INFO, "", ex);
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Blad_podczas_usuwania_asortymentu"),
					"", ex);
		}
	}

	// Method to implement interface IProductGroupListEditor
	public IProductGroupEditor createNewItemEditor()
			throws ProductEditingException {
		// Only list-level writability is checked, since a new item has no index yet.
		if (this.isListReadOnly())
			throw new ProductEditingException(
					Messages.getInstance()
							.getString(
									"TProductGroupListEditor.Lista_asortymentow_nie_moze_byc_modyfikowana"));
		return (new IProductGroupEditor() {
			// Each call builds a fresh group, and nothing reaches the data source until
			// acceptChanges writes it.
			private IProductGroup pg = TRetailProductFactory
					.createProductGroup();
			private IProductGroupEditor pge = TRetailProductFactory
					.createProductGroupEditor(this.pg,
							TProductGroupListEditor.this.locProdGroupMgr.isExternalIdSupported());

			public String getName() {
				return (this.pge.getName());
			}

			public void setName(String newValue) {
				this.pge.setName(newValue);
			}

			public void cancelChanges() {
				this.pge.cancelChanges();
			}

			// Same flow as the existing-item editor, except that a write failure is logged at
			// SEVERE and the message includes the group's name.
			public void acceptChanges() throws ProductEditingException {
				this.pge.acceptChanges();
				if (this.pge.isModified()) {
					try {
						if (TProductGroupListEditor.this.nameExists(this.pg))
							throw new ProductEditingException(
									Messages.getInstance()
											.getString(
													"TProductGroupListEditor.Asortyment_o_nazwie")
											+ this.pg.getName()
											+ Messages
													.getInstance()
													.getString(
															"TProductGroupListEditor.Asortyment_o_nazwie_juz_istnieje"));
						TProductGroupListEditor.this.locProdGroupMgr.writeProductGroup(this.pg);
						TProductGroupListEditor.this.locIsModified = true;
					} catch (ProductGroupActionException ouch) {
						TProductGroupListEditor.this.locLog.logEvent(
								Level.SEVERE, "", ouch);
						throw new ProductEditingException(
								Messages.getInstance()
										.getString(
												"TProductGroupListEditor.Blad_podczas_zapisu_asortymentu")
										+ ": " + this.pg.getName(), ouch);
					}
				}
			}

			public boolean isModified() {
				return (this.pge.isModified());
			}

			@Override
			public String getExternalId() {
				return this.pge.getExternalId();
			}

			@Override
			public boolean isExternalIdSupported() {
				return this.pge.isExternalIdSupported();
			}

			@Override
			public void setExternalId(String newValue) {
				this.pge.setExternalId(newValue);
			}

		});
	}

	// Method to implement interface IProductGroupListEditor
	public boolean isModified() {
		return (this.locIsModified);
	}

	// sprawdza czy istnieje asortyment o wskazanej nazwie
	// true, jeśli tak i false w przeciwnym razie
	private boolean nameExists(IProductGroup prodGr) {
		// Both name and identifier are passed, leaving the duplicate decision to the data source.
		return (this.locProdGroupMgr.nameExists(prodGr.getName(), prodGr
				.getId()));
	}

	// Method to implement interface IProductGroupListEditor
	public void dispose() {
		// The listener is cleared before the data source is disposed, and then the reference is
		// dropped.
		this.locProdGroupMgr.setChangeListener(null);
		this.locProdGroupMgr.dispose();
		this.locProdGroupMgr = null;
	}

	// Method to implement interface IProductGroupListEditor
	public boolean isListReadOnly() {
		return (this.locProdGroupMgr.isListReadOnly());
	}

	// Method to implement interface IProductGroupListEditor
	public boolean isObjectReadOnly(int itemIndex) {
		// Every item counts as editable, so the read-only checks in getItemEditor and deleteItem
		// depend only on the list flag.
		return (false);
	}

	// Method to implement interface IProductGroupListEditor
	public void setChangeListener(IProductGroupListChangeListener listener) {
		this.locProdGroupMgr.setChangeListener(listener);
	}

	// Method to implement interface IProductGroupListEditor
	public int getCount() {
		// After dispose this returns 0 instead of using the released data source.
		if (this.locProdGroupMgr == null)
			return (0);
		return (this.locProdGroupMgr.getProductGroupCount());
	}

	// Method to implement interface IProductGroupListEditor
	public UdrIdentifier getIdAt(int itemIndex)
			throws ProductGroupInvalidParameterException {
		// Index validation is left to the data source, which may throw
		// ProductGroupInvalidParameterException.
		return (this.locProdGroupMgr.getProductGroupId(itemIndex));
	}

	// Method to implement interface IProductGroupListEditor
	public String getNameAt(int itemIndex)
			throws ProductGroupInvalidParameterException {
		return (this.locProdGroupMgr.getProductGroupName(itemIndex));
	}
}
