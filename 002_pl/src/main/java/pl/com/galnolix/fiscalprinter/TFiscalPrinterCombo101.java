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
import java.util.GregorianCalendar;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import java.util.Calendar;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import java.util.HashMap;
import java.util.Set;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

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



  @Override
  public void endFiscalReceipt(IFPTransactionId transactionId, INumber ttlPaid, IFPDiscount totalDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] transactionExtInfo) throws EFiscalPrinterException {
    if (transactionId != null && ((TCombo101TransactionId) transactionId).simulateMode) {
      return;
    }
    throwBadReceiptId(transactionId);
    try {
      TParamOut barcodeParam = null;
      if (cfgPrintBarcodeSystemNo) {
        final String barcode = createBarCode(((TCombo101TransactionId) transactionId).systemNo, ecrNumber, null, null);
        barcodeParam = new TParamOut("bc", barcode);
      }
      String customerNIP = "";
      if (cfgPrintNipNumberOnCashierField) {
        if (getCustomerNIP(transactionExtInfo, 17, true) != null)
          customerNIP = getCustomerNIP(transactionExtInfo, 17, true);
        else
          customerNIP = TTools.strMax(convertPl(formatCashierName(this.operator)), 17);

      } else {
        customerNIP = TTools.strMax(convertPl(formatCashierName(this.operator)), 17);
      }
      TParamOut customerCashierParam = new TParamOut("cc", customerNIP);
      if (barcodeParam != null) {
        sendAndReceive(new TPacketOut("ftrcfg", customerCashierParam, barcodeParam));
      } else {
        sendAndReceive(new TPacketOut("ftrcfg", customerCashierParam));
      }
      printTRDISCNTBILL(totalDiscount);
      final INumber paymentsTotal1 = printTRPAYMENT(payments);
      final INumber paymentsTotal2 = printTRPAYMENTCURR(payments);
      final INumber paid = paymentsTotal1.add(paymentsTotal2);
      printTREND(paid, ttlPaid.isZero());
      if (!ttlPaid.isZero()) {
        printTRPACKPRNEND();
        printTRFTRLN(transactionExtInfo);
        sendAndReceive(new TPacketOut("trftrend"));
      }
    } catch (EFiscalPrinterException efe) {
      sendAndReceive(new TPacketOut("prncancel"));
      throw efe;
    }
    debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Zakonczono_poprawnie"), 0);
    this.openedReceiptId = null;
    try {
      printMarketingText(transactionExtInfo);
    } catch (Exception eException) {
      // Blad drukowania tekstu marketingowego jest pomijany
    }
  }

  protected void printTRFTRLN(IFPTransactionExtInfo[] transactionExtInfo) {
    TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
    try {
      for (IFPTransactionExtInfo extInfo : transactionExtInfo) {
        int idVal = -1;
        String naVal = "";

        switch (extInfo.getType()) {
          case TRANSACTION_NUMBER: {
            idVal = 0;
            naVal = extInfo.getInfo();
            break;
          }
          case CUSTOMER_CARD: {
            idVal = 6;
            naVal = extInfo.getInfo();
            break;
          }
          case LS_POINTS: {
            idVal = 1;
            naVal = extInfo.getInfo();
            break;
          }
          case LS_POINTS_TOTAL: {
            idVal = 2;
            naVal = extInfo.getInfo();
            break;
          }
          case CAR_LICENSE_PLATE: {
            idVal = 3;
            naVal = extInfo.getInfo();
            break;
          }
          case CAR_DRIVER_NAME: {
            idVal = 4;
            naVal = extInfo.getInfo();
            break;
          }
          case CAR_MILEAGE: {
            idVal = 34;
            naVal = extInfo.getInfo();
            break;
          }
          case NIP_NUMBER: {
            if (!cfgPrintNipNumberOnCashierField) {
              idVal = 30;
              naVal = "NIP " + extInfo.getInfo();
            }
            break;
          }
        }
        if (idVal != -1) {
          TParamOut idParam = new TParamOut("id", idVal);
          TParamOut naParam = new TParamOut("na", TTools.strMax(naVal, 40));
          sendAndReceive(new TPacketOut("trftrln", idParam, naParam));
        }
      }
      if (!transactionId.totalDiscount.isZero()) {
        TParamOut idParam = new TParamOut("id", 29);
        TParamOut naParam = new TParamOut("na", transactionId.totalDiscount.toStringFormatted("0.00"));
        sendAndReceive(new TPacketOut("trftrln", idParam, naParam));
      }
    } catch (EFiscalPrinterException ePrinterException) {
      locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_drukowania_linii_dodatkowych_stopki"), ePrinterException);
    }
  }

  protected void printTRDISCNTBILL(IFPDiscount totalDiscount) throws EFiscalPrinterException {
    if (!totalDiscount.getValue().isZero()) {
      final TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
      if (totalDiscount.getType() == FPDiscountType.RATE) {
        TParamOut rpParam = new TParamOut("rp", TTools.num2Int(totalDiscount.getValue(), 2));
        sendAndReceive(new TPacketOut("trdiscntbill", rpParam));
        transactionId.total = calculateItemValue(TNumbersFactory.ONE, transactionId.total, totalDiscount, getRecItemRoundupMethod());
      } else if (totalDiscount.getType() == FPDiscountType.VALUE) {
        TParamOut rwParam = new TParamOut("rw", TTools.num2Int(totalDiscount.getValue(), 2));
        sendAndReceive(new TPacketOut("trdiscntbill", rwParam));
        transactionId.total = transactionId.total.subtract(totalDiscount.getValue());
      }
    }
  }

  protected INumber printTRPAYMENT(IFPPayment[] payments) throws EFiscalPrinterException {
    INumber total = TNumbersFactory.ZERO;
    for (IFPPayment payment : payments) {
      if (payment.isDefaultCurrency()) {
        if (!payment.getCash().isZero()) {
          printTRPAYMENT_2(0, payment.getCash(), "");
          total = total.add(payment.getCash());
        }
        if (!payment.getCard().isZero()) {
          for (IFPExtPaymentDescription extPaymentDescription : payment.getCardDescription()) {
            printTRPAYMENT_2(2, extPaymentDescription.getValue(), extPaymentDescription.getName());
            total = total.add(extPaymentDescription.getValue());
          }
        }
        if (!payment.getCheck().isZero()) {
          printTRPAYMENT_2(3, payment.getCheck(), payment.getCheckNumber());
          total = total.add(payment.getCheck());
        }
        if (!payment.getCoupon().isZero()) {
          for (IFPExtPaymentDescription extPaymentDescription : payment.getCouponDescription()) {
            printTRPAYMENT_2(4, extPaymentDescription.getValue(), extPaymentDescription.getName());
            total = total.add(extPaymentDescription.getValue());
          }
        }
        if (!payment.getCredit().isZero()) {
          printTRPAYMENT_2(2, payment.getCredit(), Messages.getInstance().getString("TFiscalPrinterCombo101.kredytowa"));
          total = total.add(payment.getCredit());
        }
        if (!payment.getMoneyTransfer().isZero()) {
          printTRPAYMENT_2(6, payment.getMoneyTransfer(), Messages.getInstance().getString("TFiscalPrinterCombo101.przelew"));
          total = total.add(payment.getMoneyTransfer());
        }
        if (!payment.getResidual().isZero()) {
          printTRPAYMENT_2(6, payment.getResidual(), "");
          total = total.add(payment.getResidual());
        }
      }
    }
    return total;
  }

  protected void printTRPAYMENT_2(int payType, INumber amount, String name) throws EFiscalPrinterException {
    final TParamOut tyParam = new TParamOut("ty", payType);
    final TParamOut waParam = new TParamOut("wa", TTools.num2Int(amount, 2));
    final TParamOut naParam = new TParamOut("na", convertPl(TTools.strMax(name, 25)));
    sendAndReceive(new TPacketOut("trpayment", tyParam, waParam, naParam));
  }

  protected INumber printTRPAYMENTCURR(IFPPayment[] payments) throws EFiscalPrinterException {
    INumber total = TNumbersFactory.ZERO;
    for (IFPPayment payment : payments) {
      if (!payment.isDefaultCurrency() && !payment.getTotalInCurrency().isZero()) {
        final TParamOut wcParam = new TParamOut("wc", TTools.num2Int(payment.getTotalInCurrency(), 2));
        final TParamOut raParam = new TParamOut("ra", TTools.num2Int(payment.getCurrencyRate(), 4));
        final TParamOut naParam = new TParamOut("na", "");
        final TParamOut sbParam = new TParamOut("sb", convertPl(TTools.strMax(payment.getCurrencyCode(), 25)));
        sendAndReceive(new TPacketOut("trpaymentcurr", wcParam, raParam, naParam, sbParam));
        total = total.add(payment.getTotal().round(2));
      }
    }
    return total;
  }

  protected void printTRPACKPRNEND() throws EFiscalPrinterException {
    final TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
    for (int pos = 0; pos < transactionId.packagesSold.count(); pos++) {
      final TPackagesList.TPackage _package = transactionId.packagesSold.get(pos);
      final TParamOut neParam = new TParamOut("ne", false);
      final TParamOut prParam = new TParamOut("pr", TTools.num2Int(_package.getPrice(), 2));
      final TParamOut ilParam = new TParamOut("il", _package.getAmount(), 3);
      sendAndReceive(new TPacketOut("trpackprnend", neParam, prParam, ilParam));
    }
    for (int pos = 0; pos < transactionId.packagesReturned.count(); pos++) {
      final TPackagesList.TPackage _package = transactionId.packagesReturned.get(pos);
      final TParamOut neParam = new TParamOut("ne", true);
      final TParamOut prParam = new TParamOut("pr", TTools.num2Int(_package.getPrice(), 2));
      final TParamOut ilParam = new TParamOut("il", _package.getAmount(), 3);
      sendAndReceive(new TPacketOut("trpackprnend", neParam, prParam, ilParam));
    }
  }

  protected void printTREND(INumber paid, boolean canceled) throws EFiscalPrinterException {
    final TCombo101TransactionId transactionId = (TCombo101TransactionId) this.openedReceiptId;
    final TParamOut toParam = new TParamOut("to", TTools.num2Int(transactionId.total, 2));
    final TParamOut opParam = new TParamOut("op", TTools.num2Int(transactionId.packagesSold.sum(), 2));
    final TParamOut omParam = new TParamOut("om", TTools.num2Int(transactionId.packagesReturned.sum(), 2));
    final TParamOut fpParam = new TParamOut("fp", TTools.num2Int(paid, 2));
    final TParamOut feParam = new TParamOut("fe", canceled);
    sendAndReceive(new TPacketOut("trend", toParam, opParam, omParam, fpParam, feParam));
  }

  @Override
  public void cancelReceipt() throws EFiscalPrinterException {
    if (this.openedReceiptId != null) {
      final IFPStatus status = getPrinterStatus(1);
      if (((TCombo101TransactionId) this.openedReceiptId).dfParNum == status.getReceiptCount() - 1) {
        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
      }
    }
    sendAndReceive(new TPacketOut("prncancel"));
  }

  @Override
  public void cashIn(IFPOperator operator, String groupAbbrev, String subgroupAbbrev, String deviceNumber, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(true, operator, groupAbbrev, subgroupAbbrev, deviceNumber, payments);
  }

  @Override
  public void cashOut(IFPOperator operator, String groupAbbrev, String subgroupAbbrev, String deviceNumber, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(false, operator, groupAbbrev, subgroupAbbrev, deviceNumber, payments);
  }

  private void cashInOut(boolean cashIn, IFPOperator operator, String groupAbbrev, String subgroupAbbrev, String deviceNumber, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    final int formId = 29;
    printFormStart(formId, cashIn ? 0 : 1);
    try {
      printFormCommand(formId, 0);
      for (IFPCurrencyPayment payment : payments) {
        final String cur = TTools.strMinMax(payment.getNameAbbrev(), 3, 3, ' ');
        printFormLine(formId, cashIn ? 7 : 14, payment.getValue().toStringFormatted("0.00") + cur);
      }
      printFormCommand(formId, 0);
      printFormLine(formId, 16, "");
      printFormCommand(formId, 0);
      printFormCommand(formId, 0);
      printFormLine(formId, 17, "");
      printFormLine(formId, 18, "");
    } finally {
      printFormEnd(formId);
    }
  }

  @Override
  public void openDrawer() {
    try {
      sendAndReceive(new TPacketOut("opendrwr"));
    } catch (EFiscalPrinterException ePrinterException) {
      locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_otwierania_szuflady"), ePrinterException);
    }
  }

  @Override
  public void paperFeed(int lines) throws EFiscalPrinterException {
    lines = lines * 5;
    if (lines > 20) {
      lines = 20;
    }
    TParamOut lnParam = new TParamOut("ln", lines);
    sendAndReceive(new TPacketOut("papfeed", lnParam));
  }

  @Override
  public void operatorLogOn(IFPOperator operator, String password) throws EFiscalPrinterException {
    final String naString = TTools.strMax(convertPl(formatCashierName(operator)), 32);
    TParamOut naParam = new TParamOut("na", naString);
    TParamOut nkParam = new TParamOut("nk", TTools.strMax(password, 8));
    TParamOut drParam = new TParamOut("dr", cfgPrintCashierLogins);
    sendAndReceive(new TPacketOut("login", naParam, nkParam, drParam));

  }

  @Override
  public void operatorLogOff(IFPOperator operator, String password) throws EFiscalPrinterException {
    if (this.cfgPrintCashierLogins) {
      final String naString = TTools.strMax(convertPl(formatCashierName(operator)), 32);
      TParamOut naParam = new TParamOut("na", naString);
      TParamOut nkParam = new TParamOut("nk", TTools.strMax(password, 8));
      sendAndReceive(new TPacketOut("logout", naParam, nkParam));
    }
  }

  @Override
  public void printCashStatusReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
    final int formId = 5;
    try {
      printFormStart(formId, 0);
      printFormLine(formId, 0, convertPl(TTools.strMax(formatCashierName(reportDef.getOperator()), 8)));

      int lineIndex = 1;
      // Suma gotowki, kart, czekow itd. drukowana osobno dla kazdej waluty
      for (IFPPayment payment : reportDef.getPaymentInfo()) {
        if (payment.isDefaultCurrency()) { // Obieg w walucie domyslnej zawsze
          // na samym poczatku
          if (!payment.getCashInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.GOTOWKA"), payment.getCashInCurrency());
          }
          if (!payment.getCardInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.KARTY"), payment.getCardInCurrency());
          }
          if (!payment.getCheckInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.CZEKI"), payment.getCheckInCurrency());
          }
          if (!payment.getCouponInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.BONY"), payment.getCouponInCurrency());
          }
          if (!payment.getResidualInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.INNE"), payment.getResidualInCurrency());
          }
          break;
        }
      }
      for (IFPPayment payment : reportDef.getPaymentInfo()) {
        if (!payment.isDefaultCurrency()) { // Pozostale waluty
          // w kolejnosci
          // w jakiej sa na
          // "IFPCustomShiftReportDef"
          if (!payment.getCashInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.GOTOWKA"), payment.getCashInCurrency());
          }
          if (!payment.getCardInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.KARTY"), payment.getCardInCurrency());
          }
          if (!payment.getCheckInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.CZEKI"), payment.getCheckInCurrency());
          }
          if (!payment.getCouponInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.BONY"), payment.getCouponInCurrency());
          }
          if (!payment.getResidualInCurrency().isZero()) {
            printCashStatusLine(lineIndex++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterCombo101.INNE"), payment.getResidualInCurrency());
          }
        }
      }
    } finally {
      printFormEnd(formId);
    }
  }

  private void printCashStatusLine(int lineIndex, String currencyCode, String paymentTypeName, INumber total) throws EFiscalPrinterException {
    final String sIdx = String.format("%02d", lineIndex);
    printFormLine(5, 1, sIdx, convertPl(TTools.strMax(currencyCode, 3)), convertPl(TTools.strMax(paymentTypeName, 12)), "");
    printFormLine(5, 2, "", TTools.strMax(total.toStringFormatted("0.00"), 15));
  }

	@Override
	public void printCustomReport(IFPCustomShiftReportDef report) throws EFiscalPrinterException {

		if (this.cfgCashierShiftReportType.equals("EXTENDED")) {
			printCustomReportExtended(report);
			return;
		}
		
		int formatCode = 26;

		printFormStart(formatCode, 0);
		try {

			String header = convertPl(TTools.strMax(TTools.strPadRight(formatCashierName(report.getOperator()),
					22, ' '), 22));

			printFormLine(formatCode, 1, header);
			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 2, report.getTotalIncome().toStringFormatted("0.00"));

			printFormLine(formatCode, 3, report.getTotalCashSale().toStringFormatted("0.00"));

			for (IFPPayment payment : report.getPaymentInfo()) {
				if (payment.isDefaultCurrency()) {
					if (!payment.getCard().isZero())
						printFormLine(formatCode, 4,
								convertPl(Messages.getInstance().getString("TFiscalPrinterCombo101.platnicza")),
								payment.getCard().toStringFormatted("0.00"));
					if (!payment.getCredit().isZero())
						printFormLine(formatCode, 4,
								Messages.getInstance().getString("TFiscalPrinterCombo101.kredytowa"),
								payment.getCredit().toStringFormatted("0.00"));
					if (!payment.getCheck().isZero())
						printFormLine(formatCode, 5, "", payment.getCheck().toStringFormatted("0.00"));
					if (!payment.getCoupon().isZero())
						printFormLine(formatCode, 6, "", payment.getCoupon().toStringFormatted("0.00"));
					if (!payment.getMoneyTransfer().isZero())
						printFormLine(formatCode, 6,
								Messages.getInstance().getString("TFiscalPrinterCombo101.(przelewy)"),
								payment.getMoneyTransfer().toStringFormatted("0.00"));
					if (!payment.getResidual().isZero())
						printFormLine(formatCode, 6, convertPl(Messages.getInstance()
								.getString("TFiscalPrinterCombo101.(inne_f._platn.)")),
								payment.getResidual().toStringFormatted("0.00"));
				}
			}

			printFormCommand(formatCode, 0);

			printFormLine(formatCode, 7, report.getTotalCashIn().toStringFormatted("0.00"));

			printFormLine(formatCode, 8, report.getTotalDeposit().toStringFormatted("0.00"));

			if (!report.getTotalBill().isZero() || !report.getTotalPrepaid().isZero()) {
				printFormCommand(formatCode, 0);
				if (!report.getTotalBill().isZero())
					printFormLine(formatCode, 6, convertPl(
							Messages.getInstance().getString("TFiscalPrinterCombo101.(Moje_Rachunki)")),
							report.getTotalBill().toStringFormatted("0.00"));

				if (!report.getTotalPrepaid().isZero())
					printFormLine(formatCode, 6, convertPl(
							Messages.getInstance().getString("TFiscalPrinterCombo101.(Moje_Doladow.)")),
							report.getTotalPrepaid().toStringFormatted("0.00"));
			}

			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 9, report.getTotalOutcome().toStringFormatted("0.00"));

			printFormLine(formatCode, 10, report.getTotalCashOut().toStringFormatted("0.00"));

			printFormLine(formatCode, 11, report.getTotalDepositReturned().toStringFormatted("0.00"));

			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 18);

			for (IFPPayment payment : report.getPaymentInfo()) {
				String value = payment.getCashInCurrency().toStringFormatted("0.00");
				printFormLine(formatCode, 19, payment.getCurrencyCode() + " " + value);
			}

			printFormLine(formatCode, 19, report.getTotalCash().toStringFormatted("SUM 0.00"));

			printFormCommand(formatCode, 1);

			printFormLine(formatCode, 20, String.valueOf(report.getTotalReceiptCount()));
			printFormLine(formatCode, 21, String.valueOf(report.getTotalCanceledReceiptCount()));
			printFormLine(formatCode, 22, String.valueOf(report.getTotalStornoCount()));

			printFormLine(formatCode, 23, report.getShiftBeginTime().toStringFormatted(" MM-dd HH:mm"));
			printFormLine(formatCode, 24, report.getShiftEndTime().toStringFormatted(" MM-dd HH:mm"));

		} finally {
			printFormEnd(formatCode);
		}
	}
	
	
	@Override
	public void printTotalCash() throws EFiscalPrinterException {
	}

	@Override
	public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {
		TParamOut idfd = new TParamOut("da", TDateTimeFactory.createDateTime(), true);
		this.sendAndReceiveDailyReport(new TPacketOut("dailyrep", idfd), 20000);
	}

	@Override
	public void printPeriodicReport(IDateTime fDate, IDateTime tDate, FPPeriodicReportType reportType)
			throws EFiscalPrinterException {
		TParamOut idfd = new TParamOut("fd", fDate, true);
		TParamOut idtd = new TParamOut("td", tDate, true);
		TParamOut idsu = new TParamOut("su", reportType == FPPeriodicReportType.SUMMARY);

		this.sendAndReceiveDailyReport(new TPacketOut("periodicrepbydates", idfd, idtd, idsu), 20000);
	}

	@Override
	public void printSubTotal() throws EFiscalPrinterException {

	}
	
	
	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		if ((eftData.getDCC_CurrencyAmount() != null) && (!eftData.getDCC_CurrencyAmount().isZero())
				&& (eftData.getDCC_ConversionRate() != null) && (!eftData.getDCC_ConversionRate().isZero())) {

			printRTAPDCC(eftData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {

			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printFormStart(formatCode, 3);
			} else {
				printFormStart(formatCode, 0);
			}

			try {

				printEFTHeader(formatCode, eftData);

				if (eftData.getTransactionType().compareTo("R") == 0) {
					printFormLine(formatCode, 22);
				} else {
					printFormLine(formatCode, 21);
				}
				printFormCommand(formatCode, 0);
				printFormLine(formatCode, 24);

				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftData);

				printEFTDateTime(formatCode, eftData);

				if (eftData.getService() != null && eftData.getService().length() > 0) {
					String operator = "Operator: " + eftData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);

			try {
				printEFTHeaderDCC(formatCode, eftData, false);
				printFormLine(formatCode, 0, "", "");
				printFormLine(formatCode, 0, "", convertPl("       PIN Verified      "));
				printFormLine(formatCode, 0, "", "");

				printEFTFooterDCC(formatCode, eftData, printClientReceipt);

			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		if ((eftData.getDCC_CurrencyAmount() != null) && (!eftData.getDCC_CurrencyAmount().isZero())
				&& (eftData.getDCC_ConversionRate() != null) && (!eftData.getDCC_ConversionRate().isZero())) {

			printRTANDCC(eftData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printFormStart(formatCode, 3);
			} else {
				printFormStart(formatCode, 0);
			}
			try {

				printEFTHeader(formatCode, eftData);

				if (eftData.getTransactionType().compareTo("R") == 0)
					printFormLine(formatCode, 22);
				else
					printFormLine(formatCode, 21);

				if ((eftData.getAuthorizationText() != null) && (eftData.getAuthorizationText().length() > 0)) {
					printFormCommand(formatCode, 0);
					for (String str : TTools.wrapWordsToStrings(eftData.getAuthorizationText(), 31)) {
						printFormLine(formatCode, 14, convertPl(str));
					}

					printFormCommand(formatCode, 0);
				} else if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
					printFormCommand(formatCode, 0);
					printFormCommand(formatCode, 0);
					printFormLine(formatCode, 25);
					printFormLine(formatCode, 26);
					printFormCommand(formatCode, 0);
					if (eftData.getCardName().toLowerCase().contains("visa"))
						printFormLine(formatCode, 14, convertPl("  VISA Contactless             "));
					else
						printFormLine(formatCode, 14, convertPl("Paypass Contactless            "));					
					printFormCommand(formatCode, 0);	
				} else if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN) {
					printFormCommand(formatCode, 0);
					printFormLine(formatCode, 24);
					printFormCommand(formatCode, 0);
					if (eftData.getCardName().toLowerCase().contains("visa"))
						printFormLine(formatCode, 14, convertPl("  VISA Contactless             "));
					else
						printFormLine(formatCode, 14, convertPl("Paypass Contactless            "));					
					printFormCommand(formatCode, 0);						
				} else if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN) {
					printFormCommand(formatCode, 0);
					printFormLine(formatCode, 14, convertPl(" Podpis niewymagany            "));					
					printFormCommand(formatCode, 0);	
					if (eftData.getCardName().toLowerCase().contains("visa"))
						printFormLine(formatCode, 14, convertPl("  VISA Contactless             "));
					else
						printFormLine(formatCode, 14, convertPl("Paypass Contactless            "));					
					printFormCommand(formatCode, 0);						
				}

				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);

				printEMVFields(formatCode, eftData);
				printEFTDateTime(formatCode, eftData);

				if (eftData.getService() != null && eftData.getService().length() > 0) {
					String operator = "Operator: " + eftData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);
			try {
				printEFTHeaderDCC(formatCode, eftData, false);
				if (eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
					printFormLine(formatCode, 0, "", "");
					if (printClientReceipt) {
						printFormLine(formatCode, 0, "", convertPl("   Signature is correct  "));
						printFormLine(formatCode, 0, "", "");
					} else {
						printFormLine(formatCode, 0, "", "");
						printFormLine(formatCode, 0, "", convertPl(" ....................... "));
						printFormLine(formatCode, 0, "", convertPl("   Cardholder signature  "));
						printFormLine(formatCode, 0, "", "");
					}
				}
				else if(eftData.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN)
				{
					printFormLine(formatCode, 0, "", "");
					printFormLine(formatCode, 0, "", convertPl("       PIN Verified      "));
					printFormLine(formatCode, 0, "", "");
				}
				else {
					printFormLine(formatCode, 0, "", "");
					printFormLine(formatCode, 0, "", convertPl(" Signature not required        "));
					printFormLine(formatCode, 0, "", "");
				}

				if (eftData.getCardName().toLowerCase().contains("visa"))
					printFormLine(formatCode, 0, "", convertPl("  VISA Contactless             "));
				else
					printFormLine(formatCode, 0, "", convertPl("Paypass Contactless            "));	
				printFormLine(formatCode, 0, "", "");
				printEFTFooterDCC(formatCode, eftData, printClientReceipt);
			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		if ((eftData.getDCC_CurrencyAmount() != null) && (!eftData.getDCC_CurrencyAmount().isZero())
				&& (eftData.getDCC_ConversionRate() != null) && (!eftData.getDCC_ConversionRate().isZero())) {
			printRTASDCC(eftData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			if (eftData.getTransactionType().compareTo("R") == 0) {
				printFormStart(formatCode, 3);
			} else {
				printFormStart(formatCode, 0);
			}
			try {

				printEFTHeader(formatCode, eftData);
				if (eftData.getTransactionType().compareTo("R") == 0) {
					printFormLine(formatCode, 22);
				} else {
					printFormLine(formatCode, 21);
				}

				printFormCommand(formatCode, 0);
				printFormCommand(formatCode, 0);
				printFormLine(formatCode, 25);
				printFormLine(formatCode, 26);
				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftData);
				printEFTDateTime(formatCode, eftData);

				if (eftData.getService() != null && eftData.getService().length() > 0) {
					String operator = "Operator: " + eftData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);
			try {
				printEFTHeaderDCC(formatCode, eftData, false);
				printFormLine(formatCode, 0, "", "");
				if (printClientReceipt) {
					printFormLine(formatCode, 0, "", convertPl("   Signature is correct  "));
					printFormLine(formatCode, 0, "", "");
				} else {
					printFormLine(formatCode, 0, "", "");
					printFormLine(formatCode, 0, "", convertPl(" ....................... "));
					printFormLine(formatCode, 0, "", convertPl("   Cardholder signature  "));
					printFormLine(formatCode, 0, "", "");
				}
				printEFTFooterDCC(formatCode, eftData, printClientReceipt);
			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	// It only does the same as printRTD
	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData eftData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		printRTD(eftData, printClientReceipt);
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {
		if ((eftPrintableData.getDCC_CurrencyAmount() != null) && (!eftPrintableData.getDCC_CurrencyAmount().isZero())
				&& (eftPrintableData.getDCC_ConversionRate() != null) && (!eftPrintableData.getDCC_ConversionRate().isZero())) {
			printRTADDCC(eftPrintableData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 4);

			try {
				printEFTHeader(formatCode, eftPrintableData);
				printFormLine(formatCode, 23);

				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftPrintableData);
				printEFTDateTime(formatCode, eftPrintableData);

				if (eftPrintableData.getService() != null && eftPrintableData.getService().length() > 0) {
					String operator = "Operator: " + eftPrintableData.getService();
					printFormLine(formatCode, 14, operator);
				}
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		if ((eftPrintableData.getDCC_CurrencyAmount() != null) && (!eftPrintableData.getDCC_CurrencyAmount().isZero())
				&& (eftPrintableData.getDCC_ConversionRate() != null) && (!eftPrintableData.getDCC_ConversionRate().isZero())) {
			printRTADDCC(eftPrintableData, printClientReceipt);
			return;
		}

		int formatCode = 22;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 4);
			try {

				String cahierName = TTools.strMax(convertPl(eftPrintableData.getPOSCashierName()), 7);
				printFormLine(formatCode, 0, String.valueOf(eftPrintableData.getPOSNumber()), cahierName);

				printFormCommand(formatCode, 0);
				printFormLine(formatCode, 5,
						TTools.strPadRight(String.valueOf(eftPrintableData.getPOSTransactionNumber()), 19, ' '));
				printFormLine(formatCode, 23);

				printFormCommand(formatCode, 0);
				if (printClientReceipt) {
					printFormLine(formatCode, 30);
				} else {
					printFormLine(formatCode, 29);
				}
				printFormCommand(formatCode, 0);
				printEMVFields(formatCode, eftPrintableData);
				printEFTDateTime(formatCode, eftPrintableData);
			} finally {
				printFormEnd(formatCode);
			}

		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void printRTADDCC(ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean printClientReceipt)
			throws ECardPaymentPrinterException {

		int formatCode = 3;
		try {
			// Utwórz "okno" wydruku
			// Wydruk tekstu w normalnej formie.
			printFormStart(formatCode, 0);
			try {
				printEFTHeaderDCC(formatCode, eftPrintableData, true);
				printFormLine(formatCode, 0, "", "");
				if (eftPrintableData.getMessageReceipt() != null
						&& eftPrintableData.getMessageReceipt().length() > 0) {
					for (String str : TTools.wrapWordsToStrings(eftPrintableData.getMessageReceipt(), 26)) {
						printFormLine(formatCode, 0, "", str);
					}
					printFormLine(formatCode, 0, "", "");
				}
				printEFTFooterDCC(formatCode, eftPrintableData, printClientReceipt);
			} finally {
				printFormEnd(formatCode);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	protected void printEFTDateTime(int formatCode, ICardPaymentPrinter.IEFTPrintableData eftPrintableData)
			throws EFiscalPrinterException {
		printFormCommand(formatCode, 0);
		String dateStr = String.format(
				Messages.getInstance().getString("TFiscalPrinterCombo101.Data_operacji__%1$tF_%1$tT"),
				eftPrintableData.getDateTimeTransaction());
		printFormLine(formatCode, 37, dateStr);
		printFormCommand(formatCode, 0);
	}

	protected void printEFTHeader(int formatCode, ICardPaymentPrinter.IEFTPrintableData eftData)
			throws EFiscalPrinterException {
		String casherName = TTools.strMax(convertPl(eftData.getPOSCashierName()), 7);

		printFormLine(formatCode, 0, String.valueOf(eftData.getPOSNumber()), casherName);

		printFormLine(formatCode, 2, TTools.strPadRight(String.valueOf(eftData.getTransactionNumber()), 15, ' '));

		String tid = TTools.strMax(eftData.getCardAcceptorTerminalIdentification(), 8);
		String mid = TTools.strMax(eftData.getCardAcceptorIdentificationCodeMID(), 16);

		printFormLine(formatCode, 4, tid, mid);
		printFormCommand(formatCode, 0);
		printFormLine(formatCode, 5,
				TTools.strPadRight(String.valueOf(eftData.getPOSTransactionNumber()), 19, ' '));
		printFormLine(formatCode, 8, TTools.strMax(eftData.getCardName(), 33));

		String cardNumberText = eftData.getPrimaryAccountNumber_Receipt() + "("
				+ eftData.getCardDataInputModeIndicator() + ")";
		String expAddr1_2_YR = String.format("%02d", eftData.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
		String expAddr1_2_MON = String.format("%02d", eftData.getDateExpiration().get(GregorianCalendar.MONTH) + 1);

		// Expiration date is masked when the year is 00
		if (expAddr1_2_YR.equals("00")) {
			expAddr1_2_MON = "**";
			expAddr1_2_YR = "**";
		}
		
		printFormLine(formatCode, 9, cardNumberText, expAddr1_2_YR, expAddr1_2_MON);

		printFormCommand(formatCode, 0);

		// Transaction amount is given in hundredths
		INumber amount = TNumbersFactory.createNumber(eftData.getAmountTransaction())
				.divideStd(TNumbersFactory.createNumber(100), 2);

		String s = TTools.strPadRight(amount.toStringFormatted("0.00"), 22, ' ');

		printFormLine(formatCode, (eftData.getTransactionType().equals("R")) ? 11 : 10, s);		

		if (eftData.getCashbackAmountAuthorized().isZero() == false) {
			s = TTools.strPadRight(eftData.getCashbackAmountAuthorized().toStringFormatted("0.00"), 22, ' ');
			printFormLine(formatCode, 12, s);
			s = TTools.strPadRight(eftData.getCashbackAmountAuthorized().add(amount).toStringFormatted("0.00"), 22,
					' ');
			printFormLine(formatCode, 57, "PLN", s);
		}

		if ((eftData.getReferenceCode() != null) && (eftData.getReferenceCode().length() > 0)) {
			printFormLine(formatCode, 14, "Kod ref.: " + eftData.getReferenceCode());
		}

		if (eftData.getApprovalCode().length() > 0) {

			printFormLine(formatCode, 17, TTools.strMax(eftData.getApprovalCode(), 16));
		}

		printFormCommand(formatCode, 0);
	}

	protected void printEFTHeaderDCC(int slipNumber, ICardPaymentPrinter.IEFTPrintableData eftData, boolean isVoid) throws EFiscalPrinterException{

		printFormLine(slipNumber, 0, "", prepareLine("POS ID:", String.valueOf(eftData.getPOSNumber())));
		printFormLine(slipNumber, 0, "", prepareLine("Cashier:", convertPl(eftData.getPOSCashierName())));

		printFormLine(slipNumber, 0, "", prepareLine("Slip number:", String.valueOf(eftData.getTransactionNumber())));
		printFormLine(slipNumber, 0, "", prepareLine("Tran. number:", String.valueOf(eftData.getPOSTransactionNumber())));

		printFormLine(slipNumber, 0, "", prepareLine("TID:",  eftData.getCardAcceptorTerminalIdentification()));
		printFormLine(slipNumber, 0, "", prepareLine("MID:",  eftData.getCardAcceptorIdentificationCodeMID()));

		printFormLine(slipNumber, 0, "", prepareLine("Card:", TTools.strMax(eftData.getCardName(), 26)));

		//- Rok "00" oznacza nieznaną datę ważności.
		String validYear = String.format("%02d", eftData.getDateExpiration().get(Calendar.YEAR) % 100);
		String validMonth = String.format("%02d", eftData.getDateExpiration().get(Calendar.MONTH) + 1);
		if (validYear.equals("00")) {
			validMonth = "**";
			validYear = "**";
		}
		printFormLine(slipNumber, 0, "", prepareLine("Valid to:", String.format("%s/%s", validMonth, validYear)));

		printFormLine(slipNumber, 0, "", prepareLine("", eftData.getPrimaryAccountNumber_Receipt() + " (" + eftData.getCardDataInputModeIndicator() + ")"));


		printFormLine(slipNumber, 0, "", "");

		if (isVoid) {
			printFormLine(slipNumber, 0, "", convertPl("    TRANSACTION VOIDED    "));
		}else{
			if(eftData.getTransactionType().compareTo("R") == 0) {
				printFormLine(slipNumber, 0, "", convertPl("          REFUND          "));
			}else{
				printFormLine(slipNumber, 0, "", convertPl("           SALE           "));
			}
		}
		INumber numAmount = TNumbersFactory.createNumber(eftData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
		if(eftData.getTransactionType().equals("R")==false){
			printFormLine(slipNumber, 0, "", prepareLine("Transaction Amount:",""));
			printFormLine(slipNumber, 0, "", prepareLine("",numAmount.toStringFormatted("0.00")+" PLN" ));
		}else{
			printFormLine(slipNumber, 0, "", prepareLine("Refund:", numAmount.toStringFormatted("0.00")+" PLN"));
		}
		if(eftData.getCashbackAmountAuthorized().isZero() == false){
			printFormLine(slipNumber, 0, "", prepareLine("Cashback:", eftData.getCashbackAmountAuthorized().toStringFormatted("0.00")));
		}
		printFormLine(slipNumber, 0, "", prepareLine("Exchange Rate*:",""));
		printFormLine(slipNumber, 0, "", prepareLine(" 1PLN = ",eftData.getDCC_ConversionRate().toStringFormatted("0.0000")+" "+eftData.getDCC_CurrencyShortcut() ));
		if(eftData.getDCC_ConversionCommision().isZero() == false){
			printFormLine(slipNumber, 0, "", prepareLine("Commision:", eftData.getDCC_ConversionCommision().toStringFormatted("0.00")));
		}
		printFormLine(slipNumber, 0, "", prepareLine("Fee/Mark-Up:", eftData.getDCC_ConversionMarkUp()+ "%"));

		printFormLine(slipNumber, 0, "", "");
		printFormLine(slipNumber, 0, "", convertPl("      Final amount in     "));
		printFormLine(slipNumber, 0, "", convertPl("   transaction currency   "));
		printFormLine(slipNumber, 0, "", convertPl(
			TTools.strCenter(
				eftData.getDCC_CurrencyAmount().toStringFormatted("0.00")
				+" "+eftData.getDCC_CurrencyShortcut()
			,26 , ' ')
		));

		printFormLine(slipNumber, 0, "", "");
		if(eftData.getDCC_Service()!=null && eftData.getDCC_Service().length()>0){
			printFormLine(slipNumber, 0, "", prepareLine("* This currency conversion",""));
			printFormLine(slipNumber, 0, "", prepareLine("    and exchange rate is  ",""));
			printFormLine(slipNumber, 0, "", prepareLine("         provided by:     ",""));
			for (String s:  TTools.wrapWordsToStrings(convertPl(eftData.getDCC_Service()), 26) ) {
				printFormLine(slipNumber, 0, "", prepareLine("", TTools.strCenter(s, 26, ' ') ));
			}
		}

		if(isVoid==false){
			printFormLine(slipNumber, 0, "", "");
			String sData = new String();
			if(eftData.getDCC_Statement()!=null && eftData.getDCC_Statement().length()>0){
				sData = eftData.getDCC_Statement().replace("\\n", "\n");
			}else{
				sData = "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
			}
			for (String s : TTools.wrapWordsToStrings(sData, 26)) {
				printFormLine(slipNumber, 0, "",  s);
			}
			printFormLine(slipNumber, 0, "", "");
			printFormLine(slipNumber, 0, "", convertPl(" Please charge my account "));
		}

	}
	protected void printEFTFooterDCC(int slipNumber, ICardPaymentPrinter.IEFTPrintableData eftData, boolean copyForCustomer)  throws EFiscalPrinterException {

		if (eftData.getEMV_AID().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("AID:", eftData.getEMV_AID()));
		}
		if (eftData.getEMV_TC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("TC:", eftData.getEMV_TC()));
		}
		if (eftData.getEMV_ATC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("ATC:", eftData.getEMV_ATC()));
		}
		if (eftData.getEMV_AAC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("AAC:", eftData.getEMV_AAC()));
		}
		if (eftData.getEMV_ARQC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("ARQC:", eftData.getEMV_ARQC()));
		}

		if(eftData.getApprovalCode().length() > 0){
			printFormLine(slipNumber, 0, "", prepareLine("Auth. code:", eftData.getApprovalCode()));
		}
		printFormLine(slipNumber, 0, "", prepareLine("Date:", String.format("%1$tF %1$tT", eftData.getDateTimeTransaction())));
		if (copyForCustomer) {
			printFormLine(slipNumber, 0, "", convertPl("     CARDHOLDER COPY      "));
		} else {
			printFormLine(slipNumber, 0, "", convertPl("         ORIGINAL         "));
		}
		printFormLine(slipNumber, 0, "", "");
		printFormLine(slipNumber, 0, "", convertPl("   Please retain receipt  "));

	}

	protected void printEMVFields(int slipNumber, ICardPaymentPrinter.IEFTPrintableData eftData) throws EFiscalPrinterException {

		if (eftData.getEMV_AID().length() != 0) {
			printFormLine(slipNumber, 36, TTools.strMax(eftData.getEMV_AID(), 33));
		}
		if (eftData.getEMV_TC().length() != 0) {
			printFormLine(slipNumber, 37, TTools.strMax(eftData.getEMV_TC(), 35));
		}
		if (eftData.getEMV_AAC().length() != 0) {
			printFormLine(slipNumber, 38, TTools.strMax(eftData.getEMV_AAC(), 35));
		}
		if (eftData.getEMV_ATC().length() != 0) {
			printFormLine(slipNumber, 40, TTools.strMax(eftData.getEMV_ATC(), 35));
		}
		if (eftData.getEMV_ARQC().length() != 0) {
			printFormLine(slipNumber, 41, TTools.strMax(eftData.getEMV_ARQC(), 35));
		}
	}
	private String prepareLine(String name, String value){
		String finalNameVal;
		int fLen = 26; //- szerokość drukowania tych linijek.
		if (value.length() > fLen) {
			finalNameVal = TTools.strMax(value, fLen);
		} else {
			finalNameVal = TTools.strMinMax(name, fLen - value.length(), fLen - value.length(), ' ');
			finalNameVal += value;
		}
		return convertPl(finalNameVal);
	}

	@Override
	public void printBill(IBillPrintableData data, boolean last) throws EPrepaidPrinterException {

		if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
			return;
		}

		int slipNumber = 22;
		String s;

		try {
			printFormStart(slipNumber, 1);
			try {
				printFormLine(slipNumber, 0, String.valueOf(data.getPOSNumber()), TTools.strMax(convertPl(data.getCashierName()), 7));

				printFormLine(slipNumber, 2, TTools.strMax(data.getHashCode(), 15));
				if (data.getHashCode().length() > 15) {
					printFormLine(slipNumber, 2, data.getHashCode().substring(15));
				}

				if (data.getTID().length() != 0) {
					printFormLine(slipNumber, 3, TTools.strMax(data.getTID(), 8), TTools.strMax(data.getUID(), 16));
				}

				printFormCommand(slipNumber, 0);

				printFormLine(slipNumber, 0x05, TTools.strMax(convertPl(data.getProductName()), 19));
				printFormLine(slipNumber, 0x06, TTools.strMax(convertPl(data.getBillerName()), 35));

				if (data.getDateInvoicePayment() != null) {
					printFormLine(slipNumber, 37, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Termin_platn_%-21tF"), data.getDateInvoicePayment())));
				}

				printFormCommand(slipNumber, 0);

				s = String.format("%22s", data.getValOriginalAmount().toStringFormatted("0.00"));
				printFormLine(slipNumber, 10, s);
				if (data.getValCommission().isZero() == false) {
					s = String.format("%18s", data.getValCommission().toStringFormatted("0.00"));
					printFormLine(slipNumber, 15, s);
				}
				if (data.getValInterest().isZero() == false) {
					s = String.format("%18s", data.getValInterest().toStringFormatted(Messages.getInstance().getString("TFiscalPrinterCombo101.(odsetki)_0.00")));
					printFormLine(slipNumber, 15, s);
				}
				s = String.format("%18s", data.getValTotal().toStringFormatted("0.00"));
				printFormLine(slipNumber, 16, s);

				printFormCommand(slipNumber, 0);

				if (TTools.strContainsAnyChar(data.getProductBarcode(), TTools.LETTERS)) {
					if (data.getProductBarcode().length() <= 15) {
						printFormBarcode(slipNumber, data.getProductBarcode());
					} else {
						printFormLine(slipNumber, 37, TTools.strMax(data.getProductBarcode(), 35));
					}
				} else {
					if (data.getProductBarcode().length() <= 30) {
						printFormBarcode(slipNumber, data.getProductBarcode());
					} else {
						printFormLine(slipNumber, 37, TTools.strMax(data.getProductBarcode(), 35));
					}
				}

				printFormCommand(slipNumber, 0);

				printFormLine(slipNumber, last ? 30 : 29);

				printFormCommand(slipNumber, 0);
				printFormCommand(slipNumber, 1);

				printInstructions(data.getMarketingNotices());

				printFormCommand(slipNumber, 0);

			} finally {
				printFormEnd(slipNumber);
			}
		} catch (EFiscalPrinterException efpe) {
			throw new EPrepaidPrinterException(efpe.getMessage(), efpe);
		}
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData prepaid, boolean last) throws EPrepaidPrinterException {

		int slipNumber = 22;

		try {
			printFormStart(slipNumber, 2);
			try {

				if (last == false && prepaid.getCode().length() != 0) {
					TParamOut out = new TParamOut("bc", prepaid.getCode());
					sendAndReceive(new TPacketOut("ftrcfg", out));
				}

				StringBuilder buf = new StringBuilder();

				buf.append("\n");
				buf.append(Messages.getInstance().getString("TFiscalPrinterCombo101.$cPOTWIERDZENIE_DOLADOWANIA"));
				buf.append(String.format("$c%s NR:\n", last ? Messages.getInstance().getString("TFiscalPrinterCombo101.KOPIA") : Messages.getInstance().getString("TFiscalPrinterCombo101.ORYGINAL")));
				buf.append("$c" + TTools.strMax(prepaid.getHashCode(), 33) + "\n");
				buf.append(" \n");

				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Kasa__%27d"), prepaid.getPOSNumber()));
				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Kasjer%27s"), TTools.strMax(convertPl(prepaid.getCashierName()), 27)));

				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Data_trans.___%1$tF_%1$tT"), prepaid.getDateTimeCurrent()));
				if (prepaid.getDateTimeExpiration() != null) {
					buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Data_waznosci_%tF"), prepaid.getDateTimeExpiration()));
				}

				if (prepaid.getTID().length() != 0) {
					buf.append(String.format("TID: %29s\n", TTools.strMax(prepaid.getTID(), 29)));
				}
				if (prepaid.getSerialNo().length() != 0) {
					buf.append(String.format("SN:  %29s\n", TTools.strMax(prepaid.getSerialNo(), 29)));
				}

				if (prepaid.getProductName().length() != 0) {
					buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Tytulem_%25s"), TTools.strMax(convertPl(prepaid.getProductName()), 25)));
				}

				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_PLN_%21s"), prepaid.getValue().toStringFormatted("0.00")));

				if (prepaid.getCode().length() != 0) {
					if (prepaid.getCode().length() > 25) {
						buf.append("$cTELEKOD:\n");
						for (String s : TTools.split(prepaid.getCode(), 25)) {
							buf.append(String.format("$c%s\n", s));
						}
					} else {
						buf.append(String.format("\nTELEKOD: %25s", TTools.strPadRight(TTools.strMax(prepaid.getCode(), 25), 25, ' ')));
					}
				}

				buf.append("$l");
				buf.append(prepaid.getInstructions());

				printInstructions(buf.toString());

			} finally {
				printFormEnd(slipNumber);
			}
		} catch (EFiscalPrinterException efpe) {
			throw new EPrepaidPrinterException(efpe.getMessage(), efpe);
		}
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon pmtCoupon, String hashCode) throws ECouponsException {

		int slipNumber = 42;

		String dateFrom = "-";
		String dateTo = "-";

		try {
			printFormStart(slipNumber, 2);

			TParamOut out = new TParamOut("bc", pmtCoupon.getBarcode());
			sendAndReceive(new TPacketOut("ftrcfg", out));

			if (pmtCoupon.getValidFrom() != null) {
				dateFrom = pmtCoupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
			}
			if (pmtCoupon.getValidTo() != null) {
				dateTo = pmtCoupon.getValidTo().toStringFormatted("dd-MM-yyyy");
			}

			printFormLine(slipNumber, 0x03, convertPl(Messages.getInstance().getString("TFiscalPrinterCombo101.wazny_od_") + dateFrom + Messages.getInstance().getString("TFiscalPrinterCombo101._do_") + dateTo));

			printFormLine(slipNumber, 0x08, "", hashCode);

			if (pmtCoupon.getDescription() != null && pmtCoupon.getDescription().length() > 0) {
				printFormLine(slipNumber, 0x0A, convertPl(TTools.strMax(pmtCoupon.getDescription().replaceAll("\n", " "), 35)));
			}

			if (pmtCoupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
				printFormLine(slipNumber, 0x23, pmtCoupon.getAmount().toStringFormatted("0.00") + " %");
			} else {
				printFormLine(slipNumber, 0x23, pmtCoupon.getAmount().toStringFormatted("0.00") + ((pmtCoupon.getCurrencyCode() != null && pmtCoupon.getCurrencyCode().length() > 0) ? (" " + pmtCoupon.getCurrencyCode()) : " PLN"));
			}

			printFormEnd(slipNumber);
		} catch (EFiscalPrinterException efpe) {
			throw new ECouponsException(efpe.getMessage(), efpe, false);
		}
	}

	@Override
	public boolean isCouponPrinterAvailable() {
		return true;
	}

	protected void printFormStart(int slipNumber, int slipType) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outFH = new TParamOut("fh", slipType);
		sendAndReceive(new TPacketOut("formstart", outFN, outFH));
	}

	protected void printFormLine(int slipNumber, int slipString, String... printLines) throws EFiscalPrinterException {
		StringBuilder buf = new StringBuilder();
		for (String line : printLines) {
			if (line.length() != 0) {
				buf.append(line);
			} else {
				buf.append(" ");
			}
			buf.append("\n");
		}
		if (buf.toString().endsWith("\n")) {
			buf.deleteCharAt(buf.length() - 1);
		}

		TParamOut outS1 = new TParamOut("s1", buf.toString());
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outFL = new TParamOut("fl", slipString);
		if (printLines.length == 0) {
			sendAndReceive(new TPacketOut("formline", outFN, outFL));
		} else {
			sendAndReceive(new TPacketOut("formline", outS1, outFN, outFL));
		}
	}

	protected void printFormCommand(int slipNumber, int slipCommand) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outCM = new TParamOut("cm", slipCommand);
		sendAndReceive(new TPacketOut("formcmd", outFN, outCM));
	}

	protected void printFormBarcode(int slipNumber, String barCode) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outBC = new TParamOut("bc", barCode);
		sendAndReceive(new TPacketOut("formbarcode", outFN, outBC));
	}

	protected void printFormEnd(int slipNumber) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		sendAndReceive(new TPacketOut("formend", outFN));
	}

	protected void printInstructions(String instructions) throws EFiscalPrinterException {
		int formSlipNumber = 22;
		int formTextWidth = 35;

		String[] notices = TTools.strSplit(convertPl(instructions).replace("$n", "\n").replace("$l", "\n$l\n"), "\n");
		String s = "";
		for (String n : notices) {
			if (n.contains("$d") == false) {
				s += n + "\n";
			}
		}

		notices = TTools.wrapWordsToStrings(s, formTextWidth);
		if (notices.length == 0) {
			return;
		}

		for (String notice : notices) {
			printFormLine(formSlipNumber, 37, convertPrepaidInstrLine(notice, formTextWidth));
		}
	}

	@Override
	public void displayMessage(String message, boolean blink) throws EFiscalPrinterException {
		return;
	}

	@Override
	protected String convertPl(String s) {
		return TTools.convertPl(s, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS).replaceAll("[^\\x00-\\xFF]", "");
	}

	@Override
	protected void setPrinterRTC(GregorianCalendar cal) throws EFiscalPrinterException {
		IDateTime dt = TDateTimeFactory.createDateTime(cal);
		sendAndReceive(new TPacketOut("rtcset", new TParamOut("da", dt, false)));
	}

	protected void readVatRates() throws EFiscalPrinterException {
		TPacketIn packetIn = sendAndReceive(new TPacketOut("vatget"));
		this.vatRates[0] = packetIn.getParam("va").getValNumber("va");
		this.vatRates[1] = packetIn.getParam("vb").getValNumber("vb");
		this.vatRates[2] = packetIn.getParam("vc").getValNumber("vc");
		this.vatRates[3] = packetIn.getParam("vd").getValNumber("vd");
		this.vatRates[4] = packetIn.getParam("ve").getValNumber("ve");
		this.vatRates[5] = packetIn.getParam("vf").getValNumber("vf");
		this.vatRates[6] = packetIn.getParam("vg").getValNumber("vg");
	}

	protected INumber readReceiptTotalizer(IFPVatRate vatRate) throws ArithmeticException, EFiscalPrinterException {
		INumber result;
		TPacketIn packetIn = sendAndReceive(new TPacketOut("strns"));
		switch (vatIndex(vatRate)) {
			case 0:
				result = packetIn.getParam("pa").getValNumber("pa").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 1:
				result = packetIn.getParam("pb").getValNumber("pb").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 2:
				result = packetIn.getParam("pc").getValNumber("pc").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 3:
				result = packetIn.getParam("pd").getValNumber("pd").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 4:
				result = packetIn.getParam("pe").getValNumber("pe").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 5:
				result = packetIn.getParam("pf").getValNumber("pf").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 6:
				result = packetIn.getParam("pg").getValNumber("pg").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			default:
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}
		return result;
	}

	@Override
	protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
		return (char) ((vatIndex(vatRate) + 'A'));
	}

    //------------------------------------------------------------

    protected int vatIndex(IFPVatRate vatRate)
            throws EFiscalPrinterException {
        if (vatRates[0] == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Lista_stawek_VAT_nie_zostala_sciagnieta_z_drukarki"));
        }
        for (int i = 0; i < vatRates.length; i++) {
            if (vatRate.isTaxFree()
                    && vatRates[i].equals(TNumbersFactory.createNumber(100))) {
                return i;
            } else if (!vatRate.isTaxFree()
                    && vatRate.getValue().equals(vatRates[i])) {
                return i;
            }
        }
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Niezdefiniowana_stawka_VAT"));
    }

    protected TPacketIn sendAndReceive(TPacketOut packetOut)
            throws EFiscalPrinterException {
        return sendAndReceive(packetOut, 5000);
    }

    protected TPacketIn sendAndReceive(TPacketOut packetOut, int timeout)
            throws EFiscalPrinterException {
        openConnection();

        int previousTimeout = port.getTimeout();
        port.setTimeout(timeout);
        try {
            int trials = 0;
            do {
                try {
                    debugIt("PC:", packetOut.toString(), 0);
                    port.write(packetOut.toBytes(), true);

                    StringBuilder sb = new StringBuilder();
                    byte c;
                    do {
                        c = port.get();
                        if (port.bytesReceived() == 0) {
                            debugIt("DF:", sb.toString(), 0);
                            debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);

                            if (!checkStatus()) {
                                throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                            }
                            return new TPacketIn();
                        }
                        if (c == 0x02) {
                            sb.setLength(0);
                        }
                        sb.append((char) c);
                    } while (c != 0x03);

                    return new TPacketIn(TTools.strLSBBytes(sb.toString()));
                } catch (ELowLevelError e) {
                    trials++;
                    if (trials >= 3) {
                        throw new EFiscalPrinterException(
                                Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"),
                                e.getDescription(),
                                e);
                    }
                }
            } while (true);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (EHighLevelError e) {
            if (e.getNo() == 2506 || e.getNo() == 2062) {
                sendAndReceive(new TPacketOut("prncancel"));
            }
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"),
                    e.getDescription(),
                    e);
        } finally {
            port.setTimeout(previousTimeout);
        }
    }

    protected TPacketIn sendAndReceiveDailyReport(TPacketOut packetOut, int timeout)
            throws EFiscalPrinterException {
        openConnection();

        int previousTimeout = port.getTimeout();
        port.setTimeout(timeout);
        try {
            int trials = 0;
            do {
                try {
                    debugIt("PC:", packetOut.toString(), 0);
                    port.write(packetOut.toBytes(), true);

                    StringBuilder sb = new StringBuilder();
                    byte c;
                    do {
                        c = port.get();
                        if (port.bytesReceived() == 0) {

                            TPacketIn packetInStatus = sendAndReceiveStatus("sdev");

                            if (packetInStatus.getParam("ds").getValNumber("ds").asInt() == 0
                                    && packetInStatus.getParam("qe").getValBool("qe") == false) {
                                while (packetInStatus.getParam("ds").getValNumber("ds").asInt() == 0
                                        && packetInStatus.getParam("qe").getValBool("qe") == false) {
                                    debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_zajeta,_wydluzono_czas_oczekiwania_o_5_sekund"), 0);
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    packetInStatus = sendAndReceiveStatus("sdev");
                                }
                                return null;
                            } else {

                                checkStatus();

                                debugIt("DF:", sb.toString(), 0);
                                debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);
                                throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                            }
                        }
                        if (c == 0x02) {
                            sb.setLength(0);
                        }
                        sb.append((char) c);
                    } while (c != 0x03);

                    return new TPacketIn(TTools.strLSBBytes(sb.toString()));
                } catch (ELowLevelError e) {
                    trials++;
                    if (trials >= 3) {
                        throw new EFiscalPrinterException(
                                Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"),
                                e.getDescription(),
                                e);
                    }
                }
            } while (true);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (EHighLevelError e) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"),
                    e.getDescription(),
                    e);
        } finally {
            port.setTimeout(previousTimeout);
        }
    }

    private TPacketIn sendAndReceiveStatus(String command)
            throws EFiscalPrinterException {
        StringBuilder sb = new StringBuilder();
        try {
            TPacketOut packetOut = new TPacketOut("!" + command);
            debugIt("PC:", packetOut.toString(), 0);
            port.write(packetOut.toBytes(), true);

            byte c;
            do {
                c = port.get();
                if (port.bytesReceived() == 0) {
                    debugIt("DF:", sb.toString(), 0);
                    debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);
                    throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
                }
                if (c == 0x02) {
                    sb.setLength(0);
                }
                sb.append((char) c);
            } while (c != 0x03);

            return new TPacketIn(TTools.strLSBBytes(sb.toString()));
        } catch (ELowLevelError e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_komunikacji_z_drukarka"), e);
        } catch (EHighLevelError e) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"),
                    e.getDescription(),
                    e);
        }
    }

    private boolean checkStatus()
            throws EFiscalPrinterException {
        boolean wasBlocked = false;

        do {
            boolean isBlocked = false;

            TPacketIn pIn = sendAndReceiveStatus("sdev");
            TPacketIn pInPrn = sendAndReceiveStatus("sprn");

            if (pIn.getParam("ds").getValNumber("ds").asInt() == 3) {

                String msg = null;
                switch (pInPrn.getParam("pr").getValNumber("pr").asInt()) {
                    case 0:
                        break;

                    case 1:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Podniesiona_dzwignia");
                        isBlocked = true;
                        break;

                    case 2:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_dostepu_do_mechanizmu_-_drukowanie_anulowane!");
                        break;

                    case 3:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Podniesiona_pokrywa");
                        isBlocked = true;
                        break;

                    case 4:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Zabraklo_papieru_-_kopia");
                        isBlocked = true;
                        break;

                    case 5:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Zabraklo_papieru_-_oryginal");
                        isBlocked = true;
                        break;

                    case 6:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Nieodpowiednia_temperatura_lub_zasilanie_-_drukowanie_anulowane!");
                        break;

                    case 7:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Chwilowy_zanik_zasilania_-_drukowanie_anulowane!");
                        break;

                    case 8:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_obcinacza_-_drukowanie_anulowane!");
                        break;

                    case 9:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zasilacza_-_drukowanie_anulowane!");
                        break;

                    case 10:
                        msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Podniesiona_pokrywa_przy_obcinaniu");
                        isBlocked = true;
                        break;
                }
                if (msg != null && isBlocked && !cfgSCOMode) {
                    debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterCombo101.(okienko_ODBLOKUJ_DRUKARKE)_") + msg, 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterCombo101.Odblokuj_drukarke_") + msg);
                    TTools.sleep(500);
                } else if (msg != null) {
                    throw new EFiscalPrinterException(msg);
                }
            } else if (pIn.getParam("ds").getValNumber("ds").asInt() == 1) {
                String msg = Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_w_menu");

                debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterCombo101.(okienko_ODBLOKUJ_DRUKARKE)_") + msg, 0);
                errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterCombo101.Odblokuj_drukarke_") + msg);
                TTools.sleep(500);
                isBlocked = true;
                if (cfgSCOMode) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Odblokuj_drukarke_") + msg);
                }
            } else {
                break;
            }
            wasBlocked = isBlocked;
        } while (true);
        return wasBlocked;
    }

    @Override
    public void freePrinter(boolean closeConn, boolean forceOpen, String generalMsg)
            throws ECardPaymentPrinterException {
        if (closeConn) {
            closeConnection();
        }
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String customerNum, String customerNip, IShopInfo shopInfo, String number, String regNum, IDateTime date, String customerName, String customerSurname, String customerAddress, String customerNipX, String city, String nip)
            throws EFiscalPrinterException {

        String customerDescr = formatVatCustomerName(customerName, customerSurname, customerAddress, 40);

        TParamOut paramNumbr = new TParamOut("nb", convertPl(TTools.strMax(number, 15)));
        TParamOut paramNip = new TParamOut("ni", convertPl(TTools.strMax(customerNipX, 15)));
        TParamOut paramName = new TParamOut("na", customerDescr);
        TParamOut paramDate = new TParamOut("pd", date, true);
        TParamOut paramNumer = new TParamOut("pt", convertPl(TTools.strMax(regNum, 20)));
        TParamOut paramCity = new TParamOut("sc", convertPl(TTools.strMax(city, 26)));
        TParamOut paramNam = new TParamOut("ss", convertPl(TTools.strMax(formatCashierName(operator), 26)));
        TParamOut paramSygnature = new TParamOut("ps", cfgIsVatInvoiceSignature);

        sendAndReceive(
                new TPacketOut("trfvinit", paramNumbr, paramNip, paramName,
                        paramDate, paramNumer, paramCity, paramNam, paramSygnature));

        openedReceiptId = new TCombo101TransactionId("", 0);
        return openedReceiptId;
    }

    private String formatVatCustomerName(String customerName, String customerSurname, String customerAddress, int width) {
        String str = "!";
        String nameStr = "!";
        try {
            str = customerSurname + ", " + customerAddress;
            String[] strs = TTools.wrapWordsToStrings(str, width);
            switch (strs.length) {
                case 0:
                    str = "";
                    break;
                case 1:
                    str = strs[0];
                    break;
                default:
                    str = strs[0] + "\n" + strs[1];
                    break;
            }

            nameStr = customerName;
            String[] nameStrs = TTools.wrapWordsToStrings(nameStr, width);
            // gdy adres zajmuje dwie linie, nazwa dostaje tylko jedną
            if (strs.length > 1) {
                nameStr = nameStrs[0];
            } else {
                switch (nameStrs.length) {
                    case 0:
                        nameStr = "";
                        break;
                    case 1:
                        nameStr = nameStrs[0];
                        break;
                    default:
                        nameStr = nameStrs[0] + "\n" + nameStrs[1];
                        break;
                }
            }
        } catch (Throwable e) {
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_formatowania_danych_odbiorcy") + customerName + ", " + customerSurname + ", " + customerAddress + "\"", e);
        }
        return convertPl(nameStr + "\n" + str);
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String extID, String name, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount itemDiscount, String[] attributes, String discountTypeSymbol)
            throws EFiscalPrinterException {
        INumber value = calculateItemValue(quantity, price, itemDiscount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
        // cena jednostkowa z uwzględnionym rabatem
        INumber price2 = value.divideStd(quantity, 2);

        TCombo101TransactionId ci = (TCombo101TransactionId) transactionId;
        ci.totalFV = ci.totalFV.add(value);

        printRecItem(transactionId, extID, name, vatRate, quantity, price2, new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal()), new String[0], "", false);
    }

    /**
     * Zakończenie wydruku faktury.
     *
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId transactionId, INumber paidValue, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfo)
            throws EFiscalPrinterException {
        throwBadReceiptId(transactionId);

        try {
            TParamOut totalAmount = new TParamOut("to", TTools.num2Int(((TCombo101TransactionId) transactionId).totalFV, 2));
            TParamOut fvMode = new TParamOut("fe", true);
            sendAndReceive(new TPacketOut("trend", totalAmount, fvMode), 20000);
        } catch (EFiscalPrinterException e) {
            sendAndReceive(new TPacketOut("prncancel"));
            throw e;
        }
        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Zakonczono_poprawnie"), 0);

        openedReceiptId = null;
    }

    /**
     * Rabat do pozycji paragonu.
     *
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionIdReceived, IFPItemDiscount[] itemDiscounts, boolean showRegisterBefore, boolean showRegisterAfter)
            throws EFiscalPrinterException {
        if (showRegisterBefore) {
            sendAndReceive(new TPacketOut("showsubtotal"));
        }

        HashMap<Integer, TFPItemDiscount> hm = new HashMap<>();

        for (IFPItemDiscount itemDiscount : itemDiscounts) {
            if (itemDiscount.getValue().isZero()) {
                continue;
            }
            if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
                TParamOut packageID = new TParamOut("vt", vatIndex(itemDiscount.getVatRate()));
                TParamOut sign = new TParamOut("rd", (itemDiscount.getValue().isNegative() ? false : true));    // dla rabatów
                TParamOut quantity = new TParamOut("rw", TTools.num2Int(itemDiscount.getValue().abs(), 2));
                TParamOut description = new TParamOut("na", convertPl(TTools.strMax(TTools.strJoinWords(itemDiscount.getDescription(), itemDiscount.getName()), 25)));

                sendAndReceive(new TPacketOut("trdiscntvat", packageID, sign, quantity, description));
            } else {
                int vatIndex = vatIndex(itemDiscount.getVatRate());
                TFPItemDiscount itemMerge = hm.get(vatIndex);
                TFPItemDiscount itemDiscountMerge = null;

                if (itemMerge != null) {
                    INumber valueMerge = itemMerge.getValue().add(itemDiscount.getValue());
                    itemDiscountMerge = new TFPItemDiscount("", "", valueMerge, itemDiscount.getVatRate());
                } else {
                    itemDiscountMerge = new TFPItemDiscount("", "", itemDiscount.getValue(), itemDiscount.getVatRate());
                }
                // Dodajemy rabaty do mapy (hm) w celu scalenia rabatów o tej samej stawce
                hm.put(vatIndex, itemDiscountMerge);
            }

            TCombo101TransactionId ci = (TCombo101TransactionId) openedReceiptId;
            ci.total = ci.total.subtract(itemDiscount.getValue());
            ci.totalDiscount = ci.totalDiscount.add(itemDiscount.getValue());
        }
        if (!cfgPrintLineDiscountMode.equals("SEPARATE")) {
            // Iteruje przez mape rabatów zgrupowanych wg stawek podatku VAT
            Set<Integer> set = hm.keySet();
            for (Integer key : set) {
                String name = "";
                if (hm.size() > 1) {
                    name = "w stawce " + hm.get(key).getVatRate().getValue().toStringFormatted("0") + "%";
                }
                TParamOut packedID = new TParamOut("vt", key.intValue());
                TParamOut sign = new TParamOut("rd", (hm.get(key).getValue().isNegative() ? false : true));    // dla rabatów
                TParamOut quantity = new TParamOut("rw", TTools.num2Int(hm.get(key).getValue().abs(), 2));
                TParamOut description = new TParamOut("na", convertPl(TTools.strMax(name, 25)));

                sendAndReceive(new TPacketOut("trdiscntvat", packedID, sign, quantity, description));
            }
        }

        if (showRegisterAfter) {
            sendAndReceive(new TPacketOut("showsubtotal"));
        }
    }

    @Override
    public boolean checkRecItem(String itemName, IFPVatRate btw)
            throws EFiscalPrinterException {
        try {
            vatIndex(btw);
        } catch (EFiscalPrinterException ex) {
            return false;
        }

        ArrayList<TParamOut> params = new ArrayList<>();

        String name = formatItemName(itemName, btw, 1, 40, ' ');
        params.add(new TParamOut("na", name));
        params.add(new TParamOut("vt", vatIndex(btw)));

        TParamOut[] pp = params.toArray(new TParamOut[params.size()]);
        TPacketIn pIn = sendAndReceive(new TPacketOut("dbchkplu", pp));

        // jeśli rekord nie jest zablokowany, to OK, jeśli jest, to FAIL
        if (pIn.getParam("bl").getValBool("bl")) {
            return false;
        }
        return true;
    }

  @Override
  public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data,
          ICardPaymentPrinter.REPORT_MODE reportMode)
          throws ECardPaymentPrinterException {

    // The same preset must be passed to start, every line and end of one form.
    final int preset = 3;

    try {
      printFormStart(preset, 0);
      // printFormEnd runs in finally, so a form that was started is closed even when a line fails.
      // Only after that does the error reach the catch below.
      try {
        printFormCommand(preset, 0);
        printFormLine(preset, 0, "", convertPl("     ZAMKNI\u0118CIE DNIA      "));
        printFormLine(preset, 0, "", "    " + data.getDate().toStringFormatted("dd.MM.yyyy HH:mm"));
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", "od rach.: " + data.getReceiptBegin());
        printFormLine(preset, 0, "", "do rach.: " + data.getReceiptEnd());
        printFormLine(preset, 0, "", "TID: " + data.getTID());
        printFormLine(preset, 0, "", "MID: " + data.getMID());
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", convertPl("            ilo\u015b\u0107   kwota"));
        // The count is padded to 3 columns and the amount to 8. Longer values widen the row
        // instead of being cut.
        printFormLine(preset, 0, "", convertPl("Sprzeda\u017c     ") + TTools.strPadRight(Integer.toString(data.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", convertPl("Sprzeda\u017c anul") + TTools.strPadRight(Integer.toString(data.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "Zwrot        " + TTools.strPadRight(Integer.toString(data.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "Zwrot anul.  " + TTools.strPadRight(Integer.toString(data.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "--------------------------");
        printFormLine(preset, 0, "", "Razem        " + TTools.strPadRight(Integer.toString(data.getTotalNumber()), 3, ' ') + " " + TTools.strPadRight(data.getTotalAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", convertPl("Wyp\u0142ata got. ") + TTools.strPadRight(Integer.toString(data.getCashBackNumber()), 3, ' ') + " " + TTools.strPadRight(data.getCashBackAmount().toStringFormatted("0.00"), 8, ' '));
        printFormLine(preset, 0, "", "");
        // The transaction block opens unless the report is SIMPLIFIED with the flag off.
        // SIMPLIFIED with the flag on, and UNKNOWN with the flag off, enter the block, but no
        // detail branch matches. Those cases print only the header and the closing separator.
        if (cfgPrintTransactionsOnSPReport || reportMode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
          printFormLine(preset, 0, "", "--------TRANSAKCJE--------");
          for (TCardPaymentDailyReportData.TDailyReportTransaction transaction : data.getTransactions()) {
            String transactionType;
            switch (transaction.getType()) {
              case SALE:
                transactionType = "S";
                break;
              case SALE_CANCEL:
                transactionType = "SC";
                break;
              case REFUND:
                transactionType = "R";
                break;
              case REFUND_CANCEL:
                transactionType = "RC";
                break;
              default:
                transactionType = "UN";
                break;
            }
            // EXTENDED, or UNKNOWN with the flag on, prints 3 or 4 lines per transaction followed
            // by a blank line. NORMAL prints one compact line.
            if (reportMode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (reportMode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport)) {
              // Every detail line is cut to 26 characters, the form width, so long values are
              // truncated, not wrapped.
              printFormLine(preset, 0, "", TTools.strMax(String.format("%-2s %7s  %14s", transactionType, transaction.getTransactionNumber(), transaction.getDate().toStringFormatted("HH:mm dd.MM.yy")), 26));
              printFormLine(preset, 0, "", TTools.strMax(String.format("%16s %9s", TTools.strMax(transaction.getCardNumber(), 16), transaction.getAmount().toStringFormatted("0.00")), 26));
              printFormLine(preset, 0, "", TTools.strMax(String.format("%-15s  %9s", transaction.getCardName(), transaction.getCashback().toStringFormatted("0.00")), 26));
              // The authorization line is skipped when the code, the method and the read method
              // are all empty.
              if (transaction.getAuthorizationCode().length() > 0 || transaction.getAuthorizationMethod().length() > 0 || transaction.getCardReadMethod().length() > 0) {
                printFormLine(preset, 0, "", TTools.strMax(String.format("%-16s %-4s %4s", TTools.strMax(transaction.getAuthorizationCode(), 16), TTools.strMax(transaction.getAuthorizationMethod(), 4), TTools.strMax(transaction.getCardReadMethod(), 4)), 26));
              }
              printFormLine(preset, 0, "", "");
            } else if (reportMode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
              printFormLine(preset, 0, "", TTools.strMax(String.format("%-2s %7s%8s%8s", transactionType, transaction.getTransactionNumber(), transaction.getCashback().toStringFormatted("0.00"), transaction.getAmount().toStringFormatted("0.00")), 26));

            }
          }
          printFormLine(preset, 0, "", "--------------------------");
        }
      } finally {
        printFormEnd(preset);
      }
    } catch (EFiscalPrinterException ex) {
      // Printer errors are rethrown as the card payment exception type, keeping the message and
      // the cause.
      throw new ECardPaymentPrinterException(ex.getMessage(), ex);
    }

  }

  @Override
  public void printTransportOrder(IPropertyCustomerDef properties, String orderNo, String driverName, boolean customerPickup, boolean tableChange) throws ETransportOrderException {

    final int preset = 3;

    try {

      printFormStart(preset, 0);
      try {
        printFormCommand(preset, 0);
        if (customerPickup) {
          printFormLine(preset, 0, "", convertPl("      ODBI\u00d3R W\u0141ASNY      "));
        } else {
          printFormLine(preset, 0, "", convertPl("   ZLECENIE TRANSPORTU    "));
        }
        if (tableChange) {
          printFormLine(preset, 0, "", convertPl("     NAST\u0104PI\u0141Y ZMIANY     "));
        }
        printFormLine(preset, 0, "", TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 26, ' '));
        printFormLine(preset, 0, "", "");
        // The name label prints when the name is non-null, even if it is empty. The driver, by
        // contrast, needs a non-empty name.
        if (properties.getCustomerName() != null) {
          printFormLine(preset, 0, "", TTools.strMinMax("Nazwa klienta:", 26, 26, ' '));
          printFormLine(preset, 0, "", TTools.strMax(convertPl(properties.getCustomerName()), 26));
        }
        if (driverName != null && driverName.length() > 0) {
          printFormLine(preset, 0, "", TTools.strMinMax("Nazwa kierowcy:", 26, 26, ' '));
          printFormLine(preset, 0, "", TTools.strMax(convertPl(driverName), 26));
        }
        ICustomer curCustomer = properties.getCustomer();
        if (curCustomer != null) {
          if (curCustomer.getPhoneNumber() != null) {
            printFormLine(preset, 0, "", TTools.strMinMax("Numer telefonu:", 26, 26, ' '));
            printFormLine(preset, 0, "", curCustomer.getPhoneNumber());
          }
          // The street and the city are joined with a newline, and each part is skipped when null.
          // The result is then wrapped to 26 columns. A customer with neither prints only the
          // "Adres:" label.
          String address = "";
          if (curCustomer.getUlicaDomLokal() != null) {
            address = address + curCustomer.getUlicaDomLokal() + "\n";
          }
          if (curCustomer.getMiastoPoczta() != null) {
            address = address + curCustomer.getMiastoPoczta();
          }
          printFormLine(preset, 0, "", TTools.strMinMax("Adres:", 26, 26, ' '));
          for (String line : TTools.wrapWordsToStrings(address, 26)) {
            printFormLine(preset, 0, "", convertPl(line));
          }
        }
        if (orderNo != null && orderNo.length() > 0) {
          printFormLine(preset, 0, "", "");
          // The order number is left-aligned in at least 6 columns. A longer number is not cut.
          printFormLine(preset, 0, "", convertPl(String.format("Zam\u00f3wienie kuchenne:%-6s", orderNo)));
        }

      } finally {
        printFormEnd(preset);
      }

    } catch (EFiscalPrinterException ex) {
      // Printer errors are rethrown as the transport order exception, keeping the cause.
      throw new ETransportOrderException(ex.getMessage(), ex);
    }

  }

  @Override
  public void printPreliminaryBill(IFPPreliminaryBill preliminaryBill)
          throws EFiscalPrinterException {

    final int preset = 3;

    try {

      // Sum of per-item differences; a surcharge lowers it, so mixed items can net to zero.
      INumber discountSum = TNumbersFactory.ZERO;

      printFormStart(preset, 0);
      try {

        printFormLine(preset, 0, "", convertPl("         PARAGON          "));

        INumber recItemValue;

        INumber itemSum = TNumbersFactory.ZERO;
        for (IFPReceiptItem recItem : preliminaryBill.getRecItems()) {
          printFormLine(preset, 0, "", TTools.strMinMax(convertPl(recItem.getName()), 26, 26, ' '));

          INumber unitPriceG = recItem.getPrice();
          INumber quantity = recItem.getAmount();
          IFPDiscount discount = recItem.getDiscount();

          recItemValue = unitPriceG.multiply(quantity).round(2);

          INumber recItemValueM = calculateItemValue(quantity, unitPriceG, discount, getRecItemRoundupMethod());

          // discValM is the plain value minus the value after discount. For 2 x 10.00 = 20.00
          // discounted to 18.00, it is 2.00, and the RABAT line prints -2.00. A surcharge makes it
          // negative, and it is printed as is under NARZUT.
          INumber discValM = recItemValue.subtract(recItemValueM);
          discountSum = discountSum.add(discValM);

          if (!recItem.getDiscount().getValue().isZero()) {

            if (cfgPrintLineDiscount) {
              printFormLine(preset, 0, "",
                      String.format("  %5s x %7s  %7s",
                              quantity.toStringFormatted("0.00"),
                              unitPriceG.toStringFormatted("0.00"),
                              recItemValue.toStringFormatted("0.00")
                      ));
              if (recItem.getDiscount().getValue().isPositive()) {
                printFormLine(preset, 0, "",
                        String.format("RABAT%21s",
                                discValM.negate().toStringFormatted("0.00")
                        ));
              } else {
                printFormLine(preset, 0, "",
                        String.format("NARZUT%20s",
                                discValM.toStringFormatted("0.00")
                        ));
              }
            } else {
              // Without per-line discounts, the unit price shown is derived from the discounted
              // value. For example, 18.00 / 2 prints 9.00, so the line stays consistent with its
              // total.
              INumber unitPriceM = recItemValueM.divideStd(quantity, 2);
              printFormLine(preset, 0, "",
                      String.format("  %5s x %7s  %7s",
                              quantity.toStringFormatted("0.00"),
                              unitPriceM.toStringFormatted("0.00"),
                              recItemValueM.toStringFormatted("0.00")
                      ));
            }
          } else {
            printFormLine(preset, 0, "",
                    String.format("  %5s x %7s  %7s",
                            quantity.toStringFormatted("0.00"),
                            unitPriceG.toStringFormatted("0.00"),
                            recItemValue.toStringFormatted("0.00")
                    ));
          }

          // The PLN total adds the discounted item values, so it already includes all discounts
          // and surcharges.
          itemSum = itemSum.add(recItemValueM);
        }

        INumber vatSum = TNumbersFactory.ZERO;

        printFormLine(preset, 0, "", "__________________________");
        for (IFPVatRecord vatRecord : preliminaryBill.getRecVatTable()) {
          printFormLine(preset, 0, "", String.format("SP. OP. %2s%% %7s %6s",
                  vatRecord.getRate().getValue().toStringFormatted("0"),
                  vatRecord.getBrutto().toStringFormatted("0.00"),
                  vatRecord.getValue().toStringFormatted("0.00")
          ));
          vatSum = vatSum.add(vatRecord.getValue());
        }
        printFormLine(preset, 0, "", String.format("        Suma PTU: %8s", vatSum.toStringFormatted("0.00")));
        printFormLine(preset, 0, "", "__________________________");

        printFormLine(preset, 0, "", String.format("        Suma PLN: %8s", itemSum.toStringFormatted("0.00")));
        // The summary of discounts granted is printed only when discounts were not already shown
        // per line. It is also skipped when they net to zero.
        if (!discountSum.isZero()) {
          if (!cfgPrintLineDiscount) {
            printFormLine(preset, 0, "", "");
            printFormLine(preset, 0, "", "", convertPl(String.format("Udzielono rabat\u00f3w%9s", discountSum.toStringFormatted("0.00"))));
          }
        }

      } finally {
        printFormEnd(preset);
      }

    } catch (Exception ex) {
      throw new EFiscalPrinterException(ex.getMessage(), ex);
    }

  }

  @Override
  public void printKitchenDoc(IDocDisplay docDisplay) throws EKitchenDocException {

    final int preset = 3;

    try {

      printFormStart(preset, 0);
      try {
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "", convertPl("   ZAM\u00d3WIENIE KUCHENNE    "));
        printFormLine(preset, 0, "", "");
        // Printer id -1 means the document comes from the kitchen display. Then "Kuchnia" replaces
        // the till number, and "all orders" replaces the order number.
        boolean KDS = (docDisplay.getPosPrinterId() == -1);

        // id drukarki -1 oznacza wydruk z kuchni, inaczej drukowany jest numer kasy
        if (KDS) {
          printFormLine(preset, 0, "", "Kasa: " + "Kuchnia");
        } else {
          printFormLine(preset, 0, "", "Kasa: " + docDisplay.getPosPrinterId());
        }

        printFormLine(preset, 0, "", "Dok.: " + docDisplay.getDocName());
        printFormLine(preset, 0, "", "Czas: " + docDisplay.getTime().toStringFormatted("HH:mm:ss"));

        if (docDisplay.getDeliveryDriverName() != null && docDisplay.getDeliveryDriverName().length() > 0) {
          // The driver name "customerpickup" is a marker, matched in any letter case, and prints
          // the self-pickup line instead of a driver.
          if (docDisplay.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
            printFormLine(preset, 0, "", convertPl("Odbi\u00f3r w\u0142asny"));
          } else {
            printFormLine(preset, 0, "", convertPl("Kierowca: " + docDisplay.getDeliveryDriverName()));
          }
        }

        printFormLine(preset, 0, "", "");
        boolean isOrdersTS = false;
        printFormLine(preset, 0, "", !KDS ? convertPl("Zlecenie nr ") +  docDisplay.getOrderNo() : convertPl("Wszystkie zam\u00f3wienia"));
        // A table number of "-1" means no table, the same as null or empty.
        if (docDisplay.getGastroTableNo() != null && docDisplay.getGastroTableNo().length() > 0 && !docDisplay.getGastroTableNo().equals("-1")) {
          printFormLine(preset, 0, "", "Stolik nr " + docDisplay.getGastroTableNo());
        }
        printFormLine(preset, 0, "", docDisplay.getUserName() != null && docDisplay.getUserName().length() > 0 ? convertPl(docDisplay.getUserName()) : "");
        if (docDisplay.isDeleted()) {
          printFormLine(preset, 0, "", "Anulowano");

          isOrdersTS = true;
        }
        // Once a document is deleted, only "Anulowano" is printed. The table-change and changed
        // notices are suppressed.
        if (!docDisplay.isDeleted() && docDisplay.isGastroTableChange()) {
          printFormLine(preset, 0, "", convertPl("Zaktualizowano nr stolika"));
        }
        if (docDisplay.isChanged() && !docDisplay.isDeleted()) {
          printFormLine(preset, 0, "", convertPl("Nast\u0105pi\u0142y zmiany"));
        }
        if (docDisplay.isError()) {
          printFormLine(preset, 0, "", convertPl("Przerwa w \u0142\u0105czno\u015bci"));
        }
        printFormLine(preset, 0, "", "");
        printFormLine(preset, 0, "---", TTools.strMinMax("", 26, 26, '-'));
        printFormLine(preset, 0, "LP", convertPl(" PRODUKT          | ILO\u015a\u0106 "));
        printFormLine(preset, 0, "---", TTools.strMinMax("", 26, 26, '-'));

        // Items are sorted before they are printed, so the LP order on paper follows sortItems,
        // not the order the items were added.
        docDisplay.sortItems();
        for (int item = 0; item < docDisplay.getItemCount(); item++) {
          final String lp;
          String productName;
          final String quantity;

          boolean markAsDone = false;
          // An item counts as done when its UUID matches any done item's UUID. An item with a null
          // UUID never matches, so it is never shown as done.
          for (int itemDone = 0; itemDone < docDisplay.getItemsDone().length; itemDone++) {
            if (docDisplay.getItem(item).getUUID() != null
                    && docDisplay.getItem(item).getUUID().equals(docDisplay.getItemsDone()[itemDone].getUUID())) {
              markAsDone = true;
            }
          }
          final String[] comments = docDisplay.getItem(item).getSelectedGastroComments();
          // An item order of 999 prints an empty LP column instead of the number.
          lp = docDisplay.getItem(item).getItemOrder() == 999 ? "" : Integer.toString(docDisplay.getItem(item).getItemOrder());
          productName = convertPl(docDisplay.getItem(item).getName());
          String sign = "";

          // The "# " change marker is left off for items that are already done. The set-item or
          // formula-item "-" prefix is added after it, so it comes first.
          if (docDisplay.getItem(item).isChanged() && !markAsDone) {
            productName = "# " + productName;
          }
          if (docDisplay.getItem(item).isGastroSetItem()) {
            productName = "-" + productName;
          } else if (docDisplay.getItem(item).isFormulaItem()) {
            productName = "-" + productName;
          }

          if (docDisplay.getItem(item).getQuantity() != null) {

            // A deleted document (isOrdersTS) marks every item "anu.", whatever its storno state.
            // Otherwise only a "Normal" storno item is marked this way. This check wins over
            // "done" and over the quantity.
            if ((docDisplay.getItem(item).isItemStorno() && "Normal".equals(docDisplay.getItem(item).getStornoType())) || isOrdersTS) {
              quantity = "anu.";
            } else {
              if (markAsDone) {
                quantity = "wyk.";
              } else {
                // Item id -6 prints an empty quantity column and no sign.
                if (docDisplay.getItem(item).getItemId() == -6) {
                  quantity = "";
                  sign = "";
                } else {
                  INumber iQuantity = docDisplay.getItem(item).getQuantity();
                  if (docDisplay.isChanged()) {
                    if (iQuantity.isPositive()) {
                      sign = "+";
                    } else {
                      sign = "-";
                    }
                    // A changed document shows the direction in the sign and the amount as a
                    // magnitude. A quantity of -2 prints as "-" and "2.00". A zero quantity is not
                    // positive, so it also gets "-".
                    iQuantity = iQuantity.isNegative() ? iQuantity.negate() : iQuantity;
                  }
                  quantity = iQuantity.toStringFormatted("0.00");
                }

              }
            }

          } else {
            quantity = "";
          }

          // The row is always 26 wide: an 18-character name column, "|", the sign, then the
          // quantity padded to 8 minus the length of "|" plus the sign. With sign "+" the quantity
          // gets 6 columns, so 18 + 1 + 1 + 6 = 26. Without a sign it gets 7.
          printFormLine(preset, 0, lp,
                  convertPl(TTools.strMinMax(productName.trim(), 18, 18, ' ')
                  + "|" + sign
                  + TTools.strPadRight(quantity, 8 - ("" + "|" + sign).length(), ' ')));
          // komentarz do pozycji zamowienia
          String comment = docDisplay.getItem(item).getCommentsToItem();
          if (comment != null && comment.length() > 0) {
            String[] aComments = TTools.wrapWordsToStrings(comment, 14);
            String preffix = "  * ";
            for (int y = 0; y < aComments.length; y++) {
              // Item comments are wrapped to 14 characters so that the 4-character prefix fits the
              // 18-character name column. The first line starts with "  * " and the lines after it
              // are indented with spaces. CR and LF are removed so a line cannot break the column
              // layout.
              printFormLine(preset, 0, "", TTools.strMinMax(preffix + convertPl(aComments[y].replaceAll("(\\r|\\n)", "")), 18, 18, ' ') + "|       ");
              preffix = "    ";
            }
          }
          boolean isNotFormulaItem = !docDisplay.getItem(item).isFormulaItem();
          // komentarze menu gastro
          if (isNotFormulaItem && comments != null) {
            for (int y = 0; y < comments.length; y++) {
              printFormLine(preset, 0, "", TTools.strMinMax("  * " + convertPl(comments[y].replaceAll("(\\r|\\n)", "")),18, 18, ' ') + "|       ");
            }
          }
        }

        printFormLine(preset, 0, "---", TTools.strMinMax("", 26, 26, '-'));
        if (docDisplay.getKitchenComment() != null && docDisplay.getKitchenComment().length() > 0) {
          if (docDisplay.isKitchenCommentChanged()) {
            printFormLine(preset, 0, "", "# Komentarz");
          } else {
            printFormLine(preset, 0, "", "Komentarz");
          }
          for (String commentLine : TTools.wrapWordsToStrings(convertPl(docDisplay.getKitchenComment()), 26)) {
            printFormLine(preset, 0, "", commentLine);
          }
        }
        printFormLine(preset, 0, "", "");

      } finally {
        printFormEnd(preset);
      }

    } catch (EFiscalPrinterException ex) {
      // The printer error's message is replaced with a fixed text, and the original is kept as the
      // cause.
      throw new EKitchenDocException("B\u0142\u0105d podczas wydruku zam\u00f3wienia kuchennego", ex);
    }
  }

	// **************************************************************************
	// ***                          Printing of VAT Invoice                   ***
	// **************************************************************************
	@Override
	public void vatInvoice(IInvoiceData invoiceData, IFPPayment[] payments,
			boolean isCopy) throws EFiscalPrinterException {
		final int PRINT_FORM_VAT_INVOICE = 42;
		String[] invoiceText = new String[2];
		// Only element 0 is used. It is a scratch buffer, rebuilt for each composed line.
		invoiceText[0] = new String();

		try {
			printFormStart(PRINT_FORM_VAT_INVOICE, 1);
			
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("FAKTURA VAT"), 38 , ' '));
			if (invoiceData.isDuplicate()) {
				// The duplicate date is the current date at print time, not the document date.
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), 38 , ' '));				
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Numer dokumentu: ") + invoiceData.getDocumentNumber());
			if (invoiceData.getDocumentDate() != null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"));
			}
			if (invoiceData.getDocumentDateOfSale() != null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Data dokonania dostawy"));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("lub wykonania usługi: ") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Numer kasy: ") + invoiceData.getPosName());
			if (invoiceData.getBaseReceiptDocumentNumber()!=null && !invoiceData.getBaseReceiptDocumentNumber().isEmpty()){
				// A space is added after each comma so the word wrapper can break the list between
				// receipt numbers. The width is 21 because the "Numer systemowy: " prefix takes 17
				// of the 38 columns.
				String receipts[] = TTools.wrapWordsToStrings(invoiceData.getBaseReceiptDocumentNumber().replace(",", ", "), 21);
				for (int i=0; i<receipts.length;++i){
					if (i==0) {	
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Numer systemowy: ")+receipts[i]);
					} else {
						// Continuation lines are indented by 17 spaces so the receipt numbers line
						// up under the first one.
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("                 ")+receipts[i]);
					}
				}			
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			if (isCopy) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("KOPIA"), 38 , ' '));
			} else {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, TTools.strCenter(convertPl("ORYGINAŁ"), 38 , ' '));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, "");
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Sprzedawca:"));
			// Names are wrapped over as many lines as needed. Street and city are each cut to a
			// single 38-column line.
			String[] myName = TTools.wrapWordsToStrings(invoiceData.getShopInfo().getName(), 38);
			for (int i = 0; i < myName.length; i++) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(myName[i]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getShopInfo().getStreet(), 38)));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getShopInfo().getMiastoPoczta(), 38)));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("NIP: " + invoiceData.getShopInfo().getNip()));			
			if (invoiceData.getShopInfo().getBankAccount() != null && invoiceData.getShopInfo().getBankAccount().length() > 0) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Numer konta bankowego:"));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceData.getShopInfo().getBankAccount()));
			}
			
			if (invoiceData.getTaxPayerInfo()!=null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nabywca / Płatnik:"));
				String[] myTaxPayerName = TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), 38);
				for (int i = 0; i < myTaxPayerName.length; i++) {
					printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(myTaxPayerName[i]));
				}			
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getStreet(), 38)));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getMiastoPoczta(), 38)));
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("NIP: " + invoiceData.getTaxPayerInfo().getNip()));
			}

			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));
			// When no separate tax payer was printed, the customer is the buyer ("Nabywca /
			// Płatnik"). Otherwise the customer is labelled as the recipient ("Odbiorca").
			if (invoiceData.getTaxPayerInfo()==null) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nabywca / Płatnik:"));
			} else {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Odbiorca:"));
			}
			String[] cutomerName = TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(), 38);
			for (int i = 0; i < cutomerName.length; i++) {
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(cutomerName[i]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(invoiceData.getCustomerInfo().getStreet(), 38)));
			printFormLine(
					PRINT_FORM_VAT_INVOICE,
					0x13, 
					convertPl(TTools.strMax(invoiceData.getCustomerInfo().getZIPCode() + " "
							+ invoiceData.getCustomerInfo().getCity(), 38)));
			if (invoiceData.getCustomerInfo().getDriveName()!=null && ! invoiceData.getCustomerInfo().getDriveName().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Kierowca: "+invoiceData.getCustomerInfo().getDriveName()));
			}
			if (invoiceData.getCustomerInfo().getRegistrationNumber()!=null && ! invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Numer rejestracyjny: "+invoiceData.getCustomerInfo().getRegistrationNumber()));
			}
			if (invoiceData.getCustomerInfo().getMeterInfo()!=null && ! invoiceData.getCustomerInfo().getMeterInfo().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Stan licznika: "+invoiceData.getCustomerInfo().getMeterInfo()));
			}
			if (invoiceData.getCustomerInfo().getCarType()!=null && ! invoiceData.getCustomerInfo().getCarType().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Typ samochodu: "+invoiceData.getCustomerInfo().getCarType()));
			}
			if (invoiceData.getCustomerInfo().getComment()!=null && ! invoiceData.getCustomerInfo().getComment().isEmpty()){
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(TTools.strMax(("Uwagi: "+invoiceData.getCustomerInfo().getComment()),38)));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("NIP: " + invoiceData.getCustomerInfo().getNip()));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));

			// The column header follows the same brutto or netto choice that picks the unit price
			// printed for each item.
			if (invoiceData.isSourceRetailValueBrutto())
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto "));
			else
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("Nazwa      Ilość JM *Cena Jedn. Netto "));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto"));
			printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl("--------------------------------------"));

			for (IInvoiceData.IInvoiceVATItem item : invoiceData.getItems()) {
				// Items with a nonzero discount, when discount lines are enabled, show the base
				// price followed by a separate discount line. Every other item shows its final
				// price on one line.
				if (!item.getDiscountValue().isZero() && cfgPrintLineDiscount) {
					invoiceText[0] = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					invoiceText[0] += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6,
							' ');
					invoiceText[0] += TTools.strPadRight(item.getUnitName(), 4, ' ');
					invoiceText[0] += " *";
					if (invoiceData.isSourceRetailValueBrutto())
						invoiceText[0] += TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8,
								' ');
					else
						invoiceText[0] += TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8,
								' ');
				
					printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
					
					// A positive discount is printed negated under "Rabat". A negative value is a
					// markup; it is printed, also negated, only when cfgPrintNarzut is set, and
					// otherwise no line appears. The label gets 26 columns and the amount 12,
					// which makes 38.
					if (item.getDiscountValue().isPositive()) {
						invoiceText[0] = TTools.strMinMax("Rabat:", 26, 26, ' ');
						invoiceText[0] += TTools.strMinMax(item.getDiscountValue().negate()
								.toStringFormatted("0.00"), 12, 12, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
					} else if (cfgPrintNarzut){
						invoiceText[0] = TTools.strMinMax("Narzut:", 26, 26, ' ');
						invoiceText[0] += TTools.strMinMax(item.getDiscountValue().negate()
								.toStringFormatted("0.00"), 12, 12, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
						
					}
				} else {
					invoiceText[0] = TTools.strMinMax(item.getProductName(), 18, 18, ' ');
					invoiceText[0] += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6,
							' ');
					invoiceText[0] += TTools.strPadRight(item.getUnitName(), 4, ' ');
					invoiceText[0] += " *";
					if (invoiceData.isSourceRetailValueBrutto())
						invoiceText[0] += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					else
						invoiceText[0] += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');
	
					printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
				}
				// This second line per item always follows the name line: 2 + 9 + 3 + 1 + 8 + 15
				// columns. The brutto column is padded widest so the line fills 38.
				invoiceText[0] = "  " + TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ');
				invoiceText[0] += TTools.strPadRight(item.getVatRate(), 3, ' ');
				invoiceText[0] += "%";
				invoiceText[0] += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
				invoiceText[0] += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 15, ' ');
				printFormLine(PRINT_FORM_VAT_INVOICE,0x13, convertPl(invoiceText[0]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));

			for (int i = 0; i < invoiceData.getVatInfo().length; i++) {
				ISingleVatRateInfo vatInfo = invoiceData.getVatInfo()[i];
				// Each VAT summary row is 3 + 12 + 11 + 12 = 38 columns. A rate name longer than 2
				// characters plus "%" is cut to 3.
				invoiceText[0] = TTools.strMinMax(vatInfo.getVatRate().getName() + "%", 3, 3, ' ');
				invoiceText[0] += TTools.strPadRight(vatInfo.getNetto().toStringFormatted("0.00"), 12, ' ');
				invoiceText[0] += TTools.strPadRight(vatInfo.getVat().toStringFormatted("0.00"), 11, ' ');
				invoiceText[0] += TTools.strPadRight(vatInfo.getBrutto().toStringFormatted("0.00"), 12, ' ');
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
			}

			// The total row starts with 3 spaces so its amounts line up under the rate rows above.
			invoiceText[0] = "   " + TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
			invoiceText[0] += TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
			invoiceText[0] += TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');

			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));

			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));

			invoiceText[0] = invoiceData.getTotal().toStringFormatted("0.00");
			// Right-aligns the total within 38 columns by sizing the label to whatever room the
			// number leaves. For example, "123.45" is 6 characters, so "Razem: " is padded to 32
			// and the whole line is 38. The same pattern is used for every label and amount pair
			// below.
			invoiceText[0] = TTools.strMinMax("Razem: ", 38 - invoiceText[0].length(), 38 - invoiceText[0].length(),
					' ')
					+ invoiceText[0];
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, invoiceText[0]);

			// The returnable packages section appears only when the returned amount or the sold
			// amount is nonzero. Each part inside is then gated by its own amount.
			if ( !invoiceData.getPackagesReturnedAmount().isZero() || !  invoiceData.getPackagesSoldAmount().isZero()){
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("        Opakowania zwrotne            "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));
				if ( !invoiceData.getPackagesReturnedAmount().isZero()){
					for (IInvoiceData.IVatInvoicePackageItem emptyPack:invoiceData.getPackagesReturned()){
						invoiceText[0] = "Zwrot "+TTools.strMinMax(emptyPack.getProductName(), 12, 12, ' ');
						// The quantity and amount of a returned package are negated for printing.
						// The row is 6 + 12 + 4 + 1 + 7 + 8 = 38 columns.
						invoiceText[0] += TTools.strPadRight(emptyPack.getQuantity().negate().toStringFormatted("0"), 4, ' ');
						invoiceText[0] += "*";
						invoiceText[0] += TTools.strMinMax(emptyPack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						invoiceText[0] += TTools.strPadRight(emptyPack.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
					}
				}
				if ( !invoiceData.getPackagesSoldAmount().isZero()){
					for (IInvoiceData.IVatInvoicePackageItem fullPack:invoiceData.getPackagesSold()){
						invoiceText[0] = "Sprz. "+TTools.strMinMax(fullPack.getProductName(), 12, 12, ' ');
						invoiceText[0] += TTools.strPadRight(fullPack.getQuantity().toStringFormatted("0"), 4, ' ');
						invoiceText[0] += "*";
						invoiceText[0] += TTools.strMinMax(fullPack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						invoiceText[0] += TTools.strPadRight(fullPack.getAmount().toStringFormatted("0.00"), 8, ' ');
						printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
					}
				}
				invoiceText[0] = invoiceData.getTotalPackages().toStringFormatted("0.00");
				invoiceText[0] = TTools.strMinMax("Razem: ", 38 - invoiceText[0].length(), 38 - invoiceText[0].length(),
						' ')	+ invoiceText[0];
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("--------------------------------------"));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, "");

			invoiceText[0] = invoiceData.getValueToPay().toStringFormatted("0.00");
			invoiceText[0] = TTools.strMinMax("Do zapłaty: ", 38 - invoiceText[0].length(),
					38 - invoiceText[0].length(), ' ')
					+ invoiceText[0];
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));

			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Słownie:"));
			// The amount in words is cut to one 38-column line, so longer text is lost.
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13,
					convertPl(TTools.strMax(TNumbersFactory.numberToText(invoiceData.getValueToPay()), 38)));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, "");
			if (!invoiceData.getTotalDiscount().isZero()) {
				invoiceText[0] = invoiceData.getTotalDiscount().toStringFormatted("0.00");
				if (invoiceData.getTotalDiscount().isPositive()) {
					invoiceText[0] = TTools.strMinMax("Rabat: ", 38 - invoiceText[0].length(),
							38 - invoiceText[0].length(), ' ')
							+ invoiceText[0];
				} else {
					invoiceText[0] = TTools.strMinMax("Narzut: ", 38 - invoiceText[0].length(),
							38 - invoiceText[0].length(), ' ')
							+ invoiceText[0];
				}
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, invoiceText[0]);
			}
			
			if (invoiceData.getPaymentDate()!= null){
				// A date with type DAY prints "Płatne w dniu"; any other type prints "Płatne w
				// terminie". The type is read only when a payment date is present.
				if (invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)){
					invoiceText[0] = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					invoiceText[0] = TTools.strMinMax("Płatne w dniu: ", 38 - invoiceText[0].length(),
						38 - invoiceText[0].length(), ' ')
						+ invoiceText[0];
					printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
				} else {
					invoiceText[0] = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					invoiceText[0] = TTools.strMinMax("Płatne w terminie: ", 38 - invoiceText[0].length(),
						38 - invoiceText[0].length(), ' ')
						+ invoiceText[0];
					printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));					
				}				
			}
			
			invoiceText[0] = invoiceData.getValuePaid().toStringFormatted("0.00");
			invoiceText[0] = TTools.strMinMax("Zapłacono: ", 38 - invoiceText[0].length(), 38 - invoiceText[0].length(),
					' ')
					+ invoiceText[0];
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(invoiceText[0]));
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("Forma płatności:"));
			String[] paymentText = TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), 38);
			for (int i = 0; i < paymentText.length; i++) {
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(paymentText[i]));
			}
			printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, "");

			if (cfgIsVatInvoiceSignature) {
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(TTools.strCenter(invoiceData.getCashierName(), 38, ' ')));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("  ..................................  "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("     imię, nazwisko, podpis osoby     "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(" upoważnionej do wystaw. faktury VAT  "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(""));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("  ..................................  "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl("     imię, nazwisko, podpis osoby     "));
				printFormLine(PRINT_FORM_VAT_INVOICE, 0x13, convertPl(" upoważnionej do odbioru faktury VAT  "));
			}
			// This is reached only when every line printed. An exception above leaves this call
			// out.
			printFormEnd(PRINT_FORM_VAT_INVOICE);

		} catch(EFiscalPrinterException fptStop) {
			// Any printer failure inside the form is rethrown with an invoice-specific message,
			// keeping the original exception as the cause.
			throw new EFiscalPrinterException(
					"Błąd podczas wydruku faktury", fptStop);
		}
	}

	@Override
	public boolean isVatInvoiceSupported() {
		// This printer always reports invoice support, which matches vatInvoice above.
		return true;
	}


	@Override
	public void printOrderNumber(int orderNumber, String cashierName, String calledFor) throws EOrderNumberException {
		// Form 3 is opened with 0, unlike the invoice, which opens form 42 with 1. Lines here use
		// the two-text variant with an empty first field.
		final int PRINT_FORM_NUMER_ZLECENIA = 3;
		try {
			printFormStart(PRINT_FORM_NUMER_ZLECENIA, 0);
			try {
				printFormLine(PRINT_FORM_NUMER_ZLECENIA,0x00, "", "");
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", convertPl("      NUMER ZLECENIA      "));
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Data:    "
						+ TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"));
				// "Kasjer:" plus 18 padded columns gives 25 characters, within the 26-column
				// ticket.
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Kasjer:" + TTools.strPadRight(cashierName, 18, ' '));
				if (calledFor != null && calledFor.length() > 0) {
					printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Numer stolika:" + TTools.strPadRight(calledFor, 12, ' '));
				}
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
				
				// With the order number limit on, 2 is passed to the ASCII-art renderer; otherwise
				// -1 is passed. Each resulting row is centered in 26 columns.
				String[] numberStrings = TTools.parseNumberToASCII(orderNumber, cfgOrderNumberLimit ? 2 : -1);
				for (int i = 0; i < numberStrings.length; i++) {
					printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", TTools.strCenter(numberStrings[i], 26, ' '));
				}
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
				
				String numberValue = Integer.toString(orderNumber);
				if ( cfgOrderNumberLimit ) {
					// only the last two digits are printed
					numberValue = numberValue.substring(numberValue.length() > 2 ? numberValue.length() - 2 : 0);
				} 
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "Numer: " + TTools.strPadRight(numberValue, 17, ' '));
				printFormLine(PRINT_FORM_NUMER_ZLECENIA, 0x00, "", "");
			} finally {
				printFormEnd(PRINT_FORM_NUMER_ZLECENIA);
			}
		} catch (EFiscalPrinterException fptStop) {
			// The message key belongs to TFiscalPrinterThermal102 and is reused for this printer.
			throw new EOrderNumberException(
					Messages.getInstance().getString(
							"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), fptStop);
		}


	}

    public void printCustomReportExtended(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
        int form = 42;
        boolean showZeros = reportDef.isPrintZeroItems();
        try {

            String language = Locale.getDefault().getLanguage();

            printFormStart(form, 1);

            printFormLine(form, 19, TTools.strCenter(convertPl("RAPORT KASJERA"), 38, ' '));

            printFormLine(form, 19, "");
            printFormLine(form, 19, prepareLine("Kasjer:", formatCashierName(reportDef.getOperator()), 38));
            printFormLine(form, 19, prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 38));
            printFormLine(form, 19, prepareLine("Numer kasy:", reportDef.getECRNumber(), 38));
            printFormLine(form, 19, prepareLine("Zmianę otwarto:", reportDef.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
            printFormLine(form, 19, prepareLine("Zmianę zamknięto:", reportDef.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
            printFormLine(form, 19, "");

            printFormLine(form, 19, "--------------------------------------");
            printFormLine(form, 19, prepareLine("Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime(reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 38));
            printFormLine(form, 19, prepareLine("Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour(reportDef.getTotalReceiptCount(), reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 38));
            if ((showZeros) || (reportDef.getTotalReceiptCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość parg. wystawionych:", String.valueOf(reportDef.getTotalReceiptCount()), 38));
            }
            if ((showZeros) || (reportDef.getTotalCanceledReceiptCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość parg. anulowanych:", String.valueOf(reportDef.getTotalCanceledReceiptCount()), 38));
            }
            if ((showZeros) || (reportDef.getTotalStornoCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość pozycji wystornowanych:", String.valueOf(reportDef.getTotalStornoCount()), 38));
            }
            if ((showZeros) || (!reportDef.getTotalReceiptItemsCount().isZero())) {
                printFormLine(form, 19, prepareLine("Ilość sprz. sztuk na parg.:", reportDef.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), 38));
            }
            if ((showZeros) || (reportDef.getTotalInvoiceVATCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość faktur VAT wyst.:", String.valueOf(reportDef.getTotalInvoiceVATCount()), 38));
            }

            printFormLine(form, 19, "--------------------------------------");
            if ((showZeros) || (!reportDef.getTotalCashIn().isZero()) || (reportDef.getCashInByExtType().length > 0)) {
                printFormLine(form, 19, prepareLine("Wpłaty (ilość/wartość):", reportDef.getTotalCashIn().toStringFormatted("0.00"), 38));
                for (IFPCashInOutByExtType type : reportDef.getCashInByExtType()) {
                    String dup = "";
                    String description = "";
                    if (language.equalsIgnoreCase("en")) {
                        description = " - " + TPcmTypWplatWyplat.getNameEN(type.getExtType());
                    } else {
                        description = " - " + TPcmTypWplatWyplat.getNamePL(type.getExtType());
                    }
                    dup += Integer.toString(type.getCount()) + " / " + type.getValue().toStringFormatted("0.00");
                    printFormLine(form, 19, prepareLine(description, dup, 38));
                }
            }
            if ((showZeros) || (!reportDef.getTotalCashOut().isZero()) || (reportDef.getCashOutByExtType().length > 0)) {
                printFormLine(form, 19, prepareLine("Wypłaty (ilość/wartość):", reportDef.getTotalCashOut().toStringFormatted("0.00"), 38));
                for (IFPCashInOutByExtType type : reportDef.getCashOutByExtType()) {
                    String dup = "";
                    String description = "";
                    if (language.equalsIgnoreCase("en")) {
                        description = " - " + TPcmTypWplatWyplat.getNameEN(type.getExtType());
                    } else {
                        description = " - " + TPcmTypWplatWyplat.getNamePL(type.getExtType());
                    }
                    dup += Integer.toString(type.getCount()) + " / " + type.getValue().toStringFormatted("0.00");
                    printFormLine(form, 19, prepareLine(description, dup, 38));
                }
            }
            if ((showZeros) || (!reportDef.getTotalCashSale().isZero())) {
                printFormLine(form, 19, prepareLine("Gotówka ze sprzedaży det.:", reportDef.getTotalCashSale().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalChange().isZero())) {
                printFormLine(form, 19, prepareLine("Wydane reszty (sprzed. det.):", reportDef.getTotalChange().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getTotalPrepaidCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość sprz. doładowań:", String.valueOf(reportDef.getTotalPrepaidCount()), 38));
            }
            if ((showZeros) || (!reportDef.getTotalPrepaid().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość doładowań:", reportDef.getTotalPrepaid().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getTotalBillCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość sprz. rachunków:", String.valueOf(reportDef.getTotalBillCount()), 38));
            }
            if ((showZeros) || (!reportDef.getTotalBill().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość rachunków:", reportDef.getTotalBill().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalCashInForBill().isZero())) {
                printFormLine(form, 19, prepareLine("Gotówka z rachunków:", reportDef.getTotalCashInForBill().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalDeposit().isZero())) {
                printFormLine(form, 19, prepareLine("Opakowania sprzedane:", reportDef.getTotalDeposit().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalDepositReturned().isZero())) {
                printFormLine(form, 19, prepareLine("Opakowania zwrócone:", reportDef.getTotalDepositReturned().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalSale().isZero())) {
                printFormLine(form, 19, prepareLine("Sprzedaż cał. det.:", reportDef.getTotalSale().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!(reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned())).isZero())) {
                printFormLine(form, 19, prepareLine("Sprzedaż cał.(bez opk) det.:", reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!(reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).isZero()))) {
                printFormLine(form, 19, prepareLine("Utarg bez zwrotów:", reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), 38));
            }

            printFormLine(form, 19, "");
            if ((showZeros) || (!reportDef.getTotalDiscount().isZero())) {
                printFormLine(form, 19, prepareLine("Rabaty łącznie (sprz. det.):", reportDef.getTotalDiscount().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalValueDiscount().isZero())) {
                printFormLine(form, 19, prepareLine("Rabaty kwotowe (sprz. det.):", reportDef.getTotalValueDiscount().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalPercentDiscount().isZero())) {
                printFormLine(form, 19, prepareLine("Rabaty procentowe (sprz. det.):", reportDef.getTotalPercentDiscount().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getReceiptWithDiscountCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość paragonów z rabatami:", reportDef.getReceiptWithDiscountCount().toString(), 38));
            }

            if ((showZeros) || (!reportDef.getTotalInvoiceVat().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość faktur VAT:", reportDef.getTotalInvoiceVat().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatCash().isZero())) {
                printFormLine(form, 19, prepareLine(" - zapłacone gotówką", reportDef.getTotalInvoiceVatCash().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatPaymentCard().isZero())) {
                printFormLine(form, 19, prepareLine(" - zapłacone kartą", reportDef.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatPaymentCardDebit().isZero())) {
                printFormLine(form, 19, prepareLine("    - Karta płat.", reportDef.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatPaymentCardCredit().isZero())) {
                printFormLine(form, 19, prepareLine("    - Karta kred.", reportDef.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatMoneyTransfer().isZero())) {
                printFormLine(form, 19, prepareLine(" - zapłacone przelewem", reportDef.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), 38));
            }

            if ((showZeros) || (reportDef.getWZCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("WZ (ilość / wartość):", reportDef.getWZCount().toString() + " / " + reportDef.getWZTotal().toStringFormatted("0.00"), 38));
                for (IFPWZByPaymentType type : reportDef.getWZByPaymentType()) {
                    printFormLine(form, 19, prepareLine(" " + type.getName(), type.getCountValue(), 38));
                }
            }
            if ((showZeros) || (!reportDef.getWZTotal().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość WZ", reportDef.getWZTotal().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getWZParCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość WZ parag.", reportDef.getWZParCount().toString(), 38));
            }
            if ((showZeros) || (!reportDef.getWZParTotal().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość WZ parg.", reportDef.getWZParTotal().toStringFormatted("0.00"), 38));
            }

            if ((showZeros) || (reportDef.getRWCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość RW", reportDef.getRWCount().toString(), 38));
            }
            if ((showZeros) || (!reportDef.getRWTotal().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość RW", reportDef.getRWTotal().toStringFormatted("0.00"), 38));
            }

            printFormLine(form, 19, "--------------------------------------");
            for (IFPPayment p : reportDef.getPaymentInfo()) {
                if (p.isDefaultCurrency()) {
                    INumber payCashPlat = p.getCardInCurrency();
                    INumber payCashKred = p.getCreditInCurrency();
                    INumber payCashCheq = p.getCheckInCurrency();
                    INumber payCashBony = p.getCouponInCurrency();
                    INumber payCashPrze = p.getMoneyTransferInCurrency();
                    INumber payCashInne = p.getResidualInCurrency();
                    INumber payCashWyda = p.getChangeInCurrency();
                    INumber payCashGotowka = p.getCashInCurrency();
                    if ((showZeros) || (!payCashPlat.isZero()) || (!payCashKred.isZero()) || (!payCashCheq.isZero())
                            || (!payCashBony.isZero()) || (!payCashPrze.isZero()) || (!payCashInne.isZero())
                            || (!payCashWyda.isZero()) || (!payCashGotowka.isZero())) {
                        printFormLine(form, 19, TTools.strCenter(convertPl("Waluta domyślna"), 38, ' '));
                        if ((showZeros) || (!payCashPlat.isZero())) {
                            printFormLine(form, 19, prepareLine("Karty płatnicze:", payCashPlat.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashKred.isZero())) {
                            printFormLine(form, 19, prepareLine("Karty kredytowe:", payCashKred.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashCheq.isZero())) {
                            printFormLine(form, 19, prepareLine("Czeki:", payCashCheq.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashBony.isZero())) {
                            printFormLine(form, 19, prepareLine("Bony:", payCashBony.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashPrze.isZero())) {
                            printFormLine(form, 19, prepareLine("Przelewy (paragony):", payCashPrze.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashInne.isZero())) {
                            printFormLine(form, 19, prepareLine("Inne f. płat.:", payCashInne.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashWyda.isZero())) {
                            printFormLine(form, 19, prepareLine("Wydane reszty gotówką:", payCashWyda.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashGotowka.isZero())) {
                            printFormLine(form, 19, prepareLine("STAN KASY:", payCashGotowka.toStringFormatted("0.00"), 38));
                        }
                    }
                }
            }
            for (IFPPayment p : reportDef.getPaymentInfo()) {
                if (!p.isDefaultCurrency()) {
                    INumber payCashWyda = p.getChangeInCurrency();
                    INumber payCashGotowka = p.getCashInCurrency();
                    if ((showZeros) || (!payCashWyda.isZero()) || (!payCashGotowka.isZero())) {
                        printFormLine(form, 19, TTools.strCenter(convertPl(p.getCurrencyCode()), 38, ' '));
                        printFormLine(form, 19, prepareLine("Aktualny kurs:", p.getCurrencyRate().toStringFormatted("0.0000"), 38));
                        printFormLine(form, 19, prepareLine("Wydane reszty tą walutą:", payCashWyda.toStringFormatted("0.00"), 38));
                        printFormLine(form, 19, prepareLine("STAN KASY:", payCashGotowka.toStringFormatted("0.00"), 38));
                    }
                }
            }

            printFormLine(form, 19, "");
        } finally {
            printFormEnd(form);
        }
    }

    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData confirmationData) throws EConfirmationException {
        int form = 3;
        try {
            printFormStart(form, 0);
            try {
                printFormCommand(form, 0);
                printFormLine(form, 0, "", "");
                printFormLine(form, 0, "", TTools.strCenter(convertPl("POTWIERDZENIE"), 26, ' '));
                printFormLine(form, 0, "", TTools.strCenter(convertPl("WYDANIA KARTY"), 26, ' '));
                printFormLine(form, 0, "", TTools.strCenter(convertPl("NR: ") + confirmationData.getCardNumber(), 26, ' '));
                printFormLine(form, 0, "", TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 26, ' '));
                printFormLine(form, 0, "", "");

                String[] headers = TTools.wrapWordsToStrings(confirmationData.getHeader(), 26);
                if (headers.length > 0) {
                    for (String line : headers) {
                        printFormLine(form, 0, "", convertPl(line));
                    }
                    printFormLine(form, 0, "", "");
                }
                String[] contents = TTools.wrapWordsToStrings(confirmationData.getContent(), 26);
                if (contents.length > 0) {
                    for (String line : contents) {
                        printFormLine(form, 0, "", convertPl(line));
                    }
                    printFormLine(form, 0, "", "");
                }
                String[] footers = TTools.wrapWordsToStrings(confirmationData.getFooter(), 26);
                if (footers.length > 0) {
                    for (String line : footers) {
                        printFormLine(form, 0, "", convertPl(line));
                    }
                    printFormLine(form, 0, "", "");
                }
            } finally {
                printFormEnd(form);
            }
        } catch (EFiscalPrinterException e) {
            throw new EConfirmationException(e.getMessage(), e);
        }

    }

    @Override
    public int getDocumentWidth() {
        return 26;
    }

    @Override
    public void printDocument(String[] header, String barCode) throws EFiscalPrinterException {
        int form = 3;
        printFormStart(form, 0);
        if ((barCode != null) && (barCode.length() > 0)) {
            TParamOut pe = new TParamOut("bc", barCode);
            sendAndReceive(new TPacketOut("ftrcfg", pe));
        }

        try {
            List<String> lines = new ArrayList<String>();
            int pageCols = getPrintDocumentLineSize();
            for (String line : header) {
                lines.addAll(Arrays.asList(TTools.split(line, pageCols)));
            }

            for (String line : lines) {

                printFormLine(form, 0, "", TTools.strMinMax(convertPl(line), pageCols, pageCols, ' '));
            }
        } finally {
            printFormEnd(form);
        }
    }

    @Override
    public int getPrintDocumentLineSize() {
        return 26;
    }

    @Override
    public void printEVoucher(String[] voucher, String barCode) throws EPrepaidPrinterException {
        try {
            printDocument(voucher, barCode);
        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(e.getMessage(), e);
        }
    }

    @Override
    public void printCardPaymentDocument(String[] header, String merchantSlipBarcode) throws ECardPaymentPrinterException {
        try {
            printDocument(header, merchantSlipBarcode);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }
	
	/**
	 * Wraps a numeric error code returned by the printer. The code and its localized description
	 * are both fixed when the error is built.
	 */
	protected class EHighLevelError extends Exception{
		/**
		 * Needed because Exception is Serializable.
		 */
		private static final long serialVersionUID = 1L;
		private final TFPErrorDescription errorDescription;
		private final int errorNo;
		
		/**
		 * errorText is expected to hold a decimal integer, such as "2060". Integer.valueOf throws
		 * NumberFormatException for null, an empty string, surrounding spaces, non-digits, or a
		 * value outside the int range. Every one of those cases is turned into -1.
		 */
		protected EHighLevelError(String errorText){
			super();
			int intValue;
			try{
				intValue = Integer.valueOf(errorText);
			}catch(NumberFormatException e){
				// -1 matches none of the cases in getHighErrorText, so unparsable text still
				// produces a description, using the unknown-code message with -1.
				intValue = -1;
			}
			// errorNo and the description are built from the same intValue, so getNo() and the
			// code inside the description always agree.
			errorNo = intValue; 
			// Every printer error is reported as a TRANSACTION_ERROR, whatever the code range.
			errorDescription = new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, intValue, getHighErrorText(intValue));
		}
		
		protected EFiscalPrinterException.IFPErrorDescription getDescription(){
			return errorDescription;
		}
		
		/**
		 * Returns the parsed code, or -1 when the text was not a valid int.
		 */
		protected int getNo(){
			return errorNo;
		}
		
		/**
		 * Maps a printer error code to a localized message key. Several codes deliberately share a
		 * message: 50 through 56 use one key, 1952 and 1955 use the same key, and 2505 and 2522
		 * use the same key. Any code not listed, including -1, falls through to default.
		 */
		private String getHighErrorText(int code){
			switch(code){
			case 10 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nietypowy_-_rezygnacja,_przerwanie_funkcji_(10)"); //$NON-NLS-1$
			case 30 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nietypowy_-_rezygnacja,_przerwanie_funkcji_(30)"); //$NON-NLS-1$
			// Codes 50 to 56 fall through to the shared message in case 56.
			case 50 : 
			case 51 : 
			case 52 : 
			case 53 : 
			case 54 : 
			case 55 : 
			case 56 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonywania_operacji_przez_kase."); //$NON-NLS-1$
			case 323 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Funkcja_zablokowana_w_konfiguracji"); //$NON-NLS-1$
			case 360 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Znaleziono_zwore_serwisowa"); //$NON-NLS-1$
			case 361 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_znaleziono_zwory"); //$NON-NLS-1$
			case 362 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_danych_klucza"); //$NON-NLS-1$
			case 363 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Uplynal_czas_na_odpowiedz_od_klucza"); //$NON-NLS-1$
			case 364 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_haslo_w_sensie_niezgodnosci_z_poprawnoscia_skladniowa"); //$NON-NLS-1$
			case 365 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_haslo_w_sensie_niezgodnosci_z_tym_z_bazy"); //$NON-NLS-1$
			case 382 : return Messages.getInstance().getString("TFiscalPrinterCombo101.proba_wykonania_raportu_zerowego"); //$NON-NLS-1$
			case 383 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_raportu_dobowego."); //$NON-NLS-1$
			case 384 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_rekordu_w_pamieci."); //$NON-NLS-1$
			case 400 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc"); //$NON-NLS-1$
			case 404 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wprowadzono_nieprawidlowy_kod_kontrolny"); //$NON-NLS-1$
			case 460 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zegara_w_trybie_fiskalnym"); //$NON-NLS-1$
			case 461 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zegara_w_trybie_niefiskalnym"); //$NON-NLS-1$
			case 480 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_juz_autoryzowana,_bezterminowo"); //$NON-NLS-1$
			case 481 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_rozpoczeto_jeszcze_autoryzacji"); //$NON-NLS-1$
			case 482 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Kod_juz_wprowadzony"); //$NON-NLS-1$
			case 483 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wprowadzenia_blednych_wartosci"); //$NON-NLS-1$
			case 484 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Minal_czas_pracy_kasy,_sprzedaz_zablokowana"); //$NON-NLS-1$
			case 485 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_kod_autoryzacji"); //$NON-NLS-1$
			case 486 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blokada_autoryzacji._Wprowadz_kod_z_klawiatury."); //$NON-NLS-1$
			case 487 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Uzyto_juz_maksymalnej_liczby_kodow"); //$NON-NLS-1$
			case 500 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_statystyki_minimalnej"); //$NON-NLS-1$
			case 501 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_statystyki_maksymalnej"); //$NON-NLS-1$
			case 502 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_stanu_kasy"); //$NON-NLS-1$
			case 503 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_stanu_kasy_po_wyplacie_staje_sie_ujemna_(przyjmuje_sie_stan_zerowy_kasy)"); //$NON-NLS-1$
			case 700 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_adres_IP"); //$NON-NLS-1$
			case 701 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_numeru_tonu"); //$NON-NLS-1$
			case 702 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_dlugosci_impulsu_szuflady"); //$NON-NLS-1$
			case 703 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_stawki_VAT"); //$NON-NLS-1$
			case 704 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_czasu_wylogowania"); //$NON-NLS-1$
			case 705 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_czasu_uspienia"); //$NON-NLS-1$
			case 706 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_czasu_wylaczenia"); //$NON-NLS-1$
			case 713 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_parametry_konfiguracji"); //$NON-NLS-1$
			case 714 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_kontrastu_wyswietlacza"); //$NON-NLS-1$
			case 715 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_podswietlenia_wyswietlacza"); //$NON-NLS-1$
			case 716 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_czasu_zaniku_podswietlenia"); //$NON-NLS-1$
			case 717 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Za_dluga_linia_naglowka_albo_stopki"); //$NON-NLS-1$
			case 718 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_komunikacji"); //$NON-NLS-1$
			case 719 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_protokolu_kom."); //$NON-NLS-1$
			case 720 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_portu"); //$NON-NLS-1$
			case 721 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_numer_tekstu_reklamowego"); //$NON-NLS-1$
			case 722 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Podany_czas_wychodzi_poza_wymagany_zakres"); //$NON-NLS-1$
			case 723 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Podana_data/czas_niepoprawne"); //$NON-NLS-1$
			case 724 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Inna_godzina_w_roznicach_czasowych_023"); //$NON-NLS-1$
			case 726 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_zawartosc_tekstu_w_linii_wyswietlacza"); //$NON-NLS-1$
			case 727 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_dla_przewijania_na_wyswietlaczu"); //$NON-NLS-1$
			case 728 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_portu"); //$NON-NLS-1$
			case 729 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_monitora_transakcji"); //$NON-NLS-1$
			case 730 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_komputer"); //$NON-NLS-1$
			case 731 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_TCP/IP"); //$NON-NLS-1$
			case 732 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_monitor"); //$NON-NLS-1$
			case 733 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety"); //$NON-NLS-1$
			case 734 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_tunelowanie"); //$NON-NLS-1$
			case 735 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_odczyt_KE"); //$NON-NLS-1$
			case 738 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_konfiguracja_Ethernetu"); //$NON-NLS-1$
			case 739 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_typ_wyswietlacza"); //$NON-NLS-1$
			case 740 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Dla_tego_typu_wyswietlacza_nie_mozna_ustawic_czasu_zaniku_podswietlenia"); //$NON-NLS-1$
			case 741 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_czasu_spoza_zakresu"); //$NON-NLS-1$
			case 745 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_numer_strony_kodowej"); //$NON-NLS-1$
			case 746 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_ramki_monitora_transakcji"); //$NON-NLS-1$
			case 747 : return Messages.getInstance().getString("TFiscalPrinterCombo101.DHCP_aktywne._Funkcja_niedostepna"); //$NON-NLS-1$
			case 748 : return Messages.getInstance().getString("TFiscalPrinterCombo101.DHCP_dozwolone_tylko_przy_transmisji_ethernet"); //$NON-NLS-1$
			case 752 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Protokol_Thermal_jest_niedostepny_po_interfejsie_TCP/IP"); //$NON-NLS-1$
			case 820 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Negatywny_wynik_testu"); //$NON-NLS-1$
			case 821 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_testowanej_opcji_w_konfiguracji"); //$NON-NLS-1$
			case 857 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pamieci_na_inicjalizacje_bazy_drukarkowej"); //$NON-NLS-1$
			case 1000 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_fatalny_modulu_fiskalnego."); //$NON-NLS-1$
			case 1001 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wypieta_pamiec_fiskalna"); //$NON-NLS-1$
			case 1002 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu"); //$NON-NLS-1$
			case 1003 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nie_ujety_w_specyfikacji_bios"); //$NON-NLS-1$
			case 1004 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_sumy_kontrolne"); //$NON-NLS-1$
			case 1005 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_pierwszym_bloku_kontrolnym"); //$NON-NLS-1$
			case 1006 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_drugim_bloku_kontrolnym"); //$NON-NLS-1$
			case 1007 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_id_rekordu"); //$NON-NLS-1$
			case 1008 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_inicjalizacji_adresu_startowego"); //$NON-NLS-1$
			case 1009 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Adres_startowy_zainicjalizowany"); //$NON-NLS-1$
			case 1010 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_unikatowy_juz_zapisany"); //$NON-NLS-1$
			case 1011 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_numeru_w_trybie_fiskalnym"); //$NON-NLS-1$
			case 1012 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_numeru_unikatowego"); //$NON-NLS-1$
			case 1013 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_numerow_unikatowych"); //$NON-NLS-1$
			case 1014 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_jezyk_w_numerze_unikatowym"); //$NON-NLS-1$
			case 1015 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wiecej_niz_jeden_NIP"); //$NON-NLS-1$
			case 1016 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_w_trybie_do_odczytu_bez_rekordu_fiskalizacji"); //$NON-NLS-1$
			case 1017 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_liczbe_zerowan_RAM"); //$NON-NLS-1$
			case 1018 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_liczbe_raportow_dobowych"); //$NON-NLS-1$
			case 1019 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_numeru_unikatowego"); //$NON-NLS-1$
			case 1020 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_statystyk_z_RD."); //$NON-NLS-1$
			case 1021 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_danych_z_NVR_do_weryfikacji_FM"); //$NON-NLS-1$
			case 1022 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_danych_z_NVR_do_weryfikacji_FM"); //$NON-NLS-1$
			case 1023 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pamiec_fiskalna_jest_mala_1Mb_zamiast_2Mb"); //$NON-NLS-1$
			case 1024 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_zainicjalizowany_obszar_danych_w_pamieci_fiskalnej"); //$NON-NLS-1$
			case 1025 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_format_numeru_unikatowego"); //$NON-NLS-1$
			case 1026 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Za_duzo_blednych_blokow_w_FM"); //$NON-NLS-1$
			case 1027 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_oznaczenia_blednego_bloku"); //$NON-NLS-1$
			case 1028 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Rekord_w_pamieci_fiskalnej_nie_istnieje_-_obszar_pusty"); //$NON-NLS-1$
			case 1029 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Rekord_w_pamieci_fiskalnej_z_data_pozniejsza_od_poprzedniego"); //$NON-NLS-1$
			case 1030 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1031 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1032 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_informacji_o_weryfikacji_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1033 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_informacji_o_weryfikacji_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1034 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_etykiety_nosnika"); //$NON-NLS-1$
			case 1035 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_etykiety_nosnika"); //$NON-NLS-1$
			case 1036 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niezgodnosc_danych_kopii_elektronicznej"); //$NON-NLS-1$
			case 1037 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_dane_w_obszarze_bitow_faktur,_brak_ciaglosci,_zaplatany_gdzies_bit_lub_podobne"); //$NON-NLS-1$
			case 1038 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_obszarze_faktur._Obszar_nie_jest_pusty"); //$NON-NLS-1$
			case 1039 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_miejsca_na_nowe_faktury"); //$NON-NLS-1$
			case 1040 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Suma_faktur_z_raportow_dobowych_jest_wieksza_od_licznika_faktur"); //$NON-NLS-1$
			case 1041 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_obszarze_ID_modulu_kopii"); //$NON-NLS-1$
			case 1042 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_ID_modulu_kopii"); //$NON-NLS-1$
			case 1043 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Obszar_ID_modulu_kopii_zapelniony"); //$NON-NLS-1$
			case 1044 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieudana_fiskalizacja"); //$NON-NLS-1$
			case 1950 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_totalizerow_paragonu."); //$NON-NLS-1$
			case 1951 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_forma_platnosci_przekracza_max._wplate."); //$NON-NLS-1$
			case 1952 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Suma_form_platnosci_przekracza_max._wplate."); //$NON-NLS-1$
			case 1953 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Formy_platnosci_pokrywaja_juz_do_zaplaty."); //$NON-NLS-1$
			case 1954 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_reszty_przekracza_max._wplate."); //$NON-NLS-1$
			case 1955 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Suma_form_platnosci_przekracza_max._wplate."); //$NON-NLS-1$
			case 1956 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_total."); //$NON-NLS-1$
			case 1957 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_maksymalny_zakres_paragonu."); //$NON-NLS-1$
			case 1958 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_wartosci_opakowan."); //$NON-NLS-1$
			case 1959 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_wartosci_opakowan_przy_stornowaniu."); //$NON-NLS-1$
			case 1961 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_reszty_zbyt_duza"); //$NON-NLS-1$
			case 1962 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_forma_platnosci_wartosci_0"); //$NON-NLS-1$
			case 1980 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_kwoty_bazowej_rabatu/narzutu"); //$NON-NLS-1$
			case 1981 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_kwoty_po_rabacie_/_narzucie"); //$NON-NLS-1$
			case 1982 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_obliczania_rabatu/narzutu"); //$NON-NLS-1$
			case 1983 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_bazowa_ujemna_lub_rowna_0"); //$NON-NLS-1$
			case 1984 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_rabatu/narzutu_zerowa"); //$NON-NLS-1$
			case 1985 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_po_rabacie_ujemna_lub_rowna_0"); //$NON-NLS-1$
			case 1990 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niedozwolone_stornowanie_towaru._Bledny_stan_transakcji."); //$NON-NLS-1$
			case 1991 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niedozwolony_rabat/narzut._Bledny_stan_transakcji."); //$NON-NLS-1$
			case 2000 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_VAT."); //$NON-NLS-1$
			case 2002 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_naglowka"); //$NON-NLS-1$
			case 2003 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zaprogramowany_naglowek"); //$NON-NLS-1$
			case 2004 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_aktywnych_stawek_VAT."); //$NON-NLS-1$
			case 2005 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_trybu_transakcji."); //$NON-NLS-1$
			case 2006 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_cena_(_cena__0_)"); //$NON-NLS-1$
			case 2007 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_ilosc_(_ilosc__0_)"); //$NON-NLS-1$
			case 2008 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_kwoty_total"); //$NON-NLS-1$
			case 2009 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_kwoty_total,_rowna_zero"); //$NON-NLS-1$
			case 2010 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_totalizerow_dobowych."); //$NON-NLS-1$
			case 2021 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_ponownego_ustawienia_zegara."); //$NON-NLS-1$
			case 2022 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zbyt_duza_roznica_dat"); //$NON-NLS-1$
			case 2023 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Roznica_wieksza_niz_godzina_w_trybie_uzytkownika_w_trybie_fiskalnym."); //$NON-NLS-1$
			case 2024 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zly_format_daty_(np._13_miesiac_)"); //$NON-NLS-1$
			case 2025 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_wczesniejsza_od_ostatniego_zapisu_do_modulu"); //$NON-NLS-1$
			case 2026 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zegara."); //$NON-NLS-1$
			case 2027 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_maksymalna_liczbe_zmian_stawek_VAT"); //$NON-NLS-1$
			case 2028 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zdefiniowana_identycznych_stawek_VAT"); //$NON-NLS-1$
			case 2029 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_wartosci_stawek_VAT"); //$NON-NLS-1$
			case 2030 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zdefiniowania_stawek_VAT_wszystkich_nieaktywnych"); //$NON-NLS-1$
			case 2031 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_NIP."); //$NON-NLS-1$
			case 2032 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_numeru_unikatowego_pamieci_fiskalnej."); //$NON-NLS-1$
			case 2033 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_trybie_fiskalnym."); //$NON-NLS-1$
			case 2034 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_trybie_niefiskalnym."); //$NON-NLS-1$
			case 2035 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niezerowe_totalizery."); //$NON-NLS-1$
			case 2036 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_stanie_tylko_do_odczytu."); //$NON-NLS-1$
			case 2037 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_nie_jest_w_stanie_tylko_do_odczytu."); //$NON-NLS-1$
			case 2038 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_trybie_transakcji."); //$NON-NLS-1$
			case 2039 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zerowe_totalizery."); //$NON-NLS-1$
			case 2040 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_obliczen_walut,_przepelnienie_przy_mnozeniu_lub_dzieleniu."); //$NON-NLS-1$
			case 2041 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zakonczenia_pozytywnego_paragonu_z_wartoscia_0"); //$NON-NLS-1$
			case 2042 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledy_format_daty_poczatkowej"); //$NON-NLS-1$
			case 2043 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledy_format_daty_koncowej"); //$NON-NLS-1$
			case 2044 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wykonania_raportu_miesiecznego_w_danym_miesiacu"); //$NON-NLS-1$
			case 2045 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_poczatkowa_pozniejsza_od_biezacej_daty"); //$NON-NLS-1$
			case 2046 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_koncowa_wczesniejsza_od_daty_fiskalizacji"); //$NON-NLS-1$
			case 2047 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_poczatkowy_lub_koncowy_rowny_zero"); //$NON-NLS-1$
			case 2048 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_poczatkowy_wiekszy_od_numeru_koncowego"); //$NON-NLS-1$
			case 2049 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_raportu_zbyt_duzy"); //$NON-NLS-1$
			case 2050 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_poczatkowa_pozniejsza_od_daty_koncowej"); //$NON-NLS-1$
			case 2051 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pamieci_w_buforze_tekstow."); //$NON-NLS-1$
			case 2052 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pamieci_w_buforze_transakcji"); //$NON-NLS-1$
			case 2054 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Formy_platnosci_nie_pokrywaja_kwoty_do_zaplaty_lub_reszty"); //$NON-NLS-1$
			case 2055 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_linia"); //$NON-NLS-1$
			case 2056 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Tekst_pusty"); //$NON-NLS-1$
			case 2057 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_rozmiar"); //$NON-NLS-1$
			case 2058 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_liczba_linii."); //$NON-NLS-1$
			case 2060 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_stan_transakcji"); //$NON-NLS-1$
			case 2062 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Jest_wydrukowana_czesc_jakiegos_dokumentu"); //$NON-NLS-1$
			case 2063 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_parametru"); //$NON-NLS-1$
			case 2064 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_rozpoczecia_wydruku_lub_transakcji"); //$NON-NLS-1$
			case 2067 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_ustawien_konfiguracyjnych_wydrukow_/_drukarki"); //$NON-NLS-1$
			case 2070 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_przegladu_wczesniejsza_od_systemowej"); //$NON-NLS-1$
			case 2080 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieparzysta_liczba_danych_w_formacie_HEX"); //$NON-NLS-1$
			case 2081 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niepoprawna_wartosc_dla_formatu_HEX"); //$NON-NLS-1$
			case 2101 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zapelnienie_bazy"); //$NON-NLS-1$
			case 2102 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Stawka_nieaktywna"); //$NON-NLS-1$
			case 2103 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_stawka_VAT"); //$NON-NLS-1$
			case 2104 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nazwy"); //$NON-NLS-1$
			case 2105 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_przypisania_stawki"); //$NON-NLS-1$
			case 2106 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Towar_zablokowany_przez_drukarke_(nie_mozna_sprzedac_tego_towaru_w_takiej_stawce_VAT)"); //$NON-NLS-1$
			case 2107 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_znaleziono_w_bazie_drukarkowej"); //$NON-NLS-1$
			case 2108 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Baza_nie_jest_zapelniona"); //$NON-NLS-1$
			case 2110 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_autoryzacji"); //$NON-NLS-1$
			case 2501 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_raportu"); //$NON-NLS-1$
			case 2502 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_linii_raportu"); //$NON-NLS-1$
			case 2503 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_naglowka_raportu"); //$NON-NLS-1$
			case 2504 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zbyt_malo_parametrow_raportu"); //$NON-NLS-1$
			case 2505 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_nie_rozpoczety"); //$NON-NLS-1$
			case 2506 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_rozpoczety"); //$NON-NLS-1$
			case 2507 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_komendy"); //$NON-NLS-1$
			case 2508 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wydrukowania_szerokiej_formatki_na_papierze_57mm"); //$NON-NLS-1$
			case 2521 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_juz_rozpoczety"); //$NON-NLS-1$
			case 2522 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_nie_rozpoczety"); //$NON-NLS-1$
			case 2523 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_stawka_VAT"); //$NON-NLS-1$
			case 2532 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_liczba_kopii_faktur"); //$NON-NLS-1$
			case 2533 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pusty_numer_faktury"); //$NON-NLS-1$
			case 2534 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_format_wydruku"); //$NON-NLS-1$
			case 2600 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_typ_rabatu/narzutu"); //$NON-NLS-1$
			case 2601 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_rabatu/narzutu_spoza_zakresu"); //$NON-NLS-1$
			case 2701 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_identyfikatora_stawki_podatkowej."); //$NON-NLS-1$
			case 2702 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_dodatkowej_stopki."); //$NON-NLS-1$
			case 2703 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczona_liczba_dodatkowych_stopek."); //$NON-NLS-1$
			case 2704 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zbyt_slaby_akumulator."); //$NON-NLS-1$
			case 2705 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_typu_formy_platnosci."); //$NON-NLS-1$
			case 2706 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_zasilacza"); //$NON-NLS-1$
			case 2710 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Usluga_o_podanym_identyfikatorze_nie_jest_uruchomiona"); //$NON-NLS-1$
			case 2801 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_rabatu/narzutu"); //$NON-NLS-1$
			case 2802 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_linii_sprzedazy"); //$NON-NLS-1$
			case 2803 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_opakowania"); //$NON-NLS-1$
			case 2804 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_formy_platnosci"); //$NON-NLS-1$
			case 2805 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_fiskalnej"); //$NON-NLS-1$
			case 2806 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_opakowan_dodatnich"); //$NON-NLS-1$
			case 2807 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_opakowan_ujemnych"); //$NON-NLS-1$
			case 2808 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_wplaconych_form_platnosci"); //$NON-NLS-1$
			case 2809 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_reszt"); //$NON-NLS-1$
			case 2851 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_stornowania,_bledna_ilosc"); //$NON-NLS-1$
			case 2852 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_stornowania,_bledna_wartosc"); //$NON-NLS-1$
			case 2900 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Stan_kopii_elektronicznej_nie_pozwala_na_wydrukowanie_tego_dokumentu"); //$NON-NLS-1$
			case 2901 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_nosnika_lub_operacja_na_nosniku_trwa"); //$NON-NLS-1$
			case 2902 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nosnik_nie_jest_poprawnie_zweryfikowany"); //$NON-NLS-1$
			case 2903 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pamiec_podreczna_kopii_elektronicznej_zawiera_zbyt_duza_ilosc_danych"); //$NON-NLS-1$
			case 2906 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Uszkodzony_bufor_kopii_elektronicznej._Nie_powinien_byc_tutaj_level_SDN"); //$NON-NLS-1$
			case 2907 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_nosnika"); //$NON-NLS-1$
			case 2908 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nosnik_nieprawidlowy_-_nieodpowiedni_dla_wybranej_operacji"); //$NON-NLS-1$
			case 2911 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pliku_na_nosniku"); //$NON-NLS-1$
			case 2913 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_wynik_testu"); //$NON-NLS-1$
			case 2915 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pusta_pamiec_podreczna"); //$NON-NLS-1$
			case 2916 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Trwa_weryfikacja_nosnika"); //$NON-NLS-1$
			case 2917 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_typ_dokumentu"); //$NON-NLS-1$
			case 2918 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Dane_niedostepne_(nieaktualne)"); //$NON-NLS-1$
			case 3051 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_mozna_zmienic_dwa_razy_waluty_ewidencyjnej_po_raporcie_dobowym"); //$NON-NLS-1$
			case 3052 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_ustawienia_juz_ustawionej_waluty"); //$NON-NLS-1$
			case 3053 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_nazwa_waluty"); //$NON-NLS-1$
			case 3054 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Automatyczna_zmiana_waluty"); //$NON-NLS-1$
			case 3055 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_licznika_kursu"); //$NON-NLS-1$
			case 3056 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_maksymalna_liczbe_zmian_walut"); //$NON-NLS-1$
			case 3080 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zdefiniowania_stawek_VAT_ze_stara_data"); //$NON-NLS-1$
			case 3084 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Automatyczna_zmiana_stawek_VAT"); //$NON-NLS-1$
			case 3085 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pola_daty"); //$NON-NLS-1$
			case 3090 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_kod_autoryzacji_formatki"); //$NON-NLS-1$
			case 3091 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Autoryzacja_formatki_zablokowana"); //$NON-NLS-1$
			case 3092 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Formatka_zablokowana"); //$NON-NLS-1$
			case 3100 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_parametru_autoryzacji_fiskalizacji"); //$NON-NLS-1$
			case 3101 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_kod_autoryzacji_fiskalizacji"); //$NON-NLS-1$
			case 3110 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_napiecia_szuflady"); //$NON-NLS-1$
			case 3200 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wydruku_pustego_kodu"); //$NON-NLS-1$
			case 3201 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Kod_przekracza_obszar_papieru"); //$NON-NLS-1$
			case 3202 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_wartosc_skali_wydruku"); //$NON-NLS-1$
			case 3203 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_wartosc_parametru_Y2X_ratio"); //$NON-NLS-1$
			case 3205 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Kod_przekracza_dopuszczalny_obszar_pamieci"); //$NON-NLS-1$
			case 3206 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Strumien_wejsciowy_przekracza_dopuszczalna_dlugosc"); //$NON-NLS-1$
			case 3207 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Liczba_kolumn_poza_zakresem"); //$NON-NLS-1$
			case 3208 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Liczba_wierszy_poza_zakresem"); //$NON-NLS-1$
			case 3209 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Poziom_korekcji_bledow_poza_zakresem"); //$NON-NLS-1$
			case 3210 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Liczba_pikseli_na_modul_poza_zakresem"); //$NON-NLS-1$
			case 3220 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieobslugiwany_typ_kodu_kreskowego"); //$NON-NLS-1$
			case 3221 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_kodu_kreskowego"); //$NON-NLS-1$
			case 3222 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_kodu_kreskowego"); //$NON-NLS-1$
			case 3250 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_grafiki_poza_zakresem"); //$NON-NLS-1$
			case 3251 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_grafiki_w_slocie"); //$NON-NLS-1$
			case 3252 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Grafika_tylko_do_odczytu"); //$NON-NLS-1$
			case 3253 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niepoprawny_rozmiar_grafiki"); //$NON-NLS-1$
			case 3254 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_rozmiar_pamieci_przeznaczony_na_grafike"); //$NON-NLS-1$
			case 3255 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_grafiki_na_kopie_elektroniczna"); //$NON-NLS-1$
			case 3256 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_grafiki"); //$NON-NLS-1$
			case 3257 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Poziom_drukowalnosci_grafik_z_kopii_poza_zakresem"); //$NON-NLS-1$
			case 3258 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niepoprawny_rozmiar_danych"); //$NON-NLS-1$
			// The localized format must contain exactly one %d. For example, code 9999 is inserted
			// as "9999" into the unknown-code text.
			default : return String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_przyslala_nieznany_kod_bledu_%d"), code); //$NON-NLS-1$
			}
		}
		
	}

	/**
	 * Kody błędów
	 */
	protected enum ELowErrors {
		/**
		 * Brak błędu
		 */
		PROTO_00_ERR_OK,
		/**
		 * Nierozpoznana komenda
		 */
		PROTO_01_ERR_CMD_UNKNOWN,
		/**
		 * Brak obowiązkowego pola
		 */
		PROTO_02_ERR_CMD_MANDATORY_FIELDS,
		/**
		 * Błąd konwersji pola (np. przesłana została wartość z przecinkiem w
		 * polu którego wartość przesyła się w częściach setnych np. 12,34
		 * zamiast 1234, lub przekroczony zakres danych)
		 */
		PROTO_03_ERR_DATA_CONVERSION,
		/**
		 * Bledny token
		 */
		PROTO_04_ERR_TOKEN_INVALID,
		/**
		 * Zła suma kontrolna
		 */
		PROTO_05_ERR_CRC_INVALID,
		/**
		 * Puste pole (kolejno dwa tabulatory)
		 */
		PROTO_06_ERR_FLD_INVALID,
		/**
		 * Niewłaściwa długość nazwy rozkazu
		 */
		PROTO_07_ERR_CMD_LENGTH,
		/**
		 * Niewłaściwa długość tokena
		 */
		PROTO_08_ERR_TOKEN_LENGTH,
		/**
		 * Niewłaściwa długość sumy kontrolnej
		 */
		PROTO_09_ERR_CRC_LENGTH,
		/**
		 * Niewłaściwa długość danych w polu
		 */
		PROTO_10_ERR_DATA_LENGTH,
		/**
		 * Zapełniony bufor odbiorczy
		 */
		PROTO_11_ERR_INPUT_BUFFER_OVERRUN,
		/**
		 * Nie można wykonać rozkazu w trybie natychmiastowym
		 */
		PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN,
		/**
		 * Nie znaleziono rozkazu o podanym tokenie
		 */
		PROTO_13_ERR_TOKEN_NOT_FOUND,
		/**
		 * Zapełniona kolejka wejściowa
		 */
		PROTO_14_ERR_INPUT_QUEUE_FULL,
		/**
		 * Błąd budowy ramki
		 */
		PROTO_15_ERR_SYNTAX,
		/**
		 * Nieznany błąd
		 */
		PROTO_99_UNKNOWN;
	}

	/**
	 * Błąd niskiego poziomu - niepoprawnie przetworzona ramka wejściowa lub
	 * błąd ustawiony w ramce.
	 */
	protected class ELowLevelError extends Exception {

		/** serialVersionUID */
		private static final long serialVersionUID = 1L;

		private final ELowErrors error;

		private final TFPErrorDescription errorDescription;

		/**
		 * @param error
		 */
		protected ELowLevelError(final ELowErrors error) {

			super();

			this.error = error;
			errorDescription = new TFPErrorDescription(
					EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(this.error),
					getLowErrorText(this.error));
		}

		/**
		 * @param value
		 */
		protected ELowLevelError(final String value) {

			super();

			ELowErrors error;
			try {
				error = cnv(Integer.valueOf(value));
			} catch (final NumberFormatException e) {
				error = ELowErrors.PROTO_99_UNKNOWN;
			}
			this.error = error;
			errorDescription = new TFPErrorDescription(
					EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(this.error),
					getLowErrorText(this.error));
		}

		/**
		 * @param value
		 */
		protected ELowLevelError(final int value) {

			super();

			error = cnv(value);
			errorDescription = new TFPErrorDescription(
					EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(error),
					getLowErrorText(error));
		}

		protected EFiscalPrinterException.IFPErrorDescription getDescription() {

			return errorDescription;
		}

		/**
		 * @return the error
		 */
		private ELowErrors cnv(final int value) {

			switch (value) {
			case 0:
				return ELowErrors.PROTO_00_ERR_OK;
			case 1:
				return ELowErrors.PROTO_01_ERR_CMD_UNKNOWN;
			case 2:
				return ELowErrors.PROTO_02_ERR_CMD_MANDATORY_FIELDS;
			case 3:
				return ELowErrors.PROTO_03_ERR_DATA_CONVERSION;
			case 4:
				return ELowErrors.PROTO_04_ERR_TOKEN_INVALID;
			case 5:
				return ELowErrors.PROTO_05_ERR_CRC_INVALID;
			case 6:
				return ELowErrors.PROTO_06_ERR_FLD_INVALID;
			case 7:
				return ELowErrors.PROTO_07_ERR_CMD_LENGTH;
			case 8:
				return ELowErrors.PROTO_08_ERR_TOKEN_LENGTH;
			case 9:
				return ELowErrors.PROTO_09_ERR_CRC_LENGTH;
			case 10:
				return ELowErrors.PROTO_10_ERR_DATA_LENGTH;
			case 11:
				return ELowErrors.PROTO_11_ERR_INPUT_BUFFER_OVERRUN;
			case 12:
				return ELowErrors.PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN;
			case 13:
				return ELowErrors.PROTO_13_ERR_TOKEN_NOT_FOUND;
			case 14:
				return ELowErrors.PROTO_14_ERR_INPUT_QUEUE_FULL;
			case 15:
				return ELowErrors.PROTO_15_ERR_SYNTAX;
			default:
				return ELowErrors.PROTO_99_UNKNOWN;
			}
		}

		private int cnv(final ELowErrors value) {

			switch (value) {
			case PROTO_00_ERR_OK:
				return 0;
			case PROTO_01_ERR_CMD_UNKNOWN:
				return 1;
			case PROTO_02_ERR_CMD_MANDATORY_FIELDS:
				return 2;
			case PROTO_03_ERR_DATA_CONVERSION:
				return 3;
			case PROTO_04_ERR_TOKEN_INVALID:
				return 4;
			case PROTO_05_ERR_CRC_INVALID:
				return 5;
			case PROTO_06_ERR_FLD_INVALID:
				return 6;
			case PROTO_07_ERR_CMD_LENGTH:
				return 7;
			case PROTO_08_ERR_TOKEN_LENGTH:
				return 8;
			case PROTO_09_ERR_CRC_LENGTH:
				return 9;
			case PROTO_10_ERR_DATA_LENGTH:
				return 10;
			case PROTO_11_ERR_INPUT_BUFFER_OVERRUN:
				return 11;
			case PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN:
				return 12;
			case PROTO_13_ERR_TOKEN_NOT_FOUND:
				return 13;
			case PROTO_14_ERR_INPUT_QUEUE_FULL:
				return 14;
			case PROTO_15_ERR_SYNTAX:
				return 15;
			case PROTO_99_UNKNOWN:
				return 99;
			}

			return 99;
		}

		/**
		 * Pobiera opis błędu danego kodem.
		 * 
		 * @param error
		 *            kod błędu
		 * @return opis błędu
		 */
		private String getLowErrorText(final ELowErrors error) {

			switch (error) {
			case PROTO_00_ERR_OK:
				return "OK";
			case PROTO_01_ERR_CMD_UNKNOWN:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Nierozpoznana_komenda");
			case PROTO_02_ERR_CMD_MANDATORY_FIELDS:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Brak_obowiazkowego_pola");
			case PROTO_03_ERR_DATA_CONVERSION:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Blad_konwersji_pola_(np._przeslana_zostala_wartosc_z_przecinkiem_w_polu_ktorego_wartosc_przesyla_sie_w_czesciach_setnych_np._12,34_zamiast_1234,_lub_przekroczony_zakres_danych)"); //$NON-NLS-1$
			case PROTO_04_ERR_TOKEN_INVALID:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Bledny_token");
			case PROTO_05_ERR_CRC_INVALID:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Zla_suma_kontrolna");
			case PROTO_06_ERR_FLD_INVALID:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Puste_pole_(kolejno_dwa_tabulatory)");
			case PROTO_07_ERR_CMD_LENGTH:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_nazwy_rozkazu");
			case PROTO_08_ERR_TOKEN_LENGTH:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_tokena");
			case PROTO_09_ERR_CRC_LENGTH:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_sumy_kontrolnej");
			case PROTO_10_ERR_DATA_LENGTH:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_pola_danych"); //$NON-NLS-1$
			case PROTO_11_ERR_INPUT_BUFFER_OVERRUN:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Zapelniony_bufor_odbiorczy"); //$NON-NLS-1$
			case PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Nie_mozna_wykonac_rozkazu_w_trybie_natychmiastowym"); //$NON-NLS-1$
			case PROTO_13_ERR_TOKEN_NOT_FOUND:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Nie_znaleziono_rozkazu_o_podanym_tokenie"); //$NON-NLS-1$
			case PROTO_14_ERR_INPUT_QUEUE_FULL:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Zapelniona_kolejka_wejsciowa"); //$NON-NLS-1$
			case PROTO_15_ERR_SYNTAX:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Blad_budowy_ramki"); //$NON-NLS-1$
			case PROTO_99_UNKNOWN:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.PC-POS_Drukarka_nie_odpowiada_lub_odpowiada_nieprawidlowo"); //$NON-NLS-1$
			}

			return Messages.getInstance().getString(
					"TFiscalPrinterCombo101.Niezidentyfikowany_kod_bledu");
		}

		/**
		 * @see java.lang.Throwable#getMessage()
		 */
		@Override
		public String getMessage() {

			return error.toString();
		}
	}

	/**
	 * Pakiet przychodzący.
	 * 
	 */
	protected class TPacketIn {

		protected final byte[] bytesRecvd;

		protected final String commandID;

		protected final TParamIn[] params;

		/**
		 * Konstruktor.
		 * 
		 * @param bytesRecvd
		 *            pakiet
		 */
		protected TPacketIn(final byte[] bytesRecvd) throws ELowLevelError,
				EHighLevelError {

			super();

			this.bytesRecvd = bytesRecvd;

			debugIt("DF:", toString(), 0); //$NON-NLS-1$

			if ((bytesRecvd.length < 7) || (bytesRecvd[0] != 0x02)
					|| (bytesRecvd[bytesRecvd.length - 1] != 0x03)) {
				throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
			}

			final byte[] bytesForCheck = TTools.subTable(bytesRecvd, 1,
					(bytesRecvd.length - 2));

			final String data = new String(bytesForCheck, 0);

			// Fragmentuj
			final String[] fragmentsIn = TTools.strSplit(data, "\t"); //$NON-NLS-1$
			if (fragmentsIn.length < 2) {
				throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
			}
			String lastParam;
			commandID = fragmentsIn[0];
			lastParam = fragmentsIn[fragmentsIn.length - 2];

			// Parametry (bez nazwy komendy i sumy kontrolnej)
			params = new TParamIn[fragmentsIn.length - 2];
			for (int i = 1; i <= params.length; i++) {
				params[i - 1] = new TParamIn(fragmentsIn[i]);
			}

			// Błąd z tokena #?????
			if (commandID.equals("ERR")) { //$NON-NLS-1$
				final TParamIn err = getParam("?"); //$NON-NLS-1$
				if (err != null) {
					throw new ELowLevelError(err.getValString("?")); //$NON-NLS-1$
				} else {
					throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
				}
			}

			// Błąd z ostatniego parametru ?????
			if (lastParam.startsWith("?")) { //$NON-NLS-1$
				if (lastParam.length() < 5) {
					throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
				} else {
					final String errorCode = lastParam.substring(1, 5);
					throw new EHighLevelError(errorCode);
				}
			}

		}

		/**
		 * Ustawia pusty pakiet
		 */
		protected TPacketIn() {

			super();
			bytesRecvd = new byte[0];
			commandID = ""; //$NON-NLS-1$
			params = new TParamIn[0];
		}

		protected TParamIn getParam(final String paramID) {

			for (final TParamIn param : params) {
				if (param.paramValue.startsWith(paramID)) {
					return param;
				}
			}
			return null;
		}

		/**
		 * Zwraca pakiet ciągiem znaków.
		 * 
		 * @return pakiet jako ciąg znaków
		 */
		@Override
		public String toString() {

			return new String(bytesRecvd, 0).replaceAll("\u0002",
					"[STX]") // STX $02 Początek pakietu//$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\u0003", "[ETX]") // ETX $03 Koniec pakietu//$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\t", "[TAB]") // Znacznik tabulacji//$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\n", "[LF]"); // Znacznik powrotu do nowej linii//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Parametr pakietu przychodzącego.
	 *
	 */
	protected class TParamIn {

		protected final String paramValue;

		protected TParamIn(final String param) {

			super();

			paramValue = param;
		}

		protected String getValString(final String paramID) {

			return paramValue.substring(paramID.length());
		}

		protected INumber getValNumber(final String paramID)
				throws EFiscalPrinterException {

			try {
				return TNumbersFactory.createNumber(getValString(paramID));
			} catch (final NumberFormatException e) {
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterCombo101.Nieprawidlowa_wartosc_parametru_odebranego_z_drukarki"), //$NON-NLS-1$
						e);
			}
		}

		protected IDateTime getValDateTime(final String paramID)
				throws EFiscalPrinterException {

			try {
				return TDateTimeFactory.createDateTime((new SimpleDateFormat(
						"yyyy-MM-dd;HH:mm")).parse(getValString(paramID))); //$NON-NLS-1$
			} catch (final ParseException e) {
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterCombo101.Nieprawidlowa_wartosc_parametru_odebranego_z_drukarki"), //$NON-NLS-1$
						e);
			}
		}

		/**
		 * Parsuje wartość logiczną parametru.
		 * 
		 * @param paramID
		 *            nazwa parametru
		 * @return wartość logiczna parametru
		 */
		protected boolean getValBool(final String paramID) {

			return getValString(paramID).equals("T"); //$NON-NLS-1$
		}

		/**
		 * Zwraca parametr jako ciąg znaków.
		 * 
		 * @return parametr jako ciąg znaków
		 */
		@Override
		public String toString() {

			return paramValue;
		}
	}

	/**
	 * Parametr pakietu.
	 * 
	 */
	protected class TParamOut {

		protected final String paramID;

		protected final String paramValue;

		/**
		 * Konstruktor - parametr numeryczny.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * @param zeros
		 *            ilosc miejsc po przecinku
		 * 
		 */
		protected TParamOut(final String paramID, final INumber value,
				final int zeros) {

			super();
			this.paramID = paramID;
			paramValue = value.toStringFormattedNoTrailingZeros(zeros);
		}

		/**
		 * Konstruktor - parametr liczbowy całkowity.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * 
		 */
		protected TParamOut(final String paramID, final int value) {

			super();

			this.paramID = paramID;
			paramValue = String.valueOf(value);

		}

		/**
		 * Konstruktor - parametr tekstowy.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * 
		 */
		protected TParamOut(final String paramID, final String value) {

			super();

			this.paramID = paramID;
			paramValue = value;
		}

		/**
		 * Konstruktor - parametr daty / czasu.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * @param split
		 *            true - tylko data
		 */
		protected TParamOut(final String paramID, final IDateTime value,
				final boolean split) {

			super();

			this.paramID = paramID;
			if (split) {
				paramValue = value.toStringFormatted("yyyy-MM-dd"); //$NON-NLS-1$
			} else {
				paramValue = value.toStringFormatted("yyyy-MM-dd,HH:mm:ss"); //$NON-NLS-1$
			}
		}

		/**
		 * Konstruktor - parametr logiczny.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 */
		protected TParamOut(final String paramID, final boolean value) {

			super();

			this.paramID = paramID;
			paramValue = value ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Zwraca parametr jako ciąg znaków.
		 * 
		 * @return parametr jako ciąg znaków
		 */
		@Override
		public String toString() {

			return paramID + "=" + paramValue; //$NON-NLS-1$
		}
	}
}
