/*
 * Maps rows of the SklepZdarzOs table, keyed by SklepId, SklepKontrId and Kiedy, to records held
 * in the inherited field map. Whether the optional DodPar column exists is detected by
 * sprawdzWersjeBazy and kept in a static flag that updateStructure, getDodPar and setDodPar all
 * consult, so sprawdzWersjeBazy must run before records are built or loaded for DodPar to be
 * carried. wczytaj reads one row by its full key, and store writes a record back as an update or
 * an insert.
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

public class Pcm72SklepZdarzOs extends SqlDbTable implements Cloneable {

	private static boolean locIsExistsTable=false;
	/**
	 * Shared by all instances and only ever set to true, so once the column is detected it stays
	 * on for the life of the class.
	 */
	private static boolean locIsFieldDodPar=false;
	
	/**
	 * Key columns passed as the key list to both prepareUpdateSql and
	 * prepareInsertSqlSkipIdentityFields.
	 */
	private static String[] idFlds= new String[]{"SklepId", "SklepKontrId", "Kiedy"};
	/**
	 * Empty, so no column is named as a date field to the insert or update builders.
	 */
	private static String[] getDateFlds= new String[] {};
	private static String tblName= "SklepZdarzOs"; 
	
	public Pcm72SklepZdarzOs(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepZdarzOs(UdrStruct aStru){
		updateStructure(aStru);		
	}
	
	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepKontrId(Integer value) {
		setInteger("SklepKontrId", value);
	}

	public Integer getSklepKontrId() {
		return getInteger("SklepKontrId");
	}

	public void setKiedy(String value) {
		setString("Kiedy", value);
	}

	public String getKiedy() {
		return getString("Kiedy");
	}

	public void setAkcja(Integer value) {
		setInteger("Akcja", value);
	}

	public Integer getAkcja() {
		return getInteger("Akcja");
	}

	public void setSklepTypOsId(Integer value) {
		setInteger("SklepTypOsId", value);
	}

	public Integer getSklepTypOsId() {
		return getInteger("SklepTypOsId");
	}

	public void setSklepZgId(Integer value) {
		setInteger("SklepZgId", value);
	}

	public Integer getSklepZgId() {
		return getInteger("SklepZgId");
	}

	public void setNowyStatus(Integer value) {
		setInteger("NowyStatus", value);
	}

	public Integer getNowyStatus() {
		return getInteger("NowyStatus");
	}

	public void setWersja(String value) {
		setString("Wersja", value);
	}

	public String getWersja() {
		return getString("Wersja");
	}

	
	/**
	 * Returns null without reading the map when the column was not detected, since the field is
	 * then absent from the record.
	 */
	public String getDodPar(){
		if (!locIsFieldDodPar)
			return null;
			
		return getString("DodPar");
	}
	
	/**
	 * Drops the value without error when the column was not detected, so nothing is stored for a
	 * database lacking DodPar.
	 */
	public void setDodPar(String aDodPar){
		if (!locIsFieldDodPar)
			return;
			
		setString("DodPar", aDodPar);
	}	
	
	/**
	 * The field set depends on locIsFieldDodPar at construction time: a record built before
	 * sprawdzWersjeBazy sets the flag has no DodPar field even after the flag turns true.
	 */
	private void updateStructure(UdrStruct aStru){
		elements= new HashMap<String, TableElement>();
		putInteger("SklepId", aStru);
		putInteger("SklepKontrId", aStru);
		putString("Kiedy", aStru);
		putInteger("Akcja", aStru);
		putInteger("SklepTypOsId", aStru);
		putInteger("SklepZgId", aStru);
		putInteger("NowyStatus", aStru);
		putString("Wersja", aStru);
		if (locIsFieldDodPar) putString("DodPar", aStru,true);
		super.setChangeFlag();
	}
	
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	
	/**
	 * Returns null when no row matches the three key values; otherwise it builds a record from the
	 * row, which includes DodPar only if the flag is already set.
	 */
	public static Pcm72SklepZdarzOs wczytaj(ISqlDbResource cn, int aSklepId, int aSklepKontrId, String aKiedy, boolean vdbConnMustBeClosed) throws ESqlDbException {
		Pcm72SklepZdarzOs ret= null;
		
		ArrayList prevParams= TSqlDbNamedFactory.createEmptyParamList();
		String prevSql="select * from "+tblName+" where SklepId=:dSklepId and SklepKontrId = :dSklepKontrId and Kiedy=:dKiedy";
		prevParams.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
		prevParams.add(TSqlDbNamedFactory.createParam("dSklepKontrId", aSklepKontrId));
		prevParams.add(TSqlDbNamedFactory.createParam("dKiedy", aKiedy));
		
		UdrStruct tmp= TSqlDbNamedFactory.readStructOrNullWithRowConv(cn, prevSql, prevParams, null, vdbConnMustBeClosed);
		if (tmp!=null)
			ret= new Pcm72SklepZdarzOs(tmp);
		return ret;
	}
	
	
	
	/**
	 * With aIdentityInsert true a select on the key decides between update and insert; otherwise
	 * the record is inserted directly. Inner calls keep the connection open, it is released in
	 * finally only when vdbConnMustBeClosed is set, and the change flag is cleared only after a
	 * successful write.
	 */
	public void store(boolean aIdentityInsert, ISqlDbResource cn, boolean vdbConnMustBeClosed ) throws ESqlDbException {
		try {
			String prevSql=""; 
			ArrayList prevParams= null;  
			boolean checkFlag=aIdentityInsert;
			
			if (checkFlag){
				boolean rowExists = false;

				prevSql="select SklepKontrId from "+tblName+" where SklepId=:dSklepId and SklepKontrId = :dSklepKontrId and Kiedy=:dKiedy";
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
		Pcm72SklepZdarzOs ret= new Pcm72SklepZdarzOs();
		super.copyTo(ret.elements);
		return ret;   
	}

	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	
	/**
	 * Both probes pass false so the connection survives until the finally block. The column is
	 * matched by the lower-case name dodpar. An ESqlDbException is printed and swallowed, leaving
	 * any flag not yet assigned at its previous value, so callers cannot tell a failed check from
	 * a missing column.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource cn, boolean vdbConnMustBeClosed){
		try {
			locIsExistsTable= TSqlDbNamedFactory.checkIfTableExists(tblName,cn, false);
	
			if (TSqlDbNamedFactory.readColumnListForTable(cn, tblName, false).contains("dodpar"))
				locIsFieldDodPar=true;
	
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (vdbConnMustBeClosed)
				cn.release();
		}
		
	}
	
	
}
