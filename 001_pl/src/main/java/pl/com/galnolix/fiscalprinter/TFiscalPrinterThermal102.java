/*
 * Drives a fiscal receipt printer over a serial port. Each command is built as text, given an XOR
 * checksum by calculateChecksum, written with sendOnly and, where the result matters, confirmed by
 * sendAndCheck polling status bytes. A receipt runs as beginFiscalReceipt, then item, storno and
 * package calls that add to total, totalDiscount and the inherited package lists, then
 * endFiscalReceipt, which sends payments and the closing record. openedReceiptId keeps the
 * printer's receipt number from the moment a receipt opened, so a repeated begin with the same
 * system number can tell whether the earlier receipt printed and, if it did, switch to simulate
 * mode. Non-fiscal slips, cash reports and prepaid or bill confirmations go through the
 * printExStart, printExLine and printExStop sequence. The port is opened on demand by every send,
 * and a fresh open re-runs initialize once ten minutes have passed since lastInitTime.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.ISerialPort.EDataBits;
import pl.com.galnolix.serialport.ISerialPort.EParity;
import pl.com.galnolix.serialport.ISerialPort.ESpeed;
import pl.com.galnolix.serialport.ISerialPort.EStopBits;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Relies on inherited members that are visible here only through use: packagesSold,
 * packagesReturned, openedReceiptId, cfgPrintBarcodeSystemNo, locEventJournal and
 * errorMessageListener, plus the helpers formatCashierName, calculateItemValue, createBarCode,
 * throwBadReceiptId and correctPrinterClock.
 */
class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {
	
	/**
	 * Stays null until setParams creates it through TFiscalPrinterFactory; openConnection
	 * dereferences it without a check, so setParams must run before any printer call.
	 */
	protected ISerialPort	port = null;
	/**
	 * Snapshot filled by readStatus and read by vatLetter, getPrinterStatus, cancelReceipt and
	 * beginFiscalReceipt. Its VAT rates and receipt number are only as fresh as the last
	 * readStatus call, which initialize and beginFiscalReceipt both make.
	 */
	protected TStatusThermal status = new TStatusThermal();	
	/**
	 * Epoch milliseconds of the last initialize. With the starting value 0, the first fresh port
	 * open always passes the ten-minute test in openConnection.
	 */
	protected long lastInitTime = 0;

	/**
	 * Position number printed on the next item line. It starts at 1 and is increased by both sales
	 * and stornos, but a storno line prints 0 in its place.
	 */
	protected int lineNo = 1;
	/**
	 * Running number for package lines; localPrintRecPackage uses it and then increases it.
	 */
	protected int packageNo = 1;
	/**
	 * Receipt value computed by the driver: sale items add calculateItemValue, stornos subtract it
	 * and printAddItemDiscount subtracts each discount. endFiscalReceipt prints this value, not
	 * the total passed to it by the caller.
	 */
	protected INumber total = TNumbersFactory.createNumber(0);
	/**
	 * Cashier and register number saved by beginFiscalReceipt for the closing record in
	 * endFiscalReceipt.
	 */
	protected IFPOperator operator;
	protected String ecrNumber;

	/**
	 * Settings read in setParams. The three extra lines are printed under every receipt when they
	 * are not empty.
	 */
	protected String cfgPortName = "";
	protected String cfgDodLinia1 = "";
	protected String cfgDodLinia2 = "";
	protected String cfgDodLinia3 = "";
	/**
	 * Chooses how discounts appear: true prints the undiscounted price and value with a discount
	 * field on the item line, false folds the discount into the unit price. It also chooses
	 * getRecItemRoundupMethod.
	 */
	protected boolean cfgPrintLineDiscount = true;
	
	/**
	 * Sum of price-folding differences for the items; it can grow only when cfgPrintLineDiscount
	 * is false, because lineDiscount stays zero in the other mode.
	 */
	protected INumber totalDiscount = TNumbersFactory.ZERO;
	
	/**
	 * Clears per-receipt state. It is called from the constructor, from every beginFiscalReceipt
	 * (simulate mode included), after a successful endFiscalReceipt and from cancelReceipt, so
	 * counters never carry over between receipts.
	 */
	protected void resetReceipt() {
		lineNo = 1;
		packageNo = 1;
		packagesSold.clear();
		packagesReturned.clear();
		total = TNumbersFactory.ZERO;
		totalDiscount = TNumbersFactory.ZERO;
	}
	
	/**
	 * Does no I/O; the port does not exist until setParams runs.
	 */
	public TFiscalPrinterThermal102(IEventJournal evtJournal, IFiscalPrintersConfig cfg) throws EFiscalPrinterException {
		super(evtJournal, cfg);
		resetReceipt();
	}

	@Override
	public int getMaxLinesCount() {
		// Fixed item line limit that callers can read for this printer.
		return 250;
	}
	
	/**
	 * Opens the port if it is closed. Then, if the printer reports an open transaction that this
	 * object is not tracking (openedReceiptId is null), it sends one unchecked command to clear
	 * that transaction. Last comes the timed initialize.
	 */
	protected void openConnection() throws EFiscalPrinterException {

		// Returning early on an active port means the port settings, the leftover-receipt step and
		// the ten-minute initialize check run only on a fresh open. The nested sendOnly and
		// isInTransaction calls re-enter here and stop at this line, so there is no recursion.
		if(port.isActive()) return;
		try {
			// 9600 baud, 8 data bits, 1 stop bit, no parity. RTS and DTR are raised and reads wait
			// up to 5000 ms, which the other methods change for a while and then restore.
			port.open(cfgPortName, ESpeed.BR__9600, EDataBits.DATABITS_8, EStopBits.STOPBITS_1, EParity.PARITY_NONE);
			port.setRTS(true);
			port.setDTR(true);
			port.setTimeout(5000);
		}
		catch (ESerialPortException e) {
			// A port that will not open is reported as OPERATION_NOT_POSSIBLE with error number 0,
			// not as IO_ERROR.
			throw new EFiscalPrinterException("", getErrorDescription(
					FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		}

		// jesli paragon jeszcze "lezy", to trzeba go Czyscic,
		// ale tylko, jesli nie przekazano TID
		if (isInTransaction() && openedReceiptId == null)
			sendOnly(calculateChecksum(""));
		
		// co kilka minut wykonuj Init
		long now = System.currentTimeMillis();
		// Example: if lastInitTime holds 10:00:00 and the port is reopened at 10:09, nothing
		// happens; a reopen at 10:11 initializes. The timestamp is stored before initialize so it
		// is set even if initialize throws.
		if (now - (10 * 60 * 1000) > lastInitTime) {
			lastInitTime = now;
			initialize();
		}
	}

	@Override
	public void closeConnection() {
		if (port != null && port.isActive())
			port.close();
	}

	/**
	 * Starts a fiscal receipt or recovers from an earlier unfinished attempt. The TTransactionId
	 * returned must be passed to every later item, package and end call.
	 */
	@Override
	public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNo,
			String systemNo, boolean copy, IFPAirlineTicketInfo flightInfo)
			throws EFiscalPrinterException {
		
		// Before this, any transaction the printer still holds is cleared with an unchecked
		// command, whether or not openedReceiptId is set.
		debugIt("", "" + systemNo + " #################", 1);
		
		// jesli pierwszy paragon niezamkniety, to go Czyscic
		if (isInTransaction())
			sendOnly(calculateChecksum(""));
		
		this.operator = operator;
		this.ecrNumber = ecrNo;
		// Refreshes status so that parNum holds the printer's current receipt number, both for the
		// recovery test and for the new TTransactionId.
		readStatus();
		
		debugIt("", "### Numer ostatniego par. na drukarce: " + status.parNum, 1);
		
		// openedReceiptId survives a failed endFiscalReceipt, so its presence here means the
		// previous attempt did not finish cleanly.
		if (openedReceiptId != null) {
			debugIt("", "   ### Istnieje niezniszczony obiekt IFPTransactionId poprzedniego paragonu!!!", 0);
			if (systemNo.compareTo(((TTransactionId) openedReceiptId).systemNo) == 0) {
				
				debugIt("", "   # - numer systemowy zgadza sie z biezacym", 0);
				
				// Example: the earlier attempt stored dfParNum 120. If the printer still reports
				// 120, nothing printed and a new receipt may start; if it reports 121, the receipt
				// printed, and the old id is returned in simulate mode so later calls print
				// nothing.
				if (status.parNum == ((TTransactionId) openedReceiptId).dfParNum) {
					
					debugIt("", "   # - brak zmiany numeru paragonu na drukarce. " +
							"Czyli poprzednim razem paragon sie nie wydrukowal", 0);
					
					// poprzednio paragon nie zostal wydrukowany,
					// wiec mozna zezwolic na drukowanie
					openedReceiptId = null;
					
				} else {
					
					debugIt("", "   # - zmiana numeru paragonu na drukarce: " +
							((TTransactionId) openedReceiptId).dfParNum + "" +
							status.parNum, 0);
					
					debugIt("", "   # - praca w trybie symulacji drukowania. Tego paragonu nie nalezy drukowac", 0);
					
					// poprzednio paragon zostal juz wydrukowany,
					// wiec teraz tylko symulacja drukowania
					((TTransactionId) openedReceiptId).simulateMode = true;
				}
			} else {
				// A different system number means a new sale, so the stale id is dropped and
				// printing goes ahead.
				debugIt("", "", 0);
				// nr systemowy paragonu zmienil sie - moge zezwolic na drukowanie
				openedReceiptId = null;
			}
		}
		
		// Only reached when no id is kept. The opening command goes out first, and the id is then
		// created from the parNum read before printing.
		if (openedReceiptId == null) {
			// The barcode is built even for the flight variant, which ignores it.
			String barcode = createBarCode(systemNo, ecrNo, null, null);
			if (flightInfo == null)
				sendBeginReceipt(barcode);
			else
				sendBeginReceiptTF(flightInfo);
			
			openedReceiptId = new TTransactionId(systemNo, status.parNum);
		}
			
		// Totals and counters are reset in simulate mode as well, so later calls start from zero
		// either way.
		resetReceipt();
		return openedReceiptId;
	}
	
	/**
	 * Sends the opening command and waits for confirmation. When cfgPrintBarcodeSystemNo is set,
	 * the barcode followed by '#' and CR is appended.
	 */
	protected void sendBeginReceipt(String barcode) throws EFiscalPrinterException {
		if (cfgPrintBarcodeSystemNo)
			sendAndCheck(calculateChecksum("" + barcode + "#\r"));    
		else
			sendAndCheck(calculateChecksum(""));
	}

	/**
	 * Opens a receipt carrying flight data from at most two flight legs. A bit mask in pole
	 * records which fields are present, and each present field follows in bit order with a CR
	 * after it.
	 */
	protected void sendBeginReceiptTF(IFPAirlineTicketInfo flightInfo)
			throws EFiscalPrinterException {

		String lotniskoDocelowe = "";
		String numerKartyPokladowej = "";
		String numerLotu = "";
		String numerBiletu = "";
		String lotniskoStartowe2 = "";
		String numerKartyPokladowej2 = "";
		String numerLotu2 = "";
		String numerBiletu2 = "";

		int pole;

		StringBuilder abaVar = new StringBuilder();

		// Checked before any index is read, so an empty leg array ends in this exception and not
		// in ArrayIndexOutOfBoundsException.
		if (flightInfo.getFlightLegs().length == 0)
			throw new EFiscalPrinterException(
					"Lista elementów podróży (getFlightLegs) musi zawierać co najmniej jeden element");

		// The destination code is required, together with at least one of boarding pass, flight
		// number or ticket number for the first leg.
		if (!flightInfo.getDestinationAirportCode().isEmpty()
				&& (!flightInfo.getFlightLegs()[0].getBoardingPassNo().isEmpty()
						|| !flightInfo.getFlightLegs()[0].getFlightNo()
								.isEmpty() || !flightInfo.getFlightLegs()[0]
						.getTicketNo().isEmpty())) {

			// Each field is cut to the printer's width: boarding pass 20, flight number 32, ticket
			// 30. The destination goes through strMinMax with 3 and 3 as limits.
			lotniskoDocelowe = TTools.strMinMax(flightInfo.getDestinationAirportCode(), 3, 3, '.');
    		numerKartyPokladowej = TTools.strMax(flightInfo.getFlightLegs()[0].getBoardingPassNo(), 20);
    		numerLotu = TTools.strMax(flightInfo.getFlightLegs()[0].getFlightNo(), 32);
    		numerBiletu = TTools.strMax(flightInfo.getFlightLegs()[0].getTicketNo(), 30);

    		// Fields for the second leg are read only when a second leg exists; further legs are
    		// ignored.
    		if (flightInfo.getFlightLegs().length > 1) { 
    			lotniskoStartowe2 = TTools.strMinMax(flightInfo.getFlightLegs()[1].getStartingAirportCode(), 3, 3, '.');
    			numerKartyPokladowej2 = TTools.strMax(flightInfo.getFlightLegs()[1].getBoardingPassNo(), 20);
    			numerLotu2 = TTools.strMax(flightInfo.getFlightLegs()[1].getFlightNo(), 32);
    			numerBiletu2 = TTools.strMax(flightInfo.getFlightLegs()[1].getTicketNo(), 30);
    		}
    		
    		if (!lotniskoDocelowe.isEmpty()) {
				// Bit values: 1 destination, 2, 4 and 8 the first leg's boarding pass, flight and
				// ticket, then 16 to 128 the second leg's start airport, boarding pass, flight and
				// ticket. Example: a destination, flight number and ticket only give 1 + 4 + 8 =
				// 13.
				pole = 1;
				abaVar.append(lotniskoDocelowe + "\r");

				if (!numerKartyPokladowej.isEmpty()) {
					pole += 2;
					abaVar.append(numerKartyPokladowej + "\r");
				}
				if (!numerLotu.isEmpty()) {
					pole += 4;
					abaVar.append(numerLotu + "\r");
				}
				if (!numerBiletu.isEmpty()) {
					pole += 8;
					abaVar.append(numerBiletu + "\r");
				}
    			if (!lotniskoStartowe2.isEmpty()) {
				    pole += 16;
					abaVar.append(lotniskoStartowe2 + "\r");
    			}
				if (!numerKartyPokladowej2.isEmpty()) {
					pole += 32;
					abaVar.append(numerKartyPokladowej2 + "\r");
				}
				if (!numerLotu2.isEmpty()) {
					pole += 64;
					abaVar.append(numerLotu2 + "\r");
				}
				if (!numerBiletu2.isEmpty()) {
					pole += 128;
					abaVar.append(numerBiletu2 + "\r");
				}

				// Two confirmed commands: first the mask with the field block, then the
				// destination code on its own.
				sendAndCheck(calculateChecksum(String.format("", pole,
						abaVar)));
				sendAndCheck(calculateChecksum(String.format("",
						lotniskoDocelowe)));

			} else
				throw new EFiscalPrinterException(
						"Dane lotu muszą zawierać co najmniej port docelowy");
		} else
			throw new EFiscalPrinterException(
					"Obowiązkowe pola to: nazwa portu docelowego oraz jeden z trzech: nr lotu, nr biletu, nr karty pokładowej");

	}

	/**
	 * Closes the receipt. It checks the id, leaves early in simulate mode, builds the discount
	 * code, the package lists and three parallel payment lists, then sends payments, the closing
	 * record and extra info lines. On success it clears openedReceiptId; on printer failure it
	 * sends an unchecked command and rethrows with the id still set, so a later begin can check
	 * parNum.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId transactionId, INumber total,
			IFPDiscount additionalDiscount, IFPPayment[] payments,
			IFPTransactionExtInfo[] addInfo) throws EFiscalPrinterException {
		
		int addLinesCount = 0;
		String addLines = "";
		int paymentLinesCount = 0;
		String paymentTypesList = "";
		String paymentAmountsList = "";
		String paymentNamesList = "";
		INumber cashValue = TNumbersFactory.createNumber(0);
		String packageSoldNumbers = "";
		String packageReturnedNumbers = "";
		String packageSoldValues = "";
		String packageReturnedValues = "";
		String packageSoldPrices = "";
		String packageReturnedPrices = "";	
		INumber paragonVHodowlany = TNumbersFactory.createNumber(0);
		INumber paragonVPozycjiPLU = TNumbersFactory.createNumber(0);
		int typ;
		
		// Ids are checked before the simulate test, so even a simulated receipt must pass
		// throwBadReceiptId.
		throwBadReceiptId(transactionId);
		
		// jesli w trybie symulacji, to nie rob nic
		if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
			// zeby za pomoca isActiveTransaction zwrocic false
			openedReceiptId = null;
			// Clearing openedReceiptId here lets the next beginFiscalReceipt start fresh, not
			// detect the same receipt again.
			return;
		}
		
		// The caller's total is only logged; the driver's own this.total is what gets printed.
		debugIt("", "### TOTAL przyslany z paragonu: " + total, 0);
		debugIt("", "### TOTAL obliczony przez sterownik: " + this.total, 0);
		if (! packagesReturned.isEmpty())
		    debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
		if (!packagesSold.isEmpty())
		    debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);
			    
		// Ilosc linii dodatkowych
		if (cfgDodLinia1.length() != 0) {
			// Each configured extra line is converted to the printer character set, cut to 40
			// characters and ended with CR, and addLinesCount counts them.
			addLinesCount = addLinesCount + 1;
			addLines += TTools.strMax(convertPl(cfgDodLinia1), 40) + "\r";
		}
		if (cfgDodLinia2.length() != 0) {
			addLinesCount = addLinesCount + 1;
			addLines += TTools.strMax(convertPl(cfgDodLinia2), 40) + "\r";
		}
		if (cfgDodLinia3.length() != 0) {
			addLinesCount = addLinesCount + 1;
			addLines += TTools.strMax(convertPl(cfgDodLinia3), 40) + "\r";
		}
		
		// Discount code for the closing record: NONE gives 0 but throws if its value is not zero;
		// RATE gives 1 when positive and 2 otherwise; VALUE gives 3 when positive and 4 otherwise.
		// A RATE with value 0 therefore gives 2, because signum 0 is not greater than 0.
		switch (additionalDiscount.getType()) {
		case NONE:
			if (! additionalDiscount.getValue().isZero())
				throw new EFiscalPrinterException("Niezdefiniowany rodzaj rabatu",
						getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
			typ = 0;
			break;
		case RATE:
			if (additionalDiscount.getValue().signum() > 0)
				typ = 1;
			else
				typ = 2;
			break;
		case VALUE:
			if (additionalDiscount.getValue().signum() > 0)
				typ = 3;
			else
				typ = 4;			
			break;
		default:
			typ = 0;
		}

		// Package lists are numbered from 1 with CR between entries, and prices are separated by
		// '/'. Two sold packages give the numbers "1\r2\r".
		for (int i = 0; i < packagesSold.count(); i++) {
			packageSoldNumbers += (i + 1) + "\r";
			packageSoldValues += packagesSold.get(i).getAmount().toStringFormatted("0.00") + "\r";
			packageSoldPrices += packagesSold.get(i).getPrice().toStringFormatted("0.00") + "/";
		}

		for (int i = 0; i < packagesReturned.count(); i++) {
			packageReturnedNumbers += (i + 1) + "\r";
			packageReturnedValues += packagesReturned.get(i).getAmount().toStringFormatted("0.00") + "\r";
			packageReturnedPrices += packagesReturned.get(i).getPrice().toStringFormatted("0.00") + "/";
		}
		
		// Only the first default-currency payment is used, because of the break. Cash goes to
		// cashValue, not into the lists. Every other non-zero method appends one type code ending
		// in ';', one name and one amount ending in '/', and sendPayments later pairs these by
		// position.
		for (IFPPayment pmt : payments) {
			if (pmt.isDefaultCurrency()) {
				// 1 (bedzie po kolei) + rodzaj i wysokosc platnosci
				if (!pmt.getCash().isZero())
					cashValue = pmt.getCash();
				// A card entry is added for each card description, not for the card total, so
				// three card descriptions make three payment lines of type 1.
				if (!pmt.getCard().isZero())
					for (IFPExtPaymentDescription desc : pmt.getCardDescription()) {
						paymentLinesCount = paymentLinesCount + 1;
						paymentTypesList += "1;";
						// aby skrocic nazwe "Karta xxx", gdzie xxx to nazwa banku
						String nm = desc.getName().toLowerCase();
						// The name was lowercased first, so only a lowercase "karta " prefix is
						// stripped before the 16-character limit.
						if (nm.startsWith("karta "))
							nm = nm.replaceFirst("karta ", "");

						paymentNamesList += String.format("", TTools.strMax(convertPl(nm), 16));
						paymentAmountsList +=  desc.getValue().toStringFormatted("0.00") + "/";
					}
				// Type codes used below: 2 check (named by check number), 3 coupon (one entry per
				// description), 4 money transfer and residual, 5 credit (named by card code).
				if (!pmt.getCheck().isZero()) {
					paymentLinesCount = paymentLinesCount + 1;
					paymentTypesList += "2;";
					paymentNamesList += TTools.strMax(convertPl(pmt.getCheckNumber()), 16) + "\r";
					paymentAmountsList += pmt.getCheck().toStringFormatted("0.00") + "/";
				}
				if (!pmt.getCoupon().isZero()) {
					for (IFPExtPaymentDescription desc : pmt.getCouponDescription()) {
						paymentLinesCount = paymentLinesCount + 1;
						paymentTypesList += "3;";
						String nm = desc.getName().toLowerCase();
						if (nm.startsWith(""))
							nm = nm.replaceFirst("", "");
						
						paymentNamesList += String.format("", TTools.strMax(convertPl(nm), 16));
						paymentAmountsList +=  desc.getValue().toStringFormatted("0.00") + "/";
					}
				}
				if (!pmt.getMoneyTransfer().isZero()) {
					paymentLinesCount = paymentLinesCount + 1;
					paymentTypesList += "4;";
					paymentNamesList += "przelew\r";
					paymentAmountsList += pmt.getMoneyTransfer().toStringFormatted("0.00") + "/";
				}
				if (!pmt.getResidual().isZero()) {
					paymentLinesCount = paymentLinesCount + 1;
					paymentTypesList += "4;";
					paymentNamesList += "\r";
					paymentAmountsList += pmt.getResidual().toStringFormatted("0.00") + "/";
				}
				if (!pmt.getCredit().isZero()) {
					paymentLinesCount = paymentLinesCount + 1;
					paymentTypesList += "5;";
					paymentNamesList += TTools.strMax(convertPl(pmt.getCreditCardCode()), 16) + "\r";
					paymentAmountsList += pmt.getCredit().toStringFormatted("0.00") + "/";			
				}
				break;
			}
		}
		
		// Every foreign-currency payment with a non-zero amount becomes one more type 4 entry. Its
		// amount is in the default currency (getTotal), and its name combines the foreign amount,
		// code and rate within 16 characters.
		for (IFPPayment pmt : payments) {
			if (! pmt.isDefaultCurrency() && !pmt.getTotalInCurrency().isZero()) {
				paymentLinesCount = paymentLinesCount + 1;
				paymentTypesList += "4;";
				paymentNamesList += 
						TTools.strMax(String.format("", 
							pmt.getTotalInCurrency().toStringFormatted("#.##"), 
							pmt.getCurrencyCode(), 
							pmt.getCurrencyRate().toStringFormatted("#.####")), 16)
							+ "\r";
				paymentAmountsList += pmt.getTotal().toStringFormatted("0.00") + "/";			
			}
		}
		
		// paragon - wartosc wg obliczen sterownika
		INumber forcedTotal = null;
		if (forcedTotal != null && !forcedTotal.isZero())
			paragonVHodowlany = TNumbersFactory.createNumber(forcedTotal);
		else
			paragonVHodowlany = TNumbersFactory.createNumber(this.total);
		// Item value plus sold packages minus returned packages. Example: total 10.00, sold 0.50
		// and returned 2.00 give 8.50; total 1.00 with 3.00 returned gives -2.00, which sets the
		// negative flag to 1 and prints 2.00.
		paragonVPozycjiPLU = paragonVHodowlany.add(packagesSold.sum()).subtract(packagesReturned.sum());
		
		// Collects counts, the type list, the register number (8 characters), the cashier (17
		// characters), the system number, all the lists and the amounts into one closing record.
		String paragon = String.format(
						"",
						addLinesCount, 
						3, 
						0,
						( paragonVPozycjiPLU.signum() == -1 ) ? 1 : 0, 
						typ, 
						packagesSold.count(), 
						packagesReturned.count(), 
						1,
						paymentLinesCount, 
						0, 
						1,
						paymentTypesList, 
						TTools.strMax(ecrNumber, 8),
						TTools.strMax(convertPl(formatCashierName(operator)), 17),
						((TTransactionId) transactionId).systemNo,
						addLines,
						paymentNamesList, 
						packageSoldNumbers,
						packageSoldValues,
						packageReturnedNumbers,
						packageReturnedValues, 
						"",
						paragonVHodowlany.toStringFormatted("0.00"),
						paragonVPozycjiPLU.abs().toStringFormatted("0.00"), 
						additionalDiscount.getValue().abs().toStringFormatted("0.00"), 
						cashValue.toStringFormatted("0.00"), 
						paymentAmountsList,
						"0.00",
						packageSoldPrices,
						packageReturnedPrices);
		// Payments must precede the closing record. Info lines come after it and are sent even if
		// some fail, and the receipt state is cleared only once all of this has returned.
		try {
    		// Kwoty platnosci
			sendPayments(paymentTypesList, paymentNamesList, paymentAmountsList, cashValue);
			sendEndTransaction(paragon);

			// Dodatkowe linie info pod paragonem
			sendAdditionalLines(addInfo);
			
			// Oczyszczenie stanu obiektow
			resetReceipt();
		}
		catch (EFiscalPrinterException e) {
			// The cleanup command goes out unchecked, so a second failure here cannot hide the
			// original exception that is rethrown.
			sendOnly(calculateChecksum(""));
			throw e;
		}
		
		// Only reached on success; openedReceiptId is cleared after this log so the printer state
		// and the tracking agree.
		debugIt("", "### Zakonczono poprawnie", 0);
		
		// koniec transakcji
		openedReceiptId = null;
	}

	/**
	 * Sends cash first, as type 0 and only when not zero, then one command per entry in the
	 * parallel lists. These are sent unchecked; a failure only shows up when sendEndTransaction
	 * confirms the closing record.
	 */
	protected void sendPayments(String paymentTypesList,
			String paymentNamesList, String paymentAmountsList,
			INumber cashValue) throws EFiscalPrinterException {

		String hranet_pay1_tekst1 = "";
		String payment = "";

		if (!cashValue.isZero())
			sendOnly(calculateChecksum(String.format(
					payment,
					0,
					cashValue.toStringFormatted("0.00"),
					convertPl(hranet_pay1_tekst1))));

		// The number of payments is the number of ';'-separated words. Example: types "1;2;" give
		// two entries; entry 0 takes type "1", the first CR-separated name and the first
		// '/'-separated amount.
		int platnosciIlosc = TTools.countWords(paymentTypesList, ";");

		for (int idx = 0; idx < platnosciIlosc; idx++) {
			String paymentType = TTools.selectWord(paymentTypesList, idx, ";");
			String paymentName = TTools.selectWord(paymentNamesList, idx, "\r");
			String paymentValue = TTools.selectWord(paymentAmountsList, idx,
					"/");

			sendOnly(calculateChecksum(String.format(payment, paymentType,
					paymentValue, paymentName)));
		}

	}

	/**
	 * Prints extra info lines after the receipt and never throws: each failed send is logged as a
	 * warning and the rest continue, because the fiscal part has already succeeded by this point.
	 */
	protected void sendAdditionalLines(IFPTransactionExtInfo[] addInfo) {
		int AIItem = -1;
		try {
			sendOnly(calculateChecksum(""));
		}
		catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii płatności", e);
		}

		// Types map to printer line numbers: TRANSACTION_NUMBER 0, LS_POINTS 1, LS_POINTS_TOTAL 2,
		// CUSTOMER_CARD 6. Other types are skipped, and the info text is cut to 25 characters.
		for (IFPTransactionExtInfo impr : addInfo) {
			AIItem = -1;
    		switch (impr.getType()) {
    		case TRANSACTION_NUMBER:	AIItem = 0; break;
    		case LS_POINTS:			AIItem = 1; break;
    		case LS_POINTS_TOTAL:	AIItem = 2; break;
    		case CUSTOMER_CARD:		AIItem = 6; break;
    		default:
    			continue;
    		}
    		try {
				if(AIItem >= 0)
					sendOnly(calculateChecksum(String.format("", AIItem, TTools.strMax(impr.getInfo(), 25))));
			}
			catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING,
						"Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
			}
		}
		
		// The closing command is sent even when the array is empty, so the info block is always
		// ended.
		String nieskonczonaLinia = String.format("");
		try {
			sendOnly(calculateChecksum(nieskonczonaLinia));
		}
		catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING,
					"Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
		}
	}

	/**
	 * Prints one sale or storno line, then updates total and totalDiscount only if the printer
	 * confirmed it. Callers pass quantity rounded to 3 places and price rounded to 2.
	 */
	protected void localPrintRecItem(IFPTransactionId transactionId,
			String itemName, String itemCode, IFPVatRate vatRate,
			INumber quantity, INumber price, IFPDiscount discount,
			boolean storno) throws EFiscalPrinterException {

		String hranet_lppw_nazwa = "";
		String hranet_lppw_PLU = "";

		INumber wartNetto = TNumbersFactory.ZERO;
		INumber lineDiscount = TNumbersFactory.ZERO;
		INumber lineDiscount2 = TNumbersFactory.ZERO;

		// sprawdz identyfikator paragonu
		throwBadReceiptId(transactionId);

		// nazwa towaru
		hranet_lppw_nazwa = formatItemName(itemName, vatRate,
				1, 40, ' ');
		
		INumber cenaJednostkowaDoWydruku;
		INumber wartoscDoWydruku;
		
		// Line-discount mode prints the price before discount and value = quantity × price rounded
		// to 2. lineDiscount2 is the gap between that value and calculateItemValue, and the
		// discount format is chosen only when that gap is not zero.
		if (cfgPrintLineDiscount) {
			// rabat drukowany w linii pozycji:
			// cena i wartosc przed rabatem

			cenaJednostkowaDoWydruku = price;
			wartoscDoWydruku = quantity.multiply(price).round(2);
			lineDiscount2 = quantity.multiply(price).round(2)
					.subtract(calculateItemValue(quantity, price, discount,
							getRecItemRoundupMethod()));

		}
		else {
			// rabat wliczony w cene jednostkowa i wartosc

			wartoscDoWydruku = calculateItemValue(quantity, price, discount,
					getRecItemRoundupMethod());

			// cenaJednostkowaPoRabacie - to JEZELI jest w ogole rabat
			if ((discount.getType() != FPDiscountType.NONE)
					&& (!discount.getValue().isZero()))
				cenaJednostkowaDoWydruku = wartoscDoWydruku.divideStd(
						quantity, 2);
			else
				cenaJednostkowaDoWydruku = price;

			// In price-folding mode the printed unit price is value ÷ quantity to 2 places.
			// Example: quantity 3 at 4.00 with a discounted value of 10.00 prints 3.33, and
			// lineDiscount = 12.00 − 9.99 = 2.01, which is based on the printed price rather than
			// on the value.
			lineDiscount = quantity.multiply(price).round(2)
					.subtract(quantity.multiply(cenaJednostkowaDoWydruku).round(2));
		}

		// The plain format is used when folding prices, when there is no discount, or when
		// rounding made the line discount zero. The discount format marks RATE with 2 and VALUE
		// with 1, and a storno line prints position 0.
		if (!cfgPrintLineDiscount || (discount.getType() == FPDiscountType.NONE)
				|| discount.getValue().isZero() || lineDiscount2.isZero() ) {
			// pozycja bez rabatu
			hranet_lppw_PLU = String.format(
					"",
					storno ? 0 : lineNo, 
					hranet_lppw_nazwa,
					quantity.toStringFormatted("0.000"),
                	vatLetter(vatRate),
					cenaJednostkowaDoWydruku.toStringFormatted("0.00"),
					wartoscDoWydruku.toStringFormatted("0.00"));
		}
		else {
			// pozycja z rabatem
			hranet_lppw_PLU = String.format(
				"",
				storno ? 0 : lineNo, 
				(discount.getType() == FPDiscountType.RATE) ? 2 : 1,
				hranet_lppw_nazwa, 
				quantity.toStringFormatted("0.000"),
           		vatLetter(vatRate),
				cenaJednostkowaDoWydruku.toStringFormatted("0.00"),
				wartoscDoWydruku.toStringFormatted("0.00"),
				discount.getValue().toStringFormatted("0.00"));
		}

		// The counter goes up before sending, so a failed send still uses up a position number.
		lineNo++; // zwieksz licznik pozycji
		// Item lines wait up to 4000 ms for confirmation.
		sendAndCheck(calculateChecksum(hranet_lppw_PLU), 4000);

		// Przeliczenie total
		if (storno) {
			// Both modes change total by calculateItemValue, so the printed line and the receipt
			// total follow the same rounding method.
			total = total.subtract(calculateItemValue(quantity, price, discount, 
					getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(lineDiscount);
		}
		else {
			total = total.add(calculateItemValue(quantity, price, discount, 
					getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(lineDiscount);
		}
	}
	
	@Override
	public void printRecItem(IFPTransactionId transactionId, String itemName, 
			String itemCode, IFPVatRate vatRate, INumber quantity, INumber price,
			IFPDiscount discount) throws EFiscalPrinterException {

		// jesli w trybie symulacji, to nie rob nic
		if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
			return;
		}

		// Logs the values as received, before rounding, next to their product.
		debugIt("", "### Wartosci przeslane przez paragon: " + 
			quantity + "" + price + "" + "= " + quantity.multiply(price), 1);
			// Quantity rounded to 3 places and price to 2 before printing, so the totals use the
			// printed figures.
			localPrintRecItem(transactionId, itemName, itemCode, vatRate, quantity.round(3), price.round(2), 
					discount, false);
	}

	@Override
	public void stornoRecItem(IFPTransactionId transactionId, String itemName, 
			String itemCode, IFPVatRate vatRate, INumber quantity, INumber price,
			IFPDiscount discount) throws EFiscalPrinterException {

		// jesli w trybie symulacji, to nie rob nic
		if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
			return;
		}

		// Same path as a sale, with storno set: printed at position 0 and subtracted from the
		// totals.
		localPrintRecItem(transactionId, itemName, itemCode, vatRate, quantity.round(3), price.round(2),
				discount, true);
	}
	
	/**
	 * Sends one package line made of the operation code, the price, the running packageNo and the
	 * count to two places, confirmed within 4000 ms.
	 */
	protected void localPrintRecPackage(int code, INumber itemCount, INumber price)
			throws EFiscalPrinterException {

		String hranet_pklppw_PLU;
		hranet_pklppw_PLU = String
				.format(
						"",
						code, /* PL\r lub PN\r lub WL\r lub WN\r */
						price.toStringFormatted("0.00"),
						packageNo++,
						itemCount.toStringFormatted("0.00"));

		sendAndCheck(calculateChecksum(hranet_pklppw_PLU), 4000);
	}

    @Override
	public void printRecPackage(IFPTransactionId transactionId, String description,
			INumber itemCount, INumber price, IFPDiscount discount) throws EFiscalPrinterException {

		// jesli w trybie symulacji, to nie rob nic
		if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
			return;
		}
		
		debugIt("", "### Opakowanie: " + description, 1);

		int code = 0;
		INumber price1 = TNumbersFactory.ZERO;
		
		throwBadReceiptId(transactionId);
		// Price rounded to 2 places before it is recorded in the list and printed, so the sums in
		// endFiscalReceipt match the printed lines.
		price1 = price.round(2);

		if ( !isPackageFractionalQuantityAllowed() && itemCount.getPrecission() < 0 )
			throw new EFiscalPrinterException("Ilość opakowań nie może być liczbą ułamkową",
					getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				
		// A positive count is a sale (code 6) in packagesSold; zero or a negative count is a
		// return (code 10) in packagesReturned. Both are stored and printed as absolute values.
		if ( itemCount.signum() > 0 ) {
	    	code = 6; // PL
			packagesSold.add(description, itemCount.abs(), price1);
		}
		else {
			code = 10; // WL
			packagesReturned.add(description, itemCount.abs(), price1);
		}

		localPrintRecPackage(code, itemCount.abs(), price1);
	}

    @Override
	public void stornoRecPackage(IFPTransactionId transactionId, String description,
			INumber itemCount, INumber price) throws EFiscalPrinterException {

		// jesli w trybie symulacji, to nie rob nic
		if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
			return;
		}
		int code = 0;
		INumber price1 = TNumbersFactory.ZERO;
		
		throwBadReceiptId(transactionId);
		
		price1 = price.round(2);
		
		if ( !isPackageFractionalQuantityAllowed() && itemCount.getPrecission() < 0 )
			throw new EFiscalPrinterException(
					"Ilość opakowań nie może być liczbą ułamkową",
					getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		
		// Reverses an earlier package line: code 7 takes it off packagesSold, code 11 off
		// packagesReturned, with the same sign rule as printRecPackage.
		if ( itemCount.signum() > 0 ) {
	    	code = 7; // PN
			packagesSold.sub(description, itemCount.abs(), price1);
		}
		else {
			code = 11; // WN
			packagesReturned.sub(description, itemCount.abs(), price1);			
		}
		
		localPrintRecPackage(code, itemCount.abs(), price1);
	}

	/**
	 * Refuses to cancel a receipt that already printed, otherwise clears local state and sends the
	 * cancel command with a 2000 ms timeout. openedReceiptId itself is not cleared here.
	 */
	@Override
	public void cancelReceipt() throws EFiscalPrinterException {

		if (openedReceiptId != null) {
			readStatus();
			// Example: the receipt opened at dfParNum 120. If the printer now reports 121, the
			// receipt is already stored and counted by the printer, so cancelling would make local
			// records disagree with it.
			if (((TTransactionId) openedReceiptId).dfParNum == status.parNum - 1) {
				debugIt("", "", 0);
				throw new EFiscalPrinterException(
						"Tego paragonu nie można już anulować. Został już poprawnie wydrukowany na drukarce. Ten paragon należy ZAPISAĆ.",
						getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));
			}
		}

		resetReceipt();
		// zabij ewentualny "zawieszony paragon"
		sendAndCheck(calculateChecksum(""), 2000);
	}

	/**
	 * Asks the printer whether a receipt is open. It waits for readiness with checkDLE, sends 0x05
	 * and reads one status byte; bit 0x02 set means a transaction is open, so 0b0110 gives true.
	 */
	@Override
	public boolean isInTransaction() throws EFiscalPrinterException {
		openConnection();
		checkDLE();
		byte code;
		try {
			debugIt("", "", 0);
			port.put((byte) 0x05, true);
			/* odczyt bajtu statusu */
			do {
				// Bytes equal to 0x11 are read past, so only the next other byte counts as the
				// status.
				code = port.get();
			} while (code == 0x11);
			// bytesReceived 0 means the read timed out. The exception thrown here and any port
			// error both become IO_ERROR.
			if (port.bytesReceived() == 0)
				throw new Exception();
		} catch (Exception e) {
			throw new EFiscalPrinterException("", getErrorDescription(
					FPErrorType.IO_ERROR, 0));
		}
		boolean transaction = (code & 0x02) != 0;
		debugIt("", String.format("",
				Integer.toString(code, 2), transaction), 0);
		return transaction;
	}

	/**
	 * Asks for the daily report using the printer's own clock, with the year as two digits (2024
	 * becomes 24). The port timeout is raised to 30 s and restored on both paths, and then the
	 * clock is corrected.
	 */
	@Override
	public void printDailyReport() throws EFiscalPrinterException {
		openConnection();
        int oldTimeout = port.getTimeout();
        IDateTime audit = getDeviceDateTime();
        try {
		    port.setTimeout(30000);
		    sendAndCheck(calculateChecksum(String.format("", audit.getYear()%2000, audit.getMonth(), audit.getDay())));
        	port.setTimeout(oldTimeout);
        }
        catch (EFiscalPrinterException e) {
        	port.setTimeout(oldTimeout);
        	throw e;
        }

    	try {
    		// A failed clock correction is only logged, since the report has already printed.
    		correctPrinterClock(true);
    	}
    	catch (EFiscalPrinterException e) {
    		// nie przerywaj
    		locEventJournal.logEvent(Level.WARNING,
    			"Nie powiodła się korekta czasu na drukarce. " + e.getMessage());
    	}
	}

	/**
	 * Sends both dates as two-digit year, month and day, plus a detail flag: FULL gives 0,
	 * anything else 1. The timeout is raised to 300 s for the report and then restored.
	 */
	@Override
	public void printPeriodicReport(IDateTime dateFrom, IDateTime dateTo,
			FPPeriodicReportType reportType) throws EFiscalPrinterException {
		openConnection();
        int oldTimeout = port.getTimeout();
		int detailLevel = (reportType == FPPeriodicReportType.FULL) ? 0 : 1;
        try {
		    port.setTimeout(300000);
			sendAndCheck(calculateChecksum(String.format("",
					dateFrom.getYear() % 2000, dateFrom.getMonth(),
					dateFrom.getDay(), dateTo.getYear() % 2000,
					dateTo.getMonth(), dateTo.getDay(), detailLevel)));
        	port.setTimeout(oldTimeout);
        }
        catch (EFiscalPrinterException e) {
        	port.setTimeout(oldTimeout);
        	throw e;
        }
	}

	/**
	 * Builds a TFPStatus from a fresh readStatus. Bits of statusNo select parts: 1 receipt count,
	 * 2 cash, 4 VAT totalizers, 8 RAM resets, serial number, version and mode.
	 */
	@Override
	public IFPStatus getPrinterStatus(int statusNo) throws EFiscalPrinterException {
		INumber wartoscMin = TNumbersFactory.ZERO;
		INumber wartoscPLN = TNumbersFactory.ZERO;
		INumber wartoscNodVAT = TNumbersFactory.ZERO;
		int vatNo = 0;
		int totalizerNo = 0;
		boolean rfc = false;
		
		readStatus();
		
		// Slots holding 101 are unused (TStatusThermal fills empty slots with it), so vatNo counts
		// defined rates; readStatus always sets slot 6 to 100, so it is at least 1.
		for (INumber i : status.ptu) {
			// 101 to po ludzku jakby null...
			if (i.compareTo(TNumbersFactory.createNumber(101)) != 0)
				++vatNo;
		}
		
		TFPStatus ret = new TFPStatus(vatNo, "Posnet Thermal 1.02");
		
		// Numer paragonu
		if ((statusNo & 1) > 0) {
			ret.receiptCount = status.parNum;
			ret.isReceiptCount = true;	
		}
		// Gotowka w kasie
		if ((statusNo & 2) > 0) {
			ret.cash = TNumbersFactory.createNumber(status.totalCash);
			ret.isCash = true;
		}
		// Totalizery
		if ((statusNo & 4) > 0) {
			for ( int i = 0; i < status.ptu.length; ++i ) {
				if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) != 0) {
					// Rate 100 marks the tax-free slot, reported as rate 0 with rfc true.
					if (status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
						wartoscPLN = TNumbersFactory.createNumber(0);
						
						rfc = true;
					}
					else {
						wartoscPLN = TNumbersFactory.createNumber(status.ptu[i]);
						
						rfc = false;
					}
					// Net = gross ÷ (1 + rate/100). Example: rate 23 and gross 123.00 give divisor
					// 1.23 and net 100.00; the tax-free slot has divisor 1, so net equals gross.
					wartoscMin = wartoscPLN.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
					wartoscNodVAT = status.brutto[i].divideStd(wartoscMin, 2);
					ret.setTotalizer(totalizerNo++, wartoscPLN, rfc, wartoscNodVAT, status.brutto[i]);
				}
			}
			ret.isTotalizers = true;
		}
		// Wersja i inne rzeczy
		if ((statusNo & 8) > 0) {
			ret.ramClearCount = status.ramResetCounter;
			ret.uniqueNumber = status.serialNo;
			ret.firmwareVersion = "";
			// Reported as FISCAL only when the printer's fiscal mode field is 1, and as TRAINING
			// for any other value.
			ret.workMode = 
				(status.fiscalMode == 1) ?
						IFiscalPrinter.FPWorkMode.FISCAL : 
						IFiscalPrinter.FPWorkMode.TRAINING;
			ret.isRAMClearCount = true;
			ret.isUniqueNumber = true;
			ret.isVersionInfo = true;
			ret.isWorkMode = true;	
		}
		return ret;
	}
	
	/**
	 * Prints the shift report and then a second document with totals per currency.
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef def)
			throws EFiscalPrinterException {
		printCustomReportM(def, false);
		printSaleReport(def); // raport sprzedazy w walutach
	}

	/**
	 * Prints the shift summary as one confirmed command. The payment lists are built as in
	 * endFiscalReceipt, but each type code is preceded by ';', and a card is one entry for the
	 * card total instead of one per description. isX keeps negative totals; false prints them as
	 * zero.
	 */
	protected void printCustomReportM(IFPCustomShiftReportDef def, boolean isX)
			throws EFiscalPrinterException {
		String cangDefTekst = "";
		String cangDefKwota = ""; 
		String cangDefTyp1 = "";
		String czas_od = "";
		String czas_do = "";
		int platnosciIlosc = 0;

		// czasy
		czas_od = (def.getShiftBeginTime().toStringFormatted(""));
		czas_do = (def.getShiftEndTime().toStringFormatted(""));

		// Ponizej, poszczegolne platnosci
		
		for (IFPPayment pmt : def.getPaymentInfo()) {
			// Only the first default-currency payment is read, because of the break below.
			if (pmt.isDefaultCurrency()) {
				if (!pmt.getCard().isZero()) {
					platnosciIlosc += 1;
					cangDefTyp1 += ";" + 1;
					cangDefTekst += TTools.strMax(convertPl(pmt.getCardCode()),
							16)
							+ "\r";
					cangDefKwota += pmt.getCard().toStringFormatted("0.00")
							+ "/";
				}

				if (!pmt.getCheck().isZero()) {
					platnosciIlosc += 1;
					cangDefTyp1 += ";" + 2;
					cangDefTekst += TTools.strMax(
							convertPl(pmt.getCheckNumber()), 16)
							+ "\r";
					cangDefKwota += pmt.getCheck().toStringFormatted("0.00")
							+ "/";
				}

				if (!pmt.getCoupon().isZero()) {
					platnosciIlosc += 1;
					cangDefTyp1 += ";" + 3;
					cangDefTekst += "" + "\r";
					cangDefKwota += pmt.getCoupon().toStringFormatted("0.00")
							+ "/";
				}

				if (!pmt.getMoneyTransfer().isZero()) {
					platnosciIlosc += 1;
					cangDefTyp1 += ";" + 4;
					cangDefTekst += "przelew" + "\r";
					cangDefKwota += pmt.getMoneyTransfer().toStringFormatted(
							"0.00")
							+ "/";
				}

				if (!pmt.getResidual().isZero()) {
					platnosciIlosc += 1;
					cangDefTyp1 += ";" + 4;
					cangDefTekst += "" + "\r";
					cangDefKwota += pmt.getResidual().toStringFormatted("0.00")
							+ "/";
				}
				
				if (!pmt.getCredit().isZero()) {
					platnosciIlosc += 1;
					cangDefTyp1 += ";" + 5;
					cangDefTekst += TTools.strMax(convertPl(pmt.getCreditCardCode()), 16) + "\r";
					cangDefKwota += pmt.getCredit().toStringFormatted("0.00") + "/";
				}
				
				break;
			}
		}
	    
		// Every foreign-currency payment adds a type 4 entry, even one with a zero amount, unlike
		// the receipt path.
		for (IFPPayment pmt : def.getPaymentInfo()) {
			if (!pmt.isDefaultCurrency()) {
				platnosciIlosc += 1;
				cangDefTyp1 += ";" + 4;
				cangDefTekst += TTools.strMax(String.format("", 
						pmt.getTotalInCurrency().toStringFormatted("#.##"), 
						pmt.getCurrencyCode(), 
						pmt.getCurrencyRate()
					.toStringFormatted("#.####")), 16) + "\r";
				cangDefKwota += pmt.getTotal().toStringFormatted("0.00") + "/";
			}
		}
		
		INumber totalCash;
		INumber totalCashSale;
		INumber totalTotalIncome;
		INumber totalOutcome;
		if (isX) {
			totalCash = def.getTotalCash();
			totalCashSale = def.getTotalCashSale();
			totalTotalIncome = def.getTotalIncome();
			totalOutcome = def.getTotalOutcome();
		}
		else {
			// A negative total prints as 0.00 in this mode, for example a cash total of -5.00.
			totalCash = def.getTotalCash().signum() == -1 ? TNumbersFactory.ZERO : def.getTotalCash();
			totalCashSale = def.getTotalCashSale().signum() == -1 ? TNumbersFactory.ZERO : def.getTotalCashSale();
			totalTotalIncome = def.getTotalIncome().signum() == -1 ? TNumbersFactory.ZERO : def.getTotalIncome();
			totalOutcome = def.getTotalOutcome().signum() == -1 ? TNumbersFactory.ZERO : def.getTotalOutcome();
		}
		
		// The register number is cut to 2 characters and the cashier to 32; deposit and returned
		// deposit totals are each passed twice.
		String hranet_paragon_fiskalny = String.format("",
				1, 
				1, 
				platnosciIlosc, 
				1, 
				cangDefTyp1,
				TTools.strMax(def.getECRNumber(), 2), 
				TTools.strMax(convertPl(formatCashierName(def.getOperator())), 32),
				czas_od, 
				czas_do, 
				cangDefTekst, 
				"\r",
				"\r",
				totalTotalIncome.toStringFormatted("0.00"),
				totalCashSale.toStringFormatted("0.00"), 
				def.getTotalCashIn().toStringFormatted("0.00"),
				totalOutcome.toStringFormatted("0.00"), 
				def.getTotalCashOut().toStringFormatted("0.00"), 
				cangDefKwota, 
				def.getTotalDeposit().toStringFormatted("0.00"),
				def.getTotalDeposit().toStringFormatted("0.00"),
				def.getTotalDepositReturned().toStringFormatted("0.00"), 
				def.getTotalDepositReturned().toStringFormatted("0.00"),
				totalCash.toStringFormatted("0.00"),
				def.getTotalReceiptCount(), 
				def.getTotalCanceledReceiptCount(), 
				def.getTotalStornoCount());

		sendAndCheck(calculateChecksum(hranet_paragon_fiskalny));
	}

	/**
	 * Prints a cashier-only shift header, the name converted and cut to 32 characters.
	 */
	protected void printCustomReportK(IFPCustomShiftReportDef def)
			throws EFiscalPrinterException {
		String napis_kasjer;
		napis_kasjer = TTools.strMax(convertPl(formatCashierName(def.getOperator())),32);
		
		String hranet_paragon_kasjer = String.format("", napis_kasjer);
		sendAndCheck(calculateChecksum(hranet_paragon_kasjer));
	}
	
	/**
	 * Prints a shift summary that groups payments: card plus credit, check, and coupon plus
	 * residual, each with a flag that is 1 when its amount is not zero.
	 */
	protected void printCustomReportF(IFPCustomShiftReportDef def)
			throws EFiscalPrinterException {

		String zh_nagL_Rap2;
		String zh_nagL_Rap3;
		String czas_od;
		String czas_do;
		
		IFPPayment[] WartosciPlatnosci;
		
		INumber PlatnosciFalagarta = TNumbersFactory.ZERO;
		INumber TmpKwota3 = TNumbersFactory.ZERO;
		INumber PlatnosciFalagartaA = TNumbersFactory.ZERO;
		INumber TmpKwota1;
		
		WartosciPlatnosci = def.getPaymentInfo();
		
		czas_od = (def.getShiftBeginTime().toStringFormatted(""));
		czas_do = (def.getShiftEndTime().toStringFormatted(""));
		
		// karty, czeki oraz bony i inne platnosci w walucie domyslnej
		for (IFPPayment pmt : WartosciPlatnosci) {
			// This loop has no break, so with several default-currency payments the last one's
			// values are used.
			if (pmt.isDefaultCurrency()) {
				PlatnosciFalagarta = pmt.getCard().add(pmt.getCredit());
				TmpKwota3 = pmt.getCheck();
				PlatnosciFalagartaA = pmt.getCoupon().add(pmt.getResidual());
			}
		}
		
		// gotowka, ujemna drukowana jako zero
		if (def.getTotalCash().signum() == -1)
			TmpKwota1 = TNumbersFactory.ZERO;
		else
			TmpKwota1 = def.getTotalCash();

		// The cashier name is converted and cut to 32 characters before formatting.
		zh_nagL_Rap3 = TTools.strMax(convertPl(formatCashierName(def.getOperator())), 32);
		
		zh_nagL_Rap2 = String.format("",
				PlatnosciFalagarta.isZero() ? 0 : 1, 
				TmpKwota3.isZero() ? 0 : 1, 
				PlatnosciFalagartaA.isZero() ? 0 : 1, 
				"kasjera",
				zh_nagL_Rap3,
				"\r\r\r\r\r\r\r",
				"\r\r\r",
				"\r\r\r",
				czas_od,
				czas_do,
				def.getTotalIncome().toStringFormatted("0.00"),
				def.getTotalCashSale().toStringFormatted("0.00"),
				PlatnosciFalagarta.toStringFormatted("0.00"),
				"",
				TmpKwota3.toStringFormatted("0.00"),
				"",
				PlatnosciFalagartaA.toStringFormatted("0.00"),
				"",
				def.getTotalCashIn().toStringFormatted("0.00"),
				def.getTotalDeposit().toStringFormatted("0.00"),
				def.getTotalCashOut().toStringFormatted("0.00"),
				def.getTotalDepositReturned().toStringFormatted("0.00"),
				TmpKwota1.toStringFormatted("0.00"),
				def.getTotalReceiptCount(),
				def.getTotalCanceledReceiptCount(),
				def.getTotalStornoCount());

		sendAndCheck(calculateChecksum(zh_nagL_Rap2));
	}
	
	/**
	 * Prints document 4 with one line per payment, showing the currency code and its amount in
	 * that currency, the default currency included.
	 */
	protected void printSaleReport(IFPCustomShiftReportDef def)
			throws EFiscalPrinterException {

		printExStart(4, 0);

		for (IFPPayment pmt : def.getPaymentInfo()) {
			printExLine(4, 3, pmt.getCurrencyCode() + " "
					+ pmt.getTotalInCurrency().toStringFormatted("0.00"));
		}

		printExStop(4);
	}

	@Override
	public void operatorLogOn(IFPOperator operator, String password)
			throws EFiscalPrinterException {
		String hranet_kasjer = "";

		// The cashier name is cut to 32 characters and the password to 8; log-off below sends the
		// same two fields.
		hranet_kasjer = String.format("",
				TTools.strMax(convertPl(formatCashierName(operator)), 32),
				TTools.strMax(password, 8));

		sendAndCheck(calculateChecksum(hranet_kasjer));
	}

	@Override
	public void operatorLogOff(IFPOperator operator, String password)
			throws EFiscalPrinterException {
		String hranet_kasjer = "";

		hranet_kasjer = String.format("",
				TTools.strMax(convertPl(formatCashierName(operator)), 32),
				TTools.strMax(password, 8));

		sendAndCheck(calculateChecksum(hranet_kasjer));
	}

	/**
	 * Reads the printer clock. The request goes out without a checksum and without confirmation,
	 * and the reply from receivePacket is split on ';' or '/' into two-digit year, month, day,
	 * hour and minute, with 2000 added to the year.
	 */
	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {

		try {
			String data = "";
			sendOnly(data);

			data = receivePacket();

			int Rok = Integer.valueOf(TTools.selectWord(data, 0, ";/").replace("", ""));
			int Miesiac = Integer.valueOf(TTools.selectWord(data, 1, ";/"));
			int Dzien = Integer.valueOf(TTools.selectWord(data, 2, ";/"));
			int Godzina = Integer.valueOf(TTools.selectWord(data, 3, ";/"));
			int Minuta = Integer.valueOf(TTools.selectWord(data, 4, ";/"));

			try {
				return TDateTimeFactory.createDateTime(Rok + 2000, Miesiac,
						Dzien, Godzina, Minuta);
			} catch (EInvalidDateTimeException e) {
				// Fields that parse but form no valid date are reported as IO_ERROR; non-numeric
				// fields arrive as NumberFormatException and are wrapped below.
				throw new EFiscalPrinterException("", getErrorDescription(
						FPErrorType.IO_ERROR, 0));
			}

		} catch (NumberFormatException e) {
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printTotalCash() throws EFiscalPrinterException {
		String data = "";
		sendAndCheck(calculateChecksum(data));
	}

	/**
	 * Errors are printed to the console and not rethrown, so a failed drawer open never stops the
	 * caller.
	 */
	@Override
	public void openDrawer() {
		String data = "";
		try {
			sendOnly(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void paperFeed(int lines) throws EFiscalPrinterException {
		// linie + wysun
		sendOnly(calculateChecksum("" + lines + ""));
	}

	@Override
	public void displayMessage(String line1, boolean beepSound) throws EFiscalPrinterException {
	}
	
	@Override
	public void cashIn(IFPOperator operator, String description, INumber amount,
			String person, String account) throws EFiscalPrinterException {
		// Only the amount is sent, to two places and followed by '/'; operator, description,
		// person and account are not used.
		sendAndCheck(calculateChecksum(""
				+ amount.toStringFormatted("0.00") + "/"));
	}

	@Override
	public void cashOut(IFPOperator operator, String description,
			INumber amount, String person, String account)
			throws EFiscalPrinterException {
		sendAndCheck(calculateChecksum(""
				+ amount.toStringFormatted("0.00") + "/"));
	}

	@Override
	public void cashIn(IFPOperator operator, String description, String rateTable,
			String person, String account, IFPCurrencyPayment[] payments)
			throws EFiscalPrinterException {
		cashInOut(true, operator, description, rateTable, person, payments);
	}

	@Override
	public void cashOut(IFPOperator operator, String description,
			String rateTable, String person, String account,
			IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
		cashInOut(false, operator, description, rateTable, person, payments);
	}

	/**
	 * Prints a non-fiscal document 5 with one line per currency payment: a running number from 1,
	 * the currency abbreviation cut to 3 characters and the amount.
	 */
	protected void cashInOut(boolean in, IFPOperator operator, String description,
			String rateTable, String person, IFPCurrencyPayment[] payments)
			throws EFiscalPrinterException {
		
		int docid = 5;
		
		// naglowek
		printExStart(docid, 0);

		// wszystkie płatności
		int lineNo = 1;
		// This lineNo is a local variable hiding the field, so printing the slip leaves the
		// receipt position counter alone.
		for (IFPCurrencyPayment pmt : payments) {
			String numer = String.format("", lineNo++);

			String waluta = TTools.strMax(pmt.getNameAbbrev(), 3);
			
			String co = (in) ? "" : "";
			
			String kwota = pmt.getValue().toStringFormatted("0.00");
			
			printExLine(docid, 1, new String[] {numer, waluta, convertPl(co), kwota});
		}

		// stopka
		printExStop(docid);
	}

	/**
	 * Must agree with localPrintRecItem, which works out values by this method: line-discount mode
	 * or price-folding mode.
	 */
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		if (cfgPrintLineDiscount)
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
		return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException {
	}

	/**
	 * Runs the startup sequence: two unchecked commands, a totalizer read, a clock correction and
	 * a full readStatus. Only readStatus failures reach the caller; the other two are logged.
	 */
	@Override
	public void initialize() throws EFiscalPrinterException {
		
		try {
			locEventJournal.logEvent(Level.FINER, "--> initialize()");
	
			// Set first, so the sends below, which go back into openConnection, cannot trigger
			// another initialize.
			lastInitTime = System.currentTimeMillis();
			sendOnly("");
			sendOnly(String.format("", 8));

			if (isAdditionalDiscountAllowed()) {
				try {
					// The result is not kept; the call checks that the totalizer reply is
					// readable, and inside it a short reply is handled by sending a command and
					// asking again.
					readStatusReceiptTotalizers();
				} catch (EFiscalPrinterException e) {
					locEventJournal.logEvent(
					   Level.WARNING, "Błąd wywołania readStatusReceiptTotalizers()", e);
				}
			}
			
			try {
				correctPrinterClock(false);
			} catch (EFiscalPrinterException e) {
				IFPErrorDescription ed = e.getErrorDescription();
				// Logs the error description's message when there is one, otherwise the exception
				// message.
				locEventJournal.logEvent(Level.WARNING, 
					ed != null ? e.getErrorDescription().getMessage() : e.getMessage(), e);
			}
			
			// Loads the VAT rates that vatLetter needs before the first item line.
			readStatus();
			
			locEventJournal.logEvent(Level.FINER, "<-- initialize()");		
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.FINER, "<--! initialize()");
			throw e;
		}
		
	}

	/**
	 * Reads the configuration and creates the port object. Port is required: a missing parameter
	 * ends setParams before the port is created. The extra lines and PrintLineDiscount are
	 * optional and keep their defaults when missing.
	 */
	@Override
	public void setParams(IFPParams params) throws EFiscalPrinterConfigException {
		cfgPortName = params.getParam("Port");
		try {
			port = TFiscalPrinterFactory.createSerialPort(
					params.getSerialPortLibPath());
		} catch (ESerialPortException e) {
			throw new EFiscalPrinterConfigException("Błąd utworzenia obiektu obsługi portu szeregowego", e);
		}
		
		try {
			cfgDodLinia1 = params.getParam("AddLine1");
		} catch (EFiscalPrinterConfigException e) {};
		try {
			cfgDodLinia2 = params.getParam("AddLine2");
		} catch (EFiscalPrinterConfigException e) {};
		try {
			cfgDodLinia3 = params.getParam("AddLine3");
		} catch (EFiscalPrinterConfigException e) {};
		
		try {
			String value = params.getParam("PrintLineDiscount");
			// The flag becomes true only when the value matches one of two accepted strings (case
			// ignored); any other value turns line discounts off.
			cfgPrintLineDiscount = value.equalsIgnoreCase("") || 
					value.equalsIgnoreCase("");
		} catch (EFiscalPrinterConfigException e) {};
	}

	/**
	 * Capability flags for callers; each of these returns a constant.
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
	/**
	 * Posnet: TRUE
	 */
	public boolean isCashCalculated() {
		return true;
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
	public boolean isAdditionalDiscountAllowed() {
	    return true;
	}

	@Override
	public boolean isDiscountLinesCountLimited() {
		return false;
	}

	@Override
	public void printRTAS(IEFTPrintableData etf) throws ECardPaymentPrinterException {

		int docid = 22;
		try {
		
			// *** Naglowek
			// rodzaj naglowka zalezy od typu transakcji
			int header = 0;
			if (etf.getTransactionType().compareTo("") == 0)
				header = 3;
				
			printExStart(docid, header);
			printEFTHeader(docid, etf);
		
			// *** linia tekstowa
			if (etf.getTransactionType().compareTo("") == 0)
				printExLine(docid, 22, new String[] {});
			else
				printExLine(docid, 21, new String[] {});
		
			// *** Puste linie do podpisu
			printExEmptyLine(docid);
			printExEmptyLine(docid);
			
			// *** linia tekstowa
			printExLine(docid, 25, new String[] {});
		
			// *** linia tekstowa
			printExLine(docid, 26, new String[] {});
			printExEmptyLine(docid);
		
			// *** Stopka
			printExStop(docid);
		}
		catch (EFiscalPrinterException e) {
			// Printer errors are wrapped so card-payment callers see only
			// ECardPaymentPrinterException.
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	@Override
	public void printRTAP(IEFTPrintableData etf) throws ECardPaymentPrinterException {

		int docid = 22;

		try {
		
			// *** Naglowek
			// rodzaj naglowka zalezy od typu transakcji
			int header = 0;
			if (etf.getTransactionType().compareTo("") == 0)
				header = 3;
				
			printExStart(docid, header);
			printEFTHeader(docid, etf);
		
			// *** linia tekstowa
			if (etf.getTransactionType().compareTo("") == 0)
				printExLine(docid, 22, new String[] {});
			else
				printExLine(docid, 21, new String[] {});
		
			// *** Pusta linia
			printExEmptyLine(docid);
		
			// *** linia tekstowa
			printExLine(docid, 24, new String[] {});
			printExEmptyLine(docid);
		
			// *** Stopka
			printExStop(docid);
		}
		catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}
	
	@Override
	public void printRTD(IEFTPrintableData etf) throws ECardPaymentPrinterException {
		
		int docid = 22;

		try {
		
			// *** Naglowek
			printExStart(docid, 4);
			printEFTHeader(docid, etf);
		
			// *** linia tekstowa
			printExLine(docid, 23, new String[] {});
			printExEmptyLine(docid);
		
			// *** Stopka
			printExStop(docid);
		}
		catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	/**
	 * Prints document 22 with only the register, cashier (7 characters) and register transaction
	 * number, without the card data that printEFTHeader adds.
	 */
	@Override
	public void printRTE(IEFTPrintableData etf) throws ECardPaymentPrinterException {
		
		int docid = 22;
		try {
		
			// *** Naglowek
			printExStart(docid, 4);
		
			// *** kasa, kasjer
			String numerKasy = new Integer(etf.getPOSNumber()).toString();
			String kasjer = TTools.strMax(convertPl(etf.getPOSCashierName()), 7);
			printExLine(docid, 0, new String[] {numerKasy, kasjer});
			printExEmptyLine(docid);			
		
			// *** numer transakcji
			printExLine(docid, 5, new Integer(etf.getPOSTransactionNumber()).toString());
		
			// *** linia tekstowa
			printExLine(docid, 23, new String[] {});
			printExEmptyLine(docid);
		
			// *** Stopka
			printExStop(docid);
		}
		catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}		
	}

	@Override
	public void printRTC(IEFTPrintableData etf)
			throws ECardPaymentPrinterException {
		// to samo co RTD
		printRTD(etf);
	}

	/**
	 * Assembles the prepaid confirmation as '\n'-separated text, leaving out expiry, TID, serial
	 * number and code when they are null or empty. printInstructions then wraps it to 26 columns
	 * and prints it as document 3.
	 */
	@Override
	public void printPrepaid(IPrepaidPrintableData prepaid, boolean isCopy) throws EPrepaidPrinterException {
				
		try {
			StringBuilder instr = new StringBuilder();
			
			instr.append("\n");
			instr.append("$cPOTWIERDZENIE DOŁADOWANIA\n");
			instr.append(String.format("", 
					isCopy ? "KOPIA" : ""));
			instr.append("" + 
					TTools.strMax(prepaid.getHashCode(), 26) + "\n");
			instr.append(" \n");
			instr.append(String.format("Kasa:  %19d\n",  
					prepaid.getPOSNumber()));
			instr.append(String.format("Kasjer:%19s\n",  
					TTools.strMax(convertPl(prepaid.getCashierName()), 19)));
			instr.append(String.format("Data trans.:   %1$tF %1$tT\n",  
					prepaid.getDateTimeCurrent()));
			if (prepaid.getDateTimeExpiration() != null)
				instr.append(String.format("", 
						prepaid.getDateTimeExpiration()));
			if (prepaid.getTID().length() != 0)
				instr.append(String.format("", 
						TTools.strMax(prepaid.getTID(), 21)));
			if (prepaid.getSerialNo().length() != 0)
				instr.append(String.format("", 
						TTools.strMax(prepaid.getSerialNo(), 21)));
			instr.append(String.format("Wartość PLN: %13s\n", 
					prepaid.getValue().toStringFormatted("0.00")));
			if (prepaid.getCode().length() != 0)
				instr.append(String.format("\nTELEKOD: %17s", 
						TTools.strMax(prepaid.getCode(), 17)));
			instr.append("");
			instr.append(prepaid.getInstructions());
	        
			printInstructions(instr.toString(), 26);
		}
		catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	/**
	 * Prints coupon document 25: an empty line, the barcode as its own unchecked command, the
	 * description, the amount and validity dates as dd-MM-yyyy.
	 */
	@Override
	public void printCoupon(ICouponsPmtCoupon coupon, String couponDescription)	throws ECouponsException {
		
		int docid = 25;
		
		try {
		
			// *** Naglowek
			printExStart(docid, 0);
		
			// *** pusta linia
			printExEmptyLine(docid);
		
			// barcode
			sendOnly(calculateChecksum(String.format("", docid, coupon.getBarcode())));
		
			// *** nagłówek
			printExLine(docid, 0, new String[] {"", couponDescription, ""});
		
			// *** kwota
			printExLine(docid, 4, coupon.getAmount().toStringFormatted("0.00") + "");
		
			// okres waznosci
			printExLine(docid, 7, "" + 
					coupon.getValidFrom().toStringFormatted("dd-MM-yyyy") + "" +
					coupon.getValidTo().toStringFormatted("dd-MM-yyyy"));
		
			// *** Stopka
			printExStop(docid);
		} 
		catch (EFiscalPrinterException e) {
			throw new ECouponsException("Błąd podczas wydruku bonu", e);
		}
	}

	@Override
	public void printBill(IBillPrintableData bill, boolean isCopy) throws EPrepaidPrinterException {
				
		int docid = 22;
		
		try {
		
			// *** Naglowek
			printExStart(docid, 1);

			// *** numery transakcji
			String numerKasy = String.valueOf(bill.getPOSNumber());
			String kasjer = TTools.strMax(convertPl(bill.getCashierName()), 7);
			printExLine(docid, 0, new String[] {numerKasy, kasjer});
				
			// *** pierwsza linia hashu
	        printExLine(docid, 2, TTools.strMax(bill.getHashCode(), 15) + "\n");
			
			// *** druga linia hashu
			if (bill.getHashCode().length() > 15)
				printExLine(docid, 2, bill.getHashCode().substring(15) + "\n");
			
			// *** TID i UID
			if (bill.getTID().length() != 0)
				printExLine(docid, 3, new String[] {TTools.strMax(bill.getTID(), 8),
						                            TTools.strMax(bill.getUID(), 16)});

			// *** Produkt
			printExLine(docid, 5, TTools.strMax(convertPl(bill.getProductName()), 19));
				
			// *** Biller
			printExLine(docid, 6, TTools.strMax(convertPl(bill.getBillerName()), 35));
				
			// *** Kwota Nominalna
			printExLine(docid, 10, String.format("",  
			           bill.getValOriginalAmount().toStringFormatted("0.00")));

			// *** Prowizja
			if (! bill.getValCommission().isZero())
				printExLine(docid, 15, String.format("",  
			            bill.getValCommission().toStringFormatted("0.00")));

			// *** Odsetki
			if (! bill.getValInterest().isZero())
				printExLine(docid, 15, String.format("",  
			            bill.getValInterest().toStringFormatted("")));
					
			// *** Suma
			printExLine(docid, 16, String.format("", 
						bill.getValTotal().toStringFormatted("0.00")));
					
			// separator + uregulowana
			printExLine(docid, isCopy ? 30 : 29, new String[] {});
				
			// Termin platnosci
			if (bill.getDateInvoicePayment() != null) {
			    // The due date is formatted and converted to the printer character set before
			    // printing.
			    printExLine(docid, 6, 
						convertPl(String.format("Termin płatn: %-20tF\n", bill.getDateInvoicePayment())));
			}
		
			// Barcode
			printExLine(docid, 6, TTools.strMax(bill.getProductBarcode(), 34));
		
			// *** Stopka
			printExStop(docid);

			// *** Instrukcja
			printInstructions(bill.getMarketingNotices(), 26);
		} 
		catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	
	/**
	 * Converts and wraps free text to colswidth columns, then prints each line as the second
	 * column of document 3. Returns before printExStart when there is nothing to print, so no
	 * empty document is opened.
	 */
	private void printInstructions(String instr, int colswidth) throws EFiscalPrinterException
	{
		int docid = 3;
		int flags = 0;
		int pketId = 0;		
		
        String[] lines = TTools.wrapWordsToStrings(convertPl(instr).replace("", ""), colswidth);

        // Drukuj tylko i wyłącznie, kiedy są linie
        if (lines.length == 0)
        	return;
        
		printExStart(docid, flags);
		
		for(String line : lines)
			printExLine(docid, pketId, new String[]{"", convertPrepaidInstrLine(line, colswidth)});
		
		printExStop(docid);
	}


	@Override
	public void freePrinter( boolean fPort, boolean fServ, String cmd ) {
		// Only the port flag is used; fServ and cmd are ignored.
		if ( fPort ) closeConnection();
	}

	/**
	 * Prints a cash-by-currency report as document 5. The finally block sends printExStop even
	 * when a line fails, so the document is always closed.
	 */
	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
		
		int docid = 5;

		try {
			printExStart(docid, 0);

			printExLine(docid, 0, convertPl(TTools.strMax(formatCashierName(def.getOperator()), 8)));
						
			// details
			int lineNo = 1;
			// Only the first default-currency payment is read, but every foreign payment is;
			// lineNo goes on across both loops. Money transfer and credit are not printed.
			for (IFPPayment pmt : def.getPaymentInfo()) {
				if (pmt.isDefaultCurrency()) {
					if (! pmt.getCashInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "", pmt.getCashInCurrency());
					if (! pmt.getCardInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "KARTY", pmt.getCardInCurrency());						
					if (! pmt.getCheckInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "", pmt.getCheckInCurrency());						
					if (! pmt.getCouponInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "BONY", pmt.getCouponInCurrency());
					if (! pmt.getResidualInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "INNE", pmt.getResidualInCurrency());						
					break;
				}
			}
			for (IFPPayment pmt : def.getPaymentInfo()) {
				if (! pmt.isDefaultCurrency()) {						
					if (! pmt.getCashInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "", pmt.getCashInCurrency());
					if (! pmt.getCardInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "KARTY", pmt.getCardInCurrency());						
					if (! pmt.getCheckInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "", pmt.getCheckInCurrency());						
					if (! pmt.getCouponInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "BONY", pmt.getCouponInCurrency());
					if (! pmt.getResidualInCurrency().isZero())
						printCashStatusLine(lineNo++, pmt.getCurrencyCode(), "INNE", pmt.getResidualInCurrency());							
				}
			}												
		}
		finally {
			printExStop(docid);
		}
	}
	
	private void printCashStatusLine(int lineno, String currencyCode, String type, INumber amount) throws EFiscalPrinterException {
		String numer_linii = String.format("", lineno);
		printExLine(5, 1, new String[] {numer_linii,
				convertPl(TTools.strMax(currencyCode, 3)),
				convertPl(TTools.strMax(type, 12)), ""
		});
		printExLine(5, 2, new String[] {"",
				TTools.strMax(amount.toStringFormatted("0.00"), 15)
		});
	}

	/**
	 * Single-column form of the overload below.
	 */
	protected void printExLine(int docid, int pgid, String line) throws EFiscalPrinterException {
		printExLine(docid, pgid, new String[] { line });
	}
	
	/**
	 * Line nie moze zawierac wiecej znakow, niz w kolumne przeznaczonej dla nich
	 * 
	 * @param docid
	 * @param pgid
	 * @param values
	 * @throws EFiscalPrinterException
	 */
	protected void printExLine(int docid, int pgid, String[] values) throws EFiscalPrinterException {
		// Each value is followed by CR, so values must not contain CR or they shift the columns.
		// Sent unchecked.
		String wydruk = String.format("", docid, pgid);

		for(String kolumna : values) {
			wydruk += kolumna;
			wydruk += "\r";
		}

		sendOnly(calculateChecksum(wydruk));
	}
	
	protected void printExEmptyLine(int docid) throws EFiscalPrinterException {
		sendOnly(calculateChecksum(String.format("", docid)));
	}
	
	/**
	 * Document commands are sent unchecked; a printer error does not show up until a later
	 * confirmed command.
	 */
	protected void printExStart(int docid, int flagi) throws EFiscalPrinterException {
		sendOnly(calculateChecksum(String.format("", docid, flagi)));
	}
	
	protected void printExStop(int docid) throws EFiscalPrinterException {
		sendOnly(calculateChecksum(String.format("", docid)));
	}

	/**
	 * Prints the shared card header: register and cashier, terminal transaction number, terminal
	 * and merchant IDs, register transaction number, card name, masked card number with input mode
	 * and expiry, then the amount in minor units ÷ 100 (12345 prints 123.45), with cashback and
	 * approval code only when present.
	 */
	protected void printEFTHeader(int docid, IEFTPrintableData etf) throws EFiscalPrinterException {
		// *** kasa, kasjer
		String numerKasy = new Integer(etf.getPOSNumber()).toString();
		String kasjer = TTools.strMax(convertPl(etf.getPOSCashierName()), 7);
		printExLine(docid, 0, new String[] {numerKasy, kasjer});
		                         	
		// *** numer transakcji terminala
		printExLine(docid, 2, new Integer(etf.getTransactionNumber()).toString());
		
		// *** numer Terminal/Merchant
		printExLine(docid, 4, new String[] {etf.getCardAcceptorTerminalIdentification(),
									 		etf.getCardAcceptorIdentificationCodeMID()});
		
		printExEmptyLine(docid);

		// *** numer transakcji
		printExLine(docid, 5, new Integer(etf.getPOSTransactionNumber()).toString());
		
		// *** Nazwa karty
		printExLine(docid, 8, etf.getCardName());
			
		// *** Numer karty i data wygasnięcia
		String expYear = String.format("", etf.getDateExpiration().get(Calendar.YEAR) % 100);
		// Calendar.MONTH counts from 0, hence the +1.
		String expMonth = String.format("", (etf.getDateExpiration().get(Calendar.MONTH) + 1));
				
		// An expiry year that formats as "00" is treated as unknown: the month is blanked and the
		// year printed as "**".
		if (expYear.equals("00")) {
			expMonth = "";
			expYear = "**";
		}
			
		String pan = etf.getPrimaryAccountNumber_Receipt() + " (" + etf.getCardDataInputModeIndicator() + ")";	    	
		printExLine(docid, 9, new String[] {pan, expMonth, expYear});
		
		printExEmptyLine(docid);
		
		// transakcja
		printExLine(docid, 10, TNumbersFactory.createNumber(etf.getAmountTransaction())
				.divideStd(TNumbersFactory.createNumber(100), 2)
				.toStringFormatted("0.00"));
		
		// cashback
		if (!etf.getCashbackAmountAuthorized().isZero())
			printExLine(docid, 11, etf.getCashbackAmountAuthorized().toStringFormatted("0.00"));
			
		// kod autoryzacji
		if (etf.getApprovalCode().length() > 0)
			printExLine(docid, 17, etf.getApprovalCode());
		
		printExEmptyLine(docid);
	}
	
	@Override
	protected void setPrinterRTC(GregorianCalendar calendar) throws EFiscalPrinterException {
		
		// Sends the new time and waits for confirmation; the success message is logged only after
		// that.
		sendAndCheck(calculateChecksum(String.format("",
				calendar)));
		
		locEventJournal.logEvent(Level.INFO, "Skorygowano czas na drukarce fiskalnej");
	}
	
	/**
	 * Dolacza do polecenia sume kontrolna (XOR bajtow od trzeciego znaku).
	 */
	protected String calculateChecksum(String txt) {
		// XOR of the bytes from index 2 onward, starting at 0xff. Example: bytes 0x41 and 0x42
		// after the first two give 0xff^0x41 = 0xbe, then 0xbe^0x42 = 0xfc. A text of two bytes or
		// fewer keeps 0xff.
		int suma = 0xff;
		byte bajty[] = TTools.strLSBBytes(txt);
		for(int i = 2; i < bajty.length; ++i) {
			suma ^= bajty[i];
		}
		// Java bytes are signed, so XOR with a byte of 0x80 or more sets high bits in the int;
		// masking with 0xFF keeps the value in 0 to 255.
		return String.format("", txt, suma & 0xFF);
	}

	/**
	 * Every raw write goes through here: the port is opened if needed and checkDLE waits until the
	 * printer is ready, so any send can block on paper or error states.
	 */
	protected void sendOnly(String data) throws EFiscalPrinterException {

		openConnection();
		checkDLE();

		debugIt("", data, 0);
		
		try {
			port.write(data, true);
		}
		catch (ESerialPortException e) {
			throw new EFiscalPrinterException("Błąd wysłania znaków na port",
					getErrorDescription(FPErrorType.IO_ERROR, 0));			
		}
	}
	
	/**
	 * Runs sendAndCheck with a temporary timeout and restores the old one in finally, even when it
	 * throws.
	 */
	protected void sendAndCheck(String data, int timeout) throws EFiscalPrinterException {
		
		openConnection();
        int oldTimeout = port.getTimeout();
        try {
        	port.setTimeout(timeout);
        	sendAndCheck(data);
        }
        finally {
        	port.setTimeout(oldTimeout);
        }
	}
	
	/**
	 * Sends a command and waits for the printer to confirm it, making up to two attempts. Each
	 * attempt sends, pauses 100 ms, waits for readiness, then sends 0x05 and reads a status byte
	 * whose bit 0x04 means the command ran.
	 */
	protected void sendAndCheck(String data) throws EFiscalPrinterException {

		int errorNo = 0;
		byte code;
		for (int proba = 0; proba < 2; ++proba) {

			sendOnly(data);

			// krotka przerwa po wyslaniu polecenia
			try {
				// An interrupt during the pause is ignored and the status read goes ahead.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			checkDLE();

			int petla = 0;
			while (petla < 2) {

				try {
					debugIt("", "", 0);
					port.put((byte) 0x05, true);

					/* odczyt bajtu statusu */
					do {
						code = port.get();
					} while (code == 0x11);

					// No reply: the read is repeated only if checkDLE had to show the operator a
					// message, at most twice; otherwise the inner loop ends and the command is
					// sent again.
					if (port.bytesReceived() == 0) {
						debugIt("", "(drukarka nie odpowiada)", 0);
						if (!checkDLE())
							break;
						++petla;
						continue;
					}

				} catch (ESerialPortException e) {
					throw new EFiscalPrinterException(
							"Drukarka nie odpowiada",
							getErrorDescription(FPErrorType.IO_ERROR, 0));
				}

				boolean cmdOk = (code & 0x04) != 0;
				debugIt("", String.format("%s (CMD=%b)", Integer.toString(code, 2), cmdOk), 0);

				/* od razu wychodzimy z funkcji, gdy polecenie wykonane */
				if (cmdOk)
					return;

				/* pobierz numer bledu */
				errorNo = readErrorNo();

				/* inny blad - anuluj i zglos wyjatek */
				if (errorNo != 0x02 && errorNo != 0x04 && errorNo != 0) {
					try {
						sendOnly(calculateChecksum(""));
					} catch (EFiscalPrinterException e) {
					}
					throw new EFiscalPrinterException("", getErrorDescription(
							FPErrorType.TRANSACTION_ERROR, errorNo));
				}
				break;
			}
		}

		// After two unconfirmed attempts, the last error number is reported as TRANSACTION_ERROR,
		// or IO_ERROR when none was read.
		if (errorNo != 0)
			throw new EFiscalPrinterException("", getErrorDescription(
					FPErrorType.TRANSACTION_ERROR, errorNo));
		else
			throw new EFiscalPrinterException("", getErrorDescription(
					FPErrorType.IO_ERROR, 0));
	}

	/**
	 * Sprawdz DLE - czeka az drukarka bedzie gotowa
	 * 
	 * @return czy wyswietlono komunikat dla operatora
	 * @throws EFiscalPrinterException
	 */
	protected boolean checkDLE() throws EFiscalPrinterException {

		// Sends 0x10 and reads a status byte in a loop until the printer is ready, has paper and
		// shows no error. The return value says whether an operator message was shown.
		boolean error;
		boolean paper;
		boolean ready;
		byte code;

		/* czy wyswietlono komunikat dla operatora */
		boolean waitedPlease = false;
		int paperErr = 0;

		openConnection();
		// After three seconds of not-ready replies, each further not-ready reply shows a message;
		// before that the loop keeps polling quietly.
		long maxOffset = System.currentTimeMillis() + 3000;

		try {
			do {
				debugIt("", "", 1);
				port.put((byte) 0x10, true);

				/* odczyt bajtu statusu */
				do {
					code = port.get();
				} while (code == 0x11);
				// No reply to a poll throws at once; only the status bits cause waiting.
				if (port.bytesReceived() == 0) {
					debugIt("", "(drukarka nie odpowiada)", 0);
					throw new EFiscalPrinterException(
							"Drukarka nie odpowiada",
							getErrorDescription(FPErrorType.IO_ERROR, 0));
				}

				// Bits 0x01 error, 0x02 paper, 0x04 ready; error is tested before paper and paper
				// before ready.
				error = ((code & 0x01) != 0);
				paper = ((code & 0x02) != 0);
				ready = ((code & 0x04) != 0);

				debugIt("", String.format("", Integer
						.toString(code, 2), ready, paper, error), 0);
				if (error) {
					debugIt("", "(ponowie odczyt DLE z powodu ERR==true)", 0);
					TTools.sleep(300);
					// Error replies are counted within this call with a 300 ms pause each; the
					// 11th throws, after about 3 s of pauses.
					if (++paperErr > 10) {
						debugIt("",
								"(wyjatek z powodu ERR==true)", 0);
						throw new EFiscalPrinterException(
								"Drukarka od dłuższego czasu zgłasza błąd (DLE/ERR=true)",
								getErrorDescription(FPErrorType.IO_ERROR,
										0));
					}
				}
				else if (paper) {
					debugIt("", "(okienko SPRAWDZ PAPIER)", 0);
					// Paper and not-ready states have no time limit: the loop keeps polling and
					// showing the message until the operator clears the condition.
					this.errorMessageListener.showErrorMessage("");
					waitedPlease = true;
				}
				else if (! ready && (System.currentTimeMillis() > maxOffset)) {
					debugIt("", "(okienko ODBLOKUJ DRUKARKE)", 0);
					this.errorMessageListener.showErrorMessage("");
					waitedPlease = true;
				}
			/* powtarzaj, az drukarka gotowa, bez bledu i z papierem */
			} while (ready == false || paper || error);
		} catch (ESerialPortException e) {
			throw new EFiscalPrinterException(
					"Drukarka nie odpowiada",
					getErrorDescription(FPErrorType.IO_ERROR, 0));
		}
		return waitedPlease;
	}

	/**
	 * Wyslij polecenie zakonczenia paragonu (do dwoch prob przy bledach I/O)
	 * 
	 * @param tag
	 * @throws EFiscalPrinterException
	 */
	protected void sendEndTransaction(String tag) throws EFiscalPrinterException {
		// Sends the closing record and checks through isInTransaction, before and after, that the
		// printer really closed the receipt. Two attempts are made; IO errors lead to a retry,
		// others propagate.
		boolean zakonczono = false;
		for (int proba = 0; proba < 2; ++proba) {
			try {
				// If no transaction is open before sending, the printer must have dropped the
				// receipt, which is reported as TRANSACTION_ERROR and not retried.
				if (!isInTransaction())
					throw new EFiscalPrinterException("Paragon został samoczynnie zaanulowany przez drukarkę",
							getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));

				sendAndCheck(calculateChecksum(tag));
				// Confirmation alone is not enough; the receipt counts as finished only when the
				// printer no longer reports an open transaction.
				if (!isInTransaction()) {
					zakonczono = true;
					break;
				}
			} catch (EFiscalPrinterException ex) {
				if (ex.getErrorDescription().getType() != FPErrorType.IO_ERROR)
					throw ex;
			}
		}

		// Two attempts without a closed transaction end as IO_ERROR.
		if (!zakonczono)
			throw new EFiscalPrinterException("", getErrorDescription(
					FPErrorType.IO_ERROR, 0));
	}

	/**
	 * Requests the status line and parses it into status. The field count must be 13 + 2n, where n
	 * from 0 to 6 is the number of VAT rates defined on the printer, and every later field
	 * position depends on n.
	 */
	protected void readStatus() throws EFiscalPrinterException {

		String data = "";

		try {
			sendOnly(data);
			data = receivePacket();

			int NumerPTU2 = -1;
			// 13 fields plus two for each PTU rate (0 to 6 rates)
			int[] Potwierdzenia = {25, 23, 21, 19, 17, 15, 13};

			// Cleared only after the reply arrives, so a failed receive leaves the old snapshot; a
			// failed parse leaves defaults partly overwritten.
			status.clear();

			int count = TTools.countWords(data, ";/");
			for (int result : Potwierdzenia) {
				if (count == result) {
					/* liczba stawek PTU wynika z liczby pol */
					NumerPTU2 = (count - 13) / 2;
					break;
				}
			}

			if (NumerPTU2 == -1) {
				throw new EFiscalPrinterException(
						"Przesłana przez drukarkę linia statusu ma nieprawidłową ilość pól. Dopuszczalne, to parzyste liczby z zakresu 12-24.");
			}

			// Fields 0–4 hold last error, fiscal mode, work mode, transaction flag and RAM resets;
			// field 5 is skipped and 6–8 give the last recording date.
			String pierwszePole = TTools.selectWord(data, 0, ";/").replace("", "");
			status.lastErrorNo = Integer.valueOf(pierwszePole);

			status.fiscalMode = Integer.valueOf(TTools.selectWord(data, 1, ";/"));
			status.workMode = Integer.valueOf(TTools.selectWord(data, 2, ";/"));
			status.transactionFlag = Integer.valueOf(TTools.selectWord(data, 3, ";/"));
			status.ramResetCounter = Integer.valueOf(TTools.selectWord(data, 4, ";/"));
			status.lastRecordingPy = Integer.valueOf(TTools.selectWord(data, 6, ";/"));
			status.lastRecordingPm = Integer.valueOf(TTools.selectWord(data, 7, ";/"));
			status.lastRecordingPd = Integer.valueOf(TTools.selectWord(data, 8, ";/"));

			/* wez NumerPTU2 stawek */
			for (int i = 9; i < 9 + NumerPTU2; ++i) {
				status.ptu[i - 9] = TNumbersFactory.createNumber(TTools.selectWord(data, i, ";/"));
			}

			// ostatnia pozycja to stawka zwolniona (ZW)
			status.ptu[6] = TNumbersFactory.createNumber(100);

			// The receipt number sits right after the n rates, which is why n must be known first.
			status.parNum = Integer.valueOf(TTools.selectWord(data, 9 + NumerPTU2, ";/"));

			/* wez totalizery */
			for (int i = 9 + NumerPTU2 + 1; i < 9 + NumerPTU2 + 1
					+ NumerPTU2 + 1; ++i) {
				// ostatni totalizer trafia do pozycji ZW
				if (i < 9 + NumerPTU2 + 1 + NumerPTU2)
					status.brutto[i - (9 + NumerPTU2 + 1)] = TNumbersFactory.createNumber(TTools.selectWord(data, i, ";/"));
				else
					status.brutto[6] = TNumbersFactory.createNumber(TTools.selectWord(data, i, ";/"));
			}

			/* Stan totalizera gotowki */
			status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(data, 9 + NumerPTU2 + 1 + NumerPTU2 + 1, ";/"));

			status.serialNo = TTools.selectWord(data, 9 + NumerPTU2 + 1 + NumerPTU2 + 1 + 1, ";/");
			
		} catch (NumberFormatException e) {
			// A non-numeric field is wrapped without an error description.
			throw new EFiscalPrinterException(e.getMessage(), e);
		}

	}

	/**
	 * Reads VAT rates and gross totalizers into a new TStatusThermal that is returned; the status
	 * field is not changed because the local variable hides it.
	 */
	protected TStatusThermal readStatusReceiptTotalizers() throws EFiscalPrinterException {
		String polecenie = "";
		sendOnly(polecenie);
		String data = receivePacket();

		TStatusThermal status = new TStatusThermal();

		int Potwierdzenia = TTools.countWords(data, ";/");
		// A reply of 8 or 9 fields gets one recovery: an extra command and a second request. The
		// reply must then have exactly 26 fields, with rates in fields 9–15 and totalizers in
		// 17–23.
		if (Potwierdzenia == 8 || Potwierdzenia == 9) {
			sendOnly(calculateChecksum(""));
			sendOnly(polecenie);
			data = receivePacket();
			Potwierdzenia = TTools.countWords(data, ";/");
		}
		
		if (Potwierdzenia != 26)
			throw new EFiscalPrinterException(
					"Przesłana przez drukarkę linia statusu ma nieprawidłową ilość pól. Powinno 26 pól, a jest "
							+ String.valueOf(Potwierdzenia) + ".");

    	/* wez VATy */
    	for (int i = 9; i < 16; ++i)
   			status.ptu[i - 9] = TNumbersFactory.createNumber(TTools.selectWord(data, i, ";/"));
		/* wez totalizery */
    	for (int i = 17; i < 24; ++i)
   			status.brutto[i - 17] = TNumbersFactory.createNumber(TTools.selectWord(data, i, ";/"));
				        
		return status;
	}
	
	/**
	 * Refreshes the whole status just to read the error number, which also replaces parNum and the
	 * VAT rates.
	 */
	protected int readErrorNo() throws EFiscalPrinterException {
		readStatus();
		return status.lastErrorNo;
	}

	protected int readParNum() throws EFiscalPrinterException {
		readStatus();
		return status.parNum;
	}

	/**
	 * Reads one reply: bytes are skipped up to a 0x1B marker, characters are collected up to the
	 * next 0x1B, and the following byte must be 0x5c. Example: junk, 0x1B, "1;2;3", 0x1B, 0x5c
	 * gives "1;2;3".
	 */
	protected String receivePacket() throws EFiscalPrinterException {
		String out = "";
		byte code;

		openConnection();
		try {
			do {
				// bytesReceived 1 means get returned a byte; 0 means the read timed out, which is
				// turned into a no-response error below.
				code = port.get();
			} while (port.bytesReceived() == 1 && code != 0x1B);
			if (port.bytesReceived() == 0)
				throw new EFiscalPrinterException(
						"Drukarka nie odpowiada",
						getErrorDescription(FPErrorType.IO_ERROR, 0));

			do {
				code = port.get();
                if (port.bytesReceived() == 1 && code != 0x1B)
                	out += (char)code;
			} while (port.bytesReceived() == 1 && code != 0x1B);
			if (port.bytesReceived() == 0)
				throw new EFiscalPrinterException(
						"Drukarka nie odpowiada",
						getErrorDescription(FPErrorType.IO_ERROR, 0));

			code = port.get();
			if (port.bytesReceived() == 0)
				throw new EFiscalPrinterException(
						"Drukarka nie odpowiada",
						getErrorDescription(FPErrorType.IO_ERROR, 0));
			// Any other trailing byte rejects the whole packet as an invalid reply.
			if (code != 0x5c)
				throw new EFiscalPrinterException(
						"Nieprawidłowa odpowiedź drukarki",
						getErrorDescription(FPErrorType.IO_ERROR, 0));

		} catch (ESerialPortException e) {
			throw new EFiscalPrinterException("Błąd odczytu pakietu",
					getErrorDescription(FPErrorType.IO_ERROR, 0));
		}
		debugIt("", out, 0);
		return out;
	}
	
	@Override
	protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
		// A tax-free rate always maps to 'Z'. Otherwise the first matching slot in status.ptu maps
		// to a letter from 'A', so a rate in slot 2 gives 'C'; readStatus must have loaded the
		// rates first.
		if (vatRate.isTaxFree())
			return 'Z';
		for (char i = 0; i < 7; ++i)
			if (vatRate.getValue().compareTo(status.ptu[i]) == 0)				
				return (char)('A'+i);
		throw new EFiscalPrinterException("Stawka VAT tego towaru nie jest zdefiniowana na drukarce.");
	}

	@Override
	protected String convertPl(String text) {
		// Converts from the PlCharSet UTF8 set to the MAZOVIA set that the printer text uses.
		return TTools.convertPl(text, PlCharSet.UTF8, PlCharSet.MAZOVIA);
	}

	@Override
	protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(FPErrorType type, int errno) {

		// The index is the printer's error number; entries with no message are blank strings.
		String errDescs[] = { "",
				/*  1 */ "Nie zainicjowany zegar RTC",
				"",
				/*  3*/ "Zła ilość parametrów",
				/*  4*/ "Błąd danych",
				/*  5*/ "Błąd zegara RTC (nie można po raporcie dobowym zmienić czasu więcej, niż raz)",
				/*  6*/ "Błąd odczytu totalizerów",
				"",
				/*  8*/ "Niezerowe totalizery",
				/*  9*/ "Błąd operacji I/O",
				"",
				/* 11*/ "Niepoprawna wartość podatku",
				"",
				/* 13*/ "Błąd fiskalizacji",
				"",
				"",
				"",
				"",
				"",
				"Błędna cena",
				"Błąd wartości brutto",
				"",
				"Błąd storno",
				"Błąd ilości linii",
				"Pełny bufor",
				"Błąd terminala/kasjera",
				"",
				"Błąd total",
				"Przepełnienie total",
				"",	"",	"",
				"Błąd odejmowania",
				"Błąd napisu zmiana",
				"Błąd kwoty i napisu",
				"Zerowy stan totalizerów",
				"Błąd daty zapisu (istnieje już raport fiskalny w tym dniu, a totalizery są zerowe)",
				"Przerwana operacja",
				"", "",
				"Błąd pamięci RAM",
				"Błąd pola <nr_kasy>",
				"Błąd pola <nr_kasjera>",
				"Błąd pola <nr_paragonu>",
				"Błąd pola <kontrahent>",
				"Błąd pola <terminal>",
				"Błąd pola <nazwa_karty>",
				"Błąd pola <numer_karty>",
				"Błąd pola <miesiac>",
				"Błąd pola <rok>",
				"Błąd pola <kod_autoryz>",
				"Błąd pola <kwota>"
		};

		String errMsg = "";

		// A subclass can supply its own message through getSuplementaryMessage; the default here
		// never does, so the table or the unknown-error text is used.
		if (getSuplementaryMessage(errno).consumed()) {
			errMsg = getSuplementaryMessage(errno).getMessage();
		}
		else if (errno < errDescs.length) {
			errMsg = errDescs[errno];
		}
		else
			errMsg = "nieznany błąd przesłany przez drukarkę";
		
		debugIt("", "### errno: " + String.format("", errno) + "(" + errMsg + ")", 0);
		
		return new TFPErrorDescription(type, errno, errMsg);
	}
	
	/**
	 * Hook for subclasses to replace error texts; consumed true means getMessage is used.
	 */
	protected interface ISuplementaryMessage {
		public boolean consumed();
		public String getMessage();
	}
	
	protected ISuplementaryMessage getSuplementaryMessage(int errno) {
		return new ISuplementaryMessage() {
			@Override
			public boolean consumed() {
				return false;
			}
			
			@Override
			public String getMessage() {
				return "";
			}
		};
	}
	
	@Override
	protected void debugIt(String tag, String msg, int level) {
		// CR is removed before logging, so multi-field commands appear on one log line.
		super.debugIt(tag, new String(msg).replaceAll("", "").replaceAll("\r", ""), level);
	}

	@Override
	protected void finalize() {
		// Closes the port if the object is collected with it still open.
		closeConnection();
	}
	
	/**
	 * Holds the seven VAT rate slots and matching gross totalizers. Unused slots hold 101, and
	 * readStatus puts 100 in slot 6 to mark the tax-free rate.
	 */
	protected class TStatusThermal {
		int lastErrorNo = 0;
		int fiscalMode	= 0;
		int workMode	= 0;
		int transactionFlag = 0;
		int ramResetCounter = 0;
		int lastRecordingPy = 0; // Rok
		int lastRecordingPm = 0; // Miesiac
		int lastRecordingPd = 0; // Dzien
		INumber ptu[] = new INumber[7];			// stawki vat
		int parNum		= 0;
		INumber brutto[] = new INumber[7];			// totalizery podatku
		INumber totalCash; // Gotowka w kasie = totalizer gotowki
		String serialNo = "";
		
		TStatusThermal()
		{
			for (int i = 0; i < 7; ++i) {
				ptu[i] = TNumbersFactory.createNumber(101);
				brutto[i] = TNumbersFactory.createNumber(0);
			}
			totalCash = TNumbersFactory.createNumber(0);
		}
		
		void clear()
		{
			lastErrorNo = 0;
			fiscalMode = 0;
			workMode = 0;
			transactionFlag = 0;
			ramResetCounter = 0;
			lastRecordingPy = 0;
			lastRecordingPm = 0;
			lastRecordingPd = 0;
			for (int i = 0; i < 7; ++i) {
				ptu[i] = TNumbersFactory.createNumber(101);
				brutto[i] = TNumbersFactory.createNumber(0);				
			}
			parNum	= 0;
			totalCash = TNumbersFactory.createNumber(0);
			serialNo = "";
		}
		
		/**
		 * Returns the gross totalizer of the first slot matching the rate; tax-free rates look for
		 * the value 100.
		 */
		INumber getTotalizer(IFPVatRate vat) throws EFiscalPrinterException
		{
			if (vat.isTaxFree()) {
				for (int i = 0; i < 7; ++i)
					if (ptu[i] != null && ptu[i].compareTo(TNumbersFactory.HUNDRED) == 0)
						return brutto[i];
			}
			else {
				for (int i = 0; i < 7; ++i)
					if (ptu[i] != null && ptu[i].compareTo(vat.getValue()) == 0)
						return brutto[i];
			}
			throw new EFiscalPrinterException("Na drukarce nie ma zdefiniowanej odpowieniej stawki VAT");
		}
		
		/**
		 * Same search as getTotalizer, but returns the slot index, which printAddItemDiscount
		 * sends to the printer.
		 */
		int getVatIndex(IFPVatRate vat) throws EFiscalPrinterException
		{
			if (vat.isTaxFree()) {
				for (int i = 0; i < 7; ++i)
					if (ptu[i] != null && ptu[i].compareTo(TNumbersFactory.HUNDRED) == 0)
						return i;
			}
			else {
				for (int i = 0; i < 7; ++i)
					if (ptu[i] != null && ptu[i].compareTo(vat.getValue()) == 0)
						return i;
			}
			throw new EFiscalPrinterException("Na drukarce nie ma zdefiniowanej odpowieniej stawki VAT");
		}
	}

	/**
	 * Identifies an open receipt by the caller's system number and the printer's receipt number at
	 * opening; beginFiscalReceipt compares these to detect a receipt that printed but was never
	 * confirmed.
	 */
	protected class TTransactionId implements IFPTransactionId {
		final String systemNo;
		final int dfParNum;	// numer paragonu na drukarce przy otwarciu
		/**
		 * Once set, item, package and end calls with this id print nothing.
		 */
		boolean simulateMode = false; // paragon juz wydrukowany - tylko symulacja
		INumber totalFV = TNumbersFactory.ZERO;
		
		TTransactionId(String systemNo, int parnum) {
			this.systemNo = new String(systemNo);
			this.dfParNum = parnum;
		}
	};
	
	/**
	 * Applies a discount or surcharge to whole VAT groups, one confirmed command per non-zero
	 * item. The totalizers are read again for each item, because each applied discount changes
	 * them on the printer.
	 */
	@Override
	public void printAddItemDiscount(IFPTransactionId tid, 
			IFPItemDiscount[] addItemDiscount, 
			boolean decreaseQuantityLimitDiscount, boolean increaseAmount)
			throws EFiscalPrinterException {
		
		for (IFPItemDiscount item : addItemDiscount) {
			if (! item.getValue().isZero()) {

				// 0) Odczyt statusu totalizerow
				TStatusThermal statusThermal = readStatusReceiptTotalizers();
				
				// 1) siegnij po bieżącą wartość totalizera vatu, w ktorym jest pozycja
				INumber oldTotalizer = statusThermal.getTotalizer(item.getVatRate());
				// The slot index and totalizer come from the same fresh read, so they always refer
				// to the same rate slot.
				int tempVatNo = statusThermal.getVatIndex(item.getVatRate());
				
				// 2) wartosc totalizera po rabacie musi byc dodatnia
				INumber newTotalizer = oldTotalizer.subtract(item.getValue());
				// Example: totalizer 50.00 with a discount of 10.00 leaves 40.00 and is sent; a
				// discount of 50.00 would leave 0.00 and throws.
				if (! newTotalizer.isPositive())
					throw new EFiscalPrinterException("Wartość totalizera drukarki w stawce VAT po odjęciu rabatu musi być dodatnia");
				
				// A negative value is a surcharge (type 4), otherwise a discount (type 3); the
				// absolute value is sent, with description and name joined and cut to 20
				// characters.
				int typ = item.getValue().isNegative() ? 4 : 3;
				
				// 3) wyslij rabat
				sendAndCheck(calculateChecksum(String.format(
					"", 
					tempVatNo, typ, oldTotalizer.toStringFormatted("0.00"), 
					item.getValue().abs().toStringFormatted("0.00"), 
					convertPl(TTools.strMax(TTools.strJoinWords(item.getDescription(), item.getName()), 20))
				)));
				
				// Subtracting the signed value lowers total for a discount and raises it for a
				// surcharge, keeping the amount printed by endFiscalReceipt in step.
				total = total.subtract(item.getValue());
			}
		}
	}

}
