package pl.com.galnolix.retail.customersui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.TVETextFieldEdit;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomerCardEditor;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.TCustomerBankAccount;
import pl.com.galnolix.retail.customers.TCustomerBankAccountListEditor;

/**
 * Visual editor for one customer. The add, edit and remove listeners act on the table of the
 * selected tab. Any tab other than license plates, bank accounts or authorised persons, or a null
 * tab pane, falls through to the card table.
 */
public class TVECustomer implements IVisualEditor {

    protected ICustomerEditor custEditor = null;
    protected JTable Kartytbl = null;
    protected JTable kontaBankowetbl = null;
    protected JTable licensePlateTbl = null;
    protected JTable carDriverNameTbl = null;
    protected JTabbedPane locTabPan = null;
    protected IVirtualKey locStdCancel = null;
    protected IVirtualKey locStdOk = null;
    protected IUiToolkit locUiToolkit = null;
    protected IVECustomerListConfig locConfig = null;
    /**
     * Kept at editor level. The add and edit listeners carry their own copy, which is what gets
     * passed to the card editor.
     */
    private boolean customerCardWithLetters = false;
    /**
     * Optional. When null, card changes are applied without being recorded.
     */
    private TMonChangeSet locMonChangeset = null;
    private boolean supportCustomerAccount = false;
    private JCheckBox cbIsRetailCustomer = new JCheckBox();
    private JPanel tabLicensePlate = null;
    private JPanel tabCarDriver = null;
    private JPanel tabBankAccount = null;

    /**
     * Removes or marks for removal the selected row of the active tab. With no selected row, the
     * table is only refreshed.
     */
    private class TRemoveAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabLicensePlate)) {
                String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_numer_rejestracyjny");
                if (licensePlateTbl.getSelectedRow() >= 0) {
                    if (!isAllowRemoveLicensePlate()) {
                        return;
                    }
                    try {
                        msg = msg + custEditor.getLicensePlateListDef().licensePlateGetNumberOrg(licensePlateTbl.getSelectedRow());
                        msg = msg + " ?";

                        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                            return;
                        }

                        // With customer accounts the plate is only marked for removal. Otherwise
                        // it is removed from the list at once.
                        if (supportCustomerAccount) {
                            custEditor.getLicensePlateListDef().licensePlateToRemove(licensePlateTbl.getSelectedRow());
                        } else {
                            custEditor.getLicensePlateListDef().licensePlateRemove(licensePlateTbl.getSelectedRow());
                        }
                    } catch (ECustomerException ex) {
                        // Failures are only printed. The buttons and table are still refreshed
                        // below, so the row stays visible if nothing changed.
                        ex.printStackTrace();
                    }
                }
                enableOrDisabledLicensePlateButtons();
                licensePlateTbl.revalidate();
                licensePlateTbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabBankAccount)) {
                String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_konto_bankowe");
                if (kontaBankowetbl.getSelectedRow() >= 0) {
                    try {
                        msg = msg + "\n";
                        msg = msg + custEditor.getBankAccountListDef().bankAccountGetNrKonta(kontaBankowetbl.getSelectedRow());
                        msg = msg + " ?";

                        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        // Bank accounts are always marked for removal, whatever
                        // supportCustomerAccount is set to.
                        custEditor.getBankAccountListDef().bankAccountToRemove(kontaBankowetbl.getSelectedRow());
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                kontaBankowetbl.revalidate();
                kontaBankowetbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabCarDriver)) {
                String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_osobeupowazniona");
                if (carDriverNameTbl.getSelectedRow() >= 0) {
                    try {
                        msg = msg + custEditor.carDriverNameGet(carDriverNameTbl.getSelectedRow());
                        msg = msg + " ?";

                        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                            return;
                        }
                        custEditor.carDriverNameRemove(carDriverNameTbl.getSelectedRow());
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                carDriverNameTbl.revalidate();
                carDriverNameTbl.repaint();
            } else {
                if (Kartytbl.getSelectedRow() >= 0) {
                    try {
                        // With customer accounts a card is invalidated rather than deleted. A card
                        // that is already disabled or invalidated is refused before any question
                        // is asked.
                        if (supportCustomerAccount) {
                            if (custEditor.getCardListDef().isDisabled(Kartytbl.getSelectedRow())
                                    || custEditor.getCardListDef().isInvalidated(Kartytbl.getSelectedRow())) {
                                locUiToolkit.showErrorMessage(
                                        Messages.getInstance().getString("TVECustomer.Karta_nie_moze_zostac_powtornie_uniewazniona2"),
                                        Messages.getInstance().getString("TVECustomer.Karta_nie_moze_zostac_powtornie_uniewazniona"));
                                return;
                            }
                            // Confirmation is asked only when both the customer and the card
                            // already have ids. A card not yet saved, or one on a new customer, is
                            // dropped without a question.
                            if (!custEditor.getId().isNull()) {
                                if (!custEditor.getCardListDef().getCardId(Kartytbl.getSelectedRow()).isNull()) {
                                    String msg = Messages.getInstance().getString("TVECustomer.Czy_napewno_chcesz_uniewaznic_karte");
                                    msg = msg + custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow()).getCardCode() + "]. ";
                                    msg = msg + Messages.getInstance().getString("TVECustomer.Operacja_nieodwracalna_i_nastapi_po_zapisaniu_kontrahenta");

                                    if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            String msg = Messages.getInstance().getString("TVECustomer.Czy_na_pewno_usunac_kod");
                            msg = msg + custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow()).getCardCode();
                            if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomer.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                                return;
                            }
                        }
                        // The code is read before deleteItem, because afterwards the selected row
                        // index no longer points at this card. An empty new value marks the entry
                        // as a deletion.
                        if (locMonChangeset != null) {
                            locMonChangeset.addChange(custEditor.getCardListDef().getCardCode(Kartytbl.getSelectedRow()), "",
                                    TVECustomerFactory.TMonCustomerChangeTypes.cardCodeDelete);
                        }
                        custEditor.getCardListDef().deleteItem(Kartytbl.getSelectedRow());
                    } catch (ECustomerEditingException ex) {
                        ex.printStackTrace();
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
                Kartytbl.revalidate();
                Kartytbl.repaint();
            }
        }
    }

    /**
     * Opens an editor for the selected row of the active tab. With no selected row, nothing
     * happens.
     */
    private class TEditAction implements ActionListener {

        /**
         * Shadows the outer field of the same name. This value, given at construction, is the one
         * passed to the card editor.
         */
        private boolean customerCardWithLetters = false;

        public TEditAction(boolean customerCardWithLetters) {
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabLicensePlate)) {
                if (licensePlateTbl.getSelectedRow() >= 0) {
                    if (supportCustomerAccount) {
                        if (!isAllowEditLicensePlate()) {
                            return;
                        }
                        // false means editing an existing plate, identified by the selected row.
                        TVECustomerLicensePlate vecl = new TVECustomerLicensePlate(locUiToolkit, locConfig, custEditor.getCardListDef(),
                                custEditor.getLicensePlateListDef(), false, licensePlateTbl.getSelectedRow());
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vecl, true);
                    } else {
                        try {
                            // The field is prefilled with the current number. The list changes
                            // only if the dialog is accepted.
                            TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel,
                                    locConfig.getIconCancel(), locConfig.getTextFieldFont(),
                                    Messages.getInstance().getString("TVECustomer.Podaj_numer_rejestracyjny"), "",
                                    custEditor.getLicensePlateListDef().licensePlateGetNumberOrg(licensePlateTbl.getSelectedRow()), locConfig.useVirtualKeyboard());
                            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                            // A cancelled dialog leaves the plate unchanged.
                            if (vetf.getIsAccepted()) {
                                custEditor.getLicensePlateListDef().licensePlateSet(licensePlateTbl.getSelectedRow(), vetf.getText());
                            }
                        } catch (ECustomerException ex) {
                            ex.printStackTrace();
                        }
                    }
                    enableOrDisabledLicensePlateButtons();
                    licensePlateTbl.revalidate();
                    licensePlateTbl.repaint();
                }
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabBankAccount)) {
                // Same test as >= 0 in the other branches: -1 means no row is selected.
                if (kontaBankowetbl.getSelectedRow() > -1) {
                    TCustomerBankAccount ca = custEditor.getBankAccountListDef().bankAccountGetBank(kontaBankowetbl.getSelectedRow());
                    TCustomerBankAccountListEditor bankAccountListEditor = custEditor.getBankAccountListDef();
                    custEditor.getAbbrevName();
                    // EDIT with the selected account. The dialog works directly on the shared bank
                    // account list editor.
                    TVECustomerBankAccount vebacc = new TVECustomerBankAccount(locUiToolkit, bankAccountListEditor, EditorType.EDIT, supportCustomerAccount, ca);
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vebacc, true);
                    kontaBankowetbl.revalidate();
                    kontaBankowetbl.repaint();
                }
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabCarDriver)) {
                if (carDriverNameTbl.getSelectedRow() >= 0) {
                    try {
                        TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                                locConfig.getTextFieldFont(),
                                Messages.getInstance().getString("TVECustomer.Podaj_osobe_upowazniona"), "", custEditor.carDriverNameGet(carDriverNameTbl.getSelectedRow()), locConfig.useVirtualKeyboard());
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                        if (vetf.getIsAccepted()) {
                            custEditor.carDriverNameSet(carDriverNameTbl.getSelectedRow(), vetf.getText());
                        }
                        carDriverNameTbl.revalidate();
                        carDriverNameTbl.repaint();
                    } catch (ECustomerException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                if (Kartytbl.getSelectedRow() >= 0) {
                    try {
                        ICustomerCardEditor ce = custEditor.getCardListDef().getItemEditor(Kartytbl.getSelectedRow());
                        TVECustomerCard vea = new TVECustomerCard(locUiToolkit, ce, customerCardWithLetters, EditorType.EDIT, supportCustomerAccount,
                                custEditor.getCardListDef().isSupportMultipleCustomerAccounts());
                        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vea, true);
                        Kartytbl.revalidate();
                        Kartytbl.repaint();
                    } catch (ECustomerEditingException ex) {
                        locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECustomer.Informacja"), ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Adds a new entry to the list of the active tab. No row selection is needed.
     */
    private class TAddAction implements ActionListener {

        private boolean customerCardWithLetters = false;

        public TAddAction(boolean customerCardWithLetters) {
            this.customerCardWithLetters = customerCardWithLetters;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabLicensePlate)) {
                if (supportCustomerAccount) {
                    // true with index -1 means a new plate that has no row yet.
                    TVECustomerLicensePlate vecl = new TVECustomerLicensePlate(locUiToolkit, locConfig, custEditor.getCardListDef(),
                            custEditor.getLicensePlateListDef(), true, -1);
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vecl, true);
                } else {
                    TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel,
                            locConfig.getIconCancel(), locConfig.getTextFieldFont(),
                            Messages.getInstance().getString("TVECustomer.Podaj_numer_rejestracyjny"), "", "", locConfig.useVirtualKeyboard());
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                    // An empty text is still added if the dialog is accepted. Only a cancel skips
                    // it.
                    if (vetf.getIsAccepted()) {
                        custEditor.getLicensePlateListDef().licensePlateAdd(vetf.getText());
                    }
                }
                enableOrDisabledLicensePlateButtons();
                licensePlateTbl.revalidate();
                licensePlateTbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabCarDriver)) {
                TVETextFieldEdit vetf = new TVETextFieldEdit(locUiToolkit, locStdOk, locConfig.getIconYes(), locStdCancel, locConfig.getIconCancel(),
                        locConfig.getTextFieldFont(),
                        Messages.getInstance().getString("TVECustomer.Podaj_osobe_upowazniona"), "", "", locConfig.useVirtualKeyboard());
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vetf, true);
                if (vetf.getIsAccepted()) {
                    custEditor.carDriverNameAdd(vetf.getText());
                }
                carDriverNameTbl.revalidate();
                carDriverNameTbl.repaint();
            } else if ((locTabPan != null) && (locTabPan.getSelectedComponent() == tabBankAccount)) {
                TCustomerBankAccountListEditor bankAccountListEditor = custEditor.getBankAccountListDef();
                custEditor.getAbbrevName();
                // NEW is given no existing account, so null is passed.
                TVECustomerBankAccount vebacc = new TVECustomerBankAccount(locUiToolkit, bankAccountListEditor, EditorType.NEW, supportCustomerAccount, null);
                locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vebacc, true);
                kontaBankowetbl.revalidate();
                kontaBankowetbl.repaint();
            } else {
                // A false answer from the configuration blocks any new card before the list is
                // checked.
                if (!locConfig.isAddNewCustomerCard(true)) {
                    return;
                }
                // When multiple cards are not supported, the limit is one card. Any existing card,
                // of any state, blocks adding another.
                if (!custEditor.getCardListDef().isMultipleCustomerCardSupported()) {
                    if (custEditor.getCardListDef().getCount() > 0) {
                        locUiToolkit.showInfoMessageWithOkButton(Messages.getInstance().getString("TVECustomer.Informacja"),
                                Messages.getInstance().getString("TVECustomer.Klient_moze_miec_tylko_jedna_karte_rabatowa"));
                        return;
                    }
                }

                try {
                    ICustomerCardEditor ce = custEditor.getCardListDef().createNewItemEditor();
                    custEditor.getAbbrevName();
                    TVECustomerCard vea = new TVECustomerCard(locUiToolkit, ce, customerCardWithLetters, EditorType.NEW, supportCustomerAccount,
                            custEditor.getCardListDef().isSupportMultipleCustomerAccounts());
                    locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vea, true);
                    // Having at least one card forces the retail customer flag on. This code never
                    // turns it back off.
                    if (!cbIsRetailCustomer.isSelected() && (custEditor.getCardListDef().getCount() > 0)) {
                        cbIsRetailCustomer.setSelected(true);
                    }
                    if (locMonChangeset != null) {
                        // Recorded only if the new card editor reports a change. The old value is
                        // empty because the card did not exist before.
                        if (ce.isModified()) {
                            locMonChangeset.addChange("", ce.getCardCode(), TVECustomerFactory.TMonCustomerChangeTypes.cardCode);
                        }
                    }
                    Kartytbl.revalidate();
                    Kartytbl.repaint();
                } catch (ECustomerEditingException ex) {
                    locUiToolkit.showInfoMessageWithOkButton(Messages.getInstance().getString("TVECustomer.Informacja"), ex.getMessage());
                }
            }
        }
    }

    /**
     * Tells the bank account and card editors whether they work on an existing entry or a new one.
     */
    enum EditorType {

        EDIT,
        NEW
    }
}
