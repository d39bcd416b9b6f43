/*
 * Maps SklepPanelParam rows onto a SqlDbTable field map. Each row is a name/value parameter keyed
 * by SklepId, SklepPanelId and ParNazwa. Static helpers delete one parameter, load one by its full
 * key, or load all parameters of a panel as a list, each binding the keys as named SQL parameters.
 * store looks up the three key fields to choose between update and insert. sprawdzWersjeBazy
 * records whether the table exists in a static flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepPanelParam extends SqlDbTable implements Cloneable {

	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Errors are printed and swallowed; autocommit is handed to checkIfTableExists and also causes
	 * a release in finally.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource res,
			boolean autocommit) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
					"SklepPanelParam", res, autocommit);
		} catch (Throwable thr) {
			thr.printStackTrace();
		} finally {
			if (autocommit) {
				res.release();
			}
		}
	}

	/**
	 * All three columns form the key: they appear in every WHERE clause here and are handed as
	 * idFlds to the update and insert builders.
	 */
	private static String[] idFlds = new String[] { "SklepId", "SklepPanelId",
			"ParNazwa" };

	private static String tblName = "SklepPanelParam";

	public Pcm72SklepPanelParam() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepPanelParam(UdrStruct recordStruct) {
		super();
		updateStructure(recordStruct);
	}

	/**
	 * Exposes the base class toUdr result, called with false.
	 */
	public UdrStruct asUdr() {
		return super.toUdr(false);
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

	public void setParNazwa(String val) {
		setString("ParNazwa", val);
	}

	public String getParNazwa() {
		return getString("ParNazwa");
	}

	public void setParWartosc(String val) {
		setString("ParWartosc", val);
	}

	public String getParWartosc() {
		return getString("ParWartosc");
	}

	/**
	 * Fresh map holding the four columns, then the change flag is raised so a loaded row counts as
	 * modified.
	 */
	private void updateStructure(UdrStruct recordStruct) {
		elements = new HashMap<>();
		putInteger("SklepId", recordStruct);
		putInteger("SklepPanelId", recordStruct);
		putString("ParNazwa", recordStruct);
		putString("ParWartosc", recordStruct);
		super.setChangeFlag();
	}

	/**
	 * Deletes the rows matching all three values; each createParam name must match its :d
	 * placeholder in the SQL. autoCommit is passed straight to write instead of being handled
	 * here.
	 */
	public static void usunParam(ISqlDbResource res, int sklepId,
			int sklepPanelId, String parNazwa, boolean autoCommit)
			throws ESqlDbException {
		String sql = "delete from "
				+ tblName
				+ " where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId and ParNazwa = :dParNazwa";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepPanelId", sklepPanelId));
		params.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwa));
		TSqlDbNamedFactory.write(res, sql, params, "", autoCommit);
	}

	/**
	 * Returns null when no row matches; autoCommit is passed to the read call rather than handled
	 * in this method.
	 */
	public static Pcm72SklepPanelParam wczytaj(ISqlDbResource res, int sklepId,
			int sklepPanelId, String parNazwa, boolean autoCommit)
			throws ESqlDbException {
		UdrStruct recordStruct = null;
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		String sql = "select * from " + tblName
				+ " where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId and ParNazwa = :dParNazwa";
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepPanelId", sklepPanelId));
		params.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwa));
		recordStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, autoCommit);
		Pcm72SklepPanelParam rcdRes = null;
		if (recordStruct != null)
			rcdRes = new Pcm72SklepPanelParam(recordStruct);
		return rcdRes;
	}

	/**
	 * Returns an empty list when the panel has no parameters; the read itself runs with autocommit
	 * false, so the finally block releases once, after the whole iteration.
	 */
	public static ArrayList<Pcm72SklepPanelParam> wczytajWgPanelId(
			ISqlDbResource res, int sklepId, int sklepPanelId, boolean autoCommit)
			throws Exception {
		ArrayList<Pcm72SklepPanelParam> listRet = new ArrayList<Pcm72SklepPanelParam>();
		try {
			String sql = "select * from " + tblName
					+ " where SklepId = :dSklepId and SklepPanelId = :dSklepPanelId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepPanelId",
					sklepPanelId));
			UdrClosableIterator udrIt = TSqlDbNamedFactory
					.readIteratorWithRowConv(res, sql, params, null, false);
			// Each row becomes its own instance, whose constructor also sets its change flag.
			while (udrIt.next()) {
				UdrStruct rcds = udrIt.getCurrentValue();
				Pcm72SklepPanelParam rcd = new Pcm72SklepPanelParam(rcds);
				listRet.add(rcd);
			}
			udrIt.close();
		} catch (ESqlDbException esd) {
			throw new Exception(esd.getMessage(), esd);
		} finally {
			if (autoCommit)
				res.release();
		}
		return listRet;
	}

	/**
	 * With insertNew true the full key, including ParNazwa, is looked up first: a found row is
	 * updated with the same params, otherwise a row is inserted with prepareParams(false). With
	 * insertNew false the lookup is skipped and an insert is made. Neither builder gets any date
	 * fields.
	 */
	public void store(boolean insertNew, ISqlDbResource res, boolean autoCommit)
			throws ESqlDbException {
		String sql;
		try {
			if (insertNew) {
				// No null check precedes the lookup, so it runs with whatever key values are set.
				ArrayList params = prepareParams(true);
				sql = "select SklepPanelId from " + tblName
						+ " where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId and ParNazwa = :dParNazwa";
				UdrStruct recordStruct = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(res, sql, params, null, false);
				if (recordStruct != null) {
					sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(res, sql, params, "", false);
				} else {
					String[] datFlds = new String[0];
					sql = prepareInsertSqlSkipIdentityFields(tblName, datFlds,
							idFlds);
					TSqlDbNamedFactory.write(res, sql, prepareParams(false), "", false);
				}
			} else {
				String[] datFlds = new String[0];
				sql = prepareInsertSqlSkipIdentityFields(tblName, datFlds,
						idFlds);
				TSqlDbNamedFactory.write(res, sql, prepareParams(false), "", false);
			}
			// Reached only after a successful write; when autoCommit is true the release in
			// finally runs either way.
			clearChangeFlag();
		} finally {
			if (autoCommit)
				res.release();
		}
	}

	/**
	 * New default instance, filled from this object's map by the base class copyTo.
	 */
	@Override
	public Object clone() {
		Pcm72SklepPanelParam result = new Pcm72SklepPanelParam();
		super.copyTo(result.elements);
		return result;
	}
}
