/*
 * Maps rows of the ProductSet table to records built on SqlDbTable; each row ties a main product
 * to a set element by set type (complementary or alternatives) and a subtype. Static helpers
 * delete the row keyed by main product, type and subtype, or list the element ids attached to a
 * main product for one type, ordered by subtype. Instances keep four integer fields in the
 * inherited element map, and store either updates or inserts one row and then clears the change
 * flag. Each method releases the connection in its finally block when its flag is true.
 */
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

public class Pos72ProductSet extends SqlDbTable implements Cloneable {

    /** Typ zestawu: produkty uzupełniające */
    public final static int COMPLEMENTARY = 0;

    /** Typ zestawu: produkty alternatywne */
    public final static int ALTERNATIVES = 1;

    /**
     * Usuwa pojedynczy zapis
     *
     * @param conn
     * @param dMainProductId
     * @param dSetType
     * @param dSetSubType
     * @param doNotClosingConnection
     * @throws Exception
     */
    public static void usun(ISqlDbResource conn, int dMainProductId, int dSetType, int dSetSubType, boolean doNotClosingConnection) throws Exception {
        // Matches on all three keys. ESqlDbException is rewrapped as a plain Exception with the
        // same message and cause, and the release in finally runs whether the delete succeeds or
        // fails.
        try {
            String sql = "delete from ProductSet where MainProductId = :dMainProductId and SetType = :dSetType and SetSubType = :dSetSubType";
            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("dMainProductId", dMainProductId));
            parameters.add(TSqlDbNamedFactory.createParam("dSetType", dSetType));
            parameters.add(TSqlDbNamedFactory.createParam("dSetSubType", dSetSubType));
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
     * Zwraca listę podpiętych id elementów na podstawie id skojarzonego produktu
     *
     * @param conn
     * @param dMainProductId
     * @param dSetType
     * @param doNotClosingConnection
     * @throws Exception
     */
    public static ArrayList<Integer> wczytajPowiazaneId(ISqlDbResource conn, int dMainProductId, int dSetType, boolean doNotClosingConnection) throws Exception {
        ArrayList<Integer> toReturn = new ArrayList<Integer>();
        try {
            // SetSubtype is not filtered, so every subtype for the product and type is returned,
            // in subtype order.
            String sql = "select SetElementId from ProductSet where MainProductId = :dMainProductId and SetType = :dSetType order by SetSubtype";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dMainProductId", dMainProductId));
            params.add(TSqlDbNamedFactory.createParam("dSetType", dSetType));
            // No row converter is supplied, so fields are read from each struct by column name.
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql, params, null, false);
            while (it.next()) {
                UdrStruct data = it.getCurrentValue();
                // Rows whose SetElementId is null are skipped, so the list can be shorter than the
                // row count; when no rows match, an empty list is returned.
                if (data.getFieldObjectValue("SetElementId") != null) {
                    toReturn.add(data.getFieldIntegerValue("SetElementId"));
                }
            }
            it.close();
            return toReturn;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (doNotClosingConnection) {
                conn.release();
            }
        }
    }

    /**
     * Both arrays are empty; idFlds goes to prepareUpdateSql and tsFlds to prepareInsertSql and
     * prepareUpdateSql in store.
     */
    private String[] tsFlds = new String[] { };
    private String[] idFlds = new String[] { };
    private String tableName = "ProductSet";

    public Pos72ProductSet() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ProductSet(UdrStruct _initStruct) {
        super();
        updateStructure(_initStruct);
    }

    public void setMainProductId(int value) {
        setInteger("MainProductId", value);
    }

    public int getMainProductId() {
        // getInteger's result is unboxed to int here, so an unset field raises
        // NullPointerException; the other int getters behave the same way.
        return getInteger("MainProductId");
    }

    public void setSetType(int value) {
        setInteger("SetType", value);
    }

    public int getSetType() {
        return getInteger("SetType");
    }

    public void setSetSubtype(int value) {
        setInteger("SetSubtype", value);
    }

    public int getSetSubtype() {
        return getInteger("SetSubtype");
    }

    public void setSetElementId(int value) {
        setInteger("SetElementId", value);
    }

    public int getSetElementId() {
        return getInteger("SetElementId");
    }

    /**
     * Creates a new map, registers all four fields from struct, and then marks the record as
     * changed.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap();
        putInteger("MainProductId", struct);
        putInteger("SetType", struct);
        putInteger("SetSubtype", struct);
        putInteger("SetElementId", struct);
        setChangeFlag();
    }

    /**
    * Zapis do bazy danych (dla pojedyńczego wiersza).
    *
    * @param csprawdzaj_istnienie true - sprawdza, czy wiersz istnieje, i wtedy go aktualizuje, w przeciwnym razie wstawia; false - zawsze wstawia.
    * @param conn
    * @param doNotClosingConnection
    * @throws ESqlDbException
    */
   public void store(boolean csprawdzaj_istnienie, final ISqlDbResource conn, boolean doNotClosingConnection) throws ESqlDbException {
     try {
       boolean exist = false;
       if( csprawdzaj_istnienie ) {
         ArrayList sparams = prepareParams(true);
         // The lookup keys on main product, type and subtype; SetElementId is not part of the
         // match.
         String sql = "select MainProductId from " + tableName + " where MainProductId = :dMainProductId and SetType = :dSetType and SetSubtype = :dSetSubtype";
         UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sql, sparams, null, false);
         exist = (res != null);
       }

       // Example: with the flag true and a row with the same three keys present, the row is
       // updated; with the flag true and no such row, or with the flag false, the code falls
       // through to the insert.
       if( csprawdzaj_istnienie && exist ) {
         ArrayList wparams = prepareParams(true);
         String sqlQry  = prepareUpdateSql(true, tableName, idFlds, tsFlds);
         TSqlDbNamedFactory.write(conn, sqlQry, wparams, "", false);
       }
       else {
         String sqlQry  = prepareInsertSql(tableName, tsFlds);
         ArrayList wparams = prepareParams(false);
         TSqlDbNamedFactory.write(conn, sqlQry, wparams, "", false);
       }

       // Cleared only after the write succeeds; an ESqlDbException skips this line and leaves the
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
        // The fresh record already has all four fields registered before copyTo fills its map.
        Pos72ProductSet result = new Pos72ProductSet();
        copyTo(result.elements);
        return result;
    } // clone

}
