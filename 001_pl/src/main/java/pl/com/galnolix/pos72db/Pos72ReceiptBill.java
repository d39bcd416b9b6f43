/*
 * Maps one row of the ReceiptBill table, identified by ReceiptId and PosId, onto the Entity field
 * store: BillId, three amounts (Value, Interest, Fee) and three text fields. write deletes the
 * stored rows for the current ReceiptId and PosId and then inserts this object's fields. read
 * opens a select and keeps its cursor in rs. Each later next call copies the following row into
 * the fields, and once the rows run out it closes the cursor. next returns false until read has
 * been called. getTypeNamePL turns the four bill type codes into a display label.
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

public class Pos72ReceiptBill extends Entity
{
	/**
	 * Cursor shared by read and next. It is null before the first read and again after next has
	 * run past the last row.
	 */
	private UdrClosableIterator rs = null;

	//STAŁE
	public static final int znTypeBill           = 0;   //zwykły
	public static final int znTypeBankAccountNumber = 1;
	public static final int znTypeEnergy         = 2;
	public static final int znTypePaySafeCard    = 3;

	/**
	 * metoda zwraca nazwę dla podanego typu płatności
	 * @param billType
	 * @return 
	 */
	public static String getTypeNamePL(int billType) {
		// A code outside 0..3 matches no case and keeps this empty string, so getTypeNamePL(7)
		// returns "". Every label starts with a space so it can be appended straight after other
		// text.
		String billTypeName = ""; 
		switch(billType) {
			case znTypeBill      : billTypeName = " zwykły"; break;
			case znTypeBankAccountNumber  : billTypeName = " NRB"; break;
			case znTypeEnergy    : billTypeName = " energetyczny"; break;  
			case znTypePaySafeCard    : billTypeName = " PaySafeCard"; break;
		}
		return billTypeName;
	}

	public static final void main(String[] argv)
	{
		// Entry point that passes this class to Entity's generator methods; it takes no part in
		// reading or writing rows.
		Entity.generateGetAndSet(Pos72ReceiptBill.class);
		Entity.generateUpdateStructure(Pos72ReceiptBill.class);
		Entity.generateNextMethod(Pos72ReceiptBill.class);
	}

	public Pos72ReceiptBill()
	{
		this(new TBasicUdrStruct());
	}

	public Pos72ReceiptBill(UdrStruct udr)
	{
		// Registers the nine columns in the field store with initial values taken from udr; the
		// no-argument constructor passes an empty TBasicUdrStruct.
		updateStructure(udr, false);
	}

	@Override
	protected String getTableName()
	{
		return "ReceiptBill";
	}

	public int write(ISqlDbResource resource, String source, boolean throwExc, String... specialParameters) throws ESqlDbException
	{
		try
		{
			String condition = "";
			// The condition uses only ReceiptId and PosId, so every bill row of that receipt on
			// that POS is removed before this one row is inserted; ReceiptId 15 and PosId 3 give
			// "ReceiptId=15 AND PosId=3". Both ids must be set, because calling toString on a null
			// Integer throws NullPointerException.
			condition = "ReceiptId=" + getReceiptId().toString() + " AND PosId=" + getPosId().toString();
			dbxDelete(resource, throwExc, condition);
			// The insert runs after the delete, so for this receipt and POS the table ends up
			// holding only this object's row.
			dbxInsert(source, resource, throwExc, specialParameters);
		} catch (ESqlDbException ex)
		{
			throw ex;
		}
		// Returns the receipt id unboxed to int, not a key produced by the insert.
		return this.getReceiptId();
	}

	public void read(ISqlDbResource resource, boolean throwExc) throws ESqlDbException, UdrException
	{
		// Closes a cursor left open by an earlier read before a new select replaces it.
		if (rs != null)
		{
			rs.close();
		}
		rs = dbxSelect(resource, throwExc);
	}

	//<editor-fold defaultstate="collapsed" desc="Getter and Setters">
        public Integer getReceiptId() {
		return getInteger("ReceiptId");
            }

        public void setReceiptId(Integer receiptId) {
		setInteger("ReceiptId", receiptId);
            }

        public Integer getPosId() {
		return getInteger("PosId");
            }

        public void setPosId(Integer posId) {
		setInteger("PosId", posId);
            }

        public Integer getBillId() {
		return getInteger("BillId");
            }

        public void setBillId(Integer billId) {
		setInteger("BillId", billId);
            }

        public INumber getValue() {
		return getINumber("Value");
            }

        public void setValue(INumber value) {
		setINumber("Value", value);
            }

	public void addValue(INumber value)
	{
		// Adds to the stored Value through Entity's addINumber instead of replacing it.
		addINumber("Value", value);
	}

        public void setValue(BigDecimal value) {
		// The BigDecimal overload wraps the amount with TNumbersFactory, so the field always holds
		// an INumber; next relies on this overload to load database decimals.
		setINumber("Value", TNumbersFactory.createNumber(value));
            }

        public INumber getInterest() {
		return getINumber("Interest");
            }

        public void setInterest(INumber interest) {
		setINumber("Interest", interest);
            }

	public void addInterest(INumber interest)
	{
		addINumber("Interest", interest);
	}

        public void setInterest(BigDecimal interest) {
		setINumber("Interest", TNumbersFactory.createNumber(interest));
            }

        public INumber getFee() {
		return getINumber("Fee");
            }

        public void setFee(INumber fee) {
		setINumber("Fee", fee);
            }

	public void addFee(INumber fee)
	{
		addINumber("Fee", fee);
	}

        public void setFee(BigDecimal fee) {
		setINumber("Fee", TNumbersFactory.createNumber(fee));
            }

        public String getIssuer() {
		return getString("Issuer");
            }

        public void setIssuer(String issuer) {
		setString("Issuer", issuer);
            }

        public String getReason() {
		return getString("Reason");
            }

        public void setReason(String reason) {
		setString("Reason", reason);
            }

        public String getBarcode() {
		return getString("Barcode");
            }

        public void setBarcode(String barcode) {
		setString("Barcode", barcode);
            }

    //</editor-fold>

	private void updateStructure(UdrStruct udr, boolean truncString)
	{
                // The field names registered here must match the names used by the getters,
                // setters and next, or those calls read and write different entries.
                putIdInteger("ReceiptId", udr, false, truncString);
                putIdInteger("PosId", udr, false, truncString);
                putIdInteger("BillId", udr, false, truncString);
                putINumber("Value", udr, truncString);
                putINumber("Interest", udr, truncString);
                putINumber("Fee", udr, truncString);
                putString("Issuer", udr, truncString);
                putString("Reason", udr, truncString);
                putString("Barcode", udr, truncString);
	}

	public boolean next() throws UdrException
	{
		boolean nextExists = false;
		try
		{
			// For each column only a non-null value is copied. A null column therefore keeps
			// whatever the field held from the previous row or from construction.
			if (rs != null && rs.next())
			{
				nextExists = true;
				UdrStruct udrstr = rs.getCurrentValue();
                                Integer iReceiptId = udrstr.getFieldIntegerValue("ReceiptId");
                                if (iReceiptId != null)
                                    setReceiptId(iReceiptId);
                                Integer iPosId = udrstr.getFieldIntegerValue("PosId");
                                if (iPosId != null)
                                    setPosId(iPosId);
                                Integer iBillId = udrstr.getFieldIntegerValue("BillId");
                                if (iBillId != null)
                                    setBillId(iBillId);
                                BigDecimal bdValue = udrstr.getFieldBigDecimalValue("Value");
                                if (bdValue != null)
                                    setValue(bdValue);
                                BigDecimal bdInterest = udrstr.getFieldBigDecimalValue("Interest");
                                if (bdInterest != null)
                                    setInterest(bdInterest);
                                BigDecimal bdFee = udrstr.getFieldBigDecimalValue("Fee");
                                if (bdFee != null)
                                    setFee(bdFee);
                                String  sIssuer = udrstr.getFieldStringValue("Issuer");
                                if (sIssuer != null)
                                    setIssuer(sIssuer);
                                String  sReason = udrstr.getFieldStringValue("Reason");
                                if (sReason != null)
                                    setReason(sReason);
                                String  sBarcode = udrstr.getFieldStringValue("Barcode");
                                if (sBarcode != null)
                                    setBarcode(sBarcode);
			}
			else if (rs != null)
			{
				// When the rows run out the cursor is closed and cleared, so further next calls
				// return false without touching the closed cursor.
				rs.close();
				rs = null;
			}
		} catch (UdrException ex)
		{
			throw ex;
		}
		return nextExists;
	}

}
