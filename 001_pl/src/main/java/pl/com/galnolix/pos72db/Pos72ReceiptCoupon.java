/*
 * Maps one ReceiptCoupon row onto the Entity field store: ReceiptId, PosId, CouponId, CouponType
 * and CouponNumber. write replaces the stored rows of the current receipt and POS with this
 * object's row. read opens a select into rs, and each next call copies the following row into the
 * fields until the cursor runs out and is closed. Before closing the cursor, read and next detach
 * it from rs, so a failing close never leaves rs pointing at a closed cursor.
 */
package pl.com.galnolix.pos72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ReceiptCoupon extends Entity
{
	/**
	 * Cursor shared by read and next; it is null before read and after the last row.
	 */
	private UdrClosableIterator rs = null;

	public static final void main(String[] argv)
	{
		Entity.generateGetAndSet(Pos72ReceiptCoupon.class);
		Entity.generateUpdateStructure(Pos72ReceiptCoupon.class);
		Entity.generateNextMethod(Pos72ReceiptCoupon.class);
	}

	public Pos72ReceiptCoupon()
	{
		this(new TBasicUdrStruct());
	}

	public Pos72ReceiptCoupon(UdrStruct udr)
	{
		// Registers the five columns with initial values from udr; the no-argument constructor
		// supplies an empty TBasicUdrStruct.
		updateStructure(udr, false);
	}

	@Override
	protected String getTableName()
	{
		return "ReceiptCoupon";
	}

	public int write(ISqlDbResource resource, String source, boolean throwExc, String... specialParameters) throws ESqlDbException
	{
		try
		{
			String condition = "";
			// The condition names only ReceiptId and PosId, so writing one coupon removes every
			// coupon stored for that receipt and POS; ReceiptId 15 with PosId 3 gives
			// "ReceiptId=15 AND PosId=3". Both ids must be non-null because toString is called on
			// them.
			condition = "ReceiptId=" + getReceiptId().toString() + " AND PosId=" + getPosId().toString();
			dbxDelete(resource, throwExc, condition);
			dbxInsert(source, resource, throwExc, specialParameters);
		} catch (ESqlDbException ex)
		{
			throw ex;
		}
		// The returned value is the receipt id unboxed to int.
		return this.getReceiptId();
	}

	public void read(ISqlDbResource resource, boolean throwExc) throws ESqlDbException, UdrException
	{
		if (rs != null)
		{
			// rs is cleared before close is called. If close throws UdrException, rs is already
			// null, so the exception propagates and a later next returns false instead of using
			// the old cursor.
			UdrClosableIterator old = rs;
			rs = null;
			old.close();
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

        public Integer getCouponId() {
		return getInteger("CouponId");
            }

        public void setCouponId(Integer couponId) {
		setInteger("CouponId", couponId);
            }

        public Integer getCouponType() {
		return getInteger("CouponType");
            }

        public void setCouponType(Integer couponType) {
		setInteger("CouponType", couponType);
            }

        public String getCouponNumber() {
		return getString("CouponNumber");
            }

        public void setCouponNumber(String couponNumber) {
		setString("CouponNumber", couponNumber);
            }

    //</editor-fold>

	private void updateStructure(UdrStruct udr, boolean truncString)
	{
                putIdInteger("ReceiptId", udr, false, truncString);
                putIdInteger("PosId", udr, false, truncString);
                // CouponId is the only id registered with true as the third argument; ReceiptId
                // and PosId pass false.
                putIdInteger("CouponId", udr, true, truncString);
                putInteger("CouponType", udr, truncString);
                putString("CouponNumber", udr, truncString);
	}

	public boolean next() throws UdrException
	{
		boolean nextExists = false;
		try
		{
			// Each column is copied only when non-null, so a null value leaves the field as it was
			// after the previous row.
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
                                Integer iCouponId = udrstr.getFieldIntegerValue("CouponId");
                                if (iCouponId != null)
                                    setCouponId(iCouponId);
                                Integer iCouponType = udrstr.getFieldIntegerValue("CouponType");
                                if (iCouponType != null)
                                    setCouponType(iCouponType);
                                String  sCouponNumber = udrstr.getFieldStringValue("CouponNumber");
                                if (sCouponNumber != null)
                                    setCouponNumber(sCouponNumber);
			}
			else if (rs != null)
			{
				// Same detach-then-close order as in read, so rs is null even if close fails.
				UdrClosableIterator old = rs;
				rs = null;
				old.close();
			}
		} catch (UdrException ex)
		{
			throw ex;
		}
		return nextExists;
	}
}
