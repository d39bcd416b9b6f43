/*
 * Builds the price-list screen as a tab sheet with three header/detail views: by product, by
 * assortment and by store. Each view pairs a selector list with price-list rows or assortment
 * entries. The user's store and assortment rights are loaded into uprawnienia before any filter is
 * built, and they are reloaded on every refreshUI. Subclasses supply the detail views and their
 * filters through the two abstract hooks, which doCreateUI calls in a fixed order. Other code
 * reads rights, the current tab and the data containers through the public accessors.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.ui.TabSheet;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.pcm.data.TIconProviderAsortAccessType;
import eu.galnolix.pccenniki.pcm.ui.TViewAsorty;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.THtmlInfo;
import eu.galnolix.ui.modules.IHeaderDetailParent;
import eu.galnolix.ui.modules.THeaderDetailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TAbstractItemCennikPodst extends TAbstractItemModule implements IHeaderDetailParent {

    private static final long serialVersionUID = 8453956045559054381L;

    protected static final int TA_MAX_CP_ACTIONID = 10;
    protected static final int NA_PAGE = 0;
    protected static final int NA_CP_MAX_ID = 10;

    /**
     * The selector lists are created here, but their detail counterparts start as null. A subclass
     * must assign the details before doCreateUI dereferences them, or a NullPointerException
     * follows.
     */
    protected TViewTowary towary = new TViewTowary();
    protected TViewCennikPodstTow pozDlaTowaru = null;

    protected TViewSklepy sklepy = new TViewSklepy();
    protected TViewCennikPodstTow pozDlaSklepu = null;

    protected TViewAsorty asorty = new TViewAsorty();
    protected TViewCennikPodstAsort asortyDlaSklepu = null;
    protected TViewCennikPodstAsort asortyDlaAsortu = null;

    protected THeaderDetailView wgTowarow = null;
    protected THeaderDetailView wgSklepow = null;
    protected THeaderDetailView wgAsortow = null;

    protected TCentralaUprawnienia uprawnienia;

    /**
     * These property ids link each detail view to its header selection. They stay empty unless a
     * subclass sets them before doCreateUI builds the THeaderDetailView objects.
     */
    protected String pozDlaSklepuPropertyId = "";
    protected String pozDlaTowPropertyId = "";
    protected String asortyDlaAsortuPropertyId = "";
    protected String asortyDlaSklepuPropertyId = "";

    protected boolean editStatus;
    protected Object selectorItemId; // wybrane id obiektu z selektora
    protected boolean showAll = true;

    /**
     * Reports the protected archiwum flag declared below, which starts as false.
     */
    public boolean isArchiwum() {
        return archiwum;
    }

    // archiwum
    protected boolean archiwum = false;

    /**
     * Opens the price list identified by TCennikPodstTools.GLOWNY_CENNIK_ID. Both constructors
     * create the rights holder at once, but loading is deferred to doCreateUI and refreshUI.
     */
    public TAbstractItemCennikPodst(Class<? extends TEntity> entityClass) {
        super(entityClass, TCennikPodstTools.GLOWNY_CENNIK_ID);
        uprawnienia = new TCentralaUprawnienia(getDb(), getApp().getUserInfo().getUserId());
    }

    public TAbstractItemCennikPodst(Class<? extends TEntity> entityClass, Object id) {
        super(entityClass, id);
        uprawnienia = new TCentralaUprawnienia(getDb(), getApp().getUserInfo().getUserId());
    }

    /**
     * Exposes the per-assortment rights map, which doCreateUI hands to the product selector's icon
     * provider.
     */
    public Map<Object, TCentralaUprawnienia.TTypUprawnien> getAsortUpr() {
        return uprawnienia.getAsortUprMap();
    }

    public Object getSelectorItemId() {
        return selectorItemId;
    }

    public void setSelectorItemId(Object selectorItemId) {
        this.selectorItemId = selectorItemId;
    }

    protected void readUprawnienia() {
        uprawnienia.load();
    }

    /**
     * Returns a new empty list on each call, so this class adds no toolbar actions of its own.
     */
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        List<IModule.IActionDescriptor> actions = new ArrayList<IModule.IActionDescriptor>();
        return actions;
    }

    @Override
    protected void doCreateUI() {
        setHelpId(THelpTopics.CENNIK_PODSTAWOWY);
        towary.setToolbarVisible(false);
        sklepy.setToolbarVisible(false);
        asorty.setToolbarVisible(false);
        // Rights must be loaded before the subclass selector hook runs and before the icon
        // provider reads the assortment map.
        readUprawnienia();

        addPrimaryFiltersForSelectors();

        towary.setAsortIconProvider(new TIconProviderAsortAccessType(getAsortUpr()));

        // ograniczenie pozycji do sklepów i asortymentów, do których bieżący użytkownik ma uprawnienia
        pozDlaTowaru.addPrimaryFilter(TJPQLFilterFactory.exists(
                "select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u"
                + " where u.centralaUprSklepPK.sklepId = ???.sklep.kontrId and "
                + "u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0", ((TApplication) TApplication.getCurrent()).getUserInfo().getUserId()));
        // Each EXISTS subquery is tied to the filtered row through the ??? path. A row is kept
        // only if the current user has a rights entry for its store or assortment whose typ is not
        // 0. Product-detail and assortment-detail rows are limited by store, and store-detail rows
        // by assortment.
        pozDlaSklepu.addPrimaryFilter(TJPQLFilterFactory.exists(
                "select u.centralaUprAsortPK.asId from TCentralaUprAsort u"
                + " where u.centralaUprAsortPK.asId = ???.towar.asId and u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0",
                ((TApplication) TApplication.getCurrent()).getUserInfo().getUserId()));
        asortyDlaAsortu.addPrimaryFilter(TJPQLFilterFactory.exists(
                "select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u"
                + " where u.centralaUprSklepPK.sklepId = ???.sklep.kontrId and "
                + "u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0",
                ((TApplication) TApplication.getCurrent()).getUserInfo().getUserId()));
        asortyDlaSklepu.addPrimaryFilter(TJPQLFilterFactory.exists(
                "select u.centralaUprAsortPK.asId from TCentralaUprAsort u"
                + " where u.centralaUprAsortPK.asId = ???.asId and "
                + "u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0",
                ((TApplication) TApplication.getCurrent()).getUserInfo().getUserId()));

        // Item filters are added after the rights filters, and selection modes are set before the
        // views are wrapped in THeaderDetailView.
        addPrimaryFiltersForItems();
        setSelectionModeForSelectors();

        wgTowarow = new THeaderDetailView(towary, pozDlaTowaru, pozDlaTowPropertyId);
        // The store tab carries two details, products and assortments, while the other two tabs
        // carry one each.
        wgSklepow = new THeaderDetailView(sklepy);
        wgSklepow.addDetail(pozDlaSklepu, pozDlaSklepuPropertyId, "Towary");
        wgSklepow.addDetail(asortyDlaSklepu, asortyDlaSklepuPropertyId, "Asortymenty");
        wgAsortow = new THeaderDetailView(asorty, asortyDlaAsortu, asortyDlaAsortuPropertyId);

        headerContent = new THtmlInfo();
        headerContent.addStyleName("pcm-item-header");
        // headerContent must exist and be styled before updateHeaderFrame is called.
        updateHeaderFrame();

        tabSheet = new TabSheet();

        tabSheet.addTab(wgTowarow, "Widok wg towarów");
        tabSheet.addTab(wgAsortow, "Widok wg asortymentów");
        tabSheet.addTab(wgSklepow, "Widok wg sklepów");

        tabSheet.setSizeFull();

        // On a tab switch the newly selected view is refreshed. The cast holds because only
        // THeaderDetailView instances are added as tabs.
        tabSheet.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {

            private static final long serialVersionUID = -3431157858721346987L;

            @Override
            public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                (( THeaderDetailView) tabSheet.getSelectedTab()).refreshUI();
            }
        });

        // Each view builds its own UI first and is then given this module as its parent.
        wgTowarow.createUI();
        wgSklepow.createUI();
        wgAsortow.createUI();
        wgAsortow.setParentModule(this);
        wgSklepow.setParentModule(this);
        wgTowarow.setParentModule(this);

        setSizeFull();
        // When the toolbar is shown it goes above the header. The expand ratio of 1 gives all
        // spare vertical space to the tab sheet.
        if (toolbarVisible) {
            createToolbar();
            addComponent(toolbar);
        }

        addComponent(headerContent);
        addComponent(tabSheet);

        setExpandRatio(tabSheet, 1);

    }

    /**
     * All three selectors allow multi-selection, and subclasses may override this method.
     */
    protected void setSelectionModeForSelectors() {
        towary.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
        asorty.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
        sklepy.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
    }

    /**
     * Metoda jest wywoływana z poziomu doCreateUI(), po wczytaniu uprawnień.
     */
    public abstract void addPrimaryFiltersForSelectors();

    /**
     * Metoda jest wywoływana z poziomu doCreateUI(), po wczytaniu uprawnień.
     */
    public abstract void addPrimaryFiltersForItems();

    /**
     * Rights are reloaded before the inherited refresh, so the has*Right checks answer from
     * current data.
     */
    @Override
    public void refreshUI() {
        uprawnienia.load();
        super.refreshUI();
    }

    /**
     * The navigator has a single group holding one NA_PAGE action captioned with the window title,
     * and doRunNavigatorAction ignores it.
     */
    @Override
    protected IModule.IActionDescriptor[][] createNavigatorActionDescr() {
        return new TAbstractModule.TActionDescriptor[][]{
            {
                new TAbstractModule.TActionDescriptor(this, NA_PAGE, getWindowCaption(), "", "img/list_mark_black_circle.png")
            }};
    }

    protected void doRunNavigatorAction(IModule.IActionDescriptor a) {
    }

    /**
     * Returns null when the selected tab is not a THeaderDetailView, which includes the case where
     * nothing is selected.
     */
    public THeaderDetailView getCurrentView() {
        if (tabSheet.getSelectedTab() instanceof THeaderDetailView) {
            return (THeaderDetailView) tabSheet.getSelectedTab();
        }
        return null;
    }

    /**
     * Builds a new list on each call, in tab order: products, assortments, stores.
     */
    public List<THeaderDetailView> getAllViews() {
        List<THeaderDetailView> tabs = new ArrayList<>();
        tabs.add(wgTowarow);
        tabs.add(wgAsortow);
        tabs.add(wgSklepow);
        return tabs;
    }

    /**
     * These four checks delegate to uprawnienia and reflect its latest load() from doCreateUI or
     * refreshUI.
     */
    public boolean hasEditRightToAsort(Object asId) {
        return uprawnienia.hasEditRightToAsort(asId);
    }

    public boolean hasReadRightToAsort(Object asId) {
        return uprawnienia.hasReadRightToAsort(asId);
    }

    public boolean hasEditRightToSklep(Object sklepId) {
        return uprawnienia.hasEditRightToSklep(sklepId);
    }

    public boolean hasReadRightToSklep(Object sklepId) {
        return uprawnienia.hasReadRightToSklep(sklepId);
    }

    /**
     * Returns the containers of the detail views on the product and assortment tabs, not those of
     * the selectors.
     */
    public IDataContainer getTowarContainer() {
        return pozDlaTowaru.getDataContainer();
    }

    public IDataContainer getAsortContainer() {
        return asortyDlaAsortu.getDataContainer();
    }

    public Object getCennikId() {
        return item.getEntity().getPK();
    }
}
