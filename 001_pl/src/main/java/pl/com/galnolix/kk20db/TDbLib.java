package pl.com.galnolix.kk20db;

/**
 * tryby zapisu do bazy danych
 */
public class TDbLib {
	
	/**
	 * Modes of writing to the database, from normal writes through synchronization to rebuilding
	 * the database.
	 */
	public enum WriteMode {
		SYNCHRONIZATION, SYNCHRONIZATION_WITH_CHECK, NORMAL, REGENERATEDATABASE
	}
	
}
