/*
 * Lists the positions of one price list (cennik) whose goods also appear in other approved or
 * current price lists that overlap it in time and share an active shop. The constructor loads that
 * price list, attaches a name provider to the data container and installs the exists filter from
 * getDefaultPrimaryFilter, so the list is already narrowed when first shown. From the toolbar the
 * user can delete the selected positions, approve the price list through the passed TItemCennik
 * and go back, or just go back. The cenniki column is drawn by createGeneralCellComponent from a
 * string of names joined with ###.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupView;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.cennikczas.data.TCennikiNazwaProvider;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.pcmdb.model.TCennikTowarPK;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TCennikLookupForTowar extends TAbstractViewModule {

	private static final long serialVersionUID = -5899161983050415140L;

	private final String PROGRESS_MESSAGE_DELETE = "Trwa usuwanie cenników...";

	private final String WINDOW_CAPTION = "Towary w innych cennikach";

	/**
	 * Owning item module, used to approve the price list (action 19) and to build the window
	 * caption from its price list description.
	 */
	private TItemCennik ic;

	/**
	 * Set to true by createGeneralCellComponent as soon as a row shows at least one price list
	 * name; nothing in this class sets it back to false.
	 */
	private boolean priceListsExists = false;

	public boolean isPriceListsExists() {
		return priceListsExists;
	}

	public void setPriceListsExists(boolean priceListsExists) {
		this.priceListsExists = priceListsExists;
	}

	/**
	 * A match needs the same good in another price list (cennikId differs, status 3 or 5) whose
	 * special price period or purchase price period overlaps this one's, plus a shop active in
	 * both lists; ?1..?6 are filled in getDefaultPrimaryFilter.
	 */
	private final String JPQL_QUERY = 
			"SELECT ct "
					+  "  FROM TCennikTowar ct, TCennikSklep cs "
	                +  " WHERE ct.towar.towId = ???.towar.towId "
					+  " AND ((ct.cennik.dataPoczCenySp <= ?1 "
					+  " AND ct.cennik.dataKoncCenySp >= ?2) "
					+  "OR (ct.cennik.dataPoczCenaZak <= ?5 "
					+  " AND ct.cennik.dataKoncCenaZak >= ?6)) "
					+  " AND ct.cennik.cennikId <> ?3 "
					+  "AND ct.cennik.status in (3,5) " // status: 3=zatwierdzony, 5=aktualny
					+  "AND ???.cennik.cennikId = ?4 "
					+  " AND ct.cennik.cennikId = cs.cennik.cennikId "
					+  "AND cs.aktywny = 1 "
					+  "AND cs.sklep.kontrId in(select s.sklep.kontrId from TCennikSklep s where s.cennik.cennikId = ???.cennik.cennikId AND s.aktywny=1)";


	protected Object cennikId = null;

	/**
	 * Lista towarów danego cennika występujących w innych cennikach. Od razu ustawia filtr.
	 *
	 * @param cennikId
	 * @param ic
	 */
	public TCennikLookupForTowar(Object cennikId, TItemCennik ic) {

		super(TCennikTowar.class);

		this.cennikId = cennikId;
		this.ic = ic;

		loadDefaultColumnSettings();

		// The entity is read right after loadDefaultColumnSettings so the name provider exists
		// before the filter and item module are set.
		TCennik cennik = getDataContainer().getJPADatabase().getEntity(TCennik.class, this.cennikId);

		TCennikiNazwaProvider cennikNazwaProvider = new TCennikiNazwaProvider(cennik);
		getDataContainer().setAdditionalPropertyProvider(cennikNazwaProvider);

		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		setPrimaryFilter(getDefaultPrimaryFilter());
		setItemModuleClazz(TItemCennik.class);
	}

	@Override
	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {

		List<IModule.IActionDescriptor> itemA = new ArrayList<IModule.IActionDescriptor>();

		IModule.IActionDescriptor deleteItem = new TAbstractModule.TActionDescriptor(this, TA_USUN,
				"Usuń towary", "Usuń wskazane pozycje z wykazu",
				"img/delete.png");
		itemA.add(deleteItem);

		// Action id 19 has no named constant; it must match the case in doRunToolbarAction.
		IModule.IActionDescriptor scheduleAction = new TAbstractModule.TActionDescriptor(this, 19,
				"Zatwierdź cennik", "Zatwierdź cennik",
				"img/cennik-czasowy16-zatwierdzony.png");
		itemA.add(scheduleAction);

		IModule.IActionDescriptor cancel = new TAbstractModule.TActionDescriptor(this, TA_POWROT,
				"Powrót", "Powrót do poprzedniego modułu", "img/cancel.png");
		itemA.add(cancel);

		return itemA;
	}

	@Override
	protected void doRunToolbarAction(final IModule.IActionDescriptor a) {

		switch (((Integer) a.getActionId())) {
		case TA_POWROT:
			goBack();
			break;
		case TA_USUN:
			remove();
			break;
		case 19:
			// Approval is delegated to the item module, then the view closes whether or not
			// approval changed anything.
			ic.schedule();
			goBack();
			break;
		default:
			super.doRunToolbarAction(a);
		}
	}

	private void remove() {

		// Selected ids here are composite keys of CennikTowar rows; the check only decides whether
		// to show the message or start the background delete.
		Collection<TCennikTowarPK> itemIds = (Collection) getSelectedIds();
		
		if ((itemIds == null) || (itemIds.size() == 0)) {

			getApp().showInfo("Nie zaznaczono pozycji do usunięcia !");

		} else {

			TSimpleUtil.runInDifferendThread(PROGRESS_MESSAGE_DELETE,
					new IUIActionRunner.IUIActionCode() {

						@Override
						public void runCode(IUIActionRunner runner) throws Exception {

							getDb().runInTransaction(new TJPASession.ITransactionCode() {

								@Override
								public void runCode(TJPASession se) throws Exception {

									// The selection is read again inside the worker thread, so the
									// delete uses whatever is selected when the transaction runs.
									Collection<TCennikTowarPK> itemIds = (Collection) getSelectedIds();

									Collection<TCennikTowarPK> cennikTows = itemIds;

									Collection<Object> towIds = new ArrayList<Object>();
									Collection<Object> cennikIds = new ArrayList<Object>();

									// Each key is split into its good id and price list id; both
									// lists are joined with commas for the native IN clauses.
									for (TCennikTowarPK cennikTowPK : cennikTows) {
										towIds.add(cennikTowPK.getTowId());
										cennikIds.add(cennikTowPK.getCennikId());
									}

									// Usuwa wybrane pozycje z bazy
									se.executeNativeQuery(" DELETE FROM CennikTowar WHERE CennikId IN(?1) "
													+ " AND TowId IN(?2) ",
											new Object[] { TObjectUtil
													.getElementsSeparatedByComa(cennikIds),
													TObjectUtil
													.getElementsSeparatedByComa(towIds) });
								}
							});

							// Runs after the transaction finishes, so deleted rows disappear from
							// the list.
							refreshUI();
						}

					});
		}
	}

	public int getViewId() {
		return 0;
	}

	/**
	 * Ladowane sa tutaj ustawienia kolumn listy.
	 */
	public void loadDefaultColumnSettings() {

		TAbstractViewModule.TColumnParams p = setColumnParams("towar.nazwa");
		p.setSorted(true);
		p.setItemDescription(true);

		setColumnParams("cenniki")
		.setLink(true); // <- oznaczone jako klikalne dla PopupView
	}

	/* 
	 * Dla kolumny <b>cenniki</b> zwraca Label z jednym cennikiem albo
	 * PopupView z listą cenników rozdzielonych separatorem <b>###</b>.
	 */
	@Override
	protected Component createGeneralCellComponent(Object itemId,
			Object columnId) {

		// Only the cenniki column gets a custom component; every other column falls through to the
		// base class.
		if (columnId.equals("cenniki")) {

			TCennikTowar ct = (TCennikTowar) ((TJPAItem) getDataContainer().getItem(itemId)).getEntity();

			String popupViewContent = ct.getCenniki();

			String[] cenniki = splitStringAndGetCenniki(popupViewContent);

			if (cenniki == null) {
				return null;
			}
			// A single name yields a one-element array, so any non-empty split marks that price
			// lists exist.
			if (cenniki[0] != null && cenniki.length >= 1) {
				setPriceListsExists(true);
			}

			if (cenniki.length == 0) {
				return null;
			}

			// One name is shown inline in a non-wrapping HTML label, escaped first because the
			// label renders HTML.
			if (cenniki.length == 1) {
				return new Label("<span style='white-space: nowrap'>"
						+ escapeHtml(cenniki[0]) + "</span>", ContentMode.HTML);
			}

			String text = "";

			for (String s : cenniki) {

				if (!text.isEmpty()) {
					text = text.concat("<br/>");
				}

				text = text.concat(escapeHtml(s));
			}

			String popupViewLinkText = "";
			
			popupViewLinkText = "" + cenniki.length;

			// Polish plural in the link text: 3 names give "3 cenniki", 7 give "7 cenników".
			if (cenniki.length < 5) {
				popupViewLinkText = "" + cenniki.length + " cenniki";
			} else {
				popupViewLinkText = "" + cenniki.length + " cenników";
			}

			return new PopupView(popupViewLinkText, new Label(text,
					ContentMode.HTML));
		}

		return super.createGeneralCellComponent(itemId, columnId);
	}

	public String getWindowCaption() {
		return ic.getCennik().getDescription() + " - " + WINDOW_CAPTION;
	}

	/**
	 * Replaces the five HTML-special characters with entities so names cannot inject markup into
	 * HTML labels; null is returned unchanged.
	 */
	private static String escapeHtml(String s) {

		if (s == null) {
			return s;
		}

		StringBuilder sb = new StringBuilder(s.length());

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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

	private String[] splitStringAndGetCenniki(String content) {

		String[] cenniki = null;

		String separator = "###";

		// The separator is used as a regular expression; ### has no special meaning there, so it
		// splits literally.
		cenniki = content.split(separator);

		return cenniki;
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {

		// Parameter order matters: ?1/?2 are the end and start of this list's special price period
		// and ?5/?6 of its purchase price period, so the query checks other start <= this end and
		// other end >= this start, i.e. the periods overlap.
		TCennik cennik = getDataContainer().getJPADatabase().getEntity(TCennik.class, this.cennikId);

		Date dataKoncCenySp = cennik.getDataKoncCenySp();
		Date dataPoczCenySp = cennik.getDataPoczCenySp();
		Date dataKoncCenyZak = cennik.getDataKoncCenaZak();
		Date dataPoczCenyZak = cennik.getDataPoczCenaZak();

		return TJPQLFilterFactory.exists(
				JPQL_QUERY,
				new Object[] { dataKoncCenySp, dataPoczCenySp, cennikId,
						cennikId, dataKoncCenyZak, dataPoczCenyZak });
	}
}
