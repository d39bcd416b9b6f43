/*
 * Runs one card sale or refund against an EFT server on behalf of a POS payment editor, and
 * answers the callbacks that server makes on the same object. executePayment reads track 2 from
 * the stripe reader, locks the editor, sends a sale or refund request, then records acceptance on
 * the editor and prints the receipt that matches the outcome. The callbacks print the approval
 * slip, ask the operator to confirm the signature or tear off the slip, and collect an approval
 * code, manager password or commercial code. They share state with executePayment through fields:
 * the editor it stores, the verification method saved by the print callback and read by the close
 * callback, and a flag set by the close callback that gates the error slip on failure.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements both the payment-module interface and the EFT callback interface, so one instance
 * holds all the state that both sides read and write.
 */
class TCardPaymentTransactionUpos implements ICardPaymentTransaction, IUposEftCallback {

    private final ICardPaymentVisualEditorListener visualEditor;
    private final ICardPaymentPrinter printer;
    private final ICardPaymentPrintContainer printContainer;
    private final IEftServer eftServer;
    private final ISIngleSectionConfigParams cfgParams;
    /**
     * Read once at construction, default true. It decides whether the PIN slip goes straight to
     * the printer or into printContainer, and it also gates the tear-off dialog.
     */
    private final boolean cfgPrintFirstPINReceipt;
    /**
     * Default false. It has an effect only together with cfgPrintFirstPINReceipt, inside
     * eftCallbackClose.
     */
    private final boolean cfgShowCutWindow;
    /**
     * Cleared at the start of each executePayment and set by eftCallbackClose. On a communication
     * failure the error slip is printed only when it is true.
     */
    private boolean isFirstTicketPrinted = false;
    /**
     * Null until executePayment runs. eftCallbackPrintApproval reads it, so a print callback
     * before any payment throws there, and its Throwable handler turns that into false.
     */
    private ICardPaymentEditor editor = null;
    /**
     * Defaults to PIN and is overwritten by each print-approval callback. eftCallbackClose reads
     * it, and executePayment does not reset it, so it keeps the value from the last print
     * callback.
     */
    private TUposEftEnums.EEFTClientAPI_CardHolderVerification cardHolderVerification =
            TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN;
    /**
     * Replaced by a fresh object on every info callback.
     */
    private TInfoOutput infoOutput = null;

    TCardPaymentTransactionUpos(
            IEftServer eftServer,
            ICardPaymentPrinter printer,
            ICardPaymentPrintContainer printContainer,
            ICardPaymentVisualEditorListener visualEditor,
            ISIngleSectionConfigParams cfgParams) {

        this.printer = printer;
        this.printContainer = printContainer;
        this.eftServer = eftServer;
        this.visualEditor = visualEditor;
        this.cfgParams = cfgParams;

        // Missing keys fall back to the defaults given here: the PIN slip is printed directly and
        // the tear-off dialog is off.
        this.cfgPrintFirstPINReceipt = this.cfgParams.readParamAsBooleanWithDefault("PrintFirstPINReceipt", true);
        this.cfgShowCutWindow = this.cfgParams.readParamAsBooleanWithDefault("ShowCutWindow", false);

        // Routes every server callback to this instance. The fields above are set first so
        // callbacks can use them; only editor waits for executePayment.
        eftServer.setCallbackListener(this);
    }

    @Override
    public void executePayment(ICardPaymentEditor editor) {

        // Stored before any server call, because the print callback needs the account number, POS
        // data and cashier data from it.
        this.editor = editor;

        String msrTrack2;
        try {
            // If reading the card fails, the method returns before locking the editor and leaves
            // the editor's session and acceptance fields untouched.
            msrTrack2 = visualEditor.getMSRTrack2("Odczytaj kartę...");
        } catch (ECardPaymentException ex) {
            return;
        }

        visualEditor.setMessage("Czekaj...");

        ISaleOutput output;
        try {
            visualEditor.lockEditor();
            // Reset so that the error-slip decision reflects only this transaction's close
            // callback.
            isFirstTicketPrinted = false;
            editor.setDeclinedMessage("");

            // Sets a provisional account number from the first 16 characters of track 2, e.g.
            // "1234567890123456=..." gives "1234567890123456". A shorter track leaves the number
            // as it was. On success the server's number replaces it.
            if (msrTrack2.length() >= 16) {
                editor.setAccountNumber(msrTrack2.substring(0, 16));
            }

            // Sale and refund send the same request object; only the server method differs.
            switch (editor.getDirection()) {
                case CPD_Sale:
                    output = eftServer.sale(new TSaleInput(msrTrack2, editor));
                    break;
                case CPD_Refund:
                    output = eftServer.refund(new TSaleInput(msrTrack2, editor));
                    break;
                default:
                    assert (false) : "Nieznany kierunek transakcji";
                    return;
            }

        } catch (ECardPaymentException ex) {
            // A server exception ends the session as not accepted with the account number cleared.
            // The editor is unlocked here because this path returns before the final unlock.
            visualEditor.unlockEditor();
            visualEditor.setMessage("Spróbuj jeszcze raz.\n" + ex.getMessage());
            editor.setSessionFinished(true);
            editor.setAcceptance(false);
            editor.setAccountNumber("");
            return;
        }

        if (output.getRealized()) {
            editor.setSessionFinished(true);
            editor.setAcceptance(true);
            // Overwrites the provisional number taken from track 2 with the one the server
            // reports.
            editor.setAccountNumber(output.getPrimaryAccountNumber());
            editor.setDeclinedMessage("");
            visualEditor.setMessage("Trwa wydruk...");
            try {
                // Picks the slip from the verification method: any PIN variant prints RTAP,
                // signature variants print RTAS, and any other value also falls back to RTAS. The
                // server's own data is printed here, not the adapter used in the print callback.
                switch (output.getCardHolderVerification()) {
                    case eEFTClientAPI_CHV_PIN:
                    case eEFTClientAPI_CHV_PIN_Identity:
                    case eEFTClientAPI_CHV_PIN_Signature:
                    case eEFTClientAPI_CHV_PIN_Signature_Identity:
                        printer.printRTAP(output.getObjectAsPrintableData());
                        break;
                    case eEFTClientAPI_CHV_Signature:
                    case eEFTClientAPI_CHV_Signature_Identity:
                        printer.printRTAS(output.getObjectAsPrintableData());
                        break;
                    default:
                        // nalezy zastanowic sie co zrobic. poznaczenie transakcji jest za malo
                        printer.printRTAS(output.getObjectAsPrintableData());
                }
            } catch (ECardPaymentPrinterException ex) {
                // A printer failure only shows a message: acceptance is already set true, so the
                // payment still counts as done.
                visualEditor.showErrorMessage(
                        "Transakcja UDANA! Pieniądze z konta pobrane. Nie udało się tylko wydruk potwierdzenia z powodu problemu z drukarką.",
                        ex);
            }
            visualEditor.setMessage("Zrealizowano");
            try {
                // Keeps the completion message visible for one second before the editor closes. An
                // interrupt only ends the pause early.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            // The editor is closed here, and the unlock at the end of the method still runs
            // afterwards.
            visualEditor.closeEditor();
        } else {
            editor.setSessionFinished(true);
            editor.setAcceptance(false);
            editor.setAccountNumber("");
            try {
                // Releases the printer with the second flag false and no account number, unlike
                // the call in eftCallbackPrintApproval. Any failure is ignored so the decline
                // handling below always runs.
                printer.freePrinter(false, false, "");
            } catch (ECardPaymentPrinterException ex) {
            } // ignor
            visualEditor.setMessage("Błąd. Trwa wydruk...");
            // A result code other than success is treated as a communication failure, and the
            // declined text comes from the result code.
            if (output.getResultCode()
                    != TUposEftEnums.EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success) {
                // błąd komunikacji
                editor.setDeclinedMessage(output.getResultCodeAsMessage());
                try {
                    // The error slip is printed only after eftCallbackClose has run in this
                    // transaction; otherwise nothing is printed.
                    if (isFirstTicketPrinted) {
                        printer.printRTE(output.getObjectAsPrintableData());
                    }
                } catch (ECardPaymentPrinterException ex) {
                    visualEditor.showErrorMessage("Transakcja nieudana.", ex);
                }
            } else {
                // nie zrealizowana w EFT, ale poprawnie przez serwer
                editor.setDeclinedMessage(output.getMessage());
                // The server answered correctly but did not realize the payment. A client
                // cancellation prints the RTC slip; any other reason goes to RTD.
                if (output.getNonRealizedReason()
                        == TUposEftEnums.EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Rev_ClientCancellation) {
                    // klient przerwał transakcję
                    try {
                        printer.printRTC(output.getObjectAsPrintableData());
                    } catch (ECardPaymentPrinterException ex) {
                        visualEditor.showErrorMessage("Transakcja przerwana.", ex);
                    }
                } else {
                    try {
                        // RTD is printed only for a positive transaction number; zero or less
                        // prints nothing.
                        if (output.getTransactionNumber() > 0) {
                            printer.printRTD(output.getObjectAsPrintableData());
                        }
                    } catch (ECardPaymentPrinterException ex) {
                        visualEditor.showErrorMessage("Transakcja nieudana.", ex);
                    }
                }
            }
            // Shows whichever declined text the branch above stored on the editor.
            visualEditor.setMessage("Odmowa !!!\n" + editor.getDeclinedMessage());
        }
        // Reached on both the realized and the declined path.
        visualEditor.unlockEditor();
    }

    @Override
    public boolean eftCallbackClose() {

        boolean yesNo;
        try {

            // Relies on the value saved by eftCallbackPrintApproval. The signature slip was
            // already printed there, so the operator can compare it now.
            if (cardHolderVerification
                    == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature
                    || cardHolderVerification
                    == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature_Identity) {
                // pokwitowanie z podpisem. tu jest juz wydrukowane (na przyspieszenie),
                // czekamy na potwierdzenie z operatora.
                yesNo = visualEditor.getYesNo("Czy zgadza się podpis, płeć właściciela i numer karty?");
                // Marks the slip as printed so a later communication failure in executePayment
                // prints the error slip.
                isFirstTicketPrinted = true; // zawsze juz wydrukowane
                visualEditor.setMessage("Czekaj...");
            } else {
                // pokwitowanie z PIN nie jest jeszcze wydrukowane, wychodzimy tylko, jesli operator "oderwal" to co wydrukowano
                // jako potwierdzenie z PINem
                if (cfgShowCutWindow && cfgPrintFirstPINReceipt) {
                    // The dialog's result is not used; it only holds the flow until the operator
                    // confirms.
                    visualEditor.getExtInfo(
                            ICardPaymentVisualEditorListener.EVEDialogType.Ok, "Oderwij",
                            "Oderwij wydruk", ICardPaymentVisualEditorListener.EVEInputMode.None, 0, 110,
                            ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
                    visualEditor.setMessage("Czekaj...");
                }
                // The PIN path always reports true, whether or not the prompt was shown.
                yesNo = true; // nie wazne co zwracamy do EFT, chyba ze to ma dac nam rollback KP
                isFirstTicketPrinted = true; // zawsze juz wydrukowane
            }
        } catch (Throwable ex) {
            // Any failure, including one thrown by the operator dialog, reports false to the
            // server.
            ex.printStackTrace();
            yesNo = false;
        }
        return yesNo;
    }

    @Override
    public IUposEftCallback.IInfoOutput eftCallbackInfo(IUposEftCallback.IInfoInput input) {

        // A new object starts with reverse true, client cancellation as the reason and empty
        // strings, so a declined prompt leaves its value empty.
        infoOutput = new TInfoOutput();

        try {
            // Becomes false as soon as the operator declines a prompt, and from then on every
            // later prompt is skipped.
            boolean proceed = true;

            if (proceed && input.isApprovalCodeNeeded()) {
                // koniecznie potrzebny jakiś kod
                ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo(
                        "Dzwoń do centrum!   Zatrzymaj kartę!\nNr tel.: " + input.getReferralPhoneNumber()
                        + "\nWpisz kod podany przez centrum.");
                proceed = info.isAccepted();
                if (proceed) {
                    // Set only when the operator accepted the dialog.
                    infoOutput.setApprovalCode(info.getInfo());
                }
            }

            if (proceed && input.isBossPasswordNeeded()) {
                ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo(
                        "Wpisz hasło kierownika");
                proceed = info.isAccepted();
                if (proceed) {
                    infoOutput.setBossPassword(info.getInfo());
                }
            }

            if (proceed && input.isCommercialCodeNeeded()) {
                ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo(
                        "Wpisz \"Commercial code\"");
                proceed = info.isAccepted();
                if (proceed) {
                    infoOutput.setCommercialCode(info.getInfo());
                }
            }

            // When no prompt is needed, proceed stays true and no reversal is requested.
            infoOutput.setReverse(!proceed);

        } catch (Throwable ex) {
            ex.printStackTrace();
            // An exception reports no reversal, the opposite of the object's default, and keeps
            // any values already entered.
            infoOutput.setReverse(false);
        }
        // Always returns a non-null object, even after an exception.
        return infoOutput; // musi byc

    }

    @Override
    public boolean eftCallbackPrintApproval(IUposEftCallback.IPrintInput input) {

        boolean result;

        // Saved before any printing so eftCallbackClose sees the method even when printing fails
        // below.
        cardHolderVerification = input.getCardHolderVerification();

        boolean ok = true;

        try {
            try {
                // drukowanie paragonu
                visualEditor.setMessage("Trwa wydruk paragonu...");
                // If the receipt fails, the method returns false before any slip is printed. That
                // return also skips the message clearing at the end, so the error text stays on
                // screen.
                printer.freePrinter(false, true, editor.getAccountNumber());
            } catch (ECardPaymentPrinterException ex) {
                visualEditor.setMessage("Błąd podczas wydruku paragonu:\n" + ex.getMessage());
                ok = false;
            }
            if (!ok) {
                return false; // rozumiemy, ze niewydrukowany PIN to blad krytyczny KP
            }

            // drukujemy pokwitowanie ...
            visualEditor.setMessage("Trwa wydruk pokwitowania...");
            // Uses the server's print data but takes the POS number, POS transaction number,
            // cashier name and shop info from the editor at this moment.
            TPrintableDataAdapter adapter = new TPrintableDataAdapter(
                    input.getObjectAsPrintableData(), editor.getPOSNumber(), editor.getPOSTransactionNumber(),
                    editor.getCashierName(), editor.getShopInfo());
            switch (input.getCardHolderVerification()) {
                case eEFTClientAPI_CHV_PIN:
                case eEFTClientAPI_CHV_PIN_Identity:
                case eEFTClientAPI_CHV_PIN_Signature:
                case eEFTClientAPI_CHV_PIN_Signature_Identity:
                    // Direct printing puts the PIN slip out now. Otherwise it is handed to
                    // printContainer to be printed with the main printout.
                    if (cfgPrintFirstPINReceipt) {
                        // drukowanie bezposrednio
                        printer.printRTAP(adapter);
                    } else {
                        // drukowanie jako doluczone do wydruku glownego
                        printContainer.printRTAP(adapter);
                    }
                    break;
                case eEFTClientAPI_CHV_Signature:
                case eEFTClientAPI_CHV_Signature_Identity:
                    printer.printRTAS(adapter);
                    break;
                // Unknown verification values are printed as a signature slip, the same fallback
                // executePayment uses.
                default:
                    // nalezy zastanowic sie co zrobic. poznaczenie transakcji jest za malo
                    printer.printRTAS(adapter);
            }
            result = true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            result = false;
        }

        // Reached after success and after a caught failure, but not after the early return above.
        visualEditor.setMessage("");

        return result;
    }

    @Override
    public void eftCallbackStatus(String message, int code) {
        try {
            visualEditor.setMessage(message);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Wynik obslugi żądania serwera.
     */
    private class TInfoOutput implements IUposEftCallback.IInfoOutput {

        /**
         * Defaults to requesting a reversal. Every path through eftCallbackInfo overwrites it.
         */
        private boolean reverse = true;
        private TUposEftEnums.EEFTClientAPI_ReverseReason reverseReason =
                TUposEftEnums.EEFTClientAPI_ReverseReason.eEFTClientAPI_RR_ClientCancellation;
        private String approvalCode = "";
        private String bossPassword = "";
        private String commercialCode = "";

        @Override
        public boolean getReverse() {
            return reverse;
        }

        @Override
        public TUposEftEnums.EEFTClientAPI_ReverseReason getReverseReason() {
            return reverseReason;
        }

        @Override
        public String getApprovalCode() {
            return approvalCode;
        }

        @Override
        public String getBossPassword() {
            return bossPassword;
        }

        @Override
        public String getCommercialCode() {
            return commercialCode;
        }

        void setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
        }

        void setBossPassword(String bossPassword) {
            this.bossPassword = bossPassword;
        }

        void setCommercialCode(String commercialCode) {
            this.commercialCode = commercialCode;
        }

        void setReverse(boolean reverse) {
            this.reverse = reverse;
        }

        void setReverseReason(TUposEftEnums.EEFTClientAPI_ReverseReason reverseReason) {
            this.reverseReason = reverseReason;
        }
    }
    ////////////////////////////////////////////////////////////////////////////

    private class TPrintableDataAdapter implements ICardPaymentPrinter.IEFTPrintableData {

        private final ICardPaymentPrinter.IEFTPrintableData data;
        /**
         * These four values are captured once in the constructor, so later changes on the editor
         * do not reach a slip that is already built.
         */
        private final int POSNumber;
        private final int POSTransactionNumber;
        private final String CashierName;
        private final IShopInfo shopInfo;

        TPrintableDataAdapter(
                ICardPaymentPrinter.IEFTPrintableData data,
                int posNumber, int posTransactionNumber, String cashierName,
                IShopInfo shopInfo) {

            this.data = data;
            this.POSNumber = posNumber;
            this.POSTransactionNumber = posTransactionNumber;
            this.CashierName = cashierName;
            this.shopInfo = shopInfo;
        }

        @Override
        public String getTransactionType() {
            return data.getTransactionType();
        }

        @Override
        public GregorianCalendar getDateTimeTransaction() {
            return data.getDateTimeTransaction();
        }

        @Override
        public String getCardAcceptorTerminalIdentification() {
            return data.getCardAcceptorTerminalIdentification();
        }

        @Override
        public String getCardAcceptorIdentificationCodeMID() {
            return data.getCardAcceptorIdentificationCodeMID();
        }

        @Override
        public int getTransactionNumber() {
            return data.getTransactionNumber();
        }

        @Override
        public int getBatchNumber() {
            return data.getBatchNumber();
        }

        @Override
        public int getSTAN() {
            return data.getSTAN();
        }

        /**
         * Taken from the editor snapshot, not from the server data.
         */
        @Override
        public int getPOSNumber() {
            return POSNumber;
        }

        @Override
        public int getPOSTransactionNumber() {
            return POSTransactionNumber;
        }

        @Override
        public String getCardName() {
            return data.getCardName();
        }

        @Override
        public String getCommercialCode() {
            return data.getCommercialCode();
        }

        @Override
        public String getCardDataInputModeIndicator() {
            return data.getCardDataInputModeIndicator();
        }

        @Override
        public String getPrimaryAccountNumber_Receipt() {
            return data.getPrimaryAccountNumber_Receipt();
        }

        @Override
        public GregorianCalendar getDateExpiration() {
            return data.getDateExpiration();
        }

        @Override
        public int getAmountTransaction() {
            return data.getAmountTransaction();
        }

        @Override
        public String getCardHolderVerificationIndicator() {
            return data.getCardHolderVerificationIndicator();
        }

        @Override
        public String getApprovalCode() {
            return data.getApprovalCode();
        }

        @Override
        public String getAuthorizationSourceCode() {
            return data.getAuthorizationSourceCode();
        }

        @Override
        public String getPOSCashierName() {
            return CashierName;
        }

        @Override
        public IShopInfo getPOSShopInfo() {
            return shopInfo;
        }

        @Override
        public String getMessageReceipt() {
            return data.getMessageReceipt();
        }

        @Override
        public String getResponseCode() {
            return data.getResponseCode();
        }

        @Override
        public INumber getCashbackAmountAuthorized() {
            return data.getCashbackAmountAuthorized();
        }

        @Override
        public INumber getDCC_ConversionCommision() {
            return data.getDCC_ConversionCommision();
        }

        @Override
        public INumber getDCC_ConversionMarkUp() {
            return data.getDCC_ConversionMarkUp();
        }

        @Override
        public INumber getDCC_ConversionRate() {
            return data.getDCC_ConversionRate();
        }

        @Override
        public INumber getDCC_CurrencyAmount() {
            return data.getDCC_CurrencyAmount();
        }

        @Override
        public String getDCC_CurrencyShortcut() {
            return data.getDCC_CurrencyShortcut();
        }

        @Override
        public String getEMV_AAC() {
            return data.getEMV_AAC();
        }

        @Override
        public String getEMV_AID() {
            return data.getEMV_AID();
        }

        @Override
        public String getEMV_ARQC() {
            return data.getEMV_ARQC();
        }

        @Override
        public String getEMV_TC() {
            return data.getEMV_TC();
        }
    }
    ////////////////////////////////////////////////////////////////////////////

    private class TSaleInput implements ISaleInput {

        private final String track2;
        private final ICardPaymentEditor editor;

        TSaleInput(String track2Data, ICardPaymentEditor editor) {
            // Keeps its own String instance of the track data.
            this.track2 = new String(track2Data);
            this.editor = editor;
        }

        @Override
        public String getAddress() {
            // Read from the config on every call, with the loopback address as the default.
            return cfgParams.readParamAsStringWithDefault("HostIP", "127.0.0.1");
        }

        /**
         * Unlike the print adapter, these getters read the editor on each call rather than a
         * snapshot.
         */
        @Override
        public int getPOSNumber() {
            return editor.getPOSNumber();
        }

        @Override
        public int getPOSTransactionNumber() {
            return editor.getPOSTransactionNumber();
        }

        @Override
        public int getCashierNumber() {
            return editor.getCashierNumber();
        }

        @Override
        public String getCashierName() {
            return editor.getCashierName();
        }

        @Override
        public IShopInfo getShopInfo() {
            return editor.getShopInfo();
        }

        /**
         * Empty because the card is identified only through track 2.
         */
        @Override
        public String getPrimaryAccountNumber() {
            return "";
        }

        @Override
        public String getDateExpiration() {
            return "";
        }

        @Override
        public String getDateEffective() {
            return "";
        }

        @Override
        public String getTrack1Data() {
            return "";
        }

        @Override
        public String getTrack2Data() {
            return track2;
        }

        @Override
        public String getTrack3Data() {
            return "";
        }

        @Override
        public int getAmountTransaction() {
            // Sends the amount in hundredths: the editor amount times 100, converted to int. For
            // example, 12.34 becomes 1234.
            return editor.getAmount().multiply(TNumbersFactory.createNumber(100)).asInt();
        }

        @Override
        public EEFTClientAPI_CardDataInputMode getCardDataInputMode() {
            // Constant, matching a request that carries only track 2 data.
            return EEFTClientAPI_CardDataInputMode.eEFTClientAPI_CDIM_MSRTrack2;
        }

        @Override
        public int getTimeout() {
            // w sekundach
            return cfgParams.readParamAsIntWithDefault("Timeout", 60);
        }
    }
}
