package pl.com.galnolix.retail.customersui;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Builds the flag panel of the customer editor. Its listeners keep the tabs of locTabPan and the
 * VAT status combo in step with the flags.
 */
public class TVECustomer implements IVisualEditor {

// Owner
    protected ICustomerEditor custEditor = null;
// UI Controls
    protected JTextField tfNip = new JTextField(3);
    protected JTextField tfDtCzynnyPodatnikVAT = new JTextField(7);
    protected JTabbedPane locTabPan = null;
    protected TKbdContext locContext;
    protected IUiToolkit locUiToolkit = null;
    protected IVECustomerListConfig locConfig = null;
    private boolean selectOdbiorca = false;
    private JCheckBox cbIsRetailCustomer = new JCheckBox();
    private JCheckBox cbIsZgodaPrzetwarzania = new JCheckBox();
    private JCheckBox cbIsCustomer = new JCheckBox();
    private JCheckBox cbIsCustomerIsTaxPayer = new JCheckBox();
    private JCheckBox cbIsManufacturer = new JCheckBox();
    private JCheckBox cbIsSupplier = new JCheckBox();
    private JCheckBox cbIsShop = new JCheckBox();
    private JCheckBox cbIsCentralStore = new JCheckBox();
    private JCheckBox cbBlokadaSprzedazy = new JCheckBox(Messages.getInstance().getString("TVECustomer.Calkowita_blokada_sprzedazy"));
    private JComboBox cmbVatStatus = new JComboBox(vatSatusName);
    private JCheckBox cbOsobaFizyczna = new JCheckBox();
    private TIconedKeyButton btnIsSupplier = null;
    private TIconedKeyButton btnIsCustomer = null;
    private TIconedKeyButton btnIsCustomerIsTaxPayer = null;
    private TIconedKeyButton btnIsRetailCustomer = null;
    private TIconedKeyButton btnIsZgodaPrzetwarzania = null;
    private TIconedKeyButton btnIsManufacturer = null;
    private TIconedKeyButton btnIsShop = null;
    private TIconedKeyButton btnIsCentralStore = null;
    private JPanel tabCard = null;
    private JPanel tabSupplier = null;
    private JPanel tabBankAccount = null;

    /**
     * Toggles the given checkbox when its key button fires. It goes through setSelected, so the
     * checkbox's change listeners run as if the box had been clicked.
     */
    private class TCheckBoxActionListener implements ActionListener {

        private JCheckBox locCb = null;

        public TCheckBoxActionListener(JCheckBox locCb) {
            super();
            this.locCb = locCb;
        }

        public void actionPerformed(ActionEvent e) {
            if (locCb.isSelected()) {
                locCb.setSelected(false);
            } else {
                locCb.setSelected(true);
            }
            locCont.repaint();
        }
    }

    /**
     * Precondition: locUiToolkit, locContext, locConfig, custEditor, locTabPan and the three tab
     * panels must be set before this is called. The initial values loaded at the end fire the
     * change listeners, and those listeners use all of them.
     */
    private JPanel createFlagPanel() throws EKeyboardException {
        // This button only lends its font to the sale-lock checkbox and the date label. It is
        // replaced by a new instance further down.
        btnIsSupplier = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cbBlokadaSprzedazy.setFont(btnIsSupplier.getFont());
        cbBlokadaSprzedazy.setHorizontalTextPosition(SwingConstants.RIGHT);
        JLabel lbDtCzynnyPodatnikVAT = new JLabel(Messages.getInstance().getString("TVECustomer.Data_sprawdzenia"));
        lbDtCzynnyPodatnikVAT.setFont(btnIsSupplier.getFont());
        lbDtCzynnyPodatnikVAT.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        JLabel lbVatStatus = new JLabel("Czynny podatnik VAT"); //$NON-NLS-1$
        lbVatStatus.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        JPanel dtPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dtPanel.add(lbVatStatus);
        dtPanel.add(cmbVatStatus);
        dtPanel.add(lbDtCzynnyPodatnikVAT);
        dtPanel.add(tfDtCzynnyPodatnikVAT);
        // The 95 px left inset shifts the VAT status row to the right of the flag grid's first
        // column.
        dtPanel.setBorder(BorderFactory.createEmptyBorder(0, 95, 0, 0));

        JPanel pnFlags = new JPanel(new SpringLayout());
        // Flaga DOSTAWCA
        btnIsSupplier = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsSupplier.setText(Messages.getInstance().getString("TVECustomer.Dostawca")); //$NON-NLS-1$
        IVirtualKey virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_D")},
                "",
                "");
        // Each flag button gets its own Ctrl shortcut: D, O, K, Z, P, S and M. The tax payer
        // button has none.
        btnIsSupplier.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsSupplier.addActionListener(new TCheckBoxActionListener(cbIsSupplier));
        btnIsSupplier.setFocusable(true);

        // Flaga ODBIORCA
        btnIsCustomer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsCustomer.setText(Messages.getInstance().getString("TVECustomer.Odbiorca")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_O")},
                "",
                "");
        btnIsCustomer.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsCustomer.addActionListener(new TCheckBoxActionListener(cbIsCustomer));
        btnIsCustomer.setFocusable(true);
        // This listener uses btnIsCustomerIsTaxPayer, which is only created below. cbIsCustomer
        // must not change state before that point.
        cbIsCustomer.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (cbIsCustomer.isSelected()) {
                    cbIsCustomerIsTaxPayer.setEnabled(true);
                    //button jako przelacznik
                    btnIsCustomerIsTaxPayer.setEnabled(true);
                    if (!isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.add("Parametry odbiorcy", tabSupplier);
                    }
                } else {
                    // Clear the tax payer flag before disabling it, so a disabled box is never
                    // left checked.
                    cbIsCustomerIsTaxPayer.setSelected(false);
                    cbIsCustomerIsTaxPayer.setEnabled(false);
                    //button jako przelacznik
                    btnIsCustomerIsTaxPayer.setEnabled(false);
                    //jesli Odbiorca nie jest zaznaczony oraz (Retail)Stały Klient to zdejmij panel parametry odbiorcy
                    if (!cbIsRetailCustomer.isSelected() && isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.remove(tabSupplier);
                    }
                    //tutaj mozesz "olac" tablice. chociaz i tak teraz karty nie zawsze moga byc...
                    if (locTabPan.getComponentCount() == 0) {
                        disableTabButtons();
                    }
                    // Reset the VAT status only when neither customer nor manufacturer is checked.
                    // The manufacturer listener applies the same rule in reverse.
                    if (!cbIsManufacturer.isSelected()) {
                        //po odznaczeniu OD i PR
                        setSelectedCmbStatusValue(TBIVatService.VatStatus.NieZarejestrowany);
                    }
                }
            }
        });
        // czy jest platnikiem vat?
        btnIsCustomerIsTaxPayer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsCustomerIsTaxPayer.setText(Messages.getInstance().getString("TVECustomer.Jest_platnikiem")); //$NON-NLS-1$
        btnIsCustomerIsTaxPayer.addActionListener(new TCheckBoxActionListener(cbIsCustomerIsTaxPayer));
        btnIsCustomerIsTaxPayer.setFocusable(true);
        // Flaga Stany Klient
        btnIsRetailCustomer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsRetailCustomer.setText(Messages.getInstance().getString("TVECustomer.Staly_klient")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_K")},
                "",
                "");
        btnIsRetailCustomer.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        // Regular customer adds or removes the cards, customer parameters and bank accounts tabs.
        // The contains check keeps a tab from being added twice.
        cbIsRetailCustomer.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (cbIsRetailCustomer.isSelected()) {
                    //dopisz karty
                    if (!isTabbedPaneContainsComponent(tabCard)) {
                        locTabPan.add("Karty", tabCard);
                    }
                    //dopisz parametry odbiorcy
                    if (!isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.add("Parametry odbiorcy", tabSupplier);
                    }
                    if (!isTabbedPaneContainsComponent(tabBankAccount)) {
                        locTabPan.add("Konta bankowe", tabBankAccount);
                    }
                } else {
                    //zdejmij karty
                    if (isTabbedPaneContainsComponent(tabCard)) {
                        locTabPan.remove(tabCard);
                    }
                    //zdejmij parametry odbiorcy, jesli nie zaznaczono ODBIORCA
                    if (!cbIsCustomer.isSelected() && isTabbedPaneContainsComponent(tabSupplier)) {
                        locTabPan.remove(tabSupplier);
                    }
                    //zdejmij konta klienta
                    if (isTabbedPaneContainsComponent(tabBankAccount)) {
                        locTabPan.remove(tabBankAccount);
                    }
                    //tutaj mozesz "olac" tablice. chociaz i tak teraz karty nie zawsze moga byc...
                    if (locTabPan.getComponentCount() == 0) {
                        disableTabButtons();
                    }
                }
            }
        });
        btnIsRetailCustomer.addActionListener(new TCheckBoxActionListener(cbIsRetailCustomer));
        btnIsRetailCustomer.setFocusable(true);

        // Flaga zgoda na przetwarzanie danych
        btnIsZgodaPrzetwarzania = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsZgodaPrzetwarzania.setText(Messages.getInstance().getString("TVECustomer.Zgoda_na_dane_osobowe")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_Z")},
                "",
                "");
        btnIsZgodaPrzetwarzania.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsZgodaPrzetwarzania.addActionListener(new TCheckBoxActionListener(cbIsZgodaPrzetwarzania));
        btnIsZgodaPrzetwarzania.setFocusable(true);

        cbIsManufacturer.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (cbIsManufacturer.isSelected()) {
                    // Mark the VAT payer as active unless it is a natural person with a blank NIP.
                    // For example, a person with NIP "  " keeps the current status, but a company
                    // always becomes active.
                    if (!cbOsobaFizyczna.isSelected() || tfNip.getText().trim().length() != 0) {
                        setSelectedCmbStatusValue(TBIVatService.VatStatus.ZarejestrowanyJakoCzynny);
                    }
                } else {
                    // Keep the status while the customer flag still holds it.
                    if (!cbIsCustomer.isSelected()) {
                        setSelectedCmbStatusValue(TBIVatService.VatStatus.NieZarejestrowany);
                    }
                }
            }
        });
        // Flaga Producent
        btnIsManufacturer = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsManufacturer.setText(Messages.getInstance().getString("TVECustomer.Producent")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_P")},
                "",
                "");
        btnIsManufacturer.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsManufacturer.addActionListener(new TCheckBoxActionListener(cbIsManufacturer));
        btnIsManufacturer.setFocusable(true);

        // Flaga Sklep        
        btnIsShop = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsShop.setText(Messages.getInstance().getString("TVECustomer.Sklep_w_sieci")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_S")},
                "",
                "");
        btnIsShop.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsShop.addActionListener(new TCheckBoxActionListener(cbIsShop));
        btnIsShop.setFocusable(true);
        //wylaczenie komponentów
        btnIsShop.setEnabled(false);
        cbIsShop.setEnabled(false);

        // Flaga Magazyn centralny
        btnIsCentralStore = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnIsCentralStore.setText(Messages.getInstance().getString("TVECustomer.Magazyn_centralny")); //$NON-NLS-1$
        virtualKey = TCommonVirtualKeys.createVirtualKey(
                "",
                new IKeyDefinition[]{
                    TCommonVirtualKeys.createKeyDefinition("CTRL+VK_M")},
                "",
                "");
        btnIsCentralStore.setVirtualKey(virtualKey.getKeyDefinitions(), locContext, virtualKey.getKeyText());
        btnIsCentralStore.addActionListener(new TCheckBoxActionListener(cbIsCentralStore));
        btnIsCentralStore.setFocusable(true);

        // An ActionListener fires only on user clicks, not on setSelected. Loading the person flag
        // below therefore does not run this code.
        cbOsobaFizyczna.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refreshRODOFields();
                // A person change with a blank NIP drops the VAT status to not registered.
                if (tfNip.getText().trim().length() == 0) {
                    setSelectedCmbStatusValue(TBIVatService.VatStatus.NieZarejestrowany);
                }
            }
        });

        //dodaj Dostawca
        JPanel pnBtnSpr0 = new JPanel(new SpringLayout());
        pnBtnSpr0.add(btnIsSupplier);
        pnBtnSpr0.add(cbIsSupplier);
        TSpringUtilities.makeCompactGrid(pnBtnSpr0, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr0);   // add Dostawca

        //dodaj Odbiorca
        JPanel pnBtnSpr1 = new JPanel(new SpringLayout());
        pnBtnSpr1.add(btnIsCustomer);
        pnBtnSpr1.add(cbIsCustomer);
        pnBtnSpr1.add(btnIsCustomerIsTaxPayer);
        pnBtnSpr1.add(cbIsCustomerIsTaxPayer);
        // Two rows of button plus checkbox, customer over tax payer, with 2 px between the rows.
        TSpringUtilities.makeCompactGrid(pnBtnSpr1, 2, 2, 0, 0, 0, 2);
        pnFlags.add(pnBtnSpr1);   // add Odbiorca   

        //dodaj Stały Klient + zgoda na dane osobowe
        JPanel pnBtnSpr2 = new JPanel(new SpringLayout());
        pnBtnSpr2.add(btnIsRetailCustomer);
        pnBtnSpr2.add(cbIsRetailCustomer);
        pnBtnSpr2.add(btnIsZgodaPrzetwarzania);
        pnBtnSpr2.add(cbIsZgodaPrzetwarzania);
        TSpringUtilities.makeCompactGrid(pnBtnSpr2, 2, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr2);  // add stały klient

        //dodaj Producent
        JPanel pnBtnSpr3 = new JPanel(new SpringLayout());
        pnBtnSpr3.add(btnIsManufacturer);
        pnBtnSpr3.add(cbIsManufacturer);
        TSpringUtilities.makeCompactGrid(pnBtnSpr3, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr3);  // add prodcudent

        //dodaj Sklep
        JPanel pnBtnSpr4 = new JPanel(new SpringLayout());
        pnBtnSpr4.add(btnIsShop);
        pnBtnSpr4.add(cbIsShop);
        TSpringUtilities.makeCompactGrid(pnBtnSpr4, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr4);

        //dodaj Magazyn centralny
        JPanel pnBtnSpr5 = new JPanel(new SpringLayout());
        pnBtnSpr5.add(btnIsCentralStore);
        pnBtnSpr5.add(cbIsCentralStore);
        TSpringUtilities.makeCompactGrid(pnBtnSpr5, 1, 2, 0, 0, 0, 0);
        pnFlags.add(pnBtnSpr5);

        //wartosci poczatkowe
        if (selectOdbiorca) {
            cbIsCustomer.setSelected(selectOdbiorca);
            cbIsCustomerIsTaxPayer.setSelected(selectOdbiorca);
        } else {
            cbIsCustomerIsTaxPayer.setSelected(custEditor.isCustomerIsTaxPayer());
            cbIsCustomer.setSelected(custEditor.isCustomer());
        }
        cbIsRetailCustomer.setSelected(custEditor.isRetailCustomer());
        cbIsZgodaPrzetwarzania.setSelected(custEditor.isZgodaPrzetwarzania());
        // cbOsobaFizyczna is only loaded below. A manufacturer listener fired here reads the
        // person flag as it was before this load.
        cbIsManufacturer.setSelected(custEditor.isManufacturer());
        cbIsSupplier.setSelected(custEditor.isSupplier());  //Dostawca
        cbIsShop.setSelected(custEditor.isShop());
        cbIsCentralStore.setSelected(custEditor.isCentralStore());  //Magazyn centralny        
        cbBlokadaSprzedazy.setSelected(custEditor.isBlokadaSprzedazy());
        // isPerson returns a Boolean that may be null. Null leaves the checkbox as it is, and
        // unboxing it would throw.
        if (custEditor.isPerson() != null) {
            cbOsobaFizyczna.setSelected(custEditor.isPerson());
        }
        //Ustawiamy Flagę
        if (!locConfig.useVirtualKeyboard()) {
            TSpringUtilities.makeCompactGrid(pnFlags, 2, 3, 10, 10, 15, 5);
        } else {
            TSpringUtilities.makeCompactGrid(pnFlags, 1, 6, 10, 10, 15, 0);
        }
        //nadrzednik
        JPanel pnSuperior = new JPanel(new SpringLayout());
        // szczegoly
        pnSuperior.add(dtPanel);
        pnSuperior.add(pnFlags);
        // One column with one row per component, here 2: the VAT status row above the flags.
        TSpringUtilities.makeCompactGrid(pnSuperior, pnSuperior.getComponentCount(), 1, 0, 0, 0, 0);
        return pnSuperior;
    } //createFlagPanel()

    /**
     * Sprawdza, czy zakładka została już dodana
     *
     * @param zakladka sprawdzana zakładka
     * @return true, jesli zakładka jest w panelu zakładek
     */
    public boolean isTabbedPaneContainsComponent(JPanel zakladka) {
        // Compares by reference, so only this exact panel instance counts. A null argument always
        // gives false.
        for (Component c : locTabPan.getComponents()) {
            if (c == zakladka) {
                return true;
            }
        }
        return false;
    }
}
