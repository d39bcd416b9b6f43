/*
 * Maps rows of the SklepRegulaPozDok table onto a SqlDbTable field map. Each row is keyed by the
 * five columns SklepId, SklepDokId, Kolejnosc, SklepRegulaId and Typ and carries CentrRegulaId,
 * Wartosc and Tekst as data. A static helper clears every row of one document, and store inserts a
 * record or, after a lookup on the five key columns, updates it. All eight fields are always
 * present; there are no schema flags as in Pcm72SklepRegulaPar.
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

public class Pcm72SklepRegulaPozDok extends SqlDbTable implements Cloneable {
	
	static private boolean locIsExistsTable = false;
	
	// identity fields
	private String[] idFlds = {"SklepId", "SklepDokId", "Kolejnosc", "SklepRegulaId", "Typ"};
	
	// fields with getdate() function
	private String[] getdateFlds = new String[0];
	
	private String tblName = "SklepRegulaPozDok";   


	static public boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	
	/**
	 * Only table existence is recorded; no columns are probed, matching the fixed field set that
	 * updateStructure builds.
	 */
	static public void sprawdzWersjeBazy(ISqlDbResource res, boolean releaseResource) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegulaPozDok", res, releaseResource);
	}


	/**
	 * Deletes every row of one SklepId/SklepDokId pair across all Kolejnosc, SklepRegulaId and Typ
	 * values; this class has no single-row delete.
	 */
	static public void usunWszystkie(ISqlDbResource res, int sklepId, int sklepDokId, boolean releaseResource) 
	throws ESqlDbException 
	{		
		String SQL = "delete from SklepRegulaPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add( TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
		
		TSqlDbNamedFactory.write(res, SQL, params, "", releaseResource);
	}
	
	
	
	public Pcm72SklepRegulaPozDok() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepRegulaPozDok(UdrStruct newStruct) {
		updateStructure(newStruct);
	}


	
	public void setSklepId(Integer SklepId) {
		setInteger("SklepId", SklepId);
	}
	

	public Integer getSklepId() {
		return getInteger("SklepId");
	}


	public void setSklepDokId(Integer SklepDokId) {
		setInteger("SklepDokId", SklepDokId);
	}
	

	public Integer getSklepDokId() {
		return getInteger("SklepDokId");
	}


	public void setKolejnosc(Integer Kolejnosc) {
		setInteger("Kolejnosc", Kolejnosc);
	}
	

	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}


	public void setSklepRegulaId(Integer SklepRegulaId) {
		setInteger("SklepRegulaId", SklepRegulaId);
	}
	

	public Integer getSklepRegulaId() {
		return getInteger("SklepRegulaId");
	}


	/**
	 * Typ is part of the key and is handled as a primitive int, so unlike the Integer getters
	 * getTyp has no null result for an unset value.
	 */
	public void setTyp(int Typ) {
		setInteger("Typ", Typ);
	}
	

	public int getTyp() {
		return getInteger("Typ");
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


	public void setTekst(String Tekst) {
		setString("Tekst", Tekst);
	}
	

	public String getTekst() {
		return getString("Tekst");
	}

	
	/**
	 * Replaces the map with the five key fields and then the three data fields. None passes the
	 * extra true argument that optional fields get elsewhere. setChangeFlag then marks the new
	 * instance.
	 */
	private void updateStructure(UdrStruct sqlSpec) {
		elements = new HashMap<>();

		putInteger("SklepId", sqlSpec);
		putInteger("SklepDokId", sqlSpec);
		putInteger("Kolejnosc", sqlSpec);
		putInteger("SklepRegulaId", sqlSpec);
		putInteger("Typ", sqlSpec);

		putInteger("CentrRegulaId", sqlSpec);
		putDecimal("Wartosc", sqlSpec);
		putString("Tekst", sqlSpec);
		super.setChangeFlag();
	}	
	
	/**
	 * The lookup names five placeholders, so the list from prepareParams must carry dSklepId,
	 * dSklepDokId, dKolejnosc, dSklepRegulaId and dTyp. When a row is found the same list feeds
	 * the update; otherwise a fresh list feeds the insert. Inner calls keep the resource open, and
	 * finally releases it when releaseResource is set.
	 */
	public void store(boolean checkIfExists, ISqlDbResource res, boolean releaseResource) throws ESqlDbException {	
		try {
			if( checkIfExists ) {
				ArrayList params = prepareParams(false);
				
				String SQL = "select SklepDokId from " + tblName + " where Sklepid = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and SklepRegulaId = :dSklepRegulaId and Typ = :dTyp";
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
			// Runs only after a write that did not throw, so a failed store leaves the change flag
			// set.
			clearChangeFlag();
			
		} finally {
			if( releaseResource ) {
				res.release();
			}
		}
		
	}

	
	/**
	 * The copy takes the fixed layout from the no-argument constructor and its values through
	 * copyTo.
	 */
	public Object clone() {
		Pcm72SklepRegulaPozDok clnElements = new Pcm72SklepRegulaPozDok();
		super.copyTo(clnElements.elements);
		return clnElements;
	}
	


}
