/*
 * Maps one ReceiptToReceipt row linking a receipt (PosId, ReceiptId) to a second receipt (PosId2,
 * ReceiptId2) under a Type, with all five columns forming the key. store writes the row only when
 * that exact link is absent, the instance read fills in the second receipt from the first, and the
 * static read finds a link from the second receipt's side.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ReceiptToReceipt extends SqlDbTable implements Cloneable {

    //Nazwy pol UDR ktore odpowiadaja datetime w bazie danych
    private String[] tsFlds = new String[]{
    };

    //Nazwy pol UDR ktore odpowiadaja kluczowi glownemu w bazie danych
    private String[] idFlds = new String[]{
        "PosId", "ReceiptId", "Type", "PosId2", "ReceiptId2"
    };

    /**
     * Only store reads this field; both read methods name the table directly in their SQL.
     */
    private String tableName = "ReceiptToReceipt";
    
    public Pos72ReceiptToReceipt() {
        super();
        UdrStruct struct = new TBasicUdrStruct();
        updateStructure(struct);
    }

    public Pos72ReceiptToReceipt(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    public void setPosId(int value) {
        setInteger("PosId", value);
    }

    public int getPosId() {
        return getInteger("PosId");
    }

    public void setReceiptId(int value) {
        setInteger("ReceiptId", value);
    }

    public int getReceiptId() {
        return getInteger("ReceiptId");
    }

    public void setType(int value) {
        setInteger("Type", value);
    }

    public void setPosId2(int value) {
        setInteger("PosId2", value);
    }

    public int getPosId2() {
        return getInteger("PosId2");
    }

    public void setReceiptId2(int value) {
        setInteger("ReceiptId2", value);
    }

    public int getReceiptId2() {
        return getInteger("ReceiptId2");
    }

    public int getType() {
        return getInteger("Type");
    }


    /**
     * Registers the five integer fields in a new map, discarding earlier values, and sets the
     * change flag that store clears on success.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("PosId", struct);
        putInteger("ReceiptId", struct);
        putInteger("Type", struct);
        putInteger("PosId2", struct);
        putInteger("ReceiptId2", struct);       
        super.setChangeFlag();
    }

    /**
     * Every column is in the key, so a match needs no update: with checkTableFirst nothing is
     * written when the link already exists, otherwise the row is inserted. Without checkTableFirst
     * the insert runs unconditionally, and autoclose releases the resource in finally.
     */
    public void store(boolean checkTableFirst, ISqlDbResource resource,
        boolean autoclose) throws ESqlDbException {
        try {
            if (checkTableFirst) {
                ArrayList params = prepareParams(true,
                    idFlds);
                String testSql = "select " + idFlds[0] + " from " + tableName
                    + " where PosId = :dPosId and ReceiptId = :dReceiptId and Type = :dType and PosId2 = :dPosId2 and ReceiptId2 = :dReceiptId2";

                UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, testSql, params, null, false);
                boolean recordExists = (struct != null);
                if (!recordExists) {
                    ArrayList params1 = prepareParams(false);
                    String sql1 = prepareInsertSql(tableName, tsFlds);
                    TSqlDbNamedFactory.write(resource, sql1, params1, "", false);
                }
            } else {
                ArrayList params = prepareParams(false);
                String sql = prepareInsertSql(tableName, tsFlds);
                TSqlDbNamedFactory.write(resource, sql, params, "", false);
            }
            clearChangeFlag();
        } finally {
            if (autoclose) {
                resource.release();
            }
        }
    }

    /**
     * Needs PosId, ReceiptId and Type set beforehand; on a match it copies PosId2 and ReceiptId2
     * into this object. It returns true also when no row matches; only an ESqlDbException gives
     * false. autoclose is handed on to the read call.
     */
    public boolean read(ISqlDbResource resource, boolean autoclose) throws UdrException {

        String sql = "SELECT * from ReceiptToReceipt "
            + "WHERE PosId=:dPosId AND ReceiptId=:dReceiptId AND Type=:dType";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dPosId", getPosId()));
        params.add(TSqlDbNamedFactory.createParam("dReceiptId", getReceiptId()));
        params.add(TSqlDbNamedFactory.createParam("dType", getType()));

        try {
            UdrStruct row = TSqlDbNamedFactory.readStructWithRowConv(resource, sql, params, null, "", autoclose);
            if (row != null) {
                this.setReceiptId2(row.getFieldIntegerValue("ReceiptId2"));
                this.setPosId2(row.getFieldIntegerValue("PosId2"));
            }

            return true;
        } catch (ESqlDbException ex) {
            return false;
        }

    }

    /**
     * Searches the reverse direction: posId and receiptId are matched against PosId2 and
     * ReceiptId2, giving the link that points at the given receipt. Returns null when nothing
     * matches and never releases resource.
     */
    public static Pos72ReceiptToReceipt read(int posId, int receiptId, int type, ISqlDbResource resource) throws ESqlDbException {

        String sql = "SELECT * from ReceiptToReceipt "
            + "WHERE PosId2=:dPosId AND ReceiptId2=:dReceiptId AND Type=:dType";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
        params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
        params.add(TSqlDbNamedFactory.createParam("dType", type));

        UdrStruct row = TSqlDbNamedFactory.readStructWithRowConv(resource, sql, params, null, "", false);
        if (row != null) {
            Pos72ReceiptToReceipt ret = new Pos72ReceiptToReceipt(row);
            return ret;
        }

        return null;

    }
    
    /**
     * Builds a fresh instance with the default structure and lets the superclass copy this
     * object's field values into its map.
     */
    @Override
    public Object clone() {
        Pos72ReceiptToReceipt out = new Pos72ReceiptToReceipt();
        super.copyTo(out.elements);
        return out;
    }           
}
