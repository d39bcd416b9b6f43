/*
 * Maps one ReceiptVat row holding the totals of a receipt for one rate: Netto, Vat and Brutto
 * under PosId, ReceiptId, Type and VatRate, the last four forming the key. Objects start empty or
 * from a UdrStruct, are filled through the setters and written with store, which updates an
 * existing key or inserts a new one.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72ReceiptVat extends SqlDbTable implements Cloneable {
    
    //Nazwy pol UDR ktore odpowiadaja datetime w bazie danych
    private String[] tsFlds = new String[]{
    };
    //Nazwy pol UDR ktore odpowiadaja kluczowi glownemu w bazie danych
    private String[] idFlds = new String[]{
        "PosId", "ReceiptId", "Type", "VatRate"
    };

    /**
     * Only store reads this field; its hand-written lookup lists the same four columns as idFlds,
     * so the two must change together.
     */
    private String tableName = "ReceiptVat";
    
    
    public Pos72ReceiptVat () {
        super();
        UdrStruct struct = new TBasicUdrStruct();
        updateStructure(struct);
    }

    public Pos72ReceiptVat(UdrStruct struct) {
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
    public int getType() {
        return getInteger("Type");
    }    

    public void setVatRate(INumber value) {
        setDecimal("VatRate", value);
    }

    public INumber getVatRate() {
        return getDecimal("VatRate");
    }

    public void setNetto(INumber value) {
        setDecimal("Netto", value);
    }

    public INumber getNetto() {
        return getDecimal("Netto");
    }

    public void setVat(INumber value) {
        setDecimal("Vat", value);
    }

    public INumber getVat() {
        return getDecimal("Vat");
    }

    public void setBrutto(INumber value) {
        setDecimal("Brutto", value);
    }

    public INumber getBrutto() {
        return getDecimal("Brutto");
    }
    
    /**
     * Rebuilds the field map with these seven fields, discarding earlier values, and sets the
     * change flag that store clears on success.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("PosId", struct);
        putInteger("ReceiptId", struct);
        putDecimal("VatRate", struct);
        putInteger("Type", struct);
        putDecimal("Netto", struct);
        putDecimal("Vat", struct);
        putDecimal("Brutto", struct);
        super.setChangeFlag();
    }
    
    /**
     * With checkTableFirst the four key values choose between update and insert, so storing twice
     * for the same rate leaves one row; without it the row is inserted with no lookup. autoclose
     * releases the resource in finally, also on failure.
     */
    public void store(boolean checkTableFirst, ISqlDbResource resource,
        boolean autoclose) throws ESqlDbException {
        try {
            if (checkTableFirst) {
                ArrayList paramRead = prepareParams(true);
                String testSql = "select " + idFlds[0]
                    + " from " + tableName + " where PosId = "
                    + ":dPosId and ReceiptId = :dReceiptId and Type = :dType and VatRate = :dVatRate";

                UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, testSql, paramRead, null, false);
                boolean recordExists = (struct != null);
                if (recordExists) {
                    ArrayList params = prepareParams(true);
                    String sql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
                    TSqlDbNamedFactory.write(resource, sql, params, "", false);
                }
                else {
                    ArrayList params = prepareParams(false);
                    String sql = prepareInsertSql(tableName, tsFlds);
                    TSqlDbNamedFactory.write(resource, sql, params, "", false);
                }
            } else {
                ArrayList params = prepareParams(false);
                String sql = prepareInsertSql(tableName, tsFlds);
                TSqlDbNamedFactory.write(resource, sql, params, "", false);
            }
            // Skipped when a write throws, which leaves the change flag set.
            clearChangeFlag();
        } finally {
            if (autoclose) {
                resource.release();
            }
        }
    }
    
    /**
     * Builds a fresh instance with the default structure and lets the superclass copy this
     * object's field values into its map.
     */
    @Override
    public Object clone() {
        Pos72ReceiptVat out = new Pos72ReceiptVat();
        super.copyTo(out.elements);
        return out;
    }      
}
