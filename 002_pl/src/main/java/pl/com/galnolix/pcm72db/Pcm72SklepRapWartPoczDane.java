/*
 * Maps one row of the SklepRapWartPoczDane table onto named, typed elements: a constructor fills
 * the elements from a UdrStruct, the getters and setters read and write them by column name, and
 * store sends them to the database. A static flag, set by sprawdzWersjeBazy, records whether the
 * table exists, and all instances share it. The row is keyed by five columns, SklepId, SklepRWPId,
 * SklepMagId, Typ and Numer, and store decides between update and insert by looking up that key
 * first.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepRapWartPoczDane extends SqlDbTable implements Cloneable {
	
	/**
	 * Stays false until sprawdzWersjeBazy runs; isExistsTable only reports the last result.
	 */
	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource baza, boolean release){
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, baza, release);
	}
	
	// lista pól wchodzących w skład identyfikatora
	private String[] idFlds = {"SklepId","SklepRWPId","SklepMagId","Typ","Numer"};
	
	// lista pól typu datetime
	private String[] getDateFlds = {};
	
	/* (non-Javadoc)
	 * Konstruktor domyślny
	 * 	 */
	public Pcm72SklepRapWartPoczDane() {
		updateStructure(new TBasicUdrStruct());
	}
	
	/* (non-Javadoc)
	 * Konstruktor
	 * 	 */
	public Pcm72SklepRapWartPoczDane(UdrStruct dane) {
		updateStructure(dane);
	}
		
	private static String tblName = "SklepRapWartPoczDane";
	
	/* (non-Javadoc)
	 * Ustaw sklep
	 * 	 */
	public void setSklepId(Integer sklepId) {
		setInteger("SklepId",sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj sklep
	 * 	 */
	public Integer getSklepId() {
		return getInteger("SklepId");
	}		

	/* (non-Javadoc)
	 * Ustaw SklepRWPId
	 * 	 */
	public void setSklepRWPId(Integer sklepRWPId) {
		setInteger("SklepRWPId",sklepRWPId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj SklepRWPId
	 * 	 */
	public Integer getSklepRWPId() {
		return getInteger("SklepRWPId");
	}		

	/* (non-Javadoc)
	 * Ustaw SklepMagId
	 * 	 */
	public void setSklepMagId(Integer val) {
		setInteger("SklepMagId",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj SklepMagId
	 * 	 */
	public Integer getSklepMagId() {
		return getInteger("SklepMagId");
	}

	/* (non-Javadoc)
	 * Ustaw Typ
	 * 	 */
	public void setTyp(Integer typ) {
		setInteger("Typ",typ);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Typ
	 * 	 */
	public Integer getTyp() {
		return getInteger("Typ");
	}

	/* (non-Javadoc)
	 * Ustaw Numer
	 * 	 */
	public void setNumer(Integer val) {
		setInteger("Numer",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Numer
	 * 	 */
	public Integer getNumer() {
		return getInteger("Numer");
	}

	/* (non-Javadoc)
	 * Ustaw  Wartosc
	 * 	 */
	public void setWartosc(INumber val) {
		setDecimal("Wartosc",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Wartosc
	 * 	 */
	public INumber getWartosc() {
		return getDecimal("Wartosc");
	}

	/* (non-Javadoc)
	 * Uaktualnij strukture
	 * 	 */
	private void updateStructure(UdrStruct dane) {

		// A new map drops any earlier elements, so the object holds exactly the six columns put
		// below, each read from dane by name.
		elements = new HashMap<String,TableElement>();
		
		putInteger("SklepId", dane);		
		putInteger("SklepRWPId", dane);		
		putInteger("SklepMagId", dane);		
		putInteger("Typ", dane);		
		putInteger("Numer", dane);		
		putDecimal("Wartosc", dane);		
	
		// Every freshly built object starts marked as changed; only a store that finishes without
		// an exception clears the mark.
		super.setChangeFlag();
	}	

	public void store(boolean checkExisting, ISqlDbResource baza, boolean release) throws ESqlDbException {
		try {
			if (checkExisting) {
				// These key parameters are used both by the lookup and by the update, so the
				// update matches the same five-column key.
				ArrayList idParams = prepareParams(true);
	
				String sqlString = "select SklepRWPId from " + tblName + " where SklepId = :dSklepId and SklepRWPId = :dSklepRWPId"
						+ " and SklepMagId = :dSklepMagId and Typ = :dTyp and Numer = :dNumer" ;
	
				boolean recordExist = false;
				// When SklepRWPId is null the lookup is skipped and the row is inserted.
				if ((getSklepRWPId() != null)
				&& (TSqlDbNamedFactory.readStructOrNullWithRowConv(baza, sqlString, idParams, null, false) != null))
					recordExist = true;
				
				if (recordExist)
					TSqlDbNamedFactory.write(baza, prepareUpdateSql(true, tblName, idFlds, getDateFlds), idParams, "", false);
				else
					TSqlDbNamedFactory.write(baza, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
			}
			else
				TSqlDbNamedFactory.write(baza, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
					
			// Reached only if the write did not throw, so a failed store leaves the object marked
			// as changed.
			clearChangeFlag();
		} finally {
			// The inner calls pass false, so the resource stays held through both the lookup and
			// the write and is released here even on failure.
			if (release)
				baza.release();
		}
	}	
	
	/* (non-Javadoc)
	 * Klonowanie obiektu
	 * */
	
	@Override
	public Object clone() {
		
		Pcm72SklepRapWartPoczDane obj = new Pcm72SklepRapWartPoczDane();
		
		// The clone starts from an empty default object, then receives this object's elements.
		super.copyTo(obj.elements);
		
		return obj;
	}

}
