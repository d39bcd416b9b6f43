package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row of table TowStraty keyed by TowId and IdxRodzStrat; field values live in the inherited
 * elements map.
 */
public class Pcm72TowStraty extends SqlDbTable implements Cloneable {

    // cechy profilu bazy danych
    private static boolean locIsExistsTable = false;


    /**
     *
     * Czy w bazie danych istnieje tabela <em>TowStraty</em>?
     *
     * @return
     * <p>
     * true - istnieje
     * <p>
     * false - nie istnieje
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }


    /**
     *
     * Metoda sprawdza wersje bazy danych.
     * <p>
     * Sprawdza czy w bazie istnieje odpowiednia tabela.
     *
     * @param aResource
     * @param aReleaseResource informacja o tym czy zasób ma być zamknięty na
     * wyjściu z metody
     */
    public static void sprawdzWersjeBazy(ISqlDbResource aResource, boolean aReleaseResource) {

        try {

            // The result is kept in a static flag shared by all callers; on any error the flag
            // keeps its previous value because the exception is swallowed.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, aResource, false);

        } catch (Throwable tw) {
            // zdusi blad
        } finally {

            // Release runs in finally so the resource is freed as requested even when the table
            // check fails.
            if (aReleaseResource) {
                aResource.release();
            }

        }

    }



    /**
     * Nazwa bazowa tabeli.
     */
    private static String tblName = "TowStraty";

    /**
     * These key fields drive the WHERE clause of the generated UPDATE and are passed to the insert
     * builder; they must match the keys in the existence query in store.
     */
    private String[] idFlds = {"TowId",// Int;1;Kod Towaru
        "IdxRodzStrat",// Int;2; Index rodzaju strat
};

    // IdxRodzStrat;Int;2; Index rodzaju strat
    // this is unique Id in this case special
    public void setIdxRodzStrat(int value) {
        this.setInteger("IdxRodzStrat", value);
    }

    public int getIdxRodzStrat() {
        return this.getInteger("IdxRodzStrat");
    }

    // TowId;Int;1;Kod Towaru
    // this is unique Id in this case special
    public void setTowId(int value) {
        this.setInteger("TowId", value);
    }

    public int getTowId() {
        return this.getInteger("TowId");
    }

    // Odliczanie
    public void setOdliczanie(Integer value) {
        this.setInteger("Odliczanie", value);
    }

    public Integer getOdliczanie() {
        return this.getInteger("Odliczanie");
    }

    // NormaStrat - Norma Strat
    public void setNormaStrat(INumber value) {
        this.setDecimal("NormaStrat", value);
    }

    public INumber getNormaStrat() {
        return this.getDecimal("NormaStrat");
    }

    // Template for fields with data retrieved from getdate() statement
    private String[] getdateFlds = new String[0];

    /**
     * Constructor.
     */
    public Pcm72TowStraty() {
        // call parent
        super();
        // update structure
        updateStructure(new TBasicUdrStruct());
    }

    // Other constructor depending on context
    public Pcm72TowStraty(UdrStruct tmpStruct) {
        // This constructor does not call super() explicitly; field layout comes only from the
        // given struct.
        updateStructure(tmpStruct);
    }

    /**
     * Every column must be registered here, otherwise setters, getters and generated SQL will not
     * see it.
     */
    private void updateStructure(UdrStruct tmpStruct) {
        // clear Hash
        elements = new HashMap<>();
        // insert own fields values
        this.putInteger("TowId", tmpStruct);
        this.putInteger("IdxRodzStrat", tmpStruct);
        this.putInteger("Odliczanie", tmpStruct);
        this.putDecimal("NormaStrat", tmpStruct);

        // A newly built record is marked changed so it counts as unsaved until store succeeds.
        super.setChangeFlag();
    }

    /**
     * Method stores record in database.
     *
     * @param aTryToUpdate if true method will check whenever the record exists
     * in database and decide for update or insert.
     * @param aResource obiekt SQLDBResource
     * @param aReleaseResource
     * @throws ESqlDbException
     */
    public void store(boolean aTryToUpdate, ISqlDbResource aResource, boolean aReleaseResource) throws ESqlDbException {

        try {
            // check if try to update
            if (aTryToUpdate) {
                // prepare params
                ArrayList tmpParams = prepareParams(false);

                // check if record exists
                String tmpSql = "select TowId from " + tblName + " where TowId = :dTowId and IdxRodzStrat = :dIdxRodzStrat";
                // Existence is checked with the same params later used for the update, so the
                // :dTowId and :dIdxRodzStrat names must match those params.
                boolean tmpRecordExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, tmpSql, tmpParams, null, false) != null;

                if (tmpRecordExists) {
                    // prepare update sql
                    tmpSql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);

                    // we make update
                    TSqlDbNamedFactory.write(aResource, tmpSql, tmpParams, "", false);

                } else {
                    // Insert is chosen when no row with this key exists; without aTryToUpdate an
                    // insert is always attempted, so an existing key reaches the database as a
                    // duplicate.
                    tmpSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    // we make insert
                    TSqlDbNamedFactory.write(aResource, tmpSql, prepareParams(false), "", false);
                }


            } else { // we don't try to update
                // prepare insert sql
                TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false),
                        "", false);
            }
            // Reached only when the write did not throw, so a failed store leaves the change flag
            // set.
            clearChangeFlag();
        } finally {

            // Inner calls pass false so the resource stays open between the select and the write;
            // it is released once here.
            if (aReleaseResource) {
                aResource.release();
            }

        }


    }

    // *************************************************************************
    //  static methods
    // ************************************************************************/
    /**
     * Method executes select query on the table.
     *
     *
     * @param aResource obiekt SQLDBResource
     * @param aTowId
     * @param aReleaseResource
     * @throws ESqlDbException
     */
    public static UdrClosableIterator wczytaj(ISqlDbResource aResource, int aTowId, boolean aReleaseResource) throws ESqlDbException {

        // prepare sql
        String tmpSql = "select * from " + tblName + " where TowId = :dTowId";

        // prepare params
        ArrayList tmpParams = TSqlDbNamedFactory.createEmptyParamList();
        tmpParams.add(TSqlDbNamedFactory.createParam("dTowId", aTowId));

        // The returned iterator holds the query open; the caller must close it.
        return TSqlDbNamedFactory.readIteratorWithRowConv(aResource, tmpSql, tmpParams, null, aReleaseResource);

    }

    /**
     * Method executes delete query on the table.
     *
     *
     * @param aResource obiekt SQLDBResource
     * @param aTowId
     * @param aIdxRodzStrat
     * @param aReleaseResource informacja o tym czy zasób ma być zamknięty na
     * wyjściu z metody
     * @throws ESqlDbException
     */
    public static void usun(ISqlDbResource aResource, int aTowId, int aIdxRodzStrat, boolean aReleaseResource) throws ESqlDbException {
        // prepare sql
        String tmpSql = "delete from " + tblName + " where TowId = :dTowId and IdxRodzStrat = :dIdxRodzStrat";

        // prepare params
        ArrayList tmpParams = TSqlDbNamedFactory.createEmptyParamList();
        tmpParams.add(TSqlDbNamedFactory.createParam("dTowId", aTowId));
        tmpParams.add(TSqlDbNamedFactory.createParam("dIdxRodzStrat", aIdxRodzStrat));

        // we make delete
        TSqlDbNamedFactory.write(aResource, tmpSql, tmpParams, "", aReleaseResource);
    }

    @Override
    public Object clone() {

        // The copy is built through the no-argument constructor so it gets its own elements map
        // before values are copied in.
        Pcm72TowStraty tmpObj = new Pcm72TowStraty();
        /* copy fields contents */
        super.copyTo(tmpObj.elements);

        return tmpObj;
    }

}
