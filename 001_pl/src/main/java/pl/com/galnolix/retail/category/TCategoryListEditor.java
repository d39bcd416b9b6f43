/*
 * Edits the list of categories held by an ICategoryListEditorActions manager, which supplies the
 * count, ids by index, reads, writes, deletes and read-only rules. Editing or deleting an existing
 * category first runs the list and item read-only checks, then checks the index against the
 * manager's count. Per-category editors are anonymous delegates around a TCategoryEditor made by
 * TCategoryFactory, so saving one writes through the same manager. The locIsModified flag is
 * shared: deletion and acceptChanges set it, and cancelChanges here or on any editor handed out
 * clears it. acceptChanges and cancelChanges on the list both end by disposing the manager.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

class TCategoryListEditor implements ICategoryListEditor {

	/**
	 * Never null after construction, since the constructor rejects null.
	 */
	private ICategoryListEditorActions catMgr = null;

	/**
	 * Package-visible, and also written by the anonymous editors below.
	 */
	boolean locIsModified = false;
	private IEventJournal locLog = null;

	TCategoryListEditor(final ICategoryListEditorActions manager, IEventJournal locLog2) throws CategoryInvalidParameterException {
		if (manager == null) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.IProductManager_nie_moze_byc_null")); //$NON-NLS-1$
		}
		catMgr = manager;
		this.locLog = locLog2;
	}

	public ICategoryEditor getItemEditor(final int itemIndex) throws CategoryInvalidParameterException {
		// The checks run in this order, so a read-only list is reported before a read-only item,
		// and isObjectReadOnly gets the index before its range is checked.
		if (isListReadOnly()) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Lista_kategorii_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}

		if (isObjectReadOnly(itemIndex)) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Ta_kategoria_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}

		if ((itemIndex < 0) || (itemIndex >= catMgr.getCategoryCount())) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Zadna_kategoria_nie_zostala_wybrana")); //$NON-NLS-1$
		}
		try {
			// The field initializers run while this object is built, so a failing readCategoryById
			// happens inside the try, and the category is read once and kept. Passing catMgr
			// selects the adapting factory overload, so acceptChanges saves through
			// catMgr.writeCategory.
			return new ICategoryEditor() {

				/** category to be edited */
				private ICategory cat = catMgr.readCategoryById(catMgr.getCategoryId(itemIndex));

				/** association to ICategoryEditor entity, delegates all the calls */
				private ICategoryEditor catE = TCategoryFactory.createCategoryEditor(cat, catMgr);

				public void acceptChanges() throws CategoryInvalidParameterException {
					catE.acceptChanges();
				}

				// Clears the list editor's shared flag instead of delegating; the inner editor's
				// flag and the category's fields are left as they are.
				public void cancelChanges() {
					locIsModified = false;
				}

				public ICategoryValueEditor createNewItemEditor() {
					return catE.createNewItemEditor();
				}

				public void deleteItem(int itemIndex) {
					catE.deleteItem(itemIndex);
				}

				public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
					return catE.getIcon();
				}

				public ICategoryValueEditor getItemEditor(int itemIndex) throws CategoryInvalidParameterException {
					return catE.getItemEditor(itemIndex);
				}

				public String getItemName(int itemIndex) throws CategoryInvalidParameterException {
					return catE.getItemName(itemIndex);
				}

				public String getName() {
					return catE.getName();
				}

				public boolean isIcon() {
					return catE.isIcon();
				}

				public boolean isModified() {
					// Reports the inner editor's save flag, not the list-level locIsModified.
					return catE.isModified();
				}

				public void moveDownInList(int itemIndex) {
					catE.moveDownInList(itemIndex);
				}

				public void moveUpInList(int itemIndex) {
					catE.moveUpInList(itemIndex);
				}

				public void setIcon(BufferedImage icon) {
					catE.setIcon(icon);
				}

				public void setName(String name) {
					catE.setName(name);
				}

				public boolean isImageForCategorySupported() {

					return catE.isImageForCategorySupported();
				}

				public int getCategoryValueCount() {

					return catE.getCategoryValueCount();
				}

				public String getCategoryValueName(int itemIndex) throws CategoryInvalidParameterException {

					return catE.getCategoryValueName(itemIndex);
				}

			};
		}
		catch (CategoryInvalidParameterException e) {
			// Logged at INFO with an empty message, then rethrown with the localized read-error
			// text and the original as cause.
			locLog.logEvent(Level.INFO, "", e);
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Blad_podczas_odczytu_kategorii"), "", e);
		}
	}

	public void deleteItem(int itemIndex) throws CategoryInvalidParameterException {
		if (isListReadOnly()) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Lista_kategorii_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}

		if (isObjectReadOnly(itemIndex)) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Ta_kategoria_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}

		if ((itemIndex < 0) || (itemIndex >= catMgr.getCategoryCount())) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Zadna_kategoria_nie_zostala_wybrana")); //$NON-NLS-1$
		}
		// Any exception from the id lookup or the deletion is wrapped below; locIsModified is set
		// only after deleteCategory returns.
		try {
			catMgr.deleteCategory(catMgr.getCategoryId(itemIndex));
			locIsModified = true;
		}
		catch (Exception e) {
			locLog.logEvent(Level.INFO, "", e);
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Blad_podczas_usuwania_kategorii"), "", e); //$NON-NLS-1$
		}

	}

	public String getItemName(int itemIndex) throws CategoryInvalidParameterException {
		// No read-only or range checks here; a bad index shows up only as whatever the manager
		// throws, wrapped below.
		ICategory readCategoryById = null;
		try {
			readCategoryById = catMgr.readCategoryById(catMgr.getCategoryId(itemIndex));
		}
		catch (Exception e) {
			locLog.logEvent(Level.INFO, "", e);
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Blad_odczytu_nazwy_kategorii"), "", e);
		}

		return new String(readCategoryById.getName());
	}

	public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException {
		// Only the list-level read-only check applies, since there is no existing item to check.
		if (isListReadOnly()) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Lista_kategorii_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		}
		return new ICategoryEditor() {

			// Starts from a new TCategory that uses this editor's journal; it reaches the manager
			// only through acceptChanges, where an empty name is rejected.
			private ICategory cat = new TCategory(locLog);

			/** association to ICategoryEditor entity, delegates all the calls */
			private ICategoryEditor catE = TCategoryFactory.createCategoryEditor(cat, catMgr);

			public void acceptChanges() throws CategoryInvalidParameterException {
				catE.acceptChanges();
			}

			public void cancelChanges() {
				// As above, this clears only the shared list flag.
				locIsModified = false;
			}

			public ICategoryValueEditor createNewItemEditor() {
				return catE.createNewItemEditor();
			}

			public void deleteItem(int itemIndex) {
				catE.deleteItem(itemIndex);
			}

			public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
				return catE.getIcon();
			}

			public ICategoryValueEditor getItemEditor(int itemIndex) throws CategoryInvalidParameterException {
				return catE.getItemEditor(itemIndex);
			}

			public String getItemName(int itemIndex) throws CategoryInvalidParameterException {
				return catE.getItemName(itemIndex);
			}

			public String getName() {
				return catE.getName();
			}

			public boolean isIcon() {
				return catE.isIcon();
			}

			public boolean isModified() {
				return catE.isModified();
			}

			public void moveDownInList(int itemIndex) {
				catE.moveDownInList(itemIndex);
			}

			public void moveUpInList(int itemIndex) {
				catE.moveUpInList(itemIndex);
			}

			public void setIcon(BufferedImage icon) {
				catE.setIcon(icon);
			}

			public void setName(String name) {
				catE.setName(name);
			}

			public boolean isImageForCategorySupported() {

				return catE.isImageForCategorySupported();
			}

			public int getCategoryValueCount() {

				return catE.getCategoryValueCount();
			}

			public String getCategoryValueName(int itemIndex) throws CategoryInvalidParameterException {

				return catE.getCategoryValueName(itemIndex);
			}
		};
	}

	public void cancelChanges() {
		// After either this or acceptChanges, the manager has been disposed.
		locIsModified = false;
		dispose();
	}

	public void acceptChanges() throws CategoryInvalidParameterException {
		// Marks the list as modified whatever was done, then disposes the manager.
		locIsModified = true;
		dispose();
	}

	public boolean isModified() {
		return locIsModified;
	}

	public boolean isImageForCategorySupported() {
		return catMgr.isImageForCategorySupported();
	}

	public void dispose() {
		catMgr.dispose();
	}

	public boolean isListReadOnly() {
		return catMgr.isCategoryListReadOnly();
	}

	public boolean isObjectReadOnly(int itemIndex) {
		return catMgr.isObjectReadOnly(itemIndex);
	}

	public void setChangeListener(ICategoryListChangeListener changeListener) {
		catMgr.setChangeListener(changeListener);
	}

	public int getCategoryCount() {
		return catMgr.getCategoryCount();
	}

	public String getCategoryName(int catIndex) {
		try {
			// A failed lookup prints its stack trace and yields "", so callers such as the table
			// model never see the exception.
			return catMgr.getCategoryName(catIndex);
		}
		catch (CategoryInvalidParameterException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getCategoryValuesCount(int catIndex) {
		try {
			// Returns the count as text, for example "4" for four values, or "" with nothing
			// logged when the manager throws.
			return Integer.toString(catMgr.getCategoryValuesCount(catIndex));
		}
		catch (CategoryInvalidParameterException e) {
			return "";
		}
	}

}
