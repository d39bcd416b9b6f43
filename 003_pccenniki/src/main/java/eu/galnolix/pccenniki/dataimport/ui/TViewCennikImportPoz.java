/*
 * A base table view of import positions with multi-row selection and a status icon per row. Its
 * column layout is assembled from protected helpers that subclasses reuse or override. The columns
 * are icon, number, goods data, flags, prices, margin, markup and status. The flags appear only
 * for the basic type at headquarters, the price set depends on headquarters, and the margin column
 * follows configuration. Edited price cells reject negatives and allow zero only for some prices,
 * and the header edit menu is limited to flag columns. The statusZamAsEnum cell uses a combo box
 * with import-specific options.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPozPropertyProvider;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFieldFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TViewCennikImportPoz extends TAbstractViewModule {

    private static final long serialVersionUID = 1L;
    /**
     * The constructor assigns this before loading column settings, and loadDefaultColumnSettings
     * reads it to decide on flag columns.
     */
    protected TCennikImportFormat.TypCennika typCennika = TCennikImportFormat.TypCennika.PODSTAWOWY; //domyślnie jest cennik podstawowy

    /**
     * The headquarters price set includes the purchase price; the set used elsewhere has the same
     * four prices without it.
     */
    protected static final Object[] cenyColumnParams = new Object[]{//ceny, gdy jestem w centrali
        "narzCenaZakAsINumber",
        "narzCenaDetAsINumber",
        "narzCenaHurtAsINumber",
        "narzCenaNocAsINumber",
        "narzCenaDodAsINumber"
    };

    protected static final Object[] cenyColumnParams_PCM7 = new Object[]{//ceny, gdy nie jestem w centrali
        "narzCenaDetAsINumber",
        "narzCenaHurtAsINumber",
        "narzCenaNocAsINumber",
        "narzCenaDodAsINumber"
    };

    /**
     * Konstruktor
     */
    public TViewCennikImportPoz(TCennikImportFormat.TypCennika typCennika) {
        super(TCennikImportPoz.class);
        this.typCennika = typCennika;

        // setSelectedSklepy later casts the provider back to this class, so the provider installed
        // here must stay in place.
        getDataContainer().setAdditionalPropertyProvider(new TCennikImportPozPropertyProvider());
        loadAppropriateColumnSettings();
        setDefaultIconAktywny(new ThemeResource("img/accept.png"));
        setDefaultIconNieaktywny(new ThemeResource("img/delete.png"));
        this.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
    }

    public void setSelectedSklepy(Collection<Object> sklepy) {
        TCennikImportPozPropertyProvider provider = (TCennikImportPozPropertyProvider) getDataContainer().getAdditionalPropertyProvider();
        provider.setSelectedSklepy(sklepy);
    }

    @Override
    protected Resource getItemIcon(Object ItemId) {
        TCennikImportPoz t = (TCennikImportPoz) ((TJPAItem) getDataContainer().getItem(ItemId)).getEntity();
        // Status POPRAWNY gets the active icon; every other status gets the inactive one.
        return t.getStatusAsEnum() == TCennikImportPoz.RekordStatus.POPRAWNY ? getDefaultIconAktywny() : getDefaultIconNieaktywny();
    }

    @Override
    public int getViewId() {
        return 57;
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        ArrayList<IModule.IActionDescriptor> actions = new ArrayList<IModule.IActionDescriptor>();

        return actions;
    }

    /**
     * reakcja po refreshu - przerysowuje butony
     */
    @Override
    synchronized public void refreshUI() {
        // The toolbar is redrawn before the parent refresh.
        refreshToolbar();
        super.refreshUI();
    }

    @Override
    public void loadDefaultColumnSettings() {
        TColumnParams p = setIconColumnParams();
        setNumberColumnParams();

        setTowarColumnParams(p, true);

        // Flags are considered only for the basic type, and setFlagiColumnParams adds them only at
        // headquarters.
        if (typCennika.equals(TCennikImportFormat.TypCennika.PODSTAWOWY)) {
            setFlagiColumnParams(true);
        }

        setCenyColumnParams(true);
        TPCMKonfigParam pcmKonfig = new TPCMKonfigParam(getDb());

        // The margin column follows pcmparRachunekMarzy: 0 selects marzaW100 and any other value
        // selects marzaOd100, both headed "Marża".
        if (pcmKonfig.getParamAsShort(TPCMKonfigParam.TPCMParam.pcmparRachunekMarzy) == 0) {
            setColumnParams("marzaW100").setSortable(false).setHeader("Marża");
        } else {
            setColumnParams("marzaOd100").setSortable(false).setHeader("Marża");

        }
        setColumnParams("narzut").setSortable(false).setCollapsed(true);
        setColumnParams("statusAsEnum").setWidth(200);
        setColumnParams("statusOpis");
    }

    protected void setNumberColumnParams() {
        // The row number column is the default sort, ascending.
        setColumnParams("nr").setWidth(30).setSorted(true).setSortedAscending(true);
    }

    /**
     * Ustawienia kolumn dla danych towarowych
     */
    protected void setTowarColumnParams(TColumnParams p, boolean editable) {
        setColumnParams("towar.nazwa").setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.skrot").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.jm.nazwa").setCollapsed(true).setEditable(false).setAlignment(Table.Align.CENTER).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.stawkaVat").setCollapsed(false).setEditable(false).setAlignment(Table.Align.CENTER).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.cenaEw").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.cenaDetBrutto").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.cenaHurtBrutto").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.cenaNocBrutto").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.asort.nazwa").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
        setColumnParams("towar.producent.nazwa").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);

        // The goods active flag exists only at headquarters and gets the filter label "Aktywny".
        if (getApp().isCentrala()) {
            setColumnParams("towar.aktywnyAsBoolean").setCollapsed(true).setFilterable(false).setSortable(false).setSorted(false);
            getColumnParams("towar.aktywnyAsBoolean").setFilterLabel("Aktywny");
        }

        // cku stays sortable and ascending, and its editability comes from the caller.
        setColumnParams("cku", false, editable).setSortable(true).setSortedAscending(true);
    }

    /**
     * kolumny z flagami
     */
    protected void setFlagiColumnParams(boolean editable) {
        if (getApp().isCentrala()) {
            // Only the purchase and special price blocks follow the editable argument; the other
            // three flags are always read-only.
            setColumnParams("blokCenyZakAsBoolean", false, editable);
            setColumnParams("blokCenSpAsBoolean", false, editable);
            setColumnParams("aktywnyAsBoolean", false, false);
            setColumnParams("blokDostAsBoolean", false, false);
            setColumnParams("blokZmianAsBoolean", false, false);
        }
    }

    /**
     * Ustawienia kolumn dla cen; zestaw cen zależy od tego, czy to centrala
     */
    protected void setCenyColumnParams(boolean editable) {
        // Headquarters gets five price columns and other sites get four. Only the purchase and
        // retail prices stay visible, and the rest start collapsed; for example, outside
        // headquarters the retail price shows while wholesale, night and extra are collapsed.
        for (Object propertyId : (getApp().isCentrala() ? cenyColumnParams : cenyColumnParams_PCM7)) {
            TColumnParams p = setColumnParams(propertyId, false, editable);
            if (!TObjectUtil.objectIn(propertyId, new Object[]{"narzCenaZakAsINumber", "narzCenaDetAsINumber"})) {
                p.setCollapsed(true);
            }
        }
    }

    /**
     * Ustawienia kolumny z 'bullet' ikoną dotyczącą statusu danego rekordu
     */
    protected TColumnParams setIconColumnParams() {
        // The icon column is 16 pixels wide, has an empty header and cannot be collapsed.
        TColumnParams p = setColumnParams("icon");
        p.setIconOnly(true).setCollapsible(false);
        p.setWidth(16);
        p.setHeader("");
        p.setItemDescription(true);
        return p;
    }

    @Override
    protected void handleFieldValueChange(TFieldData data) {
        // An edited price cell is first checked for negatives, with zero allowed per
        // isPropertyZeroAllowed, then handled by the parent. After that, refreshRowCache makes the
        // table re-render its rows. Edits to non-price columns go straight to the parent.
        if (TObjectUtil.objectIn(data.getPropertyId(), 
                (getApp().isCentrala() ? cenyColumnParams : cenyColumnParams_PCM7))) {
            handleFieldValueChangeNotAllowingNegative(data, isPropertyZeroAllowed(data.getPropertyId()));
            super.handleFieldValueChange(data);
            getTable().refreshRowCache();

        } else {
            super.handleFieldValueChange(data);
        }
    }

    public boolean isPropertyZeroAllowed(Object propertyId) {
        // The id is compared as a string, ignoring case. For example, "narzCenaHurtAsINumber"
        // gives true and "narzCenaDetAsINumber" gives false, so zero is allowed for the wholesale,
        // night and extra prices but not for purchase or retail.
        return TObjectUtil.stringInIgnoreCase(propertyId + "", new String[]{
            "narzCenaHurtAsINumber", "narzCenaNocAsINumber", "narzCenaDodAsINumber"});
    }

    @Override
    protected void createContextMenuEdit(Table.HeaderClickEvent event, Object propId) {
        // Only flag columns get the header edit context menu; clicks on other headers add nothing.
        if (TObjectUtil.objectIn(propId, getFlagiPropertyIds())) {
            super.createContextMenuEdit(event, propId);
        }
    }

    /**
     * Tablica identyfikatorów pól 'flagowych'
     */
    protected Object[] getFlagiPropertyIds() {
        // At headquarters only the two price-block flags qualify for the header edit menu;
        // subclasses can widen this list.
        if (getApp().isCentrala()) {
            return new Object[]{"blokCenyZakAsBoolean",
                "blokCenSpAsBoolean"};
        } else {
            return null;
        }
    }

    public void setCennikImportId(Long cennikImportId) {
    }

    public void setMode(int mode) {
    }

    @Override
    protected AbstractField<?> createComboForIEnum(Class<?> clazz, Object propertyId, Object itemId) {
        // statusZamAsEnum gets a 120-pixel combo box limited to prepareStatusZamOptionsForImport,
        // with an empty caption. Every other enum property gets the parent's combo.
        if (propertyId.toString().equals("statusZamAsEnum")){
            TCennikPodstEnum.TStatusZam[] options = TCennikPodstEnum.TStatusZam.prepareStatusZamOptionsForImport();
            ComboBox f = TFieldFactory.createComboBoxField("", options);
            f.setWidth("120px");
            return f;
        }
        return super.createComboForIEnum(clazz, propertyId, itemId);
    }
}
