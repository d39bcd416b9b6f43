/*
 * Runs card sale and refund transactions through a native library and converts data in both
 * directions between the program's payment interfaces and flat objects of ints and strings. The
 * library is loaded from a given directory when the object is built. sale and refund each log the
 * start and build a fresh TSaleOutputAdapter pre-filled with POS data. They pass it, with input,
 * print-approval and info adapters, to a native method of the same name, then log the outcome and
 * return that same object. Four package-private eftCallback* methods forward to the listener
 * stored by setCallbackListener, so that listener must be set before any of them runs.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_AuthorizationSource;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_AuthorizationType;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_CardHolderVerification;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_DeclineReason;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_NonRealizedReason;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_ResultCode;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_TransactionType;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Instance state is the listener, the library directory and the journal, plus the last info reply
 * wrapper in __infoOutput. Each transaction creates its own output, print-approval and info
 * adapters, so the only state shared across transactions is the listener and that wrapper.
 */
class TUposEft implements IEftServer {

    /**
     * Every eftCallback* forwarder dereferences this field without a check. It stays null until
     * setCallbackListener runs, and each later call replaces it, so callbacks always reach the
     * most recently set listener.
     */
    private IUposEftCallback locCallback;
    /**
     * Read only in the constructor, where it is joined with a backslash and the library file name.
     */
    private final String dllPath;
    /**
     * Gets the start, end and exception entries of each transaction. Nothing checks it for null,
     * and logStartTransaction runs before the try block in sale and refund, so a null journal
     * surfaces as a plain NullPointerException, not an ECardPaymentException.
     */
    private final IEventJournal eventLogEFT;

    /**
     * Loading happens here, so any object that exists has its library loaded. If the load fails,
     * no instance is created and the caller gets an ECardPaymentException whose message carries
     * the full library path.
     */
    public TUposEft(String dllPath, IEventJournal eventLogEFT) throws ECardPaymentException {

        this.dllPath = dllPath;
        this.eventLogEFT = eventLogEFT;

        // Zaladuj DLLi funkcje JNI konwersji typow
        String libraryFile = this.dllPath + "\\EFTAdapter.dll";

        // Three catch clauses are needed because UnsatisfiedLinkError, the usual load failure, is
        // an Error and not an Exception. The first clause covers exceptions such as
        // SecurityException, the second the link error, and the third any other Error. All three
        // keep the original throwable as the cause.
        try {
            System.load(libraryFile);
        } catch (Exception e) {
            throw new ECardPaymentException("Błąd podczas ładowania biblioteki " + libraryFile, e);
        } catch (UnsatisfiedLinkError e) {
            throw new ECardPaymentException("Błąd podczas ładowania biblioteki " + libraryFile, e);
        } catch (Throwable e) {
            throw new ECardPaymentException("Błąd typu \"throwable\" podczas ładowania biblioteki " + libraryFile, e);
        }

    }

    /**
     * Stores the listener for all later callbacks. There is no null check, so passing null makes
     * every later eftCallback* call throw NullPointerException.
     */
    @Override
    public void setCallbackListener(IUposEftCallback locCallback) {
        this.locCallback = locCallback;
    }

    /**
     * The amount arrives in hundredths and is divided by 100 at scale 2 before formatting. For
     * example, 12345 gives "123.45" and 5 gives "0.05". The POS transaction number is zero-padded
     * to eight digits, so 42 logs as "00000042", while a longer number is printed in full.
     */
    private void logStartTransaction(ISaleInput input) {

        String amount = TNumbersFactory
                .createNumber(input.getAmountTransaction())
                .divideStd(TNumbersFactory.HUNDRED, 2)
                .toStringFormatted("0.00");

        String message = String.format("-> Nr syst.: %08d, kwota: %s",
                input.getPOSTransactionNumber(), amount);
        eventLogEFT.logEvent(Level.INFO, message);
    }

    /**
     * Chooses the journal line by getRealized, which is true only when the raw Realized code is
     * exactly 1. An approved transaction logs card name, receipt account number, terminal
     * transaction number and approval code. Anything else logs the receipt message, account
     * number, result code with its text form, the non-realized reason and the decline reason.
     */
    private void logEndTransaction(ISaleOutput output) {

        String text = "";
        String message;

        if (output.getRealized()) {
            message = String.format("   OK (nr karty: %s %s, nr tran.: %d, kod aut.: %s)",
                    output.getCardName(),
                    output.getPrimaryAccountNumber_Receipt(),
                    output.getTransactionNumber(),
                    output.getApprovalCode());
        } else {
            message = String.format("   Odmowa! (\"%s\", \"%s\", %s[\"%s\"], %s, %s)",
                    output.getMessage_Receipt(),
                    output.getPrimaryAccountNumber_Receipt(),
                    output.getResultCode().toString(),
                    output.getResultCodeAsMessage(),
                    output.getNonRealizedReason().toString(),
                    output.getDeclineReason().toString());
        }

        eventLogEFT.logEvent(Level.INFO, message);

    }

    /**
     * Logs at SEVERE with the throwable attached, so the cause and its stack trace travel with the
     * journal entry. The message has no format arguments, so String.format returns the text
     * unchanged.
     */
    private void logException(Throwable e) {

        String message = String.format("   Odmowa! Poważna awaria podczas transakcji.");
        eventLogEFT.logEvent(Level.SEVERE, message, e);

    }

    /**
     * Call order matters here. The start entry is written before the try block, and the native
     * call fills the output adapter. The end entry is written only after the native call returns
     * normally. The returned object is the same adapter the native call received, so everything it
     * set is visible to the caller through ISaleOutput.
     */
    @Override
    public ISaleOutput sale(ISaleInput input) throws ECardPaymentException {
        
        logStartTransaction(input);

        // The output adapter records the transaction type so its printable view can print "S" for
        // this sale.
        TSaleOutputAdapter adapter = new TSaleOutputAdapter(
                TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale);
        
        try {
            
            // POS number, transaction number, cashier name and shop info are copied in before the
            // native call, so they are already present when the printable view is read. Without
            // these lines the adapter would keep its defaults of -1, "" and null.
            adapter.setPOSNumber(input.getPOSNumber());
            adapter.setPOSTransactionNumber(input.getPOSTransactionNumber());
            adapter.setPOSCashierName(input.getCashierName());
            adapter.setPOSShopInfo(input.getShopInfo());

            // The native sale receives all four objects. The print-approval and info adapters are
            // new for each call and start with their default values. eftCallbackInfo and
            // eftCallbackPrintApproval take these same adapter types.
            sale(new TSaleInputAdapter(input),
                    adapter,
                    new TPrintApprovalInputAdapter(),
                    new TInfoInputAdapter());

            // Logging the end sits inside the try block, so a failure while building the end
            // message is also logged as severe. The caller then gets an exception instead of the
            // adapter.
            logEndTransaction(adapter);

            return adapter;
            
        } catch (Throwable e) {
            logException(e);
            throw new ECardPaymentException("Wyjątek w funkcji TUposEftServer.sale()", e);
        }
    }

    /**
     * The body comes from the library loaded in the constructor and is linked by the JVM on first
     * call. It receives the input wrapper and the pre-filled output adapter, plus fresh
     * print-approval and info adapters.
     */
    private native void sale(TSaleInputAdapter saleInput,
            TSaleOutputAdapter saleOutput,
            TPrintApprovalInputAdapter printInput,
            TInfoInputAdapter infoInput) throws ECardPaymentException;

    /**
     * Mirrors sale step for step. The only differences are the Refund transaction type, which
     * makes the printable view print "R", the native method called, and the method name in the
     * wrapped message.
     */
    @Override
    public ISaleOutput refund(ISaleInput input) throws ECardPaymentException {
        
        logStartTransaction(input);

        // A refund uses the same output adapter type as a sale, so callers read both results
        // through the same ISaleOutput interface.
        TSaleOutputAdapter adapter = new TSaleOutputAdapter(
                TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Refund);
        
        try {
            
            adapter.setPOSNumber(input.getPOSNumber());
            adapter.setPOSTransactionNumber(input.getPOSTransactionNumber());
            adapter.setPOSCashierName(input.getCashierName());
            adapter.setPOSShopInfo(input.getShopInfo());
            
            refund(new TSaleInputAdapter(input),
                    adapter,
                    new TPrintApprovalInputAdapter(),
                    new TInfoInputAdapter());

            logEndTransaction(adapter);

            return adapter;
            
        } catch (Throwable e) {
            logException(e);
            throw new ECardPaymentException("Wyjątek w funkcji TUposEftServer.refund()", e);
        }

    }

    /**
     * Same signature and adapter objects as the native sale, linked from the same library.
     */
    private native void refund(TSaleInputAdapter saleInput,
            TSaleOutputAdapter saleOutput,
            TPrintApprovalInputAdapter printInput,
            TInfoInputAdapter infoInput) throws ECardPaymentException;

    /**
     * new String(text) gives the listener a String object of its own. A null text throws
     * NullPointerException at that point, before the listener is reached. The status number is
     * passed on unchanged.
     */
    void eftCallbackStatus(String text, int status) {
        locCallback.eftCallbackStatus(new String(text), status);
    }

    /**
     * Holds approval data as raw ints and non-null strings, converting the int codes to enums
     * through TUposEftEnums only when read. It is an inner class, so its printable view reads
     * these fields directly. The Java code shown never calls its setters, so each field keeps its
     * default unless the native call changes it.
     */
    private class TPrintApprovalInputAdapter implements IUposEftCallback.IPrintInput {

        /**
         * The printable view maps this code to text itself: 1 gives "S", 2 gives "R" and any other
         * value gives "?". getTransactionType instead converts it with cnvTransactionType.
         */
        private int TransactionType = 0;
        private int CardHolderVerification = 0;
        /**
         * getDateTimeTransaction returns this string unchanged, but the printable view ignores it
         * and reports the current time.
         */
        private String DateTimeTransaction = "";
        private String CardAcceptorTerminalIdentification = "";
        private String CardAcceptorIdentificationCodeMID = "";
        private int TransactionNumber = 0;
        private int BatchNumber = 0;
        private int STAN = 0;
        private int POSNumber = 0;
        private int POSTransactionNumber = 0;
        private String CardName = "";
        private String CommercialCode = "";
        private String CardDataInputModeIndicator = "";
        private String PrimaryAccountNumber_Receipt = "";
        /**
         * The printable view reads the first four characters of this field as two-digit year then
         * two-digit month.
         */
        private String DateExpiration = "";
        private int AmountTransaction = 0;
        private String CardHolderVerificationIndicator = "";
        private String ApprovalCode = "";
        /**
         * Read two ways: as an enum through cnvAuthorizationSource, and as a plain decimal string
         * in the printable view.
         */
        private int AuthorizationSourceCode = 0;

        @Override
        public TUposEftEnums.EEFTClientAPI_TransactionType getTransactionType() {
            return TUposEftEnums.cnvTransactionType(TransactionType);
        }

        @Override
        public TUposEftEnums.EEFTClientAPI_CardHolderVerification getCardHolderVerification() {
            return TUposEftEnums.cnvCardHolderVerification(CardHolderVerification);
        }

        @Override
        public String getDateTimeTransaction() {
            return DateTimeTransaction;
        }

        @Override
        public String getCardAcceptorTerminalIdentification() {
            return CardAcceptorTerminalIdentification;
        }

        @Override
        public String getCardAcceptorIdentificationCodeMID() {
            return CardAcceptorIdentificationCodeMID;
        }

        @Override
        public int getTransactionNumber() {
            return TransactionNumber;
        }

        @Override
        public int getBatchNumber() {
            return BatchNumber;
        }

        @Override
        public int getSTAN() {
            return STAN;
        }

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
            return CardName;
        }

        @Override
        public String getCommercialCode() {
            return CommercialCode;
        }

        @Override
        public String getCardDataInputModeIndicator() {
            return CardDataInputModeIndicator;
        }

        @Override
        public String getPrimaryAccountNumber_Receipt() {
            return PrimaryAccountNumber_Receipt;
        }

        @Override
        public String getDateExpiration() {
            return DateExpiration;
        }

        @Override
        public int getAmountTransaction() {
            return AmountTransaction;
        }

        @Override
        public String getCardHolderVerificationIndicator() {
            return CardHolderVerificationIndicator;
        }

        @Override
        public String getApprovalCode() {
            return ApprovalCode;
        }

        @Override
        public TUposEftEnums.EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() {
            return TUposEftEnums.cnvAuthorizationSource(AuthorizationSourceCode);
        }

        /**
         * Setters store raw codes without range checks. Conversion happens only in the getters, so
         * any int, known or not, is kept as given and left to the TUposEftEnums helper to
         * interpret on read.
         */
        void setTransactionType(int TransactionType) {
            this.TransactionType = TransactionType;
        }

        void setCardHolderVerification(int CardHolderVerification) {
            this.CardHolderVerification = CardHolderVerification;
        }

        void setDateTimeTransaction(String DateTimeTransaction) {
            this.DateTimeTransaction = DateTimeTransaction;
        }

        void setCardAcceptorTerminalIdentification(String CardAcceptorTerminalIdentification) {
            this.CardAcceptorTerminalIdentification = CardAcceptorTerminalIdentification;
        }

        void setCardAcceptorIdentificationCodeMID(String CardAcceptorIdentificationCodeMID) {
            this.CardAcceptorIdentificationCodeMID = CardAcceptorIdentificationCodeMID;
        }

        void setTransactionNumber(int TransactionNumber) {
            this.TransactionNumber = TransactionNumber;
        }

        void setBatchNumber(int BatchNumber) {
            this.BatchNumber = BatchNumber;
        }

        void setSTAN(int STAN) {
            this.STAN = STAN;
        }

        void setPOSNumber(int POSNumber) {
            this.POSNumber = POSNumber;
        }

        void setPOSTransactionNumber(int POSTransactionNumber) {
            this.POSTransactionNumber = POSTransactionNumber;
        }

        void setCardName(String CardName) {
            this.CardName = CardName;
        }

        void setCommercialCode(String CommercialCode) {
            this.CommercialCode = CommercialCode;
        }

        void setCardDataInputModeIndicator(String CardDataInputModeIndicator) {
            this.CardDataInputModeIndicator = CardDataInputModeIndicator;
        }

        void setPrimaryAccountNumber_Receipt(String PrimaryAccountNumber_Receipt) {
            this.PrimaryAccountNumber_Receipt = PrimaryAccountNumber_Receipt;
        }

        void setDateExpiration(String DateExpiration) {
            this.DateExpiration = DateExpiration;
        }

        void setAmountTransaction(int AmountTransaction) {
            this.AmountTransaction = AmountTransaction;
        }

        void setCardHolderVerificationIndicator(String CardHolderVerificationIndicator) {
            this.CardHolderVerificationIndicator = CardHolderVerificationIndicator;
        }

        void setApprovalCode(String ApprovalCode) {
            this.ApprovalCode = ApprovalCode;
        }

        void setAuthorizationSourceCode(int AuthorizationSourceCode) {
            this.AuthorizationSourceCode = AuthorizationSourceCode;
        }

        /**
         * The anonymous object reads the enclosing adapter's fields each time a getter runs,
         * rather than copying them. A setter called after this method returns is therefore still
         * seen by the printer data. Values this adapter does not hold come back as fixed
         * placeholders: -1 for the POS numbers, null for cashier and shop info, zero for DCC
         * amounts and "" for texts.
         */
        @Override
        public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {

            return new ICardPaymentPrinter.IEFTPrintableData() {

                @Override
                public String getTransactionType() {
                    // Only codes 1 and 2 are named. The default branch also covers the initial
                    // value 0, so an adapter never filled in prints "?".
                    switch (TransactionType) {

                        case 1:
                            return "S";
                        case 2:
                            return "R";
                        default:
                            return "?";
                    }
                }

                // Builds a new calendar on every call, so the printed time is the moment of
                // printing, not the stored DateTimeTransaction string.
                @Override
                public GregorianCalendar getDateTimeTransaction() {

                    return new GregorianCalendar();
                }

                @Override
                public String getCardAcceptorTerminalIdentification() {
                    return CardAcceptorTerminalIdentification;
                }

                @Override
                public String getCardAcceptorIdentificationCodeMID() {
                    return CardAcceptorIdentificationCodeMID;
                }

                @Override
                public int getTransactionNumber() {
                    return TransactionNumber;
                }

                @Override
                public int getBatchNumber() {
                    return BatchNumber;
                }

                @Override
                public int getSTAN() {
                    return STAN;
                }

                @Override
                public String getCardName() {
                    return CardName;
                }

                @Override
                public String getCommercialCode() {
                    return CommercialCode;
                }

                @Override
                public String getCardDataInputModeIndicator() {
                    return CardDataInputModeIndicator;
                }

                @Override
                public String getPrimaryAccountNumber_Receipt() {
                    return PrimaryAccountNumber_Receipt;
                }

                // Parses YYMM into the last day of that month. For "2502", y is "25" giving 2025
                // and m is "02" giving month index 1. The first calendar only supplies that
                // month's length of 28, so the result is 28 February 2025. A null,
                // shorter-than-four or non-numeric value throws, and the catch returns the current
                // date instead.
                @Override
                public GregorianCalendar getDateExpiration() {
                    try {
                        String y = DateExpiration.substring(0, 2);
                        String m = DateExpiration.substring(2, 4);
                        // The two-digit year is always placed in 2000 to 2099. Month values
                        // outside 01 to 12 are not rejected: the lenient calendar rolls them over,
                        // so "2600" becomes 31 December 2025.
                        GregorianCalendar cal = new GregorianCalendar(2000 + Integer.valueOf(y), Integer.valueOf(m) - 1, 1);
                        return new GregorianCalendar(2000 + Integer.valueOf(y), Integer.valueOf(m) - 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    } catch (Throwable t) {
                        return new GregorianCalendar();
                    }
                }

                @Override
                public int getAmountTransaction() {
                    return AmountTransaction;
                }

                @Override
                public String getCardHolderVerificationIndicator() {
                    return CardHolderVerificationIndicator;
                }

                @Override
                public String getApprovalCode() {
                    return ApprovalCode;
                }

                // Printed as the raw decimal code, so 3 becomes "3", rather than through the enum
                // used by getAuthorizationSourceCode on the adapter.
                @Override
                public String getAuthorizationSourceCode() {
                    return String.valueOf(AuthorizationSourceCode);
                }

                // This adapter holds no receipt message or response code, so both are always
                // returned as empty strings.
                @Override
                public String getMessageReceipt() {
                    return "";
                }

                @Override
                public String getResponseCode() {
                    return "";
                }

                // The POS number and transaction number are -1 here because this adapter has no
                // POS fields. The sale output's printable view returns the real values.
                @Override
                public int getPOSNumber() {
                    return -1;
                }

                @Override
                public int getPOSTransactionNumber() {
                    return -1;
                }

                // Cashier name and shop info are null here, so consumers of this view must handle
                // them as absent.
                @Override
                public String getPOSCashierName() {
                    return null;
                }

                @Override
                public IShopInfo getPOSShopInfo() {
                    return null;
                }

                // No cashback or DCC data exists in this adapter. The numeric fields answer with
                // the shared zero from TNumbersFactory, and the markup with that zero formatted
                // like an amount.
                @Override
                public INumber getCashbackAmountAuthorized() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public INumber getDCC_ConversionCommision() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public String getDCC_ConversionMarkUp() {
                    return TNumbersFactory.ZERO.toStringFormatted("0.00");
                }

                @Override
                public String getService() {
                    return "";
                }

                @Override
                public String getDCC_Statement() {
                    return "";
                }

                @Override
                public String getDCC_Service() {
                    return "";
                }

                @Override
                public String getEMV_ATC() {
                    return "";
                }

                @Override
                public String getAuthorizationText() {
                    return "";
                }

                @Override
                public String getReferenceCode() {
                    return "";
                }

                // The authorization method is always UNKNOWN here. The CardHolderVerification code
                // is not used to derive it.
                @Override
                public ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD getAuthorizationMethod() {
                    return ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN;
                }

                @Override
                public INumber getDCC_ConversionRate() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public INumber getDCC_CurrencyAmount() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public String getDCC_CurrencyShortcut() {
                    return "";
                }

                @Override
                public String getEMV_AAC() {
                    return "";
                }

                @Override
                public String getEMV_AID() {
                    return "";
                }

                @Override
                public String getEMV_ARQC() {
                    return "";
                }

                @Override
                public String getEMV_TC() {
                    return "";
                }

            };
        }
    }

    /**
     * Wraps the listener's reply to an info callback and turns its typed values back into ints and
     * strings. Each getter reads the wrapped object at call time, so nothing is copied. A null
     * reply is accepted here, but the first getter then throws NullPointerException.
     */
    private class TInfoOutputAdapter {

        IUposEftCallback.IInfoOutput out;

        public TInfoOutputAdapter(IUposEftCallback.IInfoOutput out) {
            this.out = out;
        }

        /**
         * The boolean is turned into an int, true as 1 and false as 0.
         */
        public int getReverse() {
            return out.getReverse() ? 1 : 0;
        }

        /**
         * The enum reason is turned back into its int code through cnvReverseReason.
         */
        public int getReverseReason() {
            return TUposEftEnums.cnvReverseReason(out.getReverseReason());
        }

        public String getApprovalCode() {
            return out.getApprovalCode();
        }

        public String getBossPassword() {
            return out.getBossPassword();
        }

        public String getCommercialCode() {
            return out.getCommercialCode();
        }

    }
    /**
     * Holds the wrapper made by the latest eftCallbackInfo call and is replaced on every call. It
     * belongs to the instance, not to one transaction, so it may still hold a reply from an
     * earlier sale or refund.
     */
    private TInfoOutputAdapter __infoOutput = null;

    /**
     * Hands the info adapter to the listener, wraps its reply, and both stores and returns the
     * same wrapper. It throws NullPointerException if no listener has been set.
     */
    TInfoOutputAdapter eftCallbackInfo(TInfoInputAdapter locInput) {
        IUposEftCallback.IInfoOutput out = locCallback.eftCallbackInfo(locInput);
        __infoOutput = new TInfoOutputAdapter(out);
        return __infoOutput;
    }

    /**
     * Returns the listener's answer unchanged. It needs a listener to be set, like the other
     * forwarders.
     */
    boolean eftCallbackPrintApproval(TPrintApprovalInputAdapter locInput) {
        return locCallback.eftCallbackPrintApproval(locInput);
    }

    /**
     * Passes the listener's boolean straight back, with no state change in this class.
     */
    boolean eftCallbackClose() {
        return locCallback.eftCallbackClose();
    }

    /**
     * Carries merchant and card details plus three need flags that are stored as ints and read
     * back as booleans. A flag counts as set for any nonzero value, so 0 gives false while 1 or 2
     * give true. The commercial code type is converted to its enum only when read.
     */
    private class TInfoInputAdapter implements IUposEftCallback.IInfoInput {

        private String CardAcceptorIdentificationCodeUID = "";
        private String CardAcceptorIdentificationCodeMID = "";
        private String CardAcceptorBusinessCode = "";
        private String CardAcceptorName = "";
        private String CardAcceptorStreet = "";
        private String CardAcceptorCity = "";
        private String CardAcceptorPostalCode = "";
        private String CardAcceptorCountryCode = "";
        private String CardAcceptorStoreNumber = "";
        private String CardAcceptorTerminalIdentification = "";
        private String CardAcceptorTerminalNumber = "";
        private String CardName = "";
        private String PrimaryAccountNumber = "";
        private String DateExpiration = "";
        private String DateEffective = "";
        /**
         * These int flags are written by the setIs*Needed setters and read by the is*Needed
         * methods.
         */
        private int ApprovalCodeNeeded = 0;
        private String ReferralPhoneNumber = "";
        private int BossPasswordNeeded = 0;
        private int CommercialCodeNeeded = 0;
        private int CommercialCodeType = 0;

        void setCardAcceptorIdentificationCodeUID(String CardAcceptorIdentificationCodeUID) {
            this.CardAcceptorIdentificationCodeUID = CardAcceptorIdentificationCodeUID;
        }

        void setCardAcceptorIdentificationCodeMID(String CardAcceptorIdentificationCodeMID) {
            this.CardAcceptorIdentificationCodeMID = CardAcceptorIdentificationCodeMID;
        }

        void setCardAcceptorBusinessCode(String CardAcceptorBusinessCode) {
            this.CardAcceptorBusinessCode = CardAcceptorBusinessCode;
        }

        void setCardAcceptorName(String CardAcceptorName) {
            this.CardAcceptorName = CardAcceptorName;
        }

        void setCardAcceptorStreet(String CardAcceptorStreet) {
            this.CardAcceptorStreet = CardAcceptorStreet;
        }

        void setCardAcceptorCity(String CardAcceptorCity) {
            this.CardAcceptorCity = CardAcceptorCity;
        }

        void setCardAcceptorPostalCode(String CardAcceptorPostalCode) {
            this.CardAcceptorPostalCode = CardAcceptorPostalCode;
        }

        void setCardAcceptorCountryCode(String CardAcceptorCountryCode) {
            this.CardAcceptorCountryCode = CardAcceptorCountryCode;
        }

        void setCardAcceptorStoreNumber(String CardAcceptorStoreNumber) {
            this.CardAcceptorStoreNumber = CardAcceptorStoreNumber;
        }

        void setCardAcceptorTerminalIdentification(String CardAcceptorTerminalIdentification) {
            this.CardAcceptorTerminalIdentification = CardAcceptorTerminalIdentification;
        }

        void setCardAcceptorTerminalNumber(String CardAcceptorTerminalNumber) {
            this.CardAcceptorTerminalNumber = CardAcceptorTerminalNumber;
        }

        void setCardName(String CardName) {
            this.CardName = CardName;
        }

        void setPrimaryAccountNumber(String PrimaryAccountNumber) {
            this.PrimaryAccountNumber = PrimaryAccountNumber;
        }

        void setDateExpiration(String DateExpiration) {
            this.DateExpiration = DateExpiration;
        }

        void setDateEffective(String DateEffective) {
            this.DateEffective = DateEffective;
        }

        void setIsApprovalCodeNeeded(int ApprovalCodeNeeded) {
            this.ApprovalCodeNeeded = ApprovalCodeNeeded;
        }

        void setReferralPhoneNumber(String ReferralPhoneNumber) {
            this.ReferralPhoneNumber = ReferralPhoneNumber;
        }

        void setIsBossPasswordNeeded(int BossPasswordNeeded) {
            this.BossPasswordNeeded = BossPasswordNeeded;
        }

        void setIsCommercialCodeNeeded(int CommercialCodeNeeded) {
            this.CommercialCodeNeeded = CommercialCodeNeeded;
        }

        void setCommercialCodeType(int CommercialCodeType) {
            this.CommercialCodeType = CommercialCodeType;
        }

        @Override
        public String getCardAcceptorIdentificationCodeUID() {
            return CardAcceptorIdentificationCodeUID;
        }

        @Override
        public String getCardAcceptorIdentificationCodeMID() {
            return CardAcceptorIdentificationCodeMID;
        }

        @Override
        public String getCardAcceptorBusinessCode() {
            return CardAcceptorBusinessCode;
        }

        @Override
        public String getCardAcceptorName() {
            return CardAcceptorName;
        }

        @Override
        public String getCardAcceptorStreet() {
            return CardAcceptorStreet;
        }

        @Override
        public String getCardAcceptorCity() {
            return CardAcceptorCity;
        }

        @Override
        public String getCardAcceptorPostalCode() {
            return CardAcceptorPostalCode;
        }

        @Override
        public String getCardAcceptorCountryCode() {
            return CardAcceptorCountryCode;
        }

        @Override
        public String getCardAcceptorStoreNumber() {
            return CardAcceptorStoreNumber;
        }

        @Override
        public String getCardAcceptorTerminalIdentification() {
            return CardAcceptorTerminalIdentification;
        }

        @Override
        public String getCardAcceptorTerminalNumber() {
            return CardAcceptorTerminalNumber;
        }

        @Override
        public String getCardName() {
            return CardName;
        }

        @Override
        public String getPrimaryAccountNumber() {
            return PrimaryAccountNumber;
        }

        @Override
        public String getDateExpiration() {
            return DateExpiration;
        }

        @Override
        public String getDateEffective() {
            return DateEffective;
        }

        /**
         * Any nonzero int means the approval code is needed, not just 1.
         */
        @Override
        public boolean isApprovalCodeNeeded() {
            return (ApprovalCodeNeeded != 0);
        }

        @Override
        public String getReferralPhoneNumber() {
            return ReferralPhoneNumber;
        }

        @Override
        public boolean isBossPasswordNeeded() {
            return (BossPasswordNeeded != 0);
        }

        @Override
        public boolean isCommercialCodeNeeded() {
            return CommercialCodeNeeded != 0;
        }

        /**
         * The raw code is kept as given and converted by cnvCommercialCodeType on every call.
         */
        @Override
        public TUposEftEnums.EEFTClientAPI_CommercialCodeType getCommercialCodeType() {
            return TUposEftEnums.cnvCommercialCodeType(CommercialCodeType);
        }

    }

    /**
     * A read-through wrapper over ISaleInput that the native sale and refund receive. Every getter
     * asks the wrapped input at call time, so values are never cached. Only the card data input
     * mode is changed on the way, from an enum to an int.
     */
    private class TSaleInputAdapter {

        ISaleInput input;

        TSaleInputAdapter(ISaleInput input) {
            this.input = input;
        }

        public String getAddress() {
            return input.getAddress();
        }

        public int getPOSNumber() {
            return input.getPOSNumber();
        }

        public int getPOSTransactionNumber() {
            return input.getPOSTransactionNumber();
        }

        public int getCashierNumber() {
            return input.getCashierNumber();
        }

        public String getPrimaryAccountNumber() {
            return input.getPrimaryAccountNumber();
        }

        public String getDateExpiration() {
            return input.getDateExpiration();
        }

        public String getDateEffective() {
            return input.getDateEffective();
        }

        public String getTrack1Data() {
            return input.getTrack1Data();
        }

        public String getTrack2Data() {
            return input.getTrack2Data();
        }

        public String getTrack3Data() {
            return input.getTrack3Data();
        }

        public int getAmountTransaction() {
            return input.getAmountTransaction();
        }

        /**
         * Maps the enum constants in the order listed to 0 through 8, so MagneticStripeRead gives
         * 1 and MSRTrack2 gives 8. Any other constant falls to the default and yields 0, the same
         * as Unspecified. A null mode makes the switch throw NullPointerException.
         */
        public int getCardDataInputMode() {
            switch (input.getCardDataInputMode()) {

                case eEFTClientAPI_CDIM_Unspecified:

                    return 0;

                case eEFTClientAPI_CDIM_MagneticStripeRead:

                    return 1;

                case eEFTClientAPI_CDIM_KeyEntered:

                    return 2;

                case eEFTClientAPI_CDIM_ICC:

                    return 3;

                case eEFTClientAPI_CDIM_ManualNoTerminal:

                    return 4;

                case eEFTClientAPI_CDIM_BarCode:

                    return 5;

                case eEFTClientAPI_CDIM_OCR:

                    return 6;

                case eEFTClientAPI_CDIM_MSRTrack1:

                    return 7;

                case eEFTClientAPI_CDIM_MSRTrack2:

                    return 8;

                default:

                    return 0;
            }
        }

        public int getTimeout() {
            return input.getTimeout();
        }

    }

    /**
     * The result object of a sale or refund, returned to the caller as ISaleOutput. Raw int codes
     * are stored as given and converted to enums or text only when read. The POS fields are
     * pre-filled by sale or refund, and the transaction type is fixed at construction.
     */
    private class TSaleOutputAdapter implements ISaleOutput {

        /**
         * One raw code is read two ways, as an enum by getResultCode and as a message text by
         * getResultCodeAsMessage.
         */
        private int ResultCode = 0;
        /**
         * Only the value 1 counts as realized. The default 0, or any other value such as 2, reads
         * as not realized.
         */
        private int Realized = 0;
        private int NonRealizedReason = 0;
        private String CardAcceptorIdentificationCodeUID = "";
        private String CardAcceptorIdentificationCodeMID = "";
        private String CardAcceptorBusinessCode = "";
        private String CardAcceptorName = "";
        private String CardAcceptorStreet = "";
        private String CardAcceptorCity = "";
        private String CardAcceptorPostalCode = "";
        private String CardAcceptorCountryCode = "";
        private String CardAcceptorStoreNumber = "";
        private String CardAcceptorTerminalIdentification = "";
        private String CardAcceptorTerminalNumber = "";
        private String CardName = "";
        private String PrimaryAccountNumber = "";
        private String PrimaryAccountNumber_Receipt = "";
        private int CardSequenceNumber = 0;
        private String DateExpiration = "";
        private String DateEffective = "";
        private String CardCountryCode = "";
        private int CardHolderVerification = 0;
        private String CardHolderVerificationIndicator = "";
        private String DateTimeTransaction = "";
        private int TransactionNumber = 0;
        private int BatchNumber = 0;
        private int STAN = 0;
        /**
         * The printable view reports this authorized amount as its transaction amount.
         */
        private int AmountAuthorized = 0;
        private String DateTimeAuthorization = "";
        private int AuthorizationType = 0;
        private int DeclineReason = 0;
        private int AcquirerResponseReason = 0;
        private int AuthorizationSourceCode = 0;
        private String ApprovalCode = "";
        private String RetrievalReferenceNumber = "";
        private String CommercialCode = "";
        private String CardDataInputModeIndicator = "";
        private String Message = "";
        private String Message_Receipt = "";

        /**
         * A value of -1 marks POS data as not set. sale and refund replace it before the native
         * call.
         */
        private int POSNumber = -1;
        private int POSTransactionNumber = -1;
        private String POSCashierName = "";
        private IShopInfo POSShopInfo = null;

        /**
         * Set once in the constructor and read only by the printable view to choose between "S"
         * and "R".
         */
        private EEFTClientAPI_TransactionType transactionType;

        TSaleOutputAdapter(EEFTClientAPI_TransactionType transactionType) {
            this.transactionType = transactionType;
        }

        void setResultCode(int ResultCode) {
            this.ResultCode = ResultCode;
        }

        void setRealized(int Realized) {
            this.Realized = Realized;
        }

        void setNonRealizedReason(int NonRealizedReason) {
            this.NonRealizedReason = NonRealizedReason;
        }

        void setCardAcceptorIdentificationCodeUID(String CardAcceptorIdentificationCodeUID) {
            this.CardAcceptorIdentificationCodeUID = CardAcceptorIdentificationCodeUID;
        }

        void setCardAcceptorIdentificationCodeMID(String CardAcceptorIdentificationCodeMID) {
            this.CardAcceptorIdentificationCodeMID = CardAcceptorIdentificationCodeMID;
        }

        void setCardAcceptorBusinessCode(String CardAcceptorBusinessCode) {
            this.CardAcceptorBusinessCode = CardAcceptorBusinessCode;
        }

        void setCardAcceptorName(String CardAcceptorName) {
            this.CardAcceptorName = CardAcceptorName;
        }

        void setCardAcceptorStreet(String CardAcceptorStreet) {
            this.CardAcceptorStreet = CardAcceptorStreet;
        }

        void setCardAcceptorCity(String CardAcceptorCity) {
            this.CardAcceptorCity = CardAcceptorCity;
        }

        void setCardAcceptorPostalCode(String CardAcceptorPostalCode) {
            this.CardAcceptorPostalCode = CardAcceptorPostalCode;
        }

        void setCardAcceptorCountryCode(String CardAcceptorCountryCode) {
            this.CardAcceptorCountryCode = CardAcceptorCountryCode;
        }

        void setCardAcceptorStoreNumber(String CardAcceptorStoreNumber) {
            this.CardAcceptorStoreNumber = CardAcceptorStoreNumber;
        }

        void setCardAcceptorTerminalIdentification(String CardAcceptorTerminalIdentification) {
            this.CardAcceptorTerminalIdentification = CardAcceptorTerminalIdentification;
        }

        void setCardAcceptorTerminalNumber(String CardAcceptorTerminalNumber) {
            this.CardAcceptorTerminalNumber = CardAcceptorTerminalNumber;
        }

        void setCardName(String CardName) {
            this.CardName = CardName;
        }

        void setPrimaryAccountNumber(String PrimaryAccountNumber) {
            this.PrimaryAccountNumber = PrimaryAccountNumber;
        }

        void setPrimaryAccountNumber_Receipt(String PrimaryAccountNumber_Receipt) {
            this.PrimaryAccountNumber_Receipt = PrimaryAccountNumber_Receipt;
        }

        void setCardSequenceNumber(int CardSequenceNumber) {
            this.CardSequenceNumber = CardSequenceNumber;
        }

        void setDateExpiration(String DateExpiration) {
            this.DateExpiration = DateExpiration;
        }

        void setDateEffective(String DateEffective) {
            this.DateEffective = DateEffective;
        }

        void setCardCountryCode(String CardCountryCode) {
            this.CardCountryCode = CardCountryCode;
        }

        void setCardHolderVerification(int CardHolderVerification) {
            this.CardHolderVerification = CardHolderVerification;
        }

        void setCardHolderVerificationIndicator(String CardHolderVerificationIndicator) {
            this.CardHolderVerificationIndicator = CardHolderVerificationIndicator;
        }

        void setDateTimeTransaction(String DateTimeTransaction) {
            this.DateTimeTransaction = DateTimeTransaction;
        }

        void setTransactionNumber(int TransactionNumber) {
            this.TransactionNumber = TransactionNumber;
        }

        void setBatchNumber(int BatchNumber) {
            this.BatchNumber = BatchNumber;
        }

        void setSTAN(int STAN) {
            this.STAN = STAN;
        }

        void setAmountAuthorized(int AmountAuthorized) {
            this.AmountAuthorized = AmountAuthorized;
        }

        void setDateTimeAuthorization(String DateTimeAuthorization) {
            this.DateTimeAuthorization = DateTimeAuthorization;
        }

        void setAuthorizationType(int AuthorizationType) {
            this.AuthorizationType = AuthorizationType;
        }

        void setDeclineReason(int DeclineReason) {
            this.DeclineReason = DeclineReason;
        }

        void setAcquirerResponseReason(int AcquirerResponseReason) {
            this.AcquirerResponseReason = AcquirerResponseReason;
        }

        void setAuthorizationSourceCode(int AuthorizationSourceCode) {
            this.AuthorizationSourceCode = AuthorizationSourceCode;
        }

        void setApprovalCode(String ApprovalCode) {
            this.ApprovalCode = ApprovalCode;
        }

        void setRetrievalReferenceNumber(String RetrievalReferenceNumber) {
            this.RetrievalReferenceNumber = RetrievalReferenceNumber;
        }

        void setCommercialCode(String CommercialCode) {
            this.CommercialCode = CommercialCode;
        }

        void setCardDataInputModeIndicator(String CardDataInputModeIndicator) {
            this.CardDataInputModeIndicator = CardDataInputModeIndicator;
        }

        void setMessage(String Message) {
            this.Message = Message;
        }

        void setMessage_Receipt(String Message_Receipt) {
            this.Message_Receipt = Message_Receipt;
        }

        /**
         * These four POS setters are the only setters the Java code here calls, from sale and
         * refund. The remaining fields keep their defaults unless the native call changes them.
         */
        void setPOSNumber(int POSNumber) {
            this.POSNumber = POSNumber;
        }

        void setPOSTransactionNumber(int POSTransactionNumber) {
            this.POSTransactionNumber = POSTransactionNumber;
        }

        void setPOSCashierName(String POSCashierName) {
            this.POSCashierName = POSCashierName;
        }

        void setPOSShopInfo(IShopInfo POSShopInfo) {
            this.POSShopInfo = POSShopInfo;
        }

        @Override
        public EEFTClientAPI_ResultCode getResultCode() {
            return TUposEftEnums.cnvResultCode(ResultCode);
        }

        @Override
        public String getResultCodeAsMessage() {
            return TUposEftEnums.cnvResultCodeAsMessage(ResultCode);
        }

        /**
         * An exact comparison, so the logging in logEndTransaction treats every code except 1 as a
         * decline.
         */
        @Override
        public boolean getRealized() {
            return Realized == 1;
        }

        @Override
        public EEFTClientAPI_NonRealizedReason getNonRealizedReason() {
            return TUposEftEnums.cnvNonRealizedReason(NonRealizedReason);
        }

        @Override
        public String getCardAcceptorIdentificationCodeUID() {
            return CardAcceptorIdentificationCodeUID;
        }

        @Override
        public String getCardAcceptorIdentificationCodeMID() {
            return CardAcceptorIdentificationCodeMID;
        }

        @Override
        public String getCardAcceptorBusinessCode() {
            return CardAcceptorBusinessCode;
        }

        @Override
        public String getCardAcceptorName() {
            return CardAcceptorName;
        }

        @Override
        public String getCardAcceptorStreet() {
            return CardAcceptorStreet;
        }

        @Override
        public String getCardAcceptorCity() {
            return CardAcceptorCity;
        }

        @Override
        public String getCardAcceptorPostalCode() {
            return CardAcceptorPostalCode;
        }

        @Override
        public String getCardAcceptorCountryCode() {
            return CardAcceptorCountryCode;
        }

        @Override
        public String getCardAcceptorStoreNumber() {
            return CardAcceptorStoreNumber;
        }

        @Override
        public String getCardAcceptorTerminalIdentification() {
            return CardAcceptorTerminalIdentification;
        }

        @Override
        public String getCardAcceptorTerminalNumber() {
            return CardAcceptorTerminalNumber;
        }

        @Override
        public String getCardName() {
            return CardName;
        }

        @Override
        public String getPrimaryAccountNumber() {
            return PrimaryAccountNumber;
        }

        @Override
        public String getPrimaryAccountNumber_Receipt() {
            return PrimaryAccountNumber_Receipt;
        }

        @Override
        public int getCardSequenceNumber() {
            return CardSequenceNumber;
        }

        @Override
        public String getDateExpiration() {
            return DateExpiration;
        }

        @Override
        public String getDateEffective() {
            return DateEffective;
        }

        @Override
        public String getCardCountryCode() {
            return CardCountryCode;
        }

        @Override
        public EEFTClientAPI_CardHolderVerification getCardHolderVerification() {
            return TUposEftEnums.cnvCardHolderVerification(CardHolderVerification);
        }

        @Override
        public String getCardHolderVerificationIndicator() {
            return CardHolderVerificationIndicator;
        }

        @Override
        public String getDateTimeTransaction() {
            return DateTimeTransaction;
        }

        @Override
        public int getTransactionNumber() {
            return TransactionNumber;
        }

        @Override
        public int getBatchNumber() {
            return BatchNumber;
        }

        @Override
        public int getSTAN() {
            return STAN;
        }

        @Override
        public int getAmountAuthorized() {
            return AmountAuthorized;
        }

        @Override
        public String getDateTimeAuthorization() {
            return DateTimeAuthorization;
        }

        @Override
        public EEFTClientAPI_AuthorizationType getAuthorizationType() {
            return TUposEftEnums.cnvAuthorizationType(AuthorizationType);
        }

        @Override
        public EEFTClientAPI_DeclineReason getDeclineReason() {
            return TUposEftEnums.cnvDeclineReason(DeclineReason);
        }

        /**
         * Converted from its own raw field with the same helper and enum type that
         * getAuthorizationType uses.
         */
        @Override
        public EEFTClientAPI_AuthorizationType getAcquirerResponseReason() {
            return TUposEftEnums.cnvAuthorizationType(AcquirerResponseReason);
        }

        @Override
        public EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() {
            return TUposEftEnums.cnvAuthorizationSource(AuthorizationSourceCode);
        }

        @Override
        public String getApprovalCode() {
            return ApprovalCode;
        }

        @Override
        public String getRetrievalReferenceNumber() {
            return RetrievalReferenceNumber;
        }

        @Override
        public String getCommercialCode() {
            return CommercialCode;
        }

        @Override
        public String getCardDataInputModeIndicator() {
            return CardDataInputModeIndicator;
        }

        @Override
        public String getMessage() {
            return Message;
        }

        @Override
        public String getMessage_Receipt() {
            return Message_Receipt;
        }

        /**
         * Like the print-approval view, it reads the enclosing fields on every call instead of
         * copying them. Unlike that view, it returns the real POS number, transaction number,
         * cashier, shop info and receipt message. Its amount comes from AmountAuthorized.
         */
        @Override
        public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {

            return new ICardPaymentPrinter.IEFTPrintableData() {

                @Override
                public String getTransactionType() {

                    // Only a Sale gives "S". Refund, or any other type, gives "R", so this view
                    // never prints the "?" that the print-approval view can.
                    return transactionType == EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale
                            ? "S"
                            : "R";
                }

                // Returns the current time on every call, not the stored DateTimeTransaction
                // string.
                @Override
                public GregorianCalendar getDateTimeTransaction() {

                    return new GregorianCalendar();
                }

                @Override
                public String getCardAcceptorTerminalIdentification() {
                    return CardAcceptorTerminalIdentification;
                }

                @Override
                public String getCardAcceptorIdentificationCodeMID() {
                    return CardAcceptorIdentificationCodeMID;
                }

                @Override
                public int getTransactionNumber() {
                    return TransactionNumber;
                }

                @Override
                public int getBatchNumber() {
                    return BatchNumber;
                }

                @Override
                public int getSTAN() {
                    return STAN;
                }

                @Override
                public int getPOSNumber() {
                    return POSNumber;
                }

                @Override
                public int getPOSTransactionNumber() {
                    return POSTransactionNumber;
                }

                @Override
                public String getPOSCashierName() {
                    return POSCashierName;
                }

                @Override
                public IShopInfo getPOSShopInfo() {
                    return POSShopInfo;
                }

                @Override
                public String getCardName() {
                    return CardName;
                }

                @Override
                public String getCommercialCode() {
                    return CommercialCode;
                }

                @Override
                public String getCardDataInputModeIndicator() {
                    return CardDataInputModeIndicator;
                }

                @Override
                public String getPrimaryAccountNumber_Receipt() {
                    return PrimaryAccountNumber_Receipt;
                }

                // Same YYMM parse as the print-approval view: "2502" gives 28 February 2025, and
                // any parse failure returns the current date.
                @Override
                public GregorianCalendar getDateExpiration() {
                    try {
                        String y = DateExpiration.substring(0, 2);
                        String m = DateExpiration.substring(2, 4);
                        GregorianCalendar cal = new GregorianCalendar(2000 + Integer.valueOf(y), Integer.valueOf(m) - 1, 1);
                        return new GregorianCalendar(2000 + Integer.valueOf(y), Integer.valueOf(m) - 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                    } catch (Throwable t) {

                        return new GregorianCalendar();
                    }
                }

                // Reports the amount the native call stored as authorized. That field keeps its
                // default of 0 unless the native call sets it.
                @Override
                public int getAmountTransaction() {
                    return AmountAuthorized;
                }

                @Override
                public String getCardHolderVerificationIndicator() {
                    return CardHolderVerificationIndicator;
                }

                @Override
                public String getApprovalCode() {
                    return ApprovalCode;
                }

                // The raw code as a decimal string, for example 3 becomes "3".
                @Override
                public String getAuthorizationSourceCode() {
                    return String.valueOf(AuthorizationSourceCode);
                }

                @Override
                public String getMessageReceipt() {
                    return Message_Receipt;
                }

                // Always empty, since this adapter stores no separate response code for printing.
                @Override
                public String getResponseCode() {
                    return "";
                }

                // Cashback, DCC and EMV values are not held by this adapter. They answer with zero
                // from TNumbersFactory or an empty string, and the authorization method is always
                // UNKNOWN.
                @Override
                public INumber getCashbackAmountAuthorized() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public INumber getDCC_ConversionCommision() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public String getDCC_ConversionMarkUp() {
                    return TNumbersFactory.ZERO.toStringFormatted("0.00");
                }

                @Override
                public String getService() {
                    return "";
                }

                @Override
                public String getDCC_Statement() {
                    return "";
                }

                @Override
                public String getDCC_Service() {
                    return "";
                }

                @Override
                public String getEMV_ATC() {
                    return "";
                }

                @Override
                public String getAuthorizationText() {
                    return "";
                }

                @Override
                public String getReferenceCode() {
                    return "";
                }

                @Override
                public ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD getAuthorizationMethod() {
                    return ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN;
                }

                @Override
                public INumber getDCC_ConversionRate() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public INumber getDCC_CurrencyAmount() {
                    return TNumbersFactory.ZERO;
                }

                @Override
                public String getDCC_CurrencyShortcut() {
                    return "";
                }

                @Override
                public String getEMV_AAC() {
                    return "";
                }

                @Override
                public String getEMV_AID() {
                    return "";
                }

                @Override
                public String getEMV_ARQC() {
                    return "";
                }

                @Override
                public String getEMV_TC() {
                    return "";
                }

            };
        }

    }

}
