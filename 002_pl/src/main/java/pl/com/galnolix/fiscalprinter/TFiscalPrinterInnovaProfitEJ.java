/*
 * Drives a fiscal printer over a serial port by overriding the inherited driver's status reading,
 * connection setup, end-of-transaction handshake and daily report. getPrinterStatus calls
 * readStatus, which sends a status query and parses the reply into the shared status fields; it
 * then copies only the groups selected by the statusMode bits into a new status object.
 * openConnection opens the port, closes a transaction left without an open receipt, and calls
 * initialize when more than ten minutes have passed since lastInitTime. printDailyReport opens the
 * connection, sends the report command with a longer port timeout, polls for the printer's answer,
 * and then corrects the printer clock.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reuses the inherited driver's port, status record, checksum and DLE helpers, and replaces the
 * parts listed here.
 */
class TFiscalPrinterInnovaProfitEJ extends TFiscalPrinterInnovaDF1 {

	public TFiscalPrinterInnovaProfitEJ(ISIngleSectionConfigParams config, ISIngleSectionConfigParams extraConfig,
			IEventJournal eventJournal, ISerialPort port) throws EFiscalPrinterException {
		super(config, extraConfig, eventJournal, port);
	}

	/**
	 * isVatInvoiceSupported returns false, and this override sends nothing to the printer; it
	 * returns openedReceiptId, which openConnection shows can be null.
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String operatorPassword,
			String messageOnTheReceipt, IShopInfo customer, String recipientData, String additionalText, IDateTime date,
			String ctrlEJNo, String extraDescriptionLine1, String extraDescriptionLine2, String extraDescriptionLine3,
			String extraDescriptionLine4, String extraDescriptionLine5) throws EFiscalPrinterException {
		return openedReceiptId;
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId transactionId, String itemDescriptionLine1,
			String itemDescriptionLine2, IFPVatRate vatRate, final INumber quantity, final INumber unitPrice,
			IFPDiscount markup, String[] extraDescription, String unitQuantity) throws EFiscalPrinterException {
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId transactionId, INumber totalPrice, IFPDiscount discount,
			IFPPayment[] payments, IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
	}
	
	@Override
	public boolean isVatInvoiceSupported() {
		return false;
	}

	@Override
	public IFPStatus getPrinterStatus(int statusMode) throws EFiscalPrinterException {

		AFiscalPrinter.TFPStatus fpStatus = null;
		int get_tax = 0;
		INumber tax = null;
		INumber totalVat = TNumbersFactory.createNumber(0);
		INumber totalCash = TNumbersFactory.createNumber(0);
		INumber rateIndex = TNumbersFactory.createNumber(0);
		int index_1 = 0;

		// Refreshes the shared status fields that every branch below reads.
		readStatus();

		// Liczba stawek PTU
		for (final INumber ptu : status.ptu) {
			// A rate stored as 101 is not counted, so the totalizer count covers only the slots
			// that the loop under bit 4 actually fills.
			if (ptu.compareTo(TNumbersFactory.createNumber(101)) != 0) {
				get_tax++;
			}
		}

		fpStatus = new AFiscalPrinter.TFPStatus(get_tax, "Posnet Thermal 1.02"); // Nowa instancja

		// Kalkuluj stan licznikow
		if ((statusMode & 1) > 0) {

			// Liczba paragonow
			fpStatus.receiptCount = status.parNum;
			fpStatus.isReceiptCount = true;

			// Liczba faktur
			fpStatus.invoiceCount = status.fvNum;
			fpStatus.isInvoiceCount = true;
		}

		// Kalkuluj stan kasy
		if ((statusMode & 2) > 0) {
			fpStatus.cash = TNumbersFactory.createNumber(status.totalCash);
			fpStatus.isCash = true;
		}

		// Kalkuluj wartosci sumatorow dobowych
		if ((statusMode & 4) > 0) {

			// index_1 advances only for slots that are used, so totalizers are packed with no gaps
			// while the letter still follows the slot, e.g. a skipped slot B leaves C at index 1
			// with letter 'C'.
			for (int i = 0; i < status.ptu.length; i++) {

				// PTU
				tax = null;

				if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) != 0) {
					boolean isExZero = false;
					// A stored rate of 100 is reported as a zero rate with the exempt flag set.
					if (status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
						tax = TNumbersFactory.createNumber(0);
						isExZero = true;
					} else {
						tax = TNumbersFactory.createNumber(status.ptu[i]);
					}

					// VAT
					totalVat = tax.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
					totalVat = status.brutto[i].divideStd(totalVat, 2);

					fpStatus.setTotalizer(index_1++, tax, isExZero, (char) ('A' + i), totalVat,
							status.brutto[i]);
				}
			}

			fpStatus.isTotalizers = true;
		}

		if ((statusMode & 8) > 0) {

			fpStatus.ramClearCount = status.ramResetCounter;
			fpStatus.uniqueNumber = status.serialNo;
			fpStatus.firmwareVersion = "";
			// Any fiscalMode other than 1 is reported as training mode.
			fpStatus.workMode = status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;

			fpStatus.isRAMClearCount = true;
			fpStatus.isUniqueNumber = true;
			fpStatus.isVersionInfo = true;
			fpStatus.isWorkMode = true;
		}
		return fpStatus;
	}

	@Override
	protected void readStatus() throws EFiscalPrinterException {
		boolean emptyFields = false;
		String line;

		try {

			// P#s - odczyt statusu drukarki
			sendOnly("\u001bP#s\u001b\\");
			line = receivePacket();

			int get_tPos = -1;
			int get_tLen = 0;
			int size = 0;
			int pos = 0;

			status.clear();

			// Words are counted on "/" only, while every field below is selected on ";/", so the
			// rate count comes from the "/" structure of the reply.
			int tmpCount = TTools.countWords(line, "/");

			// An odd count means one rate slot is missing from the reply; for example, 21 words
			// give (21-3)/2-1 = 8 parsed rates plus one slot filled with 100, and 20 words give
			// (20-4)/2 = 8 rates.
			if ((tmpCount % 2) == 1) {

				get_tLen = (tmpCount - 3) / 2;
				get_tLen--;
				emptyFields = true;

			} else {

				get_tLen = (tmpCount - 4) / 2;
				emptyFields = false;
			}

			// A count of two or three words produces -1 here and is rejected.
			if (get_tLen == -1) {
				throw new EFiscalPrinterException(
						Messages.getInstance().getString(
								"TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._"
										+ "Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24."));
			}

			// Parsuj
			get_tPos = 0;
			// Kod ostatniego bledu
			String t = TTools.selectWord(line, get_tPos, ";/");
			// The first field carries a "P1#X" prefix that must be removed before the error code
			// can be parsed as an integer.
			t = t.replace("P1#X", "");

			status.lastErrorNo = Integer.valueOf(t);

			// Mode drukarki
			get_tPos++;
			status.fiscalMode = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			// Tryb pracy
			get_tPos++;
			status.workMode = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			// Stan transakcji
			get_tPos++;
			status.transactionFlag = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			// Liczba kasowan pamieci
			get_tPos++;
			status.ramResetCounter = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			// Data i czas ostatniego wpisu w EJ
			get_tPos++;

			get_tPos++;
			status.lastRecordingPy = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			get_tPos++;
			status.lastRecordingPm = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			get_tPos++;
			status.lastRecordingPd = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			// Stawki podatkowe
			get_tPos++;

			// Rates start at index 9, so slot k is read from word 9+k.
			for (int i = get_tPos; i < get_tPos + get_tLen; i++) {
				pos = i - get_tPos;
				status.ptu[pos] = TNumbersFactory.createNumber(TTools.selectWord(line, i, ";/"));
			}

			if (emptyFields) {
				status.ptu[get_tLen] = TNumbersFactory.createNumber(100);
			}

			// Licznik paragonow
			get_tPos += get_tLen;
			status.parNum = Integer.valueOf(TTools.selectWord(line, get_tPos, ";/"));

			// W brutto
			get_tPos++;

			// Brutto values follow the receipt counter, and when emptyFields is set there is one
			// more brutto value than parsed rates, which matches the slot filled with 100.
			for (int i = get_tPos; i < (get_tPos + get_tLen + (emptyFields ? 1 : 0)); i++) {
				pos = i - get_tPos;
				status.brutto[pos] = TNumbersFactory.createNumber(TTools.selectWord(line, i, ";/"));
			}

			// Cash and the unique number are taken from the last two fields counted from the end,
			// so they stay correct however many rates come before them.
			size = TTools.countWords(line, ";/") - 2;

			// Stan gotowki
			get_tPos = size;
			status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(line, get_tPos, ";/"));

			// Numer unikalny
			get_tPos++;
			status.serialNo = TTools.selectWord(line, get_tPos, ";/");

		} catch (NumberFormatException nfex) {
			// A malformed numeric field turns into a printer exception and leaves status partly
			// filled after clear().
			throw new EFiscalPrinterException(nfex.getMessage(), nfex);
		}
	}

	@Override
	protected void openConnection() throws EFiscalPrinterException {
		// jeśli już otwarty to nie rób nic
		if (port.isActive())
			return;

		try {

			// A name containing ':' is opened by name alone; any other name is opened at 9600
			// baud, 8 data bits, 1 stop bit and no parity.
			if (cfgPortName.contains(":")) {
				port.open(cfgPortName);
			}
			else {
				port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
						ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
			}
			port.setRTS(true);
			port.setDTR(true);
			// inicjalizuj komunikacje
			port.setTimeout(5000);
		} catch (ESerialPortException ex) {
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_otwarcia_portu_komunikacyjnego"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		}

		// zakończ transakcję pozostawioną na drukarce bez otwartego paragonu
		if (isInTransaction() && openedReceiptId == null)
			sendOnly(calculateChecksum("\u001bP0$e"));

		// sprawdz czy przypadkiem nie trzeba zainicjowac ponownie pracy drukarki
		long currentTime = System.currentTimeMillis();
		// Calls initialize when more than 600000 ms, which is ten minutes, have passed since
		// lastInitTime; lastInitTime is updated first, so a failing initialize is not retried on
		// the next open within that window.
		if (currentTime - 600000 > lastInitTime) {
			lastInitTime = currentTime;
			initialize();
		}
	}
	
	@Override
	protected void sendAndCheckEndTransaction(String msg) throws EFiscalPrinterException {
		int errorNo = 0;
		byte status = 0;
		// Allows at most two sends; error codes 0x00, 0x02 and 0x04 start the next attempt, and
		// any other code ends the method at once.
		for (int iNoAck = 0; iNoAck < 2; iNoAck++) {
			sendOnly(msg);
			checkDLE();

			for (;;) {
				try {
					debugIt("PC:", "<ENQ>", 0);
					port.put((byte) 0x05, true);
					// Bytes equal to 0x11 are discarded, and the first other byte is taken as the
					// status.
					while ((status = port.get()) == 0x11)
						;
					// When nothing arrives, the inner loop polls again with no limit on the number
					// of tries, so only a port exception or a reply ends it.
					if (port.bytesReceived() == 0) {
						debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
						checkDLE();
						continue;
					}

				} catch (ESerialPortException e) {
					throw new EFiscalPrinterException(
							Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
				}
				break;
			}

			// Bit 0x04 of the status byte is taken as acceptance of the command.
			boolean ack = ((status & 0x04) != 0);
			debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(status, 2), ack), 0);
			if (ack)
				return;
			errorNo = readErrorNo();
			if ((errorNo == 0x02) || (errorNo == 0x04) || (errorNo == 0x00)) {
				continue;
			}
			try {
				// Before failing, the same command that openConnection uses to close a leftover
				// transaction is sent; its own failure is ignored so the original error is the one
				// reported.
				sendOnly(calculateChecksum("\u001bP0$e"));
			} catch (EFiscalPrinterException e1) {
			}
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		}
		// Reached only after two retryable errors; a final code of 0 is reported as an I/O error
		// instead of a transaction error.
		if (errorNo != 0)
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		else
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, errorNo));
	}
	
	/**
	 * Dodatkowe rabaty nie są dozwolone.
	 */
	@Override
	public boolean isAdditionalDiscountAllowed() {
		return false;
	};	
	
	/**
	 * Used both as the port timeout during the report and as the window during which a silent
	 * printer is polled without prompting the user.
	 */
	private static final long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 40000; // 40 sekund

	@Override
	public void printDailyReport(IFPTotalizer[] totalizer) throws EFiscalPrinterException {
		openConnection();
		// The earlier timeout is saved so that both the success path and the failure path can
		// restore it.
		int tmpTimeout = port.getTimeout();

		IDateTime curDate = getDeviceDateTime();
		try {
			// zwiększ timeout na czas drukowania raportu dobowego
			port.setTimeout((int)TIMEOUT_MS_WAIT_FOR_DAILY_REPORT);
			sendAndCheckDailyReport(
					calculateChecksum(
							// rok miesiac dzien
							String.format("\u001bP1;%d;%d;%d#r",
									curDate.getYear() % 2000,
									curDate.getMonth(),
									curDate.getDay())
					));
			port.setTimeout(tmpTimeout);
		} catch (EFiscalPrinterException ex) {
			port.setTimeout(tmpTimeout);
			throw ex;
		}

		// skoryguj czas na drukarce.
		try {
			// A failed clock correction is only logged as a warning, because the report has
			// already been printed.
			correctPrinterClock(true);
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString(
							"TFiscalPrinterInnovaProfit451.Nie_powiodla_sie_korekta_czasu_na_drukarce._")
					+ e.getMessage());

		}
	}
	
	private void sendAndCheckDailyReport(String msg) throws EFiscalPrinterException {
		int errorNo = 0;
		byte status = 0;
		long firstSendTM = System.currentTimeMillis();
		for (int iNoAck = 0; iNoAck < 2; iNoAck++) {
			sendOnly(msg);
			// krótka przerwa dla drukarki
			TTools.sleep(100);

			checkDLE();

			// odpytuj drukarkę aż odpowie
			for (;;) {
				try {
					debugIt("PC:", "<ENQ>", 0);
					port.put((byte)0x05, true);
					// pomiń bajty 0x11
					while ((status = port.get()) == 0x11) ;
					if (port.bytesReceived() == 0) {
						debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.(drukarka_nie_odpowiada)"), 0);
						// Silence is tolerated while checkDLE returns true or until 40 s have
						// passed since the first send; after that the user is shown a busy message
						// and the 40 s window starts again, so this loop ends only on a reply or a
						// port exception.
						if (checkDLE() || (System.currentTimeMillis() <= (firstSendTM + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT)))
							continue;
						else {
							// drukarka nadal zajęta raportem - pokaż komunikat i licz czas od nowa
							debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.(okienko_DRUKARKA_ZAJETA_RAPORTEM)"), 0);
							errorMessageListener.showErrorMessage(Messages.getInstance().getString(
									"TFiscalPrinterInnovaProfit451.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OK"));
							firstSendTM = System.currentTimeMillis();
							continue;
						}
					}

				} catch (ESerialPortException e) {
					throw new EFiscalPrinterException(Messages.getInstance().getString(
							"TFiscalPrinterInnovaProfit451.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OKDrukarka_nie_odpowiada"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
				}
				break;
			}

			boolean ack = ((status & 0x04) != 0);
			debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(status, 2), ack), 0);
			if (ack) return;

			errorNo = readErrorNo();
			// Here a code of 0 is a hard failure, unlike in sendAndCheckEndTransaction; only 0x02
			// and 0x04 resend the report command.
			switch (errorNo) {
				case 0x02:
					continue;

				case 0x04:
					continue;

				case 0:
					throw new EFiscalPrinterException(
							Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_zglasza_blad,_lecz_kod_bledu_to_0"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));

				default:
					throw new EFiscalPrinterException(
							Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),
							getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
			}

		}

		// Reached only after both attempts end with a retryable code, so errorNo holds the last
		// code the printer returned.
		if (errorNo != 0)
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		else
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, errorNo));
	}	

}
