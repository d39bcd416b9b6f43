/*
 * Maps one row of the ReceiptCurrency table onto SqlDbTable fields. A row holds a receipt's
 * currency data, keyed by CurrencyId, PosId and ReceiptId, with the rate and the totals.
 * updateStructure builds the field map from a UDR buffer. store writes the row either by a plain
 * insert or by first looking for an existing row and choosing between update and insert. insert
 * writes without that check and without clearing the change flag or releasing the resource. clone
 * copies the field map into a fresh instance.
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

public class Pos72ReceiptCurrency extends SqlDbTable implements Cloneable {

   
    
    /**
     * Id fields passed to prepareUpdateSql when store updates an existing row; they match the
     * three columns in the existence query.
     */
    private String[] idFlds = new String[] {
        "CurrencyId", "PosId", "ReceiptId"
    };
    
    /**
     * Table used by every statement that store and insert build.
     */
    private String tableName = "ReceiptCurrency";

    public Pos72ReceiptCurrency() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ReceiptCurrency(UdrStruct pBufor) {
        updateStructure(pBufor);
    }

    //ustawienie identyfikatora waluty
    public void setCurrencyId(int pValue) {
        setInteger("CurrencyId", pValue);
    }

    //zwrócenie identyfikatora waluty
    public int getCurrencyId() {
        return getInteger("CurrencyId");
    }

    //ustawienie kasy
    public void setPosId(int pValue) {
        setInteger("PosId", pValue);
    }

    //zwrócenie kasy
    public int getPosId() {
        return getInteger("PosId");
    }

    //ustawenie numeru dokumentu
    public void setReceiptId(int pValue) {
        setInteger("ReceiptId", pValue);
    }

    //zwrócenie numeru dokumentu
    public int getReceiptId() {
        return getInteger("ReceiptId");
    }
    
    //ustawienie kursu waluty
    public void setCurrencyRrate(INumber pValue) {
        // Writes CurrencyRate, the same field that getCurrencyRate reads, despite the setter's
        // spelling.
        setDecimal("CurrencyRate", pValue);
    }

    //zwrócenie kursu waluty
    public INumber getCurrencyRate() {
        return getDecimal("CurrencyRate");
    }
    
    //ustawienie sumy
    public void setTotal(INumber pValue) {
        setDecimal("Total", pValue);
    }

    //zwrócenie sumy
    public INumber getTotal() {
        return getDecimal("Total");
    }
    
    //ustawienie sumy w walucie
    public void setTotalInCurrency(INumber pValue) {
        setDecimal("TotalInCurrency", pValue);
    }

    //zwrócenie sumy w walucie
    public INumber getTotalInCurrency() {
        return getDecimal("TotalInCurrency");
    }

    
    //---------------------------------------------------------------------------
    // Aktualizacja struktury danych
    //---------------------------------------------------------------------------
    private void updateStructure(UdrStruct pBufor) {
        // A new map discards any earlier fields, so calling this again rebuilds the structure from
        // the given buffer only.
        elements = new HashMap();

        putInteger("CurrencyId", pBufor);
        putInteger("PosId", pBufor);
        putInteger("ReceiptId", pBufor);
        putDecimal("CurrencyRate", pBufor);
        putDecimal("Total", pBufor);
        putDecimal("TotalInCurrency", pBufor);

        // Marks the freshly built object as changed; store clears the flag after a successful
        // write.
        super.setChangeFlag();
    }

    //---------------------------------------------------------------------------
    // Zapisywanie danych
    //---------------------------------------------------------------------------
    public void store(boolean pCheckExist, ISqlDbResource iDB, boolean release) throws ESqlDbException {
        try {
            // With pCheckExist true, an existing row for the three ids is updated; otherwise a new
            // one is inserted.
            if (pCheckExist) {
                ArrayList lvParams = prepareParams(true);
                String lvSql = "select CurrencyId from " + tableName + " where CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId";
                boolean lvExists = false;
                // A null result means no row matches the three ids, which leads to the insert
                // branch.
                UdrStruct lvWynik = TSqlDbNamedFactory.readStructOrNullWithRowConv(iDB, lvSql, lvParams, null, false);

                if (lvWynik != null) {
                    lvExists = true;
                }
                if (lvExists) {
                    // The update reuses the prepareParams(true) list built for the existence
                    // query.
                    lvSql = prepareUpdateSql(true, tableName, idFlds, new String[] {});
                    TSqlDbNamedFactory.write(iDB, lvSql, lvParams, "", false);
                } else {
                    lvSql = prepareInsertSql(tableName, new String[] {});
                    // Insert parameters are rebuilt with prepareParams(false) instead of the query
                    // list.
                    lvParams = prepareParams(false);
                    TSqlDbNamedFactory.write(iDB, lvSql, lvParams, "", false);
                }
            } else {
                String lvSql = prepareInsertSql(tableName, new String[] {});
                ArrayList lvParams = prepareParams(false);

                TSqlDbNamedFactory.write(iDB, lvSql, lvParams, "", false);
            }
            // Reached only when the write succeeded; an exception leaves the change flag set.
            clearChangeFlag();
        } finally {
            // iDB is released when release is true, whether or not the write succeeded.
            if (release == true) {
                iDB.release();
            }
        }

    }

    /**
     * Always inserts, with no existence check, no change-flag clearing and no release of iDB.
     */
    public void insert(ISqlDbResource iDB) throws ESqlDbException {
        String lvSql = prepareInsertSql(tableName, new String[] {});
        ArrayList lvParams = prepareParams(false);

        TSqlDbNamedFactory.write(iDB, lvSql, lvParams, "", false);
    }

    @Override
    public Object clone() {
        // The new instance starts from an empty buffer; copyTo then fills its elements map with
        // this object's fields.
        Pos72ReceiptCurrency pcc = new Pos72ReceiptCurrency();
        super.copyTo(pcc.elements);
        return pcc;
    }
    
 
}
