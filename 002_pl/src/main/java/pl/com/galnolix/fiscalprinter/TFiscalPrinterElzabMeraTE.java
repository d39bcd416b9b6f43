/*
 * Drives a fiscal receipt printer over a serial port by overriding parts of an inherited
 * thermal-printer driver. It opens and closes receipts and VAT invoices, sends item, discount,
 * package, payment and trailer lines, and parses the printer's status reply into totalizer
 * reports. Per-receipt state lives in inherited fields shared across calls: operator, ecrNumber,
 * openedReceiptId, total, totalDiscount, lineNo, packagesSold/packagesReturned and status. A
 * receipt runs beginFiscalReceipt, then item, discount and package calls, then endFiscalReceipt.
 * An invoice runs vatInvoiceBegin, vatInvoicePrintItem and vatInvoiceEnd, while vatInvoice instead
 * prints a whole invoice as free text lines between printExStart and printExStop.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Methods not overridden here, such as sendAndCheck, calculateChecksum, convertPl and the cfg*
 * switches, come from the superclass and carry its behaviour.
 */
public class TFiscalPrinterElzabMeraTE extends TFiscalPrinterThermal202
		implements IFiscalPrinter {

	/**
	 * Passes configuration, journal and port to the superclass and sets up no state of its own.
	 */
	public TFiscalPrinterElzabMeraTE(ISIngleSectionConfigParams aCfgParams,
			ISIngleSectionConfigParams aPrivateCfgParams,
			IEventJournal anEventJournal, ISerialPort aSerialPort)
			throws EFiscalPrinterException {
		super(aCfgParams, aPrivateCfgParams, anEventJournal, aSerialPort);
	}

	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		// The returned method is passed to calculateItemValue in localPrintRecItem, so switching
		// cfgPrintLineDiscount changes both the value sent to the printer and the running total.
		if (cfgPrintLineDiscount)
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
		else
			return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}

	/**
	 * Opens an invoice on the printer and returns the transaction id that the later
	 * vatInvoicePrintItem and vatInvoiceEnd calls pass back.
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator aFiscalOperator,
			String anEcrNumber, String aVatInvoiceSystemNo, IShopInfo aShopInfo,
			String aVatInvoiceNo, String aVatInvoiceCustomerVatNo,
			IDateTime aVatInvoiceTime, String aVatInvoiceCustomerName,
			String aVatInvoiceCustomerStreet, String aVatInvoiceCustomerCity,
			String aVatInvoiceDescription, String anExtransactionSystemNo,
			String anExtransactionDescription)
			throws EFiscalPrinterException {

		String cmd;

		// When isInTransaction reports an open transaction, a preliminary command goes out with
		// sendOnly, so its reply is not checked before the invoice is opened.
		if (isInTransaction())
			sendOnly(calculateChecksum(""));

		// The next two fields are shared state; endFiscalReceipt reads ecrNumber and operator when
		// it builds its closing command.
		operator = aFiscalOperator;
		ecrNumber = anEcrNumber;

		// Name and address are wrapped to 40-character lines and joined with carriage returns, as
		// traced in formatVatCustomerName.
		String vatInvoiceCustomerName = formatVatCustomerName(
				aVatInvoiceCustomerName, aVatInvoiceCustomerStreet,
				aVatInvoiceCustomerCity, 40);

		// The second argument is 0 when cfgIsVatInvoiceSignature is set and 1 otherwise. The
		// fields are truncated as follows: invoice number to 15, description to 20, the dd-MM-yyyy
		// date to 16, customer VAT number to 20 and system number to 30.
		cmd = String
				.format("", 0, (cfgIsVatInvoiceSignature ? 0 : 1),
						TTools.strMax(aVatInvoiceNo, 15),
						vatInvoiceCustomerName,
						TTools.strMax(aVatInvoiceDescription, 20),
						TTools.strMax(aVatInvoiceTime.toStringFormatted("dd-MM-yyyy"),
								16),
						TTools.strMax(aVatInvoiceCustomerVatNo, 20),
						TTools.strMax(aVatInvoiceSystemNo, 30));

		sendAndCheck(calculateChecksum(cmd));

		// dfParNum is 0 here, unlike beginFiscalReceipt, which stores the printer's receipt
		// counter for its leftover-receipt check.
		openedReceiptId = new TTransactionId(aVatInvoiceSystemNo, 0);
		return openedReceiptId;
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId aTransactionId,
			String aProductName, String anUnitName, IFPVatRate aVatRate,
			INumber aQuantity, INumber aPrice, IFPDiscount aDiscount,
			String[] aBarcodes, String aSmallDescription)
			throws EFiscalPrinterException {

		// A null id skips this check. An id marked simulateMode by beginFiscalReceipt suppresses
		// the line entirely, so nothing is sent and the totals are not changed.
		if (aTransactionId != null) {
			TTransactionId transactionId = (TTransactionId) aTransactionId;
			if (transactionId.simulateMode)
				return;
		}

		// Quantity is rounded to 3 decimals and price to 2 before the shared item routine runs,
		// with the correction and refund flags both off.
		localPrintRecItem(aTransactionId, aProductName, anUnitName, aVatRate,
				aQuantity.round(3), aPrice.round(2), aDiscount, false, false);
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId aTransactionId,
			INumber aTransactionAmount, IFPDiscount aDiscount,
			IFPPayment[] aPayments, IFPTransactionExtInfo[] aTransactionExtInfo)
			throws EFiscalPrinterException {

		// A null amount falls back to the running total accumulated by localPrintRecItem and
		// printAddItemDiscount.
		INumber paidAmount = (aTransactionAmount == null) ? total
				: aTransactionAmount;
		// A VALUE discount is added back onto the amount. For example, 90.00 with a value discount
		// of 10.00 is sent as 100.00.
		if (aDiscount.getType() == FPDiscountType.VALUE)
			paidAmount = paidAmount.add(aDiscount.getValue());

		String amount = paidAmount.toStringFormatted("0.00");

		// The amount is the only variable part of the closing command and is formatted with two
		// decimals.
		final String cmd = String.format("", 1, 0, "", 0, amount);
		// Uses the sendAndCheck overload that takes an extra argument, here 10000, instead of the
		// default call.
		sendAndCheck(calculateChecksum(cmd), 10000);
		// Clearing the id keeps beginFiscalReceipt from treating this invoice as an unfinished
		// receipt.
		openedReceiptId = null;
	}

	@Override
	public boolean isVatInvoiceSupported() {
		return true;
	}

	/**
	 * anItemsWanted is a bit mask. Bit 1 selects receipt and invoice counts, 2 selects cash, 4 the
	 * receipt totalizers, 0x10 the invoice totalizers and 8 the device data.
	 */
	@Override
	public IFPStatus getPrinterStatus(int anItemsWanted)
			throws EFiscalPrinterException {
		TFPItemDiscount pendingDiscount = null;
		int validTotalizers = 0;
		int currentTotalizerID = 0;

		INumber vatRate, netto;
		INumber nd1 = TNumbersFactory.createNumber(0);
		INumber nd2 = TNumbersFactory.createNumber(0);
		INumber nd3 = TNumbersFactory.createNumber(0);
		boolean isZwolniony;

		// Refreshes status from the printer on every call, so each report reflects the device
		// rather than a cached reading.
		readStatus();

		// a PTU value of 101 marks an unused rate, 100 marks the exempt rate
		for (INumber ptu : status.ptu)
			if (ptu.compareTo(TNumbersFactory.createNumber(101)) != 0)
				validTotalizers++;

		// The status object is sized by the number of rates that are not 101, which matches the
		// number of setTotalizer calls made below.
		TFPStatus fpStatus = new TFPStatus(validTotalizers, "Posnet Thermal 1.02");

		if ((anItemsWanted & 1) > 0) {
			fpStatus.receiptCount = status.parNum;
			fpStatus.isReceiptCount = true;
			fpStatus.invoiceCount = status.fvNum;
			fpStatus.isInvoiceCount = true;
		}

		if ((anItemsWanted & 2) > 0) {
			fpStatus.cash = TNumbersFactory.createNumber(status.totalCash);
			fpStatus.isCash = true;
		}

		if ((anItemsWanted & 4) > 0) {
			// Net is brutto / (1 + rate/100), with the divisor computed to 4 decimals and the
			// result to 2. For example, a rate of 23 and brutto 123.00 give 1.2300 and a net of
			// 100.00. The exempt entry (100) becomes rate 0, so its net equals its brutto.
			for (int i = 0; i < status.ptu.length; i++) {
				if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) == 0)
					continue;

				if (status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
					vatRate = TNumbersFactory.createNumber(0);
					isZwolniony = true;
				} else {
					vatRate = TNumbersFactory.createNumber(status.ptu[i]);
					isZwolniony = false;
				}

				netto = vatRate.divideStd(TNumbersFactory.HUNDRED, 4);
				netto = netto.add(TNumbersFactory.createNumber(1));
				netto = status.brutto[i].divideStd(netto, 2);

				// The letter comes from the slot position i, while the id counts only used slots.
				// With slots 23, 101 and 8, ids 0 and 1 get letters A and C.
				fpStatus.setTotalizer(currentTotalizerID++, vatRate,
						isZwolniony, (char) ('A' + i), netto, status.brutto[i]);
			}
			fpStatus.isTotalizers = true;
		}

		if ((anItemsWanted & 0x10) > 0) {
			// Invoice totalizers are numbered from 0 again, independently of the receipt
			// totalizers, and are read from bruttoFV, which readStatus fills from its second
			// reply.
			currentTotalizerID = 0;
			for (int i = 0; i < status.ptu.length; i++) {
				if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) == 0)
					continue;

				if (status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
					vatRate = TNumbersFactory.createNumber(0);
					isZwolniony = true;
				} else {
					vatRate = TNumbersFactory.createNumber(status.ptu[i]);
					isZwolniony = false;
				}

				netto = vatRate.divideStd(TNumbersFactory.HUNDRED, 4);
				netto = netto.add(TNumbersFactory.createNumber(1));
				netto = status.bruttoFV[i].divideStd(netto, 2);

				fpStatus.setTotalizerFV(currentTotalizerID++, vatRate,
						isZwolniony, (char) ('A' + i), netto,
						status.bruttoFV[i]);
			}
			fpStatus.isTotalizersFV = true;
		}

		if ((anItemsWanted & 8) > 0) {
			fpStatus.ramClearCount = status.ramResetCounter;
			fpStatus.isRAMClearCount = true;

			fpStatus.uniqueNumber = status.serialNo;
			fpStatus.isUniqueNumber = true;

			// The firmware version is set to a fixed value, not read from the device, but is still
			// flagged as present.
			fpStatus.firmwareVersion = "";
			fpStatus.isVersionInfo = true;

			// A fiscalMode of 1 maps to FISCAL; any other value maps to TRAINING.
			fpStatus.workMode = (status.fiscalMode == 1) ? FPWorkMode.FISCAL
					: FPWorkMode.TRAINING;
			fpStatus.isWorkMode = true;
		}

		return fpStatus;
	}

	/**
	 * Performs two request/reply exchanges. It fills status with error and mode flags, rates,
	 * receipt counter, per-rate brutto, cash and serial number from the first reply, and invoice
	 * counter and invoice brutto from the second.
	 */
	@Override
	protected void readStatus() throws EFiscalPrinterException {
		try {
			sendOnly("");
			String response = receivePacket();
			String buf;
			int addedPtuCount = 0;
			boolean ptuZwolnioneOd0 = false;

			// status is cleared before parsing, so a parse failure leaves it partly filled rather
			// than holding stale values.
			status.clear();

			final String FIELD_DELIMIES = ";/";

			// an odd field count means the exempt rate is appended after the reported rates
			int theEnd = TTools.countWords(response, "/");
			if (theEnd % 2 == 1) {
				addedPtuCount = (theEnd - 3) / 2 - 1;
				ptuZwolnioneOd0 = true;
			} else {
				addedPtuCount = (theEnd - 4) / 2;
			}

			// Only -1 is rejected, and counts of 2 or 3 produce it.
			if (addedPtuCount == -1)
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24."));

			buf = TTools.selectWord(response, 0, FIELD_DELIMIES).replace("", "");
			status.lastErrorNo = Integer.valueOf(buf);
			// Fields 1 to 4 and 6 to 8 map to status flags in order. Field 5 is not read.
			status.fiscalMode = Integer.valueOf(TTools
					.selectWord(response, 1, FIELD_DELIMIES));
			status.workMode = Integer.valueOf(TTools.selectWord(response, 2,
					FIELD_DELIMIES));
			status.transactionFlag = Integer.valueOf(TTools.selectWord(
					response, 3, FIELD_DELIMIES));
			status.ramResetCounter = Integer.valueOf(TTools.selectWord(
					response, 4, FIELD_DELIMIES));
			status.lastRecordingPy = Integer.valueOf(TTools.selectWord(
					response, 6, FIELD_DELIMIES));
			status.lastRecordingPm = Integer.valueOf(TTools.selectWord(
					response, 7, FIELD_DELIMIES));
			status.lastRecordingPd = Integer.valueOf(TTools.selectWord(
					response, 8, FIELD_DELIMIES));
			// Rates occupy fields 9 to 8 + addedPtuCount and fill ptu from index 0.
			for (int i = 9; i < 9 + addedPtuCount; i++)
				status.ptu[i - 9] = TNumbersFactory.createNumber(TTools
						.selectWord(response, i, FIELD_DELIMIES));

			// The extra slot gets 100, which getPrinterStatus turns into rate 0 with isZwolniony
			// set.
			if (ptuZwolnioneOd0)
				status.ptu[addedPtuCount] = TNumbersFactory.createNumber(100);

			// The receipt counter follows the rates directly. The brutto values follow it, one per
			// rate plus one for the appended exempt slot. With 6 rates and the exempt slot, parNum
			// is field 15 and brutto comes from fields 16 to 22.
			status.parNum = Integer.valueOf(TTools.selectWord(response, 9
					+ addedPtuCount, FIELD_DELIMIES));
			int startAt = 9 + addedPtuCount + 1;
			int stopAt = startAt + addedPtuCount;
			if (ptuZwolnioneOd0)
				stopAt++;

			for (int i = startAt; i < stopAt; i++)
				status.brutto[i - startAt] = TNumbersFactory
						.createNumber(TTools.selectWord(response, i,
								FIELD_DELIMIES));

			// Cash and serial number are taken as the last two fields, counted from the end, so
			// they do not depend on how many rates were reported.
			status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(
					response, TTools.countWords(response, FIELD_DELIMIES) - 2,
					FIELD_DELIMIES));
			status.serialNo = TTools.selectWord(response,
					TTools.countWords(response, FIELD_DELIMIES) - 1,
					FIELD_DELIMIES);

			// Second exchange: two commands are sent, then the invoice counter is cut from field 0
			// and fields 1 to 7 fill bruttoFV[0..6].
			sendOnly("");
			sendOnly("");
			response = receivePacket();
			buf = TTools.selectWord(response, 0, FIELD_DELIMIES);
			buf = buf.substring(buf.indexOf("") + 2, buf.length());
			status.fvNum = Integer.valueOf(buf);

			for (int i = 1; i <= 7; i++)
				status.bruttoFV[i - 1] = TNumbersFactory.createNumber(TTools
						.selectWord(response, i, FIELD_DELIMIES));

			// The closing command of the status exchange is sent without reading a reply.
			sendOnly("");

		} catch (NumberFormatException anError) {
			throw new EFiscalPrinterException(anError.getMessage(), anError);
		}
	}

	/**
	 * Builds a block of name, carriage return and address, with each part wrapped to
	 * anAlloewedLTotalLength. The address is capped at two lines. The name gets one line when the
	 * address needs two, and up to two lines otherwise.
	 */
	private String formatVatCustomerName(String aName, String aStreet,
			String aCity, int anAlloewedLTotalLength) {
		// The "!" defaults remain in the result if an exception is thrown before the value is
		// reassigned.
		String address = "!";
		String name = "!";
		try {

			// Java string concatenation turns a null street or city into the text "null" rather
			// than failing.
			address = aStreet + ", " + aCity;
			String[] lista = TTools.wrapWordsToStrings(address, anAlloewedLTotalLength);
			if (lista.length == 0)
				address = "";
			else if (lista.length == 1)
				address = lista[0];
			else
				address = lista[0] +"\r"+ lista[1];
			name = aName;

			// the name gets only one line when the address takes two
			String[] listaNazwy = TTools.wrapWordsToStrings(name, anAlloewedLTotalLength);
			// For example, an address that wraps to two lines and a name that wraps to two lines
			// keep only the first name line, so the block stays within three lines.
			if (lista.length > 1)
				name =  listaNazwy[0];
			else if (listaNazwy.length == 0)
				name = "";
			else if (listaNazwy.length == 1)
				name = listaNazwy[0] + "\r";
			else
				name = listaNazwy[0] +"\r"+ listaNazwy[1];

		} catch (Throwable e) {
			// Any Throwable, including a null name, is logged and not rethrown, so the invoice is
			// still opened with whatever values were built so far.
			locEventJournal.logEvent(
					Level.SEVERE,
					Messages.getInstance()
							.getString(
									"TFiscalPrinterElzabMeraTE.Blad_podczas_formatowania_danych_odbiorcy_")
							+ aName + ", " + aStreet + ", " + aCity + "\"", e);
		}

		// Polish characters are converted for the whole block at once, after wrapping, so the wrap
		// lengths were measured on the unconverted text.
		return convertPl(name + "\r" + address);
	}

	/**
	 * Closes a fiscal receipt. It maps the discount type, collects payment lines, computes the
	 * total with deposits, then sends package lines, payments, the closing command and trailer
	 * lines before resetting per-receipt state.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId aTransactionId,
			INumber aTransactionAmount, IFPDiscount aDiscount,
			IFPPayment[] aPayments, IFPTransactionExtInfo[] aTransactionExtInfo)
			throws EFiscalPrinterException {

		int discountType;
		String rodzajPlatnosci = "", nazwaRodzajuPlatnosci = "", tresc = "";
		INumber total_do_komendy;
		INumber total_z_kaucjami;
		INumber wplata = TNumbersFactory.createNumber(0), wydano = TNumbersFactory
				.createNumber(0), reszta = TNumbersFactory.createNumber(0);
		int liczba_pozycji_platnosci = 0;

		// A simulated receipt, one already printed in an earlier attempt, returns before any
		// validation or printing.
		if (aTransactionId != null) {
			TTransactionId transactionId = (TTransactionId) aTransactionId;
			if (transactionId.simulateMode)
				return;
		}

		// Fails early when the id does not match the opened receipt, before any command is sent.
		throwBadReceiptId(aTransactionId);

		debugIt("",
				Messages.getInstance()
						.getString(
								"TFiscalPrinterElzabMeraTE.###_TOTAL_przyslany_z_paragonu_")
						+ aTransactionAmount, 0);
		debugIt("",
				Messages.getInstance()
						.getString(
								"TFiscalPrinterElzabMeraTE.###_TOTAL_obliczony_przez_sterownik_")
						+ total, 0);
		if (!packagesReturned.isEmpty())
			debugIt("",
					Messages.getInstance()
							.getString(
									"TFiscalPrinterElzabMeraTE.###_OPAK_ZWR._obliczone_przez_sterownik_")
							+ packagesReturned.sum(), 0);
		if (!packagesSold.isEmpty())
			debugIt("",
					Messages.getInstance()
							.getString(
									"TFiscalPrinterElzabMeraTE.###_OPAK_SPRZ._obliczone_przez_sterownik_")
							+ packagesSold.sum(), 0);

		// The codes sent are: RATE 1 when positive and 2 otherwise, VALUE 3 when positive and 4
		// otherwise, and NONE 0. A NONE discount carrying a nonzero value is rejected.
		switch (aDiscount.getType()) {
		case RATE:
			discountType = (aDiscount.getValue().signum() > 0) ? 1 : 2;
			break;
		case VALUE:
			discountType = (aDiscount.getValue().signum() > 0) ? 3 : 4;
			break;
		case NONE:
			if (aDiscount.getValue().isZero() == false)
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterElzabMeraTE.Niezdefiniowany_rodzaj_rabatu"),
						getErrorDescription(
								EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			discountType = 0;
			break;
		default:
			discountType = 0;
		}

		// only the first payment in the default currency is taken
		for (IFPPayment aPayment : aPayments) {
			if (aPayment.isDefaultCurrency() == false)
				continue;
			else {
				// Cash only sets wplata and adds no entry to the three payment strings.
				if (aPayment.getCash().isZero() == false)
					wplata = aPayment.getCash();

				if (aPayment.getCard().isZero() == false) {
					// Cards produce one entry per card description. Two cards of 50.00 and 20.00
					// add "1;1;" and "50.00/20.00/".
					for (IFPExtPaymentDescription opisKarty : aPayment
							.getCardDescription()) {
						liczba_pozycji_platnosci++;
						rodzajPlatnosci += "1;";
						// The name is lower-cased before the localized prefix is checked and
						// removed, so the prefix comparison is case-insensitive on the name side,
						// and the result is capped at 16 characters.
						String nazwaKarty = opisKarty.getName().toLowerCase();
						if (nazwaKarty
								.startsWith(Messages
										.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.karta_"))) {
							nazwaKarty = nazwaKarty
									.replaceFirst(
											Messages.getInstance()
													.getString(
															"TFiscalPrinterElzabMeraTE.karta_"),
											"");
						}
						nazwaRodzajuPlatnosci += String.format(
								"",
								TTools.strMax(convertPl(nazwaKarty),
										16));
						tresc += opisKarty.getValue().toStringFormatted("0.00")
								+ "/";
					}
				}

				if (aPayment.getCheck().isZero() == false) {
					liczba_pozycji_platnosci++;
					rodzajPlatnosci += "2;";
					nazwaRodzajuPlatnosci += TTools.strMax(
							convertPl(aPayment.getCheckNumber()), 16) + "\r";
					tresc += aPayment.getCheck().toStringFormatted("0.00")
							+ "/";
				}

				if (aPayment.getCoupon().isZero() == false) {
					for (IFPExtPaymentDescription opisKuponu : aPayment
							.getCouponDescription()) {
						liczba_pozycji_platnosci++;
						rodzajPlatnosci += "3;";
						String nazwaKuponu = opisKuponu.getName().toLowerCase();
						if (nazwaKuponu
								.startsWith(Messages
										.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.bon_"))) {
							nazwaKuponu = nazwaKuponu
									.replaceFirst(
											Messages.getInstance()
													.getString(
															"TFiscalPrinterElzabMeraTE.bon_"),
											"");
						}
						nazwaRodzajuPlatnosci += String.format(
								"",
								TTools.strMax(convertPl(nazwaKuponu),
										16));
						tresc += opisKuponu.getValue().toStringFormatted("0.00")
								+ "/";
					}
				}

				// Money transfer and residual amounts both use type code 4, as do foreign-currency
				// payments below.
				if (aPayment.getMoneyTransfer().isZero() == false) {
					liczba_pozycji_platnosci++;
					rodzajPlatnosci += "4;";
					nazwaRodzajuPlatnosci += Messages
							.getInstance()
							.getString("TFiscalPrinterElzabMeraTE.przelew");
					tresc += aPayment.getMoneyTransfer()
							.toStringFormatted("0.00") + "/";
				}

				if (aPayment.getResidual().isZero() == false) {
					liczba_pozycji_platnosci++;
					rodzajPlatnosci += "4;";
					nazwaRodzajuPlatnosci += "\r";
					tresc += aPayment.getResidual().toStringFormatted("0.00")
							+ "/";
				}

				if (aPayment.getCredit().isZero() == false) {
					liczba_pozycji_platnosci++;
					rodzajPlatnosci += "5;";
					nazwaRodzajuPlatnosci += TTools.strMax(
							convertPl(aPayment.getCreditCardCode()), 16) + "\r";
					tresc += aPayment.getCredit().toStringFormatted("0.00")
							+ "/";
				}

				break;
			}
		}

		// Every payment not in the default currency with a nonzero currency total adds an entry.
		// Its name is built from the amount, currency code and exchange rate and capped at 16
		// characters, and getTotal supplies the amount.
		for (IFPPayment aPayment : aPayments)
			if (aPayment.isDefaultCurrency() == false) {
				if (aPayment.getTotalInCurrency().isZero() == false) {
					liczba_pozycji_platnosci++;
					rodzajPlatnosci += "4;";
					final String cmd;
					cmd = String.format(
							"",
							aPayment.getTotalInCurrency().toStringFormatted(
									"#.##"), aPayment.getCurrencyCode(),
							aPayment.getCurrencyRate()
									.toStringFormatted("#.####"));
					nazwaRodzajuPlatnosci += TTools.strMax(cmd, 16) + "\r";
					tresc += aPayment.getTotal().toStringFormatted("0.00") + "/";
				}
			}

		INumber kwotaZewnetrzna = null;
		if (kwotaZewnetrzna == null || kwotaZewnetrzna.isZero()) {
			total_do_komendy = TNumbersFactory.createNumber(total);
		} else
			total_do_komendy = TNumbersFactory
					.createNumber(kwotaZewnetrzna);

		// The total sent with deposits is total plus sold packages minus returned packages. For
		// example, 100.00 + 1.50 - 3.00 gives 98.50. A negative result sets the first flag to 1,
		// and its absolute value is sent.
		total_z_kaucjami = total_do_komendy.add(packagesSold.sum());
		total_z_kaucjami = total_z_kaucjami.subtract(packagesReturned.sum());

		final String cmd;

		String operatorName;
		// With cfgPrintNipNumberOnCashierField, the customer NIP (up to 17 characters) takes the
		// cashier slot when one is present. sendAdditionalLines then skips the separate NIP line
		// under the same switch.
		if (cfgPrintNipNumberOnCashierField) {
			if (getCustomerNIP(aTransactionExtInfo, 17, true) != null)
				operatorName = getCustomerNIP(aTransactionExtInfo, 17, true);
			else
				operatorName = TTools.strMax(
						convertPl(formatCashierName(operator)), 17);
		} else
			operatorName = TTools.strMax(convertPl(formatCashierName(operator)), 17);

		cmd = String.format(
				"", ((total_z_kaucjami
						.signum() == -1) ? 1 : 0),
				discountType,
				(packagesSold.count() > 0) ? 1 : 0,
				(packagesReturned.count() > 0) ? 1 : 0,
				(cfgPrintBarcodeSystemNo ? 0 : 1),
				0,
				TTools.strMax(ecrNumber, 8),
				operatorName,
				(cfgPrintBarcodeSystemNo ? "" : ((TTransactionId) aTransactionId).systemNo),
				(packagesSold.count() > 0) ? "\r\r" : "",
				(packagesReturned.count() > 0) ? "\r\r" : "",
				"",
				total_do_komendy.toStringFormatted("0.00"),
				total_z_kaucjami.abs().toStringFormatted("0.00"),
				aDiscount.getValue().abs().toStringFormatted("0.00"),
				wplata.toStringFormatted("0.00"), "0.00",
				(packagesSold.count() > 0) ? packagesSold.sum()
						.toStringFormatted("0.00") + "/" : "",
				(packagesReturned.count() > 0) ? packagesReturned.sum()
						.toStringFormatted("0.00") + "/" : "");

		// Package lines and payments must reach the printer before the closing command that
		// sendEndTransaction sends.
		sendPackages();

		this.sendPayments(rodzajPlatnosci, nazwaRodzajuPlatnosci, tresc,
				wplata);

		sendEndTransaction(cmd);

		sendAdditionalLines(aTransactionExtInfo);

		// Per-receipt state is reset only after sendAdditionalLines, which still reads
		// totalDiscount for its discount summary.
		resetReceipt();

		debugIt("",
				Messages.getInstance()
						.getString("TFiscalPrinterElzabMeraTE.###_Zakonczono_poprawnie"),
				0);

		openedReceiptId = null;
	}

	/**
	 * Prints one deposit line for each sold package, then one for each returned package. Each
	 * value is price × amount rounded to 2 decimals, so 0.50 × 3 gives 1.50.
	 */
	protected void sendPackages() {
		String cmd = "";

		for (int i = 0; i < packagesSold.count(); i++) {
			String price = packagesSold.get(i).getPrice()
					.multiply(packagesSold.get(i).getAmount()).round(2)
					.toStringFormatted("0.00");
			cmd = String.format("", price);

			// Send failures are logged as warnings and not rethrown, so the receipt can still be
			// closed when a deposit line fails.
			try {
				sendOnly(calculateChecksum(cmd));
			} catch (EFiscalPrinterException e) {
				locEventJournal
						.logEvent(
								Level.WARNING,
								Messages.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_lini_kaucji_pobranych_pod_paragonem"),
								e);
			}
		}

		for (int i = 0; i < packagesReturned.count(); i++) {
			String price = packagesReturned.get(i).getPrice()
					.multiply(packagesReturned.get(i).getAmount()).round(2)
					.toStringFormatted("0.00");
			cmd = String.format("", price);

			try {
				sendOnly(calculateChecksum(cmd));
			} catch (EFiscalPrinterException e) {
				locEventJournal
						.logEvent(
								Level.WARNING,
								Messages.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_lini_kaucji_zwroconych_pod_paragonem"),
								e);
			}
		}
	}

	/**
	 * Prints the lines below the receipt: an opening command, one info line per supported
	 * extra-info entry, an optional discount summary, up to three configured lines, and a final
	 * command. Every failure is logged, none is thrown, because this runs after the receipt's
	 * closing command.
	 */
	@Override
	protected void sendAdditionalLines(IFPTransactionExtInfo[] aTransactionExtInfo) {
		String cmdTemplate, cmd;

		cmdTemplate = "";
		try {
			sendOnly(calculateChecksum(cmdTemplate));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance()
					.getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_linii_platnosci"), e);
		}

		// Each info type maps to a text code. Types without a mapping are skipped through
		// continue, and the parameter is capped at 25 characters.
		for (IFPTransactionExtInfo info : aTransactionExtInfo) {
			int tekst = -1;
			String param = info.getInfo();

			switch (info.getType()) {
			case CUSTOMER_CARD:
				tekst = 6;
				break;
			case NIP_NUMBER:
				// The NIP gets its own line only when endFiscalReceipt did not already place it in
				// the cashier field.
				if (!cfgPrintNipNumberOnCashierField) {
					tekst = 30;
					param = String.format("", info.getInfo());
				}
				break;
			case LS_POINTS:
				tekst = 1;
				break;
			case LS_POINTS_TOTAL:
				tekst = 2;
				break;
			case TRANSACTION_NUMBER:
				tekst = 0;
				break;
			default:
				continue;
			}

			try {
				// tekst stays -1 for a NIP that was already printed in the cashier field, so no
				// line is sent for it.
				if (tekst >= 0)
					sendOnly(calculateChecksum(String.format("", tekst,
							TTools.strMax(param, 25))));
			} catch (EFiscalPrinterException e) {
				locEventJournal
						.logEvent(
								Level.WARNING,
								Messages.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
								e);
			}
		}

		// The summary is printed only when discounts were folded into unit prices
		// (cfgPrintLineDiscount off), because no per-line discounts were printed in that case.
		if (cfgPrintLineDiscount == false
				&& totalDiscount.isZero() == false) {
			try {
				String rabat = Messages.getInstance().getString(
						"TFiscalPrinterElzabMeraTE.UDZIELONO_RABATU");
				rabat = TTools.strMax(convertPl(rabat), 40);
				sendOnly(calculateChecksum(String.format("", 24, rabat)));

				cmd = String.format("", 17, totalDiscount.toStringFormatted("0.00"),
						25);
				sendOnly(calculateChecksum(cmd));

			} catch (EFiscalPrinterException e) {
				locEventJournal
						.logEvent(
								Level.WARNING,
								Messages.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
								e);
			}
		}

		// Only non-empty configured lines are sent, each capped at 40 characters and ended with a
		// carriage return. liczbalinii tells the printer how many of them follow in the single
		// command.
		int liczbalinii = 0;
		String linie = "";
		if (cfgDodLinia[0].length() != 0) {
			liczbalinii++;
			linie += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
		}
		if (cfgDodLinia[1].length() != 0) {
			liczbalinii++;
			linie += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
		}
		if (cfgDodLinia[2].length() != 0) {
			liczbalinii++;
			linie += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
		}
		if (liczbalinii > 0) {
			cmd = String.format("", liczbalinii, linie);
			try {
				sendOnly(calculateChecksum(cmd));
			} catch (EFiscalPrinterException e) {
				locEventJournal
						.logEvent(
								Level.WARNING,
								Messages.getInstance()
										.getString(
												"TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
								e);
			}
		}

		cmd = String.format("");
		try {
			// sendAndCheckOnlyOnce checks the reply to the final command, unlike the earlier
			// sendOnly calls in this method.
			sendAndCheckOnlyOnce(calculateChecksum(cmd));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance()
					.getString("TFiscalPrinterElzabMeraTE.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
	}

	/**
	 * Applies discounts to the receipt's per-VAT totalizers read back from the printer. In
	 * SEPARATE mode each discount is sent at once. Otherwise discounts are summed per VAT index
	 * and one line per rate is sent after the loop.
	 */
	@Override
	public void printAddItemDiscount(IFPTransactionId aTransId,
			IFPItemDiscount[] anItemDiscounts, boolean recTotalRequired,
			boolean applyInDetails) throws EFiscalPrinterException {

		TStatusThermal transactionTotalizers = readStatusReceiptTotalizers();

		HashMap<Integer, TFPItemDiscount> discountOrderedByVatRate = new HashMap<Integer, TFPItemDiscount>();
		int vatIndex;
		TFPItemDiscount discount;
		INumber currentTotalizer;
		int rodzaj_stawki;

		for (IFPItemDiscount fpDiscount : anItemDiscounts) {
			// Zero discounts are skipped; they neither print nor change the totals.
			if (fpDiscount.getValue().isZero())
				continue;

			vatIndex = transactionTotalizers.getVatIndex(fpDiscount
					.getVatRate());
			if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
				currentTotalizer = transactionTotalizers
						.getTotalizer(fpDiscount.getVatRate());

				// A totalizer may not fall to zero or below. The local copy is updated after each
				// discount, so for a totalizer of 50.00 with discounts of 20.00 and 30.00 the
				// second one is rejected.
				if (currentTotalizer.subtract(fpDiscount.getValue())
						.isPositive() == false)
					throw new EFiscalPrinterException(
							Messages.getInstance()
									.getString(
											"TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
				transactionTotalizers.setTotalizer(fpDiscount.getVatRate(),
						currentTotalizer.subtract(fpDiscount.getValue()));

				// A negative value is sent as code 4 and any other as 3, with the absolute amount
				// and a description of at most 20 characters.
				rodzaj_stawki = fpDiscount.getValue().isNegative() ? 4 : 3;
				sendAndCheckWithoutSleep(calculateChecksum(String.format("",
						vatIndex, rodzaj_stawki,
						currentTotalizer.toStringFormatted("0.00"), fpDiscount
								.getValue().abs().toStringFormatted("0.00"),
						convertPl(TTools.strMax(
								TTools.strJoinWords(fpDiscount.getDescription(),
										fpDiscount.getName()), 20)))));
			} else {
				// discounts are summed per VAT rate and sent after the loop
				discount = discountOrderedByVatRate.get(vatIndex);
				if (discount != null) {
					INumber value = discount.getValue().add(
							fpDiscount.getValue());
					discount = new TFPItemDiscount("", "", value,
							fpDiscount.getVatRate());
				} else
					discount = new TFPItemDiscount("", "",
							fpDiscount.getValue(), fpDiscount.getVatRate());

				discountOrderedByVatRate.put(vatIndex, discount);
			}

			// total and totalDiscount are adjusted for every non-zero input discount in both
			// modes, and this happens inside the loop.
			total = total.subtract(fpDiscount.getValue());
			totalDiscount = totalDiscount.add(fpDiscount.getValue());
		}

		if (cfgPrintLineDiscountMode.equals("SEPARATE") == false) {
			// HashMap iteration order decides the order of the per-rate lines, not the VAT index
			// order.
			for (int id : discountOrderedByVatRate.keySet()) {
				currentTotalizer = transactionTotalizers
						.getTotalizer(discountOrderedByVatRate.get(id)
								.getVatRate());

				if (currentTotalizer.subtract(
						discountOrderedByVatRate.get(id).getValue())
						.isPositive() == false)
					throw new EFiscalPrinterException(
							Messages.getInstance()
									.getString(
											"TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
				transactionTotalizers.setTotalizer(discountOrderedByVatRate
						.get(id).getVatRate(), currentTotalizer
						.subtract(discountOrderedByVatRate.get(id).getValue()));

				rodzaj_stawki = discountOrderedByVatRate.get(id).getValue()
						.isNegative() ? 4 : 3;
				String opis = convertPl("towarów");
				// The rate percentage is added to the description only when discounts fall into
				// more than one rate.
				if (discountOrderedByVatRate.size() > 1) {
					opis = convertPl("towarów w stawce ")
							+ discountOrderedByVatRate.get(id).getVatRate()
									.getValue().toStringFormatted("0") + "%";
				}
				sendAndCheckWithoutSleep(calculateChecksum(String.format(
						"",
						id,
						rodzaj_stawki,
						currentTotalizer.toStringFormatted("0.00"),
						discountOrderedByVatRate.get(id).getValue().abs()
								.toStringFormatted("0.00"), convertPl(opis))));
			}
		}
	}

	/**
	 * Prints a complete VAT invoice as free text lines of 38 characters. Every line goes through
	 * printExLine with width 42 and argument 19 between printExStart and printExStop. Sections
	 * follow a fixed order: header, document data, seller, optional taxpayer, customer, items, VAT
	 * summary, totals, packages, payment and optional signature fields.
	 */
	@Override
	public void vatInvoice(IInvoiceData aVatInvoiceData, IFPPayment aPayment[], boolean copy) throws EFiscalPrinterException {
		final int szerokosc_wydruku = 42;
		final int szerokosc_linii19 = 38;

		String dodatkowy_rekord;
		final String NAZWA_FIRMY_LINIA_2 = "--------------------------------------";
		String jeden_rekord19;

		try {
			// A copy waits 3000 before starting, using the same TTools.sleep call that waits 1500
			// after printExStop.
			if (copy)
				TTools.sleep(3000);

			printExStart(szerokosc_wydruku, 1);

			jeden_rekord19 = prepareLine19Center("FAKTURA " + "VAT");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			if (aVatInvoiceData.isDuplicate()) {
				dodatkowy_rekord = "DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy");
				jeden_rekord19 = prepareLine19Center(dodatkowy_rekord);
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}

			printExLine(szerokosc_wydruku, 19, "");

			jeden_rekord19 = prepareLine19Left("Numer dokumentu: ");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19 + aVatInvoiceData.getDocumentNumber());

			if (aVatInvoiceData.getDocumentDate() != null) {
				jeden_rekord19 = prepareLine19Left(	"Data wystawienia: ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19 + aVatInvoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"));
			}
			if (aVatInvoiceData.getDocumentDateOfSale() != null) {
				jeden_rekord19 = prepareLine19Left("Data dokonania dostawy");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19	+ aVatInvoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"));
			}

			jeden_rekord19 = prepareLine19Left("Numer kasy: ");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19	+ aVatInvoiceData.getPosName());

			if (aVatInvoiceData.getBaseReceiptDocumentNumber() != null && !aVatInvoiceData.getBaseReceiptDocumentNumber().isEmpty()) {
				// Commas get a following space so the wrapper can break between numbers. Lines are
				// up to 21 characters, and continuation lines get a blank label the same width as
				// "Numer systemowy: ".
				String[] lista = TTools.wrapWordsToStrings(aVatInvoiceData.getBaseReceiptDocumentNumber().replace(",",", "), 21);
				for (int i = 0; i < lista.length; i++) {
					if (i == 0) {
						jeden_rekord19 = prepareLine19Left("Numer systemowy: ");
						printExLine(szerokosc_wydruku, 19, jeden_rekord19 + lista[i]);
					} else {
						jeden_rekord19 = prepareLine19Left("                 ");
						printExLine(szerokosc_wydruku, 19, jeden_rekord19 + lista[i]);
					}
				}
			}

			printExLine(szerokosc_wydruku, 19, "");
			if (copy) {
				jeden_rekord19 = prepareLine19Center(convertPl("KOPIA"));
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			else {
				jeden_rekord19 = prepareLine19Center("");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			printExLine(szerokosc_wydruku, 19, "");

			jeden_rekord19 = prepareLine19Left(NAZWA_FIRMY_LINIA_2);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Center("Sprzedawca:");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			String[] lista = TTools.wrapWordsToStrings(aVatInvoiceData.getShopInfo().getName(), szerokosc_linii19);
			for (int i = 0; i < lista.length; i++) {
				jeden_rekord19 = prepareLine19Center(lista[i]);
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getShopInfo().getStreet());
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getShopInfo().getMiastoPoczta());
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getShopInfo().getNip() + "");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			if (aVatInvoiceData.getShopInfo().getBankAccount() != null && aVatInvoiceData.getShopInfo().getBankAccount().length() > 0) {
				jeden_rekord19 = prepareLine19Center("Numer konta bankowego:");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getShopInfo().getBankAccount());
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}


			if ((aVatInvoiceData.getTaxPayerInfo() != null)){
				printExLine(szerokosc_wydruku, 19, prepareLine19Left(NAZWA_FIRMY_LINIA_2));
				printExLine(szerokosc_wydruku, 19, prepareLine19Center(""));
				lista = TTools.wrapWordsToStrings(aVatInvoiceData.getTaxPayerInfo().getName(), szerokosc_linii19);
				for (int i = 0; i < lista.length; i++) {
					jeden_rekord19 = prepareLine19Center(lista[i]);
					printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				}
				jeden_rekord19 = prepareLine19Center(TTools.strMax(aVatInvoiceData.getTaxPayerInfo().getStreet(), szerokosc_linii19));
				printExLine(szerokosc_wydruku, 19, jeden_rekord19); 
				jeden_rekord19 = prepareLine19Center(TTools.strMax(aVatInvoiceData.getTaxPayerInfo().getMiastoPoczta(), szerokosc_linii19));
				printExLine(szerokosc_wydruku, 19, jeden_rekord19); 
				jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getTaxPayerInfo().getNip()+"");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19); 
			}


			printExLine(szerokosc_wydruku, 19, prepareLine19Left(NAZWA_FIRMY_LINIA_2));

			if (aVatInvoiceData.getTaxPayerInfo() == null)
				printExLine(szerokosc_wydruku, 19, prepareLine19Center(""));
			else
				printExLine(szerokosc_wydruku, 19, prepareLine19Center("Odbiorca:"));

			lista = TTools.wrapWordsToStrings(aVatInvoiceData.getCustomerInfo().getName(), szerokosc_linii19);
			for (int i = 0; i < lista.length; i++) {
				jeden_rekord19 = prepareLine19Center(lista[i]);
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			printExLine(szerokosc_wydruku, 19, prepareLine19Center(aVatInvoiceData.getCustomerInfo().getStreet()));
			printExLine(szerokosc_wydruku, 19, prepareLine19Center(aVatInvoiceData.getCustomerInfo().getMiastoPoczta()));

			if (aVatInvoiceData.getCustomerInfo().getDriveName() != null && !aVatInvoiceData.getCustomerInfo().getDriveName().isEmpty() ){
				jeden_rekord19 = prepareLine19Center("Kierowca: "+ aVatInvoiceData.getCustomerInfo().getDriveName());
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			if (aVatInvoiceData.getCustomerInfo().getRegistrationNumber() != null && !aVatInvoiceData.getCustomerInfo().getRegistrationNumber().isEmpty() ){
				jeden_rekord19 = prepareLine19Center("Numer rejestracyjny: "+ aVatInvoiceData.getCustomerInfo().getRegistrationNumber());
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			if (aVatInvoiceData.getCustomerInfo().getMeterInfo() != null && !aVatInvoiceData.getCustomerInfo().getMeterInfo().isEmpty() ){
				jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getCustomerInfo().getMeterInfo()+"");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			if (aVatInvoiceData.getCustomerInfo().getCarType() != null && !aVatInvoiceData.getCustomerInfo().getCarType().isEmpty() ){
				jeden_rekord19 = prepareLine19Center("Typ samochodu: "+ aVatInvoiceData.getCustomerInfo().getCarType());
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			if (aVatInvoiceData.getCustomerInfo().getComment() != null && !aVatInvoiceData.getCustomerInfo().getComment().isEmpty() ){
				jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getCustomerInfo().getComment()+"");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}			

			jeden_rekord19 = prepareLine19Center(aVatInvoiceData.getCustomerInfo().getNip()+"");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			printExLine(szerokosc_wydruku, 19, prepareLine19Left(NAZWA_FIRMY_LINIA_2));

			if (aVatInvoiceData.isSourceRetailValueBrutto())
				jeden_rekord19 = prepareLine19Left("Nazwa     Ilość JM *Cena Jedn. Brutto ");
			else
				jeden_rekord19 = prepareLine19Left("Nazwa      Ilość JM *Cena Jedn. Netto ");

			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Left(" Wart.Netto Stawka Podatek Wart.Brutto");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Left(NAZWA_FIRMY_LINIA_2);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			for (IInvoiceData.IInvoiceVATItem item : aVatInvoiceData.getItems()) {
				// An item with a nonzero discount, when cfgPrintLineDiscount is set, shows its
				// base price plus a separate discount line. Otherwise the final unit price is
				// shown with no discount line.
				if ((item.getDiscountValue().isZero() == false) && cfgPrintLineDiscount) {

					// The columns add up to the 38-character line: name 18 + quantity 6 + unit 4 +
					// " *" 2 + price 8.
					String nazwa_towaru = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					String ilosc_towaru = nazwa_towaru	+ TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
					String jednotowaru = ilosc_towaru + TTools.strPadRight(item.getUnitName(), 4, ' ');
					String netto_brutto = jednotowaru + " *";

					if (aVatInvoiceData.isSourceRetailValueBrutto())
						netto_brutto += TTools.strMinMax(	item.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					else
						netto_brutto += TTools.strMinMax(	item.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8, ' ');

					jeden_rekord19 = prepareLine19Left(netto_brutto);
					printExLine(szerokosc_wydruku, 19, jeden_rekord19);

					// A positive discount prints with the "Rabat:" label. A negative one, a
					// markup, prints only when cfgPrintNarzut is set.
					if (item.getDiscountValue().isPositive()) {
						netto_brutto = TTools.strMinMax("Rabat:", 24, 24, ' ');
						netto_brutto += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12,	' ');
						jeden_rekord19 = prepareLine19Left(netto_brutto);
						printExLine(szerokosc_wydruku, 19, jeden_rekord19);
					}
					else if (cfgPrintNarzut == true){
						netto_brutto = TTools.strMinMax("", 24, 24, ' ');
						netto_brutto += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12,	' ');
						jeden_rekord19 = prepareLine19Left(netto_brutto);
						printExLine(szerokosc_wydruku, 19, jeden_rekord19);
					}

					// The second row is also 38 characters: 2 + net 9 + rate 3 + "%" 1 + VAT 8 +
					// gross 15.
					netto_brutto = 
							"  "
							+ TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ')
							+ TTools.strPadRight(item.getVatRate(), 3, ' ')
							+ "%";
					netto_brutto += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
					netto_brutto += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 15, ' ');
					jeden_rekord19 = prepareLine19Left(netto_brutto);
					printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				} else {
					String nazwa_towaru = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					String ilosc_towaru = nazwa_towaru	+ TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
					String jednotowaru = ilosc_towaru + TTools.strPadRight(item.getUnitName(), 4, ' ');
					String netto_brutto = jednotowaru + " *";

					if (aVatInvoiceData.isSourceRetailValueBrutto())
						netto_brutto += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					else
						netto_brutto += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');

					jeden_rekord19 = prepareLine19Left(netto_brutto);
					printExLine(szerokosc_wydruku, 19, jeden_rekord19);

					netto_brutto =
							"  "
							+ TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ')
							+ TTools.strPadRight(item.getVatRate(), 3, ' ')
							+ "%";
					netto_brutto += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
					netto_brutto += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 15, ' ');
					jeden_rekord19 = prepareLine19Left(netto_brutto);
					printExLine(szerokosc_wydruku, 19, jeden_rekord19);

				}
			}

			jeden_rekord19 = prepareLine19Left(NAZWA_FIRMY_LINIA_2);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Left("St.VAT Wart.Netto Wart.VAT Wart.Brutto");
			
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Left(NAZWA_FIRMY_LINIA_2);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			for (int i = 0; i < aVatInvoiceData.getVatInfo().length; i++) {
				ISingleVatRateInfo pozycja_vat = aVatInvoiceData.getVatInfo()[i];
				// The summary columns fill 3 + 12 + 11 + 12 = 38 characters.
				String vatLine = TTools.strMinMax(pozycja_vat.getVatRate().getName() + "%", 3, 3,	' ');
				vatLine += TTools.strPadRight(pozycja_vat.getNetto().toStringFormatted("0.00"), 12, ' ');
				vatLine += TTools.strPadRight(pozycja_vat.getVat().toStringFormatted("0.00"), 11, ' ');
				vatLine += TTools.strPadRight(pozycja_vat.getBrutto().toStringFormatted("0.00"), 12, ' ');
				jeden_rekord19 = prepareLine19Left(vatLine);
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}

			String kwertalab  = "   ";
			kwertalab += TTools.strPadRight(aVatInvoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
			kwertalab += TTools.strPadRight(aVatInvoiceData.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
			kwertalab += TTools.strPadRight(aVatInvoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');
			jeden_rekord19 = prepareLine19Left(kwertalab);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			jeden_rekord19 = prepareLine19Left(NAZWA_FIRMY_LINIA_2);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			String zapytanie = aVatInvoiceData.getTotal().toStringFormatted("0.00");
			// The label is padded to 38 minus the value length so the amount ends at the right
			// edge. "Razem: " with "123.45" becomes a 32-character label plus 6 characters.
			jeden_rekord19 = prepareLine19Left(TTools.strMinMax("Razem: ", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);				

			// The package block appears when either the returned or the sold amount is nonzero.
			// Returned quantities and amounts are negated for printing.
			if (!aVatInvoiceData.getPackagesReturnedAmount().isZero() || !aVatInvoiceData.getPackagesSoldAmount().isZero()) {
				printExLine(szerokosc_wydruku, 19, prepareLine19Left(""));
				printExLine(szerokosc_wydruku, 19, prepareLine19Left(""));
				printExLine(szerokosc_wydruku, 19, prepareLine19Left(NAZWA_FIRMY_LINIA_2));

				String linia_z_kaucja;
				if (!aVatInvoiceData.getPackagesReturnedAmount().isZero()) {
					for (IInvoiceData.IVatInvoicePackageItem pozycja_pack : aVatInvoiceData.getPackagesReturned()) {
						linia_z_kaucja = "" +
								TTools.strMinMax(pozycja_pack.getProductName(),12,	12, ' ');
						linia_z_kaucja += TTools.strPadRight(pozycja_pack.getQuantity().negate().toStringFormatted("0"), 4,	' ') + "*";
						linia_z_kaucja += TTools.strMinMax(pozycja_pack.getPrice().toStringFormatted("0.00"), 7,7, ' ');
						linia_z_kaucja += TTools.strPadRight(pozycja_pack.getAmount().negate().toStringFormatted("0.00"), 8,' ');
						jeden_rekord19 = prepareLine19Left(linia_z_kaucja);
						printExLine(szerokosc_wydruku, 19,jeden_rekord19);
					}
				}
				if (!aVatInvoiceData.getPackagesSoldAmount().isZero()) {
					for (IInvoiceData.IVatInvoicePackageItem pozycja_pack : aVatInvoiceData.getPackagesSold()) {
						linia_z_kaucja = "" + TTools.strMinMax(pozycja_pack.getProductName(), 12, 12,' ');
						linia_z_kaucja += TTools.strPadRight(pozycja_pack.getQuantity().toStringFormatted("0"), 4, ' ') + "*";
						linia_z_kaucja += TTools.strMinMax(pozycja_pack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						linia_z_kaucja += TTools.strPadRight(pozycja_pack.getAmount().toStringFormatted("0.00"), 8, ' ');
						jeden_rekord19 = prepareLine19Left(linia_z_kaucja);
						printExLine(szerokosc_wydruku, 19,jeden_rekord19);
					}
				}
				zapytanie = aVatInvoiceData.getTotalPackages().toStringFormatted("0.00");
				linia_z_kaucja = TTools.strMinMax("Razem: ", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie;

				jeden_rekord19 = prepareLine19Left(linia_z_kaucja);
				printExLine(szerokosc_wydruku, 19,jeden_rekord19);
				printExLine(szerokosc_wydruku, 19, prepareLine19Left(NAZWA_FIRMY_LINIA_2));

			}

			printExLine(szerokosc_wydruku, 19,"");
			zapytanie = aVatInvoiceData.getValueToPay().toStringFormatted("0.00");
			jeden_rekord19 = prepareLine19Left(TTools.strMinMax("Do zapłaty: ", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);
			printExLine(szerokosc_wydruku, 19,jeden_rekord19);

			jeden_rekord19 = prepareLine19Left("Słownie:");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			// The amount in words is cut to one 38-character line, so longer texts are truncated
			// rather than wrapped.
			jeden_rekord19 = prepareLine19Left(TTools.strMax(TNumbersFactory.numberToText(aVatInvoiceData.getValueToPay()), szerokosc_linii19));
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			printExLine(szerokosc_wydruku, 19, "");

			if (!aVatInvoiceData.getTotalDiscount().isZero()) {
				zapytanie = aVatInvoiceData.getTotalDiscount().toStringFormatted("0.00");
				if (aVatInvoiceData.getTotalDiscount().isPositive())
					jeden_rekord19 = prepareLine19Left(TTools.strMinMax("Rabat: ", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);
					else
						jeden_rekord19 = prepareLine19Left(TTools.strMinMax("", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);

				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			if (aVatInvoiceData.getPaymentDate() != null) {
				if (aVatInvoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)) {
					zapytanie = aVatInvoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy"); 
					jeden_rekord19 = prepareLine19Left(TTools.strMinMax("", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);
				}
				else {
					zapytanie = aVatInvoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					jeden_rekord19 = prepareLine19Left(TTools.strMinMax("Płatne w terminie: ", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);
				}
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			zapytanie = (aVatInvoiceData.getValuePaid().toStringFormatted("0.00"));
			jeden_rekord19 = prepareLine19Left(TTools.strMinMax("Zapłacono: ", szerokosc_linii19 - zapytanie.length(), szerokosc_linii19 - zapytanie.length(), ' ') + zapytanie);
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			jeden_rekord19 = prepareLine19Left("Forma płatności:");
			printExLine(szerokosc_wydruku, 19, jeden_rekord19);

			lista = TTools.wrapWordsToStrings(aVatInvoiceData.getPaymentMethod(), szerokosc_linii19); 
			for (int i = 0; i < lista.length; i++) {
				jeden_rekord19 = prepareLine19Left(lista[i]);
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}
			printExLine(szerokosc_wydruku, 19, "");
			// The two signature fields are printed only when cfgIsVatInvoiceSignature is set, the
			// same switch vatInvoiceBegin uses.
			if (cfgIsVatInvoiceSignature) {
				jeden_rekord19 = prepareLine19Left(TTools.strCenter(aVatInvoiceData.getCashierName(), szerokosc_linii19, ' '));
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("  ..................................  ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("     imię, nazwisko, podpis osoby     ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left(" upoważnionej do wystaw. faktury VAT  ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("  ..................................  ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left("     imię, nazwisko, podpis osoby     ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
				jeden_rekord19 = prepareLine19Left(" upoważnionej do odbioru faktury VAT  ");
				printExLine(szerokosc_wydruku, 19, jeden_rekord19);
			}

			printExStop(szerokosc_wydruku);
			TTools.sleep(1500);
		} catch (EFiscalPrinterException e) {
			throw new EFiscalPrinterException("Błąd podczas wydruku faktury", e);
		}
	}

	/**
	 * Converts Polish characters, strips newlines so each call yields one printed line, and pads
	 * or cuts to 38 characters, the szerokosc_linii19 width used by vatInvoice.
	 */
	private String prepareLine19Left(String text) {
		String formattedLine = convertPl(text);

		formattedLine = TTools.strMinMax(formattedLine.replace("\n", ""), 38, 38, ' ');
		return formattedLine;
	}

	/**
	 * Same as prepareLine19Left but centres the text within 38 characters.
	 */
	private String prepareLine19Center(String text)
	{
		String formattedLine = convertPl(text);

		formattedLine = TTools.strCenter(formattedLine.replace("\n", ""), 38, ' ');
		
		return formattedLine;
	}

	/**
	 * Opens a receipt, or recognises a repeat of a receipt that may already have printed. The
	 * printer's receipt counter, refreshed by readStatus, is compared with the one stored in the
	 * leftover openedReceiptId.
	 */
	@Override
	public IFPTransactionId beginFiscalReceipt(IFPOperator aFiscalOperator,
			String anEcrNumber, String aSystemNo,
			boolean checkSnapshotIfInterufted, IFPAirlineTicketInfo ticketInfo,
			String aCashRegisterNumber) throws EFiscalPrinterException {

		debugIt("",
				Messages.getInstance()
						.getString("") + aSystemNo + " #################", 1);

		// When isInTransaction reports an open transaction, a preliminary command goes out without
		// a reply check before the receipt is opened.
		if (isInTransaction())
			sendOnly(calculateChecksum(""));


		this.operator = aFiscalOperator;
		this.ecrNumber = anEcrNumber;

		this.shopNumber = aCashRegisterNumber;

		readStatus();

		debugIt("",
				Messages.getInstance()
						.getString(
								"TFiscalPrinterThermal102.###_Numer_ostatniego_par._na_drukarce_")
						+ status.parNum, 1);

		if (openedReceiptId != null) {

			debugIt(
					"",
					Messages.getInstance()
							.getString(
									"TFiscalPrinterThermal102.___###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"),
					0);

				// With the same system number and an unchanged counter, the previous attempt did
				// not print, so the id is dropped and a new receipt is opened. If the counter has
				// moved, the old id is kept with simulateMode set, so later item and end calls for
				// it send nothing.
				if (aSystemNo.compareTo(((TTransactionId) openedReceiptId).systemNo) == 0) {

					debugIt("",
							Messages.getInstance()
									.getString(
											"TFiscalPrinterThermal102.___#_-_numer_systemowy_zgadza_sie_z_biezacym"),
							0);

					if (status.parNum == ((TTransactionId) openedReceiptId).dfParNum) {
						debugIt(
								"",
								Messages.getInstance()
										.getString(
												"TFiscalPrinterThermal102.___#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"),
								0);

						openedReceiptId = null;
						
					} else {
	
						debugIt(
								"",
								Messages.getInstance()
										.getString(
												"TFiscalPrinterThermal102.___#_-_zmiana_numeru_paragonu_na_drukarce_")
										+ ((TTransactionId) openedReceiptId).dfParNum
										+ 
										Messages.getInstance()
										.getString("TFiscalPrinterThermal102._na_") + status.parNum, 0);
						debugIt(
								"",
								Messages.getInstance()
										.getString(
												"TFiscalPrinterThermal102.___#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"),
								0);
						((TTransactionId) openedReceiptId).simulateMode = true;
					}
				} else {
					debugIt(
							"",
							Messages.getInstance()
									.getString(
											"TFiscalPrinterThermal102.___#_-_numer_systemowy_sie_nie_zgadza"),
							0);
					// A different system number discards the leftover id and opens a new receipt.
					openedReceiptId = null;
					
				}
				
			}

		if (openedReceiptId == null) {
			String aBarcode = createBarCode(aSystemNo, anEcrNumber);
			// ticketInfo selects the alternative opening command; otherwise the barcode built from
			// the system and ECR numbers is used.
			if (ticketInfo == null)
				sendBeginReceipt(aBarcode);
			else
				sendBeginReceiptTF(ticketInfo);

			// The id stores the counter read before opening; a later repeat call compares against
			// this value.
			openedReceiptId = new TTransactionId(aSystemNo, status.parNum);
		}

		// resetReceipt runs in the simulated case too, so the running totals start fresh for the
		// repeated calls.
		resetReceipt();
		return openedReceiptId;
	}

	@Override
	protected void sendBeginReceipt(String aBarcode)
			throws EFiscalPrinterException {
		// The barcode, followed by "#" and a carriage return, is embedded only when
		// cfgPrintBarcodeSystemNo is set. endFiscalReceipt then leaves the system number out of
		// its closing command.
		if (cfgPrintBarcodeSystemNo)
			sendAndCheck(calculateChecksum("" + aBarcode + "#\r"));
		else
			sendAndCheck(calculateChecksum(""));
	}

	@Override
	protected void localPrintRecPackage(int aDepartment, INumber anAmount,
			INumber aPrice) throws EFiscalPrinterException {

		// Department, price and amount are sent with two decimals, using the sendAndCheck overload
		// with an extra 4000 argument.
		final String cmd = String.format("", aDepartment,
				aPrice.toStringFormatted("0.00"),
				anAmount.toStringFormatted("0.00"));
		sendAndCheck(calculateChecksum(cmd), 4000);
	}

	/**
	 * Sends one item line and updates total and totalDiscount. The line carries a separate
	 * discount only when cfgPrintLineDiscount is on; otherwise the discount is folded into the
	 * unit price sent.
	 */
	@Override
	protected void localPrintRecItem(IFPTransactionId aTransactionNo,
			String aName, String aDescription, IFPVatRate aVatRate,
			INumber aQuantity, INumber aPrice, IFPDiscount aDiscount,
			boolean aCorrection, boolean aRefund) throws EFiscalPrinterException {

		String cmd;
		INumber itemValue, itemDiscount, localprice;
		int rodzaj_rabatu;

		throwBadReceiptId(aTransactionNo);

		// The item name is fitted to 40 characters by formatItemName, which also receives the VAT
		// rate.
		String truncatedName = formatItemName(aName, aVatRate, 1, 40, ' ');


		if (cfgPrintLineDiscount) {
			localprice = aPrice;
			// In this mode the printed value is undiscounted quantity × price, and the difference
			// from calculateItemValue becomes the discount amount.
			itemValue = aQuantity.multiply(aPrice).round(2);
			itemDiscount = aQuantity.multiply(aPrice)
					.round(2)
					.subtract(
							calculateItemValue(aQuantity, aPrice, aDiscount, getRecItemRoundupMethod()));
		}
		else {
			// the discount is folded into the unit price
			itemValue = calculateItemValue(aQuantity, aPrice, aDiscount, getRecItemRoundupMethod());
			// For example, quantity 3, price 10.00 and a discounted value of 27.00 give a unit
			// price of 9.00 and an itemDiscount of 30.00 - 27.00 = 3.00. Division rounding can
			// leave a few hundredths unaccounted for.
			if (aDiscount.getType() == FPDiscountType.NONE
								|| aDiscount.getValue().isZero())
				localprice = aPrice;
			else
				localprice = itemValue.divideStd(aQuantity, 2);
			itemDiscount = aQuantity.multiply(aPrice).round(2).subtract(aQuantity.multiply(localprice).round(2));
		}

		String aNameDescription = 
				TTools.strMax(aDiscount.getName(), 20);

		if (cfgPrintLineDiscount
				&& (aDiscount.getType() != FPDiscountType.NONE)
				&& (aDiscount.getValue().isZero() == false)
				&& itemDiscount.isZero() == false) {

			// These codes differ from endFiscalReceipt's. Here VALUE is 1 or 3 and RATE is 2 or 4,
			// with the positive case first.
			switch (aDiscount.getType()) {
			case VALUE:
				rodzaj_rabatu = (aDiscount.getValue().signum() > 0) ? 1 : 3;
				break;
			case RATE:
				rodzaj_rabatu = (aDiscount.getValue().signum() > 0) ? 2 : 4;
				break;
			default:
				rodzaj_rabatu = 0;
				break;
			}

			// Corrections send line number 0. The description flag is 16 when the discount has a
			// name and 0 otherwise, and the discount value is sent as its absolute amount.
			cmd = String.format("",
					(aCorrection ? 0 : lineNo),
					rodzaj_rabatu,
					(aNameDescription.isEmpty() ? 0 : 16),
					truncatedName,
					aQuantity.toStringFormatted("0.000"),
					vatLetter(aVatRate),
					localprice.toStringFormatted("0.00"),
					itemValue.toStringFormatted("0.00"),
					(aDiscount.getValue().signum() < 0) ? aDiscount.getValue().negate().toStringFormatted("0.00") : aDiscount.getValue().toStringFormatted("0.00"),
					convertPl(aNameDescription)
					);

		} else {
			cmd = String.format("",
					(aCorrection ? 0 : lineNo),
					truncatedName,
					aQuantity.toStringFormatted("0.000"),
					vatLetter(aVatRate),
					localprice.toStringFormatted("0.00"),
					itemValue.toStringFormatted("0.00")
					);
		}

		// lineNo advances on every call, including corrections, and before the send, so a failed
		// send still consumes a number.
		lineNo++;
		sendAndCheckENQ (calculateChecksum(cmd));
		
		// Totals change only after sendAndCheckENQ returns. A correction subtracts the item's
		// value and discount, so a rejected line leaves the totals untouched.
		if (aCorrection) {
			total = 
					total.subtract(calculateItemValue(aQuantity, aPrice, aDiscount,	getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(itemDiscount);
		} else {
			total = total.add(calculateItemValue(aQuantity, aPrice, aDiscount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(itemDiscount);
		}


	}

	/**
	 * Opens the connection if needed and writes the message with port.write(aMsg, true). A port
	 * failure becomes an IO_ERROR exception.
	 */
	protected void sendOnlyNoDLE(String aMsg)   throws EFiscalPrinterException {
		openConnection();
		debugIt("", aMsg, 0);
		try {
			port.write(aMsg, true);
		} catch (ESerialPortException e) {
			throw new EFiscalPrinterException(
					Messages.getInstance()
					.getString(
							"TFiscalPrinterThermal102.Blad_wyslania_znakow_na_port"),	getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		}

	}


	/**
	 * Makes up to two send attempts. After each one the printer is polled with ENQ, and the
	 * command counts as accepted when the status byte has bit 0x04 set. Error codes 0, 2 and 4
	 * lead to a resend; any other code ends the exchange at once with that code.
	 */
	protected void sendAndCheckENQ( String aMsg) throws EFiscalPrinterException {

		int ecrErrorCode = 0; 

		for (int i = 0; i < 2; i++) {
			sendOnlyNoDLE(aMsg);


			byte b;
			int j = 0;
			// j counts only polls with no reply after which checkDLE returned true. Two of them,
			// or one with checkDLE false, end this attempt and resend the command.
			for (;;) {
				if (j == 2) {
					break;
				}

				try {
					debugIt("", "", 0);
					// ENQ, then skip XON bytes until the status byte arrives
					port.put((byte) 0x05, true);  

					while ((b = port.get()) ==0x11 );

					// With no bytes received, b holds no valid status, so the loop retries or
					// gives up before the bit test below.
					if (port.bytesReceived() == 0) {
						debugIt(
								"",
								Messages.getInstance()
								.getString(
										"TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"),
								0);
						if (checkDLE()) {
							j++;
							continue;
						} else
							break;
					}

				} catch (ESerialPortException e) {
					throw new EFiscalPrinterException(
							Messages.getInstance()
							.getString(
									"TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),	getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
				}

				// This bit alone decides acceptance; the other status bits are only logged in
				// binary.
				boolean jestebit3commandwaccepted = (b & 0x04) != 0;
				debugIt("",
						String.format("%s (CMD=%b)", Integer.toString(b, 2),
								jestebit3commandwaccepted), 0);

				if (jestebit3commandwaccepted) {
					return;
				} else {
					ecrErrorCode = readErrorNo();
					switch (ecrErrorCode) {
					case 0:
						break;
					case 2:
						break;
					case 4:
						break;
					default:
						// Before throwing for an unlisted code, one more command is sent and any
						// failure from it is ignored, so the error code reported is the printer's
						// own.
						try {
							sendOnly(calculateChecksum(""));
						} catch (EFiscalPrinterException e) {
						}
						throw new EFiscalPrinterException(
								Messages.getInstance()
								.getString(
										"TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),	getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, ecrErrorCode));
					}

					break;
				}
			}
		}


		// Reached when both attempts fail. A last code of 0 means no error number was obtained and
		// is reported as an IO_ERROR; any other code is reported as a TRANSACTION_ERROR with that
		// code.
		switch (ecrErrorCode) {
		case 0:
			throw new EFiscalPrinterException(
					Messages.getInstance()
					.getString(
							"TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		default:
			throw new EFiscalPrinterException(
					Messages.getInstance()
					.getString(
							"TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, ecrErrorCode));
		}

	}

}
