/*
 * Accumulates one day's takings for a single PC Pos 7 Premium register into a stored document and
 * its related rows, building the totals in memory before writing them to the database. The
 * constructor looks up the register by number, trims the date to midnight and obtains that day's
 * document together with its hourly receipt buckets, VAT-rate breakdown and non-default-currency
 * totals. The import methods add receipts, deleted receipts, daily fiscal reports, pay-ins,
 * pay-outs and bill payments to those in-memory totals, logging and swallowing parse failures.
 * acceptChanges writes everything through the given database resource and, with auto-commit on,
 * calls commit, which makes the current state the baseline that rollback restores.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcmDbApi;
import pl.com.galnolix.pcm72db.EPcmFiscalImport;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmKasPar;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Aktualizacja dokumentu PC Market dla PC Pos 7 Premium Dokument utargu na
 * kasie
 */
class TPcmFiscalImport implements IPcmFiscalImport {

    /**
     * Import day with the time already cut off by createDate; getDate narrows it again with
     * asDateOnly before returning a new instance.
     */
    private IDateTime date;
    /**
     * Working document that every import method adds amounts and counters to; acceptChanges writes
     * it back and updateKasPar reads its totals.
     */
    private Pcm72Dok doc;
    /**
     * Snapshot cloned from doc at creation and at every commit; rollback replaces doc with a fresh
     * clone of it, so the snapshot itself is never changed by later imports.
     */
    private Pcm72Dok docStart;
    private TPcmKasaPremium kasa;
    // koszyki
    private TPcmReceiptSalesInfo receiptSalesInfo;
    /**
     * Netto and tax per VAT rate id, fed by daily fiscal reports and by getTaxFree for every
     * imported receipt.
     */
    TPcmVatInfo vatInfo = null;
    /**
     * Totals per currency for payment rows not flagged as default, fed by receipts, pay-ins and
     * pay-outs.
     */
    TWalutyInfo nonDefaultCurrency;
    /**
     * Null disables logging in updateLogError; it is assigned only after the register lookup,
     * whose failures are thrown rather than logged.
     */
    private IEventJournal eventJournal = null;
    private boolean autoCommit = true;
    /**
     * Handed to createDocFiscalImport through getLastId when the day's document is obtained.
     */
    private String lastAddedSqlId;

    /**
     * Order matters: create needs the register id from getPos7PremiumInfo and the trimmed date
     * from createDate. The resource is released in the finally block whether construction succeeds
     * or throws.
     */
    TPcmFiscalImport(IDateTime date, int posNumber, IEventJournal eventJournal, ISqlDbResource sqlDbResource,
                     String lastAddedSqlId) throws EPcmFiscalImport {
        try {
            this.lastAddedSqlId = lastAddedSqlId;
            getPos7PremiumInfo(posNumber, sqlDbResource);
            this.eventJournal = eventJournal;
            this.date = createDate(date);
            this.create(sqlDbResource, this.eventJournal);
        } finally {
            sqlDbResource.release();
        }
    }

    @Override
    public IDateTime getDate() {
        return TDateTimeFactory.createDateTime(TTools.asDateOnly(this.date));
    }

    @Override
    public int getKasaId() {
        return this.kasa.getId();
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * Ustawia czy wywołanie acceptChanges ma jednocześnie być commit-em
     * zmian
     */
    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    /**
     * Records one sale in several places in turn: the hour bucket, the document totals, the
     * receipt counter, the 0% VAT row and the currency totals. The hour bucket gets totaltopay
     * minus the receipt's bills; e.g. 120.00 to pay with one bill of Value 15, Interest 2 and Fee
     * 3 adds 100.00. A failure part way leaves the earlier additions in place; the exception is
     * only printed and logged.
     */
    @Override
    public void importReceipt(UdrStruct paragon) {
        try {
            // koszyki
            IDateTime dt = TDateTimeFactory.createDateTime(paragon.getFieldDateValue("DateTime"));
            INumber wartosc = TNumbersFactory.createNumber(paragon.getFieldBigDecimalValue("totaltopay"))
                .subtract(getBillInfo(paragon.getFieldTableValue("BillInfo")));
            this.receiptSalesInfo.addReceipt(dt, wartosc, paragon.getFieldTableValue("DocItems").getCount());
            getDocReceiptInfo(paragon);
            this.getDeletedInfo(paragon, false);
            getTaxFree(paragon);
            nonDefaultCurrency.getCurrencyInfo(paragon.getFieldTableValue("CurrencyInfo"), false);
        } catch (UdrException e1) {
            e1.printStackTrace();
            this.updateLogError("Dodanie produktów do dokumentu utargu na kasie", e1);
        } catch (NumberFormatException e2) {
            e2.printStackTrace();
            this.updateLogError("Dodanie produktów do dokumentu utargu na kasie", e2);
        }
    }

    /**
     * A fully deleted receipt does not raise the ordinary receipt count in param1; getDeletedInfo
     * with true counts it in param2 and adds its items' gross total to kwota11.
     */
    @Override
    public void importDeletedReceipt(UdrStruct paragon) {
        try {
            this.getDeletedInfo(paragon, true);
        } catch (UdrException e) {
            e.printStackTrace();
            this.updateLogError("Dodanie produktów do dokumentu utargu na kasie", e);
        }
    }

    /**
     * Reads each rate row of the daily report; rows whose vatExtId parses to a negative id are
     * skipped. Brutto and tax go to vatInfo, which stores netto as brutto minus tax, e.g. Brutto
     * 123.00 and vatValue 23.00 add 100.00 netto and 23.00 tax.
     */
    @Override
    public void importFiscalReportDaily(UdrStruct raport) {
        try {
            UdrTable tabelaStawek = raport.getFieldTableValue("vatInfo");
            for (int i = 0; i < tabelaStawek.getCount(); i++) {
                UdrStruct stawka = (UdrStruct) tabelaStawek.getValue(i);
                int vatid = TNumbersFactory.createNumber(stawka.getFieldStringValue("vatExtId")).asInt(); // id w stala.VATRATA
                if (vatid >= 0) {
                    INumber brutto = TNumbersFactory.createNumber(stawka.getFieldBigDecimalValue("Brutto"));
                    INumber podatek = TNumbersFactory.createNumber(stawka.getFieldBigDecimalValue("vatValue"));
                    this.vatInfo.addVatInfo(vatid, brutto, podatek);
                }
            }
        } catch (UdrException e) {
            e.printStackTrace();
            this.updateLogError("Dodanie informacji z raportu fiskalnego dobowego do utargu na kasie", e);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.updateLogError("Dodanie informacji z raportu fiskalnego dobowego do utargu na kasie", e);
        }
    }

    /**
     * Every payment row's Total raises kwota4; rows flagged isdefault also raise kwota10, which
     * updateKasPar reports as STAN_KASY_STANKASY. Non-default rows are then added to the currency
     * totals as positive amounts.
     */
    @Override
    public void importPayIn(UdrStruct payIn) {
        try {
            UdrTable tabelaPlatnosci = payIn.getFieldTableValue("CurrencyInfo");
            for (int i = 0; i < tabelaPlatnosci.getCount(); i++) {
                UdrStruct platnosc = (UdrStruct) tabelaPlatnosci.getValue(i);
                this.doc.addKwota4(platnosc.getFieldBigDecimalValue("Total"));
                if (platnosc.getFieldBooleanValue("isdefault")) {
                    this.doc.addKwota10(platnosc.getFieldBigDecimalValue("Total"));
                }
            }
            this.nonDefaultCurrency.getCurrencyInfo(tabelaPlatnosci, false);
        } catch (UdrException e) {
            e.printStackTrace();
            this.updateLogError("Dodanie informacji wpłatach do utargu na kasie", e);
        }
    }

    /**
     * Mirror of importPayIn: totals go to kwota5, a default-currency payout lowers kwota10 (a
     * 50.00 payout adds -50.00), and non-default rows enter the currency totals negated.
     */
    @Override
    public void importPayOut(UdrStruct payOut) {
        try {
            UdrTable tabelaPlatnosci = payOut.getFieldTableValue("CurrencyInfo");
            for (int i = 0; i < tabelaPlatnosci.getCount(); i++) {
                UdrStruct platnosc = (UdrStruct) tabelaPlatnosci.getValue(i);
                this.doc.addKwota5(platnosc.getFieldBigDecimalValue("Total"));
                if (platnosc.getFieldBooleanValue("isdefault")) {
                    this.doc.addKwota10(platnosc.getFieldBigDecimalValue("Total").negate());
                }
            }
            this.nonDefaultCurrency.getCurrencyInfo(tabelaPlatnosci, true);
        } catch (UdrException e) {
            e.printStackTrace();
            this.updateLogError("Dodanie informacji o wypłatach do utargu na kasie", e);
        }
    }

    /**
     * Bill payments raise kwota4 by each bill's Value, Interest and Fee, the same field receipts
     * use for bills in getDocReceiptInfo.
     */
    @Override
    public void importBill(UdrStruct paiedBill) {
        try {
            this.writeBill(paiedBill.getFieldTableValue("BillInfo"));
        } catch (UdrException e) {
            e.printStackTrace();
            this.updateLogError("Dodanie informacji o płatnościach za rachunki do utargu na kasie", e);
        }
    }

    // akceptacja zmian, commit i rollback
    @Override
    public void acceptChanges(ISqlDbResource sqlDbResource, boolean releaseResource) throws EPcmFiscalImport {
        // Writes in a fixed order: hourly buckets, VAT rows, the document, register parameters,
        // then currencies. SQL and UDR failures become EPcmFiscalImport, and commit is then
        // skipped, so the baselines still hold the last committed state for rollback. The resource
        // is released only when releaseResource is true.
        try {
            this.receiptSalesInfo.acceptChanges(sqlDbResource);
            this.vatInfo.acceptChanges(sqlDbResource);
            this.doc.update(sqlDbResource, false, eventJournal);
            this.updateKasPar(sqlDbResource);
            this.nonDefaultCurrency.acceptChanges(sqlDbResource);
            if (autoCommit) {
                this.commit();
            }
        } catch (ESqlDbException e1) {
            throw new EPcmFiscalImport(e1.getMessage(), e1);
        } catch (UdrException e2) {
            throw new EPcmFiscalImport(e2.getMessage(), e2);
        } finally {
            if (releaseResource) {
                sqlDbResource.release();
            }
        }
    }

    @Override
    public void commit() {
        this.receiptSalesInfo.commit();
        this.vatInfo.commit();
        this.nonDefaultCurrency.commit();
        this.docStart = (Pcm72Dok) this.doc.clone();
    }

    @Override
    public void rollback() {
        this.receiptSalesInfo.rollback();
        this.vatInfo.rollback();
        this.nonDefaultCurrency.rollback();
        this.doc = (Pcm72Dok) this.docStart.clone();
    }

    /**
     * Only rows whose VatRateExtId is -1 are used. If the receipt's rate table already includes
     * returns, each such row's netto is added separately; otherwise those rows are summed and the
     * return netto for -1, index 0 of the array packageReturnVatInfo builds from DocItems and
     * DepositSold, is subtracted, e.g. rows 30 and 10 with returns 5 give 35. Netto is passed as
     * brutto with zero tax, so TPcmVatSingleInfo stores it unchanged, and a zero total adds
     * nothing.
     */
    private void getTaxFree(UdrStruct paragon) throws NumberFormatException, UdrException {
        int vatId = -1; // stawka 0% wg PC Market
        UdrTable vatRateInfo = paragon.getFieldTableValue("VatRateInfo");
        boolean isIncludeReturnProductVatInVatRateInfo = UdrGetter.getFieldAsBoolean(paragon,
            "IsIncludeReturnProductVatInVatRateInfo", true);
        if (isIncludeReturnProductVatInVatRateInfo) {
            for (int i = 0; i < vatRateInfo.getCount(); i++) {
                UdrStruct vatRate = (UdrStruct) vatRateInfo.getValue(i);
                int vatRateExtId = TNumbersFactory.createNumber(vatRate.getFieldStringValue("VatRateExtId")).asInt();
                if (vatRateExtId == vatId) {
                    INumber vatNetto = TNumbersFactory.createNumber(vatRate.getFieldBigDecimalValue("netto"));
                    this.vatInfo.addVatInfo(vatRateExtId, vatNetto, TNumbersFactory.ZERO);
                }
            }
        } else {
            // odejmij kwotę netto zwrotów
            HashMap<Integer, INumber[]> returnVatInfo = TPcmDbApi
                .packageReturnVatInfo(paragon.getFieldTableValue("DocItems"),
                    UdrGetter.getFieldAsNumber(paragon, "DepositSold"));
            INumber vatNetto = TNumbersFactory.ZERO;
            for (int i = 0; i < vatRateInfo.getCount(); i++) {
                UdrStruct vatRate = (UdrStruct) vatRateInfo.getValue(i);
                int vatRateExtId = TNumbersFactory.createNumber(vatRate.getFieldStringValue("VatRateExtId")).asInt();
                if (vatRateExtId == vatId) {
                    vatNetto = vatNetto.add(UdrGetter.getFieldAsNumber(vatRate, "netto"));
                }
            }
            INumber[] returnValues = returnVatInfo.get(vatId);
            if (returnValues != null) {
                INumber nettoZwrot = returnValues[0];
                vatNetto = vatNetto.subtract(nettoZwrot);
            }
            this.vatInfo.addVatInfo(vatId, vatNetto, TNumbersFactory.ZERO);
        }
    }

    /**
     * Adds each bill's Value, Interest and Fee to kwota4 as three separate additions.
     */
    private void writeBill(UdrTable billInfo) throws UdrException {
        for (int i = 0; i < billInfo.getCount(); i++) {
            UdrStruct bill = (UdrStruct) billInfo.getValue(i);
            this.doc.addKwota4(bill.getFieldBigDecimalValue("Value"));
            this.doc.addKwota4(bill.getFieldBigDecimalValue("Interest"));
            this.doc.addKwota4(bill.getFieldBigDecimalValue("Fee"));
        }
    }

    /**
     * Same three fields as writeBill, summed into one number; an empty table gives zero.
     */
    private INumber getBillInfo(UdrTable billInfo) throws UdrException {
        INumber billValue = TNumbersFactory.ZERO;
        for (int i = 0; i < billInfo.getCount(); i++) {
            UdrStruct bill = (UdrStruct) billInfo.getValue(i);
            billValue = billValue
                .add(TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("Value")))
                .add(TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("Interest")))
                .add(TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("Fee")));
        }
        return billValue;
    }

    /**
     * Bills are added to kwota4 and then taken back out of razem, so razem counts goods only:
     * TotalToPay 120 with bills of 20 adds 100. Netto becomes TotalNetto minus DepositReturned
     * plus DepositSold. Each payment row that is not the default currency adds Total minus Change
     * to kwota9, and each payment form adds Value minus Change to one field chosen by its type.
     */
    private void getDocReceiptInfo(UdrStruct paragon) throws UdrException {
        this.writeBill(paragon.getFieldTableValue("BillInfo"));
        INumber billValue = getBillInfo(paragon.getFieldTableValue("BillInfo"));
        this.doc.addNetto(paragon.getFieldBigDecimalValue("TotalNetto"));
        this.doc.addNetto(paragon.getFieldBigDecimalValue("DepositReturned").negate());
        this.doc.addNetto(paragon.getFieldBigDecimalValue("DepositSold"));
        this.doc.addPodatek(paragon.getFieldBigDecimalValue("TotalVat"));
        this.doc.addRazem(paragon.getFieldBigDecimalValue("TotalToPay"));
        this.doc.addRazem(billValue.negate());
        this.doc.addKwota1(paragon.getFieldBigDecimalValue("DepositSold")); // wydatki kaucyjne
        this.doc.addKwota2(paragon.getFieldBigDecimalValue("DepositReturned")); // zwroty kaucji
        this.doc.addKwota3(paragon.getFieldBigDecimalValue("TotalDiscount")); // wartość rabatów
        UdrTable tabelaPlatnosci = paragon.getFieldTableValue("CurrencyInfo");
        for (int i = 0; i < tabelaPlatnosci.getCount(); i++) {
            UdrStruct platnosc = (UdrStruct) tabelaPlatnosci.getValue(i);
            if (!platnosc.getFieldBooleanValue("IsDefault")) {
                INumber total = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
                INumber change = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Change"));
                this.doc.addKwota9(total.subtract(change)); // Inna wartość
            }
            UdrTable formyPłatnosci = platnosc.getFieldTableValue("PaymentForms");
            for (int j = 0; j < formyPłatnosci.getCount(); j++) {
                UdrStruct forma = (UdrStruct) formyPłatnosci.getValue(j);
                int paymentFormType = forma.getFieldIntegerValue("paymentformtype");
                INumber value = TNumbersFactory.createNumber(forma.getFieldBigDecimalValue("Value"))
                    .subtract(TNumbersFactory.createNumber(forma.getFieldBigDecimalValue("Change")));
                if (paymentFormType == 0) { // gotówka wg PC Pos7
                    this.doc.addKwota10(value); // stan kasy
                }
                // Not an else of the cash check; type 0 matches none of this chain, so cash
                // reaches only kwota10, and form types above 6 add nothing.
                if (paymentFormType == 1) { // karta wg PC Pos7
                    this.doc.addKwota8(value);
                } else if (paymentFormType == 2) { // voucher
                    this.doc.addKwota8(value);
                } else if (paymentFormType == 3) { // czek
                    this.doc.addKwota7(value);
                } else if (paymentFormType == 4) { // kupon
                    this.doc.addKwota6(value);
                } else if (paymentFormType == 5) { // kwity paysera
                    this.doc.addKwota9(value);
                } else if (paymentFormType == 6) { // tosco
                    this.doc.addKwota9(value);
                }
            }
        }
    }

    // dokumenty usunięte i anulowane
    private void getDeletedInfo(UdrStruct paragon, boolean isFull) throws UdrException {
        // isFull false counts an ordinary receipt in param1; true counts a fully deleted receipt
        // in param2 and sums every item's totalbrutto into kwota11. Both paths then add each
        // DeletedDocItems row to kwota12 and param3, which updateKasPar reports as the storno
        // value and count.
        if (!isFull) {
            // liczba paragonów
            this.doc.setParam1(this.doc.getParam1() + 1);
        } else {
            // paragon usunięty całkowicie
            this.doc.setParam2(this.doc.getParam2() + 1);
            UdrTable docItems = paragon.getFieldTableValue("DocItems");
            for (int i = 0; i < docItems.getCount(); i++) {
                UdrStruct docItem = (UdrStruct) docItems.getValue(i);
                this.doc.addKwota11(docItem.getFieldBigDecimalValue("totalbrutto"));
            }
        }
        UdrTable docItems = paragon.getFieldTableValue("DeletedDocItems");
        for (int i = 0; i < docItems.getCount(); i++) {
            UdrStruct docItem = (UdrStruct) docItems.getValue(i);
            this.doc.addKwota12(docItem.getFieldBigDecimalValue("totalbrutto"));
            this.doc.setParam3(this.doc.getParam3() + 1);
        }
    }

    private String getLastId() {
        return lastAddedSqlId;
    }

    /**
     * doc is assigned before the helpers are built because new hour buckets, VAT rows and currency
     * writes read doc.getDokid(). docStart is cloned at once so a rollback before any commit
     * returns to the document as loaded.
     */
    private void create(ISqlDbResource sqlDbResource, IEventJournal eventJournal) throws EPcmFiscalImport {
        try {
            // w metodzie createDocFiscalImport nastąpi sprawdzenie
            // czy dokument już istnieje w bazie jak nie to zostanie dodany
            UdrStruct dokument = TPcmDok.createDocFiscalImport(this.kasa.getId(), this.date, true, sqlDbResource,
                this.getLastId(), false, eventJournal);
            this.doc = new Pcm72Dok(dokument);
            this.docStart = (Pcm72Dok) this.doc.clone();
            // koszyki
            this.receiptSalesInfo = new TPcmReceiptSalesInfo(dokument.getFieldTableValue("koszyki"));
            this.vatInfo = new TPcmVatInfo(dokument.getFieldTableValue("stawkiVat"));
            this.nonDefaultCurrency = new TWalutyInfo(dokument.getFieldTableValue("waluty"));
        } catch (UdrException e) {
            throw new EPcmFiscalImport(e.getMessage(), e);
        }
    }

    /**
     * Keeps only year, month and day, so a 14:35 timestamp becomes midnight of the same day; a
     * null date falls back to the current moment first.
     */
    private IDateTime createDate(IDateTime date) throws EPcmFiscalImport {
        // jeśli nie podano daty to pobierz aktualną datę
        if (date == null) {
            date = TDateTimeFactory.createDateTime();
        }
        // ucięcie czasu
        try {
            return TDateTimeFactory.createDateTime(date.getYear(), date.getMonth(), date.getDay());
        } catch (EInvalidDateTimeException e) {
            throw new EPcmFiscalImport(e.getMessage(), e);
        }
    }

    /**
     * A null lookup result means no Premium register with that number exists, and the number is
     * put in the exception message.
     */
    private void getPos7PremiumInfo(int posNumber, ISqlDbResource sqlDbResource) throws EPcmFiscalImport {
        try {
            UdrStruct infoKasa = TPcmKasa.readPosPremiumByNumber(posNumber, sqlDbResource, false);
            // sprawdzenie czy istnieje taka kasa
            if (infoKasa == null) {
                throw new EPcmFiscalImport(
                    "W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze " + posNumber);
            }
            // pobierz informacje o kasie
            this.kasa = new TPcmKasaPremium(infoKasa);
        } catch (ESqlDbException e1) {
            throw new EPcmFiscalImport(e1.getMessage(), e1);
        } catch (UdrException e2) {
            throw new EPcmFiscalImport(e2.getMessage(), e2);
        }
    }

    /**
     * Logs at SEVERE level with the given source description and exception.
     */
    private void updateLogError(String zrodloZdarzenia, Throwable e) {
        if (this.eventJournal != null) {
            this.eventJournal.logEvent(Level.SEVERE, zrodloZdarzenia, e);
        }
    }

    /**
     * All existing parameter rows for the register are deleted and a fresh set is written. Amounts
     * go through infoKasPar, counters are plain decimal strings, and both shift-start and current
     * time come from the document date. A UDR failure while writing is rethrown as
     * ESqlDbException, which acceptChanges turns into EPcmFiscalImport.
     */
    private void updateKasPar(ISqlDbResource sqlDbResource) throws ESqlDbException {
        TBasicUdrStruct kasaParInfo = new TBasicUdrStruct();
        // przekazuj aktualny czas jako czas ostatniego zapisu do bazy
        // nie czas utargu z kasy!!
        kasaParInfo.addStringValue("STAN_KASY_CZAS_ZAPISU_DO_BAZY",
            dateToStringKaspar(TDateTimeFactory.createDateTime()));
        kasaParInfo.addStringValue("STAN_KASY_NAZWISKO", "System Pos Premium");
        kasaParInfo.addStringValue("STAN_KASY_NUMER", "1");
        kasaParInfo.addStringValue("STAN_KASY_ZMSTART", dateToStringKaspar(this.doc.getData()));
        kasaParInfo.addStringValue("STAN_KASY_BIEZ", dateToStringKaspar(this.doc.getData()));
        kasaParInfo.addStringValue("STAN_KASY_STANKASY", this.infoKasPar(this.doc.getKwota10()));
        kasaParInfo.addStringValue("STAN_KASY_KARTY", this.infoKasPar(this.doc.getKwota8()));
        kasaParInfo.addStringValue("STAN_KASY_CZEKI", this.infoKasPar(this.doc.getKwota7()));
        kasaParInfo.addStringValue("STAN_KASY_BONY", this.infoKasPar(this.doc.getKwota6()));
        kasaParInfo.addStringValue("STAN_KASY_PARAGONOW", "" + this.doc.getParam1());
        kasaParInfo.addStringValue("STAN_KASY_IL_PAR_ANULOWANYCH", "" + this.doc.getParam2());
        kasaParInfo.addStringValue("STAN_KASY_WART_PAR_ANULOWANYCH", this.infoKasPar(this.doc.getKwota11()));
        kasaParInfo.addStringValue("STAN_KASY_IL_STORNO", "" + this.doc.getParam3());
        kasaParInfo.addStringValue("STAN_KASY_WART_STORNO", this.infoKasPar(this.doc.getKwota12()));
        TPcmKasPar.deleteByKasaId(this.kasa.getId(), sqlDbResource, false);
        try {
            TPcmKasPar.writeKasPar(this.kasa.getId(), kasaParInfo, sqlDbResource, "", false);
        } catch (UdrException e1) {
            throw new ESqlDbException(e1.getMessage(), e1);
        }
    }

    /**
     * Multiplies by 100 before formatting with the pattern "0.00", so 12.34 becomes 1234 before
     * formatting.
     */
    private String infoKasPar(INumber wartosc) {
        // wartość musi być przesunięta o dwa miejsca
        // ze wzgl. na format w PCMarket
        return wartosc.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00");
    }

    /**
     * Builds year, month, day, hour, minute and second into one digit string, padding every part
     * except the year to two digits; month 3, day 7 at 9:05:02 gives ...0307090502 after the year.
     * Fields are read from a copy made through TDateTimeFactory.
     */
    private String dateToStringKaspar(IDateTime dateTime) {
        IDateTime copyDateTime = TDateTimeFactory.createDateTime(dateTime);
        String sRok = copyDateTime.getYear() + "";
        String sMiesiac = copyDateTime.getMonth() + "";
        if (sMiesiac.length() < 2) {
            sMiesiac = "0" + sMiesiac;
        }
        sRok = sRok + sMiesiac;
        String sDzien = copyDateTime.getDay() + "";
        if (sDzien.length() < 2) {
            sDzien = "0" + sDzien;
        }
        sRok = sRok + sDzien;
        String sGodzina = copyDateTime.getHour() + "";
        if (sGodzina.length() < 2) {
            sGodzina = "0" + sGodzina;
        }
        sRok = sRok + sGodzina;
        String sMinuta = copyDateTime.getMinute() + "";
        if (sMinuta.length() < 2) {
            sMinuta = "0" + sMinuta;
        }
        sRok = sRok + sMinuta;
        String sSekund = copyDateTime.getSecond() + "";
        if (sSekund.length() < 2) {
            sSekund = "0" + sSekund;
        }
        sRok = sRok + sSekund;
        return sRok;
    }

    /**
     * Register details read from the row found by getPos7PremiumInfo; getId supplies the register
     * id for document lookup and parameter writes.
     */
    private class TPcmKasaPremium {

        private int kasaid;
        private int magid;
        private int number;
        private String nazwa;
        private String stanowisko;

        TPcmKasaPremium(UdrStruct infoKasa) throws UdrException {
            this.number = infoKasa.getFieldIntegerValue("numer");
            this.kasaid = infoKasa.getFieldIntegerValue("kasaid");
            this.magid = infoKasa.getFieldIntegerValue("magid");
            this.stanowisko = infoKasa.getFieldStringValue("stanowisko");
            this.nazwa = infoKasa.getFieldStringValue("Nazwa");
        }

        int getId() {
            return this.kasaid;
        }

        int getNumber() {
            return this.number;
        }

        int getMagid() {
            return this.magid;
        }

        String getPlace() {
            return this.stanowisko;
        }

        String getName() {
            return this.nazwa;
        }
    }

    /**
     * Sales for one hour of the day held as stored base values plus pending changes; the getters
     * report base plus pending, commit folds pending into base and rollback drops it.
     */
    private class TPcmHourReceiptSalesInfo {

        private int hourId;
        private INumber sales;
        private INumber changeSales;
        private int countReceipt; // ilość paragonów
        private int changeCountReceipt;
        private int countReceiptItem; // liczba towarów na paragonie
        private int changeCountReceiptItem;
        private boolean change;

        /**
         * New bucket for an hour absent from the stored document; counts start at the int default
         * of zero.
         */
        TPcmHourReceiptSalesInfo(int hourId) {
            this.hourId = hourId;
            this.sales = TNumbersFactory.createNumber(0);
            this.changeSales = TNumbersFactory.createNumber(0);
            this.change = false;
        }

        /**
         * The tekst field holds sales in hundredths, receipt count and item count separated by
         * slashes: 12345/10/37 gives 123.45, 10 receipts and 37 items. Number parse errors are
         * rethrown as UdrException.
         */
        TPcmHourReceiptSalesInfo(UdrStruct tekstDok) throws UdrException {
            this.hourId = tekstDok.getFieldIntegerValue("godzina");
            String text = tekstDok.getFieldStringValue("tekst");
            String[] values = text.split("/");
            if (values.length != 3) {
                new UdrException("Złe kodowanie koszyków dla dokumentu utargu na kasie godzina " + this.hourId);
            }
            // pobierz dane o sprzedaży z pola tekst
            try {
                this.sales = TNumbersFactory.createNumber(values[0])
                    .divideStd(TNumbersFactory.HUNDRED, 2);
                this.changeSales = TNumbersFactory.createNumber(0);
                this.countReceipt = TNumbersFactory.createNumber(values[1]).asInt();
                this.countReceiptItem = TNumbersFactory.createNumber(values[2]).asInt();
            } catch (NumberFormatException e) {
                throw new UdrException(e.getMessage(), e);
            }
            this.change = false;
        }

        /**
         * Counts one receipt and its item count as pending and marks the bucket changed so it is
         * written and committed.
         */
        void add(INumber wartosc, int countReceiptItem) {
            this.changeCountReceipt += 1;
            this.changeCountReceiptItem += countReceiptItem;
            this.changeSales = this.changeSales.add(wartosc);
            this.change = true;
        }

        private INumber getValue() {
            return this.sales.add(this.changeSales);
        }

        private int getReceipt() {
            return this.countReceipt + this.changeCountReceipt;
        }

        private int getReceiptItem() {
            return this.countReceiptItem + changeCountReceiptItem;
        }

        /**
         * Skips buckets with nothing pending. Writes base plus pending in the same slash format to
         * text row hourId + 40, so hour 9 uses row 49; stored 123.45 plus a pending 10.00 with one
         * receipt of 3 items gives 13345/11/40. The change flag stays set until commit, so writing
         * twice before a commit stores the same totals.
         */
        void acceptChanges(ISqlDbResource sqlDbResource) throws ESqlDbException, UdrException {
            if (!this.change) {
                return; // brak zmian nie ma co zapisywac
            }
            String delimeter = "/";
            String value = this.getValue().multiply(TNumbersFactory.HUNDRED).asInt() + delimeter
                + this.getReceipt() + delimeter + this.getReceiptItem();
            TPcmTekstDok.save(doc.getDokid(), this.hourId + 40, value, sqlDbResource, false);
        }

        /**
         * Folds pending sales and counts into the base values and clears them, so later writes add
         * only new receipts.
         */
        public void commit() {
            if (!this.change) {
                return; // brak zmian nie ma co zatwierdzać
            }
            this.sales = this.sales.add(this.changeSales);
            this.changeSales = TNumbersFactory.createNumber(0);
            this.countReceipt += this.changeCountReceipt;
            this.changeCountReceipt = 0;
            this.countReceiptItem += this.changeCountReceiptItem;
            this.changeCountReceiptItem = 0;
            this.change = false;
        }

        /**
         * Drops pending values while keeping the stored base, so the bucket writes nothing until
         * new receipts arrive.
         */
        public void rollback() {
            if (!this.change) {
                return; // brak zmian nie ma co wycofywać
            }
            this.changeSales = TNumbersFactory.createNumber(0);
            this.changeCountReceipt = 0;
            this.changeCountReceiptItem = 0;
            this.change = false;
        }
    }

    /**
     * Per-currency document rows keyed by currency id in waluty, with walutyStart holding cloned
     * copies as the rollback point.
     */
    private class TWalutyInfo {

        private HashMap<Integer, Pcm72DokWaluta> walutyStart;
        private HashMap<Integer, Pcm72DokWaluta> waluty = new HashMap<>();

        /**
         * Rows loaded from the document's waluty table; a later row with the same currency id
         * replaces an earlier one. Baselines are clones, so later additions to waluty do not
         * change them.
         */
        TWalutyInfo(UdrTable walutyTable) {
            this.walutyStart = new HashMap<>();
            for (int i = 0; i < walutyTable.getCount(); i++) {
                Pcm72DokWaluta dokWaluta = new Pcm72DokWaluta((UdrStruct) walutyTable.getValue(i));
                this.waluty.put(dokWaluta.getWalid(), dokWaluta);
            }
            for (Pcm72DokWaluta dokWaluta : this.waluty.values()) {
                this.walutyStart.put(dokWaluta.getWalid(), (Pcm72DokWaluta) dokWaluta.clone());
            }

        }

        /**
         * Default-currency rows are skipped. For the rest, document amount is Total minus Change
         * and currency amount is TotalInCurrency minus ChangeInCurrency, both negated for
         * pay-outs; e.g. Total 43, Change 3, TotalInCurrency 10 at rate 4 add 40 and 10. A new
         * currency id gets a new row; an existing one accumulates both amounts and takes the
         * latest rate.
         */
        public void getCurrencyInfo(UdrTable tabelaPlatnosci, boolean isPayOut) throws UdrException {
            for (int i = 0; i < tabelaPlatnosci.getCount(); i++) {
                UdrStruct platnosc = (UdrStruct) tabelaPlatnosci.getValue(i);
                if (platnosc.getFieldBooleanValue("IsDefault")) {
                    continue;
                }
                INumber kwota = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"))
                    .subtract(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Change")));
                INumber kwotaName = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalInCurrency"))
                    .subtract(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("ChangeInCurrency")));
                if (isPayOut) {
                    kwota = kwota.negate();
                    kwotaName = kwotaName.negate();
                }
                INumber kurs = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("CurrencyRate"));
                int rodzajPłatnosci = TNumbersFactory
                    .createNumber(platnosc.getFieldStringValue("CurrencyExtId")).asInt();
                Pcm72DokWaluta dokWaluta = this.waluty.get(rodzajPłatnosci);
                if (dokWaluta == null) {
                    dokWaluta = new Pcm72DokWaluta();
                    dokWaluta.setWalid(rodzajPłatnosci);
                    dokWaluta.setKurs(kurs);
                    dokWaluta.setWalKwota(kwotaName);
                    dokWaluta.setDokKwota(kwota);
                    this.waluty.put(rodzajPłatnosci, dokWaluta);
                } else {
                    dokWaluta.addWalKwota(kwotaName);
                    dokWaluta.addDokKwota(kwota);
                    dokWaluta.setKurs(kurs);
                }
            }
        }

        /**
         * Text rows 64 to 70 are cleared, then each currency inserts its row and writes its rate
         * and currency amount times 100 to the next slot, so rate 4.25 and amount 10.50 give
         * 425;1050;. The loop stops after slot 70, so at most seven currencies are written, in
         * HashMap iteration order, while the register-parameter update still covers every currency
         * in the map.
         */
        public void acceptChanges(ISqlDbResource sqlDbResource) throws ESqlDbException {
            // usuń informacje o walutach
            int dokid = doc.getDokid();
            for (int i = 64; i < 71; i++) {
                TPcmTekstDok.deleteTekstDok(sqlDbResource, dokid, i, false);
            }
            // zapisz informacje dot. walut w tabeli zależności dokumentów oraz w tabeli tekstów dok
            int j = 64;
            INumber hundred = TNumbersFactory.HUNDRED;
            for (Pcm72DokWaluta waluta : this.waluty.values()) {
                waluta.setDokid(dokid);
                waluta.insert(sqlDbResource, eventJournal);
                TPcmTekstDok.writeTekstDok(dokid,
                    j,
                    waluta.getKurs().multiply(hundred).asInt() + ";" + waluta.getWalKwota().multiply(hundred)
                        .asInt() + ";",
                    sqlDbResource,
                    false);
                if (++j > 70) {
                    break;
                }
            }
            this.updateKasParWaluty(sqlDbResource);
        }

        /**
         * Only currencies whose code lookup returns a non-empty string get a parameter row. The
         * rate is multiplied by 100 twice and amounts once before "0.00" formatting, so rate 4.25
         * becomes 42500 before formatting. UDR failures are rethrown as ESqlDbException.
         */
        private void updateKasParWaluty(ISqlDbResource sqlDbResource) throws ESqlDbException {
            try {
                for (Pcm72DokWaluta dokWaluta : this.waluty.values()) {
                    String nazwa = TPcmWaluta.readKodByid(dokWaluta.getWalid(), sqlDbResource, false);
                    if (!nazwa.equals("")) {
                        TBasicUdrStruct kasaParWalutaInfo = new TBasicUdrStruct();
                        kasaParWalutaInfo.addStringValue("nazwa", nazwa);
                        kasaParWalutaInfo.addStringValue("kurs", dokWaluta.getKurs().multiply(TNumbersFactory.HUNDRED)
                            .multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
                        kasaParWalutaInfo.addStringValue("stan", dokWaluta.getWalKwota().multiply(TNumbersFactory.HUNDRED)
                            .toStringFormatted("0.00"));
                        kasaParWalutaInfo.addStringValue("bilans", dokWaluta.getDokKwota().multiply(TNumbersFactory.HUNDRED)
                            .toStringFormatted("0.00"));
                        TPcmKasPar.writeKasParWaluta(kasa.getId(), dokWaluta.getWalid() + "",
                            kasaParWalutaInfo,
                            sqlDbResource,
                            "",
                            false);
                    }
                }
            } catch (UdrException e) {
                throw new ESqlDbException(e.getMessage(), e);
            }
        }

        /**
         * Replaces the baseline with clones of the current rows so later accumulations do not
         * reach it.
         */
        public void commit() {
            this.walutyStart.clear();
            for (Pcm72DokWaluta dokWaluta : this.waluty.values()) {
                this.walutyStart.put(dokWaluta.getWalid(), (Pcm72DokWaluta) dokWaluta.clone());
            }
        }

        /**
         * Restores clones of the baseline, dropping currencies first seen after the last commit
         * and leaving the baseline intact for another rollback.
         */
        public void rollback() {
            this.waluty.clear();
            for (Pcm72DokWaluta dokWaluta : this.walutyStart.values()) {
                this.waluty.put(dokWaluta.getWalid(), (Pcm72DokWaluta) dokWaluta.clone());
            }
        }
    }

    /**
     * Hourly receipt buckets keyed by the hour taken from each receipt's time.
     */
    private class TPcmReceiptSalesInfo {

        private HashMap<Integer, TPcmHourReceiptSalesInfo> receiptsSalesInfo = new HashMap<>();

        /**
         * Buckets are keyed by each stored row's godzina; two rows with the same hour leave only
         * the later one.
         */
        TPcmReceiptSalesInfo(UdrTable koszyki) throws UdrException {
            for (int i = 0; i < koszyki.getCount(); i++) {
                UdrStruct koszyk = (UdrStruct) koszyki.getValue(i);
                this.receiptsSalesInfo
                    .put(koszyk.getFieldIntegerValue("godzina"), new TPcmHourReceiptSalesInfo(koszyk));
            }
        }

        /**
         * Creates a bucket the first time an hour is seen and adds the receipt to it as a pending
         * change.
         */
        void addReceipt(IDateTime dateTime, INumber wartosc, int countReceiptItems) {
            TPcmHourReceiptSalesInfo receiptsSalesInfo = this.receiptsSalesInfo.get(dateTime.getHour());
            if (receiptsSalesInfo == null) {
                receiptsSalesInfo = new TPcmHourReceiptSalesInfo(dateTime.getHour());
                this.receiptsSalesInfo.put(dateTime.getHour(), receiptsSalesInfo);
            }
            receiptsSalesInfo.add(wartosc, countReceiptItems);
        }

        private void acceptChanges(ISqlDbResource sqlDbResource) throws ESqlDbException, UdrException {
            for (TPcmHourReceiptSalesInfo hourReceiptSalesInfo : this.receiptsSalesInfo.values()) {
                hourReceiptSalesInfo.acceptChanges(sqlDbResource);
            }
        }

        public void commit() {
            for (TPcmHourReceiptSalesInfo hourReceiptSalesInfo : this.receiptsSalesInfo.values()) {
                hourReceiptSalesInfo.commit();
            }
        }

        public void rollback() {
            for (TPcmHourReceiptSalesInfo hourReceiptSalesInfo : this.receiptsSalesInfo.values()) {
                hourReceiptSalesInfo.rollback();
            }
        }
    }

    /**
     * VAT breakdown rows keyed by rate id, created on demand for rates not yet in the document.
     */
    private class TPcmVatInfo {

        private HashMap<Integer, TPcmVatSingleInfo> vatInfo = new HashMap<>();

        /**
         * Keyed by each row's stawka; a duplicate rate keeps only the later row.
         */
        TPcmVatInfo(UdrTable vatDokInfo) throws UdrException {
            for (int i = 0; i < vatDokInfo.getCount(); i++) {
                TPcmVatSingleInfo vatSingleInfo = new TPcmVatSingleInfo((UdrStruct) vatDokInfo.getValue(i));
                this.vatInfo.put(vatSingleInfo.getStawka(), vatSingleInfo);
            }
        }

        /**
         * Calls where both amounts are zero are ignored, so they never create an empty row for a
         * new rate.
         */
        public void addVatInfo(int vatId, INumber brutto, INumber vat) {
            if (brutto.isZero() && vat.isZero()) {
                return;
            }
            getSingleInfo(vatId).addVatInfo(brutto, vat);
        }

        private TPcmVatSingleInfo getSingleInfo(int vatId) {
            TPcmVatSingleInfo vatSingleInfo = this.vatInfo.get(vatId);
            if (vatSingleInfo == null) {
                vatSingleInfo = new TPcmVatSingleInfo(vatId);
                this.vatInfo.put(vatId, vatSingleInfo);
            }
            return vatSingleInfo;
        }

        private void acceptChanges(ISqlDbResource sqlDbResource) throws ESqlDbException {
            for (TPcmVatSingleInfo vatSingleInfo : this.vatInfo.values()) {
                vatSingleInfo.acceptChanges(sqlDbResource);
            }
        }

        public void commit() {
            for (TPcmVatSingleInfo vatSingleInfo : this.vatInfo.values()) {
                vatSingleInfo.commit();
            }
        }

        public void rollback() {
            for (TPcmVatSingleInfo vatSingleInfo : this.vatInfo.values()) {
                vatSingleInfo.rollback();
            }
        }
    }

    private class TPcmVatSingleInfo {

        private Pcm72RozbicieDok vat = null;
        private Pcm72RozbicieDok vatStart = null;

        /**
         * New row for a rate absent from the document, bound to the current document id; its empty
         * start state is what rollback restores.
         */
        TPcmVatSingleInfo(int vatStawka) {
            this.vat = new Pcm72RozbicieDok();
            this.vat.setDokid(doc.getDokid());
            this.vat.setStawka(vatStawka);
            this.vatStart = (Pcm72RozbicieDok) this.vat.clone();
        }

        TPcmVatSingleInfo(UdrStruct tabelaVat) {
            this.vat = new Pcm72RozbicieDok(tabelaVat);
            this.vatStart = (Pcm72RozbicieDok) this.vat.clone();
        }

        /**
         * Netto is derived as brutto minus tax, and both netto and tax are added to the row's main
         * and Det totals alike.
         */
        public void addVatInfo(INumber brutto, INumber vat) {
            INumber netto = brutto.subtract(vat);
            this.vat.addNetto(netto);
            this.vat.addPodatek(vat);
            this.vat.addNettoDet(netto);
            this.vat.addPodatekDet(vat);
        }

        int getStawka() {
            return this.vat.getStawka();
        }

        void acceptChanges(ISqlDbResource sqlDbResource) throws ESqlDbException {
            this.vat.update(true, sqlDbResource, false, eventJournal);
        }

        /**
         * Clones the current row as the new rollback point.
         */
        void commit() {
            this.vatStart = (Pcm72RozbicieDok) this.vat.clone();
        }

        /**
         * Replaces the row with a clone of the baseline, so the baseline can serve further
         * rollbacks.
         */
        public void rollback() {
            this.vat = (Pcm72RozbicieDok) this.vatStart.clone();
        }
    }

}
