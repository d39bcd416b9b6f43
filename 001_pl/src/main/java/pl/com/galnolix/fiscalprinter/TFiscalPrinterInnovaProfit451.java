/*
 * A fiscal-printer driver built on the Market492 driver that overrides how a receipt is opened and
 * closed, and maps cash reports and cash in/out onto the parent's methods. beginFiscalReceipt
 * compares a remembered transaction id with the printer's receipt counter to tell a retry of an
 * unprinted receipt from one that already printed. endFiscalReceipt then either drops a simulated
 * receipt or builds one closing command with totals, discount type, payment flags and amounts.
 * Both methods share openedReceiptId, operator, ecrNumber and the running totals and package sums
 * inherited from the parent.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterInnovaProfit451 extends TFiscalPrinterInnovaMarket492 implements IFiscalPrinter {

	public TFiscalPrinterInnovaProfit451(IEventJournal eventJournal, IFiscalPrintersConfig config) throws EFiscalPrinterException {
		super(eventJournal, config);
	}

	@Override
	public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String systemNumber, boolean failSafeMode,
			IFPAirlineTicketInfo airlineTicketInformation) throws EFiscalPrinterException {
		debugIt("",
				"############# Rozpoczecie transakcji nr sys. " + systemNumber
				+ " #################", 1);
		String CmdSeries = "";

		if(isInTransaction()) sendOnly(calculateChecksum("\033P0$e"));		// anuluj poprzedni paragon

		this.operator = operator;
		this.ecrNumber = ecrNumber;
		// readStatus must run before the check below, because status.parNum is compared with the
		// counter stored in the earlier id.
		readStatus();
		debugIt("", "### Numer ostatniego par. na drukarce: " + status.parNum, 1);

		if(openedReceiptId != null) {
			// sprawdzamy czy jest ten sam paragon, czyli czy poprzednim razem sie nie wydrukowal
			debugIt("", "   ### Istnieje nie zniszczony obiekt IFPTransactionId poprzedniego paragonu!!!", 0);
			if(systemNumber.compareTo(((TTransactionId)openedReceiptId).systemNo) == 0) {
				debugIt("", "   # - numer systemowy zgadza sie z biezacym", 0);
				// Example: the stored dfParNum is 120. If the printer still reports 120, the
				// receipt never printed, so the id is dropped and a new one is opened. If it
				// reports 121, the receipt did print, so the id is returned in simulate mode and
				// nothing is sent.
				if(status.parNum == ((TTransactionId)openedReceiptId).dfParNum) {
					debugIt("", "   # - brak zmiany numeru paragonu na drukarce. Czyli poprzednim razem paragon sie nie wydrukowal", 0);
					openedReceiptId = null;
				} else {
					debugIt("", "   # - zmiana numeru paragonu na drukarce: " + ((TTransactionId)openedReceiptId).dfParNum + " na " + status.parNum, 0);
					debugIt("", "   # - praca w trybie symulacji drukowania. Tego paragonu nie nalezy drukowac", 0);
					((TTransactionId)openedReceiptId).simulateMode = true;
				}
			}
			else {
				debugIt("", "   # - numer systemowy sie nie zgadza", 0);
				openedReceiptId = null;
			}
		}

		if(openedReceiptId == null) {
			String Cmd = "";
			// The header carries either a barcode built from the system and ECR numbers or the
			// plain system number.
			if(cfgPrintBarcodeSystemNo)
				Cmd = String.format("\033P0;1$h#%s\r",
						createBarCode(systemNumber, ecrNumber));
			else Cmd = String.format("\033P0;1$h#%s\r", systemNumber);

			sendAndCheck(calculateChecksum(Cmd));
			// The id keeps the receipt counter read before this receipt opens, so a later retry
			// with the same system number can tell whether the counter moved.
			openedReceiptId = new TTransactionId(systemNumber, status.parNum);
		}
		resetReceipt();

		return openedReceiptId;
	}

	@Override
	public void endFiscalReceipt(IFPTransactionId transactionId, INumber total,
			IFPDiscount globalDiscount, IFPPayment[] payment,
			IFPTransactionExtInfo[] info) throws EFiscalPrinterException {
		String Linia, CardNo;
		String NrCzekow, Nr2;
		int LiniaNo, Limit = 5, RabType;
		INumber Cash, Card, Check, PayOff, Razem, Zaplacono, Reszta;
		Card = TNumbersFactory.createNumber(0);
		Check = TNumbersFactory.createNumber(0);
		PayOff = TNumbersFactory.createNumber(0);
		CardNo = "";
		NrCzekow = "";
		Nr2 = "";
		Razem = TNumbersFactory.createNumber(0);
		Zaplacono = TNumbersFactory.createNumber(0);

		Reszta = TNumbersFactory.createNumber(0);
		LiniaNo = 0;
		String[] ArrLinia; ArrLinia = new String[] {"", "", "", "", ""};
		Cash = TNumbersFactory.createNumber(0);
		throwBadReceiptId(transactionId);
		// A simulated receipt is only forgotten; no command reaches the printer.
		if(transactionId != null && ((TTransactionId)transactionId).simulateMode) {		// mozna zniszczyc i zakonczyc
			openedReceiptId = null;
			return;
		}

		debugIt("", "### TOTAL przyslany z paragonu: " + total, 0);
		debugIt("", "### TOTAL obliczony przez sterownik: " + this.total.add(packagesSold.sum()).subtract(packagesReturned.sum()), 0);
		if(!packagesReturned.isEmpty())
			debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
		if(!packagesSold.isEmpty())
			debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);
		// With a zero total, closing is handed to endPackagesReceipt and the main closing command
		// below is never built.
		if (total.isZero()) {
			endPackagesReceipt();
			return;
		}

		INumber desiredTotal = null;
		if (desiredTotal != null && !desiredTotal.isZero())
			Razem = TNumbersFactory.createNumber(desiredTotal);
		else Razem = TNumbersFactory.createNumber(this.total);
		// The sent total is the driver's own running total plus sold packages minus returned ones,
		// for example 50.00 + 1.00 - 0.50 = 50.50. The caller's total is only logged.
		Razem = Razem.add(packagesSold.sum()).subtract(packagesReturned.sum());


		// Up to three configured lines fill ArrLinia in order, each cut to 80 characters
		// (Limit*16). LiniaNo counts the filled lines and becomes the first command parameter, and
		// unused slots stay empty.
		if(cfgDodLinia1.length() != 0)
			ArrLinia[LiniaNo++] = TTools.strMax(convertPl(cfgDodLinia1), Limit*16);
		if(cfgDodLinia2.length() != 0)
			ArrLinia[LiniaNo++] = TTools.strMax(convertPl(cfgDodLinia2), Limit*16);
		if(cfgDodLinia3.length() != 0)
			ArrLinia[LiniaNo++] = TTools.strMax(convertPl(cfgDodLinia3), Limit*16);

		// NONE is accepted only with a zero value. RATE maps to 1 when positive and to 2
		// otherwise, and VALUE always throws. Only the absolute discount value is sent later.
		switch (globalDiscount.getType()) {
		case NONE:
			if(!globalDiscount.getValue().isZero())
				throw(new EFiscalPrinterException("Niezdefiniowany rodzaj rabatu",
						getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0)));
			RabType = 0;
			break;
		case RATE:
			if(globalDiscount.getValue().signum() > 0) RabType = 1;
			else RabType = 2;
			break;
		case VALUE:
			throw(new EFiscalPrinterException (
					"Drukarka nie obsługuje rabatu kwotowego od transakcji",
					getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0)));
		default:
			RabType = 0;
			break;
		}
		// Only the first default-currency payment is used, with card plus credit and coupon plus
		// residual summed. If there is no such payment, every amount stays zero.
		for(IFPPayment i: payment)
			if (i.isDefaultCurrency()) {
				Cash = i.getCash();
				Card = i.getCard().add(i.getCredit());
				Check = i.getCheck();
				PayOff = i.getCoupon().add(i.getResidual());
				CardNo = convertPl(i.getCardCode());
				NrCzekow = convertPl(i.getCheckNumber());
				Reszta = i.getChange();
				break;
			}

		// Each amount has a matching 0/1 flag that marks it nonzero. The ECR number is cut to 3
		// characters and right-aligned by %3s, and amounts are formatted with two decimals.
		Linia = String.format(
				"\033P%d;%d;%d;%d" + ";%d;%d;%d;%d;%d;%d;%d$x%s" + "\r%s\r%s\r%s\r%s\r%s" + "\r%s\r%s\r%s\r%s"
				+ "/%s/%s/%s/%s/%s/%s/%s/%s/",
				LiniaNo, 0, 0, RabType,
				(Cash.isZero() ? 0 : 1), (Card.isZero() ? 0 : 1), (Check.isZero() ? 0 : 1), (PayOff.isZero() ? 0 : 1),
				(packagesSold.sum().isZero() ? 0 : 1), (packagesReturned.sum().isZero() ? 0 : 1), 1,
				String.format("%3s", TTools.strMax(ecrNumber, 3)),
				ArrLinia[0], ArrLinia[1], ArrLinia[2], ArrLinia[3], ArrLinia[4], CardNo, NrCzekow,
				Nr2,
				Razem.toStringFormatted("0.00"),
				globalDiscount.getValue().abs().toStringFormatted("0.00"),
				Cash.toStringFormatted("0.00"),
				Card.toStringFormatted("0.00"),
				Check.toStringFormatted("0.00"),
				PayOff.toStringFormatted("0.00"),
				packagesSold.sum().toStringFormatted("0.00"),
				packagesReturned.sum().toStringFormatted("0.00"),
				Reszta.toStringFormatted("0.00")
				);
		sendEndTransaction(Linia);
		resetReceipt();
		debugIt("", "### Zakonczono poprawnie", 0);
		// The id is cleared only after sendEndTransaction returns, so if it throws, the id
		// survives for the retry check in beginFiscalReceipt.
		openedReceiptId = null;
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef customShiftReportDef) throws EFiscalPrinterException {
		printCustomReport(customShiftReportDef);
	}

	@Override
	public void cashIn(IFPOperator operator, String description, String transactionId, String documentNumber,
			IFPCurrencyPayment [] payments) throws EFiscalPrinterException {
		// Only the default-currency payment's value is passed to the parent's single-amount
		// cashIn.
		cashIn(operator, description, getDefaultPayment(payments).getValue(), transactionId, documentNumber);
	}

	@Override
	public void cashOut(IFPOperator operator, String description,
			String transactionId, String documentNumber,
			IFPCurrencyPayment[] payment) throws EFiscalPrinterException {
		cashOut(operator, description, getDefaultPayment(payment).getValue(), transactionId, documentNumber);
	}

}
