/*
 * Maps one row of the KodWazony table onto the field map inherited from SqlDbTable. Typed getters
 * and setters read and write named entries. updateStructure seeds the map from a UdrStruct and
 * raises the change flag. store writes the row back, either as a plain insert or as an update or
 * insert chosen by a key lookup, and copies any generated key into KWId. checkByCentrId is a
 * static lookup from a CentrKWId value to the KWId of the matching row, reading through the
 * private row converter, and clone copies the field map into a fresh instance.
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

public class Pcm72KodWazony  extends SqlDbTable implements Cloneable {
    /**
     * Names the key column, which is used twice: as the identity field left out of inserts, and as
     * the key of the update's where clause.
     */
    private String[] idFlds = new String[] {"KWId"};
    private String tblName = "KodWazony";
    
	public Pcm72KodWazony() {
	    super();
		// Every column is seeded from an empty struct, so the object starts with all eight entries
		// present before any setter runs.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72KodWazony(UdrStruct dataStruct) {
	    super();
		updateStructure(dataStruct);
	}
	
	public void setKWId(Integer value) {
	    setInteger("KWId", value);
	}
	
	public Integer getKWId() {
		return getInteger("KWId");
	}

	public void setPrefix(int value) {
	    setInteger("Prefix", value);
	}
	
	/**
	 * Unboxes the stored Integer, so a null value makes this throw NullPointerException; the same
	 * holds for every other int getter here.
	 */
	public int getPrefix() {
		return getInteger("Prefix");
	}	

	public void setNazwa(String value) {
	    setString("Nazwa", value);
	}
	
	public String getNazwa() {
		return getString("Nazwa");
	}
	
	public void setCzescStala(int value) {
	    setInteger("CzescStala", value);
	}
	
	public int getCzescStala() {
		return getInteger("CzescStala");
	}
	
	public void setWartoscWKodzie(int value) {
	    setInteger("WartoscWKodzie", value);
	}
	
	public int getWartoscWKodzie() {
		return getInteger("WartoscWKodzie");
	}
	
	public void setDodKontrola(int value) {
	    setInteger("DodKontrola", value);
	}
	
	public int getDodKontrola() {
		return getInteger("DodKontrola");
	}
	
	public void setPrecyzjaWKodzie(int value) {
	    setInteger("PrecyzjaWKodzie", value);
	}
	
	public int getPrecyzjaWKodzie() {
		return getInteger("PrecyzjaWKodzie");
	}
	
	
	public void setCentrKWId(int value) {
	    setInteger("CentrKWId", value);
	}
	
	/**
	 * Reads the CentrKWId entry, the one written by setCentrKWId.
	 */
	public int getCentrJKWId() {
		return getInteger("CentrKWId");
	}
	
	
	/**
	 * Builds a new elements map with the eight columns, each taken from dataStruct through the
	 * inherited put helpers, so earlier values are dropped. It then sets the change flag, marking
	 * the object as modified until store clears it.
	 */
	private void updateStructure(UdrStruct dataStruct) {
        elements = new HashMap<String, Object>();
	    putInteger("KWId", dataStruct);
		putInteger("Prefix", dataStruct);
		putString("Nazwa", dataStruct);
		putInteger("CzescStala", dataStruct);
		putInteger("WartoscWKodzie", dataStruct);
		putInteger("DodKontrola", dataStruct);
		putInteger("PrecyzjaWKodzie", dataStruct);
		putInteger("CentrKWId", dataStruct);
		super.setChangeFlag();
	}
	
	
	/**
	 * Returns the KWId of a row whose CentrKWId equals centrJMId. It returns null when no row
	 * matches or the read fails, because both exception types are caught and dropped. When
	 * doReleaseDbRes is true, the resource is released on every path.
	 */
	public static Integer checkByCentrId(ISqlDbResource dbRes, Integer centrJMId, boolean doReleaseDbRes) {
		Integer result = null;
		try {
			String sqlTxt = "select * from " + 
					"KodWazony" +
					" where CentrKWId = :dCentrKWId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrKWId", centrJMId));
			// The converter lays the row out as seven positional columns, and KWId is then read
			// back from the resulting struct by name.
			UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlTxt, params, new TJMUdrRowConverter(), false);
			if (dataStr != null) result = dataStr.getFieldIntegerValue("KWId");
		} catch (ESqlDbException e) {
		} catch (UdrException e) {
		} finally {
			if (doReleaseDbRes) dbRes.release();
		}
		return result;
	}	
	
	/**
	 * With doCheckExisting false, this always inserts without the identity column and fetches the
	 * generated key using dbRes.getLastAddedIdSql(); a result of -1 leaves KWId unchanged. With
	 * doCheckExisting true, a non-null KWId that is found by the select leads to an update, and
	 * everything else leads to the same insert. Exceptions propagate to the caller, and the
	 * resource is released in finally if requested.
	 */
	public void store(boolean doCheckExisting, ISqlDbResource dbRes, boolean doReleaseDbRes) throws ESqlDbException {
		try {
		    int oId;
			if (!doCheckExisting) {
		         oId = TSqlDbNamedFactory.write(dbRes, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), dbRes.getLastAddedIdSql(), false);
                 if (oId != -1) setKWId(oId);
			} else {
			     boolean isUpdate = false;
		         // This single prepareParams(true) list feeds both the key select, through :dKWId,
		         // and the update statement.
		         ArrayList params = prepareParams(true);
		         String sqlSel = "select KWId from " + tblName + " where KWId = :dKWId";
                 // When KWId is null the lookup is skipped, so isUpdate stays false and the row is
                 // inserted.
                 if (getKWId() != null) {
                     UdrStruct dataStr = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSel, params, null, false);
                     isUpdate = dataStr != null;
                 }
		         if (isUpdate) {
		             String sqlTxt = prepareUpdateSql(true, tblName, idFlds, new String[] {});
		             TSqlDbNamedFactory.write(dbRes, sqlTxt, params, "", false);
		         } else {
		             String sqlTxt = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
		             oId = TSqlDbNamedFactory.write(dbRes, sqlTxt, prepareParams(false), dbRes.getLastAddedIdSql(), false);
		             if (oId != -1) setKWId(oId);
		         }				
			}
			// Reached only when every write finished without an exception, so a failed store
			// leaves the object marked as changed.
			super.clearChangeFlag();
		} finally {
			if (doReleaseDbRes) dbRes.release();
		}
	}
	
	/**
	 * Klonuje zawartość obiektu kodu ważonego. 
	 */
	@Override
	public Object clone() {
		Pcm72KodWazony newObj = new Pcm72KodWazony();
		super.copyTo(newObj.elements);
		return newObj;
	}
	
	/**
	 * Lays out seven destination columns in a fixed order: key, Nazwa, Prefix, CzescStala,
	 * WartoscWKodzie, DodKontrola, PrecyzjaWKodzie. convertRow fills the same positions by looking
	 * up each name's column number in the source map.
	 */
	private static class TJMUdrRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColMap) {
			UdrColumnMap destColMap = UdrFactory.createColumnMap();
			destColMap.put("KWid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			destColMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			destColMap.put("Prefix", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			destColMap.put("CzescStala", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			destColMap.put("WartoscWKodzie", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
			destColMap.put("DodKontrola", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			destColMap.put("PrecyzjaWKodzie", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
			return destColMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap sourceColMap, Object[] row) throws UdrException {
			Object[] destRow = new Object[7];
			// Only the key goes through UdrFactory.getKeyIdAsInt; the other six values are copied
			// from the source row unchanged.
			destRow[0] = UdrFactory.getKeyIdAsInt(row[sourceColMap.get("KWid").getColumnNumber()]);
		    destRow[1] = row[sourceColMap.get("Nazwa").getColumnNumber()];
		    destRow[2] = row[sourceColMap.get("Prefix").getColumnNumber()];
		    destRow[3] = row[sourceColMap.get("CzescStala").getColumnNumber()];
		    destRow[4] = row[sourceColMap.get("WartoscWKodzie").getColumnNumber()];
		    destRow[5] = row[sourceColMap.get("DodKontrola").getColumnNumber()];
		    destRow[6] = row[sourceColMap.get("PrecyzjaWKodzie").getColumnNumber()];
			return destRow;
		}
	}

}
