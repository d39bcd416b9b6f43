/*
 * Manages one JDBC connection that is shared by a fixed-size table of TSqlDbResource handles:
 * getSingleResource fills a free (null) slot, and releaseResource clears it again. The constructor
 * reads the database product name once to set the engine type and version, which later choose the
 * SQL for last-inserted ids and column lists. startTransaction retries locStartTransaction with
 * short sleeps; a successful start applies startTransactionLevel, turns autocommit off and sets
 * locIleTrans to 1. commitTransaction and rollbackTransaction restore READ_COMMITTED and
 * autocommit and reset the counter. close commits pending work and nulls the connection, after
 * which methods that use the connection fail.
 */
package pl.com.galnolix.sqldb;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TSqlDatabase implements ISqlDatabase {
    
    /**
     * Set after the first pool-exhaustion dump, so later exhaustion events for this object log no
     * stack traces.
     */
    private boolean locStackTraceDumped = false;
    
    private String locLogPrefix = ""; 
    
    /**
     * Null after close(); every method that uses it checks for null first.
     */
    private Connection locConn = null;
    /**
     * A null entry is a free slot. The length is fixed by the constructor's resourcesCount and is
     * the most handles that can be held at once.
     */
    private TSqlDbResource[] locResourcesTab = null;
    private SqlEngineType locType;
    private SqlEngineVersion locVersion;
    
    /**
     * Liczba powtorzen
     */
    private int  ilePowtorzen=5; 
    
    /**
     * Czekanie miedzy powtorzeniami w [ms]
     */
    private int  ileCzekac =20; 

    /**
     * Licznik uruchomienia transakcji
     * 
     */
     
    private int locIleTrans=0;  
   
    
    /**
     * Prepended to most log and console lines to identify this database.
     */
    private String locDescription = "";


    /**
     * Optional; when null, journal logging is skipped but console printing still happens.
     */
    private IEventJournal locLog = null;

    /**
     * Takes the first free slot and stores a new resource in it. The resource carries the caller's
     * stack trace so leaked handles can be traced. The method then tracks the lowest number of
     * free slots seen. Example with 5 slots: the first grab leaves 4 free, and 4 is logged because
     * lastMinResourcesCount was -1. The next grab leaves 3, which is logged too. A release
     * followed by another grab leaves 3 again, which is not logged.
     */
    public synchronized ISqlDbResource  getSingleResource() 
            throws SqlDbOutOfResourcesException { 
                
        if (locConn==null) {
            
            if (locLog!=null) {
                
                locLog.logEvent(Level.FINE, getLogPrefix()+locDescription+" DbResources pool error, connection not initialized ");
            }
            
            throw new SqlDbOutOfResourcesException();
        }
        
        // Searching for null finds the first empty slot.
        int lInd = findResourceIndex(null);
        if(lInd == -1){ 
            // Logs who holds every slot, but only on the first exhaustion.
            logStackTraces();
            
            throw new SqlDbOutOfResourcesException(); 
        } 

        locResourcesTab[lInd] = new TSqlDbResource(this, locDescription, Thread.currentThread().getStackTrace());   
        
        int freeResourcesCount = countResources();
        
        if (lastMinResourcesCount ==-1 || freeResourcesCount < lastMinResourcesCount) {
            
            lastMinResourcesCount = freeResourcesCount;
            
            if (locLog!=null) {
                locLog.logEvent(Level.FINE, getLogPrefix()+locDescription+" New minimal DbResources count reached: "+freeResourcesCount);
            }
            
            // Printed to standard output whether or not a journal is set.
            System.out.println(TDateTimeFactory.createDateTime().toStringFormatted("yyyy.MM.dd HH:mm:ss")+" "+locDescription+" New minimal DbResources count reached: "+freeResourcesCount);
        } 
        
        return locResourcesTab[lInd];
    } 

    /**
     * Walks the slots from last to first and logs each occupied slot's captured stack trace at
     * SEVERE. The counter goes up for every occupied slot even without a journal, and the loop
     * stops once it exceeds 50, so at most 51 slots are reported.
     */
    private void logStackTraces() {

        int iTemp=0;
        
        if (locStackTraceDumped) {
            
            return;
        }
        
        if (locLog!=null) {
            
            locLog.logEvent(Level.FINE, getLogPrefix()+locDescription+" DbResources pool is empty ");
        }
        
        for(int iCount=locResourcesTab.length-1;iCount>=0;iCount--) {
            
            if (locResourcesTab[iCount]!=null) {
                
                if (locLog!=null) {
                    
                    String lsText = "Resource: "+iCount;
                    
                    for(int j=0;j<locResourcesTab[iCount].getStackTrace().length;j++) {
                      
                        lsText=lsText+"\n       "+
                               "class=" +locResourcesTab[iCount].getStackTrace()[j].getClassName()+
                               ", method="+locResourcesTab[iCount].getStackTrace()[j].getMethodName()+
                               ", line="  +locResourcesTab[iCount].getStackTrace()[j].getLineNumber(); 
                    }                    
                   
                    locLog.logEvent(Level.SEVERE, getLogPrefix()+lsText);
                }
                
                iTemp++;
            }
            
            if (iTemp>50) {
                break;
            }
        }
        
        // Set even when no journal exists, so the dump never repeats for this object.
        locStackTraceDumped=true;
    }

    /**
     * An open transaction is committed, not rolled back. A failed commit is only printed, the
     * close is still attempted, and the connection is nulled in every case.
     */
    public synchronized void close() { 
      
        try {
            
            if (locConn!=null && !locConn.getAutoCommit()) {
                
                locConn.commit();
            }
        }
        catch (SQLException e) {
           e.printStackTrace();
        }
        
        try {
            if (locConn!=null) {
                
                locConn.close(); 
            }
        }
        catch(Throwable t) {
            
            if (locLog!=null) {
               locLog.logEvent(Level.SEVERE, getLogPrefix()+"Błąd podczas zamykania połaczenia bazodanowego", t);
            }
        }
        
        // After this, getSingleResource throws SqlDbOutOfResourcesException and the statement
        // methods throw SQLException.
        locConn = null;
    } 

    public SqlEngineType getEngineType() { 
        return locType;
    } 

    public String getLastAddedIdSql() {
      
        switch (getEngineType()) {
           
        case MS_SQL_SERVER: 
            return  new String("Select @@IDENTITY as LastId");
        case MYSQL: 
            return new String("Select LAST_INSERT_ID() as LastId");
        case POSTGRESQL: 
            return new String("Select lastval() as LastId");
        case SYBASE: 
            return  new String("Select @@IDENTITY as LastId"); 
        default: 
            return new String("Select @@IDENTITY as LastId");
        }
    } 

    /**
     * Compares by identity. Passing null finds the first free slot, and passing a resource finds
     * its own slot. Returns -1 when there is no match.
     */
    private int findResourceIndex(ISqlDbResource dbRes){
        
        for(int iCount=0;iCount<locResourcesTab.length;iCount++) {
            
            if(locResourcesTab[iCount]==dbRes)  {
                return iCount;
            }
        }
        
        return -1;
    }
    
    /**
     * Counts free (null) slots.
     */
    private int countResources() {
      
        int iCount = 0;
        
        for(int iTemp=0;iTemp<locResourcesTab.length;iTemp++){
            
            if(locResourcesTab[iTemp]==null) {
                iCount++;
            }
        }
        
        return iCount;
    }
    
    /**
     * Not synchronized, so the sleeps between attempts do not hold the monitor, and other threads
     * can commit or roll back meanwhile. For PostgreSQL with a transaction already open,
     * locStartTransaction returns false without checking the attempt count. The loop therefore
     * waits until commit or rollback clears locIleTrans.
     */
    void startTransaction() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException{
        
        int  licznik = 0;
        
        while(true) {
            
            licznik=licznik+1;
            
            if(locStartTransaction(licznik)) {
                
                break;
            }
            
            try {
                // Waits ileCzekac (20 ms) between attempts. An interrupt is swallowed and the loop
                // goes on.
                Thread.sleep(ileCzekac);
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * For PostgreSQL, a second start is refused while locIleTrans is non-zero. Other engines
     * re-apply the isolation and autocommit without checking the counter. The counter is a 0/1
     * flag, not a nesting depth.
     */
    synchronized boolean locStartTransaction(int licznik) throws SqlDbNoneTransactionException { 
  

        if (locConn==null) {
            throw new SqlDbNoneTransactionException("Obiekt połączenia jest już zamknięty");
        }
        
        try{
            if (locType==SqlEngineType.POSTGRESQL){
                if (locIleTrans==0){
                    locSetTransactionIsolation(startTransactionLevel); 
                    locConn.setAutoCommit(false);

                }
                
                else {
                    System.out.println(locDescription+" Proba otwarcia ponownie transakcji "
                            +"[locTransakcji]="+locIleTrans+ " czas="+TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss-SS"));

                    if (locLog!=null) {
                        locLog.logEvent(Level.SEVERE, getLogPrefix()+" Proba otwarcia ponownie transakcji " 
                                + "[locTransakcji]=" + locIleTrans + " czas=" + TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss-SS"));
                    }

                    return false;
                } 
            }
            
            else{
                locSetTransactionIsolation(startTransactionLevel);  

                locConn.setAutoCommit(false);
            } 
            
            locIleTrans=1;
            
            // Printed only when earlier attempts failed.
            if (licznik!=1)
            {
              System.out.println(locDescription+"Koniec licznik = "+licznik+ "[locTransakcji]="+locIleTrans+" czas="+TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss-SS"));
            }
            
            return true;
        } 
        
        catch(SQLException e){ 

            // Reported on every failed attempt. With ilePowtorzen 5 and ileCzekac 20, a persistent
            // SQLException is reported five times over about 80 ms of sleeping, and the fifth
            // attempt throws.
            System.out.println(locDescription+"Start licznik = "+licznik+ "[locTransakcji]="+locIleTrans+" czas="+TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss-SS"));

            if (locLog!=null) {
                locLog.logEvent(Level.SEVERE, getLogPrefix()+locDescription+"Start licznik = "+licznik+ "[locTransakcji]="+locIleTrans+" czas="+TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss-SS"));
            }

            // An attempt from ilePowtorzen onwards turns the SQLException into an exception.
            // Earlier attempts return false so the caller sleeps and retries.
            if(licznik >= ilePowtorzen){
                throw new SqlDbNoneTransactionException("[TSqlDatabase:startTransaction]"+locDescription+"Nie można rozpocząć transakcji bazodanowej["+locIleTrans+"]",e);
            } 

            return false;
        }
    } 


    /**
     * Changes the level only when it differs from the current one. A closed connection raises
     * SQLException for the caller to handle.
     */
    private void locSetTransactionIsolation(int loclevel) throws SQLException{ 
    
        if (locConn==null) {
           throw new SQLException("Obiekt połączenia jest już zamknięty");
        }
        
        if(locConn.getTransactionIsolation()!=loclevel){
            
            locConn.setTransactionIsolation(loclevel);  
        }
    } 


    /**
     * Wycofaj transakcjie.
     * 
     * @throws SQLException
     */ 
    synchronized void rollbackTransaction() throws SQLException { 
        
        // Every Exception, including the closed-connection SQLException thrown below, is printed
        // and swallowed, so no SQLException leaves this method. The counter is cleared in finally
        // either way.
        try{
        
            if (locConn==null) {
                throw new SQLException("Obiekt połączenia jest już zamknięty");
            }
            
            locConn.rollback();
            
            // Both engine branches restore READ_COMMITTED and turn autocommit back on after the
            // rollback.
            if (locType==SqlEngineType.POSTGRESQL){
                locSetTransactionIsolation(defaultTransactionLevel);
                locConn.setAutoCommit(true);
            }
            
            else{
                locSetTransactionIsolation(defaultTransactionLevel); 
                locConn.setAutoCommit(true);
            }
        } 
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            locIleTrans=0; 
        }
    } 


    synchronized void commitTransaction() throws SQLException { 

        // Stays false when the connection is closed or the commit itself fails; those
        // SQLExceptions are rethrown. Failures after a successful commit, while restoring
        // settings, are only printed, because the data is already committed.
        boolean lCommitted = false;
        
        try{
        
            if (locConn==null) {
                throw new SQLException("Obiekt połączenia jest już zamknięty");
            }
            
            // Same order as rollback: commit first, then restore the default isolation and
            // autocommit. Exceptions are printed, a failed commit is propagated, and the counter is
            // cleared in every case.
            locConn.commit();
            lCommitted = true;
            
            if (locType==SqlEngineType.POSTGRESQL) {
                locSetTransactionIsolation(defaultTransactionLevel); 
                locConn.setAutoCommit(true);
            }
            
            else{
                locSetTransactionIsolation(defaultTransactionLevel); 
                locConn.setAutoCommit(true);
            }
        } 
        catch(Exception e){
            e.printStackTrace();
            if (!lCommitted && e instanceof SQLException) {
                throw (SQLException) e;
            }
        }
        finally{
            locIleTrans=0;       
        }
    } 

    /**
     * Clears the slot holding this exact instance. An unknown or already released resource is
     * ignored, so releasing twice does no harm.
     */
    synchronized void releaseResource(ISqlDbResource dbRes){
        
        int lInd = findResourceIndex(dbRes);
        
        if(lInd!=-1) {
            locResourcesTab[lInd] = null;
        }
    } 

    /**
     * Statements are created directly on the shared connection and are not recorded in the slot
     * table.
     */
    synchronized CallableStatement prepareCall(String sqlString) throws SQLException {
        
        if (locConn==null) {
            throw new SQLException("Obiekt połączenia jest już zamknięty");
        }
        
        return locConn.prepareCall(sqlString);
    } 


    /**
     * Reports the connection's autocommit state, not locIleTrans. A closed connection or a driver
     * error yields false.
     */
    synchronized boolean isInTransaction() {
        
        try {
            if(locConn==null || locConn.getAutoCommit()) {
                return false;
            }
        }
        catch(SQLException e) {
            return false;
        }
        
        return true;
    } 


    synchronized PreparedStatement prepareStatement(String sql) throws SQLException{ 
        
        if (locConn==null) {
            throw new SQLException("Obiekt połączenia jest już zamknięty");
        }
        
        return locConn.prepareStatement(sql);
    } 


    synchronized Statement createStatement() throws SQLException { 
 
        if (locConn==null) {
           throw new SQLException("Obiekt połączenia jest już zamknięty");
        }
        
        return locConn.createStatement();
    } 

    /**
     * Takes its own slot from the pool, so a full pool surfaces as ESqlDbException. Column names
     * are lower-cased into the set, and the slot is released in finally.
     */
    public HashSet<String> getColumnList(String fTableName) throws ESqlDbException{
        
        ISqlDbResource dbRes = null;
        HashSet<String> retVal = new HashSet<String>();
        UdrClosableIterator fIter = null;
        
        try{ 
            
            dbRes = getSingleResource();  
            
            switch(dbRes.getEngineType()){ 
            
                case SYBASE:
                case POSTGRESQL:{ 
                    
                    // The condition 1=2 returns no rows, so only the result metadata is read.
                    PreparedStatement pstmt = dbRes.prepareStatement("SELECT * FROM "+fTableName+" WHERE 1=2");
                    ResultSetMetaData rst = pstmt.executeQuery().getMetaData(); 
                    
                    for (int i = 0; i<rst.getColumnCount();i++){ 
                     
                        // JDBC column indexes start at 1, hence i+1.
                        String tempstr=rst.getColumnLabel(i+1);
                        retVal.add(tempstr.toLowerCase());
                    }
                    
                    break;
                }
                
                
                case MS_SQL_SERVER:{ 
                    
                    // The table name is bound as a parameter of the information-schema query.
                    fIter = TSqlDbFactory.readIteratorWithRowConv(dbRes,
                                                                  "SELECT column_name FROM Information_Schema.Columns WHERE table_name= ?",
                                                                  TSqlDbFactory.createOneStringParamList(fTableName),null,false);
                    
                    while (fIter.next()) {
                        retVal.add(fIter.getCurrentValue().getFieldStringValue("column_name").toLowerCase());
                    }
                    
                    break; 
                } 
                
                // MYSQL and any other engine return an empty set.
                default: { 
                    // Do nothing
                }
            } 
            
        }
        catch(UdrException e){
            throw new ESqlDbException(e.getMessage(), e);
        }
        catch(SqlDbOutOfResourcesException e){
            throw new ESqlDbException(e.getMessage(), e);
        }
        catch(SQLException e){
            throw new ESqlDbException(e.getMessage(), e);
        }
        finally{ 
        
            // Runs on success and failure alike, so the pool slot is always given back once
            // acquired.
            if (fIter!=null) {
                fIter.close();
            }
            
            if (dbRes!=null) {
                dbRes.release();
            }
        }
        
        return retVal;
    } 
    
    /**
     * Restored by commitTransaction and rollbackTransaction.
     */
    private int defaultTransactionLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
   
    /**
     * Used when a transaction starts; replaced by the constructor argument and by
     * setTransactionIsolationType.
     */
    private int startTransactionLevel = java.sql.Connection.TRANSACTION_SERIALIZABLE;

    /**
     * -1 means no resource has been handed out yet.
     */
    private int lastMinResourcesCount = -1;

    public void setLogPrefix(String prefix) {

        locLogPrefix=prefix;
    }

    private String getLogPrefix() {
        return locLogPrefix;
    }

    /**
     * Detects the engine by case-insensitive prefix of the product name. Example: "Microsoft SQL
     * Server" gives MS_SQL_SERVER, and major version 9 maps to MS_2005. Names matching no prefix
     * are treated as SYBASE. With resourcesCount 0, every getSingleResource call fails.
     */
    TSqlDatabase(Connection connection,int resourcesCount, String description, int transactionLevel, IEventJournal log) throws SQLException { 
       
        locLog=log; 

        locConn=connection; 

        locResourcesTab = new TSqlDbResource[resourcesCount];
        
        for(int iCount=0;iCount<resourcesCount;iCount++) {
            
            locResourcesTab[iCount] = null;
        }
        
        String tmp = locConn.getMetaData().getDatabaseProductName();
        
        if(tmp.toLowerCase().startsWith("PostgreSQL".toLowerCase())) {
            
            locType = SqlEngineType.POSTGRESQL;
        }
        
        else if(tmp.toLowerCase().startsWith("Microsoft".toLowerCase())) {
            
            locType = SqlEngineType.MS_SQL_SERVER;
        }
            
        else if(tmp.toLowerCase().startsWith("MySql".toLowerCase())) {
            
            locType = SqlEngineType.MYSQL;
        }
            
        else {
            
            locType = SqlEngineType.SYBASE;
        } 
        
        // Stays UNKNOW_VERSION for non-Microsoft engines and for major versions other than 8, 9 or
        // 10.
        locVersion = SqlEngineVersion.UNKNOW_VERSION;
        
        if(locType == SqlEngineType.MS_SQL_SERVER) { 
           
            switch(locConn.getMetaData().getDatabaseMajorVersion()) {
              
                case 8: locVersion = SqlEngineVersion.MS_2000; break;
                case 9: locVersion = SqlEngineVersion.MS_2005; break;
                case 10: locVersion = SqlEngineVersion.MS_2010; break;
            }
        }
        
        locDescription = new String(description); 
           
        // Replaces the SERIALIZABLE default for transaction starts.
        startTransactionLevel=transactionLevel;  
    }

    /**
     * Affects only later starts; a transaction already open keeps its level until commit or
     * rollback.
     */
    public void setTransactionIsolationType(int transactionLevel) {

        startTransactionLevel=transactionLevel; 
    }

	public SqlEngineVersion getEngineVersion() {
		return locVersion;
	}
}
