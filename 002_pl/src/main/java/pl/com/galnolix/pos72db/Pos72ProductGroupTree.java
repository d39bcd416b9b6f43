/*
 * Maps rows of the ProductGroupTree table to records built on SqlDbTable; each row is a
 * GroupId/ChildGroupId pair linking a group to a child group. Static helpers delete one pair by
 * both ids, or stream every row through the private converter, which turns the two columns into
 * integers. Instances hold both ids in the inherited element map, which updateStructure fills.
 * store inserts the pair, optionally only when it is missing, then clears the change flag. When
 * the caller's flag is true, the connection is released in a finally block.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ProductGroupTree extends SqlDbTable implements Cloneable {

    /**
     * Usuwa pojedynczy zapis
     *
     * @param conn
     * @param dGroupId
     * @param dChildGroupId
     * @param doNotClosingConnection
     * @throws Exception
     */
    public static void usun(ISqlDbResource conn, int dGroupId, int dChildGroupId, boolean doNotClosingConnection) throws Exception {
        // Only ESqlDbException is rewrapped as a plain Exception, keeping its message and cause.
        // The finally block releases conn when doNotClosingConnection is true, on success and
        // failure alike.
        try {
            String sql = "delete from ProductGroupTree where GroupId = :dGroupId and ChildGroupId = :dChildGroupId";
            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("dGroupId", dGroupId));
            parameters.add(TSqlDbNamedFactory.createParam("dChildGroupId", dChildGroupId));
            TSqlDbNamedFactory.write(conn, sql, parameters, "", false);
        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (doNotClosingConnection) {
                conn.release();
            }
        }
    }

    /**
     * tsFlds is empty and is passed to prepareInsertSql in store.
     */
    private String[] tsFlds = new String[] { };
    private String[] idFlds = new String[] { };
    private String tableName = "ProductGroupTree";

    /**
     * Wczytywanie listy drzewa grup
     */
    public static UdrClosableIterator wczytajListe(ISqlDbResource conn, boolean closing) throws ESqlDbException {
        // Reads the whole table with no filter; rows pass through TLocConv, so each result holds
        // GroupId and ChildGroupId as integers. closing is handed to the factory unchanged.
        return TSqlDbNamedFactory.readIteratorWithRowConv(conn, "select * from ProductGroupTree", TSqlDbNamedFactory.createEmptyParamList(), new TLocConv(), closing);
    }

    public Pos72ProductGroupTree() {
        super();
        // Fields are registered from an empty TBasicUdrStruct, so the record starts with no loaded
        // values.
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ProductGroupTree(UdrStruct _initStruct) {
        super();
        updateStructure(_initStruct);
    }

    public void setGroupId(Integer value) {
        setInteger("GroupId", value);
    }

    public Integer getGroupId() {
        return getInteger("GroupId");
    }

    public void setChildGroupId(Integer value) {
        setInteger("ChildGroupId", value);
    }

    public Integer getChildGroupId() {
        return getInteger("ChildGroupId");
    }

    /**
     * Replaces any previous element map and re-registers both fields from struct; setChangeFlag
     * then keeps the record marked changed until store succeeds.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap();
        putInteger("GroupId", struct);
        putInteger("ChildGroupId", struct);
        setChangeFlag();
    }

    /**
    * Zapis do bazy danych (dla pojedyńczego wiersza).
    *
    * @param csprawdzaj_istnienie true - wstawia wiersz tylko wtedy, gdy jeszcze go nie ma w bazie; false - zawsze wstawia.
    * @param conn
    * @param doNotClosingConnection
    * @throws ESqlDbException
    */
   public void store(boolean csprawdzaj_istnienie, final ISqlDbResource conn, boolean doNotClosingConnection) throws ESqlDbException {
     try {
       boolean exist = false;
       // The existence check filters on both ids, so the pair acts as the row's identity; with the
       // check off, exist stays false.
       if( csprawdzaj_istnienie ) {
         ArrayList sparams = prepareParams(true);
         String sql = "select GroupId from " + tableName + " where GroupId = :dGroupId and ChildGroupId = :dChildGroupId";
         UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sql, sparams, null, false);
         exist = (res != null);
       }

       // Example: with the flag true and the pair already present, exist is true, so nothing is
       // written, yet the change flag is still cleared below; with the flag false the row is
       // inserted regardless.
       if( !csprawdzaj_istnienie || !exist ) {
         String sqlQry = prepareInsertSql(tableName, tsFlds);
         ArrayList wparams = prepareParams(false);
         TSqlDbNamedFactory.write(conn, sqlQry, wparams, "", false);
       }

       // Reached only if the statements above succeed; an ESqlDbException skips it and leaves the
       // record marked changed.
       clearChangeFlag();
     }
     finally {
       if (doNotClosingConnection) {
         conn.release();
       }
     }
   }

    /**
     * Zwraca klon obiektu rekordu
     *
     * @return Object
     */
    @Override
    public Object clone() {
        // The no-argument constructor gives a record with both fields registered; copyTo then
        // fills its element map from this one.
        Pos72ProductGroupTree result = new Pos72ProductGroupTree();
        copyTo(result.elements);
        return result;
    } // clone

    private static class TLocConv implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            // The incoming map is ignored; the output always puts GroupId at position 0 and
            // ChildGroupId at position 1, both INTEGER.
            UdrColumnMap res = UdrFactory.createColumnMap();

            res.put(("GroupId"), TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));

            res.put(("ChildGroupId"), TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));

            return res;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row)
            throws UdrException {
            // Source values are found by the column numbers in the incoming map, converted with
            // getKeyIdAsInt, and placed at positions 0 and 1 to match convertColumnMap.
            Object[] res = new Object[2];

            res[0] = UdrFactory.getKeyIdAsInt((row[columnMap.get("GroupId").getColumnNumber()]));
            res[1] = UdrFactory.getKeyIdAsInt((row[columnMap.get("ChildGroupId").getColumnNumber()]));
            return res;
        }
    }

}
