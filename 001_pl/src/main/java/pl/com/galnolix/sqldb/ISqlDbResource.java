/*
 * Wraps one database resource taken from ISqlDatabase. It creates JDBC statements, prepared
 * statements and calls, runs an explicit transaction through start, commit and rollback, and is
 * handed back with release.
 */
package pl.com.galnolix.sqldb;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public interface ISqlDbResource {
	
	public CallableStatement prepareCall(String sql) throws SQLException, SqlDbOutOfResourcesException ;

	public PreparedStatement prepareStatement(String sql) throws SQLException, SqlDbOutOfResourcesException;
	
	public Statement createStatement() throws SQLException, SqlDbOutOfResourcesException;
	
	/**
	 * Zwolnij zasób bazy danych.
	 */
	public void release();

	/**
	 * Unlike commit and rollback, starting a transaction can also throw
	 * SqlDbNoneTransactionException.
	 */
	public void startTransaction() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException;

	public void commitTransaction() throws SQLException, SqlDbOutOfResourcesException;

	public void rollbackTransaction() throws SQLException, SqlDbOutOfResourcesException;

	public boolean isInTransaction();

	public String getDbControllerDescription();

	public ISqlDatabase.SqlEngineType getEngineType();

	public ISqlDatabase.SqlEngineVersion getEngineVersion();

	public String getLastAddedIdSql();

}
