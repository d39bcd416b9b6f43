/*
 * Drives a fiscal receipt printer over a serial port by building escape-sequence command strings,
 * adding a checksum with calculateChecksum and sending them through the superclass's send methods.
 * localPrintRecItem sends item lines one at a time and keeps the running total and totalDiscount
 * fields up to date. endFiscalReceipt later reads those fields, together with packagesSold and
 * packagesReturned, to build the single closing command, and createAdditionalLines also reads
 * totalDiscount. readStatus parses the printer's status line into the shared status object, and
 * vatLetter uses that object's ptu array to map VAT rates to letters. Card, prepaid and bill
 * confirmations are made of printExStart, printExLine and printExStop calls on numbered formats,
 * and getSuplementaryMessage turns printer error codes into localized texts.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reuses the superclass's communication, receipt state and formatting helpers. It overrides the
 * capability flags, the item, package and closing commands, status parsing and the confirmation
 * printouts to match this printer's command set.
 */
class TFiscalPrinterEmarPrinto57T extends TFiscalPrinterDuoPro310 implements
		IFiscalPrinter {

	public TFiscalPrinterEmarPrinto57T(ISIngleSectionConfigParams cfgSection,
			ISIngleSectionConfigParams fCfg, IEventJournal eventJournal,
			ISerialPort serialPort) throws EFiscalPrinterException {
		// All setup is done by the superclass constructor; this class adds no fields of its own to
		// initialize.
		super(cfgSection, fCfg, eventJournal, serialPort);

	}

	/**
	 * Each of the five capability overrides below returns a constant. Together they report that
	 * deposits and returned deposits may appear on the first line, that a deposit may be the only
	 * item, that cash is calculated, and that package quantities may not be fractional.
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
		return true;
	}

	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return true;
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return false;
	}

	@Override
	public void initialize() throws EFiscalPrinterException {
		// The superclass initialization runs first, then one further checksummed command is sent
		// through sendOnly rather than sendAndCheck.
		super.initialize();

		sendOnly(calculateChecksum("\33P0$r"));
	}

	/**
	 * Sends one sale or voided line and updates the running totals. The net price, the net value
	 * and the discount amount discValue are worked out in one of two ways, chosen by
	 * cfgPrintLineDiscount. The same flag, together with the discount itself, decides which of the
	 * two command forms is sent.
	 */
	@Override
	protected void localPrintRecItem(IFPTransactionId transactionId,
			String description, String additionalInfo, IFPVatRate vatRate,
			INumber quantity, INumber price, IFPDiscount discount,
			boolean isVoid, boolean incStorno)
			throws EFiscalPrinterException {

		String itemDescription = "";
		String itemDiscountDescription = "";

		INumber itemPrice = TNumbersFactory.ZERO;
		INumber itemQuantity = TNumbersFactory.ZERO;

		// The transaction id is validated before any command is built, so anything thrown here
		// stops the method before a line reaches the printer.
		throwBadReceiptId(transactionId);
		String cmd;

		itemDescription = formatItemName(description, vatRate, 1, 40, ' ');
		INumber netPrice = price;
		INumber netValue;
		INumber discValue;
		// When line discounts are printed, the printer gets the undiscounted price and value and
		// the discount separately. Example: quantity 3, price 2.50 and a 10% discount give
		// netValue 7.50, and if calculateItemValue returns 6.75, discValue is 0.75.
		if (cfgPrintLineDiscount) {

			netPrice = price;
			netValue = quantity.multiply(price).round(2);
			discValue = quantity.multiply(price).round(2).subtract(calculateItemValue(quantity, price,
					discount, getRecItemRoundupMethod()));

		} else {
			// Otherwise the discount is folded into the line. netValue is the discounted value,
			// and for a non-zero discount netPrice is that value divided by the quantity to two
			// places. discValue is the original value minus quantity times that net price.
			// Example: quantity 3, price 2.50 and discounted value 6.75 give netPrice 2.25 and
			// discValue 7.50 - 6.75 = 0.75.
			netValue = calculateItemValue(quantity, price,
					discount, getRecItemRoundupMethod());
			if (discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero()) {
				netPrice = netValue.divideStd(quantity, 2);
			}
			discValue = quantity.multiply(price).round(2)
					.subtract(quantity.multiply(netPrice).round(2));
		}

		
		// The long form with discount fields is used only when line discounts are printed, the
		// discount has a type, its value is non-zero and the computed discValue is non-zero as
		// well. Every other case uses the short form below.
		if (cfgPrintLineDiscount && discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero() && !discValue.isZero()) {
			// Per-item discount code: 2 for a positive percentage and 4 for a negative one, 1 for
			// a positive amount and 3 for a negative one. NONE cannot reach this switch because
			// the check above excludes it.
			int typeOfValueOfDisc = 0;
			switch (discount.getType()) {
			case NONE:
				break;
			case RATE:
				if (discount.getValue().signum() > 0)
					typeOfValueOfDisc = 2;
				else
					typeOfValueOfDisc = 4;
				
				break;
			case VALUE:
				if (discount.getValue().signum() > 0)
					typeOfValueOfDisc = 1;
				else
					typeOfValueOfDisc = 3;
				break;
			default:
				break;
			}
			
			// The discount name is cut to 20 characters. When it is empty, the third header
			// parameter is 0 instead of 16 and the trailing text field is empty.
			String additionalInfoString = TTools.strMax(discount.getName(), 20);
			
			// Voided lines are sent with line number 0 instead of lineNo. The discount value is
			// always sent as a positive number, with a negative value negated, because its sign is
			// already carried by typeOfValueOfDisc.
			cmd = String
					.format("\33P%d;%d;%d$l%s\r%s\r%c/%s/%s/%s/%s\r",
							isVoid ? 0 : lineNo, typeOfValueOfDisc, (additionalInfoString.isEmpty() ? 0 : 16), 
							itemDescription,
							quantity.toStringFormatted("0.000"),
							vatLetter(vatRate),
							netPrice.toStringFormatted("0.00"),
							netValue.toStringFormatted("0.00"),
							(discount.getValue().signum() < 0) ? 
								discount.getValue().negate().toStringFormatted("0.00")
									: discount.getValue().toStringFormatted("0.00"),
							convertPl(additionalInfoString)
							);
		} else {
			// The short form carries only the name, the quantity to three decimals, the VAT
			// letter, the net price and the net value. On the folded-discount path, netPrice
			// already includes the discount.
			cmd = String
					.format("\33P%d$l%s\r%s\r%c/%s/%s/", isVoid ? 0
							: lineNo, itemDescription, 
							quantity.toStringFormatted("0.000"), 
							vatLetter(vatRate),
							netPrice.toStringFormatted("0.00"),
							netValue.toStringFormatted("0.00"));

		}
		// lineNo advances for voided lines too, and it advances before the send, so it has already
		// moved on if sendAndCheck throws.
		lineNo++;
		sendAndCheck(calculateChecksum(cmd), 4000);

	
		// The totals always use the discounted value from calculateItemValue, whichever form was
		// printed. A void subtracts exactly what a sale adds, and its discValue too, so
		// totalDiscount stays consistent with the lines for createAdditionalLines.
		if (isVoid) {
			total = total.subtract(calculateItemValue(quantity, price, discount,
					getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(discValue);
		} else {
			total = total.add(calculateItemValue(quantity, price, discount,
					getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(discValue);
		}

	}

	/**
	 * Closes the receipt with a single command carrying the payment split, a receipt-level
	 * discount, the package sums and up to five extra lines. The receipt total that is sent is the
	 * driver's own figure: the item total plus packages sold minus packages returned. The caller's
	 * receiptTotal is only written to the debug log.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId transactionId,
			INumber receiptTotal, IFPDiscount discount, IFPPayment[] pays,
			IFPTransactionExtInfo[] exInfo) throws EFiscalPrinterException {

		int recLines = 0;
		// There are six slots, but recLines is capped at 5 and the command has exactly five line
		// fields, so at most five are sent.
		String[] recordingLines = { "", "", "", "", "", "" };
		INumber cash = TNumbersFactory.createNumber(0);
		INumber card = TNumbersFactory.createNumber(0);
		INumber check = TNumbersFactory.createNumber(0);
		INumber coupon = TNumbersFactory.createNumber(0);
		INumber change = TNumbersFactory.createNumber(0);
		String cardCode = "";
		String checkNumber = "";
		String checkerNo = "";
		INumber rabatPlat = TNumbersFactory.createNumber(0);
		INumber prepaidPlat = TNumbersFactory.createNumber(0);


		// A transaction flagged as simulated only clears openedReceiptId and sends nothing. A
		// non-null id of any other type makes this cast throw ClassCastException.
		if (transactionId != null
				&& ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
			openedReceiptId = null;
			return;
		}
		throwBadReceiptId(transactionId);

		// The caller's total and the recomputed total are logged one after the other so they can
		// be compared; only the recomputed total goes into the command.
		String info = Messages.getInstance().getString(
				"TFiscalPrinterEmarPrinto57T.###_TOTAL_przyslany_z_paragonu_")
				+ receiptTotal;
		debugIt("", info, 0);
		info = Messages
				.getInstance()
				.getString(
						"TFiscalPrinterEmarPrinto57T.###_TOTAL_obliczony_przez_sterownik_")
				+ total.add(packagesSold.sum()).subtract(packagesReturned.sum());
		debugIt("", info, 0);
		if (!packagesReturned.isEmpty()) {
			info = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.###_OPAK_ZWR._obliczone_przez_sterownik_")
					+ packagesReturned.sum();
			debugIt("", info, 0);
		}
		if (!packagesSold.isEmpty()) {
			info = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.###_OPAK_SPRZ._obliczone_przez_sterownik_")
					+ packagesSold.sum();
			debugIt("", info, 0);
		}
		INumber realTotal = null;

		// Example: items totalling 20.00, packages sold 1.50 and packages returned 0.50 give
		// 21.00. That figure fills the total field and is also the base for the foreign-currency
		// conversions below.
		INumber realTotalValue = TNumbersFactory.createNumber(total).add(packagesSold.sum()).subtract(packagesReturned.sum());

		// The first extra line is always the transaction's system number after a hash sign.
		recordingLines[recLines++] = "#"
				+ ((TFiscalPrinterThermal102.TTransactionId) transactionId).systemNo;

		// Next come the discount and customer-info line from createAdditionalLines, if it is
		// non-empty, and then each non-empty configured line, passed through convertPl and cut to
		// 80 characters.
		String r = createAdditionalLines(exInfo);
		if (r.length() > 0) {
			recordingLines[recLines++] = r;
		}

		if (cfgDodLinia[0].length() != 0) {
			recordingLines[recLines++] = TTools.strMax(convertPl(cfgDodLinia[0]), 80);
		}
		if (cfgDodLinia[1].length() != 0) {
			recordingLines[recLines++] = TTools.strMax(convertPl(cfgDodLinia[1]), 80);
		}
		if (cfgDodLinia[2].length() != 0) {
			recordingLines[recLines++] = TTools.strMax(convertPl(cfgDodLinia[2]), 80);
		}

		// System number, info line and three configured lines can already fill all five slots, and
		// then foreign-currency lines get none.
		if (recLines > 5)
			recLines = 5;

		// Receipt-level discount codes differ from the per-item ones: 1 or 2 for a percentage and
		// 3 or 4 for an amount, the lower code when the value is positive. A NONE type with a
		// non-zero value is rejected before anything is sent, and openedReceiptId is not cleared.
		int typeOfDisc = 0;
		switch (discount.getType()) {
		case NONE:
			if (!discount.getValue().isZero()) {
				throw new EFiscalPrinterException(Messages.getInstance()
						.getString(
								"TFiscalPrinterEmarPrinto57T.Niezdefiniowany_rodzaj_rabatu"),
						getErrorDescription(
								EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			}
			break;
		case RATE:
			if (discount.getValue().signum() > 0)
				typeOfDisc = 1;
			else
				typeOfDisc = 2;
			break;
		case VALUE:
			if (discount.getValue().signum() > 0)
				typeOfDisc = 3;
			else
				typeOfDisc = 4;
			break;
		}

		// Only the first default-currency payment is used, and later default-currency entries are
		// ignored. The card amount is card plus credit, and the coupon amount is coupon plus
		// residual.
		for (IFPPayment p : pays) {
			if (p.isDefaultCurrency()) {
				cash = p.getCash();
				change = p.getChange();
				card = p.getCard().add(p.getCredit());
				check = p.getCheck();
				coupon = p.getCoupon().add(p.getResidual());
				cardCode = convertPl(p.getCardCode());
				checkNumber = convertPl(p.getCheckNumber());
				break;
			}
		}
		
		// Each foreign-currency payment with a non-zero amount adds a line while slots remain. The
		// line holds the settled amount (cash minus change), the cash and change in that currency,
		// the currency code, the rate, and the total divided by the rate. Example: total 43.00 at
		// rate 4.3000 gives 10.00.
		for (IFPPayment p : pays) {
			if (!p.isDefaultCurrency()) {
				if (!p.getTotalInCurrency().isZero()) {
					if (recLines < 5) {
						INumber setoff = p.getCash().subtract(p.getChange());
						INumber reCalc = realTotalValue.divideStd(
								p.getCurrencyRate(), 2);
						recordingLines[recLines++] = String.format(
								"$16 %s %s %s 1 %s %s %s",
								setoff.toStringFormatted("0.00"),
								p.getCashInCurrency().toStringFormatted("0.00"),
								p.getChangeInCurrency().toStringFormatted("0.00"),
								TTools.strMax(convertPl(p.getCurrencyCode()), 3),
								p.getCurrencyRate().toStringFormatted("0.0000"),
								reCalc.toStringFormatted("0.00")
						);
					}
				}
			}
		}
		
		// When cfgPrintNipNumberOnCashierField is set and getCustomerNIP finds a value with 17 as
		// its second argument, the NIP fetched again with 24 is placed next to the ECR number. In
		// every other case the cashier name, cut to 24 characters, is used.
		String contractorSWIAT="";
		if (cfgPrintNipNumberOnCashierField) {
			if (getCustomerNIP(exInfo, 17, true)!=null)
				contractorSWIAT     = getCustomerNIP(exInfo, 24, true);
			else 
				contractorSWIAT  = TTools.strMax(convertPl(formatCashierName(operator)), 24);
		} else
			contractorSWIAT     = TTools.strMax(convertPl(formatCashierName(operator)), 24);
		
		
		

		// Header parameters are the line count, two zeros, the discount type, a 0/1 flag for each
		// payment form and each package sum, and a final 1. Ten text fields follow, with checkerNo
		// and the field after it sent empty. Nine slash-terminated amounts come last, starting
		// with the total and the discount magnitude and ending with the change.
		String cmd = String
				.format("\33P%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d$x%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s/%s/%s/%s/%s/%s/%s/%s/%s/",
						recLines,
						0, 0, 
						typeOfDisc,
						(cash.isZero() == true ? 0 : 1),
						(card.isZero() == true ? 0 : 1),
						(check.isZero() == true ? 0 : 1),
						(coupon.isZero() == true ? 0 : 1),
						(packagesSold.sum().isZero() == true ? 0 : 1),												
						(packagesReturned.sum().isZero() == true ? 0 : 1),
						1,
					    String.format("%s %s", TTools.strMax(ecrNumber, 2), contractorSWIAT),
						recordingLines[0], recordingLines[1], 
						recordingLines[2], recordingLines[3],
						recordingLines[4], cardCode,checkNumber, checkerNo, "",
												
						realTotalValue.toStringFormatted("0.00"),
						discount.getValue().abs().toStringFormatted("0.00"),
						cash.toStringFormatted("0.00"),
						card.toStringFormatted("0.00"),
						check.toStringFormatted("0.00"),
						coupon.toStringFormatted("0.00"),
						packagesSold.sum().toStringFormatted("0.00"),
						packagesReturned.sum().toStringFormatted("0.00"),
						change.toStringFormatted("0.00")
						);

       
		// If the closing command fails, a further checksummed command is sent through sendOnly and
		// the original exception is rethrown. In that case resetReceipt does not run and
		// openedReceiptId stays set.
		try {
			sendEndTransaction(calculateChecksum(cmd));
			resetReceipt();
		} catch (EFiscalPrinterException ex) {
			sendOnly(calculateChecksum("\33P0$e"));
			throw ex;
		}

		debugIt("",
				Messages.getInstance().getString(
						"TFiscalPrinterEmarPrinto57T.###_Zakonczono_poprawnie"),
				0);
		// openedReceiptId is cleared only after a successful close.
		openedReceiptId = null;
	}

	@Override
	public void cashOut(IFPOperator operator, String operatorPassword,
			INumber value, String kasjerHeaderLine, String withDrawtitleHeader)
			throws EFiscalPrinterException {

		printExStart(28, 1);
		printExLine(28, 4, convertPl(TTools.strMax(formatCashierName(operator), 29)));
		printExLine(28, 6, value.toStringFormatted("0.00"));
		printExEmptyLine(28);
		printExLine(28, 8, "");
		printExStop(28);
	}

	/**
	 * Sends a package line. The quantity field is rounded to a whole number, but the value uses
	 * the unrounded quantity. Example: quantity 2.6 and price 0.50 print quantity 3 but value
	 * 1.30.
	 */
	@Override
	protected void localPrintRecPackageDuoPro(int llineNo, String recNumber,
			INumber quantity, INumber price) throws EFiscalPrinterException {
		
		INumber roundedQty = quantity.round(0);
		INumber value = quantity.multiply(price).round(2);

		String cmd = "";
		Integer recNoInt = 0;
		// A recNumber that is not numeric falls back to 0, which leads to an empty name field.
		try {
			recNoInt = Integer.valueOf(recNumber);
		} catch (NumberFormatException e) {
			recNoInt = 0;
		}

		// recNumber becomes the name field only when it parses to a non-zero integer no greater
		// than 9999, so negative numbers pass as well. The result is then cut to 4 characters, so
		// "-1234" is sent as "-123".
		String recNoStr = "";
		if (recNoInt.intValue() != 0 && recNoInt.intValue() <= 9999) {
			recNoStr = recNoInt.toString();
		}

		cmd = String.format("\33P%d$l%s\r%s\rP/%s/%s/", llineNo,
				TTools.strMax(convertPl(recNoStr), 4),
				roundedQty.toStringFormatted("0"),
				price.toStringFormatted("0.00"),
				value.toStringFormatted("0.00"));
		sendAndCheck(calculateChecksum(cmd), 4000);
	}

	/**
	 * Builds one extra receipt line made of fields tagged with a caret and a character. A non-zero
	 * totalDiscount comes first, tagged with 'A' + 22, which is 'W'. Customer card and loyalty
	 * entries follow, each tagged with arg + '0' ('6', 'Y' for 41, 'Z' for 42) and with its info
	 * cut to 25 characters.
	 */
	@Override
	protected String createAdditionalLines(IFPTransactionExtInfo[] exInfo) {

		StringBuilder builder = new StringBuilder();

		if (!totalDiscount.isZero()) {
			builder.append(String.format("^%c %s",
					('A' + 22),
					totalDiscount.toStringFormatted("0.00")));
		}

		// Info types without a case keep arg at -1 and are skipped.
		for (IFPTransactionExtInfo x : exInfo) {
			int arg = -1;
			String info = x.getInfo();
			switch (x.getType()) {
			case CUSTOMER_CARD:
				arg = 6;
				break;
			case LS_POINTS:
				arg = 41;
				break;
			case LS_POINTS_TOTAL:
				arg = 42;
				break;

			}

			if (arg >= 0) {
				String newpart = String.format("^%c %s", arg + '0',
						TTools.strMax(info, 25));
				// An entry is appended only if the line stays under 80 characters. A long entry
				// that is skipped does not stop a later, shorter one. The discount part is added
				// without this check.
				if ((builder.length() + newpart.length()) < 80) {
					builder.append(newpart);
				}

			}
		}
		return builder.toString();
	}
	
	@Override
	public void printCustomReport(IFPCustomShiftReportDef rDef)
			throws EFiscalPrinterException {

		// The custom report and then the sale report are printed for the same definition before
		// the totalizers are cleared. If either print throws, clearPrinterTotalizers does not run.
		printCustomReportM(rDef, false);
		printSaleReport(rDef);

		clearPrinterTotalizers();
	}
	
	/**
	 * Requests the status line and parses it into the shared status object. Fields are split on
	 * ';' and '/'. The number of '/'-separated words decides how many VAT rates (ptuFreq) the line
	 * holds, and every later field position is computed from that number.
	 */
	protected void readStatus() throws EFiscalPrinterException {
		try {
			// This request is sent without calculateChecksum, and the reply is read with
			// receivePacket.
			sendOnly("\33P#s\33\\");
			String statusLine = receivePacket();

			// status is cleared before parsing, so an exception part-way through leaves it partly
			// filled.
			status.clear();

			// Example: 17 '/'-separated words give (17 - 3) / 2 - 1 = 6 rates. Because of integer
			// division, only counts of 2 to 4 words produce -1, which is the one value rejected.
			int originPtu = (TTools.countWords(statusLine, "/") - 3) / 2 - 1;

			if (originPtu == -1) {
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterInnovaDF1.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24_lub_25."));
			}

			int ptuFreq = originPtu;


			// Positions 0 to 4 and 6 to 8 are read as integers, and position 0 has the literal
			// "P1#X" removed before parsing.
			status.lastErrorNo = Integer.valueOf(TTools
					.selectWord(statusLine, 0, ";/").replace("P1#X", ""));
			status.fiscalMode = Integer.valueOf(TTools.selectWord(statusLine, 1,
					";/"));
			status.workMode = Integer.valueOf(TTools.selectWord(statusLine, 2,
					";/"));
			status.transactionFlag = Integer.valueOf(TTools.selectWord(
					statusLine, 3, ";/"));
			status.ramResetCounter = Integer.valueOf(TTools.selectWord(
					statusLine, 4, ";/"));
		
			status.lastRecordingPy = Integer.valueOf(TTools.selectWord(
					statusLine, 6, ";/"));
			status.lastRecordingPm = Integer.valueOf(TTools.selectWord(
					statusLine, 7, ";/"));
			status.lastRecordingPd = Integer.valueOf(TTools.selectWord(
					statusLine, 8, ";/"));


			// The ptuFreq rates start at position 9. If more than one of them is zero, a zero in
			// the last rate is replaced by 100. Slot 6 is then always set to 100, the value
			// vatLetter looks for when the rate is tax-free.
			int zeroCount = 0;

			for (int i = 9; i < (9 + ptuFreq); i++) {
				INumber ptuValue = TNumbersFactory.createNumber(TTools.selectWord(statusLine, i, ";/"));
				status.ptu[i - 9] = ptuValue;
				if (status.ptu[i - 9].compareTo(TNumbersFactory.ZERO) == 0) {
					zeroCount += 1;
				}
			}

			if (zeroCount > 1) {
				if(status.ptu[ptuFreq - 1].compareTo(TNumbersFactory.ZERO) == 0) {
					status.ptu[ptuFreq - 1] = TNumbersFactory.createNumber(100);
				}
			}
			status.ptu[6] = TNumbersFactory.createNumber(100);
			
			// The receipt number follows the rates, followed by ptuFreq + 1 brutto totals. Example
			// with 6 rates: parNum is at position 15 and the brutto totals are at positions 16 to
			// 22.
			status.parNum = Integer.valueOf(TTools.selectWord(statusLine,
					9 + ptuFreq, ";/"));

			int brutPos = 9 + ptuFreq + 1;
			int brutEnd = brutPos + ptuFreq + 1;

			for (int ix = brutPos; ix < brutEnd; ix++) {
				status.brutto[ix - brutPos] = TNumbersFactory.createNumber(TTools
						.selectWord(statusLine, ix, ";/"));
			}

			// The cash total and the serial number are the last two fields, counted from the end,
			// so their positions do not depend on ptuFreq.
			int poz = TTools.countWords(statusLine, ";/");

			status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(statusLine, poz - 2, ";/"));
			status.serialNo = TTools.selectWord(statusLine, poz - 1, ";/");
			

		} catch (NumberFormatException t) {
			// A NumberFormatException from any field is wrapped, so callers only ever see
			// EFiscalPrinterException from parsing.
			throw new EFiscalPrinterException(t.getMessage(), t);
		}
	}
	/**
	 * Maps a VAT rate to the printer's letter through its index in status.ptu, so readStatus must
	 * have filled status first: index 0 is 'A' and index 3 is 'D'. Tax-free rates take the first
	 * slot equal to 100, and other rates take the first slot equal to the rate. Only slots 0 to 6
	 * are searched, and without a match the result is 'A'.
	 */
	protected char vatLetter(IFPVatRate pvr) {

		if (pvr.isTaxFree()) {
			for (char c = 0; c < 7; c++) {
				if (status.ptu[c].compareTo(TNumbersFactory.createNumber("100")) == 0) {
					return (char) ('A' + c);
				}
			}

		} else {
			for (char c = 0; c < 7; c++) {
				if (pvr.getValue().compareTo(status.ptu[c]) == 0) {
					return (char) ('A' + c);
				}
			}
		}

		return 'A';
	}

	@Override
	public void printRTAS(IEFTPrintableData eftData, boolean duplikat)
			throws ECardPaymentPrinterException {
		int FORMAT_ID = 22;

		if ((eftData.getDCC_CurrencyAmount() != null) && !eftData.getDCC_CurrencyAmount().isZero()) {
			if ((eftData.getDCC_ConversionRate() != null) && !eftData.getDCC_ConversionRate().isZero()) {
				printRTASDCC(eftData, duplikat);
				return;
			}
		}

		try {
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printExStart(FORMAT_ID, 3);
			} else {
				printExStart(FORMAT_ID, 0);
			}

			printEFTHeader(FORMAT_ID, eftData);

			if (eftData.getTransactionType().compareTo("R") == 0)
				printExLine(FORMAT_ID, 22);
			else
				printExLine(FORMAT_ID, 21);

			printExEmptyLine(FORMAT_ID);
			printExEmptyLine(FORMAT_ID);
			
			printExLine(FORMAT_ID, 25);

			printExLine(FORMAT_ID, 26);

			printExEmptyLine(FORMAT_ID);

			if (duplikat)
				printExLine(FORMAT_ID, 30);
			else
				printExLine(FORMAT_ID, 29);
			printExStop(FORMAT_ID);

		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),
					ex);
		}
	}

	@Override
	public void printRTAP(IEFTPrintableData eftData, boolean duplikat)
			throws ECardPaymentPrinterException {
		int FORMAT_ID = 22;
		if ((eftData.getDCC_CurrencyAmount() != null) && !eftData.getDCC_CurrencyAmount().isZero()) {
			if ((eftData.getDCC_ConversionRate() != null) && !eftData.getDCC_ConversionRate().isZero()) {
				printRTAPDCC(eftData, duplikat);
				return;
			}
		}

		try {

			if (eftData.getTransactionType().compareTo("R") == 0) {
				printExStart(FORMAT_ID, 3);
			} else {
				printExStart(FORMAT_ID, 0);
			}

			printEFTHeader(FORMAT_ID, eftData);

			if (eftData.getTransactionType().compareTo("R") == 0)
				printExLine(FORMAT_ID, 22);
			else
				printExLine(FORMAT_ID, 21);

			printExEmptyLine(FORMAT_ID);
			
			printExLine(FORMAT_ID, 24);
			printExEmptyLine(FORMAT_ID);

			if (duplikat)
				printExLine(FORMAT_ID, 30);
			else
				printExLine(FORMAT_ID, 29);
			printExStop(FORMAT_ID);

		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),
					ex);
		}
		;
	}

	/**
	 * Same structure again, but with no body line: after the type line, only one empty line comes
	 * before the closing line.
	 */
	@Override
	public void printRTAN(IEFTPrintableData eftData, boolean duplikat)
			throws ECardPaymentPrinterException {
		int FORMAT_ID = 22;
		if ((eftData.getDCC_CurrencyAmount() != null) && !eftData.getDCC_CurrencyAmount().isZero()) {
			if ((eftData.getDCC_ConversionRate() != null)
					&& !eftData.getDCC_ConversionRate().isZero()) {
				printRTANDCC(eftData, duplikat);
				return;
			}
		}

		try {

			if (eftData.getTransactionType().compareTo("R") == 0) {
				printExStart(FORMAT_ID, 3);
			} else {
				printExStart(FORMAT_ID, 0);
			}

			printEFTHeader(FORMAT_ID, eftData);
						
			if (eftData.getTransactionType().compareTo("R") == 0)
				printExLine(FORMAT_ID, 22);
			else
				printExLine(FORMAT_ID, 21);

			
			printExEmptyLine(FORMAT_ID);

			if (duplikat)
				printExLine(FORMAT_ID, 30);
			else
				printExLine(FORMAT_ID, 29);
			printExStop(FORMAT_ID);

		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),
					ex);
		}
		;
	}

	@Override
	public void printRTD(IEFTPrintableData eftData, boolean duplikat)
			throws ECardPaymentPrinterException {
		int FORMAT_ID = 22;
		if ((eftData.getDCC_CurrencyAmount() != null)
				&& !eftData.getDCC_CurrencyAmount().isZero()) {
			if ((eftData.getDCC_ConversionRate() != null)
					&& !eftData.getDCC_ConversionRate().isZero()) {
				printRTADDCC(eftData, duplikat);
				return;
			}
		}
		try {

			printExStart(FORMAT_ID, 4);

			printEFTHeader(FORMAT_ID, eftData);

			printExLine(FORMAT_ID, 23);

			printExEmptyLine(FORMAT_ID);

			if (duplikat)
				printExLine(FORMAT_ID, 30);
			else
				printExLine(FORMAT_ID, 29);
			printExStop(FORMAT_ID);

		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),
					ex);
		}
		;
	}

	@Override
	public void printRTE(IEFTPrintableData eftData, boolean duplikat)
			throws ECardPaymentPrinterException {
		int FORMAT_ID = 22;
		if ((eftData.getDCC_CurrencyAmount() != null)
				&& !eftData.getDCC_CurrencyAmount().isZero()) {
			if ((eftData.getDCC_ConversionRate() != null)
					&& !eftData.getDCC_ConversionRate().isZero()) {
				printRTADDCC(eftData, duplikat);
				return;
			}
		}
		try {

			printExStart(FORMAT_ID, 4);

			String ecrno = Integer.valueOf(eftData.getPOSNumber()).toString();
			String operatorName = TTools.strMax(convertPl(eftData.getPOSCashierName()), 7);
			printExLine(FORMAT_ID, 0, new String[] { ecrno, operatorName });
			printExEmptyLine(FORMAT_ID);

			printExLine(FORMAT_ID, 5, Integer.valueOf(eftData.getPOSTransactionNumber()).toString());

			printExLine(FORMAT_ID, 23);

			printExEmptyLine(FORMAT_ID);

			if (duplikat)
				printExLine(FORMAT_ID, 30);
			else
				printExLine(FORMAT_ID, 29);
			printExStop(FORMAT_ID);

		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),
					ex);
		}
	}

	@Override
	public void printRTC(IEFTPrintableData eftData, boolean duplikat)
			throws ECardPaymentPrinterException {
		// Produces the same output as printRTD, including its DCC branch.
		printRTD(eftData, duplikat);
	}
	
	/**
	 * Shared header for the card confirmations. It prints the POS number and the cashier name cut
	 * to 7 characters, the POS and terminal transaction numbers, the terminal and merchant ids,
	 * the card name, and the receipt account number with its input mode and expiry. The amount,
	 * any cashback, and the reference and approval codes follow.
	 */
	protected void printEFTHeader(int FORMAT_ID, IEFTPrintableData eftData) throws EFiscalPrinterException {
		    
		String ecrno =  Integer.valueOf(eftData.getPOSNumber()).toString()  ;
		String operatorName = TTools.strMax(convertPl(eftData.getPOSCashierName()), 7) ;
		printExLine(FORMAT_ID, 0, new String[] { ecrno, operatorName });

		printExLine(FORMAT_ID, 1, Integer.valueOf(eftData.getPOSTransactionNumber()).toString() );
		printExLine(FORMAT_ID, 2, Integer.valueOf(eftData.getTransactionNumber()).toString() );

		printExLine(FORMAT_ID, 4, new String[] {eftData.getCardAcceptorTerminalIdentification(), eftData.getCardAcceptorIdentificationCodeMID()});
		printExEmptyLine(FORMAT_ID);

		printExLine(FORMAT_ID, 8, eftData.getCardName());
		// Expiry is printed as a two-digit month and year. Calendar.MONTH is zero-based, so month
		// index 2 prints "03". A year whose last two digits are 00 makes both fields print as
		// "**".
		String exp_year = String.format("%02d", eftData.getDateExpiration().get(Calendar.YEAR) % 100 );
		String exp_month = String.format("%02d", eftData.getDateExpiration().get(Calendar.MONTH) + 1);

		if (exp_year.equals("00"))
			exp_month = exp_year = "**";
		String s = eftData.getPrimaryAccountNumber_Receipt()
				+ "(" + eftData.getCardDataInputModeIndicator() + ")";
		printExLine(FORMAT_ID, 9,
					new String[] { s, exp_month,
									exp_year });

		printExEmptyLine(FORMAT_ID);
		INumber amount = TNumbersFactory.createNumber(eftData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
		
		printExLine(
				FORMAT_ID,
				eftData.getTransactionType().equals("R") ? 11 : 10,
						amount.toStringFormatted("0.00") );

		// Cashback, reference code and approval code are each printed only when present, and the
		// reference line has a fixed label before the code.
		if (!eftData.getCashbackAmountAuthorized().isZero()) {
			printExLine(
					FORMAT_ID,
					12,
						eftData.getCashbackAmountAuthorized().toStringFormatted("0.00"));

		}

		if (eftData.getReferenceCode() != null && eftData.getReferenceCode().length() > 0)
		   printExLine(FORMAT_ID, 14, "Kod ref.: "+eftData.getReferenceCode());
		
		if (eftData.getApprovalCode().length() > 0) {
			printExLine(FORMAT_ID, 17, eftData.getApprovalCode());
		}
		printExEmptyLine(FORMAT_ID);


	}
	
	/**
	 * Builds the whole prepaid confirmation as one text from localized templates with embedded
	 * "$c" and "$l" markers. That text, with the instructions appended, goes to printInstructions
	 * inside format 3. Expiry date, TID, serial number, product name and code lines appear only
	 * when present.
	 */
	public void printPrepaid(IPrepaidPrintableData prepaidData,
			boolean duplikat) throws EPrepaidPrinterException {
		int FORMAT_ID = 3;
		try {
			printExStart(FORMAT_ID, 0);

			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append(Messages.getInstance().getString(
					"TFiscalPrinterThermal102.$cPOTWIERDZENIE_DOLADOWANIA"));

			sb.append(String.format(
					"$c%s NR:\n",
					duplikat ? Messages.getInstance().getString(
							"TFiscalPrinterThermal102.KOPIA") : Messages
							.getInstance().getString(
									"TFiscalPrinterThermal102.ORYGINAL")));

			sb.append("$c" + TTools.strMax(prepaidData.getHashCode(), 26) + "\n");
			sb.append(" \n");
			sb.append(String.format(Messages.getInstance().getString(
					"TFiscalPrinterThermal102.Kasa__%19d"), prepaidData
					.getPOSNumber()));
			sb.append(String.format(Messages.getInstance().getString(
					"TFiscalPrinterThermal102.Kasjer%19s"), TTools.strMax(
					convertPl(prepaidData.getCashierName()), 19)));
			sb.append(String.format(Messages.getInstance().getString(
					"TFiscalPrinterThermal102.Data_trans.___%1$tF_%1$tT"),
					prepaidData.getDateTimeCurrent()));
			if (prepaidData.getDateTimeExpiration() != null) {
				sb.append(String.format(
						Messages.getInstance().getString(
								"TFiscalPrinterThermal102.Data_waznosci_%tF"),
						prepaidData.getDateTimeExpiration()));
			}
			
			if (prepaidData.getTID().length() != 0) {
				sb.append(String.format("TID: %21s\n",
						TTools.strMax(prepaidData.getTID(), 21)));
			}

			if (prepaidData.getSerialNo().length() != 0) {
				sb.append(String.format("SN:  %21s\n",
						TTools.strMax(prepaidData.getSerialNo(), 21)));
			}

			if (prepaidData.getProductName().length() != 0)
				sb.append(String.format(
						Messages.getInstance().getString(
								"TFiscalPrinterThermal102.Tytulem_%17s"),
						TTools.strMax(convertPl(prepaidData.getProductName()),
								17)));

			sb.append(String
					.format(Messages
							.getInstance()
							.getString("TFiscalPrinterThermal102.Wartosc_PLN_%13s"),
							prepaidData.getValue().toStringFormatted("0.00")));

			if (prepaidData.getCode().length() != 0) {
				
				// The code is split into 17-character pieces, and each piece gets its own TELEKOD
				// line.
				String[] telekody = TTools.split(prepaidData.getCode(), 17);
				for (int i = 0; i <  telekody.length; i++) 
				    sb.append(String.format("\nTELEKOD: %17s", telekody[i]));
			}
			
			sb.append("$l");
			
			sb.append(prepaidData.getInstructions());
			printInstructions(sb.toString(), 26, false);

			// For an original, a non-empty code is also sent as a separate checksummed command
			// before format 3 is closed. Duplicates skip this step.
			if (!duplikat && prepaidData.getCode().length() > 0) {
				sendOnly(calculateChecksum(String.format("\33P%d;254;0$w%s\r", 3, prepaidData.getCode())));
			}

			printExStop(FORMAT_ID);

		} catch (EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
		}
	}

	/**
	 * Prints only bills whose header type is ACCEPT_BILL; any other type returns without printing.
	 * The body is a format 22 slip in mode 1. After printExStop, the barcode and marketing text
	 * are printed through printInstructions.
	 */
	public void printBill(IBillPrintableData billData, boolean duplikat) throws EPrepaidPrinterException {
		if (billData.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL)
			return;


		try {
			int FORMAT_ID = 22;

			printExStart(FORMAT_ID, 1);

			String posno = String.valueOf(billData.getPOSNumber());
			String login = TTools.strMax(convertPl(billData.getCashierName()),
					7);

			printExLine(FORMAT_ID, 0, new String[] { posno, login });

			printExLine(FORMAT_ID, 1,
					TTools.strMax(Integer.toString(billData.getReceiptNumber()), 15));
			printExLine(FORMAT_ID, 2,
					TTools.strMax(billData.getHashCode(), 15));
			
			if (billData.getHashCode().length() > 15)
				printExLine(FORMAT_ID, 2, billData.getHashCode().substring(15));
			
			if (billData.getTID().length() != 0)
				printExLine(
						FORMAT_ID,
						3,
						new String[] {
								TTools.strMax(billData.getTID(), 8),
								TTools.strMax(billData.getUID(), 16) });

			
			printExLine(FORMAT_ID, 5, TTools.strMax(convertPl(billData.getProductName()),
					19));
			printExLine(FORMAT_ID, 6, TTools.strMax(convertPl(billData.getBillerName()), 35));
			
			printExLine(
					FORMAT_ID,
					10,
					String.format("%22s", billData.getValOriginalAmount().toStringFormatted("0.00")));
			

			if (!billData.getValCommission().isZero()) {
				printExLine(
						FORMAT_ID,
						15,
							String.format("%18s", billData.getValCommission().toStringFormatted("0.00")));
			}
			
			if (!billData.getValInterest().isZero()) {
				printExLine(
						FORMAT_ID,
						15,
							String.format("%18s", billData.getValInterest().toStringFormatted(Messages.getInstance()
									.getString("TFiscalPrinterThermal102.(odsetki)_0.00"))));
			}
			
			printExLine(
					FORMAT_ID,
					16,
					String.format("%18s", billData.getValTotal().toStringFormatted("0.00")));

			if (duplikat)
				printExLine(FORMAT_ID, 30);
			else
				printExLine(FORMAT_ID, 29);
			printExStop(FORMAT_ID);

			
			
			printInstructions("Kod: " + billData.getProductBarcode()
					+ "\n" + billData.getMarketingNotices(), 26, true);

		} catch (EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException(Messages.getInstance()
					.getString(
							"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
		}
		;
	}
	
	/**
	 * Immutable pair returned by getSuplementaryMessage: the message text and the consumed flag,
	 * which is true only for recognised codes.
	 */
	private class TSuplementaryMessage  implements ISuplementaryMessage {

	    final  String msg;
	    final  boolean consumed;
	    
	    TSuplementaryMessage(String msg, boolean consumed) {
	    	this.msg = msg;
	    	this.consumed = consumed;
	    }
		@Override
		public boolean consumed() {
			return consumed;
		}

		@Override
		public String getMessage() {
			return msg;
		}
	};

	
	/**
	 * Translates a printer status code into a localized message. Each code listed in the switch
	 * returns its text with consumed set to true. Any other code returns an empty message with
	 * consumed set to false.
	 */
	protected ISuplementaryMessage getSuplementaryMessage(int status1) {
		boolean defined = true;
		String msg = "";
		switch (status1) {
		case 0x52:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Rozkaz_$n_nie_moze_byc_przyjety_w_tym_stanie_drukarki");
			break;
		case 0x53:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_parametru_przyslanego_w_sekwencji_$z");
			break;
		case 0x5A:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Jest_drukowany_wydruk_rozliczaia_kaucji._Mozna_wyslac_tylko_pozycje_kaucji");
			break;
		case 0x5B:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_zwiazany_z_obsluga_form_platnosci_(prawdopoodbnie_zbyt_duzo_form_platnosci)");
			break;
		case 0x5C:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Nastapilo_przepelnienie_bazy_towarowej");
			break;
		case 0x5D:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Nie_mozna_anulowac_danej_formy_platnosci");
			break;
		case 0x7F:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Aby_wydrukowac_ten_wydruk,_nalezy_wyslac_w_sekwencji_sterujacej_numer_paragonu,_z_ktorym_ten_wydruk_jest_powiazany");
			break;
		case 0x80:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Ten_kod_autoryzacyjny_byl_juz_wykorzystany._Dany_kod_moze_byc_uzyty_tylko_raz");
			break;
		case 0x81:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Korekta_zegara_nie_wiecej,_niz_o_70_minut");
			break;
		case 0x82:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Przekroczono_maksymalna_ilosc_zerowan_pamieci_RAM");
			break;
		case 0x83:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Przy_programowaniu_stawek,_nowe_stawki_sa_identyczne_z_juz_zapisanymi_w_drukarce");
			break;
		case 0x84:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Przekroczono_liczbe_pozycji_paragonu_dla_trybu_off-line");
			break;
		case 0x85:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Proba_wydryku_raportu_miesiecznego_za_miesiac,_ktory_nie_zostal_jeszcze_zakonczony");
			break;
		case 0x86:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Niezaprogramowane_stawki_PTU");
			break;
		case 0x87:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Bledny_format_daty_(np._30_luty)");
			break;
		case 0x88:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Korekta_zegara_jest_mozliwa_tylko_po_raporcie_dobowym");
			break;
		case 0x89:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Bledny_kod_autoryzacyjny");
			break;
		case 0x8A:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Przekroczono_ilosc_prob_zapisu_kodu_autoryzacyjnego._Po_raporcie_dobowym_mozliwe_sa_tylko_3_proby");
			break;
		case 0x8B:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Drukarka_byla_odblokowana_kodem_autoryzacyjnym._Nie_mozna_po_raz_drugi_jej_zablokowac");
			break;
		case 0x8C:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Operacja_niedozwolona_w_czasie_trwania_transakcji.");
			break;
		case 0x8D:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Niedozwolona_zmiana_stawki_PTU_dla_danej_nazwy_towaru._Wystapilo_zmniejszenie_stawki_a_nastepnie_jej_zwiekszenie.");
			break;
		case 0x8E:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Zapelniony_rejestr_stawek_PTU_(zapisano_30_zmian_stawek).");
			break;
		case 0x8F:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Bledny_NIP_lub_numer_unikatowy.");
			break;
		case 0x90:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Proba_zaprogramowania_NIP_lub_numeru_unikatowego_w_przypadku,_gdy_byl_juz_zaprogramowany.");
			break;
		case 0x91:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wykonanie_operacji_niemozliwe_z_powodu_nie_zaprogramowania_numeru_unikatowego.");
			break;
		case 0x92:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wykonanie_operacji_niemozliwe_z_powodu_niezaprogramowania_numeru_NIP.");
			break;
		case 0x93:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wykonanie_operacji_niemozliwe_z_powodu_niezaprogramowania_naglowka_firmowego_(nazwy_i_adresu_podatnika).");
			break;
		case 0x94:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wykonanie_operacji_niemozliwe_-_drukarka_jest_w_trybie_serwisowym.");
			break;
		case 0x95:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wykonanie_operacji_niemozliwe_-_pamiec_fiskalna_znajduje_sie_w_stanie_tylko_do_odczytu.");
			break;
		case 0x96:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wystapil_blad_pamieci_flash.");
			break;
		case 0x97:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wystapil_blad_pamieci_EEPROM");
			break;
		case 0x98:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Blad_bazy_towarowej.");
			break;
		case 0x99:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Baza_towarowa_zostala_skasowana._Aby_kontynuowac_prace,_nalezy_wykonac_raport_fiskalny_dobowy.");
			break;
		case 0x9A:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wystapilo_zerowanie_pamieci_RAM._Aby_kontynuowac_prace,_nalezy_wykonac_raport_fiskalny_dobowy.");
			break;
		case 0x9B:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Nastapila_zmiana_daty,_a_nie_wykonano_raportu_fiskalnego_dobowego_-_nalezy_wykonac_raport_dobowy.");
			break;
		case 0x9C:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Totalizer_jest_zapelniony_-_nalezy_wykonac_raport_dobowy");
			break;
		case 0x9D:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Bledny_klucz_pamieci_fiskalnej");
			break;
		case 0x9E:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Bledny_parametr_klucz");
			break;
		case 0x9F:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Wykonanie_operacji_wymaga_wlaczenia_trybu_serwisowego");
			break;
		case 0xA0:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Brak_wyswietlacza_klienta");
			break;
		case 0xA1:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Aktualnie_w_drukarce_zapisany_jest_poprawny_klucz_i_nie_mozna_go_zmienic");
			break;
		case 0xFF:
			msg = Messages
					.getInstance()
					.getString(
							"TFiscalPrinterEmarPrinto57T.Rozkaz_nierozpoznany");
			break;
		default:
			defined = false;
		}

		return new TSuplementaryMessage(msg, defined);

	}
}
