package pl.com.galnolix.ikw.db;

import java.sql.SQLException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Holds one connection and one shared cursor resource; connect() and close() keep db and dbRes
 * either both set or both null.
 */
class ACtrlDatabase{
	
	/**
	 * Obiekt klasy {@link ISqlDatabase}
	 */
	protected ISqlDatabase db;
	
	/**
	 * Obiekt klasy {@link ISqlDbResource} służący do obsługi rezultatów 
	 * z kursora
	 */
	protected ISqlDbResource dbRes;

	/**
	 * Sterownik obsługujący odpowiednią bazę SQL
	 * 
	 */	
	protected String drivers;

	/** 
	 * Ścieżka do bazy SQL wraz z hostem i portem
	 */
	protected String connectString;
	
	/**
	 * Nazwa użytkownika
	 */
	protected String userName;
	
	/**
	 * Hasło do wskazanego użytkownika
	 */
	protected String serialNo;
	
	/**
	 * Maksymalna ilość zasobów potrzebnych do odczytu rekordów
	 * zwracanych przez kursory SQL
	 */
	protected int maxCursors;
	
	/**
	 * Obiekt do zapisywania informacji i błędów
	 */
	protected IEventJournal logger = null;

	/**
	 * Konstruktor
	 * @param drivers
	 * @param connectString
	 * @param userName
	 * @param serialNo
	 * @param maxCursors
	 * @param logger
	 */
	protected ACtrlDatabase(String drivers, 
			String connectString, String userName, String serialNo,
			int maxCursors, IEventJournal logger) {
			
		this.drivers = drivers;
		this.connectString = connectString;
		this.userName = userName;
		this.serialNo = serialNo;
		this.maxCursors = maxCursors;
			
		this.logger = logger;
		}
	
	/**
	 * Nawiązuje połączenie z bazą danych
	 */
	public void connect() {

		// Does nothing when a connection is already open, so calling connect() twice never opens a
		// second one.
		if( db == null && dbRes == null ) {
			
			try {

				// Loads the JDBC driver class by name before the connection is requested; an
				// unknown name is only printed and leaves db and dbRes null.
				Class.forName (drivers); 

				db = TSqlDbFactory.createDb(
						TPcm72Connection.getConnection(connectString, userName, serialNo), 
						maxCursors, 
						"[Import Kursów Walut] Baza PCM", 1, logger);
				// Every query and transaction in subclasses goes through this single resource, so
				// they all share one transaction scope.
				dbRes = db.getSingleResource();

				}
			catch (ClassNotFoundException e) {

				e.printStackTrace ();
				}
			catch( Exception e ) {
				
				// Failures are printed, not thrown, so callers find out only when later calls see
				// a null resource.
				e.printStackTrace();
				}
			}
		}

	/**
	 * Zamyka połączenie z bazą danych
	 */
	public void close() {
		
		// The resource is released before the database is closed, since it was obtained from that
		// database.
		if( dbRes != null ) {
			
			dbRes.release();
			dbRes = null;
			}
		
		if( db != null ) {
			
			db.close();
			db = null;
			}
		}

	public void startTransaction() {

		// With no open connection the transaction calls do nothing at all and report nothing.
		if( dbRes != null ) {
			
			try {
				
				dbRes.startTransaction();
				} 
			catch (SqlDbOutOfResourcesException e) {

				e.printStackTrace();
				} 
			catch (SqlDbNoneTransactionException e) {

				e.printStackTrace();
				}
			}
		}

	public void commitTransaction() {
		if( dbRes != null ) {
			
			try {
				
				dbRes.commitTransaction();
				} 
			catch (SqlDbOutOfResourcesException e) {

				e.printStackTrace();
				} 
			catch (SQLException e) {

				e.printStackTrace();
				throw new IllegalStateException("Commit failed", e);
				}
			}
		}

	public void rollbackTransaction() {
		if( dbRes != null ) {
			
			try {
				
				dbRes.rollbackTransaction();
				} 
			catch (SqlDbOutOfResourcesException e) {

				e.printStackTrace();
				} 
			catch (SQLException e) {

				e.printStackTrace();
				}
			}
		}
	
	/**
	 * @return zasób do obsługi rezultatów z kursora
	 */
	protected ISqlDbResource getDbResource() {
		
		// Null until connect() succeeds and again after close().
		return(dbRes);
		}

}
