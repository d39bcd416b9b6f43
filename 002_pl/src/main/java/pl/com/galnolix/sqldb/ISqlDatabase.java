package pl.com.galnolix.sqldb;

import java.util.HashSet;

/**
 * 
 * Interfejs definiujący obsługę bazy danych oraz klas ją opakowujących
 */
public interface ISqlDatabase {

	/**
	 * Typ silnika SQL
	 */
	public enum SqlEngineType {
		/**
		 * Engine kinds a database wrapper can report.
		 */
		MS_SQL_SERVER, POSTGRESQL, SYBASE, MYSQL
	};

	/**
	 * Wersja SQL
	 */
	public enum SqlEngineVersion {
		/**
		 * Engine versions that can be reported; UNKNOW_VERSION covers the rest.
		 */
		UNKNOW_VERSION, MS_2000, MS_2005, MS_2010
	};

	/**
	 * Zwraca jeden reura bazy sqsl ( w zaleznosci od implementacji, moze
	 * zwracac rzeczywicte resources np jedno polaczenie z baza,lub wirtualny
	 * rsrc pobierajacy z puli
	 * */
	ISqlDbResource getSingleResource() throws SqlDbOutOfResourcesException;

	/**
	 * Zamyka bazę danych (zamyka wszystkie połączenia).
	 */
	void close();

	/**
	 * Pobiera rodzaj silnika bazy danych
	 * 
	 */
	SqlEngineType getEngineType();

	/**
	 * Pobiera wersję silnika bazy danych
	 * 
	 */
	SqlEngineVersion getEngineVersion();

	/**
	 * Returns SQL that reads the last generated identity value for the engine in use.
	 */
	String getLastAddedIdSql();

	/**
	 * Ustawia poziom izolacji dla transakcji
	 */
	void setTransactionIsolationType(int level);

	
	/**
	 * Zwraca listę kolumn tabeli
	 * 
	 * @param inpTableName - nazwa tabeli
	 * 
	 * @return Zwraca listę kolumn.
	 * 
	 * @exception ESqlDbException przypadku wystąpienia problemu przy odczycie z bazy danych 
	 */
	HashSet<String> getColumnList(String inpTableName) throws ESqlDbException;
	
	/**
	 * Sprawdza czy tabela o tej nazwie istnieje
	 * 
	 * @param tableName - nazwa tabeli
	 * 
	 * @return true, jeżeli tabela istnieje
	 **/
	boolean isTableExists(String tableName) throws ESqlDbException;

	
	/**
	 * Sets the prefix put before this database's log entries.
	 */
	void setLogPrefix(String prefix);
	
}
