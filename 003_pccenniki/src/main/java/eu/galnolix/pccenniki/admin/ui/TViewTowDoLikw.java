/*
 * Multi-select table of TTowDoLikwidacji rows. It is used standalone or embedded as the "Zlecenia"
 * tab of a task item, where its own toolbar is hidden. Rows open in TItemTowDoLikwDetail, and
 * every row gets the same active icon. The embeddable toolbar has two actions. One deletes the
 * selected rows after a confirmation, with one native DELETE per id inside a transaction, then
 * refreshes. The other exports the table through a TTowDoLikwidacjiExporter that serves as the
 * download resource provider.
 */
package eu.galnolix.pccenniki.admin.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Table;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.cennikpodst.data.TTowDoLikwidacji;
import eu.galnolix.pccenniki.dataexport.data.TTowDoLikwidacjiExporter;
import eu.galnolix.pccenniki.pcm.ui.TAbstractExportableViewModule;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TViewTowDoLikw extends TAbstractExportableViewModule {

    private static final long serialVersionUID = -6009104180056962953L;
    /**
     * These action ids are matched in doRunToolbarAction after action.getActionId() is cast to
     * Integer.
     */
    private static final int TA_DELETE = 3;
    private static final int TA_EKSPORT = 4;
    /**
     * getEmbeddableToolbarActionDescr replaces this with a new exporter each time it builds the
     * actions.
     */
    private TTowDoLikwidacjiExporter ttowDoLikwidacjiExporter;

    public TViewTowDoLikw() {
        super(TTowDoLikwidacji.class);
        basicInit();
    }

    public TViewTowDoLikw(IItemModule parent) {
        super(TTowDoLikwidacji.class);
        basicInit();
        // setToolbarVisible(false) must come after basicInit, which turns the toolbar on.
        // Reversing the order would show the toolbar inside the embedded tab.
        setParentModule(parent);
        setToolbarVisible(false);
    }

    @Override
    public TExportParams getExportParams() {
        // The export reads the Vaadin table as it is currently shown, takes its report title and
        // file name from getName(), and has no footer.
        Table table = getTable();
        
        
        return new TExportParams()
                .setReportTitle(getName())
                .setFileName(getName())
                .setVaadinTable(table)
                .setFooter(false);
    }

    protected void basicInit() {

        // VIEW_MULTI lets the user select several rows, and the delete action uses that selection.
        setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
        setToolbarVisible(true);

        // Column settings are loaded before the item class and icons are set.
        loadAppropriateColumnSettings();
        setDefaultIconAktywny(new ThemeResource("img/accept.png"));
        setDefaultIconNieaktywny(new ThemeResource("img/stop.png"));
        setItemModuleClazz(TItemTowDoLikwDetail.class);
        // Every entity gets getDefaultIconAktywny(), whatever its id, so refresh has nothing to
        // reload.
        setIconProvider(new IEntityIconProvider() {

            private static final long serialVersionUID = -1774713424824798898L;

            @Override
            public Resource getEntityIcon(Object entityId) {
                return getDefaultIconAktywny();
            }

            @Override
            public void refresh() {
            }
        });
    }
    TAbstractModule.TActionDescriptor t;

    @Override
    public List<IModule.IActionDescriptor> getEmbeddableToolbarActionDescr() {
        ArrayList<IModule.IActionDescriptor> items = new ArrayList<IModule.IActionDescriptor>();
        items.add(new TAbstractModule.TActionDescriptor(this, TA_DELETE, "Usuń Zaznaczone",
                "Usuwa wszystkie zaznaczone pozycje z tabeli", "img/delete.png"));
        TAbstractModule.TActionDescriptor export = new TAbstractModule.TActionDescriptor(this, TA_EKSPORT, "Eksport do OO/Excel",
                "Eksport do OO/Excel ",
                "img/microsoft_excel.png");

        ttowDoLikwidacjiExporter = new TTowDoLikwidacjiExporter(this, getDb());
        // The export button gets its file from this provider, so the TA_EKSPORT case needs no code
        // of its own.
        export.setDownloadResourceProvider(ttowDoLikwidacjiExporter);

        items.add(export);

        return items;
    }

    @Override
    public void doRunToolbarAction(IModule.IActionDescriptor action) {

        // The selection is read once, here, and the final variable is captured by both the
        // transaction callback and the dialog callback below.
        final Collection<Object> ids = getSelectedIds();

        switch ((Integer) action.getActionId()) {

            case TA_DELETE:
                if (ids != null) {

                    // The outer transaction only shows the confirmation dialog. The rows are
                    // deleted later, in a second transaction that starts when YES is clicked.
                    getDb().runInTransaction(new TJPASession.ITransactionCode() {

                        @Override
                        public void runCode(TJPASession jpaSession) throws Exception {
                            getApp().showConfirmationDialog("Wszystkie zaznaczone pozycje zostaną usunięte. Kontynuować",
                                    new MessageBoxListener() {

                                        @Override
                                        public void buttonClicked(ButtonId buttonType) {
                                            switch (buttonType) {
                                                case YES:

                                                    if (ids != null) {
                                                        getDb().runInTransaction(new TJPASession.ITransactionCode() {

                                                            @Override
                                                            public void runCode(TJPASession jpaSession) throws Exception {
                                                                // każdą zaznaczoną pozycję usuwamy osobnym zapytaniem
                                                                for (Object id : ids) {
                                                                    // Each id is bound as ?1, so three selected rows
                                                                    // mean three DELETE statements inside one
                                                                    // transaction.
                                                                    jpaSession.executeNativeQuery("DELETE FROM TowDoLikwidacji" + " WHERE TowDoLikwidacjiId = ?1 ",
                                                                            id);
                                                                }
                                                            }
                                                        });
                                                    }
                                                    // This refresh shows the deletions. The YES case
                                                    // then falls through into default, which only
                                                    // breaks.
                                                    refreshUI();
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        }
                    });
                }
                // This runs as soon as the dialog is shown, before the user answers, so it does
                // not yet reflect any deletion.
                refreshUI();
                break;
            // No code runs for export here, because the export button works through its download
            // resource provider.
            case TA_EKSPORT:
        }
    }

    @Override
    public String getWindowCaption() {
        return "Zlecenia";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getViewId() {
        return 2003;
    }

    @Override
    protected void doCreateUI() {
        super.doCreateUI();
        // Rows are loaded once the base UI exists.
        refreshUI();
    }

    @Override
    public void loadDefaultColumnSettings() {

        // Default columns in the order given. Dotted paths read a property of the related
        // cennikArch, sklep or towar object.
        setColumnParams("dataUtworzenia");
        setColumnParams("cennikArch.opis");
        setColumnParams("sklep.nazwa");
        setColumnParams("towar.nazwa");
        setColumnParams("towar.kod");

    }
}
