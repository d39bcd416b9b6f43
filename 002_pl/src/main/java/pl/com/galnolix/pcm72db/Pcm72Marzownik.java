/*
 * Maps rows of the Marzownik table onto the inherited field map, with integer id and flag fields
 * and INumber decimals read and written through getDecimal and setDecimal. Both constructors build
 * the map through updateStructure, which sets the change flag. checkByCentrId finds the MarId of
 * the row that has a given CentrMarId. It uses a private row converter that keeps only MarId, and
 * it returns null instead of throwing on ESqlDbException or UdrException. store inserts or updates
 * one row, takes a generated MarId when none was set, and clears the change flag on success.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Marzownik extends SqlDbTable implements Cloneable {
	
	/**
	 * Static, so these values are shared by every instance and can be reached from the static
	 * checkByCentrId.
	 */
	private static String[] idFlds = new String[] { "MarId" };
	private static String tblName = "Marzownik";
	
	
	public Pcm72Marzownik() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Marzownik(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setMarId(Integer marId) {
		setInteger("MarId", marId);
	}
	
	public Integer getMarId() {
		return getInteger("MarId");
	}
	
	public void setPoziomCen(int poziomCen) {
		setInteger("PoziomCen", poziomCen);
	}
	
	public int getPoziomCen() {
		return getInteger("PoziomCen");
	}
	
	public void setAsId(Integer asId) {
		setInteger("AsId", asId);
	}
	
	public Integer getAsId() {
		return getInteger("AsId");
	}
	
	public void setMagId(Integer magId) {
		setInteger("MagId", magId);
	}
	
	public Integer getMagId() {
		return getInteger("MagId");
	}
	
	public void setTowId(Integer towId) {
		setInteger("TowId", towId);
	}
	
	public Integer getTowId() {
		return getInteger("TowId");
	}
	
	public void setModZnaczenie(Integer modZnaczenie) {
		setInteger("ModZnaczenie", modZnaczenie);
	}
	
	public Integer getModZnaczenie() {
		return getInteger("ModZnaczenie");
	}
	
	public void setModOd100(INumber modOd100) {
		setDecimal("ModOd100", modOd100);
	}
	
	public INumber getModOd100() {
		return getDecimal("ModOd100");
	}
	
	public void setModW100(INumber modW100) {
		setDecimal("ModW100", modW100);
	}
	
	public INumber getModW100() {
		return getDecimal("ModW100");
	}
	
	public void setMinMarzaJest(Integer minMarzaJest) {
		setInteger("MinMarzaJest", minMarzaJest);
	}
	
	public Integer getMinMarzaJest() {
		return getInteger("MinMarzaJest");
	}
	
	public void setMinMarzaOd100(INumber minMarzaOd100) {
		setDecimal("MinMarzaOd100", minMarzaOd100);
	}
	
	public INumber getMinMarzaOd100() {
		return getDecimal("MinMarzaOd100");
	}
	
	public void setMinMarzaW100(INumber minMarzaW100) {
		setDecimal("MinMarzaW100", minMarzaW100);
	}
	
	public INumber getMinMarzaW100() {
		return getDecimal("MinMarzaW100");
	}
	
	public void setZakresy(Integer zakresy) {
		setInteger("Zakresy", zakresy);
	}
	
	public Integer getZakresy() {
		return getInteger("Zakresy");
	}
	
	public void setCentrMarId(Integer centrMarId) {
		setInteger("CentrMarId", centrMarId);
	}
	
	public Integer getCentrMarId() {
		return getInteger("CentrMarId");
	}
	
	private void updateStructure(UdrStruct struct) {
		// A fresh map drops any previous fields, so after this call the object holds exactly the
		// thirteen fields put below.
		elements = new HashMap<>();
		
		putInteger("MarId", struct);
		putInteger("PoziomCen", struct);
		putInteger("AsId", struct);
		putInteger("MagId", struct);
		putInteger("TowId", struct);
		putInteger("ModZnaczenie", struct);
		putDecimal("ModOd100", struct);
		putDecimal("ModW100", struct);
		putInteger("MinMarzaJest", struct);
		putDecimal("MinMarzaOd100", struct);
		putDecimal("MinMarzaW100", struct);
		putInteger("Zakresy", struct);
		putInteger("CentrMarId", struct);
		
		// Marks the object as changed right after loading; store clears the mark.
		super.setChangeFlag();
	}	
	
	
	/**
	 * Returns the MarId of the matched row, or null when no row matches or the read fails with
	 * ESqlDbException or UdrException; any other exception propagates.
	 */
	public static Integer checkByCentrId(ISqlDbResource db, Integer centrMarId, boolean freeResource) {
		Integer result = null;
		try {
			String sql = "select * from " + tblName + " where CentrMarId = :dCentrMarId"; 
			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			// centrMarId is bound as the named parameter dCentrMarId and passed to createParam as
			// it is, even when null.
			paramList.add(TSqlDbNamedFactory.createParam("dCentrMarId", centrMarId));
			
			UdrStruct result1 = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sql, paramList, 
					new TMarUdrRowConverter(), false);
			if (result1 != null) {
				result = result1.getFieldIntegerValue("MarId");				
			}
			
		} catch (ESqlDbException e) {
			// Returning from a catch still runs the finally block, so db is released on these
			// paths too when freeResource is true.
			return result;
		} catch (UdrException e) {
			return result;
		} finally {
			if (freeResource)
				db.release();
		}
		return result;
	}
	
	public void store(boolean checkExisting, ISqlDbResource db, boolean freeResource)
			throws ESqlDbException {
		
		try {		
			if (checkExisting) {
				// One parameter list from prepareParams(true) serves both the dMarId lookup and
				// the update statement.
				ArrayList paramList = prepareParams(true);
				String sql = "select MarId from " + tblName + " where MarId = :dMarId";
				boolean existing = false;
				
				// A null MarId skips the lookup and falls through to the insert.
				if (getMarId() != null) {
					UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sql, paramList, null, false);				
					if (st != null)
						existing = true;
					}
					
				if (existing) {				
					
					TSqlDbNamedFactory.write(db, prepareUpdateSql(true, tblName, idFlds, new String[] {}), paramList, "", false);
						
					} else {
						
						// No identity-insert prefix is added here, unlike in Pcm72Magazyn. The id
						// returned through db.getLastAddedIdSql is stored only when MarId was null
						// and the result is not -1.
						int newId = TSqlDbNamedFactory.write(db, prepareInsertSqlSkipIdentityFields(tblName, new String[]{} , idFlds), prepareParams(false), db.getLastAddedIdSql(), false);					
						if (newId != -1 && this.getMarId() == null)
							this.setMarId(newId);
													
					}
				} else {
					
					// Without checkExisting, every call inserts a new row.
					int newId = TSqlDbNamedFactory.write(db, prepareInsertSqlSkipIdentityFields(tblName, new String[]{} , idFlds), prepareParams(false), db.getLastAddedIdSql(), false);
					if (newId != -1 && this.getMarId() == null)
						this.setMarId(newId);
				}
				
				// Reached only after a successful write, so an exception leaves the change flag
				// set.
				this.clearChangeFlag();
		} finally {
			if (freeResource) {
				db.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pcm72Marzownik obj = new Pcm72Marzownik();
		super.copyTo(obj.elements);
		return obj;
	}
	
	/**
	 * Row converter used by checkByCentrId that replaces the query's column layout with a single
	 * INTEGER column named MarId at position 0.
	 */
	private static class TMarUdrRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap originalMap) {
			// The original map is ignored: the result always has just the MarId entry.
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("MarId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap newMap, Object[] row)
				throws UdrException {
			Object[] result = new Object[1];
			
			
			// Reads the value at the column number that newMap gives for MarId and passes it
			// through getKeyIdAsInt into a one-element row.
			Object id =  row[newMap.get("MarId").getColumnNumber()];
			result[0] = UdrFactory.getKeyIdAsInt(id);
			return result;
		}
		
	}

}
