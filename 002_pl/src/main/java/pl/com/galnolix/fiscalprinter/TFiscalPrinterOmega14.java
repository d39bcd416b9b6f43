/*
 * Drives a fiscal receipt printer over a serial port by sending command frames, each an ESC byte
 * followed by one command byte, with numbers packed into the payload as raw little-endian chars.
 * Every operation passes through sendAndCheck or sendAndReceive, which open the port on demand,
 * poll the printer's two status bytes in checkStatus, read the ACK and then send the payload.
 * Receipts follow beginFiscalReceipt, then printRecItem or the package methods, then
 * endFiscalReceipt or cancelReceipt. These share the inherited openedReceiptId, whose TTransaction
 * holds the running total, and the inherited package lists. The VAT table is loaded once by
 * initialize into vatRates and is needed to map each item's rate to the printer's rate digit.
 * Functions the device lacks either do nothing or throw a localized exception.
 */
package pl.com.galnolix.fiscalprinter;

import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.CommunicationConstants;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TBitSet;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Funkcje do obsługi drukarki Elzab Omega Ver 1.4
 */
class TFiscalPrinterOmega14 extends AFiscalPrinter implements IFiscalPrinter {

    protected final int ELZAB_TIMEOUT = 10000; // 10 sek
    // stałe dotyczące obsługi stawek
    private static final int CNT_VAT_RATES = 7; // ilość stawek
    /**
     * Sentinel stored in vatRates for a slot with no usable rate. The constructor fills every slot
     * with it, and getPrinterStatus skips such slots both when counting rates and when building
     * totalizers.
     */
    private static final int VAT_UNDEFINED = 32768; // stawka niezdefiniowana
    /**
     * Sentinel marking a VAT-exempt slot. getVatDigit searches for it for tax-free items, and
     * getPrinterStatus reports such a slot with a zero percent and the exempt flag set.
     */
    private static final int VAT_ZW = 16384; // zwolniona z VAT
    // zmienne wewnętrzne
    private boolean initialized = false;
    /**
     * Rates as read by readVatRates, in hundredths of a percent (2300 means 23.00%), indexed by
     * the printer's table position 0–6. getVatDigitByTabPos turns a position into the digit that
     * the item command carries.
     */
    private int[] vatRates = new int[CNT_VAT_RATES]; // tablica stawek zdefiniowanych w kasie
    /**
     * Payloads of this length or longer are split by sendAndCheck into chunks of this many chars,
     * with a 120 ms pause after each chunk.
     */
    protected static final int MAX_USB_BUFFER = 120; // maksymalna długość jednorazowo wysyłanych danych

    /**
     * Marks all seven slots as undefined. Until readVatRates succeeds, getPrinterStatus therefore
     * counts zero rates and getVatDigit finds no slot for a taxed item.
     */
    TFiscalPrinterOmega14(ISIngleSectionConfigParams cfgFP,
            ISIngleSectionConfigParams cfgFP_user,
            IEventJournal locEventJournal, ISerialPort port) {
        super(cfgFP, cfgFP_user, locEventJournal, port);
        for (int i = 0; i < vatRates.length; i++) {
            vatRates[i] = VAT_UNDEFINED;
        }// for
    }

    //
    // Settings and properties
    //
    /**
     * Pobiera maksymalna ilość linii opisu na paragonie
     *
     * @return
     */
    @Override
    public int getMaxLinesCount() {
        // A fixed limit reported to callers; this class does not check line counts against it
        // anywhere.
        return 100;
    }

    //
    // Connoction and initialization
    //
    /**
     * Nawiazanie kontaktu z drukarka fiskalna i przeprowadzenie initializacji
     *
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    protected void openConnection() throws EFiscalPrinterException {
        // An active port means connection and initialization have already run, so the method
        // returns at once. This early exit is what stops the nested sendAndCheck to openConnection
        // calls made during initialize from reopening the port.
        if (port.isActive()) {
            return;
        }
        try {
            // A name containing a colon is handed to the port unchanged. Any other name is opened
            // at 9600 baud with 8 data bits, 1 stop bit and even parity.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
                        ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_EVEN);
            }
            port.setTimeout(10 * 1000);  // 10 sekund !!!
        } catch (ESerialPortException ex) {
            // A failed open is rethrown with an OPERATION_NOT_POSSIBLE description and error code
            // 0, and no timeout is set in that case.
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_otwarcia_portu_komunikacyjnego"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }//try&catch
        // jeśli nieskończony paragon to anuluj go
        if (openedReceiptId == null && isInTransaction()) {
            cancelReceipt();
        }// if
        // sprawdź inicjalizację
        if (!initialized) {
            // Runs at most once per successful initialization, because initialize returns at once
            // when the flag is already set.
            initialize();
        }// if
    }

    /**
     * Rozwiazanie kontaktu z urzadzeniem
     */
    @Override
    public void closeConnection() {
        // Tolerates a null port; otherwise closing the port makes the next sendAndCheck reopen it
        // through openConnection.
        if (port != null) {
            port.close();
        }//if
    }

    /**
     * Inicjalizacja drukarki fiskalnej.
     *
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void initialize() throws EFiscalPrinterException {
        if (initialized) {
            return;
        }// if
        // The flag is raised before any printer I/O. correctPrinterClock and readVatRates talk to
        // the printer through sendAndCheck, which calls openConnection, which calls initialize
        // again whenever the flag is false; raising the flag later would recurse.
        initialized = true;
        try {
            // A clock-correction failure is only logged as a warning, using the error
            // description's message when one exists. A printer that refuses the time change
            // therefore still completes initialization.
            correctPrinterClock(false);
        } catch (EFiscalPrinterException e) {
            EFiscalPrinterException.IFPErrorDescription ed = e.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING,
                    ed != null ? e.getErrorDescription().getMessage() : e.getMessage(),
                    e);
        }// try&catch
        try {
            readVatRates();
        } catch (EFiscalPrinterException ex) {
            // A failed VAT read clears the flag so that the next openConnection retries the whole
            // sequence. Without the rates, getVatDigit cannot map any item.
            initialized = false;
            throw ex;
        }// try&catch
    }

    //
    // Metody do identyfikacji i diagnostyki.
    //
    /**
     * Ustawia czas
     *
     * @param newCal
     * @throws EFiscalPrinterException
     */
    @Override
    protected void setPrinterRTC(GregorianCalendar newCal) throws EFiscalPrinterException {
        // Takes the signed difference between the requested time and the printer's own clock. Its
        // sign goes into zn and delta is made positive.
        long cal = getDeviceDateTime().getCalendar().getTimeInMillis();
        long delta = newCal.getTimeInMillis() - cal;
        int zn = 0;
        if (delta < 0) {
            zn = 1;
            delta *= -1;
        }// if
        long deltaMinutes = delta / 60000;
        // The correction is capped at 60 minutes and sent as three raw char values: the direction
        // (1 when the new time is later, 0 when earlier), the tens of minutes and the units.
        // Example: 25 minutes ahead gives 1 500 000 ms, then 25, then chars 1, 2, 5. For 90
        // minutes behind the value is capped and the chars are 0, 6, 0.
        if (deltaMinutes > 60) {
            deltaMinutes = 60;
        }// if
        int t = (int) deltaMinutes / 10;
        int j = (int) deltaMinutes % 10;
        // Waits for acknowledgement and checks status afterwards. A false result becomes an
        // exception with a localized message rather than a logged event.
        if (sendAndCheck(0x36,
                String.format("%c%c%c", new Object[]{zn != 0 ? 0 : 1, t, j}),
                true, true, false, false)) {
            locEventJournal.logEvent(Level.INFO, Messages.getInstance().getString("TFiscalPrinterOmega14.Skorygowano_czas_na_drukarce_fiskalnej"));
        } else {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Drukarka_nie_zezwala_na_zmiane_czasu._Sprawdz,_czy_wykonano_raport_dobowy_itp."));
        }// if&else
    }

    /**
     * Pobiera informacje o drukarce
     *
     * @param flags
     * @return
     * @throws EFiscalPrinterException
     */
    @Override
    public IFPStatus getPrinterStatus(int flags) throws EFiscalPrinterException {

        // incjalizacja drukarki
        initialize();
        //
        /**
         * ustaw ilość obsługiwanych stawek VAT
         */
        int cntVatRates = 0;
        // Counts every slot that is not undefined, so an exempt slot counts as a supported rate.
        for (int vat : vatRates) {
            if (vat != VAT_UNDEFINED) {
                cntVatRates++;
            }
        }//for
        TFPStatus status = new TFPStatus(cntVatRates, "Elzab Omega 1.4");
        //
        /**
         * odczytaj ilosc paragonow i raportow na drukarce
         */
        if ((flags & 1) != 0) {
            // Flag bit 1 reads two counters, each a two-byte answer with the low byte first: bytes
            // {0x2C, 0x01} give 1·256 + 44 = 300. beginFiscalReceipt and cancelReceipt rely on the
            // first counter to tell whether a receipt was printed.
            byte[] answear = sendAndReceive(0x66, "", 2); // odczyt ilosci paragonow
            status.receiptCount = parseValue(answear[1], answear[0]);
            status.isReceiptCount = true;
            answear = sendAndReceive(0xd9, "", 2); // odczyt ilosci fiskalnych
            status.reportCount = parseValue(answear[1], answear[0]);
            status.isReportCount = true;
        }// if
        //
        /**
         * odczyt numeru seryjnego oraz wersji firmware
         */
        if ((flags & 8) != 0) {
            // Flag bit 8: the 11-byte answer becomes the unique-number string, with each byte used
            // as a char, and the one-byte firmware answer is shown as two hex digits.
            byte[] answear = sendAndReceive(0x71, "", 11); // odczyt numeru seryjnego
            status.uniqueNumber = new String(answear, 0);
            status.isUniqueNumber = true;
            answear = sendAndReceive(0xff, "", 1); // odczyt wersji firmware
            status.firmwareVersion = String.format("%02X", answear[0]);
            status.isVersionInfo = true;
        }// if
        //
        /**
         * odczyt skumulowanych wartości totalizerów
         */
        if ((flags & 4) != 0) {
            byte[] temp = new byte[5];
            int index = 0;
            // Flag bit 4: a single answer holds seven five-byte totalizers, one per rate slot.
            // Each is copied into temp, decoded little-endian by parseValue and divided by 100 to
            // get currency units.
            byte[] answear = sendAndReceive(0xda, "", (CNT_VAT_RATES * 5)); // odczyt totalizerow
            for (int i = 0; i < CNT_VAT_RATES; i++) {
                for (int j = 0; j < 5; j++) {
                    temp[j] = answear[j + i * 5];
                }// for
                INumber totalizer = parseValue(temp).divideStd(TNumbersFactory.HUNDRED, 2);
                INumber vatValue, percent, neto, vat;
                boolean vatExept = false;
                if (vatRates[i] == VAT_ZW) {
                    vatExept = true;
                    percent = TNumbersFactory.ZERO;
                } else {
                    if (vatRates[i] == VAT_UNDEFINED) {
                        // An undefined slot produces no entry. As a result, index counts only the
                        // totalizers that are reported, while the letter still follows the slot
                        // position i.
                        continue;
                    }// if
                    percent = TNumbersFactory.createNumber(vatRates[i]).divideStd(TNumbersFactory.HUNDRED, 2);
                }// if&else
                neto = TNumbersFactory.HUNDRED.add(percent);
                // Splits a gross total with p the percent: vatValue = total·p/(100+p), and the
                // value passed on as vat is total minus that. Example: 123.00 at 23% gives
                // 123·23/123 = 23.00 and 100.00. Exempt slots use p = 0, so the whole total lands
                // in vat.
                vatValue = (totalizer.multiply(percent)).divideStd(neto, 2);
                vat = totalizer.subtract(vatValue);
                // The letter is 'A' plus the slot index, so slot 2 is reported as 'C' even if
                // earlier slots were skipped.
                status.setTotalizer(index++, percent, vatExept, (char) (((int) 'A') + i), vat, totalizer);
            }// for
            status.isTotalizers = true;
        }// if

        return status;
    }

    //
    // Drukowanie raportów.
    //
    /**
     * Drukuje raport dobowy.
     *
     * @param totalizers
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {
        // The command carries no payload. It waits for acknowledgement but does not read status
        // after sending.
        sendAndCheck(0x25, "", true, false, false, false);
    }

    /**
     * Drukuje raport rozliczeniowy z przedzialu czasowego.
     *
     * @param startDate
     * @param endDate
     * @param reportType
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printPeriodicReport(IDateTime startDate, IDateTime endDate, FPPeriodicReportType reportType) throws EFiscalPrinterException {
        // The payload is thirteen raw char values, not ASCII digits. First comes a report type
        // value (0 for FULL, 3 for every other type), then two digits each for year, month and day
        // of the start date, then the same for the end date, one char per digit. A day of 9
        // becomes the values 0 and 9, and only the last two digits of the year are sent.
        sendAndCheck(0x31,
                String.format("%c%c%c%c%c%c%c%c%c%c%c%c%c",
                        new Object[]{reportType == FPPeriodicReportType.FULL ? 0 : 3,
                            startDate.getYear() % 100 / 10,
                            startDate.getYear() % 10,
                            startDate.getMonth() / 10,
                            startDate.getMonth() % 10,
                            startDate.getDay() / 10,
                            startDate.getDay() % 10,
                            endDate.getYear() % 100 / 10,
                            endDate.getYear() % 10,
                            endDate.getMonth() / 10,
                            endDate.getMonth() % 10,
                            endDate.getDay() / 10,
                            endDate.getDay() % 10}),
                true, false, false, false);
        byte message;
        // The printer answers with one result byte. Only 0 returns normally; codes 1, 2 and 4
        // raise their own localized messages, and any other code raises a generic message with the
        // signed byte value appended.
        switch (message = getResponseByte()) {
            case 0: // NO_ERROR
                return;
            case 1:
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Blednie_podane_daty"));
            case 2:
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Brak_raportow_w_podanym_okresie"));
            case 4:
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Dany_miesiac_nie_jest_zakonczony"));
            default:
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Nieznany_blad_odeslany_przez_drukarke_") + message);
        }// switch
    }

    //
    // Drukowanie niefiskalne.
    //
    /**
     * Drukuje tekst niefiskalny w ramach customowego raportu (zmianowego)
     *
     * @param reportDef
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
        // Accumulates payment fragments built by generatePmtLine. It stays empty when every amount
        // is zero.
        String paymentStr = ""; // tabela płatności
        // Prints the date of the shift end as yy-mm-dd, followed by the start and end times as
        // HH:MM. The start date itself does not appear.
        String reportPeriod = String.format("%2$ty-%2$tm-%2$td %1$tR-%2$tR",
                new Object[]{reportDef.getShiftBeginTime().getCalendar(), reportDef.getShiftEndTime().getCalendar()});
        // The first pass covers only default-currency entries and adds one fragment per non-zero
        // category in a fixed order. The second loop then adds cash lines for the other
        // currencies, so foreign cash always follows the domestic categories.
        for (IFPPayment ifpp : reportDef.getPaymentInfo()) {
            if (ifpp.isDefaultCurrency()) {
                if (!ifpp.getCashInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.GOTOWKA__"),
                            ifpp.getCurrencyCode(), ifpp.getCashInCurrency());
                }// if
                if (!ifpp.getCheckInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.CZEKI"),
                            ifpp.getCurrencyCode(), ifpp.getCheckInCurrency());
                }// if
                if (!ifpp.getCouponInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.BONY"),
                            ifpp.getCurrencyCode(), ifpp.getCouponInCurrency());
                }// if
                if (!ifpp.getCardInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.KARTY_PLATNICZE"),
                            ifpp.getCurrencyCode(), ifpp.getCardInCurrency());
                }// if
                if (!ifpp.getCreditInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.KARTY_KREDYTOWE"),
                            ifpp.getCurrencyCode(), ifpp.getCreditInCurrency());
                }// if
                if (!ifpp.getMoneyTransferInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.PRZELEWY"),
                            ifpp.getCurrencyCode(), ifpp.getMoneyTransferInCurrency());
                }// if
                if (!ifpp.getResidualInCurrency().isZero()) {
                    paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.INNE"),
                            ifpp.getCurrencyCode(), ifpp.getResidualInCurrency());
                }// if
            }// if
        }// for
        for (IFPPayment ifpp : reportDef.getPaymentInfo()) {
            if (!ifpp.isDefaultCurrency() && !ifpp.getCashInCurrency().isZero()) {
                paymentStr += generatePmtLine(Messages.getInstance().getString("TFiscalPrinterOmega14.GOTÓWKA"),
                        ifpp.getCurrencyCode(), ifpp.getCashInCurrency());
            }// if
        }// for
        // Each template line starts with fixed codes, and most fields are right-aligned to 20
        // characters. The payment table is inserted without a width, and ESC Q closes the
        // formatted document. The amount pattern has no grouping and two decimals, so 1234.5
        // prints as 1234.50.
        sendAndCheck(0x73,
                String.format(
                "01203060%20s\n" // total cash sales
                + "80%20s\n" // cash in
                + "2131%20s\n" // income
                + "5181%20s\n" // cash out
                + "2232%20s\n" // outcome
                + "52%s\n" // tabela formowna totali za pomoca generatePmtLine()
                + "53%20s\n" // okres
                + "63%20s\n" // kasjer
                + "\u001bQ", new Object[]{
                    reportDef.getTotalCashSale().toStringFormatted("################0.00"),
                    reportDef.getTotalCashIn().toStringFormatted("################0.00"),
                    reportDef.getTotalIncome().toStringFormatted("################0.00"),
                    reportDef.getTotalCashOut().toStringFormatted("################0.00"),
                    reportDef.getTotalOutcome().toStringFormatted("################0.00"),
                    paymentStr,
                    reportPeriod,
                    TTools.strMax(convertPl(formatCashierName(reportDef.getOperator())), 20)
                }),
                true, true, false, false);
    }

    /**
     * Returns one fragment: the converted name and currency, each cut to 30 characters and
     * right-aligned in 30, then the amount in 20. The fragment ends with the code 23 and no
     * newline, so consecutive fragments run together inside printCustomReport's table field.
     */
    protected String generatePmtLine(String paymentName, String currency, INumber value) {
        String s = "";
        s += String.format("62%30s\n" // nazwa platnosci
                + "72%30s\n" // waluta
                + "82%20s\n" // suma
                + "23", new Object[]{
                    TTools.strMax(convertPl(paymentName), 30),
                    TTools.strMax(convertPl(currency), 30),
                    value.toStringFormatted("################0.00")
                });
        return s;
    }

    //
    // Logowanie kasjera
    //
    /**
     * Login pracownika w kasie.
     *
     * @param operator
     * @param operatorPwd
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void operatorLogOn(IFPOperator operator, String operatorPwd) throws EFiscalPrinterException {
        // Both the password and the name are cut to two characters and right-aligned in two, so a
        // one-character password "7" is sent as " 7".
        String operatorName = TTools.strMax(convertPl(formatCashierName(operator)), 2);
        sendAndCheck(0x43,
                String.format("%2s%2s", new Object[]{TTools.strMax(operatorPwd, 2), operatorName}),
                true, false, false, false);
    }

    /**
     * Wylogowanie pracownika z kasy.
     *
     * @param operator
     * @param operatorPwd
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void operatorLogOff(IFPOperator operator, String operatorPwd) throws EFiscalPrinterException {
        // funkcja Elzaba niedostępna
    }

    //
    // RTC oraz data/czas
    //
    /**
     * Pobiera czas z drukarki
     *
     * @return
     * @throws EFiscalPrinterException
     */
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        // The 12-byte answer holds one decimal digit per byte, tens digit first, for year, month,
        // day, hour, minute and second in that order. Bytes 10 and 11 holding 4 and 7 give 47
        // seconds. Only years 2000–2099 can be represented.
        byte[] answear = sendAndReceive(0x40, "", 12);
        int ss = answear[11] + answear[10] * 10;
        int mm = answear[9] + answear[8] * 10;
        int hh = answear[7] + answear[6] * 10;
        int day = (int) answear[5] + answear[4] * 10;
        int month = answear[3] + answear[2] * 10;
        int year = 2000 + answear[1] + answear[0] * 10;
        try {
            return TDateTimeFactory.createDateTime(year, month, day, hh, mm, ss);
        } catch (EInvalidDateTimeException e) {
            // Impossible field values from the printer surface as an EFiscalPrinterException that
            // keeps the original message and cause.
            throw new EFiscalPrinterException(e.getMessage(), e);
        }// try&catch
    }

    /**
     * Drukuje stan kasy.
     *
     * @throws EFiscalPrinterException
     */
    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        // funkcja nieobsługiwana przez drukarkę
    }

    /**
     * Przesunięcie wydruku
     *
     * @param cntLines
     * @throws EFiscalPrinterException
     */
    @Override
    public void paperFeed(int cntLines) throws EFiscalPrinterException {
        // funkcja nieobsługiwana przez drukarkę
    }

    /**
     * Odpowiednik funkcji printString
     *
     * @param oemStr
     * @param wordWrap
     * @throws EFiscalPrinterException
     */
    @Override
    public void displayMessage(String oemStr, boolean wordWrap) throws EFiscalPrinterException {
        // funkcja nieobsługiwana przez drukarkę
    }

    /**
     * Drukuje pokwitowanie wpłaty.
     *
     * @param operator
     * @param operatorPwd
     * @param value
     * @param from
     * @param note
     * @throws EFiscalPrinterException
     */
    @Override
    public void cashIn(IFPOperator operator, String operatorPwd,
            INumber value, String from, String note) throws EFiscalPrinterException {
        // Builds a formatted document. The cashier name and the source text are converted, cut to
        // 20 characters and right-aligned in 20, and the amount has two decimals. Only the leading
        // code separates this from the cash-out document.
        sendAndCheck(0x73,
                String.format("2020%20s\n" // nazwa kasjera
                + "40%20s\n" // kwota
                + "5060%20s\n" // tytuł
                + "70\u001bQ", new Object[]{
                    TTools.strMax(convertPl(formatCashierName(operator)), 20),
                    value.toStringFormatted("################0.00"),
                    TTools.strMax(convertPl(from), 20)
                }),
                true, false, false, false);
    }

    /**
     * Drukuje pokwitowanie wypłaty.
     *
     * @param operator
     * @param operatorPwd
     * @param value
     * @param to
     * @param note
     * @throws EFiscalPrinterException
     */
    @Override
    public void cashOut(IFPOperator operator, String operatorPwd,
            INumber value, String to, String note) throws EFiscalPrinterException {
        // Same layout as the cash-in document, but starting with 3020 instead of 2020; the
        // recipient text fills the last field.
        sendAndCheck(0x73,
                String.format("3020%20s\n" // nazwa kasjera
                + "40%20s\n" // kwota
                + "5060%20s\n" // tytuł
                + "70\u001bQ", new Object[]{
                    TTools.strMax(convertPl(formatCashierName(operator)), 20),
                    value.toStringFormatted("################0.00"),
                    TTools.strMax(convertPl(to), 20)
                }),
                true, false, false, false);
    }

    /**
     * Wpłata gotówki do kasy
     *
     * @param operator
     * @param ownerName
     * @param reason
     * @param note
     * @param payments
     * @throws EFiscalPrinterException
     */
    @Override
    public void cashIn(IFPOperator operator, String ownerName, String reason, String note, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {
        // Both multi-currency variants go through cashInOut, which differs only in the header
        // title.
        cashInOut(true, operator, ownerName, reason, note, payments);
    }

    /**
     * Wypłata gotówki z kasy
     *
     * @param operator
     * @param ownerName
     * @param reason
     * @param note
     * @param payments
     * @throws EFiscalPrinterException
     */
    @Override
    public void cashOut(IFPOperator operator, String ownerName, String reason, String note, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {
        cashInOut(false, operator, ownerName, reason, note, payments);
    }

    /**
     * Builds one formatted document: a header code, the converted title right-aligned in 30
     * characters, one 20-character line per payment, and the ESC Q terminator. An empty payments
     * array prints the header and title only.
     */
    private void cashInOut(boolean cashIn, IFPOperator operator, String ownerName, String reason, String note, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {
        StringBuilder s = new StringBuilder();
        s.append("31");

        // nagłówek
        s.append(String.format("10%30s\n", convertPl(cashIn ? Messages.getInstance().getString("TFiscalPrinterOmega14.WPLATA") : Messages.getInstance().getString("TFiscalPrinterOmega14.WYPLATA")))); // nazwa raportu
        // płatności
        for (IFPCurrencyPayment p : payments) {
            // The amount and the abbreviation are joined with no space, then padded on the left:
            // 50 with PLN becomes "50.00PLN" right-aligned in 20.
            s.append(String.format("40%20s\n",
                    p.getValue().toStringFormatted("0.00") + p.getNameAbbrev()));
        }// for

        s.append("\u001bQ");

        // Sent with acknowledgement but without a status check afterwards, so printer errors
        // appear only at the next command that checks status.
        sendAndCheck(0x73, s.toString(), true, false, false, false);
    }

    //
    // Drukowanie paragonów.
    //
    /**
     * Metodą tą pobierany jest informację o metodzie rabatowania rabatowania
     * pozycji lini sprzedaży. W przypadu drukarek Elzab do Omega metoda ta
     * zwraca stałą DISCOUNT_IN_PRICE odpowiadającą sytuacji, w której ilosc
     * raarbatowana linii sprzedaży obliczana jest na wartości brutto w liniii
     * sprzedaży oraz wartości rabatu
     *
     * @return stała charakteryzująca metodę rabatowania
     * @see pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPRecItemRoundupMethod
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    /**
     * Wyświetlenie sumy paragonu.
     *
     * @throws EFiscalPrinterException
     */
    @Override
    public void printSubTotal() throws EFiscalPrinterException {
        // Sent without acknowledgement and without a status check, so nothing is read back.
        sendAndCheck(0x80, "", false, false, false, false);
    }

    /**
     * Rozpoczęcie paragonu. Wysyłana jest sekwencja 0x21.
     *
     * @param operator
     * @param operatorPwd
     * @param systemNo
     * @param phisicalInvoice
     * @param airline
     * @param additionalInfo
     * @return
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String operatorPwd,
            String systemNo, boolean phisicalInvoice, IFPAirlineTicketInfo airline, String additionalInfo)
            throws EFiscalPrinterException {

        debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.###_Rozpoczecie_transakcji_nr_sys._") + systemNo, 3);

        // Makes sure the VAT rates are loaded before any item line needs its rate digit.
        if (!initialized) {
            initialize();
        }// if
        // kontrola poprawnosci paragonu odbywa się przez porownanie numeru systemowego
        // starego paragonu oraz numeru ostatniego paragonu na drukarce
        int nowReceiptNo = getPrinterStatus(1).getReceiptCount();
        debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.###_Rozpoczecie_transakcji_nr_sys._###_Numer_ostatniego_par._na_drukarce_") + nowReceiptNo, 1);
        // A transaction left from an earlier attempt is resolved by system number and counter.
        // Same system number with an unchanged counter means the earlier receipt never printed, so
        // it is dropped and a fresh one starts. Same system number with a changed counter means it
        // did print, so the old object is returned in simulation mode and its item and end calls
        // send nothing. A different system number simply drops it.
        if (openedReceiptId != null) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.___###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"), 0);
            if (systemNo.compareTo(((TTransaction) openedReceiptId).systemNo) == 0) {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.___#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);
                if (nowReceiptNo == ((TTransaction) openedReceiptId).receiptNoOnPrinter) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.___#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0);
                    openedReceiptId = null;
                } else {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.___#_-_zmiana_numeru_paragonu_na_drukarce_") + ((TTransaction) openedReceiptId).receiptNoOnPrinter + Messages.getInstance().getString("TFiscalPrinterOmega14._na_") + nowReceiptNo, 0);
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.___#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0);
                    ((TTransaction) openedReceiptId).simulateMode = true;
                }// if&else
            } else {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.___#_-_numer_systemowy_sie_nie_zgadza"), 0);
                openedReceiptId = null;
            }// if&else
        }// if
        if (openedReceiptId == null) {
            // This status check passes mostSevere as true, so index 3 of the first status byte is
            // not masked and can block opening a receipt. The open command itself is then sent
            // with acknowledgement and a status check.
            checkStatus(false, true);
            sendAndCheck(0x21, "", true, true, false, false);
            // The new transaction starts with a zero total and numbers its packages from 1. Its
            // second constructor argument receives the operator password.
            openedReceiptId = new TTransaction(operator, operatorPwd, systemNo, nowReceiptNo);
        }// if
        return openedReceiptId;
    }

    /**
     * Zakończenie paragonu.
     *
     * @param transId
     * @param change
     * @param discount
     * @param payment
     * @param extInfo
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId transId, INumber change, IFPDiscount discount, IFPPayment[] payment,
            IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
        // Validation and the running total below both use the stored transaction, not the transId
        // argument.
        throwBadReceiptId(openedReceiptId);
        // jesli nie drukowac to zakoncz
        if (transId != null && ((TTransaction) transId).simulateMode) {
            // In simulation mode the receipt was printed in an earlier attempt, so only local
            // state is cleared and no command is sent.
            resetReceipt();
            return;
        }// if
        /**
         * zakończ paragon sekwencją 0x7
         */
        sendAndCheck(0x7, valToString(((TTransaction) openedReceiptId).total, 2), false, false, false, false);

        // wypisz dodatkowe info
        for (IFPTransactionExtInfo s : extInfo) {
            // The command just above sent the accumulated total as four little-endian bytes in
            // hundredths: 12.34 becomes 1234, sent as chars 0xD2, 0x04, 0, 0. Extra info lines
            // then go out one per command without acknowledgement. Each type has its own prefix
            // and truncation length, and types without a case are skipped.
            switch (s.getType()) {
                case CUSTOMER_CARD:
                    sendAndCheck(0x9, String.format(">%31s\n", TTools.strMax(s.getInfo(), 31)),
                            false, false, false, false);
                    break;
                case LS_POINTS:
                    sendAndCheck(0x9, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterOmega14._PKT._BIEZ_TRAN.%8s"), TTools.strMax(s.getInfo(), 8))),
                            false, false, false, false);
                    break;
                case NIP_NUMBER:
                    sendAndCheck(0x9, String.format("< NIP%28s\n", TTools.strMax(s.getInfo(), 22)),
                            false, false, false, false);
                    break;
                case LS_POINTS_TOTAL:
                    sendAndCheck(0x9, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterOmega14._PKT._RAZEM%13s"), TTools.strMax(s.getInfo(), 13))),
                            false, false, false, false);
                    break;
                case TRANSACTION_NUMBER:
                    sendAndCheck(0x9, String.format(Messages.getInstance().getString("TFiscalPrinterOmega14._SYSTEMOWY%22s"), TTools.strMax(s.getInfo(), 22)),
                            false, false, false, false);
                    break;

                case CAR_LICENSE_PLATE:
                    sendAndCheck(0x9, String.format(Messages.getInstance().getString("TFiscalPrinterOmega14._REJESTR.%23"), TTools.strMax(s.getInfo(), 23)),
                            false, false, false, false);
                    break;
                case CAR_MILEAGE:
                    sendAndCheck(0x9, String.format("=%24s\n", TTools.strMax(s.getInfo(), 24)),
                            false, false, false, false);
                    break;
            }// switch
        }// for
        // Payment ordinals start at 1 and increase with each payment sent, and sendPayment drops
        // any ordinal above 4. For the default currency the cash line is always sent, even when it
        // is zero, while the other categories are sent only when non-zero. Change is sent as a
        // negative entry with ordinal 1 and does not advance the counter.
        int cntPayments = 1;
        for (IFPPayment ip : payment) {
            if (ip.isDefaultCurrency()) { // dla waluty krajowej

                sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.GOTOWKA_"), ip.getCash(), false);
                if (!ip.getCard().isZero()) {
                    sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.KARTA"), ip.getCard(), false);
                }// if
                if (!ip.getCheck().isZero()) {
                    sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.CZEKIEM"), ip.getCheck(), false);
                }// if
                if (!ip.getCoupon().isZero()) {
                    sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.BONEM"), ip.getCoupon(), false);
                }// if
                if (!ip.getCredit().isZero()) {
                    sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.KARTA_KRED."), ip.getCredit(), false);
                }// if
                if (!ip.getMoneyTransfer().isZero()) {
                    sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.PRZELEWEM"), ip.getMoneyTransfer(), false);
                }// if
                if (!ip.getResidual().isZero()) {
                    sendPayment(cntPayments++, Messages.getInstance().getString("TFiscalPrinterOmega14.INNA_FORMA"), ip.getResidual(), false);
                }// if
                if (!ip.getChange().isZero()) {
                    sendPayment(1, Messages.getInstance().getString("TFiscalPrinterOmega14.GOTOWKA"), ip.getChange(), true);
                }// if
            }// if
        }// for
        // Foreign currencies come after the domestic ones. The label is the foreign amount and
        // code, for example "20.00 EUR", while the value sent is the payment's total in the
        // default currency. Foreign change is sent as a negative entry with its own ordinal.
        for (IFPPayment ip : payment) {
            if (!ip.isDefaultCurrency() && !ip.getTotalInCurrency().isZero()) {
                String payName = String.format("%s %s",
                    ip.getTotalInCurrency().toStringFormatted("0.00"), ip.getCurrencyCode());
                sendPayment(cntPayments++, payName, ip.getTotal(), false);
                if (!ip.getChangeInCurrency().isZero()) {
                    payName = String.format("%s %s",
                    ip.getChangeInCurrency().toStringFormatted("0.00"), ip.getCurrencyCode());
                    sendPayment(cntPayments++, payName, ip.getChange(), true);
                }// if
            }// if
        }// for
        /**
         * dokończ wydruk paragonu sekwencją 0x24
         */
        if (!sendAndCheck(0x24, "", true, true, false, false)) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_podczas_wydruku_paragonu"));
        }// if
        // The closing command waits for acknowledgement and checks status. If it throws,
        // resetReceipt is never reached and openedReceiptId stays set, which is what
        // beginFiscalReceipt's recovery compares against.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.###_Zakonczono_poprawnie"), 0);
        // status po zakończeniu
        resetReceipt();
    }

    /**
     * The payload is the ordinal as decimal text, then the converted name cut to 13 characters and
     * left-aligned in 13, then the amount as four little-endian bytes in hundredths. Negative
     * entries use a different command byte, and ordinals above 4 return without sending anything.
     */
    protected void sendPayment(int ordinNo, String name, INumber value, boolean negative)
            throws EFiscalPrinterException {
        if (ordinNo > 4) {
            return;
        }// if
        sendAndCheck(negative ? 0x82 : 0x81,
                String.format("%d%-13s%s", new Object[]{ordinNo, TTools.strMax(convertPl(name), 13), valToString(value, 2)}),
                false, false, false, false);
    }

    /**
     * Sprzedaż towaru.
     *
     * @param transId
     * @param name
     * @param unit
     * @param vatRate
     * @param qty
     * @param price
     * @param discount
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printRecItem(IFPTransactionId transId, String name, String unit, IFPVatRate vatRate, INumber qty,
            INumber price, IFPDiscount discount,
            String[] info, String _val, boolean addInfoAboutPharmGroup)
            throws EFiscalPrinterException {
        // Delegates to the shared line printer with storno set to false.
        printRecItem(transId, name, unit, vatRate, qty, price, discount, false);
    }

    /**
     * Storno linii
     *
     * @param transId
     * @param name
     * @param unit
     * @param vatRate
     * @param quantity
     * @param price
     * @param discount
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void stornoRecItem(IFPTransactionId transId, String name, String unit, IFPVatRate vatRate, INumber quantity,
            INumber price, IFPDiscount discount)
            throws EFiscalPrinterException {
        // Void lines use the same payload. With storno true, the first char becomes '-' and the
        // line value is subtracted from the running total.
        printRecItem(transId, name, unit, vatRate, quantity, price, discount, true);
    }

    protected void printRecItem(IFPTransactionId transId, String name, String unit,
            IFPVatRate vatRate, INumber quantity, INumber price,
            IFPDiscount discount, boolean storno)
            throws EFiscalPrinterException {
        // Lines in a simulation-mode transaction return before any calculation, so the total is
        // not changed.
        throwBadReceiptId(transId);
        if (transId != null && ((TTransaction) transId).simulateMode) {
            return;
        }// if

        /**
         * Oblicz wartość towaru
         */
        INumber value = calculateItemValue(quantity, price, discount,
                getRecItemRoundupMethod());
        INumber newPrice;

        // Without a discount the original unit price is sent. With a discount, the price is
        // recomputed from the discounted line value: quantity 2 and value 18.00 give 9.00.
        if (discount.getType() == FPDiscountType.NONE) {
            newPrice = price;
        } else {
            newPrice = value.divideStd(quantity, 2);
        }// if

        /**
         * sformatuj towar i cenę
         */
        name = formatItemName(name, vatRate, 10, 28, '.');

        // Payload fields, in order: void flag, name padded to 28, and the discount flag ('1' only
        // for a non-negative discount value). Then quantity as four bytes in thousandths (1.5
        // becomes 1500), a char with code 3, and the unit cut and left-aligned to 4. Last come the
        // unit price in hundredths, ESC, the rate digit and the line value in hundredths.
        String s = String.format("%c%-28s%c%s%c%-4s%s\u001b%c%s",
                new Object[]{
                    storno ? '-' : ' ',
                    name,
                    discount.getType() == FPDiscountType.NONE ? '0' : (discount.getValue().isNegative() ? '0' : '1'),
                    valToString(quantity, 3),
                    3,
                    TTools.strMax(convertPl(unit), 4),
                    valToString(newPrice, 2),
                    getVatDigit(vatRate),
                    valToString(value, 2)
                });

        // The total is changed only after the payload has been built, so an unknown VAT rate
        // throws from getVatDigit before the total is touched. A failed send below, however,
        // happens after the total has already been adjusted.
        if (storno) {
            ((TTransaction) openedReceiptId).total = ((TTransaction) openedReceiptId).total.subtract(value);
        } else {
            ((TTransaction) openedReceiptId).total = ((TTransaction) openedReceiptId).total.add(value);
        }// if&else
        // Sent without acknowledgement but with a status check whose first argument is true, so
        // index 5 of the first status byte is not masked and can raise an error here.
        sendAndCheck(0x06, s, false, true, true, false);
    }

    /**
     * Sprzedaż opakowań.
     *
     * @param transId
     * @param name
     * @param quantity
     * @param price
     * @param discount
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printRecPackage(IFPTransactionId transId, String name, INumber quantity, INumber price, IFPDiscount discount)
            throws EFiscalPrinterException {
        // Package sales and returns skip simulation-mode transactions the same way item lines do.
        throwBadReceiptId(transId);
        if (transId != null && ((TTransaction) transId).simulateMode) {
            return;
        }// if
        locPrintRecPackage(name, quantity, price, false);
    }

    /**
     * Zwrot opakowań.
     *
     * @param transId
     * @param name
     * @param quantity
     * @param price
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void stornoRecPackage(IFPTransactionId transId, String name, INumber quantity, INumber price)
            throws EFiscalPrinterException {
        throwBadReceiptId(transId);
        if (transId != null && ((TTransaction) transId).simulateMode) {
            return;
        }// if
        locPrintRecPackage(name, quantity, price, true);
    }

    protected void locPrintRecPackage(String name, INumber quantity, INumber price, boolean isReturn) throws EFiscalPrinterException {
        /**
         * sprawdz czy drukarka wspiera paczki ulamkowe
         */
        if (!isPackageFractionalQuantityAllowed() && quantity.getPrecission() < 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }// if

        // Negative quantities use code 'Z' and all others use 'S'. The sign itself is lost later,
        // because the quantity is sent as its absolute integer value.
        int code = quantity.signum() == -1 ? (int) '\u005a' : (int) '\u0053';
        /**
         * Ustal nr paczki
         */
        short packageNo = 0;
        // A return reuses the number of the first sold package with the same price and quantity,
        // and sends 0 when none matches. A sale takes the next number from the transaction (1 to
        // 20) and records it under its decimal string.
        if (isReturn) {
            /**
             * DRUKOWANIE ZWROTU PACZKI
             */
            for (int i = 0; i < packagesSold.count(); i++) {
                AFiscalPrinter.TPackagesList.TPackage pp = packagesSold.get(i);
                if (pp.getPrice().compareTo(price) == 0 && pp.getAmount().compareTo(quantity) == 0) {
                    packageNo = Integer.valueOf(pp.getName()).shortValue();
                    break;
                }// if
            }// for
        } else {
            /**
             * DRUKOWANIE SPRZEDAŻY PACZKI
             */
            packageNo = ((TTransaction) openedReceiptId).getNextPackageNo();
            packagesSold.add(Integer.valueOf(packageNo).toString(), quantity, price);
        }// if&else
        /**
         * wyślij do drukarki
         */
        sendAndCheck(0x17,
                String.format("%c%c%s%s%s", new Object[]{isReturn ? '-' : ' ', code, valToString(packageNo), valToString((short) quantity.abs().asInt()), valToString(price, 2)}),
                false, false, false, false);
        // The package command was sent without waiting for acknowledgement, so the ACK byte is
        // read here, after the payload; getACK throws when the printer rejects it.
        try {
            if (getACK() == false) {
                // jak jest błąd to rzuc wyjątek
                checkStatus(false, false);
            }// if
        } catch (ESerialPortException ex) {
            // Serial errors are rethrown with their message only, without a cause or an error
            // description.
            throw new EFiscalPrinterException(ex.getMessage());
        }// try&catch
    }

    /**
     * Anulowanie paragonu
     *
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        /**
         * paragonu, który został już wydrukowany na drukarce, nie można
         * anulować
         */
        if (openedReceiptId != null) {
            int nowReceiptNo;
            try {
                // A failed read sets -1, so the comparison below is then made against -2.
                nowReceiptNo = getPrinterStatus(1).getReceiptCount();
            } catch (Exception e) {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_podczas_proby_odczytu_numeru_paragonu"), 0);
                nowReceiptNo = -1;
            }// try&catch
            // A printer counter exactly one above the value stored when the receipt began means
            // this receipt has already been printed, so cancellation is refused with a
            // TRANSACTION_ERROR.
            if (((TTransaction) openedReceiptId).receiptNoOnPrinter == nowReceiptNo - 1) {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterOmega14.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterOmega14.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0)
                );
            }// if
        }// if (openedReceiptId != null)

        // State is cleared and the cancel command sent even when no transaction is open. The
        // status read afterwards serves only to clear pending flags, and any error from it is
        // ignored.
        cancelReceiptLow();
        try {
            // sprawdz jakis status zeby go wyczyscic z bledow
            checkStatus(false, false);
        } catch (EFiscalPrinterException e) {
        }// try&catch

    }

    /**
     * Anulowanie paragonu niskopoziomowe.
     *
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    public void cancelReceiptLow() throws EFiscalPrinterException {
        // Local state is cleared before the command is sent, so the transaction is forgotten even
        // if the printer does not answer.
        resetReceipt();
        // Sent without acknowledgement or status check, so checkStatus can call this method
        // without recursing into itself.
        sendAndCheck(0x23, "", false, false, false, false);
        // The answer byte is read and logged only; a missing or failed answer is not raised.
        try {
            byte answear = port.get();
            throwIfNoResponse();
            debugIt("DF:", "", CommunicationConstants.toString(answear), 0);
        } catch (ESerialPortException ex) {
        } catch (EFiscalPrinterException ex) {
        }// try&catch

    }// cancelRec

    /**
     * Status transakcji
     *
     * @return
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        // Reflects only local state; the printer is not queried.
        return openedReceiptId != null;
    }

    /**
     * Drukuje non fiscal PreReceipt.
     *
     * @param preBill
     * @throws EFiscalPrinterException
     */
    @Override
    public void printPreliminaryBill(IFPPreliminaryBill preBill) throws EFiscalPrinterException {
        // metoda pozostawiona bez implementacji
    }

    //
    // Rabaty
    //
    /**
     * Dodatkowy opust na koniec paragonu.
     *
     * @param transId
     * @param itemDiscount
     * @param addOnlyToNormalItems
     * @param alowAgainApplyOnRejected
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transId, IFPItemDiscount[] itemDiscount, boolean addOnlyToNormalItems, boolean alowAgainApplyOnRejected) throws EFiscalPrinterException {
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach"));
    }

    //
    // Sparwdzanie linii pozycji fiskalnej
    //
    /**
     * Sprawdzanie linii pozycji fiskalnej.
     *
     * @param name
     * @param vatRate
     * @return
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public boolean checkRecItem(String name, IFPVatRate vatRate)
            throws EFiscalPrinterException {
        // Accepts every name and rate. A rate the printer lacks is only detected when getVatDigit
        // runs inside printRecItem.
        return true;
    }

    //
    // Drukarkowe raporty i bilony
    //
    /**
     * Drukuje dzienny rapprt kredytowo / platniczy bilans
     *
     * @param dailyKreditReport
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData dailyKreditReport, ICardPaymentPrinter.REPORT_MODE layoutType)
            throws ECardPaymentPrinterException {
        // metoda pozostawiona bez implementacji
    }

    //
    // Funkcje drukowania bilonow kartowych
    //
    /**
     * Drukuje RTAS.
     *
     * @param card
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData card, boolean layoutType)
            throws ECardPaymentPrinterException {
        // Card-payment receipts are not supported, and each of the RT print methods throws
        // ECardPaymentPrinterException.
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    /**
     * Drukuje bon.
     *
     * @param coupon
     * @param layoutFile
     * @throws ECouponsException
     */
    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String layoutFile)
            throws ECouponsException {
        // A missing validity date prints as "-". Present dates print as dd-MM-yyyy, and the two
        // dates are joined with " / ".
        String validFromStr = "-";
        String validToStr = "-";

        try {
            StringBuilder s = new StringBuilder();
            s.append("71");
            // typ
            if (coupon.getCouponType().equals(ICouponsPmtCoupon.CouponType.bon)) {
                s.append("10"); // bon
            } else {
                s.append("20"); // coupon
            }// if
            // kwota
            if (coupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
                // Percentage amounts get " %" appended. Fixed amounts get the coupon's currency
                // code, or PLN when the code is null or empty.
                s.append(String.format("70%30s\n", coupon.getAmount().toStringFormatted("0.00") + " %"));
            } else {
                s.append(String.format("70%30s\n", coupon.getAmount().toStringFormatted("0.00")
                        + (coupon.getCurrencyCode() != null && coupon.getCurrencyCode().length() > 0 ? " " + coupon.getCurrencyCode() : " PLN")));
            }// if
            // nazwa
            if (coupon.getDescription() != null && coupon.getDescription().length() > 0) {
                // Newlines in the description are replaced by spaces so the text fits one field,
                // which is then cut to 30 characters.
                String n = convertPl(coupon.getDescription()).replaceAll("\n", " ");
                s.append(String.format("01%30s\n", TTools.strMax(n, 30)));
            }// if
            // daty waznosci
            if (coupon.getValidFrom() != null) {
                validFromStr = coupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
            }
            if (coupon.getValidTo() != null) {
                validToStr = coupon.getValidTo().toStringFormatted("dd-MM-yyyy");
            }
            s.append(String.format("71%23s\n", validFromStr + " / " + validToStr));
            // kod kreskowy
            s.append(String.format("81%s\n", TTools.strMax(coupon.getBarcode(), 16)));

            s.append("\u001bQ");
            // Waits for acknowledgement and checks status; any printer exception is wrapped into
            // an ECouponsException.
            sendAndCheck(0x73, s.toString(), true, true, false, false);
        } catch (EFiscalPrinterException ex) {
            throw new ECouponsException(Messages.getInstance().getString("TFiscalPrinterElzabMera302.Blad_podczas_wydruku_bonu"), ex, false);
        }// try&catch
    }

    /**
     * Drukuje RTAP.
     *
     * @param card
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData card, boolean layoutType)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    /**
     * Drukuje RTAN.
     *
     * @param card
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData card, boolean layoutType)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    /**
     * Drukuje RTD.
     *
     * @param card
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData card, boolean layoutType)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    /**
     * Drukuje RTE.
     *
     * @param card
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData card, boolean layoutType)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    /**
     * Drukuje RTC.
     *
     * @param card
     * @param layoutType
     * @throws ECardPaymentPrinterException
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData card, boolean layoutType)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //
    // Pre-paid
    //
    /**
     * Drukuje paragon pre-paid.
     *
     * @param pp
     * @param layoutType
     * @throws EPrepaidPrinterException
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData pp, boolean layoutType) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_wydrukow_doladowan_pre-paid"));
    }

    /**
     * Drukuje pokwitowanie zapłaty za rachunek.
     *
     * @param bill
     * @param layoutType
     * @throws EPrepaidPrinterException
     */
    @Override
    public void printBill(IBillPrintableData bill, boolean layoutType) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Ta_drukarka_nie_obsluguje_wydrukow_zaplaty_za_rachunek"));
    }

    @Override
    public void freePrinter(boolean full, boolean cont, String desc) {
    }

    //
    // "Kasowe" raporty zmianowe
    //
    /**
     * Drukuje raport kasy
     *
     * @param reportDef
     * @throws EFiscalPrinterException
     */
    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
        // Shares printCustomReport's layout and payload.
        printCustomReport(reportDef);
    }

    @Override
    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType type, int errorCode) {
        // Codes 0 and 1 map to table entries and larger codes to a generic message. The
        // supplementary hook returned by getSuplementaryMessage here is never consumed, so the
        // table decides.
        String[] errorDesc = {
            Messages.getInstance().getString("TFiscalPrinterOmega14.(brak_szczegolow)"),
            /*  1 */ Messages.getInstance().getString("TFiscalPrinterOmega14.Wydruk_paraognu_zostal_anulowany_na_drukarce_fiskalnej")
        };

        String drvError = "";
        String eMess = Messages.getInstance().getString("TFiscalPrinterOmega14.nieznany_blad_przeslany_przez_drukarke");
        //
        if (getSuplementaryMessage(errorCode).consumed()) {
            eMess = getSuplementaryMessage(errorCode).getMessage();
        } else if (errorCode < errorDesc.length) {
            eMess = errorDesc[errorCode];
        }// if&else
        //
        debugIt("DF:", "### errno: " + String.format("%03d ", new Object[]{errorCode})
                + "(" + eMess + ")", 0);
        // drvError stays empty, so the description text is the message alone.
        return new TFPErrorDescription(type, errorCode, eMess + drvError);
    }

    /**
     * Zwraca opis błędu drukarki dla pary bitów od 1 do 8 sekwencji odczytywania błędów drukarki
     *
     * @param type
     * @param error1
     * @param error2
     * @return
     */
    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType type, TBitSet error1, TBitSet error2) {
        String eMess;
        // Index 5 of the first set gets a dedicated VAT-rate message; otherwise both sets are
        // rendered as text. The numeric code puts the first set in the low byte and the second in
        // the high byte: values 0x20 and 0x04 give 32 + 1024 = 1056.
        if (error1.get(5)) {
            eMess = Messages.getInstance().getString("TFiscalPrinterOmega14.Nieprawidlowa_stawka_VAT_towaru._Zmien_stawke_lub_nazwe_temu_towarowi.");
        } else {
            eMess = error1.toString() + "," + error2.toString();
        }// if&else
        return new TFPErrorDescription(type, (error1.intValue()) + (256 * error2.intValue()), eMess);
    }

    /**
     * Returns a message object whose consumed() is false and whose text is empty.
     */
    protected TFiscalPrinterThermal102.ISuplementaryMessage getSuplementaryMessage(final int errorCode) {
        return new TFiscalPrinterThermal102.ISuplementaryMessage() {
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

    //
    // Low level functions
    //
    /**
     * Wysyłanie rozkazu
     *
     * @param seq
     * @param text
     * @param waitForAnswear
     * @param throwOnCommError
     * @param throwOnPrinterError
     * @param debugThis
     * @return
     * @throws EFiscalPrinterException
     */
    protected boolean sendAndCheck(int seq, String text,
            boolean waitForAnswear,
            boolean throwOnCommError,
            boolean throwOnPrinterError,
            boolean debugThis)
            throws EFiscalPrinterException {

        // Each call runs these steps in order: ensure the connection, optionally read status, send
        // ESC plus the command byte, optionally read the ACK, send the payload, and optionally
        // read status again. waitForAnswear turns on the first status read and the ACK.
        // throwOnCommError turns on the final check, and throwOnPrinterError decides whether index
        // 5 is masked in it.
        openConnection();
        //
        try {
            if (waitForAnswear) {
                // The status read before sending brings pending printer errors up before the new
                // command goes out. It is skipped when waitForAnswear is false, which is how
                // checkStatus can call sendAndCheck without recursion.
                checkStatus(false, false);
            }// if
            String command = String.format("\u001b%c", (char) seq);
            debugIt("PC:", command, getSequenceDescription(seq), 1);
            port.write(command, true);
            /**
             * sprawdź, czy drukarka zgodnie z oczekiwaniami odpowiedziała ACK
             */
            if (waitForAnswear && (getACK() == false)) {
                return false;
            }// if
            /**
             * wyślij dane komendy
             */
            if (text.length() != 0) {
                debugIt("PC:", text, "", 0);
                // Example: a 250-char payload goes out as 120, 120 and 10 chars, with a 120 ms
                // pause after each chunk. Shorter payloads are written in one call.
                if (text.length() < MAX_USB_BUFFER) {
                    port.write(text, true);
                } else {
                    for (int pos = 0; pos < text.length(); pos += MAX_USB_BUFFER) {
                        int a = pos + MAX_USB_BUFFER;
                        if (a > text.length()) {
                            a = text.length();
                        }// if
                        port.write(text.substring(pos, a), true);
                        TTools.sleep(120);
                    }// for
                }// if&else
            }// if
            /**
             * sprawdź czy drukarka zameldowała błąd
             */
            if (throwOnCommError) {
                checkStatus(throwOnPrinterError, false);
            }// if
        } catch (ESerialPortException ex) {
            // A serial error at any step of the exchange becomes an IO_ERROR with code 0 and keeps
            // the original cause.
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_komunikcji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0), ex
            );
        }// try&catch

        return true;
    }

    /**
     * Pobiera kod odpowiedzi drukarki. Jeśli drukarka nie potwierdziła polecenia, rzuca wyjątek.
     *
     * @return
     * @throws EFiscalPrinterException
     * @throws ESerialPortException
     */
    protected boolean getACK() throws EFiscalPrinterException, ESerialPortException {
        // Reads one byte and rejects an empty read. 0x06 is the only value accepted. For 0x15 or
        // any other byte, status is read first, so an error the printer reports is thrown with its
        // bit description; only when the status is clean is a warning logged and a generic
        // rejection thrown.
        byte answear = port.get();
        throwIfNoResponse();
        debugIt("DF:", "", CommunicationConstants.toString(answear), 0);
        /**
         * jeśli drukarka nie potwierdziła rozkazu to rzuć wyjątek
         */
        if (answear == 0x15) {
            checkStatus(false, false);
            locEventJournal.logEvent(java.util.logging.Level.WARNING,
                    Messages.getInstance().getString("TFiscalPrinterOmega14.Drukarka_zwrocila_NAK,_lecz_brak_kodu_bledu"));
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Rozkaz_odrzucony_Sprawdz_drukare"));
        }// if
        if (answear != 0x06) {
            checkStatus(false, false);
            locEventJournal.logEvent(java.util.logging.Level.WARNING, "Drukarka nie potwierdziła rozkazu");
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Rozkaz_odrzucony_Sprawdz_drukare"));
        }// if
        return true;
    }

    /**
     * Pobiera bajt odebrany z drukarki
     *
     * @return
     * @throws EFiscalPrinterException
     */
    protected byte getResponseByte() throws EFiscalPrinterException {
        int err = -1;
        try {
            // Reads one byte, rejects an empty read and logs the byte as two hex digits.
            byte answear = port.get();
            throwIfNoResponse();
            debugIt("DF:", String.format("%02X", (int) answear), 0);
            return answear;
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    /**
     * Sprawdzenie statusu drukarki
     *
     * @param debugOnError Czy zgłaszać błąd stawki PTU
     * @param mostSevere Czy zgłaszać konieczność wykonania raportu fiskalnego
     * @throws EFiscalPrinterException
     */
    protected void checkStatus(boolean debugOnError, boolean mostSevere) throws EFiscalPrinterException {
        TBitSet bitsState1 = new TBitSet(new String[]{
                    /* bit 1 */Messages.getInstance().getString("TFiscalPrinterOmega14.BRAK_PAM"),
                    /* bit 2 */ Messages.getInstance().getString("TFiscalPrinterOmega14.DOK"),
                    /* bit 3 */ Messages.getInstance().getString("TFiscalPrinterOmega14.FISKALNE<30"),
                    /* bit 4 */ Messages.getInstance().getString("TFiscalPrinterOmega14.WYKONAJ_FISKALNY"),
                    /* bit 5 */ Messages.getInstance().getString("TFiscalPrinterOmega14.BLAD_CMOS"),
                    /* bit 6 */ Messages.getInstance().getString("TFiscalPrinterOmega14.BLAD_PTU"),
                    /* bit 7 */ Messages.getInstance().getString("TFiscalPrinterOmega14.BRAK_WYSWIETLACZA"),
                    /* bit 8 */ Messages.getInstance().getString("TFiscalPrinterOmega14.BRAK_DRUKARKI")
                }, 0);
        TBitSet bitsState2 = new TBitSet(new String[]{
                    /* bit 1 */Messages.getInstance().getString("TFiscalPrinterOmega14.BUF"),
                    /* bit 2 */ Messages.getInstance().getString("TFiscalPrinterOmega14.BRAK_PAPIERU"),
                    /* bit 3 */ Messages.getInstance().getString("TFiscalPrinterOmega14.AWARIA_DRUKARKI"),
                    /* bit 4 */ Messages.getInstance().getString("TFiscalPrinterOmega14.ZA_NISKIE_NAP_AKKU"),
                    /* bit 5 */ Messages.getInstance().getString("TFiscalPrinterOmega14.PARAGON_ANULOWANY"),
                    /* bit 6 */ Messages.getInstance().getString("TFiscalPrinterOmega14.<1kB_PAM_PARAGONU"),
                    /* bit 7 */ Messages.getInstance().getString("TFiscalPrinterOmega14.WYDRUK_ZATRZYMANY_BRAK_PAPIERU"),
                    /* bit 8 */ Messages.getInstance().getString("TFiscalPrinterOmega14.BRAK_KOM_Z_KONTR_DRUKARKI")
                }, 0);
        // reCheck lets the first pass run at once and makes every later pass wait 200 ms.
        boolean reCheck = false;
        //
        openConnection();
        try {
            // Polls both status bytes until indices 0, 1 and 6 of the second byte are all clear. A
            // printer that keeps one of them set holds the caller here, and an error that survives
            // the mask throws and ends the loop.
            do {
                if (reCheck) {
                    TTools.sleep(200);
                } else {
                    reCheck = true;
                }// if&else
                /**
                 * odczytaj status 1
                 */
                String command = String.format("%c%c", (char) 0x1b, (char) 0x94);
                debugIt("PC:", command, getSequenceDescription(0x94), 0);
                port.write(command, true);
                // The byte is loaded into the set before throwIfNoResponse checks that anything
                // actually arrived.
                int answear = port.get();
                bitsState1.fromInt(answear);
                throwIfNoResponse();
                debugIt("DF:", "", bitsState1.toString(), 0);
                /**
                 * odczytaj status 2
                 */
                command = String.format("%c%c", (char) 0x1b, (char) 0x95);
                debugIt("PC:", command, getSequenceDescription(0x95), 0);
                port.write(command, true);
                answear = port.get();
                bitsState2.fromInt(answear);
                throwIfNoResponse();
                debugIt("DF:", "", bitsState2.toString(), 0);
                // When index 1 of the second byte is set, the user is asked to fix the paper and
                // the loop polls again after 200 ms. In SCO mode an exception is thrown at once
                // instead. The error mask is not applied on this pass.
                if (bitsState2.get(1)) { // brak papieru
                    debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterOmega14.(okienko_SPRAWDZ_PAPIER)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterOmega14.SPRAWDZ_PAPIEROdblokuj_papier_i_nacisnij_ENTER_na_drukarce."));
                    if (cfgSCOMode) // Jesli SCO mode to od razu blad
                    {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.SPRAWDZ_PAPIEROdblokuj_papier_i_nacisnij_ENTER_na_drukarce."));
                    }
                } else {
                    // Joins three flags into a string: index 1 of the first byte, then indices 0
                    // and 6 of the second. For "011", "100" and "111" the receipt is cancelled and
                    // the resume command sent, both without acknowledgement so neither calls back
                    // into checkStatus. The resume answer is read and logged, and serial errors
                    // from that read are ignored.
                    String statusCode = String.format("%c%c%c",
                            bitsState1.get(1) ? '1' : '0',
                            bitsState2.get(0) ? '1' : '0',
                            bitsState2.get(6) ? '1' : '0');
                    if (statusCode.equals("011") || statusCode.equals("100") || statusCode.equals("111")) {
                        /**
                         * anuluj paragon
                         */
                        cancelReceiptLow();
                        /**
                         * wznów wydruk Esc, 0x2a
                         */
                        sendAndCheck(0x2a, "", false, false, false, false);
                        try {
                            byte answer = port.get();
                            throwIfNoResponse();
                            debugIt("DF:", "", CommunicationConstants.toString(answer), 0);
                        } catch (ESerialPortException ex) {
                        }// try&catch
                    }// if
                    /**
                     * maskowanie bitów błędów
                     */
                    int error1 = 0;
                    int error2 = 0;
                    try {
                        // Index 5 of the first byte is masked unless debugOnError is true, and
                        // index 3 unless mostSevere is true; the remaining bits are then filtered
                        // by fixed masks. A ParseException from the mask strings leaves both
                        // values at 0, so nothing is thrown.
                        if (debugOnError == false) {
                            bitsState1.clear(5);
                        }// if
                        if (!mostSevere) {
                            bitsState1.clear(3);
                        }
                        error1 = bitsState1.intValue() & new TBitSet("11111001").intValue();
                        error2 = bitsState2.intValue() & new TBitSet("10101100").intValue();
                    } catch (ParseException ex) {
                    }// try&catche

                    // Any bit left after masking throws a TRANSACTION_ERROR. Its description is
                    // built from the two sets with the clears above applied but the fixed masks
                    // not applied.
                    if (error1 + error2 != 0) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Drukarka_zwrocila_bledy"),
                                getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, bitsState1, bitsState2)
                        );
                    }// if
                }// if
            } while (bitsState2.get(1) || bitsState2.get(6) || bitsState2.get(0));
        } catch (ESerialPortException ex) {
            // Serial errors become an IO_ERROR without the original cause attached.
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_komunikcji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)
            );
        }// try&catch
    }

    /**
     * Wysyłanie komendy i czekanie na odpowiedź.
     *
     * @param seq
     * @param text
     * @param responseLength
     * @return
     * @throws EFiscalPrinterException
     */
    protected byte[] sendAndReceive(int seq, String text, int responseLength) throws EFiscalPrinterException {
        // Makes at most two attempts. Each sends the command with a status check and ACK, reads
        // the expected number of bytes, and succeeds only when the port reports exactly that many
        // received. Two short answers end in an IO_ERROR.
        openConnection();
        try {
            for (int trials = 0; trials < 2; trials++) {
                sendAndCheck(seq, text, true, false, false, false);
                byte[] result = port.readBytes(responseLength);
                // The answer is logged as chars built from each byte with a zero high byte.
                debugIt("DF:", new String(result, 0), "", 0);
                if (port.bytesReceived() == responseLength) {
                    return result;
                }// if
            }// for
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Bledne_odpowiedzi_drukarki"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)
            );
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_komunikcji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)
            );
        }// try&catch
    }

    /**
     * Metoda wyświeltająca w dzienniku zdarzeń informację o wymienionych w parametrze polecenia drukarki
     *
     * @param prefix
     * @param command
     * @param sequenceDescription
     * @param level
     */
    protected void debugIt(String prefix, String command, String sequenceDescription, int level) {
        /**
         * zapis bajtów polecenia w postaci szesnastkowej
         */
        String dbgStr = "";
        // Each char of command becomes two hex digits through strLSBBytes, so ESC followed by 0x21
        // logs as "1B 21 " plus the label from getSequenceDescription.
        byte[] ckBytes = TTools.strLSBBytes(command);
        for (int i = 0; i < command.length(); i++) {
            dbgStr += String.format("%02X ", ckBytes[i]);
        }// for
        super.debugIt(prefix, dbgStr + sequenceDescription, level);
    }

    /**
     * Metoda zwracająca sting z opisem sekwencji wysyłanej do drukarki
     *
     * @param sequence
     * @return
     */
    protected String getSequenceDescription(int sequence) {
        String dbStr;
        // Labels command bytes for debug output only. Two bytes that share a label map to the same
        // text, and unknown bytes give "???". The result is wrapped in parentheses.
        switch (sequence) {
            case 0x5:
            case 0x6:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.sprzedaz_towaru");
                break;
            case 0x7:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.koniec_linii_sprzedazy");
                break;
            case 0x9:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.drukuj_dodatkowe_linie");
                break;
            case 0x17:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.sprzedaz/zwrot/storno_opakowania");
                break;
            case 0x21:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.rozpoczecie_transakcji");
                break;
            case 0x23:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.anulowanie_paragonu");
                break;
            case 0x24:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.rozkaz_dokonczenia_wydruku");
                break;
            case 0x25:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.raport_fiskalny");
                break;
            case 0x2a:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.wznowienie_wydruku");
                break;
            case 0x2f:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczyt_logo");
                break;
            case 0x35:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczyt_daty/czasu");
                break;
            case 0x36:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.programowanie_daty/czasu");
                break;
            case 0x40:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczyt_czasu");
                break;
            case 0x43:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.logowanie_kasjera");
                break;
            case 0x4b:
                dbStr = "NIP klienta";
                break;
            case 0x4d:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.rozpoczecie_faktury_(20_znakow_numeru)");
                break;
            case 0x4e:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.dane_kontrahenta_(6x240_znakow)");
                break;
            case 0x4f:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.NIP_kontrahneta_(13_znakow)");
                break;
            case 0x50:
            case 0x90:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczyt_przyczyny_uniewaznienia_paragonu");
                break;
            case 0x57:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.otwarcie_szuflady_1");
                break;
            case 0x54:
            case 0x94:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odcz._bity_1");
                break;
            case 0x55:
            case 0x95:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odcz._bity_2");
                break;
            case 0x56:
            case 0x96:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odcz._bity_3");
                break;
            case 0x5f:
            case 0x9f:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odcz._bity_4");
                break;
            case 0x66:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczytaj_il._paragonow");
                break;
            case 0x71:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczytaj_nr_unikatowy");
                break;
            case 0x73:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.wydruk_formatowany");
                break;
            case 0x80:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.wywietl_sume");
                break;
            case 0x81:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.forma_platnosci");
                break;
            case 0x82:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.reszta");
                break;
            case 0xd1:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczytaj_stawki_VAT");
                break;
            case 0xd9:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczytaj_il._rap._fisk.");
                break;
            case 0xda:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczytaj_totalizery");
                break;
            case 0xf3:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczyt._bity_5");
                break;
            case 0xff:
                dbStr = Messages.getInstance().getString("TFiscalPrinterOmega14.odczytaj_wer._firmware");
                break;
            default:
                dbStr = "???";
        }// switch
        return "(" + dbStr + ")";
    }

    /**
     * Konwersja short'a na string
     *
     * @param num
     * @return
     */
    protected String valToString(short num) {
        // Packs the low byte first: 0x0105 becomes chars 0x05 and 0x01. Package numbers and
        // package quantities are sent in this two-byte layout.
        char[] chars = new char[2];
        chars[0] = (char) (num & 0x00ff);
        chars[1] = (char) ((num & 0xff00) >> 8);
        return new String(chars);
    }

    /**
     * Konwersja integer'a na string
     *
     * @param num
     * @return
     */
    protected String valToString(int num) {
        // Four chars, least significant byte first: 1234 (0x04D2) becomes 0xD2, 0x04, 0, 0.
        // Receipt amounts, prices and quantities are sent this way.
        char[] chars = new char[4];
        chars[0] = (char) (num & 0x000000ff);
        chars[1] = (char) ((num & 0x0000ff00) >> 8);
        chars[2] = (char) ((num & 0x00ff0000) >> 16);
        chars[3] = (char) ((num & 0xff000000) >> 24);
        return new String(chars);
    }

    protected String valToString(INumber num, int precission) {
        INumber scaler;
        // Scales by ten to the power of precission for values 0 to 3. Any other precision uses a
        // zero scaler, so the encoded result is 0.
        switch (precission) {
            case 0:
                scaler = TNumbersFactory.createNumber(1);
                break;
            case 1:
                scaler = TNumbersFactory.createNumber(10);
                break;
            case 2:
                scaler = TNumbersFactory.createNumber(100);
                break;
            case 3:
                scaler = TNumbersFactory.createNumber(1000);
                break;
            default:
                scaler = TNumbersFactory.createNumber(0);
        }// switch
        // The value is rounded to three decimals before scaling, then multiplied and converted by
        // asInt; 9.5 at precision 2 becomes 950.
        num = num.round(3);
        return valToString(num.multiply(scaler).asInt());
    }

    /**
     * Konwersja zebranych danych byte'ow
     *
     * @param byteh
     * @param bytel
     * @return
     */
    protected int parseValue(byte byteh, byte bytel) {
        // Combines two bytes as unsigned values with the high byte first: 0x08 and 0xFC give 8·256
        // + 252 = 2300.
        return (byteh & 0x000000ff) * 256 + (bytel & 0x000000ff);
    }

    /**
     * Konwersja zebranych danych byte'ow
     *
     * @param bytes
     * @return
     */
    protected INumber parseValue(byte[] bytes) {
        // Little-endian and unsigned, up to five bytes, with byte i weighted by 256 to the power
        // i. {0x10, 0x27, 0, 0, 0} gives 0x2710 = 10000, which getPrinterStatus divides by 100 to
        // get 100.00.
        long val = 0;
        int wageFactor = bytes.length;
        long wage = 0;
        assert (bytes.length <= 5) : Messages.getInstance().getString("TFiscalPrinterOmega14.Na_razie_tylko_tablice_do_5_bajtow");
        for (int i = 0; i < wageFactor; i++) {
            switch (i) {
                case 0:
                    wage = 1l;
                    break;
                case 1:
                    wage = 256l;
                    break;
                case 2:
                    wage = 256l * 256l;
                    break;
                case 3:
                    wage = 256l * 256l * 256l;
                    break;
                case 4:
                    wage = 256l * 256l * 256l * 256l;
                    break;
                default:
                    assert (false);
            }// switch
            val += (bytes[i] & 0xffl) * wage;
        }// for
        return TNumbersFactory.createNumber(val);
    }

    /**
     * Sprawdza czy w buforze portu jeest odpowiedz. Jeśli nie to rzuca wyjątkiem
     *
     * @throws EFiscalPrinterException
     * @throws ESerialPortException
     */
    protected void throwIfNoResponse() throws EFiscalPrinterException, ESerialPortException {
        // Called right after a get or read; a zero receive count is treated as no answer and
        // becomes an IO_ERROR.
        if (port.bytesReceived() == 0) {
            String msg = Messages.getInstance().getString("TFiscalPrinterOmega14.drukarka_nie_odpowiada");
            debugIt("DF:", msg, 0);
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Drukarka_nie_odpowiada"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)
            );
        }// if
    }

    /**
     * Konwersja polskich znaków z UTF-8 na Latin II
     *
     * @param s
     * @return
     */
    @Override
    protected String convertPl(String s) {
        return TTools.convertPl(s, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII);
    }

    /**
     * Funkcja resetująca zmienne okreslajace stan transakcji
     */
    protected void resetReceipt() {
        // Clears the open transaction and both package lists. It is called after a successful end,
        // after a simulation-mode end and on every cancel.
        openedReceiptId = null;
        packagesSold.clear();
        packagesReturned.clear();
    }

    /**
     * Odczyt stawek VAT.
     *
     * @throws EFiscalPrinterException
     */
    protected void readVatRates() throws EFiscalPrinterException {
        // The 14-byte answer holds seven two-byte rates with the high byte first, unlike the
        // counters, which come low byte first. Bytes 0x08 and 0xFC give 2300, which is 23.00%.
        byte[] rates = sendAndReceive(0xd1, "", 14);
        for (int i = 0; i < CNT_VAT_RATES; i++) {
            vatRates[i] = parseValue(rates[2 * i], rates[2 * i + 1]);
        }// for
    }

    /**
     * zwraca literę odpowiadającą stawce PTU
     *
     * @param vatRate
     * @return
     */
    @Override
    protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
        // Maps through the printer digit, so table position 4 gives '6' and then 'E', and position
        // 6 gives '5' and then 'G'. Unknown digits give '?'.
        switch (getVatDigit(vatRate)) {
            case '1':
                return 'A';
            case '2':
                return 'B';
            case '3':
                return 'C';
            case '4':
                return 'D';
            case '5':
                return 'G';
            case '6':
                return 'E';
            case '7':
                return 'F';
            default:
                return '?';
        }// switch
    }

    /**
     * wyszukuje indeks odpowiadający stawcie PTU dla zadanego procentu
     *
     * @param vatRate
     * @return
     */
    protected char getVatDigit(IFPVatRate vatRate) throws EFiscalPrinterException {
        // Tax-free items use the first exempt slot. A taxed item compares its rate times 100, as
        // an int, with each slot, so 8 becomes 800. No match throws.
        if (vatRate.isTaxFree()) {
            for (int i = 0; i < vatRates.length; i++) {
                if (vatRates[i] == VAT_ZW) {
                    return getVatDigitByTabPos(i);
                }// if
            }// for
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Na_drukarce_nie_ma_zdefiniowanej_stawki_dla_tego_towaru"));
        }// if
        for (int i = 0; i < vatRates.length; i++) {
            if (vatRates[i] == vatRate.getValue().multiply(TNumbersFactory.HUNDRED).asInt()) {
                return getVatDigitByTabPos(i);
            }// if
        }// for
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Na_drukarce_nie_ma_zdefiniowanej_stawki_dla_tego_towaru"));
    }

    /**
     * Positions 0–6 map to the digits 1, 2, 3, 4, 6, 7 and 5. Any other position returns the char
     * with code 1, not the digit '1'.
     */
    protected char getVatDigitByTabPos(int pos) {
        switch (pos) {
            case 0:
                return '1';
            case 1:
                return '2';
            case 2:
                return '3';
            case 3:
                return '4';
            case 4:
                return '6';
            case 5:
                return '7';
            case 6:
                return '5';
            default:
                return 1;
        }// switch
    }

    /**
     * Capability flags read by callers. Fractional packages and additional discounts are reported
     * as unsupported, matching locPrintRecPackage and printAddItemDiscount.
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
    public boolean isCashCalculated() {
        return false;
    }

    @Override
    public boolean isDepositAsOnlyItemAllowed() {
        return true;
    }

    @Override
    public boolean isPackageFractionalQuantityAllowed() {
        return false;
    }

    @Override
    public boolean isAdditionalDiscountAllowed() {
        return false;
    }

    @Override
    public boolean isDiscountLinesCountLimited() {
        return true;
    }

    /**
     * Otwarcie szuflady
     */
    @Override
    public void openDrawer() {
        try {
            // Waits for acknowledgement, but any printer exception is swallowed, so callers get no
            // signal of a failure.
            sendAndCheck(0x57, "", true, false, false, false);
        } catch (EFiscalPrinterException e) {
        }// try&catch
    }

    /**
     * Per-receipt state kept in openedReceiptId. It holds the printer's receipt counter at
     * opening, the simulation flag set by beginFiscalReceipt, the running total kept by
     * printRecItem and the last package number.
     */
    protected class TTransaction implements IFPTransactionId {

        private final IFPOperator operator;
        private final String ecrNumber;
        private final String systemNo;
        /**
         * Last package number handed out; 0 means no package has been sold in this receipt yet.
         */
        private short packageNo = 0;
        int receiptNoOnPrinter;
        boolean simulateMode = false;
        INumber total = TNumbersFactory.ZERO;

        protected TTransaction(IFPOperator operator, String ecrNumber,
                String systemNo, int receiptNoOnPrinter) {
            this.operator = operator;
            this.ecrNumber = ecrNumber;
            this.systemNo = systemNo;
            this.receiptNoOnPrinter = receiptNoOnPrinter;
        }

        protected IFPOperator getOperator() {
            return operator;
        }

        protected String getEcrNumber() {
            return ecrNumber;
        }

        protected String getsystemNo() {
            return systemNo;
        }

        protected short getNextPackageNo() throws EFiscalPrinterException {
            // Numbers run from 1 to 20. The twenty-first request throws and leaves the counter at
            // 20.
            if (packageNo == 20) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterOmega14.Przekroczono_max._ilosc_opakowan_zwrotnych"));
            }// if
            return ++packageNo;
        }

    }// class TTransaction impelements FPTransactionId

} // end class
