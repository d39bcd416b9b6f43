/*
 * Sends printer commands over a serial link to a thermal fiscal printer. It builds the receipt
 * trailer lines, confirmation slips for card payments, prepaid top-ups and bill payments, a
 * cash-out slip, the daily report and a VAT invoice. Most slips follow one pattern: printExStart
 * opens a numbered printout, printExLine calls fill it, and printExStop closes it, all using
 * helpers inherited from TFiscalPrinterThermal201. Failures of extra receipt lines are only logged
 * to the event journal so the receipt still finishes, while slip failures are rethrown as the card
 * or prepaid exception types the callers expect. The daily report works on the serial port
 * directly, polling for status with ENQ bytes and retrying once, then correcting the printer
 * clock.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The parent supplies the protocol helpers (sendOnly, calculateChecksum, sendAndCheckOnlyOnce,
 * printEx*, convertPl), the port, the event journal and the cfg* flags used below, so any method
 * not overridden here keeps the parent's behaviour.
 */
public class TFiscalPrinterThermal202 extends TFiscalPrinterThermal201 implements IFiscalPrinter {

    /**
     * Equals 30000 ms. It is the span the daily-report poll tolerates a silent printer before
     * showing the "printer busy" dialog, measured from waitStart in sendAndCheckDailyReport.
     */
    private final static long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 30 * 1000;// 30 sekund       

    /**
     * Only delegates to the parent constructor, so configuration parsing and port setup, and any
     * EFiscalPrinterException they raise, come from there.
     */
    public TFiscalPrinterThermal202(
            ISIngleSectionConfigParams cfgParams,
            ISIngleSectionConfigParams cfgTemplate,
            IEventJournal eventJournal,
            ISerialPort serialPort) throws EFiscalPrinterException {

        super(cfgParams, cfgTemplate, eventJournal, serialPort);

    }

    /**
     * Sends an opening command, one line per recognised extra-info entry, an optional
     * total-discount pair, and a closing command, in that order. Each send has its own try/catch,
     * so a failure is logged as a warning and the next step still runs. Only the closing command
     * is sent with sendAndCheckOnlyOnce, which waits for the printer's answer, while the others
     * use sendOnly and do not.
     */
    @Override
    protected void sendAdditionalLines(IFiscalPrinter.IFPTransactionExtInfo[] extInfo) {
        try {
            // This command goes out before any ESC P20 info line, so its send runs first even when
            // extInfo is empty.
            sendOnly(calculateChecksum("\u001bP12$z"));
        } catch (EFiscalPrinterException e1) {
            locEventJournal.logEvent(Level.WARNING,
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_drukowania_linii_platnosci"), //$NON-NLS-1$
                    e1);
            // nie przerywaj wydruku
        }

        for (IFiscalPrinter.IFPTransactionExtInfo info : extInfo) {
            // -1 stands for "no line". Every switch branch either sets an ID of 0 or more or skips
            // the entry with continue.
            int productID = -1;
            // Kept as a separate variable because the NIP branch replaces it with a prefixed
            // version while the other types print getInfo() unchanged.
            String infoText = info.getInfo();
            switch (info.getType()) {
                case CUSTOMER_CARD:
                    productID = 6;
                    break;
                case TRANSACTION_NUMBER:
                    productID = 0;
                    break;
                case LS_POINTS:
                    productID = 1;
                    break;
                case LS_POINTS_TOTAL:
                    productID = 2;
                    break;
                // With the flag false, an info value such as "1234567890" becomes "NIP 1234567890"
                // and is sent with ID 30. With the flag true, the entry is skipped here.
                case NIP_NUMBER:
                    // NIP wydrukuj pod paragonem tylko jesli nie będzie drukowany na linii
                    // identyfikatora kasjera
                    if (!cfgPrintNipNumberOnCashierField) {
                        infoText = String.format("NIP %s", info.getInfo());
                        productID = 30;
                    } else {
                        continue;
                    }
                    break;
                // Any other info type produces nothing on the receipt.
                default:
                    continue;
            }

            try {
                if (productID >= 0) {
                    // The text is cut to 25 characters before formatting. For ID 6 and text "ABC",
                    // the command is ESC + "P20;6$zABC\r", which then goes through
                    // calculateChecksum before it is sent.
                    sendOnly(calculateChecksum(
                            String.format(
                                    "\u001bP20;%d$z%s\r",
                                    productID,
                                    TTools.strMax(infoText, 25))));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                        Level.WARNING,
                        Messages.getInstance().getString(
                                "TFiscalPrinterThermal202.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), //$NON-NLS-1$
                        e);
                // nie przerywaj wydruku
            }
        }

        // Runs only when per-item discounts are not printed and the receipt's totalDiscount is
        // non-zero, so the discount still shows once under the receipt. The label is cut to 40
        // characters and goes with ID 24.
        if (!cfgPrintLineDiscount && !totalDiscount.isZero()) {// wydrukuj rabat w drukarce

            try {
                sendOnly(calculateChecksum(
                        String.format("\u001bP20;%d$z%s\r",
                                24,
                                TTools.strMax(convertPl(Messages.getInstance().getString(
                                        "TFiscalPrinterThermal202.UDZIELONO_RABATU")), 40))));//$NON-NLS-1$

                // The amount is formatted with two decimals, e.g. 12.5 becomes "12.50", and sent
                // with ID 17. A failure in either of the two sends skips whatever remains of the
                // pair.
                sendOnly(calculateChecksum(
                        String.format("\u001bP20;%d$z%s\r",
                                17,
                                totalDiscount.toStringFormatted("0.00"),
                                25)));
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                        Level.WARNING,
                        Messages.getInstance().getString(
                                "TFiscalPrinterThermal202.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), //$NON-NLS-1$
                        e);
                // nie przerywaj wydruku
            }

        }

        // String.format without arguments just returns the literal. Because sendAndCheckOnlyOnce
        // checks the reply, a printer rejection surfaces here, but it is only logged.
        String cmd = String.format("\u001bP28;0$z");
        try {
            sendAndCheckOnlyOnce(calculateChecksum(cmd));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                    Level.WARNING,
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), //$NON-NLS-1$
                    e);
            // nie przerywaj wydruku

        }

    }

    /**
     * RTAS – wydruk potwierdzenia transakcji płatniczej kartą
     * 
     * @param data dane transakcji
     * @param copy false- oryginał, true kopia
     * 
     */
    @Override
    public void printRTAS(
            ICardPaymentPrinter.IEFTPrintableData data,
            boolean copy) throws ECardPaymentPrinterException {

        // The DCC layout is chosen only when both the foreign-currency amount and the conversion
        // rate are present and non-zero. A null or zero value in either one keeps the
        // local-currency layout below.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
                && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTASDCC(data, copy);
            return;
        }

        // Every card, prepaid and bill slip in this class uses printout 22. The numbers given to
        // printExStart and printExLine are passed through to the parent unchanged.
        final int printerID = 22;
        try {
            // Type "R" marks a return to the card, per the comment below, and opens the printout
            // with variant 3, while all other types use 0. Because compareTo is called on the
            // value, a null transaction type throws NullPointerException, which the
            // EFiscalPrinterException catch does not handle.
            if (data.getTransactionType().compareTo("R") == 0)
                printExStart(printerID, 3);
            else
                printExStart(printerID, 0);

            // Prints the terminal, card, amount and approval lines shared with printRTAP,
            // printRTAN and printRTD.
            printEFTHeader(printerID, data);

            if (data.getTransactionType().compareTo("R") == 0) // Zwrot do karty
                printExLine(printerID, 22, new String[] {});
            else
                printExLine(printerID, 21, new String[] {});

            printExEmptyLine(printerID);

            printExEmptyLine(printerID);
            printExLine(printerID, 25, new String[] {});

            printExLine(printerID, 26, new String[] {});
            printExEmptyLine(printerID);

            if (copy) { // Kopia
                printExLine(printerID, 30, new String[] {});
            } else { // Oryginal
                printExLine(printerID, 29, new String[] {});
            }

            // The EMV tags go below the original/copy marker and before printExStop, so they stay
            // inside the same printout.
            printEMVFields(data, printerID);

            printExStop(printerID);
        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause, so callers of the card-payment interface
            // see only ECardPaymentPrinterException.
            throw new ECardPaymentPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }
    }

    /**
     * RTAP – wydruk potwierdzenia transakcji płatniczej kartą
     * 
     * @param data dane transakcji
     * @param copy false- oryginał, true kopia
     * 
     */
    @Override
    public void printRTAP(
            ICardPaymentPrinter.IEFTPrintableData data,
            boolean copy) throws ECardPaymentPrinterException {

        // Same DCC routing rule as printRTAS, but it goes to printRTAPDCC.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
                && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(data, copy);
            return;
        }

        // Uses the same printout 22 as the other card slips.
        final int printerID = 22;

        try {
            // Refund "R" opens with variant 3 and any other type with 0. This mirrors printRTAS.
            if (data.getTransactionType().compareTo("R") == 0)
                printExStart(printerID, 3);
            else
                printExStart(printerID, 0);

            // Shared header with the terminal, card, amount and approval lines.
            printEFTHeader(printerID, data);

            if (data.getTransactionType().compareTo("R") == 0) // Zwrot do karty
                printExLine(printerID, 22, new String[] {});
            else
                printExLine(printerID, 21, new String[] {});

            printExEmptyLine(printerID);

            printExLine(printerID, 24, new String[] {});
            printExEmptyLine(printerID);

            if (copy) { // Kopia
                printExLine(printerID, 30, new String[] {});
            } else { // Oryginal
                printExLine(printerID, 29, new String[] {});
            }

            // EMV tags print after the marker, inside the printout.
            printEMVFields(data, printerID);

            // Closes printout 22, which is only reached when every line above printed without an
            // exception.
            printExStop(printerID);
        } catch (EFiscalPrinterException e) {
            // Wraps the printer error as the card-payment exception and keeps the cause.
            throw new ECardPaymentPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }
    }

    /**
     * RTAN – wydruk potwierdzenia transakcji płatniczej kartą zbliżeniową
     * 
     * @param data dane transakcji
     * @param copy false- oryginał, true kopia
     * 
     */
    @Override
    public void printRTAN(
            ICardPaymentPrinter.IEFTPrintableData data,
            boolean copy) throws ECardPaymentPrinterException {

        // DCC data with a non-zero amount and a non-zero rate sends the call to printRTANDCC.
        // Otherwise the contactless layout below is printed.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
                && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTANDCC(data, copy);
            return;
        }

        // Printout 22, as for the other card slips.
        final int printerID = 22;

        try {
            // Refund "R" uses start variant 3, and any other type uses 0.
            if (data.getTransactionType().compareTo("R") == 0)
                printExStart(printerID, 3);
            else
                printExStart(printerID, 0);

            // Shared header lines from printEFTHeader.
            printEFTHeader(printerID, data);

            if (data.getTransactionType().compareTo("R") == 0) // Zwrot do karty
                printExLine(printerID, 22, new String[] {});
            else
                printExLine(printerID, 21, new String[] {});

            // Free-form authorization text takes precedence over the authorization method. If
            // non-empty text is present, none of the method branches below run.
            if (data.getAuthorizationText() != null && data.getAuthorizationText().length() > 0) {

                printExEmptyLine(printerID);

                String[] lines = TTools.wrapWordsToStrings(
                        data.getAuthorizationText(),
                        34);

                for (String l : lines) {
                    printExLine(
                            printerID,
                            14,
                            convertPl(l));
                }

                printExEmptyLine(printerID);
            } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
                printExEmptyLine(printerID);
                printExEmptyLine(printerID);
                printExLine(printerID, 25, new String[] {});

                printExLine(printerID, 26, new String[] {});
                printExEmptyLine(printerID);
                // The match ignores case, so a card name such as "Visa Debit" selects the VISA
                // label and every other name gets the Paypass label. A null card name would throw
                // NullPointerException.
                if (data.getCardName().toLowerCase().contains("visa")) { //$NON-NLS-1$
                    printExLine(printerID, 14,
                            convertPl("  VISA Contactless             ")); //$NON-NLS-1$
                } else {
                    printExLine(printerID, 14,
                            convertPl("Paypass Contactless            "));
                }
                printExEmptyLine(printerID);
            } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN) {
                printExEmptyLine(printerID);
                printExLine(printerID, 24, new String[] {});
                printExEmptyLine(printerID);
                if (data.getCardName().toLowerCase().contains("visa")) { //$NON-NLS-1$
                    printExLine(printerID, 14,
                            convertPl("  VISA Contactless             ")); //$NON-NLS-1$
                } else {
                    printExLine(printerID, 14,
                            convertPl("Paypass Contactless            "));
                }
                printExEmptyLine(printerID);
            } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN) {
                printExEmptyLine(printerID);
                printExLine(printerID, 14, convertPl(" Podpis niewymagany            "));
                printExEmptyLine(printerID);
                if (data.getCardName().toLowerCase().contains("visa")) { //$NON-NLS-1$
                    printExLine(printerID, 14,
                            convertPl("  VISA Contactless             ")); //$NON-NLS-1$
                } else {
                    printExLine(printerID, 14,
                            convertPl("Paypass Contactless            "));
                }
                printExEmptyLine(printerID);
            }

            if (copy) { // Kopia
                printExLine(printerID, 30, new String[] {});
            } else { // Oryginal
                printExLine(printerID, 29, new String[] {});
            }

            // EMV tags, then the stop.
            printEMVFields(data, printerID);

            printExStop(printerID);
        } catch (EFiscalPrinterException e) {
            // Any printer error becomes ECardPaymentPrinterException, with the cause kept.
            throw new ECardPaymentPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }
    }

    /**
     * RTD – wydruk potwierdzenia transakcji
     * 
     * @param data dane transakcji
     * @param copy false- oryginał, true kopia
     * 
     */
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
        // DCC data with a non-zero amount and a non-zero rate is printed by printRTADDCC.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
                && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, copy);
            return;
        }

        // Printout 22, as for the other card slips.
        final int printerID = 22;

        try {
            // Variant 4 is used here and in printRTE, whatever the transaction type. No "R" test
            // is made.
            printExStart(printerID, 4);

            printEFTHeader(printerID, data);

            printExLine(printerID, 23, new String[] {});
            printExEmptyLine(printerID);

            if (copy) { // Kopia
                printExLine(printerID, 30, new String[] {});
            } else { // Oryginal
                printExLine(printerID, 29, new String[] {});
            }

            // EMV tags, then the stop.
            printEMVFields(data, printerID);

            printExStop(printerID);
        } catch (EFiscalPrinterException e) {
            // Printer errors are rethrown as ECardPaymentPrinterException, with the cause kept.
            throw new ECardPaymentPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }

    }

    /**
     * RTE – wydruk potwierdzenia transakcji bez nagłówka z danymi karty
     * 
     * @param data dane transakcji
     * @param copy false- oryginał, true kopia
     * 
     */
    @Override
    public void printRTE(
            ICardPaymentPrinter.IEFTPrintableData data,
            boolean copy) throws ECardPaymentPrinterException {

        // The DCC case goes to the same printRTADDCC as printRTD, so a DCC RTE slip prints with
        // that layout.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
                && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, copy);
            return;
        }

        final int printerID = 22;

        try {
            // Same variant 4 as printRTD. Only the header differs.
            printExStart(printerID, 4);
            // Instead of printEFTHeader, only the POS and cashier line (0) and the POS transaction
            // line (5) are printed, so no card number, expiry, amount or approval code appear.
            String sn = (new Integer(data.getPOSNumber())).toString();

            // The cashier name is Polish-converted first and then cut to 7 characters, e.g.
            // "Kowalska" becomes "Kowalsk". This is the same limit printEFTHeader uses.
            String sc = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
            printExLine(printerID, 0, new String[] { sn, sc });

            printExEmptyLine(printerID);
            printExLine(
                    printerID,
                    5,
                    (new Integer(data.getPOSTransactionNumber())).toString());
            printExLine(printerID, 23, new String[] {});
            printExEmptyLine(printerID);

            if (copy) { // Kopia
                printExLine(printerID, 30, new String[] {});
            } else { // Oryginal
                printExLine(printerID, 29, new String[] {});
            }

            // EMV tags close the slip before printExStop.
            printEMVFields(data, printerID);

            printExStop(printerID);
        } catch (EFiscalPrinterException e) {
            // Printer errors are wrapped as the card-payment exception, with the cause kept.
            throw new ECardPaymentPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }
    }

    /**
     * RTC – drukowane tak samo jak RTD
     * 
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
        // Delegates everything, including the DCC check, so RTC and RTD slips are identical.
        printRTD(data, copy);
    }

    /**
     * Nagłówek potwierdzenia transakcji kartą
     * 
     * @param printerID - identyfikator wydruku
     * @param data      - dane dla danej płatności w terminalu
     * 
     */
    @Override
    protected void printEFTHeader(int printerID, ICardPaymentPrinter.IEFTPrintableData data)
            throws EFiscalPrinterException {
        // The lines print in a fixed order: POS and cashier (0), terminal transaction number (2),
        // terminal and merchant IDs (4), blank, POS transaction number (5), card name (8), card
        // number and expiry (9), optional reference and service lines (14), blank, amount,
        // optional cashback, optional approval code, blank.
        String sn = (new Integer(data.getPOSNumber())).toString();

        // The name is converted to the printer's Polish characters before it is cut to 7
        // characters, so the limit counts converted characters.
        String sc = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
        printExLine(
                printerID,
                0, new String[] { sn, sc });
        printExLine(
                printerID,
                2,
                (new Integer(
                        data.getTransactionNumber())).toString());
        printExLine(
                printerID,
                4,
                new String[] { data.getCardAcceptorTerminalIdentification(),
                        data.getCardAcceptorIdentificationCodeMID() });
        printExEmptyLine(printerID);
        printExLine(
                printerID,
                5,
                (new Integer(data.getPOSTransactionNumber())).toString());
        printExLine(printerID, 8, data.getCardName());

        // Keeps the last two digits of the year, e.g. 2027 % 100 = 27 gives "27", and 2005 gives
        // "05" through the %02d padding.
        String expyear = String.format(
                "%02d",
                data.getDateExpiration().get(Calendar.YEAR) % 100); //$NON-NLS-1$
        // Calendar.MONTH counts from 0, so the +1 turns March (2) into "03".
        String expmonth = String.format(
                "%02d",
                data.getDateExpiration().get(Calendar.MONTH) + 1); //$NON-NLS-1$
        // A two-digit year of "00", e.g. from the year 2000, hides both fields as "**".
        if (expyear.equals("00")) {
            expmonth = "**"; //$NON-NLS-1$
            expyear = "**"; //$NON-NLS-1$
        }

        String stp = data.getPrimaryAccountNumber_Receipt() + "(" + data.getCardDataInputModeIndicator() + ")";
        printExLine(
                printerID,
                9,
                new String[] { stp, expmonth, expyear });

        // Optional. It is printed only when the reference code is non-null and non-empty, and the
        // same rule applies to the service line below.
        if (data.getReferenceCode() != null && data.getReferenceCode().length() > 0) {
            printExLine(
                    printerID,
                    14,
                    "Kod ref.: " +
                            data.getReferenceCode());
        }

        if (data.getService() != null && data.getService().length() > 0) {
            printExLine(
                    printerID,
                    14,
                    "Operator: " +
                            data.getService());
        }

        printExEmptyLine(printerID);
        // The transaction amount is in minor units and is divided by 100 to two decimals, e.g.
        // 12345 becomes 123.45.
        INumber n = TNumbersFactory.createNumber(
                data.getAmountTransaction()).divideStd(
                        TNumbersFactory.createNumber(100),
                        2);
        printExLine(printerID,
                data.getTransactionType().equals("R") ? 11 : 10, //$NON-NLS-1$
                n.toStringFormatted("0.00")); //$NON-NLS-1$

        // pokaż cashback
        if (!data.getCashbackAmountAuthorized().isZero()) {
            printExLine(printerID, 12, data.getCashbackAmountAuthorized().toStringFormatted("0.00"));
            printExLine(printerID, 16, data.getCashbackAmountAuthorized().add(n).toStringFormatted("0.00"));
        }

        // Printed only when non-empty. A null approval code would throw NullPointerException.
        if (data.getApprovalCode().length() > 0) {
            printExLine(
                    printerID,
                    17, data.getApprovalCode());
        }

        printExEmptyLine(printerID);
    }

    /**
     * Prints each non-empty EMV tag on its own line, cut to fit the slip. A single trailing blank
     * line follows only when at least one tag was printed.
     */
    protected void printEMVFields(ICardPaymentPrinter.IEFTPrintableData data, int printerID)
            throws EFiscalPrinterException {

        // The AID is cut to 33 characters. TC, AAC and ATC are cut to 35.
        if (data.getEMV_AID().length() != 0) {
            printExLine(printerID, 36, TTools.strMax(data.getEMV_AID(), 33));
        }
        if (data.getEMV_TC().length() != 0) {
            printExLine(printerID, 37, TTools.strMax(data.getEMV_TC(), 35));
        }
        if (data.getEMV_AAC().length() != 0) {
            printExLine(printerID, 38, TTools.strMax(data.getEMV_AAC(), 35));
        }

        if (data.getEMV_ARQC().length() != 0) {
            // The ARQC value is cut to 29 characters so that, with the 6-character "ARQC: "
            // prefix, the line is 35 characters long.
            printExLine(printerID, 37, "ARQC: " + TTools.strMax(data.getEMV_ARQC(), 29));
        }

        if (data.getEMV_ATC().length() != 0) {
            printExLine(printerID, 40, TTools.strMax(data.getEMV_ATC(), 35));
        }

        // This test covers the same five tags as the ifs above, so an all-empty record leaves no
        // blank line.
        if (data.getEMV_AID().length() != 0 ||
                data.getEMV_TC().length() != 0 ||
                data.getEMV_AAC().length() != 0 ||
                data.getEMV_ATC().length() != 0 ||
                data.getEMV_ARQC().length() != 0) {
            printExEmptyLine(printerID);
        }
    }

    /**
     * Wydruk poświadczenia doładowania i vouchera prepaid
     * 
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean copy) throws EPrepaidPrinterException {

        try {
            StringBuilder bldr = new StringBuilder();

            bldr.append("\n");
            bldr.append(Messages.getInstance().getString(
                    "TFiscalPrinterThermal202.$cPOTWIERDZENIE_DOLADOWANIA")); //$NON-NLS-1$
            // The template takes KOPIA or ORYGINAL depending on copy. Templates and labels come
            // from Messages, so their wording and line breaks are defined in the message bundle.
            bldr.append(String.format(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.$c%s_NR"), //$NON-NLS-1$
                    (copy ? Messages.getInstance().getString("TFiscalPrinterThermal202.KOPIA") : //$NON-NLS-1$ 
                            Messages.getInstance().getString("TFiscalPrinterThermal202.ORYGINAL")))); //$NON-NLS-1$

            // The $c prefix stays in the text and is handled later by convertPrepaidInstrLine on
            // the wrapped line.
            bldr.append("$c" + TTools.strMax(data.getHashCode(), 33) + "\n");// gdy długosc kodu przekracza 33
                                                                             // znaki zostanie on obcięty

            bldr.append(" \n");

            // The POS number fills a %27d field, e.g. 3 prints as 26 spaces followed by "3".
            bldr.append(String.format(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Kasa__%27d"), //$NON-NLS-1$
                    data.getPOSNumber()));
            bldr.append(String.format(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Kasjer%27s"), //$NON-NLS-1$
                    TTools.strMax(convertPl(data.getCashierName()), 27)));// gdy nazwa kasjera>27 znaków zostanie
                                                                          // obcięta
            bldr.append(String.format(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Data_trans.___%1$tF_%1$tT"), //$NON-NLS-1$
                    data.getDateTimeCurrent()));
            // The expiry date line appears only when an expiration date is set. The transaction
            // date above is always formatted.
            if (data.getDateTimeExpiration() != null)
                bldr.append(String.format(
                        Messages.getInstance().getString(
                                "TFiscalPrinterThermal202.Data_waznosci_%tF"), data.getDateTimeExpiration())); //$NON-NLS-1$

            // The TID is cut to 29 characters and right-aligned in 29, so "TID: " plus the value
            // always takes 34 characters. The SN line below has the same shape.
            if (data.getTID().length() != 0) {
                bldr.append(String.format("TID: %29s\n", TTools.strMax(data.getTID(), 29)));
            }
            if (data.getSerialNo().length() != 0) {
                bldr.append(String.format("SN:  %29s\n", TTools.strMax(data.getSerialNo(), 29)));
            }
            // The product name is printed only when non-empty, after Polish conversion and a cut
            // to 25 characters.
            if (data.getProductName().length() != 0) {
                bldr.append(String.format(
                        Messages.getInstance().getString(
                                "TFiscalPrinterThermal202.Tytulem_%25s"), //$NON-NLS-1$
                        TTools.strMax(convertPl(data.getProductName()), 25)));// gdy nazwa usługi>25 znaków zostanie
                                                                              // obcięta
            }

            // The value is formatted with two decimals, e.g. 20 becomes "20.00", and right-aligned
            // by the bundle's template.
            bldr.append(String.format(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Wartosc_PLN_%21s"), //$NON-NLS-1$
                    data.getValue().toStringFormatted("0.00")));

            // Each piece returned by TTools.split(code, 25) gets its own "TELEKOD:" line,
            // right-aligned in 25, e.g. a 10-character piece gets 15 leading spaces. Each line is
            // preceded rather than followed by a newline.
            if (data.getCode().length() != 0) {
                String clist[] = TTools.split(data.getCode(), 25);
                int l = clist.length;

                for (int i = 0; i < l; i++) {
                    bldr.append(String.format("\nTELEKOD: %25s", clist[i]));
                }
            }

            // na końcu sekcja dodatkowych instrukcji
            bldr.append("$l");
            // The instructions go after a $l marker, which becomes a separator line of its own
            // during normalisation.
            bldr.append(data.getInstructions());

            int printerID = 22;

            // convertPl runs on the whole text first. Then $n becomes a newline and $l is
            // surrounded by newlines before splitting on "\n", so the marker ends up alone on a
            // line.
            String wrapLines[] = TTools.strSplit(
                    convertPl(bldr.toString())
                            .replace("$n", "\n") // linie z instrukcjami maja byc blizej siebie
                            .replace("$l", "\n$l\n"), // miedzy blokiem z id a pozostalymi danymi bedzie linia
                                                      // oddzielajaca
                    "\n");

            // pomiń linie zawierające znacznik $d
            bldr = new StringBuilder();
            // Every line that contains $d is dropped whole. The rest are joined again with "\n" so
            // the word-wrap sees the original line breaks.
            for (String l : wrapLines) {
                if (!l.contains("$d")) {
                    bldr.append(l + "\n");
                }
            }

            wrapLines = TTools.wrapWordsToStrings(
                    bldr.toString(),
                    35);

            // If nothing remains, the method returns without printExStart, so no empty printout is
            // opened.
            if (wrapLines.length == 0) {
                return;
            }

            // Variant 2 is also used by printInstructions.
            printExStart(printerID, 2);

            for (String l : wrapLines) {
                printExLine(
                        printerID,
                        37,
                        convertPrepaidInstrLine(
                                l,
                                35));
            }

            // Only on the original and only when a code exists, the raw code goes out in an ESC
            // P3;254;0$w command, passed through calculateChecksum, before the printout is closed.
            // A copy never repeats it.
            if (!copy && data.getCode().length() > 0) {
                sendOnly(calculateChecksum(
                        String.format(
                                "\u001bP%d;%d;%d$w%s\r",
                                3,
                                254,
                                0,
                                data.getCode())));
            }

            printExStop(printerID);

        } catch (EFiscalPrinterException e) {
            // Converts any printer error into the prepaid exception type, keeping the cause.
            throw new EPrepaidPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }

    }

    /**
     * Wydruk poświadczenia płatności rachunków
     * 
     */
    @Override
    public void printBill(IBillPrintableData data, boolean copy) throws EPrepaidPrinterException {
        // Only bills with the ACCEPT_BILL header type are printed. Any other header type returns
        // without touching the printer.
        if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
            return;
        }

        try {
            final int printerID = 22;

            // Variant 1 is also used by cashOut and vatInvoice.
            printExStart(printerID, 1);

            String sn = String.valueOf(data.getPOSNumber());

            // The cashier name is Polish-converted and cut to 7 characters, as on the card slips.
            String sc = TTools.strMax(convertPl(data.getCashierName()), 7);
            printExLine(printerID, 0, new String[] { sn, sc });

            printExLine(printerID, 2, TTools.strMax(data.getHashCode(), 15) + "\n");
            if (data.getHashCode().length() > 15) {
                printExLine(printerID, 2, data.getHashCode().substring(15) + "\n");
            }

            // Printed only when the TID is non-empty. The TID is cut to 8 characters and the UID
            // to 16.
            if (data.getTID().length() != 0) {
                printExLine(printerID, 3,
                        new String[] {
                                TTools.strMax(data.getTID(), 8),
                                TTools.strMax(data.getUID(), 16) });
            }

            // The product name is limited to 19 characters and the biller name to 35, both after
            // Polish conversion.
            printExLine(printerID, 5, TTools.strMax(convertPl(data.getProductName()), 19));
            printExLine(printerID, 6, TTools.strMax(convertPl(data.getBillerName()), 35));

            // The original amount is right-aligned in 22 characters, e.g. "99.90" gets 17 leading
            // spaces.
            printExLine(printerID, 10, String.format("%22s", data.getValOriginalAmount().toStringFormatted("0.00")));

            if (!data.getValCommission().isZero())// jesli wartosc jest nie zerowa
                printExLine(printerID, 15,
                        String.format("%18s", data.getValCommission().toStringFormatted("0.00")));

            if (!data.getValInterest().isZero()) {// jesli wartosc jest nie zerowa
                printExLine(printerID, 15,
                        String.format(
                                "%18s",
                                data.getValInterest().toStringFormatted(Messages.getInstance().getString(
                                        "TFiscalPrinterThermal202.(odsetki)_0.00"))));
            }

            printExLine(printerID, 16, String.format("%18s", data.getValTotal().toStringFormatted("0.00")));

            if (copy) { // Kopia
                printExLine(printerID, 30, new String[] {});
            } else { // Oryginal
                printExLine(printerID, 29, new String[] {});
            }

            // The payment due date is optional and is formatted by a bundle template with %-21tF,
            // which left-aligns the ISO date in 21 characters.
            if (data.getDateInvoicePayment() != null) {
                printExLine(
                        printerID,
                        37,
                        convertPl(
                                String.format(Messages.getInstance().getString(
                                        "TFiscalPrinterThermal202.Termin_platn_%-21tF"), //$NON-NLS-1$
                                        data.getDateInvoicePayment())));
            }

            // The product barcode is always printed, cut to 35 characters.
            printExLine(printerID, 37, TTools.strMax(data.getProductBarcode(), 35));

            // The marketing notices are printed after this stop as a separate printout, opened and
            // closed inside printInstructions.
            printExStop(printerID);

            // wydrukuj komunikaty marketingowe
            printInstructions(data.getMarketingNotices(), 35);

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Blad_podczas_wydruku_potwierdzenia"),
                    e); //$NON-NLS-1$
        }

    }

    /**
     * Wydruk tekstu instrukcji zawiniętego do zadanej szerokości linii.
     * 
     */
    private void printInstructions(String wstr, int l) throws EFiscalPrinterException {
        // Uses the same marker handling as printPrepaid ($n to newline, $l on its own line) but
        // does not drop $d lines. l is both the wrap width and the width handed to
        // convertPrepaidInstrLine.
        final int printerID = 22;

        String wrapLines[] = TTools.wrapWordsToStrings(convertPl(wstr).replace("$n", "\n") // linie z instrukcjami maja
                                                                                           // byc blizej siebie
                .replace("$l", "\n$l\n"), // miedzy blokiem z id a pozostalymi danymi bedzie linia oddzielajaca
                l);

        // Empty input opens no printout.
        if (wrapLines.length == 0) {
            return;
        }

        printExStart(printerID, 2);

        for (String s : wrapLines) {
            printExLine(
                    printerID,
                    37,
                    convertPrepaidInstrLine(
                            s,
                            l));
        }
        printExStop(printerID);
    }

    /**
     * Wydruk potwierdzenia wypłaty gotówki.
     */
    @Override
    public void cashOut(IFiscalPrinter.IFPOperator operator,
            String cashOutNumber,
            INumber amount,
            String cashierName,
            String signStr) throws EFiscalPrinterException {
        printExStart(29, 1);

        printExEmptyLine(29);

        printExLine(29, 14, amount.toStringFormatted("0.00"));
        printExEmptyLine(29);

        printExLine(29, 16, ""); 
        printExEmptyLine(29);
        printExEmptyLine(29);

        printExLine(29, 17, ""); 
        printExLine(29, 18, ""); 
        printExStop(29);
    }

    /**
     * <b>
     * Wydruk raportu dobowego</b><P>
     * Po wydruku koryguje zegar drukarki.
     * 
     * @param myRoots parametr nie stosowany
     * @throws EFiscalPrinterException
     */
    @Override
    public void printDailyReport(IFPTotalizer[] myRoots) throws EFiscalPrinterException {
        // The connection is opened first because the steps that follow, including
        // sendAndCheckDailyReport, use the serial port directly.
        openConnection();
        
        // The report date comes from the printer's own clock, not from the PC.
        IDateTime currentDate = getDeviceDateTime();

        String infoLine = ""; //$NON-NLS-1$
        // The cashier lines are built only when both the logged-on ECR number and operator are
        // known. The ECR number is cut to 8 characters, the cashier name to 17, and each ends with
        // \r. They are appended to the ESC P1;yy;mm;dd#r command only when cfgPrintCashierLogins
        // is false, and the year is sent as year % 2000, e.g. 2025 gives 25.
        if (ecrNumberLogOn != null && operatorLogOn != null) {
            infoLine = String.format(
                    "%s\r%s\r", //$NON-NLS-1$
                    TTools.strMax(ecrNumberLogOn, 8),
                    TTools.strMax(
                            convertPl(formatCashierName(operatorLogOn)),
                            17));
        }

        //print daily report
        sendAndCheckDailyReport(
                calculateChecksum(
                        String.format(
                                "\u001bP1;%d;%d;%d#r%s", //$NON-NLS-1$
                                currentDate.getYear() % 2000,
                                currentDate.getMonth(),
                                currentDate.getDay(),
                                cfgPrintCashierLogins ? "" //$NON-NLS-1$
                                        : infoLine)));

        // The clock correction runs only after the report was accepted. If it fails, the error is
        // logged and the report still counts as done.
        try {
            correctPrinterClock(true);
        } catch (EFiscalPrinterException e1) {
            locEventJournal.logEvent(
                    Level.WARNING,
                    Messages.getInstance().getString(
                            "TFiscalPrinterThermal202.Nie_powiodla_sie_korekta_czasu_na_drukarce._") //$NON-NLS-1$
                            + e1.getMessage());
        }

    }

    /**
     * Sends the report command at most twice. The second send happens only when the printer
     * reports error 2 or 4. Success is a status byte with bit value 4 set. A silent printer keeps
     * being polled, with a busy dialog every 30 s, and any other error ends in an exception.
     */
    private void sendAndCheckDailyReport(String txData) throws EFiscalPrinterException {

        // Declared outside the loop so the number from the last failed attempt can be reported
        // after both attempts.
        int errorNo = 0;

        // Set once for the whole call, not per attempt, so the 30 s busy window runs from the
        // first send until the dialog resets it.
        long waitStart = System.currentTimeMillis();

        // The port's normal timeout is saved so it can be restored after the long DLE wait below.
        int timeout = port.getTimeout();

        // ponów wysłanie raportu, gdy drukarka zgłosi błąd 2 lub 4
        for (int attempt = 0; attempt < 2; attempt++) {

            // The 100 ms pause after the send gives the printer time before the DLE check.
            sendOnly(txData);
            TTools.sleep(100);

            // The timeout is raised to 30000 ms only for this checkDLE call, because the printer
            // can stay quiet while it prints the report, and it is restored right after.
            port.setTimeout(30000);
            checkDLE();
            port.setTimeout(timeout);

            byte status;
            try {
                // Polls until a status byte arrives. It sends ENQ (0x05), skips XON bytes (0x11),
                // and stops when the port has received data.
                while (true) {
                    debugIt("PC:", "<ENQ>", 0); //$NON-NLS-1$ //$NON-NLS-2$
                    port.put((byte) 0x05, true);
                    // pomiń znaki XON
                    while ((status = port.get()) == 0x11) {
                    }
                    // A non-zero count means the last byte read is the printer's status, so the
                    // poll ends.
                    if (port.bytesReceived() != 0) {
                        break;
                    }
                    debugIt("DF:", //$NON-NLS-1$
                            Messages.getInstance().getString("TFiscalPrinterThermal202.(drukarka_nie_odpowiada)"), 0); //$NON-NLS-1$
                    // The poll keeps going while checkDLE reports activity or less than 30 s has
                    // passed since waitStart.
                    if (checkDLE() || System.currentTimeMillis() <= waitStart + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT) {
                        continue;
                    }
                    debugIt("PC:", //$NON-NLS-1$
                            Messages.getInstance().getString(
                                    "TFiscalPrinterThermal202.(okienko_DRUKARKA_ZAJETA_RAPORTEM)"), 0); //$NON-NLS-1$
                    // After 30 s of silence the user is shown a blocking "printer busy with fiscal
                    // report" message. The window then restarts, so the loop ends only on a reply
                    // or a serial exception.
                    errorMessageListener
                            .showErrorMessage(
                                    Messages.getInstance().getString(
                                            "TFiscalPrinterThermal202.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OK")); //$NON-NLS-1$
                    waitStart = System.currentTimeMillis();
                }
            } catch (ESerialPortException e) {
                // A serial-port failure while polling is reported as an IO_ERROR with code 0, and
                // no retry follows.
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterThermal202.71"), //$NON-NLS-1$
                        getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }

            // Only bit value 4 is tested, e.g. status 0x64 gives 0x64 & 4 = 4, so the command is
            // accepted and the method returns, while 0x60 gives 0 and leads to reading the error
            // number.
            boolean cmdOk = (status & 4) != 0;
            debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(status, 2), cmdOk), 0); //$NON-NLS-1$ //$NON-NLS-2$
            if (cmdOk) {
                return;
            }

            // Errors 2 and 4 fall through to the next attempt. Error 0 is reported as "printer not
            // responding", and any other number as a communication error carrying that number.
            errorNo = readErrorNo();
            if (errorNo != 2 && errorNo != 4) {
                if (errorNo == 0) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterThermal202.Drukarka_nie_odpowiada"), //$NON-NLS-1$
                            getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
                }
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString(
                                "TFiscalPrinterThermal202.Blad_komunikacji_z_drukarka"), //$NON-NLS-1$
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
            }
        }

        // Both attempts ended with error 2 or 4, so the last of those numbers is reported.
        if (errorNo != 0) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterThermal202.Blad_komunikacji_z_drukarka"), //$NON-NLS-1$
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
        }
        throw new EFiscalPrinterException(
                Messages.getInstance().getString("TFiscalPrinterThermal202.Blad_komunikacji_z_drukarka"), //$NON-NLS-1$
                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }

    
    /**
     * Wydruk w formie faktury VAT.
     * 
     * @param invoiceData
     *            dane faktury
     * @param payments
     *            płatności (nie stosowane)
     * @param copy
     *            true jesli kopia.
     * @throws EFiscalPrinterException
     */
    @Override
    public void vatInvoice(IInvoiceData invoiceData, IFPPayment[] payments, boolean copy) throws EFiscalPrinterException {
        int printerID = 42;

        String openShiftLine = new String();

        try {

            printExStart(printerID, 1);

            // The title is centred in 38 columns with spaces on both sides.
            printExLine(printerID, 19, TTools.strCenter(convertPl("FAKTURA VAT"), 38, ' '));
            
            // A duplicate gets a second centred line with the date from
            // TDateTimeFactory.createDateTime() in dd.MM.yyyy form.
            if (invoiceData.isDuplicate()) {
                printExLine(printerID, 19, TTools.strCenter(convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), 38, ' '));
                
            }
            
            printExLine(printerID, 19, "");

            printExLine(printerID, 19, convertPl("Numer dokumentu: ") + invoiceData.getDocumentNumber() );

            // The issue date and the delivery date are each printed only when set. The delivery
            // date label takes two lines.
            if (invoiceData.getDocumentDate() != null) {
                printExLine(printerID, 19, convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy") );
            }

            if (invoiceData.getDocumentDateOfSale() != null) {
                printExLine(printerID, 19, convertPl("Data dokonania dostawy") );                
                printExLine(printerID, 19, convertPl("lub wykonania usługi: ") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"));
                
            }
            
            printExLine(printerID, 19, convertPl("Numer kasy: ") + invoiceData.getPosName() );

            
            // Commas get a following space so the word-wrap can break between receipt numbers. The
            // wrap width of 21 plus the 17-character "Numer systemowy: " label makes 38, and
            // continuation lines are indented by the same 17 spaces.
            if( invoiceData.getBaseReceiptDocumentNumber()!=null && !invoiceData.getBaseReceiptDocumentNumber().isEmpty()){
            	
            	String [] recepipt=TTools.wrapWordsToStrings(invoiceData.getBaseReceiptDocumentNumber().replace(",", ", "), 21);
                
                for(int i=0; i<recepipt.length; i++){

                    if( i==0 ){
                        printExLine(printerID, 19, convertPl("Numer systemowy: ")+recepipt[i] );
                        
                    }else{
                        printExLine(printerID, 19, convertPl("                 ")+recepipt[i] );
                    }                
                }            	      	
            	
            }
            printExLine(printerID, 19, "" ); 
            // A centred KOPIA is printed for a copy and a centred ORYGINAŁ for the original.
            if(copy)printExLine(printerID, 19, TTools.strCenter(convertPl("KOPIA"), 38, ' ') );
            else printExLine(printerID, 19, TTools.strCenter(convertPl("ORYGINAŁ"), 38, ' ') );
            printExLine(printerID, 19, "" ); 
            printExLine(printerID, 19, convertPl("--------------------------------------"));

            printExLine(printerID, 19, convertPl("Sprzedawca:") );
                
            // The seller name is word-wrapped to 38 characters. Street and city are printed
            // without a length limit.
            String[] sprzedawca = TTools.wrapWordsToStrings(invoiceData.getShopInfo().getName(), 38);
            for(int i=0; i<sprzedawca.length; i++) {
                printExLine(printerID, 19, convertPl(sprzedawca[i]));
            }
            printExLine(printerID, 19, convertPl(invoiceData.getShopInfo().getStreet()) );
            printExLine(printerID, 19, convertPl(invoiceData.getShopInfo().getMiastoPoczta()) );
            printExLine(printerID, 19, convertPl("NIP: "+ invoiceData.getShopInfo().getNip()) );
            // The bank account lines are printed only when the account is non-null and non-empty.
            if(invoiceData.getShopInfo().getBankAccount()!=null && invoiceData.getShopInfo().getBankAccount().length()>0) {
                printExLine(printerID, 19, convertPl("Numer konta bankowego:") );
                printExLine(printerID, 19, convertPl(invoiceData.getShopInfo().getBankAccount()) );
            }
            // A separate tax-payer block is printed only when tax-payer data exists. Its street
            // and city are cut to 38 characters.
            if(invoiceData.getTaxPayerInfo()!=null ) {
                printExLine(printerID, 19, convertPl("--------------------------------------"));

                printExLine(printerID, 19, convertPl("Nabywca / Płatnik:") );

                String[] wrapLines2 = TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), 38);
                for(int i=0; i<wrapLines2.length; i++) {
                    printExLine(printerID, 19, convertPl(wrapLines2[i]) );
                }

                printExLine(printerID, 19, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getStreet(), 38)) );

                printExLine(printerID, 19, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getMiastoPoczta(), 38)) );

                printExLine(printerID, 19, convertPl("NIP: "+ invoiceData.getTaxPayerInfo().getNip()) );

            }

            printExLine(printerID, 19, convertPl("--------------------------------------") );

            // When there is no separate tax payer, the customer is labelled as buyer/payer.
            // Otherwise the customer is labelled as recipient.
            if(invoiceData.getTaxPayerInfo()==null) {
                printExLine(printerID, 19, convertPl("Nabywca / Płatnik:") );
            } else {
                printExLine(printerID, 19, convertPl("Odbiorca:"));
            }


            // The customer name is wrapped to 38 characters. The optional driver, registration,
            // meter, car type and comment lines below each need a non-null, non-empty value, while
            // the street, city and NIP lines are always printed.
            String [] wrapLines= TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(),  38);

            for(int i=0; i<wrapLines.length; i++){
                printExLine(printerID, 19, convertPl( wrapLines[i] ) );              
            }

                printExLine(printerID, 19, convertPl( invoiceData.getCustomerInfo().getStreet() ) );

                printExLine(printerID, 19, convertPl( invoiceData.getCustomerInfo().getMiastoPoczta() ) );

                if( invoiceData.getCustomerInfo().getDriveName()!=null && !invoiceData.getCustomerInfo().getDriveName().isEmpty() )
                    printExLine(printerID, 19, convertPl( "Kierowca: " +invoiceData.getCustomerInfo().getDriveName() ) );

                if( invoiceData.getCustomerInfo().getRegistrationNumber()!=null && !invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty() )
                    printExLine(printerID, 19, convertPl( "Numer rejestracyjny: " +invoiceData.getCustomerInfo().getRegistrationNumber() ) );

                if( invoiceData.getCustomerInfo().getMeterInfo()!=null && !invoiceData.getCustomerInfo().getMeterInfo().isEmpty() )
                    printExLine(printerID, 19, convertPl( "Stan licznika: " +invoiceData.getCustomerInfo().getMeterInfo() ) );

                if( invoiceData.getCustomerInfo().getCarType()!=null && !invoiceData.getCustomerInfo().getCarType().isEmpty() )
                    printExLine(printerID, 19, convertPl( "Typ samochodu: " +invoiceData.getCustomerInfo().getCarType() ) );

                if( invoiceData.getCustomerInfo().getComment()!=null && !invoiceData.getCustomerInfo().getComment().isEmpty() )
                    printExLine(printerID, 19, convertPl( "Uwagi: " +invoiceData.getCustomerInfo().getComment() ) );

                printExLine(printerID, 19, convertPl( "NIP: "+ invoiceData.getCustomerInfo().getNip()  )  );

                printExLine(printerID, 19, convertPl("--------------------------------------") );
            
            // The column header follows isSourceRetailValueBrutto, which also decides whether
            // gross or net unit prices are printed for each item below.
            if(invoiceData.isSourceRetailValueBrutto())
                  printExLine(printerID, 19, convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto ") );
            else
                  printExLine(printerID, 19, convertPl("Nazwa      Ilość JM *Cena Jedn. Netto ") );
            
            printExLine(printerID, 19, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto") );
              
            printExLine(printerID, 19, convertPl("--------------------------------------") );

            // Each item prints a main line, an optional discount or surcharge line, and a value
            // line.
            for(int i=0; i<invoiceData.getItems().size(); i++) {

                IInvoiceData.IInvoiceVATItem vatItem=invoiceData.getItems().get(i);

                // With a non-zero item discount and cfgPrintLineDiscount set, the base price
                // before the discount is shown and a separate adjustment line follows. Otherwise
                // the final unit price is shown and no adjustment line is printed.
                if( !vatItem.getDiscountValue().isZero() && cfgPrintLineDiscount ){

                    String mainLineStr0= TTools.strMinMax(vatItem.getProductName(), 18, 18, ' ');        
                    String mainLineStr0q= mainLineStr0 + TTools.strPadRight(vatItem.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
                    // The main line widths add up to 38: name 18, quantity 6, unit 4, " *" 2,
                    // price 8. The name is padded or cut to exactly 18.
                    String mainLineStr= mainLineStr0q + TTools.strPadRight(vatItem.getUnitName(), 4, ' ') + " *";
                    if(invoiceData.isSourceRetailValueBrutto()){

                        mainLineStr+= TTools.strMinMax(vatItem.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8, ' ');

                    }else{
                        mainLineStr+= TTools.strMinMax(vatItem.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8, ' ');
                    }

                    printExLine(printerID, 19, convertPl(mainLineStr) );

                    // A positive discount prints "Rabat:" in 24 columns plus the negated value in
                    // 12, e.g. 5.00 prints as -5.00. A negative one prints as "Narzut:", and only
                    // when cfgPrintNarzut is set, e.g. -3.00 prints as 3.00.
                    if(vatItem.getDiscountValue().isPositive()){

                        String linePriceOptNamePL= TTools.strMinMax("Rabat:", 24, 24, ' ');

                        printExLine(printerID, 19, convertPl( linePriceOptNamePL + TTools.strMinMax(vatItem.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ') ));

                    }else if(cfgPrintNarzut){

                        String linePriceOptNamePL= TTools.strMinMax("Narzut:", 24, 24, ' ');
                        printExLine(printerID, 19, convertPl( linePriceOptNamePL + TTools.strMinMax(vatItem.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ') ));    
                    }

                }else{

                    // Without a printed line discount, the same 18/6/4/2/8 layout shows the final
                    // gross or net unit price.
                    String mainLineStr0= TTools.strMinMax(vatItem.getProductName(), 18, 18, ' ');
                    String mainLineStr0q= mainLineStr0 + TTools.strPadRight(vatItem.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
                    String mainLineStr= mainLineStr0q + TTools.strPadRight(vatItem.getUnitName(), 4, ' ') + " *";

                    if(invoiceData.isSourceRetailValueBrutto()) {
                        mainLineStr+= TTools.strMinMax(vatItem.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
                    } else {
                        mainLineStr+= TTools.strMinMax(vatItem.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');
                    }

                    printExLine(printerID, 19, convertPl(mainLineStr) );

                }

                // The value line also comes to 38 characters: 2 spaces, net 9, VAT rate 3 plus
                // "%", VAT amount 8, gross 15.
                String optPriceLString0= "  " + TTools.strMinMax(vatItem.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ');

                String optPriceLString2= optPriceLString0 + TTools.strPadRight(vatItem.getVatRate(), 3, ' ')+ "%";

                String optPriceRString= optPriceLString2 + TTools.strPadRight(vatItem.getVatAmount().toStringFormatted("0.00"), 8, ' ');
                printExLine(printerID, 19, convertPl( optPriceRString + TTools.strPadRight(vatItem.getAmountBrutto().toStringFormatted("0.00"), 15, ' ') ));
            }
            
            printExLine(printerID, 19, convertPl("--------------------------------------") );
            printExLine(printerID, 19, convertPl( "St.VAT Wart.Netto Wart.VAT Wart.Brutto" ) );
            printExLine(printerID, 19, convertPl("--------------------------------------") );
            

                ISingleVatRateInfo vatInfo=null;

                // Each VAT rate gets one summary row: the rate name plus "%" fitted to 3
                // characters, then net 12, VAT 11 and gross 12, for 38 in total.
                for(int i=0; i<invoiceData.getVatInfo().length; i++) {

                    vatInfo= invoiceData.getVatInfo()[i];

                    String optPriceL=TTools.strMinMax(vatInfo.getVatRate().getName()+"%", 3, 3, ' ');

                    optPriceL+= TTools.strPadRight(vatInfo.getNetto().toStringFormatted("0.00"), 12, ' ');

                    optPriceL+= TTools.strPadRight(vatInfo.getVat().toStringFormatted("0.00"), 11, ' ');

                    printExLine(printerID, 19, convertPl( optPriceL + TTools.strPadRight(vatInfo.getBrutto().toStringFormatted("0.00"), 12, ' ') ));

                }

                // Three leading spaces stand in for the rate column, so the totals line up under
                // the per-rate columns.
                String totalInfo="   ";
                totalInfo+= TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');

                totalInfo+= TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');

                printExLine(printerID, 19, convertPl( totalInfo + TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ') ));
                
                printExLine(printerID, 19, convertPl("--------------------------------------") );


                // Right-aligns the total. The label is padded to 38 minus the amount length, e.g.
                // "1234.56" (7 characters) gets a 31-character label. The same pattern is used for
                // the payment, discount and paid lines below.
                String sumAllStrL5 = "Razem: ";

                String sumAllSumUVatStr= invoiceData.getTotal().toStringFormatted("0.00");
                printExLine(printerID, 19, TTools.strMinMax(sumAllStrL5, 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr );



           // The returnable-packages section appears only when the returned or sold package amount
           // is non-zero. Each of its two lists is printed only when its own amount is non-zero.
           if(  !invoiceData.getPackagesReturnedAmount().isZero() ||  !invoiceData.getPackagesSoldAmount().isZero() ){

               printExLine(printerID, 19, convertPl("") );
               printExLine(printerID, 19, convertPl("        Opakowania zwrotne            ") );
               printExLine(printerID, 19, convertPl("--------------------------------------") );

               if( !invoiceData.getPackagesReturnedAmount().isZero() ){

               for(IInvoiceData.IVatInvoicePackageItem p: invoiceData.getPackagesReturned() ){

                   // A returned-package line is "Zwrot " 6, name 12, quantity 4, "*" 1, price 7,
                   // amount 8, for 38 in total. Quantity and amount are printed negated, so a
                   // stored -2 prints as 2.
                   String packageStr= "Zwrot " + TTools.strMinMax(p.getProductName(), 12, 12, ' ');
                   packageStr+= TTools.strPadRight(p.getQuantity().negate().toStringFormatted("0"), 4,  ' ')+"*";

                   packageStr+= TTools.strMinMax(p.getPrice().toStringFormatted("0.00"), 7, 7, ' ');

                   printExLine(printerID, 19, convertPl( packageStr + TTools.strPadRight(p.getAmount().negate().toStringFormatted("0.00"), 8, ' ') ));

               }}

               if( !invoiceData.getPackagesSoldAmount().isZero()){

               for(IInvoiceData.IVatInvoicePackageItem p: invoiceData.getPackagesSold() ){

                   // Sold packages use the same 38-column layout with the "Sprz. " prefix and
                   // print quantity and amount as stored.
                   String packageStr= "Sprz. " + TTools.strMinMax(p.getProductName() , 12, 12, ' ');
                   packageStr+= TTools.strPadRight(p.getQuantity().toStringFormatted("0"), 4,  ' ')+"*";
                   
                   packageStr+= TTools.strMinMax(p.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                   
                   printExLine(printerID, 19, convertPl( packageStr + TTools.strPadRight(p.getAmount().toStringFormatted("0.00"), 8, ' ') ));
               }}

               String sumAllStrL4Pack= "Razem: ";
               
               // The package total is right-aligned with the same 38-minus-length padding as the
               // invoice total.
               String sumAllSumUVatStrPack= invoiceData.getTotalPackages().toStringFormatted("0.00");
               printExLine(printerID, 19,  convertPl( TTools.strMinMax(sumAllStrL4Pack, 38-sumAllSumUVatStrPack.length(), 38-sumAllSumUVatStrPack.length(), ' ') + sumAllSumUVatStrPack ));
               printExLine(printerID, 19, convertPl("--------------------------------------") );


           }

           printExLine(printerID, 19, "" );


           // The amount to pay is right-aligned in 38 columns and then written out in words by
           // TNumbersFactory.numberToText, cut to 38 characters.
           sumAllSumUVatStr= invoiceData.getValueToPay().toStringFormatted("0.00");
           printExLine(printerID, 19,  convertPl( TTools.strMinMax("Do zapłaty: ", 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr )  );

           printExLine(printerID, 19,  convertPl( "Słownie:" ) );
           printExLine(printerID, 19, convertPl(TTools.strMax(TNumbersFactory.numberToText(invoiceData.getValueToPay()), 38)));
           printExLine(printerID, 19, "" );



                // The total discount is labelled "Rabat:" when positive and "Narzut:" when
                // negative, and is printed as stored.
                if( !invoiceData.getTotalDiscount().isZero()){

                    sumAllSumUVatStr= invoiceData.getTotalDiscount().toStringFormatted("0.00");

                    if( invoiceData.getTotalDiscount().isPositive()){

                        sumAllStrL5="Rabat: ";
                        printExLine(printerID, 19, TTools.strMinMax(sumAllStrL5, 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr );

                    }else{
                        sumAllStrL5="Narzut: ";
                        printExLine(printerID, 19, TTools.strMinMax(sumAllStrL5, 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr );
                    }


                }//rabat



                // When a payment date is set, PAYMENT_DATE_TYPE.DAY gets "Płatne w dniu" and every
                // other type gets "Płatne w terminie". Both use the dd.MM.yyyy date.
                if( invoiceData.getPaymentDate()!=null ){
                    if(invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)){

                        sumAllSumUVatStr= invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
                        sumAllStrL5="Płatne w dniu: ";
                        printExLine(printerID, 19,  convertPl( TTools.strMinMax(sumAllStrL5, 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr ) );

                    }else{

                        sumAllSumUVatStr= invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
                        sumAllStrL5="Płatne w terminie: ";
                        printExLine(printerID, 19,  convertPl( TTools.strMinMax(sumAllStrL5, 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr ) );
                    }
                }



              // The amount paid is always printed, followed by the payment method wrapped to 38
              // characters.
              sumAllSumUVatStr= invoiceData.getValuePaid().toStringFormatted("0.00");
              printExLine(printerID, 19,  convertPl( TTools.strMinMax("Zapłacono: ", 38-sumAllSumUVatStr.length(), 38-sumAllSumUVatStr.length(), ' ') + sumAllSumUVatStr ) );  

                printExLine(printerID, 19, convertPl("Forma płatności:"));

                String[] wLns = TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), 38);
                for (String s : wLns) {
                    printExLine(printerID, 19, convertPl(s));
                }

                printExLine(printerID, 19, ""); 
                        
 
            // The signature block prints only when cfgIsVatInvoiceSignature is set: the centred
            // cashier name and two dotted signature lines, for the issuer and for the receiver.
            if(cfgIsVatInvoiceSignature){
                printExLine(printerID, 19,  convertPl( TTools.strCenter(invoiceData.getCashierName(), 38, ' ') ) );
                printExLine(printerID, 19,  convertPl( "" ) );
                printExLine(printerID, 19,  convertPl( "" ) );
                printExLine(printerID, 19,  convertPl( "  ..................................  " ) );
                printExLine(printerID, 19,  convertPl( "     imię, nazwisko, podpis osoby     " ) );
                printExLine(printerID, 19,  convertPl( " upoważnionej do wystaw. faktury VAT  " ) );
                printExLine(printerID, 19,  convertPl( "" ) );
                printExLine(printerID, 19,  convertPl( "" ) );
                printExLine(printerID, 19,  convertPl( "  ..................................  " ) );
                printExLine(printerID, 19,  convertPl( "     imię, nazwisko, podpis osoby     " ) );
                printExLine(printerID, 19,  convertPl( " upoważnionej do odbioru faktury VAT  " ) );

            }
            
            // The invoice printout is closed only after every line was printed without an error.
            printExStop(printerID);
            


        } catch (EFiscalPrinterException e) {
            // Any printer error is rethrown with a generic "error printing invoice" message, and
            // the original exception is kept as the cause.
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury", e);
        }
    }

}
