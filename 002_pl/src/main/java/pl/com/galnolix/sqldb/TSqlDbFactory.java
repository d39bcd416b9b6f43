/*
 * Static helpers that run SQL through an ISqlDbResource and bind typed parameter lists onto JDBC
 * statements. Reads go through readIteratorWithRowConv or readIteratorWithVertConv, which return
 * closable UDR iterators; the readStruct methods reuse them, take the first row and close the
 * iterator. Writes, batches and procedure calls all bind parameters with fillPreparedStatement and
 * then execute. pCloseResource decides whether the resource is released by this call or handed on
 * with the result-set wrapper. Failures are rethrown as ESqlDbException with the resource
 * description and a SQL and parameter dump from prepareInfoSql, and write, writePrepared and
 * writeCall empty the caller's parameter list when they finish.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The class has no fields and keeps no state between calls, so all shared state lives in the
 * resource, statements and parameter lists that the caller passes in.
 */
public class TSqlDbFactory {
    
    /**
     * Wraps an open JDBC connection in a TSqlDatabase. pMaxResourceAmmount is passed through
     * unchanged, and any SQLException from the constructor reaches the caller.
     */
    public static ISqlDatabase createDb(Connection pConnection, int pDbId, String pDbName, int pMaxResourceAmmount, IEventJournal pEventJournal) throws SQLException {
        return new TSqlDatabase(pConnection, pDbId, pDbName, pMaxResourceAmmount, pEventJournal);
    }
    
    
    /**
     * Builds a parameter that binds SQL NULL at the given index. The type chooses the SQL null
     * type used in fillPreparedStatement, for example CHAR for STRING and BIGINT for NUMBER.
     */
    public static ISqlDbStatementParam createNullParam(int pParamIndx, ISqlDbStatementBaseParam.ParamType pType) {
        return new TSqlParam(pParamIndx, pType);
    }
    
    
    /**
     * Each createParam overload passes the index and value to the matching TSqlParam constructor.
     * The index becomes the JDBC position unchanged, so it starts at 1, and the type that
     * fillPreparedStatement switches on is whatever TSqlParam records for the value.
     */
    public static ISqlDbStatementParam createParam(int pParamIndx, BigDecimal pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    public static ISqlDbStatementParam createParam(int pParamIndx, String pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    public static ISqlDbStatementParam createParam(int pParamIndx, Integer pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    public static ISqlDbStatementParam createParam(int pParamIndx, int pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    public static ISqlDbStatementParam createParam(int pParamIndx, INumber pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    public static ISqlDbStatementParam createParam(int pParamIndx, IDateTime pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    public static ISqlDbStatementParam createParam(int pParamIndx, Date pValue) {
        return new TSqlParam(pParamIndx, pValue);
    }
    
    
    /**
     * Runs a query and returns an iterator over its rows, converting each row when
     * pUdrRowConverter is given. On success, TDbSimpleResultSet receives the statement, the
     * resource and the pCloseResource flag, so the caller must close the returned iterator. If
     * prepare, bind or execute fails, the resource is released here when pCloseResource is true,
     * and the error is rethrown with the SQL dump.
     */
    public static UdrClosableIterator readIteratorWithRowConv(ISqlDbResource pResource, String pBaseSql, List<?> pParamList,
        UdrRowConverter pUdrRowConverter, boolean pCloseResource) throws ESqlDbException {
        UdrClosableIterator udrIter = null;
        if (pResource == null) {
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv] Brak obiektu zasobu bazy danych");
        }
        PreparedStatement ps = null;
        TDbSimpleResultSet resDbSet;
        try {
            
            // After the resource has been released, prepareStatement throws
            // SqlDbOutOfResourcesException, which has its own catch clause and message below.
            ps = pResource.prepareStatement(pBaseSql);
            fillPreparedStatement(pParamList, ps);
            ResultSet result = ps.executeQuery();
            resDbSet = new TDbSimpleResultSet(result, pResource, ps, pCloseResource);
        } catch (SQLException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            // When pCloseResource is false, the caller still owns the resource and must release it
            // after this exception.
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + pResource.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);
        } catch (UdrException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + pResource.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);
        } catch (SqlDbOutOfResourcesException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + pResource.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, e);
        } catch (RuntimeException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + pResource.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);
        }
        // With a null converter, the iterator yields the raw SQL rows without conversion.
        if (pUdrRowConverter == null) {
            udrIter = UdrFactory.createUdrClosableIterator(resDbSet);
        } else {
            udrIter = UdrFactory.createUdrClosableIterator(resDbSet, pUdrRowConverter);
        }
        return udrIter;
    }
    
    
    /**
     * Same flow and the same pCloseResource ownership rule as readIteratorWithRowConv, except that
     * rows pass through a vertical converter instead of a per-row converter.
     */
    public static UdrClosableIterator readIteratorWithVertConv(ISqlDbResource pResource, String pBaseSql, List<?> pParamList,
        UdrVerticalConverter pUdrVerticalConverter, boolean pCloseResource) throws ESqlDbException {
        UdrClosableIterator udrIter = null;
        if (pResource == null) {
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv] Brak obiektu zasobu bazy danych");
        }
        PreparedStatement ps = null;
        TDbSimpleResultSet resDbSet;
        try {
            
            ps = pResource.prepareStatement(pBaseSql);
            fillPreparedStatement(pParamList, ps);
            ResultSet result = ps.executeQuery();
            resDbSet = new TDbSimpleResultSet(result, pResource, ps, pCloseResource);
        } catch (SQLException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv]" + pResource.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);
        } catch (UdrException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv] " + pResource.getDbControllerDescription() + "Błąd odczytu danych z bazy, Info: " + info, e);
        } catch (SqlDbOutOfResourcesException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv]" + pResource.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, e);
        } catch (RuntimeException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            if (pCloseResource) {
                pResource.release();
            }
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv]" + pResource.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, e);
        }
        if (pUdrVerticalConverter == null) {
            udrIter = UdrFactory.createUdrClosableIterator(resDbSet);
        } else {
            udrIter = UdrFactory.createUdrClosableIterator(resDbSet, pUdrVerticalConverter);
        }
        return udrIter;
    }
    
    
    /**
     * Returns the first row of the query and ignores any later rows. If the query returns no rows,
     * it throws ESqlDbException with pNoneRecordException appended to the message.
     */
    public static UdrStruct readStructWithRowConv(ISqlDbResource pResource, String pBaseSql, List<?> pParamList,
        UdrRowConverter pUdrRowConverter, String pNoneRecordException, boolean pCloseResource) throws ESqlDbException {
        
        UdrClosableIterator udrIter = readIteratorWithRowConv(pResource, pBaseSql, pParamList, pUdrRowConverter, pCloseResource);
        try {
            if (udrIter.next()) {
                return udrIter.getCurrentValue();
            } else {
                throw new ESqlDbException("[TSqlDbFactory:readStructWithRowConv]" + pResource.getDbControllerDescription() + " " + pNoneRecordException);
            }
        } catch (UdrException ex) {
            throw new ESqlDbException("[TSqlDbFactory:readStructWithRowConv]" + pResource.getDbControllerDescription() + " Błąd typu Udr podczas odczytu rekordu", ex);
        } finally {
            // Because this is in finally, the iterator is closed whether a row was found, was
            // missing, or failed to convert.
            udrIter.close();
        }
    }
    
    
    /**
     * Same as readStructWithRowConv, except that an empty result returns null instead of throwing.
     */
    public static UdrStruct readStructOrNullWithRowConv(ISqlDbResource pResource, String pBaseSql, List<?> pParamList,
        UdrRowConverter pUdrRowConverter, boolean pCloseResource) throws ESqlDbException {
        
        UdrClosableIterator udrIter = readIteratorWithRowConv(pResource, pBaseSql, pParamList, pUdrRowConverter, pCloseResource);
        try {
            if (udrIter.next()) {
                return udrIter.getCurrentValue();
            } else {
                return null;
            }
        } catch (UdrException ex) {
            throw new ESqlDbException("[TSqlDbFactory:readStructOrNullWithRowConv]" + pResource.getDbControllerDescription() + " Błąd typu Udr podczas odczytu rekordu", ex);
        } finally {
            udrIter.close();
        }
    }
    
    
    /**
     * Vertical-converter counterpart of readStructWithRowConv: returns the first row, or throws
     * ESqlDbException carrying pNoneRecordException when the query returns none.
     */
    public static UdrStruct readStructWithVertConv(ISqlDbResource pResource, String pBaseSql, List<?> pParamList,
        UdrVerticalConverter pUdrVerticalConverter, String pNoneRecordException, boolean pCloseResource) throws ESqlDbException {
        
        UdrClosableIterator udrIter = readIteratorWithVertConv(pResource, pBaseSql, pParamList, pUdrVerticalConverter, pCloseResource);
        try {
            if (udrIter.next()) {
                return udrIter.getCurrentValue();
            } else {
                throw new ESqlDbException("[TSqlDbFactory:readStructWithVertConv]" + pResource.getDbControllerDescription() + " " + pNoneRecordException);
            }
        } catch (UdrException e) {
            throw new ESqlDbException("[TSqlDbFactory:readStructWithVertConv] " + pResource.getDbControllerDescription() + "Błąd odczytu danych z bazy", e);
        } finally {
            udrIter.close();
        }
    }
    
    
    /**
     * Vertical-converter counterpart of readStructOrNullWithRowConv: returns the first row, or
     * null when the query returns none.
     */
    public static UdrStruct readStructOrNullWithVertConv(ISqlDbResource pResource, String pBaseSql, List<?> pParamList,
        UdrVerticalConverter pUdrVerticalConverter, boolean pCloseResource) throws ESqlDbException {
        
        UdrClosableIterator udrIter = readIteratorWithVertConv(pResource, pBaseSql, pParamList, pUdrVerticalConverter, pCloseResource);
        try {
            if (udrIter.next()) {
                return udrIter.getCurrentValue();
            } else {
                return null;
            }
        } catch (UdrException e) {
            throw new ESqlDbException("[TSqlDbFactory:readStructWithVertConv] " + pResource.getDbControllerDescription() + "Błąd odczytu danych z bazy", e);
        } finally {
            udrIter.close();
        }
    }
    
    
    /**
     * Runs one update statement and, when pGetLastSelectIdSql is non-empty, runs that query
     * afterwards on a plain Statement to fetch an id. Returns that id, or -1 when no id query is
     * given or it returns no row. When pCloseResource is true, the resource is released in finally
     * whatever the outcome.
     */
    public static int write(ISqlDbResource pResource, String pBaseSql, List<?> pParamList, String pGetLastSelectIdSql, boolean pCloseResource) throws ESqlDbException {
        if (pResource == null) {
            throw new ESqlDbException("[TSqlDbFactory:write] Brak obiektu zasobu bazodanowego");
        }
        PreparedStatement ps = null;
        Statement entityStmt = null;
        int recId = -1;
        try {
            
            ps = pResource.prepareStatement(pBaseSql);
            fillPreparedStatement(pParamList, ps);
            ps.executeUpdate();
            ps.close();
            // An empty string skips the id lookup and leaves recId at -1. A null string throws
            // NullPointerException, which the Exception clause wraps like any other failure.
            if (pGetLastSelectIdSql.length() > 0) {
                
                entityStmt = pResource.createStatement();
                ResultSet result = entityStmt.executeQuery(pGetLastSelectIdSql);
                if (result.next()) {
                    // Only the first column of the first row is read. intValue drops any fraction
                    // and keeps the low 32 bits, so 42 comes back as 42, but a value beyond the
                    // int range wraps.
                    recId = result.getBigDecimal(1).intValue();
                }
                entityStmt.close();
            }
        } catch (SQLException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            throw new ESqlDbException("[TSqlDbFactory:write] " + pResource.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, e);
        } catch (Exception e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            throw new ESqlDbException("[TSqlDbFactory:write]" + pResource.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, e);
        } finally {
            // The caller's list is emptied on success and on failure. The catch clauses run before
            // finally, so the parameter dump in the error message is built while the list is still
            // full.
            pParamList.clear();
            try {
                // On the success path entityStmt is already closed, and JDBC defines closing a
                // closed Statement as a no-op. A failure here is ignored so that it cannot replace
                // the exception being thrown.
                if (entityStmt != null) {
                    entityStmt.close();
                }
            } catch (SQLException ex) {
            }
            if (pCloseResource) {
                pResource.release();
            }
        }
        return recId;
    }
    
    
    /**
     * Binds each list in pParamTabList as one batch entry and runs them all with a single
     * executeBatch. Unlike write, the lists are not cleared, and error messages report only how
     * many lists there were, not their values.
     */
    public static void writeBatch(ISqlDbResource pResource, String pBaseSql, List<?>[] pParamTabList, boolean pCloseResource) throws ESqlDbException {
        if (pResource == null) {
            throw new ESqlDbException("[TSqlDbFactory:write] Brak obiektu zasobu bazodanowego");
        }
        PreparedStatement ps = null;
        try {
            
            ps = pResource.prepareStatement(pBaseSql);
            // This call goes to the array overload, which fills the statement from each list and
            // adds one batch entry per list.
            fillPreparedStatement(pParamTabList, ps);
            ps.executeBatch();
            ps.close();
            
        } catch (SQLException e) {
            String info = prepareInfoSql(pBaseSql, pParamTabList);
            throw new ESqlDbException("[TSqlDbFactory:write] " + pResource.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, e);
        } catch (Exception e) {
            String info = prepareInfoSql(pBaseSql, pParamTabList);
            throw new ESqlDbException("[TSqlDbFactory:write]" + pResource.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, e);
        } finally {
            if (pCloseResource) {
                pResource.release();
            }
        }
    }
    
    
    /**
     * Binds pParamList onto a statement the caller prepared, executes it, and then, if given, runs
     * pPrepareStmtGetId to fetch the new id. Neither statement is closed here, so the caller keeps
     * both for later calls; only the id query's ResultSet is closed. Returns -1 when there is no
     * id statement or it returns no row. Error messages carry no SQL text because no SQL string is
     * passed in.
     */
    public static int writePrepared(PreparedStatement pPrepareStmt, List<?> pParamList, PreparedStatement pPrepareStmtGetId) throws ESqlDbException {
        int recId = -1;
        try {
            
            fillPreparedStatement(pParamList, pPrepareStmt);
            pPrepareStmt.executeUpdate();
            
            if (pPrepareStmtGetId != null) {
                ResultSet result = pPrepareStmtGetId.executeQuery();
                if (result.next()) {
                    // Same first-column conversion as in write: the BigDecimal is narrowed with
                    // intValue.
                    recId = result.getBigDecimal(1).intValue();
                }
                result.close();
            }
        } catch (SQLException e) {
            throw new ESqlDbException("[TSqlDbFactory:writePrepared] Błąd zapisu do bazy danych", e);
        } catch (Exception e) {
            throw new ESqlDbException("[TSqlDbFactory:writePrepared] Błąd zapisu do bazy danych", e);
        } finally {
            // The list is cleared on every outcome, as in write.
            pParamList.clear();
        }
        return recId;
    }
    
    
    /**
     * Runs a stored-procedure call through a CallableStatement and binds its parameters the same
     * way as a prepared statement. No result or output parameter is read. The finally block clears
     * the list, closes the statement while ignoring close errors, and releases the resource when
     * pCloseResource is true.
     */
    public static void writeCall(ISqlDbResource pResource, String pBaseSql, List<?> pParamList, boolean pCloseResource) throws ESqlDbException {
        if (pResource == null) {
            throw new ESqlDbException("[TSqlDbNamedFactory:writeCall] Brak obiektu zasobu bazodanowego");
        }
        CallableStatement cs = null;
        try {
            
            cs = pResource.prepareCall(pBaseSql);
            fillPreparedStatement(pParamList, cs);
            cs.execute();
        } catch (SQLException e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            throw new ESqlDbException("[PosPremium:TPcmDbLib:udrSave] " + pResource.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, e);
        } catch (Exception e) {
            String info = prepareInfoSql(pBaseSql, pParamList);
            throw new ESqlDbException("[PosPremium:TPcmDbLib:udrSave]" + pResource.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, e);
        } finally {
            pParamList.clear();
            try {
                if (cs != null) {
                    cs.close();
                }
            } catch (SQLException ex) {
            }
            if (pCloseResource) {
                pResource.release();
            }
        }
    }
    
    
    /**
     * Generic helper, so callers get an empty list whose element type is inferred from where it is
     * used.
     */
    public static <T> ArrayList<T> createEmptyParamList() {
        return new ArrayList<>();
    }
    
    
    /**
     * Converts the identifier to an int through the id factory and puts it in the list as the only
     * parameter, at index 1. If the conversion fails, the UdrException is rethrown as
     * ESqlDbException with the same message and cause.
     */
    public static ArrayList<ISqlDbStatementParam> createOneIntIdParamList(UdrIdentifier pIdentifier, IUdrIdFactory pUdrIdFactory) throws ESqlDbException {
        Integer intId;
        try {
            intId = new Integer(pUdrIdFactory.getIntFromId(pIdentifier));
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<>();
        paramList.add(createParam(1, intId));
        return paramList;
    }
    
    
    /**
     * The first identifier is bound at index 1 and the second at index 2. If the first conversion
     * fails, the second is never attempted.
     */
    public static ArrayList<ISqlDbStatementParam> createTwoIntIdParamList(UdrIdentifier pIdentifier1, UdrIdentifier pIdentifier2, IUdrIdFactory pUdrIdFactory) throws ESqlDbException {
        Integer intId;
        try {
            intId = new Integer(pUdrIdFactory.getIntFromId(pIdentifier1));
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<>();
        paramList.add(createParam(1, intId));
        try {
            intId = new Integer(pUdrIdFactory.getIntFromId(pIdentifier2));
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        paramList.add(createParam(2, intId));
        return paramList;
    }
    
    
    public static ArrayList<ISqlDbStatementParam> createOneDateTimeParamList(IDateTime pDateTime) {
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<>();
        paramList.add(createParam(1, pDateTime));
        return paramList;
    }
    
    
    public static ArrayList<ISqlDbStatementParam> createOneStringParamList(String pStringValue) {
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<>();
        paramList.add(createParam(1, pStringValue));
        return paramList;
    }
    
    
    /**
     * Binds every parameter in the list onto pPs at the parameter's own index, not its list
     * position, so the order of the list does not matter. Each element must implement
     * ISqlDbStatementParam, or the cast throws ClassCastException. A type with no case below sets
     * nothing.
     */
    private static void fillPreparedStatement(List<?> pParamList, PreparedStatement pPs) throws SQLException {
        INumber arNumber = null;
        for (int p = 0; p < pParamList.size(); p++) {
            ISqlDbStatementParam param = (ISqlDbStatementParam) pParamList.get(p);
            switch (param.getType()) {
                case STRING: {
                    if (param.isNullValue()) {
                        // A null string is bound with SQL type CHAR.
                        pPs.setNull(param.getIndex(), java.sql.Types.CHAR);
                    } else {
                        pPs.setString(param.getIndex(), (String) param.getValue());
                    }
                    break;
                }
                case INTEGER: {
                    if (param.isNullValue()) {
                        pPs.setNull(param.getIndex(), java.sql.Types.INTEGER);
                    } else {
                        // A non-null INTEGER value is cast directly, so it must be a
                        // java.lang.Integer at this point.
                        pPs.setInt(param.getIndex(), ((Integer) param.getValue()).intValue());
                    }
                    break;
                }
                case NUMBER: {
                    if (param.isNullValue()) {
                        // A null NUMBER is always bound as BIGINT, whether a non-null value would
                        // have gone as an int or as a BigDecimal.
                        pPs.setNull(param.getIndex(), java.sql.Types.BIGINT);
                    } else {
                        // Numbers are rounded to 4 decimal places first; a whole result such as
                        // 12.00004 becomes 12 and is bound as an int, while 12.5 or a whole value
                        // beyond the int range is bound as BigDecimal.
                        arNumber = ((INumber) param.getValue()).round(4);
                        // Both range bounds are inclusive: 2147483647 is bound with setInt, while
                        // 2147483648 is bound with setBigDecimal.
                        if (arNumber.isIntegral()
                                && arNumber.asBigDecimal().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0
                                && arNumber.asBigDecimal().compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0) {
                            pPs.setInt(param.getIndex(), arNumber.asInt());
                        } else {
                            pPs.setBigDecimal(param.getIndex(), arNumber.asBigDecimal());
                        }
                    }
                    break;
                }
                case TIMESTAMP: {
                    if (param.isNullValue()) {
                        pPs.setNull(param.getIndex(), java.sql.Types.TIMESTAMP);
                    } else {
                        // The value is cast straight to java.sql.Timestamp, so a TIMESTAMP
                        // parameter must hold one here, or a ClassCastException is thrown.
                        pPs.setTimestamp(param.getIndex(), (Timestamp) param.getValue());
                    }
                    break;
                }
            }
        }
    }
    
    
    /**
     * Fills the statement and adds one batch entry per list, in array order, which is the order in
     * which executeBatch runs them.
     */
    private static void fillPreparedStatement(List<?>[] pParamTabList, PreparedStatement pPs) throws SQLException {
        for (List<?> param : pParamTabList) {
            fillPreparedStatement(param, pPs);
            pPs.addBatch();
        }
    }
    
    
    /**
     * Builds the text for error messages: the SQL, followed by one |I=index;T=type;V=value| block
     * per parameter. T uses the type's toString, and a null value prints as null, so index 1
     * holding 5 gives a block starting |I=1; and ending V=5|.
     */
    private static String prepareInfoSql(String pBaseSql, List<?> pParamList) {
        String paramsInfo = "";
        String paramInfoStr;
        for (int i = 0; i < pParamList.size(); i++) {
            ISqlDbStatementParam param = (ISqlDbStatementParam) pParamList.get(i);
            paramInfoStr = "|%s=%d;%s=%s;%s=%s|";
            paramInfoStr = String.format(paramInfoStr, "I", param.getIndex(), "T", param.getType().toString(), "V", (param.getValue() == null) ? "null" : param.getValue().toString());
            paramsInfo = paramsInfo + paramInfoStr;
        }
        return "Polecenie SQL: " + pBaseSql + "  Dane: " + paramsInfo;
    }
    
    
    /**
     * The batch variant reports only how many parameter lists there were; for example, three lists
     * give a count of 3, with no values.
     */
    private static String prepareInfoSql(String pBaseSql, List<?>[] pParamTabList) {
        String paramsInfo = pParamTabList.length + " rekordów";
        return "Polecenie SQL: " + pBaseSql + "  Dane: " + paramsInfo;
    }
    
    
    /**
     * A converter that ignores the SQL columns: it returns an empty column map and turns each row
     * into a zero-length array.
     */
    public static UdrRowConverter createEmptyUdrRowConverter() {
        return new UdrRowConverter() {
            public UdrColumnMap convertColumnMap(UdrColumnMap pSqlColumnMap) {
                return UdrFactory.createColumnMap();
            }
            
            
            public Object[] convertRow(UdrColumnMap pColumnMap, Object[] pSqlRow) throws UdrException {
                Object[] resultRow = new Object[0];
                return resultRow;
            }
        };
    }
    
    
    /**
     * A converter that takes one SQL column, found by pSqlClmName, and maps it to a single INTEGER
     * column named pClmName at position 0.
     */
    public static UdrRowConverter createOneIntUdrRowConverter(final String pClmName, final String pSqlClmName) {
        return new UdrRowConverter() {
            public UdrColumnMap convertColumnMap(UdrColumnMap pSqlColumnMap) {
                UdrColumnMap retClmMap = UdrFactory.createColumnMap();
                retClmMap.put(pClmName, new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                return retClmMap;
            }
            
            
            public Object[] convertRow(UdrColumnMap pColumnMap, Object[] pSqlRow) throws UdrException {
                Object[] resultRow = new Object[1];
                // The lookup uses the SQL-side column name and indexes pSqlRow, so pColumnMap here
                // must describe the columns of the SQL row.
                Object clmValue = pSqlRow[pColumnMap.get(pSqlClmName).getColumnNumber()];
                // SQL NULL becomes 0, so a NULL and a stored 0 give the same result.
                if (clmValue == null) {
                    resultRow[0] = new Integer(0);
                } else {
                    resultRow[0] = UdrFactory.getValueAsInteger(clmValue);
                }
                return resultRow;
            }
        };
    }
    
    
    /**
     * Wraps a column number and field type in a TUdrColumnMapItem, for callers that build their
     * own column maps.
     */
    public static UdrRowConverter.UdrColumnMapItem createColumnMapItem(int pClmNo, UdrStruct.FieldType pClmType) {
        return new TUdrColumnMapItem(pClmNo, pClmType);
    }
}
