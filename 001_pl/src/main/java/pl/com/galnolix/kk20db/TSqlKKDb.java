/*
 * Wraps an ISqlDatabase as the ISqlKKDb view, mostly by delegation, while keeping the database
 * version given at construction and whether the engine is MS SQL Server. Transaction helpers work
 * on a caller-supplied ISqlDbResource: commit failures become unchecked exceptions, rollback
 * failures are only printed, and getResourceInTransaction hands back a resource with a transaction
 * already started or releases it on failure.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;
import java.util.HashSet;

import pl.com.galnolix.pos72db.TDbLibVersionControlBase;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;

/**
 * Implementacja interfejsu {@link ISqlKKDb}.
 * <p>
 */
class TSqlKKDb implements ISqlKKDb {
	// bazowy dostęp do bazy danych
	private ISqlDatabase db = null;
	private TDbLibVersionControlBase.VersionOfDatabase dbVersion = TDbLibVersionControlBase.VersionOfDatabase.ZERO;  
	/**
	 * Fixed at construction: true only when the engine type is MS_SQL_SERVER; isMsdeIdentity reads
	 * this value rather than asking the database again.
	 */
	private boolean msdeIdentity = false;
	private String locLogPrefix = ""; 
	
	/**
     * Konstruktor klasy {@link TSqlKKDb}.
     * <p>
	 * @param db baza danych
     */
	TSqlKKDb(ISqlDatabase db, TDbLibVersionControlBase.VersionOfDatabase dbVersion) {
		this.db = db;
		this.dbVersion = dbVersion;
		this.msdeIdentity = (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER);
	}

	@Override
	public void close() {
		db.close();
	}

	@Override
	public void commitTransaction(ISqlDbResource resource) {
		// Commit failures are rethrown as unchecked exceptions, so callers learn that the commit did
		// not happen.
		try {
			resource.commitTransaction();
		} catch (SQLException e) {
			throw new IllegalStateException("Nie można zatwierdzić transakcji", e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new IllegalStateException("Nie można zatwierdzić transakcji", e);
		}
	}

	@Override
	public TDbLibVersionControlBase.VersionOfDatabase getDbVersion() {
		return dbVersion;
	}

	@Override
	public ISqlDatabase.SqlEngineType getEngineType() {
		return db.getEngineType();
	}

	@Override
	public String getLastAddedIdSql() {
		return db.getLastAddedIdSql();
	}

	@Override
	public ISqlDbResource getResource() throws ESqlDbException {
		try {
			return db.getSingleResource();
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException("Nie można pobrać nowego zasobu", e);
		}
	}

	@Override
	public ISqlDbResource getSingleResource() throws SqlDbOutOfResourcesException {
		return db.getSingleResource();
	}

	@Override
	public boolean isMsdeIdentity() {
		return msdeIdentity;
	}

	@Override
	public void rollbackTransaction(ISqlDbResource resource) {
		// Rollback errors are printed and swallowed, so this method returns normally whether or
		// not the rollback took place.
		try {
			resource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void setTransactionIsolationType(int isolationType) {
		db.setTransactionIsolationType(isolationType);
	}

	@Override
	public void startTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
		try {
			resource.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}	
	}

	@Override
	public ISqlDbResource getResourceInTransaction() throws ESqlDbException {
		ISqlDbResource resource = getResource();
		// Set only once startTransaction succeeds; the finally block releases the resource
		// whenever it stays false, so a failed start never hands a half-prepared resource to the
		// caller, while on success the caller owns the resource and must release it.
		boolean isResult = false;
		try {
			resource.startTransaction();
			isResult = true;
			return resource;
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException("Nie można otworzyć transakcji", e);
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException("Nie można otworzyć transakcji", e);
		}
		finally {
			if (!isResult) {
				resource.release();
			}
		}
	}

	@Override
	public ISqlDatabase.SqlEngineVersion getEngineVersion() {
		return db.getEngineVersion();
	}

	@Override
	public HashSet<String> getColumnList(String tableName) throws ESqlDbException {
		return db.getColumnList(tableName);
	}

	@Override
	public boolean isTableExists(String tableName) throws ESqlDbException {
		return db.isTableExists(tableName);
	}

	@Override
	public void setLogPrefix(String locLogPrefix) {
		this.locLogPrefix = locLogPrefix;
	}
	
}
