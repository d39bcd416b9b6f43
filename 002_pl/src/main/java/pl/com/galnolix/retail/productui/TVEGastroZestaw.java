/*
 * Edits a product whose zestaw editor holds an ordered list of skladnik entries, each with its own
 * list of towar rows. The constructor captures the product editor and snapshots the starting
 * domain indices. create then builds the form: the main fields, two linked tables and the finish
 * buttons. The buttons and listeners change the zestaw editor and the domain definitions directly,
 * and the read-only price field is recomputed from the skladnik prices. The row selected in the
 * skladnik table decides what the towar table shows, and both tables are redrawn after each add,
 * edit or removal. accept diffs the form into a monitoring change set, writes the fields back and
 * commits, while cancel only closes the container.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.product.IBarcodeEditor;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProduktSkladnikaZestawuEditor;
import pl.com.galnolix.retail.product.ISkladnikZestawu;
import pl.com.galnolix.retail.product.ISkladnikZestawuEditor;
import pl.com.galnolix.retail.product.IZestawEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.ProductPropertyNotFoundException;
import pl.com.galnolix.retail.product.TZestawEditor;
import pl.com.galnolix.retail.unitname.UnitNameInvalidParameterException;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEGastroZestaw implements IVisualEditor {

	/**
	 * Set by create and cleared by cancel or by a successful accept; the null checks before close
	 * keep either path from closing a container that was never set or is already closed.
	 */
	private IVisualEditorContainer locContainer = null;
	private IProductEditor locProdEd = null;
        private IProductListEditor locProducts = null;
	private IUiToolkit locUiToolkit = null;
	private TIconedKeyButton okButton = null;
	private IVEProductListConfig locProdConfig = null;
	private IVECategoryListConfig locCatConfig = null;
	private IBarcodeReader locBarcodeReader = null;
        /**
         * Passed unchanged to each TVEGastroSkladnik opened from this editor, like the barcode
         * reader, category config and kitchen printer flag; nothing else here reads it.
         */
        private boolean locSupportPurchasePrice = false;
	private boolean locIsKitchenPrinterAvailable = false;
	/**
	 * True only after accept has committed both the zestaw and the product; cancel and a failed
	 * product commit reset it, and isAccepted reports it.
	 */
	private boolean locIsAccepted = false;

	private JTextField nameFld = null, codeFld = null;
	private TNumberField priceFld = null;
	private JComboBox productGrCombo = null;
	private JComboBox jednostkaCombo = null;
        private JComboBox vatCombo = null;
	private JCheckBox cbZestaw, cbReceptura, cbStalaCena;
	/**
	 * Both panels are built in createTablesPanel, and SkladnikPanel must exist first because
	 * TowarPanel.refreshTable reads its selected row.
	 */
	private SkladnikPanel locSkladnikPanel = null;
	private TowarPanel locTowarPanel = null;

	/**
	 * False when the product arrived without a zestaw editor; the Zapisz button then starts
	 * disabled and accept sends no monitoring event.
	 */
	private boolean locEditMode = true;

	//monitoring: dane do monitoringu
	private IMonitoring locMonitoring = null;
	// indeksy początkowych wartości domen do obsługi zdarzeń monitoringu
	// - są ustawiane w konstruktorze i nigdy nie są modyfikowane,
	private int locInitUnitNameDomainIndex = -1;
	private int locInitProductGroupDomainIndex = -1;
	private int locInitVatRateDomainIndex = -1;
	// zbiór zmian do rejestracji w monitoringu
	private TMonChangeSet locMonChangeset = null;
	// zdarzenia powstałe podczas edycji
	private final ArrayList<IMonEvent> monEvents = new ArrayList<IMonEvent>();

	/**
	 * Stores the collaborators and snapshots the unit, group and VAT indices that accept later
	 * compares against. It also fills in a missing zestaw editor, so every later getZestawEditor
	 * call returns non-null, and a product with no zestaw is treated as new rather than edited.
	 */
	public TVEGastroZestaw(IUiToolkit uiToolkit, IVEProductListConfig prodConfig, IVECategoryListConfig catConfig,
                                                IBarcodeReader barcodeReader,
                                                IProductListEditor products, IProductEditor productEditor, boolean supportPurchasePrice,
						boolean isKitchenPrinterAvailable,
						IMonitoring monitoring) {
		locUiToolkit = uiToolkit;
                locProducts = products;
		locProdConfig = prodConfig;
		locCatConfig = catConfig;
		locBarcodeReader = barcodeReader;
		locProdEd = productEditor;
                locSupportPurchasePrice = supportPurchasePrice;
		locIsKitchenPrinterAvailable = isKitchenPrinterAvailable;
		locMonitoring = monitoring;

		// zmiany wprowadzone podczas edycji
		locMonChangeset = new TMonChangeSet();

		// pobierz indeksy początkowych wartości domen do obsługi zdarzeń monitoringu
		locInitUnitNameDomainIndex = locProdEd.getUnitNameDefinition().getValueAsListIndex();
		// The group definition returns an array of indices; only the first is snapshotted, shown
		// and compared, so a change past it gives no monitoring entry.
		locInitProductGroupDomainIndex = locProdEd.getProductGroupDefinition().getValueAsListIndex()[0];
		locInitVatRateDomainIndex = locProdEd.getVatRateDefinition().getValueAsListIndex();

		if (locProdEd.getZestawEditor() == null) {
			locProdEd.setZestawEditor(new TZestawEditor());
			locEditMode = false;
		}
	}

	/**
	 * Every hint getter in this class returns null or false, so the editor states no preferred
	 * size, location, sticky component, modality, resizability or undecorated frame.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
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
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public void setKeyboardContext() {
	}

	@Override
	public void clearKeyboardContext() {
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	@Override
	public void onVisibilitySet(boolean isVisible) {
	}

	/**
	 * Writes nothing back to the product editor; it only clears the accepted flag and closes the
	 * container. Changes the combo listeners and skladnik buttons already made to the editors are
	 * not undone here.
	 */
	@Override
	public void cancel(boolean forced) throws EVisualEditingException {
		locIsAccepted = false;
		if (locContainer != null) {
			locContainer.close();
		}
		locContainer = null;
	}

	/**
	 * Runs in three stages: diff the form against the product editor into locMonChangeset, report
	 * that set to monitoring, then write the name, price, type and barcode and commit the zestaw
	 * before the product.
	 */
	public void accept() {
		// The container is closed only after the product has been committed; on a failure it
		// stays open so the user can correct the data.

		// stwórz liste zmian
		if (locProdEd.getName() != null && !locProdEd.getName().equals(nameFld.getText().trim()))
			locMonChangeset.addChange(locProdEd.getName(), nameFld.getText().trim(), TVEProductFactory.TMonProductChangeTypes.gastroSetName);
		// The price change is logged only when the product already had a price; a null starting
		// price records nothing, and the text is parsed once for the comparison and again for the
		// record.
		if (locProdEd.getPrice1(true) != null && locProdEd.getPrice1(true).compareTo(TNumbersFactory.createNumber(priceFld.getText())) != 0)
			locMonChangeset.addChange(locProdEd.getPrice1(true), TNumbersFactory.createNumber(priceFld.getText()), TVEProductFactory.TMonProductChangeTypes.gastroSetPrice1);
		// A snapshot of -1 means nothing was selected at the start, so there is no old name to log
		// and the comparison is skipped.
		if (locInitUnitNameDomainIndex != -1 && locInitUnitNameDomainIndex != jednostkaCombo.getSelectedIndex())
			try {
				String oldName = locProdEd.getUnitNameDefinition().getUnitNameListEditor().getNameAt(locInitUnitNameDomainIndex);
				String newName = locProdEd.getUnitNameDefinition().getUnitNameListEditor().getNameAt(jednostkaCombo.getSelectedIndex());
				locMonChangeset.addChange(oldName, newName, TVEProductFactory.TMonProductChangeTypes.gastroSetUnit);
			} catch (UnitNameInvalidParameterException ex) {
				// A failed name lookup only drops this change entry; the accept carries on.
				locUiToolkit.getLog().logEvent(Level.WARNING, ex.getMessage());
			}

		if (locInitProductGroupDomainIndex != -1 && locInitProductGroupDomainIndex != productGrCombo.getSelectedIndex())
			try {
				String oldName = locProdEd.getProductGroupDefinition().getProductGroupListEditor().getNameAt(locInitProductGroupDomainIndex);
				String newName = locProdEd.getProductGroupDefinition().getProductGroupListEditor().getNameAt(productGrCombo.getSelectedIndex());
				locMonChangeset.addChange(oldName, newName, TVEProductFactory.TMonProductChangeTypes.gastroSetProductGroup);
			} catch (ProductGroupInvalidParameterException ex) {
				locUiToolkit.getLog().logEvent(Level.WARNING, ex.getMessage());
			}

		if (locInitVatRateDomainIndex != -1 && locInitVatRateDomainIndex != vatCombo.getSelectedIndex())
			try {
				String oldName = locProdEd.getVatRateDefinition().getVatRateListEditor().getNameAt(locInitVatRateDomainIndex);
				String newName = locProdEd.getVatRateDefinition().getVatRateListEditor().getNameAt(vatCombo.getSelectedIndex());
				locMonChangeset.addChange(oldName, newName, TVEProductFactory.TMonProductChangeTypes.gastroSetVatRate);
			} catch (VatRateInvalidParameterException ex) {
				locUiToolkit.getLog().logEvent(Level.WARNING, ex.getMessage());
			}


		// ustaw monitoring zdarzeń
		if (locMonitoring != null && locEditMode) {
			// Only edited products (locEditMode true) send this event, followed by the queued
			// monEvents, which are then cleared so that a repeated accept does not send them
			// again.
			locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, locProdEd.getId(), TVEProductFactory.TMonProductTableTypes.product,
				TVEProductFactory.TMonProductOperationTypes.gastroSetEdit, locProdEd.getName(), locMonChangeset);
			for(IMonEvent event: monEvents)
				locMonitoring.putEvent(event);
			monEvents.clear();
		}

		// aktualizuj pozycję produkt
		locProdEd.getTypeDefinition().setValueAsDomainIndex(6);
		locProdEd.setName(nameFld.getText().trim());
		locProdEd.setPrice1(TNumbersFactory.createNumber(priceFld.getText()), true);

		//  aktualizuj pozycję kod produktu
		IBarcodeEditor barcodeEditor;
		try {
			barcodeEditor = null;
			try {
				// Only the first barcode is edited; when the product has none, getItemEditor(0)
				// throws and a new item editor is created in its place.
				barcodeEditor = locProdEd.getBarcodeDefinition().getBarcodeListEditor().getItemEditor(0);
			} catch (ProductPropertyNotFoundException ex) {
				barcodeEditor = locProdEd.getBarcodeDefinition().getBarcodeListEditor().createNewItemEditor();
			}

			// The code is compared and stored as the raw text, while validate only checks the
			// trimmed text, so surrounding spaces are kept.
			if (!barcodeEditor.getCode().equals(codeFld.getText()))
				locMonChangeset.addChange(barcodeEditor.getCode(), codeFld.getText(), TVEProductFactory.TMonProductChangeTypes.gastroSetBarcode);

			barcodeEditor.setCode(codeFld.getText());
			// Each accept overwrites the barcode's product name with an empty string and resets it
			// to price level 1, multiplier one and default status.
			barcodeEditor.setProductName("");
			barcodeEditor.setPriceLevel(1);
			barcodeEditor.setMultiplier(TNumbersFactory.ONE);
			barcodeEditor.setAsDefault();
			barcodeEditor.acceptChanges();
		} catch (EBarcodeException ex) {
			// A rejected barcode aborts before anything is committed; the form stays open and
			// locIsAccepted keeps its previous value.
			ex.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), ex.getMessage(), ex);
			return;
		}
		// The zestaw editor is committed before the product editor, so a ProductEditingException
		// below leaves the zestaw commit in place and keeps the dialog open.
		locProdEd.getZestawEditor().acceptChanges();

		try {
			locProdEd.acceptChanges();
		} catch (ProductEditingException e) {
			locIsAccepted = false;
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), e.getMessage(), e);
			return;
		}
		locIsAccepted = true;
		if (locContainer != null) {
			locContainer.close();
		}
		locContainer = null;
	}

	//kontrola, czy aktywny jest przycisk Zapisz
	private void validate() {
		// Save needs at least one skladnik plus a non-blank trimmed name and code. This runs on
		// every change to the name or code field and after each add or remove, and it enables the
		// button whenever these hold, including for a new product whose button started disabled.
		if (locProdEd.getZestawEditor().getListaSkladnikow().size() > 0 && nameFld.getText().trim().length() > 0
				&& codeFld.getText().trim().length() > 0) {
			okButton.setEnabled(true);
		} else
			okButton.setEnabled(false);
	}

	//sumowanie cen skladnikow zestawu
	private void refreshCenaZestawuTextField() {
		// Sums getCenaSkladnika over the skladnik list, but the first entry that has a zero price
		// or a type of ONE or MANY resets the total to zero and stops the loop. Example: two
		// entries of another type priced 5.00 and 3.50 give 8.50, while if the second were 0 the
		// field would show 0.00.
		List listaSkladnikow = locProdEd.getZestawEditor().getListaSkladnikow();
		boolean losujCene = false;
		INumber cena = TNumbersFactory.ZERO;
		for (int i = 0; i < listaSkladnikow.size(); i++) {
			cena = cena.add(((ISkladnikZestawuEditor) listaSkladnikow.get(i)).getCenaSkladnika());

			// Recomputed for each entry; since the loop breaks as soon as it is true, a true value
			// never carries over to a later entry.
			losujCene = (((ISkladnikZestawuEditor) listaSkladnikow.get(i)).getTypSkladnika() == ISkladnikZestawu.TypSkladnika.ONE)
						|| (((ISkladnikZestawuEditor) listaSkladnikow.get(i)).getTypSkladnika() == ISkladnikZestawu.TypSkladnika.MANY) ?
					true : false;

			//zerowa cena skladnika lub skladnik typu ONE/MANY - resetuj cene
			if (((ISkladnikZestawuEditor) listaSkladnikow.get(i)).getCenaSkladnika().isZero() || 
					losujCene) {
				cena = TNumbersFactory.ZERO;
				break;
			}
		}
		// The field is read-only, so after create this is the only place its value changes, and
		// accept saves this text as price 1.
		priceFld.setText(cena.toStringFormatted("0.00"));
	}

	public boolean isAccepted() {
		return locIsAccepted;
	}

	public IZestawEditor getZestaw() {
		return locProdEd.getZestawEditor();
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		// The tables panel is built before the main fields, so locSkladnikPanel and locTowarPanel
		// already exist when the skladnik buttons' listeners run.
		JPanel tableScrollPanel = new JPanel();
		tableScrollPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
		tableScrollPanel.add(createTablesPanel());

		locContainer = container;
		locContainer.getContentPane().setLayout(new BoxLayout(locContainer.getContentPane(), BoxLayout.Y_AXIS));
		locContainer.getContentPane().add(createMainFields());
		locContainer.getContentPane().add(tableScrollPanel);
		// okButton is assigned only here, after createMainFields has set the starting field text,
		// so no document event can call validate while it is still null.
		locContainer.getContentPane().add(createFinishButtons());
		locContainer.setTitle(Messages.getInstance().getString("TVEGastroZestaw.Edytor_zestawu_gastronomicznego")); //$NON-NLS-1$
	}

	private static final int TABLE_HEIGHT = 200;

	private JPanel createTablesPanel() {
		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());

		locSkladnikPanel = new SkladnikPanel();
		locTowarPanel = new TowarPanel();

		JPanel skladnikPanelWraper = new JPanel();
		skladnikPanelWraper.setLayout(new BorderLayout());
		skladnikPanelWraper.add(new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Wykaz_skladnikow") + ":"), BorderLayout.PAGE_START); //$NON-NLS-1$ //$NON-NLS-2$
		skladnikPanelWraper.add(locSkladnikPanel, BorderLayout.PAGE_END);

		JPanel towarPanelWraper = new JPanel();
		towarPanelWraper.setLayout(new BorderLayout());
		towarPanelWraper.add(new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Wykaz_produktow") + ":"), BorderLayout.PAGE_START); //$NON-NLS-1$ //$NON-NLS-2$
		towarPanelWraper.add(locTowarPanel, BorderLayout.PAGE_END);

		// The first draw of both tables; no skladnik row is selected yet, so the towar table
		// starts empty.
		locSkladnikPanel.refreshTable();
		locTowarPanel.refreshTable();

		container.add(skladnikPanelWraper, BorderLayout.LINE_START);
		container.add(Box.createHorizontalStrut(10), BorderLayout.CENTER);
		container.add(towarPanelWraper, BorderLayout.LINE_END);

		return container;
	}

	private Container createFinishButtons() {
		JPanel btnsPanel = new JPanel();
		btnsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		// Zapisz calls accept, which closes the dialog only after a successful commit.
		TIconedKeyButton dobtn = locUiToolkit.createIconedKeyButton(locProdConfig.getIconYes(),
						    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		dobtn.setText(Messages.getInstance().getString("TVEGastroZestaw.Zapisz")); //$NON-NLS-1$
		dobtn.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		// For a new product the button starts disabled until validate finds the required data.
		if (locEditMode == false)
			dobtn.setEnabled(false);
		btnsPanel.add(dobtn);
		okButton = dobtn;

		TIconedKeyButton cancelButton = null;
		cancelButton = locUiToolkit.createIconedKeyButton(locProdConfig.getIconCancel(),
								  TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelButton.setText(Messages.getInstance().getString("TVEGastroZestaw.Anuluj")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				// An EVisualEditingException from cancel is swallowed here.
				try {
					cancel(true);
				} catch (EVisualEditingException e1) {
				}
			}
		});
		btnsPanel.add(cancelButton);
		return btnsPanel;
	}

	private Container createMainFields() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		JPanel editPanel = new JPanel();
		editPanel.setLayout(new SpringLayout());

		nameFld = new JTextField();
		nameFld.setHorizontalAlignment(SwingConstants.LEFT);
		// The starting name is set before the document listener is added, so validate is not
		// triggered at this point.
		if (locProdEd.getName() != null)
			nameFld.setText(locProdEd.getName());
		nameFld.getDocument().addDocumentListener(new DocumentListener() {

                    @Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

                    @Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

                    @Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}
		});

		codeFld = new JTextField();
		codeFld.setHorizontalAlignment(SwingConstants.LEFT);

		// Shows the first barcode's code, or empty text when the product has none, which validate
		// treats as a missing code.
		IBarcodeEditor editor = null;
		try {
			editor = locProdEd.getBarcodeDefinition().getBarcodeListEditor().getItemEditor(0);
			codeFld.setText(editor.getCode());
		} catch (ProductPropertyNotFoundException ex) {
			codeFld.setText(""); //$NON-NLS-1$
		}

		// As with the name, the starting code is set before this listener is attached.
		codeFld.getDocument().addDocumentListener(new DocumentListener() {

                    @Override
			public void insertUpdate(DocumentEvent e) {
				validate();
			}

                    @Override
			public void removeUpdate(DocumentEvent e) {
				validate();
			}

                    @Override
			public void changedUpdate(DocumentEvent e) {
				validate();
			}
		});

		// Made read-only and unfocusable below because refreshCenaZestawuTextField alone sets its
		// value; a null starting price shows as 0.00.
		priceFld = locUiToolkit.createDefaultNumberField(2, 10);
		priceFld.setFont(locProdConfig.getTextFieldFont());
		if (locProdEd.getPrice1(true) != null)
			priceFld.setText(locProdEd.getPrice1(true).toStringFormatted("0.00")); //$NON-NLS-1$
		else
			priceFld.setText("0.00"); //$NON-NLS-1$
		priceFld.setHorizontalAlignment(SwingConstants.RIGHT);
		priceFld.setVerifyInputWhenFocusTarget(true);
		priceFld.setEditable(false);
		priceFld.setFocusable(false);

		//combo jednostek miary
		int count = locProdEd.getUnitNameDefinition().getUnitNameListEditor().getCount();
		// Each combo lists the definition's names in index order, so a combo index equals the list
		// index that the listener writes and accept compares.
		String[] unitNames = new String[count];
		for (int i = 0; i < count; i++)
			try {
				unitNames[i] = locProdEd.getUnitNameDefinition().getUnitNameListEditor().getNameAt(i);
			} catch (UnitNameInvalidParameterException ex) {
				ex.printStackTrace();
			}
		jednostkaCombo = new JComboBox(unitNames);
		// The stored index is selected before the listener is attached, so showing the current
		// value writes nothing back to the definition.
		jednostkaCombo.setSelectedIndex(locProdEd.getUnitNameDefinition().getValueAsListIndex());
		jednostkaCombo.setFont(locProdConfig.getTextFieldFont());
		jednostkaCombo.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				locProdEd.getUnitNameDefinition().setValueAsListIndex(cb.getSelectedIndex());
			}
		});
		// If the stored value selects nothing (-1) and names exist, the first entry is chosen.
		// Because the listener is already attached, this also writes index 0 into the unit
		// definition, while accept still sees the -1 snapshot and logs no change.
		if (jednostkaCombo.getSelectedIndex() == -1 & count > 0)
			jednostkaCombo.setSelectedIndex(0);


		// combo asortymentu
		count = locProdEd.getProductGroupDefinition().getProductGroupListEditor().getCount();
		String[] groupNames = new String[count];
		for (int i = 0; i < count; i++)
			try {
				groupNames[i] = locProdEd.getProductGroupDefinition().getProductGroupListEditor().getNameAt(i);
			} catch (ProductGroupInvalidParameterException ex) {
				groupNames[i] = ""; //$NON-NLS-1$
			}
		productGrCombo = new JComboBox(groupNames);
		// Only the first index of the group definition's index array is shown and edited.
		productGrCombo.setSelectedIndex(locProdEd.getProductGroupDefinition().getValueAsListIndex()[0]);
		productGrCombo.setFont(locProdConfig.getTextFieldFont());
		productGrCombo.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				locProdEd.getProductGroupDefinition().setValueAsListIndex(cb.getSelectedIndex());
			}
		});
		// Same fallback as the unit combo: with nothing selected, index 0 is chosen and written to
		// the group definition.
		if (productGrCombo.getSelectedIndex() == -1 & count > 0)
			productGrCombo.setSelectedIndex(0);

		// combo vat
		count = locProdEd.getVatRateDefinition().getVatRateListEditor().getCount();
		String[] vatNames = new String[count];
		for (int i = 0; i < count; i++)
			try {
				vatNames[i] = locProdEd.getVatRateDefinition().getVatRateListEditor().getNameAt(i);
			} catch (VatRateInvalidParameterException ex) {
				ex.printStackTrace();
			}
		vatCombo = new JComboBox(vatNames);
		vatCombo.setSelectedIndex(locProdEd.getVatRateDefinition().getValueAsListIndex());
		vatCombo.setFont(locProdConfig.getTextFieldFont());
		vatCombo.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				locProdEd.getVatRateDefinition().setValueAsListIndex(cb.getSelectedIndex());
			}
		});
		// Same fallback for the VAT combo: with nothing selected, index 0 is chosen and written
		// through the listener.
		if (vatCombo.getSelectedIndex() == -1 & count > 0)
			vatCombo.setSelectedIndex(0);

		JLabel etNazwa = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Nazwa") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		etNazwa.setFont(locProdConfig.getLabelFont());
		JLabel etCena = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Cena") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		etCena.setFont(locProdConfig.getLabelFont());
		JLabel etJednostkaMiary = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Jednostka_miary") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		etJednostkaMiary.setFont(locProdConfig.getLabelFont());
		JLabel etAsortyment = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Asortyment") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		etAsortyment.setFont(locProdConfig.getLabelFont());
		JLabel etKod = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Kod") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		etKod.setFont(locProdConfig.getLabelFont());
		JLabel etStawkaVat = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Stawka_vat") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		etStawkaVat.setFont(locProdConfig.getLabelFont());

		editPanel.add(etNazwa);
		editPanel.add(nameFld);
		editPanel.add(etCena);
		editPanel.add(priceFld);
		editPanel.add(etJednostkaMiary);
		editPanel.add(jednostkaCombo);
		editPanel.add(etAsortyment);
		editPanel.add(productGrCombo);
		editPanel.add(etKod);
		editPanel.add(codeFld);
		editPanel.add(etStawkaVat);
		editPanel.add(vatCombo);

		// The six label and field pairs form a 6 by 2 grid, so adding a field means adding both
		// components and raising the row count.
		TSpringUtilities.makeCompactGrid(editPanel,
						 6, 2, // rows, cols
						 10, 10, // initX, initY
						 10, 5);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));

		TIconedKeyButton addSkladnikButton = locUiToolkit.createIconedKeyButton(locProdConfig.getIconAdd(),
						    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addSkladnikButton.setText(Messages.getInstance().getString("TVEGastroZestaw.Dodaj_skladnik")); //$NON-NLS-1$
		addSkladnikButton.addActionListener(new ActionListener() {

                        @Override
			public void actionPerformed(ActionEvent e) {
				// A new skladnik is edited with no existing entry and no change set; this listener
				// records the addition itself below.
				TVEGastroSkladnik ve = new TVEGastroSkladnik(locUiToolkit, locProdConfig, locCatConfig,
									locBarcodeReader,
                                                                        locProducts, null, locSupportPurchasePrice,
                                                                        locProdEd,
													locIsKitchenPrinterAvailable,
													null);

				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
				if (!ve.isAccepted())
					return;
				// The addition is logged with an empty old value and the entry's name, or an empty
				// name when the dialog returned no entry.
				ISkladnikZestawuEditor skl = ve.getSkladnik();

				// rejestruj zmianę
				if (locMonChangeset != null)
					locMonChangeset.addChange("", (skl == null ? "" : skl.getNazwaSkladnika()), TVEProductFactory.TMonProductChangeTypes.gastroSetElementAdd);

				// The entry is appended before the redraw. Refreshing the skladnik table clears
				// its selection, so the towar table ends up empty until a row is picked again.
				locProdEd.getZestawEditor().addSkladnik(skl);
				locSkladnikPanel.refreshTable();
				locTowarPanel.refreshTable();

				// Rechecks Save and recomputes the price, since both the skladnik count and the
				// summed prices changed.
				validate();
				refreshCenaZestawuTextField();
			}
		});

		TIconedKeyButton editSkladnikButton = locUiToolkit.createIconedKeyButton(locProdConfig.getIconEdit(),
						    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		editSkladnikButton.setText(Messages.getInstance().getString("TVEGastroZestaw.Edytuj_skladnik")); //$NON-NLS-1$
		editSkladnikButton.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				onBtnEdytuj();
			}
		});

		TIconedKeyButton removeSkladnikButton = locUiToolkit.createIconedKeyButton(locProdConfig.getIconRemove(),
						    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		removeSkladnikButton.setText(Messages.getInstance().getString("TVEGastroZestaw.Usun_skladnik")); //$NON-NLS-1$
		removeSkladnikButton.addActionListener(new ActionListener() {

                    @Override
			public void actionPerformed(ActionEvent e) {
				// No row sorter is installed, so the view row equals the index in the zestaw
				// editor's list.
				int index = locSkladnikPanel.getTable().getSelectedRow();
				// Nothing is removed without a selection. Otherwise the entry's name is logged
				// before deleteSkladnik, since afterwards the index refers to another entry or to
				// none.
				if (index > -1) {
					// rejestruj zmianę
					if (locMonChangeset != null)
						locMonChangeset.addChange(locProdEd.getZestawEditor().getListaSkladnikow().get(index).getNazwaSkladnika(), "", TVEProductFactory.TMonProductChangeTypes.gastroSetElementRemove);

					locProdEd.getZestawEditor().deleteSkladnik(index);
					locSkladnikPanel.refreshTable();
					locTowarPanel.refreshTable();
				}
				// Runs even when no row was selected, which only re-evaluates the Save state and
				// the price.
				validate();
				refreshCenaZestawuTextField();
			}
		});

		buttonsPanel.add(addSkladnikButton);
		buttonsPanel.add(editSkladnikButton);
		buttonsPanel.add(removeSkladnikButton);

		//checkboxy
		JPanel pCheckBox = new JPanel();
		pCheckBox.setLayout(new SpringLayout());
		// The three check boxes are disabled and only show whether the zestaw is a receptura;
		// cbStalaCena reflects isStalaCena only in that case and otherwise stays unchecked. Its 90
		// px left border indents it under the receptura option.
		cbZestaw = new JCheckBox("Sprzedawać jako zestaw produktów");
		cbZestaw.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(1,
						1, 1, 1),
						BorderFactory.createEmptyBorder()));
		cbZestaw.setEnabled(false);
		cbReceptura = new JCheckBox("Sprzedawać jako jeden produkt (receptura)");
		cbReceptura.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(1,
						1, 1, 1),
						BorderFactory.createEmptyBorder()));
		cbReceptura.setEnabled(false);
		cbStalaCena = new JCheckBox("Stała cena za zestaw");
		cbStalaCena.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(1,
						90, 1, 1),
						BorderFactory.createEmptyBorder()));
		cbStalaCena.setEnabled(false);
		if (locProdEd.getZestawEditor().isReceptura()) {
			cbReceptura.setSelected(true);
			cbStalaCena.setSelected(locProdEd.getZestawEditor().isStalaCena());
		} else {
			cbZestaw.setSelected(true);
		}
		pCheckBox.add(cbZestaw);
		pCheckBox.add(cbReceptura);
		pCheckBox.add(cbStalaCena);

		TSpringUtilities.makeCompactGrid(pCheckBox,
						 3, 1, // rows, cols
						 0, 0, // initX, initY
						 0, 0);

		JPanel positionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		positionPanel.add(pCheckBox);
		// A fixed 375 by 56 area keeps the three stacked check boxes to the right of the skladnik
		// buttons.
		positionPanel.setPreferredSize(new Dimension(375, 56));

		buttonsPanel.add(positionPanel);

		mainPanel.add(editPanel);
		mainPanel.add(buttonsPanel);

		return mainPanel;
	}

	/**
	 * Opens the selected skladnik in a TVEGastroSkladnik dialog, both from the edit button and
	 * from clicks on the towar table; it does nothing when no skladnik row is selected.
	 */
	private void onBtnEdytuj() {
		int index = locSkladnikPanel.getTable().getSelectedRow();
		if (index > -1) {
			ISkladnikZestawuEditor skl = 
							locProdEd.getZestawEditor().getListaSkladnikow().get(index);

			// Unlike the add path, the existing entry and the shared change set are passed in, and
			// this method logs no change itself.
			TVEGastroSkladnik ve = new TVEGastroSkladnik(locUiToolkit, locProdConfig, locCatConfig,
									locBarcodeReader,
                                                                        locProducts, skl, locSupportPurchasePrice,
                                                                        locProdEd,
									locIsKitchenPrinterAvailable,
									locMonChangeset);

			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
			if (!ve.isAccepted())
				return;
			skl = ve.getSkladnik();

			// The returned entry replaces the old one at the same position, so the list order is
			// kept.
			locProdEd.getZestawEditor().getListaSkladnikow().set(index, skl);
			// refreshTable clears the skladnik selection, so the towar refresh on the next line
			// shows nothing until the last line selects the row again.
			locSkladnikPanel.refreshTable();
			locTowarPanel.refreshTable();

			refreshCenaZestawuTextField();
			// Restoring the selection fires SkladnikPanel's listener, which redraws the towar
			// table for this entry; validate is skipped here because the entry count has not
			// changed.
			locSkladnikPanel.getTable().setRowSelectionInterval(index, index);
		}
	}

	/**
	 * Read-only table of the towar rows that belong to the skladnik selected in SkladnikPanel. It
	 * caches that row index on each refreshTable, and because the table is disabled it takes no
	 * selection of its own.
	 */
	private class TowarPanel extends JPanel {

		private IngredientTableModel model = null;

		public final String[] COLUMNS = { Messages.getInstance().getString("TVEGastroZestaw.Lp"), //$NON-NLS-1$
			Messages.getInstance().getString("TVEGastroZestaw.Nazwa"), //$NON-NLS-1$
			Messages.getInstance().getString("TVEGastroZestaw.Cena"), //$NON-NLS-1$
			Messages.getInstance().getString("TVEGastroZestaw.Ilosc"),  //$NON-NLS-1$
			Messages.getInstance().getString("TVEGastroZestaw.Domyslny") }; //$NON-NLS-1$

		/**
		 * Column widths in pixels; their sum, 50+250+70+70+70 = 510, fixes the panel width.
		 */
		public final int[] WIDTHS = { 50, 250, 70, 70, 70 };
		private final int width;

		private final TableCellRenderer rightAligningCellRenderer = new DefaultTableCellRenderer() {

			{
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
		};
		private TableCellRenderer centerAligningCellRenderer = new DefaultTableCellRenderer() {

			{
				setHorizontalAlignment(SwingConstants.CENTER);
			}
		};

		/**
		 * The skladnik row that was selected at the last refreshTable; -1 means none, and the
		 * model then reports zero rows.
		 */
		private int skladnikIndeks = -1;

		public TowarPanel() {
			width = calculateWidth();
			setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
			// The size is set before createScrollPanel runs because that method sizes the scroll
			// pane from this panel's width and height, here 510 by 200.
			setSize(new Dimension(width, TABLE_HEIGHT));
			setMinimumSize(new Dimension(width, TABLE_HEIGHT));
			setMaximumSize(new Dimension(width, TABLE_HEIGHT));
			setPreferredSize(new Dimension(width, TABLE_HEIGHT));

			add(createScrollPanel(this));
		}

		private Container createScrollPanel(Container parent) {
			JPanel p = new JPanel();
			p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

			JScrollPane scrolPane = new JScrollPane(createTable());
			scrolPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			// The vertical scroll bar is always shown and given a preferred width of 30 px.
			scrolPane.getVerticalScrollBar().setPreferredSize(new Dimension(30, Integer.MAX_VALUE));

			scrolPane.setMinimumSize(new Dimension(parent.getWidth(), parent.getHeight()));
			scrolPane.setMaximumSize(new Dimension(parent.getWidth(), parent.getHeight()));
			scrolPane.setPreferredSize(new Dimension(parent.getWidth(), parent.getHeight()));
			scrolPane.setSize(new Dimension(parent.getWidth(), parent.getHeight()));

			p.add(scrolPane);
			return p;
		}

		private Container createTable() {
			model = new IngredientTableModel();
			// Selected cells are painted with a blue background and white text and all others with
			// white and black, replacing whatever colours the renderer chose.
			table = new JTable(model) {

                            @Override
				public Component prepareRenderer(TableCellRenderer renderer,
								 int rowIndex, int vColIndex) {
					Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

					if (isCellSelected(rowIndex, vColIndex)) {
						c.setBackground(Color.BLUE);
						c.setForeground(Color.WHITE);
					} else {
						c.setBackground(Color.WHITE);
						c.setForeground(Color.BLACK);
					}

					return c;
				}
			};

			// WIDTHS must have at least as many entries as the column model has columns fetched
			// here, one per index.
			for (int i = 0; i < WIDTHS.length; i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
			table.getColumnModel().getColumn(0).setCellRenderer(centerAligningCellRenderer);
			table.getColumnModel().getColumn(2).setCellRenderer(rightAligningCellRenderer);
			table.getColumnModel().getColumn(3).setCellRenderer(rightAligningCellRenderer);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Setup the filter and sorting for the table.
			RowFilter<Object, Object> rf = new RowFilter<Object, Object>() {

                            @Override
				public boolean include(Entry<? extends Object, ? extends Object> entry) {
					return true;
				}
			};

			TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<AbstractTableModel>(model);
			sorter.setRowFilter(rf);
			// The sorter built above is not installed, so view rows and model rows stay identical.
			table.setRowSorter(null);
			// A disabled table ignores mouse presses for selection, so its rows never become
			// selected.
			table.setEnabled(false);
			// Any click calls onBtnEdytuj, which works on the skladnik table's selection rather
			// than on the clicked towar row.
			table.addMouseListener(new MouseAdapter() {

                            @Override
				public void mouseClicked(MouseEvent e) {
					onBtnEdytuj();
				}
			});

			return table;
		}

		private int calculateWidth() {
			int res = 0;
			for (int i = 0; i < WIDTHS.length; i++) {
				res += WIDTHS[i];
			}
			return res;
		}
        private JTable table;

		/**
		 * Has to run after each change to SkladnikPanel's selection, because the model reads
		 * skladnikIndeks rather than the live selection.
		 */
		public void refreshTable() {
			skladnikIndeks = locSkladnikPanel.getTable().getSelectedRow();
			//przepietnie zawartosci tabeli
			model.fireTableDataChanged();
		}

		class IngredientTableModel extends AbstractTableModel {

			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public int getRowCount() {
				// Rows come from the cached skladnik's towar list; a null entry gives zero rows.
				if (skladnikIndeks > -1) {
					ISkladnikZestawuEditor skladnik = locProdEd.getZestawEditor().getListaSkladnikow().get(skladnikIndeks);
					return skladnik == null ? 0 : skladnik.getListaTowarow().size();
				} else
					return 0;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return COLUMNS[columnIndex];
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				Object res = null;
				ISkladnikZestawuEditor skladnik = null;
				if (skladnikIndeks > -1)
					skladnik = locProdEd.getZestawEditor().getListaSkladnikow().get(skladnikIndeks);
				try {
					switch (columnIndex) {
						case 0:
							res = rowIndex + 1;
							break;
						case 1:
							res = skladnik == null ? "" : skladnik.getListaTowarow().get(rowIndex).getNazwa();
							break;
						case 2:
							// When the skladnik's own price is positive, every towar row shows
							// that price; otherwise each row shows its own. Example: a skladnik
							// price of 0 with towar prices 4.00 and 6.00 shows 4.00 and 6.00.
							if (skladnik == null)
								res = "";
							else if (skladnik.getCenaSkladnika().isPositive())
								res = skladnik.getCenaSkladnika().toStringFormatted("0.00");
							else
								res = skladnik.getListaTowarow().get(rowIndex).getCena().toStringFormatted("0.00");
							break;
						case 3:
							res = skladnik == null ? "" : skladnik.getListaTowarow().get(rowIndex).getIlosc().toStringFormatted("0.000");
							break;
						case 4:
							res = skladnik == null ? false : skladnik.getListaTowarow().get(rowIndex).isDefault();
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
				// Any exception raised during the lookup is swallowed, and the cell gets null.
				return res;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// The class is taken from row 0: column 0 always reports Integer, column 4 reports
				// Boolean unless the row 0 lookup fails, and a null value falls back to Object.
				if (columnIndex < 0 || columnIndex >= getColumnCount()) {
					return Object.class;
				}

				Object value = getValueAt(0, columnIndex);
				if (value != null) {
					return value.getClass();
				}

				return Object.class;
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
			}
		}
	}

	/**
	 * Table of skladnik names with a 1-based number column, 300 px wide; its row selection decides
	 * what TowarPanel shows.
	 */
	private class SkladnikPanel extends JPanel {

		private IngredientTableModel model = null;

		public final String[] COLUMNS = { Messages.getInstance().getString("TVEGastroZestaw.Lp"), //$NON-NLS-1$
			Messages.getInstance().getString("TVEGastroZestaw.Nazwa") }; //$NON-NLS-1$

		public final int[] WIDTHS = { 50, 250 };
		private final int width;

		private TableCellRenderer centerAligningCellRenderer = new DefaultTableCellRenderer() {

			{
				setHorizontalAlignment(SwingConstants.CENTER);
			}
		};

		public SkladnikPanel() {
			width = calculateWidth();
			setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
			setSize(new Dimension(width, TABLE_HEIGHT));
			setMinimumSize(new Dimension(width, TABLE_HEIGHT));
			setMaximumSize(new Dimension(width, TABLE_HEIGHT));
			setPreferredSize(new Dimension(width, TABLE_HEIGHT));

			add(createScrollPanel(this));
		}

		private Container createScrollPanel(Container parent) {
			JPanel p = new JPanel();
			p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

			JScrollPane scrolPane = new JScrollPane(createTable());
			scrolPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrolPane.getVerticalScrollBar().setPreferredSize(new Dimension(30, Integer.MAX_VALUE));

			scrolPane.setMinimumSize(new Dimension(parent.getWidth(), parent.getHeight()));
			scrolPane.setMaximumSize(new Dimension(parent.getWidth(), parent.getHeight()));
			scrolPane.setPreferredSize(new Dimension(parent.getWidth(), parent.getHeight()));
			scrolPane.setSize(new Dimension(parent.getWidth(), parent.getHeight()));

			p.add(scrolPane);
			return p;
		}

		private Container createTable() {
			model = new IngredientTableModel();
			table = new JTable(model) {

                            @Override
				public Component prepareRenderer(TableCellRenderer renderer,
								 int rowIndex, int vColIndex) {
					Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

					if (isCellSelected(rowIndex, vColIndex)) {
						c.setBackground(Color.BLUE);
						c.setForeground(Color.WHITE);
					} else {
						c.setBackground(Color.WHITE);
						c.setForeground(Color.BLACK);
					}

					return c;
				}
			};

			for (int i = 0; i < WIDTHS.length; i++)
				table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
			table.getColumnModel().getColumn(0).setCellRenderer(centerAligningCellRenderer);

			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// One listener is attached to both the row and the column selection models, but
			// valueChanged reacts only to row events.
			SelectionListener listener = new SelectionListener(table);
			table.getSelectionModel().addListSelectionListener(listener);
			table.getColumnModel().getSelectionModel().addListSelectionListener(listener);

			// Setup the filter and sorting for the table.
			RowFilter<Object, Object> rf = new RowFilter<Object, Object>() {

                            @Override
				public boolean include(Entry<? extends Object, ? extends Object> entry) {
					return true;
				}
			};

			TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<AbstractTableModel>(model);
			sorter.setRowFilter(rf);
			table.setRowSorter(null);

			return table;
		}

		private int calculateWidth() {
			int res = 0;
			for (int i = 0; i < WIDTHS.length; i++) {
				res += WIDTHS[i];
			}
			return res;
		}
        private JTable table;

		public JTable getTable() {
			return table;
		}

		public void refreshTable() {
			// fireTableDataChanged also clears the row selection, which through SelectionListener
			// empties the towar table.
			model.fireTableDataChanged();
		}

		class SelectionListener implements ListSelectionListener {

			JTable table;

			SelectionListener(JTable table) {
				this.table = table;
			}

                    @Override
			public void valueChanged(ListSelectionEvent e) {
				// Only row selection changes redraw the towar table, and only while row selection
				// is allowed; column selection events are ignored.
				if ((e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed())) {
					locTowarPanel.refreshTable();
				}
			}
		}

		class IngredientTableModel extends AbstractTableModel {

			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public int getRowCount() {
				// Reads the live skladnik list, so after fireTableDataChanged the row count
				// matches the zestaw editor.
				return locProdEd.getZestawEditor().getListaSkladnikow().size();
			}

			@Override
			public String getColumnName(int columnIndex) {
				return COLUMNS[columnIndex];
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				Object res = null;
				try {
					switch (columnIndex) {
						case 0:
							res = rowIndex + 1;
							break;
						case 1:
							res = locProdEd.getZestawEditor().getListaSkladnikow().get(rowIndex).getNazwaSkladnika();
							break;
						default:
							break;
					}
				} catch (Exception e) {
				}
				return res;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				if (columnIndex < 0 || columnIndex >= getColumnCount()) {
					return Object.class;
				}

				// Column 0 always reports Integer; column 1 reports the class of the first entry's
				// name, or Object when the list is empty and the lookup yields null.
				Object value = getValueAt(0, columnIndex);
				if (value != null) {
					return value.getClass();
				}

				return Object.class;
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
			}
		}
	}
}
