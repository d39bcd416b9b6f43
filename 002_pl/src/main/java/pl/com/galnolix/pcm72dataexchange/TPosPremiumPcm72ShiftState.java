/*
 * Keeps the running totals of a shift and writes them in two places: the shift document linked to
 * fromKasaId, and the STAN_KASY_* parameters of kasaId. Each aktualizacjaKasy call applies one
 * Pcm72ShiftStateType event. When a document is linked, the call reloads the totals from it,
 * stores only the parameters that changed and writes the document back. Without a linked document,
 * it reads, updates and stores the parameters alone. Amounts are held in whole units here and in
 * hundredths in the parameters. Other methods queue storno amounts for the next update, merge or
 * copy document currency rows into currency parameters, and record drawer openings.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KasPar;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokWaluta;
import pl.com.galnolix.pcm72db.TPcmDokumentWedrujacy;
import pl.com.galnolix.pcm72db.TPcmKasPar;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * One instance keeps state between calls. The cached operator and the pending storno from
 * stornoAdd carry over, while the other totals are replaced from the linked document at the start
 * of every document-path update.
 */
public class TPosPremiumPcm72ShiftState {

    /**
     * Chooses which switch branch of aktualizacjaKasy applies the incoming record.
     * sstFakturaFiskalna falls through to the sstNowyParagon branch in both the document path and
     * the parameter-only path.
     */
    public enum Pcm72ShiftStateType {

        sstNowyParagon,
        sstParagonAnulowany,
        sstWplataNaKasie,
        sstWyplataZKasy,
        sstOtwarcieZmiany,
        sstZamkniecieZmiany,
        sstWplataZaRachunki,
        sstWycofanieParagonu,
        sstFakturaFiskalna
    };

    /**
     * Amount totals in whole units. Each document-path update reloads them from the document
     * (karty from kwota4, czeki kwota3, bony kwota2, przelewy kwota5, dodplat kwota6, inne
     * kwota7), so the values held here only matter within one call.
     */
    private INumber karty;
    private INumber czeki;
    private INumber bony;
    private INumber przelewy;
    private INumber dodplat;
    private INumber inne;
    /**
     * Unlike the other totals, storno and ilestorno build up between calls. stornoAdd adds to
     * them, the next update adds the stored value on top and writes the sum, and then both are
     * reset to zero.
     */
    private INumber anul;
    private INumber storno;
    /**
     * Written as document column kwota1 and as parameter STAN_KASY_STANKASY. A receipt adds razem
     * and then takes out every amount that was moved into another payment field.
     */
    private INumber total;
    private INumber totalpayin;
    private INumber totalpayout;
    private INumber totalDepositSold;
    private INumber totalDepositReturned;
    private INumber totalTotalDiscount;
    private int ilParagonowRabatowych;
    /**
     * Set only from a record's ZmianaStart field on an opening event. While it is null,
     * STAN_KASY_ZMSTART is neither compared nor written.
     */
    private IDateTime zmStart;
    /**
     * Read from the clock at the start of each update. It supplies the document day, the
     * seconds-of-day column Param3, and the time parameters.
     */
    private IDateTime zmiana;
    private int ileparag;
    private int ileanul;
    private int ilestorno;
    /**
     * Record with number, name and role fields, read for fromKasaId. It is cached across calls and
     * cleared by shiftStop and on closing, so a later update reads it again.
     */
    private UdrStruct operator;
    private int totalPrePaidCount;
    private int totalBillCount;
    /**
     * PCL coupon count and value, stored in document columns Opcja3 and kwota8. They grow only
     * when the record carries the matching field.
     */
    private int iloscKuponowPCL = 0;
    private INumber wartoscKuponowPCL = TNumbersFactory.ZERO;
    /**
     * Item quantity total, stored in document column kwota9. It grows only when the record has
     * TotalItemQuantity.
     */
    private INumber iloscSztParagon = TNumbersFactory.ZERO;
    /**
     * The constructor replaces these null initial values with zero, so the add calls in
     * aktualizacjaKasy always have a number to work on.
     */
    private INumber totalPrePaidValue = null;
    private INumber totalBillValue = null;
    /**
     * Journal for this class's own INFO messages. The journal passed to individual methods is
     * handed to the database write calls instead.
     */
    private IEventJournal locLog = null;

    /**
     * Starts every amount at zero, every counter at 0 and the operator at none. zmStart and zmiana
     * stay null until an update sets them.
     */
    TPosPremiumPcm72ShiftState(IEventJournal locLog) {

        this.karty = TNumbersFactory.ZERO;
        this.czeki = TNumbersFactory.ZERO;
        this.bony = TNumbersFactory.ZERO;
        this.przelewy = TNumbersFactory.ZERO;
        this.dodplat = TNumbersFactory.ZERO;
        this.inne = TNumbersFactory.ZERO;
        this.anul = TNumbersFactory.ZERO;
        this.storno = TNumbersFactory.ZERO;
        this.total = TNumbersFactory.ZERO;
        this.totalpayin = TNumbersFactory.ZERO;
        this.totalpayout = TNumbersFactory.ZERO;
        this.totalDepositSold = TNumbersFactory.ZERO;
        this.totalDepositReturned = TNumbersFactory.ZERO;
        this.totalTotalDiscount = TNumbersFactory.ZERO;
        this.ilParagonowRabatowych = 0;
        this.totalPrePaidValue = TNumbersFactory.ZERO;
        totalBillValue = TNumbersFactory.ZERO;
        totalBillCount = 0;
        totalPrePaidCount = 0;
        this.ileanul = 0;
        this.ilestorno = 0;
        this.ileparag = 0;
        this.operator = null;
        this.locLog = locLog;
    }

    /**
     * Count and total value for one payment subtype. dodaj adds to both: on a fresh entry dodaj(1,
     * 20) gives 1 and 20, and a following dodaj(2, 5) gives 3 and 25.
     */
    private class TPodtypWplaty {

        int ilosc;
        INumber wartosc;

        public TPodtypWplaty() {
            ilosc = 0;
            wartosc = TNumbersFactory.ZERO;
        }

        void dodaj(int ilosc, INumber wartosc) {
            this.ilosc += ilosc;
            this.wartosc = this.wartosc.add(wartosc);
        }
    }

    /**
     * Per-subtype pay-in and pay-out totals of one shift document, saved as TekstDok rows of that
     * document. Znaczenie is the subtype plus 5000 for a pay-in or plus 5500 for a pay-out, and
     * Tekst is "count;value". Because reading splits the two ranges at 5500, only pay-in subtypes
     * 0 to 499 read back as pay-ins.
     */
    private class TMapaPodtypowWplatWyplat {

        HashMap<Integer, TPodtypWplaty> wplaty = new HashMap<>();
        HashMap<Integer, TPodtypWplaty> wyplaty = new HashMap<>();

        public TMapaPodtypowWplatWyplat() {
        }

        /**
         * Writes one TekstDok row per subtype, pay-ins first. Example: pay-out subtype 3 with 2
         * entries totalling 150 becomes Znaczenie 5503 with Tekst "2;150.00". It is called after
         * wczytaj and after the new entries are added, so each row holds the full shift total.
         */
        void zapisz(ISqlDbResource sqlDbResource, int dokId) throws Exception {
            Iterator<Integer> iter = wplaty.keySet().iterator();
            while (iter.hasNext()) {
                Integer podtyp = iter.next();
                TPodtypWplaty podtypWplaty = wplaty.get(podtyp);
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setDokid(dokId);
                tekstDok.setZnaczenie(podtyp + 5000);
                tekstDok.
                        setTekst(Integer.toString(podtypWplaty.ilosc) + ";"
                                + podtypWplaty.wartosc.toStringFormatted("0.00"));
                tekstDok.store(true, sqlDbResource, false);
            }
            iter = wyplaty.keySet().iterator();
            while (iter.hasNext()) {
                Integer podtyp = iter.next();
                TPodtypWplaty podtypWplaty = wyplaty.get(podtyp);
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setDokid(dokId);
                tekstDok.setZnaczenie(podtyp + 5500);
                tekstDok.
                        setTekst(Integer.toString(podtypWplaty.ilosc) + ";"
                                + podtypWplaty.wartosc.toStringFormatted("0.00"));
                tekstDok.store(true, sqlDbResource, false);
            }
        }

        void wczytaj(ISqlDbResource sqlDbResource, int dokId) throws Exception {
            // Fetches the whole 5000 to 5999 range in one query. The Znaczenie of each row then
            // decides which map it goes into and its subtype.
            String sql = "select * from TekstDok"
                    + " where DokId=:dDokId"
                    + " and Znaczenie>=" + Integer.toString(5000)
                    + " and Znaczenie<=" + Integer.toString(5999);
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            UdrClosableIterator tekstDokIter
                    = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, params, null, false);
            while (tekstDokIter.next()) {
                UdrStruct tekstDok = tekstDokIter.getCurrentValue();
                Integer podtyp = tekstDok.getFieldIntegerValue("Znaczenie");
                String dane = tekstDok.getFieldStringValue("Tekst");
                int ilosc = 0;
                INumber wartosc = TNumbersFactory.ZERO;
                // Rows with an empty Tekst are skipped. Any other Tekst must hold an integer count
                // and a number separated by ';', or parsing throws.
                if (dane.length() > 0) {
                    String parts[] = dane.split("[;]");
                    ilosc = Integer.parseInt(parts[0]);
                    wartosc = TNumbersFactory.createNumber(parts[1]);
                    // The pay-out range is tested first. For example, 5503 becomes pay-out subtype
                    // 3 and 5021 becomes pay-in subtype 21.
                    if (podtyp >= 5500
                            && podtyp <= 5999) {
                        podtyp -= 5500;
                        TPodtypWplaty podtypWplaty = wyplaty.get(podtyp);
                        if (podtypWplaty == null) {
                            podtypWplaty = new TPodtypWplaty();
                        }
                        podtypWplaty.dodaj(ilosc, wartosc);
                        wyplaty.put(podtyp, podtypWplaty);
                    } else if (podtyp >= 5000
                            && podtyp <= 5499) {
                        podtyp -= 5000;
                        TPodtypWplaty podtypWplaty = wplaty.get(podtyp);
                        if (podtypWplaty == null) {
                            podtypWplaty = new TPodtypWplaty();
                        }
                        podtypWplaty.dodaj(ilosc, wartosc);
                        wplaty.put(podtyp, podtypWplaty);
                    }
                }
            }
            tekstDokIter.close();
        }

        /**
         * Counts one more pay-in of the given value under the subtype and creates the entry on
         * first use. put stores a new entry and leaves an existing one in place.
         */
        void dodajWplate(Integer podtyp, INumber wartosc) {
            TPodtypWplaty podtypWplaty = wplaty.get(podtyp);
            if (podtypWplaty == null) {
                podtypWplaty = new TPodtypWplaty();
            }
            podtypWplaty.dodaj(1, wartosc);
            wplaty.put(podtyp, podtypWplaty);
        }

        /**
         * Works like dodajWplate, but on the pay-out map.
         */
        void dodajWyplate(Integer podtyp, INumber wartosc) {
            TPodtypWplaty podtypWplaty = wyplaty.get(podtyp);
            if (podtypWplaty == null) {
                podtypWplaty = new TPodtypWplaty();
            }
            podtypWplaty.dodaj(1, wartosc);
            wyplaty.put(podtyp, podtypWplaty);
        }
    };

    /**
     * Clears the cached operator so the next update reads it again, then closes the shift of
     * kasaId. No document or totals are touched.
     */
    public void shiftStop(int kasaId, ISqlDbResource sqlDbResource) throws ESqlDbException {

        operator = null;
        TPcmKasPar.closeShift(kasaId, sqlDbResource, false);
    }

    /**
     * Passes its arguments straight to TPcmDokumentWedrujacy and uses no state of this object.
     */
    public void zaznaczZmianeJakoRozliczona(ISqlDbResource sqlDbResource, int nbPcmShiftChangeId,
            int kasaId, boolean wykonano, IEventJournal locLog) throws Exception {
        TPcmDokumentWedrujacy.zaznaczZmianeJakoRozliczona(sqlDbResource, nbPcmShiftChangeId,
                kasaId, wykonano, locLog);
    }

    /**
     * Queues a storno value and count for the next aktualizacjaKasy call. Example:
     * stornoAdd(12.50, 1) twice leaves storno 25.00 and ilestorno 2. The next update adds these to
     * the stored totals, writes them and resets both to zero.
     */
    public void stornoAdd(BigDecimal wartStorno, int ileStorno) {

        storno = storno.add(TNumbersFactory.createNumber(wartStorno));
        ilestorno += ileStorno;
    }

    public void aktualizacjaKasyUsunWaluty(int kasaId, ISqlDbResource sqlDbResource)
            throws UdrException, ESqlDbException {

        // Removes every currency parameter of kasaId and touches no document rows.
        TPcmKasPar.deleteWalByKasaIdAll(kasaId, sqlDbResource, false);
    }

    public void aktualizacjaKasyZmienWaluty(int fromKasaId, int toKasaId, ISqlDbResource sqlDbResource)
            throws UdrException, ESqlDbException {

        // Clearing the target first means the result holds only the currencies of the source
        // document. When no document is linked (dokId not above 0), the target is left with no
        // currency parameters.
        TPcmKasPar.deleteWalByKasaIdAll(toKasaId, sqlDbResource, false);
        // odczytać dokId dla kasaId powiązania
        int dokId = TPcmPowiazanieUz.readDokid(fromKasaId, sqlDbResource, false);
        if (dokId > 0) {
            // odczytać wszystkie waluty
            UdrTable dane = copyUdrClosableIteratorToUdrTable(TPcmDokWaluta.
                    readDokWalutaAll(dokId, sqlDbResource, false));
            // Each currency row of the linked document is written to the target as a parameter
            // keyed by its walid.
            for (int i = 0; i < dane.getCount(); i++) {
                UdrStruct currentRec = (UdrStruct) dane.getValue(i);
                // zapisać do ew-parów
                updateKasParWaluty(toKasaId, currentRec, sqlDbResource);
            }
        }
    }

    /**
     * Merges incoming currency rows into the currency rows of the document linked to fromKasaId.
     * Each row it writes is mirrored into the currency parameters of toKasaId. Nothing happens
     * when no document is linked.
     */
    public void aktualizacjaKasyWaluty(int fromKasaId, int toKasaId, UdrTable dane,
            ISqlDbResource sqlDbResource, IEventJournal locLog)
            throws UdrException, ESqlDbException {

        int dokId = TPcmPowiazanieUz.readDokid(fromKasaId, sqlDbResource, false);
        if (dokId > 0) {
            UdrTable danePcm72 = copyUdrClosableIteratorToUdrTable(TPcmDokWaluta.
                    readDokWalutaAll(dokId, sqlDbResource, false));
            // dodac is set when the document already has a row with the same walid. When none
            // matches, a new row is written instead.
            boolean dodac;
            for (int i = 0; i < dane.getCount(); i++) {
                UdrStruct currentRec = (UdrStruct) dane.getValue(i);
                // sprawdzic czy waluty dodać czy zaktualizować
                dodac = false;
                for (int j = 0; j < danePcm72.getCount(); j++) {
                    UdrStruct currentRec2 = (UdrStruct) danePcm72.getValue(j);
                    // Objects.equals lets the comparison run even when a walid value is null; two
                    // null values count as a match.
                    if (Objects.equals(currentRec2.getFieldIntegerValue("walid"), currentRec.getFieldIntegerValue("walid"))) {
                        dodac = true;
                        TBasicUdrStruct newRec = copyUdr(currentRec2);
                        // For a matching row the amounts are summed, and DokKwota is recomputed
                        // from the sum at the incoming rate. Example: stored WalKwota 100 plus
                        // incoming 50 at rate 4 gives WalKwota 150 and DokKwota 600.
                        INumber newKurs = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("Kurs"));
                        INumber walKwota = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("WalKwota"));
                        walKwota = walKwota.add(TNumbersFactory.createNumber(currentRec2.getFieldBigDecimalValue("WalKwota")));
                        INumber dokKwota = walKwota.multiply(newKurs);
                        newRec.addBigDecimalValue("WalKwota", walKwota.asBigDecimal());
                        newRec.addBigDecimalValue("DokKwota", dokKwota.asBigDecimal());
                        newRec.addBigDecimalValue("kurs", newKurs.asBigDecimal());
                        TPcmDokWaluta.updateDokWaluta(newRec, sqlDbResource, false, locLog);
                        // zamienić na status Pcm
                        updateKasParWaluty(toKasaId, newRec, sqlDbResource);
                    }
                }
                if (!dodac) {
                    // For a new row the incoming fields are used, the row is bound to dokId, and
                    // DokKwota is WalKwota times Kurs; for example, 50 at rate 4 gives 200.
                    TBasicUdrStruct newRec = copyUdr(currentRec);
                    newRec.addIntegerValue("dokid", dokId);
                    INumber newKurs = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("Kurs"));
                    INumber walKwota = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("WalKwota"));
                    INumber dokKwota = walKwota.multiply(newKurs);

                    newRec.addBigDecimalValue("WalKwota", walKwota.asBigDecimal());
                    newRec.addBigDecimalValue("DokKwota", dokKwota.asBigDecimal());
                    newRec.addBigDecimalValue("kurs", newKurs.asBigDecimal());

                    TPcmDokWaluta.writeDokWaluta(newRec, sqlDbResource, false, locLog);
                    // zamienić na status Pcm
                    updateKasParWaluty(toKasaId, newRec, sqlDbResource);
                }
                // The document rows are read again after each incoming row, so a later incoming
                // row with the same walid finds and adds to the amounts just written.
                danePcm72 = copyUdrClosableIteratorToUdrTable(TPcmDokWaluta.
                        readDokWalutaAll(dokId, sqlDbResource, false));
            }
        }
    }

    /**
     * Writes one document currency row as a currency parameter of kasaId, keyed by its walid. A
     * row whose walid yields an empty code is skipped. The rate is multiplied by 10000 and the
     * amounts by 100 before formatting: rate 4.2537 becomes "42537.00" and an amount of 150
     * becomes "15000.00".
     */
    private void updateKasParWaluty(int kasaId, UdrStruct currentRec, ISqlDbResource sqlDbResource)
            throws ESqlDbException, UdrException {
        String kodWaluty = TPcmWaluta.readKodByid(currentRec.getFieldIntegerValue("walid"), sqlDbResource, false);
        if (!kodWaluty.equals("")) {
            // zamienić na status Pcm
            INumber newKurs = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("Kurs"));
            INumber walKwota = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("walkwota"));
            INumber dokKwota = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("dokkwota"));
            // ustawić dane i zapisać
            TBasicUdrStruct kasParWaluta = new TBasicUdrStruct();
            kasParWaluta.addStringValue("nazwa", kodWaluty);
            kasParWaluta.
                    addStringValue("kurs",
                            newKurs.multiply(TNumbersFactory.HUNDRED).multiply(TNumbersFactory.HUNDRED).
                            toStringFormatted("0.00"));
            kasParWaluta.
                    addStringValue("stan", walKwota.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            kasParWaluta.
                    addStringValue("bilans", dokKwota.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            TPcmKasPar.writeKasParWaluta(kasaId, currentRec.getFieldIntegerValue("walid") + "", kasParWaluta, sqlDbResource, "", false);
        }
    }

    /**
     * Turns each BillInfo row into one pay-in in the subtype map. The value is Value + Interest +
     * Fee. Type 1 maps to subtype 16, 2 to 21 and 3 to 17; any other or null Type keeps 6.
     * Example: Value 100, Interest 2, Fee 1.50 and Type 2 add one pay-in of 103.50 under subtype
     * 21.
     */
    private void aktualizacjaKasyBill(UdrTable tabela, TMapaPodtypowWplatWyplat wplatyWyplatyZap,
            IEventJournal locLog) throws Exception {
        for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct currentRec = (UdrStruct) tabela.getValue(i);
            // odczytać dane z rekordu
            INumber wartosc = TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("Value"));
            wartosc = wartosc.
                    add(TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("Interest")));
            wartosc = wartosc.
                    add(TNumbersFactory.createNumber(currentRec.getFieldBigDecimalValue("Fee")));
            Integer podtyp = 6;
            Integer type = currentRec.getFieldIntegerValue("Type");
            if (type != null) {
                switch (type) {
                    case 1:
                        podtyp = 16;
                        break;
                    case 2:
                        podtyp = 21;
                        break;
                    case 3:
                        podtyp = 17;
                        break;
                }
            }
            wplatyWyplatyZap.dodajWplate(podtyp, wartosc);
        }
    }

    /**
     * Applies one event record to the shift state. With a document linked to fromKasaId, the
     * totals come from that document and are written back to it, and only changed parameters of
     * kasaId are stored. Without one, the totals are read from kasaId's parameters and all of them
     * are written back. Both paths end by clearing the pending storno.
     */
    public void aktualizacjaKasy(Pcm72ShiftStateType type, int fromKasaId, int kasaId,
            UdrStruct rekord, TPcmPowiazanieUz.TParamToOpenShiftProvider paramToOpenShiftProvider,
            ISqlDbResource sqlDbResource, IEventJournal locLog) throws Exception {

        int numer = -1;
        INumber wartosc = TNumbersFactory.ZERO;
        String operName = null;
        // odczytać dokId z powiązania
        int dokId = TPcmPowiazanieUz.readDokid(fromKasaId, sqlDbResource, false);
        if (dokId > 0) {
            // wczytać dokument
            UdrStruct shiftDok = TPcmDok.readDokRecordByDokId(dokId, sqlDbResource, false);
            // A linked document of type 54 accepts only an opening event. Any other event is
            // logged and dropped, leaving the document and parameters untouched.
            if (shiftDok.getFieldIntegerValue("typdok") == 54
                    && type != Pcm72ShiftStateType.sstOtwarcieZmiany) {
                this.locLog.logEvent(Level.INFO,
                        "Nie mozna zmodyfikowa\u0107 dokumentu stanu zmiany kasjera"
                        + " poniewa\u017c powi\u0105zanie wskazuje na dokument zamkni\u0119cia"
                        + " a przys\u0142any dokument nie jest otwarciem zmiany"
                        + " typ=" + type);
                return;
            }
            // wczytać obsługę wpłat i wypłat do mapy
            TMapaPodtypowWplatWyplat wplatyWyplatyZap = new TMapaPodtypowWplatWyplat();
            wplatyWyplatyZap.wczytaj(sqlDbResource, dokId);
            // The operator is read only when none is cached. A closing event skips the read, so
            // whatever is cached, possibly null, is written to the parameters.
            if (operator == null
                    && type != Pcm72ShiftStateType.sstZamkniecieZmiany) {// jeśli zamykam to nie czytam tylko przekazuję dalej
                operator = TPcmUzytkownik.readOperatorNameNumberRole(fromKasaId, true, sqlDbResource, false);
            }
            //--- zmienne ---
            TBasicUdrStruct doZapisania = copyUdr(shiftDok);
            IDateTime dokData = TDateTimeFactory.createDateTime(shiftDok.getFieldDateValue("Data")).asDateOnly();
            // The totals are reloaded from the document, so the document, not this object, carries
            // them between calls. The record and the document number their amounts differently:
            // the record's Kwota5 feeds karty, which is stored in document column kwota4.
            this.karty = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota4"));
            this.czeki = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota3"));
            this.bony = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota2"));
            this.total = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota1"));
            this.przelewy = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota5"));
            this.dodplat = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota6"));
            this.inne = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota7"));
            this.anul = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("NettoUslugi"));
            // storno and ilestorno add the stored values to the pending stornoAdd amounts instead
            // of replacing them.
            this.storno = storno.add(TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("PodatekUslugi")));
            this.totalpayin = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("netto"));
            this.totalpayout = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("podatek"));
            this.totalDepositSold = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("NettoMag"));
            this.totalDepositReturned = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("PodatekMag"));
            this.totalTotalDiscount = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("NettoDet"));
            // These integer columns are unboxed into int fields, so the document must hold
            // non-null values in Opcja2, Opcja3, Opcja4, Param1, Param2, Param5 and Param6.
            this.ilParagonowRabatowych = shiftDok.getFieldIntegerValue("Opcja2");
            this.totalPrePaidValue = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("PodatekDetUslugi"));
            this.totalBillValue = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("NettoDetUslugi"));
            this.totalBillCount = shiftDok.getFieldIntegerValue("Param6");
            this.iloscKuponowPCL = shiftDok.getFieldIntegerValue("Opcja3");
            this.wartoscKuponowPCL = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota8"));
            this.iloscSztParagon = TNumbersFactory.createNumber(shiftDok.getFieldBigDecimalValue("kwota9"));
            this.totalPrePaidCount = shiftDok.getFieldIntegerValue("Opcja4");
            this.ileanul = shiftDok.getFieldIntegerValue("Param1");
            this.ilestorno += shiftDok.getFieldIntegerValue("Param2");
            this.ileparag = shiftDok.getFieldIntegerValue("Param5");
            // Taking the time once here keeps the document day, Param3, Zmiana and the time
            // parameters consistent with each other.
            this.zmiana = TDateTimeFactory.createDateTime();
            // data dnia
            IDateTime dataDnia;
            // kolejnyNrWDniu
            Integer kolejnyNrWDniu;
            //dane z transakcji
            INumber razem = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("razem"));
            // Obsluga poszczegolnych typow
            switch (type) {
                case sstFakturaFiskalna:
                // razem goes into total, and then each payment amount moves out of total into its
                // own field. Example: razem 100 with Kwota5 30 and the others 0 adds 30 to karty
                // and leaves 70 in total. Kwota7 is taken from total without being added to any
                // field.
                case sstNowyParagon:
                    total = total.add(razem);
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota7").negate()));
                    karty = karty.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5").negate()));
                    czeki = czeki.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4").negate()));
                    bony = bony.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6").negate()));
                    przelewy = przelewy.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11").negate()));
                    inne = inne.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10").negate()));
                    // Deposit amounts come from the record's lowercase kwota1 and kwota2, separate
                    // from the payment amounts above.
                    totalDepositSold = totalDepositSold.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("kwota1")));
                    totalDepositReturned = totalDepositReturned.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("kwota2")));
                    INumber rabat = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("kwota3"));
                    totalTotalDiscount = totalTotalDiscount.add(rabat);
                    // Only a discount above zero marks the receipt as discounted, so a zero kwota3
                    // adds nothing to the count.
                    if (rabat.isPositive()) {
                        ilParagonowRabatowych++;
                    }
                    totalPrePaidValue = totalPrePaidValue.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("TotalPrePaidValue")));
                    // TotalBill is used when present, otherwise TotalBillValue. If the record has
                    // neither, totalBillValue stays as it was.
                    if (rekord.hasField("TotalBill")) {
                        totalBillValue = totalBillValue.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("TotalBill")));
                    } else if (rekord.hasField("TotalBillValue")) {
                        totalBillValue = totalBillValue.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("TotalBillValue")));
                    }
                    // TotalBillCount is read without a hasField check, unlike the optional PCL and
                    // quantity fields below.
                    this.totalBillCount += rekord.getFieldIntegerValue("TotalBillCount");
                    // The receipt counter moves only when the provider's updateCounter allows it.
                    if (paramToOpenShiftProvider.updateCounter()) {
                        ileparag++;
                    }
                    //PCL
                    if (rekord.hasField("TotalPCLCouponUsed")) {
                        iloscKuponowPCL += rekord.getFieldIntegerValue("TotalPCLCouponUsed");
                    }
                    if (rekord.hasField("TotalPCLCouponValue")) {
                        wartoscKuponowPCL = wartoscKuponowPCL.
                                add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("TotalPCLCouponValue")));
                    }
                    if (rekord.hasField("TotalItemQuantity")) {
                        iloscSztParagon = iloscSztParagon.
                                add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("TotalItemQuantity")));
                    }
                    //---- bill
                    if (rekord.hasField("BillInfo")) {
                        // Bills paid with the receipt also become pay-ins in the subtype map.
                        UdrTable tabela = rekord.getFieldTableValue("BillInfo");
                        aktualizacjaKasyBill(tabela, wplatyWyplatyZap, this.locLog);
                    }
                    break;

                case sstParagonAnulowany:
                    // A cancelled receipt changes only the cancellation value and, when
                    // updateCounter allows it, the cancellation count.
                    anul = anul.add(razem);
                    if (paramToOpenShiftProvider.updateCounter()) {
                        ileanul++;
                    }
                    break;

                case sstWplataNaKasie:
                    // The record's Opcja2 holds the subtype. The amount raises total and
                    // totalpayin and is counted once under that subtype.
                    int podtyp = rekord.getFieldIntegerValue("Opcja2");
                    total = total.add(razem);
                    totalpayin = totalpayin.add(razem);
                    wplatyWyplatyZap.dodajWplate(podtyp, razem);
                    break;

                case sstWyplataZKasy:
                    // total falls by razem while totalpayout grows by the same razem, so the
                    // pay-out total keeps the sign the record sent.
                    podtyp = rekord.getFieldIntegerValue("Opcja2");
                    total = total.add(razem.negate());
                    totalpayout = totalpayout.add(razem);
                    wplatyWyplatyZap.dodajWyplate(podtyp, razem);
                    break;

                case sstOtwarcieZmiany:
                    // An opening amount raises both total and totalpayin.
                    total = total.add(razem);
                    totalpayin = totalpayin.add(razem);
                    // zmStart changes only when the record carries ZmianaStart; otherwise an
                    // earlier start time stays.
                    if (rekord.hasField("ZmianaStart")) {
                        zmStart = TDateTimeFactory.createDateTime(rekord.getFieldDateValue("ZmianaStart"));
                    }
                    break;

                case sstZamkniecieZmiany:
                    // Closing takes razem out of total and adds it to totalpayout.
                    total = total.add(razem.negate());
                    totalpayout = totalpayout.add(razem);
                    break;

                case sstWplataZaRachunki:
                    // A bill payment counts razem as a pay-in and then splits the payment amounts
                    // like a receipt. TotalBill and TotalBillCount are read without hasField
                    // checks.
                    total = total.add(razem);
                    totalpayin = totalpayin.add(razem);
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota7").negate()));
                    karty = karty.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5").negate()));
                    czeki = czeki.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4").negate()));
                    bony = bony.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6").negate()));
                    przelewy = przelewy.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11").negate()));
                    inne = inne.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10").negate()));
                    // do bill
                    totalBillValue = totalBillValue.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("TotalBill")));
                    totalBillCount += rekord.getFieldIntegerValue("TotalBillCount");
                    //---- bill
                    if (rekord.hasField("BillInfo")) {
                        UdrTable tabela = rekord.getFieldTableValue("BillInfo");
                        aktualizacjaKasyBill(tabela, wplatyWyplatyZap, this.locLog);
                    }
                    break;

                case sstWycofanieParagonu:
                    // A withdrawal reverses a receipt's split, because subtracting the negated
                    // amounts adds them back. Example: razem 100 with Kwota5 30 takes 100 from
                    // total, adds 30 back and takes 30 from karty, a net change of -70 and -30.
                    total = total.subtract(razem);
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota7").negate()));
                    karty = karty.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5").negate()));
                    czeki = czeki.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4").negate()));
                    bony = bony.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6").negate()));
                    przelewy = przelewy.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11").negate()));
                    inne = inne.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10").negate()));
                    totalDepositSold = totalDepositSold.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("kwota1")));
                    totalDepositReturned = totalDepositReturned.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("kwota2")));
                    INumber rabat2 = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("kwota3"));
                    totalTotalDiscount = totalTotalDiscount.subtract(rabat2);
                    if (rabat2.isPositive()) {
                        ilParagonowRabatowych--;
                    }
                    // The receipt count goes down without the updateCounter check that applies
                    // when counting up.
                    ileparag--;
                    break;
            }
            // uaktualnić EwPar-y
            ArrayList<Pcm72KasPar> doKasParParNaKasie = Pcm72KasPar.wczytajStanKasy(sqlDbResource, kasaId, false);
            HashMap<String, Pcm72KasPar> stanKasyNaKasie = new HashMap<>();
            for (int i = 0; i < doKasParParNaKasie.size(); i++) {
                stanKasyNaKasie.put(doKasParParNaKasie.get(i).getParNazwa(),
                        doKasParParNaKasie.get(i));
            }
            HashMap<String, Pcm72KasPar> zmianyKasyPar = new HashMap<>();
            // czas zapisu
            Pcm72KasPar parametr;
            // The save time is stored on every update, unlike the parameters below, which are
            // stored only when their value changes.
            parametr = new Pcm72KasPar("STAN_KASY_CZAS_ZAPISU_DO_BAZY",
                    dateToStringKaspar(this.zmiana.getTime()));
            parametr.setKasaId(kasaId);
            zmianyKasyPar
                    .put("STAN_KASY_CZAS_ZAPISU_DO_BAZY", parametr);
            // stan kasy
            if (operator != null) {
                // STAN_KASY_NUMER and STAN_KASY_NR_KASJERA both receive the operator number.
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_NUMER",
                        Integer.toString(operator.getFieldIntegerValue("number")));
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_NR_KASJERA",
                        Integer.toString(operator.getFieldIntegerValue("number")));
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_NAZWISKO",
                        operator.getFieldStringValue("name"));
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_UPRAWN",
                        operator.getFieldStringValue("role"));
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
            } else {
                // Without an operator, the number parameters become "0" and the text parameters
                // the literal string "NULL".
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_NUMER", "0");
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_NR_KASJERA", "0");
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_NAZWISKO", "NULL");
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_UPRAWN", "NULL");
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
            }
            // standardowe stany - do porównywania
            INumber totalGr = this.total.multiply(TNumbersFactory.HUNDRED);
            INumber anulGr = this.anul.multiply(TNumbersFactory.HUNDRED);
            INumber stornoGr = this.storno.multiply(TNumbersFactory.HUNDRED);
            // czas rozpoczęcia pracy kasjera
            if (zmStart != null) {
                parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_ZMSTART",
                        dateToStringKaspar(zmStart.getTime()));
                if (parametr != null) {
                    zmianyKasyPar.put(parametr.getParNazwa(), parametr);
                }
            }
            // Times are stored as yyyyMMddHHmmss strings from dateToStringKaspar.
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_BIEZ",
                    dateToStringKaspar(this.zmiana.getTime()));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_STANKASY",
                    totalGr.toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            // stany kas
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_KARTY",
                    this.karty.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_CZEKI",
                    this.czeki.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_BONY",
                    this.bony.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_PRZELEWY",
                    this.przelewy.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_DODFPLAT",
                    this.dodplat.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_INNEFPLAT",
                    this.inne.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            // Counts are stored as plain integers, without the hundredths scaling used for
            // amounts.
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_PARAGONOW",
                    "" + this.ileparag);
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_IL_PAR_ANULOWANYCH",
                    "" + this.ileanul);
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_WART_PAR_ANULOWANYCH",
                    anulGr.toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_IL_STORNO",
                    "" + this.ilestorno);
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            parametr = czyZmianaWartosci(stanKasyNaKasie, "STAN_KASY_WART_STORNO",
                    stornoGr.toStringFormatted("0.00"));
            if (parametr != null) {
                zmianyKasyPar.put(parametr.getParNazwa(), parametr);
            }
            // zapisać zmiany
            for (Pcm72KasPar kasPar : zmianyKasyPar.values()) {
                // Parameters created by czyZmianaWartosci have no kasaId yet, so it is filled in
                // before storing.
                if (kasPar.getKasaId() == null) {
                    kasPar.setKasaId(kasaId);
                }
                kasPar.store(true, sqlDbResource, false);
            }
            // zapisać zmiany do dokumentu stanu zmiany
            razem = TNumbersFactory.ZERO;
            // The document's razem is the sum of total and all payment fields; for example, total
            // 70 and karty 30 give 100.
            razem = total.add(bony.add(czeki.add(karty.add(przelewy.add(dodplat.add(inne))))));
            // data dnia
            dataDnia = TDateTimeFactory.
                    createDateTime(zmiana.getYear(), zmiana.getMonth(), zmiana.getDay()).asDateOnly();
            // kolejnyNrWDniu
            kolejnyNrWDniu = null;

            // When the day of this update differs from the document's date, a new sequence number
            // within the day is fetched. It is applied only after the document is written below.
            if ((dokData != null && dataDnia.compareTo(dokData) != 0)) {
                // następny nr w dniu
                kolejnyNrWDniu = TPcmDok.
                        nowyKolejnyWDniu(dataDnia, sqlDbResource, false);
            }
            doZapisania.addDateValue("data", dataDnia.getTime());
            // Param3 holds seconds since midnight: 10:15:30 gives 36000 + 900 + 30 = 36930.
            doZapisania.addIntegerValue("Param3",
                    zmiana.getHour() * 3600 + zmiana.getMinute() * 60 + zmiana.getSecond());
            doZapisania.addDateValue("Zmiana", zmiana.getTime());
            doZapisania.addDateValue("datadod", shiftDok.getFieldDateValue("datadod"));
            doZapisania.addBigDecimalValue("kwota1", this.total.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota4", this.karty.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota3", this.czeki.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota2", this.bony.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota5", this.przelewy.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota6", this.dodplat.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota7", this.inne.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota8", this.wartoscKuponowPCL.asBigDecimal());
            doZapisania.addBigDecimalValue("kwota9", this.iloscSztParagon.asBigDecimal());
            doZapisania.addBigDecimalValue("NettoUslugi", this.anul.asBigDecimal());
            doZapisania.addBigDecimalValue("PodatekUslugi", this.storno.asBigDecimal());
            doZapisania.addBigDecimalValue("netto", this.totalpayin.asBigDecimal());
            doZapisania.addBigDecimalValue("podatek", this.totalpayout.asBigDecimal());
            doZapisania.addBigDecimalValue("NettoMag", this.totalDepositSold.asBigDecimal());
            doZapisania.addBigDecimalValue("PodatekMag", this.totalDepositReturned.asBigDecimal());
            doZapisania.addBigDecimalValue("NettoDet", this.totalTotalDiscount.asBigDecimal());
            doZapisania.addBigDecimalValue("PodatekDetUslugi", this.totalPrePaidValue.asBigDecimal());
            doZapisania.addBigDecimalValue("NettoDetUslugi", this.totalBillValue.asBigDecimal());
            doZapisania.addIntegerValue("Opcja2", this.ilParagonowRabatowych);
            doZapisania.addIntegerValue("Opcja3", this.iloscKuponowPCL);
            doZapisania.addIntegerValue("Opcja4", this.totalPrePaidCount);
            doZapisania.addIntegerValue("Param6", this.totalBillCount);
            doZapisania.addIntegerValue("Param1", this.ileanul);
            doZapisania.addIntegerValue("Param2", this.ilestorno);
            doZapisania.addIntegerValue("Param5", this.ileparag);
            doZapisania.addBigDecimalValue("razem", razem.asBigDecimal());
            // zapisanie dokumentu
            TPcmDok.writeDok(doZapisania, "", sqlDbResource, "", false, locLog);

            // The sequence number is set on the stored document only after the document has been
            // written with its new date.
            if (kolejnyNrWDniu != null) { // trzeba zakładać nowy dzień
                TPcmDok.updateKolejnyWDniu(dokId, kolejnyNrWDniu,
                        sqlDbResource, false);
            }
            // The subtype rows are written after the document and include the totals loaded at the
            // start, so they hold the full shift totals.
            wplatyWyplatyZap.zapisz(sqlDbResource, dokId);
            // The pending storno is now part of the document's PodatekUslugi and Param2, and
            // clearing it keeps it from being added a second time.
            this.storno = TNumbersFactory.ZERO;
            this.ilestorno = 0;

            // On closing, the document and parameters are written first, and only then is the
            // shift closed and the in-memory state cleared. Clearing operator makes the next
            // update read it again.
            if (type == Pcm72ShiftStateType.sstZamkniecieZmiany) {
                // Close
                TPcmKasPar.closeShift(kasaId, sqlDbResource, false);
                // wyzerować ewidencję
                this.karty = TNumbersFactory.ZERO;
                this.czeki = TNumbersFactory.ZERO;
                this.bony = TNumbersFactory.ZERO;
                this.przelewy = TNumbersFactory.ZERO;
                this.dodplat = TNumbersFactory.ZERO;
                this.inne = TNumbersFactory.ZERO;
                this.anul = TNumbersFactory.ZERO;
                this.storno = TNumbersFactory.ZERO;
                this.total = TNumbersFactory.ZERO;
                this.ileanul = 0;
                this.ilestorno = 0;
                this.ileparag = 0;
                this.operator = null;
                wplatyWyplatyZap = new TMapaPodtypowWplatWyplat();
            }
        } else {
            // No linked document, so the totals live only in kasaId's parameters. Locals shadow
            // the fields of the same names. Only storno, ilestorno, operator, zmStart and zmiana
            // of this object are read or changed on this path.
            INumber karty = TNumbersFactory.ZERO;
            INumber czeki = TNumbersFactory.ZERO;
            INumber bony = TNumbersFactory.ZERO;
            INumber przelewy = TNumbersFactory.ZERO;
            INumber dodplat = TNumbersFactory.ZERO;
            INumber inne = TNumbersFactory.ZERO;
            INumber anul = TNumbersFactory.ZERO;
            INumber storno = TNumbersFactory.ZERO;
            INumber total = TNumbersFactory.ZERO;
            int ilParagonowAnulowanych = 0;
            int ilParagonowStorno = 0;
            int ileParagonow = 0;
            this.zmiana = TDateTimeFactory.createDateTime();
            HashMap<String, Pcm72KasPar> stanKasyNaKasie = Pcm72KasPar.wczytajStanKasyMap(sqlDbResource, kasaId, false);
            // A missing parameter leaves its value at zero. The amounts are stored in hundredths
            // and are divided by 100 just below, before any event is applied.
            if (stanKasyNaKasie.containsKey("STAN_KASY_STANKASY")) {
                total = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_STANKASY").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_KARTY")) {
                karty = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_KARTY").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_CZEKI")) {
                czeki = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_CZEKI").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_BONY")) {
                bony = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_BONY").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_PRZELEWY")) {
                przelewy = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_PRZELEWY").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_DODFPLAT")) {
                dodplat = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_DODFPLAT").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_INNEFPLAT")) {
                inne = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_INNEFPLAT").getParWartosc());
            }
            // Count parameters are parsed only when non-empty, so an empty value counts as 0.
            if (stanKasyNaKasie.containsKey("STAN_KASY_PARAGONOW")
                    && !stanKasyNaKasie.get("STAN_KASY_PARAGONOW").getParWartosc().isEmpty()) {
                ileParagonow = Integer.parseInt(stanKasyNaKasie.get("STAN_KASY_PARAGONOW").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_IL_PAR_ANULOWANYCH")
                    && !stanKasyNaKasie.get("STAN_KASY_IL_PAR_ANULOWANYCH").getParWartosc().isEmpty()) {
                ilParagonowAnulowanych = Integer.parseInt(stanKasyNaKasie.get("STAN_KASY_IL_PAR_ANULOWANYCH").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_WART_PAR_ANULOWANYCH")) {
                anul = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_WART_PAR_ANULOWANYCH").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_IL_STORNO")
                    && !stanKasyNaKasie.get("STAN_KASY_IL_STORNO").getParWartosc().isEmpty()) {
                ilParagonowStorno = Integer.parseInt(stanKasyNaKasie.get("STAN_KASY_IL_STORNO").getParWartosc());
            }
            if (stanKasyNaKasie.containsKey("STAN_KASY_WART_STORNO")) {
                storno = TNumbersFactory.createNumber(stanKasyNaKasie.get("STAN_KASY_WART_STORNO").getParWartosc());
            }
            // przeliczenie z groszy na naturalne jednostki
            total = total.moveDecimalPoint(-2);
            anul = anul.moveDecimalPoint(-2);
            storno = storno.moveDecimalPoint(-2);
            czeki = czeki.moveDecimalPoint(-2);
            karty = karty.moveDecimalPoint(-2);
            bony = bony.moveDecimalPoint(-2);
            przelewy = przelewy.moveDecimalPoint(-2);
            inne = inne.moveDecimalPoint(-2);
            dodplat = dodplat.moveDecimalPoint(-2);
            INumber razem;
            // A missing or null razem counts as zero here, unlike in the document path.
            if (rekord.hasField("razem") && rekord.getFieldBigDecimalValue("razem") != null) {
                razem = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("razem"));
            } else {
                razem = TNumbersFactory.ZERO;
            }
            // Obsluga poszczegolnych typow
            switch (type) {
                case sstFakturaFiskalna:
                case sstNowyParagon:
                    // Same payment split as the document path, but without deposits, discounts,
                    // bills, coupons or the updateCounter check.
                    total = total.add(razem);
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota7").negate()));
                    karty = karty.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5").negate()));
                    czeki = czeki.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4").negate()));
                    bony = bony.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6").negate()));
                    przelewy = przelewy.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11").negate()));
                    inne = inne.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10").negate()));
                    ileParagonow++;
                    break;

                case sstParagonAnulowany:
                    anul = anul.add(razem);
                    ilParagonowAnulowanych++;
                    break;

                case sstWplataNaKasie:
                    // Pay-ins and pay-outs change only total on this path; no subtype is recorded.
                    total = total.add(razem);
                    break;

                case sstWyplataZKasy:
                    total = total.add(razem.negate());
                    break;

                case sstOtwarcieZmiany:
                    // Opening starts from zero: the stored totals and counts are dropped, and
                    // total becomes the opening razem.
                    karty = TNumbersFactory.ZERO;
                    czeki = TNumbersFactory.ZERO;
                    bony = TNumbersFactory.ZERO;
                    przelewy = TNumbersFactory.ZERO;
                    dodplat = TNumbersFactory.ZERO;
                    inne = TNumbersFactory.ZERO;
                    anul = TNumbersFactory.ZERO;
                    storno = TNumbersFactory.ZERO;
                    total = TNumbersFactory.ZERO;
                    ilParagonowAnulowanych = 0;
                    ilParagonowStorno = 0;
                    ileParagonow = 0;
                    total = total.add(razem);
                    // The operator is read on every opening here, replacing any cached one.
                    operator = TPcmUzytkownik.readOperatorNameNumberRole(fromKasaId, true, sqlDbResource, false);
                    if (rekord.hasField("ZmianaStart")) {
                        zmStart = TDateTimeFactory.createDateTime(rekord.getFieldDateValue("ZmianaStart"));
                    }

                    // Operator and time parameters are written together through writeKasPar, and
                    // only when an operator is found.
                    if (operator != null) {
                        TBasicUdrStruct kasPar_fr_pos72 = new TBasicUdrStruct();
                        kasPar_fr_pos72.addStringValue("STAN_KASY_CZAS_ZAPISU_DO_BAZY",
                                this.dateToStringKaspar(this.zmiana.
                                        getTime()));
                        kasPar_fr_pos72.addStringValue("STAN_KASY_NUMER",
                                operator.getFieldIntegerValue("number") + "");
                        kasPar_fr_pos72.addStringValue("STAN_KASY_NR_KASJERA",
                                operator.getFieldIntegerValue("number") + "");
                        kasPar_fr_pos72.addStringValue("STAN_KASY_NAZWISKO",
                                operator.getFieldStringValue("name"));
                        kasPar_fr_pos72.addStringValue("STAN_KASY_UPRAWN",
                                operator.getFieldStringValue("role"));
                        // czas pracy kasjera
                        if (zmStart != null) {
                            kasPar_fr_pos72.addStringValue("STAN_KASY_ZMSTART",
                                    dateToStringKaspar(
                                            zmStart.getTime()));
                        }
                        kasPar_fr_pos72.addStringValue("STAN_KASY_BIEZ",
                                dateToStringKaspar(this.zmiana.
                                        getTime()));
                        if (kasPar_fr_pos72 != null
                                && sqlDbResource != null) {
                            TPcmKasPar.
                                    writeKasPar(kasaId, kasPar_fr_pos72, sqlDbResource,
                                            "", false);
                        }
                    }
                    break;

                case sstZamkniecieZmiany:
                    // Closing takes razem out of total and closes the shift before the parameters
                    // below are stored.
                    total = total.add(razem.negate());
                    //Close
                    TPcmKasPar.closeShift(kasaId, sqlDbResource, false);
                    break;

                case sstWplataZaRachunki:
                    total = total.add(razem);
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota7").negate()));
                    karty = karty.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5").negate()));
                    czeki = czeki.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4").negate()));
                    bony = bony.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6").negate()));
                    przelewy = przelewy.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11").negate()));
                    inne = inne.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10")));
                    total = total.add(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10").negate()));
                    break;

                case sstWycofanieParagonu:
                    total = total.subtract(razem);
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota7").negate()));
                    karty = karty.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota5").negate()));
                    czeki = czeki.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota4").negate()));
                    bony = bony.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota6").negate()));
                    przelewy = przelewy.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota11").negate()));
                    inne = inne.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10")));
                    total = total.subtract(TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("Kwota10").negate()));
                    ileParagonow--;
                    break;
            }
            // Pending stornoAdd amounts are added to the stored storno value and count.
            INumber storno2 = storno.add(this.storno);
            int ilestorno2 = ilParagonowStorno + this.ilestorno;
            // przeliczenie z naturalnych jednostek na grosze
            total = total.moveDecimalPoint(2);
            anul = anul.moveDecimalPoint(2);
            storno2 = storno2.moveDecimalPoint(2);
            czeki = czeki.moveDecimalPoint(2);
            karty = karty.moveDecimalPoint(2);
            bony = bony.moveDecimalPoint(2);
            przelewy = przelewy.moveDecimalPoint(2);
            inne = inne.moveDecimalPoint(2);
            dodplat = dodplat.moveDecimalPoint(2);

            // Each listed parameter gets a new value, and the store loop below writes every entry
            // in the map, whether changed or not, including any other parameters that were loaded.
            stanKasyNaKasie.put("STAN_KASY_CZAS_ZAPISU_DO_BAZY",
                    new Pcm72KasPar(kasaId, "STAN_KASY_CZAS_ZAPISU_DO_BAZY", dateToStringKaspar(this.zmiana.getTime())));
            stanKasyNaKasie.put("STAN_KASY_BIEZ",
                    new Pcm72KasPar(kasaId, "STAN_KASY_BIEZ", dateToStringKaspar(this.zmiana.getTime())));
            stanKasyNaKasie.put("STAN_KASY_STANKASY", new Pcm72KasPar(kasaId, "STAN_KASY_STANKASY", total.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_KARTY", new Pcm72KasPar(kasaId, "STAN_KASY_KARTY", karty.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_CZEKI", new Pcm72KasPar(kasaId, "STAN_KASY_CZEKI", czeki.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_BONY", new Pcm72KasPar(kasaId, "STAN_KASY_BONY", bony.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_PRZELEWY", new Pcm72KasPar(kasaId, "STAN_KASY_PRZELEWY", przelewy.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_DODFPLAT", new Pcm72KasPar(kasaId, "STAN_KASY_DODFPLAT", dodplat.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_INNEFPLAT", new Pcm72KasPar(kasaId, "STAN_KASY_INNEFPLAT", inne.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_PARAGONOW", new Pcm72KasPar(kasaId, "STAN_KASY_PARAGONOW", Integer.toString(ileParagonow)));
            stanKasyNaKasie.put("STAN_KASY_IL_PAR_ANULOWANYCH", new Pcm72KasPar(kasaId, "STAN_KASY_IL_PAR_ANULOWANYCH", Integer.toString(ilParagonowAnulowanych)));
            stanKasyNaKasie.put("STAN_KASY_WART_PAR_ANULOWANYCH", new Pcm72KasPar(kasaId, "STAN_KASY_WART_PAR_ANULOWANYCH", anul.toStringFormatted("0.00")));
            stanKasyNaKasie.put("STAN_KASY_IL_STORNO", new Pcm72KasPar(kasaId, "STAN_KASY_IL_STORNO", Integer.toString(ilestorno2)));
            stanKasyNaKasie.put("STAN_KASY_WART_STORNO", new Pcm72KasPar(kasaId, "STAN_KASY_WART_STORNO", storno2.toStringFormatted("0.00")));

            for (Pcm72KasPar kasPar : stanKasyNaKasie.values()) {
                if (kasPar.getKasaId() == null) {
                    kasPar.setKasaId(kasaId);
                }
                kasPar.store(true, sqlDbResource, false);
            }
            // The shift is closed again once the parameters are stored. The pending storno is then
            // cleared because it now sits in the stored totals.
            if (type == Pcm72ShiftStateType.sstZamkniecieZmiany) {
                // Close
                TPcmKasPar.closeShift(kasaId, sqlDbResource, false);
            }
            // wyzerować storno
            this.storno = TNumbersFactory.ZERO;
            this.ilestorno = 0;
        }
    }

    /**
     * Records a drawer opening in the document linked to fromKasaId. It adds kasaId to the
     * document's Opcja5 value and stamps the current day and time. Nothing happens without a
     * linked document, and a document of type 54 is only logged.
     */
    public void aktualizacjaKasyOtwarcieSzuflady(int fromKasaId, int kasaId,
            ISqlDbResource sqlDbResource, IEventJournal locLog) throws Exception {

        int dokId;
        int numer = -1;
        // odczytać dokId z powiązania
        dokId = TPcmPowiazanieUz.readDokid(fromKasaId, sqlDbResource, false);
        if (dokId > 0) {
            // wczytać dokument
            UdrStruct shiftDok = TPcmDok.readDokRecordByDokId(dokId, sqlDbResource, false);
            if (shiftDok.getFieldIntegerValue("typdok") == 54) {
                this.locLog.logEvent(Level.INFO,
                        "Nie mozna zmodyfikowa\u0107 dokumentu stanu zmiany kasjera"
                        + " poniewa\u017c powi\u0105zanie wskazuje na dokument zamkni\u0119cia"
                        + " a przys\u0142any dokument nie jest otwarciem zmiany");
                return;
            }

            TBasicUdrStruct newDok = copyUdr(shiftDok);

            int numerSzufladyWPcm72 = 0;
            // A missing or null Opcja5 counts as 0. Example: Opcja5 3 and kasaId 2 store 5.
            if (shiftDok.hasField("Opcja5") && shiftDok.getFieldObjectValue("Opcja5") != null) {
                numerSzufladyWPcm72 = shiftDok.getFieldIntegerValue("Opcja5");
            }
            int newOpcja5 = numerSzufladyWPcm72 + kasaId;

            IDateTime dataDnia;
            this.zmiana = TDateTimeFactory.createDateTime();
            // The day is rebuilt from the year, month and day of now and is written as a
            // Timestamp.
            dataDnia = TDateTimeFactory.createDateTime(
                    this.zmiana.getYear(),
                    this.zmiana.getMonth(),
                    this.zmiana.getDay());

            newDok.addDateValue("data", new Timestamp(dataDnia.getTime().getTime()));
            // Seconds since midnight, computed the same way as in aktualizacjaKasy.
            newDok.addIntegerValue("Param3", this.zmiana.getHour() * 3600 + this.zmiana.getMinute() * 60 + this.zmiana.getSecond());
            newDok.addDateValue("Zmiana", this.zmiana.getTime());
            newDok.addIntegerValue("Opcja5", newOpcja5);
            // zapisanie dokumentu
            TPcmDok.writeDok(newDok, "", sqlDbResource, "", false, locLog);
        }
    }

    /**
     * Returns the parameter to store, or null when nothing changed. An existing entry whose value
     * differs, ignoring case, is updated in the map itself and returned. An equal one returns
     * null, so stored "NULL" and new "null" count as the same. A missing name returns a new
     * parameter without kasaId, which the caller must set.
     */
    private Pcm72KasPar czyZmianaWartosci(HashMap<String, Pcm72KasPar> map,
            String nazwa, String wartoscAsString) throws Exception {

        Pcm72KasPar kasPar = null;
        kasPar = map.get(nazwa);
        if (kasPar != null) {
            if (!kasPar.getParWartosc().equalsIgnoreCase(wartoscAsString)) {
                kasPar.setParWartosc(wartoscAsString);
            } else {
                kasPar = null;
            }
        } else {
            kasPar = new Pcm72KasPar();
            kasPar.setParNazwa(nazwa);
            kasPar.setParWartosc(wartoscAsString);
        }
        return kasPar;
    }

    /**
     * Builds yyyyMMddHHmmss from the parts and pads every part shorter than two digits with a
     * leading zero. For example, month 3, day 7 and 9:05:02 give "0307090502" after the year.
     */
    private String dateToStringKaspar(Date datetime) {
        IDateTime date = TDateTimeFactory.createDateTime(datetime);
        String rok = "" + date.getYear();
        String miesiac = "" + date.getMonth();
        if (miesiac.length() < 2) {
            miesiac = "0" + miesiac;
        }
        String dataYearMonth = rok + miesiac;
        String dzien = "" + date.getDay();
        if (dzien.length() < 2) {
            dzien = "0" + dzien;
        }
        String dataWhole = dataYearMonth + dzien;
        String godzina = "" + date.getHour();
        if (godzina.length() < 2) {
            godzina = "0" + godzina;
        }
        String dataWholeHour = dataWhole + godzina;
        String minuta = "" + date.getMinute();
        if (minuta.length() < 2) {
            minuta = "0" + minuta;
        }
        String dataWholeMin = dataWholeHour + minuta;
        String sekunda = "" + date.getSecond();
        if (sekunda.length() < 2) {
            sekunda = "0" + sekunda;
        }
        return dataWholeMin + sekunda;
    }

    /**
     * Builds an editable copy of the struct, field by field according to type. IDENTIFIER fields
     * become integer fields, and fields of any type not listed, such as nested structs, are left
     * out.
     */
    private TBasicUdrStruct copyUdr(UdrStruct source) {
        TBasicUdrStruct dest = new TBasicUdrStruct();
        Iterator fields = source.asIterator();
        while (fields.hasNext()) {
            UdrStruct.UdrStructField field = (UdrStruct.UdrStructField) fields.next();
            UdrStruct.FieldType type = field.getType();
            String name = field.getName();
            Object value = field.getValue();

            if (field.getType() == UdrStruct.FieldType.BIGDECIMAL) {
                dest.addBigDecimalValue(name, (BigDecimal) value);
            } else if (field.getType() == UdrStruct.FieldType.INTEGER) {
                dest.addIntegerValue(name, (Integer) value);
            } else if (field.getType() == UdrStruct.FieldType.BOOLEAN) {
                dest.addBooleanValue(name, (Boolean) value);
            } else if (field.getType() == UdrStruct.FieldType.DATE) {
                // DATE fields are cast to java.sql.Date, so they must hold that class or the cast
                // throws ClassCastException.
                dest.addDateValue(name, (java.sql.Date) value);
            } else if (field.getType() == UdrStruct.FieldType.STRING) {
                dest.addStringValue(name, (String) value);
            } else if (field.getType() == UdrStruct.FieldType.IDENTIFIER) {
                dest.addIntegerValue(name, (Integer) value);
            }
        }
        return dest;
    }

    /**
     * Reads every row from the iterator into a struct table and closes the iterator. A null
     * iterator yields an empty table, so callers can loop over the result either way.
     */
    private UdrTable copyUdrClosableIteratorToUdrTable(UdrClosableIterator closableIter) throws UdrException {

        TBaseUdrTable zwracanaTabela = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        if (closableIter == null) {
            return zwracanaTabela;
        }
        while (closableIter.next()) {
            zwracanaTabela.addElement(closableIter.getCurrentValue());
        }
        // zamknac iterator
        closableIter.close();
        return zwracanaTabela;
    }
}
