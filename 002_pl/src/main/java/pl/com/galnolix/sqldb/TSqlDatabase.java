/*
 * Wraps one JDBC connection and hands out a fixed number of resource slots for work against it,
 * detecting the engine type and version from database metadata when it is built. getSingleResource
 * fills the first empty slot with a TSqlDbResource that records the caller's stack trace, and
 * releaseResource empties that slot again. When every slot is taken, the holders' stack traces are
 * logged once. A transaction starts through startTransaction or startTransactionLower, which retry
 * locStartTransaction with a pause until it succeeds; commitTransaction or rollbackTransaction
 * then restore the default isolation and auto-commit. After construction, every method that calls
 * the connection directly is synchronized on this object and throws or reports no transaction once
 * close has nulled it.
 */
package pl.com.galnolix.sqldb;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * <p>
 * Abstrahuje zwykłe połączenie bazodanowe oraz pulę dostępnych tablic do pracy
 * z bazą</p>
 */
class TSqlDatabase implements ISqlDatabase {

	/**
	 * Returns a new resource placed in the first free slot, or throws SqlDbOutOfResourcesException
	 * when the connection is closed or no slot is free. It then tracks the lowest free-slot count
	 * seen: lastMinResourcesCount starts at -1, so the first call only records it. Later, a new
	 * minimum is logged only when at most half the slots are free; with 10 slots, dropping from 6
	 * free to 5 logs, while dropping from 7 to 6 does not.
	 */
	@Override
	public synchronized ISqlDbResource getSingleResource()
			throws SqlDbOutOfResourcesException {

		//Jeżeli nie ma połączenia to zgłaszam brak zasobów
		if (this.locConn == null) {
			if (this.locLog != null) {
				this.locLog.logEvent(Level.FINE,
						this.getLogPrefix()
						+ this.locDescription
						+ " DbResources pool error, connection not initialized ");
			};
			throw new SqlDbOutOfResourcesException();
		}

		// Searching for null finds a free slot, because releasing a resource sets its slot back to
		// null.
		int index = this.findResourceIndex(null);

		if (index == -1) {
			// Dumps the holders' stack traces, but only on the first exhaustion of this object.
			this.logStackTraces();

			throw new SqlDbOutOfResourcesException();

		} else {
			//Odłożenie rekordu do tablicy
			this.locResourcesTab[index] = new TSqlDbResource(this,
					this.locDescription, Thread.currentThread()
					.getStackTrace());
			// Counted after the new resource is stored, so the slot just taken is excluded.
			int minResourcesLeft = this.countResources();
			if (this.lastMinResourcesCount == -1
					|| minResourcesLeft < this.lastMinResourcesCount) {
				if (this.locLog != null
						&& minResourcesLeft < this.lastMinResourcesCount
						&& minResourcesLeft <= (this.locResourcesTab.length / 2)) {
					this.locLog
							.logEvent(Level.FINE, this.getLogPrefix()
									+ this.locDescription
									+ " New minimal DbResources count reached: "
									+ minResourcesLeft);
				}
				this.lastMinResourcesCount = minResourcesLeft;
			}
			return this.locResourcesTab[index];

		}

	}

	/**
	 * Walks the slots from last to first and logs each taken slot's captured stack trace as one
	 * SEVERE entry. The count is checked after each slot, so at most 51 taken slots are reported.
	 * locStackTraceDumped is set at the end and is never reset in this class, so the dump happens
	 * once per object.
	 */
	private void logStackTraces() {

		int count = 0;

		if (this.locStackTraceDumped) {
			return;
		}

		if (this.locLog != null) {
			this.locLog.logEvent(Level.FINE, this.getLogPrefix()
					+ this.locDescription + " DbResources pool is empty ");

		}

		//logujemy w rekordy 
		for (int i = this.locResourcesTab.length - 1; i >= 0; i--) {
			if (this.locResourcesTab[i] != null) {
				if (this.locLog != null) {
					String msg = "Resource: " + i;
					for (int j = 0; j < this.locResourcesTab[i]
							.getStackTrace().length; j++) {
						msg = msg
								+ "\n       class="
								+ this.locResourcesTab[i].getStackTrace()[j]
								.getClassName()
								+ ", method="
								+ this.locResourcesTab[i].getStackTrace()[j]
								.getMethodName() + ", line="
								+ this.locResourcesTab[i].getStackTrace()[j]
								.getLineNumber();
					}
					this.locLog.logEvent(Level.SEVERE, this.getLogPrefix()
							+ msg);
				}
				count++;
			}

			if (count > 50) {
				break;
			}
		}

		this.locStackTraceDumped = true;
	}

	/**
	 * Metoda zamyka połączenie. Przed zamknięciem zatwierdza otwartą
	 * transakcję.
	 *
	 * @see pl.com.galnolix.sqldb.ISqlDatabase#close()
	 */
	@Override
	public synchronized void close() {

		// Commits first when auto-commit is off so that open work is not lost; a commit failure is
		// only printed, and the close still goes ahead.
		try {
			if ((this.locConn != null) && (!this.locConn.getAutoCommit())) {
				this.locConn.commit();
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		try {
			if (this.locConn != null) {
				this.locConn.close();
			}
		} catch (Throwable th) {
			if (this.locLog != null) {
				this.locLog.logEvent(Level.SEVERE, this.getLogPrefix()
						+ "Błąd podczas zamykania połaczenia bazodanowego",
						th);
			}
		}

		// With the connection nulled, later calls throw or report no transaction instead of using
		// a closed handle.
		this.locConn = null;
	}

	@Override
	public ISqlDatabase.SqlEngineType getEngineType() {
		// zwrocenie typu bazy
		return this.locType;
	}

	@Override
	public String getLastAddedIdSql() {

		// rozne bazy
		switch (this.getEngineType()) {
			case MS_SQL_SERVER:
				//MS SQL Server
				return new String("Select @@IDENTITY as LastId");

			case MYSQL:
				//MySql
				return new String("Select LAST_INSERT_ID() as LastId");

			case POSTGRESQL:
				//PostgreSql
				return new String("Select lastval() as LastId");

			case SYBASE:
				//Sybase
				return new String("Select @@IDENTITY as LastId");

			default:
				//MS SQL Server
				return new String("Select @@IDENTITY as LastId");

		}

	}

	/**
	 * Compares by reference and returns the first matching index or -1; passing null finds a free
	 * slot.
	 */
	private int findResourceIndex(ISqlDbResource ptr) {

		for (int i = 0; i < this.locResourcesTab.length; i++) {
			if (this.locResourcesTab[i] == ptr)
				return i;
		}
		return -1;
	}

	/**
	 * Counts the free (null) slots.
	 */
	private int countResources() {

		int res = 0;

		for (int i = 0; i < this.locResourcesTab.length; i++) {
			if (this.locResourcesTab[i] == null) {
				res++;
			}
		}
		return res;
	}

	/**
	 * Retries at startTransactionLevel, sleeping ileCzekac ms between attempts, and passes the
	 * attempt number so that locStartTransaction throws on attempt ilePowtorzen. With the
	 * defaults, five failures give four 20 ms sleeps and then the exception. An interrupt during
	 * the sleep is swallowed, and the loop goes on.
	 */
	void startTransaction() throws SqlDbOutOfResourcesException,
	SqlDbNoneTransactionException {
		int i = 0;
		while (true) {
			i++;
			if (this.locStartTransaction(i, this.startTransactionLevel)) {
				break;
			}
			try {
				Thread.sleep(this.ileCzekac);
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Same retry loop as startTransaction, but always at READ_COMMITTED isolation.
	 */
	void startTransactionLower() throws SqlDbOutOfResourcesException,
	SqlDbNoneTransactionException {

		int i = 0;
		while (true) {
			i++;
			if (this.locStartTransaction(i, Connection.TRANSACTION_READ_COMMITTED)) {
				break;
			}
			try {
				Thread.sleep(this.ileCzekac);
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Sets the requested isolation, turns auto-commit off and sets the counter locIleTrans to 1.
	 * On PostgreSQL, a nonzero counter means a transaction is already open, so the attempt is
	 * logged and reported as success without touching the connection. An SQLException returns
	 * false so the caller retries.
	 */
	synchronized boolean locStartTransaction(int licznik, int transactionLevel)
			throws SqlDbNoneTransactionException {

		if (this.locConn == null) {
			throw new SqlDbNoneTransactionException("Obiekt połączenia jest już zamknięty");
		}

		try {

			//Dla PostgreSQL nie otwieram ponownie trwającej transakcji
			if (this.locType == ISqlDatabase.SqlEngineType.POSTGRESQL) {
				if (this.locIleTrans != 0) {
					if (this.locLog != null) {
						this.locLog.logEvent(
								Level.SEVERE,
								this.getLogPrefix()
								+ " Proba otwarcia ponownie transakcji [locTransakcji]="
								+ this.locIleTrans
								+ " czas="
								+ TDateTimeFactory.createDateTime()
								.toStringFormatted(
										"yyyy-MM-dd HH:mm:ss-SS"));
					}
					// Returning true ends the caller's retry loop even though no new transaction
					// was started.
					return true;
				} else {

					//Ustawienie poziomu izolacji transakcji
					this.locSetTransactionIsolation(transactionLevel);

					this.locConn.setAutoCommit(false);
				}
			} else {

				//Ustawienie poziomu izolacji transakcji
				this.locSetTransactionIsolation(transactionLevel);

				this.locConn.setAutoCommit(false);
			}

			this.locIleTrans = 1;

			return true;

		} catch (SQLException ex) {
			if (this.locLog != null) {
				this.locLog.logEvent(Level.SEVERE, this.getLogPrefix()
						+ this.locDescription + "Start licznik = " + licznik
						+ "[locTransakcji]=" + this.locIleTrans + " czas="
						+ TDateTimeFactory.createDateTime()
						.toStringFormatted("yyyy-MM-dd HH:mm:ss-SS"));
			}
			// Only the attempt equal to ilePowtorzen throws; earlier failed attempts return false
			// for another try.
			if (licznik == this.ilePowtorzen)
				throw new SqlDbNoneTransactionException(
						"[TSqlDatabase:startTransaction]"
								+ this.locDescription
								+ "Nie można rozpocząć transakcji bazodanowej"
								+ "[" + this.locIleTrans + "]", ex);

			return false;
		}
	}

	/**
	 * Calls setTransactionIsolation only when the level differs, skipping the driver call when the
	 * connection is already at the target level.
	 */
	private void locSetTransactionIsolation(int transactionLevel)
			throws SQLException {

		if (this.locConn == null) {
			throw new SQLException("Obiekt połączenia jest już zamknięty");
		}

		if (this.locConn.getTransactionIsolation() != transactionLevel) {
			this.locConn.setTransactionIsolation(transactionLevel);
		}
	}

	/**
	 * Rolls back, then restores defaultTransactionLevel and auto-commit. Any exception, including
	 * the closed-connection one, is printed rather than rethrown. The counter is reset in finally
	 * so that a later PostgreSQL start can open a new transaction.
	 */
	synchronized void rollbackTransaction() throws SQLException {
		try {

			if (this.locConn == null) {
				throw new SQLException("Obiekt połączenia jest już zamknięty");
			}

			this.locConn.rollback();

			if (this.locType == ISqlDatabase.SqlEngineType.POSTGRESQL) {

				//Przywrócenie poziomu izolacji transakcji
				this.locSetTransactionIsolation(this.defaultTransactionLevel);

				this.locConn.setAutoCommit(true);
			} else {
				//Przywrócenie poziomu izolacji transakcji
				this.locSetTransactionIsolation(this.defaultTransactionLevel);
				this.locConn.setAutoCommit(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.locIleTrans = 0;
		}

	}

	synchronized void commitTransaction() throws SQLException {
		boolean committed = false;
		try {

			if (this.locConn == null) {
				throw new SQLException("Obiekt połączenia jest już zamknięty");
			}

			// Same as rollback: after commit, the isolation level and auto-commit are restored,
			// errors are printed, a failed commit is thrown, and locIleTrans is always reset.
			this.locConn.commit();
			// Separates a failed commit, which must reach the caller, from a failure in the
			// cleanup after a successful commit, which is only printed.
			committed = true;

			if (this.locType == ISqlDatabase.SqlEngineType.POSTGRESQL) {
				//Przywrócenie poziomu izolacji transakcji
				this.locSetTransactionIsolation(this.defaultTransactionLevel);

				this.locConn.setAutoCommit(true);
			} else {
				//Przywrócenie poziomu izolacji transakcji

				this.locSetTransactionIsolation(this.defaultTransactionLevel);

				this.locConn.setAutoCommit(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!committed && e instanceof SQLException) {
				throw (SQLException) e;
			}
		} finally {
			this.locIleTrans = 0;
		}

	}

	/**
	 * Clears the slot holding ptr, matched by reference; an unknown or already released resource
	 * is ignored.
	 */
	synchronized void releaseResource(ISqlDbResource ptr) {
		int index = this.findResourceIndex(ptr);

		if (index != -1) {
			this.locResourcesTab[index] = null;
		}

	}

	synchronized CallableStatement prepareCall(String nazwa)
			throws SQLException {

		if (this.locConn == null) {
			throw new SQLException("Obiekt połączenia jest już zamknięty");
		}

		return this.locConn.prepareCall(nazwa);
	}

	/**
	 * An open transaction is inferred from auto-commit being off; a closed connection or an
	 * SQLException counts as no transaction.
	 */
	synchronized boolean isInTransaction() {
		try {

			if (this.locConn == null) {
				return false;
			}

			return !this.locConn.getAutoCommit();
		} catch (SQLException e) {
			return false;
		}

	}

	synchronized PreparedStatement prepareStatement(String sql)
			throws SQLException {

		if (this.locConn == null) {
			throw new SQLException("Obiekt połączenia jest już zamknięty");
		}

		return this.locConn.prepareStatement(sql);
	}

	synchronized Statement createStatement() throws SQLException {

		if (this.locConn == null) {
			throw new SQLException("Obiekt połączenia jest już zamknięty");
		}

		return this.locConn.createStatement();
	}

	/*		(non-Javadoc)
	 * @see pl.com.galnolix.sqldb.ISqlDatabase#isTableExists(java.lang.String)
	 */
	@Override
	public boolean isTableExists(String tableName) throws ESqlDbException {
		// Borrows a slot for the check and releases it in finally, so the slot is freed even when
		// the check throws; running out of slots surfaces as ESqlDbException.
		ISqlDbResource localDbPlacet = null;
		int i = 0;

		try {
			localDbPlacet = this.getSingleResource();

			return TSqlDbNamedFactory.checkIfTableExists(
					tableName, localDbPlacet, false);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (localDbPlacet != null) {
				localDbPlacet.release();
			}
		}

	}

	/*  (non-Javadoc)
	 * @see pl.com.galnolix.sqldb.ISqlDatabase#getColumnList(java.lang.String)
	 */
	@Override
	public HashSet<String> getColumnList(String tableName) throws ESqlDbException {

		// Wraps every throwable, including running out of slots, in ESqlDbException, and frees the
		// borrowed slot in finally.
		ISqlDbResource localDbPlacet = null;

		try {
			localDbPlacet = this.getSingleResource();
			return TSqlDbNamedFactory.readColumnListForTable(localDbPlacet,
					tableName, false);

		} catch (Throwable th) {
			throw new ESqlDbException(th.getMessage(), th);

		} finally {
			if (localDbPlacet != null) {
				localDbPlacet.release();
			}
		}
	}

	/*	(non-Javadoc)
	 * @see pl.com.galnolix.sqldb.ISqlDatabase#setLogPrefix(java.lang.String)
	 */
	@Override
	public void setLogPrefix(String LogPrefix) {
		this.locLogPrefix = LogPrefix;
	}

	private String getLogPrefix() {
		return this.locLogPrefix;
	}
	/**
	 * Limits logStackTraces to a single dump.
	 */
	private boolean locStackTraceDumped = false;
	private String locLogPrefix = "";

	private Connection locConn = null;

	/**
	 * <p>
	 * Kolekcja dostępnych zasobów do pracy z bazą</p>
	 *
	 *
	 */

	private TSqlDbResource[] locResourcesTab = null;

	/**
	 * <p>
	 * Typ połączonej bazy danych</p>
	 *
	 */

	private SqlEngineType locType;

	/**
	 * <p>
	 * Wersja połączonej bazy danych</p>
	 *
	 */

	private SqlEngineVersion locVersion;

	/**
	 * <p>
	 * Ilość powtrzeń oczekiwania na transakcje</p>
	 *
	 */
	private int ilePowtorzen = 5;

	/**
	 * <p>
	 * Czas oczekiwania na transakcje</p>
	 *
	 */
	private int ileCzekac = 20;

	/**
	 * <p>
	 * Licznik rozpoczętych transkacji</p>
	 *
	 */

	private int locIleTrans = 0;

	private String locDescription = "";

	/**
	 * May be null; every logging call checks it first.
	 */
	private IEventJournal locLog = null;

	/**
	 * Isolation used by startTransaction; setTransactionIsolationType can change it.
	 */
	private int startTransactionLevel = Connection.TRANSACTION_SERIALIZABLE;

	/**
	 * Level restored after each commit or rollback.
	 */
	private int defaultTransactionLevel = Connection.TRANSACTION_READ_COMMITTED;

	/**
	 * Lowest free-slot count seen so far; -1 until the first resource is taken.
	 */
	private int lastMinResourcesCount = -1;

	/**
	 * <p>
	 * Konstruktor ustawiający połączenie na wskaźnik o określonej liczbie
	 * dostępnych zasobów</p>
	 *
	 * @param conn wskaźnik połączenia bazodanowego
	 * @param resourcesCount liczby dostępnych zasobów
	 */

	TSqlDatabase(Connection conn, int resourcesCount, String description,
			int startTransactionLevel, IEventJournal log)
					throws SQLException {

		this.locLog = log;

		//Połączenie na obiekt bazy danych
		this.locConn = conn;

		// resourcesCount caps the number of resources held at once; with 0, every
		// getSingleResource call throws SqlDbOutOfResourcesException.
		this.locResourcesTab = new TSqlDbResource[resourcesCount];

		//Czyszczenie tablicy zasobów
		for (int i = 0; i < resourcesCount; i++) {
			this.locResourcesTab[i] = null;
		}

		// typ i wersja bazy
		String bazaTyp = this.locConn.getMetaData()
				.getDatabaseProductName();
		// Detection compares lowercased prefixes of the product name. For example, "Microsoft SQL
		// Server" maps to MS_SQL_SERVER, and MariaDB is reported as MYSQL; any name that matches
		// no prefix is treated as Sybase.
		bazaTyp = bazaTyp.toLowerCase();

		// PostgreSQL
		if (bazaTyp.startsWith("PostgreSQL".toLowerCase())) {
			this.locType = SqlEngineType.POSTGRESQL;
		} else
			// MS SQL
			if (bazaTyp.startsWith("Microsoft".toLowerCase())) {
				this.locType = SqlEngineType.MS_SQL_SERVER;
			} else
				// MySQL
				if (bazaTyp.startsWith("MySql".toLowerCase())) {
					this.locType = SqlEngineType.MYSQL;
				} else
					// MariaDB
					if (bazaTyp.startsWith("MariaDB".toLowerCase())) {
						this.locType = SqlEngineType.MYSQL;
					} else
						// Sybase
						{
						this.locType = SqlEngineType.SYBASE;
					}

		// wersja
		this.locVersion = SqlEngineVersion.UNKNOW_VERSION;

		// MsSql
		if (this.locType == SqlEngineType.MS_SQL_SERVER) {
			try {
				int value = this.locConn.getMetaData()
						.getDatabaseMajorVersion();
				// Only major versions 8, 9 and 10 are mapped; any other version stays
				// UNKNOW_VERSION. Only UnsupportedOperationException is caught here, so an
				// SQLException from the metadata leaves the constructor.
				switch (value) {
					case 8:
						this.locVersion = SqlEngineVersion.MS_2000;
						break;
					case 9:
						this.locVersion = SqlEngineVersion.MS_2005;
						break;
					case 10:
						this.locVersion = SqlEngineVersion.MS_2010;
						break;

					default:
						break;
				}

			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
		}

		// A null description throws NullPointerException from the String constructor.
		this.locDescription = new String(description);

		this.startTransactionLevel = startTransactionLevel;

	}

	/*		(non-Javadoc)
	 * @see pl.com.galnolix.sqldb.ISqlDatabase#setTransactionIsolationType(int)
	 */
	@Override
	public void setTransactionIsolationType(int level) {
		// Affects only later startTransaction calls; startTransactionLower keeps READ_COMMITTED.
		this.startTransactionLevel = level;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.sqldb.ISqlDatabase#getEngineVersion()
	 */
	@Override
	public SqlEngineVersion getEngineVersion() {
		return this.locVersion;
	}

}
