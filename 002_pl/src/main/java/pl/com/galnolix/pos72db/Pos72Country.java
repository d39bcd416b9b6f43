package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Wiersz z tabeli kraji
 */
public class Pos72Country extends SqlDbTable  implements Cloneable {

    /**
     * The single key column CountryId can be an identity column; store writes a generated value
     * back into it.
     */
    private static String[] idFlds = {"CountryId"}; // nazwy pól, które oznaczają klucz podstawowy
    /**
     * Both timestamps are left out of the INSERT because the trigger sets them when a row is
     * added.
     */
    private String[] tsFlds = {"LastUpdate","Creation"};   // opis pól, które są obsługiwane przez trigger bazy danych przy dodaniu i modyfikacji rekrdu
    /**
     * Only LastUpdate is left out of the UPDATE, so Creation is sent again with the other columns.
     */
    private String[] tsFldsUpdate = {"LastUpdate"};   // opis pól, które są obsługiwane przez trigger bazy danych przy modyfikacji rekrdu
    private static String tblName = "Country";  // nazwa tabeli w bazie

    /**
     * konstruktor pobierający dane z UdrStruct
     * @param struct - prosta struktura
     */
    public Pos72Country(UdrStruct struct) {
        // Builds the object from a struct, using the field names registered in updateStructure.
        updateStructure(struct);
    }

    /**
     * konstruktor pustego obiektu
     */
    public Pos72Country() {
        UdrStruct struct = new TBasicUdrStruct();
        updateStructure(struct);
    }

    public void setCountryId(Integer value) {
        setInteger("CountryId",value);
    }
    public void setCurrencyId(Integer value) {
        setInteger("CurrencyId",value);
    }
    public void setCode(String value) {
        setString("Code",value);
    }
    public void setName(String value) {
        setString("Name",value);
    }
    public void setExternalId(String value) {
        setString("ExternalId",value);
    }
    public void setCreation(IDateTime value) {
        setDateTime("Creation",value);
    }
    public void setLastUpdate(IDateTime value) {
        setDateTime("LastUpdate",value);
    }
    public void setIsActive(Integer value) {
        setInteger("IsActive",value);
    }

    public Integer getCountryId() {
        return getInteger("CountryId");
    }
    public Integer getCurrencyId() {
        return getInteger("CurrencyId");
    }
    public String getCode() {
        return getString("Code");
    }
    public String getName() {
        return getString("Name");
    }
    public String getExternalId() {
        return getString("ExternalId");
    }
    public IDateTime getCreation() {
        return getDateTime("Creation");
    }
    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }
    public Integer getIsActive() {
        return getInteger("IsActive");
    }

    /**
     * utworzenie struktury opartej na pobranym UdrStruct
     * @param struct - obiekt na którym bazuje struktura
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap();
        putInteger("CountryId",struct);
        putInteger("CurrencyId",struct);
        putString("Code",struct);
        putString("Name",struct);
        putInteger("IsActive",struct);
        putDateTime("Creation",struct);
        putDateTime("LastUpdate",struct);
        putString("ExternalId",struct);
        super.setChangeFlag();
    }

    /**
     * wczytanie obiektu po podanym indeksie
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param countryId - indeks szukanego rekordu
     * @param doZamkniecia - czy po zakończeniu zwolnić kontroler bazy danych
     * @return - wczytany obiekt
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static Pos72Country wczytaj(ISqlDbResource w, int countryId,boolean doZamkniecia) throws ESqlDbException {
        // Any Throwable is wrapped as ESqlDbException, so callers see a single exception type.
        try {
            Pos72Country wynik = null;
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String sql = "select * from " + tblName
                    + " where CountryId = :dCountryId";
            params.add(TSqlDbNamedFactory.createParam("dCountryId",countryId));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(w, sql,params,null,false);
            if (struct != null)
                wynik = new Pos72Country(struct);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // Releasing in finally frees w whether the read succeeds or fails.
            if (doZamkniecia) {
                w.release();
            }
        }
    }
    /**
     * wczytanie obiektu o podanym identyfikatorze zewnętrznym
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param externalId - identyfikator zewnętrzny poszukiwanego kraju
     * @param doZamkniecia - czy po zakończeniu zwolnić kontroler bazy danych
     * @return - wczytany obiekt
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static Pos72Country wczytajWgExternalId(ISqlDbResource w,String externalId,boolean doZamkniecia) throws ESqlDbException {
        try {
            Pos72Country wynik = null;
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String sql = "select * from " + tblName
                    + " where ExternalId = :dExtId";
            params.add(TSqlDbNamedFactory.createParam("dExtId",externalId));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(w, sql,params,null,false);
            if (struct != null)
                wynik = new Pos72Country(struct);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (doZamkniecia) {
                w.release();
            }
        }
    }
    /**
     * wczytanie obiektu o podanym kodzie
     * Jeśli dotyczy kilku krajów o tym samym kodzie, zostanie zwrócony ten, który oznaczony jest jako aktywny
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param code - kod poszukiwanego kraju
     * @param doZamkniecia - czy po zakończeniu zwolnić kontroler bazy danych
     * @return - wczytany obiekt
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static Pos72Country wczytajWgKodu(ISqlDbResource w,String code,boolean doZamkniecia) throws ESqlDbException {
        try {
            Pos72Country wynik = null;
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String sql = "select * from " + tblName
                    + " where Code = :dCode order by IsActive desc";
            params.add(TSqlDbNamedFactory.createParam("dCode",code));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(w, sql,params,null,false);
            if (struct != null)
                wynik = new Pos72Country(struct);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (doZamkniecia) {
                w.release();
            }
        }
    }

    /**
     * wczytanie listy wszystkich lub tylko aktywnych elementów jako listy obiektów typu Pos72Country
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param onlyActive - czy wczytywać tylko wiersze oznaczone jako aktywne
     * @param doZamkniecia - czy po zakończeniu zwolnić kontroler bazy danych
     * @return - wczytana lista obiektów
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static ArrayList<Pos72Country> wczytajWszystkie(ISqlDbResource w,boolean onlyActive,boolean doZamkniecia) throws ESqlDbException {
        ArrayList<Pos72Country> rv = new ArrayList<Pos72Country>();
        try {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String sql = "select * from " + tblName;
            // The leading and trailing spaces keep this fragment from running into the ORDER BY
            // clause.
            if (onlyActive)
                sql += " where IsActive=1 ";
            sql += " order by CountryId";
            // The iterator is not closed if an exception is thrown before the close call below.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(w, sql,params,null,false);
            while(iter.next()) {
                rv.add(new Pos72Country(iter.getCurrentValue()));
            }
            iter.close();
            return rv;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (doZamkniecia) {
                w.release();
            }
        }
    }

    /**
     * wczytanie iteratora po liście krajów posiadających LastUpdate >= podanego
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param onlyActive - czy wczytywać tylko zapisy oznaczone jako aktywne
     * @param lastUpdate - data, od której mają być wczytane zapisy
     * @param doZamkniecia - czy po zakończeniu odczytu zamknąć kontroler bazy danych
     * @return - iterator po wczytanej liście obiektów
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static UdrClosableIterator wczytajWszystkieWgLastUpdate(ISqlDbResource w,boolean onlyActive,IDateTime lastUpdate,boolean doZamkniecia) throws ESqlDbException {
        UdrClosableIterator rv = null;
        try {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate));
            // The table name is written literally here instead of using tblName.
            String sql = "select * from Country where LastUpdate>=:dLastUpdate";
            if (onlyActive)
                sql += " and IsActive=1 ";
            sql += " order by CountryId";
            // doZamkniecia goes to the iterator, so w is not released here; release, if it
            // happens, is left to the iterator.
            rv = TSqlDbNamedFactory.readIteratorWithRowConv(w, sql,params,null,doZamkniecia);
            return rv;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        }

    }

    /**
     * odczyt ilości krajów zmienionych od podanej daty
     * @param w - kontroler bazy danych, z którego wczytujemy
     * @param lastUpdate - data, od której liczone są zapisy
     * @param doZamkniecia - czy po zakończeniu zwolnić kontroler bazy danych
     * @return - liczba krajów z LastUpdate nie wcześniejszym niż podana data
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public static int countSinceLastUpdate(ISqlDbResource w,IDateTime lastUpdate, boolean doZamkniecia) throws ESqlDbException {
        UdrStruct wynik = null;
        // The description is read before the try, so the error message can still include it when
        // the query fails.
        String desc = w.getDbControllerDescription();
        try {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate));
            wynik = TSqlDbNamedFactory.readStructOrNullWithRowConv(w,
                    "select Count(*) as Ile from Country where LastUpdate>=:dLastUpdate",
                    params,null,false);
            // Count(*) always yields one row, so the result is not null unless the read itself
            // fails.
            return wynik.getFieldIntegerValue("Ile");
        } catch (Throwable e) {
            // The original exception is dropped, so only this fixed message and the controller
            // description reach the caller.
            throw new ESqlDbException("[Pos72Country.countSinceLastUpdate]" + desc +
                    "Wystąpił błąd przy odczycie ilości krajow z bazy");
        } finally {
            if (doZamkniecia)
                w.release();
        }
    }

    /**
     * zapisanie zmIan w bazie danych
     * @param sprawdzCzyIstnieje - czy sprawdzić, czy rekord już istnieje (wtedy jest aktualizowany zamiast dodawany)
     * @param w - kontroler bazy danych, do którego mają być zapisane zmiany
     * @param doZamkniecia - czy po zakończeniu zwolnić kontroler bazy danych
     * @throws ESqlDbException - w przypadku błędu bazy danych
     */
    public void store(boolean sprawdzCzyIstnieje, ISqlDbResource w, boolean doZamkniecia) throws ESqlDbException {
        try {
            if (sprawdzCzyIstnieje) {
                ArrayList params = prepareParams(true,idFlds);
                String sql = "select CountryId from " + tblName + " where CountryId = :dCountryId";
                boolean znaleziony = (TSqlDbNamedFactory.readStructOrNullWithRowConv(w, sql,params,null,false) != null);
                if (znaleziony) {
                    sql = prepareUpdateSql(true, tblName, idFlds, tsFldsUpdate);
                    TSqlDbNamedFactory.write(w, sql,params,"",false);
                } else {
                    String sqlPrefix = "";
                    // Only on MS SQL Server is the identity-insert prefix added, so an explicitly
                    // set CountryId can be inserted.
                    if( w.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                        sqlPrefix = prepareIdentityInsert(tblName,idFlds,true);
                    }
                    boolean needsIdentity = super.isIdentityToRead(tblName,idFlds);
                    sql = sqlPrefix + prepareInsertSqlSkipIdentityFields(tblName, tsFlds,idFlds);
                    params = prepareParams(false);
                    String sqlId = needsIdentity  ? w.getLastAddedIdSql() : "";
                    // A result of -1 means no generated id was returned, so the CountryId already
                    // set is kept.
                    int id = TSqlDbNamedFactory.write(w, sql,params,sqlId,false);
                    if (id != -1 )
                        setCountryId(id);
                }
            } else {
                String sqlPrefix = "";
                if( w.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                    sqlPrefix = prepareIdentityInsert(tblName,idFlds,true);
                }
                boolean needsIdentity = super.isIdentityToRead(tblName,idFlds);
                String sql = sqlPrefix + prepareInsertSqlSkipIdentityFields(tblName, tsFlds,idFlds);
                ArrayList params = prepareParams(false);
                String sqlId = needsIdentity  ? w.getLastAddedIdSql() : "";
                int id = TSqlDbNamedFactory.write(w, sql,params,sqlId,false);
                if (id != -1 )
                    setCountryId(id);
            }
            // The change flag is cleared only after the write succeeds; on failure the object
            // still counts as changed.
            clearChangeFlag();
        } finally {
            if (doZamkniecia)
                w.release();
        }
    }
    
    //obsługa metody clone()
    @Override
    public Object clone() {
        // The copy gets the source's field values through copyTo into the new object's map.
        Pos72Country nowy = new Pos72Country();
        super.copyTo(nowy.elements);
        
        return nowy;
    }
}
