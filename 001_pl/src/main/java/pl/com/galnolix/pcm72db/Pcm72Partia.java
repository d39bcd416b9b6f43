/*
 * Maps a row of the Partia table, keyed by the pair DokId and Kolejnosc, onto the inherited field
 * map, with accessors for integer, decimal, text and date columns. Its own prepareParams builds
 * the named parameters, and store binds that same list of eight to hand-written SQL. store rejects
 * a record without a positive DokId, then updates or inserts the row and clears the change flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Partia  extends SqlDbTable  implements Cloneable
{
	public Pcm72Partia()
	{
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72Partia(UdrStruct rStruct)
	{
		updateStructure(rStruct);
	}
	public void setDokId(int value)
	{
		setInteger("DokId", value);
	}
	public int getDokId()
	{
		return getInteger("DokId");
	}
	public void setKolejnosc(int value)
	{
		setInteger("Kolejnosc", value);
	}
	public int getKolejnosc()
	{
		return getInteger("Kolejnosc");
	}
	public void setTypPartii(int value)
	{
		setInteger("TypPartii", value);
	}
	public int getTypPartii()
	{
		return getInteger("TypPartii");
	}
	public void setTowId(int value)
	{
		setInteger("TowId", value);
	}
	public int getTowId()
	{
		return getInteger("TowId");
	}
	public void setPozostalo(INumber value)
	{
		setDecimal("Pozostalo", value);
	}
	public INumber getPozostalo()
	{
		return getDecimal("Pozostalo");
	}
	public void setCecha1(String value)
	{
		setString("Cecha1", value);
	}
	public String getCecha1()
	{
		return getString("Cecha1");
	}
	public void setCecha2(String value)
	{
		setString("Cecha2", value);
	}
	public String getCecha2()
	{
		return getString("Cecha2");
	}
	public void setDataWazn(IDateTime value)
	{
		setDate("DataWazn", value);
	}
	public IDateTime getDataWazn()
	{
		return getDate("DataWazn");
	}
	/**
	 * Each call replaces the field map and registers the eight fields by type from pUdr.
	 */
	private void updateStructure(UdrStruct pUdr)
	{
		elements = new HashMap<>();
		putInteger("DokId", pUdr);
		putInteger("Kolejnosc", pUdr);
		putInteger("TypPartii", pUdr);
		putInteger("TowId", pUdr);
		putDecimal("Pozostalo", pUdr);
		putString("Cecha1", pUdr);
		putString("Cecha2", pUdr);
		putDate("DataWazn", pUdr);
	}
	/**
	 * Each name is its column with a d prefix, matching the placeholders in store. All eight are
	 * added on every call, although the existence query names only dDokId and dKolejnosc.
	 */
	private ArrayList<ISqlDbStatementNamedParam> prepareParams()
	{
		ArrayList<ISqlDbStatementNamedParam> params;

		params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dDokId", getDokId()));
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", getKolejnosc()));
		params.add(TSqlDbNamedFactory.createParam("dTypPartii", getTypPartii()));
		params.add(TSqlDbNamedFactory.createParam("dTowId", getTowId()));
		params.add(TSqlDbNamedFactory.createParam("dPozostalo", getPozostalo()));
		params.add(TSqlDbNamedFactory.createParam("dCecha1", getCecha1()));
		params.add(TSqlDbNamedFactory.createParam("dCecha2", getCecha2()));
		params.add(TSqlDbNamedFactory.createParam("dDataWazn", getDataWazn()));
		return params;
	}
	/**
	 * A DokId of zero or less throws before the try block. On that path the resource is not
	 * released, even when pReleaseResource is true.
	 */
	public void store(boolean pUpdate, ISqlDbResource pResource, boolean pReleaseResource, IEventJournal pLogger) throws ESqlDbException
	{
		if (getDokId() <= 0)
		{
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		}
		try
		{
			if (pUpdate)
			{
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams();
				boolean r = false;
				// A row counts as existing when both DokId and Kolejnosc match; the other columns
				// play no part in the check.
				String tSql = "select DokId from Partia where DokId = :dDokId and Kolejnosc = :dKolejnosc";
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource, tSql, tParamList, null, false) != null)
					r= true;
				if (r)
				{
					// The key pair appears only in the where clause, so an update cannot move a
					// row to another DokId or Kolejnosc.
					tSql = "update Partia set TypPartii = :dTypPartii, TowId = :dTowId, Pozostalo = :dPozostalo, Cecha1 = :dCecha1, Cecha2 = :dCecha2, DataWazn = :dDataWazn where DokId = :dDokId and Kolejnosc = :dKolejnosc";
					TSqlDbNamedFactory.write(pResource, tSql, tParamList, "", false);
				}
				else
				{
					// When no row matches the pair, an update request falls back to inserting all
					// eight columns, including the given key.
					tSql = "insert into Partia (DokId, Kolejnosc, TypPartii, TowId, Pozostalo, Cecha1, Cecha2, DataWazn) values (:dDokId, :dKolejnosc, :dTypPartii, :dTowId, :dPozostalo, :dCecha1, :dCecha2, :dDataWazn)";
					TSqlDbNamedFactory.write(pResource, tSql, tParamList, "", false);
				}
			}
			else
			{
				String tSql = "insert into Partia (DokId, Kolejnosc, TypPartii, TowId, Pozostalo, Cecha1, Cecha2, DataWazn) values (:dDokId, :dKolejnosc, :dTypPartii, :dTowId, :dPozostalo, :dCecha1, :dCecha2, :dDataWazn)";
				ArrayList<ISqlDbStatementNamedParam> tParamList = prepareParams();
				TSqlDbNamedFactory.write(pResource, tSql, tParamList, "", false);
			}
			// Skipped whenever a write throws, so a failed store leaves the change flag as it was.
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
        // The fresh instance's map is filled by copyTo from this object's fields.
        Pcm72Partia pcm72partia = new Pcm72Partia();
        super.copyTo(pcm72partia.elements);
        return pcm72partia;
    }
}
