/*
 * Maps one row of the JM table, keyed by JMId, with a name, a precision and a CentrJMId column.
 * Three static lookups return just a JMId (by CentrJMId, by name, or the lowest id), and wczytajJm
 * loads a whole row; all of them read through TJMUdrRowConverter. These lookups catch
 * ESqlDbException, and the three id lookups also catch UdrException, then answer as they would for
 * a missing row. store inserts or updates the object and, after an insert, copies a generated key
 * into JMId when none was set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72JM extends SqlDbTable implements Cloneable
{
	/**
	 * Single key column: the WHERE column of the update and left out of the insert.
	 */
	private String[] idFlds = new String[]{"JMId"};
		
	private String tblName = "JM";
	
	public Pcm72JM()
	{
		super();
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72JM(UdrStruct aStruct) {
		super();
		updateStructure(aStruct);
	}
	
	// *************************************************************************
	// JMId
	// *************************************************************************
	
	public void setJMId(Integer aValue)
	{
		setInteger("JMId", aValue);
	}
	
	public Integer getJMId()
	{
		return getInteger("JMId");
	}
	// *************************************************************************
	// end JMId
	// *************************************************************************
	
	// *************************************************************************
	// Nazwa JM
	// *************************************************************************
	
	public void setNazwa(String aValue)
	{
		setString("Nazwa", aValue);
	}
	
	public String getNazwa()
	{
		return getString("Nazwa");
	}
	// *************************************************************************
	// end Nazwa JM
	// *************************************************************************
	
	// *************************************************************************
	// Precyzja
	// *************************************************************************
	
	public void setPrecyzja(int aValue)
	{
		setInteger("Precyzja", aValue);
	}
	
	public int getPrecyzja()
	{
		// Unboxes the stored Integer, so a null Precyzja throws NullPointerException; getCentrJMId
		// behaves the same way.
		return getInteger("Precyzja");
	}
	// *************************************************************************
	// end Precyzja
	// *************************************************************************
	
	// *************************************************************************
	// CentrJMId
	// *************************************************************************
	
	public void setCentrJMId(int aValue)
	{
		setInteger("CentrJMId", aValue);
	}
	
	public int getCentrJMId()
	{
		return getInteger("CentrJMId");
	}
	// *************************************************************************
	// end CentrJMId
	// *************************************************************************
	
	private void updateStructure(UdrStruct aStruct){
		// Rebuilds the map with the four columns taken from aStruct and flags the object as
		// changed.
		elements = new HashMap();
		putInteger("JMId", aStruct);
		putString("Nazwa", aStruct);
		putInteger("Precyzja", aStruct);
		putInteger("CentrJMId", aStruct);
		
		super.setChangeFlag();
	}
	
	public static Integer checkByCentrId(ISqlDbResource aRes, Integer aCentrId, boolean aShouldRelease) { 
		// Stays null when no row matches or when either caught exception occurs, so callers cannot
		// tell the two apart.
		Integer jmID = null;
		try{
			
			// The converter narrows select * to three fields: JMid, Nazwa and Precyzja.
			String sql = "select * from JM where CentrJMId = :dCentrJMId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrJMId", aCentrId));
			UdrStruct jm = TSqlDbNamedFactory.readStructOrNullWithRowConv(aRes, sql, params, new TJMUdrRowConverter(), false);
			
			
			if (jm != null){
				jmID = jm.getFieldIntegerValue("JmId");
			}
		}
		catch(ESqlDbException e){
			
		}
		catch(UdrException e){
			
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
			return jmID;
	}
	
	public static Integer checkByName(ISqlDbResource aRes, String aNazwa, boolean aShouldRelease) { 
		// Exact match on Nazwa, with the same null result on a miss or a caught error as
		// checkByCentrId.
		Integer jmID = null;
		try{
			
			String sql = "select * from JM where Nazwa = :dNazwa";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNazwa", aNazwa));
			UdrStruct jm = TSqlDbNamedFactory.readStructOrNullWithRowConv(aRes, sql, params, new TJMUdrRowConverter(), false);
			
			if (jm != null){
				jmID = jm.getFieldIntegerValue("JmId");
			}
		}
		catch(ESqlDbException e){
			
		}
		catch(UdrException e){
			
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
			return jmID;
	}
	
	public static Integer wczytajPierwszaJM(ISqlDbResource aRes, boolean aShouldRelease)
	{
		Integer jmID = null;
		try{
			
			// There is no filter, so the ordering alone decides which row is read: the one with
			// the smallest JMId comes first.
			String sql = "select * from JM order by JMId";
			
			// The list stays empty because the query has no placeholders.
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			UdrStruct jm = TSqlDbNamedFactory.readStructOrNullWithRowConv(aRes, sql, params, new TJMUdrRowConverter(), false);
			
			if (jm != null){
				jmID = jm.getFieldIntegerValue("JmId");
			}
		}
		catch(ESqlDbException e){
			
		}
		catch(UdrException e){
			
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
			return jmID;
	}
	
	public static Pcm72JM wczytajJm(ISqlDbResource aRes, int aJmId, boolean aShouldRelease)
	{
		// Starts from a blank object, so a missing row or a caught ESqlDbException returns an
		// empty Pcm72JM, never null.
		Pcm72JM jm = new Pcm72JM();
		try
		{
			String sql = "select * from JM where JmId = :dJmId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dJmId", aJmId));
			UdrStruct jmNamed = TSqlDbNamedFactory.readStructOrNullWithRowConv(aRes, sql, params, new TJMUdrRowConverter(), false);
			
			if (jmNamed != null)
				jm = new Pcm72JM(jmNamed);
		}
		catch(ESqlDbException e)
		{
			
		}
		finally
		{
			if(aShouldRelease)
			{
				aRes.release();
			}
		}
		
		return jm;
	}
	
	public void store(boolean checkExisting, ISqlDbResource conn, boolean aShouldRelease) throws ESqlDbException {
		try
		{
			int p = -1;
			if ( checkExisting ){
				// The same parameters serve the existence query and, if the row exists, the
				// update.
				ArrayList params = prepareParams(true);
				String sSql = "select JMId from " + tblName +
						" where JMId = :dJMId";
				boolean bExists = false;
		        // With no JMId the existence query is skipped and the object is inserted.
		        if ( (getJMId() != null) && TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sSql, params, null, false) != null )
		                bExists = true;
				
				if ( bExists )
					TSqlDbNamedFactory.write(conn, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
				else{
					// A generated key fills JMId only when the caller left it null; p stays -1
					// when no key comes back.
					p = TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), conn.getLastAddedIdSql(), false);
					if (p != -1 && getJMId() == null)
		            	this.setJMId(p);
				}
			}
			else{
	            // Without checkExisting the insert path is always taken, even if JMId is set.
	            p = TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), conn.getLastAddedIdSql(), false);
	            if (p != -1 && getJMId() == null)
	            	this.setJMId(p);
			}
			// Cleared only after a write that returned normally; the finally block still releases
			// on failure.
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
		// Copies this object's field map into a freshly registered instance.
		Pcm72JM srcStruct = new Pcm72JM();
        super.copyTo(srcStruct.elements);
        return srcStruct;
	}
	
	/**
	 * Produces three logical columns, JMid, Nazwa and Precyzja, at positions 0 to 2; CentrJMId is
	 * not among them.
	 */
	private static class TJMUdrRowConverter implements UdrRowConverter
	{
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap)
		{
			UdrColumnMap columnMap = UdrFactory.createColumnMap();

			columnMap.put("JMid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columnMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			columnMap.put("Precyzja", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			
			return columnMap;
		}

		public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRowValues) throws UdrException
		{
			// The size 3 matches the three positions declared in convertColumnMap.
			Object[] convRowValues = new Object[3];
					
			convRowValues[0] = UdrFactory.getKeyIdAsInt(aRowValues[aColumnMap.get("JMid").getColumnNumber()]);
			// Nazwa and Precyzja pass through as the driver returned them; only the key goes
			// through getKeyIdAsInt.
			convRowValues[1] = aRowValues[aColumnMap.get("Nazwa").getColumnNumber()];
			convRowValues[2] = aRowValues[aColumnMap.get("Precyzja").getColumnNumber()];

			return convRowValues;
		}

	}
	
}
