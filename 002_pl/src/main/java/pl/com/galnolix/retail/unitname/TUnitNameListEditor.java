/*
 * Keeps an editable in-memory list of unit names loaded from a UDR iterator and saves it through
 * the supplied UnitNameListActions. Every position argument indexes tmpTab. tmpTab is re-sorted by
 * name, ignoring case, after loading and after every accepted edit, so a position can point to a
 * different entry after a change. Item editors wrap a factory-made editor. On accept they reject a
 * name equal, ignoring case, to another entry, then re-sort. Deletions of stored entries are
 * queued in delTab, and acceptChanges runs those deletes before writing every remaining entry.
 */
package pl.com.galnolix.retail.unitname;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa pomocnicza edytora list jednostek miary
 *
 */
class TUnitNameListEditor implements IUnitNameListEditor {

	/**
	 * Passed to every editor the factory creates, both for existing entries and for new ones.
	 */
	private boolean locIsExternalIdSupported = false;

    /**
     * Set true by accepted item edits, by deletions and by successful writes; only cancelChanges
     * sets it back to false.
     */
    private boolean locIsModified = false;
    /**
     * Working list kept in name order; positions given to the public methods are indexes into it.
     */
    private ArrayList<IUnitName> tmpTab = new ArrayList<IUnitName>();
    /**
     * Entries removed by deleteItem that have a non-null id, waiting for deleteUnitName in
     * acceptChanges; entries never stored are not queued here.
     */
    private ArrayList<IUnitName> delTab = new ArrayList<IUnitName>();
    private UnitNameListActions locActions = null;
    private boolean locIsListReadOnly = false;

    TUnitNameListEditor(UdrClosableIterator udrIter, UnitNameListActions actions, boolean listReadOnly, boolean isExternalIdSupported)
            throws UnitNameInvalidParameterException {
    	
        super();
        try {
            // Every iterator entry is wrapped and kept; loaded entries are not checked for
            // duplicate names.
            while (udrIter.next() == true) {
                IUnitName un = TRetailUnitNameFactory.createUnitName(udrIter.getCurrentValue());
                tmpTab.add(un);
            }
        } catch (UdrException ex) {
            // A read failure aborts construction, so no half-filled list editor is returned.
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_odczytu_iteratora_jednostek_miary"), ex);
        }
        // Sorting once here gives the name order that getIdAt, getNameAt and the item editors
        // index into.
        Collections.sort(tmpTab, new UnitNameComparator());
        locActions = actions;
        locIsListReadOnly = listReadOnly;
		this.locIsExternalIdSupported = isExternalIdSupported;
    }

    @Override
    public int getCount() {
        return (tmpTab.size());
    }

    @Override
    public UdrIdentifier getIdAt(int pos) throws UnitNameInvalidParameterException {
        if (pos >= 0 && pos < tmpTab.size()) {
            return (tmpTab.get(pos).getId());
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    @Override
    public String getNameAt(int pos) throws UnitNameInvalidParameterException {
        if (pos >= 0 && pos < tmpTab.size()) {
            // Returns a new String with the same characters rather than the entry's own instance.
            return (new String(tmpTab.get(pos).getName()));
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    @Override
    public int getPrecissionAt(int pos) throws UnitNameInvalidParameterException {
        if (pos >= 0 && pos < tmpTab.size()) {
            return (tmpTab.get(pos).getPrecision());
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    @Override
    public IUnitNameEditor getItemEditor(int pos, boolean modifyMode) throws UnitNameInvalidParameterException {
        // modifyMode only adds the read-only checks; the editor returned below is the same in both
        // modes.
        if (modifyMode == true) {
            if (isListReadOnly()) {
                throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana"));
            }
            // isUnitNameReadOnly does no range check, so it is asked only for a pos inside the
            // list; a bad pos reaches the range test below.
            if (pos >= 0 && pos < tmpTab.size() && isUnitNameReadOnly(pos)) {
                throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Ta_jednostka_miary_nie_moze_byc_modyfikowana"));
            }
        }
        if (pos >= 0 && pos < tmpTab.size()) {
            return new IUnitNameEditor() {

                // Position captured when the editor is made; acceptChanges uses it to skip the
                // edited entry itself in the duplicate-name check.
                private int inx = pos;
                private IUnitName un = tmpTab.get(inx);
                private IUnitNameEditor une = TRetailUnitNameFactory.createUnitNameEditor(un, locIsExternalIdSupported);

                @Override
                public String getName() {
                    return (une.getName());
                }

                @Override
                public void setName(String name) {
                    une.setName(name);
                }

                @Override
                public IPropertyEnumDef getPrecisionDefinition() {
                    return (une.getPrecisionDefinition());
                }

                // Does nothing; neither une nor the list is rolled back here.
                @Override
                public void cancelChanges() {
                }

                @Override
                public void acceptChanges() throws UnitNameInvalidParameterException {
                    // Example: entries kg and szt, editing kg at position 0 and renaming it SZT;
                    // at i = 1 compareToIgnoreCase gives 0, so the method throws before
                    // une.acceptChanges runs and nothing is re-sorted or flagged.
                    for (int i = 0; i < tmpTab.size(); i++) {
                        if (i != inx) {
                            if (tmpTab.get(i).getName().compareToIgnoreCase(une.getName()) == 0) {
                                throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Jednostka_miary_o_podanej_nazwie_juz_istnieje"));
                            }
                        }
                    }
                    une.acceptChanges();
                    // A rename can move entries in the sort, so positions obtained before this
                    // call may no longer match.
                    Collections.sort(tmpTab, new UnitNameComparator());
                    locIsModified = true;
                }

                @Override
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
        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    @Override
    public void deleteItem(int pos) throws UnitNameInvalidParameterException {
        if (isListReadOnly()) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana"));
        }
        // Same guarded read-only test as in getItemEditor; a position outside the list falls
        // through to the else branch.
        if (pos >= 0 && pos < tmpTab.size() && isUnitNameReadOnly(pos)) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Ta_jednostka_miary_nie_moze_byc_modyfikowana"));
        }
        if (pos >= 0 && pos < tmpTab.size()) {
            // An entry with a null id has never been stored, so dropping it from tmpTab is enough;
            // the others are queued for deleteUnitName.
            if (tmpTab.get(pos).getId().isNull() == false) {
                delTab.add(tmpTab.get(pos));
            }
            tmpTab.remove(pos);
            locIsModified = true;

        } else {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Zadna_jednostka_miary_nie_zostala_wybrana"));
        }
    }

    @Override
    public IUnitNameEditor createNewItemEditor() throws UnitNameInvalidParameterException {
        if (isListReadOnly()) {
            throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Lista_jednostek_miary_nie_moze_byc_modyfikowana"));
        }

        return new IUnitNameEditor() {

            // A fresh unit name that enters tmpTab only when acceptChanges gets past the duplicate
            // check.
            private IUnitName un = TRetailUnitNameFactory.createUnitName();
            private IUnitNameEditor une = TRetailUnitNameFactory.createUnitNameEditor(un, locIsExternalIdSupported);

            @Override
            public String getName() {
                return (une.getName());
            }

            @Override
            public void setName(String name) {
                une.setName(name);
            }

            @Override
            public IPropertyEnumDef getPrecisionDefinition() {
                return (une.getPrecisionDefinition());
            }

            @Override
            public void cancelChanges() {
            }

            @Override
            public void acceptChanges() throws UnitNameInvalidParameterException {
                // une.acceptChanges runs before the check, and the check reads the name from un
                // rather than from une; no index is skipped because un is not yet in the list.
                une.acceptChanges();
                for (int i = 0; i < tmpTab.size(); i++) {
                    // A second acceptChanges on the same editor finds un itself already in the
                    // list and throws, so one editor cannot add its entry twice.
                    if (tmpTab.get(i).getName().compareToIgnoreCase(un.getName()) == 0) {
                        throw new UnitNameInvalidParameterException(Messages.getInstance().getString("TUnitNameListEditor.Jednostka_miary_o_podanej_nazwie_juz_istnieje"));
                    }
                }
                tmpTab.add(un);
                Collections.sort(tmpTab, new UnitNameComparator());
                locIsModified = true;
            }

            @Override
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

    @Override
    public void cancelChanges() {
        locIsModified = false;
        dispose();
    }

    @Override
    public void acceptChanges() throws UnitNameActionException {
        // Queued deletes run first, then every entry in tmpTab is written, changed or not. The
        // first failing call aborts with a wrapped exception, and calls already made are not
        // undone.
        for (int i = 0; i < delTab.size(); i++) {
            try {
                locActions.deleteUnitName(delTab.get(i).getId());
                locIsModified = true;
            } catch (UnitNameActionException ex) {
                // The delete error text has the cause's message appended; the write error below
                // carries the cause only as the chained exception.
                throw new UnitNameActionException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_usuwania_listy_jednostek_miary_z_bazy") + ex.getMessage(), ex);
            }
        }
        for (int i = 0; i < tmpTab.size(); i++) {
            try {
                locActions.writeUnitName(tmpTab.get(i).asUdr());
                locIsModified = true;
            } catch (UnitNameActionException ex) {
                throw new UnitNameActionException(Messages.getInstance().getString("TUnitNameListEditor.Blad_podczas_zapisu_listy_jednostek_miary_do_bazy"), ex);
            }
        }
        // Reached only when every delete and every write succeeded.
        dispose();
    }

    @Override
    public boolean isModified() {
        return locIsModified;
    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isListReadOnly() {
        return locIsListReadOnly;
    }

    @Override
    public boolean isUnitNameReadOnly(int pos) {
        // No range check: a position outside tmpTab makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return tmpTab.get(pos).isReadOnly();
    }

    /**
     * Orders by name ignoring case, the same rule the duplicate checks use, so names that differ
     * only in case count as equal.
     */
    private class UnitNameComparator implements Comparator<IUnitName> {

        @Override
        public int compare(IUnitName jm1, IUnitName jm2) {
            return (jm1.getName().compareToIgnoreCase(jm2.getName()));
        }

    }

}
