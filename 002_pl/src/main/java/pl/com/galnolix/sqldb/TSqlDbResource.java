/*
 * A handle onto a TSqlDatabase that forwards statement creation and transaction calls to the
 * database until release is called. release gives the handle back to the database, marks it closed
 * and drops the reference. After that, the statement-creation methods and most transaction methods
 * throw SqlDbOutOfResourcesException instead of reaching the database. The handle also keeps a
 * description for error messages and the stack trace supplied by its creator.
 */
package pl.com.galnolix.sqldb;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class TSqlDbResource implements ISqlDbResource {
    
    private TSqlDatabase locDb = null;
    private boolean closed = false;
    private String locDescription = "";
    
    /**
     * The stack trace is stored as passed in and is exposed only through the package-private
     * getStackTrace.
     */
    private StackTraceElement[] locStackTraceTab = null;
    
    TSqlDbResource(TSqlDatabase pDb, String pDescription, StackTraceElement[] pStackTraceTab) {
        this.locDb = pDb;
        this.closed = false;
        this.locDescription = new String(pDescription);
        this.locStackTraceTab = pStackTraceTab;
    }
    
    public String getDbControllerDescription() {
        return new String(this.locDescription);
    }
    
    public ISqlDatabase.SqlEngineType getEngineType() {
        return this.locDb.getEngineType();
    }
    
    /**
     * After release, locDb is null, so this returns an empty string instead of the database's SQL.
     */
    public String getLastAddedIdSql() {
        if (locDb != null) {
            return this.locDb.getLastAddedIdSql();
        } else {
            return "";
        }
    }
    
    public ISqlDatabase.SqlEngineVersion getEngineVersion() {
        return this.locDb.getEngineVersion();
    }
    
    StackTraceElement[] getStackTrace() {
        return locStackTraceTab;
    }
    
    public PreparedStatement prepareStatement(String pSql) throws SQLException, SqlDbOutOfResourcesException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        return locDb.prepareStatement(pSql);
    }
    
    public CallableStatement prepareCall(String pSql) throws SQLException, SqlDbOutOfResourcesException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        return locDb.prepareCall(pSql);
    }
    
    public Statement createStatement() throws SQLException, SqlDbOutOfResourcesException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        return this.locDb.createStatement();
    }
    
    /**
     * Calling release a second time finds locDb already null, so releaseResource runs at most once
     * per handle, while closed stays true.
     */
    public void release() {
        if (locDb != null) {
            locDb.releaseResource(this);
        }
        closed = true;
        locDb = null;
    }
    
    public void startTransaction() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        locDb.startTransaction();
    }
    
    public void startTransactionLower() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        locDb.startTransactionLower();
    }
    
    public void commitTransaction() throws SQLException, SqlDbOutOfResourcesException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        locDb.commitTransaction();
    }
    
    public boolean isInTransaction() {
        return locDb.isInTransaction();
    }
    
    public void rollbackTransaction() throws SQLException, SqlDbOutOfResourcesException {
        if (closed) {
            throw new SqlDbOutOfResourcesException();
        }
        locDb.rollbackTransaction();
    }
    
    /**
     * Does nothing once the handle is closed, and swallows any Throwable from the rollback, so
     * calling it never throws.
     */
    public void rollbackTransactionSilent() {
        
        try {
            if (closed == false) {
                locDb.rollbackTransaction();
            }
        } catch (Throwable ex) {
        }
    }
}
