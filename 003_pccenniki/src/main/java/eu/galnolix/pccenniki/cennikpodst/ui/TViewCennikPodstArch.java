/*
 * Archive view listing TCennikArch records, with toolbar actions to change an archived price
 * list's activation date, withdraw it, copy it into a new record, approve selected records at
 * once, or purge the archive up to a date. The constructor sets the entity class, the default
 * filters and multi-select mode. getOwnToolbarActionDescr publishes the five action ids, and
 * doRunToolbarAction checks the selection before sending each id to its handler. Copy, approve and
 * purge are inner TAbstractModuleAction subclasses started with executeWithStartDlg:
 * createStartDialogForm builds the dialog and execute does the database work. The withdraw action
 * and the three dialog actions refresh the view after success, and the dialog actions also clear
 * the selection.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Property;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTools_Likwidacja;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TViewCennikPodstArch extends TAbstractViewModule {

    /**
     * Action ids returned by getOwnToolbarActionDescr and switched on in doRunToolbarAction, so
     * their values must stay distinct.
     */
    public static final int ON_CHANGE_DATE = 1;
    public static final int ON_CANCEL = 2;
    public static final int ON_NEW_AS_COPY = 3;
    public static final int ON_SUBMIT_NOW = 4;
    public static final int ON_CLEAR_ARCH = 5;
    public static final String CHANGE_DATE_CAPTION = "Zmień datę aktywacji";
    public static final String CANCEL_CAPTION = "Wycofaj";
    public static final String ACTIVATION_DATE = "Data aktywacji";
    public static final String CHANGE_DATE_DESC = "Umożliwia zmianę daty aktywacji cennika";
    public static final String CANCEL_DESC = "Umożliwia wycofanie cennika do zatwierdzenia";
    public static final String SELECT_ONE_TO_SUBMIT = "Proszę zaznaczyć jeden cennik o statusie do zatwierdzenia.";
    public static final String NO_SELECTION_WARNING = "Nie zaznaczono żadnej pozycji !";
    public static final String CANCEL_CONFIRM = "Cennik zostanie przeniesiony do archiwum bez aktywacji zmian. Czy chcesz kontynuować?";
    public static final String CHANGE_DATE_WINDOW = "Zmiana daty aktywacji";
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final long serialVersionUID = 4059886885450825642L;

    public TViewCennikPodstArch() {
        super(TCennikArch.class);
        loadAppropriateColumnSettings();
        // The first default filter shows records created on or after the day fourteen days before
        // now. The second filters the owner surname column by the logged-in user's name.
        addColumnFilter(new TDateColumnFilter("utworzony", this).setFilterType(TDateColumnFilter.DateFilterOperator.GREATER_OR_EQUAL).setStartDate(DateUtil.dateBefore(new Date(), 14)));
        addColumnFilter(new TTextColumnFilter("wlasciciel.nazwisko", this).setFilter(0, getApp().getUserInfo().getName()));
        setDefaultIconAktywny(new ThemeResource("img/cennik16.png"));
        // Multi-selection is needed because submit-now approves every selected record in one
        // transaction.
        setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
        setItemModuleClazz(TItemCennikArch.class);
        helpId = THelpTopics.CENNIK_ARCHIWUM;
    }

    @Override
    public int getViewId() {
        return 55;
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        List<IModule.IActionDescriptor> actions = new ArrayList<IModule.IActionDescriptor>();
        actions.add(new TAbstractModule.TActionDescriptor(this, ON_CHANGE_DATE, CHANGE_DATE_CAPTION, CHANGE_DATE_DESC, "img/edit.png"));
        actions.add(new TAbstractModule.TActionDescriptor(this, ON_CANCEL, CANCEL_CAPTION, CANCEL_DESC, "img/delete.png"));
        actions.add(new TAbstractModule.TActionDescriptor(this, ON_NEW_AS_COPY, "Nowy jako kopia", "Utwórz nowy cennik jak kopię cennika wskazanego", "img/cennik16new.png"));
        actions.add(new TAbstractModule.TActionDescriptor(this, ON_SUBMIT_NOW, "Zatwierdź od razu", "Zatwierdza wskazane archiwum", "img/cennik-czasowy16-zatwierdzony.png"));
        actions.add(new TAbstractModule.TActionDescriptor(this, ON_CLEAR_ARCH, "Usuń z archiwum", "Usuwa zapisy z archiwum do podanej daty", "img/search.png"));
        return actions;
    }

    @Override
    protected void doRunToolbarAction(final IModule.IActionDescriptor actionDescr) {
        // Purge needs no selection, so it is handled before the selection checks that apply to
        // every other action.
        switch ((Integer) actionDescr.getActionId()) {
            case ON_CLEAR_ARCH:
                clearArch();
                break;
            default:
                // Change-date and withdraw need a single selected record (oneElement) with status
                // DO_ZATWIERDZENIA; copy and submit-now skip this test and are checked below. The
                // status is read only when oneElement holds, because || stops early otherwise.
                // Example: with two records selected, change-date shows the error, while
                // submit-now with the same selection passes on.
                if ((!TObjectUtil.oneElement(this.getSelectedIds())
                        || getSelectedCennik().getStatusAsEnum() != TCennikPodstEnum.TStatus.DO_ZATWIERDZENIA)
                        && ((Integer) actionDescr.getActionId()) != ON_NEW_AS_COPY && ((Integer) actionDescr.getActionId()) != ON_SUBMIT_NOW) {
                    getApp().showError(SELECT_ONE_TO_SUBMIT);

                } else {
                    // Copy needs exactly one record: zero is rejected here and more than one
                    // below, since CreateNewAsCopyAction reads only the first selected record.
                    if (getSelectedIds().size() == 0 && ((Integer) actionDescr.getActionId()) == ON_NEW_AS_COPY) {
                        getApp().showError(NO_SELECTION_WARNING);
                        return;
                    }
                    // Submit-now accepts one or more records; their statuses are checked in
                    // submitNow.
                    if ((getSelectedIds().size() == 0 && ((Integer) actionDescr.getActionId()) == ON_SUBMIT_NOW)) {
                        getApp().showError(NO_SELECTION_WARNING + " Proszę zaznaczyć jedną lub więcej pozycji o statusie do zatwierdzenia.");
                        return;
                    }
                    if (getSelectedIds().size() > 1 && ((Integer) actionDescr.getActionId()) == ON_NEW_AS_COPY) {
                        getApp().showError("Proszę zaznaczyć jedną pozycję. ");
                        return;
                    }
                    switch ((Integer) actionDescr.getActionId()) {
                        case ON_CHANGE_DATE:
                            handleChangeDate();
                            break;
                        case ON_CANCEL:
                            handleCancel();
                            break;
                        case ON_NEW_AS_COPY:
                            createNewAsCopy();
                            break;
                        case ON_SUBMIT_NOW:
                            submitNow();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * One record that is not pending rejects the whole batch; otherwise SubmitNowAction runs
     * behind its confirmation dialog.
     */
    private void submitNow() {
        // Every selected record must have status DO_ZATWIERDZENIA, since the action processes
        // every selected id.
        boolean allPending = true;
        for (Object id : getSelectedIds()) {
            // Each entity is taken from the table's container item, so the status tested is the
            // one the list holds.
            TCennikArch c = (TCennikArch) ((TJPAItem) getTable().getItem(id)).getEntity();
            if (c.getStatusAsEnum() != TCennikPodstEnum.TStatus.DO_ZATWIERDZENIA) {
                allPending = false;
            }
        }
        if (!allPending) {
            getApp().showError(SELECT_ONE_TO_SUBMIT);
        } else {
            SubmitNowAction submitNow = new SubmitNowAction("");
            submitNow.executeWithStartDlg();
        }
    }

    private void clearArch() {
        WyczyscArchiwumAction action = new WyczyscArchiwumAction();
        action.executeWithStartDlg();
    }

    private void createNewAsCopy() {
        CreateNewAsCopyAction createNewAsCopy = new CreateNewAsCopyAction("");
        createNewAsCopy.executeWithStartDlg();
    }

    /**
     * The sub-window gets this view as its argument.
     */
    private void handleChangeDate() {
        getApp().showInSubWindow(new TViewCennikPodstArchClosure(this));
    }

    private void handleCancel() {
        // Runs only on YES. It stamps the current time and user as withdrawal date and withdrawer,
        // sets status WYCOFANY, then saves the single selected record that doRunToolbarAction has
        // already found to be pending.
        getApp().showConfirmationDialog(CANCEL_CONFIRM, new MessageBoxListener() {
            @Override
            public void buttonClicked(ButtonId buttonId) {
                if (buttonId == ButtonId.YES) {
                    TCennikArch cennik = getSelectedCennik();
                    cennik.setDataWyc(new Date());
                    cennik.setStatusAsEnum(TCennikPodstEnum.TStatus.WYCOFANY);
                    cennik.setWycofal(getDb().getEntity(TUzytkownik.class, getApp().getUserInfo().getUserId()));
                    getDb().updateEntity(cennik);
                    refreshUI();
                }
            }
        });
    }

    /**
     * Returns the entity for the first selected id. With no selection the iterator has no next
     * element, so callers must make sure a record is selected, as the toolbar checks do.
     */
    final TCennikArch getSelectedCennik() {
        return (TCennikArch) ((TJPAItem) getTable().getItem(getSelectedIds().iterator().next())).getEntity();
    }

    public void loadDefaultColumnSettings() {
        // The description column also serves as item description and link. The creation date is
        // sorted descending so the newest archive records come first.
        TColumnParams params = setColumnParams("opis");
        params.setItemDescription(true);
        params.setLink(true);
        setColumnParams("wlasciciel.nazwisko");
        params = setColumnParams("utworzony");
        params.setSorted(true);
        params.setSortedAscending(false);
        setColumnParams("statusAsEnum");
        setColumnParams("dataZatw");
        setColumnParams("zatwierdzony");
        setColumnParams("dataWyc", true);
        setColumnParams("wycofal.nazwisko", true);
    }

    @Override
    public void editItem(Object id) {
        // The id is cast to Long and the detail module opens in the main page with its record
        // navigator hidden.
        TItemCennikArch item = new TItemCennikArch((Long) id);
        item.setNavigatorVisible(false);
        getApp().showInMainPage(item, "");
    }

    /**
     * The copy dialog lets the user edit the approval date and description taken from the selected
     * record. When mode is nonzero in central operation it also asks for a last-delivery date for
     * withdrawn goods, and execute stores that date in CennikArchParams next to the new copy.
     */
    protected class CreateNewAsCopyAction extends TAbstractModuleAction {
        private static final long serialVersionUID = 1L;
        private static final String STOP_MSSG = NO_SELECTION_WARNING;
        private static final String FINAL_MSSG = "Procesowanie cennika %s zakończone pomyślnie";
        private DateField dateField;
        private DateField dateField2;
        /**
         * Date from dateField2 formatted as yyyy-MM-dd. A value-change listener keeps it in step
         * with the field, and execute writes it to CennikArchParams.
         */
        private String sql_date;
        private TextField textField;
        /**
         * Captured when the action is constructed, so the copy source is the record selected at
         * that moment even if the selection changes while the dialog is open.
         */
        private TCennikArch selected = getSelectedCennik();
        /**
         * Zero turns off the last-delivery date. A nonzero value can come only from the
         * pcmparReplTowStatusZam parameter, which is read only when the application is central.
         */
        private Integer mode;
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);

        public CreateNewAsCopyAction(String caption) {
            super(TViewCennikPodstArch.this, caption);
            TPCMKonfigParam param = new TPCMKonfigParam(TViewCennikPodstArch.this.getDb());
            if (getApplication().isCentrala()) {
                mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
            } else {
                mode = 0;
            }
        }

        private static final String START_MSSG = "Akcja spowoduje utworzenie nowego zapisu ze zmianami w cenniku podstawowym z nową datą zatwierdzenia na podstawie wskazanego zapisu( ";

        protected String getStartMssg() {
            // The message ends with the record's description and status, separated by a single
            // backslash.
            return START_MSSG + selected.getOpis() + "\\" + selected.getStatusAsEnum().toString() + " )";
        }

        protected String getStopMssg() {
            return STOP_MSSG;
        }

        protected String getFinalMssgFormat() {
            return FINAL_MSSG;
        }

        protected Component createStartDialogForm() {
            VerticalLayout vL = new VerticalLayout();
            Label l = new Label(getStartMssg(), ContentMode.TEXT);

            HorizontalLayout hl = new HorizontalLayout();
            Label date = new Label("Data zatwierdzenia :");
            date.setWidth("110px");
            // Starts at the source record's approval date with second resolution; its value
            // becomes the copy's approval date.
            dateField = new DateField();
            dateField.setResolution(Resolution.SECOND);
            dateField.setValue(selected.getDataZatw());
            dateField.setDateFormat("yyyy-MM-dd HH:mm:ss");
            hl.addComponent(date);
            hl.addComponent(dateField);
            hl.setSpacing(true);

            HorizontalLayout hll = new HorizontalLayout();
            hll.setWidth("100%");
            hl.setComponentAlignment(dateField, Alignment.MIDDLE_CENTER);
            Label name = new Label("Opis :");
            name.setWidth("40px");
            textField = new TextField();
            textField.setValue(selected.getOpis());
            textField.setWidth("100%");
            hll.addComponent(name);
            hll.addComponent(textField);
            hll.setSpacing(true);
            hll.setExpandRatio(textField, 1.0f);
            hll.setComponentAlignment(textField, Alignment.MIDDLE_CENTER);

            HorizontalLayout hl2 = new HorizontalLayout();
            Label date_likwidacja = new Label("Data ostatniej dozwolonej dostawy dla wycofywanych towarów które mają niezerowy stan :");
            date_likwidacja.setWidth("200px");
            dateField2 = new DateField();
            dateField2.setResolution(Resolution.DAY);
            dateField2.setDateFormat("yyyy-MM-dd");
            // Defaults to seven days after the source's approval date. sql_date is set here as
            // well, so it has a value even if the user never touches the field.
            dateField2.setValue(DateUtil.dateAfter(selected.getDataZatw(), 7));
            sql_date = simpleDateFormat.format(dateField2.getValue());
            dateField2.addValueChangeListener(new Property.ValueChangeListener() {
                private static final long serialVersionUID = -5913272864781431656L;

                public void valueChange(Property.ValueChangeEvent event) {
                    sql_date = simpleDateFormat.format(dateField2.getValue());
                }
            });

            hl2.addComponent(date_likwidacja);
            hl2.addComponent(dateField2);
            hl2.setSpacing(true);
            hl2.setComponentAlignment(dateField2, Alignment.MIDDLE_CENTER);

            vL.addComponent(l);
            vL.addComponent(hl);
            // The delivery-date row is shown and made required only when mode is nonzero and the
            // database reports central operation.
            if (mode != 0 && TViewCennikPodstArch.this.getDb().isCentrala()) {
                vL.addComponent(hl2);
                dateField2.setRequired(true);
            }
            vL.addComponent(hll);

            vL.setSpacing(true);
            return vL;
        }

        @Override
        public void execute() {
            TJPASession se = TViewCennikPodstArch.this.getDb().createJPASession();
            se.startTransaction();
            // Validation happens after the transaction has started, so each early return rolls it
            // back first. The date must be filled in and must not be earlier than the current
            // moment.
            if (TViewCennikPodstArch.this.getApp().isCentrala() && mode != 0) {
                if (dateField2.isEmpty()) {
                    se.rollback();
                    TViewCennikPodstArch.this.getApp().showErrorNotification("Proszę uzupełnić wymagane pola");
                    return;
                }
                if (dateField2.getValue().before(new Date())) {
                    se.rollback();
                    TViewCennikPodstArch.this.getApp().showErrorNotification("Proszę podać datę ostatniej dozwolonej dostawy na późniejszą niż data aktualna");
                    return;
                }
            }
            try {
                // Creating the copy and inserting the parameter row share one transaction. Any
                // exception rolls both back, closes the session and returns without refreshing the
                // view.
                TCennikArch c = TCennikPodstTools.createCennikArchCopy(se, TViewCennikPodstArch.this.getApp().getUserInfo().getUserId(), selected, textField.getValue(), dateField.getValue());
                if (mode != 0 && TViewCennikPodstArch.this.getDb().isCentrala()) {
                    se.executeNativeQuery("Insert INTO CennikArchParams(cennikArchId , dataDostawy) VALUES ( ?1 , '?2') ", new Object[]{c.getCennikPodstId(), sql_date});
                }
                se.commit();
                se.close();
            } catch (Exception e) {
                se.rollback();
                se.close();
                TViewCennikPodstArch.this.getApp().showErrorNotification("Wystąpił błąd tworzenia kopii !");
                return;
            }

            TViewCennikPodstArch.this.refreshUI();
            TViewCennikPodstArch.this.deselectAll();
        }

    }

    /**
     * Approves every selected record in one transaction. Records with a stored last-delivery date
     * also get the withdrawn-goods steps before and after their approval.
     */
    protected class SubmitNowAction extends TAbstractModuleAction {
        private static final long serialVersionUID = 1L;

        private String getStartMssg() {
            return "Akcja spowoduje zatwierdzenie zmian statusu. Kontynuować ?";
        }

        public SubmitNowAction(String caption) {
            super(TViewCennikPodstArch.this, caption);
        }

        protected Component createStartDialogForm() {
            VerticalLayout vL = new VerticalLayout();
            Label l = new Label(getStartMssg(), ContentMode.HTML);
            vL.addComponent(l);
            return vL;
        }

        /**
         * Ids of goods taken from records that had a delivery date. The list is cleared at the
         * start of each run and used after commit to reload the goods cache.
         */
        private Collection<Object> changedTowIds = new ArrayList<>();

        @Override
        public void execute() {
            TJPASession se = TViewCennikPodstArch.this.getDb().createJPASession();
            int mode;
            TPCMKonfigParam param = new TPCMKonfigParam(TViewCennikPodstArch.this.getDb());
            // Same mode rule as the copy action, except that it asks the database whether it is
            // central. The value is passed to the withdrawal preparation.
            if (TViewCennikPodstArch.this.getDb().isCentrala()) {
                mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
            } else {
                mode = 0;
            }
            se.startTransaction();
            changedTowIds.clear();
            try {
                TCennikArch selected;
                Collection<Object> ids = TViewCennikPodstArch.this.getSelectedIds();
                for (Object id : ids) {
                    selected = TViewCennikPodstArch.this.getDb().getEntity(TCennikArch.class, id);
                    // The copy action writes this row when a last-delivery date applies. When the
                    // row exists, preparation runs before confirmAndPublishCennik and the update
                    // runs after it, in that order.
                    Object lastDate = se.getNativeQuerySingleResult("SELECT DataDostawy FROM CennikArchParams WHERE cennikArchId = ?1 ", new Object[]{selected.getCennikPodstId()});
                    if (!TObjectUtil.isNull(lastDate)) {
                        TCennikArchTools_Likwidacja.TowDoLikwidacji_Prepare(se, lastDate.toString(), selected.getWlasciciel().getUzId(), TCennikPodstTools.GLOWNY_CENNIK_ID, selected.getCennikPodstId(), mode);
                    }
                    TCennikPodstTools.confirmAndPublishCennik(se, selected.getCennikPodstId());
                    if (!TObjectUtil.isNull(lastDate)) {
                        TCennikArchTools_Likwidacja.TowDoLikwidacji_Update(se, lastDate.toString(), selected.getWlasciciel().getUzId(), TCennikPodstTools.GLOWNY_CENNIK_ID, selected.getCennikPodstId());
                        changedTowIds.addAll(TCennikPodstTools.getTowIdsFromCennikArch(se, selected.getCennikPodstId()));
                    }
                }
                // One commit covers all selected records, so a failure on any of them rolls back
                // every approval in the batch.
                se.commit();
            } catch (Exception e) {
                e.printStackTrace();
                se.rollback();
                TViewCennikPodstArch.this.getApp().showErrorNotification("Wystąpił błąd podczas zmiany statusu !");
                return;
            } finally {
                // Closes the session on the success path and also on the early return after
                // rollback.
                se.close();
            }

            TViewCennikPodstArch.this.refreshUI();
            TViewCennikPodstArch.this.deselectAll();
            // The cache reload runs only after a successful commit and only when at least one
            // record had a delivery date.
            if (changedTowIds.size() > 0) {
                TPcmDbCacheUtil.reloadCache(TViewCennikPodstArch.this.getDb(), TTowar.class, changedTowIds);
            }
        }

    }

    /**
     * The purge dialog asks for a cut-off day, defaulting to the first day of the previous year.
     * execute then deletes archive records created up to the end of that day, along with their
     * dependent rows and change reports.
     */
    protected class WyczyscArchiwumAction extends TAbstractModuleAction {
        private static final long serialVersionUID = 1L;
        private DateField data = new DateField();

        public WyczyscArchiwumAction() {
            super(TViewCennikPodstArch.this, "Czyszczenie archiwum");
            data.setCaption("Usuń zapisy do dnia:");
            data.setDateFormat("yyyy-MM-dd");
            data.setValue(DateUtil.firstDayOfPreviousYear());
        }

        protected Component createStartDialogForm() {
            FormLayout fm = new FormLayout();
            fm.addComponent(data);
            Label l = new Label("Akcja spowoduje wyczyszczenie archiwum do podanej daty. Kontynuować ?", ContentMode.HTML);
            VerticalLayout vL = new VerticalLayout();
            vL.addComponents(fm, l);
            return vL;
        }

        @Override
        public void execute() {
            JDBCEngine jdbc = new JDBCEngine(TViewCennikPodstArch.this.getDb());
            TJPASession.TTransactionInfo info = jdbc.runInTransaction(new JDBCEngine.IJDBCTransactionCode() {
                @Override
                public void runCode(Connection con) throws Exception {
                    // Converting to yyyyMMdd and back drops the time of day; the value is then
                    // moved to the last moment of that day. This way records created at any time
                    // on the chosen day are included.
                    Date dt = DateUtil.lastTimeOfDay(DateUtil.fromYYYYMMDD(DateUtil.dateInYYYYMMDD(data.getValue())));
                    java.sql.Timestamp ts = new java.sql.Timestamp(dt.getTime());
                    // najpierw zapisy zależne, na końcu same archiwa cenników
                    String sq = "select cennikPodstId from CennikArch where utworzony <= ?";
                    // Child tables are cleared first because each delete selects its ids from
                    // CennikArch. Deleting CennikArch earlier would leave the subquery empty and
                    // the child rows in place.
                    PreparedStatement stmt = con.prepareStatement("delete from CennikArchAsortNarzDost where cennikPodstId in (" + sq + ")");
                    stmt.setTimestamp(1, ts);
                    stmt.execute();
                    stmt.close();
                    stmt = con.prepareStatement("delete from CennikArchAsort where cennikPodstId in (" + sq + ")");
                    stmt.setTimestamp(1, ts);
                    stmt.execute();
                    stmt.close();
                    stmt = con.prepareStatement("delete from CennikArchTowNarzDost where cennikPodstId in (" + sq + ")");
                    stmt.setTimestamp(1, ts);
                    stmt.execute();
                    stmt.close();
                    stmt = con.prepareStatement("delete from CennikArchTow where cennikPodstId in (" + sq + ")");
                    stmt.setTimestamp(1, ts);
                    stmt.execute();
                    stmt.close();
                    stmt = con.prepareStatement("delete from CennikArch where utworzony <= ?");
                    stmt.setTimestamp(1, ts);
                    stmt.execute();
                    stmt.close();
                    // Change reports are purged by their own date column, using the same cut-off.
                    stmt = con.prepareStatement("delete from RapZmCen where data <= ?");
                    stmt.setTimestamp(1, ts);
                    stmt.execute();
                    stmt.close();
                }
            }, "");

            // runInTransaction reports failure through the returned info, and the view is
            // refreshed only on success.
            if (!info.isSuccess()) {
                TViewCennikPodstArch.this.getApp().showErrorNotification("Wystąpił błąd podczas zmiany statusu !");
                return;
            }
            TViewCennikPodstArch.this.refreshUI();
            TViewCennikPodstArch.this.deselectAll();
        }

    }
}
