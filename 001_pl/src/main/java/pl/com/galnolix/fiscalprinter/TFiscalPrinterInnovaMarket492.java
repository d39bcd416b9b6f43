/*
 * Drives a thermal fiscal receipt printer by extending the Thermal102 driver: it answers
 * capability queries, refuses card-payment, prepaid and bill slips, and builds escape-sequence
 * commands for deposit packages, receipt closing and a shift report. Sold and returned packages
 * are kept in the inherited packagesSold and packagesReturned lists, each entry named by a running
 * package number. printRecPackage adds entries, stornoRecPackage finds and subtracts them, and
 * endFiscalReceipt reads both lists into the closing command. The package and closing methods
 * return early for simulate-mode transactions. Commands are wrapped by calculateChecksum and sent
 * through sendAndCheck or sendEndTransaction, and getSuplementaryMessage turns printer error codes
 * into text.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reuses the Thermal102 protocol and overrides capability flags, package handling, receipt
 * closing, error texts and the shift report.
 */
class TFiscalPrinterInnovaMarket492 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

    public TFiscalPrinterInnovaMarket492(IEventJournal aLog, IFiscalPrintersConfig aConfig) throws EFiscalPrinterException{
        super(aLog, aConfig);

        // Merging of packages with identical prices is switched off in both lists.
        // endFiscalReceipt sends one name, amount and value per list entry, and its header carries
        // the list counts.
        packagesSold.setSumPackagesWithIdenticalPrices(false);
        packagesReturned.setSumPackagesWithIdenticalPrices(false);
    }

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
        return true;
    }

    @Override
    public boolean isDepositAsOnlyItemAllowed() {
        return true;
    }

    /**
     * Returning false makes printRecPackage and stornoRecPackage throw for a quantity whose
     * precision is negative.
     */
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
        return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData aPrintableData) throws ECardPaymentPrinterException {
        // Every card-payment slip method here, and the prepaid and bill methods below, throw at
        // once, so callers must handle the exception instead of expecting a printout.
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData aPrintableData) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData aPrintableData) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData aPrintableData) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData aPrintableData) throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje pokwitowań kart płatniczych");
    }

    @Override
    public void printPrepaid(IPrepaidPrintableData aInsertData, boolean aShouldCut) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruków doładowań pre-paid");
    }

    @Override
    public void printBill(IBillPrintableData aBillData, boolean aShouldCut) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruków zapłaty za rachunek");
    }


    /**
     * Sends one package line whose value is price times quantity rounded to two decimals. For
     * example, price 0.50 and quantity 3 give "1.50". The caller picks the mode and the package
     * code, and passes the quantity already made positive.
     */
    protected void locPrintRecPackage(int aPritingMode, INumber aQuantity, INumber aPrice, int aPackageCode) throws EFiscalPrinterException {
        INumber value = aPrice.multiply(aQuantity).round(2);
        sendAndCheck(calculateChecksum(String.format("\u001BP%d;1$d%s/%d\r%s\r",
                aPritingMode,
                value.toStringFormatted("0.00"), aPackageCode,
                aQuantity.toStringFormatted("0.00"))),
                4000);
    }

    /**
     * Linear search for the first entry whose price and amount both compare equal to the
     * arguments. It returns that entry's name as an int, which works for names created from
     * packageNo in printRecPackage.
     */
    private int findPackageName(INumber packageQuantity,
            INumber packagePrice,
            TPackagesList packages) {

        for (int i = 0; i<packages.count(); i++) {
            TPackagesList.TPackage p = packages.get(i);
            if (p.getPrice().compareTo(packagePrice)==0
                    && p.getAmount().compareTo(packageQuantity)==0) return new Integer(p.getName());
        }
        assert false : "Nie znaleziono opakowania na liście";
        return 1;
    }

    @Override
    public void printRecPackage(IFPTransactionId aTransactionId,
            String aId,
            INumber aQuantity,
            INumber aUnitPrice,
            IFPDiscount aDiscount)
            throws EFiscalPrinterException {
        // ignoruj opakowania dla na transakcji symulacyjnej
        if (aTransactionId != null
                && ((TTransactionId) aTransactionId).simulateMode) return;

        // The receipt-id check runs only after the simulate check, so simulated transactions never
        // reach it.
        throwBadReceiptId(aTransactionId);

        // The unit price is rounded once and the same rounded value is stored in the list and
        // printed, so a later storno with the same price rounds identically and can be matched.
        INumber divValue = aUnitPrice.round(2);

        // ilość opakowań musi być liczbą całkowitą
        if (!isPackageFractionalQuantityAllowed() && aQuantity.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                    "Ilość opakowań nie może być liczbą ułamkową",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

       // packageNo is post-incremented, so each package line gets a new number. If it is 5, this
       // line is named "5" and the next one "6". The number doubles as the printed package code
       // and as the key that stornoRecPackage looks up.
       String name = new Integer(packageNo++).toString();
        int printMode;

        // w zależności od ilości, przypisz opakowania
        // na liście opakowań zwróconych lub sprzedanych
        if (aQuantity.signum()>0) {
            printMode = 6;
            packagesSold.add(name, aQuantity.abs(), divValue);
        } else {
            printMode = 10;
            packagesReturned.add(name, aQuantity.abs(), divValue);
        }

        // wydrukuj opakowanie
        locPrintRecPackage(printMode, aQuantity.abs(), divValue, new Integer(name));
    }

    /**
     * Reverses an earlier package line. The sign of the quantity picks the sold or returned list,
     * just as in printRecPackage. The lookup compares the whole rounded price and the absolute
     * amount, so the storno must repeat the price and quantity of one original line.
     */
    @Override
    public void stornoRecPackage(IFPTransactionId aTransactionId,
            String aId,
            INumber aQuantity,
            INumber aUnitPrice) throws EFiscalPrinterException {

        // ignoruj opakowania dla na transakcji symulacyjnej
        if (aTransactionId != null
                && ((TTransactionId) aTransactionId).simulateMode) return;

        throwBadReceiptId(aTransactionId);

        INumber divValue = aUnitPrice.round(2);

        // ilość opakowań musi być liczbą całkowitą
        if (!isPackageFractionalQuantityAllowed() && aQuantity.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                    "Ilość opakowań nie może być liczbą ułamkową",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        int printMode;
        int name;

        // w zależności od ilości, znajdź opakowanie w liście opakowań zwróconych lub
        // sprzedanych i usuń je z listy
        if (aQuantity.signum()>0) {
            printMode = 7;
            name = findPackageName(aQuantity.abs(), divValue, packagesSold);
            // The amount is taken off the entry with the matched name, so the totals and counts
            // read in endFiscalReceipt reflect the storno.
            packagesSold.sub(new Integer(name).toString(), aQuantity.abs(), divValue);
        } else {
            printMode = 11;
            name = findPackageName(aQuantity.abs(), divValue, packagesReturned);
            packagesReturned.sub(new Integer(name).toString(), aQuantity.abs(), divValue);
        }

        // wydrukuj opakowanie
        locPrintRecPackage(printMode, aQuantity.abs(), divValue, name);
    }

    /**
     * Builds one closing command with three parts: a header of semicolon-separated counts and
     * flags, then \r-terminated texts, then /-terminated amounts. The counts in the header must
     * match the number of texts and amounts that follow, so every branch below adds to both in
     * step.
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId aTransactionId,
            INumber aReceiptAmount,
            IFPDiscount aGlobalDiscount,
            IFPPayment[] aPayment,
            IFPTransactionExtInfo[] aAdditionalInfo)
            throws EFiscalPrinterException {
        String s;
        String ekr = "";
        String recName = "";
        String payNames = "";
        String payValues = "";
        String sSO1 = "";
        String sRO1 = "";
        String sSO2 = "";
        String sRO2 = "";
        String sSO3 = "";
        String sRO3 = "";
        // Ff is the cash amount of the default-currency payment, and it stays zero when that
        // payment has no cash.
        INumber Ff = TNumbersFactory.createNumber(0);

        // ekrType counts payment-form entries, and ekr collects one code per entry. payNames and
        // payValues grow in the same order, so the n-th name belongs to the n-th value.
        int ekrType = 0;
        INumber change = TNumbersFactory.createNumber(0);

        throwBadReceiptId(aTransactionId);

        // nie wysyłaj danych dla transakcji symulacyjnych
        if (aTransactionId!=null && ((TTransactionId) aTransactionId).simulateMode) return;

        debugIt("", "### TOTAL przyslany z paragonu: " + aReceiptAmount, 0);
        debugIt("", "### TOTAL obliczony przez sterownik: " + total, 0);

        if (!packagesReturned.isEmpty()) debugIt("", "### OPAK ZWR. obliczone przez sterownik: " + packagesReturned.sum(), 0);
        if (!packagesSold.isEmpty())     debugIt("", "### OPAK SPRZ. obliczone przez sterownik: " + packagesSold.sum(), 0);

        // gdy suma paragonu wynosi zero, transakcję kończy się
        // przez zatwierdzenie sprzedaży opakowań.
        if (aReceiptAmount.isZero()) {
            // With a zero receipt amount nothing below runs: no payments, discount, extra lines,
            // additional info or resetReceipt. Only the package-closing command is sent.
            endPackagesReceipt();
            return;
        }

        // -- przesylanie dodatkowych linii paragonu

        int addLines = 0;
        // Each non-empty configured line is cut to 40 characters and ended with \r. addLines goes
        // first in the header and must equal the number of these lines.
        String sAddLines = "";

        if (cfgDodLinia1.length() != 0) {
            addLines ++;
            sAddLines += TTools.strMax(convertPl(cfgDodLinia1), 40) + "\r";
        }
        if (cfgDodLinia2.length() != 0) {
            addLines ++;
            sAddLines += TTools.strMax(convertPl(cfgDodLinia2), 40) + "\r";
        }
        if (cfgDodLinia3.length() != 0) {
            addLines ++;
            sAddLines += TTools.strMax(convertPl(cfgDodLinia3), 40) + "\r";
        }

        // -- rodzaj rabatu od całości
        int discountType;
        // The discount code depends on type and sign. VALUE gives 3 when positive and 4 otherwise,
        // so a zero value discount still gives 4. RATE gives 1 or 2 in the same way. The amount
        // itself is later sent as an absolute value, so the sign is carried only by this code.
        // NONE with a non-zero value is rejected.
        switch (aGlobalDiscount.getType()) {
            case NONE:
                if (!aGlobalDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException(
                            "Niezdefiniowany rodzaj rabatu",
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                discountType = 0;
                break;
            case VALUE:
                if (aGlobalDiscount.getValue().signum() > 0) {
                    discountType = 3;
                } else {
                    discountType = 4;
                }
                break;
            case RATE:
                if (aGlobalDiscount.getValue().signum() > 0) {
                    discountType = 1;
                } else {
                    discountType = 2;
                }
                break;
            default:
                discountType = 0;
        }

        // podsumuj opakowania
        int packSold = packagesSold.count();
        int packReturned = packagesReturned.count();

        for (int i = 0; i<packagesSold.count(); i++) {
            INumber value = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
            sSO1 += (new Integer(packagesSold.get(i).getName())) + "\r";
            sSO2 += packagesSold.get(i).getAmount().toStringFormatted("0.00") + "\r";
            sSO3 += value.toStringFormatted("0.00") + "/";
        }
        for (int i = 0; i<packagesReturned.count(); i++) {
            INumber value = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
            sRO1 += (new Integer(packagesReturned.get(i).getName())) + "\r";
            sRO2 += packagesReturned.get(i).getAmount().toStringFormatted("0.00") + "\r";
            sRO3 += value.toStringFormatted("0.00") + "/";
        }

        // podsumuj płatności

        for (IFPPayment payment:aPayment) {

            // pomiń płatności w innych walutach
            if (!payment.isDefaultCurrency()) continue;

            // bierz pod uwagę tylko pierwszą walutę systemową

            if (!payment.getCash().isZero()) {
                // Only a non-zero cash amount replaces the initial zero.
                Ff = payment.getCash();
            }

            if (!payment.getCard().isZero()) {
                // Each card description becomes its own entry with code 1. Its name is
                // lower-cased, stripped of a leading "karta " and cut to 16 characters, so "Karta
                // Debit" is sent as "debit".
                for (IFPExtPaymentDescription ed:payment.getCardDescription()) {
                    ekrType++;
                    ekr += "1;";
                    recName = ed.getName().toLowerCase().toLowerCase();
                    if (recName.startsWith("karta ")) recName = recName.replaceFirst("karta ","");
                    recName = String.format("%s\r",
                            TTools.strMax(convertPl(recName), 16));
                    payNames += recName;
                    payValues += ed.getValue().toStringFormatted("0.00") + "/";
                }
            }

            // A check is a single entry with code 2, named by its check number.
            if (!payment.getCheck().isZero()) {
                ekrType++;
                ekr += "2;";
                recName = payment.getCheckNumber();
                recName = TTools.strMax(convertPl(recName), 16) + "\r";
                payNames += recName;
                payValues += payment.getCheck().toStringFormatted("0.00") + "/";
            }

            if (!payment.getCoupon().isZero()) {
                // Each coupon description is its own entry with code 3. A leading "bon " is
                // stripped, so "Bon Towarowy" is sent as "towarowy".
                for (IFPExtPaymentDescription ed:payment.getCouponDescription()) {
                    ekrType++;
                    ekr += "3;";
                    String name = ed.getName().toLowerCase();
                    if (name.startsWith("bon ")) name = name.replaceFirst("bon ","");
                    name = String.format("%s\r",
                            TTools.strMax(convertPl(name), 16));
                    payNames += name;
                    payValues += ed.getValue().toStringFormatted("0.00") + "/";
                }
            }

            // Money transfer and residual both use code 4. The residual entry has an empty name
            // line but still adds its value, which keeps names and values paired.
            if (!payment.getMoneyTransfer().isZero()) {
                ekrType++;
                ekr += "4;";
                recName = "przelew\r";
                payNames += recName;
                payValues += payment.getMoneyTransfer().toStringFormatted("0.00") + "/";
            }

            if (!payment.getResidual().isZero()) {
                ekrType++;
                ekr += "4;";
                recName = "\r";
                payNames += recName;
                payValues += payment.getResidual().toStringFormatted("0.00") + "/";
            }

            // Credit uses code 5 and is named by the credit card code.
            if (!payment.getCredit().isZero()) {
                ekrType++;
                ekr += "5;";
                recName = payment.getCreditCardCode();
                recName = TTools.strMax(convertPl(recName), 16) + "\r";
                payNames += recName;
                payValues += payment.getCredit().toStringFormatted("0.00") + "/";
            }

            // Change is read only from this first default-currency payment. If no payment is in
            // the default currency, both change and Ff stay zero.
            change = payment.getChange();
            break;
        }

        // przetworz pozostałe waluty

        for (IFPPayment payment:aPayment) {

            // pomiń walutę systemową
            if (payment.isDefaultCurrency()) continue;

            // Each non-zero foreign-currency payment adds a code-4 entry named amount, currency
            // code and rate, such as "10EURx4.3". The value sent is getTotal rather than the
            // amount in that currency.
            if (!payment.getTotalInCurrency().isZero()) {
                ekrType++;
                ekr += "4;";
                recName=String.format("%s%sx%s",
                        payment.getTotalInCurrency().toStringFormatted("#.##"),
                        payment.getCurrencyCode(),
                        payment.getCurrencyRate().toStringFormatted("#.####"));
                recName = TTools.strMax(recName, 16) + "\r";
                payNames += recName;
                payValues += payment.getTotal().toStringFormatted("0.00") + "/";
            }
        }

        INumber paidTotal = null;
        INumber total;
        if (paidTotal!=null && !paidTotal.isZero()) {
            total = TNumbersFactory.createNumber(paidTotal);
        } else {
            // suma obliczona przez sterownik
            total = TNumbersFactory.createNumber(this.total);
        }

        // Package deposits adjust the driver total: 10.00 with 1.50 sold and 4.00 returned gives
        // 7.50. With 2.00 and 3.00 returned the result is -1.00, which sets the sign flag in the
        // header to 1 and sends 1.00.
        INumber totalWithPackages = total.add(packagesSold.sum()).subtract(packagesReturned.sum());

        // The change flag is 1 only when change is non-zero. ecrNumber is cut to 8 characters and
        // the cashier name to 17. The amounts follow in this order: total, adjusted total,
        // discount, cash, payment values, change, then sold and returned package values.
        s = "\u001BP" + addLines + ";" +
                "0;" +
                "0;" +
                (totalWithPackages.signum() == -1 ? 1 : 0) + ";" +
                discountType + ";" +
                packSold + ";" +
                packReturned + ";" +
                "1;" +
                ekrType + ";" +
                (change.isZero() ? 0 : 1) + ";" +
                "1;" +
                ekr + "0$y" +
                TTools.strMax(ecrNumber, 8) + "\r" +
                TTools.strMax(convertPl(formatCashierName(operator)), 17) + "\r" +
                ((TTransactionId) aTransactionId).systemNo + "\r" +
                sAddLines +
                payNames +
                sSO1 +
                sSO2 +
                sRO1 +
                sRO2 +
                total.toStringFormatted("0.00") + "/" +
                totalWithPackages.abs().toStringFormatted("0.00") + "/" +
                aGlobalDiscount.getValue().abs().toStringFormatted("0.00") + "/" +
                Ff.toStringFormatted("0.00") + "/" +
                payValues +
                change.toStringFormatted("0.00") + "/" +
                sSO3 +
                sRO3;

        sendEndTransaction(s);
        // The additional info is sent after the receipt command, with transaction-number entries
        // removed.
        sendAdditionalLines(adaptExtTransInfo(aAdditionalInfo));

        // The receipt state and openedReceiptId are cleared only after both sends succeed, so an
        // exception leaves the receipt still marked open.
        resetReceipt();
        debugIt("", "### Zakonczono poprawnie", 0);
        openedReceiptId = null;
    }

    /**
     * Returns the array unchanged when it has no TRANSACTION_NUMBER entry. Otherwise the other
     * entries are copied, in their order, into a new and shorter array.
     */
    private IFPTransactionExtInfo[] adaptExtTransInfo(IFPTransactionExtInfo[] aInfos) {
        boolean containsTransactionId = false;
        for (IFPTransactionExtInfo infoItem: aInfos) {
            if (infoItem.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER) containsTransactionId = true;
        }
        IFPTransactionExtInfo[] aAdditionalInfo;
        if (containsTransactionId) {
            // Wygeneruj tablicę ze skorygowanymi pozycjami danych dodatkowych - bez numeru
            // transakcji.
            int i=0;
            aAdditionalInfo = new IFPTransactionExtInfo[aInfos.length - 1];
            for (int j=0; j<aInfos.length; j++) {
                if (aInfos[j].getType() != IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER) {
                    aAdditionalInfo[i++] = aInfos[j];
                }
            }
        } else {
            aAdditionalInfo = aInfos;
        }
        return aAdditionalInfo;
    }

    /**
     * Closes a receipt that holds only packages. The simulate check uses openedReceiptId because
     * no transaction id is passed in. Unlike endFiscalReceipt, it clears only openedReceiptId and
     * does not call resetReceipt.
     */
    protected void endPackagesReceipt() throws EFiscalPrinterException {
        String s;
        int n = 0;

        // nie wysyłaj danych dla transakcji symulacyjnych
        if (openedReceiptId!=null && ((TTransactionId) openedReceiptId).simulateMode) return;

        try {
            // A non-numeric ecrNumber leaves n at 0. Values above 99 are capped, so "7" is sent as
            // "007" and "250" as "099".
            n = new Integer(ecrNumber);
            if (n>99) n = 99;
        } catch (Exception e) {}

        // numer kasy ograniczony do 99
        s = "\u001BP1;0;0;0$e" +
                String.format("%03d", n) + "\r" +
                TNumbersFactory.ZERO.toStringFormatted("0.00") + "/" +
                TNumbersFactory.ZERO.toStringFormatted("0.00") + "/";

        sendAndCheck(calculateChecksum(s));
        debugIt("", "### Zakonczono poprawnie", 0);
        openedReceiptId = null;
    }

    @Override
    public void printAddItemDiscount(IFPTransactionId aTransactionId,
            IFPItemDiscount[] aDiscount,
            boolean folio, boolean podajSumy)
            throws EFiscalPrinterException{
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
    }

    /**
     * Immutable pair of the error text and whether the code was recognised here.
     */
    private class TSuplementaryMessage implements TFiscalPrinterThermal102.ISuplementaryMessage {
        final String msg;
        final boolean consumed;

        TSuplementaryMessage(String msg, boolean consumed) {
            this.msg = msg;
            this.consumed = consumed;
        }

        @Override
        public boolean consumed() {
            return consumed;
        }

        @Override
        public String getMessage() {
            return msg;
        }
    }

    /**
     * Known codes return their text with consumed set to true. Any other code returns an empty
     * text with consumed false, so the caller can tell this printer added nothing for it.
     */
    @Override
    protected TFiscalPrinterThermal102.ISuplementaryMessage getSuplementaryMessage(int code) {
        String msg;
        boolean consumed = true;

        switch (code) {
            case 99: msg = "Rozkaz nierozpoznany lub tryb \"tylko do odczytu\" lub wysłano " +
                        "powtórnie sekwencje rozpoczęcia transakcji"; break;
            case 95: msg = "Drukarka w trybie transakcji – operacja niedozwolona"; break;
            case 84: msg = "Przekroczenie dopuszczalnej ilości zmian stawek PTU (=30)"; break;
            case 91: msg = "Była wysłana forma płatności – nie można wysyłać towarów"; break;
            case 90: msg = "Operacja tylko z kaucjami – nie można wysyłać towarów"; break;
            case 96: msg = "Przekroczony limit czasu na wydruk paragonu (15 minut)"; break;
            case 94: msg = "Przekroczenie maksymalnej kwoty sprzedaży"; break;
            case 92: msg = "Przepełnienie bazy towarowej"; break;
            case 93: msg = "Błąd anulowania formy płatności"; break;
            case 86: msg = "Zapełnienie Pamięci Podręcznej drukarki"; break;
            case 85: msg = "Zapełnienie bazy towarowej."; break;
            case 83: msg = "Nieokreślone stawki PTU. Błąd może wystąpić z zasady tylko " +
                           "w trybie niefiskalnym gdy stawki są ustawione w trybie FSK lub " +
                           "w przypadku złej fiskalizacji urządzenia."; break;
            case 98: msg = "Blokada sprzedaży z powodu założenia zwory serwisowej"; break;
            default: consumed = false;
                     msg = "";
        }
        return new TSuplementaryMessage(msg, consumed);
    }

    /**
     * Builds one shift-report command from the report totals. Fixed "0.00" amounts and empty lines
     * fill positions this driver does not supply, so the order of fields must stay as written.
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef aReport) throws EFiscalPrinterException {

        INumber karta = TNumbersFactory.ZERO;
        INumber czek = TNumbersFactory.ZERO;
        INumber bon = TNumbersFactory.ZERO;
        INumber resztowka = TNumbersFactory.ZERO;
        IFPPayment[] payments = aReport.getPaymentInfo();
        String zOd = aReport.getShiftBeginTime().toStringFormatted("yy-MM-dd HH:mm");
        String zDo = aReport.getShiftEndTime().toStringFormatted("yy-MM-dd HH:mm");

        // Card and credit are summed into one card amount. There is no break, so if several
        // payments are in the default currency, the last one wins.
        for (IFPPayment payment:payments) {
            if (payment.isDefaultCurrency()) {
                karta = payment.getCard().add(payment.getCredit());
                czek = payment.getCheck();
                bon = payment.getCoupon();
                resztowka = payment.getResidual();
            }
        }

        // Negative cash is sent as zero.
        INumber gotowka = aReport.getTotalCash().signum() == -1 ? TNumbersFactory.ZERO : aReport.getTotalCash();

        String kluczKasjera = TTools.strMax(convertPl(formatCashierName(aReport.getOperator())), 32);
        // The header flags say whether card and check are present. The third field adds one each
        // for a non-zero coupon and a non-zero residual, giving 0, 1 or 2.
        String infoReportu =
                "\u001BP" + (karta.isZero() ? 0 : 1) + ";" +
                (czek.isZero() ? 0 : 1) + ";" +
                ((bon.isZero() ? 0 : 1) + (resztowka.isZero() ? 0 : 1)) + "#f" +
                "kasjera" + "\r" +
                kluczKasjera + "\r" +
                "\r\r\r\r\r\r\r" + "\r" +
                "\r\r\r" + "\r" +
                "\rINNA\r\r" + "\r" +
                zOd + "\r" +
                zDo + "\r" +
                aReport.getTotalIncome().toStringFormatted("0.00") + "/" +
                aReport.getTotalCashSale().toStringFormatted("0.00") + "/" +
                karta.toStringFormatted("0.00") + "/" +
                "0.00/0.00/0.00/0.00/0.00/0.00/0.00" + "/" +
                czek.toStringFormatted("0.00") + "/" +
                "0.00/0.00/0.00" + "/" +
                bon.toStringFormatted("0.00") + "/" +
                resztowka.toStringFormatted("0.00") + "/" +
                "0.00/0.00" + "/" +
                aReport.getTotalCashIn().toStringFormatted("0.00") + "/" +
                aReport.getTotalDeposit().toStringFormatted("0.00") + "/" +
                aReport.getTotalCashOut().toStringFormatted("0.00") + "/" +
                aReport.getTotalDepositReturned().toStringFormatted("0.00") + "/" +
                gotowka.toStringFormatted("0.00") + "/" +
                aReport.getTotalReceiptCount() + "\r" +
                aReport.getTotalCanceledReceiptCount() + "\r" +
                aReport.getTotalStornoCount() + "\r";

        sendAndCheck(calculateChecksum(infoReportu));
    }

}
