/*
 * Shows an archived base price list (TCennikArch) as a tab sheet with two header/detail views, one
 * listing price positions by product and one by shop. The constructor builds four detail views and
 * makes each pair share its entity cache and modified-entities cache, so both tabs work on one set
 * of loaded and changed entities. doCreateUI then runs a fixed sequence: permissions, selector
 * filters, detail filters and work mode, the header/detail views, the tab sheet, the header and
 * finally the layout. isEditable (status DO_ZATWIERDZENIA and the current user is the owner)
 * decides the detail work mode and how refreshUI reloads.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.ui.TabSheet;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.pcm.data.TIconProviderAsortAccessType;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.THtmlInfo;
import eu.galnolix.ui.modules.THeaderDetailView;

import java.util.ArrayList;
import java.util.List;

public class TItemCennikArch extends TAbstractItemCennikPodst {
    
    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    public TItemCennikArch(Long cennikId) {
        super(TCennikArch.class, cennikId);
        
        archiwum = true;
        
        pozDlaTowaru = new TViewCennikPodstTowDlaTow(this, TCennikArchTow.class);
  
        pozDlaTowaru.getColumnParams("extension.niezgodnoscAsBoolean");
        pozDlaTowPropertyId = "primaryKey.towId";
        pozDlaSklepu = new TViewCennikPodstTowDlaSklepu(this, TCennikArchTow.class);
        pozDlaSklepuPropertyId = "primaryKey.sklepId";
        // Both position views read TCennikArchTow entities, so the by-shop view reuses the
        // by-product view's caches instead of keeping its own.
        pozDlaSklepu.getDataContainer().setEntityCache(pozDlaTowaru.getDataContainer().getEntityCache());
        pozDlaSklepu.getDataContainer().setModifiedEntitiesCache(pozDlaTowaru.getDataContainer().getModifiedEntitiesCache());
        asortyDlaAsortu = new TViewCennikPodstAsortDlaAsortu(this, TCennikPodstAsort.class);
        asortyDlaAsortuPropertyId = "primaryKey.asId";
        asortyDlaSklepu = new TViewCennikPodstAsortDlaSklepu(this, TCennikPodstAsort.class);
        asortyDlaSklepuPropertyId = "primaryKey.sklepId";
        // Same sharing for the two assortment views, which both read TCennikPodstAsort.
        asortyDlaSklepu.getDataContainer().setEntityCache(asortyDlaAsortu.getDataContainer().getEntityCache());
        asortyDlaSklepu.getDataContainer().setModifiedEntitiesCache(asortyDlaAsortu.getDataContainer().getModifiedEntitiesCache());
        navActionDescr = createNavigatorActionDescr();
        setToolbarVisible(true);
    }
    
    /**
     * Applies one mode to all four detail views; multiple choice is switched on for any mode other
     * than READ_ONLY and is never switched off here, so a later READ_ONLY call leaves it as it
     * was.
     */
    public void setDetailsWorkMode(IDataContainer.WorkMode workMode) {
        asortyDlaAsortu.setWorkMode(workMode);
        asortyDlaSklepu.setWorkMode(workMode);
        pozDlaTowaru.setWorkMode(workMode);
        pozDlaSklepu.setWorkMode(workMode);
        if (workMode != IDataContainer.WorkMode.READ_ONLY) {
            asortyDlaAsortu.setMultipleChoice(true);
            asortyDlaSklepu.setMultipleChoice(true);
            pozDlaTowaru.setMultipleChoice(true);
            pozDlaSklepu.setMultipleChoice(true);
        }
    }

    @Override
    protected IModule.IActionDescriptor[][] createNavigatorActionDescr() {
        return null;
    }
    
    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        // The toolbar holds a single action with id 1, which doRunToolbarAction maps to goBack.
        List<IModule.IActionDescriptor> itemA = new ArrayList<IModule.IActionDescriptor>();
        IModule.IActionDescriptor cancel = new TAbstractModule.TActionDescriptor(
                this, 1, "Powrót",
                "Powrót do poprzedniego widoku",
                "img/cancel.png");
        itemA.add(cancel);
        return itemA;
    }
    
    @Override
    public void doRunToolbarAction(IModule.IActionDescriptor action) {
        // Action ids are cast to Integer, so an action with a non-Integer id throws
        // ClassCastException; ids other than 1 go to the base class.
        switch ((Integer) action.getActionId()) {
            case 1:
                goBack();
                break;
            default:
                super.doRunToolbarAction(action);
                break;
        }    
    }

    public TCennikArch getCennik() {
        // The cast matches the TCennikArch class passed to the superclass constructor.
        return (TCennikArch) item.getEntity();
    }
    
    /**
     * Left empty, so the calls from doCreateUI add no primary filters here.
     */
    @Override
    public void addPrimaryFiltersForItems() {
    }

    @Override
    public void addPrimaryFiltersForSelectors() {
    }

    /**
     * Limits the product and shop selectors to entries that have at least one TCennikArchTow row
     * in this price list; ?1 is bound to the price list id and each subquery is tied to the
     * selector row through towId or kontrId.
     */
    private void setSwitchFilters() {
        towary.getSwitchFilter().setSwitch(true).filter(
                TJPQLFilterFactory.exists(
                "SELECT pc from TCennikArchTow pc WHERE pc.primaryKey.cennikPodstId = ?1 AND pc.primaryKey.towId = ???.towId",
                getCennik().getCennikPodstId()));
        sklepy.getSwitchFilter().setSwitch(true).filter(
                TJPQLFilterFactory.exists(
                "SELECT pc from TCennikArchTow pc WHERE pc.primaryKey.cennikPodstId = ?1  AND pc.primaryKey.sklepId = ???.kontrId",
                getCennik().getCennikPodstId()));
    }
    
    @Override
    protected void doCreateUI() {
        // Order matters: selectors and detail views get their filters before
        // createHeaderDetailViews wraps them, the views must exist before createTabSheet adds
        // them, and the header and tab sheet must exist before locateComponents lays them out.
        readUprawnienia();
        addPrimaryFiltersForSelectors();
        setSwitchFilters();
        towary.setAsortIconProvider(new TIconProviderAsortAccessType(getAsortUpr()));
        addDetailFilters();
        addPrimaryFiltersForItems();
        setSelectionModeForSelectors();
        createHeaderDetailViews();
        createTabSheet();
        createHeader();
        locateComponents();
    }
    
    /**
     * True only when the status is DO_ZATWIERDZENIA and the owner's uzId equals the current user
     * id as a long; each call re-reads both from the entity.
     */
    private boolean isEditable() {
        return getCennik().getStatusAsEnum().equals(TCennikPodstEnum.TStatus.DO_ZATWIERDZENIA) && 
                getCennik().getWlasciciel().getUzId().longValue() == getApp().getUserInfo().getUserId();
    }
    
    private void addDetailFilters() {
        // Positions are limited to this price list and, by the EXISTS subquery, to shops for which
        // the current user has a TCentralaUprSklep entry with typ other than 0.
        pozDlaTowaru.addPrimaryFilter(
                TJPQLFilterFactory.equal(TCennikArchTow.class,"primaryKey.cennikPodstId", getCennik().getCennikPodstId()));
        pozDlaTowaru.addPrimaryFilter(
                TJPQLFilterFactory.exists(
                        "select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u where u.centralaUprSklepPK.sklepId = ???.sklep.kontrId and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0", 
                        getApp().getUserInfo().getUserId()));
        pozDlaTowaru.setToReadOnly(!isEditable());
        
        pozDlaSklepu.addPrimaryFilter(
                TJPQLFilterFactory.equal(TCennikArchTow.class,"primaryKey.cennikPodstId", getCennik().getCennikPodstId()));
        // The by-shop view is limited in the same way, but by assortment permissions in
        // TCentralaUprAsort.
        pozDlaSklepu.addPrimaryFilter(
                TJPQLFilterFactory.exists(
                        "select u.centralaUprAsortPK.asId from TCentralaUprAsort u where u.centralaUprAsortPK.asId = ???.towar.asId and u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0", 
                        getApp().getUserInfo().getUserId()));
        pozDlaSklepu.setToReadOnly(!isEditable());
        // Editable lists write straight to the database; all others get READ_ONLY.
        if (isEditable()) {
            setDetailsWorkMode(IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT);
        } else {
            setDetailsWorkMode(IDataContainer.WorkMode.READ_ONLY);
        }
    }
    
    private void createHeaderDetailViews() {
        // Each view pairs a selector with its detail view, linked by towId for products and
        // sklepId for shops; only the by-product view is refreshed at once, as it is the first
        // tab.
        wgTowarow = new THeaderDetailView(towary, pozDlaTowaru, pozDlaTowPropertyId);
        wgSklepow = new THeaderDetailView(sklepy, pozDlaSklepu, pozDlaSklepuPropertyId);
        
        wgTowarow.createUI();
        wgSklepow.createUI();
        wgSklepow.setParentModule(this);
        wgTowarow.setParentModule(this);
        wgTowarow.refreshUI();
    }
    
    private void createTabSheet() {
        tabSheet = new TabSheet();
        tabSheet.addTab(wgTowarow, "Widok wg towarów");
        tabSheet.addTab(wgSklepow, "Widok wg sklepów");
        tabSheet.setSizeFull();
        // Each tab change refreshes the newly shown view; the cast holds because both tabs are
        // THeaderDetailView.
        tabSheet.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {
            /**
             * SUID
             */
            private static final long serialVersionUID = -4557071696917563767L;
            public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
                ((THeaderDetailView) tabSheet.getSelectedTab()).refreshUI();
            }
            
        });
    }
    
    private void createHeader() {
        headerContent = new THtmlInfo();
        headerContent.addStyleName("pcm-item-header");
        updateHeaderFrame();
    }
    
    private void locateComponents() {
        // The constructor sets the toolbar visible, so the toolbar is created and placed above the
        // header.
        if (toolbarVisible) {
            createToolbar();
            addComponent(toolbar);
        }
        addComponent(headerContent);
        addComponent(tabSheet);
        // An expand ratio of 1 gives the tab sheet all height left over by the toolbar and header.
        setExpandRatio(tabSheet, 1.0f);
        setSizeFull();    
    }

    @Override
    public void updateHeaderFrame() {
        headerContent.showHtml("<b>ARCHIWUM CENNIKA ZATWIERDZONEGO PRZEZ </b>" + getCennik().getWlasciciel().getNazwisko());
    }

    @Override
    public String getWindowCaption() {
        return String.format("Archiwum cennika podstawowego: %s", getCennik().getOpis());
    }
    
    @Override
    public void refreshUI() {
        // For an editable list, permissions and the header are reloaded and the caches cleared;
        // otherwise the base class refresh runs.
        if (isEditable()) {
            uprawnienia.load();
            updateHeaderFrame();
            clearCacheAndRefresh();
        } else {
            super.refreshUI();
        }
    }
    
    /**
     * Clears both entity caches and the current selection before refreshing the current view and
     * toolbar, so the refresh does not reuse previously cached entities.
     */
    protected void clearCacheAndRefresh() {
        getAsortContainer().getEntityCache().clear();
        getTowarContainer().getEntityCache().clear();
        getCurrentView().getSelector().deselectAll();
        getCurrentView().refreshUI();
        refreshToolbar();
    }
    
}
