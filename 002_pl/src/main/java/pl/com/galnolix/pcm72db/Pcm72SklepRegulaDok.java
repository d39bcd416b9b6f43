/*
 * Maps rows of SklepRegulaDok onto the SqlDbTable field map when the table's set of columns
 * varies. sprawdzWersjeBazy reads the column list and sets static flags for the optional columns
 * Kolejnosc, TypReguly, Opcja, Opcja2, KontoId, SklepKontoId, Wartosc2 and Wartosc3. These flags
 * decide which columns updateStructure puts in the map, whether the setters write at all, and what
 * the getters return. They also decide whether Kolejnosc joins the key used by usun and store. The
 * flags are static and start false, so sprawdzWersjeBazy has to run before records are built or
 * stored; otherwise every optional column is ignored. Records built earlier keep their narrower
 * map.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * 
 *  klasa odzwierciedlajaca tabele regul dokumentow w bazie
 */

public class Pcm72SklepRegulaDok extends SqlDbTable implements Cloneable
{	
	/**
	 * Table-existence flag, shared by all instances and set in sprawdzWersjeBazy.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * Set when the column list contains "kolejnosc"; this also widens idFlds to four columns.
	 */
	private static boolean locIsFieldKolejnosc = false;
	private static boolean locIsFieldTypReguly = false;
	private static boolean locIsFieldOpcja = false;
	private static boolean locIsFieldKontoId = false;
	private static boolean locIsFieldSklepKontoId = false;
	
	/**
	 * Further optional-column flags, each set only when its lower-case column name appears in the
	 * column list.
	 */
	private static boolean locIsFieldOpcja2 = false;
	private static boolean locIsFieldWartosc2 = false;
	private static boolean locIsFieldWartosc3 = false;
	
	/**
	 * Static because sprawdzWersjeBazy replaces it for all instances: with Kolejnosc present it
	 * becomes SklepId, SklepDokId, SklepRegulaId, Kolejnosc.
	 */
	private static String[] idFlds = { "SklepId", "SklepDokId", "SklepRegulaId"};
	
	private String[] getdateFlds = {};
	
	private String tblName = "SklepRegulaDok";
	
	//--------------------------------------------------
	public static boolean isExistsTable()
	{ 
		return locIsExistsTable;
	}
	
	//--------------------------------------------------
	public static boolean isHasFieldKolejnosc()
	{ 
		return locIsFieldKolejnosc;
	}

	
	//--------------------------------------------------
	public static void sprawdzWersjeBazy(ISqlDbResource connRes, boolean releaseConnRes)
	{
		try
		{
			// Passes false so the connection stays open for the column read that follows.
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegulaDok", connRes, false);
			HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(connRes, "SklepRegulaDok", false);
			// The names are matched exactly in lower case, so this relies on
			// readColumnListForTable returning lower-case names.
			if (columns.contains("kolejnosc"))		
			{
				locIsFieldKolejnosc = true;
				// The key array is replaced by a new one, not extended.
				idFlds = new String[ 4 ];
				idFlds[0] = "SklepId";
				idFlds[1] = "SklepDokId";
				idFlds[2] = "SklepRegulaId";
				idFlds[3] = "Kolejnosc";
			}
			// The flags are only ever set to true, so a second call against a narrower table
			// leaves earlier true values in place.
			if (columns.contains("typreguly"))		locIsFieldTypReguly 	= true;
			if (columns.contains("opcja")) 			locIsFieldOpcja 		= true;
			if (columns.contains("kontoid")) 		locIsFieldKontoId		= true;
			if (columns.contains("sklepkontoid")) 	locIsFieldSklepKontoId  = true;
			
			if (columns.contains("opcja2")) 		locIsFieldOpcja2 		= true;
			if (columns.contains("wartosc2")) 		locIsFieldWartosc2 		= true;
			if (columns.contains("wartosc3")) 		locIsFieldWartosc3 		= true;
		}
		catch (ESqlDbException ex)
		{
			// Errors are only printed and the method returns normally. Flags set before the
			// failure stay true, and the remaining flags keep their previous values.
			ex.printStackTrace();
		}
		finally
		{
			// Releases the connection after success or failure when the flag is true.
			if (releaseConnRes == true) connRes.release();
		}
	}
	
	
	//--------------------------------------------------
	public static void usunWszystkieDlaDok(ISqlDbResource connRes, int sklepId, int sklepDokId, boolean releaseConnRes) throws ESqlDbException
	{
		// Removes every rule row of one document, whatever its Kolejnosc.
		String sql = "delete from SklepRegulaDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId"; 
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
		TSqlDbNamedFactory.write(connRes, sql, params, "", releaseConnRes);
	}
	
	//--------------------------------------------------
	public static void usun(ISqlDbResource connRes, int sklepId, int sklepDokId, int sklepRegulaId, int kolejnosc, boolean releaseConnRes) throws ESqlDbException
	{	
		String sql = "delete from SklepRegulaDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId = :dSklepRegulaId";
		// Without the Kolejnosc column, every row with these three ids matches the delete.
		if(locIsFieldKolejnosc)
			sql = sql + " and Kolejnosc = :dKolejnosc";		
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();		
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
		params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", sklepRegulaId));
		// The parameter is added in both cases; only the extended SQL refers to it.
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
					
		TSqlDbNamedFactory.write(connRes, sql, params, "", releaseConnRes);		
	}
	
	//--------------------------------------------------
	public static ArrayList<Pcm72SklepRegulaDok> wczytajDlaDok(ISqlDbResource connRes, int sklepId, int sklepDokId, boolean releaseConnRes) throws Exception
	{
		ArrayList<Pcm72SklepRegulaDok> dokList = new ArrayList<Pcm72SklepRegulaDok>();
		
		try
		{			
			String sql = "select * from SklepRegulaDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId"; 
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
			// Passes false so the finally block below is the one place that releases the
			// connection.
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(connRes, sql, params, null, false);
			
			// Each row goes through the constructor, so the shape of its map follows the flags at
			// the time it is loaded.
			while(iter.next())
				dokList.add(new Pcm72SklepRegulaDok(iter.getCurrentValue()));
			
			iter.close();						
		}
		catch (Throwable ex)
		{
			// Any Throwable is rewrapped with the method name in front and the cause kept; a
			// message "x" becomes "[Pcm72SklepRegulaDok.wczytajDlaDok] x".
			throw new Exception("[Pcm72SklepRegulaDok.wczytajDlaDok] " + ex.getMessage(), ex);
		}
		finally
		{
			if (releaseConnRes == true) connRes.release();
		}
		
		// Returns an empty list when no row matches.
		return dokList;
	}
	
	//--------------------------------------------------
	public Pcm72SklepRegulaDok()
	{
		updateStructure(new TBasicUdrStruct());
	}
	
	//--------------------------------------------------
	public Pcm72SklepRegulaDok(UdrStruct source)
	{
		updateStructure(source); 
	}

	//----------------------------------------
	public void setSklepId(Integer value) { setInteger("SklepId", value); }
	public Integer getSklepId() { return getInteger("SklepId"); }
	
	//----------------------------------------
	public void setSklepDokId(Integer value) { setInteger("SklepDokId", value); }
	public Integer getSklepDokId() { return getInteger("SklepDokId"); }
	
	//----------------------------------------
	public void setSklepRegulaId(Integer value) { setInteger("SklepRegulaId", value); }
	public Integer getSklepRegulaId() { return getInteger("SklepRegulaId"); }
	
	//----------------------------------------
	public void setKolejnosc(Integer value) { if(locIsFieldKolejnosc) setInteger("Kolejnosc", value); }
	public Integer getKolejnosc()
	{ 
		if (locIsFieldKolejnosc == false) return 0;
		return getInteger("Kolejnosc"); 
	}
	
	//----------------------------------------
	public void setCentrRegulaId(Integer value) { setInteger("CentrRegulaId", value); }
	public Integer getCentrRegulaId() { return getInteger("CentrRegulaId"); }
	
	//----------------------------------------
	public void setWartosc(INumber value) { setDecimal("Wartosc", value); }
	public INumber getWartosc() { return getDecimal("Wartosc"); }
	
	//----------------------------------------
	public void setWartosc2(INumber value) { if(locIsFieldWartosc2) setDecimal("Wartosc2", value); }
	public INumber getWartosc2()
	{
		if(locIsFieldWartosc2 == false) return null;
		return getDecimal("Wartosc2");
	}
	
	//----------------------------------------
	public void setWartosc3(INumber value) { if(locIsFieldWartosc3) setDecimal("Wartosc3", value); }
	public INumber getWartosc3()
	{
		if(locIsFieldWartosc3 == false) return null;
		return getDecimal("Wartosc3");
	}
	
	//----------------------------------------
	public void setTekst(String value) { setString("Tekst", value); }
	public String getTekst() { return getString("Tekst"); }
	
	//----------------------------------------
	public void setTypReguly(Integer value) { if (locIsFieldTypReguly) setInteger("TypReguly", value); }
	public Integer getTypReguly()
	{
		if(locIsFieldTypReguly == false) return null;
		return getInteger("TypReguly");
	}
	
	//----------------------------------------
	public void setOpcja(Integer value) { if (locIsFieldOpcja) setInteger("Opcja", value); }
	public Integer getOpcja()
	{
		if(locIsFieldOpcja == false) return null;
		return getInteger("Opcja");
	}
	
	//----------------------------------------
	public void setOpcja2(Integer value) { if (locIsFieldOpcja2) setInteger("Opcja2", value); }
	public Integer getOpcja2()
	{
		if(locIsFieldOpcja2 == false) return null;
		return getInteger("Opcja2");
	}
	
	//----------------------------------------
	public void setKontoId(Integer value) { if (locIsFieldKontoId) setInteger("KontoId", value); }
	public Integer getKontoId()
	{
		if(locIsFieldKontoId == false) return null;
		return getInteger("KontoId");
	}
	
	//----------------------------------------
	public void setSklepKontoId(Integer value) { if (locIsFieldSklepKontoId) setInteger("SklepKontoId", value); }
	public Integer getSklepKontoId()
	{
		if(locIsFieldSklepKontoId == false) return null;
		return getInteger("SklepKontoId");
	}
	
	//--------------------------------------------------
	private void updateStructure(UdrStruct source)
	{
		elements = new HashMap<>();
		
		putInteger("SklepId", source);
		putInteger("SklepDokId", source);
		putInteger("SklepRegulaId", source);
		putInteger("CentrRegulaId", source);
		putDecimal("Wartosc", source);
		putString("Tekst", source);
		// Kolejnosc uses the two-argument putInteger, as the base columns do; the remaining
		// optional columns pass true.
		if(locIsFieldKolejnosc)   putInteger("Kolejnosc", source);
		if(locIsFieldTypReguly)   putInteger("TypReguly", source, true);
		if(locIsFieldOpcja) 	  putInteger("Opcja", source, true);
		if(locIsFieldOpcja2) 	  putInteger("Opcja2", source, true);
		if(locIsFieldKontoId)	  putInteger("KontoId", source, true);
		if(locIsFieldSklepKontoId) putInteger("SklepKontoId", source, true);
		if(locIsFieldWartosc2)	  putDecimal("Wartosc2", source, true);
		if(locIsFieldWartosc3)    putDecimal("Wartosc3", source, true);
		
		super.setChangeFlag();
	}
	
	//--------------------------------------------------
	public void store(boolean update, ISqlDbResource connRes, boolean releaseConnRes) throws ESqlDbException
	{
		try
		{		
			if (update==true)
			{									
				ArrayList params = prepareParams(false);
				// The lookup key matches idFlds: three columns, plus Kolejnosc when that flag is
				// set.
				String selectSql = "select SklepDokId from " + tblName + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId = :dSklepRegulaId";
				if(locIsFieldKolejnosc) selectSql = selectSql + " and Kolejnosc = :dKolejnosc";
				
				// Passes false so the connection stays open for the insert or update.
				boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(connRes, selectSql, params, null, false) != null;
				
				if (exists) TSqlDbNamedFactory.write(connRes, prepareUpdateSql(true, tblName, idFlds, getdateFlds), params, "", false);
				else		TSqlDbNamedFactory.write(connRes, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			else
			{
				TSqlDbNamedFactory.write(connRes, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}

			// Reached only when the write did not throw, so a failed store keeps the change flag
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
		// The copy is built under the current flags and then receives this record's map through
		// copyTo.
		Pcm72SklepRegulaDok output = new Pcm72SklepRegulaDok();
		super.copyTo(output.elements);
		return output;
	}
}
