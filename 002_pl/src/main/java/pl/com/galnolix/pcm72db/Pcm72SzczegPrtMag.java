/*
 * Maps one row of the SzczegPrtMag table, keyed by TowId, PMId and TypDanych, with a single Tekst
 * value. Instances are filled from a UdrStruct or created empty, then store writes them through
 * TSqlDbNamedFactory, choosing insert or update from a key lookup when asked to.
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

public class Pcm72SzczegPrtMag extends SqlDbTable implements Cloneable {

	public static final int ProductionDate = 	1;
	public static final int ProductionNR = 	2;
	public static final int szpmPowiazanieZPartiaWMiniMarket = 	4;

	public static final int Description1 = 	101;
	public static final int Description2 = 	102;
	public static final int Description3 = 	103;
	public static final int Description4 = 	104;

	/**
	 * Three-part key given to the SQL builders; the date-field list is empty, so no column is
	 * treated as a date field.
	 */
	private String[] idFlds = { "TowId", "PMId", "TypDanych" };
	private String[] getDateFlds = {};
	private String tblName = "SzczegPrtMag";

	public Pcm72SzczegPrtMag() {
		updateStructure(new TBasicUdrStruct());
	}
	
	/**
	 * Konstruktor.
	 * 
	 * @param val
	 *            - struktura rekordu
	 */
	public Pcm72SzczegPrtMag(UdrStruct val) {
		updateStructure(val);
	}
	
	public void setTowId(Integer nTowId) {
		setInteger("TowId", nTowId);
	}
	public Integer getTowId() {
		return getInteger("TowId");
	}
	public void setPMId(Integer nPMId) {
		setInteger("PMId", nPMId);
	}
	public Integer getPMId() {
		return getInteger("PMId");
	}
	public void setTypDanych(Integer nTypDanych) {
		setInteger("TypDanych", nTypDanych);
	}
	public Integer getTypDanych() {
		return getInteger("TypDanych");
	}
	public void setTekst(String nTekst) {
		setString("Tekst", nTekst);
	}
	public String getTekst() {
		return getString("Tekst");
	}
	
	private void updateStructure( UdrStruct val ) {
		// Replaces the whole map and registers the four columns, taking their values from val.
		elements = new HashMap<>();
		putInteger("TowId", val);
		putInteger("PMId", val);
		putInteger("TypDanych", val);
		putString("Tekst", val);
		setChangeFlag();
	}
	
	/**
	 * Metoda przepisuje rekord do bazy danych.
	 * 
	 * @param checkExisting
	 * @param db
	 * @param chk
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExisting, ISqlDbResource db, boolean chk)
			throws ESqlDbException {
		try {
			if (checkExisting) {
				ArrayList params = prepareParams(true);
				String tSQL = "select PMId from " + tblName
						+ " where PMId = :dPMId and TowId = :dTowId and TypDanych = :dTypDanych";

			 	UdrStruct defRec = null;
			 	// A null PMId skips the lookup, so the record always takes the insert path.
			 	if(getPMId() != null)
			 		defRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(db,
			 			tSQL, params, null, false);
			 	if(defRec != null) {
			 		// The update reuses the parameters built with true for the lookup.
			 		tSQL = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
			 		TSqlDbNamedFactory.write(db, tSQL, params, "", false);
			 	}else {
			 		// The insert path builds a fresh parameter list with false.
			 		params = prepareParams(false);
			 		tSQL = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
			 		TSqlDbNamedFactory.write(db, tSQL, params, "", false);
			 	}
			} else {
				ArrayList params = prepareParams(false);
				String tSQL = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				TSqlDbNamedFactory.write(db, tSQL, params, "", false);
			}
			// Cleared only after the write returns; when chk is true, the finally block still
			// releases the connection on failure.
			clearChangeFlag();
		} finally {
			if(chk) db.release();
		}
	}
	
	
	@Override
	public Object clone() {
		// Starts from an empty record and copies this record's elements into it.
		Pcm72SzczegPrtMag res = new Pcm72SzczegPrtMag();
		super.copyTo(res.elements);
		return res;
	}
}
