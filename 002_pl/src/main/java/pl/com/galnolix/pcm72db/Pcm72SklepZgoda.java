/*
 * Maps rows of the SklepZgoda table, keyed by SklepId and SklepZgId, to records in the inherited
 * field map, with nine fixed columns plus an optional DaneOs column. sprawdzWersjeBazy probes the
 * database and sets static flags; updateStructure and the DodPar accessors read the DaneOs flag,
 * so the probe must come before records are built or loaded for DaneOs to be carried. wczytaj
 * loads one row by key, and store writes a record back as an update or an insert.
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

public class Pcm72SklepZgoda extends SqlDbTable implements Cloneable  {

	private static boolean locIsExistsTable=false;
	/**
	 * Only ever set to true by sprawdzWersjeBazy; it decides whether DaneOs becomes part of each
	 * record built afterwards.
	 */
	private static boolean locIsFieldDaneOs=false;
	
	/**
	 * Two-column key passed as the key list to the update and insert builders.
	 */
	private static String[] idFlds= new String[]{"SklepId", "SklepZgId"};
	private static String[] getDateFlds= new String[] {};
	private static String tblName= "SklepZgoda"; 
	
	public Pcm72SklepZgoda(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepZgoda(UdrStruct aStru){
		updateStructure(aStru);		
	}
	
	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepZgId(Integer value) {
		setInteger("SklepZgId", value);
	}

	public Integer getSklepZgId() {
		return getInteger("SklepZgId");
	}

	public void setZgId(Integer value) {
		setInteger("ZgId", value);
	}

	public Integer getZgId() {
		return getInteger("ZgId");
	}

	public void setNazwa(String value) {
		setString("Nazwa", value);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setAktywna(Integer value) {
		setInteger("Aktywna", value);
	}

	public Integer getAktywna() {
		return getInteger("Aktywna");
	}

	public void setWersja(String value) {
		setString("Wersja", value);
	}

	public String getWersja() {
		return getString("Wersja");
	}

	public void setZastosowania(String value) {
		setString("Zastosowania", value);
	}

	public String getZastosowania() {
		return getString("Zastosowania");
	}

	public void setKomentarz(String value) {
		setString("Komentarz", value);
	}

	public String getKomentarz() {
		return getString("Komentarz");
	}

	public void setCentrZgId(Integer value) {
		setInteger("CentrZgId", value);
	}

	public Integer getCentrZgId() {
		return getInteger("CentrZgId");
	}

	
	/**
	 * Exposes the DaneOs column under the DodPar name, and returns null when that column was not
	 * detected.
	 */
	public String getDodPar(){
		if (!locIsFieldDaneOs)
			return null;
			
		return getString("DaneOs");
	}
	
	/**
	 * Writes to DaneOs, or drops the value without error when the column was not detected.
	 */
	public void setDodPar(String aDodPar){
		if (!locIsFieldDaneOs)
			return;
			
		setString("DaneOs", aDodPar);
	}	
	
	/**
	 * Takes a snapshot of the flag at construction: a record built before the probe has no DaneOs
	 * field.
	 */
	private void updateStructure(UdrStruct aStru){
		elements= new HashMap<String, TableElement>();
		putInteger("SklepId", aStru);
		putInteger("SklepZgId", aStru);
		putInteger("ZgId", aStru);
		putString("Nazwa", aStru);
		putInteger("Aktywna", aStru);
		putString("Wersja", aStru);
		putString("Zastosowania", aStru);
		putString("Komentarz", aStru);
		putInteger("CentrZgId", aStru);
		if (locIsFieldDaneOs) putString("DaneOs", aStru,true);
		super.setChangeFlag();
	}
	
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	
	
	/**
	 * Returns null when no row has this SklepId and SklepZgId. The flag vdbConnMustBeClosed goes
	 * straight to the read, with no finally block here.
	 */
	public static Pcm72SklepZgoda wczytaj(ISqlDbResource cn,int aSklepId, int aSklepZgId, boolean vdbConnMustBeClosed) throws ESqlDbException{
		Pcm72SklepZgoda ret= null;
		
		ArrayList prevParams= TSqlDbNamedFactory.createEmptyParamList();
		String prevSql="select * from "+tblName+" where SklepId=:dSklepId and SklepZgId = :dSklepZgId";
		prevParams.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
		prevParams.add(TSqlDbNamedFactory.createParam("dSklepZgId", aSklepZgId));
		
		UdrStruct tmp= TSqlDbNamedFactory.readStructOrNullWithRowConv(cn, prevSql, prevParams, null, vdbConnMustBeClosed);
		if (tmp!=null)
			ret= new Pcm72SklepZgoda(tmp);
		return ret;
				
	}

	
	
	/**
	 * With aIdentityInsert true a select on SklepId and SklepZgId decides between update and
	 * insert, reusing its parameter list for the update; otherwise the record is inserted
	 * directly. The connection is released in finally only when vdbConnMustBeClosed is set.
	 */
	public void store(boolean aIdentityInsert, ISqlDbResource cn, boolean vdbConnMustBeClosed ) throws ESqlDbException {
		try {
			String prevSql=""; 
			ArrayList prevParams= null;  
			boolean checkFlag=aIdentityInsert;
			
			if (checkFlag){
				boolean rowExists = false;

				prevSql="select SklepZgId from "+tblName+" where SklepId=:dSklepId and SklepZgId = :dSklepZgId";
				prevParams = prepareParams(true);
				rowExists= (TSqlDbNamedFactory.readStructOrNullWithRowConv(cn, prevSql, prevParams, null, false) != null);
				if (rowExists)
					TSqlDbNamedFactory.write(cn, prepareUpdateSql(true, tblName, idFlds, new String[] {}), prevParams, "",false);
				else{
					TSqlDbNamedFactory.write(cn, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "",false);
				}
				
			}else{
				TSqlDbNamedFactory.write(cn, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "",false);
			}
			
			clearChangeFlag();
		} finally {
			if (vdbConnMustBeClosed)
				cn.release();
		}		
	}
	
	@Override
	public Object clone() {
		// Copies the fields into a blank instance, whose field set follows the DaneOs flag at the
		// moment of cloning.
		Pcm72SklepZgoda ret= new Pcm72SklepZgoda();
		super.copyTo(ret.elements);
		return ret;   
	}

	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource cn, boolean vdbConnMustBeClosed){
		try {
			// Both probes pass false so the connection stays open until the finally block.
			locIsExistsTable= TSqlDbNamedFactory.checkIfTableExists(tblName,cn, false);
	
			// Matches the lower-case name daneos; an ESqlDbException is printed and swallowed,
			// leaving the flag unchanged.
			if (TSqlDbNamedFactory.readColumnListForTable(cn, tblName, false).contains("daneos"))
				locIsFieldDaneOs=true;
	
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (vdbConnMustBeClosed)
				cn.release();
		}
		
	}
}
