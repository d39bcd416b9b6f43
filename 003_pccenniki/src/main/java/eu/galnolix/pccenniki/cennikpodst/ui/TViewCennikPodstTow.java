/*
 * Shows and bulk-edits the positions of a base price list, keyed by TCennikPodstTowPK
 * (cennikPodstId, sklepId, towId), as a Vaadin table on top of TViewCennikPoz. Header editors and
 * context menus lead to updateProperty or updatePriceProperty, which split the chosen keys into
 * the shared parallel lists sklepIds/towIds and run native SQL in one transaction. Editability
 * comes from the record type, the user's asort and sklep rights, the position's block flags and
 * the matching asort row, and the same checks drive the cell styles. Imposed-supplier editing
 * fills or clears a temporary table before each editor opens, and background actions then apply it
 * through TNarzDostUpdater.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Item;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.Table;
import com.vaadin.ui.Table.CellStyleGenerator;
import com.vaadin.ui.Table.HeaderClickEvent;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikPoz;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortPK;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TCennikEditorMode;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TDostawcaTabAction;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TNarzCenaOtwartaAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TStatusZam;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TTypRekord;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmpSql;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstPoz;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstSql;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowPK;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowSql;
import eu.galnolix.pccenniki.cennikpodst.data.TNarzDostUpdater;
import eu.galnolix.pccenniki.pcm.data.TIconProviderAsortAccessType;
import eu.galnolix.pccenniki.pcm.ui.TViewFilterAsort;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TKodDod;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TWareStateTools;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TAppException;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;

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
 * Implements IViewLookupResultHandler so that a TNarzDostEditor opened from a narzDostawcy link
 * cell or header reports accept and cancel here; the add and delete flows install their own
 * anonymous handlers instead.
 */
abstract class TViewCennikPodstTow extends TViewCennikPoz implements IViewLookupResultHandler {

	/**
	 * User-facing texts. WARN_CANT_DEACTIVE_TOWAR_MANY blocks a bulk change of the aktywny flag,
	 * ADD/DELETE_NARZ_DOST label header menu items, and the two success texts are what
	 * runInTransaction reports back from the add and delete actions.
	 */
	public static final String MODIFY_NOT_ZERO_STATE = "Wśród towarów do odłączenia od sklepów znajdują się takie, które mają niezerowy stan magazynowy. Czy chcesz odłączyć od sklepów te towary?";
	public static final String WARN_CANT_DEACTIVE_TOWAR = "Nie można odznaczyć. Stan towaru jest niezerowy";
	public static final String WARN_CANT_DEACTIVE_TOWAR_MANY = "Nie można odznaczyć. Przynajmniej jeden z wybranych towarów ma stan niezerowy";
	public static final String MODIFY_NOT_ZERO_STATE_SINGLE = "Wybrany towar w sklepie ma niezerowy stan. Czy chcesz odłączyć ten towar od sklepu?";
	public static final String ADD_NARZ_DOST = "Dodaj";
	public static final String DELETE_NARZ_DOST = "Usuń";
	public static final String NARZ_DOST_ADD_SUCCESS = "Dodanie narzuconych dostawców zakończone sukcesem";
	public static final String NARZ_DOST_DELETE_SUCCESS = "Usunięcie narzuconych dostawców zakończone sukcesem";

	private static final long serialVersionUID = -5949131480465026094L;
	/**
	 * Passed to TViewFilterAsort when a TFilterAsorty is built, so it has to be set before that
	 * panel is created.
	 */
	private String verticalFilterPropertyId = "";
	/**
	 * Maps a position property id to the property of the matching asort row that can lock it;
	 * isBlockedByAsortSettings reads "aktywnyAsBoolean" here to see whether that asort row
	 * applies, and any property id missing from this map is never locked by it.
	 */
	private Map<Object, Object> propertyMap = new HashMap<Object, Object>();
	private boolean toReadOnly = false;
	/**
	 * Parallel lists: index i of sklepIds and towIds together name one position. They are replaced
	 * by initAndSplitIdsToSklepAndTowar and reset in place by clollectIdsFromItem, so every bulk
	 * operation must fill them right before it uses them.
	 */
	protected ArrayList<Object> sklepIds = new ArrayList<>();
	protected ArrayList<Object> towIds = new ArrayList<>();
	/**
	 * Source position for parameter paste, set by copyParameters; the paste menu item stays
	 * disabled while it is null.
	 */
	protected TJPAItem itemToCopyFrom;
	/**
	 * Set of property ids that a paste writes; copyParameters fills it with all eleven, and with
	 * copyAll false the paste replaces it with the popup's choice.
	 */
	private Set<String> parametersToChange;
	private TGroupActionPopup groupActionLookup;
	/**
	 * True after "copy all" and false after "copy chosen"; TPasteParametersAction reads the popup
	 * selection only when this is false.
	 */
	private boolean copyAll;
	private TWareStateTools wareStateTools;
	private Resource iconWPromocji = null;
	private Resource iconNiezgodnosc = null;
	private Resource iconBrakEskportu = null;
	/**
	 * Export delay handed to TCennikPodstTools.isBrakEksportu to decide whether the export-missing
	 * icon is shown.
	 */
	private int opoznienieEksportu = 0;

	/**
	 * propertyMap must be filled before loadAppropriateColumnSettings and the default filter run,
	 * because both can reach isPropertyEditable and the style checks that read it.
	 */
	public TViewCennikPodstTow(final TAbstractItemCennikPodst cennik, final Class<? extends TEntity> type) {
		super(cennik, type);

		propertyMap.put("blokCenSpAsBoolean", "blokCenSpOdp");
		propertyMap.put("blokCenyZakAsBoolean", "blokCenyZakOdp");
		propertyMap.put("blokDostawcowAsBoolean", "blokDostawcowOdp");
		propertyMap.put("blokZmianAsBoolean", "blokZmianOdp");
		propertyMap.put("aktywnyAsBoolean", "aktywnyOdp");
		propertyMap.put("narzCenaOtwartaAsEnum", "narzCenaOtwartaOdp");
		propertyMap.put("statusZamAsEnum", "statusZamAsEnumOdp");
		propertyMap.put("doKiedyPrzyjecie", "doKiedyPrzyjecieOdp");
		wareStateTools = new TWareStateTools(getApp().getDb());
		// Reads the cennikMinOkresOpoznienia parameter with "120" as the fallback given to
		// TObjectUtil.isNull; Integer.valueOf throws NumberFormatException if the stored value is
		// not an integer.
		opoznienieEksportu = Integer.valueOf(TObjectUtil.isNull(TParamUtil.readValue(getDataContainer().getJPADatabase(), TParamUtil.TParamEnum.cennikMinOkresOpoznienia), "120"));

		loadAppropriateColumnSettings();

		// Ustawienie domyślnego filtrowania
		setAktywnyFilter(getAktywnyProperty(), TBoolean.TAK);
	}

	protected void setVerticalFilterPropertyId(String verticalFilterPropertyId) {
		this.verticalFilterPropertyId = verticalFilterPropertyId;
	}

	public Resource getIconWPromocji() {
		return iconWPromocji;
	}

	public void setIconWPromocji(Resource iconWPromocji) {
		this.iconWPromocji = iconWPromocji;
	}

	public Resource getIconNiezgodnosc() {
		return iconNiezgodnosc;
	}

	public void setIconNiezgodnosc(Resource iconNiezgodnosc) {
		this.iconNiezgodnosc = iconNiezgodnosc;
	}

	public Resource getIconBrakEksportu() {
		return iconBrakEskportu;
	}

	public void setIconBrakEksportu(Resource icon) {
		this.iconBrakEskportu = icon;
	}

	/**
	 * Picks one icon per row by priority: export-missing first, then a TAK niezgodnosc flag on the
	 * extension, then a TAK wPromocji flag, otherwise the superclass icon. An icon whose setter
	 * was never called is null and skipped, so the next check runs.
	 */
	@Override
	protected Resource getItemIcon(Object itemId) {
		TJPAItem towItem = (TJPAItem) getDataContainer().getItem(itemId);
		TSklep sklep = (TSklep) towItem.getItemProperty("sklep").getValue();
		TCennikPodstPozExt towExt = (TCennikPodstPozExt) towItem.getItemProperty("extension").getValue();
		TBoolean wPromocji = (TBoolean) towItem.getItemProperty("wPromocjiAsBoolean").getValue();

		// Depends on the sklep's own data and opoznienieEksportu, not on the position, so every
		// row of the same sklep gets the same answer here.
		if (TCennikPodstTools.isBrakEksportu(opoznienieEksportu, sklep)) {
			if (getIconBrakEksportu() != null)
				return getIconBrakEksportu();
		}

		if (towExt != null && towExt.getNiezgodnoscAsBoolean() != null) {
			if (getIconNiezgodnosc() != null && (towExt.getNiezgodnoscAsBoolean()).equals(TBoolean.TAK))
				return getIconNiezgodnosc();
		}

		if (wPromocji != null) {
			if (getIconWPromocji() != null && (wPromocji).equals(TBoolean.TAK))
				return getIconWPromocji();
		}
		return super.getItemIcon(itemId);
	}

	public boolean isToReadOnly() {
		return toReadOnly;
	}

	/**
	 * toReadOnly is read when columns, styles, editability and the right-click menu are built, so
	 * it has to be set before createTable and setColumnParams run to take full effect.
	 */
	public void setToReadOnly(boolean readOnly) {
		this.toReadOnly = readOnly;
	}

	/**
	 * Column layout; several columns appear only when getApp().isCentrala() is true, and every
	 * editable-looking column passes !toReadOnly as its third argument, so read-only mode turns
	 * them all off in one place.
	 */
	protected void setColumnParams() {
		TColumnParams p = null;
		if (getApp().isCentrala()) {
			setColumnParams("aktywnyAsBoolean", false, !toReadOnly);
			setColumnParams("blokDostawcowAsBoolean", false, !toReadOnly);
			setColumnParams("blokCenyZakAsBoolean", false, !toReadOnly);
			setColumnParams("blokCenSpAsBoolean", false, !toReadOnly);
			setColumnParams("blokZmianAsBoolean", true, !toReadOnly);
			p = setColumnParams("statusZamAsEnum", false, !toReadOnly);
			p.setWidth(130);
			p = setColumnParams("doKiedyPrzyjecie", false, !toReadOnly);
			p.setWidth(100);
			p.setPresentationFormat("yyyy-MM-dd");
			setColumnParams("narzCenaZakNetto", false, !toReadOnly);
		}
		setColumnParams("narzCenaDetBrutto", false, !toReadOnly);
		setColumnParams("narzCenaHurtBrutto", true, !toReadOnly);
		setColumnParams("narzCenaNocBrutto", true, !toReadOnly);
		setColumnParams("narzCenaDodBrutto", true, !toReadOnly);
		p = setColumnParams("narzCenaOtwartaAsEnum", false, !toReadOnly);
		p.setWidth(40);
		if (getApp().isCentrala()) {
			// narzDostawcy is a link column: it cannot be sorted, and a click on it goes to
			// handlePropertyLinkClick, which opens the supplier editor for that one position.
			p = setColumnParams("narzDostawcy", false, false);
			p.setSortable(false);
			p.setFilterable(true);
			p.setEditable(!toReadOnly);
			p.setLink(true);
		}
		setColumnParams("stawkaVat");
		setColumnParams("extension.stawkaVat", false, false);
		setColumnParams("aktCenaZakNetto", false, false);
		setColumnParams("aktCenaDetBrutto", false, false);
		setColumnParams("aktMarza", false, false);
		setColumnParams("aktNarzut", true, false);
		setColumnParams("aktRozchod", true, false);
		setColumnParams("aktRotacja", true, false);
		// Stock is shown right-aligned with three decimals, e.g. 1234.5 renders as 1,234.500.
		setColumnParams("aktStan", true, false).setAlignment(Table.Align.RIGHT).setPresentationFormat("#,##0.000");
		setColumnParams("cenaOstPZ", true, false);
		setColumnParams("iloscOstPZ", true, false);
		setColumnParams("dostawcaOstPZ", true, false);
		setColumnParams("dataOstPZ", true, false).setAlignment(Table.Align.CENTER).setPresentationFormat("yyyy-MM-dd");
		setColumnParams("towar.towId", true, false);
		setColumnParams("sklep.kontrId", true, false);
		setColumnParams("typRekordAsEnum");
		setColumnParams("uzytkownik.nazwisko");
		setColumnParams("przejData");
		setColumnParams("wPromocjiAsBoolean").setFilterable(false).setCollapsed(true).setSortable(false);
		setColumnParams("extension.niezgodnoscAsBoolean").setCollapsed(true);
		setColumnParams("sklep.potwEksport").setCollapsed(true).setTooltip("Data ostatniego potwierdzonego eksportu danych do sklepu").setHeader("Ost. eksport").setFilterLabel("Ost. eksport");

		// addCentralaPropertyId calls keep the same order as the columns above and repeat the
		// isCentrala conditions, so columns that exist only there are registered only there.
		if (getApp().isCentrala()) {
			addCentralaPropertyId("aktywnyAsBoolean");
			addCentralaPropertyId("narzCenaZakNetto");
		}

		addCentralaPropertyId("narzCenaDetBrutto");
		addCentralaPropertyId("narzCenaHurtBrutto");
		addCentralaPropertyId("narzCenaNocBrutto");
		addCentralaPropertyId("narzCenaDodBrutto");

		if (getApp().isCentrala()) {
			addCentralaPropertyId("blokCenyZakAsBoolean");
			addCentralaPropertyId("blokCenSpAsBoolean");
			addCentralaPropertyId("blokDostawcowAsBoolean");
			addCentralaPropertyId("statusZamAsEnum");
			addCentralaPropertyId("doKiedyPrzyjecie");
		}
		addCentralaPropertyId("narzCenaOtwartaAsEnum");

		if (getApp().isCentrala()) {
			addCentralaPropertyId("blokZmianAsBoolean");
		}

		if (getApp().isCentrala()) {
			addCentralaPropertyId("narzDostawcy");
		}

	}

	/**
	 * Cancelling the supplier editor drops the temporary rows it was working on, so the next
	 * editor starts from an empty table.
	 */
	public void handleViewLookupCancel(final IViewModule m) {
		if (m instanceof TNarzDostEditor) {
			clearNarzDostTmpTable();
		}
	}

	@Override
	protected Component createGeneralCellComponent(final Object itemId, final Object columnId) {
		// For towar.kod the cell shows the main code and, when the towar has extra codes, a
		// PopupView whose popup lists the main code and then every extra code, one per line.
		if (columnId.equals("towar.kod")) {
			TCennikPodstPoz cpPoz = (TCennikPodstPoz) ((TJPAItem) getDataContainer().getItem(itemId)).getEntity();

			// A null extra-code collection yields no component for the cell, while an empty one
			// yields a plain non-wrapping label.
			if (cpPoz.getTowar().getKodyDod() == null)
				return null;

			if (cpPoz.getTowar().getKodyDod().size() == 0)
				return new Label("<span style='white-space: nowrap'>" + cpPoz.getTowar().getKod() + "</span>", ContentMode.HTML);

			// Example: main code "A" with extra codes "B" and "C" gives "A<br/>B<br/>C"; if the
			// main code is empty, the isEmpty check keeps a leading break out.
			String text = cpPoz.getTowar().getKod();
			for (TKodDod kod : cpPoz.getTowar().getKodyDod()) {
				if (!text.isEmpty()) {
					text = text.concat("<br/>");
				}
				text = text.concat(kod.getKod());
			}
			return new PopupView(cpPoz.getTowar().getKod(), new Label(text, ContentMode.HTML));
		}
		return super.createGeneralCellComponent(itemId, columnId);
	}

	/**
	 * Only the narzDostawcy column reacts. It builds a TNarzDostEditor for the clicked position,
	 * fills the temporary supplier table for that single position and shows the editor in a
	 * sub-window.
	 */
	protected void handlePropertyLinkClick(final Object itemId, final Object propertyId) {
		if (propertyId.toString().equals("narzDostawcy")) {
			TCennikPodstTowPK pk = (TCennikPodstTowPK) itemId;
			TJPAItem pozCennika = ((TJPAItem) getDataContainer().getItem(itemId));
			TSklep sk = (TSklep) pozCennika.getItemProperty("sklep").getValue();
			TTowar tow = (TTowar) pozCennika.getItemProperty("towar").getValue();
			TNarzDostEditor v = new TNarzDostEditor();
			v.setLookupHandler(this);
			v.setPozCennikaId(itemId);
			v.setDescriptionInfo("<table><tr><td><b>Sklep:</b></td><td>" + sk.getNazwa() + "</td></tr><tr><td><b>Towar:</b></td><td>" + tow.getNazwa() + "</td></tr></table>");
			// Editing is allowed only when the row is editable, the user holds both asort and
			// sklep rights, the blokDostawcow column is editable for this row and the view is not
			// read-only.
			v.setEditAllowed(isItemEditable(itemId) && hasEditRight(itemId) && isPropertyEditable(itemId, "blokDostawcowAsBoolean") && !toReadOnly);

			TJPASession se = getDb().createJPASession();
			se.startTransaction();

			try {
				// A userId of -1 is passed to the insert when the row is not in edit mode, which
				// keeps its rows apart from the current user's editable ones.
				long userId = isItemEditable(itemId) ? getApp().getUserInfo().getUserId() : -1;
				// Clears this user's earlier temporary rows first, so the insert that follows
				// leaves only this position's suppliers in the table.
				se.executeNativeQuery("delete from CennikPodstNarzDostTmp where CennikPodstId = ?1", getApp().getUserInfo().getUserId());
				se.executeNativeQuery(TCennikPodstNarzDostTmpSql.NQ_INSERT_BY_SKLEP_TOWAR(getCennik().isArchiwum()), getApp().getUserInfo().getUserId(), pk.getCennikPodstId(), pk.getSklepId(), pk
				        .getTowId(), userId);

				se.commit();
				se.close();
			} catch (final Exception e) {
				se.rollback();
				se.close();
				getApp().showErrorNotification(e.getMessage());
			}
			// The editor is shown even after a failed fill; the failure has already been reported
			// through showErrorNotification.
			getApp().showInSubWindow(v);
		}
	}
	
	
	/**
	 * Accept from the link or header editor overwrites the supplier list of the positions in the
	 * editor's chosen scope, through a background TNarzDostawcyNadpiszAction.
	 */
	public void handleViewLookupAccept(final IViewModule m) {
		if (m instanceof TNarzDostEditor) {
			TNarzDostEditor editor = (TNarzDostEditor) m;
			
			new TNarzDostawcyNadpiszAction(buildCennikPozPkCollectionForNDAction(editor),
					editor.getDostawcaTabAction())
			.execute();
		}
	}

	/**
	 * Turns the editor's scope into position keys: All gives the visible ids, Selected the
	 * selected ids, Single a one-element list holding the editor's position id, and any other
	 * scope an empty list, which leads to no positions being changed.
	 */
	private Collection<?> buildCennikPozPkCollectionForNDAction(TNarzDostEditor editor) {

		
		switch(editor.getCennikPozScope()) {
		case All: return getVisibleIds();
		case Selected: return getSelectedIds();
		case Single:
			Collection<Object> pozPK = null;
			
			{
				pozPK = new ArrayList<>();		
				pozPK.add(editor.getPozCennikaId());
			}
			
			return pozPK;		
		default:
			return new ArrayList<>();
		}
	}
	
	/**
	 * Returns true when the asort row for this towar's asort, this sklep and this price list is
	 * active and imposes a value on propertyId. With no asort row, no TAK aktywny on it, or
	 * propertyId missing from propertyMap, it returns false.
	 */
	private boolean isBlockedByAsortSettings(final Object itemId, final Object propertyId) {
		final TJPAItem item = (TJPAItem) getDataContainer().getItem(itemId);
		final TTowar towar = (TTowar) item.getItemProperty("towar").getValue();
		final IDataContainer asContainer = getCennik().getAsortContainer();

		final TCennikPodstTowPK towPK = (TCennikPodstTowPK) itemId;
		TCennikPodstAsortPK asPK = new TCennikPodstAsortPK();
		asPK.setAsId(towar.getAsort().getAsId());
		asPK.setSklepId(towPK.getSklepId());
		asPK.setCennikPodstId(towPK.getCennikPodstId());

		// The asort key is built from the towar's asId and the sklepId and cennikPodstId of the
		// position key, so itemId must be a TCennikPodstTowPK.
		final TJPAItem asort = (TJPAItem) asContainer.getItemForThisEntity(asPK);

		if (asort != null) {
			// Reads the asort row's aktywnyOdp through the map; only a TAK value lets its settings
			// lock position columns.
			final TBoolean asortPrzydzielony = (TBoolean) asort.getItemProperty(propertyMap.get("aktywnyAsBoolean")).getValue();

			if (asortPrzydzielony != null) {
				if (asortPrzydzielony.equals(TBoolean.TAK)) {

					// For narzCenaOtwartaAsEnum the lock holds unless the asort value is
					// CENA_NIEUSTALONA or null; for statusZamAsEnum and doKiedyPrzyjecie it holds
					// unless the asort statusZam is BezNarzucania or null; for the remaining flags
					// it holds when the mapped asort flag is TAK.
					final Object propertyValue = propertyMap.get(propertyId);
					if (propertyValue != null && asort != null) {
						if (propertyId.equals("narzCenaOtwartaAsEnum")) {
							final TNarzCenaOtwartaAsort asortPropValue = (TNarzCenaOtwartaAsort) asort.getItemProperty(propertyMap.get(propertyId)).getValue();

							if (asortPropValue != null) {
								if (!asortPropValue.equals(TNarzCenaOtwartaAsort.CENA_NIEUSTALONA)) {
									return true;
								}
							}
						} else if (propertyId.equals("statusZamAsEnum") || propertyId.equals("doKiedyPrzyjecie")) {
							// doKiedyPrzyjecie is locked by the asort statusZam rather than by its
							// own mapped property, so both columns lock and unlock together.
							final TStatusZam asortPropValue = (TStatusZam) asort.getItemProperty(propertyMap.get("statusZamAsEnum")).getValue();

							if (asortPropValue != null) {
								if (!asortPropValue.equals(TStatusZam.BezNarzucania)) {
									return true;
								}
							}

						} else {

							final TBoolean asortPropValue = (TBoolean) asort.getItemProperty(propertyMap.get(propertyId)).getValue();

							if (asortPropValue != null) {
								if (asortPropValue.equals(TBoolean.TAK)) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Description shown in the header-opened supplier editor; empty here, subclasses return their
	 * own text.
	 */
	protected String getNarzDostViewDescription() {
		return "";
	}

	/**
	 * Routes a header click to the bulk editor for that column: named columns first, then any
	 * TBoolean-typed property to the boolean editor and any enum-typed one to the enum editor;
	 * properties of other types get no editor.
	 */
	@Override
	protected void editColumn(final HeaderClickEvent event) {
		final Object propertyId = event.getPropertyId();

		if (propertyId.equals("narzCenaZakNetto")) {
			editColumnNarzZakNetto(event);
		} else if (propertyId.equals("narzCenaDetBrutto")) {
			editColumnNarzDetBrutto(event);
		} else if (propertyId.equals("narzCenaHurtBrutto")) {
			editColumnNarzHurtBrutto(event);
		} else if (propertyId.equals("narzCenaNocBrutto")) {
			editColumnNarzNocBrutto(event);
		} else if (propertyId.equals("narzCenaDodBrutto")) {
			editColumnNarzDodBrutto(event);
		} else if (propertyId.equals("narzDostawcy")) {
			editColumnNarzDostawcy();
		} else if (propertyId.equals("statusZamAsEnum")) {
			editColumnStatusZam(event);
		} else if (propertyId.equals("doKiedyPrzyjecie")) {
			editColumnDoKiedyPrzyjecie(event);
		} else if (TBoolean.class.equals(TEntity.getTypeOfProperty(getEntityType(), propertyId.toString()))) {
			editBooleanColumn(event);
		} else if (TEntity.isEnumType(TEntity.getTypeOfProperty(getEntityType(), propertyId.toString()))) {
			editEnumColumn(event);
		}

	}

	/**
	 * The boolean editor writes the chosen value straight to the database column, using
	 * TEntity.getDbColumnName to turn the table property id into the name that getAppriopriateSQL
	 * switches on.
	 */
	private void editBooleanColumn(final HeaderClickEvent event) {
		TBooleanColumnEditor ed = new TBooleanColumnEditor(event, this) {
			private final String propertyDbName = TEntity.getDbColumnName(getDataContainer().getEntityType(), propertyId + "");

			// scope value 2 means all visible rows and any other value the selected rows; with an
			// empty choice nothing is written.
			protected void updateSelectedItems() {
				final Collection<TCennikPodstTowPK> ids = getChoosenIds();

				if (ids != null && ids.size() > 0) {
					final Object propertyValue = value.getValue();
					initAndSplitIdsToSklepAndTowar(ids);
					updateProperty(propertyDbName, propertyValue + "", ids);
					// After clearing or setting aktywny on the selection (scope 1) while new,
					// not-yet-connected positions are shown, the handleNotConnectedUpdate hook
					// runs so subclasses can react.
					if (isShownNewAndNotConnected() && "aktywnyAsBoolean".equals(propertyId) && (Integer) scope.getValue() == 1)
						handleNotConnectedUpdate();

				}
			}

			// The stock check runs before super.commit and stores its outcome in wareStateTools,
			// which getAppriopriateSQL later reads to choose the update statement for "aktywny". A
			// refused change shows the warning and returns without writing anything.
			@Override
			protected void commit() {
				initAndSplitIdsToSklepAndTowar(getChoosenIds());
				if (isTakeOffActiveAndExistsNoZeroStateWares(propertyId, value.getValue())) {
					wareStateTools.setDecision(TWareStateTools.TDecision.NO);
					TApplication.getApp().showInfo(WARN_CANT_DEACTIVE_TOWAR_MANY);
					return;
				}else
					wareStateTools.setDecision(TWareStateTools.TDecision.YES);
				
				super.commit();
			}

			private Collection<TCennikPodstTowPK> getChoosenIds() {
				// Same scope rule as updateSelectedItems, so the stock check and the update see
				// the same positions.
				return (Collection) (scope.getValue().equals(2) ? getVisibleIds() : getSelectedIds());
			}

		};
		// Background update keeps the UI responsive during large SQL batches.
		ed.setUpdateInBackgroud(true);
		ed.edit();
	}
	
	/**
	 * Empty hook for subclasses, called after a bulk aktywny change on selected rows while
	 * not-connected positions are shown.
	 */
	protected void handleNotConnectedUpdate(){} 

	/**
	 * True only when the property is aktywnyAsBoolean (case-insensitive), some sklepIds/towIds
	 * pair has non-zero stock according to wareStateTools, and the new value means "off": a Short
	 * equal to TBoolean.NIE's value, or a Boolean false. The lists must be filled for the same
	 * positions first.
	 */
	private boolean isTakeOffActiveAndExistsNoZeroStateWares(final Object propertyId, final Object value) {
		return "aktywnyAsBoolean".equalsIgnoreCase(propertyId + "") && wareStateTools.existsNoZeroStateInCennikPodstPozExt(sklepIds, towIds) &&
		        (value instanceof Short ? value == TBoolean.NIE.getValue() : !(Boolean) value);
	}

	/**
	 * Header-level supplier editor: the temporary table is cleared so the editor starts empty, and
	 * this view handles accept and cancel.
	 */
	private void editColumnNarzDostawcy() {
		TNarzDostEditor v = new TNarzDostEditor();
		v.setLookupHandler(this);
		
		clearNarzDostTmpTable();
		
		showNarzDostawcyEditor(v);
	}
	
	/**
	 * The editor starts in Selected scope when rows are selected and in All scope otherwise;
	 * editing is always allowed here because the scope itself limits what gets changed.
	 */
	private void showNarzDostawcyEditor(TNarzDostEditor v) {
		
		if (getSelectedIds().size() == 0)
			v.setInitialCennikPozScope(TNarzDostEditor.TCennikPozScope.All);
		else
			v.setInitialCennikPozScope(TNarzDostEditor.TCennikPozScope.Selected);
		
		
		v.setEditAllowed(true);
		v.setDescriptionInfo(getNarzDostViewDescription());
		
		getApp().showInSubWindow(v);		
	}

	/**
	 * Bulk statusZam editor; its options come from prepareStatusZamOptions with no towar,
	 * blokZmian or replStatusZam, and the first option is preselected.
	 */
	private void editColumnStatusZam(final HeaderClickEvent event) {
		TEnumColumnEditor ed = new TEnumColumnEditor(event, this) {
			protected void initEnumValues() {
				this.enumValues = TStatusZam.prepareStatusZamOptions(null, null, null);
			}

			protected void fillCombo() {
				for (final TEntity.IEnumType v : enumValues) {
					combo.addItem(v);
				}
				combo.setValue(enumValues[0]);
			}

			protected void updateSelectedItems() {
				Collection<TCennikPodstTowPK> ids = new ArrayList<TCennikPodstTowPK>();
				Collection<?> tmpIds = null;
				if (scope.getValue().equals(2)) {
					tmpIds = getVisibleIds();
				} else {
					tmpIds = getSelectedIds();
				}

				if (!TObjectUtil.nullOrEmpty(tmpIds))
					for (final Object id : tmpIds) {
						ids.add((TCennikPodstTowPK) id);
					}

				if (ids != null && ids.size() > 0) {
					final TStatusZam propertyValue = (TStatusZam) combo.getValue();
					// A status whose db value is null is sent as the text "null", so the SQL sets
					// the column to NULL instead of a number.
					final String strPropValue = (propertyValue.getDbValue() == null ? "null" : propertyValue.getDbValue().toString());
					TViewCennikPodstTow.this.updateProperty("statusZam", strPropValue, ids);
				}
			}
		};
		ed.setUpdateInBackgroud(true);
		ed.edit();
	}

	/**
	 * Bulk date editor for doKiedyPrzyjecie; the SQL for this column writes only rows whose
	 * statusZam is 3, per the clause in getAppriopriateSQL.
	 */
	private void editColumnDoKiedyPrzyjecie(final HeaderClickEvent event) {
		TDateColumnEditor ed = new TDateColumnEditor(this, event, this) {
			protected void updateSelectedItems() {

				Collection<TCennikPodstTowPK> ids = new ArrayList<TCennikPodstTowPK>();
				Collection<?> tmpIds = null;
				if (scope.getValue().equals(2)) {
					tmpIds = getVisibleIds();
				} else {
					tmpIds = getSelectedIds();
				}

				if (!TObjectUtil.nullOrEmpty(tmpIds))
					for (final Object id : tmpIds) {
						ids.add((TCennikPodstTowPK) id);
					}

				if (ids != null && ids.size() > 0) {
					// The value goes in as SQL Server expression text using style 112 (yyyymmdd),
					// e.g. a date of 5 March 2021 becomes convert(datetime,'20210305',112).
					final String strPropValue = "convert(datetime,'" + DateUtil.dateInYYYYMMDD(dtField.getValue()) + "',112)";
					TViewCennikPodstTow.this.updateProperty("doKiedyPrzyjecie", strPropValue, ids);
				}
			}
		};
		ed.setUpdateInBackgroud(true);
		ed.edit();
	}

	/**
	 * Generic enum editor for enum-typed columns without their own editor; the property name is
	 * changed by TObjectUtil.changeToAppriopriateName before it reaches getAppriopriateSQL, and
	 * the combo value is sent through its toString.
	 */
	private void editEnumColumn(final HeaderClickEvent event) {
		TEnumColumnEditor ed = new TEnumColumnEditor(event, this) {
			protected void updateSelectedItems() {
				final Collection<TCennikPodstTowPK> ids = (Collection) (scope.getValue().equals(2) ? getVisibleIds() : getSelectedIds());

				if (ids != null && ids.size() > 0) {
					final Object propertyValue = combo.getValue();
					updateProperty(TObjectUtil.changeToAppriopriateName(propertyId + ""), propertyValue + "", ids);
				}
			}
		};
		ed.setUpdateInBackgroud(true);
		ed.edit();
	}

	/**
	 * Price editors pair each TProcedure with the property it takes as its base (null for KWOTA),
	 * and all of them run in the background with KWOTA preselected.
	 */
	private void editColumnNarzDodBrutto(final HeaderClickEvent event) {
		TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
		pe.enableProcedure(TProcedure.KWOTA, null);
		pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaHurtBrutto");
		pe.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaDodBrutto");
		pe.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaDodBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ, "towar.cenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ, "towar.cenaEwBrutto");
		// The two procedures based on narzCenaZakBrutto are offered only when getDb().isCentrala()
		// is true, matching the centrala-only narzCenaZakNetto column.
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");

		pe.setDefaultProcedure(TProcedure.KWOTA);
		pe.setUpdateInBackgroud(true);
		pe.edit();
	}

	private void editColumnNarzNocBrutto(final HeaderClickEvent event) {
		TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
		pe.enableProcedure(TProcedure.KWOTA, null);
		pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaHurtBrutto");
		pe.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaNocBrutto");
		pe.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaNocBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ, "towar.cenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");

		pe.setDefaultProcedure(TProcedure.KWOTA);
		pe.setUpdateInBackgroud(true);
		pe.edit();
	}

	private void editColumnNarzHurtBrutto(final HeaderClickEvent event) {
		TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
		pe.enableProcedure(TProcedure.KWOTA, null);
		pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaHurtBrutto");
		pe.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaHurtBrutto");
		pe.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaHurtBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ, "towar.cenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");

		pe.setDefaultProcedure(TProcedure.KWOTA);
		pe.setUpdateInBackgroud(true);
		pe.edit();
	}

	/**
	 * Same set as the other sell-price editors, except that PROCENT_WYKAZ is based on
	 * towar.cenaDetBrutto instead of towar.cenaHurtBrutto, and the det-based procedures appear
	 * only once.
	 */
	private void editColumnNarzDetBrutto(final HeaderClickEvent event) {
		TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
		pe.enableProcedure(TProcedure.KWOTA, null);
		pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaDetBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.MARZA_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ, "towar.cenaEwBrutto");
		if (getDb().isCentrala())
			pe.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK, "narzCenaZakBrutto");
		pe.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");

		pe.setDefaultProcedure(TProcedure.KWOTA);
		pe.setUpdateInBackgroud(true);
		pe.edit();
	}

	/**
	 * The purchase-price editor offers KWOTA_AS_IT_IS instead of KWOTA and has no margin or markup
	 * procedures.
	 */
	private void editColumnNarzZakNetto(final HeaderClickEvent event) {
		TPriceColumnEditor pe = new TPriceColumnEditor(event, this, this);
		pe.enableProcedure(TProcedure.KWOTA_AS_IT_IS, null);
		pe.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaEwNetto");
		pe.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaZakNetto");
		pe.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaZakNetto");
		pe.enableProcedure(TProcedure.PROCENT_DET_WYKAZ, "towar.cenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
		pe.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");

		pe.setDefaultProcedure(TProcedure.KWOTA_AS_IT_IS);
		pe.setUpdateInBackgroud(true);
		pe.edit();
	}

	/**
	 * The parent module is always cast to TAbstractItemCennikPodst, so this view has to be placed
	 * inside one.
	 */
	@Override
	protected TAbstractItemCennikPodst getCennik() {
		return (TAbstractItemCennikPodst) getParentModule();
	}

	protected Object getCennikId() {
		return getCennik().getCennikId();
	}

	/**
	 * No styles are set in read-only mode, so the editable and locked markers appear only when
	 * editing is possible.
	 */
	@Override
	protected void createTable() {
		super.createTable();
		if (!toReadOnly) {
			getTable().setCellStyleGenerator(new CellStyleGenerator() {
				private static final long serialVersionUID = -7365361702275694598L;

				// Vaadin calls this with a null propertyId for the row style and with a column id
				// for each cell; each path returns a style name or null for the default.
				public String getStyle(final Table source, final Object itemId, final Object propertyId) {
					Item item = source.getItem(itemId);
					final TTypRekord typRekord = item.getItemProperty("typRekordAsEnum") != null ? (TTypRekord) item.getItemProperty("typRekordAsEnum").getValue() : null;
					final TBoolean wPromocji = (TBoolean) item.getItemProperty("wPromocjiAsBoolean").getValue();
					if (wPromocji != null) {
						if (wPromocji.equals(TBoolean.TAK)) {
						}
					}

					// Row style: WOLNY rows get none, EDYCJA rows with rights get pcm-editable,
					// and other records or rows without rights get pcm-locked, each with an -odd
					// variant; a null record type gives no style.
					if (propertyId == null) {
						if (typRekord != null)
							if (hasEditRight(itemId)) {
								if (typRekord == TTypRekord.WOLNY)
									return null;
								else if (typRekord == TTypRekord.EDYCJA)
									if (isItemOdd(source, itemId))
										return "pcm-editable-odd";
									else
										return "pcm-editable";
								else
									if (isItemOdd(source, itemId))
										return "pcm-locked-odd";
									else
										return "pcm-locked";
							} else if (isItemOdd(source, itemId))
								return "pcm-locked-odd";
							else
								return "pcm-locked";
					} else if (isBlockedByAsortSettings(itemId, propertyId))
						if (typRekord != null)
							if (typRekord != TTypRekord.WOLNY)
								if (isItemOdd(source, itemId))
									return "pcm-locked-odd";
								else
									return "pcm-locked";
					return null;
				}

				// Returns true for container indexes 0, 2, 4 and so on, which decides where the
				// -odd style variants appear.
				private boolean isItemOdd(final Table source, final Object item) {
					return getDataContainer().indexOfId(item) % 2 == 0;
				}

			});
		}
	}

	/**
	 * Both asort and sklep rights are needed; the towar and sklep properties of the row must be
	 * non-null.
	 */
	private boolean hasEditRight(final Object itemId) {
		final TJPAItem item = (TJPAItem) getDataContainer().getItem(itemId);
		final TSklep sk = (TSklep) item.getItemProperty("sklep").getValue();
		final TTowar tow = (TTowar) item.getItemProperty("towar").getValue();

		return getCennik().hasEditRightToAsort(tow.getAsId()) && getCennik().hasEditRightToSklep(sk.getPK());
	}

	/**
	 * Layers the position's own rules on top of super.isPropertyEditable and isItemEditable; the
	 * first matching rule below decides.
	 */
	@Override
	protected boolean isPropertyEditable(final Object itemId, final Object propertyId) {
		final TJPAItem item = (TJPAItem) getDataContainer().getItem(itemId);
		final TBoolean aktywny = (TBoolean) item.getItemProperty("aktywnyAsBoolean").getValue();
		TBoolean blokCenSp = (TBoolean) item.getItemProperty("blokCenSpAsBoolean").getValue();
		// Missing block flags count as NIE, so the price columns stay locked until the matching
		// block flag is explicitly TAK.
		if (blokCenSp == null)
			blokCenSp = TBoolean.NIE;

		TBoolean blokCenyZak = (TBoolean) item.getItemProperty("blokCenyZakAsBoolean").getValue();
		if (blokCenyZak == null)
			blokCenyZak = TBoolean.NIE;

		final TStatusZam statusZam = (TStatusZam) item.getItemProperty("statusZamAsEnum").getValue();

		if (super.isPropertyEditable(itemId, propertyId) && isItemEditable(itemId))
			if (isBlockedByAsortSettings(itemId, propertyId))
				return false;
			else if ((aktywny == null || TBoolean.NIE.equals(aktywny)) && !propertyId.equals("aktywnyAsBoolean"))
				return false;
			else if ((propertyId.equals("narzCenaDetBrutto") || propertyId.equals("narzCenaHurtBrutto") || propertyId.equals("narzCenaNocBrutto")
			        || propertyId.equals("narzCenaDodBrutto") || propertyId.equals("narzCenaOtwartaAsEnum")) && (blokCenSp.equals(TBoolean.NIE) || aktywny.equals(TBoolean.NIE)))
				return false;
			else if (propertyId.equals("narzCenaZakNetto") && (blokCenyZak.equals(TBoolean.NIE) || aktywny.equals(TBoolean.NIE)))
				return false;
			else if (propertyId.equals("doKiedyPrzyjecie") && !statusZam.equals(TStatusZam.CennikWyprzedaz))
				return false;
			else
				return true;
		return false;
	}

	/**
	 * A row is editable only as an EDYCJA record outside read-only mode with both rights; when
	 * getApp().isCentrala() is false a row with wPromocji TAK is also excluded.
	 */
	@Override
	protected boolean isItemEditable(final Object itemId) {
		final TJPAItem item = (TJPAItem) getDataContainer().getItem(itemId);
		final TTypRekord typRek = (TTypRekord) item.getItemProperty("typRekordAsEnum").getValue();

		TBoolean wPromocji = (TBoolean) item.getItemProperty("wPromocjiAsBoolean").getValue();
		if (getApp().isCentrala())
			return typRek.equals(TTypRekord.EDYCJA) && !toReadOnly && hasEditRight(itemId);

		return typRek.equals(TTypRekord.EDYCJA) && !toReadOnly && hasEditRight(itemId) && !TBoolean.TAK.equals(wPromocji);
	}

	/**
	 * Before the superclass handles a single-cell change, the shared lists are reset to just this
	 * position, so later checks such as the stock test look at this row only.
	 */
	@Override
	protected void handleFieldValueChange(final TFieldData data) {
		clollectIdsFromItem(data.getItemId());
		// A blokZmian change alters the allowed statusZam values, so the cached statusZam combo is
		// refilled from a freshly built combo for the same row.
		if (data.getPropertyId().equals("blokZmianAsBoolean")) {
			ComboBox fld = (ComboBox) getFieldFromCache(data.getItemId(), "statusZamAsEnum");
			if (fld != null) {
				ComboBox fld_aux = (ComboBox) createComboForIEnum(TStatusZam.class, "statusZamAsEnum", data.getItemId());
				fld.removeAllItems();
				fld.addItems(fld_aux.getItemIds());
			}
		}
		super.handleFieldValueChange(data);
	}

	/**
	 * Resets sklepIds and towIds in place to the single pair from this key, unlike
	 * initAndSplitIdsToSklepAndTowar, which creates new lists.
	 */
	private void clollectIdsFromItem(final Object itemId) {
		final TCennikPodstTowPK pk = (TCennikPodstTowPK) itemId;
		sklepIds.clear();
		towIds.clear();
		sklepIds.add(pk.getSklepId());
		towIds.add(pk.getTowId());
	}

	/**
	 * Price update for many positions: the property id is turned into its db column name, which
	 * selects the SQL template, and the procedure value, procedure argument, price list id, user
	 * id and the comma-separated towar and sklep ids go in as parameters. Any failure rolls back
	 * every batch and rethrows.
	 */
	@Override
	public void updatePriceProperty(Object propertyId, final TProcedure proc, final Object procValue,
	        final Collection<? extends TEntity> ids) throws RuntimeException {
		propertyId = TEntity.getDbColumnName(getDataContainer().getEntityType(), propertyId + "");

		final Collection<TCennikPodstTowPK> pozIds = (Collection) ids;

		// Local lists hide the shared fields, so a price update leaves sklepIds/towIds untouched.
		final ArrayList<Object> sklepIds = new ArrayList<Object>();
		final ArrayList<Object> towIds = new ArrayList<Object>();

		for (final TCennikPodstTowPK id : pozIds) {
			sklepIds.add(id.getSklepId());
			towIds.add(id.getTowId());
		}

		final Long userId = getApp().getUserInfo().getUserId();

		final String sql = getAppriopriateSQL(propertyId.toString());

		final TJPASession se = getApp().getDb().createJPASession();
		se.startTransaction();

		try {
			// Listy identyfikatorów przekazywane są w porcjach po 1000
			int count = towIds.size() / 1000;
			// Example with 2500 ids: count is 2, so the loop sends [0,1000), [1000,2000) and
			// [2000,2500); with 999 ids count is 0 and one call carries all. The sklep sublist
			// uses the same bounds, so pairs stay aligned.
			if (count > 0) {
				for (int i = 0; i < towIds.size(); i += 1000)
					se.executeNativeQuery(sql, proc.getValue().toString(), procValue.toString(), getCennikId() + "", userId + "", TObjectUtil.getElementsSeparatedByComa(towIds.subList(i,
					        i + 1000 < towIds.size() ? i + 1000 : towIds.size())), TObjectUtil
					        .getElementsSeparatedByComa(sklepIds.subList(i, i + 1000 < sklepIds.size() ? i + 1000 : sklepIds.size())));
			} else {
				se.executeNativeQuery(sql, proc.getValue().toString(), procValue.toString(), getCennikId() + "", userId + "", TObjectUtil.getElementsSeparatedByComa(towIds), TObjectUtil
				        .getElementsSeparatedByComa(sklepIds));
			}

			se.commit();
			se.close();
		} catch (final Exception e) {
			se.rollback();
			se.close();
			throw e;
		}
	}

	/**
	 * Sets one column to newPropertyValue on all given positions in a single transaction, using
	 * the SQL template chosen by getAppriopriateSQL; the value is text and can be an SQL
	 * expression, as the date editor shows. It replaces the shared lists as a side effect.
	 */
	private void updateProperty(final Object propertyId, final String newPropertyValue, final Collection<TCennikPodstTowPK> ids) throws RuntimeException {
		initAndSplitIdsToSklepAndTowar(ids);

		final Long userId = getApp().getUserInfo().getUserId();

		final String sql = getAppriopriateSQL(propertyId + "");

		final TJPASession se = getApp().getDb().createJPASession();
		se.startTransaction();

		try {
			// Batches of 1000 exactly as in updatePriceProperty, all under one commit.
			int count = towIds.size() / 1000;
			if (count > 0) {
				for (int i = 0; i < towIds.size(); i += 1000)
					se.executeNativeQuery(
					        sql,
					        propertyId + "",
					        newPropertyValue,
					        getCennikId() + "",
					        userId + "",
					        TObjectUtil.getElementsSeparatedByComa(towIds.subList(i,
					                i + 1000 < towIds.size() ? i + 1000 : towIds.size())),
					        TObjectUtil.getElementsSeparatedByComa(sklepIds.subList(i,
					                i + 1000 < sklepIds.size() ? i + 1000 : sklepIds.size())));
			} else {
				se.executeNativeQuery(sql, propertyId + "", newPropertyValue, getCennikId() + "", userId + "", TObjectUtil.getElementsSeparatedByComa(towIds), TObjectUtil
				        .getElementsSeparatedByComa(sklepIds));
			}

			se.commit();
			se.close();
		} catch (final Exception e) {
			se.rollback();
			se.close();
			throw e;
		}
	}

	/**
	 * Builds new sklepIds/towIds lists, one entry per key in iteration order; code still holding
	 * the old lists keeps the old content.
	 */
	protected void initAndSplitIdsToSklepAndTowar(final Collection<TCennikPodstTowPK> ids) {
		sklepIds = new ArrayList<>();
		towIds = new ArrayList<>();

		for (final TCennikPodstTowPK id : ids) {
			sklepIds.add(id.getSklepId());
			towIds.add(id.getTowId());
		}
	}

	/**
	 * Chooses the native UPDATE template for a db column name; for any name not listed the result
	 * is null.
	 */
	private String getAppriopriateSQL(final String propertyId) {
		if (propertyId.equals("aktywny")) {
			// For aktywny under the three listed ware-state modes, the decision stored by the
			// boolean editor's commit picks between the plain update (YES) and the variant
			// restricted to zero stock; other modes always use the plain update.
			switch (wareStateTools.getWareState()) {
			case DO_NOT_ALLOW:
			case DEFAULT_NO_ASK:
			case DEFAULT_YES_ASK:
				return wareStateTools.getDecision() == TWareStateTools.TDecision.YES ? TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW(getCennik().isArchiwum(), true)
				        : TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ZERO_INVENTORY(getCennik().isArchiwum());

			default:
				return TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW(getCennik().isArchiwum(), true);
			}
		} else if (propertyId.equals("blokDostawcow") || propertyId.equals("blokCenyZak") || propertyId.equals("blokCenSp") || propertyId.equals("blokZmian"))
			return TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ACTIVE_CHECK(getCennik().isArchiwum(), true);
		else if (propertyId.equals("narzCenaOtwarta"))
			return TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ACTIVE_CHECK(getCennik().isArchiwum(), true).replace(" AND (cpa.?1 = 0  OR cpa.?1 IS NULL)",
			        " AND (   ISNULL(cpa.?1,-1) = -1 OR ISNULL(cpa.aktywny,0) = 0 ) AND CennikPodstTow.blokCenSp = 1 ");
		else if (propertyId.equals("narzCenaDet"))
			return TCennikPodstTowSql.NSQL_UPDATE_CENA_DET(getCennik().isArchiwum());
		else if (propertyId.equals("narzCenaHurt"))
			return TCennikPodstTowSql.NSQL_UPDATE_CENA_HURT(getCennik().isArchiwum());
		else if (propertyId.equals("narzCenaNoc"))
			return TCennikPodstTowSql.NSQL_UPDATE_CENA_NOC(getCennik().isArchiwum());
		else if (propertyId.equals("narzCenaDod"))
			return TCennikPodstTowSql.NSQL_UPDATE_CENA_DOD(getCennik().isArchiwum());
		else if (propertyId.equals("narzCenaZak"))
			return TCennikPodstTowSql.NSQL_UPDATE_CENA_ZAK(getCennik().isArchiwum());
		else if (propertyId.equals("statusZam"))
			return TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ACTIVE_CHECK(getCennik().isArchiwum(), false).replace(" AND (cpa.?1 = 0  OR cpa.?1 IS NULL)", " AND ( cpa.?1 = -1 OR ISNULL(cpa.aktywny,0) = 0 ) ");
		else if (propertyId.equals("doKiedyPrzyjecie"))
			return TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW_WITH_ACTIVE_CHECK(getCennik().isArchiwum(), false).replace(" AND (cpa.?1 = 0  OR cpa.?1 IS NULL)",
			        " AND ( cpa.statusZam = -1 OR ISNULL(cpa.aktywny,0) = 0 ) and CennikPodstTow.statusZam = 3");

		return null;
	}

	/**
	 * statusZam options depend on the towar's statusZam, the row's blokZmian (as its Short value,
	 * null when unset) and replStatusZam read through the entity's property provider, so each row
	 * gets its own option list.
	 */
	@Override
	protected AbstractField<?> createComboForIEnum(final Class<?> clazz, final Object propertyId, final Object itemId) {
		if (propertyId.toString().equals("statusZamAsEnum")) {
			final TJPAItem poz = (TJPAItem) getDataContainer().getItem(itemId);
			final String replStatusZam = (String) poz.getEntity().getPropertyProvider().getPropertyValue(itemId, "replStatusZam");
			final TTowar tow = (TTowar) poz.getItemProperty("towar").getValue();
			final TBoolean bz = (TBoolean) poz.getItemProperty("blokZmianAsBoolean").getValue();
			Short blokZmian = null;

			if (bz != null)
				blokZmian = bz.getValue();

			TStatusZam[] options = TStatusZam.prepareStatusZamOptions(tow.getStatusZam(), blokZmian, replStatusZam);
			final ComboBox f = TFieldFactory.createComboBoxField("", options);
			f.setWidth("120px");
			return f;
		}

		return super.createComboForIEnum(clazz, propertyId, itemId);
	}

	@Override
	protected AbstractField<?> createFieldBy(final Class<?> clazz, final Object propertyId, final Object itemId) {
		// The cached statusZam field is dropped first so the combo is rebuilt with options that
		// fit the row's current state.
		if (propertyId.equals("statusZamAsEnum"))
			removeFieldFromCache(itemId, propertyId);
		AbstractField<?> field = super.createFieldBy(clazz, propertyId, itemId);
		// An aktywny cell whose value is null gets a marker icon, and the column is widened to 46
		// pixels to fit it.
		if (field != null)
			if (isNullInActiveField(propertyId, itemId)) {
				field.setIcon(new ThemeResource("img/Brak16.png"));
				getTable().setColumnWidth(propertyId, 46);
			}
		return field;
	}

	private boolean isNullInActiveField(final Object propertyId, final Object itemId) {
		return "aktywnyAsBoolean".equals(propertyId) && getDataContainer().getItem(itemId).getItemProperty(propertyId).getValue() == null;
	}

	/**
	 * When the parent is a TItemCennikGlowny, header context menus are enabled only when
	 * oneElement accepts the selector's selected ids.
	 */
	@Override
	protected void handleColumnHeaderClick(final HeaderClickEvent event) {
		if (getParentModule() instanceof TItemCennikGlowny) {
			IViewModule selector = ((TItemCennikGlowny) getParentModule()).getCurrentView().getSelector();
			setContextMenuEnabled(TObjectUtil.oneElement(selector.getSelectedIds()) ? true : false);
		}
		super.handleColumnHeaderClick(event);
	}

	/**
	 * The narzDostawcy header gets add and delete items only when the parent is a
	 * TItemCennikGlowny in edit mode; both use the enabled state set by handleColumnHeaderClick.
	 */
	protected void createOtherContextMenuActionsForHeader(final HeaderClickEvent event) {
		boolean isInEditMode = false;
		if (getParentModule() instanceof TItemCennikGlowny)
			isInEditMode = ((TItemCennikGlowny) getParentModule()).isEditMode();
		if (isInEditMode && "narzDostawcy".equals("" + event.getPropertyId())) {
			createContextMenuItem(ADD_NARZ_DOST, event, new ContextMenu.ContextMenuItemClickListener() {

				public void contextMenuItemClicked(final ContextMenu.ContextMenuItemClickEvent event) {
					handleDodajNarzDostawcy();
				}
			}, false, isContextMenuEnabled());

			createContextMenuItem(DELETE_NARZ_DOST, event, new ContextMenu.ContextMenuItemClickListener() {

				public void contextMenuItemClicked(final ContextMenu.ContextMenuItemClickEvent event) {
					handleUsunNarzDostawcy();
				}
			}, false, isContextMenuEnabled());
		}
	}

	/**
	 * Add flow: a dedicated handler runs TNarzDostawcyDodajAction on accept and does nothing on
	 * cancel, and the temporary table is cleared before the editor opens.
	 */
	protected void handleDodajNarzDostawcy() {
		TNarzDostEditorDodawanie view = new TNarzDostEditorDodawanie();
		view.setLookupHandler(new IViewLookupResultHandler() {

			public void handleViewLookupCancel(IViewModule m) {

			}

			public void handleViewLookupAccept(IViewModule m) {
				TNarzDostEditor editor = (TNarzDostEditor) m;
				new TNarzDostawcyDodajAction(buildCennikPozPkCollectionForNDAction(editor),
						editor.getDostawcaTabAction())
				.execute();				
			}
		});
		
		clearNarzDostTmpTable();
		
		showNarzDostawcyEditor(view);
	}

	/**
	 * Delete flow: after clearing the temporary table, TNarzDostUpdater loads the suppliers now
	 * set on the selected or visible positions so the editor can offer them for removal.
	 */
	protected void handleUsunNarzDostawcy() {
		TNarzDostEditorUsuwanie view = new TNarzDostEditorUsuwanie();
		view.setLookupHandler(new IViewLookupResultHandler() {
			public void handleViewLookupCancel(IViewModule m) {
			}

			public void handleViewLookupAccept(IViewModule m) {
				TNarzDostEditor editor = (TNarzDostEditor) m;
				Collection<?> pks = buildCennikPozPkCollectionForNDAction(editor);
				TDostawcaTabAction dta = editor.getDostawcaTabAction();
				TNarzDostawcyUsunAction action = new TNarzDostawcyUsunAction(pks, dta);
				action.execute();
			}			
		});

		// Fills the shared lists that the updater receives directly; they must not be reset before
		// prepareToDeleteForTowar runs.
		initAndSplitIdsToSklepAndTowar(getSelectedOrVisibleIds());
		final TNarzDostUpdater ndu = new TNarzDostUpdater(getCennikId(), getCennik().isArchiwum());
		ndu.setUserId(getApp().getUserInfo().getUserId());
		ndu.setSklepIds(sklepIds);
		ndu.setTowIds(towIds);

		clearNarzDostTmpTable();
		
		// Clearing and preparing run as separate transactions, so the prepared rows are committed
		// before the editor reads them.
		getDb().runInTransaction(new ITransactionCode() {
			
			public void runCode(final TJPASession session) throws Exception {
				ndu.prepareToDeleteForTowar(session);
			}
		});
		
		showNarzDostawcyEditor(view);
	}

	/**
	 * The menu is rebuilt on every right-click; in read-only mode it stays empty. The numbers
	 * given to TContextMenuActionLauncher pick the action, and each item is enabled by its own
	 * precondition.
	 */
	protected void handleItemRightClick(final ItemClickEvent event) {
		tableContextMenu.removeAllItems();
		if (!toReadOnly) {
			final Collection<Object> selectedIds = getSelectedIds();
			final boolean positionsSelected = selectedIds != null && !selectedIds.isEmpty();

			createContextMenuItem("Przejmij do edycji", null, new TContextMenuActionLauncher(this, 9), false, positionsSelected);
			createContextMenuItem("Zwolnij ", null, new TContextMenuActionLauncher(this, 10), true, positionsSelected);
			createContextMenuItem("Kopiuj wszystkie parametry", null, new TContextMenuActionLauncher(this, 11), false, isCopyingAllowed());
			createContextMenuItem("Kopiuj wybrane parametry", null, new TContextMenuActionLauncher(this, 13), false, isCopyingAllowed());
			// Paste needs a selection and a source captured by an earlier copy.
			createContextMenuItem("Wklej parametry", null, new TContextMenuActionLauncher(this, 12), false, positionsSelected && itemToCopyFrom != null);

		}
	}

	/**
	 * For flag, price, narzCenaOtwarta and statusZam columns the filter compares two columns: the
	 * edit column for rows the current user holds and the "poprz" column for the rest. Other
	 * columns use the superclass filter.
	 */
	@Override
	public TAbstractViewModule.TColumnFilter createColumnFilter(final Object propertyId) {

		String editPropertyId;
		String readPropertyId;

		if (propertyId.equals("aktywnyAsBoolean") || propertyId.equals("blokDostawcowAsBoolean") || propertyId.equals("blokCenSpAsBoolean") || propertyId.equals("blokCenyZakAsBoolean")
		        || propertyId.equals("blokZmianAsBoolean")) {
			TColumnFilter f = null;

			// An existing filter for the column is returned again, so the user's settings survive
			// reopening it.
			if (alreadyHasFilter(propertyId)) {
				final TColumnFilter tmpColumn = (TColumnFilter) getFilter(propertyId);
				f = tmpColumn;

				(f).setMainContent(tmpColumn.getMainContent());
			} else {
				editPropertyId = propertyId.toString();
				readPropertyId = propertyId.toString();

				// The edit column is the flag name without "AsBoolean", and the read column adds
				// the "poprz" prefix, e.g. blokZmianAsBoolean gives blokZmian and poprzBlokZmian.
				if (propertyId.equals("aktywnyAsBoolean")) {
					editPropertyId = "aktywny";
					readPropertyId = "poprzAktywny";
				} else if (propertyId.equals("blokDostawcowAsBoolean")) {
					editPropertyId = "blokDostawcow";
					readPropertyId = "poprzBlokDostawcow";
				} else if (propertyId.equals("blokCenSpAsBoolean")) {
					editPropertyId = "blokCenSp";
					readPropertyId = "poprzBlokCenSp";
				} else if (propertyId.equals("blokCenyZakAsBoolean")) {
					editPropertyId = "blokCenyZak";
					readPropertyId = "poprzBlokCenyZak";
				} else if (propertyId.equals("blokZmianAsBoolean")) {
					editPropertyId = "blokZmian";
					readPropertyId = "poprzBlokZmian";
				}

				f = new TPozCennikaBooleanFilter(propertyId, editPropertyId, readPropertyId, this);
			}

			return f;
		} else if (propertyId.equals("narzCenaDetBrutto") || propertyId.equals("narzCenaHurtBrutto") || propertyId.equals("narzCenaNocBrutto") || propertyId.equals("narzCenaDodBrutto")
		        || propertyId.equals("narzCenaZakNetto")) {
			TColumnFilter f = null;

			if (alreadyHasFilter(propertyId)) {
				final TColumnFilter tmpColumn = (TColumnFilter) getFilter(propertyId);
				f = tmpColumn;

				(f).setMainContent(tmpColumn.getMainContent());
			} else {
				editPropertyId = propertyId.toString();
				readPropertyId = propertyId.toString();

				// Price columns keep their own name as the edit column and take the "poprz" form
				// as the read column, e.g. narzCenaZakNetto and poprzNarzCenaZakNetto.
				if (propertyId.equals("narzCenaDetBrutto")) {
					editPropertyId = "narzCenaDetBrutto";
					readPropertyId = "poprzNarzCenaDetBrutto";
				} else if (propertyId.equals("narzCenaHurtBrutto")) {
					editPropertyId = "narzCenaHurtBrutto";
					readPropertyId = "poprzNarzCenaHurtBrutto";
				} else if (propertyId.equals("narzCenaNocBrutto")) {
					editPropertyId = "narzCenaNocBrutto";
					readPropertyId = "poprzNarzCenaNocBrutto";
				} else if (propertyId.equals("narzCenaDodBrutto")) {
					editPropertyId = "narzCenaDodBrutto";
					readPropertyId = "poprzNarzCenaDodBrutto";
				} else if (propertyId.equals("narzCenaZakNetto")) {
					editPropertyId = "narzCenaZakNetto";
					readPropertyId = "poprzNarzCenaZakNetto";
				}

				f = new TPozCennikaPriceFilter(propertyId, editPropertyId, readPropertyId, this);
			}

			return f;
		} else if (propertyId.equals("narzCenaOtwartaAsEnum")) {
			TColumnFilter f = null;

			if (alreadyHasFilter(propertyId)) {
				final TColumnFilter tmpColumn = (TColumnFilter) getFilter(propertyId);
				f = tmpColumn;

				(f).setMainContent(tmpColumn.getMainContent());
			} else {
				editPropertyId = "narzCenaOtwarta";
				readPropertyId = "poprzNarzCenaOtwarta";

				f = new TPozCennikaCenaOtwFilter(propertyId, editPropertyId, readPropertyId, this);
			}

			return f;
		} else if (propertyId.equals("statusZamAsEnum")) {
			TColumnFilter f = null;

			if (alreadyHasFilter(propertyId)) {
				final TColumnFilter tmpColumn = (TColumnFilter) getFilter(propertyId);
				f = tmpColumn;

				(f).setMainContent(tmpColumn.getMainContent());
			} else {
				f = new TPozCennikaStatusZamFilter();
			}

			return f;
		}

		return super.createColumnFilter(propertyId);
	}

	/**
	 * The narzDostawcy header offers "overwrite supplier list" (action 6) instead of the generic
	 * edit items.
	 */
	@Override
	protected void createContextMenuEdit(final HeaderClickEvent event, final Object propId) {
		if ("narzDostawcy".equals(propId + ""))
			createContextMenuItem("Nadpisz listę dostawców", event, new TContextMenuActionLauncher(this, 6), true, isContextMenuEnabled());
		else
			super.createContextMenuEdit(event, propId);
	}

	/**
	 * Copy is allowed only for exactly one selected row that is active and held by the current
	 * user, so the source values come from that user's edit copy.
	 */
	private boolean isCopyingAllowed() {
		final Collection<Object> selectedIds = getSelectedIds();
		if (selectedIds != null && !selectedIds.isEmpty() && selectedIds.size() == 1) {
			final TJPAItem item = (TJPAItem) getDataContainer().getItem(selectedIds.iterator().next());
			final TBoolean aktywny = (TBoolean) item.getItemProperty("aktywnyAsBoolean").getValue();
			final TUzytkownik uzytkownik = (TUzytkownik) item.getItemProperty("uzytkownik").getValue();
			if (TBoolean.TAK.equals(aktywny) && uzytkownik != null && uzytkownik.getUzId().equals(getApp().getUserInfo().getUserId()))
				return true;
		}
		return false;
	};

	/**
	 * Zero is an accepted value for the five imposed-price columns, matched without regard to
	 * case.
	 */
	@Override
	public boolean isPropertyZeroAllowed(final Object propertyId) {
		return TObjectUtil.stringInIgnoreCase(
		        propertyId + "",
		        new String[] { "narzCenaZakNetto", "narzCenaDetBrutto", "narzCenaHurtBrutto", "narzCenaDodBrutto", "narzCenaNocBrutto" });
	}

	/**
	 * The parent's status is updated before the background action starts, so the parent module
	 * must be a TItemCennikGlowny.
	 */
	protected void takeToEditSelected() {
		((TItemCennikGlowny) getParentModule()).changeStatusOnEditIfNecessary();
		new TStartEditAction().execute();
	}

	protected void giveBackSelected() {
		new TStopEditAction().execute();
	}

	/**
	 * Captures the first selected row as the source and marks all eleven parameters for pasting.
	 */
	protected void copyParameters() {
		itemToCopyFrom = (TJPAItem) getDataContainer().getItem(getSelectedIds().iterator().next());
		createAllParametersSet();
		copyAll = true;
	}

	/**
	 * Runs the full copy first to capture the source, then shows the popup with the source values;
	 * the popup is created once and reused, and copyAll becomes false so the paste uses the
	 * popup's choice.
	 */
	protected void copyChoosenParameters() {
		this.copyParameters();
		if (groupActionLookup == null) {
			groupActionLookup = new TGroupActionPopup(TCennikEditorMode.TOWAR, TCennikEditorMode.SKLEP, getCennik().isArchiwum());
		}

		getApp().showInSubWindow(groupActionLookup);
		groupActionLookup.setParametersFromPosition(itemToCopyFrom.getEntity());
		copyAll = false;
	}

	/**
	 * With no selected rows only an info message is shown; otherwise the paste runs in the
	 * background.
	 */
	protected void pasteParameters() {
		final Collection<Object> positionsToPaste = getSelectedIds();
		if (positionsToPaste != null && !positionsToPaste.isEmpty()) {
			new TPasteParametersAction(positionsToPaste).execute();
		} else
			getApp().showInfo("Proszę zaznaczyc pozycje dla których mają zostać wklejone parametry");
	}

	/**
	 * Background paste of the copied parameters from itemToCopyFrom onto the selected positions;
	 * refreshUI clears the container's entity cache so the table reloads the changed rows.
	 */
	protected class TPasteParametersAction extends TAbstractModuleAction {

		private static final long serialVersionUID = -6713807297561980194L;
		private Collection<Object> positionsToPaste;

		public TPasteParametersAction(final Collection<Object> positionsToPaste) {
			super(TViewCennikPodstTow.this, "");
			setInBackground(true);
			this.positionsToPaste = positionsToPaste;
			// The target ids are split into the shared lists when the action is created, so a
			// change to them between construction and run affects the paste.
			initIds();
		}

		@Override
		protected void refreshUI() {
			getDataContainer().clearEntityCache();
			super.refreshUI();
		}

		@Override
		public void execute() {
			superExecute();
		}

		public void superExecute() {
			super.execute();
		}

		/**
		 * Without a copied source only a message is returned and nothing is written.
		 */
		protected String runThreadAction() throws TAppException {
			if (itemToCopyFrom != null) {
				return updateProperties();
			} else
				return "Proszę skopiować parametry z pozycji będącej w trybie edycji";
		}

		private void initIds() {
			initAndSplitIdsToSklepAndTowar((Collection) positionsToPaste);
		}

		/**
		 * Runs three statements for the targets in one transaction: update the chosen columns,
		 * remove the targets' imposed suppliers, then copy the source's suppliers. With empty
		 * lists it returns the success text without touching the database.
		 */
		protected String updateProperties() {
			if (!towIds.isEmpty() && !sklepIds.isEmpty()) {
				// In chosen mode the popup's selection, read at paste time, replaces the parameter
				// set.
				if (!copyAll && groupActionLookup != null) {
					parametersToChange = groupActionLookup.getParametersToChange();
				}
				final String updatePropertiesSQL = generateUpdateChoosenPropertiesSQL();
				// Both supplier statements come from SQL files next to TCennikPodstTools and are
				// prepared for archive or live tables through TCennikPodstSql.prepare.
				final String clearNarzDostSQL = TCennikPodstSql.prepare(TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_narzdost_usun_tow_paste.sql"), getCennik().isArchiwum());
				final String copyNarzDostSQL = TCennikPodstSql.prepare(TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_narzdost_kopiuj_tow.sql"), getCennik().isArchiwum());
				final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepIds);
				final Long userId = getApp().getUserInfo().getUserId();
				
				final TJPASession se = getApp().getDb().createJPASession();
				se.startTransaction();
				try {
					// Towar ids are handed to the processor through handleBigIN, while all sklep
					// ids go in as one comma list in every call; each call runs the same three
					// statements for its ids.
					TObjectUtil.handleBigIN(towIds, new TObjectUtil.IBigINProcessor() {

						public void handle(Collection<?> ids) {
							final String towIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(ids);
							TCennikPodstTowPK primaryKey = (TCennikPodstTowPK) itemToCopyFrom.getEntity().getPK();
							// Parameters ?5 and ?6 are the source towId and sklepId, which the
							// WHERE clause built by generateUpdateChoosenPropertiesSQL uses to
							// skip the source row itself.
							se.executeNativeQuery(updatePropertiesSQL, getCennikId(), userId, towIdsSeparatedByComa, sklepIdsSeparatedByComa, primaryKey.getTowId(), primaryKey.getSklepId());	
							se.executeNativeQuery(clearNarzDostSQL, getCennikId(), userId, towIdsSeparatedByComa, sklepIdsSeparatedByComa, 
									primaryKey.getCennikPodstId(), primaryKey.getSklepId(), primaryKey.getTowId());							
							se.executeNativeQuery(copyNarzDostSQL, getCennikId() + "",  userId + "", towIdsSeparatedByComa, sklepIdsSeparatedByComa, 
									primaryKey.getCennikPodstId(), primaryKey.getSklepId(), primaryKey.getTowId());
						}
					});
					
					se.commit();
					se.close();
					return "Zmiana parametrów zakończona powodzeniem";
				} catch (final Exception e) {
					se.rollback();
					se.close();
					throw e;
				}
			} else
				return "Zmiana parametrów zakończona powodzeniem";
		}
	}

	/**
	 * Builds one UPDATE: the NSQL_UPDATE_TOW head, then a comma-separated assignment for each
	 * chosen parameter with the source value written into the text, then the WHERE clause. It
	 * returns null when no parameter is chosen.
	 */
	private String generateUpdateChoosenPropertiesSQL() {
		if (parametersToChange != null && !parametersToChange.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(TCennikPodstTowSql.NSQL_UPDATE_TOW(getCennik().isArchiwum()));
			final Iterator<String> iterator = parametersToChange.iterator();

			while (iterator.hasNext()) {
				String parameter = iterator.next();

				if (parameter.equals("aktywnyAsBoolean")) {
					final Short auxShort = (Short) itemToCopyFrom.getItemProperty("aktywny").getValue();
					// Values are inserted as text; a null source value becomes the word null,
					// which the SQL then reads as NULL.
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_AKTYWNY(getCennik().isArchiwum()).replace("?Aktywny", auxShort + ""));
				} else if (parameter.equals("blokDostawcowAsBoolean")) {
					final Short auxShort = (Short) itemToCopyFrom.getItemProperty("blokDostawcow").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_BLOK_DOST(getCennik().isArchiwum()).replace("?BlokDost", auxShort + ""));
				} else if (parameter.equals("blokCenyZakAsBoolean")) {
					final Short auxShort = (Short) itemToCopyFrom.getItemProperty("blokCenyZak").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_BLOK_CENY_ZAK(getCennik().isArchiwum()).replace("?BlokCenyZak", auxShort + ""));
				} else if (parameter.equals("blokCenSpAsBoolean")) {
					final Short auxShort = (Short) itemToCopyFrom.getItemProperty("blokCenSp").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_BLOK_CEN_SP(getCennik().isArchiwum()).replace("?BlokCenSp", auxShort + ""));
				} else if (parameter.equals("blokZmianAsBoolean")) {
					final Short auxShort = (Short) itemToCopyFrom.getItemProperty("blokZmian").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_BLOK_ZMIAN(getCennik().isArchiwum()).replace("?BlokZmian", auxShort + ""));
				} else if (parameter.equals("narzCenaOtwartaAsEnum")) {
					final Short auxShort = (Short) itemToCopyFrom.getItemProperty("narzCenaOtwarta").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_NARZ_CENA_OTWARTA(getCennik().isArchiwum()).replace("?NarzCenaOtwarta", auxShort + ""));
				} else if (parameter.equals("narzCenaZakNetto")) {
					final BigDecimal auxPrice = (BigDecimal) itemToCopyFrom.getItemProperty("narzCenaZak").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_NARZ_CENA_ZAK(getCennik().isArchiwum()).replace("?NarzCenaZak", auxPrice + ""));
				} else if (parameter.equals("narzCenaDetBrutto")) {
					final BigDecimal auxPrice = (BigDecimal) itemToCopyFrom.getItemProperty("narzCenaDet").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_NARZ_CENA_DET(getCennik().isArchiwum()).replace("?NarzCenaDet", auxPrice + ""));
				} else if (parameter.equals("narzCenaHurtBrutto")) {
					final BigDecimal auxPrice = (BigDecimal) itemToCopyFrom.getItemProperty("narzCenaHurt").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_NARZ_CENA_HURT(getCennik().isArchiwum()).replace("?NarzCenaHurt", auxPrice + ""));
				} else if (parameter.equals("narzCenaNocBrutto")) {
					final BigDecimal auxPrice = (BigDecimal) itemToCopyFrom.getItemProperty("narzCenaNoc").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_NARZ_CENA_NOC(getCennik().isArchiwum()).replace("?NarzCenaNoc", auxPrice + ""));
				} else if (parameter.equals("narzCenaDodBrutto")) {
					final BigDecimal auxPrice = (BigDecimal) itemToCopyFrom.getItemProperty("narzCenaDod").getValue();
					sb.append(TCennikPodstTowSql.NSQL_UPDATE_NARZ_CENA_DOD(getCennik().isArchiwum()).replace("?NarzCenaDod", auxPrice + ""));
				}

				// The comma follows every element except the last, so the assignment list ends
				// without a trailing separator.
				if (iterator.hasNext())
					sb.append(",");
			}

			final TCennikPodstTowPK pk = (TCennikPodstTowPK) itemToCopyFrom.getEntity().getPK();
			// Assignments may refer to the source position through ?sourceTowId and
			// ?sourceSklepId, which are written in here as literal ids.
			final String generatedSQL = sb.toString().replace("?sourceTowId", pk.getTowId() + "").replace("?sourceSklepId", pk.getSklepId() + "");

			// Targets are the current user's rows of this price list within the given towar and
			// sklep ids, without the source pair: a row is excluded only when both sklepId equals
			// ?6 and towId equals ?5.
			return sb.delete(0, sb.length()).append(generatedSQL)
			        .append(
			                " WHERE cennikPodstId = ?1  AND uzId = ?2 and towId IN(?3) and sklepId IN(?4) ")
			        .append(" AND (sklepId<> ?6 OR towId <> ?5) ").toString();
		}
		return null;
	}

	/**
	 * LinkedHashSet keeps insertion order, so the SET clause lists the columns in the order below.
	 */
	private void createAllParametersSet() {
		parametersToChange = new LinkedHashSet<String>();
		parametersToChange.add("aktywnyAsBoolean");
		parametersToChange.add("blokDostawcowAsBoolean");
		parametersToChange.add("blokCenyZakAsBoolean");
		parametersToChange.add("blokCenSpAsBoolean");
		parametersToChange.add("blokZmianAsBoolean");
		parametersToChange.add("narzCenaOtwartaAsEnum");
		parametersToChange.add("narzCenaZakNetto");
		parametersToChange.add("narzCenaDetBrutto");
		parametersToChange.add("narzCenaHurtBrutto");
		parametersToChange.add("narzCenaNocBrutto");
		parametersToChange.add("narzCenaDodBrutto");
	}
	
	/**
	 * Deletes this user's rows from the temporary supplier table, keyed by the user id, in its own
	 * transaction; a failure is reported as a notification and not thrown.
	 */
	private void clearNarzDostTmpTable() {
		final TJPASession se = getDb().createJPASession();
		se.startTransaction();
		
		try {
			se.executeNativeQuery("delete from CennikPodstNarzDostTmp where CennikPodstId = ?1",
					getApp().getUserInfo().getUserId());
			
			se.commit();
			se.close();
		} catch (final Exception e) {
			se.rollback();
			se.close();
			getApp().showErrorNotification(e.getMessage());
		}
	}

	/**
	 * Adds the editor's suppliers to the chosen positions; runInTransaction reports
	 * NARZ_DOST_ADD_SUCCESS on success, and a failure becomes a RuntimeException carrying its
	 * message.
	 */
	protected class TNarzDostawcyDodajAction extends TNarzDostawcyNadpiszAction {

		private static final long serialVersionUID = 1L;

		public TNarzDostawcyDodajAction(Collection<?> pozPK, final TDostawcaTabAction akcja) {
			super(pozPK, akcja);
		}

		@Override
		protected String updateNarzDostProperty() throws RuntimeException {
			final TTransactionInfo info = getDb().runInTransaction(new ITransactionCode() {
				public void runCode(final TJPASession session) throws Exception {
					narzDostUpdater.handleDodanieForTowar(session);
				}
			}, NARZ_DOST_ADD_SUCCESS);

			if (info.isSuccess())
				return info.getMessage();
			else
				throw new RuntimeException(info.getMessage());
		}
	}

	/**
	 * Removes the editor's chosen suppliers from the positions, with the same success and error
	 * handling as the add action.
	 */
	protected class TNarzDostawcyUsunAction extends TNarzDostawcyNadpiszAction {

		private static final long serialVersionUID = 1L;

		public TNarzDostawcyUsunAction(Collection<?> pozPK, final TDostawcaTabAction akcja) {
			super(pozPK, akcja);
		}

		@Override
		protected String updateNarzDostProperty() throws RuntimeException {
			final TTransactionInfo info = getDb().runInTransaction(new ITransactionCode() {

				public void runCode(final TJPASession se) throws Exception {
					narzDostUpdater.handleUsuwanieForTowar(se);
				}
			}, NARZ_DOST_DELETE_SUCCESS);

			if (info.isSuccess())
				return info.getMessage();
			else
				throw new RuntimeException(info.getMessage());
		}

	}

	/**
	 * Base supplier action: it runs in the background, builds a TNarzDostUpdater for the given
	 * positions and the editor's TDostawcaTabAction, and by default overwrites the supplier lists.
	 * Subclasses replace only updateNarzDostProperty.
	 */
	protected class TNarzDostawcyNadpiszAction extends TAbstractModuleAction {

		private static final long serialVersionUID = -4779060739656599434L;
		protected Collection<Object> pozPK;
		/**
		 * These lists hide the view's shared sklepIds/towIds, so a running action is not affected
		 * by other edits in the view.
		 */
		protected List<Object> sklepIds;
		protected List<Object> towIds;
		protected Long userId;
		protected TNarzDostUpdater narzDostUpdater;
		protected TDostawcaTabAction akcja;

		public TNarzDostawcyNadpiszAction(final Collection<?> pozPK, final TDostawcaTabAction akcja) {
			super(TViewCennikPodstTow.this, "");
			this.akcja = akcja;
			this.pozPK = (Collection<Object>) pozPK;
			setInBackground(true);
		}

		/**
		 * initVariables has to run before updateNarzDostProperty, because narzDostUpdater is null
		 * until then.
		 */
		protected String runThreadAction() throws TAppException {
			initVariables();
			return updateNarzDostProperty();
		}

		/**
		 * Commits after the overwrite; any failure rolls back and is wrapped in a
		 * RuntimeException, and the session is closed in every case.
		 */
		protected String updateNarzDostProperty() throws RuntimeException {
			final TJPASession session = getDb().createJPASession();

			session.startTransaction();
			try {
				narzDostUpdater.handleNadpisanieForTowar(session);

				session.commit();
				return "Edycja narzuconych dostawców zakończona powodzeniem";
			} catch (final Exception e) {
				session.rollback();
				throw new RuntimeException(e);
			} finally {
				session.close();
			}
		}

		/**
		 * Splits the keys into parallel lists and configures the updater with the price list id,
		 * archive flag, action, ids and current user id.
		 */
		protected void initVariables() {
			sklepIds = new ArrayList<Object>();
			towIds = new ArrayList<Object>();

			for (final Object id : pozPK) {
				final TCennikPodstTowPK pk = (TCennikPodstTowPK) id;
				sklepIds.add(pk.getSklepId());
				towIds.add(pk.getTowId());
			}

			userId = getApp().getUserInfo().getUserId();
			narzDostUpdater = new TNarzDostUpdater(getCennikId(), getCennik().isArchiwum()).setAkcja(akcja).setTowIds(towIds).setSklepIds(sklepIds).setUserId(userId);

		}

	}

	/**
	 * Background action that takes the selected positions into edit mode for the current user and
	 * switches the container to WRITE_THROUGH_DB_EDIT so later edits go straight to the database.
	 */
	private class TStartEditAction extends TAbstractModuleAction {

		private static final long serialVersionUID = 1L;

		public TStartEditAction() {
			super(TViewCennikPodstTow.this, "");
		}

		@SuppressWarnings("unchecked")
		protected String runThreadAction() throws TAppException {
			final Collection<TCennikPodstTowPK> ids = (Collection) getSelectedIds();

			if (ids != null && !ids.isEmpty()) {
				initAndSplitIdsToSklepAndTowar(ids);

				final TJPASession se = getApp().getDb().createJPASession();
				se.startTransaction();

				try {
					TCennikPodstTools.startEditSelected(se, getApp().getUserInfo().getUserId(), (Long) getCennikId(), sklepIds, null, towIds, true);

					se.commit();
					se.close();

					// The work mode changes only after a successful commit.
					setWorkMode(IDataContainer.WorkMode.WRITE_THROUGH_DB_EDIT);

					return "Przejęcie do edycji zakończone pomyślnie";
				} catch (final Exception e) {
					se.rollback();
					se.close();
					TApplication.putOnLogIfLoggingMode(e);
					return "Wystąpił błąd";
				}
			} else
				return "Proszę zaznaczyć pozycje !!!";
		}

		/**
		 * Clears the towar container's entity cache and refreshes the header so the new record
		 * state and counts are shown.
		 */
		@Override
		protected void refreshUI() {
			getCennik().getTowarContainer().getEntityCache().clear();
			getCennik().updateHeaderFrame();
			super.refreshUI();
		};
	}

	/**
	 * Background action that releases the selected positions held by the current user only;
	 * failures are handled like those of TStartEditAction.
	 */
	private class TStopEditAction extends TAbstractModuleAction {

		private static final long serialVersionUID = 1L;

		public TStopEditAction() {
			super(TViewCennikPodstTow.this, "");
		}

		@SuppressWarnings("unchecked")
		protected String runThreadAction() throws TAppException {
			final Collection<TCennikPodstTowPK> ids = (Collection) getSelectedIds();

			if (ids != null && !ids.isEmpty()) {
				initAndSplitIdsToSklepAndTowar(ids);

				final TJPASession se = getApp().getDb().createJPASession();
				se.startTransaction();

				try {
					TCennikPodstTools.cancelEditSessionForSelectedPos(se, Arrays.asList(new Long[] { getApp().getUserInfo().getUserId() }), sklepIds, towIds, false);
					se.commit();
					se.close();

					return "Zwolnienie rekordów zakończone pomyślnie";
				} catch (final Exception e) {
					se.rollback();
					se.close();
					TApplication.putOnLogIfLoggingMode(e);
					return "Wystąpił błąd";
				}
			} else
				return "Proszę zaznaczyć pozycje !!!";
		}

		@Override
		protected void refreshUI() {
			getCennik().getTowarContainer().getEntityCache().clear();
			getCennik().updateHeaderFrame();
			super.refreshUI();
		};
	}

	/**
	 * Vertical filter panel with an asort filter built from verticalFilterPropertyId and the
	 * parent's asort rights as icons; the parent module must be a TAbstractItemCennikPodst.
	 */
	public class TFilterAsorty extends TVerticalFilterPanel {

		private static final long serialVersionUID = -6824996254923652363L;
		private TViewFilterAsort asortFilter = null;

		public TFilterAsorty() {
			asortFilter = new TViewFilterAsort(TViewCennikPodstTow.this, verticalFilterPropertyId);

			asortFilter.setIconProvider(new TIconProviderAsortAccessType(((TAbstractItemCennikPodst) getParentModule()).getAsortUpr()));

			// The asort filter is put first in the inherited filters list, before any filters
			// added later.
			filters.add(0, asortFilter);
		}

		public TViewFilterAsort getAsortFilter() {
			return asortFilter;
		}

		protected TViewFilterAsort getAsortModule() {
			return asortFilter;
		}

		public void setupAsortFilter() {
			if (asortFilter == null)
				return;

			asortFilter.createUI();
		}

		/**
		 * init must run after construction to size the panel, build the asort filter UI and give
		 * it all spare space.
		 */
		public void init() {
			setSizeFull();

			if (asortFilter != null) {
				setupAsortFilter();
				addComponent(asortFilter);
				setExpandRatio(asortFilter, 1.0f);
			}
		}

	};

	/**
	 * Combines the two expressions as (uzytkownik.uzId = current user AND edit expression) OR
	 * (uzytkownik IS NULL AND read expression), so each row is tested on the column that holds its
	 * current value.
	 */
	protected IJPQLFilter buildFinalFilter(final IJPQLFilter editPropertyExpr, final IJPQLFilter readPropertyExpr) {
		final Long uzId = getApp().getUserInfo().getUserId();

		final IJPQLFilter editPropertyFilter = TJPQLFilterFactory.and(TJPQLFilterFactory.equal(getEntityType(), "uzytkownik.uzId", uzId), editPropertyExpr);
		final IJPQLFilter readPropertyFilter = TJPQLFilterFactory.and(TJPQLFilterFactory.isNull(getEntityType(), "uzytkownik"), readPropertyExpr);

		return TJPQLFilterFactory.or(editPropertyFilter, readPropertyFilter);
	}

	/**
	 * Boolean column filter that runs the inherited filter twice, once on the edit column and once
	 * on the read column, and joins the results with buildFinalFilter.
	 */
	public class TPozCennikaBooleanFilter extends TBooleanColumnFilter {
		private static final long serialVersionUID = 1L;
		private Object editPropertyId;
		private Object readPropertyId;

		public TPozCennikaBooleanFilter(final Object propId, final Object editPropId, final Object readPropId,
		        final IFilterableTableModule filterableTableModule) {
			super(propId, filterableTableModule);

			this.editPropertyId = editPropId;
			this.readPropertyId = readPropId;
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			final Object propId = propertyId;
			IJPQLFilter filter;

			// propertyId is switched temporarily so the superclass builds each expression from the
			// same user input for a different column.
			try {
				propertyId = editPropertyId;
				IJPQLFilter editPropertyExpr = super.getComposedFilter();

				propertyId = readPropertyId;
				IJPQLFilter readPropertyExpr = super.getComposedFilter();

				// If either side yields no expression, the whole filter is null.
				if (editPropertyExpr != null && readPropertyExpr != null)
					filter = buildFinalFilter(editPropertyExpr, readPropertyExpr);
				else
					filter = null;
			} catch (final Throwable e) {
				// Any error, including a Throwable from the superclass, gives a null filter
				// instead of propagating.
				filter = null;
			} finally {
				// The original property id is always restored, so the column keeps its identity
				// for labels and later calls.
				propertyId = propId;
			}

			return filter;
		}
	}

	/**
	 * Price variant of the same two-column filter, built on the number filter.
	 */
	public class TPozCennikaPriceFilter extends TNumberColumnFilter {
		private static final long serialVersionUID = 1L;
		private Object editPropertyId;
		private Object readPropertyId;

		public TPozCennikaPriceFilter(final Object propId, final Object editPropId, final Object readPropId,
		        final IFilterableTableModule filterableTableModule) {
			super(propId, filterableTableModule);

			this.editPropertyId = editPropId;
			this.readPropertyId = readPropId;
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			final Object propId = propertyId;
			IJPQLFilter filter;

			try {
				propertyId = editPropertyId;
				IJPQLFilter editPropertyExpr = super.getComposedFilter();

				propertyId = readPropertyId;
				IJPQLFilter readPropertyExpr = super.getComposedFilter();

				if (editPropertyExpr != null && readPropertyExpr != null)
					filter = buildFinalFilter(editPropertyExpr, readPropertyExpr);
				else
					filter = null;
			} catch (final Throwable e) {
				filter = null;
			} finally {
				propertyId = propId;
			}

			return filter;
		}
	}

	/**
	 * narzCenaOtwarta variant of the same two-column filter, built on the enum filter.
	 */
	public class TPozCennikaCenaOtwFilter extends TEnumColumnFilter {
		private static final long serialVersionUID = 1L;
		private Object editPropertyId;
		private Object readPropertyId;

		public TPozCennikaCenaOtwFilter(final Object propId, final Object editPropId, final Object readPropId,
		        final IFilterableTableModule filterableTableModule) {
			super(propId, filterableTableModule);

			this.editPropertyId = editPropId;
			this.readPropertyId = readPropId;
		}

		@Override
		public IJPQLFilter getComposedFilter() {
			final Object propId = propertyId;
			IJPQLFilter filter;

			try {
				propertyId = editPropertyId;
				IJPQLFilter editPropertyExpr = super.getComposedFilter();

				propertyId = readPropertyId;
				IJPQLFilter readPropertyExpr = super.getComposedFilter();

				if (editPropertyExpr != null && readPropertyExpr != null)
					filter = buildFinalFilter(editPropertyExpr, readPropertyExpr);
				else
					filter = null;
			} catch (final Throwable e) {
				filter = null;
			} finally {
				propertyId = propId;
			}

			return filter;
		}
	}

	/**
	 * Multi-select statusZam filter over statusZamAsEnum and poprzStatusZamAsEnum, with the
	 * options from prepareStatusZamOptions and the two-column composition of the other filters.
	 */
	public class TPozCennikaStatusZamFilter extends TEnumColumnFilter {
		private static final long serialVersionUID = 1L;
		private Object editPropertyId = "statusZamAsEnum";
		private Object readPropertyId = "poprzStatusZamAsEnum";

		/**
		 * Sets propertyId and module directly before building its components, since it is created
		 * without the property and module arguments.
		 */
		public TPozCennikaStatusZamFilter() {
			propertyId = "statusZamAsEnum";
			module = TViewCennikPodstTow.this;
			setAcceptButtonFocus(false);
			doInitComponents();
		}

		private void doInitComponents() {
			super.initComponents();
			label = new Label("Wybierz odpowiednie wartości z listy", ContentMode.HTML);
			options = new OptionGroup();
			options.setMultiSelect(true);
			options.setImmediate(true);
			TStatusZam[] itemIds = TStatusZam.prepareStatusZamOptions(null, null, null);
			options.addItems(Arrays.asList(itemIds));
		}

		/**
		 * Options whose db value is null become an IS NULL test and the rest an IN list; with both
		 * present they are ORed. Example: choosing a null-valued option and one with db value 2
		 * gives propertyId IS NULL OR propertyId IN (2). With nothing chosen the result is null.
		 */
		protected IJPQLFilter optionsFilter() {
			final Collection<TStatusZam> values = (Collection<TStatusZam>) options.getValue();
			if (TObjectUtil.nullOrEmpty(values)) {
				return null;
			}
			IJPQLFilter isNullFilter = null;
			IJPQLFilter inFilter = null;
			final Collection<Object> dbValues = new ArrayList<Object>();
			for (final TStatusZam v : values) {
				if (v.getDbValue() == null)
					isNullFilter = TJPQLFilterFactory.isNull(module.getEntityType(), propertyId);
				else
					dbValues.add(v.getDbValue());
			}
			if (!TObjectUtil.nullOrEmpty(dbValues)) {
				inFilter = TJPQLFilterFactory.in(module.getEntityType(), propertyId, dbValues);
			}
			if (isNullFilter == null && inFilter == null)
				return null;
			else if (inFilter == null)
				return isNullFilter;
			else if (isNullFilter == null)
				return inFilter;
			else
				return TJPQLFilterFactory.or(isNullFilter, inFilter);
		}

		/**
		 * Lists the chosen options' toString values joined by commas after the column's filter
		 * label; empty when nothing is chosen.
		 */
		public String getDetailDescription() {
			final Collection<TStatusZam> values = (Collection<TStatusZam>) options.getValue();
			if (TObjectUtil.nullOrEmpty(values)) {
				return "";
			}
			String inClause = "";
			for (final TStatusZam v : values) {
				if (!inClause.isEmpty()) {
					inClause = inClause.concat(",");
				}
				inClause = inClause.concat(v.toString());
			}
			return module.getFilterLabel(propertyId) + " równe jednej z wartości: " + inClause;
		}

		/**
		 * Same edit/read composition as the other filters, but optionsFilter builds both
		 * expressions, so the temporary propertyId decides which column each one tests.
		 */
		@Override
		public IJPQLFilter getComposedFilter() {
			final Object propId = propertyId;
			IJPQLFilter filter;

			try {
				propertyId = editPropertyId;
				IJPQLFilter editPropertyExpr = optionsFilter();

				propertyId = readPropertyId;
				IJPQLFilter readPropertyExpr = optionsFilter();

				if (editPropertyExpr != null && readPropertyExpr != null)
					filter = buildFinalFilter(editPropertyExpr, readPropertyExpr);
				else
					filter = null;
			} catch (final Throwable e) {
				filter = null;
			} finally {
				propertyId = propId;
			}

			return filter;
		}
	}

	/**
	 * For an aktywny change this handles the cached cell fields of the row itself; other
	 * properties go to the superclass.
	 */
	@Override
	public void refreshFieldCache(TFieldData data) {
		Map<Object, Component> m = (Map) fieldCache.get(data.getItemId());
		TCennikPodstTow e = (TCennikPodstTow) ((TJPAItem) getDataContainer().getItem(data.getItemId())).getEntity();
		Short aktywny = e.getAktywny();
		String dataPropertyId = (String) data.getPropertyId();
		if (dataPropertyId.equals("aktywnyAsBoolean")) {
			if (m != null) {
				ArrayList<Object> propertyIdsToRemove = new ArrayList<>();
				for (Object propertyId : m.keySet()) {
					if (!((String) propertyId).equals("sklepAktywnyAsBoolean") && !((String) propertyId).equals("aktywnyAsBoolean")) {
						// When the entity's aktywny is null or 0, every cached field except the
						// two aktywny columns is hidden and removed from the cache, so it is
						// rebuilt when the row is active again.
						if (aktywny == null || aktywny.shortValue() == 0) {
							Component field = m.get(propertyId);
							field.setVisible(false);
							propertyIdsToRemove.add(propertyId);
						}
					} else {
						// When aktywny is 1, reaching either aktywny key refreshes the table's row
						// cache, empties the pending removals and stops the scan, so no field is
						// dropped.
						if (aktywny != null && aktywny.shortValue() == 1) {
							getTable().refreshRowCache();
							propertyIdsToRemove.clear();
							break;
						}
					}
				}

				// Removal happens after the scan, because removing keys from m during iteration
				// over its keySet would break the iterator.
				for (Object propertyId : propertyIdsToRemove) {
					m.remove(propertyId);
				}
			}
		} else {
			super.refreshFieldCache(data);
		}
	}
}
