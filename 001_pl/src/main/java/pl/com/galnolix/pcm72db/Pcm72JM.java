package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * 
 * Jednostki miary, powiazane z jednostkami Centrali przez CentrJMId.
 * 
 */
public class Pcm72JM extends SqlDbTable implements Cloneable{
    
    private String idFlds[] = { "JMId" };
    private String tblName = "JM";
    
    /**
     * Row converter used by the lookup methods. It declares the key under the name "JMid", while
     * the lookups read it back as "JmId" and the record itself uses "JMId".
     */
    private static class TJMUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("JMid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            result.put("Precyzja", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columns, Object[] row) throws UdrException {
            // Three columns only. CentrJMId is not carried through the converter, so structs read
            // this way do not hold it.
            Object[] result = new Object[3];
            // The key goes through getKeyIdAsInt to get an int. Nazwa and Precyzja are copied as
            // the driver returned them.
            result[0] = UdrFactory.getKeyIdAsInt(row[columns.get("JMid").getColumnNumber()]);
            result[1] = row[columns.get("Nazwa").getColumnNumber()];
            result[2] = row[columns.get("Precyzja").getColumnNumber()];
            return result;
        }
    }
    
    /**
     * Tworzy now± pust± jednostkê miary
     */
    public Pcm72JM() {
        super();
        updateStructure(new TBasicUdrStruct());
    }
    
    /**
     * Tworzy struktury rekordu bazodanowego na podstawie wczytanego z bazy
     * danych zestawu danych
     * 
     * @param struct Zestaw danych (struktura) z odczytanym rekordem
     */
    public Pcm72JM(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    ///<summary>Identyfikator jednostki miary</summary>
    public void setJMId(Integer value) {
        setInteger("JMId", value);
    }

    ///<summary>Identyfikator jednostki miary</summary>
    public Integer getJMId() {
        return getInteger("JMId");
    }

    ///<summary>Nazwa jednostki</summary>
    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    ///<summary>Nazwa jednostki</summary>
    public String getNazwa() {
        return getString("Nazwa");
    }

    ///<summary>Precyzja jednostki</summary>
    public void setPrecyzja(int value) {
        setInteger("Precyzja", value);
    }

    ///<summary>Precyzja jednostki</summary>
    public int getPrecyzja() {
        return getInteger("Precyzja");
    }

    ///<summary>Identyfikator jednostki miary Centrali</summary>
    public void setCentrJMId(int value) {
        setInteger("CentrJMId", value);
    }

    ///<summary>Identyfikator jednostki miary Centrali</summary>
    public int getCentrJMId() {
        // The return type is primitive int, so a null CentrJMId fails on unboxing. Use
        // checkByCentrId to test whether the value is present.
        return getInteger("CentrJMId");
    }
    
    /**
     * Uaktualnia strukturê rekordu, gdy wczytywane dane nie s± zgodne z
     * automatycznie tworzonymi polami zadeklarowanymi w klasie
     * 
     * @param struct Zestaw danych (struktura) z odczytanym rekordem
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("JMId", struct);
        putString("Nazwa", struct);
        putInteger("Precyzja", struct);
        putInteger("CentrJMId", struct);
        super.setChangeFlag();
    }
    
    ///<summary>Szuka jednostki miary po identyfiaktorze jednostki centrali</summary>
    ///<returns>Zwraca identyfikator jednostki miary, gdy taka jest
    /// dotychczas zapisana w bazie, w przeciwnym razie null</returns>
    public static Integer checkByCentrId(ISqlDbResource resource, Integer centrId, boolean releaseResource) {
        Integer jmId = null;

        try {
            // If several units share the CentrJMId, only the first row returned is used.
            String sqltxt = "select * from JM where CentrJMId = :dCentrJMId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCentrJMId", centrId));

            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqltxt, params, new TJMUdrRowConverter(), false);
            if (s != null) {
                jmId = s.getFieldIntegerValue("JmId");
            }
        } catch (ESqlDbException | UdrException e) {
            // przy bledzie zwracana jest dotychczasowa wartosc
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        return jmId;
    }

    ///<summary>Szuka jednostki miary po nazwie</summary>
    ///<returns>Zwraca identyfikator jednostki miary, gdy taka jest
    /// dotychczas zapisana w bazie, w przeciwnym razie null</returns>
    public static Integer checkByName(ISqlDbResource resource, String nazwa, boolean releaseResource) {
        Integer result = null;
        try {
            // Matches the name exactly as the database compares it. The first matching row wins if
            // names repeat.
            String sqltxt = "select * from JM where Nazwa = :dNazwa";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));

            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqltxt, params, new TJMUdrRowConverter(), false);
            if (s != null) {
                result = s.getFieldIntegerValue("JmId");
            }
        } catch (ESqlDbException | UdrException e) {
            // przy bledzie zwracana jest dotychczasowa wartosc
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
        return result;
    }

    ///<summary>Odczytuje pierwsz± jednostkê na posortowanej liecie jednostek</summary>
    ///<returns>Zwraca identyfikator jednostki miary, gdy taka jest w bazie,
    /// w przeciwnym razie null</returns>
    public static Integer wczytajPierwszaJM(ISqlDbResource resource, boolean releaseResource) {
        Integer result = null;
        try {
            // Sorting by JMId makes the result the unit with the lowest id. An empty table returns
            // null.
            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, "select * from JM order by JMId", TSqlDbNamedFactory.createEmptyParamList(), new TJMUdrRowConverter(), false);
            if (s != null) {
                result = s.getFieldIntegerValue("JmId");
            }
        } catch (ESqlDbException | UdrException e) {
            // przy bledzie zwracana jest dotychczasowa wartosc
        } finally {
            if(releaseResource) resource.release();
        }
        return result;
    }
    
    ///<summary>Zapisuje zmiany w wierszu bazy danych wykonuj±c odpowiednie
    /// sql-a</summary>
    ///<param name="checkExisting">Je¿eli wartoœæ jest ustawiona na true
    /// sprawdzane jest czy wiersz nale¿y wpierw dodaæ czy zaktualizowaæ</param>
    public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        Boolean checker = false;
        int id = -1;
        try {
            if (checkExisting) {
                // najpierw sprawdzenie czy dane istniej±
                ArrayList params = prepareParams(true);
                // The existence check runs only for a non-null JMId. A null id always leads to an
                // insert.
                String sqltxt = "select JMId from " + tblName + " where JMId = :dJMId";
                if (getJMId() != null) {
                    if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqltxt, params, null, false) != null) {
                        checker = true;
                    }
                }
                if (checker) {
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
                } else{
                    id = TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), resource.getLastAddedIdSql(), false);
                    // A returned -1 means no generated id, and JMId then keeps its previous value.
                    if (id != -1) setJMId(id);
                }
            }else{ // bez sprawdzenia daj insert
                id = TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), resource.getLastAddedIdSql(), false);
                if (id != -1) setJMId(id);
            }
            // Reached only when the write succeeded. On an exception the change flag stays set.
            clearChangeFlag();
        } finally {
            if(releaseResource) resource.release();
        }
    }
    
    /**
     * Zwraca kopiê wszystkich wartoœci rekodow z sql-ka
     * 
     * @return Nowy obiekt - kopia istniej±cego
     */
    @Override
    public Object clone(){
        // The new instance is built empty first so that copyTo has all four fields to fill.
        Pcm72JM newJM = new Pcm72JM();
        super.copyTo(newJM.elements);
        return newJM;
    }
}
