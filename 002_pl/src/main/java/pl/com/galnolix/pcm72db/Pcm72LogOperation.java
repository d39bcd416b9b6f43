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
 * Class to realize TableClass for table: LogOperation.
 */
public class Pcm72LogOperation extends SqlDbTable implements Cloneable {

    /**
     * Set only by sprawdzWersjeBazy; unlike Pcm72KursWaluty, store here does not consult this
     * flag.
     */
    static private boolean locIsExistsTable = false;

    /**
     * OperationId is the auto-increment key; inserts leave it out and read the generated value
     * back.
     */
    private String[] idFlds = "OperationId".split(",");
    static private String tblName = "LogOperation";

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
        // The check receives closeResource and releases the resource itself; no finally here, so
        // release on failure depends on the factory.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, databaseConnectionResource, closeResource);
    }

    /**
     * Konstruktor nowego, pustego obiektu
     */
    public Pcm72LogOperation(){
        // tworzenie obiektu SqlDbTable
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor obiektu na podstawie struktury danych
     * @param inputStruct
     */
    public Pcm72LogOperation(UdrStruct inputStruct){
        updateStructure(inputStruct);
    }

    /**
     * Tworzy strukturę opisującą SqlDbTable
     * @param inputStruct
     */
    private void updateStructure(UdrStruct inputStruct) {
        // A fresh map replaces the previous field set, so fields missing from inputStruct do not
        // keep older values.
        elements = new HashMap<>();
        putInteger("OperationId",inputStruct); // Identyfikator operacji, z automatyczną kolejnością
        putInteger("PosId",inputStruct); // Identyfikator Stanowiska pracy
        putInteger("OperatorId",inputStruct); // Identyfikator operatora
        putInteger("AppTypeId",inputStruct); // Identyfikator Programu
        putInteger("ModuleTypeId",inputStruct); // Identyfikator nazwy Modułu
        putInteger("OperationTypeId",inputStruct); // Identyfikator nazwy operacji
        putDateTime("OperationTime",inputStruct); // Czas operacji
        putString("AdditionalDesc",inputStruct); // Opis dodatkowy
        putString("ModItemId",inputStruct); // Identyfikator elementu w rekordzie
        putInteger("ModTableTypeId",inputStruct); // Identyfikator nazwy tabeli, z wykorzystaniem modułu Audyt
        putDateTime("LastUpdate",inputStruct); // Ostatnia aktualizacja

        // A new object counts as modified until store succeeds.
        super.setChangeFlag();
    }

    /**
     * @return Identyfikator operacji, z automatyczną kolejnością
     */
    public Integer getOperationId() {
        // Integer, not int, so a record that has not been stored yet can report a null id.
        return getInteger("OperationId");
    }

    /**
     * @param OperationId Identyfikator operacji, z automatyczną kolejnością
     */
    public void setOperationId(int OperationId) {
        setInteger("OperationId",OperationId);
    }

    /**
     * @return Identyfikator Stanowiska pracy
     */
    public int getPosId() {
        // Unboxes the stored Integer; if PosId is unset this throws a NullPointerException.
        return getInteger("PosId");
    }

    /**
     * @param PosId Identyfikator Stanowiska pracy
     */
    public void setPosId(int PosId) {
        setInteger("PosId",PosId);
    }

    /**
     * @return Identyfikator operatora
     */
    public int getOperatorId() {
        return getInteger("OperatorId");
    }

    /**
     * @param OperatorId Identyfikator operatora
     */
    public void setOperatorId(int OperatorId) {
        setInteger("OperatorId",OperatorId);
    }

    /**
     * @return Identyfikator Programu
     */
    public int getAppTypeId() {
        return getInteger("AppTypeId");
    }

    /**
     * @param AppTypeId Identyfikator Programu
     */
    public void setAppTypeId(int AppTypeId) {
        setInteger("AppTypeId",AppTypeId);
    }

    /**
     * @return Identyfikator nazwy Modułu
     */
    public int getModuleTypeId() {
        return getInteger("ModuleTypeId");
    }

    /**
     * @param ModuleTypeId Identyfikator nazwy Modułu
     */
    public void setModuleTypeId(int ModuleTypeId) {
        setInteger("ModuleTypeId",ModuleTypeId);
    }

    /**
     * @return Identyfikator nazwy operacji
     */
    public int getOperationTypeId() {
        return getInteger("OperationTypeId");
    }

    /**
     * @param OperationTypeId Identyfikator nazwy operacji
     */
    public void setOperationTypeId(int OperationTypeId) {
        setInteger("OperationTypeId",OperationTypeId);
    }

    /**
     * @return Czas operacji
     */
    public IDateTime getOperationTime() {
        return getDateTime("OperationTime");
    }

    /**
     * @param OperationTime Czas operacji
     */
    public void setOperationTime(IDateTime OperationTime) {
        setDateTime("OperationTime",OperationTime);
    }

    /**
     * @return Opis dodatkowy
     */
    public String getAdditionalDesc() {
        return getString("AdditionalDesc");
    }

    /**
     * @param AdditionalDesc Opis dodatkowy
     */
    public void setAdditionalDesc(String AdditionalDesc) {
        setString("AdditionalDesc",AdditionalDesc);
    }

    /**
     * @return Identyfikator elementu w rekordzie
     */
    public String getModItemId() {
        return getString("ModItemId");
    }

    /**
     * @param ModItemId Identyfikator elementu w rekordzie
     */
    public void setModItemId(String ModItemId) {
        setString("ModItemId",ModItemId);
    }

    /**
     * @return Identyfikator nazwy tabeli, z wykorzystaniem modułu Audyt
     */
    public Integer getModTableTypeId() {
        // Returns Integer, while the setter takes int, so an unset value reads back as null.
        return getInteger("ModTableTypeId");
    }

    /**
     * @param ModTableTypeId Identyfikator nazwy tabeli, z wykorzystaniem modułu Audyt
     */
    public void setModTableTypeId(int ModTableTypeId) {
        setInteger("ModTableTypeId",ModTableTypeId);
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
        // The resource is released in finally when closeResource is true, also after a failed
        // write; the change flag then stays set.
        try {
            if (usePK) {
                // bazuj na wartości id pola, więc w kliencie id musi być ustawiane przed operacja dodania rekordu
                ArrayList arrParams = prepareParams(true);
                String sqlCheckRfcExists = "select OperationId from " + tblName + " where OperationId = :dOperationId";
                // -1 means the write returned no id; then OperationId is left unchanged.
                int operationId = -1;
                boolean rowExists = false;
                // With no id set there is nothing to look up, so the row is taken as missing and
                // inserted.
                if (this.getOperationId() != null)
                    rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnectionResource, sqlCheckRfcExists, arrParams, null, false) != null;
                // If the row already exists nothing is written; this store never updates, it only
                // adds missing rows.
                if (!rowExists) {
                    // jeśli rekord nie istnieje to dodaj go
                    // wstawianie wartosci kolumn IDENTITY dla baz danych MS SQL Server
                    String sqlIdentityPart = "";
                    // On MS SQL Server a prefix from prepareIdentityInsert goes before the insert;
                    // other engines get the insert as it is.
                    if (databaseConnectionResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        sqlIdentityPart = prepareIdentityInsert(tblName, idFlds, true);
                    // getLastAddedIdSql is given so the factory can return the generated key; e.g.
                    // a write returning 57 makes getOperationId return 57.
                    operationId = TSqlDbNamedFactory.write(databaseConnectionResource, sqlIdentityPart + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), databaseConnectionResource.getLastAddedIdSql(), false);
                    if (operationId != -1)
                        setOperationId(operationId);
                }
            } else {
                // dodaj rekord
                // bazuj jedynie na AutoIncremented Id field
                // wstawianie wartosci kolumn IDENTITY dla baz danych MS SQL Server
                String sqlIdentityPart = "";
                if (databaseConnectionResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                    sqlIdentityPart = prepareIdentityInsert(tblName, idFlds, true);
                // Same insert as the missing-row branch, run without any existence check, so
                // repeated calls add repeated rows.
                int operationId = TSqlDbNamedFactory.write(databaseConnectionResource, sqlIdentityPart + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), databaseConnectionResource.getLastAddedIdSql(), false);
                if (operationId != -1)
                    setOperationId(operationId);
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
        // The clone gets its full field map from the constructor, then copyTo overwrites the
        // values with this object's.
        Pcm72LogOperation objClone = new Pcm72LogOperation();
        super.copyTo(objClone.elements);
        return (Object)objClone;
    }

}
