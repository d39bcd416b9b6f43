/*
 * Maps rows of the SklepRegulaPar table onto a SqlDbTable field map, with static delete and load
 * helpers and an instance store. sprawdzWersjeBazy probes the live schema and records in static
 * flags which optional columns exist. updateStructure reads those flags to decide which fields an
 * instance carries, and the optional getters and setters check the same flags. Flags are read at
 * construction, so sprawdzWersjeBazy has to run before instances are built, or those instances
 * lack every optional field. store picks update or insert after a lookup on SklepId, SklepParId,
 * SklepRegulaId and Kolejnosc.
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
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepRegulaPar extends SqlDbTable implements Cloneable {
	
	/**
	 * Schema flags shared by all instances. Only sprawdzWersjeBazy sets them, and it only ever
	 * sets them to true, so each stays false until the probe finds its table or column.
	 */
	static private boolean locIsExistsTable = false;
	static private boolean locIsFieldKolejnosc = false;
	static private boolean locIsFieldTypReguly = false;
	static private boolean locIsFieldOpcja = false;
	static private boolean locIsFieldKontoId = false;
	static private boolean locIsFieldSklepKontoId = false;
	static private boolean locIsFieldOpcja2 = false;
	static private boolean locIsFieldWartosc2 = false;
	static private boolean locIsFieldWartosc3 = false;
	
	// identity fields
	static private String[] idFlds = {"SklepId", "SklepParId", "SklepRegulaId","Kolejnosc"};
	
	// fields with getdate() function
	private String[] getdateFlds = new String[0];
	
	private String tblName = "SklepRegulaPar";   


	static public boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	
	/**
	 * Fills the static flags. checkIfTableExists is passed false so the resource stays usable for
	 * the column read, and the single release happens in finally when releaseResource is set. Any
	 * failure is printed and swallowed, so flags not yet reached keep their previous value and the
	 * caller gets no exception.
	 */
	static public void sprawdzWersjeBazy(ISqlDbResource res, boolean releaseResource) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegulaPar", res, false);
			// Without the table the column checks are skipped, so the optional-field flags keep
			// their previous values.
			if( !locIsExistsTable ) return;
			
			HashSet<String> colLst = TSqlDbNamedFactory.readColumnListForTable(res, "SklepRegulaPar", false);
		    // HashSet.contains is case-sensitive, so this matching relies on
		    // readColumnListForTable returning lower-case names; a column reported as "Kolejnosc"
		    // would leave the flag off.
		    if( colLst.contains("kolejnosc") ) {
		    	locIsFieldKolejnosc = true;
		    }
		    if( colLst.contains("typreguly") ) {
		    	locIsFieldTypReguly = true;
		    }
		    if( colLst.contains("opcja") ) {
		    	locIsFieldOpcja = true;
		    }
		    if( colLst.contains("kontoid") ) {
		    	locIsFieldKontoId = true;
		    }
		    if( colLst.contains("sklepkontoid") ) {
		    	locIsFieldSklepKontoId = true;
		    }
		    if( colLst.contains("opcja2") ) {
		    	locIsFieldOpcja2 = true;
		    }
		    if( colLst.contains("wartosc2") ) {
		    	locIsFieldWartosc2 = true;
		    }
		    if( colLst.contains("wartosc3") ) {
		    	locIsFieldWartosc3 = true;
		    }
		    
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if( releaseResource ) {
				res.release();
			}
		}		
	}


	/**
	 * Deletes every row of one SklepId/SklepParId pair, whatever its SklepRegulaId and Kolejnosc;
	 * usun removes rows by the full four-part key instead.
	 */
	static public void usunWszystkieDlaPar(ISqlDbResource res, int sklepId, int sklepParId, boolean releaseResource) 
	throws ESqlDbException 
	{		
		String SQL = "delete from SklepRegulaPar where SklepId = :dSklepId and SklepParId = :dSklepParId";
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add( TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
		
		TSqlDbNamedFactory.write(res, SQL, params, "", releaseResource);
	}
	

	static public void usun(ISqlDbResource res, int sklepId, int sklepParId, 
			int sklepRegulaId, int kolejnosc, 
			boolean releaseResource) 
	throws ESqlDbException 
	{
		
		String SQL = "delete from SklepRegulaPar where SklepId = :dSklepId and SklepParId = :dSklepParId and SklepRegulaId = :dSklepRegulaId and Kolejnosc = :dKolejnosc";
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add( TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
		params.add( TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));
		params.add( TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		
		TSqlDbNamedFactory.write(res, SQL, params, "", releaseResource);
	}
	

	/**
	 * Returns one instance per matching row, built through the UdrStruct constructor so the
	 * current column flags apply, or an empty list when nothing matches. The iterator is opened
	 * with release false so the resource is released once, in finally. Any Throwable is rethrown
	 * as an Exception whose message carries a class-name prefix and whose cause is the original.
	 */
	static public ArrayList<Pcm72SklepRegulaPar> wczytajDlaDok(ISqlDbResource res, int sklepId, int sklepParId, boolean releaseResource) throws Exception 
	{
		final ArrayList<Pcm72SklepRegulaPar> result = new ArrayList<Pcm72SklepRegulaPar>();
		try {
			String SQL = "select * from SklepRegulaPar where SklepId = :dSklepId and SklepParId = :dSklepParId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add( TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));

			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, SQL, params, null, false);
			while( it.next() ) {
				Pcm72SklepRegulaPar spp = new Pcm72SklepRegulaPar(it.getCurrentValue());
				result.add(spp);
        	}
			it.close();
		} catch (Throwable exc) {
			throw new Exception("[Pcm72SklepRegulaPar.wczytajDlaPar] " + exc.getMessage(), exc);			
		} finally {
			if( releaseResource ) {
				res.release();
			}
		}
		
		return result;
	}
	
	   
	
	/**
	 * The optional fields this empty record has depend on the flags at the moment it is built.
	 */
	public Pcm72SklepRegulaPar() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepRegulaPar(UdrStruct newStruct) {
		updateStructure(newStruct);
	}


	
	public void setSklepId(Integer SklepId) {
		setInteger("SklepId", SklepId);
	}
	

	public Integer getSklepId() {
		return getInteger("SklepId");
	}


	public void setSklepParId(Integer SklepParId) {
		setInteger("SklepParId", SklepParId);
	}


	public Integer getSklepParId() {
		return getInteger("SklepParId");
	}

	
	public void setSklepRegulaId(Integer SklepRegulaId) {
		setInteger("SklepRegulaId", SklepRegulaId);
	}
	

	public Integer getSklepRegulaId() {
		return getInteger("SklepRegulaId");
	}

	
	/**
	 * Like every optional-column setter here, this silently does nothing when the flag is false,
	 * so the value is dropped rather than rejected and the getter then returns null.
	 */
	public void setKolejnosc(Integer Kolejnosc) {
		if( locIsFieldKolejnosc ) {
			setInteger("Kolejnosc", Kolejnosc);
		}
	}
	

	/**
	 * Returns null when the column is absent, which a caller cannot tell apart from a stored null.
	 */
	public Integer getKolejnosc() {
		if( ! locIsFieldKolejnosc ) {
			return null;
		}
		return getInteger("Kolejnosc");
	}


	public void setCentrRegulaId(Integer CentrRegulaId) {
		setInteger("CentrRegulaId", CentrRegulaId);
	}
	

	public Integer getCentrRegulaId() {
		return getInteger("CentrRegulaId");
	}


	public void setWartosc(INumber Wartosc) {
		setDecimal("Wartosc", Wartosc);
	}
	

	public INumber getWartosc() {
		return getDecimal("Wartosc");
	}


	public void setWartosc2(INumber Wartosc2) {
		if( locIsFieldWartosc2 ) {
			setDecimal("Wartosc2", Wartosc2);
		}
	}
	

	public INumber getWartosc2() {
		if( !locIsFieldWartosc2 ) {
			return null;
		}
		return getDecimal("Wartosc2");
	}


	public void setWartosc3(INumber Wartosc3) {
		if( locIsFieldWartosc3 ) {
			setDecimal("Wartosc3", Wartosc3);
		}
	}
	

	public INumber getWartosc3() {
		if( !locIsFieldWartosc3 ) {
			return null;
		}
		return getDecimal("Wartosc3");
	}


	public void setTekst(String Tekst) {
		setString("Tekst", Tekst);
	}
	

	public String getTekst() {
		return getString("Tekst");
	}


	public void setTypReguly(Integer TypReguly) {
		if( locIsFieldTypReguly ) {
			setInteger("TypReguly", TypReguly);
		}
	}
	

	public Integer getTypReguly() {
		if( ! locIsFieldTypReguly ) {
			return null;
		}
		return getInteger("TypReguly");
	}


	public void setOpcja(Integer Opcja) {
		if( locIsFieldOpcja ) {
			setInteger("Opcja", Opcja);
		}
	}
	

	public Integer getOpcja() {
		if( ! locIsFieldOpcja ) {
			return null;
		}
		return getInteger("Opcja");
	}



	public void setOpcja2(Integer Opcja2) {
		if( locIsFieldOpcja2 ) {
			setInteger("Opcja2", Opcja2);
		}
	}
	

	public Integer getOpcja2() {
		if( ! locIsFieldOpcja2 ) {
			return null;
		}
		return getInteger("Opcja2");
	}


	public void setKontoId(Integer KontoId) {
		if( locIsFieldKontoId ) {
			setInteger("KontoId", KontoId);
		}
	}
	

	public Integer getKontoId() {
		if( ! locIsFieldKontoId ) {
			return null;
		}
		return getInteger("KontoId");
	}

	
	public void setSklepKontoId(Integer SklepKontoId) {
		if( locIsFieldSklepKontoId ) {
			setInteger("SklepKontoId", SklepKontoId);
		}
	}
	

	public Integer getSklepKontoId() {
		if( ! locIsFieldSklepKontoId ) {
			return null;
		}
		return getInteger("SklepKontoId");
	}


	
	/**
	 * Replaces the field map, so earlier values are discarded. The six core fields are always
	 * registered from sqlSpec; each optional field is registered only when its flag is set, and
	 * only those calls pass the extra true argument. setChangeFlag runs last, so every new
	 * instance, including one built from a loaded row, starts with that flag set.
	 */
	private void updateStructure(UdrStruct sqlSpec) {
		elements = new HashMap<>();

		putInteger("SklepId", sqlSpec);
		putInteger("SklepParId", sqlSpec);
		putInteger("SklepRegulaId", sqlSpec);
		putInteger("CentrRegulaId", sqlSpec);
		putDecimal("Wartosc", sqlSpec);
		putString("Tekst", sqlSpec);

		if( locIsFieldKolejnosc ) {
			putInteger("Kolejnosc", sqlSpec);
		}
		if( locIsFieldTypReguly ) {
			putInteger("TypReguly", sqlSpec, true);
		}
		if( locIsFieldOpcja ){
			putInteger("Opcja", sqlSpec, true);
		}
		if( locIsFieldKontoId ) {
			putInteger("KontoId", sqlSpec, true);
		}
		if( locIsFieldSklepKontoId ) {
			putInteger("SklepKontoId", sqlSpec, true);
		}
		if( locIsFieldOpcja2 ) {
			putInteger("Opcja2", sqlSpec, true);
		}
		if( locIsFieldWartosc2 ) {
			putDecimal("Wartosc2", sqlSpec, true);
		}
		if( locIsFieldWartosc3 ) {
			putDecimal("Wartosc3", sqlSpec, true);
		}
		
		super.setChangeFlag();
	}	
	
	/**
	 * With checkIfExists, one list from prepareParams feeds the key lookup and, if a row is found,
	 * the update; otherwise a new list is built for the insert. Without the check an insert is
	 * tried outright. Inner calls pass false, so the resource stays open across lookup and write
	 * and finally releases it once when requested.
	 */
	public void store(boolean checkIfExists, ISqlDbResource res, boolean releaseResource) throws ESqlDbException {	
		try {
			if( checkIfExists ) {
				ArrayList params = prepareParams(false);
				
				String SQL = "select SklepParId from " + tblName + " where SklepId = :dSklepId and SklepParId = :dSklepParId and SklepRegulaId = :dSklepRegulaId and Kolejnosc = :dKolejnosc";
				Object rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, SQL, params, null, false);
				boolean recExists = (rec != null);
				
				if( recExists ) {
					SQL = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(res, SQL, params, "", false);
				} else {
					SQL = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					params = prepareParams(false);
					TSqlDbNamedFactory.write(res, SQL, params, "", false);			
				}
			} else {
				// write record without checking if exists record with the same id
				String SQL = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(res, SQL, params, "", false);			
			}
			// Reached only when no write threw, so after a failure the change flag stays set.
			clearChangeFlag();
			
		} finally {
			if( releaseResource ) {
				res.release();
			}
		}
		
	}

	
	/**
	 * The copy starts from the no-argument constructor, so it takes the field layout the flags
	 * give now; copyTo then fills its elements map from this instance.
	 */
	public Object clone() {
		Pcm72SklepRegulaPar clnElements = new Pcm72SklepRegulaPar();
		super.copyTo(clnElements.elements);
		return clnElements;
	}
	


}
