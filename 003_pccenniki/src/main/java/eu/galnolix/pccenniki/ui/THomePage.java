/*
 * Builds the main page of the price-list application: a left column with the banner and the
 * navigator, and a right area that shows the module picked from it, both inside a horizontal split
 * panel. The constructor builds the navigator's grouped action table once. doCreateUI lays out the
 * page and then runs the start action. Each selection goes through doRunNavigatorAction, which
 * does one of three things: it forwards the action to another module, creates a module from a
 * class id, or switches on an integer NA_ code to build and configure a view. embedModule puts the
 * result on the right and remembers the last page-level action, so selecting that action again
 * shows the same module instance.
 */
package eu.galnolix.pccenniki.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.admin.data.TViewPCCennikiPUConfig;
import eu.galnolix.pccenniki.admin.ui.TViewCennikParams;
import eu.galnolix.pccenniki.admin.ui.TViewCennikTask;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCenniki;
import eu.galnolix.pccenniki.cennikpodst.ui.TItemCennikGlowny;
import eu.galnolix.pccenniki.cennikpodst.ui.TViewCennikPodstArch;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.ui.TViewCennikImport;
import eu.galnolix.pccenniki.pcm.ui.TAbstractExportableViewModule;
import eu.galnolix.pccenniki.pcm.ui.TViewKontrahenci;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewTowaryMain;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcmdb.model.TUprawnienie;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.servlet.TManifestInfo;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.INavigatorModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAboutModule;
import eu.galnolix.ui.TAbstractNavigatorModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TModuleCache;
import eu.galnolix.ui.items.TItemUprawnienia;

/**
 * Fields used here but not declared here (navActionDescr, navigator, currentEmbeddedModule) come
 * from TAbstractNavigatorModule.
 */
public class THomePage extends TAbstractNavigatorModule {

    private static final long serialVersionUID = -4450228876180049145L;
    /**
     * The NA_ codes are the Integer action ids handled by the switch in doRunNavigatorAction; they
     * must stay distinct, because two case labels with the same value do not compile.
     */
    public static final int NA_CENNIKI_OBOWIAZUJACE = 1;
    public static final int NA_CENNIKI_ZATWIERDZONE = 2;
    public static final int NA_CENNIKI_PRZYGOTOWANIE = 3;
    public static final int NA_CENNIKI_ZAKONCZONE = 4;
    public static final int NA_O_PROGRAMIE = 5;
    public static final int NA_O_MANUAL = 6;
    public static final int NA_ZAMKNIJ = 7;
    public static final int NA_CENNIK_PODST_OBOWIAZUJACY = 8;
    public static final int NA_CENNIK_PODST_ROBOCZE = 9;
    public static final int NA_CENNIK_PODST_ROBOCZE_MOJE = 10;
    public static final int NA_DOSTAWCY = 11;
    public static final int NA_RESETUJ_WIDOKI = 12;
    public static final int NA_NOWY_CENNIK_OBOWIAZUJACY = 13;
    public static final int NA_ARCHIWUM = 14;
    public static final int NA_KONF_BAZ = 15;
    public static final int NA_IMPORT_CEN = 16;
    public static final int NA_UPRAWNIENIA = 17;
    /**
     * Unlike the other codes this one is private; it is used only by this page's "Importy cen"
     * entry under the time-limited price lists.
     */
    private static final int NA_IMPORT_CEN_CZASOWY = 18;
    /**
     * Text of the confirmation dialog opened by NA_RESETUJ_WIDOKI; resetViews runs only when the
     * user answers YES.
     */
    private static final String RESET_VIEWS_MSG = "<b>Uwaga</b> Akcja spowoduje przywrócenie " +
                                                  "domyślnych ustawień kolumn we wszystkich widokach czy chcesz kontynuować??";
    /**
     * Holds the navigator column on the left and the embedded module on the right; it stays null
     * until doCreateUI runs, so embedModule must not be called before that.
     */
    protected HorizontalSplitPanel modulePanel = null;
    protected TBanner banner = null;
    /**
     * The last action owned by this page and the module it embedded, both set in embedModule;
     * doRunNavigatorAction uses them to show the remembered module again when the same action is
     * selected a second time.
     */
    protected IActionDescriptor currentNavTopLevelAction = null;
    protected IModule currentNavTopLevelModule = null;
    protected TItemCennikGlowny cennikPodst = null;

    /**
     * The action table is built during construction, and createNavigatorActionDescr casts getApp()
     * to TPCCenniki, so the application object must already be available and of that type here.
     */
    public THomePage() {
        setToolbarVisible(false);
        navActionDescr = createNavigatorActionDescr();
    }

    public void dummy() {
    }

    /**
     * Returns one row per menu group. The first descriptor in each row is the group header, built
     * with only three strings, and the rest are entries. The admin row exists only when isAdmin()
     * is true; otherwise that slot of the outer array is null. Both new Integer(...) ids and plain
     * int ids end up as Integer objects, so doRunNavigatorAction treats them the same way.
     */
    protected IActionDescriptor[][] createNavigatorActionDescr() {
        TActionDescriptor[] admActions = null;
        if (((TPCCenniki) getApp()).isAdmin()) {
            TActionDescriptor adm1 = new TActionDescriptor(this, "Administracja", "", "");
            // Anyone without the configuration privilege is denied the whole admin group header.
            adm1.setPrivilegeId(TUprawnienie.TRodzajUprawnienia.pcmuprKonfiguracja.getValue().longValue());

            // Each record holds an action id (an Integer code or a module class), a caption, an
            // empty string, an icon path and the required privilege id. The database configuration
            // entry requires pcmuprKonfiguracjaPU instead of pcmuprKonfiguracja.
            final Object adminData[][] = new Object[][]{
                    {NA_UPRAWNIENIA, "Uprawnienia","" , "img/access16.png", TUprawnienie.TRodzajUprawnienia.pcmuprKonfiguracja.getValue().longValue()},
                    {TViewCennikParams.class, "Parametry aplikacji", "", "img/settings.png", TUprawnienie.TRodzajUprawnienia.pcmuprKonfiguracja.getValue().longValue()},
                    {TViewCennikTask.class, "Zadania systemowe", "", "img/task16.png", TUprawnienie.TRodzajUprawnienia.pcmuprKonfiguracja.getValue().longValue()},
                    {TViewPCCennikiPUConfig.class, "Konfiguracja baz danych", "", "img/tasklog16.png", TUprawnienie.TRodzajUprawnienia.pcmuprKonfiguracjaPU.getValue().longValue()},
            };

            // One slot for the header plus one per record. With the four records above this gives
            // an array of 5: the header at index 0 and the entries at 1 to 4.
            admActions = new TActionDescriptor[adminData.length + 1];
            admActions[0] = adm1;
            int i = 1;
            for (final Object record[] : adminData) {
                // Appending "" turns the Object values into Strings. The cast of record[4] to Long
                // works because longValue() is autoboxed to Long when the array is filled; a plain
                // int in that column would throw ClassCastException.
                TActionDescriptor action = new TActionDescriptor(this, record[0], record[1] + "", record[2] + "", record[3] + "");
                action.setPrivilegeId((Long) record[4]);
                admActions[i++] = action;
            }
        }

        return new IActionDescriptor[][]
                {
                        {
                                new TActionDescriptor(this, "Cennik podstawowy", "", ""),
                                new TActionDescriptor(this, new Integer(NA_NOWY_CENNIK_OBOWIAZUJACY), "Obowiązujący ", "", "img/cennik16-aktywny.png"),
                                new TActionDescriptor(this, NA_ARCHIWUM, "Archiwum", "", "img/cennik16-roboczy.png"),
                                new TActionDescriptor(this, NA_IMPORT_CEN, "Importy cen", "", "img/update.png")
                        },
                        {
                                new TActionDescriptor(this, "Cenniki czasowe", "", ""),
                                new TActionDescriptor(this, new Integer(NA_CENNIKI_OBOWIAZUJACE), "Aktualne promocje", "", "img/cennik16-aktywny.png"),
                                new TActionDescriptor(this, new Integer(NA_CENNIKI_ZATWIERDZONE), "Zatwierdzone", "", "img/cennik16-zatwierdzony.png"),
                                new TActionDescriptor(this, new Integer(NA_CENNIKI_PRZYGOTOWANIE), "W przygotowaniu", "", "img/cennik16-roboczy.png"),
                                new TActionDescriptor(this, new Integer(NA_CENNIKI_ZAKONCZONE), "Zakończone", "", "img/cennik16-wycofany.png"),
                                new TActionDescriptor(this, new Integer(NA_IMPORT_CEN_CZASOWY), "Importy cen", "", "img/update.png")
                        },
                        {
                                new TActionDescriptor(this, "Wykazy", "", ""),
                                new TActionDescriptor(this, TViewTowaryMain.class, "Towary", "", "img/Towar16.png"),
                                new TActionDescriptor(this, NA_DOSTAWCY, "Dostawcy", "", "img/kontr16.png"),
                                new TActionDescriptor(this, TViewSklepy.class, "Sklepy", "", "img/sklep16.png")
                        },
                        admActions,
                        {
                                new TActionDescriptor(this, "Pomoc", "", ""),
                                new TActionDescriptor(this, NA_O_MANUAL, "Podręcznik", "", "img/help_manual.png", true),
                                new TActionDescriptor(this, NA_O_PROGRAMIE, "O programie", "", "img/help_about.png", true),
                                new TActionDescriptor(this, NA_RESETUJ_WIDOKI, "Domyślne ust. widoków", "", "img/refresh.png", true)
                        },
                        {
                                new TActionDescriptor(this, NA_ZAMKNIJ, "Wyloguj", "", "", true)
                        },
                };
    }

    protected TBanner createBanner() {
        return new TBanner();
    }

    /**
     * Builds an equality filter on TCennik's statusAsEnum against the numeric value of the given
     * status; it serves as the primary filter for the four time-limited price list views.
     */
    private IJPQLFilter createCennikCzasowyPrimeryFilter(TCennik.TStatus status) {
        return TJPQLFilterFactory.equal(TCennik.class, "statusAsEnum", status.getValue());
    }


    /**
     * Every non-null action first gives the application a chance to run its scheduled task. The
     * action is then routed by owner: an action owned by another module goes to that module, and
     * an action owned by this page is handled below, either by id or by re-showing the remembered
     * module.
     */
    protected void doRunNavigatorAction(IActionDescriptor action) {
        if (action == null)
            return;

        getApp().runScheduledTask();

        // If the owning module is already on the right, it only receives the action. Otherwise it
        // is embedded first, and if it is a navigator that is not already showing the module for
        // this action, it runs the action as well.
        if (!action.getOwnerModule().equals(this)) {
            if (action.getOwnerModule().equals(currentEmbeddedModule)) {
                ((INavigatorModule) action.getOwnerModule()).runNavigatorAction(action);
            } else {
                embedModule(action.getOwnerModule(), action, "");
                // designact: iff the embedded module is a navigator do run the associated action
                if (action.getOwnerModule() instanceof INavigatorModule && !(((INavigatorModule) action.getOwnerModule()).isCurrentModuleFromAction(action))) {
                    ((INavigatorModule) action.getOwnerModule()).runNavigatorAction(action);
                }
            }
        } else {
            // page level action
            if (action.equals(currentNavTopLevelAction)) {
                embedModule(currentNavTopLevelModule, currentNavTopLevelAction, "");
            } else {
                try {
                    IModule m;
                    IViewModule v = null;
                    IJPQLFilter f = null;

                    // if object then assume embedded module
                    if (!(action.getActionId() instanceof Integer)) {
                        m = (IModule) ((Class) action.getActionId()).newInstance();
                        if (m instanceof TAbstractExportableViewModule) {
                            ((TAbstractExportableViewModule) m).setExportButtonVisible(true);
                        }
                        embedModule(m, action, "");
                        return;
                    }

                    // Unboxes the id. Codes without a case, for example NA_CENNIK_PODST_ROBOCZE
                    // (9), reach the empty default, and nothing is embedded.
                    switch ((Integer) action.getActionId()) {
                        // Each of the four time-limited cases creates a fresh TViewCenniki and
                        // pairs a status with a view type. For example, NA_CENNIKI_ZATWIERDZONE
                        // filters on ZATWIERDZONY and uses V_ZATWIERDZONE.
                        case NA_CENNIKI_OBOWIAZUJACE:
                            v = new TViewCenniki();
                            f = createCennikCzasowyPrimeryFilter(TCennik.TStatus.AKTYWNY);
                            ((TViewCenniki) v).setTypWidoku(TViewCenniki.TTypWidoku.V_OBOWIAZUJACE);
                            v.setPrimaryFilter(f);
                            embedModule(v, action, "");
                            break;
                        case NA_CENNIKI_ZATWIERDZONE:
                            v = new TViewCenniki();
                            f = createCennikCzasowyPrimeryFilter(TCennik.TStatus.ZATWIERDZONY);
                            ((TViewCenniki) v).setTypWidoku(TViewCenniki.TTypWidoku.V_ZATWIERDZONE);
                            v.setPrimaryFilter(f);
                            embedModule(v, action, "");
                            break;
                        case NA_CENNIKI_PRZYGOTOWANIE:
                            v = new TViewCenniki();
                            f = createCennikCzasowyPrimeryFilter(TCennik.TStatus.NOWY);
                            ((TViewCenniki) v).setTypWidoku(TViewCenniki.TTypWidoku.V_EDYCJA);
                            v.setPrimaryFilter(f);
                            embedModule(v, action, "");
                            break;
                        case NA_CENNIKI_ZAKONCZONE:
                            v = new TViewCenniki();
                            f = createCennikCzasowyPrimeryFilter(TCennik.TStatus.ZAKONCZONY);
                            ((TViewCenniki) v).setTypWidoku(TViewCenniki.TTypWidoku.V_ZAKONCZONE);
                            v.setPrimaryFilter(f);
                            embedModule(v, action, "");
                            break;
                        // Both import cases get TViewCennikImport through getChildModuleObject
                        // rather than new, and differ only in the price list type. The type is
                        // therefore set on every selection, before the view is embedded.
                        case NA_IMPORT_CEN_CZASOWY:
                            TViewCennikImport imp = (TViewCennikImport) getChildModuleObject(TViewCennikImport.class);
                            imp.setTypCennika(TCennikImportFormat.TypCennika.CZASOWY);
                            embedModule(imp, action, "");
                            break;
                        case NA_NOWY_CENNIK_OBOWIAZUJACY:
                            embedModule(getChildModuleObject(TItemCennikGlowny.class), action, "");
                            break;
                        case NA_DOSTAWCY:
                            // setExportButtonVisible returns the view, which allows the call
                            // chain. The primary filter keeps only contractors whose
                            // dostawcaAsBoolean equals TAK.
                            v = new TViewKontrahenci().setExportButtonVisible(true);
                            v.setPrimaryFilter(TJPQLFilterFactory.equal(TKontrahent.class, "dostawcaAsBoolean", TEntity.TBoolean.TAK.getValue()));
                            v.setToolbarVisible(true);
                            embedModule(v, action, "");
                            break;
                        case NA_ARCHIWUM:
                            v = (IViewModule) getChildModuleObject(TViewCennikPodstArch.class);
                            embedModule(v, action, "");
                            break;
                        case NA_IMPORT_CEN:
                            TViewCennikImport imp1 = (TViewCennikImport) getChildModuleObject(TViewCennikImport.class);
                            imp1.setTypCennika(TCennikImportFormat.TypCennika.PODSTAWOWY);
                            embedModule(imp1, action, "");
                            break;
                        // Shown in a sub-window rather than embedded, so the module on the right
                        // stays in place.
                        case NA_O_PROGRAMIE:
                            getApp().showInSubWindow(new TAboutModule(getAboutInfo()));
                            break;
                        case NA_O_MANUAL:
                            getApp().showHelpDialog(null);
                            break;
                        case NA_UPRAWNIENIA:
                            // The permissions editor is configured with this page's help topic,
                            // three numeric view ids passed exactly as written, and TViewSklepy as
                            // the shop preview class.
                            embedModule(new TItemUprawnienia(new TItemUprawnienia.TItemUprawnieniaParams()
                                    .setHelpTopic(THelpTopics.UPRAWNIENIA)
                                    .setUzytkownicyViewId(36)
                                    .setCentralaUprAsortViewId(26)
                                    .setCentralaUprSklepViewId(27)
                                    .setSklepyPreviewType(TViewSklepy.class)), action, "");
                            break;
                        case NA_RESETUJ_WIDOKI:
                            // The listener runs later, when the user clicks; any button other than
                            // YES leaves the view settings unchanged.
                            getApp().showConfirmationDialog(RESET_VIEWS_MSG, new MessageBoxListener() {
                                @Override
                                public void buttonClicked(ButtonId buttonId) {
                                    if (buttonId == ButtonId.YES)
                                        resetViews();
                                }
                            });
                            break;
                        case NA_ZAMKNIJ:
                            // On logout, if the module cache holds entries, the view cache's
                            // database part is written to the database and then emptied. This
                            // happens before the login information is cleared and the login page
                            // is shown.
                            if (!TModuleCache.isEmpty()) {
                                // zapamietaj stan widokow i wyczysc
                                TModuleCache c = TApplication.getViewCache();
                                if (c != null) {
                                    TModuleCache.saveToDatabaseFromCache(getApp().getDb(), c.getDatabaseCache());
                                    c.getDatabaseCache().clear();
                                }
                            }

                            getApp().clearLoginInfoFromSession();
                            getApp().showLoginPage();
                            break;
                        default:

                    }

                } catch (InstantiationException e) {
                    TApplication.putOnLogIfLoggingMode(e);
                } catch (IllegalAccessException e) {
                    TApplication.putOnLogIfLoggingMode(e);
                }
            }
        }
    }

    /**
     * Clears the in-memory module cache and the stored view settings of the current user id, then
     * shows a notification to confirm the reset.
     */
    private void resetViews() {
        TModuleCache.clear();
        TModuleCache.clearDatabase(getApp().getDb(), getApp().getUserInfo().getUserId());
        getApp().showInfoNotification("Przywrócono domyślne ustawienia widoków");
    }

    /**
     * Adds the banner to this page and then to the left layout. In Vaadin a component has only one
     * parent, so the second add moves the banner, and it ends up in the navigator column.
     */
    protected void doCreateUI() {
        setSizeFull();

        // gorny panel
        banner = createBanner();
        addComponent(banner);

        // kolumna akcji
        VerticalLayout layout = new VerticalLayout();
        layout.addComponent(banner);
        // createNavigator builds the navigator from navActionDescr, which the constructor
        // prepared; it must run before navigator is added to the layout.
        createNavigator();
        layout.addComponent(navigator);

        // panel podzielny
        modulePanel = new HorizontalSplitPanel();

        // The navigator column starts 200 pixels wide. A double click on the splitter switches
        // between 0 (collapsed) and 200; any position above 0 counts as open.
        modulePanel.setSplitPosition(200, Sizeable.Unit.PIXELS);
        modulePanel.setFirstComponent(layout);
        modulePanel.addSplitterClickListener(new AbstractSplitPanel.SplitterClickListener() {
            private static final long serialVersionUID = 4561170319903648090L;

            // Copies the reference to the split panel, which is already assigned when the listener
            // is created.
            private HorizontalSplitPanel m = modulePanel;

            public void splitterClick(AbstractSplitPanel.SplitterClickEvent event) {
                // double click collapses or restores the navigator column
                if (event.isDoubleClick()) {
                    if (m.getSplitPosition() > 0)
                        m.setSplitPosition(0, Sizeable.Unit.PIXELS);
                    else
                        m.setSplitPosition(200, Sizeable.Unit.PIXELS);
                }
            }
        });
        addComponent(modulePanel);
        // An expand ratio of 1 gives the split panel all the height the banner does not use.
        setExpandRatio(modulePanel, 1.0f);

        // Runs the start action, so the page opens on the basic price list archive.
        runNavigatorAction(getNavigatorStartActionDescr());
    }

    /**
     * Looks up the descriptor whose id is NA_ARCHIWUM in this page's action table.
     */
    public IActionDescriptor getNavigatorStartActionDescr() {
        return getNavigatorActionDescr(NA_ARCHIWUM);
    }

    /**
     * Embeds a module with the navigator's current selection as the trigger. Unlike embedModule,
     * it does not update the remembered page-level action and does not call refreshUI.
     */
    protected boolean embedInnerModule(IModule m, String caption) {
        if (!super.embedModule(m, navigator.getSelectedItem(), caption))
            return false;
        modulePanel.setSecondComponent(m);
        return true;
    }

    /**
     * A null trigger means an inner module opened by code rather than from the navigator. If the
     * current module refuses to close, a save-or-no dialog is shown and
     * TConditionalInnerModuleEmbedder finishes the switch later; true is returned even though
     * nothing has been embedded yet. If the base embedModule returns false, the right side stays
     * unchanged.
     */
    @Override
    public boolean embedModule(IModule m, IModule.IActionDescriptor triggerAction, String caption) {
        if (triggerAction == null) {
            // embed internal module
            if (currentEmbeddedModule != null && (!currentEmbeddedModule.queryCloseByNavigatorAction(null))) {
                TActionDescriptor innerAction = new TActionDescriptor(this, null, "", "", "");
                innerAction.setOwnerModule(m);
                getApp().showSaveOrNoDialog(currentEmbeddedModule.getConditionalClosingQuestion(),
                        new TConditionalInnerModuleEmbedder(m, caption));
                return true;
            } else {
                return embedInnerModule(m, caption);
            }
        }

        if (!super.embedModule(m, triggerAction, caption))
            return false;

        // embedded module -> the page location
        if (triggerAction.getOwnerModule().equals(this)) {
            currentNavTopLevelAction = triggerAction;
            currentNavTopLevelModule = m;
        }

        modulePanel.setSecondComponent(m);
        // The module is refreshed after it is placed on the right.
        m.refreshUI();
        return true;
    }

    /**
     * Builds the HTML for the about window from the manifest. When the application runs as
     * DEMO_VERSION, it adds " - DEMO " to the name and a line with the demo expiration date read
     * from the database.
     */
    protected String getAboutInfo() {

        final String html = "<div style=\"text-align: center\"><p style=\"font-size: 15px; color: blue\"><b>" + TManifestInfo.getAppName() +
                (getApp().getAppVersion() == TAppVersionEnum.DEMO_VERSION ? " - DEMO " : "") + "<br/>" + "zarządzanie cenami w sieci sklepów" + "</b></p>" + "<p>Wersja: " + "<b>" + TManifestInfo.getVersion() + "</b>" + "</p>" +
                (getApp().getAppVersion() == TAppVersionEnum.DEMO_VERSION ? "<p>" + "Wersja demo ważna do: " + "<b>" + DateUtil.dateInDefaultFormat(getApp().getDb().getDemoExpirationDate()) + "</b>" + "</p>" : "") +
                "<p>" + "Data: " + "<b>" + DateUtil.parseDateFromParWartoscString(TManifestInfo.getAppDateYYYYMMDD()) + "</b>" + "</p>" +
                "<p>" + "Producent: " + "<b>" + TManifestInfo.getAppVendor() + "</b>" + "</p></div>";
        return html;
    }

    /**
     * The banner reads the user and company names through the outer page's getApp(), so it can
     * only be created once the user information exists.
     */
    protected class TBanner extends Panel {
        private static final long serialVersionUID = 1L;
        protected Label usrInfo;
        protected Label appName;

        public TBanner() {

            usrInfo = new Label();
            appName = new Label();

            init();
        }

        public void init() {
            usrInfo.setWidth("99%");
            usrInfo.addStyleName("pcm-banner-usr-info");
            final String v = "Instalacja:" + "<br/>" + "<b>" + getApp().getUserInfo().getCompanyName() + "</b>" + "<br/><br/>" +
                    "Użytkownik" + ": <br/>" + "<b>" + getApp().getUserInfo().getName() + "</b>";
            // HTML content mode makes the br and b tags in the value render as markup rather than
            // as text.
            usrInfo.setContentMode(ContentMode.HTML);
            usrInfo.setValue(v);

            appName.addStyleName("pcm-banner-app-name");
            appName.setContentMode(ContentMode.HTML);
            appName.setValue("PC-Cenniki");

            VerticalLayout layout = new VerticalLayout();
            layout.addComponent(appName);
            layout.addComponent(usrInfo);

            addStyleName("pcm-banner");
            addStyleName("light");
            setContent(layout);
        }
    }

    /**
     * Handles the answer to the save-or-no dialog opened by embedModule. SAVE runs the current
     * module's yes action and IGNORE its no action, and both then embed the pending module. CANCEL
     * and every other button cancel the navigator action and leave the current module in place.
     */
    protected class TConditionalInnerModuleEmbedder extends TConditionalNavigatorActionRunner {
        private IModule module = null;
        private String caption = null;

        public TConditionalInnerModuleEmbedder(IModule m, String c) {
            // Passes null to the parent because no navigator action is involved; the pending
            // module and caption are kept in this object instead.
            super(null);
            module = m;
            caption = c;
        }

        @Override
        public void buttonClicked(ButtonId buttonType) {

            switch (buttonType) {
                case SAVE:
                    currentEmbeddedModule.runConditionalClosingYesAction();
                    embedInnerModule(module, caption);
                    break;
                case IGNORE:
                    // remove temp. the current module
                    currentEmbeddedModule.runConditionalClosingNoAction();
                    embedInnerModule(module, caption);
                    break;
                case CANCEL:
                    navigator.cancelAction();
                    break;
                default:
                    navigator.cancelAction();
                    return;
            }
        }
    }

}
