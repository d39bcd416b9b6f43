/*
 * Builds a modal Swing editing window for one customer record, backed by an ICustomerEditor that
 * holds the data until acceptChanges or cancelChanges is called. The constructor reads keys, icons
 * and flags from the list configuration, and create() then fills the text fields, combo boxes and
 * flag check boxes from the editor. It hands layout to posView or minimarketView, which add the
 * card, licence-plate and authorised-driver tables. The Ok button's accept copies every on-screen
 * value back into the editor after a confirmation question, while cancel discards the edits.
 * Shared add, edit and remove actions act on whichever table tab is selected, and cards open a
 * nested TVECustomerCard dialog that also takes codes from barcode and magnetic-stripe readers.
 * One shared focus listener points the virtual keypad at whichever field last gained focus.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.BorderFactory;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVETextFieldEdit;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomerCardEditor;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelTableView;
import pl.com.galnolix.retail.customers.IPropertyDiscountLevelDef;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Panel wizualny edycji klienta.
 */
public class TVECustomer implements IVisualEditor {

    /**
     * Read once from the configuration in the constructor. When true, posView and minimarketView
     * put a titled border on each layout panel, naming the panel, so the arrangement can be seen
     * on screen.
     */
    protected final boolean cfgShowPanelNames;
    /**
     * Copied from the constructor argument; being final, it is fixed for the life of the editor.
     */
    protected final boolean configMode;
    // kontekst klawiatury
    protected TKbdContext locContext;
    //klawiatura wirtualna
    protected IVisualKeypad virtNumKeypad = null;
    // wymiary okna wizualnego
    protected Dimension locHintSize = null;

    // wizualny kontener ere
    protected IVisualEditorContainer locCont = null;

    // edytor klienta
    protected ICustomerEditor custEditor = null;

    /**
     * Filled from custEditor in create() and read back only in accept(). The numbers passed to
     * JTextField are column counts, which size the preferred width but do not limit how many
     * characters can be typed.
     */
    protected JTextField NazwaTxt = new JTextField(15);
    protected JTextField NazwaSkrTxt = new JTextField(15);
    protected JTextField MiastoTxt = new JTextField(20);
    protected JTextField KodTxt = new JTextField(5);
    protected JTextField UlicaTxt = new JTextField(10);
    protected JTextField BankTxt = new JTextField(10);
    protected JTextField RachunekTxt = new JTextField(5);
    protected JTextField NipTxt = new JTextField(5);
    protected JTextField TelTxt = new JTextField(10);

    /**
     * Holds the discount levels as strings, in the same order as the level list definition, so the
     * combo's selected index maps straight onto RabatEdit.setValueAsListIndex in accept.
     */
    protected JComboBox PoziomRabatu = new JComboBox();
    /**
     * Built in the constructor through the toolkit, so it already exists when create() formats the
     * current rate into it and when accept parses it back.
     */
    protected TNumberField RabatProcTxt = null;
    /**
     * Created in create(); its action listener writes the chosen price level into the editor at
     * once, unlike the other fields, which reach the editor only in accept.
     */
    protected JComboBox cbPoziomCen = null;
    /**
     * Fetched from the editor in the constructor; if getDiscountLevel throws
     * ECustomerEditingException, the exception is swallowed and this stays null.
     */
    protected IPropertyDiscountLevelDef RabatEdit = null;

    /**
     * Kartytbl is built by both layouts. The licence-plate and driver tables exist only when the
     * configuration enables the tabbed pane, because only createTabbedPane creates them.
     */
    protected JTable Kartytbl = null;
    protected JTable licensePlateTbl = null;
    protected JTable carDriverNameTbl = null;

    /**
     * Non-null only when createTabbedPane has run. TAddAction, TEditAction and TRemoveAction test
     * it for null, then treat tab index 1 as licence plates and index 2 as authorised drivers; any
     * other state acts on the card table.
     */
    protected JTabbedPane locTabPan = null;

    // standardowy listener ustawiajacy zaznaczanie pola edycyjnego 
    protected final TFocusListener focusListener = new TFocusListener();
    // standardowy przycisk rezygnacyji - sie dostarcza
    protected IVirtualKey locStdCancel = null;
    // standardowy przycisk akceptacji - sie dostarcza
    protected IVirtualKey locStdOk = null;
    // przyciski nawigacyjna - sie dostarcza
    protected IVirtualKey locCursorUp = null;
    protected IVirtualKey locCursorDown = null;
    /**
     * These card keys come from the configuration in the constructor and are bound to the add,
     * edit and remove buttons in createPanCardButtonTab. That happens without a null check, so the
     * configuration must supply them.
     */
    protected IVirtualKey locAddCard = null;
    protected IVirtualKey locEditCard = null;
    protected IVirtualKey locDelCard = null;
    // przyciski kontrolne tabeli kart
    protected TIconedKeyButton addCard = null;
    protected TIconedKeyButton editCard = null;
    protected TIconedKeyButton removeCard = null;
    // wirtualne przyciski dla tabeli numerow rejestracyjnych
    protected IVirtualKey locAddLicPlate = null;
    protected IVirtualKey locEditLicPlate = null;
    protected IVirtualKey locDelLicPlate = null;
    // przyciski kontrolne tabeli numerow rejestracyjnych
    protected TIconedKeyButton addLicPlate = null;
    protected TIconedKeyButton editLicPlate = null;
    protected TIconedKeyButton removeLicPlate = null;
    // guziki wirualne i obiekty je realizhace
    protected TIconedKeyButton btnUp, btnDown, okBtn, cancelBtn;
    // paneliki layout'u
    protected JPanel panFields, panRabat;
    // toolkit wizualny
    protected IUiToolkit locUiToolkit = null;
    // konfiguracja ogólna wizualna
    protected IVECustomerListConfig locConfig = null;
    /**
     * When true, createFlagPanel ticks the customer check box whatever the editor currently
     * stores, so the record is saved as a customer on accept unless the user unticks it.
     */
    private boolean selectOdbiorca = false;
    /**
     * Chooses posView or minimarketView in create(), and the button sizes: default or scale 140 in
     * POS mode, scale 40 or unscaled otherwise.
     */
    protected boolean isPosView = true;
    // szerokosc i wysokosc paska suwaka
    protected int cfgScrollBarSize = 0;
    //flaga okreslajaca czy wpisywane sa tylko cyfry, czy takze litery
    private boolean customerCardWithLetters = false;
    /**
     * Each flag check box is paired with a toggling key button in createFlagPanel. Its state is
     * loaded from the editor there and written back only in accept.
     */
    private JCheckBox cbIsRetailCustomer = new JCheckBox();
    private JCheckBox cbIsCustomer = new JCheckBox();
    private JCheckBox cbIsManufacturer = new JCheckBox();
    private JCheckBox cbIsSupplier = new JCheckBox();
    private JCheckBox cbIsShop = new JCheckBox();
    private JCheckBox cbIsCentralStore = new JCheckBox();

    // konstruktor
    protected TVECustomer(IUiToolkit locUiToolkit, ICustomerEditor custEditor,
            boolean configMode, IVECustomerListConfig locConfig,
            boolean isPosView, boolean selectOdbiorca, boolean customerCardWithLetters) {

        super();

        this.customerCardWithLetters = customerCardWithLetters;
        this.selectOdbiorca = selectOdbiorca;

        // -------------------------------------------
        // konfiguracja wizualna
        // -------------------------------------------
        this.locConfig = locConfig;
        // pobieram rozmiar paska suwaka
        this.cfgScrollBarSize = this.locConfig.getScrollBarSize();
        // create() calls getKeyDefinitions and getKeyText on these keys without null checks, so
        // the configuration has to return a key for each of them.
        this.locStdCancel = this.locConfig.getKeyCancel();
        this.locStdOk = this.locConfig.getKeyOk();
        this.locCursorUp = this.locConfig.getKeyCursorUp();
        this.locCursorDown = this.locConfig.getKeyCursorDown();

        // zapamietuje edytor klienta
        this.custEditor = custEditor;
        this.locAddCard = this.locConfig.getKeyAddCard();
        this.locEditCard = this.locConfig.getKeyEditCard();
        this.locDelCard = this.locConfig.getKeyDeleteCard();

        // Assigned here because a final field must be set exactly once in the constructor.
        this.cfgShowPanelNames = this.locConfig.isShowPanelNames();
        // flaga trybu edycji konfiguracji
        this.configMode = configMode;

        // -------------------------------------------
        // toolkit ui
        // -------------------------------------------
        this.locUiToolkit = locUiToolkit;
        // tryb pos
        this.isPosView = isPosView;

        // Created before create() runs because accept reads its text; the two arguments are passed
        // through to the toolkit unchanged.
        RabatProcTxt = this.locUiToolkit.createDefaultNumberField(2, 5);
        // pobierz definicje id poziomu rabatowego
        try {
            // A failure here is ignored, which leaves RabatEdit null; create() and accept later
            // call methods on it directly.
            RabatEdit = this.custEditor.getDiscountLevel();
        } catch (ECustomerEditingException ex) {
            // nie obslugiwane
        }
        // numer rejestracyjny ze schowka dodawany jest do listy numerow klienta
        if (locConfig.isLicensePlateTab()) {
            // A non-empty clipboard entry under the key "CarLicensePlate" is appended to the
            // editor's plate list before the window is built, so it shows as a row and is saved or
            // discarded with everything else. The value must not be null, because length() is
            // called on it directly.
            String cartClipboard = locUiToolkit.getClipboard().get("CarLicensePlate");
            if (cartClipboard.length() > 0) {
                this.custEditor.licensePlateAdd(cartClipboard);
            }
        }
    }

    // akceptuje zaladowane dane do edytora i wychodzi
    protected void accept() {
        // Nothing is written to the editor unless the user answers YES; any other answer returns
        // and leaves the window open with its contents untouched.
        if (locUiToolkit.showQuestion(
                Messages.getInstance().getString( "TVECustomer.Pytanie" ),
                Messages.getInstance().getString( "TVECustomer.Czy_potwierdzasz_wprowadzone_zmiany" ) ) != IUiToolkit.AnswerType.YES) {
            return;
        }

        try {
            custEditor.setName(NazwaTxt.getText());
            String nazwaSkr = NazwaSkrTxt.getText();
            // The abbreviated name is cut to its first 40 characters: a 45-character entry keeps
            // characters 0 to 39. The null check guards the length and substring calls.
            if (nazwaSkr != null && nazwaSkr.length() > 40) {
                nazwaSkr = nazwaSkr.substring(0, 40);
            }
            custEditor.setAbbrevName(nazwaSkr);
            custEditor.setCity(MiastoTxt.getText());
            custEditor.setZIPCode(KodTxt.getText());
            custEditor.setStreet(UlicaTxt.getText());
            custEditor.setBankName(BankTxt.getText());
            custEditor.setBankAccount(RachunekTxt.getText());
            custEditor.setPhoneNumber(TelTxt.getText());
            custEditor.setNip(NipTxt.getText());
            // The combo index is passed straight through as the list index. JComboBox returns -1
            // when nothing is selected, which is the case when the level list was empty in
            // create().
            RabatEdit.setValueAsListIndex(PoziomRabatu.getSelectedIndex());
            custEditor.setRetailCustomer(cbIsRetailCustomer.isSelected());
            custEditor.setCustomer(cbIsCustomer.isSelected());
            custEditor.setManufacturer(cbIsManufacturer.isSelected());
            custEditor.setSupplier(cbIsSupplier.isSelected());
            custEditor.setShop(cbIsShop.isSelected());
            custEditor.setCentralStore(cbIsCentralStore.isSelected());
            // The rate text is parsed by TNumbersFactory here, at save time; how a malformed value
            // is handled is up to that factory.
            custEditor.setDiscountRate(TNumbersFactory.createNumber(RabatProcTxt.getText()));

            // akceptuje zmiany w edytorze
            custEditor.acceptChanges();

        } catch (ECustomerEditingException ex) {
            // loguj blad
            locUiToolkit.getLog().logEvent(Level.SEVERE, "",
                    ex);
            // wyswietl blad
            locUiToolkit.showErrorMessage(
                Messages.getInstance().getString( "TVECustomer.Blad" ),
                Messages.getInstance().getString( "TVECustomer.Blad_podczas_zapisu_klienta" ) + ex.getMessage(),
                    ex);
            // On an editing error the event is logged at SEVERE and shown to the user, and the
            // method returns with the window and editor references kept, so the user can correct
            // the data and press Ok again. The setters already called above are not undone here.
            return;
        }

        // teraz zlikwiduj okno wizualne
        if (locCont != null) {
            // The window closes only after acceptChanges succeeds. custEditor and locCont are then
            // nulled, so accept and cancel must not run again on this instance.
            locCont.close();
        }

        // zlikwiduj wszelkie referencje
        custEditor = null;
        locCont = null;

        // clear focus
        clearKeyboardContext();

    }

    // rezygnuje z wprowadzonych danych i wychodzi
    @Override
    public void cancel(boolean showaccept) throws EVisualEditingException {
        // Asks the same kind of confirmation question as accept; any answer other than YES keeps
        // the window open and the editor unchanged.
        if (locUiToolkit.showQuestion(
                Messages.getInstance().getString( "TVECustomer.Pytanie" ),
                Messages.getInstance().getString( "TVECustomer.Czy_rezygnujesz_z_wprowadzonych_zmian" ) ) != IUiToolkit.AnswerType.YES) {
            return;
        }

        // anulowanie zmian w edytorze
        custEditor.cancelChanges();

        // teraz zlikwiduj okno wizualne
        if (locCont != null) {
            // cancelChanges runs before the window closes and before the references are dropped,
            // because custEditor is needed for the call.
            locCont.close();
        }

        // zlikwiduj wszelkie referencje
        custEditor = null;
        locCont = null;

        // clear focus
        clearKeyboardContext();

    }

    // usuwa kod z edytora
    protected void delKod(int indexItem) {

        // Builds the question from the message text, the card list's item name at indexItem and a
        // trailing " ?". The item is deleted only on a YES answer, and the card table is then
        // re-laid out and repainted so it re-reads the list.
        try {
            String komunikat =
                Messages.getInstance().getString( "TVECustomer.Czy_na_pewno_usunac_karte" );
            komunikat = komunikat + custEditor.getCardListDef().getItemName(indexItem) + " ?";
            if (locUiToolkit.showQuestion(
                    Messages.getInstance().getString( "TVECustomer.Pytanie" ), komunikat) != IUiToolkit.AnswerType.YES) {
                return;
            }

            // The table model reads the editor's card list, so deleting from the list and
            // repainting is enough to drop the row from view.
            custEditor.getCardListDef().deleteItem(indexItem);
            Kartytbl.revalidate();
            Kartytbl.repaint();

        } catch (ECustomerEditingException ex) {

            // loguj
            ex.printStackTrace();

            // raportuj blad
            locUiToolkit.showErrorMessage(
                Messages.getInstance().getString( "TVECustomer.Blad" ),
                ex.getMessage(), ex);
        }
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // locHintSize is set only by posView on a screen under 700 pixels high with the virtual
        // keyboard, to 800x600. In every other case this throws an EVisualEditingException with an
        // empty message instead of giving a size.
        if (locHintSize != null) {
            return locHintSize;
        }
        else {
            throw new EVisualEditingException("");
        }
    }

    /**
     * The window is requested as modal and not resizable; both answers are constant.
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // tryb modalny
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /**
     * A null location leaves the placement of the window to the container.
     */
    @Override
    public Point getHintLocation() {
        // domyslna lokalizacja
        return null;
    }

    /**
     * The container moves focus backwards and returns the newly focused component, which becomes
     * the keypad target. virtNumKeypad is created in create(), so this only works after create()
     * has run.
     */
    protected void onBtnUp() {

        // przygotuj do akcji
        Component locFocused = locCont.prevFocus();
        // ustaw fokus na naciscniety guzik
        virtNumKeypad.setTargetComponent(locFocused);
    }

    /**
     * Mirrors onBtnUp, moving focus forwards instead and handing the newly focused component to
     * the keypad.
     */
    protected void onBtnDown() {

        // przygotuj do akcji
        Component locFocused = locCont.nextFocus();
        // ustaw fokus na naciscniety guzik
        virtNumKeypad.setTargetComponent(locFocused);
    }

    /**
     * Builds six key buttons, each bound through locContext to a CTRL plus letter shortcut and
     * each toggling its own flag check box. Initial check states are loaded from the editor, and
     * the twelve components are added as button and box pairs. locContext must already exist,
     * which holds because only posView and minimarketView call this, at the end of create().
     */
    private JPanel createFlagPanel() throws EKeyboardException {
        JPanel flagPan = new JPanel(new SpringLayout());

        TIconedKeyButton btnSupplier = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnSupplier.setText(
                Messages.getInstance().getString( "TVECustomer.Dostawca" ) );
        // ustaw klawisz wirtualny
        IKeyDefinition keyDef[] = new IKeyDefinition[1];
        // Each shortcut is a one-element key-definition array wrapped in a virtual key with empty
        // name and text strings; only its definitions and key text are passed on to the button.
        keyDef[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_D");
        IVirtualKey defKey = TCommonVirtualKeys.createVirtualKey("", keyDef, "", "");
        btnSupplier.setVirtualKey(defKey.getKeyDefinitions(), locContext, defKey.getKeyText());
        // ustaw jako klawisz i dzialanie
        TCheckBoxActionListener acl = new TCheckBoxActionListener(cbIsSupplier);
        btnSupplier.addActionListener(acl);

        // Making the button focusable lets the container's prevFocus and nextFocus stop on it.
        btnSupplier.setFocusable(true);

        TIconedKeyButton btnCustomer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnCustomer.setText(
                Messages.getInstance().getString( "TVECustomer.Odbiorca" ) );
        // ustaw klawisz wirtualny
        IKeyDefinition keyDef2[] = new IKeyDefinition[1];
        keyDef2[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_O");
        IVirtualKey defKey2 = TCommonVirtualKeys.createVirtualKey("", keyDef2, "", "");
        btnCustomer.setVirtualKey(defKey2.getKeyDefinitions(), locContext, defKey2.getKeyText());
        // ustaw jako klawisz i dzialanie
        acl = new TCheckBoxActionListener(cbIsCustomer);
        btnCustomer.addActionListener(acl);

        btnCustomer.setFocusable(true);

        TIconedKeyButton btnRetailCustomer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnRetailCustomer.setText(
                Messages.getInstance().getString( "TVECustomer.Staly_klient" ) );
        // ustaw klawisz wirtualny
        IKeyDefinition keyDef3[] = new IKeyDefinition[1];
        keyDef3[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_K");
        IVirtualKey defKey3 = TCommonVirtualKeys.createVirtualKey("", keyDef3, "", "");
        btnRetailCustomer.setVirtualKey(defKey3.getKeyDefinitions(), locContext, defKey3.getKeyText());
        // ustaw jako klawisz i dzialanie
        acl = new TCheckBoxActionListener(cbIsRetailCustomer);
        btnRetailCustomer.addActionListener(acl);

        btnRetailCustomer.setFocusable(true);

        TIconedKeyButton btnManufacturer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnManufacturer.setText(
                Messages.getInstance().getString( "TVECustomer.Producent" ) );
        // ustaw klawisz wirtualny
        IKeyDefinition keyDef8[] = new IKeyDefinition[1];
        keyDef8[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_P");
        IVirtualKey defKey8 = TCommonVirtualKeys.createVirtualKey("", keyDef8, "", "");
        btnManufacturer.setVirtualKey(defKey8.getKeyDefinitions(), locContext, defKey8.getKeyText());
        // ustaw jako klawisz i dzialanie
        acl = new TCheckBoxActionListener(cbIsManufacturer);
        btnManufacturer.addActionListener(acl);

        btnManufacturer.setFocusable(true);

        TIconedKeyButton btnShop = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnShop.setText(
                Messages.getInstance().getString( "TVECustomer.Sklep_w_sieci" ) );
        // ustaw klawisz wirtualny
        IKeyDefinition keyDef9[] = new IKeyDefinition[1];
        keyDef9[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_S");
        IVirtualKey defKey9 = TCommonVirtualKeys.createVirtualKey("", keyDef9, "", "");
        btnShop.setVirtualKey(defKey9.getKeyDefinitions(), locContext, defKey9.getKeyText());
        // ustaw jako klawisz i dzialanie
        acl = new TCheckBoxActionListener(cbIsShop);
        btnShop.addActionListener(acl);

        btnShop.setFocusable(true);

        TIconedKeyButton btnCentralStore = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnCentralStore.setText(Messages.getInstance().getString( "TVECustomer.Magazyn_centralny" ) );
        // ustaw klawisz wirtualny
        IKeyDefinition keyDef10[] = new IKeyDefinition[1];
        keyDef10[0] = TCommonVirtualKeys.createKeyDefinition("CTRL+VK_M");
        IVirtualKey defKey10 = TCommonVirtualKeys.createVirtualKey("", keyDef10, "", "");
        btnCentralStore.setVirtualKey(defKey10.getKeyDefinitions(), locContext, defKey10.getKeyText());
        // ustaw jako klawisz i dzialanie
        acl = new TCheckBoxActionListener(cbIsCentralStore);
        btnCentralStore.addActionListener(acl);

        btnCentralStore.setFocusable(true);

        flagPan.add(btnSupplier);
        flagPan.add(cbIsSupplier);
        flagPan.add(btnCustomer);
        flagPan.add(cbIsCustomer);
        flagPan.add(btnRetailCustomer);
        flagPan.add(cbIsRetailCustomer);
        flagPan.add(btnManufacturer);
        flagPan.add(cbIsManufacturer);
        flagPan.add(btnShop);
        flagPan.add(cbIsShop);
        flagPan.add(btnCentralStore);
        flagPan.add(cbIsCentralStore);


        // selectOdbiorca overrides the stored customer flag; when it is false, the box shows the
        // editor's own value.
        if (selectOdbiorca) {
            cbIsCustomer.setSelected(selectOdbiorca);
        }
        else {
            cbIsCustomer.setSelected(custEditor.isCustomer());
        }
        // zaznaczam stan poczatkowy
        cbIsRetailCustomer.setSelected(custEditor.isRetailCustomer());
        // zaznaczam stan poczatkowy
        cbIsManufacturer.setSelected(custEditor.isManufacturer());
        // zaznaczam stan poczatkowy
        cbIsSupplier.setSelected(custEditor.isSupplier());
        // zaznaczam stan poczatkowy
        cbIsShop.setSelected(custEditor.isShop());
        // zaznaczam stan poczatkowy
        cbIsCentralStore.setSelected(custEditor.isCentralStore());


        // Twelve components fill either one row of twelve cells when the virtual keyboard is used,
        // or two rows of six, giving three button and box pairs per row.
        if (locConfig.useVirtualKeyboard()) {
            TSpringUtilities.makeCompactGrid(flagPan, 1, 12, // rows, cols
            10, 10, //initX, initY
            15, 15);       //xPad, yPad
        }
        else {
            TSpringUtilities.makeCompactGrid(flagPan, 2, 6, // rows, cols
            10, 10, //initX, initY
            15, 15);       //xPad, yPad
        }
        return flagPan;
    }

    /**
     * Runs once when the container shows the editor. It creates the keypad first, because the POS
     * keyboard context wraps it. It then builds the Ok, Cancel and focus buttons, fills every
     * field and combo from custEditor, builds the field and discount panels, and finally delegates
     * placement to posView or minimarketView.
     */
    @Override
    public void create(IVisualEditorContainer locCont) throws EVisualEditingException {

        // zapamietaj referencje
        this.locCont = locCont;

        // zastosuj layout borderlayout
        this.locCont.getContentPane().setLayout(new BorderLayout());

        // stworz klawiature wirtualna
        try {
            // The alphanumeric keypad starts aimed at getFocusedComponent, which is the name
            // field; keypad creation errors of any type are wrapped in EVisualEditingException.
            virtNumKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(), false, false, false);
        } catch (Exception ex) {
            throw new EVisualEditingException(ex.getMessage(), ex);
        }

        // stworz przyciski rezygnacji i akceptacji
        if (isPosView) {
            // In POS mode the keyboard context carries the keypad only when the virtual keyboard
            // is configured; otherwise, and in the other view, a plain context is used and the
            // buttons are scaled by 40.
            okBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            if (locConfig.useVirtualKeyboard()) {
                locContext = new TKbdContext(virtNumKeypad);
            }
            else {
                locContext = new TKbdContext();
            }
        }
        else {
            okBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconYes(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 40);
            locContext = new TKbdContext();
        }
        // ustaw klawisz wirtualny
        okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        // All buttons built here register their virtual keys in locContext, which
        // setKeyboardContext later installs on the toolkit keyboard.
        okBtn.setText(
                Messages.getInstance().getString( "TVECustomer.Zapisz" ) );
        // ustaw jako klawisz i dzialanie
        okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // accept shows its own confirmation, so a press of Ok or its shortcut does not
                // save on its own.
                accept();
            }
        });

        if (isPosView) {
            cancelBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        }
        else {
            cancelBtn = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconCancel(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 40);
        }
        // ustaw klawisz wirtualny
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(
                Messages.getInstance().getString( "TVECustomer.Anuluj" ) );
        // ustaw jako klawisz i dzialanie
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // An EVisualEditingException from cancel is swallowed, so the window simply
                    // stays as it was.
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }
        });

        // stworz przyciski wysun i wsun
        btnUp = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorUp(),
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // ustaw klawisz wirtualny
        btnUp.setVirtualKey(locCursorUp.getKeyDefinitions(), locContext, "");
        // ustaw jako klawisz i dzialanie
        btnUp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnUp();
            }
        });
        // stworz przyciski wysun i wsun
        btnDown = locUiToolkit.createIconedKeyButton(locConfig.getIconCursorDown(),
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // ustaw klawisz wirtualny
        btnDown.setVirtualKey(locCursorDown.getKeyDefinitions(), locContext, "");
        // ustaw dzialanie
        btnDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onBtnDown();
            }
        });

        // label tytulowy
        JLabel lNazwa = new JLabel(Messages.getInstance().getString( "TVECustomer.Nazwa" ),
                JLabel.LEFT);
        // ustaw czcionka
        lNazwa.setFont(locConfig.getLabelFont());
        // nazwa
        NazwaTxt.setFont(locConfig.getTextFieldFont());
        // Fields are loaded from the editor once here; later edits stay only in the widgets until
        // accept copies them back.
        NazwaTxt.setText(custEditor.getName());

        // label tytulowy
        JLabel lNazwaSkr = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Nazwa_skrocona" ),
                JLabel.LEFT);
        // ustaw czcionka
        lNazwaSkr.setFont(locConfig.getLabelFont());
        // nazwa
        NazwaSkrTxt.setFont(locConfig.getTextFieldFont());
        NazwaSkrTxt.setText(custEditor.getAbbrevName());

        // label tytulowy
        JLabel lRachunek = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Rachunek" ),
                JLabel.LEFT);
        // ustaw czcionka
        lRachunek.setFont(locConfig.getLabelFont());
        // rachunek
        RachunekTxt.setFont(locConfig.getTextFieldFont());
        RachunekTxt.setText(custEditor.getBankAccount());

        // label tytulowy
        JLabel lBank = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Bank" ),
                JLabel.LEFT);
        // ustaw czcionka
        lBank.setFont(locConfig.getLabelFont());
        // bank
        BankTxt.setFont(locConfig.getTextFieldFont());
        BankTxt.setText(custEditor.getBankName());

        // label tytulowy
        JLabel lUlica = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Ulica" ),
                JLabel.LEFT);
        // ustaw czcionka
        lUlica.setFont(locConfig.getLabelFont());
        // ulica
        UlicaTxt.setFont(locConfig.getTextFieldFont());
        UlicaTxt.setText(custEditor.getStreet());

        // label tytulowy
        JLabel lKod = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Kod_pocztowy" ),
                JLabel.LEFT);
        // ustaw czcionka
        lKod.setFont(locConfig.getLabelFont());
        // kod
        KodTxt.setFont(locConfig.getTextFieldFont());
        KodTxt.setText(custEditor.getZIPCode());

        // label tytulowy
        JLabel lMiasto = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Miejscowosc" ),
                JLabel.LEFT);
        // ustaw czcionka
        lMiasto.setFont(locConfig.getLabelFont());
        // wartosc
        MiastoTxt.setFont(locConfig.getTextFieldFont());
        MiastoTxt.setText(custEditor.getCity());
        MiastoTxt.setEditable(true);

        // label tytulowy
        JLabel lNip = new JLabel(Messages.getInstance().getString( "TVECustomer.NIP" ),
                JLabel.LEFT);
        // ustaw czcionka
        lNip.setFont(locConfig.getLabelFont());
        // wartosc
        NipTxt.setFont(locConfig.getTextFieldFont());
        NipTxt.setEditable(true);
        NipTxt.setText(custEditor.getNip());

        // label tytulowy
        JLabel lTel = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Telefon" ),
                JLabel.LEFT);
        // ustaw czcionka
        lTel.setFont(locConfig.getLabelFont());
        // wartosc
        TelTxt.setFont(locConfig.getTextFieldFont());
        TelTxt.setText(custEditor.getPhoneNumber());
        TelTxt.setEditable(true);

        // poziomy rabatu
        IDiscountLevelTableView llista = RabatEdit.getDiscountLevelListEditor().
                getListDefinition();


        // wypelnij list boxa z poziomami rabatu
        for (int i = 0; i < llista.getCount(); i++) {
            // Each integer level becomes its decimal string, so level 5 is listed as "5". Item i
            // matches list index i, which keeps the index mapping used in accept valid.
            PoziomRabatu.addItem(new Integer(llista.getLevelAt(i)).toString());
        }

        // JComboBox rejects setSelectedIndex with an index outside the list, so an empty level
        // list is skipped and the combo is left with no selection (index -1).
        if (llista.getCount() > 0) {
            // wybierz indeks z edytora
            PoziomRabatu.setSelectedIndex(RabatEdit.
                    getValueAsListIndex());
        }

        // -------------------------------------------------
        // ustaw obsluge focus dla guzikow nad wirtualka
        // -------------------------------------------------

        // nazwa
        NazwaTxt.addFocusListener(focusListener);
        // nazwa skr
        NazwaSkrTxt.addFocusListener(focusListener);
        // miasta
        MiastoTxt.addFocusListener(focusListener);
        // kod
        KodTxt.addFocusListener(focusListener);
        // ulica
        UlicaTxt.addFocusListener(focusListener);
        // bank
        BankTxt.addFocusListener(focusListener);
        // rachunek
        RachunekTxt.addFocusListener(focusListener);
        // nip
        NipTxt.addFocusListener(focusListener);
        // tel
        TelTxt.addFocusListener(focusListener);

        // panel kod pocztowy i miasto
        JPanel kodMiasto = new JPanel(new SpringLayout());
        // The ZIP field, city label and city field share one row, so the ZIP row of the main grid
        // carries all three.
        kodMiasto.add(KodTxt);
        kodMiasto.add(lMiasto);
        kodMiasto.add(MiastoTxt);
        TSpringUtilities.makeCompactGrid(kodMiasto,
                1, 3, //rows, cols
                0, 0, //initX, initY
                1, 0);       //xPad, yPad
        // panel nip i telefon
        JPanel nipTel = new JPanel(new SpringLayout());
        nipTel.add(NipTxt);
        nipTel.add(lTel);
        nipTel.add(TelTxt);
        TSpringUtilities.makeCompactGrid(nipTel,
                1, 3, //rows, cols
                0, 0, //initX, initY
                0, 0);       //xPad, yPad

        // panel dwuczesciowy
        panFields = new JPanel(new SpringLayout());
        // dodaj pola i komentarze
        panFields.add(lNazwa);
        // makeCompactGrid places components in the order they were added, row by row, so the
        // fourteen adds must stay as seven label and field pairs to fill the 7x2 grid.
        panFields.add(NazwaTxt);
        panFields.add(lNazwaSkr);
        panFields.add(NazwaSkrTxt);
        panFields.add(lUlica);
        panFields.add(UlicaTxt);
        panFields.add(lKod);
        panFields.add(kodMiasto);
        panFields.add(lNip);
        panFields.add(nipTel);
        panFields.add(lBank);
        panFields.add(BankTxt);
        panFields.add(lRachunek);
        panFields.add(RachunekTxt);

        // siatka layout'u
        TSpringUtilities.makeCompactGrid(panFields,
                7, 2, //rows, cols
                5, 5, //initX, initY
                5, 5);       //xPad, yPad

        // panel dwuczesciowy
        panRabat = new JPanel(new SpringLayout());

        JLabel lCene = new JLabel(Messages.getInstance().getString( "TVECustomer.Domyslny_poziom_cen_sprzedazy" ),
                JLabel.LEFT);
        // ustaw czcionka
        lCene.setFont(locConfig.getLabelFont());
        // lista
        int maxCount = this.custEditor.getPropertyDefaultPriceLevel().getPropertyDomain().getCount();
        String[] names = new String[maxCount];
        for (int i = 0; i < maxCount; i++) {
            names[i] = this.custEditor.getPropertyDefaultPriceLevel().getPropertyDomain().getValueAt(i);
        }
        cbPoziomCen = new JComboBox(names);
        // wybranie wartosci
        cbPoziomCen.setSelectedIndex(custEditor.getPropertyDefaultPriceLevel().getValueAsDomainIndex());
        cbPoziomCen.setFont(locConfig.getTextFieldFont());
        // listener konfiguracyjny
        cbPoziomCen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Writes the domain index into the editor at once. It is attached after the
                // initial selection, so loading does not fire it, but the fallback selection below
                // does.
                JComboBox cb = (JComboBox) e.getSource();
                custEditor.getPropertyDefaultPriceLevel().setValueAsDomainIndex(cb.getSelectedIndex());
            }
        });
        // sprawdz czy indeks wybrany
        if (cbPoziomCen.getSelectedIndex() == -1) {
            // If the editor's index left nothing selected and the domain has values, the first is
            // chosen. Because the listener is already attached, this also stores index 0 in the
            // editor.
            if (maxCount > 0) {
                // wybierz pierwszy
                cbPoziomCen.setSelectedIndex(0);
            }
        }
        // dodaj
        panRabat.add(lCene);
        panRabat.add(cbPoziomCen);

        // label tytulowy
        JLabel lPoziomRabatu = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Poziom_rabatu" ));
        // ustaw czcionka
        lPoziomRabatu.setFont(locConfig.getLabelFont());
        // nazwa
        PoziomRabatu.setFont(locConfig.getTextFieldFont());
        // dodaj
        panRabat.add(lPoziomRabatu);
        panRabat.add(PoziomRabatu);

        // label tytulowy
        JLabel lRabat = new JLabel(
                Messages.getInstance().getString( "TVECustomer.Rabat_proc" ) + ": ",
                JLabel.LEFT);
        // ustaw czcionka
        lRabat.setFont(locConfig.getLabelFont());
        // nazwa
        RabatProcTxt.setFont(locConfig.getTextFieldFont());
        // The current rate is shown with the format pattern "0.00" and right-aligned; accept
        // parses this text back.
        RabatProcTxt.setText(custEditor.getDiscountRate().
                toStringFormatted("0.00"));
        RabatProcTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        RabatProcTxt.setVerifyInputWhenFocusTarget(true);
        RabatProcTxt.setEditable(true);
        RabatProcTxt.setFocusable(true);

        // -------------------------------------------------
        // ustaw obsluge focus dla guzikow nad wirtualka
        // -------------------------------------------------
        // rabat procentowy
        RabatProcTxt.addFocusListener(focusListener);

        panRabat.add(lRabat);
        // panRabat holds three label and control pairs in one 1x6 row: price level, discount level
        // and percentage rate.
        panRabat.add(RabatProcTxt);

        // siatka layout'u
        TSpringUtilities.makeCompactGrid(panRabat,
                1, 6, //rows, cols
                5, 5, //initX, initY
                5, 5);       //xPad, yPad

        // widok pos albo minimarketu
        try {
            // A keyboard exception from building the flag panel is rethrown as
            // EVisualEditingException with the same message and cause.
            if (isPosView) {
                posView();
            }
            else {
                minimarketView();
            }

        } catch (EKeyboardException ex) {
            throw new EVisualEditingException(ex.getMessage(), ex);
        }
    }

    /**
     * The add, edit and remove buttons are shared by every tab; their actions look at the selected
     * tab to decide what to change. They are scaled by 140 in POS mode and unscaled otherwise, and
     * the panel stacks them as a 3x1 column.
     */
    private JPanel createPanCardButtonTab() {

        JPanel panCard = null;
        // stworz przyciski dodaj, edytuj i usun
        if (isPosView) {
            addCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconAdd(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 140);
        }
        else {
            addCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconAdd(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        }
        // ustaw klawisz wirtualny
        addCard.setVirtualKey(locAddCard.getKeyDefinitions(), locContext, locAddCard.getKeyText());
        addCard.setText(
                Messages.getInstance().getString( "TVECustomer.Dodaj" ) );
        // ustaw jako klawisz i dzialanie
        addCard.addActionListener(new TAddAction(customerCardWithLetters));

        if (isPosView) {
            editCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconEditItem(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 140);
        }
        else {
            editCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconEditItem(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        }
        // ustaw klawisz wirtualny
        editCard.setVirtualKey(locEditCard.getKeyDefinitions(), locContext, locEditCard.getKeyText());
        editCard.setText(
                Messages.getInstance().getString( "TVECustomer.Edytuj" ) );
        // ustaw jako klawisz i dzialanie
        editCard.addActionListener(new TEditAction(customerCardWithLetters));

        if (isPosView) {
            removeCard = locUiToolkit.createIconedKeyButtonWithScale(locConfig.getIconDeleteCard(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 140);
        }
        else {
            removeCard = locUiToolkit.createIconedKeyButtonUnscaled(locConfig.getIconDeleteCard(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        }
        // ustaw klawisz wirtualny
        removeCard.setVirtualKey(locDelCard.getKeyDefinitions(), locContext, locDelCard.getKeyText());
        removeCard.setText(
                Messages.getInstance().getString( "TVECustomer.Usun" ) );
        // ustaw jako klawisz i dzialanie
        removeCard.addActionListener(new TRemoveAction());


        // panel nawigacyjny boczny
        panCard = new JPanel(new SpringLayout());
        panCard.add(addCard);
        panCard.add(editCard);
        panCard.add(removeCard);

        // siatka layout'u
        TSpringUtilities.makeCompactGrid(panCard,
                3, 1, //rows, cols
                1, 1, //initX, initY
                1, 1);       //xPad, yPad
        return panCard;
    }

    /**
     * The card table's model comes from TCustomersFactory over the editor's card list, so rows
     * always reflect that list. Widths and cell editors are set on columns 0 to 4, which requires
     * the model to have at least five columns. The viewport is white and sits in a 1x1 spring
     * grid.
     */
    private JPanel createCardTabPanel() {

        // panel z tabela kodow
        JPanel panTab = null;

        // stworz tabele kart
        Kartytbl = new JTable(TCustomersFactory.createCardListTableModel(
                custEditor.getCardListDef()));
        // pojedyncze zaznaczenie i czcionki
        Kartytbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // 500 by 75 pixels is only the preferred viewport size; the scroll pane shows more rows by
        // scrolling.
        Kartytbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
        Kartytbl.setFont(locConfig.getTableFont());
        Kartytbl.getTableHeader().setFont(locConfig.getTableFont());
        Kartytbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
        // kolumny sa staticzne
        Kartytbl.getTableHeader().setReorderingAllowed(false);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        Kartytbl.getColumnModel().getColumn(0).setPreferredWidth(150);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        Kartytbl.getColumnModel().getColumn(1).setPreferredWidth(80);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        Kartytbl.getColumnModel().getColumn(2).setPreferredWidth(80);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        Kartytbl.getColumnModel().getColumn(3).setPreferredWidth(80);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        Kartytbl.getColumnModel().getColumn(4).setPreferredWidth(50);
        // edytory pol

        DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
        // Each column gets its own text-field editor carrying the shared focus listener, so the
        // keypad types into a cell while it is being edited.
        Kartytbl.getColumnModel().getColumn(0).setCellEditor(dce);
        ((DefaultCellEditor) dce).getComponent().addFocusListener(focusListener);

        DefaultCellEditor dce1 = new DefaultCellEditor(new JTextField());
        Kartytbl.getColumnModel().getColumn(1).setCellEditor(dce1);
        ((DefaultCellEditor) dce1).getComponent().addFocusListener(focusListener);

        DefaultCellEditor dce2 = new DefaultCellEditor(new JTextField());
        Kartytbl.getColumnModel().getColumn(2).setCellEditor(dce2);
        ((DefaultCellEditor) dce2).getComponent().addFocusListener(focusListener);

        DefaultCellEditor dce3 = new DefaultCellEditor(new JTextField());
        Kartytbl.getColumnModel().getColumn(3).setCellEditor(dce3);
        ((DefaultCellEditor) dce3).getComponent().addFocusListener(focusListener);

        DefaultCellEditor dce4 = new DefaultCellEditor(new JTextField());
        Kartytbl.getColumnModel().getColumn(4).setCellEditor(dce4);
        ((DefaultCellEditor) dce4).getComponent().addFocusListener(focusListener);


        // listener dla tabeli
        Kartytbl.addFocusListener(new FocusListener() {

            // Gaining focus repaints the whole container. The null check skips this once accept or
            // cancel has cleared locCont.
            @Override
            public void focusGained(FocusEvent e) {

                // jesli tabela dostala focus
                if (locCont != null) {

                    // przerysuj ekran
                    locCont.repaint();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {

                // nic sie nie stane gdy cos innego dostanie focus
            }
        });

        // scroll tabeli
        JScrollPane scrollPan = new JScrollPane(Kartytbl);
        // ustaw farbe
        scrollPan.getViewport().setBackground(Color.WHITE);

        // dodaj pane
        panTab = new JPanel(new SpringLayout());
        panTab.add(scrollPan);

        // siatka layout'u
        TSpringUtilities.makeCompactGrid(panTab,
                1, 1, //rows, cols
                10, 10, //initX, initY
                10, 10);       //xPad, yPad

        return panTab;
    }

    /**
     * Same structure as the card panel, but with one column backed by TLicensePlateTableModel,
     * which reads plates straight from custEditor.
     */
    private JPanel createLicensePlateTabPanel() {

        // panel z tabela numerow rejestracyjnych
        JPanel panTab = null;
        // stworz tabele numerow rejestracyjnych
        licensePlateTbl = new JTable(new TLicensePlateTableModel());
        // pojedyncze zaznaczenie i czcionki
        licensePlateTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        licensePlateTbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
        licensePlateTbl.setFont(locConfig.getTableFont());
        licensePlateTbl.getTableHeader().setFont(locConfig.getTableFont());
        licensePlateTbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
        // kolumny sa staticzne
        licensePlateTbl.getTableHeader().setReorderingAllowed(false);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        licensePlateTbl.getColumnModel().getColumn(0).setPreferredWidth(250);
        // edytory pol

        DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
        licensePlateTbl.getColumnModel().getColumn(0).setCellEditor(dce);
        ((DefaultCellEditor) dce).getComponent().addFocusListener(focusListener);


        // listener dla tabeli
        licensePlateTbl.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {

                // jesli tabela dostala focus
                if (locCont != null) {

                    // przerysuj ekran
                    locCont.repaint();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {

                // nic sie nie stane gdy cos innego dostanie focus
            }
        });

        // scroll tabeli
        JScrollPane scrollPan = new JScrollPane(licensePlateTbl);
        // ustaw farbe
        scrollPan.getViewport().setBackground(Color.WHITE);

        // dodaj pane
        panTab = new JPanel(new SpringLayout());
        panTab.add(scrollPan);

        // siatka layout'u
        TSpringUtilities.makeCompactGrid(panTab,
                1, 1, //rows, cols
                10, 10, //initX, initY
                10, 10);       //xPad, yPad

        return panTab;
    }

    /**
     * Same structure as the licence-plate panel, for the authorised-driver names held by
     * custEditor.
     */
    private JPanel createCarDriverTabPanel() {
        // panel z tabela osob upowaznionych
        JPanel panTab = null;

        // stworz tabele osob upowaznionych
        carDriverNameTbl = new JTable(new TCarDriverNameTableModel());

        // pojedyncze zaznaczenie i czcionki
        carDriverNameTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        carDriverNameTbl.setPreferredScrollableViewportSize(new Dimension(500, 75));
        carDriverNameTbl.setFont(locConfig.getTableFont());
        carDriverNameTbl.getTableHeader().setFont(locConfig.getTableFont());
        carDriverNameTbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
        // kolumny sa staticzne
        carDriverNameTbl.getTableHeader().setReorderingAllowed(false);
        // ustaw szerokosc kolumn o kolejnych nazwach 
        carDriverNameTbl.getColumnModel().getColumn(0).setPreferredWidth(250);
        // edytory pol

        DefaultCellEditor dce = new DefaultCellEditor(new JTextField());
        carDriverNameTbl.getColumnModel().getColumn(0).setCellEditor(dce);
        ((DefaultCellEditor) dce).getComponent().addFocusListener(focusListener);


        // listener dla tabeli
        carDriverNameTbl.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {

                // jesli tabela dostala focus
                if (locCont != null) {

                    // przerysuj ekran
                    locCont.repaint();
                }
            }

            @Override
            public void focusLost(FocusEvent e) {

                // nic sie nie stane gdy cos innego dostanie focus
            }
        });

        // scroll tabeli
        JScrollPane scrollPan = new JScrollPane(carDriverNameTbl);
        // ustaw farbe
        scrollPan.getViewport().setBackground(Color.WHITE);

        // dodaj pane
        panTab = new JPanel(new SpringLayout());
        panTab.add(scrollPan);

        // siatka layout'u
        TSpringUtilities.makeCompactGrid(panTab,
                1, 1, //rows, cols
                10, 10, //initX, initY
                10, 10);       //xPad, yPad

        return panTab;
    }

    /**
     * Tab order fixes the indices the actions rely on: 0 is cards, 1 is licence plates, 2 is
     * authorised drivers. Adding or reordering tabs changes what add, edit and remove act on.
     */
    private JTabbedPane createTabbedPane() {
        // panel z zakladkami
        locTabPan = new JTabbedPane(JTabbedPane.TOP);

        // dodaj zakladke dla kodow
        JPanel panTab = createCardTabPanel();
        locTabPan.addTab(Messages.getInstance().getString( "TVECustomer.Karty" ), panTab);

        // dodaj zakladke dla numerow rejestracyjnych
        JPanel licensePlate = createLicensePlateTabPanel();
        locTabPan.addTab(Messages.getInstance().getString( "TVECustomer.Numery_rejestracyjne" ), licensePlate);

        // dodaj zakladke dla osob upowaznionych
        JPanel carDriverName = createCarDriverTabPanel();
        locTabPan.addTab(Messages.getInstance().getString( "TVECustomer.Osoby_upowaznione" ), carDriverName);

        return locTabPan;
    }

    /**
     * Stacks the customer fields, discount row, flag panel and tables at the top of the window,
     * puts the virtual keypad with the focus buttons in the centre when it is configured, and
     * places Ok and Cancel along the bottom. On screens under 700 pixels high the upper and keypad
     * parts go into scroll panes.
     */
    protected void posView() throws EKeyboardException {

        FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
        JPanel butPan = new JPanel(fl);

        // dodaj przyciski
        butPan.add(okBtn);
        butPan.add(cancelBtn);

        JPanel pomPan = new JPanel(new SpringLayout());
        pomPan.add(btnUp);
        pomPan.add(btnDown);
        // siatka layout'u
        TSpringUtilities.makeCompactGrid(pomPan,
                pomPan.getComponentCount(), 1, //rows, cols
                5, 5, //initX, initY
                5, 5);       //xPad, yPad

        // tabela kart oraz przyciski
        JPanel panPrzyciski = new JPanel(new SpringLayout());

        // Extra plate and driver tabs appear only when the configuration asks for them; otherwise
        // the card table panel is added on its own.
        if (locConfig.isLicensePlateTab()) {
            // dodaj zakladki dla kodow, numerow rejestracyjnych i osob uoowaznionych
            panPrzyciski.add(createTabbedPane());
        }
        else {
            // dodaj zakladke dla kodow
            panPrzyciski.add(createCardTabPanel());
        }

        panPrzyciski.add(createPanCardButtonTab());

        // A Swing component has only one parent. With the virtual keyboard, pomPan is placed next
        // to the keypad further down, so this grid has two cells; without it, pomPan joins here as
        // a third cell.
        if (locConfig.useVirtualKeyboard()) {

            TSpringUtilities.makeCompactGrid(panPrzyciski,
                    1, 2, //rows, cols
                    5, 5, //initX, initY
                    5, 5);       //xPad, yPad
        }
        else {

            panPrzyciski.add(pomPan);

            TSpringUtilities.makeCompactGrid(panPrzyciski,
                    1, 3, //rows, cols
                    5, 5, //initX, initY
                    5, 5);       //xPad, yPad
        }

        // dodaj pola
        JPanel panUp = new JPanel(new BorderLayout());
        panUp.add(panFields, BorderLayout.NORTH);
        panUp.add(panRabat, BorderLayout.CENTER);

        JPanel panSouth = new JPanel(new BorderLayout());
        panSouth.add(createFlagPanel(), BorderLayout.NORTH);
        panSouth.add(panPrzyciski, BorderLayout.SOUTH);
        panUp.add(panSouth, BorderLayout.SOUTH);
        // pobierz rozmiar ekranu
        Dimension screensize = locUiToolkit.getScreenSize();
        // On a screen under 700 pixels high with the virtual keyboard, the upper part goes into a
        // scroll pane with a preferred height of 300, and the hint size becomes 800x600.
        if (screensize.height < 700 && locConfig.useVirtualKeyboard()) {

            // dodaj do kontenera
            JScrollPane scroll_north = new JScrollPane(panUp);
            Dimension d = scroll_north.getVerticalScrollBar().getPreferredSize();
            
            // Both scroll bars are thickened by cfgScrollBarSize. A default bar 17 pixels wide
            // with a setting of 10 becomes 27 pixels wide, and its length hint grows by the same
            // amount.
            scroll_north.getVerticalScrollBar().setPreferredSize(new Dimension(cfgScrollBarSize + d.width,
                    cfgScrollBarSize + d.height));
            
            d = scroll_north.getHorizontalScrollBar().getPreferredSize();
            scroll_north.getHorizontalScrollBar().setPreferredSize(new Dimension(cfgScrollBarSize + d.width,
                    cfgScrollBarSize + d.height));
            JPanel panScrollUp = new JPanel(new BorderLayout());
            panScrollUp.add(scroll_north, BorderLayout.CENTER);

            // dodaj do kontenera
            panScrollUp.setPreferredSize(new Dimension(screensize.width, 300));


            // BorderLayout.NORTH takes the component's preferred height, so the 300-pixel hint
            // bounds the top area.
            locCont.getContentPane().add(panScrollUp, BorderLayout.NORTH);

            // ustaw rozmiar
            locHintSize = new Dimension(800, 600);
        }
        else {
            // dodaj do kontenera
           locCont.getContentPane().add(panUp, BorderLayout.NORTH);

        }

        // The keypad and focus buttons are shown only with the virtual keyboard; otherwise pomPan
        // has already been placed beside the tables.
        if (locConfig.useVirtualKeyboard()) {
            JPanel centerPan = new JPanel(new BorderLayout());
            centerPan.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
            // dodaj przyciski nawigacyjne
            centerPan.add(pomPan, BorderLayout.EAST);

            // On small screens the keypad area scrolls only horizontally, with a thicker bar, and
            // is given a preferred height of 280.
            if (screensize.height < 700) {

                // dodaj do kontenera
                JScrollPane scroll_center = new JScrollPane(centerPan);
                // ustaw policy dla paskow
                scroll_center.setVerticalScrollBarPolicy(
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                // ustaw rozmiar paska poziomego
                Dimension d = scroll_center.getHorizontalScrollBar().getPreferredSize();
                scroll_center.getHorizontalScrollBar().setPreferredSize(new Dimension(cfgScrollBarSize + d.width,
                        cfgScrollBarSize + d.height));

                // przemodeluj
                centerPan = new JPanel(new BorderLayout());
                centerPan.add(scroll_center, BorderLayout.CENTER);
                // ustaw wysokosc umowna
                centerPan.setPreferredSize(new Dimension(screensize.width, 280));

                // dodaj do kontenera
                locCont.getContentPane().add(centerPan, BorderLayout.CENTER);
            }
            else {

                // dodaj do kontenera
                locCont.getContentPane().add(centerPan, BorderLayout.CENTER);
            }
        }
        // dodaj do kontenera
        locCont.getContentPane().add(butPan, BorderLayout.SOUTH);

        // ustaw title okna wizualnego
        locCont.setTitle(
                Messages.getInstance().getString( "TVECustomer.Klient" ) + custEditor.getName());


        // ustawiam obramowania
        if (cfgShowPanelNames) {
            // These debug borders are set only when the configuration asks to show panel names.
            pomPan.setBorder(BorderFactory.createTitledBorder("panUpDown"));
            panUp.setBorder(BorderFactory.createTitledBorder("panNorth"));

            panFields.setBorder(BorderFactory.createTitledBorder("panFields"));
            butPan.setBorder(BorderFactory.createTitledBorder("panBtns"));
            panPrzyciski.setBorder(BorderFactory.createTitledBorder("panCards"));
        }
    }

    /**
     * The compact layout puts fields, flags and tables at the top, and the keypad (if configured)
     * with a left-aligned row of Ok and Cancel at the bottom. It does not place panRabat or the
     * focus buttons, so the discount controls are not shown here, while accept still reads the
     * values create() loaded into them.
     */
    protected void minimarketView() throws EKeyboardException {

        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        fl.setVgap(1);
        fl.setHgap(1);
        JPanel butPan = new JPanel(fl);

        // dodaj przyciski
        butPan.add(okBtn);
        butPan.add(cancelBtn);

        // tabela kart oraz przyciski
        JPanel panPrzyciski = new JPanel(new SpringLayout());

        if (locConfig.isLicensePlateTab()) {
            // dodaj zakladki dla kodow, numerow rejestracyjnych i osob uoowaznionych
            panPrzyciski.add(createTabbedPane());
        }
        else {
            // dodaj zakladke dla kodow
            panPrzyciski.add(createCardTabPanel());
        }

        panPrzyciski.add(createPanCardButtonTab());


        TSpringUtilities.makeCompactGrid(panPrzyciski,
                1, 2, //rows, cols
                5, 5, //initX, initY
                5, 5);       //xPad, yPad

        // dodaj pola
        JPanel panUp = new JPanel(new BorderLayout());
        panUp.add(panFields, BorderLayout.CENTER);

        JPanel panSouth = new JPanel(new BorderLayout());
        panSouth.add(createFlagPanel(), BorderLayout.NORTH);
        panSouth.add(panPrzyciski, BorderLayout.SOUTH);
        panUp.add(panSouth, BorderLayout.SOUTH);


        // dodaj do kontenera
        locCont.getContentPane().add(panUp, BorderLayout.NORTH);

        JPanel panDown = new JPanel(new BorderLayout());

        // Without the virtual keyboard, the bottom panel holds only the button row.
        if (locConfig.useVirtualKeyboard()) {
            panDown.add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
        }

        panDown.add(butPan, BorderLayout.SOUTH);
        // dodaj do kontenera
        locCont.getContentPane().add(panDown, BorderLayout.SOUTH);

        // ustaw title okna wizualnego
        locCont.setTitle(
                Messages.getInstance().getString( "TVECustomer.Klient" ) + custEditor.getName());

        // ustawiam obramowania
        if (cfgShowPanelNames) {
            panUp.setBorder(BorderFactory.createTitledBorder("panNorth"));

            panFields.setBorder(BorderFactory.createTitledBorder("panFields"));
            butPan.setBorder(BorderFactory.createTitledBorder("panBtns"));
            panPrzyciski.setBorder(BorderFactory.createTitledBorder("panCards"));
            panDown.setBorder(BorderFactory.createTitledBorder("panSouth"));
        }
    }

    /**
     * Used both as the keypad's first target in create() and as the component that gets focus
     * first.
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // uniwersalnie
        return NazwaTxt;
    }

    // ustawia kontekst fokusa
    @Override
    public void setKeyboardContext() {
        // locContext is created in create(), so before that nothing is installed.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    // czysci kontekst fokusa
    @Override
    public void clearKeyboardContext() {
        // Removes any keyboard context from the toolkit; accept and cancel both call it after the
        // window closes.
        locUiToolkit.getKeyboard().clearContext();
    }

    // callback po ustawieniu widzialnosci
    @Override
    public void onVisibilitySet(boolean isVisible) {
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

// ------------------------------------------------------------
// listener ustawiajacy pole docelowe klawiatury wirtualnej
// ------------------------------------------------------------
    protected class TFocusListener implements FocusListener {

        // = constructor ======================================================
        public TFocusListener() {
            super();
        }

        // = implementacja metod klasy FocusListener ==========================
        @Override
        public void focusGained(FocusEvent e) {

            // przygotuj do akcji
            virtNumKeypad.setTargetComponent(e.getComponent());
        }

        /**
         * Clearing the target when focus leaves means keypad presses reach nothing until another
         * field with this listener gains focus, or the focus buttons set a target.
         */
        @Override
        public void focusLost(FocusEvent e) {

            // przygotuj do akcji
            virtNumKeypad.setTargetComponent(null);
        }
    }

    /**
     * Adds a row to the table of the selected tab. Plates and drivers are entered as text in a
     * TVETextFieldEdit dialog. Cards get a new item editor shown in TVECustomerCard, and the
     * single-card rule is checked first.
     */
    private class TAddAction implements ActionListener {

        //flaga okreslajaca czy wpisywane sa tylko cyfry, czy takze litery
        private boolean customerCardWithLetters = false;

        public TAddAction(boolean customerCardWithLetters) {
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The plate dialog starts empty. The text is added to the editor only when the dialog
            // reports it was accepted, and the table is refreshed either way.
            if (locTabPan != null && locTabPan.getSelectedIndex() == 1) {

                // wyswietl okno edycyjne pola edycyjnego
                TVETextFieldEdit veCost = new TVETextFieldEdit(locUiToolkit,
                        locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                        locConfig.getTextFieldFont(),
                        Messages.getInstance().getString( "TVECustomer.Podaj_numer_rejestracyjny" ),
                        "", "", locConfig.useVirtualKeyboard());

                // The accepted flag and text are read right after this call returns.
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(veCost, true);

                // zapisz
                if (veCost.getIsAccepted()) {
                    custEditor.licensePlateAdd(veCost.getText());
                }

                licensePlateTbl.revalidate();
                licensePlateTbl.repaint();
            }
            else if (locTabPan != null && locTabPan.getSelectedIndex() == 2) {


                // wyswietl okno edycyjne pola edycyjnego
                TVETextFieldEdit veCost = new TVETextFieldEdit(locUiToolkit,
                        locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                        locConfig.getTextFieldFont(),
                        Messages.getInstance().getString( "TVECustomer.Podaj_osobe_upowazniona" ),
                        "", "", locConfig.useVirtualKeyboard());

                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(veCost, true);

                // zapisz
                if (veCost.getIsAccepted()) {
                    // An accepted driver name is appended to the editor's list; the table re-reads
                    // that list when it is repainted.
                    custEditor.carDriverNameAdd(veCost.getText());
                }

                carDriverNameTbl.revalidate();
                carDriverNameTbl.repaint();
            }
            else {
                //nie mozna dodac wiecej niz jednej karty jesli wiele kart nie jest obslugiwanych
                if (!custEditor.getCardListDef().isMultipleCustomerCardSupported()) {
                    // When the card list does not support multiple cards, a second card is refused
                    // with an information message: a count of 1 blocks the add, while a count of 0
                    // lets it continue.
                    if (custEditor.getCardListDef().getCount() > 0) {
                        locUiToolkit.showInfoMessageWithOkButton(
                                Messages.getInstance().getString( "TVECustomer.Informacja" ),
                                Messages.getInstance().getString( "TVECustomer.Klient_moze_miec_tylko_jedna_karte_rabatowa" ));
                        return;
                    }
                }

                // The new item editor comes from the card list itself, and the card dialog's
                // accept or cancel on that editor decides what the list ends up holding.
                ICustomerCardEditor newCard =
                        custEditor.getCardListDef().createNewItemEditor();

                // The flag picks an alphanumeric keypad (true) or a numeric one (false) for the
                // card code.
                TVECustomerCard vec = new TVECustomerCard(locUiToolkit, newCard, customerCardWithLetters);

                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vec, true);


                Kartytbl.revalidate();
                Kartytbl.repaint();
            }
        }
    }

    //<editor-fold desc="kasuje rekordy">
    private class TRemoveAction implements ActionListener {

        /**
         * Removes the selected row of the current tab after a YES answer, building the question
         * from a message, the row's value and, for plates and drivers, a trailing " ?". With no
         * row selected (index -1) nothing is asked and the table is only refreshed. Errors are
         * printed to standard error.
         */
        @Override
        public void actionPerformed(ActionEvent e) {

            if (locTabPan != null && locTabPan.getSelectedIndex() == 1) {
                String komunikat =
                    Messages.getInstance().getString( "TVECustomer.Czy_na_pewno_usunac_numer_rejestracyjny" );
                if (licensePlateTbl.getSelectedRow() >= 0) {
                    try {
                        // The plate text is fetched before the question is asked, so a failing
                        // read raises ECustomerException and the question never appears.
                        komunikat = komunikat + custEditor.licensePlateGet(licensePlateTbl.getSelectedRow());
                        komunikat = komunikat + " ?";
                        if (locUiToolkit.showQuestion(
                                Messages.getInstance().getString( "TVECustomer.Pytanie" ), komunikat) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        // The selected row is read again for the removal; the modal question does
                        // not change the table selection.
                        custEditor.licensePlateRemove(licensePlateTbl.getSelectedRow());
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                licensePlateTbl.revalidate();
                licensePlateTbl.repaint();
            }
            else if (locTabPan != null && locTabPan.getSelectedIndex() == 2) {

                String komunikat =
                    Messages.getInstance().getString( "TVECustomer.Czy_na_pewno_usunac_osobeupowazniona" );
                if (carDriverNameTbl.getSelectedRow() >= 0) {
                    try {
                        komunikat = komunikat + custEditor.carDriverNameGet(carDriverNameTbl.getSelectedRow());
                        komunikat = komunikat + " ?";
                        if (locUiToolkit.showQuestion(
                                Messages.getInstance().getString( "TVECustomer.Pytanie" ), komunikat) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        custEditor.carDriverNameRemove(carDriverNameTbl.getSelectedRow());
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                carDriverNameTbl.revalidate();
                carDriverNameTbl.repaint();
            }
            else {

                String komunikat =
                    Messages.getInstance().getString( "TVECustomer.Czy_na_pewno_usunac_kod" );

                if (Kartytbl.getSelectedRow() >= 0) {
                    try {

                        // The card's code comes from its item editor, and no " ?" is appended to
                        // this question.
                        komunikat = komunikat + custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow()).getCardCode();

                        if (locUiToolkit.showQuestion(
                                Messages.getInstance().getString( "TVECustomer.Pytanie" ), komunikat) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        // Deleting from the editor's card list removes the row, because the table
                        // model reads that list.
                        custEditor.getCardListDef().deleteItem(Kartytbl.getSelectedRow());

                    } catch (ECustomerEditingException ex) {
                        // loguj
                        ex.printStackTrace();

                    }
                }
                Kartytbl.revalidate();
                Kartytbl.repaint();
            }

        }
    }
    //</editor-fold>

    private class TEditAction implements ActionListener {
        //flaga okreslajaca czy wpisywane sa tylko cyfry, czy takze litery

        private boolean customerCardWithLetters = false;

        /**
         * Edits the selected row of the current tab. Plates and drivers reopen the text dialog
         * pre-filled with the current value; cards reopen TVECustomerCard on the existing item
         * editor.
         */
        public TEditAction(boolean customerCardWithLetters) {
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {


            // Nothing happens when no plate row is selected; an accepted value replaces the plate
            // at the same index.
            if (locTabPan != null && locTabPan.getSelectedIndex() == 1) {
                if (licensePlateTbl.getSelectedRow() >= 0) {
                    try {
                        // wyswietl okno edycyjne pola edycyjnego
                        TVETextFieldEdit teTxtEdit = new TVETextFieldEdit(locUiToolkit,
                                locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                                locConfig.getTextFieldFont(),
                                Messages.getInstance().getString( "TVECustomer.Podaj_numer_rejestracyjny" ),
                                "", custEditor.licensePlateGet(licensePlateTbl.getSelectedRow()),
                                locConfig.useVirtualKeyboard());

                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(teTxtEdit, true);

                        // zapisz
                        if (teTxtEdit.getIsAccepted()) {
                            custEditor.licensePlateSet(licensePlateTbl.getSelectedRow(), teTxtEdit.getText());
                        }

                        licensePlateTbl.revalidate();
                        licensePlateTbl.repaint();

                    }
                    // raportuj blad
                    catch (ECustomerException ex) {
                        // loguj
                        ex.printStackTrace();
                    }
                }
            }

            else if (locTabPan != null && locTabPan.getSelectedIndex() == 2) {
                if (carDriverNameTbl.getSelectedRow() >= 0) {
                    try {
                        // wyswietl okno edycyjne pola edycyjnego
                        TVETextFieldEdit teTxtEdit = new TVETextFieldEdit(locUiToolkit,
                                locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                                locConfig.getTextFieldFont(),
                                Messages.getInstance().getString( "TVECustomer.Podaj_osobe_upowazniona" ),
                                "", custEditor.carDriverNameGet(carDriverNameTbl.getSelectedRow()),
                                locConfig.useVirtualKeyboard());

                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(teTxtEdit, true);

                        // zapisz
                        if (teTxtEdit.getIsAccepted()) {
                            // The driver name is replaced in place at the selected index only when
                            // the dialog was accepted.
                            custEditor.carDriverNameSet(carDriverNameTbl.getSelectedRow(), teTxtEdit.getText());
                        }
                        carDriverNameTbl.revalidate();
                        carDriverNameTbl.repaint();
                    }
                    // raportuj blad
                    catch (ECustomerException ex) {
                        // loguj
                        ex.printStackTrace();
                    }
                }
            }
            else {
                // --------------------------------------------------------------
                // edytujemy aktualnie zaznaczony element
                // --------------------------------------------------------------

                if (Kartytbl.getSelectedRow() >= 0) {

                    try {

                        // The card is edited through its existing item editor, so that dialog's
                        // accept or cancel decides whether the changes stay.
                        ICustomerCardEditor itEdit = custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow());

                        TVECustomerCard vec = new TVECustomerCard(locUiToolkit, itEdit, customerCardWithLetters);
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vec, true);

                        Kartytbl.revalidate();
                        Kartytbl.repaint();

                    } // raportuj blad
                    catch (ECustomerEditingException ex) {
                        // loguj
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------
    // definicja klasy dostarczajacej model tabeli
    // ------------------------------------------------------------
    private class TCarDriverNameTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        // = constructor ================================================
        public TCarDriverNameTableModel() {
            super();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getRowCount() {
            // The row count and values are read live from the editor on every call, and no copy is
            // kept. The actions call revalidate and repaint instead of firing table-model events.
            return custEditor.carDriverNamesCount();
        }

        @Override
        public Object getValueAt(int parRow, int parColumn) {

            // Column 0 returns a new String holding the stored name; any other column, or an
            // ECustomerException from the editor, yields an empty string.
            try {
                switch (parColumn) {
                    case 0:
                        // zwroc nazwe pod podanym adresem
                        return new String(custEditor.carDriverNameGet(parRow));
                }

            } // wpadka
            catch (ECustomerException ex) {
            }

            // zwroc pusty napis
            return new String("");
        }

        @Override
        public String getColumnName(int parColumn) {
            return Messages.getInstance().getString( "TVECustomer.Kierowca" );
        }

        @Override
        public Class<?> getColumnClass(int parColumn) {
            // Asking for row 0 works even on an empty list, because an ECustomerException falls
            // back to "". Both paths return a String, so the column class is String whenever
            // getValueAt returns normally.
            return getValueAt(0, parColumn).getClass();
        }

        // ------------------------------------------------------------
        // edycja w tabeli wylaczona
        // ------------------------------------------------------------
        @Override
        public boolean isCellEditable(int parRow, int parColumn) {
            // In-place editing is off, so plates and drivers change only through the edit dialog.
            return false;
        }
    }
    // ------------------------------------------------------------
    // definicja klasy dostarczajacej model tabeli
    // ------------------------------------------------------------

    private class TLicensePlateTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        // = constructor ================================================
        public TLicensePlateTableModel() {
            super();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public int getRowCount() {
            // Same live reading as the driver model, using the editor's licence-plate list.
            return custEditor.licensePlatesCount();
        }

        @Override
        public Object getValueAt(int parRow, int parColumn) {

            try {
                switch (parColumn) {
                    case 0:
                        // zwroc nazwe pod podanym adresem
                        return new String(custEditor.licensePlateGet(parRow));
                }

            } // wpadka
            catch (ECustomerException ex) {
            }

            // zwroc pusty napis
            return new String("");
        }

        @Override
        public String getColumnName(int parColumn) {
            return Messages.getInstance().getString( "TVECustomer.Numer_rejestracyjny" );
        }

        @Override
        public Class<?> getColumnClass(int parColumn) {
            // Same approach as the driver model: row 0 is probed and the String fallback covers an
            // empty list.
            return getValueAt(0, parColumn).getClass();
        }

        // ------------------------------------------------------------
        // edycja w tabeli wylaczona
        // ------------------------------------------------------------
        @Override
        public boolean isCellEditable(int parRow, int parColumn) {
            return false;
        }
    }

    /**
     * Nested dialog that edits one customer card through an ICustomerCardEditor. It uses its own
     * keypad and keyboard context, reuses the outer configuration's icons, keys and readers, and
     * registers itself for barcode and magnetic-stripe events while it holds the keyboard context.
     * Scanned or swiped codes fill the card code field and refresh the customer code and discount
     * level shown.
     */
    public class TVECustomerCard implements IVisualEditor, BarcodeListener, IMsrListener {

        protected JPanel cardPanUpDown = null;
        protected IVisualKeypad cardKeypad = null;
        /**
         * Tracks barcode tasks that have been queued on the event thread but have not yet
         * finished.
         */
        protected TBarcodeEventQueue barcodesPending = new TBarcodeEventQueue();
        protected ICustomerCardEditor editor;

        // kontener ere
        protected IVisualEditorContainer locCont = null;

        // udostepnij globalnie toolkit
        protected final IUiToolkit locUiToolkit;
        //flaga okreslajaca czy wpisywane sa tylko cyfry, czy takze litery
        private boolean customerCardWithLetters = false;

        // przycisk akceptacji - sie dostarcza
        protected TIconedKeyButton okBtn = null;
        protected TIconedKeyButton cancelBtn = null;
        JLabel lKodCard, lKodClient, lData;
        JLabel lDiscountLevel, lIsActive;
        JTextField tfKodCard, tfKodClient, tfData;
        JCheckBox cIsActive;
        protected TIconedKeyButton cardBtnUp, cardBtnDown;
        protected TKbdContext locContext;
        JTextField tfDiscountLevel;

        /**
         * Same focus stepping as the outer editor, aimed at this dialog's own keypad.
         */
        protected void onBtnUpCard() {

            // przygotuj do akcji
            Component locFocused = locCont.prevFocus();
            // ustaw fokus na naciscniety guzik
            cardKeypad.setTargetComponent(locFocused);
        }

        protected void onBtnDownCard() {

            // przygotuj do akcji
            Component locFocused = locCont.nextFocus();
            // ustaw fokus na naciscniety guzik
            cardKeypad.setTargetComponent(locFocused);
        }

        /**
         * Only stores references; every widget is built later in create().
         */
        public TVECustomerCard(IUiToolkit loc, ICustomerCardEditor itemE, boolean customerCardWithLetters) {

            super();
            editor = itemE;
            locUiToolkit = loc;
            this.customerCardWithLetters = customerCardWithLetters;
        }

        /**
         * Unlike the outer cancel, no question is asked. The window closes, the card edits are
         * discarded, and the keyboard context and reader listeners are cleared.
         */
        @Override
        public void cancel(boolean showaccept) throws EVisualEditingException {
            // likwiduje okno i dane
            if (locCont != null) {
                locCont.close();
            }
            editor.cancelChanges();
            locCont = null;
            // clear focus
            clearKeyboardContext();
        }

        @Override
        public void clearKeyboardContext() {
            // Beyond the keyboard context, this removes every barcode and MSR listener, not only
            // this dialog's, so the readers have none until some editor registers again.
            locUiToolkit.getKeyboard().clearContext();
            // -----------------------------------------------------------------------------
            // czytniki
            // -----------------------------------------------------------------------------
            TVECustomer.this.locConfig.getBcdReader().removeAllBarcodeListeners();
            TVECustomer.this.locConfig.getMsrReader().removeAllMsrListeners();
        }

        /**
         * Builds the keypad and context first, because every button binds its key into locContext.
         * It then adds the focus buttons, the Ok and Cancel row, and the five card fields, loaded
         * from the editor, with the code field as the first keypad target.
         */
        @Override
        public void create(IVisualEditorContainer locCont) throws EVisualEditingException {

            // zapamietaj referencje
            this.locCont = locCont;

            // zastosuj layout borderlayout
            this.locCont.getContentPane().setLayout(new BorderLayout());

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            // stworz klawiature wirtualna
            try {
                // getFocusedComponent returns null here, so the keypad starts with no target until
                // the end of create().
                if (customerCardWithLetters) {
                    cardKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(), false, false, false);
                }
                else {
                    cardKeypad = locUiToolkit.createNumKeypad(null, getFocusedComponent(), false, false, false);
                }
                // definiuj kontekst wirualny
                locContext = new TKbdContext(cardKeypad);
                panel.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);
            } catch (Exception ex) {
                throw new EVisualEditingException(ex.getMessage(), ex);
            }

            // guziki nawigacyjne
            cardPanUpDown = new JPanel(new SpringLayout());

            // stworz przyciski wysun i wsun
            cardBtnUp = locUiToolkit.createIconedKeyButton(TVECustomer.this.locConfig.getIconCursorUp(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            // ustaw klawisz wirtualny
            cardBtnUp.setVirtualKey(TVECustomer.this.locCursorUp.getKeyDefinitions(), locContext, "");
            // ustaw dzialanie
            cardBtnUp.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    onBtnUpCard();
                }
            });
            // stworz przyciski wysun i wsun
            cardBtnDown = locUiToolkit.createIconedKeyButton(TVECustomer.this.locConfig.getIconCursorDown(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            // ustaw klawisz wirtualny
            cardBtnDown.setVirtualKey(TVECustomer.this.locCursorDown.getKeyDefinitions(), locContext, "");
            // ustaw dzialanie
            cardBtnDown.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    onBtnDownCard();
                }
            });
            // parametry
            cardPanUpDown.add(cardBtnUp);
            // The two focus buttons sit side by side: one row, with as many columns as components
            // added.
            cardPanUpDown.add(cardBtnDown);
            // siatka layout'u
            TSpringUtilities.makeCompactGrid(cardPanUpDown,
                    1, cardPanUpDown.getComponentCount(), //rows, cols
                    5, 5, //initX, initY
                    5, 5);       //xPad, yPad

            // dodaj przyciski nawigacyjne
            panel.add(cardPanUpDown, BorderLayout.NORTH);
            panel.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);

            // dodaj klawiature
            this.locCont.getContentPane().add(panel, BorderLayout.EAST);

            // ---------------------------------------------------------------------
            // stworz panel guzikowy
            // ---------------------------------------------------------------------
            FlowLayout fl = new FlowLayout(FlowLayout.CENTER);
            JPanel butPan = new JPanel(fl);

            // stworz przycisk akceptacji
            okBtn = locUiToolkit.createIconedKeyButton(TVECustomer.this.locConfig.getIconYes(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            // ustaw klawisz wirtualny
            okBtn.setVirtualKey(TVECustomer.this.locStdOk.getKeyDefinitions(), locContext, TVECustomer.this.locStdOk.getKeyText());
            okBtn.setText(Messages.getInstance().getString( "TVECustomer.Zapisz" ) );
            // ustaw jako klawisz i dzialanie
            okBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    accept();
                }
            });
            // dodaj do panela guzikowego
            butPan.add(okBtn);

            // stworz przycisk rezygnacji
            cancelBtn = locUiToolkit.createIconedKeyButton(TVECustomer.this.locConfig.getIconCancel(),
                    TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            // ustaw klawisz wirtualny
            cancelBtn.setVirtualKey(TVECustomer.this.locStdCancel.getKeyDefinitions(), locContext, TVECustomer.this.locStdCancel.getKeyText());
            cancelBtn.setText(Messages.getInstance().getString( "TVECustomer.Anuluj" ) );
            // ustaw dzialanie
            cancelBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The dialog's cancel asks no question, so Cancel closes at once; an
                        // EVisualEditingException is swallowed.
                        cancel(true);
                    } catch (EVisualEditingException ex) {
                    }
                }
            });
            // dodaj do panela guzikowego
            butPan.add(cancelBtn);

            // ---------------------------------------------------------------------
            // dodaj panel z klawiszami guzikowymi
            // ---------------------------------------------------------------------
            this.locCont.getContentPane().add(butPan, BorderLayout.SOUTH);

            lKodCard = new JLabel(Messages.getInstance().getString( "TVECustomer.Kod_karty" ) );
            lKodClient = new JLabel(Messages.getInstance().getString( "TVECustomer.Kod_klienta" ) );
            lData = new JLabel(Messages.getInstance().getString( "TVECustomer.Data_waznosci" ) );
            lDiscountLevel = new JLabel(Messages.getInstance().getString( "TVECustomer.Poziom_rabatu" ) );
            lIsActive = new JLabel(Messages.getInstance().getString( "TVECustomer.Nieaktywna" ) );

            // Only the card code and validity date take input. The customer code and discount
            // level are disabled and are refreshed from the editor whenever the card code changes.
            tfKodCard = new JTextField(16);
            tfKodCard.setText(editor.getCardCode());
            tfKodCard.addFocusListener(new TCardFocusListener());
            tfKodClient = new JTextField(16);
            tfKodClient.setEnabled(false);
            tfData = new JTextField("");
            // Without this listener the date field could not become the keypad target by gaining
            // focus.
            tfData.addFocusListener(new TCardFocusListener());
            cIsActive = new JCheckBox();
            tfDiscountLevel = new JTextField("");
            tfDiscountLevel.setEnabled(false);

            // Leaving the code field pushes the typed code into the editor and shows the customer
            // code and discount level it reports. A negative level shows as an empty field, so -1
            // gives "" and 3 gives "3".
            tfKodCard.addFocusListener(new FocusListener() {

                @Override
                public void focusGained(FocusEvent e) {
                }

                @Override
                public void focusLost(FocusEvent e) {
                    // odswiez dane klienta dla wpisanego kodu
                    editor.setCardCode(tfKodCard.getText());
                    tfKodClient.setText(editor.getCustomerCode());
                    if (editor.getDiscountLevel() >= 0) {
                        tfDiscountLevel.setText(editor.getDiscountLevel() + "");
                    }
                    else {
                        tfDiscountLevel.setText("");
                    }
                }
            });

            // The same refresh runs once at creation, so the display shows what the editor reports
            // for the stored code.
            editor.setCardCode(tfKodCard.getText());
            tfKodClient.setText(editor.getCustomerCode());
            // The check box mirrors isDisabled, and accept writes it back through setDisabled, so
            // a ticked box means the card is disabled.
            cIsActive.setSelected(editor.isDisabled());
            if (editor.getDiscountLevel() >= 0) {
                tfDiscountLevel.setText(editor.getDiscountLevel() + "");
            }
            else {
                tfDiscountLevel.setText("");
            }
            // The date is shown and later parsed with the pattern "dd.MM.yyyy"; accept refuses
            // text that does not fit it.
            tfData.setText(editor.getValidUntil().
                    toStringFormatted("dd.MM.yyyy"));

            // panel pol karty
            JPanel panCIA = new JPanel(new SpringLayout());
            // Ten components in label and field pairs give panCIA.getComponentCount() / 2 = 5 rows
            // of 2 columns, so any new field needs its own label to keep the grid even.
            panCIA.add(lKodCard);
            panCIA.add(tfKodCard);
            panCIA.add(lData);
            panCIA.add(tfData);
            panCIA.add(lIsActive);
            panCIA.add(cIsActive);
            panCIA.add(lKodClient);
            panCIA.add(tfKodClient);
            panCIA.add(lDiscountLevel);
            panCIA.add(tfDiscountLevel);

            // siatka layout'u
            TSpringUtilities.makeCompactGrid(panCIA,
                    panCIA.getComponentCount() / 2, 2, //rows, cols
                    10, 10, //initX, initY
                    10, 10);       //xPad, yPad

            this.locCont.getContentPane().add(panCIA, BorderLayout.CENTER);

            // ustaw title okna wizualnego
            this.locCont.setTitle(Messages.getInstance().getString( "TVECustomer.Edycja_kodu" ) );
            // The code field is the first keypad target, since getFocusedComponent gave none.
            cardKeypad.setTargetComponent(tfKodCard);
        }

        @Override
        public Component getFocusedComponent() throws EVisualEditingException {
            // Returning null gives no first-focus component; the keypad target is set directly at
            // the end of create().
            return null;
        }

        @Override
        public Point getHintLocation() {
            return null;
        }

        @Override
        public boolean getHintModal() throws EVisualEditingException {
            // Unlike the outer editor, this dialog hints non-modal; the add and edit actions pass
            // true when they show it.
            return false;
        }

        @Override
        public boolean getHintResizable() throws EVisualEditingException {
            return false;
        }

        @Override
        public Dimension getHintSize() throws EVisualEditingException {
            // No size hint is ever given: every call throws an EVisualEditingException with an
            // empty message.
            throw new EVisualEditingException("");
        }

        @Override
        public void onVisibilitySet(boolean isVisible) {
        }

        /**
         * Besides installing the keyboard context, this clears all reader listeners and registers
         * this dialog as the only barcode and MSR listener, so scans and swipes reach the card
         * editor while it has the context.
         */
        @Override
        public void setKeyboardContext() {
            if (locContext != null) {
                locUiToolkit.getKeyboard().setContext(locContext);
            }
            // -----------------------------------------------------------------------------
            // czytniki
            // -----------------------------------------------------------------------------
            TVECustomer.this.locConfig.getBcdReader().removeAllBarcodeListeners();
            TVECustomer.this.locConfig.getBcdReader().registerBarcodeListener(this);
            TVECustomer.this.locConfig.getMsrReader().removeAllMsrListeners();
            TVECustomer.this.locConfig.getMsrReader().registerMsrListener(this);
        }

        // akceptuje zaladowane dane do edytora i wychodzi
        protected void accept() {

            try {

                // The date is parsed before anything is written. An invalid date shows an error
                // and returns, leaving the code and disabled flag unset in the editor and the
                // dialog open.
                editor.setValidUntil(TDateTimeFactory.
                        createDateTime("dd.MM.yyyy",
                        tfData.getText()));

            } catch (EInvalidDateTimeException ex) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString( "TVECustomer.Nieprawidlowy_format_daty" ),
                        Messages.getInstance().getString( "TVECustomer.Nieprawidlowy_format_daty_1" ));
                return;
            }

            try {
                // The code, the disabled flag and acceptChanges run in that order. A failure shows
                // the error and keeps the dialog open so the user can correct it.
                editor.setCardCode(tfKodCard.getText());
                editor.setDisabled(cIsActive.isSelected());
                editor.acceptChanges();
            } catch (ECustomerEditingException ex) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString( "TVECustomer.Blad_podczas_zapisu_kodu_karty_klienta" ),
                        ex.getMessage());
                return;
            }
            // teraz zlikwiduj okno wizualne
            if (locCont != null) {
                // The window closes only after a successful save; then the reader listeners are
                // released through clearKeyboardContext.
                locCont.close();
            }
            // zlikwiduj wszelkie referencje
            locCont = null;
            // clear focus
            clearKeyboardContext();

        }

        /**
         * Pauses the barcode scanner, then schedules the field update on the Swing event thread,
         * because Swing components must be touched there. Returning true marks the barcode as
         * consumed by this dialog.
         */
        @Override
        public boolean notifyBarcode(final String _barcode) {

            // wylacz czytnik na czas wykonywania czynnosci
            TVECustomer.this.locConfig.getBcdReader().pauseScanner(true);
            // przygotuj zadanie dla kolejki zdarzen
            Runnable barcodeTask = new Runnable() {

                @Override
                public void run() {
                    // The finally block removes this task from the pending list even if updating
                    // the fields throws, so anyBarcodeWaitingInQueue does not keep reporting it.
                    try {
                        // informacja
                        locUiToolkit.getLog().logEvent(Level.FINE,
                                "TVECustomerCard.notifyBarcode(): " + _barcode);

                        tfKodCard.setText(_barcode);
                        editor.setCardCode(tfKodCard.getText());
                        tfKodClient.setText(editor.getCustomerCode());
                        if (editor.getDiscountLevel() >= 0) {
                            tfDiscountLevel.setText(editor.getDiscountLevel() + "");
                        }
                        else {
                            tfDiscountLevel.setText("");
                        }

                    } finally {
                        // usun swoja pozycje po wykonaniu dekodowania
                        barcodesPending.removeBarcodeFromQueue(this);
                    }
                }
            };

            // The task is listed before it is scheduled, so it cannot run and remove itself before
            // it has been added.
            barcodesPending.addBarcodeToQueue(barcodeTask);
            EventQueue.invokeLater(barcodeTask);
            // zdarzenie skonsumowane
            return true;
        }

        /**
         * Only track 2 is used, as the card code; the other tracks are ignored. The update goes
         * through EventQueue.invokeLater so it runs on the event dispatch thread whatever thread
         * delivers the read.
         */
        @Override
        public void notifyTrackRead(final String _track1, final String _track2, final String _track3, final String _track4) {
            // zadanie do kolejki zdarzen
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    tfKodCard.setText(_track2);
                    editor.setCardCode(tfKodCard.getText());
                    tfKodClient.setText(editor.getCustomerCode());
                    if (editor.getDiscountLevel() >= 0) {
                        tfDiscountLevel.setText(editor.getDiscountLevel() + "");
                    }
                    else {
                        tfDiscountLevel.setText("");
                    }
                }
            });
        }

        @Override
        public boolean getHintUndecorated() {
            return false;
        }

        @Override
        public Component getHintStickyComponent() {
            return null;
        }

        // ------------------------------------------------------------
        // listener ustawiajacy pole docelowe klawiatury karty
        // ------------------------------------------------------------
        protected class TCardFocusListener implements FocusListener {

            // = constructor ================================================
            public TCardFocusListener() {
                super();
            }

            // = metody interfejsu FocusListener ====================================
            @Override
            public void focusGained(FocusEvent e) {
                // pole aktywne ustaw
                cardKeypad.setTargetComponent(e.getComponent());
            }

            /**
             * Clearing the target when focus leaves a card field keeps keypad presses from
             * reaching a field that no longer has focus.
             */
            @Override
            public void focusLost(FocusEvent e) {
                // pole aktywne wyzeruj
                cardKeypad.setTargetComponent(null);
            }
        }
    }

    /**
     * A synchronized list of queued barcode tasks. Tasks are added by notifyBarcode's caller and
     * removed by the same task on the event thread, so every access holds the lock.
     */
    public class TBarcodeEventQueue {

        protected ArrayList<Runnable> barcodesPending = new ArrayList<Runnable>();

        /**
         * Duplicates are allowed, since ArrayList.add does not check for them.
         */
        public synchronized void addBarcodeToQueue(Runnable barcodeTask) {
            barcodesPending.add(barcodeTask);
        }

        /**
         * remove drops the first element equal to the task; for these anonymous Runnables that
         * means the same instance.
         */
        public synchronized void removeBarcodeFromQueue(Runnable barcodeTask) {
            barcodesPending.remove(barcodeTask);
        }

        public synchronized boolean anyBarcodeWaitingInQueue() {
            // Reports true while at least one queued task has not yet finished, for example 1
            // pending gives true and 0 gives false.
            if (barcodesPending.size() != 0) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    // ------------------------------------------------------------
    // listener przelaczajacy stan checkboxa
    // ------------------------------------------------------------
    private class TCheckBoxActionListener implements ActionListener {

        /**
         * The check box this listener flips; it is fixed in the constructor.
         */
        private JCheckBox locCb = null;

        public TCheckBoxActionListener(JCheckBox locCb) {
            this.locCb = locCb;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Inverts the check box, so ticked becomes unticked and the reverse, then repaints the
            // outer editor's container. locCont here is the outer TVECustomer field.
            if (this.locCb.isSelected()) {
                this.locCb.setSelected(false);
            }
            else {
                this.locCb.setSelected(true);
            }
            // przerysuj okno
            locCont.repaint();
        }
    }
}
