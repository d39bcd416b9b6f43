/*
 * Loads unit names from an iterator into an in-memory list kept sorted by name, ignoring case, and
 * lets callers edit, add or delete entries without touching the database until acceptChanges. Item
 * editors returned by getItemEditor and createNewItemEditor act directly on the shared tmpTab,
 * check name uniqueness on accept and re-sort the list. Deleting an entry that already has a
 * database id moves it to delTab. acceptChanges then runs each deletion through locActions and
 * afterwards writes every entry still in tmpTab, whether or not it changed.
 */
package pl.com.galnolix.retail.unitname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**	Implementacja interfejsu {@link IUnitNameListEditor}
 * 
 */
class TUnitNameListEditor
implements IUnitNameListEditor{		
	/**
	 * Tymczasowa lista jednostek miary.
	 */
	private ArrayList<IUnitName> tmpTab = new ArrayList<IUnitName>();
	/**
	 * Lista jednostek miary nadająca się do usunięcia.
	 */
	private ArrayList<IUnitName> delTab = new ArrayList<IUnitName>();
	
	/**
	 * Database operations, used only by acceptChanges to delete and write entries.
	 */
	private UnitNameListActions locActions = null;
	
	/**
	 * Checked first by getItemEditor, deleteItem and createNewItemEditor; when true, each of them
	 * throws before doing anything else.
	 */
	private boolean locIsListReadOnly = false;
	
	/**
	 * Set by item accepts, deletions and database writes; only cancelChanges clears it.
	 */
	private boolean locIsModified = false;
	
    /**
     * Czy external id wspierane.
     */
    private boolean locIsExternalIdSupported = false;

	/**
	 * Konstruktor TUnitNameListEditor.
	 * 
	 * 
	 * @param iter Iterator typu UNITNAME.
	 * @param actions Referencja do obiektu umożliwiającego operacje na bazie danych.
	 * @param isReadOnly Czy lista jest tylko do odczytu.
	 * @param isExternalIdSupported Czy external id wspierane.
	 * @throws UnitNameInvalidParameterException Wyjątek niedozwolonego argumentu.
	 */
	TUnitNameListEditor(UdrClosableIterator iter, UnitNameListActions actions, boolean isReadOnly, boolean isExternalIdSupported) 
	throws UnitNameInvalidParameterException {
        // Reads until next() returns false; a UdrException from the iterator or the factory ends
        // construction with UnitNameInvalidParameterException, so no partly filled editor is
        // returned.
        try {
            while (iter.next()) {
                IUnitName une = TRetailUnitNameFactory.createUnitName(iter.getCurrentValue());
                tmpTab.add(une);
            }            
        } catch(UdrException ex) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_odczytu_iteratora_jednostek_miary"), ex); //$NON-NLS-1$
        }
        
        // Indices passed to the getters and editors refer to positions in this sorted order, not
        // the iterator's order.
        Collections.sort(tmpTab, new UnitNameComparator());
        locActions = actions;
		locIsListReadOnly = isReadOnly;
		locIsExternalIdSupported = isExternalIdSupported;
	}
	
	public int getCount() {		
		return tmpTab.size();
	}

	/**
	 * Each indexed getter rejects indices outside 0..size-1 with the same "nothing selected"
	 * message.
	 */
	public UdrIdentifier getIdAt(int index) throws UnitNameInvalidParameterException {
		if (index < 0 || index >= tmpTab.size())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana")); //$NON-NLS-1$
		return tmpTab.get(index).getId();
	}

	public String getNameAt(int index) throws UnitNameInvalidParameterException {
		if (index < 0 || index >= tmpTab.size())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana")); //$NON-NLS-1$
		return new String(tmpTab.get(index).getName());
	}
	
	public int getPrecissionAt(int index) throws UnitNameInvalidParameterException {
		if (index < 0 || index >= tmpTab.size())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana")); //$NON-NLS-1$
		return tmpTab.get(index).getPrecision();
	}
	
	public IUnitNameEditor getItemEditor(final int index) throws UnitNameInvalidParameterException {
		// The read-only checks call isUnitNameReadOnly only for an index inside the list, so an
		// out-of-range index reaches the bounds check below.
		if (isListReadOnly())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		
		if (index >= 0 && index < tmpTab.size() && isUnitNameReadOnly(index))
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Ta_jednostka_miary_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
			
		if (index < 0 || index >= tmpTab.size())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana")); //$NON-NLS-1$
		
		return new IUnitNameEditor() {

			// Position at the moment the editor was created; acceptChanges skips this slot so an
			// item is not reported as a duplicate of itself.
			private int inx = index;
			private IUnitName un = tmpTab.get(inx);
			// Edits go through une and reach un only when une.acceptChanges runs.
			private IUnitNameEditor une = TRetailUnitNameFactory.createUnitNameEditor(un, locIsExternalIdSupported);

			public String getName() {
				return une.getName();
			}

			public void setName(String name) {
				une.setName(name);
			}

			public IPropertyEnumDef getPrecisionDefinition() {
				return une.getPrecisionDefinition();
			}

			public void cancelChanges() {}

			public void acceptChanges() throws UnitNameInvalidParameterException {
				for (int i=0; i<tmpTab.size(); i++) {
					// Compares the pending name against every other entry ignoring case, so
					// renaming to "KG" while "kg" exists elsewhere fails before anything is copied
					// into the item.
					if (i != inx && tmpTab.get(i).getName().compareToIgnoreCase(une.getName()) == 0) {
						throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Jednostka_miary_o_podanej_nazwie_juz_istnieje")); //$NON-NLS-1$
					}
				}
				une.acceptChanges();
				// A rename can change the item's place in the name order, so the list is sorted
				// again.
				Collections.sort(tmpTab, new UnitNameComparator());
				locIsModified = true;
			}

			public boolean isModified() {
				return une.isModified();
			}

			@Override
			public String getExternalId() {
				return une.getExternalId();
			}

			@Override
			public boolean isExternalIdSupported() {
				return une.isExternalIdSupported();
			}

			@Override
			public void setExternalId(String externalId) {
				une.setExternalId(externalId);
			}
		};
	}

	public void deleteItem(int index) throws UnitNameInvalidParameterException {
		if (isListReadOnly())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		
		if (index >= 0 && index < tmpTab.size() && isUnitNameReadOnly(index))
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Ta_jednostka_miary_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		
		if (index < 0 || index >= tmpTab.size())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana")); //$NON-NLS-1$
		
		// An entry with a null id has not been written yet, so there is nothing to delete in the
		// database; only entries with an id are queued.
		if (!tmpTab.get(index).getId().isNull())
			delTab.add(tmpTab.get(index));
		// Later entries shift down by one, so indices held by callers after this point refer to
		// different items.
		tmpTab.remove(index);
		locIsModified = true;
	}

	public IUnitNameEditor createNewItemEditor()
	throws UnitNameInvalidParameterException {
		if (isListReadOnly())
			throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana")); //$NON-NLS-1$
		
		return new IUnitNameEditor() {
			
			private IUnitName un = TRetailUnitNameFactory.createUnitName();
			private IUnitNameEditor une = TRetailUnitNameFactory.createUnitNameEditor(un, locIsExternalIdSupported);

			public String getName() {
				return une.getName();
			}

			public void setName(String name) {
				une.setName(name);
			}

			public IPropertyEnumDef getPrecisionDefinition() {
				return une.getPrecisionDefinition();
			}

			public void cancelChanges() {}

			public void acceptChanges() throws UnitNameInvalidParameterException {
				// Unlike the item editor, the name is copied into un first and then compared
				// through un.getName(); on a duplicate, un is simply never added to tmpTab.
				une.acceptChanges();
				for (int i=0; i<tmpTab.size(); i++) {
					if (tmpTab.get(i).getName().compareToIgnoreCase(un.getName()) == 0) {
						throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Jednostka_miary_o_podanej_nazwie_juz_istnieje")); //$NON-NLS-1$
					}
				}
				// The new item has no id until written, so deleting it before acceptChanges only
				// removes it from tmpTab.
				tmpTab.add(un);
				Collections.sort(tmpTab, new UnitNameComparator());
				locIsModified = true;
			}

			public boolean isModified() {
				return une.isModified();
			}

			@Override
			public String getExternalId() {
				return une.getExternalId();
			}

			@Override
			public boolean isExternalIdSupported() {
				return une.isExternalIdSupported();
			}

			@Override
			public void setExternalId(String externalId) {
				une.setExternalId(externalId);
			}
		};
	}

	/**
	 * Only the flag is reset; tmpTab and delTab keep their contents.
	 */
	public void cancelChanges() {
		locIsModified = false;
		dispose();
	}

	/**
	 * Deletions run before writes; the first failing call stops the loop, so later deletions and
	 * all writes are skipped.
	 */
	public void acceptChanges() throws UnitNameActionException {
		for (int i=0; i<delTab.size(); i++) {
			try {
				locActions.deleteUnitName(delTab.get(i).getId());
				locIsModified = true;
			} catch (UnitNameActionException ex) {
				// The cause's message is appended to the delete message, while the write message
				// below carries only the cause object.
				throw new UnitNameActionException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_usuwania_listy_jednostek_miary_z_bazy") + ex.getMessage(), ex); //$NON-NLS-1$
			}
		}
		
		for (int i=0; i<tmpTab.size(); i++) {
			try {
				// Every remaining entry is written, including ones that were never edited.
				locActions.writeUnitName(tmpTab.get(i).asUdr());
				locIsModified = true;
			} catch (UnitNameActionException ex) {
				throw new UnitNameActionException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_zapisu_listy_jednostek_miary_do_bazy"), ex); //$NON-NLS-1$
			}
		}
		dispose();
	}

	public boolean isModified() {
		return locIsModified;
	}

	public void dispose() {
	}

	public boolean isListReadOnly() {		
		return locIsListReadOnly;
	}

	/**
	 * Does no bounds check of its own; callers in this class test the index before calling it.
	 */
	public boolean isUnitNameReadOnly(int index) {
		return tmpTab.get(index).isReadOnly();
	} 
	
	/**
	 * Klasa umożliwiająca sortowanie listy obiektów typu
	 * {@link IUnitName obiekt} rosnąco względem ich nazw.
	 * 
	 */
	private class UnitNameComparator implements Comparator<IUnitName> {

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(IUnitName un1, IUnitName un2) {
			// Names that differ only in case compare as equal, the same rule the duplicate-name
			// checks use.
			return un1.getName().compareToIgnoreCase(un2.getName());
		}
	};
}
