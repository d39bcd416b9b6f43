/*
 * Simulates a fiscal printer so the module can be tested without hardware: most operations write a
 * bracketed tag line and their arguments to standard output through writeLine, and no device is
 * driven. Receipt calls share one piece of state, currentTransId. beginFiscalReceipt or
 * vatInvoiceBegin creates a fresh identifier object, item and storno calls require exactly that
 * object, and endFiscalReceipt or cancelReceipt clears it, so the expected order is begin, items,
 * then end or cancel. A per-receipt item counter drives a simulated printer lockup, and a status
 * counter feeds TLocFPStatus, which answers status queries with fixed values. Card payment,
 * prepaid, bill and report printouts are logged the same way.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <H3>Udawana drukarka fiskalna do test&oacute;w.</H3>
 * Klasa TSpoofTestFiscalPrinter zawiera wszystkie niezbędne metody aby testować moduł bez drukarki fiskalnej.
 */
class TSpoofTestFiscalPrinter extends AFiscalPrinter implements IFiscalPrinter {
	
    // Stan transakcji paragonuowej
    private int productCount = 0;
    /**
     * Identifier of the open receipt or invoice, or null when none is open. Callers must pass back
     * this very object: the checks compare references with !=, so a different instance is rejected
     * even if it looks the same.
     */
    private IFPTransactionId currentTransId = null;
    /**
     * Incremented on every getPrinterStatus call, whatever the flags, and never reset, so it grows
     * by one per status query, not per printed receipt.
     */
    private int receiptCount = 0;

    /**
     * Konstruktor klasy TSpoofTestFiscalPrinter.
     * @param eventJournal IEventJournal
     * @param fpConf IFiscalPrintersConfig
     */
    TSpoofTestFiscalPrinter(IEventJournal eventJournal, IFiscalPrintersConfig fpConf) {
        super(eventJournal, fpConf);
    }

    /**
     * Reports a fixed limit of 100 lines; nothing in this class counts printed lines against it.
     */
    public int getMaxLinesCount(){
    	return 100;
    }

    /**
     * Nawiązuje połączenie z fizycznym urządzeniem drukarki fiskalnej.
     * @throws EFiscalPrinterException
     */
    public void openConnection() throws EFiscalPrinterException {

        // Only logs a tag, since there is no device. Any IOException from writeLine becomes an
        // OPERATION_NOT_POSSIBLE error with code 0 and empty text, the same mapping most fiscal
        // methods below use.
        try {
            String data = "[OPEN CONNECTION]";
            writeLine(data);
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

	/**
	 * Single output point for the whole log, printing to standard output. It declares IOException,
	 * which is why every caller wraps it in try/catch, although println on System.out reports
	 * errors through its checkError flag instead of throwing.
	 */
	private void writeLine(String data) throws IOException{
		System.out.println(data);
		
	}

	/**
     * Zamyka połączenie z fizycznym urządzeniem drukarki fiskalnej.
     */
    public void closeConnection() {

        // Unlike openConnection, write failures are swallowed here, so closing never throws.
        try {
            String data = "[CLOSE CONNECTION]";
            writeLine(data);
        } catch(IOException e) {
            // BLAD POLACZENIA
        }
    }

    /**
     * Rozpoczyna drukowanie paragonu fiskalnego.
     *
     * @param operator IFPOperator
     * @param ecrNumber String
     * @param systemNumber String
     * @return IFPTransactionId
     * @throws EFiscalPrinterException
     */
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String systemNumber, boolean useDateRange, IFPAirlineTicketInfo airlineTicketInfo) throws EFiscalPrinterException {
        // Resets the item counter behind the simulated lockup in printRecItem, so each new receipt
        // gets six items before the unlock message appears.
        productCount = 0;
        try {
            String data = "[RECEIPT BEGIN] ";
            // The operator name is read directly, so a null operator ends in NullPointerException
            // rather than EFiscalPrinterException.
            data += "Operator: " + operator.getName();
            data += ", EcrNumber: " + ecrNumber;
            data += ", SystemNumber: " + systemNumber ;
            writeLine(data);
            // A new anonymous IFPTransactionId per receipt. It carries no data and serves only as
            // an identity token for the reference checks in later calls. It is assigned after the
            // log line is written, so a failed write leaves the previous value in place.
            currentTransId = new IFPTransactionId(){};
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
        return currentTransId;
    }

    /**
     * Kończy drukowanie aktualnego paragonu fiskalnego.
     *
     * @param transactionId IFPTransactionId
     * @param exchangeRate INumber
     * @param discount IFPDiscount
     * @param payments IFPPayment[]
     * @param extInfo IFPTransactionExtInfo[]
     * @throws EFiscalPrinterException
     */
    public void endFiscalReceipt(IFPTransactionId transactionId,
                                 INumber exchangeRate,
                                 IFPDiscount discount,
                                 IFPPayment[] payments,
                                 IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
        // Precondition shared by the receipt item methods: a receipt must be open. It runs before
        // the identity test, so a missing transaction gets its own message.
        if(currentTransId == null) {
            throw new EFiscalPrinterException(
                    "Transakcja nie została zainicjowana",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        // Reference comparison, so only the object returned by the latest beginFiscalReceipt or
        // vatInvoiceBegin passes.
        if(currentTransId != transactionId) {
            throw new EFiscalPrinterException(
                    "Niezgodność identyfikatorów transakcji",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        try {
            // Builds one line with the receipt discount and every payment, then writes a second
            // line with the extended info.
            String data = "[RECEIPT END] ";
            data += "Discount type: ";
            // Discount types other than NONE, RATE and VALUE add no text, leaving only the label.
            switch(discount.getType()) {
                case NONE:
                    data += "none";
                    break;
                case RATE:
                    data += " rate";
                    break;
                case VALUE:
                    data += "value";
                    break;
            }
            // The discount value is shown with up to 3 decimals, while the payment amounts below
            // use 2.
            data += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3);
            data += " Payment: ";
            // All payments go into the same line. With an empty array, only the discount part and
            // the Payment label are written.
            for(int i = 0 ; i < payments.length ; i ++ ){
                data += " Currency: " + payments[i].getCurrencyCode();
                data += ", Total: " + payments[i].getTotalInCurrency().toStringFormattedNoTrailingZeros(2);
                data += ", Change: " + payments[i].getChangeInCurrency().toStringFormattedNoTrailingZeros(2);
                data += ", Cash: " + payments[i].getCashInCurrency().toStringFormattedNoTrailingZeros(2);
                data += ", MoneyTransfer: " + payments[i].getMoneyTransferInCurrency().toStringFormattedNoTrailingZeros(2);
                data += ", Check: " + payments[i].getCheckInCurrency().toStringFormattedNoTrailingZeros(2);
                // Each coupon appends "name - value, ", so two coupons give "A - x, B - y, " with
                // a trailing separator. The Bony part is added only when at least one coupon
                // exists.
                String couponInfo = "";
                for( int j = 0 ; j < payments[i].getCouponDescription().length ; j ++ ){
                	couponInfo += payments[i].getCouponDescription()[j].getName();
                	couponInfo += " - ";
                	couponInfo += payments[i].getCouponDescription()[j].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
                	couponInfo += ", ";
                }
                if( couponInfo.length() > 0 )
                	data += ", Bony: " + couponInfo;
                
                // The same buffer is reused for card descriptions. Clearing it first keeps coupon
                // text out of the Karty part.
                couponInfo = "";
                for( int j = 0 ; j < payments[i].getCardDescription().length ; j ++ ){
                	couponInfo += payments[i].getCardDescription()[j].getName();
                	couponInfo += " - ";
                	couponInfo += payments[i].getCardDescription()[j].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
                	couponInfo += ", ";
                }
                if( couponInfo.length() > 0 )
                	data += ", Karty: " + couponInfo;
            }
            writeLine(data);
            // The ext-info line is always written; with an empty extInfo array it holds only the
            // tag.
            String extInfoPrint = "[RECEIPT EXT INFO] ";
            for(int i = 0 ; i < extInfo.length ; i ++ ){
            	// Only the four listed info types are logged; any other type adds nothing to the
            	// line.
            	switch( extInfo[i].getType() ){
	        	   case CUSTOMER_CARD:
	        		   extInfoPrint += " Karta: " + extInfo[i].getInfo();
	        		   break;
	        	   case TRANSACTION_NUMBER:
	        		   extInfoPrint += " Trans nr: " + extInfo[i].getInfo();
	        		   break;
	        	   case LS_POINTS:
	        		   extInfoPrint += " LS Pts:" + extInfo[i].getInfo();
	        		   break;
	        	   case LS_POINTS_TOTAL:
	        		   extInfoPrint += " LS Tot Pts: " + extInfo[i].getInfo();
	        		   break;
	           }
            	
            }
            writeLine(extInfoPrint);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
        // State is cleared only after both lines are written. If writing throws, the receipt stays
        // open and isInTransaction still returns true.
        currentTransId = null;
        productCount = 0;
    }


    /**
     * Metoda służy do drukowania pozycji na paragonie (tryb sprzedaży).
     *
     * @param transactionId IFPTransactionId
     * @param name String
     * @param unitName String
     * @param vatRate IFPVatRate
     * @param quantity INumber
     * @param price INumber
     * @param discount IFPDiscount
     * @throws EFiscalPrinterException
     */
    public void printRecItem(IFPTransactionId transactionId,
                             String name,
                             String unitName,
                             IFPVatRate vatRate,
                             INumber quantity,
                             INumber price,
                             IFPDiscount discount) throws EFiscalPrinterException {

    	// The tax-free check runs before the transaction checks, so a tax-free rate is rejected
    	// even when no receipt is open. That exception carries only a message, without a
    	// TFPErrorDescription.
    	if( vatRate.isTaxFree() )
    		throw new EFiscalPrinterException("Stawka zerowa niedozwolona");
    	
    	
        if(currentTransId == null) {
            throw new EFiscalPrinterException(
                    "Transakcja nie została zainicjowana",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != transactionId) {
            throw new EFiscalPrinterException(
                    "Niezgodność identyfikatorów transakcji",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        try {
            String data = "[RECEIPT ITEM] ";
            data += "ProductName: " + name;
            data += ", UnitName: " + unitName ;
            data += ", VatRate: " + ( vatRate.isTaxFree()?"zw":vatRate.getValue().toStringFormattedNoTrailingZeros(2));
            // Sale items show quantity and price with up to 4 decimals; storno and package lines
            // use 3 for quantity and 2 for price.
            data += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(4);
            data += ", Price: " + price.toStringFormattedNoTrailingZeros(4);
            data += ", Discount {type: ";
            switch(discount.getType()) {
                case NONE:
                    data += "none";
                    break;
                case RATE:
                    data += " rate";
                    break;
                case VALUE:
                    data += "value";
                    break;
            }
            data += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}";
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        // Each sale item waits 300 ms to mimic device print time. An interruption is caught and
        // ignored, and the method carries on.
        try {
            // After the pause, the counter is compared before it is incremented. Items one to six
            // see values 0 to 5 and pass. The seventh sees 6 > 5 and shows the unlock message
            // through the inherited errorMessageListener, and so does every later item until
            // beginFiscalReceipt or endFiscalReceipt resets the counter. The item is already
            // logged at that point.
            Thread.sleep(300);
            } catch (InterruptedException e) {
               
            }
            
            // SYMULACJA BLOKADY DRUKARKI PO KILKU POZYCJACH
            if( productCount++ > 5)
                this.errorMessageListener.showErrorMessage("Spoof: Odblokuj drukark\u0119");
        
     }

    /**
     * Logs a returnable package line with the same open-transaction and identity checks as sale
     * items. It has no tax-free check and no delay, and it does not count toward the lockup.
     */
    public void printRecPackage(IFPTransactionId transactionId,
                                String name,
                                INumber quantity,
                                INumber price,
                                IFPDiscount discount) throws EFiscalPrinterException {
        if(currentTransId == null) {
            throw new EFiscalPrinterException(
                    "Transakcja nie została zainicjowana",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != transactionId) {
            throw new EFiscalPrinterException(
                    "Niezgodność identyfikatorów transakcji",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        try {
            String data = "[RECEIPT PACKAGE] ";
            data += "ProductName: " + name;
            // Quantity is shown with up to 3 decimals and price with up to 2.
            data += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3);
            data += ", Price: " + price.toStringFormattedNoTrailingZeros(2);
            data += ", Discount {type: ";
            switch(discount.getType()) {
                case NONE:
                    data += "none";
                    break;
                case RATE:
                    data += " rate";
                    break;
                case VALUE:
                    data += "value";
                    break;
            }
            data += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}";
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Drukuje pozycję sprzedaży ze storno.
     *
     * @param transactionId IFPTransactionId
     * @param name String
     * @param unitName String
     * @param vatRate IFPVatRate
     * @param quantity INumber
     * @param price INumber
     * @param discount IFPDiscount
     * @throws EFiscalPrinterException
     */
    public void stornoRecItem(IFPTransactionId transactionId,
                              String name,
                              String unitName,
                              IFPVatRate vatRate,
                              INumber quantity,
                              INumber price,
                              IFPDiscount discount) throws EFiscalPrinterException {

        // Storno lines accept tax-free rates and print them as "zw", because only printRecItem
        // rejects them. A storno does not decrement the item counter used for the lockup.
        if(currentTransId == null) {
            throw new EFiscalPrinterException(
                    "Transakcja nie została zainicjowana",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != transactionId) {
            throw new EFiscalPrinterException(
                    "Niezgodność identyfikatorów transakcji",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        try {
            String data = "[STORNO ITEM] ";
            data += "ProductName: " + name;
            data += ", UnitName: " + unitName ;
            data += ", VatRate: " + ( vatRate.isTaxFree()?"zw":vatRate.getValue().toStringFormattedNoTrailingZeros(2));
            data += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3);
            data += ", Price: " + price.toStringFormattedNoTrailingZeros(2);
            data += ", Discount {type: ";
            switch(discount.getType()) {
                case NONE:
                    data += "none";
                    break;
                case RATE:
                    data += " rate";
                    break;
                case VALUE:
                    data += "value";
                    break;
            }
            data += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}";
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * A package storno takes no discount, so its line ends after the price.
     */
    public void stornoRecPackage(IFPTransactionId transactionId,
                                 String name,
                                 INumber quantity,
                                 INumber price) throws EFiscalPrinterException {


        if(currentTransId == null) {
            throw new EFiscalPrinterException(
                    "Transakcja nie została zainicjowana",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        if(currentTransId != transactionId) {
            throw new EFiscalPrinterException(
                    "Niezgodność identyfikatorów transakcji",
                    new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }

        try {
            String data = "[STORNO PACKAGE] ";
            data += "ProductName: " + name;
            data += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3);
            data += ", Price: " + price.toStringFormattedNoTrailingZeros(2);
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Metoda kończy transakcję pisząc komentarz o jej anulowaniu.
     * @throws EFiscalPrinterException
     */
    public void cancelReceipt() throws EFiscalPrinterException {
        // Cancels without checking whether a receipt is open. The item counter is left as it is
        // until the next beginFiscalReceipt.
        try {
            String data = "[CANCEL RECEIPT]";
            writeLine(data);
            currentTransId = null;
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * True while an identifier is held, from a begin call until endFiscalReceipt or cancelReceipt.
     * vatInvoiceEnd does not clear it, so after an invoice this stays true until one of those two
     * runs.
     */
    public boolean isInTransaction() throws EFiscalPrinterException {
        return (currentTransId != null);
    }

    public void printDailyReport() throws EFiscalPrinterException {

        try {
            String data = "[PRINT DAILY REPORT]";
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Only the date range is logged, each date formatted as dd.MM.yyyy; printType does not change
     * the output.
     */
    public void printPeriodicReport(IDateTime begDate, IDateTime endDate, FPPeriodicReportType printType) throws EFiscalPrinterException {
        try {
            String data = "[PRINT PERIODIC REPORT] ";
            data += "Start date: " + begDate.toStringFormatted("dd.MM.yyyy");
            data += ", End date: " + endDate.toStringFormatted("dd.MM.yyyy");
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Example: with receiptCount at 2, a call with flags 1 raises it to 3 and returns a status
     * with receipt count 3 and report count 0. A call with flags 0 still raises the counter but
     * returns the default status, with both counts at -1. Only the lowest bit of flags is tested.
     */
    public IFPStatus getPrinterStatus(int flags) throws EFiscalPrinterException {

        receiptCount++;
        // bit 1: zadanie licznika paragonow
        return ((flags & 1) == 1) ?
                new TLocFPStatus(receiptCount, 0) : new TLocFPStatus();
    }

    /**
     * Klasa implementujaca interfejs IFPStatus
     */
    private class TLocFPStatus implements IFPStatus {

        /**
         * Both counts stay at -1 when the no-argument constructor is used.
         */
        private int locRcptCount = -1;
        private int locRepNo = -1;

        TLocFPStatus(int rcptCount, int repNo) {
            super();
            locRcptCount = rcptCount;
            locRepNo = repNo;
        }

        TLocFPStatus() {
            super();
        }

        public boolean isReceiptCount() {
            return (locRcptCount != -2);
        }

        public int getReceiptCount() {
            return locRcptCount;
        }

        public boolean isReportCount() {
            return (locRepNo != -2);
        }

        public int getReportCount() {
            return locRepNo;
        }

        /**
         * Totalizers are always reported as available, as one synthetic entry.
         */
        public boolean isTotalizers() {
            return true;
        }

        public IFPTotalizer[] getTotalizers() {
            // Builds a fresh one-element array on each call: gross total ONE, VAT ZERO, and a rate
            // of ZERO that is not tax-free.
            IFPTotalizer totalizer = new IFPTotalizer() {

                public INumber getTotalBrutto() {
                    return TNumbersFactory.ONE;
                }

                public INumber getTotalVat() {
                    return TNumbersFactory.ZERO;
                }

                public IFPVatRate getVatRate() {
                    return new IFPVatRate() {
                        public INumber getValue() {
                            return TNumbersFactory.ZERO;
                        }
                        public boolean isTaxFree() {
							return false;
						}
                    };
                }
            };
            return new IFPTotalizer[]{totalizer};
        }

        /**
         * Cash, work mode, RAM-clear count, unique number and version info are all reported as
         * unavailable, and their getters return fixed neutral values.
         */
        public boolean isCash() {
            return false;
        }

        public INumber getCash() {
            return TNumbersFactory.ZERO;
        }

        public boolean isWorkMode() {
            return false;
        }

        /**
         * Returns TRAINING, although isWorkMode reports that the work mode is not available.
         */
        public FPWorkMode getWorkMode() {
            return FPWorkMode.TRAINING;
        }

        public boolean isRAMClearCount() {
            return false;
        }

        public int getRAMClearCount() {
            return 0;
        }

        public boolean isUniqueNumber() {
            return false;
        }

        public String getUniqueNumber() {
            return "";
        }

        public boolean isVersionInfo() {
            return false;
        }

        public String getDeviceType() {
            return "";
        }

        public String getFirmwareVersion() {
            return "";
        }


    }

    /**
     * The custom report and the cash status report both go through printShiftReportDef, so their
     * output is identical and headed "[CASH STATUS REPORT]".
     */
    public void printCustomReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException {
    	printShiftReportDef(customReportDef);
    }

    /**
     * Logs the operator name and ECR number. No login state is kept, so logon and logoff do not
     * affect the receipt calls.
     */
    public void operatorLogOn(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {

        try {
            String data = "[OPERATOR LOGON] ";
            data += "Operator: " + operator.getName();
            data += ", EcrNumber: " + ecrNumber;
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    @Override
    public void operatorLogOff(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {

        try {
            String data = "[OPERATOR LOGOFF] ";
            data += "Operator: " + operator.getName();
            data += ", EcrNumber: " + ecrNumber;
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Returns the value of TDateTimeFactory.createDateTime() instead of reading a device clock.
     */
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        return TDateTimeFactory.createDateTime();
    }

    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        try {
            String data = "[PRINT TOTAL CASH]";
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * This method declares no checked exception, so write failures only print a stack trace and
     * the caller sees no error.
     */
    @Override
    public void openDrawer() {
        try {
             String data = "[OPEN DRAWER]";
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * count is logged as given. No range is checked and nothing is fed.
     */
    @Override
    public void paperFeed(int count) throws EFiscalPrinterException {

        try {
            String data = "[PAPER FEED] ";
            data += "Count: " + count;
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    @Override
    public void displayMessage(String message, boolean operator) throws EFiscalPrinterException {

        try {
            String data = "[DISPLAY MESSAGE] ";
            // The flag is written as the literal text true or false.
            data += "Operator only: " + (operator ? "true" : "false");
            data += ", Message: " + message;
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Writes the five arguments in parameter order under the labels in the string, with the value
     * shown to up to 2 decimals. No cash total is kept, which matches isCashCalculated returning
     * false.
     */
    @Override
    public void cashIn(IFPOperator user, String password, INumber value, String title, String number) throws EFiscalPrinterException {

        try {
            String data = "[CASH IN] ";
            data += "Operator : " + user.getName();
            data += ", ECR number: " + password;
            data += ", Value: " + value.toStringFormattedNoTrailingZeros(2);
            data += ", Customer name: " + title;
            data += ", Comment: " + number;
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

    /**
     * Same layout as cashIn; only the tag differs.
     */
    @Override
    public void cashOut(IFPOperator user, String password, INumber value, String title, String number) throws EFiscalPrinterException {

        try {
            String data = "[CASH OUT] ";
            data += "Operator : " + user.getName();
            data += ", ECR number: " + password;
            data += ", Value: " + value.toStringFormattedNoTrailingZeros(2);
            data += ", Customer name: " + title;
            data += ", Comment: " + number;
            writeLine(data);
        } catch(UnsupportedEncodingException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        } catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
        }
    }

	/**
	 * A fixed rounding method reported to callers; this class does no rounding of its own.
	 */
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException {
		 try {
	            String data = "[PRINT SUBTOTAL]";
	            writeLine(data);
	        } catch(UnsupportedEncodingException e) {
	            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
	        } catch(IOException e) {
	            throw new EFiscalPrinterException(e.getMessage(), new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
	        }
	}

	@Override
	protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
		return 0;
	}

	@Override
	public void initialize() throws EFiscalPrinterException {
	}

	/**
	 * Only the Port parameter is read, and only to print it. Nothing else about the simulated
	 * printer changes with configuration.
	 */
	@Override
	public void setParams(IFPParams params) throws EFiscalPrinterConfigException {
		System.out.println("SpoofPrinterConfig, Port: " + params.getParam("Port") );
	}

	/**
	 * Capability flags: deposits in the first line and deposits as the only item are accepted, and
	 * so are fractional package quantities.
	 */
	@Override
	public boolean isDepositInFirstLineAllowed() {
		return true;
	}

	@Override
	public boolean isDepositReturnedInFirstLineAllowed() {
		return true;
	}

	@Override
	public boolean isCashCalculated() {
		return false;
	}

	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return true;
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return true;
	}

	/**
	 * Sleeps one second before logging. Both steps share one try, so an interrupt during the sleep
	 * skips the log line and the method returns without error.
	 */
	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		try{
			Thread.sleep(1000);
			String dataLine = "[printRTAS() - Receipt Transaction Approval Signature]";
			writeLine(dataLine);
		}catch(IOException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}catch (InterruptedException e) {
         }
	}

	/**
	 * The card data argument is not read. Only a fixed tag is written, and an IOException becomes
	 * ECardPaymentPrinterException with the cause kept.
	 */
	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		try{
			String dataLine = "[printRTAP() - Receipt Transaction Approval PIN]";
			writeLine(dataLine);
		}catch(IOException e){
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Like printRTAP, each card outcome printout writes only its fixed tag and ignores the data
	 * argument.
	 */
	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		try{
			String dataLine = "[printRTD() - Receipt Transaction Decline]";
			writeLine(dataLine);
		}catch(IOException e){
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		try{
			String dataLine = "[printRTE() - Receipt Transaction Error]";
			writeLine(dataLine);
		}catch(IOException e){
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException{
		try{
			String dataLine = "[printRTC() - Receipt Transaction Cacelled]";
			writeLine(dataLine);
		}catch(IOException e){
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	protected String convertPl(String str) {
		return null;
	}

	@Override
	protected void setPrinterRTC(GregorianCalendar rtcEndDate) throws EFiscalPrinterException {
	}

	/**
	 * printZ is not read. The fields are joined with ", " and the value comes last with no
	 * trailing separator.
	 */
	@Override
	public void printPrepaid(IPrepaidPrintableData data,
		boolean printZ) throws EPrepaidPrinterException {
		try{
			String dataLine = "[PRINT PREPAID] ";
			dataLine += "PID: " + data.getPID() + ", ";
			dataLine += "UID: " + data.getUID() + ", ";
			dataLine += "PosNo: " + data.getPOSNumber() + ", ";
			dataLine += "Cashier: " + data.getCashierName() + ", ";
			dataLine += "Code: " + data.getCode() + ", ";
			dataLine += "Instructions: " + data.getInstructions() + ", ";
			dataLine += "PacketNo: " + data.getPacketNo() + ", ";
			dataLine += "PhoneNo: " + data.getPhoneNo() + ", ";
			dataLine += "SerialNo: " + data.getSerialNo() + ", ";
			dataLine += "Value: " + data.getValue();
			writeLine(dataLine);
		}catch(IOException ie){
			throw new EPrepaidPrinterException(ie.getMessage(), ie);
		}
	}

	/**
	 * Every field, including the last, is followed by ", ", so the line ends with a separator.
	 * getHeaderType() is converted with toString, so a null header type throws
	 * NullPointerException.
	 */
	@Override
	public void printBill(IBillPrintableData culture, boolean printZ) throws EPrepaidPrinterException {
		try{
			String dataLine = "[PRINT BILL (prepaid)] ";
			dataLine += "HeaderType: " + culture.getHeaderType().toString() + ", ";
			dataLine += "CashierName: " + culture.getCashierName() + ", ";
			dataLine += "POSNumber: " + culture.getPOSNumber() + ", ";
			dataLine += "ProductName: " + culture.getProductName() + ", ";
			dataLine += "TransactionId: " + culture.getTransactionNo() + ", ";
			dataLine += "ValOriginalAmount: " + culture.getValOriginalAmount() + ", ";
			dataLine += "ValAmount: " + culture.getValTotal() + ", ";
			dataLine += "ValComission: " + culture.getValCommission() + ", ";
			dataLine += "ValInterest: " + culture.getValInterest() + ", ";
			writeLine(dataLine);
		}catch(IOException ie){
			throw new EPrepaidPrinterException(ie.getMessage(), ie);
		}
	}


	/**
	 * Only the first flag is logged; b1 and reason are not used.
	 */
	@Override
	public void freePrinter(boolean b, boolean b1, String reason) throws ECardPaymentPrinterException {
		try {
			String data = "[freePrinter(" + b + ")]";
			writeLine(data);
		} catch(IOException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}

	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef customReportDef)
			throws EFiscalPrinterException {
		printShiftReportDef(customReportDef);
	}

	/**
	 * Writes a header, one labelled line per report total, a blank line, then one block per
	 * payment entry. Write failures are wrapped with their cause instead of a TFPErrorDescription.
	 */
	private void printShiftReportDef(IFPCustomShiftReportDef customReportDef)
			throws EFiscalPrinterException {
		try{
		    writeLine("[CASH STATUS REPORT]");
		    writeLine("getECRNumber()                                     "+customReportDef.getECRNumber());
		    writeLine("getOperator().getName()                            "+customReportDef.getOperator().getName());
		    writeLine("getShiftBeginTime()                                "+customReportDef.getShiftBeginTime().toString());
		    writeLine("getShiftEndTime()                                  "+customReportDef.getShiftEndTime().toString());
		    writeLine("getTotalReceiptCount()                             "+customReportDef.getTotalReceiptCount());
	        writeLine("getTotalCanceledReceiptCount()                     "+customReportDef.getTotalCanceledReceiptCount());
	        writeLine("getTotalStornoCount()                              "+customReportDef.getTotalStornoCount());
	        writeLine("getTotalCash() (stan gotówki w kasie)              "+customReportDef.getTotalCash());
	        writeLine("getTotalChange() (suma wydanych reszt)             "+customReportDef.getTotalChange());
	        writeLine("getTotalCashIn() (wpłaty)                          "+customReportDef.getTotalCashIn());
	        writeLine("getTotalCashOut() (wypłaty)                        "+customReportDef.getTotalCashOut());
	        writeLine("getTotalDeposit() (suma kaucji sprzedanych)        "+customReportDef.getTotalDeposit());
	        writeLine("getTotalDepositReturned() (suma kaucji zwróconych) "+customReportDef.getTotalDepositReturned());
	        writeLine("getTotalIncome() (łączny przychód gotówki)         "+customReportDef.getTotalIncome());
	        writeLine("getTotalOutcome() (łączny rozchód gotówki)         "+customReportDef.getTotalOutcome());
	        writeLine("getTotalCashInForBill() (gotówka za rachunki)      "+customReportDef.getTotalCashInForBill());
	        writeLine("getTotalPrepaid() (sprzedaż prepaidów)             "+customReportDef.getTotalPrepaid());
	        writeLine("getTotalBill() (przychód za rachunki)              "+customReportDef.getTotalBill());
	        writeLine("getTotalCashSale() (przychód gotówką ze sprzedaży) "+customReportDef.getTotalCashSale());
	        writeLine("getTotalSale() (przychód ze sprzedaży)             "+customReportDef.getTotalSale());
	        writeLine("");
	        writeLine("getPaymentInfo()[i]:");
			// Each payment block is built as one string joined with the platform line separator
			// and written with a single writeLine, so it appears as several lines. An empty
			// payment array leaves only the heading.
			String lineSeparator = System.getProperty("line.separator");
			// The loop calls getPaymentInfo() for the bound and again for every field, so the
			// output depends on it returning the same array contents each time.
			for(int i = 0; i < customReportDef.getPaymentInfo().length; i++) {
			        String data = "   ["+i+"]" + lineSeparator;
			        data += "   getCurrencyCode() (kod waluty)                           "+customReportDef.getPaymentInfo()[i].getCurrencyCode() + lineSeparator;
			        data += "   getTotalInCurrency() (stan kasy w walucie)               "+customReportDef.getPaymentInfo()[i].getTotalInCurrency() + lineSeparator;
			        data += "   getChangeInCurrency() (wartość reszt w walucie)          "+customReportDef.getPaymentInfo()[i].getChangeInCurrency() + lineSeparator;
			        data += "   getCashInCurrency() (stan gotówki w walucie)             "+customReportDef.getPaymentInfo()[i].getCashInCurrency() + lineSeparator;
			        data += "   getMoneyTransferInCurrency() (stan przelewów w walucie)  "+customReportDef.getPaymentInfo()[i].getMoneyTransferInCurrency() + lineSeparator;
			        data += "   getCardInCurrency() (stan kart w walucie)                "+customReportDef.getPaymentInfo()[i].getCardInCurrency() + lineSeparator;
			        data += "   getCouponInCurrency() (stan bonów w walucie)             "+customReportDef.getPaymentInfo()[i].getCouponInCurrency() + lineSeparator;
			        data += "   getCheckInCurrency() (stan czeków w walucie)             "+customReportDef.getPaymentInfo()[i].getCheckInCurrency() + lineSeparator;
			        data += "   getCreditInCurrency() (stan kart 2 w walucie)            "+customReportDef.getPaymentInfo()[i].getCreditInCurrency() + lineSeparator;
	        		writeLine( data );
		       }

		    
		} catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
		}
		
	}

	/**
	 * Logs only the tag; none of the invoice details are written. Like beginFiscalReceipt, it
	 * installs a fresh identifier, so sale and storno item calls accept the invoice id as well.
	 * Unlike beginFiscalReceipt, it does not reset the item counter.
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator user, String loginPassword, String posNumber, IShopInfo shopInfo, String cashierName, String salePerson, IDateTime currentDate, String sellDate, String place, String customerSignature, String customerTaxId, String customerName, String customerAddr ) throws EFiscalPrinterException {
		try{
			String dataLine = "[VAT INVOICE BEGIN]";
			writeLine(dataLine);
		} catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
		}
    // Assigned only after the write succeeds, so a write failure keeps any previous identifier.
    currentTransId = new IFPTransactionId(){};
    return currentTransId;
	}

	/**
	 * Makes no transaction check and logs none of the item data.
	 */
	@Override
	public void vatInvoicePrintItem(IFPTransactionId transaction, String itemName, String unitName, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount discount) throws EFiscalPrinterException {
		try{
			String dataLine = "[VAT INVOICE PRINT ITEM]";
			writeLine(dataLine);
		} catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Only logs the tag; the invoice identifier stays set after this call.
	 */
	@Override
	public void vatInvoiceEnd(IFPTransactionId transaction, INumber exchangeRate, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
		try{
			String dataLine = "[VAT INVOICE END]";
			writeLine(dataLine);
		} catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Writes a tag line and three detail lines per discount, and nothing for an empty array.
	 * positive and last are not read, and the transaction id is not checked.
	 */
	@Override
	public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] itemDiscounts, boolean positive, boolean last) throws EFiscalPrinterException{
		try{
			for ( int i = 0; i < itemDiscounts.length; i++ ){
				String dataLine = "[PRINT ADDITIONAL ITEM DISCOUNT]";
				writeLine(dataLine);
				writeLine(String.format("- itemName:    %s",itemDiscounts[i].getName()));
				// The value uses plain toString here, not the trimmed decimal formatting used by
				// the receipt lines.
				writeLine(String.format("- value:       %s",itemDiscounts[i].getValue().toString()));
				writeLine(String.format("- description: %s",itemDiscounts[i].getDescription()));
			}
			
		} catch(IOException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
		}

	}

	/**
	 * Additional discounts are reported as not allowed, yet printAddItemDiscount still logs them
	 * when it is called.
	 */
	@Override
	public boolean isAdditionalDiscountAllowed() {
		return false;
	}

	@Override
	public boolean isDiscountLinesCountLimited() {
		return false;
	}

}
