/*
 * Represents one PowKontLoj row, keyed by the pair NoweKontoId and RodzajPow and also holding
 * StareKontoId. The static usun deletes one row by that pair, and wczytajDlaKontoId loads every
 * row for a NoweKontoId into a map keyed by RodzajPow. Instances are built from a UdrStruct
 * through updateStructure and saved by store, which updates or inserts depending on whether the
 * key already exists. Each database method releases the connection in finally when
 * releaseDbResource is true.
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

public class Pcm72PowKontLoj extends SqlDbTable implements Cloneable {

	/**
	 * The composite key, used for the update's where clause and passed to the insert builder as
	 * the fields to skip. It is static, so all instances share it.
	 */
	private static String[] idFlds = {"NoweKontoId", "RodzajPow"};
	private static String tblName = "PowKontLoj";

	public static void usun(ISqlDbResource dbConn, int noweKontoId, int rodzajPow, boolean releaseDbResource) throws Exception {
		try {
			String sql = "delete from PowKontLoj where NoweKontoId=:dNoweKontoId and RodzajPow = :dRodzajPow";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dNoweKontoId", noweKontoId));
			namedParams.add(TSqlDbNamedFactory.createParam("dRodzajPow", rodzajPow));
			TSqlDbNamedFactory.write(dbConn, sql, namedParams, "", false);							
		}		
		catch (Throwable e) {
			// Any Throwable, errors included, is rewrapped as a plain Exception that keeps the
			// original message and cause.
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if (releaseDbResource)
				dbConn.release();
		}
	}	

	public static HashMap<Integer, Pcm72PowKontLoj> wczytajDlaKontoId(ISqlDbResource dbConn, int noweKontoId, boolean releaseDbResource) throws Exception {
		HashMap<Integer, Pcm72PowKontLoj> powKontLoj = new HashMap<Integer, Pcm72PowKontLoj>();
		try {
			String sql = "select * from PowKontLoj where NoweKontoId=:dNoweKontoId";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dNoweKontoId", noweKontoId));
			UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithRowConv(dbConn, sql, namedParams, null, false);
			// Each row becomes one object keyed by RodzajPow. If two rows shared a RodzajPow, the
			// later one would replace the earlier in the map, and an empty result gives an empty
			// map.
			while (res.next()) {
				UdrStruct udrStruct = res.getCurrentValue();
				Pcm72PowKontLoj data = new Pcm72PowKontLoj(udrStruct);
				powKontLoj.put(data.getRodzajPow(), data);
			}
			res.close();
		}
		catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		}
		finally {
			if (releaseDbResource)
				dbConn.release();
		}
		return powKontLoj;
	}

	public Pcm72PowKontLoj() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72PowKontLoj(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}

	public void setNoweKontoId(Integer noweKontoId) {
		super.setInteger("NoweKontoId", noweKontoId);
	}

	public Integer getNoweKontoId() {
		return super.getInteger("NoweKontoId");
	}

	public void setRodzajPow(Integer rodzajPow) {
		super.setInteger("RodzajPow", rodzajPow);
	}

	public Integer getRodzajPow() {
		return super.getInteger("RodzajPow");
	}

	public void setStareKontoId(Integer stareKontoId) {
		super.setInteger("StareKontoId", stareKontoId);
	}

	public Integer getStareKontoId() {
		return super.getInteger("StareKontoId");
	}

	/**
	 * Rebuilds the map with the three columns sourced from udrStruct and marks the object changed,
	 * so even a freshly loaded row counts as unsaved.
	 */
	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<>();
		super.putInteger("NoweKontoId", udrStruct);
		super.putInteger("RodzajPow", udrStruct);
		super.putInteger("StareKontoId", udrStruct);
		setChangeFlag();
	}

	public void store(boolean doCheckExistance, ISqlDbResource dbConn, boolean releaseDbResource) throws ESqlDbException {
		try {
			UdrStruct udrStruct;
			// The lookup needs NoweKontoId set; when it is null the select is skipped and an
			// insert follows. The same namedParams from prepareParams(true) serve both the select
			// and the update.
			if (doCheckExistance) {
				ArrayList namedParams = prepareParams(true);
				String sql = "select NoweKontoId from " + tblName + " where NoweKontoId = :dNoweKontoId and RodzajPow = :dRodzajPow";
				udrStruct = null;
				if (getNoweKontoId() != null)
					udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbConn, sql, namedParams, null, false); 
				if (udrStruct != null)
					TSqlDbNamedFactory.write(dbConn, prepareUpdateSql(true, tblName, idFlds, new String[] {}), namedParams, "", false);
				else 
					TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			}
			else 
				TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			// The flag is cleared only after the write returns without throwing.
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
		Pcm72PowKontLoj data = new Pcm72PowKontLoj();
		super.copyTo(data.elements);
		return data;
	}
		
}
