/*
 * Shows the documents of an IDocumentList in a Swing visual editor, with a data table, a one-row
 * totals table, date navigation, filter panels, printing and selection callbacks. The constructors
 * copy the configuration in and derive view flags from the list's document types. create() loads
 * the first date range and then builds the panel tree through getPanMain. Each filter change ends
 * in reloadByFiltr, which turns the date settings in filtrData into a from/to range and reloads
 * documentList with that range, the date type, customerId and the TDocumentListFilter. It then
 * refreshes the table models, the window title and the read-only description fields, while accept,
 * additional-button and multi-selection results go back to the IDocumentListSelectionAccepter that
 * supplied the list.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.IDocumentList.DocumentListDateType;
import pl.com.galnolix.appbasegui.IDocumentList.IColumnConfigurator;
import pl.com.galnolix.appbasegui.IDocumentList.ISelectDateController;
import pl.com.galnolix.appbasegui.IDocumentList.OrderFromCustomerStatusType;
import pl.com.galnolix.appbasegui.IDocumentList.OrderInternalStatusType;
import pl.com.galnolix.appbasegui.config.TDocumentListButton;
import pl.com.galnolix.appbasegui.config.TDocumentListFont;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.documentprinting.templates.ATableFormat;
import pl.com.galnolix.documentprinting.templates.ITableFormat.PrintColumnType;
import pl.com.galnolix.documentprinting.templates.TPrintTemplatesFactory;
import pl.com.galnolix.documentprinting.templates.TShopInfoFormat;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig;
import pl.com.galnolix.pos72db.TDbLibOperatorConfig.SelectFiltrData;
import pl.com.galnolix.pos72db.TLibConstans;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.MessageListener.ProgressMessageLevel;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.ProgressListener.ProgressValueType;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customersui.ICheckChooseCustomer;
import pl.com.galnolix.retail.customersui.IVECustomerListColumnConfig;
import pl.com.galnolix.retail.customersui.IVECustomerListConfig;
import pl.com.galnolix.retail.customersui.IVECustomerParams;
import pl.com.galnolix.retail.customersui.IVECustomerParams.CheckType;
import pl.com.galnolix.retail.customersui.IVECustomerParams.CheckUniqueTIN;
import pl.com.galnolix.retail.customersui.TCheckChooseCustomerFactory;
import pl.com.galnolix.retail.customersui.TVECustomerFactory;
import pl.com.galnolix.retail.productui.TVEProductList;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList;
import pl.com.galnolix.selection.IVisualEditorDBSelectionList.ISelectedItem;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableComposite;
import pl.com.galnolix.utilities.swing.table.TableFactory;

/**
 * Most state lives in instance fields that the inner listener and model classes read and write
 * directly, so a value changed in one handler is what the table models and the next reload see.
 */
public class TVEDocumentList implements IVisualEditor {
	// kontekst klawiatury
	private final TKbdContext locContext = new TKbdContext();

	// kontener
	protected IVisualEditorContainer locCont;

	/**
	 * Anchor date for day, week and month navigation. The navigation buttons change this object in
	 * place with addDays/subtractDays, and reloadToDay with setCurrentDate true replaces it with
	 * the start of the range it loaded.
	 */
	private IDateTime currentDate = TDateTimeFactory.createDateTime();

	// factory
	protected IUiToolkit locUiToolkit = null;

	// akcepter
	protected final IDocumentListSelectionAccepter listListener;

	// lista dokumentow
	private IDocumentList documentList;

	// tabela
	private TableProperties tableProperties;

	// komunikat z informacja
	private String info;

	// instancja przeznaczona do wielokrotnego wyboru pozycji
	private boolean multiChoose = false;

	/**
	 * True while navigation works by days and weeks; false when the multi-choose combo switches to
	 * whole months, which relabels the day buttons and hides the week buttons.
	 */
	private boolean dayChoose = true;

	/**
	 * Set from the constructor flag or from the first document type; it decides whether the accept
	 * button is added and whether a double click on a row accepts it.
	 */
	protected boolean isVisibleAcceptButton = false;
	/**
	 * Raised only when a print manager and shop info were supplied and the selection accepter
	 * reports printing as available.
	 */
	protected boolean isVisiblePrintButton = false;

	/**
	 * Day/month mode chooser, created by getPanDateBtns only in multi-choose mode.
	 */
	private JComboBox<String> cbDni;

	/**
	 * Day that create() loads when the date panel is hidden; in that case it has to be set through
	 * setStartDate before create() runs.
	 */
	private IDateTime startDate = null;

	/**
	 * When false, create() loads only startDate's day and getPanMain leaves the date-navigation
	 * panel out of the east side.
	 */
	private boolean locIsVisiblePanDate = true;

	/**
	 * Documents ticked in multi-choose mode, keyed by the string form of their identifier, so a
	 * tick survives reloads and re-sorts; a repeated key replaces the earlier entry.
	 */
	private HashMap<String, TDocumentSelected> docSelectedMap = new HashMap<String, TDocumentSelected>();

	/**
	 * Shows the chosen customer's name in the single customer-search layout of getPanMain; it is
	 * created there and stays null in the other layouts.
	 */
	private JTextField searchFld = null;

	private TIconedKeyButton btnChooseKontrahent = null;

	/**
	 * Enables the date-type combo and, together with the first document type, the two order-status
	 * combos.
	 */
	private boolean showDateTypeOptions = false;

	// filtr kontrahentów
	private UdrIdentifier customerId = null;
	/**
	 * Customer selector inputs; all three must be non-null for the customer search row and
	 * custDefContainer to exist.
	 */
	private IPropertyCustomerDef propCustDef = null;
	private IVECustomerListConfig listConfig = null;
	private IVECustomerListColumnConfig customerConfig = null;
	
	// widok konfiguracji
	private IVEColumnsEditor locColumnConfig = null;
	/**
	 * Supplies the stored date-filter setting to TSelectFiltrData and is passed to the date-range
	 * dialog; when null, create() loads today instead of applying filtrData.
	 */
	private ISelectDateController selectDateController = null;

	/**
	 * Current date-range settings that reloadByFiltr turns into a from/to range; the filter dialog
	 * edits a copy and this field is replaced only on accept.
	 */
	private TSelectFiltrData filtrData = null;

	// tytuł okna
	private String mainTitle = "";

	/**
	 * Source of column titles, field names, widths and justifications for tableProperties; it also
	 * receives the current column widths when a row is accepted.
	 */
	private IDocumentList.IColumnConfigurator columnConfig;

	/**
	 * True only when date-type options are on and the first document type is 1003; it adds the
	 * internal-order status combo to the date panel.
	 */
	private boolean isInternalOrderShowComboBox = false;

	/**
	 * True only when date-type options are on and the first document type is 33; it selects the
	 * compact cashier/customer/date header and adds the customer-order status combo.
	 */
	private boolean isOrderFromCustomer = false;

	/**
	 * Filter object passed to every documentList.reload call; the panel listeners change its
	 * cashier, document-type and status fields before reloading.
	 */
	private TDocumentListFilter filter = null;

	/**
	 * Used only by the print button and the printed report header; without both of them the print
	 * button is not shown.
	 */
	private IDocumentPrintManager locPrintManager = null;
	private IShopInfo shopInfo = null;

	/**
	 * Cashier selector shared by the cashier panel, the filter dialog and refreshFilterParams;
	 * when it is null refreshFilterParams leaves the cashier text alone.
	 */
	private IVisualEditorDBSelectionList locOperatorSelectionList = null;

	/**
	 * When true and multi-choose is off, the date panel gets a barcode search button that hands
	 * the search over to the accepter.
	 */
	protected boolean withBarcodeSearch = false; // do wyszukiwania po kodach

	/**
	 * Fonts for the table rows, the table header and the bold filter button label.
	 */
	private TDocumentListFont locFontDocList = null;
	/**
	 * Source of every icon and virtual-key definition used by the buttons; the constructors read
	 * from it at once, so it cannot be null.
	 */
	protected TDocumentListButton locBtnDocList = null;

	// główny panel
	private JPanel panMain;

	// panel północny
	private JPanel northPanel = new JPanel(new SpringLayout());

	/**
	 * Compact header shown in place of northPanel while the filter panel is hidden; it holds only
	 * the show/hide checkbox.
	 */
	private JPanel northPanelFilter = new JPanel(new FlowLayout(
			FlowLayout.RIGHT, 75, 10));

	/**
	 * One checkbox for each header variant; the handlers keep them in the same state so the
	 * visible one reflects whether the full filter panel is shown.
	 */
	private JCheckBox cbShowNorthPanel = new JCheckBox();
	private JCheckBox cbShowNorthPanelFilter = new JCheckBox();

	/**
	 * Raised while one checkbox handler swaps the header and mirrors its tick, so a handler run
	 * meanwhile does nothing.
	 */
	private boolean disableListener = false;

	// przyciski na dole
	private TIconedKeyButton btnConfig = null;
	/**
	 * Exit button; getBtnExit creates a new one on each call and stores it here.
	 */
	private TIconedKeyButton btnExit = null;
	private TIconedKeyButton btnFind = null;

	// przyciski nawigacji po datach
	private TIconedKeyButton btnNextDay = null;
	/**
	 * Navigation buttons stay null until getPanDateBtns runs, which is why setEnableBtnDay checks
	 * each one first.
	 */
	private TIconedKeyButton btnPrevDay = null;

	private TIconedKeyButton btnNextWeek = null;
	private TIconedKeyButton btnPrevWeek = null;

	// filtr dla listy dokumentów
	private TUdrDataSourceDynamicTableFilter filterData = null;

	// czy lista zbiorcza
	private boolean isZbiorczaLista = false;

	/**
	 * Bundle of the three customer selector inputs, built only when all three are supplied; the
	 * customer panel, the product clear button, the filter dialog and refreshFilterParams read it.
	 */
	TPropertyCustomerDefContainer custDefContainer = null;

	// rodzaj czasu do wyszukiwania (czas utworzenia, czas wystawienia, czas
	// realizacji)
	private JComboBox<String> cbDateType = null;
	/**
	 * Parallel arrays: label i of cbDateValueStr names value i of cbDateValue and the combo's
	 * selected index picks from both; they exist only when date-type options are enabled.
	 */
	private String[] cbDateValueStr = null;
	private DocumentListDateType[] cbDateValue = null;
	/**
	 * Which document date reload filters on; it starts at OperationDate and changes only through
	 * the date-type combo.
	 */
	private DocumentListDateType documentListDateType = DocumentListDateType.OperationDate;

	// status zamówień
	private JComboBox<String> cbInternalOrderStatus = null;
	/**
	 * Parallel label/value arrays for the internal-order status combo; index 0 pairs the "all"
	 * label with a null status.
	 */
	private String[] cbInternalOrderStatusStr = null;
	private OrderInternalStatusType[] cbInternalOrderStatusValue = null;

	private JComboBox<String> cbOrderFromCustomerStatus = null;
	/**
	 * Same layout for the customer-order status combo, with nine entries and a null value at index
	 * 0.
	 */
	private String[] cbOrderFromCustomerStatusStr = null;
	private OrderFromCustomerStatusType[] cbOrderFromCustomerStatusValue = null;

	// label do filtra
	private TIconedKeyButton lbDayOfWeek = null;
	/**
	 * Icon of the filter button in the date panel; getPanDateBtns falls back to the yes icon when
	 * the configuration supplies none.
	 */
	private IVirtualIcon locFindDateRangeIcon = null;

	// Tabela
	private JTableComposite tbl = null;
	/**
	 * Data model over documentList; it and the one-row totals model below are created by getTable
	 * and are refreshed together after each reload.
	 */
	private TLocTableModel tblModel;
	private TLocSummaryTableModel tblSummaryModel;

	// wydruk
	protected HashMap<String, String> printedParamsData = new HashMap<String, String>();
	/**
	 * Field values for the printed header and parameter sections; the print format fills them
	 * while building its sections and TDocumentListPrintData reads them back by field name, so the
	 * sections must be built before field values are requested.
	 */
	protected HashMap<String, String> printedHeaderData = new HashMap<String, String>();

	// filtr pozycji po produktach
	private TVEProductList tveProductList;

	// pola tekstowe z opisem ustawionych filtrów
	private JTextField tfKasjer = createTextField();
	/**
	 * Disabled, read-only fields describing the active cashier, customer, product, document-type
	 * and date filters; refreshFilterParams and refreshData keep their texts current.
	 */
	private JTextField tfCustomer = createTextField();
	private JTextField tfProducts = createTextField();
	private JTextField tfDocuments = createTextField();
	private JTextField tfData = createTextField();

	/**
	 * Copies the configuration and derives view flags from the list's document types;
	 * getDocumentTypes must return at least one entry because the first one is read. listListener
	 * has to be assigned before TDocumentListFilter is built, since that filter reads the list's
	 * types in its own constructor.
	 */
	public TVEDocumentList(IUiToolkit locUiToolkit,
			IDocumentListSelectionAccepter listListener,
			boolean alwaysAceptButtonVisible/* wyświetlanie guzika akceptuj */,
			boolean showDateTypeOptions/* pozwala na wybór typu czasu filtra */,
			IPropertyCustomerDef propCustDef /* obiekt definiujący listę kontrahentów */,
			IVECustomerListConfig listConfig/* konfiguracja wyboru kontrahenta */,
			IVECustomerListColumnConfig customerConfig/* konfiguracja kolumn listy kontrahentów */,
			IVEColumnsEditor locColumnConfig /* edytor konfiguracji kolumn */,
			ISelectDateController selectDateController /* filtr */,
			IDocumentPrintManager locPrintManager,
			IShopInfo shopInfo,
			IVisualEditorDBSelectionList locOperatorSelectionList,
			TDocumentListFont locFontDocList,
			TDocumentListButton locBtnDocList,
			IDocumentList.IColumnConfigurator columnConfig /* kolumny */) {

		this.locUiToolkit = locUiToolkit;
		this.listListener = listListener;
		// The list comes from the accepter, so the rows shown and the row indexes reported back
		// refer to the same list object.
		this.documentList = this.listListener.getList();
		this.info = Messages.getInstance().getString(
				"TVEDocumentList.Musisz_zaznaczyc_jakis_dokument"); //$NON-NLS-1$

		this.showDateTypeOptions = showDateTypeOptions;

		this.propCustDef = propCustDef;
		this.listConfig = listConfig;
		this.customerConfig = customerConfig;
		this.locColumnConfig = locColumnConfig;
		this.selectDateController = selectDateController;
		// The stored date filter is read here, before any panel exists; with no controller the
		// settings default to Today.
		this.filtrData = new TSelectFiltrData(this.selectDateController);

		// The trailing space separates the title from the date or month that the reload methods
		// append.
		this.mainTitle = this.listListener.getTitleDialog() + " "; //$NON-NLS-1$

		// locBtnDocList is dereferenced here, before it is stored further down, so a null button
		// configuration fails during construction.
		this.locFindDateRangeIcon = locBtnDocList.getFindDateRangeIcon();

		this.columnConfig = columnConfig;
		// The column layout is fixed at construction; only the column configuration button
		// rebuilds it later from columnConfig.
		this.tableProperties = new TableProperties(
				this.columnConfig.getTitles(), this.columnConfig.getNames(),
				this.columnConfig.getSizes(), this.columnConfig.getJustifies());

		if (showDateTypeOptions)
			createCbTimeValue();

		// Only the first type drives the status combos and the accept-button rule; for example
		// types {33, 1} with date options on get the customer-order header.
		final int firstDocType = this.listListener.getList()
				.getDocumentTypes()[0];
		this.isInternalOrderShowComboBox = ((firstDocType == 1003) && (showDateTypeOptions));
		this.isOrderFromCustomer = ((firstDocType == 33) && (showDateTypeOptions));

		if (this.isInternalOrderShowComboBox) {
			createCbInternalOrderStatus();
		}
		if (this.isOrderFromCustomer) {
			createCbOrderFromCustomerStatus();
		}

		/* Filtry - inicjalizacja */
		filter = new TDocumentListFilter();

		/* Wydruk */
		this.locPrintManager = locPrintManager;
		this.shopInfo = shopInfo;

		this.locOperatorSelectionList = locOperatorSelectionList;

		/* Fonty do DocumentList */
		this.locFontDocList = locFontDocList;
		this.locBtnDocList = locBtnDocList;

		// typy dokumentów, dla których przycisk akceptacji jest zawsze widoczny
		if (alwaysAceptButtonVisible
				|| firstDocType == 1
				|| firstDocType == 13
				|| firstDocType == 14
				|| firstDocType == 15
				|| firstDocType == 3
				|| firstDocType == 4)
			this.isVisibleAcceptButton = true;

		if (this.locPrintManager != null && this.shopInfo != null
				&& this.listListener.isPrintAvailable())
			this.isVisiblePrintButton = true;

		// The container exists only when all three customer inputs are present; the product clear
		// and customer listeners dereference it directly.
		if (propCustDef != null && listConfig != null
				&& customerConfig != null)
			custDefContainer = new TPropertyCustomerDefContainer(propCustDef,
					listConfig, customerConfig);

	}

	/**
	 * Konstruktor z opcją wyszukiwania po kodzie kreskowym.
	 */
	public TVEDocumentList(
			IUiToolkit locUiToolkit,
			IDocumentListSelectionAccepter listListener,
			boolean alwaysAceptButtonVisible/* wyświetlanie guzika akceptuj */,
			boolean showDateTypeOptions/* pozwala na wybór typu czasu filtra */,
			IPropertyCustomerDef propCustDef /* obiekt definiujący listę kontrahentów */,
			IVECustomerListConfig listConfig/* konfiguracja wyboru kontrahenta */,
			IVECustomerListColumnConfig customerConfig/* konfiguracja kolumn listy kontrahentów */,
			IVEColumnsEditor locColumnConfig /* edytor konfiguracji kolumn */,
			ISelectDateController selectDateController /* filtr */,
			IColumnConfigurator columnConfig /* kolumny */,
			IDocumentPrintManager locPrintManager, IShopInfo shopInfo,
			IVisualEditorDBSelectionList locOperatorSelectionList,
			TDocumentListFont locFontDocList,
			TDocumentListButton locBtnDocList, boolean withBarcodeSearch) {

		// Same setup as the other constructor, with the column configurator earlier in the
		// argument list, a barcode-search flag, and detection of a collective list, which only
		// this constructor performs.
		this.locUiToolkit = locUiToolkit;
		this.listListener = listListener;
		this.documentList = this.listListener.getList();
		this.info = Messages.getInstance().getString(
				"TVEDocumentList.Musisz_zaznaczyc_jakis_dokument"); //$NON-NLS-1$

		this.showDateTypeOptions = showDateTypeOptions;

		this.propCustDef = propCustDef;
		this.listConfig = listConfig;
		this.customerConfig = customerConfig;
		this.locColumnConfig = locColumnConfig;
		this.selectDateController = selectDateController;
		this.filtrData = new TSelectFiltrData(this.selectDateController);

		this.mainTitle = this.listListener.getTitleDialog() + " "; //$NON-NLS-1$

		this.locFindDateRangeIcon = locBtnDocList.getFindDateRangeIcon();

		this.columnConfig = columnConfig;

		this.tableProperties = new TableProperties(
				this.columnConfig.getTitles(), this.columnConfig.getNames(),
				this.columnConfig.getSizes(), this.columnConfig.getJustifies());

		if (showDateTypeOptions)
			createCbTimeValue();

		final int[] docTypes = this.listListener.getList().getDocumentTypes();
		final int firstDocType = docTypes[0];

		// A collective list has more than two document types, or exactly the pair 1 then 31; for
		// it getPanMain builds the full filter header. For example {1, 31} qualifies while {31, 1}
		// and {1, 8} do not.
		if ((docTypes.length > 2)
				|| ((docTypes.length == 2) && (docTypes[0] == 1) && (docTypes[1] == 31))) {

			this.isZbiorczaLista = true;

		}
		this.isInternalOrderShowComboBox = ((firstDocType == 1003) && (showDateTypeOptions));
		this.isOrderFromCustomer = ((firstDocType == 33) && (showDateTypeOptions));

		if (this.isInternalOrderShowComboBox) {
			createCbInternalOrderStatus();
		}
		if (this.isOrderFromCustomer) {
			createCbOrderFromCustomerStatus();
		}

		/* Filtry - inicjalizacja */
		filter = new TDocumentListFilter();

		/* Wydruk */
		this.locPrintManager = locPrintManager;
		this.shopInfo = shopInfo;

		this.locOperatorSelectionList = locOperatorSelectionList;

		/* Wyszukiwanie po kodzie */
		this.withBarcodeSearch = withBarcodeSearch;

		/* Fonty do DocumentList */
		this.locFontDocList = locFontDocList;
		this.locBtnDocList = locBtnDocList;

		// typy dokumentów, dla których przycisk akceptacji jest zawsze widoczny
		if (alwaysAceptButtonVisible
				|| firstDocType == 1
				|| firstDocType == 13
				|| firstDocType == 14
				|| firstDocType == 15
				|| firstDocType == 3
				|| firstDocType == 4)
			this.isVisibleAcceptButton = true;

		if (this.locPrintManager != null && this.shopInfo != null
				&& this.listListener.isPrintAvailable())
			this.isVisiblePrintButton = true;

		if (propCustDef != null && listConfig != null
				&& customerConfig != null)
			custDefContainer = new TPropertyCustomerDefContainer(propCustDef,
					listConfig, customerConfig);
	}

	/**
	 * Message shown when accept or the additional button is used while no row is highlighted.
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * Only used when the date panel is hidden; create() then loads documents from this moment to
	 * the end of the same day.
	 */
	public void setStartDate(IDateTime startDate) {
		this.startDate = startDate;
	}

	/**
	 * Has to be called before create(), which reads the flag once while loading and laying out.
	 */
	public void setVisiblePanDate(boolean locIsVisiblePanDate) {
		this.locIsVisiblePanDate = locIsVisiblePanDate;
	}

	/**
	 * Installs this editor's keyboard context so the virtual keys registered on its buttons
	 * through locContext become active.
	 */
	@Override
	public void setKeyboardContext() {
		if (locContext != null)
			this.locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
		this.locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(boolean locVisible) {

	}

	/**
	 * Signals through the exception that this editor names no component to receive focus.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException(""); //$NON-NLS-1$
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	/**
	 * Gives no size hint and throws instead; the preferred sizes come from getTable and
	 * createPanelParams.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Detaches the table-change listener from the customer list definition and disposes it before
	 * closing the container; the accept argument is ignored, and the exit button calls it with
	 * false.
	 */
	@Override
	public void cancel(boolean accept) throws EVisualEditingException {
		if (propCustDef != null) {
			propCustDef.getCustomerListEditor().getListDefinition()
					.setTableDataChangeListener(null);
			propCustDef.getCustomerListEditor().getListDefinition().dispose();
		}
		if (locCont != null)
			locCont.close();
	}

	/**
	 * In multi-choose mode with ticked documents, all ticked entries go to onMultiSelect
	 * regardless of the highlighted row; with none ticked it falls back to the single highlighted
	 * row. Outside multi-choose mode the current column widths are first written back to
	 * columnConfig. In each branch the container closes only when the accepter asks for
	 * close-on-click.
	 */
	private void onBtnAccept() {
		if (multiChoose) {

			if (docSelectedMap.size() > 0) {
				final ArrayList<TDocumentSelected> selectedList = new ArrayList<TDocumentSelected>();

				// The order follows the HashMap's iteration order, not the row order of the table.
				for (final TDocumentSelected doc : docSelectedMap.values()) {
					selectedList.add(doc);
				}
				selectedList.toArray(new TDocumentSelected[selectedList
						.size()]);
				listListener
						.onMultiSelect(selectedList
								.toArray(new TDocumentSelected[selectedList
										.size()]));

				if (locCont != null && listListener.isCloseOnClick())
					locCont.close();
			} else {
				final int selectedRow = tbl.getDataColumnsTable()
						.getSelectedRow();
				// A negative index means no row is highlighted, so the user sees the info message
				// and nothing is reported.
				if (selectedRow < 0) {
					locUiToolkit.showInfoMessage("", info);
					return;
				}
				listListener.onSelected(selectedRow);

				if (locCont != null && listListener.isCloseOnClick())
					locCont.close();
			}

		} else {
			final int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
			if (selectedRow < 0) {
				locUiToolkit.showInfoMessage("", info);
				return;
			}

			// Widths are saved by view column position so the next list opens with the sizes the
			// user left; column dragging is disabled, so position i is always column i.
			if (columnConfig != null) {
				for (int i = 0; i < tbl.getDataColumnsTable().getColumnModel()
						.getColumnCount(); i++) {
					int width = tbl.getDataColumnsTable().getColumnModel()
							.getColumn(i).getWidth();
					columnConfig.setSizes(i, width);
				}

			}
			// The row index is passed exactly as the data table reports it; the accepter resolves
			// it against its own list.
			listListener.onSelected(selectedRow);

			if (locCont != null && listListener.isCloseOnClick())
				locCont.close();
		}

	}

	/**
	 * Same row check and width saving as accept, but reports through onSelectedAdditionalButton;
	 * the button exists only when the accepter supplies a title for it.
	 */
	private void onBtnAdditional() {
		final int selectedRow = tbl.getDataColumnsTable().getSelectedRow();
		if (selectedRow < 0) {
			locUiToolkit.showInfoMessage("", info);
			return;
		}

		if (columnConfig != null) {
			for (int i = 0; i < tbl.getDataColumnsTable().getColumnModel()
					.getColumnCount(); i++) {
				int width = tbl.getDataColumnsTable().getColumnModel()
						.getColumn(i).getWidth();
				columnConfig.setSizes(i, width);
			}

		}

		listListener.onSelectedAdditionalButton(selectedRow);

		if (locCont != null && listListener.isCloseOnClick())
			locCont.close();
	}

	/**
	 * Refuses to print an empty list, then captures the on-screen column widths and a one-line
	 * parameter block describing the date filter. A TDocumentListFormat and a
	 * TDocumentListPrintData go to the print manager together with a blocking progress dialog. Any
	 * exception is printed to standard error and otherwise ignored.
	 */
	private void onBtnPrint() {
		try {
			if (documentList.getCount() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVEDocumentList.Brak_pozycji_do_wydruku"), //$NON-NLS-1$
						Messages.getInstance().getString(
								"TVEDocumentList.Brak_pozycji_do_wydruku") + "."); //$NON-NLS-1$ 
				return;
			}
			final BlockingProgressListener aProgressListener = locUiToolkit
					.createBlockingProgressDialog(
							Messages.getInstance()
							.getString(
									"TVEDocumentList.Wydruk_listy_dokumentow"),
									0, true, true, true, true); //$NON-NLS-1$ //$NON-NLS-2$
			aProgressListener.setOperationMainDescription(Messages
					.getInstance().getString("TVEDocumentList.Drukowanie")); //$NON-NLS-1$

			// Widths are copied now so the print layout matches the columns as currently resized;
			// TableFormat scales each one by three.
			final int[] cSizes = new int[tbl.getDataColumnsTable()
			                             .getColumnCount()];
			for (int i = 0; i < tbl.getDataColumnsTable().getColumnCount(); i++) {
				cSizes[i] = tbl.getDataColumnsTable().getColumnModel()
						.getColumn(i).getWidth();
			}

			// Labels and values are parallel arrays; createReportParamsSection prints label i
			// beside value i.
			final String[] depiction = new String[] { "Dokumenty:" }; //$NON-NLS-1$
			final String[] values = new String[] { getFilterDataAsString() };

			locPrintManager.printDocument(new TDocumentListFormat(cSizes,
					values, depiction), new TDocumentListPrintData(), false,
					aProgressListener);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Builds the printed description of the date filter: both dates for Beetwen, the day count for
	 * LastDay, the start date for FromDate, and for Today the current date rather than any stored
	 * one. An unmatched type gives an empty string.
	 */
	private String getFilterDataAsString() {
		String valueStr = "";
		switch (filtrData.getFiltrType()) {
		case All:
			valueStr = Messages.getInstance().getString(
					"TVEDocumentList.Wszystkie"); //$NON-NLS-1$
			break;
		case Today:
			valueStr = TDateTimeFactory.createDateTime().toStringFormatted(
					"yyyy-MM-dd"); //$NON-NLS-1$
			break;
		case Beetwen:
			final String data1Szt = filtrData.getTime1().toStringFormatted(
					"yyyy-MM-dd"); //$NON-NLS-1$
			final String data2Szt = filtrData.getTime2().toStringFormatted(
					"yyyy-MM-dd"); //$NON-NLS-1$

			valueStr = Messages.getInstance().getString(
					"TVEDocumentList.Z_okresu_od") + " " + data1Szt + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Messages.getInstance().getString("TVEDocumentList.Do") + ": " + //$NON-NLS-1$
					//$NON-NLS-2$
					data2Szt;
			break;
		case LastDay:
			valueStr = Messages.getInstance().getString(
					"TVEDocumentList.Z_ostatnich_dni") + " " + //$NON-NLS-1$
					//$NON-NLS-2$
					filtrData.getLastDay().toString();

			break;
		case FromDate:
			valueStr = Messages.getInstance().getString("TVEDocumentList.Od") //$NON-NLS-1$
					+ " " //$NON-NLS-1$
					+ filtrData.getTime1().toStringFormatted("yyyy-MM-dd"); //$NON-NLS-1$

			break;
		}

		return valueStr;
	}

	/**
	 * Loads one calendar day and records it as currentDate.
	 */
	private void reloadToDay(IDateTime day) {
		reloadToDay(day, day, true);
	}

	/**
	 * Ustawia dane z przedzialu czasu
	 * 
	 * @param dateFrom
	 *            - data od
	 * @param dateTo
	 *            - data do
	 * @param setCurrentDate
	 *            czy data jest zapamietana w currentDate
	 */
	private void reloadToDay(IDateTime dateFrom, IDateTime dateTo,
			boolean setCurrentDate) {
		// Reloads documentList for whole days: both ends are cut to midnight and the end moves one
		// day forward, so from = D and to = D covers D 00:00 up to D+1 00:00 and the times of the
		// given dates never matter. Both table models are then told their data changed, the first
		// row is selected when present, and errors are shown to the user. locCont is repainted in
		// every case, so create() must already have set it.
		try {
			final IDateTime from = TDateTimeFactory.createDateTime(dateFrom.getYear(),
					dateFrom.getMonth(), dateFrom.getDay(), 0, 0);

			final IDateTime to = TDateTimeFactory.createDateTime(dateTo.getYear(),
					dateTo.getMonth(), dateTo.getDay(), 0, 0);
			to.addDays(1);

			// The progress listener only echoes progress to standard output; nothing is shown to
			// the user while the list loads.
			documentList
			.reload(from, to, null, null, new ProgressListener() {
				@Override
				public void addMessage(ProgressMessageLevel arg0,
						String arg1) {
					System.out.println("# addMessage(): " + arg1); //$NON-NLS-1$
				}

				@Override
				public void release() {
					System.out.println("# release()"); //$NON-NLS-1$
				}

				@Override
				public void releaseWithError(String arg0) {
					System.out.println("# releaseWithError(): " + arg0); //$NON-NLS-1$
				}

				@Override
				public void setOperationMainDescription(String arg0) {
					System.out.println("# setOperationMainDescription(): " //$NON-NLS-1$
							+ arg0);
				}

				@Override
				public void setOperationStageDescription(String arg0) {
					System.out
					.println("# setOperationStageDescription(): " + arg0); //$NON-NLS-1$
				}

				@Override
				public void setOperationProgress(ProgressValueType pvt,
						int arg1) {
					System.out.println("# setOperationProgress(): " + arg1); //$NON-NLS-1$
				}
			}, documentListDateType, customerId, filter);

			// The models are still null during create(), which loads data before getTable builds
			// them.
			if (tblModel != null)
				tblModel.fireTableDataChanged();

			if (tblSummaryModel != null)
				tblSummaryModel.fireTableDataChanged();

			if (tbl != null) {
				tbl.revalidate();
				// Selecting row 0 after each reload gives accept and the additional button a
				// default row.
				if (tbl.getDataColumnsTable().getRowCount() > 0)
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
			}

			// Callers loading open-ended or filter-driven ranges pass false so currentDate keeps
			// the day the navigation buttons step from.
			if (setCurrentDate)
				this.currentDate = dateFrom;

		} catch (final Exception ex) {
			locUiToolkit.showErrorMessage("", ex.getMessage(), ex); //$NON-NLS-1$
		}
		locCont.repaint();
	}

	/**
	 * Loads the calendar month that contains day, from its first day at midnight to the first day
	 * of the next month. December rolls over, so month 12 of year Y ends at month 1 of year Y+1.
	 * The window title then shows the month in yyyy-MM form.
	 */
	private void reloadToMonth(IDateTime day) {
		try {
			final IDateTime dateFrom = TDateTimeFactory.createDateTime(
					day.getYear(), day.getMonth(), 1, 0, 0);

			int year = day.getYear();
			int month = day.getMonth();

			if (month < 12)
				month++;
			else {
				year++;
				month = 1;
			}

			final IDateTime dateTo = TDateTimeFactory.createDateTime(year,
					month, 1, 0, 0);

			documentList
			.reload(dateFrom, dateTo, null, null, new ProgressListener() {
				@Override
				public void addMessage(ProgressMessageLevel arg0,
						String arg1) {
					System.out.println("# addMessage(): " + arg1); //$NON-NLS-1$
				}

				@Override
				public void release() {
					System.out.println("# release()"); //$NON-NLS-1$
				}

				@Override
				public void releaseWithError(String arg0) {
					System.out.println("# releaseWithError(): " + arg0); //$NON-NLS-1$
				}

				@Override
				public void setOperationMainDescription(String arg0) {
					System.out.println("# setOperationMainDescription(): " //$NON-NLS-1$
							+ arg0);
				}

				@Override
				public void setOperationStageDescription(String arg0) {
					System.out
					.println("# setOperationStageDescription(): " + arg0); //$NON-NLS-1$
				}

				@Override
				public void setOperationProgress(ProgressValueType pvt,
						int arg1) {
					System.out.println("# setOperationProgress(): " + arg1); //$NON-NLS-1$
				}
			}, documentListDateType, customerId, filter);

			// currentDate keeps the day as given, not the month start, so a later switch back to
			// day mode reloads that same day.
			currentDate = day;

			if (tblModel != null)
				tblModel.fireTableDataChanged();

			if (tblSummaryModel != null)
				tblSummaryModel.fireTableDataChanged();

			if (tbl != null) {
				tbl.revalidate();
				if (tbl.getDataColumnsTable().getRowCount() > 0)
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
			}

			locCont.setTitle(mainTitle
					+ " " + currentDate.toStringFormatted("yyyy-MM")); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (final Exception e) {
			locUiToolkit.showErrorMessage("", e.getMessage(), e); //$NON-NLS-1$
		}
		locCont.repaint();
	}

	/**
	 * Loads documents from the given moment up to 23:59 of the same day, keeping the start time as
	 * passed in, unlike reloadToDay. It needs a non-null day, which create() takes from startDate,
	 * and it runs before the table models exist, so they read the loaded data when getTable builds
	 * them.
	 */
	private void reloadForChangePaymentMethod(IDateTime day) {
		try {

			final IDateTime dateFrom = day;

			final IDateTime dateTo = TDateTimeFactory.createDateTime(
					day.getYear(), day.getMonth(), day.getDay(), 23, 59);

			documentList
			.reload(dateFrom, dateTo, null, null, new ProgressListener() {
				@Override
				public void addMessage(ProgressMessageLevel arg0,
						String arg1) {
					System.out.println("# addMessage(): " + arg1); //$NON-NLS-1$
				}

				@Override
				public void release() {
					System.out.println("# release()"); //$NON-NLS-1$
				}

				@Override
				public void releaseWithError(String arg0) {
					System.out.println("# releaseWithError(): " + arg0); //$NON-NLS-1$
				}

				@Override
				public void setOperationMainDescription(String arg0) {
					System.out.println("# setOperationMainDescription(): " //$NON-NLS-1$
							+ arg0);
				}

				@Override
				public void setOperationStageDescription(String arg0) {
					System.out
					.println("# setOperationStageDescription(): " + arg0); //$NON-NLS-1$
				}

				@Override
				public void setOperationProgress(ProgressValueType pvt,
						int arg1) {
					System.out.println("# setOperationProgress(): " + arg1); //$NON-NLS-1$
				}
			}, documentListDateType, customerId, filter);

			currentDate = day;

			if (tbl != null) {
				tbl.revalidate();
				if (tbl.getDataColumnsTable().getRowCount() > 0)
					tbl.getDataColumnsTable().addRowSelectionInterval(0, 0);
			}

			locCont.setTitle(mainTitle
					+ " " + currentDate.toStringFormatted("yyyy-MM")); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (final Exception e) {
			locUiToolkit.showErrorMessage("", e.getMessage(), e); //$NON-NLS-1$
		}
		locCont.repaint();

	}

	/**
	 * Loads data first and builds the panels afterwards, so the table models are created over an
	 * already loaded list. With the date panel shown, the stored filter is applied when a
	 * controller exists and today's documents are loaded otherwise; with it hidden, only
	 * startDate's day is loaded.
	 */
	@Override
	public void create(IVisualEditorContainer container)
			throws EVisualEditingException {
		this.locCont = container;

		if (locIsVisiblePanDate) {
			if (selectDateController == null)
				reloadToDay(TDateTimeFactory.createDateTime());
			else
				reloadByFiltr();
		} else {
			// wczytuje dane dla dnia startDate
			reloadForChangePaymentMethod(startDate);
		}

		// Replaces the bracketed date title set by reloadByFiltr with the plain title.
		locCont.setTitle(mainTitle);

		this.locCont.getContentPane().add(getPanMain());
	}

	/**
	 * Builds the date-type choices in combo order; getPanDateBtns shows the labels and
	 * TLocCbDateTypeListener maps the selected index back into cbDateValue, so both arrays must
	 * keep the same length and order.
	 */
	public void createCbTimeValue() {
		cbDateValue = new DocumentListDateType[4];
		cbDateValue[0] = DocumentListDateType.OperationDate;
		cbDateValue[1] = DocumentListDateType.IssueDateTime;
		cbDateValue[2] = DocumentListDateType.DeliveryDateTime;
		cbDateValue[3] = DocumentListDateType.LastUpdate;

		cbDateValueStr = new String[4];
		cbDateValueStr[0] = Messages.getInstance().getString(
				"TVEDocumentList.Czas_utworzenia"); //$NON-NLS-1$
		cbDateValueStr[1] = Messages.getInstance().getString(
				"TVEDocumentList.Czas_wystawienia"); //$NON-NLS-1$
		cbDateValueStr[2] = Messages.getInstance().getString(
				"TVEDocumentList.Czas_realizacji"); //$NON-NLS-1$
		cbDateValueStr[3] = Messages.getInstance().getString(
				"TVEDocumentList.Czas_modyfikacji"); //$NON-NLS-1$
	}

	/**
	 * Index 0 pairs the "all" label with a null status, so choosing the first entry sets the
	 * filter's status to null; indices 1 to 6 each pair one label with one status.
	 */
	public void createCbInternalOrderStatus() {
		cbInternalOrderStatusValue = new OrderInternalStatusType[7];
		cbInternalOrderStatusValue[0] = null;
		cbInternalOrderStatusValue[1] = OrderInternalStatusType.Oczekujaca;
		cbInternalOrderStatusValue[2] = OrderInternalStatusType.Odrzucona;
		cbInternalOrderStatusValue[3] = OrderInternalStatusType.Potwierdzona;
		cbInternalOrderStatusValue[4] = OrderInternalStatusType.WRealizacji;
		cbInternalOrderStatusValue[5] = OrderInternalStatusType.CzesciowoZrealizowana;
		cbInternalOrderStatusValue[6] = OrderInternalStatusType.Zrealizowana;

		cbInternalOrderStatusStr = new String[7];
		cbInternalOrderStatusStr[0] = Messages.getInstance().getString(
				"TVEDocumentList.Wszystkie2"); //$NON-NLS-1$
		cbInternalOrderStatusStr[1] = Messages.getInstance().getString(
				"TVEDocumentList.Oczekujace"); //$NON-NLS-1$
		cbInternalOrderStatusStr[2] = Messages.getInstance().getString(
				"TVEDocumentList.Odrzucone"); //$NON-NLS-1$
		cbInternalOrderStatusStr[3] = Messages.getInstance().getString(
				"TVEDocumentList.Potwierdzone"); //$NON-NLS-1$
		cbInternalOrderStatusStr[4] = Messages.getInstance().getString(
				"TVEDocumentList.WRealizacji"); //$NON-NLS-1$
		cbInternalOrderStatusStr[5] = Messages.getInstance().getString(
				"TVEDocumentList.Czesciowo_zrealizowane"); //$NON-NLS-1$
		cbInternalOrderStatusStr[6] = Messages.getInstance().getString(
				"TVEDocumentList.Zrealizowane"); //$NON-NLS-1$

	}

	/**
	 * Same layout as the internal-order arrays with nine entries; the last two labels are literal
	 * strings rather than message keys.
	 */
	public void createCbOrderFromCustomerStatus() {
		cbOrderFromCustomerStatusValue = new OrderFromCustomerStatusType[9];
		cbOrderFromCustomerStatusValue[0] = null;
		cbOrderFromCustomerStatusValue[1] = OrderFromCustomerStatusType.Oczekujace;
		cbOrderFromCustomerStatusValue[2] = OrderFromCustomerStatusType.Odrzucone;
		cbOrderFromCustomerStatusValue[3] = OrderFromCustomerStatusType.Potwierdzone;
		cbOrderFromCustomerStatusValue[4] = OrderFromCustomerStatusType.WRealizacji;
		cbOrderFromCustomerStatusValue[5] = OrderFromCustomerStatusType.RealizowaneCzesciowo;
		cbOrderFromCustomerStatusValue[6] = OrderFromCustomerStatusType.Zrealizowane;
		cbOrderFromCustomerStatusValue[7] = OrderFromCustomerStatusType.Przygotowane;
		cbOrderFromCustomerStatusValue[8] = OrderFromCustomerStatusType.ZrealizowanePDFEmail;

		cbOrderFromCustomerStatusStr = new String[9];
		cbOrderFromCustomerStatusStr[0] = Messages.getInstance().getString(
				"TVEDocumentList.Wszystkie2"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[1] = Messages.getInstance().getString(
				"TVEDocumentList.Oczekujace"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[2] = Messages.getInstance().getString(
				"TVEDocumentList.Odrzucone"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[3] = Messages.getInstance().getString(
				"TVEDocumentList.Potwierdzone"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[4] = Messages.getInstance().getString(
				"TVEDocumentList.WRealizacji"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[5] = Messages.getInstance().getString(
				"TVEDocumentList.Czesciowo_zrealizowane"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[6] = Messages.getInstance().getString(
				"TVEDocumentList.Zrealizowane"); //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[7] = "Przygotowane"; //$NON-NLS-1$
		cbOrderFromCustomerStatusStr[8] = "Zrealizowane PDF Email"; //$NON-NLS-1$
	}

	/**
	 * Creates the root panel with one of three north layouts: the full filter header with a
	 * show/hide toggle for a collective list, a compact cashier/customer/date row for customer
	 * orders, or a customer-name search row when all customer inputs are present; otherwise
	 * nothing goes north. The table fills the centre, date navigation sits east when enabled and
	 * the button bar south. create() calls it once.
	 */
	private JPanel getPanMain() {
		panMain = new JPanel(new BorderLayout());

		if (isZbiorczaLista) {
			cbShowNorthPanel.setText("Poka\u017C filtr");
			cbShowNorthPanelFilter.setText("Poka\u017C filtr");

			// zaznaczone domyslnie
			cbShowNorthPanel.setSelected(true);
			cbShowNorthPanelFilter.setSelected(true);

			cbShowNorthPanel.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// Both boxes start ticked, matching the full header that createPanelParams
					// puts in place.
					boolean visible = cbShowNorthPanel.isSelected();

					if (!disableListener) {
						disableListener = true;
						// The guard stops a nested handler run while this one swaps the header and
						// copies the tick to the other box.
						refreshNorthPanel(visible);
						cbShowNorthPanelFilter.setSelected(visible);
						disableListener = false;
					}
				}
			});

			cbShowNorthPanelFilter.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					boolean visible = cbShowNorthPanelFilter.isSelected();
					// The text follows the tick state of this box only; the other box keeps its
					// initial text.
					if (visible) {
						cbShowNorthPanelFilter.setText("Poka\u017C filtr");
					} else {
						cbShowNorthPanelFilter.setText("Ukryj filtr");
					}

					if (!disableListener) {
						disableListener = true;

						refreshNorthPanel(visible);
						cbShowNorthPanel.setSelected(visible);
						disableListener = false;
					}
				}
			});

			northPanelFilter.add(cbShowNorthPanelFilter);

			// Puts northPanel in the north slot; the two checkboxes later swap it with
			// northPanelFilter.
			createPanelParams();
		} else if (isOrderFromCustomer) {
			JPanel allInOnePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

			allInOnePanel.add(createPanelKasjer());
			allInOnePanel.add(createPanelOdbiorca());
			allInOnePanel.add(createPanelData());

			allInOnePanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
			panMain.add(allInOnePanel, BorderLayout.NORTH);		
		}
		else if ((propCustDef != null) && (listConfig != null)
				&& (customerConfig != null)) {
			JPanel panTmp2 = new JPanel(new BorderLayout());

			// The name field is display-only; it is filled from the chosen customer and cleared by
			// the cancel button.
			searchFld = locUiToolkit.createRightAlignedNonFocusableTextField();
			searchFld.setHorizontalAlignment(SwingConstants.LEFT);

			btnChooseKontrahent = locUiToolkit
					.createIconedKeyButton(locBtnDocList.getCustomerIcon(),
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			btnChooseKontrahent
			.setText(Messages.getInstance().getString(
					"TVEDocumentList.Wybierz_kontrahenta")); //$NON-NLS-1$
			btnChooseKontrahent.setVirtualKey(locBtnDocList.getCustomerKey()
					.getKeyDefinitions(), locContext, locBtnDocList
					.getCustomerKey().getKeyText());
			// Opens the customer list modally; after it closes, whichever customer the shared
			// propCustDef now holds becomes the filter and the current day is reloaded, also when
			// the dialog was dismissed.
			btnChooseKontrahent.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					final IVECustomerParams tveCustomerParams = TVECustomerFactory
							.createVECustomerParams(CheckType.NO, false,
									CheckType.NO, CheckType.NO, CheckType.NO,
									CheckType.NO, CheckType.NO, CheckType.NO,
									CheckUniqueTIN.NO);

					final ICheckChooseCustomer checkChooseCustomer = TCheckChooseCustomerFactory
							.createDefault();
					final IVisualEditor tvECustomer = TVECustomerFactory
							.createVECustomerList(locUiToolkit, propCustDef,
									false, listConfig, customerConfig, true,
									false, true, false, false, false, null,
									null, tveCustomerParams, checkChooseCustomer,
									null);
					locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
							tvECustomer, true);

					customerId = propCustDef.getCustomerId();
					searchFld.setText(propCustDef.getCustomerName());
					reloadToDay(currentDate);
				}
			});

			final TIconedKeyButton btnCancel = locUiToolkit
					.createIconedKeyButtonWithScale(
							locBtnDocList.getCancelIcon(),
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 75);
			// Clearing resets only customerId and the name field; propCustDef keeps its customer.
			btnCancel.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					searchFld.setText("");
					customerId = null;
					reloadToDay(currentDate);
				}
			});

			panTmp2.add(searchFld, BorderLayout.CENTER);

			final JPanel butPanel = new JPanel(new SpringLayout());

			butPanel.add(btnChooseKontrahent);
			butPanel.add(btnCancel);

			// One row with as many columns as buttons and a five-pixel gap between them.
			TSpringUtilities.makeCompactGrid(butPanel, 1,
					butPanel.getComponentCount(), 0, 0, 5, 0);

			panTmp2.add(butPanel, BorderLayout.EAST);
			panTmp2.setBorder(BorderFactory
					.createTitledBorder(Messages.getInstance().getString(
							"TVEDocumentList.Nazwa"))); //$NON-NLS-1$

			panMain.add(panTmp2, BorderLayout.NORTH);

		}
		panMain.add(getTable(), BorderLayout.CENTER);
		if (locIsVisiblePanDate) {
			panMain.add(getPanDateBtns(), BorderLayout.EAST);
		}

		panMain.add(getPanBtns(), BorderLayout.SOUTH);

		return panMain;
	}

	/**
	 * Swaps the full filter header and the compact one in the north slot of panMain, then
	 * revalidates and repaints the container so the table takes or gives up the freed height.
	 * panMain and locCont must already exist.
	 */
	private void refreshNorthPanel(boolean visible) {
		if (!visible) {
			panMain.remove(northPanel);
			panMain.add(northPanelFilter, BorderLayout.NORTH);
		} else {
			panMain.remove(northPanelFilter);
			panMain.add(northPanel, BorderLayout.NORTH);
		}
		locCont.validate(true);
		locCont.repaint();
	}

	/**
	 * Lays out the cashier and customer panels in a left column, the product and document panels
	 * in a middle column and the date panel on the right at a fixed 340 by 98 preferred size. The
	 * show/hide checkbox goes in a row beneath them, and all of it is stacked into northPanel.
	 */
	private void createPanelParams() {
		JPanel kasjer = createPanelKasjer();
		JPanel customer = createPanelOdbiorca();
		// The customer and document panels get a left flow layout with a five-pixel vertical gap
		// so their label block and buttons sit in one row inside the stacked grid.
		customer.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
		JPanel towar = createPanelTowar();
		JPanel dokumenty = createPanelDokumenty();
		dokumenty.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

		JPanel data = createPanelData();
		data.setPreferredSize(new Dimension(340, 98));

		JPanel locLeftGrid = new JPanel(new SpringLayout());

		JPanel locMidleGrid = new JPanel(new SpringLayout());

		JPanel locRightGridData = new JPanel(new SpringLayout());

		locLeftGrid.add(kasjer);
		locLeftGrid.add(customer);

		locMidleGrid.add(towar);
		locMidleGrid.add(dokumenty);

		locRightGridData.add(data);

		TSpringUtilities.makeCompactGrid(locLeftGrid,
				locLeftGrid.getComponentCount(), 1, 0, 0, 0, 0);
		TSpringUtilities.makeCompactGrid(locMidleGrid,
				locMidleGrid.getComponentCount(), 1, 0, 0, 0, 0);
		TSpringUtilities.makeCompactGrid(locRightGridData,
				locRightGridData.getComponentCount(), 1, 0, 0, 0, 0);

		JPanel locMain = new JPanel(new FlowLayout(FlowLayout.LEFT));

		locMain.add(locLeftGrid);
		locMain.add(locMidleGrid);
		locMain.add(locRightGridData);

		JPanel locSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT, 75, 0));
		locSouth.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		locSouth.add(cbShowNorthPanel);

		northPanel.add(locMain);
		northPanel.add(locSouth);

		TSpringUtilities.makeCompactGrid(northPanel,
				northPanel.getComponentCount(), 1, 0, 0, 0, 0);

		panMain.add(northPanel, BorderLayout.NORTH);
	}

	/**
	 * Label over the read-only date description, with a button that opens the date-range dialog
	 * and a clear button that resets the filter to today.
	 */
	public JPanel createPanelData() {
		final JPanel panTmpMain = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		labelPanel.add(new JLabel("Wybierz zakres dat:"));

		final JPanel txtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		txtPanel.add(tfData);

		final JPanel buttonPanel = new JPanel(new SpringLayout());

		// The config icon here opens the date-range dialog through the same listener class as the
		// filter button of the date panel.
		TIconedKeyButton btn = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getConfigIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btn.addActionListener(new TBtnFilterActionListener());

		buttonPanel.add(btn);

		btn = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btn.addActionListener(new TBtnClearDataChooseListener());

		buttonPanel.add(btn);

		TSpringUtilities.makeCompactGrid(buttonPanel,
				1, 2, 0, 0, 5, 0);

		final JPanel labelBtnPanel = new JPanel(new BorderLayout());
		labelBtnPanel.add(labelPanel, BorderLayout.NORTH);
		labelBtnPanel.add(txtPanel, BorderLayout.CENTER);
		panTmpMain.add(labelBtnPanel);
		panTmpMain.add(buttonPanel);

		return panTmpMain;
	}

	/**
	 * Resets the date filter to Today and currentDate to today's date without time, then reloads;
	 * if building that date fails, the old currentDate stays but the filter still switches to
	 * Today.
	 */
	class TBtnClearDataChooseListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				currentDate = TDateTimeFactory.createDateTime().asDateOnly();
			} catch (EInvalidDateTimeException e1) {
				e1.printStackTrace();
			}
			filtrData.setFiltrType(SelectFiltrData.Today);
			reloadByFiltr();
		}
	}

	/**
	 * Document-type selector row: the first button opens a selection window over the list's types,
	 * the second restores all of them.
	 */
	public JPanel createPanelDokumenty() {
		final JPanel panTmpMain = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		labelPanel.add(new JLabel("Wybierz dokumenty:"));

		final JPanel txtPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		txtPanel.add(tfDocuments);

		final JPanel buttonPanel = new JPanel(new SpringLayout());

		TIconedKeyButton btn = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getDocumentTypesIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btn.addActionListener(new TBtnChooseDocumentsListener());
		buttonPanel.add(btn);

		btn = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btn.addActionListener(new TBtnClearDocumentChooseListener());
		buttonPanel.add(btn);

		TSpringUtilities.makeCompactGrid(buttonPanel,
				1, 2, 0, 0, 5, 0);

		final JPanel labelBtnPanel = new JPanel(new BorderLayout());
		labelBtnPanel.add(labelPanel, BorderLayout.NORTH);
		labelBtnPanel.add(txtPanel, BorderLayout.CENTER);
		panTmpMain.add(labelBtnPanel);
		panTmpMain.add(buttonPanel);
		return panTmpMain;
	}

	/**
	 * Restores every document type of the list by copying the codes one by one into a new array
	 * held by the filter, then reloads.
	 */
	class TBtnClearDocumentChooseListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			filter.docTypes = new int[documentList.getDocumentTypes().length];
			for (int i = 0; i < documentList.getDocumentTypes().length; i++) {
				filter.docTypes[i] = documentList.getDocumentTypes()[i];
			}
			reloadByFiltr();
		}
	}

	/**
	 * Offers the list's types as code/name pairs sorted by display name, preselects the types
	 * currently in the filter and, on confirmation, parses the chosen codes back into
	 * filter.docTypes. Confirming an empty choice shows an error and returns without reloading;
	 * cancelling keeps the filter but still reloads.
	 */
	class TBtnChooseDocumentsListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			final int[] docTypes = listListener.getList().getDocumentTypes();
			ArrayList<String[]> listAvaiableTypes = new ArrayList<String[]>();

			for (int i = 0; i < docTypes.length; i++) {
				listAvaiableTypes.add(new String[]{String.valueOf(docTypes[i]), getDocumentName(docTypes[i])});
			}
			// SORTOWANIE
			Collections.sort(listAvaiableTypes, new Comparator<String[]>() {
				@Override
				public int compare(final String[] entry1, final String[] entry2) {
					// Codes without a name in getDocumentName get an empty name and therefore sort
					// first.
					return entry1[1].compareTo(entry2[1]);
				}
			});
			// FILL_MODEL
			final String[][] listFieldAvaiableKeys = new String[docTypes.length][2];
			for (int i = 0; i < listAvaiableTypes.size(); i++) {
				listFieldAvaiableKeys[i] = listAvaiableTypes.get(i);
			}

			final String[] selectedKeys = new String[filter.docTypes.length];
			for (int j = 0; j < filter.docTypes.length; j++) {
				selectedKeys[j] = String.valueOf(filter.docTypes[j]);
			}

			final TSelectionWindowEditor locEditor = new TSelectionWindowEditor(
					locUiToolkit, listFieldAvaiableKeys, selectedKeys, false,
					true, "Wybierz typy dokument\u00f3w", "Dokumenty",
					locBtnDocList.getListDeleteKey(), locBtnDocList
					.getOkKey(), locBtnDocList.getCancelKey(), locBtnDocList
					.getListInsertKey(), locBtnDocList.getAddIcon(),
					locBtnDocList.getClearIcon(), locBtnDocList.getYesIcon(),
					locBtnDocList.getCancelIcon(), true);

			locEditor.setShowDeselectAll(true);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locEditor, true);

			if (locEditor.isPotwierdzono()) {
				if (locEditor.getSelectedKeys().length == 0) {
					locUiToolkit.showErrorMessage("Nie wybrano \u017cadnego typu dokumentu", "Nie wybrano \u017cadnego typu dokumentu");
					return;
				} else {
					filter.docTypes = new int[locEditor.getSelectedKeys().length];
					for (int i = 0; i < locEditor.getSelectedKeys().length; i++) {
						filter.docTypes[i] = Integer.valueOf(locEditor.getSelectedKeys()[i]);
					}
				}
			}
			reloadByFiltr();
		}
	}

	/**
	 * Product selector row: one button opens the shared product list editor, the other clears its
	 * selection.
	 */
	public JPanel createPanelTowar() {
		final JPanel panTmpMain = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		labelPanel.add(new JLabel("Wybierz towary:"));

		final JPanel txtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		txtPanel.add(tfProducts);

		final JPanel buttonPanel = new JPanel(new SpringLayout());

		TIconedKeyButton btnBarcode = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getBarcodeSearchIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnBarcode.addActionListener(new TBtnChooseProductsListener());

		buttonPanel.add(btnBarcode);

		btnBarcode = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnBarcode.addActionListener(new TBtnClearProductsListener());
		buttonPanel.add(btnBarcode);

		TSpringUtilities.makeCompactGrid(buttonPanel,
				1, 2, 0, 0, 5, 0);

		final JPanel labelBtnPanel = new JPanel(new BorderLayout());
		labelBtnPanel.add(labelPanel, BorderLayout.NORTH);
		labelBtnPanel.add(txtPanel, BorderLayout.CENTER);
		panTmpMain.add(labelBtnPanel);
		panTmpMain.add(buttonPanel);
		return panTmpMain;
	}

	/**
	 * Clears the customer held in the shared customer definition together with the selected
	 * product ids and names, then reloads. A missing customer container or product list raises a
	 * NullPointerException that is printed, and the reload still runs.
	 */
	class TBtnClearProductsListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				custDefContainer.getPropCustDef().setValueFromCustomerId(null, null, false);
				tveProductList.getSelectProductIdList().clear();
				tveProductList.getSelectProductIdName().clear();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reloadByFiltr();
		}
	}

	/**
	 * Shows the product list modally and reloads with whatever selection it holds afterwards; the
	 * filter reads the product ids from it through getSelectedProductId, so setTVEProductList must
	 * have been called first.
	 */
	class TBtnChooseProductsListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveProductList, true);
			reloadByFiltr();
		}
	}

	/**
	 * Cashier selector row: a label over the read-only cashier description, a button that opens
	 * the operator selection list and a clear button.
	 */
	public JPanel createPanelKasjer() {
		final JPanel panTmpMain = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		labelPanel.add(new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_kasjera")));

		final JPanel txtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		txtPanel.add(tfKasjer);

		final JPanel buttonPanel = new JPanel(new SpringLayout());

		TIconedKeyButton btn = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCashierIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btn.addActionListener(new TBtnChooseCashierListener());

		TIconedKeyButton btnCancel = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnCancel.addActionListener(new TBtnClearCashierListener());

		buttonPanel.add(btn);
		buttonPanel.add(btnCancel);

		TSpringUtilities.makeCompactGrid(buttonPanel,
				1, buttonPanel.getComponentCount(), 0, 0, 5, 0);

		final JPanel labelBtnPanel = new JPanel(new BorderLayout());
		labelBtnPanel.add(labelPanel, BorderLayout.NORTH);
		labelBtnPanel.add(txtPanel, BorderLayout.CENTER);
		panTmpMain.add(labelBtnPanel);
		panTmpMain.add(buttonPanel);
		return panTmpMain;
	}

	/**
	 * An empty id list is stored in the filter and pushed into the selector so both agree on "no
	 * cashier chosen"; any exception, including a missing selector, is printed.
	 */
	class TBtnClearCashierListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				filter.selectedCashierId = new ArrayList<UdrIdentifier>();
				locOperatorSelectionList.setSelectedByIds(filter.selectedCashierId);
				reloadByFiltr();
				refreshFilterParams();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Applies the cashier choice only when the selector was accepted; a cancelled selector leaves
	 * the filter and the list unchanged.
	 */
	class TBtnChooseCashierListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locOperatorSelectionList, true);
			if (locOperatorSelectionList.isAccepted()) {
				filter.selectedCashierId = locOperatorSelectionList.getSelected().getSelectedIds();
				reloadByFiltr();
				refreshFilterParams();
			}
		}
	}

	/**
	 * Customer selector row with the same structure as the cashier row: label, read-only name
	 * field, choose and clear buttons.
	 */
	public JPanel createPanelOdbiorca() {
		final JPanel panTmpMain = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		final JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		labelPanel.add(new JLabel(Messages.getInstance().getString("TVEDocumentSelectDate.Wybierz_odbiorce")));

		final JPanel txtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		txtPanel.add(tfCustomer);

		final JPanel buttonPanel = new JPanel(new SpringLayout());

		TIconedKeyButton btn = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCustomerIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btn.addActionListener(new TBtnChooseCustomerListener());
		buttonPanel.add(btn);

		TIconedKeyButton btnCancel = locUiToolkit.createIconedKeyButtonWithScale(locBtnDocList.getCancelIcon(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 55);
		btnCancel.addActionListener(new TBtnClearCustomerListener());
		buttonPanel.add(btnCancel);

		TSpringUtilities.makeCompactGrid(buttonPanel,
				1, 2, 0, 0, 5, 0);

		final JPanel labelBtnPanel = new JPanel(new BorderLayout());
		labelBtnPanel.add(labelPanel, BorderLayout.NORTH);
		labelBtnPanel.add(txtPanel, BorderLayout.CENTER);
		panTmpMain.add(labelBtnPanel);
		panTmpMain.add(buttonPanel);
		return panTmpMain;
	}

	/**
	 * Clears the customer both in the shared definition and in customerId, so the reload and the
	 * description field agree.
	 */
	class TBtnClearCustomerListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				custDefContainer.getPropCustDef().setValueFromCustomerId(null, null, false);
				customerId = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			reloadByFiltr();
		}
	}

	/**
	 * Opens the customer list over the container's definition, which is the same object as
	 * propCustDef, then reads the chosen customer from it and reloads even when nothing changed.
	 */
	class TBtnChooseCustomerListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			final IVECustomerParams tveCustomerParams = TVECustomerFactory.createVECustomerParams(CheckType.NO,
					false, CheckType.NO, CheckType.NO, CheckType.NO, CheckType.NO,
					CheckType.NO, CheckType.NO, CheckUniqueTIN.NO);

			final ICheckChooseCustomer checkChooseCustomer = TCheckChooseCustomerFactory.createDefault();
			final IVisualEditor tvECustomer = TVECustomerFactory.createVECustomerList(locUiToolkit,
					custDefContainer.getPropCustDef(), false, custDefContainer.getListConfig(),
					custDefContainer.getCustomerConfig(), true,
					false, true, false, false, false, null, null,
					tveCustomerParams, checkChooseCustomer, null);

			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tvECustomer, true);

			customerId = propCustDef.getCustomerId();
			reloadByFiltr();
		}
	}

	/**
	 * Builds the south bar: the action buttons in the centre in the order accept, additional,
	 * print and exit, each but exit conditional, and on the right the search button plus column
	 * configuration when no column editor is given or the date panel is hidden. getPanDateBtns
	 * adds its own configuration button whenever the date panel is built.
	 */
	private JPanel getPanBtns() {
		final JPanel panTmpMain = new JPanel(new FlowLayout());

		if (isVisibleAcceptButton) {
			panTmpMain.add(getBtnAccept());
		}

		if (listListener.getTitleAdditionalButton() != null) {
			panTmpMain.add(getBtnAdditional());
		}

		if (isVisiblePrintButton) {
			panTmpMain.add(getBtnPrint());
		}

		panTmpMain.add(getBtnExit());

		Component locFiller = null;

		final JPanel panTmp2 = new JPanel(new BorderLayout());
		panTmp2.add(panTmpMain, BorderLayout.CENTER);
		final JPanel panTmpMain2 = new JPanel(new FlowLayout());
		panTmpMain2.add(getBtnFind());

		if (locColumnConfig == null || !locIsVisiblePanDate) {

			panTmpMain2.add(getBtnConfig());

		}
		if (panTmpMain2.getComponentCount() > 0) {
			panTmp2.add(panTmpMain2, BorderLayout.EAST);
		}

		return panTmp2;
	}

	/**
	 * Exit goes through cancel(false) so the customer list definition is disposed before the
	 * container closes; an editing exception from cancel is swallowed.
	 */
	private TIconedKeyButton getBtnExit() {
		btnExit = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getCancelIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnExit.setText(Messages.getInstance().getString(
				"TVEDocumentList.Wyjscie")); //$NON-NLS-1$
		btnExit.setVirtualKey(locBtnDocList.getCancelKey().getKeyDefinitions(),
				locContext, locBtnDocList.getCancelKey().getKeyText());

		btnExit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cancel(false);
				} catch (final EVisualEditingException e1) {
				}
			}
		});

		return btnExit;
	}

	/**
	 * When the accepter asks for it, the accept button shows the print icon instead of the yes
	 * icon, but its action is still onBtnAccept.
	 */
	private TIconedKeyButton getBtnAccept() {
		final TIconedKeyButton panButton = locUiToolkit
				.createIconedKeyButton(
						(listListener.isReplaceOkButtonPrintButton()) ? locBtnDocList
								.getPrintIcon() : locBtnDocList.getYesIcon(),
								TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		panButton.setText(listListener.getTitleAcceptButton());
		panButton.setVirtualKey(locBtnDocList.getOkKey().getKeyDefinitions(),
				locContext, locBtnDocList.getOkKey().getKeyText());

		panButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnAccept();
			}
		});

		return panButton;
	}

	/**
	 * Always uses the print icon; its title and its presence both come from the accepter.
	 */
	private TIconedKeyButton getBtnAdditional() {
		final TIconedKeyButton panButton = locUiToolkit
				.createIconedKeyButton(locBtnDocList.getPrintIcon(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		panButton.setText(listListener.getTitleAdditionalButton());
		panButton.setVirtualKey(
				locBtnDocList.getAdditionalKey().getKeyDefinitions(),
				locContext, locBtnDocList.getAdditionalKey().getKeyText());

		panButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnAdditional();
			}
		});

		return panButton;
	}

	private TIconedKeyButton getBtnPrint() {
		final TIconedKeyButton panButton = locUiToolkit
				.createIconedKeyButton(locBtnDocList.getPrintIcon(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		panButton.setText(Messages.getInstance().getString(
				"TVEDocumentList.Drukuj_liste")); //$NON-NLS-1$
		panButton
		.setVirtualKey(locBtnDocList.getPrintKey().getKeyDefinitions(),
				locContext, locBtnDocList.getPrintKey().getKeyText());

		panButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onBtnPrint();
			}
		});

		return panButton;
	}

	/**
	 * Each call creates a new button and overwrites btnConfig. After the column editor is
	 * accepted, the layout is rebuilt from columnConfig and both models signal a structure change,
	 * which makes JTable rebuild its columns; renderers, resizability and preferred widths are
	 * therefore set again for each column, and the composite's preferred width becomes their sum
	 * plus ten pixels.
	 */
	private TIconedKeyButton getBtnConfig() {
		btnConfig = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getConfigIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnConfig.setText(Messages.getInstance().getString(
				"TVEDocumentList.Konfiguracja_kolumn")); //$NON-NLS-1$
		btnConfig.setVirtualKey(locBtnDocList.getConfigKey()
				.getKeyDefinitions(), locContext, locBtnDocList.getConfigKey()
				.getKeyText());

		btnConfig.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
						locColumnConfig, true);

				// Cancelling the editor, or having no column configurator, leaves the table
				// untouched.
				if (locColumnConfig.isAccepted() && columnConfig != null) {

					// odświeżamy dane

					columnConfig.revalidate();
					tableProperties = new TableProperties(
							columnConfig.getTitles(), columnConfig.getNames(),
							columnConfig.getSizes(),
							columnConfig.getJustifies());

					tblModel.update();

					tblSummaryModel.update();

					int tblSize = 0; // calkowita szerokosc tabeli

					for (int i = 0; i < tblModel.getColumnCount(); i++) {
						// In multi-choose mode column 0 holds the tick box and gets a fixed
						// 20-pixel width with no justification renderer.
						if (multiChoose && i == 0) {
							tblSize += 20;
							tbl.getDataColumnsTable().getColumnModel()
							.getColumn(i).setPreferredWidth(20);
						} else {
							final TCellRenderer kpr = new TCellRenderer(
									tblModel.getColumnJustify(i));
							tbl.getDataColumnsTable().getColumnModel()
							.getColumn(i).setCellRenderer(kpr);
							tbl.getSummaryColumnsTable().getColumnModel()
							.getColumn(i).setCellRenderer(kpr);
							tbl.getDataColumnsTable().getColumnModel()
							.getColumn(i).setResizable(true);

							tbl.getDataColumnsTable().getColumnModel()
							.getColumn(i)
							.setPreferredWidth(tblModel.getColumnWidth(i));

							tbl.getSummaryColumnsTable().getColumnModel()
							.getColumn(i)
							.setPreferredWidth(tblModel.getColumnWidth(i));

							tblSize += tblModel.getColumnWidth(i);
						}
					}

					tbl.setPreferredSize(new Dimension(tblSize + 10, 295));

				}
			}

		});
		return btnConfig;
	}

	/**
	 * Opens the search dialog over the current column layout and applies the accepted filter to
	 * documentList through the table model. The first time it starts from a filter on the
	 * DocNumber column when such a field exists, otherwise on no column; later it reuses the last
	 * accepted filter.
	 */
	private TIconedKeyButton getBtnFind() {

		btnFind = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getSearchIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnFind.setVirtualKey(locBtnDocList.getFindKey().getKeyDefinitions(),
				locContext, locBtnDocList.getFindKey().getKeyText());

		btnFind.setText("Wyszukaj");

		btnFind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (filterData == null) {
					filterData = new TUdrDataSourceDynamicTableFilter("",
							getDefaultFilterColumnName());
				}

				TVEDocumentListSearch tveDocumentListSearch = new TVEDocumentListSearch(
						locUiToolkit, locBtnDocList, tableProperties, filterData);

				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
						tveDocumentListSearch, true);

				if (tveDocumentListSearch.isAccepted()) {
					filterData = tveDocumentListSearch.getFilter();
					tblModel.filtr(filterData);
				}

			}

			// Field names are matched without regard to case and the first match wins.
			private String[] getDefaultFilterColumnName() {
				String[] filters = tableProperties.getFieldsName();
				for (int i = 0; i < filters.length; i++) {
					String string = filters[i];
					if (string.equalsIgnoreCase("DocNumber")) {
						return new String[] { string };
					}
				}

				return new String[] {};
			}

		});

		return btnFind;
	}

	/**
	 * Switches the navigation buttons between day/week and month mode and reloads: day mode shows
	 * the week buttons and loads currentDate's day, month mode hides them and loads the whole
	 * month containing currentDate.
	 */
	private void changeButtonsNames() {
		if (dayChoose) {
			btnPrevDay
			.setText(Messages.getInstance().getString(
					"TVEDocumentList.Poprz_dzien")); //$NON-NLS-1$
			btnPrevWeek.setVisible(true);
			btnNextWeek.setVisible(true);

			btnNextDay
			.setText(Messages.getInstance().getString(
					"TVEDocumentList.Nast_dzien")); //$NON-NLS-1$

			reloadToDay(currentDate);
		} else {
			btnPrevWeek.setVisible(false);

			btnPrevDay
			.setText(Messages.getInstance().getString(
					"TVEDocumentList.Poprzedni_miesiac")); //$NON-NLS-1$

			btnNextDay
			.setText(Messages.getInstance().getString(
					"TVEDocumentList.Nastepny_miesiac")); //$NON-NLS-1$

			btnNextWeek.setVisible(false);

			reloadToMonth(currentDate);
		}
	}

	/**
	 * Builds the east column: previous week, previous day, the filter button, next day and next
	 * week, then the optional date-type and order-status combos and the configuration button,
	 * stacked in one column. Multi-choose adds the day/month chooser on top; otherwise barcode
	 * search, when enabled, adds a button at the bottom.
	 */
	protected JPanel getPanDateBtns() {
		btnPrevWeek = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getUpIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnPrevWeek.setText(Messages.getInstance().getString(
				"TVEDocumentList.Poprz_tydzien")); //$NON-NLS-1$
		btnPrevWeek.setVirtualKey(locBtnDocList.getPrevDayKey()
				.getKeyDefinitions(), locContext, locBtnDocList.getPrevDayKey()
				.getKeyText());
		btnPrevWeek.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Moves currentDate back seven days in place and sets a one-day Beetwen filter on
				// it; time1 and time2 are the currentDate object itself, so the day loaded is the
				// moved date.
				currentDate.subtractDays(7);

				filtrData.setFiltrType(SelectFiltrData.Beetwen);
				filtrData.setTime1(currentDate);
				filtrData.setTime2(currentDate);

				reloadByFiltr();
			}
		});

		btnPrevDay = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getUpIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnPrevDay.setText(Messages.getInstance().getString(
				"TVEDocumentList.Poprz_dzien")); //$NON-NLS-1$
		btnPrevDay.setVirtualKey(locBtnDocList.getPrevDayKey()
				.getKeyDefinitions(), locContext, locBtnDocList.getPrevDayKey()
				.getKeyText());
		btnPrevDay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// In day mode this steps one day back through the filter; in month mode it jumps
				// to the first day of the previous month and reloads that month directly, leaving
				// filtrData unchanged.
				if (dayChoose) {
					currentDate.subtractDays(1);

					filtrData.setFiltrType(SelectFiltrData.Beetwen);
					filtrData.setTime1(currentDate);
					filtrData.setTime2(currentDate);

					reloadByFiltr();
				} else {
					try {

						// getPrevMonthDate gives day 1 of the month before, so month 1 of year Y
						// becomes month 12 of year Y-1.
						final IDateTime tmp = getPrevMonthDate(currentDate);
						currentDate = tmp;
						getNextMonthDate(tmp).subtractDays(1);
						reloadToMonth(currentDate);
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
				}
				// Runs after either branch, so even in month mode the title ends with the full day
				// in brackets.
				reloadTitleWindow(currentDate.toStringFormatted("yyyy-MM-dd"));
			}
		});

		btnNextDay = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getDownIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnNextDay.setText(Messages.getInstance().getString(
				"TVEDocumentList.Nast_dzien")); //$NON-NLS-1$
		btnNextDay.setVirtualKey(locBtnDocList.getNextDayKey()
				.getKeyDefinitions(), locContext, locBtnDocList.getNextDayKey()
				.getKeyText());
		btnNextDay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Mirror of the previous-day handler: one day forward through the filter, or the
				// first day of the next month in month mode.
				if (dayChoose) {
					currentDate.addDays(1);
					filtrData.setFiltrType(SelectFiltrData.Beetwen);
					filtrData.setTime1(currentDate);
					filtrData.setTime2(currentDate);

					reloadByFiltr();
				} else {
					try {
						final IDateTime tmp = getNextMonthDate(currentDate);
						currentDate = tmp;
						reloadToMonth(currentDate);
					} catch (final EInvalidDateTimeException ex) {
						ex.printStackTrace();
					}
				}

				reloadTitleWindow(currentDate.toStringFormatted("yyyy-MM-dd"));

			}
		});
		btnNextWeek = locUiToolkit.createIconedKeyButton(
				locBtnDocList.getDownIcon(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnNextWeek.setText(Messages.getInstance().getString(
				"TVEDocumentList.Nast_tydzien")); //$NON-NLS-1$
		btnNextWeek.setVirtualKey(locBtnDocList.getNextWeekKey()
				.getKeyDefinitions(), locContext, locBtnDocList
				.getNextWeekKey().getKeyText());
		btnNextWeek.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Seven days forward in place, loaded as a one-day Beetwen range on the moved
				// date.
				currentDate.addDays(7);
				filtrData.setFiltrType(SelectFiltrData.Beetwen);
				filtrData.setTime1(currentDate);
				filtrData.setTime2(currentDate);

				reloadByFiltr();
			}
		});

		// LABEL DLA FILTRA
		final Font oldLabelFont = locFontDocList.getFontLabel();
		// The filter button uses a bold version of the configured label font at the same size.
		final Font newLabelFont = new Font(oldLabelFont.getName(), Font.BOLD,
				oldLabelFont.getSize());
		final JPanel panLabels = new JPanel(new FlowLayout(FlowLayout.CENTER));

		if (locFindDateRangeIcon == null) {
			locFindDateRangeIcon = locBtnDocList.getYesIcon();
		}

		lbDayOfWeek = locUiToolkit.createIconedKeyButton(locFindDateRangeIcon,
				TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);

		lbDayOfWeek.setFont(newLabelFont);
		lbDayOfWeek.setText(Messages.getInstance().getString(
				"TVEDocumentList.Ustaw_filtr"));
		panLabels.add(lbDayOfWeek);

		// Opens the date-range dialog; the same listener class backs the filter button in
		// createPanelData.
		lbDayOfWeek.addActionListener(new TBtnFilterActionListener());

		final JPanel labPanel = new JPanel(new BorderLayout());
		labPanel.add(lbDayOfWeek, BorderLayout.CENTER);

		final JPanel butPanel = new JPanel(new SpringLayout());

		butPanel.add(btnPrevWeek);
		butPanel.add(btnPrevDay);
		butPanel.add(labPanel);
		butPanel.add(btnNextDay);
		butPanel.add(btnNextWeek);

		// The combos are appended in the order date type, internal-order status, customer-order
		// status, and each listener reloads at once on every change.
		if (showDateTypeOptions) {
			cbDateType = new JComboBox<String>(cbDateValueStr);
			cbDateType.addActionListener(new TLocCbDateTypeListener());

			butPanel.add(cbDateType);
		}

		if (isInternalOrderShowComboBox) {
			final JLabel lbOrderStatus = new JLabel(
					Messages.getInstance().getString(
							"TVEDocumentList.Status_zamowienia"),
							SwingConstants.LEFT); //$NON-NLS-1$

			lbOrderStatus.setForeground(Color.BLUE);
			butPanel.add(lbOrderStatus);

			cbInternalOrderStatus = new JComboBox<String>(cbInternalOrderStatusStr);
			cbInternalOrderStatus
			.addActionListener(new TLocCbInternalOrderStatusTypeListener());

			butPanel.add(cbInternalOrderStatus);
		}

		if (isOrderFromCustomer) {
			final JLabel lbOrderStatus = new JLabel(
					Messages.getInstance().getString(
							"TVEDocumentList.Status_zamowienia"),
							SwingConstants.LEFT); //$NON-NLS-1$

			lbOrderStatus.setForeground(Color.BLUE);

			butPanel.add(lbOrderStatus);

			cbOrderFromCustomerStatus = new JComboBox<String>(
					cbOrderFromCustomerStatusStr);
			cbOrderFromCustomerStatus
			.addActionListener(new TLocCbOrderFromCustomerStatusTypeListener());

			butPanel.add(cbOrderFromCustomerStatus);

		}

		butPanel.add(getBtnConfig());

		// Everything is stacked in a single column: as many rows as components, one column,
		// initial offsets of 6 and 5 and five-pixel gaps.
		TSpringUtilities.makeCompactGrid(butPanel,
				butPanel.getComponentCount(), 1, 6, 5, 5, 5);

		if (multiChoose) {
			final String sztDzien = Messages.getInstance().getString(
					"TVEDocumentList.Wyswietl_wedlug_dnia"); //$NON-NLS-1$
			final String sztmiesiac = Messages.getInstance().getString(
					"TVEDocumentList.Wyswietl_wedlug_miesiaca"); //$NON-NLS-1$

			final String[] items = { sztDzien, sztmiesiac };
			cbDni = new JComboBox<String>(items);
			cbDni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Index 0 is the day entry, so any other index switches to month mode.
					dayChoose = cbDni.getSelectedIndex() == 0;
					changeButtonsNames();
				}
			});

			final JPanel pan = new JPanel(new BorderLayout());

			pan.add(cbDni, BorderLayout.NORTH);
			pan.add(butPanel, BorderLayout.CENTER);

			return pan;
		} else if (withBarcodeSearch) {
			final TIconedKeyButton scanBtn = locUiToolkit
					.createIconedKeyButton(
							locBtnDocList.getBarcodeSearchIcon(),
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			scanBtn.setText("Szukaj po kodzie");

			scanBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Barcode search needs the accepter to implement
					// IMinimarketDocumentListSelectionAccepter, since any other accepter makes
					// this cast throw a ClassCastException. The container closes only when the
					// search reports completion and close-on-click is set.
					final boolean actionComplete = ((IMinimarketDocumentListSelectionAccepter) TVEDocumentList.this.listListener)
							.showSearchByBarcode();

					if (actionComplete && locCont != null
							&& listListener.isCloseOnClick() == true)
						locCont.close();
				}
			});

			final JPanel pnl = new JPanel(new BorderLayout());

			pnl.add(butPanel, BorderLayout.CENTER);
			pnl.add(scanBtn, BorderLayout.SOUTH);

			return pnl;
		} else {
			return butPanel;
		}

	}

	/**
	 * Creates the composite of a data table over TLocTableModel and a summary table over
	 * TLocSummaryTableModel. Auto-resize is off on both so the configured pixel widths hold, and
	 * the data table allows one selected row.
	 */
	private JTableComposite getTable() {
		tblModel = new TLocTableModel();
		tblSummaryModel = new TLocSummaryTableModel();

		tbl = TableFactory.createJTableCompositeWithSummary(tblModel,
				tblSummaryModel, ListSelectionModel.SINGLE_SELECTION);
		tbl.getDataColumnsTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tbl.getSummaryColumnsTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tbl.getDataColumnsTable().setOwnSortin(false);
		tbl.getDataColumnsTable().addMouseListener(new TblMouseListener());
		tbl.getDataColumnsTable().setFont(locFontDocList.getFontTable());

		// Row height is the table font size plus the configured extra, e.g. size 12 with an extra
		// of 8 gives 20-pixel rows.
		tbl.getDataColumnsTable().setRowHeight(
				locFontDocList.getFontTable().getSize()
				+ locFontDocList.getRowExtraSize());

		tbl.getDataColumnsTable().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);

		tbl.getDataColumnsTable().getTableHeader()
		.setFont(locFontDocList.getFontTextField());

		tbl.getDataScrollPane().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tbl.getDataScrollPane().setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		int tblSize = 0; // calkowita szerokosc tabeli

		// Adds a width-mirroring listener to every data column so the summary column under it
		// follows its width; the sum computed here only sizes the viewport.
		for (int i = 0; i < tbl.getDataColumnsTable().getColumnCount(); i++) {
			tblSize += tblModel.getColumnWidth(i);

			tbl.getDataColumnsTable().getColumnModel().getColumn(i)
			.addPropertyChangeListener(new TLocPropertyLengthListener(i));
		}

		// The viewport is as wide as all configured columns and ten rows tall.
		tbl.getDataColumnsTable().setPreferredScrollableViewportSize(
				new Dimension(tblSize, tbl.getDataColumnsTable()
						.getRowHeight() * 10));
		// Columns cannot be dragged, so view position i is always model column i, which the width
		// saving on accept and the print code rely on.
		tbl.getDataColumnsTable().getTableHeader().setReorderingAllowed(false);

		int tblSize2 = 0; // calkowita szerokosc tabeli

		for (int i = 0; i < tblModel.getColumnCount(); i++) {
			if (multiChoose && i == 0) {
				tblSize2 += 20;
				tbl.getDataColumnsTable().getColumnModel().getColumn(i)
				.setPreferredWidth(20);
			} else {
				final TCellRenderer kpr = new TCellRenderer(
						tblModel.getColumnJustify(i));

				tbl.getDataColumnsTable().getColumnModel().getColumn(i)
				.setCellRenderer(kpr);
				tbl.getSummaryColumnsTable().getColumnModel().getColumn(i)
				.setCellRenderer(kpr);

				tbl.getDataColumnsTable().getColumnModel().getColumn(i)
				.setResizable(true);

				tbl.getDataColumnsTable().getColumnModel().getColumn(i)
				.setPreferredWidth(tblModel.getColumnWidth(i));

				tblSize2 += tblModel.getColumnWidth(i);

			}
		}

		// The composite's preferred size is the column width sum plus ten pixels at a fixed height
		// of 295.
		tbl.setPreferredSize(new Dimension(tblSize2 + 10, 295));
		return tbl;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * A double click accepts the highlighted row, but only when the accept button is shown; single
	 * clicks do nothing here.
	 */
	private class TblMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if ((e.getClickCount() == 2) && isVisibleAcceptButton) {
				onBtnAccept();
			} else {
				return;
			}
		}
	}

	/**
	 * Turns the date settings in filtrData into a range for reloadToDay, then rewrites the title
	 * and all filter descriptions. All runs from a fixed early date to getMaxDate; Today loads
	 * today, or today onward when isAfterTodayDate is set; Beetwen loads time1 through time2
	 * inclusive; LastDay with 7 loads from seven days back to the end of today; FromDate runs from
	 * time1 to today or getMaxDate. Only Beetwen and plain Today update currentDate.
	 */
	private void reloadByFiltr() {
		switch (filtrData.getFiltrType()) {
		case All:
			try {
				reloadToDay(
						TDateTimeFactory.createDateTime(2000, 1, 1),
						getMaxDate(), false);
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
			break;
		case Today:
			final IDateTime today = TDateTimeFactory.createDateTime();

			if (filtrData.isAfterTodayDate) {
				reloadToDay(today, getMaxDate(), false);
			} else {
				reloadToDay(today);
			}
			break;
		case Beetwen:
			reloadToDay(filtrData.getTime1(), filtrData.getTime2(), true);
			break;
		case LastDay:
			final IDateTime fromDay = TDateTimeFactory.createDateTime();
			fromDay.subtractDays(filtrData.getLastDay());

			reloadToDay(
					fromDay,
					(filtrData.isAfterTodayDate ? getMaxDate()
							: TDateTimeFactory.createDateTime()), false);
			break;
		case FromDate:
			final IDateTime toDay = (filtrData.isAfterTodayDate ? getMaxDate()
					: TDateTimeFactory.createDateTime());
			reloadToDay(filtrData.getTime1(), toDay, false);
			break;
		default:
			break;
		}
		refreshData();
		refreshFilterParams();

		if (this.tbl != null) {
			tbl.getDataColumnsTable().refreshColumn();
		}
	}

	/**
	 * Rewrites the read-only descriptions from the current selections. Cashiers show "all" when
	 * something is selected and the selector reports all, the name for exactly one, otherwise a
	 * count that also covers zero. Products show a generic text for none, the name for one, a
	 * count for more. Documents show "all types" when the filter holds as many types as the list,
	 * one or two names, or a count.
	 */
	private void refreshFilterParams() {
		if (locOperatorSelectionList != null) {
			ISelectedItem selected = locOperatorSelectionList.getSelected();
			List<UdrIdentifier> selectedCashier = selected.getSelectedIds();
			boolean isSelectedAll = selected.isSelectedAll();
			if (selectedCashier.size() > 0 && isSelectedAll) {
				tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wszyscy_kasjerzy"));
			} else if (selectedCashier.size() == 1) {
				tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybrany_kasjer") + selected.getSelectedNames().get(0));
			} else {
				tfKasjer.setText(Messages.getInstance().getString("TVEDocumentSelectDate.Wybranych_kasjerow") + selectedCashier.size());
			}
		}

		if (tveProductList != null) {
			if (tveProductList.getSelectProductIdName().size() == 0) {
				tfProducts.setText("Wszystkie produkty");
			} else if (tveProductList.getSelectProductIdName().size() == 1) {
				tfProducts.setText(tveProductList.getSelectProductIdName().get(0));
			} else {
				tfProducts.setText("Wybrano towar\u00f3w: " + tveProductList.getSelectProductIdName().size());
			}
		}

		if (custDefContainer != null && custDefContainer.getPropCustDef().getCustomerId() != null) {
			tfCustomer.setText(custDefContainer.getPropCustDef().getCustomerName());
		} else {
			tfCustomer.setText("Wszyscy odbiorcy");
		}

		if (filter.docTypes.length == documentList.getDocumentTypes().length) {
			tfDocuments.setText("Wszystkie typy dokument\u00f3w");
		} else if (filter.docTypes.length == 1) {
			tfDocuments.setText(getDocumentName(filter.docTypes[0]));
		} else if (filter.docTypes.length == 2) {
			tfDocuments.setText(getDocumentName(filter.docTypes[0]) + "," + getDocumentName(filter.docTypes[1]));
		} else {
			tfDocuments.setText("Wybrano typy: " + filter.docTypes.length);
		}
	}

	/**
	 * Builds two texts from the date filter: a short value for the window title and a longer
	 * description for the date field, whose first letter is upper-cased. For Beetwen, equal
	 * formatted dates give the single-day "Z dnia:" text, while a real range uses the from/to
	 * message.
	 */
	private void refreshData() {
		String valueStr = "";
		String data = "";

		switch (filtrData.getFiltrType()) {
		case All:
			valueStr = Messages.getInstance().getString(
					"TVEDocumentList.Wszystkie"); //$NON-NLS-1$
			data = valueStr;
			break;
		case Today:
			valueStr = TDateTimeFactory.createDateTime().toStringFormatted(
					"yyyy-MM-dd"); //$NON-NLS-1$

			data = Messages.getInstance().getString("TVEDocumentSelectDate.Dzis") + " " + valueStr;
			break;
		case Beetwen:
			final String data1Szt = filtrData.getTime1().toStringFormatted(
					"yyyy-MM-dd"); //$NON-NLS-1$
			if (data1Szt.equalsIgnoreCase(filtrData.getTime2()
					.toStringFormatted("yyyy-MM-dd"))) { //$NON-NLS-1$
				valueStr = data1Szt;
				data = "Z dnia: " + data1Szt;
			} else {
				final String data2Szt = filtrData.getTime2()
						.toStringFormatted("yyyy-MM-dd"); //$NON-NLS-1$

				valueStr = Messages.getInstance().getString(
						"TVEDocumentList.Z_okresu_od")
						+ " " + data1Szt + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						Messages.getInstance().getString(
								"TVEDocumentList.Do")
								+ ": " + //$NON-NLS-1$
								//$NON-NLS-2$
								data2Szt;
				data = valueStr;
			}
			break;
		case LastDay:
			valueStr = Messages.getInstance().getString(
					"TVEDocumentList.Z_ostatnich_dni") + " " + //$NON-NLS-1$
					//$NON-NLS-2$
					filtrData.getLastDay().toString();

			data = valueStr;
			break;
		case FromDate:
			valueStr = Messages.getInstance().getString(
					"TVEDocumentList.Od") + //$NON-NLS-1$
					" " + filtrData.getTime1().toStringFormatted( //$NON-NLS-1$
							"yyyy-MM-dd");

			data = valueStr;
			break;
		}

		reloadTitleWindow(valueStr);
		tfData.setText(data.substring(0, 1).toUpperCase() + data.substring(1));
	}

	/**
	 * Far-future end for open-ended ranges; null is returned only when that date cannot be built.
	 */
	private IDateTime getMaxDate() {
		try {
			return TDateTimeFactory.createDateTime(9999, 1, 1);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The title becomes the main title with its trailing space, one more space and the given text
	 * in square brackets.
	 */
	private void reloadTitleWindow(final String time) {
		locCont.setTitle(mainTitle + " [" + time + "]"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Product selector used by the product panel and by the filter's getSelectedProductId; without
	 * it the filter reports an empty product list.
	 */
	public void setTVEProductList(final TVEProductList tveProductList) {
		this.tveProductList = tveProductList;
	}

	/**
	 * Has to be set before create(): the column count, the tick column and the day/month chooser
	 * all read it while the panels are built.
	 */
	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
	}

	/**
	 * Pre-ticks documents for multi-choose mode, keyed by identifier string; a document given
	 * twice keeps the later entry.
	 */
	public void setDocSelectedList(List<TDocumentSelected> docSelectedList) {
		for (TDocumentSelected doc : docSelectedList) {
			this.docSelectedMap.put(doc.getDocId().toString(), doc);
		}
	}

	/**
	 * Display names for the known document type codes, used by the document-type selector and
	 * description; any other code gives an empty string.
	 */
	private String getDocumentName(int type) {
		String result = "";
		switch (type) {
		case 1:
			result = "Paragon";
			break;
		case 8:
			result = "Zwrot do paragonu";
			break;
		case 9:
			result = "Faktura do paragonu";
			break;
		case 12:
			result = "Faktura do zwrotu do paragonu";
			break;
		case 13:
			result = "WZ Paragonowa";
			break;
		case 14:
			result = "WZ";
			break;
		case 15:
			result = "RW";
			break;
		case 31:
			result = "Faktura VAT";
			break;
		case 33:
			result = "Zam\u00f3wienie od odbiorcy";
			break;
		case 1001:
			result = "Dostawa zewn\u0119trzna";
			break;
		case 1002:
			result = "Dostawa wewn\u0119trzna";
			break;
		case 1003:
			result = "Zam\u00f3wienie wewn\u0119trzne";
			break;
		case 1004:
			result = "Rozb. dostawy wewn\u0119trznej";
			break;
		case 1005:
			result = "Remanent";
			break;
		case 1007:
			result = "Strata";
			break;
		case 1008:
			result = "Rozb. dostawy zewn\u0119trznej";
			break;
		case 1009:
			result = "Wydanie wewn\u0119trzne";
			break;
		case 1012:
			result = "Zam\u00f3wienie zewn\u0119trzne";
			break;
		case 1015:
			result = "Wydanie zewn\u0119trzne";
			break;
		}
		return result;

	}

	/**
	 * Print layout of the list: the shop-info header, a centred report title, a block of
	 * label/value parameter pairs and the table sections built from TableFormat, on a paper width
	 * of 1945 units fitted to the page. Building the header and parameter sections also fills
	 * printedHeaderData and printedParamsData, which the print data object reads back.
	 */
	protected class TDocumentListFormat implements IDocumentFormat {
		protected static final String secNameReportTitle = "ds_reportDescription";
		protected static final String fldNameReportTitle = "uf_reportName";

		protected static final String secNameReportParams = "ds_reportParams";
		protected static final String secNameReportHeader = "ds_ShopInfo";
		protected static final String secNameDataLine = "Data_abstract_TableLine";
		protected static final String secNameDataHeader = "Data_abstract_TableHeader";
		protected static final String secNameDataFooter = "Data_abstract_TableFooter";

		protected static final int stdPaperWidth = 1945;

		protected Font HeaderFooterFont = new Font("Tahoma", Font.BOLD, 8);
		protected Font DataFont = new Font("Tahoma", Font.PLAIN, 8);

		private int[] locColumnWidth = null;
		private String[] lokValues = null;
		private String[] lokDepiction = null;

		// konstruktor
		public TDocumentListFormat(int[] cSize, String[] values,
				String[] deptiction) {
			this.locColumnWidth = cSize;

			this.lokValues = values;
			this.lokDepiction = deptiction;
		}

		@Override
		public String[] getCopiesNames() {
			return new String[] { "..." };
		}

		@Override
		public boolean getFitToPageWidth() {
			return true;
		}

		/*
		 * Nagłówki
		 */

		public IDocumentFormatSection createReportHeaderSection() {
			// fillFields writes the shop values into printedHeaderData for this section; getField
			// looks them up with the section id joined to the field id by an underscore.
			final IDocumentFormatSection section = TShopInfoFormat.getSection();
			TShopInfoFormat.fillFields(section.getName(), printedHeaderData,
					shopInfo);
			return section;
		}

		// TYTUL RAPORTU --------
		public IDocumentFormatSection createReportTitleSection() {
			IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[1];
			final Font fieldFont = new Font("Tahoma", Font.BOLD, 12);

			// One dynamic field spanning the full paper width, 40 units from the top; getField
			// supplies its text as the accepter's print title.
			fields[0] = TDocumentFormatFactory.createTextDynamic(
					fldNameReportTitle, new Point(0, 40),
					EDocFieldAnchorType.atLeftTop, fieldFont, stdPaperWidth,
					EDocFormatTextJustify.Center);

			return TDocumentFormatFactory.createSection(secNameReportTitle,
					fields, 130, ESectionType.Basic);
		}

		// PARAMETRY RAPORTU -----

		public IDocumentFormatSection createReportParamsSection() {
			final String fldNameLabel = "uf_label";
			final String fldNameData = "uf_data";

			String paramName, paramNameText;

			// Two fields per parameter: label i at x 0 and value i at x 165, each pair 50 units
			// below the previous one, so the second parameter sits at y 50. The field names are
			// uf_label or uf_data plus the index, and the same names key the stored texts.
			IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[2
			                                                                 * lokValues.length];
			for (int i = 0; i < lokValues.length; i++) {
				// pole z opisem parametru
				paramName = fldNameLabel + String.valueOf(i);
				fields[i * 2] = TDocumentFormatFactory.createTextDynamic(
						paramName, new Point(0, i * 50),
						EDocFieldAnchorType.atLeftTop, DataFont, stdPaperWidth,
						EDocFormatTextJustify.Left);
				printedParamsData.put(paramName, lokDepiction[i]);

				// pole z wartością parametru
				paramNameText = fldNameData + String.valueOf(i);
				fields[i * 2 + 1] = TDocumentFormatFactory.createTextDynamic(
						paramNameText, new Point(165, i * 50),
						EDocFieldAnchorType.atLeftTop, DataFont, stdPaperWidth,
						EDocFormatTextJustify.Left);
				printedParamsData.put(paramNameText, lokValues[i]);
			}
			return TDocumentFormatFactory.createSection(secNameReportParams,
					fields, 100, ESectionType.Basic);
		}

		public IDocumentFormatSection[] createReportDataTableSection() {
			return TPrintTemplatesFactory.createBasicDynamicTableSection(
					new TableFormat());
		}

		/*
		 * Ogólne Sekcje
		 */
		@Override
		public IDocumentFormatSection[] getSections() {
			// Section order is header, title, parameters and then every table section, so the
			// array holds three plus the table count.
			final IDocumentFormatSection[] tables = createReportDataTableSection();
			final IDocumentFormatSection[] sections = new IDocumentFormatSection[3
			                                                                     + tables.length];
			sections[0] = createReportHeaderSection();
			sections[1] = createReportTitleSection();
			sections[2] = createReportParamsSection();
			for (int i = 0; i < tables.length; i++) {
				sections[3 + i] = tables[i];
			}
			return sections;
		}

		// BAZOWE WARTOSCI FORMATU -----------------------------------------------------------

		@Override
		public int getWidth() {
			return stdPaperWidth;
		}

		@Override
		public int getFormatVersion() {
			return 1;
		}

		// TABELE DANYCH ------------------------------------------------------------------

		protected class TableFormat extends ATableFormat {
			/**
			 * Only the data part has columns, one per data table column; any other column type
			 * reports none.
			 */
			@Override
			public int getColumnCount(PrintColumnType colType) {
				if (colType == PrintColumnType.Data) {
					return tbl.getDataColumnsTable().getColumnCount();
				} else {
					return 0;
				}
			}

			/**
			 * The printed width is three times the on-screen width captured at print time, e.g. an
			 * 80-pixel column prints 240 units wide.
			 */
			@Override
			public int getColumnWidth(int colNum, PrintColumnType colType) {
				return 3 * locColumnWidth[colNum];
			}

			@Override
			public int getFooterBorder(int colNum, PrintColumnType colType) {
				return 0;
			}

			@Override
			public int getDataRowsDistance() {
				return 0;// dodatkowa odległość
			}

			@Override
			public EDocFormatTextJustify getDataTextOrientation(int colNum,
					PrintColumnType colType) {
				// With multi-choose the checkbox column 0 has no justify entry, so data column n
				// maps to justify index n - 1; column 0 itself is centred.
				switch (tblModel.getColumnJustify(colNum)) {
				case SwingConstants.LEFT:
					return EDocFormatTextJustify.Left;

				case SwingConstants.RIGHT:
					return EDocFormatTextJustify.Right;

				default:
					return EDocFormatTextJustify.Center;
				}
			}

			@Override
			public EDocFormatTextJustify getFooterTextOrientation(int colNum,
					PrintColumnType colType) {
				// Footer cells use the same alignment as the data in their column.
				return getDataTextOrientation(colNum, colType);
			}

			@Override
			public Font getDataFont(int colNum, PrintColumnType colType) {
				return DataFont;
			}

			@Override
			public Font getFooterFont(int colNum, PrintColumnType colType) {
				return HeaderFooterFont;
			}

			@Override
			public Font getHeaderFont(int colNum, PrintColumnType colType) {
				return HeaderFooterFont;
			}
		}
	}

	/**
	 * Feeds values to the print engine: single fields come from the maps filled while the format
	 * built its sections, and repeated fields are read from the on-screen data and summary tables,
	 * so the printout shows the currently loaded and filtered rows with their totals.
	 */
	protected class TDocumentListPrintData implements IDocumentPrintData {

		public String getHeaderFieldValue(String obId) {
			return printedHeaderData.get(obId);
		}

		public String getParamsFieldValue(String label) {
			return printedParamsData.get(label);
		}

		@Override
		public String getField(String secID, String obID) {
			// Unknown sections and fields give an empty string, while a header key missing from
			// the map gives null.
			String result = "";

			if (secID.equals(TDocumentListFormat.secNameReportHeader)) {
				result = getHeaderFieldValue(secID + "_" + obID);
			}
			if (secID.equals(TDocumentListFormat.secNameReportTitle)) {
				if (obID.equals(TDocumentListFormat.fldNameReportTitle)) {
					result = listListener.getPrintTitle();
				}
			}
			if (secID.equals(TDocumentListFormat.secNameReportParams)) {
				result = getParamsFieldValue(obID);
			}
			return result;
		}

		/**
		 * BigDecimal prints with two fixed decimals, e.g. 12.5 becomes 12.50; Double uses two
		 * decimals without trailing zeros; other values use toString. The class is compared
		 * exactly, so subclasses fall through to toString, and a null value ends in the catch and
		 * prints as empty.
		 */
		private String convertToText(Object o) {
			try {
				if (o.getClass().equals(BigDecimal.class)) {
					return TNumbersFactory.createNumber((BigDecimal) o)
							.toStringFormatted("0.00");
				} else if (o.getClass().equals(Double.class)) {
					return TNumbersFactory.createNumber(((Double) o).doubleValue())
							.toStringFormattedNoTrailingZeros(2);
				} else {
					return o.toString();
				}
			} catch (NullPointerException ex) {
				return "";
			}
		}

		@Override
		public String getFieldRepeatable(String secID, int rec, int repVal,
				String obID) {
			// The column index comes from the final character of obID alone, so an id ending in 3
			// maps to column 3 and only indices 0 to 9 can be addressed.
			final int col = Integer.parseInt(
					obID.substring(obID.length() - 1, obID.length()), 10);
			if (secID.equals(TDocumentListFormat.secNameDataHeader)) {
				return tbl.getDataColumnsTable().getColumnName(col);
			}
			if (secID.equals(TDocumentListFormat.secNameDataLine)) {
				return convertToText(tbl.getDataColumnsTable().getValueAt(rec,
						col));
			}
			if (secID.equals(TDocumentListFormat.secNameDataFooter)) {
				return convertToText(tbl.getSummaryColumnsTable().getValueAt(
						rec, col));
			} else {
				return "";
			}
		}

		@Override
		public int getSectionRepetitionX(String sectionName) {
			return 1; // bez znaczenia
		}

		@Override
		public int getSectionRepetitionY(String sectionName) {
			// Only the data line repeats, once per table row.
			if (sectionName.equals(TDocumentListFormat.secNameDataLine)) {
				return tbl.getDataColumnsTable().getRowCount();
			} else {
				return 1; // bez znaczenia
			}
		}

		@Override
		public boolean isSubsectionVisible(String sectionName) {
			return false; // bez znaczenia
		}

		@Override
		public Image getImage(String sectionName, String fieldName) {
			return null; // bez znaczenia
		}
	}

	/**
	 * Returns day 1 of the month before date's month, without time; month 1 rolls back to month 12
	 * of the previous year, and date itself is left unchanged.
	 */
	public IDateTime getPrevMonthDate(IDateTime date)
			throws EInvalidDateTimeException {
		final IDateTime tmp = TDateTimeFactory.createDateTime();
		if (date.getMonth() > 1) {
			tmp.setDate(date.getYear(), date.getMonth() - 1, 1);
		} else {
			tmp.setDate(date.getYear() - 1, 12, 1);
		}

		return tmp.asDateOnly();
	}

	/**
	 * Returns day 1 of the month after date's month, without time, rolling month 12 over to month
	 * 1 of the next year.
	 */
	public IDateTime getNextMonthDate(IDateTime date)
			throws EInvalidDateTimeException {
		final IDateTime tmp = TDateTimeFactory.createDateTime();
		if (date.getMonth() < 12) {
			tmp.setDate(date.getYear(), date.getMonth() + 1, 1);
		} else {
			tmp.setDate(date.getYear() + 1, 1, 1);
		}

		return tmp.asDateOnly();
	}

	/**
	 * The selected index maps straight into cbDateValue, so the combo and the array must stay in
	 * the order createCbTimeValue built.
	 */
	private class TLocCbDateTypeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			documentListDateType = cbDateValue[cbDateType.getSelectedIndex()];
			reloadByFiltr();
		}
	}

	/**
	 * Table model that reads cells straight from documentList. In multi-choose mode a tick column
	 * sits at index 0, so view column n maps to field n - 1 of tableProperties; otherwise columns
	 * map one to one.
	 */
	private class TLocTableModel extends AbstractTableModel implements
	ITableModelExtended {

		private static final long serialVersionUID = -8368925456354073583L;

		/**
		 * Field name of the last sort and its direction, used to toggle the direction on repeated
		 * sorts of the same field.
		 */
		private String sortCol = null;
		private boolean direction;

		@Override
		public int getColumnCount() {

			return (multiChoose ? tableProperties.getColumnNames().length + 1
					: tableProperties.getColumnNames().length);
		}

		@Override
		public int getColumnDataOrdering(int columnNumber) {
			return 0;
		}

		/**
		 * Only the tick column is editable; other cells use AbstractTableModel's default, which is
		 * read-only.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (multiChoose && columnIndex == 0) {
				return true;
			} else {
				return super.isCellEditable(rowIndex, columnIndex);
			}
		}

		@Override
		public IBasicColumn getBasicColumn(final int column) {
			return new IBasicColumn() {
				@Override
				public String getVisibleName() {
					return TLocTableModel.this.getColumnName(column);
				}

				@Override
				public String getGroupName(final int locGroupLevel) {
					return "";
				}

				@Override
				public boolean isDecimalSeparator() {
					return false;
				}

				@Override
				public String getSummary(final int row) {
					return "";
				}

			};
		}

		/**
		 * Sorts documentList by the field at this index. The very first sort uses direction false
		 * on column 0 and true elsewhere, sorting the same field again flips the direction, and a
		 * different field starts at true. With fewer than two rows the direction is remembered but
		 * nothing is sorted or refreshed.
		 */
		@Override
		public void sortByColumnNr(int column) {
			final String[] fieldsName = tableProperties.getFieldsName();
			if (column < fieldsName.length) {
				if (sortCol == null) {
					if (column == 0) {
						direction = false;
					} else {
						direction = true;
					}
				} else if (sortCol.equalsIgnoreCase(fieldsName[column])) {
					direction = !direction;
				} else {
					direction = true;
				}
				sortCol = fieldsName[column];
				if (documentList.getRowCount() > 1) {
					try {
						documentList.sortByColumn(fieldsName[column],
								direction);
					} catch (UdrException e) {
						e.printStackTrace();
					}
					fireTableDataChanged();
				}
			}
		}

		/**
		 * Both models refresh because the summary totals are computed over the same filtered list.
		 */
		public void filtr(final TUdrDataSourceDynamicTableFilter filter) {
			documentList.setFiltr(filter);
			fireTableDataChanged();
			tblSummaryModel.fireTableDataChanged();
		}

		/**
		 * A structure change makes JTable rebuild its columns from the model, so callers have to
		 * reapply renderers and widths afterwards.
		 */
		public void update() {
			fireTableStructureChanged();
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return documentList.getCount();
		}

		/**
		 * A tick adds the document to docSelectedMap under its identifier string together with its
		 * DocNumber, and clearing the tick removes it. Lists without a DocId field use ReceiptId
		 * as the identifier.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if ((multiChoose ? columnIndex - 1 : columnIndex) == -1) {
				try {
					String tag = "DocId";
					if (!documentList.hasField("DocId")) {
						tag = "ReceiptId";
					}

					UdrIdentifier id = documentList.getValueAsIdentifier(
							rowIndex, tag);
					if ((Boolean) aValue) {
						String docNumer = documentList.getValueAsString(
								rowIndex, "DocNumber");

						docSelectedMap.put(id.toString(),
								new TDocumentSelected(id, docNumer));
					} else {
						docSelectedMap.remove(id.toString());
					}
				} catch (UdrException e) {
					e.printStackTrace();
				}
			} else {
				super.setValueAt(aValue, rowIndex, columnIndex);
			}
		}

		/**
		 * Formats each cell by the field name of its column: date fields go through IDateTime with
		 * day-first formats, money totals become two-decimal strings or BigDecimals, integers stay
		 * numbers, and names not listed return the raw object. The tick column reports whether the
		 * row's identifier is in docSelectedMap. A NumberFormatException shows as that word in the
		 * cell; a UdrException is printed and shows as UdrException.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {

			try {
				final int column = multiChoose ? columnIndex - 1 : columnIndex;
				if (column == -1) {
					String tag = "DocId";
					if (!documentList.hasField("DocId")) {
						tag = "ReceiptId";
					}

					UdrIdentifier id = documentList.getValueAsIdentifier(
							rowIndex, tag);
					if (docSelectedMap.containsKey(id.toString())) {
						return true;
					} else {
						return false;
					}
				} else {
					// Names are compared without regard to case and the first matching branch
					// wins.
					if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ShiftStart") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date
								.toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ShiftStop") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date
								.toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("SysNumber") == 0) {
						return documentList.getValueAsInteger(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ReportDate") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date
								.toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("OperationDate") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date
								.toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Total") == 0) {
						return TNumbersFactory.createNumber(
								documentList.getValueAsBigDecimal(rowIndex,
										tableProperties.getFieldsName()[column]))
										.toStringFormatted("0.00");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("TotalValue") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("TotalBrutto") == 0) {
						// Falls back to the ReceiptTotal field when TotalBrutto cannot be read
						// from this list.
						try {
							return documentList.getValueAsBigDecimal(rowIndex,
									tableProperties.getFieldsName()[column]);
						} catch (Exception e) {
							return documentList.getValueAsBigDecimal(rowIndex,
									"ReceiptTotal");
						}
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("TotalNetto") == 0) {
						return documentList.getValueAsBigDecimal(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("TotalVat") == 0) {
						return documentList.getValueAsBigDecimal(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("DocNumber") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Type") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("OperatorName") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("DocTime") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date.toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ReceiptDate") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date.toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ReceiptTotal") == 0) {
						return TNumbersFactory.createNumber(
								documentList.getValueAsBigDecimal(rowIndex,
										tableProperties.getFieldsName()[column]))
										.toStringFormatted("0.00");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Comment") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ShopNumber") == 0) {
						// Shop numbers of zero or less are shown as an empty cell.
						if (documentList.getValueAsInteger(rowIndex,
								tableProperties.getFieldsName()[column]) > 0) {
							return documentList.getValueAsInteger(rowIndex,
									tableProperties.getFieldsName()[column]);
						} else {
							return "";
						}
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("IssueDateTime") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date.toStringFormatted("dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Additional") == 0) {

						// Reads a separate updatedbypcm field: 0 and unknown values give an empty
						// cell, 1 and 2 each give their own message.
						final int updateByPCMmatkeType = documentList
								.getValueAsInteger(rowIndex, "updatedbypcm");
						switch (updateByPCMmatkeType) {
						case 0:
							return "";
						case 1:
							return Messages
									.getInstance()
									.getString(
											"TVEDocumentList.Nowa_zmiana_w_PC_MARKET");
						case 2:
							return Messages.getInstance().getString(
									"TVEDocumentList.Zmieniony_w_PC_Market");

						default:
							return "";
						}

					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("LastUpdate") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date
								.toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ExternalDocNumber") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Status") == 0) {
						// Types 1003 and 33 get a status name from TLibConstans; other types, or a
						// failure reading Type, show the stored value.
						try {
							if (documentList.getValueAsInteger(rowIndex, "Type")
									.intValue() == 1003) {
								return TLibConstans.convertStatusToName(
										1003,
										documentList.getValueAsInteger(
												rowIndex, "Status"));
							} else if (documentList.getValueAsInteger(rowIndex,
									"Type").intValue() == 33) {
								return TLibConstans.convertStatusToName(
										33,
										documentList.getValueAsInteger(
												rowIndex, "Status"));
							} else {
								return documentList
										.getValueAsObject(
												rowIndex,
												tableProperties
												.getFieldsName()[column]);
							}

						} catch (Exception e) {
							return documentList.getValueAsObject(rowIndex,
									tableProperties.getFieldsName()[column]);
						}
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("PaymentFormNames") == 0) {

						// Joins the distinct payment form names of the row's PaymentForm table
						// with ", " and drops the final separator; names A, B, A give two entries,
						// in HashSet order rather than table order. Any error gives an empty cell.
						try {
							final UdrTable tabele = documentList.getValueAsTable(
									rowIndex, "PaymentForm");
							if (tabele == null) {
								return "";
							}

							HashSet<String> nazwy = new HashSet<String>();

							for (int i = 0; i < tabele.getCount(); i++) {
								UdrStruct struct = (UdrStruct) tabele
										.getValue(i);

								nazwy.add(struct
										.getFieldStringValue("paymentformname"));
							}

							String nazwyStr = "";

							for (String nazwa : nazwy) {
								nazwyStr += nazwa + ", ";
							}

							if (nazwyStr.length() > 0) {
								nazwyStr = nazwyStr.substring(0,
										nazwyStr.length() - 2);
							}

							return nazwyStr;
						} catch (Exception e) {
							return "";
						}

					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("CurrencyNames") == 0) {

						try {
							
							final UdrTable tabele = documentList.getValueAsTable(
									rowIndex, "PaymentForm");
							if (tabele == null) {
								return "";
							}

							HashSet<String> nazwy = new HashSet<String>();

							for (int i = 0; i < tabele.getCount(); i++) {
								UdrStruct struct = (UdrStruct) tabele
										.getValue(i);

								INumber liczba = TNumbersFactory.createNumber(struct
												.getFieldBigDecimalValue("value"));

								// Only payment entries with a positive value add their currency,
								// so zero and negative entries are left out.
								if (liczba.isPositive()) {
									nazwy.add(struct
											.getFieldStringValue("currencyname"));
								}
							}

							String nazwyStr = "";

							for (String nazwa : nazwy) {
								nazwyStr += nazwa + ", ";
							}

							if (nazwyStr.length() > 0) {
								nazwyStr = nazwyStr.substring(0,
										nazwyStr.length() - 2);
							}

							return nazwyStr;
						} catch (Exception e) {
							return "";
						}

					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("FiscalReportTotalVat") == 0) {
						return documentList.getValueAsBigDecimal(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("FiscalReportNumber") == 0) {
						return documentList.getValueAsInteger(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("ReceiptCount") == 0) {
						return documentList.getValueAsInteger(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("FiscalReportDate") == 0) {
						final IDateTime date = TDateTimeFactory
								.createDateTime(documentList.getValueAsDate(
										rowIndex,
										tableProperties.getFieldsName()[column]));
						return date
								.toStringFormatted(" dd.MM.yyyy  HH:mm:ss");
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("TaxPayerName") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Text1") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Text2") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Text3") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("Text4") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else if (tableProperties.getFieldsName()[column]
							.compareToIgnoreCase("RoomReservationId") == 0) {
						return documentList.getValueAsString(rowIndex,
								tableProperties.getFieldsName()[column]);
					} else {
						return documentList.getValueAsObject(rowIndex,
								tableProperties.getFieldsName()[column]);
					}
				}

			} catch (final NumberFormatException ex) {

				return "NumberFormatException";
			} catch (final UdrException e) {

				e.printStackTrace();
			}
			return "UdrException";
		}

		/**
		 * Justification of a view column, with the tick column centred.
		 */
		int getColumnJustify(int column) {
			column = multiChoose ? column - 1 : column;
			if (column == -1) {
				return SwingConstants.CENTER;
			} else {
				return tableProperties.getColumnJustifies()[column];
			}
		}

		@Override
		public String getColumnName(int column) {
			column = multiChoose ? column - 1 : column;
			if (column == -1) {
				return "";
			} else {
				return tableProperties.getColumnNames()[column];
			}
		}

		/**
		 * The class comes from row 0's value; for the tick column that is Boolean, which gives
		 * JTable's check-box renderer and editor.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		/**
		 * The tick column reports 10 here, while getTable and the config button give it a
		 * preferred width of 20.
		 */
		public int getColumnWidth(int column) {
			column = multiChoose ? column - 1 : column;
			if (column == -1) {
				return 10;
			} else {
				return tableProperties.getColumnWidths()[column];
			}
		}
	}

	/**
	 * One-row model of column totals over documentList, with the same column mapping as the data
	 * model. Sums are recomputed over every row on each cell read, and an empty list gives empty
	 * cells.
	 */
	private class TLocSummaryTableModel extends AbstractTableModel implements
	ITableModelExtended {

		private static final long serialVersionUID = 7544067295610681780L;

		@Override
		public int getColumnCount() {

			return (multiChoose ? tableProperties.getColumnNames().length + 1
					: tableProperties.getColumnNames().length);
		}

		@Override
		public int getColumnDataOrdering(int columnNumber) {
			return 0;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (multiChoose && columnIndex == 0) {
				return true;
			} else {
				return super.isCellEditable(rowIndex, columnIndex);
			}
		}

		@Override
		public IBasicColumn getBasicColumn(final int column) {
			return new IBasicColumn() {
				@Override
				public String getVisibleName() {
					return TLocSummaryTableModel.this.getColumnName(column);
				}

				@Override
				public String getGroupName(final int locGroupLevel) {
					return "";
				}

				@Override
				public boolean isDecimalSeparator() {
					return false;
				}

				@Override
				public String getSummary(final int row) {
					return "";
				}

			};
		}

		@Override
		public void sortByColumnNr(int column) {

		}

		public void update() {
			fireTableStructureChanged();
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (documentList.getCount() == 0) {
				return "";
			}
			try {
				final int column = multiChoose ? columnIndex - 1 : columnIndex;
				String columnName = "";
				// The tick column checks only the first row's identifier; either way its cell ends
				// up empty, because columnName stays blank.
				if (column == -1) {
					String tag = "DocId";
					if (!documentList.hasField("DocId")) {
						tag = "ReceiptId";
					}

					UdrIdentifier id = documentList.getValueAsIdentifier(
							rowIndex, tag);
					if (docSelectedMap.containsKey(id.toString())) {
						return "";
					}
				} else {
					columnName = tableProperties.getFieldsName()[column];
				}
				// TotalBrutto sums that field over all rows, or ReceiptTotal when the field cannot
				// be read; rows of 10.00 and 2.50 give 12.50.
				if (columnName.compareToIgnoreCase("TotalBrutto") == 0) {
					try {

						INumber suma = TNumbersFactory.ZERO;

						for (int i = 0; i < documentList.getCount(); i++) {
							suma = suma.add(TNumbersFactory
									.createNumber(documentList
											.getValueAsBigDecimal(i,
													columnName)));
						}

						return suma.toStringFormatted("0.00");
					} catch (Exception e) {
						INumber suma = TNumbersFactory.ZERO;

						for (int i = 0; i < documentList.getCount(); i++) {
							suma = suma.add(TNumbersFactory
									.createNumber(documentList
											.getValueAsBigDecimal(i,
													"ReceiptTotal")));
						}

						return suma.toStringFormatted("0.00");
					}
				} else if (columnName.compareToIgnoreCase("TotalVat") == 0) {

					// The VAT total is the TotalBrutto sum minus the TotalNetto sum, not a sum of
					// the TotalVat field; brutto 123.00 and netto 100.00 give 23.00.
					INumber sumaB = TNumbersFactory.ZERO;
					INumber sumaN = TNumbersFactory.ZERO;

					for (int i = 0; i < documentList.getCount(); i++) {
						sumaB = sumaB.add(TNumbersFactory
								.createNumber(documentList.getValueAsBigDecimal(
										i, "TotalBrutto")));
						sumaN = sumaN.add(TNumbersFactory
								.createNumber(documentList.getValueAsBigDecimal(
										i, "TotalNetto")));
					}

					return sumaB.subtract(sumaN).toStringFormatted("0.00");

				} else if (columnName.compareToIgnoreCase("Total") == 0
						|| columnName.compareToIgnoreCase("TotalValue") == 0
						|| columnName.compareToIgnoreCase("TotalNetto") == 0
						|| columnName.compareToIgnoreCase("ReceiptTotal") == 0) {
					// Plain sums for Total, TotalValue, TotalNetto and ReceiptTotal; any other
					// column shows an empty total.
					INumber suma = TNumbersFactory.ZERO;

					for (int i = 0; i < documentList.getCount(); i++) {
						suma = suma.add(TNumbersFactory
								.createNumber(documentList.getValueAsBigDecimal(
										i, columnName)));
					}

					return suma.toStringFormatted("0.00");
				} else {
					return "";
				}

			} catch (final UdrException e) {
				return "UdrException";
			}
		}

		@Override
		public String getColumnName(int column) {
			column = multiChoose ? column - 1 : column;
			if (column == -1) {
				return "";
			} else {
				return tableProperties.getColumnNames()[column];
			}
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

	}

	/**
	 * Parallel per-column arrays: index i of each describes the same column as title, record field
	 * name, width in pixels and Swing justification constant. The arrays are stored as given.
	 */
	class TableProperties {

		private String[] columnNames;
		private int[] columnJustifies;
		private int[] columnWidths;
		private String[] fieldsName;

		TableProperties(String[] columnNames, String[] fieldsName,
				int[] columnWidths, int[] columnJustifies) {
			this.columnNames = columnNames;
			this.fieldsName = fieldsName;
			this.columnWidths = columnWidths;
			this.columnJustifies = columnJustifies;
		}

		public String[] getColumnNames() {
			return columnNames;
		}

		public int[] getColumnJustifies() {
			return columnJustifies;
		}

		public int[] getColumnWidths() {
			return columnWidths;
		}

		public String[] getFieldsName() {
			return fieldsName;
		}

	}

	/*********************************************
	 * Filtry listy dokumentów
	 *********************************************/

	class TPropertyCustomerDefContainer {
		/**
		 * Keeps the three customer selector inputs together so they can be handed to the filter
		 * dialog as one object.
		 */
		private IPropertyCustomerDef propCustDef = null;
		private IVECustomerListConfig listConfig = null;
		private IVECustomerListColumnConfig customerConfig = null;

		public TPropertyCustomerDefContainer(IPropertyCustomerDef propCustDef,
				IVECustomerListConfig listConfig,
				IVECustomerListColumnConfig customerConfig) {
			this.propCustDef = propCustDef;
			this.listConfig = listConfig;
			this.customerConfig = customerConfig;
		}

		/**
		 * @return the propCustDef
		 */
		public IPropertyCustomerDef getPropCustDef() {
			return propCustDef;
		}

		/**
		 * @return the listConfig
		 */
		public IVECustomerListConfig getListConfig() {
			return listConfig;
		}

		/**
		 * @return the customerConfig
		 */
		public IVECustomerListColumnConfig getCustomerConfig() {
			return customerConfig;
		}

	}

	/**
	 * Mirrors column widths: on any property change of a data column, the summary column at the
	 * same index takes that column's preferred width.
	 */
	protected class TLocPropertyLengthListener implements PropertyChangeListener {

		int columnNr = 0;

		TLocPropertyLengthListener(int columnNr) {
			this.columnNr = columnNr;
		}

		@Override
		public void propertyChange(PropertyChangeEvent arg0) {
			int columnLength = tbl.getDataColumnsTable().getColumnModel()
					.getColumn(columnNr).getPreferredWidth();
			tbl.getSummaryColumnsTable().getColumnModel().getColumn(columnNr)
			.setPreferredWidth(columnLength);
		}
	}

	/**
	 * Stores the chosen status in the filter, null for the first entry, and reloads.
	 */
	private class TLocCbInternalOrderStatusTypeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			filter.internalOrderStatusType = cbInternalOrderStatusValue[cbInternalOrderStatus
			                                                            .getSelectedIndex()];
			reloadByFiltr();
		}
	}

	private class TLocCbOrderFromCustomerStatusTypeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Index into the nine-entry value array; entry 0 sets the status to null.
			filter.orderFromCustomerStatusType = cbOrderFromCustomerStatusValue[cbOrderFromCustomerStatus
			                                                                    .getSelectedIndex()];
			reloadByFiltr();
		}
	}

	/**
	 * Klasa odpowiedzialna za filtrowanie listy dokumentów
	 */
	private class TDocumentListFilter implements
	IDocumentList.IDocumentListFilter {

		// status zamówień
		private OrderInternalStatusType internalOrderStatusType = null;
		/**
		 * Status restrictions; they stay null until a status combo picks an entry other than the
		 * first.
		 */
		private OrderFromCustomerStatusType orderFromCustomerStatusType = null;

		/**
		 * Cashier ids set by the cashier panel and the filter dialog; starts empty.
		 */
		private List<UdrIdentifier> selectedCashierId = new ArrayList<UdrIdentifier>();

		// tablica zawierajaca listę typów dokumentów, które mają być wyświetlone
		// na liście
		private int[] docTypes = new int[] {};

		/**
		 * Starts with all the list's document types, which refreshFilterParams reports as all
		 * types.
		 */
		TDocumentListFilter() {
			docTypes = listListener.getList().getDocumentTypes();
		}

		@Override
		public List<UdrIdentifier> getSelectedCashierId() {
			return this.selectedCashierId;
		}

		@Override
		public OrderInternalStatusType getInternalOrderStatusType() {
			return this.internalOrderStatusType;
		}

		@Override
		public OrderFromCustomerStatusType getOrderFromCustomerStatusType() {
			return this.orderFromCustomerStatusType;
		}

		/**
		 * Product ids are read from the product selector on each call, so a selection made there
		 * counts at the next reload.
		 */
		@Override
		public List<UdrIdentifier> getSelectedProductId() {
			if (tveProductList != null) {
				return tveProductList.getSelectProductIdList();
			} else {
				return new ArrayList<UdrIdentifier>();
			}
		}

		@Override
		public int[] getDocTypes() {
			return this.docTypes;
		}
	}

	/**
	 * Ustawienia filtra dat listy dokumentów
	 */
	protected class TSelectFiltrData {

		/**
		 * Today is the default when no stored setting exists or it cannot be parsed.
		 */
		private SelectFiltrData filtrType = SelectFiltrData.Today;

		private IDateTime time1 = null;
		private IDateTime time2 = null;
		private Integer lastDay = null;
		/**
		 * When true, Today, LastDay and FromDate run to getMaxDate instead of ending today.
		 */
		private boolean isAfterTodayDate = false;

		/**
		 * Empty settings that duplicate fills field by field.
		 */
		TSelectFiltrData() {
		}

		/**
		 * Parses the stored setting as semicolon-separated parts: the type name, its arguments and
		 * an optional trailing Y for an open end. LastDay;7;Y gives LastDay with 7 days reaching
		 * past today, and Beetwen takes two dd.MM.yyyy dates. A parse error is printed and leaves
		 * the fields set up to that point, so the type may already have changed.
		 */
		TSelectFiltrData(ISelectDateController selectFiltrDataContoller) {
			if (selectFiltrDataContoller != null) {
				try {
					String value = selectFiltrDataContoller.readSelectDate();
					if (value != null) {
						String[] fValues = value.split(";");
						if (fValues[0].equalsIgnoreCase("All")) {
							filtrType = SelectFiltrData.All;
						} else if (fValues[0].equalsIgnoreCase("Today")) {
							filtrType = SelectFiltrData.Today;
							if (fValues.length == 2
									&& fValues[1].equalsIgnoreCase("Y")) {
								isAfterTodayDate = true;
							}
						} else if (fValues[0].equalsIgnoreCase("LastDay")) {
							filtrType = SelectFiltrData.LastDay;
							lastDay = Integer.valueOf(fValues[1]);
							if (fValues.length == 3
									&& fValues[2].equalsIgnoreCase("Y")) {
								isAfterTodayDate = true;
							}
						} else if (fValues[0].equalsIgnoreCase("FromDate")) {
							filtrType = SelectFiltrData.FromDate;
							time1 = TDateTimeFactory.createDateTime(
									"dd.MM.yyyy", fValues[1]);
							if (fValues.length == 3
									&& fValues[2].equalsIgnoreCase("Y")) {
								isAfterTodayDate = true;
							}
						} else if (fValues[0].equalsIgnoreCase("Beetwen")) {
							filtrType = SelectFiltrData.Beetwen;
							time1 = TDateTimeFactory.createDateTime(
									"dd.MM.yyyy", fValues[1]);
							time2 = TDateTimeFactory.createDateTime(
									"dd.MM.yyyy", fValues[2]);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}

		/**
		 * Resets to LastDay with no day count and a closed end.
		 */
		void clearFiltr() {
			this.setFiltrType(SelectFiltrData.LastDay);
			this.time1 = null;
			this.time2 = null;
			this.lastDay = null;
			this.isAfterTodayDate = false;
		}

		public IDateTime getTime1() {
			return time1;
		}

		public void setTime1(IDateTime time1) {
			this.time1 = time1;
		}

		public IDateTime getTime2() {
			return time2;
		}

		public void setTime2(IDateTime time2) {
			this.time2 = time2;
		}

		public Integer getLastDay() {
			return lastDay;
		}

		public void setLastDay(Integer lastDay) {
			this.lastDay = lastDay;
		}

		public SelectFiltrData getFiltrType() {
			return filtrType;
		}

		public void setFiltrType(SelectFiltrData filtrType) {
			this.filtrType = filtrType;
		}

		public boolean isAfterTodayDate() {
			return isAfterTodayDate;
		}

		/**
		 * Ustawia, czy zakres dat ma sięgać poza dzień dzisiejszy
		 * 
		 * @param isAfterTodayDate
		 */
		public void setAfterTodayDate(boolean isAfterTodayDate) {
			this.isAfterTodayDate = isAfterTodayDate;
		}

		/**
		 * Encodes the current settings through TDbLibOperatorConfig.encodeFiltr for storage.
		 */
		public String toStingParamValueDb() {
			return TDbLibOperatorConfig.encodeFiltr(filtrType, lastDay, time1,
					time2, isAfterTodayDate);
		}

		/**
		 * Zwraca kopię aktualnie używanych ustawień
		 */
		public TSelectFiltrData duplicate() {
			// Creates the dates through TDateTimeFactory from the current ones instead of sharing
			// the references; the filter dialog edits such a copy and the live settings are
			// replaced by another copy only on accept.
			TSelectFiltrData duplicated = new TSelectFiltrData();

			duplicated.filtrType = this.filtrType;

			if (this.time1 != null) {
				duplicated.time1 = TDateTimeFactory.createDateTime(this.time1);
			}
			if (this.time2 != null) {
				duplicated.time2 = TDateTimeFactory.createDateTime(this.time2);
			}
			if (this.lastDay != null) {
				duplicated.lastDay = new Integer(this.lastDay.intValue());
			}
			duplicated.isAfterTodayDate = this.isAfterTodayDate;

			return duplicated;
		}
	}

	/**
	 * Read-only description field: disabled so it cannot be typed into, centred, 20 columns wide,
	 * with blue disabled text so it stays readable.
	 */
	public JTextField createTextField() {
		final JTextField field = new JTextField(20);
		field.setHorizontalAlignment(SwingConstants.CENTER);
		field.setEnabled(false);
		field.setDisabledTextColor(Color.BLUE);
		return field;
	}

	/**
	 * Runs the date-range dialog on a copy of filtrData. On accept the copy, duplicated again,
	 * becomes filtrData, the cashier selection and customer are taken over from the shared
	 * selectors, the list is reloaded and the day/week buttons are enabled only for Today.
	 * Cancelling changes nothing.
	 */
	private class TBtnFilterActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			final TSelectFiltrData filterCopy = filtrData.duplicate();
			// Collective and customer-order lists take cashier and customer from their header
			// panels, and their dialog is given no cashier or customer selector.
			final TVEDocumentListSelectDate dialog = isZbiorczaLista || isOrderFromCustomer ?
					new TVEDocumentListSelectDate(
							selectDateController,
							filterCopy,
							null,
							null,
							locBtnDocList,
							locUiToolkit) :
						new TVEDocumentListSelectDate(
								selectDateController,
								filterCopy,
								locOperatorSelectionList,
								custDefContainer,
								locBtnDocList,
								locUiToolkit);

			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(dialog, true);

			if (dialog.isAccepted()) {
				filtrData = filterCopy.duplicate();

				// The cashier ids are taken only when the selector itself reports an accepted
				// choice.
				if (locOperatorSelectionList != null && locOperatorSelectionList.isAccepted()) {
					ISelectedItem selected = locOperatorSelectionList
							.getSelected();
					filter.selectedCashierId = selected.getSelectedIds();
				}

				if (custDefContainer != null) {
					customerId = custDefContainer.getPropCustDef()
							.getCustomerId();
				}

				if (filtrData != null) {

					reloadByFiltr();

					// przyciski zmiany dnia aktywne tylko dla filtra "dziś"

					if (filtrData.getFiltrType() == SelectFiltrData.Today) {
						setEnableBtnDay(true);
					} else {
						setEnableBtnDay(false);
					}

				}
			}
		}

		/**
		 * Each button is null-checked because the date panel may not have been built.
		 */
		private void setEnableBtnDay(boolean isEnable) {
			if (btnPrevDay != null)
				btnPrevDay.setEnabled(isEnable);
			if (btnPrevWeek != null)
				btnPrevWeek.setEnabled(isEnable);
			if (btnNextDay != null)
				btnNextDay.setEnabled(isEnable);
			if (btnNextWeek != null)
				btnNextWeek.setEnabled(isEnable);
		}
	}

}
