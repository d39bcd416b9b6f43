package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Per-shop variant of TowStraty; the key adds SklepId, so one product and loss type can have a row
 * per shop.
 */
public class Pcm72TowStratyDlaSklepu extends SqlDbTable implements Cloneable {

    // cechy profilu bazy danych
    private static boolean locIsExistsTable = false;


    /**
     *
     * Czy w bazie danych istnieje tabela <em>TowStratyDlaSklepu</em>?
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

            // Static flag shared process-wide; a failed check leaves the previous value.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, aResource, false);

        } catch (Throwable tw) {
            // zdusi blad
        } finally {

            if (aReleaseResource) {
                aResource.release();
            }

        }

    }



    /**
     * Nazwa bazowa tabeli.
     */
    private static String tblName = "TowStratyDlaSklepu";

    /**
     * SklepId belongs to the key, so the update WHERE clause and the existence query in store must
     * both include it.
     */
    private String[] idFlds = {"TowId",// Int;1;Kod Towaru
        "IdxRodzStrat",// Int;2; Index rodzaju strat
        "SklepId",// Int;3;Id Sklepu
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

    // SklepId;Int;3;Id Sklepu
    public void setSklepId(Integer value) {
        this.setInteger("SklepId", value);
    }

    public Integer getSklepId() {
        return this.getInteger("SklepId");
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
    public Pcm72TowStratyDlaSklepu() {
        // call parent
        super();
        // update structure
        updateStructure(new TBasicUdrStruct());
    }

    // Other constructor depending on context
    public Pcm72TowStratyDlaSklepu(UdrStruct tmpStruct) {
        updateStructure(tmpStruct);
    }

    /**
     * Must register every column used by setters and generated SQL, including SklepId.
     */
    private void updateStructure(UdrStruct tmpStruct) {
        // clear Hash
        elements = new HashMap<>();
        // insert own fields values
        this.putInteger("TowId", tmpStruct);
        this.putInteger("IdxRodzStrat", tmpStruct);
        this.putInteger("SklepId", tmpStruct);
        this.putDecimal("NormaStrat", tmpStruct);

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
                String tmpSql = "select TowId from " + tblName + " where TowId = :dTowId and IdxRodzStrat = :dIdxRodzStrat and SklepId = :dSklepId";
                // The row is matched on all three key fields; a null SklepId will not match any
                // row, so the record is inserted.
                boolean tmpRecordExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, tmpSql, tmpParams, null, false) != null;

                if (tmpRecordExists) {
                    // prepare update sql
                    tmpSql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);

                    // we make update
                    TSqlDbNamedFactory.write(aResource, tmpSql, tmpParams, "", false);

                } else {
                    tmpSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    // we make insert
                    TSqlDbNamedFactory.write(aResource, tmpSql, prepareParams(false), "", false);
                }


            } else { // we don't try to update
                // prepare insert sql
                TSqlDbNamedFactory.write(aResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false),
                        "", false);
            }
            // Only cleared after a successful write; failures keep the record marked as changed.
            clearChangeFlag();
        } finally {

            // Released once here after both the lookup and the write.
            if (aReleaseResource) {
                aResource.release();
            }

        }


    }

    @Override
    public Object clone() {

        Pcm72TowStratyDlaSklepu tmpObj = new Pcm72TowStratyDlaSklepu();
        /* copy fields contents */
        super.copyTo(tmpObj.elements);

        return tmpObj;
    }

}
