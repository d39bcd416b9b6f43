/*
 * Shows and validates the dialog that confirms a price list loaded from a file, and runs the
 * confirmation in one database transaction. The inherited fields are shared state between the
 * builders, the listeners and handleSubmit: the action combo, the two date fields, the checkboxes,
 * the notice label and sql_date. createStartDialogForm builds the form once, calling
 * initActionCombo and then initSimpleFields. The combo listener then shows or hides the date
 * fields, the notice and the download button. The delivery-date listener writes sql_date, which
 * handleSubmit passes to the liquidation steps and to the scheduled-archive parameter row.
 * createContentSummary builds a separate post-submit view, and the action also serves as the
 * export view that supplies the verification table to both exporters.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.Icon;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools_Likwidacja;
import eu.galnolix.pccenniki.cennikpodst.ui.TItemCennikGlowny;
import eu.galnolix.pccenniki.dataexport.data.TTowDoLikwidacjiExporterImportSummary;
import eu.galnolix.pccenniki.dataexport.data.TTowDoLikwidacjiExporterImportVeryfication;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Form action for cennik submit when source is file import.
 */
public class TImportSubmitCennikAction
        extends TItemCennikGlowny.TSubmitAction
        implements IExportableView {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Table returned by getExportParams; both exporters built here receive this action as their
     * view and read the table through it.
     */
    TViewCennikImportPozWeryfikacja verificationTable;
    /**
     * Stays null until createStartDialogForm runs, which is why the combo listener checks it
     * before use.
     */
    Button download;
    
    public TImportSubmitCennikAction(IModule module, TJPADatabase db, Long cennikId, Long userId, TViewCennikImportPozWeryfikacja verificationTable) {
        super(module, db, cennikId, userId);
        this.verificationTable = verificationTable;
        // The summary gets a new action of the same form: it takes over the delivery date chosen
        // in the form's submit dialog.
        if (module instanceof TAbstractImportForm && ((TAbstractImportForm) module).submitAction != null) {
            // sql_date holds the yyyy-MM-dd text written by the form's delivery-date listener, so
            // the summary label can print the same date.
            sql_date = ((TAbstractImportForm) module).submitAction.sql_date;
        }
    }

    /**
     * Whether the verification of this action's own fast-import form found products for
     * liquidation; the static flag of TCennikFastImportForm is shared by every session.
     */
    private boolean likwidacjaImport() {
        return module instanceof TCennikFastImportForm && ((TCennikFastImportForm) module).likwidacjaImport;
    }
    
    /**
     * Form shown in message box after submit.
     */
    public Component createContentSummary() {
        // The cast relies on createStartDialogFormSummary returning a VerticalLayout; its first
        // child is the message label.
        VerticalLayout c = (VerticalLayout) createStartDialogFormSummary();
        c.setSpacing(true);
        c.getComponent(0).setStyleName("formlayout-no-margin");
        c.setMargin(false);
        return c;
    }
    
    /**
     * Form shown in message box after submit.
     *
     * @return dialog form
     */
    private Component createStartDialogFormSummary() {
        // Fetch configuration data.
        TPCMKonfigParam param = new TPCMKonfigParam(db);
        // A local value read from the same configuration parameter as the mode field; outside
        // central it stays 0, so only the short message is shown.
        int mode = 0;
        if (getApplication().isCentrala()) {
            mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
        }
        TTowDoLikwidacjiExporterImportSummary ttowDoLikwidacjiExporter = new TTowDoLikwidacjiExporterImportSummary(this, db);
        // A local button, separate from the download field, so the dialog's verification button is
        // left unchanged.
        Button download = TSimpleUtil.createDownloadButton("Pobierz listę zleceń", "img/microsoft_excel.png", ttowDoLikwidacjiExporter);
        Label label;
        
        if (mode == 0) {
            label = new Label("Zlecenia wycofania ze sklepów towarów z niezerowym stanem zostało przekazane do realizacji.");
        } else {
            // sql_date is the delivery date taken over from the form's submit dialog in the
            // constructor; it stays empty when none was chosen there.
            label = new Label("Zlecenia wycofania ze sklepów towarów z niezerowym stanem zostało przekazane do realizacji.<br>"
                    + "W kartotekach tych towarów ustawiono:<br>"
                    + "<ul>"
                    + "\t<li>status do zamówień na \"Wyprzedaż\"</li>"
                    + "\t<li>datę ostatniej dozwolonej dostawy na " + sql_date + "</li><ul>", ContentMode.HTML);
        }
        
        // Reuses the inherited layout field; once created is true createStartDialogForm returns
        // whatever layout holds, so after this call it returns the summary.
        layout = new VerticalLayout();
        layout.addComponents(label, download);
        return layout;
    }
    
    /**
     * Form widget for the action window.
     *
     * @return dialog form
     */
    public Component createContent() {
        // The cast and getComponent(0) rely on createStartDialogForm's layout, whose first child
        // is mainForm.
        VerticalLayout c = (VerticalLayout) createStartDialogForm();
        c.setSpacing(true);
        c.getComponent(0).setStyleName("formlayout-no-margin");
        // description exists only after initDescription has run inside createStartDialogForm,
        // which is why it is sized after that call.
        description.setWidth("250px");
        c.setMargin(false);
        return c;
    }
    
    /**
     * @return new layout object.
     */
    @Override
    protected Layout createLayout() {
        return new VerticalLayout();
    }
    
    /**
     * Add submit all checkbox to layout in set place.
     */
    @Override
    protected void addSubmitAllCheck() {
        layout.addComponent(submitAllCheck);
    }
    
    /**
     * @return Form widget for the action window.
     */
    @Override
    protected Component createStartDialogForm() {
        // The form is built only once per action; later calls return the same layout, so the
        // entered values survive reopening the window.
        if (!created) {
            TTowDoLikwidacjiExporterImportVeryfication ttowDoLikwidacjiExporter = new TTowDoLikwidacjiExporterImportVeryfication(this, db);
            download = TSimpleUtil.createDownloadButton("Pobierz listę tych towarów ", "img/microsoft_excel.png", ttowDoLikwidacjiExporter);
            iconType = Icon.NONE;
            FormLayout mainForm = new FormLayout();
            mainForm.addStyleName("formLayout");
            FormLayout ownershipForm = new FormLayout();
            HorizontalLayout downloadRow = new HorizontalLayout();
            downloadRow.addStyleName("formLayout");
            layout = new VerticalLayout();
            
            // Order matters: both init methods must create the fields before they are placed in
            // the layouts. The combo's value is set before its listener is registered, so no
            // listener fires during construction.
            initActionCombo();
            initSimpleFields();
            initDescription();
            // Both dates start hidden because the default action is 1 (immediate), which needs
            // neither date.
            setFieldVisibleAndRequired(data, false);
            setFieldVisibleAndRequired(data_ownership, false);
            
            // Layout
            mainForm.addComponents(cbAkcja, data, description);
            ownershipForm.addComponent(data_ownership);
            downloadRow.addComponents(ownershipForm, download);
            downloadRow.setEnabled(true);
            downloadRow.setVisible(true);
            downloadRow.setComponentAlignment(download, Alignment.MIDDLE_CENTER);
            layout.addComponents(mainForm, submitAllCheck, cbNarzDost, ownership, downloadRow, errorMsg);
            
            // Caches the liquidation flag at build time; the combo listener reads this cached
            // value instead of calling likwidacjaImport again.
            check_likwidacja = likwidacjaImport();
            download.setVisible(check_likwidacja);
            setFieldVisibleAndRequired(data_ownership, check_likwidacja);
            data_ownership.setRequiredError("Pole wymagane");
            ownership.setVisible(check_likwidacja);
            
            // Outside central the delivery date and notice are hidden at build time, overriding
            // the liquidation flag applied just above.
            if (!getApplication().isCentrala()) {
                setFieldVisibleAndRequired(data_ownership, false);
                ownership.setVisible(false);
            }
            created = true;
        }
        return layout;
    }
    
    /**
     * Enable/disable visible components.
     *
     * @param enabled whether the components are enabled
     */
    public void setComponentsEnabled(boolean enabled) {
        if (getApplication().isCentrala()) {
            // cbNarzDost is toggled only in central; data_ownership is in neither list, so it
            // keeps its state.
            for (Component c : new Component[]{data, cbAkcja, submitAllCheck, cbNarzDost, description}) {
                c.setEnabled(enabled);
            }
        } else {
            for (Component c : new Component[]{data, cbAkcja, submitAllCheck, description}) {
                c.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Action run for submit method (confirm cennik).
     */
    @Override
    public void handleSubmit() {
        // Still null when the liquidation prepare step runs; it is set only after confirmation or
        // scheduling returns the archive.
        Long cennikArchId = null;
        // Filled only by immediate confirmation and used after the session is closed to reload the
        // product cache.
        Collection<Object> towIds = new ArrayList();
        TJPASession se = db.createJPASession();
        try {
            se.startTransaction();
            try {
                // The steps run in one transaction in a fixed order: liquidation prepare, supplier
                // imposition, the submit-all update, then confirm or schedule, and finally the
                // liquidation update, which needs the archive id from the confirm step.
                if ((likwidacjaImport()) && cbAkcja.getValue() == Integer.valueOf(1)) {
                    TCennikPodstTools_Likwidacja.TowDoLikwidacji_Prepare(se, sql_date, userId, cennikId, cennikArchId, mode);
                }
                if (cbNarzDost.getValue()) {
                    TCennikPodstTools.narzucDostawcowKK(se, userId, cennikId);
                }
                if (submitAllCheck.getValue()) {
                    TCennikPodstTools.updateFIstotneForSubmitAll(se, userId, cennikId);
                }
                // Value 1 confirms now; any other value (the combo offers only 2) schedules
                // confirmation at the time in data.
                if (cbAkcja.getValue() == Integer.valueOf(1)) {
                    setProgressMssg("Trwa zatwierdzanie cennika proszę czekać...");
                    TCennikArch c = TCennikPodstTools.confirmAndPublishCennikPodstByUser(se, userId, description.getValue());
                    Collection<Object> ids = TCennikPodstTools.getTowIdsFromCennikArch(se, c.getCennikPodstId());
                    cennikArchId = c.getCennikPodstId();
                    
                    if (!TObjectUtil.nullOrEmpty(ids)) {
                        towIds.addAll(ids);
                    }
                } else {
                    setProgressMssg("Trwa tworzenie kopii do zatwierdzenia o ustalonej dacie...");
                    TCennikArch c = TCennikPodstTools.scheduleCennikPodstConfirmation(se, userId, description.getValue(), data.getValue());
                    cennikArchId = c.getCennikPodstId();
                    
                    // In central with a nonzero mode, the scheduled archive gets a parameter row
                    // holding the delivery date text.
                    if ((mode != 0) && db.isCentrala()) {
                        se.executeNativeQuery("Insert INTO CennikArchParams(cennikArchId , dataDostawy) VALUES ( ?1 , '?2') ",
                                new Object[]{cennikArchId, sql_date});
                    }
                }
                if (likwidacjaImport() && cbAkcja.getValue() == Integer.valueOf(1)) {
                    TCennikPodstTools_Likwidacja.TowDoLikwidacji_Update(se, sql_date, userId, cennikId, cennikArchId);
                }
                se.commit();
            } catch (Throwable t) {
                // Rollback of changes in database
                se.rollback();
                // Any Throwable, including an Error, is rethrown as a RuntimeException that
                // carries only the message; the original is not attached as its cause.
                throw new RuntimeException(t.getMessage());
            }
        } finally {
            // The session is closed on both success and failure.
            se.close();
        }
        // Runs only after commit and close, and only when immediate confirmation returned product
        // ids.
        if ((!TObjectUtil.nullOrEmpty(towIds))) {
            TPcmDbCacheUtil.reloadCache(db, TTowar.class, towIds);
        }
    }
    
    /**
     * Test is form correctly filled.
     *
     * @return true if ok.
     */
    @Override
    public boolean isFormValid() {
        // data is required only while it is visible (action 2), so with action 1 its validity does
        // not block the form; the description must always be non-empty.
        if (!cbAkcja.isValid() || !data.isValid() || (description.getValue() == null || description.getValue().isEmpty())) {
            errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Proszę uzupełnić wymagane pola</i>");
            return false;
        }
        
        // A scheduled time must be in the future; with minute resolution, a time one minute ago is
        // rejected.
        if (((Integer) cbAkcja.getValue() == 2) && (data.getValue().before(new Date()))) {
            errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Proszę wprowadzić datę późniejszą niż data aktualna</i>");
            return false;
        }
        
        // The delivery date is required whenever the field is shown and the withdrawal flag is set
        // or confirmation is scheduled.
        if (data_ownership.isVisible() && (likwidacjaImport() || (Integer) cbAkcja.getValue() == 2)) {
            if (data_ownership.isEmpty()) {
                errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Proszę uzupełnić wymagane pola</i>");
                return false;
            }
            // With day resolution the value carries no time of day, so today's date already counts
            // as before now; the earliest accepted date is tomorrow.
            if (data_ownership.getValue().before(new Date())) {
                errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Proszę podać datę ostatniej dozwolonej dostawy na późniejszą niż data aktualna</i>");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Getter for export params used in TViewCennikImportPozWeryfikacja.
     *
     * @return export params.
     */
    @Override
    public TExportParams getExportParams() {
        Table table = verificationTable.getTable();
        // Exports the verification table without a footer row.
        return new TExportParams().setVaadinTable(table).setFooter(false);
    }
    
    /**
     * Test is export possible.
     *
     * @return always false.
     */
    public boolean isExportPossible() {
        return false;
    }
    
    /**
     * Init internal fields.
     */
    @Override
    protected void initSimpleFields() {
        // The confirmation time is picked to the minute, while the delivery date is picked by day
        // only.
        data = TFieldFactory.createDateField("Data zatwierdzenie zmian", Resolution.MINUTE);
        data_ownership = TFieldFactory.createDateField("Data ostatniej dozwolonej dostawy", Resolution.DAY);
        data_ownership.setDateFormat("yyyy-MM-dd");
        
        data_ownership.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = -5913272864781431656L;
            
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Same pattern as the field's display format; the text goes into the summary label
                // and the scheduled-archive parameter row.
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                // The formatted date is stored in this dialog's field. Clearing the field passes
                // null to format, which throws.
                TImportSubmitCennikAction.this.sql_date = simpleDateFormat.format(data_ownership.getValue());
            }
        });
        
        // Sets the inherited mode field: the configuration value in central, otherwise 0.
        // handleSubmit passes it to the liquidation prepare step and inserts the parameter row
        // only when it is nonzero.
        TPCMKonfigParam param = new TPCMKonfigParam(db);
        if (getApplication().isCentrala()) {
            mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
        } else {
            mode = 0;
        }
        
        // HTML content mode lets the styled error messages from isFormValid render.
        errorMsg = new Label("", ContentMode.HTML);
        submitAllCheck = new CheckBox("Zatwierdź wszystkie przejęte pozycje");
        cbNarzDost = new CheckBox("Przy braku dostawców narzuconych, narzuć dostawców w sklepach z kartoteki KK");
        // Initial text for the immediate action; the combo listener replaces it with variants that
        // begin with a line break.
        ownership = new Label("Wykryto wycofywane towary z niezerowym stanem,<br>"
                + "     zostanie im ustawiony status do zamówień na \"Wyprzedaż\".", ContentMode.HTML);
    }
    
    /**
     * Init action combo.
     */
    @Override
    protected void initActionCombo() {
        cbAkcja = new ComboBox("Sposób zatwierdzenia cennika");
        cbAkcja.setTextInputAllowed(false);
        cbAkcja.setNullSelectionAllowed(false);
        // Items are the Integers 1 and 2, which handleSubmit and isFormValid compare against; null
        // selection is disabled so the listener's cast never meets null.
        cbAkcja.addItem(1);
        cbAkcja.setItemCaption(1, "Natychmiast");
        cbAkcja.addItem(2);
        cbAkcja.setItemCaption(2, "W wyznaczonym czasie");
        cbAkcja.setImmediate(true);
        cbAkcja.setRequired(true);
        cbAkcja.setRequiredError("Pole wymagane");
        cbAkcja.setValue(1);
        cbAkcja.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = -8989584357968920214L;
            
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                int value = (Integer) cbAkcja.getValue();
                // Scheduled (2) shows and requires both dates and the notice, while immediate
                // hides them. For example, with value 1 and check_likwidacja false, the date, the
                // notice and the button all stay hidden.
                setFieldVisibleAndRequired(data, (value == 2));
                setFieldVisibleAndRequired(data_ownership, (value == 2));
                ownership.setVisible((value == 2));
                
                if (value == 2) {
                    ownership.setValue("<br>Możliwe jest wystąpienie wycofywanych towarów z niezerowym stanem,<br>"
                            + "     zostanie im ustawiony status do zamówień na \"Wyprzedaż\".");
                } else {
                    ownership.setValue("<br>Wykryto wycofywane towary z niezerowym stanem,<br>"
                            + "     zostanie im ustawiony status do zamówień na \"Wyprzedaż\".");
                }
                
                // The button is hidden first and re-shown only for the immediate action with the
                // liquidation flag, so it never appears for scheduled confirmation.
                if (download != null) {
                    download.setVisible(false);
                }
                if (value == 1 && check_likwidacja) {
                    if (download != null) {
                        download.setVisible(true);
                    }
                    setFieldVisibleAndRequired(data_ownership, check_likwidacja);
                    ownership.setVisible(check_likwidacja);
                }
            }
        });
    }
}
