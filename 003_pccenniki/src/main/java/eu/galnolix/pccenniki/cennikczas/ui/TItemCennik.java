/*
 * Drives the edit screen for one time-limited price list (TCennik): it builds the general-data
 * form, the shop and goods tabs, and a toolbar whose actions depend on the list's status. Saving
 * goes through TSaveAction, and the commit hooks first pull start dates forward to the current
 * minute and clear the dates the list type does not use. Withdrawal (TCancelAction) and approval
 * (TSchedule) run as inner actions, each with its own JPA session and transaction. Approval saves
 * first, then stops if the goods appear on other time lists, checks prices, and can optionally
 * assign unassigned goods to shops before approving. State shared between steps lives in fields:
 * the cached shop ids and the post-save correction message.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.ClientConnector;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBox;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikczas.data.TCennikDatesValidator;
import eu.galnolix.pccenniki.cennikczas.data.TCennikLog;
import eu.galnolix.pccenniki.cennikczas.data.TCennikTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikNumberFormatData;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.pcm.data.TAsortHierarchy;
import eu.galnolix.pccenniki.rapzmcen.data.TRapZmCenTools;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pccenniki.ui.THomePage;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikSklep;
import eu.galnolix.pcmdb.model.TNumDok;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmdb.model.TWaluta;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Item module bound to the TCennik entity; the superclass supplies the item, forms, tabs, toolbar
 * and database access used throughout.
 */
public class TItemCennik extends TAbstractItemModule {

	private static final long serialVersionUID = -7659804403210772271L;	

	/**
	 * Toolbar action ids carried by the action descriptors; doRunToolbarAction switches on the id
	 * of the clicked descriptor.
	 */
	protected static final int TA_RECALCULATE = 11;

	protected static final int TA_ACTIVATE = 12;

	protected static final int TA_TOEDIT = 13;

	protected static final int TA_CANCEL = 14;

	protected static final int TA_RESTORE = 15;

	protected static final int TA_CONFIRM = 16;

	protected static final int TA_DELETE = 17;

	protected static final int TA_PLANOWANA_ZMIANA_CEN = 18;
	// metoda SCHEDULE to zatwierdzenie cennika z mozliwoscia przydzielenia
	// towarow
	protected static final int TA_SCHEDULE = 19;

	/**
	 * Serves both as dialog text and as a marker: TSchedule.createStartDialogForm compares its
	 * message with this constant to decide whether to show the full assignment layout.
	 */
	public static final String SCHEDULE_WITH_NOT_EXISTS_CONFIRM_MESSAGE = "Uwaga nie wszystkie towary są przydzielone do wybranych sklepów! <br/>";

	/**
	 * Shown by validateHzcPricesBeforeSchedule when any goods row of the list has no purchase
	 * price (null or zero).
	 */
	private static final String MSSG_STOP_SHEDULE_BRAKCENYZAK = "Cennik nie może być zatwierdzony. Nie wszystkie towary mają ustaloną cenę zakupu!";

	/**
	 * Shown by validateHzcPricesBeforeSchedule when some goods row has all four sale prices null
	 * or zero.
	 */
	private static final String MSSG_STOP_SHEDULE_BRAKCENYSP = "Cennik nie może być zatwierdzony. Nie wszystkie towary mają ustaloną cenę sprzedaży!";

	/**
	 * Tab captions used with setContentOfTab in createModules.
	 */
	private static final String TAB_TOWARY = "Towary";
	private static final String TAB_SKLEPY = "Sklepy";

	/**
	 * The sub-views stay null for an unsaved list because createModules returns early;
	 * towaryZPodgladem wraps towary and is what the goods tab shows.
	 */
	private TViewCennikTowary towary = null;
	private TViewCennikSklepy sklepy = null;
	private HistorySection historySection = null;
	TItemCennikTowaryPozExt towaryZPodgladem = null;
	private TAsortHierarchy asortHierarchy = null;
	private TCentralaUprawnienia uprawnienia;
	/**
	 * Lazily filled cache of the primary keys of this list's active shops; null means not loaded
	 * yet, and clearSklepyIds and refreshUIAfterAction reset it so the next rights check reloads
	 * it.
	 */
	private Collection<Object> sklepyIds = null;

	/**
	 * Constructor for a new list; the rights object is built for the current user here but only
	 * loaded in doCreateUI.
	 */
	public TItemCennik() {
		super(TCennik.class);
		navActionDescr = createNavigatorActionDescr();
		asortHierarchy = new TAsortHierarchy(getDb());
		uprawnienia = new TCentralaUprawnienia(getDb(), getApp().getUserInfo().getUserId());
		setHelpId(THelpTopics.CENNIK_CZASOWY);
	}

	/**
	 * Constructor for an existing list identified by id; otherwise it sets up the same navigator
	 * descriptor, hierarchy, rights object and help topic as the no-argument constructor.
	 */
	public TItemCennik(Object id) {
		super(TCennik.class, id);
		navActionDescr = createNavigatorActionDescr();
		asortHierarchy = new TAsortHierarchy(getDb());
		uprawnienia = new TCentralaUprawnienia(getDb(), getApp().getUserInfo().getUserId());
		setHelpId(THelpTopics.CENNIK_CZASOWY);
	}

	public TCentralaUprawnienia getUprawnienia() {
		return uprawnienia;
	}

	/**
	 * Prices are editable only if the user has edit rights to every active shop of this list and
	 * to the given assortment node. Example: active shops {5, 7} with rights only to shop 5 give
	 * false whatever asId is. With no active shops, the assortment right alone decides.
	 */
	public boolean isPriceEditable(Object asId) {
		if (sklepyIds == null) {
			sklepyIds = new ArrayList<Object>();
			// Selects the CennikSklep rows of this list that are flagged aktywny = TAK; inactive
			// shop links do not restrict editing.
			IJPQLFilter f = TJPQLFilterFactory.and(
					TJPQLFilterFactory.equal(TCennikSklep.class, "cennik.cennikId", getCennik().getCennikId())
					, TJPQLFilterFactory.equal(TCennikSklep.class, "aktywny", TEntity.TBoolean.TAK.getValue()));
			Collection<TCennikSklep> eList = getDb().getEntityList(TCennikSklep.class, f, null);
			for (TCennikSklep s : eList)
				sklepyIds.add(s.getSklep().getPK());
		}
		for (Object id : sklepyIds) {
			if (!uprawnienia.hasEditRightToSklep(id))
				return false;
		}
		return uprawnienia.hasEditRightToAsort(asId);
	}
	
	/**
	 * Forces isPriceEditable to re-query the active shops on its next call, for use after the shop
	 * assignment of the list changes.
	 */
	public void clearSklepyIds() {
		sklepyIds = null;
	}

	@Override
	protected void doCreateUI() {
		// Rights are loaded before the superclass builds the UI and refreshUI runs, so any rights
		// check made during those steps sees loaded data.
		uprawnienia.load();
		super.doCreateUI();
		refreshUI();
	}

	/**
	 * The module's item always wraps a TCennik, as fixed by the TCennik.class passed to the super
	 * constructors.
	 */
	public TCennik getCennik() {
		return (TCennik) item.getEntity();
	}

	public TAsortHierarchy getAsortHierarchy() {
		return asortHierarchy;
	}

	@Override
	public void setEntityItem(Object id) {
		// The superclass loads or creates the entity first; defaults are applied only to a new,
		// unsaved list.
		super.setEntityItem(id);
		if (isNewItem()) {
			// A short-lived session is used for the currency lookup and number preview; the
			// finally block closes it even when either step throws.
			TJPASession se = getDb().createJPASession();
			try {
				@SuppressWarnings("unchecked")
				List<TWaluta> w = se.getEntityList(TWaluta.class,
						TJPQLFilterFactory.equal(TWaluta.class, "kod", "PLN"), null);
				// Defaults the currency to the first TWaluta whose kod is PLN; get(0) throws if no
				// such row exists.
				getCennik().setWaluta(w.get(0));
				// Only a provisional number for display; triggerBeforeItemSaveDbAction assigns the
				// real number from the TNumDok counter on first save.
				getCennik().setNumer(TCennikTools.getNewCennikNumber(se, false));
			} finally {
				se.close();
			}
		}
	}

	/**
	 * Static variant of the header row used by other screens: a single HTML table row with number,
	 * type and italic bold status, without the enclosing table tag.
	 */
	public static String getCennikHdrDescription(TCennik cennik) {
		return "<tr><td>Cennik: </td><td><b>" + cennik.getNumer() + " - " + cennik.getTypAsEnum().toString()
				+ " status <i><b>" + cennik.getStatusAsEnum().toString() + "</b></i></td></tr>";
	}

	/**
	 * Acts only when the module is embedded in THomePage: it re-registers under the navigator
	 * descriptor for the given target id and then refreshes that page's actions for this module.
	 */
	protected void changeNavPosition(Object targedNavActionId) {
		if (getNavContainerModule() instanceof THomePage) {
			registerNavContainerModule(getNavContainerModule(),
					getNavContainerModule().getNavigatorActionDescr(targedNavActionId));
			getNavContainerModule().refreshEmbeddedModuleNavActions(this);
		}
	}

	/**
	 * The old forms are deleted before new ones are created so field lookups by tab and property
	 * find the new fields; header and toolbar are refreshed last because both depend on the new
	 * status.
	 */
	protected void rebuildForms() {
		deleteForms();
		createForms();
		updateHeaderFrame();
		refreshToolbar();
	}

	/**
	 * Called after save, withdrawal or approval: it drops the shop cache, reapplies the shop
	 * view's parent filter, schedules both tabs for refresh, and refreshes the current sub-module
	 * only while it is still attached to an application.
	 */
	public void refreshUIAfterAction() {
		sklepyIds = null;
		sklepy.refreshPrimaryFilterFromParent();
		scheduleForRefresh(towaryZPodgladem);
		scheduleForRefresh(sklepy);
		if (getCurrentModule() != null && getCurrentModule().getApp() != null)
			refreshModule(getCurrentModule());
	}

	@Override
	public void updateHeaderFrame() {
		// The type shown in the header comes from the form field when it exists, so the header
		// follows an unsaved change of the type combo box; before the form exists it falls back to
		// the entity value.
		TCennik.TTyp typ;
		Field<?> f = getField("Dane ogólne", "typAsEnum");
		if (f != null)
			typ = (TCennik.TTyp) f.getValue();
		else
			typ = getCennik().getTypAsEnum();
		headerContent.showHtml("<table><tr><td>Cennik: </td><td><b>" + getCennik().getNumer() + " - "
				+ typ.toString() + ", status <i><b>" + getCennik().getStatusAsEnum().toString()
				+ "</b></i></td></tr></table>");
	}

	// odpowiada za wyswietlenie komunikatu
	private String postSaveMessage = null;

	/**
	 * Moves past or empty start dates up to the current minute before commit. Sale dates are
	 * checked unless the list is purchase-only, and purchase dates unless it is sale-only.
	 * Example: now 10:15:42 becomes 10:15:00; start 09:00 and end 09:30 become 10:15 and 10:15,
	 * and n becomes 1.
	 */
	protected void triggerBeforeCommit() {
		Field<?> f = getField("Dane ogólne", "typHzcAsEnum");
		Date dt = new Date();
		// Truncating both now and the field values makes a start in the current minute not count
		// as earlier, so it is neither moved nor counted.
		dt = getDateWithoutSeconds(dt);
		int n = 0; // liczba skorygowanych okresow, decyduje o komunikacie postSave
		// Takes the price type from the form field rather than the entity, so an unsaved change of
		// the type decides which date pairs are corrected.
		TCennik.TTypHzc typHzc = (TCennik.TTypHzc) f.getValue();
		if (typHzc != TCennik.TTypHzc.CENY_ZAKUPU) {
			DateField fieldDataPocz = (DateField) getField("Dane ogólne", "dataPoczCenySp");
			DateField fieldDataKonc = (DateField) getField("Dane ogólne", "dataKoncCenySp");
			Date dataPocz = getDateWithoutSeconds(fieldDataPocz.getValue());
			Date dataKonc = getDateWithoutSeconds(fieldDataKonc.getValue());
			/**
			 * pocz ma byc ustawione na obecna co do minuty(nie wiecej)
			 */
			if ((dataPocz != null && dataPocz.before(dt) || dataPocz == null)) {
				n++;
				dataPocz = dt;
				fieldDataPocz.setValue(dataPocz);
				/**
				 * koniec nie moze byc wczesniejszy niz poczatek
				 */
				if (dataKonc != null && dataKonc.before(dataPocz) || dataKonc == null) {
					// Only set when the start was corrected; an end date earlier than a start that
					// was left alone is not touched here and is left to the field validators.
					fieldDataKonc.setValue(dataPocz);
				}
			}
		}

		// Both blocks run for CENY_OBIE, so n can reach 2; any value above zero yields the same
		// message.
		if (typHzc != TCennik.TTypHzc.CENY_SPRZEDAZY) {
			DateField fieldDataPocz = (DateField) getField("Dane ogólne", "dataPoczCenaZak");
			DateField fieldDataKonc = (DateField) getField("Dane ogólne", "dataKoncCenaZak");
			Date dataPocz = getDateWithoutSeconds(fieldDataPocz.getValue());
			Date dataKonc = getDateWithoutSeconds(fieldDataKonc.getValue());
			/**
			 * pocz ma byc ustawione na obecna co do minuty(nie wiecej)
			 */
			if ((dataPocz != null && dataPocz.before(dt) || dataPocz == null)) {
				dataPocz = dt;
				fieldDataPocz.setValue(dataPocz);
				n++;
				if (dataKonc != null && dataKonc.before(dataPocz) || dataKonc == null) {
					fieldDataKonc.setValue(dataPocz);
				}
			}
		}

		if (n > 0) {
			postSaveMessage = "Uwaga! Okres obowiązywania cennika został skorygowany ze względu na błędnie wprowadzone daty.";
		} else {
			postSaveMessage = null;
		}
	}

	/**
	 * Zeroes seconds and milliseconds in the default time zone, matching the minute resolution of
	 * the date fields. Example: 10:15:42.318 becomes 10:15:00.000. Null passes through so callers
	 * can test emptiness afterwards.
	 */
	private Date getDateWithoutSeconds(Date d) {
		if (d == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Runs inside the save session. For a new list it increments the TD_CENNIK counter in that
	 * same session, so the number is consumed only if the save commits. It then formats the number
	 * and stamps the creation time from the server clock and the creating user. Unused dates are
	 * cleared on every save.
	 */
	protected void triggerBeforeItemSaveDbAction(TJPASession se) {
		// przy pierwszym zapisaniu nalezy nadac indywidualny numer cennika.
		if (isNewItem()) {
			TNumDok nm = se.getEntity(TNumDok.class, TNumDok.TD_CENNIK);
			nm.setLicznik(nm.getLicznik() + 1);
			se.updateEntity(nm);
			// nadanie indywidualnego numeru cennika
			getCennik().setNumer(
					TDocumentNumberFormatter.createDocumentNumber(nm.getFormat(), new TCennikNumberFormatData(nm)));
			// The creation time is later reused by triggerPostItemSaveDbAction as the time of the
			// CREATED history entry.
			getCennik().setUtworzony(se.getServerTime());
			TUzytkownik utworzyl = se.getEntity(TUzytkownik.class, getApp().getUserInfo().getUserId());
			getCennik().setUtworzyl(utworzyl);
		}

		nullAppriopriateDates();
	}

	/**
	 * Clears the dates that do not apply: a one-time change has no end dates, a purchase-only list
	 * has no sale dates, and a sale-only list has no purchase dates. Example: a one-time
	 * purchase-only list keeps only dataPoczCenaZak.
	 */
	private void nullAppriopriateDates() {
		if (isJednorazowaZmiana()) {
			getCennik().setDataKoncCenaZak(null);
			getCennik().setDataKoncCenySp(null);
		}

		if (isZakupuOnly()) {
			getCennik().setDataPoczCenySp(null);
			getCennik().setDataKoncCenySp(null);

		} else if (isSprzedazyOnly()) {

			getCennik().setDataPoczCenaZak(null);
			getCennik().setDataKoncCenaZak(null);

		}
	}

	/**
	 * Compares the raw stored type value with the enum's value.
	 */
	private boolean isJednorazowaZmiana() {
		return getCennik().getTyp().equals(TCennik.TTyp.JEDNORAZOWA_ZMIANA_CEN.getValue());
	}

	private boolean isZakupuOnly() {
		return getCennik().getTypHzcAsEnum() == TCennik.TTypHzc.CENY_ZAKUPU;
	}

	private boolean isSprzedazyOnly() {
		return getCennik().getTypHzcAsEnum() == TCennik.TTypHzc.CENY_SPRZEDAZY;
	}

	/**
	 * Writes the CREATED history entry once, on the first save, with the creation time and the
	 * current user; later saves add no entry here.
	 */
	protected void triggerPostItemSaveDbAction(TJPASession se) {
		if (isNewItem()) {
			TCennik cennik = getCennik();
			TCennikTools.saveCennikHistory(se, cennik, cennik.getUtworzony(), getApp().getUserInfo().getUserId(),
					TCennikLog.Typ.CREATED);
		}
	}

	/**
	 * Id 1 is go-back and id 2 is save, matching doRunToolbarAction. Go-back is always present; a
	 * new list adds save; AKTYWNY and ZATWIERDZONY add withdraw; NOWY adds approve, plus save only
	 * when no sub-module is current. Every other status gets only go-back.
	 */
	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
		List<IModule.IActionDescriptor> actions = new ArrayList<IModule.IActionDescriptor>();
		TAbstractModule.TActionDescriptor saveA = new TAbstractModule.TActionDescriptor(this, 2, "Zapisz",
				"Zapisz zmiany", "img/save.png");
		TAbstractModule.TActionDescriptor goBackA = new TAbstractModule.TActionDescriptor(this, 1, "Powrót",
				"Powrót do poprzedniego modułu", "img/cancel.png");
		TAbstractModule.TActionDescriptor cancelA = new TAbstractModule.TActionDescriptor(this, TA_CANCEL, "Wycofaj",
				"Wycofaj cennik", "img/cennik16-wycofany.png");
		IModule.IActionDescriptor scheduleAction = new TAbstractModule.TActionDescriptor(this, TA_SCHEDULE,
				"Zatwierdź cennik", "Zatwierdź cennik", "img/cennik-czasowy16-zatwierdzony.png");

		actions.add(goBackA);
		if (isNewItem())
			actions.add(saveA);
		else
			switch (getCennik().getStatusAsEnum()) {
			case AKTYWNY:
				actions.add(cancelA);
				break;
			case NOWY:
				if (getCurrentModule() == null)
					actions.add(saveA);
				actions.add(scheduleAction);
				break;
			case ZATWIERDZONY:
				actions.add(cancelA);
				break;
			default:
				break;
			}
		return actions;
	}

	/**
	 * Public save entry point: runs the save action with its final notification.
	 */
	public boolean saveItem() {
		TSaveAction a = new TSaveAction();
		a.execute();
		return true;
	}

	protected void save() {
		TSaveAction a = new TSaveAction();
		a.execute();
	}

	/**
	 * Saves without the success notification; used before approval so pending form edits reach the
	 * database before the approval checks query CennikTowar.
	 */
	protected void saveBeforeCommit() {
		TSaveAction a = new TSaveAction();
		a.setShowFinalNotification(false);
		a.execute();
	}

	/**
	 * Opens the action's start dialog, which asks for the withdrawal reason before execute runs.
	 */
	protected void cancel() {
		TCancelAction a = new TCancelAction();
		a.executeWithStartDlg();
	}

	/**
	 * The toolbar stays disabled while the approval dialog is pending. The dialog's button handler
	 * re-enables it, or this method does when price validation fails and no dialog opens. When
	 * unassigned goods exist, the swapped message also makes the dialog show the assignment
	 * controls.
	 */
	protected void schedule() {
		TSchedule a = new TSchedule();
		toolbar.disableAllButtons();
		if (validateHzcPricesBeforeSchedule()) {
			if (isExistsNotConnected())
				a.setMessage(SCHEDULE_WITH_NOT_EXISTS_CONFIRM_MESSAGE);
			a.executeWithStartDlg();			
		} else
			toolbar.activateAllButtons();
			
	}

	/**
	 * Builds a lookup of other time lists holding goods from this list. If it has any rows, the
	 * method shows it in a sub-window with an info message and refreshes this module again when
	 * the sub-window is detached. It returns true so that doRunToolbarAction abandons the
	 * approval.
	 */
	private boolean lookForItemsInOtherPriceLists() {
		TCennikLookupForTowar lookup = new TCennikLookupForTowar(getCennik().getId(), this);
		lookup.createUI();
		lookup.refreshUI();
		String errorMsg = "Towary z zatwierdzanego cennika znajdują się też na innych cennikach czasowych !";
		boolean priceListsExists = lookup.getAllItemSize() > 0;
		if (priceListsExists) {
			lookup.addDetachListener(new ClientConnector.DetachListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void detach(ClientConnector.DetachEvent event) {
					refreshUI();

				}
			});
			getApp().showInSubWindow(lookup);
			getApp().showInfo(errorMsg);
			refreshUI();
			return true;
		}
		return false;
	}

	/**
	 * Checks prices for the list's price type. The purchase check fails if any row's cenaew is
	 * null or zero. The sale check fails only when all four sale prices of a row are null or zero.
	 * Example: cenadet 0 and cenahurt 12.50 pass. CENY_OBIE runs the purchase check first and
	 * reports only the first failure.
	 */
	private boolean validateHzcPricesBeforeSchedule() {

		switch (getCennik().getTypHzcAsEnum()) {
		case CENY_OBIE:
			if ((Integer) getDb().getNativeQuerySingleResult(
					"select case when exists  (select 1 from CennikTowar where cennikId = ?1 and (cenaew is null or cenaew = 0)) then 1 else 0 end",
					getCennik().getCennikId()) == 1) {
				getApp().showError(MSSG_STOP_SHEDULE_BRAKCENYZAK);
				return false;
			}
			if ((Integer) getDb().getNativeQuerySingleResult(
					"select case when exists (select 1 from CennikTowar where cennikId = ?1  and (cenadet is null or cenadet = 0)  and (cenahurt is null or cenahurt = 0)  and (cenadod is null or cenadod = 0)  and (cenanoc is null or cenanoc = 0))  then 1 else 0 end",
					getCennik().getCennikId()) == 1) {
				getApp().showError(MSSG_STOP_SHEDULE_BRAKCENYSP);
				return false;
			}
			break;
		case CENY_SPRZEDAZY:
			if ((Integer) getDb().getNativeQuerySingleResult(
					"select case when exists (select 1 from CennikTowar where cennikId = ?1  and (cenadet is null or cenadet = 0)  and (cenahurt is null or cenahurt = 0)  and (cenadod is null or cenadod = 0)  and (cenanoc is null or cenanoc = 0))  then 1 else 0 end",
					getCennik().getCennikId()) == 1) {
				getApp().showError(MSSG_STOP_SHEDULE_BRAKCENYSP);
				return false;
			}
			break;
		case CENY_ZAKUPU:
			if ((Integer) getDb().getNativeQuerySingleResult(
					"select case when exists  (select 1 from CennikTowar where cennikId = ?1 and (cenaew is null or cenaew = 0)) then 1 else 0 end",
					getCennik().getCennikId()) == 1) {
				getApp().showError(MSSG_STOP_SHEDULE_BRAKCENYZAK);
				return false;
			}
		default:
			break;
		}
		return true;
	}

	/**
	 * True when some goods of this list, in a shop actively linked to it, have a row in the main
	 * base list (GLOWNY_CENNIK_ID) with poprzAktywny null or 0. getNieprzydzielone collects these
	 * same pairs, and executeWithStartDlg uses this test to hide the assign button.
	 */
	private boolean isExistsNotConnected() {

		return (Integer) getDb().getNativeQuerySingleResult(
				"SELECT CASE WHEN EXISTS (SELECT 1 FROM CennikPodstTow cpt JOIN CennikTowar ct ON(ct.towId = cpt.towId) "
						+ " JOIN CennikSklep cs ON(cs.sklepId = cpt.sklepId) WHERE ct.cennikId = cs.cennikId "
						+ " AND cs.aktywny = 1 AND ct.cennikId =?1 AND cpt.cennikPodstId = ?2 AND "
						+ "(cpt.poprzAktywny IS NULL OR cpt.poprzAktywny = 0) ) THEN 1 ELSE 0 END",
				getCennik().getCennikId(), TCennikPodstTools.GLOWNY_CENNIK_ID) == 1;

	}

	@Override
	public void doRunToolbarAction(IModule.IActionDescriptor action) {
		// Action ids are Integers here; 2 is the save descriptor built in
		// getOwnToolbarActionDescr.
		switch ((Integer) action.getActionId()) {
		case 2:
			save();
			break;
		case TA_CANCEL:
			cancel();
			break;
		case TA_SCHEDULE:
			// Approval order matters: saving first makes the lookup and the price checks see
			// current data, and finding the goods on other lists aborts before the dialog opens.
			saveBeforeCommit();
			if (lookForItemsInOtherPriceLists()) {
				refreshUI();
				return;
			}
			schedule();
			break;
		default:
			// Go-back (id 1) and any other id are left to the superclass.
			super.doRunToolbarAction(action);
			break;
		}
	}

	protected void createModules() {
		// An unsaved list has no id for the sub-views to filter on, so it gets no tabs.
		if (isNewItem())
			return;

		// The shop view is created even when its tab is hidden, because refreshUIAfterAction and
		// getCennikSlepy use it. The tab is shown in the headquarters application or when the list
		// is not purchase-only.
		sklepy = new TViewCennikSklepy(this);
		if (getApp().isCentrala() || !isZakupuOnly())
			setContentOfTab(TAB_SKLEPY, sklepy);

		towary = new TViewCennikTowary(this);
		towaryZPodgladem = new TItemCennikTowaryPozExt(towary);
		setContentOfTab(TAB_TOWARY, towaryZPodgladem);
	}

	/**
	 * zwraca liste wpisow do loga dla aktualnie edytowanego cennika
	 */
	public List<TCennikLog> getLogEntries() {
		try {
			TCennik c = getCennik();
			IJPQLFilter filter = TJPQLFilterFactory.equal(TCennikLog.class, "cennik.cennikId", c.getCennikId());
			TJPQLSorter sorter = new TJPQLSorter();
			sorter.addPropertySorter(TCennikLog.class, "data", true);
			List<TCennikLog> lista = getDb().getEntityList(TCennikLog.class, filter, sorter);
			return lista;
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			return null;
		}
	}

	protected void createForms() {
		/**
		 * Dla cennikow aktywnych, zatwierdzonych i zakonczonych formularz jest
		 * tylko do odczytu. Widocznosc pol dat zalezy od typu cennika.
		 */

		boolean readOnly = getCennik().getStatusAsEnum().equals(TCennik.TStatus.AKTYWNY)
				|| getCennik().getStatusAsEnum().equals(TCennik.TStatus.ZATWIERDZONY)
				|| getCennik().getStatusAsEnum().equals(TCennik.TStatus.ZAKONCZONY) ? true : false;

		addFieldGroupToTab("Dane ogólne", item,
				Arrays.asList("nazwa", "typAsEnum", "typHzcAsEnum", "dataPoczCenySp", "dataKoncCenySp",
						"dataPoczCenaZak", "dataKoncCenaZak"),
				"", readOnly);
		// Saved lists only: the history panel is built once from the log entries as they are when
		// the forms are created, and rebuildForms rebuilds it after an action.
		if (!isNewItem()) {
			historySection = new HistorySection(getLogEntries());
			addComponentToTab("Dane ogólne", historySection);
		}
		// In read-only mode all fields are already locked; otherwise the type can be changed only
		// while the list is NOWY.
		if (!readOnly) {
			getField("Dane ogólne", "typAsEnum")
					.setEnabled(getCennik().getStatusAsEnum().equals(TCennik.TStatus.NOWY));
		}
		Field<?> f = getField("Dane ogólne", "nazwa");
		((TextField) f).setMaxLength(40);
		f = getField("Dane ogólne", "typAsEnum");

		TCennik.TTyp typ = (TCennik.TTyp) f.getValue();
		f = getField("Dane ogólne", "typHzcAsEnum");
		TCennik.TTypHzc typHzc = (TCennik.TTypHzc) f.getValue();

		// Applies date-field visibility for the initial field values; later changes go through
		// FieldTypOnChange.
		typHzcOnchange(typHzc, typ);

	}

	@Override
	public String getFieldWidth(String tabCaption, Item item, Object propId) {
		String propertyName = propId.toString();
		if (tabCaption.equals("Dane ogólne")) {
			if (propertyName.equals("nazwa"))
				return "350px";

			if (propertyName.equals("typAsEnum"))
				return "200px";

			if (propertyName.equals("typHzcAsEnum"))
				return "200px";
		}
		return "";
	}

	/**
	 * Listener attached to both type fields: it reads the current values of both fields and
	 * reapplies visibility. It does nothing before tabSheet exists or when either field is not
	 * found.
	 */
	protected class FieldTypOnChange implements Property.ValueChangeListener {

		private static final long serialVersionUID = 1408532690347332403L;

		@Override
		public void valueChange(final Property.ValueChangeEvent event) {
			if (tabSheet != null) {
				Field<?> f = getField("Dane ogólne", "typAsEnum");
				if (f == null)
					return;
				TCennik.TTyp typ = (TCennik.TTyp) f.getValue();
				f = getField("Dane ogólne", "typHzcAsEnum");
				if (f == null)
					return;
				TCennik.TTypHzc typHzc = (TCennik.TTypHzc) f.getValue();
				typHzcOnchange(typHzc, typ);
			}
		}
	}

	/**
	 * Shows or hides the four date fields by price type, and hides both end dates for a one-time
	 * change, mirroring nullAppriopriateDates. Example: CENY_SPRZEDAZY with JEDNORAZOWA_ZMIANA_CEN
	 * leaves only dataPoczCenySp visible. The header is refreshed because it also shows the type.
	 */
	private void typHzcOnchange(TCennik.TTypHzc typHzc, TCennik.TTyp typ) {

		switch (typHzc) {
		case CENY_OBIE:
			setFieldVisible("Dane ogólne", "dataPoczCenySp", true);
			setFieldVisible("Dane ogólne", "dataKoncCenySp", true);
			setFieldVisible("Dane ogólne", "dataPoczCenaZak", true);
			setFieldVisible("Dane ogólne", "dataKoncCenaZak", true);
			break;
		case CENY_SPRZEDAZY:
			setFieldVisible("Dane ogólne", "dataPoczCenySp", true);
			setFieldVisible("Dane ogólne", "dataKoncCenySp", true);
			setFieldVisible("Dane ogólne", "dataPoczCenaZak", false);
			setFieldVisible("Dane ogólne", "dataKoncCenaZak", false);
			break;
		case CENY_ZAKUPU:
			setFieldVisible("Dane ogólne", "dataPoczCenySp", false);
			setFieldVisible("Dane ogólne", "dataKoncCenySp", false);
			setFieldVisible("Dane ogólne", "dataPoczCenaZak", true);
			setFieldVisible("Dane ogólne", "dataKoncCenaZak", true);
			break;
		default:
			break;
		}

		if (typ == TCennik.TTyp.JEDNORAZOWA_ZMIANA_CEN) {
			setFieldVisible("Dane ogólne", "dataKoncCenySp", false);
			setFieldVisible("Dane ogólne", "dataKoncCenaZak", false);
		}
		this.updateHeaderFrame();
	}

	/**
	 * Supplies FieldTypOnChange for the two type fields on the general tab; null means no listener
	 * for the other fields.
	 */
	public Property.ValueChangeListener getFieldValueChangeListener(String tabCaption, Item item, Object propId) {

		if (tabCaption.equals("Dane ogólne")) {
			if (propId.toString().equals("typAsEnum"))
				return new FieldTypOnChange();
			if (propId.toString().equals("typHzcAsEnum"))
				return new FieldTypOnChange();
		}
		return null;
	}

	/**
	 * The four validity dates use minute resolution, matching the minute truncation in
	 * triggerBeforeCommit; every other date field uses day resolution.
	 */
	public Resolution getDateTimeResolution(String tabCation, Item item, Object propId) {

		if (tabCation.equals("Dane ogólne") && (propId.equals("dataKoncCenySp") || propId.equals("dataPoczCenySp")
				|| propId.equals("dataPoczCenaZak") || propId.equals("dataKoncCenaZak"))) {
			return Resolution.MINUTE;
		}
		return Resolution.DAY;
	}

	/**
	 * Each start date gets one validator whose message forbids a date before now. Each end date
	 * gets that check plus a second validator tied to its start field, whose message forbids an
	 * end before the start. Other fields get an empty list.
	 */
	public Collection<Validator> getFieldValidators(String tabCaption, Item item, Object propId) {
		Collection<Validator> vl = new ArrayList<Validator>();
		if (tabCaption.equals("Dane ogólne")) {
			if (propId.equals("dataKoncCenySp")) {
				vl.add(new TCennikDatesValidator(this,
						String.format("Data '%s' nie może być wczesniejsza niż data aktualna.",
								getFieldDisplayName(tabCaption, item, propId)),
						propId.toString()));
				vl.add(new TCennikDatesValidator(this, "Dane ogólne", "dataPoczCenySp",
						String.format("Data '%s' nie może być wczesniejsza niż data '%s'",
								getFieldDisplayName(tabCaption, item, propId),
								getFieldDisplayName("Dane ogólne", item, "dataPoczCenySp")),
						propId.toString()));
			} else if (propId.equals("dataPoczCenySp"))
				vl.add(new TCennikDatesValidator(this,
						String.format("Data '%s' nie może być wczesniejsza niż data aktualna.",
								getFieldDisplayName(tabCaption, item, propId)),
						propId.toString()));

			if (propId.equals("dataKoncCenaZak")) {
				vl.add(new TCennikDatesValidator(this,
						String.format("Data '%s' nie może być wczesniejsza niż data aktualna.",
								getFieldDisplayName(tabCaption, item, propId)),
						propId.toString()));
				vl.add(new TCennikDatesValidator(this, "Dane ogólne", "dataPoczCenaZak",
						String.format("Data '%s' nie może być wczesniejsza niż data '%s'",
								getFieldDisplayName(tabCaption, item, propId),
								getFieldDisplayName("Dane ogólne", item, "dataPoczCenaZak")),
						propId.toString()));
			} else if (propId.equals("dataPoczCenaZak"))
				vl.add(new TCennikDatesValidator(this,
						String.format("Data '%s' nie może być wczesniejsza niż data aktualna.",
								getFieldDisplayName(tabCaption, item, propId)),
						propId.toString()));
		}

		return vl;
	}

	/**
	 * Only the name on the general tab is mandatory.
	 */
	public boolean isFieldRequired(String tabCaption, Item item, Object propId) {
		if (tabCaption.equals("Dane ogólne") && propId.equals("nazwa"))
			return true;
		return false;
	}

	/**
	 * A new list has no number yet, so it gets a fixed caption instead of the superclass's.
	 */
	public String getWindowCaption() {
		return isNewItem() ? "Nowy cennik" : super.getWindowCaption();
	}

	/**
	 * Withdrawal action: the start dialog shows the list number and a reason field, and execute
	 * performs the withdrawal and refreshes the screen.
	 */
	protected class TCancelAction extends TAbstractModuleAction {

		private static final long serialVersionUID = 4939479777065296021L;

		private static final String FINAL_MSSG = "Wycofanie cennika %s zakończone pomyślnie";

		private static final String START_MSSG = "Akcja spowoduje wycofanie cennika %s";

		private static final String CAPTION = "Wycofanie cennika";
		private TextField powod = new TextField("Powód wycofania:");
		private Label errmssg = new Label("", ContentMode.HTML);

		public TCancelAction() {
			super(TItemCennik.this, CAPTION);
		}

		@Override
		protected Component createStartDialogForm() {

			VerticalLayout vL = new VerticalLayout();
			FormLayout fL = new FormLayout();
			fL.setWidth("100%");
			powod.setWidth("100%");
			fL.addComponent(powod);
			vL.addComponent(new Label(String.format(START_MSSG, getCennik().getNumer()), ContentMode.HTML));
			vL.addComponent(fL);
			vL.addComponent(errmssg);
			return vL;
		}

		private void cancelCennik(TJPASession se, TCennik c, String powod) throws TPCCennikiException {
			se.startTransaction();
			try {
				long uzId = getApp().getUserInfo().getUserId();
				// Captured before the status changes, since cancelCennik changes it; an active
				// promotion is the only case that needs a cache reload afterwards.
				boolean wasActivePromotion = TCennik.TStatus.AKTYWNY == c.getStatusAsEnum()
						&& c.getTypAsEnum() == TCennik.TTyp.PROMOCJA;
				// An empty reason is stored as "Brak".
				powod = TObjectUtil.nullOrEmpty(powod) ? "Brak" : powod;
				TCennikTools.cancelCennik(se, c, powod, uzId);
				TRapZmCenTools.handleCancelCzasowy(se, c);
				se.commit();
				// The TTowar cache is reloaded for every distinct goods id on the list, and only
				// after a successful commit.
				if (wasActivePromotion) {
					@SuppressWarnings("unchecked")
					List<Object> towIds = se.getNativeQueryResultList("SELECT distinct towId FROM CennikTowar ct WHERE ct.cennikId = ?1", c.getCennikId());
					TPcmDbCacheUtil.reloadCache(se.getDatabase(), TTowar.class, towIds);
				}
			} catch (Exception e) {
				// Rolls back and rethrows, so execute's handler also reports the error.
				se.rollback();
				throw e;
			}
		}

		@Override
		public void execute() {
			TJPASession se = getDb().createJPASession();
			TCennik c = getCennik();
			try {
				// The reason field's value is converted with toString before use.
				cancelCennik(se, c, powod.getValue().toString());
				se.close();
			} catch (Exception e) {
				se.rollback();
				se.close();
				// On failure the error is shown and the method returns before rebuilding the
				// forms, leaving the screen as it was.
				getApp().showErrorNotification(
						String.format("Wystąpił błąd przy procesowaniu cennika %s: %s", c.getNumer(), e.getMessage()));
				return;
			}
			// Forms are rebuilt so that, under the new status, they become read-only and the
			// toolbar changes.
			rebuildForms();
			changeNavPosition(4);
			refreshUIAfterAction();
			getApp().showInfoNotification(String.format(FINAL_MSSG, c.getNumer()));
		}
	}

	/**
	 * Save action. A new list is saved and its whole UI is rebuilt through doCreateUI, since tabs
	 * exist only for saved lists. An existing list is saved and then the superclass run executes
	 * runThreadAction and refreshUI.
	 */
	protected class TSaveAction extends TAbstractModuleAction {

		private static final long serialVersionUID = 4482199118115545881L;
		private static final String FINAL_MSSG = "Zapisywanie cennika %s zakończone pomyślnie.";
		private static final String CAPTION = "Zapisywanie cennika";

		public TSaveAction() {
			super(TItemCennik.this, CAPTION);
		}

		public TSaveAction(String c) {
			super(TItemCennik.this, c);
		}

		@Override
		public void execute() {
			if (isNewItem()) {
				if (saveItem(true)) {
					deleteForms();
					removeAllComponents();
					TItemCennik.this.doCreateUI();
				}
			} else {
				if (saveItem(false)) {
					super.execute();
				}
			}
		}

		@Override
		protected String runThreadAction() throws TPCCennikiException {
			try {
				if (postSaveMessage == null) {
					return String.format(FINAL_MSSG, getCennik().getNumer());
				} else {
					return String.format(FINAL_MSSG, getCennik().getNumer()) + ". " + postSaveMessage;
				}
			} catch (Exception e) {
				throw new TPCCennikiException(e.getMessage());
			}
		}

		@Override
		protected void refreshUI() {
			refreshUIAfterAction();
		}
	}

	/**
	 * Approval action built on the save action: the inherited execute saves the list first, then
	 * this class's runThreadAction approves it. Its own dialog offers approval alone or assignment
	 * of goods to shops followed by approval.
	 */
	protected class TSchedule extends TSaveAction {
		private static final long serialVersionUID = 6289096293387695796L;
		private static final String FINAL_MSSG = "Cennik czasowy został zatwierdzony.";
		private static final String START_MSSG = "Akcja spowoduje zatwierdzenie cennika czasowego.<br/>";
		private static final String CAPTION = "Zatwierdzanie cennika czasowego";
		private static final String PROGRESS_MSSG = "Trwa akcja zatwierdzania cennika. Proszę czekać... ";
		/**
		 * Defaults to the plain start text; schedule() replaces it with
		 * SCHEDULE_WITH_NOT_EXISTS_CONFIRM_MESSAGE when unassigned goods exist.
		 */
		private String message = START_MSSG;
		/**
		 * The list returned by scheduleCennikActivation, reset to null on failure; refreshUI
		 * reloads the screen from its key.
		 */
		private TCennik scheduled = null;
		private TextField archDescribtion;
		/**
		 * Shop id mapped to the unassigned goods ids for that shop, filled by assignItemsToShops.
		 */
		private HashMap<Object, List<Object>> sklepIdTowId;

		public TSchedule() {
			super(CAPTION);
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * The full layout, with explanations and the archive description field, is returned only
		 * for the unassigned-goods message; otherwise the dialog shows a single label.
		 * assignItemsToShops reads archDescribtion, so this method must run before it.
		 */
		@Override
		protected Component createStartDialogForm() {
			VerticalLayout vl = new VerticalLayout();
			vl.setSpacing(true);

			Label label = new Label(String.format(message, getCennik().getNumer()), ContentMode.HTML);
			String MSSG = "Akcja \"Przydziel i wykonaj\" spowoduje utworzenie wpisu do archiwum . Podaj opis dla archiwum jeżeli chcesz przydzielić towary do wybranych sklepów lub zatwierdź cennik. ";
			Label secondLabel = new Label(MSSG, ContentMode.HTML);
			archDescribtion = new TextField();
			archDescribtion.setCaption("Opis dla archiwum ");

			String MMSG_WYKONAJ = "Akcja \"Wykonaj\" spowoduje utworzenie cennika czasowego tylko dla towarów przydzielonych. Towary nie przydzielone zostaną pominięte.";
			Label labelWykonajDesc = new Label(MMSG_WYKONAJ, ContentMode.HTML);
			vl.addComponent(label);
			vl.addComponent(labelWykonajDesc);
			vl.addComponent(secondLabel);
			vl.addComponent(archDescribtion);
			if (message.equals(SCHEDULE_WITH_NOT_EXISTS_CONFIRM_MESSAGE)) {
				return vl;
			}

			return new Label(String.format(message, getCennik().getNumer()), ContentMode.HTML);
		}

		@Override
		protected String runThreadAction() throws TPCCennikiException {
			try {
				TUzytkownik zatwierdzil = getDb().getEntity(TUzytkownik.class,
						getApp().getUserInfo().getUserId());
				getCennik().setZatwierdzil(zatwierdzil);
				TJPASession se = getDb().createJPASession();
				se.startTransaction();
				try {
					setProgressMssg(PROGRESS_MSSG);
					scheduled = TCennikTools.scheduleCennikActivation(se, getCennik(), null,
							getApp().getUserInfo().getUserId());
					se.commit();
					se.close();
				} catch (Exception e) {
					se.rollback();
					se.close();
					scheduled = null;
					throw new TPCCennikiException("Wystąpił błąd przy zatwierdzaniu cennika %s: %s",
							getCennik().getNumer(), e.getMessage());
				}
				return String.format(FINAL_MSSG, getCennik().getNumer());
			} catch (Exception e) {
				throw new TPCCennikiException(e.getMessage());
			}

		}

		@Override
		protected void refreshUI() {
			// Reloads the entity from the approved list's key so the form shows its new status; if
			// approval failed, the current entity is kept.
			if (scheduled != null) {
				setEntityItem(scheduled.getPK());
			}
			rebuildForms();
			changeNavPosition(2);
			super.refreshUI();
		}

		/**
		 * Reads the takeover parameter, where "1" allows taking over rows held by other users and
		 * a read failure counts as not allowed. It then checks base-list rows of the affected
		 * goods held by another user. If takeover is allowed or no such rows exist, one
		 * transaction cancels foreign edit sessions, assigns goods per shop, publishes an archive
		 * and records the assignments.
		 */
		private void assignItemsToShops() throws TPCCennikiException {

			Long uzId = getApp().getUserInfo().getUserId();
			boolean canTakeRecordsFromOthers = false;
			try {
				canTakeRecordsFromOthers = TParamUtil.readValue(getApp().getDb(),
						TParamUtil.TParamEnum.cennikDoEdycjiSilowo).equals("1");
			} catch (Exception e) {
				canTakeRecordsFromOthers = false;
			}

			sklepIdTowId = getNieprzydzielone();
			// Distinct goods ids across all shops. Example: {S1:[T1,T2], S2:[T1]} gives [T1, T2].
			ArrayList<Object> allTowary = new ArrayList<Object>();
			for (Object sklep : sklepIdTowId.keySet()) {
				for (Object towar : sklepIdTowId.get(sklep)) {
					if (!allTowary.contains(towar)) {
						allTowary.add(towar);
					}
				}
			}

			// The goods ids are passed as one comma-separated value, and the query result is
			// compared with the Integer 1.
			String sql = "SELECT CASE WHEN EXISTS (SELECT * FROM Cennikpodsttow cpt where towid in (?1) and  uzid<>?2) THEN 1 ELSE 0 END";
			boolean isRecordEdittingByOtherUser = getDb()
					.getNativeQuerySingleResult(sql, TObjectUtil.getElementsSeparatedByComa(allTowary), uzId)
					.equals(1);

			if (isRecordEdittingByOtherUser && canTakeRecordsFromOthers == false) {
				// This exact text is matched in executeWithStartDlg to show it as a modal error;
				// keep both copies identical.
				throw new TPCCennikiException(
						"Akcja niemożliwa do wykonania! Istnieją rekordy przejęte do edycji przez innego użytkownika."
								+ "Sprawdź parametry ogólne dla aplikacji PCCenniki i ponów próbę.");
			} else if (canTakeRecordsFromOthers == true || isRecordEdittingByOtherUser == false) {

				Collection<BigDecimal> uzids = TCennikPodstTools
						.getUzIdFromCennikPodstTowByTowar(getApp().getDb(), allTowary);

				TJPASession session = getApp().getDb().createJPASession();
				try {
					session.startTransaction();
					try {
						if (uzids != null && uzids.size() > 0) {
							TCennikPodstTools.cancelEditSessionForSelectedPos(session, uzids, sklepIdTowId.keySet(),
									allTowary, false);
						}
						// Opens the current user's edit session on these goods and shops before
						// assigning; the foreign sessions were cancelled just before, when any
						// were found.
						TCennikPodstTools.startEditOnlyTowar(session, uzId, 1L, sklepIdTowId.keySet(), allTowary);
						for (Object sklepId : sklepIdTowId.keySet()) {

							TCennikPodstTools.przydzielTowaryDoSklepow(session, 1L, sklepId, sklepIdTowId.get(sklepId));

							// Sets the block on other changes per shop only when parameter
							// cennikBlokadaICennikCzasowy equals 1 and the list is not a one-time
							// change.
							if (TParamUtil.readValueAsInt(getApp().getDb(),
									TParamUtil.TParamEnum.cennikBlokadaICennikCzasowy) == 1 && !isJednorazowaZmiana()) {
								TCennikPodstTools.ustawBlokadeInnychZmian(session, 1L, sklepId,
										sklepIdTowId.get(sklepId));
							}
						}
						String archDescr;
						if (archDescribtion.getValue() != null) {
							archDescr = archDescribtion.getValue();
						} else {
							archDescr = "";
						}
						// Publishes the user's base-list edits as an archive entry; its id links
						// the assignment rows written next.
						TCennikArch cennikArch = TCennikPodstTools.confirmAndPublishCennikPodstByUser(session, uzId,
								archDescr);

						for (Object sklepId : sklepIdTowId.keySet()) {
							TCennikPodstTools.insertIntoCennikTowPrzydzial(session, getCennik().getCennikId(),
									cennikArch.getCennikPodstId(), sklepId, sklepIdTowId.get(sklepId));
						}
						session.commit();
					} catch (Exception e) {
						// Any failure rolls back every step and is reported with one generic
						// message; the finally block closes the session in every case.
						session.rollback();
						throw new TPCCennikiException("Wystąpił błąd przy przydzielaniu towarów do sklepów");
					}
				} finally {
					session.close();
				}
			}

		}

		/**
		 * Runs the same join as isExistsNotConnected and groups the result rows by shop. Example:
		 * rows (S1,T1), (S1,T2), (S2,T1) give {S1:[T1,T2], S2:[T1]}. Returns an empty map when no
		 * rows match.
		 */
		private HashMap<Object, List<Object>> getNieprzydzielone() {
			HashMap<Object, List<Object>> sklepTowar = new HashMap<Object, List<Object>>();

			List<Object[]> st = getDb().getNativeQueryResultList(
					"SELECT cpt.sklepid,cpt.towid FROM CennikPodstTow cpt JOIN CennikTowar ct ON(ct.towId = cpt.towId) "
							+ "JOIN CennikSklep cs ON(cs.sklepId = cpt.sklepId) WHERE ct.cennikId = cs.cennikId "
							+ "AND cs.aktywny = 1 AND ct.cennikId =?1 AND cpt.cennikPodstId = ?2 AND "
							+ "(cpt.poprzAktywny IS NULL OR cpt.poprzAktywny = 0)",
					new Object[] { getCennik().getCennikId(), TCennikPodstTools.GLOWNY_CENNIK_ID });
			for (Object para[] : st) {
				Object sklepId = para[0];
				Object towId = para[1];
				if (!sklepTowar.containsKey(sklepId)) {
					ArrayList<Object> towaryForSklep = new ArrayList<Object>();
					towaryForSklep.add(towId);
					sklepTowar.put(sklepId, towaryForSklep);
				} else {
					ArrayList<Object> towaryForSklep = (ArrayList<Object>) sklepTowar.get(sklepId);
					towaryForSklep.add(towId);
				}
			}
			return sklepTowar;

		}

		@Override
		public MessageBox executeWithStartDlg() {
			Component c = createStartDialogForm();
			MessageBox mb = MessageBox.showCustomized(iconType, startDlgCaption, c, new MessageBoxListener() {
				public void buttonClicked(ButtonId buttonType) {
					toolbar.activateAllButtons();
					switch (buttonType) {
					case OK:
						execute();
						break;

					case YES:
						try {
							assignItemsToShops();
						} catch (TPCCennikiException e) {
							if (e.getMessage().equals(
									"Akcja niemożliwa do wykonania! Istnieją rekordy przejęte do edycji przez innego użytkownika."
											+ "Sprawdź parametry ogólne dla aplikacji PCCenniki i ponów próbę.")) {
								getApp().showError(e.getMessage());
							} else
								getApp().showErrorNotification(e.getMessage());
							// A failed assignment skips the approval entirely.
							break;
						}

						execute();
						break;
					case NO:
						break;
					default:
						break;
					}
				}
			}, new ButtonId[] { ButtonId.OK, ButtonId.YES, ButtonId.NO });
			mb.setWidth("500px");
			mb.getButton(ButtonId.YES).setCaption("Przydziel i wykonaj");
			mb.getButton(ButtonId.OK).setCaption("Wykonaj");
			mb.getButton(ButtonId.OK).setClickShortcut(KeyCode.ENTER);
			mb.getButton(ButtonId.NO).setCaption("Cofnij");
			mb.getButton(ButtonId.NO).setClickShortcut(KeyCode.ESCAPE);

			// The assignment button is hidden when no unassigned goods exist.
			if (!isExistsNotConnected()) {
				mb.getButton(ButtonId.YES).setVisible(false);
			}
			return mb;
		}
	}

	// sekcja historii cennika wyswietlana na zakladce "Dane ogólne"
	protected class HistorySection extends VerticalLayout {

		private static final long serialVersionUID = 2642721035993913805L;

		private Panel panel;

		/**
		 * Adds one label with the date, time and user's surname for each known log type; null and
		 * other types add nothing.
		 */
		private void print(TCennikLog log) {

			if (log == null)
				return;

			IDateTime dt = null;
			dt = TDateTimeFactory.createDateTime(log.getData());

			if (log.getTypAsEnum() == TCennikLog.Typ.CREATED) {

				((ComponentContainer) panel.getContent()).addComponent(
						new Label(String.format("Utworzony dnia %s o godzinie %s przez %s",
								dt.toStringFormatted("yyyy-MM-dd"), dt.toStringFormatted("HH:mm"),
								log.getUzytkownik().getNazwisko())));
			} else if (log.getTypAsEnum() == TCennikLog.Typ.ACTIVATION) {

				((ComponentContainer) panel.getContent()).addComponent(
						new Label(String.format("Ostatnio aktywowany dnia %s o godzinie %s przez %s",
								dt.toStringFormatted("yyyy-MM-dd"), dt.toStringFormatted("HH:mm"),
								log.getUzytkownik().getNazwisko())));
			} else if (log.getTypAsEnum() == TCennikLog.Typ.CANCELED) {
				((ComponentContainer) panel.getContent()).addComponent(new Label(String.format(
						"Wycofany dnia %s o godzinie %s przez %s", dt.toStringFormatted("yyyy-MM-dd"),
						dt.toStringFormatted("HH:mm"), log.getUzytkownik().getNazwisko())));
			} else if (log.getTypAsEnum() == TCennikLog.Typ.SUBMITTED) {
				((ComponentContainer) panel.getContent()).addComponent(new Label(String.format(
						"Zatwierdzony dnia %s o godzinie %s przez %s", dt.toStringFormatted("yyyy-MM-dd"),
						dt.toStringFormatted("HH:mm"), log.getUzytkownik().getNazwisko())));
			}

		}

		/**
		 * Keeps the last entry of each type in list order, then prints them in the fixed order
		 * created, submitted, activated, canceled, whatever their dates.
		 */
		public HistorySection(List<TCennikLog> logEntries) {

			setSpacing(true);
			panel = new Panel("");
			VerticalLayout layout = new VerticalLayout();
			panel.setContent(layout);
			layout.setMargin(true);
			layout.setSpacing(true);
			addComponent(panel);

			TCennikLog created = null, activated = null, canceled = null, submitted = null;

			for (TCennikLog log : logEntries) {

				if (log.getTypAsEnum() == TCennikLog.Typ.CREATED) {
					created = log;
				}

				if (log.getTypAsEnum() == TCennikLog.Typ.ACTIVATION) {
					activated = log;
				}

				if (log.getTypAsEnum() == TCennikLog.Typ.CANCELED) {
					canceled = log;
				}

				if (log.getTypAsEnum() == TCennikLog.Typ.SUBMITTED) {
					submitted = log;
				}

			}

			print(created);
			print(submitted);
			print(activated);
			print(canceled);
		}
	}

	/**
	 * Returns the shop view, which is null for an unsaved list.
	 */
	public TViewCennikSklepy getCennikSlepy() {
		return sklepy;
	}
}
