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

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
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
 * Klasa tworzy obiekt bazy danych.
 * Klasa udostępnia statyczne metody pojedynczych operacji odczytu i zapisu do bazy danych.
 */
public class TSqlDbFactory
{
    /**
     * Konstrukcja obiektu bazy danych
     * @param connect Połączenie jdbc do bazy danych
     * @param dbEngineTypeId Identyfikator silnika bazy danych. Numer ustalany według reguł podanych w opisie {@code ISqlDatabase.SqlEngineType.getId()}
     * @param dbObjectDescription Opis obiektu bazy danych
     * @param maxOpenedResources Maksymalna liczba jednoczesnych otwartych zasobów bazy. Każda otwarta sesja (połączenie) z bazą 
     * w aplikacji stanowi potencjalny zasób, który może być otwarty. 
     * Niektóre bazy danych posiadają tę wartość jako parametr, którego przekroczenie po stronie żądającej sesji generuje błąd.
     * @param ej Dziennik zdarzeń
     * @return Interfejs obiektu bazy danych.
     * @throws SQLException
     */
    static public ISqlDatabase createDb(Connection connect, int dbEngineTypeId, String dbObjectDescription, 
            int maxOpenedResources, IEventJournal ej) throws SQLException
    {
        // The returned database object wraps the given connection. maxOpenedResources caps how
        // many resources may be open at the same time.
        return new TSqlDatabase(connect, dbEngineTypeId, dbObjectDescription, maxOpenedResources, ej);        
    }
    
    /**
     * Tworzy parametr null do polecenia SQL
     * @param index Indeks parametru w poleceniu SQL.
     * @param SqlDbStatementBaseParamType Typ paramtru zgodny z {@code ISqlDbStatementBaseParam.ParamType}
     * @return Obiekt parametru
     */
    static public ISqlDbStatementParam createNullParam(int index, ISqlDbStatementBaseParam.ParamType SqlDbStatementBaseParamType)
    {
        // The parameter carries only a type and no value, so fillPreparedStatement binds SQL NULL
        // with the JDBC type that matches this ParamType.
        return new TSqlParam(index, SqlDbStatementBaseParamType);        
    }
    
    /**
     * Tworzy parametr do polecenia SQL typu BigDecimal
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */
    static public ISqlDbStatementParam createParam(int index, BigDecimal val)
    {
        return new TSqlParam(index, val);
    }
    
    /**
     * Tworzy parametr do polecenia SQL typu String
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */    
    static public ISqlDbStatementParam createParam(int index, String val)
    {
        return new TSqlParam(index, val);
    }
    
    /**
     * Tworzy parametr do polecenia SQL typu Integer
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */
    static public ISqlDbStatementParam createParam(int index, Integer val)
    {       
        return new TSqlParam(index, val);
    }
    
    /**
     * Tworzy parametr do polecenia SQL typu Integer
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */
    static public ISqlDbStatementParam createParam(int index, int val)
    {
        // The primitive int goes to the same constructor family as Integer. It is bound with
        // setInt in fillPreparedStatement.
        return new TSqlParam(index, val);
    }
    
    /**
     * Tworzy parametr do polecenia SQL typu INumber
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */
    static public ISqlDbStatementParam createParam(int index, INumber val)
    {
        return new TSqlParam(index, val);
    }
  
    /**
     * Tworzy parametr do polecenia SQL typu IDateTime
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */    
    static public ISqlDbStatementParam createParam(int index, IDateTime val)
    {
        return new TSqlParam(index, val);
    }
    
    /**
     * Tworzy parametr do polecenia SQL typu Date
     * @param index Indeks parametru w poleceniu SQL.
     * @param val Wartosć parametru
     * @return Obiekt parametru
     */  
    static public ISqlDbStatementParam createParam(int index, Date val)
    {
        return new TSqlParam(index, val);
    }

    /**
    * Odczytuje zestaw rekordów z bazy danych za pomocą podanego polecenia SQL.
    * Wynikiem działania jest obiekt iteratora odczytanych rekordów w formacie UDR z konwersja zadana konwerterem wierszowym. 
    * Metoda statyczna.
    * @param db Obiekt połączenia z bazą.
    * @param commandSql Polecenie SQL. 
    * @param paramList Lista parametrów. 
    * @param converter Konwerter wierszowy.
    * @param dbResourceAutoClose  Parametr określa czy obiekt zasobu bazy po zakończeniu wykonywanej operacji ma być automatycznie zamknięty.
    * @return Iterator zestawu rekordów.
    * @throws ESqlDbException
    */    
    static public UdrClosableIterator readIteratorWithRowConv(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, 
            UdrRowConverter converter, boolean dbResourceAutoClose) throws ESqlDbException
    {
        // A null resource is rejected before anything else. Every catch block below calls db
        // methods, so they need a non-null db.
        if (db == null)
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv] Brak obiektu zasobu bazy danych");
        
        TDbSimpleResultSet rs;
        
        try {                     
            // On success the statement and the resource are handed to TDbSimpleResultSet together
            // with the auto-close flag. From then on, closing them is the job of the returned
            // iterator.
            PreparedStatement statement = db.prepareStatement(commandSql);
            
            fillPreparedStatement(paramList, statement);
            
            java.sql.ResultSet resSet = statement.executeQuery();
            
            rs = new TDbSimpleResultSet(resSet, db, statement, dbResourceAutoClose);
            
        } catch(SQLException e) {
            
            // The diagnostic text is built before release, while paramList is still intact, so the
            // parameter values appear in the message.
            String info = prepareInfoSql(commandSql, paramList);
            
            // The resource is released here only on failure. On success it stays open until the
            // caller closes the iterator.
            if (dbResourceAutoClose)
                db.release();            

            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);

        } catch(UdrException e) {
            
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();
            
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);
            
        } catch (SqlDbOutOfResourcesException e) {
            
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();
            
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, e);
            
        } catch(RuntimeException e) {
                
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();
            
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithRowConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);
            
        }
        
        UdrClosableIterator iterator;
        
        // A null converter yields the rows in their original column layout.
        if (converter == null)
            iterator = UdrFactory.createUdrClosableIterator(rs);
        else
            iterator = UdrFactory.createUdrClosableIterator(rs, converter);
        
        return iterator;
        
    }

    /**
    * Odczytuje zestaw rekordów z bazy danych za pomocą podanego polecenia SQL.
    * Wynikiem działania jest obiekt iteratora odczytanych rekordów w formacie UDR z konwersja zadana konwerterem pionowym. 
    * Metoda statyczna.
    * @param db Obiekt połączenia z bazą.
    * @param commandSql Polecenie SQL. 
    * @param paramList Lista parametrów. 
    * @param converter Konwerter pionowy.
    * @param dbResourceAutoClose  Parametr określa czy obiekt zasobu bazy po zakończeniu wykonywanej operacji ma być automatycznie zamknięty.
    * @return Iterator zestawu rekordów.
    * @throws ESqlDbException
    */       
    static public UdrClosableIterator readIteratorWithVertConv(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, 
            UdrVerticalConverter converter, boolean dbResourceAutoClose) throws ESqlDbException
    {
        if (db == null)
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv] Brak obiektu zasobu bazy danych");
        
        TDbSimpleResultSet rs;
        
        try {                     
            // Same flow as readIteratorWithRowConv. Only the converter kind passed to the iterator
            // differs.
            PreparedStatement statement = db.prepareStatement(commandSql);
            
            fillPreparedStatement(paramList, statement);
            
            java.sql.ResultSet resSet = statement.executeQuery();
            
            rs = new TDbSimpleResultSet(resSet, db, statement, dbResourceAutoClose);
            
        } catch(SQLException e) {
            
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();            

            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd odczytu danych z bazy, Info: " + info, e);

        } catch(UdrException e) {
            
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();
            
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy, Info: " + info, e);
            
        } catch (SqlDbOutOfResourcesException e) {
            
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();
            
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, e);
            
        } catch(RuntimeException e) {
                
            String info = prepareInfoSql(commandSql, paramList);
            
            if (dbResourceAutoClose)
                db.release();
            
            throw new ESqlDbException("[TSqlDbFactory:readIteratorWithVertConv]" + db.getDbControllerDescription() + " Błąd braku zasobów podczas odczytu danych z bazy, Info: " + info, e);
            
        }
        
        UdrClosableIterator iterator;
        
        if (converter == null)
            iterator = UdrFactory.createUdrClosableIterator(rs);
        else
            iterator = UdrFactory.createUdrClosableIterator(rs, converter);
        
        return iterator;
        
    }    
    
    /**
     * Odczytuje pojedynczy rekord z bazy danych za pomocą podanego polecenia SQL.
     * Wynikiem działania jest obiekt strukturalny odczytanego rekordu w formacie UDR z konwersja zadana konwerterem wierszowym. 
     * Metoda statyczna.
     * @param db Obiekt połączenia z bazą.
     * @param commandSql Polecenie SQL. 
     * @param paramList Lista parametrów. 
     * @param rowConv Konwerter wierszowy.
     * @param notFoundExceptionMsg Komunikat wyjątku zgłaszanego gdy rekord nie zostanie odnaleziony.
     * @param dbResourceAutoClose Parametr określa czy obiekt zasobu bazy po zakończeniu wykonywanej operacji ma być automatycznie zamknięty.
     * @return Odczytany rekord.
     * @throws ESqlDbException
     */
    static public UdrStruct readStructWithRowConv(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, 
            UdrRowConverter rowConv, String notFoundExceptionMsg, boolean dbResourceAutoClose) throws ESqlDbException
    {        
        // The iterator owns the statement and, when auto-close is set, the resource. Closing it in
        // finally releases them whether a record is found, missing, or fails to convert.
        UdrClosableIterator iter = readIteratorWithRowConv(db, commandSql, paramList, rowConv, dbResourceAutoClose);
                        
        try {
            
            // Only the first row is read. Any further rows are discarded when the iterator closes.
            if (!iter.next())
                throw new ESqlDbException("[TSqlDbFactory:readStructWithRowConv]" + db.getDbControllerDescription()  + " " + notFoundExceptionMsg);
            
            return iter.getCurrentValue();
            
        } catch(UdrException e) {
            throw new ESqlDbException("[TSqlDbFactory:readStructWithRowConv]" + db.getDbControllerDescription() + " Błąd typu Udr podczas odczytu rekordu", e);
        } finally {
            iter.close();
        }
    }
    
    /**
     * Odczytuje pojedynczy rekord z bazy danych za pomocą podanego polecenia SQL.
     * Wynikiem działania jest obiekt strukturalny odczytanego rekordu w formacie UDR z konwersja zadana konwerterem wierszowym. 
     * Metoda statyczna.     
     * @param db Obiekt połączenia z bazą.
     * @param commandSql Polecenie SQL. 
     * @param paramList Lista parametrów. 
     * @param rowConv Konwerter wierszowy.
     * @param dbResourceAutoClose Parametr określa czy obiekt zasobu bazy po zakończeniu wykonywanej operacji ma być automatycznie zamknięty.
     * @return Odczytany rekord lub null, gdy rekordu nie odnaleziono.
     * @throws ESqlDbException
     */   
    static public UdrStruct readStructOrNullWithRowConv(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, 
            UdrRowConverter rowConv, boolean dbResourceAutoClose) throws ESqlDbException
    {        
        UdrClosableIterator iter = readIteratorWithRowConv(db, commandSql, paramList, rowConv, dbResourceAutoClose);
                        
        try {
            
            // An empty result returns null instead of throwing. The finally block still closes the
            // iterator.
            if (!iter.next())
                return null;
            
            return iter.getCurrentValue();
            
        } catch(UdrException e) {
            throw new ESqlDbException("[TSqlDbFactory:readStructOrNullWithRowConv]" + db.getDbControllerDescription() + " Błąd typu Udr podczas odczytu rekordu", e);
        } finally {
            iter.close();
        }
    }    
    
    /**
     * Odczytuje pojedynczy rekord z bazy danych za pomocą podanego polecenia SQL.
     * Wynikiem działania jest obiekt strukturalny odczytanego rekordu w formacie UDR z konwersja zadana konwerterem pionowym. 
     * Metoda statyczna.     
     * @param db Obiekt połączenia z bazą.
     * @param commandSql Polecenie SQL. 
     * @param paramList Lista parametrów. 
     * @param vertConv Konwerter pionowy.
     * @param notFoundExceptionMsg Komunikat wyjątku zgłaszanego gdy rekord nie zostanie odnaleziony.
     * @param dbResourceAutoClose Parametr określa czy obiekt zasobu bazy po zakończeniu wykonywanej operacji ma być automatycznie zamknięty.
     * @return Odczytany rekord.
     * @throws ESqlDbException
     */   
    static public UdrStruct readStructWithVertConv(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, 
            UdrVerticalConverter vertConv, String notFoundExceptionMsg, boolean dbResourceAutoClose) throws ESqlDbException
    {    
        // Closed in finally on every path, including the not-found exception.
        UdrClosableIterator iter = readIteratorWithVertConv(db, commandSql, paramList, vertConv, dbResourceAutoClose);
                        
        try {
            
            if (!iter.next())
                throw new ESqlDbException("[TSqlDbFactory:readStructWithVertConv]" + db.getDbControllerDescription() + " " + notFoundExceptionMsg);
            
            return iter.getCurrentValue();
            
        } catch(UdrException e) {
            throw new ESqlDbException("[TSqlDbFactory:readStructWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy", e);
        } finally {
            iter.close();
        }
    }
    
    /**
     * Odczytuje pojedynczy rekord z bazy danych za pomocą podanego polecenia SQL.
     * Wynikiem działania jest obiekt strukturalny odczytanego rekordu w formacie UDR z konwersja zadana konwerterem pionowym. 
     * Metoda statyczna.     
     * @param db Obiekt połączenia z bazą.
     * @param commandSql Polecenie SQL. 
     * @param paramList Lista parametrów. 
     * @param vertConv Konwerter pionowy.
     * @param dbResourceAutoClose Parametr określa czy obiekt zasobu bazy po zakończeniu wykonywanej operacji ma być automatycznie zamknięty.
     * @return Odczytany rekord lub null, gdy rekordu nie odnaleziono.
     * @throws ESqlDbException
     */   
    static public UdrStruct readStructOrNullWithVertConv(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, 
            UdrVerticalConverter vertConv, boolean dbResourceAutoClose) throws ESqlDbException
    {    
        UdrClosableIterator iter = readIteratorWithVertConv(db, commandSql, paramList, vertConv, dbResourceAutoClose);
                        
        try {
            
            if (!iter.next())
                return null;
            
            return iter.getCurrentValue();
            
        } catch(UdrException e) {
            throw new ESqlDbException("[TSqlDbFactory:readStructWithVertConv] " + db.getDbControllerDescription() + "Błąd odczytu danych z bazy", e);
        } finally {
            iter.close();
        }
    }    
    
    /**
     * Za pomocą polecenia wykonywane są polecenia modyfikujące zawartość bazy danych. 
     * INSERT, UPDATE, DELETE.
     * @param db Obiekt połączenia z bazą.
     * @param commandSql Polecenie SQL. 
     * @param paramList Lista parametrów. 
     * Metoda czyści listę. 
     * @param lastIdSql Sql który jeśli nie jest pusty jest realizowany a jego 
     * wynik zwracany po wykonaniu zapytania metodą insert lub update
     * @param dbResourceAutoClose Parametr określa czy obiekt zasobu bazy po zakończeniu 
     * wykonywanej operacji ma być automatycznie zamknięty.
     * @return Jeśli lastIdSql jest pusty lub jego wynik jest pusty zwracane jest -1 .
     * (Przydatne gdy po zapytaniu INSERT potrzebny jest odatkowy parametr jak 
     * która komórka ma ID stworzone automatycznie przy polu AUTOINCREMENT.)
     * @throws ESqlDbException
     */
    static public int write(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, String lastIdSql, boolean dbResourceAutoClose) throws ESqlDbException
    {
        // Must be checked before the try block, because the finally block calls paramList.clear
        // and db.release.
        if (db == null)
            throw new ESqlDbException("[TSqlDbFactory:write] Brak obiektu zasobu bazodanowego");

        PreparedStatement preParStt = null;
        Statement stmtLastId = null;
        ResultSet rsLastId = null;

        int autoIncrFieldId = -1;

        try {

            preParStt = db.prepareStatement(commandSql);

            fillPreparedStatement(paramList, preParStt);

            // The update count is ignored. A statement that matches no rows still counts as
            // success.
            preParStt.executeUpdate();
            
            // The statement is closed before the last-id query runs, so both are never open on the
            // resource at once.
            preParStt.close();
            preParStt = null;
            
            // An empty lastIdSql skips the query and leaves -1. A null lastIdSql throws
            // NullPointerException, which the generic catch below wraps as a write error.
            if (lastIdSql.length() > 0) {
                stmtLastId = db.createStatement();
                rsLastId = stmtLastId.executeQuery(lastIdSql);                 
                if (rsLastId.next()) {
                    // BigDecimal.intValue drops any fraction and keeps only the low 32 bits. A
                    // NULL in the first column throws here and is reported as a write error.
                    autoIncrFieldId = rsLastId.getBigDecimal(1).intValue();
                }
                stmtLastId.close();
                stmtLastId = null;
            }
            
        } catch(SQLException e) {            
            // Catch blocks run before finally, so paramList has not been cleared yet and its
            // values still reach the message.
            String info = prepareInfoSql(commandSql, paramList);
            throw new ESqlDbException("[TSqlDbFactory:write] " + db.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, e);
        } catch(Exception e) {            
            String info = prepareInfoSql(commandSql, paramList);
            throw new ESqlDbException("[TSqlDbFactory:write]" + db.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, e);
        } finally {
            // The parameter list is always emptied, even on failure. Callers must refill it before
            // reusing it.
            paramList.clear();
            try { if (stmtLastId != null) stmtLastId.close(); }  
            catch (SQLException e) {}
            // Releasing happens on both success and failure when auto-close is set. After that the
            // resource rejects further statements.
            if (dbResourceAutoClose)
                db.release();
        }

        return autoIncrFieldId;
    }     
    
    /**
     * Za pomocą polecenia wykonywane są polecenia modyfikujące zawartość bazy danych. 
     * INSERT, UPDATE, DELETE.
     * @param preParStt Polecenie obiektu PreparedStatement. 
     * @param paramList Lista parametrów. 
     * Metoda czyści listę. 
     * @param lastIdPreParStt Polecenie, które jeśli nie jest null jest realizowane a jego 
     * wynik zwracany po wykonaniu zapytania metodą insert lub update
     * @return Jeśli lastIdPreParStt jest null lub jego wynik jest pusty zwracane jest -1 .
     * (Przydatne gdy po zapytaniu INSERT potrzebny jest odatkowy parametr jak 
     * która komórka ma ID stworzone automatycznie przy polu AUTOINCREMENT.)
     * @throws ESqlDbException
     */     
    static public int writePrepared(PreparedStatement preParStt, 
                                    ArrayList<ISqlDbStatementParam> paramList, 
                                    PreparedStatement lastIdPreParStt) throws ESqlDbException
    {
        // -1 is returned when no last-id statement is given or it yields no row.
        int autoIncrFieldId = -1;
        ResultSet rsLastId = null;

        try {

            // Neither statement is closed here. Both stay owned by the caller and can be executed
            // again with new parameters.
            fillPreparedStatement(paramList, preParStt);

            preParStt.executeUpdate();
            
            if (lastIdPreParStt!=null) {
                rsLastId = lastIdPreParStt.executeQuery();                 
                if (rsLastId.next()) {
                    // A fraction is truncated, and NULL in the first column ends up as a wrapped
                    // write error.
                    autoIncrFieldId = rsLastId.getBigDecimal(1).intValue();
                }
                rsLastId.close();
            }
            
        } catch(SQLException e) {            
            throw new ESqlDbException("[TSqlDbFactory:writePrepared] Błąd zapisu do bazy danych", e);
        } catch(Exception e) {            
            throw new ESqlDbException("[TSqlDbFactory:writePrepared] Błąd zapisu do bazy danych", e);
        } finally {
            // Cleared on every path, so the same list object can be refilled for the next call.
            paramList.clear();
        }

        return autoIncrFieldId;
    }     
    
    /**
     * Za pomocą polecenia wywoływane są procedury. 
     * @param db Obiekt połączenia z bazą.
     * @param commandSql Polecenie SQL. 
     * @param paramList Lista parametrów. 
     * Metoda czyści listę. 
     * @param dbResourceAutoClose Parametr określa czy obiekt zasobu bazy po zakończeniu 
     * wykonywanej operacji ma być automatycznie zamknięty.
     * @throws ESqlDbException
     */    
    static public void writeCall(ISqlDbResource db, String commandSql, ArrayList<ISqlDbStatementParam> paramList, boolean dbResourceAutoClose) throws ESqlDbException
    {
        if (db == null)
            throw new ESqlDbException("[TSqlDbNamedFactory:writeCall] Brak obiektu zasobu bazodanowego");

        CallableStatement cStatement = null;
        
        try {
            
            // The callable statement is always closed in finally. The resource is released only
            // when auto-close is set.
            cStatement = db.prepareCall(commandSql);
            
            fillPreparedStatement(paramList, cStatement);
            
            // Only execution is performed. Output parameters and result sets of the procedure are
            // not read.
            cStatement.execute();
            
        } catch(SQLException e) {            
            String info = prepareInfoSql(commandSql, paramList);
            throw new ESqlDbException("[PosPremium:TPcmDbLib:udrSave] " + db.getDbControllerDescription() + "Błąd zapisu do bazy danych, Info: " + info, e);
        } catch(Exception e) {            
            String info = prepareInfoSql(commandSql, paramList);
            throw new ESqlDbException("[PosPremium:TPcmDbLib:udrSave]" + db.getDbControllerDescription() + " Błąd zapisu do bazy danych, Info: " + info, e);
        } finally {
            // As in write, the list is cleared even when the call fails.
            paramList.clear();
            try { if (cStatement != null) cStatement.close(); }  
            catch (SQLException e) {}
            if(dbResourceAutoClose)
                db.release();
        }
        
    }    
    
    /**
     * Tworzy pustą listę parametrów polecenia bazy danych
     * @return Pusta lista parametrów polecenia sql.
     */
    static public ArrayList<ISqlDbStatementParam> createEmptyParamList()
    {
        return new ArrayList<ISqlDbStatementParam>();        
    }
    
    /**
     * Tworzy listę parametrów zawierającą jeden parametr typu int z identyfikatora UDR 
     * dla zadanego polecenia SQL. 
     * @param idUdr Identyfikator UDR
     * @param idFactory Fabryka identyfikatorów UDR.
     * @return Lista parametrów
     * @throws ESqlDbException 
     */
    static public ArrayList<ISqlDbStatementParam> createOneIntIdParamList(UdrIdentifier idUdr, IUdrIdFactory idFactory) throws ESqlDbException
    {
        Integer val;
        try {
            // The identifier factory maps the UDR identifier to an int. Its UdrException is
            // rewrapped with the same message.
            val = new Integer(idFactory.getIntFromId(idUdr));
        } catch(UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        
        // JDBC parameter indexes are 1-based, so the only parameter gets index 1.
        paramList.add(TSqlDbFactory.createParam(1, val));
        
        return paramList;
        
    }
    
    /**
     * Tworzy listę parametrów zawierającą dwa parametry typu int z identyfikatorów UDR 
     * dla zadanego polecenia SQL. 
     * @param idUdr1 Identyfikator UDR
     * @param idUdr2 Identyfikator UDR
     * @param idFactory Fabryka identyfikatorów UDR.
     * @return Lista parametrów
     * @throws ESqlDbException 
     */    
    static public ArrayList<ISqlDbStatementParam> createTwoIntIdParamList(UdrIdentifier idUdr1, UdrIdentifier idUdr2, IUdrIdFactory idFactory) throws ESqlDbException
    {
        Integer val1;
        try {
            // The first identifier becomes parameter 1 and the second becomes parameter 2,
            // matching the order of placeholders in the SQL.
            val1 = new Integer(idFactory.getIntFromId(idUdr1));
        } catch(UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
                
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        
        paramList.add(TSqlDbFactory.createParam(1, val1));
        
        Integer val2;
        try {
            val2 = new Integer(idFactory.getIntFromId(idUdr2));
        } catch(UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        
        paramList.add(TSqlDbFactory.createParam(2, val2));
        
        return paramList;
        
    }    
    
    /**
     * Tworzy listę parametrów zawierającą jeden parametr typu IDateTime. 
     * dla zadanego polecenia SQL. 
     * @param date Data w parametrze polecenia SQL.
     * @return Lista parametrów
     */
    static public ArrayList<ISqlDbStatementParam> createOneDateTimeParamList(IDateTime date)
    {
        
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        
        // A null date still produces one parameter at index 1. How it is bound depends on that
        // parameter's null flag.
        paramList.add(TSqlDbFactory.createParam(1, date));
        
        return paramList;
        
    }  
    
    /**
     * Tworzy listę parametrów zawierającą jeden parametr typu string. 
     * dla zadanego polecenia SQL. 
     * @param val Wartość napisowa w parametrze polecenia SQL.
     * @return Lista parametrów
     */
    static public ArrayList<ISqlDbStatementParam> createOneStringParamList(String val)
    {
        
        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
        
        paramList.add(TSqlDbFactory.createParam(1, val));
        
        return paramList;
        
    }
    
    /**
     * The defaults mirror the defaults used by getDbJdbcParams: empty strings and 50 cursors.
     */
    public static class DbJdbcParams
    {
        public String drivers = "";
        public String connectString = "";
        public String userName = "";
        public String serialNo = "";
        public int maxCursors = 50;
        
        /**
         * Sprawdza czy parametry JDBC są puste.
         * @return True jeśli parameetry są puste.
         */
        public boolean isEmpty ()
        {
            // A maxCursors of exactly 50 counts as empty, because 50 is also the default. A
            // configuration that only sets MaxCursors=50 is therefore reported as empty.
            if ( drivers.length() == 0 && connectString.length() == 0 &&
                 userName.length() == 0 && serialNo.length() == 0 &&
                 maxCursors == 50 )
                return true;
            
            return false;
        }
    }
    
    /**
     * Czyta z pliku konfiguracyjnego nazwy sterowników oraz parametry połączenia jdbc do bazy (jednej).
     * Te informacje potrzebne są do połączenia się z bazą za pommocą JVM. 
     * @param cp Kontroler parametrów konfiguracyjnych
     * @param sectionName Sekcja ustawień konfiguracyjnych
     * @return Struktura ustawień połączenia do bazy.
     */
    static public DbJdbcParams getDbJdbcParams(IConfigParamController cp, String sectionName)
    {
        DbJdbcParams jdbcParams = new DbJdbcParams();
        
        // Missing keys fall back to the empty string, so the fields are never null when read
        // through this method.
        jdbcParams.drivers = cp.readParamAsStringWithDefault(sectionName, "Drivers", "");
        jdbcParams.connectString = cp.readParamAsStringWithDefault(sectionName, "ConnectString", "");
        jdbcParams.userName = cp.readParamAsStringWithDefault(sectionName, "UserName", "");
        jdbcParams.serialNo = cp.readParamAsStringWithDefault(sectionName, "SerialNo", "");
        // MaxCursors falls back to 50, which isEmpty treats as unset.
        jdbcParams.maxCursors = cp.readParamAsIntWithDefault(sectionName, "MaxCursors", 50);
        
        return jdbcParams;
    }
    
    /**
     * Czyta z pliku konfiguracyjnego nazwy sterowników oraz parametry połączenia jdbc do bazy (jednej).
     * Te informacje potrzebne są do połączenia się z bazą za pommocą JVM. 
     * @param cp Kontroler parametrów konfiguracyjnych
     * @return Struktura ustawień połączenia do bazy.
     */
    static public DbJdbcParams getDbJdbcParams(ISIngleSectionConfigParams cp)
    {
        DbJdbcParams jdbcParams = new DbJdbcParams();
        
        jdbcParams.drivers = cp.readParamAsStringWithDefault("Drivers", "");
        jdbcParams.connectString = cp.readParamAsStringWithDefault("ConnectString", "");
        jdbcParams.userName = cp.readParamAsStringWithDefault("UserName", "");
        jdbcParams.serialNo = cp.readParamAsStringWithDefault("SerialNo", "");
        jdbcParams.maxCursors = cp.readParamAsIntWithDefault("MaxCursors", 50);
        
        return jdbcParams;
    }    
    
    /**
    * Wypełnia obiekt polecenia SQL.
    * @param paramList Lista parametrów. 
    * @param preparedStatement Obiekt polecenia SQL.    
    * @throws SQLException
    */    
    static private void fillPreparedStatement(ArrayList<ISqlDbStatementParam> paramList, PreparedStatement preparedStatement) throws SQLException
    {
        INumber numberTmp = null;
        
        // Parameters are bound by their own index, not by list position, so the list order does
        // not matter. Two entries with the same index leave the later value bound.
        for(int i=0; i<paramList.size(); i++) {

            ISqlDbStatementParam param = paramList.get(i);

            // A type outside these four cases is skipped silently, leaving that placeholder
            // unbound.
            switch(param.getType()) {
                case STRING:
                    if (param.isNullValue())
                        preparedStatement.setNull(param.getIndex(), java.sql.Types.CHAR);
                    else
                        preparedStatement.setString(param.getIndex(), (String) param.getValue());
                    break;
                case INTEGER:
                    if (param.isNullValue())
                        preparedStatement.setNull(param.getIndex(), java.sql.Types.INTEGER);
                    else
                        preparedStatement.setInt(param.getIndex(), ((Integer) param.getValue()).intValue());
                    break;
                case NUMBER:
                    if (param.isNullValue())
                        preparedStatement.setNull(param.getIndex(), java.sql.Types.BIGINT);
                    else {
                        // The value is first passed through round(4). If the result is integral it
                        // is bound as an int, otherwise as a BigDecimal.
                        numberTmp = ((INumber) param.getValue()).round(4);
                        if (numberTmp.isIntegral()) 
                            preparedStatement.setInt(param.getIndex(), numberTmp.asInt());
                        else
                            preparedStatement.setBigDecimal(param.getIndex(), numberTmp.asBigDecimal());
                    }
                    break;
                case TIMESTAMP:
                    if (param.isNullValue())
                        preparedStatement.setNull(param.getIndex(), java.sql.Types.TIMESTAMP);
                    else
                        preparedStatement.setTimestamp(param.getIndex(), (Timestamp) param.getValue());
                    break;
            }
        }
    }    
 
    /**
     * Przygotowuje informację o wykonywanym poleceniu SQL.
     * @param commandSql Polecenie sql
     * @param paramList Lista parametrów polecenia sql.
     * @return Zwraca informacje z polecenia sql i jego parametrów.
     */
    static private String prepareInfoSql(String commandSql, ArrayList<ISqlDbStatementParam> paramList)
    {
        String info = "";
        
        for(int i=0; i<paramList.size(); i++) {
            
            ISqlDbStatementParam param = (ISqlDbStatementParam) paramList.get(i);
            
            // Each parameter adds one segment, for example "|I=1;T=INTEGER;V=5|". Null values are
            // written as the text "null".
            String res = String.format("|%s=%d;%s=%s;%s=%s|", "I", param.getIndex(), "T", param.getType().toString(), "V", param.getValue() == null ? "null" : param.getValue().toString() );
            
            info += res;
        }
        
        // With an empty list the message ends with "Dane: " followed by nothing.
        String infoSql = "Polecenie SQL: " + commandSql + "  Dane: " + info;
        
        return infoSql;
        
    }
    
    /**
     * Tworzy kompletnie pusty konwerter wierszowy.
     * @return Instancja obiektu konwertera wierszowego.
     */
    static public UdrRowConverter createEmptyUdrRowConverter()
    {
        // This converter produces an empty column map and rows of zero length, so every row
        // carries no fields.
        return new UdrRowConverter() {
            
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap originColumnMap)
            {
                return UdrFactory.createColumnMap();
            }

            @Override
            public Object[] convertRow(UdrColumnMap originColumnMap, Object[] originRow) throws UdrException
            {
                Object[] convRow = new Object[0];
                return convRow;
            }            
        };
    }
    
    /**
     * Tworzy konwerter do odwzorowania kolumny wynikowej bazy na Udr kolumnę typu INTEGER
     * @param udrFieldName Nazwa kolumny udr która po konwersji ma zawierać wartości z kolumny bazy
     * @param conRowFieldName Nazwa kolumny w zestawie rekordów dla dla konwersji która zawiera wartość.
     * @return Instancja obiektu konwertera wierszowego.
     */    
    static public UdrRowConverter createOneIntUdrRowConverter(final String udrFieldName, final String conRowFieldName)
    {
        return new UdrRowConverter() {
            
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap originColumnMap)
            {
                UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
                // The output has one INTEGER column at position 0, named udrFieldName.
                newColumnMap.put(udrFieldName, new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                return newColumnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap originColumnMap, Object[] originRow) throws UdrException
            {
                Object[] convRow = new Object[1];
                
                // The source column is looked up by name in the original map. A missing name
                // throws NullPointerException during conversion.
                Object val = originRow[originColumnMap.get(conRowFieldName).getColumnNumber()];
                
                // A database NULL is turned into 0, so it cannot be told apart from a stored zero.
                if (val == null)
                    convRow[0] = new Integer(0);
                else
                    convRow[0] = UdrFactory.getValueAsInteger(val);
                
                return convRow;
            }            
        };
    }    
    
    
    /**
     * Tworzy elementu mapy kolumn.
     * @param pos Pozycja kolumny w odpowiedzi.
     * @param fieldType Typ pola
     * @return Instancja obiektu elementu mapy kolumn.
     */
    static public UdrRowConverter.UdrColumnMapItem createColumnMapItem(int pos, UdrStruct.FieldType fieldType)
    {
        // pos is the column position in the converted row. createOneIntUdrRowConverter uses 0 for
        // its single column.
        return new TUdrColumnMapItem(pos, fieldType);        
    }
    
}
