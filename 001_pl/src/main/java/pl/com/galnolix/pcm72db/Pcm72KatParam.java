/*
 * Maps one row of the KatParam table onto the inherited field map. A composite key links a KatId
 * to a ParId, and the row also holds an order column and a default-value column. Rows for one
 * KatId are read through a fixed two-column row converter, and a single row is deleted by both key
 * values. store either looks the key up first and then updates or inserts, or inserts directly.
 * Each static method passes its releaseResource flag to the factory, while store releases the
 * resource in its own finally block.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72KatParam extends SqlDbTable implements Cloneable {

    private String[] idFlds = {"KatId", "ParId"};    
	private String tblName = "KatParam";

	public Pcm72KatParam(){
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72KatParam(UdrStruct struct){
		updateStructure(struct);
	}

  public void setKatId(Integer value) { setInteger("KatId", value);  }
  public  Integer getKatId() { return getInteger("KatId");  }
  
  public void setParId(Integer value) { setInteger("ParId", value);  }
  public  Integer getParId() { return getInteger("ParId");  }
  
  /**
   * The int getters unbox the Integer returned by getInteger, so calling them before the field
   * holds a value throws NullPointerException.
   */
  public void setKolejnosc(int value) { setInteger("Kolejnosc", value);  }
  public  int getKolejnosc() { return getInteger("Kolejnosc");  }
  
  public void setWartDom(int value) { setInteger("WartDom", value);  }
  public  int getWartDom() { return getInteger("WartDom");  }
  
	/**
	 * Rebuilds the field map with the four columns from struct and sets the change flag, which
	 * store clears after a write that does not throw.
	 */
	private void updateStructure(UdrStruct struct){
    this.elements = new HashMap();
    putInteger("KatId", struct);
    putInteger("ParId", struct);
    putInteger("Kolejnosc", struct);
    putInteger("WartDom", struct);
		super.setChangeFlag();
	}
	
	public static UdrClosableIterator wczytajPar(ISqlDbResource dbres, int katId, boolean releaseResource) 
  	throws ESqlDbException {
	  // Only the two key columns are selected, in the order the row converter expects: KatId
	  // first, ParId second.
	  String sql = "select KatId, ParId from KatParam where KatId = :dKatId";
	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  params.add(TSqlDbNamedFactory.createParam("dKatId", katId));
	  return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql, params, new TKatParUdrRowConverter(),
	      releaseResource);
	}
	
	public static void usunPar(ISqlDbResource dbres, int katId, int parId, boolean releaseResource) 
	  	throws ESqlDbException {
		    
	  String sql = "delete from KatParam where KatId = :dKatId and ParId = :dParId";
	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  params.add(TSqlDbNamedFactory.createParam("dKatId", katId));
	  params.add(TSqlDbNamedFactory.createParam("dParId", parId));
		
	  TSqlDbNamedFactory.write(dbres, sql, params, "", releaseResource);
	}	
  
	public void store(boolean checkFirstIfKeyExists, ISqlDbResource dbres, boolean releaseResource) 
		throws ESqlDbException {
		try {
			if (checkFirstIfKeyExists) {
				// One params list serves both the lookup and the update, while each insert builds
				// its own with prepareParams(false).
				ArrayList params = prepareParams(true);
				String sql = "select KatId from " + tblName + " where KatId = :dKatId and ParId = :dParId";
			  boolean recordExists = false;
			  // Both key parts must be non-null before the lookup runs; if either is null, control
			  // goes straight to the insert branch.
			  if (getKatId() != null && getParId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false) != null) {
			  	recordExists = true;
			  }
				if (recordExists) {
					sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
					TSqlDbNamedFactory.write(dbres, sql, params, "", false);
				} else {
					// An empty string is passed in place of a last-added-id query, so no generated
					// key is fetched for this table.
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
					TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
				}
			} else {
				// Zapisuje tworzac nowy klucz
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
				TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
			}		
			super.clearChangeFlag();
		} finally {	
			if (releaseResource)
				dbres.release();
		}
  }
  
  public Object clone() {
	  Pcm72KatParam obj = new Pcm72KatParam();
	  super.copyTo(obj.elements);
	  return obj;
  }
  
	/**
	 * Ignores the column map it is given and returns one with KatId at column 0 and ParId at
	 * column 1. It then builds each output row of two values through getKeyIdAsInt. It fits only
	 * queries that select these two columns in that order, as wczytajPar does.
	 */
	private static class TKatParUdrRowConverter implements UdrRowConverter {

		@Override
    public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
	    // Stala mapa kolumn: KatId, ParId
	    UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
	    udrColumnMap.put("KatId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
	    udrColumnMap.put("ParId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
	    return udrColumnMap;
    }

		@Override
    public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] row) throws UdrException {
			Object[] newRow = new Object[2];

	    newRow[0] = UdrFactory.getKeyIdAsInt(row[udrColumnMap.get("KatId").getColumnNumber()]);
	    newRow[1] = UdrFactory.getKeyIdAsInt(row[udrColumnMap.get("ParId").getColumnNumber()]);
	    return newRow;
    }
	}	
}
