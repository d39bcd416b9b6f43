package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa reprezentująca rekord w tabeli CategoryGroupValue
 *
 */
public class Pos72CategoryGroupValue extends SqlDbTable implements Cloneable {

    /**
     * Pola okreslajace czas zapisu i odczytu nie występują
     */
    private String[] tsFlds = new String[]{
    };
    /**
     * Pola identyfikacyjne
     */
    private String[] idFlds = {"CatGroupId","CategoryId"};
    /**
     * Pola czasu na potrzeby polecenia update - nie występują
     */
    private String[] tsFldsUpdate = new String[]{
    };
    /**
     * Nazwa tabeli
     */
    private String tableName = "CategoryGroupValue";

    /**
     * Metoda statyczna wczytuje listę wartości grupy kategorii na podstawie
     * identyfikatora grupy
     *
     * @param sqlDbResource obiekt komunikacyjny bazy danych
     * @param catGroupId identyfikator grupy kategorii
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu
     * zapytania
     * @return lista wartości grupy kategorii o podanym identyfikatorze, pusta
     * jeśli nie znaleziono żadnego rekordu
     */
    public static ArrayList<Pos72CategoryGroupValue> wczytajWgCatGroupId(ISqlDbResource sqlDbResource, int catGroupId, boolean release) throws Exception {
        ArrayList params;
        UdrClosableIterator it = null;
        ArrayList<Pos72CategoryGroupValue> result = new ArrayList<>();

        try {
            String sql = "select * from CategoryGroupValue where CatGroupId = :dCatGroupId";
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCatGroupId", catGroupId));
            it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql , params, null, false);
            while (it.next()) {
                result.add(new Pos72CategoryGroupValue(it.getCurrentValue()));
            }
            // The iterator is closed and set to null on success, so the finally block only closes
            // it after a failure.
            it.close();
            it = null;

        } catch (ESqlDbException e) {
            // Read errors are rethrown as a plain Exception that keeps the original as its cause.
            throw new Exception(e.getMessage(),e);
            
        } finally {
            // This closes the iterator when reading failed midway, so the cursor is not left open.
            if (it != null) {
                it.close();
            }
            if (release) {
                sqlDbResource.release();
            }
        }
        return result;
    }
    
    /**
     * Usuwa rekord o podanym CatGroupId i CategoryId
     * 
     * @param sqlDbResource
     * @param catGroupId
     * @param categoryId
     * @param release
     * @throws Exception 
     */
    public static void usun(ISqlDbResource sqlDbResource, int catGroupId, int categoryId, boolean release) throws Exception {
        try {
            
            // Both key columns are bound as parameters, so only the one pair is deleted and the
            // other values of the group stay.
            String sql = "delete from CategoryGroupValue where CatGroupId = :dCatGroupId and CategoryId = :dCategoryId";
            
            ArrayList params;
            params = TSqlDbNamedFactory.createEmptyParamList();
            
            params.add(TSqlDbNamedFactory.createParam("dCatGroupId", catGroupId));
            params.add(TSqlDbNamedFactory.createParam("dCategoryId", categoryId));
            
            TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", false);
            
        } catch (Throwable th) {
            throw new Exception("[Pos72CategoryGroupValue.usun] " + th.getMessage(), th);
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Domyślny konstruktor.
     */
    public Pos72CategoryGroupValue() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor inicjuje obiekt na podstawie struktury UDR.
     *
     * @param udrStruct
     */
    public Pos72CategoryGroupValue(UdrStruct udrStruct) {
        super();
        updateStructure(udrStruct);
    }

    /**
     * Ustawia pole "CatGroupId"
     *
     * @param value
     */
    public void setCatGroupId(Integer value) {
        setInteger("CatGroupId", value);
    }

    /**
     * Zwraca wartość pola "CatGroupId"
     *
     * @return
     */
    public Integer getCatGroupId() {
        return getInteger("CatGroupId");
    }

    /**
     * Ustawia pole "CategoryId"
     *
     * @param value
     */
    public void setCategoryId(Integer value) {
        setInteger("CategoryId", value);
    }

    /**
     * Zwraca wartość pola "CategoryId"
     *
     * @return
     */
    public Integer getCategoryId() {
        return getInteger("CategoryId");
    }

    /**
     * Ustawia pole "Ordinal"
     *
     * @param value
     */
    public void setOrdinal(Integer value) {
        setInteger("Ordinal", value);
    }

    /**
     * Zwraca wartość pola "Ordinal"
     *
     * @return
     */
    public Integer getOrdinal() {
        return getInteger("Ordinal");
    }

    /**
     * Ustawia pole "DefaultValue"
     *
     * @param value
     */
    public void setDefaultValue(Integer value) {
        setInteger("DefaultValue", value);
    }

    /**
     * Zwraca wartość pola "DefaultValue"
     *
     * @return
     */
    public Integer getDefaultValue() {
        return getInteger("DefaultValue");
    }

    /**
     *
     * @param udrStruct
     */
    private void updateStructure(UdrStruct udrStruct) {
        elements = new HashMap<>();
        putInteger("CatGroupId", udrStruct);
        putInteger("CategoryId", udrStruct);
        putInteger("Ordinal", udrStruct);
        putInteger("DefaultValue", udrStruct);

        super.setChangeFlag();
    }

    /**
     * Tworzy w bazie danych rekord na podstawie zawartości obiektu. Pole
     * "CatGroupId" musi zostać podane.
     *
     * @param checkExisting jeśli true to najpierw sprawdzana jest istnienie
     * rekordu o podanym id
     * @param sqlDbResource obiekt komunikacyjny bazy danych
     * @param release zasób bazy danych zostanie zwolniony po wykonaniu zapytania
     * @throws ESqlDbException
     */
    public void store(boolean checkExisting, ISqlDbResource sqlDbResource, boolean release) throws ESqlDbException {
        try {

            if (checkExisting) {
                        ArrayList params;

                        // czy jest przekazywane Id
                        params = prepareParams(true);
                        boolean exist = false;

                        // The check uses the full composite key, so a group may hold many rows,
                        // but at most one per category.
                        String sqlCheckExist = "select CatGroupId from " + this.tableName + " where CatGroupId = :dCatGroupId and CategoryId = :dCategoryId";
                        
                        // Unlike the group table, there is no null-id guard here; a null key
                        // simply matches no row and the path falls through to an insert.
                        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlCheckExist, params, null, false);

                        if (struct != null) {
                            exist = true;
                        }

                        if (exist) {
                            // aktualizuje rekord
                            TSqlDbNamedFactory.write(sqlDbResource, prepareUpdateSql(true, this.tableName, idFlds, tsFldsUpdate), params, "", false);
                        } else {

                            // dodaje nowy rekord
                            // jeśli nie istnieje rekord o kluczu w warunku
                            TSqlDbNamedFactory.write(sqlDbResource, 
                                                this.prepareInsertSqlSkipIdentityFields(this.tableName, tsFlds, idFlds), 
                                                prepareParams(false), "", false);
                        }
            } else {
                // dodaje nowy rekord
                TSqlDbNamedFactory.write(sqlDbResource, 
                        this.prepareInsertSqlSkipIdentityFields(this.tableName, tsFlds, idFlds), 
                        prepareParams(false), "", false);
            }
            // Change flags are cleared only once the write has succeeded.
            this.clearChangeFlag();
            
        } finally {
            if (release) {
                sqlDbResource.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pos72CategoryGroupValue clon = new Pos72CategoryGroupValue();
        super.copyTo(clon.elements);
        return clon;
    }
}
