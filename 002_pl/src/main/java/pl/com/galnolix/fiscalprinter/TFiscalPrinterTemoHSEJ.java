/*
 * Adds VAT invoice printing and a status reader to the TFiscalPrinterTemo101 driver.
 * vatInvoiceBegin sends a header with the buyer's data and stores an open transaction id.
 * vatInvoicePrintItem passes each line to localPrintRecItem unless that id is in simulate mode,
 * and vatInvoiceEnd sends the closing total and clears the id. getPrinterStatus first calls
 * readStatus, which fills the shared status object from the printer's positional word replies. It
 * then copies the groups selected by the opt bit mask into a new TFPStatus.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterTemoHSEJ extends TFiscalPrinterTemo101 implements IFiscalPrinter {

    public TFiscalPrinterTemoHSEJ(ISIngleSectionConfigParams configParams, ISIngleSectionConfigParams fiscalPrinterParams, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException {
        super(configParams, fiscalPrinterParams, eventJournal, serialPort);
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String ecrNumber, String customerNumberForInvoice, IShopInfo shopInfo, String customerName, String customerCity, IDateTime idt, String address1, String address2, String address3, String buyerNIP, String orderNumber, String dataForInvoice) throws EFiscalPrinterException {
        // When a transaction is still open, one extra command is sent with sendOnly before the new
        // header, so its reply is not checked here.
        if (isInTransaction()) {
            sendOnly(calculateChecksum(""));
        }

        // Kept in inherited fields so the rest of the invoice can use them.
        this.operator = operator;
        this.ecrNumber = ecrNumber;

        // The three address lines are joined with carriage returns into one field, for example
        // "A", "B", "C" gives "A\rB\rC". Unlike the other text fields, the joined address is not
        // cut to a maximum length.
        String addr = address1 + "\r" + address2 + "\r" + address3;
        // The header always uses section 0, and type 0 when cfgIsVatInvoiceSignature is set,
        // otherwise 1. Text fields are cut by TTools.strMax to 15, 20, 16, 20 and 30 characters.
        // sendAndCheck lets a printer error end the call before any transaction id is stored.
        sendAndCheck(calculateChecksum(String.format(
                "",
                0, //sekcja, ustalamy zawsze na zero
                cfgIsVatInvoiceSignature ? 0 : 1, // Typ (0 = Faktura VAT, 1 = Faktura VAT marza)

                TTools.strMax(customerName, 15), //Nazwa nabywcy
                addr, //Adres nabywcy
                TTools.strMax(buyerNIP, 20), //NIP nabywcy
                TTools.strMax(idt.toStringFormatted(""), 16), //Data sprzedazy
                TTools.strMax(customerCity, 20), //Miejscowosc
                TTools.strMax(customerNumberForInvoice, 30)) //Numer faktury
                ));

        //Zapamietaj informacje o rozpoczetej transkacji i przypisz do ID tranzakcji
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(customerNumberForInvoice, 0);
        // The id carries the invoice number and stays in openedReceiptId until vatInvoiceEnd
        // clears it.
        return openedReceiptId;
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String description, String PTU, IFPVatRate vatRate, INumber ilosc, INumber cenaNetto, IFPDiscount discount, String[] commentsBeforeSale, String commentsAfterItem) throws EFiscalPrinterException {
        // A null id skips this check and prints normally. A non-null id must be a
        // TFiscalPrinterThermal102.TTransactionId, or the cast throws ClassCastException.
        if (transactionId != null && ((TFiscalPrinterThermal102.TTransactionId) transactionId).simulateMode) {
            //tryb symulacji, bez informowania drukarki
            return;
        }
        // Quantity is rounded to 3 decimals and net price to 2 before the shared item routine
        // formats them.
        localPrintRecItem(transactionId, description, PTU, vatRate, ilosc.round(3), cenaNetto.round(2), discount, false, false);
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId transactionId, INumber amount, IFPDiscount discount, IFPPayment[] payment, IFPTransactionExtInfo[] additionalInfo) throws EFiscalPrinterException {

        // A null amount falls back to the inherited running total.
        INumber ammountTmp = amount == null ? total : amount;

        // discount is used without a null check, so callers must always pass one. A value discount
        // is added back onto the amount, for example 100.00 with a 5.00 discount gives 105.00.
        if (discount.getType() == FPDiscountType.VALUE) {
            ammountTmp = ammountTmp.add(discount.getValue());
        }
        String totalSt = ammountTmp.toStringFormatted("");

        // The closing command uses calculation mode 1, zero payment forms, an empty form name and
        // zero non-fiscal printouts, followed by the formatted amount.
        sendAndCheck(calculateChecksum(String.format(
                "",
                1,//Tryb wyliczania (0 – suma podana w komendzie/1 – suma z wymienionych forma płatności
                0, // Ilość wystąpień formy płatności,
                "", //Nazwa formy płatności n-tej,
                0,// Ilość wymaganych drukowań niefiskalnych,
                totalSt // Kwota płatności
                )));

        // Runs only when the closing command succeeded, because sendAndCheck throws before
        // reaching this line otherwise.
        openedReceiptId = null;

    }

    @Override
    public boolean isVatInvoiceSupported() {
        return true;
    }

    /**
     * opt is a bit mask, and its bits combine. 0x01 gives receipt and invoice counts, 0x02 cash,
     * 0x04 receipt totalizers, 0x10 invoice totalizers and 0x08 device data. For example, opt 0x05
     * fills counts and receipt totalizers only.
     */
    @Override
    public IFPStatus getPrinterStatus(int opt) throws EFiscalPrinterException {
        AFiscalPrinter.TFPStatus fpStatus = null;
        int numSetTotalizers = 0;
        INumber stawka;
        INumber wartosc;
        INumber sprzedaz;

        stawka = TNumbersFactory.createNumber(0);
        wartosc = TNumbersFactory.createNumber(0);
        sprzedaz = TNumbersFactory.createNumber(0);

        // Every value copied below comes from this fresh read of status.
        readStatus();

        // ilosc nie 101 w tablicy to stawki
        int ptuNum = 0;
        // Entries equal to 101 mark unused rate slots, and all others count. For example, rates
        // {23, 8, 5, 100, 101} give 4.
        for (INumber vatt : status.ptu) {
            if (vatt.compareTo(TNumbersFactory.createNumber(101)) != 0)++ptuNum;
        }
        fpStatus = new AFiscalPrinter.TFPStatus(ptuNum, "");

        if ((opt & 0x01) > 0) {
            fpStatus.receiptCount = status.parNum;
            fpStatus.isReceiptCount = true;
            fpStatus.invoiceCount = status.fvNum;
            fpStatus.isInvoiceCount = true;
        }

        if ((opt & 0x02) > 0) {
            fpStatus.cash = TNumbersFactory.createNumber(status.totalCash);
            fpStatus.isCash = true;
        }

        if ((opt & 0x04) > 0) {
            // A rate of 100 means exempt: it is reported as rate 0 with zwolnione set. Net equals
            // gross / (1 + rate/100), for example rate 23 and gross 123.00 give 1.2300 and then
            // 100.00. The letter follows the raw slot index while numSetTotalizers counts only
            // used slots, so after a skipped slot the letters no longer match the positions.
            for (int i1 = 0; i1 < status.ptu.length; i1++) {
                if (status.ptu[i1].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    boolean zwolnione = false;
                    if (status.ptu[i1].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        stawka = TNumbersFactory.createNumber(0);
                        zwolnione = true;
                    } else {
                        stawka = TNumbersFactory.createNumber(status.ptu[i1]);
                    }
                    wartosc = stawka.divideStd(TNumbersFactory.HUNDRED, 4);
                    wartosc = wartosc.add(TNumbersFactory.createNumber(1));
                    sprzedaz = status.brutto[i1].divideStd(wartosc, 2);

                    fpStatus.setTotalizer(numSetTotalizers++, stawka, zwolnione, (char) ('A' + i1), sprzedaz, status.brutto[i1]);
                }
            }
            fpStatus.isTotalizers = true;
        }

        if ((opt & 0x10) > 0) {
            int numSetTotalizersFV = 0;
            // Same net-from-gross calculation and letter rule as above, applied to the invoice
            // gross totals in bruttoFV.
            for (int i1 = 0; i1 < status.ptu.length; i1++) {
                if (status.ptu[i1].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    boolean zwolnione = false;
                    if (status.ptu[i1].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        stawka = TNumbersFactory.createNumber(0);
                        zwolnione = true;
                    } else {
                        stawka = TNumbersFactory.createNumber(status.ptu[i1]);
                    }
                    wartosc = stawka.divideStd(TNumbersFactory.HUNDRED, 4);
                    wartosc = wartosc.add(TNumbersFactory.createNumber(1));
                    sprzedaz = status.bruttoFV[i1].divideStd(wartosc, 2);

                    fpStatus.setTotalizerFV(numSetTotalizersFV++, stawka, zwolnione, (char) ('A' + i1), sprzedaz, status.bruttoFV[i1]);
                }
            }
            fpStatus.isTotalizersFV = true;
        }

        if ((opt & 0x08) > 0) {

            fpStatus.ramClearCount = status.ramResetCounter;
            fpStatus.uniqueNumber = status.serialNo;
            fpStatus.firmwareVersion = "";
            // Only fiscalMode 1 maps to FISCAL, and any other value is reported as TRAINING.
            fpStatus.workMode = status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;

            fpStatus.isRAMClearCount = true;
            fpStatus.isUniqueNumber = true;
            fpStatus.isVersionInfo = true;
            fpStatus.isWorkMode = true;
        }

        return fpStatus;
    }

    @Override
    protected void readStatus() throws EFiscalPrinterException {

        try {
            // The status reply is a list of words read by position, so the order of the fields
            // below must match the printer's layout.
            sendOnly(String.format(""));
            String stat = receivePacket();

            // Wygląd stringa stanu dla terminala:
            //                          - wstawka, poprawka,ramreset
            //                                                 - day record     - stawki PTU    -- fv nie
            //                                                                     -najnizsza stawka nie jest 0!
            //                                                                     -1 jest zawsze 101 jak cos jest najnizsza
            // 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36 37 38 39 40 41 42 43
            // 00 01 08 29 1C 03 07 16 07 2A 01 00 64 08 0A 0C 22 0A 0C 64 64 64 96 64 10 0A 08 01 64 64 64 64 01 08 08 2A 80 03 07 2A 80 03 07 31 30 30 31
            //        "Total11        Total12        Total13        Total14  Total15  Total16
            //                             - paragony fv
            // 44 45 46 47 48
            // 01 08 08 2A 80 03 07 2A 80 03 07 31 30 30 32
            // "Total21        Total22        Total23

            //indeks biezacego slowa
            int pos = -1;
            // Cleared first so no values from an earlier read survive a shorter reply.
            status.clear();

            int totalWords = TTools.countWords(stat, "");
            int ptuSize;
            boolean is101;
            // The parity of the word count decides the layout. With 27 words (odd), is101 is set
            // and ptuSize = (27-3)/2-1 = 11. With 26 words (even), ptuSize = (26-4)/2 = 11.
            if (totalWords % 2 == 1) {
                is101 = true;
                ptuSize = (totalWords - 3) / 2 - 1;
            } else {
                is101 = false;
                ptuSize = (totalWords - 4) / 2;
            }

            // For example, a 3-word reply gives ptuSize -1 and is rejected here before any field
            // is parsed.
            if (ptuSize == -1) {
                throw new EFiscalPrinterException(Messages.getInstance().getString(""));
            }

            //bledy drukarki
            String st = TTools.selectWord(stat, ++pos, "").replace("", "");
            // The first word is the printer's last error number.
            status.lastErrorNo = Integer.valueOf(st);

            //Stan pracy pamieci fiskalnej
            st = TTools.selectWord(stat, ++pos, "");
            status.fiscalMode = Integer.valueOf(st);
            //Tryb pracy drukarki
            st = TTools.selectWord(stat, ++pos, "");
            status.workMode = Integer.valueOf(st);
            //Flaga stanu transkacji
            st = TTools.selectWord(stat, ++pos, "");
            status.transactionFlag = Integer.valueOf(st);
            //Ilosc wstawa i skasowan RAM
            st = TTools.selectWord(stat, ++pos, "");
            status.ramResetCounter = Integer.valueOf(st);

            //pole 5 jest pomijane
            ++pos;
            //Ostatnia informacja o dobowym raporcie fiskalnym
            st = TTools.selectWord(stat, ++pos, "");
            status.lastRecordingPy = Integer.valueOf(st);
            st = TTools.selectWord(stat, ++pos, "");
            status.lastRecordingPm = Integer.valueOf(st);
            st = TTools.selectWord(stat, ++pos, "");
            status.lastRecordingPd = Integer.valueOf(st);

            //lista stawek PTU
            int j = 9;
            // Rates start at word 9, and ptuSize of them fill status.ptu from index 0.
            for (int i = j; i < j + ptuSize; i++) {
                status.ptu[i - j] = TNumbersFactory.createNumber(TTools.selectWord(stat, i, ""));
            }

            //rozpoznaj stawke 0
            int offset;
            // In the odd layout an extra slot is set to 100, which getPrinterStatus treats as
            // exempt. One more gross value is then read than there are rate words.
            if (is101) {
                status.ptu[ptuSize] = TNumbersFactory.createNumber(100);
                offset = ptuSize + 1;
            } else {
                offset = ptuSize;
            }

            //Ilosc parag. Fiskalnych
            st = TTools.selectWord(stat, j + ptuSize, "");
            status.parNum = Integer.valueOf(st);
            j = j + ptuSize + 1;

            //wartosci brutto dla stawek
            for (int i = j; i < j + offset; i++) {
                status.brutto[i - j] = TNumbersFactory.createNumber(TTools.selectWord(stat, i, ""));
            }

            totalWords = TTools.countWords(stat, "");

            // Cash total and serial number are always the last two words, whatever the number of
            // rates.
            st = TTools.selectWord(stat, totalWords - 2, "");
            status.totalCash = TNumbersFactory.createNumber(st);
            st = TTools.selectWord(stat, totalWords - 1, "");
            status.serialNo = st;

            //pytaj o fv
            sendOnly(String.format(""));
            sendOnly(String.format(""));
            stat = receivePacket();

            String hex = TTools.selectWord(stat, 0, "");
            // The first word holds the invoice count, and a prefix is cut off before it is parsed
            // as an integer.
            st = hex.substring(hex.indexOf("") + 2, hex.length());
            status.fvNum = Integer.valueOf(st);

            // Words 1 to 7 fill seven invoice gross totals, so bruttoFV needs at least seven
            // entries.
            for (int i = 1; i <= 7; i++) {
                status.bruttoFV[i - 1] = TNumbersFactory.createNumber(TTools.selectWord(stat, i, ""));
            }

            sendOnly(String.format(""));

        } catch (NumberFormatException ex) {
            // A malformed number in either reply becomes an EFiscalPrinterException that keeps the
            // original cause.
            throw new EFiscalPrinterException(ex.getMessage(), ex);
        }

    }

}
