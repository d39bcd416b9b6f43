/*
 * Reads, inserts and deletes rows of the Dostawca table, which pairs a KontrId with a TowId. Every
 * statement goes through TSqlDbNamedFactory with named parameters. Lookups either fetch the single
 * row for a pair or iterate the TowId values linked to one KontrId. Inserts fill in defaults for
 * absent fields. The read and insert methods hand releaseResource to the factory call. The delete
 * methods pass false and release the resource themselves in finally, so it is freed even when the
 * delete throws.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Pomocnicza klasa ulatwiajaca operacje na bazie dotyczace tabeli Dostawca 
 *
 */
public class TPcmDostawca {
	/**
	 * Odczytuje z bazy danych z tabeli Dostawca
	 * rekord o podanym KontrId i TowId
	 * 
	 * @param kontrId
	 * @param towId
	 * @param resource
	 * @param releaseResource
	 * @return
	 * @throws ESqlDbException
	 */
	public static UdrStruct readDostawca( int kontrId, int towId, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException {
		String sql = "SELECT * FROM Dostawca WHERE KontrId=:kontrId AND TowId=:towId";
		UdrStruct result = null;
		
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
		params.add(TSqlDbNamedFactory.createParam("towId", towId));
		
		// A null row converter is passed, and the method returns null when no row matches the
		// pair.
		result = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, releaseResource );
		
		return result;
	}
	
	/**
	 * This overload ignores TowId as a filter and returns an iterator over every row for the
	 * KontrId. The row converter keeps only the TowId column. The returned iterator is closable
	 * and should be closed by whoever consumes it.
	 */
	public static UdrClosableIterator readDostawca( int kontrId, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException {
		String sql = "SELECT * FROM Dostawca WHERE KontrId=:kontrId";
		UdrClosableIterator result;
		
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
		
		result = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, TSqlDbNamedFactory.createOneIntUdrRowConverter("TowId", "TowId"), releaseResource );
		
		return result;
	}
	
	
	/**
	 * Zapisuje rekord do tabeli Dostawca
	 */
	public static void writeDostawca( UdrStruct data, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException, UdrException
	{
	
		String sql = "INSERT INTO Dostawca(KontrId,TowId,CenaZak,RabatOdWart,Narzucany) VALUES(:kontrId,:towId,:cenaZak,:rabatOdWart,:narzucany)";
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		
		//Parametry opcjonalne
		int kontrId = -1;
		if(data.hasField("KontrId"))
			kontrId = data.getFieldIntegerValue("KontrId");
		
		int towId = -1;
		if(data.hasField("TowId"))
			towId = data.getFieldIntegerValue("TowId");
		
		java.math.BigDecimal cenaZak = new java.math.BigDecimal(0);
		if(data.hasField("CenaZak"))
			cenaZak = data.getFieldBigDecimalValue("CenaZak");

		java.math.BigDecimal rabatOdWart = new java.math.BigDecimal(0);
		if(data.hasField("RabatOdWart"))
			rabatOdWart = data.getFieldBigDecimalValue("RabatOdWart");
		
		params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
		params.add(TSqlDbNamedFactory.createParam("towId", towId));
		params.add(TSqlDbNamedFactory.createParam("cenaZak", cenaZak));
		params.add(TSqlDbNamedFactory.createParam("rabatOdWart", rabatOdWart));
		// Narzucany gets no numeric default. When the field is absent, it is bound as a typed
		// INTEGER null.
		if(data.hasField("Narzucany")) {
			int Narzucany = data.getFieldIntegerValue("Narzucany");
			params.add(TSqlDbNamedFactory.createParam("narzucany", Narzucany));
		}
		else
			params.add(TSqlDbNamedFactory.createNullParam("narzucany", ISqlDbStatementBaseParam.ParamType.INTEGER));
		// If releaseResource is true, the release happens inside this write call rather than in a
		// finally block here.
		TSqlDbNamedFactory.write(resource, sql, params, "", releaseResource );
	}
	
	public static void deleteAllFromDostawca(int KontrId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		// Deletes every product row for one KontrId. Zero matching rows is not an error.
		try {
			String sql = "DELETE FROM Dostawca WHERE KontrId=:KontrId";
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			
			params.add(TSqlDbNamedFactory.createParam("KontrId", KontrId));
			
			TSqlDbNamedFactory.write(resource, sql, params, "", false );
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}
	
	/**
	 * The mirror of deleteAllFromDostawca: it removes the rows of every KontrId for one TowId.
	 */
	public static void deleteAllFromDostawcaByTowId(int TowId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			String sql = "DELETE FROM Dostawca WHERE TowId=:TowId";
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			
			params.add(TSqlDbNamedFactory.createParam("TowId", TowId));
			
			TSqlDbNamedFactory.write(resource, sql, params, "", false );
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}
}
