/*
 * Maps a row of the Polityka table onto the inherited field map, with accessors for PolId,
 * Zastosowanie, Nazwa, Aktywny and CentrPolId. checkByCentrId finds a row's PolId by CentrPolId.
 * store writes the record back, updating the row with the same PolId when it exists, or inserting
 * one and taking the key the database returns. Each database method releases the passed resource
 * at the end when asked to.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Polityka extends SqlDbTable implements Cloneable
{
	/**
	 * Key list for the update builder; the insert builder gets it as the fields to skip, and PolId
	 * is then set from the value write returns.
	 */
	private String[] idFlds = {"PolId"};
	private String tblName = "Polityka";
	public Pcm72Polityka ()
	{
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72Polityka(UdrStruct rStruct)
	{
		updateStructure(rStruct);
	}
	public void setPolId(Integer value)
	{
		setInteger("PolId", value);
	}
	public Integer getPolId()
	{
		return getInteger("PolId");
	}
	public void setZastosowanie(int value)
	{
		setInteger("Zastosowanie", value);
	}
	public int getZastosowanie()
	{
		return getInteger("Zastosowanie");
	}
	public void setNazwa(String value)
	{
		setString("Nazwa", value);
	}
	public String getNazwa()
	{
		return getString("Nazwa");
	}
	public void setAktywny(int value)
	{
		setInteger("Aktywny", value);
	}
	public int getAktywny()
	{
		return getInteger("Aktywny");
	}
	public void setCentrPolId(int value)
	{
		setInteger("CentrPolId", value);
	}
	public int getCentrPolId()
	{
		return getInteger("CentrPolId");
	}
	private void updateStructure(UdrStruct pUdr)
	{
		elements = new HashMap<>();
		putInteger("PolId", pUdr);
		putInteger("Zastosowanie", pUdr);
		putString("Nazwa", pUdr);
		putInteger("Aktywny", pUdr);
		putInteger("CentrPolId", pUdr);
		// The flag stays set until store completes a write.
		super.setChangeFlag();
	}
	/**
	 * Reduces a result row to one INTEGER column, PolId at index 0, which checkByCentrId then
	 * reads.
	 */
	private static class THarmUdrRowConverter implements UdrRowConverter
	{
		public UdrColumnMap convertColumnMap(UdrColumnMap pMap)
		{
			UdrColumnMap rMap = UdrFactory.createColumnMap();
			rMap.put("PolId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return rMap;
		}
		public Object[] convertRow(UdrColumnMap pMap, Object[] pOldRow) throws UdrException
		{
			Object[] rNewRow = new Object[1];
			// Finds PolId's position in the old row through the incoming map and converts that
			// value to an int key.
			rNewRow[0] = UdrFactory.getKeyIdAsInt(pOldRow[pMap.get("PolId").getColumnNumber()]);
			return rNewRow;
		}
	}
	/**
	 * Returns the PolId of a row whose CentrPolId equals pCentrId. It returns null when no row
	 * matches or when an ESqlDbException or UdrException is caught, since neither is rethrown.
	 */
	public static Integer checkByCentrId(ISqlDbResource pResource, Integer pCentrId, boolean pReleaseResource)
	{
		Integer result = null;
		String tSql = "";
		ArrayList<ISqlDbStatementNamedParam> params;
		UdrStruct udrStruct;

		try
		{
			tSql = "select * from Polityka where CentrPolId = :dCentrPolId";
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrPolId", pCentrId));
			udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource, tSql, params, new THarmUdrRowConverter(), false);
			if (udrStruct != null)
			{
				result = udrStruct.getFieldIntegerValue("PolId");
			}
		}
		catch (ESqlDbException e)
		{
		}
		catch (UdrException e)
		{
		}
		finally
		{
			// In finally, so with true the resource is released after both success and a caught
			// error.
			if (pReleaseResource)
			{
				pResource.release();
			}
		}
		return result;
	}
	/**
	 * pUpdate false always inserts. pUpdate true updates the row with this PolId when one exists
	 * and otherwise inserts. ESqlDbException propagates, and the resource is still released when
	 * requested.
	 */
	public void store(boolean pUpdate, ISqlDbResource pResource, boolean pReleaseResource) throws ESqlDbException
	{
		try
		{
			int tResult = -1;
			boolean r = false;
			if (pUpdate)
			{
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams(true);
				String tSql = "select PolId from " + tblName + " where PolId = :dPolId";
				// With a null PolId the existence query is skipped and the insert branch is taken.
				if (getPolId()!= null)
				{
					if (TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource, tSql, tParamList, null, false) != null)
						r= true;
				}
				if (r)
				{
					tSql = prepareUpdateSql(true, tblName, idFlds, new String[] {});
					TSqlDbNamedFactory.write(pResource, tSql, tParamList, "", false);
				}
				else
				{
					tSql = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
					tParamList = prepareParams(false);
					// getLastAddedIdSql makes write return the generated key; any result other
					// than -1 becomes PolId.
					tResult = TSqlDbNamedFactory.write(pResource, tSql, tParamList, pResource.getLastAddedIdSql(), false);
					if (tResult != -1)
					{
						setPolId(tResult);
					}
				}
			}
			else
			{
				String tSql = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams(false);
				tResult = TSqlDbNamedFactory.write(pResource, tSql, tParamList, pResource.getLastAddedIdSql(), false);
				if (tResult != -1)
				{
					setPolId(tResult);
				}
			}
			// Only reached when the writes above did not throw, so the flag survives a failed
			// store.
			clearChangeFlag();
		}
		finally
		{
			if (pReleaseResource)
			{
				pResource.release();
			}
		}
	}
    @Override
    public Object clone()
    {
        // A new instance built from an empty structure, whose map copyTo then fills from this
        // record.
        Pcm72Polityka pcm72harm = new Pcm72Polityka();
        super.copyTo(pcm72harm.elements);
        return pcm72harm;
    }
}
