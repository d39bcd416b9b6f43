/*
 * Maps rows of the SklepRegulaAsort table onto the field map inherited from SqlDbTable. A row is
 * identified by store id, rule id, assortment id and Znaczenie. The static methods read one row,
 * iterate over the rows of a rule, or delete a row, and each builds named parameters for
 * TSqlDbNamedFactory. The instance method store writes the current map as an insert or an update.
 * isExistsTable reports false until sprawdzWersjeBazy has run, because that method is the only
 * place that sets the flag.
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

public class Pcm72SklepRegulaAsort extends SqlDbTable implements Cloneable
{

	/**
	 * Cached result of the table-existence check, shared by all instances and set only in
	 * sprawdzWersjeBazy.
	 */
	private static boolean locIsExistsTable = false;
	
	/**
	 * Key column set given to the base-class SQL builders in store; it matches the four columns
	 * the existence query in store filters on.
	 */
	private String[] idFlds = { "SklepId", "SklepRegulaId", "SklepAsId", "Znaczenie" };
	
	/**
	 * Passed as an empty column list to both SQL builders in store.
	 */
	private String[] getdateFlds = {};
	
	private String tblName = "SklepRegulaAsort";
	
	
	//--------------------------------------------------
	public static boolean isExistsTable(){ return locIsExistsTable; }
	
	public static void sprawdzWersjeBazy(ISqlDbResource connRes, boolean releaseConnRes)
	{
		// releaseConnRes is passed on, so the factory call decides whether the connection is
		// handed back.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegulaAsort", connRes, releaseConnRes);
	}
	
	
	//--------------------------------------------------
	public Pcm72SklepRegulaAsort()
	{
		// Uses an empty source so a new record gets the same five columns as one loaded from a
		// row.
		updateStructure(new TBasicUdrStruct());
	}
	
	//--------------------------------------------------
	public Pcm72SklepRegulaAsort(UdrStruct source)
	{
		updateStructure(source);
	}
	
	//-----------------------------------------
	public void setSklepId(int value) {	setInteger("SklepId", value); }
	public int getSklepId() { return getInteger("SklepId");	}
	
	//-----------------------------------------
	public void setSklepRegulaId(int value) {	setInteger("SklepRegulaId", value); }
	public int getSklepRegulaId() { return getInteger("SklepRegulaId");	}
	
	//-----------------------------------------
	public void setSklepAsId(int value) {	setInteger("SklepAsId", value); }
	public int getSklepAsId() { return getInteger("SklepAsId");	}
	
	//-----------------------------------------
	public void setZnaczenie(int value) {	setInteger("Znaczenie", value); }
	public int getZnaczenie() { return getInteger("Znaczenie");	}
	
	//-----------------------------------------
	public void setSklepAsNazwa(String value) {	setString("SklepAsNazwa", value); }
	public String getSklepAsNazwa() { return getString("SklepAsNazwa"); }
	
	//--------------------------------------------------
	private void updateStructure(UdrStruct source)
	{
		// A fresh map each time, so only the five columns put below are present.
		elements = new HashMap<>();
		
		putInteger("SklepId", source);
		putInteger("SklepRegulaId", source);
		putInteger("SklepAsId", source);				
		putInteger("Znaczenie", source);		
		putString("SklepAsNazwa", source);
		
		// Marks the record as changed; store clears the flag after a successful write.
		super.setChangeFlag();
	}
	
	//-----------------------------------------------------
	public static Pcm72SklepRegulaAsort wczytajReguleAsort(ISqlDbResource connRes, int sklepId, int sklepRegulaId,
																	int sklAsortId, boolean releaseConnRes)throws ESqlDbException
	{
		try
		{
			String sql = "select * from SklepRegulaAsort where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and SklepAsId = :dSklepAsId and Znaczenie = :dZnaczenie"; 
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));
			params.add(TSqlDbNamedFactory.createParam("dSklepAsId", sklAsortId));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenie", sklAsortId));
			
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(connRes, sql, params, null, false);
			// A missing row yields null, not an exception.
			if(struct == null){ return null;}
			return new Pcm72SklepRegulaAsort(struct);
		}
		finally
		{
			// finally runs after a found row, a null result or an exception, so the connection is
			// released in all three cases when the flag is true.
			if (releaseConnRes == true) connRes.release();
		}
	}
	
	//-----------------------------------------------------
	public static UdrClosableIterator wczytajAsort(ISqlDbResource connRes, int sklepId, int sklepRegulaId, boolean releaseConnRes) throws ESqlDbException
	{
		// Has no finally block; release is left to readIteratorWithRowConv through the passed
		// flag.
		String sql = "select * from SklepRegulaAsort where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));

		return TSqlDbNamedFactory.readIteratorWithRowConv(connRes, sql, params, null, releaseConnRes);
	}
	
	//-----------------------------------------------------
	public static void usunAsort(ISqlDbResource connRes, int sklepId, int sklepRegulaId, int sklepAsId, int znaczenie, boolean releaseConnRes) throws ESqlDbException
	{
		// Removes the rows that match all four key values.
		String updateSql	= "delete from SklepRegulaAsort where SklepId = :dSklepId and SklepRegulaId= :dSklepRegulaId and SklepAsId = :dSklepAsId and Znaczenie = :dZnaczenie";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));
		params.add(TSqlDbNamedFactory.createParam("dSklepAsId", sklepAsId));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
		
		TSqlDbNamedFactory.write(connRes, updateSql, params, "", releaseConnRes);
	}
	
	//-----------------------------------------
	public void store(boolean update, ISqlDbResource connRes, boolean releaseConnRes) throws ESqlDbException
	{
		try
		{		
			// With update true, a lookup decides between update and insert; with false, the code
			// always inserts.
			if (update==true)
			{			
				// The same parameter list feeds both the existence query and the update statement.
				ArrayList params = prepareParams(false);
				String selectSql = "select SklepRegulaId from " + tblName + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and SklepAsId = :dSklepAsId and Znaczenie = :dZnaczenie"; 
				// Passes false so the connection stays open for the write that follows.
				boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(connRes, selectSql, params, null, false) != null;
				
				if (exists) TSqlDbNamedFactory.write(connRes, prepareUpdateSql(true, tblName, idFlds, getdateFlds), params, "", false);
				else		TSqlDbNamedFactory.write(connRes, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			else
			{
				TSqlDbNamedFactory.write(connRes, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}

			// Reached only if the write did not throw, so a failed store leaves the change flag
			// set.
			clearChangeFlag();
		}
		finally
		{
			if(releaseConnRes == true) connRes.release();			
		}		
	}
	
	//----------------------------------------
	@Override
	public Object clone()
	{
		// Builds an empty record, then copies this record's field map into it through the base
		// class.
		Pcm72SklepRegulaAsort output = new Pcm72SklepRegulaAsort();
		super.copyTo(output.elements);
		return output;
	}	
}
