/*
 * Lets the till use an ordinary printer wherever it expects a fiscal printer: it implements the
 * fiscal printer contract by turning receipts, reports, cash movements, log-ins and coupons into
 * adapter objects and printing them through named layout formats. Each instance drives one of two
 * back ends, chosen by which constructor builds it: a system document printer with its format map,
 * or a matrix (text) printer with its own format map. A receipt is built across calls, from
 * beginFiscalReceipt through item and package lines to endFiscalReceipt, in the one receipt field;
 * only endFiscalReceipt prints it. Every other printable operation is printed in the call that
 * asks for it, and card-payment, prepaid, bill and VAT invoice printing throw a
 * feature-not-supported error.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.IFPCashierShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFPPreliminaryBill;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.fiscalprinter.IFiscalPrinterErrorMessageListener;
import pl.com.galnolix.fiscalprinter.IInvoiceData;
import pl.com.galnolix.fiscalprinter.IItemInfoPrinter;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TNotFiscalFiscalPrinter implements IFiscalPrinter{

    /**
     * Back end for system-printer mode; it is null when the matrix constructor is used.
     */
    private final IDocumentPrinter printerSystem; 
    /**
     * Back end for matrix mode; it is null when the system constructor is used. openDrawer and
     * printNonFiscalDocument only touch it when useMatrixPrinter is true.
     */
    private final TMatrixPrinter printerMatrix; 
    /**
     * Set by the constructor that is used and never changed, so an instance prints through the
     * same back end for its whole life.
     */
    private final boolean useMatrixPrinter;
    private final IShopInfo shopInfo;
    /**
     * Format name to system layout, looked up by printNonFiscalDocument; in matrix mode this is an
     * empty map that is never read.
     */
    private final HashMap<String, IDocumentFormat> formatsSystem;
    /**
     * Format name to text layout for the matrix printer; in system mode this is an empty map that
     * is never read.
     */
    private final HashMap<String, TMatrixFormat> formatsMatrix;

    /**
     * Builds the system-printer variant; useMatrixPrinter is set to false here and the matrix
     * fields are left empty or null.
     */
    TNotFiscalFiscalPrinter(IDocumentPrinter printer, HashMap<String, IDocumentFormat> aFormatsSystem, boolean aUseMatrixPrinter, ISIngleSectionConfigParams cfg, IShopInfo aShopInfo) {
        printerSystem = printer;
        printerMatrix = null;
        useMatrixPrinter = false;
        shopInfo = aShopInfo;
        formatsSystem = aFormatsSystem;
        formatsMatrix = new HashMap();
        
        // Collects the optional extra receipt lines AddLine1 to AddLine3 in that order.
        ArrayList adac = new ArrayList();
        // Each key is read in its own try, so a missing key only drops that line and the rest
        // still load. If only AddLine2 and AddLine3 exist, the array is those two values at index
        // 0 and 1, with no gap left.
        try {
            adac.add(cfg.readParamAsString("AddLine1"));
        } catch (EAppConfigException ex) {
        }
        try {
            adac.add(cfg.readParamAsString("AddLine2"));
        } catch (EAppConfigException ex) {
        }
        try {
            adac.add(cfg.readParamAsString("AddLine3"));
        } catch (EAppConfigException ex) {
        }
            
        // The final array holds zero to three lines and is passed to every receipt that
        // beginFiscalReceipt creates.
        cfgAddLines = (String[]) adac.toArray(new String[adac.size()]);
        // Both flags fall back to false when the key is absent, so the receipt gets no line
        // discounts and no VAT letters unless configured.
        cfgPrintLineDiscount = cfg.readParamAsBooleanWithDefault("PrintLineDiscount", false);
        cfgPrintVatOnReceipt = cfg.readParamAsBooleanWithDefault("VatLetterOnReceipt", false);
        
    }

    /**
     * Builds the matrix-printer variant. It reads the same configuration keys as the system
     * constructor, and the other back end's fields are set to null or to an empty map.
     */
    TNotFiscalFiscalPrinter(TMatrixPrinter aPrinter, HashMap<String, TMatrixFormat> aFormat, ISIngleSectionConfigParams cfg, IShopInfo aShopInfo) {
        printerSystem = null;
        printerMatrix = aPrinter;
        useMatrixPrinter = true;
        shopInfo = aShopInfo;
        formatsSystem = new HashMap();
        formatsMatrix = aFormat;
        
        // Same optional-line handling as the system constructor: an absent AddLine key is skipped,
        // not stored as an empty entry.
        ArrayList adac = new ArrayList();
        try {
            adac.add(cfg.readParamAsString("AddLine1"));
        } catch (EAppConfigException ex) {
        }
        try {
            adac.add(cfg.readParamAsString("AddLine2"));
        } catch (EAppConfigException ex) {
        }
        try {
            adac.add(cfg.readParamAsString("AddLine3"));
        } catch (EAppConfigException ex) {
        }
            
        cfgAddLines = (String[]) adac.toArray(new String[adac.size()]);
        cfgPrintLineDiscount = cfg.readParamAsBooleanWithDefault("PrintLineDiscount", false);
        cfgPrintVatOnReceipt = cfg.readParamAsBooleanWithDefault("VatLetterOnReceipt", false);
        
    }
    /**
     * The receipt now being built, or null when none is open. beginFiscalReceipt sets it;
     * cancelReceipt and a successful endFiscalReceipt clear it. The line methods throw while it is
     * null.
     */
    private TAdapterFiscalReceipt receipt = null;
    
    @Override
    public int getMaxLinesCount() {
        // Fixed line limit reported to callers; no receipt method here counts lines against it.
        return 1000;
    }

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
     * Taken from the receipt adapter so that the rounding callers are told about matches the
     * rounding the adapter applies to item lines.
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        return TAdapterFiscalReceipt.ROUNDUP_METHOD;
    }

    @Override
    public void initialize() throws EFiscalPrinterException {
    }

    @Override
    public void closeConnection() {
    }

    @Override
    public void freePrinter(boolean force, boolean printMessage, String message) throws ECardPaymentPrinterException {
    }

    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        // Open for exactly as long as a receipt object is held, that is, between
        // beginFiscalReceipt and either cancelReceipt or a successful endFiscalReceipt.
        return this.receipt!=null;
    }

    @Override
    public IFPStatus getPrinterStatus(int anHowMuchLastReceipts) throws EFiscalPrinterException {
        // A new empty status is returned on each call, whatever the requested receipt count is.
        return new TFPStatus();
    }
    
    /**
     * Status with no data. Every is... flag returns false, so a caller that checks the flag before
     * reading the value sees that nothing is available. The values are zero, empty strings or
     * empty totalizer arrays. The work mode is TRAINING and the device type is a fixed text.
     */
    private class TFPStatus implements IFPStatus {

        @Override
        public boolean isReceiptCount() {
            return false;
        }

        @Override
        public int getReceiptCount() {
            return 0;
        }

        @Override
        public boolean isInvoiceCount() {
            return false;
        }

        @Override
        public int getInvoiceCount() {
            return 0;
        }

        @Override
        public boolean isReportCount() {
            return false;
        }

        @Override
        public int getReportCount() {
            return 0;
        }

        @Override
        public boolean isTotalizers() {
            return false;
        }

        @Override
        public IFPTotalizer[] getTotalizers() {
            return new IFPTotalizer[0];
        }

        @Override
        public boolean isTotalizersFV() {
            return false;
        }

        @Override
        public IFPTotalizer[] getTotalizersFV() {
            return new IFPTotalizer[0];
        }

        @Override
        public boolean isCash() {
            return false;
        }

        @Override
        public INumber getCash() {
            // Shared zero constant from the number factory, so no new number object is made.
            return TNumbersFactory.ZERO;
        }

        @Override
        public boolean isWorkMode() {
            return false;
        }

        @Override
        public FPWorkMode getWorkMode() {
            // Reported even though isWorkMode says no work mode is available.
            return FPWorkMode.TRAINING;
        }

        @Override
        public boolean isRAMClearCount() {
            return false;
        }

        @Override
        public int getRAMClearCount() {
            return 0;
        }

        @Override
        public boolean isUniqueNumber() {
            return false;
        }

        @Override
        public String getUniqueNumber() {
            return "";
        }

        @Override
        public boolean isVersionInfo() {
            return false;
        }

        @Override
        public String getDeviceType() {
            return "Not fiscal printer";
        }

        @Override
        public String getFirmwareVersion() {
            return "";
        }
        
        @Override
        public int getPrintsCount() {
            return 0;
        }

        @Override
        public boolean isPrintstCount() {
            return false;
        }

    }
    
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        // No device clock exists, so the time comes from the date-time factory on the host and not
        // from a printer.
        return TDateTimeFactory.createDateTime();
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        // Drops the open receipt without printing anything; calling it with no open receipt is
        // harmless.
        this.receipt = null;
    }

    @Override
    public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener value) {
    }

    /**
     * Builds the Polish error text for a printout this driver refuses. aFeatureName is placed
     * inside a fixed sentence that tells the user to route such printouts to a proper printer and
     * not through the fiscal printer driver.
     */
    private String getNoFeatureMessage(String aFeatureName) {
        return "Ta drukarka nie obsługuje wydruku "+aFeatureName+" będąc ustawiona jako drukarka fiskalna. Należy tak skonfigurować program, aby te wydruki były realizowane przez właściwą drukarkę, a nie przez sterownik drukarki fiskalnej.";
    }

    /**
     * This card-terminal receipt method, and each of the other printRT... methods below, always
     * throws with the same card receipt message and prints nothing.
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isFiscal) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isFiscal) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isFiscal) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isFiscal) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isFiscal) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isFiscal) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

    /**
     * Prepaid and bill-payment receipts are refused the same way, with EPrepaidPrinterException.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean isFiscal) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException(getNoFeatureMessage("pokwitowań prepaid"));
    }

    @Override
    public void printBill(IBillPrintableData data, boolean isFiscal) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException( getNoFeatureMessage("pokwitowań zapłaty za rachunki przy kasie"));
    }

    /**
     * The four VAT invoice methods always throw, which agrees with isVatInvoiceSupported returning
     * false.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String cashierName, String cashierId, IShopInfo merchant, String xReportNo, String billerVatId, IDateTime billDate, String billId, String billerFooter, String billerHeader, String billerVoidHeader, String placeDate, String transactionText) throws EFiscalPrinterException {
        throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber netto, IFPDiscount discount, String[] description, String grossBillingDescription) throws EFiscalPrinterException {
        throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId transactionId, INumber tanPgDocType, IFPDiscount bruttoAxpoTax, IFPPayment[] payments, IFPTransactionExtInfo[] infos) throws EFiscalPrinterException {
        throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
    }

    @Override
    public void vatInvoice(IInvoiceData data, IFPPayment[] payments, boolean canPrintQuantityRequest) throws EFiscalPrinterException {
        throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
    }

    @Override
    public boolean isVatInvoiceSupported() {
        return false;
    }
    
    /**
     * Configuration read once by whichever constructor runs; these must be assigned in both
     * constructors because they are final.
     */
    private final String[] cfgAddLines;
    private final boolean cfgPrintLineDiscount;
    private final boolean cfgPrintVatOnReceipt;

    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String opertorName, String operatorId, boolean isReturn, IFPAirlineTicketInfo airlineTicketInfo, String billId) throws EFiscalPrinterException {
        // Each call replaces any receipt already open, and that earlier receipt is discarded
        // without being printed. The last argument is a fixed false passed to the adapter.
        this.receipt = new TAdapterFiscalReceipt(shopInfo, operator, opertorName, operatorId, isReturn, airlineTicketInfo, cfgAddLines, cfgPrintLineDiscount, cfgPrintVatOnReceipt, false);
        // The receipt adapter doubles as the transaction id. The line methods ignore the id they
        // are given and always work on the receipt field.
        return this.receipt;
    }

    /**
     * Only name, code, VAT rate, quantity, amount and discount reach the receipt. description,
     * annulmentText and isLast are not passed on.
     */
    @Override
    public void printRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber amount, IFPDiscount discount, String[] description, String annulmentText, boolean isLast) throws EFiscalPrinterException {
        if(this.receipt!=null){
            receipt.printRecItem(name, code, vatRate, quantity, amount, discount);
        }else{
           throw new EFiscalPrinterException("Błąd dodania linii towaru. Paragon nie zainicjowany"); 
        }
    }

    /**
     * Voids a line by passing it to the open receipt; it throws when no receipt is open, as adding
     * a line does.
     */
    @Override
    public void stornoRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber amount, IFPDiscount discount) throws EFiscalPrinterException {
        if(this.receipt!=null){
            receipt.stornoRecItem(name, code, vatRate, quantity, amount, discount);
        }else{
           throw new EFiscalPrinterException("Błąd usunięcia linii towaru. Paragon nie zainicjowany"); 
        }    
    }

    /**
     * Package lines are added to the open receipt with their per-mille percentage, price and tax
     * discount; with no receipt open the call throws.
     */
    @Override
    public void printRecPackage(IFPTransactionId transactionId, String name, INumber millesPercent, INumber price, IFPDiscount bruttoAxpoTax) throws EFiscalPrinterException {
        if(this.receipt!=null){
            receipt.printRecPackage(name, millesPercent, price, bruttoAxpoTax);
        }else{
            throw new EFiscalPrinterException("Błąd dodania linii opakowania. Paragon nie zainicjowany."); 
        }
    }

    /**
     * Package voids are forwarded without a discount argument, unlike printRecPackage.
     */
    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String name, INumber millesPercent, INumber price) throws EFiscalPrinterException {
        if(this.receipt!=null){
            receipt.stornoRecPackage(name, millesPercent, price);
        }else{
            throw new EFiscalPrinterException("Błąd usunięcia linii opakowania. Paragon nie zainicjowany."); 
        }  
    }

    /**
     * Order matters here: the totals and payments go into the receipt first, then it is printed
     * with the FiscalReceipt format, and only after that is the field cleared. If the adapter or
     * the printing throws, the receipt stays open, so isInTransaction still reports true and the
     * caller can retry or cancel.
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId transactionId, INumber amount, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException {
        if(this.receipt==null) throw new EFiscalPrinterException("Błąd wydruku zakończenia paragonu. Paragon nie zainicjowany.");
        receipt.endFiscalReceipt(amount, discount, payments, extInfos);
        try{
            printNonFiscalDocument(receipt, "FiscalReceipt");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku paragonu na drukarce niefiskalnej", e);
        }
        this.receipt = null;
        
    }

    @Override
    public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {
        try{
            // A daily report is a fresh adapter around the given totalizers, printed at once; no
            // receipt state is touched.
            printNonFiscalDocument(new TAdapterFiscalDailyReport(shopInfo, totalizers), "FiscalDailyReport");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    /**
     * Periodic reports print nothing and succeed silently.
     */
    @Override
    public void printPeriodicReport(IDateTime fromDate, IDateTime toDate, FPPeriodicReportType rt) throws EFiscalPrinterException {
    }

    @Override
    public void printCustomReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
        try{
            // Custom reports and cash status reports share the FiscalCustomReport layout. Only the
            // header type passed to the adapter tells them apart.
            printNonFiscalDocument(new TAdapterFiscalCustomReport(shopInfo, def, TAdapterFiscalCustomReport.EHeaderType.htCustomReport), "FiscalCustomReport");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
        try{
            printNonFiscalDocument(new TAdapterFiscalCustomReport(shopInfo, def, TAdapterFiscalCustomReport.EHeaderType.htCashStatusReport), "FiscalCustomReport");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    /**
     * Log-on and log-off share the FiscalLogInOut layout; the boolean passed to the adapter is
     * true here and false in operatorLogOff.
     */
    @Override
    public void operatorLogOn(IFPOperator operator, String name) throws EFiscalPrinterException {
        try{
            printNonFiscalDocument(new TAdapterFiscalLogInOut(shopInfo, operator, name, true), "FiscalLogInOut");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }
    
    @Override
    public void operatorLogOff(IFPOperator operator, String name) throws EFiscalPrinterException {
        try{
            printNonFiscalDocument(new TAdapterFiscalLogInOut(shopInfo, operator, name, false), "FiscalLogInOut");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }
    
    /**
     * The shopInfo parameter hides the field, so this printout uses the caller's shop data and not
     * the one given to the constructor.
     */
    @Override
    public void infoPrintItems(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] itemPrintInfos) throws EFiscalPrinterException {
        try{
            printNonFiscalDocument(new TAdapterFiscalItemsInfo(shopInfo, itemPrintInfos), "FiscalItemsInfo");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    /**
     * Total cash, paper feed and display messages have no effect on this printer, and these calls
     * never throw.
     */
    @Override
    public void printTotalCash() throws EFiscalPrinterException {
    }

    @Override
    public void paperFeed(int lines) throws EFiscalPrinterException {
    }

    @Override
    public void displayMessage(String message, boolean isError) throws EFiscalPrinterException {
    }

    /**
     * Turns a single amount into a one-element PLN payment with rate ONE, so an amount of 100
     * becomes a payment of 100 at rate 1 worth 100. It then passes that to the array overload, so
     * both forms print through the same adapter.
     */
    @Override
    public void cashIn(IFPOperator operator, String cashierName, INumber amount, String additionalText1, String additionalText2) throws EFiscalPrinterException {
        final IFPCurrencyPayment payment = TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN", true, amount, TNumbersFactory.ONE, amount);
        this.cashIn(operator, cashierName, additionalText1, additionalText2, new IFPCurrencyPayment[]{payment});
        
    }

    /**
     * Mirrors cashIn: one amount is wrapped as a one-element PLN payment at rate ONE and sent to
     * the array overload.
     */
    @Override
    public void cashOut(IFPOperator operator, String cashierName, INumber amount, String additionalText1, String additionalText2) throws EFiscalPrinterException {
        final IFPCurrencyPayment payment = TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN", true, amount, TNumbersFactory.ONE, amount);
        this.cashOut(operator, cashierName, additionalText1, additionalText2, new IFPCurrencyPayment[]{payment});
    }

    /**
     * Cash-in and cash-out share the FiscalCashInOut layout; the boolean passed to the adapter is
     * true for money in and false for money out.
     */
    @Override
    public void cashIn(IFPOperator operator, String cashierName, String additionalText1, String additionalText2, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        try{
            printNonFiscalDocument(new TAdapterFiscalCashInOut(shopInfo, operator, cashierName, additionalText1, additionalText2, true, payments), "FiscalCashInOut");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    @Override
    public void cashOut(IFPOperator operator, String cashierName, String additionalText1, String additionalText2, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        try{
            printNonFiscalDocument(new TAdapterFiscalCashInOut(shopInfo, operator, cashierName, additionalText1, additionalText2, false, payments), "FiscalCashInOut");
        } catch (ENotFiscalPrinterException e) {
            throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    @Override
    public void printSubTotal() throws EFiscalPrinterException {
    }

    /**
     * Only the matrix printer can open the drawer; in system mode the call does nothing.
     */
    @Override
    public void openDrawer() {
        if(useMatrixPrinter) this.printerMatrix.openDrawer();
    }

    /**
     * Shared print path for every printable operation. It picks the format map for the current
     * mode, fails with a message naming the expected layout file if the name is not mapped, and
     * prints through the matching back end. For FiscalReceipt the message names FiscalReceipt.xml
     * in system mode and TxtFiscalReceipt.xml in matrix mode.
     */
    private void printNonFiscalDocument(IDocumentPrintData printData, String formatName) throws ENotFiscalPrinterException {
        try {
            if(!useMatrixPrinter){
                final IDocumentFormat format = formatsSystem.get(formatName);
                if(format==null) throw new ENotFiscalPrinterException("Brak formatu wydruku systemowego o nazwie: " + formatName + ".xml");
                // One copy is requested; the two false flags go to the system printer as given.
                printerSystem.printDocument(format, printData, 1, false, false);
            }else{
                final TMatrixFormat format = formatsMatrix.get(formatName);
                if(format==null) throw new ENotFiscalPrinterException("Brak formatu wydruku tekstowego o nazwie: Txt" + formatName + ".xml");
                printerMatrix.printDocument(format, printData);
            }
        } catch (EDocumentPrintingException ex) {
            throw new ENotFiscalPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * Extra per-line discounts are always refused, which agrees with isAdditionalDiscountAllowed
     * returning false.
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] addItemDiscounts, boolean isVoided, boolean forceDiscount) throws EFiscalPrinterException {
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
    }

    @Override
    public boolean isAdditionalDiscountAllowed() {
        return false;
    }

    @Override
    public boolean isZeroTotalizersAllowed() {
        return true;
    }

    @Override
    public boolean isDiscountLinesCountLimited() {
        return false;
    }

    /**
     * Coupons print with the Coupon layout; isCouponPrinterAvailable returns true so that callers
     * route coupons here.
     */
    @Override
    public void printCoupon(ICouponsPmtCoupon pmtCoupon, String message) throws ECouponsException {
        try{
            printNonFiscalDocument(new TAdapterFiscalCoupon(shopInfo, pmtCoupon, message), "Coupon");
        } catch (ENotFiscalPrinterException e) {
            // The coupon exception carries only a fixed message and a false flag.
            throw new ECouponsException("Błąd wydruku na drukarce niefiskalnej", false);
        }
    }

    @Override
    public boolean isCouponPrinterAvailable() {
        return true;
    }

    /**
     * Every item name and VAT rate is accepted, because no device validation exists.
     */
    @Override
    public boolean checkRecItem(String itemName, IFPVatRate vatRate) throws EFiscalPrinterException {
        return true;
    }

    /**
     * Kitchen documents and card-payment daily reports print nothing and succeed silently.
     */
    @Override
    public void printKitchenDoc(IDocDisplay docDisplay) throws EKitchenDocException {
    }

    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
    }

    /**
     * Transport orders use the TransportOrder layout, and the reprint and non-fiscal flags are
     * passed through to the adapter.
     */
    @Override
    public void printTransportOrder(IPropertyCustomerDef customer, String productName, String orderNumber, boolean isReprint, boolean isNonFiscal) throws ETransportOrderException {
        try{
            printNonFiscalDocument(new TAdapterFiscalTransportOrder(shopInfo, customer, productName, orderNumber, isReprint, isNonFiscal), "TransportOrder");
        } catch (ENotFiscalPrinterException e) {
            throw new ETransportOrderException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    /**
     * Uses the Confirmation layout, and a missing layout or a print error is rethrown as
     * EConfirmationException.
     */
    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {
        try{
            printNonFiscalDocument(null, "Confirmation");
        } catch (ENotFiscalPrinterException e) {
            throw new EConfirmationException("Błąd wydruku na drukarce niefiskalnej", e);
        }
    }

    /**
     * Preliminary bills, order numbers, periodic reports by number, VAT rate uploads, cashier
     * reports, plain documents and e-vouchers are all accepted and ignored.
     */
    @Override
    public void printPreliminaryBill(IFPPreliminaryBill printableData) throws EFiscalPrinterException {
    }

    @Override
    public void printOrderNumber(int orderNo, String minutesToBeReady, String billingQRCodePrintable) throws EOrderNumberException {
    }

    @Override
    public boolean isSpoofFiscalPrinter() {
        return false;
    }

    @Override
    public void printPeriodicReportByNumbers(int fromNo, int toNo, FPPeriodicReportType rt) throws EFiscalPrinterException {
    }

    @Override
    public void sendVatRates(IFPVatRate[] vatRates) throws EFiscalPrinterException {
    }

    @Override
    public void printCashierReport(IFPCashierShiftReportDef def) throws EFiscalPrinterException {
    }

    @Override
    public void printDocument(String[] document, String title) throws EFiscalPrinterException {
    }

    @Override
    public int getPrintDocumentLineSize() {
        // Zero is the reported line width for plain document printing, which printDocument ignores
        // anyway.
        return 0;
    }

    @Override
    public void printEVoucher(String[] eVoucher, String title) throws EPrepaidPrinterException {
    }

    /**
     * Unlike printEVoucher, which silently ignores its input, card payment documents are refused
     * with the same card receipt message as the printRT... methods.
     */
    @Override
    public void printCardPaymentDocument(String[] document, String title) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException( getNoFeatureMessage("pokwitowań kart płatniczych"));
    }

}
