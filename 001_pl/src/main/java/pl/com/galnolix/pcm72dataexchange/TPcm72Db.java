/*
 * Keeps the connection settings for a PC Market database and a pooled ISqlDatabase in the volatile
 * field db, where null means "not connected". connect() builds the pool through initDbConnection,
 * which then checks the schema to set the batch-support and text-position flags. testAndReConnect
 * runs a live test query up to three times and, if all fail, drops the pool and rebuilds it on a
 * daemon thread. sendDbDisconnect makes sure the listener hears only one stopped notice per
 * outage. The transaction helpers wrap calls on a pooled ISqlDbResource.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacet;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacetImpl;

public class TPcm72Db {

	/**
	 * Obsluga partii, ustalana przy sprawdzaniu wersji bazy; domyslnie false
	 */
	private boolean locIsObslugaPartii = false;
	/**
	 * Set during the version check from Pcm72TekstPoz.isExistsTable(), so it stays false until a
	 * connection has succeeded.
	 */
	private boolean locIsObslugaTekstPozDok = false;

	/**
	 * Monitorowanie statusu komunikacji
	 */
	private IPcm72DbxStatusListener loc_msgListener = null;
	private IEventJournal loc_EventJournal = null;

	private String locDrivers;
	private String locUserName;
	private String locConnectString;
	private String locSerialNo;

	private boolean stop = false;

	private String locAppName = "";
	/**
	 * True once a disconnect has been reported to the listener. It stops notifyStopped from
	 * repeating and tells connect() whether a restoration notice is owed.
	 */
	private boolean sendDbDisconnect = false;

	/**
	 * Runs the rebuild of the pool on its own thread and holds the inTest flag that keeps
	 * testAndReConnect calls from overlapping.
	 */
	private ReConnectInSeparateThread reconnect;
	/**
	 * Volatile because the reconnect thread assigns it while other threads read it; every user
	 * must cope with null.
	 */
	private volatile ISqlDatabase db;

	public TPcm72Db(String locDrivers, String locUserName, String locConnectString, String locSerialNo,
			IEventJournal loc_EventJournal, String locAppName) {
		super();
		this.locDrivers = locDrivers;
		this.locUserName = locUserName;
		this.locConnectString = locConnectString;
		this.locSerialNo = locSerialNo;
		this.loc_EventJournal = loc_EventJournal;
		this.locAppName = locAppName;

		// The constructor opens nothing; the pool exists only after connect() or a reconnect
		// succeeds.
		reconnect = new ReConnectInSeparateThread();

	}

	public TPcm72Db(final JdbcFacet facet, final IEventJournal loc_EventJournal, String locAppName) {
		this(facet.getDrivers(), facet.getUserName(), facet.getConnectString(), facet.getSerialNo(), loc_EventJournal,
				locAppName);
	}

	public JdbcFacet getFacet() {
		// new String(...) needs every field to be non-null here, because passing null to it
		// throws.
		return new JdbcFacetImpl(new String(this.locConnectString), new String(this.locDrivers),
				new String(this.locSerialNo), new String(this.locUserName));
	}

	/**
	 * Gives an empty string while there is no connection, so callers get no SQL text in that case.
	 */
	public String getLastAddedIdSql() {
		String result = "";
		if (db != null) {
			result = db.getLastAddedIdSql();
		}
		return result;
	}

	ISqlDatabase getDbISql() {
		return db;
	}

	/**
	 * Running out of pool resources is rethrown as ESqlDbException, so the caller does not go on
	 * without a transaction.
	 */
	public void startTransaction(ISqlDbResource resource) throws ESqlDbException {

		try {
			resource.startTransaction();
		} catch (SqlDbNoneTransactionException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * On either failure, the resource is handed back to the pool and ESqlDbException is thrown,
	 * so the caller must not use the resource again.
	 */
	public void startTransactionOrRelease(ISqlDbResource resource) throws ESqlDbException {

		try {
			resource.startTransaction();
		} catch (SqlDbNoneTransactionException ex) {
			resource.release();
			throw new ESqlDbException(ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException e) {
			resource.release();
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * SQLException and out-of-resources errors are printed and swallowed, so this method returns
	 * normally whether or not the commit took place.
	 */
	public void commitTransaction(ISqlDbResource resource) {

		try {
			resource.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	public void rollbackTransaction(ISqlDbResource resource) {

		try {
			resource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With stop set, initDbConnection returns false without trying to connect. Interrupting the
	 * reconnect thread ends a wait it is in, if it is still alive.
	 */
	public void setStop() {
		this.stop = true;
		reconnect.interrupt();
	}

	/**
	 * Returns true only after the driver loads, the pool is created and the schema check passes.
	 * Any failure is logged and an ERROR message is sent to the listener.
	 */
	private boolean initDbConnection() {
		try {
			if (!this.stop) {

				// Loads the JDBC driver class by name so that its registration happens before the
				// connection is requested.
				Class.forName(locDrivers);
				this.db = TSqlDbFactory.createDb(TPcm72Connection.getConnection(locConnectString, locUserName,
						locSerialNo, locAppName), 100, //
						"[[DataExchange-DB_REMOTE]]", 8, loc_EventJournal);

				updateMsgListener(MessageListener.ProgressMessageLevel.INFO,
						"[TDataExchangeFormatPcm72 : Nawiązano poprawne połączenie z bazą danych Pc Marketa ");

				// The schema flags are worked out again on every successful connection, so a
				// database upgraded in the meantime is picked up after a reconnect.
				sprawdzWersjeBazy();
				return true;
			}
			return false;
		} catch (ClassNotFoundException e) {
			this.loc_EventJournal.logEvent(Level.SEVERE,
					"Nie można załadować driver'a bazy Pc Market: '" + locDrivers + "'.", e);
		} catch (Exception e) {
			this.loc_EventJournal.logEvent(Level.SEVERE, "Nie można ustanowić połączenia z bazą Pc Market.", e);
		}
		updateMsgListener(MessageListener.ProgressMessageLevel.ERROR,
				"[TDataExchangeFormatPcm72 :reConnect  Brak POŁĄCZENIA z bazą PC Marketa , wymiana danych wstrzymana do czasu ponownej próby....");
		return false;
	}

	/**
	 * A listener attached while disconnected gets one stopped notice at once, unless one has
	 * already been sent.
	 */
	public void setMessageListener(IPcm72DbxStatusListener msgListener) {
		this.loc_msgListener = msgListener;

		if (!getConnectionStatus() && !this.sendDbDisconnect) {
			this.sendDbDisconnect = true;
			if (this.loc_msgListener != null)
				this.loc_msgListener.notifyStopped("Zanik połączenia z bazą PC MARKET ");
		}
	}

	public void testAndReConnect() {
		System.out.println(System.currentTimeMillis() + " Żądanie sprawdzenia połączenia z bazą zdalną");

		int i = 0;

		// inTest is set here and cleared on success, on interrupt, or by the reconnect thread when
		// it finishes. A second caller in the meantime does nothing.
		if (!stop && !reconnect.getInTest()) {

			reconnect.setInTest(true);

			// Three probes with a one-second sleep after each failure, so about three seconds pass
			// before the pool is given up.
			for (; i < 3; i++) {

				System.out.println(" Próba nr " + (i + 1) + " testu połączenia z bazą zdalną");

				if (isConnectionValid()) {
					reconnect.setInTest(false);
					return;
				}

				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					reconnect.setInTest(false);
					return;
				}
			}

			// The old pool is closed before the rebuild starts; inTest stays true until the
			// reconnect thread ends.
			closeConnection();
			reconnect.reConnect();
		}

	}

	/**
	 * Throws when there is no pool or no free resource. The caller owns the returned resource and
	 * must release it.
	 */
	public ISqlDbResource getResource() throws ESqlDbException {

		if (db == null)
			throw new ESqlDbException("Brak połaczenia do bazy Pc Market'a");

		try {
			return db.getSingleResource();
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException("Brak Wolnych zasobów bazy Pc Marketa", ex);
		}
	}

	/**
	 * Batch support needs both PrtMag and RozPrtMag and a Wersja_7_2 row with Upgrade 117 and
	 * Status 1. For example, both tables present but no such row gives false.
	 */
	private void sprawdzWersjeBazy() throws Exception {
		ISqlDbResource resource = null;
		try {
			resource = this.db.getSingleResource();

			boolean isTabPrtMag = TSqlDbNamedFactory.checkIfTableExists("PrtMag", resource, false);
			boolean isTabRozPrtMag = TSqlDbNamedFactory.checkIfTableExists("RozPrtMag", resource, false);

			boolean isPcm72Min = false;

			if (TSqlDbNamedFactory.checkIfTableExists("Wersja_7_2", resource, false)) {
				final UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
						"select * from Wersja_7_2", TSqlDbNamedFactory.createEmptyParamList(), null, false);

				while (iterator.next()) {
					final UdrStruct wersja = iterator.getCurrentValue();
					if ((wersja.getFieldIntegerValue("Upgrade") == 117) && (wersja.getFieldIntegerValue("Status") == 1)) {
						isPcm72Min = true;
						break;
					}
				}
				iterator.close();
			}

			this.locIsObslugaPartii = isTabPrtMag && isTabRozPrtMag && isPcm72Min;

			Pcm72TekstPoz.sprawdzWersjeBazy(resource, false);
			this.locIsObslugaTekstPozDok = Pcm72TekstPoz.isExistsTable();

		} catch (Throwable e) {
			// Every Throwable, errors included, is wrapped so that initDbConnection logs it and
			// reports the connection as failed.
			throw new Exception(e.getMessage(), e);
		} finally {
			// The resource goes back to the pool whether or not the check succeeded.
			if (resource != null)
				resource.release();
		}
	}
	
	public boolean isObslugaPartii() {
		return this.locIsObslugaPartii;
	}

	public boolean isObslugaTekstPozDok() {
		return this.locIsObslugaTekstPozDok;
	}

	/**
	 * The restoration notice goes out only if a disconnect was reported earlier; after that the
	 * flag is cleared so a later outage is reported again.
	 */
	public void connect() {
		initDbConnection();

		if (getConnectionStatus()) {
			if (loc_msgListener != null && this.sendDbDisconnect) {
				loc_msgListener.notifyWorking("Przywrócenie połączenie z bazą PC MARKET ");
			}
			this.sendDbDisconnect = false;
		}

	}

	void closeConnection() {
		if (db != null)
			db.close();
		db = null;
	}

	/**
	 * Does a live check, unlike getConnectionStatus. It returns false when there is no pool, the
	 * query fails or the pool is exhausted, and the resource is released in finally.
	 */
	boolean isConnectionValid() {
		boolean result = false;
		ISqlDbResource resource = null;
		PreparedStatement ps;
		try {

			if (db == null)
				return false;

			resource = db.getSingleResource();

			// test Czy nastąpił zanik połączenia
			ps = resource.prepareStatement("select min(UzId) from Uzytkownik");
			ps.executeQuery();
			ps.close();
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return result;
		} catch (SqlDbOutOfResourcesException ex) {
			ex.printStackTrace();
			return result;
		} finally {
			if (resource != null)
				resource.release();
		}

	}

	/**
	 * Both notify methods are synchronized so that sendDbDisconnect changes from the reconnect
	 * thread and other threads happen one at a time.
	 */
	private synchronized void notifyConnectionOK() {
		this.sendDbDisconnect = false;
		if (loc_msgListener != null) {
			loc_msgListener.notifyWorking("Przywrócenie połączenie z bazą PC MARKET ");
		}
	}

	private synchronized void notifyConnectionFAILE() {
		if (!this.sendDbDisconnect) {
			this.sendDbDisconnect = true;
			if (loc_msgListener != null) {
				loc_msgListener.notifyStopped("Zanik połączenia z bazą PC MARKET ");
			}
		}
	}

	/**
	 * Only tests whether a pool object exists; a server that has gone away still reports true
	 * until isConnectionValid fails and the pool is closed.
	 */
	public boolean getConnectionStatus() {
		if (db != null) {
			return true;
		} else {
			return false;
		}
	}

	private void updateMsgListener(MessageListener.ProgressMessageLevel level, String message) {
		if (loc_msgListener != null) {
			loc_msgListener.addMessage(level, message);
		}
	}

	private class ReConnectInSeparateThread {

		private boolean inTest = false;
		private Thread test;

		/**
		 * Starts a new thread on each call. A failed attempt nulls db and reports the outage once;
		 * either way inTest is cleared at the end.
		 */
		public void reConnect() {

			Runnable r = new Runnable() {
				public void run() {

					if (initDbConnection()) {
						notifyConnectionOK();
					} else {
						db = null;
						notifyConnectionFAILE();
					}
					setInTest(false);
				}
			};
			test = new Thread(r);
			test.setName("DataExchange -Pcm72Db -TestConnectionInSeparateThread - testConnection");
			test.setDaemon(true);
			test.start();
		}

		/**
		 * Synchronized because inTest is written by the reconnect thread and read by callers of
		 * testAndReConnect.
		 */
		synchronized boolean getInTest() {
			return this.inTest;
		}

		synchronized void setInTest(boolean in) {
			this.inTest = in;
		}

		/**
		 * Reaches only the thread started last, since each reConnect overwrites test.
		 */
		public void interrupt() {
			if (test != null && test.isAlive())
				test.interrupt();
		}
	}
}
