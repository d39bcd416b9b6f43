package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.TProductViewTableModel;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.THeaderRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSelectionSwingTable;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Widok edycyjny listy towarów.
 */
class TVEProductList implements IVisualEditor {

	/**
	 * Passed on unchanged to the TVEProduct and TVEGastroZestaw editors opened from this list.
	 */
	IBarcodeReader locBcdReader = null;
	/**
	 * Key bindings copied from columnCfg by both constructors; create and the view builders bind
	 * them to buttons inside locContext.
	 */
	IVirtualKey locStdAcceptAll = null;
	IVirtualKey locStdCancel = null;
	IVirtualKey locStdOk = null;
	IVirtualKey locListInsert = null;
	IVirtualKey locListDelete = null;
	IVirtualKey locAddCat = null;
	IVirtualKey locDelCat = null;
	IVirtualKey locDelAllCat = null;
	IVirtualKey locDelAllCond = null;
	/**
	 * Icons copied from columnCfg; minimarketView also asks the OK and cancel icons for their
	 * size-40 normal and pressed variants.
	 */
	private IVirtualIcon locIconCancel = null;
	private IVirtualIcon locIconYes = null;
	private IVirtualIcon locIconEdit = null;
	private IVirtualIcon locIconClear = null;
	private IVirtualIcon locIconRemove = null;
	private IVirtualIcon locIconAdd = null;
	private IVirtualKey locListEditItem = null;
	private IVirtualKey locTab = null;
	/**
	 * Wersja klasy
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set in create and used by the view builders for content pane and title; it is null before
	 * create and after teardown, which is why cancel and choose test it before calling close.
	 */
	private IVisualEditorContainer locCont = null;
	/**
	 * Owner of the list definition that every filter control and table reads; teardown sets it to
	 * null, after which the category table model reports zero rows.
	 */
	private IProductListEditor locProdListEditor = null;
	/**
	 * Built in the constructor from the list definition; create then applies the column map, the
	 * initial sort and the change listener, and the filter dialogs work on this same instance.
	 */
	private TProductViewTableModel locProdTM = null;// FITLRACJA,SORTOWANIE I
													// ZWCZENIE WARTOSCI
	private TSelectionSwingTable tbl = null;
	/**
	 * Shows one row per category filter item, read live from the list definition on each model
	 * call.
	 */
	private JTable catTbl = null;
	private TIconedKeyButton okBtn = null;
	private TIconedKeyButton cancelBtn = null;
	private TIconedKeyButton clearAllFiltrBtn = null;
	private TIconedKeyButton clearAllCategoryBtn = null;
	private TIconedKeyButton addCatBtn = null;
	private TIconedKeyButton delCatBtn = null;
	/**
	 * Direction of the current sort column: a second click on the same sortable header flips it, a
	 * click on another column resets it to ascending.
	 */
	private boolean SortRosnaco = true;
	/**
	 * One-element array so every THeaderRenderer built in setTable holds the same array; writing
	 * index 0 here changes what they see without rebuilding them.
	 */
	private Integer[] BiezacaKolumna = new Integer[1];
	/**
	 * Per-column header marks: "" for no filter and " *" for a filter; allocated by the
	 * ProductTableModelChangeListener constructor, so it is null until create registers that
	 * listener.
	 */
	private String[] FiltrTab = null;
	/**
	 * Default header renderer captured in setTable and wrapped by each THeaderRenderer.
	 */
	private TableCellRenderer defHeader;
	/**
	 * Search field whose ADocument refuses any insertion that would leave the text matching no row
	 * of the current column.
	 */
	private JTextField SearchFld = null;
	private JLabel SearchLb = null;
	TIconedKeyButton szukajBtn = null;
	private JComboBox TypeCombo = null;
	private JComboBox AsortymentCombo = null;
	/**
	 * Popup with two items, "add condition" and "remove conditions", acting on the column under
	 * punktPopUpMenu.
	 */
	private JPopupMenu popMenu = null;
	/**
	 * Target of the pick in choose mode; the first constructor leaves it null, and choose and
	 * create test it.
	 */
	private IVEProductProperty property = null;
	/**
	 * Point of the last popup trigger, in the coordinates of the table or header that was clicked;
	 * only its x is used to find the column.
	 */
	private Point punktPopUpMenu;
	/**
	 * Kept as a field so setFiltr can clamp the filter dialog's x to the visible right edge.
	 */
	private JScrollPane scrollPane;
	/**
	 * Editor component for the value column of catTbl, refilled for the edited row by
	 * setCategoryValueCombo.
	 */
	private JComboBox comboVal = null;
	private JComboBox comboCat = null;
	/**
	 * Guard read by comboVal's listener: false while setCategoryValueCombo refills the combo, so
	 * those intermediate selections are not written into a filter item.
	 */
	private boolean action = true;
	/**
	 * create selects this index in TypeCombo when locPackageOnly is true, replacing the type read
	 * from the filter.
	 */
	private final int OPAKOWANIE_INX = 2; // Pozycja oznaczenia opakowania
											// zbiorczego w polu "typ".
	private boolean locChoose = false;
	private boolean locPackageOnly = false;
	/**
	 * Besides key bindings and icons this supplies fonts, column widths, justification and the
	 * search column; widths are written back and saved when the table is resized.
	 */
	private IVEProductListConfig columnCfg = null;
	private IVECategoryListConfig locCatCfg = null;
	private IUiToolkit locUiToolkit = null;
	/**
	 * Created anew in each create call; every button registers its keys in it, and
	 * setKeyboardContext adds the Tab action and installs it.
	 */
	private TKbdContext locContext;
    /**
     * Passed on unchanged to the product and set editors.
     */
    private boolean supportPurchasePrice;
    /**
     * When false, the "gastroset" entry is dropped from TypeCombo and posView hides the add-set
     * button.
     */
    private boolean locIsKitchenPrinterAvailable;

	/**
	 * konstruktor przeznaczny dla widoku edycji listy produktow
	 * 
	 * @param locProdListEditor
	 * @param locUiToolkit
	 * @param columnCfg
	 * @param locCatCfg
	 * @param locBcdReader
	 * @param supportPurchasePrice
	 * @param locIsKitchenPrinterAvailable
	 */
	TVEProductList(IUiToolkit locUiToolkit,
			IProductListEditor locProdListEditor,
			IVEProductListConfig columnCfg, IBarcodeReader locBcdReader,
			IVECategoryListConfig locCatCfg, boolean supportPurchasePrice,
			boolean locIsKitchenPrinterAvailable) {
		this.locCatCfg = locCatCfg;
		this.columnCfg = columnCfg;
		this.locUiToolkit = locUiToolkit;
		this.locBcdReader = locBcdReader;

		// A null property together with locChoose false marks edit mode for create, choose and the
		// layout builders.
		property = null;
		this.locProdListEditor = locProdListEditor;
		locChoose = false;
		locPackageOnly = false;

		locStdAcceptAll = columnCfg.getStdAcceptAll();
		locStdCancel = columnCfg.getStdCancel();
		locStdOk = columnCfg.getStdOk();
		locListInsert = columnCfg.getListInsert();
		locListDelete = columnCfg.getListDelete();
		locListEditItem = columnCfg.getListEdit();
		locAddCat = columnCfg.getAddCat();
		locDelCat = columnCfg.getDelCat();
		locDelAllCat = columnCfg.getDelAllCat();
		locDelAllCond = columnCfg.getDelAllCond();
		locIconCancel = columnCfg.getIconCancel();
		locIconYes = columnCfg.getIconYes();
		locIconClear = columnCfg.getIconClear();
		locIconEdit = columnCfg.getIconEdit();
		locIconRemove = columnCfg.getIconRemove();
		locIconAdd = columnCfg.getIconAdd();
		locTab = columnCfg.getTab();

		// The model is not yet usable for the table here; create sets its column map and sort
		// before the JTable is built from it.
		locProdTM = TRetailProductFactory.createProductViewTableModel(this.locProdListEditor
				.getListDefinition());
        this.supportPurchasePrice = supportPurchasePrice;
        this.locIsKitchenPrinterAvailable=locIsKitchenPrinterAvailable;
	}

	/**
	 * konstruktor przeznaczony do wyboru towaru
	 * 
	 * @param property
	 * @param locUiToolkit
	 * @param columnCfg
	 * @param locPackageOnly
	 * @param locCatCfg
	 * @param locBcdReader
	 * @param supportPurchasePrice
	 * @param locIsKitchenPrinterAvailable
	 */
	TVEProductList(IUiToolkit locUiToolkit, IVEProductProperty property,
			boolean locPackageOnly, IVEProductListConfig columnCfg,
			IBarcodeReader locBcdReader, IVECategoryListConfig locCatCfg, boolean supportPurchasePrice, boolean locIsKitchenPrinterAvailable) {
		this.locCatCfg = locCatCfg;
		this.columnCfg = columnCfg;
		this.locUiToolkit = locUiToolkit;
		this.property = property;
		this.locBcdReader = locBcdReader;

		// The list shown is the one the property itself draws its values from, so a selected row
		// index can be handed back to it in choose.
		locProdListEditor = property.getProductListEditor();
		locChoose = true;
		this.locPackageOnly = locPackageOnly;

		locStdAcceptAll = columnCfg.getStdAcceptAll();
		locStdCancel = columnCfg.getStdCancel();
		locStdOk = columnCfg.getStdOk();
		locListInsert = columnCfg.getListInsert();
		locListDelete = columnCfg.getListDelete();
		locListEditItem = columnCfg.getListEdit();
		locAddCat = columnCfg.getAddCat();
		locDelCat = columnCfg.getDelCat();
		locDelAllCat = columnCfg.getDelAllCat();
		locDelAllCond = columnCfg.getDelAllCond();
		locIconCancel = columnCfg.getIconCancel();
		locIconYes = columnCfg.getIconYes();
		locIconClear = columnCfg.getIconClear();
		locIconEdit = columnCfg.getIconEdit();
		locIconRemove = columnCfg.getIconRemove();
		locIconAdd = columnCfg.getIconAdd();
		locTab = columnCfg.getTab();

		// Same model construction as the edit-mode constructor, over the property's list
		// definition.
		locProdTM = TRetailProductFactory.createProductViewTableModel(locProdListEditor.getListDefinition());
        this.supportPurchasePrice = supportPurchasePrice;
        this.locIsKitchenPrinterAvailable = locIsKitchenPrinterAvailable;
	}

	/**
	 * Ustalenie wartosci comboboxa
	 * 
	 * @param row
	 */
	private void setCategoryValueCombo(int row) {
		int i;
		// pobranie definicji filtra
		TableModel values = TCategoryFactory
				.createCategoryValueTableModel(locProdListEditor
						.getListDefinition().getCategoryFilter()
						.getFilterItem(row).getCategoryValueList());
		// Turning the guard off first matters because removeAllItems, addItem and setSelectedIndex
		// on a JComboBox can fire action events; the combo is filled with column 0 of every row of
		// the filter item's value table, then selected at the item's stored list index.
		action = false;
		comboVal.removeAllItems();
		for (i = 0; i < values.getRowCount(); i++)
			comboVal.addItem(values.getValueAt(i, 0));

		// ustalenie wartoci dla combo boxa
		comboVal.setSelectedIndex(locProdListEditor.getListDefinition()
				.getCategoryFilter().getFilterItem(row)
				.getCategoryValueAsListIndex());
		action = true;
	}

	/**
	 * Funkcja zawiera definicje wywolywan dla tabeli
	 */
	private void setTable() {
		// AUTO_RESIZE_OFF keeps the configured preferred widths instead of squeezing columns into
		// the view, so the scroll pane scrolls horizontally.
		tbl.getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tbl.getJTable().getTableHeader().setReorderingAllowed(false);

		// Iterates over the length of the column map, which create has already passed to the
		// model, so the table has at least this many columns; each gets a renderer with the
		// configured justification and width.
		for (int i = 0; i < columnCfg.getColumnsMap().length; i++) {
			tbl.getJTable().getColumnModel().getColumn(i)
					.setCellRenderer(new TCellRenderer(columnCfg.getJustify(i)));
			tbl.getJTable().getColumnModel().getColumn(i).setResizable(true);
			tbl.getJTable().getColumnModel().getColumn(i)
					.setPreferredWidth(columnCfg.getWidth(i));
		}

		// Read before the loop below replaces the per-column header renderers, so each
		// THeaderRenderer wraps the table's default one.
		defHeader = tbl.getJTable().getTableHeader().getDefaultRenderer();

		// Every renderer receives the same BiezacaKolumna and FiltrTab arrays, so marks written
		// later by the change listener appear on the next repaint.
		for (int i = 0; i < tbl.getJTable().getColumnCount(); i++) {
			tbl.getJTable()
					.getTableHeader()
					.getColumnModel()
					.getColumn(i)
					.setHeaderRenderer(
							new THeaderRenderer(defHeader, BiezacaKolumna,
									FiltrTab));
		}
	}

	/**
	 * funkcja uruchamiana gdy uzytkownik wejdzie w jakas kolumne i chce szukac
	 * dowolna wspisywana wartosc
	 */
	private void szukaj(int kolumna) {
		// Columns at or past the table's column count are ignored.
		if (kolumna >= tbl.getJTable().getColumnCount())
			return;

		// The dialog's x is the header's screen x plus the widths of all columns left of the
		// table's selected column; with no selected column (-1) the loop does not run and the
		// dialog opens at the header's left edge.
		Point loc = tbl.getJTable().getTableHeader().getLocationOnScreen();
		for (int i = 0; i < tbl.getJTable().getSelectedColumn(); i++)
			loc.x += tbl.getJTable().getColumnModel().getColumn(i).getWidth();
		// Same argument layout as setFiltr's TVEFiltrProduct call, but the numeric flag is false
		// and the flag after the column name is true.
		IVisualEditor w = TVEProductFactory.createVEFiltrProduct(locUiToolkit,
				locProdTM, kolumna, loc.x, loc.y, false, tbl.getJTable()
						.getColumnName(kolumna), true, columnCfg);

		// The dialog is modal, so this returns only after it closes, and the repaint then shows
		// whatever the dialog changed in locProdTM.
		locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(w, true);
		tbl.getJTable().revalidate();
		tbl.getJTable().repaint();
	}

	/**
	 * funkcja uruchamiana po nacisnieciu klawisza dodajacego nowe pole
	 */
	private void add() {
		// Selected row remembered before the modal editor opens and restored afterwards by index;
		// -1 when nothing is selected.
		int ActPosition = tbl.getJTable().getSelectedRow();
		IProductEditor prodEditor = null;
		TVEProduct w = null;
		try {
			// A fresh item editor from the list editor is edited in TVEProduct, whose second
			// argument is true, as in edit().
			prodEditor = locProdListEditor.createNewItemEditor();
			w = new TVEProduct(locUiToolkit, true, prodEditor, columnCfg,
					locBcdReader, locCatCfg, supportPurchasePrice, locIsKitchenPrinterAvailable);

			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(w, true);
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
			// Selection is restored by row index, not by product, so after the list changes it may
			// point at a different product.
			tbl.selectRow(ActPosition);
		} catch (ProductEditingException e) {
			// When the item editor cannot be created the error text is shown and the table is left
			// untouched.
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEProductList.Blad"),
					e.getMessage(), e);
		}
	}
	private void addZestaw(){
		// Same flow as add(), but the new item is edited in TVEGastroZestaw, which also receives
		// the list editor itself.
		int actPosition = tbl.getJTable().getSelectedRow();
		IProductEditor prodEditor = null;
		TVEGastroZestaw w = null;
		try {
			prodEditor = locProdListEditor.createNewItemEditor();
			w = new TVEGastroZestaw(locUiToolkit, columnCfg,
					locCatCfg, locBcdReader, locProdListEditor, prodEditor, supportPurchasePrice, locIsKitchenPrinterAvailable);

			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(w, true);
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
			tbl.selectRow(actPosition);
		} catch (ProductEditingException e) {
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("TVEProductList.Blad"),
					e.getMessage(), e);
		}
		
	}
	/**
	 * Funkcja uruchamiana gdy przedmiot listy zostanie wybrany
	 * 
	 * @param inx
	 */
	private void choose(int inx) {
		// -1 means no row is selected; the user is told and the window stays open.
		if (inx == -1) {
			locUiToolkit.showInfoMessage(
					Messages.getInstance().getString("TVEProductList.Info"),
					Messages.getInstance().getString(
							"TVEProductList.Nie_wybrano_towaru"));
			return;
		}
		// In choose mode the row index goes to the property; a false return or any exception keeps
		// the window open so the user can pick again.
		if (property != null) {
			try {
				if (!property.setValueAsListIndex(inx))
					return;
			} catch (Exception tpe) {
				locUiToolkit
						.showErrorMessage(
								Messages.getInstance().getString(
										"TVEProductList.Blad"),
								Messages.getInstance()
										.getString(
												"TVEProductList.Blad_podczas_podstawiania_towaru"),
								tpe);
				return;
			}
		} else {
			property = null;
		}

		// Teardown shared with cancel: the data-change listener is removed from the list
		// definition, the editor disposed, the container closed and the fields nulled, then the
		// keyboard context cleared.
		locProdListEditor.getListDefinition().removeTableDataChangeListener();
		locProdListEditor.dispose();
		if (locCont != null)
			locCont.close();
		locProdListEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Funkcja uruchamiana gdy uzytkownik pracuje na widoku edycyjnym towarow i
	 * chce usunac towar z listy
	 * 
	 * @param inx
	 *            - indeks wybranego towaru
	 */
	private void del(int inx) {
		try {
			// The question is the message text followed by the item name and " ?", and nothing is
			// deleted unless the answer is YES.
			String str = Messages.getInstance().getString(
					"TVEProductList.Czy_na_pewno_usunac_towar");
			str += locProdListEditor.getItemName(inx) + " ?";
			if (locUiToolkit.showQuestion(Messages.getInstance().getString(
					"TVEProductList.Pytanie"), str) != IUiToolkit.AnswerType.YES)
				return;
			// A ProductEditingException from the delete is reported below and the table is not
			// refreshed.
			locProdListEditor.deleteItem(inx);
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
			// Selects the row above the deleted one, e.g. deleting row 5 selects row 4; deleting
			// row 0 passes -1.
			tbl.selectRow(inx - 1);
			// Focus returns to the table so its keys and typed search keep working after the
			// dialog.
			tbl.getJTable().requestFocus(true);
		} catch (ProductEditingException pee) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProductList.Blad"), pee.getMessage(), pee);
		}
	}

	/**
	 * Funkcja odpalana przez klawisz dodaj kategorie
	 * 
	 * @param row
	 *            atrybut tabeli odpowiedzialny za wskazanie miejsca ( wiersz)
	 *            tabeli
	 */
	private void addKategorie(int row) {
		// A new filter item is created from the category filter and edited in a modal
		// TVECategoryList; both tables are repainted after it closes because the product rows
		// depend on the category filter.
		IProductTableView.ICategoryFilterItem filteritem = locProdListEditor.getListDefinition()
				.getCategoryFilter().createNewFilterItem();
		TVECategoryList editor = new TVECategoryList(locUiToolkit, filteritem,
				locCatCfg);
		locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(editor, true);
		tbl.getJTable().revalidate();
		tbl.getJTable().repaint();
		catTbl.revalidate();
		catTbl.repaint();

	}

	/**
	 * Funkcja odpalana przez klawisz skasuj wiersz
	 * 
	 * @param row
	 *            atrybut tabeli odpowiedzialny za wskazanie miejsca ( wiersz)
	 *            tabeli
	 */
	private void delKategorie(int row) {
		// Covers both no selection (-1) and an index left stale by an earlier change; the message
		// uses the error title.
		if (row < 0 || row >= catTbl.getRowCount()) {
			locUiToolkit.showInfoMessage(
					Messages.getInstance().getString("TVEProductList.Blad"),
					Messages.getInstance().getString(
							"TVEProductList.Nie_wybrano_kategorii"));
		} else {
			String str = Messages
					.getInstance()
					.getString(
							"TVEProductList.Czy_na_pewno_usunac_wartosc");
			str += locProdListEditor.getListDefinition().getCategoryFilter()
					.getFilterItemName(row)
					+ " ?";
			if (locUiToolkit.showQuestion(Messages.getInstance().getString(
					"TVEProductList.Pytanie"), str) != IUiToolkit.AnswerType.YES)
				return;
			// Runs only after a YES answer; both tables are refreshed because removing a category
			// condition changes which products are listed.
			locProdListEditor.getListDefinition().getCategoryFilter()
					.deleteItem(row);
			catTbl.revalidate();
			catTbl.repaint();
			// Funkcja powoduje przeladowanie zawartosci tabeli
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();

		}
	}

	/**
	 * Funkcja pozwalajaca na edytowanie danego towaru z listy
	 * 
	 * @param row
	 *            element listy, ktory zostanie edytowany
	 */
	private void edit(int row) {

		try {
			// The item's type is checked by domain index: 6 opens TVEGastroZestaw, any other value
			// opens TVEProduct.
			IProductEditor prodEditor = locProdListEditor.getItemEditor(row);
			IVisualEditor w = null;
			if(prodEditor.getTypeDefinition().getValueAsDomainIndex()==6){
				w=new TVEGastroZestaw(locUiToolkit, columnCfg,
						locCatCfg, locBcdReader, locProdListEditor, prodEditor,
						 supportPurchasePrice, locIsKitchenPrinterAvailable);
			}else{
				w=new TVEProduct(locUiToolkit, true, prodEditor, columnCfg,
						locBcdReader, locCatCfg, supportPurchasePrice, locIsKitchenPrinterAvailable);
			}
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(w, true);
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
			// Reselects the edited row by index and returns focus to the table once the modal
			// editor closes.
			tbl.selectRow(row);
			tbl.getJTable().requestFocus(true);
		} catch (ProductEditingException pee) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProductList.Blad"), pee.getMessage(), pee);
		}
	}

	/**
	 * Funkcja zamykajaca edytor listy towarów
	 * 
	 * @param ok
	 *            - ta zmienna jest nieistotna, ale jest wymagana
	 */
	@Override
	public void cancel(boolean ok) throws EVisualEditingException {
		// Same teardown as choose; the ok argument is not read.
		locProdListEditor.getListDefinition().removeTableDataChangeListener();
		locProdListEditor.dispose();
		if (locCont != null)
			locCont.close();
		locProdListEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Funkcja usuwa wszystkie warunki filtrowania kolumn
	 */
	private void clearAllFiltr() {
		// After a YES answer every column filter in the list definition is cleared and the product
		// table repainted.
		String str = Messages.getInstance().getString(
				"TVEProductList.Czy_na_pewno_usunac_wszystkie_warunki");
		if (locUiToolkit.showQuestion(
				Messages.getInstance().getString("TVEProductList.Pytanie"),
				str) != IUiToolkit.AnswerType.YES)
			return;
		locProdListEditor.getListDefinition().clearAllColumnFilters();
		tbl.getJTable().revalidate();
		tbl.getJTable().repaint();
	}

	/**
	 * Funkcja powoduje usuniecie informacji z okna wyboru kategorii
	 */
	private void clearAllKategorie() {
		// After a YES answer the whole category filter is cleared and both tables repainted.
		String str = Messages.getInstance().getString(
				"TVEProductList.Czy_na_pewno_usunac_wszystkie_kategorie");
		if (locUiToolkit.showQuestion(
				Messages.getInstance().getString("TVEProductList.Pytanie"),
				str) != IUiToolkit.AnswerType.YES)
			return;
		locProdListEditor.getListDefinition().getCategoryFilter().clearFilter();
		tbl.getJTable().revalidate();
		tbl.getJTable().repaint();
		catTbl.revalidate();
		catTbl.repaint();
	}

	/**
	 * Funkcja tworzaca nowy edytor w celu filtrowania danych
	 * 
	 * @param kolumna
	 *            - parametr kolumny dla ktorej chcemy dokonac edycji
	 */
	private void setFiltr(int kolumna) {
		// Ignores columns at or past the column count and columns the model does not allow to be
		// filtered.
		if (kolumna >= tbl.getJTable().getColumnCount())
			return;
		if (!locProdTM.isColumnFilterAllowed(kolumna))
			return;
		boolean locNumFiltr = columnCfg.isColumnNumeric(kolumna);
		// x is the header's screen x plus the widths of the columns before kolumna, e.g. header at
		// x 100 with widths 80 and 120 gives 300 for column 2.
		Point loc = tbl.getJTable().getTableHeader().getLocationOnScreen();
		for (int i = 0; i < kolumna; i++)
			loc.x += tbl.getJTable().getColumnModel().getColumn(i).getWidth();
		// Because columns keep their own widths, a column can start beyond the visible area; x is
		// then clamped to the scroll pane's right edge so the dialog stays near the view.
		int right = scrollPane.getLocationOnScreen().x + scrollPane.getWidth();
		if (loc.x > right)
			loc.x = right;
		TVEFiltrProduct w = new TVEFiltrProduct(locUiToolkit, locProdTM,
				kolumna, loc.x, loc.y, locNumFiltr, tbl.getJTable()
						.getColumnName(kolumna), false, columnCfg);

		locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(w, true);
		tbl.getJTable().revalidate();
		tbl.getJTable().repaint();
	}

	/**
	 * Funkcja pozwalajaca wyczyscic warunki filtrowania po danej kolumnie
	 * 
	 * @param kolumna
	 *            - wybrana kolumna w tabeli
	 */
	private void clearFiltr(int kolumna) {
		// Columns at or past the column count are ignored; the question names the column and only
		// YES clears its filters in the model.
		if (kolumna >= tbl.getJTable().getColumnCount())
			return;
		String str = Messages.getInstance().getString(
				"TVEProductList.Czy_na_pewno_usunac_warunki_z_kolumny");
		str += tbl.getJTable().getColumnName(kolumna) + " ?";
		if (locUiToolkit.showQuestion(
				Messages.getInstance().getString("TVEProductList.Pytanie"),
				str) != IUiToolkit.AnswerType.YES)
			return;
		locProdTM.clearFiltersForColumn(kolumna);
		tbl.getJTable().revalidate();
		tbl.getJTable().repaint();
	}

	/**
	 * Funkcja podswietlajaca dany element w zaleznosci od tego co zostalo
	 * wprowadzone do pola szukajka
	 * 
	 * @param search
	 *            wartosc uzywana do wyszukania danej pozycji w tabeli
	 */
	private void setRow(String search) {
		// Looks the text up in the current sort column; with no match (-1) the selection is left
		// unchanged.
		int iRow = locProdTM.searchInColumn(BiezacaKolumna[0], search, false);
		if (iRow >= 0) {
			tbl.selectRow(iRow);
		}
	}

	/******************************************************************
	 * METODY INTERFEJSU
	 ******************************************************************/
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// 750x550 for the POS layout, 785x500 for the minimarket layout.
		Dimension size = null;
		if (columnCfg.isPosView()) {
			size = new Dimension(750, 550);

		} else {
			size = new Dimension(785, 500);
		}
		return size;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return true;
	}

	@Override
	public Point getHintLocation() {
		// Null leaves the container free to place the window.
		return null; // Nie wymuszam pozycji
	}

	@Override
	public void create(IVisualEditorContainer editorContainer)
			throws EVisualEditingException {
		// Built before any button so each setVirtualKey call below can register its key in this
		// context.
		locContext = new TKbdContext();
		locCont = editorContainer;
		
		//
		// przyciski OK
		//
		if (locChoose) {
			// The OK button exists only in choose mode and picks the table's selected row.
			okBtn = locUiToolkit
					.createIconedKeyButton(locIconYes,
							TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext,
					locStdOk.getKeyText());
			okBtn.setText(Messages.getInstance().getString(
					"TVEProductList.Wybierz"));
			okBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					choose(tbl.getJTable().getSelectedRow());
				}
			});
		}

		//
		// przycisk cancel
		//
		cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString(
				"TVEProductList.Wyjscie"));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					cancel(false);
				} catch (EVisualEditingException eve) {
				}
			}
		});

		//
		// filtr TYPU
		//
		final List<Object> list = new ArrayList<Object>();
		// Type names come from the type property's domain, so list index i starts out equal to
		// domain index i.
		int typeCount = locProdListEditor.getListDefinition()
				.getProductTypeFilter().getProductTypeDef()
				.getPropertyDomain().getCount();
		for (int i = 0; i < typeCount; i++) {
			list.add(locProdListEditor.getListDefinition()
					.getProductTypeFilter().getProductTypeDef()
					.getPropertyDomain().getValueAt(i));
		}
		// The entry is removed by equals on the list elements; toArray into String[] requires
		// every domain value to be a String.
		if (!locIsKitchenPrinterAvailable) {
			list.remove("gastroset");
			typeCount = list.size();
		}
		TypeCombo = new JComboBox<String>(list
				.toArray(new String[0]));
		TypeCombo.setFont(columnCfg.getTextFieldFont());
		// Selecting a type writes the combo's index into the type filter as its domain index.
		TypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				locProdListEditor.getListDefinition().getProductTypeFilter()
						.getProductTypeDef()
						.setValueAsDomainIndex(cb.getSelectedIndex());
			}
		});
		// This listener is already attached, and JComboBox fires action events from
		// setSelectedIndex, so the initial selection is written back to the filter too.
		TypeCombo.setSelectedIndex(locProdListEditor.getListDefinition()
				.getProductTypeFilter().getProductTypeDef()
				.getValueAsDomainIndex());
		// When the stored index selects nothing and entries exist, the first entry is selected,
		// which through the listener also sets the filter.
		if (TypeCombo.getSelectedIndex() == -1 & typeCount > 0) {
			TypeCombo.setSelectedIndex(0);
		}

		//
		// filtr ASORTYMENTU
		//
		int cnt = locProdListEditor.getListDefinition()
				.getProductGroupFilter().getProductGroupFilter()
				.getProductGroupListEditor().getCount();
		// A group name that cannot be read becomes "" so combo positions stay aligned with group
		// list indices.
		String[] str = new String[cnt];
		for (int i = 0; i < cnt; i++) {
			try {
				str[i] = locProdListEditor.getListDefinition()
						.getProductGroupFilter().getProductGroupFilter()
						.getProductGroupListEditor().getNameAt(i);
			} catch (ProductGroupInvalidParameterException ppg) {
				str[i] = "";
			}
		}

		// The listener is attached only after the initial selection below, so setting the combo
		// from the filter does not write back into it.
		AsortymentCombo = new JComboBox<String>(str);
		// The filter's list indices come as an array whose first element is selected; null leaves
		// the combo with no selection.
		int tabint[] = locProdListEditor.getListDefinition()
				.getProductGroupFilter().getProductGroupFilter()
				.getValueAsListIndex();
		if (tabint != null)
			AsortymentCombo.setSelectedIndex(tabint[0]);
		else
			AsortymentCombo.setSelectedIndex(-1);
		AsortymentCombo.setFont(columnCfg.getTextFieldFont());
		// Choosing an assortment writes the combo index into the group filter as a list index.
		AsortymentCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				locProdListEditor.getListDefinition().getProductGroupFilter()
						.getProductGroupFilter()
						.setValueAsListIndex(cb.getSelectedIndex());
			}
		});
		//
		// tabela z wybranymi kategoriami
		//
		catTbl = new JTable(new TableModel() {
			// Inline model that reads the list definition on every call and keeps no listeners, so
			// the table updates only through the revalidate and repaint calls made elsewhere.
			String[] tabVal = new String[] {
					Messages.getInstance().getString("TVEProductList.Kategoria"),
					Messages.getInstance().getString("TVEProductList.Wartosc") };

			@Override
			public void addTableModelListener(TableModelListener l) {

			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// With no rows String is reported; otherwise the class of row 0's value, which
				// getValueAt always builds as a String.
				if (0 >= getRowCount())
					return String.class;
				return getValueAt(0, columnIndex).getClass();
			}

			@Override
			public int getColumnCount() {
				return tabVal.length;
			}

			@Override
			public String getColumnName(int columnIndex) {
				return tabVal[columnIndex];
			}

			@Override
			public int getRowCount() {
				// Returns 0 after teardown has nulled the list editor.
				if (locProdListEditor == null)
					return 0;
				return (locProdListEditor.getListDefinition()
						.getCategoryFilter().getCount());

			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Column 0 shows the parent category name of the item's value, column 1 the
				// value's own name, and any other column an empty string.
				switch (columnIndex) {
				case 0:
					return new String(locProdListEditor.getListDefinition()
							.getCategoryFilter().getFilterItem(rowIndex)
							.getCategoryValue().getParentCategory().getName());
				case 1:
					return new String(locProdListEditor.getListDefinition()
							.getCategoryFilter().getFilterItem(rowIndex)
							.getCategoryValue().getName());
				}
				return new String("");

			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {

				// Only the value column is editable; the chosen value is stored by comboVal's
				// action listener, not through setValueAt.
				if (columnIndex == 0)
					return false;
				return true;

			}

			@Override
			public void removeTableModelListener(TableModelListener l) {

			}

			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

			}
		});
		// Single selection because the delete button and the value editor act on one selected row.
		catTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		catTbl.setFont(columnCfg.getFontTable());
		// Five rows of 25 pixels tall and 200 wide; minimarketView later sets it to 200x50.
		catTbl.setPreferredScrollableViewportSize(new Dimension(200, 5 * 25));
		catTbl.setFont(columnCfg.getFontTable());
		catTbl.getTableHeader().setFont(columnCfg.getFontTable()); // parametr
																	// czcionki
																	// listy i
																	// pol
		comboCat = new JComboBox<String>();
		comboCat.setFont(columnCfg.getFontTable());
		comboVal = new JComboBox<String>();
		comboVal.setFont(columnCfg.getEditorFormPrimaryButtonFont());
		// MyCellEditor refills comboVal for the edited row before it is shown.
		catTbl.getColumnModel().getColumn(1)
				.setCellEditor(new MyCellEditor(comboVal));
		comboVal.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Skips events fired while setCategoryValueCombo refills the combo; otherwise the
				// chosen index is stored in the filter item of catTbl's selected row, accepted,
				// and the product table repainted.
				if (action) {
					JComboBox cb = (JComboBox) e.getSource();
					IProductTableView.ICategoryFilterItem citem = locProdListEditor
							.getListDefinition().getCategoryFilter()
							.getFilterItem(catTbl.getSelectedRow());
					citem.setCategoryValueAsListIndex(cb.getSelectedIndex());
					citem.accept();
					tbl.getJTable().revalidate();
					tbl.getJTable().repaint();
				}
			}
		});

		//
		// przyciski obslugi tabeli z kategoriami
		//
		// dodaj kategorie
		addCatBtn = locUiToolkit.createIconedKeyButton(locIconAdd,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addCatBtn.setVirtualKey(locAddCat.getKeyDefinitions(), locContext,
				locAddCat.getKeyText());
		addCatBtn.setText(Messages.getInstance()
				.getString("TVEProductList.Dodaj"));
		addCatBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the selected category row, which addKategorie does not use.
				addKategorie(catTbl.getSelectedRow());
			}
		});
		// skasuj wiersz

		delCatBtn = locUiToolkit.createIconedKeyButton(locIconRemove,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		delCatBtn.setVirtualKey(locDelCat.getKeyDefinitions(), locContext,
				locDelCat.getKeyText());
		delCatBtn.setText(Messages.getInstance()
				.getString("TVEProductList.Usun"));
		delCatBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				delKategorie(catTbl.getSelectedRow());
			}
		});

		// skasuj wszystkie wiersze

		clearAllCategoryBtn = locUiToolkit.createIconedKeyButton(locIconClear,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		clearAllCategoryBtn.setVirtualKey(locDelAllCat.getKeyDefinitions(),
				locContext, locDelAllCat.getKeyText());
		clearAllCategoryBtn.setText(Messages.getInstance().getString(
				"TVEProductList.Usun_wszystkie"));
		clearAllCategoryBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearAllKategorie();
			}
		});

		// usuwanie wszystkich warunkow filtrowania

		clearAllFiltrBtn = locUiToolkit.createIconedKeyButton(locIconClear,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		clearAllFiltrBtn.setVirtualKey(locDelAllCond.getKeyDefinitions(),
				locContext, locDelAllCond.getKeyText());
		clearAllFiltrBtn.setText(Messages.getInstance().getString(
				"TVEProductList.Usun_wszystkie_warunki"));
		clearAllFiltrBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearAllFiltr(); // usuwanie warunków
			}
		});

		// szukanie w liscie towarów

		SearchLb = new JLabel(Messages.getInstance().getString(
				"TVEProductList.Szukaj"));
		SearchLb.setFont(columnCfg.getLabelFont());// ustawienie czcionki pola
													// wyszukiwania
		szukajBtn = locUiToolkit.createIconedKeyButton(locIconEdit,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// Bound to the same key source as the add buttons; the handler opens the search dialog on
		// the configured current column.
		szukajBtn
				.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
						locListInsert.getKeyText());
		szukajBtn.setText(Messages.getInstance().getString(
				"TVEProduct.Kontekst"));
		szukajBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				szukaj(columnCfg.getMappedCurrentColNo());
			}
		});

		SearchFld = new JTextField("", 10);
		SearchFld.setFont(columnCfg.getTextFieldFont());// ustawienie czcionki
														// pola wyszukiwania
		SearchFld.setDocument(new ADocument(SearchFld));
		SearchFld.getDocument().addDocumentListener(new DocListener());

		// -----------------------------------------------tworze menu dla listy

		popMenu = new JPopupMenu();
		JMenuItem mi = new JMenuItem(Messages.getInstance().getString(
				"TVEProductList.dodaj_warunek"));
		mi.addMouseListener(new PopActionListener(0));
		popMenu.add(mi);

		mi = new JMenuItem(Messages.getInstance().getString(
				"TVEProductList.usun_warunki"));
		mi.addMouseListener(new PopActionListener(1));
		popMenu.add(mi);

		// ---dzialanie tabeli z powiazaniem modelu tabeli z metoda Model z bufora ---
		columnCfg.initializeColumns(locProdTM.getAvailableColumns());
		locProdTM.setColumnsMap(columnCfg.getColumnsMap());
		tbl = TSelectionSwingTable.create(locProdTM);
		// Initial sort is ascending on the configured current column.
		BiezacaKolumna[0] = columnCfg.getMappedCurrentColNo();
		locProdTM.sortByColumn(BiezacaKolumna[0], true);
		// Constructing the listener allocates FiltrTab with one slot per model column; this must
		// happen before setTable, which hands FiltrTab to the header renderers.
		locProdTM
				.setTableModelChangeListener(new ProductTableModelChangeListener(
						locProdTM.getColumnCount()));
		tbl.getJTable().setRowHeight(columnCfg.getFontTable().getSize());
		if (locChoose)
			tbl.getJTable().setPreferredScrollableViewportSize(
					new Dimension(600, 400));
		else
			tbl.getJTable().setPreferredScrollableViewportSize(
					new Dimension(800, 550));
		tbl.getJTable().setFont(columnCfg.getFontTable());
		// The effective row height is the table font's point size plus 6, e.g. a 14-point font
		// gives 20-pixel rows.
		tbl.getJTable().setRowHeight(columnCfg.getFontTable().getSize() + 6);
		tbl.getJTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.getJTable().getTableHeader()
				.setFont(columnCfg.getTextFieldFont());

		// The popup listener goes on both the table and its header; columnAtPoint reads only x,
		// which lines up in both, so punktPopUpMenu works from either.
		PopupListener PopListener = new PopupListener(popMenu);
		tbl.getJTable().addMouseListener(PopListener);
		tbl.getJTable().addMouseListener(new TTabMouseListener());
		tbl.getJTable().getTableHeader().addMouseListener(PopListener);
		tbl.getJTable().getTableHeader()
				.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						// Only single clicks sort; the second click of a double click arrives with
						// count 2 and is ignored, so it does not flip the order back.
						if (e.getClickCount() > 1)
							return;
						int kolumna = tbl.getJTable().columnAtPoint(
								e.getPoint());
						// Sortowanie jesli kolumna dopuszcza sortowanie
						if (locProdTM.isColumnSortable(kolumna)) {
							// Clicking column 3 twice sorts it ascending, then descending;
							// clicking column 4 next sorts that ascending, and the chosen column
							// is stored in the configuration as the search column.
							if (BiezacaKolumna[0] == kolumna)
								SortRosnaco = !SortRosnaco;
							else
								SortRosnaco = true;
							BiezacaKolumna[0] = kolumna;
							locProdTM.sortByColumn(kolumna, SortRosnaco);
							tbl.getJTable().revalidate();
							tbl.getJTable().repaint();
							columnCfg.setColumnsSearchBy(BiezacaKolumna[0]);
						}
					}
				});

		tbl.getJTable().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Each column's current width is compared with the configured one; changed widths
				// are stored and the configuration is saved once if any differed.
				boolean locSave = false;
				for (int i = 0; i < tbl.getJTable().getColumnCount(); i++) {
					int ccWidth = tbl.getJTable().getColumnModel()
							.getColumn(i).getWidth();
					if (ccWidth != columnCfg.getWidth(i)) {
						columnCfg.setWidth(i, ccWidth);
						locSave = true;
					}
				}
				if (locSave)
					columnCfg.save();
			}
		});

		tbl.getJTable().addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Backspace on the table removes the last character of the search field through
				// its document, so DocListener searches again with the shorter text.
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE
						&& SearchFld.getText().length() > 0)
					try {
						SearchFld.getDocument().remove(
								SearchFld.getText().length() - 1, 1);
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}

			}

			@Override
			public void keyTyped(KeyEvent e) {
				// Characters typed on the table are appended to the search field through its
				// document, so ADocument's match check and DocListener's search both apply.
				try {
					SearchFld.getDocument().insertString(
							SearchFld.getText().length(),
							Character.toString(e.getKeyChar()), null);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		});

		tbl.getJTable().addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// On focus with no selection and at least one row, the first row is selected so
				// key actions have a target.
				if (tbl.getJTable().getSelectedRow() == -1
						&& tbl.getJTable().getRowCount() > 0) {
					tbl.getJTable().setRowSelectionInterval(0, 0);
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		// Called after the model, map and change listener are set, since it needs the final
		// columns and a non-null FiltrTab.
		setTable();

		// Wraps the table after setTable; the vertical bar is always shown.
		scrollPane = new JScrollPane(tbl.getJTable());
		scrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		if (locPackageOnly) // jesli tylko jednostki zbiorcze to ustawiamy
							// TypeCombo
			TypeCombo.setSelectedIndex(OPAKOWANIE_INX);

		// Chooses between the two layouts from the configuration.
		if (columnCfg.isPosView()) {
			posView();
		} else {
			minimarketView();
		}

		try {
			// In choose mode with a current value, the row at the property's list index is
			// preselected; any failure is printed and ignored.
			if (property != null && !property.isNullValue())
				tbl.selectRow(property.getValueAsListIndex());
		} catch (Exception pp) {
			pp.printStackTrace();
		}
	}

	private void posView() {
		// BorderLayout with buttons south, search, category and filter controls north, the table
		// in the center and, in edit mode, an action column east.
		locCont.getContentPane().setLayout(new BorderLayout());

		// Panel z przyciskami
		FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
		JPanel panel = new JPanel(layout);
		if (locChoose)
			panel.add(okBtn);
		panel.add(cancelBtn);
		locCont.getContentPane().add(panel, BorderLayout.SOUTH);

		// Panel z filtrem

		JLabel TypeLb = new JLabel(Messages.getInstance().getString(
				"TVEProductList.Status"));
		TypeLb.setFont(columnCfg.getLabelFont());

		JLabel CategoryLb = new JLabel(Messages.getInstance().getString(
				"TVEProductList.Asortyment"), SwingConstants.LEFT);
		CategoryLb.setFont(columnCfg.getLabelFont());
		JScrollPane spcat = new JScrollPane(catTbl);
		catTbl.getTableHeader().setReorderingAllowed(false);
		spcat.getViewport().setBackground(Color.WHITE);
		catTbl.setRowHeight(columnCfg.getFontTable().getSize() + 10);
		JPanel catPanel = new JPanel(new SpringLayout());
		catPanel.add(addCatBtn);
		catPanel.add(delCatBtn);
		catPanel.add(clearAllCategoryBtn);
		TSpringUtilities.makeCompactGrid(catPanel, 3, 1, 1, 1, // initX, initY
				1, 1); // xPad, yPad
		JPanel catPanel2 = new JPanel(new SpringLayout());
		catPanel2.add(catPanel);
		catPanel2.add(spcat);
		TSpringUtilities.makeCompactGrid(catPanel2, 1, 2, 1, 1, // initX, initY
				1, 1); // xPad, yPad
		JPanel p21 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p21.add(CategoryLb);
		p21.add(AsortymentCombo);
		JPanel p22 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p22.add(TypeLb);
		p22.add(TypeCombo);
		JPanel p23 = new JPanel(new SpringLayout());
		p23.add(SearchLb);
		p23.add(SearchFld);
		p23.add(szukajBtn);
		p23.add(new JLabel());
		p23.add(new JLabel());
		// One column of five cells: label, field, search button and two empty labels as spacers.
		TSpringUtilities.makeCompactGrid(p23, 5, 1, 1, 1, 10, 10);
		JPanel p24 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p24.add(clearAllFiltrBtn);

		// Two rows of three cells: assortment label, combo and clear-filters button, then type
		// label, combo and an empty label; components added here leave p21, p22 and p24, since a
		// Swing component has only one parent.
		JPanel tmpPanel = new JPanel(new SpringLayout());
		JLabel label = new JLabel();
		tmpPanel.add(CategoryLb);
		tmpPanel.add(AsortymentCombo);
		tmpPanel.add(clearAllFiltrBtn);
		tmpPanel.add(TypeLb);
		tmpPanel.add(TypeCombo);
		tmpPanel.add(label);
		TSpringUtilities.makeCompactGrid(tmpPanel, 2, 3, 1, 1, 10, 10);
		JPanel tmpPanel2 = new JPanel(new SpringLayout());
		tmpPanel2.add(p23);
		tmpPanel2.add(catPanel2);
		tmpPanel2.add(tmpPanel);
		// The search column, the category panel and the filter grid side by side in one row.
		TSpringUtilities.makeCompactGrid(tmpPanel2, 1, 3, 10, 10, 2, 2);
		locCont.getContentPane().add(tmpPanel2, BorderLayout.NORTH);

		// Panel z lista towarów
		JPanel scrollPanel = new JPanel(new SpringLayout());
		scrollPanel.add(scrollPane);
		TSpringUtilities.makeCompactGrid(scrollPanel, 1, 1, 10, 10, 10, 10);
		locCont.getContentPane().add(scrollPanel, BorderLayout.CENTER);
		TSpringUtilities.makeCompactGrid(scrollPanel, 1, 1, 10, 10, 10, 10);
		locCont.getContentPane().add(scrollPanel, BorderLayout.CENTER);

		// Panel z przyciskami prawymi (dodaj, edytuj i usun)
		if (!locChoose) {
			// Edit-mode column with four buttons: add, add set, edit and delete, the last two
			// acting on the selected row.
			JPanel pan = new JPanel(new SpringLayout());
			TIconedKeyButton add = locUiToolkit.createIconedKeyButton(
					locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			add.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
					locListInsert.getKeyText());
			add.setText(Messages.getInstance().getString("TVEProductList.Dodaj"));
			add.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					add();
				}
			});
			TIconedKeyButton addz = locUiToolkit.createIconedKeyButton(
					locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			addz.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
					locListInsert.getKeyText());
			addz.setText(Messages.getInstance().getString("TVEProductList.Dodaj_zestaw"));
			addz.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addZestaw();
				}
			});
			TIconedKeyButton edit = locUiToolkit.createIconedKeyButton(
					locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			edit.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext,
					locListEditItem.getKeyText());
			edit.setText(Messages.getInstance().getString("TVEProductList.Edytuj"));
			edit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					edit(tbl.getJTable().getSelectedRow());
				}
			});
			TIconedKeyButton delete = locUiToolkit.createIconedKeyButton(
					locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			delete.setVirtualKey(locListDelete.getKeyDefinitions(), locContext,
					locListDelete.getKeyText());
			delete.setText(Messages.getInstance().getString("TVEProductList.Usun"));
			delete.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					del(tbl.getJTable().getSelectedRow());
				}
			});
			pan.add(add);
			pan.add(addz);
			pan.add(edit);
			pan.add(delete);
			TSpringUtilities
					.makeCompactGrid(pan, 4, 1, 10, 10, 10, 10);
			// Without a kitchen printer the add-set button is disabled and hidden but keeps its
			// place in the four-row grid.
			if(!locIsKitchenPrinterAvailable){
				addz.setEnabled(false);
				addz.setVisible(false);
			}
			locCont.getContentPane().add(pan, BorderLayout.EAST);
		}
		locCont.setTitle(Messages.getInstance().getString(
				"TVEProductList.Lista_produktow"));
	}

	private void minimarketView() {
		// Icons are set here only, at size 40 for the normal and pressed states.
		if (locChoose) {
			okBtn.setIcon(locIconYes.getIcon(40, false));
			okBtn.setPressedIcon(locIconYes.getIcon(40, true));
		}
		cancelBtn.setIcon(locIconCancel.getIcon(40, false));
		cancelBtn.setPressedIcon(locIconCancel.getIcon(40, true));

		// BorderLayout with search and category controls north, the table in the center and one
		// bottom bar south holding OK, cancel, clear filters, add, edit and delete, the last three
		// regardless of choose mode.
		locCont.getContentPane().setLayout(new BorderLayout());
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		layout.setHgap(1);
		layout.setVgap(1);
		JPanel topPanel = new JPanel(layout);
		if (locChoose)
			topPanel.add(okBtn);
		topPanel.add(cancelBtn);
		topPanel.add(clearAllFiltrBtn);

		JLabel TypeLb = new JLabel(Messages.getInstance().getString(
				"TVEProductList.Typ"));
		TypeLb.setFont(columnCfg.getLabelFont());
		JLabel AsortymentLb = new JLabel(Messages.getInstance().getString(
				"TVEProductList.Asortyment"), SwingConstants.LEFT);
		AsortymentLb.setFont(columnCfg.getLabelFont());
		JScrollPane spcat = new JScrollPane(catTbl);
		catTbl.getTableHeader().setReorderingAllowed(false);
		spcat.getViewport().setBackground(Color.WHITE);
		catTbl.setRowHeight(columnCfg.getFontTable().getSize() + 10);
		// Overrides the 200x125 set in create with a shorter 200x50 viewport.
		catTbl.setPreferredScrollableViewportSize(new Dimension(200, 50));

		JPanel catPanel = new JPanel(new SpringLayout());
		catPanel.add(addCatBtn);
		catPanel.add(delCatBtn);
		catPanel.add(clearAllCategoryBtn);
		TSpringUtilities.makeCompactGrid(catPanel, 3, 1, 1, 1, // initX, initY
				1, 1); // xPad, yPad
		JPanel catPanel2 = new JPanel(new SpringLayout());
		catPanel2.add(catPanel);
		catPanel2.add(spcat);
		TSpringUtilities.makeCompactGrid(catPanel2, 1, 2, 1, 1, // initX, initY
				1, 1); // xPad, yPad

		JPanel p21 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p21.add(AsortymentLb);
		p21.add(AsortymentCombo);

		// Three rows of three cells: search label, field and button; assortment label, combo and a
		// spacer; type label, combo and a spacer; the assortment label and combo move here from
		// p21, since a component has one parent.
		JPanel p23 = new JPanel(new SpringLayout());
		p23.add(SearchLb);
		p23.add(SearchFld);
		p23.add(szukajBtn);
		p23.add(AsortymentLb);
		p23.add(AsortymentCombo);
		p23.add(new JLabel());
		p23.add(TypeLb);
		p23.add(TypeCombo);
		p23.add(new JLabel());
		TSpringUtilities.makeCompactGrid(p23, 3, 3, 1, 1, 1, 1);

		JPanel tmpPanel = new JPanel(new SpringLayout());
		tmpPanel.add(p23);
		tmpPanel.add(catPanel2);
		// The search grid and the category panel side by side.
		TSpringUtilities.makeCompactGrid(tmpPanel, 1, 2, 10, 10, 2, 2);
		locCont.getContentPane().add(tmpPanel, BorderLayout.NORTH);

		FlowLayout botLayout = new FlowLayout(FlowLayout.LEFT);
		botLayout.setHgap(1);
		botLayout.setVgap(1);
		// BorderLayout so the scroll pane fills the whole center area.
		JPanel scrollPanel = new JPanel(new BorderLayout());
		scrollPanel.add(scrollPane, BorderLayout.CENTER);
		locCont.getContentPane().add(scrollPanel, BorderLayout.CENTER);

		TIconedKeyButton add = locUiToolkit.createIconedKeyButton(locIconAdd,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		add.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
				locListInsert.getKeyText());
		add.setText(Messages.getInstance().getString("TVEProductList.Dodaj"));
		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});
		TIconedKeyButton edit = locUiToolkit.createIconedKeyButton(locIconEdit,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		edit.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext,
				locListEditItem.getKeyText());
		edit.setText(Messages.getInstance().getString("TVEProductList.Edytuj"));
		edit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				edit(tbl.getJTable().getSelectedRow());
			}
		});
		TIconedKeyButton delete = locUiToolkit.createIconedKeyButton(
				locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		delete.setVirtualKey(locListDelete.getKeyDefinitions(), locContext,
				locListDelete.getKeyText());
		delete.setText(Messages.getInstance().getString("TVEProductList.Usun"));
		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				del(tbl.getJTable().getSelectedRow());
			}
		});
		topPanel.add(add);
		topPanel.add(edit);
		topPanel.add(delete);
		locCont.getContentPane().add(topPanel, BorderLayout.SOUTH);
		locCont.setTitle(Messages.getInstance().getString(
				"TVEProductList.Lista_produktow"));
	}

	private class TTabMouseListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent e) {
			// A double click edits the selected row in the POS layout and calls choose otherwise,
			// which closes the window after handing the row to the property when there is one.
			if (e.getClickCount() == 2) {
				if (columnCfg.isPosView())
					edit(tbl.getJTable().getSelectedRow());
				else
					choose(tbl.getJTable().getSelectedRow());
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}
	}

	/*********************************************************************************
	 * KLASA PRZEZNACZONA DO OBSLUGI ZDARZEN ZACHODZACYCH NA EDYCJI KOMORKI
	 * TABELI
	 *********************************************************************************/
	class MyCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;
		Component cell = null;

		public MyCellEditor(JComboBox combo) {
			super(combo);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// The row is the category filter item index; the combo is refilled with that item's
			// values and its stored selection before being returned as the editor.
			setCategoryValueCombo(row);
			return super.getComponent();
		}

		@Override
		public Object getCellEditorValue() {
			// The value returned is unused by the model, whose setValueAt does nothing; comboVal's
			// listener has already stored the choice.
			return super.getCellEditorValue();
		}
	}

	/*********************************************************************************
	 * ClasaPrzeznaczona do obslugi menu podrecznego (PopMenu)
	 *********************************************************************************/
	class PopActionListener extends MouseAdapter {
		/**
		 * Menu action: 0 adds a condition, 1 removes conditions, any other value adds; inside this
		 * class the name refers to this field, not to the outer guard flag.
		 */
		int action; // Akcja, ktora serwuje
		// PopAction

		PopActionListener(int action) {
			this.action = action;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			DoPopupAction(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			DoPopupAction(e);
		}

		private void DoPopupAction(MouseEvent e) {
			// The column comes from the point saved when the popup opened, not from this menu
			// event.
			int iCol = tbl.getJTable().columnAtPoint(punktPopUpMenu);
			switch (action) {
			case 0:
				setFiltr(iCol);
				break;

			case 1:
				clearFiltr(iCol);
				break;

			default:
				setFiltr(iCol);
				break;
			}
		}
	}

	/*********************************************************************************
	 * Przeznaczona do obslugi menu podrecznego (PopMenu)
	 *********************************************************************************/
	class PopupListener extends MouseAdapter {
		JPopupMenu popMenu;

		PopupListener(JPopupMenu popM) {
			popMenu = popM;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// Checked on both press and release because platforms differ in which of the two
			// events is the popup trigger.
			if (e.isPopupTrigger()) {
				punktPopUpMenu = e.getPoint();
				popMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// The product table gets the initial focus.
		return tbl.getJTable();
	}

	/*****************************************************************************
	 * KONTEKST KLAWIATURY
	 *****************************************************************************/

	@Override
	public void setKeyboardContext() {
		// Does nothing before create has built locContext; otherwise binds the Tab key definitions
		// and installs the context on the keyboard.
		if (locContext != null) {
			// For key code 402 focus cycles search field, category table, assortment combo, type
			// combo, product table and back to the search field; the action reports true for any
			// code.
			locContext.addAction(locTab.getKeyDefinitions(),
					new IExternalAction() {
						@Override
						public boolean executeAction(Component fa, int keyCode,
								KeyEvent keyEvent) {
							// przejscie fokusu do kolejnego komponentu
							if (keyCode == 402) {
								if (fa.equals(SearchFld))
									catTbl.requestFocus();
								else if (fa.equals(catTbl))
									AsortymentCombo.requestFocus();
								else if (fa.equals(AsortymentCombo))
									TypeCombo.requestFocus();
								else if (fa.equals(TypeCombo))
									tbl.getJTable().requestFocus();
								else if (fa.equals(tbl.getJTable()))
									SearchFld.requestFocus();
							}
							return true;
						}
					});
			locUiToolkit.getKeyboard().setContext(locContext);
		}
	}

	@Override
	public void clearKeyboardContext() {
		// Removes whatever context the keyboard holds; teardown calls this after closing.
		locUiToolkit.getKeyboard().clearContext();
	}

	/*******************************************************************************
	 * KLASA POMOCNICZA - LISTENER DOKUMENTU POLA WYSZUKIWANIA
	 ******************************************************************************/
	private class DocListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				// After an insertion the whole field text is searched in the current column and
				// the first match selected.
				setRow(e.getDocument().getText(0, e.getDocument().getLength()));
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				// Removals are not filtered by ADocument, so shortening the text always runs a new
				// search.
				setRow(e.getDocument().getText(0, e.getDocument().getLength()));
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			try {
				System.out.println("Changed: "
						+ e.getDocument().getText(0, e.getDocument().getLength()));
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}

		}
	}

	/*****************************************************************
	 * LISTENER SZUKAJ
	 ****************************************************************/
	private class ADocument extends PlainDocument {

		private static final long serialVersionUID = 1L;
		private JTextField tf;

		public ADocument(JTextField tf) {
			this.tf = tf;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) {
			// Null text is ignored, as in PlainDocument.
			if (str == null) {
				return;
			}
			// The prospective text is built by inserting at the given offset; if it matches no row
			// the keystroke is dropped, e.g. "ab" stays "ab" when "abx" matches nothing.
			String oldString = tf.getText();
			StringBuffer sb = new StringBuffer(oldString);
			sb.insert(offs, str);
			if (locProdTM.searchInColumn(BiezacaKolumna[0], sb.toString(),
					false) == -1)
				return;

			try {
				super.insertString(offs, str, a);
			} catch (BadLocationException e) {
				e.printStackTrace();
				// A bad offset is printed and logged at INFO, and the text is left unchanged.
				locUiToolkit.getLog().logEvent(Level.INFO, "", e);
			}
		}
	}

	/***************************************************************************
	 * TABLE MODEL CHANGE LISTENER
	 **************************************************************************/

	/**
	 * LISTENER WYWOLYWANY PRZEZ MODEL TABELI {@link TProductViewTableModel}
	 * informuje o tym co ma zostac dokonane w tabeli w zwiazku ze zmiana
	 * tabeli.
	 */
	private class ProductTableModelChangeListener implements
			ITableModelChangeListener {

		private void clearAll() {
			// Blanks every header mark; does nothing before FiltrTab exists.
			if (FiltrTab == null)
				return;
			for (int i = 0; i < FiltrTab.length; i++)
				FiltrTab[i] = "";
		}

		ProductTableModelChangeListener(int fLen) {
			// Allocates FiltrTab with one slot per model column, as counted when create registers
			// this listener.
			FiltrTab = new String[fLen];
			clearAll();
		}

		@Override
		public void clearAllFilters() {
			// Header and body are both revalidated and repainted so the renderers drop the marks
			// and the rows reflect the cleared filters.
			clearAll();
			tbl.getJTable().getTableHeader().revalidate();
			tbl.getJTable().getTableHeader().repaint();
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
		}

		@Override
		public void clearFilter(int column) {
			if (FiltrTab != null) {
				// An empty mark tells the header renderer this column no longer has a filter.
				FiltrTab[column] = "";
			}
			tbl.getJTable().getTableHeader().revalidate();
			tbl.getJTable().getTableHeader().repaint();
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();

		}

		@Override
		public void setFilter(int column) {
			if (FiltrTab != null) {
				// The " *" mark is read by every THeaderRenderer through the shared array.
				FiltrTab[column] = " *";
			}
			tbl.getJTable().getTableHeader().revalidate();
			tbl.getJTable().getTableHeader().repaint();
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();

		}

		@Override
		public void setSort(int column, TableModelColumnSortType sortType) {
			// Sorts started outside header clicks update the shared column and direction, so the
			// next header click toggles from the right state.
			BiezacaKolumna[0] = column;
			if (sortType == TableModelColumnSortType.ASC)
				SortRosnaco = true;
			else
				SortRosnaco = false;
			tbl.getJTable().getTableHeader().revalidate();
			tbl.getJTable().getTableHeader().repaint();
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
		}

		@Override
		public void updateData() {
			// Data changes only need the table body revalidated and repainted, because the header
			// marks stay the same.
			tbl.getJTable().revalidate();
			tbl.getJTable().repaint();
		}
	}
	/*****************************************************************************
	 * METODY @override - POCHODZACE Z INTERFEJSU IVISUALEDITOR
	 ****************************************************************************/
	
	@Override
	public void onVisibilitySet( boolean locVisible ) {
	}

	@Override
	public boolean getHintUndecorated() {
		// The container keeps its normal window decorations.
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		// No component is named for the container to stick to.
		return null;
	}
}
