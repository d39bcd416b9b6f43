/*
 * Static data-access helpers for PozDok rows, which are keyed by dokid and kolejnosc. Read methods
 * build SQL text (several from mainSelect, whose extra columns depend on a static flag and a
 * per-call switch), bind positional or named parameters and pass them to TSqlDbFactory or
 * TSqlDbNamedFactory, usually with one of two private row converters that fix the slot order and
 * turn key columns into ints. Writes come as a positional INSERT (writePozDokOld), a
 * struct-to-Pcm72PozDok mapping stored with storeStd (writePozDok), and a partial UPDATE built
 * from the fields the struct holds. updatePozDok and deletePozDok release aDb themselves when
 * aShareDbForCommit is true.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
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
 * Holds only static members; its one piece of state is the flag below, so each call builds its SQL
 * afresh and talks to the database only through the aDb it is given.
 */
public class TPcmPozDok {

    /**
     * Static switch read by mainSelect every time it builds SQL. When true, every mainSelect-based
     * query also returns a pmid column, for every caller in the JVM, until setObslugaPartiiTowaru
     * changes it again.
     */
    private static boolean locIsObslugaPartiiTowaru = false;

    /**
     * The SQL is rebuilt on each read, so a new value affects the next query built, not iterators
     * that are already open.
     */
    public static void setObslugaPartiiTowaru(boolean isObslugaPartiiTowaru) {
        locIsObslugaPartiiTowaru = isObslugaPartiiTowaru;
    }

    /**
     * Column order is fixed: 22 base columns, then pmid if the static flag is on, then
     * tekstPozPowiazaniePozycji if forConnectedPosition, then kod; callers append their own WHERE.
     * Example: flag false and forConnectedPosition true give 22 + 1 + 1 = 24 columns.
     */
    private static String mainSelect(boolean forConnectedPosition) {
        // The trailing comma is needed because at least the kod column always follows these 22
        // columns.
        String sql = " SELECT dokid,kolejnosc,nrpozycji,towid,typpoz,iloscplus, iloscminus,poziomcen,metoda,cenadomyslna,"
                + "cenaprzedrab, rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru, ilewzgrzewce,stawkadod,netto,podatek, ";
        if (locIsObslugaPartiiTowaru) {
            // Correlated subquery that takes the largest pmid among RozPrtMag rows with the same
            // dokid, kolejnosc and towid and znaczenie 0. Because max yields one value (NULL when
            // nothing matches), each position still gives exactly one row.
            sql += " (select max(pmid) from RozPrtMag rpm where rpm.dokid=pozdok.dokid and rpm.kolejnosc=pozdok.kolejnosc and rpm.towid=pozdok.towid and rpm.znaczenie=0)"
                    + " as pmid, ";
        }
        if (forConnectedPosition) {
            // Correlated subquery on TekstPoz for the same dokid and kolejnosc with Znaczenie 5;
            // the value is exposed as tekstPozPowiazaniePozycji.
            sql += " " + " (select tekst from TekstPoz where TekstPoz.dokid=pozdok.dokid and Tekstpoz.Kolejnosc=pozdok.kolejnosc and TekstPoz.Znaczenie="
                    + 5 + ") as tekstPozPowiazaniePozycji, ";
        }
        // kod is the last column and carries no trailing comma, so any new optional column has to
        // be added before this line to keep the list well-formed.
        sql += " (select kod from Towar where Towar.TowId=pozdok.TowId) as kod ";
        return sql + " FROM pozdok";
    }

    /**
     * Positional parameters: 1 is dokid and 2 is kolejnosc, and callers must add them in that
     * order. The tekst column is never included, while pmid still follows the flag.
     */
    private static String selectByDokidAndKolejnosc() {
        return mainSelect(false)
                + " WHERE dokid=? and kolejnosc=?";
    }

    /**
     * Takes one positional parameter (dokid) and returns the rows ordered by Kolejnosc.
     */
    private static String selectByDokid(boolean forConnectedPosition) {
        return mainSelect(forConnectedPosition)
                + " WHERE dokid=? order by Kolejnosc";
    }

    /**
     * Standalone select for readPozDokWithCenaMag. Its ten columns are listed in exactly the order
     * that TPozDokUdrRowConverterSmall maps to slots 0-9. The join to dok adds the typDok filter,
     * so a document whose type is not :typDok yields no rows at all.
     */
    private static String selectPozDokWithCenaMag() {
        return new StringBuilder()
                .append(" SELECT pozdok.dokid, pozdok.kolejnosc, pozdok.towid, pozdok.cenaPorab, pozdok.cenaMag, pozdok.cenaDet, pozdok.metoda, pozdok.PoziomCen, pozdok.Wartosc, pozdok.iloscplus ")
                .append("   from pozdok join dok on (pozdok.dokid=dok.dokid) ")
                .append(" WHERE pozdok.dokid=:dokId AND dok.typDok=:typDok order by pozdok.Kolejnosc").toString();
    }

    /**
     * Named parameters :dokId and :towId. This can match several positions when the same goods
     * appears more than once in one document.
     */
    private static String selectByDokIdAndTowId() {
        return mainSelect(false)
                + " where dokId=:dokId and towId =:towId";
    }

    /**
     * Named parameter :DokId; the statement removes every position of the document in one go.
     */
    private static String deletePozDokByDokId() {
        return "DELETE FROM PozDok WHERE DokId=:DokId";
    }

    /**
     * Czyta tylko jeden POZ DOK o zadanych
     * DokId i KOLEJNOSC
     */
    public static UdrStruct readPozDok(int aDokId, int aKolejnosc, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Binds dokid as parameter 1 and kolejnosc as parameter 2, matching the order of the
        // placeholders in selectByDokidAndKolejnosc.
        ArrayList lParams = TSqlDbFactory.createEmptyParamList();
        lParams.add(TSqlDbFactory.createParam(1, aDokId));
        lParams.add(TSqlDbFactory.createParam(2, aKolejnosc));
        // Returns one struct through the full converter, which lays the row out in its 25 fixed
        // slots.
        return TSqlDbFactory.readStructOrNullWithRowConv(aDb, selectByDokidAndKolejnosc(), lParams, new TPozDokUdrRowConverter(), aShareDbForCommit);
    }

    public static UdrStruct readNrPozycji(int aDokId, int aKolejnosc, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Uses the same two positional parameters as the single-row readPozDok.
        ArrayList lParams = TSqlDbFactory.createEmptyParamList();
        lParams.add(TSqlDbFactory.createParam(1, aDokId));
        lParams.add(TSqlDbFactory.createParam(2, aKolejnosc));
        // Reads only the NrPozycji column. With a null converter the struct keeps the column map
        // the database returns.
        return TSqlDbFactory.readStructOrNullWithRowConv(aDb, " SELECT NrPozycji FROM pozdok WHERE dokid=? and kolejnosc=? ", lParams, null, aShareDbForCommit);
    }

    public static UdrClosableIterator readPozDok(int aDokId, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Iterates all positions of one document in Kolejnosc order, without the tekst column. The
        // UdrClosableIterator goes back to the caller, who closes it.
        ArrayList lParams = TSqlDbFactory.createEmptyParamList();
        lParams.add(TSqlDbFactory.createParam(1, aDokId));
        return TSqlDbFactory.readIteratorWithRowConv(aDb, selectByDokid(false), lParams, new TPozDokUdrRowConverter(), aShareDbForCommit);
    }

    public static UdrClosableIterator readPozDokByTowIdS(int aDokId, ArrayList<Integer> aTowIds, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // The IN list is built as text. Example: aTowIds [5, 7] gives "5,7,", and the substring
        // below drops the final comma to leave "5,7".
        String lInClause = "";
        ArrayList lParams = TSqlDbFactory.createEmptyParamList();
        // Only dokid is bound, as parameter 1; the goods ids become part of the SQL text itself.
        lParams.add(TSqlDbFactory.createParam(1, aDokId));
        for (Integer aTowId : aTowIds) {
            lInClause = lInClause + aTowId + ",";
        }
        // An empty aTowIds leaves lInClause as "", and substring(0, -1) then throws
        // StringIndexOutOfBoundsException before any SQL is sent.
        lInClause = lInClause.substring(0, lInClause.length() - 1);
        // Uses its own column list: the 22 base columns plus kod, with neither pmid nor tekst
        // whatever the flag says. The full converter checks for those two columns before reading
        // them.
        return TSqlDbFactory.readIteratorWithRowConv(aDb, " SELECT dokid,kolejnosc,nrpozycji,towid,typpoz,iloscplus, iloscminus,poziomcen,metoda,cenadomyslna,"
                + "cenaprzedrab, rabatproc,cenaporab, wartosc,cenadet,cenamag,stawka,typtowaru, ilewzgrzewce,stawkadod, netto, podatek, "
                + "(select kod from Towar where Towar.TowId = pozdok.TowId) as kod  "
                + " FROM PozDok "
                + " WHERE dokid = ? "
                + "AND towId IN ( " + lInClause + " )", lParams, new TPozDokUdrRowConverter(), aShareDbForCommit);
    }

    public static UdrClosableIterator readPozDokWithConnectedDocument(int aDokId, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Same as readPozDok(int, ...) except that selectByDokid(true) adds
        // tekstPozPowiazaniePozycji, which the full converter places in slot 24.
        ArrayList lParams = TSqlDbFactory.createEmptyParamList();
        lParams.add(TSqlDbFactory.createParam(1, aDokId));
        return TSqlDbFactory.readIteratorWithRowConv(aDb, selectByDokid(true), lParams, new TPozDokUdrRowConverter(), aShareDbForCommit);
    }

    public static UdrClosableIterator readPozDokWithCenaMag(int aDokId, int aTypDok, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Named parameters dokId and typDok are used here; the rows go through the ten-column
        // converter.
        ArrayList<ISqlDbStatementNamedParam> lParams = TSqlDbNamedFactory.createEmptyParamList();
        lParams.add(TSqlDbNamedFactory.createParam("dokId", aDokId));
        lParams.add(TSqlDbNamedFactory.createParam("typDok", aTypDok));
        return TSqlDbNamedFactory.readIteratorWithRowConv(aDb, selectPozDokWithCenaMag(), lParams, new TPozDokUdrRowConverterSmall(), aShareDbForCommit);
    }

    public static UdrClosableIterator readPozDokForInventoryByDokId(int aDokId, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Groups by (towId, cenaPoRab) and returns SUM(iloscPlus) as Sum for each group, so one
        // goods at two prices gives two rows. Example: rows (tow 3, price 2.00, qty 1), (3, 2.00,
        // 4) and (3, 2.50, 1) give Sum 5 at 2.00 and Sum 1 at 2.50. There is no converter, and
        // false is passed in place of aShareDbForCommit.
        return TSqlDbNamedFactory.readIteratorWithRowConv(aDb,
                "select SUM(iloscPlus) as Sum, towId, cenaPoRab from PozDok where DokId = :dokId group by towId, cenaPoRab",
                TSqlDbNamedFactory.createOneIntParamList("DokId", aDokId), null, false);
    }

    /**
     * Wybiera zapisy pozdok dla zadanego dokumentu
     *
     * @param aDokId id dokumentu
     */
    public static UdrClosableIterator readPozDokByDokId(int aDokId, ISqlDbResource aDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Select * with no converter, so field names and order follow the PozDok table rather than
        // either converter; false is passed in place of aShareDbForCommit.
        return TSqlDbNamedFactory.readIteratorWithRowConv(aDb,
                "Select * from pozDok where dokid = :dokId order by Kolejnosc",
                TSqlDbNamedFactory.createOneIntParamList("dokId", aDokId), null, false);
    }

    public static UdrClosableIterator readPozDokByDokIdAndTowId(int aDokId, int aTowId, ISqlDbResource aSqlDb, boolean aShareDbForCommit)
            throws ESqlDbException {
        // Binds named dokId and towId, and converts through the full converter; the result can
        // hold several rows.
        ArrayList<ISqlDbStatementNamedParam> lParams = TSqlDbNamedFactory.createEmptyParamList();
        lParams.add(TSqlDbNamedFactory.createParam("dokId", aDokId));
        lParams.add(TSqlDbNamedFactory.createParam("towId", aTowId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(aSqlDb, selectByDokIdAndTowId(), lParams, new TPozDokUdrRowConverter(), aShareDbForCommit);
    }

    /**
     * Copies the known fields of aUdrStruct, using defaults where a field is absent, and builds
     * positional parameters in INSERT column order. It returns what TSqlDbFactory.write returns,
     * or -1 without any database call when DokId or Kolejnosc is missing.
     */
    public static int writePozDokOld(UdrStruct aUdrStruct, ISqlDbResource aDb, String logNoOfProcess, boolean aShareDbForCommit, IEventJournal aLogger)
            throws UdrException, ESqlDbException {
        // DokId, Kolejnosc and TowId stay null when absent, unlike the other ints, which default
        // to 0. A null DokId or Kolejnosc later cancels the insert, while a null TowId is bound as
        // it is.
        Integer lDokId = null;
        if (aUdrStruct.hasField("DokId")) {
            lDokId = aUdrStruct.getFieldIntegerValue("DokId");
        }

        Integer lKolejnosc = null;
        if (aUdrStruct.hasField("Kolejnosc")) {
            lKolejnosc = aUdrStruct.getFieldIntegerValue("Kolejnosc");
        }
        int lNrPozycji = 0;
        if (aUdrStruct.hasField("NrPozycji")) {
            lNrPozycji = aUdrStruct.getFieldIntegerValue("NrPozycji");
        }
        Integer lTowId = null;
        if (aUdrStruct.hasField("TowId")) {
            lTowId = aUdrStruct.getFieldIntegerValue("TowId");
        }
        int lTypPoz = 0;
        if (aUdrStruct.hasField("TypPoz")) {
            lTypPoz = aUdrStruct.getFieldIntegerValue("TypPoz");
        }
        BigDecimal lIloscPlus = BigDecimal.ZERO;
        if (aUdrStruct.hasField("IloscPlus")) {
            // Every decimal goes through TSqlDataTruncation's 15,4 check with the logger before it
            // is bound; RabatProc uses the 10,4 variant instead.
            lIloscPlus = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("IloscPlus"), aLogger);
        }
        BigDecimal lIloscMinus = BigDecimal.ZERO;
        if (aUdrStruct.hasField("IloscMinus")) {
            lIloscMinus = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("IloscMinus"), aLogger);
        }
        int lPoziomCen = 0;
        if (aUdrStruct.hasField("PoziomCen")) {
            lPoziomCen = aUdrStruct.getFieldIntegerValue("PoziomCen");
        }
        int lMetoda = 0;
        if (aUdrStruct.hasField("Metoda")) {
            lMetoda = aUdrStruct.getFieldIntegerValue("Metoda");
        }
        BigDecimal lCenaDomyslna = BigDecimal.ZERO;
        if (aUdrStruct.hasField("CenaDomyslna")) {
            lCenaDomyslna = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaDomyslna"), aLogger);
        }
        BigDecimal lCenaPrzedRab = BigDecimal.ZERO;
        if (aUdrStruct.hasField("CenaPrzedRab")) {
            lCenaPrzedRab = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaPrzedRab"), aLogger);
        }
        BigDecimal lRabatProc = BigDecimal.ZERO;
        if (aUdrStruct.hasField("RabatProc")) {
            lRabatProc = TSqlDataTruncation.checkBigDecimal_10_4(aUdrStruct.getFieldBigDecimalValue("RabatProc"), aLogger);
        }
        BigDecimal lCenaPoRab = BigDecimal.ZERO;
        if (aUdrStruct.hasField("CenaPoRab")) {
            lCenaPoRab = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaPoRab"), aLogger);
        }
        BigDecimal lWartosc = BigDecimal.ZERO;
        if (aUdrStruct.hasField("Wartosc")) {
            lWartosc = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("Wartosc"), aLogger);
        }
        BigDecimal lCenaDet = BigDecimal.ZERO;
        if (aUdrStruct.hasField("CenaDet")) {
            lCenaDet = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaDet"), aLogger);
        }
        BigDecimal lCenaMag = BigDecimal.ZERO;
        if (aUdrStruct.hasField("CenaMag")) {
            lCenaMag = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaMag"), aLogger);
        }
        int lStawka = 0;
        if (aUdrStruct.hasField("Stawka")) {
            lStawka = aUdrStruct.getFieldIntegerValue("Stawka");
        }
        int lTypTowaru = 0;
        if (aUdrStruct.hasField("TypTowaru")) {
            lTypTowaru = aUdrStruct.getFieldIntegerValue("TypTowaru");
        }
        BigDecimal lIleWZgrzewce = BigDecimal.ZERO;
        if (aUdrStruct.hasField("IleWZgrzewce")) {
            lIleWZgrzewce = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("IleWZgrzewce"), aLogger);
        }
        // StawkaDod defaults to 0, but Netto and Podatek default to null. The three-way null test
        // below therefore comes down to whether Netto and Podatek were supplied.
        Integer lStawkaDod = new Integer(0);
        if (aUdrStruct.hasField("StawkaDod")) {
            lStawkaDod = aUdrStruct.getFieldIntegerValue("StawkaDod");
        }
        BigDecimal lNetto = null;
        if (aUdrStruct.hasField("Netto")) {
            lNetto = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("Netto"), aLogger);
        }
        BigDecimal lPodatek = null;
        if (aUdrStruct.hasField("Podatek")) {
            lPodatek = TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("Podatek"), aLogger);
        }

        // Parameter indexes are handed out in insertion order, so this list must follow the INSERT
        // column list exactly: the 17 value columns, then dokid and kolejnosc, then optionally
        // stawkadod, netto and podatek.
        ArrayList lParams = new ArrayList<>();
        int lIdxParam = 1;
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lNrPozycji));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lTowId));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lTypPoz));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lIloscPlus));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lIloscMinus));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lPoziomCen));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lMetoda));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lCenaDomyslna));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lCenaPrzedRab));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lRabatProc));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lCenaPoRab));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lWartosc));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lCenaDet));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lCenaMag));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lStawka));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lTypTowaru));
        lParams.add(TSqlDbFactory.createParam(lIdxParam++, lIleWZgrzewce));
        // A null DokId is skipped and the later indexes shift, but the insert below is then not
        // run, so that misaligned list is never sent.
        if (lDokId != null) {
            lParams.add(TSqlDbFactory.createParam(lIdxParam++, lDokId));
        }
        if (lKolejnosc != null) {
            lParams.add(TSqlDbFactory.createParam(lIdxParam++, lKolejnosc));
        }
        // Uses the same condition as the INSERT choice below, so 22 parameters go with the
        // 22-column statement and 19 with the 19-column one.
        if (lStawkaDod != null && lNetto != null && lPodatek != null) {
            lParams.add(TSqlDbFactory.createParam(lIdxParam++, lStawkaDod));
            lParams.add(TSqlDbFactory.createParam(lIdxParam++, lNetto));
            lParams.add(TSqlDbFactory.createParam(lIdxParam++, lPodatek));
        }

        // Both keys are required; otherwise the method falls through to -1.
        if (lDokId != null && lKolejnosc != null) {
            String lInsert = "";
            // Example: a struct with Netto and Podatek, and StawkaDod left at 0, takes the
            // 22-column form. Lacking either Netto or Podatek, it takes the 19-column form and
            // leaves all three columns for the database to fill.
            if (lStawkaDod != null && lNetto != null && lPodatek != null) {
                lInsert =
                        "\nINSERT Into PozDok(nrpozycji,towid,typpoz,iloscplus,iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab,"
                        + "\n rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru,ilewzgrzewce,dokid,kolejnosc,stawkadod,netto,podatek"
                        + "\n) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n"; // 22
            } else {
                lInsert =
                        "\nINSERT Into PozDok(nrpozycji,towid,typpoz,iloscplus,iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab,"
                        + "\n rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru,ilewzgrzewce,dokid,kolejnosc"
                        + "\n) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n"; // 19
            }
            // The statement and the parameter list are passed on together; logNoOfProcess and
            // aShareDbForCommit are forwarded to the write unchanged.
            return TSqlDbFactory.write(aDb, lInsert, lParams, logNoOfProcess, aShareDbForCommit);
        }
        return -1;
    }

    public static Pcm72PozDok writePozDok(UdrStruct aUdrStruct, ISqlDbResource aDb, String logNoOfProcess, boolean aShareDbForCommit, IEventJournal aLogger)
            throws UdrException, ESqlDbException {

        // Defaulting and truncation checks happen here before any database call, so a UdrException
        // from the struct stops the method before anything is stored.
        Pcm72PozDok lDok = oldConstructor(aUdrStruct, aLogger);

        // The object passed to storeStd is the one returned to the caller.
        lDok.storeStd(true, aDb, aShareDbForCommit);
        return lDok;
    }

    /**
     * Builds a Pcm72PozDok with the same defaults as writePozDokOld. Each property is first set to
     * 0 or ZERO and then overwritten only if the struct has that field, so every property is set
     * whether or not it was supplied; Netto and Podatek are the exceptions and default to null.
     */
    public static Pcm72PozDok oldConstructor(UdrStruct aUdrStruct, IEventJournal aLogger)
            throws UdrException {

        Pcm72PozDok aPozDok = new Pcm72PozDok();

        // DokId and Kolejnosc default to 0 here, whereas writePozDokOld keeps them null and skips
        // the insert.
        aPozDok.setDokId(0);
        if (aUdrStruct.hasField("DokId")) {
            aPozDok.setDokId(aUdrStruct.getFieldIntegerValue("DokId"));
        }

        aPozDok.setKolejnosc(0);
        if (aUdrStruct.hasField("Kolejnosc")) {
            aPozDok.setKolejnosc(aUdrStruct.getFieldIntegerValue("Kolejnosc"));
        }

        aPozDok.setNrPozycji(0);
        if (aUdrStruct.hasField("NrPozycji")) {
            aPozDok.setNrPozycji(aUdrStruct.getFieldIntegerValue("NrPozycji"));
        }

        aPozDok.setTowId(0);
        if (aUdrStruct.hasField("TowId")) {
            aPozDok.setTowId(aUdrStruct.getFieldIntegerValue("TowId"));
        }

        aPozDok.setTypPoz(0);
        if (aUdrStruct.hasField("TypPoz")) {
            aPozDok.setTypPoz(aUdrStruct.getFieldIntegerValue("TypPoz"));
        }

        // Decimal fields get the same truncation check as in writePozDokOld and are then wrapped
        // by TNumbersFactory.createNumber.
        aPozDok.setIloscPlus(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("IloscPlus")) {
            aPozDok.setIloscPlus(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("IloscPlus"), aLogger)));
        }

        aPozDok.setIloscMinus(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("IloscMinus")) {
            aPozDok.setIloscMinus(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("IloscMinus"), aLogger)));
        }

        aPozDok.setPoziomCen(0);
        if (aUdrStruct.hasField("PoziomCen")) {
            aPozDok.setPoziomCen(aUdrStruct.getFieldIntegerValue("PoziomCen"));
        }

        aPozDok.setMetoda(0);
        if (aUdrStruct.hasField("Metoda")) {
            aPozDok.setMetoda(aUdrStruct.getFieldIntegerValue("Metoda"));
        }

        aPozDok.setCenaDomyslna(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("CenaDomyslna")) {
            aPozDok.setCenaDomyslna(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaDomyslna"), aLogger)));
        }

        aPozDok.setCenaPrzedRab(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("CenaPrzedRab")) {
            aPozDok.setCenaPrzedRab(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaPrzedRab"), aLogger)));
        }

        // RabatProc is checked against 10,4 rather than 15,4.
        aPozDok.setRabatProc(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("RabatProc")) {
            aPozDok.setRabatProc(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_10_4(aUdrStruct.getFieldBigDecimalValue("RabatProc"), aLogger)));
        }

        aPozDok.setCenaPoRab(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("CenaPoRab")) {
            aPozDok.setCenaPoRab(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaPoRab"), aLogger)));
        }

        aPozDok.setWartosc(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("Wartosc")) {
            aPozDok.setWartosc(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("Wartosc"), aLogger)));
        }

        aPozDok.setCenaDet(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("CenaDet")) {
            aPozDok.setCenaDet(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaDet"), aLogger)));
        }
        aPozDok.setCenaMag(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("CenaMag")) {
            aPozDok.setCenaMag(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("CenaMag"), aLogger)));
        }
        aPozDok.setStawka(0);
        if (aUdrStruct.hasField("Stawka")) {
            aPozDok.setStawka(aUdrStruct.getFieldIntegerValue("Stawka"));
        }
        aPozDok.setTypTowaru(0);
        if (aUdrStruct.hasField("TypTowaru")) {
            aPozDok.setTypTowaru(aUdrStruct.getFieldIntegerValue("TypTowaru"));
        }

        aPozDok.setIleWZgrzewce(TNumbersFactory.ZERO);
        if (aUdrStruct.hasField("IleWZgrzewce")) {
            aPozDok.setIleWZgrzewce(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("IleWZgrzewce"), aLogger)));
        }
        aPozDok.setStawkaDod(0);
        if (aUdrStruct.hasField("StawkaDod")) {
            aPozDok.setStawkaDod(aUdrStruct.getFieldIntegerValue("StawkaDod"));
        }

        // Defaults to null, not ZERO, so a position built without Netto carries no net value;
        // Podatek below is handled the same way.
        aPozDok.setNetto(null);
        if (aUdrStruct.hasField("Netto")) {
            aPozDok.setNetto(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("Netto"), aLogger)));
        }

        aPozDok.setPodatek(null);
        if (aUdrStruct.hasField("Podatek")) {
            aPozDok.setPodatek(
                    TNumbersFactory.createNumber(TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue("Podatek"), aLogger)));
        }

        // The returned object is new and not yet stored; only writePozDok persists it.
        return aPozDok;
    }

    /**
     * Modyfikuje zapisy PozDok o zadanych DokId i TowId; ustawiane sa tylko
     * pola obecne w aUdrStruct.
     *
     * @param aDokId
     * @param aTowId
     * @param aUdrStruct
     * @param aDb
     * @param aShareDbForCommit
     * @param aLogger
     * @throws pl.com.galnolix.udr.UdrException
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void updatePozDok(int aDokId, int aTowId, UdrStruct aUdrStruct, ISqlDbResource aDb, boolean aShareDbForCommit, IEventJournal aLogger)
            throws UdrException, ESqlDbException {
        try {
            // The WHERE uses dokid and towid only, so every position of that goods in the document
            // is updated, not one kolejnosc. Because the parameters are named, the WHERE
            // parameters can be appended after the SET parameters.
            ArrayList<ISqlDbStatementNamedParam> lParams = new ArrayList<ISqlDbStatementNamedParam>();
            // update() needs at least one recognised field in aUdrStruct; with none, the SET list
            // is empty and the statement cannot run.
            String lInsertSql = update(aUdrStruct, lParams, aLogger);
            lInsertSql += " WHERE dokid = :dokid AND towid = :towid ";
            lParams.add(TSqlDbNamedFactory.createParam("towid", aTowId));
            lParams.add(TSqlDbNamedFactory.createParam("dokid", aDokId));
            // The write itself is given false and an empty process tag; releasing the shared
            // resource is left to the finally block.
            TSqlDbNamedFactory.write(aDb, lInsertSql, lParams, "", false);
        } finally {
            // aDb is released on both success and exception whenever aShareDbForCommit is true.
            if (aShareDbForCommit) {
                aDb.release();
            }
        }
    }

    /**
     * Builds a partial UPDATE. For each of 22 known fields present in the struct it appends "
     * Field = :Field," and a named parameter of the same name, in a fixed order, and it ignores
     * all other struct fields. Example: a struct holding TowId and Wartosc gives "UPDATE Pozdok
     * SET  TowId = :TowId, Wartosc = :Wartosc " once the trailing comma is blanked; the caller
     * appends the WHERE.
     */
    private static String update(UdrStruct aUdrStruct, ArrayList<ISqlDbStatementNamedParam> aParams, IEventJournal aLogger)
            throws UdrException {
        String lSql = "UPDATE Pozdok SET ";

        // DokId, TowId and Kolejnosc can be reassigned too, which changes the row's key;
        // updatePozDok still finds the rows by its aDokId and aTowId arguments.
        String lField = "DokId";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "TowId";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "Kolejnosc";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "NrPozycji";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "TypPoz";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "IloscPlus";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            // Decimals get the same 15,4 truncation check as the insert paths.
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "IloscMinus";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "PoziomCen";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "Metoda";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "CenaDomyslna";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "CenaPrzedRab";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "RabatProc";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            // RabatProc gets the 10,4 check here, as it does in the insert paths.
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_10_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "CenaPoRab";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "Wartosc";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "CenaDet";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "CenaMag";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "Stawka";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "TypTowaru";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "IleWZgrzewce";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "StawkaDod";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, aUdrStruct.getFieldIntegerValue(lField)));
        }

        lField = "Netto";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        lField = "Podatek";
        if (aUdrStruct.hasField(lField)) {
            lSql += " " + lField + " = :" + lField + ",";
            aParams.add(TSqlDbNamedFactory.createParam(lField, TSqlDataTruncation.checkBigDecimal_15_4(aUdrStruct.getFieldBigDecimalValue(lField), aLogger)));
        }

        // Replaces the last comma with a space instead of cutting it off, so the appended " WHERE
        // ..." still has a separator. When no field matched, the string ends in "SET " and is
        // returned unchanged.
        if (lSql.endsWith(",")) {
            char[] chars = lSql.toCharArray();
            chars[chars.length - 1] = ' ';
            lSql = new String(chars);
        }
        return lSql;
    }

    public static int readMaxPozDokKolejnosc(int aDokId, ISqlDbResource aSqlDb, boolean aShareDbForCommit)
            throws ESqlDbException, UdrException {
        // An aggregate without GROUP BY always returns one row, so lStruct is read directly. Over
        // a document with no positions, max(kolejnosc) is NULL.
        ArrayList lParams = TSqlDbFactory.createEmptyParamList();
        lParams.add(TSqlDbFactory.createParam(1, aDokId));
        UdrStruct lStruct = TSqlDbFactory.readStructOrNullWithRowConv(aSqlDb,
                "Select max(kolejnosc) as k from pozdok where dokid = ? ", lParams, null, aShareDbForCommit);
        // Turns NULL into 0. Example: kolejnosc values 1, 2 and 5 give 5, and an empty document
        // gives 0.
        return ((lStruct.getFieldIntegerValue("k") != null) ? (lStruct.getFieldIntegerValue("k")) : (0));
    }

    /**
     * Kasuje zapisy pozdok dla dokumentu o zadanym DokId
     *
     * @param aDokId dokid dokumentu
     * @param aSqlDb baza pcm
     * @param aShareDbForCommit flaga do release
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void deletePozDok(int aDokId, ISqlDbResource aSqlDb, boolean aShareDbForCommit)
            throws UdrException, ESqlDbException {
        try {
            // Deletes from PozDok only; rows in other tables that share the dokid, such as
            // TekstPoz and RozPrtMag used in the selects above, are left alone.
            ArrayList<ISqlDbStatementNamedParam> lParams = new ArrayList<ISqlDbStatementNamedParam>();
            lParams.add(TSqlDbNamedFactory.createParam("DokId", aDokId));
            // The write gets false, and releasing aSqlDb happens in the finally block, on failure
            // as well.
            TSqlDbNamedFactory.write(aSqlDb, deletePozDokByDokId(), lParams, "", false);
        } finally {
            if (aShareDbForCommit) {
                aSqlDb.release();
            }
        }
    }

    /**
     * Converter for selectPozDokWithCenaMag. It publishes a fixed ten-slot map whose indexes equal
     * that select's column order.
     */
    private static class TPozDokUdrRowConverterSmall implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMapFromDB) {
            UdrColumnMap lColumnMap = UdrFactory.createColumnMap();
            lColumnMap.put("dokid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("kolejnosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("towid", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("cenaPorab", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("cenaMag", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("cenaDet", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("metoda", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("poziomCen", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("wartosc", new TUdrColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("iloscPlus", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
            return lColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            // Slots 0-2 are parsed from their string form into int through TNumbersFactory, so any
            // numeric type the driver returns becomes an Integer; a null key column would throw on
            // toString. Slots 3-9 are copied exactly as the driver returned them.
            Object[] lConvertedRow = new Object[10];
            lConvertedRow[0] = TNumbersFactory.createNumber(aRow[aColumnMap.get("DokId").getColumnNumber()].toString()).asInt();
            lConvertedRow[1] = TNumbersFactory.createNumber(aRow[aColumnMap.get("Kolejnosc").getColumnNumber()].toString()).asInt();
            lConvertedRow[2] = TNumbersFactory.createNumber(aRow[aColumnMap.get("TowId").getColumnNumber()].toString()).asInt();
            lConvertedRow[3] = aRow[aColumnMap.get("CenaPoRab").getColumnNumber()];
            lConvertedRow[4] = aRow[aColumnMap.get("CenaMag").getColumnNumber()];
            lConvertedRow[5] = aRow[aColumnMap.get("CenaDet").getColumnNumber()];
            lConvertedRow[6] = aRow[aColumnMap.get("Metoda").getColumnNumber()];
            lConvertedRow[7] = aRow[aColumnMap.get("poziomCen").getColumnNumber()];
            lConvertedRow[8] = aRow[aColumnMap.get("Wartosc").getColumnNumber()];
            lConvertedRow[9] = aRow[aColumnMap.get("IloscPlus").getColumnNumber()];
            return lConvertedRow;
        }
    }

    /**
     * Full converter used by the mainSelect-based queries and by readPozDokByTowIdS. It publishes
     * 25 slots: the 22 base columns, then Pmid, Kod and TekstPozPowiazaniePozycji.
     */
    private static class TPozDokUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMapFromDB) {
            UdrColumnMap lColumnMap = UdrFactory.createColumnMap();
            // i advances once per put, so each field's slot is its place in this list. Inserting a
            // field in the middle shifts every later slot, and the fixed indexes in convertRow
            // must move with it.
            int i = 0;
            lColumnMap.put("Dokid", i++, UdrStruct.FieldType.INTEGER);
            lColumnMap.put("Kolejnosc", i++, UdrStruct.FieldType.INTEGER);
            lColumnMap.put("NrPozycji", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("TowId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("TypPoz", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("IloscPlus", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("IloscMinus", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("PoziomCen", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("Metoda", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("CenaDomyslna", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("CenaPrzedRab", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("RabatProc", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("CenaPoRab", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("Wartosc", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("CenaDet", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("CenaMag", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("Stawka", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("TypTowaru", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("IleWZgrzewce", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("StawkaDod", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("Netto", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("Podatek", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
            lColumnMap.put("Pmid", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            lColumnMap.put("Kod", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
            lColumnMap.put("TekstPozPowiazaniePozycji", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
            return lColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            // Fixed 25-slot array whose indexes match the map built above. DokId, Kolejnosc and
            // TowId are normalised to int, and every other value passes through unchanged.
            Object[] lConvertedRow = new Object[25];
            lConvertedRow[0] = TNumbersFactory.createNumber(aRow[aColumnMap.get("DokId").getColumnNumber()].toString()).asInt();
            lConvertedRow[1] = TNumbersFactory.createNumber(aRow[aColumnMap.get("Kolejnosc").getColumnNumber()].toString()).asInt();
            lConvertedRow[2] = aRow[aColumnMap.get("NrPozycji").getColumnNumber()];
            lConvertedRow[3] = TNumbersFactory.createNumber(aRow[aColumnMap.get("TowId").getColumnNumber()].toString()).asInt();
            lConvertedRow[4] = aRow[aColumnMap.get("TypPoz").getColumnNumber()];
            lConvertedRow[5] = aRow[aColumnMap.get("IloscPlus").getColumnNumber()];
            lConvertedRow[6] = aRow[aColumnMap.get("IloscMinus").getColumnNumber()];
            lConvertedRow[7] = aRow[aColumnMap.get("PoziomCen").getColumnNumber()];
            lConvertedRow[8] = aRow[aColumnMap.get("Metoda").getColumnNumber()];
            lConvertedRow[9] = aRow[aColumnMap.get("CenaDomyslna").getColumnNumber()];
            lConvertedRow[10] = aRow[aColumnMap.get("CenaPrzedRab").getColumnNumber()];
            lConvertedRow[11] = aRow[aColumnMap.get("RabatProc").getColumnNumber()];
            lConvertedRow[12] = aRow[aColumnMap.get("CenaPoRab").getColumnNumber()];
            lConvertedRow[13] = aRow[aColumnMap.get("Wartosc").getColumnNumber()];
            lConvertedRow[14] = aRow[aColumnMap.get("CenaDet").getColumnNumber()];
            lConvertedRow[15] = aRow[aColumnMap.get("CenaMag").getColumnNumber()];
            lConvertedRow[16] = aRow[aColumnMap.get("Stawka").getColumnNumber()];
            lConvertedRow[17] = aRow[aColumnMap.get("TypTowaru").getColumnNumber()];
            lConvertedRow[18] = aRow[aColumnMap.get("IlewZgrzewce").getColumnNumber()];
            lConvertedRow[19] = aRow[aColumnMap.get("StawkaDod").getColumnNumber()];
            lConvertedRow[20] = aRow[aColumnMap.get("Netto").getColumnNumber()];
            lConvertedRow[21] = aRow[aColumnMap.get("Podatek").getColumnNumber()];
            // Slot 22 stays null unless a PmId column exists and holds a value. Queries built with
            // the flag off, and readPozDokByTowIdS, have no pmid column.
            lConvertedRow[22] = null;
            if (aColumnMap.get("PmId") != null && aRow[aColumnMap.get("PmId").getColumnNumber()] != null) {
                lConvertedRow[22] = TNumbersFactory.createNumber(aRow[aColumnMap.get("PmId").getColumnNumber()].toString()).asInt();
            }
            // kod is read without a presence check; every query that uses this converter selects
            // it.
            lConvertedRow[23] = aRow[aColumnMap.get("kod").getColumnNumber()];
            // Slot 24 stays null unless the column map holds TekstPozPowiazaniePozycji; among the
            // selects here, only selectByDokid(true) includes that column.
            lConvertedRow[24] = null;
            if (aColumnMap.get("TekstPozPowiazaniePozycji") != null) {
                lConvertedRow[24] = aRow[aColumnMap.get("TekstPozPowiazaniePozycji").getColumnNumber()];
            }
            return lConvertedRow;
        }
    }
}
