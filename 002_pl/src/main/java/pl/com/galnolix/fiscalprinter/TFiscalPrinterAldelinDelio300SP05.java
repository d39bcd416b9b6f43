/*
 * Closes a fiscal receipt on this printer family. endFiscalReceipt records in the packages field
 * whether any packages were sold or returned, then calls endFiscalReceiptDelio305. That method
 * builds one end-of-transaction command from header lines, discount type, package counts and
 * values, and three parallel payment strings, and sends it. It then calls sendAdditionalLines,
 * which sends package lines, payments, foreign change, info lines, a discount note and a function
 * reset, each as its own command; failures there are logged rather than thrown. Payment codes,
 * names and values travel as strings split by ";", "\r" and "/", and sendPayments walks them by
 * matching index.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Aldelin Delio driver variant that closes a receipt with one end-of-transaction command, then
 * sends package lines, payment lines, foreign change, extra info lines and a discount note as
 * separate commands.
 */
class TFiscalPrinterAldelinDelio300SP05 extends TFiscalPrinterAldelinDelio300SP01 implements
IFiscalPrinter {

	// czy paragon zawiera opakowania (sprzedane lub zwrócone)
	private boolean packages = false;

	/**
	 * Forwards every argument unchanged to the parent constructor.
	 */
	TFiscalPrinterAldelinDelio300SP05(
		ISIngleSectionConfigParams config,
		ISIngleSectionConfigParams configGlobal,
		IEventJournal eventJournal,
		ISerialPort serialPort) throws EFiscalPrinterException {

		super(config, configGlobal, eventJournal, serialPort);
	}

	@Override
	public void endFiscalReceipt(
		IFPTransactionId transactionId,
		INumber total,
		IFPDiscount discount,
		IFPPayment[] payment,
		IFPTransactionExtInfo[] additionalInfoTable) throws EFiscalPrinterException {

		// Set before delegating because sendAdditionalLines reads this field to decide whether
		// payment lines are printed; calling endFiscalReceiptDelio305 directly leaves the value
		// from the previous receipt.
		packages = (!packagesSold.isEmpty() || !packagesReturned.isEmpty());

		endFiscalReceiptDelio305(transactionId, total, discount, payment, additionalInfoTable);
	}

	protected void endFiscalReceiptDelio305(
		IFPTransactionId transactionId,
		INumber total,
		IFPDiscount discount,
		IFPPayment[] payment,
		IFPTransactionExtInfo[] additionalInfoTable) throws EFiscalPrinterException {

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ zmienne

		int paymentsAmount = 0;
		// One digit code per payment entry, each followed by ";", e.g. "1;2;" for a card and a
		// check; entry i must line up with entry i of the name and value strings.
		String shortPaymentName = "";

		// Payment names for the same entries, each normally ended by "\r" and cut to 16
		// characters.
		String customerStringItems3 = "";
		String customerStringItems4 = "";
		String customerStringItems5 = "";
		// Payment amounts for the same entries, each formatted "0.00" and followed by "/".
		String paymentValues = "";

		// Receives the cash amount of the default-currency payment; it stays zero when there is no
		// cash.
		INumber changeSum = TNumbersFactory.createNumber(0);

		// Despite their names, these strings hold one "\r" per package (two per sold, two per
		// returned) and the "/"-separated package values.
		String customerAirTicketLines = "";
		String customerStringItems2 = "";
		String customerAirTicketValues = "";
		String customerAirTicketValuesNet = "";

		// Change to hand back, taken from the first default-currency payment; only a positive
		// value prints a change line later.
		INumber changeCurrency = TNumbersFactory.ZERO;

		// jesli jest uruchomiony tryb symulacji...
		if (transactionId != null && ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
			// In simulate mode nothing is sent, and neither resetReceipt nor clearing
			// openedReceiptId happens. A null transactionId skips this check and reaches
			// throwBadReceiptId.
			return;
		}

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ bledy

		throwBadReceiptId(transactionId);

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ sumy

		debugIt("",
		    Messages.getInstance().getString(
		    	"TFiscalPrinterAldelinDelio300SP05.###_TOTAL_przyslany_z_paragonu_") + total, 0);
		// Logs the total the driver accumulated itself next to the one passed in, so that a
		// mismatch can be seen in the debug output.
		debugIt("",
		    Messages.getInstance().getString(
		    	"TFiscalPrinterAldelinDelio300SP05.###_TOTAL_obliczony_przez_sterownik_") + this.total, 0);
		if (!packagesReturned.isEmpty()) {
			debugIt("",
			    Messages.getInstance().getString(
			    	"TFiscalPrinterAldelinDelio300SP05.###_OPAK_ZWR._obliczone_przez_sterownik_")
			        + packagesReturned.sum(), 0);
		}
		if (!packagesSold.isEmpty()) {
			debugIt("",
			    Messages.getInstance().getString(
			    	"TFiscalPrinterAldelinDelio300SP05.###_OPAK_SPRZ._obliczone_przez_sterownik_")
			        + packagesSold.sum(), 0);
		}

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ nagłówek

		int customerStringsAmount = 0;
		// Up to three configured header lines; empty ones are skipped, so customerStringsAmount is
		// 0 to 3 and matches the number of "\r"-ended lines sent.
		String customerStrings = "";
		// linie 1,2,3
		if (cfgDodLinia[0].length() != 0) {
			customerStringsAmount++;
			customerStrings += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
		}
		if (cfgDodLinia[1].length() != 0) {
			customerStringsAmount++;
			customerStrings += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
		}
		if (cfgDodLinia[2].length() != 0) {
			customerStringsAmount++;
			customerStrings += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
		}

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ stopka

		int discountType;
		// Maps the discount to a printer code: RATE positive 1, otherwise 2; VALUE positive 3,
		// otherwise 4. A zero VALUE therefore yields 4, and NONE or any other type yields 0.
		switch (discount.getType()) {
			case VALUE:
				discountType = discount.getValue().signum() > 0 ? 3 : 4;
				break;
			case RATE:
				discountType = discount.getValue().signum() > 0 ? 1 : 2;
				break;
			case NONE:
				if (!discount.getValue().isZero()) {
					// NONE with a non-zero value has no code to send, so the receipt is refused.
					throw new EFiscalPrinterException(
					    Messages.getInstance().getString(
					    	"TFiscalPrinterAldelinDelio300SP05.Niezdefiniowany_rodzaj_rabatu"),
					    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				}
				discountType = 0;
				break;
			default:
				discountType = 0;
				break;
		}

		for (int i = 0; i < packagesSold.count(); i++) {
			customerStringItems2 += "\r";
			customerStringItems4 += "\r";
			// Package value is price times amount rounded to 2 places, e.g. 0.50 x 3 gives
			// "1.50/".
			INumber v = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
			customerAirTicketValues += v.toStringFormatted("0.00") + "/";
		}
		for (int i = 0; i < packagesReturned.count(); i++) {
			customerAirTicketLines += "\r";
			customerStringItems5 += "\r";
			INumber v = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
			customerAirTicketValuesNet += v.toStringFormatted("0.00") + "/";
		}

		// tylko pierwsza płatność w walucie domyślnej
		for (IFPPayment pay : payment)
			if (pay.isDefaultCurrency()) {
				// Only the first default-currency payment is used, because of the break at the end
				// of this block.
				changeCurrency = pay.getChange();
				if (!pay.getCash().isZero()) { // GOTOWKA
					// The cash amount goes into changeSum rather than paymentValues. Plain
					// assignment to shortPaymentName works because cash is the first branch and
					// the string is still empty.
					changeSum = pay.getCash();
					shortPaymentName = "0" + ";";
					paymentsAmount++;
					customerStringItems3 +=
					    Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP05.gotowka");
					// The cash branch records zero as its value, while its text is taken from a
					// message resource; the cash amount itself goes separately in changeSum.
					paymentValues += "0.00/";
				}
				if (!pay.getCard().isZero()) { // KARTY PLATNICZE
					// One code per card description entry, not one per card total. A name like
					// "Karta Visa" is lowercased, loses its leading "karta " and becomes "visa",
					// cut to 16 characters.
					for (IFPExtPaymentDescription cardDescr : pay.getCardDescription()) {
						shortPaymentName += "1" + ";";
						paymentsAmount++;
						String cardName = cardDescr.getName().toLowerCase();
						if (cardName.startsWith("karta ")) {
							cardName = cardName.replaceFirst("karta ", "");
						}
						customerStringItems3 += String.format("%s\r", TTools.strMax(convertPl(cardName), 16));
						paymentValues += cardDescr.getValue().toStringFormatted("0.00") + "/";
					}
				}
				if (!pay.getCheck().isZero()) { // CZEKI
					shortPaymentName += "2" + ";";
					paymentsAmount++;
					// For checks the check number serves as the printed name.
					customerStringItems3 += TTools.strMax(convertPl(pay.getCheckNumber()), 16) + "\r";
					paymentValues += pay.getCheck().toStringFormatted("0.00") + "/";
				}
				if (!pay.getCoupon().isZero()) { // BONY
					// Same handling as cards: one entry per coupon description, with a leading
					// "bon " removed from the lowercased name.
					for (IFPExtPaymentDescription couponDescr : pay.getCouponDescription()) {
						shortPaymentName += "3" + ";";
						paymentsAmount++;
						String couponName = couponDescr.getName().toLowerCase();
						if (couponName.startsWith("bon ")) {
							couponName = couponName.replaceFirst("bon ", "");
						}
						customerStringItems3 += String.format("%s\r", TTools.strMax(convertPl(couponName), 16));
						paymentValues += couponDescr.getValue().toStringFormatted("0.00") + "/";
					}
				}
				if (!pay.getMoneyTransfer().isZero()) { // PRZELEWY
					shortPaymentName += "4" + ";";
					paymentsAmount++;
					customerStringItems3 +=
					    Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP05.przelew");
					paymentValues += pay.getMoneyTransfer().toStringFormatted("0.00") + "/";
				}
				// A residual amount shares code 4 with transfers but gets an empty name line.
				if (!pay.getResidual().isZero()) { // RÓŻNICA
					shortPaymentName += "4" + ";";
					paymentsAmount++;
					customerStringItems3 += "\r";
					paymentValues += pay.getResidual().toStringFormatted("0.00") + "/";
				}
				if (!pay.getCredit().isZero()) { // ODLICZENIE
					shortPaymentName += "5" + ";";
					paymentsAmount++;
					customerStringItems3 += TTools.strMax(convertPl(pay.getCreditCardCode()), 16) + "\r";
					paymentValues += pay.getCredit().toStringFormatted("0.00") + "/";
				}
				break;
			}
		// Each foreign-currency payment with a non-zero amount adds a code 4 entry. Its name joins
		// the currency amount, the code, "x" and the rate, cut to 16 characters; its value is the
		// payment's total, not the amount in the foreign currency.
		for (IFPPayment pay : payment)
			if (!pay.isDefaultCurrency()) {
				if (!pay.getTotalInCurrency().isZero()) { // WALUTA
					shortPaymentName += "4" + ";";
					paymentsAmount++;
					customerStringItems3 += TTools.strMax(
					    String.format("%s%sx%s", pay.getTotalInCurrency().toStringFormatted("#.##"),
					        pay.getCurrencyCode(), pay.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
					paymentValues += pay.getTotal().toStringFormatted("0.00") + "/";
				}
			}

		INumber totalLine = TNumbersFactory.createNumber(this.total);
		// Net sum including packages, e.g. total 20.00 + sold 1.50 - returned 3.00 = 18.50. A
		// negative result marks the receipt as a return, and its absolute value is what gets sent.
		INumber salesSum2 = totalLine.add(packagesSold.sum()).subtract(packagesReturned.sum());

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ wysyłka

		String systemNo = "";
		// The system number is sent either wrapped as a barcode prefixed with "#" or as plain
		// text. transactionId must be a TFiscalPrinterThermal102.TTransactionId here.
		if (cfgPrintBarcodeSystemNo) {
			systemNo = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) transactionId).systemNo,
				ecrNumber, null, null);
		} else {
			systemNo = ((TFiscalPrinterThermal102.TTransactionId) transactionId).systemNo;
		}
		String customerStringItems = "";
		if (cfgPrintNipNumberOnCashierField) {
			// When NIP printing on the cashier field is enabled, the customer NIP replaces the
			// cashier name if getCustomerNIP finds one; otherwise the cashier name is used, cut to
			// 17 characters.
			if (getCustomerNIP(additionalInfoTable, 17, true) != null) {
				customerStringItems += getCustomerNIP(additionalInfoTable, 17, true);
			} else {
				customerStringItems += TTools.strMax(convertPl(formatCashierName(operator)), 17);
			}
		} else
			customerStringItems = TTools.strMax(convertPl(formatCashierName(operator)), 17);
		// Eleven ";"-separated numeric fields, the payment codes, then "0$y", then ECR number, NIP
		// or cashier, and system number, each ended by "\r". Header lines, payment names and
		// package placeholder lines follow, then "/"-separated amounts: total, net sum, discount,
		// cash, the payment values plus "0.00", and the package values. The counts sent must equal
		// the entries in the strings.
		String command = String.format("\033P%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s\r%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s",
			customerStringsAmount, // liczba linii nagłówka
			3,
			0,
			salesSum2.signum() < 0 ? 1 : 0, // paragon sprzedaży | zwrotu
			discountType, // rodzaj rabatu/narzutu
			packagesSold.count(), // ilość opakowań sprzedanych
			packagesReturned.count(), // ilość opakowań zwróconych
			1,
			paymentsAmount, // ilość płatności|odliczeń
			0,
			1,

			shortPaymentName, // xx;... kody metod płatności
			TTools.strMax(ecrNumber, 8), // numer kasy
			customerStringItems, // NIP klienta | kasjer
			systemNo, // SYSTEM_NUMBER
			customerStrings, // z..|z..|z.. LINIA_1|LINIA_2|LINIA_3
			customerStringItems3, // z.. NAZWY_METOD (PŁATNOŚCI)
			customerStringItems2,
			customerStringItems4,
			customerAirTicketLines,
			customerStringItems5,
			"",
			totalLine.toStringFormatted("0.00"),
			salesSum2.abs().toStringFormatted("0.00"),
			discount.getValue().abs().toStringFormatted("0.00"),
			changeSum.toStringFormatted("0.00"),
			paymentValues, // wartości płatności
			"0.00",
			customerAirTicketValues, // wartości opakowań sprzedanych
			customerAirTicketValuesNet // wartości opakowań zwróconych
			);
		// If this send throws, the later steps are skipped and openedReceiptId stays set.
		sendEndTransaction(command);

		// paymentValues is passed in the customerStringItems4 slot, which sendPayments splits by
		// "/".
		sendAdditionalLines(additionalInfoTable, shortPaymentName, customerStringItems3, paymentValues,
			changeSum, changeCurrency);

		if (airTicketInfo != null) {
			sendAirTicketInfo(airTicketInfo);
		}

		// Receipt state is reset only after the main command and extra lines have gone out, and
		// before openedReceiptId is cleared.
		resetReceipt();

		debugIt("",
		    Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP05.###_Zakonczono_poprawnie"), 0);

		// -------------------------------------------------------------------------
		// ------------------------------------------------------ poprawnie

		openedReceiptId = null;
	}

	/**
	 * Each section has its own try/catch, so a failed send is logged as a warning and the
	 * following sections are still sent; nothing is thrown to the caller.
	 */
	@Override
	protected void sendAdditionalLines(
		IFPTransactionExtInfo[] additionalInfoTable,
		String shortPaymentName,
		String customerStringItems3,
		String customerStringItems4,
		INumber changeSum,
		INumber changeCurrency) {

		// --- linie opakowań
		try {
			// Sold packages use prefix "\033P4$z" and returned ones "\033P8$z", each with an empty
			// name, the amount and the value.
			for (int i = 0; i < packagesSold.count(); i++) {
				AFiscalPrinter.TPackagesList.TPackage p = packagesSold.get(i);
				String cmd = String.format("\033P4$z%s\r%s\r%s/", "",
					p.getAmount().toStringFormatted("0.00"), p.getValue().toStringFormatted("0.00"));
				sendOnly(calculateChecksum(cmd));
			}
			for (int i = 0; i < packagesReturned.count(); i++) {
				AFiscalPrinter.TPackagesList.TPackage p = packagesReturned.get(i);
				String cmd = String.format("\033P8$z%s\r%s\r%s/", "",
					p.getAmount().toStringFormatted("0.00"), p.getValue().toStringFormatted("0.00"));
				sendOnly(calculateChecksum(cmd));
			}

		} catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(
			    Level.WARNING,
			    Messages.getInstance().getString(
			    	"TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_linii_opakowan"),
			    ex);
		}
		// --- metody płatności
		if (packages) {

			// With packages on the receipt, payment lines are printed including the cash line.
			try {
				sendPayments(shortPaymentName, customerStringItems3, customerStringItems4, changeSum);
			} catch (EFiscalPrinterException ex) {
				locEventJournal
				    .logEvent(
				        Level.WARNING,
				        Messages.getInstance().getString(
				        	"TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_linii_platnosci"),
				        ex);
			}
		} else {
			// Without packages, payment lines are printed only when cash was paid. Even then cash
			// is passed as zero, so the cash line itself is not sent; with no cash, no payment
			// lines go out at all.
			if (!changeSum.isZero()) {
				try {
					sendPayments(shortPaymentName, customerStringItems3, customerStringItems4, TNumbersFactory.ZERO);
				} catch (EFiscalPrinterException ex) {
					locEventJournal
					    .logEvent(
					        Level.WARNING,
					        Messages.getInstance().getString(
					        	"TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_linii_platnosci"),
					        ex);
				}
			}
		}
		// --- reszta
		try {
			// A zero or negative change amount sends nothing.
			if (changeCurrency.isPositive()) {
				String cmd = String.format("\033P1;8;;;1;0$b%1$s/\r10000\r%1$s/",
					changeCurrency.toStringFormatted("0.00"));
				sendOnly(calculateChecksum(cmd));
			}
		} catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(
			    Level.WARNING,
			    Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_reszty"),
			    ex);
		}

		// --- linie dodatkowe info
		int customerLinesInfoPosition;
		// Each info type maps to a fixed line position; types not listed keep -1 and are skipped.
		// Each line is cut to 25 characters and sent on its own.
		for (IFPTransactionExtInfo info : additionalInfoTable) {
			customerLinesInfoPosition = -1;
			switch (info.getType()) {
				case NIP_NUMBER:
					// A NIP already printed in the cashier field is not repeated here.
					if (!cfgPrintNipNumberOnCashierField) {
						customerLinesInfoPosition = 25;
					}
					break;

				case CUSTOMER_CARD:
					customerLinesInfoPosition = 6;
					break;

				case LS_POINTS:
					customerLinesInfoPosition = 1;
					break;

				case LS_POINTS_TOTAL:
					customerLinesInfoPosition = 2;
					break;

				case CAR_LICENSE_PLATE:
					customerLinesInfoPosition = 3;
					break;

				case CAR_DRIVER_NAME:
					customerLinesInfoPosition = 4;
					break;

				case CAR_MILEAGE:
					customerLinesInfoPosition = 12;
					break;

				default:
					break;
			}
			try {
				if (customerLinesInfoPosition >= 0) {
					String cmd = "";
					// Position 25 is the NIP line, which gets a "NIP " prefix before truncation.
					if (customerLinesInfoPosition == 25) {
						cmd = String.format("\033P20;%d$z%s\r", customerLinesInfoPosition,
							TTools.strMax("NIP " + info.getInfo(), 25));
					} else {
						cmd = String.format("\033P20;%d$z%s\r", customerLinesInfoPosition,
							TTools.strMax(info.getInfo(), 25));
					}
					sendOnly(calculateChecksum(cmd));
				}
			} catch (EFiscalPrinterException ex) {
				locEventJournal
				    .logEvent(
				        Level.WARNING,
				        Messages.getInstance().getString(
				        	"TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
				        ex);
			}
		}

		// --- rabat
		if (!totalDiscount.isZero()) {
			// The discount note goes out as two lines: the message text at position 24 and the
			// amount at position 17.
			try {
				String cmd = String.format("\033P20;%d$z%s\r", 24, TTools.strMax(convertPl(Messages.getInstance()
				    .getString("TFiscalPrinterAldelinDelio300SP05.UDZIELONO_RABATU")), 40));
				sendOnly(calculateChecksum(cmd));

				cmd = String.format("\033P20;%d$z%s\r", 17, totalDiscount.toStringFormatted("0.00"));
				sendOnly(calculateChecksum(cmd));
			} catch (EFiscalPrinterException ex) {
				locEventJournal
				    .logEvent(
				        Level.WARNING,
				        Messages.getInstance().getString(
				        	"TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
				        ex);
			}
		}

		// --- reset funkcji
		String cmd = String.format("\033P28;0$z");
		// Sent last, after all extra lines, whether or not the earlier sections failed.
		try {
			sendOnly(calculateChecksum(cmd));
		} catch (EFiscalPrinterException ex) {
			locEventJournal
			    .logEvent(
			        Level.WARNING,
			        Messages.getInstance().getString(
			        	"TFiscalPrinterAldelinDelio300SP05.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
			        ex);
		}

	}

	@Override
	protected void sendPayments(
		String shortPaymentName,
		String customerStringItems3,
		String customerStringItems4,
		INumber cash) throws EFiscalPrinterException {

		// The cash line, when present, goes first with code 0 and an empty name.
		if (!cash.isZero()) {
			String cmd = String.format("\033P1;%s$b%s/%s\r", 0, cash.toStringFormatted("0.00"), "");
			sendOnly(calculateChecksum(cmd));
		}

		// For each code, the name and value at the same index are taken from the other two
		// strings. For example, "1;2;", "visa\r123\r" and "25.00/10.00/" produce code 1 with 25.00
		// "visa" and code 2 with 10.00 "123".
		final int count = TTools.countWords(shortPaymentName, ";");
		for (int i = 0; i < count; i++) {
			final String shortName = TTools.selectWord(shortPaymentName, i, ";");
			final String fullName = TTools.selectWord(customerStringItems3, i, "\r");
			final String value = TTools.selectWord(customerStringItems4, i, "/");

			// The value is parsed only to test for zero; the original text is what gets sent.
			INumber n = TNumbersFactory.createNumber(value);
			// płatności o zerowej wartości są pomijane
			if (!n.isZero()) {
				String cmd = String.format("\033P1;%s$b%s/%s\r", shortName, value, fullName);

				sendOnly(calculateChecksum(cmd));
			}
		}
	}

}
