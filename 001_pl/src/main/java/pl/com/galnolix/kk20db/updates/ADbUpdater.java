/*
 * Detects and records the schema version of a SQL database, and gives subclasses helpers for
 * changing that schema. Subclasses supply the event journal, the database resource and the
 * versionsList of IDatabaseVersion objects, ordered from oldest to newest. getActualDbVersion
 * makes sure the dbversion table exists and reads the stored number. It checks that number against
 * versionsList, falls back to probing the structure from the newest version down, and writes the
 * result back as the only row. Each helper branches on the engine type: PostgreSQL and MS SQL
 * Server get their own SQL, and any other engine is logged as SEVERE and raises DbUpdateException.
 * blockTransaction rewrites the same version row, so it must run after the table exists.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase.SqlEngineType;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa abstrakcyjna stanowiąca narzędzie do uaktualniania wersji struktury bazy danych.
 * 
 *
 */
public abstract class ADbUpdater {

	/**
	 * Klasa wyjątku oznaczającego nieobsługiwaną wersję bazy danych.
	 * 
	 *
	 */
	public class NotSupportedDbVersionException extends Exception {

		/**
		 * Being a non-static inner class, each instance belongs to an enclosing ADbUpdater and is
		 * created through it; isVersionNumberFromDbValid and getActualDbVersion declare it in
		 * their throws clauses.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Konstruktor wyjątku.
		 * @param msg
		 */
		public NotSupportedDbVersionException(String msg) {
			// The text becomes the standard Exception detail message, so callers read it back
			// through getMessage().
			super(msg);
		}

		/**
		 * Konstruktor wyjątku.
		 */
		public NotSupportedDbVersionException() {
		}

	}

	/**
	 * Klasa wyjątku oznaczającego status transakcji uaktualnienia bazy danych 
	 * zablokowanej przez inną transakcję. 
	 * 
	 *
	 */
	protected class UpdateDbConcurrentTransactionException extends Exception {

		/**
		 * Only blockTransaction throws this, when rewriting the version row fails. Being protected
		 * and non-static, it is visible to subclasses and the package, and each instance is tied
		 * to an enclosing updater.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Konstruktor wyjątku.
		 * @param msg
		 */
		public UpdateDbConcurrentTransactionException(String msg) {
			// Passed to Exception as the detail message; the no-argument form used by
			// blockTransaction leaves getMessage() null.
			super(msg);
		}

		/**
		 * Konstruktor wyjątku.
		 */
		public UpdateDbConcurrentTransactionException() {
		}

	}

	/**
	 * Interfejs informacji o wersji bazy danych.
	 * 
	 * 
	 */
	public interface IDatabaseVersion {

		/**
		 * Pobierz numer wersji struktury bazy danych.<br>
		 * Numerem wersji jest dowolny ciąg tekstowy nie dłuższy niż 20 znaków.
		 * 
		 * @return
		 */
		public String getVersion();

		/**
		 * Pobierz opis wersji struktury bazy danych.
		 * 
		 * @return
		 */
		public String getDescription();

		/**
		 * Uaktualnij strukturę bazy danych do obsługiwanej przez siebie wersji. 
		 * 
		 * @throws DbUpdateException
		 */
		public void updateDatabaseToVersion() throws DbUpdateException;

		/**
		 * Sprawdź czy struktura bazy danych jest kompatybilna z obsługiwaną przez 
		 * ten obiekt wersją struktury. 
		 * 
		 * @return
		 * @throws DbUpdateException 
		 */
		public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException;
	}

	/**
	 * Lista używanych wersji struktury bazy danych.<br>
	 * Aby system mógł poprawnie działać z bazą danych należy ustawić w poniższej liście
	 * wersje struktur bazy, które są obsługiwane przez system.
	 */
	protected List<IDatabaseVersion> versionsList = null;

	/**
	 * Pobranie obiektu ewidencji zdarzeń używanego do rejestrowania zdarzeń.
	 * Ewidencja ta jest używana w czasie poprawiania struktur bazy danych.
	 * 
	 * @return
	 */
	protected abstract IEventJournal getEventJournal();

	/**
	 * Pobranie obiektu zasobu bazy danych.
	 * Dostarcza połączenie z bazą danych.
	 * 
	 * @return
	 */
	protected abstract ISqlDbResource getDbResource();

	/**
	 * Podwaja apostrofy w wartości wstawianej do literału tekstowego SQL.
	 * 
	 * @param value - wartość do umieszczenia w literale
	 * @return
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
		// becomes O''Brien. A null input returns null, and string concatenation then writes the
		// four letters null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sprawdź czy numer wersji struktury bazy danych pobrany 
	 * z tabeli wersji jest prawidłowy i jest wersją używaną przez system.
	 * 
	 * @return
	 */
	protected boolean isVersionNumberFromDbValid(String number) throws NotSupportedDbVersionException {

		// Starts false, so an empty versionsList makes every number invalid.
		boolean result = false;
		IDatabaseVersion version;

		// versionsList must be assigned by the subclass before this runs; a null list throws
		// NullPointerException here, and so does a null number at the equals call.
		for (Iterator<IDatabaseVersion> it = versionsList.iterator(); it.hasNext();) {
			version = it.next();
			// The match is exact and case-sensitive, so a stray space fails: "1.1 " does not match
			// "1.1". For that reason getActualDbVersion trims the stored value before calling this
			// method.
			if (number.equals(version.getVersion())) {
				// The first equal entry ends the search, so duplicate entries in the list change
				// nothing.
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Sprawdź obsługiwaną przez system wersję struktury bazy odpowiadającą stwierdzonej 
	 * strukturze bazy danych.
	 * 
	 * @return
	 * @throws DbUpdateException 
	 */
	protected String concludeVersionFromDbStructure() throws DbUpdateException {

		// Returned when no version reports compatibility, including when versionsList is empty;
		// getActualDbVersion then stores this value.
		String result = "0.0";

		IDatabaseVersion version;
		// Walks the list from its last entry backwards, so the newest compatible version wins. For
		// example, with [1.0, 1.1, 1.2], if 1.2 reports incompatible and 1.1 compatible, the
		// result is "1.1" and 1.0 is never probed. A DbUpdateException from any probe aborts the
		// whole scan.
		for (int i = versionsList.size() - 1; i >= 0; i--) {
			version = versionsList.get(i);
			if (version.isDatabaseCompatibleWithVersion()) {
				result = version.getVersion();
				break;
			}
		}

		return result;
	}

	/**
	 * Pobierz numer obecnej wersji struktury bazy danych z tabeli wersji bazy danych,
	 * tworząc tę tabelę, jeśli nie istnieje.
	 * <p> 
	 * Jeśli zapisany numer nie jest obsługiwany, wersja jest określana na podstawie
	 * struktury bazy danych. Ustalony numer jest zapisywany w tabeli wersji.
	 * 
	 * @param tableName - nieużywany, sprawdzana jest zawsze tabela dbversion
	 * @return
	 * @throws DbUpdateException 
	 */
	protected String getActualDbVersion(String tableName) throws DbUpdateException, NotSupportedDbVersionException {

		// Each stage of the detection writes an INFO entry with a localized text from Messages, so
		// the journal shows how far detection got if a later step throws.
		getEventJournal().logEvent(
				Level.INFO,
				Messages.getInstance().getString(
						"ADbUpdater.Sprawdzam_istnienie_tabeli_wersji_bazy_danych."));

		// The literal lowercase name is used because PostgreSQL stores the unquoted DbVersion
		// created by createEmptyVersionTable as dbversion, and isTableExists compares the
		// lowercased name against pg_class.
		if (isTableExists("dbversion")) {
			getEventJournal().logEvent(Level.INFO,
					Messages.getInstance().getString("ADbUpdater.Tabela_wersji_bazy_danych_istnieje."));
		}
		else {
			getEventJournal().logEvent(Level.INFO,
					Messages.getInstance().getString("ADbUpdater.Tabela_wersji_bazy_danych_nie_istnieje."));
			getEventJournal().logEvent(
					Level.INFO,
					Messages.getInstance().getString(
							"ADbUpdater.Tworzę_tabelę_wersji_bazy_danych."));
			// A freshly created table has no rows, so the read below yields "" and detection falls
			// through to the structure probe unless versionsList contains an empty version.
			createEmptyVersionTable();
			getEventJournal().logEvent(
					Level.INFO,
					Messages.getInstance().getString(
							"ADbUpdater.Utworzono_tabelę_wersji_bazy_danych."));
		}

		getEventJournal().logEvent(
				Level.INFO,
				Messages.getInstance().getString(
						"ADbUpdater.Określam_wersję_bazy_danych."));

		// getVersionNumberFromDb returns "" when the table has no row; trim removes surrounding
		// spaces so that the exact comparison in isVersionNumberFromDbValid can match.
		String version = getVersionNumberFromDb("dbversion").trim();

		// A stored number that is absent from versionsList is not trusted. Instead the version is
		// derived from the schema itself by concludeVersionFromDbStructure.
		if (!isVersionNumberFromDbValid(version))
		{
			getEventJournal().logEvent(
					Level.INFO,
					Messages.getInstance().getString(
							"ADbUpdater.Wersja_bazy_danych_zapisana_w_bazie_danych_jest_niepoprawna") +
							": " + version +
							Messages.getInstance().getString(
									"ADbUpdater.._Przystępuję_do_stwierdzenia_wersji_na_podstawie_struktury_bazy_danych."));
			version = concludeVersionFromDbStructure(); //overwrite version number from DB
		}

		// Can happen when versionsList holds a version whose getVersion() is "", either as the
		// stored match or as the probe result; it is normalized to the same "0.0" used when
		// nothing matches.
		if (version.equals("")) {
			version = "0.0";
		}

		getEventJournal().logEvent(
				Level.INFO,
				Messages.getInstance().getString(
						"ADbUpdater.Stwierdzona_wersja_bazy_danych") + ": " + version);

		getEventJournal().logEvent(
				Level.INFO,
				Messages.getInstance().getString("ADbUpdater.Zapisuję_numer_wersji_w_bazie_danych."));

		// The row is written back even when it is unchanged. Because setDbVersion deletes all rows
		// first, the table ends up holding exactly this one version with an empty description.
		setDbVersion(version, ""); //write valid version number

		// The returned number equals the value just stored, so callers can compare it against
		// versionsList to choose the upgrades to run.
		return version;
	}

	/**
	 * Sprawdź czy w bazie danych istnieje tabela o podanej nazwie.
	 * 
	 * @param tableName - nazwa tabeli, której istnienie ma być stwierdzone
	 * @return
	 * @throws DbUpdateException
	 */
	protected boolean isTableExists(String tableName) throws DbUpdateException {

		// The engine type is read from the resource on every call; each branch builds SQL for that
		// engine only.
		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {

			// The name is lowercased to match how PostgreSQL stores unquoted identifiers. pg_class
			// lists every relation kind (tables, views, indexes, sequences) in every schema, so
			// any relation with that name counts.
			String sql = "SELECT relname FROM pg_class WHERE relname = '"
					+ escapeSqlLiteral(tableName.toLowerCase()) + "';";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			UdrStruct tableStruct = null;
			try {
				// The code treats a null result as no matching row and any non-null struct as an
				// existing table.
				tableStruct = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params, null, false);
			} catch (ESqlDbException e) {
				// Besides the journal entry, the stack trace is printed to standard error in this
				// branch only.
				e.printStackTrace();
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ": błąd podczas sprawdzania istnienia tabeli "
												+ tableName + ": " + e.getMessage());
				// The thrown exception has no message and no cause, so the SQL error text survives
				// only in the journal entry above.
				throw new DbUpdateException();
			}
			if (tableStruct != null) {
				return true;
			}
			return false;
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// Unlike the PostgreSQL branch, the name is used with its original case; whether case
			// matters then depends on the server's collation.
			String sql = "select * from INFORMATION_SCHEMA.TABLES where table_name = '"
					+ escapeSqlLiteral(tableName) + "';";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			UdrStruct tableStruct = null;
			try {
				// The same null-means-absent rule as the PostgreSQL branch decides the boolean
				// result.
				tableStruct = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
						null, false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString(
														"ADbUpdater.Aktualizacja_bazy_danych")
														+ ":"
														+ Messages.getInstance()
														.getString(
																"ADbUpdater._błąd_podczas_sprawdzania_istnienia_tabeli_")
																+ tableName + ": " + e.getMessage());
				throw new DbUpdateException();
			}
			if (tableStruct != null) {
				return true;
			}
			return false;
		}
		else {
			// Any engine other than the two handled ones is rejected after a SEVERE entry that
			// names the engine type.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Sprawdź czy w bazie danych istnieje w podanej tabeli kolumna o podanej nazwie.
	 * 
	 * @param tabName - nazwa tabeli, w której sprawdzane jest istnienie kolumny
	 * @param colName - nazwa kolumny, której istnienie w tabeli ma być stwierdzone
	 * @return
	 * @throws DbUpdateException
	 */
	protected boolean isColumnExists(String tabName, String colName) throws DbUpdateException {

		// Existence is reported as true when the catalog query returns a row, and false when the
		// read yields null.
		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {

			// Both names are lowercased and their quotes doubled before being embedded. This is
			// the same folding rule the PostgreSQL branch of isTableExists relies on.
			String sql = "SELECT attname FROM pg_attribute WHERE attrelid = (SELECT oid FROM pg_class WHERE relname = '" +
					escapeSqlLiteral(tabName.toLowerCase()) + "'" +
					" AND attname = '" + escapeSqlLiteral(colName.toLowerCase()) + "');";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			UdrStruct columnStruct = null;
			try {
				columnStruct = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params, null, false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString(
														"ADbUpdater.Aktualizacja_bazy_danych")
														+ ":"
														+ Messages.getInstance()
														.getString(
																"ADbUpdater._błąd_podczas_sprawdzania_istnienia_kolumny_")
																+ colName + Messages
																.getInstance()
																.getString(
																		"ADbUpdater._w_tabeli_")
																		+ tabName + ": " + e.getMessage());
				throw new DbUpdateException();
			}
			if (columnStruct != null) {
				return true;
			}
			return false;
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// INFORMATION_SCHEMA.COLUMNS is filtered by table and column name in their original
			// case; case sensitivity then follows the server collation.
			String sql = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS " +
					"WHERE TABLE_NAME = '" + escapeSqlLiteral(tabName) + "'" +
					"AND COLUMN_NAME = '" + escapeSqlLiteral(colName) + "';";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			UdrStruct columnStruct = null;
			try {
				columnStruct = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params,
						null, false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString(
														"ADbUpdater.Aktualizacja_bazy_danych")
														+ ":"
														+ Messages.getInstance()
														.getString(
																"ADbUpdater._błąd_podczas_sprawdzania_istnienia_tabeli_")
																+ tabName + ": " + e.getMessage());
				// As elsewhere in the file, the thrown exception carries no detail; the journal
				// entry holds the SQL error text.
				throw new DbUpdateException();
			}
			if (columnStruct != null) {
				return true;
			}
			return false;
		}
		else {
			// Unsupported engines are rejected here too, so callers never get a silent false for
			// an engine this class cannot query.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Utwórz tabelę o podanej nazwie bez żadnych kolumn.
	 * 
	 * @param tableName - nazwa tabeli utworzonej
	 * @throws DbUpdateException
	 */
	protected void createTable(String tableName) throws DbUpdateException {

		// Both engine branches send identical SQL; only the supported-engine check differs from a
		// direct call.
		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {

			// The table name goes into the statement as a bare identifier, without escaping or
			// quoting. An empty column list gives a table without columns, which the
			// createXxxColumn helpers are meant to fill.
			String sql = "CREATE TABLE " + tableName + "();";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				// write returns nothing used here; success is assumed unless ESqlDbException is
				// thrown. That exception is rethrown as DbUpdateException with the same text that
				// went to the journal.
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_tabeli_")
												+ tableName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance().getString(
								"ADbUpdater._błąd_podczas_tworzenia_tabeli_")
								+ tableName + ": " + e.getMessage());
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			String sql = "CREATE TABLE " + tableName + "();";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_tabeli_")
												+ tableName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance().getString(
								"ADbUpdater._błąd_podczas_tworzenia_tabeli_")
								+ tableName + ": " + e.getMessage());
			}
		}
		else {
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			// Other engines get a SEVERE log and a message-less DbUpdateException, just like the
			// other helpers.
			throw new DbUpdateException();
		}
	}

	/**
	 * Usuń tabelę o podanej nazwie.
	 * 
	 * @param tableName - nazwa tabeli, która ma być usunięta
	 * @throws DbUpdateException
	 */
	protected void removeTable(String tableName) throws DbUpdateException {

		// DROP TABLE on a missing table makes the engine report an error, which surfaces here as
		// DbUpdateException. Callers that tolerate absence can check isTableExists first.
		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			// The name is embedded unquoted, so PostgreSQL folds it to lowercase, matching how
			// createTable's unquoted names are stored.
			String sql = "DROP TABLE " + tableName + ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_usuwania_tabeli_")
												+ tableName + ": " + e.getMessage());
				// The thrown exception repeats the journal text, so callers can show the reason
				// without reading the journal.
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance().getString(
								"ADbUpdater._błąd_podczas_usuwania_tabeli_")
								+ tableName + ": " + e.getMessage());
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			String sql = "DROP TABLE " + tableName + ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_usuwania_tabeli_")
												+ tableName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance().getString(
								"ADbUpdater._błąd_podczas_usuwania_tabeli_")
								+ tableName + ": " + e.getMessage());
			}
		}
		else {
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Dodaj do podanej tabeli kolumnę o podanej nazwie i typie tekstowym. 
	 * Podaj też szerokość kolumny i w razie konieczności czy kolumna jest wypełniana 
	 * wartościami NULL.
	 * 
	 * @param tabName - nazwa tabeli, do której jest dodawana kolumna
	 * @param colName - nazwa dodawanej kolumny
	 * @param length - szerokość kolumny; wartość ujemna oznacza brak podanej szerokości
	 * @param notNull - jeśli <b>true</b> to kolumna nie może przyjmować wartości NULL, w
	 * przeciwnym przypadku może
	 * @throws DbUpdateException
	 */
	protected void createStringColumn(String tabName, String colName, int length,
			boolean notNull) throws DbUpdateException {

		// Example: tabName doc, colName title, length 50 and notNull false produce ALTER TABLE doc
		// ADD COLUMN title varchar(50) null;. With length -1 the size is omitted, and PostgreSQL's
		// varchar then has no length limit.
		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			String sql = "ALTER TABLE " + tabName + " ADD COLUMN " + colName + " varchar";

			// Zero counts as a given width and is passed on as varchar(0), leaving the engine to
			// decide whether it accepts it.
			if (length >= 0)
			{
				sql += "(" + length + ")";
			}

			// Without a default value, adding a not null column to a table that already has rows
			// is refused by PostgreSQL, and that refusal surfaces as DbUpdateException.
			if (notNull) {
				sql += " not null";
			} else {
				sql += " null";
			}

			sql += ";";

		    ArrayList params=TSqlDbFactory.createEmptyParamList();
		    try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
												+ colName + Messages.getInstance().getString(
														"ADbUpdater._w_tabeli_")
														+ tabName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance()
								.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
								+ colName + Messages.getInstance().getString(
										"ADbUpdater._w_tabeli_") + tabName + ": " + e.getMessage());
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// The MS SQL Server branch builds the same statement text as the PostgreSQL one,
			// including the ADD COLUMN wording.
			String sql = "ALTER TABLE " + tabName + " ADD COLUMN " + colName + " varchar";

			if (length >= 0)
			{
				sql += "(" + length + ")";
			}

			if (notNull) {
				sql += " not null";
			} else {
				sql += " null";
			}

			sql += ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
												+ colName + Messages.getInstance().getString(
														"ADbUpdater._w_tabeli_")
														+ tabName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance()
								.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
								+ colName + Messages.getInstance().getString(
										"ADbUpdater._w_tabeli_") + tabName + ": " + e.getMessage());
			}
		}
		else {
			// An unsupported engine is logged with its type and aborts the change.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Dodaj do podanej tabeli kolumnę o podanej nazwie i typie całkowitoliczbowym. 
	 * Podaj też w razie konieczności czy kolumna jest wypełniana 
	 * wartościami NULL.
	 * 
	 * @param tabName - nazwa tabeli, do której jest dodawana kolumna
	 * @param colName - nazwa dodawanej kolumny
	 * @param notNull - jeśli <b>true</b> to kolumna nie może przyjmować wartości NULL, w
	 * przeciwnym przypadku może
	 * @throws DbUpdateException 
	 */
	protected void createIntegerColumn(String tabName, String colName, boolean notNull) throws DbUpdateException {

		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			// Uses PostgreSQL's integer type; for example createIntegerColumn("doc", "pages",
			// true) sends ALTER TABLE doc ADD COLUMN pages integer not null;.
			String sql = "ALTER TABLE " + tabName + " ADD COLUMN " + colName + " integer";

			if (notNull) {
				sql += " not null";
			} else {
				sql += " null";
			}

			sql += ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
												+ colName + Messages.getInstance().getString(
														"ADbUpdater._w_tabeli_")
														+ tabName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance()
								.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
								+ colName + Messages.getInstance().getString(
										"ADbUpdater._w_tabeli_") + tabName + ": " + e.getMessage());
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// On MS SQL Server the column is numeric(9), which holds up to nine decimal digits and
			// no fraction, so values span at most -999999999 to 999999999.
			String sql = "ALTER TABLE " + tabName + " ADD COLUMN " + colName + " numeric(9)";

			// Exactly one of not null or null is always appended, so the nullability never depends
			// on the engine default.
			if (notNull) {
				sql += " not null";
			} else {
				sql += " null";
			}

			sql += ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
												+ colName + Messages.getInstance().getString(
														"ADbUpdater._w_tabeli_")
														+ tabName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance()
								.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
								+ colName + Messages.getInstance().getString(
										"ADbUpdater._w_tabeli_") + tabName + ": " + e.getMessage());
			}
		}
		else {
			// Other engines fail before any SQL is sent.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Dodaj do podanej tabeli kolumnę o podanej nazwie i typie daty. 
	 * Podaj też w razie konieczności czy kolumna jest wypełniana 
	 * wartościami NULL.
	 * 
	 * @param tabName - nazwa tabeli, do której jest dodawana kolumna
	 * @param colName - nazwa dodawanej kolumny
	 * @param notNull - jeśli <b>true</b> to kolumna nie może przyjmować wartości NULL, w
	 * przeciwnym przypadku może
	 * @throws DbUpdateException
	 */
	protected void createDateColumn(String tabName, String colName, boolean notNull) throws DbUpdateException {

		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			// The date column is a PostgreSQL timestamp (date and time, no time zone); for example
			// createDateColumn("doc", "created", false) sends ALTER TABLE doc ADD COLUMN created
			// timestamp null;.
			String sql = "ALTER TABLE " + tabName + " ADD COLUMN " + colName + " timestamp";

			if (notNull) {
				sql += " not null";
			} else {
				sql += " null";
			}

			sql += ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
												+ colName + Messages.getInstance().getString(
														"ADbUpdater._w_tabeli_")
														+ tabName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance()
								.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
								+ colName + Messages.getInstance().getString(
										"ADbUpdater._w_tabeli_") + tabName + ": " + e.getMessage());
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// MS SQL Server gets its datetime type, which also stores both date and time.
			String sql = "ALTER TABLE " + tabName + " ADD COLUMN " + colName + " datetime";

			if (notNull) {
				sql += " not null";
			} else {
				sql += " null";
			}

			sql += ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
												+ colName + Messages.getInstance().getString(
														"ADbUpdater._w_tabeli_")
														+ tabName + ": " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance()
								.getString("ADbUpdater._błąd_podczas_tworzenia_kolumny_")
								+ colName + Messages.getInstance().getString(
										"ADbUpdater._w_tabeli_") + tabName + ": " + e.getMessage());
			}
		}
		else {
			// Unsupported engines are rejected as in the other column helpers.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Utwórz pustą tabelę wersji bazy danych.
	 * 
	 * @throws DbUpdateException
	 */
	protected void createEmptyVersionTable() throws DbUpdateException {

		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			// The unquoted DbVersion is stored by PostgreSQL as dbversion, the lowercase name that
			// getActualDbVersion and blockTransaction query. Version is limited to 20 characters,
			// matching IDatabaseVersion.getVersion, and as primary key it rejects two rows with
			// the same number.
			String sql = "CREATE TABLE DbVersion ( Version varchar(20) not null, "
					+ "Description varchar(120) null, " + "CONSTRAINT PK_DBVERSION primary key (Version) );";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_tworzenia_tabeli_wersji")
														+ ":"
														+ " " + e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance().getString(
								"ADbUpdater._błąd_podczas_tworzenia_tabeli_wersji")
								+ ":"
								+ " " + e.getMessage());
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// The MS SQL Server form declares the primary key nonclustered and has no trailing
			// semicolon; the column sizes match the PostgreSQL branch.
			String sql = "CREATE TABLE DbVersion ( Version varchar(20) not null, "
					+ "Description varchar(120) null, "
					+ "CONSTRAINT PK_DBVERSION primary key nonclustered(Version) )";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_tworzenia_tabeli_wersji")
														+ ":"
														+ " "
														+ e.getMessage());
				throw new DbUpdateException(Messages.getInstance()
						.getString("ADbUpdater.Aktualizacja_bazy_danych")
						+ ":"
						+ Messages.getInstance().getString(
								"ADbUpdater._błąd_podczas_tworzenia_tabeli_wersji")
								+ ":"
								+ " "
								+ e.getMessage());
			}
		}
		else {
			// The version table can be created only on the two supported engines; for others,
			// getActualDbVersion stops here with DbUpdateException.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Pobierz z tabeli wersji bazy danych numer obecnej wersji struktury bazy danych.
	 * 
	 * @param tabName - nazwa tabeli z numerem wersji struktury bazy danych
	 * @return
	 * @throws DbUpdateException 
	 */
	protected String getVersionNumberFromDb(String tabName) throws DbUpdateException {
		// Stays "" when the table has no rows, which getActualDbVersion then treats as an unknown
		// version.
		String result = "";

		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			// The table name is placed in the statement as an unquoted identifier, without
			// escaping.
			String sql = "SELECT version FROM " + tabName + ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			UdrStruct dbVersionStruct = null;
			try {
				dbVersionStruct = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params, null, false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_pobierania_wersji_bazy_danych_z_tabeli_wersji")
														+ ":"
														+ " "
														+ e.getMessage());
				throw new DbUpdateException();
			}
			// A null struct means no row was found, leaving the empty result.
			if (dbVersionStruct != null) {
				result = "";
				try {
					// The field is read under the lowercase name version; a UdrException here is
					// logged and turned into DbUpdateException.
					result = dbVersionStruct.getFieldStringValue("version");
				} catch (UdrException e) {
					getEventJournal()
							.logEvent(
									Level.SEVERE,
											Messages.getInstance()
													.getString(
															"ADbUpdater.Aktualizacja_bazy_danych")
															+ ":"
															+ Messages.getInstance()
															.getString(
																	"ADbUpdater._błąd_podczas_pobierania_wersji_bazy_danych_z_tabeli_wersji")
																	+ ":"
																	+ " "
																	+ e.getMessage());
					throw new DbUpdateException();
				}
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// The MS SQL Server branch runs the same query and applies the same handling to an
			// empty result.
			String sql = "SELECT version FROM " + tabName + ";";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			UdrStruct dbVersionStruct = null;
			try {
				dbVersionStruct = TSqlDbFactory.readStructOrNullWithRowConv(getDbResource(), sql, params, null, false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_pobierania_wersji_bazy_danych_z_tabeli_wersji")
														+ ":"
														+ " "
														+ e.getMessage());
				throw new DbUpdateException();
			}
			if (dbVersionStruct != null) {
				result = "";
				try {
					result = dbVersionStruct.getFieldStringValue("version");
				} catch (UdrException e) {
					getEventJournal()
							.logEvent(
									Level.SEVERE,
											Messages.getInstance()
													.getString(
															"ADbUpdater.Aktualizacja_bazy_danych")
															+ ":"
															+ Messages.getInstance()
															.getString(
																	"ADbUpdater._błąd_podczas_pobierania_wersji_bazy_danych_z_tabeli_wersji")
																	+ ":"
																	+ " "
																	+ e.getMessage());
					throw new DbUpdateException();
				}
			}
		}
		else {
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}

		// The value is returned untrimmed; getActualDbVersion trims it, but blockTransaction uses
		// it as read.
		return result;
	}

	/**
	 * Ustaw numer aktualnej wersji bazy danych w tabeli wersji bazy danych.
	 * 
	 * @param version - numer wersji struktury bazy danych
	 * @param description - opis wersji struktury bazy danych
	 * @throws DbUpdateException 
	 */
	protected void setDbVersion(String version, String description) throws DbUpdateException {

		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			// Deleting every row before the insert keeps the table at a single version row and
			// avoids a primary-key clash when the same number is written again, as
			// blockTransaction does.
			String sql = "DELETE FROM DbVersion;";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_aktualizaowania_numeru_wersji_bazy_w_tabeli_wersji")
														+ ":"
														+ " " + e.getMessage(), e);
				// Unlike the other helpers, this log call also passes the exception itself to the
				// journal, while the thrown DbUpdateException still has no message.
				throw new DbUpdateException();
			}

			// Example: version 1.2 with an empty description sends INSERT INTO
			// DbVersion(version,description) VALUES('1.2','');. A version longer than 20
			// characters is refused by the column and ends in DbUpdateException.
			sql = "INSERT INTO DbVersion(version,description) " + "VALUES('" + escapeSqlLiteral(version) + "','"
					+ escapeSqlLiteral(description) + "');";
			params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_aktualizaowania_numeru_wersji_bazy_w_tabeli_wersji")
														+ ":"
														+ " " + e.getMessage(), e);
				throw new DbUpdateException();
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// Same delete-then-insert sequence as the PostgreSQL branch.
			String sql = "DELETE FROM DbVersion;";
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_aktualizaowania_numeru_wersji_bazy_w_tabeli_wersji")
														+ ":"
														+ " " + e.getMessage(), e);
				throw new DbUpdateException();
			}

			// Both values have their quotes doubled by escapeSqlLiteral before insertion, in this
			// branch as well.
			sql = "INSERT INTO DbVersion(version,description) " + "VALUES('" + escapeSqlLiteral(version) + "','"
					+ escapeSqlLiteral(description) + "');";
			params = TSqlDbFactory.createEmptyParamList();
			try {
				TSqlDbFactory.write(getDbResource(), sql, params, "", false);
			} catch (ESqlDbException e) {
				getEventJournal()
						.logEvent(
								Level.SEVERE,
										Messages.getInstance()
												.getString("ADbUpdater.Aktualizacja_bazy_danych")
												+ ":"
												+ Messages.getInstance()
												.getString(
														"ADbUpdater._błąd_podczas_aktualizaowania_numeru_wersji_bazy_w_tabeli_wersji")
														+ ":"
														+ " " + e.getMessage(), e);
				throw new DbUpdateException();
			}
		}
		else {
			// Other engines cannot record a version and fail with DbUpdateException.
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			throw new DbUpdateException();
		}
	}

	/**
	 * Zablokuj bieżącą transakcję uaktualniania struktur bazy danych przed 
	 * uruchamianiem przez inną transakcję skryptu uaktualniającego strukturę 
	 * bazy danych.<br>
	 * Blokada polega na ponownym zapisaniu w tabeli wersji bazy danych
	 * aktualnego numeru wersji bazy.
	 * Próba zmiany tego numeru przez inną transakcję doprowadzi do błędu blokady transakcji 
	 * innej niż obecna.
	 * 
	 * @throws DbUpdateException
	 * @throws UpdateDbConcurrentTransactionException
	 */
	protected void blockTransaction() throws DbUpdateException, UpdateDbConcurrentTransactionException {
		// Unlike getActualDbVersion, this method does not create the version table. If it is
		// missing, both the read and the write fail, and the result is
		// UpdateDbConcurrentTransactionException, so call it after getActualDbVersion.
		if (getDbResource().getEngineType() == SqlEngineType.POSTGRESQL) {
			String version = "";
			try {
				// A failed read is swallowed and version stays "", so the rewrite below then
				// stores an empty version number.
				version = getVersionNumberFromDb("dbversion");
			} catch (DbUpdateException e) {
				// przy błędzie odczytu zapisywany jest pusty numer wersji
			}

			try {
				// The stored description is replaced with "" here. Any DbUpdateException from the
				// delete or insert, whether from a lock conflict or from another cause, is
				// reported as a concurrent transaction.
				setDbVersion(version, "");
			} catch (DbUpdateException e) {
				throw new UpdateDbConcurrentTransactionException();
			}
		}
		else if (getDbResource().getEngineType() == SqlEngineType.MS_SQL_SERVER) {
			// The MS SQL Server branch follows the same read-then-rewrite steps as the PostgreSQL
			// branch.
			String version = "";
			try {
				version = getVersionNumberFromDb("dbversion");
			} catch (DbUpdateException e) {
				// przy błędzie odczytu zapisywany jest pusty numer wersji
			}

			try {
				// The original DbUpdateException is discarded; only its journal entry from
				// setDbVersion remains.
				setDbVersion(version, "");
			} catch (DbUpdateException e) {
				throw new UpdateDbConcurrentTransactionException();
			}
		}
		else {
			getEventJournal()
					.logEvent(
							Level.SEVERE,
							Messages.getInstance()
							.getString("ADbUpdater.Aktualizacja_bazy_danych")
							+ ":"
							+ Messages.getInstance()
							.getString(
									"ADbUpdater._procedura_aktualizacji_nie_wspiera_używanej_bazy_danych")
									+ ":"
									+ " "
									+ getDbResource().getEngineType());
			// Unsupported engines throw DbUpdateException rather than
			// UpdateDbConcurrentTransactionException, so callers can tell the two failures apart.
			throw new DbUpdateException();
		}
	}
}
