/*
 * Maps rows of the RozPrtMag table, each tying a quantity on one document line (DokId, Kolejnosc)
 * to one stock batch (TowId, PMId) under a meaning code, and holds the static routines that write
 * and undo those links. Issues are settled first-in-first-out against the warehouse's batch queue,
 * recipe issues against a batch list the caller holds, and returns against the batches that the
 * source document drew from. Each routine writes RozPrtMag rows and then resets the batch's
 * remaining quantity through Pcm72PrtMag. When existing batches cannot cover the quantity, a
 * youngest batch is reused or a new one is created, numbered by zbudujNumerParti.
 * checkOptionalFields should run before records are built, since its static flags decide whether
 * records carry the Zmiana column.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashSet;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Record object whose fields live in the inherited elements map, built by updateStructure; the
 * static methods do the settlement work and the queries, and each takes a resource that it
 * releases only when its releaseResource argument asks for it.
 */
public class Pcm72RozPrtMag extends SqlDbTable implements Cloneable {

    /**
     * Set only by checkOptionalFields and shared by every instance; while false, updateStructure
     * leaves Zmiana out, setZmiana does nothing and getZmiana returns null.
     */
    private static boolean locIsFieldZmiana = false;
    /**
     * Holds the result of the last checkOptionalFields probe for a table named SklepRozPrtMag;
     * stays false until that probe runs and succeeds.
     */
    private static boolean locIsExistsTable = false;

    // tabela RozPrtMag zawiera rozliczenie partii z pozycją dokumentu
    // pole znaczenie określa co oznacza rozliczenie
    /**
     * rekord do usunięcia
     */
    public static final int znDoUsuniecia = -1;

    /**
     * normalne zmiejszenie remanentu przez wydanie towaru
     */
    public static final int znRuchTowaru = 0;

    /**
     * ilość wykorzystana do utworzenia nowej partii
     */
    public static final int znUtworzeniePartii = 1;

    /**
     * oznacza nadwyżkę ilości do rozliczenia
     */
    public static final int znDostawaWDrodze = 2;

    /**
     * obsługa inwentaryzacji stan poczatkowy
     */
    public static final int znStanPoczRem = 3;

    /**
     * obsługa inwentaryzacji stan koncowy
     */
    public static final int znStanKoncRem = 4;

    /**
     * obsługa zamówień
     */
    public static final int znRezerwacja = 5;

    /**
     * obsługa zamówień
     */
    public static final int znSprzedaz = 6;

    /**
     * obsługa inwentaryzacji stan koncowy
     */
    public static final int znStanKoncRemWpisanyRecznie = 7;

    /**
     * obsługa inwentaryzacji stan koncowy
     */
    public static final int znStanKoncRemWgKodu = 8;

    /**
     * obsługa usług zakupowych 
     */
    public static final int znZakupUslugi = 9;

    /**
     * Five columns that together identify one row; store filters its existence check on these same
     * five and passes them to the update and insert builders. One document line can therefore hold
     * several rows for the same batch only when their Znaczenie differs.
     */
    private String[] idFlds = {"TowId", "PMId", "Znaczenie", "DokId", "Kolejnosc"};
    /**
     * No columns get date-only handling from the SQL builders used by store.
     */
    private String[] getDateFlds = {};
    /**
     * Table name used only by store when building its SQL; the static routines name the table in
     * their SQL text directly.
     */
    private String tblName = "RozPrtMag";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Probes the schema and caches the results in the static flags. A failed probe is only
     * printed, so a flag not yet assigned keeps its earlier value; the Zmiana flag is only ever
     * turned on here, never cleared. The resource is released in finally when asked, even after a
     * failure.
     */
    public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource) {

        try {
            // Table existence is stored before the column probe, so it is kept even if reading the
            // column list below fails.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRozPrtMag", resource, false);

            // The column list is read from PrtMag, and a column named zmiana in that table is what
            // turns on Zmiana handling for these records.
            HashSet<String> lstFields = TSqlDbNamedFactory.readColumnListForTable(resource, "PrtMag", false);

            if (lstFields.contains("zmiana")) {
                locIsFieldZmiana = true;
            }
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Builds the field map from a new TBasicUdrStruct, for a record that is filled by setters and
     * then written by store.
     */
    public Pcm72RozPrtMag() {
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Wraps a row read from the database, as the readers and iterators below do; only the fields
     * named in updateStructure are taken from it.
     */
    public Pcm72RozPrtMag(UdrStruct udrStruct) {
        updateStructure(udrStruct);
    }

    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    public Integer getTowId() {
        return getInteger("TowId");
    }

    public void setPMId(Integer value) {
        setInteger("PMId", value);
    }

    public Integer getPMId() {
        return getInteger("PMId");
    }

    public void setZnaczenie(Integer value) {
        setInteger("Znaczenie", value);
    }

    public Integer getZnaczenie() {
        return getInteger("Znaczenie");
    }

    public void setDokId(Integer value) {
        setInteger("DokId", value);
    }

    public Integer getDokId() {
        return getInteger("DokId");
    }

    public void setKolejnosc(Integer value) {
        setInteger("Kolejnosc", value);
    }

    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public INumber getIloscPrt() {
        return getDecimal("IloscPrt");
    }

    /**
     * Reads column cenazak, which is present only when the source struct had that field.
     */
    public INumber getCenaMagPrt() {
        return getDecimal("cenazak");
    }

    public INumber getStawkaPrt() {
        return getDecimal("stawka");
    }
    
    public void setIloscPrt(INumber value) {
        setDecimal("IloscPrt", value);
    }    

    public void setDzien(IDateTime value) {
        setDate("Dzien", value);
    }

    public IDateTime getDzien() {
        return getDate("Dzien");
    }

    /**
     * Ignored unless checkOptionalFields found the zmiana column, because otherwise the field is
     * never created in the map.
     */
    public void setZmiana(IDateTime value) {

        if (locIsFieldZmiana == false) {
            return;
        }

        setDateTime("Zmiana", value);
    }

    /**
     * Returns null without reading when Zmiana handling is off.
     */
    public IDateTime getZmiana() {
        if (locIsFieldZmiana == false) {
            return null;
        }

        return getDateTime("Zmiana");
    }

    /**
     * Replaces the whole field map, so any earlier values are dropped. Key, quantity and date
     * fields are always created; cenazak and stawka only when the source has them, and Zmiana only
     * when the static flag is on.
     */
    private void updateStructure(UdrStruct udrStruct) {
        elements = new HashMap<>();

        putInteger("TowId", udrStruct);
        putInteger("PMId", udrStruct);
        putInteger("Znaczenie", udrStruct);
        putInteger("DokId", udrStruct);
        putInteger("Kolejnosc", udrStruct);

        if (udrStruct.hasField("cenazak")) {
            putDecimal("cenazak", udrStruct);
        }

        if (udrStruct.hasField("stawka")) {
            putDecimal("stawka", udrStruct);
        }

        putDecimal("IloscPrt", udrStruct);
        putDate("Dzien", udrStruct);

        if (locIsFieldZmiana == true) {
            putDateTime("Zmiana", udrStruct);
        }

        // aktywuj flagę zmian
        super.setChangeFlag();
    }

    /**
     * Settles an issue of ilosc units of the document line's product against the warehouse's FIFO
     * batch queue. Each batch consumed gets a negative znRuchTowaru row and its remaining quantity
     * lowered, and one struct per row is returned with quantity, batch id, price, rate and
     * optional batch number and expiry date. A shortfall is booked on a reused or newly created
     * batch. Any failure is rethrown as a plain Exception carrying the cause; writes already made
     * are not undone here.
     */
    public static ArrayList<UdrStruct> rozliczPozycjeRozchoduWgFIFO(
            ISqlDbResource resource,
            Pcm72PozDok pozDok,
            INumber ilosc,
            String nrDostawy,
            int magId,
            int kolejnyWDniu,
            boolean pobierzCeneZakupu,
            String nrDostawyDokumentu,
            Integer shopNumber,
            boolean releaseResource) throws Exception {

        ArrayList<UdrStruct> vrtRoz = new ArrayList<UdrStruct>();
        UdrClosableIterator iterPrtMag = null;

        try {

            INumber zostaloDoRozliczenia = ilosc;

            // potencjalnie dane dla nowej partii
            Pcm72PrtMag prtMag = null;
            // The queue comes from Pcm72PrtMag in the order it defines; the iterator is closed
            // after the loop and, on failure, in finally.
            iterPrtMag = Pcm72PrtMag.wczytajKolejkeFIFO(resource, pozDok.getTowId(), magId, false);

            while (iterPrtMag.next() == true) {
                Pcm72PrtMag prtMagRef1 = new Pcm72PrtMag(iterPrtMag.getCurrentValue());
                // zachowuje partię na później
                prtMag = new Pcm72PrtMag(iterPrtMag.getCurrentValue());
                // wypełnienie i zapisanie rekordu RozPrt
                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();

                // Example with ilosc 10 and batches holding 4 then 8: the first batch takes the
                // else branch, writing -4 and setting its remainder to 0 with 6 left; the second
                // takes this branch, writing -6 and leaving 2, and the loop stops at zero.
                if (prtMagRef1.getPozostalo().compareTo(zostaloDoRozliczenia) >= 0) {

                    rozPrtMag.setIloscPrt(zostaloDoRozliczenia.negate());
                    rozPrtMag.setZnaczenie(znRuchTowaru);
                    rozPrtMag.setDokId(pozDok.getDokId());
                    rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                    rozPrtMag.setPMId(prtMagRef1.getPMId());
                    rozPrtMag.setTowId(pozDok.getTowId());

                    // pole nie uzywane, ustawiam dla przejrzystości
                    rozPrtMag.setDzien(null);
                    rozPrtMag.store(true, resource, false);

                    // zmniejsz stan pozostałości w partii magazynowej
                    Pcm72PrtMag.aktualizujPozostalo(resource, prtMagRef1.getPMId(), pozDok.getTowId(),
                            prtMagRef1.getPozostalo().subtract(zostaloDoRozliczenia), false);

                    zostaloDoRozliczenia = TNumbersFactory.ZERO;

                    TBasicUdrStruct struct = new TBasicUdrStruct();
                    struct.addBigDecimalValue("IloscRozPrt", rozPrtMag.getIloscPrt().asBigDecimal());
                    struct.addBooleanValue("NowaPartia", false);
                    struct.addIntegerValue("PmId", rozPrtMag.getPMId());
                    // Price and rate in the returned struct come from the batch, not from the
                    // document line.
                    struct.addBigDecimalValue("Cena", prtMagRef1.getCenaZak().asBigDecimal());
                    struct.addIntegerValue("Stawka", prtMagRef1.getStawka());
                    if (prtMagRef1.getNrPartii() != null) {
                        struct.addStringValue("NrPartii", prtMagRef1.getNrPartii());
                    }
                    if (prtMagRef1.getDataWazn() != null) {
                        struct.addDateValue("DataWazn", prtMagRef1.getDataWazn().getTime());
                    }

                    vrtRoz.add(struct);

                } else {

                    // The batch cannot cover the rest, so its whole remainder is taken and the
                    // batch is set to zero explicitly rather than by subtraction.
                    rozPrtMag.setIloscPrt(prtMagRef1.getPozostalo().negate());
                    rozPrtMag.setZnaczenie(znRuchTowaru);
                    rozPrtMag.setDokId(pozDok.getDokId());
                    rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                    rozPrtMag.setPMId(prtMagRef1.getPMId());
                    rozPrtMag.setTowId(pozDok.getTowId());

                    // pole nie uzywane, ustawiam dla przejrzystości
                    rozPrtMag.setDzien(null);
                    rozPrtMag.store(true, resource, false);

                    // zmniejsz stan pozostałości w partii magazynowej
                    Pcm72PrtMag.aktualizujPozostalo(resource, prtMagRef1.getPMId(), pozDok.getTowId(), TNumbersFactory.ZERO, false);

                    // pozostała ilość do rozliczenia
                    zostaloDoRozliczenia = zostaloDoRozliczenia.subtract(prtMagRef1.getPozostalo());

                    TBasicUdrStruct struct = new TBasicUdrStruct();
                    struct.addBigDecimalValue("IloscRozPrt", rozPrtMag.getIloscPrt().asBigDecimal());
                    struct.addBooleanValue("NowaPartia", false);
                    struct.addIntegerValue("PmId", rozPrtMag.getPMId());
                    struct.addBigDecimalValue("Cena", prtMagRef1.getCenaZak().asBigDecimal());
                    struct.addIntegerValue("Stawka", prtMagRef1.getStawka());
                    if (prtMagRef1.getNrPartii() != null) {
                        struct.addStringValue("NrPartii", prtMagRef1.getNrPartii());
                    }
                    if (prtMagRef1.getDataWazn() != null) {
                        struct.addDateValue("DataWazn", prtMagRef1.getDataWazn().getTime());
                    }

                    vrtRoz.add(struct);
                }

                // Stops once the need is met, so later batches in the queue stay untouched.
                if (zostaloDoRozliczenia.isZero()) {
                    break;
                }
            }

            // Closed and nulled before further queries run on the same resource, so finally does
            // not close it a second time.
            iterPrtMag.close();
            iterPrtMag = null;

            // jak nie wygasiłem ilości, utwórz załamek na nowej partii
            if (zostaloDoRozliczenia.isPositive()) {

                if (prtMag == null) {
                    // spróbuj wczytać najmłodszą partię
                    prtMag = Pcm72PrtMag.wczytajNajmlodszaPartie(resource, nrDostawy, pozDok.getTowId(), magId, false);
                }

                if (prtMag == null) {

                    // New batch id is one above the product's highest PMId, read just before the
                    // insert.
                    int nowyId = Pcm72PrtMag.wczytajMaxPmId(resource, pozDok.getTowId(), false) + 1;

                    // utwórz nowe partie 
                    prtMag = new Pcm72PrtMag();

                    // Batch date is today's date with the time part dropped.
                    IDateTime dzis = TDateTimeFactory.createDateTime().asDateOnly();
                    prtMag.setData(dzis);

                    prtMag.setDataWazn(null);
                    // Delivered and remaining are both set negative, e.g. -3 for a shortfall of 3,
                    // so the batch starts in deficit by the shortfall.
                    prtMag.setDostarczono(zostaloDoRozliczenia.negate());
                    prtMag.setPozostalo(zostaloDoRozliczenia.negate());
                    prtMag.setKolejnyWDniu(kolejnyWDniu);
                    prtMag.setTowId(pozDok.getTowId());
                    prtMag.setMagId(magId);
                    prtMag.setNrDostawy(nrDostawyDokumentu);
                    // The batch number may be null when no numbering format is found, see
                    // zbudujNumerParti.
                    prtMag.setNrPartii(zbudujNumerParti(dzis, magId, shopNumber, resource));
                    prtMag.setStatus(1);

                    prtMag.setPMId(nowyId);

                    // odczytaj cenę zakupu
                    if (pobierzCeneZakupu) {
                        prtMag.setCenaZak(TPcmTowar.czytajCeneZakupu(pozDok.getTowId(), resource, false));
                    } else {
                        prtMag.setCenaZak(pozDok.getCenaMag());
                    }

                    prtMag.setStawka(pozDok.getStawka());
                    prtMag.store(true, resource, false);

                    // rozlicz nadwyżkę ze stanami magazynu
                    Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();
                    rozPrtMag.setIloscPrt(zostaloDoRozliczenia.negate());
                    rozPrtMag.setZnaczenie(znUtworzeniePartii);
                    rozPrtMag.setDokId(pozDok.getDokId());
                    rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                    rozPrtMag.setPMId(prtMag.getPMId());
                    rozPrtMag.setTowId(prtMag.getTowId());

                    // pole nie uzywane, ustawiam dla przejrzystości
                    rozPrtMag.setDzien(null);
                    rozPrtMag.store(true, resource, false);

                }

                // wypełnienie i zapisanie rekordu RozPrt
                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();
                // wczytaj pozycje ale tylko dla tego samego numeru dokumentu i kolejnosci
                Pcm72RozPrtMag rozPrtMag1 = wczytaj(resource, pozDok.getTowId(), prtMag.getPMId(), Pcm72RozPrtMag.znRuchTowaru, pozDok.getDokId(), pozDok.getKolejnosc(), false);

                if (rozPrtMag1 != null) {
                    rozPrtMag.setIloscPrt(zostaloDoRozliczenia.negate().add(rozPrtMag1.getIloscPrt()));
                } else {
                    rozPrtMag.setIloscPrt(zostaloDoRozliczenia.negate());
                }

                rozPrtMag.setZnaczenie(Pcm72RozPrtMag.znRuchTowaru);
                rozPrtMag.setDokId(pozDok.getDokId());
                rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                rozPrtMag.setPMId(prtMag.getPMId());
                rozPrtMag.setTowId(pozDok.getTowId());

                // pole nie uzywane, ustawiam dla przejrzystości
                rozPrtMag.setDzien(null);
                rozPrtMag.store(true, resource, false);

                // No explicit remainder is passed here, unlike in the loop; the batch's remaining
                // quantity is left to naprawPozostalo for the batch just settled.
                Pcm72PrtMag.naprawPozostalo(resource, prtMag.getPMId(), pozDok.getTowId(), false);

                // wszystko rozliczone
                zostaloDoRozliczenia = TNumbersFactory.ZERO;

                TBasicUdrStruct struct = new TBasicUdrStruct();
                struct.addBigDecimalValue("IloscRozPrt", rozPrtMag.getIloscPrt().asBigDecimal());
                // NowaPartia is true for this entry whether the batch was newly created or an
                // existing one reused; when a batch from the loop is reused, the list already
                // holds an earlier entry for it.
                struct.addBooleanValue("NowaPartia", true);
                struct.addIntegerValue("PmId", rozPrtMag.getPMId());
                struct.addBigDecimalValue("Cena", prtMag.getCenaZak().asBigDecimal());
                struct.addIntegerValue("Stawka", prtMag.getStawka());
                if (prtMag.getNrPartii() != null) {
                    struct.addStringValue("NrPartii", prtMag.getNrPartii());
                }
                if (prtMag.getDataWazn() != null) {
                    struct.addDateValue("DataWazn", prtMag.getDataWazn().getTime());
                }

                vrtRoz.add(struct);

            }

            return vrtRoz;

        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);

        } finally {

            if (iterPrtMag != null) {
                iterPrtMag.close();
            }

            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Settles a recipe issue against batches the caller already holds in lstPrtMag, walking them
     * in list order and skipping empty batches and other products. Each batch used gets its
     * database row and its in-memory remainder lowered, so the caller can pass the same list to
     * later calls. Returns the quantity that could not be covered, zero when all of it was.
     * Example: need 5 with batches of 3 and 4 gives rows of -3 and -2, remainders 0 and 2, and a
     * return of 0.
     */
    public static INumber rozliczZPartiReceptur(
            ISqlDbResource resource,
            ArrayList<Pcm72PrtMag> lstPrtMag,
            Pcm72PozDok pozDok,
            INumber ilosc) throws Exception {
        INumber ileTowaruRozliczyc = TNumbersFactory.createNumber(ilosc);

        for (int i = 0; i < lstPrtMag.size(); ++i) {

            if (lstPrtMag.get(i).getPozostalo().isZero()) {
                continue;
            }

            if (pozDok.getTowId() == lstPrtMag.get(i).getTowId()) {
                if (lstPrtMag.get(i).getPozostalo().compareTo(ileTowaruRozliczyc) > 0) {
                    // partia ma więcej towaru niż do rozliczenia - rozliczana jest tylko pozostała ilość do rozliczenia
                    rozliczPozycjeRozchoduWgPMID(resource, lstPrtMag.get(i), pozDok, ileTowaruRozliczyc);

                    lstPrtMag.get(i).setPozostalo(lstPrtMag.get(i).getPozostalo().subtract(ileTowaruRozliczyc));
                    ileTowaruRozliczyc = TNumbersFactory.ZERO;
                } else if (lstPrtMag.get(i).getPozostalo().compareTo(ileTowaruRozliczyc) < 0) {
                    // Settle before zeroing: rozliczPozycjeRozchoduWgPMID and the subtraction on
                    // the next line both read the batch's remainder, which must still hold the old
                    // value.
                    rozliczPozycjeRozchoduWgPMID(resource, lstPrtMag.get(i), pozDok, lstPrtMag.get(i).getPozostalo());
                    ileTowaruRozliczyc = ileTowaruRozliczyc.subtract(lstPrtMag.get(i).getPozostalo());
                    lstPrtMag.get(i).setPozostalo(TNumbersFactory.ZERO);
                } else if (lstPrtMag.get(i).getPozostalo().compareTo(ileTowaruRozliczyc) == 0) {
                    rozliczPozycjeRozchoduWgPMID(resource, lstPrtMag.get(i), pozDok, ileTowaruRozliczyc);
                    lstPrtMag.get(i).setPozostalo(TNumbersFactory.ZERO);
                    ileTowaruRozliczyc = TNumbersFactory.ZERO;
                }
            }
            if (ileTowaruRozliczyc.isZero()) {
                break;
            }
        }
        return ileTowaruRozliczyc;
    }

    /**
     * Writes one znRuchTowaru row of the given quantity for the batch and sets the batch's
     * remainder to its in-memory value minus that quantity. The quantity is forced negative, so 3
     * and -3 both give -3; a batch with 7 left then gets 4.
     */
    public static void rozliczPozycjeRozchoduWgPMID(
            ISqlDbResource resource,
            Pcm72PrtMag prtMag,
            Pcm72PozDok pozDok,
            INumber zostaloDoRozliczenia) throws Exception {

        Pcm72RozPrtMag rozPrtMag = null;
        INumber ujemna = TNumbersFactory.createNumber(zostaloDoRozliczenia);

        if (ujemna.isPositive()) {
            ujemna = ujemna.negate();
        }

        rozPrtMag = new Pcm72RozPrtMag();
        rozPrtMag.setIloscPrt(ujemna);
        rozPrtMag.setZnaczenie(Pcm72RozPrtMag.znRuchTowaru);
        rozPrtMag.setDokId(pozDok.getDokId());
        rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
        rozPrtMag.setPMId(prtMag.getPMId());
        rozPrtMag.setTowId(pozDok.getTowId());

        // pole nie uzywane, ustawiam dla przejrzystości
        rozPrtMag.setDzien(null);
        rozPrtMag.store(true, resource, false);

        // The sum uses prtMag's in-memory remainder, so a caller must not have lowered that value
        // yet.
        INumber naprawPowrot = prtMag.getPozostalo().add(ujemna);
        // ustawia na sztywno zamiast sumować, na nowo wyliczone
        Pcm72PrtMag.aktualizujPozostalo(resource, prtMag.getPMId(), pozDok.getTowId(), naprawPowrot, false);

    }

    /**
     * Builds a batch number from the numbering format and counters read through TPcmNumDok for
     * code 1001 and the given warehouse, filling in the date and, when given, the shop number.
     * Returns null when no format record is found.
     */
    public static String zbudujNumerParti(IDateTime dzien, int magId, Integer shopNumber, ISqlDbResource resource) throws ESqlDbException, UdrException {

        // zbuduj numer partii wg formatu i licznika dokumentu
        UdrStruct udrStruct = TPcmNumDok.readFormatAndCounter(resource, 1001, magId, true, false);

        if (udrStruct != null) {

            IDocumentNumberFormatData formatData = TDocumentNumberFormatter.createDocumentFormatData();

            formatData.setDocumentCounter(udrStruct.getFieldIntegerValue("counter"));
            formatData.setDocumentCounterByMag(udrStruct.getFieldIntegerValue("countermag"));
            formatData.setDocumentDate(dzien);

            if (shopNumber != null) {
                formatData.setShopNumber(shopNumber);
            }

            String numer = TDocumentNumberFormatter.createDocumentNumber(udrStruct.getFieldStringValue("format"), formatData);

            return numer;

        }

        return null;
    }

    /**
     * Books a returned quantity, the line's IloscPlus, back onto the batches that document dokId
     * drew from, and books any rest onto the youngest or a new batch. Rows written here carry
     * positive quantities, unlike the negative rows of an issue. Failures are rewrapped as
     * Exception and the document-line iterator is closed in finally.
     */
    public static void rozliczPozycjeZwrotu(
            ISqlDbResource resource,
            Pcm72Dok dokument,
            Pcm72PozDok pozDok,
            String nrDostawy,
            int dokId,
            int magIdOrg,
            Integer shopNumber,
            boolean releaseResource)
            throws Exception {

        UdrClosableIterator iterPozDok = null;

        try {

            UdrClosableIterator iter = null;
            // The returned line's price after discounts is rounded to four places; the source
            // lines' prices are compared unrounded with compareTo, so only exactly equal values
            // match.
            INumber cenaPoRabatach = pozDok.getCenaPoRab().round(4);
            Pcm72PrtMag udrPrtMag;
            int towId;
            int kolejnosc;
            int stop;
            IDateTime dzis;
            int nowyId;
            INumber zero;
            INumber cenaPoRabatachPozDok;
            stop = 0;
            INumber zwrot = pozDok.getIloscPlus();

            // wyszukaj pozycje dokumentu zwrotu
            iterPozDok = TPcmPozDok.readPozDok(dokId, resource, false);

            while (iterPozDok.next() == true) {

                UdrStruct udrPozDok = iterPozDok.getCurrentValue();

                towId = udrPozDok.getFieldIntegerValue("TowId");
                kolejnosc = udrPozDok.getFieldIntegerValue("Kolejnosc");
                cenaPoRabatachPozDok = TNumbersFactory.createNumber(udrPozDok.getFieldBigDecimalValue("CenaPoRab"));

                // Only source lines with the same product and an equal discounted price are
                // searched for batches.
                if ((towId == pozDok.getTowId()) && (cenaPoRabatachPozDok.compareTo(cenaPoRabatach) == 0)) {

                    // wczytaj rozliczenie dla pozycji
                    iter = wczytajRozliczenie(resource, dokId, kolejnosc, false);

                    while (iter.next() == true) {

                        Pcm72RozPrtMag rozRuchTowaru = new Pcm72RozPrtMag(iter.getCurrentValue());
                        udrPrtMag = Pcm72PrtMag.wczytaj(resource, towId, rozRuchTowaru.getPMId(), false);
                        // rozliczaj z partiami gdzie ilość pozostało jest mniejsza niż ilość dostarczona, czyli brakuje towaru w magazynie
                        if (udrPrtMag.getPozostalo().compareTo(udrPrtMag.getDostarczono()) < 0) {

                            // The shortfall is what the batch has given out; a batch with 10
                            // delivered and 7 left can take back 3.
                            INumber doZwrotu = udrPrtMag.getDostarczono().subtract(udrPrtMag.getPozostalo());

                            // Example with zwrot 5: the batch above takes 3 in the else branch and
                            // is refilled to its delivered 10, leaving 2; a next batch with 4
                            // delivered and 0 left takes this branch, gets +2 and a remainder of
                            // 2, and zwrot reaches zero.
                            if (doZwrotu.compareTo(zwrot) >= 0) {

                                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();
                                rozPrtMag.setIloscPrt(zwrot);
                                rozPrtMag.setZnaczenie(Pcm72RozPrtMag.znRuchTowaru);
                                rozPrtMag.setDokId(pozDok.getDokId());
                                rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                                rozPrtMag.setPMId(udrPrtMag.getPMId());
                                rozPrtMag.setTowId(pozDok.getTowId());
                                rozPrtMag.setDzien(null);
                                rozPrtMag.store(true, resource, false);

                                // koriguj ilość pozostałości
                                Pcm72PrtMag.aktualizujPozostalo(resource, udrPrtMag.getPMId(), pozDok.getTowId(), udrPrtMag.getPozostalo().add(zwrot), false);

                                // rozliczono wszystko
                                zwrot = TNumbersFactory.ZERO;

                            } else {

                                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();
                                rozPrtMag.setIloscPrt(doZwrotu);
                                rozPrtMag.setZnaczenie(Pcm72RozPrtMag.znRuchTowaru);
                                rozPrtMag.setDokId(pozDok.getDokId());
                                rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                                rozPrtMag.setPMId(udrPrtMag.getPMId());
                                rozPrtMag.setTowId(pozDok.getTowId());
                                rozPrtMag.setDzien(null);
                                rozPrtMag.store(true, resource, false);

                                // koriguj ilość pozostałości
                                Pcm72PrtMag.aktualizujPozostalo(resource, udrPrtMag.getPMId(), pozDok.getTowId(), udrPrtMag.getDostarczono(), false);

                                // oblicz resztę do rozliczenia
                                zwrot = zwrot.subtract(doZwrotu);

                            }

                            if (zwrot.isZero()) {

                                // stop breaks both the row loop and the document-line loop.
                                stop = 1;
                            }

                        }

                        if (stop == 1) {
                            break;
                        }
                    }

                    // The inner iterator is closed for each matching line before the next line is
                    // read.
                    iter.close();

                }

                if (stop == 1) {
                    break;
                }

            }

            iterPozDok.close();
            iterPozDok = null;

            // jak nie rozliczyłem do końca, dostarczam na nową partię
            if (zwrot.isPositive()) {

                // Reset, so the youngest-batch lookup always runs here; no batch from the loop is
                // reused, unlike in rozliczPozycjeRozchoduWgFIFO.
                udrPrtMag = null;

                if (udrPrtMag == null) {
                    // spróbuj wczytać najmłodszą partię
                    udrPrtMag = Pcm72PrtMag.wczytajNajmlodszaPartie(resource, nrDostawy, pozDok.getTowId(), dokument.getMagid(), false);
                }
                // jeśli nie istnieje utwórz ją

                if (udrPrtMag == null) {

                    nowyId = Pcm72PrtMag.wczytajMaxPmId(resource, pozDok.getTowId(), false) + 1;

                    // utwórz nowe partie 
                    udrPrtMag = new Pcm72PrtMag();

                    dzis = TDateTimeFactory.createDateTime().asDateOnly();
                    udrPrtMag.setData(dzis);

                    udrPrtMag.setDataWazn(null);
                    // The new batch starts with the leftover as both delivered and remaining,
                    // positive here.
                    udrPrtMag.setDostarczono(zwrot);
                    udrPrtMag.setPozostalo(zwrot);

                    udrPrtMag.setKolejnyWDniu(dokument.getKolejnyWDniu());
                    udrPrtMag.setTowId(pozDok.getTowId());
                    udrPrtMag.setMagId(dokument.getMagid());
                    udrPrtMag.setNrDostawy(dokument.getNrDok());
                    // The number is built for warehouse magIdOrg, while the batch's own MagId is
                    // the document's warehouse.
                    udrPrtMag.setNrPartii(zbudujNumerParti(dzis, magIdOrg, shopNumber, resource));
                    udrPrtMag.setStatus(1);

                    udrPrtMag.setPMId(nowyId);

                    // odczytaj cenę zakupu
                    udrPrtMag.setCenaZak(TPcmTowar.czytajCeneZakupu(pozDok.getTowId(), resource, false));

                    udrPrtMag.setStawka(pozDok.getStawka());
                    udrPrtMag.store(true, resource, false);

                    // rozlicz nadwyżkę ze stanami magazynu
                    Pcm72RozPrtMag rozPrt = new Pcm72RozPrtMag();
                    rozPrt.setIloscPrt(zwrot);
                    rozPrt.setZnaczenie(Pcm72RozPrtMag.znUtworzeniePartii);
                    rozPrt.setDokId(pozDok.getDokId());
                    rozPrt.setKolejnosc(pozDok.getKolejnosc());
                    rozPrt.setPMId(udrPrtMag.getPMId());
                    rozPrt.setTowId(udrPrtMag.getTowId());
                    // pole ustawiam dla przejrzystości
                    rozPrt.setDzien(null);
                    rozPrt.store(true, resource, false);

                }

                // Row for the leftover on the youngest or new batch, followed by naprawPozostalo
                // rather than an explicit remainder.
                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();
                rozPrtMag.setIloscPrt(zwrot);
                rozPrtMag.setZnaczenie(Pcm72RozPrtMag.znRuchTowaru);
                rozPrtMag.setDokId(pozDok.getDokId());
                rozPrtMag.setKolejnosc(pozDok.getKolejnosc());
                rozPrtMag.setPMId(udrPrtMag.getPMId());
                rozPrtMag.setTowId(pozDok.getTowId());
                rozPrtMag.setDzien(null);
                rozPrtMag.store(true, resource, false);

                // ustawia ilość pozostało
                Pcm72PrtMag.naprawPozostalo(resource, udrPrtMag.getPMId(), pozDok.getTowId(), false);
                // wszystko rozliczone
                zero = TNumbersFactory.ZERO;
            }
        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);
        } finally {
            if (iterPozDok != null) {
                iterPozDok.close();
            }
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Undoes up to ilosc units of a document line's settlement, walking its rows in the order
     * wczytajRozliczenie returns them. Rows fully covered are deleted; the first row larger than
     * what is left is shrunk in magnitude, keeping its sign. After each change naprawPozostalo
     * runs for that row's batch. Example: ilosc 5 over rows -3 and -4 deletes the first and turns
     * the second into -2.
     */
    public static void wycofajRozliczenie(
            ISqlDbResource resource,
            int towId,
            int pmId,
            int dokId,
            int kolejnosc,
            INumber ilosc,
            boolean releaseResource) throws Exception {

        UdrClosableIterator udrIter = null;

        try {
            // Returns at once for products without batch handling; finally still releases the
            // resource when asked.
            if (Pcm72Towar.isObslugaPartii(resource, towId, false) == false) {
                return;
            }
            INumber ileRozliczono = ilosc;
            udrIter = wczytajRozliczenie(resource, dokId, kolejnosc, false);

            while (udrIter.next() == true) {

                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag(udrIter.getCurrentValue());

                // The comparison is on magnitude, so positive return rows and negative issue rows
                // are handled alike.
                if (rozPrtMag.getIloscPrt().abs().compareTo(ileRozliczono) <= 0) {

                    // This deletes by document line, product, batch and Znaczenie, so it removes
                    // only the row with this meaning.
                    usunRozliczenie(resource, rozPrtMag.getTowId(), rozPrtMag.getPMId(), rozPrtMag.getDokId(), rozPrtMag.getKolejnosc(), rozPrtMag.getZnaczenie(), false);

                    ileRozliczono = ileRozliczono.subtract(rozPrtMag.getIloscPrt().abs());
                    Pcm72PrtMag.naprawPozostalo(resource, rozPrtMag.getPMId(), rozPrtMag.getTowId(), false);

                } else {

                    // Shrinks toward zero by the rest: +4 with 2 left becomes +2, and -4 becomes
                    // -2.
                    if (rozPrtMag.getIloscPrt().isPositive()) {
                        rozPrtMag.setIloscPrt(rozPrtMag.getIloscPrt().subtract(ileRozliczono));
                    } else {
                        rozPrtMag.setIloscPrt(rozPrtMag.getIloscPrt().abs().subtract(ileRozliczono).negate());
                    }

                    // store(true) finds the row by its five key fields and updates it in place.
                    rozPrtMag.store(true, resource, false);
                    Pcm72PrtMag.naprawPozostalo(resource, rozPrtMag.getPMId(), rozPrtMag.getTowId(), false);
                    ileRozliczono = TNumbersFactory.ZERO;
                }

                if (ileRozliczono.isZero()) {
                    break;
                }
            }

            udrIter.close();
            udrIter = null;
        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);
        } finally {
            if (udrIter != null) {
                udrIter.close();
            }

            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Removes every row of a document line, whatever its Znaczenie, and puts each row's quantity
     * back on its batch. Rows are read into a list and the iterator closed before the delete,
     * since afterwards they can no longer be read. Each batch's remainder then becomes its current
     * value minus the row's quantity: a -3 row on a batch with 2 left gives 5, and a +2 row gives
     * 0.
     */
    public static void usunWszystkieRozliczeniaDlaPozDok(
            ISqlDbResource resource,
            int dokId,
            int kolejnosc,
            boolean releaseResource) throws Exception {

        try {

            ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
            lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

            ArrayList<Pcm72RozPrtMag> lstrozPrtMag = new ArrayList<>();

            UdrClosableIterator iter = Pcm72RozPrtMag.wczytajRozliczenie(resource, dokId, kolejnosc, false);

            while (iter.next() == true) {

                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag(iter.getCurrentValue());

                lstrozPrtMag.add(rozPrtMag);
            }

            iter.close();

            // Parameter dZmiana carries the new remaining quantity, not a change time.
            String sqlUpdate = "UPDATE PrtMag set Pozostalo =  :dZmiana where PmId = :dPmId and TowId = :dTowId";
            TSqlDbNamedFactory.write(resource, "DELETE from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc", lstParam, "", false);

            for (int i = 0; i < lstrozPrtMag.size(); ++i) {

                INumber iloscPrt = lstrozPrtMag.get(i).getIloscPrt();

                // Rows without a quantity are deleted but leave their batch unchanged.
                if (iloscPrt == null) {
                    continue;
                }

                // odczytaj aktualny stan
                INumber pozostalo = Pcm72PrtMag.wczytajPozostalo(resource, lstrozPrtMag.get(i).getPMId(), lstrozPrtMag.get(i).getTowId(), false);

                ArrayList lstParam1 = TSqlDbNamedFactory.createEmptyParamList();
                lstParam1.add(TSqlDbNamedFactory.createParam("dPmId", lstrozPrtMag.get(i).getPMId()));
                lstParam1.add(TSqlDbNamedFactory.createParam("dTowId", lstrozPrtMag.get(i).getTowId()));
                // Each row re-reads its batch first, so two rows on one batch both take effect.
                lstParam1.add(TSqlDbNamedFactory.createParam("dZmiana", pozostalo.add(iloscPrt.negate())));

                TSqlDbNamedFactory.write(resource, sqlUpdate, lstParam1, "", false);

            }

        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Deletes the rows of one document line and batch for every Znaczenie, without touching the
     * batch's remaining quantity.
     */
    public static void usunRozliczenie(
            ISqlDbResource resource,
            int towId,
            int pmId,
            int dokId,
            int Kolejnosc,
            boolean releaseResource) throws Exception {

        try {
            String sql;

            sql = "delete from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc and TowId = :dTowId and PmId = :dPmId";

            ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
            lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", Kolejnosc));
            lstParam.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            lstParam.add(TSqlDbNamedFactory.createParam("dPmId", pmId));

            TSqlDbNamedFactory.write(resource, sql, lstParam, "", false);

        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Same delete as the first step of usunWszystkieRozliczeniaDlaPozDok, but batch remainders are
     * not adjusted and database errors are not rewrapped; releaseResource is handed on to the
     * write call.
     */
    public static void usunPozycjeDlaPozDok(
            ISqlDbResource resource,
            int dokId,
            int kolejnosc,
            boolean releaseResource) throws ESqlDbException {

        String sql;

        sql = "delete from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc";
        ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
        lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        TSqlDbNamedFactory.write(resource, sql, lstParam, "", releaseResource);
    }

    // usuwa rekordy dla konkretnego znaczenia
    public static void usunRozliczenie(
            ISqlDbResource resource,
            int towId,
            int pmId,
            int dokId,
            int kolejnosc,
            int znaczenie,
            boolean releaseResource) throws Exception {

        // Unlike the overload without znaczenie, rows with other meanings for the same line and
        // batch are kept.
        try {
            String sql;

            sql = "delete from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc and TowId = :dTowId and PmId = :dPmId and Znaczenie = :dZnaczenie";

            ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
            lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
            lstParam.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            lstParam.add(TSqlDbNamedFactory.createParam("dPmId", pmId));
            lstParam.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));

            TSqlDbNamedFactory.write(resource, sql, lstParam, "", false);

        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }

    }

    // zmieniam znaczenie dla konkretnych rekordów rozliczenia
    public static void zmienZnaczenie(
            ISqlDbResource resource,
            int towId,
            int pmId,
            int dokId,
            int kolejnosc,
            int znaczenieOld,
            int znaczenieNew,
            boolean releaseResource) throws Exception {

        // Only rows currently holding znaczenieOld change, so a second identical call changes
        // nothing more; quantities and batch remainders are untouched.
        try {
            String sql;

            sql = "update RozPrtMag set Znaczenie=:dZnaczenieNew where DokId = :dDokId and Kolejnosc = :dKolejnosc and TowId = :dTowId and PmId = :dPmId and Znaczenie = :dZnaczenieOld";

            ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
            lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
            lstParam.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            lstParam.add(TSqlDbNamedFactory.createParam("dPmId", pmId));
            lstParam.add(TSqlDbNamedFactory.createParam("dZnaczenieOld", znaczenieOld));
            lstParam.add(TSqlDbNamedFactory.createParam("dZnaczenieNew", znaczenieNew));

            TSqlDbNamedFactory.write(resource, sql, lstParam, "", false);

        } catch (Throwable x) {
            throw new Exception(x.getMessage(), x);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }

    }
    
    /**
     * Returns an open iterator over every row of the document line; the caller must close it, and
     * releaseResource is passed on to the read. Ordering by the two filtered columns leaves the
     * row order within the line to the database, and that order decides which rows
     * wycofajRozliczenie undoes first.
     */
    public static UdrClosableIterator wczytajRozliczenie(ISqlDbResource resource, Integer dokId, Integer kolejnosc, boolean releaseResource) throws Exception {
        
        String sql = "select * from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc order by DokId, Kolejnosc";
        
        ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
        lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, lstParam, null, releaseResource);
        
    }
    
    /**
     * Same query as wczytajRozliczenie but read fully into a list, so nothing is left open for the
     * caller. Errors propagate unchanged; the resource is released in finally when asked.
     */
    public static ArrayList<Pcm72RozPrtMag> wczytajRozliczeniaLista(ISqlDbResource resource, Integer dokId, Integer kolejnosc, boolean releaseResource) throws Exception {
        
        ArrayList<Pcm72RozPrtMag> lstRozliczenia = new ArrayList<Pcm72RozPrtMag>();

        try {
            
            String sql = "select * from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc order by DokId, Kolejnosc";

            ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
            lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, lstParam, null, false);
            
            while (iter.next() == true) {
                Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag(iter.getCurrentValue());
                // zapisuje do listy
                lstRozliczenia.add(rozPrtMag);
            }

            iter.close();
            
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        
        return lstRozliczenia;
    }
    
    /**
     * Lists the batch ids a product's document line was settled against, limited to batches with
     * Status 1. A batch is listed once per matching row, so it can repeat when rows with different
     * Znaczenie exist. Returns null, not an empty list, when nothing matches.
     */
    public static ArrayList<Integer> wczytajPMiDWgRozliczenia(ISqlDbResource resource, Integer dokId, Integer kolejnosc, Integer towId, boolean releaseResource) throws Exception {
        
        ArrayList<Integer> lstRozliczenia = new ArrayList<Integer>();
        
        String sql = "select RozprtMag.* from RozPrtMag  join Prtmag ON (RozPrtMag.TowId=prtmag.TowId AND RozPrtMag.PMId=PrtMag.PMId)   where RozprtMag.DokId = :dDokId AND RozprtMag.Kolejnosc = :dKolejnosc AND RozprtMag.TowId=:dTowId  AND PrtMag.Status=1 order by RozprtMag.DokId, RozprtMag.Kolejnosc ";
        ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
        lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        lstParam.add(TSqlDbNamedFactory.createParam("dTowId", towId));
        
        UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, lstParam, null, releaseResource);
            
        while (iter.next() == true) {
            // zapisuje do listy
            lstRozliczenia.add(iter.getCurrentValue().getFieldIntegerValue("PMId"));
        }

        if (iter != null) {
                iter.close();
            }

        if (lstRozliczenia.size() > 0) {
            return lstRozliczenia;
        }
        
        return null;
    }

    /**
     * Joins each Znaczenie 0 row, the value of znRuchTowaru, of the document line with its batch,
     * limited to warehouse MagId, so each result row also carries the batch's columns. The caller
     * closes the iterator; the resource is never released here.
     */
    public static UdrClosableIterator wczytajRozliczenieZCenaZakupuIStawka(ISqlDbResource resource, Integer dokId, Integer kolejnosc, Integer MagId) throws Exception {
        
        String sql = "select * from RozPrtMag join   prtmag ON (RozPrtMag.TowId=prtmag.TowId AND RozPrtMag.PMId=PrtMag.PMId)  where RozPrtMag.DokId = :dDokId and RozPrtMag.Kolejnosc = :dKolejnosc and prtmag.MagId=:dMagId and RozPrtMag.znaczenie=0 order by RozPrtMag.DokId, RozPrtMag.Kolejnosc";

        ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
        lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        lstParam.add(TSqlDbNamedFactory.createParam("dMagId", MagId));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, lstParam, null, false);
        
    }

    /**
     * Loads the single row matching the full five-field key, or returns null when the read fails.
     */
    public static Pcm72RozPrtMag wczytaj(
            ISqlDbResource resource,
            int towId,
            int pmId,
            int znaczenie,
            int dokId,
            int kolejnosc,
            boolean releaseResource) throws Exception {
        Pcm72RozPrtMag rozPrtMag = null;
        try {
            UdrStruct udrStruct;
            String sql;
            sql = "select * from RozPrtMag where PMId = :dPMId and TowId = :dTowId and Znaczenie=:dZnaczenie and DokId=:dDokId and Kolejnosc=:dKolejnosc";

            ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
            lstParam.add(TSqlDbNamedFactory.createParam("dPMId", pmId));
            lstParam.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            lstParam.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
            lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            lstParam.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

            udrStruct = TSqlDbNamedFactory.readStructWithRowConv(resource, sql, lstParam, null, "", false);

            rozPrtMag = new Pcm72RozPrtMag(udrStruct);
        } catch (Throwable x) {
            // brak rekordu lub błąd odczytu - zwracane jest null
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        return rozPrtMag;
    }

    /**
     * Writes this record by its five key fields. With checkExisting, a row with the same key is
     * updated and otherwise a new one inserted; a record without PMId skips the probe and is
     * always inserted. Without checkExisting it inserts at once. The change flag is cleared only
     * after a successful write, because an exception skips that step.
     */
    public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

        try {
            // czy rekord istnieje?
            if (checkExisting) {
                boolean exists = false;
                String sql;

                ArrayList lst = prepareParams(false);

                sql = "select PMId from " + tblName + " where PMId = :dPMId and TowId = :dTowId and Znaczenie = :dZnaczenie and DokId = :dDokId and Kolejnosc = :dKolejnosc";

                if (getPMId() != null) {
                    if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, lst, null, false) != null) {
                        exists = true;
                    }
                }

                if (exists) {
                    TSqlDbNamedFactory.write(resource, this.prepareUpdateSql(true, tblName, idFlds, getDateFlds), lst, "", false);
                } else {
                    TSqlDbNamedFactory.write(resource, this.prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
                }

            } else {
                TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
            }

            // wyczyśc flagę zmian
            clearChangeFlag();

        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Tells whether any row links document dokId to a batch. TOP syntax is used by default and
     * LIMIT for PostgreSQL and MySQL; the resource is not released.
     */
    public static boolean sprawdzCzyIstniejaPartieDlaDokumentu(
            int dokId,
            ISqlDbResource resource) throws ESqlDbException {

        String sql = "select top 1 PMId from RozPrtMag where DokId = :dDokId";

        if ((resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) || (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)) {
            sql = "select PMId from RozPrtMag where DokId = :dDokId limit 1";
        }

        ArrayList lstParam = TSqlDbNamedFactory.createEmptyParamList();
        lstParam.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, lstParam, null, false);

        if (udrStruct != null) {
            return true;
        }

        return false;
    }
    
    /**
     * The copy gets a fresh field map from the no-argument constructor, which copyTo then fills
     * with this record's values.
     */
    @Override
    public Object clone() {
        Pcm72RozPrtMag clone = new Pcm72RozPrtMag();
        super.copyTo(clone.elements);
        return clone;
    }
    
}
