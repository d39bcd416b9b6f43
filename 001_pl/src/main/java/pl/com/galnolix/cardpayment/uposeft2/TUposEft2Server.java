/*
 * Bridges Java to a native card adapter. The constructor loads one of two adapter libraries, and
 * sale and refund wrap blocking native methods of the same names. Each wrapper logs the start to
 * both journals, creates a TSaleOutput, passes it to the native method with approval and info
 * inputs, then logs the outcome and returns the output; any Throwable is logged and rethrown as
 * ECardPaymentException. During a native call, the eftCallback methods forward to the listener
 * given to setCallbackListener, so that listener must be set before the first transaction.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TUposEft2Server {

    /**
     * Null until setCallbackListener runs; every eftCallback method dereferences it, so a callback
     * arriving earlier throws NullPointerException.
     */
    private IUposEft2Callback locCallback;
    private final String dllPath;
    private final IEventJournal eventLog;
    private final IEventJournal eventLogEFT;
    /**
     * Holds the copy made by the most recent eftCallbackInfo; each info callback replaces it.
     */
    private TInfoOutput __infoOutput = null;

    /**
     * Ładuje bibliotkę (DLL) z poziomu Javy
     *
     * @throws ECardPaymentException
     */
    public TUposEft2Server(String dllPath, String version, IEventJournal eventLog, IEventJournal eventLogEFT) throws ECardPaymentException {
        this.dllPath = dllPath;
        this.eventLog = eventLog;
        this.eventLogEFT = eventLogEFT;
        String libraryName = null;
        // The match ignores case: UposEMV selects eft2adapter.dll, and any other version string
        // selects eft3adapter.dll.
        if (version.equalsIgnoreCase("UposEMV")) {
            libraryName = "eft2adapter.dll";
        } else {
            libraryName = "eft3adapter.dll";
        }
        String libraryPath = TTools.prepareDir(dllPath) + libraryName;
        try {
            // System.load needs an absolute file path. UnsatisfiedLinkError is an Error, not an
            // Exception, so it has its own catch, and the Throwable catch takes any other Error;
            // all three become ECardPaymentException with the path in the message.
            System.load(libraryPath);
            return;
        } catch (Exception e) {
            throw new ECardPaymentException("Błąd podczas ładowania biblioteki " + libraryPath, e);
        } catch (UnsatisfiedLinkError e) {
            throw new ECardPaymentException("Błąd podczas ładowania biblioteki " + libraryPath, e);
        } catch (Throwable e) {
            throw new ECardPaymentException("Błąd typu \"throwable\" podczas ładowania biblioteki " + libraryPath, e);
        }
    }

    private void logStartTransaction(TSaleInput si) {
        String jmsg;
        // The amount in hundredths is shown with two decimals and the POS number is zero-padded to
        // eight digits, so 12345 and 42 log as kwota 123.45 and Nr syst. 00000042.
        jmsg = TNumbersFactory.createNumber(si.getAmountTransaction()).divideStd(TNumbersFactory.HUNDRED, 2).toStringFormatted("0.00");
        jmsg = String.format("-> Nr syst.: %08d, kwota: %s", si.getPOSTransactionNumber(), jmsg);
        // The same text goes to the general journal at FINE and to the EFT journal at INFO.
        eventLog.logEvent(Level.FINE, jmsg);
        eventLogEFT.logEvent(Level.INFO, jmsg);

    }

    private void logEndTransaction(TSaleOutput so) {
        String jmsg = "";
        // A realized transaction logs the card and approval details; anything else logs the
        // receipt message, the receipt card number and the result, non-realization and decline
        // codes.
        if (so.getRealized()) {
            jmsg = String.format("   OK (nr karty: %s %s, nr tran.: %d, kod aut.: %s)",
                    so.getCardName(),
                    so.getPrimaryAccountNumber_Receipt(),
                    so.getTransactionNumber(),
                    so.getApprovalCode());
        } else {
            jmsg = String.format("   Odmowa! (\"%s\", \"%s\", %s[\"%s\"], %s, %s)",
                    so.getMessage_Receipt(),
                    so.getPrimaryAccountNumber_Receipt(),
                    so.getResultCode().toString(),
                    so.getResultCodeAsMessage(),
                    so.getNonRealizedReason().toString(),
                    so.getDeclineReason().toString());
        }
        eventLog.logEvent(Level.FINE, jmsg);
        eventLogEFT.logEvent(Level.INFO, jmsg);
    }

    private void logException(Throwable throwable) {
        String jmsg = String.format("   Odmowa! Poważna awaria podczas transakcji.");
        eventLog.logEvent(Level.SEVERE, jmsg, throwable);
        eventLogEFT.logEvent(Level.SEVERE, jmsg, throwable);
    }

    /**
     * Wykonuje snychroniczną (blokującą) operację transakcje i zwraca strukturę
     * wyniku.
     *
     * @param si dane do transakcji
     * @return TSaleOutput struktura wyniku operacji i kilka pól z wejściowej
     * struktury
     * @throws ECardPaymentException
     */
    TSaleOutput sale(TSaleInput si) throws ECardPaymentException {

        logStartTransaction(si);

        // The output object is built before the native call, so its POS, cashier, shop and type
        // fields are already set when the native method receives it.
        TSaleOutput so = new TSaleOutput(si, TUposEft2Enums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale);
        try {
            sale(si, so, new TPrintApprovalInput(si.getCashierName(),
                    si.getPOSNumber(),
                    si.getPOSTransactionNumber(),
                    si.getShopInfo()), new TInfoInput());
            // Reached only when the native call returns normally; failures go to logException
            // instead, so each transaction gets exactly one end entry.
            logEndTransaction(so);
        } catch (Throwable t) {
            logException(t);
            throw new ECardPaymentException("Wyjątek w funkcji TUposEftServer.sale()", t);
        }

        return so;
    }

    TSaleOutput refund(TSaleInput si) throws ECardPaymentException {
        logStartTransaction(si);
        // Same flow as sale; only the transaction type and the native method called differ.
        TSaleOutput so = new TSaleOutput(si, TUposEft2Enums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Refund);
        try {
            refund(si, so, new TPrintApprovalInput(si.getCashierName(),
                    si.getPOSNumber(),
                    si.getPOSTransactionNumber(),
                    si.getShopInfo()), new TInfoInput());
            logEndTransaction(so);
        } catch (Throwable e) {
            logException(e);
            throw new ECardPaymentException("Wyjątek w funkcji TUposEftServer.refund()", e);
        }
        return so;
    }

    void setCallbackListener(IUposEft2Callback locCallback) {
        this.locCallback = locCallback;
    }

    /**
     * Natywna synchroniczna (blokująca) metoda do przetwarza transakcję.
     *
     * @param si Parametry do transakcji
     * @param so Struktura uzupełniana przez funkcję wyjściowa
     * @throws ECardPaymentException
     */
    private native void sale(TSaleInput si, TSaleOutput so, TPrintApprovalInput pai, TInfoInput ii)
            throws ECardPaymentException;

    private native void refund(TSaleInput si, TSaleOutput so, TPrintApprovalInput pai, TInfoInput ii)
            throws ECardPaymentException;

    /**
     * Natywna metoda sprawdzająca czy transakcja jest w toku.
     *
     * @return boolean true jeśli transakcja w toku
     * @throws ECardPaymentException
     */
    native boolean operationInProgress()
            throws ECardPaymentException;

    // Wywołanie zwrotne z DLL (UPOS) do Javy
    void eftCallbackStatus(String textMsg, int eventCode) {
        this.locCallback.eftCallbackStatus(new String(textMsg), eventCode);
    }

    // Wywołanie zwrotne z DLL (UPOS) do Javy
    TInfoOutput eftCallbackInfo(TInfoInput ii) {
        // The listener's own TInfoOutput never reaches the native side; only the copy made below
        // is returned.
        TInfoOutput output = this.locCallback.eftCallbackInfo(ii);
        __infoOutput = new TInfoOutput(output);  // Kopia obiektu zwróconego przez odbiorcę
        return __infoOutput;
    }

    // Wywołanie zwrotne z DLL (UPOS) do Javy
    boolean eftCallbackPrintApproval(TPrintApprovalInput pai) {
        return this.locCallback.eftCallbackPrintApproval(pai);
    }

    boolean eftCallbackClose() {
        return this.locCallback.eftCallbackClose();
    }
}
