package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * <p>
 * Obsługa protokołu drukarki Posnet Combo DF w wersji 1.01.
 * </p>
 */
class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

    protected class TCombo101TransactionId implements IFPTransactionId {

        protected final String systemNo;
        protected final int dfParNum;
        protected boolean simulateMode = false;
        protected INumber total = TNumbersFactory.ZERO;
        protected INumber totalDiscount = TNumbersFactory.ZERO;
        protected INumber totalFV = TNumbersFactory.ZERO;
        protected TPackagesList packagesSold = new TPackagesList();
        protected TPackagesList packagesReturned = new TPackagesList();

        protected TCombo101TransactionId(String systemNo, int dfParNo) {
            this.systemNo = new String(systemNo);
            this.dfParNum = dfParNo;
        }

    }

    protected class TPacketOut {

        protected final String commandID;
        protected final TParamOut[] params;

        protected TPacketOut(String commandID, TParamOut... params) {
            this.commandID = commandID;
            this.params = params;
        }

        protected byte[] toBytes() {
            StringBuilder sb = new StringBuilder();
            sb.append('\u0002');
            sb.append(commandID);
            sb.append('\u0009');
            for (TParamOut param : params) {
                sb.append(param.paramID);
                sb.append(param.paramValue);
                sb.append('\u0009');
            }
            int crc = TCrc16.calculate(sb.substring(1));
            sb.append(String.format("#%04X", crc));
            sb.append('\u0003');
            return TTools.strLSBBytes(sb.toString());
        }

        @Override
        public String toString() {
            return new String(toBytes(), 0)
                    .replaceAll("\u0002", "[STX]")
                    .replaceAll("\u0003", "[ETX]")
                    .replaceAll("\u0009", "[TAB]")
                    .replaceAll("\n", "[LF]");
        }
    }

    protected boolean duringInitialization = false;
    protected boolean duringOpenConnection = false;
    protected long lastInitTime = 0;
    protected IFPOperator operator;
    protected String ecrNumber;
    protected String shopNumber;
    protected INumber[] vatRates = new INumber[7];
    private static final int MAX_LINE_LEN = 40;

    protected TFiscalPrinterCombo101(ISIngleSectionConfigParams cfg, ISIngleSectionConfigParams globCfg,
            IEventJournal journal, ISerialPort port) {
        super(cfg, globCfg, journal, port);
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
    public boolean isDepositInFirstLineAllowed() {
        return true;
    }

    @Override
    public boolean isDepositReturnedInFirstLineAllowed() {
        return true;
    }

    @Override
    public boolean isPackageFractionalQuantityAllowed() {
        return true;
    }

    @Override
    public boolean isAdditionalDiscountAllowed() {
        return true;
    }

    @Override
    public boolean isDiscountLinesCountLimited() {
        return false;
    }

    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        if (cfgPrintLineDiscount) {
            return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
        } else {
            return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
        }
    }

    @Override
    public int getMaxLinesCount() {
        return 250;
    }

    @Override
    public void initialize() throws EFiscalPrinterException {
        if (duringInitialization) {
            return;
        }
        duringInitialization = true;
        try {
            lastInitTime = System.currentTimeMillis();
            this.openConnection();

            // Odczytuję stawki VAT z drukarki.
            readVatRates();

            // ustawienie typu upustów i narzutów
            try {
                sendAndReceive(new TPacketOut("discounttypeset",
                        new TParamOut("dt", false)));
            } catch (EFiscalPrinterException e) {
                EFiscalPrinterException.IFPErrorDescription ed = e.getErrorDescription();
                locEventJournal.logEvent(Level.WARNING, (ed != null ? e.getErrorDescription().getMessage() : e.getMessage()), e);
            }

            try {
                StringBuilder sb = new StringBuilder();
                // dodatkowe linie do dodruku:
                if (cfgDodLinia[0].length() > 0) {
                    sb.append(TTools.strMax(cfgDodLinia[0], MAX_LINE_LEN));
                    sb.append('\n');
                }
                if (cfgDodLinia[1].length() > 0) {
                    sb.append(TTools.strMax(cfgDodLinia[1], MAX_LINE_LEN));
                    sb.append('\n');
                }
                if (cfgDodLinia[2].length() > 0) {
                    sb.append(TTools.strMax(cfgDodLinia[2], MAX_LINE_LEN));
                    sb.append('\n');
                }
                if (sb.toString().endsWith("\n")) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (sb.length() > 0) {
                    TFiscalPrinterCombo101.TParamOut p1 = new TFiscalPrinterCombo101.TParamOut("tx", convertPl(sb.toString()));
                    TFiscalPrinterCombo101.TParamOut p2 = new TFiscalPrinterCombo101.TParamOut("lb", true);
                    sendAndReceive(new TPacketOut("ftrinfoset", p1, p2));
                }
            } catch (EFiscalPrinterException e) {
                EFiscalPrinterException.IFPErrorDescription ed = e.getErrorDescription();
                locEventJournal.logEvent(Level.WARNING, (ed != null ? e.getErrorDescription().getMessage() : e.getMessage()), e);
            }

            // Ustawienie zegara drukarki fiskalnej
            try {
                correctPrinterClock(false);
            } catch (EFiscalPrinterException e) {
                EFiscalPrinterException.IFPErrorDescription ed = e.getErrorDescription();
                locEventJournal.logEvent(Level.WARNING, (ed != null ? e.getErrorDescription().getMessage() : e.getMessage()), e);
            }

        } finally {
            duringInitialization = false;
        }
    }

    protected void openConnection()
            throws EFiscalPrinterException {

        if (port.isActive()) {
            return;
        }
        if (duringOpenConnection) {
            return;
        }
        duringOpenConnection = true;
        try {
            try {
                if (cfgPortName.contains(":")) {
                    port.open(cfgPortName);
                } else {
                    port.open(cfgPortName,
                            ISerialPort.ESpeed.BR__9600,
                            ISerialPort.EDataBits.DATABITS_8,
                            ISerialPort.EStopBits.STOPBITS_1,
                            ISerialPort.EParity.PARITY_NONE);
                }
                port.setTimeout(5000);
            } catch (ESerialPortException e) {
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_otwarcia_portu_komunikacyjnego"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
            }

            // Bez otwartego paragonu anuluję ewentualną niedokończoną transakcję
            // i ponawiam inicjalizację, jeśli od poprzedniej minęło ponad 10 minut.
            if (openedReceiptId == null) {
                cancelReceiptLow();
                if (System.currentTimeMillis() - 10 * 60 * 1000 > lastInitTime) {
                    initialize();
                }
            }
        } finally {
            duringOpenConnection = false;
        }
    }

    @Override
    public void closeConnection() {
        if (this.port != null) {
            port.close();
        }
    }

    protected void cancelReceiptLow() throws EFiscalPrinterException {
        if (isInTransaction()) {
            @SuppressWarnings("unused")
            TPacketIn pi = sendAndReceive(new TPacketOut("prncancel"));
        }
    }

    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        TPacketIn pi = sendAndReceive(new TPacketOut("rtcget"));
        IDateTime dateTime = pi.getParam("da").getValDateTime("da");
        return dateTime;
    }

    @Override
    public IFPStatus getPrinterStatus(int statusToCollect) throws EFiscalPrinterException {
        TFPStatus fps = null;
        int vatDeviceCnt = 0;
        if (vatRates[0] == null) {
            readVatRates();
        }
        for (INumber vat : vatRates) {
            if (vat.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                vatDeviceCnt++;
            }
        }

        fps = new TFPStatus(vatDeviceCnt, "Posnet Combo DF 1.01");

        // Numery paragonów i faktur oraz Z raportów
        if ((statusToCollect & 1) > 0) {
            TPacketIn pi = sendAndReceive(new TPacketOut("scnt"));
            fps.receiptCount = pi.getParam("bn").getValNumber("bn").asInt();
            fps.invoiceCount = pi.getParam("fn").getValNumber("fn").asInt();
            fps.reportCount = pi.getParam("rd").getValNumber("rd").asInt();
            fps.isReceiptCount = true;
            fps.isInvoiceCount = true;
            fps.isReportCount = true;
        }

        // Stan gotówki
        if ((statusToCollect & 2) > 0) {
            fps.isCash = false;
        }

        // Sprzedaż bieżąca na paragonach w podziale na stawki
        if ((statusToCollect & 4) > 0) {
            int x = 0;
            TPacketIn pi = sendAndReceive(new TPacketOut("stot"));
            INumber[] totals = new INumber[7];
            totals[0] = pi.getParam("pa").getValNumber("pa").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[1] = pi.getParam("pb").getValNumber("pb").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[2] = pi.getParam("pc").getValNumber("pc").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[3] = pi.getParam("pd").getValNumber("pd").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[4] = pi.getParam("pe").getValNumber("pe").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[5] = pi.getParam("pf").getValNumber("pf").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[6] = pi.getParam("pg").getValNumber("pg").divideStd(TNumbersFactory.HUNDRED, 2);
            for (int a = 0; a < vatRates.length; a++) {
                if (vatRates[a].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    INumber vatRate = null;
                    boolean vatExempt = false;
                    if (vatRates[a].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        vatRate = TNumbersFactory.createNumber(0);
                        vatExempt = true;
                    } else {
                        vatRate = TNumbersFactory.createNumber(vatRates[a]);
                        vatExempt = false;
                    }
                    INumber divider = vatRate.divideStd(TNumbersFactory.createNumber(100), 2).add(TNumbersFactory.ONE);
                    INumber totalForVatRate = totals[a].divideStd(divider, 2);
                    fps.setTotalizer(x++, vatRate, vatExempt, (char) ('A' + a), totalForVatRate, totals[a]);
                }
            }
            fps.isTotalizers = true;
        }

        // Sprzedaż bieżąca - dokumenty fiskalne według stawek podatkowych
        if ((statusToCollect & 0x10) > 0) {
            int x = 0;
            TPacketIn pi = sendAndReceive(new TPacketOut("stot"));
            INumber[] totals = new INumber[7];
            totals[0] = pi.getParam("fa").getValNumber("fa").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[1] = pi.getParam("fb").getValNumber("fb").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[2] = pi.getParam("fc").getValNumber("fc").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[3] = pi.getParam("fd").getValNumber("fd").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[4] = pi.getParam("fe").getValNumber("fe").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[5] = pi.getParam("ff").getValNumber("ff").divideStd(TNumbersFactory.HUNDRED, 2);
            totals[6] = pi.getParam("fg").getValNumber("fg").divideStd(TNumbersFactory.HUNDRED, 2);
            for (int a = 0; a < vatRates.length; a++) {
                if (vatRates[a].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    INumber vatRate = null;
                    boolean vatExempt = false;
                    if (vatRates[a].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        vatRate = TNumbersFactory.createNumber(0);
                        vatExempt = true;
                    } else {
                        vatRate = TNumbersFactory.createNumber(vatRates[a]);
                        vatExempt = false;
                    }
                    INumber divider = vatRate.divideStd(TNumbersFactory.createNumber(100), 2).add(TNumbersFactory.ONE);
                    INumber totalForVatRate = totals[a].divideStd(divider, 2);
                    fps.setTotalizerFV(x++, vatRate, vatExempt, (char) ('A' + a), totalForVatRate, totals[a]);
                }
            }
            fps.isTotalizersFV = true;
        }

        // Status i numery kontrolne
        if ((statusToCollect & 8) > 0) {
            TPacketIn pi = sendAndReceive(new TPacketOut("sfsk"));
            fps.ramClearCount = pi.getParam("cl").getValNumber("cl").asInt();
            fps.uniqueNumber = pi.getParam("nu").getValString("nu");
            fps.workMode = pi.getParam("fs").getValBool("fs") ? IFiscalPrinter.FPWorkMode.FISCAL : IFiscalPrinter.FPWorkMode.TRAINING;
            fps.isRAMClearCount = true;
            fps.isUniqueNumber = true;
            fps.isWorkMode = true;
            fps.isVersionInfo = false;
        }
        return fps;
    }

    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        TPacketIn pi = sendAndReceive(new TPacketOut("strns"));
        int transStatus = pi.getParam("to").getValNumber("to").asInt();
        return (transStatus == 1);
    }

    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String systemNo, boolean openFormWhenPossible, IFPAirlineTicketInfo airlineTicketInfo, String Kkmid) throws EFiscalPrinterException {

        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.#############_Rozpoczecie_transakcji_nr_sys._") + systemNo
                + " #################", 1);

        // Anuluję ewentualną niedokończoną transakcję przed rozpoczęciem nowej.
        cancelReceiptLow();
        this.operator = operator;
        this.ecrNumber = ecrNumber;
        this.shopNumber = Kkmid;

        IFPStatus drukarkaStatus = this.getPrinterStatus(1);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Numer_ostatniego_par._na_drukarce_")
                + drukarkaStatus.getReceiptCount(), 1);

        if (openedReceiptId != null) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu!!!"), 0);
            if (systemNo.compareTo(((TCombo101TransactionId) openedReceiptId).systemNo) == 0) {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);
                if (drukarkaStatus.getReceiptCount() == ((TCombo101TransactionId) openedReceiptId).dfParNum) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0);
                    openedReceiptId = null;
                } else {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.#_-_zmiana_numeru_paragonu_na_drukarce_") + ((TCombo101TransactionId) openedReceiptId).dfParNum + Messages.getInstance().getString("TFiscalPrinterCombo101._na") + drukarkaStatus.getReceiptCount(), 0);
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0);

                    ((TCombo101TransactionId) openedReceiptId).simulateMode = true;
                }
            } else {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.#_-_numer_systemowy_sie_nie_zgadza"), 0);
                openedReceiptId = null;
            }

        }

        // Rozpoczęcie nowej transakcji na drukarce
        if (openedReceiptId == null) {
            if (openFormWhenPossible) {
                sendAndReceive(new TPacketOut("trpackinit"));
            } else {
                sendAndReceive(new TPacketOut("trinit", new TParamOut("bm", false)));
            }
            openedReceiptId = new TCombo101TransactionId(systemNo, drukarkaStatus.getReceiptCount());
        }
        return openedReceiptId;
    }

    @Override
    public void printRecItem(IFPTransactionId transactionId, String itemName, String code,
            IFPVatRate vatRate, INumber quantity, INumber totalValue,
            IFPDiscount discount, String[] dodatkoweLinie_EAN, String plu,
            boolean sellReturned) throws EFiscalPrinterException {
        locPrintRecItem(transactionId, itemName, code, vatRate, quantity,
                totalValue, discount, false, sellReturned);
    }

    @Override
    public void stornoRecItem(IFPTransactionId transactionId, String itemName, String code,
            IFPVatRate vatRate, INumber quantity, INumber totalValue,
            IFPDiscount discount) throws EFiscalPrinterException {
        locPrintRecItem(transactionId, itemName, code, vatRate, quantity,
                totalValue, discount, true, true);
    }

    protected void locPrintRecItem(IFPTransactionId transactionId, String itemName, String code,
            IFPVatRate vatRate, INumber quantity, INumber totalValue,
            IFPDiscount discount, boolean storno, boolean forceLineDiscount) throws EFiscalPrinterException {
        INumber valueToPrint = TNumbersFactory.ZERO;
        INumber discValueToPrint = TNumbersFactory.ZERO;
        ArrayList<TParamOut> parValList = new ArrayList<>();

        if ((transactionId != null) && ((TCombo101TransactionId) transactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);

        String normName = formatItemName(itemName, vatRate, 1, MAX_LINE_LEN, ' ');
        parValList.add(new TParamOut("na", normName));
        parValList.add(new TParamOut("vt", vatIndex(vatRate)));
        // Obliczamy cenę jednostkową do wydruku i wartość rabatu w linii
        if (!cfgPrintLineDiscount && !forceLineDiscount) {
            // Rabat wliczony w cenę jednostkową
            INumber valueAfterDiscount = calculateItemValue(quantity, totalValue, discount, this.getRecItemRoundupMethod());
            if (discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero()) {
                valueToPrint = valueAfterDiscount.divideStd(quantity, 2);
            } else {
                valueToPrint = totalValue;
            }
            discValueToPrint = (quantity.multiply(totalValue)).round(2).subtract((quantity.multiply(valueToPrint)).round(2));
        } else {
            // Rabat drukowany osobno w linii pozycji
            valueToPrint = totalValue;
            INumber itemValueBeforeDiscount = (quantity.multiply(totalValue)).round(2);
            discValueToPrint = (quantity.multiply(totalValue)).round(2).subtract(calculateItemValue(quantity, totalValue, discount, this.getRecItemRoundupMethod()));
        }

        parValList.add(new TParamOut("pr", TTools.num2Int(valueToPrint, 2)));
        parValList.add(new TParamOut("il", quantity, 3));

        if ((cfgPrintLineDiscount || forceLineDiscount) && (discount.getType() != FPDiscountType.NONE)
                && !discount.getValue().isZero() && !discValueToPrint.isZero()) {
            String key;
            if (discount.getType() == FPDiscountType.RATE) {
                key = "rp";
            } else {
                key = "rw";
            }
            if (discount.getValue().signum() > 0) {
                parValList.add(new TParamOut("rd", true));
                parValList.add(new TParamOut(key, TTools.num2Int(discount.getValue(), 2)));
            } else {
                parValList.add(new TParamOut("rd", false));
                parValList.add(new TParamOut(key, TTools.num2Int(discount.getValue().negate(), 2)));
            }
            if (discount.getName() != null && discount.getName().length() > 0) {
                String btmp = TTools.strMax(discount.getName(), 25);
                parValList.add(new TParamOut("rn", btmp));
            }
        }
        parValList.add(new TParamOut("jm", convertPl(TTools.strMax(code, 4))));
        parValList.add(new TParamOut("st", storno));

        TParamOut[] paramsToSend = new TParamOut[parValList.size()];

        paramsToSend = parValList.toArray(paramsToSend);
        @SuppressWarnings("unused")
        TPacketIn pi = sendAndReceive(new TPacketOut("trline", paramsToSend));

        // Sumy transakcji
        TCombo101TransactionId trId = (TCombo101TransactionId) openedReceiptId;
        if (storno) {
            trId.total = trId.total.subtract(calculateItemValue(quantity, totalValue, discount, this.getRecItemRoundupMethod()));
            trId.totalDiscount = trId.totalDiscount.subtract(discValueToPrint);
        } else {
            trId.total = trId.total.add(calculateItemValue(quantity, totalValue, discount, this.getRecItemRoundupMethod()));
            trId.totalDiscount = trId.totalDiscount.add(discValueToPrint);
        }
    }

    /**
     * Dodaje pozycję opakowania za cenę totalValue. Ujemna ilość oznacza
     * zwrot opakowania.
     */
    @Override
    public void printRecPackage(IFPTransactionId transactionId, String name, INumber quantity,
            INumber totalValue, IFPDiscount discount) throws EFiscalPrinterException {
        locPrintRecPackage(transactionId, name, quantity, totalValue, false);

        TCombo101TransactionId trId = (TCombo101TransactionId) openedReceiptId;

        if (quantity.signum() > 0) {
            trId.packagesSold.add(name, quantity.abs(), totalValue);
        } else {
            trId.packagesReturned.add(name, quantity.abs(), totalValue);
        }
    }

    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String name, INumber quantity, INumber value) throws EFiscalPrinterException {
        locPrintRecPackage(transactionId, name, quantity, value, true);

        TCombo101TransactionId trId = (TCombo101TransactionId) openedReceiptId;
        if (quantity.signum() > 0) {
            trId.packagesSold.sub(name, quantity.abs(), value);
        } else {
            trId.packagesReturned.sub(name, quantity.abs(), value);
        }
    }

    protected void locPrintRecPackage(IFPTransactionId transactionId, String name, INumber quantity, INumber totalValue, boolean forceStorno) throws EFiscalPrinterException {
        TParamOut p0 = null;
        TParamOut p1 = null;
        TParamOut p2 = null;
        TParamOut p3 = null;

        if ((transactionId != null) && ((TCombo101TransactionId) transactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);

        p0 = new TParamOut("ne", quantity.isNegative());
        p1 = new TParamOut("il", quantity.abs(), 3);
        p2 = new TParamOut("pr", TTools.num2Int(totalValue, 2));
        p3 = new TParamOut("st", forceStorno);

        @SuppressWarnings("unused")
        TPacketIn pi = sendAndReceive(new TPacketOut("trpack", new TParamOut[]{p0, p3, p2, p1}));
    }

}
