/*
 * Drives the DuoPro310 fiscal printer on top of TFiscalPrinterThermal102. It overrides how receipt
 * lines, returnable packages, receipt closing, reports and error texts become checksummed commands
 * for the printer. Item and package calls share the inherited lineNo counter and the running
 * total, totalDiscount, packagesSold and packagesReturned sums. endFiscalReceipt reads these to
 * build the closing command and calls resetReceipt only once that command succeeds, so items and
 * packages must be sent before endFiscalReceipt. Card, prepaid, bill and extra-discount printing
 * are refused with exceptions, and printer error numbers are mapped to messages through two
 * tables.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//------------------------------------------------------------------------------
// TFiscalPrinterDuoPro310 - Implementacja metod do obslugi drukarki
// fiskalnej DuoPro310
//------------------------------------------------------------------------------
class TFiscalPrinterDuoPro310 extends TFiscalPrinterThermal102 implements IFiscalPrinter
{

    //---------------------------------------------------------------------------
    TFiscalPrinterDuoPro310(ISIngleSectionConfigParams config,
            ISIngleSectionConfigParams secretConfig,
            IEventJournal evjnal,
            ISerialPort serialPort)
            throws EFiscalPrinterException
    {
        super(config, secretConfig, evjnal, serialPort);
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isDepositInFirstLineAllowed()
    {
        // This model's fixed answer is that a deposit may not be the first line, while a returned
        // deposit may be (next method).
        return false;
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isDepositReturnedInFirstLineAllowed()
    {
        return true;
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isCashCalculated()
    {
        return true;
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isDepositAsOnlyItemAllowed()
    {
        return true;
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isPackageFractionalQuantityAllowed()
    {
        // Returning false makes printRecPackage and stornoRecPackage reject any package quantity
        // whose getPrecission() is negative.
        return false;
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isAdditionalDiscountAllowed()
    {
        // Returning false matches printAddItemDiscount, which always throws on this model.
        return false;
    }

    //---------------------------------------------------------------------------
    @Override
    public boolean isDiscountLinesCountLimited()
    {
        return true;
    }

    //---------------------------------------------------------------------------
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod()
    {
        // The roundup mode follows cfgPrintLineDiscount. localPrintRecItem passes this method to
        // calculateItemValue in both of its branches, so the mode always matches the branch it
        // takes.
        if (cfgPrintLineDiscount) {
            return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
        } else {
            return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
        }
    }

    //---------------------------------------------------------------------------
    @Override
    public void initialize()
            throws EFiscalPrinterException
    {
        // The start time of this initialization is stored before any printer traffic, so it is set
        // even if a later step throws.
        lastInitTime = System.currentTimeMillis();

        sendOnly("");
        // A failed clock correction is only logged as a warning, so initialization still reaches
        // readStatus. The log uses the error description message when one is attached and the
        // exception message otherwise.
        try {
            correctPrinterClock(false);
        } catch (EFiscalPrinterException ex) {
            EFiscalPrinterException.IFPErrorDescription errDescription = ex.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING, errDescription != null ? ex.getErrorDescription().getMessage() : ex.getMessage(), ex);
        }
        // readStatus is outside the try, so its failures do propagate to the caller.
        readStatus();
    }

    //---------------------------------------------------------------------------
    @Override
    protected void localPrintRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount discountValue, boolean isStorno, boolean isKHItem)
            throws EFiscalPrinterException
    {
        String recItemCmd = "";
        String sndBuff = "";

        INumber lineDiscount = TNumbersFactory.ZERO;        // Wartosc rabatu liniowego
        INumber itemValue = TNumbersFactory.ZERO;

        // The transaction id is checked through throwBadReceiptId before any value is computed or
        // sent.
        throwBadReceiptId(transactionId);

        // The name is fitted to 40 characters, the limit noted on the name field of both command
        // variants below.
        name = formatItemName(name, vatRate, 1, 40, ' ');

        INumber localPrice;
        INumber localValue;

        // With per-line discounts the printer gets the undiscounted price and value, with the
        // discount carried separately. lineDiscount is the gross value minus the discounted value
        // from calculateItemValue. For example, 2 x 10.00 gives a gross 20.00 and a discount of
        // 2.00 if calculateItemValue returns 18.00.
        if (cfgPrintLineDiscount) {
            localPrice = price;
            localValue = quantity.multiply(price).round(2);
            lineDiscount = quantity.multiply(price).round(2).subtract(
                    calculateItemValue(quantity, price, discountValue, getRecItemRoundupMethod()));
        } else {
            // Without per-line discounts the discount is folded into the unit price: the
            // discounted value is divided by the quantity to two decimals. lineDiscount is what
            // that rounded price loses against the original. For example, 3 x 10.00 discounted to
            // 25.00 gives price 8.33 and lineDiscount 30.00 - 24.99 = 5.01.
            localValue = calculateItemValue(quantity, price, discountValue, getRecItemRoundupMethod());
            // With no discount or a zero one the original price is kept, so lineDiscount comes out
            // as zero.
            if (discountValue.getType() != FPDiscountType.NONE && !discountValue.getValue().isZero()) {
                localPrice = localValue.divideStd(quantity, 2);
            } else {
                localPrice = price;
            }
            lineDiscount = quantity.multiply(price).round(2).subtract(
                    quantity.multiply(localPrice).round(2));
        }

        int discountMode = 0;

        // The discount form of the command is used only when per-line discounts are on and the
        // discount is real and still non-zero after rounding. Otherwise the plain form is sent
        // even though cfgPrintLineDiscount is set.
        if (cfgPrintLineDiscount && (discountValue.getType() != FPDiscountType.NONE) && (!discountValue.getValue().isZero())
                && !lineDiscount.isZero()) {
            switch (discountValue.getType()) {
                case NONE:
                    discountMode = 0;
                    break;
                case RATE:
                    // The sign picks discount or surcharge: a positive rate gives 2 and a negative
                    // one 4, while the VALUE case below gives 1 or 3.
                    discountMode = discountValue.getValue().signum() > 0 ? 2 : 4;
                    break;
                case VALUE:
                    discountMode = discountValue.getValue().signum() > 0 ? 1 : 3;
                    break;
            }
            // A storno line is sent with line number 0. The discount amount is sent as an absolute
            // value, because discountMode already carries its sign.
            sndBuff = String.format("", (isStorno) ? 0 : lineNo, // Numer linii
                    discountMode, // Tryb rabatu: 0 = zaden, 1 = rabat w wartosci, 2 = rabat procentowy, 3 = doplata w wartosci, 4 = doplata procentowa
                    name, // Nazwa towaru     (max 40 znakow)
                    quantity.toStringFormatted("0.000"), // Ilosc
                    vatLetter(vatRate), // Symbol stawki VAT
                    localPrice.toStringFormatted("0.00"), // Cena jednostkowa
                    localValue.toStringFormatted("0.00"), // Wartosc sprzedazy
                    (discountValue.getValue().signum() < 0) ? discountValue.getValue().negate().toStringFormatted("0.00") : discountValue.getValue().toStringFormatted("0.00") // Wartosc rabatu
            );
        } else {
            sndBuff = String.format("", (isStorno) ? 0 : lineNo, // Numer linii
                    name, // Nazwa towaru     (max 40 znakow)
                    quantity.toStringFormatted("0.000"), // Ilosc
                    vatLetter(vatRate), // Symbol stawki VAT
                    localPrice.toStringFormatted("0.00"), // Cena jednostkowa
                    localValue.toStringFormatted("0.00") // Wartosc sprzedazy
            );
        }

        // lineNo advances for every item, storno included, before the send, so it is incremented
        // even if sendAndCheck throws.
        lineNo++;

        // The command is wrapped by calculateChecksum and sent through sendAndCheck with the value
        // 4000, the same value the package command uses.
        sendAndCheck(calculateChecksum(sndBuff), 4000);

        // The running totals change only after the printer accepted the line. A storno subtracts
        // both the discounted value and its lineDiscount, so endFiscalReceipt and
        // createAdditionalLines see sales net of cancellations.
        if (isStorno) {
            total = total.subtract(calculateItemValue(quantity, price, discountValue, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(lineDiscount);
        } else {
            total = total.add(calculateItemValue(quantity, price, discountValue, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(lineDiscount);
        }
    }

    //---------------------------------------------------------------------------
    @Override
    public void endFiscalReceipt(IFPTransactionId receiptId, INumber calculatedGrossValue, IFPDiscount headerDiscount, IFPPayment[] payments,
            IFPTransactionExtInfo[] transactionExtInfo)
            throws EFiscalPrinterException
    {
        INumber localTotal;         // Wartosc rachunku
        IFPPayment payment;

        // Wartosci platnosci z wybranej waluty domyslnej.
        INumber cashPayment = TNumbersFactory.createNumber(0);            // Wartosc platnosci gotowka
        INumber cardPayment = TNumbersFactory.createNumber(0);            // Wartosc platnosci karta
        INumber checkPayment = TNumbersFactory.createNumber(0);           // Wartosc platnosci czek
        INumber couponPayment = TNumbersFactory.createNumber(0);          // Wartosc platnosci bon towarowy
        INumber changeValue = TNumbersFactory.createNumber(0);            // Wartosc reszty
        // credCardNo and checkNumber stay empty unless a default-currency payment supplies them.
        String credCardNo = "";             // Kod karty platniczej
        String checkNumber = "";            // Numer czeku
        String itemInfo = "";
        INumber presetPrice = TNumbersFactory.createNumber(0);
        INumber presetQuantity = TNumbersFactory.createNumber(0);

        String infBuffCust = "";
        int i = 0;
        // infBuff holds the information lines for the closing command, and i counts the filled
        // slots; only the first five slots are sent.
        String infBuff[] = {"", "", "", "", "", ""};

        // In simulate mode the receipt is closed locally without sending anything. This check runs
        // before throwBadReceiptId and casts the id to TTransactionId.
        if (receiptId != null && ((TFiscalPrinterThermal102.TTransactionId) receiptId).simulateMode) {
            openedReceiptId = null;
            return;
        }
        throwBadReceiptId(receiptId);
        // This is a debug-only comparison of the caller's gross value with the driver's total plus
        // sold packages minus returned packages. calculatedGrossValue is not used anywhere else.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterDuoPro310.###_TOTAL_przyslany_z_paragonu_") + calculatedGrossValue, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterDuoPro310.###_TOTAL_obliczony_przez_sterownik_") + total.add(packagesSold.sum()).subtract(packagesReturned.sum()), 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterDuoPro310.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterDuoPro310.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }

        INumber presetTotal = null;
        if (presetTotal != null && !presetTotal.isZero()) {
            localTotal = TNumbersFactory.createNumber(presetTotal);
        } else {
            localTotal = TNumbersFactory.createNumber(total);
        }
        // Packages are added on top of the item total. For example, items 50.00, sold packages
        // 1.00 and returned packages 0.50 give 50.50.
        localTotal = localTotal.add(packagesSold.sum()).subtract(packagesReturned.sum());

        // The first information line always carries the receipt's system number.
        infBuff[i++] = "#" + ((TFiscalPrinterThermal102.TTransactionId) receiptId).systemNo;

        infBuffCust = createAdditionalLines(transactionExtInfo);

        if (infBuffCust.length() > 0) {
            infBuff[i++] = infBuffCust;
        }

        // Each non-empty cfgDodLinia entry takes one slot, cut to 80 characters after convertPl.
        if (cfgDodLinia[0].length() != 0) {
            infBuff[i++] = TTools.strMax(convertPl(cfgDodLinia[0]), 80);
        }

        if (cfgDodLinia[1].length() != 0) {
            infBuff[i++] = TTools.strMax(convertPl(cfgDodLinia[1]), 80);
        }

        if (cfgDodLinia[2].length() != 0) {
            infBuff[i++] = TTools.strMax(convertPl(cfgDodLinia[2]), 80);
        }
        // i can reach at most 5 here: one system line, one additional line and three configured
        // lines. It is held to 5, the number of information lines the command carries.
        if (i > 5) {
            i = 5;
        }

        // Only a percentage header discount can be sent. NONE must carry a zero value, a positive
        // RATE maps to 1 and a negative one to 2. VALUE is always rejected with
        // OPERATION_NOT_POSSIBLE before anything is sent.
        int discMode = 0;
        switch (headerDiscount.getType()) {
            case NONE:
                if (!headerDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterDuoPro310.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                discMode = 0;
                break;
            case RATE:
                discMode = headerDiscount.getValue().signum() > 0 ? 1 : 2; // Upust (procentowy) / Narzut (procentowy)
                break;
            case VALUE:
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString(""),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // Only the first default-currency payment is used, and later ones are ignored because of
        // the break. Card includes credit and coupon includes residual.
        for (IFPPayment payment2 : payments) {
            payment = payment2;
            if (!payment.isDefaultCurrency()) {
                continue;
            }
            cashPayment = payment.getCash();
            changeValue = payment.getChange();
            cardPayment = payment.getCard().add(payment.getCredit());
            checkPayment = payment.getCheck();
            couponPayment = payment.getCoupon().add(payment.getResidual());
            credCardNo = convertPl(payment.getCardCode());
            checkNumber = convertPl(payment.getCheckNumber());
            break;
        }

        // Waluty obce
        for (IFPPayment payment2 : payments) {
            // Foreign-currency payments with a zero total are skipped. Each other one fills a free
            // information slot while i is below 5, and any beyond that are dropped without notice.
            payment = payment2;
            if (payment.isDefaultCurrency()) {
                continue;
            }
            if (payment.getTotalInCurrency().isZero()) {
                continue;
            }
            if (i < 5) {
                INumber netPayment = payment.getCash().subtract(payment.getChange());
                // The receipt value is divided by the currency rate to two decimals. For example,
                // 100.00 at rate 4.0000 gives 25.00.
                INumber grossPaymentInDefaultCurrency = localTotal.divideStd(payment.getCurrencyRate(), 2);
                infBuff[i++] = String.format("",
                        netPayment.toStringFormatted("0.00"), // wartosc platnosci
                        payment.getCashInCurrency().toStringFormatted("0.00"), // wartosc gotowki
                        payment.getChangeInCurrency().toStringFormatted("0.00"), // wartosc reszty
                        TTools.strMax(convertPl(payment.getCurrencyCode()), 3), // kod waluty
                        payment.getCurrencyRate().toStringFormatted("0.0000"), // kurs waluty
                        grossPaymentInDefaultCurrency.toStringFormatted("0.00") // wartosc rachunku przeliczona po kursie waluty
                );
            }
        }

        // Zamiast nazwy operatora drukuj NIP klienta, jesli jest dostepny.
        String operatorOrNip;
        // When cfgPrintNipNumberOnCashierField is set and getCustomerNIP finds a NIP of up to 17
        // characters, the NIP replaces the cashier name. Otherwise the cashier name is formatted,
        // converted and cut to 17 characters.
        if (cfgPrintNipNumberOnCashierField) {
            if (getCustomerNIP(transactionExtInfo, 17, true) != null) {
                operatorOrNip = getCustomerNIP(transactionExtInfo, 17, true);
            } else {
                operatorOrNip = TTools.strMax(convertPl(formatCashierName(operator)), 17);
            }
        } else {
            operatorOrNip = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }

        // The closing command carries the count i and a 0/1 flag per payment form and package
        // direction, so a zero amount is flagged as absent. It also carries the terminal number
        // cut to 2 characters with the operator or NIP, the five information slots (unused ones
        // stay empty) and the amounts. The header discount goes as an absolute value because
        // discMode holds its sign.
        String cmd = String.format("", i, // Liczba linii informacji konczacych
                0, // Pole rezerwowe
                0, // Pole rezerwowe
                discMode, // Tryb rabatu
                cashPayment.isZero() ? 0 : 1, // Platnosc gotowka
                cardPayment.isZero() ? 0 : 1, // Platnosc karta
                checkPayment.isZero() ? 0 : 1, // Platnosc na czek
                couponPayment.isZero() ? 0 : 1, // Platnosc bonem
                packagesSold.sum().isZero() ? 0 : 1, // Czy sa SPRZEDANE opakowania zwrotne
                packagesReturned.sum().isZero() ? 0 : 1, // Czy sa ZWRACANE opakowania zwrotne
                1, // Rodzaj paragonu
                String.format("", TTools.strMax(ecrNumber, 2), operatorOrNip), // Pole danych kasjera
                infBuff[0], // Linia informacyjna 1
                infBuff[1], // Linia informacyjna 2
                infBuff[2], // Linia informacyjna 3
                infBuff[3], // Linia informacyjna 4
                infBuff[4], // Linia informacyjna 5
                credCardNo, // Kod karty platniczej
                checkNumber, // Numer czeku
                itemInfo,
                "",
                localTotal.toStringFormatted("0.00"), // Wartosc rachunku
                headerDiscount.getValue().abs().toStringFormatted("0.00"), // Wartosc rabatu
                cashPayment.toStringFormatted("0.00"), // Wartosc platnosci gotowka
                cardPayment.toStringFormatted("0.00"), // Wartosc platnosci karta
                checkPayment.toStringFormatted("0.00"), // Wartosc platnosci na czek
                couponPayment.toStringFormatted("0.00"), // Wartosc platnosci bonem
                packagesSold.sum().toStringFormatted("0.00"), // Wartosc sprzedanych opakowan
                packagesReturned.sum().toStringFormatted("0.00"), // Wartosc zwroconych opakowan
                changeValue.toStringFormatted("0.00") // Wartosc reszty
        );

        // resetReceipt runs only after sendEndTransaction succeeds. On failure a checksummed
        // command is sent with sendOnly and the exception is rethrown, leaving openedReceiptId
        // set.
        try {
            sendEndTransaction(calculateChecksum(cmd));
            resetReceipt();
        } catch (EFiscalPrinterException ex) {
            sendOnly(calculateChecksum(""));
            throw ex;
        }

        debugIt("", Messages.getInstance().getString("TFiscalPrinterDuoPro310.###_Zakonczono_poprawnie"), 0);
        // openedReceiptId is cleared here only on the successful path.
        openedReceiptId = null;
    }

    //---------------------------------------------------------------------------
    protected String createAdditionalLines(IFPTransactionExtInfo[] transactionExtInfo)
    {
        // Builds one string of coded entries, which endFiscalReceipt places into a single
        // information line.
        StringBuilder result = new StringBuilder();

        // The total discount gets its own entry with code 39 only when discounts were folded into
        // prices, since per-line discounts already show on the item lines. This entry is added
        // without the length check below.
        if (!cfgPrintLineDiscount && !totalDiscount.isZero()) {
            result.append(String.format("", 39, totalDiscount.toStringFormatted("0.00")));
        }
        for (IFPTransactionExtInfo info : transactionExtInfo) {
            int infoCode = -1;
            String value = info.getInfo();

            // Only CUSTOMER_CARD, LS_POINTS and LS_POINTS_TOTAL get codes, 6, 41 and 42
            // respectively. Other types keep -1 and are skipped.
            switch (info.getType()) {
                case CUSTOMER_CARD:
                    infoCode = 6;
                    break;
                case LS_POINTS:
                    infoCode = 41;
                    break;
                case LS_POINTS_TOTAL:
                    infoCode = 42;
                    break;
            }

            if (infoCode >= 0) {
                String line = String.format("", infoCode, TTools.strMax(value, 25));
                // An entry is appended only if the string stays under 80 characters. A long entry
                // is dropped, while a later, shorter one may still fit.
                if (result.length() + line.length() < 80) {
                    result.append(line);
                }
            }
        }
        return result.toString();
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRecPackage(IFPTransactionId transactionId, String name, INumber quantity, INumber price, IFPDiscount discount)
            throws EFiscalPrinterException
    {
        // Simulate mode returns before any check, any send, and any change to the package sums or
        // lineNo.
        if (transactionId != null && ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);

        // The price is rounded to two decimals before it is stored in the package sums and sent,
        // so both use the same amount.
        price = price.round(2);

        // Because isPackageFractionalQuantityAllowed returns false, a quantity whose
        // getPrecission() is negative is rejected before anything is recorded.
        if (!isPackageFractionalQuantityAllowed() && quantity.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        int sngl = 0; // nowa sprzedaz opakowan
        // A positive quantity is a sale: it goes to packagesSold and is sent with the current
        // lineNo. Zero or negative is a return: it goes to packagesReturned and is sent with 0.
        // The sums change before the send, so they include the package even if the send throws.
        if (quantity.signum() > 0) {
            sngl = lineNo;
            packagesSold.add(name, quantity.abs(), price);
        } else {
            packagesReturned.add(name, quantity.abs(), price);
        }

        // The printer always gets the absolute quantity; the direction travels only in the first
        // argument.
        localPrintRecPackageDuoPro(sngl, name, quantity.abs(), price);

        // lineNo advances for returns as well, after a successful send.
        lineNo++;
    }

    //---------------------------------------------------------------------------
    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String name, INumber quantity, INumber price)
            throws EFiscalPrinterException
    {
        if (transactionId != null && ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);

        price = price.round(2);

        if (!isPackageFractionalQuantityAllowed() && quantity.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        int sngl = 0; // nowa sprzedaz opakowan
        // This mirrors printRecPackage: cancelling a positive quantity is booked as a return, and
        // a zero or negative one as a sale. So a zero quantity counts as a sale here but as a
        // return in printRecPackage. For example, a storno of 2 adds 2 to packagesReturned, which
        // endFiscalReceipt subtracts from the total.
        if (quantity.signum() <= 0) {
            sngl = lineNo;
            packagesSold.add(name, quantity.abs(), price);
        } else {
            packagesReturned.add(name, quantity.abs(), price);
        }

        localPrintRecPackageDuoPro(sngl, name, quantity.abs(), price);

        lineNo++;
    }

    //---------------------------------------------------------------------------
    protected void localPrintRecPackageDuoPro(
            int issuSupp,
            String name,
            INumber quantity,
            INumber price)
            throws EFiscalPrinterException
    {
        // The quantity is shown rounded to a whole number, but the value uses the unrounded
        // quantity. For example, 2 x 0.50 gives 1.00.
        INumber roundedQuantity = quantity.round(0);

        INumber value = quantity.multiply(price).round(2);

        String cmd = String.format("",
                issuSupp, TTools.strMax(convertPl(name), 40),
                roundedQuantity.toStringFormatted("0"),
                price.toStringFormatted("0.00"),
                value.toStringFormatted("0.00"));
        // Sent with the same 4000 value as item lines.
        this.sendAndCheck(calculateChecksum(cmd), 4000);
    }

    //---------------------------------------------------------------------------
    @Override
    public void printCustomReport(IFPCustomShiftReportDef reportDef)
            throws EFiscalPrinterException
    {
        // After the report, totalizers are cleared only if cfgClearPrinterTotalizers is set.
        // printCashStatusReport goes through this method too, so it clears them as well.
        printCustomReportF(reportDef);
        clearPrinterTotalizers();
    }

    //---------------------------------------------------------------------------
    protected void clearPrinterTotalizers()
    {
        // Does nothing unless cfgClearPrinterTotalizers is set. Any failure below is logged as a
        // warning and never reaches the caller.
        if (!cfgClearPrinterTotalizers) {
            return;
        }

        locEventJournal.logEvent(Level.FINER, "  -> clearPrinterTotalizers()");

        try {
            sendAndCheck(calculateChecksum(""));
            // Status is re-read after the command so that status.totalCash reflects the printer's
            // current cash counter.
            readStatus();
            if (!status.totalCash.isZero()) // Zerowanie licznika gotowki na drukarce.
            {
                // A non-zero cash counter is removed with a cashOut of the whole amount, under an
                // operator built from the message text, which brings the counter to zero.
                cashOut(TFiscalPrinterFactory.createFPOperator(
                        Messages.getInstance().getString("TFiscalPrinterDuoPro310.Zerowanie_drukarki"),
                        "",
                        Messages.getInstance().getString("TFiscalPrinterDuoPro310.Zerowanie_drukarki"),
                        "",
                        ""),
                        ecrNumber,
                        status.totalCash, "", ""
                );
            }
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING,
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_podczas_zerowania_licznika_gotowki_na_drukarce"),
                    ex);
        }

        locEventJournal.logEvent(Level.FINER, "  <- clearPrinterTotalizers()");
    }

    //---------------------------------------------------------------------------
    @Override
    public void printDailyReport(IFPTotalizer[] totalizers)
            throws EFiscalPrinterException
    {
        openConnection();
        // The previous port timeout is saved so the finally block can restore it however the
        // report ends.
        int oldTimeout = port.getTimeout();
        // The device date is read before the timeout is raised. It is sent as the year modulo 2000
        // with the month and day.
        IDateTime dt = getDeviceDateTime();
        port.setTimeout(30000);
        try {
            String enhData = "";
            // The log-on terminal and operator are included only when both are known, cut to 8 and
            // 17 characters. They are sent only when cfgPrintCashierLogins is false.
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                enhData = String.format("",
                        TTools.strMax(ecrNumberLogOn, 8),
                        TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            sendAndCheck(calculateChecksum(String.format("",
                    dt.getYear() % 2000,
                    dt.getMonth(),
                    dt.getDay(),
                    cfgPrintCashierLogins ? "" : enhData)));

            // Clock correction runs only after the report command succeeded; a failure is logged
            // and not rethrown.
            try {
                correctPrinterClock(true);
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_powiodla_sie_korekta_czasu_na_drukarce._") + ex.getMessage());
            }

        } finally {
            port.setTimeout(oldTimeout);
        }
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData transactionData, boolean isCopy)
            throws ECardPaymentPrinterException
    {
        // This method and the five card receipt variants below all always throw
        // ECardPaymentPrinterException.
        throw new ECardPaymentPrinterException(
                Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData transactionData, boolean isCopy)
            throws ECardPaymentPrinterException
    {
        throw new ECardPaymentPrinterException(
                Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData transactionData, boolean isCopy)
            throws ECardPaymentPrinterException
    {
        throw new ECardPaymentPrinterException(
                Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData transactionData, boolean isCopy)
            throws ECardPaymentPrinterException
    {
        throw new ECardPaymentPrinterException(
                Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData transactionData, boolean isCopy)
            throws ECardPaymentPrinterException
    {
        throw new ECardPaymentPrinterException(
                Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData transactionData, boolean isCopy)
            throws ECardPaymentPrinterException
    {
        throw new ECardPaymentPrinterException(
                Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printPrepaid(IPrepaidPrintableData transactionData, boolean isCopy)
            throws EPrepaidPrinterException
    {
        // Prepaid printing and bill printing both always throw EPrepaidPrinterException.
        throw new EPrepaidPrinterException(Messages.getInstance().getString(""));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printBill(IBillPrintableData billData, boolean akceptacja)
            throws EPrepaidPrinterException
    {
        throw new EPrepaidPrinterException(Messages.getInstance().getString(""));
    }

    //---------------------------------------------------------------------------
    @Override
    public void printAddItemDiscount(IFPTransactionId receiptId, IFPItemDiscount discount[], boolean displayDiscount, boolean fiscalization)
            throws EFiscalPrinterException
    {
        // Always throws, which agrees with isAdditionalDiscountAllowed returning false.
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterDuoPro310.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach"));
    }

    //---------------------------------------------------------------------------
    @Override
    protected ISuplementaryMessage getSuplementaryMessage(final int errNo)
    {
        // The index is errNo - 140, so the 20 entries cover printer errors 140 through 159. For
        // example, 145 maps to errMsg[5].
        final String[] errMsg
                = {
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Operacja_niedozwolona_w_czasie_trwania_transakcji."), // #140
                    Messages.getInstance().getString(""), // #141
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Zapelniony_rejestr_stawek_PTU_(zapisano_30_zmian_stawek)."), // #142
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Bledny_NIP_lub_numer_unikatowy."), // #143
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Proba_zaprogramowania_NIP_lub_numeru_unikatowego_w_przypadku,_gdy_byl_juz_zaprogramowany."), // #144
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wykonanie_operacji_niemozliwe_z_powodu_nie_zaprogramowania_numeru_unikatowego."), // #145
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wykonanie_operacji_niemozliwe_z_powodu_niezaprogramowania_numeru_NIP."), // #146
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wykonanie_operacji_niemozliwe_z_powodu_niezaprogramowania_naglowka_firmowego_(nazwy_i_adresu_podatnika)."), // #147
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wykonanie_operacji_niemozliwe_-_drukarka_jest_w_trybie_serwisowym."), // #148
                    Messages.getInstance().getString(""), // #149
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wystapil_blad_pamieci_flash."), // #150
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wystapil_blad_pamieci_EEPROM"), // #151
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_bazy_towarowej."), // #152
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Baza_towarowa_zostala_skasowana._Aby_kontynuowac_prace,_nalezy_wykonac_raport_fiskalny_dobowy."), // #153
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wystapilo_zerowanie_pamieci_RAM._Aby_kontynuowac_prace,_nalezy_wykonac_raport_fiskalny_dobowy."), // #154
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nastapila_zmiana_daty,_a_nie_wykonano_raportu_fiskalnego_dobowego_-_nalezy_wykonac_raport_dobowy."), // #155
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Totalizer_jest_zapelniony_-_nalezy_wykonac_raport_dobowy"), // #156
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Bledny_klucz_pamieci_fiskalnej"), // #157
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Bledny_parametr_klucz"), // #158
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wykonanie_operacji_wymaga_wlaczenia_trybu_serwisowego"), // #159
                };
        // consumed tells whether errNo lies in that range. getMessage returns an empty string
        // outside it, so callers check consumed first, as getErrorDescription does.
        return new ISuplementaryMessage() {

            @Override
            public boolean consumed()
            {
                return errNo >= 140 && errNo <= 159;
            }

            @Override
            public String getMessage()
            {
                return errNo >= 140 && errNo <= 159 ? errMsg[errNo - 140] : "";
            }
        };
    }

    //---------------------------------------------------------------------------
    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
        printCustomReport(reportDef);
    }

    //---------------------------------------------------------------------------
    @Override
    public void cashIn(IFPOperator operator, String custom1, String custom2, String custom3, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        // Only the value of the default-currency payment found by getDefaultPayment is passed on;
        // other currencies are not deposited.
        cashIn(operator, custom1, getDefaultPayment(payments).getValue(), custom2, custom3);
    }

    //---------------------------------------------------------------------------
    @Override
    public void cashOut(IFPOperator operator, String custom1, String custom2, String custom3, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        // As with cashIn, only the default-currency payment value is withdrawn.
        cashOut(operator, custom1, getDefaultPayment(payments).getValue(), custom2, custom3);
    }

    //---------------------------------------------------------------------------
    @Override
    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType errType, final int errNo)
    {
        // Entries are indexed directly by error number, from 0 through 42.
        final String[] errMsg
                = {
                    Messages.getInstance().getString(""), // #0
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.nie_wystepuje"), // #1
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_bajtu_kontrolnego"), // #2
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Zla_ilosc_parametrow"), // #3
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_parametru_sterujacego"), // #4
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_operacji_z_zegarem_RTC_lub_nie_ustawiona_data_i_czas"), // #5
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_operacji_z_pamiecia_fiskalnej"), // #6
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Data_wczesniejsza_od_daty_ostatniego_zapisu_w_pamieci_fiskalnej"), // #7
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Wykonanie_operacji_niemozliwe_-_niezerowe_totalizery"), // #8
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #9
                    Messages.getInstance().getString(""), // #10
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Zla_ilosc_wartosci_PTU_lub_blad_wartosci_PTU"), // #11
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Bledny_naglowek_(np._za_dlugi_lub_zawierajacy_niedozwolone_znaki)"), // #12
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #13
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #14
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_dodatkowych_linii_tekstu_(np._za_dlugie)"), // #15
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_parametru_nazwa_(np._zbyt_dluga_lub_pusta)"), // #16
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_parametru_ilosc_(pusty,_zbyt_dlugi,_ilosc__0)"), // #17
                    Messages.getInstance().getString(""), // #18
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_parametru_CENA_(format,_zakres)"), // #19
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_parametru_BRUTTO_lub_RABAT_(format,_zakres,_ILOSC_x_CENA__BRUTTO)"), // #20
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Rozkaz_linii_paragonu_odebrany_przez_drukarke_poza_trybem_transakcji"), // #21
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Przepelnienie_lub_wartosc_ujemna_jednego_z_rejestrow_paragonu_(np._w_wyniku_wykonania_operacji_STORNO)"), // #22
                    Messages.getInstance().getString(""), // #23
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #24
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_kodu_terminala_/_kasjera,_linii_tekstu_informacyjnego,_nazwy_karty,_czeku_lub_bonu,"), // #25
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_kwot_zwiazanych_z_formami_platnosci_lub_rozliczeniem_opakowan_zwrotnych"), // #26
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_kwoty_TOTAL_lub_RABAT"), // #27
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Przepelnienie_totalizera"), // #28
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Proba_pozytywnego_zakonczenia_paragonu,_ktory_nie_zostal_jeszcze_otwarty"), // #29
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_kwoty_WPLATA_lub_WYPLATA"), // #30
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Przepelnienie_jednego_z_rejestrow_kasowych"), // #31
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #32
                    Messages.getInstance().getString(""), // #33
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_napisu_kasjer"), // #34
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Zerowy_stan_totalizerow_(raport_fiskalny_dobowy)"), // #35
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #36
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Operacja_przerwana_z_klawiatury_drukarki"), // #37
                    Messages.getInstance().getString(""), // #38
                    Messages.getInstance().getString(""), // #39
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Nie_wystepuje"), // #40
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_napisu_numer_kasy"), // #41
                    Messages.getInstance().getString("TFiscalPrinterDuoPro310.Blad_napisu_numer_kasjera") // #42
                };
        String errDetail = "";
        String unknownMsg = Messages.getInstance().getString("TFiscalPrinterDuoPro310.nieznany_blad_przeslany_przez_drukarke");
        // Numbers 140-159 are resolved through getSuplementaryMessage first. Other numbers of 43
        // and above get the unknown-error text. For example, 27 uses errMsg[27] and 100 gets
        // unknownMsg.
        if (getSuplementaryMessage(errNo).consumed()) {
            errDetail = getSuplementaryMessage(errNo).getMessage();
        } else if (errNo < errMsg.length) {
            errDetail = errMsg[errNo];
        } else {
            errDetail = unknownMsg;
        }
        debugIt("", "### errno: " + String.format("", errNo) + "(" + errDetail + ")", 0);
        // The result keeps the caller's error type and number together with the chosen text.
        return new TFPErrorDescription(errType, errNo, errDetail);
    }
}
