package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Class to realize TableClass for table: LogValChangeTxt.
 */
public class Pcm72LogValChangeTxt extends SqlDbTable implements Cloneable {

    /**
     * Set only by sprawdzWersjeBazy; store does not read it.
     */
    static private boolean locIsExistsTable = false;

    /**
     * ValChangeId is auto-increment; inserts skip it and take the generated value.
     */
    private String[] idFlds = "ValChangeId".split(",");
    static private String tblName = "LogValChangeTxt";

    static public boolean isExistsTable() {
      return locIsExistsTable;
    }

    /**
     * Checks whether the table exists in the database.
     *
     * @param databaseConnectionResource - Resource connected to database.
     * @param closeResource - if true then resource is released after the check.
     */
    static public void sprawdzWersjeBazy (ISqlDbResource databaseConnectionResource, boolean closeResource) {
        // The check itself releases when closeResource is true; nothing here releases on failure.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, databaseConnectionResource, closeResource);
    }

    /**
     * Konstruktor nowego, pustego obiektu
     */
    public Pcm72LogValChangeTxt(){
        // tworzenie obiektu SqlDbTable
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor obiektu na podstawie struktury danych
     * @param inputStruct
     */
    public Pcm72LogValChangeTxt(UdrStruct inputStruct){
        updateStructure(inputStruct);
    }

    /**
     * Tworzy strukturę opisującą SqlDbTable
     * @param inputStruct
     */
    private void updateStructure(UdrStruct inputStruct) {
        // A fresh map; fields missing from inputStruct do not carry over older values.
        elements = new HashMap<>();
        putInteger("ValChangeId",inputStruct); // Identyfikator zmiany, z automatyczną kolejnością
        putInteger("OperationId",inputStruct); // Identyfikator operacji
        putInteger("ValChangeTypeId",inputStruct); // Identyfikator typu zmiany
        putString("ValueBefore",inputStruct); // Wartość przed zmianą
        putString("ValueAfter",inputStruct); // Wartość po zmianie
        putDateTime("LastUpdate",inputStruct); // Ostatnia aktualizacja

        // A new object stays marked as modified until store succeeds.
        super.setChangeFlag();
    }

    /**
     * @return Identyfikator zmiany, z automatyczną kolejnością
     */
    public Integer getValChangeId() {
        return getInteger("ValChangeId");
    }

    /**
     * @param ValChangeId Identyfikator zmiany, z automatyczną kolejnością
     */
    public void setValChangeId(Integer ValChangeId) {
        setInteger("ValChangeId",ValChangeId);
    }

    /**
     * @return Identyfikator operacji
     */
    public int getOperationId() {
        // Unboxes the Integer; an unset OperationId throws a NullPointerException.
        return getInteger("OperationId");
    }

    /**
     * @param OperationId Identyfikator operacji
     */
    public void setOperationId(int OperationId) {
        setInteger("OperationId",OperationId);
    }

    /**
     * @return Identyfikator typu zmiany
     */
    public int getValChangeTypeId() {
        return getInteger("ValChangeTypeId");
    }

    /**
     * @param ValChangeTypeId Identyfikator typu zmiany
     */
    public void setValChangeTypeId(int ValChangeTypeId) {
        setInteger("ValChangeTypeId",ValChangeTypeId);
    }

    /**
     * @return Wartość przed zmianą
     */
    public String getValueBefore() {
        return getString("ValueBefore");
    }

    /**
     * @param ValueBefore Wartość przed zmianą
     */
    public void setValueBefore(String ValueBefore) {
        setString("ValueBefore",ValueBefore);
    }

    /**
     * @return Wartość po zmianie
     */
    public String getValueAfter() {
        return getString("ValueAfter");
    }

    /**
     * @param ValueAfter Wartość po zmianie
     */
    public void setValueAfter(String ValueAfter) {
        setString("ValueAfter",ValueAfter);
    }

    /**
     * @return Ostatnia aktualizacja
     */
    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    /**
     * @param LastUpdate Ostatnia aktualizacja
     */
    public void setLastUpdate(IDateTime LastUpdate) {
        setDateTime("LastUpdate",LastUpdate);
    }

    /**
     * @param usePK - jesli true to rekord jest dodawany tylko wtedy, gdy wiersz o danym PK nie istnieje w bazie danych
     * @param databaseConnectionResource - zasob polaczony z baza danych
     * @param closeResource - jesli true to zasob zostanie zamkniety po wykonaniu operacji
     */
    public void store(boolean usePK, ISqlDbResource databaseConnectionResource, boolean closeResource) throws ESqlDbException {
        // Released in finally even when the write throws, leaving the change flag set.
        try {
            if (usePK) {
                // bazuj na wartości id pola, więc w kliencie id musi być ustawiane przed operacja dodania rekordu
                ArrayList arrParams = prepareParams(true);
                String sqlCheckRfcExists = "select ValChangeId from " + tblName + " where ValChangeId = :dValChangeId";
                boolean rowExists = false;
                // A null id skips the lookup and leads to an insert.
                if (this.getValChangeId() != null)
                    rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnectionResource, sqlCheckRfcExists, arrParams, null, false) != null;
                // An existing row is not touched; this store only adds.
                if (!rowExists) {
                    // wstawianie wartosci kolumn IDENTITY dla baz danych MS SQL Server
                    String sqlIdentityPart = "";
                    // The prepareIdentityInsert prefix is used only for MS SQL Server.
                    if (databaseConnectionResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        sqlIdentityPart = prepareIdentityInsert(tblName, idFlds, true);
                    // jeśli rekord nie istnieje to dodaj go
                    int newId = TSqlDbNamedFactory.write(databaseConnectionResource, sqlIdentityPart + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), databaseConnectionResource.getLastAddedIdSql(), false);
                    // -1 means no key was returned; the id stays as it was.
                    if (newId != -1)
                        setValChangeId(newId);
                }
            }
            else {
                // dodaj rekord
                // zawsze  autoincremented wiec jest to prepareInsertSqlSkipIdentityFields
                int newId;
                // bazuj jedynie na AutoIncremented Id field
                // wstawianie wartosci kolumn IDENTITY dla baz danych MS SQL Server
                String sqlIdentityPart = "";
                if (databaseConnectionResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                    sqlIdentityPart = prepareIdentityInsert(tblName, idFlds, true);
                // Runs with no existence check, so each call adds a new row.
                newId = TSqlDbNamedFactory.write(databaseConnectionResource, sqlIdentityPart + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), databaseConnectionResource.getLastAddedIdSql(), false);
                if (newId != -1)
                    setValChangeId(newId);
            }

            // zeruj flagę modyfikacji
            clearChangeFlag();
        }
        finally {
            if (closeResource)
                databaseConnectionResource.release();
        }
    }

    @Override
    public Object clone() {
        // The constructor supplies the field map; copyTo fills in this object's values.
        Pcm72LogValChangeTxt objClone = new Pcm72LogValChangeTxt();
        super.copyTo(objClone.elements);
        return (Object)objClone;
    }


}
