/*
 * Maps one row of the KodDod table, keyed by TowId and Kolejnosc. Besides the key, the row holds
 * two strings, three integer columns and the decimal IleWKodzie. A static read returns every row
 * for one TowId through a closable iterator with no row converter, and a static delete removes one
 * row by both key parts. store either looks the key up and then updates or inserts, or inserts
 * directly. It clears the change flag only after a write that does not throw.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72KodDod extends SqlDbTable implements Cloneable {

    private String[] idFlds = {"TowId", "Kolejnosc"};    
	private String tblName = "KodDod";

	public Pcm72KodDod(){
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72KodDod(final UdrStruct struct){
		updateStructure(struct);
	}

  public void setTowId(Integer value) { setInteger("TowId", value);  }
  public  Integer getTowId() { return getInteger("TowId");  }
  
  public void setKolejnosc(Integer value) { setInteger("Kolejnosc", value);  }
  public  Integer getKolejnosc() { return getInteger("Kolejnosc");  }
  
  public void setSkrot(String value) { setString("Skrot", value);  }
  public  String getSkrot() { return getString("Skrot");  }
  
  public void setKod(String value) { setString("Kod", value);  }
  public  String getKod() { return getString("Kod");  }
  
  /**
   * The PoziomCen, PrefPLU and TypKodu getters return int by unboxing, so reading one that was
   * never set throws NullPointerException.
   */
  public void setPoziomCen(int value) { setInteger("PoziomCen", value);  }
  public  int getPoziomCen() { return getInteger("PoziomCen");  }
  
  public void setPrefPLU(int value) { setInteger("PrefPLU", value);  }
  public  int getPrefPLU() { return getInteger("PrefPLU");  }
  
  /**
   * IleWKodzie is the only decimal column and is read and written as an INumber instead of a Java
   * primitive.
   */
  public INumber getIleWKodzie() {	return getDecimal("IleWKodzie"); }
  public void setIleWKodzie(INumber value) { setDecimal("IleWKodzie", value); }
  
  public void setTypKodu(int value) { setInteger("TypKodu", value);  }
  public  int getTypKodu() { return getInteger("TypKodu");  }
  
	/**
	 * Clears the field map and registers the eight columns from struct_, then sets the change flag
	 * so the object counts as changed until store succeeds.
	 */
	private void updateStructure(UdrStruct struct_){
   	this.elements = new HashMap();
		putInteger("TowId", struct_);
		putInteger("Kolejnosc", struct_);
		putString("Skrot", struct_);
		putString("Kod", struct_);
		putInteger("PoziomCen", struct_);
		putInteger("PrefPLU", struct_);
		putDecimal("IleWKodzie", struct_);
		putInteger("TypKodu", struct_);
		super.setChangeFlag();
	}
	
	public static UdrClosableIterator wczytajKodyTowaru(
	    final ISqlDbResource dbres, 
	    final int towId, 
	    final boolean releaseResource) 
  	throws ESqlDbException {
	  // All columns come back as the table defines them, because null is passed as the row
	  // converter.
	  String sql = "select * from KodDod where TowId = :dTowId";
	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
	  return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql, params, null,
	      releaseResource);
	}
	
	public static void usunKod(
	    final ISqlDbResource dbres, 
	    final int towId, 
	    final int kolejnosc, 
	    final boolean releaseResource) 
  	throws ESqlDbException {
		    
	  // Both key parts appear in the where clause, so the delete touches only the row with this
	  // TowId and Kolejnosc.
	  String sql = "delete from KodDod where TowId = :dTowId and Kolejnosc = :dKolejnosc";
	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
	  params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		
	  TSqlDbNamedFactory.write(dbres, sql, params, "", releaseResource);
	}	
  
	public void store(boolean checkFirstIfKeyExists, ISqlDbResource dbres, boolean releaseResource) 
		throws ESqlDbException {
		try {
			if (checkFirstIfKeyExists) {
				// The lookup and the update share this params list, while each insert builds its
				// own with prepareParams(false).
				ArrayList params = prepareParams(true);
				String sql = "select TowId from " + tblName + " where TowId = :dTowId and Kolejnosc = :dKolejnosc";
			  boolean recordExists = false;
			  // The lookup runs only when TowId and Kolejnosc are both set; otherwise the row goes
			  // to the insert branch.
			  if (getTowId() != null && getKolejnosc() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false) != null) {
			  	recordExists = true;
			  }
				if (recordExists) {
					sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
					TSqlDbNamedFactory.write(dbres, sql, params, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
					// An empty last-added-id query is passed, so no generated key is read back
					// into the object.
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
	  // The new object starts from an empty struct, and copyTo then fills its map from this
	  // object.
	  final Pcm72KodDod obj = new Pcm72KodDod();
	  super.copyTo(obj.elements);
	  return obj;
  }
  
	private static class TKodDodUdrRowConverter implements UdrRowConverter {

		/**
		 * The returned column map is fixed, whatever the input map holds: TowId and Kolejnosc as
		 * integers at columns 0 and 1, and Kod as a string at column 2.
		 */
		@Override
    public UdrColumnMap convertColumnMap(final UdrColumnMap inputColumnMap) {
	    final UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();
	    udrColumnMap.put("TowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
	    udrColumnMap.put("Kolejnosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
	    udrColumnMap.put("Kod", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
	    return udrColumnMap;
    }

		@Override
    public Object[] convertRow(final UdrColumnMap udrColumnMap, final Object[] row) throws UdrException {
			final Object[] newRow = new Object[2];

	    newRow[0] = UdrFactory.getKeyIdAsInt(row[udrColumnMap.get("TowId").getColumnNumber()]);
	    newRow[1] = row[udrColumnMap.get("Kolejnosc").getColumnNumber()];
	    newRow[2] = (String)row[udrColumnMap.get("String").getColumnNumber()];
	    return newRow;
    }
	}
}
