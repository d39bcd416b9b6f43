/*
 * Maps rows of the TekstZgody table, keyed by ZgId, Wersja and Kolejnosc, onto a SqlDbTable record
 * holding Tekst and a Zmiana timestamp. Static methods check that the table exists and read rows,
 * either one by key or all changed since a date. store writes the instance back, updating or
 * inserting, and treats Zmiana as a database-date column. clone copies the field values into a new
 * instance.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72TekstZgody extends SqlDbTable 
	implements Cloneable	{
	
	/**
	 * Static and separate from the one in Pcm72TekstPoz; it stays false until sprawdzWersjeBazy
	 * runs.
	 */
	private static boolean locIsExistsTable = false;		
		
	private static String[] idFlds = {"ZgId","Wersja","Kolejnosc"};
	/**
	 * Columns passed as the date list to the insert and update SQL builders in store.
	 */
	private static String getdatetab[] = {"Zmiana"};

	private static String tblName = "TekstZgody";

	
	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	public static void sprawdzWersjeBazy(ISqlDbResource res, boolean locReleaseResource){
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, res, locReleaseResource);		
	}
	
	public Pcm72TekstZgody(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72TekstZgody(UdrStruct aUdrStruct){
		updateStructure(aUdrStruct);
	}
	 
	public void setZgId(Integer zgId){
		this.setInteger("ZgId", zgId);
	}
	
	public Integer getZgId(){
		return this.getInteger("ZgId");
	}
	
	public void setWersja(String wersja){
		this.setString("Wersja", wersja);
	}

	public String getWersja(){
		return this.getString("Wersja");
	}	
	
	public void setKolejnosc(Integer kolejnosc){
		this.setInteger("Kolejnosc", kolejnosc);
	}
	
	public Integer getKolejnosc(){
		return this.getInteger("Kolejnosc"); 		
	}
	
	public void setTekst(String aTekst){
		this.setString("Tekst", aTekst);
	}
	
	public String getTekst(){
		return this.getString("Tekst");
	}
	
	public IDateTime getZmiana() {
		return this.getDateTime("Zmiana");
	}
	public void setZmiana(IDateTime aDateTime) {
		this.setDateTime("Zmiana", aDateTime);
	}
		
	/**
	 * Resets the element map and registers the five columns from struct, then sets the change flag
	 * that store clears.
	 */
	private void updateStructure (UdrStruct struct){
		elements = new HashMap<>();
		this.putInteger("ZgId", struct);
		this.putString("Wersja", struct);
		this.putInteger("Kolejnosc", struct);
		this.putString("Tekst", struct);
		this.putDateTime("Zmiana", struct);
		super.setChangeFlag();
	}
	
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}
	
	/**
	 * Wczytuje teksty zgód zmienione od podanej daty
	 * @param rs zasób bazy
	 * @param dataOd data, od której brane są zmiany
	 * @return iterator po wczytanych wierszach
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator wczytajOd(ISqlDbResource rs, IDateTime dataOd) throws ESqlDbException, UdrException {
		// The comparison is inclusive, so rows changed exactly at dataOd are returned. The
		// iterator is opened with release false and returned open, so the caller must close it and
		// release the resource.
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		String sqlTxt = "SELECT * FROM " + tblName + " WHERE Zmiana >= :dZmiana";
		params.add(TSqlDbNamedFactory.createParam("dZmiana", dataOd));
		return TSqlDbNamedFactory.readIteratorWithRowConv(rs, sqlTxt, params, null, false);
	}

	/**
	 * Returns null when no row matches the full three-part key.
	 */
	public static Pcm72TekstZgody wczytaj(ISqlDbResource res, int zgId, String wersja, int kolejnosc, boolean fZwolnijResource) throws ESqlDbException{

			Pcm72TekstZgody res2 = null;
			String sqltxt= "select * from "+tblName+" where ZgId = :dZgId and Wersja=:dWersja and Kolejnosc=:dKolejnosc";
			ArrayList sql_params = TSqlDbNamedFactory.createEmptyParamList();

			sql_params.add(TSqlDbNamedFactory.createParam("dZgId", zgId));
			sql_params.add(TSqlDbNamedFactory.createParam("dWersja", wersja));
			sql_params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			
			UdrStruct udrRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqltxt, sql_params, null, fZwolnijResource);
			if (udrRes != null)
				res2 = new Pcm72TekstZgody(udrRes);
			
			return res2;	
	}
	
	/**
	 * When insertOnly is true, the method updates an existing row with the same key or inserts a
	 * new one. When false, it always inserts.
	 */
	public void store(boolean insertOnly, ISqlDbResource sdb, boolean fZwolnijResource) throws ESqlDbException{
		try{

			String sqltxt;

			if(insertOnly){
												
				boolean result = false;
					
				// This list, built with true, is used for both the existence check and the update;
				// the insert branches build their own with false.
				ArrayList sql_params = this.prepareParams(true);
				sqltxt = "select ZgId from "+tblName+" where ZgId = :dZgId and Wersja=:dWersja and Kolejnosc=:dKolejnosc"; 
					
				UdrStruct res_str = TSqlDbNamedFactory.readStructOrNullWithRowConv(sdb, sqltxt, sql_params, null, false);
				result = (res_str != null);				
				if(result)	{
					// The date list is passed here, so an update refreshes Zmiana
					// through the database date the way an insert does.
					sqltxt = this.prepareUpdateSql(true, tblName, idFlds, getdatetab); 
					TSqlDbNamedFactory.write(sdb, sqltxt, sql_params, "", false);				
				}
				else{
					sqltxt = this.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
					ArrayList sql_params1 = this.prepareParams(false);					
					TSqlDbNamedFactory.write(sdb, sqltxt, sql_params1, "", false);
				}
			}
			else{
				sqltxt = this.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
				ArrayList sql_params2 = this.prepareParams(false);
				TSqlDbNamedFactory.write(sdb, sqltxt, sql_params2, "", false);		
			}
			
			// Cleared only after a successful write; on failure the flag stays set and the finally
			// block still releases if asked.
			super.clearChangeFlag();
		}
		finally{
			if(fZwolnijResource)			
				sdb.release();
		}
	}
	
	@Override
	public Object clone(){
		Pcm72TekstZgody res = new Pcm72TekstZgody();
		super.copyTo(res.elements);
		return res;
	}
}
