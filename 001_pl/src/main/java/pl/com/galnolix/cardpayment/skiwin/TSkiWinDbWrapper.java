package pl.com.galnolix.cardpayment.skiwin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import pl.com.galnolix.cardpayment.csticket.ECSTicketDbWrapperException;

/**
 * Holds at most one JDBC connection, opened lazily by connect() and reused until disconnect().
 */
public class TSkiWinDbWrapper {

	// stale wartosci konfiguracyjne dla tej klasy
	private String connClass, connUrl, connUid, connPwd;
	private Connection conn;

	/**
	 * Konstruktor
	 * 
	 * @param connClass klasa sterownika JDBC
	 * @param connUrl adres URL bazy danych
	 */
	public TSkiWinDbWrapper(String connClass, String connUrl)
	{
		this.connClass = connClass;
		this.connUrl = connUrl;
		// The user name and password come from the settings skiwin.db.user and skiwin.db.password,
		// by default the built-in account; the driver class and URL come from the caller.
		this.connUid = System.getProperty("skiwin.db.user", "pcpos7");
		this.connPwd = System.getProperty("skiwin.db.password", "DB_PASSWORD_PLACEHOLDER");
		// A null connection means connect() must load the driver and open a new one.
		this.conn = null;
	}

	

	/**
	 * Metoda polaczenia do bazy danych
	 * 
	 * @return Istniejace lub nowe polacznenie
	 * @throws ECSTicketDbWrapperException w razie bledu
	 */
	public Connection connect() throws ECSTicketDbWrapperException
	{
		// jesli juz polaczono, to nie odbnawiaj
		if (conn != null) return conn;
		// inaczej szukaj sterownika
		try { Class.forName(connClass); }
		catch (ClassNotFoundException e) { throw new ECSTicketDbWrapperException("Błąd konfiguracji sterownika bazy danych " + connClass, e); }
		// inaczej polacz z baza
		try { conn = DriverManager.getConnection(connUrl, connUid, connPwd); }
		catch (SQLException e) { throw new ECSTicketDbWrapperException("Błąd połączenia z bazą danych " + connUrl, e); }
		// inaczej ustaw opcje polaczenia
		try { conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED); conn.setAutoCommit(false); }
		catch (SQLException e) { throw new ECSTicketDbWrapperException("Błąd konfiguracji ustawień po połączeniu z bazą danych " + connUrl, e); }
		// istniejace lub nowe polacznenie
		return conn;
	}

	/**
	 * Zamknij polaczenie
	 */
	public void disconnect()
	{
		// Calling disconnect() twice, or before connect(), does nothing.
		if (conn == null) return;
		// Close errors are swallowed so the reference is still cleared and the next connect()
		// opens a fresh connection.
		try { conn.close(); } catch (Exception ignore) { }
		conn = null;
	}

	

}
