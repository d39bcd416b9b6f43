/*
 * Runs one card sale or refund on the service's shared TUposEft2Server and, as its registered
 * callback listener, answers dialog, approval-print, close and status callbacks through the visual
 * editor listener. executePayment locks the editor, calls sale or refund, copies the outcome into
 * the payment editor and picks the receipts to print, and its finally block ends the session and
 * closes or unlocks the editor. The callbacks share state with it: eftCallbackPrintApproval
 * records the cardholder verification that eftCallbackClose reads, and eftCallbackClose sets
 * isFirstTicketPrinted, which executePayment clears before each payment and reads after a failed
 * one.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.*;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;

class TCardPaymentTransactionUpos2 implements ICardPaymentTransaction, IUposEft2Callback
{

    /**
     * Lets a dialog opened by eftCallbackInfo ask whether to break off. Only under the "UposEMV3"
     * service name does it poll the server, answering true once operationInProgress reports
     * nothing running; any other name always answers false.
     */
    private class TShouldBreakListener implements ICardPaymentVisualEditorListener.IVEShouldBreakListener
    {

        private TUposEft2Server eftServer;

        private TShouldBreakListener(TUposEft2Server eftServer)
        {
            this.eftServer = eftServer;
        }

        @Override
        public boolean shouldBreak()
        {
            try
            {
                if( !service.serviceName.equalsIgnoreCase("UposEMV3") )
                    return false;
                else
                    return !eftServer.operationInProgress();
            }
            catch( ECardPaymentException e )
            {
                // A failed status query answers true, so the dialog is broken off.
                e.printStackTrace();
                return true;
            }
            catch( UnsatisfiedLinkError e )
            {
                // UnsatisfiedLinkError, raised when a native method cannot be linked, answers
                // false and leaves the dialog open.
                e.printStackTrace();
                return false;
            }
        }
    }

    private final ICardPaymentVisualEditorListener veListener;
    private final TCardPaymentServiceUpos2 service;
    /**
     * Default true: the first copy of each slip goes straight to eftPrinter; when false it goes to
     * eftPrintContainer, and the tear-off prompt in eftCallbackClose is never shown.
     */
    private final boolean cfgPrintFirstPINReceipt;
    private final String cfgHostIP;
    private final int cfgTimeoutSec;
    private final boolean cfgShowCutWindow;
    /**
     * Set by eftCallbackClose, cleared at the start of executePayment; after a non-success result
     * code it decides whether the error slip is printed.
     */
    private boolean isFirstTicketPrinted = false;
    /**
     * Stays plain PIN until eftCallbackPrintApproval overwrites it, so a close callback with no
     * approval before it takes the PIN branch.
     */
    private EEFTClientAPI_CardHolderVerification cardHolderVerification = EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN;
    private TInfoOutput __infoOutput = null;

    public TCardPaymentTransactionUpos2(TCardPaymentServiceUpos2 eftService, ICardPaymentVisualEditorListener veListener)
    {
        this.veListener = veListener;
        this.service = eftService;
        cfgPrintFirstPINReceipt = this.service.cfgParams.readParamAsBooleanWithDefault("PrintFirstPINReceipt", true);
        cfgHostIP = this.service.cfgParams.readParamAsStringWithDefault("HostIP", "127.0.0.1");
        cfgTimeoutSec = this.service.cfgParams.readParamAsIntWithDefault("Timeout", 60);
        cfgShowCutWindow = this.service.cfgParams.readParamAsBooleanWithDefault("ShowCutWindow", false);
        // The server belongs to the service and is shared by all its transactions; this registers
        // this transaction as its callback listener.
        this.service.eftServer.setCallbackListener(this);
    }

    @Override
    public void executePayment(ICardPaymentEditor cpEditor)
    {
        // Every exit below, early returns included, passes through the finally block that closes
        // or unlocks the editor.
        veListener.lockEditor();
        veListener.setMessage("Czekaj...");

        TSaleOutput outSale;

        try
        {
            try
            {
                // Cleared so a flag left by an earlier payment on this object cannot trigger this
                // payment's error slip.
                this.isFirstTicketPrinted = false;

                switch( cpEditor.getDirection() )
                {
                    case CPD_Sale:
                        // Sale and refund take the same input, built from the payment editor plus
                        // the configured host and timeout.
                        outSale = this.service.eftServer.sale(new TSaleInput(cpEditor, cfgHostIP, cfgTimeoutSec));
                        break;
                    case CPD_Refund:
                        outSale = this.service.eftServer.refund(new TSaleInput(cpEditor, cfgHostIP, cfgTimeoutSec));
                        break;
                    default:
                        // The assertion fires only with assertions enabled; otherwise the method
                        // returns and the finally block acts on whatever acceptance the editor
                        // already holds.
                        assert false : "Nieznany kierunek transakcji";
                        return;
                }
            }
            catch( ECardPaymentException e )
            {
                // A thrown sale or refund counts as a decline with an empty account number and the
                // exception text as reason; the finally block then shows that reason and unlocks
                // the editor for another try.
                veListener.setMessage("Spróbuj jeszcze raz.\n" + e.getMessage());
                cpEditor.setAcceptance(false);
                cpEditor.setAccountNumber("");
                cpEditor.setDeclinedMessage(e.getMessage());
                return;
            }
            // Acceptance is set before printing, so a printer error below is only reported and the
            // editor still closes.
            if( outSale.getRealized() )
            {
                cpEditor.setAcceptance(true);
                cpEditor.setAccountNumber(outSale.getPrimaryAccountNumber());
                cpEditor.setDeclinedMessage("");
                veListener.setMessage("Trwa wydruk...");
                try
                {
                    // The four PIN variants print RTAP and everything else prints RTAS, both
                    // straight to eftPrinter whatever cfgPrintFirstPINReceipt says.
                    switch( outSale.getCardHolderVerification() )
                    {
                        case eEFTClientAPI_CHV_PIN:
                        case eEFTClientAPI_CHV_PIN_Identity:
                        case eEFTClientAPI_CHV_PIN_Signature:
                        case eEFTClientAPI_CHV_PIN_Signature_Identity:
                            service.eftPrinter.printRTAP(outSale.getObjectAsPrintableData());
                            break;   // wymagany PIN
                        case eEFTClientAPI_CHV_Signature:
                        case eEFTClientAPI_CHV_Signature_Identity:
                            // jawnie załatwiamy przypadek podpisu
                            service.eftPrinter.printRTAS(outSale.getObjectAsPrintableData());
                            break;   // wymagany podpis
                        default:
                            // a domyślnie idzie jak przy podpisie
                            service.eftPrinter.printRTAS(outSale.getObjectAsPrintableData());
                            break;    // wymagany podpis
                    }
                }
                catch( ECardPaymentPrinterException e )
                {
                    veListener.showErrorMessage("Transakcja UDANA! Pieniądze z konta pobrane. Nie udało się tylko wydruk potwierdzenia z powodu problemu z drukarką.", e);
                }
            }
            else
            {
                cpEditor.setAcceptance(false);
                cpEditor.setAccountNumber("");
                veListener.setMessage("Błąd. Trwa wydruk...");
                try
                {
                    // Releasing the printer may fail; the error is swallowed so decline handling
                    // still runs.
                    service.eftPrinter.freePrinter(false, false, "");
                }
                catch( ECardPaymentPrinterException ex )
                { // błąd zwolnienia drukarki jest pomijany
                }

                // A non-success code takes its decline text from the code, and the error slip is
                // printed only if eftCallbackClose ran during this payment.
                if( outSale.getResultCode() != EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success )
                {
                    cpEditor.setDeclinedMessage(outSale.getResultCodeAsMessage());
                    try
                    {
                        if( isFirstTicketPrinted )
                        {
                            this.printRTE(outSale);
                        }
                    }
                    catch( ECardPaymentPrinterException e )
                    {
                        veListener.showErrorMessage("Transakcja nieudana.", e);
                    }
                }
                else
                {
                    // A success code on an unrealized payment takes the server's message as
                    // decline text; a transaction number above zero prints through printRTD, while
                    // 0 or below goes to printRTC.
                    cpEditor.setDeclinedMessage(outSale.getMessage()); // tu tekst informacyjny
                    try
                    {
                        if( outSale.getTransactionNumber() > 0 )
                        {
                            this.printRTD(outSale);
                        }
                        else
                        {
                            this.printRTC(outSale);
                        }
                    }
                    catch( ECardPaymentPrinterException e )
                    {
                        veListener.showErrorMessage("Transakcja przerwana.", e);
                    }
                }
            }
        }
        finally
        {
            // An accepted payment shows success for 1000 ms, then closes the editor; otherwise the
            // decline text is appended to the failure message and the editor is unlocked.
            cpEditor.setSessionFinished(true);
            if( cpEditor.isAcceptance() )
            {
                veListener.setMessage("Zrealizowano");
                TTools.sleep(1000);
                veListener.closeEditor();
            }
            else
            {
                veListener.setMessage("Nie zrealizowano transakcji !!!\n" + cpEditor.getDeclinedMessage());
                veListener.unlockEditor();
            }
        }
    }

    /**
     * Prints two copies: with cfgPrintFirstPINReceipt set the first goes to eftPrinter followed by
     * a 1500 ms pause, otherwise to eftPrintContainer; the second always goes to eftPrinter. A
     * printer exception stops the sequence and reaches executePayment.
     */
    private void printRTC(TSaleOutput p) throws ECardPaymentPrinterException
    {
        if( cfgPrintFirstPINReceipt )
        {
            service.eftPrinter.printRTD(p.getObjectAsPrintableData());
            TTools.sleep(1500); // pauza przed kolejnym wydrukiem
        }
        else
            service.eftPrintContainer.printRTD(p.getObjectAsPrintableData());
        service.eftPrinter.printRTD(p.getObjectAsPrintableData());
    }

    /**
     * Used when the unrealized payment still got a transaction number above zero; same two-copy
     * order as printRTC.
     */
    private void printRTD(TSaleOutput p) throws ECardPaymentPrinterException
    {
        if( cfgPrintFirstPINReceipt )
        {
            service.eftPrinter.printRTD(p.getObjectAsPrintableData());
            TTools.sleep(1500); // pauza przed kolejnym wydrukiem
        }
        else
            service.eftPrintContainer.printRTD(p.getObjectAsPrintableData());
        service.eftPrinter.printRTD(p.getObjectAsPrintableData());
    }

    /**
     * Error slip after a non-success result code, in the same two-copy order.
     */
    private void printRTE(TSaleOutput p) throws ECardPaymentPrinterException
    {
        if( cfgPrintFirstPINReceipt )
        {
            service.eftPrinter.printRTE(p.getObjectAsPrintableData());
            TTools.sleep(1500); // pauza przed kolejnym wydrukiem
        }
        else
            service.eftPrintContainer.printRTE(p.getObjectAsPrintableData());
        service.eftPrinter.printRTE(p.getObjectAsPrintableData()); 
    }

    /**
     * Returns true unless the operator rejects the signature or a Throwable is caught.
     * isFirstTicketPrinted is set in both branches, but in the signature branch only once the
     * dialog has returned.
     */
    @Override
    public boolean eftCallbackClose()
    {
        boolean result = true;
        try
        {
            // Signature and Signature_Identity ask the operator to confirm; all PIN variants take
            // the else branch. A "No" answer returns false to the server.
            if( this.cardHolderVerification == EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature
                    || this.cardHolderVerification == EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature_Identity )
            {
                // YesNo dialog at OPERATOR level with result length 0 and timeout 110, in
                // eftCallbackInfo's argument order, and no break listener; only Yes keeps result
                // true.
                result = veListener.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.YesNo,
                        "Sprawdź podpis", 
                        "Czy zgadza się PODPIS, PŁEĆ właściciela i NUMER karty?",
                        ICardPaymentVisualEditorListener.EVEInputMode.None,
                        0, 110,
                        ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR,
                        null).getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes;
                this.isFirstTicketPrinted = true;
                veListener.setMessage("Czekaj...");
            }
            else
            {
                this.isFirstTicketPrinted = true;
                // The Ok prompt needs both cfgShowCutWindow and cfgPrintFirstPINReceipt; its
                // result is not read, so result stays true.
                if( this.cfgShowCutWindow && this.cfgPrintFirstPINReceipt )
                {
                    veListener.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.Ok,
                            "Oderwij",
                            "Oderwij wydruk",
                            ICardPaymentVisualEditorListener.EVEInputMode.None,
                            0, 110,
                            ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR,
                            null);
                    veListener.setMessage("Czekaj...");
                }
            }
        }
        catch( Throwable e )
        {
            // Any failure, including one from the editor listener, is logged and turns the answer
            // into false.
            this.service.eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Converts the requested dialog type and input mode to the editor's enums; if either yields
     * null, no dialog is shown and NotImplemented comes back with empty text. Otherwise the dialog
     * runs at CUSTOMER level with the request's caption, text, result length and timeout plus a
     * TShouldBreakListener, and the editor's answer is wrapped. Each reply is also kept in
     * __infoOutput.
     */
    @Override
    public TInfoOutput eftCallbackInfo(TInfoInput infoInput)
    {
        try
        {
            ICardPaymentVisualEditorListener.EVEDialogType type = cnvDialogType(infoInput.getDialogType());
            ICardPaymentVisualEditorListener.EVEInputMode mode = cnvInputMode(infoInput.getInputMode());
            if( (mode == null) || (type == null) )
            {
                this.__infoOutput = new TInfoOutput(EEftClientDialogResult.eEftClientDialogResult_NotImplemented, "");
                return __infoOutput;
            }
            ICardPaymentVisualEditorListener.IVEExtInfo extInfo = veListener.getExtInfo(type,
                    infoInput.getCaption(),
                    infoInput.getText(),
                    mode,
                    infoInput.getResultTextLength(),
                    infoInput.getTimeout(),
                    ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER,
                    new TShouldBreakListener(this.service.eftServer));
            this.__infoOutput = new TInfoOutput(extInfo);
            return __infoOutput;
        }
        catch( Throwable e )
        {
            // A Throwable becomes an Error reply carrying the exception message instead of an
            // exception.
            this.service.eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
            this.__infoOutput = new TInfoOutput(EEftClientDialogResult.eEftClientDialogResult_Error, e.getMessage());
            return __infoOutput;
        }
    }

    @Override
    public boolean eftCallbackPrintApproval(TPrintApprovalInput approvalInput)
    {
        // Recorded before anything can fail, so eftCallbackClose sees it even when printing fails;
        // true is returned only if releasing the printer and printing both succeed.
        this.cardHolderVerification = approvalInput.getCardHolderVerification();
        boolean result = false;

        try
        {
            try
            {
                veListener.setMessage("Trwa wydruk paragonu...");
                service.eftPrinter.freePrinter(false, true, approvalInput.getPrimaryAccountNumber_Receipt());
            }
            catch( ECardPaymentPrinterException e )
            {
                // Returns false early and leaves the error on screen, skipping the message reset
                // at the end.
                veListener.setMessage("Błąd podczas wydruku paragonu:\n" + e.getMessage());
                return false;
            }
            veListener.setMessage("Trwa wydruk pokwitowania...");
            switch( approvalInput.getCardHolderVerification() )
            {
                case eEFTClientAPI_CHV_PIN:
                case eEFTClientAPI_CHV_PIN_Identity:
                case eEFTClientAPI_CHV_PIN_Signature:
                case eEFTClientAPI_CHV_PIN_Signature_Identity:
                    // Only PIN slips follow cfgPrintFirstPINReceipt; RTAS slips below always go to
                    // eftPrinter.
                    if( this.cfgPrintFirstPINReceipt )
                        service.eftPrinter.printRTAP(approvalInput.getObjectAsPrintableData());
                    else
                        service.eftPrintContainer.printRTAP(approvalInput.getObjectAsPrintableData());
                    break;   // wymagany PIN
                case eEFTClientAPI_CHV_Signature:
                case eEFTClientAPI_CHV_Signature_Identity:
                    // jawnie załatwiamy przypadek podpisu
                    service.eftPrinter.printRTAS(approvalInput.getObjectAsPrintableData());
                    break;   // wymagany podpis
                default:
                    // a domyślnie idzie jak przy podpisie
                    service.eftPrinter.printRTAS(approvalInput.getObjectAsPrintableData());
                    break;    // wymagany podpis
            }

            result = true;
        }
        catch( Throwable e )
        {
            // Any printing failure is written to stderr and result stays false.
            e.printStackTrace();
        }
        veListener.setMessage("");

        return result;
    }

    @Override
    public void eftCallbackStatus(String statusText, int code)
    {
        try
        {
            // A display failure is logged, not passed back to the server.
            veListener.setMessage(statusText);
        }
        catch( Throwable e )
        { // błąd wyświetlania statusu jest tylko logowany
            this.service.eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
        }
    }
}
