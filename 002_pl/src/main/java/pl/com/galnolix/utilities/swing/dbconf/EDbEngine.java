/*
 * Lists the supported engines, each with a combo-box name, the JDBC driver class that
 * testConnection() loads and the URL prefix the panel puts before the server address. The two
 * Oracle constants share driver and prefix and differ only in how the panel formats the database
 * name; UNKNOW, with empty driver and prefix, marks a stored configuration matching no other
 * constant.
 */
package pl.com.galnolix.utilities.swing.dbconf;

enum EDbEngine {

	MSSQL("MSSQL", "net.sourceforge.jtds.jdbc.Driver",
			"jdbc:jtds:sqlserver://"),

	ODBC("ODBC", "sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:"),

	ORACLE_SID("Oracle SID", "oracle.jdbc.driver.OracleDriver",
			"jdbc:oracle:thin:@"),

	ORACLE_TNS_NAMES("Oracle TNSNames", "oracle.jdbc.driver.OracleDriver",
			"jdbc:oracle:thin:@"),

	POSTGRESQL("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://"),

	MySQL("MySQL", "org.mariadb.jdbc.Driver", 
			"jdbc:mariadb://"),

	SYBASE("Sybase", "com.sybase.jdbc3.jdbc.SybDriver", "jdbc:sybase:Tds:"),

	SYBASE_JCONN2("Sybase (sterownik jconn2)", "com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:"),

	UNKNOW("<nieznany>", "", "");

	private String driver = "";

	private String connectJdbcString = "";

	private String vName = "";

	private EDbEngine(String vName, String driver, String connectJdbcString) {
		this.vName = vName;
		this.driver = driver;
		this.connectJdbcString = connectJdbcString;
	}

	String getDriver() {
		return driver;
	}

	String getConnectJdbcString() {
		return connectJdbcString;
	}

	String getVisualName() {
		return vName;
	}
}
