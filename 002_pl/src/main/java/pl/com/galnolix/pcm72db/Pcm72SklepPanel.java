/*
 * Maps one SklepPanel row onto a SqlDbTable field map, with typed getters and setters over fixed
 * column names. sprawdzWersjeBazy stores in a static flag whether the table exists. store looks up
 * a row by SklepId and SklepPanelId and updates it when found, otherwise builds an insert with
 * idFlds passed to the insert builder. clone copies the field map into a new instance.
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

public class Pcm72SklepPanel extends SqlDbTable implements Cloneable {

	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * autocommit is passed into checkIfTableExists and also triggers a release in finally; any
	 * failure is printed and leaves the flag at its previous value.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource res,
			boolean autocommit) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
					"SklepPanel", res, autocommit);
		} catch (Throwable thr) {
			thr.printStackTrace();
		} finally {
			if (autocommit) {
				res.release();
			}
		}
	}

	/**
	 * These arrays are per-instance fields, so they are created again for every object, including
	 * each clone.
	 */
	private String[] idFlds = new String[] { "SklepId", "SklepPanelId" };

	private String[] dtFlds = new String[] { "Zmiana" };

	private String tblName = "SklepPanel";

	public Pcm72SklepPanel() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepPanel(UdrStruct recordStruct) {
		super();
		updateStructure(recordStruct);
	}

	public void setSklepId(Integer val) {
		setInteger("SklepId", val);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepPanelId(Integer val) {
		setInteger("SklepPanelId", val);
	}

	public Integer getSklepPanelId() {
		return getInteger("SklepPanelId");
	}

	public void setPanelId(Integer val) {
		setInteger("PanelId", val);
	}

	public Integer getPanelId() {
		return getInteger("PanelId");
	}

	public void setAktywny(int val) {
		setInteger("Aktywny", val);
	}

	public int getAktywny() {
		return getInteger("Aktywny");
	}

	public void setRodzaj(int val) {
		setInteger("Rodzaj", val);
	}

	public int getRodzaj() {
		return getInteger("Rodzaj");
	}

	public void setSklepUzId(Integer val) {
		setInteger("SklepUzId", val);
	}

	public Integer getSklepUzId() {
		return getInteger("SklepUzId");
	}

	public void setParam1(Integer val) {
		setInteger("Param1", val);
	}

	public Integer getParam1() {
		return getInteger("Param1");
	}

	public void setNazwa(String val) {
		setString("Nazwa", val);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setT(Integer val) {
		setInteger("T", val);
	}

	public Integer getT() {
		return getInteger("T");
	}

	public void setL(Integer val) {
		setInteger("L", val);
	}

	public Integer getL() {
		return getInteger("L");
	}

	public void setH(Integer val) {
		setInteger("H", val);
	}

	public Integer getH() {
		return getInteger("H");
	}

	public void setW(Integer val) {
		setInteger("W", val);
	}

	public Integer getW() {
		return getInteger("W");
	}

	public void setZmiana(IDateTime val) {
		setDateTime("Zmiana", val);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}

	public void setTypAplikacji(int val) {
		setInteger("TypAplikacji", val);
	}

	public int getTypAplikacji() {
		return getInteger("TypAplikacji");
	}

	/**
	 * Rebuilds the field map from recordStruct in the listed column order and then sets the change
	 * flag, so a newly built or loaded panel counts as modified until stored.
	 */
	private void updateStructure(UdrStruct recordStruct) {
		elements = new HashMap<>();
		putInteger("SklepId", recordStruct);
		putInteger("SklepPanelId", recordStruct);
		putInteger("PanelId", recordStruct);
		putInteger("Aktywny", recordStruct);
		putInteger("Rodzaj", recordStruct);
		putInteger("SklepUzId", recordStruct);
		putInteger("Param1", recordStruct);
		putString("Nazwa", recordStruct);
		putInteger("T", recordStruct);
		putInteger("L", recordStruct);
		putInteger("H", recordStruct);
		putInteger("W", recordStruct);
		putDateTime("Zmiana", recordStruct);
		putInteger("TypAplikacji", recordStruct);
		super.setChangeFlag();
	}

	/**
	 * For insertNew true, the key values are bound with prepareParams(true) and used both for the
	 * existence query and, when a row is found, for the update; a false insertNew always inserts
	 * using prepareParams(false).
	 */
	public void store(boolean insertNew, ISqlDbResource res, boolean autoCommit)
			throws ESqlDbException {
		String sql;
		try {
			if (insertNew) {
				ArrayList params = prepareParams(true);
				sql = "select SklepPanelId from " + tblName
						+ " where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId";
				// Only SklepPanelId is checked for null here; SklepId is bound into the lookup as
				// it is.
				if (getSklepPanelId() != null
						&& TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false) != null) {
					// The update gets an empty date-field array, whereas both insert paths pass
					// dtFlds containing Zmiana.
					sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(res, sql, params, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, dtFlds,
							idFlds);
					TSqlDbNamedFactory.write(res, sql, prepareParams(false), "", false);
				}
			} else {
				sql = prepareInsertSqlSkipIdentityFields(tblName, dtFlds,
						idFlds);
				TSqlDbNamedFactory.write(res, sql, prepareParams(false), "", false);
			}
			// Skipped when any write throws, leaving the change flag set; the release in finally
			// still runs when autoCommit is true.
			clearChangeFlag();
		} finally {
			if (autoCommit)
				res.release();
		}
	}

	/**
	 * Creates a default instance and lets the base class copy this object's values into its map.
	 */
	@Override
	public Object clone() {
		Pcm72SklepPanel result = new Pcm72SklepPanel();
		super.copyTo(result.elements);
		return result;
	}
}
