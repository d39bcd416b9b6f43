/*
 * Maps rows of the SklepSkladnikWzorca table, keyed by SklepId and SklepSkWzId, whose set of
 * columns depends on the connected database. sprawdzWersjeBazy records in static flags whether the
 * table exists and which of four optional columns it has. Every instance shares those flags, and
 * they decide which fields updateStructure registers and whether the optional getters and setters
 * do anything. The check must therefore run before instances are built, because an object keeps
 * the field set chosen when it was constructed. store then updates or inserts the row using
 * whichever fields were registered.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepSkladnikWzorca extends SqlDbTable implements Cloneable {
	
	
	// Set once the database has been checked for the table and its optional columns
	private static boolean locIsExistsTable = false;
	/**
	 * Each optional-column flag is only ever set to true and never reset, so a later check against
	 * a database that lacks the column leaves the flag true.
	 */
	private static boolean locIsFieldSkWzId = false;
	private static boolean locIsFieldWyborWielu = false;
	private static boolean locIsFieldCzyDodatek = false;
	private static boolean locIsFieldRozneCeny = false;
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Every Throwable is swallowed, including one from the table check, so on error the flags keep
	 * their earlier values and the caller gets no signal. checkOptionalFields is passed false so
	 * that the connection is released only once, here, when poReleaseConn is set.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource poConnTo, boolean poReleaseConn) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(Pcm72SklepSkladnikWzorca.tblName, poConnTo, false);
			checkOptionalFields(poConnTo,false);
		} catch (Throwable e) {
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}
	}
	


	/**
	 * Returns at once when the table was not found, but the finally block still runs, so the
	 * connection is released if requested. Lookups use lower-case names, so a column matches only
	 * if readColumnListForTable returns lower-case names. An ESqlDbException is printed and not
	 * rethrown, and any flags set before it stay set.
	 */
	public static void checkOptionalFields(ISqlDbResource poConnTo,	boolean poReleaseConn) {
		try {
			if (locIsExistsTable == false) return;
			
			HashSet<String> loColSet = TSqlDbNamedFactory.readColumnListForTable(poConnTo, tblName,false);
			
			if (loColSet.contains("skwzid")) {
				locIsFieldSkWzId = true;
			}
			if (loColSet.contains("wyborwielu")) {
				locIsFieldWyborWielu = true;
			}
			if (loColSet.contains("czydodatek")) {
				locIsFieldCzyDodatek = true;
			}
			if (loColSet.contains("rozneceny")) {
				locIsFieldRozneCeny = true;
			}			
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}		
	}



	/**
	 * Key columns, used by the existence check in store and passed to both SQL builders.
	 */
	private final String idFlds[] = {"SklepId","SklepSkWzId"};
	private final String getdateFlds[] = {"Zmiana"};
	/**
	 * Static so that the static schema checks can use the table name.
	 */
	private static final String tblName = "SklepSkladnikWzorca";
	
	
	public Pcm72SklepSkladnikWzorca() {
		this.updateStructure(new TBasicUdrStruct());
	}

	
	public Pcm72SklepSkladnikWzorca(UdrStruct poStruct) {
		this.updateStructure(poStruct);
	}
	
	
	public void setSklepId(Integer piValue) {
		this.setInteger("SklepId",piValue);
	}		


	public Integer getSklepId() {
		return this.getInteger("SklepId");
	}		

	public void setSklepSkWzId(Integer piValue) {
		this.setInteger("SklepSkWzId",piValue);
	}		


	public Integer getSklepSkWzId() {
		return this.getInteger("SklepSkWzId");
	}		

	public void setSklepTowIdWzorca(Integer piValue) {
		this.setInteger("SklepTowIdWzorca",piValue);
	}		


	public Integer getSklepTowIdWzorca() {
		return this.getInteger("SklepTowIdWzorca");
	}		

	public void setNazwa(String piValue) {
		this.setString("Nazwa",piValue);
	}		


	public String getNazwa() {
		return this.getString("Nazwa");
	}		

	public void setKolejnosc(Integer piValue) {
		this.setInteger("Kolejnosc",piValue);
	}		


	public Integer getKolejnosc() {
		return this.getInteger("Kolejnosc");
	}		

	public void setIlosc(INumber piValue) {
		this.setDecimal("Ilosc",piValue);
	}		


	public INumber getIlosc() {
		return this.getDecimal("Ilosc");
	}		

	public void setCena(INumber piValue) {
		this.setDecimal("Cena",piValue);
	}		


	public INumber getCena() {
		return this.getDecimal("Cena");
	}		

	public void setObowiazkowy(Integer piValue) {
		this.setInteger("Obowiazkowy",piValue);
	}		


	public Integer getObowiazkowy() {
		return this.getInteger("Obowiazkowy");
	}		

	public void setAktywny(Integer piValue) {
		this.setInteger("Aktywny",piValue);
	}		


	public Integer getAktywny() {
		return this.getInteger("Aktywny");
	}		

	public void setZmiana(IDateTime piValue) {
		this.setDate("Zmiana",piValue);
	}		


	public IDateTime getZmiana() {
		return this.getDate("Zmiana");
	}
	
	/**
	 * When the column is absent, the value is dropped without error and the matching getter
	 * returns null; the other three optional columns behave the same way.
	 */
	public void setSkWzId(Integer piValue) {
		if (!locIsFieldSkWzId) return;
		this.setInteger("SkWzId",piValue);
	}
	
	public Integer getSkWzId() {
		if (!locIsFieldSkWzId) return null;
		return this.getInteger("SkWzId");
	}

	public void setWyborWielu(Integer piValue) {
		if (!locIsFieldWyborWielu) return;
		this.setInteger("WyborWielu",piValue);
	}
	
	public Integer getWyborWielu() {
		if (!locIsFieldWyborWielu) return null;
		return this.getInteger("WyborWielu");
	}

	public void setCzyDodatek(Integer piValue) {
		if (!locIsFieldCzyDodatek) return;
		this.setInteger("CzyDodatek",piValue);
	}
	
	public Integer getCzyDodatek() {
		if (!locIsFieldCzyDodatek) return null;
		return this.getInteger("CzyDodatek");
	}
	
	public void setRozneCeny(Integer piValue) {
		if (!locIsFieldRozneCeny) return;		
		this.setInteger("RozneCeny",piValue);
	}
	
	public Integer getRozneCeny() {
		if (!locIsFieldRozneCeny) return null;
		return this.getInteger("RozneCeny");
	}
	
	/**
	 * The ten fixed columns are always registered. Each optional column is registered only if its
	 * flag was set before this call, so an object built before sprawdzWersjeBazy runs lacks every
	 * optional column.
	 */
	private void updateStructure(UdrStruct poStruct) {
		this.elements = new HashMap<>();
		this.putInteger("SklepId",poStruct);
		this.putInteger("SklepSkWzId",poStruct);
		this.putInteger("SklepTowIdWzorca",poStruct);
		this.putString("Nazwa",poStruct);
		this.putInteger("Kolejnosc",poStruct);
		this.putDecimal("Ilosc",poStruct);
		this.putDecimal("Cena",poStruct);
		this.putInteger("Obowiazkowy",poStruct);
		this.putInteger("Aktywny",poStruct);
		this.putDate("Zmiana",poStruct);
		if (locIsFieldSkWzId) this.putInteger("SkWzId",poStruct);
		if (locIsFieldWyborWielu) this.putInteger("WyborWielu",poStruct);
		if (locIsFieldCzyDodatek) this.putInteger("CzyDodatek",poStruct);
		if (locIsFieldRozneCeny) this.putInteger("RozneCeny",poStruct);		
		super.setChangeFlag();
	}

	
	/**
	 * Existence is decided by SklepId and SklepSkWzId alone, and with pbCheckExists false an
	 * insert is always issued. The inner calls keep the connection open, and the finally block
	 * releases it once if poReleaseConn is set, including after a failure.
	 */
	public void store(boolean pbCheckExists, ISqlDbResource poConnTo, boolean poReleaseConn) throws ESqlDbException {
		try {
			if (pbCheckExists) {
				boolean lbExists = false;
				ArrayList loParam = this.prepareParams(false);
				String lsSql = "select SklepSkWzId from "+tblName+" where SklepId = :dSklepId and SklepSkWzId = :dSklepSkWzId";
				Object loRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(poConnTo, lsSql, loParam, null, false);
				if (loRes != null) {
					lbExists = true;
				}
				if (lbExists) {
					TSqlDbNamedFactory.write(poConnTo, this.prepareUpdateSql(true, this.tblName, this.idFlds,this.getdateFlds), loParam, "", false);
				} else {
					TSqlDbNamedFactory.write(poConnTo, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds,this.idFlds), this.prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(poConnTo, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds,this.idFlds), this.prepareParams(false), "", false);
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
		// The clone is built under the current flags, so its field set can differ from this
		// object's if the flags changed after this object was made. copyTo then fills the clone's
		// map.
		Pcm72SklepSkladnikWzorca loClonedObject = new Pcm72SklepSkladnikWzorca();
		super.copyTo(loClonedObject.elements);
		return loClonedObject;
	}
	

}
