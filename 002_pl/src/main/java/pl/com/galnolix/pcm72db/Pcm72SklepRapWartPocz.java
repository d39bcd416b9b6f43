package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Record for table SklepRapWartPocz, keyed by SklepId and SklepRWPId. Field values live in the
 * inherited elements map, and the change flag marks unsaved edits.
 */
public class Pcm72SklepRapWartPocz extends SqlDbTable implements Cloneable {
	
	/**
	 * Stays false until sprawdzWersjeBazy runs.
	 */
	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource baza, boolean release){
		// The result is cached in a static flag shared by all instances until this is called
		// again. Before the first call, isExistsTable reports false.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, baza, release);
	}
	
	// lista pól wchodzących w skład identyfikatora
	private String[] idFlds = {"SklepId","SklepRWPId"};
	
	// lista pól typu datetime
	private String[] getDateFlds = {"Zmiana"};
	
	/* (non-Javadoc)
	 * Konstruktor domyślny
	 * 	 */
	public Pcm72SklepRapWartPocz() {
		updateStructure(new TBasicUdrStruct());
	}
	
	/* (non-Javadoc)
	 * Konstruktor
	 * 	 */
	public Pcm72SklepRapWartPocz(UdrStruct dane) {
		updateStructure(dane);
	}
		
	private static String tblName = "SklepRapWartPocz";
	
	/* (non-Javadoc)
	 * Ustaw SklepId
	 * 	 */
	public void setSklepId(Integer val) {
		setInteger("SklepId",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj SklepId
	 * 	 */
	public Integer getSklepId() {
		return getInteger("SklepId");
	}		

	/* (non-Javadoc)
	 * Ustaw SklepRWPId
	 * 	 */
	public void setSklepRWPId(Integer val) {
		setInteger("SklepRWPId",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj SklepRWPId
	 * 	 */
	public Integer getSklepRWPId() {
		return getInteger("SklepRWPId");
	}	
	

	/* (non-Javadoc)
	 * Ustaw typ raportu
	 * 	 */
	public void setTypRap(Integer val) {
		setInteger("TypRap",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj typ raportu
	 * 	 */
	public Integer getTypRap() {
		return getInteger("TypRap");
	}	

	/* (non-Javadoc)
	 * Ustaw datę na jaka są dane
	 * 	 */
	public void setData(IDateTime val) {
		setDate("Data",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj datę na jaka są dane
	 * 	 */
	public IDateTime getData() {
		return getDate("Data");
	}		

	/* (non-Javadoc)
	 * Ustaw, czy to raport aktywny
	 * 	 */
	public void setAktywny(Integer val) {
		setInteger("Aktywny",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj, czy to raport aktywny
	 * 	 */
	public Integer getAktywny() {
		return getInteger("Aktywny");
	}		

	/* (non-Javadoc)
	 * Ustaw Param1
	 * 	 */
	public void setParam1(Integer val) {
		setInteger("Param1",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Param1
	 * 	 */
	public Integer getParam1() {
		return getInteger("Param1");
	}		

	/* (non-Javadoc)
	 * Ustaw Param2
	 * 	 */
	public void setParam2(Integer val) {
		setInteger("Param2",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Param2
	 * 	 */
	public Integer getParam2() {
		return getInteger("Param2");
	}		

	/* (non-Javadoc)
	 * Ustaw Param3
	 * 	 */
	public void setParam3(Integer val) {
		setInteger("Param3",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Param3
	 * 	 */
	public Integer getParam3() {
		return getInteger("Param3");
	}		

	/* (non-Javadoc)
	 * Ustaw ParamTxt
	 * 	 */
	public void setParamTxt(String val) {
		setString("ParamTxt",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj ParamTxt
	 * 	 */
	public String getParamTxt() {
		return getString("ParamTxt");
	}		

	/* (non-Javadoc)
	 * Ustaw Zmiana
	 * 	 */
	public void setZmiana(IDateTime val) {
		setDateTime("Zmiana",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Zmiana
	 * 	 */
	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}		

	/* (non-Javadoc)
	 * Ustaw Wykonano
	 * 	 */
	public void setWykonano(IDateTime val) {
		setDateTime("Wykonano",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Wykonano
	 * 	 */
	public IDateTime getWykonano() {
		return getDateTime("Wykonano");
	}		

	/* (non-Javadoc)
	 * Ustaw Wersja
	 * 	 */
	public void setWersja(Integer val) {
		setInteger("Wersja",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Wersja
	 * 	 */
	public Integer getWersja() {
		return getInteger("Wersja");
	}			

	/* (non-Javadoc)
	 * Uaktualnij strukture
	 * 	 */
	private void updateStructure(UdrStruct dane) {

		// Starts a fresh map, so fields absent from dane are still registered by the put calls
		// below. The list decides which columns insert and update use.
		elements = new HashMap<String,TableElement>();
		
		putInteger("SklepId", dane);		
		putInteger("SklepRWPId", dane);		
		putInteger("TypRap", dane);		
		putDateTime("Data", dane);		
		putInteger("Aktywny", dane);		
		putInteger("Param1", dane);		
		putInteger("Param2", dane);		
		putInteger("Param3", dane);		
		putString("ParamTxt", dane);		
		putDateTime("Wykonano", dane);		
		putDateTime("Zmiana", dane);		
		putInteger("Wersja", dane);		
	
		// A newly built or loaded record counts as changed until store succeeds.
		super.setChangeFlag();
	}	

	/**
	 * With checkExisting, updates the row when the key exists and inserts otherwise. Without it,
	 * always inserts. When release is set, the resource is released even if the write throws.
	 */
	public void store(boolean checkExisting, ISqlDbResource baza, boolean release) throws ESqlDbException {
		try {
			if (checkExisting) {
				ArrayList idParams = prepareParams(true);
	
				// The named parameters :dSklepId and :dSklepRWPId must match the names produced by
				// prepareParams(true) for idFlds.
				String sqlString = "select SklepRWPId from " + tblName + " where SklepId = :dSklepId and SklepRWPId = :dSklepRWPId";
	
				boolean recordExist = false;
				// A null SklepRWPId skips the lookup, so the record is treated as new and inserted
				// without the identity fields.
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
					
			// Reached only after a successful write. A thrown exception leaves the change flag
			// set.
			clearChangeFlag();
		} finally {
			if (release)
				baza.release();
		}
	}	
	
	/* (non-Javadoc)
	 * Klonowanie obiektu
	 * */
	
	@Override
	public Object clone() {
		
		// A fresh instance gets its own map, which copyTo then fills from this record's values.
		Pcm72SklepRapWartPocz obj = new Pcm72SklepRapWartPocz();				
		super.copyTo(obj.elements);
		
		return obj;
	}

}
