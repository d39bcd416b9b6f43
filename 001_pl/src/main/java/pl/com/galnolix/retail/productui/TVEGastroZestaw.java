/*
 * Provides a Swing dialog for editing a gastronomic set product. It shows a form with the name,
 * code, read-only price, unit, group and VAT rate, plus two tables: the set's components and the
 * products of the selected component. The add, edit and remove buttons open a modal
 * TVEGastroSkladnik editor and then change the component list held by the product editor's set
 * editor. After such a change the code refreshes both tables, rechecks whether the save button may
 * be enabled, and recomputes the price as the sum of the component prices. The constructor
 * guarantees that a set editor exists, and create must run before any other use because it builds
 * every field and button. accept writes the form into the product editor, commits the set and then
 * the product, and closes the container only when both succeed.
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
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SpringLayout;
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
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.product.IBarcodeEditor;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProduktSkladnikaZestawuEditor;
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

/**
 * The IVisualEditor hint getters return no size, location, sticky component or focused component,
 * and report the dialog as non-modal, non-resizable and decorated. The keyboard and visibility
 * hooks do nothing.
 */
public class TVEGastroZestaw implements IVisualEditor {

	/**
	 * Set by create and cleared to null after each close in cancel or accept, so a second call
	 * does not close the container again.
	 */
	private IVisualEditorContainer locContainer = null;
	
	/**
	 * Product being edited. Its set editor holds the component list that both table models read on
	 * every repaint, and the combo listeners write straight into it before accept.
	 */
	private IProductEditor locProdEd = null;
	/**
	 * Never used here directly; it is passed on to each TVEGastroSkladnik dialog together with the
	 * next five fields.
	 */
	private IProductListEditor locProducts = null;
	private IUiToolkit locUiToolkit = null;
	private TIconedKeyButton okButton = null;	
	private IVEProductListConfig locProdConfig = null;
	private IVECategoryListConfig locCatConfig = null;
	private IBarcodeReader locBarcodeReader = null;
	private boolean locSupportPurchasePrice = false;
	private boolean locIsKitchenPrinterAvailable;
	/**
	 * Becomes true only after both the set and the product have been accepted; cancel resets it to
	 * false.
	 */
	private boolean locIsAccepted = false;

	private JTextField nameFld = null;
	private JTextField codeFld = null;
	private TNumberField priceFld = null;
	private JComboBox productGrCombo = null;
	private JComboBox jednostkaCombo = null;
	private JComboBox vatCombo = null;
	/**
	 * Component table. It must exist before the products table is refreshed, because that refresh
	 * reads its selected row.
	 */
	private SkladnikPanel locSkladnikPanel = null; 
	private TowarPanel locTowarPanel = null; // panel z towarami wybranego skladnika

	/**
	 * Fixed height in pixels shared by both table panels.
	 */
	private static final int TABLE_HEIGHT = 200;
	
	//czy tryb eycji, 
	//jesli jest to IZestawEditor je musi juz miec w sobie zmapowane
	//z bazy danych
	private boolean locEditMode = true;

	/**
	 * Keeps the collaborators for later use. Dialogs for the components reuse most of them.
	 */
	public TVEGastroZestaw(IUiToolkit aUiToolkit,
			IVEProductListConfig aProdConfig,
			IVECategoryListConfig aCatConfig,
			IBarcodeReader aBarcodeReader,
			IProductListEditor aProduktEdit,
			IProductEditor aProduktSklEdit,
			boolean aSupportPurchasePrice,
			boolean aIsKitchenPrinterAvailable) {

		locUiToolkit = aUiToolkit;
		
		locProducts = aProduktEdit;
		locProdConfig = aProdConfig;
		locCatConfig = aCatConfig;
		locBarcodeReader = aBarcodeReader;
		locProdEd = aProduktSklEdit;
		locSupportPurchasePrice = aSupportPurchasePrice;
		locIsKitchenPrinterAvailable = aIsKitchenPrinterAvailable;

		//jesli to nowy zestaw to trzeba utworzyc nowy obiekt typu
		//IZestawSkladniki 
		if (locProdEd.getZestawEditor() == null) {
			// A product with no set editor is treated as a new set. Clearing locEditMode keeps the
			// save button disabled at first and resets the unit to the first list entry.
			locProdEd.setZestawEditor(new TZestawEditor());
			locEditMode = false;			
		}
	}

	/**
	 * The hint getters and the empty hooks below only fulfil the IVisualEditor contract.
	 */
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	public Point getHintLocation() {
		return null;
	}

	public Component getHintStickyComponent() {
		return null;
	}

	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	public boolean getHintUndecorated() {
		return false;
	}

	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	public void setKeyboardContext() {

	}

	public void clearKeyboardContext() {

	}

	public void onVisibilitySet(boolean aVisibility) {

	}

	/**
	 * aSaveCaret is ignored. Nothing written into the product editor by the combo listeners is
	 * rolled back here.
	 */
	public void cancel(boolean aSaveCaret)
	throws EVisualEditingException {
		locIsAccepted = false;
		if (locContainer != null)
			locContainer.close();
		locContainer = null;
	}

	public void accept() {
		
		// The container is closed only after the product has been committed; on a failure it
		// stays open so the user can correct the data.
		
		//ustaw typ na zestaw
		locProdEd.getTypeDefinition().setValueAsDomainIndex(6);		
		//aktualizuj pola
		locProdEd.setName(nameFld.getText().trim());
		// The price comes from the read-only price field, so it is the sum that
		// refreshCenaZestawuTextField last wrote, or the stored price if no component was changed.
		locProdEd.setPrice1(TNumbersFactory.createNumber(priceFld.getText()),true);
		
		// The first barcode (index 0) is reused if one exists; otherwise a new one is created. In
		// both cases the code from the field becomes the default barcode at price level 1 with
		// multiplier one.
		try {
			//Szukaj kodu towaru
			IBarcodeEditor barcodeEditor = null;
			try {
				barcodeEditor = locProdEd.getBarcodeDefinition().getBarcodeListEditor().getItemEditor(0);
			} catch (ProductPropertyNotFoundException ex) {
				//Kod nie zostal znaleziony zatem zaklada nowy kod
				barcodeEditor = locProdEd.getBarcodeDefinition().getBarcodeListEditor().createNewItemEditor();
			}
			barcodeEditor.setCode(codeFld.getText());
			// The barcode gets an empty product name.
			barcodeEditor.setProductName("");
			barcodeEditor.setPriceLevel(1);
			barcodeEditor.setMultiplier(TNumbersFactory.ONE);
			barcodeEditor.setAsDefault();
			barcodeEditor.acceptChanges(); 
		} catch ( EBarcodeException e ) {
			// A barcode failure is reported and nothing is committed; the editor stays open.
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), e.getMessage(), e);
			return;
		}
		
		// The set's component changes are accepted before the product itself is committed.
		locProdEd.getZestawEditor().acceptChanges();
		try {		
			locProdEd.acceptChanges();
		} catch ( ProductEditingException e ) {
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), e.getMessage(), e);
			return;
		}
		// The accepted flag is set only here, after every commit has passed, so callers can check
		// isAccepted once the dialog has closed.
		locIsAccepted = true;
		if (locContainer != null)
			locContainer.close();
		locContainer = null;
	}
	
	/**
	 * Enables the save button only when the set has at least one component and both the name and
	 * the code are non-blank after trimming. For example, a name of "  " trims to length 0 and
	 * disables the button. This runs from the name and code document listeners and after
	 * components are added or removed. It needs okButton, which exists only once
	 * createFinishButtons has run.
	 */
	private void validate(){
		//w zestawie musi byc jakis skladnik
		if (locProdEd.getZestawEditor().getListaSkladnikow().size()>0 &&
			nameFld.getText().trim().length()>0 &&
			codeFld.getText().trim().length()>0)
			okButton.setEnabled(true);
		else
			okButton.setEnabled(false);
	}	
	
	/**
	 * Recomputes the set price as the sum of getCenaSkladnika over all components, starting from
	 * ZERO, and writes it with the pattern "0.00". For example, components priced 12.5 and 7 give
	 * 19.5. An empty list gives zero.
	 */
	private void refreshCenaZestawuTextField(){
		//aktualizuj cene zestawu
		List listaSkladnikow = locProdEd.getZestawEditor().getListaSkladnikow();
		INumber suma = TNumbersFactory.ZERO;
		for (int i=0; i<listaSkladnikow.size(); i++){
			ISkladnikZestawuEditor slEdt = (ISkladnikZestawuEditor)listaSkladnikow.get(i);
			suma = suma.add(slEdt.getCenaSkladnika());
		}
		priceFld.setText(suma.toStringFormatted("0.00"));
	}

	/**
	 * Read by the caller after the modal dialog returns, to decide whether the set was saved.
	 */
	public boolean isAccepted() {
		return locIsAccepted;
	}

	/**
	 * Returns the set editor that the constructor guaranteed, including one created there for a
	 * new set.
	 */
	public IZestawEditor getZestaw(){
		return locProdEd.getZestawEditor();
	}
	
	/*
	 * Tworzenie wygladu okna dialogowego
	 */
	public void create(IVisualEditorContainer aContainer)
	throws EVisualEditingException {

	    // The tables panel is built first. Its constructor creates both table panels, which the
	    // main-field buttons later refresh. The content pane then stacks the main fields, the
	    // tables and the finish buttons vertically.
	    JPanel miejsceTab = new JPanel();
	    miejsceTab.setLayout(new FlowLayout(FlowLayout.CENTER,10,5));
	    miejsceTab.add(createTablesPanel());
	    
		locContainer = aContainer;
		locContainer.getContentPane().setLayout(new BoxLayout(locContainer.getContentPane(),BoxLayout.Y_AXIS));
		locContainer.getContentPane().add(createMainFields());
		locContainer.getContentPane().add(miejsceTab);
		locContainer.getContentPane().add(createFinishButtons());
		locContainer.setTitle(Messages.getInstance().getString("TVEGastroZestaw.Edytor_zestawu_gastronomicznego"));
	}

	/*
	 * @return JPanel - panel z tabelami - wykazem skladnikow 
	 *                  zdefiniowanych dla zestawu gastronomicznego
	 * 					oraz wykazem towarow zdefiniowanych
	 *                  dla zestawu gastronomicznego
	 */
    private JPanel createTablesPanel(){

    	// The components panel is created before the products panel, because
    	// TowarPanel.refreshTable reads the component table's selection.
    	JPanel result = new JPanel();
    	result.setLayout(new BorderLayout());
    	
    	//tabela ze skladnikami
    	locSkladnikPanel = new SkladnikPanel();
    	
    	//tabela z towarami dla wybranego skladnika
    	locTowarPanel = new TowarPanel();

    	JPanel tab1 = new JPanel();
    	tab1.setLayout(new BorderLayout());
    	tab1.add(new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Wykaz_skladnikow")+":"),BorderLayout.PAGE_START);
    	tab1.add(locSkladnikPanel,BorderLayout.PAGE_END);
    	
    	JPanel tab2 = new JPanel();
    	tab2.setLayout(new BorderLayout());
    	tab2.add(new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Wykaz_produktow")+":"),BorderLayout.PAGE_START);
    	tab2.add(locTowarPanel,BorderLayout.PAGE_END);

    	//nadrzedny panel
    	//wypelnij tabelami
    	locSkladnikPanel.refreshTable();
    	// No component is selected yet, so the selected index is -1 and the products table starts
    	// with zero rows.
    	locTowarPanel.refreshTable();  	
    	// Components go on the left, a 10-pixel strut in the centre and products on the right.
    	result.add(tab1,BorderLayout.LINE_START);
    	result.add(Box.createHorizontalStrut(10),BorderLayout.CENTER);
    	result.add(tab2,BorderLayout.LINE_END);
    	
    	return result;
    }
	
	/*
	 * 
	 * @return Container - przycisk akceptacji i anulowania
	 */
	private Container createFinishButtons() {
		// The save button calls accept and the cancel button calls cancel(true). Any
		// EVisualEditingException from cancel is swallowed.
		JPanel result = new JPanel();
		result.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));

		// For a new set the button starts disabled until validate enables it. In edit mode it
		// starts enabled without running validate.
		okButton = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okButton.setText(Messages.getInstance().getString("TVEGastroZestaw.Zapisz"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		
		//domyslnie nie wlaczaj przycisku akceptacji
		//nalezy najpierw uzupelnic pola zestawu
		if (locEditMode == false)
			okButton.setEnabled(false);
		
		result.add(okButton);
		KeyStroke ks = null;
		TIconedKeyButton cancelBut = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconCancel(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBut.setText(Messages.getInstance().getString("TVEGastroZestaw.Anuluj"));
		cancelBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					cancel(true);
				} catch (EVisualEditingException ex) {

				}
			}
		});

		result.add(cancelBut);

		return result;
	}

	/*
	 * 
	 * @return Container - pola edycyjne
	 */
	private Container createMainFields() {
	    // Builds a six-row grid of labelled fields and a row of buttons for the components. Each
	    // field is filled from the product editor before its listener is attached.
	    JPanel result = new JPanel();
	    
	    result.setLayout(new BoxLayout(result,BoxLayout.Y_AXIS));
	    
		JPanel upanel = new JPanel();
		upanel.setLayout(new SpringLayout());

		// The stored name is set before the document listener is added. A document event fired
		// earlier would call validate while okButton is still null.
		nameFld = new JTextField();
		nameFld.setHorizontalAlignment(JTextField.LEFT);
		if (locProdEd.getName() != null)
			nameFld.setText(locProdEd.getName());
		nameFld.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent arg0) {
				validate();
			}
			public void removeUpdate(DocumentEvent arg0) {
				validate();
			}
			public void changedUpdate(DocumentEvent arg0) {
				validate();
			}
			
		});
		
		codeFld = new JTextField();
		codeFld.setHorizontalAlignment(JTextField.LEFT);
		
		//pobierz kod towaru, 
		//jesli kod nie znaleziony - potraktuj 
		//zestaw jako nowy zestaw
		IBarcodeEditor barcodeEditor = null;
		// A set with no barcode entry shows an empty code, which keeps the save button disabled.
		try {
			barcodeEditor = locProdEd.getBarcodeDefinition().getBarcodeListEditor().getItemEditor(0);
			codeFld.setText(barcodeEditor.getCode());
		} catch (ProductPropertyNotFoundException ex) {
			codeFld.setText("");
		}
		codeFld.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent arg0) {
				validate();
			}
			public void removeUpdate(DocumentEvent arg0) {
				validate();
			}
			public void changedUpdate(DocumentEvent arg0) {
				validate();
			}
			
		});		
		
		// The price field is neither editable nor focusable. Only its initial value and
		// refreshCenaZestawuTextField write to it, and accept parses it back. With no stored price
		// it shows "0.00".
		priceFld = locUiToolkit.createDefaultNumberField(2,10);
		priceFld.setFont(locProdConfig.getTextFieldFont());
		if (locProdEd.getPrice1(true) != null)
			priceFld.setText(locProdEd.getPrice1(true).toStringFormatted("0.00"));
		else
			priceFld.setText("0.00");		
		priceFld.setHorizontalAlignment(JTextField.RIGHT);
		priceFld.setVerifyInputWhenFocusTarget(true);
		priceFld.setEditable(false);
		priceFld.setFocusable(false);

		// Unit names are read by index. A name that throws leaves a null entry at that index of
		// the array.
		int rows = locProdEd.getUnitNameDefinition().getUnitNameListEditor().getCount();
		String[] sel = new String[rows];
		for (int i = 0; i < rows; i++) {
			try {
				sel[i] = locProdEd.getUnitNameDefinition().getUnitNameListEditor().getNameAt(i);
			} catch ( UnitNameInvalidParameterException e ) {
				e.printStackTrace();
			}
		}
			
		jednostkaCombo = new JComboBox(sel);
		// For a new set the unit is reset to the first entry; an existing set keeps its stored
		// unit.
		if (!locEditMode)
			locProdEd.getUnitNameDefinition().setValueAsListIndex(0);
		// The combo shows the index held by the unit definition, which is reset to 0 for a new
		// set.
		jednostkaCombo.setSelectedIndex(locProdEd.getUnitNameDefinition().getValueAsListIndex());
		jednostkaCombo.setFont(locProdConfig.getTextFieldFont());
		// Each selection is written straight into the product editor, not held until accept.
		jednostkaCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox jb = (JComboBox) evt.getSource();
					locProdEd.getUnitNameDefinition().setValueAsListIndex(jb.getSelectedIndex());
			}
		});
		
		// If no entry is selected but entries exist, the first one is chosen. The listener is
		// already attached, so this selection also writes index 0 back into the product editor.
		if ((jednostkaCombo.getSelectedIndex() == -1) &
			(rows > 0)) {
			jednostkaCombo.setSelectedIndex(0);
		}		

		/* przygotowanie division comboboxa */
		rows = locProdEd.getProductGroupDefinition().getProductGroupListEditor().getCount();
		// Unlike the unit and VAT lists, a group name that throws becomes an empty string.
		String[] divisionSel = new String[rows];
		for (int i = 0; i < rows; i++) {
			try {
				divisionSel[i] = locProdEd.getProductGroupDefinition().getProductGroupListEditor().getNameAt(i);
			} catch ( ProductGroupInvalidParameterException e ) {
				divisionSel[i] = "";
			}
		}

		productGrCombo = new JComboBox(divisionSel);
		// The group definition returns an array of indexes; only its first element drives the
		// combo, while the listener writes back a single index.
		productGrCombo.setSelectedIndex(locProdEd.getProductGroupDefinition().getValueAsListIndex()[0]);
		productGrCombo.setFont(locProdConfig.getTextFieldFont());
		productGrCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox jb = (JComboBox) evt.getSource();
					locProdEd.getProductGroupDefinition().setValueAsListIndex(jb.getSelectedIndex());
			}
		});
		// Same fallback as for the unit combo. Choosing entry 0 also stores it in the group
		// definition.
		if ((productGrCombo.getSelectedIndex() == -1) &
				(rows > 0)) {
			productGrCombo.setSelectedIndex(0);
		}

		/* przygotowanie stawki VAT comboboxa */
		rows = locProdEd.getVatRateDefinition().getVatRateListEditor().getCount();
		// VAT rate names are read by index. A name that throws leaves a null entry.
		String[] stawkaVatSel = new String[rows];
		for (int i = 0; i < rows; i++) {
			try {
				stawkaVatSel[i] = locProdEd.getVatRateDefinition().getVatRateListEditor().getNameAt(i);
			} catch ( VatRateInvalidParameterException e ) {
				e.printStackTrace();
			}
		}
		vatCombo = new JComboBox(stawkaVatSel);
		// The combo starts on the VAT index stored in the product editor.
		vatCombo.setSelectedIndex(locProdEd.getVatRateDefinition().getValueAsListIndex());
		vatCombo.setFont(locProdConfig.getTextFieldFont());
		vatCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JComboBox jb = (JComboBox) evt.getSource();
					locProdEd.getVatRateDefinition().setValueAsListIndex(jb.getSelectedIndex());
			}
		});
		// Same fallback as the other combos, so a missing VAT index becomes 0 when rates exist.
		if ((vatCombo.getSelectedIndex() == -1) &
				(rows > 0)) {
			vatCombo.setSelectedIndex(0);
		}

		// set labels' font
		JLabel nazwaL = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Nazwa")+":");
		// All six labels use the label font from the product-list configuration.
		nazwaL.setFont(locProdConfig.getLabelFont());
		
		JLabel cenaL = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Cena")+":");
		cenaL.setFont(locProdConfig.getLabelFont());
		
		JLabel jednostkaL = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Jednostka_miary")+":");
		jednostkaL.setFont(locProdConfig.getLabelFont());
		
		JLabel groupL = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Asortyment")+":");
		groupL.setFont(locProdConfig.getLabelFont());
		
		JLabel kodL = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Kod")+":");
		kodL.setFont(locProdConfig.getLabelFont());
		
		JLabel stawkaVatL = new JLabel(Messages.getInstance().getString("TVEGastroZestaw.Stawka_vat")+":");
		stawkaVatL.setFont(locProdConfig.getLabelFont());
		
		// Components are added as label and field pairs. makeCompactGrid below arranges them by
		// position, so the order here fixes the rows.
		upanel.add(nazwaL);
		upanel.add(nameFld);
		upanel.add(cenaL);
		upanel.add(priceFld);
		upanel.add(jednostkaL);
		upanel.add(jednostkaCombo);
		upanel.add(groupL);
		upanel.add(productGrCombo);
		upanel.add(kodL);
		upanel.add(codeFld);
		upanel.add(stawkaVatL);
		upanel.add(vatCombo);

		// The 6 rows by 2 columns must match the twelve components added above.
		TSpringUtilities.makeCompactGrid(upanel, 6, //rows
				2,//cols
				10, 10, //initX, initY
				10, 5);//xPad, yPad

		// panel z przyciskami dodaj / edytuj / usun
		JPanel sbPanel = new JPanel();
		// Holds the add, edit and remove component buttons, aligned left.
		sbPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,5));

		// Add opens TVEGastroSkladnik with null as the component and waits for the modal dialog.
		// Only an accepted result is appended to the set.
		TIconedKeyButton addSkBut = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconAdd(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addSkBut.setText(Messages.getInstance().getString("TVEGastroZestaw.Dodaj_skladnik"));
		addSkBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				
				//edytuj nowy skladnik zestawu
				TVEGastroSkladnik tveSkladnik = new TVEGastroSkladnik(
						locUiToolkit, 
						locProdConfig,
						locCatConfig, 
						locBarcodeReader, 
						locProducts, 
						null, //nowy skladnik 
						locSupportPurchasePrice,
						locProdEd,
						locIsKitchenPrinterAvailable);
				
				locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveSkladnik, true);
				if (tveSkladnik.isAccepted() == false) return;

				//dodaj skladnik
				ISkladnikZestawuEditor editor = tveSkladnik.getSkladnik();
				// After the list changes, both tables are refreshed, the save button is
				// re-evaluated and the price is recomputed.
				locProdEd.getZestawEditor().addSkladnik(editor);
				locSkladnikPanel.refreshTable();
				locTowarPanel.refreshTable();
				validate();
				refreshCenaZestawuTextField();
			}
		});

		// Edit works only when a component row is selected. The table has no row sorter, so the
		// view row equals the index in the component list.
		TIconedKeyButton editSkBut = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconEdit(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		editSkBut.setText(Messages.getInstance().getString("TVEGastroZestaw.Edytuj_skladnik"));
		editSkBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				
				//indeks wybranego skladnika
				int selRow = locSkladnikPanel.getTable().getSelectedRow();
				if (selRow>-1){
				
					// The selected component is handed to the dialog, which returns the editor
					// that replaces it.
					ISkladnikZestawuEditor selectedEditor = (ISkladnikZestawuEditor)locProdEd.getZestawEditor().getListaSkladnikow().get(selRow);
					
					//edytuj wybrany skladnik zestawu
					TVEGastroSkladnik tveSkladnik = new TVEGastroSkladnik(
							locUiToolkit, 
							locProdConfig,
							locCatConfig, 
							locBarcodeReader, 
							locProducts, 
							selectedEditor,
							locSupportPurchasePrice,
							locProdEd,
							locIsKitchenPrinterAvailable);
					
					locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveSkladnik, true);
					if (tveSkladnik.isAccepted() == false) return;
					
					ISkladnikZestawuEditor editor = tveSkladnik.getSkladnik();
					// The edited component replaces the one at the same index. validate is not
					// called because the number of components does not change.
					locProdEd.getZestawEditor().getListaSkladnikow().set(selRow, editor);
					locSkladnikPanel.refreshTable();
					locTowarPanel.refreshTable();
					refreshCenaZestawuTextField();
				}
			}
		});

		// Remove deletes the selected component if there is one. validate and the price refresh
		// run even when nothing is selected.
		TIconedKeyButton removeSkBut = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconRemove(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		removeSkBut.setText(Messages.getInstance().getString("TVEGastroZestaw.Usun_skladnik"));
		removeSkBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				
				//indeks wybranego skladnika
				int selRow = locSkladnikPanel.getTable().getSelectedRow();
				
				if (selRow>-1){
					
					// The index passed is the selected table row, which matches the list index
					// because the table has no row sorter.
					locProdEd.getZestawEditor().deleteSkladnik(selRow);
					locSkladnikPanel.refreshTable();
					locTowarPanel.refreshTable();
				}
				
				validate();
				refreshCenaZestawuTextField();
			}
		});
		
		sbPanel.add(addSkBut);
		sbPanel.add(editSkBut);
		sbPanel.add(removeSkBut);
		
		result.add(upanel);
		result.add(sbPanel);
		
		return result;
	}
	
	/**
	 * klasa z wygladem TABLELI z towarami wybranego SKLADNIKA
	 *
	 */
    private class TowarPanel extends JPanel{
    	
    	/**
    	 * Model of the products table. It reads the cached index of the selected component and the
    	 * set's component list.
    	 */
    	private IngredientTableModel model =  null;
    	private JTable table;
    	
    	//kolumny
    	public final String[] COLUMNS = new String[] {
    			Messages.getInstance().getString("TVEGastroZestaw.Lp"),
    			Messages.getInstance().getString("TVEGastroZestaw.Nazwa")
    	};
    	/**
    	 * Column widths in pixels. Their sum of 300 becomes the panel width.
    	 */
    	public final int[] WIDTHS = new int[]{50,250};
    	
    	//szerokosc panelu - tabeli
    	private final int width;
    	
    	//indeks wybranego skladnika
    	private int skladnikIndeks = -1;

    	
    	private TableCellRenderer rightAligningCellRenderer =  new DefaultTableCellRenderer() {
    	  { 
    	    setHorizontalAlignment( JLabel.RIGHT );
    	  } 
    	};
    	
    	/**
    	 * Centres the sequence-number column.
    	 */
    	private TableCellRenderer centerAligningCellRenderer =  new DefaultTableCellRenderer() {
    	  { 
    	    setHorizontalAlignment( JLabel.CENTER );
    	  } 
    	};

    	/**
    	 * The width is 50 + 250 = 300. setSize must come before createScrollPanel, because that
    	 * method sizes the scroll pane from this panel's current width and height, 300 by 200.
    	 * Called earlier, it would read 0 by 0.
    	 */
    	public TowarPanel(){
    		width = calculateWidth();
    		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    		
    		setSize(new Dimension(width, TABLE_HEIGHT));
    		setMinimumSize(new Dimension(width, TABLE_HEIGHT));
    		setMaximumSize(new Dimension(width,TABLE_HEIGHT ));   		
    		setPreferredSize(new Dimension(width,TABLE_HEIGHT ));
    		
    		add(createScrollPanel(this));    		
    	}
    	
        /**
         * The vertical scroll bar is always shown and widened to 30 pixels. The scroll pane takes
         * every size from the given container.
         */
        private Container createScrollPanel(Container tree_panel){
        	JPanel main_panel = new JPanel();
        	main_panel.setLayout( new FlowLayout(FlowLayout.LEFT,0,0));
        	
        	JScrollPane table_pane = new JScrollPane(createTable());
        	
        	//SCROLL PANE
            table_pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            final int vsbWidth = table_pane.getVerticalScrollBar().getPreferredSize().width;
            table_pane.getVerticalScrollBar().setPreferredSize(new Dimension(30, Integer.MAX_VALUE));
            table_pane.setMinimumSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));
            table_pane.setMaximumSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));
            table_pane.setPreferredSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));
            table_pane.setSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));

            main_panel.add(table_pane);

            return main_panel;
        }
        
        /**
         * Builds a non-sortable, single-selection table. Its renderer paints selected cells white
         * on blue and all other cells black on white.
         */
        private Container createTable() {

            model = new IngredientTableModel();
            table = new JTable( model ){
                // paint the cell's background according to
                // selection's state/////////////////////////
                public Component prepareRenderer(
                        TableCellRenderer renderer,
                        int rowIndex,
                        int vColIndex ) {
                    // The colours are set on every render, because renderer components are reused
                    // across cells.
                    Component c = super.prepareRenderer( renderer, rowIndex, vColIndex );
                    if ( isCellSelected(rowIndex, vColIndex) ) {
                    	c.setBackground(Color.BLUE);
                    	c.setForeground(Color.WHITE);
                    } else {
                    	c.setBackground(Color.WHITE);
                    	c.setForeground(Color.BLACK);
                    }
                    return c;
                }
            };
    		
            // Preferred widths are applied per column from WIDTHS, whose length matches COLUMNS.
            for (int i=0; i< WIDTHS.length; i++)
	            table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);

	            //align
    		table.getColumnModel().getColumn(0).setCellRenderer( centerAligningCellRenderer );
    		
    		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    		// filtr przepuszczajacy wszystkie wiersze; sorter nie jest podpinany do tabeli
    		RowFilter rowFilter = new RowFilter() {
			    public boolean include(RowFilter.Entry aEntry) {
				  return true;
			    }
    		};

    		TableRowSorter rowSorter = new TableRowSorter( model );
    		rowSorter.setRowFilter( rowFilter );
    		table.setRowSorter( null );
    		// The products table is disabled, so it only displays the chosen component's products
    		// and takes no user selection.
    		table.setEnabled(false);

    		return table;
        }

    	/**
    	 * Sums WIDTHS, which gives 300 for the current columns.
    	 */
    	private int calculateWidth() {
    		int result = 0;
    		for (int i = 0; i < WIDTHS.length; i++)
    			result += WIDTHS[i];
    		return result;
    	}

    	public JTable getTable(){
    		return table;
    	}
    	
    	public AbstractTableModel getModel(){
    		return model;
    	}
    	
    	/**
    	 * Caches the selected row of the component table, and the model reads only this cached
    	 * value. It must therefore run after every change to that selection or to the list, as the
    	 * selection listener and the buttons do.
    	 */
    	public void refreshTable(){
    		skladnikIndeks = locSkladnikPanel.getTable().getSelectedRow();
    		model.fireTableDataChanged();
    	}

    	// Table model
        class IngredientTableModel extends AbstractTableModel {
    		public int getColumnCount(){
    			return COLUMNS.length;
    		}

        	/**
        	 * Returns the product count of the cached component, or 0 when no component is
        	 * selected or its entry is null. For example, a selected component with 3 products
        	 * gives 3 rows.
        	 */
        	public int getRowCount() {
        		
        		if (skladnikIndeks>-1){
        			ISkladnikZestawuEditor slz = (ISkladnikZestawuEditor)locProdEd.getZestawEditor().getListaSkladnikow().get(skladnikIndeks);
        			if (slz!=null)
        				return slz.getListaTowarow().size();
        			else
        				return 0;
        		}else{
        			return 0; 
        		}
        	}

        	public String getColumnName(int columnIndex) {
        		return COLUMNS[columnIndex];
        	}

        	/**
        	 * Column 0 gives the 1-based position, so row 0 shows 1. Column 1 gives the product
        	 * name, or "" when no component is selected. Any exception is swallowed and yields
        	 * null.
        	 */
        	public Object getValueAt(int rowIndex, int columnIndex) {
        		
        		Object result = null;
        		
        		//wybrany przez uzytkownika SKLADNIK
        		ISkladnikZestawuEditor slz = null;
        		if (skladnikIndeks>-1)
        			slz = (ISkladnikZestawuEditor)locProdEd.getZestawEditor().getListaSkladnikow().get(skladnikIndeks);
        		
        		//wypelnij
        		try {
        			switch (columnIndex) {
	        			case 0: result = (rowIndex + 1); break; //numer kolejny
	        			case 1: result = (slz!=null) ? ((IProduktSkladnikaZestawuEditor)slz.getListaTowarow().get(rowIndex)).getNazwa() : ""; break;
	        			default:    break;
        			}
        		} catch (Exception e) {
        		}
        		return result;
        	}

        	/**
        	 * Probes row 0 for the type. Column 0 is always Integer. Column 1 is String when a
        	 * name or "" comes back, and Object when the lookup fails and returns null.
        	 */
        	public Class getColumnClass(int columnIndex) {
        		if ((columnIndex >= 0) && (columnIndex < getColumnCount())) {
        			Object value = getValueAt(0, columnIndex);
        			return (value != null) ? value.getClass() : Object.class;
        		}
        		return Object.class;
        	}

        	/**
        	 * The table is view-only; setValueAt below ignores writes.
        	 */
        	public boolean isCellEditable(int rowIndex, int columnIndex) {
        		return false;
        	}

        	public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        	}
        }
    }
	
	/**
	 * klasa z wygladem TABLELI ze SKLADNIKAMI dla zestawu
	 */
    private class SkladnikPanel extends JPanel{
    	
    	/**
    	 * Model of the component table. Its row count follows the set's component list live.
    	 */
    	private IngredientTableModel model =  null;
    	private JTable table;

    	//kolumny
    	public final String[] COLUMNS = new String[] {
    			Messages.getInstance().getString("TVEGastroZestaw.Lp"),
    			Messages.getInstance().getString("TVEGastroZestaw.Nazwa")
    	};
    	/**
    	 * Column widths in pixels. Their sum of 300 becomes the panel width.
    	 */
    	public final int[] WIDTHS = new int[]{50,250};
    	
    	//szerokosc panelu - tabeli
    	private final int width;


    	
    	private TableCellRenderer rightAligningCellRenderer =  new DefaultTableCellRenderer() {
    	  { 
    	    setHorizontalAlignment( JLabel.RIGHT );
    	  } 
    	};
    	
    	/**
    	 * Centres the sequence-number column.
    	 */
    	private TableCellRenderer centerAligningCellRenderer =  new DefaultTableCellRenderer() {
    	  { 
    	    setHorizontalAlignment( JLabel.CENTER );
    	  } 
    	};

    	/**
    	 * As in TowarPanel, the size is fixed at 300 by 200 before the scroll pane is sized from
    	 * it.
    	 */
    	public SkladnikPanel(){
    		width = calculateWidth();
    		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    		
    		setSize(new Dimension(width, TABLE_HEIGHT));
    		setMinimumSize(new Dimension(width, TABLE_HEIGHT));
    		setMaximumSize(new Dimension(width,TABLE_HEIGHT ));
    		
    		setPreferredSize(new Dimension(width,TABLE_HEIGHT ));
    		
    		add(createScrollPanel(this));    		
    	}
    	
        /**
         * The vertical scroll bar is always shown and widened to 30 pixels. The scroll pane takes
         * every size from the given container.
         */
        private Container createScrollPanel(Container tree_panel){
        	JPanel main_panel = new JPanel();
        	main_panel.setLayout( new FlowLayout(FlowLayout.LEFT,0,0));
        	
        	JScrollPane table_pane = new JScrollPane(createTable());
        	
        	//SCROLL PANE
            table_pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            final int vsbWidth = table_pane.getVerticalScrollBar().getPreferredSize().width;
            table_pane.getVerticalScrollBar().setPreferredSize(new Dimension(30, Integer.MAX_VALUE));
            table_pane.setMinimumSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));
            table_pane.setMaximumSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));
            table_pane.setPreferredSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));
            table_pane.setSize( new Dimension(tree_panel.getWidth(),tree_panel.getHeight()));

            main_panel.add(table_pane);

            return main_panel;
        }
        
        /**
         * Same rendering and widths as the products table. This table stays enabled and has a
         * selection listener that drives the products table.
         */
        private Container createTable() {

            model = new IngredientTableModel();
            table = new JTable( model ){
                // paint the cell's background according to
                // selection's state/////////////////////////
                public Component prepareRenderer(
                        TableCellRenderer renderer,
                        int rowIndex,
                        int vColIndex ) {
                    // The colours are set on every render, because renderer components are reused
                    // across cells.
                    Component c = super.prepareRenderer( renderer, rowIndex, vColIndex );
                    if ( isCellSelected(rowIndex, vColIndex) ) {
                    	c.setBackground(Color.BLUE);
                    	c.setForeground(Color.WHITE);
                    } else {
                    	c.setBackground(Color.WHITE);
                    	c.setForeground(Color.BLACK);
                    }
                    return c;
                }
            };
    		
            for (int i=0; i< WIDTHS.length; i++)
	            table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);

	            //align
    		table.getColumnModel().getColumn(0).setCellRenderer( centerAligningCellRenderer );
    		
    		// Single selection keeps exactly one component's products on show.
    		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    		// listeners
            SelectionListener listener = new SelectionListener( table );
            // The listener is registered on both the row and the column selection models, but
            // valueChanged acts only on row-model events.
            table.getSelectionModel().addListSelectionListener( listener );
            table.getColumnModel().getSelectionModel().addListSelectionListener( listener );

    		// filtr przepuszczajacy wszystkie wiersze; sorter nie jest podpinany do tabeli
    		RowFilter rowFilter = new RowFilter() {
			    public boolean include(RowFilter.Entry aEntry) {
				  return true;
			    }
    		};

    		TableRowSorter rowSorter = new TableRowSorter( model );
    		rowSorter.setRowFilter( rowFilter );
    		table.setRowSorter( null );

    		return table;
        }
        
    	/**
    	 * Refreshes the products table whenever the selected component row changes. There is no
    	 * check for adjusting events, so it also refreshes during a drag.
    	 */
    	class SelectionListener implements ListSelectionListener {
            // tabela, ktorej zaznaczenie jest sledzone
            JTable      table;
            
            SelectionListener(JTable table) {
                this.table = table;
            }
            
            /**
             * Events from the column selection model, or any event while row selection is
             * disallowed, are ignored.
             */
            public void valueChanged(ListSelectionEvent e) {
                // zmiana zaznaczonego wiersza - odswiez towary skladnika
                if (e.getSource() == table.getSelectionModel()
                    && table.getRowSelectionAllowed() ) {
                	
                	// Re-caches the selected index in the products panel so that its rows follow
                	// the new component.
                	locTowarPanel.refreshTable();
                	
                }
            }
        }

    	/**
    	 * Sums WIDTHS, which gives 300 for the current columns.
    	 */
    	private int calculateWidth() {
    		int result = 0;
    		for (int i = 0; i < WIDTHS.length; i++)
    			result += WIDTHS[i];
    		return result;
    	}

    	public JTable getTable(){
    		return table;
    	}
    	
    	public AbstractTableModel getModel(){
    		return model;
    	}
    	
    	/**
    	 * fireTableDataChanged makes the JTable drop its row selection. The listener then
    	 * refreshes the products table with no component selected.
    	 */
    	public void refreshTable(){
    		
    		model.fireTableDataChanged();
    	}

    	// Table model
        class IngredientTableModel extends AbstractTableModel {
    		public int getColumnCount(){
    			return COLUMNS.length;
    		}

        	/**
        	 * Reads the list size on every call, so added or removed components show up after a
        	 * refresh.
        	 */
        	public int getRowCount() {
        		return locProdEd.getZestawEditor().getListaSkladnikow().size();
        	}

        	public String getColumnName(int columnIndex) {
        		return COLUMNS[columnIndex];
        	}

        	/**
        	 * Column 0 gives the 1-based position and column 1 the component's name. Any exception
        	 * is swallowed and yields null.
        	 */
        	public Object getValueAt(int rowIndex, int columnIndex) {
        		Object result = null;
        		try {
        			switch (columnIndex) {
	        			case 0: result = (rowIndex + 1); break; //numer kolejny
	        			case 1: result = ((ISkladnikZestawuEditor)locProdEd.getZestawEditor().getListaSkladnikow().get(rowIndex)).getNazwaSkladnika();  break;

	        			default:    break;
        			}
        		} catch (Exception e) {

        		}
        		return result;
        	}

        	/**
        	 * Probes row 0 for the type. With an empty list, column 1 fails, returns null and
        	 * falls back to Object.
        	 */
        	public Class getColumnClass(int columnIndex) {
        		if ((columnIndex >= 0) && (columnIndex < getColumnCount())) {
        			Object value = getValueAt(0, columnIndex);
        			return (value != null) ? value.getClass() : Object.class;
        		}
        		return Object.class;
        	}

        	/**
        	 * The table is view-only. Components change only through the dialog buttons, and
        	 * setValueAt below ignores writes.
        	 */
        	public boolean isCellEditable(int rowIndex, int columnIndex) {
        		return false;
        	}

        	public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        	}
        }
    }
    
}
