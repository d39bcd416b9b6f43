/*
 * Maps rows of the SklepRegulaParam table, keyed by SklepId, SklepRegulaId and Znaczenie, onto a
 * SqlDbTable field map carrying an integer Param1 and a string Param2. Static helpers record
 * whether the table exists, read the parameter rows of one rule and delete a single parameter.
 * store inserts a record or, after a lookup on the three key columns, updates it. Unlike
 * Pcm72SklepRegulaPar there are no optional columns, so every instance has the same five fields.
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
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepRegulaParam extends SqlDbTable implements Cloneable {
	
	static private boolean locIsExistsTable = false;
	
	// identity fields
	private String[] idFlds = {"SklepId", "SklepRegulaId", "Znaczenie"};
	
	// fields with getdate() function
	private String[] getdateFlds = new String[0];
	
	private String tblName = "SklepRegulaParam";   


	static public boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	
	/**
	 * Only table existence is recorded; releaseResource is passed straight through to
	 * checkIfTableExists.
	 */
	static public void sprawdzWersjeBazy(ISqlDbResource res, boolean releaseResource) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegulaParam", res, releaseResource);
	}



	/**
	 * Returns the open iterator rather than a list, so the caller owns it and has to close it.
	 * Each current value can be wrapped with the UdrStruct constructor, as
	 * Pcm72SklepRegulaPar.wczytajDlaDok does for its rows.
	 */
	static public UdrClosableIterator wczytajParam(ISqlDbResource res, int sklepId, int sklepRegulaId, boolean releaseResource) 
			throws ESqlDbException 
	{
		String SQL = "select * from SklepRegulaParam where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add( TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(res, SQL, params, null, releaseResource);
	}


	/**
	 * Removes only the parameter with this Znaczenie; other parameters of the same rule stay.
	 */
	static public void usunParam(ISqlDbResource res, int sklepId, int sklepRegulaId, 
			int znaczenie, 
			boolean releaseResource) 
	throws ESqlDbException 
	{
		
		String SQL = "delete from SklepRegulaParam where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and Znaczenie = :dZnaczenie";
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add( TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));
		params.add( TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
		
		TSqlDbNamedFactory.write(res, SQL, params, "", releaseResource);
	}
	
	
	
	public Pcm72SklepRegulaParam() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepRegulaParam(UdrStruct newStruct) {
		updateStructure(newStruct);
	}


	
	public void setSklepId(Integer SklepId) {
		setInteger("SklepId", SklepId);
	}
	

	public Integer getSklepId() {
		return getInteger("SklepId");
	}


	public void setSklepRegulaId(Integer SklepRegulaId) {
		setInteger("SklepRegulaId", SklepRegulaId);
	}
	

	public Integer getSklepRegulaId() {
		return getInteger("SklepRegulaId");
	}


	/**
	 * Znaczenie is taken and returned as a primitive int, as Param1 is, so unlike the Integer
	 * accessors there is no null result to signal an unset value.
	 */
	public void setZnaczenie(int Znaczenie) {
		setInteger("Znaczenie", Znaczenie);
	}
	

	public int getZnaczenie() {
		return getInteger("Znaczenie");
	}


	public void setParam1(int Param1) {
		setInteger("Param1", Param1);
	}
	

	public int getParam1() {
		return (int)getInteger("Param1");
	}


	public void setParam2(String Param2) {
		setString("Param2", Param2);
	}
	

	public String getParam2() {
		return getString("Param2");
	}
	
	
	/**
	 * Builds a new map with the three key fields and Param1; only Param2 gets the extra true
	 * argument. setChangeFlag then marks the new instance.
	 */
	private void updateStructure(UdrStruct sqlSpec) {
		elements = new HashMap<>();

		putInteger("SklepId", sqlSpec);
		putInteger("SklepRegulaId", sqlSpec);
		putInteger("Znaczenie", sqlSpec);

		putInteger("Param1", sqlSpec);
		putString("Param2", sqlSpec, true);
		super.setChangeFlag();
	}	
	
	/**
	 * The lookup names the three key placeholders, so the list from prepareParams must carry
	 * dSklepId, dSklepRegulaId and dZnaczenie. When a row exists that same list feeds the update;
	 * otherwise a fresh list feeds the insert. Inner calls pass false, and finally releases the
	 * resource once when releaseResource is set.
	 */
	public void store(boolean checkIfExists, ISqlDbResource res, boolean releaseResource) throws ESqlDbException {	
		try {
			if( checkIfExists ) {
				ArrayList params = prepareParams(false);
				
				String SQL = "select SklepRegulaId from " + tblName + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and Znaczenie = :dZnaczenie";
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
			// Skipped when any write throws, so the change flag stays set after a failure.
			clearChangeFlag();
			
		} finally {
			if( releaseResource ) {
				res.release();
			}
		}
		
	}

	
	/**
	 * The copy gets its layout from the no-argument constructor and its values through copyTo into
	 * its elements map.
	 */
	public Object clone() {
		Pcm72SklepRegulaParam clnElements = new Pcm72SklepRegulaParam();
		super.copyTo(clnElements.elements);
		return clnElements;
	}
	


}
