/*
 * Closes a fiscal receipt on a printer driver derived from TFiscalPrinterAldelinDelio300SP01. It
 * sends one large end-of-transaction command, then separate lines for packages, payments, change,
 * extra info and the closing of the info block. endFiscalReceipt first records whether any
 * packages were sold or returned. endFiscalReceiptDelio305 then builds three parallel payment
 * lists (codes separated by ";", names by carriage returns, values by "/") and passes them to
 * sendAdditionalLines, which hands them on to sendPayments. The packages flag is set at the start
 * but read only later inside sendAdditionalLines, so both must run in that order for one receipt.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterAldelinDelio300SP05 extends TFiscalPrinterAldelinDelio300SP01 implements IFiscalPrinter {

    /**
     * Whether the receipt being closed had sold or returned packages. It is set only in
     * endFiscalReceipt and read in sendAdditionalLines to decide whether the cash amount goes out
     * as its own payment line. A direct call to endFiscalReceiptDelio305 leaves it at the value
     * from the previous receipt.
     */
    private boolean packages = false;

    TFiscalPrinterAldelinDelio300SP05(IEventJournal locEventJournal, IFiscalPrintersConfig cfg) throws EFiscalPrinterException {
        super(locEventJournal, cfg);
    }

    @Override
    public void endFiscalReceipt(IFPTransactionId receiptId, INumber transactionTotalPrecByCount, IFPDiscount discountTotal, IFPPayment[] paymentTotal, IFPTransactionExtInfo[] infos) throws EFiscalPrinterException {
        // Computed before the call below because sendAdditionalLines, reached inside that call,
        // reads it while the package lists still hold this receipt's data.
        packages = !packagesSold.isEmpty() || !packagesReturned.isEmpty();
        endFiscalReceiptDelio305(receiptId, transactionTotalPrecByCount, discountTotal, paymentTotal, infos);
    }

    /**
     * receiptId must be null or a TFiscalPrinterThermal102.TTransactionId, since it is cast to
     * that type here and again for the system number.
     */
    protected void endFiscalReceiptDelio305(IFPTransactionId receiptId, INumber transactionTotalPrecByCount, IFPDiscount discountTotal, IFPPayment[] paymentTotal, IFPTransactionExtInfo[] infos) throws EFiscalPrinterException {
        int infoLinesCount;
        String infoLines;
        int nrPayment;
        String strLiniiPlatnosci;
        String strNazwyPlatnosci;
        String strQttyPlatnosci;
        INumber cashValue;
        String strOpBkSprz;
        String strOpBkZwr;
        String strOpSprz;
        String strOpZwr;
        String strQttyOpSprz;
        String strQttyOpZwr;
        INumber opakCenaSprz;
        INumber opakCenaZwr;

        INumber paymentChange;

        infoLinesCount = 0;
        infoLines = "";

        nrPayment = 0;
        strLiniiPlatnosci = "";
        strNazwyPlatnosci = "";
        strQttyPlatnosci = "";

        cashValue = TNumbersFactory.createNumber(0);

        strOpBkSprz = "";
        strOpBkZwr = "";
        strOpSprz = "";
        strOpZwr = "";
        strQttyOpSprz = "";
        strQttyOpZwr = "";

        opakCenaSprz = TNumbersFactory.createNumber(0);
        opakCenaZwr = TNumbersFactory.createNumber(0);

        paymentChange = TNumbersFactory.ZERO;

        // Under a simulate-mode id nothing is sent and openedReceiptId is left as it was. A null
        // id skips the cast through short-circuit evaluation and enters the block.
        if (receiptId == null || !((TFiscalPrinterThermal102.TTransactionId) receiptId).simulateMode) {
            // Runs before anything is sent to the printer.
            throwBadReceiptId(receiptId);

            debugIt("", "### TOTAL przyslany z paragonu: " + transactionTotalPrecByCount, 0);
            debugIt("", "### TOTAL obliczony przez sterownik: " + total, 0);

            if (!packagesReturned.isEmpty()) {
                debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
            }
            if (!packagesSold.isEmpty()) {
                debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);
            }

            // Up to three configured footer lines, each passed through convertPl, cut to 40
            // characters and ended with a carriage return. Empty settings are skipped and not
            // counted. infoLinesCount becomes the first numeric field, so it must match the lines
            // appended.
            if (cfgDodLinia1.length() != 0) {
                infoLinesCount++;
                infoLines += TTools.strMax(convertPl(cfgDodLinia1), 40) + "\r";
            }
            if (cfgDodLinia2.length() != 0) {
                infoLinesCount++;
                infoLines += TTools.strMax(convertPl(cfgDodLinia2), 40) + "\r";
            }
            if (cfgDodLinia3.length() != 0) {
                infoLinesCount++;
                infoLines += TTools.strMax(convertPl(cfgDodLinia3), 40) + "\r";
            }

            // Maps the receipt discount to a kind code: NONE with zero value gives 0, RATE gives 1
            // when positive and 2 otherwise (zero included), VALUE gives 3 when positive and 4
            // otherwise. A NONE discount with a non-zero value throws before the end command is
            // built. The value is later sent as its absolute value, so its sign survives only in
            // this code.
            int rodzajRabatu;
            switch (discountTotal.getType()) {
                case NONE:
                    if (discountTotal.getValue().isZero()) {
                        rodzajRabatu = 0;
                    } else {
                        throw new EFiscalPrinterException("Niezdefiniowany rodzaj rabatu", getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                    }
                    break;

                case RATE:
                    if (discountTotal.getValue().signum() > 0) {
                        rodzajRabatu = 1;
                    } else {
                        rodzajRabatu = 2;
                    }
                    break;

                case VALUE:
                    if (discountTotal.getValue().signum() > 0) {
                        rodzajRabatu = 3;
                    } else {
                        rodzajRabatu = 4;
                    }
                    break;

                default:
                    rodzajRabatu = 0;
                    break;
            }

            // Each sold package adds an empty name line, an empty quantity line, and price times
            // amount rounded to two decimals followed by "/". For example, price 0.50 and amount 3
            // give "1.50/". The entry count equals packagesSold.count(), which is sent as the
            // sixth numeric field.
            for (int x = 0; x < packagesSold.count(); x++) {
                strOpSprz += "\r";
                strQttyOpSprz += "\r";

                INumber opakCenaSprzTotal = packagesSold.get(x).getPrice().multiply(packagesSold.get(x).getAmount()).round(2);

                opakCenaSprz = opakCenaSprzTotal;
                strOpBkSprz += opakCenaSprz.toStringFormatted("0.00") + "/";
            }

            // Same layout for returned packages, whose count goes into the seventh numeric field.
            for (int x = 0; x < packagesReturned.count(); x++) {
                strOpZwr += "\r";
                strQttyOpZwr += "\r";

                INumber opakCenaZwrTotal = packagesReturned.get(x).getPrice().multiply(packagesReturned.get(x).getAmount()).round(2);

                opakCenaZwr = opakCenaZwrTotal;
                strOpBkZwr += opakCenaZwr.toStringFormatted("0.00") + "/";
            }

            // only the first payment in the default currency is taken into account
            for (IFPPayment paymentTotalX1 : paymentTotal) {
                // Foreign-currency payments are skipped here and handled by the next loop.
                if (!paymentTotalX1.isDefaultCurrency()) {
                    continue;
                }
                // Change is taken from this payment only and is printed later by
                // sendAdditionalLines when positive.
                paymentChange = paymentTotalX1.getChange();

                // Each non-zero payment form appends one code, one name and one value at the same
                // position in the three lists. It also increments nrPayment, which must equal the
                // number of codes.
                if (!paymentTotalX1.getCash().isZero()) {
                    cashValue = paymentTotalX1.getCash();
                    nrPayment++;
                    strLiniiPlatnosci += "0;";
                    strNazwyPlatnosci += "gotówka\r";
                    // The value recorded for the cash entry is zero. The cash amount itself is
                    // carried separately in cashValue, which sendPayments sends on its own.
                    strQttyPlatnosci += "0.00/";
                }
                if (!paymentTotalX1.getCard().isZero()) {
                    // Card and coupon payments add one entry per description rather than one for
                    // the total, so the description values, not getCard(), reach the printer.
                    for (IFPExtPaymentDescription desc : paymentTotalX1.getCardDescription()) {
                        nrPayment++;
                        strLiniiPlatnosci += "1;";
                        // The name is lower-cased and a leading "karta " is dropped before
                        // convertPl and the 16-character cut. For example, "Karta Visa" becomes
                        // "visa".
                        String desc2 = desc.getName().toLowerCase();
                        if (desc2.startsWith("karta ")) {
                            desc2 = desc2.replaceFirst("karta ", "");
                        }
                        strNazwyPlatnosci += String.format("%s\r", TTools.strMax(convertPl(desc2), 16));
                        strQttyPlatnosci += desc.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                if (!paymentTotalX1.getCheck().isZero()) {
                    nrPayment++;
                    strLiniiPlatnosci += "2;";
                    strNazwyPlatnosci += TTools.strMax(convertPl(paymentTotalX1.getCheckNumber()), 16) + "\r";
                    strQttyPlatnosci += paymentTotalX1.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!paymentTotalX1.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription desc : paymentTotalX1.getCouponDescription()) {
                        nrPayment++;
                        strLiniiPlatnosci += "3;";
                        String desc2 = desc.getName().toLowerCase();
                        if (desc2.startsWith("bon ")) {
                            desc2 = desc2.replaceFirst("bon ", "");
                        }
                        strNazwyPlatnosci += String.format("%s\r", TTools.strMax(convertPl(desc2), 16));
                        strQttyPlatnosci += desc.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                if (!paymentTotalX1.getMoneyTransfer().isZero()) {
                    nrPayment++;
                    strLiniiPlatnosci += "4;";
                    strNazwyPlatnosci += "przelew\r";
                    strQttyPlatnosci += paymentTotalX1.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                // Residual amounts share code 4 with transfers but get an empty name.
                if (!paymentTotalX1.getResidual().isZero()) {
                    nrPayment++;
                    strLiniiPlatnosci += "4;";
                    strNazwyPlatnosci += "\r";
                    strQttyPlatnosci += paymentTotalX1.getResidual().toStringFormatted("0.00") + "/";
                }
                if (!paymentTotalX1.getCredit().isZero()) {
                    nrPayment++;
                    strLiniiPlatnosci += "5;";
                    strNazwyPlatnosci += TTools.strMax(convertPl(paymentTotalX1.getCreditCardCode()), 16) + "\r";
                    strQttyPlatnosci += paymentTotalX1.getCredit().toStringFormatted("0.00") + "/";
                }
                // Stops after the first default-currency payment, so any later ones are ignored.
                break;
            }

            // Each non-zero foreign-currency payment adds a code 4 entry. Its name joins the
            // amount in that currency, the currency code, "x" and the rate, cut to 16 characters.
            // Its value is getTotal() at two decimals.
            for (IFPPayment x1 : paymentTotal) {
                if (x1.isDefaultCurrency()) {
                    continue;
                }
                if (x1.getTotalInCurrency().isZero()) {
                    continue;
                }

                nrPayment++;
                strLiniiPlatnosci += "4;";

                strNazwyPlatnosci += TTools.strMax(
                        String.format(
                                "%s%sx%s",
                                x1.getTotalInCurrency().toStringFormatted("#.##"),
                                x1.getCurrencyCode(),
                                x1.getCurrencyRate().toStringFormatted("#.####")),
                        16) + "\r";

                strQttyPlatnosci += x1.getTotal().toStringFormatted("0.00") + "/";
            }

            INumber totalFromDrv = TNumbersFactory.createNumber(total);
            // The program-side total is the driver total plus sold packages minus returned
            // packages. For example, 20.00 + 1.50 - 3.00 gives 18.50. A negative result such as
            // -2.00 sets the fourth numeric field to 1 and is sent as "2.00".
            INumber totalFromPrg = totalFromDrv.add(packagesSold.sum()).subtract(packagesReturned.sum());
            String systemNo;

            // With the barcode option, the system number goes through createBarCode together with
            // the ECR number and gets a "#" prefix; otherwise it is sent as is.
            if (cfgPrintBarcodeSystemNo) {
                systemNo = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) receiptId).systemNo, ecrNumber, null, null);
            } else {
                systemNo = ((TFiscalPrinterThermal102.TTransactionId) receiptId).systemNo;
            }
            String str_EndOrAwaitingTrx;

            // The field order is fixed. First come eleven numeric fields and the payment codes,
            // then the ECR number (8 chars), operator name (17 chars), system number, footer
            // lines, payment names and package placeholder lines. The "/"-terminated amounts
            // follow: driver total, absolute program total, absolute discount, cash, payment
            // values, a fixed 0.00, and the sold and returned package values. Counter fields must
            // agree with their text sections.
            str_EndOrAwaitingTrx = String.format(
                    "\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s"
                    +
                    "0$y%s"
                    +
                    "\r%s"
                    +
                    "\r%s"
                    +
                    "\r%s"
                    +
                    "%s"
                    +
                    "%s%s"
                    +
                    "%s%s"
                    +
                    "%s"
                    +
                    "%s/%s/%s/%s/"
                    +
                    "%s%s/"
                    +
                    "%s%s",
                    infoLinesCount,
                    3,
                    0,
                    (totalFromPrg.signum() == -1) ? 1 : 0,
                    rodzajRabatu,
                    packagesSold.count(),
                    packagesReturned.count(),
                    1,
                    nrPayment,
                    0,
                    1,
                    strLiniiPlatnosci,
                    TTools.strMax(ecrNumber, 8),
                    TTools.strMax(convertPl(operator.getName()), 17),
                    systemNo,
                    infoLines,
                    strNazwyPlatnosci,
                    strOpSprz,
                    strQttyOpSprz,
                    strOpZwr,
                    strQttyOpZwr,
                    "",
                    totalFromDrv.toStringFormatted("0.00"),
                    totalFromPrg.abs().toStringFormatted("0.00"),
                    discountTotal.getValue().abs().toStringFormatted("0.00"),
                    cashValue.toStringFormatted("0.00"),
                    strQttyPlatnosci, "0.00",
                    strOpBkSprz,
                    strOpBkZwr
            );
            // The end command goes out before the additional lines that follow it.
            sendEndTransaction(str_EndOrAwaitingTrx);
            // Gets the same lists and cash value used above, so sendPayments can re-read them by
            // position.
            sendAdditionalLines(infos, strLiniiPlatnosci, strNazwyPlatnosci, strQttyPlatnosci, cashValue, paymentChange);

            if (airTicketInfo != null) {
                sendAirTicketInfo(airTicketInfo);
            }

            // Called only after every step that reads total, totalDiscount, the package lists and
            // airTicketInfo for this receipt.
            resetReceipt();

            debugIt("", "### Zakonczono poprawnie", 0);
            // Cleared only on this path; an exception anywhere above leaves the receipt open.
            openedReceiptId = null;
        }
    }

    /**
     * Sends package lines, payment lines, a change line, extra info rows, optional discount rows,
     * and finally the command closing the info block. Each send failure is logged as a warning and
     * swallowed, so no EFiscalPrinterException leaves this method and the closing command is
     * always attempted.
     */
    @Override
    protected void sendAdditionalLines(IFPTransactionExtInfo[] infos, String strLiniiPlatnosci, String strNazwyPlatnosci, String strQttyPlatnosci, INumber cashValue, INumber paymentChange) {

        // Sold packages use the 4$z command and returned ones 8$z, each with amount and value at
        // two decimals. Both loops share one try, so the first failure skips every remaining
        // package line, returned ones included.
        try {
            String cmd;
            for (int i = 0; i < packagesSold.count(); i++) {
                AFiscalPrinter.TPackagesList.TPackage pack = packagesSold.get(i);
                cmd = String.format(
                        "\u001bP4$z%s\r%s\r%s/",
                        "",
                        pack.getAmount().toStringFormatted("0.00"),
                        pack.getValue().toStringFormatted("0.00"));

                sendOnly(calculateChecksum(cmd));
            }
            for (int i = 0; i < packagesReturned.count(); i++) {
                AFiscalPrinter.TPackagesList.TPackage pack = packagesReturned.get(i);
                cmd = String.format(
                        "\u001bP8$z%s\r%s\r%s/",
                        "",
                        pack.getAmount().toStringFormatted("0.00"),
                        pack.getValue().toStringFormatted("0.00"));

                sendOnly(calculateChecksum(cmd));
            }
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii opakowań", e);
        }

        // With packages, the cash amount is passed as sendPayments' change argument and so prints
        // as its own code 0 line. Without packages, it is replaced by zero, so cash is not
        // printed. In that case sendPayments runs only when there was cash at all, so a receipt
        // with no packages and no cash prints no payment lines.
        if (packages) {
            try {
                sendPayments(strLiniiPlatnosci, strNazwyPlatnosci, strQttyPlatnosci, cashValue);
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii płatności", e);
            }
        } else if (!cashValue.isZero()) {
            try {
                sendPayments(
                        strLiniiPlatnosci,
                        strNazwyPlatnosci,
                        strQttyPlatnosci,
                        TNumbersFactory.ZERO);
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania linii płatności", e);
            }
        }

        try {
            // Only positive change is printed, with the amount appearing twice in the command.
            if (paymentChange.isPositive()) {
                sendOnly(calculateChecksum(
                        String.format("\u001bP1;8;;;1;0$b%1$s/\r10000\r%1$s/",
                                paymentChange.toStringFormatted("0.00")
                        )
                ));
            }
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania reszty", e);
        }

        // Each info type maps to a printer row number; unlisted types keep -1 and print nothing.
        // Text is cut to 25 characters. Each row has its own try, so one failure does not stop the
        // rest.
        for (IFPTransactionExtInfo info : infos) {
            int wiersz = -1;

            switch (info.getType()) {
                case CUSTOMER_CARD:
                    wiersz = 6;
                    break;
                case LS_POINTS:
                    wiersz = 1;
                    break;
                case LS_POINTS_TOTAL:
                    wiersz = 2;
                    break;
                case CAR_LICENSE_PLATE:
                    wiersz = 3;
                    break;
                case CAR_DRIVER_NAME:
                    wiersz = 4;
                    break;
                case CAR_MILEAGE:
                    wiersz = 12;
                    break;
            }
            try {
                if (wiersz >= 0) {
                    sendOnly(
                            calculateChecksum(
                                    String.format("\u001bP%d;%d$z%s\r",
                                            20,
                                            wiersz,
                                            TTools.strMax(info.getInfo(), 25)
                                    )));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
            }
        }

        // When discounts are not printed per line, a non-zero total discount adds a heading on row
        // 24 and the amount on row 17. A failed heading also skips the amount row.
        if (!cfgPrintLineDiscount) {
            if (!totalDiscount.isZero()) {
                try {
                    sendOnly(calculateChecksum(String.format("\u001bP%d;%d$z%s\r",
                            20,
                            24,
                            TTools.strMax(convertPl("UDZIELONO RABATU"), 40)
                    )));
                    sendOnly(calculateChecksum(String.format("\u001bP%d;%d$z%s\r",
                            20,
                            17,
                            totalDiscount.toStringFormatted("0.00"),
                            25
                    )));

                } catch (EFiscalPrinterException e) {
                    locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
                }
            }
        }
        // closes the block of additional lines under the receipt
        String endInfoCmd = String.format("\u001bP%d;0$z", (28));
        // Sent even if every earlier step failed.
        try {
            sendOnly(calculateChecksum(endInfoCmd));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", e);
        }
    }

    /**
     * A non-zero change argument goes out first as a code 0 line. Each position in the
     * ";"-separated codes is then paired with the same position in the "/"-separated values and
     * the carriage-return-separated names. A failed send throws and stops the remaining lines.
     */
    @Override
    protected void sendPayments(String strPayPrinterCodes, String strPayNames, String strPayValue, INumber change) throws EFiscalPrinterException {
        if (!change.isZero()) {
            sendOnly(calculateChecksum(
                    String.format("\u001bP1;%s$b%s/%s\r",
                            0,
                            change.toStringFormatted("0.00"),
                            "")));
        }

        int count = TTools.countWords(strPayPrinterCodes, ";");
        for (int z = 0; z < count; z++) {
            String strLinia1 = TTools.selectWord(strPayPrinterCodes, z, ";");
            String strLinia2 = TTools.selectWord(strPayValue, z, "/");
            String strLinia3 = TTools.selectWord(strPayNames, z, "\r");
            // Entries whose value is zero are skipped, which drops the 0.00 cash placeholders. For
            // example, codes "0;1;", values "0.00/25.00/" and names "gotówka\rvisa\r" skip
            // position 0 and send code 1 with 25.00 and "visa".
            INumber numLinia2 = TNumbersFactory.createNumber(strLinia2);
            if (!numLinia2.isZero()) {
                String cmd = String.format("\u001bP1;%s$b%s/%s\r",
                        strLinia1,
                        strLinia2,
                        strLinia3);

                sendOnly(calculateChecksum(cmd));
            }
        }
    }

}
