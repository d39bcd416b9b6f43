/*
 * Builds a Vaadin wizard that imports a spreadsheet of prices into a basic (PODSTAWOWY) or timed
 * (CZASOWY) price list, in one of three import modes. The constructors prepare the params map, the
 * format container and the column-to-parser map. initComponents then creates every widget, and
 * activateWizard must run after it because the steps it adds use those widgets and the wizard. The
 * user picks or edits a saved file format whose properties are bound to the params fields, uploads
 * a file into a TCennikImport, optionally chooses shops or a timed price list, and verifies the
 * loaded positions. Verification and the final price update run native SQL through a TJPASession
 * passed in by the parent class, always keyed by the current cennikImport id.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.Sizeable;
import com.vaadin.server.Sizeable.Unit;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect.ItemCaptionMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.IEnumType;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCenniki;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat.TypCennika;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat.TypIdentTowaru;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pccenniki.dataimport.data.TImportFormatContainer;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent.Type;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepyPartLookup;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule.OperationMode;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.WizardStepAdapter;
import eu.galnolix.ui.converters.TBooleanToEntityBooleanConverter;
import eu.galnolix.ui.converters.TShortConverter;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.vaadin.teemu.wizards.WizardStep;

/**
 * Holds the wizard state shared by all steps: the selected format, the shop and price-list
 * lookups, the edit-mode flag and the step layouts that listeners compare against the wizard's
 * current step.
 */
public class TCennikImportForm extends TAbstractImportForm {

	private static final long serialVersionUID = 1L;
	/**
	 * Item ids of the two sklepyWybor options; they are boxed Integers, so the code compares them
	 * to the option group value with equals.
	 */
	private static final Integer SKLEPY_OPT_ALL = 1;
	private static final Integer SKLEPY_OPT_SELECTED = 2;

	// Szerokosc pola parametru ogolnego cennika (w pikselach)
	private static final int PAR_GENPAR_FIELD_LEN = 110;

	// Szerokosc pola kolumny cennika (w pikselach)
	private static final int PAR_COLPAR_LENGTH = 30;

	// Szerokosc etykiety parametru ogolnego
	private static final int PAR_GENPAR_CAPTION_LENGTH = 185;

	// Szerokosc etykiety kolumny cennika
	private static final int PAR_COLPAR_CAPTION_LENGTH = 130;

	// CONTAINERS
	protected ListSelect formatList;
	/**
	 * Lists the saved formats for this price-list type plus a new-format entry, and is reloaded
	 * from the database by refreshFormatSelection after every save, delete or default change.
	 */
	protected TImportFormatContainer formatsContainer;
	/**
	 * Maps a form column property id to the matching parser property name; it is filled once per
	 * form by initializeFormatProp2ParseProp.
	 */
	protected Map<String, String> formatProp2ParseProp;

	protected Button formatDeleteButton;
	protected Button formatChangeNameButton;
	protected Button formatEditButton;
	protected Button formatSaveButton;
	protected Button formatSetAsDefaultButton;

	protected OptionGroup sklepyWybor;
	protected TViewSklepy sklepy;
	protected TViewCenniki cenniki;
	/**
	 * Keyed by TCennikImportFormat property names, so loadFormatToForm can bind each field to the
	 * item property of the same name; the LinkedHashMap keeps the creation order of
	 * createFormatParams when the map is iterated.
	 */
	protected Map<String, TImportComponentParam<?>> params;

	protected Long cennikId; // identyfikator cennika dla ktorego robimy import
	/**
	 * True while the format fields are editable; updateFormatEditMode sets it, and
	 * handleToggleEdit and updateFormatParamsButtons read it.
	 */
	protected boolean formatEditMode = false;

	/**
	 * Handed out as the format step's content and compared against the wizard's current step in
	 * handleWizardBackButtonClick.
	 */
	protected VerticalLayout formatStepContent;
	protected VerticalLayout additionalParamsStepContent; // krok wizarda na
															// ktory wchodzimy w
															// zaleznosci od
															// wybranego
															// cennika lub
															// wybranych
															// sklepow

	// ///////////////////////////////
	// KOSNTRUKTORY
	// ///////////////////////////////
	public TCennikImportForm(final IModule parent, final Long cennikId, final TypCennika typCennika,
			final ImportMode mode) {
		// The parent stores typCennika and importMode, which every later setup call and the window
		// caption read.
		super(parent, typCennika, mode);
		this.params = new LinkedHashMap<String, TImportComponentParam<?>>();
		this.cennikId = cennikId;
		// The container must exist before initComponents, because createFormatList loads it and
		// selects the user's default format from it.
		this.formatsContainer = new TImportFormatContainer(getDb(), typCennika);

		initializeFormatProp2ParseProp(typCennika);
		setToolbarVisible(false);
	}

	// modyfikator dla updatePrices
	public TCennikImportForm(IModule parent, Long cennikId, TCennikImport cennikImport) {
		// Used to apply an already uploaded import; typCennika below is the inherited field, so it
		// must hold a value once the parent constructor returns, otherwise the equals call in
		// initializeFormatProp2ParseProp fails.
		super(parent, cennikImport);
		this.params = new LinkedHashMap<String, TImportComponentParam<?>>();
		this.cennikId = cennikId;
		this.formatsContainer = new TImportFormatContainer(getDb(), typCennika);

		initializeFormatProp2ParseProp(typCennika);
		setToolbarVisible(false);
	}

	/**
	 * Builds the column map, for example "colCenaDet" maps to "narzCenaDet"; the two
	 * blocking-column keys are added only for PODSTAWOWY, so for CZASOWY lookups of them return
	 * null.
	 */
	protected void initializeFormatProp2ParseProp(TypCennika typCennika) {
		// Inicializacja mapy, mapujacej wybrana kolumne z listy formatow na
		// wartosc
		// w parserze
		formatProp2ParseProp = new HashMap<String, String>();

		formatProp2ParseProp.put("colId", "cku");

		if (typCennika.equals(TypCennika.PODSTAWOWY)) {
			formatProp2ParseProp.put("colBlokCenyZak", "blokCenyZak");
			formatProp2ParseProp.put("colBlokCenSprzed", "blokCenSp");
		}

		formatProp2ParseProp.put("colCenaZak", "narzCenaZak");
		formatProp2ParseProp.put("colCenaDet", "narzCenaDet");
		formatProp2ParseProp.put("colCenaHurt", "narzCenaHurt");
		formatProp2ParseProp.put("colCenaNoc", "narzCenaNoc");
		formatProp2ParseProp.put("colCenaDod", "narzCenaDod");
	}

	// ///////////////////////////////
	// NAGLOWEK OKNA I KOMUNIKATY
	// ///////////////////////////////	
	@Override
	public String getWindowCaption() {
		// Returned only when typCennika matches neither case; a null typCennika would already
		// throw at the switch.
		String caption = "";
		switch (typCennika) {
			case PODSTAWOWY:
				// UPLOAD_FILE_ONLY and any other mode share the default caption, so a new mode
				// gets the upload caption unless a case is added here.
				switch (importMode) {
					case UPDATE_PRICES_ONLY:
						return "Wprowadzanie zaimportowanych cen do cennika podstawowego";
					case FULL:
						return "Import cen do cennika podstawowego";
					case UPLOAD_FILE_ONLY:
					default:
						return "Pobranie pliku z cenami do cennika podstawowego";
				}
			case CZASOWY:
				switch (importMode) {
					case UPDATE_PRICES_ONLY:
						return "Wprowadzanie zaimportowanych cen do cennika czasowego";
					case FULL:
						return "Import cen z pliku excel do cennika czasowego";
					case UPLOAD_FILE_ONLY:
					default:
						return "Pobranie pliku z cenami do cennika czasowego";
				}
		}

		return caption;
	}

	@Override
	protected void initComponents() {
		// The order is needed: createCheckBoxes must come before createImportPozTables, which
		// reads the two check boxes, and createButtons must come before any panel that places the
		// buttons.
		createEmptyWizard(); // implementacja z rodzica
		createCheckBoxes(); // implementacja z rodzica
		createImportPozTables();
		createUploadField();
		createFormatList(); // zaladowanie formatow do pola ListSelect
		createFormatParams(); // utworzenie pol parametrow formatu
		createViewSklepy();
		createViewCenniki();
		createButtons();
		createInfoLabel(); // implementacja z rodzica
		createStatusLabel(); // implementacja z rodzica
	}

	// ////////////////////////////////////////////////////////////////////
	// CREATE COMPONENTS
	// ////////////////////////////////////////////////////////////////////
	private void createFormatList() {
		// Loads the formats first so the default id selected below is already an item of the
		// container.
		formatsContainer.loadData();
		formatList = new ListSelect();
		formatList.setImmediate(true);
		formatList.setContainerDataSource(formatsContainer);
		formatList.setItemCaptionMode(ItemCaptionMode.PROPERTY);
		formatList.setItemCaptionPropertyId("opis");
		// With null selection disallowed the list keeps an item selected once one is chosen, which
		// getSelectedFormatItem and getSelectedFormat depend on.
		formatList.setNullSelectionAllowed(false);
		formatList.setSizeFull();
		// Preselects the user's default format; the form fields are bound to it later, when
		// createFormatSelectionStep calls handleFormatSelectionChange.
		formatList.select(formatsContainer.getDefaultFormatForUser(getApp().getUserInfo().getUserId()));
	}

	private void createUploadField() {
		// The receiver gets this form so the uploaded file can be handed back to it.
		TCennikImportFileReceiver fileReceiver = new TCennikImportFileReceiver(getDb(), this);
		uploadButton = TSimpleUtil.createUpload(fileReceiver);
		uploadedFileName = new Label("");
	}

	/**
	 * Creates one param per format property and registers it in params; general parameters get a
	 * 185 px label and a 110 px field, column identifiers a 130 px label and a 30 px field.
	 */
	private void createFormatParams() {
		// Grupa parametrow importu bedacych w TCennikImportFormat

		// Parametry ogolne formatu daneychi
		// Parametry o szerokosci okreslonej przez statyczna stala
		// PAR_GENPAR_FIELD_LEN
		createTextFieldParam("arkusz", PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
		createShortFieldParam("wierszPocz", PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
		createShortFieldParam("wierszKonc", PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
		createComboBoxParam("typIdentTowaruAsEnum", TypIdentTowaru.values(), PAR_GENPAR_CAPTION_LENGTH,
				PAR_GENPAR_FIELD_LEN);
		createCheckBoxParam("czyCenySprzedBruttoAsBoolean");
		createCheckBoxParam("czyCenaZakNettoAsBoolean");

		// Identyfikatory kolumn cennika
		// Parametry o szerokosci okreslonej przez statyczna stala
		// PAR_COLPAR_LENGTH
		createTextFieldParam("colId", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colCenaZak", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colCenaDet", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colCenaHurt", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colCenaNoc", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colCenaDod", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colBlokCenyZak", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
		createTextFieldParam("colBlokCenSprzed", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);

		// Dla cennika czasowego kolumny blokad sa zawsze nieaktywne
		if (typCennika.equals(TypCennika.CZASOWY)) {
			params.get("colBlokCenyZak").setForceInactive(true);
			params.get("colBlokCenSprzed").setForceInactive(true);
		}
	}

	private void createImportPozTables() {
		// The positions table shows either the rows of the existing import or the rows not yet
		// attached to any import, so in UPDATE_PRICES_ONLY mode cennikImport must already be set
		// here.
		positionsTable = new TViewCennikImportPoz(typCennika);
		positionsTable.setToolbarVisible(false);
		// Primary filter w tabeli pozycji ustawiany jest w zaleznosci od trybu
		// pracy
		if (importMode.equals(ImportMode.UPDATE_PRICES_ONLY)) {
			positionsTable.setPrimaryFilter(TJPQLFilterFactory.equal(TCennikImport.class, "cennikImport.cennikImportId",
					cennikImport.getCennikImportId()));
		} else {
			positionsTable.setPrimaryFilter(TJPQLFilterFactory.isNull(TCennikImportPoz.class, "cennikImport"));
		}

		positionsTable.setSizeFull();
		positionsTable.createUI();

		verificationTable = new TViewCennikImportPozWeryfikacja(typCennika);
		verificationTable.setToolbarVisible(false);
		verificationTable.setSizeFull();
		// The verification table receives the check box values as they are at creation time.
		verificationTable.setPrzejmijDoEdycji(takeToEditCheck.getValue());
		verificationTable.setPrzydzielDoSklepow(allocateToMarketsCheck.getValue());
		verificationTable.createUI();
	}

	private void createViewSklepy() {
		sklepyWybor = new OptionGroup();
		sklepyWybor.setMultiSelect(false); // jedna z dwoch opcjii mozliwa do
											// wybrania
		sklepyWybor.addItem(SKLEPY_OPT_ALL);
		sklepyWybor.setItemCaption(SKLEPY_OPT_ALL, "Do wszystkich sklepów");
		sklepyWybor.addItem(SKLEPY_OPT_SELECTED);
		sklepyWybor.setItemCaption(SKLEPY_OPT_SELECTED, "Wybierz sklepy z listy");
		sklepyWybor.setImmediate(true);
		// Starts on the all-shops option, so the shop list begins hidden when
		// handleSklepyWyborChange first runs.
		sklepyWybor.select(SKLEPY_OPT_ALL);

		sklepy = new TViewSklepyPartLookup();
		sklepy.setOperationMode(OperationMode.LOOKUP_MULTI);
		sklepy.setToolbarVisible(false);
		sklepy.createUI();

		IJPQLFilter primaryFilter = sklepy.getDefaultPrimaryFilter();
		// Restricts the shop lookup to the shop ids this native query returns for the current
		// userId, combined by AND with the lookup's default primary filter.
		String query = "select sklepid from cennikuprsklep where uzid=?1 and typ=2";
		IJPQLFilter sklepFilter = TJPQLFilterFactory.in(TSklep.class, "kontrId",
				getDb().getNativeQueryResultList(query, new Object[] { userId }));
		sklepy.setPrimaryFilter(TJPQLFilterFactory.and(primaryFilter, sklepFilter));

		sklepy.refreshUI();
		sklepy.setSizeFull();
	}

	private void createViewCenniki() {
		cenniki = new TViewCenniki();
		cenniki.setToolbarVisible(false);
		cenniki.setOperationMode(OperationMode.LOOKUP_SINGLE);
		// Only timed price lists with status NOWY can be chosen as the target in the price-list
		// step.
		IJPQLFilter f = TJPQLFilterFactory.equal(TCennik.class, "statusAsEnum", TCennik.TStatus.NOWY.getValue());
		cenniki.setPrimaryFilter(f);
		cenniki.createUI();
		cenniki.refreshUI();
		cenniki.setSizeFull();
	}

	@Override
	protected void createButtons() {
		// Creates the format buttons here; their click listeners are attached in initListeners.
		formatDeleteButton = TSimpleUtil.createSmallButton("Usuń");
		formatChangeNameButton = TSimpleUtil.createSmallButton("Zmień nazwę");
		formatEditButton = TSimpleUtil.createSmallButton("Edytuj");
		formatSaveButton = TSimpleUtil.createSmallButton("Zapisz...");
		formatSetAsDefaultButton = TSimpleUtil.createSmallButton("Ustaw jako domyślny");
		createImportPozButtons();
	}

	// Parametry formatu danych laczace pole z etykieta i pozwalajace na
	// ustawienie szerokosci
	private TImportComponentParam<TextField> createTextFieldParam(String propertyId, int capWidth, int fldWidth) {
		// The caption is the entity's display name for the property, so a renamed property in
		// TCennikImportFormat changes the label.
		TextField content = new TextField(
				TEntity.getDisplayNameForProperty(TCennikImportFormat.class, propertyId));

		content.setWidth(fldWidth, Sizeable.Unit.PIXELS);
		content.setWidth(fldWidth, Sizeable.Unit.PIXELS);

		// The param type comes from getTypeForProperty, and the param is stored under its property
		// id for binding and read-only toggling.
		TImportComponentParam<TextField> param = new TImportComponentParam<TextField>(content,
				getTypeForProperty(propertyId));
		param.setLabelWidth(capWidth);
		params.put(propertyId, param);
		return param;
	}

	private TImportComponentParam<TextField> createShortFieldParam(String propertyId, int capWidth, int fldWidth) {
		// Numeric field whose TShortConverter converts the entered text to and from a Short value.
		TextField content = TFieldFactory.createNumericField(
				TEntity.getDisplayNameForProperty(TCennikImportFormat.class, propertyId),
				new TShortConverter());

		content.setWidth(fldWidth, Sizeable.Unit.PIXELS);
		content.setWidth(fldWidth, Sizeable.Unit.PIXELS);

		TImportComponentParam<TextField> param = new TImportComponentParam<TextField>(content,
				getTypeForProperty(propertyId));
		param.setLabelWidth(capWidth);
		params.put(propertyId, param);
		return param;
	}

	private TImportComponentParam<ComboBox> createComboBoxParam(String propertyId, IEnumType[] allowedValues,
			int labelWidth, int fldWidth) {
		// The combo offers only the enum values passed in, here the TypIdentTowaru constants.
		ComboBox content = TFieldFactory.createComboBoxField(
				TEntity.getDisplayNameForProperty(TCennikImportFormat.class, propertyId),
				allowedValues);
		content.setWidth(fldWidth, Sizeable.Unit.PIXELS);

		TImportComponentParam<ComboBox> param = new TImportComponentParam<ComboBox>(content,
				getTypeForProperty(propertyId));
		param.setLabelWidth(labelWidth);
		params.put(propertyId, param);
		return param;
	}

	private TImportComponentParam<CheckBox> createCheckBoxParam(String propertyId) {
		// The converter translates between the check box's Boolean and the entity's TBoolean; no
		// label width is set, unlike the other param kinds.
		CheckBox content = TFieldFactory.createCheckBoxField(
				TEntity.getDisplayNameForProperty(TCennikImportFormat.class, propertyId),
				new TBooleanToEntityBooleanConverter());
		TImportComponentParam<CheckBox> param = new TImportComponentParam<CheckBox>(content,
				getTypeForProperty(propertyId));
		params.put(propertyId, param);
		return param;
	}

	/**
	 * Classifies a property for its param: the five price column ids, matched ignoring case, yield
	 * OTHER_PRICE, and any id not caught by the checks falls through to FLAG_IMPORTANT.
	 */
	private Type getTypeForProperty(String property) {
		if (TObjectUtil.stringInIgnoreCase(property,
				new String[] { "colCenaDet", "colCenaDod", "colCenaZak", "colCenaHurt", "colCenaNoc" })) {
			return Type.OTHER_PRICE;
		}
		if (TObjectUtil.stringInIgnoreCase("arkusz", new String[] { "wierszPocz" })) {
			return Type.FLAG;
		}
		return Type.FLAG_IMPORTANT;
	}

	/*****************************************************************************************************/
	/*
	 * PRACA Z PARAMETRAMI PO STRINE INTERFACU
	 */
	/*****************************************************************************************************/
	public boolean checkImportRange() {
		try {
			@SuppressWarnings("unchecked")
			TImportComponentParam<TextField> firstRowNum = (TImportComponentParam<TextField>) params
					.get("wierszPocz");
			@SuppressWarnings("unchecked")
			TImportComponentParam<TextField> lastRowNum = (TImportComponentParam<TextField>) params
					.get("wierszKonc");
			// W przypadku braku obu parametrow importowany jest caly arkusz
			// od poczatku do konca
			if (firstRowNum.isActive() || lastRowNum.isActive()) {
				// An inactive bound keeps 0, but it is compared only when its param is active, so
				// the 0 never fails the check by itself.
				int firstRow = 0, lastRow = 0;
				if (firstRowNum.isActive()) {
					firstRow = Integer.parseInt((String) firstRowNum.getComponentValue());
				}

				if (lastRowNum.isActive()) {
					lastRow = Integer.parseInt((String) lastRowNum.getComponentValue());
				}

				if (firstRowNum.isActive() && lastRowNum.isActive()) {
					// Both rows must be at least 1 and the range must not run backwards; equal
					// values such as 4 and 4 import a single row.
					return firstRow >= 1 && lastRow >= 1 && firstRow <= lastRow;
				}
				if (firstRowNum.isActive()) {
					return firstRow >= 1;
				}
				return lastRow >= 1;
			}
		} catch (NumberFormatException e) {
			return false;
		}

		return true;
	}

	/**
	 * Puts the format list above the rename and delete buttons; the list takes all free height
	 * through its expand ratio of 1.
	 */
	private Panel createFormatSelectionPanel() {
		HorizontalLayout hl1 = new HorizontalLayout(formatChangeNameButton, formatDeleteButton);
		hl1.setSpacing(true);
		VerticalLayout vl = new VerticalLayout(formatList, hl1);
		vl.setSpacing(true);
		vl.setComponentAlignment(hl1, Alignment.MIDDLE_CENTER);
		vl.setSizeFull();
		vl.setExpandRatio(formatList, 1.0f);
		Panel p = TSimpleUtil.createFullSizePanel(vl, "Dostępne formaty");
		p.addStyleName("light");
		return p;
	}

	/**
	 * Places general and column parameters side by side above the edit, save and set-default
	 * buttons, and lets the parameters panel take the free height.
	 */
	private Panel createFormatParamsPanel() {
		Panel p1 = createGeneralFormatParamsPanel();
		Panel p2 = createColumnFormatParamsPanel();

		HorizontalLayout vl1 = new HorizontalLayout(p1, p2);
		vl1.setSpacing(true);

		Panel p3 = TSimpleUtil.createFullSizePanel(vl1);

		HorizontalLayout hl1 = new HorizontalLayout(formatEditButton, formatSaveButton, formatSetAsDefaultButton);
		hl1.setSpacing(true);
		VerticalLayout vl = new VerticalLayout(p3, hl1);
		vl.setSpacing(true);
		vl.setComponentAlignment(hl1, Alignment.MIDDLE_CENTER);
		vl.setExpandRatio(p3, 1.0f);
		vl.setSizeFull();

		Panel p = TSimpleUtil.createFullSizePanel(vl, "Szczegóły formatu");
		p.addStyleName("light");
		return p;
	}

	/**
	 * The descriptions become tooltips on the fields; the purchase-net flag is shown only for the
	 * central installation, while the other flags always appear.
	 */
	private Panel createGeneralFormatParamsPanel() {
		VerticalLayout vl = new VerticalLayout();
		addComponentWithDescription("arkusz",
				"W przypadku braku nazwy zostanie zaimportowany pierwszy arkusz z pliku.", vl);
		addComponentWithDescription("wierszPocz",
				"W przypadku pozostawienia tego pola pustym, import rozpoczyna się od 1 wiersza.", vl);
		addComponentWithDescription("wierszKonc",
				"W przypadku pozostawienia tego pola pustym, import kończy się na ostatnim niepustym wierszu.", vl);
		vl.addComponent(params.get("typIdentTowaruAsEnum").createContent());
		if (getApp().isCentrala()) {
			vl.addComponent(params.get("czyCenaZakNettoAsBoolean").createContent());
		}
		vl.addComponent(params.get("czyCenySprzedBruttoAsBoolean").createContent());

		vl.setSpacing(true);
		vl.setSizeFull();
		vl.setMargin(new MarginInfo(false, true, false, false));
		Panel p = TSimpleUtil.createFullSizePanel(vl, "Parametry ogólne");
		p.addStyleName("light");
		return p;
	}

	private void addComponentWithDescription(String property, String description, VerticalLayout vl) {
		// The cast assumes createContent returns an AbstractComponent, which setDescription needs;
		// another component type would throw ClassCastException.
		AbstractComponent component = (AbstractComponent) params.get(property)
				.createContent();
		component.setDescription(description);
		vl.addComponent(component);
	}

	/**
	 * The central installation shows two columns, including the blocking and purchase-price
	 * columns; other installations show only the id and the four sale-price columns, matching the
	 * params they use.
	 */
	private Panel createColumnFormatParamsPanel() {
		VerticalLayout vl1 = new VerticalLayout();
		VerticalLayout vl2 = new VerticalLayout();
		HorizontalLayout hl = new HorizontalLayout();
		if (getApp().isCentrala()) {
			for (String key : new String[] { "colId", "colBlokCenyZak", "colBlokCenSprzed", "colCenaZak" }) {
				vl1.addComponent(params.get(key).createContent());
			}
			vl1.setSpacing(true);
			vl1.setSizeFull();
			vl1.setMargin(new MarginInfo(false, false, true, false));

			for (String key : new String[] { "colCenaDet", "colCenaHurt", "colCenaNoc", "colCenaDod" }) {
				vl2.addComponent(params.get(key).createContent());
			}
			vl2.setSpacing(true);
			vl2.setMargin(new MarginInfo(false, true, true, false));
			vl2.setSizeFull();
			hl = new HorizontalLayout(vl1, vl2);
			hl.setSpacing(true);
		} else {
			for (String key : new String[] { "colId", "colCenaDet", "colCenaHurt", "colCenaNoc", "colCenaDod" }) {
				vl2.addComponent(params.get(key).createContent());
			}
			vl2.setSpacing(true);
			vl2.setMargin(new MarginInfo(false, true, true, false));
			vl2.setSizeFull();
			hl = new HorizontalLayout(vl2);
			hl.setSpacing(true);
		}
		Panel p = TSimpleUtil.createFullSizePanel(hl, "Identyfikatory kolumn");
		p.addStyleName("light");
		return p;
	}

	/**
	 * Fills the shared additional-params layout with the option group and shop list, then calls
	 * handleSklepyWyborChange at once so visibility and the Next button match the preselected
	 * option.
	 */
	private WizardStep createSklepySelectionStep() {
		additionalParamsStepContent = createStepContainer();
		additionalParamsStepContent.addComponents(sklepyWybor, sklepy);
		additionalParamsStepContent.setExpandRatio(sklepy, 1.0f);

		handleSklepyWyborChange();

		return new WizardStepAdapter() {

			@Override
			public String getCaption() {
				return "Wybór sklepów";
			}

			@Override
			public Component getContent() {
				return additionalParamsStepContent;
			}

			@Override
			public boolean onBack() {
				return true;
			}

			// Navigation is never blocked here; whether Next is enabled, set by
			// handleSklepyWyborChange and the table listener, is what gates leaving this step.
			@Override
			public boolean onAdvance() {
				return true;
			}
		};
	}

	/**
	 * Reuses additionalParamsStepContent; activateWizard adds this step only for CZASOWY and the
	 * shop step only for PODSTAWOWY, so the field never holds both at once.
	 */
	private WizardStep createCennikiSelectionStep() {
		additionalParamsStepContent = createStepContainer();
		additionalParamsStepContent.addComponent(cenniki);
		additionalParamsStepContent.setExpandRatio(cenniki, 1.0f);

		return new WizardStepAdapter() {

			@Override
			public String getCaption() {
				return "Ustalenie cennika";
			}

			@Override
			public Component getContent() {
				return additionalParamsStepContent;
			}

			@Override
			public boolean onBack() {
				return true;
			}

			@Override
			public boolean onAdvance() {
				// Advancing needs exactly one selected price list, because doUpdatePrices takes
				// that single id as the target; zero or several show an error and keep the wizard
				// on this step.
				boolean oneElement = TObjectUtil.oneElement(cenniki.getSelectedIds());
				if (!oneElement) {
					getApp().showError("Proszę zaznaczyć jeden cennik czasowy.");
				}
				return oneElement;
			}
		};
	}

	private WizardStep createVerificationStep() {
		verificationStepContent = createStepContainer();

		return new WizardStepAdapter() {

			@Override
			public String getCaption() {
				return "Weryfikacja";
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
				// Przy zaznaczonym zatwierdzeniu cennika podstawowego formularz musi byc poprawny
				boolean submitChecked = submitCheck.getValue();
				// Advances when submit is unchecked or isNotCzasowy() returns false; only when
				// both are true must submitAction.isFormValid() hold, for example a checked submit
				// on a basic list with an invalid form blocks the step.
				return !submitChecked || !isNotCzasowy() || submitChecked && submitAction.isFormValid();
			}
		};
	}

	@Override
	protected void composeVerificationStepContent() {
		verificationStepContent.removeAllComponents();

		int height = typCennika == TypCennika.CZASOWY ? 140 : 200;
		Label label = new Label(buildParamsPreviewHtml(), ContentMode.HTML);

		Panel paramsPanel = null;
		switch (typCennika) {
			case PODSTAWOWY:
				VerticalLayout vl = new VerticalLayout();
				vl.addStyleName("previewParams");
				vl.setWidthUndefined();
				vl.setSpacing(true);

				Component cennikPodstOption = null;
				if (getApp().isCentrala()) {
					// Only the central installation offers the allocate-to-shops option next to
					// take-to-edit.
					cennikPodstOption = TSimpleUtil.createWithSpacing(takeToEditCheck, allocateToMarketsCheck);
				} else {
					cennikPodstOption = TSimpleUtil.createWithSpacing(takeToEditCheck);
				}

				vl.addComponents(label, cennikPodstOption);
				paramsPanel = TSimpleUtil.createPanel(vl, "Informacje podstawowe", height);
				break;
			case CZASOWY:
				paramsPanel = TSimpleUtil.createPanel(label, "Informacje podstawowe", height);
				break;
		}

		// paramsPanel is set only for the two known types; any other value would leave it null and
		// fail here.
		paramsPanel.setWidth(240, Unit.PIXELS);
		Component statusPanel = createStatusPanel(height);

		Component submitPanel = null;
		switch (typCennika) {
			case PODSTAWOWY:
				submitPanel = createSubmitPanel(height);
				break;
			case CZASOWY:
				// CZASOWY has no submit panel, so an empty label of the same height keeps the
				// bar's layout.
				submitPanel = new Label("");
				submitPanel.setHeight(height, Unit.PIXELS);
				break;
		}

		verificationStepContent.addComponents(
				TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, paramsPanel, statusPanel, submitPanel), infoLabel,
				verificationTable);
		verificationStepContent.setExpandRatio(verificationTable, 1f);
		// Finish and Next are enabled oppositely: when nothingToUpdate() is true the user can
		// finish directly, otherwise they must go on to the next step.
		wizard.getFinishButton().setEnabled(nothingToUpdate());
		wizard.getNextButton().setEnabled(!nothingToUpdate());
	}

	private WizardStep createUploadStep() {
		uploadStepContent = createStepContainer();
		return new WizardStepAdapter() {

			@Override
			public String getCaption() {
				// In UPDATE_PRICES_ONLY this step only shows an existing import, so it is
				// captioned as details.
				return importMode == ImportMode.UPDATE_PRICES_ONLY ? "Szczegóły importu" : "Załadowanie pliku";
			}

			@Override
			public boolean onBack() {
				// Going back is refused in UPDATE_PRICES_ONLY, where activateWizard adds no format
				// step before this one.
				return importMode != ImportMode.UPDATE_PRICES_ONLY;
			}

			@Override
			public boolean onAdvance() {
				// Advancing needs an uploaded import and is refused in UPLOAD_FILE_ONLY, where
				// this is the last step.
				return cennikImport != null && importMode != ImportMode.UPLOAD_FILE_ONLY;
			}

			@Override
			public Component getContent() {
				return uploadStepContent;
			}
		};
	}

	@Override
	protected void composeUploadStepContent() {
		uploadStepContent.removeAllComponents();

		// Both modes use a 172 px top bar.
		int height = importMode == ImportMode.UPDATE_PRICES_ONLY ? 172 : 172;
		Label label = new Label(buildParamsPreviewHtml(), ContentMode.HTML);
		Panel paramsPanel = null;

		// The upload button appears only when a file can be loaded, that is in every mode except
		// UPDATE_PRICES_ONLY.
		if (importMode != ImportMode.UPDATE_PRICES_ONLY) {
			VerticalLayout vl = new VerticalLayout(label);
			vl.setSpacing(true);
			vl.addComponent(uploadButton);
			vl.setComponentAlignment(uploadButton, Alignment.BOTTOM_CENTER);
			paramsPanel = TSimpleUtil.createPanel(vl, "Informacje podstawowe", height);
		} else {
			paramsPanel = TSimpleUtil.createPanel(label, "Informacje podstawowe", height);
		}

		// The cast assumes createStatusPanel returns a Panel so the width can be fixed at 350 px.
		Panel statusPanel = (Panel) createStatusPanel(height);
		statusPanel.setWidth(350, Unit.PIXELS);

		uploadStepContent.addComponents(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, paramsPanel, statusPanel),
				positionsTable, createImportPositionButtonsBar());
		uploadStepContent.setExpandRatio(positionsTable, 1f);
	}

	/***************************
	 * KROK WERYFIKACJA
	 ***************************/

	@Override
	public void doVerificationOfUploadedData(TJPASession session) {
		// After the parent's checks, positions sharing a towId within this import are marked: for
		// example if towId 15 occurs in three rows, all three get status -2 and an empty
		// statusOpis, while rows with a null towId are ignored.
		super.doVerificationOfUploadedData(session);

		String query = "DECLARE @TowIds TABLE\r\n"
					+ "(towId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
					+ "INSERT INTO @TowIds\r\n"
					+ "SELECT towId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
					+ "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
					+ "\t\t\t\t\t AND towId IS NOT NULL\r\n"
					+ "\t\t\t\t\t GROUP BY towId \r\n"
					+ "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
					+ "UPDATE CennikImportPoz SET  status = -2, statusOpis = '' WHERE  cennikImportId = ?1 \r\n"
					+ "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId) ";

		// The same import id fills both ?1 placeholders, once in the grouping and once in the
		// update.
		session.executeNativeQuery(query, cennikImport.getCennikImportId());
	}

	/*****************************************************************************************************/
	/*
	 * INTERAKCJE NA ZDARZENI LISTENERS
	 */
	/*****************************************************************************************************/
	@Override
	protected void initListeners() {
		// Runs the parent's listener setup first, then routes each format button to its handler.
		super.initListeners();

		formatChangeNameButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -1L;

			@Override
			public void buttonClick(ClickEvent event) {
				handleChangeFormatName();
			}
		});

		formatDeleteButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -1L;

			@Override
			public void buttonClick(ClickEvent event) {
				handleRemoveFormat();
			}
		});

		formatEditButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -1L;

			@Override
			public void buttonClick(ClickEvent event) {
				handleToggleEdit();
			}
		});

		formatSaveButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -1L;

			@Override
			public void buttonClick(ClickEvent event) {
				handleSaveFormat();
			}
		});

		formatSetAsDefaultButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -1L;

			@Override
			public void buttonClick(ClickEvent event) {
				handleSetFormatAsDefault();
			}
		});

		// Selecting another format rebinds the fields and resets edit mode and button states
		// through handleFormatSelectionChange.
		formatList.addValueChangeListener(new ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(ValueChangeEvent event) {
				handleFormatSelectionChange();
			}
		});

		sklepyWybor.addValueChangeListener(new ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(ValueChangeEvent event) {
				handleSklepyWyborChange();
			}
		});

		sklepy.getTable().addValueChangeListener(new ValueChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueChange(ValueChangeEvent event) {
				// The table listener reacts only while the shop step is shown, and then enables
				// Next only when at least one shop is selected.
				if (additionalParamsStepContent.equals(wizard.getCurrentStep().getContent())) {
					wizard.getNextButton().setEnabled(!TObjectUtil.nullOrEmpty(sklepy.getSelectedIds()));
				}
			}

		});

	}

	/*****************************************************************************************************/
	/*
	 * AKCJA NA POZYCJIACH PO WYKONANIU I ZATWIERDZENIU WERYFIKACJI
	 */
	/*****************************************************************************************************/
	@Override
	protected void doUpdatePrices(TJPASession session) {
		// Applies the verified import to the target price list, then marks the import as applied
		// with the time and the user's entity, in the same session.
		String query;
		switch (cennikImport.getTypCennikaAsEnum()) {
			case PODSTAWOWY:
				// The central installation and other installations read different SQL files; both
				// receive the import id, userId and the two flag values as ?1 to ?4.
				query = getDb().isCentrala()
						? TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_import_do_cennika_podst.sql")
						: TSimpleUtil.readSQLFromFile(TCennikImport.class,
								"zapisz_import_do_cennika_podst_pcm7.sql");
				if (TObjectUtil.nullOrEmpty(sklepy)) {
					session.executeNativeQuery(query, cennikImport.getCennikImportId(), userId,
							cennikImport.getCzyCenaZakNettoAsBoolean().getValue(),
							cennikImport.getCzyCenySprzedBruttoAsBoolean().getValue());
				} else {
					// The restricted variant appends a shop condition and passes the shop ids
					// joined into one comma-separated value as ?5.
					query += " AND CennikPodstTow.sklepId IN(?5) ";
					session.executeNativeQuery(query, cennikImport.getCennikImportId(), userId,
							cennikImport.getCzyCenaZakNettoAsBoolean().getValue(),
							cennikImport.getCzyCenySprzedBruttoAsBoolean().getValue(),
							TObjectUtil.getElementsSeparatedByComa(sklepy.getSelectedOrVisibleIds()));
				}
				break;
			case CZASOWY:
				// When exactly one timed price list is selected it becomes the target id used as
				// ?1 by both statements below.
				if (isChoosenOneCzasowy()) {
					cennikImport.setCennikPodstId((Long) cenniki.getSelectedId());
				}

				// Inserts one row per towId that is in the import but not yet in the target list;
				// purchase and retail prices must be above zero and the other three at least zero,
				// otherwise the column gets NULL, and max folds duplicate rows of the same towId
				// into one.
				session.executeNativeQuery(
						prepareQueryForUpdatePrices(
								"INSERT INTO CennikTowar (towId, stawka, cennikId, " +
								"cenaEw, " +
								"cenaDet, cenaHurt, cenaNoc, cenaDod, " +
								"ZmianaCen, Aktywny) " +
								"SELECT t.towId, max(t.stawka)," +

								"max(?1)," +

								"max(case when cp.NarzCenaZak IS NOT NULL AND cp.NarzCenaZak > 0.0 THEN ?startZakBrutto cp.NarzCenaZak ?stopZakBrutto ELSE NULL END)," +

								"max(case when cp.NarzCenaDet IS NOT NULL AND cp.NarzCenaDet > 0.0 THEN  ?startSprzedBrutto cp.NarzCenaDet ?stopSprzedBrutto ELSE NULL END) ," +

								"max(case when cp.NarzCenaHurt IS NOT NULL AND cp.NarzCenaHurt >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaHurt ?stopSprzedBrutto ELSE NULL END) ," +

								"max(case when cp.NarzCenaNoc IS NOT NULL AND cp.NarzCenaNoc >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaNoc ?stopSprzedBrutto ELSE NULL END) ," +

								"max(case when cp.NarzCenaDod IS NOT NULL AND cp.NarzCenaDod >= 0.0 THEN  ?startSprzedBrutto  cp.NarzCenaDod ?stopSprzedBrutto ELSE NULL END)," +
								"max(1), " +
								" max(t.Aktywny) " +
								"FROM " +
								" Towar t, " +
								"\tCennikImportPoz cp " +
								"WHERE " +
								" \tcp.cennikImportId = ?2 and t.towId = cp.towid " +
								"\tand not exists (select 1 from CennikTowar ct where ct.towId = cp.towId  and ct.cennikId = ?1) " +
								"group by " +
								" t.towId",
								"t", ",(?main.stawka))"), cennikImport.getCennikPodstId(),
						cennikImport.getCennikImportId());

				// Runs after the insert and overwrites prices of active rows of the target list
				// from the import using the same thresholds, keeping the stored value when an
				// imported price fails its condition, and sets ZmianaCen to 1.
				session.executeNativeQuery(
						prepareQueryForUpdatePrices(
								" UPDATE CennikTowar set " +
								"CenaEw = case when cp.NarzCenaZak IS NOT NULL AND cp.NarzCenaZak > 0.0 THEN ?startZakBrutto cp.NarzCenaZak ?stopZakBrutto ELSE ct.CenaEw END," +
								"CenaDet = case when cp.NarzCenaDet IS NOT NULL AND cp.NarzCenaDet > 0.0 THEN  ?startSprzedBrutto cp.NarzCenaDet ?stopSprzedBrutto ELSE ct.CenaDet END," +
								"CenaHurt = case when cp.NarzCenaHurt IS NOT NULL AND cp.NarzCenaHurt >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaHurt ?stopSprzedBrutto ELSE ct.CenaHurt END ," +
								"CenaNoc =  case when cp.NarzCenaNoc IS NOT NULL AND cp.NarzCenaNoc >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaNoc ?stopSprzedBrutto ELSE ct.CenaNoc END ," +
								"CenaDod = case when cp.NarzCenaDod IS NOT NULL AND cp.NarzCenaDod >= 0.0 THEN  ?startSprzedBrutto  cp.NarzCenaDod ?stopSprzedBrutto ELSE ct.CenaDod END," +
								"ZmianaCen = 1 " +
								"FROM CennikTowar ct, CennikImportPoz cp WHERE ct.cennikId = ?1 and cp.cennikImportId = ?2 and ct.towid = cp.towid  and ct.Aktywny = 1"
								, "ct", ",(select max(stawka) from Towar t where t.towId = ?main.towId))"),
						cennikImport.getCennikPodstId(), cennikImport.getCennikImportId());
				break;
		}

		cennikImport.setStatusAsEnum(TCennikImport.Status.WPROWADZONY);
		cennikImport.setDataAplikacji(new Date());
		// Loads the user entity in the same session so the update below saves a managed reference.
		cennikImport.setZaaplikowal((TUzytkownik) (Object) session.getEntity(TUzytkownik.class, userId));
		session.updateEntity(cennikImport);
	}

	@Override
	protected void afterUpdatePrices(TJPASession session) {

		if (cennikImport.getTypCennikaAsEnum() == TypCennika.CZASOWY) {
			session.executeNativeQuery(
					"UPDATE CennikImportPoz SET weryfikacja = 2 " +
							"WHERE weryfikacja = 1 " +
							"AND cennikImportId = ?1 ",
					cennikImport.getCennikImportId());
		} else {
			StringBuilder query = new StringBuilder();
			query.append(
					" UPDATE CennikImportPoz SET weryfikacja = 2, weryfikacjaOpis = '' ");

			// For PODSTAWOWY, positions whose weryfikacja is 1, 4, 5 or 6 become 2 only when the
			// target list has a row of the same towId for this user with FIstotne or FCeny set.
			query.append(" WHERE (weryfikacja = 1 OR weryfikacja = 5 OR weryfikacja = 6 OR weryfikacja = 4) \r\n");

			query.append(" AND cennikImportId = ?1  \r\n ");
			query.append(" AND EXISTS (SELECT 1 FROM CennikPodstTow ct WHERE ct.cennikPodstId = ?2 \r\n");
			query.append(" AND ct.uzId = ?3 \r\n AND (ct.FIstotne = 1 OR ct.FCeny = 1) \r\n ");
			query.append(" AND CennikImportPoz.towId = ct.towId) \r\n");

			session.executeNativeQuery(query.toString(), cennikImport.getCennikImportId(),
					cennikImport.getCennikPodstId(), userId);

			// Must run after the previous update: whatever still has weryfikacja 1 gets 3 with the
			// no-changes text, and swapping the two would mark updated rows as well.
			session.executeNativeQuery(
					" UPDATE CennikImportPoz SET weryfikacja = 3 , weryfikacjaOpis= 'Pozycja nie zaktualizowana z powodu braku zmian' " +
							" WHERE weryfikacja = 1 AND cennikImportId = ?1 ",
					cennikImport.getCennikImportId());
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// LOGIKA BIZNESOWA IMPORTU CENNIKA (WERYFIKACJA + AKTUALIZACJA CEN)
	// ////////////////////////////////////////////////////////////////////
	@Override
	protected void loadVerificationStepData() {
		// The shop ids are handed to the verification table before the parent loads its data, so
		// the load uses the current selection; the double cast only converts the collection's
		// generic type.
		verificationTable.setSelectedSklepy((Collection<Object>) (Object) getSklepIds());
		super.loadVerificationStepData();
	}

	@Override
	protected void doVerification(TJPASession session) {
		boolean forAll = sklepyWybor.getValue().equals(SKLEPY_OPT_ALL);

		// Previous error details and verification status are cleared first, so running
		// verification again starts clean.
		session.executeNativeQuery("delete from CennikImportPozErrDetail where cennikImportId = ?1",
				cennikImport.getCennikImportId());
		session.executeNativeQuery(TCennikImportPoz.NSQL_CLEAR_VERIFICATION_STATUS,
				cennikImport.getCennikImportId());

		// Positions with no matching price-list row get weryfikacja 0; the central version also
		// requires a non-empty cku on the product, and the shop condition is filled in from forAll
		// and the selected shop ids.
		session.executeNativeQuery(
				prepareVerificationQueryWithSklepAndTow(
						getApp().isCentrala()
								? "update CennikImportPoz\r\n" +
										"set weryfikacja = 0, WeryfikacjaOpis = ''\r\n" +
										"from \r\n" +
										"\tCennikImportPoz cip \r\n" +
										"where \r\n" +
										"\tcip.cennikImportId = ?1\r\n" +
										"\tand not exists(select 1 from CennikPodstTow cp, Towar t    " +
										"\t\twhere cip.towId = cp.towId and cip.towId = t.towId    " +
										"\t\tand t.cku is not null and t.cku<>''   " +
										"\t\tand cp.CennikPodstId = 1 " +
										"\t\t?sklepyCondition) \r\n"
								:	"update CennikImportPoz\r\n" +
										"set weryfikacja = 0, WeryfikacjaOpis = ''\r\n" +
										"from \r\n" +
										"\tCennikImportPoz cip \r\n" +
										"where \r\n" +
										"\tcip.cennikImportId = ?1\r\n" +
										"\tand not exists(select 1 from CennikPodstTow cp, Towar t    " +
										"\t\twhere cip.towId = cp.towId and cip.towId = t.towId   " +
										"\t\tand cp.CennikPodstId = 1 " +
										"\t\t?sklepyCondition) \r\n",
						forAll, sklepy.getSelectedIds()),
				cennikImport.getCennikImportId());

		// The edit-and-allocation check applies only to basic price lists.
		if (cennikImport.getTypCennikaAsEnum() == TypCennika.PODSTAWOWY) {
			verifyCennikPodstCzyWEdycjiIPrzydzielone(session, forAll, sklepy.getSelectedIds());
		}

		session.executeNativeQuery(TCennikImportPoz.NSQL_VERIF_MARK_DUPLICATED_TOW,
				cennikImport.getCennikImportId());

		// Oznaczenie pozycji o statusie 4
		session.executeNativeQuery(
				"Update CennikImportPoz set weryfikacja=-4, weryfikacjaOpis='' where status=4 and cennikImportId=?1",
				cennikImport.getCennikImportId());

		// Blokada - towar wprowadzony do promocji nie moze byc edytowany
		if (!getDb().isCentrala()) {
			// Outside the central installation, positions whose product is in an active promotion
			// list get -8 and a message; when not all shops are chosen the shops are narrowed by
			// the selected ids passed as one comma-separated value in ?2.
			session.executeNativeQuery(
					"update CennikImportPoz \r\n" +
							"\t\t\t\t\tset weryfikacja = -8, WeryfikacjaOpis = 'Nie można edytować towaru który znajduje się w promocji'\r\n" +
							"\t\t\t\t\tfrom \r\n" +
							"\t\t\t\t\tCennikImportPoz cip \r\n" +
							"\t\t\t\t\twhere \r\n" +
							"\t\t\t\t\tcip.cennikImportId = ?1\r\n" +
							"\t\t\t\t\tand (select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n" +
							"\t\t\t\t\texists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n" +
							"\t\t\t\t\tand ct.TowId = cip.towId)\r\n" +
							"\t\t\t\t\tand exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n" +
							" \t\t\t\t\tand cs.aktywny=1 " +
									(forAll
											? " )) then 1 else 0 end) = 1"
											: " and cs.SklepId IN (?2) )) then 1 else 0 end) = 1"),
					cennikImport.getCennikImportId(), // cip.cennikImportId =
														// ?1
					TObjectUtil.getElementsSeparatedByComa(sklepy.getSelectedIds())); // cs.SklepId
																						// IN
																						// (?2)

		}
	}

	/*****************************************************************************************************/
	/*
	 * POSROBKI NA ZDARZENIA
	 */
	/*****************************************************************************************************/
	protected void handleSklepyWyborChange() { // akcja enable/disable dla
												// wybranych list
		boolean sklepyShouldBeVisible = sklepyWybor.getValue().equals(SKLEPY_OPT_SELECTED);
		wizard.getNextButton()
				.setEnabled(!sklepyShouldBeVisible || !TObjectUtil.nullOrEmpty(sklepy.getSelectedIds()));
		sklepy.setVisible(sklepyShouldBeVisible);
	}

	@Override
	protected void handleWizardBackButtonClick() {
		// Jesli jestesmy w czasie wyboru skladni importu, wtedy jesli klikniemy
		// przycisk powrotny ze stepu
		// upload pliku, w tym momencie musimy zabic importa
		if ((wizard.getCurrentStep().getContent()).equals(formatStepContent)) {
			removeImport();
			cennikImport = null;
		}

	}

	/**
	 * Replaces the user's default format in one transaction, deleting the old row before inserting
	 * the new one; any exception rolls back and shows its message, and the session is closed in
	 * every case.
	 */
	protected void handleSetFormatAsDefault() {
		TCennikImportFormat f = (TCennikImportFormat) getSelectedFormatItem().getEntity();

		TJPASession session = getDb().createJPASession();

		try {

			session.startTransaction();
			try {
				session.executeNativeQuery("delete from CennikImportFormatDomyslny where uzId = ?1",
						Long.valueOf(getApp().getUserInfo().getUserId()));
				session.executeNativeQuery(
						"insert into CennikImportFormatDomyslny( cennikImportFormatId, uzId)  values(?1, ?2)",
						f.getCennikImportFormatId(), Long.valueOf(getApp().getUserInfo().getUserId()));
				session.commit();

				// Reloads the list and reselects the same format so the list reflects the new
				// default.
				refreshFormatSelection(f.getCennikImportFormatId());

			} catch (Exception e) {
				session.rollback();
				getApp().showErrorNotification(e.getMessage());
			}
		} finally {
			session.close();
		}
	}

	/**
	 * Entering edit mode needs no confirmation; leaving it asks first, because unsaved changes are
	 * discarded, and only YES reverts them while any other answer keeps editing.
	 */
	protected void handleToggleEdit() {
		if (!formatEditMode) {
			updateFormatEditMode(!formatEditMode);
			updateFormatParamsButtons(getSelectedFormatItem());
		} else {
			final TCennikImportFormat fe = (TCennikImportFormat) getSelectedFormatItem().getEntity();

			getApp().showConfirmationDialog(String
					.format("Wprowadzone zmiany w formacie <b>%s</b> zostaną utracone. Jesteś pewien?", fe.getNazwa()),
					new MessageBoxListener() {
						@Override
						public void buttonClicked(ButtonId buttonId) {
							switch (buttonId) {
								case YES:
									cancelFormatEdit(getSelectedFormatItem());
									break;
								default:
									break;
							}
						}
					});
		}
	}

	/**
	 * Reloading the container replaces the edited item with a fresh copy from the database, which
	 * discards unsaved field changes; the form is then made read-only and rebound to the fresh
	 * item.
	 */
	protected void cancelFormatEdit(TJPAItem fe) {
		refreshFormatSelection(fe.getEntityId());
		// w tym momencie wybrany format jest ponownie
		// brany z kontenera prze co podmieniane sa dane
		// wiec z formatem nie porzeba nic dalej robic
		fe = getSelectedFormatItem();
		updateFormatEditMode(false);
		updateFormatParamsButtons(getSelectedFormatItem());
		loadFormatToForm(getSelectedFormatItem());
	}

	protected void handleChangeFormatName() {
		TFormatSavePrompt p = new TFormatSavePrompt(getSelectedFormatItem(),
				TFormatSavePrompt.FORMAT_CHANGE_NAME_WINDOW);
		// The prompt shows no final notification on save.
		p.setShowFinalMessage(false);
		getApp().showInSubWindow(p);
	}

	/**
	 * Deletion happens only after the user confirms with YES; the format entity is captured before
	 * the dialog so the listener removes the format that was selected at click time.
	 */
	protected void handleRemoveFormat() {
		final TCennikImportFormat fe = (TCennikImportFormat) getSelectedFormatItem().getEntity();
		getApp().showConfirmationDialog(String.format("Format <b>%s</b> zostanie usunięty. Jesteś pewien?", fe.getNazwa()),
				new MessageBoxListener() {
					@Override
					public void buttonClicked(ButtonId buttonId) {
						switch (buttonId) {
							case YES:
								removeFormat(fe);
								break;
							default:
								break;
						}
					}
				});
	}

	protected void removeFormat(TCennikImportFormat fe) {
		try {
			// Loads the entity again by id before removing it; a failure shows the message, and
			// the list is reloaded either way.
			TCennikImportFormat f = getDb().getEntity(TCennikImportFormat.class,
					fe.getCennikImportFormatId());
			getDb().removeEntity(f);
		} catch (Exception e) {
			getApp().showErrorNotification(e.getMessage());
		}
		refreshFormatSelection(fe.getCennikImportFormatId());
	}

	/**
	 * Lays the format list, 200 px wide, beside the parameters in a 2-by-1 grid, both 350 px high,
	 * then binds the preselected format by calling handleFormatSelectionChange directly.
	 */
	private WizardStep createFormatSelectionStep() {
		Panel p1 = createFormatSelectionPanel();
		Panel p2 = createFormatParamsPanel();
		GridLayout gr = new GridLayout(2, 1);
		p1.setWidth(200, Unit.PIXELS);
		p1.setHeight(350, Unit.PIXELS);
		p2.setHeight(350, Unit.PIXELS);
		gr.setSpacing(true);
		gr.addComponent(p1);
		gr.addComponent(p2);

		formatStepContent = createStepContainer();
		formatStepContent.addComponent(gr);

		handleFormatSelectionChange();

		return new WizardStepAdapter() {

			@Override
			public String getCaption() {
				return "Ustalenie formatu pliku";
			}

			@Override
			public Component getContent() {
				return formatStepContent;
			}

			@Override
			public boolean onAdvance() {
				return true;
			}
		};
	}

	/*****************************************************************************************************/
	/*
	 * FORM PROMPT
	 */
	/*****************************************************************************************************/
	public class TFormatSavePrompt extends TAbstractLookup {

		private static final long serialVersionUID = 1L;

		/**
		 * The two window captions, one for saving a new format and one for renaming an existing
		 * format.
		 */
		private static final String FORMAT_SAVE_WINDOW = "Zapis formatu";

		private static final String FORMAT_CHANGE_NAME_WINDOW = "Zmiana nazwy";

		private TJPAItem format;

		private String caption = "";

		/**
		 * Controls whether saveFormat shows its saved notification; both callers in this form turn
		 * it off.
		 */
		private boolean showFinalMessage = true;

		public TFormatSavePrompt(TJPAItem format, String caption) {
			this.format = format;
			this.caption = caption;
		}

		@Override
		protected void createButtons() {
			acceptButton = new Button("Zatwierdź");
			acceptButton.setClickShortcut(KeyCode.ENTER);
			acceptButton.addStyleName("small");
			acceptButton.focus();

			cancelButton = new Button("Anuluj");
			cancelButton.setClickShortcut(KeyCode.ESCAPE);
			cancelButton.addStyleName("small");
		}

		@Override
		public AbstractOrderedLayout createMainContent() {
			TextField fld = new TextField();
			fld.setPropertyDataSource(format.getItemProperty("nazwa"));

			FormLayout fL = new FormLayout(fld);
			return fL;
		}

		@Override
		public void handleAccept(ClickEvent event) {
			saveFormat((TCennikImportFormat) format.getEntity(), isShowFinalMessage());

			// The window is removed only if the dialog is currently shown in one.
			if (getWindow() != null) {
				getApp().removeWindow(getWindow());
			}
		}

		@Override
		public String getCaption() {
			return caption;
		}

		public boolean isShowFinalMessage() {
			return showFinalMessage;
		}

		public void setShowFinalMessage(boolean showFinalMessage) {
			this.showFinalMessage = showFinalMessage;
		}

	}

	/**
	 * A format without an id is new: the current user becomes its owner before the insert; an
	 * existing one is updated; either way the list is reloaded and reselected, and errors appear
	 * as a notification.
	 */
	protected void saveFormat(TCennikImportFormat format, boolean finaMessage) {
		try {
			// Tworzenie nowego formatu wymaga podania wlasciciela
			if (format.getCennikImportFormatId() == null) {
				TUzytkownik u = (TUzytkownik) (Object) getDb().getEntity(TUzytkownik.class,
						getApp().getUserInfo().getUserId());
				format.setWlasciciel(u);
				getDb().insertEntity(format);
			} else {
				getDb().updateEntity(format);
			}

			refreshFormatSelection(format.getCennikImportFormatId());
			if (finaMessage) {
				getApp().showInfoNotification(String.format("Format %s został zapisany", format.getNazwa()));
			}
		} catch (Exception e) {
			getApp().showErrorNotification(e.getMessage());
		}
	}

	/**
	 * Reloads the formats and selects fId; the new-format entry is selected first so the final
	 * select is a real value change and the value-change listener rebinds the form even when fId
	 * was already selected.
	 */
	private void refreshFormatSelection(Object fId) {
		formatsContainer.loadData();
		if (fId == null) {
			formatList.select(TImportFormatContainer.NEW_FORMAT_ID);
		} else {
			formatList.select(TImportFormatContainer.NEW_FORMAT_ID);
			formatList.select(fId);
		}
	}

	private void loadFormatToForm(TJPAItem format) {

		// Binds every param to the format item's property of the same name, so each key in params
		// must be a property id of the item.
		for (String propId : params.keySet()) {
			params.get(propId).setPropertySource(format.getItemProperty((Object) propId));
		}
	}

	/**
	 * Returns the container item of the current selection, which null selection being disallowed
	 * keeps present once a format is selected.
	 */
	protected TJPAItem getSelectedFormatItem() {
		return (TJPAItem) formatList.getItem(formatList.getValue());
	}

	/**
	 * Renaming and deleting are allowed only for a saved format owned by the current user.
	 */
	private void updateFormatSelectButtons(TJPAItem format) {
		TCennikImportFormat fe = (TCennikImportFormat) format.getEntity();
		if (fe.getCennikImportFormatId() == null
				|| !fe.getWlasciciel().getUzId().equals(getApp().getUserInfo().getUserId())) {
			formatChangeNameButton.setEnabled(false);
			formatDeleteButton.setEnabled(false);
		} else {
			formatChangeNameButton.setEnabled(true);
			formatDeleteButton.setEnabled(true);
		}

	}

	/**
	 * Sets the format buttons for four cases: a new format, a format being edited, a saved one
	 * owned by the user, and a saved one owned by someone else, which only allows set-as-default.
	 */
	private void updateFormatParamsButtons(TJPAItem format) {
		TCennikImportFormat fe = (TCennikImportFormat) format.getEntity();
		if (fe.getCennikImportFormatId() == null) // nowy format
		{
			formatEditButton.setCaption("Zakończ");
			formatEditButton.setEnabled(false);
			formatSaveButton.setEnabled(true);
			formatSetAsDefaultButton.setEnabled(false);
		} else if (formatEditMode) {
			formatEditButton.setCaption("Zakończ");
			formatEditButton.setEnabled(true);
			formatSaveButton.setEnabled(true);
			formatSetAsDefaultButton.setEnabled(true);
		} else if (fe.getWlasciciel().getUzId().equals(getApp().getUserInfo().getUserId())) {
			formatEditButton.setCaption("Edytuj");
			formatEditButton.setEnabled(true);
			formatSaveButton.setEnabled(false);
			formatSetAsDefaultButton.setEnabled(true);
		} else {
			formatEditButton.setCaption("Edytuj");
			formatEditButton.setEnabled(false);
			formatSaveButton.setEnabled(false);
			formatSetAsDefaultButton.setEnabled(true);
		}
	}

	/**
	 * Applies the flag to every param, making the fields editable only in edit mode.
	 */
	private void updateFormatEditMode(boolean mode) {
		formatEditMode = mode;
		for (String id : params.keySet()) {
			params.get(id).setReadOnlyMode(!formatEditMode);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// HANDLERS - FORMAT STEP
	// ////////////////////////////////////////////////////////////////////
	protected void handleFormatSelectionChange() {

		// Binds the fields first, then opens a new format, whose primary key is null, directly in
		// edit mode, and finally updates both button groups.
		TJPAItem format = getSelectedFormatItem();
		loadFormatToForm(format);
		updateFormatEditMode(format.getEntity().getPK() == null);
		updateFormatSelectButtons(format);
		updateFormatParamsButtons(format);
	}

	/**
	 * A new format first needs a name, so a prompt opens; an existing one is saved at once with a
	 * notification.
	 */
	protected void handleSaveFormat() {
		TJPAItem f = getSelectedFormatItem();
		if (f.getEntity().getPK() == null) {
			TFormatSavePrompt p = new TFormatSavePrompt(f, TFormatSavePrompt.FORMAT_SAVE_WINDOW);
			p.setShowFinalMessage(false);
			getApp().showInSubWindow(p);
		} else {
			saveFormat((TCennikImportFormat) f.getEntity(), true);
		}
	}

	/**
	 * True only for a timed import with exactly one price list selected in the lookup.
	 */
	private boolean isChoosenOneCzasowy() {
		return cennikImport.getTypCennikaAsEnum() == TypCennika.CZASOWY
				&& TObjectUtil.oneElement(cenniki.getSelectedIds());
	}

	// Wybrany format
	protected TCennikImportFormat getSelectedFormat() {
		// Same lookup as getSelectedFormatItem but returns the entity itself.
		return (TCennikImportFormat) ((TJPAItem) formatList.getItem(formatList.getValue())).getEntity();
	}

	@Override
	protected TBoolean czyCenaZakNetto() {
		// In UPDATE_PRICES_ONLY there is no format step, so the value comes from the stored
		// import; otherwise it comes from the selected format.
		return importMode == ImportMode.UPDATE_PRICES_ONLY
				? cennikImport.getCzyCenaZakNettoAsBoolean()
				: getSelectedFormat().getCzyCenaZakNettoAsBoolean();
	}

	@Override
	protected TBoolean czyCenySprzBrutto() {
		return importMode == ImportMode.UPDATE_PRICES_ONLY
				? cennikImport.getCzyCenySprzedBruttoAsBoolean()
				: getSelectedFormat().getCzyCenySprzedBruttoAsBoolean();
	}

	@Override
	protected String getIdentTow() {
		// Returns the identification type as its enum string, taken from the import or the
		// selected format in the same way as the two flags above.
		return importMode == ImportMode.UPDATE_PRICES_ONLY
				? cennikImport.getTypIdentTowaruAsEnum().toString()
				: getSelectedFormat().getTypIdentTowaruAsEnum().toString();
	}

	@Override
	protected Collection<?> getSklepIds() {
		return sklepy.getSelectedOrVisibleIds();
	}

	public Map<String, TImportComponentParam<?>> getParams() {
		return params;
	}

	/**
	 * Adds steps for the type and mode: for example PODSTAWOWY in FULL mode gets format, upload,
	 * shops, verification and summary, CZASOWY in UPDATE_PRICES_ONLY gets upload, price list,
	 * verification and summary, and UPLOAD_FILE_ONLY stops after upload.
	 */
	public void activateWizard() {
		if (importMode != ImportMode.UPDATE_PRICES_ONLY) {
			wizard.addStep(createFormatSelectionStep());
		}

		wizard.addStep(createUploadStep());
		switch (typCennika) {
			case PODSTAWOWY:
				if (importMode != ImportMode.UPLOAD_FILE_ONLY) {
					wizard.addStep(createSklepySelectionStep());
				}
				break;
			case CZASOWY:
				if (importMode == ImportMode.UPDATE_PRICES_ONLY) {
					wizard.addStep(createCennikiSelectionStep());
				}
				break;
		}

		if (importMode != ImportMode.UPLOAD_FILE_ONLY) {
			wizard.addStep(createVerificationStep());
			wizard.addStep(createSummaryStep());
		}
	}

	@Override
	public TExportParams getExportParams() {
		return null;
	}

	@Override
	public boolean isExportPossible() {
		return false;
	}
}
