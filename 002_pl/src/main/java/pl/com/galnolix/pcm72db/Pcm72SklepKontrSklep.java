/*
 * Maps one row of the SklepKontrSklep table, keyed by the pair SklepId and SklepKontrId, onto the
 * named field map kept by SqlDbTable. Static methods check whether the table exists, read one row
 * by its key pair and delete one row by its key pair, while instance getters and setters work on
 * single named fields and store writes the whole row back. Every database method takes an openSrv
 * flag and, when it is true, releases pdb in a finally block whether the call succeeded or threw.
 * isExistsTable reports false until sprawdzWersjeBazy has run a successful check.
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

public class Pcm72SklepKontrSklep extends SqlDbTable
{
	/**
	 * Shared by all instances and set only by sprawdzWersjeBazy; if the check throws, it keeps its
	 * previous value.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * Composite key columns, handed to the update and insert SQL builders in store.
	 */
	private static String idFlds[] = { "SklepId", "SklepKontrId" };
	private static String tblName = "SklepKontrSklep";
	
	public static boolean isExistsTable()
	{
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource pdb, boolean openSrv)
	{
		try
		{
			// Any failure is printed and swallowed rather than rethrown, so the method itself
			// never fails.
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, pdb, false);
		}
		catch (Throwable T)
		{
			T.printStackTrace();
		}
		finally
		{
			if (openSrv)
			{
				pdb.release();
			}
		}
	}
	
	public static Pcm72SklepKontrSklep wczytaj(ISqlDbResource pdb, int pSklepId,
		int pSklepKontrId, boolean openSrv) throws Exception
	{
		try
		{
			Pcm72SklepKontrSklep row = null;
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			String sql = "select * from SklepKontrSklep where SklepId = :dSklepId and " + 
				"SklepKontrId = :dSklepKontrId";
			params.add(TSqlDbNamedFactory.createParam("dSklepId", pSklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", pSklepKontrId));
			// Yields null when no row matches the key pair, in which case wczytaj returns null
			// instead of throwing.
			UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(pdb, sql, params, null, false);
			if (rec != null)
			{
				row = new Pcm72SklepKontrSklep(rec);
			}
			return row;
		}
		catch (Throwable T)
		{
			// Every Throwable, including Errors, is rewrapped as a plain Exception that keeps the
			// original message and cause.
			throw new Exception(T.getMessage(), T);
		}
		finally
		{
			if (openSrv)
				pdb.release();
		}
	}
	
	public static void usun(ISqlDbResource pdb, int pSklepId, int pSklepKontrId,
		boolean openSrv) throws Exception
	{
		try
		{
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			// Both key parts must match, so only the row for that exact pair is targeted.
			String sql = "delete from SklepKontrSklep where SklepId = :dSklepId and " + 
				"SklepKontrId = :dSklepKontrId";
			params.add(TSqlDbNamedFactory.createParam("dSklepId", pSklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", pSklepKontrId));
			TSqlDbNamedFactory.write(pdb, sql, params, "", false);
		}
		catch (Throwable T)
		{
			throw new Exception(T.getMessage(), T);
		}
		finally
		{
			if (openSrv)
				pdb.release();
		}
	}
	
	public UdrStruct asUdr()
	{
		return super.toUdr(false);
	}
	
	public Pcm72SklepKontrSklep()
	{
		// Starting from an empty struct still registers every column, each taking whatever value
		// the put helpers read from an empty record.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepKontrSklep(UdrStruct rec)
	{
		updateStructure(rec);
	}
	
	public void setSklepId(Integer value)
	{
		setInteger("SklepId", value);
	}
	
	public Integer getSklepId()
	{
		return getInteger("SklepId");
	}
	
	public void setSklepKontrId(Integer value)
	{
		setInteger("SklepKontrId", value);
	}
	
	public Integer getSklepKontrId()
	{
		return getInteger("SklepKontrId");
	}
	
	public void setSklepMagId(Integer value)
	{
		setInteger("SklepMagId", value);
	}
	
	public Integer getSklepMagId()
	{
		return getInteger("SklepMagId");
	}
	
	public void setNrSklepu(Integer value)
	{
		setInteger("NrSklepu", value);
	}
	
	public Integer getNrSklepu()
	{
		return getInteger("NrSklepu");
	}
	
	public void setNrSeryjny(String value)
	{
		setString("NrSeryjny", value);
	}
	
	public String getNrSeryjny()
	{
		return getString("NrSeryjny");
	}
	
	public void setRola(Integer value)
	{
		setInteger("Rola", value);
	}
	
	public Integer getRola()
	{
		return getInteger("Rola");
	}
	
	public IDateTime getPotwEksport()
	{
		return getDateTime("PotwEksport");
	}
	
	public void setPotwEksport(IDateTime value)
	{
		setDateTime("PotwEksport", value);
	}
	
	public void setPelnyImport(Integer value)
	{
		setInteger("PelnyImport", value);
	}
	
	public Integer getPelnyImport()
	{
		return getInteger("PelnyImport");
	}
	
	public IDateTime getOstImport()
	{
		return getDateTime("OstImport");
	}
	
	public void setOstImport(IDateTime value)
	{
		setDateTime("OstImport", value);
	}
	
	public IDateTime getWymImport()
	{
		return getDateTime("WymImport");
	}
	
	public void setWymImport(IDateTime value)
	{
		setDateTime("WymImport", value);
	}
	
	public IDateTime getOstEksport()
	{
		return getDateTime("OstEksport");
	}
	
	public void setOstEksport(IDateTime value)
	{
		setDateTime("OstEksport", value);
	}
	
	public IDateTime getDataBO()
	{
		return getDate("DataBO");
	}
	
	public void setDataBO(IDateTime value)
	{
		setDate("DataBO", value);
	}
	
	public Integer getKolejnyWDniuBO()
	{
		return getInteger("KolejnyWDniuBO");
	}
	
	public void setKolejnyWDniuBO(Integer value)
	{
		setInteger("KolejnyWDniuBO", value);
	}
	
	public void setKodKraju(String value)
	{
		setString("KodKraju", value);
	}
	
	public String getKodKraju()
	{
		return getString("KodKraju");
	}
	
	public IDateTime getOkrZamkniety()
	{
		return getDate("OkrZamkniety");
	}
	
	public void setOkrZamkniety(IDateTime value)
	{
		setDate("OkrZamkniety", value);
	}
	
	/**
	 * Replaces the whole field map, registering all fifteen columns with their types and values
	 * from rec. DataBO and OkrZamkniety are registered as date-only fields, matching getDate and
	 * setDate in their accessors. The change flag is set at the end, so a freshly built or loaded
	 * row counts as modified until store succeeds.
	 */
	private void updateStructure(UdrStruct rec)
	{
		elements = new HashMap<>();
		putInteger("SklepId", rec);
		putInteger("SklepKontrId", rec);
		putInteger("SklepMagId", rec);
		putInteger("NrSklepu", rec);
		putString("NrSeryjny", rec);
		putInteger("Rola", rec);
		putInteger("PelnyImport", rec);
		putDateTime("PotwEksport", rec);
		putDateTime("OstImport", rec);
		putDateTime("WymImport", rec);
		putDateTime("OstEksport", rec);
		putDate("DataBO", rec, true);
		putInteger("KolejnyWDniuBO", rec);
		putString("KodKraju", rec);
		putDate("OkrZamkniety", rec, true);
		super.setChangeFlag();
	}
	
	public void store(boolean updateIfExists, ISqlDbResource pdb, boolean openSrv)
		throws ESqlDbException
	{
		try
		{
			// With updateIfExists, the key pair is probed first and the row is updated if found or
			// inserted if not; without it the row is inserted directly with no probe.
			if (updateIfExists)
			{
				// The same parameter list from prepareParams(true) serves both the probe and the
				// update; the insert branch rebuilds it with prepareParams(false).
				ArrayList params = prepareParams(true);
				String sql = "select SklepId from " + tblName + " where SklepId = " + 
					":dSklepId and SklepKontrId = :dSklepKontrId";
				boolean locRecExists = false;
				UdrStruct pRec = TSqlDbNamedFactory
					.readStructOrNullWithRowConv(pdb, sql, params, null, false);
				locRecExists = pRec != null;
				
				if (locRecExists)
				{
					sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(pdb, sql, params, "", false);
				}
				else
				{
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					params = prepareParams(false);
					TSqlDbNamedFactory.write(pdb, sql, params, "", false);
				}
			}
			else
			{
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(pdb, sql, params, "", false);
			}
			// Reached only when the write did not throw; since there is no catch here, an
			// ESqlDbException reaches the caller unwrapped and the change flag stays set.
			clearChangeFlag();
		}
		finally
		{
			if (openSrv)
				pdb.release();
		}
	}
	
	@Override
	public Object clone()
	{
		// Builds an empty row first so its map exists, then has the base class copy this row's
		// fields into it.
		Pcm72SklepKontrSklep r = new Pcm72SklepKontrSklep();
		super.copyTo(r.elements);
		return r;
	}
}
