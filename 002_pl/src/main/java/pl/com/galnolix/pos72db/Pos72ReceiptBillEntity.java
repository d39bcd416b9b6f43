/*
 * Maps one row of the ReceiptBill table (a payment form on a receipt, keyed by receipt, till and
 * bill ids) onto the named-field store of Entity, with typed getters and setters. The constructors
 * register the nine fields through updateStructure, filling them from an optional UDR buffer.
 * write replaces the matching row in the database, while read opens a cursor in the rs field that
 * next then walks, copying each row into this same object. Callers therefore call read once, loop
 * while next returns true, and use the getters after each step. main only passes this class to the
 * inherited generateGetAndSet, generateUpdateStructure and generateNextMethod helpers and takes no
 * part in database work.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa tabeli ReceiptBill w kasie.
 */
public class Pos72ReceiptBillEntity extends Entity {

    /**
     * Cursor shared by read and next: read replaces it and next advances it; it stays null until
     * read is called.
     */
    private UdrClosableIterator rs = null;

    public static final void main(String[] args) {
        generateGetAndSet(Pos72ReceiptBillEntity.class);
        generateUpdateStructure(Pos72ReceiptBillEntity.class);
        generateNextMethod(Pos72ReceiptBillEntity.class);
    }

    //---------------------------------------------------------------------------
    // Konstruktor
    //---------------------------------------------------------------------------
    public Pos72ReceiptBillEntity() {
        // An empty TBasicUdrStruct registers every field without a source row to take values from.
        this(new TBasicUdrStruct());
    }

    public Pos72ReceiptBillEntity(UdrStruct t_bufor)  {
            // Every put call in updateStructure receives the same false addAsterisk flag from
            // here.
            updateStructure(t_bufor, false);
    }

    //---------------------------------------------------------------------------
    //   Nazwa obsługiwanej tabeli bazodanowej
    //---------------------------------------------------------------------------
      @Override
      protected String getTableName()
      {
          // Table name supplied to Entity through this override; write passes its own tableName
          // argument to dbxInsert, so a caller may insert into a table other than the one named
          // here.
          return "ReceiptBill";
      }

    /**
     * Returns the receipt id of the written row; idFlds is passed through unchanged to dbxInsert.
     */
    public int write(ISqlDbResource iDB,
            String tableName,
            boolean release,
            String ... idFlds) throws ESqlDbException {
        try {
            // Deletes the row for this receipt, till and bill before the insert, so write acts as a
            // replace. Each of the three ids must be set, or the toString() call throws
            // NullPointerException.
            dbxDelete(iDB, release, "ReceiptId=" + getReceiptId().toString() + 
                    " AND PosId=" + getPosId().toString() +
                    " AND BillId=" + getBillId().toString());
            // Inserts only this row; other bills of the same receipt are left in place.
            dbxInsert(tableName, iDB, release, idFlds);
        } catch (ESqlDbException e) {
            // Rethrown as is; because dbxDelete runs first, a failing delete means dbxInsert is
            // never reached.
            throw e;
        }
        // Example: receipt 15, till 3, bill 2 deletes and reinserts that one row and returns 15.
        return getReceiptId().intValue();
    }

    public void read(ISqlDbResource idb, boolean release) throws ESqlDbException, UdrException {
        // Only opens the cursor; no field changes until next is called.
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

    public Integer getBillId() {
        return getInteger("BillId");
    }
    public void setBillId(Integer t_value) {
        setInteger("BillId", t_value);
    }

    public INumber getValue() {
        return getINumber("Value");
    }
    public void setValue(INumber t_value) {
        setINumber("Value", t_value);
    }
    /**
     * Adds to the stored Value through addINumber instead of replacing it, so repeated calls
     * accumulate amounts.
     */
    public void addValue(INumber t_value) {
        addINumber("Value", t_value);
    }
    /**
     * BigDecimal overload wraps the value with TNumbersFactory.createNumber; next uses it because
     * cursor rows give BigDecimal.
     */
    public void setValue(BigDecimal t_value) {
        setINumber("Value", TNumbersFactory.createNumber(t_value));
    }

    public INumber getInterest() {
        return getINumber("Interest");
    }
    public void setInterest(INumber t_value) {
        setINumber("Interest", t_value);
    }
    public void addInterest(INumber t_value) {
        addINumber("Interest", t_value);
    }
    public void setInterest(BigDecimal t_value) {
        setINumber("Interest", TNumbersFactory.createNumber(t_value));
    }

    public INumber getFee() {
        return getINumber("Fee");
    }
    public void setFee(INumber t_value) {
        setINumber("Fee", t_value);
    }
    public void addFee(INumber t_value) {
        addINumber("Fee", t_value);
    }
    public void setFee(BigDecimal t_value) {
        setINumber("Fee", TNumbersFactory.createNumber(t_value));
    }

    public String getIssuer() {
        return getString("Issuer");
    }
    public void setIssuer(String t_value) {
        setString("Issuer", t_value);
    }

    public String getReason() {
        return getString("Reason");
    }
    public void setReason(String t_value) {
        setString("Reason", t_value);
    }

    public String getBarcode() {
        return getString("Barcode");
    }
    public void setBarcode(String t_value) {
        setString("Barcode", t_value);
    }

    //***************************************************************************
    //Inne

    private void updateStructure(UdrStruct pBufor, boolean addAsterisk) {
        // The three id fields registered here make up the filter that write deletes by.
        putIdInteger("ReceiptId", pBufor, false, addAsterisk);
        putIdInteger("PosId", pBufor, false, addAsterisk);
        putIdInteger("BillId", pBufor, false, addAsterisk);
        // Money fields are held as INumber; next fills them through the BigDecimal setter
        // overloads.
        putINumber("Value", pBufor, addAsterisk);
        putINumber("Interest", pBufor, addAsterisk);
        putINumber("Fee", pBufor, addAsterisk);
        putString("Issuer", pBufor, addAsterisk);
        putString("Reason", pBufor, addAsterisk);
        putString("Barcode", pBufor, addAsterisk);
    }

      /**
       * Copies the current cursor row into this object, field by field. A column that is null in
       * the row is skipped, so it keeps the value from the previous row or from the constructor
       * buffer.
       */
      public boolean next() throws UdrException
      {
          try
          {
            // Without a prior read, rs is null and next returns false at once.
            if (rs != null && rs.next())
            {
                UdrStruct t_Bufor = rs.getCurrentValue();

                Integer _ReceiptId =t_Bufor.getFieldIntegerValue("ReceiptId");
                if (_ReceiptId != null)
                    setReceiptId(_ReceiptId);

                Integer _PosId =t_Bufor.getFieldIntegerValue("PosId");
                if (_PosId != null)
                    setPosId(_PosId);

                Integer _BillId =t_Bufor.getFieldIntegerValue("BillId");
                if (_BillId != null)
                    setBillId(_BillId);

                BigDecimal _Value =t_Bufor.getFieldBigDecimalValue("Value");
                if (_Value != null)
                    setValue(_Value);

                BigDecimal _Interest =t_Bufor.getFieldBigDecimalValue("Interest");
                if (_Interest != null)
                    setInterest(_Interest);

                BigDecimal _Fee =t_Bufor.getFieldBigDecimalValue("Fee");
                if (_Fee != null)
                    setFee(_Fee);

                String _Issuer =t_Bufor.getFieldStringValue("Issuer");
                if (_Issuer != null)
                    setIssuer(_Issuer);

                String _Reason =t_Bufor.getFieldStringValue("Reason");
                if (_Reason != null)
                    setReason(_Reason);

                String _Barcode =t_Bufor.getFieldStringValue("Barcode");
                if (_Barcode != null)
                    setBarcode(_Barcode);

                  return true;
              }
              else
              {
                  // No field is touched, so the object still holds the last row that was read.
                  return false;
              }
          }
          catch (UdrException e)
          {
              // UdrException from the cursor reaches the caller unchanged.
              throw e;
          }
      }
}
