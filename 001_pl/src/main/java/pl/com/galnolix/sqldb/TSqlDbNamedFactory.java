/*
 * Runs SQL with named parameters against an ISqlDbResource and wraps the outcome for the Udr
 * layer. Read methods parse the SQL into a TSqlNamedPreparedStatement, bind the caller's
 * ISqlDbStatementNamedParam list through fillPreparedStatement and execute it. The ResultSet then
 * goes to TDbSimpleResultSet, and UdrFactory wraps it in a closable iterator, optionally reshaped
 * by a row or vertical converter; the single-row readers take the first row and close that
 * iterator. Write methods run one update and can run a second query whose first column comes back
 * as an int total. The forceRelease flag decides whether the resource is released here or left to
 * the iterator or the caller, and most failures are rethrown as ESqlDbException with text from
 * prepareInfoSql.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBasicUdrStruct;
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
 * Has no fields and only static methods, so it keeps no state between calls; all state lives in
 * the resource, statements and lists passed in.
 */
public class TSqlDbNamedFactory {


    /**
     * Passes every argument unchanged to the TSqlDatabase constructor, and any SQLException it
     * raises reaches the caller unwrapped.
     */
    public static ISqlDatabase createDb(Connection dbConnection, int engineType, String dbControllerDescription,
                                        int dataBaseTypeCode, IEventJournal eventJournal) throws SQLException{
        return new TSqlDatabase(dbConnection, engineType, dbControllerDescription, dataBaseTypeCode, eventJournal);
    }



    /**
     * The type is given explicitly because there is no value to carry it; fillPreparedStatement
     * uses the ParamType to choose the JDBC type passed to setNull.
     */
    public static ISqlDbStatementNamedParam createNullParam(String name, ISqlDbStatementBaseParam.ParamType type) {
        return new TSqlNamedParam(name, type);
    }

    /**
     * Each overload wraps one Java value type. The ParamType is set inside TSqlNamedParam, and
     * fillPreparedStatement casts getValue() by that type (String, Integer, INumber or Timestamp),
     * so a value must arrive in the class its type expects or binding fails.
     */
    public static ISqlDbStatementNamedParam createParam(String name, BigDecimal value) {
        return new TSqlNamedParam(name, value);
    }

    public static ISqlDbStatementNamedParam createParam(String name, String value) {
        return new TSqlNamedParam(name, value);
    }

    public static ISqlDbStatementNamedParam createParam(String name, Integer value) {
        return new TSqlNamedParam(name, value);
    }

    public static ISqlDbStatementNamedParam createParam(String name, int value) {
        return new TSqlNamedParam(name, value);
    }

    public static ISqlDbStatementNamedParam createParam(String name, INumber value) {
        return new TSqlNamedParam(name, value);
    }

    public static ISqlDbStatementNamedParam createParam(String name, IDateTime value) {
        return new TSqlNamedParam(name, value);
    }

    public static ISqlDbStatementNamedParam createParam(String name, Date date) {
        return new TSqlNamedParam(name, date);
    }



    /**
     * Runs a parameterised SELECT and returns a lazy iterator over its rows. The ResultSet and
     * statement stay open inside TDbSimpleResultSet, so the caller must close the returned
     * iterator. With forceRelease the resource is released here only when preparing or executing
     * fails; on success the flag is handed on to TDbSimpleResultSet.
     */
    public static UdrClosableIterator readIteratorWithRowConv(ISqlDbResource dbResource, String selectSql, ArrayList<ISqlDbStatementNamedParam> paramsList, UdrRowConverter converter,
                                                              boolean forceRelease) throws ESqlDbException {

        // Checked before the try because every catch block below calls
        // dbResource.getDbControllerDescription() to build its message.
        if(dbResource == null){
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv] Brak obiektu zasobu bazy danych");
        }

        TDbSimpleResultSet simpleResultSet= null;

        try{
            // Parsing yields the JDBC text passed to prepareStatement and a map from parameter
            // name to the list of placeholder ordinals used for binding.
            TSqlNamedPreparedStatement preparedStatement= new TSqlNamedPreparedStatement(selectSql);
            PreparedStatement stm=  dbResource.prepareStatement(preparedStatement.getSqlStatement());

            // Binding must come after prepareStatement and before executeQuery; params whose names
            // do not appear in the map are skipped without error.
            fillPreparedStatement(preparedStatement.getParamsMap(), paramsList, stm);
            ResultSet rs= stm.executeQuery();
            simpleResultSet= new TDbSimpleResultSet(rs,  dbResource, stm, forceRelease);
        }catch(SQLException ex){
            // The message lists the name, type and value of every param, so the failing call can
            // be rebuilt from the log.
            String infoSql= prepareInfoSql(selectSql, paramsList);
            // The release happens only on failure, because on success the open ResultSet still
            // needs the resource until the iterator is closed.
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" +dbResource.getDbControllerDescription()+
                    " Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(UdrException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" +dbResource.getDbControllerDescription()+
                    " Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(SqlDbOutOfResourcesException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" +dbResource.getDbControllerDescription()+
                    " Błąd braku zasobów podczas odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(RuntimeException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConv]" +dbResource.getDbControllerDescription()+
                    " Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }

        // A null converter keeps the rows in the ResultSet's own column layout; otherwise the
        // converter reshapes every row as it is read.
        UdrClosableIterator result;
        if(converter==null)
            result= UdrFactory.createUdrClosableIterator(simpleResultSet);
        else
            result= UdrFactory.createUdrClosableIterator(simpleResultSet,converter);
        return result;
    }

    /**
     * Same flow as readIteratorWithRowConv, but selectSql is run as plain text through a
     * Statement, with no named-parameter parsing or binding.
     */
    public static UdrClosableIterator readIteratorWithRowConvStatic(ISqlDbResource dbResource, String selectSql, UdrRowConverter converter,
                                                                    boolean forceRelease) throws ESqlDbException {

        if(dbResource == null){
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConvStatic] Brak obiektu zasobu bazy danych");
        }

        TDbSimpleResultSet simpleResultSet= null;

        try{

            Statement stm=  dbResource.createStatement();
            // The SQL text goes to executeQuery as is, so it must be complete, with no
            // placeholders left.
            ResultSet rs= stm.executeQuery(selectSql);
            simpleResultSet= new TDbSimpleResultSet(rs,  dbResource, stm, forceRelease);
        }catch(Throwable ex){
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithRowConvStatic]" +dbResource.getDbControllerDescription()+
                    " Błąd odczytu danych z bazy, Info: "+ selectSql, ex);
        }

        UdrClosableIterator result;
        if(converter==null)
            result= UdrFactory.createUdrClosableIterator(simpleResultSet);
        else
            result= UdrFactory.createUdrClosableIterator(simpleResultSet,converter);
        return result;
    }




    /**
     * Identical to readIteratorWithRowConv except that the converter is a UdrVerticalConverter,
     * which selects the other UdrFactory overload.
     */
    public static UdrClosableIterator readIteratorWithVertConv(ISqlDbResource dbResource, String selectSql, ArrayList<ISqlDbStatementNamedParam> paramsList, UdrVerticalConverter converter,
                                                               boolean forceRelease) throws ESqlDbException {
        if(dbResource == null){
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] Brak obiektu zasobu bazy danych");
        }
        TDbSimpleResultSet simpleResultSet= null;


        try{
            TSqlNamedPreparedStatement preparedStatement= new TSqlNamedPreparedStatement(selectSql);
            PreparedStatement stm=  dbResource.prepareStatement(preparedStatement.getSqlStatement());

            fillPreparedStatement(preparedStatement.getParamsMap(), paramsList, stm);
            ResultSet rs= stm.executeQuery();
            simpleResultSet= new TDbSimpleResultSet(rs, dbResource, stm, forceRelease);
        }catch(SQLException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" +dbResource.getDbControllerDescription()+
                    " Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(UdrException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] "+ dbResource.getDbControllerDescription()+"" +
                    "Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(SqlDbOutOfResourcesException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" +dbResource.getDbControllerDescription()+
                    " Błąd braku zasobów podczas odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(RuntimeException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" +dbResource.getDbControllerDescription()+
                    " Błąd braku zasobów podczas odczytu danych z bazy, Info: "+ infoSql, ex);
        }


        UdrClosableIterator result;
        if(converter==null)
            result= UdrFactory.createUdrClosableIterator(simpleResultSet);
        else
            result= UdrFactory.createUdrClosableIterator(simpleResultSet,converter);
        return result;
    }

    /**
     * Plain-text counterpart of readIteratorWithVertConv: no parameter parsing, a Statement
     * instead of a PreparedStatement, and Throwable caught as in readIteratorWithRowConvStatic.
     */
    public static UdrClosableIterator readIteratorWithVertConvStatic(ISqlDbResource dbResource, String selectSql, UdrVerticalConverter converter,
                                                               boolean forceRelease) throws ESqlDbException {
        if(dbResource == null){
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConvStatic] Brak obiektu zasobu bazy danych");
        }
        TDbSimpleResultSet simpleResultSet= null;


        try{
            Statement stm=  dbResource.createStatement();

            ResultSet rs= stm.executeQuery(selectSql);
            simpleResultSet= new TDbSimpleResultSet(rs, dbResource, stm, forceRelease);
        } catch(Throwable ex){
                if(forceRelease) dbResource.release();
                throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConvStatic]" + dbResource.getDbControllerDescription()+
                        " Błąd odczytu danych z bazy, Info: " + selectSql, ex);
            }

        UdrClosableIterator result;
        if(converter==null)
            result= UdrFactory.createUdrClosableIterator(simpleResultSet);
        else
            result= UdrFactory.createUdrClosableIterator(simpleResultSet,converter);
        return result;
    }


    /**
     * Same as the other readIteratorWithVertConv overload, plus a fetch size applied to the
     * prepared statement before it runs.
     */
    public static UdrClosableIterator readIteratorWithVertConv(ISqlDbResource dbResource, String selectSql, ArrayList<ISqlDbStatementNamedParam> paramsList, UdrVerticalConverter converter,
                                                               boolean forceRelease, int fetchSize) throws ESqlDbException {
        if(dbResource == null){
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] Brak obiektu zasobu bazy danych");
        }
        TDbSimpleResultSet simpleResultSet= null;


        try{
            TSqlNamedPreparedStatement preparedStatement= new TSqlNamedPreparedStatement(selectSql);
            PreparedStatement stm=  dbResource.prepareStatement(preparedStatement.getSqlStatement());

            fillPreparedStatement(preparedStatement.getParamsMap(), paramsList, stm);
            // Set after binding and before executeQuery so it applies to this query. In JDBC it is
            // only a hint for how many rows the driver fetches per round trip, 0 leaves the choice
            // to the driver, and a negative value makes setFetchSize throw SQLException, which the
            // handler below wraps.
            stm.setFetchSize(fetchSize);
            ResultSet rs= stm.executeQuery();
            simpleResultSet= new TDbSimpleResultSet(rs, dbResource, stm, forceRelease);
        }catch(SQLException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" +dbResource.getDbControllerDescription()+
                    " Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(UdrException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv] "+ dbResource.getDbControllerDescription()+"" +
                    "Błąd odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(SqlDbOutOfResourcesException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" +dbResource.getDbControllerDescription()+
                    " Błąd braku zasobów podczas odczytu danych z bazy, Info: "+ infoSql, ex);
        }catch(RuntimeException ex){
            String infoSql= prepareInfoSql(selectSql, paramsList);
            if(forceRelease) dbResource.release();
            throw new ESqlDbException("[TSqlDbNamedFactory:readIteratorWithVertConv]" +dbResource.getDbControllerDescription()+
                    " Błąd braku zasobów podczas odczytu danych z bazy, Info: "+ infoSql, ex);
        }


        UdrClosableIterator result;
        if(converter==null)
            result= UdrFactory.createUdrClosableIterator(simpleResultSet);
        else
            result= UdrFactory.createUdrClosableIterator(simpleResultSet,converter);
        return result;
    }



    /**
     * Returns only the first row of the query. An empty result raises ESqlDbException ending with
     * notFindMessage, and the iterator is closed on every outcome, so any further rows are
     * discarded.
     */
    public static UdrStruct readStructWithRowConv(ISqlDbResource dbResource, String selectSql,
                                                  ArrayList<ISqlDbStatementNamedParam> paramsList,
                                                  UdrRowConverter converter,
                                                  String notFindMessage,
                                                  boolean forceRelease) throws ESqlDbException{

        UdrClosableIterator iter= readIteratorWithRowConv(dbResource, selectSql, paramsList, converter,  forceRelease);

        try {
            if(iter.next()==false)
                throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithRowConv]" +dbResource.getDbControllerDescription()+" "+notFindMessage);
            else
                return iter.getCurrentValue();

        } catch (UdrException ex) {

            throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithRowConv]" +dbResource.getDbControllerDescription()+
                    " Błąd typu Udr podczas odczytu rekordu", ex);
        } finally{
            // Runs after a returned row, an empty result or an error alike, so the statement
            // opened by readIteratorWithRowConv never outlives this call.
            iter.close();
        }
    }

    /**
     * Same as readStructWithRowConv, but an empty result returns null instead of throwing, so "no
     * row" is an ordinary outcome for callers such as readBasicUdrStruct.
     */
    public static UdrStruct readStructOrNullWithRowConv(ISqlDbResource dbResource, String selectSql,
                                                        ArrayList<ISqlDbStatementNamedParam> paramsList,
                                                        UdrRowConverter converter,
                                                        boolean forceRelease) throws ESqlDbException{

        UdrClosableIterator iter= readIteratorWithRowConv(dbResource, selectSql, paramsList, converter,  forceRelease);

        try {
            if(iter.next()==false)
                return null;
            else
                return iter.getCurrentValue();

        } catch (UdrException ex) {

            throw new ESqlDbException("[TSqlDbNamedFactory:readStructOrNullWithRowConv]" +dbResource.getDbControllerDescription()+
                    " Błąd typu Udr podczas odczytu rekordu", ex);
        } finally{
            iter.close();
        }
    }

    /**
     * Vertical-converter counterpart of readStructWithRowConv: first row or ESqlDbException with
     * notFindMessage, with the iterator always closed.
     */
    public static UdrStruct readStructWithVertConv(ISqlDbResource dbResource, String selectSql,
                                                  ArrayList<ISqlDbStatementNamedParam> paramsList,
                                                  UdrVerticalConverter converter,
                                                  String notFindMessage,
                                                  boolean forceRelease) throws ESqlDbException{
        UdrClosableIterator iter= readIteratorWithVertConv(dbResource, selectSql, paramsList, converter, forceRelease);

        try {
            if(iter.next()==false)
                throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithVertConv]" +dbResource.getDbControllerDescription()+" "+notFindMessage);
            else
                return iter.getCurrentValue();

        } catch (UdrException ex) {
            throw new ESqlDbException("[TSqlDbNamedFactory:readStructWithVertConv] "+ dbResource.getDbControllerDescription()+
                    "Błąd odczytu danych z bazy", ex);
        } finally{
            iter.close();
        }
     }



    /**
     * Executes one parameterised update and discards its update count. If sqlForGetTotal is
     * non-empty it is run next, and the first column of its first row is returned as an int.
     * Example: a total query that yields 42 returns 42. With an empty sqlForGetTotal, or a total
     * query that yields no rows, the result stays -1.
     */
    public static int write(ISqlDbResource dbResource, String updateSql, ArrayList<ISqlDbStatementNamedParam> paramsList, String sqlForGetTotal, boolean forceRelease) throws ESqlDbException {

        if(dbResource==null) throw new ESqlDbException("[TSqlDbNamedFactory:write] Brak obiektu zasobu bazodanowego");

        Statement statement= null;
        int result= -1;
        try{
          TSqlNamedPreparedStatement preparedStatement= new TSqlNamedPreparedStatement(updateSql);
          PreparedStatement stm=  dbResource.prepareStatement(preparedStatement.getSqlStatement());

          fillPreparedStatement(preparedStatement.getParamsMap(), paramsList, stm);
            // Closed right after the update so that only one statement is open when the total
            // query runs.
            stm.executeUpdate();
            stm.close();


            // A null sqlForGetTotal throws NullPointerException here, which the generic catch
            // wraps; an empty string is the way to skip the total.
            if(sqlForGetTotal.length()>0){
                statement= dbResource.createStatement();

                ResultSet rs= statement.executeQuery(sqlForGetTotal);
                if(rs.next()){
                    // getBigDecimal returns null for SQL NULL, so a NULL total fails here with
                    // NullPointerException. intValue drops any fraction (42.9 gives 42) and keeps
                    // only the low 32 bits of values beyond int range.
                    result= rs.getBigDecimal(1).intValue();
                }

                statement.close();
            }

        } catch (SQLException e) {
            String infoSql= prepareInfoSql(updateSql, paramsList);
            throw new ESqlDbException("[TSqlDbNamedFactory:write] "+ dbResource.getDbControllerDescription()+
                    "Błąd zapisu do bazy danych, Info: "+ infoSql, e);
        } catch (Exception e) {
            String infoSql= prepareInfoSql(updateSql, paramsList);
            throw new ESqlDbException("[TSqlDbNamedFactory:write]" +dbResource.getDbControllerDescription()+
                    " Błąd zapisu do bazy danych, Info: "+ infoSql, e);
        }
        finally{
            // The caller's list is emptied on every exit, errors included, so it must be refilled
            // before reuse. The catch blocks build their message before this finally runs, so the
            // logged values are still present.
            paramsList.clear();
            try {
                if(statement!=null)
                    statement.close();
            } catch (SQLException e) {}
            // The release happens here on both success and failure because, unlike the read
            // methods, nothing is left open for the caller.
            if(forceRelease){
                dbResource.release();
            }
        }

        return result;
    }



    /**
     * Like write but without a total query: it returns the affected-row count from executeUpdate,
     * stays 0 if execution fails before assignment, and also clears paramsList and honours
     * forceRelease in finally.
     */
    public static int writeUpdate(ISqlDbResource dbResource, String updateSql, ArrayList<ISqlDbStatementNamedParam> paramsList, boolean forceRelease) throws ESqlDbException {

        if(dbResource==null) throw new ESqlDbException("[TSqlDbNamedFactory:writeUpdate] Brak obiektu zasobu bazodanowego");

        Statement statement= null;
        int result= 0;
        try{
          TSqlNamedPreparedStatement preparedStatement= new TSqlNamedPreparedStatement(updateSql);
          PreparedStatement stm=  dbResource.prepareStatement(preparedStatement.getSqlStatement());

          fillPreparedStatement(preparedStatement.getParamsMap(), paramsList, stm);
            result= stm.executeUpdate();

            stm.close();

        } catch (SQLException e) {
            String infoSql= prepareInfoSql(updateSql, paramsList);
            throw new ESqlDbException("[TSqlDbNamedFactory:writeUpdate] "+ dbResource.getDbControllerDescription()+
                    "Błąd zapisu do bazy danych, Info: "+ infoSql, e);
        } catch (Exception e) {
            String infoSql= prepareInfoSql(updateSql, paramsList);
            throw new ESqlDbException("[TSqlDbNamedFactory:writeUpdate]" +dbResource.getDbControllerDescription()+
                    " Błąd zapisu do bazy danych, Info: "+ infoSql, e);
        }
        finally{
            paramsList.clear();
            try {
                if(statement!=null)
                    statement.close();
            } catch (SQLException e) {}
            if(forceRelease){
                dbResource.release();
            }
        }

        return result;
    }

    /**
     * Runs updateSql as plain text with Statement.execute, which accepts any SQL, including DDL.
     * The total query works as in write and gives -1 when skipped or empty. There is no params
     * list, so nothing is cleared.
     */
    public static int writeStatic(ISqlDbResource dbResource, String updateSql, String sqlForGetTotal, boolean forceRelease) throws ESqlDbException {

        if(dbResource==null) throw new ESqlDbException("[TSqlDbNamedFactory:writeStatic] Brak obiektu zasobu bazodanowego");

        Statement statement= null;
        Statement statement2= null;
        int result= -1;
        try{

            statement= dbResource.createStatement();

            statement.execute(updateSql);
            statement.close();


            if(sqlForGetTotal.length()>0){
                statement2= dbResource.createStatement();

                ResultSet rs= statement2.executeQuery(sqlForGetTotal);
                if(rs.next()){
                    result= rs.getBigDecimal(1).intValue();

                }

                statement2.close();
            }

        } catch (SQLException e) {

            throw new ESqlDbException("[TSqlDbNamedFactory:writeStatic] "+ dbResource.getDbControllerDescription()+
                    "Błąd zapisu do bazy danych, Info: "+ updateSql, e);
        } catch (Exception e) {

            throw new ESqlDbException("[TSqlDbNamedFactory:writeStatic]" +dbResource.getDbControllerDescription()+
                    " Błąd zapisu do bazy danych, Info: "+ updateSql, e);
        }
        finally{

            // Closing an already closed JDBC Statement has no effect, so closing statement again
            // here after the success path is harmless.
            try {
                if(statement2!=null)
                    statement2.close();
                if(statement!=null)
                    statement.close();
            } catch (SQLException e) {}
            if(forceRelease){
                dbResource.release();
            }
        }

        return result;
    }

    /**
     * Reuses an already parsed ISqlDbStatement, which supplies the PreparedStatement for this
     * resource and its own name-to-ordinals map, so the same statement can run repeatedly with
     * different param lists. The total query and the -1 result work as in write.
     */
    public static int writePrepared(ISqlDbResource resource, ISqlDbStatement preparedStatement, ArrayList<ISqlDbStatementNamedParam> paramsList, String sqlForGetTotal, boolean forceRelease, boolean closeStatement) throws ESqlDbException {

        if(resource==null) throw new ESqlDbException("[TSqlDbNamedFactory:writePrepared] Brak obiektu zasobu bazodanowego");

        Statement statement2= null;
        int result= -1;

        try{

            PreparedStatement stm=  preparedStatement.getPreparedStatement(resource);

            fillPreparedStatement(preparedStatement.getParamsMap(), paramsList, stm);
            stm.executeUpdate();

            // The statement is left open for later calls unless the caller asks to close it or the
            // resource is about to be released in finally.
            if(closeStatement|| forceRelease){
                stm.close();
            }

            if(sqlForGetTotal.length()>0){
                statement2= resource.createStatement();

                ResultSet rs= statement2.executeQuery(sqlForGetTotal);
                if(rs.next()){
                    result= rs.getBigDecimal(1).intValue();

                }

                statement2.close();
            }

        } catch (SQLException e) {
                // The SQL is taken from the statement object because this method receives no SQL
                // text of its own.
                String infoSql= prepareInfoSql(preparedStatement.getSqlStatement(), paramsList);
                throw new ESqlDbException("[TSqlDbNamedFactory:writePrepared] "+ resource.getDbControllerDescription()+
                        "Błąd zapisu do bazy danych, Info: "+ infoSql, e);
        } catch (Exception e) {
                String infoSql= prepareInfoSql(preparedStatement.getSqlStatement(), paramsList);
                throw new ESqlDbException("[TSqlDbNamedFactory:writePrepared]" +resource.getDbControllerDescription()+
                        " Błąd zapisu do bazy danych, Info: "+ infoSql, e);
        }
        finally{
            paramsList.clear();
            try {
                if(statement2!=null)
                    statement2.close();
            } catch (SQLException e) {}
            if(forceRelease){
                resource.release();
            }
        }

        return result;
    }




    /**
     * A fresh list each call matters because the write methods clear whatever list they are given.
     */
    public static ArrayList<ISqlDbStatementNamedParam> createEmptyParamList() {


        return new ArrayList<ISqlDbStatementNamedParam>();
    }

    /**
     * Converts the identifier to its int key through idFactory and wraps it as an Integer param. A
     * conversion failure is rethrown with the same message and its cause.
     */
    public static ArrayList<ISqlDbStatementNamedParam> createOneIntIdParamList(String paramName, UdrIdentifier id, IUdrIdFactory idFactory) throws ESqlDbException {
        Integer iId;
        try {
            iId = new Integer(idFactory.getIntFromId(id));
        } catch (UdrException e) {

            throw new ESqlDbException(e.getMessage(), e);
        }


        ArrayList<ISqlDbStatementNamedParam> result= new ArrayList<ISqlDbStatementNamedParam>();

        result.add(createParam(paramName, iId));
        return result;
    }

    /**
     * The ids are converted and added in order, so if the second conversion fails, the partly
     * built list is dropped along with the exception.
     */
    public static ArrayList<ISqlDbStatementNamedParam> createTwoIntIdParamList(String paramName1, UdrIdentifier id1, String paramName2,
                                                                               UdrIdentifier id2, IUdrIdFactory idFactory) throws ESqlDbException {
        Integer iId;
        try {
            iId = new Integer(idFactory.getIntFromId(id1));
        } catch (UdrException e) {

            throw new ESqlDbException(e.getMessage(), e);
        }


        ArrayList<ISqlDbStatementNamedParam> result= new ArrayList<ISqlDbStatementNamedParam>();

        result.add(createParam(paramName1, iId));

        try {
            // iId is reused for the second key; the first param already holds its own value.
            iId = new Integer(idFactory.getIntFromId(id2));
        } catch (UdrException e) {

            throw new ESqlDbException(e.getMessage(), e);
        }

        result.add(createParam(paramName2, iId));

        return result;
    }

    public static ArrayList<ISqlDbStatementNamedParam> createOneDateTimeParamList(String paramName, IDateTime value) {


        ArrayList<ISqlDbStatementNamedParam> result= new ArrayList<ISqlDbStatementNamedParam>();

        result.add(createParam(paramName, value));
        return result;
    }

    public static ArrayList<ISqlDbStatementNamedParam> createOneStringParamList(String paramName, String value) {


        ArrayList<ISqlDbStatementNamedParam> result= new ArrayList<ISqlDbStatementNamedParam>();

        result.add(createParam(paramName, value));
        return result;
    }

    /**
     * The primitive int selects the int overload of createParam.
     */
    public static ArrayList<ISqlDbStatementNamedParam> createOneIntParamList(String paramName, int value) {


        ArrayList<ISqlDbStatementNamedParam> result= new ArrayList<ISqlDbStatementNamedParam>();

        result.add(createParam(paramName, value));
        return result;
    }



    // Binds each named parameter to each of its ordinals; numbers are rounded to 4 places and integral ones within int range bound as int
    private static void fillPreparedStatement(HashMap<String, ArrayList<Integer>> paramsMap, ArrayList<ISqlDbStatementNamedParam> paramsList,
                                              PreparedStatement stm)
            throws SQLException {
        // Holds the rounded number for the current NUMBER param; it is reassigned before each use.
        INumber iNum= null;
        for (int i = 0; i < paramsList.size() ; i++) {
            ISqlDbStatementNamedParam param = paramsList.get(i);

            // The name is lowercased before lookup, so matching ignores case as long as the map
            // keys are lowercase; a name absent from the SQL gives null and is skipped. A name
            // used at placeholders 1 and 3 maps to [1, 3], and both get the same value. A
            // duplicate name later in the list overwrites the earlier binding.
            ArrayList<Integer> paramOrdinals= paramsMap.get(param.getName().toLowerCase());
            if(paramOrdinals!=null) for(Integer paramOrdinal : paramOrdinals){
                // The switch follows the declared ParamType and casts getValue() to match it, so a
                // value of another class raises ClassCastException, which the callers wrap as
                // ESqlDbException.
                switch(param.getType()){
                    case STRING:
                        // A NULL string is bound with Types.CHAR.
                        if(param.isNullValue())
                            stm.setNull(paramOrdinal, Types.CHAR);
                        else
                            stm.setString(paramOrdinal, (String)param.getValue());
                        break;
                    case INTEGER:
                        if(param.isNullValue())
                            stm.setNull(paramOrdinal, Types.INTEGER);
                        else
                            stm.setInt(paramOrdinal, (Integer)param.getValue());
                        break;
                    case NUMBER:
                        // A NULL number is bound with Types.BIGINT, whatever its scale would have
                        // been.
                        if(param.isNullValue())
                            stm.setNull(paramOrdinal, Types.BIGINT);
                        else{
                            // Rounding comes first, so the integral test below sees the rounded
                            // value: 3.0000 goes out as int 3, while 3.25 stays a BigDecimal.
                            iNum= ((INumber)param.getValue()).round(4);
                            // Both Integer bounds are checked before asInt: 3000000000 is integral
                            // but above 2147483647, so it is sent with setBigDecimal rather than
                            // narrowed.
                            if(iNum.isIntegral()
                                    && iNum.asBigDecimal().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE))<=0
                                    && iNum.asBigDecimal().compareTo(BigDecimal.valueOf(Integer.MIN_VALUE))>=0)
                                stm.setInt(paramOrdinal, iNum.asInt());
                            else
                                stm.setBigDecimal(paramOrdinal, iNum.asBigDecimal());
                        }
                        break;
                    case TIMESTAMP:
                        if(param.isNullValue())
                            stm.setNull(paramOrdinal, Types.TIMESTAMP);
                        else
                            stm.setTimestamp(paramOrdinal.intValue(), (Timestamp)param.getValue());
                        break;
                    // Any other ParamType binds nothing, which leaves its placeholders unset.
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Builds a log string: the SQL, then one "|N=...;T=...;V=...|" block per param. Example: name
     * id and value 5 give a block beginning "|N=id;" and ending ";V=5|". A null value prints as
     * "null". Any Throwable, such as a null paramsList, is caught and replaced by a fallback
     * message, so building the text does not replace the original exception.
     */
    private static String prepareInfoSql(String sql, ArrayList<ISqlDbStatementNamedParam> paramsList) {
        String result= "";
        try{
            String infoSql= "";
            for (int i = 0; i < paramsList.size() ; i++) {
                ISqlDbStatementNamedParam param = paramsList.get(i);
                String paramInfo = String.format("|%s=%s;%s=%s;%s=%s|",
                        "N", param.getName(), "T", param.getType().toString(),
                        "V", (param.getValue()==null)? "null" : param.getValue().toString());
                infoSql= infoSql+ paramInfo;
            }
            result= "Polecenie SQL: " +sql +"  Dane: "+ infoSql;
        }catch(Throwable e){
            e.printStackTrace();
            String xmSg= e.getLocalizedMessage();
            result= "Błędy przy przygotowywaniu InfoSql dla:"+sql+" Throwable msg:"+xmSg;

        }
        return result;
    }



    /**
     * The column map and every row come out empty, so an iterator using this converter yields no
     * field values; iterating it only shows how many rows there are.
     */
    public static UdrRowConverter createEmptyUdrRowConverter() {
        UdrRowConverter converter = new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap src) {
                UdrColumnMap resultColumnMap= UdrFactory.createColumnMap();
                return resultColumnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap src, Object[] row) throws UdrException {
                 Object[] result= new Object[0];
                 return result;
            }
        };

        return converter;
    }


    /**
     * The same name is used both for the SQL column looked up and for the single output field.
     */
    public static UdrRowConverter createOneIntUdrRowConverter(final String columnName)
    {
      return  createOneIntUdrRowConverter(columnName, columnName);

    }


    /**
     * Maps one SQL column, looked up by columnSqlName in the source map, to a single BIGDECIMAL
     * field named columnUdrMapName; every other column is dropped. There is no null substitution
     * here, so a NULL is handled by whatever UdrFactory.getValueAsBigDecimal does with it.
     */
    public static UdrRowConverter createOneBigDecimalUdrRowConverter(final String columnUdrMapName, final String columnSqlName)
    {

        UdrRowConverter converter = new UdrRowConverter() {

            @Override
            public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                Object[] result= new Object[1];
                result[0]=  UdrFactory.getValueAsBigDecimal(row[columnMap.get(columnSqlName).getColumnNumber()])  ;
                return result;
            }

            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap src) {
                UdrColumnMap resultColumnMap= UdrFactory.createColumnMap();
                // Column number 0 must match the index that convertRow writes.
                TUdrColumnMapItem item= new TUdrColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL);
                resultColumnMap.put(columnUdrMapName, item);

                return resultColumnMap;
            }
        };

        return converter;

    }

    /**
     * Maps one SQL column to a single INTEGER field at index 0. SQL NULL becomes 0, so callers
     * cannot tell a NULL apart from a stored 0.
     */
    public static UdrRowConverter createOneIntUdrRowConverter(final String columnUdrMapName, final String columnSqlName)
    {

        UdrRowConverter converter = new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap src) {
                UdrColumnMap resultColumnMap= UdrFactory.createColumnMap();
                TUdrColumnMapItem item= new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER);
                resultColumnMap.put(columnUdrMapName, item);

                return resultColumnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap src, Object[] row) throws UdrException {
                Object[] result= new Object[1];
                Object  temp= row[src.get(columnSqlName).getColumnNumber()];
                if(temp==null){
                    result[0]= new Integer(0);
                }
                else{
                    result[0]=  UdrFactory.getValueAsInteger(temp)  ;
                }
                return result;
            }
        };

        return converter;

    }

    /**
     * A NULL key is replaced by int 0 before conversion, so it yields idFactory.createFromInt(0)
     * rather than a null identifier; the Null variant below keeps that distinction.
     */
    public static UdrRowConverter createOneUdrIdentifierRowConverter(final String columnName, final IUdrIdFactory idFactory){
        UdrRowConverter converter = new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap src) {
                UdrColumnMap resultColumnMap= UdrFactory.createColumnMap();
                TUdrColumnMapItem item= new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER);
                resultColumnMap.put(columnName, item);

                return resultColumnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap src, Object[] row) throws UdrException {
                Object[] result= new Object[1];
                Object  temp= row[src.get(columnName).getColumnNumber()];

                if(temp==null)
                    temp= new Integer(0);


                int iId= UdrFactory.getKeyIdAsInt(temp);

                result[0]=  idFactory.createFromInt(iId);
                return result;
            }
        };

        return converter;
    }


    /**
     * Same as createOneUdrIdentifierRowConverter, except that a NULL column becomes
     * idFactory.createNullIdentifier() instead of the id for 0.
     */
    public static UdrRowConverter createOneUdrNullIdentifierRowConverter(final String columnName, final IUdrIdFactory idFactory){
        UdrRowConverter converter = new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap src) {
                UdrColumnMap resultColumnMap= UdrFactory.createColumnMap();
                TUdrColumnMapItem item= new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER);
                resultColumnMap.put(columnName, item);

                return resultColumnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap src, Object[] row) throws UdrException {
                Object[] result= new Object[1];
                Object  temp= row[src.get(columnName).getColumnNumber()];

                if(temp==null)
                    result[0]=  idFactory.createNullIdentifier();
                else
                    result[0]=  idFactory.createFromInt(UdrFactory.getKeyIdAsInt(temp));
                return result;
            }
        };

        return converter;
    }


    /**
     * Field numbers 0 and 1 in the map line up with result[0] and result[1]. Each column is
     * converted on its own, so a NULL in one gives a null identifier only in that slot.
     */
    public static UdrRowConverter createTwoUdrIdentifierRowConverter(final String columnName1, final String columnName2, final IUdrIdFactory idFactory){
        UdrRowConverter converter = new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap src) {
                UdrColumnMap resultColumnMap= UdrFactory.createColumnMap();
                TUdrColumnMapItem item= new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER);
                resultColumnMap.put(columnName1, item);
                TUdrColumnMapItem item2= new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER);
                resultColumnMap.put(columnName2, item2);

                return resultColumnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap src, Object[] row) throws UdrException {
                Object[] result= new Object[2];
                Object  temp= row[src.get(columnName1).getColumnNumber()];

                if(temp==null)
                    result[0]=  idFactory.createNullIdentifier();
                else
                    result[0]=  idFactory.createFromInt(UdrFactory.getKeyIdAsInt(temp));
                temp= row[src.get(columnName2).getColumnNumber()];
                if(temp==null)
                    result[1]=  idFactory.createNullIdentifier();
                else
                    result[1]=  idFactory.createFromInt(UdrFactory.getKeyIdAsInt(temp));
                return result;
            }
        };

        return converter;
    }

    /**
     * Parses named SQL once into an ISqlDbStatement that can be passed repeatedly to
     * writePrepared.
     */
    public static ISqlDbStatement analizeSqlStatement(String sql) throws ESqlDbException {
        TSqlNamedPreparedStatement result= new TSqlNamedPreparedStatement(sql);
        return result;
    }

    /**
     * Creates the item through the UdrColumnMapItem interface type, so callers building custom
     * converters get the same item class the converters above use.
     */
    public static UdrRowConverter.UdrColumnMapItem createColumnMapItem(int columnNumber, UdrStruct.FieldType fieldType) {
        return new TUdrColumnMapItem(columnNumber, fieldType);
    }


    /**
     * Reads at most the first row with no converter and turns it into a TBasicUdrStruct, passing
     * integerIdPolaSet and convertKeysToIdentifiers on to UdrFactory. Gives null when there is no
     * row.
     */
    public static TBasicUdrStruct readBasicUdrStruct(Set<String> integerIdPolaSet, boolean convertKeysToIdentifiers, String buforInSQL,
                                                     ArrayList<ISqlDbStatementNamedParam> paramsList,
                                                     ISqlDbResource dbResource, boolean forceRelease) throws ESqlDbException {

        try {
            // Passing false leaves releasing to the finally block below, which runs on every
            // outcome, including the null return, so the resource is released once at most.
            UdrStruct inStruct = readStructOrNullWithRowConv(dbResource, buforInSQL, paramsList, null, false);
            if (inStruct == null) {
                return null;
            }


            return UdrFactory.getDataFromUdrStructAsBasicUdrStructConvertKeys(inStruct, integerIdPolaSet, convertKeysToIdentifiers);

        }catch(ESqlDbException e){
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException("Odczyt prostej nierzutowanej struktury bazodanowej", e);
        }
        finally{
           if(forceRelease){
               dbResource.release();
            }
        }
    }

    /**
     * Returns the lowercased column names of tableName. Sybase and PostgreSQL read result-set
     * metadata; other engines query Information_Schema.Columns through TSqlDbFactory. There, a
     * UdrException during iteration is printed and the names collected so far are returned.
     */
    public static HashSet<String> readColumnListForTable(ISqlDbResource db, String tableName, boolean releaseAfterUse) throws ESqlDbException{
        HashSet<String> result = new HashSet< String >();
        if(db.getEngineType()==ISqlDatabase.SqlEngineType.SYBASE || db.getEngineType()==ISqlDatabase.SqlEngineType.POSTGRESQL){
            return getColumnListForSybase(db, tableName, releaseAfterUse);
        }

        String byName ="SELECT column_name FROM Information_Schema.Columns WHERE table_name= ?";
        // releaseAfterUse is handed to the iterator, so any release on this path is left to
        // TSqlDbFactory and the iterator rather than done here.
        UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(db, byName, TSqlDbFactory.createOneStringParamList(tableName), null, releaseAfterUse);
        try {
            while(iter.next()){
        String columnName=iter.getCurrentValue().getFieldStringValue("column_name").toLowerCase();
                result.add(columnName);
            }
        } catch (UdrException e) {
            e.printStackTrace();
        }
        // Placed after the try, but since UdrException is caught, this close also runs when
        // reading a row fails.
        iter.close();
        return result;
    }

    /**
     * Gets the column names from metadata of a query that returns no rows. Closing the statement
     * in finally also closes its ResultSet under JDBC, and the resource is released there when
     * releaseAfterUse is set.
     */
    private static HashSet<String> getColumnListForSybase(ISqlDbResource db, String tableName, boolean releaseAfterUse) throws ESqlDbException {
    HashSet<String> result = new HashSet< String >();
    // "1=2" is never true, so no rows come back but the column metadata is still complete.
    String qery= "SELECT * FROM " +tableName+ " WHERE 1=2";
    ResultSet rs;
    PreparedStatement stm= null;
        try {
            stm = db.prepareStatement(qery);
            rs = stm.executeQuery();
            ResultSetMetaData meta= rs.getMetaData();

            // JDBC column indexes start at 1, so i runs from 0 to count-1 and i+1 is passed.
            for(int i=0;i<meta.getColumnCount();i++){
                String columnName=meta.getColumnLabel(i+1).toLowerCase();
                result.add(columnName);
            }
        } catch (SQLException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }finally{
            try {
                if(stm!=null)
                    stm.close();
            } catch (SQLException e) {}
            if(releaseAfterUse){db.release();}
        }
        return result;
    }

    /**
     * Returns true when "SELECT 1 FROM tableName" runs without error, even for an empty table,
     * because an empty result gives null rather than throwing; any ESqlDbException, whatever its
     * cause, gives false. On PostgreSQL the transaction is rolled back in both branches, because a
     * failed statement there leaves the transaction aborted and later statements on it fail until
     * rollback.
     */
    public static boolean checkIfTableExists(String tableName, ISqlDbResource dbResource, boolean releaseAfterUse){
    boolean result = true;
    String query="SELECT 1 FROM " +tableName;
    try {
        // forceRelease is false, so the release happens only once below, in whichever branch runs,
        // under releaseAfterUse.
        TSqlDbFactory.readStructOrNullWithRowConv(dbResource, query, TSqlDbFactory.createEmptyParamList(), null, false);
        if(dbResource.getEngineType()== ISqlDatabase.SqlEngineType.POSTGRESQL){
            try {
                dbResource.rollbackTransaction();
            }  catch (SQLException exc){
                exc.printStackTrace();
            }  catch (SqlDbOutOfResourcesException exc){
                exc.printStackTrace();
            }
        }
        if(releaseAfterUse){dbResource.release();}
    } catch (ESqlDbException ex) {
        if(dbResource.getEngineType()== ISqlDatabase.SqlEngineType.POSTGRESQL){
            try {
                dbResource.rollbackTransaction();
            }  catch (SQLException exc){
                exc.printStackTrace();
            }  catch (SqlDbOutOfResourcesException exc){
                exc.printStackTrace();
            }
        }
        if(releaseAfterUse){dbResource.release();}
        // Set only after the rollback and release, so they run before false is returned.
        result = false;
    }
        return result;
}
}
