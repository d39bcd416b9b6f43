/*
 * Maps rows of the DwData table, a date dimension keyed by DataId that holds the date, its day,
 * week, month, quarter and year parts, and combined year-period values. A static flag records
 * whether the table exists in the connected database, and it stays false until sprawdzWersjeBazy
 * has run. wczytajById loads a single row, and store writes an instance as an update or an insert
 * depending on whether its key is already present. All instances share the static flag.
 */
package pl.com.galnolix.pcm72db;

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

public class Pcm72DwData extends SqlDbTable implements Cloneable {

	/**
	 * Shared by all instances and all databases. It holds the result of the last check only.
	 */
	private static boolean locIsExistsTable = false;
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Overwrites the shared flag with the current database's answer, then releases the resource if
	 * asked.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource res, boolean release) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DwData", res, false);
		} finally {
			if (release)
				res.release();
		}
	}
	
	/**
	 * Returns null both when no row has the id and when the read fails, because ESqlDbException is
	 * only printed here and never rethrown. Callers cannot tell these two cases apart.
	 */
	public static Pcm72DwData wczytajById(ISqlDbResource res, Integer dataId, boolean release) {
		Pcm72DwData result = null;

		try {
			String sql = "select * from DWData where DataId = :dDataId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("dDataId", dataId));

			UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false);
			if (row != null)
				result = new Pcm72DwData(row);

		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (release)
				res.release();
		}

		return result;
	}


	private String[] idFlds = new String[] { "DataId" };
	/**
	 * Empty, so no timestamp columns are passed to the generated update or insert.
	 */
	private String[] tsFlds = new String[] {  };
	private String tblName = "DwData";

	public Pcm72DwData() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72DwData(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}

	public void setDataId(Integer dataId) {
		setInteger("DataId", dataId);
	}

	public Integer getDataId() {
		return getInteger("DataId");
	}

	public void setData(IDateTime data) {
		setDate("Data", data);
	}

	public IDateTime getData() {
		return getDate("Data");
	}

	public void setDzienTyg(Integer dzienTyg) {
		setInteger("DzienTyg", dzienTyg);
	}

	public Integer getDzienTyg() {
		return getInteger("DzienTyg");
	}

	public void setDzienMies(Integer dzienMies) {
		setInteger("DzienMies", dzienMies);
	}

	public Integer getDzienMies() {
		return getInteger("DzienMies");
	}

	public void setDzienRoku(Integer dzienRoku) {
		setInteger("DzienRoku", dzienRoku);
	}

	public Integer getDzienRoku() {
		return getInteger("DzienRoku");
	}

	public void setTydzienRoku(Integer tydzienRoku) {
		setInteger("TydzienRoku", tydzienRoku);
	}

	public Integer getTydzienRoku() {
		return getInteger("TydzienRoku");
	}

	public void setMiesiac(Integer miesiac) {
		setInteger("Miesiac", miesiac);
	}

	public Integer getMiesiac() {
		return getInteger("Miesiac");
	}

	public void setKwartal(Integer kwartal) {
		setInteger("Kwartal", kwartal);
	}

	public Integer getKwartal() {
		return getInteger("Kwartal");
	}

	public void setRok(Integer rok) {
		setInteger("Rok", rok);
	}

	public Integer getRok() {
		return getInteger("Rok");
	}

	public void setWeekend(Integer weekend) {
		setInteger("Weekend", weekend);
	}

	public Integer getWeekend() {
		return getInteger("Weekend");
	}

	public void setRokMies(INumber rokMies) {
		setDecimal("RokMies", rokMies);
	}

	public INumber getRokMies() {
		return getDecimal("RokMies");
	}

	public void setRokKwar(INumber rokKwar) {
		setDecimal("RokKwar", rokKwar);
	}

	public INumber getRokKwar() {
		return getDecimal("RokKwar");
	}

	public void setRokTydz(INumber rokTydz) {
		setDecimal("RokTydz", rokTydz);
	}

	public INumber getRokTydz() {
		return getDecimal("RokTydz");
	}

	/**
	 * Loads all thirteen columns from the struct and marks the object changed, so it counts as
	 * modified until store clears the flag.
	 */
	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<String, TableElement>();

		putInteger("DataId", udrStruct);
		putDate("Data", udrStruct);
		putInteger("DzienTyg", udrStruct);
		putInteger("DzienMies", udrStruct);
		putInteger("DzienRoku", udrStruct);
		putInteger("TydzienRoku", udrStruct);
		putInteger("Miesiac", udrStruct);
		putInteger("Kwartal", udrStruct);
		putInteger("Rok", udrStruct);
		putInteger("Weekend", udrStruct);
		putDecimal("RokMies", udrStruct);
		putDecimal("RokKwar", udrStruct);
		putDecimal("RokTydz", udrStruct);

		super.setChangeFlag();
	}

	/**
	 * With checkExists, it looks up DataId. A found row is updated, and a missing row, or a null
	 * DataId that skips the lookup, leads to an insert. Without checkExists, it always inserts.
	 */
	public void store(boolean checkExists, ISqlDbResource res, boolean release) throws ESqlDbException {
		try {
			if (checkExists) {
				ArrayList params = prepareParams(true);

				String sql = "select DataId from " + tblName + " where DataId = :dDataId";

				UdrStruct row = null;
				if (getDataId() != null)
					row = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false);

				boolean exists = (row != null);

				if (exists) {
					TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, tsFlds), params, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
					// The insert needs prepareParams(false) rather than the list built with true
					// for the lookup and update.
					params = prepareParams(false);
					TSqlDbNamedFactory.write(res, sql, params, "", false);
				}
			} else {
				String sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(res, sql, params, "", false);
			}
			// The flag is cleared only when the write did not throw. The finally block still
			// releases the resource on failure when release is set.
			clearChangeFlag();
		} finally {
			if (release)
				res.release();
		}
	}

	@Override
	public Object clone() {
		Pcm72DwData result = new Pcm72DwData();
		super.copyTo(result.elements);
		return result;
	}
}
