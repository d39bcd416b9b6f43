/*
 * Fixed set of supported database engines. Each one holds a display name, a JDBC driver class name
 * and a JDBC URL prefix, all set once by the constructor and read through package-private getters.
 */
package pl.com.galnolix.dbpos;

/**
 * Zawiera nazwy sterownikow JDBC silnikow bazy danych
 * odwolanie do silnika EEngine.MSSQL.getDriver()
 * np. w kodzie powinno byc : 
 * driver = EEngine.MSSQL.getDriver();
 *
 */
enum EEngine {
	MSSQL("MSSQL",
			"net.sourceforge.jtds.jdbc.Driver", 
			"jdbc:jtds:sqlserver://"),
	
	MySQL("MySQL (MariaDB)", 
			"org.mariadb.jdbc.Driver", 
			"jdbc:mariadb://"),
			
	POSTGRESQL("PostgreSQL", 
			"org.postgresql.Driver", 
			"jdbc:postgresql://"),
		
	/**
	 * Unlike the other prefixes, this one ends with a driver property and a semicolon rather than
	 * //.
	 */
	SYBASE("SYBASE (jodbc.jar)", 
			"ianywhere.ml.jdbcodbc.jdbc3.IDriver", 
			"jdbc:ianywhere:Driver=SQL Anywhere 10;");

	private String driver = "";
	private String connectJdbcString = "";
	private String vName = "";
	
	private EEngine(String vName,
					String driver, 
					String connectJdbcString) {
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
