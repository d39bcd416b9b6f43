/*
 * Drives one fiscal printer model by building ESC P command strings for item lines, VAT invoices,
 * receipt endings with returnable packages and several payment kinds, daily and shift reports and
 * status parsing, plus non-fiscal card, prepaid and bill printouts built from printEx calls. Item
 * printing keeps running totals in the inherited fields total, totalDiscount and lineNo, and the
 * receipt and invoice endings send those totals rather than their total arguments. An invoice
 * starts with vatInvoiceBegin, which cancels any open transaction, stores the operator, ECR number
 * and signature name and returns the transaction id. vatInvoicePrintItem then adds lines through
 * the inherited printRecItem, and vatInvoiceEnd closes the invoice. Most commands pass through
 * calculateChecksum before sendAndCheck or sendOnly, and a successful ending calls resetReceipt
 * and clears openedReceiptId.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Printer-specific subclass that reuses the parent driver's port, checksum and printEx helpers and
 * overrides the command layouts for this model.
 */
class TFiscalPrinterInnovaDF1 extends TFiscalPrinterInnovaProfit451 {

	/**
	 * max dlugosc linii tekstu drukowanego przez DF1
	 */
	private static final int MAX_LINE_LEN = 47;

	/**
	 * Czas oczekiwania na odpowiedz drukarki podczas raportu dobowego, po ktorym
	 * uzytkownik dostaje komunikat o zajetej drukarce.
	 */
	private static final long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 30000L;

	/**
	 * Set by each vatInvoiceBegin and read by vatInvoiceEndVer3 for the customer signature line;
	 * nothing in this class clears it, so it keeps the last invoice's value until the next begin.
	 */
	private String vatInvoiceCustomerNameSignature = "";

	public TFiscalPrinterInnovaDF1(IEventJournal locEventJournal,
			IFiscalPrintersConfig fiscalPrinterConfig)
			throws EFiscalPrinterException {
		super(locEventJournal, fiscalPrinterConfig);
	}

	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		// The chosen method drives calculateItemValue in localPrintRecItem: with printed line
		// discounts the discount stays a separate value, otherwise it is folded into the unit
		// price.
		if (cfgPrintLineDiscount)
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
		else
			return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}

	@Override
	protected void localPrintRecItem(IFPTransactionId transactionId,
			String description, String plu, IFPVatRate taxcode,
			INumber quantity, INumber unitPrice, IFPDiscount discount,
			boolean correction) throws EFiscalPrinterException {

		// All four start at zero; lineDiscount stays zero in the printed-line-discount branch, so
		// totalDiscount only grows when discounts are folded into the price.
		INumber lineDiscount = TNumbersFactory.ZERO;
		INumber lineDiscountTotal = TNumbersFactory.ZERO;
		INumber lineTotalNetto = TNumbersFactory.ZERO;
		INumber unitPriceToPrint = TNumbersFactory.ZERO;

		String command;
		String quantityStr = "";

		// The parent's throwBadReceiptId check runs before anything is sent or any total changes.
		throwBadReceiptId(transactionId);

		description = formatItemName(description, taxcode, 1, 40, ' ');

		// A plu starting with "DF1@" comes from vatInvoicePrintItem; the quantity is then printed
		// with exactly three decimals, followed by the rest of the plu converted and cut to three
		// characters, so plu "DF1@szt" with quantity 2 gives "2.000szt".
		if (plu.startsWith("DF1@")) {
			quantityStr = quantity.toStringFormatted("0.000")
					+ TTools.strMax(convertPl(plu.substring(4)), 3);
		} else
			quantityStr = quantity.toStringFormattedNoTrailingZeros(3);

		// With printed line discounts the unit price goes out unchanged, the line total is gross
		// quantity times price rounded to 2 places, and lineDiscountTotal is gross minus
		// discounted value; e.g. 3 x 1.99 gives 5.97, and a discounted value of 5.37 gives 0.60.
		if (cfgPrintLineDiscount) {
			unitPriceToPrint = unitPrice;
			lineTotalNetto = quantity.multiply(unitPrice).round(2);
			lineDiscountTotal = quantity
					.multiply(unitPrice)
					.round(2)
					.subtract(
							calculateItemValue(quantity, unitPrice, discount,
									getRecItemRoundupMethod()));
		} else {
			// Without printed line discounts the line total is the discounted value, and a nonzero
			// discount turns the unit price into total divided by quantity at 2 places, e.g. 5.37
			// for 3 items gives 1.79. lineDiscount is gross minus quantity times that price: 5.97
			// - 5.37 = 0.60.
			lineTotalNetto = calculateItemValue(quantity, unitPrice, discount,
					getRecItemRoundupMethod());
			if (discount.getType() != FPDiscountType.NONE
					&& !discount.getValue().isZero()) {
				unitPriceToPrint = lineTotalNetto.divideStd(quantity, 2);
			} else
				unitPriceToPrint = unitPrice;
			lineDiscount = quantity.multiply(unitPrice).round(2)
					.subtract(quantity.multiply(unitPriceToPrint).round(2));
		}

		// The discount form of the item command is used only when line discounts are printed and
		// the discount is typed, nonzero and really changed the value; it adds the discount kind
		// (2 for RATE, 1 otherwise) and the discount value. Corrections send line number 0.
		if (cfgPrintLineDiscount && discount.getType() != FPDiscountType.NONE
				&& !discount.getValue().isZero() && !lineDiscountTotal.isZero()) {
			command = String.format(
					"\u001bP%d;%d$l%s\r%s\r%c/%s/%s/%s/",
					correction ? 0 : lineNo, discount.getType() == FPDiscountType.RATE ? 2
							: 1, description, quantityStr, vatLetter(taxcode),
					unitPriceToPrint.toStringFormatted("0.00"),
					lineTotalNetto.toStringFormatted("0.00"), discount
							.getValue().toStringFormatted("0.00"));
		} else
			command = String.format("\u001bP%d$l%s\r%s\r%c/%s/%s/",
					correction ? 0 : lineNo, description, quantityStr,
					vatLetter(taxcode), unitPriceToPrint.toStringFormatted("0.00"),
					lineTotalNetto.toStringFormatted("0.00"));
		// Incremented before sending, so the counter advances for corrections too and even when
		// the send below throws.
		lineNo++;

		// sendAndCheck gets 4000 as a second argument here, while the other sendAndCheck calls in
		// this class pass only the command.
		sendAndCheck(calculateChecksum(command), 4000);

		// The running totals use the value from calculateItemValue, not the printed line total; a
		// correction subtracts both that value and its lineDiscount, so the amount later sent by
		// the endings drops by the corrected item.
		if (correction) {
			total = total.subtract(calculateItemValue(quantity, unitPrice,
					discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(lineDiscount);
		} else {
			total = total.add(calculateItemValue(quantity, unitPrice, discount,
					getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(lineDiscount);
		}
	}

	/**
	 * Opens a VAT invoice by cancelling any open transaction, storing what the ending needs and
	 * sending the header with invoice number, customer block and customer NIP. The returned id
	 * must be passed on to vatInvoicePrintItem and vatInvoiceEnd.
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator,
			String ecrNo, String systemNo, IShopInfo shopInfo,
			String vatInvoiceNumber, String customerNipAsStr, IDateTime date,
			String customerName1, String customerName2, String customerStreet,
			String customerCity, String customerNip,
			String customerNameSignature) throws EFiscalPrinterException {

		String command;

		if (isInTransaction()) {
			// The same ESC P0$e string serves as the cancel command in endFiscalReceiptNew; it
			// goes out through sendOnly rather than sendAndCheck, so no status is checked before
			// the new invoice starts.
			sendOnly(calculateChecksum("\u001bP0$e"));
		}

		// The operator feeds the cashier line in vatInvoiceEndVer3, and ecrNumber is also read by
		// the receipt endings.
		this.operator = operator;
		this.vatInvoiceCustomerNameSignature = customerNameSignature;
		this.ecrNumber = ecrNo;

		String customer = formatVatCustomerName(customerName1, customerName2,
				customerCity, customerStreet, MAX_LINE_LEN);

		// Only the third numeric parameter is 1. The invoice number is cut to 15 characters, the
		// NIP is held at exactly 13 by strMinMax with space fill, and the customer block arrives
		// already split into three CR-separated rows.
		command = String.format("\u001bP%d;%d;%d;%d;%d;%d;%d$h%s\r%s\r%s\r",
				0,
				0,
				1,
				0,
				0,
				0,
				0,
				TTools.strMax(vatInvoiceNumber, 15),
				customer,
				TTools.strMinMax(customerNip, 13, 13, ' '));

		sendAndCheck(calculateChecksum(command));

		// The id is kept in openedReceiptId and returned; vatInvoicePrintItem casts it back to
		// TTransactionId to add to totalFV.
		openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(systemNo, 0);
		return openedReceiptId;
	}

	/**
	 * Accepts only digits, hyphen, dot and space, so "123-456-32-18" passes while any letter makes
	 * it throw with the rejected text quoted.
	 */
	private void vatInvoiceCheckNip(String nip)
			throws EFiscalPrinterException {
		String allowedNipChars = "0123456789-. ";
		String nipToCheck = nip;
		if (TTools.containsAnyOtherChar(nipToCheck, allowedNipChars
				.toCharArray())) {
			throw new EFiscalPrinterException(
					"Numer NIP klienta zawiera niedozwolone znaki, których drukarka nie przyjmie: \""
							+ nip + "\".");
		}
	}

	/**
	 * Adds one invoice line with the discount folded into the unit price, and records the line
	 * value in the invoice id's totalFV.
	 */
	@Override
	public void vatInvoicePrintItem(IFPTransactionId transactionId,
			String description, String plu, IFPVatRate taxcode,
			INumber quantity, INumber unitPrice, IFPDiscount discount)
			throws EFiscalPrinterException {

		// The value always uses DISCOUNT_IN_PRICE, whatever getRecItemRoundupMethod returns, and
		// the unit price is replaced by value over quantity at 2 places; e.g. a value of 18.00 for
		// quantity 2 sends 9.00.
		INumber worth = calculateItemValue(quantity, unitPrice, discount,
				FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
		unitPrice = worth.divideStd(quantity, 2);

		// The id must be the TTransactionId made by vatInvoiceBegin; any other implementation
		// fails this cast with ClassCastException before anything is printed.
		TFiscalPrinterThermal102.TTransactionId invoiceId = (TFiscalPrinterThermal102.TTransactionId) transactionId;
		invoiceId.totalFV = invoiceId.totalFV.add(worth);

		// Since the price already holds the discount, the line goes out with a NONE discount of
		// zero, so the discount is not applied twice.
		IFPDiscount noDiscount = new TFPDiscount(TFPDiscount
				.discountType2Int(FPDiscountType.NONE),
				TNumbersFactory.ZERO.asBigDecimal());

		// The "DF1@" prefix is what localPrintRecItem checks for when it formats the quantity with
		// the plu text after it.
		this.printRecItem(transactionId, description, "DF1@" + plu, taxcode, quantity, unitPrice, noDiscount);
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId transactionId, INumber total,
			IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {

		// Only vatInvoiceEndVer3 is used; it prints the running this.total, and the total,
		// discount and extInfo arguments do not reach its command.
		vatInvoiceEndVer3(transactionId, total, discount, payments, extInfo);
	}

	private void vatInvoiceEndVer3(IFPTransactionId transactionId, INumber total,
			IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {

		String command;
		int additionalLinesCount = 0;
		String[] additionalLines = {"","","",""};
		INumber totalInCacheOnly = TNumbersFactory.createNumber(0);

		// The id check runs before the simulate-mode test, so a wrong id throws even in simulate
		// mode.
		throwBadReceiptId(transactionId);

		// In simulate mode nothing is sent: the open id is dropped and resetReceipt is not called,
		// so the running totals stay as they are.
		if (transactionId != null
				&& ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
			openedReceiptId = null;
			return;
		}

		// Copy of the running total built by localPrintRecItem; it is printed twice in the closing
		// command.
		INumber totalRem = TNumbersFactory.createNumber(this.total);

		// Each configured extra line is converted, cut to 39 characters and ended with CR; filled
		// slots are packed from the start, so additionalLinesCount equals the number of nonempty
		// slots.
		if (cfgDodLinia1.length() != 0) {
			additionalLines[additionalLinesCount++] = TTools.strMax(convertPl(cfgDodLinia1), 39) + "\r";
		}
		if (cfgDodLinia2.length() != 0) {
			additionalLines[additionalLinesCount++] = TTools.strMax(convertPl(cfgDodLinia2), 39) + "\r";
		}
		if (cfgDodLinia3.length() != 0) {
			additionalLines[additionalLinesCount++] = TTools.strMax(convertPl(cfgDodLinia3), 39) + "\r";
		}
		
		// Unused slots hold empty strings, so they add nothing to the joined text.
		String additionalLinesJoined = additionalLines[0] + additionalLines[1] + additionalLines[2];

		// Rozpoznawanie sposobu płatnosci w walucie domowej
		// ================================================
		String paymentName = "GOTÓWKĄ\r";
		// Only the first default-currency payment is examined; its first nonzero amount, in the
		// order card, cash, check, coupon, credit, transfer, residual, picks the label, so cash 50
		// plus card 20 prints the card label. If all amounts are zero, the cash label stays.
		for (IFPPayment payment: payments) {
			// interesuja nas tylko platnosci w waluta domowa
			if (!payment.isDefaultCurrency()) continue;
			if (!payment.getCard().isZero()) paymentName = "KARTĄ PŁATNICZĄ\r";
			else if (!payment.getCash().isZero()) paymentName = "GOTÓWKĄ\r";
			else if (!payment.getCheck().isZero()) paymentName = "CZEKIEM\r";
			else if (!payment.getCoupon().isZero()) paymentName = "BONEM\r";
			else if (!payment.getCredit().isZero()) paymentName = "KARTĄ KREDYTOWĄ\r";
			else if (!payment.getMoneyTransfer().isZero()) paymentName = "PRZELEWEM\r";
			else if (!payment.getResidual().isZero()) paymentName = "INNĄ FORMĄ PŁATNOŚCI\r";
			break;
		}
		// Every label is under 29 characters, so the cut leaves it whole, and the payment-name
		// flag sent below is 1.
		paymentName = convertPl(TTools.strMax(paymentName, 29));
		
		// imie i nazwisko do podpisu (jesli parametry sa zdefiniowane)
		String customerNameSignature = convertPl(TTools.strMinMax(vatInvoiceCustomerNameSignature, 1, 40, '.')) + "\r";
		String cashierName = convertPl(TTools.strMinMax(formatCashierNameVatInvoice(operator), 1, 40, '.')) + "\r";
		// Without configured signatures both lines are left out, and the two signature flags are
		// sent as 2 instead of 1.
		if (! cfgIsVatInvoiceSignature) {
			customerNameSignature = "";
			cashierName = "";
		}

		// The parameters are the extra-line count, the payment-name flag and the two signature
		// flags among fixed zeros; the body holds the literal "01A", the extra lines, the payment
		// label, the signature lines and the total twice.
		command = String.format("\u001bP1;%d;%d;%d;%d;%d;%d;%d;%d$e%s\r%s%s%s%s%s/%s/",
				0,
				additionalLinesCount,
				0,
				0,
				0,
				paymentName.length() > 0 ? 1 : 0,
				cfgIsVatInvoiceSignature ? 1 : 2,
				cfgIsVatInvoiceSignature ? 1 : 2,
				"01A",
				additionalLinesJoined,
				convertPl(paymentName),
				customerNameSignature,
				cashierName,
				totalRem.toStringFormatted("0.00"),
				totalRem.toStringFormatted("0.00")
				);

		// resetReceipt and the clearing of the id run only after sendEndTransaction returns; if it
		// throws, openedReceiptId stays set and the totals are kept.
		sendEndTransaction(command);

		resetReceipt();
		debugIt("", "### Zakonczono poprawnie", 0);
		openedReceiptId = null;
	}

	private void vatInvoiceEndVer1(IFPTransactionId transactionId, INumber total,
			IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {

		String command;
		INumber totalInCacheOnly = TNumbersFactory.createNumber(0);

		throwBadReceiptId(transactionId);

		if (transactionId != null
				&& ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
			openedReceiptId = null;
			return;
		}

		INumber totalRem = TNumbersFactory.createNumber(this.total);
		command = String.format("\u001bP1;%d$e%s\r%s/%s/",
				0,
				"000", totalRem.toStringFormatted("0.00"),
				totalRem.toStringFormatted("0.00"));
		sendEndTransaction(command);

		resetReceipt();
		debugIt("", "### Zakonczono poprawnie", 0);
		openedReceiptId = null;
	}
	
	/**
	 * Builds the three-row customer block. The second part is name2 plus a comma, joined with
	 * street and city by strJoinWords and wrapped to maxLineLen, keeping at most two rows; name1
	 * may use two rows only when that second part fits in one. A Throwable is logged, and the
	 * lines reached so far are used.
	 */
	private String formatVatCustomerName(String customerName1,
			String customerName2, String customerStreet,
			String customerCity, int maxLineLen) {
		// The "!" placeholders remain only if formatting throws before a line is assigned.
		String line1 = "!";
		String line2 = "!";
		try {
			line2 = TTools.strJoinWords(customerName2 + ",", customerStreet, customerCity);
			// A join that yields only "," is replaced by a single space, so the row is not printed
			// as a lone comma.
			if (line2.equals(","))
				line2 = " ";
			String[] wrappedLine2 = TTools.wrapWordsToStrings(line2, maxLineLen);
			// Zero wrapped rows give an empty row, and more than two keep only the first two,
			// joined by CR.
			switch (wrappedLine2.length) {
			case 0: line2 = ""; break;
			case 1: line2 = wrappedLine2[0]; break;
			default: 
				line2 = wrappedLine2[0] + "\r" + wrappedLine2[1]; break;
			}
			line1 = customerName1;
			String[] wrappedLine1 = TTools.wrapWordsToStrings(line1, maxLineLen);
			// When the address part took two rows, name1 is cut to its first wrapped row, so the
			// block stays at three rows.
			if (wrappedLine2.length > 1)
				line1 = wrappedLine1[0];
			else // linia 2 zajmuje jeden wiersz, linia 1 moze zajac dwa
				switch (wrappedLine1.length) {
				case 0: line1 = ""; break;
				case 1: line1 = wrappedLine1[0]; break;
				default: 
					line1 = wrappedLine1[0] + "\r" + wrappedLine1[1]; break;
				}
		} catch (Throwable err) {
			locEventJournal.logEvent(Level.SEVERE,
					"Błąd podczas formatowania danych odbiorcy \""
							+ customerName1 + ", " + customerName2 + ", " + customerStreet + ", " + customerCity	+ "\"",
					err);
		}
		// Conversion runs once on the whole block; a short block is padded with "\r " rows until
		// strSplit on CR gives three pieces, e.g. "ABC\r " becomes "ABC\r \r ".
		String result = convertPl(line1 + "\r" + line2);
		while (TTools.strSplit(result, "\r").length < 3)
			result += "\r ";

		return result;
	}
	
	@Override
	public void printDailyReport() throws EFiscalPrinterException {
		// The report date comes from the printer clock, not the PC, and the year is sent modulo
		// 2000, so a year 2000+N goes out as N.
		openConnection();

		IDateTime date = getDeviceDateTime();
		String command = String.format(
				"\u001bP1;%d;%d;%d#r", 
				date.getYear() % 2000,
				date.getMonth(),
				date.getDay() // rok, miesiac, dzien
				);
		// The report goes through the dedicated loop below, which keeps polling while the printer
		// stays silent instead of failing.
		sendAndCheckDailyReport(calculateChecksum(command));

		// The clock correction runs after the report; its failure is only logged as a warning and
		// does not fail printDailyReport.
		try {
			correctPrinterClock(true);
		} catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,
					"Nie powiodła się korekta czasu na drukarce. "
							+ ex.getMessage());
		}

	}

	/**
	 * Sends the report command up to MAX_RETRIES times. After each send it sleeps 100 ms, calls
	 * checkDLE, then polls with ENQ until a byte other than DC1 arrives; bit 0x04 of that byte
	 * means success. Errors 2 and 4 trigger another send, 0 and any other code throw at once, and
	 * a serial-port failure becomes IO_ERROR.
	 */
	private void sendAndCheckDailyReport(String cmd)
			throws EFiscalPrinterException {
		final int MAX_RETRIES = 2;

		int lastErrorNumber = 0;
		
		// The start time is shared by both attempts and reset after every busy message.
		long startTime = System.currentTimeMillis();

		for (int i = 0; i < MAX_RETRIES; i++) {
			// wysylka komendy
			sendOnly(cmd);
			TTools.sleep(100);
			
			checkDLE();
			
			byte returnFlags;
			try {
				// The loop ends only when a reply arrives or the port throws; otherwise it keeps
				// sending ENQ for as long as the report runs.
				while (true) {
					debugIt("PC:", "<ENQ>", 0);
					port.put((byte) 5, true);
					// pomijanie znakow DC1
					do
						returnFlags = port.get();
					while (returnFlags == 17);
					// A nonzero port.bytesReceived() after the read counts as an answer; otherwise
					// polling goes on.
					if (port.bytesReceived() != 0) break; // drukarka odpowiedziala
					debugIt("DF:", "(drukarka nie odpowiada)", 0);
					// limit czasu jeszcze nie minal
					if (checkDLE() || System.currentTimeMillis() <= startTime + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT)
						continue; // wysylaj dalej ENQ do drukarki...
					// limit czasu przekroczony - informujemy uzytkownika i liczymy czas od nowa
					debugIt("PC:", "(okienko DRUKARKA ZAJĘTA RAPORTEM)", 0);
					// After each timeout the message is shown and the timer restarts, so a report
					// lasting about 70 s shows it near 30 s and again near 60 s; while checkDLE
					// returns true, polling continues without the message.
					errorMessageListener.showErrorMessage("Drukarka jest zajęta wykonywaniem raportu fiskalnego. Poczekaj chwilę i naciśnij \"OK\"");
					startTime = System.currentTimeMillis();
				}
			} catch (ESerialPortException io_err) {
				throw new EFiscalPrinterException("Drukarka nie odpowiada",
						getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
			}

			// E.g. flags 0b0110 have bit 0x04 set and return success; 0b0010 does not, and leads
			// to readErrorNo.
			boolean connectionOK = (returnFlags & 0x04) != 0;

			debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(
					returnFlags, 2), connectionOK), 0);

			if (connectionOK) // poprawna operacja
				return;

			lastErrorNumber = readErrorNo();
			// Codes 2 and 4 only repeat the send; with MAX_RETRIES of 2, a second failure of this
			// kind falls through to the throw after the loop.
			switch (lastErrorNumber) {
			// ponowienie komendy
			case 2:
			case 4:
				continue;
			case 0:
				throw new EFiscalPrinterException(
						"Drukarka zgłasza błąd, lecz kod błędu to 0",
						getErrorDescription(
								EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR,
								lastErrorNumber));
			// inny blad
			default:
				throw new EFiscalPrinterException(
						"Błąd komunikacji z drukarką",
						getErrorDescription(
								EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR,
								lastErrorNumber));
			}
		}
		// Reached when both attempts ended with code 2 or 4; the last code is the one reported.
		if (lastErrorNumber != 0)
			throw new EFiscalPrinterException("Błąd komunikacji z drukarką",
					getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR,
							lastErrorNumber));

		throw new EFiscalPrinterException("Błąd komunikacji z drukarką",
				getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
	}
		
	@Override
	protected void readStatus() throws EFiscalPrinterException {
		try {
			sendOnly("\u001bP#s\u001b\\");
			String response = receivePacket();
			
			// Define how to read response data based on the associated number
			// of data segments (values between ";" and/or "/")
			int[] numOfAOA_information_segments = {26, 25, 23, 21, 19, 17, 15, 13}; // possible numbers of segments depending on ptuNo value.
			
			// Clear previously received status
			status.clear();
			
			int segmentNumber = TTools.countWords(response, ";/");
			
			int ptuNo = -1;
			for(int number : numOfAOA_information_segments)	{
				if(segmentNumber == number) {
					if (segmentNumber == numOfAOA_information_segments[0])	{
						ptuNo = 7;
					} else if(TTools.countWords(response, ";/") == number) {
						// Each rate adds two fields, a rate and its gross total, to 13 fixed ones:
						// nine header fields, parNum, an overall gross total, cash and serial
						// number. The 26-field layout has seven rate pairs but no separate overall
						// gross total.
						ptuNo = (segmentNumber - 13)/2;
					}
					break;
				}
			}
			
			if (ptuNo == -1) {
				throw new EFiscalPrinterException("Przesłana przez drukarkę linia statusu ma nieprawidłową ilość pól. Dopuszczalne, to parzyste liczby z zakresu 12-24 lub 25.");
			}
			
			// The first field carries the "P1#X" prefix, removed before Integer.valueOf; any other
			// leftover text raises NumberFormatException, which is rethrown as
			// EFiscalPrinterException.
			String lastError = TTools.selectWord(response, 0, ";/");
			lastError = lastError.replace("P1#X","");
				
			status.lastErrorNo = Integer.valueOf(lastError);
			// Positions 1 to 4 and 6 to 8 are fixed header fields read as integers.
			status.fiscalMode = Integer.valueOf(TTools.selectWord(response, 1, ";/"));
			status.workMode = Integer.valueOf(TTools.selectWord(response, 2, ";/"));
			status.transactionFlag = Integer.valueOf(TTools.selectWord(response, 3, ";/"));
			status.ramResetCounter = Integer.valueOf(TTools.selectWord(response, 4, ";/"));
			// skip ref
			status.lastRecordingPy = Integer.valueOf(TTools.selectWord(response, 6, ";/"));
			status.lastRecordingPm = Integer.valueOf(TTools.selectWord(response, 7, ";/"));
			status.lastRecordingPd = Integer.valueOf(TTools.selectWord(response, 8, ";/"));
			// ptu[0:6]
			for (int ptu = 9; ptu < 9 + ptuNo; ptu++)
				status.ptu[ptu - 9] = TNumbersFactory.createNumber(TTools.selectWord(response, ptu, ";/"));
			// par-num
			status.parNum = Integer.valueOf(TTools.selectWord(response, 9 + ptuNo, ";/"));
			// Brutto[0:6]+Brutto
			int i = 9 + ptuNo + 1;
			// Runs ptuNo + 1 times: the first ptuNo positions fill brutto from index 0, and the
			// extra position goes to brutto[6] except in the 26-field layout, where seven rates
			// already fill brutto[6] and that position is the cash field. E.g. with 25 fields,
			// brutto[0..5] come from 16..21, brutto[6] from 22, cash from 23 and the serial from
			// 24.
			for (int stat = i; stat < i + ptuNo + 1; stat++) {
				if (stat < i + ptuNo)
					status.brutto[stat - i] = TNumbersFactory.createNumber(TTools.selectWord(response, stat, ";/"));
				else if (segmentNumber != numOfAOA_information_segments[0])	{ // No Brutto value for such configuration
					status.brutto[6] = TNumbersFactory.createNumber(TTools.selectWord(response, stat, ";/"));
				}
			}
			// gotowka w kasie
			int j = segmentNumber - 2;
			status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(response, j, ";/"));
			// numer seryjny
			status.serialNo = TTools.selectWord(response, j + 1, ";/");

		} catch (NumberFormatException ex) {
			throw new EFiscalPrinterException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Prints a card confirmation at width 46: header, a type line chosen by whether the type is
	 * "R", two fixed lines, the approval code cut to 12 when present, the EMV data, then stop. An
	 * EFiscalPrinterException is rewrapped as ECardPaymentPrinterException, so callers see only
	 * the card-payment type.
	 */
	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
		final int lineSize = 46;
		try {
			printExStart(lineSize, 1);
			printEFTHeader(lineSize, printableData);
			if (printableData.getTransactionType().equals("R")) { 
				printExLine(lineSize, 18, new String[0]);
			} else {
				printExLine(lineSize, 17, new String[0]);
			}
			printExEmptyLine(lineSize);
			printExLine(lineSize, 24, new String[0]);
			printExLine(lineSize, 25, new String[0]);
			printExEmptyLine(lineSize);
			if(printableData.getApprovalCode().length() > 0) {
				printExLine(lineSize, 29, TTools.strMax(printableData.getApprovalCode(), 12));
			}
			printEFTEMV(printableData, lineSize);
			printExStop(lineSize);
		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(
					"Błąd podczas wydruku potwierdzenia", ex);
		} 
	}


	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
		final int lineSize = 46;
		try {
			printExStart(lineSize, 1);
			printEFTHeader(lineSize, printableData);
			if (printableData.getTransactionType().equals("R")) { 
				printExLine(lineSize, 18, new String[0]);
			} else {
				printExLine(lineSize, 17, new String[0]);
			}
			printExEmptyLine(lineSize);
			printExLine(lineSize, 23, new String[0]);
			printExEmptyLine(lineSize);
			if(printableData.getApprovalCode().length() > 0) {
				printExLine(lineSize, 29, TTools.strMax(printableData.getApprovalCode(), 12));
			}
			printEFTEMV(printableData, lineSize);
			printExStop(lineSize);
		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(
					"Błąd podczas wydruku potwierdzenia", ex);
		} 

	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
		final int lineSize = 46;
		try {
			printExStart(lineSize, 4);
			printEFTHeader(lineSize, printableData);
			printExLine(lineSize, 20, new String[0]);
			printExEmptyLine(lineSize);
			printExStop(lineSize);
		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(
					"Błąd podczas wydruku potwierdzenia", ex);
		}		
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
		final int lineSize = 46;
		try {
			printExStart(lineSize, 3);
			printExEmptyLine(lineSize);
			String posNumber = new Integer(printableData.getPOSNumber()).toString();
			String posCashierName =  TTools.strMax(convertPl(printableData.getPOSCashierName()), 7);
			printExLine(lineSize, 1, posNumber, posCashierName);
			String posTransactionNumber = new Integer(printableData.getPOSTransactionNumber()).toString();
			printExLine(lineSize, 5, posTransactionNumber);
			printExEmptyLine(lineSize);
			printExLine(lineSize, 19, new String[0]);
			printExEmptyLine(lineSize);
			printExStop(lineSize);
		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(
					"Błąd podczas wydruku potwierdzenia", ex);
		}
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
		final int lineSize = 46;
		try {
			printExStart(lineSize, 3);
			printEFTHeader(lineSize, printableData);
			printExLine(lineSize, 19, new String[0]);
			printExEmptyLine(lineSize);
			printExStop(lineSize);
		} catch (EFiscalPrinterException ex) {
			throw new ECardPaymentPrinterException(
					"Błąd podczas wydruku potwierdzenia", ex);
		} 
	}
	
	@Override
	protected void printEFTHeader(int lineSize, ICardPaymentPrinter.IEFTPrintableData printableData) throws EFiscalPrinterException {
		printExEmptyLine(lineSize);
		String posNumber = new Integer(printableData.getPOSNumber()).toString();
		String posCashierName =  TTools.strMax(convertPl(printableData.getPOSCashierName()), 7);
		printExLine(lineSize, 1, posNumber, posCashierName);
		String transactionNumber = new Integer(printableData.getTransactionNumber()).toString();
		printExLine(lineSize, 2, transactionNumber);
		String terminalId =  TTools.strMax(printableData.getCardAcceptorTerminalIdentification(), 8);
		String mid =  TTools.strMax(printableData.getCardAcceptorIdentificationCodeMID(), 16);
		printExLine(lineSize, 4, terminalId, mid);
		String posTransactionNumber = new Integer(printableData.getPOSTransactionNumber()).toString();
		printExLine(lineSize, 5, posTransactionNumber);
		printExLine(lineSize, 7, TTools.strMax(printableData.getCardName(), 26), "");
		// Calendar.MONTH is zero-based, hence the +1, so a January expiry prints month "01"; the
		// year keeps its last two digits, zero-padded.
		String expDateYY = String.format("%02d", printableData.getDateExpiration().get(Calendar.YEAR) % 100);
		String expDateMM = String.format("%02d", printableData.getDateExpiration().get(Calendar.MONTH) + 1);
		// Card number and input mode are joined as "number (mode)" and cut to 23 characters, so a
		// long number can push the mode out.
		String cardnumber = TTools.strMax(printableData.getPrimaryAccountNumber_Receipt() + " (" + printableData.getCardDataInputModeIndicator() + ")", 23);
		printExLine(lineSize, 8, cardnumber, expDateMM, expDateYY);
		printExEmptyLine(lineSize);
		INumber transactionValue = TNumbersFactory.createNumber(printableData.getAmountTransaction());
		transactionValue = transactionValue.divideStd(TNumbersFactory.createNumber(100), 2);
		printExLine(lineSize, printableData.getTransactionType().equals("R") ? 11 : 10, transactionValue.toStringFormatted("0.00")); 
		// The cashback line appears only for a nonzero authorized cashback.
		if(!printableData.getCashbackAmountAuthorized().isZero()) {
			printExLine(lineSize, 12, printableData.getCashbackAmountAuthorized().toStringFormatted("0.00"));
		}
		printExEmptyLine(lineSize);

	}

	
    /**
     * Prints one line per nonempty EMV value in the order AAC, AID, ARQC, TC. A single three-slot
     * array is reused: the label goes in the first slot, the middle slot stays empty and the
     * value, cut to 28, goes in the last.
     */
    private void printEFTEMV(ICardPaymentPrinter.IEFTPrintableData printableData, int lineSize) throws EFiscalPrinterException {
		String[] lines = new String[3];
		lines[1] = "";
		if(!printableData.getEMV_AAC().isEmpty()) {
			lines[0] = "AAC"; lines[2] = TTools.strMax(printableData.getEMV_AAC(), 28); printExLine(lineSize, 32, lines);
		}					
		if(!printableData.getEMV_AID().isEmpty()) {
			lines[0] = "AID"; lines[2] = TTools.strMax(printableData.getEMV_AID(), 28); printExLine(lineSize, 32, lines);
		}
		if(!printableData.getEMV_ARQC().isEmpty()) {
			lines[0] = "ARQC"; lines[2] = TTools.strMax(printableData.getEMV_ARQC(), 28); printExLine(lineSize, 32, lines);
		}
		if(!printableData.getEMV_TC().isEmpty()) {
			lines[0] = "TC"; lines[2] = TTools.strMax(printableData.getEMV_TC(), 28); printExLine(lineSize, 32, lines);
		}									
	}

	
	@Override
	public void cashIn(IFPOperator operator, String ecrNumber,
			String addtionalData, String addtionalData2,
			IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
		// Cash-in and cash-out both go through the inherited cashInOut; the boolean selects the
		// direction.
		cashInOut(true, operator, ecrNumber, addtionalData, addtionalData2, payments);
	}

	@Override
	public void cashOut(IFPOperator operator, String ecrNumber,
			String addtionalData, String addtionalData2,
			IFPCurrencyPayment[] payments) throws EFiscalPrinterException { 
		cashInOut(false, operator, ecrNumber, addtionalData, addtionalData2, payments);
	}

	/**
	 * Prints a prepaid confirmation at width 43: POS and cashier, current date and time, TID,
	 * optional transaction and phone numbers, code, expiry date and value, up to two instruction
	 * rows, a copy marker and closing lines. An EFiscalPrinterException is rewrapped as
	 * EPrepaidPrinterException.
	 */
	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean secondCopy)
			throws EPrepaidPrinterException {
		try {
			printExStart(43, 0);
			
			printExLine(43, 0, data.getPOSNumber() + "\r" + data.getCashierName());

			// %1$tF and %1$tT format the same date argument as yyyy-MM-dd and HH:mm:ss, separated
			// by CR.
			printExLine(43, 1, String.format("%1$tF\r%1$tT", data.getDateTimeCurrent()));

			printExLine(43, 2, TTools.strMax(data.getTID(), 8) + "\r");
			
			if(!data.getTransactionNo().isEmpty()) {
				printExLine(43, 7, data.getTransactionNo());
			}
			if(!data.getPhoneNo().isEmpty()) {
				printExLine(43, 15, data.getPhoneNo());
			}

			printExLineEmpty(43, 19); 
			
			printExLine(43, 20, TTools.strMax(data.getCode(), 24));
			printExLine(43, 21, String.format("%1$tF", data.getDateTimeExpiration()));
			printExLine(43, 22, data.getValue().toStringFormatted("0.00"));

			printExLineEmpty(43, 29); 
			
			// Instructions of up to 40 characters after conversion go on one row; longer text is
			// wrapped at 40, and only the first two wrapped rows are printed, each passed through
			// convertPrepaidInstrLine.
			if(!data.getInstructions().isEmpty()) {
				String printableInstr = convertPl(data.getInstructions());
				if(printableInstr.length() <= 40) {
					printExLine(43, 30, printableInstr);
				} else {
					String instrLines[] = TTools.wrapWordsToStrings(printableInstr, 40);
					if(!instrLines[0].isEmpty()) printExLine(43, 30, convertPrepaidInstrLine(instrLines[0], 40));
					if(!instrLines[1].isEmpty()) printExLine(43, 31, convertPrepaidInstrLine(instrLines[1], 40));
				}
			}
			
			// The original and the second copy differ only in this marker line.
			if(!secondCopy) {
				printExLineEmpty(43, 35);										
			} else {
				printExLineEmpty(43, 36);										
			}
			
			
			printExLineEmpty(43, 37);										
			printExLineEmpty(43, 38);
			printExStop(43);
		} catch (EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException(
					"Błąd podczas wydruku potwierdzenia prepaid", ex);
		}
	}

	/**
	 * Prints a bill payment confirmation at width 44 with POS, cashier, date, TID, transaction
	 * number, biller, product name, optional payment date, original amount, interest, commission,
	 * total and a copy marker. Failures are rewrapped as EPrepaidPrinterException.
	 */
	@Override
	public void printBill(IBillPrintableData data, boolean secondCopy)
			throws EPrepaidPrinterException {
		try {
			printExStart(44, 0);
			
			printExLine(44, 0, data.getPOSNumber() + "\r" + data.getCashierName());

			printExLine(44, 1, String.format("%1$tF\r%1$tT", data.getDateTimeCurrent()));

			printExLine(44, 2, TTools.strMax(data.getTID(), 8) + "\r");

			String transactionNo = Integer.toString(data.getTransactionNo());
			printExLine(44, 4, transactionNo);

			printExLine(44, 9, data.getBillerName());
			
			// A product name of up to 31 characters prints on one row; a longer one is wrapped at
			// 40, and at most two rows print, the second only if it exists and is nonempty.
			if(!data.getProductName().isEmpty()) {
				String printableProductName = convertPl(data.getProductName());
				if(printableProductName.length() <= 31) {
					printExLine(44, 12, printableProductName);
				} else {
					String productNameLines[] = TTools.wrapWordsToStrings(printableProductName, 40);
					if(!productNameLines[0].isEmpty()) printExLine(44, 12, convertPrepaidInstrLine(productNameLines[0], 40));
					if(productNameLines.length > 1 && !productNameLines[1].isEmpty()) printExLine(44, 13, convertPrepaidInstrLine(productNameLines[1], 40));
				}
			}
			
			if(data.getDateInvoicePayment() != null ) {
				printExLine(44, 14, String.format("%1$tF\r%1$tT", data.getDateInvoicePayment()));
			}
			
			printExLine(44, 15, data.getValOriginalAmount().toStringFormatted("0.00"));
			
			printExLine(44, 17, data.getValInterest().toStringFormatted("0.00"));
			printExLine(44, 18, data.getValCommission().toStringFormatted("0.00"));
			
			printExLine(44, 19, data.getValTotal().toStringFormatted("0.00"));
			
			if(!secondCopy) {
				printExLineEmpty(44, 28);										
			} else {
				printExLineEmpty(44, 29);										
			}
			
			
			printExStop(44);
		} catch (EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException(
					"Błąd podczas wydruku potwierdzenia zapłaty za rachunek", ex);
		}
	}

	/**
	 * Picks the $y ending unless both package lists are nonempty, or the total is zero while any
	 * package exists. E.g. total 10.00 with only sold packages uses $y, total 10.00 with sold and
	 * returned packages uses $x, and total 0 with returned packages uses $x, which then ends
	 * through endPackagesReceipt.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId transactionId,
			INumber total, IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
		
		// sprzedaz i zwrot opakowan naraz albo paragon zerowy z opakowaniami - stara implementacja
		if( (packagesSold.isEmpty() || packagesReturned.isEmpty()) && !(total.isZero() && (!packagesSold.isEmpty() || !packagesReturned.isEmpty())) )
			endFiscalReceiptNew(transactionId, total, discount, payments, extInfo);
		else
			endFiscalReceiptOld(transactionId, total, discount, payments, extInfo);
	}
	
	/**
	 * Zakonczenie paragonu poleceniem $x (opakowania przekazywane jako sumy).
	 */
	public void endFiscalReceiptOld(IFPTransactionId transactionId,
			INumber total, IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {

		// Five extra-line slots always go into the command even though at most three are filled;
		// empty slots are sent as empty fields.
		int additionalLinesCount = 0;
		String[] additionalLines = {"","","","",""};
		INumber cashPaid = TNumbersFactory.createNumber(0);
		INumber cardPaid = TNumbersFactory.createNumber(0);
		INumber checkPaid = TNumbersFactory.createNumber(0);
		INumber couponPaid = TNumbersFactory.createNumber(0);
		String cardCode = "";
		String checkCode = "";
		String couponCode = "";
		INumber change = TNumbersFactory.createNumber(0);
		INumber totalWithCacheOnly;

		throwBadReceiptId(transactionId);

		if (transactionId != null
				&& ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
			openedReceiptId = null;
			return;
		}

		debugIt("", "### TOTAL przyslany z paragonu: " + total, 0);
		// The driver's own total here is the running item total plus sold packages minus returned
		// ones, logged beside the total argument for comparison.
		debugIt("", "### TOTAL obliczony przez sterownik: " + this.total.add(packagesSold.sum()).subtract(packagesReturned.sum()), 0);
		if(!packagesReturned.isEmpty())
			debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
		if(!packagesSold.isEmpty())
			debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);

		// paragon o wartosci zero - tylko opakowania
		if (total.isZero()) {
			// A zero total goes to endPackagesReceipt and returns, so this method does not run
			// resetReceipt or clear openedReceiptId.
			endPackagesReceipt();
			return;
		}

		INumber totalRem = null;
		if (totalRem != null && !totalRem.isZero())
			totalWithCacheOnly = TNumbersFactory.createNumber(totalRem);
		else
			totalWithCacheOnly = TNumbersFactory.createNumber(this.total);
		// The amount sent is the running total plus sold packages minus returned packages, e.g.
		// 20.00 + 1.50 - 0.50 = 21.00.
		totalWithCacheOnly = totalWithCacheOnly.add(packagesSold.sum()).subtract(packagesReturned.sum());
			
		// dodatkowe linia
		if (cfgDodLinia1.length() != 0) {
			// Lines are cut to 80 characters here, not to 39 or 40 as in the other endings.
			additionalLines[additionalLinesCount++] = TTools.strMax(convertPl(cfgDodLinia1), 80);
		}
		if (cfgDodLinia2.length() != 0) {
			additionalLines[additionalLinesCount++] = TTools.strMax(convertPl(cfgDodLinia2), 80);
		}
		if (cfgDodLinia3.length() != 0) {
			additionalLines[additionalLinesCount++] = TTools.strMax(convertPl(cfgDodLinia3), 80);
		}

		// typ rabatu na dole (jesli nic nie rabatowano to rabat = 0)
		int discountType;
		// Maps the discount to a printer code: NONE with a nonzero value throws
		// OPERATION_NOT_POSSIBLE, VALUE gives 3 when positive and 4 otherwise, and RATE gives 1
		// when positive and 2 otherwise. The value is sent as its absolute value, so VALUE -5.00
		// goes out as code 4 with 5.00.
		switch (discount.getType()) {
		case NONE:
			if (!discount.getValue().isZero()) {
				throw new EFiscalPrinterException(
						"Niezdefiniowany rodzaj rabatu",
						getErrorDescription(
								EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			} else
				discountType = 0; // brak rabatu
			break;
		case VALUE:
			if (discount.getValue().signum() > 0)
				discountType = 3; // rabat kwotowy na dodatnia kwote
			else
				discountType = 4; // rabat kwotowy na ujemna kwote
			break;
		case RATE:
			if (discount.getValue().signum() > 0)
				discountType = 1; // rabat procentowy na dodatni
			else
				discountType = 2; // rabat procentowy na ujemny
			break;
		default:
			discountType = 0;
			break;
		}

		// rozpoznawanie platnosci
		for (IFPPayment payment : payments) {
			// interesuja nas tylko platnosci w waluta domowa
			if (!payment.isDefaultCurrency())
				continue;
			// Only the first default-currency payment counts: card and credit are summed into one
			// amount, coupon and residual into another, and each amount sets a 0/1 flag in the
			// command.
			cashPaid = payment.getCash();
			cardPaid = payment.getCard().add(payment.getCredit());
			checkPaid = payment.getCheck();
			couponPaid = payment.getCoupon().add(payment.getResidual());
			cardCode = convertPl(payment.getCardCode());
			checkCode = convertPl(payment.getCheckNumber());
			change = payment.getChange();
			break;
		}

		// The ECR number is cut to 3 characters and right-aligned by %3s, so "7" becomes "  7";
		// the last flag is always 1 and couponCode stays empty.
		sendEndTransaction(String.format(
				"\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d$x%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s/%s/%s/%s/%s/%s/%s/%s/%s/",
				additionalLinesCount, 0, 0,
				discountType, 
				cashPaid.isZero() ? 0 : 1, 
				cardPaid.isZero() ? 0 : 1, 
				checkPaid.isZero() ? 0 : 1,
				couponPaid.isZero() ? 0 : 1, 
				packagesSold.sum().isZero() ? 0 : 1, 
				packagesReturned.sum().isZero() ? 0 : 1, 
				1,
				String.format("%3s", TTools.strMax(ecrNumber, 3)), additionalLines[0], additionalLines[1], additionalLines[2],
				additionalLines[3], additionalLines[4], cardCode, checkCode, couponCode,
				totalWithCacheOnly.toStringFormatted("0.00"), 
				discount.getValue().abs().toStringFormatted("0.00"),
				cashPaid.toStringFormatted("0.00"), 
				cardPaid.toStringFormatted("0.00"),
				checkPaid.toStringFormatted("0.00"), 
				couponPaid.toStringFormatted("0.00"), 
				packagesSold.sum().toStringFormatted("0.00"), 
				packagesReturned.sum().toStringFormatted("0.00"), 
				change.toStringFormatted("0.00")
				)
		);
		
		// Extra lines and ext info follow the ending; sendAdditionalLines logs its own failures,
		// so they do not stop the reset below.
		sendAdditionalLines(extInfo);
		
		resetReceipt();
		debugIt("", "### Zakonczono poprawnie", 0);
		openedReceiptId = null;
	}
	
	/**
	 * Zakonczenie paragonu poleceniem $y (opakowania i platnosci wyszczegolnione).
	 */
	public void endFiscalReceiptNew(IFPTransactionId transactionId,
			INumber total, IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {

		// Builds the $y ending: packages and every non-cash payment are listed one by one, with
		// counts in the parameter part and names and amounts in the text part; if sending fails,
		// the transaction is cancelled.
		String command;
		int cardNo = 0;
		String cardOper = "";
		String cardPayments = "";
		String cardTitles = "";
		INumber cashPayment = TNumbersFactory.createNumber(0);
		String givenWholesaleNo = "";
		String returnWholesaleNo = "";
		String givenWholesaleAmount = "";
		String returnWholesaleAmount = "";
		String givenWholesalePrice = "";
		String returnWholesalePrice = "";
		INumber totalWithCacheOnly;

		throwBadReceiptId(transactionId);

		if (transactionId != null && ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
			openedReceiptId = null;
			return;
		}

		debugIt("", "### TOTAL przyslany z paragonu: " + total, 0);
		debugIt("", "### TOTAL obliczony przez sterownik: " + this.total, 0);
		if(!packagesReturned.isEmpty())
			debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
		if(!packagesSold.isEmpty())
			debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);

		// typ rabatu na dole (jesli nic nie rabatowano to rabat = 0)
		int discountType;
		// Same discount mapping as in the $x ending.
		switch (discount.getType()) {
		case NONE:
			if (!discount.getValue().isZero()) {
				throw new EFiscalPrinterException(
						"Niezdefiniowany rodzaj rabatu",
						getErrorDescription(
								EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			} else
				discountType = 0; // brak rabatu
			break;
		case VALUE:
			if (discount.getValue().signum() > 0)
				discountType = 3; // rabat kwotowy na dodatnia kwote
			else
				discountType = 4; // rabat kwotowy na ujemna kwote
			break;
		case RATE:
			if (discount.getValue().signum() > 0)
				discountType = 1; // rabat procentowy na dodatni
			else
				discountType = 2; // rabat procentowy na ujemny
			break;
		default:
			discountType = 0;
			break;
		}

		// wydawanie opakowan
		for (int i = 0; i < packagesSold.count(); i++) {
			// Packages are numbered from 1; numbers and amounts end with CR and prices with '/',
			// so two sold packages give "1\r2\r" and prices like "0.50/0.50/".
			givenWholesaleNo += (i+1) + "\r";
			givenWholesaleAmount += packagesSold.get(i).getAmount().toStringFormatted("0.00") + "\r";
			givenWholesalePrice += packagesSold.get(i).getPrice().toStringFormatted("0.00") + "/";
		}

		// zwroty opakowan
		for (int i = 0; i < packagesReturned.count(); i++) {
			// Returned packages use the same layout in their own strings.
			returnWholesaleNo += (i+1) + "\r";
			returnWholesaleAmount += packagesReturned.get(i).getAmount().toStringFormatted("0.00") + "\r";
			returnWholesalePrice += packagesReturned.get(i).getPrice().toStringFormatted("0.00") + "/";
		}
		
		// platnosc
		for (IFPPayment payment : payments) {
			// interesuja nas tylko platnosci w waluta domowa
			if (!payment.isDefaultCurrency()) continue;
			// Cash is a single amount. Every other nonzero kind adds to cardNo, a type code to
			// cardOper, a title of at most 16 characters to cardTitles and an amount to
			// cardPayments, all in the same order.
			if (!payment.getCash().isZero()) cashPayment = payment.getCash();
			if (!payment.getCard().isZero()) {
				// Card amounts come from each card description entry; getCard only decides whether
				// the entries are read. A title such as "Karta Debit" is lower-cased and loses the
				// "karta " prefix, giving "debit".
				for(IFPExtPaymentDescription extPayment : payment.getCardDescription()){
					cardNo++;
					cardOper += "1;";	
					String cardTitle = extPayment.getName().toLowerCase();
					if(cardTitle.startsWith("karta ")) {
						cardTitle = cardTitle.replaceFirst("karta ", "");
					}
					cardTitles += String.format("%s\r", TTools.strMax(convertPl(cardTitle), 16));
					cardPayments += (extPayment.getValue().toStringFormatted("0.00") + "/");
				}
			}
			if (!payment.getCheck().isZero()) {
				cardNo++;
				cardOper += "2;";	
				cardTitles += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + "\r";
				cardPayments += (payment.getCheck().toStringFormatted("0.00") + "/");
			}
			if (!payment.getCoupon().isZero()) {
				// Coupons follow the card pattern, with the "bon " prefix removed.
				for(IFPExtPaymentDescription extPayment : payment.getCouponDescription()){
					cardNo++;
					cardOper += "3;";
					String couponTitle = extPayment.getName().toLowerCase();
					if(couponTitle.startsWith("bon ")) {
						couponTitle = couponTitle.replaceFirst("bon ", "");
					}
					cardTitles += String.format("%s\r", TTools.strMax(convertPl(couponTitle), 16));
					cardPayments += (extPayment.getValue().toStringFormatted("0.00") + "/");
				}
			}
			if (!payment.getMoneyTransfer().isZero()) {
				cardNo++;
				cardOper += "4;";
				cardTitles += "przelew\r";
				cardPayments += (payment.getMoneyTransfer().toStringFormatted("0.00") + "/");
			}
			// Residual shares type 4 with transfers but gets an empty title.
			if (!payment.getResidual().isZero()) {
				cardNo++;
				cardOper += "4;";
				cardTitles += "\r";
				cardPayments += (payment.getResidual().toStringFormatted("0.00") + "/");
			}
			if (!payment.getCredit().isZero()) {
				cardNo++;
				cardOper += "5;";
				cardTitles += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) + "\r";
				cardPayments += (payment.getCredit().toStringFormatted("0.00") + "/");
			}
			break;
		}
				
		// platnosci w walutach obcych
		for (IFPPayment payment : payments) {
			// Each foreign-currency payment with a nonzero foreign amount becomes another type-4
			// entry. Its title is the foreign amount, currency code, "x" and rate, cut to 16, and
			// its amount is getTotal; e.g. 10 EUR at rate 4.3 is titled from "10", "EUR", "x" and
			// "4.3".
			if (payment.isDefaultCurrency() || payment.getTotalInCurrency().isZero()) continue;
			cardNo++;
			cardOper += "4;";
			cardTitles += TTools.strMax(
					String.format("%s%sx%s", 
							payment.getTotalInCurrency().toStringFormatted("#.##"), 
							payment.getCurrencyCode(),
							payment.getCurrencyRate().toStringFormatted("#.####")),
					16) + "\r";
			cardPayments += (payment.getTotal().toStringFormatted("0.00") + "/");
 		}
		

		INumber totalRem = null;
		if (totalRem != null && !totalRem.isZero())
			totalWithCacheOnly = TNumbersFactory.createNumber(totalRem);
		else
			totalWithCacheOnly = TNumbersFactory.createNumber(this.total);
		// Same amount as in the $x ending: running total plus sold minus returned packages.
		totalWithCacheOnly = totalWithCacheOnly.add(packagesSold.sum()).subtract(packagesReturned.sum());
		
		String salesNo;
		// With barcode printing configured, the sales number is built by createBarCode from the
		// system number and the ECR number; otherwise the plain system number is sent. Both paths
		// need a TTransactionId.
		if(cfgPrintBarcodeSystemNo) { // numer systemowy jako kod kreskowy
			salesNo = createBarCode(((TFiscalPrinterThermal102.TTransactionId)transactionId).systemNo, ecrNumber);
		} else { // sam numer systemowy
			salesNo = ((TFiscalPrinterThermal102.TTransactionId)transactionId).systemNo;
		}
		
		// cardOper is spliced into the parameter list before the final 0, so card plus check gives
		// "...;2;0;1;1;2;0$y". The ECR number is cut to 8 characters and the cashier name to 17.
		command = 	
				String.format("\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s%d$y%s\r%s\r%s\r%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s",
						0,
						3,
						0,
						0,
						discountType,
						packagesSold.count(), // sprzedaz opakowan
						packagesReturned.count(), // zwroty opakowan
						1,
						cardNo, // liczba platnosci innych niz gotowka
						0,
						1,
						cardOper, 0, // rodzaje platnosci: 1 = karta, 2 = czek, 3 = bon, 4 = przelew/inne, 5 = kredyt
						TTools.strMax(ecrNumber, 8), 
						TTools.strMax(convertPl(formatCashierName(operator)), 17),
						salesNo,
						"",
						cardTitles, // nazwy platnosci
						givenWholesaleNo,
						givenWholesaleAmount,
						returnWholesaleNo,
						returnWholesaleAmount,
						"",
						totalWithCacheOnly.toStringFormatted("0.00"),
						"0.00",
						discount.getValue().abs().toStringFormatted("0.00"),
						cashPayment.toStringFormatted("0.00"), // kwota platnosci gotowka
						cardPayments, // kwoty pozostalych platnosci
						"0.00",  
						givenWholesalePrice, // ceny wydanych opakowan
						returnWholesalePrice // ceny zwroconych opakowan
				); 
		// If the ending or the reset throws, the cancel command is sent without a checked answer
		// and the original exception is rethrown, leaving openedReceiptId set.
		try{
			sendEndTransaction(command);
			
			sendAdditionalLines(extInfo);			
			
			resetReceipt();

		} catch(EFiscalPrinterException e) {
			sendOnly(calculateChecksum("\u001bP0$e")); // anulowanie transakcji w drukarce
			throw e;
		}

		debugIt("", "### Zakonczono poprawnie", 0);
		openedReceiptId = null;
		
	}

	/**
	 * The custom shift report is the basic cashier report followed by the per-payment sale report.
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
		printCustomReportBasic(reportDef);		
		printSaleReport(reportDef);
	}
	
	/**
	 * Sends the cashier shift report as one #f command: cashier name cut to 32, shift start and
	 * end as yy-MM-dd HH:mm, income, cash sale, cash in and out, deposits, drawer cash, and the
	 * receipt, cancelled and storno counts. The remaining numeric fields are fixed at 0.00.
	 */
	public void printCustomReportBasic(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {

		String dateFrom = reportDef.getShiftBeginTime().toStringFormatted("yy-MM-dd HH:mm");
		String dateTo = reportDef.getShiftEndTime().toStringFormatted("yy-MM-dd HH:mm");
		// ujemny stan gotowki drukowany jako zero
		INumber drawerAmount = reportDef.getTotalCash().signum() == -1 ? TNumbersFactory.ZERO : reportDef.getTotalCash();
		
		String command = String.format("\u001bP%d;%d;%d#f%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s\r%s\r%s\r",
				0, 0, 0,"kasjera", 
				TTools.strMax(convertPl(formatCashierName(reportDef.getOperator())), 32), 
				"\r\r\r\r\r\r\r", "\r\r\r", "\r\r\r",
				dateFrom, dateTo, 
				reportDef.getTotalIncome().toStringFormatted("0.00"),
				reportDef.getTotalCashSale().toStringFormatted("0.00"),
				"0.00",
				"0.00/0.00/0.00/0.00/0.00/0.00/0.00",
				"0.00",
				"0.00/0.00/0.00",
				"0.00",
				"0.00",
				"0.00/0.00",
				reportDef.getTotalCashIn().toStringFormatted("0.00"),
				reportDef.getTotalDeposit().toStringFormatted("0.00"),
				reportDef.getTotalCashOut().toStringFormatted("0.00"),
				reportDef.getTotalDepositReturned().toStringFormatted("0.00"),
				drawerAmount.toStringFormatted("0.00"),
				reportDef.getTotalReceiptCount(),
				reportDef.getTotalCanceledReceiptCount(),
				reportDef.getTotalStornoCount()
		);

		sendAndCheck(calculateChecksum(command));
	}
	
	/**
	 * Prints payment totals as line-30 rows: one row per nonzero kind of the first
	 * default-currency payment, one per foreign-currency payment, then one per default-currency
	 * payment with its currency code and the cash sale minus the foreign totals.
	 */
	@Override
	protected void printSaleReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
		final int lineSize = 4;
		printExStart(lineSize, 0);
		
		for (IFPPayment payment : reportDef.getPaymentInfo()) {
			// interesuja nas tylko platnosci w waluta domowa
			if (!payment.isDefaultCurrency()) continue;

			if (!payment.getCard().isZero()) {
				String descr = "karty platnicze";
				String amount = payment.getCard().toStringFormatted("0.00");
				printExLine(lineSize, 30, new String[] {"","",descr, amount}); 
			}
			if (!payment.getCheck().isZero()) {
				String descr = "czeki";
				String amount = payment.getCheck().toStringFormatted("0.00");
				printExLine(lineSize, 30, new String[] {"","",descr, amount});
			}
			if (!payment.getCoupon().isZero()) {
				String descr = "bony";
				String amount = payment.getCoupon().toStringFormatted("0.00");
				printExLine(lineSize, 30,  new String[] {"","",descr, amount});
			}
			if (!payment.getMoneyTransfer().isZero()) {
				String descr = "przelewy";
				String amount = payment.getMoneyTransfer().toStringFormatted("0.00");
				printExLine(lineSize, 30, new String[] {"","",descr, amount});
			}
			if (!payment.getResidual().isZero()) {
				String descr = "inne";
				String amount = payment.getResidual().toStringFormatted("0.00");
				printExLine(lineSize, 30, new String[] {"","",descr, amount});
			}
			if (!payment.getCredit().isZero()) {
				String descr = "karty kredytowe";
				String amount = payment.getCredit().toStringFormatted("0.00");
				printExLine(lineSize, 30, new String[] {"","", descr, amount});
			}

			break;
		}
		// Sums the home-currency value of foreign payments so the last loop can subtract it from
		// the cash sale; e.g. a 500.00 cash sale with 43.00 taken in foreign currency prints
		// 457.00.
		INumber foreignDefaultCurrencyTotal = TNumbersFactory.createNumber(0);
		for (IFPPayment payment : reportDef.getPaymentInfo()) {
			if (payment.isDefaultCurrency()) continue;
			// Foreign titles are cut to 12 characters here, shorter than the 16 used on receipts.
			String descr = TTools.strMax(
					String.format("%s%sx%s", 
							payment.getTotalInCurrency().toStringFormatted("#.##"), 
							payment.getCurrencyCode(),
							payment.getCurrencyRate().toStringFormatted("#.####")),
					12);
			String amount = payment.getTotal().toStringFormatted("0.00");
			foreignDefaultCurrencyTotal = foreignDefaultCurrencyTotal.add(payment.getTotal());
			printExLine(lineSize, 30, new String[] {"","", descr, amount});
		}

		for (IFPPayment payment : reportDef.getPaymentInfo()) {
			if (! payment.isDefaultCurrency()) continue;
			String descr = payment.getCurrencyCode();
			String amount = reportDef.getTotalCashSale().subtract(foreignDefaultCurrencyTotal).toStringFormatted("0.00");
			printExLine(lineSize, 30, new String[] { "", "", descr, amount });
		}

		
		printExStop(lineSize);
		
	}
	
	/**
	 * Sends, in order, the payment line, the configured extra lines, one line per known ext info
	 * type and a closing command, each through sendOnly. Every failure is logged as a warning and
	 * the next step still runs, so no EFiscalPrinterException reaches the receipt endings.
	 */
	@Override
	protected void sendAdditionalLines(IFPTransactionExtInfo[] extInfo) {
		try {

			// linia platnosci
			sendOnly(calculateChecksum("\u001bP12$z"));

		} catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,
					"Błąd podczas drukowania linii płatności", ex);
		}

		// dodatkowe linia
		try {
			// The extra-lines command is sent even when none are configured, as "P24;0$z" with no
			// text; each configured line is cut to 40 characters and ends with CR.
			int addLines = 0;
			String addText = "";

			if (cfgDodLinia1.length() != 0) {
				addLines++;
				addText += TTools.strMax(convertPl(cfgDodLinia1), 40) + "\r";
			}
			if (cfgDodLinia2.length() != 0) {
				addLines++;
				addText += TTools.strMax(convertPl(cfgDodLinia2), 40) + "\r";
			}
			if (cfgDodLinia3.length() != 0) {
				addLines++;
				addText += TTools.strMax(convertPl(cfgDodLinia3), 40) + "\r";
			}
			
			sendOnly(calculateChecksum( String.format("\u001bP24;%d$z%s", addLines, addText)));
		} catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,
					"Błąd podczas drukowania dodatkowych linii informacyjnych", ex);
		}
		
		// dodatkowe informacje pod paragonem
		for (IFPTransactionExtInfo info: extInfo) {
			int line;
			switch (info.getType()) {
			case TRANSACTION_NUMBER: line = 0; break;
			case LS_POINTS: line = 1; break;
			case LS_POINTS_TOTAL: line = 2; break;
			case CUSTOMER_CARD: line = 6; break;
			default: line = -1;
			}
			if (line < 0) continue;
			try {
				if (line >= 0)
					sendOnly(calculateChecksum(String.format("\u001bP20;%d$z%s\r", line, TTools.strMax(info.getInfo(), 25))));
			} catch (EFiscalPrinterException ex) {
				locEventJournal.logEvent(Level.WARNING,
						"Błąd podczas drukowania dodatkowej linii info pod paragonem", ex);
			}
		}
		
		// The closing command is sent even if every earlier step failed.
		String aux = String.format("\u001bP%d;%d$z",28,0);
		try {
			sendOnly(calculateChecksum(aux));	
		} catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,
					"Błąd podczas drukowania dodatkowej linii info pod paragonem", ex);
		}
	}
	
	/**
	 * Sends a printEx line command with no text fields, used for fixed lines that carry no data,
	 * such as the copy markers in printPrepaid and printBill.
	 */
	protected void printExLineEmpty(int lineSize, int extraTextType) throws EFiscalPrinterException {
		String text = String.format("\u001bP%d;%d$w", lineSize, extraTextType);
		sendOnly(calculateChecksum( text ));
	}
}
