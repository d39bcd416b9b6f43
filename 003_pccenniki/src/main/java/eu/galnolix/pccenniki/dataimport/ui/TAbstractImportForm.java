/*
 * Provides the shared base for a wizard that loads price-list positions from a file into
 * CennikImportPoz rows, checks them against the product and price tables, and writes them into the
 * price list. Subclasses supply the upload and verification layouts, the price-mode flags, the
 * product identifier, the shop ids and the SQL in doVerification and doUpdatePrices. This class
 * wires the wizard, check boxes, tables and labels, and runs each step's database work in a
 * TUIActionRunner: the action code changes and reloads data, and the refresh code rebuilds the
 * step layout. Before a step is shown, handleBeforeStepChange picks a handler by comparing the
 * step's content with the three step layouts. The fields cennikImport, statusData and
 * verificationStatus are shared: each load method overwrites statusData,
 * calculateVerificationStatus reads it, and most database methods need cennikImport to be set.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.IExportableView;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowSql;
import eu.galnolix.pccenniki.cennikpodst.ui.TItemCennikGlowny;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pccenniki.dataimport.data.TVerificationStatus;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TStyleInjector;
import eu.galnolix.ui.TUIActionRunner;
import eu.galnolix.ui.TWizard;
import eu.galnolix.ui.WizardStepAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.vaadin.teemu.wizards.WizardStep;

public abstract class TAbstractImportForm extends TAbstractLookup implements IExportableView {

	public TViewCennikImportPozWeryfikacja getVerificationTable() {
		return verificationTable;
	}
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shown by deleteSelectedRows, verifyUploadedData and handleVerificationStepBecomingActive
	 * when cennikImport is still null, so those actions stop before touching the database.
	 */
	private static final String MSSG_ZAIMPORTOWAC_PLIK = "Prosz\u0119 najpierw zaimportowa\u0107 dane z pliku";
	
	protected static final String INFORMATION_PANEL = "Informacje podstawowe";	
			
	/**
	 * Null until an import exists, unless the second constructor supplies one. loadUploadStepData
	 * and createImportPozTableFilters handle null; the other database methods read its ids
	 * directly, so they need it set.
	 */
	protected TCennikImport cennikImport;
	
	protected Upload uploadButton;
	protected TWizard wizard;

	/**
	 * Only tested in removeImport: an import opened in UPDATE_PRICES_ONLY mode is kept when the
	 * wizard is cancelled, while the other modes delete it.
	 */
	protected ImportMode importMode;
	
	protected Button positionDeleteButton;
	protected Button verifyAgainButton;
		
	/**
	 * Selects the branches in buildStatusHtml, beforeUpdatePrices, doVerificationOfUploadedData
	 * and the accepted-status rules; some methods switch on cennikImport.getTypCennikaAsEnum()
	 * instead, and the second constructor makes both agree.
	 */
	protected TCennikImportFormat.TypCennika typCennika;
		
	protected Label infoLabel;
	protected Label statusLabel;
	
	
	/**
	 * Built in createCheckBoxes. Their values are read when prices are written
	 * (beforeUpdatePrices), when the wizard finishes, and by getStatusHtmlColor; the listeners in
	 * initListeners re-run verification when the first two change.
	 */
	protected CheckBox allocateToMarketsCheck;
	protected CheckBox takeToEditCheck;
	protected CheckBox submitCheck;
	

	/**
	 * Table for the upload step; its rows are limited to the current import by
	 * createImportPozTableFilters each time loadUploadStepData runs.
	 */
	protected TViewCennikImportPoz positionsTable;
	protected TViewCennikImportPozWeryfikacja verificationTable;
	
	/**
	 * Starts as IN_PROGRESS and is recomputed from statusData by calculateVerificationStatus;
	 * nothingToUpdate reads it to decide which wizard button is enabled.
	 */
	protected TVerificationStatus verificationStatus;
	protected Long userId;
	
	/**
	 * Assigned only in createSubmitPanel. The submitCheck listener, beforeUpdatePrices and
	 * handleSummaryBecomingActive all call it, so createSubmitPanel has to run before any of them.
	 */
	protected TImportSubmitCennikAction submitAction;
			
	protected Label uploadedFileName;
	
	/**
	 * These layouts serve as the keys for handleBeforeStepChange, which matches a step by
	 * comparing its content with them; a subclass has to return exactly these objects from its
	 * steps.
	 */
	protected VerticalLayout uploadStepContent;
	protected VerticalLayout verificationStepContent;
	protected VerticalLayout summaryStepContent;
			
	/**
	 * Each row is {status or verification value, count}, either from a GROUP BY query or built
	 * with a count of 0 when no import exists yet.
	 */
	protected List<Object[]> statusData;

	/**
	 * Reads the user id from getApp() during construction, so the application context must be
	 * available by then. Sizes the window to 95% of the width and 80% of the height, and resets
	 * the static flag on TCennikFastImportForm.
	 */
	public TAbstractImportForm(IModule parentModule, TCennikImportFormat.TypCennika tc, ImportMode mode) {
		this.parentModule = parentModule;		
		this.typCennika = tc;
		this.userId = getApp().getUserInfo().getUserId();
		this.importMode = mode;
		verificationStatus = TVerificationStatus.IN_PROGRESS;
		setPreferedWindowHeightAsPercent(80);
		setPreferedWindowWidthAsPercent(95);	
		TCennikFastImportForm.setCheck_likwidacja_import(false);
	}

	/**
	 * Delegates with the import's own type and UPDATE_PRICES_ONLY, then stores the import. Because
	 * the mode is UPDATE_PRICES_ONLY, removeImport leaves this import in place on cancel.
	 */
	public TAbstractImportForm(IModule parentModule, TCennikImport cennikImport) {
		this(parentModule, cennikImport.getTypCennikaAsEnum(),ImportMode.UPDATE_PRICES_ONLY);
		this.cennikImport = cennikImport;
		TCennikFastImportForm.setCheck_likwidacja_import(false);
	}

	public static enum ImportMode {
		UPLOAD_FILE_ONLY,
		UPDATE_PRICES_ONLY,
		FULL;
	}
	
	public ImportMode getImportMode() {
		return importMode;
	}

	public void setImportMode(ImportMode importMode) {
		this.importMode = importMode;
	}

	/**
	 * Creates the wizard without steps. initListeners and createMainContent both use the wizard
	 * field, so this has to run before them.
	 */
	protected void createEmptyWizard() {
		wizard = new TWizard();
		wizard.translateAndAddIcons();		
	}
	
	/**
	 * The allocation default is true only when the parameter reads as "1"; any exception,
	 * including a null value reaching equals, is caught and leaves the default at true. The other
	 * two boxes always start checked.
	 */
	protected void createCheckBoxes() {
		boolean autoAllocate = true;
		try {
			autoAllocate = TParamUtil.readValue(
				getDb(), TParamUtil.TParamEnum.cennikTowaryNoweImportAutoPrzydzial).equals("1");
		} catch (Exception e) {
		}
		
		allocateToMarketsCheck = new CheckBox("Automatyczny przydzia\u0142 do sklep\u00f3w ",autoAllocate);
		takeToEditCheck = new CheckBox("Automatyczne przejmowanie do edycji ",true);
		
		submitCheck = new CheckBox("Automatyczne zatwierdzanie cennika",true);
		
		// Enables or disables the submit action's own controls to match the box; submitAction must
		// exist before the user toggles the box.
		submitCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				submitAction.setComponentsEnabled(submitCheck.getValue());
			}
		});		
	}
	
	/**
	 * Needs cennikImport and verificationTable to be set, because the submit action is bound to
	 * the import's CennikPodst id and to the verification table. Also assigns the submitAction
	 * field that other methods use.
	 */
	protected Component createSubmitPanel(int height) {
		submitAction = new TImportSubmitCennikAction(
				this, 
				getDb(), 
				cennikImport.getCennikPodstId(), 
				userId, 
				verificationTable);
		Component submitActionContent = submitAction.createContent();
		
		submitActionContent.addStyleName("small-left-margin");
		// The margin classes are added to the component, and their CSS rules are injected here, so
		// the content gets a 4px margin on both sides.
		TStyleInjector.inject(".small-left-margin{margin-left: 4px;}");		
		submitActionContent.addStyleName("small-right-margin");
		TStyleInjector.inject(".small-right-margin{margin-right: 4px;}");
		
		Panel panel = TSimpleUtil.createPanel(
				TSimpleUtil.createWithSpacing(
						submitCheck, 
						submitActionContent), 
				"Zatwierdzenie cennika", height);
		
		return panel;
	}
			
	@Override
	public String getCaption() {
		return null;
	}
		
	/**
	 * HTML mode, so the status message can carry markup; refreshInfoLabel and
	 * loadVerificationStepData later replace its value.
	 */
	protected void createInfoLabel() {
		infoLabel = new Label(verificationStatus.getMessage(), ContentMode.HTML);
	}
	
	protected void createStatusLabel() {
		statusLabel = new Label("",ContentMode.HTML);		
		// Starts as a table of zero counts, so the panel has its full layout before any data is
		// loaded.
		statusLabel.setValue(buildEmptyStatusHtml());
	}
	
	protected void createImportPozButtons() {
		positionDeleteButton = TSimpleUtil.createSmallButton("Usu\u0144");
		verifyAgainButton = TSimpleUtil.createSmallButton("Zweryfikuj ponownie");	
	}

	/**
	 * Buttons appear in the order delete, verify again, then the file name. uploadedFileName is
	 * not assigned in this class, so a subclass has to create it before this runs.
	 */
	protected Component createImportPositionButtonsBar() {
		return TSimpleUtil.createComponentsBar(
				TSimpleUtil.NO_MARGIN,
				positionDeleteButton,
				verifyAgainButton,
				uploadedFileName);		
	}
	
	/**
	 * String.replace changes every "status" in the SQL to "weryfikacja", so this counts positions
	 * per verification value, not per record status: "SELECT status, COUNT(*) ... GROUP BY status"
	 * becomes "SELECT weryfikacja, COUNT(*) ... GROUP BY weryfikacja". The table name contains no
	 * "status", so the replacement leaves it alone.
	 */
	protected void loadSummaryStepData () {
		statusData = getDb().getNativeQueryResultList(
				("SELECT status, COUNT(*) as ilosc FROM CennikImportPoz \r\n" + 
				"WHERE cennikImportId = ?1 \r\n" + 
				"GROUP BY status \r\n" + 
				"ORDER BY status ").replace("status", "weryfikacja"), cennikImport.getCennikImportId());
		
		
		// Re-applies the import filter before refreshing, so the table follows the current
		// cennikImport.
		verificationTable.setPrimaryFilter(createImportPozTableFilters());
		verificationTable.refreshUI();
		// update label
		switch (cennikImport.getTypCennikaAsEnum()) {
		case CZASOWY:
			statusLabel.setValue(
					buildStatusHtml(
							statusData,
							TCennikImportPoz.TWeryfikacja.getSummaryValuesForCzasowy()));
			break;
			
		case PODSTAWOWY:
			if (getApp().isCentrala())
				statusLabel.setValue(
					buildStatusHtml(
							statusData,
							TCennikImportPoz.TWeryfikacja.getSummaryValuesForPodstawowy()));
			else
				statusLabel.setValue(
					buildStatusHtml(
							statusData, 
							TCennikImportPoz.TWeryfikacja. getSummaryValuesForPodstawowy_PCM7()));
			break;
		
		case PODSTAWOWY_FAST:
			if (getApp().isCentrala())
				statusLabel.setValue(
					buildStatusHtml(
							statusData,
							TCennikImportPoz.TWeryfikacja.getSummaryValuesForPodstawowyFast()));
			else
				statusLabel.setValue(
					buildStatusHtml(
							statusData, 
							TCennikImportPoz.TWeryfikacja. getSummaryValuesForPodstawowyFast_PCM7()));
			break;
	
	case NARZDOST:
				statusLabel.setValue(
					buildStatusHtml(
							statusData,
							TCennikImportPoz.TWeryfikacja.getSummaryValuesForNarzDost()));
			break;
			
		default:
			break;
		}
	}
			
	/**
	 * Runs the same query as loadSummaryStepData, grouped on weryfikacja, but also recomputes
	 * verificationStatus and lists the verification value sets instead of the summary sets.
	 */
	protected void loadVerificationStepData () {
		
		statusData = getDb().getNativeQueryResultList(
				("SELECT status, COUNT(*) as ilosc FROM CennikImportPoz \r\n" + 
				"WHERE cennikImportId = ?1 \r\n" + 
				"GROUP BY status \r\n" + 
				"ORDER BY status ").replace("status", "weryfikacja"), cennikImport.getCennikImportId());
		
		// Must come after statusData has been reloaded, because calculateVerificationStatus reads
		// only that field.
		verificationStatus = calculateVerificationStatus();
		
		infoLabel.setValue(verificationStatus.getMessage());
		verificationTable.setPrimaryFilter(createImportPozTableFilters());
		verificationTable.refreshUI();
		
		// update label
		switch (cennikImport.getTypCennikaAsEnum()) {
		case CZASOWY:
			statusLabel.setValue(
					buildStatusHtml(
							statusData,
							TCennikImportPoz.TWeryfikacja.getVerificationValuesForCzasowy()));
			break;
			
		case PODSTAWOWY:
		
			if (getApp().isCentrala())
				statusLabel.setValue(
					buildStatusHtml(
							statusData,							
							TCennikImportPoz.TWeryfikacja.getVerificationValuesForPodstawowy()));
			else
				statusLabel.setValue(
					buildStatusHtml(
							statusData, 
							TCennikImportPoz.TWeryfikacja.getVerificationValuesForPodstawowy_PCM7()));
			break;
		
		case PODSTAWOWY_FAST:
			if (getApp().isCentrala())
				statusLabel.setValue(
					buildStatusHtml(
							statusData,							
							TCennikImportPoz.TWeryfikacja.getVerificationValuesForPodstawowyFast()));
			else
				statusLabel.setValue(
					buildStatusHtml(
							statusData, 
							TCennikImportPoz.TWeryfikacja.getVerificationValuesForPodstawowyFast_PCM7()));
			break;
			
		case NARZDOST:
			statusLabel.setValue(
				buildStatusHtml(
						statusData,
						TCennikImportPoz.TWeryfikacja.getVerificationValuesForNarzDost()));
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Runs after doUpdatePrices inside the same transaction. For CZASOWY every row of the import
	 * with weryfikacja 1 moves to 2. For the other types, rows at 1, 4, 5 or 6 move to 2 only when
	 * this user's CennikPodstTow row for the same product and shop has FIstotne or FCeny set. Any
	 * rows still at 1 are then set to 3 with a fixed description. The order matters: the second
	 * update only sees the rows the first one skipped.
	 */
	protected void afterUpdatePrices (TJPASession session) {
		
		if (cennikImport.getTypCennikaAsEnum() == TCennikImportFormat.TypCennika.CZASOWY) {
			session.executeNativeQuery(
					"UPDATE CennikImportPoz SET weryfikacja = 2 WHERE weryfikacja = 1 AND cennikImportId = ?1 ",
					cennikImport.getCennikImportId());
		} else {
			session.executeNativeQuery(
			" UPDATE CennikImportPoz SET weryfikacja = 2, weryfikacjaOpis = ''  WHERE (weryfikacja = 1 OR weryfikacja = 5 OR weryfikacja = 6 OR weryfikacja = 4) \r\n"
			+ " AND cennikImportId = ?1  \r\n " 
			+ " AND EXISTS (SELECT 1 FROM CennikPodstTow ct WHERE ct.cennikPodstId = ?2 \r\n " 
			+ " AND ct.uzId = ?3 \r\n " 
			+ " AND (ct.FIstotne = 1 OR ct.FCeny = 1) \r\n "
			+ " AND CennikImportPoz.towId = ct.towId \r\n "
			+ " AND CennikImportPoz.sklepId = ct.sklepId) \r\n ",
			cennikImport.getCennikImportId(),
			cennikImport.getCennikPodstId(),
			userId);

			
			session.executeNativeQuery(
			" UPDATE CennikImportPoz SET weryfikacja = 3 , weryfikacjaOpis= 'Pozycja nie zaktualizowana z powodu braku zmian'  WHERE weryfikacja = 1 AND cennikImportId = ?1 ",
			cennikImport.getCennikImportId());
		}
	}

	/**
	 * Does nothing for CZASOWY. For other types it uses the product and shop ids to take products
	 * into edit and to set the aktywny and blokDostawcow properties, each only if its check box is
	 * ticked and both id sets are non-empty. If any shops exist, it then clears and redoes the
	 * edit and allocation verification for those shops and applies the duplicate and promotion
	 * marks. Everything runs in the caller's session, so a failure rolls back together with the
	 * price update.
	 */
	protected void beforeUpdatePrices (TJPASession session) {
		
		if (typCennika != TCennikImportFormat.TypCennika.CZASOWY) {		
			Collection<?> sklepIds = getSklepIds();
			Collection<?> towIds = getTowIds();
			// Both id sets are read once, before any change, so taking into edit and allocation
			// work on the same product set even though getTowIds selects products that are not yet
			// taken or allocated.
			if (isCheckedAndCollectionsNotEmpty(takeToEditCheck, sklepIds, towIds)) {
				TCennikPodstTools.startEditSelected(
						session, userId, cennikImport.getCennikPodstId(), sklepIds, null, towIds, true);
			}
			if (isCheckedAndCollectionsNotEmpty(allocateToMarketsCheck, sklepIds, towIds)) {
				// The product ids go through TObjectUtil.handleBigIN, which hands the callback a
				// collection of ids. Each call joins that collection and all the shop ids into the
				// IN lists of one property-update statement, setting aktywny to "1".
				TObjectUtil.handleBigIN(
						new ArrayList<Object>(towIds), 
						new TObjectUtil.IBigINProcessor() {
							@Override
							public void handle(Collection<?> ids) {
								session.executeNativeQuery(
										TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW(false, true),
										"aktywny", "1", cennikImport.getCennikPodstId(),
										userId, 
										TObjectUtil.getElementsSeparatedByComa(ids),
										TObjectUtil.getElementsSeparatedByComa(sklepIds));
							}
					});
			}
			
			// Same batched update as above, but sets blokDostawcow. The box belongs to
			// submitAction, so createSubmitPanel must have run.
			if (isCheckedAndCollectionsNotEmpty(submitAction.getNarzDostawcowCheckBox(),sklepIds, towIds)) {
				TObjectUtil.handleBigIN(
						new ArrayList<Object>(towIds), 
						new TObjectUtil.IBigINProcessor() {
							@Override
							public void handle(Collection<?> ids) {
								session.executeNativeQuery(
										TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW(false, true),
										"blokDostawcow", "1", cennikImport.getCennikPodstId(),
										userId, 
										TObjectUtil.getElementsSeparatedByComa(ids),
										TObjectUtil.getElementsSeparatedByComa(sklepIds));
							}
					});
			}	

			// With no shops, none of the re-verification below runs, and the verification values
			// left by the earlier steps stay as they were.
			if (!TObjectUtil.nullOrEmpty(sklepIds)) {				
				session.executeNativeQuery("delete from CennikImportPozErrDetail where cennikImportId = ?1", cennikImport.getCennikImportId());
				session.executeNativeQuery(TCennikImportPoz.NSQL_CLEAR_NOT_ALLOCATED_AND_NOT_EDIT_VERIFICATION,
						cennikImport.getCennikImportId());
				// forAll is false, so the shop condition is the explicit IN list of sklepIds, not
				// the user's shop-rights subquery.
				verifyCzyWEdycjiIPrzydzieloneBeforeUpdate(session, false, sklepIds);
				
				if (cennikImport.getTypCennikaAsEnum() == TCennikImportFormat.TypCennika.PODSTAWOWY) {				
					// Both type branches mark duplicated products, and on non-central installs
					// they set -8 when the product is in a Cennik with Status 3 and typ 2 that has
					// an active CennikSklep. Here the shop match is against the whole sklepIds
					// list passed as ?2, while the PODSTAWOWY_FAST branch matches the row's own
					// sklepId.
					session.executeNativeQuery(TCennikImportPoz.NSQL_VERIF_MARK_DUPLICATED_TOW,cennikImport.getCennikImportId());	
					if (!getApp().isCentrala())
						session.executeNativeQuery("update CennikImportPoz \r\n"
								+ "					set weryfikacja = -8, WeryfikacjaOpis = 'Nie mo\u017cna edytowa\u0107 towaru kt\u00f3ry znajduje si\u0119 w promocji'\r\n"
								+ "					from \r\n"
								+ "					CennikImportPoz cip\r\n"
								+ "					where \r\n"
								+ "					cip.cennikImportId = ?1\r\n"
								+ "					and (select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n"
								+ "					exists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n"
								+ "					and ct.TowId = cip.towId)\r\n"
								+ "					and exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n "
								+ " 				and cs.aktywny=1  and cs.SklepId IN (?2) )) then 1 else 0 end) = 1",cennikImport.getCennikImportId(),TObjectUtil.getElementsSeparatedByComa(sklepIds));
				} else if (cennikImport.getTypCennikaAsEnum() == TCennikImportFormat.TypCennika.PODSTAWOWY_FAST) {
					session.executeNativeQuery(TCennikImportPoz.NSQL_VERIF_MARK_DUPLICATED_TOW_FAST,cennikImport.getCennikImportId());
					if (!getApp().isCentrala())
						session.executeNativeQuery("update CennikImportPoz \r\n"
								+ "					set weryfikacja = -8, WeryfikacjaOpis = 'Nie mo\u017cna edytowa\u0107 towaru kt\u00f3ry znajduje si\u0119 w promocji'\r\n"
								+ "					from \r\n"
								+ "					CennikImportPoz cip\r\n"
								+ "					where \r\n"
								+ "					cip.cennikImportId = ?1\r\n"
								+ "					and (select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n"
								+ "					exists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n"
								+ "					and ct.TowId = cip.towId)\r\n"
								+ "					and exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n"
								+ "					and cs.SklepId = cip.sklepId and cs.aktywny=1)) then 1 else 0 end) = 1",cennikImport.getCennikImportId());
				}
				
			}
		}
	}
	
	/**
	 * True only when the box is ticked and both collections are non-null and non-empty;
	 * beforeUpdatePrices uses it as the guard for each optional step.
	 */
	protected boolean isCheckedAndCollectionsNotEmpty(CheckBox checkBox, Collection<?> first, Collection<?> second) {
		return checkBox.getValue() && !TObjectUtil.nullOrEmpty(first)&& !TObjectUtil.nullOrEmpty(second);
	}
	
	/**
	 * Recomputes from the statusData already loaded; it does not query the database.
	 */
	protected void refreshInfoLabel() {
		verificationStatus = calculateVerificationStatus();
		infoLabel.setValue(verificationStatus.getMessage());
	}
	
	/**
	 * Needs the check boxes, buttons, verificationTable and wizard to exist already, because every
	 * listener is attached directly to those fields.
	 */
	@Override
	protected void initListeners() {
			
    	takeToEditCheck.addValueChangeListener(
    			new Property.ValueChangeListener() {
					private static final long serialVersionUID = 1L;	
					
					@Override
					public void valueChange(Property.ValueChangeEvent event) {
						// The table flag is set first because the accepted-status rules read
						// verificationTable.isPrzejmijDoEdycji(). Finish is enabled exactly when
						// nothingToUpdate is true and Next exactly when it is false, so only one
						// of them is ever enabled.
						verificationTable.setPrzejmijDoEdycji(takeToEditCheck.getValue());
						handleVerificationStepBecomingActive();
						verificationTable.getTable().refreshRowCache();
						refreshInfoLabel();
						wizard.getFinishButton().setEnabled(nothingToUpdate());
						wizard.getNextButton().setEnabled(!nothingToUpdate());
					}
				});

    	allocateToMarketsCheck.addValueChangeListener(
    			new Property.ValueChangeListener() {
					private static final long serialVersionUID = 1L;	
					
					@Override
					public void valueChange(Property.ValueChangeEvent event) {
						// For PODSTAWOWY_FAST, ticking allocation lets the aktywnyAsBoolean column
						// collapse and collapses it; clearing the box makes the column visible and
						// not collapsible. Verification then re-runs with the new flag, as in the
						// take-to-edit listener.
						verificationTable.getTable().setColumnCollapsingAllowed(true);
						verificationTable.setPrzydzielDoSklepow(allocateToMarketsCheck.getValue());
						if (typCennika == TCennikImportFormat.TypCennika.PODSTAWOWY_FAST) {
							if (allocateToMarketsCheck.getValue()) {
								verificationTable.getTable().setColumnCollapsible("aktywnyAsBoolean", true);
								verificationTable.getColumnParams("aktywnyAsBoolean").setCollapsed(true);
							} else {
								verificationTable.getTable().setColumnCollapsible("aktywnyAsBoolean", false);
								verificationTable.getColumnParams("aktywnyAsBoolean").setCollapsed(false);
							}
						}
						handleVerificationStepBecomingActive();
						verificationTable.getTable().refreshRowCache();
						refreshInfoLabel();
						wizard.getFinishButton().setEnabled(nothingToUpdate());
						wizard.getNextButton().setEnabled(!nothingToUpdate());
					}
				});
    	    	
    	positionDeleteButton.addClickListener(
    			new Button.ClickListener( ) {
					private static final long serialVersionUID = 1L;
					public void buttonClick(Button.ClickEvent event) {
						deleteSelectedRows();
					}
				});
   
    	verifyAgainButton.addClickListener(
    			new Button.ClickListener( ) {
					private static final long serialVersionUID = 1L;
					public void buttonClick(Button.ClickEvent event) {
						verifyUploadedData();
					}
				});
   
    	// afterStepChange does nothing; the boolean from handleBeforeStepChange is passed back to
    	// TWizard before each step change.
    	wizard.addStepChangeListener(
    			new TWizard.IStepChangeListener() {					
					@Override
					public void afterStepChange(WizardStep wizardStep) {											
					}					
					@Override
					public boolean beforeStepChange(WizardStep wizardStep) {
						return handleBeforeStepChange(wizardStep);
					}
				});
    	
    	wizard.getFinishButton().addClickListener(
    			new Button.ClickListener() {
					private static final long serialVersionUID = 1L;
					public void buttonClick(Button.ClickEvent event) {
						handleWizardFinishButtonClick();
					}
    			});
    	
    	wizard.getCancelButton().addClickListener(
    			new Button.ClickListener() {
					private static final long serialVersionUID = 1L;
					public void buttonClick(Button.ClickEvent event) {
						handleWizardCancelButtonClick();
					}
    			});

    	wizard.getBackButton().addClickListener(
    			new Button.ClickListener () {
					private static final long serialVersionUID = 2214983310818241232L;
					public void buttonClick(Button.ClickEvent event) {
						handleWizardBackButtonClick();
					}
    			});
    	
    	wizard.getNextButton().addClickListener(
    			new Button.ClickListener () {
					private static final long serialVersionUID = -1L;
					public void buttonClick(Button.ClickEvent event) {
						handleWizardNextButtonClick();
					}
    			});
    }
	
	/**
	 * Asks for confirmation, then deletes the selected positions in a session of its own, passing
	 * the ids to a single DELETE statement per batch from handleBigIN. Any Throwable rolls the
	 * transaction back without a message, the session is always closed, and the upload data is
	 * reloaded whether or not the delete succeeded.
	 */
	protected void deleteSelectedRows() {
		if (cennikImport == null) {
			getApp().showInfo(MSSG_ZAIMPORTOWAC_PLIK);
			return;
		}
		final Collection<?> selectedIds = positionsTable.getSelectedIds();
		if (TObjectUtil.nullOrEmpty(selectedIds)) {
			getApp().showInfo("Prosz\u0119 zaznaczy\u0107 przynajmniej jedn\u0105 pozycj\u0119 do usuni\u0119cia!");
			return;
		};
		
		getApp().showConfirmationDialog(
				"Zaimportowane pozycje zostan\u0105 usuni\u0119te. Jeste\u015b pewien?",
				new MessageBoxListener() {
					@Override
					public void buttonClicked(ButtonId buttonId) {
						if (buttonId == ButtonId.YES) {
							final TJPASession se = getDb().createJPASession();
							try {
								se.startTransaction();
								try {
									TObjectUtil.handleBigIN(
											new ArrayList<Object>(selectedIds), 
											new TObjectUtil.IBigINProcessor() {
												@Override
												public void handle(Collection<?> ids) {
													se.executeNativeQuery(
															" DELETE FROM CennikImportPoz WHERE cennikImportPozId IN (?1) ",
															TObjectUtil.getElementsSeparatedByComa(ids));
												}
										});
									se.commit();
								} catch (Throwable t) {
									se.rollback();
								}
							} finally {
								se.close();
							}
							loadUploadStepData();
						}
					}
				});
						
		
	}
		
	/**
	 * Runs the same file-level checks as entering the upload step, in one transaction that cannot
	 * be interrupted, and then reloads the counts and positions. Unlike
	 * handleUploadStepBecomingActive, it does not rebuild the step layout.
	 */
	protected void verifyUploadedData() {
		if (cennikImport == null) {
			getApp().showInfo(MSSG_ZAIMPORTOWAC_PLIK);
			return;
		}
		
    	// call verification task
    	IUIActionRunner runner = new TUIActionRunner();
    	runner.setInterruptible(false);
    	runner.setInitialProgressMssg("Trwa weryfikacja zaimportowanych danych z pliku...");
    	runner.setActionCode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				getDb().runInTransaction(new TJPASession.ITransactionCode() {					
					@Override
					public void runCode(TJPASession session) throws Exception {
						doVerificationOfUploadedData(session);
					}
				});
			}
		});
    	
    	runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				loadUploadStepData();
			}
		});
    	
    	runner.execute();		
	}
	
	/**
	 * For NARZDOST every record status except -2 gets a row with count 0; for other types -5 and
	 * -6 are left out. buildStatusHtml then lists the values of RekordStatus.values() in their own
	 * order and skips the same values, so the total shown is 0.
	 */
	protected String buildEmptyStatusHtml () {
		TCennikImportPoz.RekordStatus values[] = TCennikImportPoz.RekordStatus.values();
		Arrays.sort(values, TObjectUtil.createEnumValueComparator());
		List<Object[]> result = new ArrayList<>();
		if(typCennika.equals(TCennikImportFormat.TypCennika.NARZDOST)) {
			for (TCennikImportPoz.RekordStatus status: values) {
				if(status.getValue() != -2) result.add(new Object[] { status.getValue(), 0 });
			}
		}else {
			for (TCennikImportPoz.RekordStatus status: values) {
				if(status.getValue() != -5 && status.getValue()!=-6) result.add(new Object[] { status.getValue(), 0 });
			}
		}
		return buildStatusHtml(result, TCennikImportPoz.RekordStatus.values());
	}
	
	/**
	 * Colour rule: value 3 is always #FFCC33. A value of 0 or below is red when its count is above
	 * 0, and a positive value is green; a count of 0 is black. Values 4 and -1 depend on the
	 * allocation and take-to-edit boxes: with value -1, count 5 and take-to-edit ticked the result
	 * is green, and with the box cleared it is red.
	 */
	private String getStatusHtmlColor(TEntity.IEnumType value,long longValue) {
		String color = 
				value.getValue() == 3 
				? "#FFCC33" 
				: value.getValue().compareTo((short)0) <= 0 
					? longValue > 0 ? "red" : "black" 
					: longValue > 0 ? "green" : "black";
		
		if(value.getValue()==4) {
			if(allocateToMarketsCheck.getValue()) color = longValue>0?"green":"black";
			else color = longValue>0?"red":"black";
		}
		if(value.getValue()==-1) {
			if(takeToEditCheck.getValue()) color = longValue>0?"green":"black";
			else color = longValue>0?"red":"black";
		}
		
		return color;
	}
	
	/**
	 * Compares the value of the enum constant with the first column, turned into a string and
	 * parsed as a Short, so Integer, Short or BigDecimal-free numeric results all match. Rows
	 * whose first column is null are skipped, the first match wins, and null means no row exists
	 * for that value.
	 */
	public Object[] findStatusData(List<Object[]> statusData, TEntity.IEnumType value) {
		for (Object[] row : statusData) {
			if (row[0] != null && value.getValue().equals(Short.valueOf(row[0]+""))) 
				return row;
		}
		return null;
	}
	
	/**
	 * Writes one table row per enum value, with a count of 0 when statusData has no row for it,
	 * then a total line. The skipped values (-2 for NARZDOST, -5 and -6 otherwise) are tested on
	 * the numeric value of whichever enum is passed in, and their counts are left out of the
	 * total. Example for a non-NARZDOST type with rows {0,3}, {1,7} and {-5,2}: value 0 shows 3,
	 * value 1 shows 7, -5 is hidden and the total is 10.
	 */
	protected String buildStatusHtml(
			List<Object[]> statusData, TEntity.IEnumType values[]) {		
		TStringBuilder labelText = new TStringBuilder();
		long sum = 0;
		labelText.append("<table>");
		
		if(typCennika.equals(TCennikImportFormat.TypCennika.NARZDOST)) {
			for (TEntity.IEnumType value : values) {
				Object row[] = findStatusData(statusData, value);
				if (row == null)
					row = new Object[] {
						value.getValue(), 0
					};
				// The count is parsed from its string form, so any integer type returned by
				// COUNT(*) works as long as it fits in a long.
				long longValue = Long.parseLong(row[1]+"");
				
				if (value.getValue() != -2 ) {
					labelText.append(
							"<tr>",
							String.format(
									"<td> Ilo\u015b\u0107 pozycji o statusie - <span style='font-style: italic;color: %s;'>", 
									getStatusHtmlColor(value,longValue)),  
							TEntity.getEnumValue(
									values,
									Short.parseShort(row[0]+"")),
							":</span> </td>" +
							"<td style='text-align:right'>",
							 "<b>",longValue,"</b>",							
							"</td>",
							"</tr>");
					sum+=longValue;
				}
			}
		}else {
			for (TEntity.IEnumType value : values) {
				Object row[] = findStatusData(statusData, value);
				if (row == null)
					row = new Object[] {
						value.getValue(), 0
					};
				long longValue = Long.parseLong(row[1]+"");
				if (value.getValue() != -5 && value.getValue() != -6 ) {
					labelText.append(
							"<tr>",
							String.format(
									"<td> Ilo\u015b\u0107 pozycji o statusie - <span style='font-style: italic;color: %s;'>", 
									getStatusHtmlColor(value,longValue)),  
							TEntity.getEnumValue(
									values,
									Short.parseShort(row[0]+"")),
							":</span> </td>" +
							"<td style='text-align:right'>",
							 "<b>",longValue,"</b>",							
							"</td>",
							"</tr>");
					sum+=longValue;
				}
			}
		}
		
		labelText.append(
				"<tr>" +
				"<td>","Ca\u0142kowita ilo\u015b\u0107 zaimportowanych pozycji: ","</td>" +
				"<td>","<b>",sum,"</b>","</td>",
				 "</tr>");
		labelText.append("</table>");		
				
		return labelText.toString();
	}
	
	/**
	 * Empty hook; the Back button listener calls it, and subclasses can override it.
	 */
	protected void handleWizardBackButtonClick () {

	}
	
	/**
	 * Empty hook; the Next button listener calls it, and subclasses can override it.
	 */
	protected void handleWizardNextButtonClick () {
		
	}
	
	/**
	 * Closes the window first. If the parent is TItemCennikGlowny, taking into edit without
	 * submitting calls changeStatusOnEditIfNecessary, and submitting clears the edit status and
	 * shows all rows. Any non-null parent is then refreshed.
	 */
	protected void handleWizardFinishButtonClick () {
		closeWindow();
		if (parentModule != null) {
			if (parentModule instanceof TItemCennikGlowny) {
				TItemCennikGlowny item =((TItemCennikGlowny)parentModule);
				if(takeToEditCheck.getValue() && !submitCheck.getValue()) {
					item.changeStatusOnEditIfNecessary();
				}
				if(submitCheck.getValue()) {
					item.setEditStatus(false);
					item.showAll();
				}
			}
			parentModule.refreshUI();
		}
	}
	
	/**
	 * Closes the window and deletes the import through removeImport, so only UPDATE_PRICES_ONLY
	 * imports survive. The parent is refreshed under the session lock only when it is a
	 * TAbstractViewModule.
	 */
	protected void handleWizardCancelButtonClick () {
		closeWindow();
		removeImport ();
		if (parentModule instanceof TAbstractViewModule) {
			TObjectUtil.runWithLockOnSession(new IUIActionRunner.IUIActionCode() {				
				@Override
				public void runCode(IUIActionRunner runner) throws Exception {
					parentModule.refreshUI();
				}
			});
		}
	}
	
	/**
	 * Matching uses equals on the step's content against the three layout fields. A step that
	 * matches none of them is allowed through with true.
	 */
	protected boolean handleBeforeStepChange(WizardStep wizardStep) {
		if (wizardStep.getContent().equals(uploadStepContent))
			return handleUploadStepBecomingActive();
		else if (wizardStep.getContent().equals(verificationStepContent))
			return handleVerificationStepBecomingActive();
		else if (wizardStep.getContent().equals(summaryStepContent))
			return handleSummaryBecomingActive();
		
		return true;
	}
	
	/**
	 * Writes the prices in one session of its own: beforeUpdatePrices, doUpdatePrices and
	 * afterUpdatePrices either commit together or roll back together. On failure it rethrows with
	 * the same message, so the submit and the summary reload after the block do not run. The
	 * submit runs after commit, outside that transaction, and only for non-CZASOWY imports with
	 * the submit box ticked. The method returns true whatever the runner's outcome.
	 */
	protected boolean handleSummaryBecomingActive() {		
		summaryStepContent.removeAllComponents();
		IUIActionRunner runner = new TUIActionRunner();
    	runner.setInterruptible(false);
    	runner.setInitialProgressMssg("Trwa zapis danych do cennika...");    	
    	runner.setActionCode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				
				final TJPASession se = getDb().createJPASession();
				try {
					se.startTransaction();
					try {
						beforeUpdatePrices(se);
						doUpdatePrices(se);
						afterUpdatePrices(se);
						se.commit();
					} catch (Throwable t) {
						se.rollback();
						throw new Exception(t.getMessage());
					}
				} finally {
					se.close();
				}
								
				if (typCennika != TCennikImportFormat.TypCennika.CZASOWY)
					if(submitCheck.getValue()) {
						submitAction.handleSubmit();
					}
							
				loadSummaryStepData();
			}
		});
    	
    	runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				composeSummaryStepContent();
			}
		});
    	
    	runner.execute();		
		return true;
	}
	
	/**
	 * With an import, re-runs the file-level checks in a transaction and throws its message if the
	 * transaction fails, so neither the reload nor the layout rebuild happens. Without an import,
	 * it shows zero counts and an empty table straight away. Both paths return true.
	 */
	protected boolean handleUploadStepBecomingActive() {
		uploadStepContent.removeAllComponents();
		if (cennikImport != null) {
			IUIActionRunner runner = new TUIActionRunner();
	    	runner.setInterruptible(false);
	    	runner.setInitialProgressMssg("Trwa weryfikacja zaimportowanych danych z pliku...");
	    	runner.setActionCode(new IUIActionRunner.IUIActionCode() {
				@Override
				public void runCode(IUIActionRunner runner) throws Exception {
					TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {					
						@Override
						public void runCode(TJPASession se) throws Exception {
							doVerificationOfUploadedData(se);
						}
					}, "");				
					if (!info.isSuccess()) {
						throw new Exception(info.getMessage());
					}
					
					loadUploadStepData();									
				}
			});
	    	runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
				@Override
				public void runCode(IUIActionRunner runner) throws Exception {
					composeUploadStepContent();					
				}
			});
	    	
	    	runner.execute();		
		} else {
			loadUploadStepData();
			composeUploadStepContent();
		}
		return true;
	}
	
	/**
	 * Returns false without an import, which is the only case in the shown code where a step
	 * change handler reports false. Otherwise it runs the subclass's doVerification in a
	 * transaction, throws on failure, reloads the verification counts and rebuilds the layout.
	 */
	protected boolean handleVerificationStepBecomingActive() {
		if (cennikImport == null) {
			getApp().showInfo(MSSG_ZAIMPORTOWAC_PLIK);
			return false;
		}
		verificationStepContent.removeAllComponents();		
		IUIActionRunner runner = new TUIActionRunner();
    	runner.setInterruptible(false);
    	runner.setInitialProgressMssg("Trwa weryfikacja danych przed wprowadzeniem do cennika...");    	
    	runner.setActionCode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				TJPASession.TTransactionInfo info = getDb().runInTransaction(new TJPASession.ITransactionCode() {					
					@Override
					public void runCode(TJPASession se) throws Exception {
						doVerification(se);
					}
				}, "");				
				if (!info.isSuccess()) {
					throw new Exception(info.getMessage());
				}
				loadVerificationStepData();									
			}
		});
    	
    	runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
			@Override
			public void runCode(IUIActionRunner runner) throws Exception {
				composeVerificationStepContent();
			}
		});
    	
    	runner.execute();				
		return true;
	}	
	
	/**
	 * Every step uses a full-size layout with margin, spacing and the pcm-small-margin style.
	 */
	protected VerticalLayout createStepContainer () {
		VerticalLayout v = new VerticalLayout();
		v.setSizeFull();
		v.setMargin(true);
		v.setSpacing(true);
		v.addStyleName("pcm-small-margin");
		return v;
	}
	
	/**
	 * Also stores the new layout in summaryStepContent, which handleBeforeStepChange compares
	 * against, so the step and the field have to come from the same call.
	 */
	protected WizardStepAdapter createSummaryStep() {
		summaryStepContent = createStepContainer();
				
		return new WizardStepAdapter() {
			@Override
			public String getCaption() {
				return "Podsumowanie";
			}
			@Override
			public Component getContent() {
				return summaryStepContent;
			}
		};
	}
	
	/**
	 * Places the parameters panel and the 430px status panel side by side, both 250 high, and lets
	 * the verification table take the rest of the height. Back and Cancel are disabled because the
	 * summary step has already written the prices.
	 */
	protected void composeSummaryStepContent () {
		// summary - info panels and positions table
		int height =250;
		
		Component statusPanel = createStatusPanel(height);
		statusPanel.setSizeFull();
		statusPanel.setWidth(430, Sizeable.Unit.PIXELS);
		
		Label label = new Label(buildParamsPreviewHtml(),ContentMode.HTML); 
		Panel paramsPanel = TSimpleUtil.createPanel(label, INFORMATION_PANEL, height);		
		summaryStepContent.addComponent(
				TSimpleUtil.createComponentsBar(
						TSimpleUtil.NO_MARGIN,
						paramsPanel, 
						statusPanel));				
		
		summaryStepContent.addComponent(verificationTable);
		summaryStepContent.setExpandRatio(verificationTable, 1.0f);
		
		wizard.getBackButton().setEnabled(false);
		wizard.getCancelButton().setEnabled(false);
	}

	@Override
	protected void locateComponents() {
		super.locateComponents( );
		this.setSizeFull();
	}
		
	protected Component createStatusPanel(int height) {
		return TSimpleUtil.createPanel(statusLabel, "Status importu", height);
	}

	/**
	 * Values come from the abstract methods, not from cennikImport. Purchase prices show "netto"
	 * when czyCenaZakNetto is TAK and "brutto" otherwise; sale prices show "brutto" when
	 * czyCenySprzBrutto is TAK and "netto" otherwise.
	 */
	protected String buildParamsPreviewHtml () {
		String identTow = getIdentTow();
		TEntity.TBoolean czyCenaZakNetto = czyCenaZakNetto();
		TEntity.TBoolean czyCenySprzBrutto = czyCenySprzBrutto();
				
		StringBuilder html = new StringBuilder();
		html.append("<table>");
		html.append("<tr>"); 
		html.append("<td>Typ cennika: "); html.append("</td>"); 
		html.append("<td><b>"); html.append(typCennika.toString()); html.append("</b></td>"); 		
		html.append("</tr>");
		html.append("<tr>"); 
		html.append("<td>Identyfikator towaru: "); html.append("</td>"); 
		html.append("<td><b>"); html.append(identTow); html.append("</b></td>"); 		
		html.append("</tr>");
		html.append("<tr>");
		html.append("<td>Ceny zakupu:"); html.append("</td>");
		html.append("<td><b>"); 
		html.append(czyCenaZakNetto.equals(TEntity.TBoolean.TAK) ? "netto" : "brutto");
		html.append("</b></td>");
		html.append("</tr>");
		html.append("<tr>");
		html.append("<td>Ceny sprzeda\u017cy:"); html.append("</td>");
		html.append("<td><b>"); 
		html.append(czyCenySprzBrutto.equals(TEntity.TBoolean.TAK) ? "brutto" : "netto");
		html.append("</b></td>");
		html.append("</tr>");
		html.append("</table>");
		return html.toString();
	}
	
	/**
	 * True for NO_DATA and NO_ONE_OK, the two states in which no verification value is accepted.
	 */
	protected boolean nothingToUpdate () {
		return verificationStatus == TVerificationStatus.NO_DATA 
				|| verificationStatus == TVerificationStatus.NO_ONE_OK;				
	}
	
	/**
	 * Ids of Towar rows for which the SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_TOWAR subquery,
	 * bound to this import's id, finds a match; beforeUpdatePrices uses them for taking into edit
	 * and allocating.
	 */
	protected Collection<?> getTowIds () {		
		return getDb().getEntityIdList(
				TTowar.class,
				TJPQLFilterFactory.exists(
						TCennikImportPoz.SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_TOWAR, 
						cennikImport.getCennikImportId()),
				null);
	}
	
	// abstract methods
	protected abstract void composeUploadStepContent();
	protected abstract void composeVerificationStepContent();
	protected abstract TEntity.TBoolean czyCenaZakNetto();
	protected abstract TEntity.TBoolean czyCenySprzBrutto();	
	protected abstract String getIdentTow();
	protected abstract void doVerification(TJPASession session);	
	protected abstract void doUpdatePrices(TJPASession session);
	// logic - methods
	public void loadUploadStepData () {
		
		// Unlike the summary and verification loads, this query keeps the raw status column, so
		// the counts are per record status. Without an import, zero rows are built using the same
		// exclusions as buildEmptyStatusHtml.
		if(cennikImport != null) {
			statusData = getDb().getNativeQueryResultList(
					"SELECT status, COUNT(*) as ilosc FROM CennikImportPoz \r\n" + 
					"WHERE cennikImportId = ?1 \r\n" + 
					"GROUP BY status \r\n" + 
					"ORDER BY status ", cennikImport.getCennikImportId());	
		} else {
			TCennikImportPoz.RekordStatus values[] = TCennikImportPoz.RekordStatus.values();
			Arrays.sort(values, TObjectUtil.createEnumValueComparator());
			statusData = new ArrayList<>();
			for (TCennikImportPoz.RekordStatus status : values) {
				if(typCennika == TCennikImportFormat.TypCennika.NARZDOST) {
					if(status.getValue() != -2) statusData.add(new Object[] { status.getValue(), 0 });	
				}else {
					if(status.getValue() != -5 && status.getValue() != -6) statusData.add(new Object[] { status.getValue(), 0 });
				}				
			}			
		}
		
		// Without an import the filter requires a null import id, so the table shows no rows of
		// other imports.
		positionsTable.setPrimaryFilter(createImportPozTableFilters());
		positionsTable.refreshUI();
		
		// Lists the counts against RekordStatus values and shows the stored file name; without an
		// import, both are reset to empty.
		if(cennikImport != null) {
			statusLabel.setValue(
					buildStatusHtml(
							statusData,
							TCennikImportPoz.RekordStatus.values()));	
			uploadedFileName.setValue(cennikImport.getNazwaPliku());
		} else {
			statusLabel.setValue(buildEmptyStatusHtml());
			uploadedFileName.setValue("");
		}
		
	}

	/**
	 * Steps run in a fixed order. Initial statuses are cleared and towId is set to null, then
	 * towId is matched from cku by identifier type: for KOD_KRESKOWY first by Towar.kod and then
	 * by KodDod.kod, and for SWW by Towar.indeks1. Any other identifier type leaves every towId
	 * null. Rows still without a product get status 0. For types other than NARZDOST, rows whose
	 * product has Aktywny = 0 then get status 4, which cannot touch the status-0 rows because
	 * those have no towId.
	 */
	protected void doVerificationOfUploadedData(TJPASession session) {
		// verification			
		session.executeNativeQuery(
			TCennikImportPoz.NSQL_CLEAR_INITIAL_VERIFICATION_STATUS, 
			cennikImport.getCennikImportId());
		
		session.executeNativeQuery(
			" UPDATE CennikImportPoz SET towId = NULL WHERE cennikImportId = ?1 ", 
			cennikImport.getCennikImportId());				

		switch (cennikImport.getTypIdentTowaruAsEnum()) {
		case KOD_KRESKOWY:
			session.executeNativeQuery(
				"update CennikImportPoz set towid = t.towid "
				+ " from Towar t,  CennikImportPoz c " 
				+ " where c.cku = t.kod "				
				+ " and c.cennikImportId = ?1  ", 
				cennikImport.getCennikImportId());		
			session.executeNativeQuery(
					"update CennikImportPoz set towid = kd.towid "					
					+ " from CennikImportPoz c, KodDod kd" 
					+ " where c.cku = kd.kod"
					+ " and c.cennikImportId = ?1  ", 
					cennikImport.getCennikImportId());
			break;
		case SWW:
			session.executeNativeQuery(
					"update CennikImportPoz set towid = t.towid "
					+ " from Towar t,  CennikImportPoz c " 
					+ " where c.cku = t.indeks1 "				
					+ " and c.cennikImportId = ?1", 
					cennikImport.getCennikImportId());			
			break;
		default:
			break;
		}
		session.executeNativeQuery(
			"update CennikImportPoz set status = 0, statusOpis = '' where towid is null and cennikImportId = ?1",
			cennikImport.getCennikImportId());
		
		// inactive goods get status 4
		if(typCennika!=TCennikImportFormat.TypCennika.NARZDOST) {
			String query = "Update  cip set status=4, statusOpis='' from Towar t, CennikImportPoz cip where cip.towId=t.TowId and t.Aktywny=0 and cip.cennikImportId=?1";
			session.executeNativeQuery(query, cennikImport.getCennikImportId());
		}
	}
	
	/**
	 * A null or empty result makes beforeUpdatePrices skip all of its shop-dependent steps.
	 */
	protected abstract Collection<?> getSklepIds ();
	
	/**
	 * Fills the ?typIdent placeholder with the database column of the import's identifier type and
	 * ?sklepyCondition with a filter on alias cp. When forAllSklepy is true, the filter is the
	 * cennikuprsklep subquery (typ 2, this user); otherwise it is an IN list of the given shop
	 * ids. Templates must therefore alias CennikPodstTow as cp.
	 */
	protected String prepareVerificationQueryWithSklepAndTow(
			String query,
			boolean forAllSklepy,
			Collection<?> sklepIds) {
		
		String sklepSubquery = "";
		if (forAllSklepy) {
			sklepSubquery = " and cp.sklepid in (select sklepid from cennikuprsklep where typ = 2 and uzid= " 
					+ String.valueOf(userId)
					+ " ) ";
		} else {
			sklepSubquery = " and cp.sklepId IN ("
					+ TObjectUtil.getElementsSeparatedByComa(sklepIds)
					+ ") ";
		}
		return query.replace("?typIdent",cennikImport.getTypIdentTowaruAsEnum().getDbColumnName())
				.replace("?sklepyCondition", sklepSubquery);
	}
	
	/**
	 * First sets -1 on positions whose product has an in-scope CennikPodstTow row with a UzId
	 * other than this user (null counts as -1), then 4 on positions whose product has in-scope
	 * rows but none with poprzaktywny = 1. On central installs both checks also require a
	 * non-empty Towar.cku. Detail rows for each offending shop are then added, without the shop
	 * scope and without repeating an existing triple. Finally every status-4 position gets
	 * weryfikacja -4, which overrides the marks set above.
	 */
	protected void verifyCennikPodstCzyWEdycjiIPrzydzielone(
			TJPASession session, boolean forAll, Collection<?> sklepIds) {		
		
		// status = -1 nie w edycji
		session.executeNativeQuery(			
				prepareVerificationQueryWithSklepAndTow(
					getApp().isCentrala() ? 
					"update CennikImportPoz\r\n" + 
					"set weryfikacja = -1, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists (select 1 from Towar t, CennikPodstTow cp    \t\t" + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 
					" \t\tand t.cku is not null and t.cku<>''   \t\t" + 
					"and isnull(cp.UzId,-1) <> ?2   \t\t ?sklepyCondition)" 
					:
					"update CennikImportPoz\r\n" + 
					"set weryfikacja = -1, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists (select 1 from Towar t, CennikPodstTow cp    \t\t" + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 					
					" \t\tand isnull(cp.UzId,-1) <> ?2   \t\t ?sklepyCondition)" 
					, forAll, sklepIds),
				cennikImport.getCennikImportId(),
				userId);
		
		// status = 4 nie aktywny
		session.executeNativeQuery(			
				prepareVerificationQueryWithSklepAndTow(
					getApp().isCentrala() ? 
					"update CennikImportPoz\r\n" +
					"set weryfikacja = 4, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 				
					"	\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists(select 1 from CennikPodstTow cp, Towar t   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 
					"and t.cku is not null and t.cku<>''   ?sklepyCondition)\r\n" + 
					"	and not exists (select 1 from Towar t, CennikPodstTow cp   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId \t" + 
					"and t.cku is not null and t.cku<>''  and cp.poprzaktywny = 1 ?sklepyCondition)"
					:
					"update CennikImportPoz\r\n" +
					"set weryfikacja = 4, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 				
					"	\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists(select 1 from CennikPodstTow cp, Towar t   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 					
					"?sklepyCondition)\r\n" + 
					"	and not exists (select 1 from Towar t, CennikPodstTow cp   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId "+ 
					" and cp.poprzaktywny = 1 ?sklepyCondition)"
					, forAll, sklepIds),
				cennikImport.getCennikImportId());
		
		//CennikImportPozErrDetail
		
		// szczegóły weryfikacji - lista sklepów, dla których nie ma prawa edytować/przydzielać towaru
 		session.executeNativeQuery(
				
			"INSERT INTO CennikImportPozErrDetail "
			+ "SELECT cennikImportId, cennikImportPozId, cpt.sklepId FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId)"
			+ " WHERE cp.weryfikacja = -1 and cp.status not in(0,-2) AND isnull(cpt.UzId,-1)<>?1"
			+ " and cp.cennikImportId=?2 "  
			+ " and not exists (select * from CennikImportPozErrDetail e where e.cennikImportId=cp.cennikImportId and e.cennikImportPozId=cp.CennikImportPozId and e.sklepId=cpt.sklepId)"
			, userId, cennikImport.getCennikImportId());
 		
		// Adds one detail row per shop whose poprzaktywny is null or 0, for positions marked 4 in
		// the step above; positions with status 0 or -2 are skipped.
		session.executeNativeQuery(
				
				"INSERT INTO CennikImportPozErrDetail "
				+ "SELECT cennikImportId, cennikImportPozId, cpt.sklepId FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId)"
				+ " WHERE cp.weryfikacja = 4 and cp.status not in(0,-2) "  
				+ " and cp.cennikImportId=?1 "  
				+ " AND isnull(cpt.poprzaktywny,0) = 0 "
				+ " and not exists (select * from CennikImportPozErrDetail e where e.cennikImportId=cp.cennikImportId and e.cennikImportPozId=cp.CennikImportPozId and e.sklepId=cpt.sklepId)"
				, cennikImport.getCennikImportId());
 		
		// positions with status 4 (inactive goods) get weryfikacja -4
		session.executeNativeQuery("Update CennikImportPoz set weryfikacja=-4, weryfikacjaOpis='' where status=4 and cennikImportId=?1", cennikImport.getCennikImportId());
	}
	
	/**
	 * Same structure as verifyCennikPodstCzyWEdycjiIPrzydzielone, but tests cp.aktywny instead of
	 * poprzaktywny, writes the details for value 4 before those for -1, and does not remap
	 * status-4 positions to -4.
	 */
	protected void verifyCzyWEdycjiIPrzydzieloneBeforeUpdate(
			TJPASession session, boolean forAll, Collection<?> sklepIds) {		
		
		// status = -1 nie w edycji
		session.executeNativeQuery(			
				prepareVerificationQueryWithSklepAndTow(
					getApp().isCentrala() ? 
					"update CennikImportPoz\r\n" + 
					"set weryfikacja = -1, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists (select 1 from Towar t, CennikPodstTow cp    \t\t" + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 
					" \t\tand t.cku is not null and t.cku<>''   \t\t" + 
					"and isnull(cp.UzId,-1) <> ?2   \t\t ?sklepyCondition)" 
					:
					"update CennikImportPoz\r\n" + 
					"set weryfikacja = -1, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists (select 1 from Towar t, CennikPodstTow cp    \t\t" + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 					
					" \t\tand isnull(cp.UzId,-1) <> ?2   \t\t ?sklepyCondition)" 
					, forAll, sklepIds),
				cennikImport.getCennikImportId(),
				userId);
		
		// status = 4 nie aktywny
		session.executeNativeQuery(			
				prepareVerificationQueryWithSklepAndTow(
					getApp().isCentrala() ? 
					"update CennikImportPoz\r\n" +
					"set weryfikacja = 4, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 				
					"	\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists(select 1 from CennikPodstTow cp, Towar t   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 
					"and t.cku is not null and t.cku<>''   ?sklepyCondition)\r\n" + 
					"	and not exists (select 1 from Towar t, CennikPodstTow cp   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId \t" + 
					"and t.cku is not null and t.cku<>''  and cp.aktywny = 1 ?sklepyCondition)"
					:
					"update CennikImportPoz\r\n" +
					"set weryfikacja = 4, weryfikacjaOpis = ''\r\n" + 
					"from \r\n" + 
					"	CennikImportPoz cip\r\n" + 				
					"	\r\n" + 
					"where \r\n" + 
					"	cip.cennikImportId = ?1\r\n" + 
					"	and exists(select 1 from CennikPodstTow cp, Towar t   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId   " + 					
					"?sklepyCondition)\r\n" + 
					"	and not exists (select 1 from Towar t, CennikPodstTow cp   " + 
					"where cip.towId = cp.towId and cip.towId = t.towId "+ 
					" and cp.aktywny = 1 ?sklepyCondition)"
					, forAll, sklepIds),
				cennikImport.getCennikImportId());
		
		//CennikImportPozErrDetail
 		session.executeNativeQuery(
				
			"INSERT INTO CennikImportPozErrDetail "
			+ "SELECT cennikImportId, cennikImportPozId, cpt.sklepId FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId)"
			+ " WHERE cp.weryfikacja = 4 and cp.status not in(0,-2) "
			+ " and cp.cennikImportId=?1 "
			+ " AND isnull(cpt.aktywny,0) = 0 "
			+ " and not exists (select * from CennikImportPozErrDetail e where e.cennikImportId=cp.cennikImportId and e.cennikImportPozId=cp.CennikImportPozId and e.sklepId=cpt.sklepId)",
			cennikImport.getCennikImportId());
		
		// Adds one detail row per shop whose CennikPodstTow row belongs to another user, for
		// positions marked -1; positions with status 0 or -2 are skipped.
		session.executeNativeQuery(
				
				"INSERT INTO CennikImportPozErrDetail "
				+ "SELECT cennikImportId, cennikImportPozId, cpt.sklepId FROM CennikImportPoz cp JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId)"
				+ " WHERE cp.weryfikacja = -1 and cp.status not in(0,-2) AND isnull(cpt.UzId,-1)<>?1"
				+ " and cp.cennikImportId=?2 "  
				+ " and not exists (select * from CennikImportPozErrDetail e where e.cennikImportId=cp.cennikImportId and e.cennikImportPozId=cp.CennikImportPozId and e.sklepId=cpt.sklepId)"
				, userId, cennikImport.getCennikImportId());
	}
	
	/**
	 * Replaces the placeholders in the price-update template. When purchase prices are not netto
	 * (NIE), "?startZakBrutto" opens a dbo.cNetto( call and "?stopZakBrutto" becomes
	 * stawkaTowQuery, so the caller's text must follow the price inside that call. Sale prices are
	 * wrapped the same way when they are brutto (TAK). In the other cases the markers become
	 * spaces. ?main is replaced last, with mainTowIdProvider.
	 */
	protected String prepareQueryForUpdatePrices(
			String queryToModify, String mainTowIdProvider, String stawkaTowQuery) {
		String query = queryToModify.replace("?typIdent", cennikImport.getTypIdentTowaruAsEnum().getDbColumnName());

		query = cennikImport.getCzyCenaZakNettoAsBoolean() == TEntity.TBoolean.NIE
				? query.replace("?startZakBrutto", "dbo.cNetto( ")
						.replace("?stopZakBrutto", stawkaTowQuery)
				: query.replace("?startZakBrutto", " ").replace("?stopZakBrutto", " ");

		query = cennikImport.getCzyCenySprzedBruttoAsBoolean() == TEntity.TBoolean.TAK
				? query.replace("?startSprzedBrutto", "dbo.cNetto( ")
						.replace("?stopSprzedBrutto", stawkaTowQuery)
				: query.replace("?startSprzedBrutto", " ").replace("?stopSprzedBrutto", " ");

		return query.replace("?main", mainTowIdProvider);
	}
	
	/**
	 * POPRAWNY is always accepted. NIE_W_EDYCJI is accepted when the table is set to take products
	 * into edit, and NIEPRZYDZIELONY when it allocates to shops; without allocation,
	 * PODSTAWOWY_FAST also accepts STAN_NIEZEROWY and WYCOFANY_ZE_SKLEPOW.
	 * calculateVerificationStatus builds the same set.
	 */
	protected List<TCennikImportPoz.TWeryfikacja> buildAcceptedVerificationStatusList() {
		List<TCennikImportPoz.TWeryfikacja> okValues = 
				new ArrayList<TCennikImportPoz.TWeryfikacja>();
		okValues.add(TCennikImportPoz.TWeryfikacja.POPRAWNY);
		if (verificationTable.isPrzejmijDoEdycji())
			okValues.add(TCennikImportPoz.TWeryfikacja.NIE_W_EDYCJI);
		if (verificationTable.isPrzydzielDoSklepow())
			okValues.add(TCennikImportPoz.TWeryfikacja.NIEPRZYDZIELONY);
		else if (typCennika == TCennikImportFormat.TypCennika.PODSTAWOWY_FAST) {
			okValues.add(TCennikImportPoz.TWeryfikacja.STAN_NIEZEROWY);
			okValues.add(TCennikImportPoz.TWeryfikacja.WYCOFANY_ZE_SKLEPOW);
		}
		return okValues;
	}
	
	protected TVerificationStatus calculateVerificationStatus () {
		List<TCennikImportPoz.TWeryfikacja> okValues =
				new ArrayList<TCennikImportPoz.TWeryfikacja>();
		okValues.add(TCennikImportPoz.TWeryfikacja.POPRAWNY);
		if (verificationTable.isPrzejmijDoEdycji())
			okValues.add(TCennikImportPoz.TWeryfikacja.NIE_W_EDYCJI);
		
		if (verificationTable.isPrzydzielDoSklepow())
			okValues.add(TCennikImportPoz.TWeryfikacja.NIEPRZYDZIELONY);
		else if (typCennika == TCennikImportFormat.TypCennika.PODSTAWOWY_FAST) {
			okValues.add(TCennikImportPoz.TWeryfikacja.STAN_NIEZEROWY);
			okValues.add(TCennikImportPoz.TWeryfikacja.WYCOFANY_ZE_SKLEPOW);
		}
		
		// Counts the grouped rows, not the positions in them. For example, with groups POPRAWNY
		// (10 positions) and NIE_W_EDYCJI (3 positions), take-to-edit off gives ok 1 and err 1,
		// which is SOME_OK; take-to-edit on gives ok 2 and err 0, which is ALL_OK. Values that
		// findbyValue cannot resolve are ignored, and an empty statusData gives NO_DATA.
		int okCounter = 0;
		int errCounter = 0;
		for (Object[] st : statusData) {
			if (st[0] != null) {
				TCennikImportPoz.TWeryfikacja stEnum = 
						TCennikImportPoz.TWeryfikacja.findbyValue(Short.valueOf(st[0]+""));
				if (stEnum != null) {
					if (okValues.contains(stEnum)) {
						okCounter++;
					} else {
						errCounter++;
					}				
				}
			}
		}

		boolean existsOk = okCounter > 0;
		boolean existsErr = errCounter > 0;
		
		if (!existsOk && existsErr)
				return TVerificationStatus.NO_ONE_OK;
		if (existsOk && existsErr)
			return TVerificationStatus.SOME_OK;
		if (!existsOk && !existsErr)				
			return TVerificationStatus.NO_DATA;
		return TVerificationStatus.ALL_OK;
	}
	
	/**
	 * Without an import the filter matches rows whose import id is null; otherwise it matches rows
	 * of this import.
	 */
	protected IJPQLFilter createImportPozTableFilters () {
		if (cennikImport == null)
			return TJPQLFilterFactory.isNull(TCennikImportPoz.class, "cennikImport.cennikImportId");		
		return TJPQLFilterFactory.equal(
				TCennikImportPoz.class,
				"cennikImport.cennikImportId", 
				cennikImport.getCennikImportId());
	}
	
	protected boolean isNotCzasowy () {
		return typCennika != TCennikImportFormat.TypCennika.CZASOWY;
	}
	
	/**
	 * Skipped without an import or in UPDATE_PRICES_ONLY mode. Deletes the error details, then the
	 * positions, then the CennikImport row, all in one transaction. The position and header
	 * deletes are limited to the import owner's uzId, so another owner's import stays untouched. A
	 * failed transaction only raises an error notification.
	 */
	public void removeImport () {
		if (cennikImport != null && importMode != ImportMode.UPDATE_PRICES_ONLY) {
			TJPASession.TTransactionInfo tinfo = getDb().runInTransaction(new TJPASession.ITransactionCode() {        								
                @Override
                public void runCode(TJPASession se) throws Exception {                    	
                    se.executeNativeQuery("delete from CennikImportPozErrDetail where cennikImportId = ?1", cennikImport.getCennikImportId());                    	
                    se.executeNativeQuery(
                    		  								" delete from CennikImportPoz "
                    		+ " WHERE  EXISTS(select 1 from CennikImport ci"
                    		+ " where ci.cennikImportId = CennikImportPoz.cennikImportId "
                    		+ " and ci.uzId = ?2) "
                    		+ " AND cennikImportId IN(?1) ",
							cennikImport.getCennikImportId(),
							cennikImport.getUzytkownik().getUzId());                    						
                    se.executeNativeQuery(
                    		" delete from CennikImport "
                    		+ " WHERE cennikImportId IN(?1)"
                    		+ " AND uzId = ?2 ",
                    		cennikImport.getCennikImportId(),
                    		cennikImport.getUzytkownik().getUzId());
                }
            }, "");
            if (!tinfo.isSuccess())
                getApp().showErrorNotification(tinfo.getMessage());
		}
	}

	/**
	 * Wraps the full-size wizard in a full-size layout; createEmptyWizard must already have run.
	 */
	public AbstractOrderedLayout createMainContent() {
		wizard.setSizeFull();
		VerticalLayout vl = new VerticalLayout(wizard);
		vl.setSizeFull();
		return vl;
	}
}
