/*
 * Reads and writes per-warehouse document counters and formats in the NumMag table, keyed by
 * TypNumeru and Magid. readFormatAndCounter either reads a counter or takes the next one.
 * updateCounter rewrites an existing row, and updateOrInsertCounter creates the row with an empty
 * format when it is missing. TPcmNumDok calls these for formats that carry a warehouse counter
 * marker.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmNumMag {

	private static String selectString =
			"SELECT licznik as counter , format FROM NumMag WHERE TypNumeru = :doctype and Magid = :magid";
	
	private static String updateString =
			"Update NumMag SET licznik = :counter WHERE TypNumeru = :doctype and Magid = :magid ";

	private static String insertString =
			"INSERT INTO NumMag(TypNumeru,Magid,Licznik,Format) VALUES (:TypNumeru,:Magid,:Licznik,:Format)";	
	
	/**
	 * With no row, format is "" and countermag is 0. With property true and a non-empty format,
	 * the stored counter is advanced and written, e.g. 5 becomes 6 and 6 is returned. Otherwise
	 * the stored counter is returned unchanged, or 0 when isNewAnulRec is set. This method never
	 * inserts a row.
	 */
	public static UdrStruct readFormatAndCounter(ISqlDbResource rec, int typetan,int magid, boolean property, 
			boolean isNewAnulRec, boolean toReleaseRec) throws ESqlDbException, UdrException{

		int nri = 0,xi = 0;
		String format = "";

		try{
			ArrayList<ISqlDbStatementNamedParam> paramsl = TSqlDbNamedFactory.createEmptyParamList();		
			paramsl.add(TSqlDbNamedFactory.createParam("doctype", typetan));
			paramsl.add(TSqlDbNamedFactory.createParam("magid", magid));		

			UdrStruct dbStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rec, selectString, paramsl, null, false);

			if (dbStruct != null) {
				if (dbStruct.hasField("format")) {
					format = dbStruct.getFieldStringValue("format");
				}
			} 
			if (dbStruct != null) {
				if (dbStruct.hasField("counter")) {
					nri = dbStruct.getFieldIntegerValue("counter").intValue();
				}
			}

			if ((dbStruct == null ) || (format.length() == 0) || (property == false)) {
				if (isNewAnulRec) {
					xi = 0;
				} else {
					xi = nri;
				}
			} else {
				nri++;
				updateCounter(rec, nri, typetan,magid,false);
				xi = nri;
			}

			TBasicUdrStruct retStruct = new TBasicUdrStruct();
			retStruct.addStringValue("format", format);
			retStruct.addIntegerValue("countermag", xi);
			return retStruct;

		}finally{
			// toReleaseRec releases the resource even on failure. Callers doing further work on
			// the same resource pass false.
			if(toReleaseRec){
				rec.release();
			}
		}
	}
	
	
	/**
	 * A plain UPDATE: with no matching row nothing is stored, so use updateOrInsertCounter when
	 * the row may be missing.
	 */
	public static void updateCounter(ISqlDbResource rec, int counter, int tnum, int magid, 
			boolean toReleaseRec) throws ESqlDbException{
			
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("counter",counter));		
			params.add(TSqlDbNamedFactory.createParam("doctype",tnum));			
			params.add(TSqlDbNamedFactory.createParam("magid",magid));
			
			TSqlDbNamedFactory.write(rec, updateString, params, "", toReleaseRec);				
		
	}
	
	/**
	 * Checks for the row with the same select, then updates it or inserts it with an empty format.
	 * Because the format is empty, a later readFormatAndCounter on that row returns its counter
	 * without advancing it.
	 */
	public static void updateOrInsertCounter(ISqlDbResource rec, int counter, int tnum, int magid,  
			boolean toReleaseRec) throws ESqlDbException{
		
		try{
		ArrayList<ISqlDbStatementNamedParam> paramsl = TSqlDbNamedFactory.createEmptyParamList();		
		paramsl.add(TSqlDbNamedFactory.createParam("doctype", tnum));
		paramsl.add(TSqlDbNamedFactory.createParam("magid", magid));		
		
		UdrStruct dbst = TSqlDbNamedFactory.readStructOrNullWithRowConv(rec, selectString, paramsl, null, false);
		if(dbst !=null){
			updateCounter(rec, counter, tnum, magid, false);
		}else{
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();		

			params.add(TSqlDbNamedFactory.createParam("Licznik",counter));
			params.add(TSqlDbNamedFactory.createParam("TypNumeru",tnum));			
			params.add(TSqlDbNamedFactory.createParam("Magid",magid));
			params.add(TSqlDbNamedFactory.createParam("Format",new String("")));
			
			TSqlDbNamedFactory.write(rec, insertString, params, "", false);				
			}
		}finally{
			if(toReleaseRec){
				rec.release();
			}
		}
		
	}
	
}
