/*
 * Maps rows of the SklepStanPrtMag table, keyed by SklepId, the day Dzien, SklepTowId and PMId,
 * and carrying a decimal StanPrt. The static helpers work on one shop and day, binding the day
 * through asDateOnly. wczytajStan gathers the SklepTowId and PMId pairs present into a
 * StanPrtMagMap, usun deletes the row for one pair, and usunWszystkieDlaDnia deletes every row for
 * the day. Each helper rethrows any failure as a plain Exception that keeps the message and cause.
 * An instance holds one row in the inherited field map, and store updates or inserts it.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepStanPrtMag extends SqlDbTable implements Cloneable {


	/**
	 * A set of SklepTowId and PMId pairs keyed by a string. Each value is an int array holding
	 * both ids, so a caller iterating the keys can read the ids back without parsing the key.
	 */
	public static class StanPrtMagMap {
		private HashMap<String,int[]> locMap = new HashMap<String, int[]>();

		/**
		 * Joins the two ids with a colon: for example, 12 and 3 give "12:3". The colon keeps pairs
		 * such as 1 and 23 apart from 12 and 3.
		 */
		private String makeKey(int piSklepTowId, int piPMId) {
			return Integer.toString(piSklepTowId)+":"+Integer.toString(piPMId);
		}
		
		public boolean hasKey(int piSklepTowId, int piPMId) {
			String lsKey = this.makeKey(piSklepTowId, piPMId);
			return this.locMap.containsKey(lsKey);
		}

		public void remove(int piSklepTowId, int piPMId) {
			String lsKey = this.makeKey(piSklepTowId, piPMId);
			this.locMap.remove(lsKey);
		}

		/**
		 * Putting a pair that is already present replaces its entry with an equal one, so
		 * duplicates collapse into a single key.
		 */
		public void put(int piSklepTowId, int piPMId) {
			String lsKey = this.makeKey(piSklepTowId, piPMId);
			int loData[] = new int[2];
			loData[0] = piSklepTowId;
			loData[1] = piPMId;
			this.locMap.put(lsKey, loData);
		}
		
		/**
		 * Keys come in HashMap order, which is not defined.
		 */
		public Iterator<String> getKeyIterator() {
			return this.locMap.keySet().iterator();
		}
		
		/**
		 * Returns null for any key that put never stored, and getPMId below does the same.
		 */
		public Integer getSklepTowId(String piKey) {
			if (this.locMap.containsKey(piKey)) {
				int loData[] = this.locMap.get(piKey);
				return loData[0];
			}
			return null;
		}

		public Integer getPMId(String piKey) {
			if (this.locMap.containsKey(piKey)) {
				int loData[] = this.locMap.get(piKey);
				return loData[1];
			}
			return null;
		}
	}

	/**
	 * Reads only the two id columns for the shop and day and turns each row into one pair in the
	 * map. The iterator is opened with release set to false, so the connection is released only
	 * once, in the finally block.
	 */
	public static StanPrtMagMap wczytajStan(ISqlDbResource poConnTo,
			int poSklepId, IDateTime poDzien, boolean poReleaseConn) throws Exception {

		StanPrtMagMap loResult = new StanPrtMagMap();
		try {
			String lsSql = "select SklepTowId, PMId from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien";
			ArrayList loParam = TSqlDbNamedFactory.createEmptyParamList();
			loParam.add(TSqlDbNamedFactory.createParam("dSklepId",poSklepId));
			loParam.add(TSqlDbNamedFactory.createParam("dDzien",poDzien.asDateOnly()));
			UdrClosableIterator loIterator = TSqlDbNamedFactory.readIteratorWithRowConv(poConnTo, lsSql, loParam,null, false);
			while (loIterator.next()) {
				UdrStruct loStruct = loIterator.getCurrentValue();
				// getKeyIdAsInt converts the column's raw object value to an int.
				int liSklepTowId = UdrFactory.getKeyIdAsInt(loStruct.getFieldObjectValue("SklepTowId"));
				int liPMId = UdrFactory.getKeyIdAsInt(loStruct.getFieldObjectValue("PMId"));
				loResult.put(liSklepTowId, liPMId);
			}
			loIterator.close();
		} catch(Throwable e) {
			// A null poDzien also ends up here, because asDateOnly is called inside the try block.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}
		return loResult;
	}
	
	
	
	/**
	 * Deletes the single row matched by all four key values for the shop and day.
	 */
	public static void usun(ISqlDbResource poConnTo, int poSklepId, 
			IDateTime poDzien, int poSklepTowId, int poPMId,	boolean poReleaseConn) throws Exception {
		try {
			String lsSql = "delete from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien and SklepTowId = :dSklepTowId and PMId = :dPMId";
			ArrayList loParam = TSqlDbNamedFactory.createEmptyParamList();
			loParam.add(TSqlDbNamedFactory.createParam("dSklepId",poSklepId));
			loParam.add(TSqlDbNamedFactory.createParam("dDzien",poDzien.asDateOnly()));
			loParam.add(TSqlDbNamedFactory.createParam("dSklepTowId",poSklepTowId));
			loParam.add(TSqlDbNamedFactory.createParam("dPMId",poPMId));
			TSqlDbNamedFactory.write(poConnTo, lsSql, loParam, "", false);
		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}
	}

	
	
	/**
	 * Removes every SklepTowId and PMId row of the shop for that day in one statement.
	 */
	public static void usunWszystkieDlaDnia(ISqlDbResource poConnTo,
			int poSklepId, IDateTime poDzien, boolean poReleaseConn) throws Exception {
		try {
	String lsSql = "delete from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien";
	ArrayList loParam = TSqlDbNamedFactory.createEmptyParamList();
	loParam.add(TSqlDbNamedFactory.createParam("dSklepId",poSklepId));
	loParam.add(TSqlDbNamedFactory.createParam("dDzien",poDzien.asDateOnly()));
	TSqlDbNamedFactory.write(poConnTo, lsSql, loParam, "", false);
		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}
	}
	
	
	/**
	 * The four key columns, including the day, used by the existence check and passed to both SQL
	 * builders.
	 */
	private final String idFlds[] = {"SklepId","Dzien","SklepTowId","PMId"};
	private final String getDateFlds[] = {};
	private final String tblName = "SklepStanPrtMag";
	
	
	public Pcm72SklepStanPrtMag() {
		this.updateStructure(new TBasicUdrStruct());
	}

	
	public Pcm72SklepStanPrtMag(UdrStruct poStruct) {
		this.updateStructure(poStruct);
	}
	
	
	public void setSklepId(Integer piValue) {
		this.setInteger("SklepId",piValue);
	}		


	public Integer getSklepId() {
		return this.getInteger("SklepId");
	}		

	public void setDzien(IDateTime piValue) {
		this.setDate("Dzien",piValue);
	}		


	public IDateTime getDzien() {
		return this.getDate("Dzien");
	}		

	public void setSklepTowId(Integer piValue) {
		this.setInteger("SklepTowId",piValue);
	}		


	public Integer getSklepTowId() {
		return this.getInteger("SklepTowId");
	}		

	public void setPMId(Integer piValue) {
		this.setInteger("PMId",piValue);
	}		


	public Integer getPMId() {
		return this.getInteger("PMId");
	}		

	public void setStanPrt(INumber piValue) {
		this.setDecimal("StanPrt",piValue);
	}		


	public INumber getStanPrt() {
		return this.getDecimal("StanPrt");
	}		

	
	private void updateStructure(UdrStruct poStruct) {
		this.elements = new HashMap<>();
		this.putInteger("SklepId",poStruct);
		this.putDate("Dzien",poStruct);
		this.putInteger("SklepTowId",poStruct);
		this.putInteger("PMId",poStruct);
		this.putDecimal("StanPrt",poStruct);
		super.setChangeFlag();
	}

	
	/**
	 * The select and the update bind parameters built by prepareParams(true), while both insert
	 * branches build theirs with prepareParams(false). Every inner call keeps the connection open,
	 * and the finally block releases it once if poReleaseConn is set, even after a failure.
	 */
	public void store(boolean pbCheckExists, ISqlDbResource poConnTo, boolean poReleaseConn) throws ESqlDbException {
		try {
			if (pbCheckExists) {
				boolean lbExists = false;
				ArrayList loParam = this.prepareParams(true);
				String lsSql = "select Dzien from "+tblName+" where SklepId = :dSklepId and Dzien = :dDzien and SklepTowId = :dSklepTowId and PMId = :dPMId";
				Object loRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(poConnTo, lsSql, loParam, null, false);
				if (loRes != null) {
					lbExists = true;
				}
				if (lbExists) {
					TSqlDbNamedFactory.write(poConnTo, this.prepareUpdateSql(true, this.tblName, this.idFlds,this.getDateFlds), loParam, "", false);
				} else {
					TSqlDbNamedFactory.write(poConnTo, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getDateFlds,this.idFlds), this.prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(poConnTo, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getDateFlds,this.idFlds), this.prepareParams(false), "", false);
			}
			// Skipped when a write throws, so the object stays marked as changed.
			super.clearChangeFlag();
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}
	}
	

	@Override
	public Object clone() {
		// The new object already has its five fields registered, and copyTo is given its map to
		// receive this object's values.
		Pcm72SklepStanPrtMag loClonedObject = new Pcm72SklepStanPrtMag();
		super.copyTo(loClonedObject.elements);
		return loClonedObject;
	}

	
}
