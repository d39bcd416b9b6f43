/*
 * Provides the modal form that creates or edits one operator through an IOperatorEditor. create
 * builds labelled SpringLayout panels from the editor's current values, and accept checks the
 * input, writes every field back and calls acceptChanges. cancel calls cancelChanges instead; both
 * then close the container and drop operEdit and locCont, so the instance cannot be reused after
 * closing. While a new operator is being edited, scanned barcodes and card-stripe reads are routed
 * into the ID card field, and a nested POS-list dialog sets or clears the offline POS assignment.
 * The constructor must run first, then create, then setKeyboardContext, because accept and the
 * listeners read state that create builds.
 */
package pl.com.galnolix.retail.operatorui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.operators.EOperatorEditingException;
import pl.com.galnolix.retail.operators.EOperatorException;
import pl.com.galnolix.retail.operators.IOperatorDataSource;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.retail.posui.TVEPosFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Serves as a hosted visual editor and also as a barcode and MSR listener, so a card code read by
 * a device lands in IdCardTxt. All device callbacks hand their UI work to the event thread.
 */
class TVEOperator implements IVisualEditor, BarcodeListener, IMsrListener {

    /**
     * When true, the panels get titled borders carrying their variable names, and these replace
     * the login and prepaid titles set earlier in create.
     */
    private final boolean cfgShowPanelNames;
    /**
     * Set by create and set back to null after accept or cancel closes the container; refresh
     * calls repaint on it without a null check, so the offline buttons only work while the dialog
     * is open.
     */
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1L;
    /**
     * Set to null once the dialog closes, so accept, cancel, setKeyboardContext and the combo
     * listeners must not run after that.
     */
    private IOperatorEditor operEdit = null;
    private JTextField IdentyfTxt = new JTextField(15);
    /**
     * Haslo1Txt and Haslo2Txt always start empty; for a new operator accept requires them to be
     * equal and non-empty.
     */
    private JPasswordField Haslo1Txt = new JPasswordField(10);
    private JPasswordField Haslo2Txt = new JPasswordField(10);
    /**
     * Stays null unless create adds the external-id panel, which happens only when the editor
     * supports external IDs; accept tests for null before reading it.
     */
    private JTextField ExtIdTxt = null;
    private JTextField PrepaidUserTxt = new JTextField(10);
    private JPasswordField PrepaidPassTxt = new JPasswordField(10);
    /**
     * Built in create and read in accept, so accept needs create to have run first.
     */
    private SpinnerNumberModel cashierNoModel = null;
    private JTextField ImieTxt = new JTextField(10);
    private JTextField NazwiskoTxt = new JTextField(10);
    /**
     * Each combo writes its selection into the operator's property as soon as it changes, outside
     * the confirmation that accept asks for.
     */
    private JComboBox RolaCombo = null;
    private JComboBox LangCombo = null;
    private JTextField OpisTxt = new JTextField(5);
    /**
     * Declared as JTextField but created as a JPasswordField, so the card code is masked on screen
     * while getText still returns it.
     */
    private JTextField IdCardTxt = new JPasswordField(20);
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    private TIconedKeyButton zmienLogin = null;
    private IVirtualKey locStdAcceptAll = null;
    private IVirtualKey locStdCancel = null;
    IVirtualKey locStdChangeLogin = null;
    private IUiToolkit locUiToolkit = null;
    private IVEOperatorListConfig locCfg = null;
    /**
     * offlineKasjer and offlinePos are replaced in create when offline editing is enabled, and
     * refresh updates their text later.
     */
    private JLabel offlineKasjer = new JLabel();
    private TIconedKeyButton offlinePosBtn = null;
    private TIconedKeyButton clearOfflinePosBtn = null;
    private JLabel offlinePos = new JLabel();
    /**
     * Decides whether create builds the offline panel; when false, offlinePosBtn and
     * clearOfflinePosBtn stay null and refresh is never reached.
     */
    private boolean locEdytujOfflineParams = false;

    /**
     * Reads the key bindings and feature flags from locCfg once, so later changes to the config do
     * not reach this instance; locCfg must not be null because it is used straight away.
     */
    TVEOperator(IUiToolkit locUiToolkit, IOperatorEditor operEdit, IVEOperatorListConfig locCfg) {
        this.operEdit = operEdit;
        this.locCfg = locCfg;
        cfgShowPanelNames = this.locCfg.isShowPanelNames();
        locStdAcceptAll = this.locCfg.getKeyAcceptAll();
        locStdCancel = this.locCfg.getKeyCancel();
        locStdChangeLogin = this.locCfg.getKeyChangeLogin();
        this.locUiToolkit = locUiToolkit;
        locEdytujOfflineParams = this.locCfg.isEditOfflineCashierParams();
    }

    /**
     * Asks for confirmation first, and any answer other than YES leaves everything untouched. For
     * a new operator it then sets the name, checks the passwords and stores the password and card
     * code. After that every operator gets its name, description, prepaid login, cashier number
     * and, when present, external ID, and the changes are committed. Each failure path returns
     * with the dialog still open.
     */
    private void accept() {
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperator.Pytanie"), Messages.getInstance().getString("TVEOperator.Czy_potwierdzasz_wprowadzone_zmiany")) != IUiToolkit.AnswerType.YES) {
            return;
        }
        if (operEdit.isNewOperator()) {
            // The name reaches the editor before the passwords are checked, so it is already set
            // even when a later check rejects the input.
            operEdit.setName(IdentyfTxt.getText());
            String password = new String(Haslo1Txt.getPassword());
            // Plain string equality of the two entries, so "abc" against "abd" shows the mismatch
            // message and returns without touching the password.
            if (password.compareTo(new String(Haslo2Txt.getPassword())) != 0) {
                locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVEOperator.Wpisane_hasla_sa_rozne"));
                return;
            }
            // This runs after the equality test, so two empty entries pass that test and are only
            // rejected here.
            if (password.length() == 0) {
                locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVEOperator.Haslo_nie_moze_byc_puste"));
                return;
            }
            // setPasswd may throw any exception; it is logged at SEVERE and shown to the user, and
            // the dialog stays open for another try.
            try {
                operEdit.setPasswd(password);
            } catch (Exception e) {
                locUiToolkit.getLog().logEvent(Level.SEVERE, "", e);
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperator.Blad"), e.getMessage(), e);
                return;
            }
            // The card code is written only for new operators, matching the form, which shows the
            // card field only in that case.
            operEdit.setIdCardCode(IdCardTxt.getText());
        }
        operEdit.setFirstName(ImieTxt.getText());
        operEdit.setFamilyName(NazwiskoTxt.getText());
        operEdit.setDescription(OpisTxt.getText());
        operEdit.setPrepaidUser(PrepaidUserTxt.getText());
        operEdit.setPrepaidPassword(new String(PrepaidPassTxt.getPassword()));
        // The spinner model keeps its value between 1 and the maximum fixed in create, so the
        // value passed here is always inside that range.
        operEdit.setCashierNumber(cashierNoModel.getNumber().intValue());
        if (ExtIdTxt != null) {
            operEdit.setExternalId(ExtIdTxt.getText());
        }
        // If the commit fails, the error is logged and shown and the method returns before
        // closing, so the user can correct the input and press Save again.
        try {
            operEdit.acceptChanges();
        } catch (EOperatorEditingException e) {
            locUiToolkit.getLog().logEvent(Level.SEVERE, "", e);
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperator.Blad"), e.getMessage(), e);
            return;
        }
        if (locCont != null) {
            // The container is closed before the references are cleared; clearKeyboardContext then
            // unregisters this instance so later scans no longer write into the closed form.
            locCont.close();
        }
        operEdit = null;
        locCont = null;
        clearKeyboardContext();
    }

    /**
     * Opens the login-change editor as a modal dialog on the same operator editor; create offers
     * this button only for operators that already exist.
     */
    private void zmien() {
        TVELoginChangeEditor locEditor = new TVELoginChangeEditor(locUiToolkit, operEdit, locCfg);
        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locEditor, true);
    }

    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        // Needs a YES answer; any other answer leaves the dialog open and the editor unchanged.
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperator.Pytanie"), Messages.getInstance().getString("TVEOperator.Czy_rezygnujesz_z_wprowadzonych_zmian")) != IUiToolkit.AnswerType.YES) {
            return;
        }
        // Discards the pending changes through the editor, then follows the same close-and-clear
        // sequence as accept.
        operEdit.cancelChanges();
        if (locCont != null) {
            locCont.close();
        }
        operEdit = null;
        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Gives no size hint by throwing with an empty message, leaving the size to the container.
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The editor asks its host for a modal, fixed-size window with no preferred location.
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }
    /**
     * Keyboard context holding the three virtual-key bindings; it is created in create, and
     * setKeyboardContext activates it only once it exists.
     */
    private TKbdContext locContext;

    @Override
    public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
        // Keeps the container for later closing and repainting, and starts a new keyboard context
        // to which the buttons below bind their keys.
        this.locCont = locCont;
        locContext = new TKbdContext();
        this.locCont.getContentPane().setLayout(new BorderLayout());

        /*		zatwierdzenie wprowadzenia zmian	 */
        // buttons pan is the container for button AcceptAll & Cancel
        final JPanel locButtPan = new JPanel(new FlowLayout(FlowLayout.CENTER));
        /* wprowadzenie  */
        okBtn = this.locUiToolkit.createIconedKeyButton(locCfg.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Binds the configured key definitions to locContext, so the hardware key presses this
        // button only while that context is active.
        okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext,
                locStdAcceptAll.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TVEOperator.Zapisz"));
        okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ev) {
                accept();
            }
        });
        locButtPan.add(okBtn);
        /* odrzucenie wprowadzenia zmian	 */
        cancelBtn = this.locUiToolkit.createIconedKeyButton(locCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVEOperator.Anuluj"));
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ev) {
                // Any EVisualEditingException from cancel is ignored, so the button simply does
                // nothing in that case.
                try {
                    cancel(false);
                } catch (EVisualEditingException e) {
                }
            }
        });
        locButtPan.add(cancelBtn);
        this.locCont.getContentPane().add(locButtPan, BorderLayout.SOUTH);
        // zmiana identyfikatora i hasla dostepu
        zmienLogin = this.locUiToolkit.createIconedKeyButton(locCfg.getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // The change-login button is built for every operator but is placed on the form only for
        // existing operators.
        zmienLogin.setVirtualKey(locStdChangeLogin.getKeyDefinitions(), locContext,
                locStdChangeLogin.getKeyText());
        zmienLogin.setText(Messages.getInstance().getString("TVEOperator.Zmien_dane_do_logowania"));
        zmienLogin.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ev) {
                zmien();
            }
        });

        // id kasjera - sklep/kasjer
        final JLabel cashierNoLabel = new JLabel(Messages.getInstance().getString("TVEOperator.Nr_kasjera"), SwingConstants.LEFT);
        cashierNoLabel.setFont(locCfg.getLabelFont());

        final JSpinner cashierNoSpinner = new JSpinner();

        // Defaults to 1 when the editor throws while reading the cashier number, so a new operator
        // starts at 1.
        int cashierNoInt = 1;
        int cashierNoSpinnerMax = 100000;

        try {
            cashierNoInt = operEdit.getCashierNumber();
        } catch (EOperatorException innEx) {
        }
        // Upewnij sie ze modelowa wartosc max spinnera musi byc wieksza od current
        if (cashierNoInt > cashierNoSpinnerMax) {
            cashierNoSpinnerMax = cashierNoInt;
        }
        // SpinnerNumberModel rejects a starting value outside its minimum and maximum, so the
        // stored number must be at least 1.
        cashierNoModel = new SpinnerNumberModel(cashierNoInt, 1, cashierNoSpinnerMax, 1);
        cashierNoSpinner.setFont(locCfg.getTextFieldFont());
        cashierNoSpinner.setModel(cashierNoModel);
        cashierNoSpinner.setToolTipText(Messages.getInstance().getString("TVEOperator.Numer_kasjera"));

        // identyfikator
        final JLabel identifLab = new JLabel(Messages.getInstance().getString("TVEOperator.Identyfikator"),
                SwingConstants.LEFT);
        identifLab.setFont(locCfg.getLabelFont());
        IdentyfTxt.setFont(locCfg.getTextFieldFont());
        IdentyfTxt.setText(operEdit.getName());
        IdentyfTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Identyfikator_lub_inaczej_krotka_nazwa")
                + Messages.getInstance().getString("TVEOperator.Uzywany_podczas_recznego_logowania_operatora_w_oknie_logowania"));

        // opis
        final JLabel OpisLab = new JLabel(Messages.getInstance().getString("TVEOperator.Opis"), SwingConstants.LEFT);
        OpisLab.setFont(locCfg.getLabelFont());
        OpisTxt.setFont(locCfg.getTextFieldFont());
        OpisTxt.setText(operEdit.getDescription());
        OpisTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Krotki_opis_kasjera_notatka"));

        // nazwisko
        final JLabel NazwiskoLab = new JLabel(Messages.getInstance().getString("TVEOperator.Imie_i_nazwisko"),
                SwingConstants.LEFT);
        NazwiskoLab.setFont(locCfg.getLabelFont());
        NazwiskoTxt.setFont(locCfg.getTextFieldFont());
        NazwiskoTxt.setText(operEdit.getFamilyName());
        NazwiskoTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Imie_i_nazwisko_operatora"));

        // imie
        final JLabel ImieLab = new JLabel(Messages.getInstance().getString("TVEOperator.Imie"), SwingConstants.LEFT);
        ImieLab.setFont(locCfg.getLabelFont());
        ImieTxt.setFont(locCfg.getTextFieldFont());
        ImieTxt.setText(operEdit.getFirstName());
        ImieTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Imie_operatora"));

        // ukrycie hasla
        final JLabel haslo2Lab = new JLabel(Messages.getInstance().getString("TVEOperator.Powtorz_haslo"), SwingConstants.LEFT);
        haslo2Lab.setFont(locCfg.getLabelFont());
        Haslo2Txt.setFont(locCfg.getTextFieldFont());
        Haslo2Txt.setText("");
        Haslo2Txt.setToolTipText(Messages.getInstance().getString("TVEOperator.Haslo_operatora") + Messages.getInstance().getString("TVEOperator.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania"));
        // ukrycie hasla
        final JLabel hasloLab = new JLabel(Messages.getInstance().getString("TVEOperator.Haslo"), SwingConstants.LEFT);
        hasloLab.setFont(locCfg.getLabelFont());
        Haslo1Txt.setFont(locCfg.getTextFieldFont());
        Haslo1Txt.setText("");
        Haslo1Txt.setEditable(true);
        Haslo1Txt.setToolTipText(Messages.getInstance().getString("TVEOperator.Haslo_operatora") + Messages.getInstance().getString("TVEOperator.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania"));
        // rola
        final JLabel RolaLab = new JLabel(Messages.getInstance().getString("TVEOperator.Rola"), SwingConstants.LEFT);
        RolaLab.setFont(locCfg.getLabelFont());
        // Combo entries follow the order of the property domain, so a combo index equals the
        // domain index and the listener can pass getSelectedIndex straight back.
        int l_RolesCount = operEdit.getRoleProperty().getPropertyDomain().getCount();
        String[] roleTab = new String[l_RolesCount];
        for (int i = 0; i < l_RolesCount; i++) {
            roleTab[i] = operEdit.getRoleProperty().getPropertyDomain().getValueAt(i);
        }
        RolaCombo = new JComboBox(roleTab);
        // The stored index is selected before the listener is attached, so this first selection is
        // not written back to the editor.
        RolaCombo.setSelectedIndex(operEdit.getRoleProperty().getValueAsDomainIndex());
        RolaCombo.setFont(locCfg.getTextFieldFont());
        RolaCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                JComboBox cb = (JComboBox) actionEvent.getSource();
                operEdit.getRoleProperty().setValueAsDomainIndex(cb.getSelectedIndex());
            }
        });
        // If the stored value is not in the domain (index -1) and the list is not empty, the first
        // entry is chosen. The listener is already attached at this point, so index 0 is also
        // written into the operator's role.
        if (RolaCombo.getSelectedIndex() == -1 & l_RolesCount > 0) {
            RolaCombo.setSelectedIndex(0);
        }
        RolaCombo.setToolTipText(Messages.getInstance().getString("TVEOperator.Rola_inaczej_poziom_uprawnien") + Messages.getInstance().getString("TVEOperator.Kasjer_kasjer_loguje_sie_do_trybu_sprzedazy") + Messages.getInstance().getString("TVEOperator.Nadzorca_starszy_kasjer_loguje_sie_do_trybu_sprzedazy") + Messages.getInstance().getString("TVEOperator.Menadzer_kierownik_sklepu_loguje_sie_do_trybu_konfiguracji") + Messages.getInstance().getString("TVEOperator.Serwis_serwisant_systemu_loguje_sie_do_trybu_konfiguracji") + Messages.getInstance().getString("TVEOperator.Uprawnienia_kazdej_z_rol_definiuje_sie_w_menu_Konfiguracja_Parametry_programu_Uprawnienia"));
        // jezyk
        final JLabel LangLab = new JLabel(Messages.getInstance().getString("TVEOperator.Jezyk"), SwingConstants.LEFT);
        LangLab.setFont(locCfg.getLabelFont());
        int l_langCount = operEdit.getLanguageProperty().getPropertyDomain().getCount();
        String[] langTab = new String[l_langCount];
        for (int i = 0; i < l_langCount; i++) {
            langTab[i] = operEdit.getLanguageProperty().getPropertyDomain().getValueAt(i);
        }
        LangCombo = new JComboBox(langTab);
        LangCombo.setSelectedIndex(operEdit.getLanguageProperty().getValueAsDomainIndex());
        LangCombo.setFont(locCfg.getTextFieldFont());
        LangCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                JComboBox cb = (JComboBox) actionEvent.getSource();
                operEdit.getLanguageProperty().setValueAsDomainIndex(cb.getSelectedIndex());
            }
        });
        // Same fallback as for the role: with no match, entry 0 is selected and, through the
        // listener added above, stored as the operator's language.
        if (LangCombo.getSelectedIndex() == -1 & l_langCount > 0) {
            LangCombo.setSelectedIndex(0);
        }
        LangCombo.setToolTipText(Messages.getInstance().getString("TVEOperator.Jezyk_interfejsu_uzytkownika"));

        // kod identyfikacyjny
        final JLabel IdCardLab = new JLabel(Messages.getInstance().getString("TVEOperator.Kod_karty_id"));
        IdCardLab.setFont(locCfg.getLabelFont());
        IdCardTxt.setFont(locCfg.getTextFieldFont());

        // When the editor throws while reading the card code, the field starts empty.
        try {
            IdCardTxt.setText(operEdit.getIdCardCode());
        } catch (EOperatorException innEx) {
            IdCardTxt.setText("");
        }
        IdCardTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Kod_karty_identyfikacyjnej") + Messages.getInstance().getString("TVEOperator.Wprowadz_recznie_odczytaj_czytnikiem_kodow"));

        // id kasjera - serwis prepaid
        final JLabel prepaidIdLab = new JLabel(Messages.getInstance().getString("TVEOperator.Identyfikator"));
        prepaidIdLab.setFont(locCfg.getLabelFont());
        PrepaidUserTxt.setFont(locCfg.getTextFieldFont());
        PrepaidUserTxt.setText(operEdit.getPrepaidUser());

        final JLabel prepaidPassLab = new JLabel(Messages.getInstance().getString("TVEOperator.Haslo"));
        prepaidPassLab.setFont(locCfg.getLabelFont());
        PrepaidPassTxt.setFont(locCfg.getTextFieldFont());
        // Unlike the login passwords, the prepaid password is prefilled from the editor and only
        // masked.
        PrepaidPassTxt.setText(operEdit.getPrepaidPassword());

        // offline
        final JPanel offlinePan = new JPanel(new SpringLayout());

        if (locEdytujOfflineParams) {
            final JLabel offlineKasjerLab = new JLabel(Messages.getInstance().getString("TVEOperator.Czy_kasjer_offlineowy") + ":");
            offlineKasjerLab.setFont(locCfg.getTextFieldFont());

            // The yes or no label and the POS name both come from the same offline property, so
            // they always show a consistent pair.
            if (operEdit.getPosOfflineProperty().isOffline()) {
                offlineKasjer = new JLabel(Messages.getInstance().getString("TVEOperator.TAK"));
            } else {
                offlineKasjer = new JLabel(Messages.getInstance().getString("TVEOperator.NIE"));
            }
            offlineKasjer.setFont(locCfg.getTextFieldFont());
            // The fixed width of 100 and a height of font size plus 2 keep the grid columns stable
            // when refresh changes the text.
            offlineKasjer.setPreferredSize(new Dimension(100, locCfg.getTextFieldFont().getSize() + 2));

//		zmiana kasy
            final JLabel offlinePosLab = new JLabel(Messages.getInstance().getString("TVEOperator.Przypisany_do_kasy") + ":");
            offlinePosLab.setFont(locCfg.getTextFieldFont());
            offlinePos = new JLabel();
            if (operEdit.getPosOfflineProperty().isOffline()) {
                offlinePos.setText(operEdit.getPosOfflineProperty().getPosName());
            } else {
                offlinePos.setText("");
            }
            offlinePos.setFont(locCfg.getTextFieldFont());
            offlinePos.setPreferredSize(new Dimension(100, locCfg.getTextFieldFont().getSize() + 2));

            offlinePosBtn = this.locUiToolkit.createIconedKeyButton(locCfg.getIconListInsert(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            offlinePosBtn.setText(Messages.getInstance().getString("TVEOperator.Wybierz_kase"));
            offlinePosBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ev) {
                    wybierzKase();
                }
            });
            clearOfflinePosBtn = this.locUiToolkit.createIconedKeyButton(locCfg.getIconListDelete(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            clearOfflinePosBtn.setText(Messages.getInstance().getString("TVEOperator.Usun_kase"));
            clearOfflinePosBtn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ev) {
                    usunKase();
                }
            });
            // The add order sets the grid layout: six components over three columns give two rows,
            // first the offline label, its value and the clear button, then the POS label, the POS
            // name and the choose button.
            offlinePan.add(offlineKasjerLab);
            offlinePan.add(offlineKasjer);
            offlinePan.add(clearOfflinePosBtn);
            offlinePan.add(offlinePosLab);
            offlinePan.add(offlinePos);
            offlinePan.add(offlinePosBtn);
            TSpringUtilities.makeCompactGrid(offlinePan,
                    offlinePan.getComponentCount() / 3, 3,
                    10, 10, 10, 10);
            offlinePan.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("TVEOperator.Kasjer_offlineowy")));
        }

        JPanel basicPan = new JPanel(new SpringLayout());
        JPanel loginPan = new JPanel(new SpringLayout());
        JPanel prepaidPan = new JPanel(new SpringLayout());
        JPanel mainPan = new JPanel(new SpringLayout());
        // A new operator gets eight login components (four rows of label and field); an existing
        // one gets a blank label and the change-login button (one row). Each two-column grid takes
        // count divided by two as its row count, so every such panel needs an even number of
        // components.
        if (operEdit.isNewOperator()) {
            // identyfikator + haslo
            loginPan.add(identifLab);
            loginPan.add(IdentyfTxt);
            loginPan.add(hasloLab);
            loginPan.add(Haslo1Txt);
            loginPan.add(haslo2Lab);
            loginPan.add(Haslo2Txt);
            // id card code
            loginPan.add(IdCardLab);
            loginPan.add(IdCardTxt);
        } else {
            loginPan.add(new JLabel(""));
            loginPan.add(zmienLogin);
        }
        basicPan.add(cashierNoLabel);
        basicPan.add(cashierNoSpinner);

        basicPan.add(NazwiskoLab);
        basicPan.add(NazwiskoTxt);

        basicPan.add(RolaLab);
        basicPan.add(RolaCombo);

        basicPan.add(LangLab);
        basicPan.add(LangCombo);
        // id kasjera serwis prepaid
        prepaidPan.add(prepaidIdLab);
        prepaidPan.add(PrepaidUserTxt);

        prepaidPan.add(prepaidPassLab);
        prepaidPan.add(PrepaidPassTxt);
        // The single main column runs basic, login, optional offline, prepaid and optional
        // external ID; its row count is the number of panels added.
        mainPan.add(basicPan);
        mainPan.add(loginPan);
        if (locEdytujOfflineParams) {
            mainPan.add(offlinePan);
        }
        mainPan.add(prepaidPan);
        // external identifier
        if (operEdit.isExternalIdSupported()) {
            mainPan.add(createExternalIdPanel(operEdit.getExternalId()));
        }

        // The compact grids are laid out only after all children are added, because
        // makeCompactGrid sets constraints on the components already in the panel.
        TSpringUtilities.makeCompactGrid(loginPan,
                loginPan.getComponentCount() / 2, 2,
                10, 10, 10, 10);
        TSpringUtilities.makeCompactGrid(basicPan,
                basicPan.getComponentCount() / 2, 2,
                10, 10, 10, 10);
        TSpringUtilities.makeCompactGrid(prepaidPan,
                prepaidPan.getComponentCount() / 2, 2,
                10, 10, 10, 10);
        TSpringUtilities.makeCompactGrid(mainPan,
                mainPan.getComponentCount(), 1,
                10, 10, 10, 10);

        this.locCont.getContentPane().add(mainPan, BorderLayout.CENTER);
        // The window title joins the localized label with the operator's name as the editor
        // reported it when the form was built.
        this.locCont.setTitle(Messages.getInstance().getString("TVEOperator.Operator") + operEdit.getName());

        prepaidPan.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("TVEOperator.Logowanie_do_serwisu_pre-paid")));
        loginPan.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("TVEOperator.Logowanie_do_PC-POS_7")));
        // These debug titles replace the login and prepaid titles set just above.
        if (cfgShowPanelNames) {
            basicPan.setBorder(javax.swing.BorderFactory.createTitledBorder("basicPan"));
            loginPan.setBorder(javax.swing.BorderFactory.createTitledBorder("loginPan"));
            prepaidPan.setBorder(javax.swing.BorderFactory.createTitledBorder("prepaidPan"));
            mainPan.setBorder(javax.swing.BorderFactory.createTitledBorder("mainPan"));
        }
    }

    /**
     * Also creates ExtIdTxt as a side effect, and accept uses that non-null field to decide
     * whether to write the external ID.
     */
    private JPanel createExternalIdPanel(String extId) {

        final JLabel voxLab = new JLabel(Messages.getInstance().getString("TVEOperator.Zewnetrzny_identyfikator"));
        final JPanel panel = new JPanel(new SpringLayout());

        ExtIdTxt = new JTextField(10);
        voxLab.setFont(locCfg.getLabelFont());
        ExtIdTxt.setFont(locCfg.getTextFieldFont());
        ExtIdTxt.setText(extId);

        panel.add(voxLab);
        panel.add(ExtIdTxt);
        TSpringUtilities.makeCompactGrid(panel,
                panel.getComponentCount() / 2, 2,
                10, 10, 10, 10);

        if (cfgShowPanelNames) {
            panel.setBorder(javax.swing.BorderFactory.createTitledBorder("externalIdPan"));
        } else {
            // The empty title still draws a titled border, so this panel keeps a frame like the
            // others.
            panel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        }
        return panel;
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Gives no focus hint by throwing with an empty message.
        throw new EVisualEditingException("");
    }

    @Override
    public void setKeyboardContext() {
        // Only for a new operator, it removes every barcode and MSR listener and registers this
        // one instead, so device reads fill IdCardTxt only on the new-operator form.
        if (this.operEdit.isNewOperator()) {
            locCfg.getBarcodeReader().removeAllBarcodeListeners();
            locCfg.getBarcodeReader().registerBarcodeListener(this);
            locCfg.getMsrReader().removeAllMsrListeners();
            locCfg.getMsrReader().registerMsrListener(this);
        }
        // The keyboard context is activated only after create has built it.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // Removes only this instance from both readers, whether or not it was registered, then
        // clears the keyboard context.
        locCfg.getBarcodeReader().removeBarcodeListener(this);
        locCfg.getMsrReader().removeMsrListener(this);
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean isVisible) {
    }

    @Override
    public boolean notifyBarcode(String code) {
        // May be called off the event thread, so the check and the field update are queued with
        // invokeLater. true is returned at once, before the length check has run.
        final String barcode = new String(code);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A 21-character code shows the error and leaves the field unchanged; codes of 20
                // characters or fewer replace the field text.
                if (barcode.length() > 20) {
                    locUiToolkit.showErrorMessage("", Messages.getInstance().getString("TVEOperator.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow"));
                } else {
                    IdCardTxt.setText(barcode);
                }
            }
        });
        return true;
    }

    @Override
    public void notifyTrackRead(String track1, String track2, String track3, String track4) {
        // Only the second track is used, with the same 20-character limit and the same deferral to
        // the event thread as barcodes.
        final String track = new String(track2);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (track.length() > 20) {
                    locUiToolkit.showErrorMessage("", Messages.getInstance().getString("TVEOperator.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow"));
                } else {
                    IdCardTxt.setText(track);
                }
            }
        });
    }
    /**
     * Filled by newProfileList, so a position in the returned names array points to the same entry
     * here.
     */
    private IOperatorDataSource.IOperatorProfile[] profileList;

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    private String[] newProfileList() {
        // Re-reads the profiles from the editor on every call and returns their names in the same
        // order, so index i names profileList[i].
        profileList = this.operEdit.getOperatorProflieList();
        String[] lStr = new String[profileList.length];
        for (int i = 0; i < lStr.length; i++) {
            lStr[i] = profileList[i].getProfileName();
        }
        return lStr;
    }

    /**
     * Re-reads the offline property and updates both labels together, then repaints through
     * locCont, which must still be open.
     */
    private void refresh() {
        if (this.operEdit.getPosOfflineProperty().isOffline()) {
            offlineKasjer.setText(Messages.getInstance().getString("TVEOperator.TAK"));
            offlinePos.setText(this.operEdit.getPosOfflineProperty().getPosName());
        } else {
            offlineKasjer.setText(Messages.getInstance().getString("TVEOperator.NIE"));
            offlinePos.setText("");
        }
        locCont.repaint();
    }

    private void wybierzKase() {
        // Opens the POS list editor on the operator's offline property. The accept key is passed
        // twice, in two of its key parameters.
        IVisualEditor ve = TVEPosFactory.createPosListEditorDialog(locUiToolkit,
                operEdit.getPosOfflineProperty(),
                locStdAcceptAll, locStdCancel, locStdAcceptAll,
                locCfg.getKeyCursorUp(), locCfg.getKeyCursorDown(), locCfg.getTableFont(),
                locCfg.getIconYes(), locCfg.getIconCancel(), locCfg.getLabelFont(),
                locCfg.getTextFieldFont());
        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
        // Runs after the modal dialog returns, so the labels show whatever POS the dialog stored
        // in the property.
        refresh();
    }

    private void usunKase() {
        // Needs a YES answer; otherwise the assignment is kept.
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperator.Pytanie"), Messages.getInstance().getString("TVEOperator.Czy_usunac_powiazanie_z_kasa") + " ?") != IUiToolkit.AnswerType.YES) {
            return;
        }
        // Clears the POS assignment in the property, so refresh then shows the not-offline text
        // and an empty POS name.
        this.operEdit.getPosOfflineProperty().setNullValue();
        refresh();
    }
}
