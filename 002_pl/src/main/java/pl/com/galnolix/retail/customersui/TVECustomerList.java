/*
 * Shows the buffered customer list in a Swing table inside a visual-editor container, where the
 * user can search, sort, filter by column and by customer type, and add, edit or delete customers;
 * in choose mode the user can also pick a customer, and optionally one of its cards, for a
 * property. create builds the keyboard context, buttons, table, popup menu and one of two layouts,
 * then applies the type filter, the sort and the initial selection. Sorting and filtering go
 * through the TCustomerViewTableModel. Two listeners, one on the list definition and one on the
 * model, write back into the shared BiezacaKolumna, SortRosnaco and FiltrTab state read by the
 * header renderers, then repaint. choose and cancel both dispose the list editor, close the
 * container and clear the keyboard context, so each ends the editor's useful life and must be the
 * last call made on an instance.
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
import pl.com.galnolix.appbasegui.IUiToolkit.AnswerType;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVETextFieldEdit;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.TBIServicePool;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants.TMonModuleTypes;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerCardListEditor;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.ICustomerTableView;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.customers.TCustomerCardValidator;
import pl.com.galnolix.retail.customers.TCustomerPrinterProvider;
import pl.com.galnolix.retail.customers.TCustomerViewTableModel;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.customers.tin.TTINService;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.THeaderRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Package-private IVisualEditor that works in one of two modes fixed by the constructor used: list
 * management, with no property to fill, or choose mode, backed by an IPropertyCustomerDefForList;
 * create must be called with a container before any button, table or listener callback can work.
 */
class TVECustomerList implements  IVisualEditor {

    /**
     * Created only when the configuration asks for a virtual keyboard; create later tests it for
     * null to decide whether physical key presses on the table are forwarded to the search field.
     */
    private IVisualKeypad virtNumKeypad = null;
    /**
     * Key context that collects every virtual-key binding registered by the buttons;
     * setKeyboardContext installs it on the toolkit keyboard and clearKeyboardContext removes it.
     */
    private TKbdContext locContext;
    private final boolean configMode;
    /**
     * Set in create and closed then nulled by choose or cancel, so layout code and
     * TCheckBoxActionListener rely on it being non-null between those calls.
     */
    private IVisualEditorContainer locCont = null;
    private ICustomerListEditor locCustomerListEdit = null;  // obiekt klasy zawierającej moduł buforujący listę klientów z bazy
    /**
     * Built in create from locCustTm; the data-change listener registered by the constructors
     * repaints this table, so those callbacks depend on create having run first.
     */
    private JTable tbl = null;
    private TIconedKeyButton okBtn = null;                // przycisk wyboru klienta i wyjscia
    private TIconedKeyButton cancelBtn = null;        // przycisk wyjscia
    private JButton clearFilterBtn = null;
    /**
     * Toggled by a second click on the same header, reset to true when another column is clicked,
     * and overwritten by the model through TLocTableModelChangeListener.setSort.
     */
    private boolean SortRosnaco = true;               // zmienna logiczna kierunku sortowania
    private TCustomerViewTableModel locCustTm = null;
    /**
     * One-element array rather than a plain Integer so the same reference handed to every
     * THeaderRenderer sees each change to element 0 without the renderers being reinstalled; it
     * also selects the column searched by the search field.
     */
    private Integer BiezacaKolumna[] = new Integer[1];          // konkretna kolumna dla sortowania 0..n
    /**
     * Allocated by the TLocTableModelChangeListener constructor with one slot per model column,
     * each holding either "" or " *"; like BiezacaKolumna it is shared by reference with the
     * header renderers.
     */
    private String FiltrTab[] = null; // ilosc i nazwy kolumn do filtrowania
    /**
     * Stored by PopupListener when the popup is shown so PopActionListener can find the column the
     * user right-clicked, not the column under the menu item.
     */
    private Point punktPopUpMenu; // punkt na tabeli na ktorym zostalo wywolane popUpMenu
    private JTextField searchFld = null;

    /**
     * Default header renderer captured in setTable and wrapped by each THeaderRenderer.
     */
    private TableCellRenderer defHeader;
    private JPopupMenu popMenu = null;
    private JScrollPane scrollPane;
    private JPanel panSearchLeft;
    /**
     * True only when the second constructor is used; it decides whether the OK button exists and
     * whether a double click or a newly added customer leads to choose.
     */
    private boolean locChoose = false; // czy ma byc wybierany element. W zależności czy będzie wybierany klient czy definiowana lista
    /**
     * Null in list-management mode; choose then skips all checks and goes straight to releasing
     * the list.
     */
    private IPropertyCustomerDefForList locProp = null;
    /**
     * Holds per-column visibility, width and justification plus the current search column; column
     * widths are written back and saved whenever the table header is resized.
     */
    private IVECustomerListColumnConfig columnCfg = null;
    private IVECustomerListConfig locConfig = null;
    private IUiToolkit locUiToolkit = null;
    /**
     * Selects posView or minimarketView, the scaling of the buttons, and whether the cursor and
     * context buttons get virtual keys.
     */
    private boolean isPosView = true;

    private TIconedKeyButton btnLeft;
    private TIconedKeyButton btnRight;
    private TIconedKeyButton addBtn;
    private TIconedKeyButton editBtn;
    private TIconedKeyButton delBtn;
    private TIconedKeyButton btnUp;
    private TIconedKeyButton btnDown;
    private TIconedKeyButton btnContextClear;
    private String title = Messages.getInstance().getString("TVECustomerList.Lista_klientow");
    private JCheckBox cbRetailCustomer;
    private JCheckBox cbCustomer;
    private JCheckBox cbManufacturer;
    private JCheckBox cbSupplier;
    private JCheckBox cbShop;
    private JCheckBox cbCentralStore;
    /**
     * Passed through to each TVECustomer dialog opened by add and edit.
     */
    private boolean customerCardWithLetters = false;
    /**
     * Passed to the TCustomerCardValidator built in choose.
     */
    private boolean customerCardExpireIgnore = false;
    /**
     * Governs the add, edit and delete buttons together with the list's own read-only flag, and
     * lets del proceed.
     */
    private final boolean locIsEditable;
    /**
     * Combined with the editable state in enableDisable to enable the delete button.
     */
    private final boolean locIsRemoveAllowed;
    /**
     * Optional; when null, add, edit and del record no monitoring events.
     */
    private final IMonitoring locMonitoring;
    /**
     * Together with locProp.isAvailableSelectCustomerCard it routes choose through card selection
     * instead of a plain row index.
     */
    private boolean locIsSupportCustomerAccount = false;
    private TBIServicePool locTBIServicePool = null;
    private TTINService locTINService = null;
    /**
     * When null, add skips the tax-number lookup and choose skips all VAT, UE and non-UE checks.
     */
    private IVECustomerParams locCustomerParams = null;
    /**
     * When null, choose applies no blocking, shop-number or tax-status checks at all.
     */
    private ICheckChooseCustomer locCheckChooseCustomer = null;
    private TCustomerPrinterProvider locCustomerPrinterProvider = null;

    /**
     * List-management constructor: no property, locChoose false, default title; the table model is
     * built from the editor's list definition and the data-change listener is registered before
     * create runs.
     */
    TVECustomerList(
        IUiToolkit locUiToolkit,
        ICustomerListEditor locCustomerListEdit,
        boolean configMode,
        IVECustomerListConfig locConfig,
        IVECustomerListColumnConfig columnCfg,
        boolean isPosView,
        boolean customerCardWithLetters,
        boolean locIsEditable, 
        boolean locIsRemoveAllowed,
        IMonitoring locMonitoring,
        boolean customerCardExpireIgnore,
        boolean locIsSupportCustomerAccount,
        TBIServicePool locTBIServicePool,
        TTINService locTINService,
        IVECustomerParams locCustomerParams,
        ICheckChooseCustomer locCheckChooseCustomer,
        TCustomerPrinterProvider locCustomerPrinterProvider) {

        this.customerCardWithLetters = customerCardWithLetters;
        this.locConfig = locConfig;
        // Must be assigned before the model is created and before initListener, since both read
        // its list definition.
        this.locCustomerListEdit = locCustomerListEdit;
        this.locChoose = false;
        this.configMode = configMode;
        this.locUiToolkit = locUiToolkit;
        // The same model instance is later given to the JTable, so column mapping, sorting and
        // filtering applied here show up directly in the table.
        this.locCustTm = TCustomersFactory.createCustomerTableModel(this.locCustomerListEdit.getListDefinition());
        this.columnCfg = columnCfg;
        this.isPosView = isPosView;
        this.locIsEditable = locIsEditable;
        this.locIsRemoveAllowed = locIsRemoveAllowed;
        this.locMonitoring = locMonitoring;
        this.locIsSupportCustomerAccount = locIsSupportCustomerAccount;
        this.locTBIServicePool = locTBIServicePool;
        initListener();
        this.locTINService = locTINService;
        this.locCustomerParams = locCustomerParams;
        this.locCheckChooseCustomer = locCheckChooseCustomer;
        this.locCustomerPrinterProvider = locCustomerPrinterProvider;
    }

    /**
     * Choose-mode constructor: the list editor is taken from the property, so locProp must not be
     * null; title replaces the default window title.
     */
    TVECustomerList(
        IUiToolkit locUiToolkit,
        IPropertyCustomerDefForList locProp,
        boolean configMode,
        IVECustomerListConfig locConfig,
        IVECustomerListColumnConfig columnCfg,
        boolean isPosView,
        boolean customerCardWithLetters,
        boolean locIsEditable,
        boolean locIsRemoveAllowed,
        IMonitoring locMonitoring,
        boolean customerCardExpireIgnore,
        boolean locIsSupportCustomerAccount,
        TBIServicePool locTBIServicePool,
        TTINService locTINService,
        IVECustomerParams locCustomerParams,
        ICheckChooseCustomer locCheckChooseCustomer,
        String title,
        TCustomerPrinterProvider locCustomerPrinterProvider) {

        this.customerCardWithLetters = customerCardWithLetters;
        this.locConfig = locConfig;
        this.locProp = locProp;
        // Derived from the property rather than passed in, so the list shown is always the one
        // belonging to the property being filled.
        this.locCustomerListEdit = locProp.getCustomerListEditor();
        // Enables the OK button and makes a double click or a newly added customer call choose.
        this.locChoose = true;
        this.configMode = configMode;
        this.locUiToolkit = locUiToolkit;
        this.locCustTm = TCustomersFactory.createCustomerTableModel(this.locCustomerListEdit.getListDefinition());
        this.columnCfg = columnCfg;
        this.isPosView = isPosView;
        this.locIsEditable = locIsEditable;
        this.locIsRemoveAllowed = locIsRemoveAllowed;
        this.locMonitoring = locMonitoring;
        this.customerCardExpireIgnore = customerCardExpireIgnore;
        this.locIsSupportCustomerAccount = locIsSupportCustomerAccount;
        initListener();
        this.locTBIServicePool = locTBIServicePool;
        this.locTINService = locTINService;
        this.locCustomerParams = locCustomerParams;
        this.locCheckChooseCustomer = locCheckChooseCustomer;
        this.title = title;
        this.locCustomerPrinterProvider = locCustomerPrinterProvider;
    }    

    /**
     * Registers a list-definition listener whose every callback only revalidates and repaints the
     * table; the column names and sort type it receives are not used here. choose removes this
     * listener, and cancel replaces it with null.
     */
    private void initListener() {
        locCustomerListEdit.getListDefinition().setTableDataChangeListener(new ITableDataChangeListener() {
            
            @Override
            public void clearAllFilters() {
                tbl.revalidate();
                tbl.repaint();
            }
            
            @Override
            public void updateData() {
                tbl.revalidate();
                tbl.repaint();
            }
            
            @Override
            public void clearFilter(String columnName) {
                tbl.revalidate();
                tbl.repaint();
            }
            
            @Override
            public void setFilter(String columnName) {
                tbl.revalidate();
                tbl.repaint();
            }
            
            @Override
            public void setSort(String columnName, ColumnSortType type) {
                tbl.revalidate();
                tbl.repaint();
            }
        });
    }

    /** Ustawienie np.
     * rozmiarów kolumn tabeli i renderera komórki kolumny
     */
    private void setTable() {

        // AUTO_RESIZE_OFF keeps the configured widths and lets the scroll pane scroll
        // horizontally; disabling reordering keeps view column i aligned with columnCfg entry i,
        // which both loops here and the header resize listener depend on.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getTableHeader().setReorderingAllowed(false);
        // Iterates over the configured column map, so the table must have at least as many columns
        // as the map; create ensures this by pushing the same map into the model before building
        // the table.
        for (int i = 0; i < this.columnCfg.getColumnsMap().length; i++) {
            if (this.columnCfg.getVisibility(i)) {
                tbl.getColumnModel().getColumn(i).setCellRenderer(
                    new TCellRenderer(this.columnCfg.getJustify(i)));
                tbl.getColumnModel().getColumn(i).setResizable(true);
                tbl.getColumnModel().getColumn(i).setPreferredWidth(this.columnCfg.getWidth(i));
            } else {
                tbl.getColumnModel().getColumn(i).setMinWidth(0);
                tbl.getColumnModel().getColumn(i).setMaxWidth(0);
                tbl.getColumnModel().getColumn(i).setPreferredWidth(0);
            }
        }
        this.defHeader = tbl.getTableHeader().getDefaultRenderer();
        // Only visible columns get a THeaderRenderer; each renderer holds the shared
        // BiezacaKolumna and FiltrTab arrays, so sort and filter marks update on the next repaint.
        for (int i=0; i < tbl.getColumnCount(); i++) {
            if (this.columnCfg.getVisibility(i)) {
                tbl.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(
                    new THeaderRenderer(this.defHeader, this.BiezacaKolumna, this.FiltrTab));
            }
        }
    }

    /**
     * Creates a new customer: it optionally prefills the editor from a tax-number lookup, opens
     * TVECustomer modally, records a monitoring event, then either reports the save or selects, or
     * chooses, the new row.
     */
    private void add() {

        try {

            // When the configuration forbids adding, the method returns without any message.
            if (!this.locConfig.isAddNewCustomerAllowed()) {
                return;
            }
            // The editor is created before the tax-number dialog so searchCustomerByNip can fill
            // its fields before the customer dialog shows them.
            ICustomerEditor editor = this.locCustomerListEdit.createNewItemEditor();
            
            if (this.locCustomerParams != null) {
                if (this.locCustomerParams.isFindCustomerByTaxNumber()) {
                    TVETextFieldEdit eFld = new TVETextFieldEdit(
                        this.locUiToolkit, 
                        this.locConfig.getKeyOk(), this.locConfig.getIconYes(), 
                        this.locConfig.getKeyCancel(), this.locConfig.getIconCancel(), 
                        this.locConfig.getTextFieldFont(),
                        "Wprowadź NIP",
                        "Dane kontrahenta zostaną automatycznie wyszukane w CEIDG / GUS ", 
                        "",
                        this.locConfig.useVirtualKeyboard());
                    // The entered text and the acceptance flag are read right after the modal call
                    // returns; a lookup runs only if the dialog was accepted with non-empty text.
                    this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(eFld, true);
                    String nip = eFld.getText();
                    if (eFld.getIsAccepted()) {
                        if (nip.length() > 0) {
                            this.searchCustomerByNip(editor, nip);
                        }
                    }
                }
            }
            
            // The true argument after isPosView and the null change set mark this as a new
            // customer; edit passes false and a TMonChangeSet in the same positions.
            TVECustomer eCust = new TVECustomer(
                this.locUiToolkit,
                editor, 
                this.configMode, 
                this.locConfig, 
                this.locTBIServicePool, 
                this.locTINService, 
                this.isPosView, true, this.customerCardWithLetters, 
                null,
                true, this.locCustomerListEdit.isEditableCustomerPercentDiscount(),
                this.locCustomerParams, 
                this.locCustomerPrinterProvider);
            this.locUiToolkit.showVisualEditorAsModalDialogDoNothingOnClose(eCust, true);

            // An event is recorded only when the editor reports a modification, so cancelling the
            // dialog leaves no trace.
            if (this.locMonitoring != null) {
                if (editor.isModified()) {
                    this.locMonitoring.putEvent(TMonModuleTypes.undef, 
                        TVECustomerFactory.TMonCustomerOperationTypes.customerAdd, editor.getName());
                }
            }

            // With premium synchronization the new customer is only confirmed with a message and
            // is not located in the list.
            if (this.locConfig.isPosPremiumSynchronization()) {
                if (editor.isModified()) {
                    this.locUiToolkit.showInfoMessage(
                        Messages.getInstance().getString("TVECustomerList.Info"), 
                        Messages.getInstance().getString("TVECustomerList.Kontrahent_zostal_zapisany"));   
                }
            } else {
                // jesli ID !=null to poprawnie zapisano nowy element i trzeba go
                // zaznaczyc na liscie
                int idx = -1;
                if (editor.getId() != null) {
                    // getIndexById returns -1 when the saved customer is not in the current model,
                    // for example because of an active filter; nothing is then selected or chosen.
                    idx = this.locCustTm.getIndexById(editor.getId());
                }
                if (idx > -1) {
                    // In choose mode the newly saved customer is chosen at once, and choose also
                    // closes this editor.
                    if (this.locChoose) {
                        this.choose(idx);
                    } else {
                        this.setSelectedCustomer(editor.getId());
                    }
                }
            } 
        } catch (ECustomerEditingException e) {
            // Editing failures from creating the editor or from the dialog are shown to the user,
            // and the list stays open.
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerList.Blad"),
                e.getMessage(), e);
        }
    }
    
    /**
     * Runs the business-information lookup on a separate thread while the calling thread waits in
     * the blocking progress dialog until the worker calls release.
     */
    private void searchCustomerByNip(ICustomerEditor editor, String nip) {
        
        TUiBlockingListener locUiListener = this.locUiToolkit.createBlockingProgressDialog(
            "Wyszukiwanie kontrahenta w bazie GUS / CEIDG", 
            0, true, true, false, true);
        
        TGetBusinessInfoRun getBusinessInfoRun = new TGetBusinessInfoRun(locUiListener, editor, nip);
        
        // A named worker thread makes the lookup easy to identify; the UI thread stays parked in
        // block() while it runs.
        Thread gt = new Thread(getBusinessInfoRun);
        gt.setName("TGetBusinessInfoRun");
        gt.start();
        
        try {
            // If the user aborts, the exception is only printed and add goes on to open the
            // customer dialog with whatever fields were filled.
            locUiListener.block();
        } catch (EBlockingOperationAborted e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Worker run by searchCustomerByNip: it fetches data for the tax number and copies it into the
     * customer editor, always releasing the blocking listener at the end.
     */
    private class TGetBusinessInfoRun implements Runnable {
        
        private TUiBlockingListener locUiListener;
        private ICustomerEditor customerEditor;
        private String nip;
        
        public TGetBusinessInfoRun(TUiBlockingListener locUiListener, ICustomerEditor customerEditor, String nip) {
            this.locUiListener = locUiListener;
            this.customerEditor = customerEditor;
            this.nip = nip;
        }
        
        @Override
        public void run() {
           
            IBIDataRecord customerData = null;
            
            try {
                // The listener is passed so the service can report progress; a null result means
                // nothing was found and the editor is left unchanged.
                customerData = locTBIServicePool.getBusinessInfo(this.nip, this.locUiListener);
                if (customerData == null) {
                    return;
                }
                // Copies the fetched record into the editor fields that the following TVECustomer
                // dialog will show.
                customerEditor.fillFieldsFromWS(customerData);
            } catch (EBIException e) {
                e.printStackTrace();
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerList.Blad"), e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerList.Blad"), e.getMessage());
            } finally {
                // Release runs on every path, including the early return for a null result, so the
                // waiting block() call in searchCustomerByNip always returns.
                this.locUiListener.release();
            }
      
        }
    }

    /**
     * Assigns the customer at the given row to the property after a chain of checks; any failed
     * check returns early, keeping the list open for another choice, while success or an exception
     * falls through to release the list and close the container.
     */
    private void choose(int row) {
        
        // Row -1 means no selection; the user is told and the list stays open.
        if (row == -1) {
            this.locUiToolkit.showInfoMessage(
                Messages.getInstance().getString("TVECustomerList.Info"), 
                Messages.getInstance().getString("TVECustomerList.Nie_wybrano_klienta"));
            return;
        }
        try {
            // jesli nie zdefiniowane to znaczy ze bylo cos nie tak i nie ma co
            // definiowac
            if (locProp != null) {
                
                ICustomerEditor customerEditor = this.locCustomerListEdit.getItemEditor(row, false);
                
                // Each check below returns before the cleanup code, so a rejected customer leaves
                // the list open and usable.
                if (this.locCheckChooseCustomer != null) {
                    
                    // A customer with a full sale block is rejected whenever the caller asks for
                    // this check.
                    if (this.locCheckChooseCustomer.checkBlokadaSprzedazy()) {
                        if (customerEditor.isBlokadaSprzedazy()) {
                            this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent ma włączoną całkowitą blokadę sprzedaży.");
                            return;
                        }
                    }
                    
                    if (this.locCheckChooseCustomer.isBlockShopNumber()) {
                        if (customerEditor.getShopNumber() != null) {
                            // A customer whose shop number equals the configured blocked number is
                            // rejected with the caller's own message; customers with no shop
                            // number are never blocked here.
                            if (this.locCheckChooseCustomer.getBlockShopNumber().compareTo(customerEditor.getShopNumber()) == 0) {
                                this.locUiToolkit.showInfoMessage(
                                    Messages.getInstance().getString("TVECustomerList.Blad"), 
                                    this.locCheckChooseCustomer.getMessageBlockShopNumber());
                                return;
                            }
                        }
                    }
                    
                    if (locCustomerParams != null) {
                        
                        // Any VAT status other than the two registered values counts as not
                        // active, so the checks below apply.
                        TBIVatService.VatStatus vatStatus = customerEditor.getVatStatus();
                        if (!((vatStatus == TBIVatService.VatStatus.ZarejestrowanyJakoCzynny) 
                            || (vatStatus == TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony)) ) {
                            
                            // answer records whether the sale check already asked the user; after
                            // a YES there, the purchase check is skipped. Example: sale parameter
                            // WARNING and the user answers YES, so answer is YES and the delivery
                            // check does not run; sale parameter neither YES nor WARNING, so
                            // answer stays null and the delivery check runs.
                            IUiToolkit.AnswerType answer = null;
                            if (this.locCheckChooseCustomer.checkCzynnyPodatnikVatSprzedaz()) {

                                // YES rejects outright, WARNING asks and continues only on a YES
                                // answer, and any other value lets the customer through.
                                switch (this.locCustomerParams.getParamControlSaleForCustomerTaxPayerVat()) {
                                    case YES: {
                                        this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent nie jest czynnym podatnikiem VAT");
                                        return;
                                    }
                                    case WARNING: {
                                        answer = this.locUiToolkit.showQuestion("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem VAT. Czy chcesz wybrać tego kontrahenta?");
                                        if (answer != AnswerType.YES) {
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached when no sale question was asked; the delivery parameter then
                            // applies with the same YES and WARNING rules.
                            if (answer == null) {
                                if (this.locCheckChooseCustomer.checkCzynnyPodatnikVatZakupy()) {
                                    switch (this.locCustomerParams.getParamControlDeliveryForCustomerTaxPayerVat()) {
                                        case YES: {
                                            this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent nie jest czynnym podatnikiem VAT.");
                                            return;
                                        }
                                        case WARNING: {
                                            answer = this.locUiToolkit.showQuestion("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem VAT. Czy chcesz wybrać tego kontrahenta ?");
                                            if (answer != AnswerType.YES) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same two-step pattern as the VAT checks, this time for the UE flag, with
                        // its own answer so earlier answers do not carry over.
                        if (!customerEditor.isCzynnyPodatnikUE()) {
                            IUiToolkit.AnswerType answer = null;
                            if (this.locCheckChooseCustomer.checkCzynnyPodatnikUESprzedaz()) {
                                switch (this.locCustomerParams.getParamControlSaleForCustomerTaxPayerUE()) {
                                    case YES: {
                                        this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent nie jest czynnym podatnikiem UE.");
                                        return;
                                    }
                                    case WARNING: {
                                        answer = this.locUiToolkit.showQuestion("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem UE. Czy chcesz wybrać tego kontrahenta ?");
                                        if (answer != AnswerType.YES) {
                                            return;
                                        }
                                    }
                                }
                            }
                            if (answer == null) {
                                if (this.locCheckChooseCustomer.checkCzynnyPodatnikUEZakupy()) {
                                    switch (this.locCustomerParams.getParamControlDeliveryForCustomerTaxPayerUE()) {
                                        case YES: {
                                            this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent nie jest czynnym podatnikiem UE.");
                                            return;
                                        }
                                        case WARNING: {
                                            answer = this.locUiToolkit.showQuestion("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem UE. Czy chcesz wybrać tego kontrahenta ?");
                                            if (answer != AnswerType.YES) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }                            
                        }
                        // Same two-step pattern again for the non-UE flag, with independent sale
                        // and delivery parameters.
                        if (!customerEditor.isCzynnyPodatnikNonUE()) {
                            IUiToolkit.AnswerType answer = null;
                            if (this.locCheckChooseCustomer.checkCzynnyPodatnikNonUESprzedaz()) {
                                switch (this.locCustomerParams.getParamControlSaleForCustomerNonUE()) {
                                    case YES: {
                                        this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent nie jest czynnym podatnikiem non UE.");
                                        return;
                                    }
                                    case WARNING: {
                                        answer = this.locUiToolkit.showQuestion("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem non UE. Czy chcesz wybrać tego kontrahenta ?");
                                        if (answer != AnswerType.YES) {
                                            return;
                                        }
                                    }
                                }
                            }
                            if (answer == null) {
                                if (this.locCheckChooseCustomer.checkCzynnyPodatnikNonUEZakupy()) {
                                    switch (this.locCustomerParams.getParamControlDeliveryForCustomerNonUE()) {
                                        case YES: {
                                            this.locUiToolkit.showErrorMessage("Nie można wybrać kontrahenta", "Wybrany kontrahent nie jest czynnym podatnikiem non UE.");
                                            return;
                                        }
                                        case WARNING: {
                                            answer = this.locUiToolkit.showQuestion("Pytanie", "Wybrany kontrahent nie jest czynnym podatnikiem non UE. Czy chcesz wybrać tego kontrahenta ?");
                                            if (answer != AnswerType.YES) {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }                            
                        }
                    }
                }  
                
               // Card selection applies only when customer accounts are supported and the property
               // allows choosing a card; otherwise the plain row index is stored.
               if (
                   (this.locIsSupportCustomerAccount) 
                   && (this.locProp.isAvailableSelectCustomerCard())) {
                   
                   ICustomerTableView customerTableView = this.locProp.getCustomerListEditor().getListDefinition();
                   
                   // The validator decides which cards may be chosen, with expiry ignored when
                   // customerCardExpireIgnore is set.
                   TCustomerCardValidator customerCardValidator = 
                       new TCustomerCardValidator(
                           true, 
                           this.customerCardExpireIgnore);
                   
                   if (this.locCheckChooseCustomer != null) {
                       
                       if ((this.locCheckChooseCustomer.checkBlokadaSprzedazy())
                           && (customerEditor.isBlokadaSprzedazy()) ){
                           this.locUiToolkit.showErrorMessage("Wybrany kontrahent ma blokade stałego klienta.", "Wybrany kontrahent jest z blokadą stałego klienta"); 
                           return;
                       }
                   }
                   
                   // Cards of the chosen customer, indexed in step with the per-row card count
                   // reported by the table view.
                   ICustomerCardListEditor customerCardListEditor = customerEditor.getCardListDef();
                   
                   UdrIdentifier customerCardId = null;
                   
                   // When the list is sorted by CustomerCode or the row has at most one card, the
                   // card shown in the row is used as is. Example: row card X, card list [A, X];
                   // at i=1 the ids match, so X is taken if valid and null otherwise, and the loop
                   // stops.
                   if ((customerTableView.getCurrentSortColumn().equalsIgnoreCase("CustomerCode"))  
                       || (customerTableView.getCustomerCardCount(row) <= 1)) {
                       UdrIdentifier rowCardId = customerTableView.getCustomerCardId(row);
                       boolean exitRow = false;
                       for (int i=0; i<customerTableView.getCustomerCardCount(row); i++) {
                           if (customerCardListEditor.getCardId(i).compareUdr(rowCardId) == 0) {
                              
                                 if (customerCardValidator.isValid(customerCardListEditor, i)) {
                                     customerCardId = rowCardId;
                                 } else {
                                     customerCardId = null;
                                 }
                              
                              
                              exitRow = true; 
                           }  
                           if (exitRow) {
                               break;
                           }
                       }
                       
                   } else {
                       
                      // Otherwise valid cards are counted, stopping at two, and customerCardId
                      // keeps the last valid one. Example: cards [A invalid, B valid, C valid]
                      // reach a count of 2 at C and open the chooser; with only B valid, B is used
                      // directly; with none valid the id stays null.
                      int customerCardCount = 0;
                      for (int i=0; i<customerTableView.getCustomerCardCount(row); i++) {
                          if (customerCardValidator.isValid(customerCardListEditor, i)) {
                              customerCardCount++;
                              customerCardId = customerCardListEditor.getCardId(i);
                          }
                          if (customerCardCount == 2) {
                              break;
                          }
                      }
                      
                      // With two or more valid cards the user picks one; leaving the chooser
                      // without a selection returns and keeps the list open.
                      if (customerCardCount > 1) {
                          TVECustomerCardListChooser choosser = new TVECustomerCardListChooser(
                              this.locUiToolkit, 
                              this.locConfig, 
                              customerEditor,
                              customerCardValidator);       
                          this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(choosser, true);
                          if (choosser.getSelectedId() == null) {
                              return;
                          }
                          customerCardId = choosser.getSelectedId();
                   }
                   }
                   
                   // A null card id is passed when no valid card matched, so the customer is set
                   // without a card.
                   this.locProp.setValueFromCustomerId(customerEditor.getId(), customerCardId, false);
               } else {
                    // Without card selection the property receives the model row index directly.
                    this.locProp.setValueAsListIndex(row);
               }
               
                                     
            }
        } catch(Exception e) {
            // An exception is reported and then execution still continues to the cleanup below, so
            // the list is closed after a failure too.
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerList.Blad"),
                e.getMessage());
        }

        // zwolnienie bufora tabeli

        this.locCustomerListEdit.getListDefinition().removeTableDataChangeListener();
        // After dispose and the nulling below, this instance no longer holds a list editor, so no
        // other method that uses it may be called afterwards.
        this.locCustomerListEdit.dispose();

        // konczenie wspolpracy
        if (this.locCont != null) {
            locCont.close();
        }
        this.locCustomerListEdit = null;
        this.locCont = null;
        // Removes this editor's key bindings from the toolkit keyboard once the container is
        // closed.
        clearKeyboardContext();
    }

    /**
     * Deletes the customer at the row after confirmation; it returns without a message when
     * editing or deleting is not allowed, and it records the customer's id before the delete while
     * the row still refers to it.
     */
    private void del(int row) {
        
        try {
            if (!this.locIsEditable) {
                return;
            }
            if (!this.locConfig.isDeleteCustomerAllowed()) {
                return;
            }
            String textQ = "";
            textQ = Messages.getInstance().getString("TVECustomerList.Czy_na_pewno_usunac_klienta");
            // The confirmation question is the message text followed by the customer's name and a
            // question mark.
            String question = textQ + this.locCustomerListEdit.getItemName(row) + " ?";

            // pytanie czy kasować

            if (this.locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVECustomerList.Pytanie"), question) != IUiToolkit.AnswerType.YES) {
                return;
            }
            if (this.locMonitoring != null) {
                // The id is read through a fresh item editor for the row before deleteItem,
                // because after deletion the row index no longer identifies this customer.
                this.locMonitoring.putEvent(
                    TMonModuleTypes.undef, 
                    this.locCustomerListEdit.getItemEditor(row, true).getId(), 
                    TVECustomerFactory.TMonCustomerTableTypes.Customer, 
                    TVECustomerFactory.TMonCustomerOperationTypes.customerDelete, "");
            }
            
            this.locCustomerListEdit.deleteItem(row);
            // Focus goes back to the table so keyboard navigation continues.
            tbl.requestFocus(true);
        } catch (ECustomerEditingException e) {
            e.printStackTrace();
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerList.Blad"), 
                e.getMessage(), e);
        }
    }

    /**
     * Opens the row's customer in TVECustomer, records changes into a TMonChangeSet for
     * monitoring, then reselects the customer by id or confirms the save in premium mode.
     */
    private void edit(int row) {

        if (!this.locConfig.isEditCustomerAllowed()) {
            return;
        }
        try {
            ICustomerEditor editor = this.locCustomerListEdit.getItemEditor(row, false);
            // The id is captured before the dialog so the customer can be found again even if
            // saving moves it to a different row.
            UdrIdentifier localId = editor.getId();
            
            TMonChangeSet changes = new TMonChangeSet();
            
            // The list's read-only flag is inverted to decide whether the dialog allows changes,
            // and the change set is filled while the dialog runs.
            TVECustomer eCust = new TVECustomer(this.locUiToolkit, editor,
                this.configMode, this.locConfig, this.locTBIServicePool, 
                this.locTINService,
                this.isPosView, false, this.customerCardWithLetters, changes,
                !this.locCustomerListEdit.isListReadOnly(),
                this.locCustomerListEdit.isEditableCustomerPercentDiscount(),
                this.locCustomerParams,
                this.locCustomerPrinterProvider);
            this.locUiToolkit.showVisualEditorAsModalDialogDoNothingOnClose(eCust, true);

            if (this.locMonitoring != null) {
                if (editor.isModified()) {
                    this.locMonitoring.putEvent(
                        TMonModuleTypes.undef, 
                        editor.getId(), 
                        TVECustomerFactory.TMonCustomerTableTypes.Customer,
                        TVECustomerFactory.TMonCustomerOperationTypes.customerEdit, "", changes);                
                }
            }
            
            // Premium synchronization only confirms the save; otherwise the edited customer is
            // reselected through setSelectedCustomer.
            if (this.locConfig.isPosPremiumSynchronization()) {
                
                if (editor.isModified()) {
                    this.locUiToolkit.showInfoMessage(
                        Messages.getInstance().getString("TVECustomerList.Info"), 
                        Messages.getInstance().getString("TVECustomerList.Kontrahent_zostal_zapisany"));   
                }
                
            } else {
                // zaznaczanie edytowanego klienta
                this.setSelectedCustomer(localId);
            }
            tbl.requestFocus(true);
        } catch (ECustomerEditingException e) {
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerList.Blad"), 
                e.getMessage(), e);
        }
    }

    /**
     * Ends the editor without choosing: it detaches the data listener, disposes the list editor,
     * closes the container and clears the keyboard context, leaving the instance unusable like
     * choose does.
     */
    public void cancel(boolean isPremiumCall) throws EVisualEditingException {

        this.locCustomerListEdit.getListDefinition().setTableDataChangeListener(null);
        this.locCustomerListEdit.dispose();

        if (this.locCont != null) {
            this.locCont.close();
        }
        this.locCustomerListEdit = null;
        this.locCont = null;

        this.clearKeyboardContext();
    }

    /**
     * After confirmation clears every column filter on the list definition; the repaint comes from
     * the data-change listener.
     */
    private void clearAllFiltr() {

        String question = Messages.getInstance().getString("TVECustomerList.Czy_na_pewno_usunac_wszystkie_warunki");
        if (this.locUiToolkit.showQuestion(
            Messages.getInstance().getString("TVECustomerList.Pytanie"), question) != IUiToolkit.AnswerType.YES) {
            return;
        }
        this.locCustomerListEdit.getListDefinition().clearAllColumnFilters();
    }

    /**
     * Opens the column filter dialog next to the header of the column, if the model allows
     * filtering on that column.
     */
    private void setFiltr(int col) {

        if (col >= tbl.getColumnCount()) {
            return;
        }

        if (this.locCustTm.isColumnFilterAllowed(col)) {

            boolean isDateType = false;

            // The dialog x is the header's screen x plus the widths of all preceding columns,
            // capped at the scroll pane's right edge. Example: header at 100 and earlier widths 80
            // and 120 give 300 for column 2; with the pane's right edge at 280 the dialog opens at
            // 280.
            Point point = tbl.getTableHeader().getLocationOnScreen();
            for (int i = 0; i < col; i++) {
                point.x += tbl.getColumnModel().getColumn(i).getWidth();
            }
            int x = scrollPane.getLocationOnScreen().x + scrollPane.getWidth();
            if (point.x > x) {
                point.x = x;
            }
            // This path always treats the column as non-date and passes the header text as both
            // column name and caption, with an empty initial value.
            TVEFiltr fltr = new TVEFiltr(
                this.locUiToolkit,
                this.locCustTm,
                col,
                point.x,
                point.y,
                isDateType,
                tbl.getColumnName(col),
                tbl.getColumnName(col),
                false,
                this.locConfig,
                true, 
                "");
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(fltr, true);
        }
    }

    /**
     * Clears the filters of one column after confirmation; the model then notifies
     * TLocTableModelChangeListener, which resets that column's FiltrTab mark.
     */
    private void clearFiltr(int col) {

        if (col >= tbl.getColumnCount()) {
            return;
        }
        String textQ = Messages.getInstance().getString("TVECustomerList.Czy_na_pewno_usunac_warunki_z_kolumny");
        String question = textQ + tbl.getColumnName(col) + " ?";
        if (this.locUiToolkit.showQuestion(
            Messages.getInstance().getString("TVECustomerList.Pytanie"), question) != IUiToolkit.AnswerType.YES) {
            return;
        }
        this.locCustTm.clearFiltersForColumn(col);
    }

    /**
     * An empty search string leaves the position unchanged, so clearing the search field never
     * moves the table.
     */
    private void setRow(String toFind) {
        
        if (toFind.length() == 0) {
            return;
        }
        int pos;
        // Searches the current sort column, so typed text always matches what the list is ordered
        // by.
        pos = this.locCustTm.searchInColumn(this.BiezacaKolumna[0], toFind,  false);
        
        if (pos >= 0) {
            setRow(pos);
        }
    }

    /**
     * Scrolls the row into view and moves the selection model's anchor and lead indices to it.
     */
    private void setRow(int nrWiersza) {

        tbl.scrollRectToVisible(tbl.getCellRect(nrWiersza, 0, true));      
        tbl.getSelectionModel().setAnchorSelectionIndex(nrWiersza);
        tbl.getSelectionModel().setLeadSelectionIndex(nrWiersza);
    }

    /**
     * Caps the dialog at 1024 by 768, limited by the screen size, then leaves a 32 by 24 margin.
     * Example: a 800 by 600 screen gives 768 by 576, and a 1920 by 1080 screen gives 992 by 744.
     */
    public Dimension getHintSize() throws EVisualEditingException {

        Dimension screenSize = this.locUiToolkit.getScreenSize();

        int dialogWidth = 1024;
        int dialogHeight = 768;

        if (dialogWidth > screenSize.width) {
            dialogWidth = screenSize.width;
        }

        if (dialogHeight > screenSize.height) {
            dialogHeight = screenSize.height;
        }

        return new Dimension(dialogWidth - 32, dialogHeight - 24);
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
     * Clearing the search text first fires removeUpdate with an empty string, which setRow
     * ignores. With no selection getSelectedRow is -1, so idx becomes 0 and the first row is
     * shown.
     */
    private void onBtnDown() {
        
        this.searchFld.setText("");
        int idx = this.tbl.getSelectedRow() + 1;
        // Stops at the last row, so Down on the bottom row does nothing.
        if (idx <= (this.locCustTm.getRowCount() - 1)) {
            this.setRow(idx);
        }
    }

    private void onBtnUp() {
        
        this.searchFld.setText("");
        // With no selection idx is -2 and nothing moves; on row 0 it is -1 and nothing moves
        // either.
        int idx = this.tbl.getSelectedRow() - 1;
        if (idx >= 0) {
            this.setRow(idx);
        }
    }

    /**
     * Moves the search and sort column one step left, re-sorts, shows the new column name in the
     * search panel's titled border, keeps the current row visible, stores the choice in the column
     * config and clears the search text.
     */
    private void onBtnLeft() {
        
        if (this.columnCfg.getColumnsMap().length == 0) {
            return;
        }
        // Stops at column 0; moving left does not look at visibility.
        if (this.BiezacaKolumna[0] > 0) {
            this.BiezacaKolumna[0]--;
        }
        
        this.locCustTm.sortByColumn(this.BiezacaKolumna[0], this.SortRosnaco);
        
        ((TitledBorder) (this.panSearchLeft.getBorder())).setTitle(this.locCustTm.getColumnName(this.BiezacaKolumna[0]));
        
        this.panSearchLeft.revalidate();
        this.panSearchLeft.repaint();
        this.setRow(tbl.getSelectedRow());
        
        this.columnCfg.setColumnsSearchBy(this.BiezacaKolumna[0]);
        this.searchFld.setText("");        
    }

    /**
     * Moves the search and sort column one step right, but only onto a visible column. Example:
     * with five columns, column 3 hidden and the current column 2, the column stays 2; the
     * re-sort, title and search reset still run.
     */
    private void onBtnRight() {
        
        if (this.columnCfg.getColumnsMap().length == 0) {
            return;
        }
        if (this.BiezacaKolumna[0] < (this.columnCfg.getColumnsMap().length - 1)) {
            if (this.columnCfg.getVisibility(this.BiezacaKolumna[0]+1)) {
                this.BiezacaKolumna[0]++;
            }
        }
      
        this.locCustTm.sortByColumn(this.BiezacaKolumna[0], this.SortRosnaco);
        
        ((TitledBorder) (this.panSearchLeft.getBorder())).setTitle(this.locCustTm.getColumnName(this.BiezacaKolumna[0])
            );

        this.panSearchLeft.revalidate();
        this.panSearchLeft.repaint();
        this.setRow(tbl.getSelectedRow());
        this.columnCfg.setColumnsSearchBy(this.BiezacaKolumna[0]);
        this.searchFld.setText("");
    }

    /**
     * Builds the whole UI in the container: keyboard context, navigation, OK and cancel buttons,
     * popup menu, column mapping, the model listener, the table and its listeners, the scroll
     * pane, the edit buttons and the chosen layout; it then applies the type filter, the sort, the
     * initial selection and the enabled states, in that order.
     */
    public void create(IVisualEditorContainer cont) throws EVisualEditingException {

        this.locCont = cont;
        this.locCont.getContentPane().setLayout(new BorderLayout());

        try {
            // Any failure while creating the keypad or context is rethrown as
            // EVisualEditingException, so create fails before any component is added.
            if (this.locConfig.useVirtualKeyboard()) {
                this.virtNumKeypad = this.locUiToolkit.createAlfaNumKeypad(null, null, false, false, false);
                this.locContext = new TKbdContext(this.virtNumKeypad);
            } else {
                this.locContext = new TKbdContext();
            }
        } catch (Exception e) {
            throw new EVisualEditingException(e.getMessage(), e);
        }
        this.btnUp = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconCursorUp(), ButtonAlignment.ICON_ON_LEFT);
        // In POS view the cursor buttons also get virtual keys registered in locContext.
        if (this.isPosView) {
            this.btnUp.setVirtualKey(this.locConfig.getKeyCursorUp().getKeyDefinitions(), this.locContext, "");
        }
        this.btnUp.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                onBtnUp();
            }
        });

        this.btnDown = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconCursorDown(), ButtonAlignment.ICON_ON_LEFT);
        
        if (this.isPosView) {
            this.btnDown.setVirtualKey(this.locConfig.getKeyCursorDown().getKeyDefinitions(), this.locContext, "");
        }
        this.btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBtnDown();
            }
        });
        
        // The OK button exists only in choose mode; both layouts add it only when locChoose is
        // true.
        if (this.locChoose) {
            
            if (this.isPosView) {
                this.okBtn = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconYes(), ButtonAlignment.ICON_ON_LEFT);
            } else {
                this.okBtn = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconYes(), ButtonAlignment.ICON_ON_LEFT, 40);
            }
            this.okBtn.setVirtualKey(this.locConfig.getKeyOk().getKeyDefinitions(), this.locContext, this.locConfig.getKeyOk().getKeyText());
            this.okBtn.setText(Messages.getInstance().getString("TVECustomerList.Wybierz"));
            
            this.okBtn.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    
                    TVECustomerList.this.choose(TVECustomerList.this.tbl.getSelectedRow());
                }
            });
        }

        if (this.isPosView) {
            this.cancelBtn = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconCancel(), ButtonAlignment.ICON_ON_LEFT);
        } else {
            this.cancelBtn = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconCancel(), ButtonAlignment.ICON_ON_LEFT, 40);
        }
        this.cancelBtn.setVirtualKey(this.locConfig.getKeyCancel().getKeyDefinitions(), this.locContext, this.locConfig.getKeyCancel().getKeyText());
        this.cancelBtn.setText(Messages.getInstance().getString("TVECustomerList.Wyjscie"));
        
        // The cancel action swallows EVisualEditingException, so a failing cancel leaves no
        // message.
        this.cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    TVECustomerList.this.cancel(false);
                } catch (EVisualEditingException e1) {
                }
            }
        });

        this.clearFilterBtn = new JButton(
            Messages.getInstance().getString("TVECustomerList.Usun_wszystkie_warunki"), 
            this.locConfig.getIconClearConditions().getIcon(-1, false));
        this.clearFilterBtn.setFont(this.locConfig.getButtonFont());
        
        this.clearFilterBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TVECustomerList.this.clearAllFiltr();
            }
        });

        // The two popup items carry action codes 0 and 1, which PopActionListener maps to setFiltr
        // and clearFiltr.
        this.popMenu = new JPopupMenu();
        
        JMenuItem item = new JMenuItem(
            Messages.getInstance().getString("TVECustomerList.dodaj_warunek"));
        
        item.addMouseListener(new PopActionListener(0));
        this.popMenu.add(item);
        
        JMenuItem itemClear = new JMenuItem(
            Messages.getInstance().getString("TVECustomerList.usun_warunki"));
        
        itemClear.addMouseListener(new PopActionListener(1));
        this.popMenu.add(itemClear);

        // Columns are initialized from what the model offers and the resulting map is pushed back
        // into the model before the JTable exists, because a JTable builds its columns from the
        // model's column count when it is created.
        this.columnCfg.initializeColumns(this.locCustTm.getAvailableColumns());
        this.locCustTm.setColumnsMap(this.columnCfg.getColumnsMap());

        // Created before setTable so FiltrTab is allocated by the time the header renderers
        // receive it.
        TLocTableModelChangeListener tableModelChangeListener = 
            new TLocTableModelChangeListener(this.locCustTm.getColumnCount());
        
        this.locCustTm.setTableModelChangeListener(tableModelChangeListener);
        
        // The starting search column comes from the saved configuration and is used for the first
        // sort below.
        this.BiezacaKolumna[0] = this.columnCfg.getMappedCurrentColNo(); 
        this.tbl = new JTable(this.locCustTm);
        this.tbl.setPreferredScrollableViewportSize(new Dimension(450, 150));

        this.tbl.setFont(this.locConfig.getTableFont());

        // Row height is font size plus the configured extra. Example: a 14-point font with an
        // extra of 6 gives rows 20 pixels high.
        this.tbl.setRowHeight(this.locConfig.getTableFont().getSize()+this.locConfig.getRowExtraSize());
        this.tbl.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        this.tbl.getTableHeader().setFont(this.locConfig.getTextFieldFont());

        // Must follow table creation, since it configures the table's column model and header.
        this.setTable();

        PopupListener popupListener = new PopupListener(this.popMenu);

        this.tbl.addMouseListener(popupListener);
        this.tbl.addMouseListener(new TTabMouseListener());

        // Without a virtual keypad, keys typed while the table has focus are forwarded to the
        // search field by TTabKeyListener.
        if (virtNumKeypad == null) {
            this.tbl.addKeyListener(new TTabKeyListener());
        }
        this.tbl.getTableHeader().addMouseListener(popupListener);
        // A single click on a sortable header sorts by that column: the same column flips
        // direction, another column starts ascending. Example: sorted ascending on column 2,
        // clicking column 2 gives descending, then clicking column 4 gives ascending on 4. The
        // previously selected customer is found again by id after sorting.
        this.tbl.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Double clicks are ignored here, so the second click of a double click does not
                // flip the direction back.
                if (e.getClickCount() > 1) {
                    return;
                }
                int col = TVECustomerList.this.tbl.columnAtPoint(e.getPoint());
                if (TVECustomerList.this.locCustTm.isColumnSortable(col)) {
                    int nr = TVECustomerList.this.tbl.getSelectedRow();
                    UdrIdentifier selectedCid = null;
                    if (nr != -1) {
                        selectedCid = TVECustomerList.this.locCustTm.getCustomerId(nr);
                    }
                    if (TVECustomerList.this.BiezacaKolumna[0] == col) {
                        TVECustomerList.this.SortRosnaco = !TVECustomerList.this.SortRosnaco;
                    } else {
                        TVECustomerList.this.SortRosnaco = true;
                    }
                    TVECustomerList.this.BiezacaKolumna[0] = Integer.valueOf(col);
                    TVECustomerList.this.locCustTm.sortByColumn(col, TVECustomerList.this.SortRosnaco);
                    TVECustomerList.this.columnCfg.setColumnsSearchBy(TVECustomerList.this.BiezacaKolumna[0]);
                    if (selectedCid != null) {
                        TVECustomerList.this.setSelectedCustomer(selectedCid);
                    }
                    ((TitledBorder) (TVECustomerList.this.panSearchLeft.getBorder())).setTitle(TVECustomerList.this.locCustTm.getColumnName(TVECustomerList.this.BiezacaKolumna[0]));
                    // Revalidation and repaint are deferred to the event queue so they run after
                    // the sort and selection changes made in this handler.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            TVECustomerList.this.panSearchLeft.revalidate();
                            TVECustomerList.this.panSearchLeft.repaint();
                            TVECustomerList.this.tbl.revalidate();
                            TVECustomerList.this.tbl.repaint();
                        }
                    });

                }
            };
        });
        
       
        
        // When the header is resized, every column whose actual width differs from the config is
        // updated, and the config is saved once if anything changed.
        this.tbl.getTableHeader().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int width = 0;
                boolean isModify = false;
                for (int i=0; i < TVECustomerList.this.tbl.getColumnCount(); i++) {
                    width = TVECustomerList.this.tbl.getColumnModel().getColumn(i).getWidth();
                    if (TVECustomerList.this.columnCfg.getWidth(i) != width) {
                        TVECustomerList.this.columnCfg.setWidth(i, width);
                        isModify = true;
                    }
                }
                if (isModify) {
                    TVECustomerList.this.columnCfg.save();
                }
            }
        });
       
        
        
        // Selects the first row by default; setSelectedCustomer at the end of create may later
        // move the selection to the property's current customer.
        if (this.locCustTm.getRowCount() != 0) {
            this.tbl.addRowSelectionInterval(0, 0);
        }

        this.scrollPane = new JScrollPane(this.tbl);
        this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        Dimension d = this.scrollPane.getVerticalScrollBar().getPreferredSize();
        
        // Both scroll bars are enlarged by the configured size in width and height so they are
        // easier to hit.
        this.scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(d.width + this.locConfig.getScrollBarSize(), d.height + this.locConfig.getScrollBarSize()));
        Dimension d1 = this.scrollPane.getHorizontalScrollBar().getPreferredSize();
        this.scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(d1.width + this.locConfig.getScrollBarSize(), d1.height + this.locConfig.getScrollBarSize()));

        if (this.isPosView) {
            this.addBtn = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT, 140);
        } else {
            this.addBtn = this.locUiToolkit.createIconedKeyButtonUnscaled(this.locConfig.getIconAdd(), ButtonAlignment.ICON_ON_LEFT);
        }        
        this.addBtn.setVirtualKey(this.locConfig.getKeyInsert().getKeyDefinitions(), this.locContext, this.locConfig.getKeyInsert().getKeyText());
        this.addBtn.setText(Messages.getInstance().getString("TVECustomerList.Dodaj"));
        // Initial state only; enableDisable at the end of create sets the final states from the
        // editable and read-only flags.
        this.addBtn.setEnabled(this.locIsEditable);
        
        this.addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    add();
            }
        });

        
        if (this.isPosView) {
            this.editBtn = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT, 140);
        } else {
            this.editBtn = this.locUiToolkit.createIconedKeyButtonUnscaled(this.locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT);
        }         
        this.editBtn.setVirtualKey(this.locConfig.getKeyEditItem().getKeyDefinitions(), this.locContext, this.locConfig.getKeyEditItem().getKeyText());
        this.editBtn.setText(Messages.getInstance().getString("TVECustomerList.Edytuj"));
        this.editBtn.setEnabled(this.locIsEditable);        
        this.editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                edit(TVECustomerList.this.tbl.getSelectedRow());
            }
        });
        
        if (this.isPosView) {
            this.delBtn = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconDelete(), ButtonAlignment.ICON_ON_LEFT, 140);
        } else {
            this.delBtn = this.locUiToolkit.createIconedKeyButtonUnscaled(this.locConfig.getIconDelete(), ButtonAlignment.ICON_ON_LEFT);
        }        
        
        this.delBtn.setVirtualKey(this.locConfig.getKeyDelete().getKeyDefinitions(), this.locContext, this.locConfig.getKeyDelete().getKeyText());
        this.delBtn.setText(Messages.getInstance().getString("TVECustomerList.Usun"));
        
        this.delBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TVECustomerList.this.del(TVECustomerList.this.tbl.getSelectedRow());
            }
        });

        // Keyboard errors from binding the type-filter shortcuts are rethrown as
        // EVisualEditingException.
        try {
            if (this.isPosView) {
                this.posView();
            } else {
                this.minimarketView();
            }
        } catch (EKeyboardException e3) {
            throw new EVisualEditingException(e3.getMessage(),e3);
        }

        // Must run after the layout call, because the type checkboxes are created inside
        // createCheckBoxPanel during layout.
        this.locCustTm.filtrByCustomerType(
            this.cbRetailCustomer.isSelected(), 
            this.cbCustomer.isSelected(), 
            this.cbManufacturer.isSelected(), 
            this.cbSupplier.isSelected(), 
            this.cbShop.isSelected(), 
            this.cbCentralStore.isSelected());

        // Applies the initial sort on the configured column in the current direction.
        this.locCustTm.sortByColumn(this.BiezacaKolumna[0], this.SortRosnaco);

        if (virtNumKeypad != null) {
            virtNumKeypad.setTargetComponent(searchFld);
        }
        // A null id means the property's current customer, if any, is selected and scrolled into
        // view.
        this.setSelectedCustomer(null);
        
        // Add, delete and context controls follow editability and the list's read-only flag
        // combined.
        this.enableDisable(this.locIsEditable && !this.locCustomerListEdit.isListReadOnly());
    }
    
    
    /**
     * Selects and scrolls to a customer by id, falling back to the customer currently held by the
     * property when the id is null; nothing happens when neither gives an id or the id is not in
     * the model.
     */
    private void setSelectedCustomer(UdrIdentifier customerId) {
        
        UdrIdentifier location = null;    
        
        if (customerId != null) {
            location = customerId;
        } else {
            // Only IPropertyCustomerDef properties expose a current customer, so other property
            // kinds give no fallback.
            if ((this.locProp != null) && (this.locProp instanceof IPropertyCustomerDef)) {
                IPropertyCustomerDef loc = (IPropertyCustomerDef) this.locProp;
                if (loc != null) {
                    if (loc.getCustomer() != null) {
                        location = loc.getCustomer().getId();
                    }
                }
            }
        }
        if (location != null) {
             int idx = this.locCustTm.getIndexById(location); 
             if (idx != -1) {
                 tbl.setRowSelectionInterval(idx, idx); 
                 tbl.scrollRectToVisible(tbl.getCellRect(idx,0,true)); 
             }
        }
    }

    /**
     * Builds six customer-type checkboxes, each paired with a button that toggles it through a
     * CTRL shortcut. Initial states come from the configuration, and every change reapplies the
     * model's type filter and repaints the table.
     */
    private JPanel createCheckBoxPanel() throws EKeyboardException {

        this.cbRetailCustomer = new JCheckBox();
        this.cbCustomer = new JCheckBox();
        this.cbManufacturer = new JCheckBox();
        this.cbSupplier = new JCheckBox();
        this.cbShop = new JCheckBox();
        this.cbCentralStore = new JCheckBox();
        
        TIconedKeyButton btnSupplier = this.locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnSupplier.setText(Messages.getInstance().getString("TVECustomerList.Dostawcy"));
        // Each shortcut is built from its key definition and registered in locContext, so it only
        // works while that context is installed on the keyboard.
        IVirtualKey vkSupplier = TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_D")}, "", "");
        btnSupplier.setVirtualKey(vkSupplier.getKeyDefinitions(), this.locContext, vkSupplier.getKeyText());
        btnSupplier.addActionListener(new TCheckBoxActionListener(this.cbSupplier));
        btnSupplier.setFocusable(true);
        
        TIconedKeyButton btnCustomer = this.locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnCustomer.setText(Messages.getInstance().getString("TVECustomerList.Odbiorcy"));
        IVirtualKey vkCustomer = TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_O")}, "", "");
        btnCustomer.setVirtualKey(vkCustomer.getKeyDefinitions(), this.locContext, vkCustomer.getKeyText());
        btnCustomer.addActionListener(new TCheckBoxActionListener(this.cbCustomer));
        btnCustomer.setFocusable(true);
        
        TIconedKeyButton btnRetailCustomer = this.locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnRetailCustomer.setText(Messages.getInstance().getString("TVECustomerList.Stali_klienci"));
        IVirtualKey vkRetailCustomer = TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_K")}, "", "");
        btnRetailCustomer.setVirtualKey(vkRetailCustomer.getKeyDefinitions(), this.locContext, vkRetailCustomer.getKeyText());
        btnRetailCustomer.addActionListener(new TCheckBoxActionListener(this.cbRetailCustomer));
        btnRetailCustomer.setFocusable(true);
        
        TIconedKeyButton btnManufacturer = this.locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnManufacturer.setText(Messages.getInstance().getString("TVECustomerList.Producenci"));
        IVirtualKey vkManufacturer = TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_P")}, "", "");
        btnManufacturer.setVirtualKey(vkManufacturer.getKeyDefinitions(), this.locContext, vkManufacturer.getKeyText());
        btnManufacturer.addActionListener(new TCheckBoxActionListener(this.cbManufacturer));
        btnManufacturer.setFocusable(true);
        
        TIconedKeyButton btnShop = this.locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnShop.setText(Messages.getInstance().getString("TVECustomerList.Sklepy"));
        IVirtualKey vkShop = TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_S")}, "", "");
        btnShop.setVirtualKey(vkShop.getKeyDefinitions(), this.locContext, vkShop.getKeyText());
        btnShop.addActionListener(new TCheckBoxActionListener(this.cbShop));
        btnShop.setFocusable(true);
        
        TIconedKeyButton btnCentralStore = this.locUiToolkit.createIconedKeyButton(null, ButtonAlignment.ICON_ON_LEFT);
        btnCentralStore.setText(Messages.getInstance().getString("TVECustomerList.Magazyn_centralny"));
        IVirtualKey vkCentralStore = TCommonVirtualKeys.createVirtualKey("", new IKeyDefinition[] {TCommonVirtualKeys.createKeyDefinition("CTRL+VK_M")}, "", "");
        btnCentralStore.setVirtualKey(vkCentralStore.getKeyDefinitions(), this.locContext, vkCentralStore.getKeyText());
        btnCentralStore.addActionListener(new TCheckBoxActionListener(this.cbCentralStore));
        btnCentralStore.setFocusable(true);
        
       
        this.cbRetailCustomer.setSelected(this.locConfig.isRetailCustomerSelected());
        this.cbCustomer.setSelected(this.locConfig.isCustomerSelected());
        this.cbManufacturer.setSelected(this.locConfig.isManufacturerSelected());
        this.cbSupplier.setSelected(this.locConfig.isSupplierSelected());
        this.cbShop.setSelected(this.locConfig.isShopSelected());
        this.cbCentralStore.setSelected(this.locConfig.isCentralStoreSelected());
        
        // When the configuration forbids changing the type filter, both the checkboxes and their
        // toggle buttons are disabled, so the initial filter stays fixed.
        if (!this.locConfig.isFilterTypeChangeAllowed()) {
            
            this.cbRetailCustomer.setEnabled(false);
            this.cbCustomer.setEnabled(false);
            this.cbManufacturer.setEnabled(false);
            this.cbSupplier.setEnabled(false);
            this.cbShop.setEnabled(false);
            this.cbCentralStore.setEnabled(false);
            
            btnRetailCustomer.setEnabled(false);
            btnCustomer.setEnabled(false);
            btnManufacturer.setEnabled(false);
            btnSupplier.setEnabled(false);
            btnShop.setEnabled(false);
            btnCentralStore.setEnabled(false);
        }
        
        // One listener is shared by all six boxes and always passes all six current states, so the
        // filter reflects the full set after any single change.
        ChangeListener locChangeListener = new ChangeListener() {
            
            @Override
            public void stateChanged(ChangeEvent e) {
                
                TVECustomerList.this.locCustTm.filtrByCustomerType(
                    TVECustomerList.this.cbRetailCustomer.isSelected(), 
                    TVECustomerList.this.cbCustomer.isSelected(), 
                    TVECustomerList.this.cbManufacturer.isSelected(), 
                    TVECustomerList.this.cbSupplier.isSelected(),
                    TVECustomerList.this.cbShop.isSelected(),
                    TVECustomerList.this.cbCentralStore.isSelected());
                
                TVECustomerList.this.tbl.revalidate();
                TVECustomerList.this.tbl.repaint(); 
            }
        };
        this.cbRetailCustomer.addChangeListener(locChangeListener); 
        this.cbCustomer.addChangeListener(locChangeListener);
        this.cbManufacturer.addChangeListener(locChangeListener);
        this.cbSupplier.addChangeListener(locChangeListener);
        this.cbShop.addChangeListener(locChangeListener);
        this.cbCentralStore.addChangeListener(locChangeListener);
        
        JPanel panBoxes = new JPanel(new SpringLayout());
        panBoxes.add(btnSupplier);
        panBoxes.add(this.cbSupplier);
        panBoxes.add(btnCustomer);
        panBoxes.add(this.cbCustomer);
        panBoxes.add(btnRetailCustomer);
        panBoxes.add(this.cbRetailCustomer);
        panBoxes.add(btnManufacturer);
        panBoxes.add(this.cbManufacturer);
        panBoxes.add(btnShop);
        panBoxes.add(this.cbShop);
        panBoxes.add(btnCentralStore);
        panBoxes.add(this.cbCentralStore);
        
        // Lays the six button and checkbox pairs out in one row of 12 cells with 5-pixel padding.
        TSpringUtilities.makeCompactGrid(panBoxes, 1, 12, 5,5,5,5);
        
        return panBoxes;
    }
    
    
    /**
     * Builds the search panel once and returns the same panel on later calls; panSearchLeft acts
     * as the guard, and its titled border is later set to show the current search column.
     */
    private JPanel createSearchPanel() {
        
        if (this.panSearchLeft == null) {
            
            this.panSearchLeft = new JPanel(new FlowLayout(FlowLayout.LEFT));

            // The field cannot take focus, so text reaches it only through the virtual keypad or
            // TTabKeyListener forwarding table keystrokes.
            this.searchFld  = this.locUiToolkit.createRightAlignedNonFocusableTextField();
            this.searchFld.setHorizontalAlignment(JTextField.LEFT);
            
            // TDocument rejects characters that would not match any row, and DocListener then
            // moves the table to the first matching row.
            searchFld.setDocument(this.new TDocument(this.searchFld));
            searchFld.getDocument().addDocumentListener(new DocListener());
           
            this.btnLeft = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconCursorLeft(), ButtonAlignment.ICON_ON_LEFT, 75);           
            
            if (this.isPosView) {
                this.btnLeft.setVirtualKey(this.locConfig.getKeyCursorLeft().getKeyDefinitions(), this.locContext, Messages.getInstance().getString("TVECustomerList.Poprz"));
            }
            this.btnLeft.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                   onBtnLeft();
                }
            });
            
            this.btnRight = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconCursorRight(), ButtonAlignment.ICON_ON_LEFT, 75);
            if (this.isPosView) {
                this.btnRight.setVirtualKey(this.locConfig.getKeyCursorRight().getKeyDefinitions(), this.locContext,  Messages.getInstance().getString("TVECustomerList.Nast"));
            }
            this.btnRight.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    onBtnRight();
                }
            });
            
            TIconedKeyButton btnContext = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconEditItem(), ButtonAlignment.ICON_ON_LEFT, 200);
            btnContext.setText(Messages.getInstance().getString("TVECustomerList.Kontekst"));
            if (this.isPosView) {
                btnContext.setVirtualKey(this.locConfig.getKeyContextSet().getKeyDefinitions(), this.locContext, this.locConfig.getKeyContextSet().getKeyText());
            }
            // The context button opens a name filter dialog seeded with the current search text,
            // with no column index or position; afterwards the clear button is enabled and then
            // recomputed from the actual filter count.
            btnContext.addActionListener(new ActionListener() {
                
                public void actionPerformed(ActionEvent e) {
                    String searchBy = TVECustomerList.this.searchFld.getText();
                    TVEFiltr tvFltr = new TVEFiltr(  
                        TVECustomerList.this.locUiToolkit,
                        TVECustomerList.this.locCustTm,
                        -1,
                        -1,
                        -1,
                        false,
                        "Name",
                        Messages.getInstance().getString("TVECustomerList.Nazwa"),
                        false,
                        TVECustomerList.this.locConfig,
                        false,
                        searchBy);
                    TVECustomerList.this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tvFltr, true);
                    TVECustomerList.this.btnContextClear.setEnabled(true);
                    TVECustomerList.this.enableDisableContext();
                }
            });
            this.btnContextClear = this.locUiToolkit.createIconedKeyButtonWithScale(this.locConfig.getIconCancel(), ButtonAlignment.ICON_ON_LEFT, 75);
            if (this.isPosView) {
                this.btnContextClear.setVirtualKey(this.locConfig.getKeyContextClear().getKeyDefinitions(), this.locContext, this.locConfig.getKeyContextClear().getKeyText());
            }
            this.btnContextClear.setText(Messages.getInstance().getString("TVECustomerList.Wyczysc_kontekst"));
            // Clears every column filter on the list definition, then disables the clear button if
            // no filter remains.
            this.btnContextClear.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    TVECustomerList.this.locCustomerListEdit.getListDefinition().clearAllColumnFilters();
                    TVECustomerList.this.enableDisableContext();
                }
            });
            
            this.panSearchLeft.add(this.searchFld);
            this.panSearchLeft.add(this.btnLeft);
            this.panSearchLeft.add(this.btnRight);
            this.panSearchLeft.add(btnContext);           
            this.panSearchLeft.add(this.btnContextClear);
            
        }
        return this.panSearchLeft;
    }
    
    /**
     * POS layout: the table with the type checkboxes above it fills the centre, OK and cancel
     * buttons with the optional keypad sit at the bottom, the search panel is at the top, and add,
     * edit and delete are stacked to the right of the table.
     */
    private void posView() throws EKeyboardException {
        
        JPanel panBtns = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel panDol = new JPanel(new BorderLayout());
        JPanel panGora = new JPanel(new BorderLayout());
        JPanel panSearchRight = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panTbl = new JPanel(new BorderLayout());
        JPanel panUpDown = new JPanel(new SpringLayout());
        JPanel panRightBtns = new JPanel(new BorderLayout());    
        JPanel panModBtn = new JPanel(new SpringLayout());
        
        panTbl.add(this.scrollPane, BorderLayout.CENTER);
        // createCheckBoxPanel also creates the checkboxes that create reads right after the layout
        // call.
        panTbl.add(this.createCheckBoxPanel(), BorderLayout.NORTH);
        
        this.locCont.getContentPane().add(panTbl, BorderLayout.CENTER);

        if (this.locChoose) {
            panBtns.add(this.okBtn);
        }
        panBtns.add(this.cancelBtn);
        
        panDol.add(panBtns, BorderLayout.SOUTH);
        
        if (this.locConfig.useVirtualKeyboard()) {
            if (this.virtNumKeypad != null) {
                panDol.add(this.virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
            }
        }
        this.locCont.getContentPane().add(panDol, BorderLayout.SOUTH);
        
        panGora.add(this.createSearchPanel(), BorderLayout.WEST);
        panGora.add(panSearchRight, BorderLayout.CENTER);
        
        this.locCont.getContentPane().add(panGora, BorderLayout.NORTH);
              
        panModBtn.add(this.addBtn);
        panModBtn.add(this.editBtn);
        panModBtn.add(this.delBtn);
        // Stacks the three edit buttons in one column with 10-pixel padding.
        TSpringUtilities.makeCompactGrid(panModBtn, panModBtn.getComponentCount(), 1, 10,10,10,10);

        panUpDown.add(this.btnUp);
        panUpDown.add(this.btnDown);
        TSpringUtilities.makeCompactGrid(panUpDown, panUpDown.getComponentCount(), 1, 5,0,5,5);                
        
        panRightBtns.add(panModBtn,BorderLayout.CENTER);
        
        panTbl.add(panRightBtns,BorderLayout.EAST);
        
        this.locCont.setTitle(this.title);
      
        // The titled border shows the current search column's name; the column change handlers
        // cast this border to TitledBorder and retitle it.
        this.panSearchLeft.setBorder(javax.swing.BorderFactory.createTitledBorder(this.locCustTm.getColumnName(this.BiezacaKolumna[0])));
        this.searchFld.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
               
        // Debug option that labels each panel with its name; panSearchLeft still gets a titled
        // border, so the later casts keep working.
        if (this.locConfig.isShowPanelNames()) {
            panBtns.setBorder(javax.swing.BorderFactory.createTitledBorder("panBtns"));
            this.panSearchLeft.setBorder(javax.swing.BorderFactory.createTitledBorder("panSearchLeft"));
            panSearchRight.setBorder(javax.swing.BorderFactory.createTitledBorder("panSearchRight"));
            panTbl.setBorder(javax.swing.BorderFactory.createTitledBorder("panTbl"));
            panGora.setBorder(javax.swing.BorderFactory.createTitledBorder("panGora"));
            panModBtn.setBorder(javax.swing.BorderFactory.createTitledBorder("panModBtn"));
            panDol.setBorder(javax.swing.BorderFactory.createTitledBorder("panDol"));
            panUpDown.setBorder(javax.swing.BorderFactory.createTitledBorder("panUpDown"));
            panRightBtns.setBorder(javax.swing.BorderFactory.createTitledBorder("panRightBtns"));
        }          
    }
  
    /**
     * Minimarket layout: like posView, but OK, cancel, add, edit and delete share one bottom row
     * with 1-pixel gaps, and the cursor buttons get no virtual keys.
     */
    private void minimarketView() throws EKeyboardException {
        
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setVgap(1);
        flowLayout.setHgap(1);
        
        JPanel panBtns = new JPanel(flowLayout);
        JPanel panDol = new JPanel(new BorderLayout());
        JPanel panGora = new JPanel(new BorderLayout());
        JPanel panSearchRight = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panTbl = new JPanel(new BorderLayout());
        JPanel panUpDown = new JPanel(new SpringLayout());
        JPanel panRightBtns = new JPanel(new BorderLayout());         
        
        panTbl.add(this.scrollPane, BorderLayout.CENTER);
        panTbl.add(this.createCheckBoxPanel(), BorderLayout.NORTH);
 
        this.locCont.getContentPane().add(panTbl, BorderLayout.CENTER);

        if (this.locChoose) {
            panBtns.add(this.okBtn);
        }
        panBtns.add(this.cancelBtn);
        
        panBtns.add(this.addBtn);
        panBtns.add(this.editBtn);
        panBtns.add(this.delBtn);
        
        panDol.add(panBtns, BorderLayout.SOUTH);
        
        if (this.locConfig.useVirtualKeyboard()) {
            if (this.virtNumKeypad != null) {
                panDol.add(this.virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
            }
        }
        this.locCont.getContentPane().add(panDol, BorderLayout.SOUTH);
        
        panGora.add(this.createSearchPanel(), BorderLayout.WEST);
        panGora.add(panSearchRight, BorderLayout.CENTER);
        
        this.locCont.getContentPane().add(panGora, BorderLayout.NORTH);
       
        panUpDown.add(this.btnUp);
        panUpDown.add(this.btnDown);
        TSpringUtilities.makeCompactGrid(panUpDown, panUpDown.getComponentCount(), 1, 5,0,5,5);        
        this.locCont.getContentPane().add(panRightBtns, BorderLayout.EAST);
        
        this.locCont.setTitle(title);
      
        this.panSearchLeft.setBorder(javax.swing.BorderFactory.createTitledBorder(this.locCustTm.getColumnName(this.BiezacaKolumna[0])));
        this.searchFld.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        
        if (this.locConfig.isShowPanelNames()) {
            panBtns.setBorder(javax.swing.BorderFactory.createTitledBorder("panBtns"));
            this.panSearchLeft.setBorder(javax.swing.BorderFactory.createTitledBorder("panSearchLeft"));
            panSearchRight.setBorder(javax.swing.BorderFactory.createTitledBorder("panSearchRight"));
            panTbl.setBorder(javax.swing.BorderFactory.createTitledBorder("panTbl"));
            panGora.setBorder(javax.swing.BorderFactory.createTitledBorder("panGora"));
            panDol.setBorder(javax.swing.BorderFactory.createTitledBorder("panDol"));
            panUpDown.setBorder(javax.swing.BorderFactory.createTitledBorder("panUpDown"));
            panRightBtns.setBorder(javax.swing.BorderFactory.createTitledBorder("panRightBtns"));
        }        
    }
    
    /**
     * The table receives focus so that, without a virtual keypad, typing goes through
     * TTabKeyListener into the search field.
     */
    public Component getFocusedComponent() throws EVisualEditingException {

        return this.tbl;
    }
    
    
    /**
     * Installs this editor's key context so all registered virtual keys, including the type-filter
     * shortcuts, become active.
     */
    public void setKeyboardContext()  {
        
        this.locUiToolkit.getKeyboard().setContext(this.locContext);   
    }

    
    public void clearKeyboardContext()  {
    
        this.locUiToolkit.getKeyboard().clearContext();        
    }
    
    public void onVisibilitySet(boolean visible)
    {

    }

    /**
     * Menu item listener that runs the filter action for the column under the stored popup point,
     * on mouse press and on mouse release; code 0 opens the filter dialog, code 1 clears the
     * column's filters, and any other code opens the dialog.
     */
    class PopActionListener extends MouseAdapter {

        int action;

        PopActionListener(int action)
        {

            this.action = action;
        }

        public void mousePressed(MouseEvent e)
        {

            this.DoPopupAction(e);
        }

        public void mouseReleased(MouseEvent e)
        {

            this.DoPopupAction(e);
        }

        private void DoPopupAction(MouseEvent e)
        {

            // punktPopUpMenu is the point of the click that opened the popup, so the column comes
            // from the table or header position, not from the menu item's own coordinates.
            int col = TVECustomerList.this.tbl.columnAtPoint(TVECustomerList.this.punktPopUpMenu);

            switch (this.action) {
                case 0:
                    TVECustomerList.this.setFiltr(col);
                    break;
                case 1:
                    TVECustomerList.this.clearFiltr(col);
                    break;
                default:
                    TVECustomerList.this.setFiltr(col);
            }
        }
    }

    /**
     * Shows the popup on either press or release, because which of the two events counts as the
     * popup trigger depends on the platform; it also stores the click point for PopActionListener.
     */
    class PopupListener extends MouseAdapter {

        JPopupMenu popupMenu;

        PopupListener(JPopupMenu locPopupMenu)
        {

            this.popupMenu = locPopupMenu;
        }

        public void mousePressed(MouseEvent e)
        {

            this.maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {

            this.maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {

            if (e.isPopupTrigger()) {
                TVECustomerList.this.punktPopUpMenu = e.getPoint();
                this.popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Toggles its checkbox when the paired button is pressed; the checkbox's change listener then
     * reapplies the type filter, and the container is repainted.
     */
    private class TCheckBoxActionListener implements ActionListener {
        
        private JCheckBox locCb = null;
        
        
        
        public TCheckBoxActionListener(JCheckBox locCb) {
            this.locCb = locCb;
        }

        
        public void actionPerformed(ActionEvent e) {
            
            if (this.locCb.isSelected()) {
                this.locCb.setSelected(false);
            } else {
                this.locCb.setSelected(true);
            }
            
            TVECustomerList.this.locCont.repaint();  
        }
    }
    
    
    /**
     * Moves the table to the first row matching the whole search text after each insertion or
     * removal; changedUpdate, which fires only for attribute changes, just prints the text.
     */
    private class DocListener implements DocumentListener {
    
        public void insertUpdate(DocumentEvent e) {
            try {
                TVECustomerList.this.setRow(e.getDocument().getText(0,e.getDocument().getLength()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }           
        }
    
        public void removeUpdate(DocumentEvent e) {
            try {
                TVECustomerList.this.setRow(e.getDocument().getText(0,e.getDocument().getLength()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }
    
        public void changedUpdate(DocumentEvent e) {
            try {        
                System.out.println("Changed: " + e.getDocument().getText(0,e.getDocument().getLength()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }
    }
    
    /**
     * Search-field document that accepts a keystroke only if the resulting text is still a
     * case-insensitive prefix of the value in the first row found in the search column.
     */
    private class TDocument extends PlainDocument {

        private static final long serialVersionUID = 1L;
        private JTextField tf;

        public TDocument(JTextField tf) {
            super();
            this.tf = tf;
        }
    
        @Override
        public void insertString(int offs, String str, AttributeSet a) {
       
            // Null, the DEL character and newline are dropped without changing the text.
            if ((str == null) || (str.equalsIgnoreCase("\u007f"))) {  // DEL Character 
                return;
            }
            
            if (str.equalsIgnoreCase("\n")) {
                return;
            }
            
            String text = tf.getText(); // Verify input  
            StringBuffer sb = new StringBuffer(text);    
            
            boolean isBackspace = false;
            
            // A backspace is not inserted into the candidate text; it is handled as a removal at
            // the end.
            if (str.equalsIgnoreCase("\b")) { // The Backspace Character
                isBackspace = true;
            } else {
                sb.insert(offs, str);
            }
            
            boolean match = false;                                   
            int foundRow = 0;
            int columnNr = 0;
            
            // For the Nip and NIP_HIDDEN columns the search goes to NIP_HIDDEN while the candidate
            // text has no '-', and to Nip once it contains one, so numbers can be typed with or
            // without dashes.
            if ((TVECustomerList.this.locCustTm.getColumnsMap()[TVECustomerList.this.BiezacaKolumna[0]].getColumnName().equals("Nip")) 
                || (TVECustomerList.this.locCustTm.getColumnsMap()[TVECustomerList.this.BiezacaKolumna[0]].getColumnName().equals("NIP_HIDDEN"))) {
                if (sb.indexOf("-") == -1) {
                    columnNr = TVECustomerList.this.locCustTm.colName2ColNo("NIP_HIDDEN");
                } else {
                    columnNr = TVECustomerList.this.locCustTm.colName2ColNo("Nip");
                }
            } else {
                columnNr = TVECustomerList.this.BiezacaKolumna[0];
            }
            
            foundRow = TVECustomerList.this.locCustTm.searchInColumn(columnNr, sb.toString(),  false);
            
            // If no row matches, the keystroke is rejected and the field keeps its text.
            if (foundRow == -1) {
                return;
            }
            try {
                Object obj = TVECustomerList.this.locCustTm.getValueAt(foundRow, columnNr);
                if (obj instanceof String) {
                    String strToFind = (String)obj;
                    // Text longer than the found value is rejected, which also keeps the substring
                    // below within range. Example: value "Alpha" with candidate "al" gives "Al"
                    // equalsIgnoreCase "al", so the key is accepted, while "ax" is rejected.
                    if (sb.toString().length() > strToFind.length()) {
                        return;
                    } else {
                        match = strToFind.substring(0, sb.toString().length()).equalsIgnoreCase(sb.toString());
                        if (match) {
                            
                        
                        } else {
                            return; 
                        } 
                    } 
                } 
            } catch (Exception e) {
                // An exception while reading or comparing the value is only printed, and the
                // keystroke is then still applied.
                e.printStackTrace();
            }
      
            try {
                if (isBackspace) {
                    super.remove(super.getLength() - 1, 0);
                } else {
                    super.insertString(offs, str, a);
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
                // Failures while changing the text are printed and also logged at INFO level
                // through the toolkit log.
                TVECustomerList.this.locUiToolkit.getLog().logEvent(Level.INFO, "", e);
            }
        }
    }

   
    /**
     * Keeps the shared FiltrTab, BiezacaKolumna and SortRosnaco state in step with model events
     * and repaints both header and table so the header renderers show the new marks.
     */
    private class TLocTableModelChangeListener implements ITableModelChangeListener {

        /**
         * Method clearAll.
         * Zeruje listę aktywnych filtrów
         */
        private void clearAll() {

            // Resets every column's filter mark to an empty string; FiltrTab may still be null
            // only before the constructor assigns it.
            if (TVECustomerList.this.FiltrTab != null) {
                for (int i = 0; i < TVECustomerList.this.FiltrTab.length; i++) {
                    TVECustomerList.this.FiltrTab[i] = "";
                }
            }
        }

        /**
         * Constructor for TLocTableModelChangeListener.
         * @param columnCount
         */
        TLocTableModelChangeListener(int columnCount)
        {

            // One mark slot per model column, sized from the column count passed in by create.
            TVECustomerList.this.FiltrTab = new String[columnCount];
            this.clearAll();
        }

        /**
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#clearAllFilters()
         */
        public void clearAllFilters() {

            this.clearAll();

            TVECustomerList.this.tbl.getTableHeader().revalidate();
            TVECustomerList.this.tbl.getTableHeader().repaint();

            TVECustomerList.this.tbl.revalidate();
            TVECustomerList.this.tbl.repaint();
        }

        /**
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#clearFilter(int)
         */
        public void clearFilter(int colNo)
        {

            if (TVECustomerList.this.FiltrTab != null) {
                // colNo indexes FiltrTab directly, so it must be a model column index below the
                // column count.
                TVECustomerList.this.FiltrTab[colNo] = "";
            }

            TVECustomerList.this.tbl.getTableHeader().revalidate();
            TVECustomerList.this.tbl.getTableHeader().repaint();

            TVECustomerList.this.tbl.revalidate();
            TVECustomerList.this.tbl.repaint();
        }

        /**
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#setFilter(int)
         */
        public void setFilter(int colNo)
        {

            if (TVECustomerList.this.FiltrTab != null) {
                // " *" is the marker the header renderer receives for a filtered column;
                // clearFilter sets it back to "".
                TVECustomerList.this.FiltrTab[colNo] = " *";
            }

            TVECustomerList.this.tbl.getTableHeader().revalidate();
            TVECustomerList.this.tbl.getTableHeader().repaint();

            TVECustomerList.this.tbl.revalidate();
            TVECustomerList.this.tbl.repaint();
        }

        /**
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#setSort(int, TableModelColumnSortType)
         */
        public void setSort(int colNo, TableModelColumnSortType sortType)
        {

            // The model's sort state overwrites the local one, so the next header click toggles
            // from what the model actually applied; any type other than ASC counts as descending.
            TVECustomerList.this.BiezacaKolumna[0] = colNo;

            if (sortType == TableModelColumnSortType.ASC) {
                TVECustomerList.this.SortRosnaco = true;
            } else {
                TVECustomerList.this.SortRosnaco = false;
            }

            TVECustomerList.this.tbl.getTableHeader().revalidate();
            TVECustomerList.this.tbl.getTableHeader().repaint();

            TVECustomerList.this.tbl.revalidate();
            TVECustomerList.this.tbl.repaint();
        }

        /**
         * @see pl.com.galnolix.retail.databuffer.ITableModelChangeListener#updateData()
         */
        public void updateData() {

            TVECustomerList.this.tbl.revalidate();
            TVECustomerList.this.tbl.repaint();
        }
    }
    
    /**
     * On a double click, POS view in list-management mode edits the selected row; every other case
     * calls choose, which without a property only releases the list and closes the container.
     */
    private class TTabMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                if ((TVECustomerList.this.isPosView)  && (!TVECustomerList.this.locChoose)) {
                    TVECustomerList.this.edit(TVECustomerList.this.tbl.getSelectedRow());
                } else {
                    TVECustomerList.this.choose(TVECustomerList.this.tbl.getSelectedRow());
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }

    /**
     * Forwards keys typed on the table into the search field's document so TDocument can filter
     * them, and on releasing Backspace removes the field's last character.
     */
    private class TTabKeyListener implements KeyListener {

        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {

            if (e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
                return;
            }

            // Backspace on an empty field is ignored, so remove is never called with a negative
            // offset.
            if ((TVECustomerList.this.searchFld != null) && (TVECustomerList.this.searchFld.getText().length() > 0)) {
                try {
                    TVECustomerList.this.searchFld.getDocument().remove(TVECustomerList.this.searchFld.getText().length() - 1, 1);
                } catch (BadLocationException e1) {
                    e1.printStackTrace();
                }
            }
        }

        public void keyTyped(KeyEvent e) {

            if (TVECustomerList.this.searchFld != null) {
                try {
                    // Each typed character is appended at the end, so the search text only grows
                    // from the right.
                    TVECustomerList.this.searchFld.getDocument().insertString(TVECustomerList.this.searchFld.getText().length(), Character.toString(e.getKeyChar()), null);
                } catch (BadLocationException locE) {
                    locE.printStackTrace();
                }
            }
        }
    }
   
    @Override
    public boolean getHintUndecorated() {
        return false;
    }
    
    @Override
    public Component getHintStickyComponent() {
        return null;
    }
    
    /**
     * The parameter shadows the field: add follows it, delete also needs locIsRemoveAllowed, and
     * edit keeps its button but is relabeled with the TVECustomerList.Podglad message when editing
     * is off.
     */
    private void enableDisable(boolean locIsEditable) {
        
        if (this.addBtn != null) {
            this.addBtn.setEnabled(locIsEditable);
        }
        if (this.delBtn != null) {
            this.delBtn.setEnabled((locIsEditable) && (this.locIsRemoveAllowed));
        }
        if (this.editBtn != null) {
            if (!locIsEditable) {
                this.editBtn.setText(Messages.getInstance().getString("TVECustomerList.Podglad")); 
            }
        }
        this.enableDisableContext();
    }
    
    /**
     * The context-clear button is enabled only while the list definition reports at least one
     * active filter; btnContextClear must already exist, so this needs createSearchPanel to have
     * run.
     */
    private void enableDisableContext() { 
       
        if (this.locCustomerListEdit.getListDefinition().getFiltersCount() == 0) {
            this.btnContextClear.setEnabled(false);
        } else {
            this.btnContextClear.setEnabled(true);
        }
    }
}
