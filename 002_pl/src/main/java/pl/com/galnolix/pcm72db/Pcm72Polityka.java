/*
 * Maps one row of the Polityka table onto the field map kept by SqlDbTable, with typed accessors
 * for PolId, Zastosowanie, Nazwa, Aktywny and CentrPolId. Both constructors go through
 * updateStructure, which rebuilds the field map and marks the object changed; store writes the row
 * back and clears that mark. checkByCentrId is a static lookup that reads a row by CentrPolId and
 * keeps only its PolId through a private row converter. Both database methods release the
 * connection in their finally block when releaseDbResource is true, so callers that share a
 * connection pass false.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Polityka extends SqlDbTable implements Cloneable {

	/**
	 * The key column used for the update's where clause; it is also passed to the insert builder
	 * as the fields to skip, and the generated PolId comes back through getLastAddedIdSql.
	 */
	private String[] idFlds = {"PolId"};
	private String tblName = "Polityka";

	public Pcm72Polityka() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72Polityka(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}

	public void setPolId(Integer poId) {
		super.setInteger("PolId", poId);
	}

	public Integer getPolId() {
		return super.getInteger("PolId");
	}

	public void setZastosowanie(int zastosowanie) {
		super.setInteger("Zastosowanie", zastosowanie);
	}

	/**
	 * This unboxes the stored Integer, so the column must hold a value before it is called;
	 * getAktywny and getCentrPolId follow the same rule.
	 */
	public int getZastosowanie() {
		return super.getInteger("Zastosowanie");
	}

	public void setNazwa(String nazwa) {
		super.setString("Nazwa", nazwa);
	}

	public String getNazwa() {
		return super.getString("Nazwa");
	}

	public void setAktywny(int aktywny) {
		super.setInteger("Aktywny", aktywny);
	}

	public int getAktywny() {
		return super.getInteger("Aktywny");
	}
	
	public void setCentrPolId(int polId) {
		super.setInteger("CentrPolId", polId);
	}

	public int getCentrPolId() {
		return super.getInteger("CentrPolId");
	}

	private void updateStructure(UdrStruct udrStruct) {
		// Replacing the map drops any earlier values, and setChangeFlag at the end marks the fresh
		// state as unsaved until store clears it.
		elements = new HashMap<>();
		super.putInteger("PolId", udrStruct);
		super.putInteger("Zastosowanie", udrStruct);
		super.putString("Nazwa", udrStruct);
		super.putInteger("Aktywny", udrStruct);
		super.putInteger("CentrPolId", udrStruct);
		setChangeFlag();
	}

	/**
	 * Reduces a result row to a single PolId column. convertColumnMap builds a one-entry map at
	 * position 0, and convertRow looks up where PolId sat in the incoming map and converts that
	 * cell with getKeyIdAsInt. For example, an incoming row with PolId in column 3 becomes a
	 * one-element array holding that key.
	 */
	private static class THarmUdrRowConverter implements UdrRowConverter {
		public UdrColumnMap convertColumnMap(UdrColumnMap inColMap) {
			UdrColumnMap colMap = UdrFactory.createColumnMap();
			colMap.put("PolId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return colMap;
		}

		public Object[] convertRow(UdrColumnMap colMap, Object[] inRow) throws UdrException {
			Object[] res = new Object[1];
			res[0] = UdrFactory.getKeyIdAsInt(inRow[colMap.get("PolId").getColumnNumber()]);
			return res;
		}
	}

	// ================================================================================================================
	// Wyszukuje politykę po centr_polid, jeśli nie znajdze zwraca nulla
	// ================================================================================================================
	public static Integer checkByCentrId(ISqlDbResource dbConn, Integer centrId, boolean releaseDbResource) {
		UdrStruct polStruct = null;
		Integer polId = null; 

		try {
			String sql = "select * from Polityka where CentrPolId = :dCentrPolId";
			ArrayList namedParams = TSqlDbNamedFactory.createEmptyParamList();
			namedParams.add(TSqlDbNamedFactory.createParam("dCentrPolId", centrId));
			// select * returns every column, but the converter keeps only PolId; a null result
			// means no row matched.
			polStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbConn, sql, namedParams, new THarmUdrRowConverter(), false); 
			if (polStruct != null)
				polId = polStruct.getFieldIntegerValue("PolId");
		} 
		catch (ESqlDbException ex) {
		}
		catch (UdrException ex) {
		}
		finally {
			if (releaseDbResource)
				dbConn.release();
		}
		
		// null here means either no matching row or an ESqlDbException or UdrException, because
		// both are caught without being rethrown.
		return polId;
	}

	// ================================================================================================================
	// Wyrzuca wyjątek 
	// ================================================================================================================
	public void store(boolean doCheckExistance, ISqlDbResource dbConn, boolean releaseDbResource) throws ESqlDbException {
		try {
			UdrStruct polStruct;
			// With the check on, an existing PolId row is updated and a missing one is inserted; a
			// null PolId skips the lookup and goes straight to an insert.
			if (doCheckExistance) {
				ArrayList namedParams = prepareParams(true);
				String sql = "select PolId from " + tblName + " where PolId = :dPolId";
				polStruct = null;
				if (getPolId() != null)
					polStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbConn, sql, namedParams, null, false); 
				if (polStruct != null)
					TSqlDbNamedFactory.write(dbConn, prepareUpdateSql(true, tblName, idFlds, new String[] {}), namedParams, "", false);
				else {
					// The last-added-id query supplies the generated key, and -1 is treated as no
					// key returned. The id is filled in only when the caller had not set one, so a
					// preset PolId is never overwritten.
					Integer lastAddedPolIdId = TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), dbConn.getLastAddedIdSql(), false);
					if ((lastAddedPolIdId != -1) && (getPolId() == null))
						setPolId(lastAddedPolIdId);
				}
			}
			else {
				Integer lastAddedPolIdId = TSqlDbNamedFactory.write(dbConn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), dbConn.getLastAddedIdSql(), false);
				if ((lastAddedPolIdId != -1) && (getPolId() == null))
					setPolId(lastAddedPolIdId);
			}
			// This is reached only if the write did not throw, so a failed store leaves the change
			// flag set.
			clearChangeFlag();
		} finally {
			if (releaseDbResource)
				dbConn.release();
		}
	}

	/**
	 * Builds a blank instance and then fills its field map from this one through copyTo.
	 */
	public Object clone() {
		Pcm72Polityka polityka = new Pcm72Polityka();
		super.copyTo(polityka.elements);
		return polityka;
	}
	
}
