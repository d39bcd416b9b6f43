package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Record of one row of the ImageParam table, keyed by ImageParamId alone; all fields live in the
 * inherited elements map.
 */
public class Pos72ImageParam extends SqlDbTable implements Cloneable {

    /**
     * Writes this record. With addIfNotFound it probes for an existing row by ImageParamId, then
     * updates it or inserts a new one; without it, it always inserts. The resource is released in
     * finally whenever closeResource is set, even if a write throws.
     */
    public void store(boolean addIfNotFound, ISqlDbResource sqlDbResource, boolean closeResource) throws ESqlDbException {
        try {
            // Stays -1 on the update path, so the id field is only rewritten after an insert.
            int identity = -1;
            if (addIfNotFound) {
                ArrayList params = prepareParams(true);
                String sql = "select ImageParamId from " + tblName + " where ImageParamId = :dImageParamId";
                boolean exists = false;
                // Only whether a row comes back counts here; its contents are not read.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sql, params, null, false) != null) {
                    exists = true;
                }

                if (exists) {
                    sql = prepareUpdateSql(true, tblName, idFlds, tsFlds);
                    TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                    // Inserts leave out ImageParamId and return the key the database generated,
                    // read back through getLastAddedIdSql.
                    identity = TSqlDbNamedFactory.write(sqlDbResource, sql, prepareParams(false), sqlDbResource.getLastAddedIdSql(), false);
                }

            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                identity = TSqlDbNamedFactory.write(sqlDbResource, sql, prepareParams(false), sqlDbResource.getLastAddedIdSql(), false);
            }
            // The change flag is cleared before the generated id is copied in, so storing the new
            // id does not happen before the record is marked unchanged.
            clearChangeFlag();
            if (identity != -1) {
                setImageParamId(identity);
            }
        } finally {
            if (closeResource) {
                sqlDbResource.release();
            }
        }
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>ImageParamId</code>
     * - klucz identikacyjny parametru obrazka.
     * 
     * @see #setImageParamId(java.lang.Integer) 
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>ImageParamId</code>
     */
    public int getImageParamId() {
        return getInteger("ImageParamId");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>ImageParamId</code>
     * - klucz identifikacyjny parametru obrazka
     *
     * @see #getImageParamId() 
     * @param imageParamId wartosc ustawiana
     */
    public void setImageParamId(Integer imageParamId) {
        setInteger("ImageParamId", imageParamId);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>ImageId</code>
     * - klucz tabeli Image.
     * 
     * @see #setImageId(int)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>ImageId</code>
     */
    public int getImageId() {
        return getInteger("ImageId");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>ImageId</code>
     * - klucz tabeli Image.
     *
     * @see #getImageId() 
     * @param imageId wartosc ustawiana
     */
    public void setImageId(int imageId) {
        setInteger("ImageId", imageId);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>ParamType</code>
     *
     * @see #setParamType(int)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>ParamType</code>
     */
    public int getParamType() {
        return getInteger("ParamType");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>ParamType</code>
     *
     * @see #getParamType() 
     * @param paramType wartosc ustawiana
     */
    public void setParamType(int paramType) {
        setInteger("ParamType", paramType);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>Param1</code>
     *
     * @see #setParam1(int)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>Param1</code>
     */
    public Integer getParam1() {
        return getInteger("Param1");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>Param1</code>
     *
     * @see #getParam1() 
     * @param param1 wartosc ustawiana
     */
    public void setParam1(int param1) {
        setInteger("Param1", param1);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>Param2</code>
     *
     * @see #setParam2(int)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>Param2</code>
     */
    public Integer getParam2() {
        return getInteger("Param2");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>Param2</code>
     *
     * @see #getParam2() 
     * @param param2 wartosc ustawiana
     */
    public void setParam2(int param2) {
        setInteger("Param2", param2);
    }

    /**
     * Rebuilds the field map from udrStruct, dropping any earlier values, and flags the record as
     * changed, so even a freshly read row counts as modified. Param2 is loaded as an integer here,
     * matching its getter and setter.
     */
    private void updateStructure(UdrStruct udrStruct) {
        elements = new HashMap<>();
        putInteger("ImageParamId", udrStruct);
        putInteger("ImageId", udrStruct, false);
        putInteger("ParamType", udrStruct, false);
        putInteger("Param1", udrStruct);
        putInteger("Param2", udrStruct);
        super.setChangeFlag();
    }

    @Override
    public Object clone() {
        // Makes a new record and copies this record's field map into it; any later sharing between
        // the two depends on what copyTo does.
        Pos72ImageParam result = new Pos72ImageParam();
        super.copyTo(result.elements);
        return result;
    }
    /**
     * Key column used in the WHERE clause of updates and skipped on inserts.
     */
    private static String[] idFlds = new String[]{
        "ImageParamId"
    };
    private String[] tsFlds = new String[]{
    };
    private String[] tsFldsUpdate = new String[]{
    };
    private static String tblName = "ImageParam";

    public Pos72ImageParam() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ImageParam(UdrStruct data) {
        super();
        updateStructure(data);
    }
}
