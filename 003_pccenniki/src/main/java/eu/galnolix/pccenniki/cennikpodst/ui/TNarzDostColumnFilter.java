/*
 * Filters a supplier column of a price-list position view, either to positions with no suppliers
 * or to positions whose supplier names contain the typed words. Each filter is a JPQL subquery
 * built as a string over the position class given to the constructor, tied to the filtered row
 * through joinPropertyId and narrowed by price list id, an optional selector id and a user id read
 * from the parent price-list item. getComposedFilter wraps it in NOT EXISTS when the checkbox is
 * set and in EXISTS with name LIKE terms otherwise. cbBezDostawcow is created in initComponents
 * and is used by initListeners, createMainContent, getComposedFilter and getDetailDescription.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikPoz;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TPropertyFormater;

public class TNarzDostColumnFilter extends TAbstractViewModule.TTextColumnFilter {

    /**
     * SUID
     */
    private static final long                       serialVersionUID = -8325456924703728191L;
    private static final String CAP_BEZ_DOSTAWCOW = "tylko pozycje bez dostawców";
    protected CheckBox                              cbBezDostawcow;
    protected Object                                selectionPropertyId;
    protected Object                                joinPropertyId;
    protected Class<? extends TEntity>              cennikPozClazz;
    
    public TNarzDostColumnFilter(Class<? extends TEntity> cennikPozClazz, Object selectionPropertyId, Object joinPropertyId, Object propertyId, IFilterableTableModule filterableTableModule) {
        super(propertyId, filterableTableModule);
        this.cennikPozClazz = cennikPozClazz;
        this.selectionPropertyId = selectionPropertyId;
        this.joinPropertyId = joinPropertyId;
    }

    /**
     * The parent price-list item can be reached only when the module is a TViewCennikPoz;
     * otherwise null is returned and the getters below fall back to -1L.
     */
    protected TAbstractItemCennikPodst getCennikItem() {
        if (module instanceof TViewCennikPoz) {
            return (TAbstractItemCennikPodst) ((TViewCennikPoz) module).getParentModule();
        }
        return null;
    }
    
    protected Object getCennikId() {
        TAbstractItemCennikPodst cennikItem = getCennikItem();
        if (cennikItem == null) {
            return -1L;
        } else {
            return cennikItem.getCennikId();
        }
    }
    
    /**
     * Returns the current user id for an archive item, and for a main price-list item only in edit
     * mode; for example a TItemCennikGlowny outside edit mode gives -1L.
     */
    protected Object getUzId() {
        TAbstractItemCennikPodst cennikItem = getCennikItem();
        if (cennikItem == null) {
            return -1L;
        } else if (cennikItem instanceof TItemCennikArch) {
            return ((TApplication) TApplication.getCurrent()).getUserInfo().getUserId();
        } else if (cennikItem instanceof TItemCennikGlowny) {
            if (((TItemCennikGlowny) cennikItem).isEditMode()) {
                return ((TApplication) TApplication.getCurrent()).getUserInfo().getUserId();
            } else {
                return -1L;
            }
        } else {
            return -1L;
        }
    }
    
    protected Object getSelectorId() {
        TAbstractItemCennikPodst cennikItem = getCennikItem();
        if (cennikItem == null) {
            return -1L;
        } else {
            return cennikItem.getSelectorItemId();
        }
    }
    
    /**
     * Splits the text on single spaces and turns each word into a LIKE '%word%' term on K.nazwa,
     * joined by AND when allWords is set and by OR otherwise; "abc def" with allWords gives
     * (K.nazwa LIKE '%abc%') AND (K.nazwa LIKE '%def%'). Empty text still yields one word and so
     * the term LIKE '%%'.
     */
    protected String buildJpqlExistSubquery(String text, boolean allWords) {
        String filterClause = "";
        for (String word : text.replace("%", "@%").replace("_", "@_").split(" ")) {
            // single quotes are doubled so the word stays inside the JPQL string literal
            String term = "(K.nazwa LIKE '%" + word.replace("'", "''") + "%')";
            String operator = " OR ";
            if (allWords) {
                operator = " AND ";
            }
            if (!filterClause.isEmpty()) {
                filterClause = filterClause.concat(operator);
            }
            filterClause = filterClause.concat(term);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(buildJpqlSubquery().toString());
        // Keeps only supplier rows whose kontrId belongs to a TKontrahent that matches the name
        // terms.
        sb.append(" AND nd.primaryKey.kontrId in ");
        sb.append("(select K.kontrId from TKontrahent K where ");
        sb.append(filterClause);
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Values are formatted with "#0" as plain integers; with price list id 5 and selector id 7 the
     * result reads "SELECT nd FROM <class> nd WHERE nd.primaryKey.cennikPodstId = 5 AND
     * nd.<selection> = 7 AND nd.<join> = this.<join> AND nd.primaryKey.uzId = ", followed by the
     * user id.
     */
    protected String buildJpqlSubquery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT nd FROM ");
        sb.append(cennikPozClazz.getSimpleName());
        sb.append(" nd WHERE ");
        sb.append("nd.primaryKey.cennikPodstId = ");
        sb.append(TPropertyFormater.convertValueToString(getCennikId(), "#0"));
        // The selector condition is added only when the selector id is not null according to
        // TObjectUtil.
        if (!TObjectUtil.isNull(getSelectorId())) {
            sb.append(" AND nd.");
            sb.append(selectionPropertyId);
            sb.append(" = ");
            sb.append(TPropertyFormater.convertValueToString(getSelectorId(), "#0"));
        }
        sb.append(" AND nd.");
        sb.append(joinPropertyId);
        sb.append(" = this.");
        sb.append(joinPropertyId);
        sb.append(" AND nd.primaryKey.uzId = ");
        sb.append(" ");
        sb.append(TPropertyFormater.convertValueToString(getUzId(), "#0"));
        return sb.toString();
    }

    @Override
    public IJPQLFilter getComposedFilter() {
        // A choice value of 0 requires all words (AND) and any other value any word (OR); the
        // value is cast to Integer.
        if (cbBezDostawcow.getValue()) {
            return TJPQLFilterFactory.notExists(buildJpqlSubquery());
        } else {
            return TJPQLFilterFactory.exists(buildJpqlExistSubquery(
                textArea.getValue(),
                ((Integer) choice.getValue()) == 0 ? true : false
            ));
        }
    }
  
    @Override
    protected void initListeners() {
        super.initListeners();
        cbBezDostawcow.addValueChangeListener(new Property.ValueChangeListener() {
            /**
             * SUID
             */
            private static final long serialVersionUID = 1L;
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // In no-supplier mode the text and word choice are not used by getComposedFilter,
                // so they are disabled while the checkbox is set.
                textArea.setEnabled(!cbBezDostawcow.getValue());
                choice.setEnabled(!cbBezDostawcow.getValue());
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
        VerticalLayout vL = new VerticalLayout();
        vL.setMargin(true);
        vL.setSpacing(true);
        vL.addComponent(new Panel(TSimpleUtil.addComponents(new VerticalLayout(), true, true, new Component[]{cbClearFilter})));
        // The no-supplier checkbox, the text area and the word choice share one panel, which is
        // registered in activeControls; the clear-filter checkbox sits in its own panel above.
        Panel p = new Panel(TSimpleUtil.addFormattedComponents(new VerticalLayout(), 0, 160, new Component[]{cbBezDostawcow, textArea, choice}));
        activeControls.add(p);
        vL.addComponent(p);
        textArea.focus();
        return vL;
    }

    /**
     * Produces a readable summary of the active filter: "bez dostawców", or the column header
     * followed by " zawiera " and the typed text.
     */
    public String getDetailDescription() {
        if (cbBezDostawcow.getValue()) {
            return "bez dostawców";
        } else {
            return module.getHeaderFor(propertyId) + " zawiera " + textArea.getValue();
        }
    }

}
