/*
 * Lists the shops a price list is assigned to, as TCennikSklep rows filtered by the parent price
 * list's id. The parent must be a TItemCennik: getCennik returns null otherwise, and the
 * constructor and toolbar code call methods on its result. Adding opens a shop lookup, and the
 * accepted shops are inserted or reactivated in one transaction. Removing goes through
 * TRemoveItem, which marks links inactive rather than deleting them. Add and remove actions appear
 * only while the price list has status NOWY, and finished, active or approved lists are shown with
 * no selection.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.pcm.ui.TItemSklep;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikSklep;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TViewCennikSklepy extends TAbstractViewModule implements
		IViewLookupResultHandler {

	private static final long serialVersionUID = -5791067123302317123L;
	protected Resource iconSklepNieaktywny = null;

	/**
	 * The parent is set first because loadAppropriateColumnSettings and getCennik run after it.
	 */
	public TViewCennikSklepy(IItemModule parent) {
		super(TCennikSklep.class);
		setParentModule(parent);
		loadAppropriateColumnSettings();
		switch (getCennik().getStatusAsEnum()) {
		case ZAKONCZONY:
		case AKTYWNY:
		case ZATWIERDZONY:
			setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
			break;
		default:
			break;
		}
		setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny(new ThemeResource("img/sklep16Del.png"));
		// A separate icon for links whose shop itself is inactive; it uses the same image as the
		// default inactive icon.
		iconSklepNieaktywny = new ThemeResource("img/sklep16Del.png");
		refreshPrimaryFilterFromParent();
		setToolbarVisible(true);
		setItemModuleClazz(TItemSklep.class);
	}

	public void refreshPrimaryFilterFromParent() {
		// Shows only links whose cennik.cennikId equals the parent's price list id; calling it
		// again re-reads that id.
		setPrimaryFilter(TJPQLFilterFactory
				.equal(TCennikSklep.class, "cennik.cennikId", getCennik()
						.getCennikId()));
	}

	protected TCennik getCennik() {
		if (getParentModule() == null)
			return null;
		// Exact class equality, so a subclass of TItemCennik as parent also gives null.
		if (getParentModule().getClass().equals(TItemCennik.class)) {
			return (TCennik) ((TItemCennik) getParentModule()).getEntityItem()
					.getEntity();
		} else {
			return null;
		}
	}

	@Override
	protected Resource getItemIcon(Object ItemId) {
		TCennikSklep cennikSklep = (TCennikSklep) ((TJPAItem) getDataContainer().getItem(
				ItemId)).getEntity();
		Resource icon = null;
		// Active links get the active icon. An inactive link gets the default inactive icon when
		// its shop is active, and the shop-inactive icon otherwise. Any other value gives null.
		switch (cennikSklep.getAktywnyAsBoolean()) {
		case TAK:
			icon = getDefaultIconAktywny();
			break;
		case NIE:
			if (cennikSklep.getSklep().getAktywny()
					.equals(TEntity.TBoolean.TAK.getValue()))
				icon = getDefaultIconNieaktywny();
			else
				icon = iconSklepNieaktywny;
			break;
		default:
			break;
		}
		return icon;
	}

	public String getWindowCaption() {
		return "Przydzial cennika do sklepów";
	}

	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> itemA = new ArrayList<IActionDescriptor>();
		switch (getCennik().getStatusAsEnum()) {
		case NOWY:
			IModule parent = getParentModule();
			if (parent instanceof TItemCennik) {
				itemA.addAll(Arrays.asList(
					new TAbstractModule.TActionDescriptor(this, TAdd, "Przypisz do sklepów", "Przypisz cennik do wybranych sklepów", "img/add.png"),
					new TAbstractModule.TActionDescriptor(this, TRemove, "Usuń cennik ze sklepu", "Usuń przypisanie cennika do wskazanego sklepu", "img/delete.png")
				));
			}
			break;
		default:
			break;
		}
		// Outside the head office the toolbar content is replaced by a warning label.
		if (!getApp().isCentrala()) {
			getToolbar().removeAllComponents();
			getToolbar().addComponent(new Label(
					"<font size = \"2\" color=\"red\"><b>Uwaga! wybór sklepów ma znaczenie tylko dla cen sprzedaży.</b>",
					ContentMode.HTML));
		}
		return itemA;
	}

	protected static final int TAdd = 3;

	@Override
	protected void addItem() {
		IItemModule parent = (IItemModule) getParentModule();
		// A new price list is saved first so it has an id for the lookup, and a failed save stops
		// the add.
		if (parent.isNewItem() && !parent.saveItem(false))
			return;
		TSklepLookupForCennik sklepLookup = new TSklepLookupForCennik(
				getCennik().getCennikId());
		sklepLookup.setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		sklepLookup.setLookupHandler(this);
		getApp().showInSubWindow(sklepLookup);
	}

	protected static final int TRemove = 5;

	@Override
	protected void deleteItem() {
		TRemoveItem action = new TRemoveItem();
		action.executeWithStartDlg();
	}

	@Override
	public void editItem(Object id) {
		TCennikSklep cs = (TCennikSklep) ((TJPAItem) getDataContainer()
				.getItem(id)).getEntity();
		IItemModule itemModule = new TItemSklep(cs.getSklep().getKontrId());
		getApp().showInSubWindow(itemModule);
	}

	/**
	 * For each chosen shop, looks up the link by price list id and shop id. It inserts a new link
	 * or copies the shop's active flag onto the existing one, which reactivates a removed link of
	 * an active shop. All shops share one transaction, so any exception rolls back every change.
	 * The view is refreshed in either case.
	 */
	private void addItem(Collection<TJPAItem> items) {
		if (items == null)
			return;
		TJPASession se = getDb().createJPASession();
		se.startTransaction();

		try {
			for (TJPAItem sklepItem : items) {
				TSklep sklep = (TSklep) sklepItem.getEntity();
				TCennik cennik = (TCennik) ((TItemCennik) parentModule).getEntityItem()
						.getEntity();
				final IJPQLFilter filter = TJPQLFilterFactory
						.and(TJPQLFilterFactory.equal(TCennikSklep.class,
								"cennik.cennikId", cennik.getCennikId()),
								TJPQLFilterFactory.equal(TCennikSklep.class,
										"sklep.kontrId", sklep.getKontrId()));
				TCennikSklep cennikSklep = se.getFirstEntity(
						TCennikSklep.class, filter, null);
				if (cennikSklep == null) {
					cennikSklep = new TCennikSklep();
					cennikSklep.setCennik(cennik);
					cennikSklep.setSklep(sklep);
					se.insertEntity(cennikSklep);
				} else {
					cennikSklep.setAktywny(cennikSklep.getSklep().getAktywny());
					se.updateEntity(cennikSklep);
				}
			}
			se.commit();
			se.close();
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			se.rollback();
			se.close();
		}
		refreshUI();
	}

	@Override
	public void handleViewLookupAccept(final IViewModule lookup) {
        // Only results from the shop lookup are processed.
        if(lookup instanceof TSklepLookupForCennik) 
        	addItem(lookup.getSelectedItems());			
	}	

	/**
	 * Cancelling the lookup changes nothing.
	 */
	@Override
	public void handleViewLookupCancel(IViewModule lookup) {
	}	
	
	/**
	 * Detaches the price list from each chosen shop through the base action's start dialog and
	 * messages.
	 */
	protected class TRemoveItem extends TAbstractViewAction {
		
		private static final long serialVersionUID = -1265142086100806366L;
		
		private static final String MSSG_START = "Akcja spowoduje odłączenie cennika od wskazanych sklepów."; 
		private static final String MSSG_BRAK = "Akcja nie powiodła się. <br/>Proszę wskazać przynajmniej jeden sklep.";
		private static final String MSSG_PROGRESS = "Trwa odłączanie towarów od sklepów. Proszę czekać...";
		private static final String MSSG_FINAL = "Odłączenie cennika od sklepów zakończone pomyślnie";
		
		public TRemoveItem()
		{
			super(TViewCennikSklepy.this, "Odłączanie cennika od sklepu");
		}
		@Override
		protected String getStartMssg() {
			return MSSG_START + super.getStartMssg();
		}
		@Override
		protected String getBrakMssg() {
			return MSSG_BRAK;
		}
		@Override
		protected String getFinalMssg() {
			return MSSG_FINAL;
		}
		@Override
		protected String getProgressMssg() {
			return MSSG_PROGRESS;
		}
		@Override
		protected boolean processItem(TJPASession se, Object id) throws TPCCennikiException {
			// The link row is kept with the flag set to NIE, so a later add of the same shop
			// reactivates it instead of inserting a duplicate.
			TCennikSklep cennikSklep = se.getEntity(TCennikSklep.class, id);
			cennikSklep.setAktywnyAsBoolean(TEntity.TBoolean.NIE);
			se.updateEntity(cennikSklep);
			return true;
		}
	}

	public int getViewId(){
		return 24;
	}	

	@Override
	protected void doCreateUI() {
		// Data is refreshed once the base view has built its components.
		super.doCreateUI();
		refreshUI();
	}

	@Override
	public void loadDefaultColumnSettings() {
		TColumnParams params;
		// The shop name column is sorted, shows the item description and acts as a link; the other
		// columns keep default parameters.
		params = setColumnParams("sklep.nazwa");
		params.setSorted(true);
		params.setItemDescription(true);
		params.setLink(true);
		setColumnParams("aktywnyAsBoolean");
		setColumnParams("sklep.skrot");
		setColumnParams("sklep.ulica");
		setColumnParams("sklep.miasto");
		setColumnParams("sklep.nrSklepu");
		setColumnParams("sklep.nrSeryjny");
	}
	
}
