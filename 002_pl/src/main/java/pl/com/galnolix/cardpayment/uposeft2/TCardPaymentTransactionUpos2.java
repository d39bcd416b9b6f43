/*
 * Runs one card sale or refund through the service's shared server and also serves as that
 * server's callback listener. The constructor reads its settings and registers itself with the
 * server. executePayment then calls sale or refund and turns the returned output into acceptance,
 * account number and decline message on the editor, printing a receipt that matches the outcome.
 * Two fields carry state between the callbacks and executePayment. eftCallbackPrintApproval
 * records the card holder verification method that eftCallbackClose later reads, and
 * eftCallbackClose sets isFirstTicketPrinted, which decides whether a failed result prints an
 * error receipt.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;

class TCardPaymentTransactionUpos2 implements ICardPaymentTransaction, IUposEft2Callback {

    private final ICardPaymentVisualEditorListener veListener;
    private final TCardPaymentServiceUpos2 service;
    private final boolean cfgPrintFirstPINReceipt;
    private final String cfgHostIP;
    private final int cfgTimeoutSec;
    private final boolean cfgShowCutWindow;
    /**
     * Cleared at the start of each executePayment and set only by eftCallbackClose.
     */
    private boolean isFirstTicketPrinted = false;
    /**
     * Starts as PIN, so eftCallbackClose takes the non-signature branch until
     * eftCallbackPrintApproval records the actual method.
     */
    private TUposEft2Enums.EEFTClientAPI_CardHolderVerification cardHolderVerification = TUposEft2Enums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN;
    /**
     * Holds the last reply built by eftCallbackInfo; it is only written and returned there.
     */
    private TInfoOutput __infoOutput = null;

    public TCardPaymentTransactionUpos2(TCardPaymentServiceUpos2 service,
            ICardPaymentVisualEditorListener veListener) {
        super();
        this.veListener = veListener;
        this.service = service;
        cfgPrintFirstPINReceipt = this.service.cfgParams.readParamAsBooleanWithDefault("PrintFirstPINReceipt", true);
        cfgHostIP = this.service.cfgParams.readParamAsStringWithDefault("HostIP", "127.0.0.1");
        cfgTimeoutSec = this.service.cfgParams.readParamAsIntWithDefault("Timeout", 60);
        cfgShowCutWindow = this.service.cfgParams.readParamAsBooleanWithDefault("ShowCutWindow", false);
        // The server is shared by every transaction of the service; this registration lets its
        // callbacks reach this transaction.
        this.service.eftServer.setCallbackListener(this);
    }

    @Override
    public void executePayment(ICardPaymentEditor editor) {
        // The editor stays locked for the whole call, and the finally block either closes it on
        // acceptance or unlocks it.
        veListener.lockEditor();
        veListener.setMessage("Czekaj...");
        try {
            TSaleOutput output;
            try {
                // Reset before each payment so that a value left by an earlier payment on this
                // object cannot cause an error receipt.
                isFirstTicketPrinted = false;
                switch (editor.getDirection()) {
                    case CPD_Sale:
                        output = this.service.eftServer.sale(new TSaleInput(editor, cfgHostIP, cfgTimeoutSec));
                        break;
                    case CPD_Refund:
                        output = this.service.eftServer.refund(new TSaleInput(editor, cfgHostIP, cfgTimeoutSec));
                        break;
                    default:
                        // With assertions off this returns without touching acceptance, and the
                        // finally block then acts on whatever acceptance the editor already holds.
                        assert false : "Nieznany kierunek transakcji";
                        return;
                }
            } catch (ECardPaymentException e) {
                // A server exception is treated as a decline, and its message becomes the decline
                // text shown by the finally block.
                veListener.setMessage("Spróbuj jeszcze raz.\n" + e.getMessage());
                editor.setAcceptance(false);
                editor.setAccountNumber("");
                editor.setDeclinedMessage(e.getMessage());
                return;
            }

            if (output.getRealized()) {
                editor.setAcceptance(true);
                editor.setAccountNumber(output.getPrimaryAccountNumber());
                editor.setDeclinedMessage("");
                veListener.setMessage("Trwa wydruk...");
                try {
                    // PIN variants print RTAP. Signature variants and any other value print RTAS.
                    switch (output.getCardHolderVerification()) {
                        case eEFTClientAPI_CHV_PIN:
                        case eEFTClientAPI_CHV_PIN_Identity:
                        case eEFTClientAPI_CHV_PIN_Signature:
                        case eEFTClientAPI_CHV_PIN_Signature_Identity:
                            service.eftPrinter.printRTAP(output.getObjectAsPrintableData(), false);
                            break;
                        case eEFTClientAPI_CHV_Signature:
                        case eEFTClientAPI_CHV_Signature_Identity:
                            service.eftPrinter.printRTAS(output.getObjectAsPrintableData(), false);
                            break;
                        default:
                            service.eftPrinter.printRTAS(output.getObjectAsPrintableData(), false);
                    }
                } catch (ECardPaymentPrinterException e) {
                    // The printer failure is shown, but acceptance stays true because the payment
                    // itself went through.
                    veListener.showErrorMessage("Transakcja UDANA! Pieniądze z konta pobrane. Nie udało się tylko wydruk potwierdzenia z powodu problemu z drukarką.", e);
                }
            } else {
                editor.setAcceptance(false);
                editor.setAccountNumber("");
                veListener.setMessage("Błąd. Trwa wydruk...");
                try {
                    // Printer errors here are ignored so that the decline handling below still
                    // runs.
                    service.eftPrinter.freePrinter(false, false, "");
                } catch (ECardPaymentPrinterException e) {
                }
                // If the result code is not success, the message comes from the code and an error
                // receipt prints only after eftCallbackClose ran. If the code is success but the
                // payment was not realized, the output's message is used, and the transaction
                // number picks the receipt: for example, number 0 prints RTC and number 5 prints
                // RTD.
                if (output.getResultCode() != TUposEft2Enums.EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success) {
                    editor.setDeclinedMessage(output.getResultCodeAsMessage());
                    try {
                        if (isFirstTicketPrinted) {
                            printRTE(output);
                        }
                    } catch (ECardPaymentPrinterException e) {
                        veListener.showErrorMessage("Transakcja nieudana.", e);
                    }
                } else {
                    editor.setDeclinedMessage(output.getMessage());
                    try {
                        if (output.getTransactionNumber() > 0) {
                            printRTD(output);
                        } else {
                            printRTC(output);
                        }
                    } catch (ECardPaymentPrinterException e) {
                        veListener.showErrorMessage("Transakcja przerwana.", e);
                    }
                }
            }

        } finally {
            // Runs on every exit, including the early returns after a server exception or an
            // unknown direction.
            editor.setSessionFinished(true);
            if (editor.isAcceptance()) {
                veListener.setMessage("Zrealizowano");
                // Waits one second after showing the message before the editor is closed.
                TTools.sleep(1000);
                veListener.closeEditor();
            } else {
                veListener.setMessage("Nie zrealizowano transakcji !!!\n" + editor.getDeclinedMessage());
                veListener.unlockEditor();
            }
        }

    }

    /**
     * When PrintFirstPINReceipt is on, the flagged copy goes to the printer followed by a 1.5
     * second pause. Otherwise it goes to the print container. The unflagged copy always goes to
     * the printer.
     */
    private void printRTC(TSaleOutput output) throws ECardPaymentPrinterException {
        if (cfgPrintFirstPINReceipt) {
            service.eftPrinter.printRTD(output.getObjectAsPrintableData(), true);
            TTools.sleep(1500);
        } else {
            service.eftPrintContainer.printRTD(output.getObjectAsPrintableData(), true);
        }
        service.eftPrinter.printRTD(output.getObjectAsPrintableData(), false);
    }

    /**
     * Same printer-or-container pattern as printRTC, for the RTD receipt.
     */
    private void printRTD(TSaleOutput output) throws ECardPaymentPrinterException {
        if (cfgPrintFirstPINReceipt) {
            service.eftPrinter.printRTD(output.getObjectAsPrintableData(), true);
            TTools.sleep(1500);
        } else {
            service.eftPrintContainer.printRTD(output.getObjectAsPrintableData(), true);
        }
        service.eftPrinter.printRTD(output.getObjectAsPrintableData(), false);
    }

    /**
     * Same pattern again, used only for the error receipt of a failed result.
     */
    private void printRTE(TSaleOutput output) throws ECardPaymentPrinterException {
        if (cfgPrintFirstPINReceipt) {
            service.eftPrinter.printRTE(output.getObjectAsPrintableData(), true);
            TTools.sleep(1500);
        } else {
            service.eftPrintContainer.printRTE(output.getObjectAsPrintableData(), true);
        }
        service.eftPrinter.printRTE(output.getObjectAsPrintableData(), false);
    }

    /**
     * The return value goes back to the server: true unless the operator rejects the signature or
     * an exception occurs.
     */
    @Override
    public boolean eftCallbackClose() {
        boolean result = true;
        try {
            // The operator's signature confirmation is asked for Signature and Signature_Identity
            // verification. A "No" answer returns false to the server.
            if (cardHolderVerification == TUposEft2Enums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature
                    || cardHolderVerification == TUposEft2Enums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature_Identity) {
                result = veListener.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.YesNo,
                        "Sprawdź podpis",
                        "Czy zgadza się PODPIS, PŁEĆ właściciela i NUMER karty?",
                        ICardPaymentVisualEditorListener.EVEInputMode.None, 0, 110,
                        ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR,
                        null).getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes;
                // Set whatever the operator answered, so a later failure prints an error receipt.
                isFirstTicketPrinted = true;
                veListener.setMessage("Czekaj...");
            } else {
                isFirstTicketPrinted = true;
                // The tear-off dialog appears only when ShowCutWindow and PrintFirstPINReceipt are
                // both on, and its result is ignored.
                if (cfgShowCutWindow && cfgPrintFirstPINReceipt) {
                    veListener.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.Ok,
                            "Oderwij",
                            "Oderwij wydruk",
                            ICardPaymentVisualEditorListener.EVEInputMode.None, 0, 110,
                            ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR,
                            null);
                    veListener.setMessage("Czekaj...");
                }

            }
        } catch (Throwable e) {
            // Any throwable, including one from the dialog, is logged and reported to the server
            // as false.
            this.service.eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
            result = false;
        }
        return result;
    }

    @Override
    public TInfoOutput eftCallbackInfo(TInfoInput input) {
        try {
            // Maps the server's dialog and input types to editor types; a null from either mapping
            // means there is no editor equivalent.
            ICardPaymentVisualEditorListener.EVEDialogType type = TUposEft2Enums.cnvDialogType(input.getDialogType());
            ICardPaymentVisualEditorListener.EVEInputMode mode = TUposEft2Enums.cnvInputMode(input.getInputMode());
            if (mode == null || type == null) {
                // Unmapped types get NotImplemented with empty text, and no dialog is shown.
                __infoOutput = new TInfoOutput(TUposEft2Enums.EEftClientDialogResult.eEftClientDialogResult_NotImplemented, "");
                return __infoOutput;
            }
            // The dialog runs at customer authority. The break listener lets it end early once the
            // server reports that its operation is over.
            ICardPaymentVisualEditorListener.IVEExtInfo extInfo = veListener.getExtInfo(type, input.getCaption(), input.getText(),
                    mode, input.getResultTextLength(), input.getTimeout(),
                    ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER,
                    new TShouldBreakListener(this.service.eftServer));

            __infoOutput = new TInfoOutput(extInfo);
            return __infoOutput;

        } catch (Throwable e) {
            this.service.eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
            // Failures become an Error result that carries the exception message back to the
            // server.
            __infoOutput = new TInfoOutput(TUposEft2Enums.EEftClientDialogResult.eEftClientDialogResult_Error, e.getMessage());
            return __infoOutput;
        }
    }

    @Override
    public boolean eftCallbackPrintApproval(TPrintApprovalInput input) {
        // Stored first so that eftCallbackClose sees this method even if printing below fails.
        cardHolderVerification = input.getCardHolderVerification();
        boolean result;
        try {
            try {
                veListener.setMessage("Trwa wydruk paragonu...");
                // The printer is freed with the receipt account number before the approval slip is
                // printed.
                service.eftPrinter.freePrinter(false, true, input.getPrimaryAccountNumber_Receipt());
            } catch (ECardPaymentPrinterException e) {
                veListener.setMessage("Błąd podczas wydruku paragonu:\n" + e.getMessage());
                // This early return skips the message reset at the end, so the error text stays
                // visible.
                return false;
            }
            veListener.setMessage("Trwa wydruk pokwitowania...");
            switch (input.getCardHolderVerification()) {
                case eEFTClientAPI_CHV_PIN:
                case eEFTClientAPI_CHV_PIN_Identity:
                case eEFTClientAPI_CHV_PIN_Signature:
                case eEFTClientAPI_CHV_PIN_Signature_Identity:
                    // For PIN methods the setting chooses printer or container; signature methods
                    // always print directly.
                    if (cfgPrintFirstPINReceipt) {
                        service.eftPrinter.printRTAP(input.getObjectAsPrintableData(), false);
                    } else {
                        service.eftPrintContainer.printRTAP(input.getObjectAsPrintableData(), false);
                    }
                    break;
                case eEFTClientAPI_CHV_Signature:
                case eEFTClientAPI_CHV_Signature_Identity:
                    service.eftPrinter.printRTAS(input.getObjectAsPrintableData(), false);
                    break;
                default:
                    service.eftPrinter.printRTAS(input.getObjectAsPrintableData(), false);
            }
            result = true;
        } catch (Throwable e) {
            // Any other failure, including printer exceptions, returns false to the server.
            e.printStackTrace();
            result = false;
        }
        veListener.setMessage("");
        return result;
    }

    @Override
    public void eftCallbackStatus(String message, int statusCode) {
        try {
            // Display errors are logged and never propagated back to the server.
            veListener.setMessage(message);
        } catch (Throwable e) {
            this.service.eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public boolean isLastTransactionAvailable() {
        // Delegates to the service, which always answers false.
        return service.isLastTransactionAvailable();
    }

    /**
     * Polled during customer dialogs to decide whether the dialog should be closed.
     */
    private class TShouldBreakListener implements ICardPaymentVisualEditorListener.IVEShouldBreakListener {

        private TUposEft2Server eftServer;

        private TShouldBreakListener(TUposEft2Server eftServer) {
            super();
            this.eftServer = eftServer;
        }

        @Override
        public boolean shouldBreak() {
            try {
                // Only UposEMV3 can break a dialog, which happens once the server reports that no
                // operation is in progress.
                if (!TCardPaymentTransactionUpos2.this.service.serviceName.equalsIgnoreCase("UposEMV3")) {
                    return false;
                } else {
                    return !eftServer.operationInProgress();
                }
            } catch (ECardPaymentException e) {
                e.printStackTrace();
                return true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
