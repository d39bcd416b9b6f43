/*
 * Runs SQL against an ISqlDbResource and turns the results into Udr iterators, single structs, row
 * counts or yes/no schema answers. A query with named parameters is parsed by
 * TSqlNamedPreparedStatement into plain SQL plus a map from lowercase parameter name to its
 * positional indexes. fillPreparedStatement then sets each supplied ISqlDbStatementNamedParam at
 * every index listed for its name. Read methods wrap the JDBC result in a TDbSimpleResultSet and
 * pass it to UdrFactory, either directly or through a row or vertical converter; the single-row
 * readers build on them and close the iterator. The autoRelease flag decides whether a method
 * calls db.release(), and the schema checks choose engine-specific SQL by db.getEngineType().
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.RawDataClosableIterator;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Has no fields and only static methods, so callers share no state through it; all state lives in
 * the ISqlDbResource and the parameter lists they pass in.
 */
public class TSqlDbNamedFactory {

	/**
	 * Builds the concrete database object straight from the arguments; nothing is checked or
	 * opened here.
	 */
	public static ISqlDatabase createDb(Connection conn, int dbTimeOut, String user, int engineType, IEventJournal eJournal) throws SQLException
	{
		return new TSqlDatabase(conn, dbTimeOut, user, engineType, eJournal);
	}
	
	/**
	 * Gives a parameter a type but no value, so fillPreparedStatement can still pick the matching
	 * java.sql.Types code when it calls setNull.
	 */
	public static ISqlDbStatementNamedParam createNullParam(String name, ISqlDbStatementBaseParam.ParamType type)
	{
		return new TSqlNamedParam(name, type);
	}
	public static ISqlDbStatementNamedParam createParam(String name, BigDecimal value)
	{
		return new TSqlNamedParam(name, value);
	}
	public static ISqlDbStatementNamedParam createParam(String name, String value)
	{
		return new TSqlNamedParam(name, value);
	}
	public static ISqlDbStatementNamedParam createParam(String name, Integer value)
	{
		return new TSqlNamedParam(name, value);
	}
	/**
	 * The primitive overload sits beside the Integer one, so a call with an int literal resolves
	 * here rather than boxing and choosing between overloads.
	 */
	public static ISqlDbStatementNamedParam createParam(String name, int value)
	{
		return new TSqlNamedParam(name, value);
	}
	public static ISqlDbStatementNamedParam createParam(String name, INumber value)
	{
		return new TSqlNamedParam(name, value);
	}
	public static ISqlDbStatementNamedParam createParam(String name, IDateTime value)
	{
		return new TSqlNamedParam(name, value);
	}
	public static ISqlDbStatementNamedParam createParam(String name, Date value)
	{
		return new TSqlNamedParam(name, value);
	}
	public static ISqlDbStatementNamedParam createParam(String name, byte[] value)
	{
		return new TSqlNamedParam(name, value);
	}
	/**
	 * Chooses the typed overload from the field's declared type and casts getValue() to match.
	 * BOOLEAN is sent as an int, true as 1 and false as 0. IDENTIFIER is treated the same as
	 * INTEGER, so its value must already be an Integer. STRUCT and TABLE yield null, and
	 * createParamList drops a null result.
	 */
	public static ISqlDbStatementNamedParam createParam(UdrStructField field)
	{
		switch (field.getType()) {
		case BIGDECIMAL:
			return createParam(field.getName(), (BigDecimal)field.getValue());
		case BOOLEAN:
			return createParam(field.getName(), (Boolean)field.getValue() ? 1: 0 );	
		case DATE:
			return createParam(field.getName(), (Date)field.getValue());
		case IDENTIFIER:
			return createParam(field.getName(), ((Integer)field.getValue()));
		case INTEGER:
			return createParam(field.getName(), ((Integer)field.getValue()));
		case STRING:
			return createParam(field.getName(), (String)field.getValue());
		case STRUCT:
			return null;
		case TABLE:
			return null;
		}
		// Any FieldType constant not named in the switch also ends here and gives no parameter.
		return null;
	}

	/**
	 * Opens a forward read with named parameters and returns a raw-row iterator. On success
	 * nothing is closed or released here: the PreparedStatement, the resource and the autoRelease
	 * flag all go to TDbSimpleResultSet together.
	 */
	public static RawDataClosableIterator readRawDataIterator(ISqlDbResource db, String query, List<?> params, boolean autoRelease)
	    throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:readRawDataIterator] Brak obiektu zasobu bazy danych");
		TDbSimpleResultSet rs = null;
		try {
			// Parsing comes first because the map of name to positions it builds is needed before
			// any value can be set.
			TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
			PreparedStatement pstm = db.prepareStatement( stm.getSqlStatement() );
			
			fillPreparedStatement(stm.getParamsMap(), params, pstm);	
			
			ResultSet res = pstm.executeQuery();
			rs = new TDbSimpleResultSet(res, db, pstm, autoRelease);
		}
		catch (SqlDbOutOfResourcesException x) {
			// The detail text holds the original named query and a dump of every parameter, which
			// makes a failed read easier to trace than the rewritten positional SQL would.
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readRawDataIterator]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, x);
		} 
		catch (Throwable x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readRawDataIterator]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, x);
		}
		
		// Callers have to close the returned iterator; the single-row readers below do this in a
		// finally block.
		return UdrFactory.createRawDataClosableIterator(rs, query);
	}
	
	/**
	 * Works like readRawDataIterator but returns rows as UdrStruct values, optionally reshaped by
	 * a row converter. It catches four exception kinds, so an Error passes up unwrapped and the
	 * resource is not released on that path.
	 */
	public static UdrClosableIterator readIteratorWithRowConv(ISqlDbResource db, String query, List<?> params, UdrRowConverter conv, boolean autoRelease)
	    throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv] Brak obiektu zasobu bazy danych");
		TDbSimpleResultSet rs = null;
		UdrClosableIterator it;
		try {
			TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
			PreparedStatement pstm = db.prepareStatement( stm.getSqlStatement() );
			
			fillPreparedStatement(stm.getParamsMap(), params, pstm);	
			
			ResultSet res = pstm.executeQuery();
			rs = new TDbSimpleResultSet(res, db, pstm, autoRelease);
} 
		catch (SQLException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, x);
		}
		catch (UdrException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, x);
		}
		catch (SqlDbOutOfResourcesException x) {
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, x);
		} 
		catch (RuntimeException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, x);
		}
		
		// With no converter the iterator exposes the columns exactly as the query returns them.
		if (conv == null)
			it = UdrFactory.createUdrClosableIterator(rs, query);
		else
			it = UdrFactory.createUdrClosableIterator(rs, conv, query);
		return it;
	}
	/**
	 * Runs the text as a plain Statement with no parameters at all, so the query must already
	 * contain its literal values. The error detail is the bare query, because there is no
	 * parameter list to dump.
	 */
	public static UdrClosableIterator readIteratorWithRowConvStatic(ISqlDbResource db, String query, UdrRowConverter conv, boolean autoRelease)
			throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConvStatic] Brak obiektu zasobu bazy danych");
		TDbSimpleResultSet rs = null;
		UdrClosableIterator it;
		try {
			Statement stm = db.createStatement();
			ResultSet res = stm.executeQuery(query);
			rs = new TDbSimpleResultSet(res, db, stm, autoRelease);
		} 
		catch (Throwable x) {
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConvStatic]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + query, x);
		}
		
		if (conv == null)
			it = UdrFactory.createUdrClosableIterator(rs, query);
		else
			it = UdrFactory.createUdrClosableIterator(rs, conv, query);
		return it;
	}
	
	
	/**
	 * Same flow as readIteratorWithRowConv but the iterator applies a UdrVerticalConverter; the
	 * readStruct*WithVertConv methods call this overload.
	 */
	public static UdrClosableIterator readIteratorWithVertConv(ISqlDbResource db, String query, List<?> params, UdrVerticalConverter conv, boolean autoRelease)
	    throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] Brak obiektu zasobu bazy danych");
		TDbSimpleResultSet rs = null;
		UdrClosableIterator it;
		try {
			TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
			PreparedStatement pstm = db.prepareStatement( stm.getSqlStatement() );
			
			fillPreparedStatement(stm.getParamsMap(), params, pstm);	
			
			ResultSet res = pstm.executeQuery();
			rs = new TDbSimpleResultSet(res, db, pstm, autoRelease);


			} 
		catch (SQLException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, x);
		}
		catch (UdrException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy, Info: " + info, x);
		}
		catch (SqlDbOutOfResourcesException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, x);
		}
		catch (RuntimeException x) {			
			String info = prepareInfoSql(query,params);
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, x);
		}	
		
		
		if (conv == null)
			it = UdrFactory.createUdrClosableIterator(rs, query);
		else
			it = UdrFactory.createUdrClosableIterator(rs, conv, query);
		return it;
	}
	/**
	 * Plain Statement version of the vertical-converter reader; it catches Throwable like the
	 * other static reader.
	 */
	public static UdrClosableIterator readIteratorWithVertConvStatic(ISqlDbResource db, String query, UdrVerticalConverter conv, boolean autoRelease)
		    throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConvStatic] Brak obiektu zasobu bazy danych");
		TDbSimpleResultSet rs = null;
		UdrClosableIterator it;
		try {
			Statement stm = db.createStatement();
			ResultSet res = stm.executeQuery(query);
			rs = new TDbSimpleResultSet(res, db, stm, autoRelease);
		} 
		catch (Throwable x) {
			if (autoRelease) db.release();
			throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConvStatic]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + query, x);
		}
		
		if (conv == null)
			it = UdrFactory.createUdrClosableIterator(rs, query);
		else
			it = UdrFactory.createUdrClosableIterator(rs, conv, query);
		return it;
	}

	/**
	 * Adds a fetch-size hint to the vertical-converter read and is otherwise identical to the
	 * overload without it.
	 */
	public static UdrClosableIterator readIteratorWithVertConv(ISqlDbResource db, String query, List<?> params, UdrVerticalConverter conv, boolean autoRelease, int fetchSize)
		    throws ESqlDbException
		{
			if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] Brak obiektu zasobu bazy danych");
			TDbSimpleResultSet rs = null;
			UdrClosableIterator it;
			try {
				TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
				PreparedStatement pstm = db.prepareStatement( stm.getSqlStatement() );
				
				fillPreparedStatement(stm.getParamsMap(), params, pstm);	
				
				// Set after binding and before executeQuery, so the hint already applies to the
				// first batch of rows the driver pulls.
				pstm.setFetchSize(fetchSize);
				ResultSet res = pstm.executeQuery();
				rs = new TDbSimpleResultSet(res, db, pstm, autoRelease);
	
	
				} 
			catch (SQLException x) {			
				String info = prepareInfoSql(query,params);
				if (autoRelease) db.release();
				throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, x);
			}
			catch (UdrException x) {			
				String info = prepareInfoSql(query,params);
				if (autoRelease) db.release();
				throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy, Info: " + info, x);
			}
			catch (SqlDbOutOfResourcesException x) {			
				String info = prepareInfoSql(query,params);
				if (autoRelease) db.release();
				throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, x);
			}
			catch (RuntimeException x) {			
				String info = prepareInfoSql(query,params);
				if (autoRelease) db.release();
				throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, x);
			}	
			
			
			if (conv == null)
				it = UdrFactory.createUdrClosableIterator(rs, query);
			else
				it = UdrFactory.createUdrClosableIterator(rs, conv, query);
			return it;
		}
	
	/**
	 * Reads only the first row and ignores any further rows. An empty result raises
	 * ESqlDbException carrying the caller's exceptionMsg. The finally block closes the iterator on
	 * every path, including that throw.
	 */
	public static UdrStruct readStructWithRowConv(ISqlDbResource db, String query, List<?> params, UdrRowConverter conv, String exceptionMsg, boolean autoRelease)
	    throws ESqlDbException
	{
		UdrClosableIterator rit = readIteratorWithRowConv(db, query, params, conv, autoRelease);
		
		try {
			if (!rit.next())
				throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithRowConv]" + db.getDbControllerDescription() + " " + exceptionMsg);
			// The struct is taken before close() runs in the finally block, so the returned value
			// is already built.
			return rit.getCurrentValue();
		}
		catch (UdrException x) {
			throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithRowConv]" + db.getDbControllerDescription() + " Błąd typu Udr podczas odczytu rekordu", x);
		}
		finally {
			rit.close();
		}
	}

	/**
	 * Same as readStructWithRowConv except an empty result returns null instead of throwing; the
	 * schema checks below depend on this null to mean 'not found'.
	 */
	public static UdrStruct readStructOrNullWithRowConv(ISqlDbResource db, String query, List<?> params, UdrRowConverter conv, boolean autoRelease)
		throws ESqlDbException
	{
		UdrClosableIterator rit = readIteratorWithRowConv(db, query, params, conv, autoRelease);
		
		try {
			return rit.next() ? rit.getCurrentValue() : null;
		}
		catch (UdrException x) {
			throw new ESqlDbException("[TSqlDbNamedFactory:readStructOrNullWithRowConv]" + db.getDbControllerDescription() + " Błąd typu Udr podczas odczytu rekordu", x);
		}
		finally {
			rit.close();
		}
	}
	
	
	/**
	 * Single-row read through a vertical converter; an empty result throws with exceptionMsg and
	 * the iterator is always closed.
	 */
	public static UdrStruct readStructWithVertConv(ISqlDbResource db, String query, List<?> params, UdrVerticalConverter conv, String exceptionMsg, boolean autoRelease)
	    throws ESqlDbException
	{
		UdrClosableIterator rit = readIteratorWithVertConv(db, query, params, conv, autoRelease);
		try {
			if (!rit.next())
				throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithVertConv]" + db.getDbControllerDescription() + " "  + exceptionMsg);			
			return rit.getCurrentValue();
		}
		catch (UdrException x) {
			throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy", x);
		}		
		finally {
			rit.close();
		}
	}

	/**
	 * Null-on-empty version of readStructWithVertConv.
	 */
	public static UdrStruct readStructOrNullWithVertConv(ISqlDbResource db, String query, List<?> params, UdrVerticalConverter conv, boolean autoRelease)
		throws ESqlDbException
	{
		UdrClosableIterator rit = readIteratorWithVertConv(db, query, params, conv, autoRelease);
		try {
			return rit.next() ? rit.getCurrentValue() : null;
		}
		catch (UdrException x) {
			throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy", x);
		}		
		finally {
			rit.close();
		}
	}
	
	/**
	 * Runs one parameterised update and, when query2 is not empty, a second plain query whose
	 * first column of the first row becomes the result. It returns -1 when query2 is empty or
	 * gives no row; the update's own count is not used. A null query2 causes a
	 * NullPointerException, and the generic catch turns it into ESqlDbException.
	 */
	public static int write(ISqlDbResource db, String query, List<?> params, String query2, boolean autoRelease)
	throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:write] Brak obiektu zasobu bazodanowego");		
		Statement stm2 = null;
		int rowCount = -1;
		try {
			TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
			PreparedStatement pstm = db.prepareStatement( stm.getSqlStatement() );
			
			fillPreparedStatement(stm.getParamsMap(), params, pstm);	
			
			// The update count is discarded here; writeUpdate is the method that returns it.
			pstm.executeUpdate();
			pstm.close();
			
			if (query2.length() > 0) 
			{
				stm2 = db.createStatement();
				ResultSet rs2 = stm2.executeQuery(query2);
				if (rs2.next()) {
					// The value is read as BigDecimal and cut to int, so 42 gives 42 and 3.9 gives
					// 3.
					rowCount = rs2.getBigDecimal(1).intValue();
				}
				stm2.close();	
			}
		}
		catch (SQLException x) {
			String info = prepareInfoSql(query,params);
			throw new ESqlDbException("[TSqlDbNamedFactory:write] " + db.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, x);
		} 
		catch (Exception x) {
			String info = prepareInfoSql(query,params);
			throw new ESqlDbException("[TSqlDbNamedFactory:write]" + db.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, x);		
		}
		finally {
			try {
				if (stm2 != null) stm2.close();
			} 
			catch (SQLException y) {
			}
			if (autoRelease) db.release();
		}
		return rowCount;
	}
	
    /**
     * Returns the executeUpdate count directly and runs no follow-up query; a failure ends in
     * ESqlDbException, so 0 here means no rows were affected.
     */
    public static int writeUpdate(ISqlDbResource db, String query, List<?> params, boolean autoRelease)
    		throws ESqlDbException    
    {
    	if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:writeUpdate] Brak obiektu zasobu bazodanowego");		
    	Statement stm2 = null;
    	int rowCount = 0;
    	try {
    		TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
    		PreparedStatement pstm = db.prepareStatement( stm.getSqlStatement() );
    		
    		fillPreparedStatement(stm.getParamsMap(), params, pstm);	
    		
    		rowCount = pstm.executeUpdate();
    		pstm.close();
    		
    		
    	}
    	catch (SQLException x) {
    		String info = prepareInfoSql(query,params);
    		throw new ESqlDbException("[TSqlDbNamedFactory:writeUpdate] " + db.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, x);
    	} 
    	catch (Exception x) {
    		String info = prepareInfoSql(query,params);
    		throw new ESqlDbException("[TSqlDbNamedFactory:writeUpdate]" + db.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, x);		
    	}
    	finally {
    		try {
    			if (stm2 != null) stm2.close();
    		} 
    		catch (SQLException y) {
    		}
    		if (autoRelease) db.release();
    	}
    	return rowCount;
    } 
	
	/**
	 * Runs a literal SQL text with Statement.execute and no binding, then the optional count query
	 * as in write. Both statements are closed again in finally; a close error there is ignored so
	 * release still happens.
	 */
	public static int writeStatic(ISqlDbResource db, String query, String query2, boolean autoRelease)
		    throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:writeStatic] Brak obiektu zasobu bazodanowego");		
		Statement stm2 = null;
		Statement stm = null;
        int rowCount = -1;
		try {
			stm = db.createStatement();
			stm.execute(query);
			stm.close();
			if (query2.length() > 0) 
			{
				stm2 = db.createStatement();
				ResultSet rs2 = stm2.executeQuery(query2);
				if (rs2.next()) {
					rowCount = rs2.getBigDecimal(1).intValue();
				}
				stm2.close();	
			}
		}
		catch (SQLException x) {
			throw new ESqlDbException("[TSqlDbNamedFactory:writeStatic] " + db.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + query, x);
		} 
		catch (Exception x) {
			throw new ESqlDbException("[TSqlDbNamedFactory:writeStatic]" + db.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + query, x);		
		}
		finally {
			try {
				if (stm2 != null) stm2.close();
				if (stm != null) stm.close();
			} 
			catch (SQLException y) {
			}
			if (autoRelease) db.release();
		}
		return rowCount;
		} 
	
	/**
	 * Runs an ISqlDbStatement that has already been parsed, for example by analizeSqlStatement,
	 * instead of parsing the text again. Its PreparedStatement is closed only when
	 * autoClosePrepared or autoRelease is true; otherwise it stays open. Error detail is built
	 * from stm.getSqlStatement(), which is the rewritten SQL rather than the named form.
	 */
	public static int writePrepared(ISqlDbResource db, ISqlDbStatement stm, List<?> params, String query2, boolean autoRelease, boolean autoClosePrepared)
			throws ESqlDbException
	{
		if (db == null) throw new ESqlDbException("[TSqlDbNamedFactory:writePrepared] Brak obiektu zasobu bazodanowego");		
		Statement stm2 = null;
		int rowCount = -1;
		try {
			PreparedStatement pstm = stm.getPreparedStatement(db);
			
			fillPreparedStatement(stm.getParamsMap(), params, pstm);	
			
			pstm.executeUpdate();
			
			if (autoClosePrepared || autoRelease)
				pstm.close();
			
			if (query2.length() > 0) 
			{
				stm2 = db.createStatement();
				ResultSet rs2 = stm2.executeQuery(query2);
				if (rs2.next()) {
					rowCount = rs2.getBigDecimal(1).intValue();
				}
				stm2.close();	
			}
		}
		catch (SQLException x) {
			String info = prepareInfoSql(stm.getSqlStatement(), params);
			throw new ESqlDbException("[TSqlDbNamedFactory:writePrepared] " + db.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, x);
		} 
		catch (Exception x) {
			String info = prepareInfoSql(stm.getSqlStatement(), params);
			throw new ESqlDbException("[TSqlDbNamedFactory:writePrepared]" + db.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, x);		
		}
		finally {
			try {
				if (stm2 != null) stm2.close();
			} 
			catch (SQLException y) {
			}
			if (autoRelease) db.release();			
		}
		return rowCount;
	}
	
	/**
	 * Generic so the element type comes from the assignment target, which lets the same call feed
	 * List<ISqlDbStatementNamedParam> fields and the List<?> arguments.
	 */
	public static <T> ArrayList<T> createEmptyParamList()
	{
		return new ArrayList<T>();
	}
	
	/**
	 * Makes one named parameter per struct field in the struct's iteration order, using each field
	 * name as the parameter name. STRUCT and TABLE fields are left out because createParam returns
	 * null for them.
	 */
	public static ArrayList<ISqlDbStatementNamedParam> createParamList(UdrStruct dataStruct)
	{
		ArrayList<ISqlDbStatementNamedParam> paramList = createEmptyParamList();
		Iterator <UdrStructField> fieldsIter = dataStruct.asIterator();
		while (fieldsIter.hasNext()) {
			UdrStructField fld = fieldsIter.next();
			ISqlDbStatementNamedParam pr = TSqlDbNamedFactory.createParam(fld);
			if (pr != null)
				paramList.add(pr);
		}
		return paramList;
	}
	
	/**
	 * Turns the identifier into its int form through idFact and binds it as an Integer. A
	 * UdrException is rewrapped with the same message, so callers only need to catch
	 * ESqlDbException.
	 */
	public static ArrayList<ISqlDbStatementNamedParam> createOneIntIdParamList(String name, UdrIdentifier datum, IUdrIdFactory idFact)
	    throws ESqlDbException
	{
    	int dat;
		try {
			dat = idFact.getIntFromId(datum);
	    }
	    catch (UdrException x) {
	    	throw new ESqlDbException(x.getMessage(), x);
	    }
		
	    Integer dateInt = new Integer(dat);
	    ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
	    paramList.add( createParam(name, dateInt) );
	    return paramList;
	}
	
	/**
	 * Both identifiers are converted the same way. If the second conversion fails the exception is
	 * thrown and the partly filled list is dropped, so a caller never gets a list with one entry.
	 */
	public static ArrayList<ISqlDbStatementNamedParam> createTwoIntIdParamList(String name1, UdrIdentifier datum1, String name2, UdrIdentifier datum2, IUdrIdFactory idFact)
    throws ESqlDbException
	{
		int dat;
		try {
		    dat = idFact.getIntFromId(datum1);				
		}
		catch (UdrException x) {
			throw new ESqlDbException(x.getMessage(), x);
		}
		
		Integer dateInt = new Integer(dat);
		ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
		paramList.add( createParam(name1, dateInt) );
		try {
		    dat = idFact.getIntFromId(datum2);				
		}
		catch (UdrException x) {
			throw new ESqlDbException(x.getMessage(), x);
		}
		dateInt = new Integer(dat);
		paramList.add( createParam(name2, dateInt) );
		return paramList;
	}
	
	public static ArrayList<ISqlDbStatementNamedParam> createOneDateTimeParamList(String name, IDateTime datum)
	{
	    ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
	    paramList.add( createParam(name, datum) );
	    return paramList;
	}
	
	public static ArrayList<ISqlDbStatementNamedParam> createOneStringParamList(String name, String datum)
	{
	    ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
	    paramList.add( createParam(name, datum) );
	    return paramList;
	}
	
	public static ArrayList<ISqlDbStatementNamedParam> createOneIntParamList(String name, int datum)
	{
	    ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
	    paramList.add( createParam(name, datum) );
	    return paramList;
	}
	

	/**
	 * Sets values by name, not by list position. Each list element is cast to
	 * ISqlDbStatementNamedParam, and its name is lowercased to match the keys built by the parser.
	 * A name with no placeholder in the query is skipped without error, and a name used twice, say
	 * at positions 1 and 3, is set at both. Any placeholder left without a parameter stays unset.
	 */
	private static void fillPreparedStatement(HashMap<String, ArrayList<Integer>> paramsMap, List<?> paramsList, PreparedStatement pstm) throws SQLException
	{
		for (int i=0; i < paramsList.size(); i++) {
			ISqlDbStatementNamedParam p = (ISqlDbStatementNamedParam) paramsList.get(i);
			ArrayList<Integer> inds = paramsMap.get(p.getName().toLowerCase());
		    if (inds != null)
		      for (Integer ind : inds)
			    switch (p.getType()) {
				case STRING:
					if (p.isNullValue()) {
						// A null string is set with the CHAR type code.
						pstm.setNull(ind, java.sql.Types.CHAR);						
					} 
					else  pstm.setString(ind, (String)p.getValue());
					break;
				case INTEGER:
					if (p.isNullValue()) {
						pstm.setNull(ind, java.sql.Types.INTEGER);						
					} 
					else pstm.setInt(ind, (Integer)p.getValue());
					break;
				case NUMBER:
					if (p.isNullValue()) {
						// A null number is set with the BIGINT type code whatever its scale would
						// have been.
						pstm.setNull(ind, java.sql.Types.BIGINT);						
					} 
					else {
					    // NUMBER values are rounded to 4 decimal places first; a result with no
					    // fractional part within int range is bound as an int, otherwise as a BigDecimal. For
					    // example, 12.00004 rounds to 12.0000 and is bound via setInt(12), while
					    // 12.5 is bound as BigDecimal 12.5000.
					    INumber pn = ((INumber)p.getValue()).round(4);
					    // The range is checked on the BigDecimal value so asInt is only called
					    // when it fits. For example 3000000000 is integral but above
					    // Integer.MAX_VALUE, so it goes through setBigDecimal.
					    if (pn.isIntegral()
					    		&& pn.asBigDecimal().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0
					    		&& pn.asBigDecimal().compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0)
						    pstm.setInt(ind, pn.asInt());
					    else pstm.setBigDecimal(ind, pn.asBigDecimal());
					}
					break;
				case TIMESTAMP:
					if (p.isNullValue()) {
						pstm.setNull(ind, java.sql.Types.TIMESTAMP);						
					} 
					else pstm.setTimestamp(ind, (java.sql.Timestamp)p.getValue());
					break;
				case VARBINARY:
					// Binary data comes from getValueTab() rather than getValue(), and no separate
					// null branch exists for this type.
					pstm.setBytes(ind, p.getValueTab());
					break;

				}			
		}
	}
	
	
	/**
	 * Builds the error detail text used by the read and write methods. Each parameter adds a
	 * segment such as "|N=id;T=INTEGER;V=5|", with "null" for a missing value, and the query is
	 * placed in front. Any Throwable raised while building it, including from a null list or an
	 * element of another type, is printed and replaced with fallback text. The helper therefore
	 * never throws from inside a catch block.
	 */
	private static String prepareInfoSql(String query, List<?> params)
	{
		String infoSql = "";
		String sp1 = "|%s=%s;%s=%s;%s=%s|";
		try{
		for (int i=0; i < params.size(); i++) {
			ISqlDbStatementNamedParam p = (ISqlDbStatementNamedParam) params.get(i);
			String info2 = String.format(sp1, "N", p.getName(), "T", p.getType().toString(),"V",p.getValue()==null ? "null" : p.getValue().toString());
			infoSql += info2;
		}
		infoSql = "Polecenie SQL: " + query + "  Dane: " + infoSql;
		}catch(Throwable x)
		{
			x.printStackTrace();
			String msg = x.getLocalizedMessage();
			infoSql = "Błędy przy przygotowywaniu InfoSql dla:" + query + " Throwable msg:" + msg;
		}
		return infoSql;
	}	
	
	/**
	 * The converter produces rows with no columns whatever the query returns, so each row converts
	 * to an empty array.
	 */
	public static UdrRowConverter createEmptyUdrRowConverter()
	{
		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				return UdrFactory.createColumnMap();
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = {};
				
				return retn;
			}
		};
		return converter;
	}
	
	
	/**
	 * Uses the same name for the output column and for the database column it reads.
	 */
	public static UdrRowConverter createOneIntUdrRowConverter(String name)
	{
		return createOneIntUdrRowConverter(name,name);
	}
	
	/**
	 * Maps one database column to a single BIGDECIMAL output column at position 0. Each row looks
	 * up dbColumnName in the source column map, so that column has to be present in the query's
	 * result.
	 */
	public static UdrRowConverter createOneBigDecimalUdrRowConverter(final String udrColumnName, final String dbColumnName)
	{
		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				UdrColumnMap retn = UdrFactory.createColumnMap();
				retn.put(udrColumnName, new TUdrColumnMapItem(0, FieldType.BIGDECIMAL));
				return retn;
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = new Object[1];
				retn[0] = UdrFactory.getValueAsBigDecimal(sourceRow[ sourceMap.get(dbColumnName).getColumnNumber() ]);
				return retn;
			}
		};
		return converter;
	}
	
	/**
	 * Like the BigDecimal converter but outputs an INTEGER; a SQL NULL becomes 0, so 0 and NULL
	 * cannot be told apart afterwards.
	 */
	public static UdrRowConverter createOneIntUdrRowConverter(final String udrColumnName, final String dbColumnName)
	{
		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				UdrColumnMap retn = UdrFactory.createColumnMap();
				retn.put(udrColumnName, new TUdrColumnMapItem(0, FieldType.INTEGER));
				return retn;
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = new Object[1];
				Object val = sourceRow[ sourceMap.get(dbColumnName).getColumnNumber() ]; 
				if (val == null) retn[0] = new Integer(0);
				else retn[0] = UdrFactory.getValueAsInteger(val);
				return retn;
			}
		};
		return converter;
	}
	
	/**
	 * Reads an int key from the column and makes an identifier with idFactory.createFromInt. The
	 * input and output columns share one name. A SQL NULL is replaced by 0 before conversion, so
	 * it gives the identifier for key 0.
	 */
	public static UdrRowConverter createOneUdrIdentifierRowConverter(String columnName, final IUdrIdFactory idFactory)
	{
		final String colname = columnName;
		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				UdrColumnMap retn = UdrFactory.createColumnMap();
				retn.put(colname, new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
				
				return retn;
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = new Object[1];
				Object val = sourceRow[ sourceMap.get(colname).getColumnNumber() ]; 
				if (val == null) val = new Integer(0);
				retn[0] = idFactory.createFromInt( UdrFactory.getKeyIdAsInt(val) );
				
				return retn;
			}
		};
		return converter;
	}
	
	/**
	 * Same as the converter above except a SQL NULL becomes idFactory.createNullIdentifier()
	 * instead of the identifier for 0.
	 */
	public static UdrRowConverter createOneUdrNullIdentifierRowConverter(String columnName, final IUdrIdFactory idFactory)
	{
		final String colname = columnName;
		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				UdrColumnMap retn = UdrFactory.createColumnMap();
				retn.put(colname, new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
				
				return retn;
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = new Object[1];
				Object val = sourceRow[ sourceMap.get(colname).getColumnNumber() ]; 
				if (val == null)
					retn[0] = idFactory.createNullIdentifier();
				else retn[0] = idFactory.createFromInt( UdrFactory.getKeyIdAsInt(val) );
				
				return retn;
			}
		};
		return converter;
	}
	/**
	 * Combines two int columns into one identifier with createFromTwoInt. If either column is NULL
	 * the whole result is the null identifier; no partial value is built.
	 */
	public static UdrRowConverter createUdrIdentifierFromTwoIntRowConverter(String outIdColumnName, 
			 final String inIdColumnName1, final String inIdColumnName2, 
			 final IUdrIdFactory idFactory)
	{
		final String colname = outIdColumnName;

		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				UdrColumnMap retn = UdrFactory.createColumnMap();
				retn.put(colname, new TUdrColumnMapItem(0, FieldType.IDENTIFIER));

				return retn;
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = new Object[1];
				Object val1 = sourceRow[ sourceMap.get(inIdColumnName1).getColumnNumber() ];
				Object val2 = sourceRow[ sourceMap.get(inIdColumnName2).getColumnNumber() ]; 
				if ((val1 == null)||(val2 == null))
					retn[0] = idFactory.createNullIdentifier();
				else retn[0] = idFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(val1), UdrFactory.getKeyIdAsInt(val2));

				return retn;
			}
		};
		return converter;
	}
	/**
	 * Outputs two identifier columns at positions 0 and 1, each read from the input column with
	 * the same name. Each is checked for NULL on its own, so one can be the null identifier while
	 * the other holds a value.
	 */
	public static UdrRowConverter createTwoUdrIdentifierRowConverter(String columnName1, String columnName2, final IUdrIdFactory idFactory)
	{
		final String colname1 = columnName1;
		final String colname2 = columnName2;
		
		UdrRowConverter converter = new UdrRowConverter(){
			@Override
			public UdrColumnMap convertColumnMap(UdrColumnMap input)
			{
				UdrColumnMap retn = UdrFactory.createColumnMap();
				
				retn.put(colname1, new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
				retn.put(colname2, new TUdrColumnMapItem(1, FieldType.IDENTIFIER));
				
				return retn;
			}
			@Override
			public Object[] convertRow(UdrColumnMap sourceMap, Object[] sourceRow) throws UdrException
			{
				Object[] retn = new Object[2];
				Object val = sourceRow[ sourceMap.get(colname1).getColumnNumber() ]; 
				
				if (val == null)
					retn[0] = idFactory.createNullIdentifier();				
				else retn[0] = idFactory.createFromInt( UdrFactory.getKeyIdAsInt(val) );
				
				val = sourceRow[ sourceMap.get(colname2).getColumnNumber() ]; 
				if (val == null)
					retn[1] = idFactory.createNullIdentifier();
				else retn[1] = idFactory.createFromInt( UdrFactory.getKeyIdAsInt(val) );
				return retn;
			}
		};
		return converter;
	}

	/**
	 * Parses the named query once so the result can be passed to writePrepared many times without
	 * parsing the text again.
	 */
	public static ISqlDbStatement analizeSqlStatement(String query) throws ESqlDbException
	{
		TSqlNamedPreparedStatement stm = new TSqlNamedPreparedStatement(query);
		return stm;
	}
	
	public static UdrColumnMapItem createColumnMapItem(int number, FieldType type)
	{
		return new TUdrColumnMapItem( number, type);
	}
	

	/**
	 * Reads at most one row with no converter and hands it to UdrFactory, which keeps the listed
	 * columns and applies the upper flag to their keys. The inner read runs with autoRelease
	 * false, and release happens once in finally on every path. It returns null when the query
	 * finds no row.
	 */
	public static TBasicUdrStruct readBasicUdrStruct(Set<String> columnList, boolean upper, String query, List<?> params, ISqlDbResource db, boolean autoRelease)
			throws ESqlDbException
	{
		try {
			UdrStruct k = readStructOrNullWithRowConv(db, query, params, null, false);
			if (k == null) return null;
			
			return UdrFactory.getDataFromUdrStructAsBasicUdrStructConvertKeys(k, columnList, upper);			
		}
		catch (ESqlDbException e) {
			throw e;
		}
		catch (UdrException e) {
			throw new ESqlDbException("Odczyt prostej nierzutowanej struktury bazodanowej", e);
		}
		finally {
			if (autoRelease) db.release();
		}
	}
	
	
	
	/**
	 * Returns the table's column names in lowercase. For SYBASE and POSTGRESQL it takes them from
	 * result-set metadata; for other engines it queries Information_Schema.Columns with a
	 * positional '?' parameter. On that path a UdrException while iterating is only printed, so a
	 * partly filled set can be returned.
	 */
	public static HashSet<String> readColumnListForTable(ISqlDbResource db, String tableName, boolean autoRelease)
			throws ESqlDbException
	{
		HashSet<String> columnList = new HashSet<String>();
		
		if ((db.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) ||
			(db.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL))
			return getColumnListForSybase(db, tableName, autoRelease);
		
		String ecl = "SELECT column_name FROM Information_Schema.Columns WHERE table_name= ?";
		
		UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(db, ecl, TSqlDbFactory.createOneStringParamList(tableName), null, autoRelease);
		try{
		while (it.next())
		{
			UdrStruct row = it.getCurrentValue();
			columnList.add( row.getFieldStringValue("column_name").toLowerCase() );
		}
		}catch(UdrException x){x.printStackTrace();}
		it.close();
		return columnList;
	}
	
	private static HashSet<String> getColumnListForSybase(ISqlDbResource db, String tableName, boolean autoRelease) throws ESqlDbException
	{
		HashSet<String> columnList = new HashSet<String>();
		
		// The condition 1=2 returns no rows, but the driver still reports the full column list in
		// the metadata.
		String ecl = "SELECT * FROM " + tableName + " WHERE 1=2";
		
		PreparedStatement stm = null;
		try {
			stm = db.prepareStatement(ecl);
			ResultSet rs = stm.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			// JDBC column indexes start at 1, which is why the label is read at i+1.
			for (int i=0; i<md.getColumnCount(); i++)
				columnList.add( md.getColumnLabel(i+1).toLowerCase() ); 
		}
		catch (SQLException x) {
			throw new ESqlDbException(x.getMessage(), x);
		}
		catch (SqlDbOutOfResourcesException x) {
			throw new ESqlDbException(x.getMessage(), x);
		}
		finally {
			try {
				if (stm != null) stm.close();
			} catch (SQLException x) {}
			if (autoRelease) db.release();
		}
		
		return columnList;
	}

	/**
	 * Looks only in the 'public' schema and compares the lowercased table name. Any failure is
	 * printed and treated as 'not found', so this method never throws.
	 */
	private static boolean checkIfTableExistsPostgresql(String tableName, ISqlDbResource db, boolean autoRelease) 
	{
		boolean success = false;
	
		try {		
			UdrStruct z = TSqlDbFactory.readStructOrNullWithRowConv(db,  "select * from pg_tables where schemaname='public' and tablename='" + tableName.toLowerCase() + "'",
					TSqlDbFactory.createEmptyParamList(), null, false);
			if (z != null)
				success = true;      
		}
		catch (Throwable x) {
			x.printStackTrace();
		}
		finally {
			if (autoRelease) db.release();
		}
		return success;
	}
	/**
	 * Matches the lowercased table and index names within the 'public' schema; any error gives
	 * false.
	 */
	private static boolean checkIfIndexExistsPostgresql(String tableName, String indexName, ISqlDbResource db, boolean autoRelease) 
	{
		boolean success = false;
	
		try {		
			UdrStruct z = TSqlDbFactory.readStructOrNullWithRowConv(db,  "select * from pg_indexes where schemaname='public' and tablename='" + 
					tableName.toLowerCase() + "' and indexname='" + indexName.toLowerCase() + "'",
					TSqlDbFactory.createEmptyParamList(), null, false);
			if (z != null)
				success = true;      
		}
		catch (Throwable x) {
			x.printStackTrace();
		}
		finally {
			if (autoRelease) db.release();
		}
		return success;
	}
	/**
	 * Looks the constraint up in information_schema.table_constraints for the 'public' schema;
	 * errors give false.
	 */
	private static boolean checkIfConstraintExistsPostgresql(String tableName, String constrName, ISqlDbResource db, boolean autoRelease) 
	{
		boolean success = false;
	
		try {		
			UdrStruct z = TSqlDbFactory.readStructOrNullWithRowConv(db, "select * from information_schema.table_constraints where constraint_schema='public' and table_name='" + tableName.toLowerCase() +
					"' and constraint_name='" + constrName.toLowerCase() + "'",
					TSqlDbFactory.createEmptyParamList(), null, false);
			if (z != null)
				success = true;      
		}
		catch (Throwable x) {
			x.printStackTrace();
		}
		finally {
			if (autoRelease) db.release();
		}
		return success;
	}

	/**
	 * Only POSTGRESQL is actually checked. For every other engine it returns true without querying
	 * and does not release the resource even when autoRelease is set.
	 */
	public static boolean checkIfConstraintExists(String tableName, String constrName, ISqlDbResource db, boolean autoRelease)
	{
		boolean success = true; 
		if (db.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
			return checkIfConstraintExistsPostgresql(tableName, constrName, db, autoRelease); 
		}
		return success;
	}
	
	/**
	 * Checks by reading one row from the table: 'top 1' syntax by default and LIMIT 1 for MySQL.
	 * POSTGRESQL uses the catalogue lookup instead. Any ESqlDbException from the read counts as
	 * 'table missing'. Release is done in both branches because the read runs with autoRelease
	 * false.
	 */
	public static boolean checkIfTableExists(String tableName, ISqlDbResource db, boolean autoRelease)
	{
		boolean success = true; 
		String query = "SELECT top 1 * FROM " + tableName;
		
		if (db.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) { 
		
			return checkIfTableExistsPostgresql(tableName, db, autoRelease);
			
		}
	
		if (db.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) { 
			query = "SELECT * FROM " + tableName + " LIMIT 1"; 
		}
		
		try {
			TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
			if (autoRelease) db.release();
		}
		catch (ESqlDbException x) {
			if (autoRelease) db.release();
			success = false;
		}
		return success;
	}


	/**
	 * Runs one catalogue query per engine and reports true only when it returns a row. Query
	 * errors are swallowed and give false, and an engine not listed gives false. The POSTGRESQL
	 * helper gets false for autoRelease because the outer finally releases once for all branches.
	 */
	public static boolean checkIfIndexExists(String tableName, String indexName, ISqlDbResource db, boolean autoRelease)
	{
		boolean success = false;	
		try {
		
		if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
		{
			String query = "select * from sys.indexes where name='" + indexName + "' AND object_id = OBJECT_ID('" + tableName + "')";
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					success = true;					
				}
			} catch (ESqlDbException e) {
			}			
		}
		else if (db.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
		{		
			
			success = checkIfIndexExistsPostgresql(tableName, indexName, db, false);
		}
		else if (db.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
		{
			String query = "show index from " + tableName + " where key_name='" + indexName + "'";
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					success = true;					
				}
			} catch (ESqlDbException e) {
			}
			
			// After the MySQL lookup, any open transaction on the resource is rolled back;
			// failures of the rollback are only printed.
			try {
				if (db.isInTransaction())
					db.rollbackTransaction();
			}catch(SQLException x) { x.printStackTrace();}
			catch(SqlDbOutOfResourcesException x) { x.printStackTrace();}
		}
		else if (db.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE)
		{
			String query = "select o.name, i.name from sysobjects o join dbo.sysindexes i on (o.id = i.id) where o.name='" + tableName + "' and i.name='" + indexName + "'";
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					success = true;					
				}
			} catch (ESqlDbException e) {
			}
			
		}
		}finally {
		if (autoRelease) db.release();
		}
		
		return success;
	}
	/**
	 * Returns true when the engine's catalogue lists the name and false on any query error or for
	 * an engine not listed. On MS SQL Server only objects of type 'FN' count. On Sybase the lookup
	 * matches sysobjects entries of type 'P'. MySQL lowercases the name, and like the index check
	 * it rolls back an open transaction afterwards.
	 */
	public static boolean checkIfFunctionExists(String func, ISqlDbResource db, boolean autoRelease)
	{
		boolean success = false;	
		
	try {
		String query;
		if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			// This statement always returns one row with IsFunction set to 1 or 0, so the value
			// has to be checked; a row alone is not enough.
			query = "if exists(select 1 from dbo.sysobjects where id = OBJECT_ID(N'[dbo].[" + func + "]') and [type] = N'FN')  select 1 as IsFunction else select 0 as IsFunction";
					
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					if (z.hasField("IsFunction"))
					{
						try {
							// A UdrException while reading the flag leaves success false.
							int fl = UdrFactory.getValueAsInteger(z.getFieldIntegerValue("IsFunction")).intValue();
							if (fl == 1) success = true;
						}catch(UdrException x){}
					}					
				}
			} catch (ESqlDbException e) {
			}
		}
		else if (db.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
		{
			query = "select * from pg_proc where proname='" + func + "'";
					
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					success = true;	
				}
			} catch (ESqlDbException e) {
			}
		}
		else if (db.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
		{

			query = "show function status where name='" +func.toLowerCase() + "'";
			
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					success = true;	
				}
			} catch (ESqlDbException e) {
			}
			try {
				if (db.isInTransaction())
					db.rollbackTransaction();
			}catch(SQLException x) { x.printStackTrace();}
			catch(SqlDbOutOfResourcesException x) { x.printStackTrace();}
		}
		else if (db.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE)
		{
			query = "select name from sysobjects where type='P' and name='" +func + "'";
			try {
				UdrStruct z =TSqlDbFactory.readStructOrNullWithRowConv(db, query, TSqlDbFactory.createEmptyParamList(), null, false);
				if (z != null)
				{
					success = true;	
				}
			} catch (ESqlDbException e) {
			}
		}
		}finally {
			if (autoRelease) db.release();
		}
		return success;
	}
	
	/**
	 * Checks the lowercased column name against readColumnListForTable, which already lowercases
	 * every entry. Any failure is rewrapped as a plain Exception, and release happens once in the
	 * outer finally.
	 */
	public static boolean checkIfColumnExists(String tableName, String columnName, ISqlDbResource db, boolean autoRelease) throws Exception
	{
	    boolean success = false;
	    try{
		try {
		    HashSet<String> k = readColumnListForTable(db, tableName, false);
		    success = k.contains(columnName.toLowerCase());
		    return success;
		}catch(Throwable x){
			throw new Exception(x.getMessage(), x);
		}
	    }finally{
		if (autoRelease) db.release();
	    }
	}
	



	public static IDateTime readServerTime(ISqlDbResource db, boolean autoRelease)
			throws Exception {
		try {
			// This text is sent to every engine as it is; the value is read back through the
			// 'czas' alias.
			String query = "select getdate() as czas";
			
			UdrStruct z = readStructOrNullWithRowConv(db, query, createEmptyParamList(), null, false);
			IDateTime czas = TDateTimeFactory.createDateTime(z.getFieldDateValue("czas"));
			return czas;
		}
		finally {
			if (autoRelease && (db != null)) db.release();
		}
	}
	
	/**
	 * Convenience overload that never releases the resource.
	 */
	public static String limitSql(ISqlDbResource db, int maxRecords, String query)
	{
		return limitSql(db, maxRecords, false, query);
	}
	/**
	 * Changes only the SQL text and runs no query; the resource is used to read the engine type
	 * and, when autoRelease is set, is released.
	 */
	public static String limitSql(ISqlDbResource db, int maxRecords, boolean autoRelease, String query) 
	{
		String q = "";
		try {
			
		  q = query;	
				
	       if ((db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)||
	       		(db.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE))
	       {
	    	  // Inserts TOP after the first 'select ', found without regard to case. For "SELECT a
	    	  // FROM t" and 5 the result is "SELECT  top 5 a FROM t". A query with no 'select ' is
	    	  // left unchanged.
	    	  int indx = q.toLowerCase().indexOf("select ");
	    	  
	    	  if (indx >= 0)
	    	  {
	    		   String c1 = q.substring(0,indx + 7);
	    		   c1 += " top " + Integer.toString(maxRecords) + " ";
	    		   
	    		   c1 += q.substring(indx + 7);
	    		   
	    		   q = c1;	    		   
	    	  }	    	  	    	 
	       }
	       else if ((db.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)||
	       		(db.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL))
			{
			
				// Appended at the very end, so "select a from t" with 5 becomes "select a from t
				// limit 5 ". Engines other than the four listed get the query back unchanged.
				q += " limit " + Integer.toString(maxRecords) + " ";
			}
		
		}finally {
		if (autoRelease) db.release();
	    }
		return q;
	}
	
	
}
