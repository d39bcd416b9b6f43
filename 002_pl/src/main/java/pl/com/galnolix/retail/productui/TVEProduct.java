/*
 * Builds and runs a modal Swing form that edits one product through an IProductEditor. create()
 * copies every product property into text fields, combos, tables and tabs, and accept() checks the
 * barcodes, optionally records a monitoring change set, writes the fields back, asks for
 * confirmation and commits with acceptChanges. Combo boxes and the category and barcode
 * sub-dialogs write into prodEditor at once rather than at accept, so cancel() relies on
 * cancelChanges to discard them. The nested TVEProductBarCode edits one barcode entry in its own
 * dialog and receives scanner input, handing it to the Swing event thread through a synchronized
 * pending-task list. Calls must run in the order constructor, then create, then
 * setKeyboardContext, because create builds the components and the keyboard context that the later
 * methods use; accept and cancel null prodEditor and locCont, so an instance cannot be reused
 * after it closes.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.NumberFormatter;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.product.IBarcodeEditor;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.ProductInvalidParameterException;
import pl.com.galnolix.retail.product.ProductPropertyNotFoundException;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.retail.unitname.UnitNameInvalidParameterException;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Edytor towarów.
 * 
 */
public class TVEProduct implements IVisualEditor {

	//Czy w produkcie obsługiwana jest cena zakupu
	private boolean supportPurchasePrice;
	//Czy drukarka kuchenna jest dostępna
	private boolean locIsKitchenPrinterAvailable; 
	//Pole zawierające identyfikator zewnętrzny produktu
	protected JTextField ExtIdTxt = null;
	
	/**
	 * Holds exactly one of the five description areas at a time; createOpisTab creates it and
	 * TOpisActionListener empties and refills it when another description is chosen.
	 */
	private JPanel descPan = null;
	
	//Aktualnie wyświetlany opis
	protected JTextArea taDescription = null;
	
	/**
	 * The five areas map one-to-one to prodEditor.getDescription(1) through getDescription(5);
	 * createOpisTab loads them, and monEditEvent and accept compare and write them back by the
	 * same numbers.
	 */
	protected JTextArea taDescription1 = new JTextArea();
	
	protected JTextArea taDescription2 = new JTextArea();
	
	protected JTextArea taDescription3 = new JTextArea();
	
	protected JTextArea taDescription4 = new JTextArea();
	
	protected JTextArea taDescription5 = new JTextArea();
	
	//Atrybuty Gastronomiczne
	protected JTextArea taGastroComments = new JTextArea();
	/**
	 * Used by the nested barcode editor to register itself for scans, pause and resume the scanner
	 * and drop all listeners; it is also passed on to the package-choosing TVEProductList.
	 */
	private IBarcodeReader locBcdReader = null;
	/**
	 * Passed unchanged to TVECategoryList and TVEProductList when categories or packages are
	 * chosen.
	 */
	protected IVECategoryListConfig locCatCfg = null;
	/**
	 * Supplies the fonts, icons, virtual keys and price level names used throughout create and the
	 * nested dialogs.
	 */
	protected IVEProductListConfig locProdListCfg = null;

	/*
	 * Obsługa klawiatury
	 */
	private IVirtualKey locTab = null;
	/**
	 * All virtual keys are fetched from locProdListCfg in the constructor; locStdAcceptAll is only
	 * bound in the nested barcode dialog, while locStdOk is handled through the keyboard context
	 * in setKeyboardContext.
	 */
	private IVirtualKey locStdAcceptAll = null;
	protected IVirtualKey locStdCancel = null;
	protected IVirtualKey locStdOk = null;
	protected IVirtualKey locListInsert = null;
	protected IVirtualKey locBarListInsert = null;
	protected IVirtualKey locBarListEdit = null;
	/**
	 * locListDel comes from getBarListDel and drives removeCode, whereas locListDelete comes from
	 * getListEdit and drives delOpakBtn; the two names are easy to swap by mistake.
	 */
	protected IVirtualKey locListDel = null;
	protected IVirtualKey locListDelete = null;
	protected IVirtualKey locCategoryInsert = null;
	protected IVirtualKey locCategoryDelete = null;

	/**
	 * Set in create and closed and set to null by accept or cancel; the barcode table focus
	 * listener checks it for null because it can fire after the dialog has closed.
	 */
	protected IVisualEditorContainer locCont = null;

	private static final long serialVersionUID = 1L;

	// definicja towaru
	protected IProductEditor prodEditor = null;

	// nazwa pełna towaru
	protected JTextField NazwaTxt = new JTextField(10);

	// nazwa skrócona towaru
	protected JTextField NazwaSkrTxt = new JTextField(10);

	// cena minimalna towaru
	protected TNumberField CenaMinTxt = null;

	// cena1 towaru
	protected TNumberField Cena1Txt = null;

	// cena2 towaru
	protected TNumberField Cena2Txt = null;

	// cena3 towaru
	protected TNumberField Cena3Txt = null;

	// cena4 towaru
	protected TNumberField Cena4Txt = null;
	
	// cena ewidencyjna towaru
	protected TNumberField CenaEwTxt = null;

	// dodatkowy rabat
	protected TNumberField DodRabatTxt = null;

	// nr drukarki
	protected JCheckBox[] cbNrDruk = new JCheckBox[10];

	// PKWiU
	protected JTextField PKWiUTxt = new JTextField(5);
	
	// Artykuł
	protected JTextField ArticleTxt = new JTextField(5);

	// typ towaru
	protected JComboBox TypeCombo = null;

	// VAT towaru
	protected JComboBox VatCombo = null;

	// jednostka towaru
	protected JComboBox JednostkaCombo = null;

	// grupa towaru
	protected JComboBox ProductGrCombo = null;

	//ok
	protected TIconedKeyButton okBtn = null;

	//cancel
	protected TIconedKeyButton cancelBtn = null;

	//usuń opakowanie
	protected TIconedKeyButton delOpakBtn = null;

	//dodaj opakowanie
	protected TIconedKeyButton addOpakBtn = null;

	//usuń kategorię
	protected TIconedKeyButton delCatBtn = null;

	//dodaj kategorię
	protected TIconedKeyButton addCatBtn = null;

	//dodaj kod
	protected TIconedKeyButton addCode = null;

	// edytuj kod
	protected TIconedKeyButton editCode = null;

	// usuń kod
	protected TIconedKeyButton removeCode = null;

	// czy produkt jest akcyzowy
	protected JCheckBox czyAkcyzowy = null;

	// czy produkt jest daniem na wage
	protected JCheckBox czyDanieNaWage = null;

	//tabela z kodami produktu
	protected JTable tbl = null;

	//tabela z kategoriami produktu
	protected JTable catTbl = null;

	//zakładki z danymi produktu
	protected JTabbedPane zakladki = null;

	//wybór kategorii
	protected JComboBox comboCat = null;

	//wybór typu wartości per kategoria
	protected JComboBox comboVal = null;

	/**
	 * Filled from the price modify level domain in create; its listener writes the chosen index
	 * straight into prodEditor instead of waiting for accept.
	 */
	protected JComboBox cbxPriceModify = null;
	
	//status do zamówień u dostawcy
	protected JComboBox comboStatusOrd = null;

	//opakowanie
	protected JTextField OpakowanieTxt = new JTextField(30);

	//czy obsługiwać zmianę wyboru w liście wartości kategorii
	protected boolean action = true;

	//nazwa poziomu cen
	protected String price1Name = ""; //$NON-NLS-1$

	/**
	 * The four price level names are read from locProdListCfg by loadPriceLevelNames at the start
	 * of create and appear only as the labels of Cena1Txt to Cena4Txt.
	 */
	protected String price2Name = ""; //$NON-NLS-1$

	protected String price3Name = ""; //$NON-NLS-1$

	protected String price4Name = ""; //$NON-NLS-1$
	
	/**
	 * The toolkit provides dialogs, questions, number fields, icon buttons, the log, the keyboard
	 * and the screen size, so nearly every method depends on it.
	 */
	protected IUiToolkit locUiToolkit = null;
	/**
	 * Created fresh in create; the buttons' virtual keys and the actions added in
	 * setKeyboardContext all go into this one context.
	 */
	protected TKbdContext locContext;
	/**
	 * When true, the barcode table is expected to have columns 3 and 4, which create sizes and
	 * right-aligns; when false those columns are never touched.
	 */
	protected boolean isPriceLevelAndPriceName;
	
	/**
	 * When null, monEditEvent returns at once and no change set is recorded.
	 */
	private IMonitoring locMonitoring = null;
	/**
	 * Only when true does accept record a monitoring edit event before writing the fields.
	 */
	private boolean locIsProductEdit = false;
	/**
	 * Applied by enableDisable as the last step of create, making the form read-only when false.
	 */
	private boolean locIsEditable = true;

	/**
	 * Konstruktor edytora towarów.
	 * 
	 * @param locUiToolkit - Fabryka formatek UI
	 * @param locProdEditor - definicja towaru
	 * @param locProdListCfg - konfiguracja listy towarów
	 * @param locBcdReader - czytnik kodów kreskowych
	 * @param locCatCfg
	 * @param locMonitoring 
	 * @param locIsKitchenPrinterAvailable 
	 * @param locIsProductEdit 
	 * @param locIsEditable 
	 */
	protected TVEProduct(IUiToolkit locUiToolkit, boolean isPriceLevelAndPriceName, 
			IProductEditor locProdEditor, IVEProductListConfig locProdListCfg, 
			IBarcodeReader locBcdReader, IVECategoryListConfig locCatCfg, boolean supportPurchasePrice, boolean locIsKitchenPrinterAvailable, IMonitoring locMonitoring, boolean locIsProductEdit, boolean locIsEditable) {
		
		// Only references are stored and keys and number fields are fetched here; no Swing
		// component that shows product data is filled until create runs.
		this.locIsEditable = locIsEditable;
		this.locMonitoring = locMonitoring;
		this.locUiToolkit = locUiToolkit;
		this.locCatCfg = locCatCfg;
		prodEditor = locProdEditor;

		// The virtual keys are copied out of the configuration once, so later changes to
		// locProdListCfg do not reach an editor that has already been built.
		locStdAcceptAll = locProdListCfg.getStdAcceptAll();
		locStdCancel = locProdListCfg.getStdCancel();
		locStdOk = locProdListCfg.getStdOk();
		locListInsert = locProdListCfg.getListInsert();
		locListDelete = locProdListCfg.getListEdit();
		locBarListInsert = locProdListCfg.getBarListInsert();
		locBarListEdit = locProdListCfg.getBarListEdit();
		locListDel = locProdListCfg.getBarListDel();

		this.locProdListCfg = locProdListCfg;
		this.locBcdReader = locBcdReader;

		this.locIsProductEdit = locIsProductEdit;
		
		locTab = locProdListCfg.getTab();

		// The price, purchase price and discount fields are created through the toolkit here
		// rather than in field initialisers because they need locUiToolkit, which only exists once
		// the constructor runs.
		CenaMinTxt = this.locUiToolkit.createDefaultNumberField(2, 10);

		Cena1Txt = this.locUiToolkit.createDefaultNumberField(2, 10);

		Cena2Txt = this.locUiToolkit.createDefaultNumberField(2, 10);

		Cena3Txt = this.locUiToolkit.createDefaultNumberField(2, 10);

		Cena4Txt = this.locUiToolkit.createDefaultNumberField(2, 10);
		
		CenaEwTxt = this.locUiToolkit.createDefaultNumberField(2, 10);

		DodRabatTxt = this.locUiToolkit.createDefaultNumberField(2, 10);

		// This reallocates the array with ten null slots; the checkboxes themselves exist only
		// after create, so monEditEvent, accept and enableDisable must not run before create.
		cbNrDruk = new JCheckBox[10];

		locCategoryInsert = locProdListCfg.getCategoryInsert();
		locCategoryDelete = locProdListCfg.getCategoryDelete();
		
		this.isPriceLevelAndPriceName = isPriceLevelAndPriceName;
		
		this.supportPurchasePrice = supportPurchasePrice;
		this.locIsKitchenPrinterAvailable = locIsKitchenPrinterAvailable;
	}

	/**
	 * Ustaw zawartość (zbiór wartości atrybutu 'ByValue') listy wyboru typu wartości per kategoria.
	 * @param selectedCategoryIndex - indeks w tabeli wybranej kategorii.
	 * 
	 */
	protected void setCategoryValueCombo(int selectedCategoryIndex) {
		int maxValNumber = 0;
		// A negative index, which is what getSelectedRow returns when no row is selected, or an
		// index at or beyond the number of category values leaves comboVal unchanged.
		if (selectedCategoryIndex >= 0 && 
				selectedCategoryIndex < prodEditor.getCategoryValuesDefinition().getValuesCount()) {

			maxValNumber = prodEditor.getCategoryValuesDefinition().getItemEditor(selectedCategoryIndex)
					.getCategoryEditor().getCategoryValueCount();
			// Clearing action silences the comboVal listener while the list is rebuilt, because
			// removeAllItems, addItem and setSelectedIndex all fire action events that would
			// otherwise write a list index back into the category value of the selected table row.
			action = false;
			comboVal.removeAllItems();
			for (int i = 0; i < maxValNumber; i++) {
				try {
					comboVal.addItem(prodEditor.getCategoryValuesDefinition().getItemEditor
							(selectedCategoryIndex)
							.getCategoryEditor().getCategoryValueName(i));
				} catch (CategoryInvalidParameterException e) {
					// A value whose name cannot be read is left out of the list and only its stack
					// trace is printed, so the remaining entries still fill the combo.
					e.printStackTrace();
				}
			}
			// The current value is chosen by its list index from getValueAsListIndex, which relies
			// on the combo holding the values in the same order as getCategoryValueName returned
			// them.
			comboVal.setSelectedIndex(prodEditor.getCategoryValuesDefinition()
					.getItemEditor(selectedCategoryIndex).
					getValueAsListIndex());
			action = true;
		}
	}

	/**
	 * Zapisz informację o wykonanej operacji edycji produktu.
	 * 
	 */
	private void monEditEvent()
	{
		//zapis do dziennika diagnostycznego
		if (locMonitoring == null)
			return;
		// The editor still holds the old values when this runs, so every field whose text differs
		// from the editor adds one change with old value, new value and change type; accept must
		// therefore call this before any setter.
		TMonChangeSet changeSet = new TMonChangeSet();

		if (!prodEditor.getName().equals(NazwaTxt.getText())) 
		{	
			changeSet.addChange(prodEditor.getName(), NazwaTxt.getText(), TVEProductFactory.TMonProductChangeTypes.productName);
		}

		if (!prodEditor.getAbbrevName().equals(NazwaSkrTxt.getText())) 
		{	
			changeSet.addChange(prodEditor.getAbbrevName(), NazwaSkrTxt.getText(), TVEProductFactory.TMonProductChangeTypes.abbrevName);
		}

		// Prices are compared as numbers after parsing the field text with
		// TNumbersFactory.createNumber, so a text of 12.5 against a stored 12.50 counts as
		// unchanged.
		if (prodEditor.getPriceMin(true).compareTo(TNumbersFactory.createNumber(CenaMinTxt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getPriceMin(true), TNumbersFactory.createNumber(CenaMinTxt.getText()), TVEProductFactory.TMonProductChangeTypes.priceMin);
		}

		if (prodEditor.getPrice1(true).compareTo(TNumbersFactory.createNumber(Cena1Txt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getPrice1(true), TNumbersFactory.createNumber(Cena1Txt.getText()), TVEProductFactory.TMonProductChangeTypes.price1);
		}

		if (prodEditor.getPrice2(true).compareTo(TNumbersFactory.createNumber(Cena2Txt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getPrice2(true), TNumbersFactory.createNumber(Cena2Txt.getText()), TVEProductFactory.TMonProductChangeTypes.price2);
		}

		if (prodEditor.getPrice3(true).compareTo(TNumbersFactory.createNumber(Cena3Txt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getPrice3(true), TNumbersFactory.createNumber(Cena3Txt.getText()), TVEProductFactory.TMonProductChangeTypes.price3);
		}

		if (prodEditor.getPrice4(true).compareTo(TNumbersFactory.createNumber(Cena4Txt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getPrice4(true), TNumbersFactory.createNumber(Cena4Txt.getText()), TVEProductFactory.TMonProductChangeTypes.price4);
		}
		
		// The purchase price is compared only when that price is supported, matching accept, which
		// writes it only in that case.
		if (supportPurchasePrice)
		if (prodEditor.getDefaultPurchasePrice(false).compareTo(TNumbersFactory.createNumber(CenaEwTxt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getDefaultPurchasePrice(false), TNumbersFactory.createNumber(CenaEwTxt.getText()), TVEProductFactory.TMonProductChangeTypes.defaultPurchasePrice);
		}
		
		if (prodEditor.getAdditionalDiscount().compareTo(TNumbersFactory.createNumber(DodRabatTxt.getText())) != 0) 
		{	
			changeSet.addChange(prodEditor.getAdditionalDiscount(), TNumbersFactory.createNumber(DodRabatTxt.getText()), TVEProductFactory.TMonProductChangeTypes.additionalDiscount);
		}

		// Both printer sets are turned into comma lists for comparison: a stored tab {1, 3} gives
		// 1,3, and ticking boxes at indexes 0 and 2 also gives 1,3, so no change is recorded; a
		// stored {3, 1} would be reported as changed because the ticked list is always in
		// ascending order.
		String oldKitchenPrintersString = "";		
		String newKitchenPrintersString = "";
		for (int i = 0; i < prodEditor.getKitchenPrinterNumberTab().length; i++)
		{
			if (i > 0)
				oldKitchenPrintersString += ",";
			oldKitchenPrintersString += prodEditor.getKitchenPrinterNumberTab()[i];
		}
		for (int i = 0; i < cbNrDruk.length; i++)
		{
			if (cbNrDruk[i].isSelected())
			{
				// The comma is added only once something has already been written, since unticked
				// boxes earlier in the array make the loop index useless for that test.
				if (newKitchenPrintersString.length() > 0)
					newKitchenPrintersString += ",";
				newKitchenPrintersString += Integer.toString(i + 1);
			}
		}
		if (!oldKitchenPrintersString.equalsIgnoreCase(newKitchenPrintersString))
		{
			changeSet.addChange(oldKitchenPrintersString, newKitchenPrintersString, TVEProductFactory.TMonProductChangeTypes.kitchenPrinterNumber);
		}		

		if (!prodEditor.getPkwiu().equals(PKWiUTxt.getText())) 
		{	
			changeSet.addChange(prodEditor.getPkwiu(), PKWiUTxt.getText(), TVEProductFactory.TMonProductChangeTypes.pkwiu);
		}
		
		if (prodEditor.isExisable() != czyAkcyzowy.isSelected()) 
		{	
			changeSet.addChange(String.valueOf(prodEditor.isExisable()), String.valueOf(czyAkcyzowy.isSelected()), TVEProductFactory.TMonProductChangeTypes.exisable);
		}
		
		// ExtIdTxt exists only when create built the external id panel, which happens when
		// isExternalIdSupported is true.
		if (ExtIdTxt != null)
		if (!prodEditor.getExternalId().equals(ExtIdTxt.getText())) 
		{	
			changeSet.addChange(prodEditor.getExternalId(), ExtIdTxt.getText(), TVEProductFactory.TMonProductChangeTypes.externalId);
		}
		
		// Each of the five descriptions is checked on its own, and every changed one is recorded
		// under the same description change type.
		if (!prodEditor.getDescription(1).equals(taDescription1.getText())) 
		{	
			changeSet.addChange(prodEditor.getDescription(1), taDescription1.getText(), TVEProductFactory.TMonProductChangeTypes.description);
		}
		
		if (!prodEditor.getDescription(2).equals(taDescription2.getText())) 
		{	
			changeSet.addChange(prodEditor.getDescription(2), taDescription2.getText(), TVEProductFactory.TMonProductChangeTypes.description);
		}
		
		if (!prodEditor.getDescription(3).equals(taDescription3.getText())) 
		{	
			changeSet.addChange(prodEditor.getDescription(3), taDescription3.getText(), TVEProductFactory.TMonProductChangeTypes.description);
		}
		
		if (!prodEditor.getDescription(4).equals(taDescription4.getText())) 
		{	
			changeSet.addChange(prodEditor.getDescription(4), taDescription4.getText(), TVEProductFactory.TMonProductChangeTypes.description);
		}
		
		if (!prodEditor.getDescription(5).equals(taDescription5.getText())) 
		{	
			changeSet.addChange(prodEditor.getDescription(5), taDescription5.getText(), TVEProductFactory.TMonProductChangeTypes.description);
		}

		// Comment lines are compared only when both lists have the same number of lines, and then
		// only the first differing line is recorded; when the line count differs, no gastro change
		// is added at all.
		String[] currentGastroComments = prodEditor.getGastroComments();
		String[] newGastroComments = getGastroComments();
		
		if (currentGastroComments.length == newGastroComments.length)
		{
			for (int i = 0; i < currentGastroComments.length; i++)
			{
				if (!currentGastroComments[i].equals(newGastroComments[i]))
				{
					changeSet.addChange(currentGastroComments[i], newGastroComments[i], TVEProductFactory.TMonProductChangeTypes.gastroComment);
					break;
				}
			}
		}
		
		//dodaj wpis do dziennika diagnostycznego
		locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, prodEditor.getId(), TVEProductFactory.TMonProductTableTypes.product, TVEProductFactory.TMonProductOperationTypes.productEdit, prodEditor.getName(), changeSet);
	}
	
	/**
	 * Splits the comments area on the system line separator, the same separator
	 * createGastroCommentsTab joins with; text a, separator, b gives {a, b}, and an empty area
	 * gives an empty array rather than one empty string.
	 */
	private String[] getGastroComments()
	{
		String[] comments = new String[0];
		String commentsText = taGastroComments.getText();
		if (commentsText.length() != 0)
		{
			comments = commentsText.split(System.getProperty("line.separator"));
		}
		return comments;
	}
	
	private boolean isValid()
	{
		// A product must keep at least one barcode; with none, an error is shown and saving stops,
		// a rule the remove button in create also enforces.
		if (prodEditor.getBarcodeDefinition().getBarcodeListEditor().getCount() == 0)
		{
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Brak_kodu_kreskowego"),
				Messages.getInstance().getString("TVEProduct.Do_zapisania_kodu_towaru_wymagany_jest_kod_kreskowy"));
			return false;
		}
		
		try {
			
			// When isTheSameBarcode reports true, the remote uniqueness check is skipped and the
			// product is valid.
			if (prodEditor.isTheSameBarcode()){
				return true;
			}
			
			List existentBarcodes = new ArrayList<>();
			List existentRemoteBarcodes = new ArrayList<>();
			
			// The codes that already exist elsewhere are looked up through
			// checkBarcodeOnRemoteDatabase; an empty result makes the product valid.
			if (existentBarcodes.size() == 0)
				existentRemoteBarcodes = prodEditor.checkBarcodeOnRemoteDatabase();
			
			if (existentBarcodes.size() == 0 && existentRemoteBarcodes.size() == 0)
				return true;
			TVEProductBarcodeExistList barcodeList_ = null;
			// Any conflicting codes are listed in a TVEProductBarcodeExistList; the final flag
			// tells it whether the list came from the remote database.
			if (existentBarcodes.size() > 0)
			{
				barcodeList_ = new TVEProductBarcodeExistList(locUiToolkit, existentBarcodes,
						locProdListCfg, false);
			}
			else if (existentRemoteBarcodes.size() > 0)
			{
				barcodeList_ = new TVEProductBarcodeExistList(locUiToolkit, existentRemoteBarcodes,
						locProdListCfg, true);
			}
			// After the list is shown the method falls through to return false, so finding any
			// conflicting code always blocks the save.
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(barcodeList_, true);
		} catch (EDataExchangeException e) {
			e.printStackTrace();
			if (locUiToolkit.showQuestion("Brak połączenia z bazą centrali", "Brak połączenia z bazą centrali. " +
					"Sprawdzenie unikalności kodu aktualnie nie jest jest możliwe. Czy chcesz kontynuować zapis towaru ?") == IUiToolkit.AnswerType.YES)
			{
				String productId = "";
				if (!prodEditor.getId().isNull())
					productId = ", productId: " + prodEditor.getId().toString();
				
				locUiToolkit.getLog().logEvent(Level.WARNING, "Brak połączenia z bazą centrali. " +
						"Sprawdzenie unikalności kodu aktualnie nie jest jest możliwe. Użytkownik kontynuuje zapis towaru: " + prodEditor.getName() + productId);
				return true;
			}			
		} catch (ProductInvalidParameterException e) {
			e.printStackTrace();
		} catch (ProductPropertyNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Zatwierdzenie zmian zapisuje dane edytora produktu w bazie danych
	 * oraz zamyka wizualny edytor produktu.
	 * 
	 */
	protected void accept() {
    	
		// Validation comes first, so a missing or duplicate barcode stops the save before anything
		// is logged or written.
		if(isValid() == false)
			return;
		
		// Monitoring must run before the setters below, because it reads the old values from
		// prodEditor to build the change set.
		if (locIsProductEdit)  
		{
			monEditEvent();
		}	

		prodEditor.setName(NazwaTxt.getText());

		prodEditor.setAbbrevName(NazwaSkrTxt.getText());

		// cena minimalna
		prodEditor.setPriceMin(TNumbersFactory.createNumber(CenaMinTxt.getText()), true);

		// cena 1
		prodEditor.setPrice1(TNumbersFactory.createNumber(Cena1Txt.getText()), true);

		// cena 2
		prodEditor.setPrice2(TNumbersFactory.createNumber(Cena2Txt.getText()), true);

		// cena 3
		prodEditor.setPrice3(TNumbersFactory.createNumber(Cena3Txt.getText()), true);

		// cena 4
		prodEditor.setPrice4(TNumbersFactory.createNumber(Cena4Txt.getText()), true);
		
		// cena zakupu
		if (supportPurchasePrice)
		prodEditor.setDefaultPurchasePrice(TNumbersFactory.createNumber(CenaEwTxt.getText()), false);

		// dodatkowy rabat
		prodEditor.setAdditionalDiscount(TNumbersFactory.createNumber(DodRabatTxt.getText()));

		// numery drukarek kuchennych potrawy
		int count = 0;
		// The printer array is built in two passes, first counting ticked boxes and then filling
		// them; ticking boxes at indexes 1 and 4 gives {2, 5}, and ticking none gives an empty
		// array.
		for (int i = 0; i < cbNrDruk.length; i++)
			if (cbNrDruk[i].isSelected())
				count += 1;
		
		int[] cbsizetab = new int[count];
		count = 0;
		for (int i = 0; i < cbNrDruk.length; i++)
			if (cbNrDruk[i].isSelected())
				cbsizetab[count++] = (i + 1);
		
		prodEditor.setKitchenPrinterNumberTab(cbsizetab);		
		
		// pkwiu
		prodEditor.setPkwiu(PKWiUTxt.getText());

		// czy akcyzowy
		prodEditor.setExisable(czyAkcyzowy.isSelected());
		
		// czy danie na wagę
		prodEditor.setDanieNaWage(czyDanieNaWage.isSelected());

		// id zewnetrzny
		if (ExtIdTxt != null)
		prodEditor.setExternalId(ExtIdTxt.getText());
		
		// Descriptions are stored by number 1 to 5 from the matching areas, whichever one is shown
		// at the moment.
		prodEditor.setDescription(1, taDescription1.getText());
		prodEditor.setDescription(2, taDescription2.getText());
		prodEditor.setDescription(3, taDescription3.getText());
		prodEditor.setDescription(4, taDescription4.getText());
		prodEditor.setDescription(5, taDescription5.getText());
		prodEditor.setGastroComments(getGastroComments());

		// The question comes after the editor already holds the new values; answering no returns
		// with those values left in prodEditor but not committed, and the dialog stays open.
		String confirmationQuestion = Messages.getInstance().getString("TVEProduct.Czy_potwierdzasz_wprowadzone_zmiany");			 //$NON-NLS-1$
		if ( locUiToolkit
				.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), confirmationQuestion) != IUiToolkit.AnswerType.YES) {  //$NON-NLS-1$
			return;
		}

		// A failing acceptChanges is logged and shown, and the method returns without closing, so
		// the user can correct the data and try again.
		try {
			prodEditor.acceptChanges();
		} catch (ProductEditingException x) {
			locUiToolkit.getLog().logEvent(Level.SEVERE, "", x);
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Blad"), x.getMessage(), x);   //$NON-NLS-1$
			return;
		}

		if (locCont != null)
			locCont.close();

		// Dropping prodEditor and locCont after closing makes any later use of this instance fail
		// instead of editing a committed product.
		prodEditor = null;
		locCont = null;
		clearKeyboardContext();	
		
	}
	

	/**
	 * Rezygnacja z wprowadzonych zmian.
	 * @param force
	 * @throws EVisualEditingException
	 */
	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		
		// The force argument is not consulted; the user is always asked, and any answer other than
		// yes keeps the dialog open with its edits.
		if ( locUiToolkit
				.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), Messages.getInstance().getString("TVEProduct.Czy_rezygnujesz_z_wprowadzonych_zmian")) != IUiToolkit.AnswerType.YES) //$NON-NLS-1$
			return;

		// cancelChanges also discards the values that the combo listeners and the barcode and
		// category dialogs already wrote into prodEditor.
		prodEditor.cancelChanges();

		if (locCont != null)
			locCont.close();

		prodEditor = null;
		locCont = null;
		clearKeyboardContext();	

	}

	/**
	 * Dodawanie opakowania
	 */
	protected void addOpakowanie() {

		// A product list bound to the package definition lets the user pick a package; after the
		// modal dialog returns, the text field is refreshed from the definition, which becomes
		// empty when no package is set.
		TVEProductList productList = new TVEProductList(locUiToolkit, prodEditor.getPackageDef(), true, locProdListCfg, locBcdReader, locCatCfg, supportPurchasePrice, locIsKitchenPrinterAvailable, null);
		locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(productList, true);
		if (! prodEditor.getPackageDef().isNullValue() )
		{
			OpakowanieTxt.setText(prodEditor.getPackageDef().getValueAsProduct().getName());
		}
		else
			OpakowanieTxt.setText("");		

	}

	/**
 	 * Usuwanie opakowania
	 */
	protected void delOpakowanie() {

		// The question ends with the current package name taken from the text field.
		String confirmationQuestion = Messages.getInstance().getString("TVEProduct.Czy_na_pewno_usunac_opakowanie");                  //$NON-NLS-1$
		confirmationQuestion += OpakowanieTxt.getText() + " ?";                                                                         //$NON-NLS-1$
		if ( locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), confirmationQuestion) != IUiToolkit.AnswerType.YES)       //$NON-NLS-1$
			return;

		// Setting the definition to null takes effect in prodEditor at once; the field is cleared
		// only when the definition then reports a null value.
		prodEditor.getPackageDef().setNullValue();
		
		if (prodEditor.getPackageDef().isNullValue() )
			OpakowanieTxt.setText("");

	}

	/**
	 * Dodawanie kategorii
	 */
	protected void addKategorie() {

		TVECategoryList categoryList;
		// A new category value editor from the values definition is edited in a modal
		// TVECategoryList; afterwards the table is revalidated and repainted by hand, because
		// catModel ignores table model listeners and so sends no change events.
		categoryList = new TVECategoryList(locUiToolkit, prodEditor.getCategoryValuesDefinition().createNewCategoryEditor(),
				locCatCfg);
		locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(categoryList, true);
		catTbl.revalidate();
		catTbl.repaint();

	}

	/**
 	 * Usuwanie kategorii
	 */
	protected void delKategorie(int bcdRow) {

		// The row comes straight from catTbl.getSelectedRow(); errors thrown by getItemName or
		// deleteItem for that row are shown in an error dialog and nothing is deleted.
		try {

			String confirmationQuestion = Messages.getInstance().getString("TVEProduct.Czy_na_pewno_usunac_wartosc");                  //$NON-NLS-1$
			confirmationQuestion += prodEditor.getCategoryValuesDefinition().getItemName(bcdRow) + " ?";                                                                         //$NON-NLS-1$
			if ( locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), confirmationQuestion) != IUiToolkit.AnswerType.YES)       //$NON-NLS-1$
				return;

			prodEditor.getCategoryValuesDefinition().deleteItem(bcdRow);

			catTbl.revalidate();
			catTbl.repaint();
		} catch (ProductEditingException e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Blad"), e.getMessage(), e);
			return;
		}

	}

	/**
	 * Get hint size
	 * @return Dimension - hint size
	 * @throws EVisualEditingException
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// The size starts at 1024x768, is reduced to the screen size on either axis that is
		// smaller, and then loses 32 and 24 pixels; an 800x600 screen gives 768x576, and a
		// 1280x700 screen gives 992x676.
		Dimension minimumSize = new Dimension(1024, 768);
		Dimension dim = locUiToolkit.getScreenSize();
		boolean isFullScreen = true;
		if (minimumSize.width > dim.width) {
			minimumSize.width = dim.width;
			
			isFullScreen = false;
		}

		if (minimumSize.height > dim.height) {
			minimumSize.height = dim.height;
			isFullScreen = false;
		}
		minimumSize.width -= 32;
		minimumSize.height -= 24;
		// Only a screen at least 1024 wide and 768 high leaves isFullScreen true, and then an
		// EVisualEditingException is thrown instead of a size being returned.
		if (isFullScreen) {
			throw new EVisualEditingException("");
		} else {
			return minimumSize;
		}
	}

	/**
	 * Get if hint is modal
	 * @return boolean - true for modal false for not modal
	 * @throws EVisualEditingException
	 */
	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	/**
	 * Get if hint is resizable
	 * @return boolean - true for resizable false for not resizable
	 * @throws EVisualEditingException
	 */
	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	/**
	 * Get hint location
	 * 
	 * @return Point
 	 */
	@Override
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Wczytaj nazwy poziomów cen
	 */
	protected void loadPriceLevelNames() {
		// Runs at the start of create so the price labels built there carry the configured level
		// names.
		price1Name = locProdListCfg.getProductGetPrice1Name();
		price2Name = locProdListCfg.getProductGetPrice2Name();
		price3Name = locProdListCfg.getProductGetPrice3Name();
		price4Name = locProdListCfg.getProductGetPrice4Name();
		
	}

	/**
	 * Tworzy panel z polem identyfikatora zewnętrzenego (tylko do odczytu).
	 * 
	 * @param extId - identyfikator zewnętrzny produktu
	 * 
	 * @return JPanel - panel z polem identyfikatora zewnętrzenego
	 */
	protected JPanel createExternalIdPanel(String extId) {
		// The field is built read-only and kept in ExtIdTxt; monEditEvent and accept test that
		// field for null to tell whether this panel was created.
		JLabel externalId = new JLabel(Messages.getInstance().getString("TVEProduct.Zewnetrzny_identyfikator")); //$NON-NLS-1$
		JPanel extIdPan = new JPanel(new SpringLayout());
		ExtIdTxt = new JTextField(10);
		externalId.setFont(locProdListCfg.getLabelFont());
		ExtIdTxt.setFont(locProdListCfg.getTextFieldFont());
		ExtIdTxt.setText(extId);
		ExtIdTxt.setEditable(false);
		extIdPan.add(externalId);
		extIdPan.add(ExtIdTxt);
		extIdPan.setBorder(BorderFactory.createTitledBorder("")); //$NON-NLS-1$
		// Two components per row gives a grid of one row and two columns.
		TSpringUtilities.makeCompactGrid(extIdPan, extIdPan.getComponentCount() / 2, 2,
				10, 10, 10, 10);
		return extIdPan;
	}

	/**
	 * Zakładka opisów
	 */
	private JPanel createOpisTab() {
		// descPan shows one description area at a time, starting with the first, and taDescription
		// records which one is shown so the keyboard actions can find it.
		JPanel opisPan = new JPanel(new BorderLayout());

		descPan = new JPanel(new BorderLayout());
		taDescription1.setText(prodEditor.getDescription(1));

		descPan.add(taDescription1, "Center"); //$NON-NLS-1$
		taDescription = taDescription1;
		opisPan.add(descPan, "Center");

		// wczytanie dodatkowych opisow
		taDescription2.setText(prodEditor.getDescription(2));
		taDescription3.setText(prodEditor.getDescription(3));
		taDescription4.setText(prodEditor.getDescription(4));
		taDescription5.setText(prodEditor.getDescription(5));

		// przyciski do wyboru opisu
		JRadioButton opis1Rb = new JRadioButton(Messages.getInstance().getString("TVEProductList.Opis_1")); //$NON-NLS-1$
		// Each radio button gets a listener holding its own description number; switching areas
		// keeps the text, since every area is a separate component.
		opis1Rb.addActionListener(new TOpisActionListener(1));

		JRadioButton opis2Rb = new JRadioButton(Messages.getInstance().getString("TVEProductList.Opis_2")); //$NON-NLS-1$
		opis2Rb.addActionListener(new TOpisActionListener(2));

		JRadioButton opis3Rb = new JRadioButton(Messages.getInstance().getString("TVEProductList.Opis_3")); //$NON-NLS-1$
		opis3Rb.addActionListener(new TOpisActionListener(3));

		JRadioButton opis4Rb = new JRadioButton(Messages.getInstance().getString("TVEProductList.Opis_4")); //$NON-NLS-1$
		opis4Rb.addActionListener(new TOpisActionListener(4));

		JRadioButton opis5Rb = new JRadioButton(Messages.getInstance().getString("TVEProductList.Opis_5")); //$NON-NLS-1$
		opis5Rb.addActionListener(new TOpisActionListener(5));

		ButtonGroup group = new ButtonGroup();
		group.add(opis1Rb);
		group.add(opis2Rb);
		group.add(opis3Rb);
		group.add(opis4Rb);
		group.add(opis5Rb);
		// setSelected does not fire action listeners, which matches descPan already holding area
		// 1.
		opis1Rb.setSelected(true);

		JPanel opisBtnPan = new JPanel(new SpringLayout());
		opisBtnPan.add(opis1Rb);
		opisBtnPan.add(opis2Rb);
		opisBtnPan.add(opis3Rb);
		opisBtnPan.add(opis4Rb);
		opisBtnPan.add(opis5Rb);
		TSpringUtilities.makeCompactGrid(opisBtnPan, opisBtnPan.getComponentCount(), 1,
				10, 10, 10, 10);
		opisPan.add(opisBtnPan, "West"); //$NON-NLS-1$

		return opisPan;
	}
	
	/**
	 * Atrybuty Gastronomiczne
	 */
	private JPanel createGastroCommentsTab()
	{
		// Joins the stored comment lines with the system line separator, the separator
		// getGastroComments later splits on; {a, b} becomes a, separator, b, and an empty array
		// leaves the area empty.
		JPanel gastroCommentsPan = new JPanel(new BorderLayout());
		String[] gastroComments = prodEditor.getGastroComments();
		String comments = "";
		String separator = System.getProperty("line.separator");
		for (int i = 0; i < gastroComments.length; i++)
		{
			if (i > 0)
				comments += separator;
			comments += gastroComments[i];
		}
		taGastroComments.setText(comments);
		gastroCommentsPan.add(taGastroComments, "Center"); //$NON-NLS-1$
		return gastroCommentsPan;
	}
	
	/**
	 * The order status combo is display only: it is disabled and never read back, and getStatusOrd
	 * must return -1 to 3 because setSelectedIndex rejects any other index for this four-entry
	 * list.
	 */
	private JPanel createDostawcyTab()
	{
		JPanel panel = new JPanel(new FlowLayout());
		String[] statuses = new String[4];
		statuses[0] = "nie ustawiono";
		statuses[1] = "rekomendowany";
		statuses[2] = "obowiązkowy";
		statuses[3] = "wyprzedaż";
		comboStatusOrd = new JComboBox(statuses);
		comboStatusOrd.setSelectedIndex(prodEditor.getStatusOrd());
		comboStatusOrd.setEnabled(false);
		panel.add(new JLabel("Status do zamówień:", SwingConstants.LEFT));
		panel.add(comboStatusOrd);
		return panel;
	}

	/**
	 * The keyboard context is created before any button, since setVirtualKey registers the button
	 * keys in it; setKeyboardContext later adds more actions to the same context.
	 */
	@Override
	public void create(IVisualEditorContainer container)
			throws EVisualEditingException {
		// globalny context klawiatury dla danego okna
		locContext = new TKbdContext();

		loadPriceLevelNames();
		locCont = container;

		locCont.getContentPane().setLayout(new BorderLayout());

		// przyciski na dole
		JPanel okCancelPan = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// The save button has no virtual key of its own; the OK key reaches it through
		// okBtn.doClick in setKeyboardContext.
		okBtn = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okBtn.setText(Messages.getInstance().getString("TVEProduct.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		okCancelPan.add(okBtn);

		cancelBtn = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconCancel(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVEProduct.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancelling from the button asks the same question as any other cancel, and an
				// exception from cancel is swallowed.
				try {
					cancel(false);
				} catch (EVisualEditingException x) {
				}
			}
		});
		okCancelPan.add(cancelBtn);

		locCont.getContentPane().add(okCancelPan, "South");

		// informacje o produkcie

		JPanel dataPan = new JPanel(new SpringLayout());
		JLabel nazwaLab = new JLabel(Messages.getInstance().getString("TVEProduct.Nazwa") + ":", JLabel.LEFT); //$NON-NLS-1$
		nazwaLab.setFont(locProdListCfg.getLabelFont());
		NazwaTxt.setFont(locProdListCfg.getTextFieldFont());
		NazwaTxt.setText(prodEditor.getName());
		JLabel nSkrLab = new JLabel(Messages.getInstance().getString("TVEProduct.Nazwa_skrocona") + ":", JLabel.LEFT); //$NON-NLS-1$
		nSkrLab.setFont(locProdListCfg.getLabelFont());
		NazwaSkrTxt.setFont(locProdListCfg.getTextFieldFont());
		NazwaSkrTxt.setText(prodEditor.getAbbrevName());
		
		JLabel pkWiuLab = new JLabel(Messages.getInstance().getString("TVEProduct.PKWiU"), JLabel.LEFT); //$NON-NLS-1$

		pkWiuLab.setFont(locProdListCfg.getLabelFont());

		PKWiUTxt.setFont(locProdListCfg.getTextFieldFont());
		PKWiUTxt.setText(prodEditor.getPkwiu());
		
		// dodawanie cen
		// Maska formatowania liczb (w tym dwucyfrowa precyzja)
		DecimalFormatSymbols smb1 = new DecimalFormatSymbols();
		smb1.setDecimalSeparator('.');
		DecimalFormat decimalFormat	= new DecimalFormat("0.00", smb1); //$NON-NLS-1$
		NumberFormatter formatter = new NumberFormatter(decimalFormat);
		formatter.setAllowsInvalid(false);
		// Maska formatowania liczb (w tym dwucyfrowa precyzja)
		DecimalFormatSymbols smb2 = new DecimalFormatSymbols();
		smb2.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.00", smb2); //$NON-NLS-1$
		formatter = new NumberFormatter(decimalFormat);
		formatter.setAllowsInvalid(false);
		// Maska formatowania liczb (w tym dwucyfrowa precyzja)
		DecimalFormatSymbols smb3 = new DecimalFormatSymbols();
		smb3.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.00", smb3); //$NON-NLS-1$
		formatter = new NumberFormatter(decimalFormat);
		formatter.setAllowsInvalid(false);
		// Maska formatowania liczb (w tym dwucyfrowa precyzja)		
		DecimalFormatSymbols smb4 = new DecimalFormatSymbols();
		smb4.setDecimalSeparator('.');
		decimalFormat = new DecimalFormat("0.00", smb4); //$NON-NLS-1$
		formatter = new NumberFormatter(decimalFormat);
		formatter.setAllowsInvalid(false);
	
		// cena 4
		JLabel cenaLab4 = new JLabel(price4Name + ": ", JLabel.LEFT); //$NON-NLS-1$
		cenaLab4.setFont(locProdListCfg.getLabelFont());
		Cena4Txt.setFont(locProdListCfg.getTextFieldFont());
		// Prices are shown with two decimals through toStringFormatted and read back with
		// TNumbersFactory.createNumber in accept and monEditEvent.
		Cena4Txt.setText(prodEditor.getPrice4(true).toStringFormatted("0.00"));
		Cena4Txt.setHorizontalAlignment(JTextField.RIGHT);
		Cena4Txt.setEditable(true);
		Cena4Txt.setFocusable(true);
		
		// cena 3
		JLabel cenaLab3 = new JLabel(price3Name + ": ", JLabel.LEFT); //$NON-NLS-1$
		cenaLab3.setFont(locProdListCfg.getLabelFont());
		Cena3Txt.setFont(locProdListCfg.getTextFieldFont());
		Cena3Txt.setText(prodEditor.getPrice3(true).toStringFormatted("0.00"));
		Cena3Txt.setHorizontalAlignment(JTextField.RIGHT);
		Cena3Txt.setEditable(true);
		Cena3Txt.setFocusable(true);
		
		// cena 2
		JLabel cenaLab2 = new JLabel(price2Name + ": ", JLabel.LEFT); //$NON-NLS-1$
		cenaLab2.setFont(locProdListCfg.getLabelFont());
		Cena2Txt.setFont(locProdListCfg.getTextFieldFont());
		Cena2Txt.setText(prodEditor.getPrice2(true).toStringFormatted("0.00"));
		Cena2Txt.setHorizontalAlignment(JTextField.RIGHT);
		Cena2Txt.setEditable(true);
		Cena2Txt.setFocusable(true);
		
		// cena 1
		JLabel cenaLab1 = new JLabel(price1Name + ": ", JLabel.LEFT); //$NON-NLS-1$
		cenaLab1.setFont(locProdListCfg.getLabelFont());
		Cena1Txt.setFont(locProdListCfg.getTextFieldFont());
		Cena1Txt.setText(prodEditor.getPrice1(true).toStringFormatted("0.00"));
		Cena1Txt.setHorizontalAlignment(JTextField.RIGHT);
		Cena1Txt.setVerifyInputWhenFocusTarget(true);
		Cena1Txt.setEditable(true);
		Cena1Txt.setFocusable(true);

		//cena minimalna
		JLabel cenaMinLab = new JLabel(Messages.getInstance().getString("TVEProduct.Cena_sprzedazy_min") + ": ", JLabel.LEFT); //$NON-NLS-1$
		cenaMinLab.setFont(locProdListCfg.getLabelFont());
		
		CenaMinTxt.setFont(locProdListCfg.getTextFieldFont());
		CenaMinTxt.setText(prodEditor.getPriceMin(true).toStringFormatted("0.00"));
		CenaMinTxt.setHorizontalAlignment(JTextField.RIGHT);
		CenaMinTxt.setVerifyInputWhenFocusTarget(true);

		CenaMinTxt.setEditable(true);
		CenaMinTxt.setFocusable(true);

		//cena ewidencyjna
		JLabel cenaEwLab = new JLabel(Messages.getInstance().getString("TVEProduct.Cena_ewidencyjna") + ": ", JLabel.LEFT); //$NON-NLS-1$
		cenaEwLab.setFont(locProdListCfg.getLabelFont());
		CenaEwTxt.setFont(locProdListCfg.getTextFieldFont());
		CenaEwTxt.setText(prodEditor.getDefaultPurchasePrice(false).toStringFormatted("0.00"));
		CenaEwTxt.setHorizontalAlignment(JTextField.RIGHT);
		CenaEwTxt.setVerifyInputWhenFocusTarget(true);
		CenaEwTxt.setEditable(true);
		CenaEwTxt.setFocusable(true);

		// dodatkowy rabat
		JLabel dodRabLab = new JLabel(Messages.getInstance().getString("TVEProduct.Dodatkowy_rabat"), JLabel.LEFT); //$NON-NLS-1$
		dodRabLab.setFont(locProdListCfg.getLabelFont());
		DodRabatTxt.setFont(locProdListCfg.getTextFieldFont());
		DodRabatTxt.setText(prodEditor.getAdditionalDiscount().toStringFormatted("0.00"));
		DodRabatTxt.setHorizontalAlignment(JTextField.RIGHT);
		DodRabatTxt.setEditable(true);
		DodRabatTxt.setFocusable(true);

		// nr drukarki w kuchni
		JLabel nrDrukLab = new JLabel(Messages.getInstance().getString("TVEProduct.Nr_drukarki_w_kuchni"), JLabel.LEFT); //$NON-NLS-1$
		nrDrukLab.setFont(locProdListCfg.getLabelFont());
		JPanel nrDrukPan = new JPanel(new SpringLayout());
		
		// The ten checkboxes are created here; the box at index i stands for printer number i + 1,
		// matching the numbers accept writes back.
		cbNrDruk = new JCheckBox[10];
		for (int i = 0; i < cbNrDruk.length; i++) {
			cbNrDruk[i] = new JCheckBox(Integer.toString(i + 1));
			cbNrDruk[i].setFont(locProdListCfg.getTextFieldFont());
			cbNrDruk[i].setEnabled(true);
			cbNrDruk[i].setFocusable(true);
			nrDrukPan.add(cbNrDruk[i]);
		}
		
		//zaznacz drukarki już przypisane do produktu
		int[] kitchenPrinterNumberTab = prodEditor.getKitchenPrinterNumberTab();
		// Only stored printer numbers from 1 to 10 tick a box; any other number is not shown, and
		// because accept rebuilds the list from the boxes, it is not kept on save.
		for (int i = 0; i < kitchenPrinterNumberTab.length; i++)
		{
			if (kitchenPrinterNumberTab[i] > 0 && kitchenPrinterNumberTab[i] <= 10)
				cbNrDruk[kitchenPrinterNumberTab[i] - 1].setSelected(true);
		}
		
		// The ten boxes are laid out in two rows of five.
		TSpringUtilities.makeCompactGrid(nrDrukPan, 2, 5, 1, 1, 10, 10);

		// czy akcyzowy
		czyAkcyzowy = new JCheckBox();
		JLabel czyAkcyzowyLab = new JLabel(Messages.getInstance().getString("TVEProduct.Czy_akcyzowy"), JLabel.LEFT); //$NON-NLS-1$
		czyAkcyzowyLab.setFont(locProdListCfg.getLabelFont());
		czyAkcyzowy.setEnabled(true);
		czyAkcyzowy.setFocusable(true);
		czyAkcyzowy.setSelected(prodEditor.isExisable());

		// czy danie na wagę
		czyDanieNaWage = new JCheckBox();
		JLabel czyDanieNaWageLab = new JLabel(Messages.getInstance().getString("TVEProduct.Czy_danie_na_wage"), JLabel.LEFT); //$NON-NLS-1$
		czyDanieNaWageLab.setFont(locProdListCfg.getLabelFont());
		czyDanieNaWage.setEnabled(true);
		czyDanieNaWage.setFocusable(true);
		czyDanieNaWage.setSelected(prodEditor.isDanieNaWage());
		
		JLabel cbxPriceModifyLb = new JLabel(Messages.getInstance().getString("TVEProduct.Status_ceny"),JLabel.LEFT);
		cbxPriceModifyLb.setFont(locProdListCfg.getLabelFont());
		
		// The price modify combo lists the property domain in order, so a list index equals a
		// domain index in both directions.
		int propLogic = prodEditor.getPriceModifyLevelDefinition().getPropertyDomain().getCount();
		String[] mapPriceModifyCombo = new String[propLogic];
		for (int i = 0; i < propLogic; i++)
			mapPriceModifyCombo[i] = prodEditor.getPriceModifyLevelDefinition().getPropertyDomain().getValueAt(i);
		cbxPriceModify = new JComboBox(mapPriceModifyCombo);
		// The starting selection is set before the listener is added, so loading the current value
		// does not write it back.
		cbxPriceModify.setSelectedIndex(prodEditor.getPriceModifyLevelDefinition().getValueAsDomainIndex());
		cbxPriceModify.setFont(locProdListCfg.getTextFieldFont());
		cbxPriceModify.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				prodEditor.getPriceModifyLevelDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
			}
		});
		// When the stored value matches no domain entry and the domain is not empty, the first
		// entry is chosen; the listener is already in place, so this default is written into
		// prodEditor.
		if ((cbxPriceModify.getSelectedIndex() == -1) & (propLogic > 0)) {
			cbxPriceModify.setSelectedIndex(0);
		}

		//---------------wybór typu towaru------------------
		// typ towaru
		JPanel typPan = new JPanel(new SpringLayout());
		JLabel typLab = new JLabel(Messages.getInstance().getString("TVEProduct.Status_produktu"), SwingConstants.LEFT); //$NON-NLS-1$
		typLab.setFont(locProdListCfg.getLabelFont());
		// The type combo follows the same rules as the price modify combo: domain order, listener
		// added after the starting selection, and first entry as fallback.
		int propType = prodEditor.getTypeDefinition().getPropertyDomain().getCount();
		String[] mapTypeCombo = new String[propType];
		for (int i = 0; i < propType; i++)
			mapTypeCombo[i] = prodEditor.getTypeDefinition().getPropertyDomain().getValueAt(i);
		TypeCombo = new JComboBox(mapTypeCombo);
		TypeCombo.setSelectedIndex(prodEditor.getTypeDefinition().getValueAsDomainIndex());
		TypeCombo.setFont(locProdListCfg.getTextFieldFont());
		TypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				prodEditor.getTypeDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
			}
		});
		if ((TypeCombo.getSelectedIndex() == -1) & (propType > 0)) {
			TypeCombo.setSelectedIndex(0);
		}
		
		typPan.add(typLab);
		typPan.add(TypeCombo);

		//---------------wybór stawki tax------------------
		// tax towaru
		JLabel VatLab = new JLabel(Messages.getInstance().getString("TVEProduct.Stawka_Vat"), SwingConstants.LEFT); //$NON-NLS-1$
		VatLab.setFont(locProdListCfg.getLabelFont());
		int taxCount;
		int n;
		String[] taxes;
		// A VAT rate whose name cannot be read aborts create with an EVisualEditingException, so
		// the dialog is never shown with a partial rate list.
		taxCount = prodEditor.getVatRateDefinition().getVatRateListEditor()
				.getCount();
		taxes = new String[taxCount];
		try {
			for (n = 0; n < taxCount; n++)
				taxes[n] = prodEditor.getVatRateDefinition()
						.getVatRateListEditor().getNameAt(n);
		} catch (VatRateInvalidParameterException x) {
			throw new EVisualEditingException(x.getMessage(), x);
		}
		VatCombo = new JComboBox(taxes);
		VatCombo.setSelectedIndex(prodEditor.getVatRateDefinition()
				.getValueAsListIndex());

		VatCombo.setFont(locProdListCfg.getTextFieldFont());
		VatCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				prodEditor.getVatRateDefinition().setValueAsListIndex(
						cb.getSelectedIndex());
			}
		});

		if ((VatCombo.getSelectedIndex() == -1) & (taxCount > 0)) {
			VatCombo.setSelectedIndex(0);
		}

		//---------------wybór jednostki------------------

		// jednostka towaru
		JLabel JednostkaLab = new JLabel(Messages.getInstance().getString("TVEProduct.Jednostka"), SwingConstants.LEFT); //$NON-NLS-1$
		JednostkaLab.setFont(locProdListCfg.getLabelFont());
		int unitCount;
		int i;
		String[] units;
		// Unit names follow the VAT rule: one unreadable name aborts create.
		unitCount = prodEditor.getUnitNameDefinition().getUnitNameListEditor()
				.getCount();
		units = new String[unitCount];
		try {
			for (i = 0; i < unitCount; i++)
				units[i] = prodEditor.getUnitNameDefinition()
						.getUnitNameListEditor().getNameAt(i);
		} catch (UnitNameInvalidParameterException x) {
			throw new EVisualEditingException(x.getMessage(), x);
		}

		JednostkaCombo = new JComboBox(units);
		JednostkaCombo.setSelectedIndex(prodEditor.getUnitNameDefinition()
				.getValueAsListIndex());

		JednostkaCombo.setFont(locProdListCfg.getTextFieldFont());
		JednostkaCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				prodEditor.getUnitNameDefinition().setValueAsListIndex(
						cb.getSelectedIndex());
			}
		});

		if ((JednostkaCombo.getSelectedIndex() == -1) & (unitCount > 0)) {
			JednostkaCombo.setSelectedIndex(0);
		}

		//---------------grupa towaru------------------

		// grupa towaru
		JLabel productGrLab = new JLabel(Messages.getInstance().getString("TVEProduct.Asortyment"), SwingConstants.LEFT); //$NON-NLS-1$
		productGrLab.setFont(locProdListCfg.getLabelFont());
		int unitCount1;
		int j;
		String[] productGroups;
		// Unlike VAT rates and units, a product group whose name cannot be read only yields an
		// empty entry, which keeps the list indexes lined up with the group list.
		unitCount1 = prodEditor.getProductGroupDefinition()
				.getProductGroupListEditor().getCount();
		productGroups = new String[unitCount1];
		for (j = 0; j < unitCount1; j++) {
			try {
				productGroups[j] = prodEditor.getProductGroupDefinition()
						.getProductGroupListEditor().getNameAt(j);
			} catch (ProductGroupInvalidParameterException x) {
				productGroups[j] = "";
			}
		}

		ProductGrCombo = new JComboBox(productGroups);
		// getValueAsListIndex returns an array here, and only its first element selects the combo
		// entry.
		ProductGrCombo.setSelectedIndex(prodEditor.getProductGroupDefinition()
				.getValueAsListIndex()[0]);

		ProductGrCombo.setFont(locProdListCfg.getTextFieldFont());
		ProductGrCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				prodEditor.getProductGroupDefinition().setValueAsListIndex(
						cb.getSelectedIndex());
			}
		});

		if ((ProductGrCombo.getSelectedIndex() == -1) & (unitCount1 > 0)) {
			ProductGrCombo.setSelectedIndex(0);
		}

		//---------------opakowanie------------------

		// opakowanie towaru
		JLabel opakowanieLab = new JLabel(Messages.getInstance().getString("TVEProduct.Opakowanie"), SwingConstants.LEFT); //$NON-NLS-1$
		opakowanieLab.setFont(locProdListCfg.getLabelFont());

		// The package field cannot be typed into; it changes only through addOpakowanie and
		// delOpakowanie.
		OpakowanieTxt.setEditable(false);
		OpakowanieTxt.setFont(locProdListCfg.getTextFieldFont());
		if (!prodEditor.getPackageDef().isNullValue()) {
			OpakowanieTxt.setText(prodEditor.getPackageDef().getValueAsProduct()
					.getName());
		}
		
		addOpakBtn = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconChoosePackage(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addOpakBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
				locListInsert.getKeyText());
		addOpakBtn.setText(Messages.getInstance().getString("TVEProduct.Dodaj"));
		addOpakBtn.setFocusable(true);
		addOpakBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addOpakowanie();
			}
		});

		delOpakBtn = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconClearPackage(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		delOpakBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext,
				locListDelete.getKeyText());
		delOpakBtn.setText(Messages.getInstance().getString("TVEProduct.Usun"));
		delOpakBtn.setFocusable(true);
		delOpakBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delOpakowanie();
			}
		});
		
		JPanel tabPan = new JPanel(new SpringLayout());

		//------------tabela z kodami kreskowymi
		// ustawienie modelu w tabeli
		tbl = new JTable(TRetailProductFactory 
				.createBarodeListTableModel(prodEditor.getBarcodeDefinition()
						.getBarcodeListEditor(), locUiToolkit.getLog()));
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.setPreferredScrollableViewportSize(new Dimension(520, 100));
		tbl.setFont(locProdListCfg.getFontTable());
		tbl.getTableHeader().setFont(locProdListCfg.getFontTable());
		JScrollPane scrollPane = new JScrollPane(tbl);

		tbl.getColumnModel().getColumn(1).setCellRenderer(
				new TCellRenderer(SwingConstants.RIGHT));
		tbl.getColumnModel().getColumn(0).setCellRenderer(
				new TCellRenderer(SwingConstants.LEFT, 0, Messages.getInstance().getString("TVEProduct.nowy_kod"))); //$NON-NLS-1$
		tbl.getTableHeader().setReorderingAllowed(false);
		tbl.getColumnModel().getColumn(0).setPreferredWidth(150);
		tbl.getColumnModel().getColumn(1).setPreferredWidth(30);
		tbl.getColumnModel().getColumn(2).setPreferredWidth(30);
		// Columns 3 and 4 are sized only when the flag is set, since without it the table is not
		// expected to have them.
		if (isPriceLevelAndPriceName){
			tbl.getColumnModel().getColumn(3).setPreferredWidth(150);
			tbl.getColumnModel().getColumn(4).setPreferredWidth(30);
			tbl.getColumnModel().getColumn(4).setCellRenderer(
				new TCellRenderer(SwingConstants.RIGHT));
		}
		tbl.setFont(locProdListCfg.getFontTable());

		// dodanie TextFielda jako mechanizmu edycji w kolumnie mnoznik
		JTextField dbf = new JTextField();
		dbf.setHorizontalAlignment(SwingConstants.RIGHT);
		// Column 1 is edited inline with a right-aligned text field.
		DefaultCellEditor mnożnikEditor = new DefaultCellEditor(dbf);
		tbl.getColumnModel().getColumn(1).setCellEditor(mnożnikEditor);

		// Gaining focus repaints the whole container; the null check covers a dialog that has
		// already closed.
		tbl.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
				if (tbl == evt.getSource()) {
					if (locCont != null) {
						locCont.repaint();
					}
				}
			}
			public void focusLost(FocusEvent evt) {
				
			}
		});
		
		addCode = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconAdd(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addCode.setVirtualKey(locBarListInsert.getKeyDefinitions(), locContext,
				locBarListInsert.getKeyText());
		addCode.setText(Messages.getInstance().getString("TVEProduct.Dodaj"));
		// A new barcode editor gets a fresh item from createNewItemEditor; after the modal dialog
		// closes the table is revalidated to show it, and an EBarcodeException from creating the
		// item is only printed.
		addCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TVEProductBarCode pbc;
				try {
					pbc = new TVEProductBarCode(locUiToolkit);
					locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(pbc, true);
					tbl.revalidate();
				} catch (EBarcodeException x) {
					x.printStackTrace();
				}
			}
		});

		editCode = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconEdit(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		editCode.setVirtualKey(locBarListEdit.getKeyDefinitions(), locContext,
				locBarListEdit.getKeyText());
		editCode.setText(Messages.getInstance().getString("TVEProduct.Edytuj"));
		editCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TVEProductBarCode pbc;
				try {
					// The selected row, which is -1 when none is selected, goes to the
					// constructor; a ProductPropertyNotFoundException from looking it up is
					// printed and no dialog opens.
					pbc = new TVEProductBarCode(tbl.getSelectedRow(), locUiToolkit);
					locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(pbc, true);
					tbl.revalidate();
				} catch (ProductPropertyNotFoundException x) {
					x.printStackTrace();
				}
			}
		});

		removeCode = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconRemove(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		removeCode.setVirtualKey(locListDel.getKeyDefinitions(), locContext,
				locListDel.getKeyText());
		removeCode.setText(Messages.getInstance().getString("TVEProduct.Usun"));
		removeCode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removal is allowed only while more than one barcode exists, which keeps the
				// at-least-one rule that isValid checks; with no row selected nothing is deleted.
				if (prodEditor.getBarcodeDefinition().getBarcodeListEditor()
						.getCount() > 1) {
					String confirmationQuestion = Messages.getInstance().getString("TVEProduct.Czy_na_pewno_usunac_kod"); //$NON-NLS-1$
					if (tbl.getSelectedRow() >= 0) {
						try {
							// If the code name cannot be read, the question is still asked, only
							// without the name.
							confirmationQuestion += prodEditor
									.getBarcodeDefinition().getBarcodeListEditor()
									.getItemName(tbl.getSelectedRow())
									+ " ?"; //$NON-NLS-1$
						} catch (EBarcodeException x) {
							x.printStackTrace();
						}
						if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), //$NON-NLS-1$
								confirmationQuestion) != IUiToolkit.AnswerType.YES)
							return;
						prodEditor
								.getBarcodeDefinition()
								.getBarcodeListEditor()
								.deleteItem(tbl.getSelectedRow());
					}
					tbl.revalidate();
				} else {
					locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Nie_mozna_usnac_kodu"), Messages.getInstance().getString("TVEProduct.Produkt_powinien_miec_przynajmniej_jeden_kod_kreskowy"));
				}
			}
		});

		scrollPane.getViewport().setBackground(Color.WHITE);

		JPanel rightTabPan = new JPanel(new SpringLayout());

		rightTabPan.add(addCode);
		rightTabPan.add(editCode);
		rightTabPan.add(removeCode);
		TSpringUtilities.makeCompactGrid(rightTabPan, rightTabPan.getComponentCount(), 1,
				1, 1, 1, 1);
		JPanel leftTabPan = new JPanel(new SpringLayout());
		leftTabPan.add(scrollPane);
		leftTabPan.add(rightTabPan);
		TSpringUtilities.makeCompactGrid(leftTabPan, 1, 2,
				10, 10, 10, 10);
		tabPan.add(leftTabPan);

		TSpringUtilities.makeCompactGrid(tabPan, tabPan.getComponentCount(), 1, 10, 10,
				10, 10);

		//------------------KATEGORIE--------------------//

		addCatBtn = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconAdd(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addCatBtn.setVirtualKey(locCategoryInsert.getKeyDefinitions(), locContext,
				locCategoryInsert.getKeyText());
		addCatBtn.setText(Messages.getInstance().getString("TVEProduct.Dodaj"));
		addCatBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				addKategorie();
			}
		});

		delCatBtn = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconRemove(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		delCatBtn.setVirtualKey(locCategoryDelete.getKeyDefinitions(), locContext,
				locCategoryDelete.getKeyText());
		delCatBtn.setText(Messages.getInstance().getString("TVEProduct.Usun"));
		delCatBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delKategorie(catTbl.getSelectedRow());
			}
		});

		JPanel catButtonPanel = new JPanel(new SpringLayout());
		catButtonPanel.add(addCatBtn);
		catButtonPanel.add(delCatBtn);

		TSpringUtilities.makeCompactGrid(catButtonPanel,
				catButtonPanel.getComponentCount(), 1, 1, 1, 1, 1);

		//informacje o kategoriach
		JPanel catPan = new JPanel(new SpringLayout());

		//------------tabela z kategoriami
		// tworzy model danych
		AbstractTableModel catModel = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			String[] tabVal = {
					Messages.getInstance().getString("TVEProduct.Kategoria"), Messages.getInstance().getString("TVEProduct.Wartosc")
			};

			// Listener registration is ignored, so the JTable never receives model events, and
			// every change must be followed by a manual revalidate and repaint.
			public void addTableModelListener(TableModelListener arg0) {

			}

			public int getColumnCount() {
				return tabVal.length;
			}

			public String getColumnName(int arg0) {
				return tabVal[arg0];
			}

			public int getRowCount() {
				return prodEditor.getCategoryValuesDefinition().getValuesCount();
			}

			public Object getValueAt(int arg0, int arg1) {
				Object o = null;
				
				// Rows past the current value count return an empty string rather than failing,
				// for example while the table repaints after a deletion.
				if (arg0 < getRowCount()) {

					switch (arg1) {
						case 0 : {
							o = prodEditor.getCategoryValuesDefinition().getItemEditor(arg0)
							.getValueAsCategoryValue().getParentCategory().getName();
							break;
						}
						case 1 : {
							try {
								o = prodEditor.getCategoryValuesDefinition()
										.getItemName(arg0);
							} catch (ProductEditingException x) {
								// A value whose name cannot be read shows ?? instead of stopping
								// the table from painting.
								o = new String("??"); //$NON-NLS-1$
							}
							break;
						}
						default : {
							o = new String(""); //$NON-NLS-1$
						}
					}
					
				} else {
					o = new String(""); //$NON-NLS-1$
				}

				return o;
			}

			// Only the value column can be edited, through MyCellEditor with comboVal; the
			// category column is fixed.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (columnIndex == 0) {
					return false;
				} else {
					return true;
				}

			}

			public void removeTableModelListener(TableModelListener arg0) {
			}

			// Nothing is stored here; the chosen value has already reached prodEditor through the
			// comboVal listener.
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				fireTableCellUpdated(rowIndex, columnIndex);
			}

			// The column class comes from row 0; with no rows, getValueAt returns an empty string,
			// so String is reported.
			public Class<? extends Object> getColumnClass(int columnIndex) {
				return getValueAt(0, columnIndex).getClass();
			}

		};

		// ustawienie modelu w tabeli
		catTbl = new JTable(catModel);
		catTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		catTbl.setPreferredScrollableViewportSize(new Dimension(200, 100));
		catTbl.setFont(locProdListCfg.getFontTable());
		catTbl.getTableHeader().setFont(locProdListCfg.getFontTable());
		JScrollPane catScrollPane = new JScrollPane(catTbl);

		catTbl.getTableHeader().setReorderingAllowed(false);

		catTbl.getColumnModel().getColumn(1).setCellRenderer(
				new TCellRenderer(SwingConstants.LEFT, 1, Messages.getInstance().getString("TVEProduct.nowa_wartosc"))); //$NON-NLS-1$

		catTbl.setRowHeight(20);

		// The category list comes from a fresh category editor, and a name that cannot be read
		// becomes an empty entry so the indexes still match.
		ICategoryListEditor catList = prodEditor.getCategoryValuesDefinition().createNewCategoryEditor()
				.getCategoryListEditor();

		int catLogic = catList.getCategoryCount();
		String[] mapCatCombo = new String[catLogic];
		for (int ii = 0; ii < catLogic; ii++) {
			try {
				mapCatCombo[ii] = catList.getItemName(ii);
			} catch (CategoryInvalidParameterException x) {
				mapCatCombo[ii] = "";
			}
		}

		JLabel catProdLab = new JLabel(
				Messages.getInstance().getString("TVEProduct.Kategorie") + ":", SwingConstants.LEFT); //$NON-NLS-1$
		catProdLab.setFont(locProdListCfg.getLabelFont());
		comboCat = new JComboBox(mapCatCombo);
		comboCat.setFont(locProdListCfg.getEditorFormPrimaryButtonFont());
		comboCat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
								
				JComboBox cb = (JComboBox) e.getSource();
				prodEditor.getCategoryValuesDefinition()
				.createNewCategoryEditor()
				.setValueAsListIndex(cb.getSelectedIndex());			
				
			}
		});
		comboCat.setSelectedItem(prodEditor.getCategoryValuesDefinition().createNewCategoryEditor()
				.getValueAsListIndex());
		
		comboVal = new JComboBox();
		comboVal.setFont(locProdListCfg.getEditorFormPrimaryButtonFont());
		
		//dodaj combo do komórki edit.
		catTbl.getColumnModel().getColumn(1).setCellEditor(new MyCellEditor(comboVal));
		
		//startowa lista wartości dla zaznaczonego wiersza
		setCategoryValueCombo(catTbl.getSelectedRow());
		
		// While action is true, a choice is written as a list index into the category value of the
		// selected table row; setCategoryValueCombo clears action while it refills the list.
		comboVal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (action) {
					JComboBox cb = (JComboBox) e.getSource();
					
					prodEditor.getCategoryValuesDefinition()
							.getItemEditor(catTbl.getSelectedRow())
							.setValueAsListIndex(cb.getSelectedIndex());
					
				}
			}
		});

		catScrollPane.getViewport().setBackground(Color.WHITE);

		JPanel rightCatTabPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rightCatTabPan.add(catProdLab);
		rightCatTabPan.add(comboCat);

		catPan.add(catScrollPane);
		catPan.add(catButtonPanel);

		TSpringUtilities.makeCompactGrid(catPan, 1, 2, 10, 10, 10,
				10);
		// The tab order codes, categories, description is relied on by the Tab chain in
		// setKeyboardContext, which selects indexes 0, 1 and 2 by number.
		zakladki = new JTabbedPane();
		zakladki.setFont(locProdListCfg.getLabelFont());
		zakladki.addTab(Messages.getInstance().getString("TVEProduct.Kody"), tabPan); //$NON-NLS-1$
		zakladki.setMnemonicAt(0, KeyEvent.VK_1);
		zakladki.addTab(Messages.getInstance().getString("TVEProduct.Kategorie"), catPan); //$NON-NLS-1$
		zakladki.setMnemonicAt(1, KeyEvent.VK_2);
		zakladki.addTab(Messages.getInstance().getString("TVEProduct.Opis"), createOpisTab()); //$NON-NLS-1$
		zakladki.setMnemonicAt(2, KeyEvent.VK_3);
		zakladki.addTab(Messages.getInstance().getString("TVEProduct.Atrybuty_Gastronomiczne"), createGastroCommentsTab()); //$NON-NLS-1$
		zakladki.setMnemonicAt(3, KeyEvent.VK_4);
		zakladki.addTab("Dostawcy", createDostawcyTab());
		zakladki.setMnemonicAt(4, KeyEvent.VK_5);
		
		JPanel opakowanieProdPan = new JPanel(new SpringLayout());
		
		opakowanieProdPan.add(OpakowanieTxt);
		opakowanieProdPan.add(addOpakBtn);
		opakowanieProdPan.add(delOpakBtn);
		
		TSpringUtilities.makeCompactGrid(opakowanieProdPan, 1, 3, 1, 1, 1, 1);

		// makeCompactGrid takes half the component count as rows, so components must always be
		// added as label and field pairs; the purchase price pair is added only when supported.
		JPanel nazwaProdPan = new JPanel(new SpringLayout());
		nazwaProdPan.add(nazwaLab);
		nazwaProdPan.add(NazwaTxt);
		nazwaProdPan.add(cenaLab1);
		nazwaProdPan.add(Cena1Txt);
		nazwaProdPan.add(cenaLab2);
		nazwaProdPan.add(Cena2Txt);
		nazwaProdPan.add(cenaLab3);
		nazwaProdPan.add(Cena3Txt);
		nazwaProdPan.add(cenaLab4);
		nazwaProdPan.add(Cena4Txt);
		nazwaProdPan.add(cenaMinLab);
		nazwaProdPan.add(CenaMinTxt);
		if (supportPurchasePrice){
			nazwaProdPan.add(cenaEwLab);
			nazwaProdPan.add(CenaEwTxt);
		}
		nazwaProdPan.add(new JLabel(" ")); //$NON-NLS-1$
		nazwaProdPan.add(new JLabel(" ")); //$NON-NLS-1$
		TSpringUtilities.makeCompactGrid(nazwaProdPan, nazwaProdPan.getComponentCount() / 2,
				2, 1, 1, 10, 5);
		
		JPanel nazwaProdPan1 = new JPanel(new SpringLayout());
		nazwaProdPan1.add(nSkrLab);
		nazwaProdPan1.add(NazwaSkrTxt);
		nazwaProdPan1.add(typLab);
		nazwaProdPan1.add(TypeCombo);
		nazwaProdPan1.add(productGrLab);
		nazwaProdPan1.add(ProductGrCombo);
		nazwaProdPan1.add(VatLab);
		nazwaProdPan1.add(VatCombo);
		nazwaProdPan1.add(JednostkaLab);
		nazwaProdPan1.add(JednostkaCombo);
		nazwaProdPan1.add(cbxPriceModifyLb);
		nazwaProdPan1.add(cbxPriceModify);
		nazwaProdPan1.add(pkWiuLab); //$NON-NLS-1$
		nazwaProdPan1.add(PKWiUTxt); //$NON-NLS-1$
		
    	// The article row appears only when the product has an article, and enableDisable keeps
    	// ArticleTxt read-only in every case.
    	if (prodEditor.getProductArticle() != null) {
	    	JLabel artykulLab = new JLabel("Artykuł");
			artykulLab.setFont(locProdListCfg.getLabelFont());		
			ArticleTxt.setFont(locProdListCfg.getTextFieldFont());
			
			ArticleTxt.setText(prodEditor.getProductArticle().getName());
			
			nazwaProdPan1.add(artykulLab);
    		nazwaProdPan1.add(ArticleTxt);	
	   	}    	

		TSpringUtilities.makeCompactGrid(nazwaProdPan1, nazwaProdPan1.getComponentCount() / 2,
				2, 1, 1, 10, 5);

		JPanel midMiddlePan = new JPanel(new GridLayout(1,2));

		midMiddlePan.add(nazwaProdPan);
		midMiddlePan.add(nazwaProdPan1);

		JPanel nrDrukProdPan = new JPanel(new SpringLayout());
		nrDrukProdPan.add(nrDrukLab);
		nrDrukProdPan.add(nrDrukPan);
		nrDrukProdPan.add(dodRabLab);
		nrDrukProdPan.add(DodRabatTxt);
		TSpringUtilities.makeCompactGrid(nrDrukProdPan, 1, 4, 1, 1, 10, 10);

		JPanel opakProdPan = new JPanel(new SpringLayout());
		opakProdPan.add(midMiddlePan);

		//-----------------Opakowanie------------------
		JPanel midPan = new JPanel(new SpringLayout());
		midPan.add(opakowanieLab);
		midPan.add(opakowanieProdPan);
		TSpringUtilities.makeCompactGrid(midPan, 1, midPan.getComponentCount(), 1, 1, 10,
				10);

		opakProdPan.add(midPan);
		opakProdPan.add(nrDrukProdPan);

		//----------------Akcyza na wage------------------//
		JPanel mid2Pan = new JPanel(new SpringLayout());
		mid2Pan.add(czyAkcyzowyLab);
		mid2Pan.add(czyAkcyzowy);
		mid2Pan.add(czyDanieNaWageLab);
		mid2Pan.add(czyDanieNaWage);
		TSpringUtilities.makeCompactGrid(mid2Pan, 1, mid2Pan.getComponentCount(), 1, 1, 10,
				10);

		opakProdPan.add(mid2Pan);

		TSpringUtilities.makeCompactGrid(opakProdPan,
				opakProdPan.getComponentCount(), 1, 10, 10, 1, 1);

		JPanel nazwaPan = new JPanel(new BorderLayout());
		nazwaPan.add(opakProdPan, "Center"); //$NON-NLS-1$

		// The external id panel, and with it ExtIdTxt, exists only for products that support an
		// external id.
		if (prodEditor.isExternalIdSupported()) {
			JPanel externalIdPan = createExternalIdPanel(prodEditor.getExternalId());
			nazwaPan.add(externalIdPan, "South"); //$NON-NLS-1$
		}

		JPanel top = new JPanel(new BorderLayout());
		top.add(nazwaPan, "Center"); //$NON-NLS-1$
		top.add(zakladki, "South"); //$NON-NLS-1$

		locCont.getContentPane().add(top, "Center");

		this.locCont.setTitle(Messages.getInstance().getString("TVEProduct.Produkt") + prodEditor.getName());
				
		// Editability is applied last, because enableDisable can only reach components that create
		// has already built.
		enableDisable(locIsEditable);
		
	}

	@Override public Component getFocusedComponent() throws EVisualEditingException
	{
		// This editor does not report a focused component; asking always throws.
		throw new EVisualEditingException("");
	}

	/**
	 * Ustawianie obsługi klawiatury na edytorze
	 * 
	 */
	@Override public void setKeyboardContext() {
		
		// Nothing is registered before create has built locContext, and the actions refer to
		// components that create makes.
		if(locContext != null){
			// przejście do kolejnego pola po zwolnieniu klawisza
			locContext.addAction(locTab.getKeyDefinitions(), new IExternalAction(){
				@Override public boolean executeAction(Component comp, int key, KeyEvent evt){
					// Only key release moves focus, along the chain name, short name, prices 1 to
					// 4, minimum price, purchase price when supported, combos, PKWiU, package
					// buttons, printer boxes 1 to 10, discount, then barcode table, category
					// table, the shown description and back to the name.
					if (key == KeyEvent.KEY_RELEASED){
						if (comp.equals(NazwaTxt)) {
							NazwaSkrTxt.requestFocus();
						}
						else if (comp.equals(NazwaSkrTxt)) {
							Cena1Txt.requestFocus();
						}
						else if (comp.equals(Cena1Txt)) {
							Cena2Txt.requestFocus();
						}
						else if (comp.equals(Cena2Txt)) {
							Cena3Txt.requestFocus();
						}
						else if (comp.equals(Cena3Txt)) {
							Cena4Txt.requestFocus();
						}
						else if (comp.equals(Cena4Txt)) {
							CenaMinTxt.requestFocus();
						}
						else if (comp.equals(CenaMinTxt)) {
							// Without purchase price support, CenaEwTxt is not on the form, so the
							// chain jumps from the minimum price straight to the price modify
							// combo.
							if (supportPurchasePrice)
								CenaEwTxt.requestFocus();
							else
								cbxPriceModify.requestFocus();
						}
						else if (comp.equals(CenaEwTxt)) {
							if (supportPurchasePrice)
								cbxPriceModify.requestFocus();	
						}
						else if (comp.equals(cbxPriceModify)) {
							TypeCombo.requestFocus();
						}
						else if (comp.equals(TypeCombo)) {
							VatCombo.requestFocus();
						}
						else if (comp.equals(VatCombo)) {
							PKWiUTxt.requestFocus();
						}
						else if (comp.equals(PKWiUTxt)) {
							JednostkaCombo.requestFocus();
						}
						else if (comp.equals(JednostkaCombo)) {
							ProductGrCombo.requestFocus();
						}
						else if (comp.equals(ProductGrCombo)) {
							addOpakBtn.requestFocus();
						}
						else if (comp.equals(addOpakBtn)) {
							delOpakBtn.requestFocus();
						}
						else if (comp.equals(delOpakBtn)) {
							cbNrDruk[0].requestFocus();
						}
						else if (comp.equals(cbNrDruk[0])) {
							cbNrDruk[1].requestFocus();
						}
						else if (comp.equals(cbNrDruk[1])) {
							cbNrDruk[2].requestFocus();
						}
						else if (comp.equals(cbNrDruk[2])) {
							cbNrDruk[3].requestFocus();
						}
						else if (comp.equals(cbNrDruk[3])) {
							cbNrDruk[4].requestFocus();
						}
						else if (comp.equals(cbNrDruk[4])) {
							cbNrDruk[5].requestFocus();
						}
						else if (comp.equals(cbNrDruk[5])) {
							cbNrDruk[6].requestFocus();
						}
						else if (comp.equals(cbNrDruk[6])) {
							cbNrDruk[7].requestFocus();
						}
						else if (comp.equals(cbNrDruk[7])) {
							cbNrDruk[8].requestFocus();
						}
						else if (comp.equals(cbNrDruk[8])) {
							cbNrDruk[9].requestFocus();
						}
						else if (comp.equals(cbNrDruk[9])) {
							DodRabatTxt.requestFocus();
						}
						else if (comp.equals(DodRabatTxt)) {
							// The tab holding the next table is selected before focus is
							// requested, because a component on a hidden tab cannot take focus.
							zakladki.setSelectedIndex(0);
							tbl.requestFocus();
						}
						else if (comp.equals(tbl)) {
							zakladki.setSelectedIndex(1);
							catTbl.requestFocus();
						}
						else if (comp.equals(catTbl)) {
							zakladki.setSelectedIndex(2);
							// taDescription is whichever description area is shown, so the chain
							// reaches the one the user picked.
							taDescription.requestFocus();
						}
						else if (comp.equals(taDescription)) {
							NazwaTxt.requestFocus();
						}
					}	
					return true;
				}			
			});
			
			
			locContext.addAction(locStdOk.getKeyDefinitions(), new IExternalAction(){
				@Override public boolean executeAction(Component comp, int key, KeyEvent evt){
					// Inside the shown description area and the gastro comments area, this action
					// does nothing and returns false; everywhere else a key release clicks the
					// save button.
					if ((!comp.equals(taDescription)) && (!comp.equals(taGastroComments))) 
					{					
						if (key == KeyEvent.KEY_RELEASED)
						{
							okBtn.doClick();
						}	
						return true;
					}
					return false;
				}			
			});
			
			// Installing the context makes these actions and the button keys active for this
			// window.
			locUiToolkit.getKeyboard().setContext(locContext);
			
		}
			
		
	}

	/**
	 * Czyszczenie obsługi klawiatury
	 * 
	 */
	@Override public void clearKeyboardContext() {
		// Clears the keyboard's whole context, not just the actions this editor added.
		locUiToolkit.getKeyboard().clearContext();
	}

	/**
	 *  Event na wejście do edytora
	 * @param visible 
	 * 
	 */
	@Override public void onVisibilitySet(boolean visible) {
		
	}

	@Override
	public boolean getHintUndecorated() 
	{
		return false;
	}

	@Override
	public Component getHintStickyComponent() 
	{
		return null;
	}
	
	/**
	 * Each component is null-checked because enableDisable may run before create has built it;
	 * text fields use setEditable, so their content stays selectable, while combos, boxes and
	 * buttons are disabled.
	 */
	private void enableDisable(boolean enable) {
		if(okBtn != null) okBtn.setEnabled(enable);
		if(NazwaTxt != null) NazwaTxt.setEditable(enable);
		if(NazwaSkrTxt != null) NazwaSkrTxt.setEditable(enable);
		if(Cena1Txt != null) Cena1Txt.setEditable(enable);
		if(Cena2Txt != null) Cena2Txt.setEditable(enable);
		if(Cena3Txt != null) Cena3Txt.setEditable(enable);
		if(Cena4Txt != null) Cena4Txt.setEditable(enable);
		if(CenaEwTxt != null) CenaEwTxt.setEnabled(enable);
		if(CenaMinTxt != null) CenaMinTxt.setEnabled(enable);
		if(VatCombo != null) VatCombo.setEnabled(enable);
		if(TypeCombo != null) TypeCombo.setEnabled(enable);
		if(ProductGrCombo != null) ProductGrCombo.setEnabled(enable);
		if(JednostkaCombo != null) JednostkaCombo.setEnabled(enable);
		if(czyAkcyzowy != null) czyAkcyzowy.setEnabled(enable);
		if(czyDanieNaWage != null) czyDanieNaWage.setEnabled(enable);
		if(comboVal != null) comboVal.setEnabled(enable);
		if(comboCat != null) comboCat.setEnabled(enable);
		if(cbxPriceModify != null) cbxPriceModify.setEnabled(enable);
		if(PKWiUTxt != null) PKWiUTxt.setEnabled(enable);
		if(addOpakBtn != null) addOpakBtn.setEnabled(enable);
		if(delOpakBtn != null) delOpakBtn.setEnabled(enable);
		// The array is never null, but its elements are, until create fills them.
		if (cbNrDruk != null){
			for(int i=0; i< cbNrDruk.length; i++){
				cbNrDruk[i].setEnabled(enable);
			}	
		}
		if(DodRabatTxt != null) DodRabatTxt.setEnabled(enable);
		
		if(addCode != null) addCode.setEnabled(enable);
		if(editCode != null) editCode.setEnabled(enable);
		if(removeCode != null) removeCode.setEnabled(enable);
		
		if(addCatBtn != null) addCatBtn.setEnabled(enable);
		if(delCatBtn != null) delCatBtn.setEnabled(enable);
		
		// The description and comment areas are not null-checked, so createOpisTab must have run
		// and set taDescription before this is called.
		taDescription.setEditable(enable);
		taDescription1.setEditable(enable);
		taDescription2.setEditable(enable);
		taDescription3.setEditable(enable);
		taDescription4.setEditable(enable);
		taDescription5.setEditable(enable);
		taGastroComments.setEditable(enable);
		
		ArticleTxt.setEditable(false);
	}
	
	/**
	 * Kolejka oczekujących zdarzeń odczytu kodu kreskowego.
	 * 
	 */
	private class TBarcodeEventQueue {
		/**
		 * Every method is synchronized because tasks are added in notifyBarcode and removed by
		 * their own run on the Swing event thread.
		 */
		private ArrayList<Runnable> barcodesPending = new ArrayList<Runnable>();
		
		synchronized void addBarcodeToQueue(Runnable barcodeEvent) {
			barcodesPending.add(barcodeEvent);
		}
		
		synchronized void removeBarcodeFromQueue(Runnable barcodeEvent) {
			barcodesPending.remove(barcodeEvent);
		}
		
		synchronized boolean anyBarcodeWaitingInQueue() {
			return (barcodesPending.size() != 0 );
		}		
	}
	
	/**
	 * Edits one barcode entry, either a fresh item from createNewItemEditor or the item at a table
	 * row, in a small dialog: create fills the fields from the IBarcodeEditor, accept writes them
	 * back and calls acceptChanges, and scans from locBcdReader are copied into tfKod. It uses the
	 * outer prodEditor, locProdListCfg, locBcdReader and virtual keys, and setKeyboardContext
	 * makes it the only barcode listener while it is shown.
	 */
	protected class TVEProductBarCode implements IVisualEditor, BarcodeListener {
		protected TBarcodeEventQueue barcodesPending = new TBarcodeEventQueue();
		protected IBarcodeEditor editor;
		/**
		 * This locCont and this locUiToolkit belong to the barcode dialog and hide the outer
		 * editor's fields of the same name.
		 */
		protected IVisualEditorContainer locCont = null;
		protected final IUiToolkit locUiToolkit;

		protected TIconedKeyButton okBtn = null;

		protected TIconedKeyButton cancelBtn = null;

		protected JLabel lKod, lMnoznik, lCzyDomyslny, lNazwa, lPoziomCen;
		protected JTextField tfKod, tfMnoznik, tfNazwa;
		protected JCheckBox chbCzyDomyslny;
		protected TKbdContext locContext;
		protected JSpinner spPoziomCen;

		/**
		 * -1 means a new code; otherwise it is the barcode table row the editor was built from.
		 */
		protected int row = -1;

		/**
		 * Zamyka edytor kodu bez zapisu.
		 * 
		 */
		@Override
		public void cancel(boolean force) throws EVisualEditingException {
			// Closing does not call anything on the barcode editor; the reference is dropped, and
			// the keyboard context and scanner listeners are cleared.
			if (locCont != null)
			{
				locCont.close();
			}
			editor = null;
			locCont = null;

			clearKeyboardContext();					
		}


		/**
		 * Czyszczenie obsługi klawiatury i czytnika kodów
		 * 
		 */
		@Override
		public void clearKeyboardContext() {
			locUiToolkit.getKeyboard().clearContext();
			// Removes every barcode listener from the reader, not only this dialog.
			locBcdReader.removeAllBarcodeListeners();
		}	

		/**
		 * Inicjalizuje edytor kodu
		 * 
		 */
		@Override
		public void create(IVisualEditorContainer locCont)
				throws EVisualEditingException {

			// editor must have been set by one of the constructors, since the fields below are
			// filled from it.
			this.locCont = locCont;
			this.locCont.getContentPane().setLayout(new BorderLayout());
			
			locContext = new TKbdContext();
			
			JPanel okCancelPan = new JPanel(new FlowLayout(FlowLayout.CENTER));

			okBtn = this.locUiToolkit.createIconedKeyButton(locProdListCfg.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			// The save button is bound to the accept-all key, which the outer form only uses here.
			okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
			okBtn.setText(Messages.getInstance().getString("TVEProduct.Zapisz"));
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					accept();
				}
			});
			okCancelPan.add(okBtn);

			cancelBtn = this.locUiToolkit.createIconedKeyButton(locProdListCfg.getIconCancel(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
			cancelBtn.setText(Messages.getInstance().getString("TVEProduct.Anuluj"));

			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						cancel(true);
					} catch (EVisualEditingException x) {
					}
				}
			});
			okCancelPan.add(cancelBtn);

			this.locCont.getContentPane().add(okCancelPan, "South");

			lKod = new JLabel(Messages.getInstance().getString("TVEProduct.Kod"));
			lMnoznik = new JLabel(Messages.getInstance().getString("TVEProduct.Mnoznik"));
			lCzyDomyslny = new JLabel(Messages.getInstance().getString("TVEProduct.Czy_domyslny"));
			lNazwa = new JLabel(Messages.getInstance().getString("TVEProduct.Nazwa"));
			lPoziomCen = new JLabel(Messages.getInstance().getString("TVEProduct.Poziom_Cen"));

			tfKod = new JTextField();
			tfMnoznik = new JTextField();
			chbCzyDomyslny = new JCheckBox();
			tfNazwa = new JTextField("");
			spPoziomCen = new JSpinner();
			// The price level spinner allows whole numbers from 1 to 200 in steps of 1, then shows
			// the editor's current level.
			SpinnerNumberModel spMod = new SpinnerNumberModel(1, 1, 200, 1);
			
			spPoziomCen.setFont(locProdListCfg.getTextFieldFont());
			spPoziomCen.setModel(spMod);
			spPoziomCen.setToolTipText(Messages.getInstance().getString("TVEProduct.HTML_Poziom_Cen"));

			tfKod.setText(editor.getCode());
			tfMnoznik.setText(editor.getMultiplier().toStringFormattedNoTrailingZeros(0));
			chbCzyDomyslny.setSelected(Boolean.valueOf(editor.isDefault()));
			tfNazwa.setText(editor.getProductName());
			spPoziomCen.setValue(new Integer(editor.getPriceLevel()));

			JPanel pPanel = new JPanel(new SpringLayout());
			pPanel.add(lKod);
			pPanel.add(tfKod);
			pPanel.add(lMnoznik);
			pPanel.add(tfMnoznik);
			pPanel.add(lCzyDomyslny);
			pPanel.add(chbCzyDomyslny);
			pPanel.add(lNazwa);
			pPanel.add(tfNazwa);
			pPanel.add(lPoziomCen);
			pPanel.add(spPoziomCen);
			// Five label and field pairs make a grid of five rows and two columns.
			TSpringUtilities.makeCompactGrid(pPanel,
					pPanel.getComponentCount() / 2, 2, 10, 10, 10, 10);

			this.locCont.getContentPane().add(pPanel, "Center"); //$NON-NLS-1$

			this.locCont.setTitle(Messages.getInstance().getString("TVEProduct.Edycja_kodu"));
		}

		/**
		 * @return Component
		 */
		@Override
		public Component getFocusedComponent() throws EVisualEditingException {
			return null;
		}

		/**
		 * @return Point
	  	 */
		@Override
		public Point getHintLocation() {
			return null;
		}

		/**
		 * @return boolean
		 */
		@Override
		public boolean getHintModal() throws EVisualEditingException {
			return false;
		}

		/**
		 * @return boolean
		 */
		@Override
		public boolean getHintResizable() throws EVisualEditingException {
			return false;
		}

		/**
		 * @return Dimension
		 */
		@Override
		public Dimension getHintSize() throws EVisualEditingException {
			// The dialog always asks for a fixed 350x280 size.
			return new Dimension(350, 280);
		}

		/**
		 * @param visible
		 */
		@Override
		public void onVisibilitySet(boolean visible) {
		}

		/**
		 * Ustawia obsługę klawiatury i rejestruje edytor jako odbiorcę kodów z czytnika.
		 * 
		 */
		@Override
		public void setKeyboardContext() {
			if (locContext != null) {
				locUiToolkit.getKeyboard().setContext(locContext);
			}
			// Removing all listeners first makes this dialog the only receiver of scans while it
			// is active.
			locBcdReader.removeAllBarcodeListeners();
			locBcdReader.registerBarcodeListener(this);
		}

		/**
		 * Inicjalizuje edytor istniejącego kodu kreskowego produktu.
		 * 
		 * @param row - wiersz tabeli kodów
		 * @param locUiToolkit - fabryka formatek UI
	  	 */
		public TVEProductBarCode(final int row, final IUiToolkit locUiToolkit)
				throws ProductPropertyNotFoundException {
			// Looks up the item editor for the given table row, so a bad row fails here, before
			// any dialog opens.
			this.row = row;
			editor = prodEditor.getBarcodeDefinition().getBarcodeListEditor()
					.getItemEditor(row);
			this.locUiToolkit = locUiToolkit;
		}

		/**
		 * Inicjalizuje edytor nowego kodu kreskowego produktu.
		 * 
		 * @param locUiToolkit - fabryka formatek UI
		 */
		public TVEProductBarCode(IUiToolkit locUiToolkit)
				throws EBarcodeException {
			// A brand new item editor is taken from the barcode list editor; EBarcodeException
			// from that call reaches the caller.
			editor = prodEditor.getBarcodeDefinition().getBarcodeListEditor()
					.createNewItemEditor();
			this.locUiToolkit = locUiToolkit;
		}

		/**
		 * Zatwierdzenie zmian zapisuje dane kodu kreskowego
		 * oraz zamyka edytor kodu.
		 */
		protected void accept() {
			try {
				// Code, name, price level and multiplier are set in order before acceptChanges; a
				// ticked box calls setAsDefault, while an unticked box calls nothing and so does
				// not clear an existing default.
				editor.setCode(tfKod.getText());
				editor.setProductName(tfNazwa.getText());
				editor.setPriceLevel(((Integer) spPoziomCen.getValue()).intValue());
				
				editor.setMultiplier(TNumbersFactory.createNumber(tfMnoznik.getText()));
				if (chbCzyDomyslny.isSelected())
					editor.setAsDefault();
				editor.acceptChanges();

			} catch (NumberFormatException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Blad_przy_odczycie_mnoznika"), Messages.getInstance().getString("TVEProduct.Mnoznik_powinien_byc_liczba")); //$NON-NLS-1$
				return;
			} catch (EBarcodeException e) {
				// A barcode error shows a message ending with the typed code and keeps the dialog
				// open.
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProduct.Blad"), Messages.getInstance().getString("TVEProduct.Blad_przy_tworzeniu_kodu_kreskowego_dla") + tfKod.getText()); //$NON-NLS-1$
				return;
			}

			// The barcode table in the outer form is revalidated by the button handler after this
			// modal dialog returns.
			if (locCont != null)
				locCont.close();
			locCont = null;

			clearKeyboardContext();
		}

		/**
		 * Wpisuje odczytany kod do pola kodu w wątku zdarzeń Swing.
		 * 
		 */
		@Override
		public boolean notifyBarcode(final String barcode) {
			// The scanner is paused until the task has copied the code on the Swing event thread,
			// so a second scan cannot arrive while the field is being updated.
			locBcdReader.pauseScanner(true);
			
			Runnable barcodeTask = new Runnable() {
				@Override
				public void run() {
					try {
						locUiToolkit.getLog().logEvent(Level.FINE, "TVEProduct.notifyBarcode(): " + barcode);
				    	
						// Posting an action event after setting the text lets any action listener
						// on tfKod react as if the user had pressed Enter.
						tfKod.setText(barcode);
						tfKod.postActionEvent();
						locBcdReader.pauseScanner(false);
					} finally {
						// The task removes itself from the pending list in finally, so the list
						// empties even when the update throws.
						barcodesPending.removeBarcodeFromQueue(this);
					}
				}
	    	};
	    	barcodesPending.addBarcodeToQueue(barcodeTask);
			
			// Swing components may only be changed on the event thread, hence invokeLater; the
			// method returns true without waiting for the task.
			EventQueue.invokeLater(barcodeTask);
			return true;
		}

		@Override
		public boolean getHintUndecorated() {
			return false;
		}

		@Override
		public Component getHintStickyComponent() {
			return null;
		}
	}
	
	/**
	 * Obsługa przycisków wyboru opisu.
	 * 
	 */
	private class TOpisActionListener implements ActionListener {

		/**
		 * Holds the description number from 1 to 5; any other number swaps nothing but still
		 * validates and focuses the current area.
		 */
		private int locOpisNr = 0;

		/**
		 * Konstruktor dla obsługi przycisków Opis.
		 * @param opisnr - numer opisu 1-5
	  	 */
		public TOpisActionListener(int opisnr) {
			locOpisNr = opisnr;
		}

		/**
		 * Wyświetla wybrany opis.
		 * @param e
		 */
		public void actionPerformed(ActionEvent e) {
			switch(locOpisNr){
		        case 1: 
		        		// The panel is emptied before the chosen area is added, because the centre
		        		// slot of a BorderLayout holds a single component.
		        		descPan.removeAll();
						descPan.add(taDescription1, "Center");
						taDescription = taDescription1;
						break;
		        case 2: 
		        		descPan.removeAll();
						descPan.add(taDescription2, "Center");
						taDescription = taDescription2;
						break;
		        case 3: 
		        		descPan.removeAll();
						descPan.add(taDescription3, "Center");
						taDescription = taDescription3;
						break;
		        case 4: 
	        		descPan.removeAll();
					descPan.add(taDescription4, "Center");
					taDescription = taDescription4;
					break;
		        case 5: 
	        		descPan.removeAll();
					descPan.add(taDescription5, "Center");
					taDescription = taDescription5;
					break;
		        default: break;
			}
			
			// validate and repaint are needed because the panel's children changed after it was
			// laid out.
			descPan.validate();
			descPan.repaint();
			// Focus moves to the newly shown area, which taDescription now points to.
			taDescription.requestFocusInWindow ();

		}
	
	}
	
	/**
	 * Edytor komórki wartości kategorii oparty o listę wyboru.
	 * 
	 */
	protected class MyCellEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = 1L;
		Component cell = null;
		
		/**
		 * @param JComb - lista wyboru wartości
	  	 */
	    public MyCellEditor(JComboBox JComb) {
	        super(JComb);
	        
	    }
	    
	    /**
	     * Ustawia listę wartości dla kategorii z edytowanego wiersza.
	     * @return Component
	     */
	    @Override
	    public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column) {
	    	// The shared comboVal is refilled with the values of this row's category before it is
	    	// returned, so each row offers only its own category's values; setCategoryValueCombo
	    	// clears action while refilling, so nothing is written back during the refill.
	    	setCategoryValueCombo(row);
	    	
	    	return super.getComponent();
	    }
	    
	    /**
	     * @return Object
	     */
	    @Override
	    public Object getCellEditorValue() {
	        // Returns the combo's selected item, which catModel.setValueAt ignores, since the
	        // comboVal listener has already stored the choice.
	        return super.getCellEditorValue();
	    }
	}
}
