/*
 * Maps one row of the Kategoria table, keyed by a single KatId, with a Nazwa column and a
 * CentrKatId column. Two static lookups find a KatId by CentrKatId or by Nazwa. Each returns null
 * both when no row matches and when the read fails. store writes the object, and on insert it
 * copies a generated key back into KatId, so after an insert the object carries the key the
 * database assigned.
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

public class Pcm72Kategoria extends SqlDbTable implements Cloneable {
	
  private String[] idFlds = {"KatId"};
  private String tblName = "Kategoria";

	public Pcm72Kategoria(){
  		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72Kategoria(UdrStruct struct){
		updateStructure(struct);
	}

  public void setKatId(Integer value) { setInteger("KatId", value);  }
  public  Integer getKatId() { return getInteger("KatId");  }
  
  public void setNazwa(String value) { setString("Nazwa", value);  }
  public  String getNazwa() { return getString("Nazwa");  }
  
  /**
   * getCentrKatId unboxes into int, so it throws NullPointerException while CentrKatId is unset.
   */
  public void setCentrKatId(int value) { setInteger("CentrKatId", value);  }
  public  int getCentrKatId() { return getInteger("CentrKatId");  }
  
	private void updateStructure(UdrStruct struct){
   	this.elements = new HashMap();
    putInteger("KatId", struct);
    putString("Nazwa", struct);
    putInteger("CentrKatId", struct);
		super.setChangeFlag();
	}
	

  /**
   * The read passes false so that the resource is released once, in finally, when releaseResource
   * is true. ESqlDbException and UdrException are caught and leave result as null, so a caller
   * cannot tell a failed read from a missing row.
   */
  public static Integer checkByCentrId(ISqlDbResource dbres, Integer centrKatId, boolean releaseResource) {
  	Integer result = null;
  	try {
	  	String sql = "select * from Kategoria where CentrKatId = :dCentrKatId";
	  	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  	params.add(TSqlDbNamedFactory.createParam("dCentrKatId", centrKatId));

	  	// select * returns every column, but the converter reads KatId from column 0, so this
	  	// relies on KatId being the first column of Kategoria.
	  	UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params,
	      new TKatUdrRowConverter(), false);
	  	if (rec != null) {
	  		result = rec.getFieldIntegerValue("KatId");
	  	}
  	} catch (ESqlDbException e) {
  		// Blad odczytu - zwracam dotychczasowy wynik
  	} catch (UdrException e) {
  		// tu tez
  	} finally { 
			if (releaseResource)
				dbres.release();
  	}
	  return result;
  }
  
  /**
   * Works like checkByCentrId but matches on Nazwa, with the same null result on no match or a
   * read error, and the same release rule.
   */
  public static Integer checkByNazwa(ISqlDbResource dbres, final String nazwa, boolean releaseResource) {
  	Integer result = null;
  	try {
	  	String sql = "select * from Kategoria where Nazwa = :dNazwa";
	  	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  	params.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));

	  	UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params,
	      new TKatUdrRowConverter(), false);
	  	if (rec != null) {
	  		result = rec.getFieldIntegerValue("KatId");
	  	}
  	} catch (ESqlDbException e) {
  		// Blad odczytu - zwracam dotychczasowy wynik
  	} catch (UdrException e) {
  		// tu tez
  	} finally { 
			if (releaseResource)
				dbres.release();
  	}
	  return result;
  }
  
	public void store(boolean checkFirstIfKeyExists, ISqlDbResource dbres, boolean releaseResource) 
		throws ESqlDbException {
		try {	
			if (checkFirstIfKeyExists) {
				ArrayList params = prepareParams(true);
				String sql = "select KatId from " + tblName + " where KatId = :dKatId";
			  boolean recordExists = false;
			  // Only KatId is checked for null; a null KatId skips the lookup and leads to an
			  // insert.
			  if (getKatId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false) != null) {
			  	recordExists = true;
			  }
				if (recordExists) {
					sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
					TSqlDbNamedFactory.write(dbres, sql, params, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
					// write receives the last-added-id query, and a result of -1 means no key came
					// back. Any other value, for example 42, becomes the new KatId, so getKatId()
					// returns 42 afterwards.
					int keyGen =
					  TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), dbres.getLastAddedIdSql(), false);
					if (keyGen != -1) {
						setKatId(keyGen);
					}
				}
			} else {
				// Zapisuje tworzac nowy klucz
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
				int keyGen =
				  TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), dbres.getLastAddedIdSql(), false);
				if (keyGen != -1) {
					setKatId(keyGen);
				}				
			}		
			super.clearChangeFlag();
		} finally {
			if (releaseResource)
				dbres.release();
		}
  }
  
  public Object clone() {
	  Pcm72Kategoria obj = new Pcm72Kategoria();
	  super.copyTo(obj.elements);
	  return obj;
  }

	
	/**
	 * Returns a map holding only KatId at column 0, whatever the input map contains, and turns
	 * that column into an int through getKeyIdAsInt. The two lookups above then read the value
	 * back with getFieldIntegerValue.
	 */
	private static class TKatUdrRowConverter implements UdrRowConverter {

		@Override
    public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
	    // Stala mapa kolumn: tylko KatId
	    UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
	    udrColumnMap.put("KatId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
	    return udrColumnMap;
    }

		@Override
    public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] row) throws UdrException {
			Object[] newRow = new Object[1];

	    newRow[0] = UdrFactory.getKeyIdAsInt(row[udrColumnMap.get("KatId").getColumnNumber()]);
	    return newRow;
    }
	}
}
