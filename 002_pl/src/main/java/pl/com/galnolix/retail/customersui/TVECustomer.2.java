package pl.com.galnolix.retail.customersui;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TSelectionWindowEditor;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.customers.IConsent;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.ICustomerPersonType;
import pl.com.galnolix.retail.customers.TCustomerPrinterProvider;
import pl.com.galnolix.retail.customers.tin.ETINException;
import pl.com.galnolix.retail.customers.tin.TTINService;
import pl.com.galnolix.retail.customers.tin.TTINValidate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVECustomer implements IVisualEditor {

    protected IVisualKeypad virtNumKeypad = null;
    protected Dimension locHintSize = null;
    protected IVisualEditorContainer locCont = null;
    protected ICustomerEditor custEditor = null;

	/**
	 * Swing edytowane texty.
	 */
	protected JTextField tfNip = new JTextField(3);
    protected JTextField tfPersonType = new JTextField(20);

    protected IUiToolkit locUiToolkit = null;
    protected IVECustomerListConfig locConfig = null;
    private boolean locIsEditable = true;
    private TTINService locTINService = null;
    private IVECustomerParams locCustomerParams = null;
    private TCustomerPrinterProvider locCustomerPrinterProvider;

    private JCheckBox cbIsCustomerIsTaxPayer = new JCheckBox();
    private TBIVatService.VatStatus[] vatStatusValue = {TBIVatService.VatStatus.NieZarejestrowany, 
        TBIVatService.VatStatus.ZarejestrowanyJakoCzynny, TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony};
    private JComboBox cmbVatStatus = new JComboBox(vatSatusName);

    private JCheckBox cbOsobaFizyczna = new JCheckBox();


    /**
     * Validation before saving, run in a fixed order: consents first, then NIP presence against
     * the VAT status and payer flags, then NIP format, VAT status and uniqueness. The first
     * failing rule returns false, so later dialogs are never shown.
     */
    private boolean isValid() {
    //sprawdzenie zgód
        if (cbOsobaFizyczna.isSelected()) {
            // Consents are checked only for a natural person. A new customer (null id) with a
            // missing required consent is always rejected; an existing one may be saved if the
            // user answers YES.
            if (custEditor.getRODOEditor().checkRequiredUnsingedConsent().size() > 0) {
                if (custEditor.getId().isNull()) {
                    locUiToolkit.showErrorMessage("Brak zgody wymaganej",
                            "Nie zaznaczono zgody wymaganej. Nie można zapisać nowego kontrahenta.");
                    return false;
                }
                IUiToolkit.AnswerType odp = locUiToolkit.showQuestion("Brak zgody wymaganej",
                        "Nie zaznaczono zgody wymaganej.\nCzy chcesz kontynuować zapis kontrahenta?");
                if (odp != IUiToolkit.AnswerType.YES) {
                    return false;
                }
            }
        }
        if (tfNip.getText().trim().isEmpty()) {
            // The combo's selected index is used directly as an index into vatStatusValue, so the
            // array must keep the same order as the combo's items.
            if (vatStatusValue[cmbVatStatus.getSelectedIndex()] == TBIVatService.VatStatus.ZarejestrowanyJakoCzynny
                || vatStatusValue[cmbVatStatus.getSelectedIndex()] == TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony) {
                locUiToolkit.showErrorMessage("Uwaga", "Czynny podatnik VAT musi posiadać numer NIP.");
                return false;
            }
            
            if (cbIsCustomerIsTaxPayer.isSelected() && cbOsobaFizyczna.isSelected() == false) {
                locUiToolkit.showErrorMessage("Uwaga", "Płatnik, który nie jest osobą fizyczną musi posiadać numer NIP.");
                return false;
            }

        } else {
            // The format check runs only when the parameters exist and the mode is WARNING or YES;
            // any other mode skips it.
            if (locCustomerParams != null && (locCustomerParams.getParamCheckTINCustomerType() == IVECustomerParams.CheckType.WARNING
                    || locCustomerParams.getParamCheckTINCustomerType() == IVECustomerParams.CheckType.YES)) { // sprawdzanie poprawności numeru NIP kontrahenta
                if (!checkNip()) {
                    return false;
                }
            }
            
            if (checkNipIsPL()) {
                if (cbOsobaFizyczna.isSelected() == false) {
                    if (!checkIsActiveTaxPayerVATBeforeSave()) {
                        return false;
                    }
                }
            } else { 
                // jeżeli NIP nie jest w formacie PL nie może kontrahent być czynnym podatnikiem VAT
                if (vatStatusValue[cmbVatStatus.getSelectedIndex()] != TBIVatService.VatStatus.NieZarejestrowany) {
                    locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"), 
                            Messages.getInstance().getString("TVECustomer.Pole_czynny_podatnik_VAT_moze_byz_zaznaczone_tylko_wtedy_gdy_NIP_jest_w_formacie_PL"));
                    cmbVatStatus.setSelectedIndex(0);
                }
            }

            if (!checkUniqueNip()) {
                return false;
            }
        }

        return true;
    }
    /**
     * Metoda sprawdza czy numer NIP jest prawidłowy.
     * Sprawdzane są numery oznaczone różnymi prefixami kraju.
     * @return true - jeżeli NIP jest OK false - jeżeli NIP jest nieprawidłowy
     */
    private boolean checkNip(){
        // Spaces are removed first. The check runs without hyphens and then, if that fails, with
        // them, so "123-456-78-90" and a hyphenated foreign number can both pass. Fewer than two
        // characters always counts as invalid.
        String nip = tfNip.getText().trim().replace(" ", "");
        if (nip.length()  >= 2) { // sprawdzamy tylko, gdy NIP ma co najmniej dwa znaki
            if (checkNip(nip.replace("-", ""))) { // sprawdzenie czy numer NIP jest prawidłowy bez nieprawidłowych znaków
                return true;
            }

            if (checkNip(nip)) {
                return true;
            }
        }       

        // In WARNING mode the user may accept an invalid NIP by answering YES. In any other mode
        // it is rejected with an error.
        if (locCustomerParams.getParamCheckTINCustomerType() == IVECustomerParams.CheckType.WARNING) {
            IUiToolkit.AnswerType odp = locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVECustomer.Bledny_numer_NIP"),
                Messages.getInstance().getString("TVECustomer.Numer_NIP_jest_nie_prawidlowy"));
            if (odp == IUiToolkit.AnswerType.YES) {
                return true;
            } else {
                return false;
            }
        }  else {
            locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomer.Bledny_numer_NIP"),
                Messages.getInstance().getString("TVECustomer.Numer_NIP_jest_nieprawidlowy"));
            return false;
        }
    }
    
    /**
     * Metoda sprawdza czy istnieje taki sam kontrahent z tym samym numerem NIP.
     * @return true - jeżeli nie ma takiego kontrahenta żeby można było bez przeszkód zapisać kontrahenta 
     * false - jest już zapisany kontrahent o takim samym numerze.
     */
    private boolean checkUniqueNip(){
        // The lookup uses the trimmed text as typed, spaces and hyphens included. YES asks before
        // saving, YES_BLOCK refuses the save, and any other value skips the check.
        if (tfNip.getText().trim().length() > 0 && (locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES
                || locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES_BLOCK)) { // sprawdzenie czy numer NIP jest unikalny
                                
            List<ICustomer> listCustomers = custEditor.checkExistsCustomerByTIN(tfNip.getText().trim());   // sprawdzanie czy istnieje takie płatnik o takim samym NIP
            if (listCustomers.size() > 0) {
                String title = "Nie unikalny numer NIP";
                String msg = "";
                
                if (listCustomers.size() == 1) { // tylko jeden kontrahent o takim numerze
                    ICustomer cust = listCustomers.get(0);
                    msg = "Istnieje już zapisany kontrahent z tym samym numerem NIP - "+cust.getName();                            
                } else {
                    msg = "Istnieją już zapisani kontrahenci z tym samym numerem NIP (";
                    for (ICustomer cust : listCustomers) { // powtarzanie listy kontrahentów 
                        msg += cust.getName()+", ";
                    }

                    // Removes the trailing ", " left by the loop, e.g. "(A, B, " becomes "(A, B"
                    // before ")" is added.
                    msg = msg.substring(0, msg.length() - 2);
                    msg += ")"; 
                }
                       
                if (locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES) { // zapis kontrahenta przy pytaniu
                    msg += ". Czy chcesz kontynuować?";                           
                    IUiToolkit.AnswerType answer = locUiToolkit.showQuestion(title, msg);
                    if (answer != IUiToolkit.AnswerType.YES) {
                        return false;
                    } 
                } else if (locCustomerParams.getParamCheckUniqueTINCustomer() == IVECustomerParams.CheckUniqueTIN.YES_BLOCK) { // zapis blokowany
                    msg += ". Zapis nie jest możliwy."; 
                    locUiToolkit.showErrorMessage(title, msg);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Obliczenie sumy kontrolnej numeru NIP.
     * @param nip - numer nip porównywany
     * @return true - jak numer ma właściwą sumę kontrolną
     */
    private boolean checkNip(String nip){
        String prefixCountyCode = nip.substring(0, 2);
        boolean isWorld = false;
        // isWorld means both leading characters are non-digits, i.e. the number starts with a
        // two-letter country prefix.
        if (Character.isDigit(prefixCountyCode.charAt(0)) == false && Character.isDigit(prefixCountyCode.charAt(1)) == false) {
            isWorld = true;
        }

        // PL means 12 characters starting with "pl" in any case, e.g. "PL1234567890", or 10
        // characters without a two-letter prefix. A 12-character PL number loses its prefix, so
        // only ten digits reach the checksum.
        boolean isPL = (nip.length() == 12 && prefixCountyCode.toLowerCase().equals("pl") 
                        || nip.length() == 10 && isWorld == false);

        if (isPL) { // sprawdzenie czy NIP nie ma nieprawidłowych znaków
            if (nip.length() == 12) {
                nip = nip.substring(2);
            }

            if (nip.matches("^[0-9]{10}$") && TTINValidate.checkTIN_PL(nip)) { // weryfikacja prawidłowości numeru NIP dla Polski
                return true;
            }
        } 

        // A prefixed number that is not a valid-length PL number, including "pl" with the wrong
        // length, goes to the TIN service with the prefix split off. Without a service, or on any
        // exception, the result is false.
        if (isWorld && isPL == false) {
            if (locTINService != null) {
                nip = nip.substring(2, nip.length());
                try {
                    return locTINService.checkTIN(nip, prefixCountyCode);
                } catch (ETINException ex) {
                    locUiToolkit.getLog().logEvent(Level.INFO, ex.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Metoda sprawdza czy format NIP jest zgodny ze wzorcem NIP PL.
     */
    private boolean checkNipIsPL() {
        String nip = tfNip.getText().trim();
        return TTools.checkNip(nip);
    }
    /**
     * Metoda przekierowywuje żądanie pobrania przez webservis aktualnych danych 
     * o kontrahencie po NIP do metody wywołującej tę funkcję.
     */
    protected void fillCustomerDataFromWS() {        
        // Tests the raw text length, so whitespace-only input passes here and is left to the PL
        // format check.
        if (tfNip.getText().length() == 0) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVECustomer.Pole_Nip_nie_moze_byc_puste"), 
                    Messages.getInstance().getString("TVECustomer.Pole_Nip_nie_moze_byc_puste"));
            return;
        }
        
        if (!checkNipIsPL()) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad"), 
                    Messages.getInstance().getString("TVECustomer.NIP_nie_zgodny_z_obowiazujacym_formatem_aktualizacja_danych_z_CEIDG_GUS_dozwolona"));
            return;
        }
        
        String taskName = Messages.getInstance().getString("TVECustomer.Aktualizacja_danych_kontrahenta_z_serwisu_CEIDG");
        // The worker thread is started before block(), which holds the caller until the operation
        // ends or the user aborts. An abort is only printed.
        TUiBlockingListener uiBlockingListener = locUiToolkit.createBlockingProgressDialog(taskName, 0, true, true, false, true);
        TGetBusinessInfoRun getBussinessInfoRun = new TGetBusinessInfoRun(uiBlockingListener);
        Thread thread = new Thread(getBussinessInfoRun);
        thread.setName("TGetBusinessInfoRun");
        thread.start();
        try {
            uiBlockingListener.block();
        } catch (EBlockingOperationAborted ex) {
            ex.printStackTrace();
        }
        
    }
    /**
     * Wyświetlenie formatki ze zgodami.
     */
    private void showConsentCustomer() {    
        // The consent form needs at least one assigned person type and at least one consent for
        // those types.
        if (custEditor.getRODOEditor().getCustomerPersonType().length == 0) {
            locUiToolkit.showErrorMessage("Brak przypisanego typu osoby fizycznej",
                    "Brak przypisanego typu osoby fizycznej");
            return;
        } else if (custEditor.getRODOEditor().getConsentListEdit().length == 0) {
            locUiToolkit.showErrorMessage("Brak zgód", "Brak zgód przypisanych do typu osoby");
            return;
        }
        TVECustomerConsent veCustomerConsent = new TVECustomerConsent(locConfig, locUiToolkit, custEditor, locIsEditable, locCustomerPrinterProvider);
        locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(veCustomerConsent, true);
    }    
    /**
     * Wyświetlenie formatki do edycji typów osoby fizycznej.
     */
    private void showPersonType() {
        ICustomerPersonType[] customerPersonType = custEditor.getRODOEditor().readAvailableCustomerPersonType();
        
        if (customerPersonType.length == 0) {
            locUiToolkit.showErrorMessage("Brak osób fizycznych", "Brak dostępnych typów osób fizycznych");
            return;
        } else {
            ICustomerPersonType[] customerPersonTypes = custEditor.getRODOEditor().getCustomerPersonType();
            // The customer's current person types are passed as preselected ids. Options are [id,
            // name] pairs from the available types.
            String[] selected = new String[customerPersonTypes.length];
            for (int i = 0; i < customerPersonTypes.length; i++)
                selected[i] = customerPersonTypes[i].getId().toString();

            List<String[]> lOptions = new ArrayList<>();
            for (ICustomerPersonType customerPersonTypeIter : customerPersonType) {
                lOptions.add(new String[] { customerPersonTypeIter.getId().toString(), customerPersonTypeIter.getName()});
            }

            String[][] options = lOptions.toArray(new String[lOptions.size()][]);
            boolean isRequired = false;
            // Selection is required for a new customer, or when isPerson is null or false.
            if (custEditor.getId().isNull() || custEditor.isPerson() == null || !custEditor.isPerson()) {
                isRequired = true;
            }
            TSelectionWindowEditor selectionWindow = new TSelectionWindowEditor(locUiToolkit, options, selected, false, false,
                "Typy osób fizycznych", "Typy osób fizycznych", locConfig.getKeyDelete(), locConfig.getKeyAcceptAll(), locConfig.getKeyCancel(),
                locConfig.getKeyInsert(), locConfig.getIconAdd(), locConfig.getIconClearConditions(), locConfig.getIconYes(), locConfig.getIconCancel(), isRequired);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(selectionWindow, false);
            if (selectionWindow.isPotwierdzono()) {
                List<ICustomerPersonType> lSelectedCustomerPersonType = new ArrayList<>();
                // Selected keys are mapped back to the available types by id string. Keys that
                // match nothing are dropped.
                for (String selIter : selectionWindow.getSelectedKeys()) {
                    for (ICustomerPersonType customerPersonTypeIter : customerPersonType) {
                        if (customerPersonTypeIter.getId().toString().equals(selIter)) {
                            lSelectedCustomerPersonType.add(customerPersonTypeIter);
                            break;
                        }
                    }
                }
                
                // Changing person types clears the consents to write. An empty array is set,
                // applied, and then the temporary list is reset to null.
                custEditor.getRODOEditor().setTmpConsentToWrite(new IConsent[0]);
                custEditor.getRODOEditor().setConsentToWrite();
                custEditor.getRODOEditor().setTmpConsentToWrite(null);
                
                // Only the temporary person-type list is updated here. The text field is refreshed
                // from the editor so it shows what will be saved.
                custEditor.getRODOEditor().setTmpCustomerPersonTypeToWrite(lSelectedCustomerPersonType.toArray(new ICustomerPersonType[lSelectedCustomerPersonType.size()]));
                tfPersonType.setText(custEditor.getRODOEditor().getCustomerPersonTypeAsString());
            }
        }
    }
                                           
    /**
     * Uruchamia w osobnym wątku sprawdzenie statusu podatnika VAT.
     */
    protected void checkIsActiveTaxPayerVAT() {        
        String taskName = Messages.getInstance().getString("TVECustomer.Sprawdzanie_statusu_podatnika_VAT");
        TUiBlockingListener uiBlockingListener = locUiToolkit.createBlockingProgressDialog(taskName, 0, true, true, false, true);
        TCheckIsActiveTaxPayerVatRun checkIsActiveTaxPayerVatRun = new TCheckIsActiveTaxPayerVatRun(uiBlockingListener);
        Thread thread = new Thread(checkIsActiveTaxPayerVatRun);
        thread.setName("CheckIsActiveTaxPayerVATThread");
        thread.start();
        try {
            uiBlockingListener.block();
        } catch (EBlockingOperationAborted ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uruchamia w osobnym wątku sprawdzenie statusu podatnika VAT przed zapisem.
     * @return true - jeżeli zapis kontrahenta został zaakceptowany
     */
    protected boolean checkIsActiveTaxPayerVATBeforeSave() {   
        String taskName = Messages.getInstance().getString("TVECustomer.Sprawdzanie_statusu_podatnika_VAT");
        TUiBlockingListener uiBlockingListener = locUiToolkit.createBlockingProgressDialog(taskName, 0, true, true, false, true);
        TCheckIsActiveTaxPayerVatBeforeSaveRun checkIsActiveTaxPayerVatRun = new TCheckIsActiveTaxPayerVatBeforeSaveRun(uiBlockingListener);
        Thread thread = new Thread(checkIsActiveTaxPayerVatRun);
        thread.setName("CheckIsActiveTaxPayerVATBeforeSav");
        thread.start();
        try {
            uiBlockingListener.block();
        } catch (EBlockingOperationAborted ex) {
            ex.printStackTrace();
        }
        // Read only after block() returns. On abort the exception is only printed and the field's
        // current value is returned.
        return checkIsActiveTaxPayerVatRun.isAccepted;
    }
    
    @Override
    public void cancel(boolean bln) throws EVisualEditingException {
    	// Only an editable editor asks for confirmation. Any answer but YES keeps it open with its
    	// changes.
    	if (locIsEditable) {
    		if (locUiToolkit.showQuestion(
    			Messages.getInstance().getString("TVECustomer.Pytanie"),
    			Messages.getInstance().getString("TVECustomer.Czy_rezygnujesz_z_wprowadzonych_zmian")) != IUiToolkit.AnswerType.YES) {
    			return;
    		}
    	}

    	custEditor.cancelChanges();

    	if (locCont != null) {
    		locCont.close();
    	}
    	
    	// After cancel the editor and container are released, so focus navigation and further
    	// edits must not be used on this instance.
    	custEditor = null;
    	locCont = null;
        
        clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        if (locHintSize != null) {
            return locHintSize;
        }
        // No default size exists, so the editor must have locHintSize set before it is shown.
        throw new EVisualEditingException("");
    }

    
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

    protected void onBtnUp() {
        // Moves focus and retargets the virtual keypad so its input goes to the newly focused
        // field. locCont must not be null, which it is after cancel.
        Component newFocus = locCont.prevFocus();
        virtNumKeypad.setTargetComponent(newFocus);
    }

    protected void onBtnDown() {
        Component newFocus = locCont.nextFocus();
        virtNumKeypad.setTargetComponent(newFocus);
    }

}
