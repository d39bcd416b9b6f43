/*
 * Shows a modal customer list dialog built on the table model of a customer list editor. In it the
 * user can sort, filter by column and by customer type, search as they type, and add, edit, delete
 * or pick a customer. A constructor reads keys and settings from the config, builds the table
 * model and hooks a data-change callback. create then builds the table, buttons and panels, and
 * the callbacks may only fire after it has run, because they use the table. The current column
 * lives in BiezacaKolumna and the filter marks in FiltrTab, arrays passed to every header
 * renderer, while SortRosnaco holds the direction; header clicks, arrow buttons and the model's
 * sort callback all update them. choose and cancel dispose the editor, close the container and
 * null the editor field, so the dialog cannot be used after either one.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.customers.TCustomerViewTableModel;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.THeaderRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Okno lista klientow.
 */
class TVECustomerList implements IVisualEditor {

    /**
     * Stays null unless the config asks for a virtual keyboard; create also uses that null to
     * decide whether the table gets the key listener that copies typing into the search field.
     */
    private IVisualKeypad virtNumKeypad = null;
    /**
     * Keyboard context into which every button's virtual key is bound; it is created at the start
     * of create, before any button, and setKeyboardContext and clearKeyboardContext install and
     * remove it.
     */
    private TKbdContext locContext;
    /**
     * true, jezeli edytor dziala w trybie konfiguracji.
     */
    private final boolean configMode;
    /**
     * Kontener wizualny.
     */
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1L;
    /**
     * Edytor listy klientow.
     */
    private ICustomerListEditor locCustomerListEdit = null;
    /**
     * Built in create; the data-change callbacks, the mouse and key listeners and the button
     * actions all read it, so none of them may run before create.
     */
    private JTable tbl = null;

    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    private JButton clearFilterBtn = null;
    /**
     * Sort direction for BiezacaKolumna, true for ascending; a header click on the same column
     * flips it, a click on another column resets it to true, and the model's setSort callback
     * overwrites it.
     */
    private boolean SortRosnaco = true;

    /**
     * Table model built in each constructor from the editor's list definition; the code here uses
     * it to sort, filter, search in a column and map customer ids back to row indexes.
     */
    private TCustomerViewTableModel locCustTm = null;
    /**
     * Current column is kept in a one-element array so that the same array object given to every
     * THeaderRenderer keeps getting the new values of element 0; TDocument and the search also
     * read it, so no new renderers are needed on change.
     */
    private Integer[] BiezacaKolumna = new Integer[1];
    /**
     * Per-column filter marks, each entry empty or " *"; allocated by the
     * TLocTableModelChangeListener constructor, which create runs before setTable so the header
     * renderers get this array rather than null.
     */
    private String[] FiltrTab = null;
    /**
     * Point of the last popup trigger, in the coordinates of the table or header that was clicked;
     * PopActionListener turns it into a column index.
     */
    private Point punktPopUpMenu;
    /**
     * Search text for the current column; its TDocument only accepts text that some row matches,
     * and its DocListener moves the selection to the first match.
     */
    private JTextField searchFld = null;
    private TableCellRenderer defHeader;
    private JPopupMenu popMenu = null;
    private JScrollPane scrollPane;
    /**
     * Left search panel, created once by createSearchPanel; its border must stay a TitledBorder
     * because the arrow buttons and header clicks cast it to change the column title.
     */
    private JPanel panSearchLeft;
    /**
     * true, jezeli lista sluzy do wyboru klienta (przycisk wybierz)
     */
    private boolean locChoose = false;
    /**
     * Wlasciwosc slownika klientow dla dialogow pozycji.
     */
    private IPropertyCustomerDefForList locProp = null;
    /**
     * Konfiguracja kolumn.
     */
    private IVECustomerListColumnConfig columnCfg = null;
    /**
     * Supplies fonts, icons, keys, permissions and the initial type filters; the permission checks
     * in add, edit and del read it at click time, not at construction.
     */
    private IVECustomerListConfig locConfig = null;
    /**
     * Read once in the constructor; when true the layout methods give each panel a titled border
     * naming it.
     */
    private final boolean cfgShowPanelNames;
    /**
     * Extra thickness in pixels added to both scroll bars' preferred sizes in create.
     */
    private final int cfgScrollBarSize;
    /**
     * Klawisz edytuj pozycje 
     */
    private IVirtualKey locListEditItem = null;
    /**
     * Klawisz anuluj
     */
    private IVirtualKey locStdCancel = null;
    /**
     * Klawisz zatwierdz
     */
    private IVirtualKey locStdOk = null;
    /**
     * Klawisz dodad kontrahenta
     */
    private IVirtualKey locListInsert = null;
    /**
     * Klawisz usun element
     */
    private IVirtualKey locListDelete = null;
    /**
     * Klawisz przesuniecia kursora w lewo.
     */
    private IVirtualKey locCursorLeft = null;
    /**
     * Klawisz przesuniecia kursora w prawo.
     */
    private IVirtualKey locCursorRight = null;
    /**
     * Klawisz przesuniecia kursora w gore.
     */
    private IVirtualKey locCursorUp = null;
    /**
     * Klawisz przesuniecia kursora w dol.
     */
    private IVirtualKey locCursorDown = null;
    /**
     * Klawisz dodawania warunku filtrowania do kolmny.
     */
    private IVirtualKey locContextSet = null;
    /**
     * Klawisz usuwania wszystkich warunkow filtrowania do kolmny.
     */
    private IVirtualKey locContextClear = null;
    /**
     * Toolkit okien dialogowych aplikacji.
     */
    private IUiToolkit locUiToolkit = null;
    /**
     * true, jezeli okno wyswietlane jest w widoku POS.
     */
    private boolean isPosView = true;

    /**
     * The arrow and action buttons are fields because create and createSearchPanel build them and
     * posView or minimarketView place them.
     */
    private TIconedKeyButton btnLeft;
    private TIconedKeyButton btnRight;
    private TIconedKeyButton addBtn;
    private TIconedKeyButton editBtn;
    private TIconedKeyButton delBtn;
    private TIconedKeyButton btnUp;
    private TIconedKeyButton btnDown;
    /**
     * Pixels added to the table font size to get the row height; for a 14-point font and 6 here
     * each row is 20 pixels tall.
     */
    private int locExtraSize = 0;
    /**
     * Default title, which the constructor that takes a title replaces after delegating.
     */
    private String title = Messages.getInstance().getString("TVECustomerList.Lista_klientow");
    private JCheckBox cbRetailCustomer;
    private JCheckBox cbCustomer;
    private JCheckBox cbManufacturer;
    private JCheckBox cbSupplier;
    private JCheckBox cbShop;
    private JCheckBox cbCentralStore;
    private boolean customerCardWithLetters = false;

    /**
     * Buduje klase okna slownika klientow, z opcja wybierania konkretnego
     * kontrahenta jako wartosci, z podanym tytulem okna.
     *
     * @param toolkit Toolkit okna slownika.
     * @param list Wlasciwosc wybierajaca kontrahenta.
     * @param configMode <code>true</code>, jezeli program dziala w trybie
     * konfiguracji <code>false</code> w przeciwnym wypadku.
     * @param config Konfiguracja okna.
     * @param columnCfg Konfiguracja kolumn
     * @param title Tytul okna.
     */
    TVECustomerList(final IUiToolkit toolkit,
            final IPropertyCustomerDefForList list, final boolean configMode,
            final IVECustomerListConfig config,
            final IVECustomerListColumnConfig columnCfg,
            final boolean isPosView, String title, final boolean customerCardWithLetters) {
        // Delegates to the property-based constructor, so the list opens in choose mode, and only
        // then replaces the default title.
        this(toolkit, list, configMode, config, columnCfg, isPosView, customerCardWithLetters);
        this.title = title;
    }

    /**
     * Buduje klase okna slownika klientow.
     *
     * @param locUiToolkit Toolkit okna slownika.
     * @param locCustomerListEdit Edytor listy klientow.
     * @param configMode <code>true</code>, jezeli program dziala w trybie
     * konfiguracji <code>false</code> w przeciwnym wypadku.
     * @param locConfig Konfiguracja okna.
     * @param columnCfg Konfiguracja kolumn
     */
    TVECustomerList(final IUiToolkit locUiToolkit,
            final ICustomerListEditor locCustomerListEdit,
            final boolean configMode,
            final IVECustomerListConfig locConfig,
            final IVECustomerListColumnConfig columnCfg,
            final boolean isPosView, final boolean customerCardWithLetters) {
        // Editor-based variant: locChoose is false, so create builds no OK button, and choose is
        // reached only through add or a double click outside POS view.
        super();

        this.customerCardWithLetters = customerCardWithLetters;
        this.locConfig = locConfig;
        // Panel-name borders and scroll bar thickening are read once here and kept final for
        // create.
        cfgShowPanelNames = this.locConfig.isShowPanelNames();
        cfgScrollBarSize = this.locConfig.getScrollBarSize();

        this.locCustomerListEdit = locCustomerListEdit;
        locChoose = false;
        this.configMode = configMode;

        // All virtual keys are read from the config here; create later binds them to buttons, and
        // the arrow, filter and up/down keys only in POS view.
        this.locListEditItem = this.locConfig.getKeyEditItem();
        this.locStdCancel = this.locConfig.getKeyCancel();
        this.locStdOk = this.locConfig.getKeyOk();
        this.locListInsert = this.locConfig.getKeyInsert();
        this.locListDelete = this.locConfig.getKeyDelete();

        this.locCursorLeft = this.locConfig.getKeyCursorLeft();
        this.locCursorRight = this.locConfig.getKeyCursorRight();
        this.locCursorUp = this.locConfig.getKeyCursorUp();
        this.locCursorDown = this.locConfig.getKeyCursorDown();

        this.locContextSet = this.locConfig.getKeyContextSet();
        this.locContextClear = this.locConfig.getKeyContextClear();
        this.locExtraSize = this.locConfig.getRowExtraSize();

        this.locUiToolkit = locUiToolkit;

        // The model is built from the editor's list definition, so the editor field must already
        // be set above.
        this.locCustTm = TCustomersFactory.createCustomerTableModel(this.locCustomerListEdit.getListDefinition());

        this.columnCfg = columnCfg;
        this.isPosView = isPosView;

        // Registers the data-change callback; it touches tbl only when called, so create must come
        // before any data change.
        initListener();
    }

    /**
     * Buduje klase okna slownika klientow, z opcja wybierania konkretnego
     * kontrahenta jako wartosci.
     *
     * @param locUiToolkit Toolkit okna slownika.
     * @param locProp Wlasciwosc wybierajaca kontrahenta.
     * @param configMode <code>true</code>, jezeli program dziala w trybie
     * konfiguracji <code>false</code> w przeciwnym wypadku.
     * @param locConfig Konfiguracja okna.
     * @param columnCfg Konfiguracja kolumn
     */
    TVECustomerList(final IUiToolkit locUiToolkit,
            final IPropertyCustomerDefForList locProp,
            final boolean configMode,
            final IVECustomerListConfig locConfig,
            final IVECustomerListColumnConfig columnCfg,
            final boolean isPosView, final boolean customerCardWithLetters) {
        // Property-based variant: the editor comes from the property, locChoose enables the OK
        // button, and choose writes the picked row back through locProp.
        super();
        this.customerCardWithLetters = customerCardWithLetters;

        this.locConfig = locConfig;
        cfgShowPanelNames = this.locConfig.isShowPanelNames();
        cfgScrollBarSize = this.locConfig.getScrollBarSize();
        this.locProp = locProp;
        // The list editor is the one the property owns, so disposing it in choose or cancel ends
        // the property's list editor too.
        locCustomerListEdit = locProp.getCustomerListEditor();
        locChoose = true;
        this.configMode = configMode;

        this.locListEditItem = this.locConfig.getKeyEditItem();
        this.locStdCancel = this.locConfig.getKeyCancel();
        this.locStdOk = this.locConfig.getKeyOk();
        this.locListInsert = this.locConfig.getKeyInsert();
        this.locListDelete = this.locConfig.getKeyDelete();

        this.locCursorLeft = this.locConfig.getKeyCursorLeft();
        this.locCursorRight = this.locConfig.getKeyCursorRight();
        this.locCursorUp = this.locConfig.getKeyCursorUp();
        this.locCursorDown = this.locConfig.getKeyCursorDown();

        this.locContextSet = this.locConfig.getKeyContextSet();
        this.locContextClear = this.locConfig.getKeyContextClear();
        this.locExtraSize = this.locConfig.getRowExtraSize();

        this.locUiToolkit = locUiToolkit;

        this.locCustTm = TCustomersFactory.createCustomerTableModel(this.locCustomerListEdit.getListDefinition());
        this.columnCfg = columnCfg;
        this.isPosView = isPosView;

        initListener();
    }

    /**
     * Inicjalizacja listeneraj tabele z danymi.
     */
    private void initListener() {
        // Every callback only revalidates and repaints the table, whatever changed; the column
        // name and sort type arguments are not used, since the table pulls its rows from the model
        // when it repaints.
        locCustomerListEdit.getListDefinition().setTableDataChangeListener(new ITableDataChangeListener() {

            public void clearAllFilters() {
                tbl.revalidate();
                tbl.repaint();
            }

            public void updateData() {
             
                tbl.revalidate();
                tbl.repaint();
            }

            public void clearFilter(String column) {
                tbl.revalidate();
                tbl.repaint();
            }

            public void setFilter(String column) {
                tbl.revalidate();
                tbl.repaint();
            }

            public void setSort(String column, ITableDataChangeListener.ColumnSortType sort) {
                tbl.revalidate();
                tbl.repaint();
            }
        });
    }

    /**
     * Ustawia parametry tabeli
     */
    private void setTable() {
        // Columns keep their configured widths instead of being squeezed into the viewport, and
        // reordering is off so view and model column indexes stay equal, which every index passed
        // to the model relies on.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getTableHeader().setReorderingAllowed(false);
        // Renderer, resizing and width are set for each mapped column from the column config; this
        // assumes the map is no longer than the table's column count.
        for (int i = 0; i < columnCfg.getColumnsMap().length; i++) {
            tbl.getColumnModel().getColumn(i).setCellRenderer(new TCellRenderer(columnCfg.getJustify(i)));
            tbl.getColumnModel().getColumn(i).setResizable(true);
            tbl.getColumnModel().getColumn(i).setPreferredWidth(columnCfg.getWidth(i));
        }

        // The default header renderer is kept and wrapped, and every wrapper gets the shared
        // BiezacaKolumna and FiltrTab arrays, so later changes to them show after a header
        // repaint.
        defHeader = tbl.getTableHeader().getDefaultRenderer();
        for (int i = 0; i < tbl.getColumnCount(); i++) {
            tbl.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(new THeaderRenderer(defHeader, BiezacaKolumna, FiltrTab));
        }
    }

    private void add() {
        // Nothing happens when the config forbids adding customers.
        try {
            if (!locConfig.isAddNewCustomerAllowed()) {
                return;
            }

            // A new-item editor is shown in a modal customer dialog flagged true for a new record;
            // the call returns when that dialog closes.
            final ICustomerEditor locCustomerEditor = locCustomerListEdit.createNewItemEditor();
            final TVECustomer location = new TVECustomer(locUiToolkit, locCustomerEditor, configMode, locConfig, isPosView, true, customerCardWithLetters);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(location, true);

            // If the new customer got an id and the model finds its row, it is chosen at once,
            // which also closes this list; a cancelled dialog or a -1 from getIndexById leaves the
            // list open.
            int idx = -1;
            if (locCustomerEditor.getId() != null) {
                idx = locCustTm.getIndexById(locCustomerEditor.getId());
            }
            if (idx > -1) {
                choose(idx);
            }
        } catch (ECustomerEditingException ex) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVECustomerList.Blad"),
                    ex.getMessage(), ex);
        }
    }

    /**
     * Akcja po nacisnieciu przycisku wybierz.
     */
    private void choose(final int selectedRow) {

        // -1 means no row is selected: the user is told and the dialog stays open.
        if (selectedRow == -1) {
            locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECustomerList.Info"),
                                         Messages.getInstance().getString("TVECustomerList.Nie_wybrano_klienta"));
            return;
        }

        // The row is only written back to the property in choose mode; a failure is shown, but the
        // dialog still closes below.
        try {
            if (locProp != null) {
                locProp.setValueAsListIndex(selectedRow);
            }
        } catch (Exception e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerList.Blad"), e.getMessage());
        }
        
        // Tear-down order: drop the data callback, dispose the editor, close the container, then
        // null the fields and release the keyboard context; any later call that reaches the editor
        // would hit null.
        locCustomerListEdit.getListDefinition().removeTableDataChangeListener();
        locCustomerListEdit.dispose();
        if (locCont != null) {
            locCont.close();
        }
        locCustomerListEdit = null;
        locCont = null;
        clearKeyboardContext();

    }

    private void del(int location) {
        try {
            // Returns silently when deleting is not allowed; otherwise the customer's name is
            // appended to the question and only a YES answer goes on.
            if (!locConfig.isDeleteCustomerAllowed()) {
                return;
            }
            String komunikat = Messages.getInstance().getString("TVECustomerList.Czy_na_pewno_usunac_klienta");
            komunikat += locCustomerListEdit.getItemName(location) + " ?";
            if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerList.Pytanie"), komunikat) != IUiToolkit.AnswerType.YES) {
                return;
            }

            // The row index goes straight to the editor; focus then returns to the table so
            // keyboard navigation carries on.
            locCustomerListEdit.deleteItem(location);
            tbl.requestFocus(true);

        } catch (ECustomerEditingException e) {
            e.printStackTrace();
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerList.Blad"), e.getMessage(), e);
        }
    }

    /**
     * Akcja po nacisnieciu przycisku edytuj.
     */
    private void edit(int location) {
        try {
            // Returns silently when editing is not allowed; otherwise the row's editor opens in a
            // modal customer dialog flagged false for an existing record.
            if (!locConfig.isEditCustomerAllowed()) {
                return;
            }

            ICustomerEditor ppe
                    = locCustomerListEdit.getItemEditor(location);
            TVECustomer pve = new TVECustomer(locUiToolkit, ppe, configMode, locConfig, isPosView, false, customerCardWithLetters);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(pve, true);

            // Focus returns to the table after the modal dialog closes.
            tbl.requestFocus(true);
        } catch (ECustomerEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerList.Blad"), e.getMessage(), e);
        }
    }

    /**
     * Akcja wyjscia z okna klientow.
     */
    public void cancel(boolean depend) throws EVisualEditingException {
        // Same tear-down as choose, except the data callback is cleared by passing null; the
        // depend argument is not read.
        locCustomerListEdit.getListDefinition().setTableDataChangeListener(null);
        locCustomerListEdit.dispose();
        if (locCont != null) {
            locCont.close();
        }

        locCustomerListEdit = null;
        locCont = null;
        clearKeyboardContext();
    }

    /**
     * Usuniecie wszystkich filtrow
     */
    private void clearAllFiltr() {
        // All column filters are cleared only after a YES answer to the confirmation question.
        String komunikat = Messages.getInstance().getString("TVECustomerList.Czy_na_pewno_usunac_wszystkie_warunki");
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerList.Pytanie"), komunikat) != IUiToolkit.AnswerType.YES) {
            return;
        }
        locCustomerListEdit.getListDefinition().clearAllColumnFilters();
    }

    /**
     * Ustawienie filtru
     */
    private void setFiltr(int kolumna) {

        // Indexes at or past the table's column count are ignored.
        if (kolumna >= tbl.getColumnCount()) {
            return;
        }

        // Only columns the model allows are filtered. The dialog's x is the header's screen x plus
        // the widths of every column to the left; with widths 100 and 150 before column 2 it is
        // header x + 250.
        if (locCustTm.isColumnFilterAllowed(kolumna)) {
            boolean initialFlag = false;
            Point pkt = tbl.getTableHeader().getLocationOnScreen();
            for (int i = 0; i < kolumna; i++) {
                pkt.x += tbl.getColumnModel().getColumn(i).getWidth();
            }
            // Clamps x so a column scrolled off to the right does not place the dialog past the
            // scroll pane's right screen edge.
            int rigthPoint = scrollPane.getLocationOnScreen().x + scrollPane.getWidth();
            if (pkt.x > rigthPoint) {
                pkt.x = rigthPoint;
            }

            // The filter dialog gets the model, the column index, its name and the screen point
            // and runs modally; this method returns when it closes.
            TVEFiltr window = new TVEFiltr(locUiToolkit, locCustTm, kolumna, pkt.x, pkt.y, initialFlag, tbl.getColumnName(kolumna), tbl.getColumnName(kolumna), false, locConfig, true, "");
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(window, true);
        }
    }

    /**
     * Usuniecie filtru z kolumny
     */
    private void clearFiltr(int kolumna) {

        // Same bound check as setFiltr; the column's filters are removed only after a YES answer
        // to a question naming the column.
        if (kolumna >= tbl.getColumnCount()) {
            return;
        }

        String komunikat = Messages.getInstance().getString("TVECustomerList.Czy_na_pewno_usunac_warunki_z_kolumny");
        komunikat += tbl.getColumnName(kolumna) + " ?";
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerList.Pytanie"), komunikat) != IUiToolkit.AnswerType.YES) {
            return;
        }

        locCustTm.clearFiltersForColumn(kolumna);

    }

    /**
     * Ustawia aktualny rekord wedlug tekstu wyszukanego w biezacej kolumnie
     */
    private void setRow(String ID) {
        // Empty text leaves the selection alone, so clearing the search field never moves the
        // cursor.
        if (ID.length() == 0) {
            return;
        }
        // The model searches the current column; -1 means no match and the selection stays where
        // it is.
        int index = locCustTm.searchInColumn(BiezacaKolumna[0], ID, false);

        if (index >= 0) {
            setRow(index);
        }
    }

    /**
     * Ustawia aktualny rekord o indeksie
     *
     * @param index int
     */
    private void setRow(int index) {
        // Scrolls the row's first cell into view, then moves the anchor and lead selection indexes
        // to it; callers step from getSelectedRow afterwards.
        tbl.scrollRectToVisible(tbl.getCellRect(index, 0, true));
        tbl.getSelectionModel().setAnchorSelectionIndex(index);
        tbl.getSelectionModel().setLeadSelectionIndex(index);
    }

    public Dimension getHintSize() throws EVisualEditingException {

        // Size is 1024x768 capped to the screen, less 32 by 24; a 1920x1080 screen gives 992x744
        // and an 800x600 screen gives 768x576.
        Dimension dim = locUiToolkit.getScreenSize();
        int w = 1024;
        int h = 768;

        if (w > dim.width) {
            w = dim.width;
        }
        if (h > dim.height) {
            h = dim.height;
        }

        return new Dimension(w - 32, h - 24);

    }

    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    public Point getHintLocation() {
        return null;
    }

    /**
     * Akcja nacisniecia przycisku strzalka w dol
     */
    private void onBtnDown() {
        // Clearing the field fires removeUpdate with empty text, which returns early, so only this
        // step moves the selection; with no selection getSelectedRow is -1 and the step lands on
        // row 0, and on the last row nothing moves.
        searchFld.setText("");
        int lp = tbl.getSelectedRow() + 1;
        if (lp <= locCustTm.getRowCount() - 1) {
            setRow(lp);
        }
    }

    private void onBtnUp() {
        // From row 0, or with no selection, the target is negative and nothing moves.
        searchFld.setText("");
        int lp = tbl.getSelectedRow() - 1;
        if (lp >= 0) {
            setRow(lp);
        }
    }

    /**
     * Akcja przycisk strzalka w lewo.
     */
    private void onBtnLeft() {
        // With no configured columns there is nothing to step to. Otherwise the index moves left
        // and stops at 0, the model is re-sorted in the current direction, the panel title shows
        // the column name, the selected row is scrolled back into view and the choice is saved in
        // the column config.
        if (columnCfg.getColumnsMap().length == 0) {
            return;
        }
        if (BiezacaKolumna[0] > 0) {
            BiezacaKolumna[0]--;
        }

        locCustTm.sortByColumn(BiezacaKolumna[0], SortRosnaco);

        ((TitledBorder) panSearchLeft.getBorder()).setTitle(locCustTm.getColumnName(BiezacaKolumna[0]));
        panSearchLeft.revalidate();
        panSearchLeft.repaint();
        setRow(tbl.getSelectedRow());
        columnCfg.setColumnsSearchBy(BiezacaKolumna[0]);
        // Typed text belonged to the old column, so it is dropped.
        searchFld.setText("");
    }

    /**
     * Akcja przycisk strzalka w prawo.
     */
    private void onBtnRight() {
        // Mirror of onBtnLeft, stopping at the last mapped column; with 5 columns, index 4 stays
        // 4.
        if (columnCfg.getColumnsMap().length == 0) {
            return;
        }
        if (BiezacaKolumna[0] < columnCfg.getColumnsMap().length - 1) {
            BiezacaKolumna[0]++;
        }

        locCustTm.sortByColumn(BiezacaKolumna[0], SortRosnaco);

        ((TitledBorder) panSearchLeft.getBorder()).setTitle(locCustTm.getColumnName(BiezacaKolumna[0]));
        panSearchLeft.revalidate();
        panSearchLeft.repaint();
        setRow(tbl.getSelectedRow());
        columnCfg.setColumnsSearchBy(BiezacaKolumna[0]);
        searchFld.setText("");
    }

    @SuppressWarnings("serial")
    public void create(final IVisualEditorContainer dialog) throws EVisualEditingException {

        // The container is kept so choose and cancel can close it; its content pane gets a
        // BorderLayout that posView or minimarketView fill.
        locCont = dialog;
        locCont.getContentPane().setLayout(new BorderLayout());

        // wirtualna klawiatura
        try {
            //Kalwiatura numeryczna
            if (locConfig.useVirtualKeyboard()) {
                // The keyboard context must exist before any button is made, since every
                // setVirtualKey call below binds into it; any failure here becomes an
                // EVisualEditingException.
                virtNumKeypad = locUiToolkit.createAlfaNumKeypad(null, null, false, false, false);
                locContext = new TKbdContext(virtNumKeypad);
            } else {
                locContext = new TKbdContext();
            }
        } catch (Exception e) {
            throw new EVisualEditingException(e.getMessage(), e);
        }

        //gora
        btnUp = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorUp(), ButtonAlignment.ICON_ON_LEFT);
        // Up and down keys are bound only in POS view; in the other view these buttons respond to
        // clicks alone.
        if (isPosView) {
            btnUp.setVirtualKey(locCursorUp.getKeyDefinitions(), locContext, "");
        }
        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBtnUp();
            }
        });

        //dol
        btnDown = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorDown(), ButtonAlignment.ICON_ON_LEFT);
        if (isPosView) {
            btnDown.setVirtualKey(locCursorDown.getKeyDefinitions(), locContext, "");
        }
        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBtnDown();
            }
        });

        // OK exists only in choose mode and picks the selected row; outside POS view it is created
        // with scale 40.
        if (locChoose) {
            if (isPosView) {
                okBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), ButtonAlignment.ICON_ON_LEFT);
            } else {
                okBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconYes(), ButtonAlignment.ICON_ON_LEFT, 40);
            }
            okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
            okBtn.setText(Messages.getInstance().getString("TVECustomerList.Wybierz"));
            okBtn.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    choose(tbl.getSelectedRow());
                }
            });
        }

        // Cancel exists in both modes; an EVisualEditingException thrown by cancel is dropped.
        if (isPosView) {
            cancelBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), ButtonAlignment.ICON_ON_LEFT);
        } else {
            cancelBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconCancel(), ButtonAlignment.ICON_ON_LEFT, 40);
        }
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVECustomerList.Wyjscie"));
        cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    cancel(false);
                } catch (EVisualEditingException ee) {
                    // do nothing
                }
            }
        });

        clearFilterBtn = new JButton(Messages.getInstance().getString("TVECustomerList.Usun_wszystkie_warunki"), locConfig.getIconClearConditions().getIcon(-1, false));
        clearFilterBtn.setFont(locConfig.getButtonFont());
        clearFilterBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearAllFiltr();
            }
        });

        //Menu
        popMenu = new JPopupMenu();
        // Popup items: type 0 adds a condition to the clicked column and type 1 removes its
        // conditions; the number becomes the PopActionListener type.
        JMenuItem menu = new JMenuItem(Messages.getInstance().getString("TVECustomerList.dodaj_warunek"));
        menu.addMouseListener(new PopActionListener(0));

        popMenu.add(menu);
        menu = new JMenuItem(Messages.getInstance().getString("TVECustomerList.usun_warunki"));
        menu.addMouseListener(new PopActionListener(1));
        popMenu.add(menu);

        //center
        columnCfg.initializeColumns(locCustTm.getAvailableColumns());
        locCustTm.setColumnsMap(columnCfg.getColumnsMap());

        // Creating this listener allocates FiltrTab; it must stay before setTable, which passes
        // that array to the header renderers.
        TLocTableModelChangeListener modelListener = new TLocTableModelChangeListener(locCustTm.getColumnCount());
        locCustTm.setTableModelChangeListener(modelListener);

        // The starting column comes from the config's saved search column.
        BiezacaKolumna[0] = columnCfg.getMappedCurrentColNo();

        tbl = new JTable(locCustTm);
        tbl.setPreferredScrollableViewportSize(new Dimension(450, 150));
        tbl.setFont(locConfig.getTableFont());
        // Row height is the table font size plus locExtraSize.
        tbl.setRowHeight(locConfig.getTableFont().getSize() + locExtraSize);

        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getTableHeader().setFont(locConfig.getTextFieldFont());

        // setTable needs the table's columns, so it runs after the JTable is built; the first sort
        // uses the saved column in ascending order.
        setTable();
        locCustTm.sortByColumn(BiezacaKolumna[0], SortRosnaco);

        // lstener do uruchomienia popMenu
        PopupListener pl = new PopupListener(popMenu);
        // One PopupListener serves both the table body and its header.
        tbl.addMouseListener(pl);

        //tabela nacisniecie przyciskow
        tbl.addMouseListener(new TTabMouseListener());
        // Typed keys are copied into the search field only when there is no virtual keypad; the
        // keypad is pointed at the field at the end of create instead.
        if (virtNumKeypad == null) {
            tbl.addKeyListener(new TTabKeyListener());
        }

        //w panelu head skakanie po kolumnach
        tbl.getTableHeader().addMouseListener(pl);
        tbl.getTableHeader().addMouseListener(new MouseAdapter() {

            /**
             * Akcja nacisniecia naglowka tabeli.
             *
             * @param e Zdarzenie.
             */
            @Override
            public void mouseClicked(final MouseEvent e) {

                // Only single clicks sort; a click counted as a double click is ignored, so
                // flipping the direction needs two separate clicks.
                if (e.getClickCount() > 1) {
                    return;
                }

                final int column = tbl.columnAtPoint(e.getPoint());

                // The same column flips the direction and a new column starts ascending; clicking
                // column 3 while column 1 is current sorts column 3 ascending, and a later single
                // click on column 3 sorts it descending.
                if (locCustTm.isColumnSortable(column)) {
                    if (BiezacaKolumna[0] == column) {
                        SortRosnaco = !SortRosnaco;
                    } else {
                        SortRosnaco = true;
                    }

                    BiezacaKolumna[0] = column;
                    locCustTm.sortByColumn(column, SortRosnaco);
                    columnCfg.setColumnsSearchBy(BiezacaKolumna[0]);
                    ((TitledBorder) panSearchLeft.getBorder()).setTitle(locCustTm.getColumnName(BiezacaKolumna[0]));

                    // Layout and repaint are queued on the event thread to run after the current
                    // event, once the sort and title change are done.
                    EventQueue.invokeLater(new Runnable() {

                        public void run() {
                            panSearchLeft.revalidate();
                            panSearchLeft.repaint();

                            tbl.revalidate();
                            tbl.repaint();
                        }
                    });
                }
            }
        });

        // koniec panelu head

        tbl.getTableHeader().addComponentListener(
                new ComponentAdapter() {

                    @Override
                    public void componentResized(ComponentEvent arg0) {
                        // A one-element array serves as a mutable flag inside the anonymous class.
                        final boolean needToSave[] = {false};
                        // Each column's width is compared with the config, and the config is saved
                        // once, only when at least one width differs.
                        for (int i = 0; i < tbl.getColumnCount(); i++) {
                            final int width = tbl.getColumnModel().getColumn(i).getWidth();
                            if (columnCfg.getWidth(i) != width) {
                                columnCfg.setWidth(i, width);
                                needToSave[0] = true;
                            }
                        }

                        if (needToSave[0]) {
                            columnCfg.save();
                        }
                    }
                });

        // The first row is selected only when the model has rows; with none, the selection stays
        // empty and the action buttons pass -1.
        if (locCustTm.getRowCount() != 0) {
            tbl.addRowSelectionInterval(0, 0);
        }

        scrollPane = new JScrollPane(tbl);
        // Both scroll bars are thickened by cfgScrollBarSize in each direction; a 15-pixel bar
        // with a size of 10 becomes 25.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        Dimension vsbSize = scrollPane.getVerticalScrollBar().getPreferredSize();
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(cfgScrollBarSize + vsbSize.width, cfgScrollBarSize + vsbSize.height));
        Dimension vshSize = scrollPane.getHorizontalScrollBar().getPreferredSize();
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(cfgScrollBarSize + vshSize.width, cfgScrollBarSize + vshSize.height));

        // dolne przyciski
        if (isPosView) {
            // POS view creates the add, edit and delete buttons with scale 140; the other view
            // uses unscaled icons.
            addBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT, 140);
        } else {
            addBtn = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT);
        }
        addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
        addBtn.setText(Messages.getInstance().getString("TVECustomerList.Dodaj"));
        addBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                add();
            }
        });

        if (isPosView) {
            editBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT, 140);
        } else {
            editBtn = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT);
        }
        editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVECustomerList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                edit(tbl.getSelectedRow());
            }
        });

        if (isPosView) {
            delBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconDelete(), ButtonAlignment.ICON_ON_LEFT, 140);
        } else {
            delBtn = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconDelete(), ButtonAlignment.ICON_ON_LEFT);
        }
        delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
        delBtn.setText(Messages.getInstance().getString("TVECustomerList.Usun"));
        delBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                del(tbl.getSelectedRow());
            }
        });
        // koniec dolne przyciski

        try {
            // Both layouts build the checkbox panel and the search panel, so searchFld and the
            // checkboxes exist only after this call.
            if (isPosView) {
                posView();
            } else {
                minimarketView();
            }
        } catch (EKeyboardException e) {
            throw new EVisualEditingException(e.getMessage(), e);
        }

        // Applies the type filter once for the config's initial checkbox states, because those
        // states are set before the change listener is attached and trigger nothing.
        locCustTm.filtrByCustomerType(cbRetailCustomer.isSelected(),
                cbCustomer.isSelected(), cbManufacturer.isSelected(), cbSupplier.isSelected(), cbShop.isSelected(), cbCentralStore.isSelected());

        // Keypad output goes to the search field, which only exists from this point on.
        if (virtNumKeypad != null) {
            virtNumKeypad.setTargetComponent(searchFld);
        }
    }

    /**
     * Tworzy jpanel z checkboxami
     *
     * @return JPanel
     */
    private JPanel createCheckBoxPanel() throws EKeyboardException {
        // Each customer type gets a checkbox plus a button whose click or CTRL shortcut toggles
        // that checkbox.
        cbRetailCustomer = new JCheckBox();
        cbCustomer = new JCheckBox();
        cbManufacturer = new JCheckBox();
        cbSupplier = new JCheckBox();
        cbShop = new JCheckBox();
        cbCentralStore = new JCheckBox();

        TIconedKeyButton btnSupplier = locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnSupplier.setText(Messages.getInstance().getString("TVECustomerList.Dostawcy"));
        // A one-element key definition array built from the shortcut text becomes a virtual key
        // with empty texts, bound into locContext like the other buttons.
        IKeyDefinition description[] = new IKeyDefinition[1];
        description[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_D");
        IVirtualKey key = TCommonVirtualKeys.createVirtualKey("", description, "", "");
        btnSupplier.setVirtualKey(key.getKeyDefinitions(), locContext, key.getKeyText());
        btnSupplier.addActionListener(new TCheckBoxActionListener(cbSupplier));
        btnSupplier.setFocusable(true);

        TIconedKeyButton bntCustomer = locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        bntCustomer.setText(Messages.getInstance().getString("TVECustomerList.Odbiorcy"));
        description = new IKeyDefinition[1];
        description[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_O");
        key = TCommonVirtualKeys.createVirtualKey("", description, "", "");
        bntCustomer.setVirtualKey(key.getKeyDefinitions(), locContext, key.getKeyText());
        bntCustomer.addActionListener(new TCheckBoxActionListener(cbCustomer));
        bntCustomer.setFocusable(true);

        TIconedKeyButton btnRetailCustomer = locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnRetailCustomer.setText(Messages.getInstance().getString("TVECustomerList.Stali_klienci"));
        description = new IKeyDefinition[1];
        description[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_K");
        key = TCommonVirtualKeys.createVirtualKey("", description, "", "");
        btnRetailCustomer.setVirtualKey(key.getKeyDefinitions(), locContext, key.getKeyText());
        btnRetailCustomer.addActionListener(new TCheckBoxActionListener(cbRetailCustomer));
        btnRetailCustomer.setFocusable(true);

        TIconedKeyButton btnManufacturer = locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnManufacturer.setText(Messages.getInstance().getString("TVECustomerList.Producenci"));
        description = new IKeyDefinition[1];
        description[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_P");
        key = TCommonVirtualKeys.createVirtualKey("", description, "", "");
        btnManufacturer.setVirtualKey(key.getKeyDefinitions(), locContext, key.getKeyText());
        btnManufacturer.addActionListener(new TCheckBoxActionListener(cbManufacturer));
        btnManufacturer.setFocusable(true);

        TIconedKeyButton btnShop = locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnShop.setText(Messages.getInstance().getString("TVECustomerList.Sklepy"));
        description = new IKeyDefinition[1];
        description[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_S");
        key = TCommonVirtualKeys.createVirtualKey("", description, "", "");
        btnShop.setVirtualKey(key.getKeyDefinitions(), locContext, key.getKeyText());
        btnShop.addActionListener(new TCheckBoxActionListener(cbShop));
        btnShop.setFocusable(true);

        TIconedKeyButton btnCentralStore = locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnCentralStore.setText(Messages.getInstance().getString("TVECustomerList.Magazyn_centralny"));
        description = new IKeyDefinition[1];
        description[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_M");
        key = TCommonVirtualKeys.createVirtualKey("", description, "", "");
        btnCentralStore.setVirtualKey(key.getKeyDefinitions(), locContext, key.getKeyText());
        btnCentralStore.addActionListener(new TCheckBoxActionListener(cbCentralStore));
        btnCentralStore.setFocusable(true);

        // Initial states come from the config and are set before the listener below is attached,
        // so they do not refilter.
        cbRetailCustomer.setSelected(locConfig.isRetailCustomerSelected());
        cbCustomer.setSelected(locConfig.isCustomerSelected());
        cbManufacturer.setSelected(locConfig.isManufacturerSelected());
        cbSupplier.setSelected(locConfig.isSupplierSelected());
        cbShop.setSelected(locConfig.isShopSelected());
        cbCentralStore.setSelected(locConfig.isCentralStoreSelected());

        // When type changes are not allowed, both the checkboxes and their toggle buttons are
        // disabled, fixing the filter at the config's values.
        if (!locConfig.isFilterTypeChangeAllowed()) // jesli nie mogą być zmiany to disable'aj komponenty
        {
            cbRetailCustomer.setEnabled(false);
            cbCustomer.setEnabled(false);
            cbManufacturer.setEnabled(false);
            cbSupplier.setEnabled(false);
            cbShop.setEnabled(false);
            cbCentralStore.setEnabled(false);
            btnRetailCustomer.setEnabled(false);
            bntCustomer.setEnabled(false);
            btnManufacturer.setEnabled(false);
            btnSupplier.setEnabled(false);
            btnShop.setEnabled(false);
            btnCentralStore.setEnabled(false);
        }

        // slucahcz na zmiane filtrowania ze kontrahent
        ChangeListener listener = new ChangeListener() {

            // All six checkboxes share this listener, which refilters by every current state on
            // each ChangeEvent; a button model also sends these for pressed, armed and rollover
            // changes, so one click can refilter more than once.
            public void stateChanged(ChangeEvent arg0) {
                locCustTm.filtrByCustomerType(cbRetailCustomer.isSelected(),
                        cbCustomer.isSelected(), cbManufacturer.isSelected(), cbSupplier.isSelected(), cbShop.isSelected(), cbCentralStore.isSelected());
                tbl.revalidate();
                tbl.repaint();
            }
        };
        cbRetailCustomer.addChangeListener(listener);
        cbCustomer.addChangeListener(listener);
        cbManufacturer.addChangeListener(listener);
        cbSupplier.addChangeListener(listener);
        cbShop.addChangeListener(listener);
        cbCentralStore.addChangeListener(listener);

        // Buttons and checkboxes alternate, each button just before its checkbox.
        JPanel panel = new JPanel(new SpringLayout());
        panel.add(btnSupplier);
        panel.add(cbSupplier);
        panel.add(bntCustomer);
        panel.add(cbCustomer);
        panel.add(btnRetailCustomer);
        panel.add(cbRetailCustomer);
        panel.add(btnManufacturer);
        panel.add(cbManufacturer);
        panel.add(btnShop);
        panel.add(cbShop);
        panel.add(btnCentralStore);
        panel.add(cbCentralStore);

        // A compact grid of 1 by 12 matches the twelve components added above.
        TSpringUtilities.makeCompactGrid(panel, 1, 12, 5, 5, 5, 5);

        return panel;
    }

    /**
     * Tworzy panel po lewej stronie
     *
     * @return JPanel
     */
    private JPanel createSearchPanel() {
        // Built on the first call only; later calls return the same panel and its existing
        // buttons.
        if (panSearchLeft == null) {

            panSearchLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));
            searchFld = locUiToolkit.createRightAlignedNonFocusableTextField();
            searchFld.setHorizontalAlignment(JTextField.LEFT);
            // TDocument is installed before the DocListener is added, because the listener
            // attaches to whatever document the field holds at that moment.
            searchFld.setDocument(new TDocument(searchFld));
            searchFld.getDocument().addDocumentListener(new DocListener());

            // Left and right change the search column; their keys are bound only in POS view.
            btnLeft = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconCursorLeft(), ButtonAlignment.ICON_ON_LEFT, 75);
            if (isPosView) {
                btnLeft.setVirtualKey(locCursorLeft.getKeyDefinitions(), locContext, Messages.getInstance().getString("TVECustomerList.Poprz"));
            }
            btnLeft.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    onBtnLeft();
                }
            });

            btnRight = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconCursorRight(), ButtonAlignment.ICON_ON_LEFT, 75);

            if (isPosView) {
                btnRight.setVirtualKey(locCursorRight.getKeyDefinitions(), locContext, Messages.getInstance().getString("TVECustomerList.Nast"));
            }
            btnRight.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    onBtnRight();
                }
            });

            // Opens a filter dialog on the Name column, seeded with the current search text and
            // given -1 for column index and position.
            TIconedKeyButton btnFillter = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconYes(), ButtonAlignment.ICON_ON_LEFT, 75);
            if (isPosView) {
                btnFillter.setVirtualKey(locContextSet.getKeyDefinitions(), locContext, locContextSet.getKeyText());
            }
            btnFillter.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String searchValue = searchFld.getText();
                    TVEFiltr window = new TVEFiltr(locUiToolkit, locCustTm, -1, -1, -1, false, "Name", Messages.getInstance().getString("TVECustomerList.Nazwa"), false, locConfig, false, searchValue);
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(window, true);
                }
            });

            TIconedKeyButton btnClear = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconCancel(), ButtonAlignment.ICON_ON_LEFT, 75);
            if (isPosView) {
                btnClear.setVirtualKey(locContextClear.getKeyDefinitions(), locContext, locContextClear.getKeyText());
            }
            // Clears all column filters at once, without the question clearAllFiltr asks.
            btnClear.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    locCustomerListEdit.getListDefinition().clearAllColumnFilters();
                }
            });

           
            // Order in the flow layout: search field, then left, right, filter and clear buttons.
            panSearchLeft.add(searchFld);
            panSearchLeft.add(btnLeft);
            panSearchLeft.add(btnRight);
            panSearchLeft.add(btnFillter);
            panSearchLeft.add(btnClear);
        }

        return panSearchLeft;
    }

    private void posView() throws EKeyboardException {
        // POS layout: table in the centre with the type checkboxes above and add, edit and delete
        // stacked at its right; OK and Cancel at the bottom with the keypad above them; search
        // panel at top left.
        JPanel panBtns = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel panDol = new JPanel(new BorderLayout());
        JPanel panGora = new JPanel(new BorderLayout());


        //center
        JPanel panSearchRight = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panTbl = new JPanel(new BorderLayout());
        JPanel panUpDown = new JPanel(new SpringLayout());
        JPanel panRightBtns = new JPanel(new BorderLayout());
        JPanel panModBtn = new JPanel(new SpringLayout());

        panTbl.add(scrollPane, BorderLayout.CENTER);
        // createCheckBoxPanel creates the checkbox fields, so create can read them only after this
        // layout method returns.
        panTbl.add(createCheckBoxPanel(), BorderLayout.NORTH);
        locCont.getContentPane().add(panTbl, BorderLayout.CENTER);

        if (locChoose) {
            panBtns.add(okBtn);
        }
        panBtns.add(cancelBtn);

        panDol.add(panBtns, BorderLayout.SOUTH);
        // The keypad component is added only when the config asks for it and it was created.
        if (locConfig.useVirtualKeyboard() && virtNumKeypad != null) {
            panDol.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
        }
        locCont.getContentPane().add(panDol, BorderLayout.SOUTH);

        panGora.add(createSearchPanel(), BorderLayout.WEST);
        panGora.add(panSearchRight, BorderLayout.CENTER);
        locCont.getContentPane().add(panGora, BorderLayout.NORTH);

        panModBtn.add(addBtn);
        panModBtn.add(editBtn);
        panModBtn.add(delBtn);
        // One column with as many rows as buttons, spaced 10 pixels.
        TSpringUtilities.makeCompactGrid(panModBtn, panModBtn.getComponentCount(), 1, 10, 10, 10, 10);

        panUpDown.add(btnUp);
        panUpDown.add(btnDown);
        TSpringUtilities.makeCompactGrid(panUpDown, panUpDown.getComponentCount(), 1, 5, 0, 5, 5);

        panRightBtns.add(panModBtn, BorderLayout.CENTER);
        panTbl.add(panRightBtns, BorderLayout.EAST);

        locCont.setTitle(title);
        // The search panel border is titled with the current column's name; the arrow buttons and
        // header clicks later change this title.
        panSearchLeft.setBorder(BorderFactory.createTitledBorder(locCustTm.getColumnName(BiezacaKolumna[0])));
        searchFld.setBorder(BorderFactory.createTitledBorder(""));

        // Debug borders name each panel, replacing the column title on the search panel; it is
        // still a TitledBorder, so the later casts hold.
        if (cfgShowPanelNames) {
            panBtns.setBorder(BorderFactory.createTitledBorder("panBtns"));
            panSearchLeft.setBorder(BorderFactory.createTitledBorder("panSearchLeft"));
            panSearchRight.setBorder(BorderFactory.createTitledBorder("panSearchRight"));
            panTbl.setBorder(BorderFactory.createTitledBorder("panTbl"));
            panGora.setBorder(BorderFactory.createTitledBorder("panGora"));
            panModBtn.setBorder(BorderFactory.createTitledBorder("panModBtn"));
            panDol.setBorder(BorderFactory.createTitledBorder("panDol"));
            panUpDown.setBorder(BorderFactory.createTitledBorder("panUpDown"));
            panRightBtns.setBorder(BorderFactory.createTitledBorder("panRightBtns"));

        }


    }

    /**
     * Widok listy klientow dla mini marketu.
     */
    private void minimarketView() throws EKeyboardException {

        // Minimarket layout: same centre and top as posView, but OK, Cancel, add, edit and delete
        // sit in one left-aligned bottom row with 1-pixel gaps.
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        fl.setVgap(1);
        fl.setHgap(1);
        JPanel panBtns = new JPanel(fl);
        JPanel panDol = new JPanel(new BorderLayout());
        JPanel panGora = new JPanel(new BorderLayout());


        //center
        JPanel panSearchRight = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panTbl = new JPanel(new BorderLayout());
        JPanel panUpDown = new JPanel(new SpringLayout());
        JPanel panRightBtns = new JPanel(new BorderLayout());

        panTbl.add(scrollPane, BorderLayout.CENTER);
        panTbl.add(createCheckBoxPanel(), BorderLayout.NORTH);
        locCont.getContentPane().add(panTbl, BorderLayout.CENTER);

        if (locChoose) {
            panBtns.add(okBtn);
        }
        panBtns.add(cancelBtn);

        //buton dodaj klienta
        panBtns.add(addBtn);

        //butons edytuj pozycje
        panBtns.add(editBtn);

        //butons usun klienta
        panBtns.add(delBtn);

        panDol.add(panBtns, BorderLayout.SOUTH);
        if (locConfig.useVirtualKeyboard() && virtNumKeypad != null) {
            panDol.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
        }
        locCont.getContentPane().add(panDol, BorderLayout.SOUTH);

        panGora.add(createSearchPanel(), BorderLayout.WEST);
        panGora.add(panSearchRight, BorderLayout.CENTER);
        locCont.getContentPane().add(panGora, BorderLayout.NORTH);

        panUpDown.add(btnUp);
        panUpDown.add(btnDown);
        TSpringUtilities.makeCompactGrid(panUpDown, panUpDown.getComponentCount(), 1, 5, 0, 5, 5);

        locCont.getContentPane().add(panRightBtns, BorderLayout.EAST);

        locCont.setTitle(title);
        // Same titled borders as in posView, so the search panel casts work in both views.
        panSearchLeft.setBorder(BorderFactory.createTitledBorder(locCustTm.getColumnName(BiezacaKolumna[0])));
        searchFld.setBorder(BorderFactory.createTitledBorder(""));

        if (cfgShowPanelNames) {
            panBtns.setBorder(BorderFactory.createTitledBorder("panBtns"));
            panSearchLeft.setBorder(BorderFactory.createTitledBorder("panSearchLeft"));
            panSearchRight.setBorder(BorderFactory.createTitledBorder("panSearchRight"));
            panTbl.setBorder(BorderFactory.createTitledBorder("panTbl"));
            panGora.setBorder(BorderFactory.createTitledBorder("panGora"));
            panDol.setBorder(BorderFactory.createTitledBorder("panDol"));
            panUpDown.setBorder(BorderFactory.createTitledBorder("panUpDown"));
            panRightBtns.setBorder(BorderFactory.createTitledBorder("panRightBtns"));

        }
    }

    public Component getFocusedComponent() throws EVisualEditingException {
        // Focus goes to the table, so without a keypad the typed keys reach TTabKeyListener and
        // end up in the search field.
        return tbl;
    }

    public void onVisibilitySet(boolean visible) {
    }

    public void setKeyboardContext() {
        // Activates this dialog's key bindings on the toolkit keyboard.
        locUiToolkit.getKeyboard().setContext(locContext);
    }

    public void clearKeyboardContext() {
        // choose and cancel call this as the dialog goes away.
        locUiToolkit.getKeyboard().clearContext();
    }

    public boolean getHintUndecorated() {
        return false;
    }

    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Toggles one checkbox from its button; the checkbox's change listener then refilters the
     * model.
     */
    private class TCheckBoxActionListener implements ActionListener {

        private JCheckBox locCb = null;

        public TCheckBoxActionListener(final JCheckBox locCb) {
            this.locCb = locCb;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
         * e)
         */
        public void actionPerformed(ActionEvent e) {
            if (locCb.isSelected()) {
                locCb.setSelected(false);
            } else {
                locCb.setSelected(true);
            }
            // The whole container is repainted so the toggled checkbox shows its new state.
            locCont.repaint();
        }
    }

    /**
     * Forwards typing in the table to the search field; only installed when there is no virtual
     * keypad.
     */
    private class TTabKeyListener implements KeyListener {

        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
            // Backspace removes the last character on key release, through the document, so
            // DocListener repositions the selection; an empty field is left alone.
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                if (searchFld != null) {
                    if (searchFld.getText().length() > 0) {
                        try {
                            searchFld.getDocument().remove(searchFld.getText().length() - 1, 1);
                        } catch (BadLocationException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        public void keyTyped(KeyEvent e) {
            if (searchFld != null) {
                try {
                    // Each typed character is appended through insertString, so TDocument drops it
                    // when the longer text matches no row in the current column.
                    searchFld.getDocument().insertString(searchFld.getText().length(), Character.toString(e.getKeyChar()), null);
                } catch (BadLocationException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private class TTabMouseListener implements MouseListener {

        public void mouseClicked(final MouseEvent event) {
            // A double click edits the selected row in POS view and chooses it in the other view.
            if (event.getClickCount() == 2) {
                if (isPosView) {
                    edit(tbl.getSelectedRow());
                } else {
                    choose(tbl.getSelectedRow());
                }
            }
        }

        public void mousePressed(final MouseEvent e) {
        }

        public void mouseReleased(final MouseEvent e) {
        }

        public void mouseEntered(final MouseEvent e) {
        }

        public void mouseExited(final MouseEvent e) {
        }
    }

    /**
     * Runs the menu action for the column under the point where the popup was opened, not where
     * the menu item was clicked.
     */
    class PopActionListener extends MouseAdapter {
        // typ akcji: 0 - dodaj warunek, 1 - usun warunki

        int typSluchacza;

        PopActionListener(int typ) {
            typSluchacza = typ;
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

            // punktPopUpMenu is saved by PopupListener when the menu opens; columnAtPoint reads
            // its x, which lines up the same way for the table and its header.
            int kolumna = tbl.columnAtPoint(punktPopUpMenu);

            // Type 0 adds a filter, 1 clears the column's filters, and any other value behaves
            // like 0.
            switch (typSluchacza) {
                case 0:
                    setFiltr(kolumna);
                    break;
                case 1:
                    clearFiltr(kolumna);
                    break;
                default:
                    setFiltr(kolumna);
                    break;
            }

        }
    }

    /**
     * Shows the shared popup menu at the click point on the table or header and remembers that
     * point for PopActionListener.
     */
    class PopupListener extends MouseAdapter {

        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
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
            // Both press and release are checked because platforms differ in which of them is the
            // popup trigger; the point is saved before the menu shows.
            if (e.isPopupTrigger()) {
                punktPopUpMenu = e.getPoint();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * After each insertion or removal, the whole field text is searched in the current column and
     * the selection moves to the first match; empty text leaves it alone.
     */
    private class DocListener implements DocumentListener {

        /*
         * (non-Javadoc)
         *
         * @see
         * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent
         * e)
         */
        public void insertUpdate(DocumentEvent e) {
            try {
                setRow(e.getDocument().getText(0, e.getDocument().getLength()));

            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent
         * e)
         */
        public void removeUpdate(DocumentEvent e) {
            try {
                setRow(e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent
         * e)
         */
        public void changedUpdate(DocumentEvent e) {
            try {
                // Attribute changes only print the text; they do not move the selection.
                System.out.println("Changed: " + e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * Accepts an insertion only if the resulting text still finds a row in the current column, so
     * the field never holds text that searchInColumn answers with -1.
     */
    private class TDocument extends PlainDocument {

        private static final long serialVersionUID = 1L;
        private JTextField tf = null;

        public TDocument(JTextField tf) {
            this.tf = tf;
        }

        @Override
        public void insertString(int offs, String str,
                AttributeSet a) {
            if (str == null) {
                return;
            } else {
                final StringBuffer buff;
                final String text;

                // The candidate is the field's text with the insertion applied at offs; "Ko" plus
                // "w" at 2 is tested as "Kow", and if no row matches, the keystroke is dropped
                // without any message.
                text = tf.getText();
                buff = new StringBuffer(text);

                buff.insert(offs, str);
                if (locCustTm.searchInColumn(BiezacaKolumna[0], buff.toString(), false) == -1) {
                    return;
                }

                try {
                    super.insertString(offs, str, a);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                    // A failed insert is logged at INFO level as well as printed.
                    locUiToolkit.getLog().logEvent(Level.INFO, "", e);
                }
            }
        }
    }

    /**
     * Keeps FiltrTab, BiezacaKolumna and SortRosnaco in step with the model's filter and sort
     * changes, and repaints header and table so the header renderers show them.
     */
    private class TLocTableModelChangeListener implements ITableModelChangeListener {

        private void clearAll() {
            // Resets every mark to empty; FiltrTab may be null only before the constructor has
            // run.
            if (FiltrTab != null) {
                for (int i = 0; i < FiltrTab.length; i++) {
                    FiltrTab[i] = "";
                }
            }
        }

        TLocTableModelChangeListener(final int coutColumns) {
            // One mark per column, sized by the count create passes, so col in clearFilter and
            // setFilter must stay below that count.
            FiltrTab = new String[coutColumns];
            clearAll();
        }

        public void clearAllFilters() {
            clearAll();
            tbl.getTableHeader().revalidate();
            tbl.getTableHeader().repaint();
            tbl.revalidate();
            tbl.repaint();
        }

        public void clearFilter(final int col) {
            if (FiltrTab != null) {
                FiltrTab[col] = "";
            }
            tbl.getTableHeader().revalidate();
            tbl.getTableHeader().repaint();
            tbl.revalidate();
            tbl.repaint();
        }

        public void setFilter(final int col) {
            if (FiltrTab != null) {
                // " *" marks a filtered column for the header renderers, which read this array.
                FiltrTab[col] = " *";
            }
            tbl.getTableHeader().revalidate();
            tbl.getTableHeader().repaint();
            tbl.revalidate();
            tbl.repaint();
        }

        public void setSort(final int col, final TableModelColumnSortType sortType) {
            // A sort made by the model becomes the current column and direction, so the next arrow
            // or header click continues from it.
            BiezacaKolumna[0] = col;
            if (sortType == TableModelColumnSortType.ASC) {
                SortRosnaco = true;
            } else {
                SortRosnaco = false;
            }
            tbl.getTableHeader().revalidate();
            tbl.getTableHeader().repaint();
            tbl.revalidate();
            tbl.repaint();
        }

        public void updateData() {
            // Data changes only need the body refreshed; the header marks stay as they are.
            tbl.revalidate();
            tbl.repaint();
        }

    }
}
