/*
 * Shows and edits a temporary per-user list of imposed suppliers: rows of TCennikPodstNarzDostTmp
 * whose cennikPodstId equals the current user's id. Adding opens a multi-select contractor lookup
 * whose accept callback inserts the missing rows. Deleting removes the selected rows with native
 * SQL. Each runs in one transaction and refreshes the view on success. When editAllowed is true,
 * the filter panel's status bar gains a supplier-tab action chooser and, unless the scope is
 * Single, a scope chooser; callers read them back through getDostawcaTabAction and
 * getCennikPozScope. editAllowed and the initial scope only affect the status bar if set before it
 * is created.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmp;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmpPK;
import eu.galnolix.pccenniki.pcm.ui.TViewKontrahenci;
import eu.galnolix.pccenniki.pcm.ui.TViewKontrahenciLookup;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TNarzDostEditor extends TAbstractViewModule implements IViewLookupResultHandler {

    private static final long serialVersionUID = -6025388358009785439L;
    private static final String WINDOW_CAPTION = "Nadpisywanie listy narzuconych dostawców";
    private static final String PREVIEW_WINDOW_CAPTION = "Lista narzuconych dostawców - podgląd";
    /**
     * Default scope; setPozCennikaId switches it to Single, and setInitialCennikPozScope replaces
     * it.
     */
    private TCennikPozScope initialScope = TCennikPozScope.All;
    /**
     * False means preview mode: no edit buttons, no options in the status bar, and the preview
     * caption.
     */
    private boolean editAllowed = false;
    private String description = "";
    private Object pozCennikaId;

    /**
     * getValue returns the short code that TEntity enum lookups match on; toString gives the label
     * shown to the user.
     */
    public enum TCennikPozScope implements TEntity.IEnumType {

        Selected((short) 0, "Tylko zaznaczone pozycje"),
        All((short) 1, "Wszystkie pozycje w widoku"),
        Single((short) 2, "Pojedyncza pozycja");
        private short value;
        private String description;

        private TCennikPozScope(short v, String desc) {
            this.value = v;
            this.description = desc;
        }

        @Override
        public Short getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.description;
        }
    }

    public TNarzDostEditor() {
        super(TCennikPodstNarzDostTmp.class);
        loadAppropriateColumnSettings();
        setDefaultIconAktywny(new ThemeResource("img/kontr16.png"));
        setDefaultIconNieaktywny(new ThemeResource("img/kontr16del.png"));
        // Every user sees only rows keyed by their own user id; deleteItem and addDostawcy use the
        // same id as cennikPodstId.
        setPrimaryFilter(TJPQLFilterFactory.equal(getEntityType(), "primaryKey.cennikPodstId", getApp().getUserInfo().getUserId()));
    }

    public TCennikPodstEnum.TDostawcaTabAction getDostawcaTabAction() {
        // The cast holds because doCreateHorizontalFilterPanel returns a TFilterPanel. The options
        // component exists only if editAllowed was true when the status bar was built.
        return ((TFilterPanel) getHFilterPanel()).getDostawcaTabAction();
    }

    /**
     * Odczytuje akcję domyślną dotyczącą zakładki dostawcy.
     */
    protected TCennikPodstEnum.TDostawcaTabAction readDefaultDostawcaTabAction() {
        // A missing parameter falls back to "0", which is parsed to Short 0 and mapped to the
        // action constant whose value is 0. Non-numeric text makes Short.valueOf throw
        // NumberFormatException.
        Short v = Short.valueOf(TObjectUtil.isNull(TParamUtil.readValue(getDataContainer().getJPADatabase(), TParamUtil.TParamEnum.cennikNarzDostAkcjaDomyslna), "0"));
        return TEntity.getEnumValue(TCennikPodstEnum.TDostawcaTabAction.values(), v);
    }

    /**
     * Ustawienie informacji do tytułu okna.
     * @param info
     */
    public void setDescriptionInfo(String info) {
        this.description = info;
    }

    /**
     * Zwraca id pozycji cennika, którego mają dotyczyc nadpisywane narzuty.
     * @return  id pozycji cennika
     */
    public Object getPozCennikaId() {
        return pozCennikaId;
    }

    /**
     * Ustawia id pozycji cennika, którego mają dotyczyc nadpisywane narzuty.
     * @param pk id pozycji cennika
     */
    public void setPozCennikaId(Object pk) {
        // Giving a position id implies the Single scope, so the status bar will not offer a scope
        // chooser.
        this.pozCennikaId = pk;
        this.initialScope = TCennikPozScope.Single;
    }

    /**
     * Pozwala ustalić czy widok prezentuje treść w trybie do edycji czy tylko
     * do podglądu. True oznacza edycję.
     * @param v
     */
    public void setEditAllowed(boolean v) {
        this.editAllowed = v;
    }

    /**
     * Ustawia początkowy scope
     * @param initialScope
     */
    public void setInitialCennikPozScope(TCennikPozScope initialScope) {
        this.initialScope = initialScope;

        //jeżeli scope jest inny niż pojedyncza pozycja, to trzeba wyzerować id
        //ustawione wcześniej przez setPozCennikaId
        if (!this.initialScope.equals(TCennikPozScope.Single)) {
            this.pozCennikaId = null;
        }
    }

    @Override
    protected THorizontalFilterPanel doCreateHorizontalFilterPanel() {
        return new TFilterPanel(this);
    }

    public TCennikPozScope getCennikPozScope() {
        // A set position id takes priority over whatever the filter panel shows.
        if (pozCennikaId != null) {
            return TCennikPozScope.Single;
        }
        return ((TFilterPanel) getHFilterPanel()).getScope();
    }

    protected class TFilterPanel extends THorizontalFilterPanel {

        private static final long serialVersionUID = -3176543582670329632L;
        private TCennikPozScopeOptions scopeOptions;
        private TDostawcaTableOptions dostawcaTabOptions;

        private TFilterPanel(IFilterableTableModule module) {
            super(module);
        }

        @Override
        protected VerticalLayout createStatusBar() {
            VerticalLayout vL = super.createStatusBar();
            //modyfikacyjna część paska stanu
            if (editAllowed) {
                dostawcaTabOptions = new TDostawcaTableOptions(readDefaultDostawcaTabAction());
                dostawcaTabOptions.setStyleName("pcm-view-filter-statusbar");
                dostawcaTabOptions.setEnabled(editAllowed);
                vL.addComponent(dostawcaTabOptions);

                // Single has no chooser because the target position is already fixed by
                // pozCennikaId.
                if (!initialScope.equals(TCennikPozScope.Single)) {
                    scopeOptions = new TCennikPozScopeOptions(initialScope);
                    scopeOptions.setStyleName("pcm-view-filter-statusbar");
                    // The chooser is editable only when starting from Selected; with All it is
                    // shown but locked.
                    scopeOptions.setEnabled(initialScope.equals(TCennikPozScope.Selected));
                    vL.addComponent(scopeOptions);
                }
                vL.setMargin(new MarginInfo(false, false, true, false));
                vL.addStyleName("small-bottom-margin");
                vL.setSpacing(true);
            }
            return vL;
        }

        protected TCennikPozScope getScope() {
            return scopeOptions.getValue();
        }

        protected TCennikPodstEnum.TDostawcaTabAction getDostawcaTabAction() {
            return dostawcaTabOptions.getAkcja();
        }
    }

    @Override
    protected void updateFilterStatus() {
        String fDes = getComposedFilterDescription();
        // The text is HTML, prefixed with the caller's description; an empty filter description is
        // shown as "bez filtru".
        String filterS = description + "<b>&nbspAktualne filtrowanie: </b><i>"
                + (fDes.isEmpty() ? "bez filtru" : fDes) + "</i>";
        getHFilterPanel().updateFilterStatus(filterS, getSelectionDescription());
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        List<IModule.IActionDescriptor> actionDescriptors = new ArrayList<IActionDescriptor>();
        // With the toolbar hidden no actions are offered, not even Wyjdź.
        if (!toolbarVisible) {
            return actionDescriptors;
        }
        // Numeric ids 1, 2, 3 and 5 identify the actions to the base module; the subclasses reuse
        // 2, 3 and 5 with their own labels.
        actionDescriptors.add(new TAbstractModule.TActionDescriptor(TNarzDostEditor.this, Integer.valueOf(1),
                "Wyjdź", "Zamknij okno", "img/cancel.png"));
        if (editAllowed) {
            createEditActionDescriptors(actionDescriptors);
        }
        return actionDescriptors;
    }

    /**
     * Overridden by the adding and removing variants to change the accept label or drop buttons.
     */
    protected void createEditActionDescriptors(List<IActionDescriptor> actionDescriptors) {
        actionDescriptors.add(new TAbstractModule.TActionDescriptor(TNarzDostEditor.this, Integer.valueOf(2),
                "Zatwierdź - NADPISYWANIE listy dostawców", "Akceptuj wybór i zamknij okno", "img/accept.png"));

        actionDescriptors.add(new TActionDescriptor(TNarzDostEditor.this, Integer.valueOf(3), "Dodaj",
                "Dodaj kolejnych dostawców", "img/add.png"));
        actionDescriptors.add(new TAbstractModule.TActionDescriptor(TNarzDostEditor.this, Integer.valueOf(5),
                "Usuń", "Usuń wskazanych dostawców", "img/delete.png"));
    }

    @Override
    protected void addItem() {
        TViewKontrahenci dostLookup = new TViewKontrahenciLookup();
        dostLookup.setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
        dostLookup.setToolbarVisible(true);
        // Registering this module as the handler routes the lookup's accept to
        // handleViewLookupAccept and then to addDostawcy.
        dostLookup.setLookupHandler(this);
        dostLookup.setPreferedWindowWidthAsPercent(60);
        dostLookup.setPreferedWindowHeightAsPercent(60);
        getApp().showInSubWindow(dostLookup);
    }

    @Override
    protected void deleteItem() {
        Collection<Object> ids = getSelectedIds();
        if (ids.size() == 0) {
            getApp().showInfo("Proszę wskazać przenjamniej jedną pozycje do usunięcia");
            return;
        }
        TJPASession se = getDb().createJPASession();
        se.startTransaction();
        try {
            for (Object id : ids) {
                // Only kontrId is taken from the selected composite key; the list id is always the
                // current user's id.
                TCennikPodstNarzDostTmpPK pk = (TCennikPodstNarzDostTmpPK) id;
                se.executeNativeQuery("delete from CennikPodstNarzDostTmp where CennikPodstId = ?1 and kontrId = ?2", new Object[]{getApp().getUserInfo().getUserId(), pk.getKontrId()});
            }
            se.commit();
            se.close();
            refreshUI();
        } catch (Exception e) {
            se.rollback();
            se.close();
            getApp().showErrorNotification(e.getMessage());
        }
    }

    /**
     * Dodaje podanych dostawców do tymczasowej listy
     * @param dostIds  id kontrahentów - w praktyce POWINNY to być tylko id
     * dostawców
     */
    protected void addDostawcy(Collection<?> dostIds) {
        TJPASession se = getDb().createJPASession();
        se.startTransaction();
        try {
            for (Object id : dostIds) {
                TCennikPodstNarzDostTmpPK pk = new TCennikPodstNarzDostTmpPK();
                pk.setCennikPodstId(getApp().getUserInfo().getUserId());
                // Ids arrive as plain contractor ids and must be Long; the composite key is built
                // here from them and the user id.
                pk.setKontrId((Long) id);
                TCennikPodstNarzDostTmp entity = se.getEntity(TCennikPodstNarzDostTmp.class, pk);
                // Existing rows are skipped, so re-adding is harmless: picking 3 contractors of
                // which 1 is already listed inserts 2 rows.
                if (entity == null) {
                    entity = new TCennikPodstNarzDostTmp();
                    entity.setPrimaryKey(pk);
                    se.insertEntity(entity);
                }
            }
            se.commit();
            se.close();
            refreshUI();
        } catch (Exception e) {
            // A failure undoes all inserts from this call and shows the exception message instead
            // of refreshing.
            se.rollback();
            se.close();
            getApp().showErrorNotification(e.getMessage());
        }
    }

    @Override
    public String getWindowCaption() {
        return editAllowed ? WINDOW_CAPTION : PREVIEW_WINDOW_CAPTION;
    }

    @Override
    public void handleViewLookupAccept(IViewModule m) {
        if (m instanceof TViewKontrahenci) {
            //przekazuje raczej tylko id dostawców a nie pełne kluczy!!!
            addDostawcy(m.getSelectedIds());
        }
    }

    @Override
    public void handleViewLookupCancel(IViewModule m) {
    }

    @Override
    public int getViewId() {
        return 23;
    }

    @Override
    protected void doCreateUI() {
        super.doCreateUI();
        // Refreshing after the base UI is built loads the table contents for the first time.
        refreshUI();
    }

    @Override
    public void loadDefaultColumnSettings() {
        // Supplier name is the default sort column; the remaining columns keep default parameters.
        TColumnParams p = setColumnParams("dostawca.nazwa");
        p.setSorted(true);
        setColumnParams("primaryKey.kontrId");
        setColumnParams("dostawca.skrot");
        setColumnParams("dostawca.ulica");
        setColumnParams("dostawca.miasto");
        setColumnParams("dostawca.nip");
    }
}
