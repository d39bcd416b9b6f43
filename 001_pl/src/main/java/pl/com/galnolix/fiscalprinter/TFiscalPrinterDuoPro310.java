/*
 * Driver for a thermal fiscal printer model, built on TFiscalPrinterThermal102. It reports fixed
 * capability answers and rejects card-receipt, prepaid, bill and extra item-discount printing. It
 * builds its own deposit-package and receipt-closing commands. During a receipt, printRecPackage
 * and stornoRecPackage add to the inherited packagesSold and packagesReturned and advance lineNo;
 * endFiscalReceipt then combines those sums with the inherited total, the payments and the bill
 * discount into one closing command and clears openedReceiptId. Transactions in simulate mode skip
 * all printer traffic. After custom and cash-status reports, totalizer clearing runs only when
 * setParams has enabled it.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik drukarki DUO PRO
 *
 */
class TFiscalPrinterDuoPro310 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

    /**
     * Czy czyścić liczniki na drukarce po wydruku raportu
     */
    private boolean cfgClearPrinterTotalizers = false;

    /**
     * Hands the journal and config to the inherited driver; cfgClearPrinterTotalizers stays false
     * until setParams reads the parameter.
     */
    TFiscalPrinterDuoPro310(IEventJournal eventJournal, IFiscalPrintersConfig config) throws EFiscalPrinterException {
        super(eventJournal, config);
    }

    /**
     * The capability methods below each return a constant for this model, so the answer never
     * depends on printer state or configuration.
     */
    @Override
    public boolean isDepositInFirstLineAllowed() {
        return false;
    }

    @Override
    public boolean isDepositReturnedInFirstLineAllowed() {
        return true;
    }

    @Override
    public boolean isCashCalculated() {
        // Duo Pro oblicza reszte
        return true;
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

    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        // With line discounts enabled the rounding method is DISCOUNT_IN_VALUE_2; otherwise the
        // discount is folded into the item price.
        if (cfgPrintLineDiscount) {
            return IFiscalPrinter.FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
        } else {
            return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
        }
    }


    @Override
    public void initialize() throws EFiscalPrinterException {
        // The init time is stored before any traffic, so it is set even when a later step throws.
        lastInitTime = System.currentTimeMillis();

        sendOnly("");

        // A failed clock correction only logs a warning, so initialization still reaches
        // readStatus; the logged text is the error description's message when one exists, else the
        // exception message.
        try {
            correctPrinterClock(false);
        } catch (EFiscalPrinterException ex) {
            EFiscalPrinterException.IFPErrorDescription desc = ex.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING, (desc != null) ? ex.getErrorDescription().getMessage() : ex.getMessage(), ex);
        }

        readStatus();
    }

    @Override
    public void endFiscalReceipt(IFPTransactionId transactionId, INumber total, IFPDiscount billDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfos)
            throws EFiscalPrinterException {
        // Six slots are preset to empty strings so unused slots format as empty text, not null;
        // number counts the filled slots and only slots 0 to 4 go into the command.
        String[] info = new String[6];
        int number = 0;
        for (int i = 0; i < info.length; i++) {
            info[i] = "";
        }

        // M1 to M5 receive cash, card plus credit, cheque, coupon plus residual and change of the
        // default-currency payment; M6 and M7 receive its card code and cheque number; M8 stays
        // empty.
        INumber invTotal;
        INumber M1;
        INumber M2;
        INumber M3;
        INumber M4;
        INumber M5;
        String M6 = "";
        String M7 = "";
        String M8 = "";
        INumber M15 = TNumbersFactory.createNumber(0);
        INumber M16 = TNumbersFactory.createNumber(0);

        TTransactionId id = (TTransactionId) transactionId;

        // In simulate mode the open receipt is only forgotten locally and no command is sent.
        if (id != null && id.simulateMode) {
            openedReceiptId = null;
            return;
        }

        // throwBadReceiptId runs before any closing data is built, so if it throws, nothing has
        // been sent for this close.
        throwBadReceiptId(transactionId);

        // Finalne zapłaty
        M1 = TNumbersFactory.createNumber(0);
        M2 = TNumbersFactory.createNumber(0);
        M3 = TNumbersFactory.createNumber(0);
        M4 = TNumbersFactory.createNumber(0);
        M5 = TNumbersFactory.createNumber(0);

        // These log lines only compare the caller's total with the driver's own running figures;
        // they do not affect what is sent.
        debugIt("", "### TOTAL przyslany z paragonu: " + total, 0);
        debugIt("", "### TOTAL obliczony przez sterownik: " + this.total.add(packagesSold.sum()).subtract(packagesReturned.sum()), 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);
        }
        INumber totalOverride = null;
        if (totalOverride != null && !totalOverride.isZero()) {
            invTotal = TNumbersFactory.createNumber(totalOverride);
        } else {
            invTotal = TNumbersFactory.createNumber(this.total);
        }
        // Deposits are added to the item total: a total of 20.00 with packages sold summing to
        // 1.00 and returned summing to 1.50 gives invTotal 19.50.
        invTotal = invTotal.add(packagesSold.sum()).subtract(packagesReturned.sum());

        // The first slot always holds the system number after '#'. The extension-info line comes
        // next if it is non-empty. Then each non-empty configured line follows, converted and cut
        // to 80 characters.
        info[number++] = "#" + id.systemNo;
        String s = createAdditionalLines(extInfos);
        if (s.length() > 0) {
            info[number++] = s;
        }

        if ((cfgDodLinia1.length() != 0)) {
            info[number++] = TTools.strMax(convertPl(cfgDodLinia1), 80);
        }
        if ((cfgDodLinia2.length() != 0)) {
            info[number++] = TTools.strMax(convertPl(cfgDodLinia2), 80);
        }
        if ((cfgDodLinia3.length() != 0)) {
            info[number++] = TTools.strMax(convertPl(cfgDodLinia3), 80);
        }

        // Keeps the count within the five slots passed to the command; the currency loop below
        // also adds lines only while number is under five.
        if (number > 5) {
            number = 5;
        }

        // S2
        int discountType;
        // Bill discount to code: NONE with a zero value gives 0, NONE with a nonzero value and
        // VALUE are rejected, RATE gives 1 for a positive value and 2 for zero or negative (rate
        // -5 gives 2), and other types give 0.
        switch (billDiscount.getType()) {
            case NONE:
                if (!billDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException("Niezdefiniowany rodzaj rabatu",
                        getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                discountType = 0;
                break;
            case VALUE:
                throw new EFiscalPrinterException("",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
            case RATE:
                if (billDiscount.getValue().signum() > 0) {
                    discountType = 1;
                } else {
                    discountType = 2;
                }
                break;
            default:
                discountType = 0;
                break;
        }

        // Only the first default-currency payment fills M1 to M7; break skips any later ones, and
        // with none the amounts stay zero.
        for (IFPPayment payment: payments) {
            if (payment.isDefaultCurrency()) {
                M1 = payment.getCash();
                M5 = payment.getChange();
                M2 = payment.getCard().add(payment.getCredit());
                M3 = payment.getCheck();
                M4 = payment.getCoupon().add(payment.getResidual());
                M6 = convertPl(payment.getCardCode());
                M7 = convertPl(payment.getCheckNumber());
                break;
            }
        }

        // Each foreign-currency payment with a nonzero total adds one line while slots remain.
        // inPLN is its cash minus change. toBePayed is invTotal divided by the rate to two places;
        // for example, 20.00 at rate 4.0000 gives 5.00. Payments beyond the free slots are left
        // out of the lines.
        for (IFPPayment payment: payments) {
            if (payment.isDefaultCurrency()) continue;
            if (payment.getTotalInCurrency().isZero()) continue;
            if (number < 5) {
                INumber inPLN = payment.getCash().subtract(payment.getChange());
                INumber toBePayed = invTotal.divideStd(payment.getCurrencyRate(), 2);
                info[number++] = String.format("", inPLN.toStringFormatted("0.00"), payment.getCashInCurrency().toStringFormatted("0.00"), payment.getChangeInCurrency().toStringFormatted("0.00"), TTools.strMax(convertPl(payment.getCurrencyCode()), 3), payment.getCurrencyRate().toStringFormatted("0.0000"), toBePayed.toStringFormatted("0.00"));
            }
        }

        // First and family name are joined with a space, converted, and cut to 24 characters.
        String operName = TTools.strMax(convertPl(operator.getFirstName() + " " + operator.getFamilyName()), 24);

        // Each payment flag is 1 when its amount is nonzero, else 0, and the same holds for the
        // package sums. The bill discount goes as an absolute value because its sign is already
        // carried by discountType. All amounts are formatted to two decimals.
        String warData = String.format("",
            number, // Liczba linii addytywnych
            0, // Rodzaj wydruku, 0-standardowy, 1-zachowanie wydruku
            0, // Liczba zakupionych pozycji
            discountType,
            M1.isZero() ? 0 : 1,
            M2.isZero() ? 0 : 1,
            M3.isZero() ? 0 : 1,
            M4.isZero() ? 0 : 1,
            packagesSold.sum().isZero() ? 0 : 1,
            packagesReturned.sum().isZero() ? 0 : 1,
            1, // Rejestracja paragonu
            String.format("", TTools.strMax(ecrNumber, 2), operName),
            // Linie addytywne
            info[0],
            info[1],
            info[2],
            info[3],
            info[4],
            M6, M7, M8,
            "", // N4
            // wartości
            invTotal.toStringFormatted("0.00"),
            billDiscount.getValue().abs().toStringFormatted("0.00"),
            M1.toStringFormatted("0.00"),
            M2.toStringFormatted("0.00"),
            M3.toStringFormatted("0.00"),
            M4.toStringFormatted("0.00"),
            packagesSold.sum().toStringFormatted("0.00"),
            packagesReturned.sum().toStringFormatted("0.00"),
            M5.toStringFormatted("0.00"));

        // If the closing command fails, one more checksummed frame is sent with sendOnly and the
        // error is rethrown. resetReceipt is then skipped, and so is clearing openedReceiptId, so
        // the receipt stays recorded as open.
        try {
            sendEndTransaction(calculateChecksum(warData));
            resetReceipt();
        } catch (EFiscalPrinterException ex) {
            sendOnly(calculateChecksum(""));

            throw ex;
        }

        debugIt("", "### Zakonczono poprawnie", 0);
        openedReceiptId = null;
    }

    /**
     * A discount entry comes first only when line discounts are off and totalDiscount is nonzero.
     * CUSTOMER_CARD, LS_POINTS and LS_POINTS_TOTAL map to type codes 6, 41 and 42 with data cut to
     * 25 characters; other types keep -1 and are skipped. An entry is appended only if the total
     * length stays under 80, so an entry that does not fit is dropped whole, not truncated.
     */
    protected String createAdditionalLines(IFPTransactionExtInfo[] extInfos) {
        StringBuilder bld = new StringBuilder();
        
        if(!cfgPrintLineDiscount && !totalDiscount.isZero()){
            
            bld.append(String.format("",39,totalDiscount.toStringFormatted("0.00")));
        }

        for (IFiscalPrinter.IFPTransactionExtInfo extInfo : extInfos) {
            int type = -1;
            String data = extInfo.getInfo();
            switch (extInfo.getType()) {
                case CUSTOMER_CARD:
                    type = (char) 6;
                    break;
                case LS_POINTS:
                    type = (char) 41;
                    break;
                case LS_POINTS_TOTAL:
                    type = (char) 42;
                    break;
                default:
                    break;
            }
            if (type >= 0) {
                String line = String.format("", type, TTools.strMax(data, 25));
                if (bld.length() + line.length() < 80) {
                    bld.append(line);
                }
            }
        }
        return bld.toString();
    }

    /**
     * A positive quantity is a sale: it goes to packagesSold and is sent with the current lineNo.
     * Zero or negative is a return: it goes to packagesReturned with line number 0. Both the lists
     * and the printer get the absolute quantity. lineNo advances in both cases, and the price is
     * rounded to two places first.
     */
    @Override
    public void printRecPackage(IFPTransactionId transactionId, String optionalInfo, INumber quantity, INumber pricePerUnit, IFPDiscount discount)
            throws EFiscalPrinterException {
        TTransactionId id = (TTransactionId) transactionId;

        if (id != null && id.simulateMode) {
            return;
        }

        throwBadReceiptId(transactionId);

        pricePerUnit = pricePerUnit.round(2);

        // A quantity whose getPrecission() is below zero is rejected with the fractional-quantity
        // error, because this model disallows fractional packages.
        if (!isPackageFractionalQuantityAllowed() && quantity.getPrecission() < 0) {
            throw new EFiscalPrinterException("Ilość opakowań nie może być liczbą ułamkową",
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        int niZero;
        if (quantity.signum() > 0) {
            // Rejestrowana jest SPRZEDAŻ
            niZero = this.lineNo;
            packagesSold.add(optionalInfo, quantity.abs(), pricePerUnit);
        } else {
            niZero = 0;
            packagesReturned.add(optionalInfo, quantity.abs(), pricePerUnit);
        }
        localPrintRecPackageDuoPro(niZero, optionalInfo, quantity.abs(), pricePerUnit);
        lineNo++;
    }

    /**
     * Mirrors printRecPackage with the sign inverted. Voiding a positive quantity counts as a
     * return with line number 0. A zero or negative quantity counts as a sale tied to lineNo. The
     * same rounding, quantity check and lineNo increment apply.
     */
    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String optionalInfo, INumber quantity, INumber pricePerUnit) throws EFiscalPrinterException {
        TTransactionId id = (TTransactionId) transactionId;

        if (id != null && id.simulateMode) {
            return;
        }

        throwBadReceiptId(transactionId);

        pricePerUnit = pricePerUnit.round(2);

        if (!isPackageFractionalQuantityAllowed() && quantity.getPrecission() < 0) {
            throw new EFiscalPrinterException("Ilość opakowań nie może być liczbą ułamkową",
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        int niZero;
        if (quantity.signum() > 0) {
            niZero = 0;
            packagesReturned.add(optionalInfo, quantity.abs(), pricePerUnit);
        } else {
            niZero = this.lineNo;
            packagesSold.add(optionalInfo, quantity.abs(), pricePerUnit);
        }
        localPrintRecPackageDuoPro(niZero, optionalInfo, quantity.abs(), pricePerUnit);
        lineNo++;
    }

    /**
     * Wysyła do drukarki linię opakowania zwrotnego
     *
     *
     * @param niZeroRabat numer linii sprzedaży lub 0 dla zwrotu
     * @param optionalInfo
     * @param quantity
     * @param pricePerUnit
     */
    protected void localPrintRecPackageDuoPro(int niZeroRabat, String optionalInfo, INumber quantity, INumber pricePerUnit) throws EFiscalPrinterException {
        // The count is sent as a whole number, and the value is quantity times price to two
        // places; for example, 3 at 0.50 gives 1.50. sendAndCheck is given 4000 for this command.
        INumber iw = quantity.round(0);
        INumber v = quantity.multiply(pricePerUnit).round(2);

        String cmd = String.format("",
            niZeroRabat,
            TTools.strMax(convertPl(optionalInfo), 40),
            iw.toStringFormatted("0"),
            pricePerUnit.toStringFormatted("0.00"),
            v.toStringFormatted("0.00"));
        sendAndCheck(calculateChecksum(cmd), 4000);
    }

    /**
     * Wydruk raportu, a następnie opcjonalne zerowanie liczników drukarki
     *
     * @param rptNumber definicja raportu
     * @throws EFiscalPrinterException
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef rptNumber) throws EFiscalPrinterException {
        // Clearing runs only after the report succeeds; its own errors are logged, not thrown, so
        // a printed report is never reported as failed.
        printCustomReportF(rptNumber);
        clearPrinterTotalizers();
    }

    protected void clearPrinterTotalizers() {
        // Returns at once unless setParams enabled clearing, so by default reports leave the
        // totalizers alone.
        if (!cfgClearPrinterTotalizers) {
            return;
        }
        
        locEventJournal.logEvent(Level.FINER, "  -> clearPrinterTotalizers()");

        // After the clearing command, the status is re-read. Any nonzero totalCash is paid out
        // with cashOut under a fixed operator, which brings the cash counter to zero. A failure in
        // any of these steps is logged as a warning.
        try {
            sendAndCheck(calculateChecksum(""));
            readStatus();

            if (!status.totalCash.isZero()) {
                cashOut(TFiscalPrinterFactory.createFPOperator("Zerowanie drukarki", "", "Zerowanie drukarki", "", ""),
                    ecrNumber, status.totalCash, "", "");
            }
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(
                Level.WARNING,
                "Błąd podczas zerowania licnika gotówki na drukarce",
                ex);
        }

        locEventJournal.logEvent(Level.FINER, "  <- clearPrinterTotalizers()");
    }

    /**
     * Daily Report (Z-Report)
     *
     * @throws EFiscalPrinterException
     */
    @Override
    public void printDailyReport() throws EFiscalPrinterException {
        openConnection();

        // The old timeout is kept for restoring. The device date is read while it is still in
        // force, and only then is the timeout raised to 30000 for the report.
        int oldTimeout = port.getTimeout();
        IDateTime dateTime = getDeviceDateTime();
        port.setTimeout(30000);
        try {
            // The year is sent as year % 2000, a two-digit value, together with month and day.
            sendAndCheck(calculateChecksum(String.format("", dateTime.getYear() % 2000, dateTime.getMonth(), dateTime.getDay())));

            // A failed clock correction after the report only logs a warning, so the report is not
            // treated as failed.
            try {
                correctPrinterClock(true);
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, "Nie powiodła się korekta czasu na drukarce. " + ex.getMessage());
            }
        } finally {
            // Restoring in finally means the longer timeout never outlives this call, even when
            // the report command throws.
            port.setTimeout(oldTimeout);
        }
    }

    /**
     * Each of the card receipt methods below throws at once, so callers get an error instead of a
     * printout.
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData rtas) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData rtap) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData rtd) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData rte) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData rtc) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    /**
     * Prepaid and bill printing are rejected the same way, with an EPrepaidPrinterException.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData prepaid, boolean startNow) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("");
    }

    @Override
    public void printBill(IBillPrintableData bill, boolean startNow)
        throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("");
    }

    @Override
    public void setParams(IFPParams params) throws EFiscalPrinterConfigException {
        // Base parameters load first, so an error there propagates before this model's own setting
        // is read.
        super.setParams(params);

        String value;
        // The flag is set from the parameter value compared case-insensitively. If getParam throws
        // EFiscalPrinterConfigException, the exception is swallowed and the previous setting is
        // kept.
        try {
            // Czyścić liczniki na drukarce po wydruku raportu
            value = params.getParam("EmarClearPrinterTotalizers");
            cfgClearPrinterTotalizers = value.equalsIgnoreCase("")
                || value.equalsIgnoreCase("");
        } catch (EFiscalPrinterConfigException ex) {
        }
    }
    
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] additionalDiscounts, boolean correction, boolean ignoreErrors) 
            throws EFiscalPrinterException{
        // Always rejected, matching isAdditionalDiscountAllowed returning false.
        throw new EFiscalPrinterException("");
    }

    @Override
    protected ISuplementaryMessage getSuplementaryMessage(final int _errNo) {
        // The 20 entries cover error numbers 140 to 159 in order, so index is _errNo - 140; for
        // example, 143 maps to index 3.
        final String[] errMsg = {
            "Operacja niedozwolona w czasie trwania transakcji.", //\t 140
            "", //\t 141
            "Zapełniony rejestr stawek PTU (zapisano 30 zmian stawek).", //\t 142
            "Błędny NIP lub numer unikatowy.", //\t 143
            "Próba zaprogramowania NIP lub numeru unikatowego w przypadku, gdy był już zaprogramowany.", //\t 144
            "Wykonanie operacji niemożliwe z powodu nie zaprogramowania numeru unikatowego.", //\t 145
            "Wykonanie operacji niemożliwe z powodu niezaprogramowania numeru NIP.", //\t 146
            "Wykonanie operacji niemożliwe z powodu niezaprogramowania nagłówka firmowego (nazwy i adresu podatnika).", //\t 147
            "Wykonanie operacji niemożliwe - drukarka jest w trybie serwisowym.", //\t 148
            "Wykonanie operacji niemożliwe - pamięć fiskalna znajduje się w stanie \"tylko do odczytu\".", //\t 149
            "Wystąpił błąd pamięci flash.", //\t 150
            "Wystąpił błąd pamięci EEPROM", //\t 151
            "Błąd bazy towarowej.", //\t 152
            "Baza towarowa została skasowana. Aby kontynuować pracę, należy wykonać raport fiskalny dobowy.", //\t 153
            "Wystąpiło zerowanie pamięci RAM. Aby kontynuować pracę, należy wykonać raport fiskalny dobowy.", //\t 154
            "Nastąpiła zmiana daty, a nie wykonano raportu fiskalnego dobowego - należy wykonać raport dobowy.", //\t 155
            "Totalizer jest zapełniony - należy wykonać raport dobowy", //\t 156
            "Błędny klucz pamięci fiskalnej", //\t 157
            "Błędny parametr: klucz", //\t 158
            "Wykonanie operacji wymaga włączenia trybu serwisowego" //\t 159 
        };
        ISuplementaryMessage msg = new ISuplementaryMessage() {

            @Override
            public boolean consumed() {
                // Only codes in 140 to 159 are consumed here; for any other code consumed is false
                // and getMessage returns an empty string.
                if (_errNo >= 140 && _errNo <= 159) {
                    return true;
                }
                return false;
            }

            @Override
            public String getMessage() {
                if (_errNo >= 140 && _errNo <= 159) {
                    return errMsg[_errNo - 140];
                }
                return "";
            }
        };
        return msg;
    }

    @Override
    public void printCashStatusReport(IFiscalPrinter.IFPCustomShiftReportDef rptNumber) throws EFiscalPrinterException {
       // Delegates to printCustomReport, so a cash status report may also clear the totalizers
       // when that is enabled.
       printCustomReport(rptNumber);
    }

    @Override
    public void cashIn(IFPOperator operator, String optionalInfo, String vatGroup, String title, IFPCurrencyPayment[] payments) 
            throws EFiscalPrinterException {
        // Only the value of the payment chosen by getDefaultPayment is passed on; other currency
        // entries in the array are not sent.
        cashIn(operator, optionalInfo, getDefaultPayment(payments).getValue(), vatGroup, title);
    }

    @Override
    public void cashOut(IFPOperator operator, String optionalInfo, String vatGroup, String title, IFPCurrencyPayment[] payments) 
            throws EFiscalPrinterException {
        // Same as cashIn: only the value from getDefaultPayment reaches the single-amount cashOut.
        cashOut(operator, optionalInfo, getDefaultPayment(payments).getValue(), vatGroup, title);
    }
}
