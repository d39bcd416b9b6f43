package pl.com.galnolix.sqldb;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Natywny zasób bazy danych. Pozwala na tworzenie poleceń SQL oraz kontroluje ich użycie na zadanym zasobie.
 * Zasób informuje obiekt bazy danych o swoim aktualnym statusie.
 */
class TSqlDbResource implements ISqlDbResource
{
    /**
     * Referencja do obiektu bazy danych
     */
    private TSqlDatabase locDb = null;
    
    /**
     * Informuje czy obiekt został zamknięty (true) czy nie (false).
     */
    private boolean closed = false;
    
    /**
     * Opis zasobu pochodzący z opisu obiektu bazodanowego
     */
    private String locDescription = "";
    
    /**
     * The stack trace records where the resource was obtained, so an unreleased resource can be
     * traced back to its owner.
     */
    private StackTraceElement[] locStackTraceTab = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public CallableStatement prepareCall(String commandSql) throws SQLException, SqlDbOutOfResourcesException 
    {
        // After release every statement factory throws SqlDbOutOfResourcesException instead of
        // reaching the database.
        if (closed)
            throw new SqlDbOutOfResourcesException();

        return locDb.prepareCall(commandSql);
    }     
    
    /**
     * {@inheritDoc}
     */
    @Override
    public PreparedStatement prepareStatement(String commandSql) throws SQLException, SqlDbOutOfResourcesException
    {
        if (closed)
            throw new SqlDbOutOfResourcesException();

        return locDb.prepareStatement(commandSql);    
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Statement createStatement() throws SQLException, SqlDbOutOfResourcesException
    {
        if (closed)
            throw new SqlDbOutOfResourcesException();

        return locDb.createStatement();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void release()
    {
        // Repeated calls are harmless. locDb becomes null after the first call, so the database is
        // told only once.
        if (locDb != null) {
            locDb.releaseResource(this);
        }
        closed = true;
        locDb = null;
    }
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public void startTransaction() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException
    {
        if (closed)
            throw new SqlDbOutOfResourcesException();
        
        locDb.startTransaction();        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void commitTransaction() throws SQLException, SqlDbOutOfResourcesException
    {
        if (closed)
            throw new SqlDbOutOfResourcesException();
        
        locDb.commitTransaction();        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInTransaction()
    {
        // This does not check closed. After release locDb is null, so calling it on a released
        // resource throws NullPointerException.
        return locDb.isInTransaction();
    }   
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void rollbackTransaction() throws SQLException, SqlDbOutOfResourcesException
    {
        if (closed)
            throw new SqlDbOutOfResourcesException();
        
        locDb.rollbackTransaction();   
    }
    
    /**
     * Konstruuje zasób
     * @param db Referencja do obiektu bazy danych.
     * @param dbDescription Opis zasobu. 
     * @param locStackTraceTab Ślad stosu do miejsca gdzie zasób został uzyskany.
     */
    TSqlDbResource(TSqlDatabase db, String dbDescription, StackTraceElement[] locStackTraceTab)
    {
        this.locDb = db;
        
        closed = false;
        
        // Keeps its own copy of the description. getDbControllerDescription also returns a fresh
        // copy, so the text stays readable after release.
        locDescription = new String(dbDescription);
        
        this.locStackTraceTab = locStackTraceTab;
    }  
    
    /**
     * {@inheritDoc}
     */    
    @Override
    public String getDbControllerDescription()
    {
        return new String(locDescription);
    }
            
    /**
     * {@inheritDoc}
     */
    @Override
    public ISqlDatabase.SqlEngineType getEngineType()
    {
        // Same as isInTransaction: there is no closed check, and it dereferences locDb.
        return locDb.getEngineType();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getLastAddedIdSql()
    {
        // Returns an empty string after release, which makes TSqlDbFactory.write skip the last-id
        // query and return -1.
        String sql = "";
        if(locDb != null) {
            sql = locDb.getLastAddedIdSql();
        }        
        return sql;
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ISqlDatabase.SqlEngineVersion getEngineVersion()
    {
        return locDb.getEngineVersion();
    }    
        
    /**
     * Podaje ślad stosu dla którego ten zasób był tworzony
     * @return Tablica śladu stosu.
     */    
    StackTraceElement[] getStackTrace()
    {
        return locStackTraceTab;
    }
}
