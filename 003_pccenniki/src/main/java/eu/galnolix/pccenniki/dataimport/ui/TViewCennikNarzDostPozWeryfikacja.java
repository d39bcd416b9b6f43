/*
 * A verification view of imported price-list positions, shown as a tree table whose two levels are
 * goods and suppliers. The `mode` field decides which level comes first: mode 2 puts the supplier
 * first, and any other value puts the goods first. `setMode` applies a new mode to the column
 * settings, the data container and the filters, in that order. Headers, filter editors, cell
 * components and row icons all read `mode` or the verification status of each position.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Component;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TFilterUtils;

import java.util.ArrayList;
import java.util.List;

public class TViewCennikNarzDostPozWeryfikacja extends TViewCennikImportPozWeryfikacja {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Import whose positions are listed; kept in step with the data container by
	 * `setCennikImportId`.
	 */
	Long cennikImportId;
	/**
	 * Level order of the tree: 2 means supplier first, anything else means goods first.
	 */
	int mode = 1;
	
	/**
	 * Both fields are assigned only after `super` returns, so any override the superclass
	 * constructor calls sees `cennikImportId` null and `mode` 0.
	 */
	public TViewCennikNarzDostPozWeryfikacja(TCennikImportFormat.TypCennika typCennika, Long cennikImportId, int mode) {
		super(typCennika);
		this.cennikImportId = cennikImportId;
		setTreeTable(true);
		this.mode = mode;
	}	

	/**
	 * Nothing is created while there is no database, so `getDataContainer` stays unset until this
	 * runs with one; the new container starts disabled.
	 */
	public void initContainer(Class<? extends TEntity> type) {
			if (getDb() != null) {
				setDataContainer(new TJPANarzDostContainer(type, getDb(), cennikImportId, 1));
				getDataContainer().setEnabled(false);
			}
	}	
	
	@Override
	public void loadDefaultColumnSettings() {
		setOpisDetailColumnParams();
		setOpis2DetailColumnParams();
		setNumberColumnParams();
		setWeryfikacjaColumnParams();
	}	
	
	@Override
	protected void setWeryfikacjaColumnParams() {
		setColumnParams("weryfikacjaAsEnum").setWidth(200).setCollapsed(false);
		setColumnParams("weryfikacjaOpis");
	}		
	
	/**
	 * Any mode other than 2 gets the goods-first header. The header HTML is pushed to the table
	 * only once the table exists; otherwise only the params hold it.
	 */
	protected TColumnParams setOpisDetailColumnParams() {
		TColumnParams p = setColumnParams("opis");
		if (mode != 2) {
			p.setHeader("Towar / Dostawca");
		}
		else {
			p.setHeader("Dostawca / Towar");
		}
		p.setCollapsible(false);
		p.setSortable(false);
		p.setItemDescription(true);
		if (getTable() != null) getTable().setColumnHeader("opis", p.getHeaderHtml());
		return p;
	}
	
	/**
	 * Same mode switch as the `opis` column, here for the code and tax-number column, which is
	 * also marked as a link.
	 */
	protected void setOpis2DetailColumnParams() {
		TColumnParams p = setColumnParams("opis2");
		if (mode != 2) {
			p.setHeader("KOD / NIP");
		}
		else {
			p.setHeader("NIP / KOD");
		}
		if (getTable() != null) getTable().setColumnHeader("opis2", p.getHeaderHtml());
		p.setLink(true);
	}	
	
	@Override
	protected Resource getItemIcon(Object ItemId) {
		// Builds the set of verification states that count as correct. `NIE_W_EDYCJI` and
		// `NIEPRZYDZIELONY` join it only when `przejmijDoEdycji` or `przydzielDoSklepow` is set.
		// For example, `NIE_W_EDYCJI` with `przejmijDoEdycji` false gets the inactive icon.
		TCennikImportPoz t = ((TJPAItem<TCennikImportPoz>) getDataContainer().getItem(ItemId)).getEntity();
		List<TCennikImportPoz.TWeryfikacja> okValues = new ArrayList<TCennikImportPoz.TWeryfikacja>();
		okValues.add(TCennikImportPoz.TWeryfikacja.POPRAWNY);
		okValues.add(TCennikImportPoz.TWeryfikacja.ZAKTUALIZOWANY);
		okValues.add(TCennikImportPoz.TWeryfikacja.NIEZAKTUALIZOWANY);
		okValues.add(TCennikImportPoz.TWeryfikacja.WYCOFANY_ZE_SKLEPOW);
		okValues.add(TCennikImportPoz.TWeryfikacja.STAN_NIEZEROWY);
		if (przejmijDoEdycji) {
			okValues.add(TCennikImportPoz.TWeryfikacja.NIE_W_EDYCJI);
		}
		if (przydzielDoSklepow) {
			okValues.add(TCennikImportPoz.TWeryfikacja.NIEPRZYDZIELONY);
		}
		TCennikImportPoz.TWeryfikacja[] okValuesA = okValues.toArray(new TCennikImportPoz.TWeryfikacja[0]);
		// A position with no status gets no icon at all, whatever its verification state.
		if (t.getStatusAsEnum() == null) return null;
		if (TObjectUtil.objectIn(t.getWeryfikacjaAsEnum(), okValuesA)) {
			return getDefaultIconAktywny();
		} else {
			return getDefaultIconNieaktywny();
		}
	}	
	
	@Override
	protected void setNumberColumnParams() {
		setColumnParams("nr").setWidth(30).setSortable(false).setSorted(false);
	}
	
	public int getMode() {
		return mode;
	}
	
	@Override
	public void setMode(int mode) {
		this.mode = mode;
		loadAppropriateColumnSettings();
		getTable().setVisibleColumns(new Object[] {"opis", "opis2", "nr", "weryfikacjaAsEnum", "weryfikacjaOpis" });
		getDataContainer().setMode(mode);
		// Filters built for the old mode are dropped, since `createColumnFilter` builds them from
		// the current mode.
		filters.clear();
		columnFilters.clear();
	}	
	
	@Override
	public void setCennikImportId(Long cennikImportId) {
		this.cennikImportId = cennikImportId;
		getDataContainer().setCennikImportId(cennikImportId);
	}	
		
	@Override
	protected Component importSelectableDescription(Object itemId, boolean b, Object columnId) {
		return new TImportSelectableItemDescription(this, itemId, b, mode, columnId, false);
	}
		
	@Override
	protected Component createGeneralCellComponent(Object itemId, Object columnId) {
		// Unlike the two sibling factories, this one always passes `true` for the selectable flag.
		return new TImportSelectableItemDescription(this, itemId, true, mode, columnId, false);
	}		
	
	@Override
	protected Component TItemOnlyFunction(Object itemId, boolean b, Object columnId) {
		return new TImportSelectableItemDescription(this, itemId, b, mode, columnId, false);
	}	
	
	@Override
	public TColumnFilter createColumnFilter(Object propertyId) {
		return TFilterUtilsNarzDost.createFilter(propertyId, this, mode);
	}		
	
	@Override
	protected void init() {
		// Pre-incrementing `jscbModifier` gives both callback names the same new suffix. With a
		// modifier of 3, both names end in 4, so each view gets its own pair of browser callbacks.
		defaultIconAktywny =  new ThemeResource("img/Brak16.png");
		jscbEditColumFilterFunctionName = "eu.galnolix.ui.TAbstractViewModule.editColumnFilter"+(++jscbModifier).toString();
		jscbClearColumFiltersFunctionName = "eu.galnolix.ui.TAbstractViewModule.clearColumnFilters"+jscbModifier.toString();
		// Listeners are registered only when an application is present; the filter editor is bound
		// to the mode current at init time.
		if (getApp() != null) TFilterUtils.initJavaScriptListeners(jscbClearColumFiltersFunctionName, jscbEditColumFilterFunctionName, columnFilters, this, new TViewCennikNarzDostImportPoz.TGeneralColumnFilterEditorNarzDost(this, mode));
	}	
	
	@Override
	public String getHeaderFor(Object propertyId) {
		if (mode == 1 && propertyId.equals("opis")) return "Dostawca";
		if (mode == 1 && propertyId.equals("opis2")) return "NIP";
		if (mode == 2 && propertyId.equals("opis")) return "Towar";
		if (mode == 2 && propertyId.equals("opis2")) return "KOD";
		return columnsConfig.get(propertyId).getHeader();
	}		
	
	@Override
	public String getComposedDescription(String detailDescription, Object propertyId) {
		// The header is passed twice, once for each header slot of the composed description.
		return TFilterUtils.getComposedDescription(columnsConfig.containsKey(propertyId), detailDescription, jscbEditColumFilterFunctionName, getHeaderFor(propertyId), getHeaderFor(propertyId), propertyId);
	}	
	
}
