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

/**
 * Visual editor for one customer. On accept it records field changes in the monitoring change set,
 * then writes the fields into custEditor and commits them.
 */
public class TVECustomer implements IVisualEditor {

	//Obluga keyboard
	protected class TFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {
			// The virtual keypad types into whichever component currently has focus.
			virtNumKeypad.setTargetComponent(e.getComponent());
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Clearing the target on focus loss keeps keypad input from going to a component that
			// no longer has focus.
			virtNumKeypad.setTargetComponent(null);
		}
	}
	protected final boolean cfgShowPanelNames;
	protected final boolean configMode;
	protected TKbdContext locContext;
	protected IVisualKeypad virtNumKeypad = null;
	protected Dimension locHintSize = null;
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
	protected TNumberField nfRabatProc = null;
	protected JComboBox<String> cbWojewodztwo = new JComboBox<String>();
	protected JComboBox<String> cbKraj = new JComboBox<String>();
	protected JComboBox cbPoziomRabatu = new JComboBox<String>();
	protected JComboBox cbPoziomCen = new JComboBox<String>();
	protected IPropertyDiscountLevelDef RabatEdit = null;
	protected JTable Kartytbl = null;
	protected JTable kontaBankowetbl = null;
	protected JTable licensePlateTbl = null;
	protected JTable carDriverNameTbl = null;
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
	private TMonChangeSet locMonChangeset = null;
	// Nr nastawu poziomu cen
	private int locPriceLevelDomainIndex = -1;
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
	 * vatStatusValue and vatSatusName are parallel arrays. The combo index picks the status in
	 * accept, so index 0 "Nie" maps to NieZarejestrowany, 1 "Tak" to ZarejestrowanyJakoCzynny and
	 * 2 "Zwolniony" to ZarejestrowanyJakoZwolniony. Reordering one array without the other stores
	 * the wrong status.
	 */
	private TBIVatService.VatStatus vatStatusValue[] = {TBIVatService.VatStatus.NieZarejestrowany, TBIVatService.VatStatus.ZarejestrowanyJakoCzynny, TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony};
	private String vatSatusName[] = {"Nie", "Tak", "Zwolniony"};
	private JComboBox cmbVatStatus = new JComboBox<String>(vatSatusName);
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
		// Captures the NIP as it was before any edit in this dialog.
		this.locOldNip = this.custEditor.getNip();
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

		// If the editor cannot supply the discount level, the exception is dropped and RabatEdit
		// stays null.
		try {
			this.RabatEdit = this.custEditor.getDiscountLevel();
		} catch (ECustomerEditingException ex) {
		}

		// On every construction with the plate tab enabled, a non-empty plate from the POS
		// clipboard is appended to the plate list.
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
			cmbVatStatus.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent arg0) {
					// A combo fires DESELECTED for the old item as well as SELECTED for the new
					// one. Only SELECTED events pass this point.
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
		// Only digits and '-' are accepted, with no check on length or position. "00-950" and "--"
		// both pass, and an empty code passes because the loop never runs.
		for(int i = 0; i < aKodPocztowy.length(); i++)
		{
			if ( ! Character.isDigit(aKodPocztowy.charAt(i)) && ( aKodPocztowy.charAt(i) != '-'))
				return false;
		}
		return true;
	}

	/**
	 * Runs validation first, then asks for confirmation. Only a YES answer leads to logging and
	 * saving.
	 */
	protected void accept() {
		if (!isValid())
			return;

		IUiToolkit.AnswerType answer = locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), Messages.getInstance().getString("TVECustomer.Czy_potwierdzasz_wprowadzone_zmiany"));
		
		if (answer != IUiToolkit.AnswerType.YES) {
			return;
		}

		// Change logging must run before any setter below, because it compares the editor's
		// current (old) values with the field text. Moved after the setters, every comparison
		// would match and nothing would be logged.
		if (this.locMonChangeset != null) {
			if (!this.custEditor.getName().equals(tfNazwa.getText())) {
				this.locMonChangeset.addChange(this.custEditor.getName(), tfNazwa.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.customerName);
			}

			// Nazwe skrocona ucinamy do 40 znakow
			String tmpTfNazwaSkr = tfNazwaSkr.getText();
			// The same 40-character cut is applied here as before setAbbrevName, so the logged new
			// value equals the stored one. A 45-character entry is logged and saved as its first
			// 40 characters.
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

			// Any failure while resolving the stored or selected voivodeship is swallowed, and
			// that field is simply not logged. The country block below behaves the same way.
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

			// A discount level change is logged only when the combo has a selection and it differs
			// from the editor's current list index.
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

			// Compared with compareTo, so only a numeric difference in the discount rate is
			// logged.
			if (this.custEditor.getDiscountRate().compareTo(TNumbersFactory.createNumber(this.nfRabatProc.getText())) != 0) {
				this.locMonChangeset.addChange(this.custEditor.getDiscountRate(),
						TNumbersFactory.createNumber(this.nfRabatProc.getText()),
						TVECustomerFactory.TMonCustomerChangeTypes.discountRate);
			}

			// While locPriceLevelDomainIndex is still -1 (no initial index recorded), price level
			// changes are not logged.
			if (this.locPriceLevelDomainIndex != -1 && this.locPriceLevelDomainIndex != this.cbPoziomCen.getSelectedIndex()) {
				String oldName = this.custEditor.getPropertyDefaultPriceLevel().getPropertyDomain()
						.getValueAt(locPriceLevelDomainIndex);
				String newName = this.custEditor.getPropertyDefaultPriceLevel().getPropertyDomain()
						.getValueAt(this.cbPoziomCen.getSelectedIndex());

				this.locMonChangeset.addChange(oldName, newName, TVECustomerFactory.TMonCustomerChangeTypes.priceLevel);
			}
		}

		try {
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
			if (!isKodPocztowyPoprawny(custEditor.getZIPCode()))
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.ZIP_CODE_INCORRECT);

			custEditor.setStreet(tfUlica.getText());
			custEditor.setPhoneNumber(tfTel.getText());
			custEditor.setEmail(tfEmail.getText());

			custEditor.setNip(tfNip.getText());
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
			// Both properties share one catch. If setting the voivodeship throws, the country is
			// not set either.
			try {
				custEditor.getPropertyWojewodztwo().setValueAsDomainIndex(cbWojewodztwo.getSelectedIndex());
				custEditor.getPropertyKraj().setValueAsDomainIndex(cbKraj.getSelectedIndex());
			} catch (Throwable e) {
			}
			custEditor.setPowiat(tfPowiat.getText());
			custEditor.setGmina(tfGmina.getText());

			// The person flag is written only when it actually changes. A null value stays null
			// while the box is unchecked. A checked box turns null or false into true. An
			// unchecked box turns only true into false.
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
			custEditor.getRODOEditor().setConsentToWrite();

			//zapisanie statusu podatnika vat i daty
			custEditor.setVatStatus(vatStatusValue[cmbVatStatus.getSelectedIndex()]);		
			// When the field holds exactly 01.01.1980 the date is not written. Any other text is
			// parsed as dd.MM.yyyy. Unparsable text is printed and skipped, and the save still
			// goes on.
			if (!tfDtCzynnyPodatnikVAT.getText().equals("01.01.1980")) {
				try {
					IDateTime dataAktualnegoVatu = TDateTimeFactory.createDateTime("dd.MM.yyyy", tfDtCzynnyPodatnikVAT.getText());
					custEditor.setDtSprCzynnyPodatnikVat(dataAktualnegoVatu);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
			}

			// Everything above only sets values on the editor. This call commits them, and it runs
			// last.
			custEditor.acceptChanges();
		}
		catch (ECustomerEditingException e) {
			// On an editing error the container is not closed and the references are kept, so the
			// user can correct the data and accept again.
			locUiToolkit.getLog().logEvent(Level.SEVERE, "", e);

			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"),
					Messages.getInstance().getString("TVECustomer.Blad_podczas_zapisu_klienta") + e.getMessage(), e);

			return;
		}

		if (locCont != null)
			locCont.close();

		// References are cleared only after a successful save and close, so the dialog is not
		// reused afterwards.
		custEditor = null;
		locCont = null;
		clearKeyboardContext();
	} //accept

	
} //class
