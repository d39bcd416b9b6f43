package pl.com.galnolix.sqldb;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One unit of database access, either a single connection or a virtual one backed by a pool;
 * release hands it back.
 */
public interface ISqlDbResource {

	/**
	 * Tworzy CallableStatement na bazie połączenia z bazą
	 * 
	 * @param sql
	 * @return callableStatement
	 * @throws SQLException
	 * @throws SqlDbOutOfResourcesException
	 */
	public CallableStatement prepareCall(String sql) throws SQLException, SqlDbOutOfResourcesException;

	/**
	 * Tworzy PrepareStatement na bazie połączenia z bazą
	 * 
	 * @param sql
	 * @return preparedStatmement
	 * @throws SQLException
	 * @throws SqlDbOutOfResourcesException
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException, SqlDbOutOfResourcesException;

	/**
	 * Tworzy najzwykelszy Statement
	 * 
	 * @return Statement
	 * @throws SQLException
	 * @throws SqlDbOutOfResourcesException
	 * 
	 */
	public Statement createStatement() throws SQLException, SqlDbOutOfResourcesException;

	/**
	 * Zwalnia połączenie z bazą ( tzn. oddaje na pulę)
	 */
	public void release();

	/**
	 * Rozpoczyna transakcję
	 * 
	 * @throws SqlDbOutOfResourcesException
	 * @throws SqlDbNoneTransactionException
	 */
	public void startTransaction() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException;

	/**
	 * Rozpoczyna nadnadrzędną transakcję
	 * 
	 * @throws SqlDbOutOfResourcesException
	 * @throws SqlDbNoneTransactionException
	 */
	public void startTransactionLower() throws SqlDbOutOfResourcesException, SqlDbNoneTransactionException;

	/**
	 * Zatwierdza tranzakcję
	 * 
	 * @throws SQLException
	 * @throws SqlDbOutOfResourcesException
	 */
	public void commitTransaction() throws SQLException, SqlDbOutOfResourcesException;

	/**
	 * Wycofuje transakcję
	 * 
	 * @throws SQLException
	 * @throws SqlDbOutOfResourcesException
	 */
	public void rollbackTransaction() throws SQLException, SqlDbOutOfResourcesException;

	/**
	 * Wycofuje transakcję a błędy nie sa rzucane wyżej
	 */
	public void rollbackTransactionSilent();

	/**
	 * Czy jest otwarta jakaś transakcja
	 */
	public boolean isInTransaction();

	/**
	 * Pobiera opis kontrolera
	 */
	public String getDbControllerDescription();

	/**
	 * Pobiera rodzaj silnika bazy danych
	 * 
	 */
	ISqlDatabase.SqlEngineType getEngineType();

	/**
	 * Pobiera wersję silnika bazy danych
	 * 
	 */
	ISqlDatabase.SqlEngineVersion getEngineVersion();

	/**
	 * Returns SQL that reads the last generated identity value, as in ISqlDatabase.
	 */
	String getLastAddedIdSql();

}
