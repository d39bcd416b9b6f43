package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikEmbedded;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools_Likwidacja;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TUIActionRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TItemSklep extends TAbstractItemModule {

    private static final long serialVersionUID = 8555557866316826414L;

    /**
     * Zakladka - elementy modułu
     */
    private static final String TAB_CENNIKI = "Powiązane cenniki";
    /**
     * Action id of the copy toolbar entry; doRunToolbarAction matches on it and passes every other
     * id to the superclass.
     */
    private static final int TA_COPY_LOCKS = 99;
    private static final String DATE_PATTERN= "yyyy-MM-dd";
    /**
     * Formats the last-delivery date into the string passed as sql_date to the liquidation
     * helpers, for example a date in the form 2000-01-31.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
   
    /**
     * Opens an existing shop by its id; the navigator action descriptor is built here, after the
     * superclass has loaded the entity.
     */
    public TItemSklep(Object id) {
        super(TSklep.class, id);
        navActionDescr = createNavigatorActionDescr();
    }

    /**
     * Creates a form for a new shop; isNewItem() then drives the "Nowy sklep" caption.
     */
    public TItemSklep() {
        super(TSklep.class);
        navActionDescr = createNavigatorActionDescr();
    }

    @Override
    protected void createForms() {
        // Only these seven TSklep properties appear on the general tab, each 500px wide (see
        // getFieldWidth).
        addFieldGroupToTab("Dane ogólne", item, Arrays.asList("nazwa", "skrot", "ulica", "miasto", "nrSklepu", "nrSeryjny", "rola"), "", true);
    }

    @Override
    public String getWindowCaption() {
        return isNewItem() ? "Nowy sklep" : super.getWindowCaption();
    }
    /**
     * Embedded price-list view for this shop, created in createModules and placed on the
     * TAB_CENNIKI tab.
     */
    private TViewCennikEmbedded cenniki = null;

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        // Action 1 (return) is handled by the superclass; the second entry's caption and tooltip
        // depend on whether the database is head office, but both run copyLocks.
        List<IModule.IActionDescriptor> items = new ArrayList<IModule.IActionDescriptor>();
        items.add(new TAbstractModule.TActionDescriptor(this, 1, "Powrót", "Powrót do poprzedniego modułu", "img/cancel.png"));
        items.add(new TAbstractModule.TActionDescriptor(this, TA_COPY_LOCKS, getDb().isCentrala() ? "Kopiuj blokady":"Kopiuj Ceny", getDb().isCentrala() ?"Umożliwia skopiowanie wybranych blokad ze wskazanego sklepu":"Umożliwia skopiowanie cen ze wskazanego sklepu" ,
            "img/cennik16new.png"));
        return items;
    }

    @Override
    public void doRunToolbarAction(IModule.IActionDescriptor actionDescr) {
        switch ((Integer) actionDescr.getActionId()) {
            case TA_COPY_LOCKS:
                copyLocks();
                break;
            default:
                super.doRunToolbarAction(actionDescr);
        }
    }

    @Override
    protected void createModules() {
        // The embedded view is keyed by the entity's getId(), and the view builds its UI before it
        // is attached to the tab.
        TSklep sklep = (TSklep) item.getEntity();
        cenniki = new TViewCennikEmbedded(this, sklep.getId());
        cenniki.createUI();
        setContentOfTab(TAB_CENNIKI, cenniki);
    }

    /**
     * Returns ids of the price lists joined to this shop through CennikSklep, with the shop's
     * kontrId bound as ?1; the result is empty when no link rows exist.
     */
    public Collection<Object> getCennikIds() {
        TSklep sklep = (TSklep) item.getEntity();
        Collection<Object> ids = getDb().getSQLResultList(
            "select c.CennikId from Cennik c join CennikSklep cs on (c.CennikId=cs.CennikId) where cs.SklepId = ?1",
            new Object[]{sklep.getKontrId()});
        return ids;
    }

    @Override
    public String getFieldWidth(String tabCaption, Item item, Object propId) {
        // Every field on every tab gets the same width, whatever the tab or property.
        return "500px";
    }

    private void copyLocks() { 
        // executeWithStartDlg shows the dialog from createStartDialogForm before execute runs; the
        // caption follows the head-office flag in the same way as the toolbar label.
        new CopyLocksAction(getDb().isCentrala() ? "Kopiowanie blokad" : "Kopiowanie cen").executeWithStartDlg();
    }

    protected class CopyLocksAction extends TAbstractModuleAction {

        private static final long serialVersionUID = 1L;
        private static final String PICK_SHOP_MSSG = "Wybierz sklep, z którego chcesz skopiować blokady: ";
        private static final String PICK_SHOP_PCM_MSSG = "Wybierz sklep, z którego chcesz skopiować ceny: ";
        private static final String PICK_LOCKS_MSSG = "Wybierz blokady: ";
        
        /**
         * Lists every shop except the current one: contractors that have a matching sklep row,
         * with the current kontrId bound as ?1.
         */
        private static final String SQL_GET_SKLEP = "select kontrId,nazwa from kontrahent k where exists ( select * from sklep where sklepid=k.kontrid) and k.kontrId <> ?1 ";
        /**
         * Holds lastDate formatted as yyyy-MM-dd; it is set when the date field is built and again
         * on each change, and passed to the liquidation helpers.
         */
        String sql_date = null;
        private ComboBox shops;
        private OptionGroup submit;
        private CheckBox active;
        private CheckBox dostawcy;
        private CheckBox cenaZak;
        private CheckBox cenaSp;
        private CheckBox others;
        private DateField lastDate;
        private HorizontalLayout dateLayout;
        //  nazwa sklepu -> id sklepu
        private HashMap<String, Integer> sklepIdNazwa;
        /**
         * Comes from the pcmparReplTowStatusZam setting at head office and is 0 elsewhere; a
         * non-zero value enables the last-delivery date and is passed on to
         * TowDoLikwidacji_Prepare.
         */
        private Integer mode;

        public CopyLocksAction(String captionKey) {
            super(TItemSklep.this, captionKey);
            TPCMKonfigParam param = new TPCMKonfigParam(TItemSklep.this.getDb());
            if (getApplication().isCentrala())
                mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
            else
                mode = 0;
        }

        private String getStartMssg() {
            return TItemSklep.this.getDb().isCentrala() ? PICK_SHOP_MSSG : PICK_SHOP_PCM_MSSG ;
        }
        @Override
        protected Component createStartDialogForm() {
            // Both init calls must run first because the layout below adds the widgets they
            // create.
            initComboBox();
            initCheckBoxes();

            VerticalLayout main = new VerticalLayout();
            main.setSpacing(true);
            
            VerticalLayout shopsPanel = new VerticalLayout();
            shopsPanel.setCaption(getStartMssg());
            shopsPanel.addComponent(shops);
            shopsPanel.setSpacing(true);
            
            main.addComponent(shopsPanel);
            
            // Lock checkboxes are shown only at head office; elsewhere they still exist but stay
            // hidden, and execute later ticks them all.
            if (TItemSklep.this.getDb().isCentrala()) {
                VerticalLayout locksPanel = new VerticalLayout();
                locksPanel.setSpacing(true);
                locksPanel.setCaption(PICK_LOCKS_MSSG);

                locksPanel.addComponent(active);
                // The date row is added only when mode is non-zero, and it stays hidden until
                // "Aktywny" is ticked (see the listener in initCheckBoxes).
                if (mode.intValue() != 0 && TItemSklep.this.getDb().isCentrala())
                    locksPanel.addComponent(dateLayout);
                locksPanel.addComponent(dostawcy);
                locksPanel.addComponent(cenaZak);
                locksPanel.addComponent(cenaSp);
                locksPanel.addComponent(others);
                
                main.addComponent(locksPanel);
            }
            
            main.addComponent(submit);

            main.setWidth("600px");
            return main;
        }

        private void initComboBox() {
            shops = new ComboBox();
            shops.setRequired(true);
            // Fills sklepIdNazwa first; the combo stores names only, so getSelectedSklepId maps
            // the chosen name back to an id.
            getShops();
            // Entries appear in HashMap key order, not in query order.
            for (String nazwa:sklepIdNazwa.keySet())
                shops.addItem(nazwa);
        }
        
        private void initCheckBoxes() {
            submit = new OptionGroup(TItemSklep.this.getDb().isCentrala() ? "Po skopiowaniu blokad:" : 
                    "Po skopiowaniu cen:");
            // The items are the Boolean values themselves, so execute casts submit.getValue()
            // straight to Boolean; the default true means the list is confirmed after copying.
            submit.addItems(true,false);
            submit.setItemCaption(true, "Zatwierdz cennik");
            submit.setItemCaption(false, "Pozostaw cennik w trybie edycji");
            submit.setValue(true);
            
            active = new CheckBox("Aktywny");
            active.setImmediate(true);
            active.addValueChangeListener(new Property.ValueChangeListener() {

                private static final long serialVersionUID = 1L;

                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    Boolean value =  (Boolean) event.getProperty().getValue();
                    // The date becomes visible and required only when "Aktywny" is ticked and mode
                    // is non-zero; unticking hides it and drops the requirement.
                    if (value && mode.intValue() != 0) {
                        dateLayout.setVisible(true);
                        lastDate.setRequired(true);
                        lastDate.setRequiredError("Pole wymagane");
                    } else {
                        dateLayout.setVisible(false);
                        lastDate.setRequired(false);
                    }
                }
            });
            // konstuuje pole daty
            lastDate = new DateField();
            lastDate.setResolution(Resolution.DAY);
            lastDate.setDateFormat(DATE_PATTERN);
            lastDate.setVisible(true);
            // ustawia domyślnie na kolejny tydzień
            lastDate.setValue(DateUtil.dateAfter(new Date(), 7));
            sql_date = simpleDateFormat.format(lastDate.getValue());
            lastDate.addValueChangeListener(new Property.ValueChangeListener() {
                
                private static final long serialVersionUID = -5913272864781431656L;

                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    sql_date = simpleDateFormat.format(lastDate.getValue());
                }});
            
            dateLayout = new HorizontalLayout();
            Label date = new Label ("Data ostatniej dozwolonej dostawy dla wycofywanych towarów które mają niezerowy stan:");
            date.setWidth("235px");
            dateLayout.addComponent(date);
            dateLayout.addComponent(lastDate);
            // Starts hidden even though lastDate itself is visible; the "Aktywny" listener toggles
            // this layout.
            dateLayout.setVisible(false);
            dateLayout.setComponentAlignment(lastDate, Alignment.MIDDLE_CENTER);
            
            dostawcy = new CheckBox("Blokada listy dostawców");
            
            cenaZak = new CheckBox("Blokada cen zakupu");
            
            cenaSp = new CheckBox("Blokada cen sprzedaży");
            
            others = new CheckBox("Pozostałe blokady");
        }
        
        private void getShops() {
            TSklep sklep = (TSklep) TItemSklep.this.item.getEntity();
            // kontrId arrives as BigDecimal and is converted with intValue().
            List<Object []> shopList = TItemSklep.this.getDb().getNativeQueryResultList(SQL_GET_SKLEP, 
                                                                     new Object[]{sklep.getKontrId()});
            sklepIdNazwa = new HashMap<>();
            Iterator<Object []> iterator = shopList.iterator();

            while (iterator.hasNext()) {
                Object[] row = iterator.next();
                BigDecimal id = (BigDecimal)row[0];
                Integer idAsInteger = id.intValue();
                String nazwa = (String) row[1];
                // Keyed by shop name, so if two shops share a name the later row replaces the
                // earlier one and only one of them can be picked.
                sklepIdNazwa.put(nazwa, idAsInteger);
            }
        }
        
        private String getSelectedSklepId() {
            String name = (String)shops.getValue();
            // Needs a selected name present in the map; execute rejects an empty combo before any
            // query that calls this is built.
            return sklepIdNazwa.get(name).toString();
        }
        
        /**
         * Builds the head-office UPDATE from the ticked groups only, writing to target shop c1
         * from source shop c2 on matching towId. Each group adds a comma only when a later group
         * is also ticked, so the list never ends in a comma. Example: with "Aktywny" and "Blokada
         * cen sprzedaży" ticked, the SET list becomes aktywny, then blokcensp and the five
         * narzcena columns. execute calls this only when at least one box is ticked, so the SET
         * list is never empty.
         */
        private String createQuery() {
            String start = "UPDATE c1 set ";
            TSklep sklep = (TSklep) TItemSklep.this.item.getEntity();
            String sklepId = sklep.getKontrId().toString();
            StringBuilder sb = new StringBuilder();
            sb.append(start);
            if(active.getValue()) {
                sb.append("aktywny = c2.poprzaktywny ");
                if (dostawcy.getValue()||cenaZak.getValue()||cenaSp.getValue()||others.getValue())
                    sb.append(",");
            }
            if(dostawcy.getValue()) {
                sb.append("blokdostawcow = c2.poprzblokdostawcow ");
                if (cenaZak.getValue()||cenaSp.getValue()||others.getValue())
                    sb.append(",");
            }
            if (cenaZak.getValue()) {
                sb.append("blokcenyzak = c2.poprzblokcenyzak, ");
                sb.append("narzcenazak = c2.poprznarzcenazak ");
                if (cenaSp.getValue() || others.getValue())
                    sb.append(",");
            }
            if (cenaSp.getValue()) {
                sb.append("blokcensp = c2.poprzblokcensp ,");
                sb.append("narzcenadet = c2.poprznarzcenadet ,");
                sb.append("narzcenahurt = c2.poprznarzcenahurt ,");
                sb.append("narzcenanoc = c2.poprznarzcenanoc ,");
                sb.append("narzcenadod = c2.poprznarzcenadod ,");
                sb.append("narzcenaotwarta = c2.poprznarzcenaotwarta ");
                if (others.getValue())
                    sb.append(",");
            }
            if (others.getValue()) {
                sb.append("blokzmian = c2.poprzblokzmian ");
            }
            sb.append(" from CennikPodstTow c1"
                + " inner join cennikpodsttow c2 on c1.towId=c2.towId"
                + " where c1.sklepId=");
            sb.append(sklepId);
            sb.append(" and c2.sklepId=");
            sb.append(getSelectedSklepId());
            // When activity is not copied, only target rows that are already active (aktywny=1)
            // are updated.
            if(!active.getValue())
                sb.append(" and c1.aktywny=1 ");
            sb.append(" and c1.cennikpodstid=1 and c2.cennikpodstid=1");
            return sb.toString();
        }
        
        /**
         * Used outside head office: copies all eleven columns unconditionally, with the same join
         * and filters as createQuery but without the aktywny restriction.
         */
        private String createQueryPCM() {
            String start = "UPDATE c1 set ";
            TSklep sklep = (TSklep) TItemSklep.this.item.getEntity();
            String sklepId = sklep.getKontrId().toString();
            StringBuilder sb = new StringBuilder();
            sb.append(start);
            sb.append("aktywny = c2.poprzaktywny ,");
            sb.append("blokdostawcow = c2.poprzblokdostawcow ,");
            sb.append("blokcenyzak = c2.poprzblokcenyzak ,");
            sb.append("narzcenazak = c2.poprznarzcenazak ,");
            sb.append("blokcensp = c2.poprzblokcensp ,");
            sb.append("narzcenadet = c2.poprznarzcenadet ,");
            sb.append("narzcenahurt = c2.poprznarzcenahurt ,");
            sb.append("narzcenanoc = c2.poprznarzcenanoc ,");
            sb.append("narzcenadod = c2.poprznarzcenadod ,");
            sb.append("narzcenaotwarta = c2.poprznarzcenaotwarta ,");
            sb.append("blokzmian = c2.poprzblokzmian ");
            sb.append(" from CennikPodstTow c1 inner join cennikpodsttow c2 on c1.towId=c2.towId where c1.sklepId=");
            sb.append(sklepId);
            sb.append(" and c2.sklepId=");
            sb.append(getSelectedSklepId());
            sb.append(" and c1.cennikpodstid=1 and c2.cennikpodstid=1");
            return sb.toString();
        }

        @Override
        public void execute() {
            TSklep sklep = (TSklep) TItemSklep.this.item.getEntity();
            String sklepId = sklep.getKontrId().toString();
            final String NSQL_CLEAR_NARZ_DOST = "delete from CennikPodstTowNarzDost where sklepid=?1 and cennikpodstid=1 and uzId=?2";
            final String NSQL_COPY_NARZ_DOST = "insert into CennikPodstTowNarzDost select 1,?1,c.TowId,c.KontrId,?3,c.Akcja"
                + " from cennikPodstTowNarzDost c where c.sklepId=?2 and c.cennikpodstid=1 and c.uzid=-1";
            String NSQL_GET_ALL_TOWIDS_FROM_SKLEP = "select towid from cennikpodsttow where cennikpodstid=1 and sklepid=?1 ";
            // The session and transaction are opened before validation, so each early return below
            // rolls back and closes them.
            final TJPASession se = TItemSklep.this.getDb().createJPASession();
            se.startTransaction();
            // Komunikaty
            if (shops.getValue() == null) {
                se.rollback();
                se.close();
                TItemSklep.this.getApp().showError("Nie wybrano sklepu, z którego mają zostać skopiowane blokady");
                return;
            }
            // The date is checked only at head office with a non-zero mode; an empty value or a
            // date earlier than the current moment stops the action.
            if (TItemSklep.this.getApp().isCentrala() && mode.intValue() != 0) {
                if(lastDate.isEmpty()) {
                    se.rollback();
                    se.close();
                    TItemSklep.this.getApp().showError("Proszę uzupełnić wymagane pola");
                    return;
                } else if (lastDate.getValue().before(new Date())) {
                    se.rollback();
                    se.close();
                    TItemSklep.this.getApp().showError("Proszę podać datę ostatniej dozwolonej dostawy na późniejszą niż data aktualna");
                    return;
                }
            }
            
            IUIActionRunner runner = new TUIActionRunner();
            // Not interruptible, so the transaction below runs to commit or rollback without a
            // user cancel.
            runner.setInterruptible(false);
            runner.setInitialProgressMssg("Trwa kopiowanie wybranych parametrów...");
            runner.setActionCode(new IUIActionRunner.IUIActionCode() {

                @Override
                public void runCode(IUIActionRunner runner) throws Exception {
                    try {
                        // Collects every towId the current shop has in the base list;
                        // startEditOnlyTowar takes those goods into edit for the current user
                        // before any copy touches them.
                        Collection<Object> towIds = se.getNativeQueryResultList(NSQL_GET_ALL_TOWIDS_FROM_SKLEP,
                                new Object[]{sklepId});
                        List<Object> sklepIdAsList = new ArrayList<>();
                        sklepIdAsList.add(sklepId);
                        TCennikPodstTools.startEditOnlyTowar(se, TItemSklep.this.getApp().getUserInfo().getUserId(), 1L,
                                            sklepIdAsList, towIds);
                        // At head office the UPDATE runs only if at least one group is ticked;
                        // with none ticked nothing is copied, but the flag update and the optional
                        // confirmation still run.
                        if (TItemSklep.this.getDb().isCentrala() && (active.getValue() || dostawcy.getValue() 
                         || cenaZak.getValue() || cenaSp.getValue() 
                         || others.getValue())) {
                            se.executeNativeQuery(createQuery(), new Object[]{null});
                        } else if (!TItemSklep.this.getDb().isCentrala()) { // jestem w PCM
                            // Outside head office all boxes are forced on, so the supplier-markup
                            // copy and the activity-based liquidation steps below also run.
                            active.setValue(true);
                            dostawcy.setValue(true);
                            cenaZak.setValue(true);
                            cenaSp.setValue(true);
                            others.setValue(true);
                            se.executeNativeQuery(createQueryPCM(), new Object[]{null});
                        }
                        // Supplier markups are replaced rather than merged: this user's rows for
                        // the shop are deleted, then the source shop's rows with uzid=-1 are
                        // inserted under this shop id and stamped with the current user id.
                        if (dostawcy.getValue()) {
                            se.executeNativeQuery(NSQL_CLEAR_NARZ_DOST, new Object[]{sklepId, TItemSklep.this.getApp().getUserInfo().getUserId()});
                            se.executeNativeQuery(NSQL_COPY_NARZ_DOST, new Object[]{sklepId, getSelectedSklepId(), TItemSklep.this.getApp().getUserInfo().getUserId()});
                        }
                        // oznacza edytowane pozycje cennika jako zmienione (flagi FCeny i FIstotne)
                        String sqlChangeFlagi = "UPDATE CennikPodstTow set FCeny = 1, FIstotne = 1 "
                            + " where cennikPodstId = 1 "
                            + " and sklepId=" + sklepId + " and uzId = " + TItemSklep.this.getApp().getUserInfo().getUserId();
                        // The row filter uses the current user's uzId, so only rows that this user
                        // holds in edit are flagged.
                        se.executeNativeQuery(sqlChangeFlagi, new Object[]{});
                        
                        if (!(Boolean)submit.getValue()) {
                            TItemSklep.this.getApp().showInfo("Cennik podstawowy został teraz przejęty do edycji. Zatwierdź cennik podstawowy "
                                    + "aby kopiowanie blokad zostało wykonane. Można także dokonać innych "
                                    + "zmian w cenniku przed jego zatwierdzeniem.");                      
                        }
                        // Liquidation runs in two phases around publishing: Prepare before, with
                        // sql_date and mode, and Update after, with the id of the new archive
                        // entry. Both run only when activity was copied.
                        if((Boolean)submit.getValue()) {
                            runner.setInitialProgressMssg("Trwa zatwierdzanie cennika...");
                            Long CennikArchId = null;
                            if (active.getValue()) {
                                TCennikPodstTools_Likwidacja.TowDoLikwidacji_Prepare(se, sql_date, TItemSklep.this.getApp().getUserInfo().getUserId(),
                                                        TCennikPodstTools.GLOWNY_CENNIK_ID, null, mode);
                            }
                            // zatwierdzam i publikuje cennik
                            TCennikArch c = TCennikPodstTools.confirmAndPublishCennikPodstByUser(se, TItemSklep.this.getApp().getUserInfo().getUserId(),
                                "Wpis z akcji kopiowania blokad ze sklepu " + (String)shops.getValue());
                            CennikArchId = c.getCennikPodstId();
                            if (active.getValue()) {
                                TCennikPodstTools_Likwidacja.TowDoLikwidacji_Update(se, sql_date, TItemSklep.this.getApp().getUserInfo().getUserId(),
                                                        TCennikPodstTools.GLOWNY_CENNIK_ID, CennikArchId);
                            }
                        }
                        // Commit and close happen inside the runner; any exception rolls back,
                        // closes and shows a notification instead of being rethrown, so the
                        // refresh code below still has nothing to roll back.
                        se.commit();
                        se.close();
                    } catch (Exception e) {
                        se.rollback();
                        se.close();
                        TItemSklep.this.getApp().showErrorNotification("Wystąpił błąd podczas kopiowania blokad !");
                    }
                }
            });
            runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {

                @Override
                public void runCode(IUIActionRunner runner) throws Exception {
                    // Refreshes the form after the runner finishes so that the embedded price
                    // lists show the copied state.
                    TItemSklep.this.refreshUI(); 
                }
            });
            runner.execute();
        }
    }
}
