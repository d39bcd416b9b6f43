/*
 * Maps one row of the ReceiptCoupon table (a coupon recorded on a receipt, keyed by receipt, till
 * and CouponId) onto Entity's named fields, with typed getters and setters. Instances load rows
 * through read followed by repeated next calls, sharing the rs cursor. read closes any cursor
 * still open before it opens a new one. next closes the cursor itself once the rows run out. write
 * replaces a single coupon row. The static readCouponNumbers works on its own and needs no
 * instance. It collects the numbers of type-0 coupons for a till and receipt. main only hands this
 * class to the inherited generator helpers.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ReceiptCoupon extends Entity {

    /**
     * Cursor owned by this instance; set by read, cleared and closed by read or by next at the end
     * of the rows.
     */
    private UdrClosableIterator rs = null;

    public static final void main(String[] args) {
        generateGetAndSet(Pos72ReceiptCoupon.class);
        generateUpdateStructure(Pos72ReceiptCoupon.class);
        generateNextMethod(Pos72ReceiptCoupon.class);
    }

    //---------------------------------------------------------------------------
    // Konstruktor
    //---------------------------------------------------------------------------
    public Pos72ReceiptCoupon() {
        this(new TBasicUdrStruct());
    }

    /**
     * Registers the five coupon fields from the buffer with addAsterisk false.
     */
    public Pos72ReceiptCoupon(UdrStruct t_bufor)  {
            updateStructure(t_bufor, false);
    }

    //---------------------------------------------------------------------------
    //   Nazwa obsługiwanej tabeli bazodanowej
    //---------------------------------------------------------------------------
      @Override
      protected String getTableName()
      {
          // Table name given to Entity; write uses its own tableName argument for the insert.
          return "ReceiptCoupon";
      }

    /**
     * Returns the receipt id; idFlds is forwarded to dbxInsert, which only runs after the delete
     * succeeds.
     */
    public int write(ISqlDbResource iDB,
            String tableName,
            boolean release,
            String ... idFlds) throws ESqlDbException {
        try {
            // Deletes only the coupon with this receipt, till and CouponId before inserting it.
            // Both receipt and till ids must be set or the call throws NullPointerException.
            dbxDelete(iDB, release, "ReceiptId=" + getReceiptId().toString() + 
                    " AND PosId=" + getPosId().toString() +
                    " AND CouponId=" + getCouponId());
            dbxInsert(tableName, iDB, release, idFlds);
        } catch (ESqlDbException e) {
            throw e;
        }
        return getReceiptId().intValue();
    }

    /**
     * The old cursor is detached from rs before closing, so rs never points at a closed iterator,
     * even if close throws.
     */
    public void read(ISqlDbResource idb, boolean release) throws ESqlDbException, UdrException {
        if (rs != null) {
            UdrClosableIterator old = rs;
            rs = null;
            old.close();
        }
        rs = dbxSelect(idb, release);
    }



    //***************************************************************************
    //OBSŁUGA POL TABELI

    public Integer getReceiptId() {
        return getInteger("ReceiptId");
    }
    public void setReceiptId(Integer t_value) {
        setInteger("ReceiptId", t_value);
    }

    public Integer getPosId() {
        return getInteger("PosId");
    }
    public void setPosId(Integer t_value) {
        setInteger("PosId", t_value);
    }

    public Integer getCouponId() {
        return getInteger("CouponId");
    }
    public void setCouponId(Integer t_value) {
        setInteger("CouponId", t_value);
    }

    public Integer getCouponType() {
        return getInteger("CouponType");
    }
    public void setCouponType(Integer t_value) {
        setInteger("CouponType", t_value);
    }

    public String getCouponNumber() {
        return getString("CouponNumber");
    }
    public void setCouponNumber(String t_value) {
        setString("CouponNumber", t_value);
    }

    //***************************************************************************
    //Inne

    private void updateStructure(UdrStruct pBufor, boolean addAsterisk) {
        putIdInteger("ReceiptId", pBufor, false, addAsterisk);
        putIdInteger("PosId", pBufor, false, addAsterisk);
        // CouponId is the only id registered with true as the third argument; ReceiptId and PosId
        // pass false.
        putIdInteger("CouponId", pBufor, true, addAsterisk
        );
        putInteger("CouponType", pBufor, addAsterisk);
        putString("CouponNumber", pBufor, addAsterisk);
    }

      /**
       * Copies each non-null column of the current row into this object; null columns keep their
       * earlier values.
       */
      public boolean next() throws UdrException
      {
          try
          {
            // A null rs, meaning no read yet or the rows already exhausted, gives false.
            if (rs != null && rs.next())
            {
                UdrStruct t_Bufor = rs.getCurrentValue();

                Integer _ReceiptId =t_Bufor.getFieldIntegerValue("ReceiptId");
                if (_ReceiptId != null)
                    setReceiptId(_ReceiptId);

                Integer _PosId =t_Bufor.getFieldIntegerValue("PosId");
                if (_PosId != null)
                    setPosId(_PosId);

                Integer _CouponId =t_Bufor.getFieldIntegerValue("CouponId");
                if (_CouponId != null)
                    setCouponId(_CouponId);

                Integer _CouponType =t_Bufor.getFieldIntegerValue("CouponType");
                if (_CouponType != null)
                    setCouponType(_CouponType);

                String _CouponNumber =t_Bufor.getFieldStringValue("CouponNumber");
                if (_CouponNumber != null)
                    setCouponNumber(_CouponNumber);

                  return true;
              }
              else
              {
                  // Closing the cursor on the last row means a second next after false returns
                  // false without touching the iterator.
                  if (rs != null)
                  {
                      UdrClosableIterator old = rs;
                      rs = null;
                      old.close();
                  }
                  return false;
              }
          }
          catch (UdrException e)
          {
              throw e;
          }
      }

    /**
     * Returns the CouponNumber of each type-0 coupon for the till and receipt, in cursor order;
     * pReceiptNo is bound to ReceiptId. With pZwolnic true, pBagDb is released on both success and
     * failure.
     */
    public static ArrayList<String> readCouponNumbers(ISqlDbResource pBagDb, int pPosId, int pReceiptNo, boolean pZwolnic) throws Exception
    {
        ArrayList<String> lvResult = new ArrayList<>();
        try
        {
            String lvSelectSql = "SELECT ReceiptCoupon.CouponNumber FROM ReceiptCoupon "
                    + "WHERE PosId = :dPosid AND ReceiptId=:dReceiptId AND CouponType=0";
            
            ArrayList lvParams = TSqlDbNamedFactory.createEmptyParamList();
            lvParams.add(TSqlDbNamedFactory.createParam("dPosid", pPosId));
            lvParams.add(TSqlDbNamedFactory.createParam("dReceiptId", pReceiptNo));
            
            // Local cursor that hides the rs field; the instance state is not used.
            UdrClosableIterator rs = TSqlDbNamedFactory.readIteratorWithRowConv(pBagDb, lvSelectSql, lvParams, null, false);
            while(rs.next())
            {
                UdrStruct lvRecord = rs.getCurrentValue();
                // A null CouponNumber in the row is added to the list as null.
                lvResult.add(lvRecord.getFieldStringValue("CouponNumber"));
            }
            if(rs != null)
            {
                // Closed before the finally block releases pBagDb.
                rs.close();
            }
            return lvResult;
        }
        catch (ESqlDbException ex)
        {                
            // ESqlDbException is wrapped in a plain Exception that keeps the message and the
            // cause; other exceptions pass through unchanged.
            throw new Exception(ex.getMessage(), ex);
        }
        finally
        {
            if(pZwolnic)
                pBagDb.release();
        }
    }   
}
