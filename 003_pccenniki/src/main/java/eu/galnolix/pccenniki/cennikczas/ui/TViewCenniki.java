/*
 * Lists price lists (TCennik) in one of four views and, per view, picks the toolbar actions, the
 * default columns, a view id and the row icons. Toolbar clicks go through doRunToolbarAction to
 * the remove, cancel or copy actions. Each of these is a TBaseViewCennikiAction whose execute
 * loads every selected list in one JPA transaction, passes it to processCennik and reports the
 * numbers of the lists it handled. typWidoku is the shared state: getOwnToolbarActionDescr and
 * setTypWidoku switch on it directly, and handleItemLinkClick uses it to decide whether to ask
 * before opening another author's list.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.data.TCennikTools;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TViewCenniki extends TAbstractViewModule {

    private static final long serialVersionUID = -8144489424794489393L;

    /**
     * Confirmation text shown by handleItemLinkClick when, in the view with id 41, the clicked
     * list was created by a user other than the current one.
     */
    public static final String PRZEJECIE_DO_EDYCJI_CENNIKA_INNEGO_AUTORA = "Próbujesz przejąć do edycji cennik innego autora!\n Czy chcesz kontynuować?";

    public static enum TTypWidoku {

        V_OBOWIAZUJACE, // obowiazujace
        V_ZATWIERDZONE, // zatwierdzone
        V_EDYCJA, // w przygotowaniu
        V_ZAKONCZONE // wycofane
    }

    /**
     * Action id that doRunToolbarAction routes to cancel(). Id 15 routes to createNewAsCopy(),
     * while the literal ids 5 and 3 stand for remove and new.
     */
    protected static final int TA_WYCOFAJ = 14;
    protected static final int TA_NOWY_JAKO_KOPIA = 15;

    /**
     * Icons for plain lists; getItemIcon below returns only icons from the ICON_CZASOWY_* set.
     */
    protected static final Resource ICON_WYCOFANY = new ThemeResource("img/cennik16-wycofany.png");
    protected static final Resource ICON_ZATWIERDZONY = new ThemeResource("img/cennik16-zatwierdzony.png");
    protected static final Resource ICON_ROBOCZY = new ThemeResource("img/cennik16-roboczy.png");
    protected static final Resource ICON_AKTYWNY = new ThemeResource("img/cennik16-aktywny.png");
    protected static final Resource ICON_PLANOWANA_ZMIANA_CEN = new ThemeResource("img/cennik16-zmiana-cen.png");
    protected static final Resource ICON_CZASOWY_WYCOFANY = new ThemeResource("img/cennik-czasowy16-wycofany.png");
    protected static final Resource ICON_CZASOWY_ZATWIERDZONY = new ThemeResource("img/cennik-czasowy16-zatwierdzony.png");
    protected static final Resource ICON_CZASOWY_ROBOCZY = new ThemeResource("img/cennik-czasowy16-roboczy.png");
    protected static final Resource ICON_CZASOWY_AKTYWNY = new ThemeResource("img/cennik-czasowy16-aktywny.png");

    /**
     * Null until setTypWidoku runs. getViewId and loadDefaultColumnSettings handle null, while
     * getOwnToolbarActionDescr and setTypWidoku switch on it and throw NullPointerException if it
     * is null.
     */
    protected TTypWidoku typWidoku;
    
    /**
     * While null, getItemIcon chooses an icon from the list status; once set, getItemIcon returns
     * null for every row.
     */
    protected IEntityIconProvider iconProvider = null;

    public TViewCenniki() {
        super(TCennik.class);
        // With this true, addItem shows a new list embedded in the main page instead of in a
        // sub-window.
        newModulesAsEmbedded = true;
        
        // Runs while typWidoku is still null; setTypWidoku clears and reloads the columns once a
        // view is chosen.
        loadAppropriateColumnSettings();

        setDefaultIconAktywny(new ThemeResource("img/cennik16.png"));
        
        setHelpId(THelpTopics.CENNIK_CZASOWY);
        
        setItemModuleClazz(TItemCennik.class);
        
        // Pre-fills the filter on the creator-surname column with the value of
        // getUserInfo().getName(), so the list opens already filtered.
        addColumnFilter(new TTextColumnFilter("utworzyl.nazwisko", this).setFilter(0, this.getApp().getUserInfo().getName()));
    }

    @Override
    protected Resource getItemIcon(Object ItemId) {
        // Maps the status to the time-limited icon set, e.g. a NOWY list gets
        // ICON_CZASOWY_ROBOCZY; any other status, or a non-null iconProvider, yields null.
        if (iconProvider == null) {
            // Assumes the data container holds TJPAItem rows whose entity is a TCennik; any other
            // item fails the casts.
            TEntity t = ((TJPAItem) getDataContainer().getItem(ItemId)).getEntity();
            TCennik cennik = (TCennik) t;
            switch (cennik.getStatusAsEnum()) {
                case AKTYWNY:
                    return ICON_CZASOWY_AKTYWNY;
                case NOWY:
                    return ICON_CZASOWY_ROBOCZY;
                case ZAKONCZONY:
                    return ICON_CZASOWY_WYCOFANY;
                case ZATWIERDZONY:
                    return ICON_CZASOWY_ZATWIERDZONY;
                default:
                    break;
            }
        }
        return null;
    }

    protected void remove() {
        // Shows an error notification and stops when nothing is selected; otherwise the action
        // deletes the working copy of each selected list.
        executeActionIfSelected(new TRemoveAction());
    }

    protected void cancel() {
        // Unlike remove and copy, there is no selection check here; TCancelAction.execute itself
        // shows the stop message when no ids are selected.
        TCancelAction a = new TCancelAction();
        a.executeWithStartDlg();
    }

    private void createNewAsCopy() {
        executeActionIfSelected(new TCreateAsCopyAction());
    }

    private void executeActionIfSelected(TAbstractModuleAction action) {
        // The error text always comes from TCreateAsCopyAction, whichever action is passed.
        if (TObjectUtil.nullOrEmpty(getSelectedIds())) {
            getApp().showErrorNotification(TCreateAsCopyAction.SELECT_AT_LEAST_ONE_PRICELIST);
            return;
        }
        action.executeWithStartDlg();
    }

    @Override
    public List<IActionDescriptor> getOwnToolbarActionDescr() {
        List<IActionDescriptor> itemA = new ArrayList<>();
        
        // All three descriptors are built on every call, but only the current view's subset is
        // returned: every view gets Nowy and Nowy jako kopia, and only V_EDYCJA also gets Usuń.
        IActionDescriptor copyA = new TActionDescriptor(this, TA_NOWY_JAKO_KOPIA, "Nowy jako kopia", 
                "Utwórz nowy cennik jak kopię cennika wskazanego", "img/cennik16new.png");
        IActionDescriptor removeA = new TActionDescriptor(this, 5, "Usuń", "Usuń cennik, zrezygnuj z edycji", "img/cennik16-wycofany.png");
        IActionDescriptor newA = new TActionDescriptor(this, 3, "Nowy", "Utwórz nowy cennik", "img/add.png");
        
        // Switching on a null typWidoku throws NullPointerException, so a view must be set before
        // the toolbar is built.
        switch(typWidoku) {
            case V_OBOWIAZUJACE:
                itemA.addAll(Arrays.asList(new IActionDescriptor[]{newA, copyA}));
                break;
            case V_ZATWIERDZONE:
                itemA.addAll(Arrays.asList(new IActionDescriptor[]{newA, copyA}));
                break;
            case V_EDYCJA:
                itemA.addAll(Arrays.asList(new IActionDescriptor[]{newA, copyA, removeA}));
                break;
            case V_ZAKONCZONE:
                itemA.addAll(Arrays.asList(new IActionDescriptor[]{newA, copyA}));
                break;
        }
        return itemA;
    }

    @Override
    protected void doRunToolbarAction(IActionDescriptor a) {
        // Action ids must be Integer or the cast fails. Unmatched ids, including 3 for Nowy, fall
        // through to the inherited handler.
        switch ((Integer) a.getActionId()) {
            case 5:
                remove();
                break;
            case TA_WYCOFAJ:
                cancel();
                break;
            case TA_NOWY_JAKO_KOPIA:
                createNewAsCopy();
                break;
            default:
                super.doRunToolbarAction(a);
        }
    }

    protected void addItem() {
        // Passes null as the entity, so the module is created without an existing list.
        IItemModule m = getApp().createItemForEntity(getEntityType(), null);
        if (newModulesAsEmbedded) {
            m.setNavigatorVisible(false);
            // The module is shown before it is registered with its navigation container, and then
            // that container refreshes its navigation actions for it. Descriptor 3 is the same id
            // as the Nowy toolbar action.
            getApp().showInMainPage(m, "");
            m.registerNavContainerModule(m.getNavContainerModule(), m.getNavContainerModule().getNavigatorActionDescr(3));
            m.getNavContainerModule().refreshEmbeddedModuleNavActions(m);
        } else {
            getApp().showInSubWindow(m);
        }
    }

    public String getWindowCaption() {
        return "Lista ceników";
    }

    public void setTypWidoku(TViewCenniki.TTypWidoku v) {
        typWidoku = v;
        // Clearing first makes the reload start empty instead of merging with the previous view's
        // columns. All branches make the same call and differ only through the typWidoku value
        // already stored above.
        getColumnsConfig().clear();
        switch(typWidoku) {
            case V_OBOWIAZUJACE:
                loadAppropriateColumnSettings();
                break;
            case V_ZATWIERDZONE:                
                loadAppropriateColumnSettings();
                break;
            case V_EDYCJA:
                loadAppropriateColumnSettings();
                break;
            case V_ZAKONCZONE:
                loadAppropriateColumnSettings();
                break;
        }
        
        // Expects the reloaded config to hold "nazwa", which every default column set in this
        // class includes. It marks that column as described, linked and sorted for whichever view
        // was chosen.
        TColumnParams p = getColumnsConfig().get("nazwa");
        p.setItemDescription(true);
        p.setLink(true);
        p.setSorted(true);
    }
    
    /**
     * Template for actions on the selected lists: subclasses supply processCennik and may override
     * the message getters and getIds.
     */
    protected abstract class TBaseViewCennikiAction extends TAbstractModuleAction{

        private static final long serialVersionUID = -2567582878233268776L;
        
        private static final String START_MSSG = "Kontynuować?";
        private static final String STOP_MSSG = "Akcja nie powiodła się. <br/>Proszę wskazać przynajmniej jeden cennik.";
        private static final String FINAL_MSSG = "Procesowanie cennika %s zakończone pomyślnie";

        public TBaseViewCennikiAction(String caption) {
            super(TViewCenniki.this, caption);
        }

        protected String getStartMssg(){
            return START_MSSG;
        }
        
        protected String getStopMssg(){
            return STOP_MSSG;
        }
        
        protected String getFinalMssgFormat(){
            return FINAL_MSSG;
        }
        
        /**
         * Returning true adds the list's number to the success message, and false skips it
         * silently. An exception aborts the whole batch.
         */
        protected abstract boolean processCennik(TJPASession se, TCennik c) throws TPCCennikiException ;
        

        protected Component createStartDialogForm() {
            VerticalLayout vL = new VerticalLayout();
            // ContentMode.HTML lets the <br/> that subclasses prepend show as a line break.
            Label l = new Label(getStartMssg(), ContentMode.HTML);
            vL.addComponent(l);
            return vL;
        }
        
        
        /**
         * Ids of the rows currently selected in the enclosing view.
         */
        protected Collection<Object> getIds(){
            return getSelectedIds();
        }
        
        
        @Override
        public void execute() {
            Collection<Object> cennikIds = getIds();

            if (cennikIds.size() == 0) {
                getApp().showErrorNotification(getStopMssg());
                return;
            }
            String nr_cennikow = "";
            // One session and one transaction cover all selected lists, so either every change is
            // committed or, on any exception, all of them are rolled back.
            TJPASession se = getDb().createJPASession();
            TCennik c = null;
            se.startTransaction();
            try {
                for (Object id : cennikIds) {
                    c = se.getEntity(TCennik.class, id);
                    // Builds a comma-separated list of handled numbers: lists numbered A1 and B2
                    // that both return true give "A1, B2".
                    if(processCennik(se, c)){
                        if(!nr_cennikow.isEmpty()){
                            nr_cennikow = nr_cennikow.concat(", ");
                        }
                        nr_cennikow = nr_cennikow.concat(c.getNumer());
                    }
                }
                se.commit();
                se.close();
            } catch (Exception e) {
                se.rollback();
                se.close();
                getApp().showErrorNotification(
                        String.format("Wystąpił błąd przy procesowaniu cennika %s: %s", c.getNumer(), e.getMessage()));
                return;
            }
            // When no list returned true, the stop message is shown and the selection is kept;
            // otherwise the view is refreshed, the selection is cleared and the numbers are
            // reported.
            if(nr_cennikow.isEmpty()){
                getApp().showErrorNotification(getStopMssg());
            } else{
                refreshUI();
                deselectAll();
                getApp().showInfoNotification(
                    String.format(getFinalMssgFormat(), nr_cennikow));
            }
        }
        
    }

    
    /**
     * Deletes the working copy of each selected list through TCennikTools.removeWorkingCopy.
     */
    protected class TRemoveAction extends TBaseViewCennikiAction{

        private static final long serialVersionUID = -8185087988060997651L;

        public TRemoveAction() {
            super("Usuwanie cenników w przygotowaniu");
        }

        @Override
        protected String getStartMssg() {
            return "Akcja spowoduje usunięcie wskazanych cenników.<br/>"+super.getStartMssg();
        }

        @Override
        protected String getFinalMssgFormat() {
            return "Wersje robocze cenników: %s zostały usunięte. ";
        }

        @Override
        protected boolean processCennik(TJPASession se, TCennik c) throws TPCCennikiException {
            TCennikTools.removeWorkingCopy(se, c);
            // Always true, so every selected list's number appears in the success message.
            return true;
        }
        
    }
    
    /**
     * Cancels the selected lists that are AKTYWNY, using the reason typed into the start dialog,
     * and reloads the product cache for cancelled promotions.
     */
    protected class TCancelAction extends TBaseViewCennikiAction{

        private static final long serialVersionUID = 8425129011782293975L;
        /**
         * Read by processCennik for each list, so one reason applies to the whole batch.
         */
        private TextField powod = new TextField("Powód wycofania:");
        private Label errmssg = new Label("", ContentMode.HTML);
        /**
         * Product ids collected across the batch by processCennik and passed to the cache reload
         * after commit.
         */
        private List<Object> towIds = new ArrayList<>();
        
        
        public TCancelAction(){
            super("Wycofanie cenników");
        }
        
        @Override
        protected Component createStartDialogForm() {
            // Relies on the base form being a VerticalLayout; the reason field and errmssg are
            // added below its HTML label.
            VerticalLayout vL = (VerticalLayout) super.createStartDialogForm();
            FormLayout fL = new FormLayout();
            fL.setWidth("100%");
            powod.setWidth("100%");
            fL.addComponent(powod);
            vL.addComponent(fL);
            vL.addComponent(errmssg);
            return vL;
        }

        @Override
        public void execute() {
            // Same flow as the base execute, plus a cache reload. The ids are cleared first so
            // that a repeated run does not reload products from an earlier batch.
            towIds.clear();
            Collection<Object> cennikIds = getIds();

            if (cennikIds.size() == 0) {
                getApp().showErrorNotification(getStopMssg());
                return;
            }
            String nr_cennikow = "";
            TJPASession se = getDb().createJPASession();
            TCennik c = null;
            se.startTransaction();
            try {
                for (Object id : cennikIds) {
                    c = se.getEntity(TCennik.class, id);
                    if(processCennik(se, c)){
                        if(!nr_cennikow.isEmpty()){
                            nr_cennikow = nr_cennikow.concat(", ");
                        }
                        nr_cennikow = nr_cennikow.concat(c.getNumer());
                    }
                }
                // The reload runs after commit and before close; because it sits inside the try,
                // an exception from it also goes to the catch branch.
                se.commit();
                // towary z wycofanych aktywnych promocji wymagaja odswiezenia cache
                if(towIds.size() > 0){
                    TPcmDbCacheUtil.reloadCache(se.getDatabase(), TTowar.class, towIds);
                }
                se.close();
            } catch (Exception e) {
                se.rollback();
                se.close();
                getApp().showErrorNotification(
                        String.format("Wystąpił błąd przy procesowaniu cennika %s: %s", c.getNumer(), e.getMessage()));
                return;
            }
            if(nr_cennikow.isEmpty()){
                getApp().showErrorNotification(getStopMssg());
            } else{
                refreshUI();
                deselectAll();
                getApp().showInfoNotification(
                    String.format(getFinalMssgFormat(), nr_cennikow));
            }
        }
        
        
        
        @Override
        protected String getStartMssg() {
            return "Akcja spowoduje wycofanie wskazanych cenników.<br/>"+super.getStartMssg();
        }

        @Override
        protected String getFinalMssgFormat() {
            return "Cenniki: %s zostały wycofane. ";
        }

        @Override
        protected boolean processCennik(TJPASession se, TCennik c) throws TPCCennikiException {
           // Lists in any other status are skipped and return false; if no selected list is
           // active, execute shows the stop message.
           if (c.getStatusAsEnum().equals(TCennik.TStatus.AKTYWNY)) {
               // An empty reason is stored as "Brak".
               String powodString = this.powod.getValue().toString();
               if(TObjectUtil.nullOrEmpty(powodString)){
                   powodString = "Brak";
               }
               // Evaluated before cancelCennik so that it uses the status the list had on entry;
               // inside this branch it reduces to the type being PROMOCJA.
               boolean wasActivePromotion = TCennik.TStatus.AKTYWNY == c.getStatusAsEnum() 
                    && c.getTypAsEnum() == TCennik.TTyp.PROMOCJA;
               TCennikTools.cancelCennik(se, c, powodString,
                       getApp().getUserInfo().getUserId());
               if(wasActivePromotion){
                        // DISTINCT removes duplicates only within one list, so a product shared by
                        // two cancelled promotions is added to towIds twice.
                        List<Object> auxTowIds =  se.getNativeQueryResultList(
                            "SELECT distinct towId FROM CennikTowar ct WHERE ct.cennikId = ?1",  
                            new Object[]{c.getCennikId()});
                        towIds.addAll(auxTowIds);
               }
               return true;
           }
           return false;
        }
        
    }
    
    
    /**
     * Creates a new list from each selected one through TCennikTools.createNewCennikFrom, passing
     * the current user's id.
     */
    protected class TCreateAsCopyAction extends TBaseViewCennikiAction {

        public static final String SELECT_AT_LEAST_ONE_PRICELIST = " Proszę wskazać przynajmniej jeden cennik.";
        private static final long serialVersionUID = -3689581625513345608L;
        /**
         * Comma-separated numbers of the created lists, built up by processCennik and read by
         * getFinalMssgFormat; createNewAsCopy makes a fresh action for each click.
         */
        private String noweCenniki = "";

        public TCreateAsCopyAction() {
            super("Tworzenie nowego cennika jako kopii");
        }

        @Override
        protected String getStartMssg() {
            return "Akcja spowoduje utworzenie nowych cenników jako kopii wskazanych cenników.<br/>" + super.getStartMssg();
        }

        @Override
        protected String getStopMssg() {
            return super.getStopMssg() + SELECT_AT_LEAST_ONE_PRICELIST;
        }

        /**
         * The returned text has no %s, so the source numbers passed in by execute are ignored and
         * the new numbers are shown instead. A comma selects the plural wording: a single copy
         * numbered C7 gives "Cennik: C7 został pomyślnie utworzony i umieszczony w widoku ...".
         */
        @Override
        protected String getFinalMssgFormat() {
            return (noweCenniki.contains(",") ? "Cenniki: " : "Cennik: ")
                    + noweCenniki
                    + (noweCenniki.contains(",") ? " zostały pomyślnie utworzone i umieszczone " : " został pomyślnie utworzony i umieszczony ")
                    + "w widoku <b>Cennki/W przygotowaniu</b>.";
        }

        @Override
        protected boolean processCennik(TJPASession se, TCennik c) throws TPCCennikiException {
            TCennik newCennik = TCennikTools.createNewCennikFrom(se, c,
                    getApp().getUserInfo().getUserId());
            if(!noweCenniki.isEmpty()){
                noweCenniki = noweCenniki.concat(", ");
            }
            noweCenniki = noweCenniki.concat(newCennik.getNumer());
            return true;
        }
    }

    /**
     * Returns a separate id for each view and falls back to 8 when no view is set.
     * isWPrzygotowaniuView compares against the id returned for V_EDYCJA.
     */
    public int getViewId() {
        if (typWidoku != null) {
            switch (typWidoku) {
                case V_OBOWIAZUJACE:
                    return 39;
                case V_ZATWIERDZONE:
                    return 40;
                case V_EDYCJA:
                    return 41;
                case V_ZAKONCZONE:
                    return 42;
            }

        }
        return 8;
    }

    /**
     * Column set for V_OBOWIAZUJACE, the only one that includes "aktywowany".
     */
    private void loadObowiazujaceDefault(){
        setColumnParams("nazwa");
        setColumnParams("numer");
        setColumnParams("typAsEnum");
        setColumnParams("typHzcAsEnum");
        setColumnParams("dataPoczCenySp");
        setColumnParams("dataKoncCenySp");
        setColumnParams("dataPoczCenaZak");
        setColumnParams("dataKoncCenaZak");
        setColumnParams("aktywowany");
        setColumnParams("utworzyl.nazwisko");
        setColumnParams("zatwierdzil.nazwisko");
    }
    
    /**
     * Same as the V_OBOWIAZUJACE set but without "aktywowany".
     */
    private void loadZatwierdzoneDefault(){
        setColumnParams("nazwa");
        setColumnParams("numer");
        setColumnParams("typAsEnum");
        setColumnParams("typHzcAsEnum");
        setColumnParams("dataPoczCenySp");
        setColumnParams("dataKoncCenySp");
        setColumnParams("dataPoczCenaZak");
        setColumnParams("dataKoncCenaZak");
        setColumnParams("utworzyl.nazwisko");
        setColumnParams("zatwierdzil.nazwisko");
    }
    
    /**
     * Column set for V_EDYCJA, the only per-view set that includes statusAsEnum.
     */
    private void loadWPrzygotowaniuDefault(){
        setColumnParams("nazwa");
        setColumnParams("numer");
        setColumnParams("typAsEnum");
        setColumnParams("typHzcAsEnum");
        setColumnParams("statusAsEnum");
        setColumnParams("dataPoczCenySp");
        setColumnParams("dataKoncCenySp");
        setColumnParams("dataPoczCenaZak");
        setColumnParams("dataKoncCenaZak");
        setColumnParams("utworzyl.nazwisko");
        setColumnParams("zatwierdzil.nazwisko");
    }
    
    /**
     * Adds "wycofany", "powodWycofany" and "wycofal.nazwisko" to the common columns, the last one
     * with an extra true argument to setColumnParams.
     */
    private void loadWycofaneDefault(){
        setColumnParams("nazwa");
        setColumnParams("numer");
        setColumnParams("typAsEnum");
        setColumnParams("typHzcAsEnum");
        setColumnParams("dataPoczCenySp");
        setColumnParams("dataKoncCenySp");
        setColumnParams("dataPoczCenaZak");
        setColumnParams("dataKoncCenaZak");
        setColumnParams("wycofany");
        setColumnParams("powodWycofany");
        setColumnParams("utworzyl.nazwisko");
        setColumnParams("zatwierdzil.nazwisko");
        setColumnParams("wycofal.nazwisko", true);
    }

    /**
     * Each non-null view loads only its own column set; only V_ZAKONCZONE reaches
     * loadWycofaneDefault below. A null view gets its
     * own fixed set with "nazwa" marked sorted, linked and described.
     */
    public void loadDefaultColumnSettings() {
        if (typWidoku != null) {
            switch (typWidoku) {
                case V_OBOWIAZUJACE: 
                    loadObowiazujaceDefault();
                    return;
                case V_EDYCJA: 
                    loadWPrzygotowaniuDefault();
                    return;
                case V_ZATWIERDZONE:
                    loadZatwierdzoneDefault();
                    return;
                case V_ZAKONCZONE:
                    break;
                default:
                    return;
            }
            // Runs only for V_ZAKONCZONE; every other view returns from its branch first.
            loadWycofaneDefault();
        } else {
            // For a null view, nothing else sets the "nazwa" flags that setTypWidoku applies for
            // the other views, so they are set here.
            TColumnParams p = setColumnParams("nazwa");
            p.setSorted(true);
            p.setItemDescription(true);
            p.setLink(true);
            setColumnParams("numer");
            setColumnParams("typAsEnum");
            setColumnParams("typHzcAsEnum");
            setColumnParams("statusAsEnum");
            setColumnParams("dataPoczCenySp");
            setColumnParams("dataKoncCenySp");
            setColumnParams("utworzyl.nazwisko");
            setColumnParams("zatwierdzil.nazwisko");
        }
    }
    
    /**
     * True only in the V_EDYCJA view.
     */
    private boolean isWPrzygotowaniuView(){
        return this.getViewId() == 41;
    }
    
    /**
     * A list with no recorded creator never counts as another user's.
     */
    private boolean editingCennikCreatedByOtherUser(TUzytkownik utworzyl, long edytujeUzId){
        return (utworzyl != null) && (utworzyl.getUzId() != edytujeUzId);
    }
    
    private void handleItemLinkCklickByDefault(Object itemId){
        super.handleItemLinkClick(itemId);
    }
    
    /**
     * Keeps the clicked row's id so that the default link handling runs only after a YES answer;
     * any other button leaves the list unopened.
     */
    private class TItemLinkCklickHandler implements MessageBoxListener{

        private Object itemId;
        
        public TItemLinkCklickHandler(Object itemId) {
            this.itemId = itemId;
        }
        
        @Override
        public void buttonClicked(ButtonId buttonId) {
            if(buttonId == ButtonId.YES){
                handleItemLinkCklickByDefault(itemId);
            }
        }
        
    }
    
    @Override
    protected void handleItemLinkClick(Object itemId){
        // Outside the V_EDYCJA view, or when the current user created the list, the link opens
        // directly; otherwise the user must first confirm taking over another author's list.
        if(isWPrzygotowaniuView()){
            long edytujeUzId = getApp().getUserInfo().getUserId();
            TCennik cennik = (TCennik)((TJPAItem)getDataContainer().getItem(itemId)).getEntity();
            TUzytkownik utworzyl = cennik.getUtworzyl();
            if(editingCennikCreatedByOtherUser(utworzyl, edytujeUzId)){
                getApp().showConfirmationDialog(PRZEJECIE_DO_EDYCJI_CENNIKA_INNEGO_AUTORA,
                        new TItemLinkCklickHandler(itemId));
            } else {
                handleItemLinkCklickByDefault(itemId);
            }            
        } else {
            handleItemLinkCklickByDefault(itemId);
        }
    }
}
