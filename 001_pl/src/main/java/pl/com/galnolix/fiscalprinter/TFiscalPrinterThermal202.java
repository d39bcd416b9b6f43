/*
 * Adds this thermal printer model's own output to the 201 model's behaviour: extra lines under a
 * receipt, card-payment confirmations, prepaid top-up and bill-payment slips, cash-out slips, and
 * the daily report. Most printouts are built as one extended document (id 22, or 29 for cash out)
 * opened with printExStart, filled with numbered template lines through printExLine and
 * printExEmptyLine, and closed with printExStop, so each start must be paired with a stop. Raw
 * commands are sent through calculateChecksum and sendOnly. The daily report has its own
 * send-and-poll loop, because the printer stays busy far longer than the normal port timeout.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFiscalPrinterThermal202 extends TFiscalPrinterThermal201 implements IFiscalPrinter {

	/**
	 * Used twice: as the port timeout while waiting for the first DLE answer after the report
	 * command, and as the minimum gap between "printer busy" messages shown to the user.
	 */
	static final private long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 30000;

	public TFiscalPrinterThermal202(IEventJournal journal, IFiscalPrintersConfig config) throws EFiscalPrinterException {
		super(journal, config);
	}

	/**
	 * Each send is wrapped in its own try block, so a failed line is only logged and the remaining
	 * lines are still attempted. The receipt is never aborted here.
	 */
	@Override
	protected void sendAdditionalLines(IFPTransactionExtInfo[] extInfo) {
		try {
			sendOnly(calculateChecksum("\u001BP12$z"));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii płatności", e);
		}
		// Types without a mapping keep lineIndex at -1 and are skipped. Mapped texts are cut to 25
		// characters, and the NIP text is cut after its prefix is added.
		for (IFPTransactionExtInfo info : extInfo) {
			int lineIndex = -1;
			String infoText = info.getInfo();
			switch (info.getType()) {
				case CUSTOMER_CARD:
					lineIndex = 6;
					break;
				case TRANSACTION_NUMBER:
					lineIndex = 0;
					break;
				case LS_POINTS:
					lineIndex = 1;
					break;
				case LS_POINTS_TOTAL:
					lineIndex = 2;
					break;
				case NIP_NUMBER:
					lineIndex = 30;
					infoText = String.format("NIP sklepu %s", info.getInfo());
					break;
				default:
			}
			try {
				if (lineIndex >= 0)
					sendOnly(calculateChecksum(String.format("\u001BP20;%d$z%s\r", lineIndex, TTools.strMax(infoText, 25))));
			} catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
			}
		}
		// The discount summary is printed only when discounts are not already shown per line and
		// the accumulated totalDiscount is non-zero.
		if (!cfgPrintLineDiscount && !totalDiscount.isZero()) {
			try {
				sendOnly(calculateChecksum(String.format("\u001BP20;%d$z%s\r", 24, TTools.strMax(convertPl("UDZIELONO RABATU"), 40))));
				sendOnly(calculateChecksum(String.format("\u001BP20;%d$z%s\r", 17, totalDiscount.toStringFormatted("0.00"), 25)));
			} catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
			}
		}
		String cmd = String.format("\u001BP28;0$z");
		try {
			sendOnly(calculateChecksum(cmd));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
		}
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		int docId = 22;
		try {
			if (data.getTransactionType().compareTo("R") == 0)
				printExStart(docId, 3);
			else
				printExStart(docId, 0);

			printEFTHeader(docId, data);

			if (data.getTransactionType().compareTo("R") == 0)
				printExLine(docId, 22);
			else
				printExLine(docId, 21);
			printExEmptyLine(docId);
			printExEmptyLine(docId);
			printExLine(docId, 25);
			printExLine(docId, 26);
			printExEmptyLine(docId);

			printEMVFields(data, docId);

			printExStop(docId);
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		int docId = 22;
		try {
			if (data.getTransactionType().compareTo("R") == 0)
				printExStart(docId, 3);
			else
				printExStart(docId, 0);
			printEFTHeader(docId, data);
			if (data.getTransactionType().compareTo("R") == 0)
				printExLine(docId, 22);
			else
				printExLine(docId, 21);

			printExEmptyLine(docId);

			printExLine(docId, 24);
			printExEmptyLine(docId);

			printEMVFields(data, docId);

			printExStop(docId);
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		int docId = 22;
		try {
			printExStart(docId, 4);
			printEFTHeader(docId, data);

			printExLine(docId, 23);
			printExEmptyLine(docId);

			printEMVFields(data, docId);

			printExStop(docId);
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		int docId = 22;
		try {
			printExStart(docId, 4);

			String posNo = new Integer(data.getPOSNumber()).toString();
			String cashier = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
			printExLine(docId, 0, posNo, cashier);
			printExEmptyLine(docId);

			printExLine(docId, 5, new Integer(data.getPOSTransactionNumber()).toString());
			printExLine(docId, 23);
			printExEmptyLine(docId);

			printEMVFields(data, docId);
			printExStop(docId);

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data) throws ECardPaymentPrinterException {
		printRTD(data);
	}

	protected void printEMVFields(ICardPaymentPrinter.IEFTPrintableData data, int docId) throws EFiscalPrinterException {
		if (data.getEMV_AID().length() != 0)
			printExLine(docId, 36, TTools.strMax(data.getEMV_AID(), 33));
		if (data.getEMV_TC().length() != 0)
			printExLine(docId, 37, TTools.strMax(data.getEMV_TC(), 35));
		if (data.getEMV_AAC().length() != 0)
			printExLine(docId, 38, TTools.strMax(data.getEMV_AAC(), 35));
		if (data.getEMV_ARQC().length() != 0)
			printExLine(docId, 37, "ARQC: " + TTools.strMax(data.getEMV_ARQC(), 29));
		if (data.getEMV_AID().length() != 0
				|| data.getEMV_TC().length() != 0
				|| data.getEMV_AAC().length() != 0
				|| data.getEMV_ARQC().length() != 0)
			printExEmptyLine(docId);
	}

	/**
	 * Builds the whole slip as text with $c and $l markers and hands it to printInstructions for
	 * wrapping to 35 columns. Labels plus padded values stay within 34 characters; for example
	 * "Kasa:  " is 7 characters plus a 27-wide number.
	 */
	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean copy) throws EPrepaidPrinterException {
		try {
			StringBuilder builder = new StringBuilder();

			builder.append("\n");
			builder.append("$cPOTWIERDZENIE DOŁADOWANIA\n");
			builder.append(String.format("$c%s NR:\n", copy ? "KOPIA" : "ORYGINAŁ"));
			builder.append("$c" + TTools.strMax(data.getHashCode(), 33) + "\n");
			builder.append(" \n");
			builder.append(String.format("Kasa:  %27d\n", data.getPOSNumber()));
			builder.append(String.format("Kasjer:%27s\n", TTools.strMax(convertPl(data.getCashierName()), 27)));
			// %1$tF %1$tT formats the same argument twice, as date then time.
			builder.append(String.format("Data trans.:   %1$tF %1$tT\n", data.getDateTimeCurrent()));
			if (data.getDateTimeExpiration() != null)
				builder.append(String.format("Data ważności: %tF\n", data.getDateTimeExpiration()));
			if (data.getTID().length() != 0)
				builder.append(String.format("TID: %29s\n", TTools.strMax(data.getTID(), 29)));
			if (data.getSerialNo().length() != 0)
				builder.append(String.format("SN:  %29s\n", TTools.strMax(data.getSerialNo(), 29)));
			builder.append(String.format("Wartość PLN: %21s\n", data.getValue().toStringFormatted("0.00")));
			if (data.getCode().length() != 0)
				builder.append(String.format("\nTELEKOD: %24s", TTools.strMax(data.getCode(), 24)));
			builder.append("$l");
			builder.append(data.getInstructions());

			printInstructions(builder.toString(), 35);
		} catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}

	}

	/**
	 * The hash code is split across two line-2 entries. For a 20-character code, the first shows
	 * characters 0–14 and the second shows the remaining 5; the second part is not truncated.
	 */
	@Override
	public void printBill(IBillPrintableData data, boolean copy) throws EPrepaidPrinterException {
		try {
			int docId = 22;
			printExStart(docId, 1);
			String posNo = String.valueOf(data.getPOSNumber());
			String cashier = TTools.strMax(convertPl(data.getCashierName()), 7);
			printExLine(docId, 0, posNo, cashier);

			printExLine(docId, 2, TTools.strMax(data.getHashCode(), 15) + "\n");
			if (data.getHashCode().length() > 15)
				printExLine(docId, 2, data.getHashCode().substring(15) + "\n");
			if (data.getTID().length() != 0)
				printExLine(docId, 3, TTools.strMax(data.getTID(), 8), TTools.strMax(data.getUID(), 16));
			printExLine(docId, 5, TTools.strMax(convertPl(data.getProductName()), 19));
			printExLine(docId, 6, TTools.strMax(convertPl(data.getBillerName()), 35));
			printExLine(docId, 10, String.format("%22s", data.getValOriginalAmount().toStringFormatted("0.00")));
			if (!data.getValCommission().isZero())
				printExLine(docId, 15, String.format("%18s", data.getValCommission().toStringFormatted("0.00")));
			if (!data.getValInterest().isZero())
				printExLine(docId, 15, String.format("%18s", data.getValInterest().toStringFormatted("(odsetki) 0.00")));
			printExLine(docId, 16, String.format("%18s", data.getValTotal().toStringFormatted("0.00")));
			printExLine(docId, copy ? 30 : 29);
			if (data.getDateInvoicePayment() != null)
				printExLine(docId, 37, convertPl(String.format("Termin płatn: %-21tF\n", data.getDateInvoicePayment())));

			printExLine(docId, 37, TTools.strMax(data.getProductBarcode(), 35));
			printExStop(docId);

			// Marketing notices are printed as a separate document, after printExStop has closed
			// the bill document.
			printInstructions(data.getMarketingNotices(), 35);
		} catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException("Błąd podczas wydruku potwierdzenia", e);
		}

	}

	/**
	 * Replacing "$l" with "\n$l\n" puts each marker on its own line before wrapping, so
	 * wrapWordsToStrings never merges it into text. If wrapping yields no lines, no document is
	 * started, so nothing needs stopping.
	 */
	private void printInstructions(String text, int width) throws EFiscalPrinterException {
		int docId = 22;

		String[] lines = TTools.wrapWordsToStrings(convertPl(text).replace("$l", "\n$l\n"), width);

		if (lines.length == 0)
			return;

		printExStart(docId, 2);
		for (String line : lines)
			printExLine(docId, 37, convertPrepaidInstrLine(line, width));
		printExStop(docId);
	}

	@Override
	public void cashOut(IFPOperator operator, String name, INumber number, String code, String note) throws EFiscalPrinterException {
		printExStart(29, 1);
		printExEmptyLine(29);
		printExLine(29, 14, number.toStringFormatted("0.00"));
		printExEmptyLine(29);
		printExLine(29, 16, "");
		printExEmptyLine(29);
		printExEmptyLine(29);
		printExLine(29, 17, "");
		printExLine(29, 18, "");
		printExStop(29);
	}

	/**
	 * The report command carries the device date with the year taken modulo 2000, so years
	 * 2000–2099 become two digits. A clock-correction failure afterwards is only logged, because
	 * the report has already been accepted.
	 */
	@Override
	public void printDailyReport() throws EFiscalPrinterException {
		openConnection();

		IDateTime dateTime = getDeviceDateTime();
		String cmd = String.format("\u001BP1;%d;%d;%d#r", dateTime.getYear() % 2000, dateTime.getMonth(), dateTime.getDay());

		sendAndCheckDailyReport(calculateChecksum(cmd));

		try {
			correctPrinterClock(true);
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, "Nie powiodła się korekta czasu na drukarce. " + e.getMessage());
		}
	}

	/**
	 * Tries at most twice. Each attempt sends the command, waits 100 ms, waits up to the long
	 * timeout for DLE, restores the caller's port timeout, then polls with ENQ until some byte
	 * arrives. A serial-port exception becomes an IO_ERROR.
	 */
	private void sendAndCheckDailyReport(String command) throws EFiscalPrinterException {
		int byteReceived;
		int irx = 0;
		int errNo = 0;
		long ts = System.currentTimeMillis();
		int portTimeout = port.getTimeout();

		for (int i = 0; i < 2; i++) {
			sendOnly(command);

			TTools.sleep(100);

			port.setTimeout((int) TIMEOUT_MS_WAIT_FOR_DAILY_REPORT);
			checkDLE();
			port.setTimeout(portTimeout);

			try {
				// poll with ENQ until the printer answers, skipping DC1 bytes
				do {
					debugIt("PC:", "<ENQ>", 0);
					port.put((byte) 5, true);
					irx = port.get();

					while (irx == 17)
						irx = port.get();
					byteReceived = port.bytesReceived();

					// While the printer stays silent, polling continues indefinitely. The busy
					// message is shown only if the DLE check also fails and more than 30 s have
					// passed since the start or since the last message; ts is then reset.
					if (byteReceived == 0) {
						debugIt("DF:", "(drukarka nie odpowiada)", 0);
						if (!checkDLE() && System.currentTimeMillis() > ts + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT) {
							debugIt("PC:", "(okienko DRUKARKA ZAJĘTA RAPORTEM)", 0);
							errorMessageListener.showErrorMessage("Drukarka jest zajęta wykonywaniem raportu fiskalnego."
									+ " Poczekaj chwilę i naciśnij \"OK\"");
							ts = System.currentTimeMillis();
						}
					}
				} while (byteReceived == 0);
			} catch (ESerialPortException e) {
				throw new EFiscalPrinterException("Drukarka nie odpowiada",
						getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
			}

			// Bit 2 (value 4) of the status byte means the command was accepted. For example,
			// 0b100 returns at once, while 0b1 goes on to read the error number.
			boolean printerCMD = ((irx & (1 << 2)) != 0);

			debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(irx, 2), printerCMD), 0);
			if (printerCMD)
				return;

			errNo = readErrorNo();
			// Error numbers 2 and 4 allow another attempt. Any other number throws immediately,
			// and 0 gets its own message because the status reported an error without a code.
			switch (errNo) {
				case 2:
				case 4:
					break;
				default:
					if (errNo == 0)
						throw new EFiscalPrinterException("Drukarka zgłasza błąd, lecz kod błędu to 0",
								getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo));
					throw new EFiscalPrinterException("Błąd komunikacji z drukarką",
							getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo));
			}
		}
		// Reached after both attempts ended with error 2 or 4, so the last of those codes is
		// reported.
		if (errNo != 0)
			throw new EFiscalPrinterException("Błąd komunikacji z drukarką",
					getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo));
		throw new EFiscalPrinterException("Błąd komunikacji z drukarką",
				getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
	}
}
