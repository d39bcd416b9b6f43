/*
 * Runs a three-step Vaadin wizard that takes an uploaded price file into CennikImportPoz rows,
 * checks each row with native SQL, and writes the accepted rows into the basic price list. The
 * constructors pick a file receiver and format, initComponents builds the controls and both
 * position tables, and activateWizard adds the upload, verification and summary steps in that
 * order. doVerification sets one weryfikacja code per row with a series of UPDATE statements,
 * where a later statement overwrites a code set by an earlier one. The combos and checkboxes copy
 * their values into cennikImport and the receiver through valueChange. doUpdatePrices then runs a
 * SQL script loaded from a resource and marks the import as entered.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExportMode;
import eu.galnolix.pccenniki.dataimport.data.TCennikFastImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TStyleInjector;
import eu.galnolix.ui.WizardStepAdapter;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.vaadin.teemu.wizards.WizardStep;

/**
 * GUI formularz dla funkcji importowania cennika pdstawowego - szybkiego.
 *
 * @see eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat
 */
public class TCennikFastImportForm extends TAbstractImportForm implements Property.ValueChangeListener {

	/** Czy w imporcie wykryto towary do likwidacji. */
	private static boolean check_likwidacja_import = false;

	/** Czy w imporcie tego formularza wykryto towary do likwidacji. */
	boolean likwidacjaImport = false;

	/**
	 * This flag is static, so it is shared by every instance of the form in the JVM, not kept per
	 * import. doVerification writes it together with a per-form copy, which composeSummaryStepContent
	 * and the form's TImportSubmitCennikAction read, so verification must run before the summary
	 * step is built.
	 */
	public static boolean isCheck_likwidacja_import() {
		return check_likwidacja_import;
	}

	/**
	 * doVerification calls this with the same value it stores in likwidacjaImport, so the last
	 * form to verify sets the value that every other form reads.
	 */
	public static void setCheck_likwidacja_import(boolean check_likwidacja_import) {
		TCennikFastImportForm.check_likwidacja_import = check_likwidacja_import;
	}

	private static final long serialVersionUID = 1L;
	private static final String P_IMPORT_WINDOW_CAPTION = "Import danych z pliku do cennika podstawowego";
	private static final String P_UPLOAD_STEP_CAPTION = "Wybór pliku oraz trybu importu";
	private static final String P_UPLOAD_STEP_CAPTION_WITHOUT_UPLOADER = "Podgląd importu";
	private static final String P_CENA_ZAK_NETTO = "Cena zakupu jako cena netto: ";
	private static final String P_CENY_SP_BRUTTO = "Ceny sprzedaży jako ceny brutto: ";
	private static final String P_TYP_IDENT_TOWARU = "Typ identyfikatora towaru: ";
	private static final String P_TAKE_TO_EDIT = "Automatyczne przejmowanie do edycji";
	private static final String P_ALLOCATE_TO_MARKETS = "Automatyczny przydział do sklepów";
	private static final String P_VERIFICATION_STEP_CAPTION = "Weryfikacja";
	/**
	 * Two shared format instances; valueChange uses marketFormat for SPLITTED_BY_MARKETS mode and
	 * paramsFormat for every other mode.
	 */
	private static final TCennikFastImportFormat marketFormat = TCennikFastImportFormat.createDefaultForMarket();
	private static final TCennikFastImportFormat paramsFormat = TCennikFastImportFormat.createDefaultForParams();
	private Upload uploadField;
	private ComboBox importModeCombo;
	private ComboBox typIdentTowCombo;
	private CheckBox cenaZakNettoCheck;
	private CheckBox cenySpBruttoCheck;
	/**
	 * At headquarters (isCentrala) this is the plain receiver; everywhere else it is the PCM7
	 * variant.
	 */
	private TCennikFastImportFileReceiver fileReceiver;
	/**
	 * Maps the label text to the control shown beside it; composeVerificationStepContent turns
	 * each entry into one labelled row of the verification header.
	 */
	private Map<String, Component> caption2Component;

	/**
	 * Konstruktor dla funkcji importu z istniejacego dokumentu importu cennika.
	 *
	 * @param parentModule
	 *            Wskazuje aplikacyunu funkcje modulu, na ktory osadzony jest
	 *            formularz.
	 * @param cennikImport
	 *            Wskazuje rekord dokumentu import cennika.
	 */
	public TCennikFastImportForm(IModule parentModule, TCennikImport cennikImport) {
		super(parentModule, cennikImport);
		construct();
	}

	@Override
	protected void createInfoLabel() {
		// The verification message is shown as HTML, so any markup in it is rendered, not printed
		// as text.
		infoLabel = new Label(verificationStatus.getMessage(), ContentMode.HTML);
	}

	/**
	 * Konstruktor dla funkcji importu utworzonej od zera.
	 *
	 * @param parentModule
	 *            Wskazuje aplikacyunu funkcje modulu, na ktory osadzony jest
	 *            formularz.
	 */
	public TCennikFastImportForm(IModule parentModule) {
		// A new import starts in FULL mode, so the upload step shows the uploader and the mode
		// combo.
		super(parentModule, TCennikImportFormat.TypCennika.PODSTAWOWY_FAST, ImportMode.FULL);
		construct();
	}

	private void construct() {
		fileReceiver = getApp().isCentrala() ? new TCennikFastImportFileReceiver(getDb(), this)
				: new TCennikFastImportFileReceiverPCM7(getDb(), this);
		// Starts with the per-shop format; valueChange replaces it as soon as it reads the mode
		// combo.
		fileReceiver.setFormat(marketFormat);
		setToolbarVisible(false);
	}

	@Override
	public AbstractOrderedLayout createMainContent() {
		// valueChange ignores its event argument, so null is accepted here. It reads
		// importModeCombo and the checkboxes, so these must already exist, and it copies their
		// current values into the receiver and cennikImport before the content is built.
		valueChange(null);
		return super.createMainContent();
	}

	@Override
	protected void initComponents() {
		uploadField = TSimpleUtil.createUpload(fileReceiver);
		// The caption is cleared because the upload field sits inside a panel that has its own
		// title.
		uploadField.setCaption(null);
		uploadedFileName = new Label("");
		importModeCombo = TSimpleUtil.createFilledCombo(TCennikPodstExportMode.values());
		typIdentTowCombo = TSimpleUtil.createFilledCombo(TCennikImportFormat.TypIdentTowaru.values());
		createStatusLabel();
		createInfoLabel();
		// Must run before createImportPozTables, which reads the take-to-edit and allocate
		// checkboxes, and before the caption map below, which stores them.
		createCheckBoxes();

		createButtons();
		createImportPozTables();
		// The take-to-edit key gets a trailing colon so it looks like the other labels. The
		// allocate and purchase-net controls are added only at headquarters, so branch users never
		// see them in the verification header.
		caption2Component = new TMapBuilder().setParam(P_TYP_IDENT_TOWARU, typIdentTowCombo)
				.setParam(P_CENY_SP_BRUTTO, cenySpBruttoCheck).setParam(P_TAKE_TO_EDIT + ":", takeToEditCheck)
				.build();
		if (getApp().isCentrala()) {
			caption2Component.put(P_ALLOCATE_TO_MARKETS, allocateToMarketsCheck);
			caption2Component.put(P_CENA_ZAK_NETTO, cenaZakNettoCheck);
		}
		// These checkbox captions are cleared because the header row shows the map key as a
		// separate label.
		takeToEditCheck.setCaption(null);
		allocateToMarketsCheck.setCaption(null);

		// The wizard starts empty; activateWizard adds its steps later.
		createEmptyWizard();
	}

	@Override
	protected void createButtons() {
		createImportPozButtons();
	}

	@Override
	protected void createCheckBoxes() {
		// Both price interpretation flags start switched on, that is net purchase and gross sales
		// prices.
		cenaZakNettoCheck = new CheckBox(null, true);
		cenySpBruttoCheck = new CheckBox(null, true);
		boolean autoAllocate = true;
		try {
			// The parameter counts as on only when it reads exactly "1". If reading it throws, or
			// it returns null and equals throws, the exception is swallowed and the default of
			// true is kept.
			autoAllocate = TParamUtil.readValue(getDb(), TParamUtil.TParamEnum.cennikTowaryNoweImportAutoPrzydzial)
					.equals("1");
		} catch (Exception e) {
			/* gdyby coś poszło nie tak */
		}
		// Outside headquarters the parameter is ignored and allocation is always on.
		if (!getApp().isCentrala())
			autoAllocate = true;
		allocateToMarketsCheck = new CheckBox(P_ALLOCATE_TO_MARKETS + " ", autoAllocate);
		takeToEditCheck = new CheckBox(P_TAKE_TO_EDIT + " ", true);
		submitCheck = new CheckBox("Automatyczne zatwierdzanie cennika", true);
		// Enables or disables the submit panel's inputs so they match the auto-submit checkbox;
		// submitAction must be assigned before the user toggles it.
		submitCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				submitAction.setComponentsEnabled(submitCheck.getValue());
			}
		});
	}

	private void createImportPozTables() {
		positionsTable = new TViewCennikFastImportPoz();
		verificationTable = new TViewCennikFastImportPozWeryfikacja(TCennikImportFormat.TypCennika.PODSTAWOWY);
		// The verification table gets the checkbox values as they are now; later take-to-edit
		// changes reach it through the listener in initListeners.
		verificationTable.setPrzejmijDoEdycji(takeToEditCheck.getValue());
		verificationTable.setPrzydzielDoSklepow(allocateToMarketsCheck.getValue());
		// Both tables get their primary filter before createUI and refreshUI, so their first load
		// is already filtered.
		for (TAbstractViewModule module : new TAbstractViewModule[] { positionsTable, verificationTable }) {
			module.setPrimaryFilter(createImportPozTableFilters());
			module.setToolbarVisible(false);
			module.createUI();
			module.refreshUI();
			module.setSizeFull();
		}
	}

	@Override
	protected void composeUploadStepContent() {
		// Cleared first so that rebuilding the step does not stack a second copy of its
		// components.
		uploadStepContent.removeAllComponents();
		// The upload panel and the status panel share this height so they line up in one bar.
		int height = 172;
		Panel statusPanel = (Panel) createStatusPanel(height);
		statusPanel.setWidth(350, Sizeable.Unit.PIXELS);

		// FULL and UPLOAD_FILE_ONLY show the uploader with the mode combo; UPDATE_PRICES_ONLY
		// shows only status and positions. A mode not listed leaves the step empty after the clear
		// above.
		switch (importMode) {
		case FULL:
		case UPLOAD_FILE_ONLY:
			uploadStepContent.addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
					TSimpleUtil.createPanel(TSimpleUtil.createWithMarginAndSpacing(uploadField, importModeCombo),
							"Plik oraz tryb importu", height),
					statusPanel));
			uploadStepContent.addComponents(positionsTable, createImportPositionButtonsBar());
			// The positions table takes all remaining vertical space below the top bar.
			uploadStepContent.setExpandRatio(positionsTable, 1.0f);
			break;

		case UPDATE_PRICES_ONLY:
			uploadStepContent.addComponents(statusPanel, positionsTable, createImportPositionButtonsBar());
			uploadStepContent.setExpandRatio(positionsTable, 1.0f);
			break;
		}
	}

	private WizardStep createUploadStep() {
		uploadStepContent = createStepContainer();
		return new WizardStepAdapter() {
			@Override
			public boolean onAdvance() {
				// Advancing is never blocked here, even if no file has been uploaded yet.
				return true;
			}

			@Override
			public String getCaption() {
				switch (importMode) {
				case FULL:
				case UPLOAD_FILE_ONLY:
					return P_UPLOAD_STEP_CAPTION;
				case UPDATE_PRICES_ONLY:
					return P_UPLOAD_STEP_CAPTION_WITHOUT_UPLOADER;
				}
				// Reached only for a mode the switch does not list.
				return "";
			}

			@Override
			public Component getContent() {
				return uploadStepContent;
			}
		};
	}

	@Override
	protected void composeVerificationStepContent() {
		verificationStepContent.removeAllComponents();
		VerticalLayout header = new VerticalLayout();
		header.setSpacing(true);
		int labelLength = 220;
		// Adds one row per map entry, each with a 220-pixel label followed by its control.
		for (String caption : caption2Component.keySet())
			header.addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
					TSimpleUtil.createLabel(caption, labelLength), caption2Component.get(caption)));

		Label info = new Label(
				"Po zaznaczeniu opcji \"Automatyczny przydział do sklepów\" <br> wszystkie importowane rekordy zostaną przydzielone do sklepów.",
				ContentMode.HTML);
		info.setVisible(true);
		// The allocation hint is added only at headquarters, where the allocate checkbox is shown.
		if (getApp().isCentrala()) {
			header.addComponent(info);
		}

		header.addStyleName("small-left-margin");
		// Each style class is paired with a CSS rule injected on the spot, so the margins work
		// without a separate stylesheet.
		TStyleInjector.inject(".small-left-margin{margin-left: 4px;}");
		header.addStyleName("small-right-margin");
		TStyleInjector.inject(".small-right-margin{margin-right: 4px;}");
		header.addStyleName("small-top-margin");
		TStyleInjector.inject(".small-top-margin{margin-top: 4px;}");
		int height = 265;
		verificationStepContent.addComponents(
				TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
						TSimpleUtil.createPanel(header, "Informacje podstawowe", height), createStatusPanel(height),
						createSubmitPanel(height)),
				infoLabel, verificationTable);
		verificationStepContent.setExpandRatio(verificationTable, 1.0f);
		// Exactly one of the two buttons is enabled: Finish when there is nothing to update, Next
		// otherwise.
		wizard.getFinishButton().setEnabled(nothingToUpdate());
		wizard.getNextButton().setEnabled(!nothingToUpdate());
	}

	@Override
	protected void composeSummaryStepContent() {
		int height = 265;
		Component statusPanel = createStatusPanel(height);
		statusPanel.setSizeFull();
		statusPanel.setWidth(430, Sizeable.Unit.PIXELS);
		// The parameter preview is built as HTML and rendered as such.
		Label label = new Label(buildParamsPreviewHtml(), ContentMode.HTML);
		Panel paramsPanel = TSimpleUtil.createPanel(label, "Informacje podstawowe", height);
		// likwidacjaImport is set by doVerification. When it is true, the summary also gets a
		// submit panel for rows that need action; otherwise it shows only the parameters and the
		// status.
		if(likwidacjaImport)	{
			summaryStepContent.addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
					paramsPanel, statusPanel, createSubmitPanelSummary(height)));
			summaryStepContent.addComponent(verificationTable);
			summaryStepContent.setExpandRatio(verificationTable, 1.0f);
		}else{
			summaryStepContent.addComponent(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN,
					paramsPanel, statusPanel));
			summaryStepContent.addComponent(verificationTable);
			summaryStepContent.setExpandRatio(verificationTable, 1.0f);
		}

		// Back and Cancel are disabled so the user cannot go back to the earlier steps once the
		// summary is shown.
		wizard.getBackButton().setEnabled(false);
		wizard.getCancelButton().setEnabled(false);
	}

	/**
	 * <p>
	 * Zwraca panel do wysylania cennika do atkualizacji.
	 * </p>
	 *
	 * @param height
	 *            Wysokość tworzonego panelu.
	 */
	protected Component createSubmitPanelSummary(int height) {
		// Replaces any earlier submitAction with a new one bound to this import's basic price
		// list, the user and the verification table; the submitCheck listener then acts on this
		// new instance.
		submitAction = new TImportSubmitCennikAction(this, getDb(), cennikImport.getCennikPodstId(), userId,
				verificationTable);
		Component submitActionContent = submitAction.createContentSummary();
		submitActionContent.addStyleName("small-left-margin");
		TStyleInjector.inject(".small-left-margin{margin-left: 4px;}");
		submitActionContent.addStyleName("small-right-margin");
		TStyleInjector.inject(".small-right-margin{margin-right: 4px;}");
		Panel panel = TSimpleUtil.createPanel(TSimpleUtil.createWithSpacing(submitActionContent),
				"Podsumowanie cennika", height);
		return panel;
	}

	private WizardStep createVerificationStep() {
		verificationStepContent = createStepContainer();
		return new WizardStepAdapter() {
			@Override
			public String getCaption() {
				return P_VERIFICATION_STEP_CAPTION;
			}

			@Override
			public Component getContent() {
				return verificationStepContent;
			}

			@Override
			public boolean onBack() {
				return true;
			}

			@Override
			public boolean onAdvance() {
				boolean submitChecked = submitCheck.getValue();
				// Advancing is allowed when auto-submit is off. When it is on, advancing is
				// allowed only if the submit form validates.
				return !submitChecked || (submitChecked && submitAction.isFormValid());
			}
		};
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// The form itself listens to both combos and both price checkboxes, so every change
		// updates the receiver and cennikImport through valueChange.
		importModeCombo.addValueChangeListener(this);
		typIdentTowCombo.addValueChangeListener(this);
		cenySpBruttoCheck.addValueChangeListener(this);

		cenySpBruttoCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// The flag is stored as short 1 or 0 and saved with updateEntity. After that the
				// verification step is rebuilt, the row cache is refreshed and the info label is
				// updated, so the rows are redrawn with the stored setting.
				cennikImport.setCzyCenySprzedBrutto(cenySpBruttoCheck.getValue() ? (short) 1 : (short) 0);
				getDb().updateEntity(cennikImport);
				handleVerificationStepBecomingActive();
				verificationTable.getTable().refreshRowCache();
				refreshInfoLabel();
			}
		});
		cenaZakNettoCheck.addValueChangeListener(this);

		cenaZakNettoCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Same order as the gross-sales listener above: store 1 or 0, save the entity,
				// rebuild verification, then refresh the rows and the label.
				cennikImport.setCzyCenaZakNetto(cenaZakNettoCheck.getValue() ? (short) 1 : (short) 0);
				getDb().updateEntity(cennikImport);
				handleVerificationStepBecomingActive();
				verificationTable.getTable().refreshRowCache();
				refreshInfoLabel();
			}
		});

		// Only changes how the verification table treats rows and redraws them; nothing is saved
		// to the database.
		takeToEditCheck.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				((TViewCennikFastImportPozWeryfikacja) verificationTable)
						.setPrzejmijDoEdycji(takeToEditCheck.getValue());
				verificationTable.getTable().refreshRowCache();
			}
		});
	}

	/**
	 * The statements run in a fixed order: clear the codes, then -1, 0, duplicates, -8 (branches
	 * only), then either 5 and 6 or 4. A later statement overwrites an earlier code on the same
	 * row, so this order decides which code wins.
	 */
	@Override
	protected void doVerification(TJPASession session) {
		/* usunięcie statusu weryfikacji */
		session.executeNativeQuery(prepareQuery(TCennikImportPoz.NSQL_CLEAR_VERIFICATION_STATUS),
				new Object[] { cennikImport.getCennikImportId() });

		// Marks rows whose product is held by someone else. isnull maps an unassigned UzId to -1,
		// so with user 7 a row with null UzId gives -1 <> 7 and is marked too. Headquarters also
		// requires a non-empty product cku. ?sklepyCondition limits the check to the row's own
		// shop.
		session.executeNativeQuery(
				prepareQuery(getApp().isCentrala()
				/* -1 - towar w edycji u innego użytkownika */
				? "update CennikImportPoz\r\n"
						+ "set weryfikacja = -1, weryfikacjaOpis = ''\r\n"
						+ "from \r\n"
						+ "\tCennikImportPoz cip\r\n"
						+ "where \r\n"
						+ "\tcip.cennikImportId = ?1\r\n"
						+ "\tand exists (select 1 from Towar t, CennikPodstTow cp    "
						+ "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
						+ "\t\tand t.cku is not null and t.cku<>''   "
						+ "\t\tand isnull(cp.UzId,-1) <> ?2   "
						+ "\t\t ?sklepyCondition)"
						/* -- dla pcm7 --- */
						: "update CennikImportPoz\r\n"
								+ "set weryfikacja = -1, weryfikacjaOpis = ''\r\n"
								+ "from \r\n"
								+ "\tCennikImportPoz cip\r\n"
								+ "where \r\n"
								+ "\tcip.cennikImportId = ?1\r\n"
								+ "\tand exists (select 1 from Towar t, CennikPodstTow cp    "
								+ "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
								+ "\t\tand isnull(cp.UzId,-1) <> ?2   "
								+ "\t\t ?sklepyCondition)"),
				new Object[] { cennikImport.getCennikImportId(), TApplication.getApp().getUserInfo().getUserId() });

		// Code 0 marks rows with no CennikPodstTow entry for their shop in price list 1; at
		// headquarters a product with an empty cku also counts as missing.
		session.executeNativeQuery(prepareQuery(getApp().isCentrala()
				/* 0 - towaru nie ma jeszcze w cenniku podstawowym */
				? "update CennikImportPoz\r\n"
						+ "set weryfikacja = 0, WeryfikacjaOpis = ''\r\n"
						+ "from \r\n"
						+ "\tCennikImportPoz cip \r\n"
						+ "where \r\n"
						+ "\tcip.cennikImportId = ?1\r\n"
						+ "\tand not exists(select 1 from CennikPodstTow cp, Towar t    "
						+ "\t\twhere cip.towId = cp.towId and cip.towId = t.towId    "
						+ "\t\tand t.cku is not null and t.cku<>''   "
						+ "\t\tand cp.CennikPodstId = 1 "
						+ "\t\t?sklepyCondition) \r\n"
						/* ----- dla pcm7 -----------*/
						: "update CennikImportPoz\r\n"
								+ "set weryfikacja = 0, WeryfikacjaOpis = ''\r\n"
								+ "from \r\n"
								+ "\tCennikImportPoz cip \r\n"
								+ "where \r\n"
								+ "\tcip.cennikImportId = ?1\r\n"
								+ "\tand not exists(select 1 from CennikPodstTow cp, Towar t    "
								+ "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
								+ "\t\tand cp.CennikPodstId = 1 "
								+ "\t\t?sklepyCondition) \r\n"),
				new Object[] { cennikImport.getCennikImportId() });

		/* Oznaczenie zduplikowanych pozycji */
		session.executeNativeQuery(TCennikImportPoz.NSQL_VERIF_MARK_DUPLICATED_TOW_FAST,
				new Object[] { cennikImport.getCennikImportId() });

		// Promotion check runs only outside headquarters. A row gets -8 when its product is in a
		// price list with status 3 and type 2 that is active for the row's shop.
		if (!getApp().isCentrala()) {
			/* -8 - towar znajduje się w aktywnej promocji */
			session.executeNativeQuery(
					prepareQuery("update CennikImportPoz \r\n"
							+ "\t\t\t\t\tset weryfikacja = -8, WeryfikacjaOpis = 'Nie można edytować towaru który znajduje się w promocji'\r\n"
							+ "\t\t\t\t\tfrom \r\n"
							+ "\t\t\t\t\tCennikImportPoz cip \r\n"
							+ "\t\t\t\t\twhere \r\n"
							+ "\t\t\t\t\tcip.cennikImportId = ?1\r\n"
							+ "\t\t\t\t\tand (select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n"
							+ "\t\t\t\t\texists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n"
							+ "\t\t\t\t\tand ct.TowId = cip.towId)\r\n"
							+ "\t\t\t\t\tand exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n"
							+ "\t\t\t\t\tand cs.SklepId = cip.sklepId and cs.aktywny=1)) then 1 else 0 end) = 1"),
					new Object[] { cennikImport.getCennikImportId() });
		}

		// With allocation off, code 5 marks rows switched to inactive (cip.aktywny = 0) whose
		// previous entry was active or unknown and whose stock is not zero. Here ?1 is the main
		// price list id and ?2 is the import id, the opposite of the other statements.
		if (!allocateToMarketsCheck.getValue()) {
			session.executeNativeQuery("update CennikImportPoz\r\n"
					+ "set weryfikacja = 5, weryfikacjaOpis = ''\r\n"
					+ "from \r\n"
					+ "\tCennikImportPoz cip\r\n"
					+ "where \r\n"
					+ "\tcip.cennikImportId = ?2\r\n"
					+ " \tand exists (select 1 from CennikPodstTow cp "
							+ "\t\t\tjoin CennikPodstPozExt si on (cp.sklepid = si.sklepid and cp.towid = si.towid)   "
							+ "\t\twhere   "
							+ "\t\t\tcp.CennikPodstId = ?1  "
							+ "\t\t\tand cip.towId = cp.towId  "
							+ "\t\t\tand cip.sklepId = cp.sklepId  "
							+ "\t\t\tand (cp.poprzaktywny = 1 OR cp.poprzAktywny IS NULL) and cip.aktywny = 0  "
							+ "\t\t\tand si.stan <> 0) ",

					new Object[] { TCennikPodstTools.GLOWNY_CENNIK_ID, cennikImport.getCennikImportId() });

			// Code 6 marks rows switched to inactive where the previous entry was active and stock
			// is zero. This condition excludes the stock of code 5, so the two codes never compete
			// for the same row.
			session.executeNativeQuery(
					/* 6 - Towar do likwidacji */
					/* likwidacja jeżeli stan = 0 i nieaktywny */
					"update cennikimportpoz set weryfikacja=6, weryfikacjaOpis='' "
							+ "from cennikimportpoz cip " + "where cip.cennikImportId=?1 "
							+ "and exists (select * from cennikpodsttow as cpt "
							+ "JOIN CennikPodstPozEXT as p " + "ON cip.TowId = p.TowId AND cip.SklepId = p.SklepId "
							+ "where cpt.towid=cip.towid and cpt.cennikpodstid=1 and cpt.sklepid=cip.sklepid and cpt.poprzaktywny=1 AND cip.aktywny = 0 "
							+ "AND p.stan = 0) ",

					new Object[] { cennikImport.getCennikImportId() });

			// Both the per-form field and the shared static flag get the result, and the summary
			// step later reads it.
			likwidacjaImport = checkTowDoLikwButton(session);
			setCheck_likwidacja_import(likwidacjaImport);

		} else {
			// With allocation on, code 4 marks rows with no activity value (aktywny IS NULL) whose
			// product is in the shop's price list but never had an active previous entry.
			// Headquarters again requires a non-empty cku.
			session.executeNativeQuery(prepareQuery(getApp().isCentrala()
					/* 4 - pozycja bez statusu aktywności dla towaru wcześniej nieaktywnego */
					? "update CennikImportPoz\r\n"
							+ "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
							+ "from \r\n"
							+ "\tCennikImportPoz cip\r\n"
							+ "\t\r\n"
							+ "where \r\n"
							+ "\tcip.cennikImportId = ?1\r\n"
							+ " AND    cip.aktywny IS NULL  "
							+ "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
							+ "where cip.towId = cp.towId and cip.towId = t.towId   "
							+ "and t.cku is not null and t.cku<>''   "
							+ "?sklepyCondition)\r\n"
							+ "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
							+ "where cip.towId = cp.towId and cip.towId = t.towId "
							+ "\tand t.cku is not null and t.cku<>''  "
							+ "and cp.poprzaktywny = 1 ?sklepyCondition)"
							// ---- dla pcm7 ------
							: "update CennikImportPoz\r\n"
									+ "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
									+ "from \r\n"
									+ "\tCennikImportPoz cip\r\n"
									+ "\t\r\n"
									+ "where \r\n"
									+ "\tcip.cennikImportId = ?1\r\n"
									+ " AND    cip.aktywny IS NULL  "
									+ "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
									+ "where cip.towId = cp.towId and cip.towId = t.towId   "
									+ "?sklepyCondition)\r\n"
									+ "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
									+ "where cip.towId = cp.towId and cip.towId = t.towId  "
									+ "and cp.poprzaktywny = 1 ?sklepyCondition)"),

					new Object[] { cennikImport.getCennikImportId() });
			// With allocation on, both flags are cleared, so the summary shows no extra submit
			// panel.
			likwidacjaImport = false;
			setCheck_likwidacja_import(false);
		}
	}

	@Override
	protected void verifyCzyWEdycjiIPrzydzieloneBeforeUpdate(TJPASession session, boolean forAll,
			Collection<?> sklepIds) {
		// Same "held by another user" check as in doVerification, but narrowed by
		// prepareVerificationQueryWithSklepAndTow using forAll and sklepIds, and compared with the
		// userId field.
		session.executeNativeQuery(prepareVerificationQueryWithSklepAndTow(getApp().isCentrala()
				/* -1 - towar w edycji u innego użytkownika */
				? "update CennikImportPoz\r\n"
						+ "set weryfikacja = -1, weryfikacjaOpis = ''\r\n"
						+ "from \r\n"
						+ "\tCennikImportPoz cip\r\n"
						+ "where \r\n"
						+ "\tcip.cennikImportId = ?1\r\n"
						+ "\tand exists (select 1 from Towar t, CennikPodstTow cp    "
						+ "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
						+ "\t\tand t.cku is not null and t.cku<>''   "
						+ "\t\tand isnull(cp.UzId,-1) <> ?2   "
						+ "\t\t ?sklepyCondition)"
						// ---- dla pcm7 -----
						: "update CennikImportPoz\r\n"
								+ "set weryfikacja = -1, weryfikacjaOpis = ''\r\n"
								+ "from \r\n"
								+ "\tCennikImportPoz cip\r\n"
								+ "where \r\n"
								+ "\tcip.cennikImportId = ?1\r\n"
								+ "\tand exists (select 1 from Towar t, CennikPodstTow cp    "
								+ "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
								+ "\t\tand isnull(cp.UzId,-1) <> ?2   "
								+ "\t\t ?sklepyCondition)",
				forAll, sklepIds), new Object[] { cennikImport.getCennikImportId(), userId });

		// Records, for each row marked -1 whose status is not 0 or -2, every shop where another
		// user holds the product. The NOT EXISTS clause stops a repeated run from inserting the
		// same row, position and shop twice.
		session.executeNativeQuery(
				"INSERT INTO CennikImportPozErrDetail " + "SELECT cennikImportId, cennikImportPozId, cpt.sklepId"
						+ " FROM CennikImportPoz cp" + " JOIN CennikPodstTow cpt on (cp.towId = cpt.TowId) "
						+ "WHERE cp.weryfikacja = -1 and cp.status not in(0,-2) " + "AND isnull(cpt.UzId,-1)<>?1 "
						+ "and cp.cennikImportId=?2 " + " and not exists (select * from CennikImportPozErrDetail e"
						+ " where e.cennikImportId=cp.cennikImportId" + " and e.cennikImportPozId=cp.CennikImportPozId"
						+ " and e.sklepId=cpt.sklepId)",
				new Object[] { userId, cennikImport.getCennikImportId() });

		// Rows with status 4 get verification code -4.
		session.executeNativeQuery("Update CennikImportPoz set weryfikacja=-4, weryfikacjaOpis=''"
				+ " where status=4 and cennikImportId=?1", new Object[] { cennikImport.getCennikImportId() });

	}

	@Override
	public void doVerificationOfUploadedData(TJPASession session) {
		// Runs after the superclass checks. A T-SQL table variable collects every product and shop
		// pair that occurs more than once; then all rows of such a pair, including the first, get
		// status -2. Three rows for one pair mean a count of 3 and all three rows are marked. Rows
		// with a null product or shop are not grouped.
		super.doVerificationOfUploadedData(session);
		session.executeNativeQuery("DECLARE @TowIds TABLE\r\n"
				+ "(towId NUMERIC(9,0),sklepId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n" + "INSERT INTO @TowIds\r\n"
				+ "SELECT towId,sklepId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
				+ "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n" + "\t\t\t\t\t AND towId IS NOT NULL AND sklepId IS NOT NULL\r\n"
				+ "\t\t\t\t\t GROUP BY towId,sklepId \r\n" + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n" + ""
				+ "UPDATE CennikImportPoz SET  status = -2, statusOpis = 'Zduplikowana pozycja' " + ""
				+ "WHERE  cennikImportId = ?1 \r\n" + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = "
				+ "CennikImportPoz.towId AND cte.sklepId = CennikImportPoz.sklepId) ",
				new Object[] { cennikImport.getCennikImportId() });

	}

	private String prepareQuery(String query) {
		// A plain text substitution: ?typIdent always becomes the barcode column, and
		// ?sklepyCondition becomes a clause that limits the subquery to the row's own shop.
		return query.replace("?typIdent", TCennikImportFormat.TypIdentTowaru.KOD_KRESKOWY.getDbColumnName())
				.replace("?sklepyCondition", " and cp.sklepId = cip.sklepId ");
	}

	@Override
	public String getCaption() {
		return P_IMPORT_WINDOW_CAPTION;
	}

	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		// The combo holds a short code, and getEnumValue maps it to the mode. The receiver's mode
		// and format are updated first; cennikImport is updated only when it is not null.
		TCennikPodstExportMode newMode = TEntity.getEnumValue(TCennikPodstExportMode.values(),
				(Short) importModeCombo.getValue());
		fileReceiver.setMode(newMode);
		fileReceiver.setFormat(newMode == TCennikPodstExportMode.SPLITTED_BY_MARKETS ? marketFormat : paramsFormat);
		if (cennikImport != null) {
			cennikImport.setCzyCenaZakNettoAsBoolean(czyCenaZakNetto());
			cennikImport.setCzyCenySprzedBruttoAsBoolean(czyCenySprzBrutto());
			cennikImport.setTypIdentTowaruAsEnum(TEntity.getEnumValue(
					TCennikImportFormat.TypIdentTowaru.values(), (Short) typIdentTowCombo.getValue()));
		}
	}

	@Override
	public TExportParams getExportParams() {
		// Export uses the verification table without a footer.
		Table table = verificationTable.getTable();

		TExportParams params = new TExportParams().setVaadinTable(table).setFooter(false);
		return params;
	}

	public boolean isExportPossible() {
		return false;
	}

	@Override
	protected TEntity.TBoolean czyCenaZakNetto() {
		return TEntity.TBoolean.fromBoolean(cenaZakNettoCheck.getValue());
	}

	@Override
	protected TEntity.TBoolean czyCenySprzBrutto() {
		return TEntity.TBoolean.fromBoolean(cenySpBruttoCheck.getValue());
	}

	@Override
	protected String getIdentTow() {
		return cennikImport.getTypIdentTowaruAsEnum().toString();
	}

	@Override
	protected void doUpdatePrices(TJPASession session) {
		// Joins the accepted verification codes into one comma-separated string; if the accepted
		// statuses had values 0 and 5 it would be "0,5". The string is passed as the fourth query
		// parameter.
		List<TCennikImportPoz.TWeryfikacja> vOkValues = buildAcceptedVerificationStatusList();
		StringBuilder sb = new StringBuilder();
		for (TCennikImportPoz.TWeryfikacja vs : vOkValues) {
			if (!sb.toString().isEmpty())
				sb.append(",");
			sb.append(vs.getValue().toString());
		}
		String query;
		// Headquarters picks one of two scripts by the allocate checkbox; branches always use the
		// PCM7 script.
		if (getDb().isCentrala()) {
			/* zapisz_fastimport_do_cennika_podst */
			if (!allocateToMarketsCheck.getValue())
				query = TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_fastimport_do_cennika_podst.sql");
			else
				query = TSimpleUtil.readSQLFromFile(TCennikImport.class,
						"zapisz_fastimport_do_cennika_podst_allocatedON.sql");

		} else {
			query = TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_fastimport_do_cennika_podst_pcm7.sql");
		}

		// Parameters are, in order, the basic price list id, the user, the import id and the
		// accepted-code list. The extra fragment supplies the product's highest VAT rate from
		// Towar.
		session.executeNativeQuery(prepareQueryForUpdatePrices(query, "CennikPodstTow",
				",(select max(stawka) from Towar t where t.towId = ?main.towId))"),
				new Object[] { cennikImport.getCennikPodstId(), userId, cennikImport.getCennikImportId(),
						sb.toString() });
		// After the prices are written, the import is marked as entered with the current time and
		// the applying user, and it is saved in the same session.
		cennikImport.setStatusAsEnum(TCennikImport.Status.WPROWADZONY);
		cennikImport.setDataAplikacji(new Date());
		cennikImport.setZaaplikowal(session.getEntity(TUzytkownik.class, userId));
		session.updateEntity(cennikImport);
	}

	@Override
	protected Collection<?> getSklepIds() {
		// Returns the ids of the shops that match the
		// SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_SKLEP subquery for this import.
		return getDb()
				.getEntityIdList(TSklep.class,
						TJPQLFilterFactory.exists(TCennikImportPoz.SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_SKLEP,
								new Object[] { cennikImport.getCennikImportId() }),
						null);
	}

	public void activateWizard() {
		// Needs the wizard from createEmptyWizard; the steps appear in the order they are added
		// here.
		wizard.addStep(createUploadStep());
		wizard.addStep(createVerificationStep());
		wizard.addStep(createSummaryStep());
	}
	
	/**
	 * Zwraca true, jeżeli w imporcie wykryto nieaktywne towary, które mają stan różny od zera.
	 */
	public boolean checkTowDoLikwButton(TJPASession se){
		// Checks rows switched to inactive whose previous entry was active or unknown and whose
		// stock is not zero, which is the same condition as code 5, but it reads the tables
		// directly, not the weryfikacja codes.
		List<?> tmp = se.getNativeQueryResultList("SELECT * FROM CennikImportPoz as i "
					+"JOIN CennikPodstPozEXT as p "
					+"ON i.TowId = p.TowId AND i.SklepId = p.SklepId "
					+"JOIN CennikPodstTow as t "
					+"ON t.TowId = p.TowId AND t.SklepId = p.SklepId  \r\n"
					+"Where i.Aktywny = 0 AND (t.poprzAktywny = 1 OR t.poprzAktywny IS NULL)"
					+ " AND p.Stan!=0  " + "AND i.cennikImportId = ?1",new Object[] { cennikImport.getCennikImportId() });
		if(tmp.isEmpty())
			return false;
		else
			return true;
	}
	
}
