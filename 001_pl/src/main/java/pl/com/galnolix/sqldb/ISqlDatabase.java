/*
 * Describes a database handle that hands out single resources, reports its engine type and
 * version, lists a table's column names, sets the transaction isolation level and is closed when
 * done.
 */
package pl.com.galnolix.sqldb;

import java.util.HashSet;

public interface ISqlDatabase {

	public ISqlDbResource getSingleResource() throws SqlDbOutOfResourcesException;
	
	/*
	 * Zamknij baze danych.
	 */
	public void close();

	public SqlEngineType getEngineType();
	public SqlEngineVersion getEngineVersion();
	public String getLastAddedIdSql();
	public HashSet<String> getColumnList(String aTableName) throws ESqlDbException;
	public void setTransactionIsolationType(int level);
	
	public enum SqlEngineType {MS_SQL_SERVER, POSTGRESQL, SYBASE, MYSQL};
	public enum SqlEngineVersion {UNKNOW_VERSION, MS_2000, MS_2005, MS_2010};

	public void setLogPrefix(String aLogPrefix);
	
}
