package pl.com.galnolix.fiscalprinter;
import java.util.logging.Level;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

    protected class TTransactionId implements IFiscalPrinter.IFPTransactionId {

        final String systemNo;
        final int dfParNum;
        boolean simulateMode;
        INumber totalFV;

        TTransactionId(String sn, int parNum) {
            simulateMode = false;
            totalFV = TNumbersFactory.ZERO;
            systemNo = new String(sn);
            this.dfParNum = parNum;
        }
    };

    protected TStatusThermal status = new TStatusThermal();

    /* ilosc juz wydrukowanych linii paragonu */
    protected int lineNo = 1;
    protected int packageNo = 1;

    protected INumber total = TNumbersFactory.createNumber(0);
    protected IFPOperator operatorLogOn;

    protected String ecrNumberLogOn;

    protected INumber totalDiscount = TNumbersFactory.ZERO;

    protected void sendAdditionalLines(IFPTransactionExtInfo[] lines) {
        int addCode;
        String line;

        try {
            // The header command is sent first and the closing command last. Each send failure is
            // only logged, so one bad line never stops the remaining lines or the footer.
            sendOnly(calculateChecksum("\u001bP12$z"));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                Level.WARNING,
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_drukowania_linii_platnosci"),
                e);
        }
        for (IFPTransactionExtInfo l : lines) {
            switch (l.getType()) {
                case CUSTOMER_CARD:
                    addCode = 6;
                    break;
                case TRANSACTION_NUMBER:
                    addCode = 0;
                    break;
                case LS_POINTS:
                    addCode = 1;
                    break;
                case LS_POINTS_TOTAL:
                    addCode = 2;
                    break;
                default:
                    // Info types with no printer code are skipped and not sent.
                    addCode = -1;
            }
            try {
                if (addCode >= 0) {
                    // Info text is cut to 25 characters before it is sent.
                    line = String.format("\u001bP20;%d$z%s\r", addCode, TTools.strMax(l.getInfo(), 25));
                    sendOnly(calculateChecksum(line));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                    Level.WARNING,
                    Messages.getInstance()
                    .getString("TFiscalPrinterThermal102.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                    e);
            }
        }
        line = String.format("\u001bP28;0$z");
        try {
            sendOnly(calculateChecksum(line));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                Level.WARNING,
                Messages.getInstance()
                .getString("TFiscalPrinterThermal102.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                e);
        }
    }

    protected void localPrintRecItem(IFPTransactionId rid, String name, String unit,
        IFPVatRate vat, INumber qty, INumber price, IFPDiscount lineDiscount,
        boolean isStorno, boolean isLoyaltyMode)
        throws EFiscalPrinterException {

        final String processingOpCall = "";
        final String operationIdentifier = "";

        INumber bruttoPrice = TNumbersFactory.ZERO;
        INumber bruttoValue = TNumbersFactory.ZERO;
        INumber bruttoDiscountValue = TNumbersFactory.ZERO;

        // Wlasciwy kod
        throwBadReceiptId(rid);

        name = formatItemName(name, vat, 1, 40, ' ');

        int dType;
        String discName, line;
        if (cfgPrintLineDiscount) {
            bruttoPrice = price;
            bruttoValue = qty.multiply(price).round(2);
            // With line discounts printed, price and value are shown undiscounted and the discount
            // is the gap to the discounted item value, e.g. 3 x 1.99 = 5.97 against a discounted
            // 5.37 gives 0.60.
            bruttoDiscountValue = qty.multiply(price).round(2).subtract(
                calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod()));
        } else {
            bruttoValue = calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod());
            if (lineDiscount.getType() == FPDiscountType.NONE
                || lineDiscount.getValue().isZero()) {
                bruttoPrice = price;
            } else {
                // Without printed discounts the discount is folded into a unit price derived from
                // the discounted value, e.g. 5.37 / 3 = 1.79. Rounding can leave a residue, so the
                // discount below is recomputed from that price rather than taken as zero.
                bruttoPrice = bruttoValue.divideStd(qty, 2);
            }
            bruttoDiscountValue = qty.multiply(price).round(2).subtract(qty.multiply(bruttoPrice).round(2));
        }

        // The plain item command is used whenever no discount would show on the receipt, including
        // a discount that rounds to zero money.
        if (!cfgPrintLineDiscount
            || lineDiscount.getType() == FPDiscountType.NONE
            || lineDiscount.getValue().isZero()
            || bruttoDiscountValue.isZero()) {

            line = String.format("\u001bP%d$l%s\r%s\r%c/%s/%s/", isStorno ? 0 : lineNo,
                name,
                qty.toStringFormatted("0.000"),
                vatLetter(vat),
                bruttoPrice.toStringFormatted("0.00"),
                bruttoValue.toStringFormatted("0.00")
                );
        } else {
            dType = 0;
            switch (lineDiscount.getType()) {
                case VALUE:
                    // Discount kind codes: 1 and 2 for positive value and rate, 3 and 4 for
                    // negative ones. Other discount types keep 0.
                    dType = (lineDiscount.getValue().signum() > 0 ? 1 : 3);
                    break;
                case RATE:
                    dType = (lineDiscount.getValue().signum() > 0 ? 2 : 4);
                    break;
            }
            discName = TTools.strMax(lineDiscount.getName(), 20);
            line = String.format("\u001bP%d;%d;%d$l%s\r%s\r%c/%s/%s/%s/%s\r", isStorno ? 0 : lineNo,
                dType,
                (discName.isEmpty() ? 0 : 0x10),
                name,
                qty.toStringFormatted("0.000"),
                vatLetter(vat),
                bruttoPrice.toStringFormatted("0.00"),
                bruttoValue.toStringFormatted("0.00"),
                lineDiscount.getValue().signum() < 0 ? (lineDiscount.getValue().negate().toStringFormatted("0.00"))
                : lineDiscount.getValue().toStringFormatted("0.00"),
                convertPl(discName));
        }

        // The line counter advances before sending and also for storno lines, even though storno
        // lines are sent with number 0; if the send throws, the counter stays advanced.
        lineNo++;
        // Wysyła zbudowaną komendę
        sendAndCheck(calculateChecksum(line), 4000);

        // aktualizacja wartośći lini
        if (isStorno) {
            // A storno reverses exactly what the matching sale added, using the same item value
            // calculation and the same discount difference; the two paths must stay symmetric or
            // the running totals drift.
            total = total.subtract(calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(bruttoDiscountValue);
        } else {
            total = total.add(calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(bruttoDiscountValue);
        }
    }

    /**
     * Drukuje pozycję paragonu
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa towaru
     * @param unit jednostka, nieuzywana
     * @param vat stawka vat
     * @param qty ilosc towaru
     * @param price cena brutto
     * @param lineDiscount rabat na pozycji
     * @param davLines nieuzywane
     * @param additionalDescription nieuzywane
     * @param forceQty przekazywane dalej do drukowania pozycji
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printRecItem(IFPTransactionId rid, String name, String unit,
        IFPVatRate vat, INumber qty, INumber price,
        IFPDiscount lineDiscount, String[] davLines,
        String additionalDescription, boolean forceQty)
        throws EFiscalPrinterException {
        // Simulated transactions print nothing and do not touch the totals. A null id passes
        // through to the receipt id check.
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }
        debugIt("", Messages
            .getInstance().getString("TFiscalPrinterThermal102.###_Wartosci_przeslane_przez_paragon_")
            + qty + Messages.getInstance()
            .getString("TFiscalPrinterThermal102.szt._x_")
            + price + "zl. = " + qty.multiply(price), 1);
        // Quantity is rounded to 3 places and price to 2 before printing, matching the formats
        // used in the command.
        localPrintRecItem(rid, name, unit, vat,
            qty.round(3), price.round(2), lineDiscount, false, forceQty);
    }

    /**
     * Stornuje pozycję paragonu.
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa towaru
     * @param unit jednostka, nieuzywana
     * @param vat stawka vat
     * @param qty ilosc towaru
     * @param price cena brutto
     * @param lineDiscount rabat na pozycji
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void stornoRecItem(IFPTransactionId rid, String name, String unit,
        IFPVatRate vat, INumber qty, INumber price,
        IFPDiscount lineDiscount)
        throws EFiscalPrinterException {
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }

        localPrintRecItem(rid, name, unit, vat,
            qty.round(3), price.round(2), lineDiscount, true, false);

    }

    protected void localPrintRecPackage(int opType, INumber qty, INumber price) throws EFiscalPrinterException {
        // The package number counts up for every package line, both sale and storno, and is never
        // reset here.
        sendAndCheck(calculateChecksum(String.format("\u001bP%d$d%s/%d\r%s\r",
            opType,
            price.toStringFormatted("0.00"),
            packageNo++,
            qty.toStringFormatted("0.00"))), 4000);
    }

    /**
     * Drukuje opakowanie na paragonie
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa opkowania
     * @param qty ilosc
     * @param price cena brutto
     * @param taxDav nieuzywane
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printRecPackage(IFPTransactionId rid, String name, INumber qty, INumber price, IFPDiscount taxDav)
        throws EFiscalPrinterException {
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }
        debugIt("", Messages.getInstance()
            .getString("TFiscalPrinterThermal102.###_Opakowanie_")
            + name, 1);

        throwBadReceiptId(rid);

        price = price.round(2);

        // This check only applies when the printer does not allow fractional package quantities.
        if (!isPackageFractionalQuantityAllowed() && qty.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                Messages.getInstance()
                .getString("TFiscalPrinterThermal102.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // Rejestruje operacje
        int opAddPackage;
        // A positive quantity is a deposit sold; zero or a negative quantity is a return. The
        // printer always gets the absolute quantity, and the operation code carries the direction.
        if (qty.signum() > 0) {
            opAddPackage = 6;
            packagesSold.add(name, qty.abs(), price);
        } else {
            opAddPackage = 10;
            packagesReturned.add(name, qty.abs(), price);
        }

        localPrintRecPackage(opAddPackage, qty.abs(), price);
    }

    /**
     * Stornuje opakowanie na paragonie
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa opkowania
     * @param qty ilosc
     * @param price cena brutto
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void stornoRecPackage(IFPTransactionId rid, String name, INumber qty, INumber price)
        throws EFiscalPrinterException {
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }

        throwBadReceiptId(rid);

        price = price.round(2);
        if (!isPackageFractionalQuantityAllowed() && qty.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                Messages.getInstance()
                .getString("TFiscalPrinterThermal102.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // Rejestruje operacje
        int opSubPackage;
        // Storno of a package uses the same sign rule as printing one, and takes the entry back
        // off the matching sold or returned register.
        if (qty.signum() > 0) {
            opSubPackage = 7;
            packagesSold.sub(name, qty.abs(), price);
        } else {
            opSubPackage = 11;
            packagesReturned.sub(name, qty.abs(), price);
        }

        localPrintRecPackage(opSubPackage, qty.abs(), price);
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        if (openedReceiptId != null) {
            readStatus();
            // Licznik paragonow drukarki wskazuje, ze ten paragon zostal juz wydrukowany
            if (((TTransactionId) openedReceiptId).dfParNum == status.parNum - 1) {
                debugIt("", Messages
                    .getInstance().getString("TFiscalPrinterThermal102.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
                throw new EFiscalPrinterException(Messages
                    .getInstance()
                    .getString("TFiscalPrinterThermal102.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
            }
        }
        // Local receipt state is reset before the cancel command is sent, so a failing send still
        // leaves this object with no open receipt.
        resetReceipt();
        sendAndCheck(calculateChecksum("\u001bP0$e"), 2000);
    }

    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        byte b;

        openConnection();
        checkDLE();

        try {
            debugIt("PC:", "<ENQ>", 0);
            port.put((byte) 5, true);
            // pomija bajty o wartosci 17
            do {
                b = port.get();
            } while (b == 17);

            // Receiving nothing is turned into an exception so it is reported the same way as any
            // other port error.
            if (port.bytesReceived() == 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new EFiscalPrinterException(Messages
                .getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(
                EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }

        // Bit 1 of the status byte answered to ENQ is the transaction flag; e.g. 0b0010 means a
        // receipt is open.
        boolean trn = (b & (1 << 1)) != 0;
        debugIt("DF:", String.format("%s (TRN=%b)", Integer.toString(b, 2), trn), 0);

        return trn;
    }

    /**
     * Drukuje raport dobowy
     *
     * @param totalizers nieuzywane
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printDailyReport(IFPTotalizer[] totalizers)
        throws EFiscalPrinterException {

        openConnection();
        // Odczyta nastawy komunikacji z drukarka
        int tout = port.getTimeout();

        IDateTime dt = getDeviceDateTime();

        try {
            // Ustawia czas oczekiwania na odpowiedz
            port.setTimeout(30000);
            String cashLogIn = "";
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                cashLogIn = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools
                    .strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            // The year is sent as two digits, e.g. 2024 becomes 24. Cashier login lines are added
            // only when they are not already printed by configuration and both the cashier number
            // and the operator are known.
            String command = String.format("\u001bP1;%d;%d;%d#r%s",
                dt.getYear() % 2000,
                dt.getMonth(),
                dt.getDay(),
                cfgPrintCashierLogins ? "" : cashLogIn
                );
            sendAndCheck(calculateChecksum(command));

            // Przywrocenie timeoutu
            port.setTimeout(tout);
        } catch (EFiscalPrinterException e) {
            // Przywrocenie timeoutu
            port.setTimeout(tout);
            // Propagowanie bledu
            throw e;
        }

        // Clock correction runs only after a successful report; a failure there is logged and does
        // not fail the report.
        try {
            correctPrinterClock(true);
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                Level.WARNING,
                Messages.getInstance().getString("TFiscalPrinterThermal102.Nie_powiodla_sie_korekta_czasu_na_drukarce._")
                + e.getMessage());
        }
    }

    @Override
    public void printPeriodicReport(IDateTime fromDT, IDateTime toDT, FPPeriodicReportType type) throws EFiscalPrinterException {
        openConnection();
// Odczyta nastawy komunikacji z drukarka
        int tout = port.getTimeout();

        int var = 0;
        // Report types not listed fall back to variant 0, which is the same as FULL.
        switch (type) {
            case FULL:
                var = 0;
                break;
            case SUMMARY:
                var = 1;
                break;
            case MONTHLY_FULL:
                var = 6;
                break;
            case MONTHLY_SUMMARY:
                var = 7;
                break;
            default:
        }

        try {
// Ustawia czas oczekiwania na odpowiedz
            port.setTimeout(300000);
            String cashLogIn = "";
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                cashLogIn = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools
                    .strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            String command = String
                .format("\u001bP%d;%d;%d;%d;%d;%d;%d#o%s", fromDT
                    .getYear() % 2000, fromDT.getMonth(), fromDT.getDay(), toDT
                    .getYear()
                    % 2000, toDT.getMonth(), toDT.getDay(), var, cfgPrintCashierLogins ? ""
                    : cashLogIn);
            sendAndCheck(calculateChecksum(command));

// Przywrocenie timeoutu
            port.setTimeout(tout);
        } catch (EFiscalPrinterException e) {
// Przywrocenie timeoutu
            port.setTimeout(tout);
// Propagowanie bledu
            throw e;
        }
    }

    /**
     * Drukuje raport okresowy wedlug numerow raportow
     *
     * @param firstNo pierwszy numer
     * @param lastNo ostatni numer
     * @param type rodzaj raportu
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printPeriodicReportByNumbers(int firstNo, int lastNo, FPPeriodicReportType type)
        throws EFiscalPrinterException {
        openConnection();
// Odczyta nastawy komunikacji z drukarka
        int tout = port.getTimeout();

        int var = 0;
        // Report types not listed here send variant 0 instead of a by-number variant.
        switch (type) {
            case FULL:
                var = 16;
                break;
            case SUMMARY:
                var = 17;
                break;
            default:
        }

        try {
// Ustawia czas oczekiwania na odpowiedz
            port.setTimeout(300000);
            String cashLogIn = "";
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                cashLogIn = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools
                    .strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            String command = String.format("\u001bP%d#o%d/%d/%s", var, firstNo, lastNo, cfgPrintCashierLogins ? ""
                : cashLogIn);
            sendAndCheck(calculateChecksum(command));

// Przywrocenie timeoutu
            port.setTimeout(tout);
        } catch (EFiscalPrinterException e) {
// Przywrocenie timeoutu
            port.setTimeout(tout);
// Propagowanie bledu
            throw e;
        }
    }

    @Override
    public IFPStatus getPrinterStatus(int typeStatus) throws EFiscalPrinterException {
        TFPStatus status1 = null;
        INumber resultNetto = TNumbersFactory.createNumber(0);
        INumber resultVatValue;
        INumber resultIllegalVatValue = TNumbersFactory.createNumber(0), resultVatPercent;
        boolean resultIsIllegalVatValue = false;
        int activeVatRatesCount = 0;
        int vatRateIndex = 0;

        readStatus();

        //Okreslenie ilosci uzywanych stawek VAT
        for (INumber vatRate : this.status.ptu) {
            // A rate stored as 101 marks an unused slot and is not counted; 100 marks a rate
            // treated as illegal and reported as 0%.
            if (vatRate.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                activeVatRatesCount++;
            }
        }

        status1 = new TFPStatus(activeVatRatesCount, "Posnet Thermal 1.02");

        // typeStatus is a bit mask: 1 receipt count, 2 cash, 4 VAT totalizers, 8 device info.
        // Parts not asked for keep their default values.
        if ((typeStatus & 1) > 0) {
            status1.receiptCount = this.status.parNum;
            status1.isReceiptCount = true;
        }

        if ((typeStatus & 2) > 0) {
            status1.cash = TNumbersFactory.createNumber(this.status.totalCash);
            status1.isCash = true;
        }

        if ((typeStatus & 4) > 0) {
            for (int i = 0; i < this.status.ptu.length; i++) {
                if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    continue;
                }

                resultIsIllegalVatValue = false;

                if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    resultIsIllegalVatValue = true;
                    resultVatPercent = TNumbersFactory.createNumber(0);
                } else {
                    resultVatPercent = TNumbersFactory.createNumber(this.status.ptu[i]);
                }

                // Net = gross / (1 + rate/100); e.g. 123.00 at 23% gives 123.00 / 1.2300 = 100.00.
                INumber divisor = resultVatPercent
                    .divideStd(TNumbersFactory.HUNDRED, 4)
                    .add(TNumbersFactory.createNumber(1));

                //Netto = Brutto/(1+VAT)
                resultVatValue = this.status.brutto[i].divideStd(divisor, 2);

                status1.setTotalizer(vatRateIndex++,
                    resultVatPercent,
                    resultIsIllegalVatValue,
                    (char) ('A' + i),
                    resultVatValue,
                    this.status.brutto[i]);
            }
            status1.isTotalizers = true;
        }

        if ((typeStatus & 8) > 0) {
            status1.ramClearCount = this.status.ramResetCounter;
            status1.uniqueNumber = this.status.serialNo;
            status1.firmwareVersion = "";
            // Any fiscal mode value other than 1 is reported as training.
            status1.workMode = this.status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            status1.isRAMClearCount = true;
            status1.isUniqueNumber = true;
            status1.isVersionInfo = true;
            status1.isWorkMode = true;
        }

        return status1;
    }

    /**
     * Drukuje raport niestandardowy, a nastepnie raport sprzedazy
     *
     * @param customReportDefinition definicja raportu
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef customReportDefinition) throws EFiscalPrinterException {
        // The custom report is printed first and the sale report after it, with the same
        // definition.
        printCustomReportM(customReportDefinition, false);
        printSaleReport(customReportDefinition);
    }
}
