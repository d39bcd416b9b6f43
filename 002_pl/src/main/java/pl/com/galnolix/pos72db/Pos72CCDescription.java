/*
 * Maps rows of the CCDescription table, where one CCId, CashierId and ShiftId can own many lines
 * told apart by DescType and Ordinal. The static readDescriptions and deleteDescriptions act on
 * all lines of such a triple at once. An instance holds one line in the inherited field map, and
 * store writes it as an insert or as an update-or-insert decided by a key lookup.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72CCDescription extends SqlDbTable implements Cloneable {

	private String[] tsFlds = {};
	/**
	 * Lines of the same DescType are kept apart only by Ordinal: DescType 1 with Ordinals 0 and 1
	 * makes two rows.
	 */
	private String[] idFlds = { "CCId", "CashierId", "ShiftId", "DescType", "Ordinal" };
	private String[] tsFldsUpdate = {};
	private String tableName = "CCDescription";

	public Pos72CCDescription() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72CCDescription(UdrStruct str) {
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

	public void setOrdinal(Integer newOrdinal) {
		setInteger("Ordinal", newOrdinal);
	}

	public Integer getOrdinal() {
		return getInteger("Ordinal");
	}

	public void setDescType(Integer newDescType) {
		setInteger("DescType", newDescType);
	}

	public int getDescType() {
		return getInteger("DescType");
	}

	public void setDescription(String newDescription) {
		setString("Description", newDescription);
	}

	public String getDescription() {
		return getString("Description");
	}

	/**
	 * Neither static method releases dbRes, so the caller keeps ownership of it.
	 */
	public static ArrayList<Pos72CCDescription> readDescriptions(ISqlDbResource dbRes, Integer pmCCId,
			Integer pmCashierId, Integer pmShiftId) throws ESqlDbException, UdrException {

		ArrayList<Pos72CCDescription> result = new ArrayList<Pos72CCDescription>();

		UdrClosableIterator descriptions = null;

		try {
			ArrayList pms = TSqlDbNamedFactory.createEmptyParamList();
			pms.add(TSqlDbNamedFactory.createParam("dCCId", pmCCId));
			pms.add(TSqlDbNamedFactory.createParam("dCashierId", pmCashierId));
			pms.add(TSqlDbNamedFactory.createParam("dShiftId", pmShiftId));

			// DescType and Ordinal are not filtered, so every line of the triple comes back, in no
			// set order since the query has no ORDER BY.
			descriptions = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
					"SELECT * FROM CCDescription "
							+ "WHERE CCDescription.CCId=:dCCId "
							+ "AND CCDescription.CashierId =:dCashierId "
							+ "AND CCDescription.ShiftId=:dShiftId ", pms,
					null, false);
			// No matching rows leave the list empty; each row is wrapped through the UdrStruct
			// constructor.
			while (descriptions.next())
				result.add(new Pos72CCDescription(descriptions.getCurrentValue()));
		} finally {
			// The null check covers a failure before the iterator was obtained.
			if (descriptions != null)
				descriptions.close();
		}

		return result;
	}

	/**
	 * Deletes every line of the triple; the SQL spells out the table name because a static method
	 * cannot reach the instance field tableName.
	 */
	public static void deleteDescriptions(ISqlDbResource dbRes, Integer pmCCId,
			Integer pmCashierId, Integer pmShiftId) throws ESqlDbException {

		ArrayList pms = TSqlDbNamedFactory
				.createEmptyParamList();
		pms.add(TSqlDbNamedFactory.createParam("dCCId", pmCCId));
		pms.add(TSqlDbNamedFactory.createParam("dCashierId", pmCashierId));
		pms.add(TSqlDbNamedFactory.createParam("dShiftId", pmShiftId));

		TSqlDbNamedFactory.write(dbRes,
				"DELETE FROM CCDescription "
						+ "WHERE CCDescription.CCId =:dCCId "
						+ "AND CCDescription.CashierId =:dCashierId "
						+ "AND CCDescription.ShiftId =:dShiftId ", pms, "",
				false);

	}

	/**
	 * Replacing the map drops any earlier values; the six columns are then put and the record is
	 * flagged as changed.
	 */
	private void updateStructure(UdrStruct str) {
		elements = new HashMap<>();

		putInteger("CCId", str);
		putInteger("ShiftId", str);
		putInteger("CashierId", str);
		putInteger("DescType", str);
		putInteger("Ordinal", str);
		putString("Description", str);

		super.setChangeFlag();
	}

	public void store(boolean modification, ISqlDbResource dbRes,
			boolean release) throws ESqlDbException {
		try {
			if (!modification) {
				TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			} else {
				ArrayList fldsValues = prepareParams(true);
				// The lookup uses the whole five-column key, bound from the list built with true,
				// so a line that differs only in Ordinal counts as absent and is inserted.
				boolean recordExists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, "select CCId from " + tableName + " where "
						+ "CCId = :dCCId and CashierId = :dCashierId and ShiftId = :dShiftId and DescType = :dDescType and Ordinal = :dOrdinal",
						fldsValues, null, false) == null ? false : true);
				if (recordExists)
					TSqlDbNamedFactory.write(dbRes, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), fldsValues, "", false);
				else
					TSqlDbNamedFactory.write(dbRes, this.prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), "", false);
			}
			// Skipped when a write throws, leaving the record flagged.
			clearChangeFlag();
		} finally {
			if (release)
				dbRes.release();
		}
	}

	public Object clone() {
		Pos72CCDescription newCCRec = new Pos72CCDescription();
		// copyTo fills the map built by the new record's constructor.
		copyTo(newCCRec.elements);
		return newCCRec;
	}

}
