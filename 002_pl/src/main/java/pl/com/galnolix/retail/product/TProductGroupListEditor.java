/*
 * Gives callers row-indexed editing over a product-group data source: counts, ids, names and
 * parent/child lookups pass straight to the source, while edits go through editor objects handed
 * out per row or for a new group. Each editor wraps one built by TRetailProductFactory around a
 * group object; its acceptChanges commits that editor, rejects a duplicate name through the
 * source, writes the group and sets the list-wide modified flag. Whole-list read-only status comes
 * from the source, while per-row checks always pass here. After dispose the source reference is
 * null, and getCount then returns 0.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductGroupListEditor implements IProductGroupListEditor {

    /**
     * Set to true after any successful write or delete made through this editor and never reset
     * here; isModified reports it.
     */
    private boolean locIsModified = false;
    /**
     * The constructor requires it to be non-null; only dispose sets it back to null.
     */
    private IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupMgr = null;
    /**
     * Receives the cause of failed reads, writes and deletes before they are rethrown as
     * ProductEditingException.
     */
    private IEventJournal locLog = null;

    /**
     * Only the data source is checked for null; the journal is stored as given.
     */
    TProductGroupListEditor(IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupMgr, IEventJournal locLog) throws ProductEditingException {
        if (locProdGroupMgr == null) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.IProductGroupManager_nie_moze_byc_null"));
        }
        this.locProdGroupMgr = locProdGroupMgr;
        this.locLog = locLog;
    }

    @Override
    public IProductGroupEditor getItemEditor(final int rowIndex, boolean checkReadOnly) throws ProductEditingException {

        // Passing false skips both read-only checks. The checks run before the range check, so on
        // a read-only list even rowIndex -1 reports the read-only message rather than "nothing
        // selected".
        if (checkReadOnly) {
            if (isListReadOnly()) {
                throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Lista_asortymentow_nie_moze_byc_modyfikowana"));
            }
            if (isObjectReadOnly(rowIndex)) {
                throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Ten_asortyment_nie_moze_byc_modyfikowany"));
            }
        }

        // Valid rows are 0 to count-1. With an empty source, every index fails here.
        if ((rowIndex < 0) || (rowIndex >= locProdGroupMgr.getProductGroupCount())) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Zaden_asortyment_nie_zostal_wybrany"));
        }

        // The anonymous class's field initializers run inside this try. A failed read of the
        // group, or a failed editor creation, is therefore logged as SEVERE and wrapped as a read
        // error.
        try {
            return new IProductGroupEditor() {
                // The group is read once, when the editor is created, using the row's id at that
                // moment. Later edits apply to this object, not to whatever row the index points
                // to afterwards.
                private IProductGroup pg = locProdGroupMgr.readProductGroup(locProdGroupMgr.getProductGroupId(rowIndex));
                // The name check and the write both use pg after pge.acceptChanges, so the wrapped
                // editor is expected to apply its edits to pg.
                private IProductGroupEditor pge = TRetailProductFactory.createProductGroupEditor(pg, locProdGroupMgr.isExternalIdSupported());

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
                        // Committing first makes isModified and pg.getName reflect the edited
                        // values before the duplicate check runs.
                        pge.acceptChanges();

                        // If nothing changed, nothing is written and the list flag stays as it
                        // was.
                        if (pge.isModified()) {
                            if (nameExists(pg)) {
                                // This ProductEditingException is not a
                                // ProductGroupActionException, so it passes the catch below
                                // without being logged.
                                throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Asortyment_o_nazwie") + pg.getName() + Messages.getInstance().getString("TProductGroupListEditor.Asortyment_o_nazwie_juz_istnieje"));
                            }
                            // As with deletions and newly created groups, the list's modified flag
                            // is set after a successful write.
                            locProdGroupMgr.writeProductGroup(pg);
                            locIsModified = true;
                        }
                    } catch (ProductGroupActionException e) {
                        // Write failures of an existing group are logged at INFO, while read
                        // failures are logged at SEVERE.
                        locLog.logEvent(Level.INFO, "", e);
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

                @Override
                public boolean isHiddenOnPanels() {
                    return pge.isHiddenOnPanels();
                }
            };

        } catch (Exception e) {
            // Any exception from the lookup or the editor construction ends up here, not only
            // data-source errors.
            locLog.logEvent(Level.SEVERE, "", e);
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Blad_podczas_odczytu_asortymentu"), "", e);
        }
    }

    @Override
    public void deleteItem(int rowIndex) throws ProductEditingException {
        // Runs the same checks in the same order as getItemEditor, but always, with no option to
        // skip them.
        if (isListReadOnly()) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Lista_asortymentow_nie_moze_byc_modyfikowana"));
        }
        if (isObjectReadOnly(rowIndex)) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Ten_asortyment_nie_moze_byc_modyfikowany"));
        }

        if ((rowIndex < 0) || (rowIndex >= locProdGroupMgr.getProductGroupCount())) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Zaden_asortyment_nie_zostal_wybrany"));
        }

        try {
            // The id is resolved from the row index at call time. How later rows shift after the
            // delete is up to the source.
            locProdGroupMgr.deleteProductGroup(locProdGroupMgr.getProductGroupId(rowIndex));
            locIsModified = true;
        } catch (Exception e) {
            locLog.logEvent(Level.INFO, "", e);
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Blad_podczas_usuwania_asortymentu"), "", e);
        }
    }

    @Override
    public IProductGroupEditor createNewItemEditor() throws ProductEditingException {
        if (isListReadOnly()) {
            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Lista_asortymentow_nie_moze_byc_modyfikowana"));
        }

        return new IProductGroupEditor() {
            // The new group comes from the factory, and its id is what the name check sees until
            // the source assigns one on write.
            private IProductGroup pg = TRetailProductFactory.createProductGroup();
            private IProductGroupEditor pge = TRetailProductFactory.createProductGroupEditor(pg, locProdGroupMgr.isExternalIdSupported());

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
                // Unlike the existing-row editor, the commit runs outside the try. A write failure
                // here is logged as SEVERE, and its message ends with the group's name.
                pge.acceptChanges();
                if (pge.isModified()) {
                    try {
                        if (nameExists(pg)) {
                            throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Asortyment_o_nazwie") + pg.getName() + Messages.getInstance().getString("TProductGroupListEditor.Asortyment_o_nazwie_juz_istnieje"));
                        }

                        locProdGroupMgr.writeProductGroup(pg);
                        // Calling acceptChanges again after a successful write writes again if the
                        // wrapped editor still reports a modification.
                        locIsModified = true;
                    } catch (ProductGroupActionException e) {
                        locLog.logEvent(Level.SEVERE, "", e);
                        throw new ProductEditingException(Messages.getInstance().getString("TProductGroupListEditor.Blad_podczas_zapisu_asortymentu") + ": " + pg.getName(), e);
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

            @Override
            public boolean isHiddenOnPanels() {
                return pge.isHiddenOnPanels();
            }
        };
    }

    @Override
    public boolean isModified() {
        return locIsModified;
    }

    private boolean nameExists(IProductGroup group) {
        // The source decides clashes using both the name and the group's id.
        return locProdGroupMgr.nameExists(group.getName(), group.getId());
    }

    @Override
    public void dispose() {
        // The listener is detached before the source is disposed, and the reference is then
        // dropped, so the source is released only once.
        locProdGroupMgr.setChangeListener(null);
        locProdGroupMgr.dispose();
        locProdGroupMgr = null;
    }

    @Override
    public boolean isListReadOnly() {
        // Edit permission for the whole list is decided by the source alone.
        return locProdGroupMgr.isListReadOnly();
    }

    @Override
    public boolean isObjectReadOnly(int rowIndex) {
        // podstawowa implementacja nie wprowadza ograniczeń indywidualnych
        return false;
    }

    @Override
    public void setChangeListener(IProductGroupListChangeListener listener) {
        // The listener is registered on the source itself and stays there until dispose clears it.
        locProdGroupMgr.setChangeListener(listener);
    }

    @Override
    public int getCount() {
        // The null branch covers calls made after dispose.
        if (locProdGroupMgr == null) {
            return 0;
        } else {
            return locProdGroupMgr.getProductGroupCount();
        }
    }

    @Override
    public UdrIdentifier getIdAt(int rowIndex) throws ProductGroupInvalidParameterException {
        // No range check here. Bad indexes are left to the source, which may throw
        // ProductGroupInvalidParameterException.
        return locProdGroupMgr.getProductGroupId(rowIndex);
    }

    @Override
    public String getNameAt(int rowIndex) throws ProductGroupInvalidParameterException {
        return locProdGroupMgr.getProductGroupName(rowIndex);
    }

    @Override
    public UdrIdentifier[] getChildrenForId(UdrIdentifier id) throws ProductGroupInvalidParameterException {
        // Tree navigation works on ids rather than row indexes, so a result has to be mapped back
        // to rows through getIdAt.
        return locProdGroupMgr.getChildrenForProductGroupId(id);
    }

    @Override
    public UdrIdentifier getParentForId(UdrIdentifier id) throws ProductGroupInvalidParameterException {
        return locProdGroupMgr.getParentForProductGroupId(id);
    }
}
