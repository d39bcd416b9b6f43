/*
 * Maps one CCRateLog row holding a Rate, Type, Date and TableNumber for a CCId, CashierId, ShiftId
 * and CurrencyId. updateStructure fills the inherited field map from a UdrStruct, and the
 * accessors work on it by column name. store writes the map as an insert or, when modifying, as an
 * update or insert chosen by a lookup on the key.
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

public class Pos72CCRateLog extends SqlDbTable implements Cloneable {

	private String[] tsFlds = {};
	/**
	 * Date is not a key column, so storing a rate with modification true overwrites any stored row
	 * that shares its CCId, CashierId, ShiftId, CurrencyId and Type: two rates of Type 1 logged on
	 * different dates leave one row.
	 */
	private String[] idFlds = { "CCId", "CashierId", "ShiftId", "CurrencyId", "Type" };
	private String[] tsFldsUpdate = {};
	private String tableName = "CCRateLog";

	public Pos72CCRateLog() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72CCRateLog(UdrStruct str) {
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

	public void setCashierId(Integer newCashierId) {
		setInteger("CashierId", newCashierId);
	}

	public int getCashierId() {
		return getInteger("CashierId");
	}

	public void setCurrencyId(Integer newCurrencyId) {
		setInteger("CurrencyId", newCurrencyId);
	}

	public int getCurrencyId() {
		return getInteger("CurrencyId");
	}

	public void setRate(INumber newRate) {
		setDecimal("Rate", newRate);
	}

	public INumber getRate() {
		return getDecimal("Rate");
	}

	public void setType(Integer newType) {
		setInteger("Type", newType);
	}

	public int getType() {
		return getInteger("Type");
	}

	public void setDate(IDateTime newDate) {
		setDateTime("Date", newDate);
	}

	public IDateTime getDate() {
		return getDateTime("Date");
	}

	public void setTableNumber(String newTableNumber) {
		setString("TableNumber", newTableNumber);
	}

	public String getTableNumber() {
		return getString("TableNumber");
	}

	private void updateStructure(UdrStruct str) {
		// Builds a new map with eight columns, one of them a date-time, then sets the change flag.
		elements = new HashMap<>();

		putInteger("CCId", str);
		putInteger("ShiftId", str);
		putInteger("CashierId", str);
		putInteger("CurrencyId", str);
		putDecimal("Rate", str);
		putInteger("Type", str);
		putDateTime("Date", str);
		putString("TableNumber", str);

		super.setChangeFlag();
	}

	public void store(boolean modification, ISqlDbResource dbRes,
			boolean release) throws ESqlDbException {
		try {
			if (!modification) {
				TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			} else {
				ArrayList fldsValues = prepareParams(true);
				// Bound from the list built with true; a found row leads to the update and a null
				// result to the insert.
				boolean recordExists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, "select CCId from " + tableName + " where "
						+ "CCId = :dCCId and CashierId = :dCashierId and ShiftId = :dShiftId and CurrencyId = :dCurrencyId and Type = :dType",
						fldsValues, null, false) == null ? false : true);
				if (recordExists)
					TSqlDbNamedFactory.write(dbRes, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), fldsValues, "", false);
				else
					TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			}
			// Skipped when a write throws, so the record stays flagged.
			clearChangeFlag();
		} finally {
			// Releases dbRes even on failure, as long as release is true.
			if (release)
				dbRes.release();
		}
	}

	public Object clone() {
		Pos72CCRateLog newCCRec = new Pos72CCRateLog();
		// copyTo fills the map the constructor has just built.
		copyTo(newCCRec.elements);
		return newCCRec;
	}

}
