/*
 * Implements the category list editor on top of an ICategoryListEditorActions store. Queries and
 * read-only flags go straight to the store. Item editors are anonymous wrappers around an editor
 * from TCategoryFactory, built for an existing category read by id or for a new TCategory. Errors
 * from the store are logged at INFO to the journal and rethrown as
 * CategoryInvalidParameterException with a localized message and the original as cause. The
 * locIsModified flag is shared with the wrapper editors, and both acceptChanges and cancelChanges
 * end by calling dispose on the store.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;

class TCategoryListEditor implements ICategoryListEditor {
	/**
	 * Set once in the constructor, which rejects null, so every method can call it without a
	 * check.
	 */
	private ICategoryListEditorActions	catMgr = null;
	
	/**
	 * Package-private; written by the list methods and by the anonymous item editors'
	 * cancelChanges.
	 */
	boolean locIsModified = false;	
	/**
	 * Stored without a check and used only on error paths, to log the cause before rethrowing.
	 */
	private IEventJournal locLog = null;

	TCategoryListEditor(ICategoryListEditorActions catMgr, IEventJournal locLog) throws CategoryInvalidParameterException {
		if (catMgr == null) 
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.IProductManager_nie_moze_byc_null"));		

		this.catMgr = catMgr;
		this.locLog = locLog;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getItemEditor(int, boolean)
	 */
	public ICategoryEditor getItemEditor(final int index, boolean checkWritable) throws CategoryInvalidParameterException {

		// Writability is checked before the range, list-wide first, so the store's
		// isObjectReadOnly gets the raw index.
		if (checkWritable) {
			if (isListReadOnly())
				throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Lista_kategorii_nie_moze_byc_modyfikowana"));
			if (isObjectReadOnly(index))
				throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Ta_kategoria_nie_moze_byc_modyfikowana"));
		}	

		// Valid positions run from 0 to count minus 1; with 3 categories, 0 to 2 pass and -1 or 3
		// are rejected.
		if (index < 0 || index >= catMgr.getCategoryCount()) 
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Zadna_kategoria_nie_zostala_wybrana"));

		// The anonymous class's field initializers run while it is constructed, so exceptions from
		// getCategoryId or readCategoryById surface here and are caught below.
		try {
			
			return new ICategoryEditor() {
				// The category is read eagerly, when the wrapper is created, not on first use.
				private ICategory cat = catMgr.readCategoryById(catMgr.getCategoryId(index));
				private ICategoryEditor catE = TCategoryFactory.createCategoryEditor(cat, catMgr);;

				public void acceptChanges() throws CategoryInvalidParameterException {
					catE.acceptChanges();
				}

				// Only clears the shared list flag and makes no call on catE.
				public void cancelChanges() {
					locIsModified = false;
				}

				public ICategoryValueEditor createNewItemEditor() {
					return catE.createNewItemEditor();
				}

				public void deleteItem(int i) {
					catE.deleteItem(i);
				}

				public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
					return catE.getIcon();
				}

				public ICategoryValueEditor getItemEditor(int i) throws CategoryInvalidParameterException {
					return catE.getItemEditor(i);
				}

				public String getItemName(int i) throws CategoryInvalidParameterException {
					return catE.getItemName(i);
				}

				public String getName() {
					return catE.getName();
				}

				public boolean isIcon() {
					return catE.isIcon();
				}

				// Reports catE's own state, not the list's locIsModified.
				public boolean isModified() {
					return catE.isModified();
				}

				public void moveDownInList(int i) {
					catE.moveDownInList(i);
				}

				public void moveUpInList(int i) {
					catE.moveUpInList(i);
				}

				public void setIcon(BufferedImage i) {
					catE.setIcon(i);
				}

				public void setName(String s) {
					catE.setName(s);
				}

				public boolean isImageForCategorySupported() {
					return catE.isImageForCategorySupported();
				}

				@Override
				public int getCategoryValueCount() {
					return catE.getCategoryValueCount();
				}

				@Override
				public String getCategoryValueName(int i) throws CategoryInvalidParameterException {
					return catE.getCategoryValueName(i);
				}				
			};		
		} catch (CategoryInvalidParameterException e) {
			// The log keeps the store's message, while the caller gets the localized read-error
			// text.
			locLog.logEvent(Level.INFO, "", e);
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Blad_podczas_odczytu_kategorii"), "", e);
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#deleteItem(int)
	 */
	public void deleteItem(int i) throws CategoryInvalidParameterException {

		// Order is list read-only, item read-only, then range; only then is the position turned
		// into an id and deleted.
		if (isListReadOnly())
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Lista_kategorii_nie_moze_byc_modyfikowana"));
		if (isObjectReadOnly(i))
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Ta_kategoria_nie_moze_byc_modyfikowana"));

		if (i < 0 || i >= catMgr.getCategoryCount()) 
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Zadna_kategoria_nie_zostala_wybrana"));

		// Catching Exception also wraps unchecked errors from the store in the localized
		// delete-error message.
		try {
			catMgr.deleteCategory(catMgr.getCategoryId(i));
			// Reached only if deleteCategory returned normally, so a failed delete leaves the flag
			// unchanged.
			locIsModified = true;
		} catch (Exception e) {
			locLog.logEvent(Level.INFO, "", e);
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Blad_podczas_usuwania_kategorii"), "", e);
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#getItemName(int)
	 */
	public String getItemName(int i) throws CategoryInvalidParameterException {
		// There is no range check here; an invalid index relies on the store throwing, and that
		// error is logged and wrapped.
		ICategory category;
		try {
			category = catMgr.readCategoryById(catMgr.getCategoryId(i));
		} catch (Exception e1) {
			locLog.logEvent(Level.INFO, "", e1);
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Blad_odczytu_nazwy_kategorii"), "", e1);
		}
		return new String(category.getName());
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#createNewItemEditor()
	 */
	public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException {
		
		// No index is involved, so only the list-wide read-only flag is checked.
		if (isListReadOnly())
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryListEditor.Lista_kategorii_nie_moze_byc_modyfikowana"));

		return new ICategoryEditor() {
			// Each call builds a separate, new category object with the same journal.
			private ICategory cat = new TCategory(locLog);
			private ICategoryEditor catE = TCategoryFactory.createCategoryEditor(cat, catMgr);

			public void acceptChanges() throws CategoryInvalidParameterException {
				catE.acceptChanges();
			}

			// Same shared-flag behaviour as the existing-item wrapper: no call on catE.
			public void cancelChanges() {
				locIsModified = false;
			}

			public ICategoryValueEditor createNewItemEditor() {
				return catE.createNewItemEditor();
			}

			public void deleteItem(int i) {
				catE.deleteItem(i);
			}

			public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
				return catE.getIcon();
			}

			public ICategoryValueEditor getItemEditor(int i) throws CategoryInvalidParameterException {
				return catE.getItemEditor(i);
			}

			public String getItemName(int i) throws CategoryInvalidParameterException {
				return catE.getItemName(i);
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

			public void moveDownInList(int i) {
				catE.moveDownInList(i);
			}

			public void moveUpInList(int i) {
				catE.moveUpInList(i);
			}

			public void setIcon(BufferedImage i) {
				catE.setIcon(i);
			}

			public void setName(String s) {
				catE.setName(s);
			}

			public boolean isImageForCategorySupported() {
				return catE.isImageForCategorySupported();
			}

			@Override
			public int getCategoryValueCount() {
				return catE.getCategoryValueCount();
			}

			@Override
			public String getCategoryValueName(int i) throws CategoryInvalidParameterException {
				return catE.getCategoryValueName(i);
			}
		};
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#cancelChanges()
	 */
	public void cancelChanges() {
		// Clears the flag before disposing the store, so isModified reads false afterwards.
		locIsModified = false;
		dispose();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#acceptChanges()
	 */
	public void acceptChanges() throws CategoryInvalidParameterException {
		// Set unconditionally, even when nothing was edited, and then the store is disposed.
		locIsModified = true;		
		dispose();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isModified()
	 */
	public boolean isModified() {
		// True after a successful deleteItem or acceptChanges; false after cancelChanges on the
		// list or on any item wrapper.
		return locIsModified;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isImageForCategorySupported()
	 */
	public boolean isImageForCategorySupported() {
		return catMgr.isImageForCategorySupported();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#dispose()
	 */
	public void dispose() {
		catMgr.dispose();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isListReadOnly()
	 */
	public boolean isListReadOnly() {
		return catMgr.isCategoryListReadOnly();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.category.ICategoryListEditor#isObjectReadOnly(int)
	 */
	public boolean isObjectReadOnly(int i) {
		return catMgr.isObjectReadOnly(i);
	}

	public void setChangeListener(ICategoryListChangeListener changeListener) {
		// The listener is held by the store, not by this editor.
		catMgr.setChangeListener(changeListener);
	}

	public int getCategoryCount() {
		return catMgr.getCategoryCount();
	}

	/**
	 * A lookup failure prints the stack trace and falls through to an empty name.
	 */
	public String getCategoryName(int index) {
		try {
			return catMgr.getCategoryName(index);
		} catch (CategoryInvalidParameterException e) {
			e.printStackTrace();				
		}
		return "";
	}

	public String getCategoryValuesCount(int index) {
		try {
			// Turns the count into decimal text, so 5 becomes "5".
			return Integer.toString(catMgr.getCategoryValuesCount(index));
		} catch (CategoryInvalidParameterException e) {
			// Unlike getCategoryName, failures are swallowed with nothing printed.
			return "";
		}
	}

	public UdrIdentifier getIdAt(int index) throws CategoryInvalidParameterException {
		// No range check and no wrapping; the store's exception reaches the caller unchanged.
		return catMgr.getCategoryId(index);

	}
}
