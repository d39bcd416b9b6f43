/*
 * Drives a fiscal receipt printer over a serial port as a subclass of the Andros driver. It
 * overrides receipt closing, VAT invoice printing, card-payment and bill confirmation printouts,
 * and status reading. localPrintRecItem sends one receipt line and adds its value to the inherited
 * total, totalDiscount and lineNo. endFiscalReceipt reads those sums, sends the payment lines and
 * the end-of-transaction command, then sends trailer lines through sendAdditionalLines and resets
 * the receipt. An invoice runs vatInvoiceBegin, then vatInvoicePrintItem once per item, then
 * vatInvoiceEnd; openedReceiptId marks the open document and is cleared when it closes.
 * getPrinterStatus calls readStatus, which parses two status packets into the shared status
 * object.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reuses the Andros command set and replaces the parts whose commands or field layout differ for
 * this model.
 */
public class TFiscalPrinterEpson810 extends TFiscalPrinterAndros implements IFiscalPrinter {

    /**
     * Used by sendAndCheckInvoiceEnd: when the printer stays silent this long after timeoutAt, the
     * busy message is shown and the timer restarts.
     */
    private static final long TIMEOUT_MS_WAIT_FOR_INVOICE = 30 * 1000;

    public TFiscalPrinterEpson810(ISIngleSectionConfigParams aCfgParams, ISIngleSectionConfigParams aDefaultCfgParams,
            IEventJournal aEventJournal, ISerialPort aSerialPort) throws EFiscalPrinterException {
        // All configuration, journal and port handling is done by the superclass; this class adds
        // no state beyond the constant above.
        super(aCfgParams, aDefaultCfgParams, aEventJournal, aSerialPort);
    }

    /**
     * Closes a receipt using the driver's own accumulated total, not aTotal, which is only logged.
     * It builds the payment lists and a discount code, sends one command per payment, then the
     * end-of-transaction command, then trailer lines. aTransactionId must be a
     * TFiscalPrinterThermal102.TTransactionId, because it is cast to read simulateMode and
     * systemNo. The receipt is reset and openedReceiptId cleared only when every send succeeds.
     */
    @Override
    public void endFiscalReceipt(
            IFiscalPrinter.IFPTransactionId aTransactionId, INumber aTotal, IFiscalPrinter.IFPDiscount aDiscount,
            IFiscalPrinter.IFPPayment[] aPayments, IFiscalPrinter.IFPTransactionExtInfo[] aDescription)
            throws EFiscalPrinterException {
        // The three lists are built in parallel: ids end with ';', values end with '/', and names
        // are read back split on '\r'. sendPayments pairs the nth id with the nth name and the nth
        // value, so every branch below must keep the three lists aligned entry for entry.
        String payIds = "";
        String payValues = "";
        String payNames = "";

        // Sum of every amount appended to payValues; it is sent as the paid total in the end
        // command.
        INumber payTotal = TNumbersFactory.createNumber(0);

// Sprawdz poprawnosc identyfikatora paragonu
        throwBadReceiptId(aTransactionId);

// Zakoncz wydruk wirtualnego paragonu (tryb testu drukarki)
        if (aTransactionId != null) {
            // In simulate mode nothing is sent and resetReceipt is not called, so total, packages
            // and lineNo keep their values; only the open-receipt marker is dropped.
            if (((TFiscalPrinterThermal102.TTransactionId) aTransactionId).simulateMode) {
                openedReceiptId = null;
                return;
            }
        }

// Zapisz wartosc total podana przez Kase
        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_przyslany_z_paragonu_") + aTotal, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }

        // Discount code for the end command: NONE gives 0, a positive RATE gives 1 and any other
        // RATE gives 2, a positive VALUE gives 3 and any other VALUE gives 4. For example, RATE -5
        // gives 2, and RATE 0 also gives 2, because signum 0 is not above zero.
        int discModeInt;
// Okresl rodzaj rabatu
        switch (aDiscount.getType()) {
            case NONE:
                // A NONE discount that carries a nonzero value is rejected before anything is sent
                // to the printer, so the receipt stays open.
                if (!aDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterEpson810.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                } else {
                    discModeInt = 0;
                    break;
                }
            case RATE:
                if (aDiscount.getValue().signum() > 0) {
                    discModeInt = 1;
                } else {
                    discModeInt = 2;
                }
                break;
            case VALUE:
                if (aDiscount.getValue().signum() > 0) {
                    discModeInt = 3;
                } else {
                    discModeInt = 4;
                }
                break;
            default:
                discModeInt = 0;
        }

// Rozpisz pierwsza platnosc w walucie domyslnej na poszczegolne formy platnosci
        for (IFiscalPrinter.IFPPayment tmpPlatnosc : aPayments) {
            if (!tmpPlatnosc.isDefaultCurrency()) {
                continue;
            }
            if (!tmpPlatnosc.getCash().isZero()) {
                payIds += "0;";
                payNames += String.format("", convertPl("GOT"));
                payValues += tmpPlatnosc.getCash().toStringFormatted("0.00") + "/";
                payTotal = payTotal.add(tmpPlatnosc.getCash());
            }
            if (!tmpPlatnosc.getCard().isZero()) {
                // Card and coupon amounts are sent per description line, and payTotal sums those
                // description values rather than getCard() or getCoupon(). The two can differ if
                // the descriptions do not add up to the aggregate.
                for (IFiscalPrinter.IFPExtPaymentDescription desc : tmpPlatnosc.getCardDescription()) {
                    payIds += "1;";
                    // The name is lowercased before the prefix test, so "Karta Debetowa" becomes
                    // "debetowa" before it is converted and cut to 16 characters.
                    String nazwa = desc.getName().toLowerCase();
                    if (nazwa.startsWith("karta ")) {
                        nazwa = nazwa.replaceFirst("karta ", "");
                    }
                    payNames += String.format("", TTools.strMax(convertPl(nazwa), 16));
                    payValues += desc.getValue().toStringFormatted("0.00") + "/";
                    payTotal = payTotal.add(desc.getValue());
                }
            }
            if (!tmpPlatnosc.getCheck().isZero()) {
                payIds += "2;";
                // A check is labelled with its check number, converted and cut to 16 characters
                // and terminated with '\r' to keep payNames aligned.
                payNames += TTools.strMax(convertPl(tmpPlatnosc.getCheckNumber()), 16) + "\r";
                payValues += tmpPlatnosc.getCheck().toStringFormatted("0.00") + "/";
                payTotal = payTotal.add(tmpPlatnosc.getCheck());
            }
            if (!tmpPlatnosc.getCoupon().isZero()) {
                for (IFiscalPrinter.IFPExtPaymentDescription desc : tmpPlatnosc.getCouponDescription()) {
                    payIds += "3;";
                    String nazwa = desc.getName().toLowerCase();
                    if (nazwa.startsWith("")) {
                        nazwa = nazwa.replaceFirst("", "");
                    }
                    payNames += String.format("", TTools.strMax(convertPl(nazwa), 16));
                    payValues += desc.getValue().toStringFormatted("0.00") + "/";
                    payTotal = payTotal.add(desc.getValue());
                }
            }
            if (!tmpPlatnosc.getMoneyTransfer().isZero()) {
                payIds += "4;";
                payNames += Messages.getInstance().getString("TFiscalPrinterEpson810.przelew");
                payValues += tmpPlatnosc.getMoneyTransfer().toStringFormatted("0.00") + "/";
                payTotal = payTotal.add(tmpPlatnosc.getMoneyTransfer());
            }
            if (!tmpPlatnosc.getResidual().isZero()) {
                // A residual amount is sent under the same id as a money transfer, with an empty
                // name entry.
                payIds += "4;";
                payNames += "\r";
                payValues += tmpPlatnosc.getResidual().toStringFormatted("0.00") + "/";
                payTotal = payTotal.add(tmpPlatnosc.getResidual());
            }
            if (!tmpPlatnosc.getCredit().isZero()) {
                payIds += "5;";
                // A credit payment is labelled with its card code, cut to 16 characters.
                payNames += TTools.strMax(convertPl(tmpPlatnosc.getCreditCardCode()), 16) + "\r";
                payValues += tmpPlatnosc.getCredit().toStringFormatted("0.00") + "/";
                payTotal = payTotal.add(tmpPlatnosc.getCredit());
            }
            // Stops after the first default-currency payment, even when that payment had no
            // nonzero amounts.
            break;
        }

// Jesli w PLATNOSCIACH znalazla sie chocby jedna platnosc w walucie != domyslna, dodaj ja na liste
        for (IFiscalPrinter.IFPPayment tmpPlatnosc : aPayments) {
            if (!tmpPlatnosc.isDefaultCurrency()) {
                if (!tmpPlatnosc.getTotalInCurrency().isZero()) {
                    payIds += "4;";
                    payNames += TTools.strMax(String.format("", tmpPlatnosc.getTotalInCurrency().toStringFormatted("#.##"), tmpPlatnosc.getCurrencyCode(), tmpPlatnosc.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
                    payValues += tmpPlatnosc.getTotal().toStringFormatted("0.00") + "/";
                    payTotal = payTotal.add(tmpPlatnosc.getTotal());
                }
            }
        }

        // Copy of the driver's running total, which is sent as the item total and used below to
        // decide whether trailer lines are sent.
        INumber totalValue = TNumbersFactory.createNumber(total);

// Numer systemowy - jako kod kreskowy lub tekst
        String numerSystemowy;
        // With the barcode option, the system number and ecrNumber are encoded by createBarCode
        // and wrapped in '#'; otherwise the system number is sent as plain text.
        if (cfgPrintBarcodeSystemNo) {
            numerSystemowy = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) aTransactionId).systemNo, ecrNumber, null, null) + "#";
        } else {
            numerSystemowy = ((TFiscalPrinterThermal102.TTransactionId) aTransactionId).systemNo;
        }

// W polu kasjera drukuj NIP klienta, jesli tak skonfigurowano i NIP jest podany
        String kasjerLubNip;
        // The customer NIP from aDescription, limited to 17 characters, replaces the cashier name
        // only when the option is on and a NIP is found. In every other case the formatted cashier
        // name, cut to 17, is used.
        if (cfgPrintNipNumberOnCashierField) {
            if (getCustomerNIP(aDescription, 17, true) != null) {
                kasjerLubNip = getCustomerNIP(aDescription, 17, true);
            } else {
                kasjerLubNip = TTools.strMax(convertPl(formatCashierName(operator)), 17);
            }
        } else {
            kasjerLubNip = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }

        // Total including deposit packages: total + sold packages - returned packages. For
        // example, 50.00 + 2.00 - 5.00 gives 47.00. With 3.00 + 0 - 5.00 = -2.00, the sign flag
        // becomes 1 and 2.00 is sent, because only the absolute value is formatted.
        INumber totalZOpakowaniami = totalValue.add(packagesSold.sum()).subtract(packagesReturned.sum());
        // The field values are, in order: the sign flag, discount code, flags for sold and
        // returned packages, positive-total flag, ECR number cut to 8, cashier or NIP, system
        // number, package separators, item total, total with packages, absolute discount value,
        // paid total, and package sums each followed by '/' when present.
        String polecenie = String.format("",
                0,
                3,
                0,
                totalZOpakowaniami.signum() == -1 ? 1 : 0,
                discModeInt,
                packagesSold.count() > 0 ? 1 : 0,
                packagesReturned.count() > 0 ? 1 : 0,
                1,
                0,
                0,
                totalZOpakowaniami.isPositive() ? 1 : 0,
                0,
                TTools.strMax(ecrNumber, 8),
                kasjerLubNip,
                numerSystemowy,
                packagesSold.count() > 0 ? "\r" : "",
                packagesSold.count() > 0 ? "\r" : "",
                packagesReturned.count() > 0 ? "\r" : "",
                packagesReturned.count() > 0 ? "\r" : "",
                totalValue.toStringFormatted("0.00"),
                totalZOpakowaniami.abs().toStringFormatted("0.00"),
                aDiscount.getValue().abs().toStringFormatted("0.00"),
                payTotal.toStringFormatted("0.00"),
                "0.00",
                packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : "",
                packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "");

        // The order matters: payments first, then the end command, then trailer lines, which are
        // skipped for a zero total. resetReceipt runs only after all of these succeed.
        try {
            sendPayments(payIds, payNames, payValues);
            sendEndTransaction(polecenie);
            if (!totalValue.isZero()) {
                sendAdditionalLines(aDescription);
            }
            resetReceipt();
        } catch (EFiscalPrinterException e) {
            // On a failed send, one more command is sent before the exception is rethrown. The
            // receipt is not reset and openedReceiptId keeps its value, so the caller sees the
            // receipt as still open.
            sendOnly(calculateChecksum(""));
            throw e;
        }

        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_Zakonczono_poprawnie"), 0);

// Usun status wydruku biezacego paragonu
        openedReceiptId = null;
    }

    /**
     * Sends one checksummed command per payment. The count comes from the ';' separators in
     * payIds, and the same index selects the matching word from the names ('\r') and values ('/').
     * For example, for the second payment, index 1 takes id "1" and value "5.00" from "0;1;" and
     * "10.00/5.00/". The printer's response is not checked here; sendOnly only transmits.
     */
    protected void sendPayments(final String payIds, final String payNames, final String payValues) throws EFiscalPrinterException {
        int ile = TTools.countWords(payIds, ";");
        for (int a = 0; a < ile; a++) {
            String payId = TTools.selectWord(payIds, a, ";");
            String payName = TTools.selectWord(payNames, a, "\r");
            String payValue = TTools.selectWord(payValues, a, "/");
            sendOnly(calculateChecksum(String.format("", payId, payValue, payName)));
        }
    }

    /**
     * Prints the lines under the fiscal part of the receipt: packages sold, packages returned,
     * extended info from the register, the total discount, the configured footer lines, then a
     * closing command. Each send catches its own EFiscalPrinterException and logs a warning, so a
     * failed line skips only that line and the method never throws.
     */
    @Override
    protected void sendAdditionalLines(final IFPTransactionExtInfo[] aDescription) {

// Wyslij informacje o towarach sprzedanych w opakowaniu zbiorczym
        for (int a = 0; a < packagesSold.count(); a++) {
            try {
                sendOnly(calculateChecksum(String.format(
                        "",
                        a + 1,
                        packagesSold.get(a).getAmount().toStringFormatted("0"),
                        packagesSold.get(a).getPrice().toStringFormatted("0.00"))));
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
            }
        }

// Wyslij informacje o towarach zwroconych w opakowaniu zbiorczym
        for (int a = 0; a < packagesReturned.count(); a++) {
            try {
                sendOnly(calculateChecksum(String.format(
                        "",
                        a + 1,
                        packagesReturned.get(a).getAmount().toStringFormatted("0"),
                        packagesReturned.get(a).getPrice().toStringFormatted("0.00"))));
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
            }
        }

// Wstaw do paragonu dodatkowe informacje podane przez Kase
        for (IFPTransactionExtInfo opis : aDescription) {
            // Info types are mapped to printer line codes: CUSTOMER_CARD 6, TRANSACTION_NUMBER 0,
            // LS_POINTS 1, LS_POINTS_TOTAL 2. Any other type is skipped by the continue, so
            // nothing is sent for it. The info text is cut to 25 characters.
            int dodatkoweInformacje;
            switch (opis.getType()) {
                case CUSTOMER_CARD:
                    dodatkoweInformacje = 6;
                    break;
                case TRANSACTION_NUMBER:
                    dodatkoweInformacje = 0;
                    break;
                case LS_POINTS:
                    dodatkoweInformacje = 1;
                    break;
                case LS_POINTS_TOTAL:
                    dodatkoweInformacje = 2;
                    break;
                default:
                    continue;
            }
            try {
                if (dodatkoweInformacje >= 0) {
                    sendOnly(calculateChecksum(String.format("", dodatkoweInformacje, TTools.strMax(opis.getInfo(), 25))));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
            }
        }

// Wyslij informacje o rabacie, jesli nie byly drukowane w tresci paragonu
        if (!cfgPrintLineDiscount) {
            if (!totalDiscount.isZero()) {
                try {
                    sendOnly(calculateChecksum(String.format("", 29, totalDiscount.toStringFormatted("0.00"))));
                } catch (EFiscalPrinterException e) {
                    locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
                }
            }
        }

// Wyslij informacje dodatkowe pod fiskalna czesc paragonu
        int liczbaP = 0;
        String infoDodatkowePod = "";
        if (cfgDodLinia[0].length() != 0) {
            liczbaP++;
            infoDodatkowePod += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
        }
        if (cfgDodLinia[1].length() != 0) {
            liczbaP++;
            infoDodatkowePod += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
        }
        if (cfgDodLinia[2].length() != 0) {
            liczbaP++;
            infoDodatkowePod += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
        }
        if (liczbaP != 0) {
            try {
                sendOnly(calculateChecksum(String.format("", liczbaP, infoDodatkowePod)));
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
            }
        }

// Zakoncz wysylanie linii dodatkowych
        String polecenie = String.format("");

        try {
            // Unlike the lines above, the closing command is sent with sendAndCheckOnlyOnce, so
            // the printer's answer is checked. A failure is still only logged.
            sendAndCheckOnlyOnce(calculateChecksum(polecenie));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
        }

    }

    /**
     * Opens a VAT invoice. If a transaction is already running, a command is sent first without
     * checking the answer. aOperator and aEcrNumber are stored in fields that vatInvoiceEnd reads
     * later, so this call must come first. The customer block is formatted into 44-character
     * lines. The signature flag is 0 when invoice signatures are configured and 1 otherwise. The
     * other text fields are cut to the widths shown.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(
            IFPOperator aOperator, String aEcrNumber, String aReceiptNumber, IShopInfo aShopInfo, String aUNP, String aName,
            IDateTime aIssueDate, String aCustomerName, String aCustomerAddress, String aCustomerCity, String aInvoiceNumber,
            String aPlaceOfIssue, String aSignature) throws EFiscalPrinterException {

        if (isInTransaction()) {
            sendOnly(calculateChecksum(""));
        }

        operator = aOperator;
        ecrNumber = aEcrNumber;
        String name = formatVatCustomerName(aCustomerName, aCustomerAddress, aCustomerCity, 44);

        sendAndCheck(calculateChecksum(String.format("",
                1,
                0,
                0,
                0,
                0,
                0,
                0,
                (cfgIsVatInvoiceSignature) ? 0 : 1,
                TTools.strMax(aUNP, 15),
                name,
                TTools.strMax(aInvoiceNumber, 20),
                aIssueDate.toStringFormatted("dd-MM-yyyy"),
                convertPl(aName),
                convertPl(TTools.strMax(aPlaceOfIssue, 26)),
                convertPl(TTools.strMax(formatCashierName(operator), 26)),
                TTools.strMax(aReceiptNumber, 30))));

// Zapamietaj numer faktury - stempluje pozycje paragonu
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(aReceiptNumber, 0);
        return openedReceiptId;
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId aTransactionId, String aName, String aPlu, IFPVatRate aVatInfo,
            INumber aAmount, INumber aPrice, IFPDiscount aDiscount, String[] aProductId, String hsnCode) throws EFiscalPrinterException {

        // The discount is folded into the item value with DISCOUNT_IN_PRICE, and the unit price is
        // that value divided by the amount, rounded to 2 places. For example, if the value is
        // 27.00 for amount 3, the unit price is 9.00.
        INumber towarWartosc = calculateItemValue(aAmount,
                aPrice, aDiscount, IFiscalPrinter.FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);

        INumber towarCena = towarWartosc.divideStd(aAmount, 2);

// dodaj wartosc sprzedazy pozycji do zmiennej totalFV
        TFiscalPrinterThermal102.TTransactionId transactionId = (TFiscalPrinterThermal102.TTransactionId) aTransactionId;
        // totalFV accumulates the exact discounted value, not price times amount. For value 10.00
        // over amount 3, the price sent is 3.33 (3 x 3.33 = 9.99), yet 10.00 is added here.
        transactionId.totalFV = transactionId.totalFV.add(towarWartosc);

        // The discount is already in towarCena, so printRecItem gets a NONE discount of zero to
        // avoid applying it a second time.
        TFPDiscount rabatBezZnaczenia = new TFPDiscount(TFPDiscount.discountType2Int(IFiscalPrinter.FPDiscountType.NONE),
                TNumbersFactory.ZERO.asBigDecimal());

        printRecItem(aTransactionId, aName, aPlu, aVatInfo, aAmount, towarCena, rabatBezZnaczenia, null, null, false);
    }

    /**
     * Closes the invoice. The payment sum is computed with the same selection rules as
     * endFiscalReceipt (first default-currency payment plus every foreign one), but only the sum
     * is sent, not per-payment lines. aTotal is only logged; the driver's total is sent.
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId aTransactionId, INumber aTotal, IFPDiscount aDiscount, IFPPayment[] aPayments,
            IFPTransactionExtInfo[] aDescription) throws EFiscalPrinterException {

// Zapisz wartosc total podana przez Kase
        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_przyslany_z_paragonu_") + aTotal, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_obliczony_przez_sterownik_") + total, 0);

        INumber totalPlatn = TNumbersFactory.createNumber(0);

// Zsumuj pierwsza platnosc w walucie domyslnej
        for (IFiscalPrinter.IFPPayment tmpPlatnosc : aPayments) {
            if (tmpPlatnosc.isDefaultCurrency()) {
                if (!tmpPlatnosc.getCash().isZero()) {
                    totalPlatn = totalPlatn.add(tmpPlatnosc.getCash());
                }
                if (!tmpPlatnosc.getCard().isZero()) {
                    for (IFiscalPrinter.IFPExtPaymentDescription desc : tmpPlatnosc.getCardDescription()) {
                        totalPlatn = totalPlatn.add(desc.getValue());
                    }
                }
                if (!tmpPlatnosc.getCheck().isZero()) {
                    totalPlatn = totalPlatn.add(tmpPlatnosc.getCheck());
                }
                if (!tmpPlatnosc.getCoupon().isZero()) {
                    for (IFiscalPrinter.IFPExtPaymentDescription desc : tmpPlatnosc.getCouponDescription()) {
                        totalPlatn = totalPlatn.add(desc.getValue());
                    }
                }
                if (!tmpPlatnosc.getMoneyTransfer().isZero()) {
                    totalPlatn = totalPlatn.add(tmpPlatnosc.getMoneyTransfer());
                }
                if (!tmpPlatnosc.getResidual().isZero()) {
                    totalPlatn = totalPlatn.add(tmpPlatnosc.getResidual());
                }
                if (!tmpPlatnosc.getCredit().isZero()) {
                    totalPlatn = totalPlatn.add(tmpPlatnosc.getCredit());
                }

                // As in endFiscalReceipt, only the first default-currency payment counts.
                break;
            }
        }

// Jesli w PLATNOSCIACH znalazla sie chocby jedna platnosc w walucie != domyslna, dodaj ja do sumy
        for (IFiscalPrinter.IFPPayment tmpPlatnosc : aPayments) {
            if (!tmpPlatnosc.isDefaultCurrency()) {
                if (!tmpPlatnosc.getTotalInCurrency().isZero()) {
                    // Foreign payments add their value in the default currency (getTotal), not the
                    // foreign amount.
                    totalPlatn = totalPlatn.add(tmpPlatnosc.getTotal());
                }
            }
        }

// Dodatkowe linie pod paragonem
        int liczbaP = 0;
        String infoDodatkowePod = "";
        if (cfgDodLinia[0].length() != 0) {
            liczbaP++;
            infoDodatkowePod += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
        }
        if (cfgDodLinia[1].length() != 0) {
            liczbaP++;
            infoDodatkowePod += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
        }
        if (cfgDodLinia[2].length() != 0) {
            liczbaP++;
            infoDodatkowePod += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
        }

// Wyslij komende konca faktury do drukarki
        sendAndCheckInvoiceEnd(calculateChecksum(String.format("",
                1,
                0,
                liczbaP,
                2,
                TTools.strMinMax(ecrNumber, 1, 1, '0'),
                TTools.strMinMax(convertPl(operator.getName()), 2, 2, '0'),
                infoDodatkowePod,
                totalPlatn.toStringFormatted("0.00"),
                total.toStringFormatted("0.00"))));
        // Skipped when sendAndCheckInvoiceEnd throws, so on failure the invoice's totals and
        // openedReceiptId stay as they were.
        resetReceipt();
        openedReceiptId = null;
    }

    @Override
    public boolean isVatInvoiceSupported() {
        return true;
    }

    /**
     * Builds the customer block of up to three text lines joined by '\r'. The address and city are
     * wrapped to maxLineLength and at most two lines are kept. The name keeps up to two lines when
     * the address fits in one, and only its first line when the address takes two. Any Throwable
     * is logged as SEVERE, and the lines keep whatever values they held when it was thrown.
     */
    private String formatVatCustomerName(String customerName, String customerAddress, String customerCity, int maxLineLength) {
        String line0 = "!";
        String line1 = "!";
        String result = "";

        try {
            // String concatenation turns a null address or city into the text "null" rather than
            // failing.
            line1 = customerAddress + ", " + customerCity;
            String lines[] = TTools.wrapWordsToStrings(line1, maxLineLength);
            switch (lines.length) {
                case 0:
                    line1 = "";
                    break;
                case 1:
                    line1 = lines[0];
                    break;
                default:
                    line1 = lines[0] + "\r" + lines[1];
            }

            line0 = customerName;
            String nameLines[] = TTools.wrapWordsToStrings(line0, maxLineLength);
// Jesli adres zajmuje dwie linie, na nazwe zostaje tylko jedna
            if (lines.length > 1) {
                line0 = nameLines[0];
            } else {
                switch (nameLines.length) {
                    case 0:
                        line0 = "";
                        break;
                    case 1:
                        line0 = nameLines[0];
                        break;
                    default:
                        line0 = nameLines[0] + "\r" + nameLines[1];
                }
            }

        } catch (Throwable h) {
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_formatowania_danych_odbiorcy_") + customerName + ", " + customerAddress + ", " + customerCity + "\"", h);
        }

        // Polish characters are converted after joining, so the wrapping above measured the
        // unconverted text.
        result = convertPl(line0 + "\r" + line1);

        // Appends 3 - ile extra '\r' separators; for example, when ile is 2, one '\r' is appended.
        int ile = TTools.countWords(result, "\r");
        for (int a = ile; a < 3; a++) {
            result += "\r";
        }
        return result;
    }

    /**
     * Sends the invoice-closing command and waits for the printer, with at most two attempts. Each
     * attempt sends the command, waits 100 ms, runs checkDLE under the longer port timeout, then
     * polls with byte 0x05 until a status byte arrives. Status bit 0x04 means success. Otherwise
     * error codes 2 and 4 lead to a second attempt, and any other code throws at once. If both
     * attempts end with 2 or 4, the last code is thrown.
     */
    public void sendAndCheckInvoiceEnd(String preCommand) throws EFiscalPrinterException {

        int errorCode = 0;
        // Set once before the attempts and restarted only after the busy message is shown. While
        // the printer stays silent, the message therefore reappears about every 30 seconds.
        long timeoutAt = System.currentTimeMillis();

        int ileProb = 0;
        for (ileProb = 0; ileProb < 2; ileProb++) {
            sendOnly(preCommand);
            TTools.sleep(100);

            // checkDLE runs under the 30000 port timeout, and the polling that follows uses 5000.
            port.setTimeout(30000);
            checkDLE();
            port.setTimeout(5000);

            byte STAT;
            try {
                // The polling loop ends only when a byte has been received or when the port throws
                // ESerialPortException, which becomes an IO_ERROR. When checkDLE reports true, the
                // loop polls again without checking the busy timer.
                while (true) {
                    debugIt("", "", 0);
                    port.put((byte) 0x05, true);

                    byte tmp;
                    while (true) {
                        tmp = port.get();
                        // Bytes equal to 0x11 are skipped, so the first other byte is taken as the
                        // status.
                        if (tmp == 0x11) {
                            continue;
                        }
                        break;
                    }
                    STAT = tmp;

                    if (port.bytesReceived() != 0) {
// Jesli drukarka odpowiedziala, wyjdz z tej petli
                        break;
                    }

// Jesli drukarka dlugo nie odpowiada, pokaz okienko DRUKARKA ZAJETA
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.(drukarka_nie_odpowiada)"), 0);
                    if (checkDLE()) {
                        continue;
                    }
                    if (System.currentTimeMillis() > timeoutAt + TIMEOUT_MS_WAIT_FOR_INVOICE) {
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.(okienko_DRUKARKA_ZAJETA)"), 0);
                        errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterEpson810.Drukarka_jest_zajeta._Poczekaj_chwile_i_nacisnij_OK"));
                        timeoutAt = System.currentTimeMillis();
                    }
                }
            } catch (ESerialPortException s) {
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterEpson810.Drukarka_nie_odpowiada"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }

            // Only bit 0x04 of the status byte is tested. For example, 0b0110 has it set, so the
            // attempt succeeds; 0b0010 does not, so the error number is read.
            boolean gotowa = ((STAT & 0x04) != 0);
            debugIt("", String.format("%s (CMD=%b)", Integer.toString(STAT, 2), gotowa), 0);

            if (gotowa) {
                return;
            }

            errorCode = readErrorNo();

// Ponow probe tylko dla bledow 2 i 4
            if (errorCode != 2 && errorCode != 4) {
                if (errorCode == 0) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterEpson810.Drukarka_zglasza_blad,_lecz_kod_bledu_to_0"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode));
                }
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_komunikacji_z_drukarka"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode));
            }
        }

        // Reached after both attempts ended with code 2 or 4; the last code is reported.
        if (errorCode != 0) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_komunikacji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode));
        }

        throw new EFiscalPrinterException(
                Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_komunikacji_z_drukarka"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData aEFTData, boolean aDuplicate)
            throws ECardPaymentPrinterException {

        if (aEFTData.getDCC_CurrencyAmount() != null
                && !aEFTData.getDCC_CurrencyAmount().isZero()
                && aEFTData.getDCC_ConversionRate() != null
                && !aEFTData.getDCC_ConversionRate().isZero()) {
            printRTASDCC(aEFTData, aDuplicate);
            return;
        }

        int opcjeStyluWydruku = 22;
        try {
            if (aEFTData.getTransactionType().compareTo("") == 0) {
                printExStart(opcjeStyluWydruku, 3);
            } else {
                printExStart(opcjeStyluWydruku, 0);
            }
            printEFTHeader(opcjeStyluWydruku, aEFTData);
            if (aEFTData.getTransactionType().compareTo("") == 0) {
                printExLine(opcjeStyluWydruku, 22);
            } else {
                printExLine(opcjeStyluWydruku, 21);
            }
            printExEmptyLine(opcjeStyluWydruku);
            printExEmptyLine(opcjeStyluWydruku);
            printExLine(opcjeStyluWydruku, 25);
            printExLine(opcjeStyluWydruku, 26);
            printExEmptyLine(opcjeStyluWydruku);
            if (aDuplicate) {
                printExLine(opcjeStyluWydruku, 30);
            } else {
                printExLine(opcjeStyluWydruku, 29);
            }
            printEMVFields(aEFTData, opcjeStyluWydruku);
            printExStop(opcjeStyluWydruku);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Follows printRTAS, but with a single fixed line (24) between the type line and the
     * original/duplicate line instead of two lines and an extra blank line.
     */
    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData aEFTData, boolean aDuplicate)
            throws ECardPaymentPrinterException {

        if (aEFTData.getDCC_CurrencyAmount() != null
                && !aEFTData.getDCC_CurrencyAmount().isZero()
                && aEFTData.getDCC_ConversionRate() != null
                && !aEFTData.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(aEFTData, aDuplicate);
            return;
        }

        int opcjeStyluWydruku = 22;
        try {
            if (aEFTData.getTransactionType().compareTo("") == 0) {
                printExStart(opcjeStyluWydruku, 3);
            } else {
                printExStart(opcjeStyluWydruku, 0);
            }
            printEFTHeader(opcjeStyluWydruku, aEFTData);
            if (aEFTData.getTransactionType().compareTo("") == 0) {
                printExLine(opcjeStyluWydruku, 22);
            } else {
                printExLine(opcjeStyluWydruku, 21);
            }
            printExEmptyLine(opcjeStyluWydruku);
            printExLine(opcjeStyluWydruku, 24);
            printExEmptyLine(opcjeStyluWydruku);
            if (aDuplicate) {
                printExLine(opcjeStyluWydruku, 30);
            } else {
                printExLine(opcjeStyluWydruku, 29);
            }
            printEMVFields(aEFTData, opcjeStyluWydruku);
            printExStop(opcjeStyluWydruku);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * The shortest of the card printouts: the header, the type line, one blank line, the
     * original/duplicate line and the EMV fields.
     */
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData aEFTData, boolean aDuplicate)
            throws ECardPaymentPrinterException {

        if (aEFTData.getDCC_CurrencyAmount() != null
                && !aEFTData.getDCC_CurrencyAmount().isZero()
                && aEFTData.getDCC_ConversionRate() != null
                && !aEFTData.getDCC_ConversionRate().isZero()) {
            printRTANDCC(aEFTData, aDuplicate);
            return;
        }

        int opcjeStyluWydruku = 22;
        try {
            if (aEFTData.getTransactionType().compareTo("") == 0) {
                printExStart(opcjeStyluWydruku, 3);
            } else {
                printExStart(opcjeStyluWydruku, 0);
            }
            printEFTHeader(opcjeStyluWydruku, aEFTData);
            if (aEFTData.getTransactionType().compareTo("") == 0) {
                printExLine(opcjeStyluWydruku, 22);
            } else {
                printExLine(opcjeStyluWydruku, 21);
            }
            printExEmptyLine(opcjeStyluWydruku);
            if (aDuplicate) {
                printExLine(opcjeStyluWydruku, 30);
            } else {
                printExLine(opcjeStyluWydruku, 29);
            }
            printEMVFields(aEFTData, opcjeStyluWydruku);
            printExStop(opcjeStyluWydruku);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData aEFTData, boolean aDuplicate)
            throws ECardPaymentPrinterException {

        if (aEFTData.getDCC_CurrencyAmount() != null
                && !aEFTData.getDCC_CurrencyAmount().isZero()
                && aEFTData.getDCC_ConversionRate() != null
                && !aEFTData.getDCC_ConversionRate().isZero()) {
            printRTADDCC(aEFTData, aDuplicate);
            return;
        }

        int opcjeStyluWydruku = 22;
        try {
            printExStart(opcjeStyluWydruku, 4);
            printEFTHeader(opcjeStyluWydruku, aEFTData);
            printExLine(opcjeStyluWydruku, 23);
            printExEmptyLine(opcjeStyluWydruku);
            if (aDuplicate) {
                printExLine(opcjeStyluWydruku, 30);
            } else {
                printExLine(opcjeStyluWydruku, 29);
            }
            printEMVFields(aEFTData, opcjeStyluWydruku);
            printExStop(opcjeStyluWydruku);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Like printRTD, including the delegation to printRTADDCC for DCC. It replaces printEFTHeader
     * with its own header: the POS number and the cashier name cut to 7 characters, a blank line,
     * then the POS transaction number.
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData aEFTData, boolean aDuplicate)
            throws ECardPaymentPrinterException {

        if (aEFTData.getDCC_CurrencyAmount() != null
                && !aEFTData.getDCC_CurrencyAmount().isZero()
                && aEFTData.getDCC_ConversionRate() != null
                && !aEFTData.getDCC_ConversionRate().isZero()) {
            printRTADDCC(aEFTData, aDuplicate);
            return;
        }

        int opcjeStyluWydruku = 22;
        try {
            printExStart(opcjeStyluWydruku, 4);

// Kasa
            String nrKasy = new Integer(aEFTData.getPOSNumber()).toString();
// Kasjer
            String kasjer = TTools.strMax(convertPl(aEFTData.getPOSCashierName()), 7);
            printExLine(opcjeStyluWydruku, 0, nrKasy, kasjer);
            printExEmptyLine(opcjeStyluWydruku);

// numer transakcji
            printExLine(opcjeStyluWydruku, 5, new Integer(aEFTData.getPOSTransactionNumber()).toString());
            printExLine(opcjeStyluWydruku, 23);
            printExEmptyLine(opcjeStyluWydruku);
            if (aDuplicate) {
                printExLine(opcjeStyluWydruku, 30);
            } else {
                printExLine(opcjeStyluWydruku, 29);
            }
            printEMVFields(aEFTData, opcjeStyluWydruku);
            printExStop(opcjeStyluWydruku);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Prints each nonempty EMV field on its own line, each value cut to fit its line code (AID to
     * 33, most others to 35, ARQC to 29). One blank line follows only if at least one field was
     * printed.
     */
    @Override
    protected void printEMVFields(ICardPaymentPrinter.IEFTPrintableData aEFTData, int opcjeStyluWydruku)
            throws EFiscalPrinterException {

        if (aEFTData.getEMV_AID().length() != 0) {
            printExLine(opcjeStyluWydruku, 36, TTools.strMax(aEFTData.getEMV_AID(), 33));
        }
        if (aEFTData.getEMV_TC().length() != 0) {
            printExLine(opcjeStyluWydruku, 37, TTools.strMax(aEFTData.getEMV_TC(), 35));
        }
        if (aEFTData.getEMV_AAC().length() != 0) {
            printExLine(opcjeStyluWydruku, 38, TTools.strMax(aEFTData.getEMV_AAC(), 35));
        }
        if (aEFTData.getEMV_ARQC().length() != 0) {
            printExLine(opcjeStyluWydruku, 37, "" + TTools.strMax(aEFTData.getEMV_ARQC(), 29));
        }
        if (aEFTData.getEMV_ATC().length() != 0) {
            printExLine(opcjeStyluWydruku, 40, TTools.strMax(aEFTData.getEMV_ATC(), 35));
        }
        if (aEFTData.getEMV_AID().length() != 0
                || aEFTData.getEMV_TC().length() != 0
                || aEFTData.getEMV_AAC().length() != 0
                || aEFTData.getEMV_ATC().length() != 0
                || aEFTData.getEMV_ARQC().length() != 0) {
            printExEmptyLine(opcjeStyluWydruku);
        }
    }

    @Override
    public int getMaxLinesCount() {
        // Fixed line limit reported for this printer model.
        return 145;
    }

    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        // The same method is used by localPrintRecItem and sendAdditionalLines. With per-line
        // discounts the discount stays separate from the price; otherwise it is folded into an
        // averaged unit price.
        if (cfgPrintLineDiscount) {
            return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
        } else {
            return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
        }
    }

    /**
     * Prints a confirmation only for ACCEPT_BILL headers; any other header type returns without
     * printing or error. Printer errors are rethrown as EPrepaidPrinterException.
     */
    @Override
    public void printBill(IBillPrintableData aBillInfo, boolean aDuplicate) throws EPrepaidPrinterException {
        if (aBillInfo.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
            return;
        }

        try {
            int opcjeStyluWydruku = 22;

            printExStart(opcjeStyluWydruku, 1);
// Linia numeru kasy i kasjera
// Kasa
            String nrKasy = String.valueOf(aBillInfo.getPOSNumber());
// Kasjer
            String kasjer = TTools.strMax(convertPl(aBillInfo.getCashierName()), 7);
            printExLine(opcjeStyluWydruku, 0, nrKasy, kasjer);

            // The hash is split at 15 characters: the first 15 go on one line and the rest, uncut,
            // on a second. For example, a 20-character hash prints as 15 characters and then 5.
            printExLine(opcjeStyluWydruku, 2, TTools.strMax(aBillInfo.getHashCode(), 15) + '\n');
            if (aBillInfo.getHashCode().length() > 15) {
                printExLine(opcjeStyluWydruku, 2, aBillInfo.getHashCode().substring(15) + '\n');
            }
            // The TID/UID line is printed only when a TID is present; TID is cut to 8 characters
            // and UID to 16.
            if (aBillInfo.getTID().length() != 0) {
                printExLine(opcjeStyluWydruku, 3, TTools.strMax(aBillInfo.getTID(), 8), TTools.strMax(aBillInfo.getUID(), 16));
            }
            printExLine(opcjeStyluWydruku, 5, TTools.strMax(convertPl(aBillInfo.getProductName()), 19));
            printExLine(opcjeStyluWydruku, 6, TTools.strMax(convertPl(aBillInfo.getBillerName()), 35));

            printExLine(opcjeStyluWydruku, 10, String.format("", aBillInfo.getValOriginalAmount().toStringFormatted("0.00")));
            // Commission and interest share line code 15 and each appears only when nonzero.
            if (!aBillInfo.getValCommission().isZero()) {
                printExLine(opcjeStyluWydruku, 15, String.format("", aBillInfo.getValCommission().toStringFormatted("0.00")));
            }
            if (!aBillInfo.getValInterest().isZero()) {
                printExLine(opcjeStyluWydruku, 15, String.format("", aBillInfo.getValInterest().toStringFormatted(Messages.getInstance().getString("TFiscalPrinterEpson810.(odsetki)_0.00"))));
            }
            printExLine(opcjeStyluWydruku, 16, String.format("", aBillInfo.getValTotal().toStringFormatted("0.00")));

            printExLine(opcjeStyluWydruku, aDuplicate ? 30 : 29);

            // The payment-due date line is optional and is skipped when the date is null.
            if (aBillInfo.getDateInvoicePayment() != null) {
                printExLine(opcjeStyluWydruku, 37, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterEpson810.Termin_platn_%-21tF"), aBillInfo.getDateInvoicePayment())));
            }

// Drukuj kod kreskowy
            printExLine(opcjeStyluWydruku, 37, TTools.strMax(aBillInfo.getProductBarcode() + '\n', 35));

// Drukuj promocyjne komunikaty
            String strCzescRetom[] = TTools.wrapWordsToStrings(convertPl(aBillInfo.getMarketingNotices()).replace("", "\n").replace("", ""), 35);
            if (strCzescRetom.length != 0) {
                for (String czescRetom : strCzescRetom) {
                    printExLine(opcjeStyluWydruku, 37, convertPrepaidInstrLine(czescRetom, 35));
                }
            }

            printExStop(opcjeStyluWydruku);

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Sends one receipt line and then updates total and totalDiscount. With per-line discounts,
     * the gross price and value are printed and the discount is sent on the same line. Otherwise,
     * the discounted value is printed with an averaged unit price, and the rounding gap goes into
     * totalDiscount. A storno line is sent with line number 0 and subtracts instead of adding.
     */
    protected void localPrintRecItem(

            IFPTransactionId aTransactionId, String aName, String aPlu, IFPVatRate aVatInfo, INumber aAmount, INumber aPrice,
            IFPDiscount aDiscount, boolean aStorno)
            throws EFiscalPrinterException {

        String upcInfo_nazwa_towaru = "";
        String upcInfo_ilosc = "";
        INumber upcInfo_jednostkaMiary = TNumbersFactory.ZERO;
        INumber upcInfo_wartosc = TNumbersFactory.ZERO;
        INumber rabatDoSumy = TNumbersFactory.ZERO;
        INumber rabatPozycji = TNumbersFactory.ZERO;

// Sprawdz poprawnosc identyfikatora paragonu
        throwBadReceiptId(aTransactionId);

// Nazwa towaru
        upcInfo_nazwa_towaru = formatItemName(aName, aVatInfo, 1, 40, ' ');

// Wartosc pozycji
        if (cfgPrintLineDiscount) {
            // In this mode rabatDoSumy stays zero, so totalDiscount is not changed; the discount
            // appears on the line itself as rabatPozycji.
            upcInfo_jednostkaMiary = aPrice;
            upcInfo_wartosc = aAmount.multiply(aPrice).round(2);
            rabatPozycji = aAmount.multiply(aPrice).round(2).subtract(
                    calculateItemValue(aAmount, aPrice, aDiscount, getRecItemRoundupMethod()));
        } else {
            upcInfo_wartosc = calculateItemValue(aAmount, aPrice, aDiscount, getRecItemRoundupMethod());
// Cena jednostkowa towaru
            if (aDiscount.getType() != FPDiscountType.NONE && !aDiscount.getValue().isZero()) {
// Jesli jest rabat - oblicz cene jednostkowa srednioarytm.
                upcInfo_jednostkaMiary = upcInfo_wartosc.divideStd(aAmount, 2);
            } else {
// Jesli nie ma rabatu, przekaz bez zmian
                upcInfo_jednostkaMiary = aPrice;
            }
            // The difference between the gross value and the amount times the printed price. With
            // the numbers above: 30.00 - 3 x 8.33 = 30.00 - 24.99 = 5.01.
            rabatDoSumy = aAmount.multiply(aPrice).round(2).subtract(
                    aAmount.multiply(upcInfo_jednostkaMiary).round(2));
        }
        // Whole amounts are sent without decimals and others with three: 2 is sent as "2" and 1.5
        // as "1.500".
        upcInfo_ilosc = aAmount.isIntegral() ? aAmount.toStringFormatted("0") : aAmount.toStringFormatted("0.000");

        String linia2PytaniaDoDrukarki = "";
        // The discount variant of the line is used only when the line discount is real and nonzero
        // after rounding; otherwise the plain line is sent.
        if (cfgPrintLineDiscount && aDiscount.getType() != FPDiscountType.NONE && !aDiscount.getValue().isZero()
                && !rabatPozycji.isZero()) {
// Okresl rodzaj rabatu
            int upcInfo_rabat;
            // These codes differ from the table in endFiscalReceipt: here a positive RATE gives 2
            // and any other RATE gives 4, while a positive VALUE gives 1 and any other VALUE gives
            // 3.
            switch (aDiscount.getType()) {
                case RATE:
                    if (aDiscount.getValue().signum() > 0) {
                        upcInfo_rabat = 2;
                    } else {
                        upcInfo_rabat = 4;
                    }
                    break;

                case VALUE:
                    if (aDiscount.getValue().signum() > 0) {
                        upcInfo_rabat = 1;
                    } else {
                        upcInfo_rabat = 3;
                    }
                    break;

                default:
                    upcInfo_rabat = 0;
            }

            linia2PytaniaDoDrukarki = String.format(
                    "",
                    (aStorno) ? 0 : lineNo,
                    upcInfo_rabat,
                    upcInfo_nazwa_towaru,
                    upcInfo_ilosc,
                    vatLetter(aVatInfo),
                    upcInfo_jednostkaMiary.toStringFormatted("0.00"),
                    upcInfo_wartosc.toStringFormatted("0.00"),
                    (aDiscount.getValue().signum() < 0) ? aDiscount.getValue().negate().toStringFormatted("0.00") : aDiscount.getValue().toStringFormatted("0.00"));
        } else {
            linia2PytaniaDoDrukarki = String.format(
                    "",
                    (aStorno) ? 0 : lineNo,
                    upcInfo_nazwa_towaru,
                    upcInfo_ilosc,
                    vatLetter(aVatInfo),
                    upcInfo_jednostkaMiary.toStringFormatted("0.00"),
                    upcInfo_wartosc.toStringFormatted("0.00"));
        }
        // Incremented before the send and for storno lines too, so a failed send still uses up a
        // line number.
        lineNo++;

// Wyslij pozycje do drukarki
        sendAndCheck(calculateChecksum(linia2PytaniaDoDrukarki), 4000);

// Korekta wartosci zmiennych total i totalRabatu
        if (aStorno) {
            total = total.subtract(calculateItemValue(aAmount, aPrice, aDiscount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(rabatDoSumy);
        } else {
            total = total.add(calculateItemValue(aAmount, aPrice, aDiscount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(rabatDoSumy);
        }
    }

    /**
     * Reads the printer status once, then fills only the groups whose bits are set in
     * aRequestedData. N counts the rates that are not 101 and sizes the result. In the totalizer
     * groups, a rate of 100 is reported as zero-rated with rate 0.
     */
    @Override
    public IFPStatus getPrinterStatus(int aRequestedData) throws EFiscalPrinterException {
// aRequestedData - bitowo: 1 = raport dobowy, 2 = raport platnosci,
//   4 = raporty fiskalne (nieresetowalne), 8 - inne, 16 = invoices
        AFiscalPrinter.TFPStatus result;

        int N = 0;
        int index = 0;

        readStatus();

// Policz, ile stawek PTU ma sens
        for (INumber ptu : status.ptu) {
// Stawka o kodzie 101 jest pomijana
            if (ptu.compareTo(TNumbersFactory.createNumber(101)) == 0) {
                continue;
            }
            N++;
        }

        result = new AFiscalPrinter.TFPStatus(N, "Posnet Thermal 1.02");

// Raport dobowy
        if ((aRequestedData & 1) > 0) {
            result.receiptCount = status.parNum;
            result.isReceiptCount = true;
            result.invoiceCount = status.fvNum;
            result.isInvoiceCount = true;
        }

// Raport platnosci
        if ((aRequestedData & 2) > 0) {
            result.cash = TNumbersFactory.createNumber(status.totalCash);
            result.isCash = true;
        }

// Raporty fiskalne nieresetowalne
        if ((aRequestedData & 4) > 0) {
            index = 0;
            // Net is gross divided by (1 + rate/100): a gross of 123.00 at rate 23 gives xx 0.23,
            // yy 1.23 and net 100.00. The letter follows the array position a, while index skips
            // 101 entries, so after a skipped rate the letters and slots no longer line up.
            for (int a = 0; a < status.ptu.length; a++) {
                if (status.ptu[a].compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    continue;
                }
                INumber rateOfExcise;
                boolean isZeroRate = false;
                if (status.ptu[a].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    rateOfExcise = TNumbersFactory.createNumber(0);
                    isZeroRate = true;
                } else {
                    rateOfExcise = TNumbersFactory.createNumber(status.ptu[a]);
                }

                INumber xx = rateOfExcise.divideStd(TNumbersFactory.HUNDRED, 4);
                INumber yy = TNumbersFactory.createNumber(1).add(xx);
                INumber fvNetto = status.brutto[a].divideStd(yy, 2);
                result.setTotalizer(index++, rateOfExcise, isZeroRate, (char) ('A' + a), fvNetto, status.brutto[a]);
            }
            result.isTotalizers = true;
        }

        if ((aRequestedData & 0x10) > 0) {
            index = 0;

            // Same calculation as the totalizers above, but over the invoice gross values
            // (bruttoFV).
            for (int a = 0; a < status.ptu.length; a++) {
                if (status.ptu[a].compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    continue;
                }
                INumber rateOfExcise;
                boolean isZeroRate = false;
                if (status.ptu[a].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    rateOfExcise = TNumbersFactory.createNumber(0);
                    isZeroRate = true;
                } else {
                    rateOfExcise = TNumbersFactory.createNumber(status.ptu[a]);
                }

                INumber xx = rateOfExcise.divideStd(TNumbersFactory.HUNDRED, 4);
                INumber yy = TNumbersFactory.createNumber(1).add(xx);
                INumber fvNetto = status.bruttoFV[a].divideStd(yy, 2);
                result.setTotalizerFV(index++, rateOfExcise, isZeroRate, (char) ('A' + a), fvNetto, status.bruttoFV[a]);
            }
            result.isTotalizersFV = true;
        }

// Inne informacje
        if ((aRequestedData & 8) > 0) {
            result.ramClearCount = status.ramResetCounter;
            result.uniqueNumber = status.serialNo;
            result.firmwareVersion = "";
            // Any fiscalMode other than 1 is reported as TRAINING.
            result.workMode = status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            result.isRAMClearCount = true;
            result.isUniqueNumber = true;
            result.isVersionInfo = true;
            result.isWorkMode = true;
        }

        return result;
    }

    /**
     * Queries the printer twice and parses the replies into status, after clearing it. The number
     * of fields split on '/' gives N. With an odd count, a zero-rate slot is present and N =
     * (count - 3) / 2 - 1; with an even count, N = (count - 4) / 2. For example, 25 fields give N
     * = 10 plus the zero-rate slot, and 24 fields give N = 10. Only NumberFormatException is
     * wrapped as EFiscalPrinterException.
     */
    @Override
    protected void readStatus() throws EFiscalPrinterException {

        try {
            sendOnly("");
            String STAT = receivePacket();

            boolean isPTU0 = false;
            int N = 0;
            status.clear();

            int liczbaPol = TTools.countWords(STAT, "/");
            if (liczbaPol % 2 == 1) {
                N = ((liczbaPol - 3) / 2) - 1;
                isPTU0 = true;
            } else {
                N = ((liczbaPol - 4) / 2);
                isPTU0 = false;
            }
            // -1 comes from 3 or from 2 fields, which is too few to hold the fixed fields.
            if (N == -1) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24."));
            }

            String tmp = TTools.selectWord(STAT, 0, ";/").replace("", "");
            status.lastErrorNo = Integer.valueOf(tmp);
            status.fiscalMode = Integer.valueOf(TTools.selectWord(STAT, 1, ";/"));
            status.workMode = Integer.valueOf(TTools.selectWord(STAT, 2, ";/"));
            status.transactionFlag = Integer.valueOf(TTools.selectWord(STAT, 3, ";/"));

            status.ramResetCounter = Integer.valueOf(TTools.selectWord(STAT, 4, ";/"));

            status.lastRecordingPy = Integer.valueOf(TTools.selectWord(STAT, 6, ";/"));
            status.lastRecordingPm = Integer.valueOf(TTools.selectWord(STAT, 7, ";/"));
            status.lastRecordingPd = Integer.valueOf(TTools.selectWord(STAT, 8, ";/"));

// Stawki PTU
            for (int a = 9; a < 9 + N; a++) {
                status.ptu[a - 9] = TNumbersFactory.createNumber(TTools.selectWord(STAT, a, ";/"));
            }
            if (isPTU0) {
                status.ptu[N] = TNumbersFactory.createNumber(100);
            }

// ilosc paragonow
            status.parNum = Integer.valueOf(TTools.selectWord(STAT, 9 + N, ";/"));
            // Gross totals follow the receipt count, one per rate plus one for the zero-rate slot.
            int tmpIndeksPozycjaWSTAT = 9 + N + 1;
            int mx = tmpIndeksPozycjaWSTAT + N;
            if (isPTU0) {
                mx++;
            }
            for (int a = tmpIndeksPozycjaWSTAT; a < mx; a++) {
                status.brutto[a - tmpIndeksPozycjaWSTAT] = TNumbersFactory.createNumber(TTools.selectWord(STAT, a, ";/"));
            }
            // Cash total and serial number are taken from the last two fields, counted from the
            // end, so their position does not depend on N.
            int mk = TTools.countWords(STAT, ";/");
            status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(STAT, mk - 2, ";/"));
            status.serialNo = TTools.selectWord(STAT, mk - 1, ";/");

// Druga komenda statusowa
            sendOnly(calculateChecksum(""));

            sendOnly("");
            STAT = receivePacket();

// ilosc faktur
            tmp = TTools.selectWord(STAT, 0, ";/");
            status.fvNum = Integer.valueOf(tmp.substring(tmp.indexOf("") + 2, tmp.length()));

// Brutto
            for (int a = 1; a <= 7; a++) {
                status.bruttoFV[a - 1] = TNumbersFactory.createNumber(TTools.selectWord(STAT, a, ";/"));
            }

            sendOnly(calculateChecksum(""));

        } catch (NumberFormatException s) {
            throw new EFiscalPrinterException(s.getMessage(), s);
        }
    }

}
