package pl.com.galnolix.fiscalprinter;

import java.text.ParseException;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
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

class TFiscalPrinterOmega14 extends AFiscalPrinter implements IFiscalPrinter {

    // liczba stawek VAT
    private final static int CNT_VAT_RATES = 7;
    private static final int VAT_UNDEFINED = 0x8000;
    private static final int VAT_ZW = 0x4000;
    protected String cfgPortName = "COM1";  // nazwa portu szeregowego
    protected String cfgDodLinia1 = "";  // dodatkowa informacja
    protected String cfgDodLinia2 = "";  // dodatkowa informacja
    protected String cfgDodLinia3 = "";  // dodatkowa informacja
    protected ISerialPort port = null;
    private boolean initialized = false;
    private int[] vatRates = new int[CNT_VAT_RATES]; // tablica stawek VAT
    // maksymalna długość jednorazowo wysyłanej porcji danych
    private static final int MAX_USB_BUFFER = 120;

    TFiscalPrinterOmega14(IEventJournal loc_eventJournal, IFiscalPrintersConfig loc_config) {
        super(loc_eventJournal, loc_config);

        for (int i = 0; i < vatRates.length; i++) {
            vatRates[i] = VAT_UNDEFINED;
        }
    }

    @Override
    public int getMaxLinesCount() {
        return 100;
    }

    protected void openConnection() throws EFiscalPrinterException {

        if (port.isActive()) {
            return;
        }

        try {
            // otwarcie systemowego portu szeregowego
            port.open(cfgPortName,
                    ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
                    ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_EVEN);
            port.setTimeout(5000);
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException("B\u0142\u0105d otwarcia portu komunikacyjnego",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // upewnij siê, ¿e nie ma otwartego paragonu
        if (openedReceiptId == null && isInTransaction()) {
            cancelReceipt();
        }

        if (!initialized) {
            initialize();
        }
    }

    @Override
    public void closeConnection() {
        if (port != null) {
            port.close();
        }
    }

    @Override
    public void initialize() throws EFiscalPrinterException {

        if (initialized) {
            return;
        }
        initialized = true;  // tutaj dla unikniêcia rekurencji przez openConnection()

        // najpierw próbuję skorygować zegar sprzętowy
        try {
            correctPrinterClock(false);
        } catch (EFiscalPrinterException ex) {
            EFiscalPrinterException.IFPErrorDescription errorDescription = ex.getErrorDescription();
            locEventJournal.logEvent(Level.WARNING,
                    errorDescription != null ? ex.getErrorDescription().getMessage() : ex.getMessage(),
                    ex);
        }

        try {
            readVatRates();
        } catch (EFiscalPrinterException ex) {
            initialized = false;
            throw ex;
        }
    }

    @Override
    protected void setPrinterRTC(GregorianCalendar newDateTime) throws EFiscalPrinterException {

        long minuteDiff = 0;
        long ms = newDateTime.getTimeInMillis() - getDeviceDateTime().getCalendar().getTimeInMillis();

        // czy do przodu czy do ty³u?
        int direction = 0;
        if (ms < 0) {
            direction = 1;
            ms *= -1;
        }
        minuteDiff = ms / 60 / 1000;
        if (minuteDiff > 60) {
            minuteDiff = 60;
        }

        if (!sendAndCheck(0x36, String.format("%c%02d", (direction != 0) ? 0 : 1, minuteDiff),
                true, true, false, false)) {
            throw new EFiscalPrinterException("Drukarka nie zezwala na zmian\u0119 czasu. Sprawd\u017a, czy wykonano raport dobowy itp.");
        }
        locEventJournal.logEvent(Level.INFO, "Skorygowano czas na drukarce fiskalnej");
    }

    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String systemNo,
            boolean autoPrintReset, IFPAirlineTicketInfo atInfo)
            throws EFiscalPrinterException {

        int receiptNo;

        debugIt("", "### Rozpoczecie transakcji nr sys. " + systemNo, 3);

        if (!initialized) {
            initialize();
        }
        receiptNo = getPrinterStatus(1).getReceiptCount();
        debugIt("", "### Numer ostatniego par. na drukarce: " + receiptNo, 1);

        if (openedReceiptId != null) {
            debugIt("", "   ### Istnieje niezniszczony obiekt IFPTransactionId poprzedniego paragonu!!!", 0);
            // sprawdź, czy to ta sama transakcja
            if (systemNo.compareTo(((TTransaction) openedReceiptId).systemNo) == 0) {
                debugIt("", "   # - numer systemowy zgadza sie z biezacym", 0);
                if (receiptNo == ((TTransaction) openedReceiptId).receiptNoOnPrinter) {
                    debugIt("", "   # - brak zmiany numeru paragonu na drukarce. Czyli poprzednim razem paragon sie nie wydrukowal", 0);
                    openedReceiptId = null;
                } else {
                    debugIt("", "   # - zmiana numeru paragonu na drukarce: " + ((TTransaction) openedReceiptId).receiptNoOnPrinter + " na " + receiptNo, 0);
                    debugIt("", "   # - praca w trybie symulacji drukowania. Tego paragonu nie nalezy drukowac", 0);
                    ((TTransaction) openedReceiptId).simulateMode = true;
                }
            } else {
                // nie ma daleszego problemu
                debugIt("", "   # - numer systemowy sie nie zgadza", 0);
                openedReceiptId = null;
            }
        }

        if (openedReceiptId == null) {

            // sprawdŸ czy nie ma ¿adnego z typowych b³êdów
            checkStatus(false, true);

            // rozpocznij paragon
            sendAndCheck(0x21, "", true, true, false, false);

            openedReceiptId = new TTransaction(operator, ecrNumber, systemNo, receiptNo);
        }
        return openedReceiptId;
    }

    @Override
    public void endFiscalReceipt(IFPTransactionId transactionId, INumber receiptTotal,
            IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] transactionExtInfo)
            throws EFiscalPrinterException {

        String str;

        throwBadReceiptId(openedReceiptId);

        // w trybie symulacji drukowania paragon został już wydrukowany,
        // więc nie należy nic drukować - tylko zakończyć transakcję
        if (transactionId != null && ((TTransaction) transactionId).simulateMode) {
            resetReceipt();
            return;
        }

        // deklaruj sumę na paragonie
        sendAndCheck(0x7, valToString(((TTransaction) openedReceiptId).total, 2),
                false, false, false, false);

        // obs³u¿ informcja dodatkowe
        for (IFPTransactionExtInfo info : transactionExtInfo) {
            switch (info.getType()) {
                case NIP_NUMBER:
                    sendAndCheck(0x9, String.format("< NIP%28s\n", TTools.strMax(info.getInfo(), 22)),
                            false, false, false, false);
                    break;
                case LS_POINTS:
                    sendAndCheck(0x9, convertPl(String.format("= PKT. BIE\u017b TRAN.%8s\n", TTools.strMax(info.getInfo(), 8))),
                            false, false, false, false);
                    break;
                case LS_POINTS_TOTAL:
                    sendAndCheck(0x9, convertPl(String.format("= PKT. RAZEM%13s\n", TTools.strMax(info.getInfo(), 13))),
                            false, false, false, false);
                    break;
                case TRANSACTION_NUMBER:
                    sendAndCheck(0x9, String.format("< SYSTEMOWY%22s\n", TTools.strMax(info.getInfo(), 22)),
                            false, false, false, false);
                    break;
                case CUSTOMER_CARD:
                    sendAndCheck(0x9, String.format(">%31s\n", TTools.strMax(info.getInfo(), 31)),
                            false, false, false, false);
                    break;
                case CAR_LICENSE_PLATE:
                    sendAndCheck(0x9, String.format("< REJESTR.%23s\n", TTools.strMax(info.getInfo(), 23)),
                            false, false, false, false);
                    break;
                case CAR_MILEAGE:
                    sendAndCheck(0x9, String.format("=%24s\n", TTools.strMax(info.getInfo(), 24)),
                            false, false, false, false);
                    break;

            }
        }
        // w razie nadp³aty ZAWSZE wpisz jako odliczenie GOTOWKI!!!
        int nr = 1;
        for (IFPPayment pmt : payments) {
            if (pmt.isDefaultCurrency()) {
                sendPayment(nr++, "GOT\u00d3WK\u0104:", pmt.getCash(), false);
                if (!pmt.getCard().isZero()) {
                    sendPayment(nr++, "KART\u0104:", pmt.getCard(), false);
                }
                if (!pmt.getCheck().isZero()) {
                    sendPayment(nr++, "CZEKIEM:", pmt.getCheck(), false);
                }
                if (!pmt.getCoupon().isZero()) {
                    sendPayment(nr++, "BONEM:", pmt.getCoupon(), false);
                }
                if (!pmt.getCredit().isZero()) {
                    sendPayment(nr++, "KART\u0104 KRED.:", pmt.getCredit(), false);
                }
                if (!pmt.getMoneyTransfer().isZero()) {
                    sendPayment(nr++, "PRZELEWEM:", pmt.getMoneyTransfer(), false);
                }
                if (!pmt.getResidual().isZero()) {
                    sendPayment(nr++, "INN\u0104 FORM\u0104:", pmt.getResidual(), false);
                }
                if (!pmt.getChange().isZero()) {
                    sendPayment(1, "GOT\u00d3WK\u0104", pmt.getChange(), true);
                }
            }
        }

        for (IFPPayment pmt : payments) {
            if (pmt.isDefaultCurrency() || pmt.getTotalInCurrency().isZero()) {
                // obs³u¿ p³atnoœæ w walucie tylko dla walut nie domyœlnych, w sytuacji
                // gdy istniej¹ jakieœ kwoty do zap³aty innymi œrodkami p³atnoœci
                continue;
            }
            str = String.format("%s %s", pmt.getTotalInCurrency().toStringFormatted("0.00"), pmt.getCurrencyCode());
            sendPayment(nr++, str, pmt.getTotal(), false);
            if (!pmt.getChangeInCurrency().isZero()) {
                str = String.format("%s %s", pmt.getChangeInCurrency().toStringFormatted("0.00"), pmt.getCurrencyCode());
                sendPayment(nr++, str, pmt.getChangeInCurrency(), true);
            }
        }
        if (!sendAndCheck(0x24, "", true, true, false, false)) {
            throw new EFiscalPrinterException("B\u0142\u0105d podczas wydruku paragonu");
        }
        debugIt("", "### Zakonczono poprawnie", 0);

        resetReceipt();
    }

    /**
     * Wysy³a liniê rozliczenia dla formy p³atnoœci paragonu zgodnie z formatem,
     * jaki jest oczekiwany przez protoko³ komunikacyjny drukarki.
     */
    protected void sendPayment(int nr, String symbol, INumber payment, boolean isChange)
            throws EFiscalPrinterException {

        if (nr > 4) {
            return; // pomiń formy płatności powyżej czwartej
        }

        sendAndCheck((isChange) ? 0x82 : 0x81,
                String.format("%d%-13s%s", nr, TTools.strMax(convertPl(symbol), 13), valToString(payment, 2)),
                false, false, false, false);
    }

    @Override
    public void printRecItem(IFPTransactionId transactionId, String name, String plu,
            IFPVatRate vatRate, INumber price, INumber quantity,
            IFPDiscount discount) throws EFiscalPrinterException {

        printRecItem(transactionId, name, plu, vatRate, price, quantity, discount, false);
    }

    @Override
    public void stornoRecItem(IFPTransactionId transactionId, String name, String plu,
            IFPVatRate vatRate, INumber price, INumber quantity,
            IFPDiscount discount) throws EFiscalPrinterException {

        printRecItem(transactionId, name, plu, vatRate, price, quantity, discount, true);
    }

    protected void printRecItem(IFPTransactionId transactionId, String name, String plu,
            IFPVatRate vatRate, INumber price, INumber quantity,
            IFPDiscount discount, boolean isStorno) throws EFiscalPrinterException {

        throwBadReceiptId(transactionId);

        // w trybie symulacji drukowania pozycji nie drukuj
        if (transactionId != null && ((TTransaction) transactionId).simulateMode) {
            return;
        }

        INumber ivalue
                = calculateItemValue(price, quantity, discount, getRecItemRoundupMethod());

        INumber iprice;
        if (discount.getType() == IFiscalPrinter.FPDiscountType.NONE) {
            iprice = quantity;
        } else {
            iprice = ivalue.divideStd(price, 2);
        }
        name = formatItemName(name, vatRate, 10, 28, '.');

        // generuj dane wewn¹trz linii tekstowej
        String str = String.format(
                "%c%-28s%c%s%c%-4s%s\u001b%c%s",
                (isStorno) ? 0x2D : 0x20, // znacznik storna
                name, // nazwa
                (discount.getType() == IFiscalPrinter.FPDiscountType.NONE) ? 0x30 : 0x31, // znacznik rabatu
                valToString(price, 3),
                0x3,
                TTools.strMax(convertPl(plu), 4),
                valToString(iprice, 2),
                getVatDigit(vatRate),
                valToString(ivalue, 2));

        if (isStorno) {
            ((TTransaction) openedReceiptId).total = ((TTransaction) openedReceiptId).total.subtract(ivalue);
        } else {
            ((TTransaction) openedReceiptId).total = ((TTransaction) openedReceiptId).total.add(ivalue);
        }

        // nie sprawdzaj stanu przed wysłaniem, tylko po nim
        sendAndCheck(0x6, str, false, true, true, false);
    }

    @Override
    public void printRecPackage(IFPTransactionId transactionId, String name, INumber amount,
            INumber price, IFPDiscount discount) throws EFiscalPrinterException {

        throwBadReceiptId(transactionId);

        // w trybie symulacji drukowania opakowania nie drukuj
        if (transactionId != null && ((TTransaction) transactionId).simulateMode) {
            return;
        }

        locPrintRecPackage(name, amount, price, false);
    }

    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String name,
            INumber amount, INumber price) throws EFiscalPrinterException {

        throwBadReceiptId(transactionId);

        // w trybie symulacji drukowania opakowania nie drukuj
        if (transactionId != null && ((TTransaction) transactionId).simulateMode) {
            return;
        }

        locPrintRecPackage(name, amount, price, true);
    }

    protected void locPrintRecPackage(String name, INumber amount, INumber price, boolean isStorno)
            throws EFiscalPrinterException {

        // je¿eli drukarka nie wspiera u³amkowych opakowañ, a podana iloœæ jest nimi, to podnieœ b³¹d
        if (!isPackageFractionalQuantityAllowed() && amount.getPrecission() < 0) {
            throw new EFiscalPrinterException("Ilo\u015b\u0107 opakowa\u0144 nie mo\u017ce by\u0107 liczb\u0105 u\u0142amkow\u0105",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // przygotuj parametry opakowania
        char packageDirection = (amount.signum() == -1) ? 'Z' : 'S';

        int no; // numery opakowañ UWAGA!!! Numery dotycz¹ wy³¹cznie opakowañ SPRZEDANYCZH !!!
        if (isStorno) {
            no = 0;
            // sprawdŸ w sprzedanych poprzednio opakowañ, czy dane opakowanie nie zosta³o 
            // kiedykolwiek sprzedane
            for (int i = 0; i < packagesSold.count(); i++) {
                TPackagesList.TPackage pa = packagesSold.get(i);
                if (pa.getPrice().compareTo(price) == 0
                        && pa.getAmount().compareTo(amount) == 0) {
                    // numer opakowania sprzedanego takiego samego jak zwracane
                    no = new Integer(pa.getName()).shortValue();
                    break;
                }
            }
        } else {
            // pobierz kolejny numer opakowania w bieżącej transakcji
            no = ((TTransaction) openedReceiptId).getNextPackageNo();

            // dopisz do listy rozliczanych opakowañ NA NUMER SPRZEDAWANYCH OPAKOWAÑ
            packagesSold.add(new Integer(no).toString(), amount, price);
        }

        sendAndCheck(0x17,
                String.format("%c%c%s%s%s",
                (isStorno) ? 0x2D : 0x20, // znacznik storna
                packageDirection,
                valToString((short) no),
                valToString((short) amount.abs().asInt()), valToString(price, 2)),
                false, false, false, false);
        // odczytaj potwierdzenie; przy jego braku sprawdź stan drukarki
        try {
            if (!getACK()) {
                checkStatus(false, false);
            }
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {

        // jeżeli paragon o tym numerze został już wydrukowany, to nie można go anulować
        if (openedReceiptId != null) {
            int receiptNoOnPrinter;

            receiptNoOnPrinter = -1;
            try {
                receiptNoOnPrinter = getPrinterStatus(1).getReceiptCount();
            } catch (Exception ex) {
                debugIt("", "B\u0142\u0105d podczas pr\u00f3by odczytu numeru paragonu", 0);
            }

            if (((TTransaction) openedReceiptId).receiptNoOnPrinter == receiptNoOnPrinter - 1) {
                debugIt("", "### pr\u00f3ba anulacji na drukarce paragonu wczesniej wydrukowanego", 0);
                throw new EFiscalPrinterException("Tego paragonu nie mo\u017cna ju\u017c anulowa\u0107. Zosta\u0142 ju\u017c poprawnie wydrukowany na drukarce. Ten paragon nale\u017cy ZAPISA\u0106.",
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
            }
        }

        cancelReceiptLow();

        try {
            checkStatus(false, false);
        } catch (EFiscalPrinterException ex) {
            // zignoruj błędy, bo i tak nic się z nimi nie da zrobić
        }
    }

    public void cancelReceiptLow() throws EFiscalPrinterException {

        INumber total;
        if (openedReceiptId == null) {
            total = TNumbersFactory.ZERO;
        } else {
            total = TNumbersFactory.createNumber(((TTransaction) openedReceiptId).total);
        }

        resetReceipt();
        // deklaruj sumę paragonu
        sendAndCheck(0x7, valToString(total, 2),
                false, false, false, false);
        // anuluj obecny paragon
        sendAndCheck(0x23, "", false, false, false, false);
        try {
            // odczytaj odpowiedź drukarki
            byte b = port.get();
            throwIfNoResponse();
            debugIt("DF:", "", CommunicationConstants.toString(b), 0);
        } catch (ESerialPortException ex) {
            // timeout po odczycie jest dopuszczalny
        } catch (EFiscalPrinterException ex) {
            // brak odpowiedzi po anulacji jest dopuszczalny
        }

    }

    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        return openedReceiptId != null;
    }

    @Override
    public void printDailyReport() throws EFiscalPrinterException {
        sendAndCheck(0x25, "", true, false, false, false);
    }

    @Override
    public void printPeriodicReport(IDateTime from, IDateTime to,
            FPPeriodicReportType reportType) throws EFiscalPrinterException {

        sendAndCheck(0x31,
                String.format("%c%c%c%c%c%c%c%c%c%c%c%c%c",
                (reportType == FPPeriodicReportType.FULL) ? 0x0 : 0x3,
                (from.getYear() % 100) / 10, from.getYear() % 10,
                (from.getMonth()) / 10, from.getMonth() % 10,
                (from.getDay()) / 10, from.getDay() % 10,
                (to.getYear() % 100) / 10, to.getYear() % 10,
                (to.getMonth()) / 10, to.getMonth() % 10,
                (to.getDay()) / 10, to.getDay() % 10),
                true, false, false, false);

        // w zale¿noœci od tego co jest zwrócone przez drukarkê
        byte b = getResponseByte();
        switch (b) {
            case 0x0:
                // wszystko ok ...
                break;
            case 0x01:
                throw new EFiscalPrinterException("B\u0142\u0119dnie podane daty");
            case 0x02:
                throw new EFiscalPrinterException("Brak raport\u00f3w w podanym okresie");
            case 0x04:
                throw new EFiscalPrinterException("Dany miesi\u0105c nie jest zako\u0144czony");
            default:
                throw new EFiscalPrinterException("Nieznany b\u0142ad odes\u0142any przez drukark\u0119: " + (int) b);
        }
    }

    @Override
    public IFPStatus getPrinterStatus(int statusFilter) throws EFiscalPrinterException {

        initialize();

        // ustal iloœæ stawek podatku
        int countVatRates = 0;
        for (int r : vatRates) {
            if (r == VAT_UNDEFINED) {
                continue;
            }
            countVatRates++;
        }

        TFPStatus iStatus = new TFPStatus(countVatRates, "Elzab Omega 1.4");
        byte[] ar;

        if ((statusFilter & 1) != 0) {
            // odczytaj liczbê paragonów
            ar = sendAndReceive(0x66, "", 2);
            iStatus.receiptCount = parseValue(ar[1], ar[0]);
            iStatus.isReceiptCount = true;

            // odczytaj liczbê raportów fiskalnych
            ar = sendAndReceive(0xD9, "", 2);
            iStatus.reportCount = parseValue(ar[1], ar[0]);
            iStatus.isReportCount = true;
        }
        if ((statusFilter & 8) != 0) {
            // odczytaj unikatowy numer drukarki
            ar = sendAndReceive(0x71, "", 11);
            iStatus.uniqueNumber = new String(ar, 0);
            iStatus.isUniqueNumber = true;

            // wersja oprogramowania
            ar = this.sendAndReceive(0xFF, "", 1);
            iStatus.firmwareVersion = String.format("%02X", ar[0]);
            iStatus.isVersionInfo = true;
        }
        if ((statusFilter & 4) != 0) {
            ar = new byte[5];
            // odczytaj totalizery (7 x 5 bajtów)
            int ind = 0;
            byte[] totals = sendAndReceive(0xDA, "", 7 * 5);
            for (int t = 0; t < 7; t++) {
                // parsuj dane
                for (int i = 0; i < 5; i++) {
                    ar[i] = totals[i + t * 5];
                }
                // wartość totalizera
                INumber totalizerv = parseValue(ar).divideStd(TNumbersFactory.HUNDRED, 2);
                INumber rate;
                boolean isZW;
                if (vatRates[t] == VAT_ZW) {
                    isZW = true;
                    rate = TNumbersFactory.ZERO;
                } else if (vatRates[t] == VAT_UNDEFINED) {
                    continue;
                } else {
                    isZW = false;
                    rate = TNumbersFactory.createNumber(vatRates[t]).divideStd(TNumbersFactory.HUNDRED, 2);
                }
                INumber rateValue = TNumbersFactory.HUNDRED.add(rate);
                INumber vattV = totalizerv.subtract(totalizerv.multiply(rate).divideStd(rateValue, 2)); // wartość netto
                iStatus.setTotalizer(ind++, rate, isZW, vattV, totalizerv);
            }
            iStatus.isTotalizers = true;
        }

        return iStatus;
    }

    @Override
    public void printCustomReport(IFPCustomShiftReportDef header) throws EFiscalPrinterException {

        String str1 = "";
        String str2 = String.format("%2$ty-%2$tm-%2$td %1$tR-%2$tR", header.getShiftBeginTime().getCalendar(),
                header.getShiftEndTime().getCalendar());

        // ³aduj formy p³atnoœci
        for (IFPPayment pay : header.getPaymentInfo()) {
            if (!pay.isDefaultCurrency()) {
                continue;
            }
            if (!pay.getCashInCurrency().isZero()) {
                str1 += generatePmtLine("GOT\u00d3WKA", pay.getCurrencyCode(), pay.getCashInCurrency());
            }
            if (!pay.getCheckInCurrency().isZero()) {
                str1 += generatePmtLine("CZEKI", pay.getCurrencyCode(), pay.getCheckInCurrency());
            }
            if (!pay.getCouponInCurrency().isZero()) {
                str1 += generatePmtLine("BONY", pay.getCurrencyCode(), pay.getCouponInCurrency());
            }
            if (!pay.getCardInCurrency().isZero()) {
                str1 += generatePmtLine("KARTY P\u0141ATNICZE", pay.getCurrencyCode(), pay.getCardInCurrency());
            }
            if (!pay.getCreditInCurrency().isZero()) {
                str1 += generatePmtLine("KARTY KREDYTOWE", pay.getCurrencyCode(), pay.getCreditInCurrency());
            }
            if (!pay.getMoneyTransferInCurrency().isZero()) {
                str1 += generatePmtLine("PRZELEWY", pay.getCurrencyCode(), pay.getMoneyTransferInCurrency());
            }
            if (!pay.getResidualInCurrency().isZero()) {
                str1 += generatePmtLine("INNE", pay.getCurrencyCode(), pay.getResidualInCurrency());
            }
        }
        // teraz to samo dla form p³patnoœci w walutach obcych
        for (IFPPayment pay : header.getPaymentInfo()) {
            if (pay.isDefaultCurrency()) {
                continue;
            }
            if (!pay.getCashInCurrency().isZero()) {
                str1 += generatePmtLine("GOT\u00d3WKA", pay.getCurrencyCode(), pay.getCashInCurrency());
            }
        }

        String cmd = String.format("01203060%20s\n80%20s\n2131%20s\n5181%20s\n2232%20s\n52%s\n53%20s\n63%20s\n\u001bQ",
                header.getTotalCashSale().toStringFormatted("################0.00"),
                header.getTotalCashIn().toStringFormatted("################0.00"),
                header.getTotalIncome().toStringFormatted("################0.00"),
                header.getTotalCashOut().toStringFormatted("################0.00"),
                header.getTotalOutcome().toStringFormatted("################0.00"),
                str1,
                str2,
                TTools.strMax(convertPl(formatCashierName(header.getOperator())), 20));

        sendAndCheck(0x73, cmd, true, false, false, false);

    }

    /**
     * Generuje linię wydruku formatowanego Omegi na jedną pozycję formy płatności
     */
    protected String generatePmtLine(String paymentName, String currencyName, INumber value) {
        return String.format("62%30s\n72%30s\n82%20s\n23",
                TTools.strMax(convertPl(paymentName), 30),
                TTools.strMax(convertPl(currencyName), 30),
                value.toStringFormatted("################0.00"));
    }

    @Override
    public void operatorLogOn(IFPOperator operator, String password) throws EFiscalPrinterException {

        // skróæ nazwê u¿ytkownika 
        String shortOprName = TTools.strMax(convertPl(formatCashierName(operator)), 2);
        String cmd = String.format("%2s%2s", TTools.strMax(password, 2),
                shortOprName);
        sendAndCheck(0x43, cmd, true, false, false, false);
    }

    @Override
    public void operatorLogOff(IFPOperator operator, String password)
            throws EFiscalPrinterException {
        // operacja nieobsługiwana
    }

    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        byte[] ar = sendAndReceive(0x40, "", 12);
        int sec = ar[11] + 10 * ar[10];
        int min = ar[9] + 10 * ar[8];
        int hour = ar[7] + 10 * ar[6];
        int day = ar[5] + 10 * ar[4];
        int month = ar[3] + 10 * ar[2];
        int year = 2000 + ar[1] + 10 * ar[0]; // rok
        try {
            return TDateTimeFactory.createDateTime(year, month, day, hour, min, sec);
        } catch (EInvalidDateTimeException ex) {
            throw new EFiscalPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        // operacja nieobsługiwana
    }

    @Override
    public void paperFeed(int lineCount) throws EFiscalPrinterException {
        // operacja nieobsługiwana
    }

    @Override
    public void displayMessage(String message, boolean incoming)
            throws EFiscalPrinterException {
        // operacja nieobsługiwana
    }

    @Override
    public void cashIn(IFPOperator operator, String pointOfSaleNo, INumber cashAmount,
            String rec1, String rec2)
            throws EFiscalPrinterException {

        sendAndCheck(0x73,
                String.format("2020%20s\n40%20s\n5060%20s\n70\u001bQ",
                TTools.strMax(convertPl(formatCashierName(operator)), 20),
                cashAmount.toStringFormatted("################0.00"),
                TTools.strMax(convertPl(rec1), 20)),
                true, false, false, false);
    }

    @Override
    public void cashOut(IFPOperator operator, String pointOfSaleNo, INumber cashAmount,
            String rec1, String rec2)
            throws EFiscalPrinterException {

        sendAndCheck(0x73,
                String.format("3020%20s\n40%20s\n5060%20s\n70\u001bQ",
                TTools.strMax(convertPl(formatCashierName(operator)), 20),
                cashAmount.toStringFormatted("################0.00"),
                TTools.strMax(convertPl(rec1), 20)),
                true, false, false, false);
    }

    @Override
    public void cashIn(IFPOperator operator, String pointOfSaleNo, String rec1,
            String rec2, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {

        cashInOut(true, operator, pointOfSaleNo, rec1, rec2, payments);
    }

    @Override
    public void cashOut(IFPOperator operator, String pointOfSaleNo, String rec1,
            String rec2, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {

        cashInOut(false, operator, pointOfSaleNo, rec1, rec2, payments);
    }

    /**
     * Wykonuje polecenie wypłaty wpłaty kasowej
     */
    private void cashInOut(boolean cashIn, IFPOperator operator, String pointOfSaleNo,
            String rec1, String rec2, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {

        StringBuilder sb = new StringBuilder();
        sb.append("31"); // współny prefiks wpłata/wypłata
        // w nagłówku wydruku również podaj ten typ
        sb.append(String.format("10%30s\n", convertPl((cashIn) ? "WP\u0141ATA" : "WYP\u0141ATA")));
        for (IFPCurrencyPayment m : payments) {
            sb.append(String.format("40%20s\n", m.getValue().toStringFormatted("0.00") + m.getNameAbbrev()));
        }
        sb.append("\u001bQ");

        sendAndCheck(0x73, sb.toString(), true, false, false, false);
    }

    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    @Override
    public void printSubTotal() throws EFiscalPrinterException {
        sendAndCheck(0x80, "", false, false, false, false);
    }

    @Override
    public void setParams(pl.com.galnolix.fiscalprinter.IFPParams params)
            throws EFiscalPrinterConfigException {

        cfgPortName = params.getParam("Port");
        try {
            port = TFiscalPrinterFactory.createSerialPort(params.getSerialPortLibPath());
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterConfigException("B\u0142\u0105d utworzenia obiektu obs\u0142ugi portu szeregowego", ex);
        }
        // odczytaj dodatkowe linie (nie zwracaj uwadze na błąd braku parametru)
        try {
            cfgDodLinia1 = params.getParam("AddLine1");
        } catch (EFiscalPrinterConfigException ex) {
        }
        try {
            cfgDodLinia2 = params.getParam("AddLine2");
        } catch (EFiscalPrinterConfigException ex) {
        }
        try {
            cfgDodLinia3 = params.getParam("AddLine3");
        } catch (EFiscalPrinterConfigException ex) {
        }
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

    @Override
    public void openDrawer() {
        try {
            sendAndCheck(0x57, "", true, false, false, false);
        } catch (EFiscalPrinterException ex) {
            // zignoruj niemożność otwarcia szuflady
        }
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData p)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obs\u0142uguje pokwitowa\u0144 kart p\u0142atniczych");
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData p)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obs\u0142uguje pokwitowa\u0144 kart p\u0142atniczych");
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData p)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obs\u0142uguje pokwitowa\u0144 kart p\u0142atniczych");
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData p)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obs\u0142uguje pokwitowa\u0144 kart p\u0142atniczych");
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData p)
            throws ECardPaymentPrinterException {
        throw new ECardPaymentPrinterException("Ta drukarka nie obs\u0142uguje pokwitowa\u0144 kart p\u0142atniczych");
    }

    @Override
    public void printPrepaid(IPrepaidPrintableData p, boolean email)
            throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("Ta drukarka nie obs\u0142uguje wydruk\u00f3w do\u0142adowa\u0144 pre-paid");
    }

    @Override
    public void printBill(IBillPrintableData p, boolean email)
            throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("Ta drukarka nie obs\u0142uguje wydruk\u00f3w zap\u0142aty za rachunek");
    }

    @Override
    public void freePrinter(boolean skipReset, boolean skipTransReset, String message) {
    }

    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef header)
            throws EFiscalPrinterException {
        printCustomReport(header);
    }

    @Override
    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType errorType, int flags) {

        final String[] errorMessages = {
            "(brak szczeg\u00f3\u0142\u00f3w)",
            "Wydruk paraognu zosta\u0142 anulowany na drukarce fiskalnej"};
        String desc = "";
        if (getSuplementaryMessage(flags).consumed()) {
            desc = getSuplementaryMessage(flags).getMessage();
        } else {
            if (flags < errorMessages.length) {
                desc = errorMessages[flags];
            } else {
                desc = "nieznany b\u0142\u0105d przes\u0142any przez drukark\u0119";
            }
        }
        debugIt("DF:", "### errno: " + String.format("%03d ", flags) + "(" + desc + ")", 0);
        return new TFPErrorDescription(errorType, flags, desc);
    }

    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType errorType, TBitSet printerFlags, TBitSet operationFlags) {

        String err = "";
        if (printerFlags.get(5)) {
            err = "Nieprawid\u0142owa stawka VAT towaru. Zmie\u0144 stawk\u0119 lub nazw\u0119 temu towarowi.";
        } else {
            err = printerFlags.toString() + "," + operationFlags.toString();
        }

        return new TFPErrorDescription(errorType,
                printerFlags.intValue() + 256 * operationFlags.intValue(),
                err);

    }

    protected TFiscalPrinterThermal102.ISuplementaryMessage getSuplementaryMessage(int statusCode) {
        return new TFiscalPrinterThermal102.ISuplementaryMessage() {

            @Override
            public boolean consumed() {
                // u¿yj domyœlnej listy b³êdów
                return false;
            }

            @Override
            public String getMessage() {
                return "";
            }
        };
    }

    /**
     * Wysyła komendę do drukarki i opcjonalnie sprawdza jej stan.
     *
     * @param cmd - komenda wysyłana do drukarki.
     * @param param - parametry komendy.
     * @param doCheck - czy przed wysłaniem sprawdzić stan drukarki i oczekiwać
     * potwierdzenia komendy.
     * @param doCheckNoEx - czy po wysłaniu parametrów sprawdzić stan drukarki.
     * @param skipTimeError - przekazywany do kontroli stanu po wysłaniu parametrów.
     * @param skipElzabBadError - nieużywany.
     * @return false, jeśli drukarka nie potwierdziła komendy.
     * @throws EFiscalPrinterException
     */
    protected boolean sendAndCheck(int cmd, String param,
            boolean doCheck, boolean doCheckNoEx, boolean skipTimeError, boolean skipElzabBadError)
            throws EFiscalPrinterException {

        openConnection();
        try {
            if (doCheck) {
                checkStatus(false, false);
            }
            String s = String.format("\u001b%c", (char) cmd);
            debugIt("PC:", s, getSequenceDescription(cmd), 1);
            port.write(s, true);

            // je¿eli by³o potwierdzenie, to wyœlij parametry do drukarki.
            if (doCheck && !getACK()) {
                return false;
            }

            // wyœlij parametry
            if (param.length() != 0) {
                debugIt("PC:", param, "", 0);
                if (param.length() < MAX_USB_BUFFER) {
                    port.write(param, true);
                } else {
                    int i = 0;
                    while (i < param.length()) {
                        int end = i + MAX_USB_BUFFER;
                        if (end > param.length()) {
                            end = param.length();
                        }
                        port.write(param.substring(i, end), true);
                        TTools.sleep(120);
                        i += MAX_USB_BUFFER;
                    }
                }
            }

            // sprawdź stan drukarki po wysłaniu
            if (doCheckNoEx) {
                checkStatus(skipTimeError, false);
            }
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException("B\u0142\u0105d komunikcji z drukark\u0105",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0), ex);
        }
        return true;
    }

    /**
     * Oczekuje czas timeout od potwierdzenia z drukarki i w zale¿nosci od
     * uzyskanej odpowiedzi zwraca warotœæ
     *
     * @return czy uzyskano ACK.
     */
    protected boolean getACK() throws EFiscalPrinterException, ESerialPortException {
        byte b = port.get(); // block until there is at least one byte available
        throwIfNoResponse();
        debugIt("DF:", "", CommunicationConstants.toString(b), 0);
        if (b != 6) {
            // jeœli to nie ACK, to jak rozumiem, to jest NAK
            // zapytaj od razu drukarkê o stan
            checkStatus(false, false);
            locEventJournal.logEvent(Level.WARNING, "Drukarka zwr\u00f3ci\u0142a NAK, lecz brak kodu b\u0142\u0119du");
        }

        return b == 6;
    }

    /**
     * Czeka na bajt odpowiedzi
     * 
     * @return odczytany bajt
     * @throws EFiscalPrinterException
     */
    protected byte getResponseByte() throws EFiscalPrinterException {
        int b = -1;
        try {
            b = port.get(); // block until there is at least one byte available
            throwIfNoResponse();
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(ex.getMessage());
        }
        debugIt("DF:", String.format("%02X", b), 0);

        return (byte) b;
    }

    /**
     * Pyta drukarkę o statusy i zgłasza wyjątek, jeśli wystąpiły błędy.
     * Odczyt jest powtarzany dopóki drukarka zgłasza problem z papierem lub
     * zajętość bufora.
     *
     * @param doSkipTimeErrors czy uwzględniać flagę BLAD_PTU
     * @param doSkipBadElzabErr czy uwzględniać flagę WYKONAJ_FISKALNY
     */
    protected void checkStatus(boolean doSkipTimeErrors, boolean doSkipBadElzabErr) throws EFiscalPrinterException {

        // listy bitów stanu drukarki i b³êdów
        final TBitSet printerFlags = new TBitSet(new String[]{
            "BRAK_PAM", "DOK", "FISKALNE<30", "WYKONAJ_FISKALNY",
            "BLAD_CMOS", "BLAD_PTU", "BRAK_WYSWIETLACZA", "BRAK_DRUKARKI"}, 0);

        final TBitSet operationFlags = new TBitSet(new String[]{
            "BUF", "BRAK_PAPIERU", "AWARIA_DRUKARKI", "ZA_NISKIE_NAP_AKKU",
            "PARAGON_ANULOWANY", "<1kB_PAM_PARAGONU", "WYDRUK_ZATRZYMANY_BRAK_PAPIERU", "BRAK_KOM_Z_KONTR_DRUKARKI"}, 0);

        int errors;
        boolean first = false;
        openConnection();
        try {
            do {
                // czekaj chwilê miêdzy odczytami z drukarki
                if (first) {
                    TTools.sleep(200);
                } else {
                    first = true;
                }

                // status drukarki
                String s = String.format("%c%c", (char) 0x1B, (char) 0x94);
                debugIt("PC:", s, getSequenceDescription(0x94), 0);
                port.write(s, true);
                printerFlags.fromInt(port.get());
                throwIfNoResponse();
                debugIt("DF:", "", printerFlags.toString(), 0);

                // status operacji
                s = String.format("%c%c", (char) 0x1B, (char) 0x95);
                debugIt("PC:", s, getSequenceDescription(0x95), 0);
                port.write(s, true);
                operationFlags.fromInt(port.get());
                throwIfNoResponse();
                debugIt("DF:", "", operationFlags.toString(), 0);

                if (operationFlags.get(1)) {
                    // jest problem z papierem - odblokuj go
                    debugIt("PC:", "(okienko SPRAWDZ PAPIER)", 0);
                    errorMessageListener.showErrorMessage("SPRAWD\u0179 PAPIER!\nOdblokuj papier i naci\u015bnij ENTER na drukarce.");
                } else {
                    // przy niespójnym stanie flag konieczna jest anulacja paragonu
                    String flagS = String.format("%c%c%c",
                            (printerFlags.get(1)) ? '1' : '0',
                            (operationFlags.get(0)) ? '1' : '0',
                            (operationFlags.get(6)) ? '1' : '0');
                    if (flagS.equals("011") || flagS.equals("100") || flagS.equals("111")) {
                        cancelReceiptLow();

                        // wznów wydruk
                        sendAndCheck(0x2A, "", false, false, false, false);
                    }

                    // wylicz błędy, które nie są ignorowane
                    errors = 0;
                    try {
                        if (!doSkipTimeErrors) {
                            printerFlags.clear(5);
                        }
                        if (!doSkipBadElzabErr) {
                            printerFlags.clear(3);
                        }
                        errors = printerFlags.intValue() & (new TBitSet("11111001")).intValue();
                        errors += operationFlags.intValue() & (new TBitSet("10101100")).intValue();
                    } catch (ParseException ex) {
                        // maski są stałe i poprawne
                    }
                    if (errors != 0) {
                        throw new EFiscalPrinterException("Drukarka zwr\u00f3ci\u0142a b\u0142\u0119dy",
                                getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, printerFlags, operationFlags));
                    }
                }
            } while (operationFlags.get(1) || operationFlags.get(6) || operationFlags.get(0));
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException("B\u0142\u0105d komunikcji z drukark\u0105",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }

    /**
     * Wysyła komendę i od razu oczekuje na odpowiedź drukarki o zadanej długości.
     *
     * @param cmd - komenda wysyłana do drukarki
     * @param params - parametry komendy
     * @param expectedLen - oczekiwana długość odpowiedzi
     * @return odebrana odpowiedź
     * @throws EFiscalPrinterException
     */
    protected byte[] sendAndReceive(int cmd, String params, int expectedLen)
            throws EFiscalPrinterException {

        final int maxRetries = 2;

        openConnection();

        int tryNo = 0;
        byte[] resp;
        try {
            while (tryNo < maxRetries) {
                sendAndCheck(cmd, params, true, false, false, false);

                resp = port.readBytes(expectedLen);

                debugIt("DF:", new String(resp, 0), "", 0);
                if (port.bytesReceived() == expectedLen) {
                    return resp;
                }
                tryNo++;
            }
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException("B\u0142\u0105d komunikcji z drukark\u0105",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
        throw new EFiscalPrinterException("B\u0142\u0119dne odpowiedzi drukarki",
                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }

    protected void debugIt(String header, String st1, String st2, int level) {

        String str = "";
        byte[] ar = TTools.strLSBBytes(st1);
        for (int i = 0; i < st1.length(); i++) {
            str += String.format("%02X ", ar[i]);
        }
        super.debugIt(header, str + st2, level);
    }

    protected String getSequenceDescription(int code) {

        String result;
        switch (code) {
            case 0x06:
                result = "sprzedaz towaru (K1..K28, A1, I1..I4, M, J1..J4, C1..C4, <ESC>, ST, W1..W4)";
                break;
            case 0x07:
                result = "koniec linii sprzedazy";
                break;
            case 0x09:
                result = "drukuj dodatkowe linie";
                break;
            case 0x17:
                result = "sprzedaz/zwrot/storno opakowania";
                break;
            case 0x21:
                result = "rozpoczecie transakcji";
                break;
            case 0x23:
                result = "anulowanie paragonu";
                break;
            case 0x24:
                result = "rozkaz dokonczenia wydruku";
                break;
            case 0x25:
                result = "raport fiskalny";
                break;
            case 0x2A:
                result = "wznowienie wydruku";
                break;
            case 0x2F:
                result = "odczyt logo";
                break;
            case 0x35:
                result = "odczyt daty/czasu";
                break;
            case 0x36:
                result = "programowanie daty/czasu";
                break;
            case 0x40:
                result = "odczyt czasu";
                break;
            case 0x43:
                result = "logowanie kasjera";
                break;
            case 0x4D:
                result = "rozpocz\u0119cie faktury (20 znak\u00f3w numeru)";
                break;
            case 0x4E:
                result = "dane kontrahenta (6x240 znak\u00f3w)";
                break;
            case 0x4F:
                result = "NIP kontrahneta (13 znak\u00f3w)";
                break;
            case 0x80:
                result = "wywietl sume";
                break;
            case 0x81:
                result = "forma platnosci";
                break;
            case 0x82:
                result = "reszta";
                break;
            case 0x54:
            case 0x94:
                result = "odcz. bity 1";
                break;
            case 0x55:
            case 0x95:
                result = "odcz. bity 2";
                break;
            case 0x56:
            case 0x96:
                result = "odcz. bity 3";
                break;
            case 0x57:
                result = "otwarcie szuflady 1";
                break;
            case 0x5F:
            case 0x9F:
                result = "odcz. bity 4";
                break;
            case 0x66:
                result = "odczytaj il. paragonow";
                break;
            case 0x71:
                result = "odczytaj nr unikatowy";
                break;
            case 0x73:
                result = "wydruk formatowany";
                break;
            case 0xF3:
                result = "odczyt. bity 5";
                break;
            case 0xD1:
                result = "odczytaj stawki VAT";
                break;
            case 0xD9:
                result = "odczytaj il. rap. fisk.";
                break;
            case 0xDA:
                result = "odczytaj totalizery";
                break;
            case 0xFF:
                result = "odczytaj wer. firmware";
                break;
            default:
                result = "???";
        }

        return "(" + result + ")";
    }

    protected String valToString(short num) {
        char[] arr = new char[2];
        arr[0] = (char) (num & 0xFF);
        arr[1] = (char) ((num & 0xFF00) >> 8);

        return new String(arr);
    }

    protected String valToString(int num) {
        char[] arr = new char[4];
        arr[0] = (char) (num & 0x000000FF);
        arr[1] = (char) ((num & 0x0000FF00) >> 8);
        arr[2] = (char) ((num & 0x00FF0000) >> 16);
        arr[3] = (char) ((num & 0xFF000000) >> 24);

        return new String(arr);
    }

    /**
     * returns bytes sequence, LSB first
     */
    protected String valToString(INumber num, int fractionDigits) {

        INumber scale;

        switch (fractionDigits) {
            case 0:
                scale = TNumbersFactory.createNumber(1);
                break;
            case 1:
                scale = TNumbersFactory.createNumber(10);
                break;
            case 2:
                scale = TNumbersFactory.createNumber(100);
                break;
            case 3:
                scale = TNumbersFactory.createNumber(1000);
                break;
            default:
                scale = TNumbersFactory.createNumber(0);
                break;
        }

        return valToString(num.round(3).multiply(scale).asInt());
    }

    /**
     * Converts two bytes into integer
     *
     * @param hi - starszy bajt
     * @param lo - młodszy bajt
     * @return parsed value
     */
    protected int parseValue(byte hi, byte lo) {
        return (int) (0xFF & hi) * 256 + (int) (0xFF & lo);
    }

    protected INumber parseValue(byte[] ar) {
        long result = 0;
        long mul = 0;

        assert (ar.length <= 5) : "Na razie tylko tablice do 5 bajt\u00f3w";
        for (int i = 0; i < ar.length; i++) {
            switch (i) {
                case 0:
                    mul = 1;
                    break;
                case 1:
                    mul = 256;
                    break;
                case 2:
                    mul = 256 * 256;
                    break;
                case 3:
                    mul = 256 * 256 * 256;
                    break;
                case 4:
                    mul = 256L * 256 * 256 * 256;
                    break;
                default:
                    assert (false);
            }
            // AND 0xFF konieczne, żeby pominąć znak bajtu
            result += ((long) ar[i] & 0xFF) * mul;
        }

        return TNumbersFactory.createNumber(result);
    }

    protected void throwIfNoResponse() throws EFiscalPrinterException, ESerialPortException {
        // brak odebranych bajtów oznacza brak odpowiedzi drukarki
        if (port.bytesReceived() == 0) {
            debugIt("DF:", "<drukarka nie odpowiada>", 0);
            throw new EFiscalPrinterException("Drukarka nie odpowiada",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }

    @Override
    protected String convertPl(String param) {
        return TTools.convertPl(param, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII);
    }

    protected void resetReceipt() {
        openedReceiptId = null;
        packagesSold.clear();
        packagesReturned.clear();
    }

    protected void readVatRates() throws EFiscalPrinterException {
        byte[] ar = sendAndReceive(0xD1, "", 14);
        for (int i = 0; i < CNT_VAT_RATES; i++) {
            vatRates[i] = parseValue(ar[2 * i], ar[2 * i + 1]);
        }
    }

    @Override
    protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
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
        }
    }

    protected char getVatDigit(IFPVatRate vatRate) throws EFiscalPrinterException {
        if (vatRate.isTaxFree()) {
            for (int i = 0; i < vatRates.length; i++) {
                if (vatRates[i] == VAT_ZW) {
                    return getVatDigitByTabPos(i);
                }
            }
            throw new EFiscalPrinterException("Na drukarce nie ma zdefiniowanej stawki dla tego towaru");
        }
        for (int i = 0; i < vatRates.length; i++) {
            if (vatRates[i] == vatRate.getValue().multiply(TNumbersFactory.HUNDRED).asInt()) {
                return getVatDigitByTabPos(i);
            }
        }
        throw new EFiscalPrinterException("Na drukarce nie ma zdefiniowanej stawki dla tego towaru");
    }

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
                return '\u0001';
        }
    }

    /**
     * Obiekt informacji o ci¹gu sprzedañ (transakcji)
     */
    protected class TTransaction implements IFPTransactionId {

        private final IFPOperator operator;
        private final String ecrNumber;
        private final String systemNo;
        private short packageNo = 0; // licznik opakowań w transakcji
        int receiptNoOnPrinter;
        boolean simulateMode = false;

        INumber total = TNumbersFactory.ZERO;

        protected TTransaction(IFPOperator operator, String ecrNumber, String systemNo, int receiptNoOnPrinter) {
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

        /**
         * Pobiera kolejny numer opakowania w transakcji
         */
        protected short getNextPackageNo() throws EFiscalPrinterException {
            // maksymalnie 20 opakowań w transakcji
            if (packageNo == 20) {
                throw new EFiscalPrinterException("Przekroczono max. ilo\u015b\u0107 opakowa\u0144 zwrotnych");
            }
            return ++packageNo;
        }
    } // TTransaction

    /**
     * Omega 1.4 nie obsługuje wydruku dodatkowego rabatu w liniach.
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId id,
            IFPItemDiscount[] rabaty,
            boolean allowVatPercents,
            boolean allowVatSymbol) throws EFiscalPrinterException {
        throw new EFiscalPrinterException("Ta drukarka nie obs\u0142uguje wydruku dodatkowego rabatu w liniach");
    }
}
