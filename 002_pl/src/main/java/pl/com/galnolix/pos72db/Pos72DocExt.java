/*
 * Maps one DocExt row, keyed by PosId and ReceiptId, onto an object that keeps two date-times, a
 * VAT total, an external document number, five decimal values and a status in its inherited
 * element map. wczytaj loads a row or returns null, usun deletes one, and store either inserts at
 * once or, with pForceUpdate, first probes for the key and then updates or inserts. All three take
 * a pOnce flag and release the database resource in a finally block when it is true, whether the
 * call succeeds or fails. wczytaj and usun wrap any Throwable in an Exception naming the method
 * and both keys, while store lets ESqlDbException through unchanged.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72DocExt extends SqlDbTable implements Cloneable {

	/**
	 * Empty list, passed as the last argument to both SQL builders in store.
	 */
	private String[] tsFlds = new String[] {};
	/**
	 * Used by store both to pick the parameters for the existence probe and as the key list of the
	 * update SQL.
	 */
	private String[] idFlds = new String[] { "PosId", "ReceiptId" };
	private String tableName = "DocExt";
	
	public static Pos72DocExt wczytaj(ISqlDbResource db2Res, int pPosId, int pReceiptId, boolean pOnce ) throws Exception {
		Pos72DocExt result = null;
		try {
			String fSql = "select * from DocExt where PosId = :dPosId and ReceiptId = :dReceiptId";
			ArrayList params;
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", pPosId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", pReceiptId));
			// A null struct leaves result null, so callers must be ready for null when no row has
			// this key pair.
			UdrStruct us = TSqlDbNamedFactory.readStructOrNullWithRowConv(db2Res, fSql, params, null, false);
			if (us != null) {
				result = new Pos72DocExt( us );
			}
		}
		catch ( Throwable e ) {
			// Example: posId 3 and receiptId 17 give "[Pos72DocExt.wczytaj] posId = 3,
			// receiptId=17; " followed by the cause's message, with the cause kept as the chained
			// exception.
			throw new Exception( "[Pos72DocExt.wczytaj] posId = " + Integer.toString( pPosId ) + ", receiptId=" + Integer.toString( pReceiptId ) + "; " + e.getMessage(), e );
		}
		finally {
			// Runs after the result is set or after the wrapped exception is thrown, so pOnce true
			// gives this call the release of db2Res however it ends.
			if( pOnce )
				db2Res.release();
		}
		return result;
	}
	
	public static void usun(ISqlDbResource db2Res, int pPosId, int pReceiptId, boolean pOnce ) throws Exception {
		try {
			String fSql = "delete from DocExt where PosId = :dPosId and ReceiptId = :dReceiptId";
			ArrayList params;
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", pPosId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", pReceiptId));
			TSqlDbNamedFactory.write(db2Res, fSql, params, "", false);
		}
		catch ( Throwable e ) {
			// Same wrapping as in wczytaj, with the method name changed to usun, so a caller sees
			// which keys the failed delete used.
			throw new Exception( "[Pos72DocExt.usun] posId = " + Integer.toString( pPosId ) + ", receiptId=" + Integer.toString( pReceiptId ) + "; " + e.getMessage(), e );
		}
		finally {
			if( pOnce )
				db2Res.release();
		}
	}
	
	public Pos72DocExt() {
		super();
		updateStructure( new TBasicUdrStruct() );
	}

	public Pos72DocExt(UdrStruct struct) {
		super();
		updateStructure(struct);
	}

	public void setPosId(Integer pPosId) {
		this.setInteger("PosId", pPosId);
	}

	/**
	 * PosId comes back as Integer, while ReceiptId below is unboxed to int.
	 */
	public Integer getPosId() {
		return this.getInteger("PosId");
	}

	public void setReceiptId(Integer pReceiptId) {
		this.setInteger("ReceiptId", pReceiptId);
	}

	public int getReceiptId() {
		return this.getInteger("ReceiptId");
	}

	public void setIssueDateTime(IDateTime pIssueDateTime) {
		this.setDateTime("IssueDateTime", pIssueDateTime);
	}

	public IDateTime getIssueDateTime() {
		return this.getDateTime("IssueDateTime");
	}

	public void setDeliveryDateTime(IDateTime pDeliveryDateTime) {
		this.setDateTime("DeliveryDateTime", pDeliveryDateTime);
	}

	public IDateTime getDeliveryDateTime() {
		return this.getDateTime("DeliveryDateTime");
	}

	public void setTotalRetailVat(INumber pTotalRetailVat) {
		this.setDecimal("TotalRetailVat", pTotalRetailVat);
	}

	public INumber getTotalRetailVat() {
		return this.getDecimal("TotalRetailVat");
	}

	public void setExternalDocNumber(String pExternalDocNumber) {
		this.setString("ExternalDocNumber", pExternalDocNumber);
	}

	public String getExternalDocNumber() {
		return this.getString("ExternalDocNumber");
	}

	public void setValue1(INumber pValue1) {
		this.setDecimal("Value1", pValue1);
	}

	public INumber getValue1() {
		return this.getDecimal("Value1");
	}

	public void setValue2(INumber pValue2) {
		this.setDecimal("Value2", pValue2);
	}

	public INumber getValue2() {
		return this.getDecimal("Value2");
	}

	public void setValue3(INumber pValue3) {
		this.setDecimal("Value3", pValue3);
	}

	public INumber getValue3() {
		return this.getDecimal("Value3");
	}

	public void setValue4(INumber pValue4) {
		this.setDecimal("Value4", pValue4);
	}

	public INumber getValue4() {
		return this.getDecimal("Value4");
	}

	public void setValue5(INumber pValue5) {
		this.setDecimal("Value5", pValue5);
	}

	public INumber getValue5() {
		return this.getDecimal("Value5");
	}

	public void setStatus(Integer pStatus) {
		this.setInteger("Status", pStatus);
	}

	public Integer getStatus() {
		return this.getInteger("Status");
	}

	private void updateStructure(UdrStruct struct) {
		this.elements = new HashMap<>();
		// The two key columns use the two-argument putInteger; every other column passes true as
		// the third argument.
		this.putInteger("PosId", struct);
		this.putInteger("ReceiptId", struct);
		this.putDateTime("IssueDateTime", struct, true);
		this.putDateTime("DeliveryDateTime", struct, true);
		this.putDecimal("TotalRetailVat", struct, true);
		this.putString("ExternalDocNumber", struct, true);
		this.putDecimal("Value1", struct, true);
		this.putDecimal("Value2", struct, true);
		this.putDecimal("Value3", struct, true);
		this.putDecimal("Value4", struct, true);
		this.putDecimal("Value5", struct, true);
		this.putInteger("Status", struct, true);
		// Cleared by store only after its write returns normally.
		this.setChangeFlag();
	}

	public void store(boolean pForceUpdate, ISqlDbResource db2Res, boolean pOnce) throws ESqlDbException {
		try {
			if (pForceUpdate) {
				// Only the key fields become parameters for the probe, and the same list is reused
				// for the update.
				ArrayList fParams = prepareParams(true, idFlds);
				String fSql = "select PosId from " + tableName
						+ " where PosId = :dPosId and ReceiptId = :dReceiptId";
				// The probe reads just PosId; any non-null row means the key exists. Example:
				// pForceUpdate true with a stored row for PosId 5 and ReceiptId 12 takes the
				// update branch; without that row it takes the insert branch.
				boolean exists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(db2Res, fSql, fParams, null, false) != null);
				if (exists) {
					String fUpdSql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
					TSqlDbNamedFactory.write(db2Res, fUpdSql, fParams, "", false);
				} else {
					String fInsSql = prepareInsertSql(tableName, tsFlds);
					TSqlDbNamedFactory.write(db2Res, fInsSql, prepareParams(false), "", false);
				}
			} else {
				// Without pForceUpdate there is no probe, so a key that already exists still goes
				// straight to an insert.
				String fSql = prepareInsertSql(tableName, tsFlds);
				TSqlDbNamedFactory.write(db2Res, fSql, prepareParams(false), "", false);
			}
			// Skipped when any write throws, so a failed store leaves the change flag set.
			this.clearChangeFlag();
		} finally {
			if (pOnce)
				db2Res.release();
		}
	}
	
	@Override
	public Object clone() {
		// The copy gets its structure and flag from its own constructor, then copyTo fills its map
		// from this object.
		Pos72DocExt res = new Pos72DocExt();
		super.copyTo(res.elements);
		return res;
	}

}
