package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Class to realize TableClass for table: LogTypeDef.
 */
public class Pcm72LogTypeDef extends SqlDbTable implements Cloneable {

    /**
     * Set only by sprawdzWersjeBazy; store does not check it.
     */
    static private boolean locIsExistsTable = false;

    private String[] idFlds = "TypeId".split(",");
    static private String tblName = "LogTypeDef";

    static public boolean isExistsTable() {
      return locIsExistsTable;
    }

    /**
     * Checks whether the table exists in the database.
     *
     * @param databaseConnectionResource - Resource connected to database.
     * @param closeResource - if true then resource is released after the check.
     */
    static public void sprawdzWersjeBazy(ISqlDbResource databaseConnectionResource, boolean closeResource) {
        // The check releases the resource itself when closeResource is true; no finally here.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, databaseConnectionResource, closeResource);
    }

    /**
     * Konstruktor nowego, pustego obiektu
     */
    public Pcm72LogTypeDef(){
        // tworzenie obiektu SqlDbTable
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor obiektu na podstawie struktury danych
     * @param inputStruct
     */
    public Pcm72LogTypeDef(UdrStruct inputStruct){
        updateStructure(inputStruct);
    }

    /**
     * Tworzy strukturę opisującą SqlDbTable
     * @param inputStruct
     */
    private void updateStructure(UdrStruct inputStruct) {
        // Replacing the map drops any earlier field values not present in inputStruct.
        elements = new HashMap<>();
        putInteger("TypeId",inputStruct); // Identyfikator Typu, z automatyczną kolejnością
        putString("TypeCategory",inputStruct); // Nazwa kategorii Typu (nazwa modułu)
        putInteger("Type",inputStruct); // Wartość typu w ramach kategorii
        putString("TypeValue",inputStruct); // Wartość tekstowa
        putDateTime("LastUpdate",inputStruct); // Ostatnia aktualizacja

        super.setChangeFlag();
    }

    /**
     * @return Identyfikator Typu, z automatyczną kolejnością
     */
    public Integer getTypeId() {
        return getInteger("TypeId");
    }

    /**
     * @param TypeId Identyfikator Typu, z automatyczną kolejnością
     */
    public void setTypeId(Integer TypeId) {
        setInteger("TypeId",TypeId);
    }

    /**
     * @return Nazwa kategorii Typu (nazwa modułu)
     */
    public String getTypeCategory() {
        return getString("TypeCategory");
    }

    /**
     * @param TypeCategory Nazwa kategorii Typu (nazwa modułu)
     */
    public void setTypeCategory(String TypeCategory) {
        setString("TypeCategory",TypeCategory);
    }

    /**
     * @return Wartość typu w ramach kategorii
     */
    public int getType() {
        // Unboxes the stored Integer; an unset Type throws a NullPointerException.
        return getInteger("Type");
    }

    /**
     * @param Type Wartość typu w ramach kategorii
     */
    public void setType(int Type) {
        setInteger("Type",Type);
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
        // Released in finally when closeResource is true, even if the insert throws.
        try {
            if (usePK) {
                // bazuj na wartości id pola, więc w kliencie id musi być ustawiane przed operacja dodania rekordu
                ArrayList arrParams = prepareParams(true);
                String sqlCheckRfcExists = "select TypeId from " + tblName + " where TypeId = :dTypeId";
                int newId = -1;
                boolean rowExists = false;
                // A null TypeId skips the lookup and always inserts.
                if (this.getTypeId() != null)
                    rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnectionResource, sqlCheckRfcExists, arrParams, null, false) != null;
                // An existing row is left as is; store never updates here.
                if (!rowExists) {
                    // jeśli rekord nie istnieje to dodaj go
                    newId = TSqlDbNamedFactory.write(databaseConnectionResource, prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), isIdentityToRead(tblName, idFlds) ? databaseConnectionResource.getLastAddedIdSql() : "", false);
                    // -1 means no id came back; TypeId keeps its current value.
                    if (newId != -1)
                        setTypeId(newId);
                }
            }
            else {
                // dodaj rekord
                int newId = TSqlDbNamedFactory.write(databaseConnectionResource, prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), isIdentityToRead(tblName, idFlds) ? databaseConnectionResource.getLastAddedIdSql() : "", false);
                if (newId != -1)
                    setTypeId(newId);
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
        Pcm72LogTypeDef objClone = new Pcm72LogTypeDef();
        super.copyTo(objClone.elements);
        return (Object)objClone;
    }


}
