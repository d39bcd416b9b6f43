/*
 * Collects one day's sales data from a single register into a takings document, with its hourly
 * basket texts, VAT breakdown rows, foreign-currency rows and register parameters, and writes them
 * to the database. The constructor looks up the register by number and cuts the date to a day. It
 * then creates or loads the document and keeps each of its parts in memory next to a snapshot. The
 * import methods only change this in-memory state, and most of them log a failure instead of
 * throwing it. acceptChanges writes everything through the given database resource. After that,
 * commit makes the current state the new snapshot, while rollback brings the snapshot back.
 */
package pl.com.galnolix.pcm72dataexchange.premium;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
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
 * Obsluga importu utarg kasy Pos 7 Premium
 */
class TPcmFiscalImport implements IPcmFiscalImport {

    /**
     * Holds the register record fields read from the struct returned by the register lookup. In
     * this class only the id is read afterwards: for document creation, parameter writes and
     * getKasaId.
     */
    private class TPcmKasaPremium {

        private int kasaid;
        private int magid;
        private int number;
        private String nazwa;
        private String stanowisko;

        /**
         * Each field read throws UdrException if the struct lacks it, and getPos7PremiumInfo turns
         * that into EPcmFiscalImport. The "Nazwa" field is read with a capital letter, as the
         * struct spells it.
         */
        TPcmKasaPremium(UdrStruct udr) throws UdrException {
            number = udr.getFieldIntegerValue("numer");
            kasaid = udr.getFieldIntegerValue("kasaid");
            magid = udr.getFieldIntegerValue("magid");
            stanowisko = udr.getFieldStringValue("stanowisko");
            nazwa = udr.getFieldStringValue("Nazwa");
        }

        int getId() {
            return kasaid;
        }

        int getNumber() {
            return number;
        }

        int getMagid() {
            return magid;
        }

        String getPlace() {
            return stanowisko;
        }

        String getName() {
            return nazwa;
        }
    }

    /**
     * Keeps per-hour receipt totals for the document, keyed by the hour value from
     * IDateTime.getHour. Each hour has at most one entry. It is filled from the document's stored
     * "koszyki" rows and grows as receipts arrive for hours not yet seen.
     */
    private class TPcmReceiptSalesInfo {

        private HashMap<Integer, TPcmHourReceiptSalesInfo> receiptsSalesInfo = new HashMap<Integer, TPcmHourReceiptSalesInfo>();

        TPcmReceiptSalesInfo(UdrTable listSprzedazKoszyki) throws UdrException {
            for (int i = 0; i < listSprzedazKoszyki.getCount(); i++) {
                UdrStruct sprzedazKoszyki = (UdrStruct) listSprzedazKoszyki.getValue(i);

                // If two stored rows share an hour, HashMap.put keeps only the later one.
                receiptsSalesInfo.put(sprzedazKoszyki.getFieldIntegerValue("godzina"), new TPcmHourReceiptSalesInfo(sprzedazKoszyki));
            }
        }

        /**
         * An hour with no stored row gets a fresh bucket with a zero baseline. The receipt becomes
         * a pending change in that bucket until commit or rollback.
         */
        void addReceipt(IDateTime dateTime, INumber value, int countReceiptItem) {
            TPcmHourReceiptSalesInfo info = receiptsSalesInfo.get(dateTime.getHour());
            if (info == null) {
                info = new TPcmHourReceiptSalesInfo(dateTime.getHour());
                receiptsSalesInfo.put(dateTime.getHour(), info);
            }

            info.add(value, countReceiptItem);
        }

        /**
         * Delegates to every hour bucket. Buckets without pending changes write nothing.
         */
        private void acceptChanges(ISqlDbResource dbResource) throws ESqlDbException, UdrException {
            for (TPcmHourReceiptSalesInfo s : receiptsSalesInfo.values()) {
                s.acceptChanges(dbResource);
            }
        }

        public void commit() {
            for (TPcmHourReceiptSalesInfo s : receiptsSalesInfo.values()) {
                s.commit();
            }
        }

        public void rollback() {
            for (TPcmHourReceiptSalesInfo s : receiptsSalesInfo.values()) {
                s.rollback();
            }
        }
    }

    /**
     * Keeps the committed baseline (sales, receipt count, item count) apart from the pending
     * deltas, with a flag that is set by add. Saved values are baseline plus delta. commit folds
     * the delta into the baseline, and rollback drops it.
     */
    private class TPcmHourReceiptSalesInfo {

        private int hourId;
        private INumber sales;
        private INumber changeSales;
        private int countReceipt;
        private int changeCountReceipt;
        private int countReceiptItem;
        private int changeCountReceiptItem;
        private boolean change;

        /**
         * Used for an hour with no stored text. The int counters start at zero by Java defaults.
         */
        TPcmHourReceiptSalesInfo(int hour) {
            this.hourId = hour;
            this.sales = TNumbersFactory.createNumber(0);
            this.changeSales = TNumbersFactory.createNumber(0);
            change = false;
        }

        TPcmHourReceiptSalesInfo(UdrStruct sprzedazKoszyki) throws UdrException {
            this.hourId = sprzedazKoszyki.getFieldIntegerValue("godzina");

            // Format tekstu: wartosc*100/ilosc paragonow/ilosc pozycji
            String[] tekst = sprzedazKoszyki.getFieldStringValue("tekst").split("/");
            if (tekst.length != 3) {
                new UdrException("Złe kodowanie koszyków dla dokumentu utargu na kasie godzina " + hourId);
            }
            try {
                // The stored value is in hundredths, so dividing by 100 at scale 2 gives the
                // amount: 12345 becomes 123.45.
                sales = TNumbersFactory.createNumber(tekst[0]).divideStd(TNumbersFactory.HUNDRED, 2);
                this.changeSales = TNumbersFactory.createNumber(0);
                this.countReceipt = TNumbersFactory.createNumber(tekst[1]).asInt();
                this.countReceiptItem = TNumbersFactory.createNumber(tekst[2]).asInt();
            } catch (NumberFormatException ex) {
                throw new UdrException(ex.getMessage(), ex);
            }
            change = false;
        }

        /**
         * Each call counts as exactly one receipt, whatever its item count.
         */
        void add(INumber receiptValue, int countReceiptItem) {
            this.changeCountReceipt++;
            this.changeCountReceiptItem += countReceiptItem;
            changeSales = changeSales.add(receiptValue);

            change = true;
        }

        private INumber getValue() {
            return sales.add(changeSales);
        }

        private int getReceipt() {
            return countReceipt + changeCountReceipt;
        }

        private int getReceiptItem() {
            return countReceiptItem + changeCountReceiptItem;
        }

        /**
         * Writes the hour back in the same three-part format, in text slot hour+40, so hour 9 goes
         * to slot 49. Example: baseline 123.45/7/20 plus a pending 10.00 receipt with 3 items
         * gives "13345/8/23".
         */
        void acceptChanges(ISqlDbResource dbResource) throws ESqlDbException, UdrException {
            if (!change) {
                return;
            }
            String divider = "/";
            String value = getValue().multiply(TNumbersFactory.HUNDRED).asInt() + divider + getReceipt() + divider + getReceiptItem();
            TPcmTekstDok.save(doc.getDokid(), hourId + 40, value, dbResource, false);
        }

        /**
         * Without a pending change there is nothing to fold, so the baseline stays as it is.
         */
        public void commit() {
            if (!change) {
                return;
            }

            sales = sales.add(changeSales);
            changeSales = TNumbersFactory.createNumber(0);
            countReceipt += changeCountReceipt;
            changeCountReceipt = 0;
            countReceiptItem += changeCountReceiptItem;
            changeCountReceiptItem = 0;

            change = false;
        }

        /**
         * Only the deltas are cleared, so the values shown return to the last committed baseline.
         */
        public void rollback() {
            if (!change) {
                return;
            }

            changeSales = TNumbersFactory.createNumber(0);
            changeCountReceipt = 0;
            changeCountReceiptItem = 0;

            change = false;
        }

    }

    /**
     * Wraps one VAT breakdown row of the document for one rate id. vatStart is a cloned copy of
     * the row, used to restore it on rollback.
     */
    private class TPcmVatSingleInfo {

        private Pcm72RozbicieDok vat = null;
        private Pcm72RozbicieDok vatStart = null;

        /**
         * Creates a row for a rate not yet on the document. It reads doc, so it must only run
         * after create has assigned the document.
         */
        TPcmVatSingleInfo(int vatExtId) {
            vat = new Pcm72RozbicieDok();
            vat.setDokid(doc.getDokid());
            vat.setStawka(vatExtId);
            // The snapshot starts equal to the empty row, so a rollback before any commit discards
            // everything added to this rate.
            vatStart = (Pcm72RozbicieDok) vat.clone();
        }

        TPcmVatSingleInfo(UdrStruct udr) {
            vat = new Pcm72RozbicieDok(udr);
            vatStart = (Pcm72RozbicieDok) vat.clone();
        }

        /**
         * Net is gross minus tax. For example, gross 123.00 with tax 23.00 adds net 100.00 and tax
         * 23.00 to both the main fields and the detail fields.
         */
        public void addVatInfo(INumber brutto, INumber val) {
            INumber net = brutto.subtract(val);

            vat.addNetto(net);
            vat.addPodatek(val);
            vat.addNettoDet(net);
            vat.addPodatekDet(val);
        }

        int getStawka() {
            return vat.getStawka();
        }

        /**
         * Runs for every row on each acceptChanges, whether or not its amounts changed.
         */
        void acceptChanges(ISqlDbResource dbResource) throws ESqlDbException {
            vat.update(true, dbResource, false, eventJournal);
        }

        /**
         * The snapshot is a clone, so later additions to the live row do not change it.
         */
        void commit() {
            vatStart = (Pcm72RozbicieDok) vat.clone();
        }

        /**
         * The live row is replaced by a clone, not by the snapshot itself, so the snapshot stays
         * usable for a later rollback.
         */
        public void rollback() {
            vat = (Pcm72RozbicieDok) vatStart.clone();
        }

    }

    /**
     * Maps each VAT rate id to its breakdown row. It starts from the document's stored "stawkiVat"
     * rows.
     */
    private class TPcmVatInfo {

        private HashMap<Integer, TPcmVatSingleInfo> vatInfo = new HashMap<Integer, TPcmVatSingleInfo>();

        TPcmVatInfo(UdrTable udrTable) throws UdrException {
            for (int i = 0; i < udrTable.getCount(); i++) {
                UdrStruct infoVat = (UdrStruct) udrTable.getValue(i);
                TPcmVatSingleInfo info = new TPcmVatSingleInfo(infoVat);
                vatInfo.put(info.getStawka(), info);
            }
        }

        public void addVatInfo(int vatRateId, INumber gross, INumber vat) {
            // A line with zero gross and zero tax is skipped, so no empty row is created for a
            // rate that had nothing.
            if (gross.isZero() && vat.isZero()) {
                return;
            }

            getSingleInfo(vatRateId).addVatInfo(gross, vat);
        }

        /**
         * Creates the row on first use and reuses it afterwards, so repeated lines for one rate
         * add up.
         */
        private TPcmVatSingleInfo getSingleInfo(int vatRateId) {
            TPcmVatSingleInfo info = vatInfo.get(vatRateId);
            if (info == null) {
                info = new TPcmVatSingleInfo(vatRateId);
                vatInfo.put(vatRateId, info);
            }
            return info;
        }

        private void acceptChanges(ISqlDbResource dbResource) throws ESqlDbException {
            for (TPcmVatSingleInfo info : vatInfo.values()) {
                info.acceptChanges(dbResource);
            }
        }

        public void commit() {
            for (TPcmVatSingleInfo info : vatInfo.values()) {
                info.commit();
            }
        }

        public void rollback() {
            for (TPcmVatSingleInfo info : vatInfo.values()) {
                info.rollback();
            }
        }
    }

    /**
     * Keeps the foreign-currency rows of the document, keyed by currency id, together with a
     * snapshot of cloned rows.
     */
    private class TWalutyInfo {

        private HashMap<Integer, Pcm72DokWaluta> waluty = new HashMap<Integer, Pcm72DokWaluta>();
        private HashMap<Integer, Pcm72DokWaluta> walutyStart;

        TWalutyInfo(UdrTable udrTable) {
            walutyStart = new HashMap<Integer, Pcm72DokWaluta>();
            for (int i = 0; i < udrTable.getCount(); i++) {
                UdrStruct waluta = (UdrStruct) udrTable.getValue(i);
                Pcm72DokWaluta v = new Pcm72DokWaluta(waluta);
                waluty.put(v.getWalid(), v);
            }
            // The snapshot holds clones, so the add calls on live rows in getCurrencyInfo do not
            // reach it.
            for (Pcm72DokWaluta w : waluty.values()) {
                walutyStart.put(w.getWalid(), (Pcm72DokWaluta) w.clone());
            }
        }

        /**
         * Adds each non-default currency line to its row. The document amount is Total minus
         * Change and the register amount is TotalInCurrency minus ChangeInCurrency. For pay-outs
         * both are negated. Example: Total 100, Change 20 adds 80, or -80 for a pay-out. The rate
         * is overwritten each time, so the row keeps the rate of the last line seen.
         */
        public void getCurrencyInfo(UdrTable tableInfo, boolean miujesCash) throws UdrException {
            for (int i = 0; i < tableInfo.getCount(); i++) {
                UdrStruct info = (UdrStruct) tableInfo.getValue(i);
                // Przepisywanie do dokumentu tylko walut obcych
                if (!info.getFieldBooleanValue("IsDefault")) {
                    INumber val = TNumbersFactory.createNumber(info.getFieldBigDecimalValue("Total")).subtract(TNumbersFactory.createNumber(info.getFieldBigDecimalValue("Change")));
                    INumber kasaValue = TNumbersFactory.createNumber(info.getFieldBigDecimalValue("TotalInCurrency"));
                    kasaValue = kasaValue.subtract(TNumbersFactory.createNumber(info.getFieldBigDecimalValue("ChangeInCurrency")));
                    if (miujesCash) {
                        val = val.negate();
                        kasaValue = kasaValue.negate();
                    }

                    INumber kurs = TNumbersFactory.createNumber(info.getFieldBigDecimalValue("CurrencyRate"));
                    // The currency id arrives as a string and is parsed to an int before being
                    // used as the map key.
                    int walutaid = TNumbersFactory.createNumber(info.getFieldStringValue("CurrencyExtId")).asInt();
                    Pcm72DokWaluta w = waluty.get(walutaid);
                    if (w == null) {
                        w = new Pcm72DokWaluta();
                        w.setWalid(walutaid);
                        w.setKurs(kurs);
                        w.setWalKwota(kasaValue);
                        w.setDokKwota(val);
                        waluty.put(walutaid, w);
                    } else {
                        w.addWalKwota(kasaValue);
                        w.addDokKwota(val);
                        w.setKurs(kurs);
                    }
                }
            }
        }

        /**
         * First clears text slots 64 through 70, then inserts each currency row and writes its
         * rate and register amount, both scaled by 100, into the next slot. Example: rate 4.25 and
         * amount 80 give "425;8000;". HashMap iteration order decides which currency gets which
         * slot.
         */
        public void acceptChanges(ISqlDbResource dbResource) throws ESqlDbException {

            int dokid = doc.getDokid();
            for (int i = 64; i < 64 + 7; i++) {
                TPcmTekstDok.deleteTekstDok(dbResource, dokid, i, false);
            }
            int tekstNr = 64;
            INumber przelicznik = TNumbersFactory.HUNDRED;
            for (Pcm72DokWaluta w : waluty.values()) {
                w.setDokid(dokid);
                w.insert(dbResource,eventJournal);
                // Zapis kursu i kwoty waluty w tekstach dokumentu
                TPcmTekstDok.writeTekstDok(dokid, tekstNr, "" + w.getKurs().multiply(przelicznik).asInt() + ";" + w.getWalKwota().multiply(przelicznik).asInt() + ";", dbResource, false);
                tekstNr++;

                // Zapisywanie tylko do 64+6, czyli tekstu 70tego
                if (tekstNr > 64 + 6) {
                    break;
                }
            }
            // Runs over all currency rows, including any the loop above stopped before.
            updateKasParWaluty(dbResource);
        }

        /**
         * For each currency whose code lookup returns a non-empty string, writes a register
         * parameter set. The rate is scaled by 10000 and the amounts by 100, each formatted
         * "0.00". For example, rate 4.25 becomes "42500.00". Currencies with an empty code are
         * skipped.
         */
        private void updateKasParWaluty(ISqlDbResource dbResource) throws ESqlDbException {
            try {
                for (Pcm72DokWaluta w : waluty.values()) {
                    String nazwa = TPcmWaluta.readKodByid(w.getWalid(), dbResource, false);
                    if (!nazwa.equals("")) {
                        TBasicUdrStruct udr = new TBasicUdrStruct();
                        udr.addStringValue("nazwa", nazwa);
                        udr.addStringValue("kurs", w.getKurs().multiply(TNumbersFactory.HUNDRED).multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
                        udr.addStringValue("stan", w.getWalKwota().multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
                        udr.addStringValue("bilans", w.getDokKwota().multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
                        TPcmKasPar.writeKasParWaluta(kasa.getId(), "" + w.getWalid(), udr, dbResource, "", false);
                    }
                }
            } catch (UdrException ex) {
                // UdrException from building the struct is turned into ESqlDbException, so
                // acceptChanges only sees database-level failures here.
                throw new ESqlDbException(ex.getMessage(), ex);
            }
        }

        /**
         * Rebuilds the snapshot from clones of the current rows, so currencies first seen since
         * the last commit are kept from now on.
         */
        public void commit() {
            walutyStart.clear();
            for (Pcm72DokWaluta w : waluty.values()) {
                walutyStart.put(w.getWalid(), (Pcm72DokWaluta) w.clone());
            }
        }

        /**
         * Rows added since the last commit disappear, because the live map is rebuilt only from
         * the snapshot.
         */
        public void rollback() {
            waluty.clear();
            for (Pcm72DokWaluta w : walutyStart.values()) {
                waluty.put(w.getWalid(), (Pcm72DokWaluta) w.clone());
            }
        }
    }
    /**
     * The live takings document that all import methods add to. docStart is its cloned snapshot
     * for rollback.
     */
    private Pcm72Dok doc;
    private Pcm72Dok docStart;
    /**
     * Day-only date, set by createDate before create uses it.
     */
    private IDateTime date;
    /**
     * Passed unchanged to document creation through getLastId.
     */
    private String lastAddedSqlId;
    private TPcmKasaPremium kasa;
    private IEventJournal eventJournal = null;
    private TPcmReceiptSalesInfo receiptSalesInfo;
    /**
     * Nothing else in this class reads it beyond the getter and setter.
     */
    private boolean autoCommit = true;
    /**
     * Passed to document creation and not read anywhere else here.
     */
    private boolean isOneTotalDok = false;
    /**
     * The VAT and currency aggregates are assigned in create and are used by import,
     * acceptChanges, commit and rollback.
     */
    TPcmVatInfo vatInfo = null;
    TWalutyInfo nonDefaultCurrency;

    /**
     * The register lookup has to come before create, because create needs kasa.getId() and the
     * normalised date. The finally block releases dbResource even when construction fails, so the
     * caller must not reuse it afterwards.
     */
    TPcmFiscalImport(IDateTime date, int kasaNumber, boolean isOneTotalDok, IEventJournal eventJournal, ISqlDbResource dbResource, String lastClientID) throws EPcmFiscalImport {
        try {
            this.lastAddedSqlId = lastClientID;
            this.isOneTotalDok = isOneTotalDok;
            getPos7PremiumInfo(kasaNumber, dbResource);
            this.eventJournal = eventJournal;
            this.date = createDate(date);
            create(dbResource, this.eventJournal);
        } finally {
            dbResource.release();
        }
    }

    @Override
    public IDateTime getDate() {
        return TDateTimeFactory.createDateTime(TTools.asDateOnly(date));
    }

    @Override
    public int getKasaId() {
        return kasa.getId();
    }

    //Getter zwraca flage autoCommit transakcji
    public boolean isAutoCommit() {
        return autoCommit;
    }

    // Setter ustala flage autoCommit dla transakcji
    @Override
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    @Override
    public void importReceipt(UdrStruct docUtarg) {

        try {
            int isDocUpdated = 0;
            if (docUtarg.hasField("IsDocUpdated")) {
                isDocUpdated = docUtarg.getFieldIntegerValue("IsDocUpdated");
            }
            if (isDocUpdated == 0) { //udar, który nie jest modyfikacją wcześniejszego
                IDateTime dateTime = TDateTimeFactory.createDateTime(docUtarg.getFieldDateValue("DateTime"));

                BigDecimal totalToPay = docUtarg.getFieldBigDecimalValue("totaltopay");
                // Pomniejsz całą kwotę paragonu o rozliczone rachunki
                INumber billsTotal = getBillInfo(docUtarg.getFieldTableValue("BillInfo"));
                // Bill payments are not sales, so they are removed from the hourly value. For
                // example, totaltopay 150 with bills worth 50 counts 100 for that hour.
                INumber value = TNumbersFactory.createNumber(totalToPay).subtract(billsTotal);

                // The item count is the number of DocItems rows.
                receiptSalesInfo.addReceipt(dateTime, value, docUtarg.getFieldTableValue("DocItems").getCount());
                // Dodaj informacje o utargu
                getDocReceiptInfo(docUtarg);
                // Dodaj informacje o usuniętych pozycjach paragonu
                getDeletedInfo(docUtarg, false);
                // Dodaj informacje o transakcjach wolnych od podatku
                getTaxFree(docUtarg);
                // Dodaj informacje o transkacjach walutowych
                nonDefaultCurrency.getCurrencyInfo(docUtarg.getFieldTableValue("CurrencyInfo"), false);
                // Zapisz czas paragonu w sekundach od początku dnia
                IDateTime dokDateTime = TDateTimeFactory.createDateTime(docUtarg.getFieldDateValue("DateTime"));
                // Seconds since midnight: 13:05:09 gives 46800+300+9 = 47109. Each new receipt
                // overwrites param3, so it holds the time of the last imported one.
                int sec = dokDateTime.getHour() * 3600 + dokDateTime.getMinute() * 60 + dokDateTime.getSecond();
                doc.setParam3(sec);
            } else {
                // Dodaj informacje o utargu
                getDocReceiptInfo(docUtarg);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
            updateLogError("Dodanie produktów do dokumentu utargu na kasie", ex);
        }
    }

    @Override
    public void importDeletedReceipt(UdrStruct docDelUtarg) {

        try {
            getDeletedInfo(docDelUtarg, true);
        } catch (UdrException ex) {
            ex.printStackTrace();
            updateLogError("Dodanie produktów do dokumentu utargu na kasie", ex);
        }

    }

    @Override
    public void importFiscalReportDaily(UdrStruct raportFiskalnyDobowy) {
        try {
            UdrTable vatInfoTable = raportFiskalnyDobowy.getFieldTableValue("vatInfo");

            for (int j = 0; j < vatInfoTable.getCount(); j++) {
                UdrStruct vatInfoStruct = (UdrStruct) vatInfoTable.getValue(j);
                int vatRateExtId = TNumbersFactory.createNumber(vatInfoStruct.getFieldStringValue("vatExtId")).asInt();
                if (vatRateExtId >= 0) {
                    INumber brutto = TNumbersFactory.createNumber(vatInfoStruct.getFieldBigDecimalValue("Brutto"));
                    INumber vat = TNumbersFactory.createNumber(vatInfoStruct.getFieldBigDecimalValue("vatValue"));
                    vatInfo.addVatInfo(vatRateExtId, brutto, vat);
                }
            }
        } catch (UdrException ex) {
            ex.printStackTrace();
            updateLogError("Dodanie informacji z raportu fiskalnego dobowego do utargu na kasie", ex);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            updateLogError("Dodanie informacji z raportu fiskalnego dobowego do utargu na kasie", ex);
        }
    }

    @Override
    public void importPayIn(UdrStruct wplata) {
        try {
            UdrTable tableInfo = wplata.getFieldTableValue("CurrencyInfo");
            for (int i = 0; i < tableInfo.getCount(); i++) {
                UdrStruct info = (UdrStruct) tableInfo.getValue(i);
                // Suma wplat we wszystkich walutach
                doc.addKwota4(info.getFieldBigDecimalValue("Total"));
                // Wplata gotowki do kasy zwieksza stan gotowki
                if (info.getFieldBooleanValue("isdefault")) {
                    doc.addKwota10(info.getFieldBigDecimalValue("Total"));
                }

            }

            nonDefaultCurrency.getCurrencyInfo(tableInfo, false);
        } catch (UdrException ex) {
            ex.printStackTrace();
            updateLogError("Dodanie informacji wpłatach do utargu na kasie", ex);
        }
    }

    @Override
    public void importPayOut(UdrStruct wyplata) {
        try {
            UdrTable tableInfo = wyplata.getFieldTableValue("CurrencyInfo");
            for (int i = 0; i < tableInfo.getCount(); i++) {
                UdrStruct info = (UdrStruct) tableInfo.getValue(i);
                // Suma wyplat we wszystkich walutach
                doc.addKwota5(info.getFieldBigDecimalValue("Total"));
                // Wyplata gotowki z kasy zmniejsza stan gotowki
                if (info.getFieldBooleanValue("isdefault")) {
                    doc.addKwota10(info.getFieldBigDecimalValue("Total").negate());
                }

            }
            nonDefaultCurrency.getCurrencyInfo(tableInfo, true);

        } catch (UdrException ex) {
            ex.printStackTrace();
            updateLogError("Dodanie informacji o wypłatach do utargu na kasie", ex);
        }
    }

    @Override
    public void importBill(UdrStruct wydruk) {
        try {
            writeBill(wydruk.getFieldTableValue("BillInfo"));
        } catch (UdrException ex) {
            ex.printStackTrace();
            updateLogError("Dodanie informacji o płatnościach za rachunki do utargu na kasie", ex);
        }
    }

    @Override
    public void importExtTotal(INumber netto, INumber brutto) {
        doc.setPodatekMag(brutto.asBigDecimal());
        doc.setNettoMag(netto.asBigDecimal());
    }

    @Override
    public void acceptChanges(ISqlDbResource dbResource) throws EPcmFiscalImport {
        try {
            receiptSalesInfo.acceptChanges(dbResource);
            vatInfo.acceptChanges(dbResource);

            boolean updateTekstDok = false;
            doc.update(dbResource, updateTekstDok, eventJournal);
            // This deletes all parameters of the register and writes them again. The currency
            // parameters are written later by nonDefaultCurrency.acceptChanges, so they are not
            // removed by this deletion.
            updateKasPar(dbResource);

            TPcm72DbxDataSource.dopiszRozrachunekDoUtargu(dbResource, doc.getDokid(), false);

            nonDefaultCurrency.acceptChanges(dbResource);

        } catch (Throwable ex) {
            throw new EPcmFiscalImport(ex.getMessage(), ex);
        }
    }

    @Override
    public void commit() {
        receiptSalesInfo.commit();
        vatInfo.commit();
        nonDefaultCurrency.commit();
        docStart = (Pcm72Dok) doc.clone();
    }

    @Override
    public void rollback() {
        receiptSalesInfo.rollback();
        vatInfo.rollback();
        nonDefaultCurrency.rollback();
        doc = (Pcm72Dok) docStart.clone();
    }

    /**
     * Adds tax-free amounts, rate id -1, to the VAT rows with zero tax, so net equals gross. If
     * IsIncludeReturnProductVatInVatRateInfo is true, or the field is absent, each matching row's
     * netto is added directly. Otherwise the matching netto values are summed and the first value
     * packageReturnVatInfo gives for -1 is subtracted: netto 50 with returns 10 adds 40.
     */
    private void getTaxFree(UdrStruct wydruk) throws NumberFormatException, UdrException {
        // Obliczanie ilsoci transkacji wolnych  od podatku
        int taxFreeVatId = -1;
        UdrTable vatRateInfoTable = wydruk.getFieldTableValue("VatRateInfo");
        if (UdrGetter.getFieldAsBoolean(wydruk, "IsIncludeReturnProductVatInVatRateInfo", true)) {
            // VatRateInfo zawiera juz zwroty produktow
            for (int vi = 0; vi < vatRateInfoTable.getCount(); vi++) {
                UdrStruct info = (UdrStruct) vatRateInfoTable.getValue(vi);
                int vatRateExtId = TNumbersFactory.createNumber(info.getFieldStringValue("VatRateExtId")).asInt();
                // Dopisywanie tylko do stawki wolnej od podatku
                if (vatRateExtId == taxFreeVatId) {
                    INumber brutto = TNumbersFactory.createNumber(info.getFieldBigDecimalValue("netto"));
                    // Each matching row is added on its own, so several -1 rows add up through the
                    // same VAT entry.
                    vatInfo.addVatInfo(taxFreeVatId, brutto, TNumbersFactory.ZERO);
                }
            }

        } else {
            // VatRateInfo bez zwrotow - zwroty odejmowane osobno
            HashMap<Integer, INumber[]> returnVatInfo = TPcmDbApi.packageReturnVatInfo(wydruk.getFieldTableValue("DocItems"), UdrGetter.getFieldAsNumber(wydruk, "DepositSold"));
            // Suma netto stawki wolnej od podatku
            INumber netto = TNumbersFactory.ZERO;
            for (int vi = 0; vi < vatRateInfoTable.getCount(); vi++) {
                UdrStruct info = (UdrStruct) vatRateInfoTable.getValue(vi);
                int vatRateExtId = TNumbersFactory.createNumber(info.getFieldStringValue("VatRateExtId")).asInt();
                // Dopisywanie tylko do stawki wolnej od podatku
                if (vatRateExtId == taxFreeVatId) {
                    netto = netto.add(UdrGetter.getFieldAsNumber(info, "netto"));
                }
            }

            // Obliczanie kwoty wolne od podatku
            INumber[] valuesFromReturn = returnVatInfo.get(taxFreeVatId);
            if (valuesFromReturn != null) {
                netto = netto.subtract(valuesFromReturn[0]);
            }
            // If the result is zero, TPcmVatInfo.addVatInfo skips it because the tax is also zero.
            vatInfo.addVatInfo(taxFreeVatId, netto, TNumbersFactory.ZERO);
        }
    }

    /**
     * Adds each bill's value, interest and fee to kwota4. It is called both for bill printouts and
     * for bills settled on new receipts.
     */
    private void writeBill(UdrTable billInfo) throws UdrException {
        for (int nr = 0; nr < billInfo.getCount(); nr++) {
            UdrStruct bill = (UdrStruct) billInfo.getValue(nr);
            doc.addKwota4(bill.getFieldBigDecimalValue("Value"));
            doc.addKwota4(bill.getFieldBigDecimalValue("Interest"));
            doc.addKwota4(bill.getFieldBigDecimalValue("Fee"));
        }
    }

    /**
     * Returns the sum of the same three fields that writeBill adds, starting from zero, so an
     * empty table gives zero.
     */
    private INumber getBillInfo(UdrTable billInfo) throws UdrException {
        INumber sum = TNumbersFactory.ZERO;
        for (int nr = 0; nr < billInfo.getCount(); nr++) {
            UdrStruct bill = (UdrStruct) billInfo.getValue(nr);
            sum = sum.add(TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("Value")));
            sum = sum.add(TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("Interest")));
            sum = sum.add(TNumbersFactory.createNumber(bill.getFieldBigDecimalValue("Fee")));
        }
        return sum;
    }

    /**
     * For an updated receipt (IsDocUpdated equals 1), the old payments are first subtracted from
     * their columns, and then the current payments are added. The net effect replaces the old
     * payment split with the new one. Example: an old cash payment of 100 becomes a card payment
     * of 100, giving kwota10 -100 and kwota8 +100.
     */
    private void getDocReceiptInfo(UdrStruct docUtarg) throws Exception {
        boolean isDocUpdated = false;
        if (docUtarg.hasField("IsDocUpdated") && docUtarg.getFieldIntegerValue("IsDocUpdated") == 1) {
            isDocUpdated = true;

            if (docUtarg.hasField("OldPayment")) {
                UdrTable listPayment = docUtarg.getFieldTableValue("OldPayment");
                for (int i = 0; i < listPayment.getCount(); i++) {
                    UdrStruct payment = (UdrStruct) listPayment.getValue(i);
                    int rodzajPlatnosciZwiiz = payment.getFieldIntegerValue("PaymentFormType");
                    // An old foreign-currency payment uses Total minus Change and always goes to
                    // kwota9, whatever its type. A default-currency payment uses Value minus
                    // Change and goes to the column chosen by its type.
                    if (!payment.getFieldBooleanValue("CurrencyIsDefault")) {
                        // Kolumna waluty obcych
                        INumber kwota = TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Total")).subtract(TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Change")));
                        doc.addKwota9(kwota.negate());
                    } else {
                        INumber kwota = TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Value")).subtract(TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Change")));
                        // Types map as follows: 0 to kwota10, 1 and 2 to kwota8, 3 to kwota7, 4 to
                        // kwota6, and 5 and 6 to kwota9. Any other type changes no column. The
                        // same mapping is used below for current payments.
                        if (rodzajPlatnosciZwiiz == 0) {
                            // Kolumna gotowki w kasie
                            doc.addKwota10(kwota.negate());
                        } else if (rodzajPlatnosciZwiiz == 1 /*karta*/) {
                            doc.addKwota8(kwota.negate());
                        } else if (rodzajPlatnosciZwiiz == 2 /*karta*/) {
                            doc.addKwota8(kwota.negate());
                        } else if (rodzajPlatnosciZwiiz == 3 /*czek*/) {
                            doc.addKwota7(kwota.negate());
                        } else if (rodzajPlatnosciZwiiz == 4 /*bon*/) {
                            doc.addKwota6(kwota.negate());
                        } else if (rodzajPlatnosciZwiiz == 5) {
                            doc.addKwota9(kwota.negate());
                        } else if (rodzajPlatnosciZwiiz == 6) {
                            doc.addKwota9(kwota.negate());
                        }

                    }
                }
            }
        }
        // Platnosci w walutach obcych i formy platnosci
        UdrTable listCurrency = docUtarg.getFieldTableValue("CurrencyInfo");
        // Current payments are added for both new and updated receipts. Foreign currencies add
        // their Total minus Change to kwota9 on top of their per-form entries.
        for (int i = 0; i < listCurrency.getCount(); i++) {
            UdrStruct currency = (UdrStruct) listCurrency.getValue(i);

            if (!currency.getFieldBooleanValue("IsDefault")) {
                // Kolumna waluty obcych
                INumber kwota = TNumbersFactory.createNumber(currency.getFieldBigDecimalValue("Total"));
                INumber change = TNumbersFactory.createNumber(currency.getFieldBigDecimalValue("Change"));
                doc.addKwota9(kwota.subtract(change));
            }

            // Wprowadzanie form platnosci
            UdrTable formList = currency.getFieldTableValue("PaymentForms");
            for (int n = 0; n < formList.getCount(); n++) {
                UdrStruct payment = (UdrStruct) formList.getValue(n);
                int rodzajPlate = payment.getFieldIntegerValue("paymentformtype");
                INumber kwota = TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Value")).subtract(TNumbersFactory.createNumber(payment.getFieldBigDecimalValue("Change")));
                if (rodzajPlate == 0 /* gotówka*/) {
                    doc.addKwota10(kwota);
                } else if (rodzajPlate == 1 /*karta*/) {
                    doc.addKwota8(kwota);
                } else if (rodzajPlate == 2 /*karta*/) {
                    doc.addKwota8(kwota);
                } else if (rodzajPlate == 3 /*czek*/) {
                    doc.addKwota7(kwota);
                } else if (rodzajPlate == 4 /*bon*/) {
                    doc.addKwota6(kwota);
                } else if (rodzajPlate == 5) {
                    doc.addKwota9(kwota);
                } else if (rodzajPlate == 6) {
                    doc.addKwota9(kwota);
                }
            }

        }

        // Sales totals and bills are added only for new receipts, so an updated receipt is not
        // counted twice.
        if (!isDocUpdated) {
            // Zapis rachunków
            writeBill(docUtarg.getFieldTableValue("BillInfo"));

            INumber billInfo = getBillInfo(docUtarg.getFieldTableValue("BillInfo"));
            // Wprowadzanie info o sprzedazy
            doc.addNetto(docUtarg.getFieldBigDecimalValue("TotalNetto"));
            // Net sales = TotalNetto - DepositReturned + DepositSold. For example, 100 - 5 + 10
            // adds 105.
            doc.addNetto(docUtarg.getFieldBigDecimalValue("DepositReturned").negate());
            doc.addNetto(docUtarg.getFieldBigDecimalValue("DepositSold"));
            doc.addPodatek(docUtarg.getFieldBigDecimalValue("TotalVat"));
            doc.addRazem(docUtarg.getFieldBigDecimalValue("TotalToPay"));
            // The gross total excludes bill payments: TotalToPay 150 with bills of 50 adds 100.
            doc.addRazem(billInfo.negate());

            // Kaucje, rabaty i opakowania
            doc.addKwota1(docUtarg.getFieldBigDecimalValue("DepositSold"));
            doc.addKwota2(docUtarg.getFieldBigDecimalValue("DepositReturned"));
            doc.addKwota3(docUtarg.getFieldBigDecimalValue("TotalDiscount"));
            // Packaging at the warehouse price, sold minus returned: 20 sold and 8 returned adds
            // 12 to kwota11.
            INumber u = TNumbersFactory.createNumber(docUtarg.getFieldBigDecimalValue("SprzedazOpakCenaMag"));
            u = u.subtract(TNumbersFactory.createNumber(docUtarg.getFieldBigDecimalValue("ZwrotOpakCenaMag")));
            doc.addKwota11(u.asBigDecimal());
        }

    }

    /**
     * Called with false for each new receipt, which raises the receipt counter in param5. Called
     * with true for a cancelled receipt, which raises param1. In both cases each deleted item adds
     * its gross to kwota12 and one to param2.
     */
    private void getDeletedInfo(UdrStruct docDelUtarg, boolean logDeletedInfo) throws UdrException {
        if (!logDeletedInfo) {
            doc.setParam5(doc.getParam5() + 1);
        } else {
            doc.setParam1(doc.getParam1() + 1);
        }
        UdrTable listItems = docDelUtarg.getFieldTableValue("DeletedDocItems");
        for (int i = 0; i < listItems.getCount(); i++) {
            UdrStruct item = (UdrStruct) listItems.getValue(i);
            doc.addKwota12(item.getFieldBigDecimalValue("totalbrutto"));
            doc.setParam2(doc.getParam2() + 1);
        }
    }

    private String getLastId() {
        return lastAddedSqlId;
    }

    /**
     * Needs kasa and date already set by the constructor. The document, its snapshot and the three
     * aggregates are all built from the struct returned by document creation.
     */
    private void create(ISqlDbResource dbResource, IEventJournal eventJournal) throws EPcmFiscalImport {


        try {
            UdrStruct docFiscalInfo = TPcmDok.createDocFiscalImport(kasa.getId(), date, isOneTotalDok, dbResource, getLastId(), false, eventJournal);
            doc = new Pcm72Dok(docFiscalInfo);
            // The first snapshot is taken before any import, so a rollback before the first commit
            // returns to the state as loaded.
            docStart = (Pcm72Dok) doc.clone();

            receiptSalesInfo = new TPcmReceiptSalesInfo(docFiscalInfo.getFieldTableValue("koszyki"));
            vatInfo = new TPcmVatInfo(docFiscalInfo.getFieldTableValue("stawkiVat"));
            nonDefaultCurrency = new TWalutyInfo(docFiscalInfo.getFieldTableValue("waluty"));

        } catch (UdrException ex) {
            throw new EPcmFiscalImport(ex.getMessage(), ex);
        }
    }

    /**
     * A null date means the current date. Either way only year, month and day are kept, so the
     * time becomes midnight.
     */
    private IDateTime createDate(IDateTime date) throws EPcmFiscalImport {
        if (date == null) {
            date = TDateTimeFactory.createDateTime();
        }
        try {
            return TDateTimeFactory.createDateTime(date.getYear(), date.getMonth(), date.getDay());
        } catch (EInvalidDateTimeException ex) {
            throw new EPcmFiscalImport(ex.getMessage(), ex);
        }
    }

    /**
     * A missing register is reported as EPcmFiscalImport with its number, and database or struct
     * errors are wrapped the same way.
     */
    private void getPos7PremiumInfo(int numer, ISqlDbResource dbResource) throws EPcmFiscalImport {
        try {
            UdrStruct info = TPcmKasa.readPosPremiumByNumber(numer, dbResource, false);
            if (info == null) {
                throw new EPcmFiscalImport("W bazie pc marketa brak kasy typu PC Pos 7 Premium  o numerze " + numer);
            }
            kasa = new TPcmKasaPremium(info);
        } catch (ESqlDbException ex) {
            throw new EPcmFiscalImport(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new EPcmFiscalImport(ex.getMessage(), ex);
        }
    }

    /**
     * Without a journal the error is only printed by the callers and not logged anywhere else.
     */
    private void updateLogError(String procedureName, Throwable ex) {
        if (eventJournal != null) {
            eventJournal.logEvent(Level.SEVERE, procedureName, ex);
        }
    }

    /**
     * Replaces the register's whole parameter set with a snapshot of the document: cash kwota10,
     * cards kwota8, cheques kwota7 and vouchers kwota6, along with the counters and deleted-item
     * totals. Amounts are scaled by 100 through infoKasPar.
     */
    private void updateKasPar(ISqlDbResource dbResource) throws ESqlDbException {
        TBasicUdrStruct data = new TBasicUdrStruct();
        data.addStringValue("STAN_KASY_CZAS_ZAPISU_DO_BAZY", dateToStringKaspar(TDateTimeFactory.createDateTime()));
        data.addStringValue("STAN_KASY_NAZWISKO", "System Pos Premium");
        data.addStringValue("STAN_KASY_NUMER", "1");
        data.addStringValue("STAN_KASY_ZMSTART", dateToStringKaspar(doc.getData()));
        data.addStringValue("STAN_KASY_BIEZ", dateToStringKaspar(doc.getData()));
        data.addStringValue("STAN_KASY_STANKASY", infoKasPar(doc.getKwota10()));
        data.addStringValue("STAN_KASY_KARTY", infoKasPar(doc.getKwota8()));
        data.addStringValue("STAN_KASY_CZEKI", infoKasPar(doc.getKwota7()));
        data.addStringValue("STAN_KASY_BONY", infoKasPar(doc.getKwota6()));
        data.addStringValue("STAN_KASY_PARAGONOW", "" + doc.getParam5());
        data.addStringValue("STAN_KASY_IL_PAR_ANULOWANYCH", "" + doc.getParam1());
        data.addStringValue("STAN_KASY_WART_PAR_ANULOWANYCH", infoKasPar(doc.getKwota11()));
        data.addStringValue("STAN_KASY_IL_STORNO", "" + doc.getParam2());
        data.addStringValue("STAN_KASY_WART_STORNO", infoKasPar(doc.getKwota12()));

        // The deletion runs before the write, so parameters from an earlier save do not remain
        // beside the new ones.
        TPcmKasPar.deleteByKasaId(kasa.getId(), dbResource, false);
        try {
            TPcmKasPar.writeKasPar(kasa.getId(), data, dbResource, "", false);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Scales by 100 and formats with two decimals, so 12.34 becomes "1234.00".
     */
    private String infoKasPar(INumber value) {
        return value.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00");
    }

    // Format RRRRMMDDGGMMSS, kazda czesc poza rokiem dopelniona zerem do dwoch cyfr
    private String dateToStringKaspar(IDateTime date) {
        // Each part except the year is zero-padded to two digits, so month 3, hour 9, minute 5 and
        // second 7 give "03", "09", "05" and "07".
        IDateTime dateTime = TDateTimeFactory.createDateTime(date);
        String dateString = "" + dateTime.getYear();
        String part = "" + dateTime.getMonth();
        if (part.length() < 2) {
            part = "0" + part;
        }
        dateString += part;
        part = "" + dateTime.getDay();
        if (part.length() < 2) {
            part = "0" + part;
        }
        dateString += part;
        part = "" + dateTime.getHour();
        if (part.length() < 2) {
            part = "0" + part;
        }
        dateString += part;
        part = "" + dateTime.getMinute();
        if (part.length() < 2) {
            part = "0" + part;
        }
        dateString += part;
        part = "" + dateTime.getSecond();
        if (part.length() < 2) {
            part = "0" + part;
        }
        dateString += part;
        return dateString;
    }

    @Override
    public int getDokId() {
        return doc.getDokid();
    }
}
