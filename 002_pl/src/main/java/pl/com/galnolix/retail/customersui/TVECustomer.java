/*
 * Edits one customer record held by an ICustomerEditor in a Swing dialog. create() copies the
 * editor's values into text fields, combos and flag check boxes, and lays them out in either a POS
 * or a minimarket arrangement. accept() validates the input, asks for confirmation, records
 * differences in an optional TMonChangeSet, and only then writes every widget back and calls
 * acceptChanges(). NIP validation combines a local PL checksum, a TIN service for letter-prefixed
 * numbers, a uniqueness lookup and live VAT status queries; the queries run on worker threads
 * while a blocking progress dialog waits for them to release it. A tabbed pane of cards,
 * tabSupplier, licence plates, drivers and bank accounts shares one set of add, edit and remove
 * buttons whose actions dispatch on the selected tab. Nested card and bank account editors open as
 * modal dialogs over the same custEditor.
 */
package pl.com.galnolix.retail.customersui;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.businfo.TBIServicePool;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.IPropertyDiscountLevelDef;
import pl.com.galnolix.retail.customers.TCustomerPrinterProvider;
import pl.com.galnolix.retail.customers.tin.TTINService;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.TSelectionWindowEditor;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.customers.IConsent;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerPersonType;
import pl.com.galnolix.retail.customers.tin.ETINException;
import pl.com.galnolix.retail.customers.tin.TTINValidate;
import pl.com.galnolix.stela.tools.TTools;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import java.awt.BorderLayout;
import pl.com.galnolix.retail.customers.IDiscountLevelTableView;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import java.awt.Color;
import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.appbasegui.TVETextFieldEdit;
import pl.com.galnolix.retail.customers.ICustomerCardEditor;
import pl.com.galnolix.retail.customers.TCustomerBankAccount;
import pl.com.galnolix.retail.customers.TCustomerBankAccountListEditor;
import javax.swing.table.AbstractTableModel;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.msrreader.IMsrListener;
import java.awt.EventQueue;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;

/**
 * Implements the IVisualEditor lifecycle. The container calls create() once, and the Save and
 * Cancel buttons lead to accept() and cancel(). Both of those close the container, set custEditor
 * and locCont to null and clear the keyboard context, so no method that touches custEditor may run
 * on this instance afterwards.
 */
public class TVECustomer implements IVisualEditor {

	//Obluga keyboard
	protected class TFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {
			// Every field and table cell editor that registers this listener becomes the virtual
			// keypad's target when it gains focus. Keypad presses therefore go to whichever field
			// the operator entered last, whether it was reached by mouse, by Tab or by the up/down
			// buttons.
			virtNumKeypad.setTargetComponent(e.getComponent());
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Clearing the target on focus loss stops the keypad from typing into a field that has
			// lost focus. The next focusGained on another registered field sets a new target.
			virtNumKeypad.setTargetComponent(null);
		}
	}
	/**
	 * When true, posView and minimarketView wrap their main panels in titled borders that show the
	 * panel variable names.
	 */
	protected final boolean cfgShowPanelNames;
	protected final boolean configMode;
	protected TKbdContext locContext;
	/**
	 * Created in create() before any button, and null until then. The focus listener, the up/down
	 * handlers and the POS keyboard context all use it.
	 */
	protected IVisualKeypad virtNumKeypad = null;
	protected Dimension locHintSize = null;
	/**
	 * Set by create(). accept() and cancel() close it and reset it to null, which is how the
	 * dialog ends.
	 */
	protected IVisualEditorContainer locCont = null;
	protected ICustomerEditor custEditor = null;
	protected JTextField tfNazwa = new JTextField(20);
	protected JTextField tfNazwaSkr = new JTextField(10);
	protected JTextField tfMiasto = new JTextField(20);
	protected JTextField tfKod = new JTextField(5);
	protected JTextField tfUlica = new JTextField(25);
	protected JTextField tfNrDomu = new JTextField(5);
	protected JTextField tfNrLokalu = new JTextField(5);
	protected JTextField tfPoczta = new JTextField(10);
	protected JTextField tfPowiat = new JTextField(20);
	protected JTextField tfGmina = new JTextField(10);
	protected JTextField tfNip = new JTextField(3);
	protected JTextField tfTel = new JTextField(3);
	protected JTextField tfEmail = new JTextField(15);
	protected JTextField tfDtCzynnyPodatnikVAT = new JTextField(7);
	protected JTextField tfPersonType = new JTextField(20);
	/**
	 * Built in the constructor by the toolkit, not in create(). accept() parses its text with
	 * TNumbersFactory twice: once for the change record and once for setDiscountRate.
	 */
	protected TNumberField nfRabatProc = null;
	protected JComboBox<String> cbWojewodztwo = new JComboBox<String>();
	protected JComboBox<String> cbKraj = new JComboBox<String>();
	protected JComboBox cbPoziomRabatu = new JComboBox<String>();
	/**
	 * Replaced in create() by a combo filled from createPriceLevelNames(). Only that replacement
	 * is placed in tabSupplier and wired to the editor.
	 */
	protected JComboBox cbPoziomCen = new JComboBox<String>();
	/**
	 * Discount level editor read in the constructor. Its list definition fills cbPoziomRabatu in
	 * create(), and accept() writes the selected combo index back through setValueAsListIndex.
	 */
	protected IPropertyDiscountLevelDef RabatEdit = null;
	protected JTable Kartytbl = null;
	protected JTable kontaBankowetbl = null;
	protected JTable licensePlateTbl = null;
	protected JTable carDriverNameTbl = null;
	/**
	 * Holds the tab panels. The flag listeners in createFlagPanel add and remove panels here at
	 * run time, so it must exist before those listeners first fire.
	 */
	protected JTabbedPane locTabPan = null;
	protected final TFocusListener focusListener = new TFocusListener();
	protected IVirtualKey locStdCancel = null;
	protected IVirtualKey locStdOk = null;
	protected IVirtualKey locCursorUp = null;
	protected IVirtualKey locCursorDown = null;
	protected IVirtualKey locAddCard = null;
	protected IVirtualKey locEditCard = null;
	protected IVirtualKey locDelCard = null;
	protected TIconedKeyButton addCard = null;
	protected TIconedKeyButton editCard = null;
	protected TIconedKeyButton removeCard = null;
	protected IVirtualKey locAddLicPlate = null;
	protected IVirtualKey locEditLicPlate = null;
	protected IVirtualKey locDelLicPlate = null;
	protected TIconedKeyButton addLicPlate = null;
	protected TIconedKeyButton editLicPlate = null;
	protected TIconedKeyButton removeLicPlate = null;
	protected TIconedKeyButton btnUp, btnDown, okBtn, fillCustomerDataBtn, checkVatPayer;
	protected TIconedKeyButton cancelBtn;
	protected JPanel panFields;
	protected IUiToolkit locUiToolkit = null;
	protected IVECustomerListConfig locConfig = null;
	// Czy wybierajac klienta ma automatycznie odebrac wybrany dokument
	private boolean selectOdbiorca = false;
	// Czy klient jest edytowany na stanowisku POS
	protected boolean isPosView = true;
	// ustawianie Scroll barrow
	protected int cfgScrollBarSize = 0;
	// Czy klient jest szukany po karcie lub po nazwie
	private boolean customerCardWithLetters = false;
	/**
	 * Optional. When it is null, accept() and the card add, edit and remove paths skip change
	 * recording entirely and only edit the customer.
	 */
	private TMonChangeSet locMonChangeset = null;
	// Nr nastawu poziomu cen
	private int locPriceLevelDomainIndex = -1;
	/**
	 * False makes the dialog read-only. enableDisable applies it, cancel() then skips its
	 * question, and the tab and card buttons consult it before enabling.
	 */
	private boolean locIsEditable = true;
	private boolean supportCustomerAccount = false;
	private boolean supportDiscountRule = false;
	// Czy mogę zmienić rabat procentowy
	private boolean locIsEditablePercentDiscount = false;
	private TBIServicePool locTBIServicePool = null;
	private TTINService locTINService = null;
	private IVECustomerParams locCustomerParams = null;
	private TCustomerPrinterProvider locCustomerPrinterProvider;
	private volatile boolean locIsCustomerImportedWEIDG = false;
	private String locOldNip = "";
	private JCheckBox cbIsRetailCustomer = new JCheckBox();
	private JCheckBox cbIsZgodaPrzetwarzania = new JCheckBox();
	private JCheckBox cbIsCustomer = new JCheckBox();
	private JCheckBox cbIsCustomerIsTaxPayer = new JCheckBox();
	private JCheckBox cbIsManufacturer = new JCheckBox();
	private JCheckBox cbIsSupplier = new JCheckBox();
	private JCheckBox cbIsShop = new JCheckBox();
	private JCheckBox cbIsCentralStore = new JCheckBox();
	
	private JCheckBox cbBlokadaSprzedazy = new JCheckBox(Messages.getInstance().getString("TVECustomer.Calkowita_blokada_sprzedazy"));
	/**
	 * vatStatusValue and vatSatusName are parallel to the cmbVatStatus items. Index i shows
	 * vatSatusName[i] and stands for vatStatusValue[i], so index 1 means ZarejestrowanyJakoCzynny.
	 * setSelectedCmbStatusValue maps back from status to index, so reordering one array requires
	 * changing the other and that switch too.
	 */
	private TBIVatService.VatStatus vatStatusValue[] = {TBIVatService.VatStatus.NieZarejestrowany, TBIVatService.VatStatus.ZarejestrowanyJakoCzynny, TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony};
	private String vatSatusName[] = {"Nie", "Tak", "Zwolniony"};
	private JComboBox cmbVatStatus = new JComboBox<String>(vatSatusName);
	/**
	 * Set from custEditor.isPerson() only when that Boolean is non-null; otherwise it starts
	 * unchecked. accept() maps it back with a rule that keeps a null value null.
	 */
	private JCheckBox cbOsobaFizyczna = new JCheckBox(); // czy klient jest osoba fizyczna

	private TIconedKeyButton btnIsSupplier = null;
	private TIconedKeyButton btnIsCustomer = null;
	private TIconedKeyButton btnIsCustomerIsTaxPayer = null;
	private TIconedKeyButton btnIsRetailCustomer = null;
	private TIconedKeyButton btnIsZgodaPrzetwarzania = null;
	private TIconedKeyButton btnIsManufacturer = null;
	private TIconedKeyButton btnIsShop = null;
	private TIconedKeyButton btnIsCentralStore = null;
	private TIconedKeyButton btnOsobaPrywatna = null;
	private TIconedKeyButton btnPersonType = null;
	private TIconedKeyButton btnConsent = null;

	// panele
	private JPanel tabLicensePlate = null;
	private JPanel tabCarDriver = null;
	private JPanel tabCard = null;
	private JPanel tabSupplier = null;
	private JPanel tabBankAccount = null;
	private JPanel panCardButton;
	private JPanel panCards;

	/**
	 * Copies keys, scroll bar size and panel flags from locConfig, and the starting NIP and card
	 * list capabilities from custEditor. Apart from the discount number field, all widgets are
	 * laid out later in create().
	 */
	protected TVECustomer(IUiToolkit locUiToolkit, ICustomerEditor custEditor, boolean configMode,
			IVECustomerListConfig locConfig, TBIServicePool locTBIServicePool, TTINService locTINService,
			boolean isPosView, boolean selectOdbiorca, boolean customerCardWithLetters, TMonChangeSet locMonChangeset,
			boolean locIsEditable, boolean locIsEditablePercentDiscount, IVECustomerParams locCustomerParams,
			TCustomerPrinterProvider locCustomerPrinterProvider) {
		this.customerCardWithLetters = customerCardWithLetters;
		this.selectOdbiorca = selectOdbiorca;
		this.locIsEditable = locIsEditable;
		this.locConfig = locConfig;
		this.cfgScrollBarSize = this.locConfig.getScrollBarSize();
		this.locStdCancel = this.locConfig.getKeyCancel();
		this.locStdOk = this.locConfig.getKeyOk();
		this.locCursorUp = this.locConfig.getKeyCursorUp();
		this.locCursorDown = this.locConfig.getKeyCursorDown();
		this.custEditor = custEditor;
		this.locOldNip = this.custEditor.getNip();
		// supportCustomerAccount drives several later choices. For a stored customer, card removal
		// becomes invalidation. The licence plate table gains a card column. Plates are marked for
		// removal rather than removed. The discount level combo is left out of the POS
		// tabSupplier.
		this.supportCustomerAccount = this.custEditor.getCardListDef().isSupportCustomerAccount();
		this.supportDiscountRule = this.custEditor.getCardListDef().isSupportDiscountRule();
		this.locAddCard = this.locConfig.getKeyAddCard();
		this.locEditCard = this.locConfig.getKeyEditCard();
		this.locDelCard = this.locConfig.getKeyDeleteCard();
		this.cfgShowPanelNames = this.locConfig.isShowPanelNames();
		this.configMode = configMode;
		this.locUiToolkit = locUiToolkit;
		this.isPosView = isPosView;
		this.locMonChangeset = locMonChangeset;
		this.nfRabatProc = this.locUiToolkit.createDefaultNumberField(2, 5);

		// If the editor cannot supply a discount level, the exception is swallowed and RabatEdit
		// keeps its null value.
		try {
			this.RabatEdit = this.custEditor.getDiscountLevel();
		} catch (ECustomerEditingException ex) {
		}

		// A plate placed on the toolkit clipboard under the CarLicensePlate key is added to the
		// plate list at once, so the plate tab opens already containing it. An empty string adds
		// nothing.
		if (locConfig.isLicensePlateTab()) {
			// Do pola numery rejestracyjne wpisujemy numer przekazany przez schowek z POSa
			String s = locUiToolkit.getClipboard().get("CarLicensePlate");

			if (s.length() > 0)
				this.custEditor.getLicensePlateListDef().licensePlateAdd(s);
		}

		this.locIsEditablePercentDiscount = locIsEditablePercentDiscount;
		this.locTBIServicePool = locTBIServicePool;
		this.locTINService = locTINService;
		this.locCustomerParams = locCustomerParams;
		this.locCustomerPrinterProvider = locCustomerPrinterProvider;

		// nasluchiwacz zmiany statusu podatnika vat (niedokonczony)
		if (custEditor.getId().isNull()) { // tylko w przypadku dodawania
			// The listener is attached only for a customer without an identifier, and it returns
			// at once for deselection events.
			cmbVatStatus.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent arg0) {
					if (arg0.getStateChange() != ItemEvent.SELECTED) {
						return;
					}
				}
			});			
		} // jesli dodawanie klienta
	} //constructor

	//weryfikacja poprawności kodu pocztowego
	private boolean isKodPocztowyPoprawny(String aKodPocztowy)
	{
		// Accepts any mix of digits and hyphens in any order or count. For example, "00-950" and
		// "12345" pass, "00 950" fails at the space, and an empty string passes because the loop
		// never runs.
		for(int i = 0; i < aKodPocztowy.length(); i++)
		{
			if ( ! Character.isDigit(aKodPocztowy.charAt(i)) && ( aKodPocztowy.charAt(i) != '-'))
				return false;
		}
		return true;
	}

	/**
	 * Runs in fixed stages: isValid(), a yes/no confirmation, change recording, then writing every
	 * widget into custEditor and finally acceptChanges(). An ECustomerEditingException during the
	 * writing stage is logged at SEVERE and shown, and the method returns with the dialog still
	 * open.
	 */
	protected void accept() {
		if (!isValid())
			return;

		IUiToolkit.AnswerType answer = locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), Messages.getInstance().getString("TVECustomer.Czy_potwierdzasz_wprowadzone_zmiany"));
		
		if (answer != IUiToolkit.AnswerType.YES) {
			return;
		}

		// The change record has to be built before the setters below run, because each comparison
		// reads the old value from custEditor. After setName and the other setters, old and new
		// values would always match and nothing would be recorded.
		if (this.locMonChangeset != null) {
			if (!this.custEditor.getName().equals(tfNazwa.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getName(), tfNazwa.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerName);
			}

			// Nazwe skrocona ucinamy do 40 znakow
			String tmpTfNazwaSkr = tfNazwaSkr.getText();
			// Example: a 45-character abbrev name is cut to its first 40 characters, both here and
			// again before setAbbrevName. The recorded new value is therefore exactly what gets
			// stored.
			if (tmpTfNazwaSkr != null && tmpTfNazwaSkr.length() > 40) {
				tmpTfNazwaSkr = tmpTfNazwaSkr.substring(0, 40);
			}
			if (!this.custEditor.getAbbrevName().equals(tmpTfNazwaSkr)) {
				this.locMonChangeset.addChange(this.custEditor.getAbbrevName(), tmpTfNazwaSkr,
						TVECustomerFactory.TMonCustomerChangeTypes.customerAbbrevName);
			}

			if (!this.custEditor.getCity().equals(tfMiasto.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getCity(), tfMiasto.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerCity);
			}

			if (!this.custEditor.getZIPCode().equals(tfKod.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getZIPCode(), tfKod.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerZIPCode);
			}

			if (!this.custEditor.getStreet().equals(tfUlica.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getStreet(), tfUlica.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerStreet);
			}

			if (!this.custEditor.getHouse().equals(tfNrDomu.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getHouse(), tfNrDomu.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerHouse);
			}

			if (!this.custEditor.getApartment().equals(tfNrLokalu.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getApartment(), tfNrLokalu.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerApartment);
			}

			if (!this.custEditor.getPoczta().equals(tfPoczta.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getPoczta(), tfPoczta.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerPoczta);
			}

			// cbWojewodztwo and cbKraj are compared as display strings. The old string is looked
			// up in the property domain at the editor's current index, and the new one is the
			// combo's selected item. Any failure, such as no selection or an index outside the
			// domain, is swallowed and that change is simply not recorded.
			try {
				String s = this.custEditor.getPropertyWojewodztwo().getPropertyDomain()
						.getValueAt(this.custEditor.getPropertyWojewodztwo().getValueAsDomainIndex());

				if (!s.equals(this.cbWojewodztwo.getSelectedItem().toString())) {
					this.locMonChangeset.addChange(s, this.cbWojewodztwo.getSelectedItem().toString(),
							TVECustomerFactory.TMonCustomerChangeTypes.customerWojewodztwo);
				}
			} catch (Throwable e) {
			}

			try {
				String s = this.custEditor.getPropertyKraj().getPropertyDomain()
						.getValueAt(this.custEditor.getPropertyKraj().getValueAsDomainIndex());

				if (!s.equals(this.cbKraj.getSelectedItem().toString())) {
					this.locMonChangeset.addChange(s, this.cbKraj.getSelectedItem().toString(),
							TVECustomerFactory.TMonCustomerChangeTypes.customerKraj);
				}
			} catch (Throwable e) {
			}

			if (!this.custEditor.getPowiat().equals(tfPowiat.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getPowiat(), tfPowiat.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerPowiat);
			}

			if (!this.custEditor.getGmina().equals(tfGmina.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getGmina(), tfGmina.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerGmina);
			}

			if (!this.custEditor.getPhoneNumber().equals(tfTel.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getPhoneNumber(), tfTel.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerPhone);
			}

			if (!this.custEditor.getEmail().equals(tfEmail.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getEmail(), tfEmail.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerEmail);
			}

			if (!this.custEditor.getNip().equals(tfNip.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getNip(), tfNip.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerNIP);
			}

			// Levels are compared by list index, but the recorded values are level numbers.
			// oldLevel stays -1, recorded as an empty string, when the list is empty. Example:
			// list indices 0 and 2 holding levels 5 and 10 record "5" changed to "10". A combo
			// with no selection (-1) records nothing.
			if (this.cbPoziomRabatu.getSelectedIndex() > -1
					&& this.RabatEdit.getValueAsListIndex() != this.cbPoziomRabatu.getSelectedIndex()) {
				int oldLevel = -1;
				int newLevel = -1;
				// Pobranie informacji o grupie rabatowej
				if (this.RabatEdit.getDiscountLevelListEditor().getListDefinition().getCount() > 0) {
					oldLevel = this.RabatEdit.getDiscountLevelListEditor().getListDefinition()
							.getLevelAt(this.RabatEdit.getValueAsListIndex());
				}
				newLevel = this.RabatEdit.getDiscountLevelListEditor().getListDefinition()
						.getLevelAt(this.cbPoziomRabatu.getSelectedIndex());

				this.locMonChangeset.addChange(oldLevel == -1 ? "" : String.valueOf(oldLevel),
						String.valueOf(newLevel), TVECustomerFactory.TMonCustomerChangeTypes.customerDiscount);
			}

			if (this.custEditor.isRetailCustomer() != this.cbIsRetailCustomer.isSelected()) {
				this.locMonChangeset.addChange(String.valueOf(this.custEditor.isRetailCustomer()),
						String.valueOf(this.cbIsRetailCustomer.isSelected()),
						TVECustomerFactory.TMonCustomerChangeTypes.isRetailCustomer);
			}

			if (this.custEditor.isCustomer() != this.cbIsCustomer.isSelected()) {
				this.locMonChangeset.addChange(String.valueOf(this.custEditor.isCustomer()),
						String.valueOf(this.cbIsCustomer.isSelected()),
						TVECustomerFactory.TMonCustomerChangeTypes.isCustomer);
			}

			if (this.custEditor.isManufacturer() != this.cbIsManufacturer.isSelected()) {
				this.locMonChangeset.addChange(String.valueOf(this.custEditor.isManufacturer()),
						String.valueOf(this.cbIsManufacturer.isSelected()),
						TVECustomerFactory.TMonCustomerChangeTypes.isManufacturer);
			}

			if (this.custEditor.isSupplier() != this.cbIsSupplier.isSelected()) {
				this.locMonChangeset.addChange(String.valueOf(this.custEditor.isSupplier()),
						String.valueOf(this.cbIsSupplier.isSelected()),
						TVECustomerFactory.TMonCustomerChangeTypes.isSupplier);
			}

			if (this.custEditor.isShop() != this.cbIsShop.isSelected()) {
				this.locMonChangeset.addChange(String.valueOf(this.custEditor.isShop()),
						String.valueOf(this.cbIsShop.isSelected()),
						TVECustomerFactory.TMonCustomerChangeTypes.isShop);
			}

			if (this.custEditor.isCentralStore() != this.cbIsCentralStore.isSelected()) {
				this.locMonChangeset.addChange(String.valueOf(this.custEditor.isCentralStore()),
						String.valueOf(this.cbIsCentralStore.isSelected()),
						TVECustomerFactory.TMonCustomerChangeTypes.isCentralStore);
			}

			if (this.custEditor.getDiscountRate().compareTo(TNumbersFactory.createNumber(this.nfRabatProc.getText())) != 0) {
				this.locMonChangeset.addChange(this.custEditor.getDiscountRate(),
						TNumbersFactory.createNumber(this.nfRabatProc.getText()),
						TVECustomerFactory.TMonCustomerChangeTypes.discountRate);
			}

			// Skipped when no price level index was known at create() time (-1). Both values are
			// recorded as names looked up in the same price level domain, so the old index must
			// still be valid there.
			if (this.locPriceLevelDomainIndex != -1 && this.locPriceLevelDomainIndex != this.cbPoziomCen.getSelectedIndex()) {
				String oldName = this.custEditor.getPropertyDefaultPriceLevel().getPropertyDomain()
						.getValueAt(locPriceLevelDomainIndex);
				String newName = this.custEditor.getPropertyDefaultPriceLevel().getPropertyDomain()
						.getValueAt(this.cbPoziomCen.getSelectedIndex());

				this.locMonChangeset.addChange(oldName, newName, TVECustomerFactory.TMonCustomerChangeTypes.priceLevel);
			}
		}

		try {
			// From here on the widgets are written into the editor; the order matters only for the
			// ZIP check below. Any ECustomerEditingException jumps to the catch, leaving earlier
			// setters applied and acceptChanges not called.
			custEditor.setName(tfNazwa.getText());

			// Nazwe skrocona ucinamy do 40 znakow
			String tmpTfNazwaSkr = tfNazwaSkr.getText();
			if (tmpTfNazwaSkr!= null && tmpTfNazwaSkr.length() > 40) {
				tmpTfNazwaSkr = tmpTfNazwaSkr.substring(0, 40);
			}
			custEditor.setAbbrevName(tmpTfNazwaSkr);

			custEditor.setCity(tfMiasto.getText());

			// sprawdzanie poprawnosci kodu pocztowego
			custEditor.setZIPCode(tfKod.getText());
			// The ZIP code is stored first and then checked through the editor's getter. A failing
			// check throws, so fields after it are not written and acceptChanges is never reached,
			// even though the editor already holds the name, abbrev name, city and ZIP.
			if (!isKodPocztowyPoprawny(custEditor.getZIPCode()))
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.ZIP_CODE_INCORRECT);

			custEditor.setStreet(tfUlica.getText());
			custEditor.setPhoneNumber(tfTel.getText());
			custEditor.setEmail(tfEmail.getText());

			custEditor.setNip(tfNip.getText());
			// Writes the combo index as it is, so a combo with no selection passes -1 to the
			// discount level editor.
			RabatEdit.setValueAsListIndex(cbPoziomRabatu.getSelectedIndex());

			custEditor.setRetailCustomer(cbIsRetailCustomer.isSelected());
			custEditor.setIsZgodaPrzetwarzania(cbIsZgodaPrzetwarzania.isSelected());
			custEditor.setCustomer(cbIsCustomer.isSelected());
			custEditor.setCustomerIsTaxPayer(cbIsCustomerIsTaxPayer.isSelected());
			custEditor.setManufacturer(cbIsManufacturer.isSelected());
			custEditor.setSupplier(cbIsSupplier.isSelected());
			custEditor.setShop(cbIsShop.isSelected());
			custEditor.setCentralStore(cbIsCentralStore.isSelected());
			custEditor.setDiscountRate(TNumbersFactory.createNumber(nfRabatProc.getText()));

			custEditor.setHouse(tfNrDomu.getText());
			custEditor.setApartment(tfNrLokalu.getText());
			custEditor.setPoczta(tfPoczta.getText());
			// cbWojewodztwo and cbKraj are written inside one try. If the first call throws, the
			// second is skipped, and any failure is swallowed without a message.
			try {
				custEditor.getPropertyWojewodztwo().setValueAsDomainIndex(cbWojewodztwo.getSelectedIndex());
				custEditor.getPropertyKraj().setValueAsDomainIndex(cbKraj.getSelectedIndex());
			} catch (Throwable e) {
			}
			custEditor.setPowiat(tfPowiat.getText());
			custEditor.setGmina(tfGmina.getText());

			// isPerson() returns a nullable Boolean. With the box checked, true is written when
			// the value is null or false. With it unchecked, false is written only when the value
			// is true, so a null value stays null rather than becoming false.
			if (cbOsobaFizyczna.isSelected()) { // jesli zaznaczone
				if (custEditor.isPerson() == null) 
					custEditor.setPerson(true);  
				else if (custEditor.isPerson() != null) // wartosc co by nie nadpisywac
				if (!custEditor.isPerson()){
					custEditor.setPerson(true);
				}
			} else { // nie zaznaczona wiec jesli sa podstawy do zmiany
				if (custEditor.isPerson() != null) // jesli jakas wartosc jest zdefiniowana
				if (custEditor.isPerson()) // jesli wartosc true
					custEditor.setPerson(false); // ustaw false
			}
			
			//zapis danych RODO
			custEditor.getRODOEditor().setCustomerPersonTypeToWrite();
			// Commits the RODO editor's pending person types and consents, including the temporary
			// person types that showPersonType stores, before acceptChanges.
			custEditor.getRODOEditor().setConsentToWrite();

			//zapisanie statusu podatnika vat i daty
			custEditor.setVatStatus(vatStatusValue[cmbVatStatus.getSelectedIndex()]);		
			// When the date field holds exactly that literal, no check date is written. Otherwise
			// the text is parsed as dd.MM.yyyy; an unparsable value is only printed, and saving
			// continues without it.
			if (!tfDtCzynnyPodatnikVAT.getText().equals("01.01.1980")) {
				try {
					IDateTime dataAktualnegoVatu = TDateTimeFactory.createDateTime("dd.MM.yyyy", tfDtCzynnyPodatnikVAT.getText());
					custEditor.setDtSprCzynnyPodatnikVat(dataAktualnegoVatu);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
			}

			// Reached only when every setter above succeeded. A failure inside acceptChanges is
			// handled by the same catch and keeps the dialog open.
			custEditor.acceptChanges();
		}
		catch (ECustomerEditingException e) {
			locUiToolkit.getLog().logEvent(Level.SEVERE, "", e);

			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"),
					Messages.getInstance().getString("TVECustomer.Blad_podczas_zapisu_klienta") + e.getMessage(), e);

			return;
		}

		// The save is complete here. The container is closed, custEditor and locCont are dropped,
		// and the keyboard context is cleared, so later events must not reach methods that use
		// custEditor.
		if (locCont != null)
			locCont.close();

		custEditor = null;
		locCont = null;
		clearKeyboardContext();
	} //accept

	



    /**
     * Checks run in order and stop at the first refusal. First come the required RODO consents for
     * a person, then NIP rules that depend on whether the NIP field is blank. Several branches let
     * the operator choose, so true can be returned even when a check found a problem.
     */
    private boolean isValid() {
    //sprawdzenie zgód
        if (cbOsobaFizyczna.isSelected()) {
            // Missing required consents block a customer without an identifier outright. For a
            // stored customer the operator may choose to continue.
            if (custEditor.getRODOEditor().checkRequiredUnsingedConsent().size() > 0) {
                if (custEditor.getId().isNull()) {
                    locUiToolkit.showErrorMessage("Brak zgody wymaganej",
                            "Nie zaznaczono zgody wymaganej. Nie można zapisać nowego kontrahenta.");
                    return false;
                }
                IUiToolkit.AnswerType odp = locUiToolkit.showQuestion("Brak zgody wymaganej",
                        "Nie zaznaczono zgody wymaganej.\nCzy chcesz kontynuować zapis kontrahenta?");
                if (odp != IUiToolkit.AnswerType.YES) {
                    return false;
                }
            }
        }
        // A blank NIP is refused with ZarejestrowanyJakoCzynny or ZarejestrowanyJakoZwolniony
        // selected. It is also refused with the taxpayer flag set on a customer that is not marked
        // as a person. Otherwise a blank NIP passes without the format, VAT or uniqueness checks.
        if (tfNip.getText().trim().isEmpty()) {
            if (vatStatusValue[cmbVatStatus.getSelectedIndex()] == TBIVatService.VatStatus.ZarejestrowanyJakoCzynny
                || vatStatusValue[cmbVatStatus.getSelectedIndex()] == TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony) {
                locUiToolkit.showErrorMessage("Uwaga", "Czynny podatnik VAT musi posiadać numer NIP.");
                return false;
            }
            
            if (cbIsCustomerIsTaxPayer.isSelected() && cbOsobaFizyczna.isSelected() == false) {
                locUiToolkit.showErrorMessage("Uwaga", "Płatnik, który nie jest osobą fizyczną musi posiadać numer NIP.");
                return false;
            }

        } else {
            // Format checking runs only when the TIN check parameter is WARNING or YES. With
            // WARNING, checkNip() lets the operator override a number that fails.
            if (locCustomerParams != null && (locCustomerParams.getParamCheckTINCustomerType() == IVECustomerParams.CheckType.WARNING
                    || locCustomerParams.getParamCheckTINCustomerType() == IVECustomerParams.CheckType.YES)) { // sprawdzanie poprawności numeru NIP kontrahenta
                if (!checkNip()) {
                    return false;
                }
            }
            
            // A NIP in PL form on a customer that is not a person must pass the live VAT status
            // query before saving. A person skips that query.
            if (checkNipIsPL()) {
                if (cbOsobaFizyczna.isSelected() == false) {
                    if (!checkIsActiveTaxPayerVATBeforeSave()) {
                        return false;
                    }
                }
            } else { 
                // jeżeli NIP nie jest w formacie PL nie może kontrahent być czynnym podatnikiem VAT
                if (vatStatusValue[cmbVatStatus.getSelectedIndex()] != TBIVatService.VatStatus.NieZarejestrowany) {
                    // A NIP that is not in PL form does not fail validation here. After the error
                    // message the combo is reset to index 0, NieZarejestrowany, and validation
                    // continues with that value.
                    locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"), 
                            Messages.getInstance().getString("TVECustomer.Pole_czynny_podatnik_VAT_moze_byz_zaznaczone_tylko_wtedy_gdy_NIP_jest_w_formacie_PL"));
                    cmbVatStatus.setSelectedIndex(0);
                }
            }

            // The uniqueness check runs last, only for a non-blank NIP, after the format and VAT
            // checks have passed.
            if (!checkUniqueNip()) {
                return false;
            }
        }

        return true;
    }
    /**
     * Metoda sprawdza czy numer NIP jest prawidłowy.
     * Sprawdzane są numery oznaczone różnymi prefixami kraju.
     * @return true - jeżeli NIP jest OK false - jeżeli NIP jest nieprawidłowy
     */
    private boolean checkNip(){
        // Spaces are removed first. Example: " PL 123-456-78-90 " becomes "PL123-456-78-90". The
        // first attempt strips the hyphens, giving "PL1234567890"; if that fails, the second
        // attempt checks the text with its hyphens kept.
        String nip = tfNip.getText().trim().replace(" ", "");
        // Fewer than two characters skips both attempts, because checkNip(String) takes a
        // two-character prefix. Such input goes straight to the failure handling below.
        if (nip.length()  >= 2) { // sprawdzamy tylko, gdy NIP ma co najmniej dwa znaki
            if (checkNip(nip.replace("-", ""))) { // sprawdzenie czy numer NIP jest prawidłowy bez nieprawidłowych znaków
                return true;
            }

            if (checkNip(nip)) {
                return true;
            }
        }       

        // Reached only after both attempts fail. WARNING asks and returns the operator's answer.
        // Any other value, which from isValid means YES, shows an error and refuses.
        if (locCustomerParams.getParamCheckTINCustomerType() == IVECustomerParams.CheckType.WARNING) {
            IUiToolkit.AnswerType odp = locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVECustomer.Bledny_numer_NIP"),
                Messages.getInstance().getString("TVECustomer.Numer_NIP_jest_nie_prawidlowy"));
            if (odp == IUiToolkit.AnswerType.YES) {
                return true;
            } else {
                return false;
            }
        }  else {
            locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomer.Bledny_numer_NIP"),
                Messages.getInstance().getString("TVECustomer.Numer_NIP_jest_nieprawidlowy"));
            return false;
        }
    }
    
    /**
     * Metoda sprawdza czy istnieje taki sam kontrahent z tym samym numerem NIP.
     * @return true - jeżeli nie ma takiego kontrahenta żeby można było bez przeszkód zapisać kontrahenta 
     * false - jest już zapisany kontrahent o takim samym numerze.
     */
    private boolean checkUniqueNip(){
        // Runs only for a non-blank NIP with the uniqueness parameter YES or YES_BLOCK; otherwise
        // it returns true without a lookup. The lookup uses the NIP text trimmed at both ends,
        // with any inner spaces and hyphens kept.
        if (tfNip.getText().trim().length() > 0 && (locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES
                || locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES_BLOCK)) { // sprawdzenie czy numer NIP jest unikalny
                                
            List<ICustomer> listCustomers = custEditor.checkExistsCustomerByTIN(tfNip.getText().trim());   // sprawdzanie czy istnieje takie płatnik o takim samym NIP
            if (listCustomers.size() > 0) {
                String title = "Nie unikalny numer NIP";
                String msg = "";
                
                // One match names that customer. Several matches are joined with ", " and the
                // trailing separator is cut off. Example: matches A and B build "(A, B, ", the
                // substring drops the last two characters, and ")" closes it, giving "(A, B)".
                if (listCustomers.size() == 1) { // tylko jeden kontrahent o takim numerze
                    ICustomer cust = listCustomers.get(0);
                    msg = "Istnieje już zapisany kontrahent z tym samym numerem NIP - "+cust.getName();                            
                } else {
                    msg = "Istnieją już zapisani kontrahenci z tym samym numerem NIP (";
                    for (ICustomer cust : listCustomers) { // powtarzanie listy kontrahentów 
                        msg += cust.getName()+", ";
                    }

                    msg = msg.substring(0, msg.length() - 2);
                    msg += ")"; 
                }
                       
                // YES asks and continues only on a YES answer. YES_BLOCK always refuses after
                // showing the list.
                if (locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES) { // zapis kontrahenta przy pytaniu
                    msg += ". Czy chcesz kontynuować?";                           
                    IUiToolkit.AnswerType answer = locUiToolkit.showQuestion(title, msg);
                    if (answer != IUiToolkit.AnswerType.YES) {
                        return false;
                    } 
                } else if (locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES_BLOCK) { // zapis blokowany
                    msg += ". Zapis nie jest możliwy."; 
                    locUiToolkit.showErrorMessage(title, msg);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Obliczenie sumy kontrolnej numeru NIP.
     * @param nip - numer nip porównywany
     * @return true - jak numer ma właściwą sumę kontrolną
     */
    private boolean checkNip(String nip){
        // Needs at least two characters, which the caller guarantees. The first two characters
        // decide the route: when both are non-digits, the number counts as letter-prefixed
        // (isWorld).
        String prefixCountyCode = nip.substring(0, 2);
        boolean isWorld = false;
        if (Character.isDigit(prefixCountyCode.charAt(0)) == false && Character.isDigit(prefixCountyCode.charAt(1)) == false) {
            isWorld = true;
        }

        // PL form is 12 characters starting with pl in any case, or 10 characters without a letter
        // prefix. Examples: "PL1234567890" and "1234567890" are PL form, and "DE123456789" is
        // letter-prefixed only. "12A4" is neither and returns false. "PL12345678" has 10
        // characters but a letter prefix, so it is sent to the TIN service with prefix "PL".
        boolean isPL = (nip.length() == 12 && prefixCountyCode.toLowerCase().equals("pl") 
                        || nip.length() == 10 && isWorld == false);

        if (isPL) { // sprawdzenie czy NIP nie ma nieprawidłowych znaków
            if (nip.length() == 12) {
                // The 12-character form drops its prefix, so the regex and the checksum always see
                // exactly ten characters.
                nip = nip.substring(2);
            }

            // The regex rejects anything but ten digits before TTINValidate computes the checksum.
            // A PL-form number that fails here returns false, because the branch below needs isPL
            // to be false.
            if (nip.matches("^[0-9]{10}$") && TTINValidate.checkTIN_PL(nip)) { // weryfikacja prawidłowości numeru NIP dla Polski
                return true;
            }
        } 

        // Letter-prefixed numbers go to the TIN service with the prefix removed and passed
        // separately, its case unchanged. Example: "DE123456789" calls checkTIN("123456789",
        // "DE"). With no service, or when it throws, the result is false; an ETINException is
        // logged at INFO.
        if (isWorld && isPL == false) {
            if (locTINService != null) {
                nip = nip.substring(2, nip.length());
                try {
                    return locTINService.checkTIN(nip, prefixCountyCode);
                } catch (ETINException ex) {
                    locUiToolkit.getLog().logEvent(Level.INFO, ex.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Metoda sprawdza czy format NIP jest zgodny ze wzorcem NIP PL.
     */
    private boolean checkNipIsPL() {
        // Only trims the field. The PL format rule itself lives in TTools.checkNip and is shared
        // by isValid and both web service buttons.
        String nip = tfNip.getText().trim();
        return TTools.checkNip(nip);
    }
    /**
     * Metoda przekierowywuje żądanie pobrania przez webservis aktualnych danych 
     * o kontrahencie po NIP do metody wywołującej tę funkcję.
     */
    protected void fillCustomerDataFromWS() {        
        // Both guards run before any worker starts. An empty field, or a NIP not in PL form, is
        // rejected with a message and no request is made.
        if (tfNip.getText().length() == 0) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVECustomer.Pole_Nip_nie_moze_byc_puste"), 
                    Messages.getInstance().getString("TVECustomer.Pole_Nip_nie_moze_byc_puste"));
            return;
        }
        
        if (!checkNipIsPL()) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"), 
                    Messages.getInstance().getString("TVECustomer.NIP_nie_zgodny_z_obowiazujacym_formatem_aktualizacja_danych_z_CEIDG_GUS_dozwolona"));
            return;
        }
        
        String taskName = Messages.getInstance().getString("TVECustomer.Aktualizacja_danych_kontrahenta_z_serwisu_CEIDG");
        // The worker receives the blocking listener and releases it in its finally block, and
        // block() returns only after that release. An EBlockingOperationAborted is printed and
        // otherwise ignored.
        TUiBlockingListener uiBlockingListener = locUiToolkit.createBlockingProgressDialog(taskName, 0, true, true, false, true);
        TGetBusinessInfoRun getBussinessInfoRun = new TGetBusinessInfoRun(uiBlockingListener);
        Thread thread = new Thread(getBussinessInfoRun);
        thread.setName("TGetBusinessInfoRun");
        thread.start();
        try {
            uiBlockingListener.block();
        } catch (EBlockingOperationAborted ex) {
            ex.printStackTrace();
        }
        
    }
    /**
     * Wyświetlenie formatki ze zgodami.
     */
    private void showConsentCustomer() {    
        // The consent dialog needs at least one assigned person type and at least one consent for
        // those types. If either is missing, an error is shown instead.
        if (custEditor.getRODOEditor().getCustomerPersonType().length == 0) {
            locUiToolkit.showErrorMessage("Brak przypisanego typu osoby fizycznej",
                    "Brak przypisanego typu osoby fizycznej");
            return;
        } else if (custEditor.getRODOEditor().getConsentListEdit().length == 0) {
            locUiToolkit.showErrorMessage("Brak zgód", "Brak zgód przypisanych do typu osoby");
            return;
        }
        // TVECustomerConsent gets the same editor, so consents chosen there are written by
        // accept() through setConsentToWrite.
        TVECustomerConsent veCustomerConsent = new TVECustomerConsent(locConfig, locUiToolkit, custEditor, locIsEditable, locCustomerPrinterProvider);
        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(veCustomerConsent, true);
    }
    
    /**
     * Wyświetlenie formatki do edycji typów osoby fizycznej.
     */
    private void showPersonType() {
        // Builds a selection list of all available person types as [id, name] pairs and preselects
        // the ids currently assigned. Nothing changes unless the operator confirms.
        ICustomerPersonType[] customerPersonType = custEditor.getRODOEditor().readAvailableCustomerPersonType();
        
        if (customerPersonType.length == 0) {
            locUiToolkit.showErrorMessage("Brak osób fizycznych", "Brak dostępnych typów osób fizycznych");
            return;
        } else {
            ICustomerPersonType[] customerPersonTypes = custEditor.getRODOEditor().getCustomerPersonType();
            String[] selected = new String[customerPersonTypes.length];
            for (int i = 0; i < customerPersonTypes.length; i++)
                selected[i] = customerPersonTypes[i].getId().toString();

            List<String[]> lOptions = new ArrayList<>();
            for (ICustomerPersonType customerPersonTypeIter : customerPersonType) {
                lOptions.add(new String[] { customerPersonTypeIter.getId().toString(), customerPersonTypeIter.getName()});
            }

            String[][] options = lOptions.toArray(new String[lOptions.size()][]);
            boolean isRequired = false;
            // A selection is required for a customer without an identifier and for one not stored
            // as a person (null or false). That is the same condition refreshRODOFields uses to
            // leave the person box editable.
            if (custEditor.getId().isNull() || custEditor.isPerson() == null || !custEditor.isPerson()) {
                isRequired = true;
            }
            TSelectionWindowEditor selectionWindow = new TSelectionWindowEditor(locUiToolkit, options, selected, false, false,
                "Typy osób fizycznych", "Typy osób fizycznych", locConfig.getKeyDelete(), locConfig.getKeyAcceptAll(), locConfig.getKeyCancel(),
                locConfig.getKeyInsert(), locConfig.getIconAdd(), locConfig.getIconClearConditions(), locConfig.getIconYes(), locConfig.getIconCancel(), isRequired);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(selectionWindow, false);
            if (selectionWindow.isPotwierdzono()) {
                List<ICustomerPersonType> lSelectedCustomerPersonType = new ArrayList<>();
                // Selected keys are id strings, so each one is matched back to its
                // ICustomerPersonType by comparing getId().toString(). A key with no match is
                // dropped.
                for (String selIter : selectionWindow.getSelectedKeys()) {
                    for (ICustomerPersonType customerPersonTypeIter : customerPersonType) {
                        if (customerPersonTypeIter.getId().toString().equals(selIter)) {
                            lSelectedCustomerPersonType.add(customerPersonTypeIter);
                            break;
                        }
                    }
                }
                
                // The order matters here. An empty temporary consent array is set, then written
                // with setConsentToWrite, then the temporary slot is reset to null. Only after
                // that are the new person types stored and the display text refreshed.
                custEditor.getRODOEditor().setTmpConsentToWrite(new IConsent[0]);
                custEditor.getRODOEditor().setConsentToWrite();
                custEditor.getRODOEditor().setTmpConsentToWrite(null);
                
                custEditor.getRODOEditor().setTmpCustomerPersonTypeToWrite(lSelectedCustomerPersonType.toArray(new ICustomerPersonType[lSelectedCustomerPersonType.size()]));
                tfPersonType.setText(custEditor.getRODOEditor().getCustomerPersonTypeAsString());
            }
        }
    }
                                           
    /**
     * Uruchamia w osobnym wątku sprawdzenie statusu podatnika VAT.
     */
    protected void checkIsActiveTaxPayerVAT() {        
        // Same threading as fillCustomerDataFromWS. The worker applies the result itself, updating
        // cmbVatStatus, the date field and the bank accounts, so nothing is returned.
        String taskName = Messages.getInstance().getString("TVECustomer.Sprawdzanie_statusu_podatnika_VAT");
        TUiBlockingListener uiBlockingListener = locUiToolkit.createBlockingProgressDialog(taskName, 0, true, true, false, true);
        TCheckIsActiveTaxPayerVatRun checkIsActiveTaxPayerVatRun = new TCheckIsActiveTaxPayerVatRun(uiBlockingListener);
        Thread thread = new Thread(checkIsActiveTaxPayerVatRun);
        thread.setName("CheckIsActiveTaxPayerVATThread");
        thread.start();
        try {
            uiBlockingListener.block();
        } catch (EBlockingOperationAborted ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uruchamia w osobnym wątku sprawdzenie statusu podatnika VAT przed zapisem.
     * @return true - jeżeli zapis kontrahenta został zaakceptowany
     */
    protected boolean checkIsActiveTaxPayerVATBeforeSave() {   
        // isAccepted is read only after block() returns, that is, after the worker's finally block
        // has released the listener, so its final value is seen. It starts true, so any outcome
        // the worker does not reject, including a null record, allows the save.
        String taskName = Messages.getInstance().getString("TVECustomer.Sprawdzanie_statusu_podatnika_VAT");
        TUiBlockingListener uiBlockingListener = locUiToolkit.createBlockingProgressDialog(taskName, 0, true, true, false, true);
        TCheckIsActiveTaxPayerVatBeforeSaveRun checkIsActiveTaxPayerVatRun = new TCheckIsActiveTaxPayerVatBeforeSaveRun(uiBlockingListener);
        Thread thread = new Thread(checkIsActiveTaxPayerVatRun);
        thread.setName("CheckIsActiveTaxPayerVATBeforeSav");
        thread.start();
        try {
            uiBlockingListener.block();
        } catch (EBlockingOperationAborted ex) {
            ex.printStackTrace();
        }
        return checkIsActiveTaxPayerVatRun.isAccepted;
    }
    
    @Override
    public void cancel(boolean bln) throws EVisualEditingException {
    	// Only an editable dialog asks for confirmation; a read-only one cancels at once.
    	// cancelChanges() runs before the close, and afterwards custEditor is null, just as after
    	// accept().
    	if (locIsEditable) {
    		if (locUiToolkit.showQuestion(
    			Messages.getInstance().getString("TVECustomer.Pytanie"),
    			Messages.getInstance().getString("TVECustomer.Czy_rezygnujesz_z_wprowadzonych_zmian")) != IUiToolkit.AnswerType.YES) {
    			return;
    		}
    	}

    	custEditor.cancelChanges();

    	if (locCont != null) {
    		locCont.close();
    	}
    	
    	custEditor = null;
    	locCont = null;
        
        clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // locHintSize is set only by posView, on screens under 700 pixels tall with the virtual
        // keyboard. In every other layout this method throws.
        if (locHintSize != null) {
            return locHintSize;
        }
        throw new EVisualEditingException("");
    }

    
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }
        

    /**
     * Moves container focus backwards and points the keypad at the newly focused component. It
     * uses locCont and virtNumKeypad, so it is valid only after create().
     */
    protected void onBtnUp() {
        Component newFocus = locCont.prevFocus();
        virtNumKeypad.setTargetComponent(newFocus);
    }

    /**
     * Forward counterpart of onBtnUp, bound to the cursor-down key.
     */
    protected void onBtnDown() {
        Component newFocus = locCont.nextFocus();
        virtNumKeypad.setTargetComponent(newFocus);
    }

    /**
     * Makes a text button act as the clickable part of a check box. Each click flips the box's
     * selection, which fires the box's ChangeListeners, and then repaints the container.
     */
    private class TCheckBoxActionListener implements ActionListener {

        private JCheckBox locCb = null;

        public TCheckBoxActionListener(JCheckBox locCb) {
            super();
            this.locCb = locCb;
        }

        public void actionPerformed(ActionEvent e) {
            if (locCb.isSelected()) {
                locCb.setSelected(false);
            } else {
                locCb.setSelected(true);
            }
            locCont.repaint();
        }
    }

    /**
     * Builds the VAT status row and the grid of flag buttons and check boxes, wires the listeners
     * that tie flags to tabs and VAT status, then loads the initial values from custEditor. It
     * must run after createTabbedPane and after locContext exists, because the listeners add and
     * remove tabs on locTabPan and fire when those initial values are set.
     */
    private JPanel createFlagPanel() throws EKeyboardException {
        // This first button only lends its font to cbBlokadaSprzedazy and the date label;
        // btnIsSupplier is created again below for the flag grid.
        btnIsSupplier = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cbBlokadaSprzedazy.setFont(btnIsSupplier.getFont());
        cbBlokadaSprzedazy.setHorizontalTextPosition(SwingConstants.RIGHT);
        JLabel lbDtCzynnyPodatnikVAT = new JLabel(Messages.getInstance().getString("TVECustomer.Data_sprawdzenia"));
        lbDtCzynnyPodatnikVAT.setFont(btnIsSupplier.getFont());
        lbDtCzynnyPodatnikVAT.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        JLabel lbVatStatus = new JLabel("Czynny podatnik VAT"); //$NON-NLS-1$
        lbVatStatus.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        JPanel dtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dtPanel.add(lbVatStatus);
        dtPanel.add(cmbVatStatus);
        dtPanel.add(lbDtCzynnyPodatnikVAT);
        dtPanel.add(tfDtCzynnyPodatnikVAT);
        dtPanel.setBorder(BorderFactory.createEmptyBorder(0, 95, 0, 0));

        JPanel pnFlags = new JPanel(new SpringLayout());
        // Flaga DOSTAWCA
        btnIsSupplier = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsSupplier.setText(Messages.getInstance().getString("TVECustomer.Dostawca")); //$NON-NLS-1$
        // Each flag button gets a Ctrl shortcut bound in locContext, here Ctrl+D; the others use
        // O, K, Z, P, S and M. btnIsCustomerIsTaxPayer is the only flag button without a shortcut.
        IVirtualKey virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_D")},
                "",
                "");
        btnIsSupplier.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsSupplier.addActionListener(new TCheckBoxActionListener(cbIsSupplier));
        btnIsSupplier.setFocusable(true);

        // Flaga ODBIORCA
        btnIsCustomer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsCustomer.setText(Messages.getInstance().getString("TVECustomer.Odbiorca")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_O")},
                "",
                "");
        btnIsCustomer.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsCustomer.addActionListener(new TCheckBoxActionListener(cbIsCustomer));
        btnIsCustomer.setFocusable(true);
        // Rules for cbIsCustomer. Checking it enables the taxpayer flag and shows tabSupplier.
        // Unchecking it clears and disables the taxpayer flag, and hides tabSupplier unless
        // cbIsRetailCustomer still needs it. If no tab remains, the shared buttons are disabled.
        // If cbIsManufacturer is also off, the VAT status is reset to NieZarejestrowany.
        cbIsCustomer.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (cbIsCustomer.isSelected()) {
                    cbIsCustomerIsTaxPayer.setEnabled(true);
                    //button jako przelacznik
                    btnIsCustomerIsTaxPayer.setEnabled(true);
                    if (!isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.add("Parametry odbiorcy", tabSupplier);
                    }
                } else {
                    // The taxpayer flag is cleared together with the customer flag, so it is never
                    // saved as set while cbIsCustomer is off.
                    cbIsCustomerIsTaxPayer.setSelected(false);
                    cbIsCustomerIsTaxPayer.setEnabled(false);
                    //button jako przelacznik
                    btnIsCustomerIsTaxPayer.setEnabled(false);
                    //jesli Odbiorca nie jest zaznaczony oraz (Retail)Stały Klient to zdejmij panel parametry odbiorcy
                    if (!cbIsRetailCustomer.isSelected() && isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.remove(tabSupplier);
                    }
                    //tutaj mozesz "olac" tablice. chociaz i tak teraz karty nie zawsze moga byc...
                    if (locTabPan.getComponentCount() == 0) {
                        disableTabButtons();
                    }
                    if (!cbIsManufacturer.isSelected()) {
                        //po odznaczeniu OD i PR
                        setSelectedCmbStatusValue(TBIVatService.VatStatus.NieZarejestrowany);
                    }
                }
            }
        });
        // czy jest platnikiem vat?
        btnIsCustomerIsTaxPayer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsCustomerIsTaxPayer.setText(Messages.getInstance().getString("TVECustomer.Jest_platnikiem")); //$NON-NLS-1$
        btnIsCustomerIsTaxPayer.addActionListener(new TCheckBoxActionListener(cbIsCustomerIsTaxPayer));
        btnIsCustomerIsTaxPayer.setFocusable(true);
        // Flaga Stany Klient
        btnIsRetailCustomer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsRetailCustomer.setText(Messages.getInstance().getString("TVECustomer.Staly_klient")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_K")},
                "",
                "");
        btnIsRetailCustomer.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        // Rules for cbIsRetailCustomer. Checking it adds the card, tabSupplier and bank account
        // tabs if they are absent. Unchecking it removes the cards and bank accounts, and removes
        // tabSupplier only when cbIsCustomer is off, since both flags keep that tab.
        cbIsRetailCustomer.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (cbIsRetailCustomer.isSelected()) {
                    //dopisz karty
                    if (!isTabbedPaneContainsComponent(tabCard)) {
                        locTabPan.add("Karty", tabCard);
                    }
                    //dopisz parametry odbiorcy
                    if (!isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.add("Parametry odbiorcy", tabSupplier);
                    }
                    if (!isTabbedPaneContainsComponent(tabBankAccount)) {
                        locTabPan.add("Konta bankowe", tabBankAccount);
                    }
                } else {
                    //zdejmij karty
                    if (isTabbedPaneContainsComponent(tabCard)) {
                        locTabPan.remove(tabCard);
                    }
                    //zdejmij parametry odbiorcy, jesli nie zaznaczono ODBIORCA
                    if (!cbIsCustomer.isSelected() && isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.remove(tabSupplier);
                    }
                    //zdejmij konta klienta
                    if (isTabbedPaneContainsComponent(tabBankAccount)) {
                        locTabPan.remove(tabBankAccount);
                    }
                    //tutaj mozesz "olac" tablice. chociaz i tak teraz karty nie zawsze moga byc...
                    if (locTabPan.getComponentCount() == 0) {
                        disableTabButtons();
                    }
                }
            }
        });
        btnIsRetailCustomer.addActionListener(new TCheckBoxActionListener(cbIsRetailCustomer));
        btnIsRetailCustomer.setFocusable(true);

        // Flaga zgoda na przetwarzanie danych
        btnIsZgodaPrzetwarzania = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsZgodaPrzetwarzania.setText(Messages.getInstance().getString("TVECustomer.Zgoda_na_dane_osobowe")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_Z")},
                "",
                "");
        btnIsZgodaPrzetwarzania.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsZgodaPrzetwarzania.addActionListener(new TCheckBoxActionListener(cbIsZgodaPrzetwarzania));
        btnIsZgodaPrzetwarzania.setFocusable(true);

        // Rules for cbIsManufacturer. Checking it selects ZarejestrowanyJakoCzynny unless the
        // customer is a person with a blank NIP. Unchecking it resets the status to
        // NieZarejestrowany only when cbIsCustomer is off, which mirrors the rule in the
        // cbIsCustomer listener.
        cbIsManufacturer.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (cbIsManufacturer.isSelected()) {
                    if (!cbOsobaFizyczna.isSelected() || tfNip.getText().trim().length() != 0) {
                        setSelectedCmbStatusValue(TBIVatService.VatStatus.ZarejestrowanyJakoCzynny);
                    }
                } else {
                    if (!cbIsCustomer.isSelected()) {
                        setSelectedCmbStatusValue(TBIVatService.VatStatus.NieZarejestrowany);
                    }
                }
            }
        });
        // Flaga Producent
        btnIsManufacturer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsManufacturer.setText(Messages.getInstance().getString("TVECustomer.Producent")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_P")},
                "",
                "");
        btnIsManufacturer.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsManufacturer.addActionListener(new TCheckBoxActionListener(cbIsManufacturer));
        btnIsManufacturer.setFocusable(true);

        // Flaga Sklep        
        btnIsShop = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsShop.setText(Messages.getInstance().getString("TVECustomer.Sklep_w_sieci")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_S")},
                "",
                "");
        btnIsShop.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsShop.addActionListener(new TCheckBoxActionListener(cbIsShop));
        btnIsShop.setFocusable(true);
        //wylaczenie komponentów
        btnIsShop.setEnabled(false);
        // The shop flag is shown but disabled here. enableDisable does not touch cbIsShop or
        // btnIsShop, so the flag stays read-only whatever the editable state.
        cbIsShop.setEnabled(false);

        // Flaga Magazyn centralny
        btnIsCentralStore = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsCentralStore.setText(Messages.getInstance().getString("TVECustomer.Magazyn_centralny")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_M")},
                "",
                "");
        btnIsCentralStore.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsCentralStore.addActionListener(new TCheckBoxActionListener(cbIsCentralStore));
        btnIsCentralStore.setFocusable(true);

        // Fires on user clicks of the box itself. It refreshes the RODO controls, and with a blank
        // NIP it also resets the VAT status to NieZarejestrowany.
        cbOsobaFizyczna.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshRODOFields();
                if (tfNip.getText().trim().length() == 0) {
                    setSelectedCmbStatusValue(TBIVatService.VatStatus.NieZarejestrowany);
                }
            }
        });

        //dodaj Dostawca
        JPanel pnBtnSpr0 = new JPanel(new SpringLayout());
        // Each flag pairs a button and its box in a one-row, two-column SpringLayout cell, so the
        // button text works as a large click target for the box.
        pnBtnSpr0.add(btnIsSupplier);
        pnBtnSpr0.add(cbIsSupplier);
        TSpringUtilities.makeCompactGrid(pnBtnSpr0, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr0);   // add Dostawca

        //dodaj Odbiorca
        JPanel pnBtnSpr1 = new JPanel(new SpringLayout());
        pnBtnSpr1.add(btnIsCustomer);
        pnBtnSpr1.add(cbIsCustomer);
        pnBtnSpr1.add(btnIsCustomerIsTaxPayer);
        pnBtnSpr1.add(cbIsCustomerIsTaxPayer);
        // Two rows by two columns, with the cbIsCustomer pair above the taxpayer pair. The 2-pixel
        // vertical padding separates the two rows.
        TSpringUtilities.makeCompactGrid(pnBtnSpr1, 2, 2, 0, 0, 0, 2);
        pnFlags.add(pnBtnSpr1);   // add Odbiorca   

        //dodaj Stały Klient + zgoda na dane osobowe
        JPanel pnBtnSpr2 = new JPanel(new SpringLayout());
        pnBtnSpr2.add(btnIsRetailCustomer);
        pnBtnSpr2.add(cbIsRetailCustomer);
        pnBtnSpr2.add(btnIsZgodaPrzetwarzania);
        pnBtnSpr2.add(cbIsZgodaPrzetwarzania);
        TSpringUtilities.makeCompactGrid(pnBtnSpr2, 2, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr2);  // add stały klient

        //dodaj Producent
        JPanel pnBtnSpr3 = new JPanel(new SpringLayout());
        pnBtnSpr3.add(btnIsManufacturer);
        pnBtnSpr3.add(cbIsManufacturer);
        TSpringUtilities.makeCompactGrid(pnBtnSpr3, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr3);  // add prodcudent

        //dodaj Sklep
        JPanel pnBtnSpr4 = new JPanel(new SpringLayout());
        pnBtnSpr4.add(btnIsShop);
        pnBtnSpr4.add(cbIsShop);
        TSpringUtilities.makeCompactGrid(pnBtnSpr4, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr4);

        //dodaj Magazyn centralny
        JPanel pnBtnSpr5 = new JPanel(new SpringLayout());
        pnBtnSpr5.add(btnIsCentralStore);
        pnBtnSpr5.add(cbIsCentralStore);
        TSpringUtilities.makeCompactGrid(pnBtnSpr5, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr5);

        //wartosci poczatkowe
        if (selectOdbiorca) {
            // selectOdbiorca forces both the customer and taxpayer flags on, whatever the editor
            // holds.
            cbIsCustomer.setSelected(selectOdbiorca);
            cbIsCustomerIsTaxPayer.setSelected(selectOdbiorca);
        } else {
            cbIsCustomerIsTaxPayer.setSelected(custEditor.isCustomerIsTaxPayer());
            cbIsCustomer.setSelected(custEditor.isCustomer());
        }
        // Setting the boxes here fires the listeners attached above, so tabs and the VAT status
        // follow the loaded flags. The VAT status already loaded by fillTextfield can be replaced
        // at this point; for example, a stored manufacturer flag selects ZarejestrowanyJakoCzynny,
        // because cbOsobaFizyczna is still unchecked when cbIsManufacturer is set.
        cbIsRetailCustomer.setSelected(custEditor.isRetailCustomer());
        cbIsZgodaPrzetwarzania.setSelected(custEditor.isZgodaPrzetwarzania());
        cbIsManufacturer.setSelected(custEditor.isManufacturer());
        cbIsSupplier.setSelected(custEditor.isSupplier());  //Dostawca
        cbIsShop.setSelected(custEditor.isShop());
        cbIsCentralStore.setSelected(custEditor.isCentralStore());  //Magazyn centralny        
        cbBlokadaSprzedazy.setSelected(custEditor.isBlokadaSprzedazy());
        if (custEditor.isPerson() != null) {
            cbOsobaFizyczna.setSelected(custEditor.isPerson());
        }
        //Ustawiamy Flagę
        if (!locConfig.useVirtualKeyboard()) {
            // Without the virtual keyboard, the six flag cells form two rows of three; with it
            // they form one row of six.
            TSpringUtilities.makeCompactGrid(pnFlags, 2, 3, 10, 10, 15, 5);
        } else {
            TSpringUtilities.makeCompactGrid(pnFlags, 1, 6, 10, 10, 15, 0);
        }
        //nadrzednik
        JPanel pnSuperior = new JPanel(new SpringLayout());
        // szczegoly
        pnSuperior.add(dtPanel);
        pnSuperior.add(pnFlags);
        TSpringUtilities.makeCompactGrid(pnSuperior, pnSuperior.getComponentCount(), 1, 0, 0, 0, 0);
        return pnSuperior;
    }
 //createFlagPanel()

    /**
     * Sprawdza, czy zakładka została już dodana
     *
     * @param zakladka sprawdzana zakładka
     * @return true, jesli zakładka jest w panelu zakładek
     */
    public boolean isTabbedPaneContainsComponent(JPanel zakladka) {
        // Compares by reference against the pane's direct children, which are the tab panels
        // themselves, so a panel counts as present only while it is added as a tab.
        for (Component c : locTabPan.getComponents()) {
            if (c == zakladka) {
                return true;
            }
        }
        return false;
    }


	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
		// Builds the dialog in a fixed order: keypad, then the buttons whose shortcuts bind to
		// locContext, then field values, combos and focus listeners, then the POS or minimarket
		// layout, and finally the editable state. Later steps read fields set by earlier ones.
		this.locCont = locCont;

		this.locCont.getContentPane().setLayout(new BorderLayout());

		try {
			// The keypad comes first because locContext may wrap it. getFocusedComponent gives
			// tfNazwa as its initial target.
			virtNumKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(), false, false, false);
		} catch (Exception e) {
			throw new EVisualEditingException(e.getMessage(), e);
		}


		fillCustomerDataBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconEditItem(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		fillCustomerDataBtn.setText(Messages.getInstance().getString("TVECustomer.Aktualizacja_danych_CEIDG_GUS"));
		// After the web service fill returns, the uniqueness check runs on the possibly updated
		// NIP. Its result is only shown to the operator; the returned value is ignored.
		fillCustomerDataBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				fillCustomerDataFromWS();
				checkUniqueNip();
			}
		});

		checkVatPayer = locUiToolkit.createIconedKeyButton(locConfig.getIconEditItem(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

		checkVatPayer.setText(Messages.getInstance().getString("TVECustomer.Sprawdz_czynny_podatnik_VAT"));
		checkVatPayer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Same guards as fillCustomerDataFromWS, with a VAT-specific message, before the
				// worker thread starts.
				if (tfNip.getText().length() == 0) {
					locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Pole_Nip_nie_moze_byc_puste"), Messages.getInstance().getString("TVECustomer.Pole_Nip_nie_moze_byc_puste"));
					return;
				}

				if (!checkNipIsPL()) {
					locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"), Messages.getInstance().getString("TVECustomer.NIP_niezgodny_z_obowiazujacym_formatem_sprawdzenie_statusu_podmiotu_w_VAT_dozwolone_jest_dla_numerow_NIP_w_formacie_PL"));
					return;
				}

				checkIsActiveTaxPayerVAT();
			}
		});

		okBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

		// Only the POS view with the virtual keyboard wraps the keypad in locContext; other views
		// use a plain context. The context has to exist before any setVirtualKey call, including
		// the ones in createFlagPanel and createPanCardButtonTab.
		if (isPosView) {
			if (locConfig.useVirtualKeyboard()) {
				locContext = new TKbdContext(virtNumKeypad);
			} else locContext = new TKbdContext();
		} else {
			locContext = new TKbdContext();
		}
		okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVECustomer.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				accept();
			}
		});

		cancelBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Any EVisualEditingException from cancel is ignored here, so the button
					// itself never reports an error.
					cancel(false);
				} catch (EVisualEditingException ignored) {
				}
			}
		});

		btnUp = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorUp(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// Up and down bind their keys with empty key text, unlike Save and Cancel.
		btnUp.setVirtualKey(locCursorUp.getKeyDefinitions(), locContext, "");
		btnUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				onBtnUp();
			}
		});

		btnDown = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorDown(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnDown.setVirtualKey(locCursorDown.getKeyDefinitions(), locContext, "");
		btnDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				onBtnDown();
			}
		});

		JLabel label = new JLabel(Messages.getInstance().getString("TVECustomer.Nazwa"), SwingConstants.LEFT);
		label.setFont(locConfig.getLabelFont());
		tfNazwa.setFont(locConfig.getTextFieldFont());
		// fillTextfield() refills cbWojewodztwo and cbKraj in place, so the focus listeners and
		// panel2 keep working with the same instances.
		fillTextfield();

		JLabel label1 = new JLabel(Messages.getInstance().getString("TVECustomer.Nazwa_skrocona"), SwingConstants.LEFT);
		label1.setFont(locConfig.getLabelFont());
		tfNazwaSkr.setFont(locConfig.getTextFieldFont());

		JLabel label2 = new JLabel(Messages.getInstance().getString("TVECustomer.Ulica"), SwingConstants.LEFT);
		label2.setFont(locConfig.getLabelFont());
		tfUlica.setFont(locConfig.getTextFieldFont());

		JLabel label3 = new JLabel(Messages.getInstance().getString("TVECustomer.NrDomu"), SwingConstants.LEFT);
		label3.setFont(locConfig.getLabelFont());
		tfNrDomu.setFont(locConfig.getTextFieldFont());

		JLabel label4 = new JLabel(Messages.getInstance().getString("TVECustomer.NrLokalu"), SwingConstants.LEFT);
		label4.setFont(locConfig.getLabelFont());
		tfNrLokalu.setFont(locConfig.getTextFieldFont());

		JLabel label5 = new JLabel(Messages.getInstance().getString("TVECustomer.Kod_pocztowy"), SwingConstants.LEFT);
		label5.setFont(locConfig.getLabelFont());
		tfKod.setFont(locConfig.getTextFieldFont());

		JLabel label6 = new JLabel(Messages.getInstance().getString("TVECustomer.Miejscowosc"), SwingConstants.LEFT);
		label6.setFont(locConfig.getLabelFont());
		tfMiasto.setFont(locConfig.getTextFieldFont());
		tfMiasto.setEditable(true);

		JLabel label7 = new JLabel(Messages.getInstance().getString("TVECustomer.Poczta"), SwingConstants.LEFT);
		label7.setFont(locConfig.getLabelFont());
		tfPoczta.setFont(locConfig.getTextFieldFont());

		JLabel label8 = new JLabel(Messages.getInstance().getString("TVECustomer.Kraj"), SwingConstants.LEFT);
		label8.setFont(locConfig.getLabelFont());

		JLabel label9 = new JLabel(Messages.getInstance().getString("TVECustomer.Wojewodztwo"), SwingConstants.LEFT);
		label9.setFont(locConfig.getTextFieldFont());

		JLabel label10 = new JLabel(Messages.getInstance().getString("TVECustomer.Powiat"), SwingConstants.LEFT);
		label10.setFont(locConfig.getLabelFont());
		tfPowiat.setFont(locConfig.getTextFieldFont());

		JLabel label11 = new JLabel(Messages.getInstance().getString("TVECustomer.Gmina"), SwingConstants.LEFT);
		label11.setFont(locConfig.getLabelFont());
		tfGmina.setFont(locConfig.getTextFieldFont());

		JLabel label12 = new JLabel(Messages.getInstance().getString("TVECustomer.NIP"), SwingConstants.LEFT);
		label12.setFont(locConfig.getLabelFont());
		tfNip.setFont(locConfig.getTextFieldFont());
		tfNip.setEditable(true);

		JLabel label13 = new JLabel(Messages.getInstance().getString("TVECustomer.Telefon"), SwingConstants.LEFT);
		label13.setFont(locConfig.getLabelFont());
		tfTel.setFont(locConfig.getTextFieldFont());
		tfTel.setEditable(true);

		JLabel label14 = new JLabel(Messages.getInstance().getString("TVECustomer.Email"), SwingConstants.LEFT);
		label14.setFont(locConfig.getLabelFont());
		tfEmail.setFont(locConfig.getTextFieldFont());
		tfEmail.setEditable(true);

		// tfPersonType is display-only. It is filled from the RODO editor and updated by
		// showPersonType.
		tfPersonType.setEnabled(false);

		// Items are the level numbers as text, in list order, so a combo index equals a list
		// index. That is why accept() can pass the selected index straight to setValueAsListIndex.
		// Preselection is skipped when the list is empty.
		IDiscountLevelTableView listDefinition = RabatEdit.getDiscountLevelListEditor().getListDefinition();

		for (int i = 0; i < listDefinition.getCount(); i++) {
			cbPoziomRabatu.addItem(new Integer(listDefinition.getLevelAt(i)).toString());
		}
		if (listDefinition.getCount() > 0) {
			cbPoziomRabatu.setSelectedIndex(RabatEdit.getValueAsListIndex());
		}

		nfRabatProc.setFont(locConfig.getTextFieldFont());
		// Shows the editor's discount rate with two decimals. accept() parses this text back, so
		// the field starts out equal to the stored rate.
		nfRabatProc.setText(custEditor.getDiscountRate().toStringFormatted("0.00"));
		nfRabatProc.setHorizontalAlignment(SwingConstants.RIGHT);
		nfRabatProc.setVerifyInputWhenFocusTarget(true);
		nfRabatProc.setEditable(true);
		nfRabatProc.setFocusable(true);

		// All of these share focusListener, so the keypad follows focus across the fields.
		// nfRabatProc joins only in the POS view.
		tfNazwa.addFocusListener(focusListener);
		tfNazwaSkr.addFocusListener(focusListener);
		tfMiasto.addFocusListener(focusListener);
		tfKod.addFocusListener(focusListener);
		tfUlica.addFocusListener(focusListener);
		tfNrDomu.addFocusListener(focusListener);
		tfNrLokalu.addFocusListener(focusListener);
		tfPoczta.addFocusListener(focusListener);
		cbWojewodztwo.addFocusListener(focusListener);
		cbKraj.addFocusListener(focusListener);
		tfPowiat.addFocusListener(focusListener);
		tfGmina.addFocusListener(focusListener);
		tfNip.addFocusListener(focusListener);
		tfTel.addFocusListener(focusListener);
		tfEmail.addFocusListener(focusListener);

		if (isPosView) {
			nfRabatProc.addFocusListener(focusListener);
		}

		JPanel panel = new JPanel(new SpringLayout());
		panel.add(tfUlica);
		panel.add(label3);
		panel.add(tfNrDomu);
		panel.add(label4);
		panel.add(tfNrLokalu);
		panel.add(label5);
		panel.add(tfKod);
		panel.add(label6);
		panel.add(tfMiasto);
		// Each row panel is a single row with as many columns as it has components, with a 1-pixel
		// gap between them.
		TSpringUtilities.makeCompactGrid(panel, 1, panel.getComponentCount(), 0, 0, 1, 0);

		JPanel panel1 = new JPanel(new SpringLayout());
		panel1.add(tfNazwa);
		panel1.add(label1);
		panel1.add(tfNazwaSkr);
		TSpringUtilities.makeCompactGrid(panel1, 1, panel1.getComponentCount(), 0, 0, 1, 0);


		btnOsobaPrywatna = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnOsobaPrywatna.setText("Osoba fizyczna");
		// Flips the person box and refreshes the RODO controls directly, because setSelected does
		// not fire the box's ActionListener.
		btnOsobaPrywatna.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (cbOsobaFizyczna.isSelected())
					cbOsobaFizyczna.setSelected(false);
				else
					cbOsobaFizyczna.setSelected(true);

				refreshRODOFields();
			}
		});
		btnOsobaPrywatna.setFocusable(true);

		btnPersonType = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnPersonType.setText("...");
		btnPersonType.setFocusable(true);
		btnPersonType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPersonType();
			}
		});

		btnConsent = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnConsent.setText("Zgody");
		btnConsent.setFocusable(true);
		btnConsent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showConsentCustomer();
			}
		});

		// Replaces the field's combo with one filled from the price level domain, so a domain
		// index and a combo index coincide. This must happen before posView or minimarketView,
		// where createTabSupplier adds cbPoziomCen to a panel.
		cbPoziomCen = new JComboBox(createPriceLevelNames());
		cbPoziomRabatu.setFont(locConfig.getTextFieldFont());

		JPanel panel2 = new JPanel(new SpringLayout());
		panel2.add(cbWojewodztwo);
		panel2.add(label10);
		panel2.add(tfPowiat);
		panel2.add(label11);
		panel2.add(tfGmina);
		panel2.add(label7);
		panel2.add(tfPoczta);
		panel2.add(label8);
		panel2.add(cbKraj);
		TSpringUtilities.makeCompactGrid(panel2, 1, panel2.getComponentCount(), 0, 0, 1, 0);

		JPanel panel3 = new JPanel(new SpringLayout());
		panel3.add(tfNip);
		panel3.add(label13);
		panel3.add(tfTel);
		panel3.add(label14);
		panel3.add(tfEmail);
		TSpringUtilities.makeCompactGrid(panel3, 1, panel3.getComponentCount(), 0, 0, 0, 0);

		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel4.add(btnOsobaPrywatna);
		panel4.add(cbOsobaFizyczna);
		panel4.add(tfPersonType);
		panel4.add(btnPersonType);
		panel4.add(btnConsent);

		// The ten components form label/content pairs, giving five rows of two. The empty label
		// keeps panel4 in the content column.
		panFields = new JPanel(new SpringLayout());
		panFields.add(label);
		panFields.add(panel1);
		panFields.add(new JLabel(""));
		panFields.add(panel4);
		panFields.add(label2);
		panFields.add(panel);
		panFields.add(label9);
		panFields.add(panel2);
		panFields.add(label12);
		panFields.add(panel3);

		TSpringUtilities.makeCompactGrid(panFields, panFields.getComponentCount() / 2, 2, 5, 5, 5, 5);

		// Selected before the listener below is attached, so this initial selection is not written
		// back to the editor.
		cbPoziomCen.setSelectedIndex(custEditor.getPropertyDefaultPriceLevel().getValueAsDomainIndex());
		locPriceLevelDomainIndex = custEditor.getPropertyDefaultPriceLevel().getValueAsDomainIndex();
		cbPoziomCen.setFont(locConfig.getTextFieldFont());

		// Every selection is written to the editor immediately, not in accept().
		cbPoziomCen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				JComboBox source = (JComboBox) actionEvent.getSource();
				custEditor.getPropertyDefaultPriceLevel().setValueAsDomainIndex(source.getSelectedIndex());
			}
		});

		// With no stored price level but a non-empty domain, the first level is selected. The
		// listener is attached by now, so index 0 is also written to the editor, and the snapshot
		// becomes 0, so accept() records no change for it.
		if (cbPoziomCen.getSelectedIndex() == -1
				&& custEditor.getPropertyDefaultPriceLevel().getPropertyDomain()
				.getCount() > 0) {
			cbPoziomCen.setSelectedIndex(0);
			locPriceLevelDomainIndex = 0;
		}

		try {
			if (isPosView)
				posView();
			else
				minimarketView();
		} catch (EKeyboardException e) {
			throw new EVisualEditingException(e.getMessage(), e);
		}

		// Applied last, after the layout has created the card and flag buttons that enableDisable
		// touches.
		enableDisable(locIsEditable);
	}

	private String[] createPriceLevelNames() {
		// Copies the domain values in index order, so combo index i is domain index i. An empty
		// domain yields an empty combo.
		int count = custEditor.getPropertyDefaultPriceLevel().getPropertyDomain().getCount();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = custEditor.getPropertyDefaultPriceLevel().getPropertyDomain().getValueAt(i);
		}
		return result;
	}

	/**
	 * Copies editor values into the existing widgets. It runs in create() and again on the event
	 * thread after TGetBusinessInfoRun calls fillFieldsFromWS, so the second run overwrites any
	 * unsaved edits in these fields with the editor's values.
	 */
	private void fillTextfield() throws EVisualEditingException {
		tfNazwa.setText(custEditor.getName());
		tfNazwaSkr.setText(custEditor.getAbbrevName());
		tfUlica.setText(custEditor.getStreet());
		tfNrDomu.setText(custEditor.getHouse());
		tfNrLokalu.setText(custEditor.getApartment());
		tfKod.setText(custEditor.getZIPCode());
		tfMiasto.setText(custEditor.getCity());
		tfPoczta.setText(custEditor.getPoczta());
		tfPowiat.setText(custEditor.getPowiat());
		tfGmina.setText(custEditor.getGmina());
		tfNip.setText(custEditor.getNip());
		tfTel.setText(custEditor.getPhoneNumber());
		tfEmail.setText(custEditor.getEmail());

		tfPersonType.setText(custEditor.getRODOEditor().getCustomerPersonTypeAsString());

		setSelectedCmbStatusValue(custEditor.getVatStatus());

		// The date field is enabled only while its text is set and then disabled again, so the
		// operator cannot type into it; the VAT workers and accept() handle its value.
		tfDtCzynnyPodatnikVAT.setEnabled(true);
		tfDtCzynnyPodatnikVAT.setText(custEditor.getDtSprCzynnyPodatnikVatAsString());
		tfDtCzynnyPodatnikVAT.setEnabled(false);

		try {
			// This clears and refills the combo created with the field, so anything attached to
			// it stays attached.
			cbWojewodztwo.removeAllItems();
			cbWojewodztwo.setPreferredSize(new Dimension(135, 0));
			IPropertyEnumDef propertyWojewodztwo = custEditor.getPropertyWojewodztwo();
			for (int i = 0; i < propertyWojewodztwo
					.getPropertyDomain()
					.getCount(); i++) {
				cbWojewodztwo.addItem(propertyWojewodztwo
						.getPropertyDomain()
						.getValueAt(i));
			}

			cbWojewodztwo.setSelectedIndex(propertyWojewodztwo
					.getValueAsDomainIndex());

			cbKraj.removeAllItems();
			cbKraj.setPreferredSize(new Dimension(135, 0));
			IPropertyEnumDef propertyKraj = custEditor.getPropertyKraj();
			for (int i = 0; i < propertyKraj
					.getPropertyDomain()
					.getCount(); i++) {
				cbKraj.addItem(propertyKraj
						.getPropertyDomain()
						.getValueAt(i));
			}

			cbKraj.setSelectedIndex(propertyKraj
					.getValueAsDomainIndex());

		} catch (Throwable e) {
			// Any failure while filling cbWojewodztwo or cbKraj, such as a stored index outside
			// the combo's range, is rethrown as EVisualEditingException, which aborts create().
			throw new EVisualEditingException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the add, edit and remove buttons that all tabs share, scaled to 140 in the POS view
	 * and unscaled otherwise. Their listeners pick their target from the selected tab, and the tab
	 * change listener relabels and enables them.
	 */
	private JPanel createPanCardButtonTab() {
		if (isPosView) {
			addCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT, 140);
		} else {
			addCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT);
		}
		addCard.setVirtualKey(locAddCard.getKeyDefinitions(), locContext, locAddCard.getKeyText());
		addCard.setText(Messages.getInstance().getString("TVECustomer.Dodaj"));
		addCard.addActionListener(new TAddAction(customerCardWithLetters));
		if (isPosView) {
			editCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT, 140);
		} else {
			editCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT);
		}
		editCard.setVirtualKey(locEditCard.getKeyDefinitions(), locContext, locEditCard.getKeyText());
		editCard.setText(Messages.getInstance().getString("TVECustomer.Edytuj"));
		editCard.addActionListener(new TEditAction(customerCardWithLetters));
		if (isPosView) {
			removeCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconDeleteCard(), ButtonAlignment.ICON_ON_LEFT, 140);
		} else {
			removeCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconDeleteCard(), ButtonAlignment.ICON_ON_LEFT);
		}
		removeCard.setVirtualKey(locDelCard.getKeyDefinitions(), locContext, locDelCard.getKeyText());
		// A stored customer with customer accounts starts with the TVECustomer.Uniewaznij text on
		// the remove button; the tab change listener sets the same text again for the card tab.
		if (supportCustomerAccount && !custEditor.getId().isNull()) {
			removeCard.setText(Messages.getInstance().getString("TVECustomer.Uniewaznij"));
		} else {
			removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
		}
		removeCard.addActionListener(new TRemoveAction());
		panCardButton = new JPanel(new SpringLayout());
		panCardButton.add(addCard);
		panCardButton.add(editCard);
		panCardButton.add(removeCard);
		TSpringUtilities.makeCompactGrid(panCardButton, 3, 1, 1, 1, 1, 1);
		return panCardButton;
	}

	private JPanel createTabCard() {
		// The model comes from TCustomersFactory over the card list, so the table reads card data
		// from the editor on each paint. Columns 0 to 4 are configured below, so the model has to
		// provide at least five.
		Kartytbl = new JTable(TCustomersFactory.createCardListTableModel(custEditor.getCardListDef()));
		Kartytbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Kartytbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
		Kartytbl.setFont(locConfig.getTableFont());
		Kartytbl.getTableHeader().setFont(locConfig.getTableFont());
		Kartytbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
		Kartytbl.getTableHeader().setReorderingAllowed(false); // zabraniam przesuniecia kolumn
		Kartytbl.getColumnModel().getColumn(0).setPreferredWidth(150);
		Kartytbl.getColumnModel().getColumn(1).setPreferredWidth(80);
		Kartytbl.getColumnModel().getColumn(2).setPreferredWidth(80);
		Kartytbl.getColumnModel().getColumn(3).setPreferredWidth(80);
		Kartytbl.getColumnModel().getColumn(4).setPreferredWidth(50);

		TableColumn col0 = Kartytbl.getColumnModel().getColumn(0);
		// Each column gets its own text field editor so that focusListener can be attached to it,
		// which lets the keypad type into the cell being edited.
		DefaultCellEditor cellEditor0 = new DefaultCellEditor(new JTextField());
		col0.setCellEditor(cellEditor0);
		JTextField tf0 = (JTextField) (cellEditor0.getComponent());
		tf0.addFocusListener(focusListener);

		TableColumn col1 = Kartytbl.getColumnModel().getColumn(1);
		DefaultCellEditor cellEditor1 = new DefaultCellEditor(new JTextField());
		col1.setCellEditor(cellEditor1);
		JTextField tf1 = (JTextField) (cellEditor1.getComponent());
		tf1.addFocusListener(focusListener);

		TableColumn col2 = Kartytbl.getColumnModel().getColumn(2);
		DefaultCellEditor cellEditor2 = new DefaultCellEditor(new JTextField());
		col2.setCellEditor(cellEditor2);
		JTextField tf2 = (JTextField) (cellEditor2.getComponent());
		tf2.addFocusListener(focusListener);

		TableColumn col3 = Kartytbl.getColumnModel().getColumn(3);
		DefaultCellEditor cellEditor3 = new DefaultCellEditor(new JTextField());
		col3.setCellEditor(cellEditor3);
		JTextField tf3 = (JTextField) (cellEditor3.getComponent());
		tf3.addFocusListener(focusListener);

		TableColumn col4 = Kartytbl.getColumnModel().getColumn(4);
		DefaultCellEditor cellEditor4 = new DefaultCellEditor(new JTextField());
		col4.setCellEditor(cellEditor4);
		JTextField tf4 = (JTextField) (cellEditor4.getComponent());
		tf4.addFocusListener(focusListener);

		// Gaining focus only repaints the container; losing focus does nothing.
		Kartytbl.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) {
				if (locCont != null) {
					locCont.repaint();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		JScrollPane scrollPane = new JScrollPane(Kartytbl);
		scrollPane.getViewport().setBackground(Color.WHITE);
		tabCard = new JPanel(new SpringLayout());
		tabCard.add(scrollPane);
		TSpringUtilities.makeCompactGrid(tabCard, 1, 1, 10, 10, 10, 10);
		return tabCard;
	}

	private JPanel createTabLicensePlate() {
		// Uses the plate model with one column, or two when supportCustomerAccount adds the
		// assigned card column; only column 0 is configured here.
		licensePlateTbl = new JTable(new TLicensePlateTableModel(supportCustomerAccount));
		licensePlateTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		licensePlateTbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
		licensePlateTbl.setFont(locConfig.getTableFont());
		licensePlateTbl.getTableHeader().setFont(locConfig.getTableFont());
		licensePlateTbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
		licensePlateTbl.getTableHeader().setReorderingAllowed(false); // zabraniam przesuniecia kolumn
		licensePlateTbl.getColumnModel().getColumn(0).setPreferredWidth(250);

		TableColumn col0 = licensePlateTbl.getColumnModel().getColumn(0);
		DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());
		col0.setCellEditor(cellEditor);
		JTextField tf0 = (JTextField) (cellEditor.getComponent());
		tf0.addFocusListener(focusListener);

		licensePlateTbl.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) {
				if (locCont != null) {
					locCont.repaint();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		JScrollPane scrollPane = new JScrollPane(licensePlateTbl);
		scrollPane.getViewport().setBackground(Color.WHITE);
		tabLicensePlate = new JPanel(new SpringLayout());
		tabLicensePlate.add(scrollPane);
		TSpringUtilities.makeCompactGrid(tabLicensePlate, 1, 1, 10, 10, 10, 10);
		return tabLicensePlate;
	}

	private JPanel createTabCarDriver() {
		carDriverNameTbl = new JTable(new TCarDriverNameTableModel());
		carDriverNameTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		carDriverNameTbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
		carDriverNameTbl.setFont(locConfig.getTableFont());
		carDriverNameTbl.getTableHeader().setFont(locConfig.getTableFont());
		carDriverNameTbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
		carDriverNameTbl.getTableHeader().setReorderingAllowed(false); // zabraniam przesuniecia kolumn
		carDriverNameTbl.getColumnModel().getColumn(0).setPreferredWidth(250);

		TableColumn col0 = carDriverNameTbl.getColumnModel().getColumn(0);
		DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());
		col0.setCellEditor(cellEditor);
		JTextField tf0 = (JTextField) (cellEditor.getComponent());
		tf0.addFocusListener(focusListener);

		carDriverNameTbl.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) {
				if (locCont != null) {
					locCont.repaint();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		JScrollPane scrollPane = new JScrollPane(carDriverNameTbl);
		scrollPane.getViewport().setBackground(Color.WHITE);
		tabCarDriver = new JPanel(new SpringLayout());
		tabCarDriver.add(scrollPane);
		TSpringUtilities.makeCompactGrid(tabCarDriver, 1, 1, 10, 10, 10, 10);
		return tabCarDriver;
	}

	private JPanel createTabSupplier() {
		JPanel panSupplier = new JPanel(new SpringLayout());
		// The discount level combo appears only in the POS view without customer accounts. Every
		// mode shows the percent discount, the price level and cbBlokadaSprzedazy. The panel is
		// wrapped in a scroll pane and then in tabSupplier, the panel the flag listeners add and
		// remove.
		if (isPosView && !supportCustomerAccount) {
			JPanel panRabat = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

			JLabel lblRabat = new JLabel(Messages.getInstance().getString("TVECustomer.Poziom_rabatu"), SwingConstants.LEFT);
			lblRabat.setFont(locConfig.getLabelFont());
			lblRabat.setPreferredSize(new Dimension(100, locConfig.getLabelFont().getSize()));
			cbPoziomRabatu.setFont(locConfig.getTextFieldFont());
			panRabat.add(lblRabat);
			panRabat.add(cbPoziomRabatu);
			panSupplier.add(panRabat);
		}
		JLabel labelnfRabatProc = new JLabel(Messages.getInstance().getString("TVECustomer.Rabat_proc") + ": ", SwingConstants.LEFT);
		labelnfRabatProc.setFont(locConfig.getLabelFont());
		labelnfRabatProc.setPreferredSize(new Dimension(100, locConfig.getLabelFont().getSize() + 4));
		JPanel panRabatProc = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panRabatProc.add(labelnfRabatProc);
		panRabatProc.add(nfRabatProc);
		panSupplier.add(panRabatProc);
		
		JLabel labelDefaultPriceLevel = new JLabel(Messages.getInstance().getString("TVECustomer.Domyslny_poziom_cen_sprzedazy"));
		labelDefaultPriceLevel.setFont(locConfig.getLabelFont());
		// The label is two font heights plus 8 pixels tall. Example: a 12-point label font gives
		// 32 pixels, room for two lines of text.
		labelDefaultPriceLevel.setPreferredSize(new Dimension(100, locConfig.getLabelFont().getSize() * 2 + 8));
		JPanel panPoziomCen = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panPoziomCen.add(labelDefaultPriceLevel);
		panPoziomCen.add(cbPoziomCen);
		panSupplier.add(panPoziomCen);

		JPanel panBlokadaSprzedazy = new JPanel(new FlowLayout(FlowLayout.LEFT, 95, 0));
		panBlokadaSprzedazy.add(cbBlokadaSprzedazy);
		panSupplier.add(panBlokadaSprzedazy);
		TSpringUtilities.makeCompactGrid(panSupplier, panSupplier.getComponentCount(), 1, 3, 3, 0, 0);
		JScrollPane scrollPane = new JScrollPane(panSupplier);
		scrollPane.getViewport().setBackground(Color.WHITE);

		tabSupplier = new JPanel(new SpringLayout());
		tabSupplier.add(scrollPane);
		TSpringUtilities.makeCompactGrid(tabSupplier, 1, 1, 10, 10, 10, 10);
		return tabSupplier;
	}

	private JPanel createTabBankAccount() {
		// Six columns matching TCustomerBankAccountModel, with widths set in the same column order
		// as the model's names.
		kontaBankowetbl = new JTable(new TCustomerBankAccountModel());
		kontaBankowetbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		kontaBankowetbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
		kontaBankowetbl.setFont(locConfig.getTableFont());
		kontaBankowetbl.getTableHeader().setFont(locConfig.getTableFont());
		kontaBankowetbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
		kontaBankowetbl.getTableHeader().setReorderingAllowed(false); // zabraniam przesuniecia kolumn
		kontaBankowetbl.getColumnModel().getColumn(0).setPreferredWidth(150);
		kontaBankowetbl.getColumnModel().getColumn(1).setPreferredWidth(80);
		kontaBankowetbl.getColumnModel().getColumn(2).setPreferredWidth(110);
		kontaBankowetbl.getColumnModel().getColumn(3).setPreferredWidth(40);
		kontaBankowetbl.getColumnModel().getColumn(4).setPreferredWidth(40);
		kontaBankowetbl.getColumnModel().getColumn(5).setPreferredWidth(40);
		TableColumn col0 = kontaBankowetbl.getColumnModel().getColumn(0);
		DefaultCellEditor cellEditor0 = new DefaultCellEditor(new JTextField());
		col0.setCellEditor(cellEditor0);
		JTextField tf0 = (JTextField) (cellEditor0.getComponent());
		tf0.addFocusListener(focusListener);

		TableColumn col1 = kontaBankowetbl.getColumnModel().getColumn(1);
		DefaultCellEditor cellEditor1 = new DefaultCellEditor(new JTextField());
		col1.setCellEditor(cellEditor1);
		JTextField tf1 = (JTextField) (cellEditor1.getComponent());
		tf1.addFocusListener(focusListener);

		TableColumn col2 = kontaBankowetbl.getColumnModel().getColumn(2);
		DefaultCellEditor cellEditor2 = new DefaultCellEditor(new JTextField());
		col2.setCellEditor(cellEditor2);
		JTextField tf2 = (JTextField) (cellEditor2.getComponent());
		tf2.addFocusListener(focusListener);

		TableColumn col3 = kontaBankowetbl.getColumnModel().getColumn(3);
		DefaultCellEditor cellEditor3 = new DefaultCellEditor(new JTextField());
		col3.setCellEditor(cellEditor3);
		JTextField tf3 = (JTextField) (cellEditor3.getComponent());
		tf3.addFocusListener(focusListener);

		TableColumn col4 = kontaBankowetbl.getColumnModel().getColumn(4);
		DefaultCellEditor cellEditor4 = new DefaultCellEditor(new JTextField());
		col4.setCellEditor(cellEditor4);
		JTextField tf4 = (JTextField) (cellEditor4.getComponent());
		tf4.addFocusListener(focusListener);

		TableColumn col5 = kontaBankowetbl.getColumnModel().getColumn(5);
		DefaultCellEditor cellEditor5 = new DefaultCellEditor(new JTextField());
		col5.setCellEditor(cellEditor5);
		JTextField tf5 = (JTextField) (cellEditor5.getComponent());
		tf5.addFocusListener(focusListener);

		kontaBankowetbl.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) {
				if (locCont != null) {
					locCont.repaint();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		JScrollPane scrollPane = new JScrollPane(kontaBankowetbl);
		scrollPane.getViewport().setBackground(Color.WHITE);
		tabBankAccount = new JPanel(new SpringLayout());
		tabBankAccount.add(scrollPane);
		TSpringUtilities.makeCompactGrid(tabBankAccount, 1, 1, 10, 10, 10, 10);
		return tabBankAccount;
	}

	private JTabbedPane createTabbedPane() {
		// The card, tabSupplier and bank account panels are created unconditionally, so the flag
		// listeners can add them later even when they are absent at start.
		createTabCard();
		createTabSupplier();
		createTabBankAccount();
		locTabPan = new JTabbedPane(JTabbedPane.TOP);
		// Only the tabs matching the stored flags are added now. The plate and driver tabs are
		// added when configured, and bank accounts always.
		if (custEditor.isRetailCustomer()) {
			locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Karty"), tabCard);
		}
		if (custEditor.isSupplier() || custEditor.isRetailCustomer()) {
			locTabPan.addTab("Parametry odbiorcy", tabSupplier);
		}
		if (locConfig.isLicensePlateTab()) {
			createTabLicensePlate();
			createTabCarDriver();
			locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Numery_rejestracyjne"), tabLicensePlate);
			locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Osoby_upowaznione"), tabCarDriver);
		}
		locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Konta_bankowe"), tabBankAccount);
		// Reconfigures the shared buttons on every tab switch. Card tab: add also needs
		// isAddNewCustomerCard(false). Bank accounts: edit and remove are enabled even in
		// read-only mode, while add follows editability. Plates: remove starts disabled and
		// enableOrDisabledLicensePlateButtons sets edit and remove. Drivers: all three follow
		// editability. tabSupplier: all three are disabled.
		locTabPan.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				Component comp = locTabPan.getSelectedComponent();
				if (comp == tabCard) {
					removeCard.setEnabled(locIsEditable);
					if (supportCustomerAccount && !custEditor.getId().isNull()) {
						removeCard.setText(Messages.getInstance().getString("TVECustomer.Uniewaznij"));
					} else {
						removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
					}
					addCard.setEnabled(locIsEditable && locConfig.isAddNewCustomerCard(false));
					editCard.setEnabled(locIsEditable);
				} else if (comp == tabBankAccount) {
					removeCard.setEnabled(true);
					removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
					addCard.setEnabled(locIsEditable);
					editCard.setEnabled(true);
				} else if (comp == tabLicensePlate) {
					removeCard.setEnabled(false);
					removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
					addCard.setEnabled(locIsEditable);
					enableOrDisabledLicensePlateButtons();
				} else if (comp == tabCarDriver) {
					removeCard.setEnabled(locIsEditable);
					removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
					editCard.setEnabled(locIsEditable);
					addCard.setEnabled(locIsEditable);
				} else if (comp == tabSupplier) {
					disableTabButtons();
				}

			}
		});
		if (locTabPan.getComponentCount() == 0) {
			disableTabButtons();
		}
		return locTabPan;
	}

	/**
	 * Rozmieszczanie komponentow w widoku POS
	 * 
	 * @throws EKeyboardException
	 */
	protected void posView() throws EKeyboardException {
		// Przyciski ok, anuluj, sprawdzenie platnika VAT i uzupelnienie danych
		final JPanel panBtns = new JPanel(new SpringLayout());

		// okBtn and cancelBtn are added here and then added to panOkCancel. A Swing component has
		// only one parent, so the second add moves them, and panBtns ends up holding panWest,
		// panOkCancel and panEast, matching the 1x3 grid below.
		panBtns.add(okBtn);
		panBtns.add(cancelBtn);
		final JPanel panOkCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panOkCancel.add(okBtn);
		panOkCancel.add(cancelBtn);

		final JPanel panWest = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panWest.add(checkVatPayer);
		panBtns.add(panWest);
		panBtns.add(panOkCancel);

		final JPanel panEast = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panEast.add(fillCustomerDataBtn);
		panBtns.add(panEast);

		TSpringUtilities.makeCompactGrid(panBtns, 1, 3, 0, 0, 1, 1);

		// Przyciski gora / dol
		final JPanel panUpDownBtn = new JPanel(new SpringLayout());
		panUpDownBtn.add(btnUp);
		panUpDownBtn.add(btnDown);
		TSpringUtilities.makeCompactGrid(panUpDownBtn, panUpDownBtn.getComponentCount(), 1, 5, 5, 5, 5);

		// Panel tabbed

		createPanCardButtonTab();
		// createPanCardButtonTab has already run, because the pane's change listener and
		// disableTabButtons use addCard, editCard and removeCard.
		panCards = new JPanel(new SpringLayout());

		if (!locConfig.isLicensePlateTab()) {
		}

		// The tabbed pane is built here, before createFlagPanel is called below, because the flag
		// listeners use locTabPan and the tab panels.
		panCards.add(createTabbedPane());
		panCards.add(panCardButton);

		// Without the virtual keyboard, the up/down buttons sit beside the tabs; with it, they are
		// placed east of the keypad further down.
		if (!locConfig.useVirtualKeyboard()) {
			panCards.add(panUpDownBtn);
		}

		TSpringUtilities.makeCompactGrid(panCards, 1, panCards.getComponentCount(), 5, 5, 5, 5);

		// Panel calosc
		final JPanel panAll = new JPanel(new BorderLayout());
		panAll.add(panFields, BorderLayout.NORTH);
		JPanel panHelp = new JPanel(new BorderLayout());
		panHelp.add(createFlagPanel(), BorderLayout.NORTH);
		panHelp.add(panCards, BorderLayout.SOUTH);
		panAll.add(panHelp, BorderLayout.SOUTH);

		// Przewijanie dla malych ekranow
		final Dimension scrSize = locUiToolkit.getScreenSize();
		// Screens under 700 pixels tall with the virtual keyboard get the form inside a 300-pixel
		// scroll pane, with both scroll bars widened by cfgScrollBarSize and an 800x600 size hint.
		// Example: a 17-pixel bar with cfgScrollBarSize 10 becomes 27 pixels. Otherwise the form
		// is added directly.
		if (scrSize.height < 700 && locConfig.useVirtualKeyboard()) {
			final JScrollPane scrPan = new JScrollPane(panAll);
			Dimension barSize = scrPan.getVerticalScrollBar().getPreferredSize();
			scrPan.getVerticalScrollBar().setPreferredSize(new Dimension(barSize.width + cfgScrollBarSize,
					barSize.height + cfgScrollBarSize));

			barSize = scrPan.getHorizontalScrollBar().getPreferredSize();
			scrPan.getHorizontalScrollBar().setPreferredSize(new Dimension(barSize.width + cfgScrollBarSize,
					barSize.height + cfgScrollBarSize));

			final JPanel panScr = new JPanel(new BorderLayout());
			panScr.add(scrPan, BorderLayout.CENTER);
			panScr.setPreferredSize(new Dimension(scrSize.width, 300));
			locCont.getContentPane().add(panScr, BorderLayout.NORTH);
			locHintSize = new Dimension(800, 600);
		} else {
			locCont.getContentPane().add(panAll, BorderLayout.NORTH);
		}

		// With the virtual keyboard, the keypad fills the center with the up/down buttons to its
		// east. On short screens that area also scrolls horizontally, never vertically, and is 280
		// pixels high.
		if (locConfig.useVirtualKeyboard()) {
			final JPanel panSouth = new JPanel(new BorderLayout());
			panSouth.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
			panSouth.add(panUpDownBtn, BorderLayout.EAST);
			if (scrSize.height < 700) {
				final JScrollPane scrPan = new JScrollPane(panSouth);
				scrPan.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

				final Dimension barSize = scrPan.getHorizontalScrollBar().getPreferredSize();
				scrPan.getHorizontalScrollBar().setPreferredSize(new Dimension(barSize.width + cfgScrollBarSize,
						barSize.height + cfgScrollBarSize));

				final JPanel panScr = new JPanel(new BorderLayout());
				panScr.add(scrPan, BorderLayout.CENTER);
				panScr.setPreferredSize(new Dimension(scrSize.width, 280));
				locCont.getContentPane().add(panScr, BorderLayout.CENTER);
			} else {
				locCont.getContentPane().add(panSouth, BorderLayout.CENTER);
			}
		}

		locCont.getContentPane().add(panBtns, BorderLayout.SOUTH);
		// The title is the message text followed by the customer name as loaded.
		locCont.setTitle(Messages.getInstance().getString("TVECustomer.Klient") + custEditor.getName());

		if (cfgShowPanelNames) {
			panUpDownBtn.setBorder(BorderFactory.createTitledBorder("panUpDown"));
			panAll.setBorder(BorderFactory.createTitledBorder("panNorth"));
			panFields.setBorder(BorderFactory.createTitledBorder("panFields"));
			panBtns.setBorder(BorderFactory.createTitledBorder("panBtns"));
			panCards.setBorder(BorderFactory.createTitledBorder("panCards"));
		}

	}
	
	/**
	 * Tworzenie modułu w wersji Minimarket
	 * 
	 * @throws EKeyboardException
	 *             Wyjątek klawiatury
	 */

	protected void minimarketView() throws EKeyboardException {
		// Same button row as posView, with the same re-parenting of okBtn and cancelBtn. The tabs
		// and card buttons fill a 1x2 grid without up/down buttons, and the keypad, when enabled,
		// sits above the button row in the south panel.
		JPanel panBtns = new JPanel(new SpringLayout());
		panBtns.add(okBtn);
		panBtns.add(cancelBtn);
		JPanel panOkCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panOkCancel.add(okBtn);
		panOkCancel.add(cancelBtn);

		JPanel panWest = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panWest.add(checkVatPayer);
		panBtns.add(panWest);
		panBtns.add(panOkCancel);

		JPanel panEast = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panEast.add(fillCustomerDataBtn);
		panBtns.add(panEast);

		TSpringUtilities.makeCompactGrid(panBtns, 1, 3, 0, 0, 1, 1);

		// Panel tabbed

		createPanCardButtonTab();
		panCards = new JPanel(new SpringLayout());

		if (!locConfig.isLicensePlateTab()) {
		}

		panCards.add(createTabbedPane());
		panCards.add(panCardButton);
		TSpringUtilities.makeCompactGrid(panCards, 1, 2, 5, 5, 5, 5);

		// Panel calosc
		JPanel panAll = new JPanel(new BorderLayout());
		panAll.add(panFields, BorderLayout.CENTER);
		JPanel panHelp = new JPanel(new BorderLayout());
		panHelp.add(createFlagPanel(), BorderLayout.NORTH);
		panHelp.add(panCards, BorderLayout.SOUTH);
		panAll.add(panHelp, BorderLayout.SOUTH);
		locCont.getContentPane().add(panAll, BorderLayout.NORTH);

		JPanel panSouth = new JPanel(new BorderLayout());
		if (locConfig.useVirtualKeyboard()) {
			panSouth.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
		}
		panSouth.add(panBtns, BorderLayout.SOUTH);
		locCont.getContentPane().add(panSouth, BorderLayout.SOUTH);
		locCont.setTitle(Messages.getInstance().getString("TVECustomer.Klient") + custEditor.getName());

		if (cfgShowPanelNames) {
			panAll.setBorder(BorderFactory.createTitledBorder("panNorth"));
			panFields.setBorder(BorderFactory.createTitledBorder("panFields"));
			panBtns.setBorder(BorderFactory.createTitledBorder("panBtns"));
			panCards.setBorder(BorderFactory.createTitledBorder("panCards"));
			panSouth.setBorder(BorderFactory.createTitledBorder("panSouth"));
		}

	}

	/**************************************************************************
	 * IVisualEditor
	 **************************************************************************/

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return tfNazwa;
	}

	@Override
	public void setKeyboardContext() {
		// locContext is null before create(), in which case nothing is activated.
		if (locContext != null) {
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(boolean edit) {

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
	 * With the plate tab configured as editable, every plate may be edited. Otherwise a saved
	 * plate is refused with a message. A lookup failure is printed and editing is allowed.
	 */
	private boolean isAllowEditLicensePlate() {
		if (locConfig.isLicensePlateTabEditable()) {
			return true;
		}

		try {
			final boolean bSaved = custEditor.getLicensePlateListDef().licensePlateGetIsSaved(
					licensePlateTbl.getSelectedRow());

			if (bSaved) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Nie_mozna_edytowac_zapisanego_numeru_rejestracyjnego"),
						Messages.getInstance().getString(
								"TVECustomer.Nie_mozna_edytowac_zapisanego_numeru_rejestracyjnego2"));
				return false;
			}

		} catch (final ECustomerException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Without customer accounts, removal is always allowed. With them, the same saved-plate rule
	 * as for editing applies.
	 */
	private boolean isAllowRemoveLicensePlate() {
		if (supportCustomerAccount) {
			if (locConfig.isLicensePlateTabEditable()) {
				return true;
			}

			try {
				final boolean bSaved = custEditor.getLicensePlateListDef().licensePlateGetIsSaved(
						licensePlateTbl.getSelectedRow());

				if (bSaved) {
					locUiToolkit.showErrorMessage(
							Messages.getInstance().getString(
									"TVECustomer.Nie_mozna_kasowac_zapisanych_numerow_rejestracyjnych"),
							Messages.getInstance().getString(
									"TVECustomer.Nie_mozna_kasowac_zapisanych_numerow_rejestracyjnych2"));
					return false;
				}

			} catch (final ECustomerException e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Without customer accounts, only edit follows editability and remove keeps its state. With
	 * them, read-only disables both, an editable plate tab enables both, and otherwise both are
	 * enabled only while some plate is not yet saved.
	 */
	private void enableOrDisabledLicensePlateButtons() {
		if (!custEditor.getCardListDef().isSupportCustomerAccount()) {
			editCard.setEnabled(locIsEditable);
		} else {
			if (!locIsEditable) {
				editCard.setEnabled(false);
				removeCard.setEnabled(false);
			} else {
				if (locConfig.isLicensePlateTabEditable()) {
					editCard.setEnabled(locConfig.isLicensePlateTabEditable());
					removeCard.setEnabled(locConfig.isLicensePlateTabEditable());
				} else {
					final boolean isExists = custEditor.getLicensePlateListDef().isExistsLicensePlateNotSaved();
					editCard.setEnabled(isExists);
					removeCard.setEnabled(isExists);
				}
			}

		}

	}

	/**
	 * Applies the read-only or editable state. Some controls ignore the argument: the discount
	 * level combo and cbBlokadaSprzedazy are always disabled, and the RODO controls are disabled
	 * first and re-enabled by refreshRODOFields only when editing.
	 */
	private void enableDisable(boolean bEnable) {
		tfNazwa.setEditable(bEnable);
		tfNazwaSkr.setEditable(bEnable);
		tfUlica.setEditable(bEnable);
		tfNrDomu.setEditable(bEnable);
		tfNrLokalu.setEditable(bEnable);
		tfPoczta.setEditable(bEnable);
		cbWojewodztwo.setEnabled(bEnable);
		cbKraj.setEnabled(bEnable);
		tfPowiat.setEditable(bEnable);
		tfGmina.setEditable(bEnable);
		tfKod.setEditable(bEnable);
		tfMiasto.setEditable(bEnable);
		tfNip.setEditable(bEnable);
		tfTel.setEditable(bEnable);
		tfEmail.setEditable(bEnable);
		cbPoziomCen.setEnabled(bEnable);
		cbPoziomRabatu.setEnabled(false);
		// RODO
		cbOsobaFizyczna.setEnabled(false);
		btnConsent.setEnabled(false);
		btnPersonType.setEnabled(false);

		btnOsobaPrywatna.setEnabled(false);
		if (bEnable) {
			refreshRODOFields();
		}

		if (okBtn != null) {
			okBtn.setEnabled(bEnable);
		}

		// nfRabatProc needs both editability and locIsEditablePercentDiscount.
		if (nfRabatProc != null) {
			if (bEnable) {
				nfRabatProc.setEnabled(locIsEditablePercentDiscount);
			} else {
				nfRabatProc.setEnabled(bEnable);
			}
		}

		// The button null checks let this run before the buttons exist; create() calls it after
		// the layout, when they are all built.
		if (addCard != null) {
			if (bEnable) {
				addCard.setEnabled(locConfig.isAddNewCustomerCard(false));
			} else {
				addCard.setEnabled(false);
			}

		}

		if (editCard != null) {
			editCard.setEnabled(bEnable);
		}
		if (removeCard != null) {
			removeCard.setEnabled(bEnable);
		}
		if (cbIsSupplier != null) {
			cbIsSupplier.setEnabled(bEnable);
		}
		if (cbIsCentralStore != null) {
			cbIsCentralStore.setEnabled(bEnable);
		}
		if (cbIsCustomer != null) {
			cbIsCustomer.setEnabled(bEnable);
		}
		if (cbIsManufacturer != null) {
			cbIsManufacturer.setEnabled(bEnable);
		}
		if (cbIsRetailCustomer != null) {
			cbIsRetailCustomer.setEnabled(bEnable);
		}
		if (cbIsZgodaPrzetwarzania != null) {
			cbIsZgodaPrzetwarzania.setEnabled(bEnable);
		}
		cbIsCustomerIsTaxPayer.setEnabled(bEnable);
		cbBlokadaSprzedazy.setEnabled(false);
		cmbVatStatus.setEnabled(bEnable);
		if (btnIsSupplier != null) {
			btnIsSupplier.setEnabled(bEnable);
		}
		if (btnIsCustomer != null) {
			btnIsCustomer.setEnabled(bEnable);
		}

		if (btnIsRetailCustomer != null) {
			btnIsRetailCustomer.setEnabled(bEnable);
		}

		if (btnIsManufacturer != null) {
			btnIsManufacturer.setEnabled(bEnable);
		}
		if (btnIsCentralStore != null) {
			btnIsCentralStore.setEnabled(bEnable);
		}
		if (btnIsCustomerIsTaxPayer != null) {
			btnIsCustomerIsTaxPayer.setEnabled(bEnable);
		}
		if (fillCustomerDataBtn != null) {
			fillCustomerDataBtn.setEnabled(bEnable);
		}

		if (checkVatPayer != null) {
			checkVatPayer.setEnabled(bEnable);
		}

		if (btnIsZgodaPrzetwarzania != null) {
			btnIsZgodaPrzetwarzania.setEnabled(bEnable);
		}
	}

	/**
	 * Odswiezenie stanu pol RODO
	 */

	private void refreshRODOFields() {
		// Starts with all four RODO controls disabled, then enables them by two rules. The person
		// box and its button are editable for a customer without an identifier or one not stored
		// as a person; the type button also needs the box checked. Consents and types open
		// whenever the box is checked. Example: a stored customer with isPerson true and the box
		// checked gets both buttons but a locked box.
		cbOsobaFizyczna.setEnabled(false);
		btnConsent.setEnabled(false);
		btnPersonType.setEnabled(false);

		btnOsobaPrywatna.setEnabled(false);

		if (custEditor.getId().isNull() || custEditor.isPerson() == null || !custEditor.isPerson()) {
			cbOsobaFizyczna.setEnabled(true);
			btnOsobaPrywatna.setEnabled(true);

			if (cbOsobaFizyczna.isSelected() == true) {
				btnPersonType.setEnabled(true);
			}
		}
		if (cbOsobaFizyczna.isSelected() == true) {
			btnConsent.setEnabled(true);
			btnPersonType.setEnabled(true);
		}
	}

	private void disableTabButtons() {
		removeCard.setEnabled(false);
		editCard.setEnabled(false);
		addCard.setEnabled(false);
	}

	private void setSelectedCmbStatusValue(TBIVatService.VatStatus status) {
		// Reverse of vatStatusValue, mapping a status to its combo index. Any other status leaves
		// the selection unchanged.
		switch (status) {
		case ZarejestrowanyJakoCzynny:
			cmbVatStatus.setSelectedIndex(1);
			break;
		case ZarejestrowanyJakoZwolniony:
			cmbVatStatus.setSelectedIndex(2);
			break;
		case NieZarejestrowany:
			cmbVatStatus.setSelectedIndex(0);
			break;
		default:
			break;
		}
	}

    /**
     * Removes the selected row of whichever tab is showing, after a confirmation that names the
     * item. With no selected row nothing is removed, but the table is still refreshed. The final
     * else handles the card tab and any other tab.
     */
    private class TRemoveAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabLicensePlate)) {
                String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_numer_rejestracyjny");
                if (licensePlateTbl.getSelectedRow() >= 0) {
                    if (!isAllowRemoveLicensePlate()) {
                        return;
                    }
                    try {
                        msg = msg + custEditor.getLicensePlateListDef().licensePlateGetNumberOrg(licensePlateTbl.getSelectedRow());
                        msg = msg + " ?";

                        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                            return;
                        }

                        // With customer accounts, a plate is only marked with
                        // licensePlateToRemove; without them, it is removed from the list at once.
                        if (supportCustomerAccount) {
                            custEditor.getLicensePlateListDef().licensePlateToRemove(licensePlateTbl.getSelectedRow());
                        } else {
                            custEditor.getLicensePlateListDef().licensePlateRemove(licensePlateTbl.getSelectedRow());
                        }
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                enableOrDisabledLicensePlateButtons();
                licensePlateTbl.revalidate();
                licensePlateTbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabBankAccount)) {
                String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_konto_bankowe");
                if (kontaBankowetbl.getSelectedRow() >= 0) {
                    try {
                        msg = msg + "\n";
                        msg = msg + custEditor.getBankAccountListDef().bankAccountGetNrKonta(kontaBankowetbl.getSelectedRow());
                        msg = msg + " ?";

                        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        // Bank accounts are always marked with bankAccountToRemove rather than
                        // deleted directly.
                        custEditor.getBankAccountListDef().bankAccountToRemove(kontaBankowetbl.getSelectedRow());
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                kontaBankowetbl.revalidate();
                kontaBankowetbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabCarDriver)) {
                String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_osobeupowazniona");
                if (carDriverNameTbl.getSelectedRow() >= 0) {
                    try {
                        msg = msg + custEditor.carDriverNameGet(carDriverNameTbl.getSelectedRow());
                        msg = msg + " ?";

                        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        custEditor.carDriverNameRemove(carDriverNameTbl.getSelectedRow());
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                carDriverNameTbl.revalidate();
                carDriverNameTbl.repaint();
            } else {
                if (Kartytbl.getSelectedRow() >= 0) {
                    try {
                        // With customer accounts, a disabled or already invalidated card is
                        // refused. A stored customer with a stored card gets a question naming the
                        // card code; a customer without an identifier, or a card without one, gets
                        // no question.
                        if (supportCustomerAccount) {
                            if (custEditor.getCardListDef().isDisabled(Kartytbl.getSelectedRow())
                                    || custEditor.getCardListDef().isInvalidated(Kartytbl.getSelectedRow())) {
                                locUiToolkit.showErrorMessage(
                                        Messages.getInstance().getString("TVECustomer.Karta_nie_moze_zostac_powtornie_uniewazniona2"),
                                        Messages.getInstance().getString("TVECustomer.Karta_nie_moze_zostac_powtornie_uniewazniona"));
                                return;
                            }
                            if (!custEditor.getId().isNull()) {
                                if (!custEditor.getCardListDef().getCardId(Kartytbl.getSelectedRow()).isNull()) {
                                    String msg = Messages.getInstance().getString("TVECustomer.Czy_napewno_chcesz_uniewaznic_karte");
                                    msg = msg + custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow()).getCardCode() + "]. ";
                                    msg = msg + Messages.getInstance().getString("TVECustomer.Operacja_nieodwracalna_i_nastapi_po_zapisaniu_kontrahenta");

                                    if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Without customer accounts, the question always names the card code
                            // before deletion.
                            String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_kod");
                            msg = msg + custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow()).getCardCode();
                            if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                                return;
                            }
                        }
                        // Recorded before deleteItem, while the selected row still yields the card
                        // code.
                        if (locMonChangeset != null) {
                            locMonChangeset.addChange(custEditor.getCardListDef().getCardCode(Kartytbl.getSelectedRow()), "",
                                    TVECustomerFactory.TMonCustomerChangeTypes.cardCodeDelete);
                        }
                        custEditor.getCardListDef().deleteItem(Kartytbl.getSelectedRow());
                    } catch (ECustomerEditingException ex) {
                        ex.printStackTrace();
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                Kartytbl.revalidate();
                Kartytbl.repaint();
            }
        }
    }

    /**
     * Opens the editor that matches the selected tab for the selected row. Plates with customer
     * accounts use TVECustomerLicensePlate, subject to isAllowEditLicensePlate; without customer
     * accounts, a text dialog replaces the number only when accepted.
     */
    private class TEditAction implements ActionListener {

        private boolean customerCardWithLetters = false;

        public TEditAction(boolean customerCardWithLetters) {
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabLicensePlate)) {
                if (licensePlateTbl.getSelectedRow() >= 0) {
                    if (supportCustomerAccount) {
                        if (!isAllowEditLicensePlate()) {
                            return;
                        }
                        TVECustomerLicensePlate vecl = new TVECustomerLicensePlate(locUiToolkit, locConfig, custEditor.getCardListDef(),
                                custEditor.getLicensePlateListDef(), false, licensePlateTbl.getSelectedRow());
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vecl, true);
                    } else {
                        try {
                            TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel,
                                    locConfig.getIconCancel(), locConfig.getTextFieldFont(),
                                    Messages.getInstance().getString("TVECustomer.Podaj_numer_rejestracyjny"), "",
                                    custEditor.getLicensePlateListDef().licensePlateGetNumberOrg(licensePlateTbl.getSelectedRow()), locConfig.useVirtualKeyboard());
                            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                            if (vetf.getIsAccepted()) {
                                custEditor.getLicensePlateListDef().licensePlateSet(licensePlateTbl.getSelectedRow(), vetf.getText());
                            }
                        } catch (ECustomerException ex) {
                            ex.printStackTrace();
                        }
                    }
                    enableOrDisabledLicensePlateButtons();
                    licensePlateTbl.revalidate();
                    licensePlateTbl.repaint();
                }
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabBankAccount)) {
                if (kontaBankowetbl.getSelectedRow() > -1) {
                    // The account at the selected row is passed to the bank account dialog in EDIT
                    // mode, and that dialog updates the list entry on accept.
                    TCustomerBankAccount ca = custEditor.getBankAccountListDef().bankAccountGetBank(kontaBankowetbl.getSelectedRow());
                    TCustomerBankAccountListEditor bankAccountListEditor = custEditor.getBankAccountListDef();
                    custEditor.getAbbrevName();
                    TVECustomerBankAccount vebacc = new TVECustomerBankAccount(locUiToolkit, bankAccountListEditor, EditorType.EDIT, supportCustomerAccount, ca);
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vebacc, true);
                    kontaBankowetbl.revalidate();
                    kontaBankowetbl.repaint();
                }
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabCarDriver)) {
                if (carDriverNameTbl.getSelectedRow() >= 0) {
                    try {
                        TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                                locConfig.getTextFieldFont(),
                                Messages.getInstance().getString("TVECustomer.Podaj_osobe_upowazniona"), "", custEditor.carDriverNameGet(carDriverNameTbl.getSelectedRow()), locConfig.useVirtualKeyboard());
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                        // The driver name is replaced only when the text dialog was accepted.
                        if (vetf.getIsAccepted()) {
                            custEditor.carDriverNameSet(carDriverNameTbl.getSelectedRow(), vetf.getText());
                        }
                        carDriverNameTbl.revalidate();
                        carDriverNameTbl.repaint();
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (Kartytbl.getSelectedRow() >= 0) {
                    try {
                        ICustomerCardEditor ce = custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow());
                        TVECustomerCard vea = new TVECustomerCard(locUiToolkit, ce, customerCardWithLetters, EditorType.EDIT, supportCustomerAccount,
                                custEditor.getCardListDef().isSupportMultipleCustomerAccounts());
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vea, true);
                        Kartytbl.revalidate();
                        Kartytbl.repaint();
                    } catch (ECustomerEditingException ex) {
                        // An ECustomerEditingException while getting or editing the card editor is
                        // shown as information, not as an error.
                        locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECustomer.Informacja"), ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Adds to the selected tab's list. New plates and drivers are added only from accepted text
     * dialogs, bank accounts through the NEW-mode dialog, and cards through TVECustomerCard after
     * the configuration and single-card checks.
     */
    private class TAddAction implements ActionListener {

        private boolean customerCardWithLetters = false;

        public TAddAction(boolean customerCardWithLetters) {
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabLicensePlate)) {
                if (supportCustomerAccount) {
                    TVECustomerLicensePlate vecl = new TVECustomerLicensePlate(locUiToolkit, locConfig, custEditor.getCardListDef(),
                            custEditor.getLicensePlateListDef(), true, -1);
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vecl, true);
                } else {
                    TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel,
                            locConfig.getIconCancel(), locConfig.getTextFieldFont(),
                            Messages.getInstance().getString("TVECustomer.Podaj_numer_rejestracyjny"), "", "", locConfig.useVirtualKeyboard());
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                    if (vetf.getIsAccepted()) {
                        custEditor.getLicensePlateListDef().licensePlateAdd(vetf.getText());
                    }
                }
                enableOrDisabledLicensePlateButtons();
                licensePlateTbl.revalidate();
                licensePlateTbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabCarDriver)) {
                TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                        locConfig.getTextFieldFont(),
                        Messages.getInstance().getString("TVECustomer.Podaj_osobe_upowazniona"), "", "", locConfig.useVirtualKeyboard());
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                if (vetf.getIsAccepted()) {
                    custEditor.carDriverNameAdd(vetf.getText());
                }
                carDriverNameTbl.revalidate();
                carDriverNameTbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabBankAccount)) {
                TCustomerBankAccountListEditor bankAccountListEditor = custEditor.getBankAccountListDef();
                custEditor.getAbbrevName();
                TVECustomerBankAccount vebacc = new TVECustomerBankAccount(locUiToolkit, bankAccountListEditor, EditorType.NEW, supportCustomerAccount, null);
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vebacc, true);
                kontaBankowetbl.revalidate();
                kontaBankowetbl.repaint();
            } else {
                // A false result from isAddNewCustomerCard(true) stops the add without any
                // message.
                if (!locConfig.isAddNewCustomerCard(true)) {
                    return;
                }
                // Without multiple card support, a second card is refused with an info message.
                if (!custEditor.getCardListDef().isMultipleCustomerCardSupported()) {
                    if (custEditor.getCardListDef().getCount() > 0) {
                        locUiToolkit.showInfoMessageWithOkButton(Messages.getInstance().getString("TVECustomer.Informacja"),
                                Messages.getInstance().getString("TVECustomer.Klient_moze_miec_tylko_jedna_karte_rabatowa"));
                        return;
                    }
                }

                try {
                    ICustomerCardEditor ce = custEditor.getCardListDef().createNewItemEditor();
                    custEditor.getAbbrevName();
                    TVECustomerCard vea = new TVECustomerCard(locUiToolkit, ce, customerCardWithLetters, EditorType.NEW, supportCustomerAccount,
                            custEditor.getCardListDef().isSupportMultipleCustomerAccounts());
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vea, true);
                    // Once the card list is non-empty, cbIsRetailCustomer is ticked, and its
                    // listener then adds the card, tabSupplier and bank account tabs.
                    if (!cbIsRetailCustomer.isSelected() && (custEditor.getCardListDef().getCount() > 0)) {
                        cbIsRetailCustomer.setSelected(true);
                    }
                    if (locMonChangeset != null) {
                        // Only a card whose editor reports a modification is recorded, with an
                        // empty old value.
                        if (ce.isModified()) {
                            locMonChangeset.addChange("", ce.getCardCode(), TVECustomerFactory.TMonCustomerChangeTypes.cardCode);
                        }
                    }
                    Kartytbl.revalidate();
                    Kartytbl.repaint();
                } catch (ECustomerEditingException ex) {
                    locUiToolkit.showInfoMessageWithOkButton(Messages.getInstance().getString("TVECustomer.Informacja"), ex.getMessage());
                }
            }
        }
    }

    /**
     * NEW opens an empty card or account dialog; EDIT fills it from an existing one.
     */
    enum EditorType {

        EDIT,
        NEW
    }

	/**
	 * Read-only view over the bank account list that reads through custEditor on every call, so
	 * revalidate and repaint after list changes show the new rows. The column order here must
	 * match the widths set in createTabBankAccount.
	 */
	private class TCustomerBankAccountModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		
		private int columnCount = 6;

		private String [] colNameTab = null; 
		
		public TCustomerBankAccountModel() {
			colNameTab = new String[columnCount];

			colNameTab[0] = Messages.getInstance().getString("TCustomerBankAccountModel.Nr_konta");
			colNameTab[1] = Messages.getInstance().getString("TCustomerBankAccountModel.Bank");
			colNameTab[2] = Messages.getInstance().getString("TCustomerBankAccountModel.Opis");
			colNameTab[3] = Messages.getInstance().getString("TCustomerBankAccountModel.Wykaz_vat");
			colNameTab[4] = Messages.getInstance().getString("TCustomerBankAccountModel.Domyslne");
			colNameTab[5] = Messages.getInstance().getString("TCustomerBankAccountModel.Waluta");
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public int getRowCount() {
			return custEditor.getBankAccountListDef().bankAccountCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row that cannot be read shows empty strings rather than failing the paint.
			try {
				switch (columnIndex) {
				case 0:
					return new String(custEditor.getBankAccountListDef().bankAccountGetNrKonta(rowIndex));
				case 1:
					return new String(custEditor.getBankAccountListDef().bankAccountGetNazwaBanku(rowIndex));
				case 2:
					return new String(custEditor.getBankAccountListDef().bankAccountGetOpis(rowIndex));
				case 3:
					return new String(custEditor.getBankAccountListDef().bankAccountGetWykazVat(rowIndex));
				case 4:
					return new String(custEditor.getBankAccountListDef().bankAccountGetDomyslne(rowIndex));
				case 5:
					return new String(custEditor.getBankAccountListDef().bankAccountGetWaluta(rowIndex));
				default:
					return new String(""); 
				}
			} catch (ECustomerException e) {
				return new String("");
			}
		}

		public String getColumnName(int column) {
			return colNameTab[column];
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int columnIndex) {
			// The class is taken from the value in row 0, which getValueAt returns as a String for
			// every column.
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	
	/**
	 * Tabela kierowcow
	 *
	 */
	private class TCarDriverNameTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public TCarDriverNameTableModel() {
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			// Rows come straight from the customer editor's driver names, in a single column.
			return custEditor.carDriverNamesCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				switch (columnIndex) {
				case 0:
					return new String(custEditor.carDriverNameGet(rowIndex));

				default:
					return new String(""); 
				}
			} catch (ECustomerException e) {
				return new String("");
			}
		}

		public String getColumnName(int column) {
			return Messages.getInstance().getString("TVECustomer.Kierowca");
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	
	/**
	 * Tabela numerów rejestracyjnych
	 *
	 */
	private class TLicensePlateTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * A copy of the outer flag taken at construction; it decides whether column 1, the
		 * assigned card code, exists.
		 */
		private boolean supportCustomerAccount = false;
		
		public TLicensePlateTableModel(boolean supportCustomerAccount) {
			this.supportCustomerAccount = supportCustomerAccount;
		}

		@Override
		public int getColumnCount() {
			return (supportCustomerAccount ? 2 : 1);
		}

		@Override
		public int getRowCount() {
			return custEditor.getLicensePlateListDef().licensePlatesCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				switch (columnIndex) {
				case 0:
					return new String(custEditor.getLicensePlateListDef().licensePlateGetNumberOrg(rowIndex));
				case 1: {
					// A plate with no card shows the TVECustomer.Brak_przypisanej_karty message
					// instead of null.
					String cardCode = custEditor.getLicensePlateListDef().licensePlateGetCustomerCardCode(rowIndex);
					if (cardCode != null)
						return cardCode;
					else
						return Messages.getInstance().getString("TVECustomer.Brak_przypisanej_karty");
				}
				default:
					return new String(""); 
				}
			} catch (ECustomerException e) {
				return new String("");
			}
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getInstance().getString("TVECustomer.Numer_rejestracyjny");
			case 1:
				return Messages.getInstance().getString("TVECustomer.Karta_przypisana_do_numeru");
			default:
				return new String(""); 
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

	/**
	 * Tracks scan handlers that have been posted to the event queue but have not run yet.
	 * notifyBarcode adds entries, and the posted runnable removes itself on the event thread, so
	 * every method is synchronized on this object.
	 */
	public class TBarcodeEventQueue{

		protected ArrayList<Runnable> barcodesPending= new ArrayList<Runnable>();
		
		/**
		 * Dodanie identyfikatora zdarzenia czytnika do kolejki
		 * @param barcodeEvent
		 */
		synchronized public void addBarcodeToQueue(Runnable barcodeEvent){
			barcodesPending.add(barcodeEvent);
		}
		
		/**
		 * Usuniêcie identyfikatora zdarzenia czytnika z kolejki
		 * @param barcodeEvent
		 */
		synchronized public void removeBarcodeFromQueue(Runnable barcodeEvent){
			// Removes one entry by equals, which for the anonymous runnables is identity.
			barcodesPending.remove(barcodeEvent);
		}
		
		/**
		 * Sprawdzenie czy którykolwiek identyfikator zdarzenia czytnika
		 * jest wci¹¿ w kolejce
		 */
		synchronized public boolean anyBarcodeWaitingInQueue(){
			if (barcodesPending.size() != 0){
				return true; // jest co najmniej jeden identyfikator w kolejce
			}
			return false; // queue is empty
		}
	}

	/**
	 * Modal editor for one bank account of the customer. It takes bank and currency choices from
	 * custEditor properties and edits either a new account or bankAccountToEdit. On accept, it
	 * checks the Domyslne and WykazVat rules against the whole list before adding or updating.
	 * While active, it registers itself with the barcode and card readers; its callbacks ignore
	 * the data.
	 */
	class TVECustomerBankAccount implements IVisualEditor, BarcodeListener, IMsrListener {

		protected IVisualKeypad cardKeypad = null;
		protected TBarcodeEventQueue barcodesPending = new TBarcodeEventQueue();
		protected TCustomerBankAccountListEditor editor;
		protected TCustomerBankAccount bankAccountToEdit;
		protected EditorType type = EditorType.NEW; 
		protected IVisualEditorContainer locCont = null;
		protected final IUiToolkit locUiToolkit;
		
		protected TIconedKeyButton okBtn = null;
		protected TIconedKeyButton cancelBtn = null;
		
		JLabel lNrKonta, lOpis, lBank, lWykazVat, lDomyslne, lWaluta;
		
		JTextField tfNrKonta, tfOpis;
		JComboBox<String> cbBank = null;
		JComboBox<String> cbWykazVat = null;
		JComboBox<String> cbDomyslne = null;
		JComboBox<String> cbWaluta = null;
		
		protected boolean supportCustomerAccounts = false;
		protected boolean supportMultipleCustomerAccounts = false;
		
		protected TKbdContext locContext; 
		
		/**
		 * cbDomyslneValues and cbWykazVatValues are parallel to their combos' items: index 0 is
		 * TAK and index 1 is NIE.
		 */
		private ArrayList<String> cbDomyslneValues;
		private ArrayList<String> cbWykazVatValues;
		
		IPropertyEnumDef wpedCurrency = null;
		IPropertyEnumDef wpedBank = null;

		protected void onBtnUpCard() {
			Component prev = locCont.prevFocus();
			// Ustaw klawiaturê na to pole
			cardKeypad.setTargetComponent(prev);
		}

		protected void onBtnDownCard() {
			Component next = locCont.nextFocus();
			// Ustaw klawiaturê na to pole
			cardKeypad.setTargetComponent(next);
		}
		
		public TVECustomerBankAccount(final IUiToolkit aUiToolkit, TCustomerBankAccountListEditor editor, EditorType type, boolean supportCustomerAccounts, TCustomerBankAccount bankAccountToEdit) {
			this.editor = editor;
			this.locUiToolkit = aUiToolkit;
			this.type = type;
			this.supportCustomerAccounts = supportCustomerAccounts;
			this.bankAccountToEdit = bankAccountToEdit;
		}

		/**
		 * Closes the container first and then cancels the list editor's changes. Unlike the
		 * customer dialog, there is no confirmation.
		 */
		@Override
		public void cancel(boolean forced) throws EVisualEditingException {
			if (locCont != null) {
				locCont.close();
			}
			editor.cancelChanges();
			locCont = null;
			clearKeyboardContext();
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#clearKeyboardContext()
		 */
		@Override
		public void clearKeyboardContext() {
			// zunicejglu klawiature wirtualna
			locUiToolkit.getKeyboard().clearContext();
			// zresetuj czytnik kodów paskowych
			locConfig.getBcdReader().removeAllBarcodeListeners();
			// zresetuj czytnik kart/BM/OKO/RFID
			locConfig.getMsrReader().removeAllMsrListeners();
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#create(pl.com.galnolix.appbasegui.IVisualEditorContainer)
		 */
		@Override
		public void create(IVisualEditorContainer aContainer) throws EVisualEditingException {
			locCont = aContainer;

			// Ustal layout
			locCont.getContentPane().setLayout(new BorderLayout());
			
			//init jednostki VK
			JPanel alphaNumPanel = new JPanel(new java.awt.BorderLayout());

			try {
				
				// This dialog always uses an alphanumeric keypad with its own context, separate
				// from the customer dialog's locContext.
				cardKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(), false, false, false);
				
				locContext = new TKbdContext(cardKeypad);
				
				alphaNumPanel.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);
			} catch (Exception e) {
				throw new EVisualEditingException(e.getMessage(), e);
			} 

			// Panele przyciskow
			JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

			// Przycisk ZATWIERDZ
			okBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
			okBtn.setText(Messages.getInstance().getString("TVECustomer.Zapisz"));
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					accept();   // utrwal
				}});
			buttonsPanel.add(okBtn);
			
			// Przycisk CANCEL
			cancelBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj"));
			cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					try {
						cancel(true);   // przerwij tworzenie
					} catch (EVisualEditingException ignore) {
					}
				}});
			buttonsPanel.add(cancelBtn);

			alphaNumPanel.add(buttonsPanel, BorderLayout.SOUTH);
			
			// Dodaj do dialogu
			locCont.getContentPane().add(alphaNumPanel, BorderLayout.SOUTH);
			
			lNrKonta = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Nr_konta"));
			lBank = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Bank"));
			lOpis = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Opis"));
			lWykazVat = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Wykaz_vat"));
			lDomyslne = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Domyslne"));
			lWaluta = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Waluta"));

			tfNrKonta = new JTextField(30);
			tfNrKonta.addFocusListener(new TCardFocusListener());
			
			tfOpis = new JTextField();
			tfOpis.addFocusListener(new TCardFocusListener());

			// Zbuduj panel pól
			JPanel fieldsPanel = new JPanel(new SpringLayout());

			fieldsPanel.add(lNrKonta);
			fieldsPanel.add(tfNrKonta);
			
			fieldsPanel.add(lOpis);
			fieldsPanel.add(tfOpis);
			
			cbBank = new JComboBox<String>();
			try {
				wpedBank = custEditor.getPropertyBank();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Bank names come from the property domain in index order, so a combo index is a
			// domain index; accept() relies on that when it reads the name back.
			for (int i = 0; i < wpedBank.getPropertyDomain().getCount(); i++) {
				cbBank.addItem(wpedBank.getPropertyDomain().getValueAt(i));
			}			
			if (cbBank.getItemCount() > 0)
				cbBank.setSelectedIndex(0);  
			
			fieldsPanel.add(lBank);
			fieldsPanel.add(cbBank);
			
			cbWykazVat = new JComboBox<String>();
			cbWykazVatValues = new ArrayList<String>();
			cbWykazVatValues.add(new String("TAK"));
			cbWykazVat.addItem("TAK");
			cbWykazVatValues.add(new String("NIE"));
			cbWykazVat.addItem("NIE");
			
			// New accounts start with TAK for both WykazVat and Domyslne.
			cbWykazVat.setSelectedIndex(0);  
			
			fieldsPanel.add(lWykazVat);
			fieldsPanel.add(cbWykazVat);

			cbDomyslne = new JComboBox<String>();
			cbDomyslneValues = new ArrayList<String>();
			cbDomyslneValues.add(new String("TAK"));
			cbDomyslne.addItem("TAK");
			cbDomyslneValues.add(new String("NIE"));
			cbDomyslne.addItem("NIE");
			
			cbDomyslne.setSelectedIndex(0);  
			
			fieldsPanel.add(lDomyslne);
			fieldsPanel.add(cbDomyslne);
			
			cbWaluta = new JComboBox<String>();
			
			try {
				wpedCurrency = custEditor.getPropertyCurrency();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < wpedCurrency.getPropertyDomain().getCount(); i++) {
				cbWaluta.addItem(wpedCurrency.getPropertyDomain().getValueAt(i));
			}			
			// The currency combo starts at the property's current index, which accept() later
			// overwrites with the chosen currency.
			cbWaluta.setSelectedIndex(wpedCurrency.getValueAsDomainIndex());
			
			fieldsPanel.add(lWaluta);
			fieldsPanel.add(cbWaluta);

			TSpringUtilities.makeCompactGrid(fieldsPanel,
					fieldsPanel.getComponentCount() / 2, 2, // rows, cols
					10, 10, //initX, initY
					10, 10);//xPad, yPad

			locCont.getContentPane().add(fieldsPanel, BorderLayout.CENTER);

			locCont.setTitle(Messages.getInstance().getString("TVECustomer.Konto_bankowe_kontrahenta"));

			//Ustaw klawiature wirtualna na numer konta
			cardKeypad.setTargetComponent(tfNrKonta);
			
			// wypelnij wartosci srodka okna jesli jest to edytor istniejacego konta bankowego
			if (type == EditorType.EDIT) {
				// Editing fills the fields after all the combos are built, so the fill can select
				// items by index.
				fillFields(bankAccountToEdit);
			}
		}
		
		private void fillFields(TCustomerBankAccount bankAccount) {
			
			tfNrKonta.setText(bankAccount.getNrKonta());
			tfOpis.setText(bankAccount.getOpis());

			// Any value other than TAK selects NIE.
			if (bankAccount.getWykazVat().equals("TAK")) {
				cbWykazVat.setSelectedIndex(0);
			} else {
				cbWykazVat.setSelectedIndex(1);
			}
			
			if (bankAccount.getDomyslne().equals("TAK")) {
				cbDomyslne.setSelectedIndex(0);
			} else {
				cbDomyslne.setSelectedIndex(1);
			}

			// Bank and currency are matched by case-insensitive name. With no match, the combo
			// keeps its default; with several matches, the last one wins.
			for (int i=0;i<wpedBank.getPropertyDomain().getCount();i++){
			if (bankAccount.getNazwaBanku().equalsIgnoreCase(wpedBank.getPropertyDomain().getValueAt(i))){
				cbBank.setSelectedIndex(i);
			} 
			}

			for (int i=0;i<wpedCurrency.getPropertyDomain().getCount();i++){
			if (bankAccount.getWaluta().equalsIgnoreCase(wpedCurrency.getPropertyDomain().getValueAt(i))){
				cbWaluta.setSelectedIndex(i);
			} 
			}

		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
		 */
		@Override
		public Component getFocusedComponent() throws EVisualEditingException {
			return null;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
		 */
		@Override
		public Point getHintLocation() {
			return null;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
		 */
		@Override
		public boolean getHintModal() throws EVisualEditingException {
			return false;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
		 */
		@Override
		public boolean getHintResizable() throws EVisualEditingException {
			return false;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintSize()
		 */
		@Override
		public Dimension getHintSize() throws EVisualEditingException {
			throw new EVisualEditingException("");
		}



		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet()
		 */
		@Override
		public void onVisibilitySet(boolean visible) {
			return;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#setKeyboardContext()
		 */
		@Override
		public void setKeyboardContext() {
			// Activates the keypad context and makes this dialog the only barcode and card reader
			// listener by removing all others first. clearKeyboardContext removes every listener
			// again.
			if (locContext != null) {
					locUiToolkit.getKeyboard().setContext(locContext);
			}
			
			// zresetuj czytnik kodów paskowych i dodaj listenera dla kart/bm/oko/RFID
			locConfig.getBcdReader().removeAllBarcodeListeners(); // usunác wszystkie barcode listeners
			locConfig.getBcdReader().registerBarcodeListener(this);
			
			// zresetuj czytnik kart/BM/OKO/RFID
			locConfig.getMsrReader().removeAllMsrListeners(); // usun¹æ wszystkie msr listeners
			locConfig.getMsrReader().registerMsrListener(this);
		}

		
		/**
		 * Validates the Domyslne rules against the whole list before building the account.
		 * Example: the list already has default account 111; saving account 222 with Domyslne TAK
		 * is refused, while saving 111 itself again passes because the numbers match. With no
		 * default in the list, Domyslne NIE with WykazVat TAK is refused, and Domyslne TAK with
		 * WykazVat NIE is always refused.
		 */
		protected void accept() {
			
			// false once an existing account is marked as the default one
			boolean hasDefault = true;
			String defaultString = "";
			
			// Scans every account. If several are marked TAK, the last one's number is kept in
			// defaultString.
			for (int i=0;i<custEditor.getBankAccountListDef().bankAccountCount();i++) {
				try {
					if (custEditor.getBankAccountListDef().bankAccountGetDomyslne(i).equals("TAK")) {
						hasDefault = false;
						defaultString = custEditor.getBankAccountListDef().bankAccountGetNrKonta(i);
					}
				} catch (ECustomerException e) {
					e.printStackTrace();
				}
			}
			
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("TAK")) && hasDefault == false) {
				if (defaultString.equals(tfNrKonta.getText())) {
					
				} else {
					locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Kontrahent_posiada_inne_konto_domyslne"), Messages.getInstance().getString("TVECustomer.Kontrahent_posiada_inne_konto_domyslne"));
					return;
				}
			}

			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("NIE")) && hasDefault == true &&
					cbWykazVatValues.get(cbWykazVat.getSelectedIndex()).equals(new String("TAK"))) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Kontrahent_musi_miec_wskazane_konto_domyslne"), Messages.getInstance().getString("TVECustomer.Kontrahent_musi_miec_wskazane_konto_domyslne"));
				return;
			}
			
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("TAK")) &&
					cbWykazVatValues.get(cbWykazVat.getSelectedIndex()).equals(new String("NIE"))) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Kontrahent_musi_miec_wskazane_konto_domyslne"), Messages.getInstance().getString("TVECustomer.Konto_ktore_nie_jest_zgloszone_w_wykazie_podatnikow_VAT_nie_moze_byc_ustawione_jako_domyslne"));
				return;
			}
			
			// The empty-number check runs only after the default rules have passed.
			if (tfNrKonta.getText().trim().length() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Numer_konta_nie_moze_byc_pusty"), Messages.getInstance().getString("TVECustomer.Numer_konta_nie_moze_byc_pusty"));
				return;
			}
			
			String bank = new String("");
			// With no banks available, the account gets an empty bank name.
			if (cbBank.getItemCount() > 0) {	
				bank = wpedBank.getPropertyDomain().getValueAt(cbBank.getSelectedIndex());
			} 
			
			TCustomerBankAccount bankAccount = new TCustomerBankAccount(tfNrKonta.getText(), bank);
			bankAccount.setOpis(tfOpis.getText());
			
			// The combo choices become 1 or 0 on the new account, and the account is always stored
			// as active.
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("TAK"))) {
				bankAccount.setDomyslne(1);
			} else {
				bankAccount.setDomyslne(0);
			}
			
			if (cbWykazVatValues.get(cbWykazVat.getSelectedIndex()).equals(new String("TAK"))) {
				bankAccount.setWykazVat(1);
			} else {
				bankAccount.setWykazVat(0);
			}

			bankAccount.setWaluta(wpedCurrency.getPropertyDomain().getValueAt(cbWaluta.getSelectedIndex()));
			
			bankAccount.setIsActive(1);

			//Dodaj do kontrahenta
			try {
				// A new account is appended. An edited one is looked up with
				// bankAccountGetBank(bankAccountToEdit) and updated field by field, so the list
				// keeps the same entry.
				if (type == EditorType.NEW) {
					editor.addBankAccount(bankAccount);
				} else {
					TCustomerBankAccount bankAccountToUpdate = editor.bankAccountGetBank(bankAccountToEdit);
					bankAccountToUpdate.setNrKonta(bankAccount.getNrKonta());
					bankAccountToUpdate.setOpis(bankAccount.getOpis());
					bankAccountToUpdate.setDomyslne(bankAccount.getDomyslneInt());
					bankAccountToUpdate.setWykazVat(bankAccount.getWykazVatInt());
					bankAccountToUpdate.setNazwaBanku(bankAccount.getNazwaBanku());
					bankAccountToUpdate.setWaluta(bankAccount.getWaluta());
				}
				
				// The chosen currency and bank are also stored as the customer's property indices.
				// Any exception in this block is printed, and the dialog still closes.
				custEditor.getPropertyCurrency().setValueAsDomainIndex(cbWaluta.getSelectedIndex());
				if (cbBank.getItemCount() > 0) {
					
					custEditor.getPropertyBank().setValueAsDomainIndex(cbBank.getSelectedIndex());
					
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (locCont != null) {
				locCont.close();
			}
			locCont = null;
			clearKeyboardContext();
		}



		@Override
		public boolean getHintUndecorated() {
			return false;
		}

		@Override
		public Component getHintStickyComponent() {
			return null;
		}

		@Override
		public void notifyTrackRead(String track1, String track2, String track3,
				String track4) {
			
		}

		@Override
		public boolean notifyBarcode(String barcode) {
			// Returning false reports the barcode as not handled by this dialog.
			return false;
		}

		protected class TCardFocusListener implements FocusListener {

			@Override
			public void focusGained(FocusEvent aEvent) {				
				cardKeypad.setTargetComponent(aEvent.getComponent());
			}

			@Override
			public void focusLost(FocusEvent aEvent) {
				cardKeypad.setTargetComponent(null);
			}
		}
	}

	/**
	 * Editor of a single customer card, with keypad and barcode / magnetic card
	 * input.
	 */
	class TVECustomerCard implements IVisualEditor, BarcodeListener, IMsrListener {
		protected JPanel cardPanUpDown = null;
		protected IVisualKeypad cardKeypad = null;
		protected TBarcodeEventQueue barcodesPending = new TBarcodeEventQueue();
		protected ICustomerCardEditor editor;
		protected EditorType type = EditorType.NEW;
		protected IVisualEditorContainer locCont = null;

		protected final IUiToolkit locUiToolkit;

		/**
		 * True selects an alphanumeric keypad in create() instead of a numeric one.
		 */
		private boolean customerCardWithLetters = false;

		protected TIconedKeyButton okBtn = null;
		protected TIconedKeyButton cancelBtn = null;

		JLabel lKodCard;
		JLabel lKodClient;
		JLabel lData;
		JLabel lIsActive;
		JLabel lDiscountLevelCard;
		JLabel lAccount;

		JTextField tfKodCard;
		JTextField tfKodClient;
		JTextField tfData;
		JCheckBox cIsActive;

		JComboBox<String> cbDiscountLevelCard = null;
		JComboBox<String> cbAccount = null;

		/**
		 * Account choices, parallel to the cbAccount items, built from the customer's account list
		 * or from one placeholder entry.
		 */
		ArrayList<TCustomerAccountLevelValues> cbDiscountAccountValues = null;

		protected TIconedKeyButton cardBtnUp;
		protected TIconedKeyButton cardBtnDown;

		protected boolean supportCustomerAccounts = false;
		protected boolean supportMultipleCustomerAccounts = false;
		protected TKbdContext locContext;
		/**
		 * Parallel to the cbDiscountLevelCard items: item i is the text of i, and its value is i.
		 */
		private ArrayList<Integer> cbDiscountLevelValues;

		protected void onBtnUpCard() {
			Component component = locCont.prevFocus();
			cardKeypad.setTargetComponent(component);
		}

		protected void onBtnDownCard() {
			Component component = locCont.nextFocus();
			cardKeypad.setTargetComponent(component);
		}

		public TVECustomerCard(IUiToolkit pUiToolkit, ICustomerCardEditor pEditor,
			boolean customerCardWithLetters, EditorType pEditorType, boolean pCustomerAccounts,
			boolean pMultipleCustomerAccounts) {

			editor = pEditor;

			locUiToolkit = pUiToolkit;

			this.customerCardWithLetters = customerCardWithLetters;

			type = pEditorType;
			supportCustomerAccounts = pCustomerAccounts;
			supportMultipleCustomerAccounts = pMultipleCustomerAccounts;
		}

		/**
		 * Closes the container and cancels the card editor's changes with no confirmation, then
		 * removes the reader listeners.
		 */
		@Override
		public void cancel(boolean silence) throws EVisualEditingException {
			if (locCont != null) {
				locCont.close();
			}

			editor.cancelChanges();

			locCont = null;

			clearKeyboardContext();
		}

		@Override
		public void clearKeyboardContext() {
			locUiToolkit.getKeyboard().clearContext();

			locConfig.getBcdReader().removeAllBarcodeListeners();
			locConfig.getMsrReader().removeAllMsrListeners();
		}

		@Override
		public void create(IVisualEditorContainer pCont) throws EVisualEditingException {
			locCont = pCont;

			locCont.getContentPane().setLayout(new BorderLayout());

			// keypad Panel

			JPanel keypadPan = new JPanel(new BorderLayout());

			// With customerCardWithLetters the keypad is alphanumeric; otherwise it is numeric.
			// The context wraps whichever keypad was created.
			try {
				if (customerCardWithLetters) {
					cardKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(),
						false, false, false);
				} else {
					cardKeypad = locUiToolkit.createNumKeypad(null, getFocusedComponent(), false,
						false, false);
				}

				locContext = new TKbdContext(cardKeypad);
				keypadPan.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);
			} catch (Exception e) {
				throw new EVisualEditingException(e.getMessage(), e);
			}

			// cursor buttons panel

			cardPanUpDown = new JPanel(new SpringLayout());

			// BtnUp

			cardBtnUp = locUiToolkit.createIconedKeyButton(
				locConfig.getIconCursorUp(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			cardBtnUp.setVirtualKey(locCursorUp.getKeyDefinitions(), locContext, "");
			cardBtnUp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onBtnUpCard();
				}
			});

			// BtnDown

			cardBtnDown = locUiToolkit.createIconedKeyButton(
				locConfig.getIconCursorDown(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			cardBtnDown.setVirtualKey(locCursorDown.getKeyDefinitions(), locContext, "");
			cardBtnDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onBtnDownCard();
				}
			});

			cardPanUpDown.add(cardBtnUp);
			cardPanUpDown.add(cardBtnDown);

			TSpringUtilities.makeCompactGrid(cardPanUpDown, 1, cardPanUpDown.getComponentCount(),
				5, 5, 5, 5);

			keypadPan.add(cardPanUpDown, BorderLayout.NORTH);
			keypadPan.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);

			locCont.getContentPane().add(keypadPan, BorderLayout.EAST);

			// buttons panel
			JPanel buttonPan = new JPanel(new FlowLayout(FlowLayout.CENTER));

			// BtnOK

			okBtn = locUiToolkit.createIconedKeyButton(
				locConfig.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
			okBtn.setText(Messages.getInstance().getString("TVECustomer.Zapisz")); // Zapisz
			okBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					accept();
				}
			});

			// BtnCancel

			if (supportCustomerAccounts) {
				// With customer accounts, a saved card opened for editing gets no Save button. The
				// cancel button then carries the TVECustomer.Zamknij text, the yes icon and the OK
				// shortcut, and only cancels. In every other case, Save and Cancel are both shown.
				if ((type == EditorType.EDIT) && editor.isCardSaved()) {
					cancelBtn = locUiToolkit.createIconedKeyButton(
						locConfig.getIconYes(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

					cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Zamknij"));
					cancelBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());

				} else {
					buttonPan.add(okBtn);

					cancelBtn = locUiToolkit.createIconedKeyButton(
						locConfig.getIconCancel(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

					cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj")); // Anuluj
					cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
						locStdCancel.getKeyText());
				}
			} else {
				buttonPan.add(okBtn);

				cancelBtn = locUiToolkit.createIconedKeyButton(
					locConfig.getIconCancel(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

				cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj")); // Anuluj
				cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
					locStdCancel.getKeyText());
			}

			cancelBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						cancel(true);
					} catch (EVisualEditingException ee) {
					}
				}
			});

			buttonPan.add(cancelBtn);

			locCont.getContentPane().add(buttonPan, BorderLayout.SOUTH);

			// labels and fields
			lKodCard = new JLabel(Messages.getInstance().getString("TVECustomer.Kod_karty"));
			lKodClient = new JLabel(Messages.getInstance().getString("TVECustomer.Kod_klienta"));
			lData = new JLabel(Messages.getInstance().getString("TVECustomer.Data_waznosci"));
			lIsActive = new JLabel(Messages.getInstance().getString("TVECustomer.Nieaktywna"));
			lDiscountLevelCard = new JLabel();
			lAccount = new JLabel(Messages.getInstance().getString("TVECustomer.Konto_lojalnosciowe"));

			tfKodCard = new JTextField(16);
			tfKodCard.setText(editor.getCardCode());
			tfKodCard.addFocusListener(new TCardFocusListener());

			tfKodClient = new JTextField(16);
			tfKodClient.setEnabled(false);

			tfData = new JTextField("");
			tfData.addFocusListener(new TCardFocusListener());

			cIsActive = new JCheckBox();

			// Leaving the code field stores the code in the editor and refreshes the derived
			// customer code, so tfKodClient follows the typed code once focus moves.
			tfKodCard.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					editor.setCardCode(tfKodCard.getText());
					tfKodClient.setText(editor.getCustomerCode());
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});

			// data setup
			editor.setCardCode(tfKodCard.getText());
			// The editor is seeded with the field's code just before this, so tfKodClient starts
			// filled.
			tfKodClient.setText(editor.getCustomerCode());
			// cIsActive is checked when editor.isDisabled() is true, and accept() writes it back
			// through setDisabled.
			cIsActive.setSelected(editor.isDisabled());
			tfData.setText(editor.getValidUntil() != null ? editor.getValidUntil().toStringFormatted(
				"dd.MM.yyyy") : "");

			JPanel fieldsPan = new JPanel(new SpringLayout());

			// fields panel setup
			fieldsPan.add(lKodCard);
			fieldsPan.add(tfKodCard);

			fieldsPan.add(lData);
			fieldsPan.add(tfData);

			// Without customer accounts, the disabled flag is editable here; with them, it is not
			// shown.
			if (!supportCustomerAccounts) {
				fieldsPan.add(lIsActive);
				fieldsPan.add(cIsActive);
			}

			fieldsPan.add(lKodClient);
			fieldsPan.add(tfKodClient);

			cbDiscountLevelCard = new JComboBox<>();
			cbDiscountLevelValues = new ArrayList<>();

			// Normally ten card levels, 0 to 9; with customer accounts and discount rules, 100
			// levels, 0 to 99. The item matching editor.getCardType() is preselected. With no
			// match, the first item added stays selected, since a combo selects its first item
			// automatically.
			int discLevelSize = 10;
			if (supportCustomerAccounts && supportDiscountRule) {
				discLevelSize = 100;
			}

			for (int i = 0; i < discLevelSize; i++) {
				String tn = String.valueOf(i);
				cbDiscountLevelValues.add(new Integer(tn));
				cbDiscountLevelCard.addItem(tn);
				if (tn.equalsIgnoreCase(String.valueOf(editor.getCardType()))) {
					cbDiscountLevelCard.setSelectedIndex(i);
				}
			}

			// Disabled here; it is enabled again below only for an unsaved, enabled card under
			// customer accounts.
			cbDiscountLevelCard.setEnabled(false);

			fieldsPan.add(lDiscountLevelCard);
			fieldsPan.add(cbDiscountLevelCard);

			if (supportCustomerAccounts) {
				cbDiscountAccountValues = new ArrayList<>();

				// With no accounts, a single placeholder with a null identifier is used, so
				// cbAccount always has an item for accept() to read.
				if (custEditor.getAccountListDef().getAccountCount() > 0) {
					try {
						for (int i = 0; i < custEditor.getAccountListDef().getAccountCount(); i++) {
							cbDiscountAccountValues.add(new TCustomerAccountLevelValues(
								custEditor.getAccountListDef().getAccountId(i),
								custEditor.getAccountListDef().getAccountName(i),
								custEditor.getAccountListDef().getAccountType(i).intValue()));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					UdrIdentifier id = TUdrIdFactory.createIdFactory().createNullIdentifier();

					cbDiscountAccountValues.add(new TCustomerAccountLevelValues(id, "Konto 0", 1));
				}

				cbAccount = new JComboBox<>();

				for (int i = 0; i < cbDiscountAccountValues.size(); i++) {
					cbAccount.addItem(cbDiscountAccountValues.get(i).getName());
				}

				// Preselection by account id matters only with more than one choice. Ids are
				// compared with compareUdr, and a lookup failure is printed and leaves the first
				// item selected.
				if (cbDiscountAccountValues.size() > 1) {
					try {
						UdrIdentifier accId = editor.getAccountId();

						if ((accId != null) && (!accId.isNull())) {

							for (int i = 0; i < cbDiscountAccountValues.size(); i++) {

								if (cbDiscountAccountValues.get(i).getId().compareUdr(accId) == 0) {
									cbAccount.setSelectedIndex(i);

									break;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Locked when there is nothing to choose or the card is already saved.
				if ((cbDiscountAccountValues.size() <= 1) || editor.isCardSaved()) {
					cbAccount.setEnabled(false);
				}

				fieldsPan.add(lAccount);
				fieldsPan.add(cbAccount);
			}

			// if unsaved new card and active - then change is ok
			// if saved card, or inactive card - then change is not possible
			if (supportCustomerAccounts) {
				// Under customer accounts, a saved or disabled card is read-only in its code, date
				// and level; an unsaved, enabled card can change all three.
				if (editor.isCardSaved() || editor.isDisabled()) {
					tfData.setEnabled(false);
					tfKodCard.setEnabled(false);
					cbDiscountLevelCard.setEnabled(false);
				} else {
					tfKodCard.setEnabled(true);
					tfData.setEnabled(true);
					cbDiscountLevelCard.setEnabled(true);
				}
			}

			TSpringUtilities.makeCompactGrid(fieldsPan, fieldsPan.getComponentCount() / 2, 2,
				10, 10, 10, 10);

			locCont.getContentPane().add(fieldsPan, BorderLayout.CENTER);

			if (type == EditorType.EDIT) {
				locCont.setTitle(Messages.getInstance().getString("TVECustomer.Edycja_karty_kontrahenta"));
			} else {
				locCont.setTitle(Messages.getInstance().getString("TVECustomer.Nowa_karta_kontrahenta"));
			}

			cardKeypad.setTargetComponent(tfKodCard);

			setTextComponent();
		}

		private void setTextComponent() {
			// With supportDiscountRule the level label uses the TVECustomer.Typ_karty text;
			// otherwise it uses TVECustomer.Poziom_rabatu_karty.
			if (supportDiscountRule) {
				lDiscountLevelCard.setText(Messages.getInstance().getString("TVECustomer.Typ_karty"));

			} else {
				lDiscountLevelCard.setText(Messages.getInstance().getString("TVECustomer.Poziom_rabatu_karty")); // Poziom rabatu karty
			}

		}

		@Override
		public Component getFocusedComponent() throws EVisualEditingException {

			return null;
		}

		@Override
		public Point getHintLocation() {

			return null;
		}

		@Override
		public boolean getHintModal() throws EVisualEditingException {

			return false;
		}

		@Override
		public boolean getHintResizable() throws EVisualEditingException {

			return false;
		}

		@Override
		public Dimension getHintSize() throws EVisualEditingException {
			throw new EVisualEditingException("");

		}

		@Override
		public void onVisibilitySet(boolean visible) {
		}

		@Override
		public void setKeyboardContext() {
			// Same pattern as the bank account dialog: activate the keypad context, then replace
			// all reader listeners with this dialog.
			if (locContext != null) {
				locUiToolkit.getKeyboard().setContext(locContext);
			}

			locConfig.getBcdReader().removeAllBarcodeListeners();
			locConfig.getBcdReader().registerBarcodeListener(this);

			locConfig.getMsrReader().removeAllMsrListeners();
			locConfig.getMsrReader().registerMsrListener(this);
		}

		/**
		 * Order: parse the expiry date (failures are already reported), check that an unsaved
		 * card's code is unique between now and the expiry date, require a non-empty code, then
		 * record changes and write to the editor, ending with acceptChanges. A failure in the
		 * uniqueness query is printed and the save continues.
		 */
		protected void accept() {
			IDateTime expDate = getExpireDate();

			if (expDate == null) {
				return;
			}

			if (!editor.isCardSaved()) {
				try {
					if (editor.checkCardCodeIsExists(tfKodCard.getText(),
						TDateTimeFactory.createDateTime(),
						expDate)) {

						locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Numer_karty_musi_byc_unikalny"),
							Messages.getInstance().getString("TVECustomer.Numer_karty_musi_byc_unikalny"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (tfKodCard.getText().length() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Nie_wprowadzono_numeru_karty"),
					Messages.getInstance().getString("TVECustomer.Nie_wprowadzono_numeru_karty"));
				return;
			}

			editor.setValidUntil(expDate);

			// Both records pair the editor's card code with the field text. The disabled change is
			// detected by comparing editor.isDisabled() with cIsActive.
			if (locMonChangeset != null) {
				if (!editor.getCardCode().equals(tfKodCard.getText())) {
					locMonChangeset.addChange(editor.getCardCode(),
						tfKodCard.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.cardCode);
				}

				if (editor.isDisabled() != cIsActive.isSelected()) {
					locMonChangeset.addChange(editor.getCardCode(),
						tfKodCard.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.cardDisabled);
				}
			}

			try {

				// Valid-from is set to today's date, date part only, on every accept, including
				// edits.
				editor.setValidFrom(TDateTimeFactory.createDateTime().asDateOnly());

				if (supportCustomerAccounts) {
					// The account fields come from the selected cbAccount entry, so this path
					// needs cbDiscountAccountValues built in create().
					editor.setAccountId(cbDiscountAccountValues.get(cbAccount.getSelectedIndex()).getId());
					editor.setAccountType(cbDiscountAccountValues.get(cbAccount.getSelectedIndex()).getAccountType());
					editor.setAccountName(cbDiscountAccountValues.get(cbAccount.getSelectedIndex()).getName());
				} else {
					editor.setDisabled(cIsActive.isSelected());
				}

				// The combo index maps through cbDiscountLevelValues to the card type integer.
				editor.setCardType(cbDiscountLevelValues.get(cbDiscountLevelCard.getSelectedIndex()).intValue());
				editor.setCardCode(tfKodCard.getText());
				editor.acceptChanges();

			} catch (ECustomerEditingException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad_podczas_zapisu_kodu_karty_klienta"),
					e.getMessage());
				return;
			} catch (EInvalidDateTimeException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad_podczas_zapisu_kodu_karty_klienta"),
					e.getMessage());
				return;
			}

			if (locCont != null) {
				locCont.close();
			}

			locCont = null;

			clearKeyboardContext();
		}

		/**
		 * Text that does not parse as dd.MM.yyyy shows a format error and returns null, which
		 * makes accept() stop before anything is written.
		 */
		private IDateTime getExpireDate() {
			try {
				return TDateTimeFactory.createDateTime("dd.MM.yyyy", tfData.getText());
			} catch (EInvalidDateTimeException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Nieprawidlowy_format_daty"),
					Messages.getInstance().getString("TVECustomer.Nieprawidlowy_format_daty_1"));
				return null;
			}
		}

		@Override
		public boolean notifyBarcode(final String pCodeRead) {
			// Called by the reader. It pauses the scanner, posts the field update to the event
			// thread and returns true to mark the barcode as handled.
			locConfig.getBcdReader().pauseScanner(true);

			// Sets the code, derives the customer code, and removes itself from barcodesPending in
			// finally, so the queue empties even if an update throws.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {

					try {
						locUiToolkit.getLog().logEvent(Level.FINE,
							"TVECustomerCard.notifyBarcode(): " + pCodeRead);

						tfKodCard.setText(pCodeRead);
						editor.setCardCode(tfKodCard.getText());
						tfKodClient.setText(editor.getCustomerCode());
					} finally {
						barcodesPending.removeBarcodeFromQueue(this);
					}
				}
			};

			barcodesPending.addBarcodeToQueue(runnable);

			EventQueue.invokeLater(runnable);

			return true;
		}

		@Override
		public void notifyTrackRead(String pTrack1, String pTrack2, String pTrack3, String pTrack4) {
			// Uses track 2 as the card code and ignores tracks 1, 3 and 4; the update runs on the
			// event thread.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					tfKodCard.setText(pTrack2);
					editor.setCardCode(tfKodCard.getText());
					tfKodClient.setText(editor.getCustomerCode());
				}
			});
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
		 * Holder for one account choice: its id, its display name, and the account type passed as
		 * pLevel.
		 */
		private class TCustomerAccountLevelValues {
			private String name = null;
			private UdrIdentifier id = null;
			private Integer accountType = null;

			public TCustomerAccountLevelValues(UdrIdentifier pId, String pName, int pLevel) {
				this.name = pName;
				this.id = pId;
				this.accountType = pLevel;
			}

			public String getName() {
				return name;
			}

			public UdrIdentifier getId() {
				return id;
			}

			public Integer getAccountType() {
				return accountType;
			}
		}

		protected class TCardFocusListener implements FocusListener {
			@Override
			public void focusGained(FocusEvent evt) {
				cardKeypad.setTargetComponent(evt.getComponent());
			}

			@Override
			public void focusLost(FocusEvent evt) {
				cardKeypad.setTargetComponent(null);
			}
		}
	}

	/**
	 * Worker started by fillCustomerDataFromWS. It queries the business info pool by the NIP text,
	 * fills the editor from the record, and schedules fillTextfield on the event thread to show
	 * the result. A null record changes nothing. Errors are printed and shown, and the listener is
	 * released in every case, which ends the waiting block() call.
	 */
	private class TGetBusinessInfoRun implements Runnable {
		private TUiBlockingListener locUiListener;

		public TGetBusinessInfoRun(TUiBlockingListener uiListener) {
			locUiListener = uiListener;
		}

		@Override
		public void run() {
			try {
				IBIDataRecord r = locTBIServicePool.getBusinessInfo(
						tfNip.getText(), locUiListener);
				if (r == null)
					return;

				custEditor.fillFieldsFromWS(r);
				// Volatile because it is written here, on the worker thread.
				locIsCustomerImportedWEIDG = true;
				// The widgets are refilled on the event thread through invokeLater, after the
				// editor already holds the new values.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							fillTextfield();
						} catch (EVisualEditingException e) {
							e.printStackTrace();
							locUiToolkit.showErrorMessage(Messages.getInstance().getString(
									"TVECustomer.Blad"), e.getMessage());
						}
					}
				});
			}

			catch (EBIException e) {
				e.printStackTrace();
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Blad"), e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Blad"), e.getMessage());
			}

			finally {
				// The release in finally guarantees that block() in fillCustomerDataFromWS
				// returns, whichever path the worker took.
				locUiListener.release();
			}

		}
	}

	/**
	 * Worker used by isValid before saving. A service error or a status that differs from the
	 * combo refuses the save; a service exception asks the operator.
	 */
	private class TCheckIsActiveTaxPayerVatBeforeSaveRun implements Runnable {
		private TUiBlockingListener locUiListener;
		/**
		 * Read by checkIsActiveTaxPayerVATBeforeSave after block() returns; it starts true.
		 */
		private boolean isAccepted = true;

		TCheckIsActiveTaxPayerVatBeforeSaveRun(TUiBlockingListener uiListener) {
			locUiListener = uiListener;
		}

		@Override
		public void run() {

			try {

				IBIIsActiveTaxPayerVATRecord r = locTBIServicePool
						.isActiveVAT(tfNip.getText(), locUiListener);
				// A null record reports an error but leaves isAccepted true, so the save proceeds.
				if (r == null) {
					locUiToolkit.showErrorMessage(
							Messages.getInstance().getString("TVECustomer.Blad"),
							Messages.getInstance().getString(
									"TVECustomer.Nie_udalo_sie_zweryfikowac_statusu_podatnika"));
					return;
				}

				// An error record refuses the save after showing the message.
				if (r.isError()) {
					locUiToolkit
							.showErrorMessage(
									Messages.getInstance().getString(
											"TVECustomer.Blad"),
									Messages.getInstance()
											.getString(
													"TVECustomer.Blad_przy_probie_weryfikacji_statusu_podatnika_VAT"));
					isAccepted = false;

					return;
				}

				// Any valid answer stamps today's date, as dd.MM.yyyy, into tfDtCzynnyPodatnikVAT,
				// which accept() then parses and stores.
				tfDtCzynnyPodatnikVAT.setText(TDateTimeFactory
						.createDateTime().toStringFormatted("dd.MM.yyyy"));

				// A matching status accepts the save. A different one updates the combo, explains
				// the new status and refuses this save; saving again then validates with the
				// updated combo.
				if (r.getVatStatus() == vatStatusValue[cmbVatStatus
						.getSelectedIndex()])
					return;

				isAccepted = false;

				setSelectedCmbStatusValue(r.getVatStatus());

				String infMsg = "";
				switch (r.getVatStatus()) {
				case ZarejestrowanyJakoZwolniony:
					infMsg = "Weryfikacja czynnego podatnika VAT. Kontrahent jest zwolnionym podatnikiem VAT. Parametr w kartotece został zaktualizowany.";
					break;
				case ZarejestrowanyJakoCzynny:
					infMsg = "Weryfikacja czynnego podatnika VAT. Kontrahent jest czynnym podatnikiem VAT. Parametr w kartotece został zaktualizowany.";
					break;
				case NieZarejestrowany:
					infMsg = "Weryfikacja czynnego podatnika VAT. Kontrahent nie jest czynnym podatnikiem VAT. Parametr w kartotece został zaktualizowany.";
					break;
				default:
					break;
				}
				locUiToolkit.showInfoMessage("Inormacja", infMsg);
			} catch (EBIException e) {
				// A service exception asks whether to continue, and only an explicit NO refuses.
				// The error is logged at SEVERE with the NIP either way.
				if (locUiToolkit
						.showQuestion(
								"Uwaga",
								"Weryfikacja czynnego podatnika VAT zakończona błędem: "
										+ e.getMessage()
										+ "\n\nCzy chcesz kontynuować zapis kontrahenta?") == IUiToolkit.AnswerType.NO)
				isAccepted = false;
				locUiToolkit.getLog().logEvent(
						Level.SEVERE,
						"Weryfikacja czynnego podatnika VAT o numerze NIP:"
								+ tfNip.getText()
								+ " zakończona błędem: " + e.getMessage(), e);
			} finally {
				locUiListener.release();
			}
		}

	}

	/**
	 * Worker behind the VAT check button. Besides updating the VAT status and
	 * tfDtCzynnyPodatnikVAT, it reconciles the customer's bank accounts with those returned for
	 * the NIP. It sets each account's WykazVat flag, marks accounts the service does not know for
	 * removal, adds returned accounts that are missing, and repairs the Domyslne account.
	 */
	private class TCheckIsActiveTaxPayerVatRun implements Runnable {
		private TUiBlockingListener locUiListener;

		TCheckIsActiveTaxPayerVatRun(TUiBlockingListener uiListener) {
			locUiListener = uiListener;
		}

		@Override
		public void run() {
			try {
				IBIIsActiveTaxPayerVATRecord r = locTBIServicePool
						.isActiveVAT(tfNip.getText(), locUiListener);
				if (r == null) {
					locUiToolkit.showErrorMessage(
							Messages.getInstance().getString("TVECustomer.Blad"),
							Messages.getInstance().getString(
									"TVECustomer.Nie_udalo_sie_zweryfikowac_statusu_podatnika"));
					// On a null or error result, the combo and the date field return to the
					// editor's stored values.
					setSelectedCmbStatusValue(custEditor.getVatStatus());
					tfDtCzynnyPodatnikVAT.setText(custEditor.getDtSprCzynnyPodatnikVatAsString());
					return;
				}

				if (r.isError()) {
					locUiToolkit
							.showErrorMessage(
									Messages.getInstance().getString(
											"TVECustomer.Blad"),
									Messages.getInstance()
											.getString(
													"TVECustomer.Blad_przy_probie_weryfikacji_statusu_podatnika_VAT"));
					setSelectedCmbStatusValue(custEditor.getVatStatus());
					tfDtCzynnyPodatnikVAT.setText(custEditor.getDtSprCzynnyPodatnikVatAsString());
					return;
				}

				
				TBIVatService.VatStatus vatSts = r.getVatStatus();

				List<String> bankAccounts = r.getBankAccounts();
				boolean accountExists = false;
				List<TCustomerBankAccount> kontaToRemove = new ArrayList<TCustomerBankAccount>();

				// paymentCurrencyIndex ends at the last PLN entry in the currency domain, compared
				// case-insensitively, or at 0 when there is none. It is written to the currency
				// property each time an account is added.
				int paymentCurrencyIndex=0;
				IPropertyEnumDef pd = null;
				try
				{
					pd = custEditor.getPropertyCurrency();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				for (int i = 0; i < pd.getPropertyDomain().getCount(); i++)
				{
					if(pd.getPropertyDomain().getValueAt(i).equalsIgnoreCase("PLN"))
					{
						paymentCurrencyIndex=i;
					}
				}
				
				for (int i = 0; i < custEditor.getBankAccountListDef()
						.bankAccountCount(); i++) {
					TCustomerBankAccount tokonta = custEditor
							.getBankAccountListDef().bankAccountGetBank(i);
					// Account numbers are compared as digits only, so "12 3456" in the list equals
					// a returned "123456".
					String customerAccount = TTools.strDelAnyOtherChar(
							tokonta.getNrKonta(), TTools.DIGITS);

					// An account found in the returned list is flagged by a per-account
					// registration query: TAK sets WykazVat to 1, and anything else sets it to 0.
					for (String account : bankAccounts) {
						if (customerAccount.equals(account)) {
							accountExists = true;
//							sprawdzamy czy konto ma czynny status VAT
							if (locTBIServicePool.isRegisterBankAccount(
									tfNip.getText(), customerAccount,
									locUiListener).isBankSubaccount().equals(
									"TAK")) {
								custEditor.getBankAccountListDef()
										.bankAccountGetBank(i)
										.setWykazVat(1);
							} else {
								custEditor.getBankAccountListDef()
										.bankAccountGetBank(i)
										.setWykazVat(0);
							}
							break;
						} else
							accountExists = false;
					}
					// An account missing from the returned list is queried the same way. A null
					// answer marks it for removal, NIE sets WykazVat to 0 and TAK sets it to 1;
					// other answers leave it unchanged.
					if (!accountExists) {
//						sprawdzamy czy konto jest kontem bankowym
						IBIIsActiveTaxPayerVATRecord isRegisterAcc = locTBIServicePool
								.isRegisterBankAccount(
										tfNip.getText(),
										TTools.strDelAnyOtherChar(
												tokonta.getNrKonta(),
												TTools.DIGITS), locUiListener);

						if (isRegisterAcc.isBankSubaccount() == null) {
							kontaToRemove.add(tokonta);
						} else if (isRegisterAcc.isBankSubaccount().equals(
								"NIE"))
							custEditor.getBankAccountListDef()
									.bankAccountGetBank(i).setWykazVat(0);
						else if (isRegisterAcc.isBankSubaccount().equals("TAK"))
							custEditor.getBankAccountListDef()
									.bankAccountGetBank(i).setWykazVat(1);
					}
				}
//				usuwamy niezarejestrowane konta
				for (int i = 0; i < kontaToRemove.size(); i++) {
					// Removal happens after the scan, so indices stay valid during the loop; each
					// account's current index is looked up again before bankAccountToRemove.
					custEditor.getBankAccountListDef().bankAccountToRemove(
							custEditor.getBankAccountListDef()
									.bankAccountGetBankIndex(
											kontaToRemove.get(i)));
				}

//				dodajemy nowe konta
				boolean isNewBankAccount =false; 
				// isNewBankAccount becomes true when a digits-only match already exists in the
				// list. A returned account without a match is added as a new TCustomerBankAccount.
				for (String account : bankAccounts) {
					for (int i = 0; i < custEditor.getBankAccountListDef()
							.bankAccountCount(); i++) {
						if (TTools
								.strDelAnyOtherChar(custEditor
										.getBankAccountListDef()
										.bankAccountGetBank(i).getNrKonta(),
										TTools.DIGITS).equals(account)) {
							isNewBankAccount = true;
							break;
						} else
							isNewBankAccount = false;
					}
					if (!isNewBankAccount) {
						custEditor.getBankAccountListDef().addBankAccount(
								new TCustomerBankAccount(account));
						pd.setValueAsDomainIndex(paymentCurrencyIndex);
					}
				}

//				ustawiamy domyślne konto
				boolean existNewAsDefault = false;
				// Only the first account marked Domyslne is examined. It stays default if its
				// WykazVat is 1; otherwise its mark is cleared and existNewAsDefault stays false.
				for (int i = 0; i < custEditor.getBankAccountListDef()
						.bankAccountCount(); i++) {
					int isDefault = custEditor.getBankAccountListDef()
							.bankAccountGetBank(i).getDomyslneInt();
					int isVatAccount = custEditor.getBankAccountListDef()
							.bankAccountGetBank(i).getWykazVatInt();
					
					if (isDefault == 1) {
						if (isVatAccount == 1) {
							existNewAsDefault = true;
						} else
						{
							custEditor.getBankAccountListDef()
									.bankAccountGetBank(i).setDomyslne(0);
						}

						break;
					}
				}
				
				String newBankAccount="";
				// Without a valid default, the first returned account becomes the default if it is
				// in the list with WykazVat 1; otherwise index 0 does. Example: returned [B, C]
				// and list [A, B] with B flagged 1 make B, at index 1, the default; if B were
				// flagged 0, A at index 0 would be chosen.
				if(existNewAsDefault==false && custEditor.getBankAccountListDef()
						.bankAccountCount()>0)
					{
					int newDefaultBankIndex=0;
					if(bankAccounts.size()>0)
							{
						
								newBankAccount = bankAccounts.get(0);
							}
					newBankAccount=TTools.strDelAnyOtherChar(
							newBankAccount, TTools.DIGITS);
					for(int i = 0; i < custEditor.getBankAccountListDef()
							.bankAccountCount(); i++)
					{
						if(newBankAccount.equals(TTools.strDelAnyOtherChar(custEditor
								.getBankAccountListDef()
								.bankAccountGetBank(i).getNrKonta(),
								TTools.DIGITS)))
							{
								int isVatAccount = custEditor.getBankAccountListDef()
										.bankAccountGetBank(i).getWykazVatInt();
								
								if (isVatAccount == 1)
									newDefaultBankIndex=i;
							}
					}
					
					
					custEditor.getBankAccountListDef().bankAccountSetDomyslne(newDefaultBankIndex, 1);
				}
				
				
				
				
				
				// The table reads through the editor, so a repaint shows the reconciled list.
				kontaBankowetbl.repaint();
				kontaBankowetbl.revalidate();
				kontaBankowetbl.repaint();
				kontaBankowetbl.revalidate();

				String response = r.getInfo();
				
				// The service's info text is shown, then the combo takes the returned status and
				// the date becomes today.
				locUiToolkit.showInfoMessageWithOkButton("", response);
				setSelectedCmbStatusValue(vatSts);
				tfDtCzynnyPodatnikVAT.setText(TDateTimeFactory
						.createDateTime().toStringFormatted("dd.MM.yyyy"));
				return;
			} catch (Exception e) {
				// Any exception, including a failed registration query, stops the rest of the
				// reconciliation, but changes already made to list entries remain.
				e.printStackTrace();
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Blad"), e.getMessage());
				return;
			}

			finally {
				// Released on every path, so block() in checkIsActiveTaxPayerVAT always returns.
				locUiListener.release();
			}
		}

	}
} //class
