/*
 * Collects utility bills by barcode through an editor dialog, registers each one with a remote
 * bill-payment service through the numbered calls on service.epos, and keeps them in a
 * TBillTransactionSet. The state moves from ss_1Initialized to ss_2Active when the first bill is
 * added, to ss_3Accepted when acceptSession closes the transaction set, and to ss_4Cancelled on
 * cancel or on most errors. printReceipts only prints once the session is accepted. All remote
 * calls share service.eposSession.sessionKey, and trSet.transactionSetId is nonzero only after a
 * remote transaction has been opened, which tells accept and cancel whether there is a remote set
 * to close or remove.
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
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 *
 * Implementuje obsługę sesji rachunków
 *
 */
class TPrepaidSessionBill implements IPrepaidSession.IPrepaidSessionBill {

  /**
   * Shared service object: supplies the remote client (epos), the operator login (eposSession),
   * the printer and the event journal.
   */
  private final TPrepaidServiceBillbird service;
  /**
   * Bills can be added only while this is ss_1Initialized or ss_2Active; printing requires
   * ss_3Accepted.
   */
  private pl.com.galnolix.prepaid.IPrepaidSession.EPrepaidSessionState state;
  /**
   * Holds the bill items and the remote transaction set id, where 0 means no remote transaction
   * was ever opened.
   */
  private TBillTransactionSet trSet;

  /**
   * A new session starts empty, with no remote set (id 0).
   */
  TPrepaidSessionBill(TPrepaidServiceBillbird service) {
    this.state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
    this.trSet = new TBillTransactionSet();
    this.service = service;
  }

  @Override
  public IPrepaidService getService() {
    return service;
  }

  /**
   * Does nothing when no remote set exists, so the state stays as it was. Otherwise it closes the
   * set as a cash payment and marks the session accepted. Any failure, including a missing login,
   * is rethrown as EPrepaidException.
   */
  @Override
  public void acceptSession(IPrepaidVisualAcceptanceListener visualAcceptance, int promo, EPrepaidSessionPayment[] pay) throws EPrepaidException {
    try {
      if (trSet.transactionSetId != 0) {
        visualAcceptance.showMessage("Akceptacja \"Moje Rachunki\" w trybie \"0400\"");
        service.epos.fun12TransactionSetClose(service.eposSession.sessionKey, trSet.transactionSetId, TBillBirdUpperCommunication.EPaymentForm.PF_CASH);
        state = EPrepaidSessionState.ss_3Accepted;
        visualAcceptance.showMessage("Czekaj...");
      }
    } catch (Exception e) {
      throw new EPrepaidException(e.getMessage(), e);
    }
  }

  @Override
  public void printReceipts(IPrepaidVisualAcceptanceListener visualAcceptance) throws EPrepaidException {
    // A session that never got a bill has nothing to print, so it returns quietly; any state other
    // than accepted is refused.
    if (state == IPrepaidSession.EPrepaidSessionState.ss_1Initialized) {
      return;
    } else if (state != IPrepaidSession.EPrepaidSessionState.ss_3Accepted) {
      throw new EPrepaidException("Operacja niedozwolona");
    }

    // The customer copies print first, then the operator confirms the tear-off, and only then are
    // the duplicates printed.
    printBills(visualAcceptance, false);
    visualAcceptance.waitForOk("\"Moje Rachunki\": oderwij wydruk dla klienta.");
    printBills(visualAcceptance, true);

  }

  /**
   * Bill sessions never accept prepaid items, so this shows the error in the editor and returns
   * null.
   */
  public IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid(final IPrepaidVisualEditorListener visualEditor, IPrepaidInput input) {

    showErrrorAndDisable(visualEditor, new EPrepaidException("Operacja niedozwolona"));

    return null;
  }

  @Override
  public void cancelSession() {
    // Removes the remote set, if there is one, and always leaves the session cancelled.
    cancelTransactionSet();
  }

  @Override
  public IPrepaidItem[] getPositions() {

    // The array is sized from getBillCount and filled by iterating trSet, so the two must agree on
    // the number of items.
    IPrepaidItem[] positions = new IPrepaidItem[trSet.getBillCount()];
    int i = 0;
    for (IPrepaidItem billItem : trSet) {
      positions[i++] = billItem;
    }
    return positions;
  }

  @Override
  public EPrepaidSessionState getState() {
    return state;
  }

  @Override
  public INumber getTotalValue() {
    return trSet.getTotalValue();
  }

  @Override
  public EPrepaidSessionType getType() {
    return EPrepaidSessionType.st_Bill;
  }

  @Override
  public boolean isBillAllowed() {
    // Once a session is accepted or cancelled, no more bills can be added.
    return (this.state == IPrepaidSession.EPrepaidSessionState.ss_1Initialized || this.state == IPrepaidSession.EPrepaidSessionState.ss_2Active);
  }

  public boolean isPrepaidAllowed() {
    return false;
  }

  /**
   * Obsługuje dodawanie pozycji rachunków
   */
  @Override
  public synchronized IPrepaidItem.IPrepaidItemBill[] addNextBill(final IPrepaidVisualEditorListener visualEditor) {

    // The editor stays locked while the loop runs. Each pass reads a barcode, unless the previous
    // prompt already supplied one, and opens a transaction if none is open. It then assigns the
    // product, settles the amount, asks for acceptance, and finally closes the transaction and
    // adds it to trSet.
    visualEditor.lockEditor(true);
    visualEditor.barcodeReaderEnable(false);
    visualEditor.keyPadEnable(false);
    visualEditor.setMessage("Czekaj...");

    String barcode;
    IPrepaidVisualEditorListener.IEditAnswer answ;
    IPrepaidVisualEditorListener.IEditAnswer valueApproveAns = null;
    try {

      // Resets the per-call list, so the editor and the return value get only the bills added
      // during this call.
      trSet.clearItemsAddedInThisNewBillSession();

      if ((this.state != IPrepaidSession.EPrepaidSessionState.ss_1Initialized) && (this.state != IPrepaidSession.EPrepaidSessionState.ss_2Active)) {
        throw new EPrepaidException("Operacja niedozwolona");
      } else if (service.eposSession == null) {
        throw new EPrepaidException("Operator nie jest zalogowany");
      }

      // A null transactionOpen means no remote transaction is open; a null barcode means the
      // operator must be prompted.
      TBillBirdUpperCommunication.ITransactionOpen transactionOpen = null;
      barcode = null;
      while (true) {
        if (barcode == null) {
          barcode = askForBarcode(visualEditor);
          if (barcode == null) {
            break;
          }
        }

        if (transactionOpen == null) {
          visualEditor.setMessage("Czekaj...");
          // Each bill gets its own transaction, and trSet.transactionSetId is taken from each open
          // answer.
          transactionOpen = service.epos.fun03TransactionOpen(service.eposSession.sessionKey);
          trSet.transactionSetId = transactionOpen.getTransactionSetId();
        }

        visualEditor.setMessage("Czekaj...");
        TBillBirdUpperCommunication.IAssignProductAnswer assignProductAnswer;
        try {
          assignProductAnswer = service.epos.fun04AssignProduct(service.eposSession.sessionKey, transactionOpen.getTransactionId(), barcode, "");

        } catch (EBillBirdProtocolException error) {
          // Codes 401 and 405 mean the product was not recognised: the operator sees a message for
          // one second and is prompted again. The open transaction is reused for the next barcode.
          // Any other protocol error reaches the outer catch, which cancels the whole set.
          if (error.getErrorCode() == 401 || error.getErrorCode() == 405) {
            visualEditor.setMessage("Nie rozpoznano produktu o takim kodzie");
            sleep(1000);
            barcode = null;
            continue;
          } else {
            throw error;
          }
        }

        if (assignProductAnswer.getServiceID() != TBillBirdUpperCommunication.IAssignProductAnswer.ServiceId.BILL) {
          //! Wprowadzony kod nie jest kodem rachunku
          visualEditor.setMessage("Wprowadzony kod nie jest kodem rachunku!");
          // Removes the transaction before throwing. The throw cancels the whole set, including
          // bills added earlier.
          service.epos.fun10TransactionRemove(service.eposSession.sessionKey, transactionOpen.getTransactionId());
          throw new EPrepaidException("Wprowadzony kod nie jest kodem rachunku");
        }

        INumber amountDueInGr;
        // The operator types the amount when the bill carries none or allows editing. An existing
        // amount is shown as a hint in złoty, e.g. 12345 gr shown as 123.45.
        if (assignProductAnswer.getOriginalAmount() == 0 || assignProductAnswer.isAmountEditable()) {
          String description = "\n\n";
          if (assignProductAnswer.getOriginalAmount() != 0) {
            INumber amountDue = TNumbersFactory.createNumber(assignProductAnswer.getOriginalAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
            description = amountDue.toStringFormatted("0.00") + "\n\n";
          }
          IPrepaidVisualEditorListener.IEditAnswer answ2;
          // Re-prompts while OK is pressed with an empty or zero amount.
          do {
            answ2 = visualEditor.getAnswerText(
                    assignProductAnswer.getProductName() + " dla " + assignProductAnswer.getBillerName() + "\n"
                    + description
                    + "Wprowadź kwotę zapłaty lub naciśnij \"Anuluj\".",
                    false);
          } while (answ2.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK
                  && (answ2.getAsNumber() == null || answ2.getAsNumber().isZero()));

          // Cancel drops the item only when the bill has no amount of its own. transactionOpen
          // then becomes null, so the amount and close steps below are skipped.
          if (answ2.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL
                  && assignProductAnswer.getOriginalAmount() == 0) {
            visualEditor.setMessage("Anulowano bieżącą pozycję");
            service.epos.fun10TransactionRemove(service.eposSession.sessionKey, transactionOpen.getTransactionId());
            transactionOpen = null;
            barcode = null;
            sleep(1000);
          }

          // Do zapłaty
          amountDueInGr = answ2.getAsNumber().multiply(TNumbersFactory.HUNDRED);
        } else {
          // A fixed amount is already in grosze and is used as is.
          amountDueInGr = TNumbersFactory.createNumber(assignProductAnswer.getOriginalAmount());
        }

        // These stay zero when the item was cancelled, and nothing is added in that case.
        INumber amount = TNumbersFactory.ZERO;
        INumber interest = TNumbersFactory.ZERO;
        INumber commission = TNumbersFactory.ZERO;
        INumber total = TNumbersFactory.ZERO;
        if (transactionOpen != null) {

          visualEditor.setMessage("Czekaj...");

          // If the grosze amount differs from the assigned one, call 5 changes it and returns the
          // recalculated amount, interest and commission. For example, an assigned 10000 with
          // 120.00 typed in gives 12000, which differs, so the change call is made.
          if (amountDueInGr.asLong() != assignProductAnswer.getAmount()) {
            // Jeśli doszło do zmiany kwoty rachunku Wywołanie funkcji 5
            TBillBirdUpperCommunication.IChangeTransactionDataAnswer changeTransactionDataAnswer = service.epos.fun05ChangeTransactionData(
                    service.eposSession.sessionKey,
                    transactionOpen.getTransactionId(),
                    TBillBirdUpperCommunication.ETransactionChangeType.TC_AMOUNT,
                    "",
                    amountDueInGr.asLong(),
                    0);

            // Converts grosze to złoty with two decimals, e.g. 12000 becomes 120.00.
            amount = TNumbersFactory.createNumber(changeTransactionDataAnswer.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
            interest = TNumbersFactory.createNumber(changeTransactionDataAnswer.getInterest()).divideStd(TNumbersFactory.HUNDRED, 2);
            commission = TNumbersFactory.createNumber(changeTransactionDataAnswer.getCommission()).divideStd(TNumbersFactory.HUNDRED, 2);
          } else {
            amount = TNumbersFactory.createNumber(assignProductAnswer.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
            interest = TNumbersFactory.createNumber(assignProductAnswer.getInterest()).divideStd(TNumbersFactory.HUNDRED, 2);
            commission = TNumbersFactory.createNumber(assignProductAnswer.getCommission()).divideStd(TNumbersFactory.HUNDRED, 2);
          }
          // For example, 120.00 + 0.00 interest + 1.50 commission gives a total of 121.50.
          total = TNumbersFactory.sum(amount, interest, commission);

          //wywołanie metody proszącej o akceptację kwoty
          valueApproveAns = askForValueAcceptance(interest, commission, total, amount, visualEditor, assignProductAnswer.getBillerName(), assignProductAnswer.getProductName());

          visualEditor.setMessage("Czekaj...");
          // Rejecting the amount removes only this transaction; the loop then goes on to the
          // next-barcode prompt.
          if (valueApproveAns.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
            visualEditor.setMessage("Anulowano bieżącą pozycję");
            service.epos.fun10TransactionRemove(service.eposSession.sessionKey, transactionOpen.getTransactionId());
            transactionOpen = null;
            barcode = null;
            sleep(1000);
          }
        }

        // Reached only for an item that was not cancelled: the transaction is closed remotely,
        // recorded locally, and the session becomes active.
        if (transactionOpen != null) {
          //Dodawanie pozycji do listy
          service.epos.fun08TransactionClose(service.eposSession.sessionKey, transactionOpen.getTransactionId());
          trSet.addBillPosition(service.eposSession, transactionOpen, assignProductAnswer, transactionOpen.getTransactionId(), amount, interest, commission, total);

          state = IPrepaidSession.EPrepaidSessionState.ss_2Active;
          transactionOpen = null;
          barcode = null;
        }
        // Cancel or empty text ends the loop. Otherwise the text becomes the barcode for the next
        // pass, which skips askForBarcode.
        answ = askForNextBarcode(visualEditor);
        if (answ.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
          break;
        }
        barcode = answ.getAsText();
        if (barcode.length() == 0) {
          break;
        }
      }

      visualEditor.lockEditor(false);

      // Closes the editor with the bills added in this call; earlier calls' bills stay in trSet.
      visualEditor.closeEditor(this.trSet.getItemsAddedInThisNewBillSession());

    } catch (EPrepaidException error) {
      // Any refused operation or rejected code cancels the whole remote set and the session, not
      // just the current bill.
      cancelTransactionSet();
      //! Błąd podczas transakcji
      showErrrorAndDisable(visualEditor, error);

    } catch (EBillBirdCommunicationException error) {
      // ! Błąd podczas próby komunikacji
      showErrrorAndDisable(visualEditor, new EPrepaidException(error.getMessage(), error));

    } catch (EBillBirdSystemException error) {
      // Communication failures leave the set and the state untouched. System errors, by contrast,
      // cancel everything like a refusal does.
      cancelTransactionSet();
      showErrrorAndDisable(visualEditor, new EPrepaidException(error.getMessage(), error));

    } catch (EBillBirdProtocolException error) {
      cancelTransactionSet();
      showErrrorAndDisable(visualEditor, new EPrepaidException(error.getMessage(), error));

    } catch (Throwable error) {
      cancelTransactionSet();
      showErrrorAndDisable(visualEditor, new EPrepaidException(error.getMessage(), error));
    }
    // Returned on both the success and the error paths.
    return trSet.getItemsAddedInThisNewBillSession();
  }

  /**
   * The barcode reader is enabled only while this prompt is open. Cancel or empty input returns
   * null, which ends the loop.
   */
  private String askForBarcode(IPrepaidVisualEditorListener visualEditor) {
    String barcode = null;
    visualEditor.barcodeReaderEnable(true);
    IPrepaidVisualEditorListener.IEditAnswer asw = visualEditor.getAnswerText("Wprowadź lub zeskanuj kod rachunku.", false);
    visualEditor.barcodeReaderEnable(false);

    if (asw.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK) {
      if (asw.getAsText().length() == 0) {
        barcode = null;
      } else {
        barcode = asw.getAsText();
      }
    }
    return barcode;
  }

  /**
   * The interest and fee parts appear only when they are nonzero, and the "= total" part only when
   * at least one of them appears. For example: "100.00 + 1.50 (opłata) = 101.50 zł."
   */
  private IPrepaidVisualEditorListener.IEditAnswer askForValueAcceptance(INumber interest, INumber commission, INumber total, INumber amount, IPrepaidVisualEditorListener visualEditor, String billerName, String productName) {

    String interestFormatted = "";
    if (!interest.isZero()) {
      interestFormatted = String.format(" + %s (odsetki)", interest.toStringFormatted("0.00"));
    }

    String commissionFormatted = "";
    if (!commission.isZero()) {
      commissionFormatted = String.format(" + %s (opłata)", commission.toStringFormatted("0.00"));
    }

    String fullFormatted = "";
    if (interestFormatted.length() != 0 || commissionFormatted.length() != 0) {
      fullFormatted = " = " + total.toStringFormatted("0.00");
    }

    return visualEditor.getAnswerYesNo(productName + " dla " + billerName + "\n"
            + "Do zapłaty:    " + amount.toStringFormatted("0.00") + interestFormatted + commissionFormatted + fullFormatted + " zł.\n\n"
            + "Czy akceptujesz podaną kwotę zapłaty?");
  }

  private IPrepaidVisualEditorListener.IEditAnswer askForNextBarcode(IPrepaidVisualEditorListener visualEditor) {
    // Shows the running count and total from trSet so the operator can decide whether to add more.
    return visualEditor.getAnswerText("Razem rachunków: " + this.trSet.getBillCount() + "\n"
            + "Razem do zapłaty:     " + this.trSet.getTotalValue().toStringFormatted("0.00") + " zł.\n\n"
            + "Wprowadź następny rachunek, lub naciśnij \"Anuluj\".", false);
  }

  /**
   * Each bill is retried for as long as the operator answers yes after a failure. position
   * advances only after a successful print, so a skipped bill's number is reused for the next one.
   */
  private void printBills(IPrepaidVisualAcceptanceListener visualAcceptance, boolean duplicate) {

    int num = trSet.getBillCount();
    int position = 1;
    for (TBillItem bill : trSet) {
      boolean printBill;
      do {
        printBill = false;
        visualAcceptance.showMessage(String.format("Trwa wydruk pokwitowania... (%d z %d)", position, num));
        try {
          service.printer.printBill(bill.getPrintable(duplicate), duplicate);
          position++;
        } catch (Throwable error) {
          printBill = visualAcceptance.getYesNo("Błąd podczas wydruku.\n" + error.getMessage() + "\n\n"
                  + "Czy powtórzyć próbę?");
        }
      } while (printBill);
    }

  }

  /**
   * Used for one-second pauses that keep messages readable; an interruption just ends the pause
   * early.
   */
  private void sleep(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException ex) {
    }
  }

  private void cancelTransactionSet() {

    // The id and session key are read before trSet is cleared. Remote removal happens only when a
    // set was opened, and its failure is logged rather than thrown, so the state always ends up
    // cancelled.
    int myTransactionSetId = trSet.transactionSetId;
    // operator may not be logged in
    String sessionKey = service.eposSession != null ? service.eposSession.sessionKey : null;

    this.trSet.clear();

    if (myTransactionSetId != 0) {
      try {
        service.epos.fun13TransactionSetRemove(sessionKey, myTransactionSetId);
      } catch (Exception ex) {
        service.eventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
      }
    }

    state = IPrepaidSession.EPrepaidSessionState.ss_4Cancelled;
  }

  /**
   * Leaves the editor showing the error with only the Close button active. Closing passes the
   * error on, unless its cause is a communication failure, in which case the editor closes without
   * it.
   */
  private void showErrrorAndDisable(final IPrepaidVisualEditorListener visualEditor, final EPrepaidException error) {
    visualEditor.btnDisableAll();
    visualEditor.barcodeReaderEnable(false);
    visualEditor.setMessage("Błąd podczas transakcji!\n" + error.getMessage());
    visualEditor.lockEditor(false);
    visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        if (!(error.getCause() instanceof EBillBirdCommunicationException)) {
          visualEditor.closeEditor(error);
        } else {
          visualEditor.closeEditor();
        }
      }
    });

  }

  /**
   * Matches the first item with an equal barcode and value. The stored transaction id is a string
   * parsed to int. Remote removal comes before local removal, so a failed call leaves trSet
   * unchanged. Any exception, including a failed parse, is wrapped; no match throws.
   */
  @Override
  public void removeBill(String barcode, INumber amount) throws EPrepaidException {
    try {
      for (TBillItem bi : this.trSet) {
        if (bi.getBarcode().equals(barcode) && bi.getValue().equals(amount)) {
          service.epos.fun10TransactionRemove(service.eposSession.sessionKey, Integer.parseInt(bi.getTransactionId()));
          this.trSet.removeBillPosition(bi);
          return;
        }
      }
    } catch(Exception e) {
      throw new EPrepaidException("Nie udało się usunąć pozycji rachunku", e);
    }
    throw new EPrepaidException("Na liście brak rachunku o kodzie " + barcode);
  }

  /**
   * Prepaid items are never present in a bill session, so removal always fails.
   */
  public void removePrepaid(String phoneNumber) throws EPrepaidException {
    throw new EPrepaidException("Usunięcie prepaidu niemożliwe");
  }

    /**
     * Closes the remote connection when the JVM finalizes this object, which happens at no fixed
     * time.
     */
    @Override
    public void finalize() {
        service.epos.closeConnection();
    }

    /**
     * Bulk removal is always refused; bills are removed one by one with removeBill.
     */
    @Override
    public void removeAllBills() throws EPrepaidException {
        throw new EPrepaidException("Nieprawidłowa operacja");
    }

    public void removeAllPrepaids() throws EPrepaidException {
        throw new EPrepaidException("Nieprawidłowa operacja");
    }

}
