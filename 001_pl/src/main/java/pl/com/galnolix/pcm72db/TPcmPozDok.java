/*
 * Reads and writes rows of the PozDok table, where each row is one position of a document keyed by
 * dokid and kolejnosc. The read methods build positional (?) or named (:name) parameter lists and
 * hand them to TSqlDbFactory or TSqlDbNamedFactory. The converters they pass either map result
 * columns to UdrStruct fields (the nested TPozDokUdrRowConverter, or one built from
 * getPozDokFieldDefinitions) or are null. writePozDok and updatePozDok take their values from a
 * UdrStruct, checking decimal fields through TSqlDataTruncation against the given event journal
 * before binding. The class keeps no state; every method is static and the caller owns the
 * database resource and the releaseResource choice.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDataTruncation;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa tabel zawierających informacje o pozycjach dokumentu
 *
 */
public class TPcmPozDok {

    /**
     * Column order here fixes the result indices 0..21 that
     * TPozDokUdrRowConverter.convertColumnMap assigns, so adding, removing or reordering a column
     * means changing that map and convertRow in step.
     */
    private static String mainSelect() {
        return " SELECT dokid,kolejnosc,nrpozycji,towid,typpoz,iloscplus, iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab, rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru, ilewzgrzewce,stawkadod,netto,podatek FROM pozdok";
    }

    /**
     * Two positional placeholders, bound as parameter 1 = dokid and 2 = kolejnosc by
     * readPozDok(int, int, ...).
     */
    private static String selectByDokidAndKolejnosc() {
        return mainSelect() + " WHERE dokid=? and kolejnosc=?";
    }

    /**
     * Appends the single dokid filter to the shared column list; the leading space keeps it
     * separated from "pozdok".
     */
    private static String selectByDokid() {
        return mainSelect() + " WHERE dokid=? ";
    }

    /**
     * Inner join with Towar on TowId, so a position whose TowId has no matching Towar row is not
     * returned; PD.* means the column order comes from the table, not from mainSelect.
     */
    private static String selectWithCkuByDokid() {
        return "SELECT PD.*,T.Cku FROM PozDok PD,Towar T " + " WHERE PD.DokId=? AND PD.TowId=T.TowId ";
    }

    /**
     * Uses a named parameter, so it must be run through TSqlDbNamedFactory with a parameter named
     * DokId, as deletePozDok does.
     */
    private static String deletePozDokByDokId() {
        return "DELETE FROM PozDok WHERE DokId=:DokId";
    }

    /**
     * Odczytaj pozycję dokumentu o podanym numerze kolejnym i dla podanego
     * dokumentu.
     *
     * @param dokId nr dokumentu
     * @param kolejnosc kolejność pozycji dokumentu
     * @param dbResource element k2 służący do komunikacji z bazą danych
     * @param releaseResource gdy true to w przypadku błędu wykonanego zapytania,
     * nastąpi zwolnienie elementu dbResource, ale tylko element zależny,
     * niezależny element będzie zwolniony tylko w przypadku błędu polaczenia,
     * @return rekord z pozycji dokumentu loub null, gdy nie znaleziono
     * @throws ESqlDbException
     */
    public static UdrStruct readPozDok(int dokId, int kolejnosc, ISqlDbResource dbResource, boolean releaseResource) throws ESqlDbException {
        // Parameter positions 1 and 2 must match the order of the two ? marks in
        // selectByDokidAndKolejnosc (dokid first, then kolejnosc).
        ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, dokId));
        params.add(TSqlDbFactory.createParam(2, kolejnosc));
        // The nested converter turns each raw row into the 22-field layout; the call returns null
        // rather than throwing when no row matches.
        return TSqlDbFactory.readStructOrNullWithRowConv(dbResource, selectByDokidAndKolejnosc(), params, new TPozDokUdrRowConverter(), releaseResource);
    }

    /**
     * Przygotuj kursor do odczytywania pozycji dokumentu o podanym numerze.
     *
     * @param dokId numer dokumentu
     * @param dbResource element k2 służący do komunikacji z bazą danych
     * @param releaseResource gdy true to w przypadku błędu wykonanego zapytania,
     * nastąpi zwolnienie elementu dbResource, ale tylko element zależny,
     * niezależny element będzie zwolniony tylko w przypadku błędu polaczenia,
     * @return iterator służacy do podawania z tab. Pozdok rekordów dla ww. dokumentu
     */
    public static UdrClosableIterator readPozDok(int dokId, ISqlDbResource dbResource, boolean releaseResource) throws ESqlDbException {
        ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, dokId));
        // Returns an open cursor; the caller iterates it and must close it, since the rows are not
        // read into memory here.
        return TSqlDbFactory.readIteratorWithRowConv(dbResource, selectByDokid(), params, new TPozDokUdrRowConverter(), releaseResource);
    }

    /**
     * Przygotuj iterator służący do odczytywania pozycji inwentaryzacji o
     * podanym DokId
     *
     *
     * @param dokId identyfikator inwentaryzacji, dla której wyszukujemy
     * pozycji.
     * @param dbResource zasób k2, za pośrednictwem którego przeprowadzona
     * zostanie komunikacja z bazą danych
     * @param releaseResource nieużywany, zasób nie jest zwalniany
     * @return obiekt umożliwiaący dostęp do pozycji z tabeli PozDok
     */
    public static UdrClosableIterator readPozDokForInventoryByDokId(int dokId, ISqlDbResource dbResource, boolean releaseResource) throws ESqlDbException {

        // Groups by towId and cenaPoRab, so two positions of the same item at the same
        // post-discount price are merged into one row whose Sum adds their iloscPlus values (for
        // example 3 and 2 give Sum 5). No converter is passed and false is passed as the release
        // flag regardless of the releaseResource argument.
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, "select SUM(iloscPlus) as Sum, towId, cenaPoRab from PozDok where DokId = :dokId group by towId, cenaPoRab", TSqlDbNamedFactory.createOneIntParamList("DokId", dokId), null, false);

    }

    /**
     * Pobierz dane pozycji dokumentu o podanym numerze
     *
     * @param dokId numer dokumentu
     * @return obiekt z danymi z ilościami i cenami towarów dla podanego dokumentu
     */
    public static UdrClosableIterator readPozDokByDokId(int dokId, ISqlDbResource dbResource, boolean releaseResource) throws ESqlDbException {
        // Returns the raw columns of every position of the document without a converter, and
        // passes false as the release flag whatever releaseResource holds.
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource,
                "Select iloscPlus, IloscMinus, towId, cenaPoRab from pozDok where dokid = :dokId",
                TSqlDbNamedFactory.createOneIntParamList("dokId", dokId), null, false);
    }

    /**
     * Wstaw dane nowej pozycji dokumentu do odpowiedniej tabeli.
     *
     * @param dokument zawierający dane
     * pozycji dokumentu
     * @param nazwaBazyDanych nazwa bazy
     * danych (c- dla bazy archiwalnej)
     * @param releaseResource gdy jest równe true to w razie potrzeby niezależny
     * element bazodanowy zwolniony zostanie nawet gdy zdarzy się podczas jej
     * używania błąd inny niż błąd nawiązania połączenia, w przeciwnym razie
     * element niezależny zwolniony zostanie tylko w razie wyjątku
     * ESqlDbConnectionException.
     * @param eventLog dziennik zdarzeń dla ostrzeżeń o obcięciu wartości
     * @return wynik zapisu rekordu lub -1, gdy brak DokId lub Kolejnosc
     * @throws UdrException
     * @throws ESqlDbException jeżeli nastąpi błąd podczas
     * wykonywnia instrukcji sql
     */
    public static int writePozDok(UdrStruct dokument, ISqlDbResource dbResource, String nazwaBazyDanych, boolean releaseResource, IEventJournal eventLog) throws UdrException, ESqlDbException {
        // DokId and Kolejnosc stay null when absent; together they decide below whether an insert
        // happens at all.
        Integer dokId = null;
        if (dokument.hasField("DokId")) {
            dokId = dokument.getFieldIntegerValue("DokId");
        }
        Integer kolejnosc = null;
        if (dokument.hasField("Kolejnosc")) {
            kolejnosc = dokument.getFieldIntegerValue("Kolejnosc");
        }
        // Integer fields missing from the record default to 0, while TowId below stays null and is
        // bound as null.
        int nrPozycji = 0;
        if (dokument.hasField("NrPozycji")) {
            nrPozycji = dokument.getFieldIntegerValue("NrPozycji");
        }
        Integer towId = null;
        if (dokument.hasField("TowId")) {
            towId = dokument.getFieldIntegerValue("TowId");
        }
        int typPoz = 0;
        if (dokument.hasField("TypPoz")) {
            typPoz = dokument.getFieldIntegerValue("TypPoz");
        }
        // Each decimal field missing from the record defaults to BigDecimal.ZERO; present values
        // go through TSqlDataTruncation with eventLog, which receives the truncation warnings.
        BigDecimal iloscPlus = BigDecimal.ZERO;
        if (dokument.hasField("IloscPlus")) {
            iloscPlus = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("IloscPlus"), eventLog);
        }
        BigDecimal iloscMinus = BigDecimal.ZERO;
        if (dokument.hasField("IloscMinus")) {
            iloscMinus = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("IloscMinus"), eventLog);
        }
        int poziomCen = 0;
        if (dokument.hasField("PoziomCen")) {
            poziomCen = dokument.getFieldIntegerValue("PoziomCen");
        }
        int metoda = 0;
        if (dokument.hasField("Metoda")) {
            metoda = dokument.getFieldIntegerValue("Metoda");
        }
        BigDecimal cenaDomyslna = BigDecimal.ZERO;
        if (dokument.hasField("CenaDomyslna")) {
            cenaDomyslna = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("CenaDomyslna"), eventLog);
        }
        BigDecimal cenaPrzedRab = BigDecimal.ZERO;
        if (dokument.hasField("CenaPrzedRab")) {
            cenaPrzedRab = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("CenaPrzedRab"), eventLog);
        }
        BigDecimal rabatProc = BigDecimal.ZERO;
        if (dokument.hasField("RabatProc")) {
            // RabatProc is the only field checked with the 10_4 variant; every other decimal uses
            // the 15_4 check.
            rabatProc = TSqlDataTruncation.checkBigDecimal_10_4(dokument.getFieldBigDecimalValue("RabatProc"), eventLog);
        }
        BigDecimal cenaPoRab = BigDecimal.ZERO;
        if (dokument.hasField("CenaPoRab")) {
            cenaPoRab = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("CenaPoRab"), eventLog);
        }
        BigDecimal wartosc = BigDecimal.ZERO;
        if (dokument.hasField("Wartosc")) {
            wartosc = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("Wartosc"), eventLog);
        }
        BigDecimal cenaDet = BigDecimal.ZERO;
        if (dokument.hasField("CenaDet")) {
            cenaDet = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("CenaDet"), eventLog);
        }
        BigDecimal cenaMag = BigDecimal.ZERO;
        if (dokument.hasField("CenaMag")) {
            cenaMag = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("CenaMag"), eventLog);
        }
        int stawka = 0;
        if (dokument.hasField("Stawka")) {
            stawka = dokument.getFieldIntegerValue("Stawka");
        }
        int typTowaru = 0;
        if (dokument.hasField("TypTowaru")) {
            typTowaru = dokument.getFieldIntegerValue("TypTowaru");
        }
        BigDecimal ileWZgrzewce = BigDecimal.ZERO;
        if (dokument.hasField("IleWZgrzewce")) {
            ileWZgrzewce = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("IleWZgrzewce"), eventLog);
        }
        // StawkaDod starts non-null, so in practice the three extra columns depend on whether
        // Netto and Podatek are present and on what getFieldIntegerValue returns for StawkaDod.
        Integer stawkaDod = new Integer(0);
        if (dokument.hasField("StawkaDod")) {
            stawkaDod = dokument.getFieldIntegerValue("StawkaDod");
        }
        // Netto and Podatek default to null rather than zero; leaving either out of the record
        // switches the insert to the shorter column list.
        BigDecimal netto = null;
        if (dokument.hasField("Netto")) {
            netto = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("Netto"), eventLog);
        }
        BigDecimal podatek = null;
        if (dokument.hasField("Podatek")) {
            podatek = TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue("Podatek"), eventLog);
        }
        // Positional indices are assigned by the running counter i, so the order of the add calls
        // must follow the column list of the INSERT text exactly.
        ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<>();
        int i = 1;
        params.add(TSqlDbFactory.createParam(i++, nrPozycji));
        params.add(TSqlDbFactory.createParam(i++, towId));
        params.add(TSqlDbFactory.createParam(i++, typPoz));
        params.add(TSqlDbFactory.createParam(i++, iloscPlus));
        params.add(TSqlDbFactory.createParam(i++, iloscMinus));
        params.add(TSqlDbFactory.createParam(i++, poziomCen));
        params.add(TSqlDbFactory.createParam(i++, metoda));
        params.add(TSqlDbFactory.createParam(i++, cenaDomyslna));
        params.add(TSqlDbFactory.createParam(i++, cenaPrzedRab));
        params.add(TSqlDbFactory.createParam(i++, rabatProc));
        params.add(TSqlDbFactory.createParam(i++, cenaPoRab));
        params.add(TSqlDbFactory.createParam(i++, wartosc));
        params.add(TSqlDbFactory.createParam(i++, cenaDet));
        params.add(TSqlDbFactory.createParam(i++, cenaMag));
        params.add(TSqlDbFactory.createParam(i++, stawka));
        params.add(TSqlDbFactory.createParam(i++, typTowaru));
        params.add(TSqlDbFactory.createParam(i++, ileWZgrzewce));
        // DokId and Kolejnosc take positions 18 and 19 only when present; when either is missing
        // the statement is never executed, so the shifted numbering never reaches the database.
        if (dokId != null) {
            params.add(TSqlDbFactory.createParam(i++, dokId));
        }
        if (kolejnosc != null) {
            params.add(TSqlDbFactory.createParam(i++, kolejnosc));
        }
        // Same condition as the choice of INSERT text below, keeping parameter count and
        // placeholders equal: with all three present there are 22 parameters for 22 placeholders,
        // otherwise 19 for 19.
        if (stawkaDod != null && netto != null && podatek != null) {
            params.add(TSqlDbFactory.createParam(i++, stawkaDod));
            params.add(TSqlDbFactory.createParam(i++, netto));
            params.add(TSqlDbFactory.createParam(i++, podatek));
        }

        // zrealizuj polecenie insert przy pomocy wypełnionych parametrów
        if (dokId != null && kolejnosc != null) {
            // Both INSERT forms list dokid and kolejnosc after the 17 data columns, matching where
            // their parameters were appended.
            String insSQL = "";
            if (stawkaDod != null && netto != null && podatek != null) {
                insSQL = "\n"
                        + "INSERT Into PozDok(nrpozycji,towid,typpoz,iloscplus,iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab,\n"
                        + " rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru,ilewzgrzewce,dokid,kolejnosc,stawkadod,netto,podatek\n"
                        + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n";
            } else {
                insSQL = "\n"
                        + "INSERT Into PozDok(nrpozycji,towid,typpoz,iloscplus,iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab,\n"
                        + " rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru,ilewzgrzewce,dokid,kolejnosc\n"
                        + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n";
            }
            // The result of TSqlDbFactory.write is returned unchanged; nazwaBazyDanych selects the
            // target database as described in the javadoc.
            return TSqlDbFactory.write(dbResource, insSQL, params, nazwaBazyDanych, releaseResource);
        } else {
            // Nothing is written when DokId or Kolejnosc is missing, and -1 tells the caller so.
            return -1;
        }
    }

    /**
     * Aktualizuj w tabeli PozDok pozycje o zadanych towId i dokId.
     *
     * @param dokId identyfikator dokumentu
     * @param towId identyfikator towaru
     * @param dokument rekord z kolumnami do zmiany; pola spoza tabeli PozDok
     * są pomijane
     * @param dbResource element k2 służący do komunikacji z bazą danych
     * @param releaseResource gdy jest równe true to w razie potrzeby
     * niezależny element bazodanowy zwolniony zostanie nawet gdy zdarzy się
     * podczas jej używania błąd inny niż błąd nawiązania połączenia, w
     * przeciwnym razie element niezależny zwolniony zostanie tylko w razie
     * wyjątku ESqlDbConnectionException.
     * @param eventLog dziennik zdarzeń dla ostrzeżeń o obcięciu wartości
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void updatePozDok(int dokId, int towId, UdrStruct dokument, ISqlDbResource dbResource, boolean releaseResource, IEventJournal eventLog)
            throws UdrException, ESqlDbException {

        // The write itself is told never to release the resource; release is handled once in the
        // finally block instead.
        try {
            ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
            // update fills params with one named parameter per field found in dokument and returns
            // the SET clause, so the WHERE parameters must be added after it to the same list.
            String sql = update(dokument, params, eventLog);

            // Matches on dokid and towid, not on kolejnosc, so every position of the document that
            // carries this item is updated together.
            sql += " WHERE dokid = :dokid AND towid = :towid ";
            params.add(TSqlDbNamedFactory.createParam("towid", towId));
            params.add(TSqlDbNamedFactory.createParam("dokid", dokId));
            // Named parameters are matched by name, so the order in which towid and dokid were
            // added does not matter.
            TSqlDbNamedFactory.write(dbResource, sql, params, "", false);
        } finally {
            // Because this sits in finally, with releaseResource true the resource is released
            // after a successful update as well as after an exception.
            if (releaseResource) {
                dbResource.release();
            }
        }
    }

    private static String update(UdrStruct dokument, ArrayList<ISqlDbStatementNamedParam> params, IEventJournal eventLog) throws UdrException {
        // Builds "UPDATE Pozdok SET" followed by one "Name = :Name," pair for each known PozDok
        // field present in dokument; fields the record holds under other names are ignored.
        // Example: a record with only IloscPlus and Wartosc gives " IloscPlus = :IloscPlus,
        // Wartosc = :Wartosc," plus two parameters, and the trailing comma is then blanked.
        String sql;
        sql = "UPDATE Pozdok SET ";

        String par;

        par = "DokId";
        // The column name doubles as the parameter name, so each field name here must be a valid
        // PozDok column and a unique parameter name.
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));

        }
        par = "TowId";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));

        }
        par = "Kolejnosc";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "NrPozycji";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "TypPoz";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "IloscPlus";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            // Decimal fields are checked by TSqlDataTruncation just as in writePozDok, so insert
            // and update apply the same limits and log through the same journal.
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "IloscMinus";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "PoziomCen";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "Metoda";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "CenaDomyslna";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "CenaPrzedRab";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "RabatProc";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_10_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "CenaPoRab";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "Wartosc";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "CenaDet";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "CenaMag";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "Stawka";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "TypTowaru";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "IleWZgrzewce";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "StawkaDod";
        // StawkaDod, Netto and Podatek are set independently here, unlike writePozDok, which
        // writes them only as a group of three.
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, dokument.getFieldIntegerValue(par)));
        }
        par = "Netto";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }
        par = "Podatek";
        if (dokument.hasField(par)) {
            sql = sql + " " + par + " = :" + par + ",";
            params.add(TSqlDbNamedFactory.createParam(par, TSqlDataTruncation.checkBigDecimal_15_4(dokument.getFieldBigDecimalValue(par), eventLog)));
        }

        // ostatni przecinek zastępowany spacją
        if (sql.endsWith(",")) {
            // Replaces the last comma with a space instead of cutting it, keeping the length; the
            // comma is only present when at least one field was appended.
            char charArray[] = sql.toCharArray();
            charArray[charArray.length - 1] = ' ';
            sql = new String(charArray);
        }
        return sql;
    }

    /**
     * Pobierz z tabeli pozdok najwyższą kolejność pozycji dla zadanego dokId.
     *
     * @param dokId identyfikator dokumentu
     * @param dbResource element k2 służący do komunikacji z bazą danych
     * @param releaseResource gdy jest równe true to w razie potrzeby
     * zależny element bazodanowy zwolniony zostanie nawet gdy zdarzy się
     * podczas jej używania błąd inny niż błąd nawiązania połączenia, w
     * przeciwnym razie element zależny zwolniony zostanie tylko w razie
     * wyjątku ESqlDbConnectionException.
     * @return najwyższa kolejność lub 0, gdy dokument nie ma pozycji
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static int readMaxPozDokKolejnosc(int dokId, ISqlDbResource dbResource, boolean releaseResource) throws ESqlDbException, UdrException {

        // The single ? in the MAX query is bound to dokId at position 1.
        ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, dokId));
        // No converter is passed, so the aggregate comes back under its alias k.
        UdrStruct udr = TSqlDbFactory.readStructOrNullWithRowConv(dbResource, "Select max(kolejnosc) as k from pozdok where dokid = ? ",
                params, null, releaseResource); // bez konwertera

        // MAX over no rows yields NULL, which this turns into 0; for positions with kolejnosc 1, 2
        // and 5 the result is 5.
        return udr.getFieldIntegerValue("k") != null ? udr.getFieldIntegerValue("k") : 0;
    }

    /**
     * Usuń wszystkie rekordy z tabeli PozDok dla zadanego dokId.
     *
     * @param dokId identyfikator dokumentu, którego pozycje są usuwane
     * @param dbResource element k2 służący do komunikacji z bazą danych
     * @param releaseResource gdy jest równe true to w razie potrzeby
     * niezależny element bazodanowy zwolniony zostanie nawet gdy zdarzy się
     * podczas jej używania błąd inny niż błąd nawiązania połączenia, w
     * przeciwnym razie element niezależny zwolniony zostanie tylko w razie
     * wyjątku ESqlDbConnectionException.
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void deletePozDok(int dokId, ISqlDbResource dbResource, boolean releaseResource) throws UdrException, ESqlDbException {

        // As in updatePozDok, the delete is told not to release the resource and release happens
        // in finally, so releaseResource true releases it on success and on failure.
        try {

            ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();

            params.add(TSqlDbNamedFactory.createParam("DokId", dokId));

            // Removes every position of the document in one statement; zero matching rows is not
            // treated as an error here.
            TSqlDbNamedFactory.write(dbResource, deletePozDokByDokId(), params, "", false);
        } finally {
            if (releaseResource) {
                dbResource.release();
            }
        }
    }

    /**
     * Lists the 22 PozDok columns with their parameter type and UdrStruct field type, in the same
     * order as mainSelect. A new list is built on each call, so callers may append to it.
     */
    public static List<DbFactory.IFieldDefinition> getPozDokFieldDefinitions() {

        List<DbFactory.IFieldDefinition> fieldDefinitions = new ArrayList<>();

        // Identifiers and codes are INTEGER, while quantities, prices, discounts and amounts are
        // NUMBER mapped to BIGDECIMAL, matching the getFieldIntegerValue and
        // getFieldBigDecimalValue calls used by writePozDok and update.
        fieldDefinitions.add(DbFactory.getFieldDefinition("DokId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("TowId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("Kolejnosc", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("NrPozycji", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("TypPoz", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("IloscPlus", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("IloscMinus", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("PoziomCen", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("Metoda", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("CenaDomyslna", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("CenaPrzedRab", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("RabatProc", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("CenaPoRab", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("Wartosc", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("CenaDet", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("CenaMag", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("Stawka", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("TypTowaru", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("IleWZgrzewce", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("StawkaDod", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.INTEGER));
        fieldDefinitions.add(DbFactory.getFieldDefinition("Netto", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));
        fieldDefinitions.add(DbFactory.getFieldDefinition("Podatek", ISqlDbStatementBaseParam.ParamType.NUMBER, UdrStruct.FieldType.BIGDECIMAL));

        return fieldDefinitions;
    }

    /**
     * Extends the fresh list from getPozDokFieldDefinitions with the CKU column that
     * selectWithCkuByDokid brings in from Towar.
     */
    public static List<DbFactory.IFieldDefinition> getPozDokWithCkuFieldDefinitions() {

        List<DbFactory.IFieldDefinition> fieldDefinitions = getPozDokFieldDefinitions();
        // CKU is declared with a STRING parameter type only, using the two-argument
        // getFieldDefinition.
        fieldDefinitions.add(DbFactory.getFieldDefinition("CKU", ISqlDbStatementBaseParam.ParamType.STRING));
        return fieldDefinitions;
    }

    /**
     * Reads positions together with the Towar Cku value through a converter built from the field
     * definitions rather than through TPozDokUdrRowConverter.
     */
    public static UdrClosableIterator readPozDokWithCku(int dokId, ISqlDbResource resource, boolean releaseResource)
            throws ESqlDbException {
        ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, dokId));

        // The converter is built from the 23 definitions (22 PozDok columns plus CKU); the second
        // argument is null.
        UdrRowConverter converter = DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(getPozDokWithCkuFieldDefinitions(), null);

        // Like readPozDok by dokId, this returns an open cursor that the caller must iterate and
        // close.
        return TSqlDbFactory.readIteratorWithRowConv(resource, selectWithCkuByDokid(), params, converter, releaseResource);
    }

//---------------------------------------------------------------------------
    private static class TPozDokUdrRowConverter implements UdrRowConverter {

        /**
         * Builds the column map from fixed indices 0..21 in mainSelect order rather than from
         * sourceMap, so it fits only queries built on mainSelect.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) {
            // The counter i starts at 0 and rises once per put, so each name gets the index of its
            // column in mainSelect.
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            int i = 0;
            columnMap.put("Dokid", i++, UdrStruct.FieldType.INTEGER);
            columnMap.put("Kolejnosc", i++, UdrStruct.FieldType.INTEGER);
            columnMap.put("NrPozycji", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("TowId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("TypPoz", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("IloscPlus", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("IloscMinus", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("PoziomCen", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("Metoda", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("CenaDomyslna", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("CenaPrzedRab", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("RabatProc", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("CenaPoRab", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("Wartosc", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("CenaDet", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("CenaMag", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("Stawka", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("TypTowaru", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("IleWZgrzewce", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("StawkaDod", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            columnMap.put("Netto", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            columnMap.put("Podatek", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            return columnMap;
        }

        @Override
        public Object[] convertRow(final UdrColumnMap columnMap, Object[] row) throws UdrException {

            // The output row has 22 slots, one per PozDok column, in the same order as the column
            // map.
            Object[] convertedRow = new Object[22];

            // DokId, Kolejnosc and TowId go through toString and TNumbersFactory so that whatever
            // numeric type the driver returns becomes an int; these three columns must be
            // non-null, since toString is called on them.
            convertedRow[0] = TNumbersFactory.createNumber(row[columnMap.get("DokId").getColumnNumber()].toString()).asInt();
            convertedRow[1] = TNumbersFactory.createNumber(row[columnMap.get("Kolejnosc").getColumnNumber()].toString()).asInt();
            // The remaining columns are copied as the driver returned them, with no type
            // conversion.
            convertedRow[2] = row[columnMap.get("NrPozycji").getColumnNumber()];
            convertedRow[3] = TNumbersFactory.createNumber(row[columnMap.get("TowId").getColumnNumber()].toString()).asInt();
            convertedRow[4] = row[columnMap.get("TypPoz").getColumnNumber()];
            convertedRow[5] = row[columnMap.get("IloscPlus").getColumnNumber()];
            convertedRow[6] = row[columnMap.get("IloscMinus").getColumnNumber()];
            convertedRow[7] = row[columnMap.get("PoziomCen").getColumnNumber()];
            convertedRow[8] = row[columnMap.get("Metoda").getColumnNumber()];
            convertedRow[9] = row[columnMap.get("CenaDomyslna").getColumnNumber()];
            convertedRow[10] = row[columnMap.get("CenaPrzedRab").getColumnNumber()];
            convertedRow[11] = row[columnMap.get("RabatProc").getColumnNumber()];
            convertedRow[12] = row[columnMap.get("CenaPoRab").getColumnNumber()];
            convertedRow[13] = row[columnMap.get("Wartosc").getColumnNumber()];
            convertedRow[14] = row[columnMap.get("CenaDet").getColumnNumber()];
            convertedRow[15] = row[columnMap.get("CenaMag").getColumnNumber()];
            convertedRow[16] = row[columnMap.get("Stawka").getColumnNumber()];
            convertedRow[17] = row[columnMap.get("TypTowaru").getColumnNumber()];
            convertedRow[18] = row[columnMap.get("IlewZgrzewce").getColumnNumber()];
            convertedRow[19] = row[columnMap.get("StawkaDod").getColumnNumber()];
            convertedRow[20] = row[columnMap.get("Netto").getColumnNumber()];
            convertedRow[21] = row[columnMap.get("Podatek").getColumnNumber()];

            return convertedRow;
        }
    }
}
