/*
 * Maps rows of the StanPrtMag table, keyed by Dzien, TowId and PMId, to a record whose only
 * non-key column is the decimal StanPrt, held in the inherited field map. Unlike its sibling
 * tables it keeps no static state: store decides, from aIdentityInsert and a select on the key,
 * whether to update or insert.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72StanPrtMag extends SqlDbTable implements Cloneable {

	
	public Pcm72StanPrtMag(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72StanPrtMag(UdrStruct aStru){
		updateStructure(aStru);
	}

	
	/**
	 * Instance fields declared after the constructors are still initialized before the constructor
	 * bodies run. getDateFlds is empty, so no column is named as a date field to the SQL builders.
	 */
	private String[] idFlds= new String[]{"Dzien", "TowId", "PMId"};
	private String[] getDateFlds= new String[] {};
	private String tblName= "StanPrtMag";
	
	public void setDzien(IDateTime value) {
		setDate("Dzien", value);
	}

	public IDateTime getDzien() {
		return getDate("Dzien");
	}

	public void setTowId(Integer value) {
		setInteger("TowId", value);
	}

	public Integer getTowId() {
		return getInteger("TowId");
	}

	public void setPMId(Integer value) {
		setInteger("PMId", value);
	}

	public Integer getPMId() {
		return getInteger("PMId");
	}

	public void setStanPrt(INumber value) {
		setDecimal("StanPrt", value);
	}

	public INumber getStanPrt() {
		return getDecimal("StanPrt");
	}
	
	
	/**
	 * Registers Dzien as a date and StanPrt as a decimal, then marks the record changed until
	 * store succeeds.
	 */
	private void updateStructure(UdrStruct aStru){
		elements= new HashMap<String, TableElement>();
		putDate("Dzien", aStru);
		putInteger("TowId", aStru);
		putInteger("PMId", aStru);
		putDecimal("StanPrt", aStru);
		super.setChangeFlag();
	}	
	
	
	/**
	 * With aIdentityInsert true a select on all three key columns decides between update and
	 * insert; otherwise the record is inserted directly. The change flag is cleared only after a
	 * successful write, and the connection is released in finally only when vdbConnMustBeClosed is
	 * set.
	 */
	public void store(boolean aIdentityInsert, ISqlDbResource cn, boolean vdbConnMustBeClosed ) throws ESqlDbException
	{
		try
		{
			
			String prevSql=""; 
			
			
			ArrayList prevParams= null;  
			
			boolean checkFlag=aIdentityInsert;
			
			
			if (checkFlag){
				boolean rowExists = false;

				prevSql="select Dzien from "+tblName+" where Dzien = :dDzien and TowId = :dTowId and PMId = :dPMId";
				prevParams = prepareParams(true);
				
				
				rowExists= (TSqlDbNamedFactory.readStructOrNullWithRowConv(cn, prevSql, prevParams, null, false) != null);
				

				if (rowExists)
					TSqlDbNamedFactory.write(cn, prepareUpdateSql(true, tblName, idFlds, getDateFlds), prevParams, "",false);
				else{
					TSqlDbNamedFactory.write(cn, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "",false);
				}
				
			}else{
				TSqlDbNamedFactory.write(cn, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "",false);
			}
			
			clearChangeFlag();
		}
		finally
		{
			if (vdbConnMustBeClosed)
				cn.release();
		}
		
	}
	
	@Override
	public Object clone() {
		// Copies the four fields into a blank instance's separate map.
		Pcm72StanPrtMag ret= new Pcm72StanPrtMag();
		super.copyTo(ret.elements);		
		return ret;   
	}
	
	
}
