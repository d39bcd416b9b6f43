/*
 * Lets a non-fiscal printer stand in for a fiscal printer. Receipts, custom and cash status
 * reports, operator log on/off, cash in/out and item info are each wrapped in an adapter
 * print-data object and printed through a format looked up by name. The output path is fixed by
 * the constructor: either a system document printer with IDocumentFormat templates or a matrix
 * printer with TMatrixFormat templates, chosen in printDocument by useMatrixPrinter. One receipt
 * at a time is kept in the receipt field from beginFiscalReceipt until a successful
 * endFiscalReceipt or cancelReceipt, and setParams should run before beginFiscalReceipt because
 * its settings are handed to the new receipt. Card, prepaid, bill, VAT invoice and extra
 * line-discount prints throw, while several reports, the paper feed and the display do nothing.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterConfigException;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.IFPParams;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.fiscalprinter.IFiscalPrinterErrorMessageListener;
import pl.com.galnolix.fiscalprinter.IItemInfoPrinter;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Niefiskalny przemiennik pomiędzy logiką sterowania drukarki fiskalnej
 * a drukarką niefiskalną.
 */
class TNotFiscalFiscalPrinter implements IFiscalPrinter {
	
	/**
	 * System printer; null when built with the matrix constructor, so it is only reached while
	 * useMatrixPrinter is false.
	 */
	private final IDocumentPrinter printerSystem;
	/**
	 * Matrix printer; null when built with the system constructor, so printDocument and openDrawer
	 * only reach it while useMatrixPrinter is true.
	 */
	private final TMatrixPrinter printerMatrix;
	/**
	 * Set once by the constructor and never changed, so all documents from one instance go to the
	 * same kind of printer.
	 */
	private final boolean useMatrixPrinter;
	private final IShopInfo shopInfo;
	/**
	 * Format maps keyed by format code such as "FiscalReceipt"; the map for the unused printer
	 * kind is created empty and is never read.
	 */
	private final HashMap<String, IDocumentFormat> formatsSystem;
	private final HashMap<String, TMatrixFormat> formatsMatrix;
	/**
	 * Receipt being built; non-null exactly while a transaction is open, and every line, storno
	 * and end call is routed here.
	 */
	private TAdapterFiscalReceipt receipt = null;
	/**
	 * Null until setParams runs; after that it holds 0 to 3 lines and is passed to each new
	 * receipt.
	 */
	private String[] cfgAddLines;
	/**
	 * False by default; setParams keeps the previous value when the PrintLineDiscount parameter is
	 * missing.
	 */
	private boolean cfgPrintLineDiscount;	
	
	/**
	 * System drukowania z systemowymi formatami.
	 */
	TNotFiscalFiscalPrinter(
			IDocumentPrinter printerSystem,
			HashMap<String, IDocumentFormat> formatsSystem,
			boolean dummy,
			IShopInfo shopInfo
	) {
		// Selects the system printing path; the matrix fields stay null or empty.
		this.printerSystem = printerSystem;
		this.printerMatrix = null;
		this.useMatrixPrinter = false;
		this.shopInfo = shopInfo;
		this.formatsSystem = formatsSystem;
		this.formatsMatrix = new HashMap<String, TMatrixFormat>();	
	}
		
	/**
	 * System drukowania z formatami tekstowymi
	 */
	TNotFiscalFiscalPrinter(
			TMatrixPrinter printerMatrix,
			HashMap<String, TMatrixFormat> formatsMatrix,
			IShopInfo shopInfo
	) {
		// Selects the text (matrix) printing path; the system fields stay null or empty.
		this.printerSystem = null;
		this.printerMatrix = printerMatrix;
		this.useMatrixPrinter = true;
		this.shopInfo = shopInfo;
		this.formatsSystem = new HashMap<String, IDocumentFormat>();		
		this.formatsMatrix = formatsMatrix;
	}
		
	@Override
	public int getMaxLinesCount() {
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

	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		// Taken from the receipt adapter's constant, so callers round item values by the same rule
		// the receipt uses.
		return TAdapterFiscalReceipt.ROUNDUP_METHOD;
	}

	@Override
	public void initialize() throws EFiscalPrinterException { }

	@Override
	public void closeConnection() { }

	@Override
	public void freePrinter(
			boolean keepSaleInProgress,
			boolean keepEFTInProgress,
			String additionalLinesToPrintBeforeReceipt
	) throws ECardPaymentPrinterException  { }

	@Override
	public boolean isInTransaction() throws EFiscalPrinterException {
		// True from beginFiscalReceipt until endFiscalReceipt prints successfully or cancelReceipt
		// is called.
		return receipt != null;
	}

	@Override
	public void setParams(IFPParams params) throws EFiscalPrinterConfigException {
		// Pobierz dodatkowe linie. Brakujace parametry sa pomijane.
		ArrayList<String> addLines = new ArrayList<String>();
		// Each AddLine parameter is read on its own, and a missing one throws and is skipped, so
		// the array keeps only the lines found, in order. Example: with only AddLine1 and AddLine3
		// set, the array has 2 elements.
		try {
			addLines.add(params.getParam("AddLine1"));
		} catch (EFiscalPrinterConfigException ex) {
		}
		try {			
			addLines.add(params.getParam("AddLine2"));
		} catch (EFiscalPrinterConfigException ex) {
		}
		try {
			addLines.add(params.getParam("AddLine3"));
		} catch (EFiscalPrinterConfigException ex) {
		}
		// Replaced on every call, so lines from an earlier configuration do not remain.
		cfgAddLines = addLines.toArray(new String[ addLines.size() ]);
		// Czy drukowac rabaty w liniach ?
		try {
			// "Y" or "T" in any letter case turns line discounts on, and any other present value
			// turns them off.
			String v = params.getParam("PrintLineDiscount");
			cfgPrintLineDiscount = (
				v.equalsIgnoreCase("Y") ||
				v.equalsIgnoreCase("T")
			);
		} catch (EFiscalPrinterConfigException ex) {
		}			
	}

	@Override
	public IFPStatus getPrinterStatus(int statusType) throws EFiscalPrinterException  { 
		// Returns a fresh status object whose flags all report no data.
		return new TFPStatus();
	}

	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
		return TDateTimeFactory.createDateTime();
	}

	@Override
	public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener listener) {
		// Nie obslugiwane
	}	
	
	/**
	 * Buduje komunikat o braku obsługi wydruku
	 * 
	 * @param document Nazwa dokumentu, którego nie obsługuje drukarka.
	 * 
	 * @return Treść komunikatu.
	 */
	private String getNoFeatureMessage(String document) {
		// Shared text for every unsupported print, with the document name inserted in the middle.
		return
			"Ta drukarka nie obsługuje wydruku " + document + " będąc ustawiona "
			+ "jako drukarka fiskalna. Należy tak skonfigurować program, aby "
			+ "te wydruki były realizowane przez właściwą drukarkę, a nie przez "
			+ "sterownik drukarki fiskalnej."
		;
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		// All card-payment receipt prints (RTAS, RTAP, RTD, RTE, RTC) fail with the same message.
		throw new ECardPaymentPrinterException(getNoFeatureMessage("pokwitowań kart płatniczych"));
	}

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(getNoFeatureMessage("pokwitowań kart płatniczych"));
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(getNoFeatureMessage("pokwitowań kart płatniczych"));
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(getNoFeatureMessage("pokwitowań kart płatniczych"));
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(getNoFeatureMessage("pokwitowań kart płatniczych"));
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean printQR) throws EPrepaidPrinterException {
		throw new EPrepaidPrinterException(getNoFeatureMessage("pokwitowań prepaid"));
	}

	@Override
	public void printBill(IBillPrintableData data, boolean printQR) throws EPrepaidPrinterException {
		throw new EPrepaidPrinterException(getNoFeatureMessage("pokwitowań zapłaty za rachunki przy kasie"));
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(
			IFPOperator operator,			
			String addLine1,
			String addLine2,
			IShopInfo shopInfo,
			String commandNo,
			String invoiceNo,
			IDateTime invoiceDate,
			String receiptNo,
			String cashRegisterNo,
			String invoiceType,
			String correctionParty,
			String salesPerson,
			String addLine3
	) throws EFiscalPrinterException {
		// All three VAT invoice methods throw, so an invoice can never be started here.
		throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
	}

	@Override
	public void vatInvoicePrintItem(
			IFPTransactionId trId,
			String plu,
			String name,
			IFPVatRate vatRate,
			INumber quantity,
			INumber price,
			IFPDiscount discount
	) throws EFiscalPrinterException {
		throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
	}

	@Override
	public void vatInvoiceEnd(
			IFPTransactionId trId,
			INumber priceChange,
			IFPDiscount discount,
			IFPPayment[] payments,
			IFPTransactionExtInfo[] info
	) throws EFiscalPrinterException {
		throw new EFiscalPrinterException(getNoFeatureMessage("faktur VAT"));
	}

	@Override
	public IFPTransactionId beginFiscalReceipt(
			IFPOperator operator,
			String addLine1,
			String addLine2,
			boolean printReceiptNo,
			IFPAirlineTicketInfo airlineTicketInfo
	) throws EFiscalPrinterException {
		// Replaces any receipt still open without printing it, and passes the current setParams
		// values to the new one.
		receipt = new TAdapterFiscalReceipt(
				shopInfo,
				operator,
				addLine1,
				addLine2,
				printReceiptNo,
				airlineTicketInfo,
				cfgAddLines,
				cfgPrintLineDiscount
		);
		// The adapter itself serves as the transaction id; later calls ignore their trId argument
		// and always use the receipt field.
		return receipt;
	}

	@Override
	public void printRecItem(
			IFPTransactionId trId,
			String plu,
			String name,
			IFPVatRate vatRate,
			INumber quantity,
			INumber price,
			IFPDiscount discount
	) throws EFiscalPrinterException {
		// Requires an earlier beginFiscalReceipt; otherwise the line is rejected with an exception
		// rather than dropped silently.
		if (receipt != null) {
			receipt.printRecItem(plu, name, vatRate, quantity, price, discount);
		}
		else {
			throw new EFiscalPrinterException("Błąd dodania linii towaru. Paragon nie zainicjowany");
		}
	}

	@Override
	public void stornoRecItem(
			IFPTransactionId trId,
			String plu,
			String name,
			IFPVatRate vatRate,
			INumber quantity,
			INumber price,
			IFPDiscount discount
	) throws EFiscalPrinterException {
		if (receipt != null) {
			receipt.stornoRecItem(plu, name, vatRate, quantity, price, discount);
		}
		else {
			throw new EFiscalPrinterException("Błąd usunięcia linii towaru. Paragon nie zainicjowany");
		}
	}

	@Override
	public void printRecPackage(
			IFPTransactionId trId,
			String vatRate,
			INumber quantity,
			INumber price,
			IFPDiscount discount
	) throws EFiscalPrinterException {
		if (receipt != null) {
			receipt.printRecPackage(vatRate, quantity, price, discount);
		}
		else {
			throw new EFiscalPrinterException("Błąd dodania linii opakowania. Paragon nie zainicjowany.");
		}
	}

	@Override
	public void stornoRecPackage(
			IFPTransactionId trId,
			String vatRate,
			INumber quantity,
			INumber price
	) throws EFiscalPrinterException {
		if (receipt != null) {
			receipt.stornoRecPackage(vatRate, quantity, price);
		}
		else {
			throw new EFiscalPrinterException("Błąd usunięcia linii opakowania. Paragon nie zainicjowany.");
		}
	}

	@Override
	public void endFiscalReceipt(
			IFPTransactionId trId,
			INumber priceChange,
			IFPDiscount discount,
			IFPPayment[] payments,
			IFPTransactionExtInfo[] info
	) throws EFiscalPrinterException {
		if (receipt != null) {
			// The receipt closes its totals and payments first, so the printed document includes
			// them.
			receipt.endFiscalReceipt(priceChange, discount, payments, info);
			try {
				// If printing fails, the exception leaves before receipt is cleared, so the
				// transaction stays open and isInTransaction keeps returning true.
				printDocument(receipt, "FiscalReceipt");
			} catch (ENotFiscalPrinterException e) {
				throw new EFiscalPrinterException("Błąd wydruku paragonu na drukarce niefiskalnej", e);
			}
			receipt = null;
		}
		else {
			throw new EFiscalPrinterException("Błąd wydruku zakończenia paragonu. Paragon nie zainicjowany.");
		}
	}

	@Override
	public void cancelReceipt() throws EFiscalPrinterException {
		// Drops the receipt without printing anything; it is also fine to call when no receipt is
		// open.
		receipt = null;
	}

	@Override
	public void printDailyReport() throws EFiscalPrinterException {
		// Nie obslugiwane
	}

	@Override
	public void printPeriodicReport(
			IDateTime rFrom, 
			IDateTime rTo,
			FPPeriodicReportType rType
	) throws EFiscalPrinterException {
		// Nie obslugiwane
	}

	@Override
	public void printCustomReport(IFPCustomShiftReportDef report) throws EFiscalPrinterException {
		try {
			// Custom and cash status reports share the "FiscalCustomReport" format and differ only
			// in the header type given to the adapter.
			printDocument(
					new TAdapterFiscalCustomReport(
							shopInfo,
							report,
							TAdapterFiscalCustomReport.EHeaderType.htCustomReport
					),
					"FiscalCustomReport"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}		
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef report) throws EFiscalPrinterException {
		try {
			printDocument(
					new TAdapterFiscalCustomReport(
							shopInfo,
							report,
							TAdapterFiscalCustomReport.EHeaderType.htCashStatusReport
					),
					"FiscalCustomReport"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}		
	}	

	@Override
	public void operatorLogOn(
			IFPOperator short_name,
			String name
	) throws EFiscalPrinterException {
		try {
			// Log on and log off share the "FiscalLogInOut" format; the last adapter argument is
			// true for log on and false for log off.
			printDocument(
				new TAdapterFiscalLogInOut(
						shopInfo,
						short_name,
						name,
						true
				),
				"FiscalLogInOut"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}
	}

	@Override
	public void operatorLogOff(
			IFPOperator short_name,
			String name
	) throws EFiscalPrinterException {
		try {
			printDocument(
				new TAdapterFiscalLogInOut(
						shopInfo,
						short_name,
						name,
						false
				),
				"FiscalLogInOut"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}
	}

	@Override
	public void infoPrintItems(
			IShopInfo shop_info,
			IItemInfoPrinter.IItemPrintInfo[] items
	) throws EFiscalPrinterException {
		try {
			// Uses the shop_info argument, not the shopInfo field that other documents use.
			printDocument(
				new TAdapterFiscalItemsInfo(shop_info, items),
				"FiscalItemsInfo"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}
	}

	@Override
	public void printTotalCash() throws EFiscalPrinterException {
		// Nie obslugiwane
	}

	@Override
	public void paperFeed(int numberOfLinesToFeed) throws EFiscalPrinterException {
		// Nie obslugiwane
	}

	@Override
	public void displayMessage(String text, boolean addDelay) throws EFiscalPrinterException {
		// Nie obslugiwane
	}

	@Override
	public void cashIn(
			IFPOperator short_name,
			String name,
			INumber amount,
			String addLine1,
			String addLine2
	) throws EFiscalPrinterException {
		// Wraps the single amount in one PLN currency payment and hands it to the array overload,
		// so both cashIn forms print the same document.
		IFPCurrencyPayment currencyPayment = TFiscalPrinterFactory.createFPCurrencyPayment(
				"",
				"zł",
				"PLN",
				true,
				amount,
				TNumbersFactory.ONE,
				amount
		);
		cashIn(
				short_name,
				name,
				addLine1,
				addLine2,
				new IFPCurrencyPayment[]{currencyPayment}
		);
	}

	@Override
	public void cashOut(
			IFPOperator short_name,
			String name,
			INumber amount,
			String addLine1,
			String addLine2
	) throws EFiscalPrinterException {
		IFPCurrencyPayment currencyPayment = TFiscalPrinterFactory.createFPCurrencyPayment(
				"",
				"zł",
				"PLN",
				true,
				amount,
				TNumbersFactory.ONE,
				amount
		);
		// Same wrapping as cashIn with one amount, delegating to the cashOut array overload.
		cashOut(
				short_name,
				name,
				addLine1,
				addLine2,
				new IFPCurrencyPayment[]{currencyPayment}
		);
	}

	@Override
	public void cashIn(
			IFPOperator short_name,
			String name,
			String addLine1,
			String addLine2,
			IFPCurrencyPayment[] payments
	) throws EFiscalPrinterException {
		try {
			// The boolean true marks a cash-in; cashOut builds the same adapter with false and
			// uses the same format.
			printDocument(
				new TAdapterFiscalCashInOut(
						shopInfo,
						short_name,
						name,
						addLine1,
						addLine2,
						true,
						payments
				),
				"FiscalCashInOut"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}
	}

	@Override
	public void cashOut(
			IFPOperator short_name,
			String name,
			String addLine1,
			String addLine2,
			IFPCurrencyPayment[] payments
	) throws EFiscalPrinterException {
		try {
			printDocument(
				new TAdapterFiscalCashInOut(
						shopInfo,
						short_name,
						name,
						addLine1,
						addLine2,
						false,
						payments
				),
				"FiscalCashInOut"
			);
		} catch (ENotFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd wydruku na drukarce niefiskalnej", e);
		}
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException  { 
		// Nie obslugiwane 
	}

	@Override
	public void openDrawer() { 
		// The drawer can only be opened through the matrix printer; on the system path this call
		// does nothing.
		if (useMatrixPrinter) {
			printerMatrix.openDrawer();
		}
	}

	/**
	 * Uruchamia wydruk dokumentu według formatu o podanej nazwie
	 * 
	 * @param printData Dane do wydruku
	 * @param formatCode Nazwa formatu wydruku
	 * 
	 * @throws ENotFiscalPrinterException
	 */
	private void printDocument(
    		IDocumentPrintData printData,
    		String formatCode
    ) throws ENotFiscalPrinterException {
		// Central print step for every supported document; a missing format and a printing failure
		// both surface as ENotFiscalPrinterException, which callers turn into
		// EFiscalPrinterException.
		try {
			if (!useMatrixPrinter) {
				IDocumentFormat format = formatsSystem.get(formatCode);
				if (format == null) {
					// The message names the expected template file: "FiscalReceipt" is reported as
					// FiscalReceipt.xml here, and as TxtFiscalReceipt.xml on the matrix path.
					throw new ENotFiscalPrinterException("Brak formatu wydruku systemowego o nazwie: " + formatCode + ".xml");
				}
				// Prints one copy with both flags false, so page-width fitting is never requested
				// for these documents.
				printerSystem.printDocument(format, printData, 1, false, false);
			}
			else {
				TMatrixFormat format = formatsMatrix.get(formatCode);
				if (format == null) {
					throw new ENotFiscalPrinterException("Brak formatu wydruku tekstowego o nazwie: Txt" + formatCode + ".xml");
				}
				printerMatrix.printDocument(format, printData);
			}
		} catch (EDocumentPrintingException e) {
			// Keeps the original message and cause so the underlying printing error still reaches
			// the caller.
			throw new ENotFiscalPrinterException(e.getMessage(), e);
		}
	}
		
	/**
	 * TFPStatus
	 * 
	 * Wrapper zwracajacy status drukarki.
	 */
	private class TFPStatus implements IFPStatus {
	
		/**
		 * Every is-flag in this status returns false, marking its paired getter as carrying no
		 * device data; only getDeviceType gives a descriptive value.
		 */
		@Override
		public boolean isReceiptCount() { return false;	}

		@Override
		public int getReceiptCount() { return 0; }

		@Override
		public boolean isReportCount() { return false; }

		@Override
		public int getReportCount() { return 0; }

		@Override
		public boolean isTotalizers() { return false; }

		@Override
		public IFPTotalizer[] getTotalizers() { return new IFPTotalizer[0]; }

		@Override
		public boolean isCash() { return false; }

		@Override
		public INumber getCash() { return TNumbersFactory.ZERO; }

		@Override
		public boolean isWorkMode() { return false; }

		/**
		 * Training mode is reported, but isWorkMode is false, so this value carries no device
		 * data.
		 */
		@Override
		public FPWorkMode getWorkMode() { return FPWorkMode.TRAINING; }

		@Override
		public boolean isRAMClearCount() { return false; }

		@Override
		public int getRAMClearCount() { return 0; }

		@Override
		public boolean isUniqueNumber() { return false; }

		@Override
		public String getUniqueNumber() { return ""; }

		@Override
		public boolean isVersionInfo() { return false; }

		@Override
		public String getDeviceType() { return "Not fiscal printer"; }

		@Override
		public String getFirmwareVersion() { return ""; }
	}

	@Override
	public void printAddItemDiscount(
			IFPTransactionId trId,
			IFPItemDiscount[] items, 
			boolean isLastLine, 
			boolean isReceiptClosed
	) throws EFiscalPrinterException {
		// Matches isAdditionalDiscountAllowed returning false, so callers that check the flag do
		// not reach this exception.
		throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return false;
	}

	@Override
	public boolean isDiscountLinesCountLimited() {
		return false;
	}

	/**
	 * Coupon prints are accepted and silently ignored, unlike the other unsupported prints, which
	 * throw.
	 */
	@Override
	public void printCoupon(ICouponsPmtCoupon coupon, String cancelLine) throws ECouponsException {
	}

}
