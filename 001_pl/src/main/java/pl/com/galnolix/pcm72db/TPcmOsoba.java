/*
 * Keeps the names (Nazwisko) linked to a contractor id (KontrId) in the Osoba table. read returns
 * them, readDrivers joins them with semicolons, and write stores one name by first deleting any
 * equal row and then inserting it. Failures are wrapped in ESqlDbException, and the connection is
 * released at the end when release is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;

public class TPcmOsoba {

	private static final String DELETE = 
			"DELETE FROM Osoba where KontrId=:KontrId AND Nazwisko=:Nazwisko";

	private static final String INSERT= 
			"INSERT INTO Osoba(KontrId,Nazwisko) values(:KontrId,:Nazwisko)";
	
	private static final String SELECT_BY_KONTRID= "SELECT KontrId,Nazwisko FROM Osoba WHERE KontrId=:KontrId";
	
	public static List<String> read(int kontrId, ISqlDbResource connection, boolean release)  throws ESqlDbException{
		List<String> ret = new ArrayList<String>();
		UdrClosableIterator q = null;
		try{
			// The name parameter is "" only because createParams builds both values. The select
			// filters on KontrId alone.
			q = TSqlDbNamedFactory.readIteratorWithRowConv(connection, SELECT_BY_KONTRID, createParams(kontrId, ""), null, false);	
			while(q.next()){
				ret.add(q.getCurrentValue().getFieldStringValue("Nazwisko"));
			}
			q.close();
		}catch(Exception e){
			throw new ESqlDbException("Nie można odczytać listy Osob dla Kontrahenta",e); 
		}finally{
			if(release){
				connection.release();
			}
		}
		return ret;
	}

	/**
	 * E.g. names A and B give "A;B", and no names give an empty string. release is passed on to
	 * read, so the connection may already be released before the join.
	 */
	public static String readDrivers(int kontrId, ISqlDbResource connection, boolean release)  throws ESqlDbException{
		List<String> drivers = read(kontrId, connection, release);

		StringBuilder ret = new StringBuilder();

		for(String driver: drivers){
			if(ret.length() > 0){
				ret.append(';');
			}
			ret.append(driver);
		}

		return ret.toString();
	}

	public static void write(int kontrId, String nazwisko, ISqlDbResource connection, 
			boolean release)  throws ESqlDbException{
		try{
			// Deleting first means writing the same pair twice leaves one row from this method.
			// release is false here so the connection stays open for the insert.
			delete(kontrId, nazwisko, connection, false);

			TSqlDbNamedFactory.write(connection, INSERT, createParams(kontrId, nazwisko), "",false);
		}catch(Exception e){
			throw new ESqlDbException("Nie można dodać rekordu w tabeli Osoba",e); 
		}finally{
			if(release){
				connection.release();
			}
		}
	}
	

	/**
	 * The name goes through TTools.strMax with limit 60 for both delete and insert, so both
	 * statements use the same value.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> createParams(int pKontrId, String pNazwisko){
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("kontrId", pKontrId));
		params.add(TSqlDbNamedFactory.createParam("nazwisko", 
				TTools.strMax(pNazwisko, 60)));
		return params;
	}

	private static void delete(int kontrId, String nazwisko, ISqlDbResource connection, boolean release)  throws ESqlDbException{
		try{
			TSqlDbNamedFactory.write(connection, DELETE, createParams(kontrId, nazwisko), "",false);
		}catch(Exception e){
			throw new ESqlDbException("Nie można usunąć rekordu z tabeli Osoba",e); 
		}finally{
			if(release){
				connection.release();
			}
		}
	}
}
