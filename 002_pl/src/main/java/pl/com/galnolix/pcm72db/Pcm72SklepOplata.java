/*
 * Maps one row of the SklepOplata table onto a SqlDbTable field map, with typed getters and
 * setters that read and write named entries. sprawdzWersjeBazy records in static flags whether the
 * table exists and whether it has an OplataId column. The column flag decides, when an instance is
 * built, whether OplataId goes into the map, so the check should run before any instance is
 * created. wczytajId loads a row by its two key values. store either updates an existing row found
 * by those keys or inserts a new one, then clears the change flag.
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

public class Pcm72SklepOplata extends SqlDbTable implements Cloneable {

	/**
	 * These flags are shared by all instances and stay false until sprawdzWersjeBazy succeeds; the
	 * column flag is only ever raised, never reset.
	 */
	private static boolean locIsExistsTable = false;
	private static boolean locIsFieldOplataId = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * Any failure is printed and swallowed, so the flags keep their previous values; when
	 * autocommit is set the resource is released afterwards, even after an error.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource res,
			boolean autocommit) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
					tblName, res, false);
			// sprawdz czy istnieje pole OplataId
			if (TSqlDbNamedFactory.readColumnListForTable(res, "SklepOplata", false).contains("oplataid")) {
				// The match is on the exact lower-case string "oplataid", so the flag is raised
				// only if the column list holds the name in that case.
				locIsFieldOplataId = true;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		} finally {
			if (autocommit) {
				res.release();
			}
		}
	}

	/**
	 * Key columns handed to the update and insert SQL builders; getdatetab lists the date field
	 * passed to them alongside.
	 */
	private static String[] idFlds = new String[] { "SklepId", "SklepOplataId" };

	private static String[] getdatetab = new String[] { "Zmiana", };
	private static String tblName = "SklepOplata";

	/**
	 * Builds the query by concatenating the two int keys and returns null when no row matches;
	 * with autocommit the resource is released whether the read succeeds or throws.
	 */
	public static Pcm72SklepOplata wczytajId(ISqlDbResource res, int sklepId,
			int sklepOplataId, boolean autocommit) throws Exception {
		Pcm72SklepOplata result = null;
		try {
			UdrStruct recordStruct = TSqlDbNamedFactory
					.readStructOrNullWithRowConv(res, "select * from "
							+ tblName + " where SklepId="
							+ Integer.toString(sklepId)
							+ " and SklepOplataId = "
							+ Integer.toString(sklepOplataId), TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (recordStruct != null) {
				result = new Pcm72SklepOplata(recordStruct);
			}
		} finally {
			if (autocommit) {
				res.release();
			}
		}
		return result;
	}

	public Pcm72SklepOplata() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepOplata(UdrStruct recordStruct) {
		super();
		updateStructure(recordStruct);
	}

	public void setSklepId(Integer val) {
		setInteger("SklepId", val);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepOplataId(Integer val) {
		setInteger("SklepOplataId", val);
	}

	public Integer getSklepOplataId() {
		return getInteger("SklepOplataId");
	}

	/**
	 * When the column check has not found OplataId, the setter does nothing and the getter returns
	 * null, so callers see the field as absent rather than failing.
	 */
	public void setOplataId(Integer val) {
		if (locIsFieldOplataId) {
			setInteger("OplataId", val);
		}
	}

	public Integer getOplataId() {
		if (!locIsFieldOplataId) {
			return null;
		}
		return getInteger("OplataId");
	}

	public void setNazwa(String val) {
		setString("Nazwa", val);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setTyp(int val) {
		setInteger("Typ", val);
	}

	public int getTyp() {
		return getInteger("Typ");
	}

	public void setRodzaj(int val) {
		setInteger("Rodzaj", val);
	}

	public int getRodzaj() {
		return getInteger("Rodzaj");
	}

	public void setAktywny(int val) {
		setInteger("Aktywny", val);
	}

	public int getAktywny() {
		return getInteger("Aktywny");
	}

	public void setZmiana(IDateTime val) {
		setDateTime("Zmiana", val);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}

	public void setSklepKBId(Integer val) {
		setInteger("SklepKBId", val);
	}

	public Integer getSklepKBId() {
		return getInteger("SklepKBId");
	}

	public void setDataOd(IDateTime val) {
		setDateTime("DataOd", val);
	}

	public IDateTime getDataOd() {
		return getDateTime("DataOd");
	}

	public void setDataDo(IDateTime val) {
		setDateTime("DataDo", val);
	}

	public IDateTime getDataDo() {
		return getDateTime("DataDo");
	}

	public void setStawkaProc(INumber val) {
		setDecimal("StawkaProc", val);
	}

	public INumber getStawkaProc() {
		return getDecimal("StawkaProc");
	}

	public void setKwota(INumber val) {
		setDecimal("Kwota", val);
	}

	public INumber getKwota() {
		return getDecimal("Kwota");
	}

	public void setKomentarz(String val) {
		setString("Komentarz", val);
	}

	public String getKomentarz() {
		return getString("Komentarz");
	}

	/**
	 * Starts from a fresh map each time, so no value from an earlier structure survives; OplataId
	 * is copied only when the column flag was already set at this moment.
	 */
	private void updateStructure(UdrStruct recordStruct) {
		elements = new HashMap<>();
		putInteger("SklepId", recordStruct);
		putInteger("SklepOplataId", recordStruct);
		if (locIsFieldOplataId) {
			putInteger("OplataId", recordStruct);
		}
		putString("Nazwa", recordStruct);
		putInteger("Typ", recordStruct, false);
		putInteger("Rodzaj", recordStruct, false);
		putInteger("Aktywny", recordStruct, false);
		putDateTime("Zmiana", recordStruct);
		putInteger("SklepKBId", recordStruct);
		putDateTime("DataOd", recordStruct, true);
		putDateTime("DataDo", recordStruct, true);
		putDecimal("StawkaProc", recordStruct, true);
		putDecimal("Kwota", recordStruct, true);
		putString("Komentarz", recordStruct, true);
		// Marks the object as changed right after loading, so even a freshly read row counts as
		// modified until store clears the flag.
		super.setChangeFlag();
	}

	/**
	 * With insertNew true, key parameters are prepared first and a lookup by SklepId and
	 * SklepOplataId decides between update and insert; with insertNew false the insert branch runs
	 * directly with no lookup.
	 */
	public void store(boolean insertNew, ISqlDbResource res, boolean autoCommit)
			throws ESqlDbException {
		String sql;
		try {
			if (insertNew) {
				ArrayList params = prepareParams(true);
				sql = "select SklepOplataId from " + tblName
						+ " where SklepId=:dSklepId and SklepOplataId = :dSklepOplataId";
				// The null checks short-circuit, so the lookup query runs only when both keys are
				// set; a missing key goes straight to the insert.
				if (getSklepOplataId() != null && getSklepId() != null
						&& TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false) != null) {
					// The update reuses the params built for the lookup, while the insert below
					// builds its own with prepareParams(false).
					sql = prepareUpdateSql(true, tblName, idFlds, getdatetab);
					TSqlDbNamedFactory.write(res, sql, params, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab,
							idFlds);
					TSqlDbNamedFactory.write(res, sql, prepareParams(false), "", false);
				}
			} else {
				sql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab,
						idFlds);
				TSqlDbNamedFactory.write(res, sql, prepareParams(false), "", false);
			}
			// Reached only if the write did not throw, so a failed store leaves the object marked
			// as changed.
			clearChangeFlag();
		} finally {
			if (autoCommit)
				res.release();
		}
	}

	/**
	 * Builds a default instance and has the base class copy this object's values into that
	 * instance's map.
	 */
	@Override
	public Object clone() {
		Pcm72SklepOplata result = new Pcm72SklepOplata();
		super.copyTo(result.elements);
		return result;
	}
}
