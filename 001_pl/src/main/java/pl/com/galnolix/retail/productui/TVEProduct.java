/*
 * Swing editor dialog for one retail product. It copies the values held by an IProductEditor into
 * text fields, combo boxes, tables and tabs, then writes them back on save. create builds the
 * whole form and keyboard context, so it must run before setKeyboardContext. accept pushes the
 * field values into the editor and commits them; cancel discards them. Both close the container
 * and drop the editor and container references. Combo boxes and the category and barcode tables do
 * not wait for save: they write selections straight into the editor while the user works. Nested
 * classes supply the barcode sub-dialog, which listens to a barcode reader, plus the description
 * switcher and the category value cell editor.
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
import pl.com.galnolix.appbasegui.IUiToolkit.AnswerType;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.product.IBarcodeEditor;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.ProductPropertyNotFoundException;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.retail.unitname.UnitNameInvalidParameterException;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Implements IVisualEditor, so a hosting container drives it: it asks for the hint size, modality
 * and location, calls create with itself, and then calls setKeyboardContext and
 * clearKeyboardContext around the period the dialog is active.
 */
public class TVEProduct extends Object implements IVisualEditor {
	/**
	 * When false, the purchase price row is left out of the layout, skipped in the Tab chain and
	 * not written back in accept.
	 */
	private boolean			supportPurchasePrice;
	/**
	 * Only stored here and handed on to the TVEProductList opened by addOpakowanie; this class
	 * does not use it to show or hide the kitchen printer field.
	 */
	private boolean			locIsKitchenPrinterAvailable;

	// deklaracje pol tekstowych
	protected JTextField	ExtIdTxt							= null;
	// panel zakładki opis
	private JPanel descPan = null;
	// textarea opisów
	protected JTextArea taDescription = null;
	/**
	 * All five description areas exist from construction on, but only one is inside descPan at a
	 * time. accept reads all five, whichever one is visible.
	 */
	protected JTextArea taDescription1 = new JTextArea(); // opis 1
	protected JTextArea taDescription2 = new JTextArea(); // opis 2
	protected JTextArea taDescription3 = new JTextArea(); // opis 3
	protected JTextArea taDescription4 = new JTextArea(); // opis 4
	protected JTextArea taDescription5 = new JTextArea(); // opis 5
	// textarea Komentarzy Gastronomicznych
	protected JTextArea taGastroComments = new JTextArea();

	/**
	 * The shared reader, used only by the barcode sub-dialog, which registers itself as the
	 * listener and pauses or resumes scanning.
	 */
	private IBarcodeReader locBcdReader = null;

	/**
	 * Handed on unchanged to the category and product list editors that this dialog opens.
	 */
	protected IVECategoryListConfig locCatCfg = null;

	// klawiatura
	protected IVEProductListConfig locProdListCfg = null;

	/**
	 * Key binding that setKeyboardContext maps to the custom focus-advance chain.
	 */
	private IVirtualKey locTab = null;

	// STD
	private IVirtualKey locStdAcceptAll = null;

	/**
	 * Bound to the main Cancel button in create, and to the Cancel button of the barcode
	 * sub-dialog.
	 */
	protected IVirtualKey locStdCancel = null;

	/**
	 * Mapped in setKeyboardContext to a programmatic click on okBtn, not bound to the button
	 * directly.
	 */
	protected IVirtualKey locStdOk = null;

	// VIS
	protected IVirtualKey locListInsert = null;

	protected IVirtualKey locBarListInsert = null;

	protected IVirtualKey locBarListEdit = null;

	/**
	 * Bound to the barcode Remove button; taken from the configuration's bar-list delete key.
	 */
	protected IVirtualKey locListDel = null;

	/**
	 * Bound to the package Remove button; the constructor fills it from getListEdit of the
	 * configuration.
	 */
	protected IVirtualKey locListDelete = null;

	protected IVirtualKey locCategoryInsert = null;

	protected IVirtualKey locCategoryDelete = null;

	// kontener
	protected IVisualEditorContainer locCont = null;

	/**
	 * Declared, but the class does not implement Serializable itself.
	 */
	private static final long	serialVersionUID					= 1L;

	/**
	 * Source and sink of all product data; accept and cancel set it to null, so the instance
	 * cannot be reused after either one completes.
	 */
	protected IProductEditor	prodEditor							= null;

	/**
	 * Field for the full product name, written back with setName in accept.
	 */
	protected JTextField		NazwaTxt							= new JTextField(10);

	protected JTextField		NazwaSkrTxt							= new JTextField(10);

	protected TNumberField		CenaMinTxt							= null;

	protected TNumberField		Cena1Txt							= null;

	protected TNumberField		Cena2Txt							= null;

	protected TNumberField		Cena3Txt							= null;

	protected TNumberField		Cena4Txt							= null;

	protected TNumberField		CenaEwTxt							= null;

	protected TNumberField		DodRabatTxt							= null;

	protected TNumberField		NrDrukarkiWKuchniTxt				= null;

	protected JTextField		PKWiUTxt							= new JTextField(5);

	/**
	 * The four dictionary combos below are filled in create from the editor's domain or list
	 * sizes. Their item indices match the editor's list indices one to one.
	 */
	protected JComboBox			TypeCombo							= null;

	protected JComboBox			VatCombo							= null;

	protected JComboBox			JednostkaCombo						= null;

	protected JComboBox			ProductGrCombo						= null;

	protected TIconedKeyButton	okBtn								= null;

	protected TIconedKeyButton	cancelBtn							= null;

	protected TIconedKeyButton	delOpakBtn							= null;

	protected TIconedKeyButton	addOpakBtn							= null;

	protected TIconedKeyButton	delCatBtn							= null;

	protected TIconedKeyButton	addCatBtn							= null;

	protected TIconedKeyButton	addCode								= null;

	protected TIconedKeyButton	editCode							= null;

	protected TIconedKeyButton	removeCode							= null;

	/**
	 * Lot-control checkbox; it is added to the layout only when locIsLotControl is true, but
	 * accept always writes its state.
	 */
	protected JCheckBox			czyPartieTowaru						= null;
	protected JCheckBox			czyAkcyzowy							= null;

	/**
	 * Barcode table, backed by a model from TRetailProductFactory over the editor's barcode list.
	 */
	protected JTable			tbl									= null;

	/**
	 * Category assignment table; its anonymous model reads rows live from the editor on every
	 * paint.
	 */
	protected JTable			catTbl								= null;

	/**
	 * Tab pane in fixed order: barcodes, categories, description, gastro comments. The Tab chain
	 * selects tabs by these indices.
	 */
	protected JTabbedPane		zakladki							= null;

	protected JComboBox			comboCat							= null;

	/**
	 * Shared editor component for column 1 of catTbl; setCategoryValueCombo refills it with the
	 * values of the row being edited.
	 */
	protected JComboBox			comboVal							= null;

	protected JComboBox cbxPriceModify = null;

	/**
	 * Read-only display of the package product's name; refreshed after addOpakowanie and cleared
	 * by delOpakowanie.
	 */
	protected JTextField OpakowanieTxt = new JTextField(30);

	/**
	 * Guard flag for the comboVal listener. setCategoryValueCombo sets it false while it rebuilds
	 * the list, so that the selection events fired during the rebuild are not written back into
	 * the editor.
	 */
	protected boolean			action								= true;

	/** Nazwa Poziomu Ceny 1 */
	protected String			price1Name							= "";

	/** Nazwa Poziomu Ceny 2 */
	protected String			price2Name							= "";

	/** Nazwa Poziomu Ceny 3 */
	protected String			price3Name							= "";

	/** Nazwa Poziomu Ceny 4 */
	protected String			price4Name							= "";

	/**
	 * Factory for number fields and buttons, and the source of dialogs, logging, screen size and
	 * keyboard used throughout.
	 */
	protected IUiToolkit		locUiToolkit						= null;

	/**
	 * Created at the start of create; every virtual key button and the actions added in
	 * setKeyboardContext attach to this instance.
	 */
	protected TKbdContext		locContext;

	/**
	 * When true, the barcode table is treated as having columns 3 and 4, which get their own
	 * widths and a right-aligned renderer.
	 */
	protected boolean			isPriceLevelAndPriceName;

	/**
	 * Copied from the configuration in the constructor; decides whether the lot-control checkbox
	 * is shown.
	 */
	protected boolean			locIsLotControl = false;

	// konstruktor
	protected TVEProduct(
		IUiToolkit locUiToolkit,
		boolean isPriceLevelAndPriceName,
		IProductEditor prodEditor,
		IVEProductListConfig locProdListCfg,
		IBarcodeReader locBcdReader,
		IVECategoryListConfig locCatCfg,
		boolean supportPurchasePrice,
		boolean locIsKitchenPrinterAvailable) {
		// The constructor only caches collaborators and pulls every key binding out of
		// locProdListCfg; it builds no layout. The number fields are created here rather than in
		// create because they come from the toolkit, which is only available once injected. The
		// seven money fields share the arguments (2, 10); the kitchen printer field uses (0, 3).
		super();
		this.locUiToolkit = locUiToolkit;
		this.locCatCfg = locCatCfg;
		this.prodEditor = prodEditor;
		this.locStdAcceptAll = locProdListCfg.getStdAcceptAll();
		this.locStdCancel = locProdListCfg.getStdCancel();
		this.locStdOk = locProdListCfg.getStdOk();
		this.locListInsert = locProdListCfg.getListInsert();
		this.locListDelete = locProdListCfg.getListEdit();
		this.locBarListInsert = locProdListCfg.getBarListInsert();
		this.locBarListEdit = locProdListCfg.getBarListEdit();
		this.locListDel = locProdListCfg.getBarListDel();
		this.locProdListCfg = locProdListCfg;
		this.locBcdReader = locBcdReader;
		this.locTab = locProdListCfg.getTab();

		this.CenaMinTxt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.Cena1Txt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.Cena2Txt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.Cena3Txt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.Cena4Txt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.CenaEwTxt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.DodRabatTxt = this.locUiToolkit.createDefaultNumberField(2, 10);
		this.NrDrukarkiWKuchniTxt = this.locUiToolkit.createDefaultNumberField(0, 3);

		this.locCategoryInsert = locProdListCfg.getCategoryInsert();
		this.locCategoryDelete = locProdListCfg.getCategoryDelete();

		this.isPriceLevelAndPriceName = isPriceLevelAndPriceName;

		this.locIsLotControl = locProdListCfg.isLotControlSupported();

		this.supportPurchasePrice = supportPurchasePrice;
		this.locIsKitchenPrinterAvailable = locIsKitchenPrinterAvailable;
	}

	// ustawienie wartości dla aktualnie zaznaczonej kategorii w opcji kategorie
	protected void setCategoryValueCombo(int row) {
		// Rebuilds comboVal with the values of the category assigned in the given row, then
		// selects that row's current value. Rows outside 0 to count-1 are ignored, which covers -1
		// when no table row is selected. For example, if row 2's category has three values and the
		// item's list index is 1, the combo ends up holding those three names with the second one
		// selected.
		if (row >= 0 && row < this.prodEditor.getCategoryValuesDefinition().getValuesCount()) {
			int count = this.prodEditor.getCategoryValuesDefinition()
				.getItemEditor(row)
				.getCategoryEditor()
				.getCategoryValueCount();
			// Disables the comboVal listener. removeAllItems, addItem and setSelectedIndex all
			// fire action events, and each one would otherwise overwrite the row's value with an
			// intermediate index.
			this.action = false;
			this.comboVal.removeAllItems();
			for (int i = 0; i < count; i++) {
				try {
					this.comboVal.addItem(this.prodEditor.getCategoryValuesDefinition()
						.getItemEditor(row)
						.getCategoryEditor()
						.getCategoryValueName(i));
				} catch (CategoryInvalidParameterException e) {
					// A value whose name cannot be read is skipped, which shifts later combo
					// indices relative to the category's value indices.
					e.printStackTrace();
				}
			}
			this.comboVal.setSelectedIndex(this.prodEditor.getCategoryValuesDefinition()
				.getItemEditor(row)
				.getValueAsListIndex());
			// Re-enabled only after the final selection, so the listener writes only changes the
			// user makes.
			this.action = true;
		}
	}

	// zapis zmian
	protected void accept() {

		// save data from TextFields and ComboBoxes
		this.prodEditor.setName(this.NazwaTxt.getText());
		// Saving runs in three steps: copy every field into the editor, ask for confirmation, then
		// commit. If the user declines, the copied values stay in the editor uncommitted and the
		// dialog remains open. A commit failure is logged, shown to the user, and also leaves the
		// dialog open.
		this.prodEditor.setAbbrevName(this.NazwaSkrTxt.getText());
		// Each text is parsed with TNumbersFactory.createNumber. The boolean passed matches the
		// flag create used when it read the same price, true for the sale prices and false for the
		// purchase price.
		this.prodEditor.setPriceMin(TNumbersFactory.createNumber(this.CenaMinTxt.getText()), true);
		this.prodEditor.setPrice1(TNumbersFactory.createNumber(this.Cena1Txt.getText()), true);
		this.prodEditor.setPrice2(TNumbersFactory.createNumber(this.Cena2Txt.getText()), true);
		this.prodEditor.setPrice3(TNumbersFactory.createNumber(this.Cena3Txt.getText()), true);
		this.prodEditor.setPrice4(TNumbersFactory.createNumber(this.Cena4Txt.getText()), true);
		if (this.supportPurchasePrice) {
			// Written only when the purchase price field is part of the layout; otherwise the
			// editor keeps its existing value.
			this.prodEditor.setDefaultPurchasePrice(TNumbersFactory.createNumber(this.CenaEwTxt.getText()), false);
		}
		this.prodEditor.setAdditionalDiscount(TNumbersFactory.createNumber(this.DodRabatTxt.getText()));
		// The kitchen printer field's text is parsed as a number and narrowed to int with asInt.
		int nrDrukarki = TNumbersFactory.createNumber(this.NrDrukarkiWKuchniTxt.getText()).asInt();
		this.prodEditor.setKitchenPrinterNumber(nrDrukarki);
		this.prodEditor.setPkwiu(this.PKWiUTxt.getText());
		this.prodEditor.setIsLotControl(this.czyPartieTowaru.isSelected());
		this.prodEditor.setExisable(this.czyAkcyzowy.isSelected());

		// ExtIdTxt exists only if create built the external id panel, which happens when the
		// editor supports external ids.
		if (this.ExtIdTxt != null) {
			this.prodEditor.setExternalId(this.ExtIdTxt.getText());
		}

		// opisy (textareas)
		this.prodEditor.setDescription(1, this.taDescription1.getText());
		this.prodEditor.setDescription(2, this.taDescription2.getText());
		this.prodEditor.setDescription(3, this.taDescription3.getText());
		this.prodEditor.setDescription(4, this.taDescription4.getText());
		this.prodEditor.setDescription(5, this.taDescription5.getText());

		// Komentarze Gastronomiczne
		String[] comments = new String[0];
		String text = this.taGastroComments.getText();
		if (text.length() != 0) {
			comments = text.split(System.getProperty("line.separator"));
		}
		this.prodEditor.setGastroComments(comments);
		
		// The confirmation comes after the values are copied, so answering No keeps the edits in
		// the dialog for another attempt.
		if (this.locUiToolkit.showQuestion(
				Messages.getInstance().getString("TVEProduct.Pytanie"),
				Messages.getInstance().getString(
						"TVEProduct.Czy_potwierdzasz_wprowadzone_zmiany")) != AnswerType.YES) {
			return;
		}

		// save Product (update DB)
		try {
			// Commits the editor; on ProductEditingException the method returns before closing, so
			// the user can correct the data and save again.
			this.prodEditor.acceptChanges();
		} catch (ProductEditingException e) {
			this.locUiToolkit.getLog().logEvent(Level.SEVERE, "", e);
			this.locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProduct.Blad"), e.getMessage(), e);
			return;
		}

		if (this.locCont != null) {
			this.locCont.close();
		}

		// Cleared only after a successful commit; later calls that reach prodEditor would fail, so
		// the dialog is not meant to be reopened.
		this.prodEditor = null;
		this.locCont = null;

		this.clearKeyboardContext();
	}

	/**
	 * Asks for confirmation, and does nothing if the user declines. The silent argument is not
	 * consulted. On Yes the editor discards its uncommitted changes, which include the combo and
	 * table edits written in while the dialog was open. Then the container is closed and the
	 * references are dropped.
	 */
	@Override
	public void cancel(boolean silent) throws EVisualEditingException {
		if (this.locUiToolkit.showQuestion(Messages.getInstance().getString(
				"TVEProduct.Pytanie"), Messages.getInstance().getString(
				"TVEProduct.Czy_rezygnujesz_z_wprowadzonych_zmian")) != AnswerType.YES) {
			return;
		}

		this.prodEditor.cancelChanges();

		if (this.locCont != null) {
			this.locCont.close();
		}

		this.prodEditor = null;
		this.locCont = null;

		this.clearKeyboardContext();
	}

	// dodaj opakowanie
	protected void addOpakowanie() {
		// Opens a product list in picker mode, bound to the editor's package definition. The call
		// blocks until that modal dialog closes, after which the text field is synced with
		// whatever package the picker left in the definition, or cleared if there is none.
		TVEProductList ovel = new TVEProductList(
			this.locUiToolkit,
			this.prodEditor.getPackageDef(),
			true,
			this.locProdListCfg,
			this.locBcdReader,
			this.locCatCfg,
			this.supportPurchasePrice,
			this.locIsKitchenPrinterAvailable);
		this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ovel, true);
		if (!this.prodEditor.getPackageDef().isNullValue()) {
			this.OpakowanieTxt.setText(this.prodEditor.getPackageDef().getValueAsProduct().getName());
		} else {
			this.OpakowanieTxt.setText("");
		}
	}

	// usuń opakowanie
	protected void delOpakowanie() {
		// The confirmation message is built from a localized prefix plus the current package name
		// and " ?".
		String info = Messages.getInstance().getString("TVEProduct.Czy_na_pewno_usunac_opakowanie");
		info += this.OpakowanieTxt.getText() + " ?";
		if (this.locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), info) != AnswerType.YES) {
			return;
		}

		// The display is cleared only if the definition reports a null value after the reset, so
		// the field and the editor do not drift apart.
		this.prodEditor.getPackageDef().setNullValue();
		if (this.prodEditor.getPackageDef().isNullValue()) {
			this.OpakowanieTxt.setText("");
		}
	}

	// dodaj kategorie
	protected void addKategorie() {
		// Opens the category list editor on a fresh category editor taken from the product's
		// category values. Once that modal dialog closes, catTbl is revalidated and repainted.
		// This is needed because its model keeps no listeners and so never announces row changes.
		TVECategoryList ovel = new TVECategoryList(
			this.locUiToolkit,
			this.prodEditor.getCategoryValuesDefinition().createNewCategoryEditor(),
			this.locCatCfg);
		this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ovel, true);
		// Forces the table to ask the model for its row count and cells again.
		this.catTbl.revalidate();
		this.catTbl.repaint();
	}

	// usuń kategorie
	protected void delKategorie(int row) {
		// row comes from catTbl.getSelectedRow, so it is -1 when nothing is selected. Reading the
		// item name or deleting the item can throw ProductEditingException; either failure is
		// shown as an error dialog and the table is left as it was.
		try {
			String info = Messages.getInstance().getString("TVEProduct.Czy_na_pewno_usunac_wartosc");
			info += this.prodEditor.getCategoryValuesDefinition().getItemName(row) + " ?";
			if (this.locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProduct.Pytanie"), info) != AnswerType.YES) {
				return;
			}

			this.prodEditor.getCategoryValuesDefinition().deleteItem(row);

			this.catTbl.revalidate();
			this.catTbl.repaint();
		} catch (ProductEditingException e) {
			this.locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProduct.Blad"), e.getMessage(), e);
		}
	}

	/**
	 * Returns a size only when the screen is smaller than 1024x768 in at least one dimension. The
	 * reference size is clamped to the screen and then reduced by 32 by 24. On a large enough
	 * screen it throws instead. For example, an 800x600 screen gives 768x576, a 1366x700 screen
	 * gives 992x676, and a 1280x1024 screen throws EVisualEditingException.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		Dimension dim = this.locUiToolkit.getScreenSize();
		int x = 1024;
		int y = 768;
		boolean ok = true;
		if (x > dim.width) {
			x = dim.width;
			ok = false;
		}
		if (y > dim.height) {
			y = dim.height;
			ok = false;
		}
		x -= 32;
		y -= 24;
		if (!ok) {
			return new Dimension(x, y);
		}
		throw new EVisualEditingException("");
	}

	/**
	 * The main product dialog is always requested as modal.
	 */
	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	/**
	 * null means no preferred location is requested.
	 */
	@Override
	public Point getHintLocation() {
		return null;
	}

	/* Wczytuje nazwy poziomów ceny z konfiguracji listy produktów. */
	protected void loadPriceLevelNames() {
		// Must run before the price labels are built in create, because those labels are made from
		// these names.
		this.price1Name = this.locProdListCfg.getProductGetPrice1Name();
		this.price2Name = this.locProdListCfg.getProductGetPrice2Name();
		this.price3Name = this.locProdListCfg.getProductGetPrice3Name();
		this.price4Name = this.locProdListCfg.getProductGetPrice4Name();
	}

	/**
	 * Builds a titled two-column panel holding a read-only external id field. It also stores that
	 * field in ExtIdTxt, which is what lets accept write the value back. Two components give
	 * componentCount/2 = 1 grid row.
	 */
	protected JPanel createExternalIdPanel(String extId) {
		// external id - tylko do odczytu
		JLabel ExtIdLbl = new JLabel(Messages
				.getInstance()
				.getString("TVEProduct.Zewnetrzny_identyfikator"));
		JPanel ExtIdPan = new JPanel(new SpringLayout());

		this.ExtIdTxt = new JTextField(10);

		ExtIdLbl.setFont(this.locProdListCfg.getLabelFont());
		this.ExtIdTxt.setFont(this.locProdListCfg.getTextFieldFont());
		this.ExtIdTxt.setText(extId);
		this.ExtIdTxt.setEditable(false);

		ExtIdPan.add(ExtIdLbl);
		ExtIdPan.add(this.ExtIdTxt);
		ExtIdPan.setBorder(BorderFactory.createTitledBorder(""));
		TSpringUtilities.makeCompactGrid(ExtIdPan, ExtIdPan.getComponentCount() / 2, 2, 10, 10, 10, 10);

		return ExtIdPan;
	}

	// panel zakładki opis
	private JPanel createOpisTab() {
		// utworzenie i wypełnienie zakładki z opisami produktu
		JPanel OpisTab = new JPanel(new BorderLayout());

		// panel miejsca do wyświetlenia textarea z opisem produktu
		this.descPan = new JPanel(new BorderLayout());
		// aktualna wartość opisu
		this.taDescription1.setText(this.prodEditor.getDescription(1));
		// domyślnie opis 1 jest ustawiony
		this.descPan.add(this.taDescription1, "Center");
		// taDescription tracks whichever area is currently shown; the Tab chain and the Enter
		// guard in setKeyboardContext compare against it. It starts as description 1, matching the
		// preselected radio button.
		this.taDescription = this.taDescription1;
		// dodanie do zakładki
		OpisTab.add(this.descPan, "Center");

		// aktualna wartość opisów
		this.taDescription2.setText(this.prodEditor.getDescription(2));
		this.taDescription3.setText(this.prodEditor.getDescription(3));
		this.taDescription4.setText(this.prodEditor.getDescription(4));
		this.taDescription5.setText(this.prodEditor.getDescription(5));

		// radio buttons do wyboru
		JRadioButton rbDescr1 = new JRadioButton("Opis 1");
		// Each radio button gets a listener carrying its description number; TOpisActionListener
		// swaps the matching area into descPan.
		rbDescr1.addActionListener(new TOpisActionListener(1));
		JRadioButton rbDescr2 = new JRadioButton("Opis 2");
		rbDescr2.addActionListener(new TOpisActionListener(2));
		JRadioButton rbDescr3 = new JRadioButton("Opis 3");
		rbDescr3.addActionListener(new TOpisActionListener(3));
		JRadioButton rbDescr4 = new JRadioButton("Opis 4");
		rbDescr4.addActionListener(new TOpisActionListener(4));
		JRadioButton rbDescr5 = new JRadioButton("Opis 5");
		rbDescr5.addActionListener(new TOpisActionListener(5));

		// The group makes the five buttons mutually exclusive, so exactly one description area is
		// shown at a time.
		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(rbDescr1);
		btnGroup.add(rbDescr2);
		btnGroup.add(rbDescr3);
		btnGroup.add(rbDescr4);
		btnGroup.add(rbDescr5);
		rbDescr1.setSelected(true);

		JPanel radioButtonsPan = new JPanel(new SpringLayout());

		radioButtonsPan.add(rbDescr1);
		radioButtonsPan.add(rbDescr2);
		radioButtonsPan.add(rbDescr3);
		radioButtonsPan.add(rbDescr4);
		radioButtonsPan.add(rbDescr5);

		// One column with one row per radio button, five rows for the five buttons added above.
		TSpringUtilities.makeCompactGrid(radioButtonsPan, radioButtonsPan.getComponentCount(), 1, 10, 10, 10, 10);

		// dodanie do zakładki
		OpisTab.add(radioButtonsPan, "West");

		return OpisTab;
	}

	// panel zakładki Komentarze Gastronomiczne
	private JPanel createGastroCommentsTab() {
		// utworzenie i wypełnienie zakładki z Komentarzami Gastronomicznymi
		JPanel GastroCommentsTab = new JPanel(new BorderLayout());

		// aktualna wartość Komenetarzy Gastronomicznych
		String[] comments = this.prodEditor.getGastroComments();
		// Joins the editor's comment lines with the platform line separator, so that accept can
		// split them back apart. For example, {"A", "B"} becomes "A" + separator + "B", and an
		// empty array gives "".
		String br = System.getProperty("line.separator");
		String text = "";
		for (int i = 0; i < comments.length; i++) {
			if (i > 0) {
				text += br;
			}
			text += comments[i];
		}
		this.taGastroComments.setText(text);

		// dodanie do zakładki
		GastroCommentsTab.add(this.taGastroComments, "Center");

		return GastroCommentsTab;
	}

	/**
	 * Builds the whole form inside the container. The keyboard context comes first because every
	 * virtual key button binds to it. The price level names come next because the price labels use
	 * them. Then the buttons, field panels, dictionary combos, the barcode and category tables,
	 * the tabs and the nested layout are built in turn, and the title is set last. Any failure to
	 * read VAT or unit names aborts with EVisualEditingException.
	 */
	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {

		this.locContext = new TKbdContext();

		this.loadPriceLevelNames();
		this.locCont = container;

		this.locCont.getContentPane().setLayout(new BorderLayout());
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Save button. It has no virtual key of its own; the StdOk key reaches it through the
		// action that setKeyboardContext adds.
		this.okBtn = this.locUiToolkit.createIconedKeyButton(this.locProdListCfg.getIconYes(), ButtonAlignment.ICON_ON_LEFT);
		this.okBtn.setText(Messages.getInstance().getString("TVEProduct.Zapisz"));
		this.okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TVEProduct.this.accept();
			}
		});

		panel.add(this.okBtn);
		this.cancelBtn = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconCancel(),
			ButtonAlignment.ICON_ON_LEFT);
		this.cancelBtn.setVirtualKey(
			this.locStdCancel.getKeyDefinitions(),
			this.locContext,
			this.locStdCancel.getKeyText());
		this.cancelBtn.setText(Messages.getInstance().getString("TVEProduct.Anuluj"));
		// EVisualEditingException from cancel is swallowed, so a failure there leaves the dialog
		// open without a message.
		this.cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					TVEProduct.this.cancel(false);
				} catch (EVisualEditingException e) {
					// ignorowane
				}
			}
		});
		panel.add(this.cancelBtn);
		this.locCont.getContentPane().add(panel, "South");

		JPanel NazwaTxtPan = new JPanel(new SpringLayout());
		JLabel NazwaLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Nazwa") + ":", SwingConstants.LEFT);

		NazwaLbl.setFont(this.locProdListCfg.getLabelFont());
		this.NazwaTxt.setFont(this.locProdListCfg.getTextFieldFont());
		// Every field is loaded from the editor here. From this point on the fields, not the
		// editor, hold the values until accept copies them back.
		this.NazwaTxt.setText(this.prodEditor.getName());

		JLabel NazwaSkrLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Nazwa_skrocona") + ":",
				SwingConstants.LEFT);
		NazwaSkrLbl.setFont(this.locProdListCfg.getLabelFont());
		this.NazwaSkrTxt.setFont(this.locProdListCfg.getTextFieldFont());
		this.NazwaSkrTxt.setText(this.prodEditor.getAbbrevName());

		JPanel PKWiUTxtPan = new JPanel(new SpringLayout());
		JLabel PKWiULbl = new JLabel(Messages.getInstance().getString("TVEProduct.PKWiU"), SwingConstants.LEFT);
		PKWiULbl.setFont(this.locProdListCfg.getLabelFont());
		this.PKWiUTxt.setFont(this.locProdListCfg.getTextFieldFont());
		this.PKWiUTxt.setText(this.prodEditor.getPkwiu());

		DecimalFormatSymbols symbols3 = new DecimalFormatSymbols();
		symbols3.setDecimalSeparator('.');
		NumberFormatter formatFive = new NumberFormatter(new DecimalFormat("0.00", symbols3));
		formatFive.setAllowsInvalid(false);

		DecimalFormatSymbols symbols4 = new DecimalFormatSymbols();
		symbols4.setDecimalSeparator('.');
		NumberFormatter formatSix = new NumberFormatter(new DecimalFormat("0.00", symbols4));
		formatSix.setAllowsInvalid(false);

		DecimalFormatSymbols symbols5 = new DecimalFormatSymbols();
		symbols5.setDecimalSeparator('.');
		NumberFormatter formatSeven = new NumberFormatter(new DecimalFormat("0.00", symbols5));
		formatSeven.setAllowsInvalid(false);

		DecimalFormatSymbols symbols6 = new DecimalFormatSymbols();
		symbols6.setDecimalSeparator('.');
		NumberFormatter formatEight = new NumberFormatter(new DecimalFormat("0.00", symbols6));
		formatEight.setAllowsInvalid(false);

		JLabel Cena4Lbl = new JLabel(this.price4Name + ": ", SwingConstants.LEFT);
		Cena4Lbl.setFont(this.locProdListCfg.getLabelFont());
		this.Cena4Txt.setFont(this.locProdListCfg.getTextFieldFont());
		// Prices are shown with the "0.00" pattern, two decimal places, and right-aligned to read
		// as amounts.
		this.Cena4Txt.setText(this.prodEditor.getPrice4(true).toStringFormatted("0.00"));
		this.Cena4Txt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.Cena4Txt.setEditable(true);
		this.Cena4Txt.setFocusable(true);

		JLabel Cena3Lbl = new JLabel(this.price3Name + ": ", SwingConstants.LEFT);
		Cena3Lbl.setFont(this.locProdListCfg.getLabelFont());
		this.Cena3Txt.setFont(this.locProdListCfg.getTextFieldFont());
		this.Cena3Txt.setText(this.prodEditor.getPrice3(true).toStringFormatted("0.00"));
		this.Cena3Txt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.Cena3Txt.setEditable(true);
		this.Cena3Txt.setFocusable(true);

		JLabel Cena2Lbl = new JLabel(this.price2Name + ": ", SwingConstants.LEFT);
		Cena2Lbl.setFont(this.locProdListCfg.getLabelFont());
		this.Cena2Txt.setFont(this.locProdListCfg.getTextFieldFont());
		this.Cena2Txt.setText(this.prodEditor.getPrice2(true).toStringFormatted("0.00"));
		this.Cena2Txt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.Cena2Txt.setEditable(true);
		this.Cena2Txt.setFocusable(true);

		JLabel Cena1Lbl = new JLabel(this.price1Name + ": ", SwingConstants.LEFT);
		Cena1Lbl.setFont(this.locProdListCfg.getLabelFont());
		this.Cena1Txt.setFont(this.locProdListCfg.getTextFieldFont());
		this.Cena1Txt.setText(this.prodEditor.getPrice1(true).toStringFormatted("0.00"));
		this.Cena1Txt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.Cena1Txt.setVerifyInputWhenFocusTarget(true);
		this.Cena1Txt.setEditable(true);
		this.Cena1Txt.setFocusable(true);

		JLabel CenaMinLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Cena_sprzedazy_min") + ": ",
				SwingConstants.LEFT);
		CenaMinLbl.setFont(this.locProdListCfg.getLabelFont());
		this.CenaMinTxt.setFont(this.locProdListCfg.getTextFieldFont());
		this.CenaMinTxt.setText(this.prodEditor.getPriceMin(true).toStringFormatted("0.00"));
		this.CenaMinTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.CenaMinTxt.setVerifyInputWhenFocusTarget(true);
		this.CenaMinTxt.setEditable(true);
		this.CenaMinTxt.setFocusable(true);

		JLabel CenaEwLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Cena_ewidencyjna") + ": ",
				SwingConstants.LEFT);
		CenaEwLbl.setFont(this.locProdListCfg.getLabelFont());
		this.CenaEwTxt.setFont(this.locProdListCfg.getTextFieldFont());
		// Read with false, matching the flag passed when accept writes the purchase price back.
		this.CenaEwTxt.setText(this.prodEditor.getDefaultPurchasePrice(false).toStringFormatted("0.00"));
		this.CenaEwTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.CenaEwTxt.setVerifyInputWhenFocusTarget(true);
		this.CenaEwTxt.setEditable(true);
		this.CenaEwTxt.setFocusable(true);

		JLabel DodRabatLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Dodatkowy_rabat"), SwingConstants.LEFT);
		DodRabatLbl.setFont(this.locProdListCfg.getLabelFont());
		this.DodRabatTxt.setFont(this.locProdListCfg.getTextFieldFont());
		this.DodRabatTxt.setText(this.prodEditor.getAdditionalDiscount().toStringFormatted("0.00"));
		this.DodRabatTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.DodRabatTxt.setEditable(true);
		this.DodRabatTxt.setFocusable(true);

		JLabel NrDrukarkiWKuchniLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Nr_drukarki_w_kuchni"),
				SwingConstants.LEFT);
		NrDrukarkiWKuchniLbl.setFont(this.locProdListCfg.getLabelFont());
		this.NrDrukarkiWKuchniTxt.setFont(this.locProdListCfg.getTextFieldFont());
		// The printer number is shown as a plain integer, the form in which accept parses it back.
		this.NrDrukarkiWKuchniTxt.setText(Integer.toString(this.prodEditor.getKitchenPrinterNumber()));
		this.NrDrukarkiWKuchniTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		this.NrDrukarkiWKuchniTxt.setEditable(true);
		this.NrDrukarkiWKuchniTxt.setFocusable(true);

		// Partie towaru
		this.czyPartieTowaru = new JCheckBox();
		JLabel czyPartieTowaruLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Czy_partie_towaru"),
				SwingConstants.LEFT);
		czyPartieTowaruLbl.setFont(this.locProdListCfg.getLabelFont());
		this.czyPartieTowaru.setEnabled(true);
		this.czyPartieTowaru.setFocusable(true);
		this.czyPartieTowaru.setSelected(this.prodEditor.isLotControl());

		this.czyAkcyzowy = new JCheckBox();
		JLabel czyAkcyzowyLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Czy_akcyzowy"),
				SwingConstants.LEFT);
		czyAkcyzowyLbl.setFont(this.locProdListCfg.getLabelFont());
		this.czyAkcyzowy.setEnabled(true);
		this.czyAkcyzowy.setFocusable(true);
		this.czyAkcyzowy.setSelected(this.prodEditor.isExisable());

		// Produckt.PriceType
		JLabel PriceTypeLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Status_ceny"),
				SwingConstants.LEFT);
		PriceTypeLbl.setFont(this.locProdListCfg.getLabelFont());

		// The combo items are the definition's domain values, in domain order, so a combo index is
		// a domain index.
		int valCount1 = this.prodEditor.getPriceModifyLevelDefinition().getPropertyDomain().getCount();
		String[] priceModifyLevelName = new String[valCount1];
		for (int i = 0; i < valCount1; i++) {
			priceModifyLevelName[i] = this.prodEditor.getPriceModifyLevelDefinition()
				.getPropertyDomain()
				.getValueAt(i);
		}

		this.cbxPriceModify = new JComboBox(priceModifyLevelName);
		this.cbxPriceModify.setSelectedIndex(this.prodEditor.getPriceModifyLevelDefinition().getValueAsDomainIndex());
		this.cbxPriceModify.setFont(this.locProdListCfg.getTextFieldFont());
		// Writes every selection change into the editor at once. The value is therefore already in
		// the editor before accept, and it is rolled back only by cancelChanges.
		this.cbxPriceModify.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent act) {
				JComboBox jComboBox = (JComboBox) act.getSource();
				TVEProduct.this.prodEditor.getPriceModifyLevelDefinition().setValueAsDomainIndex(
						jComboBox.getSelectedIndex());
			}
		});
		// If the editor's value is not in the domain the selection is -1. Because the listener is
		// already attached, selecting index 0 here also writes index 0 into the editor. An empty
		// domain leaves the combo with no selection.
		if (this.cbxPriceModify.getSelectedIndex() == -1 && valCount1 > 0) {
			this.cbxPriceModify.setSelectedIndex(0);
		}

		// Produckt.ProductType - ProductTypeName
		JPanel TypeTxtPan = new JPanel(new SpringLayout());
		JLabel TypeLbl = new JLabel(
				Messages.getInstance().getString("TVEProduct.Status_produktu"),
				SwingConstants.LEFT);
		TypeLbl.setFont(this.locProdListCfg.getLabelFont());

		int valCount = this.prodEditor.getTypeDefinition().getPropertyDomain().getCount();
		String[] prodTypeName = new String[valCount];
		for (int i = 0; i < valCount; i++) {
			prodTypeName[i] = this.prodEditor.getTypeDefinition().getPropertyDomain().getValueAt(i);
		}
		this.TypeCombo = new JComboBox(prodTypeName);
		// The initial selection is set before the listener is attached, so loading the editor's
		// value does not echo back into it.
		this.TypeCombo.setSelectedIndex(this.prodEditor.getTypeDefinition().getValueAsDomainIndex());
		this.TypeCombo.setFont(this.locProdListCfg.getTextFieldFont());
		this.TypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent act) {
				JComboBox jComboBox = (JComboBox) act.getSource();
				TVEProduct.this.prodEditor.getTypeDefinition().setValueAsDomainIndex(jComboBox.getSelectedIndex());
			}
		});
		// The same fallback as for the price modify combo: with a non-empty domain, an unset type
		// becomes index 0 in both the combo and the editor.
		if (this.TypeCombo.getSelectedIndex() == -1 && valCount > 0) {
			this.TypeCombo.setSelectedIndex(0);
		}
		TypeTxtPan.add(TypeLbl);
		TypeTxtPan.add(this.TypeCombo);

		JLabel VatLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Stawka_Vat"), SwingConstants.LEFT);
		VatLbl.setFont(this.locProdListCfg.getLabelFont());
		valCount = this.prodEditor.getVatRateDefinition().getVatRateListEditor().getCount();
		String[] vatRateList = new String[valCount];

		// A VAT name that cannot be read aborts the whole form with EVisualEditingException, since
		// a missing entry would break the index mapping.
		for (int counter = 0; counter < valCount; counter++) {
			try {
				vatRateList[counter] = this.prodEditor.getVatRateDefinition().getVatRateListEditor().getNameAt(counter);
			} catch (VatRateInvalidParameterException e) {
				throw new EVisualEditingException(e.getMessage(), e);
			}
		}
		this.VatCombo = new JComboBox(vatRateList);
		this.VatCombo.setSelectedIndex(this.prodEditor.getVatRateDefinition().getValueAsListIndex());
		this.VatCombo.setFont(this.locProdListCfg.getTextFieldFont());
		this.VatCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent act) {
				JComboBox jComboBox = (JComboBox) act.getSource();
				TVEProduct.this.prodEditor.getVatRateDefinition().setValueAsListIndex(jComboBox.getSelectedIndex());
			}
		});
		// Falls back to the first VAT rate when the editor has none selected, writing it back
		// through the listener just attached.
		if (this.VatCombo.getSelectedIndex() == -1 & valCount > 0) {
			this.VatCombo.setSelectedIndex(0);
		}

		// Produckt.UnitName
		JLabel JednostkaLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Jednostka"), SwingConstants.LEFT);
		JednostkaLbl.setFont(this.locProdListCfg.getLabelFont());

		valCount = this.prodEditor.getUnitNameDefinition().getUnitNameListEditor().getCount();
		String[] unitNameList = new String[valCount];

		// Unit names are handled like VAT rates: a failed read aborts create.
		for (int counter = 0; counter < valCount; counter++) {
			try {
				unitNameList[counter] = this.prodEditor.getUnitNameDefinition().getUnitNameListEditor().getNameAt(counter);
			} catch (UnitNameInvalidParameterException e) {
				throw new EVisualEditingException(e.getMessage(), e);
			}
		}
		this.JednostkaCombo = new JComboBox(unitNameList);
		this.JednostkaCombo.setSelectedIndex(this.prodEditor.getUnitNameDefinition().getValueAsListIndex());
		this.JednostkaCombo.setFont(this.locProdListCfg.getTextFieldFont());
		this.JednostkaCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent act) {
				JComboBox jComboBox = (JComboBox) act.getSource();
				TVEProduct.this.prodEditor.getUnitNameDefinition().setValueAsListIndex(jComboBox.getSelectedIndex());
			}
		});
		// Falls back to the first unit when the editor has none selected, writing it back through
		// the listener just attached.
		if (this.JednostkaCombo.getSelectedIndex() == -1 & valCount > 0) {
			this.JednostkaCombo.setSelectedIndex(0);
		}

		// Produckt.ProductGroupName
		JLabel ProductGrLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Asortyment"), SwingConstants.LEFT);
		ProductGrLbl.setFont(this.locProdListCfg.getLabelFont());

		valCount = this.prodEditor.getProductGroupDefinition().getProductGroupListEditor().getCount();
		String[] prodGrName = new String[valCount];

		// Unlike VAT and units, an unreadable group name becomes an empty string. The array keeps
		// its length, so combo indices stay aligned with list indices.
		for (int counter = 0; counter < valCount; counter++) {
			try {
				prodGrName[counter] = this.prodEditor
					.getProductGroupDefinition()
					.getProductGroupListEditor()
					.getNameAt(counter);
			} catch (ProductGroupInvalidParameterException e) {
				prodGrName[counter] = "";
			}
		}
		this.ProductGrCombo = new JComboBox(prodGrName);
		// getValueAsListIndex returns an array here; only its first element sets the combo
		// selection.
		this.ProductGrCombo.setSelectedIndex(this.prodEditor.getProductGroupDefinition().getValueAsListIndex()[0]);
		this.ProductGrCombo.setFont(this.locProdListCfg.getTextFieldFont());
		this.ProductGrCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent act) {
				JComboBox jComboBox = (JComboBox) act.getSource();
				TVEProduct.this.prodEditor
					.getProductGroupDefinition()
					.setValueAsListIndex(jComboBox.getSelectedIndex());
			}
		});
		if (this.ProductGrCombo.getSelectedIndex() == -1 & valCount > 0) {
			this.ProductGrCombo.setSelectedIndex(0);
		}

		JLabel OpakowanieLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Opakowanie"), SwingConstants.LEFT);
		OpakowanieLbl.setFont(this.locProdListCfg.getLabelFont());

		this.OpakowanieTxt.setEditable(false);
		this.OpakowanieTxt.setFont(this.locProdListCfg.getTextFieldFont());
		// If the editor has no package, the text field stays empty.
		if (!this.prodEditor.getPackageDef().isNullValue()) {
			this.OpakowanieTxt.setText(this.prodEditor.getPackageDef().getValueAsProduct().getName());
		}

		this.addOpakBtn = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconChoosePackage(),
			ButtonAlignment.ICON_ON_LEFT);
		// Bound to the configuration's list-insert key, so the same key that opens a picker in
		// lists opens the package picker here.
		this.addOpakBtn.setVirtualKey(this.locListInsert.getKeyDefinitions(), this.locContext, this.locListInsert.getKeyText());

		this.addOpakBtn.setText(Messages.getInstance().getString("TVEProduct.Dodaj"));
		this.addOpakBtn.setFocusable(true);
		this.addOpakBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				TVEProduct.this.addOpakowanie();
			}
		});

		this.delOpakBtn = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconClearPackage(),
			ButtonAlignment.ICON_ON_LEFT);
		this.delOpakBtn.setVirtualKey(this.locListDelete.getKeyDefinitions(), this.locContext, this.locListDelete.getKeyText());
		this.delOpakBtn.setText(Messages.getInstance().getString("TVEProduct.Usun"));
		this.delOpakBtn.setFocusable(true);
		this.delOpakBtn.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				TVEProduct.this.delOpakowanie();
			}
		});

		JPanel tabKod = new JPanel(new SpringLayout());

		// The table model wraps the editor's barcode list directly, so additions and deletions
		// made through the list editor show up after a revalidate.
		this.tbl = new JTable(TRetailProductFactory.createBarodeListTableModel(
			this.prodEditor.getBarcodeDefinition().getBarcodeListEditor(),
			this.locUiToolkit.getLog()));
		this.tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.tbl.setPreferredScrollableViewportSize(new Dimension(520, 100));
		this.tbl.setFont(this.locProdListCfg.getFontTable());
		this.tbl.getTableHeader().setFont(this.locProdListCfg.getFontTable());
		JScrollPane sp = new JScrollPane(this.tbl);
		// Column 1 is right-aligned. Column 0 uses a renderer given column index 0 and a localized
		// "new code" text.
		this.tbl.getColumnModel().getColumn(1).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));
		this.tbl.getColumnModel().getColumn(0).setCellRenderer(
			new TCellRenderer(SwingConstants.LEFT, 0, Messages.getInstance().getString("TVEProduct.nowy_kod")));
		this.tbl.getTableHeader().setReorderingAllowed(false);
		this.tbl.getColumnModel().getColumn(0).setPreferredWidth(150);
		this.tbl.getColumnModel().getColumn(1).setPreferredWidth(30);
		this.tbl.getColumnModel().getColumn(2).setPreferredWidth(30);
		// Columns 3 and 4 are accessed only under this flag, so the flag must agree with the
		// columns the factory model actually provides.
		if (this.isPriceLevelAndPriceName) {
			this.tbl.getColumnModel().getColumn(3).setPreferredWidth(150);
			this.tbl.getColumnModel().getColumn(4).setPreferredWidth(30);
			this.tbl.getColumnModel().getColumn(4).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));
		}
		this.tbl.setFont(this.locProdListCfg.getFontTable());

		JTextField tf = new JTextField();
		tf.setHorizontalAlignment(SwingConstants.RIGHT);

		// Column 1 is edited with a plain right-aligned text field.
		DefaultCellEditor cellEd = new DefaultCellEditor(tf);
		this.tbl.getColumnModel().getColumn(1).setCellEditor(cellEd);
		// Repaints the whole container when the barcode table gains focus, so the area around it
		// is redrawn with the new focus state.
		this.tbl.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				if (TVEProduct.this.tbl == e.getSource()) {
					if (TVEProduct.this.locCont != null) {
						TVEProduct.this.locCont.repaint();
					}
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		this.addCode = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconAdd(),
			ButtonAlignment.ICON_ON_LEFT);
		this.addCode.setVirtualKey(this.locBarListInsert.getKeyDefinitions(), this.locContext, this.locBarListInsert.getKeyText());
		this.addCode.setText(Messages.getInstance().getString("TVEProduct.Dodaj"));
		// Opens the barcode sub-dialog on a new item editor from the barcode list, then
		// revalidates the table to pick up the added row. A failure to create the item editor is
		// only printed.
		this.addCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					TVEProductBarCode tepb = new TVEProductBarCode(TVEProduct.this.locUiToolkit);
					TVEProduct.this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tepb, true);
					TVEProduct.this.tbl.revalidate();
				} catch (EBarcodeException e) {
					e.printStackTrace();
				}
			}
		});

		this.editCode = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconEdit(),
			ButtonAlignment.ICON_ON_LEFT);
		this.editCode.setVirtualKey(this.locBarListEdit.getKeyDefinitions(), this.locContext, this.locBarListEdit.getKeyText());
		this.editCode.setText(Messages.getInstance().getString("TVEProduct.Edytuj"));
		// Edits the selected row. The selected row is -1 when nothing is selected; a
		// ProductPropertyNotFoundException from the item lookup is printed and no dialog opens.
		this.editCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				try {
					TVEProductBarCode tepb = new TVEProductBarCode(
							TVEProduct.this.tbl.getSelectedRow(),
							TVEProduct.this.locUiToolkit);
					TVEProduct.this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tepb, true);
					TVEProduct.this.tbl.revalidate();
				} catch (ProductPropertyNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		this.removeCode = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconRemove(),
			ButtonAlignment.ICON_ON_LEFT);
		this.removeCode.setVirtualKey(this.locListDel.getKeyDefinitions(), this.locContext, this.locListDel.getKeyText());
		this.removeCode.setText(Messages.getInstance().getString("TVEProduct.Usun"));
		this.removeCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// At least one barcode must remain. With two codes one can be deleted; with
				// exactly one, the error message is shown instead.
				if (TVEProduct.this.prodEditor.getBarcodeDefinition().getBarcodeListEditor().getCount() > 1) {
					String info = Messages.getInstance().getString("TVEProduct.Czy_na_pewno_usunac_kod");
					// With no row selected, the question and the deletion are both skipped and
					// only the revalidate below runs.
					if (TVEProduct.this.tbl.getSelectedRow() >= 0) {
						try {
							// If the code name cannot be read, the question is still asked,
							// without the name and the trailing " ?".
							info += TVEProduct.this.prodEditor
								.getBarcodeDefinition()
								.getBarcodeListEditor()
								.getItemName(TVEProduct.this.tbl.getSelectedRow()) + " ?";
						} catch (EBarcodeException e) {
							e.printStackTrace();
						}

						if (TVEProduct.this.locUiToolkit.showQuestion(
								Messages.getInstance().getString("TVEProduct.Pytanie"),
								info) != AnswerType.YES) {
							return;
						}

						TVEProduct.this.prodEditor
							.getBarcodeDefinition()
							.getBarcodeListEditor()
							.deleteItem(TVEProduct.this.tbl.getSelectedRow());
					}
					TVEProduct.this.tbl.revalidate();

				} else {
					TVEProduct.this.locUiToolkit.showErrorMessage(
							Messages.getInstance().getString("TVEProduct.Nie_mozna_usnac_kodu"),
							Messages
									.getInstance()
									.getString(
											"TVEProduct.Produkt_powinien_miec_przynajmniej_jeden_kod_kreskowy"));
				}
			}
		});

		sp.getViewport().setBackground(Color.WHITE);

		JPanel btnPane = new JPanel(new SpringLayout());

		btnPane.add(this.addCode);
		btnPane.add(this.editCode);
		btnPane.add(this.removeCode);

		// Three rows, one column: Add, Edit and Remove stacked beside the barcode table.
		TSpringUtilities.makeCompactGrid(btnPane, 3, 1, 1, 1, 1, 1);

		JPanel tableTab = new JPanel(new SpringLayout());

		tableTab.add(sp);
		tableTab.add(btnPane);
		TSpringUtilities.makeCompactGrid(tableTab, 1, 2, 10, 10, 10, 10);

		tabKod.add(tableTab);
		TSpringUtilities.makeCompactGrid(tabKod, 1, 1, 10, 10, 10, 10);

		this.addCatBtn = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconAdd(),
			ButtonAlignment.ICON_ON_LEFT);
		this.addCatBtn.setVirtualKey(this.locCategoryInsert.getKeyDefinitions(), this.locContext, this.locCategoryInsert.getKeyText());
		this.addCatBtn.setText(Messages.getInstance().getString("TVEProduct.Dodaj"));
		this.addCatBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				TVEProduct.this.addKategorie();
			}
		});

		this.delCatBtn = this.locUiToolkit.createIconedKeyButton(
			this.locProdListCfg.getIconRemove(),
			ButtonAlignment.ICON_ON_LEFT);
		this.delCatBtn.setVirtualKey(this.locCategoryDelete.getKeyDefinitions(), this.locContext, this.locCategoryDelete.getKeyText());
		this.delCatBtn.setText(Messages.getInstance().getString("TVEProduct.Usun"));
		this.delCatBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Passes the current selection, possibly -1, on to delKategorie.
				TVEProduct.this.delKategorie(TVEProduct.this.catTbl.getSelectedRow());
			}
		});

		JPanel btnPane2 = new JPanel(new SpringLayout());

		btnPane2.add(this.addCatBtn);
		btnPane2.add(this.delCatBtn);
		TSpringUtilities.makeCompactGrid(btnPane2, 2, 1, 1, 1, 1, 1);

		JPanel catTabTemp = new JPanel(new SpringLayout());

		// Category table model that reads every cell live from the editor. Listener registration
		// is overridden to do nothing, so no table events ever reach the JTable; callers repaint
		// explicitly after changes.
		AbstractTableModel abstractTableModel = new AbstractTableModel() {
			private static final long	serialVersionUID	= 1L;

			String[]					tabVal				= new String[] {
					Messages.getInstance().getString("TVEProduct.Kategoria"),
					Messages.getInstance().getString("TVEProduct.Wartosc")						};

			@Override
			public void addTableModelListener(TableModelListener v) {
			}

			@Override
			public int getColumnCount() {
				return this.tabVal.length;
			}

			@Override
			public String getColumnName(int column) {
				return this.tabVal[column];
			}

			@Override
			public int getRowCount() {
				// Always the current number of category assignments, so rows added or deleted
				// through the editor appear on the next layout pass.
				return TVEProduct.this.prodEditor.getCategoryValuesDefinition().getValuesCount();
			}

			@Override
			public Object getValueAt(int row, int column) {
				// Returns an empty string for rows past the end. getColumnClass relies on this
				// when the table has no rows.
				if (row >= this.getRowCount()) {
					return new String("");
				}

				switch (column) {
					case 0:
						// Column 0 shows the name of the category that owns the row's assigned
						// value.
						return TVEProduct.this.prodEditor
							.getCategoryValuesDefinition()
							.getItemEditor(row)
							.getValueAsCategoryValue()
							.getParentCategory()
							.getName();
					case 1:
						try {
							return TVEProduct.this.prodEditor.getCategoryValuesDefinition().getItemName(row);
						} catch (ProductEditingException e) {
							// An unreadable value name is shown as "??" instead of failing the
							// paint.
							return new String("??");
						}
				}

				return new String("");
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// Only the value column is editable; the category of an existing assignment is
				// fixed.
				if (column == 0) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public void removeTableModelListener(TableModelListener v) {
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				// Stores nothing. The chosen value has already been written to the editor by the
				// comboVal listener, and the fired event reaches no listeners.
				this.fireTableCellUpdated(row, column);
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Derives the class from row 0. With no rows, getValueAt returns "" for row 0, so
				// String is reported. With rows, column 0 is whatever getName returns and column 1
				// is the item name.
				return this.getValueAt(0, columnIndex).getClass();
			}
		};

		this.catTbl = new JTable(abstractTableModel);
		this.catTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.catTbl.setPreferredScrollableViewportSize(new Dimension(200, 100));
		this.catTbl.setFont(this.locProdListCfg.getFontTable());
		this.catTbl.getTableHeader().setFont(this.locProdListCfg.getFontTable());
		JScrollPane sp2 = new JScrollPane(this.catTbl);

		this.catTbl.getTableHeader().setReorderingAllowed(false);
		this.catTbl.getColumnModel().getColumn(1).setCellRenderer(
			new TCellRenderer(SwingConstants.LEFT, 1, Messages.getInstance().getString("TVEProduct.nowa_wartosc")));
		this.catTbl.setRowHeight(20);

		// Builds the category name list from a new category editor's category list, in list order,
		// so a combo index is a list index.
		ICategoryListEditor catListEd = this.prodEditor.getCategoryValuesDefinition().createNewCategoryEditor().getCategoryListEditor();

		valCount = catListEd.getCategoryCount();
		String[] categoryName = new String[valCount];

		for (int iter = 0; iter < valCount; iter++) {
			try {
				categoryName[iter] = catListEd.getItemName(iter);
			} catch (CategoryInvalidParameterException e) {
				// Unreadable names become empty strings so the array stays aligned with the list
				// indices.
				categoryName[iter] = "";
			}
		}

		JLabel catLbl = new JLabel(Messages.getInstance().getString("TVEProduct.Kategorie") + ":", SwingConstants.LEFT);
		catLbl.setFont(this.locProdListCfg.getLabelFont());

		this.comboCat = new JComboBox(categoryName);
		this.comboCat.setFont(this.locProdListCfg.getEditorFormPrimaryButtonFont());
		this.comboCat.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent act) {
				JComboBox jComboBox = (JComboBox) act.getSource();
				// Each selection is written as a list index to a category editor freshly obtained
				// from createNewCategoryEditor.
				TVEProduct.this.prodEditor
					.getCategoryValuesDefinition()
					.createNewCategoryEditor()
					.setValueAsListIndex(jComboBox.getSelectedIndex());
			}

		});
		this.comboCat.setSelectedItem(this.prodEditor
			.getCategoryValuesDefinition()
			.createNewCategoryEditor()
			.getValueAsListIndex());

		this.comboVal = new JComboBox();
		this.comboVal.setFont(this.locProdListCfg.getEditorFormPrimaryButtonFont());
		// Column 1 of catTbl shares comboVal as its editor; MyCellEditor refills it for each row
		// before editing starts.
		this.catTbl.getColumnModel().getColumn(1).setCellEditor(new MyCellEditor(this.comboVal));
		// Fills comboVal for the selected row. Right after construction that is normally -1, which
		// setCategoryValueCombo ignores.
		this.setCategoryValueCombo(this.catTbl.getSelectedRow());
		this.comboVal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent act) {
				// Writes a selection only when it comes from the user; setCategoryValueCombo
				// clears action during its own updates. The target is the row currently selected
				// in catTbl.
				if (TVEProduct.this.action) {
					JComboBox jComboBox = (JComboBox) act.getSource();
					TVEProduct.this.prodEditor
						.getCategoryValuesDefinition()
						.getItemEditor(TVEProduct.this.catTbl.getSelectedRow())
						.setValueAsListIndex(jComboBox.getSelectedIndex());
				}
			}
		});

		sp2.getViewport().setBackground(Color.WHITE);

		JPanel CatTxtPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
		CatTxtPan.add(catLbl);
		CatTxtPan.add(this.comboCat);

		catTabTemp.add(sp2);
		catTabTemp.add(btnPane2);
		TSpringUtilities.makeCompactGrid(catTabTemp, 1, 2, 10, 10, 10, 10);

		this.zakladki = new JTabbedPane();
		this.zakladki.setFont(this.locProdListCfg.getLabelFont());

		// Kody kreskowe
		this.zakladki.addTab(Messages.getInstance().getString("TVEProduct.Kody"), tabKod);
		// Mnemonics are assigned by tab index, so each call has to follow the addTab it belongs
		// to.
		this.zakladki.setMnemonicAt(0, KeyEvent.VK_1);

		// Kategorie
		this.zakladki.addTab(Messages.getInstance().getString("TVEProduct.Kategorie"), catTabTemp);
		this.zakladki.setMnemonicAt(1, KeyEvent.VK_2);

		// Opis
		this.zakladki.addTab(Messages.getInstance().getString("TVEProduct.Opis"), this.createOpisTab());
		this.zakladki.setMnemonicAt(2, KeyEvent.VK_3);

		// Komentarze Gastronomiczne
		this.zakladki.addTab(
			Messages.getInstance().getString("TVEProduct.Atrybuty_Gastronomiczne"),
			this.createGastroCommentsTab());
		this.zakladki.setMnemonicAt(3, KeyEvent.VK_4);

		// Opakowanie
		JPanel OpakowaniePan = new JPanel(new SpringLayout());

		OpakowaniePan.add(this.OpakowanieTxt);
		OpakowaniePan.add(this.addOpakBtn);
		OpakowaniePan.add(this.delOpakBtn);
		// One row: the package text field, then the Add and Remove buttons.
		TSpringUtilities.makeCompactGrid(OpakowaniePan, 1, 3, 1, 1, 1, 1);

		// 1. lewy panel nazwa, ceny
		JPanel pN11 = new JPanel(new SpringLayout());
		pN11.add(NazwaLbl);
		pN11.add(this.NazwaTxt);
		pN11.add(Cena1Lbl);
		pN11.add(this.Cena1Txt);
		pN11.add(Cena2Lbl);
		pN11.add(this.Cena2Txt);
		pN11.add(Cena3Lbl);
		pN11.add(this.Cena3Txt);
		pN11.add(Cena4Lbl);
		pN11.add(this.Cena4Txt);
		pN11.add(CenaMinLbl);
		pN11.add(this.CenaMinTxt);

		if (this.supportPurchasePrice) {
			pN11.add(CenaEwLbl);
			pN11.add(this.CenaEwTxt);
		}

		// fullfill missing cells with empty values
		pN11.add(new JLabel(" "));
		pN11.add(new JLabel(" "));

		TSpringUtilities.makeCompactGrid(pN11, pN11.getComponentCount() / 2, 2, 1, 1, 10, 5);

		// 2. prawy panel: nazwa skrócona, słowniki, PKWiU
		JPanel pN12 = new JPanel(new SpringLayout());
		pN12.add(NazwaSkrLbl);
		pN12.add(this.NazwaSkrTxt);

		pN12.add(TypeLbl);
		pN12.add(this.TypeCombo);
		pN12.add(ProductGrLbl);
		pN12.add(this.ProductGrCombo);
		pN12.add(VatLbl);
		pN12.add(this.VatCombo);
		pN12.add(JednostkaLbl);
		pN12.add(this.JednostkaCombo);
		pN12.add(PriceTypeLbl);
		pN12.add(this.cbxPriceModify);

		pN12.add(PKWiULbl);
		pN12.add(this.PKWiUTxt);
		// Seven label-field pairs: 14 components give 7 rows.
		TSpringUtilities.makeCompactGrid(pN12, pN12.getComponentCount() / 2, 2, 1, 1, 10, 5);

		// 3. wypełnienie lewego i prawego panelu
		JPanel pN1 = new JPanel(new SpringLayout());
		pN1.add(pN11);
		TSpringUtilities.makeCompactGrid(pN1, pN1.getComponentCount(), 1, 1, 1, 10, 10);

		JPanel pN2 = new JPanel(new SpringLayout());
		pN2.add(pN12);
		TSpringUtilities.makeCompactGrid(pN2, pN2.getComponentCount(), 1, 1, 1, 10, 10);

		// 4. połączenie lewego i prawego panelu
		JPanel pL1 = new JPanel(new GridLayout(1, 2));
		pL1.add(pN1);
		pL1.add(pN2);

		JPanel pl2 = new JPanel(new SpringLayout());
		pl2.add(NrDrukarkiWKuchniLbl);
		pl2.add(this.NrDrukarkiWKuchniTxt);

		pl2.add(DodRabatLbl);
		pl2.add(this.DodRabatTxt);

		// One row holding the printer number and extra discount pairs side by side.
		TSpringUtilities.makeCompactGrid(pl2, 1, pl2.getComponentCount(), 1, 1, 10, 10);

		// 5. dolna czesc panelu
		JPanel pLl = new JPanel(new SpringLayout());
		pLl.add(pL1);

		// 5a. opakowanie
		JPanel pL1a = new JPanel(new SpringLayout());
		pL1a.add(OpakowanieLbl);
		pL1a.add(OpakowaniePan);
		TSpringUtilities.makeCompactGrid(pL1a, 1, pL1a.getComponentCount(), 1, 1, 10, 10);
		pLl.add(pL1a);
		pLl.add(pl2);

		// 5b. checkboxes
		JPanel pL1b = new JPanel(new SpringLayout());
		pL1b.add(czyAkcyzowyLbl);
		pL1b.add(this.czyAkcyzowy);

		// The lot-control pair is shown only when the configuration supports lot control, adding
		// two columns to this single row.
		if (this.locIsLotControl) {
			pL1b.add(czyPartieTowaruLbl);
			pL1b.add(this.czyPartieTowaru);
		}

		TSpringUtilities.makeCompactGrid(pL1b, 1, pL1b.getComponentCount(), 1, 1, 10, 10);
		pLl.add(pL1b);

		// Stacks the field panels, package row, printer/discount row and checkbox row, one
		// component per row.
		TSpringUtilities.makeCompactGrid(pLl, pLl.getComponentCount(), 1, 10, 10, 1, 1);

		// 1. dodanie panelu do ramki
		JPanel descrCont = new JPanel(new BorderLayout());
		descrCont.add(pLl, "Center");
		// 2. dodanie External ID, stworzenie panelu
		if (this.prodEditor.isExternalIdSupported()) {
			descrCont.add(this.createExternalIdPanel(this.prodEditor.getExternalId()), "South");
		}

		this.locCont.getContentPane().add(descrCont, "North");
		this.locCont.getContentPane().add(this.zakladki, "Center");

		// The title is the localized "product" prefix followed by the product name as loaded.
		this.locCont.setTitle(Messages.getInstance().getString("TVEProduct.Produkt") + this.prodEditor.getName());
	}

	/**
	 * Always throws, leaving the choice of initial focus to the container.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	/**
	 * Does nothing unless create has already made locContext. It adds two actions and then
	 * installs the context as the keyboard's active context. The Tab binding walks a fixed focus
	 * chain. The StdOk binding clicks Save, except when focus is in a text area.
	 */
	@Override
	public void setKeyboardContext() {
		if (this.locContext != null) {

			this.locContext.addAction(this.locTab.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component component, int keyCode, KeyEvent ke) {
					// Acts only when keyCode equals KeyEvent.KEY_RELEASED, and returns true for
					// any other code as well.
					if (keyCode == KeyEvent.KEY_RELEASED) {
						if (component.equals(TVEProduct.this.NazwaTxt)) {
							TVEProduct.this.NazwaSkrTxt.requestFocus();
						} else if (component.equals(TVEProduct.this.NazwaSkrTxt)) {
							// From the short name, focus jumps to the first price field. This
							// follows the logical order of the data, not the two-column layout.
							TVEProduct.this.Cena1Txt.requestFocus();
						} else if (component.equals(TVEProduct.this.Cena1Txt)) {
							TVEProduct.this.Cena2Txt.requestFocus();
						} else if (component.equals(TVEProduct.this.Cena2Txt)) {
							TVEProduct.this.Cena3Txt.requestFocus();
						} else if (component.equals(TVEProduct.this.Cena3Txt)) {
							TVEProduct.this.Cena4Txt.requestFocus();
						} else if (component.equals(TVEProduct.this.Cena4Txt)) {
							TVEProduct.this.CenaMinTxt.requestFocus();
						} else if (component.equals(TVEProduct.this.CenaMinTxt)) {
							// Without purchase price support the hidden field is skipped. For
							// example, Tab from the minimum price goes straight to the price
							// modify combo.
							if (TVEProduct.this.supportPurchasePrice) {
								TVEProduct.this.CenaEwTxt.requestFocus();
							} else {
								TVEProduct.this.cbxPriceModify.requestFocus();
							}
						} else if (component.equals(TVEProduct.this.CenaEwTxt)) {
							if (TVEProduct.this.supportPurchasePrice) {
								TVEProduct.this.cbxPriceModify.requestFocus();
							}
						} else if (component.equals(TVEProduct.this.cbxPriceModify)) {
							TVEProduct.this.TypeCombo.requestFocus();
						} else if (component.equals(TVEProduct.this.TypeCombo)) {
							TVEProduct.this.VatCombo.requestFocus();
						} else if (component.equals(TVEProduct.this.VatCombo)) {
							TVEProduct.this.PKWiUTxt.requestFocus();
						} else if (component.equals(TVEProduct.this.PKWiUTxt)) {
							TVEProduct.this.JednostkaCombo.requestFocus();
						} else if (component.equals(TVEProduct.this.JednostkaCombo)) {
							TVEProduct.this.ProductGrCombo.requestFocus();
						} else if (component.equals(TVEProduct.this.ProductGrCombo)) {
							TVEProduct.this.addOpakBtn.requestFocus();
						} else if (component.equals(TVEProduct.this.addOpakBtn)) {
							TVEProduct.this.delOpakBtn.requestFocus();
						} else if (component.equals(TVEProduct.this.delOpakBtn)) {
							TVEProduct.this.NrDrukarkiWKuchniTxt.requestFocus();
						} else if (component.equals(TVEProduct.this.NrDrukarkiWKuchniTxt)) {
							TVEProduct.this.DodRabatTxt.requestFocus();
						} else if (component.equals(TVEProduct.this.DodRabatTxt)) {
							// Leaving the discount field switches to tab 0 and focuses the barcode
							// table. The next Tab moves to tab 1 and the category table, then tab
							// 2 and the visible description area, and then back to the name field.
							TVEProduct.this.zakladki.setSelectedIndex(0);
							TVEProduct.this.tbl.requestFocus();
						} else if (component.equals(TVEProduct.this.tbl)) {
							TVEProduct.this.zakladki.setSelectedIndex(1);
							TVEProduct.this.catTbl.requestFocus();
						} else if (component.equals(TVEProduct.this.catTbl)) {
							TVEProduct.this.zakladki.setSelectedIndex(2);
							TVEProduct.this.taDescription.requestFocus();
						} else if (component.equals(TVEProduct.this.taDescription)) {
							TVEProduct.this.NazwaTxt.requestFocus();
						}
					}
					return true;
				}
			});

			this.locContext.addAction(this.locStdOk.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component component, int keyCode, KeyEvent ke) {
					// Returning false leaves the key unhandled by this action while a description
					// or comment area has focus, so the key is not turned into Save there.
					if (component.equals(TVEProduct.this.taDescription)
							|| component.equals(TVEProduct.this.taGastroComments)) {
						return false;
					}
					if (keyCode == KeyEvent.KEY_RELEASED) {
						// Clicking the button reuses its listener, so the keyboard path goes
						// through exactly the same accept logic as the mouse.
						TVEProduct.this.okBtn.doClick();
					}
					return true;
				}
			});

			this.locUiToolkit.getKeyboard().setContext(this.locContext);
		}
	}

	/**
	 * Called at the end of accept and cancel, after the container is closed.
	 */
	@Override
	public void clearKeyboardContext() {
		this.locUiToolkit.getKeyboard().clearContext();
	}

	// wlasna klasa dla buforu barodowego
	private class TBarcodeEventQueue {
		/**
		 * Holds the runnables handed to the event queue but not yet finished. All access is
		 * synchronized, because notifyBarcode adds entries from the caller's thread while each
		 * runnable removes itself on the event dispatch thread.
		 */
		private ArrayList<Runnable> barcodesPending = new ArrayList<Runnable>();

		synchronized void addBarcodeToQueue(Runnable inp) {
			this.barcodesPending.add(inp);
		}

		synchronized void removeBarcodeFromQueue(Runnable inp) {
			this.barcodesPending.remove(inp);
		}

		synchronized boolean anyBarcodeWaitingInQueue() {
			if (this.barcodesPending.size() != 0) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Small non-modal dialog for a single barcode entry: code, multiplier, default flag, name and
	 * price level. While its keyboard context is active it is the only registered barcode
	 * listener, so a scan fills the code field. Edits go to an IBarcodeEditor for an existing row
	 * or a new item, and are committed in accept.
	 */
	protected class TVEProductBarCode implements IVisualEditor, BarcodeListener {
		// kolejka oczekujących kodów kreskowych
		protected TBarcodeEventQueue	barcodesPending	= new TBarcodeEventQueue();

		protected IBarcodeEditor		editor;

		protected IVisualEditorContainer locCont = null;

		protected final IUiToolkit		locUiToolkit;

		protected TIconedKeyButton		okBtn			= null;

		protected TIconedKeyButton		cancelBtn		= null;

		protected JLabel				lKod;

		protected JLabel				lMnoznik;

		protected JLabel				lCzyDomyslny;

		protected JLabel				lNazwa;
		protected JLabel				lPoziomCen;

		protected JTextField			tfKod;

		protected JTextField			tfMnoznik;

		protected JTextField			tfNazwa;

		protected JCheckBox				chbCzyDomyslny;

		protected TKbdContext			locContext;

		protected JSpinner				spPoziomCen;

		protected int					row				= -1;

		/**
		 * Edits an existing entry: row indexes the barcode list, and getItemEditor may throw
		 * ProductPropertyNotFoundException, which the Edit button handler prints.
		 */
		public TVEProductBarCode(int row, IUiToolkit uiToolkit) throws ProductPropertyNotFoundException {
			super();
			this.row = row;
			this.editor = TVEProduct.this.prodEditor
				.getBarcodeDefinition()
				.getBarcodeListEditor()
				.getItemEditor(row);
			this.locUiToolkit = uiToolkit;
		}

		/**
		 * Creates a new entry through the barcode list's createNewItemEditor, which may throw
		 * EBarcodeException.
		 */
		public TVEProductBarCode(IUiToolkit uiToolkit) throws EBarcodeException {
			super();
			this.editor = TVEProduct.this.prodEditor
				.getBarcodeDefinition()
				.getBarcodeListEditor()
				.createNewItemEditor();
			this.locUiToolkit = uiToolkit;
		}

		/**
		 * Closes without calling any cancel method on the barcode editor. Whatever the editor
		 * holds is simply dropped along with the reference.
		 */
		@Override
		public void cancel(boolean silent) throws EVisualEditingException {
			if (this.locCont != null) {
				this.locCont.close();
			}

			this.editor = null;
			this.locCont = null;

			this.clearKeyboardContext();
		}

		@Override
		public void clearKeyboardContext() {
			this.locUiToolkit.getKeyboard().clearContext();
			// Unregisters every barcode listener, not only this one, so scans stop reaching any
			// listener once the sub-dialog goes.
			TVEProduct.this.locBcdReader.removeAllBarcodeListeners();
		}

		@Override
		public void create(IVisualEditorContainer cont) throws EVisualEditingException {
			this.locCont = cont;

			this.locCont.getContentPane().setLayout(new BorderLayout());

			this.locContext = new TKbdContext();

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			this.okBtn = this.locUiToolkit.createIconedKeyButton(
				TVEProduct.this.locProdListCfg.getIconYes(),
				ButtonAlignment.ICON_ON_LEFT);
			// Save is bound to the StdAcceptAll key rather than StdOk, which the parent form maps
			// to its own Save.
			this.okBtn.setVirtualKey(
				TVEProduct.this.locStdAcceptAll.getKeyDefinitions(),
				this.locContext,
				TVEProduct.this.locStdAcceptAll.getKeyText());
			this.okBtn.setText(Messages.getInstance().getString("TVEProduct.Zapisz"));
			this.okBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					TVEProductBarCode.this.accept();
				}
			});

			panel.add(this.okBtn);
			this.cancelBtn = this.locUiToolkit.createIconedKeyButton(
				TVEProduct.this.locProdListCfg.getIconCancel(),
				ButtonAlignment.ICON_ON_LEFT);
			this.cancelBtn.setVirtualKey(
				TVEProduct.this.locStdCancel.getKeyDefinitions(),
				this.locContext,
				TVEProduct.this.locStdCancel.getKeyText());
			this.cancelBtn.setText(Messages.getInstance().getString("TVEProduct.Anuluj"));
			this.cancelBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						TVEProductBarCode.this.cancel(true);
					} catch (EVisualEditingException e) {
						// ignorowane
					}
				}
			});
			panel.add(this.cancelBtn);
			this.locCont.getContentPane().add(panel, "South");

			this.lKod = new JLabel(Messages.getInstance().getString("TVEProduct.Kod"));
			this.lMnoznik = new JLabel(Messages.getInstance().getString("TVEProduct.Mnoznik"));
			this.lCzyDomyslny = new JLabel(Messages.getInstance().getString("TVEProduct.Czy_domyslny"));
			this.lNazwa = new JLabel(Messages.getInstance().getString("TVEProduct.Nazwa"));
			this.lPoziomCen = new JLabel(Messages.getInstance().getString("TVEProduct.Poziom_Cen"));

			this.tfKod = new JTextField();
			this.tfMnoznik = new JTextField();
			this.chbCzyDomyslny = new JCheckBox();
			this.tfNazwa = new JTextField("");
			this.spPoziomCen = new JSpinner();
			// Price level spinner, limited to 1 to 200 in steps of 1, starting at 1 before the
			// editor's level is applied.
			SpinnerNumberModel snm = new SpinnerNumberModel(1, 1, 200, 1);
			this.spPoziomCen.setFont(TVEProduct.this.locProdListCfg.getTextFieldFont());
			this.spPoziomCen.setModel(snm);
			this.spPoziomCen.setToolTipText(Messages.getInstance().getString("TVEProduct.HTML_Poziom_Cen"));

			this.tfKod.setText(this.editor.getCode());
			// The multiplier is shown without trailing zeros, and it is parsed back with
			// createNumber in accept.
			this.tfMnoznik.setText(this.editor.getMultiplier().toStringFormattedNoTrailingZeros(0));
			this.chbCzyDomyslny.setSelected(this.editor.isDefault());
			this.tfNazwa.setText(this.editor.getProductName());
			// An editor level outside 1 to 200 is not accepted by the spinner model.
			this.spPoziomCen.setValue(new Integer(editor.getPriceLevel()));

			JPanel rightPan = new JPanel(new SpringLayout());
			rightPan.add(this.lKod);
			rightPan.add(this.tfKod);
			rightPan.add(this.lMnoznik);
			rightPan.add(this.tfMnoznik);
			rightPan.add(this.lCzyDomyslny);
			rightPan.add(this.chbCzyDomyslny);
			rightPan.add(this.lNazwa);
			rightPan.add(this.tfNazwa);
			rightPan.add(this.lPoziomCen);
			rightPan.add(this.spPoziomCen);

			// Five label-field pairs: 10 components give 5 rows of 2 columns.
			TSpringUtilities.makeCompactGrid(
				rightPan,
				rightPan.getComponentCount() / 2,
				2,
				10,
				10,
				10,
				10);

			this.locCont.getContentPane().add(rightPan, "Center");

			this.locCont.setTitle(Messages.getInstance().getString("TVEProduct.Edycja_kodu"));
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
			return new Dimension(350, 280);
		}

		@Override
		public void onVisibilitySet(boolean setVisible) {
		}

		@Override
		public void setKeyboardContext() {
			if (this.locContext != null) {
				this.locUiToolkit.getKeyboard().setContext(this.locContext);
			}

			// Clears every listener and then registers this dialog, so each scan goes only to the
			// active barcode dialog.
			TVEProduct.this.locBcdReader.removeAllBarcodeListeners();
			TVEProduct.this.locBcdReader.registerBarcodeListener(this);
		}

		/**
		 * Copies the fields into the barcode editor and commits. A bad multiplier or a barcode
		 * error shows a message and returns with the dialog still open. The default flag is only
		 * ever set: leaving the box unchecked does not clear an existing default.
		 */
		protected void accept() {
			try {
				// zapis danych kodu kreskowego
				this.editor.setCode(this.tfKod.getText());
				this.editor.setProductName(this.tfNazwa.getText());
				// The spinner model is built with Integer values, which is what the cast relies
				// on.
				this.editor.setPriceLevel((Integer) this.spPoziomCen.getValue());
				this.editor.setMultiplier(TNumbersFactory.createNumber(this.tfMnoznik.getText()));
				if (this.chbCzyDomyslny.isSelected()) {
					this.editor.setAsDefault();
				}
				this.editor.acceptChanges();
			} catch (NumberFormatException e) {
				this.locUiToolkit.showErrorMessage(
						Messages.getInstance().getString("TVEProduct.Blad_przy_odczycie_mnoznika"),
						Messages.getInstance().getString("TVEProduct.Mnoznik_powinien_byc_liczba"));

				// Returns before closing, so the user can fix the multiplier and save again.
				return;
			} catch (EBarcodeException e) {
				this.locUiToolkit.showErrorMessage(
						Messages.getInstance().getString("TVEProduct.Blad"),
						Messages.getInstance().getString(
								"TVEProduct.Blad_przy_tworzeniu_kodu_kreskowego_dla")
								+ this.tfKod.getText());
				return;
			}

			if (this.locCont != null) {
				this.locCont.close();
			}

			this.locCont = null;

			this.clearKeyboardContext();
		}

		@Override
		public boolean notifyBarcode(final String barcode) {

			// wstrzymanie pobierania kodu barodowego
			TVEProduct.this.locBcdReader.pauseScanner(true);

			// obsługa kodu kreskowego w wątku EDT
			final Runnable barcodeToQueue = new Runnable() {
				@Override
				public void run() {
					// Runs on the event dispatch thread. It sets the code and posts an action
					// event on the field as if Enter had been pressed there. The finally block
					// removes the entry from the pending queue even if an exception interrupts the
					// update.
					try {
						TVEProductBarCode.this.locUiToolkit.getLog().logEvent(
								Level.FINE,
								"TVEProduct.notifyBarcode(): " + barcode);

						TVEProductBarCode.this.tfKod.setText(barcode);
						TVEProductBarCode.this.tfKod.postActionEvent();

						// wznowienie pobierania kodu barodowego
						TVEProduct.this.locBcdReader.pauseScanner(false);
					} finally {
						// usunięcie przeczytanego kodu barodowego z kolejki
						TVEProductBarCode.this.barcodesPending.removeBarcodeFromQueue(this);
					}
				}
			};

			// dodanie kodu barodowego do kolejki
			this.barcodesPending.addBarcodeToQueue(barcodeToQueue);

			// wysłanie kodu barodowego do kolejki EDT
			EventQueue.invokeLater(barcodeToQueue);

			// Always reports the barcode as accepted; it is applied later, on the event thread.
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

	// klasa zdarzenia dla przycisków
	// radio button widoczny i wybrany jest w zależności od zdarzenia
	private class TOpisActionListener implements ActionListener {
		/**
		 * Description number from 1 to 5, fixed per radio button. Any other value swaps nothing,
		 * but the panel is still revalidated and focus still requested.
		 */
		private int	locOpisNr	= 0;

		public TOpisActionListener(int i) {
			this.locOpisNr = i;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Replaces descPan's only child with the chosen area and records it in taDescription.
			// Text typed into the previous area stays in that area, because the components are
			// moved, not cleared.
			switch (this.locOpisNr) {
				case 1:
					TVEProduct.this.descPan.removeAll();
					TVEProduct.this.descPan.add(TVEProduct.this.taDescription1, "Center");
					TVEProduct.this.taDescription = TVEProduct.this.taDescription1;
					break;
				case 2:
					TVEProduct.this.descPan.removeAll();
					TVEProduct.this.descPan.add(TVEProduct.this.taDescription2, "Center");
					TVEProduct.this.taDescription = TVEProduct.this.taDescription2;
					break;
				case 3:
					TVEProduct.this.descPan.removeAll();
					TVEProduct.this.descPan.add(TVEProduct.this.taDescription3, "Center");
					TVEProduct.this.taDescription = TVEProduct.this.taDescription3;
					break;
				case 4:
					TVEProduct.this.descPan.removeAll();
					TVEProduct.this.descPan.add(TVEProduct.this.taDescription4, "Center");
					TVEProduct.this.taDescription = TVEProduct.this.taDescription4;
					break;
				case 5:
					TVEProduct.this.descPan.removeAll();
					TVEProduct.this.descPan.add(TVEProduct.this.taDescription5, "Center");
					TVEProduct.this.taDescription = TVEProduct.this.taDescription5;
					break;
				default:
					break;
			}
			// validate and repaint are needed after removeAll and add, or the old area would stay
			// on screen.
			TVEProduct.this.descPan.validate();
			TVEProduct.this.descPan.repaint();
			TVEProduct.this.taDescription.requestFocusInWindow();
		}

	}

	// edytor komórki wartości kategorii, wypełnia listę wartości dla edytowanego wiersza
	protected class MyCellEditor extends DefaultCellEditor {
		/**
		 * Cell editor for column 1 of catTbl. It reuses the shared comboVal and refills it for the
		 * row being edited before handing it to the table.
		 */
		private static final long	serialVersionUID	= 1L;

		Component					cell				= null;

		public MyCellEditor(JComboBox jComboBox) {
			super(jComboBox);
		}

		@Override
		public Component getTableCellEditorComponent(
				JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {
			// Rebuilds the combo for this row with listener writes suppressed. After that, a user
			// selection is written by the comboVal listener to the row selected in catTbl.
			TVEProduct.this.setCategoryValueCombo(row);
			return super.getComponent();
		}

		@Override
		public Object getCellEditorValue() {
			// Returns the combo's selected item; setValueAt in the model ignores it.
			return super.getCellEditorValue();
		}
	}

	/**
	 * No reaction when the container shows or hides the dialog.
	 */
	@Override
	public void onVisibilitySet(boolean visible) {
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
