package pl.com.galnolix.utilities.swing.dbconf;

import java.util.logging.Level;

import javax.swing.JFrame;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Base for connection-setting sources: the getters and setters only map fixed key names onto
 * read/write, so subclasses decide storage and key form. Renaming a key constant changes where
 * values are stored and orphans saved settings.
 */
public abstract class ADbEngineCfgDataSource implements IDbEngineCfgDataSource {

	private static final String CONNECTSTRING = "ConnectString";
	private static final String DRIVERS = "Drivers";
	private static final String MAXCURSORS = "MaxCursors";
	private static final String SERIALNO = "SerialNo";
	private static final String USERNAME = "UserName";
	protected IEventJournal logger;
	
	protected JFrame parent;

	protected ADbEngineCfgDataSource(IEventJournal logger, JFrame parent) {
		this.logger = logger;
		this.parent = parent;
	}

	// ----------------------------------------------

	/**
	 * Odczytuje nazwę połączenia z bazą danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getConnectString() {
		// Empty default means a missing setting reads as "" rather than null, so callers can call
		// equals or split on it directly.
		return read(CONNECTSTRING, "");
	}

	/**
	 * Odczytuje nazwy sterowników połączenia z bazą danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getDrivers() {
		return read(DRIVERS, "");
	}
	
	/**
	 * Odczytuje dane do połączenia z bazą danych w postaci Facety JDBC
	 */
	public JdbcFacet getJdbcFacet() {
		// Each call reads all four values afresh from the store, so the facet reflects the latest
		// saved state rather than a cached one.
		return new JdbcFacetImpl(getConnectString(), getDrivers(), getSerialNo(), getUserName() );
	}

	/**
	 * Odczytuje maksymalną liczbę kursorów bazy danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getMaxCursors() {
		// Stored as text; "50" is the fallback when no value was ever written, matching the
		// spinner's parse fallback.
		return read(MAXCURSORS, "50");
	}

	/**
	 * @return Parent frame for Dialogs.
	 */
	public JFrame getParentFrame() {
		return parent;
	}

	/**
	 * Odczytuje unikalny numer zabezpieczający komunikację z bazą danych
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getSerialNo() {
		return read(SERIALNO, "");
	}

	/**
	 * Odczytuje nazwę użytkownika do bazy danych.
	 * 
	 * @return odczytana wartość lub domyślna.
	 */
	public String getUserName() {
		return read(USERNAME, "");
	}

	@Override
	public void notifyError(Throwable e) {
		// The exception's own message becomes the log text, which may be null for some exceptions.
		logger.logEvent(Level.SEVERE, e.getMessage(), e);
	}

	// ---------------------------------------------------

	/**
	 * Realizuje odczyt jednej z wartości konfiguracji połączenia.
	 * 
	 * @param keyName nazwa parametru.
	 * @param defValue wartość domyślna
	 */
	protected abstract String read(String keyName, String defValue);

	/**
	 * Ustawia nazwę połączenia z bazą danych.
	 */
	public void setConnectString(String value) {
		write(CONNECTSTRING, value);
	}

	/**
	 * Ustawia nazwy sterowników połączenia z bazą danych.
	 */
	public void setDrivers(String value) {
		write(DRIVERS, value);
	}

	/**
	 * Ustawia maksymalną ilość kursorów bazy danych.
	 */
	public void setMaxCursors(String value) {
		write(MAXCURSORS, value);
	}

	/**
	 * Ustawia unikalny numer zabezpieczający komunikację z bazą danych.
	 */
	public void setSerialNo(String value) {
		write(SERIALNO, value);
	}

	/**
	 * Ustawia nazwę użytkownika.
	 */
	public void setUserName(String value) {
		write(USERNAME, value);
	}

	/**
	 * Realizuje zapis jednej z wartości konfiguracji połączenia.
	 * @param keyName nazwa parametru.
	 * @param value wartość parametru do zapisu.
	 */
	protected abstract void write(String keyName, String value);

}
