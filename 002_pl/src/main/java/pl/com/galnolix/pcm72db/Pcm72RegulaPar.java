/*
 * Maps one row of the RegulaPar table, keyed by ParId, RegulaId and Kolejnosc, onto the column map
 * inherited from SqlDbTable. Static helpers read all rows for a ParId, delete one row, and copy a
 * Pcm72RegulaDok into a new row. sprawdzWersjeBazy probes the schema and sets static flags for the
 * optional columns Opcja2, Wartosc2 and Wartosc3. Constructors and the accessors for those columns
 * read the flags, so the probe has to run before any row is built or read. store then inserts or
 * updates the row and clears the change flag.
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

public class Pcm72RegulaPar extends SqlDbTable implements Cloneable {
	/**
	 * Detail entries held alongside this row; store and the loaders in this class leave the list
	 * alone, and clone does not copy it.
	 */
	private ArrayList<Pcm72RegulaPozParSzczeg> pozParSzczegList = new ArrayList<Pcm72RegulaPozParSzczeg>();
	
	/**
	 * Schema flags shared by every instance; they start false and only sprawdzWersjeBazy sets
	 * them.
	 */
	private static boolean locIsExistsTable = false;
	private static boolean locIsFieldOpcja2 = false;
	private static boolean locIsFieldWartosc2 = false;
	private static boolean locIsFieldWartosc3 = false;
		
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource dbResource, boolean closeOnExit) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPar", dbResource, false);
			HashSet<String> colList = TSqlDbNamedFactory.readColumnListForTable(dbResource, "RegulaPar", false); 
			// A flag is only ever switched to true here, never back to false.
			if (colList.contains("opcja2"))
				locIsFieldOpcja2 = true;
			if (colList.contains("wartosc2"))
				locIsFieldWartosc2 = true;
			if (colList.contains("wartosc3"))
				locIsFieldWartosc3 = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (closeOnExit)
				dbResource.release();
		}
	}
	
	/**
	 * Deletes the one row matching the full three-part key. Any Throwable is rewrapped as a plain
	 * Exception with the same message, and the resource is released only when closeOnExit is true.
	 */
	public static void usun(ISqlDbResource dbResource, int parId, int kolejnosc, int regulaId, boolean closeOnExit) throws Exception {
		try {
			String sql = "delete from RegulaPar where ParId = :dParId and RegulaId = :dRegulaId"+
					" and Kolejnosc = :dKolejnosc";
			ArrayList pl = TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dParId", parId));
			pl.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			pl.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
			
			TSqlDbNamedFactory.write(dbResource, sql, pl, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeOnExit)
				dbResource.release();
		}
	}
	
	/**
	 * Builds the composite key as ParId:RegulaId:Kolejnosc, e.g. ParId 5, RegulaId 12 and
	 * Kolejnosc 1 give "5:12:1"; String.valueOf turns a null value into the text null.
	 */
	public String getHashKey() {
		StringBuilder res = new StringBuilder(); 
		res.append(String.valueOf(getParId()));
		res.append(":");
		res.append(String.valueOf(getRegulaId()));
		res.append(":");
		res.append(String.valueOf(getKolejnosc()));
		
		return res.toString();
	}
		
	/**
	 * Returns every row for the given ParId in RegulaId order, each wrapped by the UdrStruct
	 * constructor. No match yields an empty list, and any failure is rethrown as ESqlDbException.
	 */
	public static ArrayList<Pcm72RegulaPar> wczytajDlaPar(int parId, ISqlDbResource dbResource, boolean closeOnExit) throws ESqlDbException {
		ArrayList<Pcm72RegulaPar> result = new ArrayList<Pcm72RegulaPar>();
		try {
			String sql = "Select * from RegulaPar where ParId = :dParId order by RegulaId";
			ArrayList params = new ArrayList();
			params.add(TSqlDbNamedFactory.createParam("dParId", parId));
				
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, false);
			while (iter.next()) {
				UdrStruct res = iter.getCurrentValue();
				Pcm72RegulaPar regulaPar = new Pcm72RegulaPar(res);
				result.add(regulaPar);
			}
			iter.close();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeOnExit)
				dbResource.release();
		}
		return result; 
	}
	
	
	// Fields
	private static String[] idFlds = {
		"ParId",
		"RegulaId",
		"Kolejnosc"
	};
		
	private String[] getdateFlds = new String[] {};

	private String tblName = "RegulaPar";

	// Constructors
	public Pcm72RegulaPar() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72RegulaPar(UdrStruct source) {
		updateStructure(source);
	}
	
	// Properties
	
	// ParId : Integer
	public void setParId(Integer value) {
		setInteger("ParId", value);
	}
	public Integer getParId() {
		return getInteger("ParId");
	}
	
	// RegulaId : Integer
	public void setRegulaId(Integer value) {
		setInteger("RegulaId", value);
	}
	public Integer getRegulaId() {
		return getInteger("RegulaId");
	}
	
	// Kolejnosc : Integer
	public void setKolejnosc(Integer value) {
		setInteger("Kolejnosc", value);
	}
	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}
	
	// Wartosc : INumber
	public void setWartosc(INumber value) {
		setDecimal("Wartosc", value);
	}
	public INumber getWartosc() {
		return getDecimal("Wartosc");
	}
	
	// Wartosc2 : INumber
	public void setWartosc2(INumber value) {
		// When sprawdzWersjeBazy did not find the column, the value is dropped and the getter
		// returns null, so an absent column and a null value look the same to callers.
		if (locIsFieldWartosc2)
			setDecimal("Wartosc2", value);
	}
	public INumber getWartosc2() {
		if (locIsFieldWartosc2)
			return getDecimal("Wartosc2");
		else
			return null;
	}
	
	// Wartosc3 : INumber
	public void setWartosc3(INumber value) {
		if (locIsFieldWartosc3)
			setDecimal("Wartosc3", value);
	}
	public INumber getWartosc3() {
		if (locIsFieldWartosc3)
			return getDecimal("Wartosc3");
		else
			return null;
	}
	
	// Tekst : String
	public void setTekst(String value) {
		setString("Tekst", value);
	}
	public String getTekst() {
		return getString("Tekst");
	}
	
	// TypReguly : Integer
	public void setTypReguly(Integer value) {
		setInteger("TypReguly", value);
	}
	public Integer getTypReguly() {
		return getInteger("TypReguly");
	}
	
	// Opcja : Integer
	public void setOpcja(Integer value) {
		setInteger("Opcja", value);
	}
	public Integer getOpcja() {
		return getInteger("Opcja");
	}
	
	// Opcja2 : Integer
	public void setOpcja2(Integer value) {
		if (locIsFieldOpcja2)
			setInteger("Opcja2", value);
	}
	public Integer getOpcja2() {
		if (locIsFieldOpcja2)
			return getInteger("Opcja2");
		else
			return null;
	}
	
	// KontoId : Integer
	public void setKontoId(Integer value) {
		setInteger("KontoId", value);
	}
	public Integer getKontoId() {
		return getInteger("KontoId");
	}
	
	
	
	public ArrayList<Pcm72RegulaPozParSzczeg> getPozParSzczegList() {
		return pozParSzczegList;
	}

	public void setPozParSzczegList(
			ArrayList<Pcm72RegulaPozParSzczeg> pozParSzczegList) {
		this.pozParSzczegList = pozParSzczegList;
	}

	//--- Services ---//
	private void updateStructure(UdrStruct source) {
		
		// Replaces the whole column map, so each call rebuilds the row from source. The five key
		// and base columns go in first, then the rest with the extra true argument, and the three
		// optional columns only when their schema flag is set.
		elements = new HashMap<String,TableElement>();
		putInteger("ParId", source);
		putInteger("RegulaId", source);
		putDecimal("Wartosc", source);
		putString("Tekst", source);
		putInteger("Kolejnosc", source);
		putInteger("TypReguly", source, true);
		putInteger("Opcja", source, true);
		putInteger("KontoId", source, true);
		if (locIsFieldOpcja2)
			putInteger("Opcja2", source, true);
		if (locIsFieldWartosc2)
			putDecimal("Wartosc2", source, true);
		if (locIsFieldWartosc3)
			putDecimal("Wartosc3", source, true);
		super.setChangeFlag();
	}
	
	/**
	 * With updateIfExists, a select on the three key columns decides between an update and an
	 * insert; otherwise the row is inserted directly. An exception skips clearChangeFlag, so the
	 * flag is cleared only after a successful write, while the finally block still releases the
	 * resource when closeOnExit is true.
	 */
	public void store(boolean updateIfExists, ISqlDbResource dbResource, boolean closeOnExit) throws ESqlDbException {
		try {
			if (updateIfExists) {
				ArrayList params0 = prepareParams(false);
				String sql0 = "select ParId from "+tblName+" where ParId = :dParId and RegulaId = :dRegulaId and Kolejnosc = :dKolejnosc"; 
				boolean isExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sql0, params0, null, false) != null;
				if (isExists)
					TSqlDbNamedFactory.write(dbResource, prepareUpdateSql(true, tblName, idFlds, getdateFlds), params0, "", false);
				else
					TSqlDbNamedFactory.write(dbResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(dbResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			clearChangeFlag();
		} finally {
			if (closeOnExit)
				dbResource.release();
		}
	}
	
	/**
	 * Builds an unsaved row for parId from a document rule. Opcja2, Wartosc2 and Wartosc3 are kept
	 * only when their columns were detected, because their setters ignore the value otherwise.
	 */
	public static Pcm72RegulaPar copyFromRegulaDok(Integer parId, Pcm72RegulaDok regulaDok) {
		Pcm72RegulaPar result = new Pcm72RegulaPar();
		result.setParId(parId);
		result.setRegulaId(regulaDok.getRegulaId());
		result.setKolejnosc(regulaDok.getKolejnosc());
		result.setOpcja(regulaDok.getOpcja());
		result.setOpcja2(regulaDok.getOpcja2());
		result.setTekst(regulaDok.getTekst());
		result.setTypReguly(regulaDok.getTypReguly());
		result.setWartosc(regulaDok.getWartosc());
		result.setWartosc2(regulaDok.getWartosc2());
		result.setWartosc3(regulaDok.getWartosc3());
		result.setKontoId(regulaDok.getKontoId());
		return result;
	}
	
	/**
	 * The fresh instance already holds the columns for the current schema flags, and copyTo fills
	 * them from this row's elements.
	 */
	public Object clone() {
		Pcm72RegulaPar result = new Pcm72RegulaPar();
		super.copyTo(result.elements);
		return result;
	}
}
