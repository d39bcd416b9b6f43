/*
 * Runs a bill-payment session in "2400" mode: addNextBill loops through reading a bill barcode,
 * authorizing it on the server through service.epos, settling the amount with the cashier and
 * closing the server transaction set, and each closed set is stored in trSet. The same trSet
 * supplies positions, the total, receipt printing and server-side cancellation. State moves from
 * ss_1Initialized to ss_2Active when the first bill is committed, to ss_3Accepted in acceptSession
 * and to ss_4Cancelled in cancelTransactionSet. printReceipts acts only after acceptSession, and
 * dropping a position anywhere goes through fun13TransactionSetRemove on the server.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reads the service's epos, eposSession, printer and eventJournal fields directly, so those must
 * be set on the service before bills are added or printed.
 */
class TPrepaidSessionBill2400 implements IPrepaidSession.IPrepaidSessionBill {
    
    final private TPrepaidServiceBillbird service;
    /**
     * addNextBill and isBillAllowed accept only ss_1Initialized and ss_2Active, so bills can be
     * added only before acceptance or cancellation.
     */
    private EPrepaidSessionState state = EPrepaidSessionState.ss_1Initialized;
    /**
     * Holds only bills whose server transaction set was closed successfully.
     */
    private TBillTransactionSet trSet = new TBillTransactionSet();
    
    TPrepaidSessionBill2400(TPrepaidServiceBillbird prepaidServiceBillbird) {
        this.service = prepaidServiceBillbird;
    }
    
    @Override
    public IPrepaidService getService() {
        return this.service;
    }

    @Override
    public void acceptSession(IPrepaidVisualAcceptanceListener visualAcceptance,
                              int consumerPaymentId,
                              EPrepaidSessionPayment[] sessionPaymentForm) throws EPrepaidException {
        // The payment arguments are not used; after a 500 ms pause the state becomes ss_3Accepted
        // whatever it was before, including ss_4Cancelled.
        visualAcceptance.showMessage("Akceptacja \"Moje Rachunki\" w trybie \"2400\"");
        TTools.sleep(500); 
        this.state = EPrepaidSessionState.ss_3Accepted;
    }

    @Override
    public void printReceipts(IPrepaidVisualAcceptanceListener visualAcceptance) throws EPrepaidException {
        // An initialized session has no committed bills, so it returns quietly; ss_2Active and
        // ss_4Cancelled are refused.
        if (this.state == EPrepaidSessionState.ss_1Initialized)
            return; 
        if (this.state != EPrepaidSessionState.ss_3Accepted)
            throw new EPrepaidException("Operacja niedozwolona");
        // The first pass prints the customer copies with reprint false; after the cashier confirms
        // tearing them off, the second pass prints every bill again with reprint true.
        printBills(visualAcceptance, false);
        visualAcceptance.waitForOk("\"Moje Rachunki\": oderwij wydruk dla klienta.");
        printBills(visualAcceptance, true);
    }

    public IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid(IPrepaidVisualEditorListener listener, IPrepaidInput input) {
        // This session handles bills only, so the editor is switched to its error state and null
        // is returned.
        showErrrorAndDisable(listener, new EPrepaidException("Operacja niedozwolona"));
        return null;
    }
    
     @Override
    public void cancelSession() {
        // Removes every bill on the server, empties trSet and sets ss_4Cancelled.
        cancelTransactionSet();
    }
    
    @Override
    public IPrepaidItem[] getPositions() {
        // The array is sized from getBillCount and filled by iterating trSet, so the count and the
        // iteration must agree.
        IPrepaidItem[] items = new IPrepaidItem[trSet.getBillCount()];
        int i = 0;
        for (IPrepaidItem item : trSet)
            items[i++] = item;
        return items;
    }
    
    @Override
    public EPrepaidSessionState getState() {
        return this.state;
    }

    @Override
    public INumber getTotalValue() {
        return this.trSet.getTotalValue();
    } 

    @Override
    public EPrepaidSessionType getType() {
       return EPrepaidSessionType.st_Bill;
    }
    
    @Override
    public boolean isBillAllowed() {
        if (this.state == EPrepaidSessionState.ss_1Initialized
            || this.state == EPrepaidSessionState.ss_2Active)
            return true;
        return false;
    }

    public boolean isPrepaidAllowed() {
        return false;
    }
   
    @Override
    synchronized public IPrepaidItem.IPrepaidItemBill[] addNextBill(final IPrepaidVisualEditorListener visualEditor) {
        visualEditor.lockEditor(true);
        visualEditor.barcodeReaderEnable(false);
        visualEditor.keyPadEnable(false);
        visualEditor.setMessage("Czekaj...");
        try {
            // Reset so that the returned array and closeEditor contain only the bills added during
            // this call.
            trSet.clearItemsAddedInThisNewBillSession();
            if (this.state != EPrepaidSessionState.ss_1Initialized
                && this.state != EPrepaidSessionState.ss_2Active) {
                    throw new EPrepaidException("Operacja niedozwolona");
            }
            // The authorization call reads posTID, cashierName and testMode from eposSession.
            if (this.service.eposSession == null)
                throw new EPrepaidException("Brak obiektu sesji. Komunikacja niemożliwa.");
            billProductsLoop(visualEditor);
            visualEditor.lockEditor(false);
            visualEditor.closeEditor(trSet.getItemsAddedInThisNewBillSession());
        } catch (EPrepaidException e) {
            // Any EPrepaidException, including the state and session checks above, cancels the
            // whole set, so bills committed in earlier calls are removed on the server as well.
            cancelTransactionSet();
            showErrrorAndDisable(visualEditor, e);
        } catch (EBillBirdCommunicationException e) {
            // A communication failure keeps the committed bills; the Close button then hands this
            // call's bills to the editor (see showErrrorAndDisable).
            showErrrorAndDisable(visualEditor, new EPrepaidException(e.getMessage(), e));
        } catch (EBillBirdSystemException e) {
            cancelTransactionSet();
            showErrrorAndDisable(visualEditor, new EPrepaidException(e.getMessage(), e));
        } catch (EBillBirdProtocolException e) {
            cancelTransactionSet();
            showErrrorAndDisable(visualEditor, new EPrepaidException(e.getMessage(), e));
        } catch (Throwable e) {
            cancelTransactionSet();
            showErrrorAndDisable(visualEditor, new EPrepaidException(e.getMessage(), e));
        }
        // Reached on success and on every error path, so the caller always gets trSet's list for
        // this call.
        return trSet.getItemsAddedInThisNewBillSession();   
    }

    /**
     * Each pass handles one barcode: authorize with fun24, fix the amount, change it with fun05 if
     * it differs, ask for acceptance, close with fun12 and record. It ends when the first prompt
     * gives nothing, or the next-bill prompt is cancelled or left empty.
     */
    private void billProductsLoop(IPrepaidVisualEditorListener visualEditor) 
            throws EBillBirdCommunicationException, EBillBirdSystemException,
                   EBillBirdProtocolException, EPrepaidException {
        IPrepaidVisualEditorListener.IEditAnswer editAnswer;
        TBillBirdUpperCommunication.IProductAuthorizationAnswer productAuthorizationAnswer = null;
        String stringQR = null;
        INumber nPaymentValue;
        INumber nAmount = TNumbersFactory.ZERO;
        INumber nInterest = TNumbersFactory.ZERO;
        INumber nCommission = TNumbersFactory.ZERO;
        INumber nTotal = TNumbersFactory.ZERO;
        boolean submit;
        IPrepaidVisualEditorListener.IEditAnswer acceptanceAnswer;
        while (true) {
            // Only the first barcode, or a retry after an unknown code, comes from askForBarcode;
            // later ones come from askForNextBarcode at the end of the pass.
            if (stringQR == null) {  // najpierw to, pozniej dopiero kolejne
                stringQR = askForBarcode(visualEditor);
                if (stringQR == null)
                    break;
            }
            // Cleared before each authorization so no id from the previous position is left in the
            // set.
            trSet.transactionSetId = -1;
            productAuthorizationAnswer = null;
            nPaymentValue = null;            
            visualEditor.setMessage("Czekaj...");
            try {
                productAuthorizationAnswer = service.epos.fun24ProductAuthorization(String.valueOf(service.eposSession.posTID), 0, service.eposSession.cashierName, 
                                                                                   service.eposSession.testMode, stringQR,
                                                                                   "", TBillBirdUpperCommunication.EBarcodeInputType.IT_BARCODE_READER);
            }
            catch (EBillBirdProtocolException e) {
                // Codes 401 and 405 mean the code was not recognized: after a one-second message,
                // stringQR is cleared and the loop asks again for a barcode. Other codes go to
                // addNextBill, which cancels the whole set.
                switch (e.getErrorCode())  {
                case 401:
                case 405:
                    productAuthorizationAnswer = null;
                    visualEditor.setMessage("Nie rozpoznano produktu o takim kodzie");
                    TTools.sleep(1000);
                    stringQR = null;  // czytaj ponownie
                    continue;
                default:
                    throw e;
                }                    
            }
            // Authorization opens a server transaction set even for a code that is not a bill, so
            // it is removed there; a null answer makes the rest of the pass skip to the next-bill
            // prompt.
            if (productAuthorizationAnswer.getServiceType() != TBillBirdUpperCommunication.IProductAuthorizationAnswer.ServiceId.BILL) {
                visualEditor.setMessage("Wprowadzony kod nie jest kodem rachunku!");
                service.epos.fun13TransactionSetRemove(productAuthorizationAnswer.getSessionKey(), productAuthorizationAnswer.getTransactionSetId());
                TTools.sleep(1000);             
                productAuthorizationAnswer = null;
                nPaymentValue = null;
            }
            // There are three cases: zero and not editable pays zero, nonzero and not editable
            // pays the server's amount in cents, and anything editable asks the cashier.
            if (productAuthorizationAnswer == null)
                ;  // skip
            else if (productAuthorizationAnswer.getOriginalAmount() == 0l
                     && productAuthorizationAnswer.isAmountEditable() == false) {
                nPaymentValue = TNumbersFactory.ZERO;
            }
            else if (productAuthorizationAnswer.getOriginalAmount() != 0L && !productAuthorizationAnswer.isAmountEditable()) {
                nPaymentValue = TNumbersFactory.createNumber(productAuthorizationAnswer.getOriginalAmount());
            } else {
                String informationLine = "\n\n";
                if (productAuthorizationAnswer.getOriginalAmount() != 0L) {
                    // The server sends cents, so for example 12345 is shown as 123.45.
                    INumber nDefaultPaymentValue = TNumbersFactory.createNumber(productAuthorizationAnswer.getOriginalAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
                    informationLine = "Domyślna kwota: " + nDefaultPaymentValue.toStringFormatted("0.00") + "\n\n";
                }                
                // Repeats while the cashier presses OK with empty, non-numeric or zero input; it
                // leaves only on Cancel or a nonzero number.
                do {
                    editAnswer = visualEditor.getAnswerText(productAuthorizationAnswer.getProductName() + " dla " + productAuthorizationAnswer.getBillerName() + "\n"
                                                                    + informationLine + "Wprowadź kwotę zapłaty lub naciśnij \"Anuluj\".",
                                                             false);                      
                } while (editAnswer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK && (editAnswer.getAsNumber() == null || editAnswer.getAsNumber().isZero()));

                if (editAnswer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    visualEditor.setMessage("Anulowano bieżącą pozycję");
                    // Declining the amount removes the server set; the null answer skips the
                    // commit below.
                    service.epos.fun13TransactionSetRemove(productAuthorizationAnswer.getSessionKey(), productAuthorizationAnswer.getTransactionSetId());
                    TTools.sleep(1000);
                    productAuthorizationAnswer = null;
                    nPaymentValue = TNumbersFactory.ZERO;
                }
                else
                    nPaymentValue = editAnswer.getAsNumber().multiply(TNumbersFactory.HUNDRED);  // we transmit it as cents
            }
            // Reset every pass so a skipped position carries no amounts from the previous one.
            nAmount = TNumbersFactory.ZERO;
            nInterest = TNumbersFactory.ZERO;
            nCommission = TNumbersFactory.ZERO;
            nTotal = TNumbersFactory.ZERO;
            if (productAuthorizationAnswer != null) {  // nie anulowano bieżącej pozycji
                visualEditor.setMessage("Czekaj...");
                // fun05 is called only when the amount differs from the authorized one, for
                // example 10000 authorized and 120.00 entered (12000). Its returned amount,
                // interest and commission then replace those from the authorization.
                if (nPaymentValue.asLong() != productAuthorizationAnswer.getAmount()) {
                    TBillBirdUpperCommunication.IChangeTransactionDataAnswer changeTransactionDataAnswer = service.epos.fun05ChangeTransactionData(productAuthorizationAnswer.getSessionKey(),
                                                            productAuthorizationAnswer.getTransactionId(), TBillBirdUpperCommunication.ETransactionChangeType.TC_AMOUNT,
                                                                                                            "", nPaymentValue.asLong(), 0L);
                    nAmount = TNumbersFactory.createNumber(changeTransactionDataAnswer.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
                    nInterest = TNumbersFactory.createNumber(changeTransactionDataAnswer.getInterest()).divideStd(TNumbersFactory.HUNDRED, 2);
                    nCommission = TNumbersFactory.createNumber(changeTransactionDataAnswer.getCommission()).divideStd(TNumbersFactory.HUNDRED, 2);
                } else {
                    nAmount = TNumbersFactory.createNumber(productAuthorizationAnswer.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
                    nInterest = TNumbersFactory.createNumber(productAuthorizationAnswer.getInterest()).divideStd(TNumbersFactory.HUNDRED, 2);
                    nCommission = TNumbersFactory.createNumber(productAuthorizationAnswer.getCommission()).divideStd(TNumbersFactory.HUNDRED, 2);
                }
                // For example 100.00 + 0.00 + 1.50 gives a total of 101.50 to show and record.
                nTotal = TNumbersFactory.sum(nAmount, nInterest, nCommission);
                acceptanceAnswer = askForValueAcceptance(nInterest, nCommission, nTotal, nAmount, visualEditor,
                                                                          productAuthorizationAnswer.getBillerName(), productAuthorizationAnswer.getProductName());
                visualEditor.setMessage("Czekaj...");
                if (acceptanceAnswer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    visualEditor.setMessage("Anulowano bieżącą pozycję");
                    // Rejecting the total removes the server set and skips the commit.
                    service.epos.fun13TransactionSetRemove(productAuthorizationAnswer.getSessionKey(), productAuthorizationAnswer.getTransactionSetId());
                    TTools.sleep(1000);
                    productAuthorizationAnswer = null;
                }
            }
            // Rób Commit
            if (productAuthorizationAnswer != null) {
                // Starts false so an exception from fun12 leaves the bill unrecorded.
                submit = false;
                try {
                    submit = service.epos.fun12TransactionSetClose(productAuthorizationAnswer.getSessionKey(), productAuthorizationAnswer.getTransactionSetId(), 
                                                                                TBillBirdUpperCommunication.EPaymentForm.PF_CASH);
                    if (!submit) {
                        // The bill is not recorded; the loop continues after the cashier confirms.
                        visualEditor.setMessage("Serwer odrzucił tę transakcję.\n\n\nSpróbuj może jeszcze raz...");
                        visualEditor.waitForOk();
                    }
                } catch (Exception e) {
                    // The error is logged and shown, then the set is removed on the server; a
                    // failed removal is only logged so the loop can go on.
                    service.eventJournal.logEvent(Level.SEVERE, "Błąd akceptacji (fun12TransactionSetClose)", e);
                    visualEditor.setMessage("Nie udało sie zaakceptować tej transakcji na serwerze!\n"
                                            + "Spróbuj nabić rachunek ponownie.\n"
                                            + "\"" + e.getMessage() + "\"");
                    visualEditor.waitForOk();
                    try { 
                        service.epos.fun13TransactionSetRemove(productAuthorizationAnswer.getSessionKey(), productAuthorizationAnswer.getTransactionSetId());
                    } catch (Exception e2) {
                        service.eventJournal.logEvent(Level.SEVERE, "Błąd anulacji (fun13TransactionSetRemove)", e2);
                    }
                }
                // Only a set the server confirmed closing enters trSet, and committing one is what
                // moves the session to ss_2Active.
                if (submit) {
                    trSet.addBillPosition(service.eposSession, productAuthorizationAnswer, 
                                          nAmount, nInterest, nCommission, nTotal);
                    this.state = EPrepaidSessionState.ss_2Active;
                }
                productAuthorizationAnswer = null;                  
                acceptanceAnswer = null;
            }
            // The prompt shows the running bill count and total; any non-empty text becomes the
            // next barcode and skips askForBarcode.
            IPrepaidVisualEditorListener.IEditAnswer nextAnswer = askForNextBarcode(visualEditor);
            if (nextAnswer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL)
                break; // koniec obslugi klienta   
            stringQR = nextAnswer.getAsText();
            if (stringQR.length() == 0)
                break;  // koniec obslugi klienta    
        }
    }

    /**
     * The reader is enabled only while this prompt waits. It returns null on Cancel or empty
     * input, which ends the loop.
     */
    private String askForBarcode(IPrepaidVisualEditorListener visualEditor) {
        String stringQR = null;
        visualEditor.barcodeReaderEnable(true);
        IPrepaidVisualEditorListener.IEditAnswer editAnswer
                = visualEditor.getAnswerText("Wprowadź lub zeskanuj kod rachunku.", false);
        visualEditor.barcodeReaderEnable(false);
        if (editAnswer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK && editAnswer.getAsText().length() != 0)
            stringQR = editAnswer.getAsText();
        return stringQR;
    }

    private IPrepaidVisualEditorListener.IEditAnswer askForValueAcceptance(INumber nInterest,
                                                INumber nCommission,
                                                INumber nTotal,
                                                INumber nAmount,
                                                IPrepaidVisualEditorListener visualEditor,
                                                String billerName,
                                                String productName) {
        // Interest and commission appear only when nonzero, and the total only when at least one
        // of them does; for example 100.00 with a 1.50 fee reads "100.00 + 1.50 (opłata) = 101.50
        // zł".
        String strInterest = "";
        if (!nInterest.isZero())
            strInterest = String.format(" + %s (odsetki)", nInterest.toStringFormatted("0.00"));
        String strCommission = "";
        if (!nCommission.isZero())
            strCommission = String.format(" + %s (opłata)", nCommission.toStringFormatted("0.00"));
        String strTotal = "";
        if (strInterest.length() != 0 || strCommission.length() != 0)
            strTotal = " = " + nTotal.toStringFormatted("0.00");
        IPrepaidVisualEditorListener.IEditAnswer editAnswer = visualEditor.getAnswerYesNo(
                                                                    productName + " dla " + billerName + "\n"
                                                                    + "Do zapłaty:    " + nAmount.toStringFormatted("0.00") + strInterest + strCommission + strTotal + " zł.\n\n"
                                                                    + "Czy akceptujesz podaną kwotę zapłaty?");
        return editAnswer;
    }


    /**
     * Same prompt pattern as askForBarcode, but it returns the raw answer so the caller can tell
     * Cancel from empty text.
     */
    private IPrepaidVisualEditorListener.IEditAnswer askForNextBarcode(IPrepaidVisualEditorListener visualEditor) {
        visualEditor.barcodeReaderEnable(true);
        IPrepaidVisualEditorListener.IEditAnswer answer
                = visualEditor.getAnswerText("Razem rachunków: " + trSet.getBillCount() + "\n"
                                        + "Razem do zapłaty:     " + trSet.getTotalValue().toStringFormatted("0.00") +  " zł.\n\n"
                                        + "Wprowadź następny rachunek, lub naciśnij \"Anuluj\".", false);
        visualEditor.barcodeReaderEnable(false);
        return answer;
    }

    /**
     * i counts across all bills and goes up only after a successful print, so a retry shows the
     * same "(i z n)"; answering no to a retry moves on to the next bill without raising i.
     */
    private void printBills(IPrepaidVisualAcceptanceListener visualAcceptance,
                           boolean reprint) {
        boolean doAgain;
        int billCount = trSet.getBillCount();
        int i = 1;
        for (TBillItem billItem : trSet) {
            do {
                doAgain = false;
                visualAcceptance.showMessage(String.format("Trwa wydruk pokwitowania... (%d z %d)", i, billCount));
                try {
                    service.printer.printBill(billItem.getPrintable(reprint), reprint);
                    ++i; 
                } catch (Throwable e) {
                    doAgain = visualAcceptance.getYesNo("Błąd podczas wydruku.\n" + e.getMessage() + "\n\nCzy powtórzyć próbę?");
                }
            } while(doAgain);
        }
    }

    /**
     * Each server removal failure is logged and skipped so the rest are still tried; trSet is
     * emptied and the state set to cancelled whatever the server answered.
     */
    private void cancelTransactionSet() {
        for (TBillItem billItem : trSet) {
            try {
                service.epos.fun13TransactionSetRemove(billItem.getSessionKey(), billItem.getTransactionSetId());
            } catch (Throwable e) {
                service.eventJournal.logEvent(Level.SEVERE, "Błąd podczas anulowania transakcji na serwerze EPOS", e);
            }
        }
        trSet.clear();
        this.state = EPrepaidSessionState.ss_4Cancelled;
    }
    
    
    /**
     * Leaves the editor unlocked with only Close enabled. Pressing Close checks the cause: a
     * communication failure closes with this call's bills, or with nothing if there are none, and
     * anything else closes with the exception.
     */
    private void showErrrorAndDisable(final IPrepaidVisualEditorListener visualEditor, final EPrepaidException e) {
        visualEditor.btnDisableAll();
        visualEditor.barcodeReaderEnable(false);
        visualEditor.setMessage("Błąd podczas transakcji!\n"
                                    + e.getMessage());
        visualEditor.lockEditor(false);
        visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
                                        @Override
                                        public void actionPerformed(ActionEvent event) {
                                            if (e.getCause() instanceof EBillBirdCommunicationException) {
                                                TBillItem[] billItems = trSet.getItemsAddedInThisNewBillSession();
                                                if (billItems.length != 0)
                                                    visualEditor.closeEditor(billItems);
                                                else
                                                    visualEditor.closeEditor();
                                            } else
                                                visualEditor.closeEditor(e);
                                        }
                                    });
    }   
    
    @Override
    public void removeBill(String ean, INumber amount) throws EPrepaidException {
        try {
            for (TBillItem billItem : trSet) {
                // Matches the first bill with the same barcode and value; the method returns right
                // after removing it, so the loop never goes on over the changed set.
                if (billItem.getBarcode().equals(ean) && billItem.getValue().equals(amount)) {
                    // Removal on the server happens first; if it throws, the local position stays
                    // and the error is wrapped.
                    service.epos.fun13TransactionSetRemove(billItem.getSessionKey(), billItem.getTransactionSetId());
                    trSet.removeBillPosition(billItem);
                    return;
                }
            }
        } catch (Exception ex) {
            throw new EPrepaidException("Nie udało się usunąć pozycji rachunku", ex);
        }
        // Reached only when no position matched.
        throw new EPrepaidException("Na liście brak rachunku o kodzie " + ean);
    }

    public void removePrepaid(String msisdn) throws EPrepaidException {
        // Bill sessions hold no prepaid items, so this always fails.
        throw new EPrepaidException("Usunięcie prepaidu niemożliwe");
    }

    @Override
    public void removeAllBills() throws EPrepaidException {
        // Bulk removal is refused; bills can be dropped only one at a time through removeBill.
        throw new EPrepaidException("Nieprawidłowa operacja");
    }

    public void removeAllPrepaids() throws EPrepaidException {
        // Always refused, as in removePrepaid.
        throw new EPrepaidException("Nieprawidłowa operacja");
    }
    
}
