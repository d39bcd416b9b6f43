package pl.com.galnolix.fiscalprinter;

import java.util.GregorianCalendar;
import java.util.logging.Level;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

    protected IFPOperator operatorLogOn;
    protected String ecrNumberLogOn;

    /**
     * Lines are numbered from 1 across all currencies: the default currency comes first (only the
     * first such entry, because of the break), then every other currency in list order. Zero
     * amounts are skipped and do not use a number.
     */
    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef customShiftReport) throws EFiscalPrinterException {
	try {
	    printExStart(5, 0);
	    printExLine(5, 0, convertPl(TTools.strMax(formatCashierName(customShiftReport.getOperator()), 8)));
	    int nLine = 1;
	    for (IFPPayment payment : customShiftReport.getPaymentInfo()) {
		if (payment.isDefaultCurrency()) {
		    if (!payment.getCashInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.GOTOWKA"), payment.getCashInCurrency());
		    }
		    if (!payment.getCardInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.KARTY"), payment.getCardInCurrency());
		    }
		    if (!payment.getCheckInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.CZEKI"), payment.getCheckInCurrency());
		    }
		    if (!payment.getCouponInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.BONY"), payment.getCouponInCurrency());
		    }
		    if (!payment.getResidualInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.INNE"), payment.getResidualInCurrency());
		    }
		    break;
		}
	    }
	    for (IFPPayment payment : customShiftReport.getPaymentInfo()) {
		if (!payment.isDefaultCurrency()) {
		    if (!payment.getCashInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.GOTOWKA"), payment.getCashInCurrency());
		    }
		    if (!payment.getCardInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.KARTY"), payment.getCardInCurrency());
		    }
		    if (!payment.getCheckInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.CZEKI"), payment.getCheckInCurrency());
		    }
		    if (!payment.getCouponInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.BONY"), payment.getCouponInCurrency());
		    }
		    if (!payment.getResidualInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.INNE"), payment.getResidualInCurrency());
		    }
		}
	    }

	} finally {
	    // The block is closed in finally so the printer does not stay in the started mode when a
	    // line fails.
	    printExStop(5);
	}
    }

    /**
     * Each entry takes two printer lines: line 1 has the two-digit number, currency (max 3 chars)
     * and type name (max 12); line 2 has the amount, cut to 15 chars.
     */
    private void printCashStatusLine(int n, String currencyCode, String paymentType, INumber amountInCurrency) throws EFiscalPrinterException {
	String sLine1 = String.format("%02d", n);
	printExLine(5, 1, new String[]{
		    sLine1,
		    convertPl(TTools.strMax(currencyCode, 3)),
		    convertPl(TTools.strMax(paymentType, 12)),
		    ""
		});
	printExLine(5, 2, new String[]{
		    "",
		    TTools.strMax(amountInCurrency.toStringFormatted("0.00"), 15)
		});
    }

    protected void printExLine(int tillNo, int line, String text) throws EFiscalPrinterException {
	printExLine(tillNo, line, new String[]{text});
    }

    /**
     * Each field ends with a carriage return; the till and line numbers select the printer's
     * template line, so the order of fields must match that template.
     */
    protected void printExLine(int tillNo, int line, String[] text) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP%d;%d$w", tillNo, line);
	for (String s : text) {
	    cmd += s;
	    cmd += "\r";
	}
	sendOnly(calculateChecksum(cmd));
    }

    /**
     * Line number 255 is used for the empty-line variant of the same command.
     */
    protected void printExEmptyLine(int tillNo) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP%d;255$w", tillNo);
	sendOnly(calculateChecksum(cmd));
    }

    protected void printExStart(int tillNo, int commandType) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP0;%d;%d$w", tillNo, commandType);
	sendOnly(calculateChecksum(cmd));
    }

    /**
     * Only the closing command of an ex-print block is checked, and only once, so errors from the
     * preceding unchecked lines are reported here.
     */
    protected void printExStop(int tillNo) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP1;%d;0;0$w", tillNo);
	sendAndCheckOnlyOnce(calculateChecksum(cmd));
    }

    protected void printEFTHeader(int tillNo, ICardPaymentPrinter.IEFTPrintableData eftPrintableData) throws EFiscalPrinterException {

	String strPOSNumber = ((Integer) eftPrintableData.getPOSNumber()).toString();
	String strCashierName = TTools.strMax( convertPl(eftPrintableData.getPOSCashierName()), 7);
	printExLine(tillNo, 0, new String[]{
		    strPOSNumber,
		    strCashierName
		});

	String strTransactionNumber = ((Integer) eftPrintableData.getTransactionNumber()).toString();
	printExLine(tillNo, 2, strTransactionNumber);

	printExLine(tillNo, 4, new String[]{
		    eftPrintableData.getCardAcceptorTerminalIdentification(),
		    eftPrintableData.getCardAcceptorIdentificationCodeMID()
		});

	printExEmptyLine(tillNo);

	String strPOSTransactionNumber = ((Integer) eftPrintableData.getPOSTransactionNumber()).toString();
	printExLine(tillNo, 5, strPOSTransactionNumber);

	printExLine(tillNo, 8, eftPrintableData.getCardName());

	// Only the last two digits of the year are printed; a year ending in 00 is treated as unknown
	// and both fields become "**".
	String year = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
	String month = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.MONTH) + 1);

	if (year.equals("00")) {
	    month = "**";
	    year = "**";
	}
	String s = eftPrintableData.getPrimaryAccountNumber_Receipt() + "(" + eftPrintableData.getCardDataInputModeIndicator() + ")";
	printExLine(tillNo, 9, new String[]{
		    s,
		    month,
		    year
		});

	printExEmptyLine(tillNo);

	// The transaction amount is in hundredths; dividing by 100 with scale 2 turns 12345 into
	// 123.45.
	INumber amount = TNumbersFactory.createNumber(eftPrintableData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
	// Transaction type "R" prints the amount on line 11, every other type on line 10.
	printExLine(tillNo, eftPrintableData.getTransactionType().equals("R") ? 11 : 10, amount.toStringFormatted("0.00"));

	// With a cashback, line 16 holds amount plus cashback, e.g. 123.45 + 50.00 = 173.45. The
	// reference code is printed in both branches.
	if (!eftPrintableData.getCashbackAmountAuthorized().isZero()) {
	    printExLine(tillNo, 12, eftPrintableData.getCashbackAmountAuthorized().toStringFormatted("0.00"));
	    if ((eftPrintableData.getReferenceCode() != null) && eftPrintableData.getReferenceCode().length() > 0) {
		printExLine(tillNo, 14, "Kod ref.: " + eftPrintableData.getReferenceCode());
	    }
	    printExLine(tillNo, 16, eftPrintableData.getCashbackAmountAuthorized().add(amount).toStringFormatted("0.00"));
	} else {
	    if ((eftPrintableData.getReferenceCode() != null) && eftPrintableData.getReferenceCode().length() > 0) {
		printExLine(tillNo, 14, "Kod ref.: " + eftPrintableData.getReferenceCode());
	    }
	}

	// getApprovalCode must not return null here, since it is not checked before length().
	if (eftPrintableData.getApprovalCode().length() > 0) {
	    printExLine(tillNo, 17, eftPrintableData.getApprovalCode());
	}

	printExEmptyLine(tillNo);
    }

    /**
     * Every line of this receipt uses template line 0 with an empty first field and a 26-character
     * second field, so literal texts are padded to exactly 26 characters.
     */
    protected void printEFTHeaderDCC(int tillNo, ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean bVoid) throws EFiscalPrinterException {

	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("POS ID:", String.valueOf(eftPrintableData.getPOSNumber()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Cashier:", convertPl(eftPrintableData.getPOSCashierName()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Slip number:", String.valueOf(eftPrintableData.getTransactionNumber()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Tran. number:", String.valueOf(eftPrintableData.getPOSTransactionNumber()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("TID:", eftPrintableData.getCardAcceptorTerminalIdentification())
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("MID:", eftPrintableData.getCardAcceptorIdentificationCodeMID())
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Card:", TTools.strMax(eftPrintableData.getCardName(), 26))
		});
	String year = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
	String month = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.MONTH) + 1);
	if (year.equals("00")) {
	    month = "**";
	    year = "**";
	}
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Valid to:", String.format("%s/%s", month, year))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("", eftPrintableData.getPrimaryAccountNumber_Receipt() + " (" + eftPrintableData.getCardDataInputModeIndicator() + ")")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});

	if (bVoid) {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("    TRANSACTION VOIDED    ")
		    });
	} else if (eftPrintableData.getTransactionType().compareTo("R") == 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("          REFUND          ")
		    });
	} else {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("           SALE           ")
		    });
	}

	INumber amount = TNumbersFactory.createNumber(eftPrintableData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
	// Refunds print label and amount on one line; other types put the amount on its own line below
	// the label.
	if (!eftPrintableData.getTransactionType().equals("R")) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Transaction Amount:", "")
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("", amount.toStringFormatted("0.00") + " PLN")
		    });
	} else {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Refund:", amount.toStringFormatted("0.00") + " PLN")
		    });
	}

	if (!eftPrintableData.getCashbackAmountAuthorized().isZero()) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Cashback:", eftPrintableData.getCashbackAmountAuthorized().toStringFormatted("0.00"))
		    });
	}

	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Exchange Rate*:", "")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("1 PLN =", eftPrintableData.getDCC_ConversionRate().toStringFormatted("0.0000") + " " + eftPrintableData.getDCC_CurrencyShortcut())
		});
	if (!eftPrintableData.getDCC_ConversionCommision().isZero()) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Commision:", eftPrintableData.getDCC_ConversionCommision().toStringFormatted("0.00"))
		    });
	}
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Fee/Mark-Up:", eftPrintableData.getDCC_ConversionMarkUp() + "%")
		});

	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});

	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl("      Final amount in     ")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl("   transaction currency   ")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl(TTools.strCenter(
			    eftPrintableData.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + eftPrintableData.getDCC_CurrencyShortcut(),
			    26, ' '))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});

	if ((eftPrintableData.getDCC_Service() != null) && eftPrintableData.getDCC_Service().length() > 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("* This currency conversion", "")
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("    and exchange rate is  ", "")
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("         provided by:     ", "")
		    });
	    for (String s : TTools.wrapWordsToStrings(convertPl(eftPrintableData.getDCC_Service()), 26)) {
		printExLine(tillNo, 0, new String[]{
			    "",
			    TTools.strCenter(s, 26, ' ')
			});
	    }
	}

	if (!bVoid) {
	    printExLine(tillNo, 0, new String[]{
			"",
			""
		    });
	    String eftDCC_Statement = new String();

	    if ((eftPrintableData.getDCC_Statement() != null) && eftPrintableData.getDCC_Statement().length() > 0) {
		// A literal backslash followed by n in the configured statement becomes a real newline
		// before wrapping to 26 columns.
		eftDCC_Statement = eftPrintableData.getDCC_Statement().replace("\\n", "\n");
	    } else {
		// Without a configured statement this fixed English text is printed.
		eftDCC_Statement = "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
	    }

	    for (String statementLine : TTools.wrapWordsToStrings(eftDCC_Statement, 26)) {
		printExLine(tillNo, 0, new String[]{"", statementLine});
	    }

	    printExLine(tillNo, 0, new String[]{
			"",
			""
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl(" Please charge my account ")
		    });
	}

    }

    /**
     * EMV fields must be non-null; only empty ones are skipped.
     */
    protected void printEFTFooterDCC(int tillNo, ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean bDuplicate) throws EFiscalPrinterException {
	if (eftPrintableData.getEMV_AID().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("AID:", eftPrintableData.getEMV_AID())
		    });
	}
	if (eftPrintableData.getEMV_TC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("TC:", eftPrintableData.getEMV_TC())
		    });
	}
	if (eftPrintableData.getEMV_ATC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("ATC:", eftPrintableData.getEMV_ATC())
		    });
	}
	if (eftPrintableData.getEMV_AAC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("AAC:", eftPrintableData.getEMV_AAC())
		    });
	}
	if (eftPrintableData.getEMV_ARQC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("ARQC:", eftPrintableData.getEMV_ARQC())
		    });
	}

	if (eftPrintableData.getApprovalCode().length() > 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Auth. code:", eftPrintableData.getApprovalCode())
		    });
	}

	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Date:", String.format("%1$tF %1$tT", eftPrintableData.getDateTimeTransaction()))
		});

	if (bDuplicate) {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("     CARDHOLDER COPY      ")
		    });
	} else {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("         ORIGINAL         ")
		    });
	}
	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl("   Please retain receipt  ")
		});

    }

    /**
     * Right-aligns the value in 26 columns with the label padded or cut to fill the rest, e.g.
     * "TID:" plus an 8-char value gives 18 label columns. A value over 26 characters drops the
     * label and is cut to 26.
     */
    private String prepareLine(String label, String value) {
	String result;
	if (value.length() > 26) {
	    result = TTools.strMax(value, 26);
	} else {
	    result = TTools.strMinMax(label, 26 - value.length(), 26 - value.length(), ' ') + value;
	}
	return convertPl(result);
    }

    @Override
    protected void setPrinterRTC(GregorianCalendar dateTime) throws EFiscalPrinterException {
	String sLoginLogout = "";
	if (ecrNumberLogOn != null && operatorLogOn != null) {
	    sLoginLogout = String.format("%s\r%s\r",
		    TTools.strMax(ecrNumberLogOn, 8),
		    TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)
	    );
	}
	// Date and time go out as two-digit fields yy;mm;dd;HH;MM;SS.
	String cmd = String.format("\u001bP%1$ty;%1$tm;%1$td;%1$tH;%1$tM;%1$tS$c", dateTime);
	// Po kazdej zmianie czasu wpisujemy nowy wiersz logowania kasjera
	if (!cfgPrintCashierLogins) {
	    cmd += sLoginLogout;
	}
	// Unlike the print lines, the clock change is checked, so a failure throws before the journal
	// entry is written.
	sendAndCheck(calculateChecksum(cmd));
	locEventJournal.logEvent(Level.INFO, Messages.getInstance().getString("TFiscalPrinterThermal102.Skorygowano_czas_na_drukarce_fiskalnej"));
    }

    /**
     * Checksum is the XOR of every byte after the two-byte ESC P introducer, starting from -1 and
     * masked to one byte, then appended as two hex digits and closed with ESC backslash. Example:
     * a body of a single byte 0x41 gives 0xFF ^ 0x41 = 0xBE, so "BE" is appended. Any command
     * built by hand must go through here or the printer will reject it.
     */
    protected String calculateChecksum(String cmd) {
	int crc = -1;
	byte[] bb = TTools.strLSBBytes(cmd);
	for (int i = 2; i < bb.length; i++) {
	    byte b = bb[i];
	    crc ^= b;
	}
	crc &= 0xff;
	return String.format("%s%02X\u001b\\", cmd, crc);
    }

    /**
     * Write only, with no status check; errors reported by the printer surface only on a later
     * checked command such as printExStop.
     */
    protected void sendOnly(String cmd) throws EFiscalPrinterException {
	openConnection();
	checkDLE();
	debugIt("PC:", cmd, 0);
	try {
	    port.write(cmd, true);
	} catch (ESerialPortException ex) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wyslania_znakow_na_port"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
	}
    }

    /**
     * The port timeout is swapped only for this call and restored in finally, even when
     * sendAndCheck throws.
     */
    protected void sendAndCheck(String cmd, int timeout) throws EFiscalPrinterException {
	openConnection();
	int tmo = port.getTimeout();
	try {
	    port.setTimeout(timeout);
	    sendAndCheck(cmd);
	} finally {
	    port.setTimeout(tmo);
	}
    }

    /**
     * Sends the command up to twice, polling status with ENQ after each send; returns only when
     * status bit 2 (value 4) is set. Every other way out is an exception, so callers never see a
     * silent failure.
     */
    protected void sendAndCheck(String cmd) throws EFiscalPrinterException {
	int errorNo = 0;
	boolean enquiryStatus;
	for (int i = 0; i < 2; i++) {
	    sendOnly(cmd);
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException ex) {
	    }
	    //
	    // Sprawdzamy odpowiedz na komende
	    //
	    checkDLE();
	    // recovery loop
	    int j = 0;
	    loop:
	    while (j < 2) { // raw retry
		byte b = 0;
		try {
		    debugIt("PC:", "<ENQ>", 0);
		    port.put((byte) 5, true);
		    while ((b = port.get()) == 17) ;
		    // No byte at all means the printer did not answer; a true result from checkDLE allows
		    // another ENQ (at most two), otherwise the whole command is resent by the outer loop.
		    if (port.bytesReceived() == 0) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
			if (checkDLE()) {
			    j++;
			    continue loop;
			}
			break loop;
		    }
		} catch (ESerialPortException ex) {

		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		}
		// Bit 2 of the status byte means the last command was executed without error.
		enquiryStatus = (b & 4) != 0;
		debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(b, 2), enquiryStatus), 0);
		if ((b & 4) != 0) { // komenda wykonana bez bledu
		    return;
		}
		errorNo = readErrorNo();
		// Error numbers 2 and 4 end this poll and let the outer loop resend the same command once
		// more; any other non-zero error is final.
		if (errorNo == 2 || errorNo == 4) {
		    break;
		} else if (errorNo != 0) {
		    try {
			// The command built here is sent before throwing and its own failure is ignored, so
			// the original error number is the one reported.
			sendOnly(calculateChecksum("\u001bP0$e"));
		    } catch (EFiscalPrinterException ex) {
		    }
		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		}
		break;
	    }
	}
	// Reached only after both sends failed: a kept error number is reported as a transaction
	// error, otherwise as an I/O error from no response.
	if (errorNo != 0) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
	}
	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }

    /**
     * Same protocol as sendAndCheck but without the 100 ms pause before ENQ; changes to one retry
     * rule should be mirrored in the other.
     */
    protected void sendAndCheckWithoutSleep(String cmd) throws EFiscalPrinterException {
	int errorNo = 0;
	boolean enquiryStatus;
	for (int i = 0; i < 2; i++) {
	    sendOnly(cmd);
	    //
	    // Sprawdzamy odpowiedz na komende
	    //
	    checkDLE();
	    // recovery loop
	    int j = 0;
	    loop:
	    while (j < 2) { // raw retry
		byte b = 0;
		try {
		    debugIt("PC:", "<ENQ>", 0);
		    port.put((byte) 5, true);
		    while ((b = port.get()) == 17) ;
		    if (port.bytesReceived() == 0) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
			if (checkDLE()) {
			    j++;
			    continue loop;
			}
			break loop;
		    }
		} catch (ESerialPortException ex) {

		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		}
		enquiryStatus = (b & 4) != 0;
		debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(b, 2), enquiryStatus), 0);
		if ((b & 4) != 0) { // komenda wykonana bez bledu
		    return;
		}
		errorNo = readErrorNo();
		if (errorNo == 2 || errorNo == 4) {
		    break;
		} else if (errorNo != 0) {
		    try {
			sendOnly(calculateChecksum("\u001bP0$e"));
		    } catch (EFiscalPrinterException ex) {
		    }
		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		}
		break;
	    }
	}
	if (errorNo != 0) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
	}
	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }
}
