/*
 * Stands in for a fiscal printer, a card payment printer and a prepaid printer by writing a text
 * line for most commands to standard output, with no device behind it. All output goes through
 * writeLine, and each caller turns a failed write into the exception type its interface declares.
 * The one piece of state shared across calls is currentTransId. beginFiscalReceipt or
 * vatInvoiceBegin sets it, the receipt line methods and endFiscalReceipt check it by reference,
 * and endFiscalReceipt, cancelReceipt or vatInvoiceEnd clear it. Receipts must therefore be driven
 * as begin, then items, packages or storno lines, then end or cancel. Status and capability
 * queries return fixed answers rather than reading any device.
 */
package pl.com.galnolix.fiscalprinter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Extends AFiscalPrinter with a console-only implementation. Beyond the base class, its only
 * per-instance state is the open-transaction token and a counter of status queries.
 */
class TSpoofFiscalPrinter extends AFiscalPrinter implements IFiscalPrinter {
    /**
     * Null means no receipt or invoice is open. Otherwise it holds the exact object handed out by
     * the last begin call. Checks use ==, so a token from an earlier begin is rejected even after
     * a new receipt has started.
     */
    private IFPTransactionId  currentTransId      = null;
    /**
     * Raised on every getPrinterStatus call and never reset, so it counts status queries made
     * during this object's lifetime, not printed receipts.
     */
    private int receiptCount = 0;        

    /**
     * Error detail attached to each EFiscalPrinterException this class builds itself. The location
     * is always UNKNOWN because the constructor sets it and nothing changes it afterwards.
     */
    private class TFPErrorDescription implements EFiscalPrinterException.IFPErrorDescription {
        private EFiscalPrinterException.FPErrorType type;
        private int                       errNo;
        private String                    message;
        private EFiscalPrinterException.FPErrorLocation   locLocation;

        TFPErrorDescription(EFiscalPrinterException.FPErrorType type, int errNo, String msg) {
            this.type = type;
            this.errNo = errNo;
            // Copying with new String throws NullPointerException for a null msg. Every caller in
            // this class passes an empty string, so the text a user sees comes from the
            // exception's own message.
            message = new String(msg);
            locLocation = EFiscalPrinterException.FPErrorLocation.UNKNOWN;
        }

        @Override
        public EFiscalPrinterException.FPErrorType getType() {
            return this.type;
        }

        @Override
        public int getNativeErrorCode() {
            return errNo;
        }

        @Override
        public String getMessage() {
            return this.message;
        }

        /**
         * The name is used as the interface declares it. There is no separate localized text, so
         * it returns the same message as getMessage.
         */
        @Override
        public String geLocalizedMessage() {
            return this.message;
        }

        @Override
        public EFiscalPrinterException.FPErrorLocation getLocation() {
            return locLocation;
        }
    }

    /**
     * Status object that reports every optional section as absent. Each isX method returns false
     * and the matching getter returns a neutral value, so callers that check isX before reading
     * never use the placeholders.
     */
    private class TLocFPStatus implements IFiscalPrinter.IFPStatus{
        TLocFPStatus(
            int     lastReceiptNo,
            int     grandTotal
        ){

        }

        TLocFPStatus(){
        }

        @Override
        public boolean isReceiptCount(){
            return false;
        }

        @Override
        public int getReceiptCount(){
            return 0;    
        }

        @Override
        public boolean isReportCount(){
            return false;    
        }

        @Override
        public int getReportCount(){
            return 0;    
        }


        @Override
        public boolean isTotalizers(){
            return false;
        }

        @Override
        public IFiscalPrinter.IFPTotalizer[] getTotalizers(){
            // An empty array rather than null lets callers loop over totalizers without a null
            // check.
            return new IFiscalPrinter.IFPTotalizer[0];
        }

        @Override
        public boolean isCash(){
            return false;
        }

        @Override
        public INumber getCash(){
            // Returns the shared ZERO constant from TNumbersFactory, not a new number.
            return TNumbersFactory.ZERO;
        }

        @Override
        public boolean isWorkMode(){
            return false;    
        }

        @Override
        public IFiscalPrinter.FPWorkMode getWorkMode(){
            // Returns TRAINING even though isWorkMode reports the value as unavailable.
            return IFiscalPrinter.FPWorkMode.TRAINING;
        }


        @Override
        public boolean isRAMClearCount(){
            return false;    
        }

        @Override
        public int getRAMClearCount(){
            return 0;
        }


        @Override
        public boolean isUniqueNumber(){
            return false;    
        }

        @Override
        public String getUniqueNumber(){
            // Empty string rather than null, matching the other string getters in this status.
            return "";
        }


        @Override
        public boolean isVersionInfo(){
            return false;    
        }

        @Override
        public String getDeviceType(){
            return "";
        }

        @Override
        public String getFirmwareVersion(){
            return "";
        }
    }
    
    /**
     * Fixed limit of 100 lines, not queried from any device.
     */
    @Override
    public int getMaxLinesCount(){
        return 100;
    }

    /**
     * Only the journal and config reach the base class. No connection is opened here;
     * openConnection only writes a marker line.
     */
    TSpoofFiscalPrinter(IEventJournal eventJournal, IFiscalPrintersConfig fpConfig, boolean makeLog) {
        super(eventJournal, fpConfig);
    }

    /**
     * Nothing from params is stored, so later calls behave the same whatever parameters were
     * supplied.
     */
    @Override
    public void setParams(IFPParams params) throws EFiscalPrinterConfigException {
        // A null params throws NullPointerException. A missing "Port" entry prints as whatever
        // getParam returns, for example the text null.
        System.out.println("SpoofPrinterConfig, Port: "+params.getParam("Port"));
    }

    /**
     * There is no device state to prepare, so the call returns at once and the printer is usable
     * straight after construction.
     */
    @Override
    public void initialize() throws EFiscalPrinterException {
    }
    
    
    /**
     * Writes an opening marker. A write failure is raised as OPERATION_NOT_POSSIBLE with native
     * code 0, and the exception message carries the IOException text.
     */
    @Override
    public void openConnection() throws EFiscalPrinterException {
        try {
            writeLine("[OPEN CONNECTION]");
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Single output point for the whole class; println adds the platform line ending. Declaring
     * IOException lets every caller wrap failures the same way it would for a device stream.
     */
    private void writeLine(String output) throws IOException {
        System.out.println(output);
    }

    /**
     * This override declares no checked exception, so a write failure here is dropped and closing
     * always appears to succeed.
     */
    @Override
    public void closeConnection() {
        try {
            writeLine("[CLOSE CONNECTION]");
        } catch(IOException e) {
        }
    }

    /**
     * Fixed capability answer: a deposit line may come first on a receipt.
     */
    @Override
    public boolean isDepositInFirstLineAllowed() {
        return true;
    }

    /**
     * Fixed capability answer: a returned-deposit line may come first on a receipt.
     */
    @Override
    public boolean isDepositReturnedInFirstLineAllowed() {
        return true;
    }

    /**
     * Reports that the printer does not compute cash totals itself, so any cash figures must come
     * from the caller's own bookkeeping.
     */
    @Override
    public boolean isCashCalculated() {
        return false;
    }
    
    /**
     * Fixed capability answer: a receipt may consist of a deposit alone.
     */
    @Override
    public boolean isDepositAsOnlyItemAllowed(){
        return true;
    }
    
    /**
     * Fixed capability answer: packages may be sold in fractional quantities.
     */
    @Override
    public boolean isPackageFractionalQuantityAllowed(){
        return true;
    }

    /**
     * Builds one line from the operator, the ECR and POS numbers and, optionally, airline data,
     * then hands out a fresh transaction token. It does not check whether a receipt is already
     * open. A second begin simply replaces the token, so any id from the first begin then fails
     * the checks in the line methods.
     */
    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String posNumber, boolean useAltName, IFPAirlineTicketInfo airlineTicketInfo) throws EFiscalPrinterException {
        String s = "";
        try {
            s += "[RECEIPT BEGIN] ";
            s += "Operator.FirstName: " + operator.getFirstName();
            s += "Operator.FamilyName: " + operator.getFamilyName();
            s += "Operator.Name: " + operator.getName();
            s += ", EcrNumber: " + ecrNumber;
            s += ", SystemNumber: " + posNumber;

            // Airline data is optional. Only the first flight leg is printed; an empty legs array
            // would throw ArrayIndexOutOfBoundsException before anything is written.
            if(airlineTicketInfo != null) {
                s += ", StartingAirportCode: " + airlineTicketInfo.getStartingAirportCode();
                s += ", DestinationAirportCode: " + airlineTicketInfo.getDestinationAirportCode();
                s += ", FlightNumber: " + airlineTicketInfo.getFlightLegs() [0].getFlightNo();
                s += ", BoardingPassNo: " + airlineTicketInfo.getFlightLegs() [0].getBoardingPassNo();
                s += ", TicketNo: " + airlineTicketInfo.getFlightLegs() [0].getTicketNo();
            }

            // The line is written before the token is created. If writing fails, currentTransId
            // keeps its previous value and no new receipt counts as open.
            writeLine(s);
            // The anonymous type has no members; only object identity tells one transaction from
            // another.
            currentTransId = new IFPTransactionId() {
            };
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        return currentTransId;
    }

    /**
     * Checks the token, writes one summary line with the discount and all payments, writes a
     * second line with the extra info, and only then closes the transaction.
     */
    @Override
    public void endFiscalReceipt(
        IFPTransactionId trans,
        INumber total,
        IFPDiscount discount,
        IFPPayment[] payments,
        IFPTransactionExtInfo[] extInfos 
    ) throws EFiscalPrinterException {
        // Zgodność identyfikatorów transakcji.
        if(currentTransId == null) {
            // The message says the transaction was not started; it is raised when end is called
            // without a matching begin, or after the receipt was already closed.
            throw new EFiscalPrinterException("Transakcja nie zosta\u0142a zainicjowana", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        // Reference comparison: any token other than the stored one is rejected, including one
        // from an earlier, already finished receipt.
        if(currentTransId != trans) {
            throw new EFiscalPrinterException("Niezgodno\u015b\u0107 identyfikator\u00f3w transakcji", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        String s = "";

        try {
            // Discount
            s += "[RECEIPT END] ";
            s += "Discount type: ";

            // Maps the three discount types to text. An enum constant not listed here would add
            // nothing after "Discount type: ".
            switch(discount.getType()) {
                case NONE:
                s += "none";

                break;
            case RATE:
                s += " rate";

                break;
            case VALUE:
                s += "value";

                break;
            }

            s += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3);

            // Payments
            s += " Payment: ";

            // Every payment is appended to the same line, one after another, each starting with
            // its currency code.
            for(int j = 0; j < payments.length; ++j) {
                s += " Currency: " + payments [j].getCurrencyCode();
                s += ", Total: " + payments [j].getTotalInCurrency().toStringFormattedNoTrailingZeros(2);
                s += ", Change: " + payments [j].getChangeInCurrency().toStringFormattedNoTrailingZeros(2);
                s += ", Cash: " + payments [j].getCashInCurrency().toStringFormattedNoTrailingZeros(2);
                s += ", MoneyTransfer: " + payments [j].getMoneyTransferInCurrency().toStringFormattedNoTrailingZeros(2);
                s += ", Check: " + payments [j].getCheckInCurrency().toStringFormattedNoTrailingZeros(2);

                // Bony
                String bonyPart = "";

                // Coupon entries are collected separately so the ", Bony: " label appears only
                // when there is at least one coupon. Each entry, including the last, ends with ",
                // ".
                for(int i = 0; i < payments [j].getCouponDescription().length; ++i) {
                    bonyPart += payments [j].getCouponDescription() [i].getName();
                    bonyPart += " - ";
                    bonyPart += payments [j].getCouponDescription() [i].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
                    bonyPart += ", ";
                }

                if(bonyPart.length() > 0) {
                    s += ", Bony: " + bonyPart;
                }

                // Karty
                String kartyPart = "";

                // Card entries follow the same pattern as coupons: the ", Karty: " label is added
                // only when the card array is non-empty.
                for(int i = 0; i < payments [j].getCardDescription().length; ++i) {
                    kartyPart += payments [j].getCardDescription() [i].getName();
                    kartyPart += " - ";
                    kartyPart += payments [j].getCardDescription() [i].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
                    kartyPart += ", ";
                }

                if(kartyPart.length() > 0) {
                    s += ", Karty: " + kartyPart;
                }
            }

            // The payment line is written before the extra-info line, so the receipt end always
            // produces two separate output lines when both writes succeed.
            writeLine(s);

            // Ext Info
            s = "[RECEIPT EXT INFO] ";

            // Each extra-info entry is appended according to its type. Types not listed in the
            // switch add nothing to the line.
            for(int i = 0; i < extInfos.length; ++i) {
                switch(extInfos [i].getType()) {
                    case NIP_NUMBER:
                        s += " NIP: " + extInfos [i].getInfo();

                        break;

                    case TRANSACTION_NUMBER:
                        s += " Trans nr: " + extInfos [i].getInfo();

                        break;

                    case LS_POINTS_TOTAL:
                        s += " LS Tot Pts: " + extInfos [i].getInfo();

                        break;

                    case LS_POINTS:
                        s += " LS Pts:" + extInfos [i].getInfo();

                        break;

                    case CUSTOMER_CARD:
                        s += " Karta: " + extInfos [i].getInfo();

                        break;
                }
            }

            // Written even when extInfos is empty, which gives a line holding only the marker.
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        // Cleared only after both lines were written. On a write failure the receipt stays open,
        // isInTransaction returns true, and the caller can still cancel it.
        currentTransId = null;
    }

    /**
     * Checks the token like endFiscalReceipt and writes one line describing the item. The
     * itemNumber argument is printed under the UnitName label.
     */
    @Override
    public void printRecItem(
        IFPTransactionId trans,
        String itemName,
        String itemNumber,
        IFPVatRate vatRate,
        INumber qty,
        INumber unitPrice,
        IFPDiscount discount
    ) throws EFiscalPrinterException {
        // Zgodność identyfikatorów transakcji.
        if(currentTransId == null) {
            throw new EFiscalPrinterException("Transakcja nie zosta\u0142a zainicjowana", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != trans) {
            throw new EFiscalPrinterException("Niezgodno\u015b\u0107 identyfikator\u00f3w transakcji", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        String s = "";

        try {
            s +=  "[RECEIPT ITEM] ";
            s +=  "ProductName: " + itemName;
            s +=  ", UnitName: " + itemNumber;
            s +=  ", VatRate: ";

            // A tax-free rate prints as "zw", and its numeric value is not read at all.
            if(vatRate.isTaxFree()) {
                s +=  "zw";
            } else {
                s +=  vatRate.getValue().toStringFormattedNoTrailingZeros(2);
            }

            s +=  ", Quantity: " + qty.toStringFormattedNoTrailingZeros(4);
            s +=  ", Price: " + unitPrice.toStringFormattedNoTrailingZeros(4);
            s +=  ", Discount {type: ";

            // Same discount-type mapping as in endFiscalReceipt; the discount is shown in braces
            // after the price.
            switch(discount.getType()) {
                case NONE:
                s +=  "none";

                break;
            case RATE:
                s +=  " rate";

                break;
            case VALUE:
                s +=  "value";

                break;
            }

            s +=  ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3);
            s +=  "}";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Checks the token and writes the package line. No VAT rate is taken or printed here.
     */
    @Override
    public void printRecPackage(
        IFPTransactionId trans,
        String itemName,
        INumber qty,
        INumber price,
        IFPDiscount discount
    ) throws EFiscalPrinterException {
        // Zgodność identyfikatorów transakcji.
        if(currentTransId == null) {
            throw new EFiscalPrinterException("Transakcja nie zosta\u0142a zainicjowana", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != trans) {
            throw new EFiscalPrinterException("Niezgodno\u015b\u0107 identyfikator\u00f3w transakcji", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        String s = "";

        try {
            s += "[RECEIPT PACKAGE] ";
            s += "ProductName: " + itemName;
            s += ", Quantity: " + qty.toStringFormattedNoTrailingZeros(3);
            s += ", Price: " + price.toStringFormattedNoTrailingZeros(2);
            s += ", Discount {type: ";

            switch(discount.getType()) {
                case NONE:
                s += "none";

                break;
            case RATE:
                s += " rate";

                break;
            case VALUE:
                s += "value";

                break;
            }

            s += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3);
            s += "}";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Mirrors printRecItem under a STORNO marker. It only logs the reversal and does not remove or
     * alter any earlier logged line.
     */
    @Override
    public void stornoRecItem(
        IFPTransactionId trans,
        String itemName,
        String itemNumber,
        IFPVatRate vatRate,
        INumber qty,
        INumber unitPrice,
        IFPDiscount discount
    ) throws EFiscalPrinterException {
        // Zgodność identyfikatorów transakcji.
        if(currentTransId == null) {
            throw new EFiscalPrinterException("Transakcja nie zosta\u0142a zainicjowana", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != trans) {
            throw new EFiscalPrinterException("Niezgodno\u015b\u0107 identyfikator\u00f3w transakcji", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        String s = "";

        try {
            s += "[STORNO ITEM] ";
            s += "ProductName: " + itemName;
            s += ", UnitName: " + itemNumber;
            s += ", VatRate: ";

            // Tax-free rates print as "zw" here too, so the storno line matches the style of the
            // sale line.
            if(vatRate.isTaxFree()) {
                s += "zw";
            } else {
                s += vatRate.getValue().toStringFormattedNoTrailingZeros(2);
            }

            s += ", Quantity: " + qty.toStringFormattedNoTrailingZeros(3);
            s += ", Price: " + unitPrice.toStringFormattedNoTrailingZeros(2);
            s += ", Discount {type: ";

            switch(discount.getType()) {
                case NONE:
                s += "none";

                break;
            case RATE:
                s += " rate";

                break;
            case VALUE:
                s += "value";

                break;
            }

            s += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3);
            s += "}";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Checks the token and logs a package reversal. There is no discount parameter, so the line
     * has no discount block.
     */
    @Override
    public void stornoRecPackage(
        IFPTransactionId trans,
        String itemName,
        INumber qty,
        INumber price
    ) throws EFiscalPrinterException {
        // Zgodność identyfikatorów transakcji.
        if(currentTransId == null) {
            throw new EFiscalPrinterException("Transakcja nie zosta\u0142a zainicjowana", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != trans) {
            throw new EFiscalPrinterException("Niezgodno\u015b\u0107 identyfikator\u00f3w transakcji", new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        String s = "";

        try {
            s += "[STORNO PACKAGE] ";
            s += "ProductName: " + itemName;
            s += ", Quantity: " + qty.toStringFormattedNoTrailingZeros(3);
            s += ", Price: " + price.toStringFormattedNoTrailingZeros(2);
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Does not check whether a receipt is open. Cancelling with nothing open still writes the
     * marker and leaves the token null.
     */
    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[CANCEL RECEIPT]";
            writeLine(s);
            // Cleared after the marker is written, so a failed write leaves the receipt open.
            currentTransId = null;
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * True from a begin until endFiscalReceipt, cancelReceipt or vatInvoiceEnd clears the token.
     */
    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        return (currentTransId != null) ? true : false;
    }

    /**
     * Writes only a marker; no totals are kept, so the report carries no figures.
     */
    @Override
    public void printDailyReport() throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[PRINT DAILY REPORT]";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Only the start and end dates appear in the line, each formatted with the pattern dd.MM.yyyy.
     */
    @Override
    public void printPeriodicReport(
        IDateTime startDate,
        IDateTime endDate,
        FPPeriodicReportType detailLevel
    ) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[PRINT PERIODIC REPORT] ";
            s += "Start date: " + startDate.toStringFormatted("dd.MM.yyyy");
            s += ", End date: " + endDate.toStringFormatted("dd.MM.yyyy");
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    
    /**
     * The counter is raised before the flags are read, so every call counts whatever flags are
     * passed. Only bit 0 is tested, for example reqFlags 3 gives 3 & 1 = 1 and takes the
     * two-argument constructor, while reqFlags 2 gives 0 and takes the no-argument one.
     */
    @Override
    public IFPStatus getPrinterStatus(int reqFlags) throws EFiscalPrinterException {
        receiptCount++;
        
        // Bit 1: receipt count requested
        if((reqFlags & 1) == 1) {
            return new TLocFPStatus(this.receiptCount,0);
        }
        
        return new TLocFPStatus(); 
    }
    
    /**
     * Produces exactly the same dump as printCashStatusReport, because both delegate to
     * printShiftReportDef.
     */
    @Override
    public void printCustomReport(
        IFPCustomShiftReportDef customRepDef
    ) throws EFiscalPrinterException {
        printShiftReportDef(customRepDef);        
    }

    /**
     * Each value is wrapped in quotes, so an empty name shows up in the output as "" rather than
     * vanishing.
     */
    @Override
    public void operatorLogOn(IFPOperator operator,
        String ecrNumber) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[OPERATOR LOGON] ";
            s += "Operator.Name: \"" + operator.getName() + "\"; ";
            s += "Operator.FamilyName: \"" + operator.getFamilyName() + "\"; ";
            s += "Operator.FirstName: \"" + operator.getFirstName() + "\"; ";
            s += ", EcrNumber: \"" + ecrNumber + "\"";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Only the operator's name is logged on log-off, not the first and family names as on log-on.
     */
    @Override
    public void operatorLogOff(
        IFPOperator operator,
        String ecrNumber
    ) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[OPERATOR LOGOFF] ";
            s += "Operator: \"" + operator.getName() + "\"; ";
            s += ", EcrNumber: " + ecrNumber;
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * The value comes from TDateTimeFactory.createDateTime() rather than from any device clock.
     */
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        return TDateTimeFactory.createDateTime();
    }

    /**
     * Setting the clock has no effect, so a later getDeviceDateTime does not reflect cal.
     */
    @Override
    protected void setPrinterRTC(GregorianCalendar cal) throws EFiscalPrinterException {
    }

    /**
     * Writes only a marker; no cash total is tracked by this class.
     */
    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[PRINT TOTAL CASH]";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    @Override
    protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
        return '\0';
    }

    @Override
    protected String convertPl(String origStr) {
        return null;
    }

    /**
     * This override declares no checked exception, so write failures are printed to standard error
     * and swallowed. The caller never learns that the drawer command failed.
     */
    @Override
    public void openDrawer() {
        String s = "";

        try {
            s += "[OPEN DRAWER]";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The count is logged as given, with no range check, so zero or negative values appear
     * unchanged.
     */
    @Override
    public void paperFeed(int lineCnt) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[PAPER FEED] ";
            s += "Count: " + lineCnt;
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * The operator-only flag is written as the text true or false, ahead of the message.
     */
    @Override
    public void displayMessage(
        String msg,
        boolean forOperOnly
    ) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[DISPLAY MESSAGE] ";
            s += "Operator only: " + (forOperOnly ? "true" : "false");
            s += ", Message: " + msg;
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * The transNo argument is printed under the Comment label.
     */
    @Override
    public void cashIn(
        IFPOperator operator,
        String ecrNumber,
        INumber value,
        String customerName,
        String transNo
    ) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[CASH IN] ";
            s += "Operator : " + operator.getName();
            s += ", ECR number: " + ecrNumber;
            s += ", Value: " + value.toStringFormattedNoTrailingZeros(2);
            s += ", Customer name: " + customerName;
            s += ", Comment: " + transNo;
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Same layout as cashIn, differing only in the marker.
     */
    @Override
    public void cashOut(
        IFPOperator operator,
        String ecrNumber,
        INumber value,
        String customerName,
        String transNo
    ) throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[CASH OUT] ";
            s += "Operator : " + operator.getName();
            s += ", ECR number: " + ecrNumber;
            s += ", Value: " + value.toStringFormattedNoTrailingZeros(2);
            s += ", Customer name: " + customerName;
            s += ", Comment: " + transNo;
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Fixed rounding method, not read from configuration.
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
    }

    @Override
    public void printSubTotal() throws EFiscalPrinterException {
        String s = "";

        try {
            s += "[PRINT SUBTOTAL]";
            writeLine(s);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * True, so callers may issue printAddItemDiscount.
     */
    @Override
    public boolean isAdditionalDiscountAllowed(){
        return true;
    }    
    
    /**
     * Only abortPrint is logged. A failed write becomes ECardPaymentPrinterException with the
     * IOException kept as its cause.
     */
    @Override
    public void freePrinter(
        boolean abortPrint,
        boolean isTollTicket,
        String printerPort
    ) throws ECardPaymentPrinterException {
        try {
            writeLine("[freePrinter(" + abortPrint + ")]");
        } catch(IOException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }    

    /**
     * This and the following four card-payment print methods ignore data and write a fixed marker,
     * wrapping write failures with the original cause kept.
     */
    @Override
    public void printRTAS(final ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException{
        try {
            writeLine("[printRTAS() - Receipt Transaction Approval Signature]");
        } catch(IOException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Fixed marker for the PIN-approval slip; data is not printed.
     */
    @Override
    public void printRTAP(final ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException{
        try {
            writeLine("[printRTAP() - Receipt Transaction Approval PIN]");
        } catch(IOException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Fixed marker for the decline slip; data is not printed.
     */
    @Override
    public void printRTD(final ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException{
        try {
            writeLine("[printRTD() - Receipt Transaction Decline]");
        } catch(IOException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Fixed marker for the error slip; data is not printed.
     */
    @Override
    public void printRTE(final ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException{
        try {
            writeLine("[printRTE() - Receipt Transaction Error]");
        } catch(IOException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Fixed marker for the cancellation slip; data is not printed.
     */
    @Override
    public void printRTC(final ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException{
        try {
            writeLine("[printRTC() - Receipt Transaction Cacelled]");
        } catch(IOException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }
    
    /**
     * Joins the prepaid fields into one line separated by ", ". A null printableData throws
     * NullPointerException before anything is written.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData printableData, boolean printerPresent) throws EPrepaidPrinterException{
        try {
            String s = "[PRINT PREPAID] ";
            s += "PID: " + printableData.getPID() + ", ";
            s += "UID: " + printableData.getUID() + ", ";
            s += "PosNo: " + printableData.getPOSNumber() + ", ";
            s += "Cashier: " + printableData.getCashierName() + ", ";
            s += "Code: " + printableData.getCode() + ", ";
            s += "Instructions: " + printableData.getInstructions() + ", ";
            s += "PacketNo: " + printableData.getPacketNo() + ", ";
            s += "PhoneNo: " + printableData.getPhoneNo() + ", ";
            s += "SerialNo: " + printableData.getSerialNo() + ", ";
            s += "Value: " + printableData.getValue();
            writeLine(s);
        } catch(IOException e) {
            throw new EPrepaidPrinterException(e.getMessage(), e);
        }
    }
    
    /**
     * getHeaderType() is dereferenced with toString(), so a null header type throws
     * NullPointerException. The other fields go through string concatenation and print as null
     * instead. The line ends with a trailing ", ".
     */
    @Override
    public void printBill(IBillPrintableData billData, boolean printerPresent) throws EPrepaidPrinterException{
        try {
            String s = "[PRINT BILL (prepaid)] ";
            s += "HeaderType: " + billData.getHeaderType().toString() + ", ";
            s += "CashierName: " + billData.getCashierName() + ", ";
            s += "POSNumber: " + billData.getPOSNumber() + ", ";
            s += "ProductName: " + billData.getProductName() + ", ";
            s += "TransactionId: " + billData.getTransactionNo() + ", ";
            s += "ValOriginalAmount: " + billData.getValOriginalAmount() + ", ";
            s += "ValAmount: " + billData.getValTotal() + ", ";
            s += "ValComission: " + billData.getValCommission() + ", ";
            s += "ValInterest: " + billData.getValInterest() + ", ";
            writeLine(s);
        } catch(IOException e) {
            throw new EPrepaidPrinterException(e.getMessage(), e);
        }
    }    
    
    /**
     * Dumps a shift report over many lines. Labels are padded so the values line up in one column.
     * Values that need toString(), namely the shift begin and end times, throw
     * NullPointerException if absent, while the other totals print null.
     */
    private void printShiftReportDef(IFiscalPrinter.IFPCustomShiftReportDef customRepDef) throws EFiscalPrinterException{
        try {
            writeLine("[CASH STATUS REPORT]");
            writeLine("getECRNumber()                                     "+customRepDef.getECRNumber());
            writeLine("getOperator().getName()                            "+customRepDef.getOperator().getName());
            writeLine("getShiftBeginTime()                                "+customRepDef.getShiftBeginTime().toString());
            writeLine("getShiftEndTime()                                  "+customRepDef.getShiftEndTime().toString());
            writeLine("getTotalReceiptCount()                             "+customRepDef.getTotalReceiptCount());
            writeLine("getTotalCanceledReceiptCount()                     "+customRepDef.getTotalCanceledReceiptCount());
            writeLine("getTotalStornoCount()                              "+customRepDef.getTotalStornoCount());
            writeLine("getTotalCash() (stan got\u00f3wki w kasie)              "+customRepDef.getTotalCash());
            writeLine("getTotalChange() (suma wydanych reszt)             "+customRepDef.getTotalChange());
            writeLine("getTotalCashIn() (wp\u0142aty)                          "+customRepDef.getTotalCashIn());
            writeLine("getTotalCashOut() (wyp\u0142aty)                        "+customRepDef.getTotalCashOut());
            writeLine("getTotalDeposit() (suma kaucji sprzedanych)        "+customRepDef.getTotalDeposit());
            writeLine("getTotalDepositReturned() (suma kaucji zwr\u00f3conych) "+customRepDef.getTotalDepositReturned());
            writeLine("getTotalIncome() (\u0142\u0105czny przych\u00f3d got\u00f3wki)         "+customRepDef.getTotalIncome());
            writeLine("getTotalOutcome() (\u0142\u0105czny rozch\u00f3d got\u00f3wki)         "+customRepDef.getTotalOutcome());
            writeLine("getTotalCashInForBill() (got\u00f3wka za rachunki)      "+customRepDef.getTotalCashInForBill());
            writeLine("getTotalPrepaid() (sprzeda\u017c prepaid\u00f3w)             "+customRepDef.getTotalPrepaid());
            writeLine("getTotalBill() (przych\u00f3d za rachunki)              "+customRepDef.getTotalBill());
            writeLine("getTotalCashSale() (przych\u00f3d got\u00f3wk\u0105 ze sprzeda\u017cy) "+customRepDef.getTotalCashSale());
            writeLine("getTotalSale() (przych\u00f3d ze sprzeda\u017cy)             "+customRepDef.getTotalSale());
            writeLine("");

            writeLine("getPaymentInfo()[i]:");

            // The platform line separator is read so each payment block splits into lines the same
            // way println ends them.
            String lineSeparator = System.getProperty("line.separator");

            // getPaymentInfo() is called again on every pass. An empty array writes only the
            // heading line.
            for(int i = 0; i < customRepDef.getPaymentInfo().length; i++) {
                String paymentInfo = "   ["+i+"]"+lineSeparator;
                paymentInfo +=       "   getCurrencyCode() (kod waluty)                           "+customRepDef.getPaymentInfo()[i].getCurrencyCode()+lineSeparator;
                paymentInfo +=       "   getTotalInCurrency() (stan kasy w walucie)               "+customRepDef.getPaymentInfo()[i].getTotalInCurrency()+lineSeparator;
                paymentInfo +=       "   getChangeInCurrency() (warto\u015b\u0107 reszt w walucie)          "+customRepDef.getPaymentInfo()[i].getChangeInCurrency()+lineSeparator;
                paymentInfo +=       "   getCashInCurrency() (stan got\u00f3wki w walucie)             "+customRepDef.getPaymentInfo()[i].getCashInCurrency()+lineSeparator;
                paymentInfo +=       "   getMoneyTransferInCurrency() (stan przelew\u00f3w w walucie)  "+customRepDef.getPaymentInfo()[i].getMoneyTransferInCurrency()+lineSeparator;
                paymentInfo +=       "   getCardInCurrency() (stan kart w walucie)                "+customRepDef.getPaymentInfo()[i].getCardInCurrency()+lineSeparator;
                paymentInfo +=       "   getCouponInCurrency() (stan bon\u00f3w w walucie)             "+customRepDef.getPaymentInfo()[i].getCouponInCurrency()+lineSeparator;
                paymentInfo +=       "   getCheckInCurrency() (stan czek\u00f3w w walucie)             "+customRepDef.getPaymentInfo()[i].getCheckInCurrency()+lineSeparator;
                paymentInfo +=       "   getCreditInCurrency() (stan kart 2 w walucie)            "+customRepDef.getPaymentInfo()[i].getCreditInCurrency()+lineSeparator;
                // The block already ends with a separator and println adds another, which leaves a
                // blank line between payment entries.
                writeLine(paymentInfo);
            }
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
        
    }
    
        
    /**
     * Same output as printCustomReport; both go through printShiftReportDef.
     */
    @Override
    public void printCashStatusReport(IFiscalPrinter.IFPCustomShiftReportDef customRepDef) throws EFiscalPrinterException {
        printShiftReportDef(customRepDef);
    }

    /**
     * Ignores every argument and writes a marker. It then stores a new token in the same field
     * receipts use, so starting an invoice while a receipt is open replaces the receipt's token.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator oper, String printerCardNr, String deviceNr, IShopInfo shopInfo,
            String shopInfoNip, String customerId, IDateTime invoiceDate, String printerDateStr, String deskNr, 
            String customerName, String customerAddr, String receiptId, String paymentMethod) throws EFiscalPrinterException {
        try {
            writeLine("[VAT INVOICE BEGIN]");
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
        
        // Set only after the marker is written, so a failed write leaves the previous transaction
        // state unchanged.
        currentTransId = new IFPTransactionId() {};
        
        return currentTransId;        
    }
    
    /**
     * Unlike the receipt item methods, this checks no token and logs only a marker, so it works
     * even when no invoice is open.
     */
    @Override
    public void vatInvoicePrintItem(IFPTransactionId trans, String itemName, String itemUnit, 
            IFPVatRate vatRate, INumber qty, INumber unitPrice, IFPDiscount discount) throws EFiscalPrinterException {
        try {
            writeLine("[VAT INVOICE PRINT ITEM]");
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }        
    }

    /**
     * Clears the token before writing, so the invoice counts as closed even if the marker cannot
     * be written. This is the reverse of the order used in endFiscalReceipt.
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId trans, INumber total, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException {
        currentTransId = null;
        try {
            writeLine("[VAT INVOICE END]");
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }        
    }

    /**
     * For each item it writes a separator, the name, the barcode and the wrapped description. An
     * empty array writes only the heading; a null array throws NullPointerException from the loop.
     */
    @Override
    public void infoPrintItems(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] printItems) throws EFiscalPrinterException {
        try {
            writeLine("[PRINT ITEM INFO]");
            for(IItemInfoPrinter.IItemPrintInfo printItem : printItems) {
                // Separator built by TTools.strMinMax from an empty string with both width bounds
                // set to 50 and '-' as the fill character.
                writeLine(TTools.strMinMax("", 50, 50, '-'));
                writeLine(printItem.getName());

                writeLine(printItem.getBarcode());

                //Opis
                String lines[] = TTools.wrapWordsToStrings(printItem.getDescription(), 50);
                for(String ln : lines) {
                    writeLine(ln);
                }
            }
            
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
    }
    
    /**
     * Writes four lines per discount and repeats the marker for each entry, so an empty array
     * writes nothing. No token check is made, and reverse and isLastPosition do not change the
     * output.
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId trans, IFPItemDiscount[] itemDiscounts, boolean reverse, boolean isLastPosition) throws EFiscalPrinterException {
        try {     
            for(int i = 0; i < itemDiscounts.length; ++i) {
                writeLine("[PRINT ADDITIONAL ITEM DISCOUNT]");
                writeLine(String.format("- itemName:    %s", itemDiscounts[i].getName()));
                // The value is printed through its plain toString() rather than the
                // fixed-precision formatting used on receipt lines.
                writeLine(String.format("- value:       %s", itemDiscounts[i].getValue().toString()));
                writeLine(String.format("- description: %s", itemDiscounts[i].getDescription()));
            }
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
    }
        
    /**
     * Fixed answer: the number of discount lines is reported as limited.
     */
    @Override
    public boolean isDiscountLinesCountLimited(){
        return true;
    }
}
