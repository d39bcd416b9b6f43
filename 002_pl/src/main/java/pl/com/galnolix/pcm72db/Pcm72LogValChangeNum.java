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
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Class to realize TableClass for table: LogValChangeNum.
 */
public class Pcm72LogValChangeNum extends SqlDbTable implements Cloneable {

    /**
     * Set only by sprawdzWersjeBazy; store does not consult it.
     */
    static private boolean locIsExistsTable = false;

    /**
     * ValChangeId is auto-increment; inserts skip it and read the generated value back.
     */
    private String[] idFlds = "ValChangeId".split(",");
    static private String tblName = "LogValChangeNum";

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
        // The resource is released inside the check when closeResource is true; no finally here.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, databaseConnectionResource, closeResource);
    }

    /**
     * Konstruktor nowego, pustego obiektu
     */
    public Pcm72LogValChangeNum(){
        // tworzenie obiektu SqlDbTable
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor obiektu na podstawie struktury danych
     * @param inputStruct
     */
    public Pcm72LogValChangeNum(UdrStruct inputStruct){
        updateStructure(inputStruct);
    }

    /**
     * Tworzy strukturę opisującą SqlDbTable
     * @param inputStruct
     */
    private void updateStructure(UdrStruct inputStruct) {
        // A fresh map, so fields missing from inputStruct get no older values.
        elements = new HashMap<>();
        putInteger("ValChangeId",inputStruct); // Identyfikator zmiany, z automatyczną kolejnością
        putInteger("OperationId",inputStruct); // Identyfikator operacji
        putInteger("ValChangeTypeId",inputStruct); // Identyfikator typu zmiany
        putDecimal("ValueBefore",inputStruct); // Wartość przed zmianą
        putDecimal("ValueAfter",inputStruct); // Wartość po zmianie
        putDateTime("LastUpdate",inputStruct); // Ostatnia aktualizacja

        // A new object counts as modified until a successful store.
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
        // Unboxes the stored Integer; an unset OperationId throws a NullPointerException.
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
    public INumber getValueBefore() {
        return getDecimal("ValueBefore");
    }

    /**
     * @param ValueBefore Wartość przed zmianą
     */
    public void setValueBefore(INumber ValueBefore) {
        setDecimal("ValueBefore",ValueBefore);
    }

    /**
     * @return Wartość po zmianie
     */
    public INumber getValueAfter() {
        return getDecimal("ValueAfter");
    }

    /**
     * @param ValueAfter Wartość po zmianie
     */
    public void setValueAfter(INumber ValueAfter) {
        setDecimal("ValueAfter",ValueAfter);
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
        // Release in finally happens even on a failed write; the change flag is then not cleared.
        try {
            if (usePK) {
                // bazuj na wartości id pola, więc w kliencie id musi być ustawiane przed operacja dodania rekordu
                ArrayList arrParams = prepareParams(true);
                String sqlCheckRfcExists = "select ValChangeId from " + tblName + " where ValChangeId = :dValChangeId";
                boolean rowExists = false;
                // With no id set the lookup is skipped and the row is inserted.
                if (this.getValChangeId() != null)
                    rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnectionResource, sqlCheckRfcExists, arrParams, null, false) != null;
                // An existing row is left unchanged; there is no update path.
                if (!rowExists) {
                    // wstawianie wartosci kolumn IDENTITY dla baz danych MS SQL Server
                    String sqlIdentityPart = "";
                    // Only on MS SQL Server is the prepareIdentityInsert prefix added to the
                    // insert.
                    if (databaseConnectionResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        sqlIdentityPart = prepareIdentityInsert(tblName, idFlds, true);
                    // jeśli rekord nie istnieje to dodaj go
                    int newId = TSqlDbNamedFactory.write(databaseConnectionResource, sqlIdentityPart + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), databaseConnectionResource.getLastAddedIdSql(), false);
                    // -1 means no key came back; the current id is kept.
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
                // No existence check in this branch; every call adds a row.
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
        // The clone's map comes from the constructor and its values from copyTo.
        Pcm72LogValChangeNum objClone = new Pcm72LogValChangeNum();
        super.copyTo(objClone.elements);
        return (Object)objClone;
    }


}
