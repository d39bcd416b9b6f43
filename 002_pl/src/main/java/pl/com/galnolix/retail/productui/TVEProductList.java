/*
 * Shows the product list in a Swing table for three uses: managing products (add, edit, delete,
 * show lots), picking one product into a property, or ticking several products whose ids go back
 * to the caller. The constructors only collect key bindings, icons and flags and build the table
 * model from the editor's list definition. create() then builds the tick-box map keyed by integer
 * product id, the widgets, the table with its listeners, and one of two layouts (posView or
 * minimarketView). Buttons, keys, clicks and the popup menu call private methods that open modal
 * editors or filter dialogs through the UI toolkit and then repaint the table. The sort column and
 * the filter marks are shared with the header renderers through the BiezacaKolumna and FiltrTab
 * arrays. choose(), cancel() and dispose() end a session: in persistent mode the window is only
 * hidden and the column filters cleared, otherwise the list editor is disposed and the container
 * closed.
 */
package pl.com.galnolix.retail.productui;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.checkbox.WebCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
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
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.ProductStockException;
import pl.com.galnolix.retail.product.TProductViewTableModel;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.THeaderRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSelectionSwingTable;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Klasa widoku obsługującego pracownika przy wykonywaniu potencjalnych
 * czynnosci, którymi sa- tworzenie, edytowanie, usuwanie, prszeglądanie und.
 * towarów.
 *
 */
public class TVEProductList implements IVisualEditor {

    /**
     * The suport purchase price.
     */
    private boolean supportPurchasePrice;

    /**
     * The loc is kitchen printer available.
     */
    private boolean locIsKitchenPrinterAvailable;

    /**
     * The loc persistent mode.
     */
    private boolean locPersistentMode = false;
    /**
     * The czy jest jeden.
     */
    private boolean isOnlyOneSelected = false;

    /**
     * The loc bcd reader.
     */
    IBarcodeReader locBcdReader = null;

    /**
     * The loc std accept all.
     */
    IVirtualKey locStdAcceptAll = null;

    /**
     * The loc std accept none.
     */
    IVirtualKey locStdAcceptNone = null;

    /**
     * The loc std cancel.
     */
    IVirtualKey locStdCancel = null;

    /**
     * The loc std ok.
     */
    IVirtualKey locStdOk = null;

    /**
     * The loc list insert.
     */
    IVirtualKey locListInsert = null;

    /**
     * The loc list delete.
     */
    IVirtualKey locListDelete = null;

    /**
     * The loc list show lot.
     */
    IVirtualKey locListShowLot = null;

    /**
     * The loc add cat.
     */
    IVirtualKey locAddCat = null;

    /**
     * The loc del cat.
     */
    IVirtualKey locDelCat = null;

    /**
     * The loc del all cat.
     */
    IVirtualKey locDelAllCat = null;

    /**
     * The loc del all cond.
     */
    IVirtualKey locDelAllCond = null;

    /**
     * The loc icon cancel.
     */
    private IVirtualIcon locIconCancel = null;

    /**
     * The loc icon yes.
     */
    private IVirtualIcon locIconYes = null;

    /**
     * The loc icon edit.
     */
    private IVirtualIcon locIconEdit = null;

    /**
     * The loc icon clear.
     */
    private IVirtualIcon locIconClear = null;

    /**
     * The loc icon remove.
     */
    private IVirtualIcon locIconRemove = null;

    /**
     * The loc icon show lot.
     */
    private IVirtualIcon locIconShowLot = null;

    /**
     * The loc icon add.
     */
    private IVirtualIcon locIconAdd = null;

    /**
     * The loc list edit item.
     */
    private IVirtualKey locListEditItem = null;

    /**
     * The loc tab.
     */
    private IVirtualKey locTab = null;

    /**
     * The loc cont.
     */
    private IVisualEditorContainer locCont = null;

    /**
     * The loc prod list editor.
     */
    private IProductListEditor locProdListEditor = null;

    /**
     * The loc prod tm.
     */
    private TProductViewTableModel locProdTM = null;

    /**
     * The tbl.
     */
    private TSelectionSwingTable tbl = null;

    /**
     * The cat tbl.
     */
    private JTable catTbl = null;

    /**
     * The ok btn.
     */
    private TIconedKeyButton okBtn = null;

    /**
     * The cancel btn.
     */
    private TIconedKeyButton cancelBtn = null;

    /**
     * The clear all filtr btn.
     */
    private TIconedKeyButton clearAllFiltrBtn = null;

    /**
     * The clear all category btn.
     */
    private TIconedKeyButton clearAllCategoryBtn = null;

    /**
     * The add cat btn.
     */
    private TIconedKeyButton addCatBtn = null;

    /**
     * The select all.
     */
    private TIconedKeyButton selectAll = null;

    /**
     * The select none.
     */
    private TIconedKeyButton selectNone = null;

    /**
     * The del cat btn.
     */
    private TIconedKeyButton delCatBtn = null;

    /**
     * The add btn.
     */
    private TIconedKeyButton addBtn = null;

    /**
     * The zestaw btn.
     */
    private TIconedKeyButton zestawBtn = null;

    /**
     * The del btn.
     */
    private TIconedKeyButton delBtn = null;

    /**
     * The show lot btn.
     */
    private TIconedKeyButton showLotBtn = null;

    /**
     * The edit btn.
     */
    private TIconedKeyButton editBtn = null;

    /**
     * The sort rosnaco.
     */
    private boolean SortRosnaco = true; // sortowanie rosnaco

    /**
     * Action that opens the lot view for a product id; when it is null, neither layout adds the
     * lot button to its panel.
     */
    private IVEProductActionShowLot locProductActionShowLot = null;

    /**
     * The biezaca kolumna.
     */
    private Integer[] BiezacaKolumna = new Integer[1];

    /**
     * The filtr tab.
     */
    private String[] FiltrTab = null;

    /**
     * The def header.
     */
    private TableCellRenderer defHeader;

    /**
     * The search fld.
     */
    private JTextField SearchFld = null;

    /**
     * The search lb.
     */
    private JLabel SearchLb = null;

    /**
     * The szukaj btn.
     */
    TIconedKeyButton szukajBtn = null;

    /**
     * The type combo.
     */
    private JComboBox TypeCombo = null;

    /**
     * The asortyment combo.
     */
    private JComboBox AsortymentCombo = null;

    /**
     * The pop menu.
     */
    private JPopupMenu popMenu = null;

    /**
     * The property.
     */
    private IVEProductProperty property = null;

    /**
     * The punkt pop up menu.
     */
    private Point punktPopUpMenu;

    /**
     * The scroll pane.
     */
    private JScrollPane scrollPane;

    /**
     * The combo val.
     */
    private JComboBox comboVal = null;

    /**
     * The combo cat.
     */
    private JComboBox comboCat = null;

    /**
     * The action.
     */
    private boolean action = true;

    /**
     * The Constant OPAKOWANIE_INX.
     */
    private final int OPAKOWANIE_INX = 2;

    /**
     * The loc choose.
     */
    private boolean locChoose = false;

    /**
     * The loc mark.
     */
    private boolean locMark = false;

    /**
     * The loc package only.
     */
    private boolean locPackageOnly = false; // Jeśli prawda to wśwityla albo
    // tylko opakowania albo kompletny asortyment. Jeśli fałsz wyświetlony  bącdzie kompletny asortyment.
    /**
     * The column cfg.
     */
    private IVEProductListConfig columnCfg = null;

    /**
     * The loc cat cfg.
     */
    private IVECategoryListConfig locCatCfg = null;

    /**
     * The loc ui toolkit.
     */
    private IUiToolkit locUiToolkit = null;

    /**
     * The loc context.
     */
    private TKbdContext locContext;

    /**
     * The selected checkbox map.
     */
    private HashMap<Integer, JCheckBox> selectedCheckboxMap = new HashMap<Integer, JCheckBox>();

    /**
     * The product list.
     */
    private ArrayList<UdrIdentifier> productList = null;

    /**
     * The product select name.
     */
    private ArrayList<String> productSelectName = new ArrayList<String>();

    /**
     * The hide asort combo.
     */
    private boolean hideAsortCombo = false;

    /**
     * The loc monitoring.
     */
    private IMonitoring locMonitoring = null;

    /**
     * The id factory.
     */
    private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    /**
     * The is accepted.
     */
    private boolean isAccepted = false;

    /**
     * Konstruktor tworzy instancję obiektu wyświetlającego listę towarów w
     * trybie obsługi magazynu.
     *
     * @param locUiToolkit the loc ui toolkit
     * @param locProdListEditor the loc prod list editor
     * @param columnCfg the column cfg
     * @param locBcdReader the loc bcd reader
     * @param locCatCfg the loc cat cfg
     * @param supportPurchasePrice the support purchase price
     * @param locIsKitchenPrinterAvailable the loc is kitchen printer available
     * @param locMonitoring the loc monitoring
     * @param locProductActionShowLot the loc product action show lot
     */
    TVEProductList(IUiToolkit locUiToolkit,
            IProductListEditor locProdListEditor,
            IVEProductListConfig columnCfg,
            IBarcodeReader locBcdReader,
            IVECategoryListConfig locCatCfg,
            boolean supportPurchasePrice,
            boolean locIsKitchenPrinterAvailable,
            IMonitoring locMonitoring,
            IVEProductActionShowLot locProductActionShowLot) {
        // Management mode: locChoose stays false, so create() builds no choose button and
        // posView() puts the add, edit, delete and lot buttons on the east side. Only this
        // constructor stores a monitoring sink; the other two leave locMonitoring null, and add(),
        // addZestaw() and del() then skip their monitoring events.
        this.locMonitoring = locMonitoring;
        this.locCatCfg = locCatCfg;
        this.columnCfg = columnCfg;
        this.locUiToolkit = locUiToolkit;
        this.locBcdReader = locBcdReader;
        property = null;
        this.locProdListEditor = locProdListEditor;
        this.locChoose = false;
        this.locPackageOnly = false;
        //Pobieranie dozwolonych akcji
        locStdAcceptAll = columnCfg.getStdAcceptAll();
        // Every key binding and icon is read from the column configuration here, and create() and
        // the layout methods call methods on them without null checks, so the configuration has to
        // supply all of them.
        locStdAcceptNone = columnCfg.getSelectNone();
        locStdCancel = columnCfg.getStdCancel();
        locStdOk = columnCfg.getStdOk();
        locListInsert = columnCfg.getListInsert();
        locListDelete = columnCfg.getListDelete();
        locListEditItem = columnCfg.getListEdit();
        locListShowLot = columnCfg.getListShowLot();
        locAddCat = columnCfg.getAddCat();
        locDelCat = columnCfg.getDelCat();
        locDelAllCat = columnCfg.getDelAllCat();
        locDelAllCond = columnCfg.getDelAllCond();
        locIconCancel = columnCfg.getIconCancel();
        locIconYes = columnCfg.getIconYes();
        locIconClear = columnCfg.getIconClear();
        locIconEdit = columnCfg.getIconEdit();
        locIconRemove = columnCfg.getIconRemove();
        locIconShowLot = columnCfg.getIconShowLot();
        locIconAdd = columnCfg.getIconAdd();
        locTab = columnCfg.getTab();

        // The table model is built from the same list definition that the editor's item methods
        // work on, and this class treats a row index of locProdTM and a row index passed to
        // getItemEditor or getItemName as the same row.
        locProdTM = TRetailProductFactory.createProductViewTableModel(
                this.locProdListEditor.getListDefinition());
        this.supportPurchasePrice = supportPurchasePrice;
        this.locIsKitchenPrinterAvailable = locIsKitchenPrinterAvailable;
        // Persistent mode is taken from the configuration: choose() and cancel() then only hide
        // the container and keep the list editor, so the same instance can be shown again.
        locPersistentMode = columnCfg.isListPersistent();
        this.locProductActionShowLot = locProductActionShowLot;
    }

    /**
     * Konstruktor tworzy instancję obiektu wyświetlającego listę towarów w
     * trybie wybierania jednego ze znalezionych towarów.
     *
     * @param locUiToolkit the loc ui toolkit
     * @param property the property
     * @param locPackageOnly the loc package only
     * @param columnCfg the column cfg
     * @param locBcdReader the loc bcd reader
     * @param locCatCfg the loc cat cfg
     * @param supportPurchasePrice the support purchase price
     * @param locIsKitchenPrinterAvailable the loc is kitchen printer available
     * @param locProductActionShowLot the loc product action show lot
     */
    TVEProductList(IUiToolkit locUiToolkit,
            IVEProductProperty property,
            boolean locPackageOnly,
            IVEProductListConfig columnCfg,
            IBarcodeReader locBcdReader,
            IVECategoryListConfig locCatCfg,
            boolean supportPurchasePrice,
            boolean locIsKitchenPrinterAvailable,
            IVEProductActionShowLot locProductActionShowLot) {
        // Single-choice mode: locChoose is true, so a choose button is built and the east
        // management buttons of the POS layout are not, and choose() writes the chosen row back
        // through property.setValueAsListIndex.
        this.locCatCfg = locCatCfg;
        this.columnCfg = columnCfg;
        this.locUiToolkit = locUiToolkit;
        this.property = property;
        this.locBcdReader = locBcdReader;
        // The list editor is taken from the property, so the property must be non-null here.
        locProdListEditor = property.getProductListEditor();
        this.locChoose = true;
        // When set, create() selects OPAKOWANIE_INX in the type combo after its listener is
        // attached, which writes that type into the product type filter.
        this.locPackageOnly = locPackageOnly;
        //Pobieranie dozwolonych akcji
        locStdAcceptAll = columnCfg.getStdAcceptAll();
        locStdAcceptNone = columnCfg.getSelectNone();
        locStdCancel = columnCfg.getStdCancel();
        locStdOk = columnCfg.getStdOk();
        locListInsert = columnCfg.getListInsert();
        locListDelete = columnCfg.getListDelete();
        locListEditItem = columnCfg.getListEdit();
        locListShowLot = columnCfg.getListShowLot();
        locAddCat = columnCfg.getAddCat();
        locDelCat = columnCfg.getDelCat();
        locDelAllCat = columnCfg.getDelAllCat();
        locDelAllCond = columnCfg.getDelAllCond();
        locIconCancel = columnCfg.getIconCancel();
        locIconYes = columnCfg.getIconYes();
        locIconClear = columnCfg.getIconClear();
        locIconEdit = columnCfg.getIconEdit();
        locIconRemove = columnCfg.getIconRemove();
        locIconShowLot = columnCfg.getIconShowLot();
        locIconAdd = columnCfg.getIconAdd();
        locTab = columnCfg.getTab();

        locProdTM = TRetailProductFactory.createProductViewTableModel(
                locProdListEditor.getListDefinition());
        this.supportPurchasePrice = supportPurchasePrice;
        this.locIsKitchenPrinterAvailable = locIsKitchenPrinterAvailable;
        locPersistentMode = columnCfg.isListPersistent();
        this.locProductActionShowLot = locProductActionShowLot;
    }

    /**
     * Konstruktor tworzy instancję obiektu wyświetlającego listę towarów w
     * trybie wybierania wielu towarów.
     *
     * @param locUiToolkit the loc ui toolkit
     * @param locProdListEditor the loc prod list editor
     * @param columnCfg the column cfg
     * @param locBcdReader the loc bcd reader
     * @param locCatCfg the loc cat cfg
     * @param supportPurchasePrice the support purchase price
     * @param locIsKitchenPrinterAvailable the loc is kitchen printer available
     * @param productList the product list
     * @param hideAsortCombo the hide asort combo
     * @param readOnly the read only
     * @param locProductActionShowLot the loc product action show lot
     */
    TVEProductList(IUiToolkit locUiToolkit,
            IProductListEditor locProdListEditor,
            IVEProductListConfig columnCfg,
            IBarcodeReader locBcdReader,
            IVECategoryListConfig locCatCfg,
            boolean supportPurchasePrice,
            boolean locIsKitchenPrinterAvailable,
            ArrayList<UdrIdentifier> productList,
            boolean hideAsortCombo,
            boolean readOnly,
            IVEProductActionShowLot locProductActionShowLot) {
        // Multi-select mode: productList holds the caller's pre-selected ids and later receives
        // the result, locMark makes column 0 a tick-box column, and hideAsortCombo disables the
        // assortment combo. locMonitoring stays null here as well.
        this.locCatCfg = locCatCfg;
        this.columnCfg = columnCfg;
        this.locUiToolkit = locUiToolkit;
        this.locBcdReader = locBcdReader;
        property = null;
        this.locProdListEditor = locProdListEditor;
        this.locChoose = true;
        this.locPackageOnly = false;
        //Pobieranie dozwolonych akcji
        locStdAcceptAll = columnCfg.getStdAcceptAll();
        locStdAcceptNone = columnCfg.getSelectNone();
        locStdCancel = columnCfg.getStdCancel();
        locStdOk = columnCfg.getStdOk();
        locListInsert = columnCfg.getListInsert();
        locListDelete = columnCfg.getListDelete();
        locListEditItem = columnCfg.getListEdit();
        locListShowLot = columnCfg.getListShowLot();
        locAddCat = columnCfg.getAddCat();
        locDelCat = columnCfg.getDelCat();
        locDelAllCat = columnCfg.getDelAllCat();
        locDelAllCond = columnCfg.getDelAllCond();
        locIconCancel = columnCfg.getIconCancel();
        locIconYes = columnCfg.getIconYes();
        locIconClear = columnCfg.getIconClear();
        locIconEdit = columnCfg.getIconEdit();
        locIconRemove = columnCfg.getIconRemove();
        locIconShowLot = columnCfg.getIconShowLot();
        locIconAdd = columnCfg.getIconAdd();
        locTab = columnCfg.getTab();

        locProdTM = TRetailProductFactory.createProductViewTableModel(
                this.locProdListEditor.getListDefinition());
        this.supportPurchasePrice = supportPurchasePrice;
        this.locIsKitchenPrinterAvailable = locIsKitchenPrinterAvailable;
        // The list is kept by reference: setTable() ticks the boxes of the ids it already holds,
        // and choose() clears and refills this same object, so the caller reads the result from
        // the list it passed in.
        this.productList = productList;
        locMark = true;
        this.hideAsortCombo = hideAsortCombo;
        locPersistentMode = columnCfg.isListPersistent();

        this.locProductActionShowLot = locProductActionShowLot;
    }

    /**
     * Set value combo for wybraną ProductCategoryTypeFilterItem kategorię.
     */
    private void setCategoryValueCombo(int index) {
        // Fills comboVal with the values of the category in row index of the category table, then
        // selects the value currently stored in that filter item. MyCellEditor calls this each
        // time the value cell starts editing.
        TableModel valTm = TCategoryFactory.createCategoryValueTableModel(
                locProdListEditor.getListDefinition().getCategoryFilter().getFilterItem(index).getCategoryValueList());

        // The action flag mutes comboVal's listener while refilling; without it removeAllItems,
        // addItem and setSelectedIndex would fire action events that write intermediate selections
        // into the filter item at catTbl's selected row.
        action = false;
        comboVal.removeAllItems();
        for (int i = 0; i < valTm.getRowCount(); i++) {
            comboVal.addItem(valTm.getValueAt(i, 0));
        }
        comboVal.setSelectedIndex(locProdListEditor.getListDefinition().getCategoryFilter().getFilterItem(index).getCategoryValueAsListIndex());
        action = true;
    }

    /**
     * Metoda ustawiająca widok tabeli.
     */
    private void setTable() {
        // Auto-resize is off so each column keeps its configured width, which lets the resize
        // listener in create() compare the actual widths against columnCfg and persist only real
        // changes.
        tbl.getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getJTable().getTableHeader().setReorderingAllowed(false);

        for (int i = 0; i < columnCfg.getColumnsMap().length; i++) {
            // In marking mode column 0 is drawn by TCheckboxRenderer, which shows the tick box of
            // that row's product. Every other column gets a TCellRenderer with the configured
            // justification.
            if (locMark && i == 0) {
                tbl.getJTable().getColumnModel().getColumn(i).setCellRenderer(
                        new TCheckboxRenderer());
            } else {
                tbl.getJTable().getColumnModel().getColumn(i).setCellRenderer(
                        new TCellRenderer(columnCfg.getJustify(i)));
            }
            tbl.getJTable().getColumnModel().getColumn(i).setResizable(true);
            tbl.getJTable().getColumnModel().getColumn(i).setPreferredWidth(
                    columnCfg.getWidth(i));

        }

        // Each header renderer wraps the default one and receives references to the one-element
        // BiezacaKolumna array and to FiltrTab, so later changes to the sort column or to the
        // filter marks show up without new renderers. FiltrTab has to exist at this point, which
        // is why create() installs ProductTableModelChangeListener before it calls setTable().
        defHeader = tbl.getJTable().getTableHeader().getDefaultRenderer(); // dotychczasowy renderer nazw kolumn
        for (int i = 0; i < tbl.getJTable().getColumnCount(); i++) {
            tbl.getJTable().getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(
                    new THeaderRenderer(defHeader, BiezacaKolumna, FiltrTab));
        }

        // Pre-selected ids are ticked through their integer keys. An id with no box in
        // selectedCheckboxMap ends in the catch block, is printed and skipped, and the loop goes
        // on with the next id.
        if (productList != null) {
            for (int i = 0; i < productList.size(); i++) {
                try {
                    int id = idFactory.getIntFromId(productList.get(i));
                    selectedCheckboxMap.get(id).setSelected(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Metoda szukająca.
     *
     * @param con the con
     */
    private void szukaj(int con) {
        // Opens the search dialog for column con; an index at or beyond the column count returns
        // without doing anything.
        if (con >= tbl.getJTable().getColumnCount()) {
            return;
        }

        // The dialog is anchored at the header's screen position, shifted right by the widths of
        // all columns to the left of the table's selected column.
        Point pos = tbl.getJTable().getTableHeader().getLocationOnScreen();
        // przesunięcie do col
        for (int i = 0; i < tbl.getJTable().getSelectedColumn(); i++) {
            pos.x += tbl.getJTable().getColumnModel().getColumn(i).getWidth();
        }

        // The two boolean arguments are false and true, whereas setFiltr() passes the column's
        // numeric flag and false.
        IVisualEditor vep = TVEProductFactory.createVEFiltrProduct(
                locUiToolkit,
                locProdTM,
                con,
                pos.x,
                pos.y,
                false,
                tbl.getJTable().getColumnName(con),
                true,
                columnCfg
        );

        // The modal call blocks until the dialog closes; only then is the table revalidated, so
        // rows changed by the search appear.
        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vep, true);
        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
    }

    /**
     * Metoda metoda dodająca.
     */
    private void add() {
        // The selected row is remembered before the modal editor opens and selected again
        // afterwards, so the cursor stays at the same index when the list grows.
        int row = tbl.getJTable().getSelectedRow();
        try {
            // A fresh item editor from the list editor is handed to TVEProduct; a
            // ProductEditingException from either step lands in the catch block and is shown as an
            // error dialog.
            IProductEditor editor = locProdListEditor.createNewItemEditor();
            TVEProduct vep = new TVEProduct(
                    locUiToolkit,
                    true,
                    editor,
                    columnCfg,
                    locBcdReader,
                    locCatCfg,
                    supportPurchasePrice,
                    locIsKitchenPrinterAvailable,
                    locMonitoring,
                    false,
                    true);

            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vep, true);

            // The add event is recorded with the new editor's id once the modal dialog returns; it
            // is skipped in the modes that leave locMonitoring null.
            if (locMonitoring != null) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        editor.getId(),
                        TVEProductFactory.TMonProductTableTypes.product,
                        TVEProductFactory.TMonProductOperationTypes.productAdd, "");
            }

            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
            tbl.selectRow(row);
        } catch (ProductEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Metoda metoda dodająca.
     */
    private void addZestaw() {
        // Same flow as add(), but the new item is edited in TVEGastroZestaw, which also receives
        // the list editor. The dialog itself gets null for monitoring, and the event recorded here
        // is tagged as a gastro set add.
        int row = tbl.getJTable().getSelectedRow();
        try {
            IProductEditor editor = locProdListEditor.createNewItemEditor();
            TVEGastroZestaw vep = new TVEGastroZestaw(
                    locUiToolkit,
                    columnCfg,
                    locCatCfg,
                    locBcdReader,
                    locProdListEditor,
                    editor,
                    supportPurchasePrice,
                    locIsKitchenPrinterAvailable,
                    null);

            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vep, true);

            if (locMonitoring != null) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        editor.getId(),
                        TVEProductFactory.TMonProductTableTypes.product,
                        TVEProductFactory.TMonProductOperationTypes.gastroSetAdd, "");
            }

            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
            tbl.selectRow(row);
        } catch (ProductEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Metoda wybierająca.
     *
     * @param currentRow aktualnie zaznaczony wiersz w tabeli
     */
    private void choose(int currentRow) {
        // When single selection is enforced, more than one ticked box stops the choice with an
        // info message and leaves the window open; zero or one tick passes on.
        if (isOnlyOneSelected) {
            int ilosc = 0;
            for (JCheckBox checkBox : selectedCheckboxMap.values()) {
                if (checkBox.isSelected()) {
                    ilosc += 1;
                }
            }
            if (ilosc > 1) {
                locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEProductList.Info"),
                        Messages.getInstance().getString("TVEProductList.Wymagane_jest_wybranie_jednego_towaru"));
                return;
            }
        }
        // The results are rebuilt from scratch: the name list in every mode, the id list only in
        // marking mode, where the integer key of each ticked box is turned back into an id. When a
        // row cannot be found for an id, its name is skipped with a stack trace but the id stays
        // in the list, so the two lists can differ in length.
        productSelectName.clear();
        if (productList != null) {
            productList.clear();
            // HashMap iteration order follows hashing, not table order, so the returned ids come
            // in no particular order.
            for (Map.Entry<Integer, JCheckBox> entry : selectedCheckboxMap.entrySet()) {
                IProductTableView pv = locProdListEditor.getListDefinition();
                UdrIdentifier id;
                if (entry.getValue().isSelected()) {
                    id = idFactory.createFromInt(entry.getKey());
                    productList.add(id);
                    try {
                        int productRow = pv.getIndexById(id);
                        productSelectName.add(pv.getProductName(productRow));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The row check comes after the lists are rebuilt, so in marking mode the ticked ids are
        // already stored when no row is selected and the method returns with an info message.
        if (currentRow == -1) {
            locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEProductList.Info"),
                    Messages.getInstance().getString("TVEProductList.Nie_wybrano_towaru"));
            return;
        }

        // In single-choice mode the property decides. A false return keeps the window open, a
        // stock shortage shows its own message, and any other exception shows a generic
        // substitution error. In all three cases isAccepted stays unchanged.
        if (property != null) {
            try {
                if (!property.setValueAsListIndex(currentRow)) {
                    return;
                }
            } catch (ProductStockException ex) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Brak_wystarczajacej_ilosci_towaru_na_stanie"), ex.getMessage());
                return;
            } catch (Exception ex) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), Messages.getInstance().getString("TVEProductList.Blad_podczas_podstawiania_towaru"), ex);
                return;
            }
        } else {
            property = null;
        }
        // Reaching this point means the list ended by a choice, not by cancelling, and isAccepted
        // reports that to the caller.
        isAccepted = true;
        // Persistent mode only hides the window and drops the column filters, keeping the list
        // editor for the next showing. Otherwise the editor is disposed through
        // productListDispose(), which keeps the result lists, then the container is closed and
        // locCont cleared.
        if (locPersistentMode) {
            if (locCont != null) {
                locCont.setVisible(false);
            }
            clearKeyboardContext();
            locProdListEditor.getListDefinition().clearAllColumnFilters();
        } else {
            productListDispose();
            if (locCont != null) {
                locCont.close();
            }
            locCont = null;
            clearKeyboardContext();
        }
    }

    /**
     * mainPanel dispose.
     */
    public void productListDispose() {
        // Detaches the table data listener before disposing the editor, then drops the reference.
        // After that the category table's model reports zero rows because it checks for a null
        // editor.
        locProdListEditor.getListDefinition().removeTableDataChangeListener();
        locProdListEditor.dispose();
        locProdListEditor = null;
    }

    /**
     * Metoda usuwająca towar.
     *
     * @param currentRow aktualnie zaznaczony wiersz w tabeli
     */
    private void del(int currentRow) {
        // Deletion goes ahead only when the configuration allows it and the user answers yes to a
        // question that names the product at currentRow.
        try {
            if (!columnCfg.isDeleteProductAllowed()) {
                return;
            }
            String message = Messages.getInstance().getString("TVEProductList.Czy_na_pewno_usunac_towar");
            message += locProdListEditor.getItemName(currentRow);
            message += " ?";
            if (locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVEProductList.Pytanie"),
                    message) != IUiToolkit.AnswerType.YES) {
                return;
            }
            // The id is read before deleteItem, because afterwards currentRow refers to a
            // different product or to none; the event is then recorded under this id.
            UdrIdentifier id = locProdListEditor.getItemEditor(currentRow, true).getId();
            locProdListEditor.deleteItem(currentRow);

            if (locMonitoring != null) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        id,
                        TVEProductFactory.TMonProductTableTypes.product,
                        TVEProductFactory.TMonProductOperationTypes.productDelete, "");
            }

            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
            // The row above is selected after removal: deleting row 5 selects row 4, and deleting
            // row 0 passes -1 to selectRow.
            tbl.selectRow(currentRow - 1);
            tbl.getJTable().requestFocus(true);
        } catch (ProductEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Metoda dodająca kategorie.
     *
     * @param ind indeks wskazanej w tabeli kategorii
     */
    private void addKategorie(int ind) {
        // A new filter item is created on the category filter and edited in a modal
        // TVECategoryList; ind is not used. Both tables are repainted afterwards because the
        // category table's model ignores listeners and never fires change events.
        IProductTableView.ICategoryFilterItem cti = locProdListEditor.getListDefinition().getCategoryFilter().createNewFilterItem();
        TVECategoryList vec = new TVECategoryList(locUiToolkit, cti, locCatCfg);
        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vec, true);

        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
        catTbl.revalidate();
        catTbl.repaint();
    }

    /**
     * Metoda usuwająca kategorie.
     *
     * @param ind indeks wskazanej w tabeli kategorii
     */
    private void delKategorie(int ind) {
        // A missing or out-of-range row, such as -1 when nothing is selected, shows an info
        // message instead of deleting.
        if (ind < 0 || ind >= catTbl.getRowCount()) {
            locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEProductList.Blad"), Messages.getInstance().getString("TVEProductList.Nie_wybrano_kategorii"));
            return;
        }
        String message = Messages.getInstance().getString("TVEProductList.Czy_na_pewno_usunac_wartosc");
        message += locProdListEditor.getListDefinition().getCategoryFilter().getFilterItemName(ind);
        message += " ?";
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProductList.Pytanie"),
                message) != IUiToolkit.AnswerType.YES) {
            return;
        }
        // Removing the filter item changes both the category rows and the set of products that
        // pass the filter, so both tables are repainted.
        locProdListEditor.getListDefinition().getCategoryFilter().deleteItem(ind);

        catTbl.revalidate();
        catTbl.repaint();
        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
    }

    /**
     * Metoda edytująca.
     *
     * @param currentRow aktualnie zaznaczony wiersz w tabeli
     */
    private void edit(int currentRow) {
        // The item editor for currentRow is requested with false as its second argument, while
        // del() and showLot() pass true. The product's type then picks the dialog.
        try {
            IProductEditor productItemEditor = locProdListEditor.getItemEditor(
                    currentRow, false);
            IVisualEditor vep = null;
            // typ 6 - zestaw gastronomiczny
            if (productItemEditor.getTypeDefinition().getValueAsDomainIndex() == 6) {
                vep = new TVEGastroZestaw(
                        locUiToolkit,
                        columnCfg,
                        locCatCfg,
                        locBcdReader,
                        locProdListEditor,
                        productItemEditor,
                        supportPurchasePrice,
                        locIsKitchenPrinterAvailable,
                        locMonitoring);
            } else {
                // Other products open in TVEProduct. Its last argument is true only when the list
                // is not read-only, matching the preview label that enableDisable() puts on the
                // edit button.
                vep = new TVEProduct(
                        locUiToolkit,
                        true,
                        productItemEditor,
                        columnCfg,
                        locBcdReader,
                        locCatCfg,
                        supportPurchasePrice,
                        locIsKitchenPrinterAvailable,
                        locMonitoring,
                        true, // produkt jest edytowany
                        !locProdListEditor.isListReadOnly());
            }
            // After the modal dialog closes, the table is redrawn and the same row index is
            // selected and focused again.
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vep, true);
            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
            tbl.selectRow(currentRow);
            tbl.getJTable().requestFocus(true);

        } catch (ProductEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEProductList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Metoda pokazująca Lots.
     */
    private void showLot() {
        // Resolves the id of the selected row and passes it with the toolkit to the lot action; a
        // ProductEditingException is only printed.
        try {
            UdrIdentifier id = locProdListEditor.getItemEditor(tbl.getJTable().getSelectedRow(), true).getId();
            locProductActionShowLot.showLot(locUiToolkit, id);

        } catch (ProductEditingException ex) {
            ex.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#cancel(boolean)
     */
    @Override
    public void cancel(boolean forceRollback) throws EVisualEditingException {
        // Persistent mode keeps the editor and only hides the window and clears the column
        // filters, the same as choose(); otherwise dispose() closes everything. isAccepted is not
        // touched, so after a cancel it keeps whatever value it had.
        if (locPersistentMode) {
            if (locCont != null) {
                locCont.setVisible(false);
            }
            clearKeyboardContext();
            locProdListEditor.getListDefinition().clearAllColumnFilters();
        } else {
            dispose();
        }
    }

    /**
     * Dispose.
     *
     * @throws EVisualEditingException the e visual editing exception
     */
    public void dispose() throws EVisualEditingException {

        // Both result lists are emptied here, so the caller's productList is empty after a
        // non-persistent cancel. choose() uses productListDispose() instead, which leaves the
        // results in place.
        if (productList != null) {
            productList.clear();
        }
        productSelectName.clear();
        // The data change listener is removed before the editor is disposed and before the
        // container closes; the keyboard context is cleared last.
        locProdListEditor.getListDefinition().removeTableDataChangeListener();
        locProdListEditor.dispose();
        if (locCont != null) {
            locCont.close();
        }
        locProdListEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    /**
     * Metoda czysząca wszystkie warunki.
     */
    private void clearAllFiltr() {
        // Asks for confirmation, then removes every column filter of the list definition and
        // redraws the table.
        String message = Messages.getInstance().getString("TVEProductList.Czy_na_pewno_usunac_wszystkie_warunki");
        if (locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVEProductList.Pytanie"),
                message) != IUiToolkit.AnswerType.YES) {
            return;
        }
        locProdListEditor.getListDefinition().clearAllColumnFilters();
        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
    }

    /**
     * Metoda czysząca wszystkie kategorie.
     */
    private void clearAllKategorie() {
        // Asks for confirmation, then clears the whole category filter. Both tables are repainted
        // because the category table's model does not fire events.
        String message = Messages.getInstance().getString("TVEProductList.Czy_na_pewno_usunac_wszystkie_kategorie");
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProductList.Pytanie"),
                message) != IUiToolkit.AnswerType.YES) {
            return;
        }

        locProdListEditor.getListDefinition().getCategoryFilter().clearFilter();
        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
        catTbl.revalidate();
        catTbl.repaint();
    }

    /**
     * Metoda ustawiająca filtr kolumny tabeli towarów.
     *
     * @param con index of the table column
     */
    private void setFiltr(int con) {
        // Indexes at or beyond the column count and columns that the model marks as not filterable
        // are ignored, so the popup item does nothing on them.
        if (con >= tbl.getJTable().getColumnCount()) {
            return;
        }
        // Sprawdza czy kolumna może być filtrowana
        if (!locProdTM.isColumnFilterAllowed(con)) {
            return;
        }

        // The configuration's column type tells the filter dialog whether the column holds
        // numbers.
        boolean col_type = columnCfg.isColumnNumeric(con);

        // Worked position: with the header at screen x 100 and columns 0 and 1 at widths 80 and
        // 120, column 2 is anchored at x 300; if the scroll pane's right edge is at 250, x is
        // clamped to 250 so the dialog starts inside the visible area.
        Point pos = tbl.getJTable().getTableHeader().getLocationOnScreen();
        // przesunięcie do col
        for (int i = 0; i < con; i++) {
            pos.x += tbl.getJTable().getColumnModel().getColumn(i).getWidth();
        }
        int mx = scrollPane.getLocationOnScreen().x + scrollPane.getWidth();
        if (pos.x > mx) {
            pos.x = mx;
        }

        IVisualEditor vep = new TVEFiltrProduct(
                locUiToolkit,
                locProdTM,
                con,
                pos.x,
                pos.y,
                col_type,
                tbl.getJTable().getColumnName(con),
                false,
                columnCfg
        );

        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vep, true);
        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
    }

    /**
     * Metoda usuwająca filtrowanie zaznaczonej kolumny tabeli.
     *
     * @param con index of the table column
     */
    private void clearFiltr(int con) {
        // Asks whether to remove the conditions of the named column and, on yes, clears that
        // column's filters in the model.
        if (con >= tbl.getJTable().getColumnCount()) {
            return;
        }
        String message = Messages.getInstance().getString("TVEProductList.Czy_na_pewno_usunac_warunki_z_kolumny");
        message += tbl.getJTable().getColumnName(con);
        message += " ?";
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEProductList.Pytanie"), message)
                != IUiToolkit.AnswerType.YES) {
            return;
        }

        locProdTM.clearFiltersForColumn(con);
        tbl.getJTable().revalidate();
        tbl.getJTable().repaint();
    }

    /**
     * Metoda ustawiająca w tabeli wiersz o wskazanej wartości kolumny.
     *
     * @param searchValue the search value
     */
    private void setRow(String searchValue) {
        // Searches the current sort column for the given text and selects the row returned; a
        // negative result leaves the selection as it was.
        int r = locProdTM.searchInColumn(BiezacaKolumna[0], searchValue, false);
        if (r >= 0) {
            tbl.selectRow(r);
        }
    }

    /**
     * Metoda zwracająca wymiary panelu konfiguracji towarów, do którego należy
     * okno.
     *
     * @return wymiary panelu
     * @throws EVisualEditingException the e visual editing exception
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // The size depends on screen width: a 1366-wide screen gives 1150x700, 1100 gives
        // 1024x700, and narrower screens give 750x550 in POS view or 785x500 otherwise.
        if (locUiToolkit.getScreenSize().getWidth() >= 1280) {
            return new Dimension(1150, 700);
        }
        if (locUiToolkit.getScreenSize().getWidth() >= 1024) {
            return new Dimension(1024, 700);
        }
        if (columnCfg.isPosView()) {
            return new Dimension(750, 550);
        }

        return new Dimension(785, 500);
    }

    /*
     * (non-Javadoc)
     *
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The list is always requested as a modal window.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
     */
    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
     */
    @Override
    public Point getHintLocation() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#create(pl.com.galnolix.appbasegui.IVisualEditorContainer)
     */
    @Override
    @SuppressWarnings({"serial", "unchecked"})
    public void create(IVisualEditorContainer cnt) throws EVisualEditingException {
        // One tick box is made for each row now in the list definition, keyed by the product's
        // integer id; with WebLookAndFeel installed a WebCheckBox with animation turned off is
        // used instead. Any exception ends the filling at that row, leaving later products without
        // a box.
        try {
            for (int i = 0; i < locProdListEditor.getListDefinition().getCount(); i++) {
                JCheckBox itemCheckBox = new JCheckBox();
                if (WebLookAndFeel.isInstalled()) {
                    WebCheckBox webItemCheckBox = new WebCheckBox();
                    webItemCheckBox.setAnimated(false);
                    itemCheckBox = webItemCheckBox;
                }
                int id = idFactory.getIntFromId(locProdListEditor.getListDefinition().getProductId(i));
                selectedCheckboxMap.put(id, itemCheckBox);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // zarejestruj obszar akcji tego widoku
        locContext = new TKbdContext();
        // zachowaj obiekt kontenera
        locCont = cnt;

        // panel z przyciskami akcji okna
        if (locChoose) {
            // The choose button exists only in the two choosing modes and passes the selected row,
            // possibly -1, to choose().
            okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
            okBtn.setText(Messages.getInstance().getString("TVEProductList.Wybierz"));
            okBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int r = tbl.getJTable().getSelectedRow();
                    choose(r);
                }
            });
        }
        // The exit button calls cancel(false), and any EVisualEditingException from it is
        // swallowed.
        cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVEProductList.Wyjscie"));
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }

            }
        });

        //RODZAJ ProductType
        List<String> j = new ArrayList<String>();
        // The type combo lists every value of the product type domain in domain order; without a
        // kitchen printer the entry named gastroset is removed and num is recounted.
        int num = locProdListEditor.getListDefinition().getProductTypeFilter()
                .getProductTypeDef().getPropertyDomain().getCount();

        for (int i = 0; i < num; i++) {
            j.add(locProdListEditor.getListDefinition().getProductTypeFilter()
                    .getProductTypeDef().getPropertyDomain().getValueAt(i));
        }

        if (!locIsKitchenPrinterAvailable) {
            j.remove("gastroset");
            num = j.size();
        }
        TypeCombo = new JComboBox(j.toArray(new String[0]));
        TypeCombo.setFont(columnCfg.getTextFieldFont());
        TypeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                JComboBox cb = (JComboBox) ev.getSource();

                locProdListEditor.getListDefinition().getProductTypeFilter().getProductTypeDef().setValueAsDomainIndex(cb.getSelectedIndex());
            }
        });
        // The combo starts at the filter's current domain index, and when that gives no selection
        // while entries exist, index 0 is chosen. The listener is attached first, so both calls
        // also write the index back into the product type filter.
        TypeCombo.setSelectedIndex(locProdListEditor.getListDefinition().getProductTypeFilter().getProductTypeDef().getValueAsDomainIndex());
        if ((TypeCombo.getSelectedIndex() == -1) & (num > 0)) {
            TypeCombo.setSelectedIndex(0);
        }

        //Asortyment
        int num1 = locProdListEditor.getListDefinition().getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor().getCount();
        // Assortment names are read one by one; a name that cannot be read becomes an empty entry,
        // which keeps combo indexes aligned with the group list.
        String[] a = new String[num1];
        for (int i = 0; i < num1; i++) {
            try {
                a[i] = locProdListEditor.getListDefinition().getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor().getNameAt(i);
            } catch (ProductGroupInvalidParameterException ex) {
                a[i] = "";
            }
        }
        AsortymentCombo = new JComboBox(a);
        AsortymentCombo.setEnabled(!hideAsortCombo);
        // Only the first index of the filter's selection array is shown, and null leaves the combo
        // with no selection. The listener is attached afterwards, so this initial selection is not
        // written back.
        int[] value = locProdListEditor.getListDefinition().getProductGroupFilter().getProductGroupFilter().getValueAsListIndex();
        if (value != null) {
            AsortymentCombo.setSelectedIndex(value[0]);
        } else {
            AsortymentCombo.setSelectedIndex(-1);
        }
        AsortymentCombo.setFont(columnCfg.getTextFieldFont());
        AsortymentCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                JComboBox cb = (JComboBox) ev.getSource();
                locProdListEditor.getListDefinition().getProductGroupFilter().getProductGroupFilter().setValueAsListIndex(cb.getSelectedIndex());
            }
        });

        //KateGorie
        catTbl = new JTable(new TableModel() {
            // Category table model: two fixed column titles and one row per category filter item,
            // read live from the list definition on every call.
            String[] tabVal = {Messages.getInstance().getString("TVEProductList.Kategoria"), Messages.getInstance().getString("TVEProductList.Wartosc")};

            // Listeners are dropped, so this model never notifies the table; each method that
            // changes the category filter repaints catTbl itself.
            @Override
            public void addTableModelListener(TableModelListener arg0) {
            }

            @Override
            public Class<?> getColumnClass(int arg0) {
                // The column class is taken from the first row's value, which is a String for both
                // columns; with no rows String is returned without reading row 0.
                if (0 >= this.getRowCount()) {
                    return String.class;
                }
                Object o = this.getValueAt(0, arg0);
                return o.getClass();
            }

            @Override
            public int getColumnCount() {
                return tabVal.length;
            }

            @Override
            public String getColumnName(int arg0) {
                return tabVal[arg0];
            }

            @Override
            public int getRowCount() {
                // Returns zero once the list editor has been disposed, so a repaint of catTbl
                // after that reads no rows.
                if (locProdListEditor == null) {
                    return 0;
                }
                return locProdListEditor.getListDefinition().getCategoryFilter().getCount();
            }

            @Override
            public Object getValueAt(int arg0, int arg1) {

                // Column 0 shows the name of the parent category of the item's value and column 1
                // the value's own name; any other column yields an empty string.
                switch (arg1) {
                    case 0:
                        return new String(locProdListEditor.getListDefinition().getCategoryFilter().getFilterItem(arg0).getCategoryValue().getParentCategory().getName());
                    case 1:
                        return new String(locProdListEditor.getListDefinition().getCategoryFilter().getFilterItem(arg0).getCategoryValue().getName());
                }
                return new String("");
            }

            @Override
            public boolean isCellEditable(int arg0, int arg1) {
                // Only the value column is editable; its editor is MyCellEditor over comboVal.
                if (arg1 == 0) {
                    return false;
                }
                return true;
            }

            @Override
            public void removeTableModelListener(TableModelListener arg0) {
            }

            // Edits are not stored through the model; the chosen value reaches the filter item
            // through comboVal's action listener.
            @Override
            public void setValueAt(Object arg0, int arg1, int arg2) {
            }
        });

        catTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        catTbl.setPreferredScrollableViewportSize(new Dimension(200, 125));
        catTbl.setFont(columnCfg.getFontTable());
        catTbl.getTableHeader().setFont(columnCfg.getFontTable());

        comboCat = new JComboBox();
        comboCat.setFont(columnCfg.getFontTable());
        comboVal = new JComboBox();
        comboVal.setFont(columnCfg.getEditorFormPrimaryButtonFont());
        // Column 1 edits through comboVal, which setCategoryValueCombo() refills for the edited
        // row.
        catTbl.getColumnModel().getColumn(1).setCellEditor(new MyCellEditor(comboVal));
        comboVal.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Unless muted by setCategoryValueCombo(), the chosen combo index becomes the
                // value of the filter item at catTbl's selected row and is accepted, after which
                // the product table is redrawn with the new filtering.
                if (action) {
                    JComboBox cb = (JComboBox) evt.getSource();

                    IProductTableView.ICategoryFilterItem item = locProdListEditor.getListDefinition().getCategoryFilter().getFilterItem(catTbl.getSelectedRow());
                    item.setCategoryValueAsListIndex(cb.getSelectedIndex());
                    item.accept();
                    tbl.getJTable().revalidate();
                    tbl.getJTable().repaint();
                }
            }
        });

        // Panel z listą towarów
        selectAll = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Select all walks every row of the list definition and ticks the box of its product id,
        // then repaints the table. A row without a box throws, and the catch block ends the loop
        // there.
        selectAll.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
        selectAll.setText(Messages.getInstance().getString("TVEProductList.Zaznacz_wszystkie"));
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    for (int i = 0; i < locProdListEditor.getListDefinition().getCount(); i++) {
                        int id = idFactory.getIntFromId(
                                locProdListEditor.getListDefinition().getProductId(i));
                        selectedCheckboxMap.get(id).setSelected(true);
                    }
                    tbl.getJTable().repaint();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        selectNone = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        selectNone.setVirtualKey(locStdAcceptNone.getKeyDefinitions(), locContext, locStdAcceptNone.getKeyText());
        selectNone.setText(Messages.getInstance().getString("TVEProductList.Odznacz_wszystkie"));
        // Select none walks the rows the same way and clears every tick.
        selectNone.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    for (int i = 0; i < locProdListEditor.getListDefinition().getCount(); i++) {
                        int id = idFactory.getIntFromId(
                                locProdListEditor.getListDefinition().getProductId(i));
                        selectedCheckboxMap.get(id).setSelected(false);
                    }
                    tbl.getJTable().repaint();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // isOnlyOneSelected has to be set through setOnlyOneSelected() before create() for this
        // branch to run: it disables both mass buttons and adds the map's boxes to one
        // ButtonGroup.
        if (isOnlyOneSelected) {
            selectAll.setEnabled(false);
            selectNone.setEnabled(false);
            ButtonGroup group = new ButtonGroup();
            for (int i = 0; i < selectedCheckboxMap.size(); i++) {
                group.add(selectedCheckboxMap.get(i));
            }
        }
        // The category buttons read catTbl's selected row: addKategorie() ignores it, while
        // delKategorie() checks it.
        addCatBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        addCatBtn.setVirtualKey(locAddCat.getKeyDefinitions(), locContext, locAddCat.getKeyText());
        addCatBtn.setText(Messages.getInstance().getString("TVEProductList.Dodaj"));
        addCatBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int r = catTbl.getSelectedRow();
                addKategorie(r);
            }
        });

        delCatBtn = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        delCatBtn.setVirtualKey(locDelCat.getKeyDefinitions(), locContext, locDelCat.getKeyText());
        delCatBtn.setText(Messages.getInstance().getString("TVEProductList.Usun"));
        delCatBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int r = catTbl.getSelectedRow();
                delKategorie(r);
            }
        });

        clearAllCategoryBtn = locUiToolkit.createIconedKeyButton(locIconClear, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        clearAllCategoryBtn.setVirtualKey(locDelAllCat.getKeyDefinitions(), locContext, locDelAllCat.getKeyText());
        clearAllCategoryBtn.setText(Messages.getInstance().getString("TVEProductList.Usun_wszystkie"));
        clearAllCategoryBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearAllKategorie();
            }
        });

        clearAllFiltrBtn = locUiToolkit.createIconedKeyButton(locIconClear, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        clearAllFiltrBtn.setVirtualKey(locDelAllCond.getKeyDefinitions(), locContext, locDelAllCond.getKeyText());
        clearAllFiltrBtn.setText(Messages.getInstance().getString("TVEProductList.Usun_wszystkie_warunki"));
        clearAllFiltrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearAllFiltr();
            }
        });


        //Wyszukiwanie
        SearchLb = new JLabel(Messages.getInstance().getString("TVEProductList.Szukaj"));
        SearchLb.setFont(columnCfg.getLabelFont());
        // The context search button shares the list-insert key binding with the add button and
        // opens szukaj() for the configured current column.
        szukajBtn = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        szukajBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
                locListInsert.getKeyText());
        szukajBtn.setText(Messages.getInstance().getString("TVEProduct.Kontekst"));
        szukajBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The search uses the configuration's mapped current column, not the column under
                // the cursor.
                int r = columnCfg.getMappedCurrentColNo();
                szukaj(r);
            }
        });

        SearchFld = new JTextField("", 10);
        SearchFld.setFont(columnCfg.getTextFieldFont());
        // ADocument rejects keystrokes whose resulting text matches no row, and DocListener moves
        // the selection after every accepted insert or removal, giving type-ahead search over the
        // current sort column.
        SearchFld.setDocument(new ADocument(SearchFld));
        SearchFld.getDocument().addDocumentListener(new DocListener());

        //POPUP
        popMenu = new JPopupMenu();
        // Both popup items find their column from the point PopupListener stored when the menu
        // opened; item 0 sets a filter and item 1 clears filters.
        JMenuItem setFiltr = new JMenuItem(Messages.getInstance().getString("TVEProductList.dodaj_warunek"));
        setFiltr.addMouseListener(new PopActionListener(0));
        popMenu.add(setFiltr);

        JMenuItem clearFiltr = new JMenuItem(Messages.getInstance().getString("TVEProductList.usun_warunki"));
        clearFiltr.addMouseListener(new PopActionListener(1));
        popMenu.add(clearFiltr);

        // ustawia domyśle kolumny
        columnCfg.initializeColumns(locProdTM.getAvailableColumns(), locMark);

        // Pobranie mapowania z KOnf do TModel
        locProdTM.setColumnsMap(columnCfg.getColumnsMap());

        // Tworzenie nowej tabeli
        tbl = TSelectionSwingTable.create(locProdTM);

        //Sortowanie
        BiezacaKolumna[0] = columnCfg.getMappedCurrentColNo();
        // The initial sort column comes from the configuration and goes into the shared
        // BiezacaKolumna holder, which the header renderers and type-ahead search read. The first
        // sort is ascending, matching SortRosnaco's initial true.
        locProdTM.sortByColumn(BiezacaKolumna[0], true);

        // The listener is created before setTable(), so FiltrTab, sized to the model's column
        // count, exists when the header renderers receive it.
        locProdTM.setTableModelChangeListener(new ProductTableModelChangeListener(locProdTM.getColumnCount()));

        // Choosing dialogs get a smaller preferred viewport, 600x400 against 800x550.
        if (locChoose) {
            tbl.getJTable().setPreferredScrollableViewportSize(new Dimension(600, 400));
        } else {
            tbl.getJTable().setPreferredScrollableViewportSize(new Dimension(800, 550));
        }

        Font fontProductTable = columnCfg.getFontProductTable();
        tbl.getJTable().setFont(fontProductTable);
        // Row height is the font size plus the configured extra, for example 14 + 6 = 20 pixels.
        tbl.getJTable().setRowHeight(fontProductTable.getSize() + columnCfg.getProductTableRowExtraSize());
        tbl.getJTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getJTable().getTableHeader().setFont(columnCfg.getTextFieldFont());

        //Popup
        PopupListener Mlist = new PopupListener(popMenu);

        // The table and its header both get the popup listener, so a popup click on either shows
        // the filter menu; TTabMouseListener handles ticking and the double-click choose or edit.
        tbl.getJTable().addMouseListener(Mlist);
        tbl.getJTable().addMouseListener(new TTabMouseListener());

        tbl.getJTable().getTableHeader().addMouseListener(Mlist);
        tbl.getJTable().getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only single clicks sort, and a click on a column that cannot be sorted does
                // nothing. Clicking the current sort column flips the direction and another column
                // starts ascending: with column 3 ascending, a click on 3 sorts descending, and a
                // later click on 5 sorts column 5 ascending.
                if (e.getClickCount() > 1) {
                    return;
                }
                int column = tbl.getJTable().columnAtPoint(e.getPoint());
                if (locProdTM.isColumnSortable(column)) {
                    if (BiezacaKolumna[0] == column) {
                        SortRosnaco = !SortRosnaco;
                    } else {
                        SortRosnaco = true;
                    }
                    BiezacaKolumna[0] = column;
                    locProdTM.sortByColumn(column, SortRosnaco);
                    tbl.getJTable().revalidate();
                    tbl.getJTable().repaint();
                    // The new sort column is saved in the configuration as the column to search
                    // by.
                    columnCfg.setColumnsSearchBy(BiezacaKolumna[0]);
                }

            }
        });

        // After a resize, every column whose width differs from the configured width is copied
        // into the configuration, and the configuration is saved once if anything changed.
        tbl.getJTable().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                boolean zapis = false;
                for (int i = 0; i < tbl.getJTable().getColumnCount(); i++) {
                    int wx = tbl.getJTable().getColumnModel().getColumn(i).getWidth();
                    if (wx != columnCfg.getWidth(i)) {
                        columnCfg.setWidth(i, wx);
                        zapis = true;
                    }
                }
                if (zapis) {
                    columnCfg.save();
                }
            }
        });

        tbl.getJTable().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
                try {
                    // Typed characters go to the search field's document even while the table has
                    // focus, so they pass through ADocument's match check and DocListener's row
                    // selection.
                    SearchFld.getDocument().insertString(SearchFld.getText().length(),
                            Character.toString(ke.getKeyChar()), null);
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Backspace on the table drops the last search character, and removeUpdate then
                // selects the row that matches the shorter text.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    if (SearchFld.getText().length() > 0) {
                        try {
                            SearchFld.getDocument().remove(SearchFld.getText().length() - 1, 1);
                        } catch (BadLocationException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // In marking mode Space toggles the selected row's box, but only while the
                    // search field is empty, so a space inside a search term ticks nothing.
                    if (locMark && SearchFld.getText().length() == 0) {
                        Integer id = null;
                        try {
                            id = idFactory.getIntFromId(locProdListEditor.getListDefinition().getProductId(tbl.getJTable().getSelectedRow()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        boolean isSelected = selectedCheckboxMap.get(id).isSelected();
                        selectedCheckboxMap.get(id).setSelected(!isSelected);
                        tbl.getJTable().repaint();
                    }
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });

        tbl.getJTable().addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // Entering the table with no selection selects row 0 when there are rows, so
                // keyboard actions have a row to act on.
                if (tbl.getJTable().getSelectedRow() == -1 && tbl.getJTable().getRowCount() > 0) {
                    tbl.getJTable().setRowSelectionInterval(0, 0);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        // ustawia nastawy tabeli i jej wygląd
        setTable();

        //	panel z przewijaną listą towarów
        scrollPane = new JScrollPane(tbl.getJTable());
        // The vertical bar is always shown and is enlarged by the configured size: a preferred
        // width of 15 with a size of 10 becomes 25, and the height grows by the same amount.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        int scrollBarSize = columnCfg.getProductTableScrollBarSize();
        Dimension scrollBarDimension = scrollPane.getVerticalScrollBar().getPreferredSize();
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(scrollBarDimension.width + scrollBarSize,
                scrollBarDimension.height + scrollBarSize));

        // The package-only preset runs after the type combo's listener exists, so selecting
        // OPAKOWANIE_INX also writes that type into the product type filter.
        if (locPackageOnly) {
            TypeCombo.setSelectedIndex(OPAKOWANIE_INX);
        }

        // The configuration picks the layout; both layouts fill locCont, which is set from cnt
        // earlier in this method.
        if (columnCfg.isPosView()) {
            posView();
        } else {
            minimarketView();
        }
        try {
            // In single-choice mode the property's current value, if it has one, is preselected;
            // any exception is printed and ignored.
            if (property != null && !property.isNullValue()) {
                tbl.selectRow(property.getValueAsListIndex());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the layout because the management buttons are created inside posView()
        // or minimarketView(); buttons that were never created stay null and are skipped.
        enableDisable(!locProdListEditor.isListReadOnly());
    }

    /**
     * Metoda ustalająca początkowy przezroczysty widok okna w trybie
     * "sprzedaz".
     */
    private void posView() {
        // okno południowe -- przyciski akcji okna
        locCont.getContentPane().setLayout(new BorderLayout());
        // POS layout: choose and exit buttons at the bottom, search, category filter and type and
        // assortment filters across the top, the product table in the centre and, in management
        // mode, action buttons on the right.
        FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
        JPanel jpSouth = new JPanel(fl);

        if (locChoose) {
            jpSouth.add(okBtn);   //Wybierz
        }
        jpSouth.add(cancelBtn);
        // dodanie panelu do właściwego miejsca okna
        locCont.getContentPane().add(jpSouth, BorderLayout.SOUTH);
        // dane panelu północnego
        JLabel typLa = new JLabel(Messages.getInstance().getString("TVEProductList.Status"));
        typLa.setFont(columnCfg.getLabelFont());

        JLabel asortyment = new JLabel(Messages.getInstance().getString("TVEProductList.Asortyment"),
                javax.swing.SwingConstants.LEFT);
        asortyment.setFont(columnCfg.getLabelFont());

        JScrollPane catScroll = new JScrollPane(catTbl);
        catTbl.getTableHeader().setReorderingAllowed(false);
        catScroll.getViewport().setBackground(Color.WHITE);
        // Category rows are 10 pixels taller than the font, so a 12-point font gives 22-pixel
        // rows.
        catTbl.setRowHeight(columnCfg.getFontTable().getSize() + 10);

        JPanel likeCatBtn = new JPanel(new SpringLayout());
        likeCatBtn.add(addCatBtn);
        likeCatBtn.add(delCatBtn);
        likeCatBtn.add(clearAllCategoryBtn);
        // The category buttons stack in a 3x1 grid, which then sits beside the category table in a
        // 1x2 grid.
        TSpringUtilities.makeCompactGrid(likeCatBtn, 3, 1, 1, 1, 1, 1);

        JPanel likeCatLb = new JPanel(new SpringLayout());
        likeCatLb.add(likeCatBtn);
        likeCatLb.add(catScroll);
        TSpringUtilities.makeCompactGrid(likeCatLb, 1, 2, 1, 1, 1, 1);

        // layout combo box z informacją
        JPanel jpAsortyment = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpAsortyment.add(asortyment);
        jpAsortyment.add(AsortymentCombo);
        JPanel jpType = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpType.add(typLa);
        jpType.add(TypeCombo);

        JPanel jpWybierz = new JPanel(new SpringLayout());
        jpWybierz.add(SearchLb);
        jpWybierz.add(SearchFld);    //Szukaj
        jpWybierz.add(szukajBtn);
        jpWybierz.add(new JLabel());
        jpWybierz.add(new JLabel());
        // Five rows in one column: label, field, button, and two empty labels as padding.
        TSpringUtilities.makeCompactGrid(jpWybierz, 5, 1, 1, 1, 10, 10);

        JPanel jpFiltr = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpFiltr.add(clearAllFiltrBtn);

        JPanel filterManager = new JPanel(new SpringLayout());

        JLabel close = new JLabel();

        // The filter grid is three columns wide: an assortment row with the clear-filters button,
        // a type row with an empty cell, and in marking mode a row with the two tick buttons.
        filterManager.add(asortyment);
        filterManager.add(AsortymentCombo);
        filterManager.add(clearAllFiltrBtn);
        filterManager.add(typLa);
        filterManager.add(TypeCombo);
        filterManager.add(close);
        if (locMark) {
            filterManager.add(new JLabel(" "));
            filterManager.add(selectAll);
            filterManager.add(selectNone);
        }

        // The row count follows from the component count: 6 components give 2 rows, and 9 in
        // marking mode give 3.
        int num = filterManager.getComponentCount() / 3;
        TSpringUtilities.makeCompactGrid(filterManager, num, 3, 1, 1, 10, 10);

        JPanel jpNorth = new JPanel(new SpringLayout());
        jpNorth.add(jpWybierz);
        jpNorth.add(likeCatLb);
        jpNorth.add(filterManager);

        TSpringUtilities.makeCompactGrid(jpNorth, 1, 3, 10, 10, 2, 2);

        locCont.getContentPane().add(jpNorth, BorderLayout.NORTH);

        // dane panelu centralnego
        JPanel jpSatuLikeCenter = new JPanel(new SpringLayout());
        jpSatuLikeCenter.add(scrollPane);

        TSpringUtilities.makeCompactGrid(jpSatuLikeCenter, 1, 1, 10, 10, 10, 10);
        locCont.getContentPane().add(jpSatuLikeCenter, BorderLayout.CENTER);
        TSpringUtilities.makeCompactGrid(jpSatuLikeCenter, 1, 1, 10, 10, 10, 10);
        locCont.getContentPane().add(jpSatuLikeCenter, BorderLayout.CENTER);

        // okno wschodnie - akcje na liście
        if (!locChoose) {

            // dane panelu wschodniego
            JPanel jpEast = new JPanel(new SpringLayout());
            // opcja towary
            addBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            // In POS management mode the add and gastro set buttons share the list-insert key
            // binding.
            addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
            addBtn.setText(Messages.getInstance().getString("TVEProductList.Dodaj"));
            addBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    add();
                }
            });

            zestawBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            zestawBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
            zestawBtn.setText(Messages.getInstance().getString("TVEProductList.Dodaj_zestaw"));
            zestawBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    addZestaw();
                }
            });

            editBtn = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
            editBtn.setText(Messages.getInstance().getString("TVEProductList.Edytuj"));
            editBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int r = tbl.getJTable().getSelectedRow();
                    edit(r);
                }
            });

            delBtn = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
            delBtn.setText(Messages.getInstance().getString("TVEProductList.Usun"));
            delBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int r = tbl.getJTable().getSelectedRow();
                    del(r);
                }
            });

            showLotBtn = locUiToolkit.createIconedKeyButton(locIconShowLot, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            showLotBtn.setVirtualKey(locListShowLot.getKeyDefinitions(), locContext, locListShowLot.getKeyText());
            // The lot button's text is a fixed string, while the other buttons take theirs from
            // Messages.
            showLotBtn.setText("Partie");
            showLotBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showLot();
                }
            });

            jpEast.add(addBtn);
            jpEast.add(zestawBtn);
            jpEast.add(editBtn);
            jpEast.add(delBtn);

            // The lot button is added only when a lot action was supplied.
            if (locProductActionShowLot != null) {
                jpEast.add(showLotBtn);
            }

            // One column with one row per added button: 4 rows, or 5 with the lot button.
            TSpringUtilities.makeCompactGrid(jpEast, jpEast.getComponentCount(), 1, 10, 10, 10, 10);
            // Without a kitchen printer the gastro set button is disabled and hidden;
            // enableDisable() can enable it again, but it stays invisible.
            if (!locIsKitchenPrinterAvailable) {
                zestawBtn.setEnabled(false);
                zestawBtn.setVisible(false);
            }
            locCont.getContentPane().add(jpEast, BorderLayout.EAST);
        }
        locCont.setTitle(Messages.getInstance().getString("TVEProductList.Lista_produktow"));
    }

    /**
     * Métoda ustalająca początkowy widok na pełny ekran w trybie "minimarket".
     */
    private void minimarketView() {
        // Minimarket layout: 40-pixel icons on the choose and exit buttons, filters and search
        // across the top, the table in the centre, and every action button in one bottom row, with
        // add, edit and delete created in every mode.
        if (locChoose) {
            okBtn.setIcon(locIconYes.getIcon(40, false));
            okBtn.setPressedIcon(locIconYes.getIcon(40, true));
        }
        cancelBtn.setIcon(locIconCancel.getIcon(40, false));
        cancelBtn.setPressedIcon(locIconCancel.getIcon(40, true));

        // okno właściwe
        locCont.getContentPane().setLayout(new BorderLayout());

        // dane panelu południowego -- przyciski akcji okna
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        // One-pixel gaps keep the bottom button row compact.
        fl.setVgap(1);
        fl.setHgap(1);

        JPanel jpSouth = new JPanel(fl);
        if (locChoose) {
            jpSouth.add(okBtn);
        }
        jpSouth.add(cancelBtn);
        jpSouth.add(clearAllFiltrBtn);
        // dane panelu północnego
        JLabel typLa = new JLabel(Messages.getInstance().getString("TVEProductList.Typ"));
        typLa.setFont(columnCfg.getLabelFont());
        JLabel asortyment = new JLabel(Messages.getInstance().getString("TVEProductList.Asortyment"),
                javax.swing.SwingConstants.LEFT);
        asortyment.setFont(columnCfg.getLabelFont());

        JScrollPane catScroll = new JScrollPane(catTbl);
        catTbl.getTableHeader().setReorderingAllowed(false);
        catScroll.getViewport().setBackground(Color.WHITE);
        catTbl.setRowHeight(columnCfg.getFontTable().getSize() + 10);
        catTbl.setPreferredScrollableViewportSize(new Dimension(200, 50));

        JPanel jpCatBtn = new JPanel(new SpringLayout());
        jpCatBtn.add(addCatBtn);      // dodaj kategorie
        jpCatBtn.add(delCatBtn);      // usun zaznaczona kategorie
        jpCatBtn.add(clearAllCategoryBtn);   // usun wszystkie kategorie
        TSpringUtilities.makeCompactGrid(jpCatBtn, 3, 1, 1, 1, 1, 1);

        //jpEndCat -- prawa strona
        JPanel jpEndCat = new JPanel(new SpringLayout());
        jpEndCat.add(jpCatBtn);  //Przyciski kategorie
        jpEndCat.add(catScroll);  //scrollPane
        TSpringUtilities.makeCompactGrid(jpEndCat, 1, 2, 1, 1, 1, 1);

        JPanel jpAsortyment = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpAsortyment.add(asortyment);
        jpAsortyment.add(AsortymentCombo);

        JPanel searchaLeft = new JPanel(new SpringLayout());
        searchaLeft.add(SearchLb);
        searchaLeft.add(SearchFld);
        searchaLeft.add(szukajBtn);

        // The search area is a 3x3 grid of search, assortment and type rows, with empty labels
        // filling the third column of the last two.
        searchaLeft.add(asortyment);
        searchaLeft.add(AsortymentCombo);
        searchaLeft.add(new JLabel());
        searchaLeft.add(typLa);
        searchaLeft.add(TypeCombo);
        searchaLeft.add(new JLabel());
        TSpringUtilities.makeCompactGrid(searchaLeft, 3, 3, 1, 1, 1, 1);

        JPanel jpSearch = new JPanel(new SpringLayout());
        jpSearch.add(searchaLeft);     //Szukaj
        jpSearch.add(jpEndCat);     //Kategorie
        // The search and filter block sits to the left of the category block.
        TSpringUtilities.makeCompactGrid(jpSearch, 1, 2, 10, 10, 2, 2);
        locCont.getContentPane().add(jpSearch, BorderLayout.NORTH);

        FlowLayout flev = new FlowLayout(FlowLayout.LEFT);
        flev.setVgap(1);
        flev.setHgap(1);

        JPanel jpCenter = new JPanel(new BorderLayout());
        jpCenter.add(scrollPane, BorderLayout.CENTER);
        locCont.getContentPane().add(jpCenter, BorderLayout.CENTER);
        // addBtn Towary
        addBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
        addBtn.setText(Messages.getInstance().getString("TVEProductList.Dodaj"));
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        // edit towary
        editBtn = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVEProductList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int r = tbl.getJTable().getSelectedRow();
                edit(r);
            }
        });

        // del towary
        delBtn = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
        delBtn.setText(Messages.getInstance().getString("TVEProductList.Usun"));
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int r = tbl.getJTable().getSelectedRow();
                del(r);
            }
        });
        showLotBtn = locUiToolkit.createIconedKeyButton(locIconShowLot, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        showLotBtn.setVirtualKey(locListShowLot.getKeyDefinitions(), locContext, locListShowLot.getKeyText());
        showLotBtn.setText("Partie");
        showLotBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showLot();
            }
        });
        // The management buttons follow the choose, exit and clear-filters buttons in the same
        // row; this layout has no gastro set button.
        jpSouth.add(addBtn);
        jpSouth.add(editBtn);
        jpSouth.add(delBtn);
        if (locProductActionShowLot != null) {
            jpSouth.add(showLotBtn);
        }

        locCont.getContentPane().add(jpSouth, BorderLayout.SOUTH);
        locCont.setTitle(Messages.getInstance().getString("TVEProductList.Lista_produktow"));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Initial focus goes to the product table, whose focus listener then selects a row if none
        // is selected.
        return tbl.getJTable();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#setKeyboardContext()
     */
    @Override
    public void setKeyboardContext() {
        // Registers a Tab action that moves focus from the search field to the category table, the
        // assortment combo, the type combo, the product table and back to the search field.
        // Nothing happens before create() has made the context.
        if (locContext != null) {
            locContext.addAction(locTab.getKeyDefinitions(), new IExternalAction() {
                @Override
                public boolean executeAction(Component comp, int actionCode, KeyEvent keyEvent) {
                    // 402 - kod akcji przełączania fokusu między polami
                    if (actionCode == 402) {
                        if (comp.equals(SearchFld)) {
                            catTbl.requestFocus();
                        } else if (comp.equals(catTbl)) {
                            AsortymentCombo.requestFocus();
                        } else if (comp.equals(AsortymentCombo)) {
                            TypeCombo.requestFocus();
                        } else if (comp.equals(TypeCombo)) {
                            tbl.getJTable().requestFocus();
                        } else if (comp.equals(tbl.getJTable())) {
                            SearchFld.requestFocus();
                        }
                    }
                    // True is returned for every action code, including codes other than the focus
                    // switch and components outside the cycle.
                    return true;
                }
            });
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#clearKeyboardContext()
     */
    @Override
    public void clearKeyboardContext() {
        // choose(), cancel() and dispose() call this, so the keys bound by this list stop acting
        // once it is hidden or closed.
        locUiToolkit.getKeyboard().clearContext();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet(boolean)
     */
    @Override
    public void onVisibilitySet(boolean isVisible) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#getHintUndecorated()
     */
    @Override
    public boolean getHintUndecorated() {
        return false; // chcę aby okno miało czołówkę i standardowa kontrolki.
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#getHintStickyComponent()
     */
    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Read-only lists disable add, gastro set and delete and relabel edit as preview; edit() still
     * opens the product dialog, in read-only form. Buttons that the chosen layout never created
     * are skipped.
     */
    private void enableDisable(boolean editAllowed) {
        if (addBtn != null) {
            addBtn.setEnabled(editAllowed);
        }
        if (zestawBtn != null) {
            zestawBtn.setEnabled(editAllowed);
        }
        if (delBtn != null) {
            delBtn.setEnabled(editAllowed);
        }
        if (editBtn != null) {
            if (!editAllowed) {
                editBtn.setText(Messages.getInstance().getString("TVEProductList.Podglad"));
            }
        }
    }

    /**
     * The Class TTabMouseListener.
     */
    private class TTabMouseListener extends MouseAdapter {

        /**
         * Mouse clicked.
         *
         * @param e the e
         */
        public void mouseClicked(MouseEvent e) {
            // Marking mode: a single click in column 0 toggles the box of the selected row, and a
            // double click toggles it in any column. Other modes react only to double clicks.
            if ( productList != null) {
                Integer id = null;
                try {
                    id = idFactory.getIntFromId(locProdListEditor.getListDefinition().getProductId(tbl.getJTable().getSelectedRow()));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                boolean isSelected = selectedCheckboxMap.get(id).isSelected();
                if (e.getClickCount() == 2) {

                    selectedCheckboxMap.get(id).setSelected(!isSelected);
                    tbl.getJTable().repaint();
                }
                if (e.getClickCount() == 1) {
                    if (tbl.getJTable().getSelectedColumn() == 0) {
                        selectedCheckboxMap.get(id).setSelected(!isSelected);
                        tbl.getJTable().repaint();
                    }
                }
            } else {
                if (e.getClickCount() == 2) {
                    int r = tbl.getJTable().getSelectedRow();
                    // A double click edits only in POS view outside choosing; in minimarket
                    // management mode it calls choose(), which with no property set marks the list
                    // accepted and hides or closes it.
                    if (columnCfg.isPosView() && !locChoose) {
                        edit(r);
                    } else {
                        choose(r);
                    }
                }
            }
        }
    }

    /**
     * The Class MyCellEditor.
     */
    class MyCellEditor extends DefaultCellEditor {

        /**
         * The Constant serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The cell.
         */
        Component cell = null;

        /**
         * Instantiates a new my cell editor.
         *
         * @param combo2 the combo2
         */
        public MyCellEditor(JComboBox combo2) {
            super(combo2);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.
         * JTable, java.lang.Object, boolean, int, int)
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            // The combo is refilled for the edited row before it is returned, so its choices
            // belong to that row's category.
            setCategoryValueCombo(row);
            return super.getComponent();
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.DefaultCellEditor#getCellEditorValue()
         */
        @Override
        public Object getCellEditorValue() {
            return super.getCellEditorValue();
        }
    }

    /**
     * obsługa pop-up menu.
     */
    class PopActionListener extends MouseAdapter {

        /**
         * The action.
         */
        int action;

        /**
         * Instantiates a new pop action listener.
         *
         * @param s the s
         */
        PopActionListener(int s) {
            // The action code is fixed at construction: 0 sets a filter, 1 clears filters, and any
            // other value sets a filter.
            action = s;
        }

        /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {
            // the action runs on release only
        }

        /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            // The column comes from punktPopUpMenu, stored when the menu opened, because this
            // event's coordinates are relative to the menu item.
            DoPopupAction(e);
        }

        /**
         * Do popup action.
         *
         * @param e the e
         */
        private void DoPopupAction(MouseEvent e) {
            //determine column
            int c = tbl.getJTable().columnAtPoint(punktPopUpMenu);
            // Only mouseReleased calls this, so a single menu click runs the action once.
            switch (action) {
                case 0:
                    setFiltr(c);
                    break;
                case 1:
                    clearFiltr(c);
                    break;
                default:
                    setFiltr(c);
                    break;
            }
        }
    }

    /**
     * Listener pokazujący pop-up menu przy zdarzeniu wywołującym menu.
     */
    class PopupListener extends MouseAdapter {

        /**
         * The pop menu.
         */
        JPopupMenu popMenu;

        /**
         * Instantiates a new popup listener.
         *
         * @param popupMenu the popup menu
         */
        PopupListener(JPopupMenu popupMenu) {
            popMenu = popupMenu;
        }

        /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent e) {
            // Press and release are both checked because platforms differ in which of them reports
            // isPopupTrigger.
            maybeShowPopup(e);
        }

        /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Maybe show popup.
         *
         * @param e the e
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // The point is kept for PopActionListener; columnAtPoint reads only its x
                // position, so a point from the header and one from the table body both resolve to
                // the right column.
                punktPopUpMenu = e.getPoint();
                popMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Doc listener.
     */
    private class DocListener implements DocumentListener {

        /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void insertUpdate(DocumentEvent e) {
            // Each accepted insertion reads the whole field text and selects the matching row in
            // the current sort column.
            try {
                setRow(e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }

        /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void removeUpdate(DocumentEvent e) {
            try {
                // Removals do the same, so shortening the text selects the row that matches the
                // shorter text.
                setRow(e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }

        /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        @Override
        public void changedUpdate(DocumentEvent e) {
            try {
                // Attribute changes do not move the selection; the text is only printed to
                // standard output.
                System.out.println("Changed: " + e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }
    }

    // klasa obslugująza filtrację listy
    /**
     * The Class ADocument.
     */
    private class ADocument extends PlainDocument {

        /**
         * The Constant serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The tf.
         */
        private JTextField tf;

        /**
         * Instantiates a new a document.
         *
         * @param tf the tf
         */
        public ADocument(JTextField tf) {
            // The field is kept so that each insert can read its current text.
            this.tf = tf;
        }

        /* (non-Javadoc)
         * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
         */
        @Override
        public void insertString(int offs, String str, AttributeSet a) {
            // A null insertion is ignored.
            if (str == null) {
                return;
            }

            // The candidate text is the field text with str placed at offs: with "ab" in the field
            // and "c" inserted at offset 2, the model is searched for "abc"; if no row matches,
            // the insertion is dropped and the field keeps "ab".
            String crudeText = this.tf.getText();
            StringBuffer textAfterInsert = new StringBuffer(crudeText);
            /* Building a new text string in which the user's INSERT has happened */
            textAfterInsert.insert(offs, str);
            int s = locProdTM.searchInColumn(BiezacaKolumna[0], textAfterInsert.toString(), false);
            if (s == -1) {
                return;
            }

            try {
                // A bad offset is printed and logged at INFO level instead of being thrown.
                super.insertString(offs, str, a);
            } catch (BadLocationException e) {
                e.printStackTrace();
                locUiToolkit.getLog().logEvent(Level.INFO, "", e);
            }
        }
    }

    /**
     * Listener zmian modelu tabeli towarów: odświeża oznaczenia filtrów i
     * sortowania w nagłówku tabeli.
     */
    private class ProductTableModelChangeListener implements
            ITableModelChangeListener {

        /**
         * Clear all.
         */
        private void clearAll() {
            // Blanks every filter mark; the header renderers hold this same array, so cleared
            // marks vanish on the next repaint.
            if (FiltrTab != null) {
                for (int i = 0; i < FiltrTab.length; i++) {
                    FiltrTab[i] = "";
                }
            }
        }

        /**
         * Instantiates a new product table model change listener.
         *
         * @param columnCount the column count
         */
        ProductTableModelChangeListener(int columnCount) {
            // The array is sized to the model's column count and assigned to the outer field,
            // replacing any earlier one; setTable() runs after this and hands the array to the
            // header renderers.
            FiltrTab = new String[columnCount];
            clearAll(); // brak filtrów
        }

        /* (non-Javadoc)
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#clearAllFilters()
         */
        @Override
        public void clearAllFilters() {
            // Header and body are both repainted because the marks live in the header and the
            // filtered rows in the body.
            clearAll();
            tbl.getJTable().getTableHeader().revalidate();
            tbl.getJTable().getTableHeader().repaint();
            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
        }

        /* (non-Javadoc)
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#clearFilter(int)
         */
        @Override
        public void clearFilter(int column) {
            if (FiltrTab != null) {
                // Blanks the mark of one column in the shared array, then repaints header and
                // body.
                FiltrTab[column] = "";
            }
            tbl.getJTable().getTableHeader().revalidate();
            tbl.getJTable().getTableHeader().repaint();
            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
        }

        /* (non-Javadoc)
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#setFilter(int)
         */
        @Override
        public void setFilter(int column) {
            if (FiltrTab != null) {
                // A column with a filter gets the mark " *", which the header renderers read
                // through the shared array.
                FiltrTab[column] = " *";
            }
            tbl.getJTable().getTableHeader().revalidate();
            tbl.getJTable().getTableHeader().repaint();
            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
        }

        /* (non-Javadoc)
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#setSort(int, pl.com.galnolix.retail.databuffer.ITableModelChangeListener.TableModelColumnSortType)
         */
        @Override
        public void setSort(int column, TableModelColumnSortType sortType) {
            // Sort changes reported by the model update the shared current column and the
            // direction flag, so the header renderers see the new column and the next header click
            // toggles from the model's direction.
            BiezacaKolumna[0] = column;
            if (sortType == TableModelColumnSortType.ASC) {
                SortRosnaco = true;
            } else {
                SortRosnaco = false;
            }
            tbl.getJTable().getTableHeader().revalidate();
            tbl.getJTable().getTableHeader().repaint();
            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
        }

        /* (non-Javadoc)
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#updateData()
         */
        @Override
        public void updateData() {
            // Data changes only need the table body redrawn.
            tbl.getJTable().revalidate();
            tbl.getJTable().repaint();
        }
    }

    /**
     * Sets the only one selected.
     *
     * @param isOnlyOneSelected ustawia czy ma nastąpić jednokrotny wybór ze
     * zbioru
     */
    public void setOnlyOneSelected(boolean isOnlyOneSelected) {
        // Call this before create(), which reads the flag when grouping the boxes; choose() reads
        // it again when counting ticks.
        this.isOnlyOneSelected = isOnlyOneSelected;
    }

    /**
     * Gets the select product id list.
     *
     * @return zwraca ArrayListę identyfikatorów towarów, które
     * użytkownik zaznaczył
     */
    public ArrayList<UdrIdentifier> getSelectProductIdList() {
        // Returns the caller's own list, filled by choose() and emptied by dispose(); it is null
        // unless the marking constructor received a list.
        return productList;
    }

    /**
     * Gets the select product id name.
     *
     * @return the select product id name
     */
    public ArrayList<String> getSelectProductIdName() {
        // Names of the ticked products, rebuilt by choose() and emptied by dispose(); outside
        // marking mode choose() leaves it empty.
        return productSelectName;
    }

    /**
     * Checks if is accepted.
     *
     * @return czy wybrano towar przyciskiem
     */
    public boolean isAccepted() {
        // True only after choose() has passed all of its checks; cancel() leaves the value as it
        // was.
        return isAccepted;
    }
    
    /**
     * The Class TCheckboxRenderer.
     */
    class TCheckboxRenderer extends DefaultTableCellRenderer {
        
        /**
         * The Constant serialVersionUID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Gets the table cell renderer component.
         *
         * @param table the table
         * @param value the value
         * @param isSelected the is selected
         * @param hasFocus the has focus
         * @param row the row
         * @param column the column
         * @return the table cell renderer component
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The renderer ignores value and returns the tick box stored for the row's product id,
            // so ticks follow their products when sorting or filtering moves rows. The same box
            // instance is returned for that product on every call.
            Integer id = null;

            try {
                id = idFactory.getIntFromId(locProdListEditor.getListDefinition().getProductId(row));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            JCheckBox itemCheckBox = selectedCheckboxMap.get(id);
            // The box is aligned with the configured justification of column 0.
            itemCheckBox.setHorizontalAlignment(columnCfg.getJustify(0));

            return itemCheckBox;
        }
    }
}
