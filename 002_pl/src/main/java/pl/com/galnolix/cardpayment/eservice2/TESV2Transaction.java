/*
 * Drives one card-terminal operation for the POS editor: a sale or refund, a day-end report, or a
 * reprint of the last transaction, chosen in executePayment by the editor's direction. Each flow
 * polls the terminal status through service.terminal and reacts to each state. Along the way it
 * pulls pending batch reports, answers terminal queries through the visual editor, and, in the
 * sale and last-transaction flows, cancels the terminal when it is in some other state. Results
 * reach the editor through its acceptance, session, decline-message and account setters. Receipts
 * go through service.printer, which is released with freePrinter before printing. executePayment
 * disposes the terminal in its finally block, so each call ends the terminal session whatever the
 * outcome.
 */
package pl.com.galnolix.cardpayment.eservice2;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Keeps only two final references; each operation's progress is read back from the terminal
 * through status polls rather than stored in fields of this class.
 */
final class TESV2Transaction implements ICardPaymentTransaction {

    /**
     * Receives every message, dialog and lock, unlock or close call. The sale and day-end success
     * paths close it, while error paths and the last-transaction flow unlock it instead.
     */
    private final ICardPaymentVisualEditorListener visualEditor;
    /**
     * Shared source of the terminal connection, printer, print mode, print container, event log,
     * report directory and the isStandardUI and isCashbackAvailable flags used by the flows below.
     */
    private final TESV2Service service;

    //<editor-fold defaultstate="collapsed" desc="VisualEditor utilities...">
    private class TDialogTread implements Runnable {

        /**
         * Set to true by run only after getExtInfo returns; processUserInteraction polls it
         * through isAnswered every 2 s while it keeps checking the terminal.
         */
        private boolean answered = false;
        /**
         * Stays null until the dialog returns, so it is read through getAnswer only after
         * isAnswered reports true.
         */
        private ICardPaymentVisualEditorListener.IVEExtInfo ans = null;
        /**
         * These four values are passed unchanged to getExtInfo; resultTextLength comes from the
         * terminal's queryMaxChars.
         */
        ICardPaymentVisualEditorListener.EVEDialogType dialogType;
        String text;
        ICardPaymentVisualEditorListener.EVEInputMode inputMode;
        int resultTextLength;

        public TDialogTread(ICardPaymentVisualEditorListener.EVEDialogType dialogType, String text, ICardPaymentVisualEditorListener.EVEInputMode inputMode, int resultTextLength) {
            super();
            this.dialogType = dialogType;
            this.text = text;
            this.inputMode = inputMode;
            this.resultTextLength = resultTextLength;
        }

        @Override
        public void run() {
            // Runs on its own thread so the blocking dialog does not stop the caller from polling
            // the terminal; the fixed title tells the cashier that the question comes from the
            // terminal.
            service.eventLog.logEvent(Level.FINE, "OKNO \"" + text + "\"");
            ans = visualEditor.getExtInfo(dialogType, "Terminal pyta...", text, inputMode, resultTextLength, 0,
                    ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
            answered = true;
        }

        public boolean isAnswered() {
            return answered;
        }

        public ICardPaymentVisualEditorListener.IVEExtInfo getAnswer() {
            return ans;
        }

    }

    /**
     * Lets a visual-editor dialog end when the terminal moves on: getExtInfo receives it as the
     * break listener, and a true result records that the terminal, not the cashier, ended the
     * wait.
     */
    private class TShouldBreakListener implements ICardPaymentVisualEditorListener.IVEShouldBreakListener {

        /**
         * Status seen when the dialog opened; any different status counts as a change.
         */
        private final ETransactionStatus trStatus;
        /**
         * Read by waitForStatusChange after the dialog returns; false then means the dialog ended
         * some other way, which is taken as a cashier cancel.
         */
        private boolean brokenByTerminal;

        private TShouldBreakListener(ETransactionStatus trStatus) {
            super();
            this.trStatus = trStatus;
        }

        @Override
        public boolean shouldBreak() {
            // A protocol failure while polling is treated like a status change, so a lost
            // connection ends the dialog instead of leaving it open.
            try {
                TRespTrStatus status = service.terminal.trStatus();
                // Comparing against the opening status means any move, forward or into an error
                // state, counts as a break.
                if (status.getStatus() != trStatus) {
                    brokenByTerminal = true;
                    return true;
                }
            } catch (ESV2LoProtoException ex) {
                brokenByTerminal = true;
                return true;
            } catch (ESV2EHiProtoException ex) {
                brokenByTerminal = true;
                return true;
            }
            return false;
        }

    }
//</editor-fold>

    public TESV2Transaction(ICardPaymentVisualEditorListener visualEditor, TESV2Service service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    //<editor-fold defaultstate="collapsed" desc="Execute Payment">
    @Override
    public void executePayment(ICardPaymentEditor editor) {
        // The editor stays locked for the whole operation; each flow later closes or unlocks it.
        visualEditor.lockEditor();
        visualEditor.setMessage("Łączenie z terminalem...");
        try {
            // Sale and refund share one path. doSale returns only an accepted end-of-transaction
            // and throws otherwise, so the code below runs only for approved transactions.
            switch (editor.getDirection()) {
                case CPD_Sale:
                case CPD_Refund:
                    service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142",
                            editor.getAmount().toStringFormatted("0.00")));
                    TRespTrEnd resp = doSale(editor);
                    try {
                        visualEditor.setMessage("Trwa wydruk...");
                        // The printer is released with the card number before printing. The
                        // receipt type then follows how the card was verified: contactless and
                        // unlisted methods get NON_APPROVAL, PIN gets PIN, and signature gets
                        // SIGNATURE.
                        service.printer.freePrinter(true, true, resp.cardNumber);
                        if (resp.isContactless()) {
                            TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, service.printContainer, resp.asPrintable(editor), visualEditor);
                        } else {
                            switch (resp.getAuthorizationMethod()) {
                                case am_PIN:
                                    TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.PIN, service.printer, service.printContainer, resp.asPrintable(editor), visualEditor);
                                    break;
                                case am_Signature:
                                    // The signature receipt uses the overload without print mode
                                    // or container and passes true as its last argument, while the
                                    // last-transaction flow passes false.
                                    TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, resp.asPrintable(editor), true);
                                    break;
                                default:
                                    TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, service.printContainer, resp.asPrintable(editor), visualEditor);
                                    break;
                            }
                        }
                    } catch (ECardPaymentPrinterException ex) {
                        service.eventLog.logEvent(Level.WARNING, "Błąd podczas wydruku potwiedzenia/paragonu", ex);
                        visualEditor.showErrorMessage("Transakcja UDANA! Pieniądze z konta pobrane. Nie udał się tylko wydruk potwierdzenia z powodu problemu z drukarką lub akceptacją paragonu.", ex);
                    }
                    // These setters run whether or not printing succeeded, because the catch above
                    // swallows printer errors.
                    editor.setAcceptance(true);
                    editor.setSessionFinished(true);
                    editor.setDeclinedMessage("");
                    editor.setAccountNumber(resp != null ? resp.cardNumber : "");
                    // Cashback is copied to the editor only when the terminal reported a positive
                    // amount; a null or zero amount leaves the editor's cashback untouched.
                    if ((resp.cashbackAmount != null) && (resp.cashbackAmount.isPositive())) {
                        editor.setAmountCashback(resp.cashbackAmount);
                    }
                    visualEditor.setMessage("Transakcja zaakceptowana.");
                    // The 1.5 s pause keeps the acceptance message visible before the editor
                    // closes.
                    TTools.sleep(1500);
                    visualEditor.closeEditor();
                    break;
                // The report and reprint flows catch every Exception inside their own bodies and
                // update the editor themselves, so the catch below in practice handles sale and
                // refund failures.
                case CPD_DayReport:
                    service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie raportu zamknięcie dnia");
                    doDailyReport(editor);
                    break;
                case CPD_LastTransaction:
                    service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie raportu ostatniej transakcji");
                    printLastTransaction(editor);
                    break;
                default:
                    assert (false) : "Nieznany kierunek transakcji";
                    break;
            }
        } catch (Exception ex) {
            // A failed sale or refund lands here. The printer is released without a card number,
            // then a receipt is chosen from the exception type.
            service.eventLog.logEvent(Level.WARNING, "<- " + ex.getMessage());
            try {
                service.printer.freePrinter(true, false, "");
                // A terminal decline carries the terminal's end-of-transaction data. Its receipt
                // is CANCEL when the user interrupted and DECLINE for any other result, while all
                // other exceptions print a generic ERROR receipt built from the editor alone.
                if (ex instanceof ESV2DeclinedException) {
                    ESV2DeclinedException edex = (ESV2DeclinedException) ex;
                    final ICardPaymentPrinter.IEFTPrintableData decl = edex.getRespTrEnd().asPrintable(editor);
                    if (edex.getRespTrEnd().transactionResult == ETransactionResult.tr07_TransactionInterruptedByUser) {
                        TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.CANCEL, service.printer, service.printContainer, decl, visualEditor);
                    } else {
                        TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.DECLINE, service.printer, service.printContainer, decl, visualEditor);
                    }
                } else {
                    final TESV2PrintableDataRTE err = new TESV2PrintableDataRTE(editor);
                    TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.ERROR, service.printer, service.printContainer, err, visualEditor);
                }
            } catch (ECardPaymentPrinterException ex1) {
                // Only the printing failure is caught here; the original exception is shown and
                // its message still becomes the decline message below.
                visualEditor.showErrorMessage("Transakcja nieudana. ODMOWA. Nie udał się też wydruk pokwitowania odmowy. ", ex);
            }
            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(ex.getMessage());
            editor.setAccountNumber("");
            // Unlocking instead of closing leaves the error message on screen for the cashier.
            visualEditor.setMessage(ex.getMessage());
            visualEditor.unlockEditor();
        } finally {
            // Runs after every direction, success or failure, so the terminal connection is
            // released even when a flow returns early.
            service.terminal.dispose();
        }
    }
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Execute Daily Report">

    private void doDailyReport(ICardPaymentEditor editor) {
        // Any batch the terminal already holds is downloaded first, repeating while the status
        // stays BatchCompleted, so the day-end request starts after earlier batches are read.
        // Error number 8 from a read is ignored here as well as inside readReportFromTerminal.
        try {
            //Najpierw sprawdze czy garby dnia zostały zaciągnięte z terminala - jeśli nie to zaciągamy.
            while (service.terminal.trStatus().getStatus() == ETransactionStatus.ts0D_BatchCompleted) {
                try {
                    readReportFromTerminal();
                } catch (ESV2EHiProtoException ex) {
                    if (ex.getErrorNo() != 8) {
                        throw ex;
                    }
                }
            }
            //Zakładament, że terminal jest na Idle
            //Wysyłam żądanie zakończenie dnia.

            service.terminal.trBeginDailyReport();
            // The 3-minute limit is measured from the moment the request is sent. Each pass polls
            // and then sleeps 300 ms, so at most about 180000 / 300 = 600 polls fit before the
            // limit.
            final long startTime = System.currentTimeMillis();
            while (true) {
                final TRespTrStatus stat = service.terminal.trStatus();
                switch (stat.getStatus()) {
                    case ts0D_BatchCompleted:
                        //Teraz trzeba zacipnać transakcje dnia.
                        try {
                            readReportFromTerminal();
                        } catch (ESV2EHiProtoException ex) {
                            if (ex.getErrorNo() != 8) {
                                throw ex;
                            }
                        }
                        // The editor is closed, not unlocked, once readReportFromTerminal has
                        // returned.
                        editor.setAcceptance(true);
                        editor.setSessionFinished(true);
                        editor.setDeclinedMessage("");
                        editor.setAccountNumber("");
                        visualEditor.setMessage("Raport wydrukowany.");
                        TTools.sleep(1500);
                        visualEditor.closeEditor();
                        return;
                    case ts00_Idle:
                        //Nic nie robie - czekam jakiś czas
                        break;
                    // A transaction end waiting on the terminal is fetched so the report can
                    // proceed. An accepted one is discarded and polling continues; a non-accepted
                    // one aborts the report as a decline.
                    case ts06_WaitTrEnd:
                        TRespTrEnd trEnd = service.terminal.trEnd();
                        if (trEnd.transactionResult != ETransactionResult.tr00_Accepted) {
                            throw new ESV2DeclinedException(trEnd);
                        }
                        break;
                    case ts81_ReconciliationNeeded:
                    case Unknown:
                        throw new ECardPaymentException("Terminal jest w niewłaściwym trybie: \"" + stat.getStatus().getDescription() + "\"");
                    case ts80_AppInErrorState:
                        throw new ECardPaymentException(stat.getStatus().getDescription());
                    default:
                        break;
                }
                // Example: with a start at t = 0, a poll at 180000 ms gives 180000 - 180000 = 0,
                // which already trips the limit.
                if ((180000L - (System.currentTimeMillis() - startTime)) <= 0) {
                    //Limit 3 min
                    throw new ECardPaymentException("Upłynął maksymalny czas trwania transakcji. Coś się musiało zaciąć... Zobacz, co się dzieje z terminalem i uruchom płatność kartą jeszcze raz...");
                }
                TTools.sleep(300);
            }

        } catch (Exception e) {
            // Every failure in the report flow, including the timeout and wrong-mode errors above,
            // ends here with the session finished but not accepted.
            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(e.getMessage());
            editor.setAccountNumber("");
            visualEditor.setMessage(e.getMessage());
            visualEditor.unlockEditor();
        }
    }

//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Execute Last Transaction">
    private void printLastTransaction(ICardPaymentEditor editor) throws ESV2LoProtoException, ESV2EHiProtoException {
        // Polls until the terminal is idle and clears anything in the way: batches are downloaded,
        // pending transaction ends are fetched and discarded, and any other non-error state is
        // cancelled with a 1 s pause before the usual 300 ms wait.
        try {
            //Czekam, aż terminal będzie na Idle
            while (true) {
                final TRespTrStatus stat = service.terminal.trStatus();
                switch (stat.getStatus()) {
                    case ts80_AppInErrorState:
                        throw new ECardPaymentException("Terminal nie może wykonać żadnej operacji - zgłasza, że jest w trybie błędu.");
                    case ts81_ReconciliationNeeded:
                        throw new ECardPaymentException("Terminal nie może wykonać żadnej operacji - zgłasza, że konieczne jest wykonanie uzgodnienie (ang.: reconciliation).");
                    case ts0D_BatchCompleted:
                        try {
                            readReportFromTerminal();
                        } catch (ESV2EHiProtoException ex) {
                            if (ex.getErrorNo() != 8) {
                                throw ex;
                            }
                        }
                        break;
                    case ts00_Idle:
                        //I właśnie zaczynamy
                        visualEditor.setMessage("Pobieranie ostatniej transakcji...");
                        // The reprint data comes from the terminal's stored last transaction; its
                        // card number goes to freePrinter as in a sale.
                        final TRespTrEnd trl = service.terminal.trLastTransaction();
                        try {
                            service.printer.freePrinter(true, true, trl.cardNumber);
                        } catch (ECardPaymentPrinterException ex) {
                            service.eventLog.logEvent(Level.SEVERE, "Nie udało się zwolnienie drukarki.", ex);
                            throw new ECardPaymentException("Nie udało się zwolnienie drukarki.");
                        }
                        visualEditor.setMessage("Drukowanie potwierdzenia...");
                        try {
                            // The receipt type follows the same choices as in executePayment, but
                            // the overload without print mode is used with false as its last
                            // argument, and declined or cancelled results are reprinted too.
                            if (trl.transactionResult == ETransactionResult.tr00_Accepted) {
                                if (trl.isContactless()) {
                                    TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, trl.asPrintable(editor), false);
                                } else {
                                    switch (trl.getAuthorizationMethod()) {
                                        case am_PIN:
                                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.PIN, service.printer, trl.asPrintable(editor), false);
                                            break;
                                        case am_Signature:
                                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, trl.asPrintable(editor), false);
                                            break;
                                        default:
                                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, trl.asPrintable(editor), false);
                                            break;
                                    }
                                }
                            } else if (trl.transactionResult == ETransactionResult.tr07_TransactionInterruptedByUser) {
                                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.CANCEL, service.printer, trl.asPrintable(editor), false);
                            } else {
                                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.DECLINE, service.printer, trl.asPrintable(editor), false);
                            }
                        } catch (ECardPaymentPrinterException ex) {
                            service.eventLog.logEvent(Level.SEVERE, "Nie udał się wydruk ostatniej transakcji.", ex);
                            // Printer failures are turned into ECardPaymentException so the catch
                            // below shows their text.
                            throw new ECardPaymentException("Nie udał się wydruk ostatniej transakcji.");
                        }
                        editor.setAcceptance(true);
                        editor.setSessionFinished(true);
                        editor.setDeclinedMessage("");
                        editor.setAccountNumber("");
                        visualEditor.setMessage("Operacja zakończona.");
                        TTools.sleep(1500);
                        // Unlike the sale and day-end flows, success here unlocks rather than
                        // closes the editor.
                        visualEditor.unlockEditor();
                        return;
                    case ts06_WaitTrEnd:
                        service.terminal.trEnd();
                        break;
                    default:
                        cancelTransaction();
                        TTools.sleep(1000);
                        break;
                }
                TTools.sleep(300);
            }
        } catch (Exception e) {
            // This catch fills the editor the same way the success path does; it differs only in
            // showing the exception's message.
            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            visualEditor.setMessage(e.getMessage());
            visualEditor.unlockEditor();
        }
    }
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Do Sale">

    private TRespTrEnd doSale(ICardPaymentEditor editor) throws ECardPaymentException, ESV2LoProtoException, ESV2EHiProtoException, ESV2DeclinedException {
        // Set once the cashier agrees to download a pending report, so a later BatchCompleted in
        // the same call downloads without asking again.
        boolean gabbageReport = false;
        //Czekam, aż terminal będzie na Idle
        while (true) {
            final TRespTrStatus stat = service.terminal.trStatus();
            switch (stat.getStatus()) {

                case ts80_AppInErrorState:
                    throw new ECardPaymentException("Terminal nie może wykonać żadnej operacji - zgłasza, że jest w trybie błędu.");
                case ts81_ReconciliationNeeded:
                    throw new ECardPaymentException("Terminal nie może wykonać żadnej operacji - zgłasza, że konieczne jest wykonanie uzgodnienie (ang.: reconciliation).");
                case ts0D_BatchCompleted:
                    try {
                        // With the standard UI the report is pulled without asking. Otherwise the
                        // cashier must agree, and refusing aborts the sale with an exception.
                        if (service.isStandardUI || gabbageReport) {
                            readReportFromTerminal();
                        } else {
                            if (visualEditor.getYesNo("Terminal zgłasza gotowy raport. Czy ściągnąć raport z terminala?", null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER)) {
                                readReportFromTerminal();
                                gabbageReport = true;
                            } else {
                                throw new ECardPaymentException("Transakcja odrzucona - koniecznie pobranie raportu z terminala.");
                            }
                        }
                    } catch (ESV2EHiProtoException ex) {
                        // Error number 8 is swallowed so the loop polls again instead of failing
                        // the sale.
                        if (ex.getErrorNo() != 8) {
                            throw ex;
                        }
                    }
                    break;
                case ts00_Idle:
                    //I właśnie zaczynamy
                    if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale) {
                        // Sales send an empty second argument, while refunds send the POS
                        // transaction number from the editor.
                        service.terminal.trBeginPurchase(editor.getAmount(), "");
                    } else if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                        visualEditor.setMessage("Rozpoczęcie zwrotu na terminalu");
                        service.terminal.trBeginRefund(editor.getAmount(), editor.getPOSTransactionNumber());
                    } else {
                        throw new ECardPaymentException("Błąd programisty - nieprawidłowy typ operacji");
                    }
                    // The 15-minute limit covers the whole card interaction, counted from the
                    // moment the request is sent.
                    final long startTime = System.currentTimeMillis();
                    while (true) {
                        final TRespTrStatus laststatus = service.terminal.trStatus();
                        switch (laststatus.getStatus()) {
                            case ts01_WaitCard:
                                // The terminal's own prompt is shown when it has one; an empty
                                // prompt falls back to the status description.
                                visualEditor.setMessage(laststatus.queryText().isEmpty() ? laststatus.getStatus().getDescription() : laststatus.queryText());
                                // continue skips the query handling, the timeout check and the 500
                                // ms sleep, so while the terminal waits for a card it is polled
                                // again immediately.
                                continue;
                            case ts02_WaitPIN:
                            case ts03_WaitEMVApp:
                            case ts04_WaitHost:
                            case ts07_WaitNoCard:
                            case ts08_WaitBusy:
                            case ts09_InProgress:
                            case ts0A_WaitCopy:
                            case ts0B_WaitAuthCode:
                            case ts0C_WaitAction:
                            case ts10_CheckCardCompleted:
                            case ts0F_CashBackAmount:
                            case ts0E_DCCCurrency:
                                //Wyswietlam to co pokazal
                                visualEditor.setMessage(laststatus.queryText().isEmpty() ? laststatus.getStatus().getDescription() : laststatus.queryText());
                                break;
                            // The signature slip is printed while the terminal waits; the loop
                            // keeps polling and moves on once the terminal leaves this state.
                            case ts05_WaitSign:
                                //Terminal czeka na podpis - drukuję pokwitowanie do podpisu
                                this.printSignature(editor);
                                break;
                            case ts06_WaitTrEnd:
                                // The terminal's end data alone decides the outcome. An accepted
                                // result returns to executePayment; anything else becomes
                                // ESV2DeclinedException, so executePayment prints the decline or
                                // cancel receipt.
                                final TRespTrEnd trEnd = service.terminal.trEnd();
                                if (trEnd.transactionResult == ETransactionResult.tr00_Accepted) {
                                    return trEnd;
                                } else {
                                    throw new ESV2DeclinedException(trEnd);
                                }
                            case ts80_AppInErrorState:
                                throw new ECardPaymentException(laststatus.getStatus().getDescription());
                            // These states are not expected once the operation has started, and
                            // each ends it with a wrong-mode error.
                            case ts81_ReconciliationNeeded:
                            case Unknown:
                            case ts0D_BatchCompleted:
                            case ts00_Idle:
                                throw new ECardPaymentException("Terminal jest w niewłaściwym trybie: \"" + laststatus.getStatus().getDescription() + "\"");
                            default:
                                break;
                        }
                        // Queries are handled after the message update; processUserInteraction
                        // blocks until the cashier answers or the terminal reports a decline.
                        if (laststatus.isQuery()) {
                            processUserInteraction(laststatus, editor);
                        }
                        // Example: if the card step stalls, the remaining time reaches 0 at 900000
                        // ms (15 min) and the sale fails with the timeout message.
                        if ((900000L - (System.currentTimeMillis() - startTime)) <= 0) {
                            //Limit 15 min
                            throw new ECardPaymentException("Upłynął maksymalny czas trwania transakcji. Coś się musiało zaciąć... Zobacz, co się dzieje z terminalem i uruchom płatność kartą jeszcze raz...");
                        }
                        TTools.sleep(500);
                    }

                // The inner loop leaves only by return or throw, so the Idle case never falls
                // through to this one. Here an end left from an earlier transaction is handled: an
                // accepted one can be adopted as the current sale if the cashier confirms.
                // Otherwise it has already been fetched, and it is dropped while the loop waits
                // for idle.
                case ts06_WaitTrEnd:
                    //Jakaś inna transakcja oczekuje na ściągnięcie
                    final TRespTrEnd trEnd = service.terminal.trEnd();
                    if (trEnd.transactionResult == ETransactionResult.tr00_Accepted) {
                        service.eventLog.logEvent(Level.FINE, "OKNO \"Terminala zgłasza zakończoną płatność\" ");
                        final String msg = String.format("Terminal zgłasza zakończenie wcześniejszej płatności na kwotę %s."
                                + "\nCzy akceptować płatność jak bieżącą?", trEnd.getAmount().toStringFormatted("0.00"));
                        if (visualEditor.getYesNo(msg, null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER)) {
                            return trEnd;
                        }
                    }
                    break;
                default:
                    // Any other state is cancelled so the terminal can return to idle; together
                    // with the pass-end sleep, the next poll comes 1.5 s later.
                    cancelTransaction();
                    TTools.sleep(1000);
                    break;
            }
            // Every outer pass waits 500 ms, including after a batch download or a discarded
            // transaction end.
            TTools.sleep(500);
        }
    }

//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Cashback">
    private INumber askForCashback(ICardPaymentEditor editor) {
        // Starts at zero, so every path that does not collect an amount returns no cashback.
        INumber cashback = TNumbersFactory.ZERO;
        // The conditions are checked left to right, so the yes/no question appears only for a
        // non-manual sale when cashback is enabled.
        if (service.isCashbackAvailable && (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale) && !editor.getManualSale() && visualEditor.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?")) {
            ICardPaymentVisualEditorListener.IVEExtInfo extInfo = null;
            // The amount dialog is repeated while it returns a result other than Ok, Cancel or
            // Yes; a null result stops the loop and yields zero.
            do {
                extInfo = visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel, "Płatność kartą",
                        "Podaj kwotę wypłaty CashBack", ICardPaymentVisualEditorListener.EVEInputMode.Amount,
                        7, 30, ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER, null);
            } while ((extInfo != null) && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok) && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel) && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes));
            if ((extInfo != null) && ((extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok) || (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {
                // Only Ok or Yes parses the entered text; Cancel leaves the zero default.
                cashback = TNumbersFactory.createNumber(extInfo.getResultText());
            }
        }
        return cashback;
    }
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Utils">

    private void printSignature(ICardPaymentEditor editor) throws ESV2LoProtoException, ESV2EHiProtoException {
        // The terminal's end data supplies the card number and the receipt content for the
        // signature slip while the transaction is still open.
        final TRespTrEnd trl = service.terminal.trEnd();
        try {
            service.printer.freePrinter(true, true, trl.cardNumber);
        } catch (ECardPaymentPrinterException ex) {
            service.eventLog.logEvent(Level.SEVERE, "Nie udało się zwolnienie drukarki (wydruk potwierdzenia do podpisu).", ex);
            // If the printer cannot be released, the terminal operation is cancelled. Print errors
            // below are only logged, so doSale keeps polling either way.
            cancelTransaction();
        }
        try {
            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, trl.asPrintable(editor), false);
        } catch (ECardPaymentPrinterException ex) {
            service.eventLog.logEvent(Level.SEVERE, "Nie udał się wydruk pokwitowania do podpisu.", ex);
        }
    }

    /**
     * Przerywa bieżącą operację terminala, wysyłając mu "\\e".
     */
    private void cancelTransaction() throws ESV2LoProtoException, ESV2EHiProtoException {
        // trData is sent with the sequence number taken from a fresh status read.
        final TRespTrStatus status = service.terminal.trStatus();
        service.terminal.trData(status.getSeqNo(), "\\e");
    }

    private void waitForStatusChange(TRespTrStatus status) throws ESV2LoProtoException, ESV2EHiProtoException, ECardPaymentException {
        // The dialog gets the listener so it ends when the terminal leaves the current status. If
        // it ends without that, the cashier closed it, and the terminal operation is cancelled.
        final TShouldBreakListener listener = new TShouldBreakListener(status.getStatus());
        visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.Cancel,
                "", status.queryText(), ICardPaymentVisualEditorListener.EVEInputMode.None, 0, 30,
                ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER, listener);
        if (!listener.brokenByTerminal) {
            //Jeśli użytkownik kasy zdecydował o przerwaniu transakcji.
            service.eventLog.logEvent(Level.FINE, "Przerwanie transakcji przez kasjera.");
            cancelTransaction();
        }
    }

    private void processUserInteraction(TRespTrStatus status, ICardPaymentEditor editor) throws ESV2LoProtoException, ESV2EHiProtoException, ECardPaymentException {
        String answer = "";
        ICardPaymentVisualEditorListener.EVEDialogType dialogType;
        // The special-characters code picks the dialog. Codes 0 and 2 need allowed characters or
        // the query is skipped, code 1 is always skipped, code 3 asks yes or no, and any other
        // code shows an Ok dialog.
        switch (status.queryAllowedSpecialCharacters()) {
            case 0:
                //OK
                if (status.queryAllowedCharacters().length() == 0) {
                    return;
                } else {
                    dialogType = ICardPaymentVisualEditorListener.EVEDialogType.Ok;
                }
                break;
            case 1:
                return;
            case 2:
                //WYBOR
                if (status.queryAllowedCharacters().length() == 0) {
                    return;
                } else {
                    dialogType = ICardPaymentVisualEditorListener.EVEDialogType.Ok;
                }
                break;
            case 3:
                dialogType = ICardPaymentVisualEditorListener.EVEDialogType.YesNo;
                break;
            default:
                dialogType = ICardPaymentVisualEditorListener.EVEDialogType.Ok;
                break;
        }
        ICardPaymentVisualEditorListener.EVEInputMode mode;
        // The first allowed character selects the input mode: N with more than two characters
        // becomes an amount, N with up to two a plain number, A capitals, and S or anything else
        // alphanumeric. Example: allowed characters starting with N and a maximum of 6 give
        // Amount.
        if (status.queryAllowedCharacters().length() == 0) {
            mode = ICardPaymentVisualEditorListener.EVEInputMode.None;
        } else {
            switch (status.queryAllowedCharacters().charAt(0)) {
                case 'N':
                case 'n':
                    if (status.queryMaxChars() > 2) {
                        mode = ICardPaymentVisualEditorListener.EVEInputMode.Amount;
                        break;
                    } else {
                        mode = ICardPaymentVisualEditorListener.EVEInputMode.Num;
                    }
                    break;
                case 'A':
                case 'a':
                    mode = ICardPaymentVisualEditorListener.EVEInputMode.Capital;
                    break;
                case 'S':
                case 's':
                    mode = ICardPaymentVisualEditorListener.EVEInputMode.AlphaNum;
                    break;
                default:
                    mode = ICardPaymentVisualEditorListener.EVEInputMode.AlphaNum;
                    break;
            }
        }
        // Prompts are filtered by text before any dialog. Press-any-key prompts are left
        // unanswered. Cashback prompts are refused with the cancel string when cashback is off,
        // the sale is manual or this is not a sale, and currency-change prompts are refused during
        // refunds.
        if (status.queryText().contains("naciśnij dowolny klawisz")) {
            //Czekam dalej
            return;
        } else if ((status.queryText().toLowerCase().contains("cashback") || status.queryText().toLowerCase().contains("wypłatą gotówki"))
                && (service.isCashbackAvailable == false || editor.getDirection() != ICardPaymentEditor.CP_Direction.CPD_Sale || editor.getManualSale() == true)) {
            service.terminal.trData(status.getSeqNo(), "\\e");
            return;
        } else if ((editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) && status.queryText().toLowerCase().contains("zmiana waluty?")) {
            service.terminal.trData(status.getSeqNo(), "\\e");
            return;
        }
        // The dialog runs on its own thread so this loop can keep polling the terminal every 2 s.
        // A status text containing "transakcja odrzucona" (transaction declined) aborts with an
        // exception while the dialog is still open.
        final TDialogTread response = new TDialogTread(dialogType, status.queryText(), mode, status.queryMaxChars());
        new Thread(response, "TESV2TransactionDialogTread").start();
        while (response.isAnswered() == false) {
            //Oczekuję aż kasjer zareaguje i jednocześnie sprawdzam, czy terminal nie odrzucił transakcji
            TRespTrStatus status1 = service.terminal.trStatus();
            if (status1.queryText().toLowerCase().contains("transakcja odrzucona")) {
                visualEditor.setMessage("Transakcja odrzucona");
                throw new ECardPaymentException("Transakcja odrzucona naciśnij dowolny klawisz");
            }
            TTools.sleep(2000);
        }
        String control = "";
        // The dialog result becomes a control suffix: Cancel, No and any other result append
        // "\\e", Yes appends "\\n", and Ok appends nothing.
        switch (response.getAnswer().getDialogResult()) {
            case Cancel:
                control = "\\e";
                break;
            case No:
                control = "\\e";
                break;
            case Yes:
                control = "\\n";
                break;
            case Ok:
                control = "";
                break;
            default:
                control = "\\e";
                break;
        }
        answer = response.getAnswer().getResultText();
        // Amounts are sent without a decimal point. Example: an amount of 12.5 formats as "12.50"
        // and is sent as "1250", followed by the control suffix.
        if (mode == ICardPaymentVisualEditorListener.EVEInputMode.Amount) {
            final INumber amount = TNumbersFactory.createNumber(answer);
            answer = amount.toStringFormatted("0.00").replaceAll("\\.", "");
        }
        answer = answer + control;
        // The answer is sent with the sequence number of the status that asked the question.
        service.terminal.trData(status.getSeqNo(), answer);
    }

    /**
     * Odczytuje kolejne transakcje raportu z terminala aż do błędu nr 8,
     * zapisuje raport i drukuje go, jeśli zawiera transakcje.
     */
    private void readReportFromTerminal() throws ESV2LoProtoException, ESV2EHiProtoException, ECardPaymentException {
        // Records are requested by id starting at 1, and the loop ends only through an exception,
        // with error number 8 treated as the normal end. Example: ids 1 to 3 succeed, id 4 raises
        // error 8, and the list holds three entries. Callers also swallow error 8, so one raised
        // by a later call here does not abort them.
        int transactionId = 1;
        final ArrayList<TRespTrEnd> transactions = new ArrayList<>();
        try {
            while (true) {
                visualEditor.setMessage(String.format("Odczyt raportu dziennego z terminala [%d] ...", transactionId));
                final TRespTrEnd trEnd = service.terminal.trReconData(transactionId++);
                transactions.add(trEnd);
            }
        } catch (ESV2EHiProtoException e) {
            if (e.getErrorNo() != 8) {
                throw e;
            }
        }
        visualEditor.setMessage("Kasowanie raportu na terminalu...");
        // trReconInfo is called only after all records are read. Its date becomes the report date,
        // and the screen message says the report is being cleared on the terminal.
        final TRespTrReconInfo rep = service.terminal.trReconInfo();
        visualEditor.setMessage("Wydruk raportu dziennego...");
        final TCardPaymentDailyReportData reportData;
        reportData = new TCardPaymentDailyReportData();
        reportData.setDate(rep.dateTime);
        // With no records, MID, TID and the receipt range stay unset. Otherwise they come from the
        // first record, and the range ends at the last record's transaction number.
        if (transactions.size() > 0) {
            reportData.setMID(transactions.get(0).mid);
            reportData.setTID(transactions.get(0).tid);
            reportData.setReceiptBegin(String.valueOf(transactions.get(0).transactionNumber));
            reportData.setReceiptEnd(String.valueOf(transactions.get(transactions.size() - 1).transactionNumber));
        }
        for (final TRespTrEnd te : transactions) {
            reportData.addTransaction(te.getAsDailyReportTransaction());
        }
        try {
            // An XML save failure is only logged, and printing still goes ahead.
            reportData.saveXML(service.reportDir);
        } catch (Exception ex) {
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.toString());
        }
        // A report without transactions is saved but not printed.
        if (reportData.getAsPrintableData().getTransactions().size() > 0) {
            printDailyReport(reportData.getAsPrintableData());
        }
    }

    private void printDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData printableData) throws ECardPaymentException {
        try {
            // The printer is released with both flags false and no card number before the report
            // prints; printer errors are logged, not thrown.
            service.printer.freePrinter(false, false, "");
            service.printer.printCardPaymentDailyReport(printableData, ICardPaymentPrinter.REPORT_MODE.UNKNOWN);
        } catch (ECardPaymentPrinterException ex) {
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.toString());
        }
    }
//</editor-fold>

    @Override
    public boolean isLastTransactionAvailable() {
        // Answered by the service rather than by this transaction object.
        return service.isLastTransactionAvailable();
    }
}
