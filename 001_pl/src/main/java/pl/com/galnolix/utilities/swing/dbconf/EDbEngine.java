package pl.com.galnolix.utilities.swing.dbconf;

/**
 * Lista obsługiwanych przez PCM72 baz danych.
 *
 */
enum EDbEngine {

	/**
	 * Each entry: display name, JDBC driver class, URL prefix. The panel matches a stored driver
	 * to an entry, taking the first match in this order.
	 */
	MSSQL("MSSQL", "net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://"),
	ODBC("ODBC", "sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:"),
	/**
	 * Both Oracle entries share driver and prefix; the panel tells them apart by URL form only.
	 */
	ORACLE_SID("Oracle SID", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@"),
	ORACLE_TNS_NAMES("Oracle TNSNames", "oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@"),
	POSTGRESQL("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://"),
	SYBASE("Sybase", "com.sybase.jdbc3.jdbc.SybDriver", "jdbc:sybase:Tds:"),
	SYBASE_JCONN2("Sybase (sterownik jconn2)", "com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:"),
	/**
	 * Empty driver and prefix; the panel uses this entry to keep stored values unchanged.
	 */
	UNKNOW("<nieznany>", "", "");

	/**
	 * Nazwa sterownika połączenia z bazą danych.
	 */
	private String driver = "";

	/**
	 * Deklaracja połączenia z bazą danych.
	 */
	private String connectJdbcString = "";

	/**
	 * Nazwa użyta do prezentacji typu bazy danych.
	 */
	private String vName = "";

	EDbEngine(String name, String drv, String conns) {
		vName = name;
		driver = drv;
		connectJdbcString = conns;
	}

	/**
	 * @return Zwraca nazwę składnika odpowiedzialnego za dostęp do bazy danych.
	 */
	String getDriver() {
		return driver;
	}

	/**
	 * @return Zwraca deklarację połączenia z bazą danych.
	 */
	String getConnectJdbcString() {
		return connectJdbcString;
	}

	/**
	 * @return Zwraca nazwę bazy lub dowolna inna nazwę wykorzystywaną w czasie dialogu z użytkownikiem.
	 */
	String getVisualName() {
		return vName;
	}
}
