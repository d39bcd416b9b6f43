/*
 * Represents one PowiazanieUz row whose three columns, UzId, RodzajPow and Id, together form the
 * key. wczytajPowiazania loads every row of one UzId into a map keyed by getIdAsHash, usun deletes
 * one row by its full key, and store inserts a row only when its key is absent. Fields are kept in
 * the SqlDbTable map set up by updateStructure. Each database method releases the connection in
 * finally when releaseDbResource is true.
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

public class Pcm72PowiazanieUz extends SqlDbTable implements Cloneable {

	private static String[] idFlds = {"UzId", "RodzajPow", "Id"};
	private static String tblName = "PowiazanieUz";

	/**
	 * The parameter order is uzId, id, rodzajPow, which differs from the UzId, RodzajPow, Id order
	 * of idFlds, so callers must pass id before rodzajPow.
	 */
	public static void usun(ISqlDbResource dbConn, int uzId, int id, int rodzajPow, boolean releaseDbResource) throws Exception {
		try {
			String sql = "delete from PowiazanieUz where UzId=:dUzId and Id=:dId and RodzajPow=:dRodzajPow";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dUzId", uzId));
			namedParams.add(TSqlDbNamedFactory.createParam("dId", id));
			namedParams.add(TSqlDbNamedFactory.createParam("dRodzajPow", rodzajPow));
			TSqlDbNamedFactory.write(dbConn, sql, namedParams, "", false);							
		}		
		catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if (releaseDbResource)
				dbConn.release();
		}
	}
	
	/**
	 * Each row of the given user becomes one entry, and because the hash comes from all three key
	 * columns, rows that differ in RodzajPow or Id stay separate. Any Throwable is rethrown as
	 * ESqlDbException with the original as its cause, and no rows gives an empty map.
	 */
	public static HashMap<String, Pcm72PowiazanieUz> wczytajPowiazania(ISqlDbResource dbConn, int uzId, boolean releaseDbResource) throws ESqlDbException {
		HashMap<String, Pcm72PowiazanieUz> powiazania = new HashMap<String, Pcm72PowiazanieUz>();
		
		try {
			String sql = "select * from PowiazanieUz where UzId = :dUzId";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dUzId", uzId));
			UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithRowConv(dbConn, sql, namedParams, null, false);
			while (res.next()) {
				UdrStruct udrStruct = res.getCurrentValue();
				Pcm72PowiazanieUz data = new Pcm72PowiazanieUz(udrStruct);
				powiazania.put(data.getIdAsHash(), data);
			}
			res.close();
		}
		catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			if (releaseDbResource)
				dbConn.release();
		}

		return powiazania;
	}
	
	/**
	 * Produces the same string that keys the map from wczytajPowiazania, so an instance built with
	 * the same three values can be used to look up a loaded entry.
	 */
	public String getIdAsHash() {
		return super.getIdAsHash(idFlds);
	}
	
	public Pcm72PowiazanieUz() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72PowiazanieUz(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}

	public void setUzId(Integer uzId) {
		super.setInteger("UzId", uzId);
	}

	public Integer getUzId() {
		return super.getInteger("UzId");
	}

	public void setRodzajPow(Integer rodzajPow) {
		super.setInteger("RodzajPow", rodzajPow);
	}

	public Integer getRodzajPow() {
		return super.getInteger("RodzajPow");
	}

	public void setId(Integer id) {
		super.setInteger("Id", id);
	}

	public Integer getId() {
		return super.getInteger("Id");
	}

	/**
	 * Rebuilds the map with the three key columns sourced from udrStruct and marks the object
	 * changed.
	 */
	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<>();
		super.putInteger("UzId", udrStruct);
		super.putInteger("RodzajPow", udrStruct);
		super.putInteger("Id", udrStruct);
		setChangeFlag();
	}

	public void store(boolean doCheckExistance, ISqlDbResource dbConn, boolean releaseDbResource) throws ESqlDbException {
		try {
			UdrStruct udrStruct;
			if (doCheckExistance) {
				ArrayList namedParams = prepareParams(true);
				String sql = "select UzId from " + tblName + " where UzId = :dUzId and RodzajPow = :dRodzajPow and Id = :dId";
				udrStruct = null;
				// A null UzId skips the lookup and leaves udrStruct null, so an insert follows.
				if (getUzId() != null)
					udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbConn, sql, namedParams, null, false); 
				// An existing row is not updated, because every column belongs to the key and
				// there is nothing else to change.
				if (udrStruct == null)
					TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			}
			else 
				TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			// The flag is cleared whether or not an insert happened, as long as nothing threw.
			clearChangeFlag();
		} finally {
			if (releaseDbResource)
				dbConn.release();
		}
	}
	
	/**
	 * Creates a blank instance and fills its field map from this one via copyTo.
	 */
	public Object clone() {
		Pcm72PowiazanieUz data = new Pcm72PowiazanieUz();
		super.copyTo(data.elements);
		return data;
	}
		
}
