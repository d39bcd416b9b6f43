/*
 * Builds the TTowar product list view. A JPA container with a global cache feeds the table. Its
 * default filter keeps rows whose assortment has a TCentralaUprAsort entry for the current user's
 * id with typ other than 0, and on a central database it also requires a non-empty cku. A vertical
 * side panel holds an assortment filter, and column filters are picked per property. The stan,
 * dostawcyCaption and kod cells are built here as HTML labels or popups, with stock read from the
 * container's global cache. Subclasses change the operation mode, toolbar and columns.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Property;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.pcm.data.TIconProviderAsortAccessType;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pcmdb.TJPAContainerWithGlobalCache;
import eu.galnolix.pcmdb.cache.TGlobalEntityCacheForTowar;
import eu.galnolix.pcmdb.model.TDostawca;
import eu.galnolix.pcmdb.model.TKodDod;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TPropertyFormater;
import eu.galnolix.ui.views.TKodyTowColumnFilter;
import eu.galnolix.ui.views.TSwwColumnFilter;

import java.math.BigDecimal;
import java.util.List;

public class TViewTowary extends TAbstractSelectorViewModule {

    // -----------------------------------
    // Constants
    // -----------------------------------
    private static final long serialVersionUID = 5957563406894598995L;

    public static final String TOWARY = "Towary";

    /**
     * These two texts are used by the VAT toolbar action in TViewTowaryMain; the tooltip carries
     * an HTML line break.
     */
    public static final String VAT_CHANGE_CAPTION = "Zmiana VAT";
    public static final String VAT_CHANGE_TOOLTIP = "Umożliwia dokonanie grupowej zmiany stawki VAT dla wykazu towarów, <br/> cenników czasowych i cennika podstawowego";

    /**
     * Copied into the assortment filter when a TVerticalFilter is constructed, so a panel built
     * before setAsortIconProvider keeps the value the field held at that moment.
     */
    IEntityIconProvider asortIconProvider = null;
    /**
     * This initializer builds a panel while asortIconProvider is still null;
     * doCreateVerticalFilterPanel replaces it with a fresh instance, which getVertFilter then
     * returns.
     */
    private TVerticalFilter vertFilter = new TVerticalFilter();

    /**
     * Shown instead of the active icon for items in promotion; niezgodnoscIcon does the same for
     * items flagged niezgodnosc (see getItemIcon).
     */
    private static final Resource promotionIcon = new ThemeResource(
            "img/towar-promocja.png");

    private static final Resource niezgodnoscIcon = new ThemeResource(
            "img/Towar16_rozb.png");
    /**
     * Kept as the concrete type because the stan cell reads its global stock cache; it is the same
     * object that is registered through setDataContainer.
     */
    private TJPAContainerWithGlobalCache container;

    // -----------------------------------
    // Construction
    // -----------------------------------
    public TViewTowary() {
        super(TTowar.class);

        loadAppropriateColumnSettings();
        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
        setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
        setDefaultIconAktywny(new ThemeResource("img/Towar16.png"));
        setDefaultIconNieaktywny(new ThemeResource("img/Towar16Del.png"));
        // The default primary filter calls getDb() and reads the current user's id, so both must
        // already work during construction.
        setPrimaryFilter(getDefaultPrimaryFilter());
        setVerticalFilterPanelVisible(true);
        setAsortIconProvider(new TIconProviderAsortAccessType());
        setToolbarVisible(false);
        setItemModuleClazz(TItemTowar.class);
        setHelpId(THelpTopics.TOWARY);
        // Must be assigned before any stan cell is built, since createGeneralCellComponent reads
        // the global cache through this field.
        container = new TJPAContainerWithGlobalCache(TTowar.class, getDb());
        setDataContainer(container);
        // The container ends construction disabled, and nothing in this class enables it again.
        getDataContainer().setEnabled(false);

    }

    @Override
    protected Resource getItemIcon(final Object itemId) {
        final Resource aux = super.getItemIcon(itemId);
        // Only items whose base icon is the active default get a replacement, so inactive items
        // keep theirs. Promotion is checked first, so an item with both wPromocji and niezgodnosc
        // set to TAK shows promotionIcon.
        if (aux.equals(getDefaultIconAktywny())) {
            final TTowar towar = (TTowar) getDataContainer()
                    .getItemForThisEntity(itemId).getEntity();
            if (towar.getWPromocjiAsBoolean() == TEntity.TBoolean.TAK) {
                return promotionIcon;
            } else if (towar.getNiezgodnoscAsBoolean() == TEntity.TBoolean.TAK) {
                return niezgodnoscIcon;
            }
        }
        return aux;
    }

    @Override
    public IJPQLFilter getDefaultPrimaryFilter() {

        // On a central database a product also needs a cku that differs from the empty string.
        // Both branches require a TCentralaUprAsort row that links the row's asId to the user id
        // bound as ?1, with typ not 0.
        if (getDb().isCentrala()) {
            return TJPQLFilterFactory
                    .and(TJPQLFilterFactory
                            .notEqual(TTowar.class, "cku", new String("")),
                            TJPQLFilterFactory
                                    .exists("select u.centralaUprAsortPK.asId from TCentralaUprAsort u where u.centralaUprAsortPK.asId = ???.asId and u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0",
                                            getApp().getUserInfo().getUserId()));
        } else {
            // Same permission subquery as in the central branch, without the cku condition.
            return TJPQLFilterFactory
                    .and(TJPQLFilterFactory
                            .exists("select u.centralaUprAsortPK.asId from TCentralaUprAsort u where u.centralaUprAsortPK.asId = ???.asId and u.centralaUprAsortPK.uzId = ?1 and u.typ <> 0",
                                    getApp().getUserInfo().getUserId()));
        }
    }

    // -----------------------------------
    // Specific listeners and properties
    // -----------------------------------
    public void setAsortIconProvider(final IEntityIconProvider p) {
        // Only vertical filters constructed after this call pick up the new provider (see
        // TVerticalFilter).
        this.asortIconProvider = p;
    }

    // -----------------------------------
    // Vertical filters
    // -----------------------------------

    public TVerticalFilter getVertFilter() {
        return vertFilter;
    }

    @Override
    protected TVerticalFilterPanel doCreateVerticalFilterPanel() {
        // Each call builds a new panel and stores it, so getVertFilter returns the most recently
        // created one rather than the field-initializer instance.
        vertFilter = new TVerticalFilter();
        return vertFilter;
    }

    /**
     * Side panel whose first filter works on asort.asId; it reports itself as sizeable, and init
     * lets the filter fill it.
     */
    public class TVerticalFilter extends TVerticalFilterPanel {
        private static final long serialVersionUID = -762354312702709643L;

        TViewFilterAsort asortFilter = null;

        public TVerticalFilter() {
            // Bound to the enclosing view and the asort.asId property; the outer view's icon
            // provider is read at this point.
            this.asortFilter = new TViewFilterAsort(TViewTowary.this,
                    "asort.asId");
            this.asortFilter.setIconProvider(asortIconProvider);
            // Index 0 puts the assortment filter ahead of anything already in the inherited
            // filters list.
            this.filters.add(0, this.asortFilter);
        }

        public TViewFilterAsort getAsortFilter() {
            return this.asortFilter;
        }

        @Override
        public boolean isSizeable() {
            return true;
        }

        @Override
        public void init() {
            // The filter's UI is created before it is added. Expand ratio 1 then gives it all the
            // space left in the full-size panel.
            this.asortFilter.createUI();
            addComponent(this.asortFilter);
            setSizeFull();
            setExpandRatio(this.asortFilter, 1.0f);
        }
    }

    // -----------------------------------
    // Service Methods
    // -----------------------------------
    @Override
    public String getWindowCaption() {
        return "Lista towarów";
    }

    @Override
    public int getViewId() {
        return 35;
    }

    @Override
    public void loadDefaultColumnSettings() {
        // The name column is sorted ascending by default and is a link with an item description.
        // kod, stan and dostawcyCaption are links too, and dostawcyCaption is made unsortable.
        TColumnParams p = setColumnParams("nazwa");
        p.setSorted(true);
        p.setSortedAscending(true);
        p.setItemDescription(true);
        p.setLink(true);

        // The cku column is added only when the application reports a central installation.
        if (getApp().isCentrala()) {
            setColumnParams("cku");
        }

        setColumnParams("kod").setLink(true);
        setColumnParams("indeks1");

        setColumnParams("jm.nazwa", false, false, Table.Align.CENTER);
        setColumnParams("stawkaVat", false, false, Table.Align.CENTER);
        setColumnParams("cenaEw");
        setColumnParams("cenaDetBrutto");
        setColumnParams("stan").setLink(true);

        setColumnParams("dostawcyCaption").setSortable(false).setLink(true);

        setColumnParams("cenaHurtBrutto", true);
        setColumnParams("cenaNocBrutto", true);

        // Configuration is read anew on each call. When the omnibus parameter is on, the three
        // min30 price columns go between the night price and the assortment name.
        final TPCMKonfigParam pcmParams = new TPCMKonfigParam(getDb());

        final boolean omnibus = pcmParams
                .getParamAsBoolean(TPCMKonfigParam.TPCMParam.pcmparObslugaCenOmnibus);

        if (omnibus) {

            setColumnParams("min30CenaDetBrutto", true);
            setColumnParams("min30CenaHurtBrutto", true);
            setColumnParams("min30CenaNocBrutto", true);

        }

        setColumnParams("asort.nazwa", true);
        setColumnParams("wPromocjiAsBoolean");
        setColumnParams("niezgodnoscAsBoolean");
        p = setColumnParams("aktywnyAsBoolean", true);
        p.setFilterLabel("Aktywny");
        setColumnParams("towId", true);
        setColumnParams("producent.nazwa", true);
        // #0 shows ileWZgrzewce with no decimal places, e.g. a value of 12 as 12.
        p = setColumnParams("ileWZgrzewce", true);
        p.setPresentationFormat("#0");

    }

    @Override
    public String getName() {
        return TOWARY;
    }

    @Override
    public String getAllAfectedName() {
        return "wszystkie";
    }

    @Override
    public TColumnFilter createColumnFilter(final Object propertyId) {
        // Four properties get dedicated filters: suppliers by contractor name, stawkaVat as a
        // number, kod and indeks1 through their own filters. Every other property falls back to
        // the superclass.
        if (propertyId.equals("dostawcyCaption")) {
            return new TDostawcyColumnFilter(propertyId, this);
        } else if (propertyId.equals("stawkaVat")) {
            return new TNumberColumnFilter(propertyId, this);
        } else if (propertyId.equals("kod")) {
            return new TKodyTowColumnFilter(propertyId, this);
        } else if (propertyId.equals("indeks1")) {
            return new TSwwColumnFilter(propertyId, this);
        } else {
            return super.createColumnFilter(propertyId);
        }
    }

    /**
     * Replaces the five HTML-significant characters so entity text can go into HTML-mode labels,
     * e.g. Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;. Null gives null, and other
     * characters pass through unchanged.
     */
    private static String escapeHtml(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs a native SQL query on cennikpodstpozext for rows with this towid whose stan is non-null
     * and non-zero; any row gives true. itemId is bound in its string form.
     */
    private boolean jestStanWSklepach(final Object itemId) {
        final List<?> res = getDataContainer()
                .getJPADatabase()
                .getSQLResultList(
                        "select * from cennikpodstpozext where towid = ?1 and stan is not null and stan <> 0",
                        new Object[] { itemId.toString() });
        return res.size() > 0;
    }

    @Override
    protected Component createGeneralCellComponent(final Object itemId,
            final Object columnId) {
        if (columnId.equals("stan")) {
            // Stock is looked up in the container's global cache by item id; an item with no entry
            // gets no component for the cell.
            final TGlobalEntityCacheForTowar globalCache = container
                    .getGlobalCache();
            if (globalCache.getStanyTowarow().get(itemId) == null) {
                return null;
            }
            final BigDecimal stan = globalCache.getStanyTowarow().get(itemId);

            String modifier = "";

            // compareTo is used so a zero of any scale, e.g. 0.000, counts as zero. Only then does
            // the extra SQL query run, and a coloured exclamation icon is prefixed when it finds
            // rows.
            if (stan.compareTo(BigDecimal.ZERO) == 0 && jestStanWSklepach(itemId)) {
                modifier = "<span style=\"color: #da2a9f;\">"
                        + FontAwesome.EXCLAMATION.getHtml() + "</span> ";
            }

            final HorizontalLayout hl = new HorizontalLayout();
            hl.setSizeFull();
            // The pattern #,##0.000 gives three decimals and digit grouping, e.g. for 1234.5. HTML
            // mode lets the icon markup render.
            final Label l = new Label(
                    modifier
                            + TPropertyFormater.formatBigDecimal(stan,
                                    "#,##0.000"), ContentMode.HTML);
            l.setSizeUndefined(); // reset width if set
            hl.addComponent(l);
            // The undefined-width label is right-aligned inside the full-size layout, so the
            // numbers line up at the right edge.
            hl.setComponentAlignment(l, Alignment.MIDDLE_RIGHT);
            return hl;
        } else if (columnId.equals("dostawcyCaption")) {

            final TTowar t = (TTowar) ((TJPAItem) getDataContainer().getItem(
                    itemId)).getEntity();
            // No suppliers gives no component, and one gives a non-wrapping label of the caption.
            // Two or more give a PopupView showing the caption, which opens each supplier's
            // contractor name on its own line.
            if (t.getDostawcy() == null) {
                return null;
            }
            if (t.getDostawcy().size() == 0) {
                return null;
            }
            if (t.getDostawcy().size() == 1) {
                return new Label("<span style='white-space: nowrap'>"
                        + escapeHtml(t.getDostawcyCaption()) + "</span>", ContentMode.HTML);
            }
            String text = "";
            // A separator goes before every name except the first, e.g. names A and B yield
            // A<br/>B.
            for (final TDostawca d : t.getDostawcy()) {
                if (!text.isEmpty()) {
                    text = text.concat("<br/>");
                }
                text = text.concat(escapeHtml(d.getKontrahent().getNazwa()));
            }

            // Caption and names are escaped because both the popup content and the single-supplier
            // label are in HTML mode.
            return new PopupView(escapeHtml(t.getDostawcyCaption()), new Label(text,
                    ContentMode.HTML));
        } else if (columnId.equals("kod")) {

            final TTowar t = (TTowar) ((TJPAItem) getDataContainer().getItem(
                    itemId)).getEntity();
            // A null list of extra codes yields no component at all. An empty list shows the main
            // code alone in a non-wrapping label.
            if (t.getKodyDod() == null) {
                return null;
            }
            if (t.getKodyDod().size() == 0) {
                return (new Label("<span style='white-space: nowrap'>"
                        + escapeHtml(t.getKod()) + "</span>", ContentMode.HTML));
            }

            // The popup list starts with the main code, then adds each extra code on its own line,
            // e.g. main 590 with extras X and Y gives 590<br/>X<br/>Y. The popup caption is the
            // main code.
            String text = escapeHtml(t.getKod());
            for (final TKodDod kod : t.getKodyDod()) {
                if (!text.isEmpty()) {
                    text = text.concat("<br/>");
                }
                text = text.concat(escapeHtml(kod.getKod()));
            }

            return new PopupView(escapeHtml(t.getKod()), new Label(text, ContentMode.HTML));
        } else {
            return super.createGeneralCellComponent(itemId, columnId);
        }
    }

    /**
     * Link clicks on the supplier column are swallowed here and nothing is passed to the
     * superclass. Every other column is passed on to the superclass.
     */
    @Override
    protected void handlePropertyLinkClick(final Object itemId,
            final Object propertyId) {
        if (propertyId.equals("dostawcyCaption")) {
            return;
        }
        super.handlePropertyLinkClick(itemId, propertyId);
    }

    /**
     * Text filter for the suppliers column. It keeps either products with no TDostawca rows or
     * products with a supplier whose contractor name matches the typed words.
     */
    public static class TDostawcyColumnFilter extends TTextColumnFilter {

        private static final long serialVersionUID = -8325456924703728191L;

        /**
         * Both subqueries select the suppliers of the filtered product by towId; the exists form
         * gets a contractor-name condition appended in createDostawcaJPQL.
         */
        private static final String JPQL_NOT_EXISTS_FOR_TOWID = "SELECT TD.primaryKey.kontrId FROM TDostawca TD WHERE TD.primaryKey.towId = ???.towId ";

        private static final String JPQL_EXISTS_FOR_TOWID = "SELECT TD.primaryKey.kontrId FROM TDostawca TD where TD.primaryKey.towId = ???.towId ";

        private static final String CAP_BEZ_DOSTAWCOW = "tylko towary bez dosatwców";

        protected CheckBox cbBezDostawcow;

        public TDostawcyColumnFilter(final Object propId,
                final IFilterableTableModule filterableTableModule) {
            super(propId, filterableTableModule);
        }

        /**
         * Builds one LIKE piece per word and joins the pieces with AND when allWords is set,
         * otherwise with OR. For example, abc def with AND gives (K.nazwa LIKE '%abc%') AND
         * (K.nazwa LIKE '%def%').
         */
        private String createDostawcaJPQL(final String text,
                final boolean allWords) {

            String filterClause = "";

            // Each % and _ is prefixed with @ before splitting on single spaces. Empty text or a
            // double space therefore produces an empty word, whose piece LIKE '%%' matches any
            // non-null name.
            final String[] words = text.replace("%", "@%").replace("_", "@_")
                    .split(" ");

            for (final String word : words) {

                // quotes are doubled so the word stays inside the string literal
                final String filterPiece = "(K.nazwa LIKE '%" + word.replace("'", "''") + "%')";

                final String sep = allWords ? " AND " : " OR ";

                if (!filterClause.isEmpty()) {
                    filterClause = filterClause.concat(sep);
                }
                filterClause = filterClause.concat(filterPiece);
            }

            // The name condition becomes an IN over TKontrahent ids, appended to the supplier
            // subquery for the product.
            return JPQL_EXISTS_FOR_TOWID
                    + " AND TD.primaryKey.kontrId in ( Select K.kontrId from TKontrahent K where "
                    + filterClause + ")";
        }

        @Override
        public IJPQLFilter getComposedFilter() {
            // With the checkbox ticked, the text and choice are ignored and only products with no
            // supplier rows pass. Otherwise choice value 0 means all words must match.
            if (cbBezDostawcow.getValue()) {
                return TJPQLFilterFactory.notExists(JPQL_NOT_EXISTS_FOR_TOWID);
            } else {
                return TJPQLFilterFactory
                        .exists((createDostawcaJPQL(
                                this.textArea.getValue(),
                                ((Integer) choice.getValue()) == 0)));
            }

        }

        @Override
        protected void initListeners() {
            // Relies on initComponents having created cbBezDostawcow first. Ticking the box
            // disables the text area and choice, since getComposedFilter ignores them in that
            // state.
            super.initListeners();
            cbBezDostawcow
                    .addValueChangeListener(new Property.ValueChangeListener() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void valueChange(final Property.ValueChangeEvent event) {
                            textArea.setEnabled(!cbBezDostawcow
                                    .getValue());
                            choice.setEnabled(!cbBezDostawcow
                                    .getValue());
                        }

                    });
        }

        @Override
        protected void initComponents() {
            super.initComponents();
            cbBezDostawcow = new CheckBox(CAP_BEZ_DOSTAWCOW);
        }

        @Override
        public AbstractOrderedLayout createMainContent() {
            // The first panel holds the clear-filter checkbox. The second holds the checkbox, text
            // area and choice, and is registered in activeControls. Focus goes to the text area.
            final VerticalLayout vL = new VerticalLayout();
            vL.setMargin(true);
            vL.setSpacing(true);

            vL.addComponent(new Panel(TSimpleUtil.addComponents(
                    new VerticalLayout(), true, true,
                    new Component[] { cbClearFilter })));

            final Panel p = new Panel(TSimpleUtil.addFormattedComponents(
                    new VerticalLayout(), 0, 150, new Component[] {
                            cbBezDostawcow, this.textArea, this.choice }));
            activeControls.add(p);
            vL.addComponent(p);
            this.textArea.focus();
            return vL;
        }

        @Override
        public String getDetailDescription() {
            // Gives bez dostawców when the checkbox is ticked. Otherwise it gives the column
            // header followed by zawiera and the typed text.
            if (cbBezDostawcow.getValue()) {
                return "bez dostawców";
            } else {
                return module.getHeaderFor(propertyId) + " zawiera "
                        + this.textArea.getValue();
            }
        }
    }

    /**
     * Overridden without calling the superclass, so no buttons are added for multi-selection mode,
     * which TViewTowaryMain and TViewTowaryPartLookup switch on.
     */
    @Override
    protected void addButtonsForViewMulti(final List<IModule.IActionDescriptor> items) {
        // do nothing

    }

}
