/*
 * Contract a fiscal printer driver implements, on top of nine other printer interfaces it extends.
 * A receipt is tied together by the IFPTransactionId that beginFiscalReceipt returns: item,
 * package, storno and added-discount calls take it, and endFiscalReceipt closes it with payments,
 * while cancelReceipt and isInTransaction take no id. Around receipts sit daily, periodic, custom,
 * cash status and cashier reports, cash in and out, operator log on and off, status queries and
 * free-text documents. Most device calls declare EFiscalPrinterException, and the nested
 * interfaces carry the data these calls exchange.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationPrinter;
import pl.com.galnolix.kitchenserverdisplay.IKitchenDocPrinter;
import pl.com.galnolix.kitchenserverdisplay.IOrderNumberPrinter;
import pl.com.galnolix.kitchenserverdisplay.ITransportOrderPrinter;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFiscalPrinter extends ICardPaymentPrinter, IPrepaidPrinter, IVatInvoicePrinter, IItemInfoPrinter, ICouponsPmtPrinter,
        IKitchenDocPrinter, ITransportOrderPrinter, IOrderNumberPrinter, IConfirmationPrinter {

    /**
     * Single-bit request flags for getPrinterStatus, combined with bitwise OR: STATUS_RQ_CASH |
     * STATUS_RQ_TOTALIZERS is 0x02 | 0x04 = 0x06, and all six together give 0x3F; being distinct
     * bits, every combination stays unambiguous.
     */
    public static final int STATUS_RQ_RECEIPT_NUMBER = 0x01;
    public static final int STATUS_RQ_CASH = 0x02;
    public static final int STATUS_RQ_TOTALIZERS = 0x04;
    public static final int STATUS_RQ_SERVICEINFO = 0x08;
    public static final int STATUS_RQ_TOTALIZERS_FV = 0x10;
    public static final int STATUS_RQ_DAILY_NUMBER = 0x20;

    public enum ECashierNameFormat {
        cnIdentifier,
        cnFullName,
        cnDbId,
        cnDbExternalId
    }

    int getMaxLinesCount();

    void closeConnection();

    /**
     * Keep the returned id, since every printRecItem, printRecPackage, storno,
     * printAddItemDiscount and endFiscalReceipt call for this receipt must pass it back.
     */
    IFPTransactionId beginFiscalReceipt(IFPOperator aOperator, String aCashierName, String aTransactionName, boolean aVatInclusive, IFPAirlineTicketInfo aAirlineTicketInfo, String revilCashier)
            throws EFiscalPrinterException;

    /**
     * Payments come as an IFPPayment array, each with its own currency code and rate, and aExtInfo
     * adds typed extra lines such as customer card or NIP number.
     */
    void endFiscalReceipt(IFPTransactionId aTransactionId, INumber aRoundupAmount, IFPDiscount aDiscount, IFPPayment[] bPayment, IFPTransactionExtInfo[] aExtInfo) throws EFiscalPrinterException;

    /**
     * Besides the two description parts, VAT rate, quantity, price and line discount, it takes
     * extra description lines, an EAN and a warning flag.
     */
    void printRecItem(IFPTransactionId aTransactionId, String aDescription1, String aDescription2, IFPVatRate aVatRate, INumber aQuantity, INumber aPrice, IFPDiscount aDiscount,
                      String[] aDescription, String aEAN, boolean isWarning)
            throws EFiscalPrinterException;

    /**
     * Needs no transaction id, so a description and VAT rate can be checked before the line goes
     * to printRecItem.
     */
    boolean checkRecItem(String aDescription1, IFPVatRate aVatRate) throws EFiscalPrinterException;

    /**
     * Every IFPItemDiscount entry carries its own VAT rate, value and name.
     */
    void printAddItemDiscount(IFPTransactionId aTransactionId, IFPItemDiscount[] aItemDiscount, boolean aVatInclusive, boolean aReccRound) throws EFiscalPrinterException;

    void printRecPackage(IFPTransactionId aTransactionId, String aText, INumber aAmount, INumber aValue, IFPDiscount aDiscount) throws EFiscalPrinterException;

    /**
     * Takes the same first seven parameters as printRecItem, without the extra descriptions, EAN
     * and warning flag.
     */
    void stornoRecItem(IFPTransactionId aTransactionId, String aDescription1, String aDescription2, IFPVatRate aVatRate, INumber aQuantity, INumber aPrice, IFPDiscount aDiscount)
            throws EFiscalPrinterException;

    void stornoRecPackage(IFPTransactionId aTransactionId, String aText, INumber aAmount, INumber aValue) throws EFiscalPrinterException;

    void cancelReceipt() throws EFiscalPrinterException;

    boolean isInTransaction() throws EFiscalPrinterException;

    enum FPWorkMode {
        TRAINING,
        FISCAL
    }

    enum FPRecItemRoundupMethod {
        DISCOUNT_IN_VALUE_1,
        DISCOUNT_IN_VALUE_2,
        DISCOUNT_IN_PRICE
    }

    public enum FPDiscountType {
        NONE,
        RATE,
        VALUE
    }

    /**
     * Shared by both periodic report calls below, which bound the range by dates in one and by
     * daily report numbers in the other.
     */
    public enum FPPeriodicReportType {
        FULL,
        SUMMARY, MONTHLY_FULL,
        MONTHLY_SUMMARY
    }

    /**
     * Takes the same IFPTotalizer type that IFPStatus returns from getTotalizers.
     */
    void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException;

    void printPeriodicReport(IDateTime startReport, IDateTime endReport, FPPeriodicReportType reportType) throws EFiscalPrinterException;

    void printPeriodicReportByNumbers(int startDailyReportNumber, int endDailyReportNumber, FPPeriodicReportType reportType) throws EFiscalPrinterException;

    /**
     * flags is an OR of the STATUS_RQ_ constants; the IFPStatus result exposes a boolean beside
     * each value.
     */
    IFPStatus getPrinterStatus(int flags) throws EFiscalPrinterException;

    /**
     * Data for both printCustomReport and printCashStatusReport, so one definition object can be
     * passed to either report.
     */
    public interface IFPCustomShiftReportDef {
        IFPOperator getOperator();

        String getECRNumber();

        IDateTime getShiftBeginTime();

        IDateTime getShiftEndTime();

        INumber getTotalIncome();

        INumber getTotalOutcome();

        IFPPayment[] getPaymentInfo();

        INumber getTotalCashIn();

        INumber getTotalCashInForBill();

        INumber getTotalCashOut();

        INumber getTotalCash();

        INumber getTotalCashSale();

        INumber getTotalChange();

        int getTotalReceiptCount();

        int getTotalCanceledReceiptCount();

        int getTotalStornoCount();

        INumber getTotalDeposit();

        INumber getTotalDepositReturned();

        INumber getTotalPrepaid();

        int getTotalPrepaidCount();

        INumber getTotalBillTypeBill();

        INumber getTotalBillTypeNrb();

        INumber getTotalBillTypeEnergy();

        INumber getTotalBillTypePaySafe();

        INumber getTotalBill();

        int getTotalBillCount();

        INumber getTotalSale();

        INumber getTotalDiscount();

        INumber getTotalValueDiscount();

        INumber getTotalPercentDiscount();

        INumber getTotalCashOutConnectedWithReturns();

        INumber getTotalReceiptItemsCount();

        /**
         * Boxed Integer, as are getWZCount, getWZParCount and getRWCount, unlike the int counts:
         * it can be null, and unboxing a null into an int throws NullPointerException.
         */
        Integer getReceiptWithDiscountCount();

        /**
         * Cash in and out broken down by int ext type, each with a count and value;
         * getCashInBillTypes splits cash in by bill type the same way.
         */
        IFPCashInOutByExtType[] getCashInByExtType();

        IFPCashInOutByExtType[] getCashOutByExtType();

        IFPCashInBillType[] getCashInBillTypes();

        boolean isPaymentFormByCashier();

        int getTotalInvoiceVATCount();

        INumber getTotalInvoiceVat();

        INumber getTotalInvoiceVatMoneyTransfer();

        INumber getTotalInvoiceVatPaymentCard();

        INumber getTotalInvoiceVatPaymentCardDebit();

        INumber getTotalInvoiceVatPaymentCardCredit();

        INumber getTotalInvoiceVatCash();

        int getTotalInvoiceToReceiptCount();

        INumber getTotalInvoiceToReceipt();

        int getTotalRefundToReceiptCount();

        Integer getWZCount();

        INumber getWZTotal();

        INumber getWZCashTotal();

        INumber getWZCardDebitTotal();

        INumber getWZCardCreditTotal();

        INumber getWZNotPaid();

        IFPWZByPaymentType[] getWZByPaymentType();

        Integer getWZParCount();

        INumber getWZParTotal();

        Integer getRWCount();

        INumber getRWTotal();

        boolean isPrintZeroItems();
    }

    void printCustomReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException;

    void printCashStatusReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException;

    void operatorLogOn(IFPOperator operator, String password) throws EFiscalPrinterException;

    void operatorLogOff(IFPOperator operator, String password) throws EFiscalPrinterException;

    IDateTime getDeviceDateTime() throws EFiscalPrinterException;

    void printTotalCash() throws EFiscalPrinterException;

    void paperFeed(int countLines) throws EFiscalPrinterException;

    void displayMessage(String message, boolean showMaxedText) throws EFiscalPrinterException;

    /**
     * cashIn and cashOut each have two overloads: a single INumber value, or an IFPCurrencyPayment
     * array whose entries give code, value, value in default currency and rate.
     */
    void cashIn(IFPOperator operator, String password, INumber aValue, String aVendor, String cashAcceptorName) throws EFiscalPrinterException;

    void cashIn(IFPOperator operator, String password, String aVendor, String cashAcceptorName, IFPCurrencyPayment[] currencies) throws EFiscalPrinterException;

    void cashOut(IFPOperator operator, String password, INumber aValue, String aVendor, String cashAcceptorName) throws EFiscalPrinterException;

    void cashOut(IFPOperator operator, String password, String aVendor, String cashAcceptorName, IFPCurrencyPayment[] currencies) throws EFiscalPrinterException;

    FPRecItemRoundupMethod getRecItemRoundupMethod();

    void printSubTotal() throws EFiscalPrinterException;

    void initialize() throws EFiscalPrinterException;

    /**
     * Capability queries without arguments or declared exceptions, covering deposits in the first
     * line or as the only item, fractional package quantities, extra discounts and limits on
     * discount lines.
     */
    boolean isDepositInFirstLineAllowed();

    boolean isDepositReturnedInFirstLineAllowed();

    boolean isZeroTotalizersAllowed();

    boolean isCashCalculated();

    boolean isDepositAsOnlyItemAllowed();

    boolean isPackageFractionalQuantityAllowed();

    boolean isAdditionalDiscountAllowed();

    boolean isDiscountLinesCountLimited();

    boolean isSpoofFiscalPrinter();

    void openDrawer();

    /**
     * Registers the listener whose methods show error messages or ask a question answered by a
     * boolean.
     */
    void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener aFiscalPrinterErrorMessageListener);

    /**
     * Prints from IFPPreliminaryBill's item, package and VAT lists.
     */
    void printPreliminaryBill(IFPPreliminaryBill aPreliminaryBill) throws EFiscalPrinterException;

    void sendVatRates(IFPVatRate[] aVatRates) throws EFiscalPrinterException;

    void printCashierReport(IFPCashierShiftReportDef aCashierShiftReportDef) throws EFiscalPrinterException;

    void printDocument(String[] aLines, String aDocumentName) throws EFiscalPrinterException;

    int getPrintDocumentLineSize();

    /**
     * Opaque to callers: having no methods, it can only be kept after beginFiscalReceipt and
     * passed back to the receipt calls.
     */
    public interface IFPTransactionId {
        // nic nie może, oprócz zaimplementowanych w rozszerzeniach interfejsów
    }

    /**
     * Most tenders come as a pair of getters, a plain one and an ...InCurrency one, beside
     * getCurrencyCode and getCurrencyRate; a separate ...ByCashierInCurrency group repeats the
     * tenders, and card and coupon add IFPExtPaymentDescription arrays.
     */
    public interface IFPPayment {

        String getCurrencyCode();

        INumber getCurrencyRate();

        boolean isDefaultCurrency();

        INumber getCash();

        INumber getCashInCurrency();

        INumber getMoneyTransfer();

        INumber getMoneyTransferInCurrency();

        INumber getCard();

        INumber getCardInCurrency();

        IFPExtPaymentDescription[] getCardDescription();

        String getCardCode();

        INumber getCheck();

        INumber getCheckInCurrency();

        String getCheckNumber();

        INumber getCredit();

        INumber getCreditInCurrency();

        String getCreditCardCode();

        INumber getCoupon();

        INumber getCouponInCurrency();

        IFPExtPaymentDescription[] getCouponDescription();

        INumber getResidual();

        INumber getResidualInCurrency();

        INumber getTotal();

        INumber getTotalInCurrency();

        INumber getChange();

        INumber getChangeInCurrency();

        INumber getCardByCashierInCurrency();

        INumber getMoneyTransferByCashierInCurrency();

        INumber getCashByCashierInCurrency();

        INumber getCreditByCashierInCurrency();

        INumber getCouponByCashierInCurrency();

        INumber getCheckByCashierInCurrency();

        INumber getResidualByCashierInCurrency();
    }

    /**
     * Breakdown entry for card or coupon payments, giving a value both plain and in currency.
     */
    public interface IFPExtPaymentDescription {
        String getName();

        INumber getValueInCurrency();

        INumber getValue();

        String getDescription();
    }

    public interface IFPCashInOutByExtType {
        int getExtType();

        int getCount();

        INumber getValue();
    }

    public interface IFPCashInBillType {
        int getType();

        int getCount();

        INumber getValue();
    }

    /**
     * Each entry has both an int getCount and a String getCountValue.
     */
    public interface IFPWZByPaymentType {

        String getName();

        INumber getValue();

        int getCount();

        String getCountValue();
    }

    /**
     * VAT rate as used by items, totalizers, item discounts and sendVatRates: a char letter, a
     * numeric value and a tax-free flag.
     */
    public interface IFPVatRate {
        char getLetter();

        INumber getValue();

        boolean isTaxFree();
    }

    public interface IFPConsent {
        String getVersion();

        String getConsentName();

        boolean isRequired();

        int getStatus();

        String getStatusAsString();

        String getTimeAsString();

        String getText();
    }

    public interface IFPCustomerConsent {
        String getCustomerName();

        String getCounty();

        String getGmina();

        String getCity();

        String getStreet();

        String getHouse();

        String getApartment();

        String getZIPCode();

        String getPostOffice();

        String getProvince();

        String getNip();

        String getEmail();

        String getPhoneNumber();

        IFPConsent[] getConsents();
    }

    /**
     * One typed extra line for endFiscalReceipt: the enum picks its kind, getInfo its text, and
     * isInfoCenter, isInfoBold and isInfoInwers its layout.
     */
    public interface IFPTransactionExtInfo {

        public enum FPTransactionExtInfoType {
            CUSTOMER_CARD, LS_POINTS, LS_POINTS_TOTAL, TRANSACTION_NUMBER, NIP_NUMBER,
            CUSTOMER_REGON, CUSTOMER_PESEL, CUSTOMER_OTHERID, CAR_LICENSE_PLATE,
            CAR_DRIVER_NAME, CAR_MILEAGE, CUSTOMER_NAME, LS_POINTS_INCOME, LS_POINTS_OUTCOME,
            MARKETING_TEXT
        }

        FPTransactionExtInfoType getType();

        String getInfo();

        boolean isInfoCenter();

        boolean isInfoBold();

        boolean isInfoInwers();
    }

    /**
     * Passed to endFiscalReceipt, printRecItem, printRecPackage and stornoRecItem, and returned by
     * IFPReceiptItem; getType gives its FPDiscountType.
     */
    public interface IFPDiscount {
        INumber getValue();

        FPDiscountType getType();

        String getName();
    }

    /**
     * Passed to beginFiscalReceipt, log on and off, cash in and out, and returned by
     * IFPCustomShiftReportDef, with names plus getDbExternalId and getDbLocalId.
     */
    public interface IFPOperator {
        String getName();

        String getFirstName();

        String getFamilyName();

        String getDbExternalId();

        String getDbLocalId();
    }

    /**
     * Airports for the whole ticket plus an array of flight legs, each with its own airports,
     * flight, boarding pass and ticket numbers.
     */
    public interface IFPAirlineTicketInfo {
        String getStartingAirportCode();

        String getDestinationAirportCode();

        IFPAirlineTicketFlightLeg[] getFlightLegs();

        public interface IFPAirlineTicketFlightLeg {
            String getStartingAirportCode();

            String getDestinationAirportCode();

            String getFlightNo();

            String getBoardingPassNo();

            String getTicketNo();
        }
    }

    /**
     * Entry for the array overloads of cashIn and cashOut, with getValue,
     * getValueInDefaultCurrency and getRate side by side.
     */
    public interface IFPCurrencyPayment {
        String getName();

        String getNameAbbrev();

        String getCode();

        INumber getValue();

        INumber getValueInDefaultCurrency();

        boolean isDefault();

        INumber getRate();
    }

    /**
     * Totals for one VAT rate as getTotalBrutto and getTotalVat, used by printDailyReport and
     * IFPStatus.
     */
    public interface IFPTotalizer {
        IFPVatRate getVatRate();

        INumber getTotalBrutto();

        INumber getTotalVat();
    }

    /**
     * Entry for printAddItemDiscount carrying its own VAT rate, value, name and description.
     */
    public interface IFPItemDiscount {
        INumber getValue();

        String getName();

        String getDescription();

        IFPVatRate getVatRate();
    }

    /**
     * Every value is paired with a boolean is... query, except getDeviceType and
     * getFirmwareVersion, which share isVersionInfo; isPrintstCount goes with getPrintsCount.
     */
    public interface IFPStatus {
        public boolean isReceiptCount();

        public int getReceiptCount();

        public boolean isInvoiceCount();

        public int getInvoiceCount();

        public boolean isReportCount();

        public int getReportCount();

        public boolean isTotalizers();

        public IFPTotalizer[] getTotalizers();

        public boolean isTotalizersFV();

        public IFPTotalizer[] getTotalizersFV();

        public boolean isCash();

        public INumber getCash();

        public boolean isWorkMode();

        public FPWorkMode getWorkMode();

        public boolean isRAMClearCount();

        public int getRAMClearCount();

        public boolean isUniqueNumber();

        public String getUniqueNumber();

        public boolean isVersionInfo();

        public String getDeviceType();

        public String getFirmwareVersion();

        public int getPrintsCount();

        public boolean isPrintstCount();
    }

}
