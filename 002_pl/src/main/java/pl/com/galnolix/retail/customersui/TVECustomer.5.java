package pl.com.galnolix.retail.customersui;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Editor panel for one customer. A single set of add, edit and remove buttons serves every tab,
 * and the tab change listener re-targets their state and labels.
 */
public class TVECustomer implements IVisualEditor {

	protected TKbdContext locContext;
	protected IVisualEditorContainer locCont = null;
	protected ICustomerEditor custEditor = null;
	protected TNumberField nfRabatProc = null;
	protected JComboBox cbPoziomRabatu = new JComboBox();
	protected JComboBox cbPoziomCen = new JComboBox();
	protected JTable Kartytbl = null;
	protected JTable kontaBankowetbl = null;
	protected JTable licensePlateTbl = null;
	protected JTable carDriverNameTbl = null;
	protected JTabbedPane locTabPan = null;
	protected final TFocusListener focusListener = new TFocusListener();
	protected IVirtualKey locAddCard = null;
	protected IVirtualKey locEditCard = null;
	protected IVirtualKey locDelCard = null;
	protected TIconedKeyButton addCard = null;
	protected TIconedKeyButton editCard = null;
	protected TIconedKeyButton removeCard = null;
	protected IUiToolkit locUiToolkit = null;
	protected IVECustomerListConfig locConfig = null;
	protected boolean isPosView = true;
	private boolean customerCardWithLetters = false;
	private boolean locIsEditable = true;
	private boolean supportCustomerAccount = false;
	private JCheckBox cbBlokadaSprzedazy = new JCheckBox(Messages.getInstance().getString("TVECustomer.Calkowita_blokada_sprzedazy"));
	private JPanel tabLicensePlate = null;
	private JPanel tabCarDriver = null;
	private JPanel tabCard = null;
	private JPanel tabSupplier = null;
	private JPanel tabBankAccount = null;
	private JPanel panCardButton;

	/**
	 * Builds the three shared buttons. locUiToolkit, locConfig, locAddCard, locEditCard,
	 * locDelCard and custEditor must already be set, or this throws a NullPointerException.
	 */
	private JPanel createPanCardButtonTab() {
		if (isPosView) {
			// The POS view uses scaled buttons with a scale argument of 140; other views keep the
			// icon's own size.
			addCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT, 140);
		} else {
			addCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT);
		}
		addCard.setVirtualKey(locAddCard.getKeyDefinitions(), locContext, locAddCard.getKeyText());
		addCard.setText(Messages.getInstance().getString("TVECustomer.Dodaj"));
		// The flag's value is captured here, so changing customerCardWithLetters later does not
		// reach these actions.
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
		// A customer that already has an id, with customer accounts supported, gets "invalidate"
		// instead of "delete". The tab change listener repeats this rule, so keep both in step.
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
		// Three rows by one column stacks the buttons vertically.
		TSpringUtilities.makeCompactGrid(panCardButton, 3, 1, 1, 1, 1, 1);
		return panCardButton;
	}

	/**
	 * The card list model must expose at least five columns, because indexes 0 to 4 are read below
	 * and a missing column throws.
	 */
	private JPanel createTabCard() {
		Kartytbl = new JTable(TCustomersFactory.createCardListTableModel(custEditor.getCardListDef()));
		Kartytbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Kartytbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
		Kartytbl.setFont(locConfig.getTableFont());
		Kartytbl.getTableHeader().setFont(locConfig.getTableFont());
		Kartytbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
		Kartytbl.getTableHeader().setReorderingAllowed(false); // zabraniam przesuniecia kolumn
		// Preferred widths total 440 px (150 + 3 × 80 + 50), inside the 500 px viewport.
		Kartytbl.getColumnModel().getColumn(0).setPreferredWidth(150);
		Kartytbl.getColumnModel().getColumn(1).setPreferredWidth(80);
		Kartytbl.getColumnModel().getColumn(2).setPreferredWidth(80);
		Kartytbl.getColumnModel().getColumn(3).setPreferredWidth(80);
		Kartytbl.getColumnModel().getColumn(4).setPreferredWidth(50);

		// Each column gets its own text-field editor so the shared focus listener is attached to
		// every field that can receive input.
		TableColumn col0 = Kartytbl.getColumnModel().getColumn(0);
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

		// Repaints the owning container when the table gains focus. The container may not be
		// attached yet, hence the null check.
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

	/**
	 * Single-column table; only column 0 is configured.
	 */
	private JPanel createTabLicensePlate() {
		// The model is told whether customer accounts are supported.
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

	/**
	 * Same layout as the license plate table: one column, 250 px wide.
	 */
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

	/**
	 * Builds the customer parameters tab. nfRabatProc must be created before this runs, because
	 * adding a null component to a panel throws.
	 */
	private JPanel createTabSupplier() {
		JPanel panSupplier = new JPanel(new SpringLayout());
		// The discount level combo appears only in the POS view without customer accounts, so the
		// grid below has either 3 or 4 rows.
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
		// The 4 px added to the font size keeps the label tall enough to sit beside the number
		// field.
		labelnfRabatProc.setPreferredSize(new Dimension(100, locConfig.getLabelFont().getSize() + 4));
		JPanel panRabatProc = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panRabatProc.add(labelnfRabatProc);
		panRabatProc.add(nfRabatProc);
		panSupplier.add(panRabatProc);
		
		JLabel labelDefaultPriceLevel = new JLabel(Messages.getInstance().getString("TVECustomer.Domyslny_poziom_cen_sprzedazy"));
		labelDefaultPriceLevel.setFont(locConfig.getLabelFont());
		// Height for two lines of text, because the long caption wraps in the 100 px label width.
		// For example, a 12 pt font gives 12 × 2 + 8 = 32 px.
		labelDefaultPriceLevel.setPreferredSize(new Dimension(100, locConfig.getLabelFont().getSize() * 2 + 8));
		JPanel panPoziomCen = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panPoziomCen.add(labelDefaultPriceLevel);
		panPoziomCen.add(cbPoziomCen);
		panSupplier.add(panPoziomCen);

		// The 95 px gap is also applied before the first component, so the checkbox is indented to
		// about the 100 px label column above.
		JPanel panBlokadaSprzedazy = new JPanel(new FlowLayout(FlowLayout.LEFT, 95, 0));
		panBlokadaSprzedazy.add(cbBlokadaSprzedazy);
		panSupplier.add(panBlokadaSprzedazy);
		// The row count comes from the panel itself, so it follows whether the discount level row
		// was added.
		TSpringUtilities.makeCompactGrid(panSupplier, panSupplier.getComponentCount(), 1, 3, 3, 0, 0);
		JScrollPane scrollPane = new JScrollPane(panSupplier);
		scrollPane.getViewport().setBackground(Color.WHITE);

		tabSupplier = new JPanel(new SpringLayout());
		tabSupplier.add(scrollPane);
		TSpringUtilities.makeCompactGrid(tabSupplier, 1, 1, 10, 10, 10, 10);
		return tabSupplier;
	}

	/**
	 * The bank account model must expose at least six columns, because indexes 0 to 5 are read
	 * below.
	 */
	private JPanel createTabBankAccount() {
		kontaBankowetbl = new JTable(new TCustomerBankAccountModel());
		kontaBankowetbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		kontaBankowetbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
		kontaBankowetbl.setFont(locConfig.getTableFont());
		kontaBankowetbl.getTableHeader().setFont(locConfig.getTableFont());
		kontaBankowetbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
		kontaBankowetbl.getTableHeader().setReorderingAllowed(false); // zabraniam przesuniecia kolumn
		// Preferred widths total 460 px (150 + 80 + 110 + 3 × 40), inside the 500 px viewport.
		kontaBankowetbl.getColumnModel().getColumn(0).setPreferredWidth(150);
		kontaBankowetbl.getColumnModel().getColumn(1).setPreferredWidth(80);
		kontaBankowetbl.getColumnModel().getColumn(2).setPreferredWidth(110);
		kontaBankowetbl.getColumnModel().getColumn(3).setPreferredWidth(40);
		kontaBankowetbl.getColumnModel().getColumn(4).setPreferredWidth(40);
		kontaBankowetbl.getColumnModel().getColumn(5).setPreferredWidth(40);
		// As in the card table, every column gets its own editor field so the shared focus
		// listener sees it.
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

	/**
	 * The card, supplier and bank account panels are always built, even when their tab is not
	 * shown, so their fields are never null.
	 */
	private JTabbedPane createTabbedPane() {
		createTabCard();
		createTabSupplier();
		createTabBankAccount();
		locTabPan = new JTabbedPane(JTabbedPane.TOP);
		// The cards tab is shown only for retail customers. The parameters tab is shown for
		// suppliers and retail customers.
		if (custEditor.isRetailCustomer()) {
			locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Karty"), tabCard);
		}
		if (custEditor.isSupplier() || custEditor.isRetailCustomer()) {
			locTabPan.addTab("Parametry odbiorcy", tabSupplier);
		}
		// The license plate and driver panels are built only when this option is on. Otherwise
		// tabLicensePlate and tabCarDriver stay null and never match a selected tab.
		if (locConfig.isLicensePlateTab()) {
			createTabLicensePlate();
			createTabCarDriver();
			locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Numery_rejestracyjne"), tabLicensePlate);
			locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Osoby_upowaznione"), tabCarDriver);
		}
		// The bank account tab is always added, so the pane always has at least one tab.
		locTabPan.addTab(Messages.getInstance().getString("TVECustomer.Konta_bankowe"), tabBankAccount);
		// Fires only when the selection changes, not for the tab selected at creation.
		locTabPan.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				Component comp = locTabPan.getSelectedComponent();
				// Every branch sets the shared buttons for the newly selected tab. A button that a
				// branch leaves untouched keeps the state set by the previous tab.
				if (comp == tabCard) {
					removeCard.setEnabled(locIsEditable);
					if (supportCustomerAccount && !custEditor.getId().isNull()) {
						removeCard.setText(Messages.getInstance().getString("TVECustomer.Uniewaznij"));
					} else {
						removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
					}
					// Adding cards also requires the configuration to allow new customer cards.
					addCard.setEnabled(locIsEditable && locConfig.isAddNewCustomerCard(false));
					editCard.setEnabled(locIsEditable);
				} else if (comp == tabBankAccount) {
					removeCard.setEnabled(true);
					// Resets the label, because the cards tab may have switched it to
					// "invalidate".
					removeCard.setText(Messages.getInstance().getString("TVECustomer.Usun"));
					addCard.setEnabled(locIsEditable);
					editCard.setEnabled(true);
				} else if (comp == tabLicensePlate) {
					// Remove starts disabled here. The helper below then decides the license plate
					// button states.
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
					// The parameters tab has no list to act on, so all three buttons are disabled.
					disableTabButtons();
				}

			}
		});
		if (locTabPan.getComponentCount() == 0) {
			disableTabButtons();
		}
		return locTabPan;
	}
}
