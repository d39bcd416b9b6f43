/*
 * Edits one operator record in a modal dialog, reading and writing everything through an
 * IOperatorEditor. The constructor takes configuration and the stored role index. create builds
 * the form from the editor's current values and wires buttons to accept, cancel, login change and
 * offline POS selection. setKeyboardContext hooks the barcode and magnetic stripe readers so that
 * a scanned card fills the ID card field of a new operator. The role, language and driver combos
 * write to the editor as soon as their selection changes, while the text fields are copied only in
 * accept, which also gathers old/new pairs into a monitoring change set. Accepting or cancelling
 * releases the editor and the container, so an instance serves a single editing session.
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
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.operators.EOperatorEditingException;
import pl.com.galnolix.retail.operators.EOperatorException;
import pl.com.galnolix.retail.operators.IOperatorDataSource;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.retail.posui.TVEPosFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Acts as the dialog content and as a listener for both card readers; the reader listeners are
 * registered only while setKeyboardContext is active for a new operator.
 */
class TVEOperator implements IVisualEditor,BarcodeListener,IMsrListener {
  /**
   * When true, create and createExternalIdPanel replace the panel titles with fixed internal names
   * such as "basicPan".
   */
  private final boolean cfgShowPanelNames;
  /**
   * Set by create and set back to null when accept succeeds or cancel is confirmed.
   */
  private IVisualEditorContainer locCont = null;
  /**
   * Set to null when the session ends, so any handler that runs afterwards and reaches the editor
   * fails.
   */
  private IOperatorEditor operEdit = null;
  private JTextField IdentyfTxt = new JTextField(15);
  private JPasswordField Haslo1Txt = new JPasswordField(10);
  private JPasswordField Haslo2Txt = new JPasswordField(10);

  /**
   * Stays null unless the editor supports external IDs and createExternalIdPanel has run; every
   * use checks for null.
   */
  private JTextField ExtIdTxt = null;

  private JTextField PrepaidUserTxt = new JTextField(10);
  private JPasswordField PrepaidPassTxt = new JPasswordField(10);

  /**
   * Built in create; accept reads it without a null check, so create must run before accept.
   */
  private SpinnerNumberModel cashierNoModel = null;
  private JTextField ImieTxt = new JTextField(10);
  private JTextField NazwiskoTxt = new JTextField(10);
  private JComboBox RolaCombo = null;
  private JComboBox LangCombo = null;
  private JComboBox KierowcaCombo = null;
  private int locKierowcaInitialCbIndex = -1; // Indeks startowy dla combobka "czy operator jest kierowca"
  private JTextField OpisTxt = new JTextField(5);
  /**
   * Declared as a JTextField but built as a JPasswordField, so the card code is shown masked while
   * getText still returns the plain text.
   */
  private JTextField IdCardTxt = new JPasswordField(20);
  private TIconedKeyButton okBtn = null;
  private TIconedKeyButton cancelBtn = null;
  private TIconedKeyButton zmienLogin = null;

  /**
   * Key definitions from the configuration; create binds them to the buttons within locContext.
   */
  private IVirtualKey locStdAcceptAll = null;
  private IVirtualKey locStdCancel = null;
  IVirtualKey locStdChangeLogin = null;

  private IUiToolkit locUiToolkit = null;
  private IVEOperatorListConfig locCfg = null;

  /**
   * When offline editing is enabled, create replaces both labels with new ones and refresh later
   * updates their text.
   */
  private JLabel offlineKasjer = new JLabel();
  private TIconedKeyButton offlinePosBtn = null;
  private TIconedKeyButton clearOfflinePosBtn = null;
  private JLabel offlinePos = new JLabel();

  /**
   * Taken from the configuration; decides whether the offline panel and its two buttons are
   * created at all.
   */
  private boolean locEdytujOfflineParams = false;

  /**
   * Created in create; until then setKeyboardContext installs no keyboard context.
   */
  private TKbdContext locContext;

  /**
   * Filled by newProfileList; its indices match the name array that method returns.
   */
  private IOperatorDataSource.IOperatorProfile[] profileList;

  private boolean locIsEditable = true;
  private int locLangInitialCbIndex = -1; // Indeks startowy dla comboboxa z językiem
  private int locRoleInitialCbIndex = -1; // Indeks startowy dla comboboxa z rolą

  /**
   * Collects old/new value pairs for the operator change event sent in accept; the login change
   * editor opened by zmien gets the same instance, so its entries go into the same set.
   */
  private TMonChangeSet locMonChangeset = null;
  /**
   * May be null, in which case accept sends no monitoring event.
   */
  private IMonitoring locMonitoring = null;

  private JSpinner cashierNoSpinner = null;

  /**
   * Only copies references and configuration values; no Swing components are built until create.
   */
  TVEOperator(IUiToolkit locUiToolkit, IOperatorEditor operEdit, IVEOperatorListConfig locCfg, boolean locIsEditable, IMonitoring locMonitoring) {
    this.locIsEditable = locIsEditable;
    locMonChangeset = new TMonChangeSet();
    this.locMonitoring = locMonitoring;
    this.operEdit = operEdit;
    this.locCfg = locCfg;
    this.cfgShowPanelNames = this.locCfg.isShowPanelNames();
    locStdAcceptAll = this.locCfg.getKeyAcceptAll();
    locStdCancel = this.locCfg.getKeyCancel();
    locStdChangeLogin = this.locCfg.getKeyChangeLogin();
    this.locUiToolkit = locUiToolkit;
    this.locEdytujOfflineParams = this.locCfg.isEditOfflineCashierParams();
    // Read here, before create or any combo listener can change the property, so it holds the
    // stored role; -1 makes accept skip logging a role change.
    this.locRoleInitialCbIndex = this.operEdit.getRoleProperty().getValueAsDomainIndex();
  }

  /**
   * Saves the form through the editor. A read-only editor may save only a language change, while
   * an editable one asks for confirmation, validates a new operator's password, records
   * differences for an existing operator, copies the fields, sends a monitoring event and commits.
   */
  private void accept() {

    // Read-only path: an unchanged language only shows the blocked message, and a changed one is
    // logged and committed without copying any other field.
    if (!this.locIsEditable) {
      if (this.locLangInitialCbIndex == this.LangCombo.getSelectedIndex()) {
        showNotEditableMessage();
        return;
      } else { // Jezeli się zmienił to zapisz
        // The language combo listener has already written the new index to the editor, so the old
        // and new names are looked up by combo index in the property's domain.
        if (this.locMonChangeset != null) {
          IEnumValueList languages = this.operEdit.getLanguageProperty().getPropertyDomain();
          this.locMonChangeset.addChange(languages.getValueAt(this.locLangInitialCbIndex), languages.getValueAt(this.LangCombo.getSelectedIndex()),
              TVEOperatorFactory.TMonOperatorChangeTypes.langauage);
        }
        try {
          // On failure the error is shown and the dialog stays open, so the user can cancel or
          // retry.
          this.operEdit.acceptChanges();
        } catch (EOperatorEditingException ex1) {
          locUiToolkit.getLog().logEvent(Level.SEVERE, "", ex1);
          locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperator.Blad"), ex1.getMessage(), ex1);
          return;
        }
        // End of session: close the container, drop the editor and container references and detach
        // the readers and keyboard context.
        if (this.locCont != null) {
          this.locCont.close();
        }
        this.operEdit = null;
        this.locCont = null;
        this.clearKeyboardContext();
        return;
      }
    }
    // Any answer other than YES leaves the dialog open with nothing written.
    IUiToolkit.AnswerType answ = this.locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperator.Pytanie"), Messages.getInstance().getString("TVEOperator.Czy_potwierdzasz_wprowadzone_zmiany"));
    if (answ != IUiToolkit.AnswerType.YES) {
      return;
    }
    // Name, password and card code are set only for a new operator; an existing operator changes
    // them through the login change editor.
    if (this.operEdit.isNewOperator()) {
      // The name is passed to the editor before the password checks, so it is already set there
      // even when a check rejects the input.
      this.operEdit.setName(this.IdentyfTxt.getText());
      String p1 = new String(this.Haslo1Txt.getPassword());
      String p2 = new String(this.Haslo2Txt.getPassword());
      // The mismatch is checked before emptiness; two empty fields pass this check and are then
      // stopped by the length check, while "abc" against "abd" stops here.
      if (p1.compareTo(p2) != 0) {
        this.locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVEOperator.Wpisane_hasla_sa_rozne"));
        return;
      }
      if (p1.length() == 0) {
        this.locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVEOperator.Haslo_nie_moze_byc_puste"));
        return;
      }

      // setPasswd may throw any exception; it is logged and shown, and the dialog stays open.
      try {
        this.operEdit.setPasswd(p1);
      } catch (Exception ex) {
        locUiToolkit.getLog().logEvent(Level.SEVERE, "", ex);
        locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperator.Blad"), ex.getMessage(), ex);
        return;
      }
      this.operEdit.setIdCardCode(IdCardTxt.getText());
    }

    // Differences are recorded only for an existing operator; a new one is reported later as a
    // single OperatorAdd event.
    if (this.locMonChangeset != null) {
      if (!this.operEdit.isNewOperator()) {
        if (!this.operEdit.getFirstName().equals(this.ImieTxt.getText())) {
          this.locMonChangeset.addChange(this.operEdit.getFirstName(), this.ImieTxt.getText(), TVEOperatorFactory.TMonOperatorChangeTypes.firstName);
        }
        if (!this.operEdit.getFamilyName().equals(this.NazwiskoTxt.getText())) {
          this.locMonChangeset.addChange(this.operEdit.getFamilyName(), this.NazwiskoTxt.getText(), TVEOperatorFactory.TMonOperatorChangeTypes.familyName);
        }
        if (!this.operEdit.getDescription().equals(this.OpisTxt.getText())) {
          // The description change is logged with empty old and new values, so the text itself
          // never enters the change set.
          this.locMonChangeset.addChange("", "", TVEOperatorFactory.TMonOperatorChangeTypes.description); // NO CHANGES PARAMS
        }
        if (!this.operEdit.getPrepaidUser().equals(this.PrepaidUserTxt.getText())) {
          this.locMonChangeset.addChange(this.operEdit.getPrepaidUser(), this.PrepaidUserTxt.getText(), TVEOperatorFactory.TMonOperatorChangeTypes.prepaidUser);
        }
        if (!this.operEdit.getPrepaidPassword().equals(new String(this.PrepaidPassTxt.getPassword()))) {
          // As with the description, only the fact of a change is logged, keeping the prepaid
          // password values out of the change set.
          this.locMonChangeset.addChange("", "", TVEOperatorFactory.TMonOperatorChangeTypes.prepaidPassword); // NO CHANGES PARAMS
        }
        // If the stored cashier number cannot be read, the error is logged, no entry is added and
        // saving goes on.
        try {
          if (this.operEdit.getCashierNumber() != this.cashierNoModel.getNumber().intValue()) {
            this.locMonChangeset.addChange(TNumbersFactory.createNumber(this.operEdit.getCashierNumber()),
                TNumbersFactory.createNumber(this.cashierNoModel.getNumber().intValue()),
                TVEOperatorFactory.TMonOperatorChangeTypes.cashierNumber);
          }
        } catch (EOperatorException ex) {
          this.locUiToolkit.getLog().logEvent(Level.SEVERE, "", ex);
        }
        if (this.ExtIdTxt != null && !this.operEdit.getExternalId().equals(this.ExtIdTxt.getText())) {
          this.locMonChangeset.addChange(this.operEdit.getExternalId(), this.ExtIdTxt.getText(), TVEOperatorFactory.TMonOperatorChangeTypes.externalId);
        }
        // -1 means the language index was never set by create; otherwise the stored and selected
        // names are compared by index.
        if (this.locLangInitialCbIndex != -1) {
          if (this.locLangInitialCbIndex != this.LangCombo.getSelectedIndex()) {
            IEnumValueList languages = this.operEdit.getLanguageProperty().getPropertyDomain();
            this.locMonChangeset.addChange(languages.getValueAt(this.locLangInitialCbIndex), languages.getValueAt(this.LangCombo.getSelectedIndex()),
                TVEOperatorFactory.TMonOperatorChangeTypes.langauage);
          }

        }
        if (this.locRoleInitialCbIndex != -1) {
          if (this.locRoleInitialCbIndex != this.RolaCombo.getSelectedIndex()) {
            IEnumValueList roles = this.operEdit.getRoleProperty().getPropertyDomain();
            this.locMonChangeset.addChange(roles.getValueAt(this.locRoleInitialCbIndex), roles.getValueAt(this.RolaCombo.getSelectedIndex()),
                TVEOperatorFactory.TMonOperatorChangeTypes.role);
          }
        }
        // The driver flag is logged as combo indices, so a change from no to yes is recorded as
        // "0" to "1".
        if (this.locKierowcaInitialCbIndex != -1) {
          if (this.locKierowcaInitialCbIndex != this.KierowcaCombo.getSelectedIndex()) {
            this.locMonChangeset.addChange(Integer.toString(this.locKierowcaInitialCbIndex), Integer.toString(this.KierowcaCombo.getSelectedIndex()),
                TVEOperatorFactory.TMonOperatorChangeTypes.carDriver);
          }
        }
      }
    }
    // The text fields and spinner are copied here; role, language and driver were already written
    // by the combo listeners.
    this.operEdit.setFirstName(this.ImieTxt.getText());
    this.operEdit.setFamilyName(this.NazwiskoTxt.getText());
    this.operEdit.setDescription(this.OpisTxt.getText());
    this.operEdit.setPrepaidUser(this.PrepaidUserTxt.getText());
    this.operEdit.setPrepaidPassword(new String(this.PrepaidPassTxt.getPassword()));
    this.operEdit.setCashierNumber(this.cashierNoModel.getNumber().intValue());
    if (this.ExtIdTxt != null) {
      this.operEdit.setExternalId(this.ExtIdTxt.getText());
    }

    // The monitoring event is sent before acceptChanges, so it is already logged if the save then
    // fails.
    try {
      if (this.locMonitoring != null) {
        // A new operator is reported by name alone; an existing one by its profile ID together
        // with the collected change set.
        if (this.operEdit.isNewOperator()) {
          this.locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, TVEOperatorFactory.TMonOperatorOperationTypes.OperatorAdd, this.operEdit.getName());
        } else {
          this.locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, operEdit.getProflieId(), TVEOperatorFactory.TMonOperatorTableTypes.Operator,
              TVEOperatorFactory.TMonOperatorOperationTypes.OperatorChange, "", this.locMonChangeset);
        }
      }
      this.operEdit.acceptChanges();
    } catch (EOperatorEditingException ex) {
      locUiToolkit.getLog().logEvent(Level.SEVERE, "", ex);
      locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperator.Blad"), ex.getMessage(), ex);
      return;
    }
    if (this.locCont != null) {
      this.locCont.close();
    }
    this.operEdit = null;
    this.locCont = null;
    this.clearKeyboardContext();
    return;
  }

  /**
   * Opens the login data editor as a modal dialog; in read-only mode only the blocked message is
   * shown.
   */
  private void zmien() {
    if (!this.locIsEditable) {
      showNotEditableMessage();
      return;
    }

    // The login editor gets the same operator editor and change set, so its edits become part of
    // the commit and monitoring event in accept.
    TVELoginChangeEditor witget = new TVELoginChangeEditor(this.locUiToolkit, this.operEdit, this.locCfg, this.locMonChangeset);

    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(witget, true);
  }

  /**
   * The forced flag is not used: the user is always asked, and a NO leaves the dialog open.
   */
  @Override
  public void cancel(boolean forced) throws EVisualEditingException {
    IUiToolkit.AnswerType answ = this.locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperator.Pytanie"), Messages.getInstance().getString("TVEOperator.Czy_rezygnujesz_z_wprowadzonych_zmian"));
    if (answ != IUiToolkit.AnswerType.YES) {
      return;
    }
    // Role, language and driver selections were already written to the editor by the combo
    // listeners, so cancelling the editor's changes is also what discards them.
    this.operEdit.cancelChanges();
    if (this.locCont != null) {
      this.locCont.close();
    }
    this.operEdit = null;
    this.locCont = null;
    this.clearKeyboardContext();
  }

  /**
   * Always throws, so the container gets no preferred size from this editor.
   */
  @Override
  public Dimension getHintSize() throws EVisualEditingException {
    throw new EVisualEditingException("");
  }

  /**
   * The dialog is modal and not resizable, and has no preferred location.
   */
  @Override
  public boolean getHintModal() throws EVisualEditingException {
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
   * Builds the whole form in the container from the editor's current values. It must run before
   * accept, refresh or enableDisable can act on the components, and it calls enableDisable last,
   * once every component exists.
   */
  @Override
  public void create(IVisualEditorContainer cont) throws EVisualEditingException {
    this.locCont = cont;

    // A fresh keyboard context per create; the three main buttons register their virtual keys in
    // it.
    this.locContext = new TKbdContext();

    this.locCont.getContentPane().setLayout(new BorderLayout());
    JPanel pan0 = new JPanel(new FlowLayout(FlowLayout.CENTER));
    this.okBtn = this.locUiToolkit.createIconedKeyButton(this.locCfg.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    this.okBtn.setVirtualKey(this.locStdAcceptAll.getKeyDefinitions(), this.locContext, this.locStdAcceptAll.getKeyText());
    this.okBtn.setText(Messages.getInstance().getString("TVEOperator.Zapisz"));
    this.okBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        accept();

      }

    });
    pan0.add(this.okBtn);

    this.cancelBtn = this.locUiToolkit.createIconedKeyButton(this.locCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    this.cancelBtn.setVirtualKey(this.locStdCancel.getKeyDefinitions(), this.locContext, this.locStdCancel.getKeyText());
    this.cancelBtn.setText(Messages.getInstance().getString("TVEOperator.Anuluj"));
    this.cancelBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // cancel declares EVisualEditingException but its shown body never throws it, so the catch
        // is left empty.
        try {
          cancel(false);
        } catch (EVisualEditingException ex) {
          // Nie powinien wystąpić
        }

      }

    });
    pan0.add(this.cancelBtn);
    this.locCont.getContentPane().add(pan0, BorderLayout.SOUTH);
    // Built for every operator but added to the form only for an existing one, where it replaces
    // the login and password fields.
    this.zmienLogin = this.locUiToolkit.createIconedKeyButton(this.locCfg.getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    this.zmienLogin.setVirtualKey(this.locStdChangeLogin.getKeyDefinitions(), this.locContext, this.locStdChangeLogin.getKeyText());
    this.zmienLogin.setText(Messages.getInstance().getString("TVEOperator.Zmien_dane_do_logowania"));
    this.zmienLogin.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        zmien();

      }

    });

    JLabel numerLabel = new JLabel(Messages.getInstance().getString("TVEOperator.Nr_kasjera"), SwingConstants.LEFT);
    numerLabel.setFont(this.locCfg.getLabelFont());
    this.cashierNoSpinner = new JSpinner();
    // Defaults of 1 and 100000 apply when the stored number cannot be read or is not larger.
    int cashierNo = 1;
    int maxVal = 100000;
    try {
      cashierNo = this.operEdit.getCashierNumber();
    } catch (EOperatorException ex) {
    }
    // The upper bound is raised to the stored value so the model accepts it: a stored 250000 gives
    // the range 1..250000, while a stored 42 keeps 1..100000.
    if (cashierNo > maxVal) {
      maxVal = cashierNo;
    }
    this.cashierNoModel = new SpinnerNumberModel(cashierNo, 1, maxVal, 1);
    this.cashierNoSpinner.setFont(this.locCfg.getTextFieldFont());
    this.cashierNoSpinner.setModel(this.cashierNoModel);
    this.cashierNoSpinner.setToolTipText(Messages.getInstance().getString("TVEOperator.Numer_kasjera"));

    JLabel labL = new JLabel(Messages.getInstance().getString("TVEOperator.Identyfikator"), SwingConstants.LEFT);
    labL.setFont(this.locCfg.getLabelFont());
    this.IdentyfTxt.setFont(this.locCfg.getTextFieldFont());
    this.IdentyfTxt.setText(this.operEdit.getName());
    this.IdentyfTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Identyfikator_lub_inaczej_krotka_nazwa")
        + Messages.getInstance().getString("TVEOperator.Uzywany_podczas_recznego_logowania_operatora_w_oknie_logowania"));

    JLabel descL = new JLabel(Messages.getInstance().getString("TVEOperator.Opis"), SwingConstants.LEFT);
    descL.setFont(this.locCfg.getLabelFont());
    this.OpisTxt.setFont(this.locCfg.getTextFieldFont());
    this.OpisTxt.setText(this.operEdit.getDescription());
    this.OpisTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Krotki_opis_kasjera_notatka"));

    JLabel imieInazwiskoLbl = new JLabel(Messages.getInstance().getString("TVEOperator.Imie_i_nazwisko"), SwingConstants.LEFT);
    imieInazwiskoLbl.setFont(this.locCfg.getLabelFont());
    this.NazwiskoTxt.setFont(this.locCfg.getTextFieldFont());
    this.NazwiskoTxt.setText(this.operEdit.getFamilyName());
    this.NazwiskoTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Imie_i_nazwisko_operatora"));

    JLabel imielbl = new JLabel(Messages.getInstance().getString("TVEOperator.Imie"), SwingConstants.LEFT);
    imielbl.setFont(this.locCfg.getLabelFont());
    this.ImieTxt.setFont(this.locCfg.getTextFieldFont());
    this.ImieTxt.setText(this.operEdit.getFirstName());
    this.ImieTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Imie_operatora"));

    // Both password fields start empty; the stored password is never loaded into the form.
    JLabel pswdl2 = new JLabel(Messages.getInstance().getString("TVEOperator.Powtorz_haslo"), SwingConstants.LEFT);
    pswdl2.setFont(this.locCfg.getLabelFont());
    this.Haslo2Txt.setFont(this.locCfg.getTextFieldFont());
    this.Haslo2Txt.setText("");
    this.Haslo2Txt.setToolTipText(Messages.getInstance().getString("TVEOperator.Haslo_operatora")
        + Messages.getInstance().getString("TVEOperator.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania"));

    JLabel pswdl = new JLabel(Messages.getInstance().getString("TVEOperator.Haslo"), SwingConstants.LEFT);
    pswdl.setFont(this.locCfg.getLabelFont());
    this.Haslo1Txt.setFont(this.locCfg.getTextFieldFont());
    this.Haslo1Txt.setText("");
    this.Haslo1Txt.setEditable(true);
    this.Haslo1Txt.setToolTipText(Messages.getInstance().getString("TVEOperator.Haslo_operatora")
        + Messages.getInstance().getString("TVEOperator.Uzywane_podczas_recznego_logowania_operatora_w_oknie_logowania"));

    JLabel rolaLbl = new JLabel(Messages.getInstance().getString("TVEOperator.Rola"), SwingConstants.LEFT);
    rolaLbl.setFont(this.locCfg.getLabelFont());
    // The combo items are the role property's domain values in domain order, so a combo index
    // equals a domain index.
    int roleCnt = this.operEdit.getRoleProperty().getPropertyDomain().getCount();

    String[] rolesArr = new String[roleCnt];
    for (int i = 0; i < rolesArr.length; i++) {
      rolesArr[i] = this.operEdit.getRoleProperty().getPropertyDomain().getValueAt(i);
    }
    this.RolaCombo = new JComboBox(rolesArr);
    // The selection is set before the listener is attached, so loading the stored role does not
    // write it back to the editor.
    this.RolaCombo.setSelectedIndex(this.operEdit.getRoleProperty().getValueAsDomainIndex());
    this.RolaCombo.setFont(this.locCfg.getTextFieldFont());
    // Writes the chosen role index to the editor straight away, but only in editable mode.
    this.RolaCombo.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        if (locIsEditable) {
          JComboBox cb = (JComboBox) e.getSource();
          operEdit.getRoleProperty().setValueAsDomainIndex(cb.getSelectedIndex());
        }

      }

    });
    // If the stored role is not in the domain, the first role is selected. The listener is already
    // attached at this point, so in editable mode the editor receives index 0. The initial index
    // stays -1, so accept does not log this.
    if (this.RolaCombo.getSelectedIndex() == -1 & roleCnt > 0) {
      this.RolaCombo.setSelectedIndex(0);
    }

    this.RolaCombo.setToolTipText(Messages.getInstance().getString("TVEOperator.Rola_inaczej_poziom_uprawnien")
        + Messages.getInstance().getString("TVEOperator.Kasjer_kasjer_loguje_sie_do_trybu_sprzedazy")
        + Messages.getInstance().getString("TVEOperator.Nadzorca_starszy_kasjer_loguje_sie_do_trybu_sprzedazy")
        + Messages.getInstance().getString("TVEOperator.Menadzer_kierownik_sklepu_loguje_sie_do_trybu_konfiguracji")
        + Messages.getInstance().getString("TVEOperator.Serwis_serwisant_systemu_loguje_sie_do_trybu_konfiguracji")
        + Messages.getInstance().getString("TVEOperator.Uprawnienia_kazdej_z_rol_definiuje_sie_w_menu_Konfiguracja_Parametry_programu_Uprawnienia"));

    JLabel jezykLbl = new JLabel(Messages.getInstance().getString("TVEOperator.Jezyk"), SwingConstants.LEFT);
    jezykLbl.setFont(this.locCfg.getLabelFont());
    int langCnt = this.operEdit.getLanguageProperty().getPropertyDomain().getCount();
    String[] langArr = new String[langCnt];
    for (int i = 0; i < langArr.length; i++) {
      langArr[i] = this.operEdit.getLanguageProperty().getPropertyDomain().getValueAt(i);
    }
    this.LangCombo = new JComboBox(langArr);
    // Kept as the baseline that accept compares against to detect a language change.
    this.locLangInitialCbIndex = this.operEdit.getLanguageProperty().getValueAsDomainIndex();
    this.LangCombo.setSelectedIndex(this.locLangInitialCbIndex);
    this.LangCombo.setFont(this.locCfg.getTextFieldFont());
    // Unlike the role listener, this one writes to the editor whatever the editable flag is, which
    // is what lets the read-only path of accept save a language change.
    this.LangCombo.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        operEdit.getLanguageProperty().setValueAsDomainIndex(cb.getSelectedIndex());

      }

    });
    // Falls back to the first language as the role combo does, and resets the baseline to 0 so
    // accept does not log the forced choice as a change.
    if (this.LangCombo.getSelectedIndex() == -1 & langCnt > 0) {
      this.LangCombo.setSelectedIndex(0);
      this.locLangInitialCbIndex = 0;
    }

    this.LangCombo.setToolTipText(Messages.getInstance().getString("TVEOperator.Jezyk_interfejsu_uzytkownika"));

    // KIEROWCA
    JLabel kierowcaLbl = new JLabel(Messages.getInstance().getString("TVEOperator.Kierowca"), SwingConstants.LEFT);
    kierowcaLbl.setFont(this.locCfg.getLabelFont());
    // Index 0 stands for false and index 1 for true, matching the mapping used by both the initial
    // selection and the listener.
    String[] yesNo = new String[]{Messages.getInstance().getString("TVEOperator.nie"), Messages.getInstance().getString("TVEOperator.tak")};
    this.KierowcaCombo = new JComboBox(yesNo);
    this.locKierowcaInitialCbIndex = (this.operEdit.isCarDriver() ? 1 : 0);
    this.KierowcaCombo.setSelectedIndex(this.locKierowcaInitialCbIndex);
    this.KierowcaCombo.setFont(this.locCfg.getTextFieldFont());
    this.KierowcaCombo.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox) e.getSource();
        operEdit.setCarDriver(cb.getSelectedIndex() != 0);

      }

    });
    this.KierowcaCombo.setToolTipText(Messages.getInstance().getString("TVEOperator.Kierowca"));

    JLabel cardIDlbl = new JLabel(Messages.getInstance().getString("TVEOperator.Kod_karty_id"));
    cardIDlbl.setFont(this.locCfg.getLabelFont());
    this.IdCardTxt.setFont(this.locCfg.getTextFieldFont());
    // If the stored card code cannot be read, the field starts empty.
    try {
      this.IdCardTxt.setText(this.operEdit.getIdCardCode());
    } catch (EOperatorException ex) {
      this.IdCardTxt.setText("");
    }
    this.IdCardTxt.setToolTipText(Messages.getInstance().getString("TVEOperator.Kod_karty_identyfikacyjnej")
        + Messages.getInstance().getString("TVEOperator.Wprowadz_recznie_odczytaj_czytnikiem_kodow"));

    // Reuses the identifier label text, since this pair sits inside the separately titled prepaid
    // panel.
    JLabel prepaidUserLabl = new JLabel(Messages.getInstance().getString("TVEOperator.Identyfikator"));

    prepaidUserLabl.setFont(this.locCfg.getLabelFont());
    this.PrepaidUserTxt.setFont(this.locCfg.getTextFieldFont());
    this.PrepaidUserTxt.setText(this.operEdit.getPrepaidUser());

    JLabel prepaidPasswordLabl = new JLabel(Messages.getInstance().getString("TVEOperator.Haslo"));
    prepaidPasswordLabl.setFont(this.locCfg.getLabelFont());
    this.PrepaidPassTxt.setFont(this.locCfg.getTextFieldFont());
    this.PrepaidPassTxt.setText(this.operEdit.getPrepaidPassword());
    JPanel pan1a = null;
    // Built only when offline editing is enabled; it shows whether the operator is offline, which
    // POS it is assigned to, and buttons to remove or choose that POS.
    if (this.locEdytujOfflineParams) {
      pan1a = new JPanel(new SpringLayout());
      JLabel offLabl = new JLabel(Messages.getInstance().getString("TVEOperator.Czy_kasjer_offlineowy") + ":");
      offLabl.setFont(this.locCfg.getTextFieldFont());
      if (this.operEdit.getPosOfflineProperty().isOffline()) {
        this.offlineKasjer = new JLabel(Messages.getInstance().getString("TVEOperator.TAK"));
      } else {
        this.offlineKasjer = new JLabel(Messages.getInstance().getString("TVEOperator.NIE"));
      }
      this.offlineKasjer.setFont(this.locCfg.getTextFieldFont());
      // Fixed size 100 pixels wide and font size plus 2 high, so a 14 point font gives 100 by 16
      // whether or not a POS name is present.
      this.offlineKasjer.setPreferredSize(new Dimension(100, this.locCfg.getTextFieldFont().getSize() + 2));

      JLabel posLabl = new JLabel(Messages.getInstance().getString("TVEOperator.Przypisany_do_kasy") + ":");
      posLabl.setFont(this.locCfg.getTextFieldFont());
      this.offlinePos = new JLabel();
      if (this.operEdit.getPosOfflineProperty().isOffline()) {
        this.offlinePos.setText(this.operEdit.getPosOfflineProperty().getPosName());
      } else {
        this.offlinePos.setText("");
      }
      this.offlinePos.setFont(this.locCfg.getTextFieldFont());
      this.offlinePos.setPreferredSize(new Dimension(100, this.locCfg.getTextFieldFont().getSize() + 2));

      this.offlinePosBtn = this.locUiToolkit.createIconedKeyButton(this.locCfg.getIconListInsert(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      this.offlinePosBtn.setText(Messages.getInstance().getString("TVEOperator.Wybierz_kase"));
      this.offlinePosBtn.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          wybierzKase();
        }
      });
      this.clearOfflinePosBtn = this.locUiToolkit.createIconedKeyButton(this.locCfg.getIconListDelete(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      this.clearOfflinePosBtn.setText(Messages.getInstance().getString("TVEOperator.Usun_kase"));
      this.clearOfflinePosBtn.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          usunKase();
        }
      });

      // Filled row by row in three columns: label, value, button. The first row holds the remove
      // button and the second the choose button.
      pan1a.add(offLabl);
      pan1a.add(this.offlineKasjer);
      pan1a.add(this.clearOfflinePosBtn);

      pan1a.add(posLabl);
      pan1a.add(this.offlinePos);
      pan1a.add(this.offlinePosBtn);

      // Six components in three columns give two rows.
      TSpringUtilities.makeCompactGrid(pan1a, pan1a.getComponentCount() / 3, 3, 10, 10, 10, 10);
      pan1a.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("TVEOperator.Kasjer_offlineowy")));
    }

    JPanel pan1 = new JPanel(new SpringLayout());
    JPanel pan2 = new JPanel(new SpringLayout());

    JPanel pan4 = new JPanel(new SpringLayout());

    JPanel pan5 = new JPanel(new SpringLayout());

    // A new operator gets identifier, two password fields and card code as four label/field rows.
    // An existing operator gets an empty label beside the login change button, which is a single
    // row.
    if (this.operEdit.isNewOperator()) {
      pan2.add(labL);
      pan2.add(this.IdentyfTxt);
      pan2.add(pswdl);
      pan2.add(this.Haslo1Txt);
      pan2.add(pswdl2);
      pan2.add(this.Haslo2Txt);

      pan2.add(cardIDlbl);
      pan2.add(this.IdCardTxt);
    } else {
      pan2.add(new JLabel(""));
      pan2.add(this.zmienLogin);
    }
    // Cashier number, family name, role, language and driver make five label/field rows.
    pan1.add(numerLabel);
    pan1.add(this.cashierNoSpinner);
    pan1.add(imieInazwiskoLbl);
    pan1.add(this.NazwiskoTxt);
    pan1.add(rolaLbl);
    pan1.add(this.RolaCombo);
    pan1.add(jezykLbl);
    pan1.add(this.LangCombo);
    pan1.add(kierowcaLbl);
    pan1.add(this.KierowcaCombo);
    pan4.add(prepaidUserLabl);
    pan4.add(this.PrepaidUserTxt);
    pan4.add(prepaidPasswordLabl);
    pan4.add(this.PrepaidPassTxt);
    // The main panel stacks its parts in one column: basic data, login, optional offline panel,
    // prepaid login and optional external ID.
    pan5.add(pan1);
    pan5.add(pan2);

    if (this.locEdytujOfflineParams) {
      pan5.add(pan1a);
    }

    pan5.add(pan4);

    // createExternalIdPanel also sets ExtIdTxt, which accept and enableDisable rely on.
    if (this.operEdit.isExternalIdSupported()) {
      pan5.add(this.createExternalIdPanel(this.operEdit.getExternalId()));
    }

    // The grids are built after every component has been added, because each row count is derived
    // from the component count.
    TSpringUtilities.makeCompactGrid(pan2, pan2.getComponentCount() / 2, 2, 10, 10, 10, 10);
    TSpringUtilities.makeCompactGrid(pan1, pan1.getComponentCount() / 2, 2, 10, 10, 10, 10);
    TSpringUtilities.makeCompactGrid(pan4, pan4.getComponentCount() / 2, 2, 10, 10, 10, 10);
    TSpringUtilities.makeCompactGrid(pan5, pan5.getComponentCount(), 1, 10, 10, 10, 10);

    this.locCont.getContentPane().add(pan5, BorderLayout.CENTER);
    this.locCont.setTitle(Messages.getInstance().getString("TVEOperator.Operator") + this.operEdit.getName());
    pan4.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("TVEOperator.Logowanie_do_serwisu_pre-paid")));
    pan2.setBorder(BorderFactory.createTitledBorder(Messages.getInstance().getString("TVEOperator.Logowanie_do_PC-POS_7")));
    // Overwrites the translated titles set just above on the login and prepaid panels.
    if (this.cfgShowPanelNames) {
      pan1.setBorder(BorderFactory.createTitledBorder("basicPan"));
      pan2.setBorder(BorderFactory.createTitledBorder("loginPan"));
      pan4.setBorder(BorderFactory.createTitledBorder("prepaidPan"));
      pan5.setBorder(BorderFactory.createTitledBorder("mainPan"));
    }
    this.enableDisable(this.locIsEditable);
  }

  /**
   * Builds the label/field pair for the external ID and, as a side effect, creates ExtIdTxt. The
   * panel always has a titled border, either with its internal name or with an empty title.
   */
  private JPanel createExternalIdPanel(String externalId) {
    JLabel externalIdLabl = new JLabel(Messages.getInstance().getString("TVEOperator.Zewnetrzny_identyfikator"));
    JPanel pan = new JPanel(new SpringLayout());
    this.ExtIdTxt = new JTextField(10);
    externalIdLabl.setFont(this.locCfg.getLabelFont());
    this.ExtIdTxt.setFont(this.locCfg.getTextFieldFont());
    this.ExtIdTxt.setText(externalId);
    pan.add(externalIdLabl);
    pan.add(this.ExtIdTxt);
    TSpringUtilities.makeCompactGrid(pan, pan.getComponentCount() / 2, 2, 10, 10, 10, 10);
    if (this.cfgShowPanelNames) {
      pan.setBorder(BorderFactory.createTitledBorder("externalIdPan"));
    } else {
      pan.setBorder(BorderFactory.createTitledBorder(""));
    }
    return pan;
  }

  /**
   * Always throws, so the container gets no component to focus from this editor.
   */
  @Override
  public Component getFocusedComponent() throws EVisualEditingException {
    throw new EVisualEditingException("");
  }

  /**
   * For a new operator, all other listeners are removed from both readers and this editor is
   * registered, so every scanned code or card goes to the ID card field. The keyboard context is
   * installed only after create has built it.
   */
  @Override
  public void setKeyboardContext() {
    if (this.operEdit.isNewOperator()) {
      this.locCfg.getBarcodeReader().removeAllBarcodeListeners();
      this.locCfg.getBarcodeReader().registerBarcodeListener(this);
      this.locCfg.getMsrReader().removeAllMsrListeners();
      this.locCfg.getMsrReader().registerMsrListener(this);
    }
    if (this.locContext != null) {
      this.locUiToolkit.getKeyboard().setContext(this.locContext);
    }
  }

  /**
   * Removes this editor from both readers even if it was never registered, then clears the
   * keyboard context.
   */
  @Override
  public void clearKeyboardContext() {
    this.locCfg.getBarcodeReader().removeBarcodeListener(this);
    this.locCfg.getMsrReader().removeMsrListener(this);
    this.locUiToolkit.getKeyboard().clearContext();
  }

  @Override
  public void onVisibilitySet(boolean v) {
  }

  /**
   * The length check and field update are posted to the Swing event thread with
   * EventQueue.invokeLater, so they run there whatever thread delivered the code. A 21-character
   * code shows an error instead of filling the field, and true is returned before the check runs.
   */
  @Override
  public boolean notifyBarcode(final String barcode) {
    final String workStr = new String(barcode);
    EventQueue.invokeLater(new Runnable() {

      @Override
      public void run() {
        if (workStr.length() > 20) {
          locUiToolkit.showErrorMessage("", Messages.getInstance().getString("TVEOperator.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow"));
        } else {
          IdCardTxt.setText(workStr);
        }
      }
    });
    return true;
  }

  /**
   * Only track 2 is used, with the same 20 character limit and event thread handling as a barcode;
   * tracks 1 and 3 and the encoding error are not read.
   */
  @Override
  public void notifyTrackRead(final String track1, final String track2, final String track3, String encodingError) {
    final String workStr = new String(track2);
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (workStr.length() > 20) {
          locUiToolkit.showErrorMessage("", Messages.getInstance().getString("TVEOperator.Kod_karty_kasjera_nie_moze_byc_dluzszy_niz_20_znakow"));
        } else {
          IdCardTxt.setText(workStr);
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

  /**
   * Stores the editor's profile list in profileList and returns the profile names in the same
   * order, so a selected index can be mapped back to its profile.
   */
  private String[] newProfileList() {
    profileList = this.operEdit.getOperatorProflieList();
    String[] profileName = new String[profileList.length];
    for (int k = 0; k < profileName.length; k++) {
      profileName[k] = profileList[k].getProfileName();
    }
    return profileName;
  }

  /**
   * Re-reads the offline property into the two labels. It is reached only from the offline panel
   * buttons, which exist only when create replaced those labels with displayed ones.
   */
  private void refresh() {
    if (this.operEdit.getPosOfflineProperty().isOffline()) {
      this.offlineKasjer.setText(Messages.getInstance().getString("TVEOperator.TAK"));
      this.offlinePos.setText(this.operEdit.getPosOfflineProperty().getPosName());
    } else {
      this.offlineKasjer.setText(Messages.getInstance().getString("TVEOperator.NIE"));
      this.offlinePos.setText("");
    }
    this.locCont.repaint();
  }

  /**
   * Opens the POS list dialog bound to the operator's offline property, using the accept key for
   * two roles, then refreshes the labels from whatever the property now holds.
   */
  private void wybierzKase() {
    IVisualEditor editor = TVEPosFactory.createPosListEditorDialog(this.locUiToolkit, this.operEdit.getPosOfflineProperty(), this.locStdAcceptAll, this.locStdCancel, this.locStdAcceptAll,
        this.locCfg.getKeyCursorUp(), this.locCfg.getKeyCursorDown(), this.locCfg.getTableFont(), this.locCfg.getIconYes(), this.locCfg.getIconCancel(), this.locCfg.getLabelFont(),
        this.locCfg.getTextFieldFont());
    this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(editor, true);
    this.refresh();
  }

  /**
   * After confirmation the POS assignment is cleared in the editor; it is saved only when accept
   * commits.
   */
  private void usunKase() {
    IUiToolkit.AnswerType answ = this.locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperator.Pytanie"), Messages.getInstance().getString("TVEOperator.Czy_usunac_powiazanie_z_kasa") + " ?");
    if (answ != IUiToolkit.AnswerType.YES) {
      return;
    }
    this.operEdit.getPosOfflineProperty().setNullValue();
    this.refresh();
  }

  private void showNotEditableMessage() {
    this.locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEOperator.Edycja_zablokowana"), Messages.getInstance().getString("TVEOperator.Nie_mozna_edytowac_listy_operatorow"));
  }

  /**
   * Null checks allow a call before create. Cancel, the login change button, the identifier,
   * passwords, card code, first name and description are never touched here, so cancelling always
   * stays available.
   */
  private void enableDisable(boolean enable) {
    if (this.okBtn != null) {
      this.okBtn.setEnabled(enable);
    }
    if (this.cashierNoSpinner != null) {
      this.cashierNoSpinner.setEnabled(enable);
    }
    if (this.NazwiskoTxt != null) {
      this.NazwiskoTxt.setEditable(enable);
    }
    if (this.RolaCombo != null) {
      this.RolaCombo.setEnabled(enable);
    }
    if (this.LangCombo != null) {
      this.LangCombo.setEnabled(enable);
    }
    if (this.KierowcaCombo != null) {
      this.KierowcaCombo.setEnabled(enable);
    }
    if (this.PrepaidPassTxt != null) {
      this.PrepaidPassTxt.setEditable(enable);
    }
    if (this.PrepaidUserTxt != null) {
      this.PrepaidUserTxt.setEditable(enable);
    }
    if (this.ExtIdTxt != null) {
      this.ExtIdTxt.setEditable(enable);
    }
    if (this.clearOfflinePosBtn != null) {
      this.clearOfflinePosBtn.setEnabled(enable);
    }
    if (this.offlinePosBtn != null) {
      this.offlinePosBtn.setEnabled(enable);
    }
  }
}
