/*
 * Maps one row of the Parametr table onto the keyed field map inherited from SqlDbTable, with
 * typed getters and setters for ParId, Nazwa, TypPar, WartMin, WartMax and CentrParId. Both
 * constructors run updateStructure, which rebuilds that map from a UdrStruct and sets the change
 * flag. The static lookups find a row's ParId by CentrParId or by Nazwa. store writes the record
 * back, updating an existing row or inserting a new one and taking the key the database returns.
 * On each database method, pReleaseResource decides whether the passed resource is released when
 * the call ends.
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

public class Pcm72Parametr extends SqlDbTable implements Cloneable
{
	/**
	 * Key column list for the update and insert builders; the insert builder gets it as the fields
	 * to skip, and ParId is then set from the value write returns.
	 */
	private String[] idFlds = {"ParId"};
	private String tblName = "Parametr";
	public Pcm72Parametr ()
	{
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72Parametr(UdrStruct rStruct)
	{
		updateStructure(rStruct);
	}
	public void setParId(Integer value)
	{
		setInteger("ParId", value);
	}
	public Integer getParId()
	{
		return getInteger("ParId");
	}
	public void setNazwa(String value)
	{
		setString("Nazwa", value);
	}
	public String getNazwa()
	{
		return getString("Nazwa");
	}
	public void setTypPar(int value)
	{
		setInteger("TypPar", value);
	}
	public int getTypPar()
	{
		return getInteger("TypPar");
	}
	public void setWartMin(int value)
	{
		setInteger("WartMin", value);
	}
	public int getWartMin()
	{
		return getInteger("WartMin");
	}
	public void setWartMax(int value)
	{
		setInteger("WartMax", value);
	}
	public int getWartMax()
	{
		return getInteger("WartMax");
	}
	public void setCentrParId(int value)
	{
		setInteger("CentrParId", value);
	}
	public int getCentrParId()
	{
		return getInteger("CentrParId");
	}
	private void updateStructure(UdrStruct pUdr)
	{
		// A fresh map on every call, so no field from an earlier structure is left behind.
		elements = new HashMap<>();
		putInteger("ParId", pUdr);
		putString("Nazwa", pUdr);
		putInteger("TypPar", pUdr);
		putInteger("WartMin", pUdr);
		putInteger("WartMax", pUdr);
		putInteger("CentrParId", pUdr);
		// store clears this flag only after a write that completes without an exception.
		super.setChangeFlag();
	}
	/**
	 * Narrows a result row to one INTEGER column, ParId at index 0, so the lookups read only the
	 * key whatever select * returns.
	 */
	private static class TParUdrRowConverter implements UdrRowConverter
	{
		public UdrColumnMap convertColumnMap(UdrColumnMap pMap)
		{
			UdrColumnMap rMap = UdrFactory.createColumnMap();
			rMap.put("ParId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return rMap;
		}
		public Object[] convertRow(UdrColumnMap pMap, Object[] pOldRow) throws UdrException
		{
			Object[] rNewRow = new Object[1];
			// The incoming column map gives the position of ParId in the old row, and that value
			// is turned into an int key.
			rNewRow[0] = UdrFactory.getKeyIdAsInt(pOldRow[pMap.get("ParId").getColumnNumber()]);
			return rNewRow;
		}
	}
	/**
	 * Returns the ParId of a row whose CentrParId equals pCentrId. It returns null when no row
	 * matches, and also when an ESqlDbException or UdrException is caught, because neither is
	 * rethrown.
	 */
	public static Integer checkByCentrId(ISqlDbResource pResource, Integer pCentrId, boolean pReleaseResource)
	{
		Integer result = null;
		String tSql = "";
		ArrayList<ISqlDbStatementNamedParam> params;
		UdrStruct udrStruct;

		try
		{
			tSql = "select * from Parametr where CentrParId = :dCentrParId";
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrParId", pCentrId));
			udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource, tSql, params, new TParUdrRowConverter(), false);
			if (udrStruct != null)
			{
				result = udrStruct.getFieldIntegerValue("ParId");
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
			// Runs after a successful read and after a caught error alike, so with true the
			// resource is released on every path.
			if (pReleaseResource)
			{
				pResource.release();
			}
		}
		return result;
	}
	/**
	 * Same lookup and error handling as checkByCentrId, but matched on Nazwa.
	 */
	public static Integer checkByNazwa(ISqlDbResource pResource, String pNazwa, boolean pReleaseResource)
	{
		Integer result = null;
		String tSql = "";
		ArrayList<ISqlDbStatementNamedParam> params;
		UdrStruct udrStruct;

		try
		{
			tSql = "select * from Parametr where Nazwa = :dNazwa";
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNazwa", pNazwa));
			udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource, tSql, params, new TParUdrRowConverter(), false);
			if (udrStruct != null)
			{
				result = udrStruct.getFieldIntegerValue("ParId");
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
			if (pReleaseResource)
			{
				pResource.release();
			}
		}
		return result;
	}
	/**
	 * With pUpdate false it inserts unconditionally. With true it first checks for a row with this
	 * ParId and updates it, or inserts when none is found. ESqlDbException reaches the caller.
	 */
	public void store(boolean pUpdate, ISqlDbResource pResource, boolean pReleaseResource) throws ESqlDbException
	{
		try
		{
			int tResult = -1;
			boolean r = false;
			if (pUpdate)
			{
				// One list serves both the existence query and, when the row exists, the update
				// statement.
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams(true);
				String tSql = "select ParId from " + tblName + " where ParId = :dParId";
				// A null ParId skips the query, so r stays false and the record takes the insert
				// branch.
				if (getParId()!= null)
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
					// Passing getLastAddedIdSql makes write return the new key. For example, a
					// result of 57 becomes ParId 57, while -1 leaves ParId unchanged.
					tResult = TSqlDbNamedFactory.write(pResource, tSql, tParamList, pResource.getLastAddedIdSql(), false);
					if (tResult != -1)
					{
						setParId(tResult);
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
					setParId(tResult);
				}
			}
			// Reached only when every statement above succeeded, because an exception skips it.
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
        // The new instance starts from an empty structure, then copyTo fills its own map from this
        // object's fields.
        Pcm72Parametr pcm72parametr = new Pcm72Parametr();
        super.copyTo(pcm72parametr.elements);
        return pcm72parametr;
    }
}
