/*
 * A list of price-list import batches waiting to be applied, at first filtered to those whose user
 * surname matches the logged-in user's name. The toolbar offers a new import, applying one import
 * to the price list, and deletion. Applying needs exactly one selected import with status
 * NIEWPROWADZONY. If another user created it, a confirmation dialog comes first, and then the fast
 * or regular import wizard opens according to the import's type. setTypCennika sets the primary
 * filter, and the basic type also lists basic-fast imports. Deletion asks for confirmation and
 * then removes positions and headers in one transaction, with non-admins limited to their own
 * imports.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.server.ThemeResource;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TViewCennikImport extends TAbstractViewModule {

    private static final long serialVersionUID = 1L;
    private static final String DELETE_CONFIRM_MSG = "Czy na pewno chcesz usunąć zaznaczone pozycje ?";
    /**
     * Custom action id that doRunToolbarAction routes to updatePricesAction; it must not clash
     * with the inherited TA_ ids that fall through to the parent.
     */
    private static final int NA_WPROWADZ_DO_CENNIKA = 200;
    private static final String WARNING = "Próbujesz wprowadzić do cennika dane zaimportowane przez innego użytkownika!\n Czy chcesz kontynuować?";

    /**
     * The constructor does not call setTypCennika, so no type filter is applied until it is
     * called. This value is still used by addItem.
     */
    private TCennikImportFormat.TypCennika typCennika = TCennikImportFormat.TypCennika.PODSTAWOWY; //domyślnie jest cennik podstawowy

    public TViewCennikImport() {
        super(TCennikImport.class);
        loadAppropriateColumnSettings();
        // The text filter is preset with the logged-in user's name, so the list opens showing that
        // user's imports; the user can change the filter.
        addColumnFilter(new TTextColumnFilter("uzytkownik.nazwisko", this).setFilter(0, getApp().getUserInfo().getName()));
        setDefaultIconAktywny(new ThemeResource("img/cennik16new.png"));
        setHelpId("pcc_import_cen");
    }

    @Override
    public int getViewId() {
        return 58;
    }

    @Override
    public void loadDefaultColumnSettings() {

        // The description column is the default sort, ascending, and shows item descriptions.
        TColumnParams p = setColumnParams("opis");
        p.setItemDescription(true);
        p.setSortedAscending(true);
        setColumnParams("statusAsEnum");
        p = setColumnParams("dataImportu");
        setColumnParams("uzytkownik.nazwisko");
        p = setColumnParams("dataAplikacji");
        setColumnParams("zaaplikowal.nazwisko");
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        ArrayList<IModule.IActionDescriptor> itemA = new ArrayList<IModule.IActionDescriptor>();
        itemA.addAll(Arrays.asList(new TAbstractModule.TActionDescriptor[]{
            new TAbstractModule.TActionDescriptor(this, TA_NOWY, "Nowy import", "Załaduj nowe dane do poczekalni", "img/add.png"),
            new TAbstractModule.TActionDescriptor(this, NA_WPROWADZ_DO_CENNIKA, "Wprowadź do cennika", "Wprowadza dane ze wskazanego importu do cennika", "img/accept.png"),
            new TAbstractModule.TActionDescriptor(this, TA_USUN, "Usuń", "Usuń wskazane dane", "img/delete.png")
        }));
        return itemA;
    }

    @Override
    protected void doRunToolbarAction(IModule.IActionDescriptor a) {
        // Only NA_WPROWADZ_DO_CENNIKA is handled here; every other id, such as TA_NOWY and
        // TA_USUN, goes to the parent.
        switch ((Integer) a.getActionId()) {
            case NA_WPROWADZ_DO_CENNIKA:
                updatePricesAction();
                break;
            default:
                super.doRunToolbarAction(a);
                break;
        }
    }

    private boolean editingCennikCreatedByOtherUser(TUzytkownik utworzyl, long edytujeUzId) {
        // A missing creator counts as the current user, so no warning is shown. Otherwise users
        // are compared by id, so a different id means someone else's import.
        return utworzyl != null && utworzyl.getUzId() != edytujeUzId;
    }

    /**
     * Obsługa wydarzenia kliknięcia na wybór cennika do wprowadzenia
     */
    private void handleItemLinkCklickByDefault(Object itemId, TCennikImport cennikImport) {
        // PODSTAWOWY_FAST opens the fast-import form; every other type opens the regular form with
        // 1L. In both cases the sub-window is shown before the wizard is activated.
        switch (cennikImport.getTypCennikaAsEnum()) {
            case PODSTAWOWY_FAST:
                TCennikFastImportForm fif = new TCennikFastImportForm(this, cennikImport);
                getApp().showInSubWindow(fif);
                fif.activateWizard();
                break;
            default:
                TCennikImportForm f = new TCennikImportForm(this, 1L, cennikImport);
                getApp().showInSubWindow(f);
                f.activateWizard();
        }
    }

    /**
     * Holds the item id and import until the user answers the warning, then opens the wizard only
     * on YES.
     */
    private class TItemLinkCklickHandler implements MessageBoxListener {

        private Object itemId;
        private TCennikImport cennikImport;

        public TItemLinkCklickHandler(Object itemId, TCennikImport cennikImport) {
            this.itemId = itemId;
            this.cennikImport = cennikImport;
        }

        @Override
        public void buttonClicked(ButtonId arg0) {
            if (arg0 == ButtonId.YES) {
                handleItemLinkCklickByDefault(itemId, cennikImport);
            }
        }
    }

    private void updatePricesAction() {
        Collection<Object> selectedIds = getSelectedIds();
        // A null selection or any count other than one skips to the info message. So does a single
        // import whose status is not NIEWPROWADZONY; for example, two selected rows or one
        // already-applied import both end there.
        if (selectedIds != null && selectedIds.size() == 1) {
            TCennikImport cennikImport = getDb().getEntity(TCennikImport.class, getSelectedId());
            if (cennikImport.getStatusAsEnum().equals(TCennikImport.Status.NIEWPROWADZONY)) {
                long edytujeUzId = getApp().getUserInfo().getUserId();
                TUzytkownik utworzyl = cennikImport.getUzytkownik();

                if (editingCennikCreatedByOtherUser(utworzyl, edytujeUzId)) {
                    // This return stops the form opening now; it opens later from the listener,
                    // and only if the user confirms.
                    getApp().showConfirmationDialog(WARNING, new TItemLinkCklickHandler(getSelectedId(), cennikImport));
                    return;
                }
                // The user's own import, or one with no creator, goes straight to the wizard
                // without a warning.
                handleItemLinkCklickByDefault(getSelectedId(), cennikImport);
                return;
            }
        }
        getApp().showInfo("Proszę wskazać dokładnie jeden import z poczekalni");
    }

    public TCennikImportFormat.TypCennika getTypCennika() {
        return typCennika;
    }

    public void setTypCennika(TCennikImportFormat.TypCennika typCennika) {
        this.typCennika = typCennika;
        // For PODSTAWOWY the filter is an OR of PODSTAWOWY and PODSTAWOWY_FAST, so fast imports
        // show in the basic list. Any other type gets an equality filter on that type alone.
        setPrimaryFilter(
                typCennika == TCennikImportFormat.TypCennika.PODSTAWOWY
                ? TJPQLFilterFactory.or(new IJPQLFilter[]{
                    createTypCennikaFilter(typCennika),
                    createTypCennikaFilter(TCennikImportFormat.TypCennika.PODSTAWOWY_FAST)
        })
                : createTypCennikaFilter(typCennika));
    }

    private IJPQLFilter createTypCennikaFilter(TCennikImportFormat.TypCennika typCennika) {
        // Matches the typCennikaAsEnum property against the enum's getValue(), not the enum
        // constant itself.
        return TJPQLFilterFactory.equal(TCennikImport.class, "typCennikaAsEnum",
                typCennika.getValue());
    }

    @Override
    protected void deleteItem() {

        final Collection<Object> selectedIds = getSelectedIds();
        // With nothing selected no dialog is shown at all.
        if (selectedIds == null || selectedIds.isEmpty()) {
            return;
        }
        getApp().showConfirmationDialog(DELETE_CONFIRM_MSG, new MessageBoxListener() {
            @Override
            public void buttonClicked(ButtonId arg0) {
                if (arg0 != ButtonId.YES) {
                    return;
                }

                // Both deletes run in one transaction, positions before headers, so no position is
                // left pointing at a removed header.
                getDb().runInTransaction(new TJPASession.ITransactionCode() {
                    @Override
                    public void runCode(TJPASession se) {
                        // Admins delete every selected import regardless of who created it.
                        if (getApp().isAdmin()) { //usuwa import wraz ze wszystkimi pozycjami
                            se.executeNativeQuery("" 
                                + " delete from CennikImportPoz" 
                                + " WHERE  EXISTS(select 1 from CennikImport ci where ci.cennikImportId = CennikImportPoz.cennikImportId) "
                                + " AND cennikImportId IN(?1) ", 
                                new Object[]{TObjectUtil.getElementsSeparatedByComa(selectedIds)});
                            se.executeNativeQuery(" delete from CennikImport WHERE cennikImportId IN(?1)", 
                                    new Object[]{TObjectUtil.getElementsSeparatedByComa(selectedIds)});
                        } else { //pozostali usuwają tylko własne importy
                            // For other users, ?2 is the current user's id and limits both
                            // statements to imports whose uzId matches. Selected imports of other
                            // users are left untouched.
                            se.executeNativeQuery("" 
                                + " delete from CennikImportPoz" 
                                + " WHERE  EXISTS(select 1 from CennikImport ci where ci.cennikImportId = CennikImportPoz.cennikImportId "
                                + " and ci.uzId = ?2) AND cennikImportId IN(?1) ", 
                                new Object[]{TObjectUtil.getElementsSeparatedByComa(selectedIds), getApp().getUserInfo().getUserId()});
                            se.executeNativeQuery(" delete from CennikImport WHERE cennikImportId IN(?1) AND uzId = ?2 ", 
                                    new Object[]{TObjectUtil.getElementsSeparatedByComa(selectedIds), getApp().getUserInfo().getUserId()});
                            
                        }
                    }
                });
                // The view is refreshed after the transaction code has run, so the list reflects
                // the deletions.
                refreshUI();

            }
        });
    }

    @Override
    protected void addItem() {
        // A new import uses the view's current typCennika and allows only a file upload.
        TCennikImportForm f = new TCennikImportForm(this, 1L, typCennika,
                TAbstractImportForm.ImportMode.UPLOAD_FILE_ONLY);
        getApp().showInSubWindow(f);
        f.activateWizard();
    }
}
