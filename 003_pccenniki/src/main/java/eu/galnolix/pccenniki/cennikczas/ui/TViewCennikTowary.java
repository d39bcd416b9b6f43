/*
 * Shows and edits the goods rows (CennikTowar) of one time-limited price list, as a multi-select
 * table inside its parent TItemCennik item module. The table is filtered to the parent's price
 * list id and has an assortment filter panel beside it. The view becomes read-only, and its
 * toolbar empty, once the parent list's status is no longer NOWY. Goods are added through a lookup
 * sub-window whose accept callback runs TAddItem, and removed by TRemoveItem. Whole price columns
 * are rewritten through TPriceColumnEditor and this class's updatePriceProperty, which runs native
 * SQL in one transaction. When the omnibus configuration flag is on, minimum-price columns appear,
 * filled from shop documents or product notes, and the detail price cell is highlighted when it
 * exceeds that minimum.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.data.Container;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.Table;
import com.vaadin.ui.TableFieldFactory;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.ui.TAbstractImportForm;
import eu.galnolix.pccenniki.dataimport.ui.TCennikImportForm;
import eu.galnolix.pccenniki.pcm.data.TIconProviderAsortAccessType;
import eu.galnolix.pccenniki.pcm.ui.TItemTowar;
import eu.galnolix.pccenniki.pcm.ui.TViewFilterAsort;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.enums.TKolejnoscNotatki;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikSklep;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.pcmdb.model.TCennikTowarPK;
import eu.galnolix.pcmdb.model.TOmnibusMinCenaDokInfo;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TAppException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IViewLookupResultHandler so that the goods lookup opened by addItem can hand its
 * selection back through handleViewLookupAccept.
 */
public class TViewCennikTowary extends TViewCennikPoz implements
		IViewLookupResultHandler {

	private static final long serialVersionUID = -1143892371929390257L;

	/**
	 * Action id that doRunToolbarAction routes to importujCeny. It must differ from the ids 3 and
	 * 5 used for the add and delete descriptors, which fall through to the superclass.
	 */
	private static final int TA_IMPORT_ITEM = 20;

	public TViewCennikTowary(TItemCennik cennik) {
		super(cennik, TCennikTowar.class);
		// omnibus is assigned here, after the field initializer of the omnibus field has already
		// run, so the value read from configuration is kept. It is set before the column settings
		// are loaded because loadDefaultColumnSettings uses it to decide whether the minimum-price
		// columns exist.
		TPCMKonfigParam pcmParams = new TPCMKonfigParam(getDb());
		omnibus = pcmParams
				.getParamAsBoolean(TPCMKonfigParam.TPCMParam.pcmparObslugaCenOmnibus);

		setParentModule(cennik);
		setToolbarVisible(false);
		setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
		setVerticalFilterPanelVisible(true);
		loadAppropriateColumnSettings();
		// TFilterAsorty passes this property to TViewFilterAsort when the filter panel is built,
		// so it must be set before that panel is created.
		verticalFilterPropertyId = "towar.asort.asId";
		setDefaultIconAktywny(new ThemeResource("img/Towar16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/Towar16Del.png"));
		setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
		// Relies on setParentModule above. Without a parent the method returns early and no
		// price-list filter would be applied.
		refreshPrimaryFilterFromParent();
		IModule parent = getParentModule();
		// Only a price list still in status NOWY may be edited. refreshUI repeats this check, so a
		// status change after construction also locks the view. Neither place switches the view
		// back to an editable mode.
		if (parent instanceof TItemCennik) {
			if ((cennik.getCennik().getStatusAsEnum() != TCennik.TStatus.NOWY)) {
				setWorkMode(IDataContainer.WorkMode.READ_ONLY);
			}
		}
		setItemModuleClazz(TItemTowar.class);
	}

	/**
	 * Limits the rows to the parent price list by equality on cennikTowarPK.cennikId. With no
	 * parent, or a parent of another type, the current primary filter is left unchanged.
	 */
	@Override
	public void refreshPrimaryFilterFromParent() {
		if (getParentModule() == null) {
			return;
		}
		if (getParentModule() instanceof TItemCennik) {
			setPrimaryFilter(TJPQLFilterFactory.equal(TCennikTowar.class,
					"cennikTowarPK.cennikId", getCennikEntity().getCennikId()));
		}
	}

	@Override
	public synchronized void refreshUI() {
		if ((getCennikEntity().getStatusAsEnum() != TCennik.TStatus.NOWY)) {
			setWorkMode(IDataContainer.WorkMode.READ_ONLY);
		}
		super.refreshUI();
	}

	/**
	 * After an action, the parent item is refreshed as a whole when it exists. This view's own
	 * refreshUI runs only when there is no parent.
	 */
	@Override
	public void refreshUIAfterAction() {
		if (getItemCennik() != null) {
			getItemCennik().refreshUIAfterAction();
		} else {
			refreshUI();
		}
	}

	/**
	 * A new parent that has never been saved is saved first, because the lookup and the later
	 * insert both need its price list id. If that save fails, no lookup opens. The lookup runs in
	 * LOOKUP_MULTI mode with this view as its handler, so accepting it leads to
	 * handleViewLookupAccept and TAddItem. Assortment icons reflect the user's rights taken from
	 * the parent's permissions.
	 */
	@Override
	protected void addItem() {
		IItemModule parent = (IItemModule) getParentModule();
		if (parent.isNewItem()) {
			if (!parent.saveItem(false)) {
				return;
			}
		}
		TTowarLookupForCennik towarLookup = new TTowarLookupForCennik(
				getCennikEntity().getCennikId());
		towarLookup.setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		towarLookup.setLookupHandler(this);
		towarLookup.setAsortIconProvider(new TIconProviderAsortAccessType(
				getItemCennik().getUprawnienia().getAsortUprMap()));
		getApp().showInSubWindow(towarLookup);
	}

	@Override
	protected void deleteItem() {
		// executeWithStartDlg shows TRemoveItem's start message before the deletion runs in the
		// background.
		TRemoveItem removeItem = new TRemoveItem();
		removeItem.executeWithStartDlg();
	}

	@Override
	protected void doRunToolbarAction(IActionDescriptor actionDescr) {
		// The action id is cast to Integer. Ids other than TA_IMPORT_ITEM, including 3 and 5, are
		// handled by the superclass.
		switch ((Integer) actionDescr.getActionId()) {
		case TA_IMPORT_ITEM:
			importujCeny();
			break;
		default: {
			super.doRunToolbarAction(actionDescr);
		}
		}
	}

	private void importujCeny() {
		// Opens the import wizard for this price list with the time-limited list type and full
		// import mode. activateWizard is called after the form is shown in its sub-window.
		TCennikImportForm f = new TCennikImportForm(this, getCennikEntity()
				.getCennikId(), TCennikImportFormat.TypCennika.CZASOWY,
				TAbstractImportForm.ImportMode.FULL);
		getApp().showInSubWindow(f, true, true);
		f.activateWizard();
	}

	/**
	 * Add, import and delete are offered only while the parent price list has status NOWY.
	 * Otherwise the list is empty, which matches the read-only mode set in the constructor and in
	 * refreshUI.
	 */
	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> itemA = new ArrayList<IActionDescriptor>();

		IActionDescriptor adAddItem = new TAbstractModule.TActionDescriptor(this,
				3, "Dodaj nowe towary",
				"Dodaj nowe pozycje dla wybranych towarów", "img/add.png");
		IActionDescriptor adImportItem = new TAbstractModule.TActionDescriptor(this,
				TA_IMPORT_ITEM, "Import cen",
				"Umożliwia zaimportowanie cen z pliku xls lub xlsx.",
				"img/update.png");
		IActionDescriptor adDeleteItem = new TAbstractModule.TActionDescriptor(this,
				5, "Usuń towary", "Usuń wskazane pozycje z wykazu",
				"img/delete.png");

		IModule parent = getParentModule();
		if (parent instanceof TItemCennik) {
			TCennik cennik = ((TItemCennik) parent).getCennik();
			if (cennik.getStatusAsEnum() == TCennik.TStatus.NOWY) {
				itemA.add(adAddItem);
				itemA.add(adImportItem);
				itemA.add(adDeleteItem);
			}
		}
		return itemA;
	}

	/**
	 * Vertical filter panel holding a single assortment filter bound to verticalFilterPropertyId.
	 * The filter is inserted at index 0 of the inherited filters list, so it comes before any
	 * others. Its icons come from the parent's assortment permission map.
	 */
	protected class TFilterAsorty extends TAbstractViewModule.TVerticalFilterPanel {

		private static final long serialVersionUID = -6824996254923652363L;
		private TViewFilterAsort asortFilter = null;

		public TFilterAsorty() {
			this.asortFilter = new TViewFilterAsort(TViewCennikTowary.this,
					verticalFilterPropertyId);
			asortFilter.setIconProvider(new TIconProviderAsortAccessType(
					getItemCennik().getUprawnienia().getAsortUprMap()));
			filters.add(0, asortFilter);
		}

		protected TViewFilterAsort getAsortModule() {
			return asortFilter;
		}

		public void setupAsortFilter() {
			if (asortFilter == null) {
				return;
			}
			asortFilter.createUI();
		}

		/**
		 * The panel fills its container, and the assortment filter gets expand ratio 1 so it takes
		 * all remaining space. When asortFilter is null the panel stays empty.
		 */
		@Override
		public void init() {
			setSizeFull();

			if (asortFilter != null) {
				setupAsortFilter();
				addComponent(asortFilter);
				setExpandRatio(asortFilter, 1);
			}
		}

	}

	/**
	 * Decorates fields made by the base factory. The detail gross price field gets the omnibus
	 * alarm style through markOmnibusCeneDetField. The document info field gets a read-only style.
	 * A null field from the superclass is returned unchanged.
	 */
	protected class TCennikTableFieldFactory extends TAbstractViewModule.TTableFieldFactory {

		private static final long serialVersionUID = 3227026219930553235L;

		protected TCennikTableFieldFactory() {
			super(TViewCennikTowary.this );
		}

		@Override
		public Field<?> createField(Container container, Object itemId,
				Object propertyId, Component uiContext) {
			AbstractField<?> f = (AbstractField<?>) super.createField(
					container, itemId, propertyId, uiContext);
			if (f != null) {
				switch (propertyId.toString()) {
				case "cenaDetBrutto": {
					// Uses the entity behind the row so the alarm style reflects the row's current
					// minimum and detail prices.
					TCennikTowar e = (TCennikTowar) ((TJPAItem<?>) TViewCennikTowary.this.getDataContainer()
							.getItem(itemId)).getEntity();
					markOmnibusCeneDetField(f, e);
				}
					break;
				case "cenaMinDokInfo": {
					f.addStyleName("cennik-readonly-fld");
				}
					break;
				}
			}
			return f;
		}
	}

	/**
	 * Deletes the selected rows in the background. itemIds holds the TCennikTowarPK keys of the
	 * selection.
	 */
	protected class TRemoveItem extends TAbstractViewAction {

		private static final long serialVersionUID = -1516641726079308286L;

		private static final String MSSG_START = "Akcja spowoduje usunięcie wskazanych towarów";
		private static final String MSSG_NO_ITEMS = "Akcja nie powiodła się. <br/>Proszę wskazać przynajmniej jeden towar.";
		private static final String MSSG_PROGRESS = "Trwa usuwanie towarów z cennika. Proszę czekać...";
		private static final String MSSG_FINAL = "Usuwanie towarów z cennika zakończone pomyślnie.";

		public TRemoveItem() {
			super(TViewCennikTowary.this, "Usuwanie towarów z cennika");
			this.startMssg = MSSG_START;
			this.noItemsMssg = MSSG_NO_ITEMS;
			this.progressMssg = MSSG_PROGRESS;
			this.finalMssg = MSSG_FINAL;
			setInBackground(true);
			setProgressIndeterminate(true);
		}

		@Override
		protected void refreshUI() {
			TViewCennikTowary.this.refreshUIAfterAction();
		}

		@Override
		protected String runThreadAction() throws TAppException {
			setProgressMssg(progressMssg);
			boolean success = TViewCennikTowary.this.getDb().runInTransaction(
					new TJPASession.ITransactionCode() {

						@Override
						public void runCode(TJPASession se) throws Exception {
							// The keys are split into a price-list id list and a goods id list,
							// and rows matching both IN lists are deleted. Every row in this view
							// has the same price list id because of the primary filter. For
							// example, keys (7,101) and (7,102) give price-list ids 7,7 and goods
							// ids 101,102, which deletes exactly those two rows.
							Collection<TCennikTowarPK> cennikTows = itemIds;
							Collection<Object> towIds = new ArrayList<Object>();
							Collection<Object> cennikIds = new ArrayList<Object>();
							for (TCennikTowarPK cennikTowPK : cennikTows) {
								towIds.add(cennikTowPK.getTowId());
								cennikIds.add(cennikTowPK.getCennikId());
							}
							se.executeNativeQuery(
									" DELETE FROM CennikTowar "
											+ "WHERE CennikId IN(?1) "
											+ " AND TowId IN(?2) ",
									new Object[] {
											TObjectUtil
													.getElementsSeparatedByComa(cennikIds),
											TObjectUtil
													.getElementsSeparatedByComa(towIds) });
						}
					}).isSuccess();

			// An empty message on failure means no success text is shown.
			return success ? finalMssg : "";
		}

		@Override
		protected boolean processItem(TJPASession se, Object towId)
				throws TAppException {
			// Not used
			return false;
		}

	}

	/**
	 * Inserts one CennikTowar row per chosen good, in the background and in one transaction.
	 */
	protected class TAddItem extends TAbstractModuleAction {

		private static final long serialVersionUID = -2150648744202351544L;

		Collection<Object> towIds = null;

		public TAddItem(Collection<Object> towIds) {
			super(TViewCennikTowary.this, "Dodawanie towarów do cennika");
			this.towIds = towIds;
			setInBackground(true);
			setProgressIndeterminate(true);
		}

		@Override
		protected String runThreadAction() throws TPCCennikiException {
			setProgressMssg("Trwa dodawanie pozycji dla towarów... ");
			boolean success = TViewCennikTowary.this.getDb().runInTransaction(
					new TJPASession.ITransactionCode() {

						@Override
						public void runCode(TJPASession se) throws Exception {
							// Each new row copies the good's VAT rate, four sale prices, purchase
							// price and active flag from Towar. The four minimum prices come from
							// dbo.ExtractPriceFromNotatka applied to the good's note row with the
							// fixed kolejnosc value, using field indexes 0 to 3, or 0.0 when no
							// such note exists. The not exists clause skips goods already on this
							// list, so adding the same good twice leaves its existing row
							// untouched. Parameters ?1 and ?3 are both the price list id.
							se.executeNativeQuery(
									"insert into CennikTowar"
											+ "(TowId,stawka,CennikId,CenaDet,CenaHurt,CenaNoc,CenaDod,MinCenaDet,MinCenaHurt,MinCenaNoc,MinCenaDod,CenaEw,Aktywny)"
											+ " select T.TowId,t.stawka,?1,T.CenaDet,T.CenaHurt,T.CenaNoc,T.CenaDod"
											+ ",case when n.tekst is null then 0.0 else dbo.ExtractPriceFromNotatka(n.tekst,0) end"
											+ ",case when n.tekst is null then 0.0 else dbo.ExtractPriceFromNotatka(n.tekst,1) end"
											+ ",case when n.tekst is null then 0.0 else dbo.ExtractPriceFromNotatka(n.tekst,2) end"
											+ ",case when n.tekst is null then 0.0 else dbo.ExtractPriceFromNotatka(n.tekst,3) end"
											+ ",T.CenaEw,T.Aktywny "
											+ " from Towar T left outer join Notatki n on T.towId = n.towId and n.kolejnosc=154"
											+ " where T.TowId IN(?2)"
											+ " and not exists (select * from CennikTowar CT where CT.TowId = T.TowId"
											+ " and CT.CennikId = ?3)",

									new Object[] {
											getCennikEntity().getCennikId(),
											TObjectUtil
													.getElementsSeparatedByComa(towIds),
											getCennikEntity().getCennikId() });
						}
					}).isSuccess();
			return success ? "Dodanie pozycji do cennika "
					+ getCennikEntity().getNumer()
					+ " zakończone pomyślnie"
					: " Wystąpił błąd podczas dodawania towarów";
		}

		@Override
		protected void refreshUI() {
			TViewCennikTowary.this.refreshUIAfterAction();
		}

	}

	@Override
	public void handleViewLookupAccept(IViewModule m) {
		if (m instanceof TTowarLookupForCennik) {
			TAddItem addAction = new TAddItem(
					((TTowarLookupForCennik) m).getSelectedIds());
			addAction.execute();
		}
	}

	@Override
	public void handleViewLookupCancel(IViewModule m) {
		// Nothing to do
	}

	/**
	 * Both helpers assume the parent is a TItemCennik and would fail with a cast error otherwise.
	 */
	protected TItemCennik getItemCennik() {
		return (TItemCennik) getParentModule();
	}

	protected TCennik getCennikEntity() {
		return ((TItemCennik) getParentModule()).getCennik();
	}

	/**
	 * A row is editable when the parent allows price edits for the assortment of the row's good.
	 * getItemIcon uses the same test to pick the active or inactive icon.
	 */
	@Override
	protected boolean isItemEditable(Object itemId) {
		TCennikTowar t = (TCennikTowar) (((TJPAItem<?>) getDataContainer()
				.getItem(itemId)).getEntity());
		return getItemCennik().isPriceEditable(t.getTowar().getAsort().getAsId());
	}

	/**
	 * The price-list type is read from the parent's live form field on tab "Dane ogólne", not from
	 * the saved entity, so an unsaved type change takes effect at once. For a sales-price list
	 * (CENY_SPRZEDAZY) the purchase price is locked. For a purchase-price list (CENY_ZAKUPU) the
	 * sale and minimum prices are locked. For CENY_OBIE both groups stay editable. The document
	 * info column is never editable.
	 */
	@Override
	protected boolean isPropertyEditable(Object itemId, Object propertyId) {

		if (!super.isPropertyEditable(itemId, propertyId)) {
			return false;
		}

		TItemCennik c = (TItemCennik) getParentModule();

		if (propertyId.equals("cenaEwNetto")) {
			Field<?> f = c.getField("Dane ogólne", "typHzcAsEnum");
			return !TCennik.TTypHzc.CENY_SPRZEDAZY.equals(f.getValue());
		} else if (propertyId.equals("cenaDetBrutto")
				|| propertyId.equals("cenaHurtBrutto")
				|| propertyId.equals("cenaNocBrutto")
				|| propertyId.equals("cenaDodBrutto")
				||

				propertyId.equals("minCenaDetBrutto")
				|| propertyId.equals("minCenaHurtBrutto")
				|| propertyId.equals("minCenaNocBrutto")
				|| propertyId.equals("minCenaDodBrutto")) {

			Field<?> f = c.getField("Dane ogólne", "typHzcAsEnum");
			return !TCennik.TTypHzc.CENY_ZAKUPU.equals(f.getValue());

		} else if (propertyId.equals("cenaMinDokInfo")) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected Resource getItemIcon(Object ItemId) {
		if (isItemEditable(ItemId)) {
			return getDefaultIconAktywny();
		}
		return getDefaultIconNieaktywny();
	}

	/**
	 * Maps each price property to an UPDATE of the matching CennikTowar column through
	 * dbo.cennikPodstWyliczCena. ?1 is the procedure id, ?2 the procedure value, ?3 the price list
	 * id and ?4 the goods id list. Each minimum column passes the same source columns as its
	 * regular counterpart; for example, minCenaDet uses t.cenaDet and ct.cenaDet. An unknown
	 * property yields null.
	 */
	private String getAppriopriateSQL(String propertyId) {

		if (propertyId.equals("cenaDetBrutto")) {
			return "update CennikTowar set cenaDet =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaDet, t.cenaDet, t.cenaEw, ct.cenaDet, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("minCenaDetBrutto")) {
			return "update CennikTowar set minCenaDet =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaDet, t.cenaDet, t.cenaEw, ct.cenaDet, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("cenaHurtBrutto")) {
			return "update CennikTowar set cenaHurt =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaHurt, t.cenaDet, t.cenaEw, ct.cenaHurt, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("minCenaHurtBrutto")) {
			return "update CennikTowar set minCenaHurt =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaHurt, t.cenaDet, t.cenaEw, ct.cenaHurt, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("cenaNocBrutto")) {
			return "update CennikTowar set cenaNoc =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaNoc, t.cenaDet, t.cenaEw, ct.cenaNoc, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("minCenaNocBrutto")) {
			return "update CennikTowar set minCenaNoc =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaNoc, t.cenaDet, t.cenaEw, ct.cenaNoc, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("cenaDodBrutto")) {
			return "update CennikTowar set cenaDod =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaDod, t.cenaDet, t.cenaEw, ct.cenaDod, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("minCenaDodBrutto")) {
			return "update CennikTowar set MinCenaDod =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaDod, t.cenaDet, t.cenaEw, ct.cenaDod, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";

		} else if (propertyId.equals("cenaEwNetto")) {
			return "update CennikTowar set cenaEw =  dbo.cennikPodstWyliczCena(?1, ?2, ct.stawka, t.cenaEw, t.cenaDet, t.cenaEw, ct.cenaEw, ct.cenaDet, ct.cenaEw, null, null, null) from CennikTowar ct, Towar t where ct.towid = t.towid "
					+ " and ct.cennikId =?3 "
					+ " and ct.towid in (?4)";
		} else {
			return null;
		}

	}

	@Override
	protected void handleFieldValueChangeNotAllowingNegative(
			final TAbstractViewModule.TFieldData data, final boolean allowZero) {
		Object value = data.getValue();
		// Outside the head office (isCentrala false), an empty string is accepted as is, without
		// the numeric checks.
		if (!getDb().isCentrala() && value.equals("")) {
			handleFieldValueChangeFinal(data);
		} else {
			if (value instanceof String) {
				try {
					// Parsing uses Double.parseDouble, so "12.50" is accepted but "12,50" raises
					// NumberFormatException and is reported as an invalid value. After every
					// rejection the row cache is refreshed so the cell shows the stored value
					// again.
					Double price = Double.parseDouble(value.toString());
					if (price < 0) {
						getApp().showErrorNotification(
								"Wprowadzono wartość ujemną!!!");
						getTable().refreshRowCache();
					} else if (allowZero == false && price == 0) {
						getApp().showErrorNotification(
								"Wprowadzono wartość 0 !!!");
						getTable().refreshRowCache();
					} else {

						// When the detail minimum differs from the stored database value, compared
						// after rounding the entity value to 4 places with HALF_UP, the document
						// details in inne are cleared. A typed minimum no longer comes from the
						// document that updatePriceProperty recorded there. For example, stored
						// 12.3400 and entity 12.5 give 12.5000, which differs, so inne is cleared.
						if (data.getPropertyId().equals("minCenaDetBrutto")) {
							TCennikTowar e = (TCennikTowar) ((TJPAItem<?>) getDataContainer()
									.getItem(data.getItemId())).getEntity();
							TCennikTowar ct = getDb()
									.getEntity(TCennikTowar.class,
											data.getItemId());
							if (ct.getMinCenaDet().compareTo(
									e.getMinCenaDet().setScale(4,
											RoundingMode.HALF_UP)) != 0) {
								if (!TObjectUtil.nullOrEmpty(e.getInne())) {
									e.setInne("");

								}
							}
						}

						handleFieldValueChangeFinal(data);
					}
				} catch (NumberFormatException e) {
					getApp().showErrorNotification(
							"Wprowadzono niepoprawną wartość !!!");
					getTable().refreshRowCache();
				}
			} else {
				// Values that are not strings are passed on without any sign or zero check.
				handleFieldValueChangeFinal(data);
			}
		}
	}

	@Override
	protected void editColumn(Table.HeaderClickEvent event) {
		Object propertyId = event.getPropertyId();

		if (propertyId.equals("cenaEwNetto")) {
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.KWOTA_AS_IT_IS, null);
			pe.enableProcedure(TProcedure.PROCENT_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_NETTO);
			pe.enableProcedure(TProcedure.PROCENT_CENNIK, "cenaEwNetto");
			pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "cenaDetBrutto");
			pe.setDefaultProcedure(TProcedure.KWOTA_AS_IT_IS);
			pe.edit();
		} else if (propertyId.equals("cenaDetBrutto")) {
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.KWOTA, null);
			pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaDetBrutto");
			pe.enableProcedure(TProcedure.PROCENT_CENNIK, "cenaDetBrutto");
			pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "cenaEwBrutto");
			pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "cenaEwBrutto");
			pe.setDefaultProcedure(TProcedure.KWOTA);
			pe.edit();
		} else if (propertyId.equals("cenaHurtBrutto")) {
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.KWOTA, null);
			pe.enableProcedure(TProcedure.PROCENT_WYKAZ,
					"towar.cenaHurtBrutto");
			pe.enableProcedure(TProcedure.PROCENT_CENNIK, "cenaHurtBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "cenaDetBrutto");
			pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "cenaEwBrutto");
			pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "cenaEwBrutto");
			pe.setDefaultProcedure(TProcedure.KWOTA);
			pe.edit();
		} else if (propertyId.equals("cenaNocBrutto")) {
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.KWOTA, null);
			pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaNocBrutto");
			pe.enableProcedure(TProcedure.PROCENT_CENNIK, "cenaNocBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "cenaDetBrutto");
			pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "cenaEwBrutto");
			pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "cenaEwBrutto");
			pe.setDefaultProcedure(TProcedure.KWOTA);
			pe.edit();
		} else if (propertyId.equals("cenaDodBrutto")) {
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.KWOTA, null);
			pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaDodBrutto");
			pe.enableProcedure(TProcedure.PROCENT_CENNIK, "cenaDodBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "cenaDetBrutto");
			pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "cenaEwBrutto");
			pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					TCennikTowar.P_TOW_CENA_ZAK_BRUTTO);
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "cenaEwBrutto");
			pe.setDefaultProcedure(TProcedure.KWOTA);
			pe.edit();
		} else if (propertyId.equals("minCenaDetBrutto")) {
			// The detail minimum offers three procedures: the document minimum (the default), a
			// plain amount, and the notes-based value. Its caption shows the start of the document
			// window from calculateOmnibusStartDate. The other minimum columns offer only the
			// amount and the notes-based value.
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.DOK_OMNIBUS, null);
			pe.enableProcedure(TProcedure.KWOTA, null);
			pe.enableProcedure(TProcedure.WYK_OMNIBUS, null);
			pe.setProcedureCaption(TProcedure.DOK_OMNIBUS,
					"Minimalna cena z dokumentów od dnia "
							+ DateUtil.dateInDefaultFormat(calculateOmnibusStartDate()));

			pe.setDefaultProcedure(TProcedure.DOK_OMNIBUS);
			pe.edit();
		} else if (propertyId.equals("minCenaHurtBrutto")
				|| propertyId.equals("minCenaNocBrutto")
				|| propertyId.equals("minCenaDodBrutto")) {
			TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
			pe.enableProcedure(TProcedure.KWOTA, null);
			pe.enableProcedure(TProcedure.WYK_OMNIBUS, null);

			pe.setDefaultProcedure(TProcedure.KWOTA);
			pe.edit();
		} else {
			super.editColumn(event);
		}
	}

	/**
	 * Runs all updates for one column edit in its own JPA session and transaction. Any exception
	 * rolls back, closes the session and is rethrown; otherwise everything is committed together.
	 */
	@Override
	public void updatePriceProperty(Object propertyId, TProcedure proc,
			Object procValue, Collection<? extends TEntity> ids)
			throws RuntimeException {

		// The ids are the selected TCennikTowarPK keys. Only the goods ids are used, because the
		// price list id always comes from the current list.
		Collection<TCennikTowarPK> pozIds = (Collection) ids;
		ArrayList<Object> towIds = new ArrayList<Object>();
		for (TCennikTowarPK id : pozIds) {
			towIds.add(id.getTowId());
		}
		String sql = getAppriopriateSQL(propertyId.toString());
		TJPASession se = getApp().getDb().createJPASession();

		se.startTransaction();

		try {
			// The document minimum needs the active shops linked to this price list. With none, an
			// error is shown, the transaction is rolled back and nothing changes. The search
			// window runs from 30 days before the start of sales prices to that start date.
			if (proc.equals(TProcedure.DOK_OMNIBUS)) {
				TItemCennik cennik = (TItemCennik) getParentModule();
				Collection<TCennikSklep> cennikSklepy = getDb()
						.getEntityList(
								TCennikSklep.class,
								TJPQLFilterFactory
										.and(new IJPQLFilter[] {
												TJPQLFilterFactory
												.equal(TCennikSklep.class,
														"cennik.cennikId",
														cennik.getCennik()
																.getCennikId()),
												TJPQLFilterFactory.equal(
														TCennikSklep.class,
														"aktywny",
														TEntity.TBoolean.TAK.getValue()) }),
								null);
				if (TObjectUtil.nullOrEmpty(cennikSklepy)) {
					getApp().showError(
							"Akcja niemożliwa.<br/>Proszę ustalić sklepy w promocji.");
					se.rollback();
					se.close();
					return;
				}
				ArrayList<Object> sklepyIds = new ArrayList<Object>();
				for (TCennikSklep cs : cennikSklepy) {
					sklepyIds.add(cs.getSklep().getPK());
				}
				Map<Object, TOmnibusMinCenaDokInfo> cenyMin = findOmnibusMinPricesFromDok(
						towIds, sklepyIds, calculateOmnibusStartDate(),
						cennik.getCennik().getDataPoczCenySp());
				for (TCennikTowarPK pc : pozIds) {
					TOmnibusMinCenaDokInfo oc = cenyMin.get(pc.getTowId());

					// A good with a document price gets that gross minimum through the KWOTA
					// procedure, and its document details are written to inne. A good with no
					// qualifying document falls back to the catalogue detail gross price of the
					// good, and inne is cleared.
					if (null != oc) {
						se.executeNativeQuery(
								sql,
								new Object[] {
										TProcedure.KWOTA.getValue().toString(),
										oc.getCena().toString(), getCennikEntity().getCennikId().toString(),
										pc.getTowId().toString() });
						se.executeNativeQuery("update CennikTowar set inne = '?1' where cennikId = ?2 and towId = ?3",
												new Object[] {oc.toDbValue(), getCennikEntity().getCennikId().toString(), pc.getTowId().toString() });

					} else {
						
						TCennikTowar t = (TCennikTowar) (((TJPAItem<?>) getDataContainer()
								.getItem(pc)).getEntity());
						
						BigDecimal c = t.getTowar().getCenaDetBrutto()
								.asBigDecimal();
						
						
						se.executeNativeQuery(
								sql,
								new Object[] {
										TProcedure.KWOTA.getValue().toString(),
										c.toString(), getCennikEntity().getCennikId().toString(),
										pc.getTowId().toString() });
						
						se.executeNativeQuery("update CennikTowar set inne = '?1' where cennikId = ?2 and towId = ?3", new Object[]{"", getCennikEntity().getCennikId().toString(), pc.getTowId().toString()});
					}

				}

			} else if (proc.equals(TProcedure.WYK_OMNIBUS)) {
				// The property selects the price level whose note field and catalogue price are
				// used. Unlisted properties keep CENA_DET.
				TPCMUtils.TPoziomCen poziomCen = TPCMUtils.TPoziomCen.CENA_DET;
				switch (propertyId.toString()) {
				case "minCenaDetBrutto":
					poziomCen = TPCMUtils.TPoziomCen.CENA_DET;
					break;
				case "minCenaHurtBrutto":
					poziomCen = TPCMUtils.TPoziomCen.CENA_HURT;
					break;
				case "minCenaDodBrutto":
					poziomCen = TPCMUtils.TPoziomCen.CENA_DOD;
					break;
				case "minCenaNocBrutto":
					poziomCen = TPCMUtils.TPoziomCen.CENA_NOC;
					break;
				default:
					break;
				}
				Map<Object, BigDecimal> cenyMin = findOmnibusMinPricesFromWyk(
						towIds, poziomCen);

				// Every selected row is set through KWOTA to the notes-based gross price, and inne
				// is cleared because the value does not come from a document.
				for (TCennikTowarPK pc : pozIds) {
					BigDecimal cena = cenyMin.get(pc.getTowId());

					se.executeNativeQuery(
							sql,
							new Object[] {
									TProcedure.KWOTA.getValue().toString(),
									cena.toString(), getCennikEntity().getCennikId().toString(),
									pc.getTowId().toString() });
					se.executeNativeQuery("update CennikTowar set inne = '?1' where cennikId = ?2 and towId = ?3",
											new Object[] {"", getCennikEntity().getCennikId().toString(),
													 pc.getTowId().toString() });

				}
			} else {

				// Other procedures update goods in batches of 1000 ids, all within the same
				// transaction. For 2500 ids, count is 2 and the loop covers [0,1000), [1000,2000)
				// and [2000,2500). With exactly 1000 ids there is one batch. With 999 ids, count
				// is 0 and a single statement covers all of them.
				int count = towIds.size() / 1000;
				if (count > 0) {
					for (int i = 0; i < towIds.size(); i += 1000) {
						se.executeNativeQuery(
								sql,
								new Object[] {
										proc.getValue().toString(),
										procValue.toString(),getCennikEntity().getCennikId().toString(),
										TObjectUtil.getElementsSeparatedByComa(towIds.subList(i,
														i + 1000 < towIds.size() ? (i + 1000)
																: towIds.size())) });
						se.executeNativeQuery("update CennikTowar set inne = '?1' where cennikId = ?2 and towId in (?3)",
								new Object[] {"", getCennikEntity().getCennikId().toString(),
										TObjectUtil.getElementsSeparatedByComa(towIds.subList(i,
												i + 1000 < towIds.size() ? (i + 1000)
														: towIds.size())) });
					}
				} else {
					se.executeNativeQuery(sql,
							new Object[] {
									proc.getValue().toString(),
									procValue.toString(),getCennikEntity().getCennikId().toString(),
									TObjectUtil.getElementsSeparatedByComa(towIds) });
					se.executeNativeQuery("update CennikTowar set inne = '?1' where cennikId = ?2 and towId in (?3)",
												new Object[] {"", getCennikEntity().getCennikId().toString(),
														TObjectUtil.getElementsSeparatedByComa(towIds) });
				}

			}

			se.commit();
			se.close();

		} catch (Exception e) {
			se.rollback();
			se.close();
			throw e;
		}
	}

	/**
	 * The row key is composite, but the item module set in the constructor is TItemTowar. Passing
	 * the goods id therefore opens the good itself, not the price-list row.
	 */
	@Override
	public void editItem(Object id) {
		TCennikTowarPK pk = (TCennikTowarPK) id;
		super.editItem(pk.getTowId());
	}

	@Override
	public int getViewId() {
		return 25;
	}

	protected boolean omnibus = false;

	/**
	 * Returns the date 30 days before the start of the parent list's sales prices. It is both the
	 * start of the document search and the date shown in the editor caption.
	 */
	protected Date calculateOmnibusStartDate() {
		TItemCennik cennik = (TItemCennik) getParentModule();
		Date dataKonc = cennik.getCennik().getDataPoczCenySp();
		return DateUtil.dateBefore(dataKonc, 30);
	}

	/**
	 * refreshUI runs after the base UI is built so that the read-only check is applied to the
	 * created table.
	 */
	@Override
	protected void doCreateUI() {
		super.doCreateUI();
		refreshUI();
	}

	/**
	 * Returns the lowest gross price per good found in document positions of the given shops
	 * between the two dates, together with the document id, shop id and document number. Returns
	 * null if the query fails.
	 */
	protected Map<Object, TOmnibusMinCenaDokInfo> findOmnibusMinPricesFromDok(
			Collection<Object> towIds, Collection<Object> sklepyIds,
			Date dataPocz, Date dataKonc) {
		Map<Object, TOmnibusMinCenaDokInfo> result = new HashMap<Object, TOmnibusMinCenaDokInfo>();

		JDBCEngine engine = new JDBCEngine(getDb());
		String sql = buildPozDokOmnibusSql(towIds, sklepyIds);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = engine.getJDBCConnection().prepareStatement(sql);
			// Only the two dates are bound parameters. The goods and shop ids are already written
			// into the SQL text by buildPozDokOmnibusSql.
			stmt.setDate(1, new java.sql.Date(dataPocz.getTime()));
			stmt.setDate(2, new java.sql.Date(dataKonc.getTime()));
			rs = stmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					BigDecimal cenaDet = rs.getBigDecimal("cenaDet");
					BigDecimal cenaPoRab = rs.getBigDecimal("cenaPoRab");
					int stawka = rs.getInt("stawka");
					int typDok = rs.getInt("typDok");
					int opcja2 = rs.getInt("opcja2");
					int poziomCen = rs.getInt("poziomCen");
					long towId = rs.getLong("towId");
					long dokId = rs.getLong("SklepDokId");
					long sklepId = rs.getLong("SklepId");
					String nrDok = rs.getString("NrDok");

					BigDecimal cenaNetto = cenaDet;
					// For price-change documents, rows where neither poziomCen nor opcja2 is the
					// detail level are skipped. When both are the detail level and both prices are
					// non-zero, the smaller is used; for example, cenaDet 10.00 and cenaPoRab 8.00
					// give 8.00. Otherwise cenaPoRab is used when poziomCen is detail and it is
					// non-zero, else cenaDet. Other document types always use cenaDet.
					if (typDok == TPCMUtils.TTypDokEnum.PRZECENA.getValue()) {
						if (poziomCen != TPCMUtils.TPoziomCen.CENA_DET.getValue()
								&& opcja2 != TPCMUtils.TPoziomCen.CENA_DET.getValue()) {
							continue;
						} else if (poziomCen == TPCMUtils.TPoziomCen.CENA_DET.getValue()
								&& opcja2 == TPCMUtils.TPoziomCen.CENA_DET.getValue()
								&& cenaPoRab.compareTo(BigDecimal.ZERO) != 0
								&& cenaDet.compareTo(BigDecimal.ZERO) != 0) {
							cenaNetto = cenaDet.compareTo(cenaPoRab) <= 0 ? cenaDet
									: cenaPoRab;
						} else if (poziomCen == TPCMUtils.TPoziomCen.CENA_DET.getValue()
								&& cenaPoRab.compareTo(BigDecimal.ZERO) != 0) {
							cenaNetto = cenaPoRab;
						} else if (opcja2 == TPCMUtils.TPoziomCen.CENA_DET.getValue()
								&& cenaDet.compareTo(BigDecimal.ZERO) != 0) {
							cenaNetto = cenaDet;
						}
					}
					// Zero prices are skipped, so they can never become the minimum.
					if (cenaNetto.compareTo(BigDecimal.ZERO) == 0) {
						continue;
					}
					BigDecimal cenaBrutto = TPCMUtils.nettoDoBrutto(stawka, cenaNetto);

					// A later document replaces the stored one only when its gross price is
					// strictly lower, so on a tie the first document read is kept.
					if (result.containsKey(towId)) {
						TOmnibusMinCenaDokInfo oc = result.get(towId);
						if (oc.getCena().compareTo(cenaBrutto) > 0) {
							oc.setCena(cenaBrutto);
							oc.setDokId(dokId);
							oc.setSklepId(sklepId);
							oc.setNrDok(nrDok);
							result.put(towId, oc);
						}
					} else {

						TOmnibusMinCenaDokInfo oc = new TOmnibusMinCenaDokInfo();
						oc.setCena(cenaBrutto);
						oc.setDokId(dokId);
						oc.setSklepId(sklepId);
						oc.setNrDok(nrDok);
						result.put(towId, oc);
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (rs != null) {
				try {
					stmt.close();
					rs.close();
					engine.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Builds the document-position query by joining headers, positions and shop goods. The shop
	 * restriction is added only when shop ids are given. Only active documents dated within the
	 * two inclusive bounds are read, and the document types listed in escapeTypDok are excluded.
	 * The goods ids are placed directly into the SQL text.
	 */
	protected String buildPozDokOmnibusSql(Collection<Object> towIds,
			Collection<Object> sklepyIds) {
		Short[] escapeTypDok = { TPCMUtils.TTypDokEnum.ALUL_PAR_DF.getValue(),
				TPCMUtils.TTypDokEnum.STORNO_DF.getValue(),
				TPCMUtils.TTypDokEnum.ZAMROZONA_PRZECENA.getValue(),
				TPCMUtils.TTypDokEnum.FAKT_FORM.getValue(),
				TPCMUtils.TTypDokEnum.KOPIA_FAKT_FORM.getValue(),
				TPCMUtils.TTypDokEnum.FAKT_KOR_FORM.getValue(),
				TPCMUtils.TTypDokEnum.FAKT_PRO_FORMA.getValue(),
				TPCMUtils.TTypDokEnum.KONTRAKT_DOST.getValue(),
				TPCMUtils.TTypDokEnum.CENTR_KONTRAKT_DOST.getValue(),
				TPCMUtils.TTypDokEnum.KONTRAKT_WIELU_DOST.getValue(),
				TPCMUtils.TTypDokEnum.BLOKADA.getValue(),
				TPCMUtils.TTypDokEnum.KOLEJKA_FIFO.getValue(),
				TPCMUtils.TTypDokEnum.KOREKTA_FIFO.getValue(),
				TPCMUtils.TTypDokEnum.KOREKTA_PARTII_ZAMK_DNIA.getValue(),
				TPCMUtils.TTypDokEnum.WYNIKI_NAPRAWY_STANOW.getValue(),
				TPCMUtils.TTypDokEnum.CENNIK_PRODUCENTA.getValue(),
				TPCMUtils.TTypDokEnum.KONTRAKT_D_Z_ILOSCIA.getValue(),
				TPCMUtils.TTypDokEnum.CENTR_KONTRAKT_D_Z_ILOSCIA.getValue(),
				TPCMUtils.TTypDokEnum.ZAMROZENIE_W_BAZIE.getValue(),
				TPCMUtils.TTypDokEnum.ZAMROZENIE_POS_W_BAZIE.getValue(),
				TPCMUtils.TTypDokEnum.WZORZEC.getValue(),
				TPCMUtils.TTypDokEnum.ROBOCZY_NOWY_ROK.getValue(),
				TPCMUtils.TTypDokEnum.DANE_Z_INWENTARYZATORA.getValue(),
				TPCMUtils.TTypDokEnum.DOK_Z_MOBILNEGO_MAGAZYNIERA.getValue() };

		StringBuilder sb = new StringBuilder();
		sb.append("select PD.CenaDet as cenaDet, PD.Stawka as stawka, PD.CenaPoRab as cenaPoRab, D.TypDok as typDok, D.PoziomCen as poziomCen, D.Opcja2 as opcja2, ST.TowId as towId, D.SklepId, D.SklepDokId, D.NrDok\r\n");
		sb.append("  from SklepDok D, SklepPozDok PD, SklepTowar ST \r\n");
		sb.append("  where D.SklepDokId = PD.SklepDokId and D.SklepId = PD.SklepId\r\n");
		sb.append("   and ST.SklepTowId = PD.SklepTowId and ST.SklepId = PD.SklepId \r\n");
		if (!TObjectUtil.nullOrEmpty(sklepyIds)) {
			// No line break follows the shop list, but the next clause starts with spaces, which
			// keeps the SQL tokens apart.
			sb.append("  and D.SklepId in (");
			sb.append(TObjectUtil.getElementsSeparatedByComa(sklepyIds));
			sb.append(")");
		}
		sb.append("  and D.Aktywny <> 0 \r\n");
		sb.append("  and D.Data >= ?");
		sb.append("\r\n and D.Data <= ?");
		sb.append("\r\n and D.TypDok not in (");
		sb.append(TObjectUtil.getElementsSeparatedByComa(Arrays
				.asList(escapeTypDok)));
		sb.append(")\r\n and ST.TowId in ( ");
		sb.append(TObjectUtil.getElementsSeparatedByComa(towIds));
		sb.append(")\r\n order by ST.TowId \r\n");

		return sb.toString();
	}

	/**
	 * The left join keeps one row per good even when it has no note with the kolnotNajnizszeCenySp
	 * order, in which case tekst is null.
	 */
	protected String buildNotatkiOmnibusSql(Collection<Object> towIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("select t.towId, t.stawka, t.cenaDet, t.cenaHurt, t.cenaDod, t.cenaNoc, n.tekst ");
		sb.append("from Towar t left outer join Notatki n on t.towId = n.towId ");
		sb.append(" and n.kolejnosc = ");
		sb.append(TKolejnoscNotatki.kolnotNajnizszeCenySp.getValue().intValue());
		sb.append(" where t.towId in (");
		sb.append(TObjectUtil.getElementsSeparatedByComa(towIds));
		sb.append(") order by towId");
		return sb.toString();
	}

	/**
	 * Returns a gross price per good for the given level. The net price comes from the good's note
	 * field, or from the catalogue price of that level when the note yields zero, and is converted
	 * with the good's VAT rate. Returns null if the query fails.
	 */
	protected Map<Object, BigDecimal> findOmnibusMinPricesFromWyk(
			Collection<Object> towIds, TPCMUtils.TPoziomCen poziomCen) {

		Map<Object, BigDecimal> result = new HashMap<Object, BigDecimal>();

		JDBCEngine engine = new JDBCEngine(getDb());
		String sql = buildNotatkiOmnibusSql(towIds);
		int pole;
		// The field index must match the one used for dbo.ExtractPriceFromNotatka in TAddItem: 0
		// det, 1 hurt, 2 noc, 3 dod. The detail level and anything unmatched use 0.
		switch (poziomCen) {
		case CENA_HURT:
			pole = 1;
			break;
		case CENA_DOD:
			pole = 3;
			break;
		case CENA_NOC:
			pole = 2;
			break;
		default:
			pole = 0;
		}
		ResultSet rs = null;
		try {
			rs = engine.getQueryResultSet(sql, new Object[0]);
			if (rs != null) {
				while (rs.next()) {
					BigDecimal cenaNetto = TTowar.extractPriceFromNotatka(
							rs.getString("tekst"), pole);
					// For example, at level CENA_NOC, a note that yields zero makes the catalogue
					// cenaNoc the value used.
					if (cenaNetto.compareTo(BigDecimal.ZERO) == 0) {
						switch (poziomCen) {
						case CENA_HURT:
							cenaNetto = rs.getBigDecimal("cenaHurt");
							break;
						case CENA_DOD:
							cenaNetto = rs.getBigDecimal("cenaDod");
							break;
						case CENA_NOC:
							cenaNetto = rs.getBigDecimal("cenaNoc");
							break;
						default:
							cenaNetto = rs.getBigDecimal("cenaDet");
						}
					}
					int stawka = rs.getInt("stawka");
					long towId = rs.getLong("towId");
					BigDecimal cenaBrutto = TPCMUtils.nettoDoBrutto(stawka, cenaNetto);
					result.put(towId, cenaBrutto);

				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (rs != null) {
				try {
					rs.getStatement().close();
					rs.close();
					engine.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			}
		}

		return result;

	}

	/**
	 * The five editable price columns are always present. The five minimum and document columns
	 * are added only when omnibus is on. The catalogue prices of the good are shown with "wyk."
	 * headers so they can be compared with the list's prices.
	 */
	@Override
	public void loadDefaultColumnSettings() {
		TAbstractViewModule.TColumnParams p = null;
		p = setColumnParams("towar.nazwa");
		p.setSorted(true);
		p.setItemDescription(true);
		p.setLink(true);

		setColumnParams("aktywnyAsBoolean");
		setColumnParams("cennikTowarPK.towId");
		setColumnParams("towar.cku");
		setColumnParams("towar.indeks1");
		setColumnParams("towar.kod");

		setColumnParams(TCennikTowar.P_STAWKA_VAT);

		p = setColumnParams("cenaEwNetto", false, true);
		p = setColumnParams("cenaDetBrutto", false, true);
		p = setColumnParams("cenaHurtBrutto", false, true);
		p = setColumnParams("cenaNocBrutto", false, true);
		p = setColumnParams("cenaDodBrutto", false, true);

		if (omnibus) {
			p = setColumnParams("minCenaDetBrutto", false, true);

			setAll(p, "Min. c. det.");
			p = setColumnParams("minCenaHurtBrutto", true, true);

			setAll(p, "Min. c. hurt.");
			p = setColumnParams("minCenaNocBrutto", true, true);

			setAll(p, "Min. c. noc.");

			p = setColumnParams("minCenaDodBrutto", true, true);

			setAll(p, "Min. c. dod.");		
			p = setColumnParams("cenaMinDokInfo", true, true);
			p.setFilterable(false);
			p.setSortable(false);
			setAll(p, "Dokument");
		}

		p = setColumnParams(TCennikTowar.P_TOW_CENA_ZAK_NETTO, false);
		setAll(p, "C. zak. wyk.");

		p = setColumnParams("towar.cenaDetBrutto", false);
		setAll(p, "C. det. wyk.");

		p = setColumnParams("towar.cenaHurtBrutto", true);
		setAll(p, "C. hurt. wyk.");

		p = setColumnParams("towar.cenaNocBrutto", true);
		setAll(p, "C. noc. wyk.");

		p = setColumnParams("towar.cenaDodBrutto", true);
		setAll(p, "C. dod. wyk.");
	}

	/**
	 * Applies one label to the form field, the column header and the filter.
	 */
	private void setAll(TAbstractViewModule.TColumnParams p, String header) {
		p.setFormFieldLabel(header).setHeader(header).setFilterLabel(header);
	}

	/**
	 * Zero is accepted only for the wholesale, night and additional gross prices, compared
	 * case-insensitively. Every other property, including the detail and minimum prices, must be
	 * positive.
	 */
	@Override
	public boolean isPropertyZeroAllowed(Object propertyId) {
		return TObjectUtil.stringInIgnoreCase(propertyId + "",
				new String[] { "cenaHurtBrutto", "cenaNocBrutto", "cenaDodBrutto" });
	}

	/**
	 * Adds the alarm style when the detail minimum is below the detail price, and removes it
	 * otherwise, including when either value is null. For example, minimum 9.99 and detail 10.49
	 * raise the alarm. Nothing happens when omnibus is off.
	 */
	protected void markOmnibusCeneDetField(Component fld, TCennikTowar e) {
		if (!omnibus) {
			return;
		}
		if (null != fld) {
			if ((e.getMinCenaDetBrutto() != null)
					&& (e.getCenaDetBrutto() != null)) {
				if ((e.getMinCenaDetBrutto().compareTo(e.getCenaDetBrutto())) < 0) {
					fld.addStyleName("cennik-alarm-fld");
				} else {
					fld.removeStyleName("cennik-alarm-fld");
				}
			} else {
				fld.removeStyleName("cennik-alarm-fld");
			}
		}
	}

	@Override
	public void refreshFieldCache(TAbstractViewModule.TFieldData data) {
		// After a field of a row changes, every cached field of that row gets its read-only state
		// recomputed, because editability depends on the parent's current type.
		Map<Object, Component> m = fieldCache.get(data.getItemId());
		if (null != m) {
			for (Object p : m.keySet()) {
				m.get(p).setReadOnly(
						!isPropertyEditable(data.getItemId(), p));
				switch (p.toString()) {
					case "minCenaDetBrutto":
					case "cenaDetBrutto": {
						TCennikTowar e = (TCennikTowar) ((TJPAItem<?>) getDataContainer()
								.getItem(data.getItemId())).getEntity();
	
	
						// A change to either the minimum or the detail price restyles the detail
						// field, which is why the field is looked up by name rather than using the
						// iterated one.
						Component fld = m.get("cenaDetBrutto");
						markOmnibusCeneDetField(fld, e);
					}
						break;
				}
			}
		}
	}

	protected String verticalFilterPropertyId = "";

	/**
	 * Columns listed here get the exposed style on unselected rows. The list starts empty.
	 */
	protected List<Object> centralaPropertyIds = new ArrayList<Object>();

	@Override
	protected TAbstractViewModule.TVerticalFilterPanel doCreateVerticalFilterPanel() {
		return new TFilterAsorty();
	}

	@Override
	protected void createTable() {
		super.createTable();
		// Returning null leaves the default style. Selected rows keep the normal selection look
		// even in the listed columns.
		getTable().setCellStyleGenerator(new Table.CellStyleGenerator() {

			private static final long serialVersionUID = -9166385195241989672L;

			@Override
			public String getStyle(Table source, Object itemId,
					Object propertyId) {
				if (centralaPropertyIds.contains(propertyId)) {
					if (!isItemSelected(itemId)) {
						return "pcm-view-table-exposed-column";
					}
				}
				return null;
			}
		});
	}

	@Override
	protected void createContextMenuEdit(Table.HeaderClickEvent event, Object propId) {
		Object typ = getCennikEntity().getTypHzcAsEnum();
		if (typ.equals(TCennik.TTypHzc.CENY_OBIE)) {
			super.createContextMenuEdit(event, propId);
			return;
		}
		if (propId.equals("cenaMinDokInfo")) {
			return;
		}
		if (propId.equals("cenaEwNetto")) {
			if (typ.equals(TCennik.TTypHzc.CENY_ZAKUPU)
					|| typ.equals(TCennik.TTypHzc.CENY_OBIE)) {
				super.createContextMenuEdit(event, propId);
				return;
			}
		} else {
			if (!propId.equals("cenaEwNetto")
					&& (typ.equals(TCennik.TTypHzc.CENY_SPRZEDAZY) || typ
							.equals(TCennik.TTypHzc.CENY_OBIE))) {
				super.createContextMenuEdit(event, propId);
				return;
			}
		}
	}

	@Override
	protected TableFieldFactory createTableFieldFactory() {
		return new TCennikTableFieldFactory();
	}

}
