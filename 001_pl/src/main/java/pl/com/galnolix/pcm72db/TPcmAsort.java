/*
 * Reads, writes and deletes assortment rows in the Asort table, along with their links in
 * Przydzial and Zasob. Every statement runs through positional TSqlDbFactory calls or named
 * TSqlDbNamedFactory calls over a caller-supplied ISqlDbResource. Single-statement methods pass
 * their releaseSqlDbRes flag straight to the factory. Methods that run several statements use
 * release off for each step and release the resource once in a finally block. Readers of
 * asid,nazwa rows pass them through the private TAsortUdrRowConverter, which builds seven-column
 * rows whose flags come from markers in the name; its printer variant also queries Przydzial per
 * row through the same resource.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa zawiera funkcjonalność bazy danych dla asortymentów.
 *
 */
public class TPcmAsort {

    /**
     * Always runs with release off and no row converter, so the caller keeps the resource and gets
     * the raw struct with the maxid column; on an empty table MAX yields a NULL value in that
     * single row.
     */
    public static UdrStruct readMaxAsortId(ISqlDbResource sqlDbRes) throws UdrException, ESqlDbException {
        String sqlQuery = " SELECT MAX(asid) maxid FROM Asort ";
        ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
        return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbRes, sqlQuery, sqlParamList, null, false);
    }

    /**
     * An aggregate COUNT without GROUP BY always returns exactly one row, so the struct read here
     * is present and its ile field holds the row count, 0 for an empty table.
     */
    public static int countAsort(ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws UdrException, ESqlDbException {
        String sqlQuery = " SELECT COUNT(asid) ile FROM Asort ";
        ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
        return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbRes, sqlQuery, sqlParamList, null, releaseSqlDbRes).getFieldIntegerValue("ile");
    }

    /**
     * The asid value is bound as positional parameter 1 to the single question mark; the result is
     * one converted struct, or null when no row has that id.
     */
    public static UdrStruct readAsortById(Integer asid, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        String sqlQuery = "SELECT asid,nazwa FROM Asort WHERE asid=?";
        ArrayList paramList = TSqlDbFactory.createEmptyParamList();
        paramList.add(TSqlDbFactory.createParam(1, asid));
        UdrRowConverter rowConv = new TAsortUdrRowConverter();
        return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbRes, sqlQuery, paramList, rowConv, releaseSqlDbRes);
    }

    /**
     * Uses the named-parameter factory because the query has :nazwa; names are not unique, so the
     * rows come back as an iterator rather than a single struct.
     */
    public static UdrClosableIterator readAsortByName(String nazwa, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        String sqlQuery = "SELECT asid,nazwa FROM Asort WHERE nazwa=:nazwa";
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
        UdrRowConverter rowConv = new TAsortUdrRowConverter();
        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbRes, sqlQuery, paramList, rowConv, releaseSqlDbRes);
    }

    /**
     * Odczyt listy wszystkich asortymentow.
     * 
     * @param sqlDbRes
     * @param releaseSqlDbRes
     * @return 
     * @throws ESqlDbException 
     */
    public static UdrClosableIterator readAsortAll(ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        // Rows are ordered by asid; the plain converter leaves the CzyPrzydzial column true for
        // every row because no Przydzial lookup is made.
        String sqlQuery = "Select asid,nazwa From Asort order by asid";
        ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = new TAsortUdrRowConverter();
        return TSqlDbFactory.readIteratorWithRowConv(sqlDbRes, sqlQuery, sqlParamList, rowConv, releaseSqlDbRes);
    }

    /**
     * Odczyt iteratora asortow ktore zmienily sie od podanej daty
     * @param od_daty
     * @return 
     */
    public static UdrClosableIterator readChangedAsortByZmianaTable(IDateTime od_daty, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        // Set just before an iterator is requested, so the finally block can tell whether release
        // is left to the factory or must be done here.
        boolean oddanoIterator = false;
        try {
            // Dates after 2000-01-01 take the change-log path; earlier or equal dates return every
            // row. If building the boundary date throws EInvalidDateTimeException, the catch below
            // returns null.
            if (od_daty.compareTo(TDateTimeFactory.createDateTime(2000, 1, 1)) > 0) {
                // Odczyt iteratora asortow ktory zawiera tylko zmienione od podanej daty
                UdrClosableIterator zmiana = TPcmZmiana.odczytZmiana(7, od_daty, sqlDbRes, false);
                List zmienioneId = new ArrayList();
                try {
                    while (zmiana.next()) {
                        Integer id = zmiana.getCurrentValue().getFieldIntegerValue("TabId");
                        // binarySearch needs a sorted list, so the list is re-sorted after each
                        // insert; this keeps ids ascending and unique. Example: TabId values 5, 3,
                        // 5 give [5], then [3,5], and the second 5 is skipped.
                        if (Collections.binarySearch(zmienioneId, id) < 0) {
                            zmienioneId.add(id);
                            Collections.sort(zmienioneId);
                        }
                    }
                } catch (UdrException e) {
                    e.printStackTrace();
                    // The UdrException from iterating the change log is wrapped so callers only
                    // need to handle ESqlDbException.
                    throw new ESqlDbException("Błąd przy odczycie danych o zmienionych asortymentach z tabeli monitoringu", e);
                }
                // The ids are Integers from the change log, joined into the IN list by text; for
                // ids [3,5] the final query is SELECT asid,nazwa FROM Asort WHERE AsId IN (3,5)
                // ORDER BY asid.
                String sqlQuery = "SELECT asid,nazwa FROM Asort WHERE AsId IN (";
                for (int i = 0; i < zmienioneId.size(); i++) {
                    sqlQuery += zmienioneId.get(i) + ",";
                }
                // With no ids, this cut removes the opening parenthesis instead, but that text is
                // never executed because the size check below then returns null.
                sqlQuery = sqlQuery.substring(0, sqlQuery.length() - 1); // usuwamy ostatni przecinek
                sqlQuery += ")";
                sqlQuery += " ORDER BY asid";
                // An empty change set returns null rather than an empty iterator, so callers must
                // check for null before iterating.
                if (zmienioneId.size() > 0) {
                    UdrRowConverter rowConv = new TAsortUdrRowConverter();
                    oddanoIterator = true;
                    return TSqlDbFactory.readIteratorWithRowConv(sqlDbRes, sqlQuery, TSqlDbFactory.createEmptyParamList(), rowConv, releaseSqlDbRes);
                } else {
                    return null;
                }
            } else {
                // data nie pozniejsza niz 2000-01-01, wiec odczytujemy wszystkie asortymenty bez porownywania zmian
                String sqlQuery = "SELECT asid,nazwa FROM Asort ORDER BY asid";
                UdrRowConverter rowConv = new TAsortUdrRowConverter();
                oddanoIterator = true;
                return TSqlDbFactory.readIteratorWithRowConv(sqlDbRes, sqlQuery, TSqlDbFactory.createEmptyParamList(), rowConv, releaseSqlDbRes);
            }
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
            // The resource is still released in finally when the flag is set, since no iterator
            // was handed out.
            return null;
        } finally {
            // When releaseSqlDbRes is true and no iterator was handed out, the resource is released
            // here; otherwise readIteratorWithRowConv releases it through the same flag.
            if (releaseSqlDbRes && !oddanoIterator) {
                sqlDbRes.release();
            }
        }
    }

    /**
     * Same query as readAsortAll, but the two-argument converter runs sprawdzPrzydzial for each
     * row on sqlDbRes, so CzyPrzydzial reflects whether that asid is assigned to kasaid.
     */
    public static UdrClosableIterator readAsortAllForPrinter(int kasaid, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        String sqlQuery = "Select asid,nazwa From Asort order by asid";
        ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
        UdrRowConverter rowConv = new TAsortUdrRowConverter(kasaid, sqlDbRes);
        return TSqlDbFactory.readIteratorWithRowConv(sqlDbRes, sqlQuery, sqlParamList, rowConv, releaseSqlDbRes);
    }

    public static UdrClosableIterator readAsortForPrinter(int kasaid, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        // The subquery limits the rows to assortments that have a Przydzial row for the given
        // kasaid; the plain converter is used, so CzyPrzydzial stays true for every row.
        String sqlQuery = "Select asid,nazwa From Asort where asid in (Select asid from przydzial where kasaid = ?)";
        ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
        sqlParamList.add(TSqlDbFactory.createParam(1, kasaid));
        UdrRowConverter rowConv = new TAsortUdrRowConverter();
        return TSqlDbFactory.readIteratorWithRowConv(sqlDbRes, sqlQuery, sqlParamList, rowConv, releaseSqlDbRes);
    }

    /**
     * Returns true when at least one Przydzial row matches both ids. The read itself never
     * releases; release happens only in finally, so the resource is freed even if the read throws.
     */
    public static boolean sprawdzPrzydzial(int asid, int kasaid, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        String sqlQuery = "SELECT * FROM Przydzial WHERE Kasaid = ? AND asid = ?";
        ArrayList sqlParamList = TSqlDbFactory.createEmptyParamList();
        // Parameter 1 binds Kasaid and parameter 2 binds asid, matching the order of the
        // placeholders in the WHERE clause.
        sqlParamList.add(TSqlDbFactory.createParam(1, kasaid));
        sqlParamList.add(TSqlDbFactory.createParam(2, asid));
        try {
            UdrStruct przydzial = TSqlDbFactory.readStructOrNullWithRowConv(sqlDbRes, sqlQuery, sqlParamList, null, false);
            return przydzial != null;
        } finally {
            if (releaseSqlDbRes) {
                sqlDbRes.release();
            }
        }
    }

    /**
     * A null asid selects an insert with one placeholder, otherwise an update with Nazwa first and
     * Asid second; writeAsort adds its parameters in that same order.
     */
    private static String saveOrUpdateAsort(Integer asid) {
        String sql = "";
        if (asid == null) {
            sql = "\n"
                    + "Insert Into Asort(Nazwa) Values(?) \n";
        } else {
            sql = "Update Asort set Nazwa=? Where Asid=?";
        }
        return sql;
    }

    static int writeAsort(UdrStruct udrStruct, String sessionName, IUdrIdFactory udrIdFact, ISqlDbResource sqlDbRes, String exceptionMessage, boolean releaseSqlDbRes) throws UdrException, ESqlDbException {
        Integer asid = null;
        // A missing Asid field leaves asid null, which turns the write into an insert; a missing
        // Nazwa field writes an empty string.
        if (udrStruct.hasField("Asid")) {
            asid = udrStruct.getFieldIntegerValue("Asid");
        }
        String nazwa = "";
        if (udrStruct.hasField("Nazwa")) {
            nazwa = udrStruct.getFieldStringValue("Nazwa");
        }
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        int paramId = 1;
        // Parameter numbering starts at 1 for Nazwa, and Asid gets 2 only on update, matching the
        // placeholders from saveOrUpdateAsort.
        params.add(TSqlDbFactory.createParam(paramId++, nazwa));
        if (asid != null) {
            params.add(TSqlDbFactory.createParam(paramId++, asid));
        }
        String sql = TPcmAsort.saveOrUpdateAsort(asid);

        // The value returned is whatever the factory write reports for this statement, passed
        // through unchanged.
        int returnedId = TSqlDbFactory.write(sqlDbRes, sql, params, exceptionMessage, releaseSqlDbRes);
        return returnedId;
    }

    /**
     * Uses named placeholders, so the order in which writeAsortyment adds parameters does not need
     * to match the column order.
     */
    private static String saveAsortyment(boolean czyUpdate) {
        String sql;
        if (czyUpdate) {
            //Update
            sql = "UPDATE Asort SET Nazwa=:Nazwa, Marza=:Marza, OpcjaMarzy=:OpcjaMarzy, HurtRabat=:HurtRabat, "
                    + "OpcjaRabatu=:OpcjaRabatu, NocNarzut=:NocNarzut, OpcjaNarzutu=:OpcjaNarzutu "
                    + "WHERE AsId=:AsId";
        } else {
            //Insert
            sql = "INSERT INTO Asort(Nazwa,Marza,OpcjaMarzy,HurtRabat,OpcjaRabatu,NocNarzut,OpcjaNarzutu) "
                    + "VALUES(:Nazwa,:Marza,:OpcjaMarzy,:HurtRabat,:OpcjaRabatu,:NocNarzut,:OpcjaNarzutu)";
        }
        return sql;
    }

    /**
     * Zapisuje asortyment z całymi ustawieniami.
     * @param udrStruct
     * @param sqlDbRes
     * @param exceptionMessage
     * @param releaseSqlDbRes
     * @return
     * @throws UdrException
     * @throws ESqlDbException 
     */
    public static int writeAsortyment(UdrStruct udrStruct, ISqlDbResource sqlDbRes, String exceptionMessage, boolean releaseSqlDbRes) throws UdrException, ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        boolean czyUpdate = false;
        // The presence of the AsId field alone chooses update over insert; all seven value fields
        // are then read unconditionally for either statement.
        if (udrStruct.hasField("AsId")) {
            params.add(TSqlDbNamedFactory.createParam("AsId", udrStruct.getFieldIntegerValue("AsId")));
            czyUpdate = true;
        }
        params.add(TSqlDbNamedFactory.createParam("Nazwa", udrStruct.getFieldStringValue("Nazwa")));
        params.add(TSqlDbNamedFactory.createParam("Marza", udrStruct.getFieldBigDecimalValue("Marza")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaMarzy", udrStruct.getFieldIntegerValue("OpcjaMarzy")));
        params.add(TSqlDbNamedFactory.createParam("HurtRabat", udrStruct.getFieldBigDecimalValue("HurtRabat")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaRabatu", udrStruct.getFieldIntegerValue("OpcjaRabatu")));
        params.add(TSqlDbNamedFactory.createParam("NocNarzut", udrStruct.getFieldBigDecimalValue("NocNarzut")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaNarzutu", udrStruct.getFieldIntegerValue("OpcjaNarzutu")));
        String sql = saveAsortyment(czyUpdate);
        if (!czyUpdate) {
            // For an insert, the factory result is returned with the caller's error message.
            return TSqlDbNamedFactory.write(sqlDbRes, sql, params, exceptionMessage, releaseSqlDbRes);
        } else {
            // For an update, an empty error message is passed, the write result is discarded and
            // the id already in the struct is returned.
            TSqlDbNamedFactory.write(sqlDbRes, sql, params, "", releaseSqlDbRes);
            return udrStruct.getFieldIntegerValue("AsId");
        }

    }

    /**
     * Runs three deletes, each with release off, and releases once in finally so the resource is
     * freed even if a delete throws. The order is Przydzial assignments, then the Asort row, then
     * its tree links in Zasob.
     */
    public static void deleteAsort(Integer AsId, ISqlDbResource sqlDbRes, boolean releaseSqlDbRes) throws ESqlDbException {
        try {
            ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
            sqlParamList.add(TSqlDbNamedFactory.createParam("AsId", AsId));
            String sqlSelect = "DELETE FROM Przydzial WHERE AsId=:AsId";
            // Every statement gets a freshly created parameter list holding only the names its SQL
            // uses.
            TSqlDbNamedFactory.write(sqlDbRes, sqlSelect, sqlParamList, "", false);

            sqlSelect = "DELETE FROM Asort WHERE AsId=:AsId";
            sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
            sqlParamList.add(TSqlDbNamedFactory.createParam("AsId", AsId));
            TSqlDbNamedFactory.write(sqlDbRes, sqlSelect, sqlParamList, "", false);

            // Zasob TREE_PARENT rows of table 1052 that match either by Id or by Sciezka are removed. Sciezka holds the
            // parent id as text, as written by writeOrUpdateAsort, so the deleted assortment's
            // children links go too.
            sqlSelect = "DELETE FROM Zasob WHERE Tabela = :tabela AND Typ = :typ AND (Id = :idDziecka OR Sciezka = :sciezka)";
            sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
            sqlParamList.add(TSqlDbNamedFactory.createParam("tabela", 1052));
            sqlParamList.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
            sqlParamList.add(TSqlDbNamedFactory.createParam("idDziecka", AsId.intValue()));
            sqlParamList.add(TSqlDbNamedFactory.createParam("sciezka", AsId.toString()));
            TSqlDbNamedFactory.write(sqlDbRes, sqlSelect, sqlParamList, "", false);
        } finally {
            if (releaseSqlDbRes) {
                sqlDbRes.release();
            }
        }
    }

    /**
     * Zapisuje nowy lub aktualizuje istniejacy asortyment wraz z przypisaniem podasortymentow.
     * @param asortyment
     * @param sqlDbRes
     * @param exceptionMessage
     * @param releaseSqlDbRes
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int writeOrUpdateAsort(UdrStruct asortyment, ISqlDbResource sqlDbRes, String exceptionMessage, boolean releaseSqlDbRes) throws UdrException, ESqlDbException {
        // Both branches end with asid holding the assortment id, which the Podasortymenty step
        // below uses as the parent key; all writes run with release off until the finally block.
        try {
            int asid = -1;
            String sqlSelect = "";
            ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
            if (asortyment.hasField("AsId")) {
                // Only fields present in the struct are added to the SET list, each followed by a
                // comma. Example: AsId=4, Nazwa and Marza give UPDATE Asort SET Nazwa = :nazwa,
                // Marza = :marza WHERE AsId = :asId.
                sqlSelect = "UPDATE Asort SET";
                if (asortyment.hasField("Nazwa")) {
                    sqlSelect += " Nazwa = :nazwa,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nazwa", asortyment.getFieldStringValue("Nazwa")));
                }
                if (asortyment.hasField("Marza")) {
                    sqlSelect += " Marza = :marza,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("marza", asortyment.getFieldBigDecimalValue("Marza")));
                }
                if (asortyment.hasField("OpcjaMarzy")) {
                    sqlSelect += " OpcjaMarzy = :opcjaMarzy,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("opcjaMarzy", asortyment.getFieldIntegerValue("OpcjaMarzy")));
                }
                if (asortyment.hasField("HurtRabat")) {
                    sqlSelect += " HurtRabat = :hurtRabat,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("hurtRabat", asortyment.getFieldBigDecimalValue("HurtRabat")));
                }
                if (asortyment.hasField("OpcjaRabatu")) {
                    sqlSelect += " OpcjaRabatu = :opcjaRabatu,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("opcjaRabatu", asortyment.getFieldIntegerValue("OpcjaRabatu")));
                }
                if (asortyment.hasField("NocNarzut")) {
                    sqlSelect += " NocNarzut = :nocNarzut,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("nocNarzut", asortyment.getFieldBigDecimalValue("NocNarzut")));
                }
                if (asortyment.hasField("OpcjaNarzutu")) {
                    sqlSelect += " OpcjaNarzutu = :opcjaNarzutu,";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", asortyment.getFieldIntegerValue("OpcjaNarzutu")));
                }
                // If no value field is present the text never ends with a comma, so no update is
                // run, but asid is still taken from the struct.
                if (sqlSelect.endsWith(",")) {
                    sqlSelect = sqlSelect.substring(0, sqlSelect.length() - 1);
                    sqlSelect += " WHERE AsId = :asId";
                    sqlParamList.add(TSqlDbNamedFactory.createParam("asId", asortyment.getFieldIntegerValue("AsId")));
                    TSqlDbNamedFactory.write(sqlDbRes, sqlSelect, sqlParamList, "", false);
                }
                asid = asortyment.getFieldIntegerValue("AsId");
            } else {
                // An insert always writes all seven columns, and its factory result becomes asid,
                // the parent key for the children below.
                sqlSelect = "INSERT INTO Asort(Nazwa, Marza, OpcjaMarzy, HurtRabat, OpcjaRabatu, NocNarzut, OpcjaNarzutu) "
                        + "VALUES (:nazwa, :marza, :opcjaMarzy, :hurtRabat, :opcjaRabatu, :nocNarzut, :opcjaNarzutu)";
                sqlParamList.add(TSqlDbNamedFactory.createParam("nazwa", asortyment.getFieldStringValue("Nazwa")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("marza", asortyment.getFieldBigDecimalValue("Marza")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("opcjaMarzy", asortyment.getFieldIntegerValue("OpcjaMarzy")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("hurtRabat", asortyment.getFieldBigDecimalValue("HurtRabat")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("opcjaRabatu", asortyment.getFieldIntegerValue("OpcjaRabatu")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("nocNarzut", asortyment.getFieldBigDecimalValue("NocNarzut")));
                sqlParamList.add(TSqlDbNamedFactory.createParam("opcjaNarzutu", asortyment.getFieldIntegerValue("OpcjaNarzutu")));
                asid = TSqlDbNamedFactory.write(sqlDbRes, sqlSelect, sqlParamList, exceptionMessage, false);
            }
            // The Podasortymenty step runs only when that field exists; a present but empty table
            // still clears every existing child link of this parent.
            if (asortyment.hasField("Podasortymenty")) {
                // First removes the parent's old child rows, which are matched by Sciezka holding
                // the parent id as text, for example "10" for asid 10.
                sqlSelect = "DELETE FROM Zasob WHERE Tabela = :tabela AND Typ = :typ AND Sciezka = :sciezka";
                sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
                sqlParamList.add(TSqlDbNamedFactory.createParam("tabela", 1052));
                sqlParamList.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
                sqlParamList.add(TSqlDbNamedFactory.createParam("sciezka", "" + asid));
                TSqlDbNamedFactory.write(sqlDbRes, sqlSelect, sqlParamList, "", false);
                String sqlDelete = "DELETE FROM Zasob WHERE Tabela = :tabela AND Id = :idDziecka AND Typ = :typ";
                String sqlInsert = "INSERT INTO Zasob(Tabela, Id, Typ, Sciezka) VALUES(:tabela, :idDziecka, :typ, :idRodzica)";
                UdrTable podAsortymenty = asortyment.getFieldTableValue("Podasortymenty");
                // Children without an AsId field, or with a null AsId, are skipped.
                for (int i = 0; i < podAsortymenty.getCount(); i++) {
                    UdrStruct struct = (UdrStruct) podAsortymenty.getValue(i);
                    if (struct.hasField("AsId") && struct.getFieldIntegerValue("AsId") != null) {
                        sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
                        sqlParamList.add(TSqlDbNamedFactory.createParam("tabela", 1052));
                        sqlParamList.add(TSqlDbNamedFactory.createParam("idDziecka", struct.getFieldIntegerValue("AsId")));
                        sqlParamList.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
                        // Deletes any TREE_PARENT row for this child, including one linking it to
                        // another parent, before inserting the new link. Example: parent 10 with
                        // children 3 and 4 ends with exactly one row each, (1052, 3, TREE_PARENT,
                        // "10") and (1052, 4, TREE_PARENT, "10").
                        TSqlDbNamedFactory.write(sqlDbRes, sqlDelete, sqlParamList, "", false);
                        sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
                        sqlParamList.add(TSqlDbNamedFactory.createParam("tabela", 1052));
                        sqlParamList.add(TSqlDbNamedFactory.createParam("idDziecka", struct.getFieldIntegerValue("AsId")));
                        sqlParamList.add(TSqlDbNamedFactory.createParam("typ", "TREE_PARENT"));
                        sqlParamList.add(TSqlDbNamedFactory.createParam("idRodzica", "" + asid));
                        TSqlDbNamedFactory.write(sqlDbRes, sqlInsert, sqlParamList, "", false);
                    }
                }
            }
            return asid;
        } finally {
            if (releaseSqlDbRes) {
                sqlDbRes.release();
            }
        }
    }

    /**
     * Maps each two-column asid,nazwa row to seven values. The no-argument form keeps
     * readPrzydzial false, while the two-argument form enables a Przydzial lookup per row with the
     * given kasaid and resource.
     */
    private static class TAsortUdrRowConverter implements UdrRowConverter {

        private Integer kasaid = null;
        private boolean readPrzydzial = false;
        private ISqlDbResource dbRes = null;

        TAsortUdrRowConverter() {
        }

        TAsortUdrRowConverter(Integer kasaid, ISqlDbResource dbRes) {
            this.kasaid = kasaid;
            this.dbRes = dbRes;
            this.readPrzydzial = true;
        }

        /**
         * The incoming map is ignored; the returned map fixes column positions 0 to 6, which match
         * the indexes convertRow writes into newRow.
         */
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
            udrColumnMap.put("Asid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            udrColumnMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            udrColumnMap.put("WagaWym", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            udrColumnMap.put("IloscWym", new TUdrColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            udrColumnMap.put("Wiek", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            udrColumnMap.put("CzyPrzydzial", new TUdrColumnMapItem(5, UdrStruct.FieldType.BOOLEAN));
            udrColumnMap.put("SerialNumberRequired", new TUdrColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
            return udrColumnMap;
        }

        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] newRow = new Object[7];

            // Source positions come from the column map passed in, so Asid and Nazwa are read at
            // whatever positions that map gives them.
            int Asid = UdrFactory.getKeyIdAsInt(row[columnMap.get("Asid").getColumnNumber()]);
            String nazwa = (String) row[columnMap.get("Nazwa").getColumnNumber()];

            boolean WagaWym = false;
            boolean IloscWym = false;
            boolean SNR = false;
            int Wiek = 0;

            // Flags come from markers in the name: @WR sets WagaWym, @QR sets IloscWym and @SNR
            // sets SerialNumberRequired. A null or empty name leaves all three false and Wiek 0.
            if (nazwa != null && nazwa.length() > 0) {
                WagaWym = nazwa.contains("@WR");
                IloscWym = nazwa.contains("@QR");
                if (nazwa.contains("@AR")) {
                    // Wiek is the two characters right after the first @AR. Example: a name
                    // containing @AR18 gives 18, @AR1x fails to parse and keeps 0, and @AR
                    // followed by fewer than two characters also keeps 0.
                    String[] tmp = nazwa.split("@AR");
                    if (tmp != null && tmp.length > 1 && tmp[1].length() >= 2) {
                        String wiekStr = tmp[1].substring(0, 2);
                        try {
                            Wiek = Integer.parseInt(wiekStr);
                        } catch (NumberFormatException ex) {
                        }
                    }
                }
                SNR = nazwa.contains("@SNR");
            }

            // Defaults to true, so only converters built with a kasaid can report an unassigned
            // assortment.
            boolean przydzial = true;
            if (readPrzydzial) {
                try {
                    // Runs with release off because dbRes is the resource still feeding the outer
                    // iterator; an SQL failure is rethrown as UdrException to fit the convertRow
                    // signature.
                    przydzial = TPcmAsort.sprawdzPrzydzial(Asid, kasaid, dbRes, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
            }

            newRow[0] = Asid;
            newRow[1] = nazwa;
            newRow[2] = WagaWym;
            newRow[3] = IloscWym;
            newRow[4] = Wiek;
            newRow[5] = przydzial;
            newRow[6] = new Boolean(SNR);

            return newRow;
        }

    }

}
