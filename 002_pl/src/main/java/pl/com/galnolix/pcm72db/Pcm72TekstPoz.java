/*
 * Maps rows of the TekstPoz table, keyed by DokId, Kolejnosc and Znaczenie and carrying one Tekst
 * string, onto a SqlDbTable record. Static methods run parameterised SQL through
 * TSqlDbNamedFactory to delete, copy and read rows. Reads pass each result row through
 * TekstPozConverter and wrap it in a new instance. An instance is filled by updateStructure and
 * written back by store. Most methods take a release flag: when it is true the resource is
 * released after the call, and when false the caller keeps ownership.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72TekstPoz extends SqlDbTable 
	implements Cloneable	{
	
	/**
	 * Shared by every instance and false until sprawdzWersjeBazy has run, so isExistsTable reports
	 * false before that check.
	 */
	private static boolean locIsExistsTable = false;		
		
	/**
	 * Key columns, handed to the update and insert SQL builders in store; getHashKey joins the
	 * same three values.
	 */
	private String[] idFlds = {"DokId","Kolejnosc","Znaczenie"};
	/**
	 * Empty, so no TekstPoz column gets the date handling that TekstZgody gives its Zmiana column.
	 */
	private String[] getdateFlds = {};

	private static String tblName = "TekstPoz";
	
	/**
	 * No constant is declared for the codes 12, 14 to 20, 32 or 34 to 36.
	 */
	public static final int zntpKomentarz 						=  0;
	public static final int tpcmtpz_KodKreskowy 				=  1;
	public static final int zntpRegulaRabatowa					=  2;
	public static final int zntpPowiazaniePoz 					=  3;
	public static final int zntpKontraktRabatProd 				=  4;	//Powiązanie z rabatem produktowym
	public static final int zntpDokIdIKolejnoscPowiazanejPozycji = 5;
	public static final int zntpIloscZZamowien 					=  6;
	public static final int zntpUstawCeneDet					=  7;
	public static final int zntpUstawCeneHurt					=  8;
	public static final int zntpUstawCeneNoc					=  9;
	public static final int zntpUstawCeneDod					= 10;
	public static final int zntpDanePozycjiParagonu				= 11;
	public static final int zntpKomentarz2						= 13;
	public static final int zntpZewnIdPozycji					= 21;
	public static final int zntpPowiazanieWieluPozycji1			= 22;
	public static final int zntpPowiazanieWieluPozycji2			= 23;
	public static final int zntpPowiazanieWieluPozycji3			= 24;
	public static final int zntpPowiazanieWieluPozycji4			= 25;
	public static final int zntpPowiazanieWieluPozycji5			= 26;
	public static final int zntpPowiazanieWieluPozycji6			= 27;
	public static final int zntpPowiazanieWieluPozycji7			= 28;
	public static final int zntpPowiazanieWieluPozycji8			= 29;
	public static final int zntpPowiazanieWieluPozycji9			= 30;
	public static final int zntpPowiazanieWieluPozycji10		= 31;
	public static final int zntpPowiazaniePozycjiGlownej 		= 33;
	public static final int zntpNazwaTowaru						= 37;
	public static final int zntpOrygStawkaVAT					= 38; 

	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	public static void sprawdzWersjeBazy(ISqlDbResource sdb, boolean fZwolnijResource){
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, sdb, fZwolnijResource);		
	}
	
	/**
	 * The release flag goes straight to write, so the release happens inside that call and not in
	 * a finally block here.
	 */
	public static void usunPozycje(ISqlDbResource sqlDbRes, int aDokId, int aKolejnosc, boolean fZwolnijResource)
		throws ESqlDbException{

		String sqlTxt = "delete from TekstPoz where DokId = :dDokId and Kolejnosc = :dKolejnosc";

		ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
		sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
		sqlParamList.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
		
		TSqlDbNamedFactory.write(sqlDbRes, sqlTxt, sqlParamList, "", fZwolnijResource);
	}	
	
	/**
	 * Copies every TekstPoz row of one document to another in a single INSERT ... SELECT, changing
	 * only DokId.
	 */
	public static void copyFromTekstPoz(ISqlDbResource sdb, int aDokIdSrc, int aDokIdDst, boolean zwolnijResource) throws Exception {	
		try {
			HashSet<String> columnList = TSqlDbNamedFactory.readColumnListForTable(sdb, tblName, false);
			String columns = "";
			String defValues = "";
			
			// Names and values are built in the same pass, so they stay aligned whatever order the
			// HashSet yields. For example, with columns {DokId, Kolejnosc, Znaczenie, Tekst} and
			// aDokIdDst = 57, this gives "(DokId,Kolejnosc,Znaczenie,Tekst) select
			// 57,Kolejnosc,Znaczenie,Tekst".
			for (String cn : columnList) {
				String dfm = cn;
				String dfv;
				// Only DokId is swapped for the destination id as a numeric literal; every other
				// column selects itself, so its value is copied unchanged.
				if (dfm.equalsIgnoreCase("DokId"))
					dfv = Integer.toString(aDokIdDst);
				else
					dfv = cn;		
				
				if (dfm.length() > 0 && dfv.length() > 0) {
					if (columns.length() > 0)
						columns += ",";
					if (defValues.length() > 0)
						defValues += ",";
					columns += dfm;
					defValues += dfv;
				}
			}
			
			String sqlTxt = "insert into TekstPoz (" + columns + ") select " + defValues + " from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			
			ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();
			sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokIdSrc));
			
			// write is called with false so the finally block is the single place that releases
			// the resource.
			TSqlDbNamedFactory.write(sdb, sqlTxt, sqlParamList, "", false);
		} catch (Throwable e) {
			// Any Throwable, including runtime errors, reaches the caller as a plain Exception
			// with the original as its cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (zwolnijResource)
				sdb.release();
		}
	}
	
	public static void usunTekstyDlaDokumentu(ISqlDbResource sqlDbRes, int aDokId, boolean fZwolnijResource) 
			throws ESqlDbException{

		try{
			String sqlTxt = "delete from TekstPoz where DokId = :dDokId";
			ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();

			sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));		
			TSqlDbNamedFactory.write(sqlDbRes, sqlTxt, sqlParamList, "", false);
		}
		catch(ESqlDbException e)	{
			throw e;
		}
		finally{
			if(fZwolnijResource)			
				sqlDbRes.release();
		}		 
	}
	
	/**
	 * Same delete as usunPozycje, but this version releases the resource in finally, so release
	 * also happens when write throws.
	 */
	public static void usunTekstyDlaDokumentu(ISqlDbResource sqlDbRes, int aDokId, int aKolejnosc, boolean fZwolnijResource) 
		throws ESqlDbException{

		try{
			String sqlTxt = "delete from TekstPoz where DokId = :dDokId and kolejnosc =:dKolejnosc ";		
			ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();

			sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));	
			sqlParamList.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
			TSqlDbNamedFactory.write(sqlDbRes, sqlTxt, sqlParamList, "", false);
		}
		catch(ESqlDbException e)	{
			throw e;
		}
		finally{
			if(fZwolnijResource)			
				sqlDbRes.release();
		}
	} 
	
	/**
	 * Removes all of a document's rows except those whose Znaczenie equals aZnaczenie. There is no
	 * release flag, so the caller always keeps the resource.
	 */
	public static void usunTekstyPozDlaDokumentuZPominieciem(ISqlDbResource sqlDbRes, int aDokId, int aZnaczenie) 
			throws ESqlDbException {

		try {
			String sqlTxt = "DELETE FROM TekstPoz WHERE DokId = :dDokId AND Znaczenie <> :dZnaczenie";		
			ArrayList sqlParamList = TSqlDbNamedFactory.createEmptyParamList();

			sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));	
			sqlParamList.add(TSqlDbNamedFactory.createParam("dZnaczenie", aZnaczenie));
			TSqlDbNamedFactory.write(sqlDbRes, sqlTxt, sqlParamList, "", false);
		} catch (ESqlDbException e) {
			throw e;
		} 
	} 
	
	public Pcm72TekstPoz(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72TekstPoz(UdrStruct aUdrStruct){
		updateStructure(aUdrStruct);
	}

	public int getDokId(){
		return this.getInteger("DokId");
	}
	public void setDokId(int aDokId){
		this.setInteger("DokId", aDokId);
	}
	
	public int getKolejnosc(){
		return this.getInteger("Kolejnosc");
	}
	public void setKolejnosc(int aKolejnosc){
		this.setInteger("Kolejnosc", aKolejnosc);
	}

	public int getZnaczenie(){
		return this.getInteger("Znaczenie");
	}
	public void setZnaczenie(int aZnaczenie){
		this.setInteger("Znaczenie", aZnaczenie);
	}
	
	public String getTekst(){
		return this.getString("Tekst");
	}
	public void setTekst(String aTekst){
		this.setString("Tekst", aTekst);
	}

	/**
	 * Replaces the element map, so any earlier field values are dropped. It registers the four
	 * columns with values taken from struct, then sets the change flag, which store clears after a
	 * successful write.
	 */
	private void updateStructure(UdrStruct struct){
		elements = new HashMap<>();
		this.putInteger("DokId", struct);
		this.putInteger("Kolejnosc", struct);
		this.putInteger("Znaczenie", struct);
		this.putString("Tekst", struct);
		super.setChangeFlag();
	}

	/**
	 * Returns every Znaczenie row for one position, or an empty list when none match.
	 */
	public static List<Pcm72TekstPoz> readByDokIdAndKolejnosc(int aDokId, int aKolejnosc, ISqlDbResource sqlDbRes, boolean zwolnijResource) throws ESqlDbException, UdrException {
		
		String sqlTxt =  "Select DokId, Kolejnosc, Znaczenie, Tekst from " + tblName + " where dokId = :DokId and Kolejnosc = :Kolejnosc";

		ArrayList sqlParamList = new ArrayList<>();
		sqlParamList.add(TSqlDbNamedFactory.createParam("DokId", aDokId));
		sqlParamList.add(TSqlDbNamedFactory.createParam("Kolejnosc", aKolejnosc));
		
		List<Pcm72TekstPoz> liTPoz = new ArrayList<Pcm72TekstPoz>();
		UdrClosableIterator iterator = null;
		
		try{			
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbRes, sqlTxt, sqlParamList, new TekstPozConverter(), zwolnijResource);
			
			while (iterator.next()) {
				UdrStruct row = iterator.getCurrentValue();
				liTPoz.add(new Pcm72TekstPoz(row));
			}
		} finally {
			if (iterator != null)
				iterator.close(); 
		}
		
		return liTPoz;
	}

	
	/**
	 * Returns null rather than throwing when no row has this full three-column key.
	 */
	public static Pcm72TekstPoz readByDokIdAndKolejnoscAndZnaczenie(int aDokId, int aKolejnosc, int aZnaczenie, ISqlDbResource sqlDbRes, boolean zwolnijResource) throws ESqlDbException {
		UdrStruct strResult;
		String sqlTxt =  "Select DokId, Kolejnosc, Znaczenie, Tekst from " + tblName + " where dokId = :DokId and Kolejnosc = :Kolejnosc and Znaczenie = :Znaczenie";

		ArrayList sqlParamList = new ArrayList<>();
		sqlParamList.add(TSqlDbNamedFactory.createParam("DokId", aDokId));
		sqlParamList.add(TSqlDbNamedFactory.createParam("Znaczenie", aZnaczenie));
		sqlParamList.add(TSqlDbNamedFactory.createParam("Kolejnosc", aKolejnosc));
		
		strResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbRes, sqlTxt, sqlParamList, new TekstPozConverter(),zwolnijResource);
		if (strResult != null)
			return new Pcm72TekstPoz(strResult);
		else
			return null;
	}
		
		/**
		 * Looks up a row by exact Tekst within one document and Znaczenie. Passing null as the
		 * converter means the raw row struct is wrapped as it comes.
		 */
		public static Pcm72TekstPoz szukaj(int dokId, int znaczenie, String tekst, ISqlDbResource res, boolean release) throws ESqlDbException{
		UdrStruct strtkt;
		String sqltxt= "Select * from "+tblName+" where DokId = :dDokId and Znaczenie = :dZnaczenie and Tekst = :dTekst"; 
		
		ArrayList sql_params = new ArrayList<>();
		sql_params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		sql_params.add(TSqlDbNamedFactory.createParam("dTekst", tekst));
		sql_params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
			
		strtkt=TSqlDbNamedFactory.readStructOrNullWithRowConv(res,sqltxt, sql_params,null,release);
		if (strtkt != null)
			return new Pcm72TekstPoz(strtkt);
		else
			return null;		
		}

		/**
		 * Reads all of a document's rows ordered by Kolejnosc. Any failure is rethrown as
		 * ESqlDbException, and the resource is released in finally only when the flag is set.
		 */
		public static ArrayList<Pcm72TekstPoz> wczytajDlaDok(int aDokId, ISqlDbResource sqlDbRes, boolean fZwolnijResource) throws ESqlDbException {		

		ArrayList<Pcm72TekstPoz> result = new ArrayList<Pcm72TekstPoz>();
		try {
			String sqlTxt = "Select * from " + tblName + " where dokId = :dDokId order by Kolejnosc";
			ArrayList sqlParamList = new ArrayList<>();
			sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));

			// Opened with false so the finally block alone decides on release.
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbRes, sqlTxt, sqlParamList, new TekstPozConverter(), false);
			while (iterator.next()) {
				UdrStruct row = iterator.getCurrentValue();
				Pcm72TekstPoz pcmElt = new Pcm72TekstPoz(row);
				result.add(pcmElt);
			}
			iterator.close();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (fZwolnijResource)
				sqlDbRes.release();
		}
		
		return result;
	}
	
	/**
	 * Same as the previous overload, limited to one Znaczenie value.
	 */
	public static ArrayList<Pcm72TekstPoz> wczytajDlaDok(int aDokId, int aZnaczenie, ISqlDbResource sqlDbRes, boolean fZwolnijResource) throws ESqlDbException {		

		ArrayList<Pcm72TekstPoz> result = new ArrayList<Pcm72TekstPoz>();
		try {
			String sqlTxt = "SELECT * FROM " + tblName + " WHERE dokId = :dDokId AND znaczenie =:dZnaczenie ORDER BY Kolejnosc";
			ArrayList sqlParamList = new ArrayList<>();
			sqlParamList.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
			sqlParamList.add(TSqlDbNamedFactory.createParam("dZnaczenie", aZnaczenie));

			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbRes, sqlTxt, sqlParamList, new TekstPozConverter(), false);
			while (iterator.next()) {
				UdrStruct row = iterator.getCurrentValue();
				Pcm72TekstPoz pcmElt = new Pcm72TekstPoz(row);
				result.add(pcmElt);
			}
			iterator.close();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (fZwolnijResource)
				sqlDbRes.release();
		}

		
		return result;
	}

	/**
	 * Turns each raw row into four typed values in fixed order: DokId, Kolejnosc and Znaczenie as
	 * ints and Tekst as a String.
	 */
	private static class TekstPozConverter implements UdrRowConverter {
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
			int i = 0;
			result.put("Dokid", i++, UdrStruct.FieldType.INTEGER);
			result.put("Kolejnosc", i++, UdrStruct.FieldType.INTEGER);
			result.put("Znaczenie", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			result.put("Tekst", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
				
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] rowValues) throws UdrException {
			Object[] result = new Object[4];
			// Each numeric value goes through toString and TNumbersFactory, so any column type
			// whose text parses as a number is accepted. Because toString is called on every
			// value, all four columns must be non-null.
			result[0] = TNumbersFactory.createNumber(rowValues[columnMap.get("DokId").getColumnNumber()].toString()).asInt();
			result[1] = TNumbersFactory.createNumber(rowValues[columnMap.get("Kolejnosc").getColumnNumber()].toString()).asInt();
			result[2] = TNumbersFactory.createNumber(rowValues[columnMap.get("Znaczenie").getColumnNumber()].toString()).asInt();
			result[3] = rowValues[columnMap.get("Tekst").getColumnNumber()].toString();
			return result;
		}
		
	}
	
	/**
	 * Joins the three key values with colons; for example DokId 12, Kolejnosc 3 and Znaczenie 0
	 * give "12:3:0".
	 */
	public String getHashKey(){
		return Integer.toString(this.getDokId()) + ":" + Integer.toString(this.getKolejnosc()) + ":" + Integer.toString(this.getZnaczenie()); 
	}
	
	/**
	 * When insertOnly is true, the method first checks for a row with this key and updates it if
	 * found, otherwise inserts. When false, it inserts without checking.
	 */
	public void store(boolean insertOnly, ISqlDbResource sdb, boolean fZwolnijResource) throws ESqlDbException{
		try{

			String sqltxt;

			if(insertOnly){
												
				boolean result = false;
					
				ArrayList sql_params = this.prepareParams(false);
				// The same parameter list serves both this existence check and the update that
				// follows.
				sqltxt = "select DokId from "+tblName+" where DokId = :dDokId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie"; 	
				UdrStruct present = TSqlDbNamedFactory.readStructOrNullWithRowConv(sdb, sqltxt, sql_params, null, false); 
				result = (present !=null);				
				if(result)	{
					sqltxt = this.prepareUpdateSql(true, tblName, idFlds, getdateFlds); 
					TSqlDbNamedFactory.write(sdb, sqltxt, sql_params, "", false);
				}
				else{
					sqltxt = this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					ArrayList sql_params1 = this.prepareParams(false);					
					TSqlDbNamedFactory.write(sdb, sqltxt, sql_params1, "", false);
				}
			}
			else{
				sqltxt = this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				ArrayList sql_params2 = this.prepareParams(false);
				TSqlDbNamedFactory.write(sdb, sqltxt, sql_params2, "", false);		
			}
			
			// Reached only after a successful write, so a failed store leaves the change flag set.
			super.clearChangeFlag();
		}
		finally{
			if(fZwolnijResource)			
				sdb.release();
		}
	}
	
	@Override
	public UdrStruct toUdr(boolean onlyUpdate) {
		return super.toUdr(onlyUpdate);
	}
}
