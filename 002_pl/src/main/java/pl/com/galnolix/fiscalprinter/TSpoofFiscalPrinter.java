package pl.com.galnolix.fiscalprinter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorLocation;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Atrapa drukarki fiskalnej - zamiast drukowac wypisuje operacje na standardowe wyjscie.
 */
/* package */class TSpoofFiscalPrinter extends AFiscalPrinter implements IFiscalPrinter {

	private IFPTransactionId currentTransId = null;

	private class TLocFPStatus implements IFPStatus {

		TLocFPStatus(int receiptCount, int rm) {
		}

		TLocFPStatus() {
		}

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
			return new IFPTotalizer[] {};
		}

		@Override
		public boolean isTotalizersFV() {
			return false;
		}

		@Override
		public IFPTotalizer[] getTotalizersFV() {
			return new IFPTotalizer[] {};
		}

		@Override
		public boolean isCash() {
			return false;
		}

		@Override
		public INumber getCash() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public boolean isWorkMode() {
			return false;
		}

		@Override
		public FPWorkMode getWorkMode() {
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
			return "";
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

	private class TFPErrorDescription implements IFPErrorDescription {

		private FPErrorType type;
		private int errNo;
		private String message;
		private FPErrorLocation locLocation;

		TFPErrorDescription(FPErrorType t, int errNo, String msg) {
			type = t;
			this.errNo = errNo;
			message = new String(msg);
			locLocation = FPErrorLocation.UNKNOWN;
		}

		@Override
		public FPErrorType getType() {
			return type;
		}

		@Override
		public int getNativeErrorCode() {
			return errNo;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public String geLocalizedMessage() {
			return message;
		}

		@Override
		public FPErrorLocation getLocation() {
			return locLocation;
		}
	}

	private int receiptCount = 0;

	/* package */ TSpoofFiscalPrinter(ISIngleSectionConfigParams appConfig, ISIngleSectionConfigParams deviceConfig,
			IEventJournal eventJournal, ISerialPort serialPort, boolean debugEvtRW) {
		super(appConfig, deviceConfig, eventJournal, serialPort);
	}

	@Override
	public int getMaxLinesCount() {
		return 100;
	}
	
	public void openConnection() throws EFiscalPrinterException {
		try {
			writeLine("[OPEN CONNECTION]");
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	private void writeLine(String line) throws IOException {
		System.out.println(line);
	}

	@Override
	public void closeConnection() {
		try {
			writeLine("[CLOSE CONNECTION]");
		} catch (IOException exc) {
		}
	}

	@Override
	public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String posNo, String systemNo, boolean validate,
			IFPAirlineTicketInfo ati, String shopNo) throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[RECEIPT BEGIN] ";
			logStr += "Operator.FirstName: " + operator.getFirstName();
			logStr += ", Operator.FamilyName: " + operator.getFamilyName();
			logStr += ", Operator.Name: " + operator.getName();
			logStr += ", EcrNumber: " + posNo;
			logStr += ", SystemNumber: " + systemNo;
			logStr += ", ShopNumber: " + shopNo;
			if (ati != null) {
				logStr += ", StartingAirportCode: " + ati.getStartingAirportCode();
				logStr += ", DestinationAirportCode: " + ati.getDestinationAirportCode();
				logStr += ", FlightNumber: " + ati.getFlightLegs()[0].getFlightNo();
				logStr += ", BoardingPassNo: " + ati.getFlightLegs()[0].getBoardingPassNo();
				logStr += ", TicketNo: " + ati.getFlightLegs()[0].getTicketNo();
			}

			writeLine(logStr);

			currentTransId = new IFPTransactionId() {
			};

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		return currentTransId;
	}

	@Override
	public void endFiscalReceipt(IFPTransactionId transId, INumber systTransID, IFPDiscount discount,
			IFPPayment[] payment, IFPTransactionExtInfo[] transactionExtInfo) throws EFiscalPrinterException {

		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		if (currentTransId != transId) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		try {
			String logStr = "";

			logStr += "[RECEIPT END] ";
			logStr += "Discount type: ";
			switch (discount.getType()) {
			case NONE:
				logStr += "none";
				break;
			case RATE:
				logStr += " rate";
				break;
			case VALUE:
				logStr += "value";
				break;
			}
			logStr += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3);

			logStr += " Payment: ";

			for (int i = 0; i < payment.length; i++) {
				logStr += " Currency: " + payment[i].getCurrencyCode();
				logStr += ", Total: " + payment[i].getTotalInCurrency().toStringFormattedNoTrailingZeros(2);
				logStr += ", Change: " + payment[i].getChangeInCurrency().toStringFormattedNoTrailingZeros(2);
				logStr += ", Cash: " + payment[i].getCashInCurrency().toStringFormattedNoTrailingZeros(2);
				logStr += ", MoneyTransfer: " + payment[i].getMoneyTransferInCurrency().toStringFormattedNoTrailingZeros(2);
				logStr += ", Check: " + payment[i].getCheckInCurrency().toStringFormattedNoTrailingZeros(2);
				// bony
				String bonyStr = "";
				for (int j = 0; j < payment[i].getCouponDescription().length; j++) {
					bonyStr += payment[i].getCouponDescription()[j].getName();
					bonyStr += " - ";
					bonyStr += payment[i].getCouponDescription()[j].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
					bonyStr += ", ";
				}
				if (bonyStr.length() > 0) {
					logStr += Messages.getInstance().getString("TSpoofFiscalPrinter.,_Bony_") + bonyStr;
				}

				// karty
				String cardsStr = "";
				for (int j = 0; j < payment[i].getCardDescription().length; j++) {
					cardsStr += payment[i].getCardDescription()[j].getName();
					cardsStr += " - ";
					cardsStr += payment[i].getCardDescription()[j].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
					cardsStr += ", ";
				}
				if (cardsStr.length() > 0) {
					logStr += Messages.getInstance().getString("TSpoofFiscalPrinter.,_Karty_") + cardsStr;
				}
			}
			writeLine(logStr);

			logStr = "[RECEIPT EXT INFO] ";
			for (int i = 0; i < transactionExtInfo.length; i++) {
				switch (transactionExtInfo[i].getType()) {
				case CUSTOMER_CARD:
					logStr += Messages.getInstance().getString("TSpoofFiscalPrinter._Karta_")
							+ transactionExtInfo[i].getInfo();
					break;
				case LS_POINTS:
					logStr += " LS Pts:" + transactionExtInfo[i].getInfo();
					break;
				case LS_POINTS_TOTAL:
					logStr += " LS Tot Pts: " + transactionExtInfo[i].getInfo();
					break;
				case TRANSACTION_NUMBER:
					logStr += Messages.getInstance().getString("TSpoofFiscalPrinter._Trans_nr_")
							+ transactionExtInfo[i].getInfo();
					break;
				case NIP_NUMBER:
					logStr += " NIP: " + transactionExtInfo[i].getInfo();
					break;
				}
			}
			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		currentTransId = null;
	}

	@Override
	public void printRecItem(IFPTransactionId transId, String itemName, String lineAdditional, IFPVatRate vatRate,
			INumber quantity, INumber unitPrice, IFPDiscount discount, String[] pricingIndicators, String barcode,
			boolean quantityAsNumber) throws EFiscalPrinterException {

		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		if (currentTransId != transId) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		try {
			String logStr = "";

			logStr += "[RECEIPT ITEM] ";
			logStr += "ProductName: " + itemName;
			logStr += ", UnitName: " + lineAdditional;
			logStr += ", VatRate: " + (vatRate.isTaxFree() ? "zw" : vatRate.getValue().toStringFormattedNoTrailingZeros(2));
			logStr += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(4);
			logStr += ", Price: " + unitPrice.toStringFormattedNoTrailingZeros(4);
			logStr += ", Discount {type: ";
			switch (discount.getType()) {
			case NONE:
				logStr += "none";
				break;
			case RATE:
				logStr += " rate";
				break;
			case VALUE:
				logStr += "value";
				break;
			}

			logStr += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}";
			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void printRecPackage(IFPTransactionId transId, String itemName, INumber quantity, INumber unitPrice,
			IFPDiscount discount) throws EFiscalPrinterException {

		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		if (currentTransId != transId) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		try {
			String logStr = "";

			logStr += "[RECEIPT PACKAGE] ";
			logStr += "ProductName: " + itemName;
			logStr += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3);
			logStr += ", Price: " + unitPrice.toStringFormattedNoTrailingZeros(2);
			logStr += ", Discount {type: ";
			switch (discount.getType()) {
			case NONE:
				logStr += "none";
				break;
			case RATE:
				logStr += " rate";
				break;
			case VALUE:
				logStr += "value";
				break;
			}
			logStr += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}";
			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void stornoRecItem(IFPTransactionId transId, String itemName, String lineAdditional, IFPVatRate vatRate,
			INumber quantity, INumber unitPrice, IFPDiscount discount) throws EFiscalPrinterException {

		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		if (currentTransId != transId) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		try {
			String logStr = "";

			logStr += "[STORNO ITEM] ";
			logStr += "ProductName: " + itemName;
			logStr += ", UnitName: " + lineAdditional;
			logStr += ", VatRate: " + (vatRate.isTaxFree() ? "zw" : vatRate.getValue().toStringFormattedNoTrailingZeros(2));
			logStr += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3);
			logStr += ", Price: " + unitPrice.toStringFormattedNoTrailingZeros(2);
			logStr += ", Discount {type: ";
			switch (discount.getType()) {
			case NONE:
				logStr += "none";
				break;
			case RATE:
				logStr += " rate";
				break;
			case VALUE:
				logStr += "value";
				break;
			}
			logStr += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}";
			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void stornoRecPackage(IFPTransactionId transId, String itemName, INumber quantity, INumber unitPrice)
			throws EFiscalPrinterException {

		if (currentTransId == null) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Transakcja_nie_zostala_zainicjowana"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		if (currentTransId != transId) {
			throw new EFiscalPrinterException(Messages.getInstance()
					.getString("TSpoofFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"),
					new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		try {
			String logStr = "";

			logStr += "[STORNO PACKAGE] ";
			logStr += "ProductName: " + itemName;
			logStr += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3);
			logStr += ", Price: " + unitPrice.toStringFormattedNoTrailingZeros(2);
			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void cancelReceipt() throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[CANCEL RECEIPT]";

			writeLine(logStr);

			currentTransId = null;

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public boolean isInTransaction() throws EFiscalPrinterException {
		if (currentTransId != null)
			return true;
		return false;
	}

	@Override
	public void printDailyReport(IFPTotalizer[] singleTotalizers) throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[PRINT DAILY REPORT]";

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void printPeriodicReport(IDateTime start_date, IDateTime end_date, FPPeriodicReportType reportType)
			throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[PRINT PERIODIC REPORT] ";
			logStr += "Start date: " + start_date.toStringFormatted("dd.MM.yyyy");
			logStr += ", End date: " + end_date.toStringFormatted("dd.MM.yyyy");

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public IFPStatus getPrinterStatus(int statusFlag) throws EFiscalPrinterException {
		receiptCount++;
		// bit 1: zadanie licznika paragonow
		if ((statusFlag & 1) == 1) {
			return new TLocFPStatus(receiptCount, 0);
		} else
			return new TLocFPStatus();
	}

	@Override
	public void printCustomReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
		printShiftReportDef(def);
	}

	@Override
	public void operatorLogOn(IFPOperator operator, String ecrName) throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[OPERATOR LOGON] ";
			logStr += "Operator.Name: " + "\"" + operator.getName() + "\"; ";
			logStr += "Operator.FamilyName: " + "\"" + operator.getFamilyName() + "\"; ";
			logStr += "Operator.FirstName: " + "\"" + operator.getFirstName() + "\"; ";
			logStr += ", EcrNumber: " + "\"" + ecrName + "\"";

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void operatorLogOff(IFPOperator operator, String ecrName) throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[OPERATOR LOGOFF] ";
			logStr += "Operator: " + "\"" + operator.getName() + "\"; ";
			logStr += ", EcrNumber: " + ecrName;

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
		return TDateTimeFactory.createDateTime();
	}

	@Override
	public void printTotalCash() throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[PRINT TOTAL CASH]";

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void openDrawer() {
		try {
			String logStr = "";

			logStr += "[OPEN DRAWER]";

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public void paperFeed(int newLinesCount) throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[PAPER FEED] ";
			logStr += "Count: " + newLinesCount;

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void displayMessage(String text, boolean errorMessage) throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[DISPLAY MESSAGE] ";
			logStr += "Operator only: " + (errorMessage ? "true" : "false");
			logStr += ", Message: " + text;

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void cashIn(IFPOperator operator, String posAddress, INumber cash, String description, String customerTaxNo)
			throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[CASH IN] ";
			logStr += "Operator : " + operator.getName();
			logStr += ", ECR number: " + posAddress;
			logStr += ", Value: " + cash.toStringFormattedNoTrailingZeros(2);
			logStr += ", Customer name: " + description;
			logStr += ", Comment: " + customerTaxNo;

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void cashOut(IFPOperator operator, String posAddress, INumber cash, String description, String customerTaxNo)
			throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[CASH OUT] ";
			logStr += "Operator : " + operator.getName();
			logStr += ", ECR number: " + posAddress;
			logStr += ", Value: " + cash.toStringFormattedNoTrailingZeros(2);
			logStr += ", Customer name: " + description;
			logStr += ", Comment: " + customerTaxNo;

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException {
		try {
			String logStr = "";

			logStr += "[PRINT SUBTOTAL]";

			writeLine(logStr);

		} catch (UnsupportedEncodingException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), new TFPErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void initialize() throws EFiscalPrinterException {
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
	public boolean isSpoofFiscalPrinter() {
		return true;
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean merchantCopy)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[printRTAS() - Receipt Transaction Approval Signature]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean merchantCopy)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[printRTAP() - Receipt Transaction Approval PIN]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean merchantCopy)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[printRTAN() - Receipt Transaction No Approval ]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean merchantCopy)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[printRTD() - Receipt Transaction Decline]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean merchantCopy)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[printRTE() - Receipt Transaction Error]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean merchantCopy)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[printRTC() - Receipt Transaction Cacelled]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean isReprint)
			throws EPrepaidPrinterException {
        try {
			String s = "[PRINT PREPAID] ";
			s += "PID: " + data.getPID() + ", ";
			s += "UID: " + data.getUID() + ", ";
			s += "PosNo: " + data.getPOSNumber() + ", ";
			s += "Cashier: " + data.getCashierName() + ", ";
			s += "Code: " + data.getCode() + ", ";
			s += "Instructions: " + data.getInstructions() + ", ";
			s += "PacketNo: " + data.getPacketNo() + ", ";
			s += "PhoneNo: " + data.getPhoneNo() + ", ";
			s += "SerialNo: " + data.getSerialNo() + ", ";
			s += "Value: " + data.getValue();
			writeLine(s);
        } catch (IOException exc) {
            throw new EPrepaidPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printBill(IBillPrintableData data, boolean isReprint)
			throws EPrepaidPrinterException {
        try {
			String s = "[PRINT BILL (prepaid)] ";
			s += "HeaderType: " + data.getHeaderType().toString() + ", ";
			s += "CashierName: " + data.getCashierName() + ", ";
			s += "POSNumber: " + data.getPOSNumber() + ", ";
			s += "ProductName: " + data.getProductName() + ", ";
			s += "TransactionId: " + data.getTransactionNo() + ", ";
			s += "ValOriginalAmount: " + data.getValOriginalAmount() + ", ";
			s += "ValAmount: " + data.getValTotal() + ", ";
			s += "ValComission: " + data.getValCommission() + ", ";
			s += "ValInterest: " + data.getValInterest() + ", ";
			writeLine(s);
        } catch (IOException exc) {
            throw new EPrepaidPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	protected String convertPl(String s) {
		return s;
	}

	@Override
	protected char vatLetter(IFPVatRate vatRate)
			throws EFiscalPrinterException {
		return '\u0000';
	}

	@Override
	protected void setPrinterRTC(GregorianCalendar gregorianCalendar)
			throws EFiscalPrinterException {
	}

	@Override
	public void freePrinter(boolean xReport, boolean totalReport,
			String date)
			throws ECardPaymentPrinterException {
        try {
			writeLine("[freePrinter(" + xReport + ")]");
		} catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
		}
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef data) throws EFiscalPrinterException {
		printShiftReportDef(data);
	}

	private void printShiftReportDef(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
		try {
			writeLine("[CASH STATUS REPORT]");
		    writeLine("getECRNumber()                                     " + def.getECRNumber());
		    writeLine("getOperator().getName()                            " + def.getOperator().getName());
		    writeLine("getShiftBeginTime()                                " + def.getShiftBeginTime().toString());
		    writeLine("getShiftEndTime()                                  " + def.getShiftEndTime().toString());
			writeLine("getTotalReceiptCount()                             " + def.getTotalReceiptCount());
			writeLine("getTotalCanceledReceiptCount()                     " + def.getTotalCanceledReceiptCount());
			writeLine("getTotalStornoCount()                              " + def.getTotalStornoCount());
			writeLine("getTotalReceiptItemsCount()                        " + def.getTotalReceiptItemsCount());
			writeLine("getReceiptWithDiscountCount()                      " + def.getReceiptWithDiscountCount());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalCash()_(stan_gotowki_w_kasie)_") + def.getTotalCash());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalChange()_(suma_wydanych_reszt)_") + def.getTotalChange());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalCashIn()_(wplaty)_") + def.getTotalCashIn());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalCashOut()_(wyplaty)_") + def.getTotalCashOut());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalDeposit()_(suma_kaucji_sprzedanych)_") + def.getTotalDeposit());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalDepositReturned()_(suma_kaucji_zwroconych)_") + def.getTotalDepositReturned());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalIncome()_(laczny_przychod_gotowki)_") + def.getTotalIncome());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalOutcome()_(laczny_rozchod_gotowki)_") + def.getTotalOutcome());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalCashInForBill()_(gotowka_za_rachunki)_") + def.getTotalCashInForBill());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalPrepaid()_(sprzedaz_prepaidow)_") + def.getTotalPrepaid());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalBill()_(przychod_za_rachunki)_") + def.getTotalBill());
			writeLine("               (przych\u00F3d za rachunki zwyk\u0142e)       " + def.getTotalBillTypeBill());
			writeLine("               (przych\u00F3d za do\u0142adowania energ)     " + def.getTotalBillTypeEnergy());
			writeLine("               (przych\u00F3d za rachunki NRB)          " + def.getTotalBillTypeNrb());
			writeLine("               (przych\u00F3d za rachunki PaySafeCard)  " + def.getTotalBillTypePaySafe());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalCashSale()_(przychod_gotowka_ze_sprzedazy)_") + def.getTotalCashSale());
			writeLine(Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalSale()_(przychod_ze_sprzedazy)_") + def.getTotalSale());
			writeLine("");
			writeLine("getPaymentInfo()[i]:");
			String lineSeprarator = System.getProperty("line.separator");
			for (int i = 0; i < def.getPaymentInfo().length; i++) {
				String s = "   [" + i + "]" + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getCurrencyCode()_(kod_waluty)_") + def.getPaymentInfo()[i].getCurrencyCode() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getTotalInCurrency()_(stan_kasy_w_walucie)_") + def.getPaymentInfo()[i].getTotalInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getChangeInCurrency()_(wartosc_reszt_w_walucie)_") + def.getPaymentInfo()[i].getChangeInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getCashInCurrency()_(stan_gotowki_w_walucie)_") + def.getPaymentInfo()[i].getCashInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getMoneyTransferInCurrency()_(stan_przelewow_w_walucie)_") + def.getPaymentInfo()[i].getMoneyTransferInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getCardInCurrency()_(stan_kart_w_walucie)_") + def.getPaymentInfo()[i].getCardInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getCouponInCurrency()_(stan_bonow_w_walucie)_") + def.getPaymentInfo()[i].getCouponInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getCheckInCurrency()_(stan_czekow_w_walucie)_") + def.getPaymentInfo()[i].getCheckInCurrency() + lineSeprarator;
				s += Messages.getInstance().getString("TSpoofFiscalPrinter.getCreditInCurrency()_(stan_kart_2_w_walucie)_") + def.getPaymentInfo()[i].getCreditInCurrency() + lineSeprarator;
				writeLine(s);
			}
		} catch (IOException exc) {
            throw new EFiscalPrinterException(exc.getMessage(), exc);
		}
		
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String posNo, String vatInvoiceNumber, IShopInfo buyerInfo, String subject1, String subject2, IDateTime dataSale, String cashRegisterInfo, String info, String currentPOSInfo, String info2, String financialInfo, String info3) throws EFiscalPrinterException {
		try {
			writeLine("[VAT INVOICE BEGIN]");
        } catch (IOException exc) {
            throw new EFiscalPrinterException(exc.getMessage(), exc);
        }
		currentTransId = new IFPTransactionId() {};
		return currentTransId;
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId transId, String itemName, String barcode, IFPVatRate vatRate,
			INumber quantity, INumber unitNetPrice, IFPDiscount discount, String[] pricingIndicators,
			String additionalText) throws EFiscalPrinterException {
		try {
			writeLine("[VAT INVOICE PRINT ITEM]");
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), exc);
		}
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId transId, INumber systTransID, IFPDiscount discount, IFPPayment[] payment,
			IFPTransactionExtInfo[] transactionExtInfo) throws EFiscalPrinterException {
		currentTransId = null;
		try {
			writeLine("[VAT INVOICE END]");
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), exc);
		}
	}

	@Override
	public boolean isVatInvoiceSupported() {
		return false;
	}

	@Override
	public void infoPrintItems(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] items)
			throws EFiscalPrinterException {
		try {
			writeLine("[PRINT ITEM INFO]");
			for (IItemInfoPrinter.IItemPrintInfo item : items) {
				writeLine(TTools.strMinMax("", 50, 50, '-'));
				writeLine(item.getName());
				writeLine(item.getBarcode());
				String[] lines = TTools.wrapWordsToStrings(item.getDescription(), 50);
				for (String line : lines) {
					writeLine(line);
				}
			}
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), exc);
		}
	}

	@Override
	public void printAddItemDiscount(IFPTransactionId transId, IFPItemDiscount[] itemsDiscount,
			boolean addPrintCuttPageMarksToTxt, boolean addBuzzer) throws EFiscalPrinterException {
		try {
			for (int i = 0; i < itemsDiscount.length; i++) {
				writeLine("[PRINT ADDITIONAL ITEM DISCOUNT]");
				writeLine(String.format("- itemName:    %s", itemsDiscount[i].getName()));
				writeLine(String.format("- value:       %s", itemsDiscount[i].getValue().toString()));
				writeLine(String.format("- description: %s", itemsDiscount[i].getDescription()));
			}
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), exc);
		}
		
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return true;
	}

	@Override
	public boolean isDiscountLinesCountLimited() {
		return true;
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon coupon, String headerInfo) throws ECouponsException {
		try {
			String validFrom = "";
			String validTo = "";
			if (coupon.getValidFrom() != null) {
				validFrom = coupon.getValidFrom().toStringFormatted("dd.MM.yyyy");
			}
			if (coupon.getValidTo() != null) {
				validTo = coupon.getValidTo().toStringFormatted("dd.MM.yyyy");
			}
			writeLine("[PRINT COUPON] -> " + coupon.getBarcode() + Messages.getInstance().getString("TSpoofFiscalPrinter._kwota_") + coupon.getAmount() + Messages.getInstance().getString("TSpoofFiscalPrinter._data_od_") + validFrom + Messages.getInstance().getString("TSpoofFiscalPrinter._data_do_") + validTo);
		} catch (IOException exc) {
            throw new ECouponsException(exc.getMessage(), exc, false);
		}
	}

	@Override
	public boolean isCouponPrinterAvailable() {
		return true;
	}

	@Override
	public boolean checkRecItem(String itemName, IFPVatRate vatRate) throws EFiscalPrinterException {
		return true;
	}

    @Override
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData report, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
        try {
			writeLine("[printCardPaymentDailyReport() - Card Payment Daily Report]");
        } catch (IOException exc) {
            throw new ECardPaymentPrinterException(exc.getMessage(), exc);
        }
    }

	@Override
	public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException {
		try {
			writeLine("[PRELIMINARY BILL]");
		} catch (IOException exc) {
			throw new EFiscalPrinterException(exc.getMessage(), exc);
		}
	}

	@Override
	public void vatInvoice(IInvoiceData invoiceData, IFPPayment[] payement, boolean bOriginal)
			throws EFiscalPrinterException {
		String s = new String();
		try {
			writeLine(TTools.strCenter(convertPl("FAKTURA VAT"), 38, ' '));
			if (invoiceData.isDuplicate()) {
				writeLine(TTools.strCenter(convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), 38, ' '));
			}
			writeLine("");
			writeLine(convertPl("Numer dokumentu: ") + invoiceData.getDocumentNumber());
			if (invoiceData.getDocumentDate() != null) {
				writeLine(convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"));
			}
			if (invoiceData.getDocumentDateOfSale() != null) {
				writeLine(convertPl("Data dokonania dostawy"));
				writeLine(convertPl("lub wykonania us\u0142ugi: ") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"));
			}
			writeLine(convertPl("Numer kasy: ") + invoiceData.getPosName());
			if (invoiceData.getBaseReceiptDocumentNumber() != null && !invoiceData.getBaseReceiptDocumentNumber().isEmpty()) {
				writeLine(convertPl("Numer systemowy: ") + invoiceData.getBaseReceiptDocumentNumber());
			}
			writeLine("");
			if (bOriginal) {
				writeLine(TTools.strCenter(convertPl("KOPIA"), 38, ' '));
			}
			else {
				writeLine(TTools.strCenter(convertPl("ORYGINA\u0141"), 38, ' '));
			}
			writeLine("");
			writeLine(convertPl("--------------------------------------"));
			writeLine(convertPl("Sprzedawca:"));
			writeLine(convertPl(invoiceData.getShopInfo().getName()));
			writeLine(convertPl(invoiceData.getShopInfo().getStreet()));
			writeLine(convertPl(invoiceData.getShopInfo().getMiastoPoczta()));
			writeLine(convertPl("NIP: " + invoiceData.getShopInfo().getNip()));
			writeLine(convertPl("Nr konta:" + invoiceData.getShopInfo().getBankAccount()));
			writeLine(convertPl("--------------------------------------"));
			writeLine(convertPl("Nabywca:"));
			String[] customerNames = TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(), 38);
			for (int i = 0; i < customerNames.length; i++) {
				writeLine(convertPl(customerNames[i]));
			}
			writeLine(convertPl(invoiceData.getCustomerInfo().getStreet()));
			writeLine(convertPl(invoiceData.getCustomerInfo().getMiastoPoczta()));
			if (invoiceData.getCustomerInfo().getDriveName() != null && !invoiceData.getCustomerInfo().getDriveName().isEmpty()) {
				writeLine(convertPl("Kierowca: " + invoiceData.getCustomerInfo().getDriveName()));
			}
			if (invoiceData.getCustomerInfo().getRegistrationNumber() != null && !invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty()) {
				writeLine(convertPl("Numer rejestracyjny: " + invoiceData.getCustomerInfo().getRegistrationNumber()));
			}
			if (invoiceData.getCustomerInfo().getMeterInfo() != null && !invoiceData.getCustomerInfo().getMeterInfo().isEmpty()) {
				writeLine(convertPl("Stan licznika: " + invoiceData.getCustomerInfo().getMeterInfo()));
			}
			if (invoiceData.getCustomerInfo().getCarType() != null && !invoiceData.getCustomerInfo().getCarType().isEmpty()) {
				writeLine(convertPl("Typ samochodu: " + invoiceData.getCustomerInfo().getCarType()));
			}
			if (invoiceData.getCustomerInfo().getComment() != null && !invoiceData.getCustomerInfo().getComment().isEmpty()) {
				writeLine(convertPl("Uwagi: " + invoiceData.getCustomerInfo().getComment()));
			}
			writeLine(convertPl("NIP: " + invoiceData.getCustomerInfo().getNip()));

			if (invoiceData.getTaxPayerInfo() != null) {
				writeLine(convertPl("--------------------------------------"));
				writeLine(convertPl("P\u0142atnik:"));
				String[] payersNames = TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), 38);
				for (int i = 0; i < payersNames.length; i++) {
					writeLine(convertPl(payersNames[i]));
				}
				writeLine(convertPl(invoiceData.getTaxPayerInfo().getStreet()));
				writeLine(convertPl(invoiceData.getTaxPayerInfo().getMiastoPoczta()));
				writeLine(convertPl("NIP: " + invoiceData.getTaxPayerInfo().getNip()));
			}
			
			writeLine(convertPl("--------------------------------------"));
			if (invoiceData.isSourceRetailValueBrutto()) {
				writeLine(convertPl("Nazwa        Ilo\u015b\u0107*Cena Jedn. Brutto  "));
			}
			else {
				writeLine(convertPl("Nazwa        Ilo\u015b\u0107*Cena Jedn. Netto   "));
			}
			writeLine(convertPl(" Wart.Netto Stawka Podatek Wart.Brutto"));
			writeLine(convertPl("--------------------------------------"));
			for (IInvoiceData.IInvoiceVATItem item : invoiceData.getItems()) {
				if (item.getDiscountValue().isZero() || !cfgPrintLineDiscount) {
					s = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					s += TTools.strPadRight(item.getQuantity().toStringFormatted("0.000"), 7,
							' ');
					s += "*";
					if (invoiceData.isSourceRetailValueBrutto()) {
						s += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8,
								8, ' ');
					}
					else {
						s += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8,
								8, ' ');
					}
					writeLine(convertPl(s));
				}
				else {
					s = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					s += TTools.strPadRight(item.getQuantity().toStringFormatted("0.000"), 7,
							' ');
					s += "*";
					if (invoiceData.isSourceRetailValueBrutto()) {
						s += TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"), 12, 12, ' ');
					}
					else {
						s += TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"), 12, 12, ' ');
					}
					writeLine(convertPl(s));
					if (item.getDiscountValue().isPositive()) {
						writeLine(convertPl(TTools.strMinMax("Rabat:", 24, 24, ' ') + TTools.strMinMax(
								item.getDiscountValue().negate()
										.toStringFormatted("0.00"),
								12, 12, ' ')));
					}
					else {
			            if (cfgPrintNarzut) {
							writeLine(convertPl(TTools.strMinMax("Narzut:", 24, 24, ' ') + TTools.strMinMax(
									item.getDiscountValue().negate()
											.toStringFormatted("0.00"),
									12, 12, ' ')));
			            }
					}
				}
				s = "  " + TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 9,
						9, ' ');
				s += TTools.strPadRight(item.getVatRate(), 3, ' ');
				s += "%";
				s += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8,
						' ');
				s += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 15,
						' ');
				writeLine(convertPl(s));
			}
			writeLine(convertPl("--------------------------------------"));
			writeLine(convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"));
			writeLine(convertPl("--------------------------------------"));
			for (int i = 0; i < invoiceData.getVatInfo().length; i++) {
				ISingleVatRateInfo info = invoiceData.getVatInfo()[i];

				s = TTools.strMinMax(info.getVatRate().getName() + "%", 3, 3, ' ');
				s += TTools.strPadRight(info.getNetto().toStringFormatted("0.00"), 12, ' ');
				s += TTools.strPadRight(info.getVat().toStringFormatted("0.00"), 11, ' ');
				s += TTools.strPadRight(info.getBrutto().toStringFormatted("0.00"), 12, ' ');
				writeLine(convertPl(s));
			}
			s = "   ";
			s += TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12,
					' ');
			s += TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"), 11,
					' ');
			s += TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 12,
					' ');
			writeLine(convertPl(s));
			writeLine(convertPl("--------------------------------------"));

			s = invoiceData.getTotal().toStringFormatted("0.00");
			writeLine(TTools.strMinMax("Razem: ", 38 - s.length(), 38 - s.length(), ' ')
					+ s);
			if (!invoiceData.getPackagesReturnedAmount().isZero()
					|| !invoiceData.getPackagesSoldAmount().isZero()) {
				writeLine("");
				writeLine(convertPl("        Opakowania zwrotne            "));
				writeLine(convertPl("--------------------------------------"));
				if (!invoiceData.getPackagesReturnedAmount().isZero()) {
					for (IInvoiceData.IVatInvoicePackageItem item : invoiceData.getPackagesReturned()) {
						s = "Zwrot ";
						s += TTools.strMinMax(item.getProductName(), 12, 12, ' ');
						s += TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"),
								4, ' ');
						s += "*";
						s += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7,
								' ');
						s += TTools.strPadRight(item.getAmount().negate().toStringFormatted("0.00"),
								8, ' ');
						writeLine(convertPl(s));
					}
				}
				if (!invoiceData.getPackagesSoldAmount().isZero()) {
					for (IInvoiceData.IVatInvoicePackageItem item : invoiceData.getPackagesSold()) {
						s = "Sprz. ";
						s += TTools.strMinMax(item.getProductName(), 12, 12, ' ');
						s += TTools.strPadRight(item.getQuantity().toStringFormatted("0"), 4, ' ');
						s += "*";
						s += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7,
								' ');
						s += TTools.strPadRight(item.getAmount().toStringFormatted("0.00"), 8,
								' ');
						writeLine(convertPl(s));
					}
				}
				s = invoiceData.getTotalPackages().toStringFormatted("0.00");
				writeLine(convertPl(TTools.strMinMax("Razem: ",
						38 - s.length(), 38 - s.length(), ' ') + s));
				writeLine(convertPl("--------------------------------------"));
			}
			writeLine("");
			s = invoiceData.getValueToPay().toStringFormatted("0.00");
			writeLine(convertPl(TTools.strMinMax("Do zap\u0142aty: ",
					38 - s.length(), 38 - s.length(), ' ') + s));
			writeLine(convertPl("S\u0142ownie:"));
			writeLine(convertPl(TTools.strMax(TNumbersFactory.numberToText(invoiceData.getValueToPay()), 38)));
			writeLine("");
			if (!invoiceData.getTotalDiscount().isZero()) {
				s = invoiceData.getTotalDiscount().toStringFormatted("0.00");
				String _s2 = "";
				if (invoiceData.getTotalDiscount().isPositive()) {
					_s2 = TTools.strMinMax("Rabat: ", 38 - s.length(), 38 - s.length(), ' ')
							+ s;
				}
				else {
					_s2 = TTools.strMinMax("Narzut: ", 38 - s.length(), 38 - s.length(), ' ')
							+ s;
				}

				writeLine(_s2);
			}

			if (invoiceData.getPaymentDate() != null) {
				if (invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)) {
					s = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					writeLine(convertPl(TTools.strMinMax("P\u0142atne w dniu: ", 38 - s.length(),
							38 - s.length(), ' ') + s));
				}
				else {
					s = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					writeLine(convertPl(TTools.strMinMax("P\u0142atne w terminie: ",
							38 - s.length(), 38 - s.length(), ' ') + s));
				}
			}

			s = invoiceData.getValuePaid().toStringFormatted("0.00");
			writeLine(convertPl(TTools.strMinMax("Zap\u0142acono: ", 38 - s.length(),
					38 - s.length(), ' ') + s));
			writeLine(convertPl("Forma p\u0142atno\u015bci:"));
			String[] paymentMethods = TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), 38);
			for (String line : paymentMethods) {
				writeLine(convertPl(line));
			}
			writeLine("");
			
			if (cfgIsVatInvoiceSignature) {
				writeLine(convertPl(TTools.strCenter(invoiceData.getCashierName(), 38, ' ')));
				writeLine("");
				writeLine("");
				writeLine(convertPl("  ..................................  "));
				writeLine(convertPl("     imi\u0119, nazwisko, podpis osoby     "));
				writeLine(convertPl(" upowa\u017cnionej do wystaw. faktury VAT  "));
				writeLine("");
				writeLine("");
				writeLine(convertPl("  ..................................  "));
				writeLine(convertPl("     imi\u0119, nazwisko, podpis osoby     "));
				writeLine(convertPl(" upowa\u017cnionej do odbioru faktury VAT  "));
			}
		} catch (IOException exception) {
			throw new EFiscalPrinterException("B\u0142\u0105d podczas wydruku faktury", exception);
		}
	}

	@Override
	public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {
		try {
			writeLine("");
			writeLine("POTWIERDZENIE WYDANIA KARTY");
			writeLine("NR: " + data.getCardNumber());
			writeLine(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"));
			writeLine("");
			String[] headerLines = TTools.wrapWordsToStrings(data.getHeader(), 38);
			if (headerLines.length > 0) {
				for (String line : headerLines) {
					writeLine(line);
				}	
				writeLine("");
			}
			String[] contentLines = TTools.wrapWordsToStrings(data.getContent(), 38);
			if (contentLines.length > 0) {
				for (String line : contentLines) {
					writeLine(line);
				}	
				writeLine("");
			}
			String[] footerLines = TTools.wrapWordsToStrings(data.getFooter(), 38);
			if (footerLines.length > 0) {
				for (String line : footerLines) {
					writeLine(line);
				}	
				writeLine("");
			}
		} catch (IOException e) {
			throw new EConfirmationException(e.getMessage());
		}
	}

	@Override
	public void printEVoucher(String[] header, String content) throws EPrepaidPrinterException {
		try {
			for (String line : header) {
				writeLine(line);
			}
		} catch (IOException e) {
			throw new EPrepaidPrinterException(e.getMessage());
		}
	}

	@Override
	public void printCardPaymentDocument(String[] header, String content) throws ECardPaymentPrinterException {
		try {
			for (String line : header) {
				writeLine(line);
			}
		} catch (IOException e) {
			throw new ECardPaymentPrinterException(e.getMessage());
		}
	}

	@Override
	public void printDocument(String[] header, String content) throws EFiscalPrinterException {
		try {
			for (String line : header) {
				if (line.length() <= getPrintDocumentLineSize()) {
					writeLine(line);
				} else {
					String[] lines = TTools.split(line, getPrintDocumentLineSize());
					for (String subline : lines) {
						writeLine(subline);
					}
				}
			}
		} catch (IOException e) {
			throw new EFiscalPrinterException(e.getMessage());
		}
	}

	@Override
	public int getPrintDocumentLineSize() {
		return 26;
	}
}
