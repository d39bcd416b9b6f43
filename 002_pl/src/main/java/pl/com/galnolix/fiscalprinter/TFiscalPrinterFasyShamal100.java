/*
 * Drives a fiscal receipt printer over a serial port with an escape-framed text protocol.
 * createPacket builds each command (ESC P, a two-character order, a hex sequence number,
 * CR-terminated parameters, an XOR checksum, ESC backslash) and sendAndReceive sends it: it checks
 * the paper, retries transmission errors up to three times and turns printer error codes into
 * EFiscalPrinterException with a localized text from getErrorDescription. Every send path calls
 * openConnection, which opens the port on first use, cancels any receipt left open on the printer
 * and runs initializeLocal. The cached status from the '*c' command holds the VAT rate table, the
 * totals and the receipt counter that line, report and recovery code read. A receipt runs through
 * beginFiscalReceipt, item and package lines, then endFiscalReceipt or cancelReceipt, all sharing
 * openedReceiptId, which remembers the printer counter at start so a retried receipt that already
 * printed is replayed silently.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TBitSet;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik drukarek fiskalnych:<br>
 *   - Fasy Shamal 100
 */
class TFiscalPrinterFasyShamal100 extends AFiscalPrinter implements IFiscalPrinter
{
	/**
	 * Both markers are compared against the seven rates in status.ptu. getPrinterStatus skips
	 * slots equal to 100 when counting and filling totalizers. getVatNo searches for 101 when an
	 * item is tax-free. A slot holding either value is therefore never treated as an ordinary
	 * percentage.
	 */
	private static final INumber VAT_UNDEFINED = TNumbersFactory.createNumber(100);		// oznacza W DRUKARCE, że NIE SKORZYSTAMY z tej indeksu stawki
	private static final INumber VAT_ZW = TNumbersFactory.createNumber(101);			// oznacza W DRUKARCE, że skorzystamy ze stawki zwolnionej Z
	
	/**
	 * Incremented in createPacket when a packet is built, not when it is sent. A resent packet
	 * keeps its number, while every newly built packet takes the next one, including the '*k'
	 * paper checks and '+a' resets. As a byte it passes 0x7F into negative values, but %02X prints
	 * a negative Byte as unsigned, so the field stays two hex digits and goes from FF back to 00.
	 */
	protected byte seqNo = 0x01;						// licznik w pakietach, zwiększany po każdym utworzonym pakiecie
	/**
	 * Null until the first readStatus. getVatNo throws while it is null, and beginFiscalReceipt
	 * runs initializeLocal to fill it. Each read replaces the whole object; fields are never
	 * updated in place.
	 */
	protected TStatusC status = null;					// ostatnie dane o stanie drukarki
	/**
	 * Set at the start of initializeLocal and by the ten-minute check in beginFiscalReceipt, which
	 * is the only place that compares it.
	 */
	protected long lastInitTime = 0;					// stempel ostatniej inicjalizacji
	/**
	 * Filled by beginFiscalReceipt and read by sendCancelReceipt. A cancel sent from
	 * openConnection before any receipt has started therefore uses "." as the operator name.
	 */
	protected IFPOperator operator = null;				// bieżący operator
	/**
	 * Cut to three characters and sent as the cash desk number in the '%e' cancel command; it
	 * starts as "0" until the first beginFiscalReceipt.
	 */
	protected String ecrNumber = "0";					// bieżący numer kasy
	protected String shopNumber; 						// numer Sklepu
	
	protected TFiscalPrinterFasyShamal100(
			ISIngleSectionConfigParams cfgFP,
			ISIngleSectionConfigParams cfgCP,
			IEventJournal locEventJournal, 
			ISerialPort port)
	{
		// Only hands the configuration sections, the event journal and the port to the base class.
		// The port stays closed until the first command goes through openConnection.
		super(cfgFP, cfgCP, locEventJournal, port);
	}

	/**
	 * Constant capability answers for this printer. The printer computes change itself, fractional
	 * package quantities are accepted, and deposits may neither be the only item nor stand in the
	 * first line, whether sold or returned.
	 */
	@Override public boolean isCashCalculated() {
		return true;
	}
	
	@Override public boolean isDepositAsOnlyItemAllowed() {
		return false;
	}
	
	@Override public boolean isDepositInFirstLineAllowed() {
		return false;
	}
	
	@Override public boolean isDepositReturnedInFirstLineAllowed() {
		return false;
	}
	
	@Override public boolean isPackageFractionalQuantityAllowed() {
		return true;
	}
	
	/**
	 * Extra per-item discounts are refused, matching printAddItemDiscount below, which always
	 * throws.
	 */
	@Override public boolean isAdditionalDiscountAllowed() {
		return false;
	}

	@Override public boolean isDiscountLinesCountLimited() {
		return true;
	}
	
	/**
	 * Only the branch of printRecItemLocal without line discounts passes this method to
	 * calculateItemValue, so there it always resolves to DISCOUNT_IN_PRICE. DISCOUNT_IN_VALUE_1 is
	 * what other callers see when discounts are sent as separate fields of the '%c' line.
	 */
	@Override public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		if(cfgPrintLineDiscount) {
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
		}
		return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}
	
	/**
	 * A fixed limit of 99 item lines per receipt, independent of configuration.
	 */
	@Override public int getMaxLinesCount() {
		return 99;
	}
	
	// =============================================================================================

	//
	// P o m o c n i c z e
	//

	protected void openConnection() throws EFiscalPrinterException
	{
		// nawiązanie połączenia
		if(port!=null&&port.isActive())
			return;
		// The early return above keeps this call cheap enough to run before every send and
		// receive. Only the first call after the port went inactive reaches the full opening
		// sequence below.
		try {
			// A port name containing a colon is opened with the one-argument open, leaving the
			// transmission settings to the port implementation. Any other name is opened at 19200
			// baud with 8 data bits, 1 stop bit and no parity.
			if(cfgPortName.contains(":"))
				port.open(cfgPortName);							// nazwa portu z ':' - otwarcie bez parametrów transmisji
			else
				port.open(cfgPortName, ISerialPort.ESpeed.BR_19200, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
			// This timeout of 3000 is the default for every exchange. The three-argument
			// sendAndReceive raises it for long reports and then restores whatever value it found
			// on the port.
			port.setTimeout(3000);
		} catch(ESerialPortException e) {
			// The port exception is not attached as a cause. Code 0 has no case in
			// getErrorDescription, so the description carries the unknown-code text.
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_otwarcia_portu_komunikacyjnego"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		}
		
		// Reading the firmware version already sends a '*f' command. Its nested openConnection
		// returns at once because the port is now active, and a failed read aborts the rest of
		// this sequence, so initializeLocal is not run.
		debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_Otwarto_polaczenie_z_drukarka_")+readFirmwareVer(), 1);

		// sprawdzamy czy drukarka nie jest w transakcji
		if(isInTransaction())
			sendCancelReceipt();
		
		// dalsza inicjalizacja po połączeniu
		initializeLocal();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void initialize() throws EFiscalPrinterException
	{
		// Both branches end in exactly one initializeLocal call, since openConnection runs it as
		// its last step after opening the port.
		if(port!=null && port.isActive()) {
			// jak mamy połączenie, to inicjalizujemy i koniec
			initializeLocal();
		} else {
			// nie mamy połączenia, to zrobimy je razem z inicjalizacją reszty
			openConnection();
		}
	}
	
	/**
	 * Order matters: status must be read before the code-page check at the end, which reads
	 * status.codepage. The '+a' and ',e' commands use the one-argument sendAndReceive, so a
	 * printer error code in their reply raises nothing; only transmission failures throw.
	 */
	private void initializeLocal() throws EFiscalPrinterException
	{
		// zapamiętujemy czas aktualizacji drukarki
		lastInitTime = System.currentTimeMillis();
		
		// rozkaz '+a' (ten sam, co wysyłany po błędzie rozkazu)
		sendAndReceive(createPacket("+a"));
		
		// załączamy EUR
		sendAndReceive(createPacket(",e", "1"));
		
		// odczytujemy status drukarki
		readStatus();

		// aktualizacja zegara celem synchronizacji z komputerem
		try {
			// A failed clock correction is logged as a warning and does not stop initialization.
			// The log text uses the printer error description when the exception carries one,
			// otherwise the exception message.
			correctPrinterClock(false);
		} catch (EFiscalPrinterException e) {
			EFiscalPrinterException.IFPErrorDescription fpErrorDesc = e.getErrorDescription();
			locEventJournal.logEvent(Level.WARNING, fpErrorDesc!=null?e.getErrorDescription().getMessage():e.getMessage(), e);			
		}
		// jeśli strona kodowa drukarki nie jest 0, to ją przełączamy
		if(status.codepage!=0)
			sendAndReceive(createPacket(",j", "0"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	@SuppressWarnings("unused")
	private void testPrint()
	{
		try {
			// tekst
			sendAndReceive(createPacket("&h", "1", "kasjer", "12341234", "1111111111", "Wlasciciel telefonu", "500100200", "120.50"));
			sendAndReceive(createPacket("&k", "2008-08-01 12:50", "VISA ELECTRON", "123456890125544 (M)", "Transakcja karty", "12345565", "56546456"));
			sendAndReceive(createPacket("&l", "Nazwa pozycji", "szt.", "124"));
			sendAndReceive(createPacket("&m", "125.50", "Jan Testowy", "Dane identyf.1", "Dane identyf.2", "Przebieg", "Kod kierowcy", "Nr rej. pojazdu"));
		} catch (EFiscalPrinterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After closing, port.isActive is false, so the next send reopens the port and reruns the
	 * whole openConnection sequence, including the open-receipt cancel and initializeLocal.
	 */
	@Override public void closeConnection()
	{
		if(port!=null && port.isActive())
			port.close();
	}
	
	/**
	 * Only doConnectionClose is acted on; doClose and actionId have no effect for this printer.
	 */
	@Override public void freePrinter(boolean doConnectionClose, boolean doClose, String actionId) throws ECardPaymentPrinterException
	{
		if(doConnectionClose)
			closeConnection();
	}

	/**
	 * params is a bit mask: 1 selects the receipt counter, 2 the cash amount, 4 the per-rate
	 * totalizers, and 8 the firmware, unique number and work mode. A fresh '*c' status read is
	 * made first, whatever bits are set, so the cached status is refreshed as a side effect.
	 */
	@Override public IFPStatus getPrinterStatus(int params) throws EFiscalPrinterException
	{
		AFiscalPrinter.TFPStatus fpStatus = null; 
		
		// pobranie danych o totalizerach i stawkach vat z drukarki
		readStatus();

		// policzmy stawki
		int numberOfVat = 0;
		// Counts the slots that do not hold the unused marker. The TFPStatus is created with
		// exactly as many totalizer entries as the loop under bit 4 will fill.
		for(INumber v : status.ptu)
			if (v.compareTo(VAT_UNDEFINED) != 0 )
				numberOfVat++;
			
		// tworzenie obiektu
		fpStatus = new AFiscalPrinter.TFPStatus(numberOfVat, "Fasy Shamal 1.00");
		
		// obsłużmy flagi
		
		// parametry 1 i 2
		if((params&1)>0) {						// licznik wydanych paragonów
			fpStatus.receiptCount = status.counterReceipts;
			fpStatus.isReceiptCount = true;
		}
		if((params&2)>0) {						// kwota w kasie
			fpStatus.cash = status.totalCashPLN;
			fpStatus.isCash = true;
		}

		// parametr 3
		if((params&4)>0) {						// stawki i totalizery
			// iterator przechowujący index kolejnego pola totalizera
			int t = 0;
			INumber totalA = TNumbersFactory.ZERO;
			INumber totalB = TNumbersFactory.ZERO;
			INumber totalC = TNumbersFactory.ZERO;
			// i is the printer slot and gives the letter, while t counts only used slots, so
			// unused slots leave no gaps. For example, with rates 23, 8, 100 and 101 in slots 0 to
			// 3, entries 0, 1 and 2 get letters A, B and D, and the last is marked tax-free with
			// rate 0.
			for(int i=0;i<status.ptu.length;i++)
				if (status.ptu[i].compareTo(VAT_UNDEFINED) != 0 ) {		// jeśli stawka jest używana
					boolean bZW = false;				// zwolnienie od VAT
					INumber vatValue = null;						// stawka (dla ZW = 0)
					if(status.ptu[i].compareTo(VAT_ZW)==0) {
						vatValue = TNumbersFactory.ZERO;
						bZW = true;
					} else {
						vatValue = TNumbersFactory.createNumber(status.ptu[i]);
					}
					// wyliczamy netto z brutto
					INumber vatRate = vatValue.divideStd(TNumbersFactory.HUNDRED, 2).add(TNumbersFactory.ONE);
					INumber netto = status.tot[i].divideStd(vatRate, 2);
					fpStatus.setTotalizer(t++, vatValue, bZW, (char)('A'+i), netto, status.tot[i]);
				}
			fpStatus.isTotalizers = true;
		}
		
		// parametr 4
		if((params&8)>0) {						// info o firmwarze
			// If the '*f' read fails, isVersionInfo stays false. The unique number and work mode
			// still come from the status read at the top and are marked valid regardless.
			try {
				fpStatus.firmwareVersion = readFirmwareVer();
				fpStatus.isVersionInfo = true;
			} catch (EFiscalPrinterException e) {
				// zostaje false
			}
			fpStatus.uniqueNumber = status.uniqueNo;
			fpStatus.workMode = status.fiscalMode?FPWorkMode.FISCAL:FPWorkMode.TRAINING;
			fpStatus.isUniqueNumber = true;
			fpStatus.isWorkMode = true;
		}
		return fpStatus;
	}
	
	/**
	 * Sends '*f' and joins the first three parameters of the reply with single spaces. A printer
	 * error code in the reply raises OPERATION_NOT_POSSIBLE.
	 */
	private String readFirmwareVer() throws EFiscalPrinterException
	{
		TResponse resp = sendAndReceive(createPacket("*f", "0"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
		return String.format("%s %s %s", resp.params.get(0), resp.params.get(1), resp.params.get(2));
	}

	@Override public IDateTime getDeviceDateTime() throws EFiscalPrinterException
	{
		// The first reply parameter is read at fixed positions: year at 0-3, month at 5-6, day at
		// 8-9, hour at 11-12 and minute at 14-15. It must therefore be at least 16 characters in a
		// year-month-day hour:minute layout; seconds are not part of the result.
		TResponse resp = sendAndReceive(createPacket("*d", "0"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
		String deviceDateTime = resp.params.get(0);
		
		// Any parsing failure, such as a short string or a non-digit field, is rethrown as
		// EFiscalPrinterException with the original exception as its cause.
		try {
			// "2008-12-08 16:21"
			return TDateTimeFactory.createDateTime(
					Integer.valueOf(deviceDateTime.substring(0, 4)),			// rok
					Integer.valueOf(deviceDateTime.substring(5, 7)),			// miesiąc
					Integer.valueOf(deviceDateTime.substring(8, 10)),			// dzień miesiąca
					Integer.valueOf(deviceDateTime.substring(11, 13)),			// godzina
					Integer.valueOf(deviceDateTime.substring(14, 16)));			// minuta
		} catch(Exception e) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_odczytu_daty/czasu_z_drukarki"), e);
		}
	}

	/**
	 * The ')i' command takes the year without its century and every other field without leading
	 * zeros; for example, a time of 9:05:07 is sent as "9", "5", "7". The calendar is first
	 * converted through TDateTimeFactory, so the fields come from IDateTime.
	 */
	@Override protected void setPrinterRTC(GregorianCalendar gCal) throws EFiscalPrinterException
	{
		IDateTime dateTime = TDateTimeFactory.createDateTime(gCal);
		
		// Subtracting 2000 gives the same two-digit year that the report commands get with %100,
		// for years from 2000 to 2099.
		String YY = String.valueOf(dateTime.getYear()-2000);			// bez wieku
		String MM = String.valueOf(dateTime.getMonth());				// bez zer wiodących
		String dd = String.valueOf(dateTime.getDay());					// bez zer wiodących
		String HH = String.valueOf(dateTime.getHour());					// bez zer wiodących
		String mm = String.valueOf(dateTime.getMinute());				// bez zer wiodących
		String ss = String.valueOf(dateTime.getSecond());				// bez zer wiodących
		
		sendAndReceive(createPacket(")i",YY,MM,dd,HH,mm,ss), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE );
	}

	/**
	 * Reads the '*k' status word and returns its transaction bit. openConnection and
	 * beginFiscalReceipt call it so that a receipt left open on the printer is cancelled before
	 * anything else is sent.
	 */
	@Override public boolean isInTransaction() throws EFiscalPrinterException
	{
		TResponse r = sendAndReceive(createPacket("*k", "0"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
		TStatusK sk = new TStatusK(r);
		
		return sk.isInTransaction();
	}
	
	/**
	 * Starts a receipt or continues recovery of an earlier one. It may reinitialize, cancels any
	 * receipt still open on the printer, stores the operator, desk and shop for later cancels,
	 * rereads status, and then decides from openedReceiptId whether to send a new '%b' header or
	 * replay a receipt the printer already finished. The begin flag goes out as '%b' type "2" or
	 * "0" and is stored as packTrn. airlineInfo has no effect here.
	 */
	@SuppressWarnings("unused")
	@Override public IFPTransactionId beginFiscalReceipt(IFPOperator aoperator, String aecrNumber, String receiptId, boolean begin, IFPAirlineTicketInfo airlineInfo, String shop) throws EFiscalPrinterException
	{
		debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.#############_Rozpoczecie_transakcji_nr_sys._")+receiptId+" #################", 1);

		// inicjujemy w razie potrzeby
		if(status==null)
			initializeLocal();
		
		// ponowna inicjalizacja co 10 minut
		long now = System.currentTimeMillis();
		// Reinitializes once more than ten minutes (600000 ms) have passed since lastInitTime.
		// lastInitTime is set before initialize runs, so even a failing initialize postpones the
		// next attempt by ten minutes.
		if(now - 10*60*1000 >lastInitTime) {
			lastInitTime = now;
			initialize();
		}
		
		// sprawdzamy czy drukarka nie jest w transakcji
		if(isInTransaction())
			sendCancelReceipt();

		// zapamiętujemy operatora, jego numer kasy i numer sklepu
		this.operator = aoperator;
		this.ecrNumber = aecrNumber;
		this.shopNumber = shop;
		
		// aktualizacja statusu ZE WSZYSTKIEM
		this.readStatus();
		
		// The counter logged here is the printer's receipt count before this receipt; it is stored
		// below as dfParNum.
		debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_Numer_ostatniego_par._na_drukarce_")+status.counterReceipts, 1);

		// sprawdzamy, czy to nie ten sam paragon co w ostatnim numerze transakcji systemowej
		// tzn. jeśli ostatnim razem się nie udało dotransakcjonować systemowo
		if(openedReceiptId!=null) {
			// A surviving openedReceiptId means the previous endFiscalReceipt or cancelReceipt did
			// not finish. With the same system number and an unchanged counter, the old receipt
			// never printed, so it is dropped and a new header is sent. With the same number and a
			// changed counter, it did print, so the old object is kept in simulate mode and every
			// line call and the end become no-ops.
			debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.___###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"), 0);
			if(receiptId.compareTo(((TTransactionId)openedReceiptId).systemNo) ==0) {
				debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.___#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);
				// Example: a receipt begun when the counter was 57. A counter still at 57 means it
				// was not printed and it starts over. A counter of 58 means it was printed and
				// this run only simulates it.
				if(status.counterReceipts == ((TTransactionId)openedReceiptId).dfParNum) {
					debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.___#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0);
					openedReceiptId = null;
				} else {
					debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.___#_-_zmiana_numeru_paragonu_na_drukarce_")+((TTransactionId)openedReceiptId).dfParNum+Messages.getInstance().getString("TFiscalPrinterFasyShamal100._na_")+status.counterReceipts, 0);
					debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.___#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0);					
					((TTransactionId)openedReceiptId).simulateMode = true;
				}
			} else {
				debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.___#_-_numer_systemowy_sie_nie_zgadza"), 0);
				// Another system number means the leftover object belongs to a different receipt;
				// it is discarded and a fresh header is printed.
				openedReceiptId = null;
			}
		}
		
		// rozpoczęcie nowego paragonu na drukarce
		if(openedReceiptId==null) {
			// The header carries the system receipt number after a localized prefix. dfParNum
			// takes the counter read above, before this receipt raises it.
			sendAndReceive(createPacket("%b", begin?"2":"0", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nr_")+receiptId), EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR);
			openedReceiptId = new TTransactionId(receiptId, status.counterReceipts, begin);
		}

		// ustawiamy na nowy paragon
		((TTransactionId)openedReceiptId).resetReceipt();
		
		// The returned object is the same instance held in openedReceiptId. Its package number was
		// just reset to 1, so a replayed receipt numbers its deposits exactly as the first attempt
		// did.
		return openedReceiptId;
	}

	/**
	 * Per-receipt state handed to callers and also kept in openedReceiptId. The line and end
	 * methods cast the IFPTransactionId they receive back to this class.
	 */
	protected class TTransactionId implements IFPTransactionId
	{
		final String systemNo;						// numer systemowy paragonu z kasy, aby porównywać rozpoczęcia
		final int dfParNum;							// licznik paragonów drukarki w chwili rozpoczęcia - do sprawdzania anulacji
		/**
		 * Copy of the begin flag. When it is true, endFiscalReceipt closes the receipt with '%i'
		 * and the cash amount only.
		 */
		final boolean packTrn;
		/**
		 * Post-incremented by printRecPackageLocal after each '%d' command is built, so it holds
		 * the number the next deposit will get.
		 */
		int packageNo;								// numer kolejnego opakowania
		boolean simulateMode = false;				// paragon już wydrukowany - nie drukujemy go ponownie
		
		TTransactionId(String systemNo, int dfParNum, boolean pack)
		{
			this.systemNo = new String(systemNo);
			this.dfParNum = dfParNum;
			this.packageNo = 1;
			this.packTrn = pack;
		}
		
		void resetReceipt()
		{
			this.packageNo = 1;
		}
	}
	
	/**
	 * In simulate mode the call returns before logging or sending anything, so a receipt the
	 * printer already finished is not printed twice. Otherwise it delegates with storno false.
	 */
	@Override public void printRecItem(IFPTransactionId transactionId, String name, String unit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount, String[] productInfoLine, String plu, boolean showPlu) throws EFiscalPrinterException
	{
		if(transactionId!=null && ((TTransactionId)transactionId).simulateMode)
			return;
		debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_SPRZEDAZ_TOW._")+quantity+Messages.getInstance().getString("TFiscalPrinterFasyShamal100.szt._x_")+unitPrice+"zl. = "+quantity.multiply(unitPrice), 1);
		printRecItemLocal(transactionId, name, unit, vatRate, quantity, unitPrice, discount, false);
	}

	/**
	 * Same path as printRecItem with storno true, which puts "1" in the storno field of the '%c'
	 * command.
	 */
	@Override public void stornoRecItem(IFPTransactionId transactionId, String name, String unit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount) throws EFiscalPrinterException
	{
		if(transactionId!=null && ((TTransactionId)transactionId).simulateMode)
			return;
		debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_STORNO_TOW._")+quantity+Messages.getInstance().getString("TFiscalPrinterFasyShamal100.szt._x_")+unitPrice+"zl. = "+quantity.multiply(unitPrice), 1);
		printRecItemLocal(transactionId, name, unit, vatRate, quantity, unitPrice, discount, true);
	}
	
	/**
	 * Builds one '%c' line. It contains the formatted and charset-converted name, the quantity to
	 * three decimals, the unit index from getUnitNo, the rate slot from getVatNo, the unit price,
	 * the value, the discount type and amount, an empty PLU and the storno flag. getVatNo throws
	 * before anything is sent when the item's rate is not programmed on the printer.
	 */
	protected void printRecItemLocal(IFPTransactionId transactionId, String name, String unit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount, boolean storno) throws EFiscalPrinterException
	{
		// The inherited receipt-id check runs before any formatting or conversion.
		throwBadReceiptId(transactionId);
		
		// tutaj pakujemy dane o towarze

		// formatujemy nazwę
		name = formatItemName(name, vatRate, 1, 25, ' ');

		// konwertujemy polskie znaki na kodowanie drukarki
		name = convertPl(name);
		
		// parametry opcjonalne
		
		// 7+8 - rabat
		String sType = "0";
		// sType and dValue stay "0" and zero when line discounts are off, and also when the
		// discount type is neither RATE nor VALUE.
		INumber dValue = TNumbersFactory.ZERO;
		// cena jednostkowa i wartość wysyłane do drukarki
		INumber unitPriceCalc;
		// price is the line value sent to the printer. In the line-discount branch it is quantity
		// times unit price rounded to two decimals, with no discount. Otherwise it is the
		// discounted value from calculateItemValue, and the unit price is recomputed as value over
		// quantity to two decimals; for example, quantity 3 and value 10.00 send unit price 3.33
		// with value 10.00.
		INumber price;
		// With line discounts configured, the printer receives the undiscounted price and value
		// plus a discount type and an absolute amount. The type is 1 for a positive value
		// discount, 3 for a negative one, 2 for a positive rate and 4 for a negative rate, so the
		// sign lives only in the type; for example, a rate of -5 sends type 4 with 5.00.
		if(cfgPrintLineDiscount)
		{
			// ustawiamy rabat na linii
			dValue = TNumbersFactory.ZERO;
			// discount must not be null in this branch, because getType is called on it directly.
			switch(discount.getType()) {
				case RATE:
					// ustawiamy typ
					if (discount.getValue().signum() > 0 ) {
						sType = "2";
					} else { 
						sType = "4";
					}
					// kwota rabatu
					dValue = discount.getValue();
					if (dValue.signum() < 0 )
						dValue = dValue.negate();
					break;
				case VALUE:
					// ustawiamy typ
					if (discount.getValue().signum() > 0 ) {
						sType = "1";
					} else { 
						sType = "3";
					}
					// kwota rabatu
					dValue = discount.getValue();
					if (dValue.signum() < 0 )
						dValue =  dValue.negate();
					break;
				default:
					break;
			}
			// ustawiamy cenę realnie wysłaną 
			unitPriceCalc = unitPrice;
			// wartość bez uwzględnienia rabatu
			price = unitPrice.multiply(quantity).round(2);
		} 
		else
		{
			// obliczamy wartość uwzględniając rabat w linii
			price = calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod());
			// wyliczamy cenę za deklarowaną ilość
			unitPriceCalc = price.divideStd(quantity, 2);
		}
		
		// komenda
		sendAndReceive(
				createPacket("%c", name, 
						quantity.toStringFormatted("0.000"), 
						String.valueOf(getUnitNo(unit)), 
						String.valueOf(getVatNo(vatRate)),
						unitPriceCalc.toStringFormatted("0.00"), 
						price.toStringFormatted("0.00"), 
						sType, 
						dValue.toStringFormatted("0.00"),
						"",						// kod PLU
						storno?"1":"0",
						""),
				EFiscalPrinterException.FPErrorType.LINE_ERROR);
	}
	
	/**
	 * Normalizes the unit text before mapping it. Dots and commas become spaces, the text is
	 * trimmed and lower-cased, and common spellings are folded to short forms; the result maps to
	 * printer indexes 1 to 6, and anything else gives 0. For example, "Kg." becomes "Kg " and then
	 * "kg", giving 4, "litrów" becomes "l", giving 2, and "szt." gives 1.
	 */
	private int getUnitNo(String unit)
	{
		// najpierw oczyszczamy jednostkę
		unit = new String(unit).replace('.', ' ').replace(',', ' ').trim().toLowerCase();
		// potem normalizacja nazw jednostek
		if(unit.equals("litr")   || unit.equals("litry") || unit.equals("litrów") || unit.equals("ltr"))    unit="l";
		else if(unit.equals("kilo")  || unit.equals("kilogram"))     unit="kg";
		else if(unit.equals("gram")  || unit.equals("gr") || unit.equals("gramy"))     unit="g";
		else if(unit.equals("mtr")   || unit.equals("metry"))         unit="m";
		else if(unit.equals("ton")   || unit.equals("tony"))         unit="t";
		// konwersja na indeks
		if(unit.equals("szt")) return 1;
		if(unit.equals("l")) return 2;
		if(unit.equals("t")) return 3;
		if(unit.equals("kg")) return 4;
		if(unit.equals("g")) return 5;
		if(unit.equals("m")) return 6;
		// nieznana jednostka
		return 0;
	}

	/**
	 * A negative package quantity is sent as its absolute value with the storno flag set, so
	 * returned deposits need no separate call. The discount argument has no effect here.
	 */
	@Override public void printRecPackage(IFPTransactionId transactionId, String name, INumber packageQuantity, INumber packagePrice, IFPDiscount discount) throws EFiscalPrinterException
	{
		if(transactionId!=null && ((TTransactionId)transactionId).simulateMode)
			return;
		throwBadReceiptId(transactionId);
		
		// pakowanie danych
		printRecPackageLocal(name, packageQuantity.abs(), packagePrice, packageQuantity.signum()==-1);
	}

	/**
	 * The sign test is the reverse of printRecPackage. A positive quantity becomes a storno line,
	 * while a negative one cancels a cancellation and goes out as a normal line.
	 */
	@Override public void stornoRecPackage(IFPTransactionId transactionId, String name, INumber packageQuantity, INumber packagePrice) throws EFiscalPrinterException
	{
		if(transactionId!=null && ((TTransactionId)transactionId).simulateMode)
			return;
		throwBadReceiptId(transactionId);
		printRecPackageLocal(name, packageQuantity.abs(), packagePrice, packageQuantity.signum()!=-1);
	}

	/**
	 * The package number comes from openedReceiptId, not from a passed id, and is
	 * post-incremented, so the first deposit of a receipt is 1 and the next 2. The value is
	 * quantity times price rounded to two decimals, and the flag is "1" for storno and "2"
	 * otherwise.
	 */
	protected void printRecPackageLocal(String name, INumber packageQuantity, INumber packagePrice, boolean bStorno) throws EFiscalPrinterException
	{
		// na wejściu abs(ilość) !!!
		
		INumber price = packageQuantity.multiply(packagePrice).round(2);
		String packageNo = String.valueOf(((TTransactionId)openedReceiptId).packageNo++);
		
		sendAndReceive(createPacket("%d", packageNo, packageQuantity.toStringFormatted("0.00"), packagePrice.toStringFormatted("0.00"), price.toStringFormatted("0.00"), bStorno?"1":"2", "0"), EFiscalPrinterException.FPErrorType.LINE_ERROR);
	}

	/**
	 * Zakończenie paragonu: formy płatności, a potem rozkaz '%f'
	 * (albo '%i' dla transakcji rozpoczętej z flagą packTrn).
	 */
	@Override public void endFiscalReceipt(IFPTransactionId transactionId, INumber amountDue, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] transactionInfo) throws EFiscalPrinterException
	{
		// The receipt id is checked before the simulate-mode test. In simulate mode only
		// openedReceiptId is cleared, which finishes the already printed receipt on the system
		// side without sending '%f'.
		throwBadReceiptId(transactionId);
		if(transactionId!=null && ((TTransactionId)transactionId).simulateMode) {
			openedReceiptId = null;
			return;
		}

		// uzyskujemy wstępne dane
		INumber brutto = amountDue;
		// Cash is the sum of getCash over every payment, whatever its currency, and an empty array
		// gives zero. It is the only tender placed in '%f' or '%i'; the other forms go as separate
		// '%g' commands.
		INumber gotówka = getCashPayment(payments);
		
		// opcje
		String sType = "0";
		INumber dValue = TNumbersFactory.ZERO;
		// The receipt number and receipt sign fields of '%f' are sent as empty strings.
		String sReceiptNo = "";		// nie wiadomo co to jest, wiec bedzie puste
		String sReceiptSign = "";	// tutaj tez
		
		// transakcja z flagą packTrn - zamykamy rozkazem '%i'
		if(((TTransactionId)transactionId).packTrn) {
			sendAndReceive(createPacket("%i", gotówka.toStringFormatted("0.00")), EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR);
			debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_Zakonczono_poprawnie"), 0);
			openedReceiptId = null;
			return;
		}
		
		// rabat
		switch(discount.getType()) {
			case RATE:
				// ustawiamy typ
				sType = "1";
				// kwota rabatu
				dValue = discount.getValue();
				break;
			case VALUE:
				// ustawiamy typ
				sType = "3"; 
				// kwota rabatu
				dValue = discount.getValue();
				break;
			default:
				break;
		}
		
		// pakiet tworzony przed płatnościami (kolejny numer sekwencyjny)
		String cmd = createPacket("%f", 
				brutto.toStringFormatted("0.00"), 
				gotówka.toStringFormatted("0.00"), 
				sType,
				dValue.toStringFormatted("0.00"), 
				sReceiptSign, 
				sReceiptNo, 
				"",
				"",
				"");
		
		// komenda
		sendPayments(payments);
		// The additional-lines hook runs after the payment forms and before the closing command.
		sendAdditionalLines(transactionInfo);
		
		// The closing command goes last, after every non-cash payment form, even though it was
		// built earlier and carries a lower sequence number. openedReceiptId is cleared only after
		// it succeeds, so an exception here leaves it set for the recovery check in the next
		// beginFiscalReceipt.
		sendAndReceive(cmd, EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR);

		debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_Zakonczono_poprawnie"), 0);

		// koniec!
		openedReceiptId = null;
	}

	/**
	 * For each default-currency payment, card and credit are both sent as form 1, check as 2,
	 * coupon as 3, transfer as 4 and residual as 7. sendPayment skips zero amounts, so at most six
	 * '%g' commands go out per payment; payments in other currencies send none.
	 */
	protected void sendPayments(IFPPayment[] payments) throws EFiscalPrinterException
	{
		for(IFPPayment p : payments)
			if(p.isDefaultCurrency()) {
				sendPayment(1, p.getCard());
				sendPayment(1, p.getCredit());
				sendPayment(2, p.getCheck());
				sendPayment(3, p.getCoupon());
				sendPayment(4, p.getMoneyTransfer());
				sendPayment(7, p.getResidual());
			}
		for(IFPPayment p : payments)
			if(p.isDefaultCurrency()) {
			}
	}

	/**
	 * Wysłanie jednej formy płatności rozkazem '%g'; zerowe kwoty są pomijane.
	 * 
	 * @param paymentType
	 * @param bValue
	 * @throws EFiscalPrinterException
	 */
	protected void sendPayment(int paymentType, INumber bValue) throws EFiscalPrinterException
	{
		// jak 0 to nie wysyłamy
		if(bValue.isZero())
			return;
		// A printer error here is reported as OPERATION_NOT_POSSIBLE, not as the TRANSACTION_ERROR
		// used for the closing command.
		sendAndReceive(createPacket("%g", String.valueOf(paymentType), bValue.toStringFormatted("0.00")), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	/**
	 * Adds the cash part of every payment, starting from ZERO.
	 */
	private INumber getCashPayment(IFPPayment[] payments) throws EFiscalPrinterException
	{
		INumber rv = TNumbersFactory.ZERO;
		for(IFPPayment p : payments)
			rv = rv.add(p.getCash());
		return rv;
	}

	/**
	 * Transaction info is not printed on this printer; the protected hook can be overridden to
	 * send extra lines before the receipt is closed.
	 */
	protected void sendAdditionalLines(IFPTransactionExtInfo[] transactionInfo)
	{
		// nic nie wysyłamy
	}

	/**
	 * Refuses to cancel when the printer counter is exactly one above the value stored at begin,
	 * because that receipt was already printed. For example, begun at 41 with the counter now at
	 * 42, it throws TRANSACTION_ERROR and keeps openedReceiptId. Otherwise '%e' is sent even when
	 * no receipt is open, and the id is cleared after the command succeeds.
	 */
	@Override public void cancelReceipt() throws EFiscalPrinterException
	{
		// jeśli licznik paragonów drukarki wzrósł od rozpoczęcia, to paragon został już wydrukowany
		if(openedReceiptId!=null) {
			this.readStatus();
			if(((TTransactionId)openedReceiptId).dfParNum==status.counterReceipts-1) {
				debugIt("", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),
						getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
			}
		}
		
		// anulujemy paragon na drukarce
		sendCancelReceipt();
				
		// no i obszar paragonu rowniez zerujemy
		openedReceiptId = null;
	}

	/**
	 * Uses the operator and desk stored by beginFiscalReceipt. The name is cut to 10 characters
	 * and then converted to the printer charset, the desk number is trimmed and cut to 3, and "."
	 * stands in for the name when no operator is stored.
	 */
	private void sendCancelReceipt() throws EFiscalPrinterException
	{
		String operName;
		if(operator!=null)
			operName = convertPl(TTools.strMax(formatCashierName(operator), 10));
		else
			operName = ".";
		
		String numerZr = TTools.strMax(ecrNumber.trim(), 3);
        
		sendAndReceive(createPacket("%e", operName, numerZr), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}


	/**
	 * Sends ')c' with the amount and a fixed second amount of "0.00". The operator, desk and text
	 * arguments are not used.
	 */
	@Override public void cashIn(IFPOperator operator, String ecrNumber, INumber amount, String addCashInfo, String info) throws EFiscalPrinterException
	{
		sendAndReceive(createPacket(")c", amount.toStringFormatted("0.00"),"0.00"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	/**
	 * The same layout as cashIn but with the ')d' order; the operator, desk and texts are likewise
	 * not sent.
	 */
	@Override public void cashOut(IFPOperator operator, String ecrNumber, INumber amount, String addCashInfo, String info) throws EFiscalPrinterException
	{
		sendAndReceive(createPacket(")d", amount.toStringFormatted("0.00"),"0.00"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	/**
	 * The multi-currency overloads pass on only the value of the payment that getDefaultPayment
	 * selects; other currencies are not sent.
	 */
	@Override public void cashIn(IFPOperator operator, String ecrNumber, String addCashInfo, String info, IFPCurrencyPayment[] payments) throws EFiscalPrinterException
	{
		cashIn(operator, ecrNumber, getDefaultPayment(payments).getValue(), addCashInfo, info);
	}
	
	@Override public void cashOut(IFPOperator operator, String ecrNumber, String addCashInfo, String info, IFPCurrencyPayment[] payments) throws EFiscalPrinterException
	{
		cashOut(operator, ecrNumber, getDefaultPayment(payments).getValue(), addCashInfo, info);
	}

	@Override public void displayMessage(String message, boolean close) throws EFiscalPrinterException
	{
	}

	/**
	 * Sends '+c' through the one-argument sendAndReceive, so only transmission failures reach the
	 * catch and are logged. A printer error code in the reply is not raised.
	 */
	@Override public void openDrawer()
	{
		try {
			sendAndReceive(createPacket("+c", "0"));
		} catch(EFiscalPrinterException e){
			locEventJournal.logEvent(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Each requested line becomes five '+f' commands, so 2 lines send 10. The first failure stops
	 * the loop and is logged, not thrown, and zero or negative counts send nothing.
	 */
	@Override public void paperFeed(int lines) throws EFiscalPrinterException
	{
		// 5 przesunięć papieru na każdą linię
		try {
			for(int i=0; i<lines*5;i++)
				sendAndReceive(createPacket("+f"));
		} catch (EFiscalPrinterException e){
			locEventJournal.logEvent(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Sends ')h' with "0"; the operator and desk arguments are not part of the command.
	 */
	@Override public void operatorLogOff(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException
	{
		sendAndReceive(createPacket(")h", "0" ), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	/**
	 * The log-off is sent with the non-throwing overload, so an error code from it, for example
	 * when nobody is logged in, does not block the log-on. The ')f' command then carries the name
	 * converted and cut to 10 characters, the desk cut to 3, a localized shift label and "0".
	 */
	@Override public void operatorLogOn(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException
	{
		// spróbujemy wylogować
		sendAndReceive(createPacket(")h", "0" ));
				
		String n = TTools.strMax(convertPl(formatCashierName(operator)), 10);
		String s = TTools.strMax(ecrNumber, 3);
		String i = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.bez_nazwy");
		
		sendAndReceive(createPacket(")f", n,s,i,"0"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	/**
	 * Custom shift report ')b' with type "1", a localized label, the cashier cut to 10 and the
	 * desk cut to 3, both converted. The timeout of 100*60 = 6000 is twice the default of 3000.
	 */
	@Override public void printCustomReport(IFPCustomShiftReportDef rptDef) throws EFiscalPrinterException
	{
		sendAndReceive(createPacket(")b", "1", Messages.getInstance().getString("TFiscalPrinterFasyShamal100.kasjera"),
				convertPl(TTools.strMax(formatCashierName(rptDef.getOperator()),10)), convertPl(TTools.strMax(rptDef.getECRNumber(), 3)) ), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 100*60);
	}

	/**
	 * Daily report ')a' with today's local date: the year as two zero-padded digits, the month and
	 * day unpadded, and a timeout of 15000. The clock is corrected only after the report succeeds,
	 * and a failed correction is logged, not thrown.
	 */
	@Override public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException
	{
		IDateTime dt = TDateTimeFactory.createDateTime();			
		
		sendAndReceive(createPacket(")a", "0", String.format("%02d", dt.getYear()%100),String.valueOf(dt.getMonth()), String.valueOf(dt.getDay())), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 15000);
		
		// aktualizacja zegara celem synchronizacji z komputerem
		try {
			correctPrinterClock(true);
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nie_powiodla_sie_korekta_czasu_na_drukarce._")+e.getMessage());			
		}
		
	}


		
	/**
	 * Year fields use %100 without zero padding, so a single-digit year is sent as one character.
	 * FULL selects "'d" and any other type "'g"; the timeout is 60000.
	 */
	@Override public void printPeriodicReport(IDateTime dateFrom, IDateTime dateTill, FPPeriodicReportType type) throws EFiscalPrinterException
	{
		String YY = String.valueOf(dateFrom.getYear()%100);					// bez wieku
		String MM = String.valueOf(dateFrom.getMonth());					// bez zer wiodących
		String dd = String.valueOf(dateFrom.getDay());						// bez zer wiodących
		
		String YY2 = String.valueOf(dateTill.getYear()%100);				// bez wieku
		String MM2 = String.valueOf(dateTill.getMonth());					// bez zer wiodących
		String dd2 = String.valueOf(dateTill.getDay());						// bez zer wiodących
		
		String cmd = type==FPPeriodicReportType.FULL?"'d":"'g";
		
		sendAndReceive(createPacket(cmd, YY,MM,dd, YY2,MM2,dd2), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 60000);
	}

	@Override public void printSubTotal() throws EFiscalPrinterException
	{
	}
	

	/**
	 * Sends '+b' with "1"; a printer error code raises OPERATION_NOT_POSSIBLE.
	 */
	@Override public void printTotalCash() throws EFiscalPrinterException
	{
		sendAndReceive(createPacket("+b", "1"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
	}

	/**
	 * This and the next five card-slip methods are not supported on this printer. Each always
	 * throws ECardPaymentPrinterException with the same localized text.
	 */
	@Override public void printRTAP(ICardPaymentPrinter.IEFTPrintableData eftData, boolean copy) throws ECardPaymentPrinterException
	{
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_kart_platniczych."));
	}

	@Override public void printRTAN(ICardPaymentPrinter.IEFTPrintableData eftData, boolean copy) throws ECardPaymentPrinterException
	{
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_kart_platniczych."));
	}

	@Override public void printRTAS(ICardPaymentPrinter.IEFTPrintableData eftData, boolean copy) throws ECardPaymentPrinterException
	{
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_kart_platniczych."));
	}

	@Override public void printRTC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean copy) throws ECardPaymentPrinterException
	{
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_kart_platniczych."));
	}

	@Override public void printRTD(ICardPaymentPrinter.IEFTPrintableData eftData, boolean copy) throws ECardPaymentPrinterException
	{
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_kart_platniczych."));
	}

	@Override public void printRTE(ICardPaymentPrinter.IEFTPrintableData eftData, boolean copy) throws ECardPaymentPrinterException
	{
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_kart_platniczych."));
	}

	/**
	 * Bills and prepaid top-up printouts are likewise refused: both always throw
	 * EPrepaidPrinterException.
	 */
	@Override public void printBill(IBillPrintableData billData, boolean copy) throws EPrepaidPrinterException
	{
		throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_pokwitowan_rachunkow."));
	}

	@Override public void printPrepaid(IPrepaidPrintableData billData, boolean copy) throws EPrepaidPrinterException
	{
		throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_Shamal_nie_obsluguje_wydrukow_doladowan."));
	}
	
	/**
	 * The cash status report is the same ')b' custom report.
	 */
	@Override public void printCashStatusReport(IFPCustomShiftReportDef rptDef) throws EFiscalPrinterException
	{
		printCustomReport(rptDef);
	}
	
	/**
	 * Converts from the UTF8 to the LATINII set of TTools. Names, operator and desk texts pass
	 * through it before going into packets.
	 */
	@Override protected String convertPl(String string)
	{
		return TTools.convertPl(string, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII);
	}
	
	/**
	 * Reads status.ptu without a null check, so status must already have been read. Tax-free
	 * returns 'Z' without searching, and a rate missing from the first seven slots returns 'A'.
	 */
	@Override protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException
	{
		if(vatRate.isTaxFree())
			return 'Z';
		for(char i=0;i<7;i++)
			if(vatRate.getValue().compareTo(status.ptu[i])==0)
				return (char)(i+'A');
		return 'A';
	}
	
	/**
	 * Returns the slot index 0 to 6, which the '%c' command takes as the rate number. Tax-free
	 * items look for the slot holding 101; for example, with rates 23, 8, 5 and 101, a rate of 8
	 * gives 1 and tax-free gives 3. A missing rate throws before any line is sent.
	 */
	protected int getVatNo(IFPVatRate vatRate) throws EFiscalPrinterException
	{
		if(status==null)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieodczytana_tablica_stawek_VAT_z_drukarki"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				
		INumber vatVal;
		if(vatRate.isTaxFree())
			vatVal = VAT_ZW;
		else
			vatVal = vatRate.getValue();
		for(int i=0;i<status.ptu.length;i++)
			if(status.ptu[i].compareTo(vatVal)==0)
				return i;
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieustawiona_stawka_VAT_towaru_na_drukarce"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
	}
	
	/**
	 * Sends '*c' with "0". If TStatusC rejects the reply, status keeps its previous value.
	 */
	protected void readStatus() throws EFiscalPrinterException
	{
		TResponse response = sendAndReceive(createPacket("*c","0"), EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE);
		status = new TStatusC(response);
	}

	/**
	 * Starting from int -1 puts 0xFF in the low byte. XOR with sign-extended bytes only disturbs
	 * the high bits, which &0xFF removes. For example, a body of just 'A' (0x41) after ESC P gives
	 * 0xFF^0x41 = 0xBE, appended as "BE" followed by ESC backslash.
	 */
	protected String calculateChecksum(String str)
	{
		// XOR bajtów pakietu z pominięciem początkowego ESC P, wartość startowa 0xFF
		int ch = -1;
		byte[] bytes = TTools.strLSBBytes(str);
		for(int i=2;i<bytes.length;i++)
			ch^=bytes[i];
		
		return String.format("%s%02X\u001B\\", str, ch&0xFF);
	}
	
	/**
	 * For example, createPacket("*c","0") with seqNo 5 builds ESC P, "*c", "05", CR, "0", CR, then
	 * the checksum and ESC backslash. Every parameter, even an empty one, ends with CR, so empty
	 * fields keep their position.
	 */
	protected String createPacket(String orderId, String... params)
	{
		StringBuilder pkt = new StringBuilder();
		pkt.append("\u001BP");
		pkt.append(orderId);
		pkt.append(String.format("%02X", seqNo++));
		pkt.append('\r');
		
		for(String p : params)
		{
			pkt.append(p);
			pkt.append('\r');
		}
		return calculateChecksum(pkt.toString());
	}
	
	/**
	 * Opens the connection first because the port's timeout is read before any send. The finally
	 * block restores the old timeout even when sending fails, and only then is a nonzero printer
	 * error turned into an exception of the given type.
	 */
	protected TResponse sendAndReceive(String packet, EFiscalPrinterException.FPErrorType errorType, int timeout) throws EFiscalPrinterException
	{
		// pakiet z własnym czasem oczekiwania
		openConnection();
		int oldTimeout = port.getTimeout();
		port.setTimeout(timeout);
		
		TResponse r;
		try {
			r = this.sendAndReceive(packet);
		} finally {
			// przywrócenie starego
			port.setTimeout(oldTimeout);
		}
		if(r.errorNo!=0)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_wykonania_rozkazu_na_drukarce"), getErrorDescription(errorType, r.errorNo));
		return r;
	}

	/**
	 * The same as the timeout variant but with the port's current timeout. A nonzero printer code
	 * becomes an exception of the given type.
	 */
	protected TResponse sendAndReceive(String packet, EFiscalPrinterException.FPErrorType errorType) throws EFiscalPrinterException
	{
		// zwykly pakiet
		TResponse r = this.sendAndReceive(packet);
		if(r.errorNo!=0)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_wykonania_rozkazu_na_drukarce"), getErrorDescription(errorType, r.errorNo));
		return r;
	}
	
	/**
	 * Returns the reply on success and on any printer error except 74 to 77. Callers that need
	 * exceptions for printer errors use the two overloads above. The paper check runs once, before
	 * the first attempt.
	 */
	protected TResponse sendAndReceive(String packet) throws EFiscalPrinterException
	{
		TResponse rv = null;
		EFiscalPrinterException e = null;

		checkPaper();
		
		// Each attempt resends the identical packet with the same sequence number and checksum. A
		// receive failure is remembered and tried again, and after three failed receptions rv is
		// null and that last I/O error is rethrown.
		for(int i=0;i<3;i++) {
			// wysylanie rozkazu
			sendOnly(packet);
			
			// uzyskanie odpowiedzi
			rv = null;
			try {
				// After an error reply, '+a' is sent through this same method, which runs its own
				// paper check and retries. Because the reset's own reply carries order "+A", a
				// reset that itself reports an error does not trigger another reset.
				rv = receiveResponse();
			} catch (EFiscalPrinterException e1) {
				e = e1;
				debugIt("", e.getMessage(), 0);
				continue;
			}
			
			// po błędzie rozkazu wysyłamy '+a'
			if(rv.errorNo!=0 && !rv.orderId.equals("+A"))
				sendAndReceive(this.createPacket("+a"));
			
			// błędy transmisji - ponawiamy rozkaz
			switch(rv.errorNo) {
				// Only these transmission codes repeat the command. Zero and every other printer
				// code return at once.
				case 74:	// Bledna_suma_kontrolna
				case 75:	// Za_dlugi_rozkaz
				case 76:	// Nieznany_rozkaz
				case 77:	// Zbyt_wiele_parametrow_w_rozkazie
					break;
				default:
					return rv;
			}
		}
			
		// nie udało się w trzech próbach
		if(rv==null) {
			// ostatni blad
			if(e!=null)
				throw new EFiscalPrinterException(e.getMessage(), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0), e);
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		} else {
			// Reached when all three replies carried a code from 74 to 77. The last code is
			// described as an IO_ERROR.
			EFiscalPrinterException.IFPErrorDescription desc = getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, rv.errorNo);
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_komunikacji_z_drukarka"), desc);
		}
	}

	/**
	 * Uses sendOnly and receiveResponse directly, because sendAndReceive would call checkPaper
	 * again. The loop has no delay or limit, so it keeps polling '*k' and showing the message
	 * until the paper flag clears; a receive failure ends it with an exception.
	 */
	protected void checkPaper() throws EFiscalPrinterException
	{
		// powtarzamy dopóki nie uzupełnimy papieru
		TStatusK statusK;
		do {
			sendOnly(createPacket("*k", "0"));
			TResponse response = receiveResponse();
			statusK = new TStatusK(response);
			
			if(statusK.isPaperEmpty())
				errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.SPRAWDZ_PAPIER"));
		} while(statusK.isPaperEmpty());
	}

	/**
	 * Logs the packet, with control characters made readable by debugIt, before writing it. A
	 * write failure becomes an IO_ERROR with code 0 and without the port exception as cause.
	 */
	private void sendOnly(String packet) throws EFiscalPrinterException
	{
		openConnection();
		
		debugIt("PC:", packet, 0);
		
		try {
			port.write(packet, true);
		} catch (ESerialPortException e) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_wyslania_znakow_na_port"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		}
	}
	
	/**
	 * Reads one character at a time until a backslash, the final character of every frame. A read
	 * that does not report exactly one byte received is taken as a silent printer or a broken
	 * packet. TResponse then checks the frame and parses it.
	 */
	private TResponse receiveResponse() throws EFiscalPrinterException
	{
		char in;
		int inCount=0;
		StringBuilder inPkt = new StringBuilder();
		
		openConnection();
		
		try {
			do {
				in = (char)port.get();		// w ASCII dowolne znaki to 0-255
				
				if(port.bytesReceived()!=1)
					throw new ESerialPortException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_nie_odpowiada_lub_przerwany_pakiet"));
				
				inCount++;
				
				inPkt.append(in);
			} while(in!='\\');
		} catch (ESerialPortException e) {
			debugIt("DF:", "!<"+e.getMessage()+">", 0);
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_odbioru_odpowiedzi_z_drukarki"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0), e);
		}
		
		debugIt("DF:", inPkt.toString(), 0);
		
		try {
			return new TResponse(inPkt.toString());
		} catch (EFiscalPrinterException e) {
			debugIt("DF:", "!<"+e.getMessage()+">", 0);
			throw e;
		}
	}
	
	/**
	 * Replaces each ESC with "<ESC>" and each CR with "<CR>" so logged packets stay on one line.
	 */
	@Override protected void debugIt(String prompt, String data, int level)
	{
		// znaki sterujące zamieniamy na ich czytelne oznaczenia
		super.debugIt(prompt, new String(data).replaceAll("\u001B", "<ESC>").replaceAll("\r", "<CR>"), level);
	}
	
	/**
	 * Closes the port when the object is finalized, if it is still active.
	 */
	@Override protected void finalize()
	{
		closeConnection();
	}

	/**
	 * Maps a printer error number to a localized text and keeps the caller's FPErrorType beside
	 * it. Local failures pass 0, which has no case, so they get the unknown-code text with "0"
	 * appended, as does any unlisted code.
	 */
	@Override protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType error, int errorNo)
	{
		String errorDesc = "?"; 		// nieznany kod bledu
        switch(errorNo) {
        case        4: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_PARAMETRU_RS"); break;                                                           
        case        5: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.NIE_POTWIERDZONO_RTC"); break;                                                         
        case        6: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_PAMIECI_FISKALNEJ"); break;                                                       
        case       50: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_przedplaty"); break;                                                                
        case       51: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Bilans_pralni_zero"); break;                                                             
        case       52: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Cyfry_niedozwolone"); break;                                                            
        case       53: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nie_bylo_linii_licznikow"); break;                                                      
        case       54: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Uplynal_termin_przegladu_serwisowego"); break;                                          
        case       55: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_spoolera_drukarki"); break;                                                        
        case       56: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Automatyczne_wylaczenie_trybu_oszczednosci_papieru_przy_programowaniu_naglowka"); break;  
        case       57: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_wewnetrznego_RAM_procesora"); break;                                               
        case       58: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Brak_papieru"); break;                                                                  
        case       59: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Mechanizm_drukujacy_odlaczony"); break;                                                 
        case       60: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_obcinacza_papieru"); break;                                                        
        case       61: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Data_przegladu_serwisowego_juz_zaprogramowana"); break;                                  
        case       62: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.W_wyniku_udzielenia_rabatu_kwota_brutto_ujemna_lub_za_duza"); break;                   
        case       63: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Przekroczono_liczbe_dodatkowych_stopek_paragonu"); break;                                
        case       64: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_nazwy_rabatu_(za_dluga)"); break;                                                   
        case       65: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zmiana_nie_rozpoczeta"); break;                                                          
        case       66: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zmiana_nie_zakonczona"); break;                                                          
        case       67: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Ustawiony_dip_switch"); break;                                                          
        case       68: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_testu_obcinacza"); break;                                                          
        case       69: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_ROM"); break;                                                                      
        case       70: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_szyny_danych"); break;                                                             
        case       71: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_szyny_adresowej"); break;                                                          
        case       72: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_zewnetrznego"); break;                                                             
        case       73: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_sumy_kontrolnej_ROM"); break;                                                      
        case       74: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Bledna_suma_kontrolna"); break;                                                         
        case       75: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Za_dlugi_rozkaz"); break;                                                               
        case       76: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieznany_rozkaz"); break;                                                               
        case       77: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zbyt_wiele_parametrow_w_rozkazie"); break;                                              
        case       78: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nie_bylo_autoryzacji"); break;                                                         
        case       79: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Spodziewany_parametr_numeryczny"); break;                                                
        case       81: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blokada_sprzedazy_wynikajaca_z_przekroczenia_daty_autoryzacji"); break;                 
        case       84: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_dzielenia_przez_0"); break;                                                         
		case      116: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_formatu_kodu_kreskowego"); break;
        case      117: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Baza_transakcji_w_pralni_zostala_zapelniona"); break;                                  
        case      118: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nie_ustalono_stawki_PTU_dla_uslug_pralniczych"); break;                                  
        case      119: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nie_znaleziono_takiego_numeru_z_pralni"); break;                                         
        case      120: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_WYSWIETLACZA"); break;                                                             
        case      121: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_LEDOW"); break;                                                                     
        case      122: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_BUZZERA"); break;                                                                   
        case      123: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_DRUKARKI"); break;                                                                  
        case      124: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_CZUJNIKOW"); break;                                                                 
        case      125: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_DIPSWITCH"); break;                                                                 
        case      126: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_ZEGARA"); break;                                                                    
        case      127: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_ZASILANIA"); break;                                                                 
        case      128: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_ZASILANIA_URZ."); break;                                                           
        case      129: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.DATA_PRZEGL.NIEZAPR."); break;                                                           
        case      130: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.WYKONAJ_RAP.DOBOWY"); break;                                                            
        case      131: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_JEDNOSTKI_MIARY"); break;                                                          
        case      132: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_PARAMETRU_KWOTA"); break;                                                           
        case      133: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_DLUGOSCI_TEKSTU"); break;                                                           
        case      134: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_WARTOSCI_LICZBY"); break;                                                           
        case      135: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.KWOTA_FAKTURY_ZERO"); break;                                                             
        case      136: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.TRYB_TESTOW_DRUKARKI"); break;                                                           
        case      137: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.WYSW._NUMERYCZNY"); break;                                                               
        case      138: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.WYSW._ALFANUMERYCZNY"); break;                                                           
        case      139: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_TESTU_FM"); break;                                                                   
        case      140: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_TESTU_SZUFLADY"); break;                                                            
        case      141: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.NIE_MA_TRYBU_SERWIS."); break;                                                           
        case      142: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.MSG_RS_Port_Init_Error"); break;                                                        
        case      143: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Modyfikacja_wyswietlacza_niemozliwa"); break;                                           
        case      144: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Przekroczono_liczbe_dopuszczalnych_zmian_tresci_wyswietlacza"); break;                
        case      145: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_autoryzacji"); break;                                                               
        case      146: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Autoryzcja_juz_dokonana"); break;                                                        
        case      147: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Niezgodnosc_kodu_autoryzacji"); break;                                                   
        case      150: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_odczytu_daty_i_czasu"); break;                                                     
        case      151: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_formatu_daty_i_czasu"); break;                                                      
        case      152: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_PROGR._ZEGARA"); break;                                                             
        case      153: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Brak_zaprogramowanego_naglowka_w_trybie_fiskalnym"); break;                              
        case      154: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZA_DLUGI_KOMUNIKAT"); break;                                                            
        case      155: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLEDNY_FORMAT_DATY"); break;                                                             
        case      156: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_w_sekwencji_daty_(czasu)"); break;                                        
        case      157: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Niezerowe_totalizery"); break;                                                           
        case      158: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Niezainicjalizowany_zegar_systemowy"); break;                                            
        case      159: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_numer_stawki_PTU"); break;                                                
        case      160: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_data"); break;                                                           
        case      161: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Szuflada_jest_juz_otwarta"); break;                                                     
        case      162: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_PARAMETRU"); break;                                                                   
        case      163: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_KWOTY_WYPLATY"); break;                                                              
        case      164: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_SUMY_KONTR.RAM"); break;                                                             
        case      165: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Dwie_jednakowe_stawki_PTU_niedozwolone"); break;                                          
        case      167: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zbyt_duza_zmiana_czasu"); break;                                                          
        case      168: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Operacja_zaniechana"); break;                                                            
        case      169: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Przekroczono_liczbe_zmian_PTU"); break;                                                   
        case      170: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Rozpoczecie_faktury_niemozliwe_(drukarka_w_trybie_niefiskalnym)"); break;                   
        case      171: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Konflikt_programowania_daty_i_czasu_z_zapisem_do_pamieci_fiskalnej_(nie_mozna_zmienic_daty_na_wczesniejsza,_niz_ostatni_raport_fisk.)"); break;        
        case      172: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.CZAS_ZAPROGRAMOWANY"); break;                                                            
        case      173: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_ZAPISU_DO_FM"); break;                                                               
        case      174: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BL._ZAPR._1_OBSZ.FM"); break;                                                            
        case      175: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BL._ZAPR._2_OBSZ.FM"); break;                                                            
        case      176: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BL._ZAP._NUMERU_UN."); break;                                                            
        case      177: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_ZAPISU_NIP"); break;                                                                
        case      178: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BRAK_TRYBU_SERWIS."); break;                                                            
        case      179: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Bledny_format_numeru_NIP"); break;                                                       
        case      180: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLEDNY_FORMAT_NU"); break;                                                                
        case      181: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZA_DUZO_ZEROWAN_RAM"); break;                                                            
        case      182: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Raport_niefiskalny_zle_rozpoczety_(juz_rozpoczety_lub_jeszcze_nie_rozpoczety"); break;        
        case      183: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Raport_nierozpoczety"); break;                                                           
        case      184: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.SEKTOR_POMP_ZAKONCZ."); break;                                                           
        case      185: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.NIE_ZNALEZIONO_REK."); break;                                                           
        case      186: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_NUMERU_RAPORTU"); break;                                                           
        case      187: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_PARAM._TRANS."); break;                                                             
        case      188: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Za_dluga_linia_nagowka"); break;                                                         
        case      189: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_nazwa_zmiany"); break;                                                    
        case      190: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_nazwa_kasjera"); break;                                                   
        case      191: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_numer_kasy"); break;                                                      
        case      192: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZLA_SEKWENCJA_DAT"); break;                                                                
        case      193: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.CENA_LUB_ILOSC__0"); break;                                                               
        case      194: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.PRZEKR._MAX_KW._PAR."); break;                                                            
        case      195: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.NIEAKTYWNA_ST._PTU"); break;                                                              
        case      196: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_ILOSCI_OPAKOWAN"); break;                                                           
        case      197: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_CENY_OPAKOWANIA"); break;                                                           
        case      198: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZA_DLUGI_TEKST"); break;                                                                  
        case      199: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Bledny_numer_opakowania"); break;                                                         
        case      200: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Transakcja_juz_rozpoczeta"); break;                                                      
        case      201: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BRAK_NAGLOWKA"); break;                                                                   
        case      202: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Przekroczono_max._liczbe_pozycji_paragonu"); break;                                       
        case      203: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zbyt_wiele_opakowan"); break;                                                            
        case      204: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Transakcja_nierozpoczeta"); break;                                                       
        case      205: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_brutto"); break;                                                          
        case      206: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_STAWKI_PTU"); break;                                                                
        case      207: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_kwoty_WPLATA"); break;                                                              
        case      208: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_KWOTY_RESZTA"); break;                                                              
        case      209: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_kwoty_TOTAL"); break;                                                               
        case      210: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieaktywne_stawki_PTU"); break;                                                          
        case      211: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZA_DUZA_WYPLATA"); break;                                                                
        case      212: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.TRYB_FISKALNY"); break;                                                                  
        case      213: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.WYSWIETLACZ_ODL."); break;                                                               
        case      214: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.FMEM_ODLACZONA"); break;                                                                 
        case      215: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.MECH.DR._ODLACZONY"); break;                                                            
        case      216: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zapelniona_baza_towarowa._Sprzedaz_nowych_towarow_niemozliwa"); break;                  
        case      217: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Towar_zablokowany._Sprzedaz_tego_towaru_niemozliwa"); break;                             
        case      218: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Przekroczono_dopuszczalna_liczbe_towarow_zablokowanych__50"); break;                      
        case      219: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Operacja_storno_niemozliwa"); break;                                                    
        case      220: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Wymagana_sekwencja_transakcji_opakowan"); break;                                          
        case      221: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BRAK_TRANSAKCJI"); break;                                                                 
        case      222: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLEDNY_NUM._REK._FM"); break;                                                             
        case      223: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLEDNA_DATA_RAPORTU"); break;                                                             
        case      224: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_numeru_formy_platnosci"); break;                                                    
        case      225: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Transakcja_tylko_z_opakowaniami"); break;                                                
        case      226: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Faktura_nierozpoczeta"); break;                                                          
        case      227: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Faktura_juz_rozpoczeta"); break;                                                         
        case      228: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.NIEZGODNOSC_PARAM."); break;                                                             
        case      229: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru"); break;                                                                  
        case      230: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowa_lub_zbyt_dluga_nazwa_PLU"); break;                                         
        case      231: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Niewlasciwa_wartosc_stawki_PTU"); break;                                                  
        case      232: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_kwoty_BRUTTO"); break;                                                               
        case      233: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_typ_rabatu_(doplaty)"); break;                                              
        case      234: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_wartosc_rabatu_(doplaty)"); break;                                         
        case      235: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_flaga_storno"); break;                                                     
        case      236: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zbyt_duza_wartosc_liczbowa"); break;                                                      
        case      237: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru"); break;                                                                  
        case      238: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Operacja_niedozwolona"); break;                                                           
        case      239: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZMIANA_PAM.FISK."); break;                                                               
        case      240: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZA_DLUGI_NUM.SYS."); break;                                                               
        case      241: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Niewlasciwa_funkcja"); break;                                                             
        case      242: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.PONOWNA_OPERACJA"); break;                                                                
        case      243: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Niewlasciwa_sekwencja"); break;                                                           
        case      244: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_NUMERU_FAKTURY"); break;                                                             
        case      245: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.NUMER_FAKTURY_OK"); break;                                                                 
        case      246: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Drukarka_w_stanie_tylko_do_odczytu"); break;                                              
        case      247: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.CZAS_TRANS.__20_min"); break;                                                             
        case      248: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.BLAD_RAP._ROZLICZ."); break;                                                             
        case      249: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zbyt_duza_wartosc_kwoty"); break;                                                         
        case      250: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Przekroczono_liczbe_zapisow"); break;                                                     
        case      251: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.DATA_PRZED_FISKALIZ."); break;                                                            
        case      252: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_typ_transakcji"); break;                                                   
        case      253: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Storno_opakowan_niemozliwe"); break;                                                      
        case      254: errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.ZA_DUZO_KOPII_FAKT."); break;                                                             
        default:         errorDesc = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieznany_kod_bledu_")+errorNo; break;
        }		
		return new TFPErrorDescription(error, errorNo, errorDesc);
	}
	
	// =============================================================================================

	//
	// K L A S A   POMOCNICZA 
	//
	
	/**
	 * Obiekt odpowiedzi drukarki na polecenie wysłane do niej.
	 */
	private class TResponse
	{
		/**
		 * Zero means the command succeeded. Codes 74 to 77 make sendAndReceive repeat the command.
		 */
		final int errorNo;
		/**
		 * Parsed from the two hex characters after the order id and shown only by toString.
		 */
		final int seqNo;
		/**
		 * Characters 2 and 3 of the frame. sendAndReceive compares this with "+A" to recognize the
		 * reply to a '+a' reset.
		 */
		final String orderId;
		final ArrayList<String> params = new ArrayList<String>();
		
		/**
		 * All five frame checks run, and the last one that fails sets the message, so a frame
		 * wrong at both ends reports the end check. A valid frame has at least 13 characters and
		 * starts with ESC P and ends with ESC backslash.
		 */
		TResponse(String response) throws EFiscalPrinterException
		{
			String badPacket = "";

			if(response.length()<13)
				badPacket = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Zbyt_ktotki_pakiet_odpowiedzi_odebrany_z_drukarki");
			if(response.charAt(0)!=0x1B)
				badPacket = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowy_pakiet_([0]__ESC)");
			if(response.charAt(1)!=0x50)
				badPacket = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowy_pakiet_([1]__P)");
			if(response.charAt(response.length()-2)!=0x1B)
				badPacket = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowy_pakiet_([last-1]__ESC)");
			if(response.charAt(response.length()-1)!=0x5C)
				badPacket = Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowy_pakiet_([last]__)");
			
			if(badPacket.length()!=0)
				throw new EFiscalPrinterException(badPacket, getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0) );

			try {
				orderId = response.substring(0x02, 0x04);
				seqNo = Integer.valueOf(response.substring(0x04, 0x06), 16);
				errorNo = Integer.valueOf(TTools.selectWord(response, 1, "\r"));
				// With the header, the error number and the trailing checksum field counted as
				// three CR-separated words, the rest are parameters, taken from field 2 onward. A
				// reply carrying only an error number therefore has none.
				int paramCount = TTools.countWords(response, "\r")-3;
				if(paramCount>0)
					for(int i=0;i<paramCount;i++)
						params.add(TTools.selectWord(response, i+2, "\r"));
			} catch (NumberFormatException e) {
				// A non-hex sequence number or a non-numeric error number becomes an IO_ERROR
				// exception with code 0.
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowa_wartosc_w_pakiecie_oderanym_z_drukarki"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0), e);
			}
		}

		/**
		 * Debug view: order, hex sequence and error number, then one numbered line per parameter.
		 */
		@Override
		public String toString()
		{
			String s = String.format("ORD=%s SEQ=%X ERR=%d\n",orderId, seqNo, errorNo);
			StringBuilder sb = new StringBuilder().append(s);
			for(int i=0;i<params.size();i++)
				sb.append(String.format("PAR%02d = %s\n", i+1, params.get(i)));
			return sb.toString();
		}
	}

	/**
	 * Stan drukarki zwrócony w komendzie '*c'.
	 */
	private class TStatusC
	{
		private final TResponse statusResp;
		
		/**
		 * Gross totals for slots A to G. getPrinterStatus divides these by the matching ptu rates
		 * to get net values.
		 */
		final INumber[] tot;
		final INumber[] totFV;
		/**
		 * Rate per slot A to G; 101 marks the tax-free slot. getVatNo and vatLetter search this
		 * array.
		 */
		final INumber[] ptu;
		final INumber totalCashPLN;
		final INumber totalCashEUR;
		final boolean fiscalMode;
		/**
		 * Compared with TTransactionId.dfParNum in beginFiscalReceipt and cancelReceipt to learn
		 * whether a receipt was printed.
		 */
		final int counterReceipts;
		final int counterFV;
		final String uniqueNo;
		final boolean eurMode;
		final INumber eurChangeFactor;
		final int serviceRemains;
		/**
		 * initializeLocal switches the printer to code page 0 whenever this is not 0.
		 */
		final int codepage;
		final int productChangesCount;
		
		/**
		 * Fields are read in a fixed order: seven totals, seven invoice totals, seven rates, PLN
		 * cash, EUR cash, fiscal flag, receipt and invoice counters, unique number, EUR mode,
		 * exchange factor, service remainder, code page and product change count. The flags are
		 * true only for an exact "1". Non-numeric values become EFiscalPrinterException.
		 */
		TStatusC(TResponse statusResp) throws EFiscalPrinterException
		{
			if(statusResp.params.size()<29) throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Nieprawidlowy_format_pakietu_*C"));
			this.statusResp = statusResp;
			
			try {
				int idx=0;
				tot = new INumber[7];
				for(int i=0;i<7;i++)
					tot[i] = TNumbersFactory.createNumber(statusResp.params.get(idx++));			// bigtot
				totFV = new INumber[7];
				for(int i=0;i<7;i++)
					totFV[i] = TNumbersFactory.createNumber(statusResp.params.get(idx++));
				ptu = new INumber[7];
				for(int i=0;i<7;i++)
					ptu[i] = TNumbersFactory.createNumber(statusResp.params.get(idx++));			// 100 oznacza nieużywaną stawkę
				totalCashPLN = TNumbersFactory.createNumber(statusResp.params.get(idx++));
				totalCashEUR = TNumbersFactory.createNumber(statusResp.params.get(idx++));
				fiscalMode = statusResp.params.get(idx++).equals("1")?true:false;
				counterReceipts = Integer.valueOf(statusResp.params.get(idx++));
				counterFV = Integer.valueOf(statusResp.params.get(idx++));
				uniqueNo = statusResp.params.get(idx++);
				eurMode = statusResp.params.get(idx++).equals("1")?true:false;
				eurChangeFactor = TNumbersFactory.createNumber(statusResp.params.get(idx++));
				serviceRemains = Integer.valueOf(statusResp.params.get(idx++));
				codepage = Integer.valueOf(statusResp.params.get(idx++));
				productChangesCount = Integer.valueOf(statusResp.params.get(idx++));
			} catch (NumberFormatException e) {
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_numerycznego"), e);
			}
		}
	}

	/**
	 * Wraps parameter 0 of the '*k' reply as a bit set. Bit 1 is the transaction flag read by
	 * isInTransaction, and bit 9 the paper-empty flag that checkPaper polls.
	 */
	private class TStatusK
	{
		private final TResponse statusResp;
		private final TBitSet par1;

		TStatusK(TResponse statusResp) throws EFiscalPrinterException
		{
			this.statusResp = statusResp;
			try {
				// A non-numeric first parameter is rethrown as EFiscalPrinterException.
				par1 = new TBitSet(Integer.valueOf(this.statusResp.params.get(0)));
				par1.setName(1, "TRN");
				par1.setName(9, "PE");
			} catch (NumberFormatException e) {
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterFasyShamal100.Blad_parametru_numerycznego"), e);	 
			}
		}

		boolean isInTransaction()
		{
			return par1.get(1);
		}
		
		boolean isPaperEmpty()
		{
			return par1.get(9);
		}
		
		public String toString()
		{
			return par1.toString();
		}
	}

	@Override public boolean checkRecItem(String itemName, IFPVatRate itemVatRate) throws EFiscalPrinterException
	{
		// brak implementacji !!!
		return true;
	}

	@Override
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData eftRptData,
			ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
		// brak implementacji !!!
		
	}
	
	@Override
	public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException
	{
	}

	/**
	 * Always throws, consistent with isAdditionalDiscountAllowed returning false.
	 */
	public void printAddItemDiscount(IFPTransactionId id,
			IFPItemDiscount[] addDisAm, boolean podreza, boolean podsumowanie) throws EFiscalPrinterException {
		throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
	}
}
