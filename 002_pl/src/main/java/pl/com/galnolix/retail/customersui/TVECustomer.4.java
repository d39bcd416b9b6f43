package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelTableView;
import pl.com.galnolix.retail.customers.IPropertyDiscountLevelDef;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * This is the customer edit form. create() builds every field from custEditor and lays out either
 * the POS or the minimarket view.
 */
public class TVECustomer implements IVisualEditor {

	protected TKbdContext locContext = null;

	protected IVisualKeypad virtNumKeypad = null;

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

	protected JComboBox<String> cbWojewodztwo = new JComboBox<>();
	protected JComboBox<String> cbKraj = new JComboBox<>();
	protected JComboBox cbPoziomRabatu = new JComboBox();
	protected JComboBox cbPoziomCen = new JComboBox();
	protected IPropertyDiscountLevelDef RabatEdit = null;

	protected final TFocusListener focusListener = new TFocusListener();

	protected IVirtualKey locStdCancel = null;
	protected IVirtualKey locStdOk = null;
	protected IVirtualKey locCursorUp = null;
	protected IVirtualKey locCursorDown = null;

	protected TIconedKeyButton btnUp;
	protected TIconedKeyButton btnDown;
	protected TIconedKeyButton okBtn;
	protected TIconedKeyButton fillCustomerDataBtn;
	protected TIconedKeyButton checkVatPayer;
	protected TIconedKeyButton cancelBtn;
	protected JPanel panFields;

	protected IUiToolkit locUiToolkit = null;
	protected IVECustomerListConfig locConfig = null;

	protected boolean isPosView = true;

	/**
	 * The value is -1 until create() reads the customer's price level.
	 */
	private int locPriceLevelDomainIndex = -1;
	private boolean locIsEditable = true;

	private JCheckBox cbOsobaFizyczna = new JCheckBox();
	private TIconedKeyButton btnOsobaPrywatna = null;
	private TIconedKeyButton btnPersonType = null;
	private TIconedKeyButton btnConsent = null;

	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
		this.locCont = locCont;

		this.locCont.getContentPane().setLayout(new BorderLayout());

		try {
			// The keypad is created first because the POS TKbdContext below is built from it.
			virtNumKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(), false, false, false);
		} catch (Exception e) {
			throw new EVisualEditingException(e.getMessage(), e);
		}


		fillCustomerDataBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconEditItem(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		fillCustomerDataBtn.setText(Messages.getInstance().getString("TVECustomer.Aktualizacja_danych_CEIDG_GUS"));
		fillCustomerDataBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The web-service fill runs first so that the uniqueness check sees the NIP it may
				// have written.
				fillCustomerDataFromWS();
				checkUniqueNip();
			}
		});

		checkVatPayer = locUiToolkit.createIconedKeyButton(locConfig.getIconEditItem(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

		checkVatPayer.setText(Messages.getInstance().getString("TVECustomer.Sprawdz_czynny_podatnik_VAT"));
		checkVatPayer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// An empty NIP is rejected before the format check, so each case gets its own
				// message.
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

		// The on-screen keypad is used only in POS view, and only when the configuration asks for
		// a virtual keyboard. Every other case gets a plain context.
		if (isPosView) {
			if (locConfig.useVirtualKeyboard()) {
				locContext = new TKbdContext(virtNumKeypad);
			} else locContext = new TKbdContext();
		} else {
			locContext = new TKbdContext();
		}
		// locStdOk, locStdCancel, locCursorUp and locCursorDown must be set before create(). The
		// same applies to locUiToolkit, locConfig, custEditor, RabatEdit and nfRabatProc.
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
					// An exception from cancelling is ignored, so the Cancel button never
					// propagates a failure.
					cancel(false);
				} catch (EVisualEditingException ignored) {
				}
			}
		});

		btnUp = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorUp(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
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
		// fillTextfield() replaces cbWojewodztwo and cbKraj with new combo boxes, so it must run
		// before the focus listeners are added and before panel2 takes those combos. Otherwise the
		// listeners and the layout would hold the discarded instances.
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

		tfPersonType.setEnabled(false);

		IDiscountLevelTableView listDefinition = RabatEdit.getDiscountLevelListEditor().getListDefinition();

		for (int i = 0; i < listDefinition.getCount(); i++) {
			// Discount levels are shown as their numeric value in text form, in list order.
			cbPoziomRabatu.addItem(new Integer(listDefinition.getLevelAt(i)).toString());
		}
		// The stored level is selected by list position, and only when the list has entries. An
		// empty list leaves the combo with no selection.
		if (listDefinition.getCount() > 0) {
			cbPoziomRabatu.setSelectedIndex(RabatEdit.getValueAsListIndex());
		}

		nfRabatProc.setFont(locConfig.getTextFieldFont());
		nfRabatProc.setText(custEditor.getDiscountRate().toStringFormatted("0.00"));
		nfRabatProc.setHorizontalAlignment(SwingConstants.RIGHT);
		nfRabatProc.setVerifyInputWhenFocusTarget(true);
		nfRabatProc.setEditable(true);
		nfRabatProc.setFocusable(true);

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

		// The discount-rate field gets the shared focus listener only in POS view.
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
		// makeCompactGrid is given one row with as many columns as there are components, so it
		// must be called after the last add.
		TSpringUtilities.makeCompactGrid(panel, 1, panel.getComponentCount(), 0, 0, 1, 0);

		JPanel panel1 = new JPanel(new SpringLayout());
		panel1.add(tfNazwa);
		panel1.add(label1);
		panel1.add(tfNazwaSkr);
		TSpringUtilities.makeCompactGrid(panel1, 1, panel1.getComponentCount(), 0, 0, 1, 0);


		btnOsobaPrywatna = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnOsobaPrywatna.setText("Osoba fizyczna");
		btnOsobaPrywatna.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// The button toggles the checkbox, then the RODO fields are refreshed from the new
				// state.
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

		// This replaces the earlier cbPoziomCen. Item i is domain value i, so the combo index and
		// the domain index are the same number.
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
		// This is the only row built with no horizontal gap between cells.
		TSpringUtilities.makeCompactGrid(panel3, 1, panel3.getComponentCount(), 0, 0, 0, 0);

		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel4.add(btnOsobaPrywatna);
		panel4.add(cbOsobaFizyczna);
		panel4.add(tfPersonType);
		panel4.add(btnPersonType);
		panel4.add(btnConsent);

		panFields = new JPanel(new SpringLayout());
		panFields.add(label);
		panFields.add(panel1);
		// This empty label fills the label column for the person-type row and keeps the pairs
		// aligned.
		panFields.add(new JLabel(""));
		panFields.add(panel4);
		panFields.add(label2);
		panFields.add(panel);
		panFields.add(label9);
		panFields.add(panel2);
		panFields.add(label12);
		panFields.add(panel3);

		// Rows are the component count divided by 2, so panFields must always receive components
		// in label/content pairs. Ten components give 5 rows of 2.
		TSpringUtilities.makeCompactGrid(panFields, panFields.getComponentCount() / 2, 2, 5, 5, 5, 5);

		// The selection is set before the listener is added, so loading the stored value does not
		// write it back. An index below -1 or past the last item throws IllegalArgumentException.
		cbPoziomCen.setSelectedIndex(custEditor.getPropertyDefaultPriceLevel().getValueAsDomainIndex());
		// This keeps the price-level domain index as it was when the editor opened. It stays -1
		// only if create() has not run.
		locPriceLevelDomainIndex = custEditor.getPropertyDefaultPriceLevel().getValueAsDomainIndex();
		cbPoziomCen.setFont(locConfig.getTextFieldFont());

		cbPoziomCen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				JComboBox source = (JComboBox) actionEvent.getSource();
				custEditor.getPropertyDefaultPriceLevel().setValueAsDomainIndex(source.getSelectedIndex());
			}
		});

		// When the stored value matches no item but the domain has entries, the first level is
		// chosen. Because the listener is already attached, this selection also writes index 0
		// into the property.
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

		// This runs last so the editable state is applied to components that already exist.
		enableDisable(locIsEditable);
	}

	/**
	 * Entry i holds domain value i, so a combo index maps straight back to a domain index.
	 */
	private String[] createPriceLevelNames() {
		int count = custEditor.getPropertyDefaultPriceLevel().getPropertyDomain().getCount();
		String[] result = new String[count];
		for (int i = 0; i < count; i++) {
			result[i] = custEditor.getPropertyDefaultPriceLevel().getPropertyDomain().getValueAt(i);
		}
		return result;
	}

	/**
	 * This copies the customer data into the fields and rebuilds the region and country combos
	 * from their enum domains.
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

		// The field is left disabled, so the date of the VAT status check is shown but not typed
		// in.
		tfDtCzynnyPodatnikVAT.setEnabled(true);
		tfDtCzynnyPodatnikVAT.setText(custEditor.getDtSprCzynnyPodatnikVatAsString());
		tfDtCzynnyPodatnikVAT.setEnabled(false);

		try {
			// This replaces the combo created with the field. Anything that was attached to the
			// old instance before this call is lost.
			cbWojewodztwo = new JComboBox<String>();
			// Both region combos get a preferred width of 135, which keeps their columns the same
			// width.
			cbWojewodztwo.setPreferredSize(new Dimension(135, 0));
			IPropertyEnumDef propertyWojewodztwo = custEditor.getPropertyWojewodztwo();
			for (int i = 0; i < propertyWojewodztwo
					.getPropertyDomain()
					.getCount(); i++) {
				cbWojewodztwo.addItem(propertyWojewodztwo
						.getPropertyDomain()
						.getValueAt(i));
			}

			// The stored value is selected by its domain index. An out-of-range index throws, and
			// that exception is wrapped below.
			cbWojewodztwo.setSelectedIndex(propertyWojewodztwo
					.getValueAsDomainIndex());

			cbKraj = new JComboBox<String>();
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
			throw new EVisualEditingException(e.getMessage(), e);
		}
	}

}
