/*
 * Stores a customer's description text of a given type as ordered chunks of at most 255 characters
 * in CustomerDescription, and joins them back together. write replaces all chunks for one customer
 * and type inside a transaction that it opens itself, unless the caller says one is already
 * running. read either queries the chunks ordered by Ordinal and joins them, or groups the rows of
 * a table that is already loaded into a map by DescType. The private helpers supply the SQL texts
 * and turn transaction failures into SqlDbNoneTransactionException.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TDbLibCustomerDescription {
	
	/**
	 * Joins the Description of each chunk in Ordinal order. When there are no rows the result is
	 * an empty string, not null.
	 */
	public static String read( ISqlDbResource resource, int nCustomerId, int nDescType, boolean bAutoRelease) throws ESqlDbException, UdrException {

		ArrayList<ISqlDbStatementNamedParam> sqlPrm = new ArrayList<ISqlDbStatementNamedParam>();
		sqlPrm.add( TSqlDbNamedFactory.createParam("customerId", nCustomerId));
		sqlPrm.add( TSqlDbNamedFactory.createParam("dDescType", nDescType));
		
		UdrClosableIterator ldri = TSqlDbNamedFactory.readIteratorWithRowConv( resource, readSql(), sqlPrm, null, bAutoRelease);
		String LocDescription = "";
		while (ldri.next()) {
			LocDescription += ldri.getCurrentValue().getFieldStringValue("Description");
		}
		ldri.close();
		return LocDescription;		
	}
	
	/**
	 * Groups consecutive rows of the same DescType and joins their Description values, keyed by
	 * the type as a string. Rows must arrive sorted by DescType and then by chunk order, because a
	 * type that reappears later starts a new group and replaces the earlier entry. For types 1, 1,
	 * 2 with texts a, b, c the map is {"1"="ab", "2"="c"}. An empty table gives an empty map. The
	 * value -1 marks that no group is open yet.
	 */
	public static HashMap<String, String> read( UdrTable table) throws UdrException {

		HashMap<String, String> result = new HashMap<String, String>();
		String LocDescription = "";
		int locLastDescType = -1;
		
		for ( int i = 0; i < table.getCount(); i++) {

			UdrStruct locRecord = (UdrStruct) table.getValue( i);
			
			if ( locRecord.getFieldIntegerValue( "DescType") == locLastDescType) {
				LocDescription += locRecord.getFieldStringValue( "Description");
			}
			else {
				if (locLastDescType != -1) result.put( Integer.toString( locLastDescType), LocDescription);
				LocDescription = locRecord.getFieldStringValue( "Description");
				locLastDescType = locRecord.getFieldIntegerValue( "DescType");
			}
		}
		// Stores the last group, which the loop itself never flushes.
		if (locLastDescType != -1) result.put( Integer.toString( locLastDescType), LocDescription);
		
		return result;
	}
	
	/**
	 * Deletes all existing chunks, then inserts the text in 255-character pieces numbered from 0.
	 * For example, 600 characters become pieces of 255, 255 and 90 characters with Ordinal 0, 1
	 * and 2. An empty string only deletes. bTransaction true means the caller owns the
	 * transaction, so nothing is started, committed or rolled back here.
	 */
	public static void write( ISqlDbResource resource, int nCustomerId, int nDescType, String LocDescription, boolean bTransaction, boolean bAutoRelease) throws ESqlDbException {

		try {
			if ( ! bTransaction ) locStartTransaction( resource);

			// Usuń istniejący zapis
			deleteParam( resource, nCustomerId, nDescType, false);
			// Zapisz nową wartość parametru
			int i = 0;
			String LocPart;
			while (LocDescription.length() > 0) {
				if ( LocDescription.length() > 255 ) {
					LocPart = LocDescription.substring(0, 255	);
					LocDescription = LocDescription.substring(255);
				}
				else {
					LocPart = LocDescription.substring(0);
					LocDescription = "";
				}
				
				ArrayList<ISqlDbStatementNamedParam> sqlPrm = new ArrayList<ISqlDbStatementNamedParam>();
				sqlPrm.add( TSqlDbNamedFactory.createParam("customerId", nCustomerId));
				sqlPrm.add( TSqlDbNamedFactory.createParam("dDescType", nDescType));
				sqlPrm.add( TSqlDbNamedFactory.createParam("dOrdinal", i));
				sqlPrm.add( TSqlDbNamedFactory.createParam("dDescription", LocPart));
				
				TSqlDbNamedFactory.write( resource, insertSql(), sqlPrm, "", false);
				i++;
			}
			if (! bTransaction) locCommitTransaction( resource);
			
		} catch (SqlDbNoneTransactionException ex) {
			// Rolls back only a transaction that this method started. Both exception types are
			// rethrown wrapped in ESqlDbException with the same message.
			if (! bTransaction) locRollbackTransaction( resource);
			throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", ex);

		} catch (ESqlDbException ex) {
			if (! bTransaction) locRollbackTransaction( resource);
			throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", ex);
			
		} finally {
			if (bAutoRelease) resource.release();
		}
		
	}
	
	private static void deleteParam( ISqlDbResource resource, int nCustomerId, int nDescType, boolean bAutoRelease) throws ESqlDbException {
		
		ArrayList<ISqlDbStatementNamedParam> sqlPrm = new ArrayList<ISqlDbStatementNamedParam>();
		sqlPrm.add( TSqlDbNamedFactory.createParam("customerId", nCustomerId));
		sqlPrm.add( TSqlDbNamedFactory.createParam("dDescType", nDescType));
		
		TSqlDbNamedFactory.write( resource, deleteSql(), sqlPrm, "", bAutoRelease);
	}
	
	private static String deleteSql() {
		return "delete from CustomerDescription where CustomerId = :customerId and DescType = :dDescType";
	}
	
	private static String insertSql() {
		return "insert into CustomerDescription (CustomerId, DescType, Ordinal, Description) values (:customerId, :dDescType, :dOrdinal, :dDescription)";
	}

	private static String readSql() {
		return "select Description from CustomerDescription where CustomerId = :customerId and DescType = :dDescType order by Ordinal";
	}

	/**
	 * Converts an out-of-resources failure so that the SqlDbNoneTransactionException catch in
	 * write handles it.
	 */
	private static void locStartTransaction( ISqlDbResource resource) throws SqlDbNoneTransactionException {

        try {
			resource.startTransaction();
			
		} catch (SqlDbOutOfResourcesException ex) {
			throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
		}
	}

	/**
	 * Commit failures are raised as SqlDbNoneTransactionException so write's catch rolls back and
	 * rethrows them.
	 */
	private static void locCommitTransaction( ISqlDbResource resource) throws SqlDbNoneTransactionException {
		
		try {
			resource.commitTransaction();
			
		} catch (SQLException ex) {
			throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
			
		} catch (SqlDbOutOfResourcesException ex) {
			throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
		}
	}

	/**
	 * Only prints failures, so a failed rollback does not replace the exception that write
	 * rethrows.
	 */
	private static void locRollbackTransaction( ISqlDbResource resource) {

		try {
			resource.rollbackTransaction();
		
		} catch (SQLException ex) {
			ex.printStackTrace();
			
		} catch (SqlDbOutOfResourcesException ex) {
			ex.printStackTrace();
		}
	}
}
