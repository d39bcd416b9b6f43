/*
 * Maps one CCCurrency row, keyed by CCId, OperatorId, ShiftId and CurrencyId with a decimal
 * CurrencyRate, onto the field map inherited from SqlDbTable. Both constructors fill the map
 * through updateStructure, and the accessors read and write it by column name. store writes the
 * map back either as an insert or as an update-or-insert chosen by a lookup on the key.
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

public class Pos72CCCurrency extends SqlDbTable implements Cloneable {

	private String[] tsFlds = {};
	/**
	 * The existence query in store filters on these same four columns, so both must change
	 * together.
	 */
	private String[] idFlds = { "CCId", "OperatorId", "ShiftId", "CurrencyId" };
	private String[] tsFldsUpdate = {};
	private String tableName = "CCCurrency";

	public Pos72CCCurrency() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72CCCurrency(UdrStruct str) {
		updateStructure(str);
	}

	public void setCCId(Integer newCCId) {
		setInteger("CCId", newCCId);
	}

	public int getCCId() {
		return getInteger("CCId");
	}

	public void setShiftId(Integer newShiftId) {
		setInteger("ShiftId", newShiftId);
	}

	public int getShiftId() {
		return getInteger("ShiftId");
	}

	public void setOperatorId(Integer newOperatorId) {
		setInteger("OperatorId", newOperatorId);
	}

	public int getOperatorId() {
		return getInteger("OperatorId");
	}

	public void setCurrencyId(Integer newCurrencyId) {
		setInteger("CurrencyId", newCurrencyId);
	}

	public int getCurrencyId() {
		return getInteger("CurrencyId");
	}

	public void setCurrencyRate(INumber newCurrencyRate) {
		setDecimal("CurrencyRate", newCurrencyRate);
	}

	public INumber getCurrencyRate() {
		return getDecimal("CurrencyRate");
	}

	private void updateStructure(UdrStruct str) {
		elements = new HashMap<>();

		putInteger("CCId", str);
		putInteger("ShiftId", str);
		putInteger("OperatorId", str);
		putInteger("CurrencyId", str);
		putDecimal("CurrencyRate", str);

		// Every newly built record starts flagged as changed.
		super.setChangeFlag();
	}

	public void store(boolean modification, ISqlDbResource dbRes,
			boolean release) throws ESqlDbException {
		try {
			if (!modification) {
				TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			} else {
				ArrayList fldsValues = prepareParams(true);
				// For CCId 5, OperatorId 2, ShiftId 7 and CurrencyId 1, a matching row leads to
				// the update below and a null result leads to the insert.
				boolean recordExists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, "select CCId from " + tableName + " where "
						+ "CCId = :dCCId and OperatorId = :dOperatorId and ShiftId = :dShiftId and CurrencyId = :dCurrencyId",
						fldsValues, null, false) == null ? false : true);
				if (recordExists)
					TSqlDbNamedFactory.write(dbRes, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), fldsValues, "", false);
				else
					TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			}
			// Skipped when a write throws, so a failed store leaves the record flagged.
			clearChangeFlag();
		} finally {
			// Runs even when a write throws, but only if release is true.
			if (release)
				dbRes.release();
		}
	}

	public Object clone() {
		Pos72CCCurrency newCCRec = new Pos72CCCurrency();
		// copyTo fills the map that the new record's constructor has just built.
		copyTo(newCCRec.elements);
		return newCCRec;
	}

}
