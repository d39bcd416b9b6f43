/*
 * Maps one row of the HarmHarm table, keyed jointly by HarmId and Znaczenie, onto the field map
 * inherited from SqlDbTable, with a third Integer column, PoprzHarmId. Both constructors go
 * through updateStructure, which rebuilds the map from a UdrStruct and marks the object changed.
 * store then writes the object back as an insert or, when asked to check first and the key row
 * exists, as an update, and clears the change flag on success. A static flag records whether the
 * table exists in the database; sprawdzWersjeBazy fills it, isExistsTable reads it, and every
 * instance sees the same value.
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

public class Pcm72HarmHarm extends SqlDbTable implements Cloneable
{
	//stałe statusu wpisu
	public static final int znhhWygenerowanyCyklicznie = 0;
	
	//sprawdzenie czy istnieje tabela baza PCM
	private static boolean locIsExistsTable = false;
	
	/**
	 * Composite key: these columns form the WHERE part of the update and are skipped as identity
	 * fields on insert.
	 */
	private String[] idFlds = new String[]{"HarmId", "Znaczenie"};
	
	/**
	 * Static because the static table check needs it as well as store.
	 */
	private static String tblName = "HarmHarm";
	
	public static boolean isExistsTable(){
		// Returns the cached result of the last sprawdzWersjeBazy call and does not query the
		// database itself.
		return locIsExistsTable;
	}
	
	// *************************************************************************
	// sprawdzenie czy istnieje tabela w bazie
	// *************************************************************************
	public static void sprawdzWersjeBazy(ISqlDbResource res, boolean aShouldRelease)
	{
		// Any Throwable, errors included, is printed and swallowed, so callers never see a failure
		// here, only an unchanged flag.
		try
		{
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, res, false);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The resource is released in finally when the caller asks, whether or not the check
			// failed; pass false to keep using it afterwards.
			if (aShouldRelease)
			{
				res.release();
			}
		}
	}
	// *************************************************************************
	// end sprawdzenie czy istnieje tabela w bazie
	// *************************************************************************
	
	public Pcm72HarmHarm()
	{
		super();
		// Builds the field map from an empty structure, so a new instance starts with all three
		// fields registered and flagged as changed.
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72HarmHarm(UdrStruct aStruct) {
		super();
		updateStructure(aStruct);
	}
	
	// *************************************************************************
	// HarmId
	// *************************************************************************
	
	public void setHarmId(Integer aValue)
	{
		setInteger("HarmId", aValue);
	}
	
	public Integer getHarmId()
	{
		return getInteger("HarmId");
	}
	// *************************************************************************
	// end HarmId
	// *************************************************************************
	
	
	// *************************************************************************
	// Znaczenie
	// *************************************************************************
	
	public void setZnaczenie(Integer aValue)
	{
		setInteger("Znaczenie", aValue);
	}
	
	public Integer getZnaczenie()
	{
		return getInteger("Znaczenie");
	}
	// *************************************************************************
	// end Znaczenie
	// *************************************************************************
	
	
	// *************************************************************************
	// PoprzHarmId
	// *************************************************************************
	
	public void setPoprzHarmId(Integer aValue)
	{
		setInteger("PoprzHarmId", aValue);
	}
	
	public Integer getPoprzHarmId()
	{
		return getInteger("PoprzHarmId");
	}
	// *************************************************************************
	// end PoprzHarmId
	// *************************************************************************
	
	private void updateStructure(UdrStruct aStruct){
		// Replaces any previous map, so no field from an earlier structure survives; the change
		// flag set at the end makes a new object count as unsaved.
		elements = new HashMap();
		putInteger("HarmId", aStruct);
		putInteger("Znaczenie", aStruct);
		putInteger("PoprzHarmId", aStruct);
		super.setChangeFlag();
	}
	
	public void store(boolean checkExisting, ISqlDbResource conn, boolean aShouldRelease) throws ESqlDbException {
		try
		{
			if ( checkExisting ){
				ArrayList params = prepareParams(true);
				String sSql = "select HarmId from " + tblName +
						" where HarmId = :dHarmId and Znaczenie = :dZnaczenie";
				boolean bExists = false;
		        // The null test short-circuits: with no HarmId the existence query is skipped and
		        // the row goes to the insert branch.
		        if ( (getHarmId() != null) && TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sSql, params, null, false) != null )
		                bExists = true;
				
				if ( bExists )
					TSqlDbNamedFactory.write(conn, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
				else
					TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			}
			else
				TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			
			// Reached only when the write returned normally; if it throws, the object stays
			// flagged as changed and the exception propagates after the finally block.
			clearChangeFlag();
		}
		finally
		{
			if (aShouldRelease)
			{
				conn.release();
			}
		}
	}
	
	@Override
    public Object clone()
	{
		// The no-arg constructor registers every field, then copyTo fills the new object's map
		// from this object's values.
		Pcm72HarmHarm srcStruct = new Pcm72HarmHarm();
        super.copyTo(srcStruct.elements);
        return srcStruct;
	}
}
