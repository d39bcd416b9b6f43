/*
 * Maps rows of the RegulaDokSzczeg table onto the field map inherited from SqlDbTable, with typed
 * getters and setters for seven columns, four of which (DokId, RegulaId, Kolejnosc, Znaczenie)
 * form the row key. Static methods check whether the table exists and cache the answer, load all
 * rows of one document ordered by RegulaId, and delete rows by full key or by document. Instances
 * are built from a UdrStruct through updateStructure and written by insert or store, both of which
 * clear the change flag after a successful write. Several methods take a flag that releases the
 * resource in a finally block, so a caller must not reuse a resource it asked to free.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72RegulaDokSzczeg extends SqlDbTable implements Cloneable {
    /**
     * Cached result of sprawdzWersjeBazy; stays false until that method has run and found the
     * table.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Empty, so the SQL builders are given no date columns.
     */
    private String[] getdateFlds = new String[]{};
    /**
     * Key columns, the same four used by getHashKey and by the existence lookup in store; handed
     * to the inherited insert and update SQL builders.
     */
    private static String[] idFlds = new String[]{"DokId", "RegulaId", "Kolejnosc", "Znaczenie"};
    private String tblName = "RegulaDokSzczeg";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource dbres, boolean free) {
        try {
            // The answer is kept in the static flag so isExistsTable needs no query; the resource
            // is released even if the check throws.
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaDokSzczeg", dbres, false);
        } finally {
            if (free) {
                dbres.release();
            }
        }
    }

    /**
     * Joins the four key values with colons, for example DokId 5, RegulaId 2, Kolejnosc 1,
     * Znaczenie 0 gives "5:2:1:0"; a null key field makes the unboxing for Integer.toString throw
     * NullPointerException.
     */
    public String getHashKey() {
        return Integer.toString(this.getDokId()) + ":"
                + Integer.toString(this.getRegulaId()) + ":"
                + Integer.toString(this.getKolejnosc()) + ":"
                + Integer.toString(this.getZnaczenie());
    }

    /**
     * Deletes the one row that matches all four key values; any Throwable is rethrown as a plain
     * Exception keeping the message and cause.
     */
    public static void usun(ISqlDbResource resource, int dokId, int regulaId, int kolejnosc, int znaczenie,
            boolean autorelease) throws Exception {
        try {
            String sql = "DELETE FROM RegulaDokSzczeg WHERE"
                    + " DokId = :dDokId AND Kolejnosc = :dKolejnosc AND RegulaId = :dRegulaId AND Znaczenie = :dZnaczenie";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
            params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));

            TSqlDbNamedFactory.write(resource, sql, params, "", false);
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (autorelease) {
                resource.release();
            }
        }
    }

    /**
     * Wraps each returned row in a new instance, in RegulaId order; a document with no rows gives
     * an empty list, not null.
     */
    public static ArrayList<Pcm72RegulaDokSzczeg> wczytajDlaDok(int dokId, ISqlDbResource resource,
            boolean free) throws ESqlDbException {
        ArrayList<Pcm72RegulaDokSzczeg> result = new ArrayList<Pcm72RegulaDokSzczeg>();

        UdrClosableIterator it;
        try {
            String sql = "SELECT * FROM RegulaDokSzczeg WHERE DokId = :dDokId ORDER BY RegulaId";
            ArrayList params = new ArrayList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

            it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
            while (it.next()) {
                UdrStruct struct = it.getCurrentValue();
                result.add(new Pcm72RegulaDokSzczeg(struct));
            }
            it.close();

        } catch (Throwable ex) {
            // Any Throwable, runtime errors included, reaches the caller as ESqlDbException.
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (free) {
                resource.release();
            }
        }
        return result;
    }

    public Pcm72RegulaDokSzczeg() {
        super();
        // The field map is built from an empty TBasicUdrStruct rather than from a database row.
        UdrStruct struct = new TBasicUdrStruct();
        this.updateStructure(struct);
    }

    public Pcm72RegulaDokSzczeg(UdrStruct struct) {
        super();
        this.updateStructure(struct);
    }

    public void setDokId(Integer val) {
        this.setInteger("DokId", val);
    }

    public Integer getDokId() {
        return this.getInteger("DokId");
    }

    public void setRegulaId(Integer val) {
        this.setInteger("RegulaId", val);
    }

    public Integer getRegulaId() {
        return this.getInteger("RegulaId");
    }

    public void setKolejnosc(Integer val) {
        this.setInteger("Kolejnosc", val);
    }

    public Integer getKolejnosc() {
        return this.getInteger("Kolejnosc");
    }

    public void setZnaczenie(Integer val) {
        this.setInteger("Znaczenie", val);
    }

    public Integer getZnaczenie() {
        return this.getInteger("Znaczenie");
    }

    public void setParam1(Integer val) {
        this.setInteger("Param1", val);
    }

    public Integer getParam1() {
        return this.getInteger("Param1");
    }

    public void setParam2(INumber val) {
        this.setDecimal("Param2", val);
    }

    public INumber getParam2() {

        return this.getDecimal("Param2");
    }

    public void setParam3(String val) {
        this.setString("Param3", val);
    }

    public String getParam3() {
        return this.getString("Param3");
    }

    /**
     * Replaces elements with a new map, so any earlier fields are dropped, then registers the
     * seven columns with their types and marks the object changed.
     */
    private void updateStructure(UdrStruct struct) {
        //metoda wyznaczajaca strukture
        this.elements = new HashMap<>();
        //tabela zawiera takie kolumny jak w strukturze
        //struct definiuje nazwy i zestaw pola , nie nadpiszemy wartoscie
        putInteger("DokId", struct);
        putInteger("RegulaId", struct);
        putInteger("Kolejnosc", struct);
        putInteger("Znaczenie", struct);
        putInteger("Param1", struct);
        putDecimal("Param2", struct);
        putString("Param3", struct);
        // Marking changed here means every freshly built or loaded object counts as modified until
        // insert or store clears the flag.
        super.setChangeFlag();
    }

    public void insert(ISqlDbResource dbres) throws ESqlDbException {
        // Writes without checking for an existing row, unlike store with add true.
        String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
        TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
        this.clearChangeFlag();//po storze nie wykonujemy wiecej ani insert ani update nie ma sensu bo chyba ze nie zmienimy pol ...
    }

    /**
     * With add true, looks the row up by its four key values and updates it when found, otherwise
     * inserts; with add false it always inserts. If the write throws, the change flag stays set.
     */
    public void store(boolean add, ISqlDbResource dbres, boolean free) throws ESqlDbException {
        ArrayList params;
        String sql;
        try {
            if (add) {
                // The same parameter list serves both the lookup and the update below.
                params = prepareParams(false);

                sql = "SELECT DokId FROM " + tblName
                        + " WHERE DokId = :dDokId AND RegulaId = :dRegulaId AND Kolejnosc = :dKolejnosc AND Znaczenie = :dZnaczenie";
                UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false);
                boolean ifExists;
                if (result == null) {
                    ifExists = false;
                } else {
                    ifExists = true;
                }

                if (ifExists) {
                    sql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
                    TSqlDbNamedFactory.write(dbres, sql, params, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
                }
            } else {
                sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
            }

            this.clearChangeFlag();//po storze nie wykonujemy wiecej ani insert ani update nie ma sensu bo chyba ze nie zmienimy pol ...

        } finally {
            if (free) {
                dbres.release();
            }
        }
    }
    
    /**
     * Removes every detail row of the given document; unlike the other writers it never releases
     * res.
     */
    public static void deleteRegulaDokSczeg(int DokId, ISqlDbResource res) throws UdrException, ESqlDbException {//kasuje regule na dokumencie(ach)
        String sql = "DELETE FROM RegulaDokSzczeg WHERE DokId = :DokId";
        ArrayList par = new ArrayList();
        par.add(TSqlDbNamedFactory.createParam("DokId", DokId));//dokument
        TSqlDbNamedFactory.write(res, sql, par, "", false); //wykonujemy polecenie
    }
    
    @Override
    public Object clone() {
        // The new object's field map is then filled by copyTo from this object's fields.
        Pcm72RegulaDokSzczeg regulaDokSzczeg = new Pcm72RegulaDokSzczeg();
        super.copyTo(regulaDokSzczeg.elements);
        return regulaDokSzczeg;
    }

}
