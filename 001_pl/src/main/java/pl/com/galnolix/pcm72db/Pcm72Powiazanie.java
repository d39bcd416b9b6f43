/*
 * Maps a row of the Powiazanie table, keyed by TowId, onto the inherited field map, with accessors
 * for TowId, OpakId, IleWOpak and Tandem. store updates the row whose TowId matches or otherwise
 * inserts one. No generated key is read back, so TowId keeps whatever value the caller set.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Powiazanie extends SqlDbTable implements Cloneable
{
	/**
	 * Static, so all instances share one key list and one table name.
	 */
	private static  String[] idFlds = {"TowId"};
	private static String tblName = "Powiazanie";
	public Pcm72Powiazanie ()
	{
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72Powiazanie(UdrStruct rStruct)
	{
		updateStructure(rStruct);
	}
	public void setTowId(Integer value)
	{
		setInteger("TowId", value);
	}
	public Integer getTowId()
	{
		return getInteger("TowId");
	}
	public void setOpakId(Integer value)
	{
		setInteger("OpakId", value);
	}
	public Integer getOpakId()
	{
		return getInteger("OpakId");
	}
	public void setIleWOpak(INumber value)
	{
		setDecimal("IleWOpak", value);
	}
	public INumber getIleWOpak()
	{
		return getDecimal("IleWOpak");
	}
	public void setTandem(int value)
	{
		setInteger("Tandem", value);
	}
	public int getTandem()
	{
		return getInteger("Tandem");
	}
	private void updateStructure(UdrStruct pUdr)
	{
		elements = new HashMap<>();
		putInteger("TowId", pUdr);
		putInteger("OpakId", pUdr);
		putDecimal("IleWOpak", pUdr);
		putInteger("Tandem", pUdr);
		super.setChangeFlag();
	}
	public void store(boolean pUpdate, ISqlDbResource pResource, boolean pReleaseResource) throws ESqlDbException
	{
		try
		{
			boolean r = false;
			if (pUpdate)
			{
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams(true);
				// Existence is decided by TowId alone, bound from the same list the update then
				// reuses.
				String tSql = "select TowId from " + tblName + " where TowId = :dTowId";
				// A null TowId skips the query, leaves r false and sends the record to the insert
				// branch.
				if (getTowId()!= null)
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
					// An empty id query means the result of write is ignored and no key is copied
					// back.
					TSqlDbNamedFactory.write(pResource, tSql, tParamList, "", false);
				}
			}
			else
			{
				String tSql = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams(false);
				TSqlDbNamedFactory.write(pResource, tSql, tParamList, "", false);
			}
			// Cleared only when the write above completes without throwing.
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
        Pcm72Powiazanie p = new Pcm72Powiazanie();
        // copyTo fills the new instance's own map from this record's fields.
        super.copyTo(p.elements);
        return p;
    }
}
