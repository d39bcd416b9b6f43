/*
 * Declares the contract a fiscal-printer driver offers: card, prepaid, VAT invoice, item info and
 * coupon printing come through the extended interfaces, and receipts, reports, cash movements and
 * operator sessions are declared here. beginFiscalReceipt returns an IFPTransactionId, which the
 * item, package, storno, discount and end calls take back. The nested interfaces describe the
 * values passed in, such as operators, VAT rates, discounts, payments and shift totals. Device
 * operations report failure as EFiscalPrinterException, and setParams reports failure as
 * EFiscalPrinterConfigException.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFiscalPrinter extends ICardPaymentPrinter, IPrepaidPrinter, IVatInvoicePrinter, IItemInfoPrinter, ICouponsPmtPrinter  {

    /**
     * Flags for getPrinterStatus. Each is a distinct power of two, so a request ORs them:
     * RECEIPT_NUMBER | TOTALIZERS gives 1 | 4 = 5, and 15 asks for all four.
     */
    public final static int STATUS_RQ_RECEIPT_NUMBER = 1;	
    public final static int STATUS_RQ_CASH = 2;	
    public final static int STATUS_RQ_TOTALIZERS = 4;	
    public final static int STATUS_RQ_SERVICEINFO = 8;	

    /**
     * Declares no methods, so callers hold it as an opaque handle. It is returned by
     * beginFiscalReceipt and vatInvoiceBegin and passed back unchanged to the later calls of that
     * transaction.
     */
    public interface IFPTransactionId {

    }	
    /**
     * Kind tag that IFPDiscount carries next to its value, so one discount object also covers the
     * NONE case.
     */
    public enum FPDiscountType { NONE, RATE, VALUE };	
    public interface IFPDiscount  {
		public INumber getValue();
		public FPDiscountType getType();
    }	
    /**
     * Entry of the array given to printAddItemDiscount. Unlike IFPDiscount, it carries its own
     * name, description and VAT rate.
     */
    public interface IFPItemDiscount  {
		public INumber getValue();
		public String  getName();
		public String  getDescription();
		public IFPVatRate  getVatRate();
    }	
    /**
     * VAT rate passed with items, packages and totalizers. isTaxFree is a flag of its own beside
     * the numeric value.
     */
    public interface IFPVatRate  {
		public INumber getValue();
		public boolean isTaxFree();
    }	
    /**
     * Cashier passed to the begin, log-on, log-off and cash calls. Its name, first and family
     * names and two database ids line up with the ECashierNameFormat values in
     * IFiscalPrintersConfig.
     */
    public interface IFPOperator  {
		public String getName();
		public String getFirstName();
		public String getFamilyName();
		public String getDbExternalId();
		public String getDbLocalId();
    }	
	/**
	 * Extra data given as an array to endFiscalReceipt and vatInvoiceEnd. Each entry pairs a type
	 * tag with a plain string, so values such as points or mileage travel as text.
	 */
	public interface IFPTransactionExtInfo {
		public enum FPTransactionExtInfoType 
			{ CUSTOMER_CARD, 
			  LS_POINTS, 
			  LS_POINTS_TOTAL, 
			  TRANSACTION_NUMBER,
			  NIP_NUMBER,
			  CAR_LICENSE_PLATE,
			  CAR_DRIVER_NAME,
			  CAR_MILEAGE
			}
		public FPTransactionExtInfoType getType();
		public String getInfo();
	}
    /**
     * Flight data for beginFiscalReceipt's atInfo: overall start and destination airports, plus
     * one entry per leg with its own airports, flight, boarding pass and ticket numbers.
     */
    public interface IFPAirlineTicketInfo  {
    	
    	public interface IFPAirlineTicketFlightLeg {
			public String getStartingAirportCode();
			public String getDestinationAirportCode();
			public String getFlightNo();
			public String getBoardingPassNo();
			public String getTicketNo();
    	
    	}

		public String getStartingAirportCode();
		public String getDestinationAirportCode();
		public IFPAirlineTicketFlightLeg[] getFlightLegs();
    }	
    /**
     * Chooses the form of the report that printPeriodicReport prints for its date range.
     */
    public enum FPPeriodicReportType { FULL, SUMMARY }; 
    /**
     * Value returned by getRecItemRoundupMethod: two variants name the value and one names the
     * price.
     */
    public enum FPRecItemRoundupMethod { DISCOUNT_IN_VALUE_1, DISCOUNT_IN_VALUE_2, DISCOUNT_IN_PRICE }; 
    public enum FPWorkMode { TRAINING, FISCAL }; 
    
    /**
     * Named sub-payment listed under IFPPayment's card and coupon descriptions, with the amount
     * both in the payment's currency and as a plain value.
     */
    public interface IFPExtPaymentDescription {
		public String getName();
		public INumber getValueInCurrency();
		public INumber getValue();
    } 
    
    /**
     * One payment in one currency. Each tender (cash, transfer, card, check, credit, coupon,
     * residual), as well as the total and change, comes as a plain getter paired with an
     * InCurrency getter. getCurrencyRate and isDefaultCurrency describe the currency. Arrays of
     * these go to endFiscalReceipt and vatInvoiceEnd and come from shift reports.
     */
    public interface IFPPayment {
		public String getCurrencyCode();
		public INumber getCurrencyRate();
		public boolean isDefaultCurrency();
		public INumber getCash();
		public INumber getCashInCurrency();
		public INumber getMoneyTransfer();
		public INumber getMoneyTransferInCurrency();
		public INumber getCard();
		public INumber getCardInCurrency();
		public IFPExtPaymentDescription[] getCardDescription();
		public String getCardCode();
		public INumber getCheck();
		public INumber getCheckInCurrency();
		public String getCheckNumber();
		public INumber getCredit();
		public INumber getCreditInCurrency();
		public String getCreditCardCode();
		public INumber getCoupon();
		public INumber getCouponInCurrency();
		public IFPExtPaymentDescription[] getCouponDescription();
		public INumber getResidual();
		public INumber getResidualInCurrency();
		public INumber getTotal();
		public INumber getTotalInCurrency();
		public INumber getChange();
		public INumber getChangeInCurrency();
    } 
    
    /**
     * Gross total and VAT total kept per VAT rate.
     */
    public interface IFPTotalizer {
		public IFPVatRate getVatRate();
		public INumber getTotalBrutto();
		public INumber getTotalVat();
    } 
    //----- Raport zmianowy
    public interface IFPCustomShiftReportDef {
    	
		/**
		 * Shift report input shared by printCustomReport and printCashStatusReport. It gives the
		 * operator, the ECR number and the shift times, then income, outcome, per-currency
		 * payments, cash movements, receipt, cancel and storno counts, deposit, prepaid and bill
		 * totals, and sale and discount totals.
		 */
		public IFPOperator getOperator();
		public String getECRNumber();
		public IDateTime getShiftBeginTime();
		public IDateTime getShiftEndTime();
		
		public INumber getTotalIncome();
		public INumber getTotalOutcome();
		public IFPPayment[] getPaymentInfo();

		public INumber getTotalCashIn();
		public INumber getTotalCashInForBill();
		public INumber getTotalCashOut();
		
		public INumber getTotalCash();
		public INumber getTotalCashSale();
		public INumber getTotalChange();
		
		public int getTotalReceiptCount();

		public int getTotalCanceledReceiptCount();
		public int getTotalStornoCount();

		public INumber getTotalDeposit();
		public INumber getTotalDepositReturned();
		public INumber getTotalPrepaid();
		public int getTotalPrepaidCount();
		public INumber getTotalBill();
		public int getTotalBillCount();

		public INumber getTotalSale();

		public INumber getTotalDiscount();
		public INumber getTotalValueDiscount();
		public INumber getTotalPercentDiscount();
    
    }
    
    //---------- Transakcja PARAGON FISKALNY oraz FAKTURA VAT -----------
    //---------- BEGIN
        
	public IFPTransactionId beginFiscalReceipt(
			IFPOperator operator, 
			String operatorPassword, 
			String paragonNumber,  
			boolean forceVatInvoice, 
			IFPAirlineTicketInfo atInfo
		) throws EFiscalPrinterException ;

    //---------- Transakcja PARAGON FISKALNY 
    //---------- END (TOTAL_FINISH)

	public void endFiscalReceipt(
			IFPTransactionId transactionId,
			INumber totalSale,
			IFPDiscount totalDiscount,
			IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo
		)  throws EFiscalPrinterException;
    
    //---------- Transakcja PARAGON FISKALNY 
    //---------- CANCEL RECEIPT
	public void cancelReceipt() throws EFiscalPrinterException ;
    
    //---------- Transakcja PARAGON FISKALNY
    //---------- PRINT ITEM
	public void printRecItem(
			IFPTransactionId transactionId,
			String recItemName,
			String recItemBarCode,
			IFPVatRate vatrate,
			INumber price, 
			INumber quantity,
			IFPDiscount discount
		)  throws EFiscalPrinterException;

    //---------- Transakcja PARAGON FISKALNY
    //---------- INFO ITEM
	public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] itemDiscounts, boolean addObject, boolean addBaterry) throws EFiscalPrinterException ;
	/**
	 * Unlike printRecItem, it takes no barcode or VAT rate. Its storno counterpart,
	 * stornoRecPackage, takes no discount either.
	 */
	public void printRecPackage(
			IFPTransactionId transactionId,			
			String recPackagetName,
			INumber price, 
			INumber quantity,
			IFPDiscount discount
		)  throws EFiscalPrinterException;
    

	//-----------PARAGON FISKALNY
	public void stornoRecItem(
			IFPTransactionId transactionId,			
			String recItemName,
			String recItemBarCode,
			IFPVatRate vatrate,
			INumber price, 
			INumber quantity,
			IFPDiscount discount
		)  throws EFiscalPrinterException;
    
	//-----------PARAGON FISKALNY
	/**
	 * Storno of a receipt package item.
	 * 
	 * @param transactionId
	 * @param recPackagetName
	 * @param price
	 * @param quantity
	 */
	public void stornoRecPackage(
			IFPTransactionId transactionId,			
			String recPackagetName,
			INumber price, 
			INumber quantity
	  ) throws EFiscalPrinterException; 

    
	//----------- FISCAL RECEIPT REPORT
    public void printDailyReport() throws EFiscalPrinterException;
    
	//----------- FISCAL RECEIPT REPORT
    /**
     * 
     * @param dateFrom
     * @param dateTo
     * @param type
     * @throws EFiscalPrinterException
     */
    public void printPeriodicReport(IDateTime dateFrom, IDateTime dateTo ,FPPeriodicReportType type) throws EFiscalPrinterException;

    
	//-------------STATUS DRUKARKI FISKALNEJ
	/**
	 * @param statusRequest combination of the STATUS_RQ_* flags
	 */
	public IFPStatus getPrinterStatus(
			int statusRequest
		) throws EFiscalPrinterException ;

	//----------- CASH REPORT
	/**
	 * --- Raport zmianowy -----
	 * @throws EFiscalPrinterException 
	 */
	public void printCustomReport(IFPCustomShiftReportDef cashReportDef) throws EFiscalPrinterException ;


	//----------- CASH STATUS REPORT
	/**
	 * --- Raport zmianowy -----
	 * @throws EFiscalPrinterException 
	 */
	public void printCashStatusReport(IFPCustomShiftReportDef shiftReportDef) throws EFiscalPrinterException ;

	//---------- Transakcja PARAGON FISKALNY ORAZ FAKTURA VAT
	//---------- OPERATOR LOG IN
    public void operatorLogOn(IFPOperator operator, String operatorPassword) throws EFiscalPrinterException;

	//---------- Transakcja PARAGON FISKALNY ORAZ FAKTURA VAT
	//---------- OPERATOR LOG OFF
   public void operatorLogOff(IFPOperator operator, String operatorPassword) throws EFiscalPrinterException;

   /**
    * Returns the device's date and time as an IDateTime and may fail with EFiscalPrinterException.
    */
   public IDateTime getDeviceDateTime() throws EFiscalPrinterException;

	//----------- CASH REPORT
	/**
	 * Printing of totalizer of the cash - state of cash in the EMP
	 * @throws EFiscalPrinterException 
	 */
	public void printTotalCash() throws EFiscalPrinterException ;

	//----------- CASH REPORT
	public void paperFeed(int scrollDirection) throws EFiscalPrinterException ;

    /**
     * The boolean is passed along with the text, so the same call serves to show or not show the
     * message.
     */
    public void displayMessage(String message, boolean showMessage) throws EFiscalPrinterException;

	//---------- Transakcja -- KASJER Wplata w ciagu zmiany.
   public void cashIn(IFPOperator operator, String operatorPassword, INumber valueInZL, String operatorNumber, String description) throws EFiscalPrinterException;

   /**
    * Overload that takes per-currency amounts as IFPCurrencyPayment entries instead of the single
    * valueInZL. TFPCurrencyPayment in this package implements that type.
    */
   public void cashIn(IFPOperator operator, String operatorPassword, String operatorNumber,  String description, IFPCurrencyPayment[] currencyPayments) throws EFiscalPrinterException;
	//---------- Transakcja -- KASJER Wypłata w ciagu zmiany.
  public void cashOut(IFPOperator operator, String operatorPassword, INumber valueInZL, String operatorNumber, String description) throws EFiscalPrinterException;

  /**
   * Same currency-array overload as for cashIn, here for taking cash out.
   */
  public void cashOut(IFPOperator operator, String operatorPassword, String operatorNumber,  String description, IFPCurrencyPayment[] currencyPayments) throws EFiscalPrinterException;
  
  
  /**
   * Declares no exception, unlike the device calls, so it can be queried without handling
   * EFiscalPrinterException.
   */
  public FPRecItemRoundupMethod getRecItemRoundupMethod();
  

  /**
    * Calculate SubTotal and print on device display.
   */
   public void printSubTotal() throws EFiscalPrinterException;

   /**
    * Initialize fiscal printer after it is connected to PC
   */
   public void initialize() throws EFiscalPrinterException;
   
   /**
    * Reports failures as EFiscalPrinterConfigException rather than EFiscalPrinterException, which
    * keeps configuration errors apart from device errors.
    */
   public void setParams(IFPParams params)  throws EFiscalPrinterConfigException ;

   /**
    * Registers the listener whose showErrorMessage receives error text.
    */
   public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener fiscalPrinterErrorMessageListener);	
   
   /**
    * Return maxLines 
    */
   public int getMaxLinesCount();

   // Parameters
   public boolean isDepositInFirstLineAllowed();
   /**
    * Like the other parameter getters, these declare no exception and answer plain yes or no.
    */
   public boolean isDepositReturnedInFirstLineAllowed();
   public boolean isCashCalculated();
   public boolean isDepositAsOnlyItemAllowed();
   public boolean isPackageFractionalQuantityAllowed();
   public boolean isAdditionalDiscountAllowed();
   public boolean isDiscountLinesCountLimited();

   /**
    * closeConnection and openDrawer declare no checked exception, so a failure in either cannot
    * reach the caller as EFiscalPrinterException.
    */
   public void closeConnection();
   public void openDrawer();
}
