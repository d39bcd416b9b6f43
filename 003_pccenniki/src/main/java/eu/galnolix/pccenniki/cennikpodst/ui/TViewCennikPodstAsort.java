/*
 * Shows price-list assortment positions, each keyed by a TCennikPodstAsortPK of cennikPodstId,
 * sklepId and asId, in an editable multi-select table, and writes changes both to those positions
 * and to the matching towar rows. A single-cell edit is persisted on the position, copied to every
 * descendant position found by the recursive getItemChildrenIds query, and then pushed to towar
 * rows through updateTowar. Column-header editors and background actions do the same in bulk with
 * native SQL over the selected or visible ids, usually widened to include descendants by
 * getFullChoosenAsorts. The sklepIds and asIds fields are shared scratch lists that
 * initAndSplitIdsToSklepAndAsort must refill before any bulk statement or ware-state check reads
 * them. Copy and paste share itemToCopyFrom, parametersToChange, copyAll and
 * propagateTakingFlagWhenPasting, so a copy must come before a paste. The narzDostawcy editors
 * rely on a temporary table that is cleared or filled before each editor opens.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.IEnumType;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortPK;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortSql;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TCennikEditorMode;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TDostawcaTabAction;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TNarzCenaOtwartaAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TStatusZam;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TTypRekord;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmpSql;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowSql;
import eu.galnolix.pccenniki.cennikpodst.data.TNarzDostUpdater;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TWareStateTools;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAppException;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.views.TAbstractViewPoz;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.vaadin.peter.contextmenu.ContextMenu;

/**
 * Subclasses are built with the owning TAbstractItemCennikPodst and the entity class to show. The
 * editing paths below cast row ids to TCennikPodstAsortPK and items to TJPAItem.
 */
abstract class TViewCennikPodstAsort extends TAbstractViewPoz implements IViewLookupResultHandler  {

	private static final long serialVersionUID = 1L;

	/**
	 * Pairs each editable ...Odp column id with the ...AsBoolean, ...AsEnum or plain property name
	 * of the same setting. It is filled once, in the constructor.
	 */
	private Map<Object, Object> propertyMap = new HashMap<Object, Object>();

	
	/**
	 * Starts false and is only read in this class. When true, columns are created read-only, rows
	 * get no edit styling, isItemEditable returns false and the right-click menu stays empty.
	 */
	private boolean toReadOnly = false;
	
	/**
	 * Parallel lists: entry i of sklepIds and entry i of asIds come from the same primary key.
	 * initAndSplitIdsToSklepAndAsort replaces both lists. The bulk updates, the ware-state check
	 * and the supplier-removal setup read them, so the split has to happen right before those
	 * reads.
	 */
	private List<Object> sklepIds = new ArrayList<Object>();
	private List<Object> asIds = new ArrayList<Object>();
	/**
	 * Ids of the centrala-managed columns, appended by loadDefaultColumnSettings. Each call
	 * appends again; the list is not reset between calls.
	 */
	private List<Object> centralaPropertyIds = new ArrayList<Object>();

	/**
	 * Confirmation text that handleFieldValueChange shows when a cell is set to false, before that
	 * change is pushed down to the towar rows.
	 */
	public static final String PROPAGATE_TAKING_FLAG_TO_TOW_MSG = "<b>Uwaga</b> Zdejmujesz flagę z asortymetu " +
	        " czy chcesz również odznaczyć flagę w towarach?? ";

    /**
     * Info text shown instead of propagating when aktywnyOdp is being turned off and the
     * ware-state check finds a non-zero stock for the current sklepIds and asIds.
     */
    public static final String WARN_CANT_DEACTIVATE_ASORT = "Nie można było odłączyć flagi w towarach.</br>" +
            "Przynajmniej jeden z towarów przynależnych do tego asortymentu ma niezerowy stan";

    /**
     * Confirmation text that copyParameters shows when at least one of the four block flags on the
     * source row is not TAK. The answer becomes propagateTakingFlagWhenPasting.
     */
    public static final String PROPAGATE_TAKING_FLAG_TO_TOW_WHEN_PASTING_MSG = "<b>Uwaga</b> w skopiowanych parametrach nie wszystkie flagi są ustawione.<br/> " +
            "Czy chcesz aby po wklejeniu parametrów do innych pozycji " +
            " odpowiednie flagi zostały odznaczone dla towarów??? ";

	
    /**
     * Labels of the two extra header context-menu items offered for the narzDostawcy column.
     */
    public static final String ADD_NARZ_DOST = "Dodaj";
    
    public static final String DELETE_NARZ_DOST = "Usuń";	

	//kopiowanie wybranych parametrów(rozbudowana wersja)
	private TJPAItem itemToCopyFrom;
	/**
	 * Names of the parameters a paste writes, such as aktywnyAsBoolean or narzCenaOtwartaAsEnum.
	 * It holds all six after copyParameters, or the popup's choice, read at paste time, after
	 * copyChoosenParameters. removeParametersWhereFlagIsNotSet trims this same set in place, so
	 * the trimmed set remains until the next copy.
	 */
	private Set<String> parametersToChange;
	/**
	 * True after copyParameters and false after copyChoosenParameters. When it is false,
	 * updateProperties reloads parametersToChange and the propagation flag from groupActionLookup.
	 */
	private boolean copyAll;

	/**
	 * Created on the first copyChoosenParameters call; the same popup instance is reused for every
	 * later copy.
	 */
	private TGroupActionPopup groupActionLookup;

	/**
	 * Decides whether a paste also writes to towar rows the block flags that are not TAK on the
	 * source row. It starts true and is set from the copyParameters dialog or from the popup. When
	 * false, updateProperties drops those flags from the towar update only.
	 */
	private boolean propagateTakingFlagWhenPasting = true;

	/**
	 * Its decision selects the towar update. YES runs the plain update; any other decision appends
	 * the NOT_EXISTS_NO_ZERO_STATE_WARE condition. The date and enum header editors set YES before
	 * updating.
	 */
	TWareStateTools wareStateTools;

	/**
	 * getApp() must already work during construction, because TWareStateTools is built here from
	 * the application database. The cennik passed in becomes the parent module that getCennik
	 * later casts.
	 */
	public TViewCennikPodstAsort(TAbstractItemCennikPodst cennik, Class<? extends TEntity> type) {
		super(type);
		setParentModule(cennik);
		setToolbarVisible(false);
		setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
		propertyMap.put("blokCenSpOdp", "blokCenSpAsBoolean");
		propertyMap.put("blokCenyZakOdp", "blokCenyZakAsBoolean");
		propertyMap.put("blokDostawcowOdp", "blokDostawcowAsBoolean");
		propertyMap.put("blokZmianOdp", "blokZmianAsBoolean");
		propertyMap.put("aktywnyOdp", "aktywnyAsBoolean");
		propertyMap.put("narzCenaOtwartaOdp", "narzCenaOtwartaAsEnum");
		propertyMap.put("statusZamAsEnumOdp", "statusZamAsEnum");
		propertyMap.put("doKiedyPrzyjecieOdp", "doKiedyPrzyjecie");
		wareStateTools = new TWareStateTools(this.getApp().getDb());
	}

	/**
	 * The cast holds because the constructor accepts only a TAbstractItemCennikPodst as parent.
	 */
	protected TAbstractItemCennikPodst getCennik() {
		return (TAbstractItemCennikPodst) getParentModule();
	}

	
	protected void addCentralaPropertyId(Object propId) {
		centralaPropertyIds.add(propId);
	}

	/**
	 * Returns the item icon
	 */
	@Override
	protected Resource getItemIcon(Object itemId) {
		// Editable rows (type EDYCJA, view not read-only, both edit rights) get the active icon;
		// every other row gets the inactive one.
		if(isItemEditable(itemId)) {
			return getDefaultIconAktywny();
		}
		return getDefaultIconNieaktywny();
	}

	/**
	 * statusZamAsEnumOdp gets a combo limited to prepareStatusZamOptionsForAsort, the same list
	 * the header editor and TAsortStatusZamFilter use. Every other enum column uses the inherited
	 * combo.
	 */
	@Override
	protected AbstractField<?> createComboForIEnum(
	    Class<?> clazz, Object propertyId, Object itemId)
	{
	    if (propertyId.toString().equals("statusZamAsEnumOdp"))
	    {
	        return TFieldFactory.createComboBoxField(
	            "", TStatusZam.prepareStatusZamOptionsForAsort());
	    }

	    return super.createComboForIEnum(clazz, propertyId, itemId);
	}

    /**
     * Marks an aktywnyOdp cell whose stored value is null with the Brak16 icon and sets that
     * column to 46 px. This runs for each created field, so the width is set again for every such
     * row.
     */
    @Override
    protected AbstractField<?> createFieldBy(
            Class<?> clazz, Object propertyId, Object itemId)
    {
        AbstractField<?> field = super.createFieldBy(clazz, propertyId, itemId);

        if (isNullInActiveField(propertyId, itemId)) {
            field.setIcon(new ThemeResource("img/Brak16.png"));
            getTable().setColumnWidth(propertyId, 46);
        }

        return field;
    }

    /**
     * True only for the aktywnyOdp column with a null stored value. For any other column the first
     * clause stops evaluation, so no item lookup happens.
     */
    private boolean isNullInActiveField(Object propertyId, Object itemId) {
        return "aktywnyOdp".equals(propertyId) &&
                getDataContainer().getItem(itemId)
                .getItemProperty(propertyId).getValue() == null;
    }

	/**
	 * Returns the fixed view id 0.
	 */
	@Override
	public int getViewId() {
		return 0;
	}

	/**
	 * This method sets default params to table columns. Used columns must be setted.
	 */
	@Override
	public void loadDefaultColumnSettings() {
		// Columns are registered in call order. Outside centrala mode only narzCenaOtwartaOdp,
		// typRekordAsEnum and uzytkownik.nazwisko are set. The third argument is !toReadOnly, so
		// flag columns are editable unless the view is read-only.
		TColumnParams p;
		if (getApp().isCentrala()) {
			p = this.setColumnParams("aktywnyOdp", false, !toReadOnly);
			p = this.setColumnParams("blokCenyZakOdp", false, !toReadOnly);
			p = this.setColumnParams("blokCenSpOdp", false, !toReadOnly);
			p = this.setColumnParams("blokDostawcowOdp", false, !toReadOnly);
		}
		p = this.setColumnParams("narzCenaOtwartaOdp", false, !toReadOnly);
		p.setWidth(40);
		if (getApp().isCentrala()) {
			p = this.setColumnParams("blokZmianOdp", false, !toReadOnly);
			// narzDostawcy is registered non-editable and then switched with setEditable. As a
			// link column its clicks go to handlePropertyLinkClick instead of editing, and sorting
			// and filtering are turned off for it.
			p = this.setColumnParams("narzDostawcy", false, false);
			p.setSortable(false);
			p.setFilterable(false);
			p.setEditable(!toReadOnly);
			p.setLink(true);
			p = this.setColumnParams("statusZamAsEnumOdp", false, !toReadOnly);
			p.setWidth(130);
			p = this.setColumnParams("doKiedyPrzyjecieOdp", false, !toReadOnly);
			p.setWidth(100);
		}
		this.setColumnParams("typRekordAsEnum");
		this.setColumnParams("uzytkownik.nazwisko");
	        // Repeats the column choice above for centralaPropertyIds. narzCenaOtwartaOdp is added
	        // in both modes, matching its column.
	        if (getApp().isCentrala())
	        {
	            addCentralaPropertyId("aktywnyOdp");
	            addCentralaPropertyId("blokCenyZakOdp");
	            addCentralaPropertyId("blokCenSpOdp");
	            addCentralaPropertyId("blokDostawcowOdp");
	        }
		addCentralaPropertyId("narzCenaOtwartaOdp");
		if(getApp().isCentrala()) {
		  addCentralaPropertyId("blokZmianOdp");
		  addCentralaPropertyId("narzDostawcy");
		  addCentralaPropertyId("statusZamAsEnumOdp");
		  addCentralaPropertyId("doKiedyPrzyjecieOdp");
		}
	}

	/**
	 * Deletes this user's rows from CennikPodstNarzDostTmp. The user id is bound to the
	 * CennikPodstId column, so the rows are keyed by user. A failure rolls back and shows a
	 * notification instead of throwing, so callers carry on and open the editor anyway.
	 */
	private void clearNarzDostTmpTab() {
		TJPASession se = this.getDb().createJPASession();
	        se.startTransaction();
                try {
		  se.executeNativeQuery("delete from CennikPodstNarzDostTmp where CennikPodstId = ?1",
		            new Object[]{getApp().getUserInfo().getUserId()});
	          se.commit();
                  se.close();
                } catch(Exception e) {
                  se.rollback();
                  se.close();
		  getApp().showErrorNotification(e.getMessage());
                }			
	}
	
	/**
	 * Only the overwrite editor that has this view as its handler reaches here. The add and remove
	 * editors use their own handlers, whose cancel does nothing.
	 */
	@Override
	public void handleViewLookupCancel(IViewModule m) {
            if(m instanceof TNarzDostEditor) {
	       clearNarzDostTmpTab();
	    }
	}

	@Override
	protected void handlePropertyLinkClick(Object itemId, Object propertyId) {
	    // Opens the supplier editor for one row. The editor shows the shop and assortment names,
	    // is editable only when both isItemEditable and hasEditRight hold, and remembers the row
	    // id for the Single scope.
	    if(propertyId.toString().equals("narzDostawcy")) {
		TJPAItem item = (TJPAItem)getDataContainer().getItem(itemId);
		TSklep sk = (TSklep)item.getItemProperty("sklep").getValue();
                TAsort as = (TAsort)item.getItemProperty("asort").getValue();
                TNarzDostEditor v = new TNarzDostEditor();
		v.setLookupHandler(this);
		v.setDescriptionInfo("<table><tr><td><b>Sklep:</b></td><td>" + sk.getNazwa() + "</td></tr>" +
                                  "<tr><td><b>Asortyment:</b></td><td>" + as.getNazwa() + "</td></tr></table>");
                v.setEditAllowed(isItemEditable(itemId) && hasEditRight(itemId));
                v.setPozCennikaId(itemId);
                //wypełnij tabelę tymczasową narzuconymi dostawcami dla danej pozycji
		TJPASession se = this.getDb().createJPASession();
		TCennikPodstAsortPK pk;
                
                se.startTransaction();
                try {
                   // A row that is not editable passes -1 instead of the user id as the last
                   // insert parameter.
                   long userId = isItemEditable(itemId) ? getApp().getUserInfo().getUserId() : -1;

                   pk = (TCennikPodstAsortPK)itemId;
		   // Old rows are deleted first, so once the insert below fills the temporary table it
		   // holds only this position's suppliers.
		   se.executeNativeQuery("delete from CennikPodstNarzDostTmp where CennikPodstId = ?1",
		            new Object[]{getApp().getUserInfo().getUserId()});
		   se.executeNamedQuery(/* czy taka sama logika ma działać dla archiwum */
                       TCennikPodstNarzDostTmpSql.NQ_INSERT_BY_SKLEP_ASORT(getCennik().isArchiwum()),
                       new Object[]{getApp().getUserInfo().getUserId(), pk.getCennikPodstId(),
                                    pk.getSklepId(), pk.getAsId(), userId});
                   se.commit();
                   se.close();
                } catch(Exception e) {
                  se.rollback();
                  se.close();
		  getApp().showErrorNotification(e.getMessage());
                }
		// The editor is shown even when filling failed, after the error notification.
		getApp().showInSubWindow(v);
	    }
	}

	
	@Override
	public void handleViewLookupAccept(IViewModule m) {
		// Accepting the overwrite editor runs TNarzDostawcyNadpiszAction in the background over
		// the ids chosen by the editor's scope.
		if(m instanceof TNarzDostEditor) {
		  TNarzDostEditor editor = (TNarzDostEditor)m;
		  new TNarzDostawcyNadpiszAction(buildCennikPozPkCollectionForNDAction(editor),
		      editor.getDostawcaTabAction()).execute();
		}
	}

	private Collection<Object> buildCennikPozPkCollectionForNDAction(
	    TNarzDostEditor editor) {
            // All maps to the visible ids, Selected to the selected ids, and Single to the one row
            // stored by handlePropertyLinkClick. Any other scope gives an empty list.
            switch(editor.getCennikPozScope()) {
               case All :
                   return getVisibleIds();
               case Selected :
                   return getSelectedIds();
               case Single :
                   Collection<Object> pozPK = null;
                   pozPK = new ArrayList<Object>();
                   pozPK.add(editor.getPozCennikaId());
                   return pozPK;
               default : return new ArrayList<Object>();
            }
	}

	/**
	 * Delegates to the parent cennik. The bulk SQL passes this value as a string, while
	 * TStartEditAction casts it to Long.
	 */
	private Object getCennikId() {
	  
	    return getCennik().getCennikId();
	}
	
	/**
	 * Builds the header editor for doKiedyPrzyjecieOdp. It adds a sub-assortment checkbox that
	 * starts ticked and runs its update in the background.
	 */
	private TColumnEditor createDateEditor(
	    Table.HeaderClickEvent event, final String propertyDbName)
	{
	    TDateColumnEditor ed = new TDateColumnEditor(this, event, this) {
	        private CheckBox withSubAsort;

	        @Override
	        protected VerticalLayout createWindowContent() {
	            VerticalLayout layout =  super.createWindowContent();

	            withSubAsort = new CheckBox("Zmiana dla podasortymentów");
	            withSubAsort.setValue(true);

	            layout.addComponent(withSubAsort);

	            return layout;
	        }

	        protected void updateSelectedItems() {
	            // Scope value 2 means all visible rows; any other value means the selected rows.
	            Collection<TCennikPodstAsortPK> choosenAsorts = (Collection)
	                (scope.getValue().equals(2) ?
	                    getVisibleIds() : getSelectedIds());
	            // Forces YES, so the towar update below runs without the non-zero-state condition.
	            wareStateTools.setDecision(TWareStateTools.TDecision.YES);

	            // The date goes into the SQL as a literal expression:
	            // convert(datetime,'YYYYMMDD',112) with the picked day's digits.
	            // updatePropertyAndPropagateToTowar passes it through as the new value.
	            String strPropValue = "convert(datetime,'" +
	                DateUtil.dateInYYYYMMDD(dtField.getValue()) + "',112)";

	            updatePropertyAndPropagateToTowar(propertyDbName, strPropValue,
	                getFullChoosenAsorts(choosenAsorts, withSubAsort.getValue()), true);
	        }
	    };

	    ed.setUpdateInBackgroud(true);

	    return ed;
	}

	/**
	 * statusZamAsEnumOdp uses the custom multi-value filter defined at the end of this class.
	 */
	@Override
	public TColumnFilter createColumnFilter(Object propertyId) {
	    if ("statusZamAsEnumOdp".equals(propertyId)) {
	        return new TAsortStatusZamFilter();
	    }

	    return super.createColumnFilter(propertyId);
	}

	@Override
	protected void editColumn(Table.HeaderClickEvent event) {
	  // Dispatch order matters: narzDostawcy first, then any TBoolean property, then the date
	  // column, then other enum properties. A column that matches none of these is not edited.
	  Object propertyId = event.getPropertyId();
          TColumnEditor ed = null;
          // The database column name of the clicked property. The date and enum editors pass it to
          // updatePropertyAndPropagateToTowar, where getAppriopriateSQL picks the statement by it.
          String propertyDbName = TEntity.getDbColumnName(getDataContainer().getEntityType(), propertyId + "");
          if(propertyId.toString().equals("narzDostawcy")) {
	      editColumnNarzDostawcyEdit();
	  } else if(TBoolean.class.equals(TEntity.getTypeOfProperty(getEntityType(), propertyId.toString()))) {
              ed = createBooleanEditor(event, propertyDbName);
              ed.edit();
          } else if (propertyId.equals("doKiedyPrzyjecieOdp")) {
              ed = createDateEditor(event, propertyDbName);
              ed.edit();
          } else if(TEntity.isEnumType(TEntity.getTypeOfProperty(getEntityType(), propertyId.toString()))) {
	      ed = createEnumEditor(event, propertyDbName);
              ed.edit();
          }
	}

            
             /**
              * Wraps the separate TViewCennikPodstAsortClosure2 editor, which receives this view
              * and the column name, and marks it for background update.
              */
             private TColumnEditor createBooleanEditor(Table.HeaderClickEvent event, final String propertyDbName){
                TColumnEditor ed = new TViewCennikPodstAsortClosure2(this, event, this, propertyDbName);
                    ed.setUpdateInBackgroud(true);
                    return ed;
	    } 

            /**
             * True only when aktywnyOdp is being turned off (a Short compared with TBoolean.NIE's
             * value, or a false Boolean) and the ware-state query over the current sklepIds and
             * asIds finds a non-zero stock. The && order keeps the database query from running for
             * other columns or when the flag is turned on. The caller must have split the ids
             * first.
             */
            final boolean isTakeOffActiveAndExistsNoZeroStateWares(Object propertyId, Object value) {
                return propertyId.equals("aktywnyOdp") &&
                        (value instanceof Short ? value == TBoolean.NIE.getValue() :
                        !((Boolean) value).booleanValue()) &&
                        wareStateTools.existsNoZeroStateInCennikPodstPozExtForAsIds(sklepIds, asIds);
            }



	/**
	 * Builds the header editor for enum columns, with the same sub-assortment checkbox as the date
	 * editor.
	 */
	private TColumnEditor createEnumEditor(Table.HeaderClickEvent event, String propertyDbName) {
	    TColumnEditor ed = new TEnumColumnEditor(event, this) {
                        private CheckBox withSubAsort;

                        @Override
                        protected VerticalLayout createWindowContent() {
                            VerticalLayout layout =  super.createWindowContent();

                            withSubAsort = new CheckBox("Zmiana dla podasortymentów");
                            withSubAsort.setValue(true);

                            layout.addComponent(withSubAsort);

                            return layout;
                        }

			// TStatusZam offers only the assortment subset of statuses; any other enum offers all
			// of its constants.
			protected void initEnumValues() {
				Class<?> clazz = TEntity.getTypeOfProperty(parentModule.getEntityType(),
						propertyId.toString());
				if(clazz.equals(TStatusZam.class)) {
					enumValues = (IEnumType[])TCennikPodstEnum.TStatusZam.prepareStatusZamOptionsForAsort();
				} else {
					enumValues = (IEnumType[])clazz.getEnumConstants();
				}
			}

			protected void updateSelectedItems() {
				Collection<TCennikPodstAsortPK> choosenAsorts = (Collection)
				    (scope.getValue().equals(2) ?
				         getVisibleIds() : getSelectedIds());
                                wareStateTools.setDecision(TWareStateTools.TDecision.YES);

				String strPropValue = "";
				Class<?> clazz = TEntity.getTypeOfProperty(parentModule.getEntityType(),
						propertyId.toString());
				// For TStatusZam a selected -1 becomes the SQL literal null: -1 gives "null" and 2
				// gives "2". For the statusZam column, updatePropertyAndPropagateToTowar then
				// skips the towar update when the value is null.
				if(clazz.equals(TStatusZam.class)) {
					Short propertyValue = (Short)combo.getValue();
					strPropValue = propertyValue == -1 ? "null" : propertyValue.toString();
				} else {
					// Other enums are passed as the string form of the combo value.
					strPropValue = combo.getValue() + "";
				}

                                updatePropertyAndPropagateToTowar(propertyDbName, strPropValue,
                                    getFullChoosenAsorts(choosenAsorts, withSubAsort.getValue()), true);
			}

			// Clears both the assortment and the towar caches, since the bulk update changed rows
			// of both, before refreshing this view.
			@Override
			protected void reloadData() {
				getCennik().getAsortContainer().getEntityCache().clear();
				getCennik().getTowarContainer().getEntityCache().clear();
				TViewCennikPodstAsort.this.refreshUI();
			}

	    };
	    ed.setUpdateInBackgroud(true);
            return ed;
	}

	/**
	 * The starting scope is All when nothing is selected and Selected otherwise. Editing is
	 * allowed unconditionally here, unlike the single-row link path.
	 */
	private void showNarzDostEditor(final TNarzDostEditor editor) {
		if(getSelectedIds().size() == 0) {
			editor.setInitialCennikPozScope(TNarzDostEditor.TCennikPozScope.All);
		} else {
			editor.setInitialCennikPozScope(TNarzDostEditor.TCennikPozScope.Selected);
		}
                editor.setEditAllowed(true);
                editor.setDescriptionInfo(getNarzDostViewDescription());
		getApp().showInSubWindow(editor);
	}

	/**
	 * Registers this view as handler so that accept runs the overwrite action. It clears the
	 * temporary table first so no earlier rows remain for this user.
	 */
	private void editColumnNarzDostawcyEdit() {
		TNarzDostEditor v = new TNarzDostEditor();
	        v.setLookupHandler(this);
		clearNarzDostTmpTab();
		showNarzDostEditor(v);
	}
	
	/**
	 * Hook for subclasses. The default gives the bulk supplier editors an empty description.
	 */
	protected String getNarzDostViewDescription() {
		return "";
	}

	/**
	 * Returns the chosen ids followed by all descendants of each, in that order. E.g. chosen [A],
	 * where A has children B and C and B has child D, gives [A, B, C, D]. The input collection is
	 * copied, not modified. No deduplication is done, so a chosen id that is also a descendant of
	 * another chosen id appears twice.
	 */
	final Collection<TCennikPodstAsortPK> getFullChoosenAsorts(Collection<TCennikPodstAsortPK> choosenAsorts, 
              boolean withSubAsort) {
		Collection<TCennikPodstAsortPK> fullChoosenAsorts = new ArrayList<TCennikPodstAsortPK>();
                fullChoosenAsorts.addAll(choosenAsorts);
                if(withSubAsort) {
		  for(TCennikPodstAsortPK choosenAsort : choosenAsorts) {
		    Collection<TCennikPodstAsortPK> childs = (Collection)getItemChildrenIds(choosenAsort);
		    if(childs != null && !childs.isEmpty()) {
		      fullChoosenAsorts.addAll(childs);
		    }
		 }
                }
		return fullChoosenAsorts;
	}

	/**
	 * Runs the assortment update and then, unless excluded, the towar update, in one transaction.
	 * Both statements get the same six parameters: column name, new value as SQL text, cennik id,
	 * user id, and the comma-joined asIds and sklepIds from the split at the start. On failure the
	 * transaction is rolled back and the exception rethrown.
	 */
	final void updatePropertyAndPropagateToTowar(String propertyId,
           final String newPropertyValue, Collection<TCennikPodstAsortPK> ids, boolean propagateChanges) {

		initAndSplitIdsToSklepAndAsort(ids);

		TJPASession se = getApp().getDb().createJPASession();
	        se.startTransaction() ;
		try {
		  // getAppriopriateSQL returns null for any column other than the eight it recognises.
		  String sql = getAppriopriateSQL(propertyId + "");
		  Long userId = getApp().getUserInfo().getUserId();
		  se.executeNativeQuery(sql, new Object[]{propertyId, newPropertyValue, getCennikId() + "", userId + "",
				                                  TObjectUtil.getElementsSeparatedByComa(asIds),
                                                                  TObjectUtil.getElementsSeparatedByComa(sklepIds)});
                    // Dont propagete if narzucam cene dla  pozycji jest wartosc -1 to nie powinienem propagowac
		    if ((!"-1".equals(newPropertyValue)
                            || !"narzCenaOtwarta".equalsIgnoreCase(propertyId))
                            && (!"null".equals(newPropertyValue)
                            || !"statusZam".equalsIgnoreCase(propertyId))
                            && propagateChanges)
                    {
                        // Towar rows are skipped for narzCenaOtwarta set to "-1", for statusZam
                        // set to "null", or when propagateChanges is false. E.g. narzCenaOtwarta
                        // with "-1" makes the first clause false, so nothing propagates; statusZam
                        // with "2" makes both clauses true and propagation runs. Value checks are
                        // case-sensitive, column checks are not. Decision YES runs the plain
                        // statement; otherwise the non-zero-state condition is appended.
                        se.executeNativeQuery(wareStateTools.getDecision() == TWareStateTools.TDecision.YES ?
                            TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_ASORT(getCennik().isArchiwum()) :
                            TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_ASORT(getCennik().isArchiwum()) +
                                TCennikPodstTowSql.NOT_EXISTS_NO_ZERO_STATE_WARE(getCennik().isArchiwum()),
                                new Object[]{propertyId, newPropertyValue, getCennikId() + "", userId + "",
                                    TObjectUtil.getElementsSeparatedByComa(asIds),
                                    TObjectUtil.getElementsSeparatedByComa(sklepIds)});

                    }
                    se.commit() ;
                    se.close();
		} catch (Exception e) {
                       se.rollback();
                       se.close();
	               throw e;
		}
	}


	/**
	 * Picks the assortment UPDATE by exact, case-sensitive column name. aktywny uses the plain
	 * update; the six flag and setting columns use the variant with an active check;
	 * doKiedyPrzyjecie uses that variant with statusZmian = 3 appended. Anything else yields null.
	 */
	private String getAppriopriateSQL(String propertyId) {
		if(propertyId.equals("aktywny")) {
			return TCennikPodstAsortSql.NSQL_UPDATE_PROPERTY(getCennik().isArchiwum());
		}

		if(propertyId.equals("blokDostawcow") ||
		    propertyId.equals("blokCenyZak") ||
		        propertyId.equals("blokCenSp") ||
		        propertyId.equals("narzCenaOtwarta") ||
		        propertyId.equals("blokZmian") ||
		        propertyId.equals("statusZam")) {
			return TCennikPodstAsortSql.NSQL_UPDATE_PROPERTY_BY_ASORT_WITH_ACTIVE_CHECK(getCennik().isArchiwum());
		}

		if (propertyId.equals("doKiedyPrzyjecie")) {
			return TCennikPodstAsortSql.NSQL_UPDATE_PROPERTY_BY_ASORT_WITH_ACTIVE_CHECK(
			    getCennik().isArchiwum()) + " and statusZmian = 3";
		}
		return null;
	}

	@Override
	protected void createTable() {
		super.createTable();
		if (!toReadOnly) {
                  getTable().setCellStyleGenerator(new Table.CellStyleGenerator() {
			private static final long serialVersionUID = -6547235936635668907L;

			@Override
			public String getStyle(Table source, Object itemId, Object propertyId) {
			  // A null propertyId asks for the whole-row style. WOLNY rows get none. With edit
			  // rights, EDYCJA rows get pcm-editable and other types pcm-locked; without rights
			  // any typed row gets pcm-locked. A row with no typRekordAsEnum value gets no style.
			  if (propertyId == null) {
			    Item item = source.getItem(itemId);
			    TTypRekord typRekord = item.getItemProperty("typRekordAsEnum") != null ?
			                   (TTypRekord)item.getItemProperty("typRekordAsEnum").getValue() : null;

			    if(typRekord != null) {
				if (hasEditRight(itemId)) {
			    	if (typRekord == TTypRekord.WOLNY) {
		        		return null;
			    	} else {
			        	if(typRekord == TTypRekord.EDYCJA) {
			            	if(isItemOdd(source, itemId)) {
			               		return "pcm-editable-odd";
			            	} else {
			                	return "pcm-editable";
					}
			        	} else {
			            	if(isItemOdd(source, itemId)) {
			                	return "pcm-locked-odd";
			            	} else {
				        	return "pcm-locked";
				    	}
			        	}
				}
				} else {
                                if(isItemOdd(source, itemId)) {
                                    return "pcm-locked-odd";
                               }
	                        return "pcm-locked";
                                }
			    }
			  }
			  return null;
			}

			// True for even container indexes, so the row at index 0 gets the -odd variant and the
			// row at index 1 the plain one.
			private boolean isItemOdd(Table source, Object item) {
			    return getDataContainer().indexOfId(item) % 2 == 0;
			}
                  });
                }
	}


	/**
	 * narzDostawcy gets a single item that launches action 6 of TContextMenuActionLauncher; other
	 * columns get the inherited menu.
	 */
	@Override
	protected void createContextMenuEdit(final Table.HeaderClickEvent event, Object propId) {
		if ("narzDostawcy".equals(propId + "")) {
			createContextMenuItem("Nadpisz listę dostawców", event,
		            new TContextMenuActionLauncher(this, 6),
		            true, isContextMenuEnabled());
		} else {
			super.createContextMenuEdit(event, propId);
		}
	}

	/**
	 * Requires edit rights to both the row's assortment and its shop, as reported by the parent
	 * cennik.
	 */
	private boolean hasEditRight(Object itemId) {
		TCennikPodstAsortPK pk = (TCennikPodstAsortPK)itemId;
		return getCennik().hasEditRightToAsort(pk.getAsId()) && getCennik().hasEditRightToSklep(pk.getSklepId());
	}

	/**
	 * Editable means record type EDYCJA, the view not read-only, and both edit rights. The record
	 * type property must hold a value, since equals is called on it.
	 */
	@Override
	protected boolean isItemEditable(Object itemId) {
		TJPAItem item = (TJPAItem)getDataContainer().getItem(itemId);
		TTypRekord typRek = (TTypRekord)item.getItemProperty("typRekordAsEnum").getValue();
		return typRek.equals(TTypRekord.EDYCJA) && !toReadOnly && hasEditRight(itemId);
	}

	/**
	 * Adds per-column rules on top of row editability. aktywnyOdp is editable on any editable row.
	 * doKiedyPrzyjecieOdp needs aktywnyOdp TAK and status CennikWyprzedaz. Every other column
	 * needs aktywnyOdp TAK. So with aktywnyOdp NIE only aktywnyOdp itself can be changed.
	 */
	@Override
	protected boolean isPropertyEditable(Object itemId, Object propertyId) {
		TJPAItem item = (TJPAItem)getDataContainer().getItem(itemId);
		TBoolean aktywnyOdp = (TBoolean)(item.getItemProperty("aktywnyOdp").getValue());
		return super.isPropertyEditable(itemId, propertyId) &&
		    isItemEditable(itemId) && (propertyId.equals("aktywnyOdp") || (!propertyId.equals("doKiedyPrzyjecieOdp") && TBoolean.TAK.equals(aktywnyOdp))||
		         (propertyId.equals("doKiedyPrzyjecieOdp") &&
		       TBoolean.TAK.equals(aktywnyOdp) && ((TStatusZam)item.getItemProperty("statusZamAsEnumOdp").getValue()).equals(TStatusZam.CennikWyprzedaz)));
	}

	/**
	 * Pushes one column of one assortment position down to its towar rows in its own transaction,
	 * using the value already set on the item. Enum values go in as their getValue, dates as a
	 * convert(datetime,'YYYYMMDD',112) expression, and null as the text null. Errors are shown to
	 * the user and not rethrown, so loops in callers continue with the next position.
	 */
	protected void updateTowar(TCennikPodstAsortPK pk, Object propertyId) {
	    String propertyDbName = TEntity.getDbColumnName(getDataContainer().getEntityType(), propertyId + "");
	    TJPAItem asort = (TJPAItem)getDataContainer().getItem(pk);
	    Object propertyValue = asort.getItemProperty(propertyId).getValue();
	    Object dbValue = propertyValue instanceof IEnumType ? ((IEnumType)propertyValue).getValue() :
	        propertyValue instanceof Date ? "convert(datetime,'" + DateUtil.dateInYYYYMMDD((Date)propertyValue) + "',112)" : propertyValue;
	    // Status BezNarzucania and the narzCenaOtwartaOdp value CENA_NIEUSTALONA are not written
	    // to towar rows at all; the method returns before opening a session.
	    if(propertyId.equals("statusZamAsEnumOdp")) {
	    	if(TStatusZam.BezNarzucania.equals(propertyValue)) {
	    		return;
	    	}
	    	dbValue = propertyValue == null ? null : ((TStatusZam)propertyValue).getDbValue();
	    } else if(propertyId.equals("narzCenaOtwartaOdp") &&
	    		TNarzCenaOtwartaAsort.CENA_NIEUSTALONA.equals(propertyValue)) {
	    	//w towarze nic nie ustawiamy
	    	return;
	    }
	    TJPASession se = getDb().createJPASession();
	    se.startTransaction();
	    try {
	      // As in the bulk update, decision YES runs the plain single-asort statement; any other
	      // decision adds the non-zero-state condition.
	      se.executeNativeQuery(wareStateTools.getDecision() == TWareStateTools.TDecision.YES ?
                  TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_SINGLE_ASORT(getCennik().isArchiwum()) :
              TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_SINGLE_ASORT(getCennik().isArchiwum()) +
                  TCennikPodstTowSql.NOT_EXISTS_NO_ZERO_STATE_WARE(getCennik().isArchiwum()),
	          new Object[] {propertyDbName, dbValue == null ? "null" : (propertyValue instanceof IEnumType ? ((IEnumType)propertyValue).getValue() : dbValue) + "",
	          pk.getCennikPodstId() + "", getApp().getUserInfo().getUserId() + "",
	          pk.getAsId() + "", pk.getSklepId() + ""});

	      se.commit();
	      se.close();
	    } catch(Exception e) {
	      se.rollback();
	      se.close();
	      getApp().showError(e.getMessage());
	    }
	}

   /**
    * Collects every descendant position of the given row. Direct children come first, then the
    * descendants of each child in turn, with one JPQL query per visited row. A row without
    * children yields an empty list, not null.
    */
   protected Collection<Object> getItemChildrenIds(Object itemId) {
	    Collection<Object> resultIds = new ArrayList<Object>();

	    TCennikPodstAsortPK pk = (TCennikPodstAsortPK)itemId;
	    Collection<Object> childrenIds = (Collection<Object>)getDb().
	       getJPQLResultList(TCennikPodstAsortSql.Q_SELECT_CHILDREN_IDS(getCennik().isArchiwum()),
	        new Object[]{pk.getCennikPodstId(), pk.getSklepId(), pk.getAsId()});

	    resultIds.addAll(childrenIds);
	    for(Object id : childrenIds) {
	      resultIds.addAll(getItemChildrenIds(id));
	    }

	    return resultIds;
	  }

	/**
	 * This method handles field value change event.
	 *
	 * @param fldData field data
	 */

	@Override
	protected void handleFieldValueChange(final TFieldData fldData) {
	  // Handles an inline cell edit. It converts and stores the value on the row, persists it and
	  // copies it to every descendant row. It then pushes the value to towar rows, asking first
	  // when the new value is false. The shared id lists are set to this single row so the
	  // ware-state check in the dialog uses it.
	  String propertyDbName = TEntity.getDbColumnName(getDataContainer().getEntityType(), fldData.getPropertyId() + "");
	  TJPAItem item = (TJPAItem)getDataContainer().getItem(fldData.getItemId());
	  List<TCennikPodstAsortPK> primaryKeys = new ArrayList<TCennikPodstAsortPK>();
	  primaryKeys.add((TCennikPodstAsortPK)item.getEntityId());
          initAndSplitIdsToSklepAndAsort(primaryKeys);
	  @SuppressWarnings("unchecked")
	  Class<? extends Object> fieldType =
	    (fldData.getValue() == null ? Object.class : fldData.getValue().getClass());
	  // A Boolean is stored as TBoolean TAK or NIE. A String is parsed as a number and stored as a
	  // BigDecimal under the database column name, e.g. "12.5" becomes 12.5; a non-numeric string
	  // throws NumberFormatException. Status and date edits are only persisted, with no conversion
	  // here.
	  if (fieldType.equals(Boolean.class))
	  {
	    item.getItemProperty(fldData.getPropertyId()).setValue(fldData.getValue() == Boolean.TRUE ? TBoolean.TAK : TBoolean.NIE);
	    persistItem(item);
	  } else if (fieldType.equals(String.class)) {
	    item.getItemProperty(propertyDbName).setValue(BigDecimal.valueOf(Double.valueOf((String)fldData.getValue()).doubleValue()));
	    persistItem(item);
	  } else if(fieldType.equals(TNarzCenaOtwartaAsort.class)) {
	    item.getItemProperty(fldData.getPropertyId()).setValue(fldData.getValue());
	    persistItem(item);
	  } else if(fldData.getPropertyId().equals("statusZamAsEnumOdp")) {
	      persistItem(item);
	  } else if(fldData.getPropertyId().equals("doKiedyPrzyjecieOdp")) {
	      persistItem(item);
	  }
	  //propaguj zmiane na dzieci asortymetu
	  Collection<Object> childrenIds = getItemChildrenIds(fldData.getItemId());

	  // Descendant rows get the same stored value and are persisted before any towar update.
	  if(childrenIds.size() > 0) {
	    for(Object id : childrenIds) {
	      TJPAItem childItem = getDataContainer().getItemForThisEntity(id);
	      childItem.getItemProperty(fldData.getPropertyId()).setValue(item.getItemProperty(fldData.getPropertyId()).getValue());
              persistItem(childItem);
	     }
        }

	// Only a false Boolean triggers the confirmation. On NO nothing reaches the towar rows, while
	// the assortment rows stay changed. On YES, switching off aktywnyOdp is refused with an info
	// message when wares have non-zero stock.
	if (Boolean.FALSE.equals(fldData.getValue()))
        {
            getApp().showConfirmationDialog(PROPAGATE_TAKING_FLAG_TO_TOW_MSG,
                new MessageBoxListener() {
	            @Override
                    public void buttonClicked(ButtonId buttonId) {
                        if (buttonId == ButtonId.YES) {
                            if (isTakeOffActiveAndExistsNoZeroStateWares(fldData.getPropertyId(), fldData.getValue())) {
                                 getApp().showInfo(WARN_CANT_DEACTIVATE_ASORT);
                                return;
                            }
	                    propagateChanges(fldData);
                        }
                    }
	         }
            );
        }
        else {
            propagateChanges(fldData);
        }

	 // Refreshes the visible rows so the persisted value and the descendants' copies show.
	 getTable().refreshRowCache();
	}

	/**
	 * Updates towar rows for the edited row, then for each descendant. Before each descendant's
	 * towar update it copies the parent's value to that descendant again and persists it.
	 */
	private void propagateChanges(TFieldData fldData) {
            TJPAItem item = (TJPAItem)getDataContainer().getItem(fldData.getItemId());
	    // dopiero teraz uaktualnij towary
	    updateTowar((TCennikPodstAsortPK)fldData.getItemId(), fldData.getPropertyId());

	    Collection<Object> childrenIds = getItemChildrenIds(fldData.getItemId());
            if(childrenIds.size() > 0) {
              for(Object id : childrenIds) {
                //dopiero teraz uaktualnij towary
                TJPAItem childItem = getDataContainer().getItemForThisEntity(id);
                childItem.getItemProperty(fldData.getPropertyId()).setValue(item.getItemProperty(fldData.getPropertyId()).getValue());
                persistItem(childItem);
	        updateTowar((TCennikPodstAsortPK)id, fldData.getPropertyId());
              }
            }
	}

	/**
	 * Sets the value on the row and its descendants in memory and calls updateTowar for each.
	 * Unlike handleFieldValueChange it does not call persistItem. It returns true whatever
	 * updateTowar did.
	 */
	@Override
	protected boolean setItemPropertyValue(Object itemId,
			Object propertyId, Object value) {
		TJPAItem item = (TJPAItem) getDataContainer().getItem(itemId);
		//Set the property value
		item.getItemProperty(propertyId).setValue(value);
		updateTowar((TCennikPodstAsortPK)itemId, propertyId);

		//ustaw tym co dzeci mają taka samą wartość
		Collection<Object> childrenIds = getItemChildrenIds(itemId);

               if(childrenIds.size() > 0) {
                     for(Object id : childrenIds) {
                         TJPAItem childItem = getDataContainer().getItemForThisEntity(id);
                         childItem.getItemProperty(propertyId).setValue(
                             item.getItemProperty(propertyId).getValue());
                         updateTowar((TCennikPodstAsortPK)id, propertyId);
                     }
		}
		return true;
	}

	@Override
	protected void handleColumnHeaderClick(Table.HeaderClickEvent event) {
		// When the parent is TItemCennikGlowny, the header menu is enabled according to
		// TObjectUtil.oneElement over the ids selected in the current view's selector.
		if(getParentModule() instanceof TItemCennikGlowny) {
			TItemCennikGlowny cp = (TItemCennikGlowny)getParentModule();
			IViewModule selector = cp.getCurrentView().getSelector();
			setContextMenuEnabled(TObjectUtil.oneElement(selector.getSelectedIds()));
		}
		super.handleColumnHeaderClick(event);
	}

	@Override
	protected void createOtherContextMenuActionsForHeader(Table.HeaderClickEvent event) {
		// The narzDostawcy header also offers add and remove items, enabled by the same
		// isContextMenuEnabled state.
		if ("narzDostawcy".equals("" + event.getPropertyId())) {
			createContextMenuItem(ADD_NARZ_DOST, event, new ContextMenu.ContextMenuItemClickListener(){
	            @Override
	            public void contextMenuItemClicked(
	                    ContextMenu.ContextMenuItemClickEvent event) {
	            	handleDodajNarzDostawcy();
	            }

	        }, false, isContextMenuEnabled());
			createContextMenuItem(DELETE_NARZ_DOST, event, new ContextMenu.ContextMenuItemClickListener(){
	            @Override
	            public void contextMenuItemClicked(
	                    ContextMenu.ContextMenuItemClickEvent event) {
	                    	handleUsunNarzDostawcy();
	            }

	        }, false, isContextMenuEnabled());
		}
	}

        /**
         * Opens the add-suppliers editor with its own handler. Accept runs
         * TNarzDostawcyDodajAction over the editor's scope; cancel does nothing and leaves the
         * temporary table as it is.
         */
        private void handleDodajNarzDostawcy() {
		TNarzDostEditorDodawanie view = new TNarzDostEditorDodawanie();
		view.setLookupHandler(new IViewLookupResultHandler() {
			@Override
			public void handleViewLookupCancel(IViewModule m) {
			}

			@Override
			public void handleViewLookupAccept(IViewModule m) {
				TNarzDostEditor editor = (TNarzDostEditor)m;
				new TNarzDostawcyDodajAction(buildCennikPozPkCollectionForNDAction(editor),
				    editor.getDostawcaTabAction()).execute();
			}

		});
		clearNarzDostTmpTab();
		showNarzDostEditor(view);
	}

	/**
	 * Opens the remove-suppliers editor like the add path. After clearing the temporary table, it
	 * first prepares it with TNarzDostUpdater.prepareToDeleteForAsort in one transaction over the
	 * selected or visible ids.
	 */
	private void handleUsunNarzDostawcy() {
		TNarzDostEditorUsuwanie view = new TNarzDostEditorUsuwanie();
                view.setLookupHandler(new IViewLookupResultHandler() {
			@Override
			public void handleViewLookupCancel(IViewModule m) {

			}

			@Override
			public void handleViewLookupAccept(IViewModule m) {
				TNarzDostEditor editor = (TNarzDostEditor)m;
				new TNarzDostawcyUsunAction(buildCennikPozPkCollectionForNDAction(editor),
				    editor.getDostawcaTabAction()).execute();
			}

		});

		clearNarzDostTmpTab();
	        getDb().runInTransaction(new TJPASession.ITransactionCode() {

                	@Override
                	public void runCode(TJPASession se) throws Exception {
                  	  // The split overwrites the shared sklepIds and asIds, and the updater is
                  	  // handed those same list objects.
                  	  initAndSplitIdsToSklepAndAsort(getSelectedOrVisibleIds());
                          new TNarzDostUpdater(getCennikId(), getCennik().isArchiwum()).setSklepIds(sklepIds).
                       		  setAsIds(asIds).setUserId(getApp().getUserInfo().getUserId()).prepareToDeleteForAsort(se);
                	}
		});
		showNarzDostEditor(view);
	}

	@Override
	protected void handleItemRightClick(ItemClickEvent event) {
		// The menu is rebuilt on every right click and stays empty in read-only mode. Take and
		// release need a selection; both copy items need isCopyingAllowed; paste needs a selection
		// plus an earlier copy.
		tableContextMenu.removeAllItems();
		boolean positionsSelected = getSelectedIds() != null && !getSelectedIds().isEmpty();
		if(!toReadOnly) {
			createContextMenuItem("Przejmij do edycji", null, new TContextMenuActionLauncher(this,
			    9), false, positionsSelected);
			createContextMenuItem("Zwolnij ", null, new TContextMenuActionLauncher(this,
			    10), false, positionsSelected);
			createContextMenuItem("Kopiuj wszystkie parametry", null,
			    new TContextMenuActionLauncher(this, 11), false,
			    isCopyingAllowed());
			createContextMenuItem("Kopiuj wybrane parametry", null,
			    new TContextMenuActionLauncher(this, 13), false,
			    isCopyingAllowed());
			createContextMenuItem("Wklej parametry", null,
			    new TContextMenuActionLauncher(this, 12), false,
				positionsSelected && itemToCopyFrom != null);
		}
	}

	/**
	 * Copying is allowed only with exactly one selected row that is aktywny TAK and whose
	 * uzytkownik is the current user.
	 */
	private boolean isCopyingAllowed() {
		Collection<Object> selectedIds = getSelectedIds();
		if(selectedIds != null && !selectedIds.isEmpty() && selectedIds.size() == 1) {
			TJPAItem item = (TJPAItem)getDataContainer().getItem(selectedIds.iterator().next());
			TBoolean aktywny = (TBoolean)(item.getItemProperty("aktywnyAsBoolean").getValue());
			TUzytkownik uzytkownik = (TUzytkownik)item.getItemProperty("uzytkownik").getValue();
			return aktywny.equals(TBoolean.TAK) && uzytkownik != null && uzytkownik.getUzId().equals(getApp().getUserInfo().getUserId());
		}
		return false;
	}

	/**
	 * Assumes the parent module is a TItemCennikGlowny. It calls that module's
	 * changeStatusOnEditIfNecessary before the take-over action runs.
	 */
	protected void takeToEditSelected() {
		((TItemCennikGlowny)getParentModule()).changeStatusOnEditIfNecessary();
		new TStartEditAction().execute();
	}

	protected void giveBackSelected() {
		new TStopEditAction().execute();
	}

	//kopiowanie wybranych parametrów(rozbudowana wersja)
	protected void copyParameters() {
		itemToCopyFrom = (TJPAItem)getDataContainer().getItem(getSelectedIds().iterator().next());
		createAllParametersSet();
		copyAll = true;
		if(!isAllFlagsSet()) {
			handleNotAllFlagsSet();
		}
	}

	/**
	 * Checks the four block flags only; aktywny is not part of this test. A null flag would fail
	 * on equals.
	 */
	private boolean isAllFlagsSet() {
		TBoolean blokCenyZak = (TBoolean)itemToCopyFrom.getItemProperty("blokCenyZakAsBoolean").getValue();
		TBoolean blokCenSp = (TBoolean)itemToCopyFrom.getItemProperty("blokCenSpAsBoolean").getValue();
		TBoolean blokDost = (TBoolean)itemToCopyFrom.getItemProperty("blokDostawcowAsBoolean").getValue();
      	TBoolean blokZmian = (TBoolean)itemToCopyFrom.getItemProperty("blokZmianAsBoolean").getValue();
      	return blokCenyZak.equals(TBoolean.TAK) && blokCenSp.equals(TBoolean.TAK) &&
      	    blokDost.equals(TBoolean.TAK) && blokZmian.equals(TBoolean.TAK);
	}

        private void handleNotAllFlagsSet() {
          getApp().showConfirmationDialog(
            PROPAGATE_TAKING_FLAG_TO_TOW_WHEN_PASTING_MSG, new MessageBoxListener() {
                @Override
                public void buttonClicked(ButtonId buttonId) {
                    propagateTakingFlagWhenPasting  = buttonId == ButtonId.YES;
                }
            });
        }

	/**
	 * Remembers the source row and shows the parameter-choice popup filled from it. The chosen
	 * parameters are read only when pasting.
	 */
	protected void copyChoosenParameters() {
		itemToCopyFrom = (TJPAItem)getDataContainer().getItem(getSelectedIds().iterator().next());
		if(groupActionLookup == null) {
		    groupActionLookup = new TGroupActionPopup(TCennikEditorMode.ASORT, TCennikEditorMode.SKLEP, getCennik().isArchiwum());
		}
		getApp().showInSubWindow(groupActionLookup);
		groupActionLookup.setParametersFromPosition(itemToCopyFrom.getEntity());
                copyAll = false;
	}

	/**
	 * Targets are the selected rows plus all their descendants. With no selection the user gets a
	 * hint instead.
	 */
	protected void pasteParameters() {
		Collection<Object> positionsToPaste = getFullChoosenAsorts((Collection)
                    getSelectedIds(), true);
		if(positionsToPaste != null && !positionsToPaste.isEmpty()) {
			new TPasteParametersAction(positionsToPaste).execute();
		} else {
			getApp().showInfo("Proszę zaznaczyc pozycje dla których mają zostać wklejone parametry");
		}
	}

	/**
	 * Pastes the remembered parameters in the background. The entity cache is cleared on refresh
	 * so the pasted values are read again.
	 */
	protected class TPasteParametersAction extends TAbstractModuleAction {
		private static final long serialVersionUID = -6713807297561980194L;
		private Collection<Object> positionsToPaste;

		public TPasteParametersAction(Collection<Object> positionsToPaste) {
			super(TViewCennikPodstAsort.this, "");
			setInBackground(true);
			this.positionsToPaste = positionsToPaste;
		}

		@Override
		protected void refreshUI() {
			getDataContainer().clearEntityCache();
			super.refreshUI();
		}

		@Override
		protected String runThreadAction() throws TAppException {
			if(itemToCopyFrom != null) {
                           return updateProperties();
			} else {
				return "Proszę skopiować parametry z pozycji będącej w trybie edycji";
			}
		}

		/**
		 * The source position is excluded from the targets. The assortment UPDATE is generated
		 * from the full parameter set. When propagation of unset flags is off, the set is then
		 * trimmed and the towar UPDATE is generated from what remains. E.g. with blokCenSp NIE on
		 * the source, assortment rows get BlokCenSp but towar rows do not.
		 */
		protected String updateProperties() {
                  ArrayList<Object> sklepIds = new ArrayList<Object>();
	          ArrayList<Object> asIds = new ArrayList<Object>();
                  for(Object id : positionsToPaste) {
                    TCennikPodstAsortPK pk = (TCennikPodstAsortPK) id;
                    if(!pk.equals(itemToCopyFrom.getEntity().getPK())) {
                      sklepIds.add(pk.getSklepId());
                      asIds.add(pk.getAsId());
                    }
                  }
                  //ustaw parameters to change
        	  if(!copyAll && groupActionLookup != null) {
        		parametersToChange = groupActionLookup.getParametersToChange();
        		propagateTakingFlagWhenPasting  = groupActionLookup.isPropagateTakingFlagWhenPasting();
        	  }
                  
		  TCennikPodstAsortPK itemToCopyPK = (TCennikPodstAsortPK)itemToCopyFrom.getEntity().getPK();
		  
		  String updateSQL = generateUpdateChoosenPropertiesSQL(true);
                  if(!propagateTakingFlagWhenPasting) {
                    removeParametersWhereFlagIsNotSet();
                  }
                  String updateTowSQL = generateUpdateChoosenPropertiesSQL(false);
                  
		   // Nothing is written when only the source was selected or no parameter is chosen. The
		   // success message is returned in both cases.
		   if(!asIds.isEmpty() && updateSQL != null) {

	                  Long userId = getApp().getUserInfo().getUserId();
	                  TJPASession se = getApp().getDb().createJPASession();
                          final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepIds);

	                  se.startTransaction();
	                  try {
                          // handleBigIN feeds asIds to handle, and the full sklepIds list goes
                          // with each call. Each call clears the supplier rows, runs the
                          // assortment update and copies the source's suppliers. If any towar
                          // parameter remains, towar rows and their suppliers follow. Parameters
                          // ?1 to ?4 are cennik id, user id, asIds and sklepIds; ?5 and ?6 are the
                          // source's asId and sklepId.
                          TObjectUtil.handleBigIN(asIds, new TObjectUtil.IBigINProcessor() {
					   @Override
					   public void handle(Collection<?> ids) {
                                               String  idsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(ids);
					       Object[] parameters = {getCennikId(), userId, idsSeparatedByComa, sklepIdsSeparatedByComa};
                                               Object[] parametersWithItemToCopyFrom = {getCennikId(), userId, idsSeparatedByComa, sklepIdsSeparatedByComa,
                                                   itemToCopyPK.getAsId(), itemToCopyPK.getSklepId()};
                                               se.executeNativeQuery(
                        	            		   TCennikPodstAsortSql.prepare(TSimpleUtil.readSQLFromFile(TNarzDostUpdater.class, "cp_narzdost_wyczysc_asort.sql"), getCennik().isArchiwum()), parameters);
                        	            	   se.executeNativeQuery(
                        	                           updateSQL, parameters);
                                               se.executeNativeQuery(
                                                   TCennikPodstAsortSql.NSQL_COPY_NARZDOST_BY_CENNIK_SKLEP_ASORT(getCennik().isArchiwum()), parametersWithItemToCopyFrom);
                                               if(updateTowSQL !=  null) {
                                                  se.executeNativeQuery(updateTowSQL, parameters);
                                                  se.executeNativeQuery(TCennikPodstTowSql.NSQL_COPY_NARZDOST_BY_SKLEP_ASORT(getCennik().isArchiwum()), parametersWithItemToCopyFrom);
                                               }
				      }
	                  });
	                  se.commit();
	                  se.close();
	                  return "Zmiana parametrów zakończona powodzeniem";
                         } catch (Exception e) {
                           se.rollback();
                           se.close();
	                   throw e;
                         }
		   }
		   return "Zmiana parametrów zakończona powodzeniem";
		}
	}

	/**
	 * Builds an UPDATE for assortment or towar rows. Its SET list holds each chosen parameter with
	 * the source row's raw Short value, joined by commas in set order. E.g. aktywnyAsBoolean 1 and
	 * blokCenSpAsBoolean 0 give " Aktywny =1 , BlokCenSp =0" before the WHERE clause. A null or
	 * empty set gives null, which skips the matching update.
	 */
	private String generateUpdateChoosenPropertiesSQL(boolean forAsort) {
		if(parametersToChange != null && !parametersToChange.isEmpty()) {
		    StringBuilder sb = new StringBuilder();
                    sb.append(forAsort ? TCennikPodstAsortSql.NSQL_UPDATE_ASORT(getCennik().isArchiwum()) :
                        TCennikPodstTowSql.NSQL_UPDATE_TOW(getCennik().isArchiwum()));
		
		    Iterator<String> iterator = parametersToChange.iterator();
		    while(iterator.hasNext()) {
		    	String parameter = iterator.next();
		        if(parameter.equals("aktywnyAsBoolean")) {
		            Short auxShort = (Short)itemToCopyFrom.getItemProperty("aktywny").getValue();
		            sb.append(" Aktywny =?Aktywny ".replace("?Aktywny", auxShort + ""));
		        } else if(parameter.equals("blokDostawcowAsBoolean")) {
		            Short auxShort = (Short)itemToCopyFrom.getItemProperty("blokDostawcow").getValue();
	    		    sb.append(" BlokDostawcow =?BlokDost ".replace("?BlokDost", auxShort + ""));
		        } else if(parameter.equals("blokCenyZakAsBoolean")) {
		            Short auxShort = (Short)itemToCopyFrom.getItemProperty("blokCenyZak").getValue();
		            sb.append(" BlokCenyZak =?BlokCenyZak".replace("?BlokCenyZak", auxShort + ""));
		        } else if(parameter.equals("blokCenSpAsBoolean")) {
		            Short auxShort = (Short)itemToCopyFrom.getItemProperty("blokCenSp").getValue();
		            sb.append(" BlokCenSp =?BlokCenSp".replace("?BlokCenSp", auxShort + ""));
		        } else if(parameter.equals("blokZmianAsBoolean")) {
		            Short auxShort = (Short)itemToCopyFrom.getItemProperty("blokZmian").getValue();
		            sb.append(" BlokZmian =?BlokZmian ".replace("?BlokZmian", auxShort + ""));
		        } else if(parameter.equals("narzCenaOtwartaAsEnum")) {
		            Short auxShort = (Short)itemToCopyFrom.getItemProperty("narzCenaOtwarta").getValue();
		            sb.append("    NarzCenaOtwarta =?NarzCenaOtwarta ".replace("?NarzCenaOtwarta", auxShort + ""));
		        }

		        if(iterator.hasNext()) {
		        	sb.append(",");
		        }
		    }

                  // The assortment WHERE uses ?1 for cennik, ?2 for user, and two separate IN
                  // lists, so any combination of a listed shop and a listed assortment matches.
                  // Towar rows get their own clause from TCennikPodstTowSql.
                  return sb.append(forAsort ?
                        "\tWHERE cennikPodstId = ?1 " +
                        " AND uzId = ?2 \r\n " +
                        "\tand asId IN(?3) and sklepId IN(?4) " :
                                        TCennikPodstTowSql.NSQL_UPDATE_TOW_BY_ASORT_WHERE_CLAUSE(getCennik().isArchiwum())).toString();
		} else return null;
	}

	/**
	 * Insertion order fixes the column order of the generated SET list.
	 */
	private void createAllParametersSet() {
		parametersToChange = new LinkedHashSet<String>();
		parametersToChange.add("aktywnyAsBoolean");
		parametersToChange.add("blokDostawcowAsBoolean");
		parametersToChange.add("blokCenyZakAsBoolean");
		parametersToChange.add("blokCenSpAsBoolean");
		parametersToChange.add("blokZmianAsBoolean");
		parametersToChange.add("narzCenaOtwartaAsEnum");
	}

        /**
         * Keeps parameters whose source value is TAK or is not a TBoolean at all, such as
         * narzCenaOtwartaAsEnum. The set is changed in place.
         */
        private void removeParametersWhereFlagIsNotSet() {
          LinkedHashSet<String> parToChange = new LinkedHashSet<String>();
          for(String key : parametersToChange) {
            Object propertyValue = itemToCopyFrom.getItemProperty(key).getValue();
            if(!(propertyValue instanceof TBoolean) || propertyValue == TBoolean.TAK) {
              parToChange.add(key);
            }
          }
          parametersToChange.retainAll(parToChange);
        }

        /**
         * Same setup as the overwrite action, but adds suppliers through handleDodanieForAsort. A
         * failed transaction becomes a RuntimeException carrying its message.
         */
        protected class TNarzDostawcyDodajAction extends TNarzDostawcyNadpiszAction {

		private static final long serialVersionUID = 1L;

		public TNarzDostawcyDodajAction(Collection<Object> pozPK, TDostawcaTabAction akcja) {
			super(pozPK, akcja);
		}

		@Override
		protected String updateNarzDostProperty() throws RuntimeException {
			TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
				@Override
				public void runCode(TJPASession se) throws Exception {
				  narzDostUpdater.handleDodanieForAsort(se);
				}
			}, "Dodanie narzuconych dostawców zakończone sukcesem");
			if(!info.isSuccess()) {
				throw new RuntimeException(info.getMessage());
			}
			return info.getMessage();
		}
	}

	/**
	 * Removal counterpart of the add action, using handleUsuwanieForAsort with the same failure
	 * handling.
	 */
	protected class TNarzDostawcyUsunAction extends TNarzDostawcyNadpiszAction {

		private static final long serialVersionUID = 1L;

		public TNarzDostawcyUsunAction(Collection<Object> pozPK, TDostawcaTabAction akcja) {
			super(pozPK, akcja);
		}

		@Override
		protected String updateNarzDostProperty() throws RuntimeException {
			TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {
				@Override
				public void runCode(TJPASession se) throws Exception {
				  narzDostUpdater.handleUsuwanieForAsort(se);
				}
			}, "Usunięcie narzuconych dostawców zakończone sukcesem");
			if(!info.isSuccess()) {
				throw new RuntimeException(info.getMessage());
			}
			return info.getMessage();
		}
	}

	/**
	 * Overwrites supplier lists in a background thread for the given positions and all their
	 * descendants. The positions are widened once, in the constructor.
	 */
	protected class TNarzDostawcyNadpiszAction extends TAbstractModuleAction {

		private static final long serialVersionUID = -4779060739656599434L;

		/* lista zaznzaczonych pozycji - gdy nie jest zaznaczona żadna pozycja- lista widocznych pozycji*/
		protected Collection<Object> pozPK;
		/**
		 * These lists shadow the outer sklepIds and asIds, so the action works on its own lists
		 * and leaves the view's shared lists alone.
		 */
		protected Long userId;
		protected List<Object> asIds;
		protected List<Object> sklepIds;
		protected TNarzDostUpdater narzDostUpdater;
		protected TDostawcaTabAction akcja;

		public TNarzDostawcyNadpiszAction(Collection<Object> pozPK, TDostawcaTabAction akcja) {
			super(TViewCennikPodstAsort.this, "");
			this.akcja = akcja;
			this.pozPK = getFullChoosenAsorts((Collection)pozPK, true);
			setInBackground(true);
		}

		@Override
		protected String runThreadAction() throws TAppException {
			initVariables();
			return updateNarzDostProperty();
		}

		@Override
		protected void refreshUI() {
			getDataContainer().clearEntityCache();
			super.refreshUI();
		}

		/**
		 * Runs the overwrite in its own session. The session is closed in finally on both paths,
		 * and any failure is wrapped in a RuntimeException after rollback.
		 */
		protected String updateNarzDostProperty() throws RuntimeException {
            TJPASession session = getDb().createJPASession();
            session.startTransaction();
		    try {
		      narzDostUpdater.handleNadpisanieForAsort(session);
		      session.commit();
		      return "Edycja narzuconych dostawców zakończona powodzeniem";
		 	} catch (Exception e) {
	         session.rollback();
		     throw new RuntimeException(e);
	        }  finally {
                    session.close();
                }
		}

		/**
		 * Splits pozPK into parallel shop and assortment lists and builds the updater from them,
		 * the tab action and the user. It must run before updateNarzDostProperty, as
		 * runThreadAction ensures.
		 */
		protected void initVariables() {
			sklepIds = new ArrayList<Object>();
			asIds = new ArrayList<Object>();
			for(Object id : pozPK) {
			    TCennikPodstAsortPK pk = (TCennikPodstAsortPK) id;
				sklepIds.add(pk.getSklepId());
				asIds.add(pk.getAsId());
			}
			userId = getApp().getUserInfo().getUserId();
			narzDostUpdater = new TNarzDostUpdater(getCennikId(), getCennik().isArchiwum()).setAkcja(akcja).setSklepIds(sklepIds).
				  setAsIds(asIds).setUserId(userId);
		}
	}

	/**
	 * Takes the selected rows and their descendants into edit mode for the current user and
	 * switches the container to WRITE_THROUGH_DB_EDIT. Errors are logged and reported as a message
	 * rather than thrown.
	 */
	private class TStartEditAction extends TAbstractModuleAction {
		private static final long serialVersionUID = 1L;

		public TStartEditAction() {
		    super(TViewCennikPodstAsort.this, "");
		}

		@Override
		protected String runThreadAction() throws TAppException {
		        Collection<TCennikPodstAsortPK> ids = getFullChoosenAsorts((Collection)
                            getSelectedIds(), true);
		        if(!TObjectUtil.nullOrEmpty(ids)) {
		          initAndSplitIdsToSklepAndAsort(ids);
          		  Long userId = getApp().getUserInfo().getUserId();
		          TJPASession se = getApp().getDb().createJPASession();
		          se.startTransaction();
		          try {
                            setInBackground(true);
                            setProgressMssg("Trwa przejmowanie rekordów do edycji...");

			    TCennikPodstTools.startEditSelected(se, userId,
		              (Long)getCennikId(), sklepIds, asIds, asIds, false);

			    // The work mode changes only after the take-over statement succeeded, and before
			    // the commit.
			    setWorkMode(IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT);
			    se.commit();
                    se.close();
                    return "Przejęcie rekordów do edycji zakończone pomyślnie";
                  } catch (Exception e) {
                    se.rollback();
                     se.close();
                    TApplication.putOnLogIfLoggingMode(e);
                    return "Wystąpił błąd ";
                  }
		        }
		        return "Proszę zaznaczyć pozycje !!!";
		}

		/**
		 * Both caches are cleared and the header updated, so both views and the header are rebuilt
		 * from fresh data.
		 */
		@Override
		protected void refreshUI() {
			getCennik().getAsortContainer().getEntityCache().clear();
			getCennik().getTowarContainer().getEntityCache().clear();
			getCennik().updateHeaderFrame();
			super.refreshUI();
		}
	}

	/**
	 * Cancels the current user's edit session for the selected rows and their descendants, with
	 * the same error handling as TStartEditAction.
	 */
	private class TStopEditAction extends TAbstractModuleAction {
		private static final long serialVersionUID = 1L;

		public TStopEditAction() {
		    super(TViewCennikPodstAsort.this, "");
		}
	   
	    @Override
		protected String runThreadAction() throws TAppException {
		    Collection<TCennikPodstAsortPK> ids = getFullChoosenAsorts((Collection)
                        getSelectedIds(), true);
		    if(ids != null && !ids.isEmpty()) {
		      initAndSplitIdsToSklepAndAsort(ids);
		      Long userId = getApp().getUserInfo().getUserId();
		      TJPASession se = getApp().getDb().createJPASession();
		      se.startTransaction();
		      try {
                        setInBackground(true);
                        setProgressMssg("Trwa zwalnianie rekordów...");
                        TCennikPodstTools.cancelEditSessionForSelectedPos(se, Arrays.asList(new Long[]{userId}), sklepIds, asIds, true);
                        se.commit();
                        se.close();
                        return "Zwalnianie rekordów zakończone pomyślnie";
                        } catch (Exception e) {
                          se.rollback();
                          se.close();
                          TApplication.putOnLogIfLoggingMode(e);
                        return "Wystąpił błąd ";
		      }
		    }
		    return "Proszę zaznaczyć pozycje !!!";
		}

		@Override
		protected void refreshUI() {
			getCennik().getAsortContainer().getEntityCache().clear();
			getCennik().getTowarContainer().getEntityCache().clear();
			getCennik().updateHeaderFrame();
			super.refreshUI();
		}
	}

	/**
	 * Replaces the shared lists with new ones and drops the key's cennikPodstId. E.g. keys
	 * (5,2,10) and (5,3,11) as (cennik, sklep, as) give sklepIds [2,3] and asIds [10,11]. An empty
	 * input leaves both lists empty.
	 */
	final void initAndSplitIdsToSklepAndAsort(Collection<TCennikPodstAsortPK> ids) {
          sklepIds = new ArrayList<Object>();
          asIds = new ArrayList<Object>();
	  for(TCennikPodstAsortPK id : ids) {
	    sklepIds.add(id.getSklepId());
	    asIds.add(id.getAsId());
	  }
	}

 /**
  * Multi-select filter for statusZamAsEnumOdp, offering the assortment subset of statuses.
  */
 public class TAsortStatusZamFilter extends TEnumColumnFilter {
                private static final long serialVersionUID = 1L;

                public TAsortStatusZamFilter() {
                        propertyId = "statusZamAsEnumOdp";
                        module = TViewCennikPodstAsort.this;
                        setAcceptButtonFocus(false);
                        doInitComponents();
                }

                private void doInitComponents() {
                        super.initComponents();

                        label = new Label("Wybierz odpowiednie wartości z listy", ContentMode.HTML);
                        options = new OptionGroup();
                        options.setMultiSelect(true);
                        options.setImmediate(true);
                        TStatusZam[] itemIds = TStatusZam.prepareStatusZamOptionsForAsort();
                        options.addItems(Arrays.asList(itemIds));
                }

                /**
                 * Lists the chosen statuses by toString, comma-joined without spaces, after the
                 * column label. Nothing chosen gives an empty description.
                 */
                @Override
                public String getDetailDescription() {
                        Collection<TStatusZam> values = (Collection<TStatusZam>)options.getValue();
                        if(TObjectUtil.nullOrEmpty(values)) {
                                return "";
                        }

                        String inClause = "";
                        for(TStatusZam v : values) {
                                if(!inClause.isEmpty()) {
                                        inClause = inClause.concat(",");
                                }
                                inClause = inClause.concat(v.toString());
                        }

                        return  module.getFilterLabel(propertyId) + " równe jednej z wartości: " + inClause;
                }

                @SuppressWarnings("unchecked")
                @Override
                public IJPQLFilter getComposedFilter() {
                        Collection<TStatusZam> values = (Collection<TStatusZam>)options.getValue();
                        if(TObjectUtil.nullOrEmpty(values)) {
                                return null;
                        }

                        IJPQLFilter isNullFilter = null;
                        IJPQLFilter inFilter = null;
                        Collection<Object> dbValues = new ArrayList<Object>();
                        for(TStatusZam v : values) {
                                if(v.getDbValue() == null) {
                                        isNullFilter = TJPQLFilterFactory.isNull(module.getEntityType(), propertyId);
                                } else {
                                        dbValues.add(v.getDbValue());
                                }
                        }

                        if(!TObjectUtil.nullOrEmpty(dbValues)) {
                                inFilter = TJPQLFilterFactory.in(module.getEntityType(), propertyId, dbValues);
                        }

                        if(isNullFilter == null && inFilter == null) {
                                return null;
                        }

                        if(inFilter == null) {
                                return isNullFilter;
                        }

                        if(isNullFilter == null) {
                                return inFilter;
                        }

                        return TJPQLFilterFactory.or(new IJPQLFilter[] {isNullFilter, inFilter});
                 }
	}
}
