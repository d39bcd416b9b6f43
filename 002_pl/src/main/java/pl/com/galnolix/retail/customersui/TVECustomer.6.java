package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Swing editor for one customer record, backed by ICustomerEditor. It builds either a POS layout
 * or a minimarket layout inside the IVisualEditorContainer it is given.
 */
public class TVECustomer implements IVisualEditor {

	// Ustawienia konfiguracyjne
	protected final boolean cfgShowPanelNames;

	// Kontekst dla klawiatury
	protected TKbdContext locContext = null;

	// Klawiatura numeryczna
	protected IVisualKeypad virtNumKeypad = null;

	// Sugerowana wielkosc okna
	protected Dimension locHintSize = null;

	// Kontener
	protected IVisualEditorContainer locCont = null;

	// Edytor obiektu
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
	protected TNumberField nfRabatProc = null;
	protected JComboBox<String> cbWojewodztwo = new JComboBox<>();
	protected JComboBox<String> cbKraj = new JComboBox<>();
	protected JComboBox cbPoziomRabatu = new JComboBox<>();
	protected JComboBox cbPoziomCen = new JComboBox<>();
	protected JTable licensePlateTbl = null;
	protected TIconedKeyButton addCard = null;
	protected TIconedKeyButton editCard = null;
	protected TIconedKeyButton removeCard = null;
	protected TIconedKeyButton btnUp;
	protected TIconedKeyButton btnDown;
	protected TIconedKeyButton okBtn;
	protected TIconedKeyButton fillCustomerDataBtn;
	protected TIconedKeyButton checkVatPayer;
	protected TIconedKeyButton cancelBtn;
	protected JPanel panFields;
	protected IUiToolkit locUiToolkit = null;
	protected IVECustomerListConfig locConfig = null;
	protected int cfgScrollBarSize = 0;
	private boolean locIsEditable = true;
	private boolean supportCustomerAccount = false;
	private boolean locIsEditablePercentDiscount = false;
	private JCheckBox cbIsRetailCustomer = new JCheckBox();
	private JCheckBox cbIsZgodaPrzetwarzania = new JCheckBox();
	private JCheckBox cbIsCustomer = new JCheckBox();
	private JCheckBox cbIsCustomerIsTaxPayer = new JCheckBox();
	private JCheckBox cbIsManufacturer = new JCheckBox();
	private JCheckBox cbIsSupplier = new JCheckBox();
	private JCheckBox cbIsCentralStore = new JCheckBox();
	private JCheckBox cbBlokadaSprzedazy = new JCheckBox(Messages.getInstance().getString(
			"TVECustomer.Calkowita_blokada_sprzedazy"));
	private JComboBox cmbVatStatus = new JComboBox<>(vatSatusName);
	private JCheckBox cbOsobaFizyczna = new JCheckBox();
	private TIconedKeyButton btnIsSupplier = null;
	private TIconedKeyButton btnIsCustomer = null;
	private TIconedKeyButton btnIsCustomerIsTaxPayer = null;
	private TIconedKeyButton btnIsRetailCustomer = null;
	private TIconedKeyButton btnIsZgodaPrzetwarzania = null;
	private TIconedKeyButton btnIsManufacturer = null;
	private TIconedKeyButton btnIsCentralStore = null;
	private TIconedKeyButton btnOsobaPrywatna = null;
	private TIconedKeyButton btnPersonType = null;
	private TIconedKeyButton btnConsent = null;
	private JPanel panCardButton;
	private JPanel panCards;

	/**
	 * Rozmieszczanie komponentow w widoku POS
	 * 
	 * @throws EKeyboardException
	 */
	protected void posView() throws EKeyboardException {
		// Przyciski ok, anuluj, sprawdzenie platnika VAT i uzupelnienie danych
		final JPanel panBtns = new JPanel(new SpringLayout());

		// A Swing component has only one parent, so adding okBtn and cancelBtn to panOkCancel
		// below takes them out of panBtns again. panBtns ends up with exactly three cells
		// (panWest, panOkCancel, panEast), which the 1 x 3 grid at the end of this block expects.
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
		panCards = new JPanel(new SpringLayout());

		if (!locConfig.isLicensePlateTab()) {
		}

		panCards.add(createTabbedPane());
		panCards.add(panCardButton);

		if (!locConfig.useVirtualKeyboard()) {
			panCards.add(panUpDownBtn);
		}

		// The column count follows what was actually added. With the virtual keyboard panUpDownBtn
		// goes next to the keypad instead, so there are 2 columns; otherwise there are 3.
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
		// A scroll pane is used only when the screen is under 700 px high and the virtual keyboard
		// takes space. The fields are then capped at 300 px and the keypad at 280 px. Scroll bars
		// are widened by cfgScrollBarSize in both dimensions.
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

		if (locConfig.useVirtualKeyboard()) {
			final JPanel panSouth = new JPanel(new BorderLayout());
			panSouth.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
			panSouth.add(panUpDownBtn, BorderLayout.EAST);
			if (scrSize.height < 700) {
				final JScrollPane scrPan = new JScrollPane(panSouth);
				// The keypad strip scrolls only sideways, and its height stays fixed by the 280 px
				// preferred size.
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
		// The window title is the translated label followed by the customer name from the editor.
		locCont.setTitle(Messages.getInstance().getString("TVECustomer.Klient") + custEditor.getName());

		// Titled borders with the panel names make the panel boundaries visible on screen.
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
		JPanel panBtns = new JPanel(new SpringLayout());
		// As in posView, okBtn and cancelBtn move to panOkCancel below, leaving panBtns with the
		// three cells its 1 x 3 grid needs.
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
		// Unlike posView, the fields take CENTER, and there are no up/down buttons and no
		// small-screen scrolling. The keypad is optional and always sits above the button row.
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
		// The name field receives the initial focus.
		return tfNazwa;
	}

	@Override
	public void setKeyboardContext() {
		// When no keyboard context was set, the keyboard keeps whatever context it currently has.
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

	private boolean isAllowEditLicensePlate() {
		if (locConfig.isLicensePlateTabEditable()) {
			return true;
		}

		// When saved plates are not editable, a saved selected row is refused with a message. If
		// the lookup throws, the trace is printed and editing is still allowed.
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

	private boolean isAllowRemoveLicensePlate() {
		// The saved-plate check applies only when customer accounts are supported. Otherwise
		// removal is always allowed.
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

	private void enableOrDisabledLicensePlateButtons() {
		// Without customer accounts only the edit button follows locIsEditable, and removeCard is
		// left as it was. With accounts, both buttons are enabled only in edit mode, and then only
		// when plates are editable by configuration or at least one unsaved plate exists.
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
		// The discount level and the sale block checkbox below are never enabled here, whatever
		// bEnable is.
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

		if (nfRabatProc != null) {
			if (bEnable) {
				// In edit mode the percent discount is enabled only when
				// locIsEditablePercentDiscount allows it.
				nfRabatProc.setEnabled(locIsEditablePercentDiscount);
			} else {
				nfRabatProc.setEnabled(bEnable);
			}
		}

		if (addCard != null) {
			if (bEnable) {
				// In edit mode adding a card also depends on the configuration, not only on
				// bEnable.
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
		cbOsobaFizyczna.setEnabled(false);
		btnConsent.setEnabled(false);
		btnPersonType.setEnabled(false);

		btnOsobaPrywatna.setEnabled(false);

		// The null check must come before unboxing isPerson(), or a null Boolean throws
		// NullPointerException. The person checkbox stays changeable only for an unsaved customer
		// (null id) or one not already stored as a person.
		if (custEditor.getId().isNull() || custEditor.isPerson() == null || !custEditor.isPerson()) {
			cbOsobaFizyczna.setEnabled(true);
			btnOsobaPrywatna.setEnabled(true);

			if (cbOsobaFizyczna.isSelected() == true) {
				btnPersonType.setEnabled(true);
			}
		}
		// Consent and person type are enabled whenever the person checkbox is ticked, even for a
		// stored person whose checkbox is locked above.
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
		// status must not be null, because a switch on null throws NullPointerException. The
		// indexes follow the order of vatSatusName, and any other status leaves the selection
		// unchanged.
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

}
