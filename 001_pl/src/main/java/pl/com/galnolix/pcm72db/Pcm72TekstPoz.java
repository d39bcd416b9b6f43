/*
 * Maps one row of the TekstPoz table, a text keyed by DokId, Kolejnosc and Znaczenie. Field values
 * sit in the inherited elements map built by updateStructure. store looks for an existing row with
 * that key and updates it, or inserts a new one, using SQL the base class builds from the key
 * list. Static helpers delete all texts of one document and record in a class-wide flag whether
 * the table exists in the database.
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

public class Pcm72TekstPoz extends SqlDbTable implements Cloneable{
	/**
	 * Returns false until sprawdzWersjeBazy has run; the value is shared by every instance.
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(
			ISqlDbResource pResource, 
			boolean pReleaseResource) 
	{
		// Each call overwrites the class-wide flag, so the result of the most recent check is the
		// one kept.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("TekstPoz", pResource, pReleaseResource);
	}
	
	// Usunie teksty pozycji dla dokumentu o wskazanym identyfikatorze 
	// z bazy danych
	static public void usunTekstyDlaDokumentu(
			ISqlDbResource pResource, 
			int pDokId, 
			boolean pReleaseResource) throws ESqlDbException 
	{
		try{
			// Usuniecie tekstow pozycji dokumentu
			String lSqlStmt = "delete from TekstPoz where DokId = :dDokId";
			ArrayList<ISqlDbStatementNamedParam> lParamList = TSqlDbNamedFactory.createEmptyParamList();
			lParamList.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			TSqlDbNamedFactory.write(pResource, lSqlStmt, lParamList, "", false);
		}
		catch(ESqlDbException lException){
			throw lException;
		}
		finally{
			if (pReleaseResource)
				pResource.release();
		}
	}

	static private boolean locIsExistsTable = false;
	/**
	 * Key columns, passed to the base-class builders of both the update where clause and the
	 * insert; the date-field list below is empty for this table.
	 */
	private String[] locFldId = new String[] {"DokId", "Kolejnosc", "Znaczenie"}; 
	private String[] locFldDate = new String[] { };
	private String locTableName = "TekstPoz";

	public Pcm72TekstPoz() {
		TBasicUdrStruct lUdrData = new TBasicUdrStruct();
		updateStructure(lUdrData);
	}
	
	public Pcm72TekstPoz(UdrStruct lUdrStruct) {
		updateStructure(lUdrStruct);
	}
		
	public int getDokId() {
		return getInteger("DokId");
	}

	public void setDokId(int pDokId) {
		setInteger("DokId", pDokId);
	}
	
	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}
	
	public void setKolejnosc(int pKolejnosc) {
		setInteger("Kolejnosc", pKolejnosc);
	}
	
	public int getZnaczenie() {
		return getInteger("Znaczenie");
	}
	
	public void setZnaczenie(int pZnaczenie) {
		setInteger("Znaczenie", pZnaczenie);
	}
	
	public String getTekst() {
		return getString("Tekst");
	}
	
	public void setTekst(String pTekst) {
		setString("Tekst", pTekst);
	}
	// Znaczenie tekstu pozycji: kod kreskowy
	public static int tpcmtpz_KodKreskowy = 1;

	/**
	 * Takes DokId, Kolejnosc and Znaczenie as integers and Tekst as a string from the given UDR
	 * into a new map, then sets the change flag so the record counts as modified.
	 */
	private void updateStructure(UdrStruct lUdrData){
		elements = new HashMap<>();
		putInteger("DokId", lUdrData);
		putInteger("Kolejnosc", lUdrData);
		putInteger("Znaczenie", lUdrData);
		putString("Tekst", lUdrData);
		super.setChangeFlag();
	}
	
	public void store(boolean pPKErrorHandling,ISqlDbResource pResource, boolean pReleaseResource)
			throws ESqlDbException {
		try{
			String lInsertSql;
			// Example: if a row with DokId 5, Kolejnosc 2 and Znaczenie 1 is already stored, the
			// select finds it and the row is updated; with Kolejnosc 3 the select returns nothing
			// and a new row is inserted.
			if (pPKErrorHandling) {
				//	Sprawdzenie, czy rekord o podanym kluczu istnieje w bazie
				ArrayList<ISqlDbStatementNamedParam> lParamList = prepareParams(false);
				String lSelectSql = "select DokId from " + locTableName
						+ " where DokId = :dDokId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie";
						boolean lIfExist = (TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource,lSelectSql, lParamList, null, false) != null);

				if (lIfExist) {
					boolean lWhereByPK = true;
					String lUpdateSql = prepareUpdateSql(lWhereByPK, locTableName, locFldId, locFldDate);
					//	Update rekordu
					TSqlDbNamedFactory.write(pResource,lUpdateSql, lParamList, "", false);
				}
				else{
					//	Rekord o podanym kluczu nie istnieje, moze ale nie musi istniec w bazie rekord z inna identyfikacja  
					lInsertSql = prepareInsertSqlSkipIdentityFields(
							locTableName, locFldDate, locFldId);
					//	Insert rekordu
					TSqlDbNamedFactory.write(pResource, lInsertSql, prepareParams(false),"", false);
				}
			}
			else{
				// Without key handling, no lookup is made and an insert is attempted even if the
				// key already exists.
				lInsertSql = prepareInsertSqlSkipIdentityFields(
						locTableName, locFldDate, locFldId);
				//	Insert rekordu
				TSqlDbNamedFactory.write(pResource,lInsertSql, prepareParams(false),"", false);
			}
			//	Zresetowanie flagi zmian -zapamietanie wartosci aktualnych
			clearChangeFlag();
		}	
		finally{
			// The resource is released on both the success and the failure path; clearChangeFlag
			// runs only on success.
			if (pReleaseResource)
				pResource.release();
		}
	}
}
