/*
 * Closes fiscal receipts on this printer model, handling the sale and return of packaging
 * separately, and adds coupon printing and serial-port opening. endFiscalReceipt chooses between
 * the inherited close and endFiscalReceiptDelio300. The latter builds one end-of-transaction
 * command from discount, packaging and payment data, then calls sendAdditionalLines, which prints
 * packaging, payment, change, extra info and discount lines and calls sendPayments. Payments
 * travel as three parallel strings: types ending in ";", names ending in "\r" and amounts ending
 * in "/". sendPayments splits them again by index, so entry i of each string must describe the
 * same payment. State such as total, the packaging lists, operator, openedReceiptId and port is
 * inherited and shared across these calls.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reuses the receipt state kept by the superclass and overrides only closing, payment lines,
 * coupon printing and opening the connection.
 */
class TFiscalPrinterAldelinDelio300SP01 extends TFiscalPrinterAldelinQuarto implements IFiscalPrinter {

    TFiscalPrinterAldelinDelio300SP01(IEventJournal anEventJournal,
            IFiscalPrintersConfig aConfig)
            throws EFiscalPrinterException {
        super(anEventJournal, aConfig);
    }

    @Override
    public void endFiscalReceipt(IFPTransactionId anId,
            INumber total, IFPDiscount aDiscount,
            IFPPayment[] payments,
            IFPTransactionExtInfo[] infos)
            throws EFiscalPrinterException {
        // A non-empty list of sold or returned packaging selects the path for this model. When
        // both lists are empty, the receipt closes exactly as in the superclass.
        if (!packagesSold.isEmpty() || !packagesReturned.isEmpty()) {
            endFiscalReceiptDelio300(anId, total, aDiscount, payments, infos);
        } else {
            super.endFiscalReceipt(anId, total, aDiscount, payments, infos);
        }
    }

    /**
     * <p>
     * Zakonczenie paragonu fiskalnego z uwzglednieniem sprzedazy i zwrotów
     * opakowań. Specyfika drukarek DELIO 300</p>
     *
     * @param anId
     * @param total
     * @param aDiscount
     * @param payments
     * @param infos
     * @throws EFiscalPrinterException
     */
    protected void endFiscalReceiptDelio300(IFPTransactionId anId,
            INumber total, IFPDiscount aDiscount,
            IFPPayment[] payments,
            IFPTransactionExtInfo[] infos)
            throws EFiscalPrinterException {
        int discountType;
        int lineCount = 0;
        String dskLines = "";
        int paymentLinesCount = 0;
        String paymentTypes = "";
        String paymentAmounts = "";
        String paymentNames = "";
        INumber cash = TNumbersFactory.createNumber(0);
        String packageEmptyLines = "";
        String packageEmptyLinesReturned = "";
        String packageNameLines = "";
        String packageNameLinesReturned = "";
        String packageAmounts = "";
        String packageAmountsReturned = "";
        INumber packageSum = TNumbersFactory.createNumber(0);
        INumber packageSumReturned = TNumbersFactory.createNumber(0);
        INumber change = TNumbersFactory.ZERO;

        // In simulate mode the method returns before any check or send, so nothing is printed and
        // resetReceipt and openedReceiptId are left untouched.
        if (anId != null && ((TFiscalPrinterThermal102.TTransactionId) anId).simulateMode) {
            return;
        }

        throwBadReceiptId(anId);

        // The total parameter is only logged here. The command below is built from the driver's
        // own this.total, so a mismatch between the two shows up only in these debug lines.
        debugIt("", "### TOTAL przyslany z paragonu: " + total, 0);
        debugIt("", "### TOTAL obliczony przez sterownik: " + this.total, 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);
        }

        //Linie dodatkowe pod paragonem  -> 0-3 szt
        if (cfgDodLinia1.length() != 0) {
            // Each configured line is converted, cut to 40 characters and ended with "\r".
            // lineCount must equal the number of lines appended, because it is sent as the first
            // field next to dskLines.
            dskLines += TTools.strMax(convertPl(cfgDodLinia1), 40) + "\r";
            lineCount += 1;
        }
        if (cfgDodLinia2.length() != 0) {
            dskLines += TTools.strMax(convertPl(cfgDodLinia2), 40) + "\r";
            lineCount += 1;
        }
        if (cfgDodLinia3.length() != 0) {
            dskLines += TTools.strMax(convertPl(cfgDodLinia3), 40) + "\r";
            lineCount += 1;
        }

        //=========rabat
        switch (aDiscount.getType()) {
            case NONE:
                if (!aDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException("Niezdefiniowany rodzaj rabatu", getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                discountType = 0;	//brak rabatu
                break;
            case RATE:
                if (aDiscount.getValue().signum() > 0) {
                    discountType = 1;	//rabat procentowy
                } else {
                    discountType = 2;	//narzut procentowy
                }
                break;
            case VALUE:
                if (aDiscount.getValue().signum() > 0) {
                    discountType = 3;	//rabat kwotowy
                } else {
                    discountType = 4;	//narzut kwotowy
                }
                break;
            default:
                discountType = 0;	//brak rabatu
        }
        //=========================================sprzedaz opakowań
        for (int i = 0; i < packagesSold.count(); i++) {
            packageEmptyLines += "\r";
            packageNameLines += "\r";

            INumber packageValue = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
            packageAmounts += packageValue.toStringFormatted("0.00") + "/";
        }
        //=========================================zwrot opakowań
        for (int i = 0; i < packagesReturned.count(); i++) {
            packageEmptyLinesReturned += "\r";
            packageNameLinesReturned += "\r";

            INumber packageValue = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
            packageAmountsReturned += packageValue.toStringFormatted("0.00") + "/";
        }

        //=========================================platnosci
        for (IFPPayment pmt : payments) {
            if (pmt.isDefaultCurrency()) {
                change = pmt.getChange();
                // gotówka
                if (!pmt.getCash().isZero()) {
                    cash = pmt.getCash();
                }
                // karta
                if (!pmt.getCard().isZero()) {
                    for (IFPExtPaymentDescription extPmtDescr : pmt.getCardDescription()) {
                        paymentLinesCount++;
                        paymentTypes += "1;";
                        // The name is lowercased and one leading "karta " is removed before
                        // conversion and the 16-character cut, so "Karta VISA" becomes "visa".
                        String descrpr = extPmtDescr.getName().toLowerCase();
                        if (descrpr.startsWith("karta ")) {
                            descrpr = (descrpr).replaceFirst("karta ", "");
                        }
                        paymentNames += String.format("%s\r", TTools.strMax(convertPl(descrpr), 16));
                        paymentAmounts += extPmtDescr.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                // czek
                if (!pmt.getCheck().isZero()) {
                    paymentLinesCount++;
                    paymentTypes += "2;";
                    paymentNames += TTools.strMax(convertPl(pmt.getCheckNumber()), 16) + "\r";
                    paymentAmounts += pmt.getCheck().toStringFormatted("0.00") + "/";
                }
                // bon
                if (!pmt.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription extPmtDescr : pmt.getCouponDescription()) {
                        paymentLinesCount++;
                        paymentTypes += "3;";
                        // Coupon names are handled like card names: they are lowercased, and a
                        // leading "bon " is dropped once before the 16-character cut.
                        String descrpr = extPmtDescr.getName().toLowerCase();
                        if (descrpr.startsWith("bon ")) {
                            descrpr = (descrpr).replaceFirst("bon ", "");
                        }
                        paymentNames += String.format("%s\r", TTools.strMax(convertPl(descrpr), 16));
                        paymentAmounts += extPmtDescr.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                // przelew
                if (!pmt.getMoneyTransfer().isZero()) {
                    paymentLinesCount++;
                    paymentTypes += "4;";
                    paymentNames += "przelew\r";
                    paymentAmounts += pmt.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                // pozostala kwota
                if (!pmt.getResidual().isZero()) {
                    // The residual amount reuses type "4;", the same as a transfer, but with an
                    // empty name. An empty name still adds a "\r" entry, which keeps the names
                    // string aligned with the types and amounts.
                    paymentLinesCount++;
                    paymentTypes += "4;";
                    paymentNames += "\r";
                    paymentAmounts += pmt.getResidual().toStringFormatted("0.00") + "/";
                }
                // kredyt
                if (!pmt.getCredit().isZero()) {
                    paymentLinesCount++;
                    paymentTypes += "5;";
                    paymentNames += TTools.strMax(convertPl(pmt.getCreditCardCode()), 16) + "\r";
                    paymentAmounts += pmt.getCredit().toStringFormatted("0.00") + "/";
                }
                // uwzgledniana jest tylko pierwsza platnosc w walucie domyslnej
                break;
            }
        }
        //Płatności w walutach obcych (nie-domyślna)
        for (IFPPayment pmt : payments) {
            // Every foreign-currency payment with a non-zero amount adds a line, unlike the
            // default currency, where only the first payment counts. The name packs amount, code
            // and rate, so 10 in EUR at rate 4.3 gives "10EURx4.3", cut to 16 characters. The
            // amount sent is pmt.getTotal().
            if (!pmt.isDefaultCurrency() && !pmt.getTotalInCurrency().isZero()) {
                paymentLinesCount++;
                paymentTypes += "4;";
                paymentNames += TTools.strMax(String.format("%s%sx%s", pmt.getTotalInCurrency().toStringFormatted("#.##"), pmt.getCurrencyCode(), pmt.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
                paymentAmounts += pmt.getTotal().toStringFormatted("0.00") + "/";
            }
        }

        //=========================================packing receipt and send
        INumber TOTAL = TNumbersFactory.createNumber(this.total);
        INumber RESIDUAL = TOTAL.add(packagesSold.sum()).subtract(packagesReturned.sum());
        String systNo="";
        // With cfgPrintBarcodeSystemNo set, the system number is sent as "#" followed by a barcode
        // built with ecrNumber. Otherwise the plain system number is sent.
        if (cfgPrintBarcodeSystemNo) {
            systNo = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) anId).systemNo, ecrNumber, null, null);
        } else {
            systNo = ((TFiscalPrinterThermal102.TTransactionId) anId).systemNo;
        }

        // The counts in the header must match the strings that follow: lineCount matches the
        // dskLines entries, the two packaging counts match their "\r" and "/" entries, and
        // paymentLinesCount matches the entries in paymentTypes, paymentNames and paymentAmounts.
        // ecrNumber is cut to 8 characters and the operator name to 17.
        sendEndTransaction(String.format(
                "\u001BP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s\r%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s",
                lineCount,//liczba wierszy nieformatowanych
                3,
                0,
                RESIDUAL.signum() == -1 ? 1 : 0,
                discountType,
                packagesSold.count(),//liczba linii sprzedania opakowań
                packagesReturned.count(),//liczba linii zwrotu opakowań
                1,
                paymentLinesCount,//liczba platnosci
                0,
                1,
                paymentTypes,
                TTools.strMax(ecrNumber, 8),
                TTools.strMax(convertPl(operator.getName()), 17),
                systNo,
                dskLines,
                paymentNames,
                packageEmptyLines, packageNameLines, packageEmptyLinesReturned, packageNameLinesReturned,
                "",
                TOTAL.toStringFormatted("0.00"), RESIDUAL.abs().toStringFormatted("0.00"),
                aDiscount.getValue().abs().toStringFormatted("0.00"), cash.toStringFormatted("0.00"),
                paymentAmounts, "0.00",
                packageAmounts, packageAmountsReturned));

        // linie opakowan, platnosci, reszty i informacji dodatkowych
        sendAdditionalLines(infos, paymentTypes, paymentNames, paymentAmounts, cash, change);

        //Drukowanie dodatednich informacji o bilecie podrózy lotniczej
        if (airTicketInfo != null) {
            sendAirTicketInfo(airTicketInfo);
        }

        // The receipt state is reset and openedReceiptId cleared only if every earlier send
        // returned. sendAdditionalLines catches its own errors, but an exception from
        // sendEndTransaction or sendAirTicketInfo leaves both still set.
        resetReceipt();

        debugIt("", "### Zakonczono poprawnie", 0);
        openedReceiptId = null;
    }

    @Override
    protected void sendPayments(String paymentTypes, String paymentNames, String paymentAmounts, INumber paymentTotal)
            throws EFiscalPrinterException {

        // A non-zero paymentTotal adds a first line with type 0 and an empty description.
        // sendAdditionalLines passes zero here unless some packaging sum is non-zero.
        if (!paymentTotal.isZero()) {
            sendOnly(calculateChecksum(
                    String.format("\u001BP1;%s$b%s/%s\r", 0, paymentTotal.toStringFormatted("0.00"),"")));
        }

        // The loop runs once per word of paymentTypes, and word i of each of the three strings is
        // read together. With types "1;3;", word 0 pairs "1" with the first "\r"-separated name
        // and the first "/"-separated amount.
        for (int i = 0; i < TTools.countWords(paymentTypes, ";"); i++) {
            String payType = TTools.selectWord(paymentTypes, i, ";");
            String descr = TTools.selectWord(paymentNames, i, "\r");
            String value = TTools.selectWord(paymentAmounts, i, "/");

            sendOnly(calculateChecksum(String.format("\u001BP1;%s$b%s/%s\r", payType, value, descr)));
        }

    }

    @Override
    public void printCoupon(final ICouponsPmtCoupon coupon, final String payName) throws ECouponsException {
        // Font 25 is used for every line except the barcode, which is printed with 254. Any
        // EFiscalPrinterException is wrapped in an ECouponsException, so callers only deal with
        // the coupon-layer exception.
        final int font = 25;

        try {
            printExStart(font, 0);
            printExEmptyLine(font);
            printExLine(254, 0, coupon.getBarcode());
            printExLine(font, 0, new String[]{"", payName, ""});
            printExLine(font, 4, coupon.getAmount().toStringFormatted("0.00") + " PLN");
            printExLine(font, 7, "       od " + coupon.getValidFrom().toStringFormatted("dd-MM-yyyy")
                    + " do " + coupon.getValidTo().toStringFormatted("dd-MM-yyyy"));
            printExStop(font);
        } catch (EFiscalPrinterException ex) {
            throw new ECouponsException("Błąd podczas wydruku bonu", ex);
        }
    }

    /**
     * Each group of lines has its own try block, so a failure is logged as a warning and the next
     * group is still sent. The method therefore never passes an EFiscalPrinterException to
     * endFiscalReceiptDelio300.
     */
    protected void sendAdditionalLines(final IFPTransactionExtInfo[] infos, String paymentTypes, String paymentNames, String paymentAmounts
            , INumber paymentTotal, INumber change) {
        // packages sold and returned
        try {
            for (int i = 0; i < packagesSold.count(); i++) {
                final AFiscalPrinter.TPackagesList.TPackage pkg = packagesSold.get(i);
                // Sold packaging is sent with 4 and returned packaging with 8. Both lines carry
                // quantity and value formatted to two decimals, with an empty first text field.
                sendOnly(calculateChecksum(String.format("\u001BP%s$z%s\r%s\r%s/", 4, "", pkg.getAmount().toStringFormatted("0.00"), pkg.getValue().toStringFormatted("0.00"))));
            }
            for (int i = 0; i < packagesReturned.count(); i++) {
                final AFiscalPrinter.TPackagesList.TPackage pkg = packagesReturned.get(i);
                sendOnly(calculateChecksum(String.format("\u001BP%s$z%s\r%s\r%s/", 8, "", pkg.getAmount().toStringFormatted("0.00"), pkg.getValue().toStringFormatted("0.00"))));
            }
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii opakowań", ex);
        }

        // drukowanie kwot wszystkich typów platności w oddzielnej linii
        try {
            // When both packaging sums are zero, ZERO is passed so sendPayments skips its total
            // line. Otherwise the cash amount is passed.
            sendPayments(paymentTypes, paymentNames, paymentAmounts, packagesSold.sum().isZero() && packagesReturned.sum().isZero() ? TNumbersFactory.ZERO : paymentTotal);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii płatności", ex);
        }

        // drukowanie kwoty wydania
        try {
            // Change is printed only when positive, so zero or negative change sends nothing. The
            // same formatted amount fills both %1$s positions.
            if (change.isPositive()) {
                sendOnly(calculateChecksum(
                        String.format("\u001BP1;8;;;1;0$b%1$s/\r10000\r%1$s/", change.toStringFormatted("0.00"))));
            }
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania reszty", ex);
        }

        // additional info after fiscal recipt
        for (IFPTransactionExtInfo extInfo : infos) {
            // linePos stays -1 for info types without a mapping, and the check below then skips
            // them. Mapped texts are cut to 25 characters.
            int linePos = -1;
            switch (extInfo.getType()) {
                case LS_POINTS:
                    linePos = 1;
                    break;
                case LS_POINTS_TOTAL:
                    linePos = 2;
                    break;
                case CAR_LICENSE_PLATE:
                    linePos = 3;
                    break;
                case CAR_DRIVER_NAME:
                    linePos = 4;
                    break;
                case CAR_MILEAGE:
                    linePos = 12;
                    break;
                case CUSTOMER_CARD:
                    linePos = 6;
                    break;
                default:
            }

            try {
                if (linePos >= 0) {
                    sendOnly(calculateChecksum(String.format("\u001BP%d;%d$z%s\r", 20, linePos, TTools.strMax(extInfo.getInfo(), 25))));
                }
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", ex);
            }

        }

        // summary discount
        if (!cfgPrintLineDiscount && !totalDiscount.isZero()) {
            try {
                sendOnly(calculateChecksum(String.format("\u001BP%d;%d$z%s\r", 20, 24, TTools.strMax(convertPl("UDZIELONO RABATU"), 40))));
                sendOnly(calculateChecksum(String.format("\u001BP%d;%d$z%s\r", 20, 17, (totalDiscount.toStringFormatted("0.00")), 25)));
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", ex);
            }
        }

        // This closing command is sent after every other group, whether or not those groups
        // failed.
        String cmd = String.format("\u001BP%d;0$z", 28);

        try {
            sendOnly(calculateChecksum(cmd));
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", ex);
        }

    }

    /**
     * Open connection
     *
     * @throws EFiscalPrinterException
     */
    @Override
    protected void openConnection() throws EFiscalPrinterException {

        // An already active port returns at once, so both the pending-transaction command and the
        // periodic reinitialization run only when the port has just been opened.
        if (port.isActive()) {
            return;
        }
        try {
            // The port is opened at 9600 baud, 8 data bits, 1 stop bit and no parity, with RTS and
            // DTR raised and a timeout of 20000. The serial exception is replaced by an
            // EFiscalPrinterException with a fixed message and is not attached as its cause.
            port.open(cfgPortName, ISerialPort.ESpeed.BR__9600,
                    ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1,
                    ISerialPort.EParity.PARITY_NONE);
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(20000);
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException("Błąd otwarcia portu komunikacyjnego", getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // transakcja w toku bez otwartego paragonu
        if (isInTransaction() && (openedReceiptId == null)) {

            // Sent only when isInTransaction() is true while this driver has no receipt recorded
            // in openedReceiptId.
            final String cmd = String.format("\u001BP%s$e", 0);
            sendOnly(calculateChecksum(cmd));
        }

        // ponowna inicjalizacja co 10 minut
        final long now = System.currentTimeMillis();
        // lastInitTime is updated before initialize(), so even if initialize throws, the next
        // attempt waits another 600000 ms. Starting from a lastInitTime of 0, the first opening
        // always initializes.
        if (now - 600000L > lastInitTime) {
            lastInitTime = now;
            initialize();
        }
    }
}
