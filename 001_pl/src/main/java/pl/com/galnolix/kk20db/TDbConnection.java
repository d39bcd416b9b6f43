package pl.com.galnolix.kk20db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * klasa enkapsuluje obiekt ISqlDatabase, pelniąca funkcje polaczenia z baza danych
 * <p>Tworzenie obiektu klasy idzie wg nastepujacego scenariusza:</p>
 * <enum>
 * <li>- utworzenie metodą createEmptyDbConnection(...) obiektu TDbConnection
 * <li>- nawiazanie połączenia z bazą za pomocą metody connect()
 * </enum>
 * <p>Sprawdzenie, czy połączenie jest nadal aktywne mozliwe jest za pomocą metody isConnectionValid()</p>
 * <p>Do komunikacji z baza uzywana jest metoda getResource() zwracajaca obiekt ISqlDbResource, 
 * ktory po zakonczeniu uzywania jest zwalniany do puli </p>
 * @see pl.com.galnolix.sqldb.ISqlDatabase
 */

class TDbConnection {

    private boolean isConnectionBlocked = false;
	
	/** typ TDbControllera, pomocniczo do komunikatow 
	 * np PosPremium-LOCAL_DB 
	 * */ 
	private String locDbControllerType = "PosPremium-LOCAL_DB";

	/** obiekt odpowiedzialny za komunikacje z baza danych*/
	private ISqlDatabase locSqlDb;

	/** poziom izolacji transakcji */
	private int locTransactionLevel;


	/** flaga, ze polaczenie jest nawiazane poprawnie */
	private boolean locConnectionOK = false;

	/** liczba kursorow DB do otwarcia */
	private int locMaxCursors;

	/** zrodlo polaczen z bazą danych */
	private JCentralDbControllerFactory.IConnectionSource connSrc = null;

    /** maksymalny czas oczekiwania za uzyskaniem wolnego polaczenia  z baza danych w milisekundach.
     * Uzywane w metodzie getResource()
     */
    private int waitTime = 0;

	// czy potrzeba Id POSPrintera
	private boolean locNeedPosId;

	// fabryka identyfikatorow UDR
	private IUdrIdFactory locIdFactory;

	/** lista listenerow zdarzen polaczenia */
	private ArrayList<IConnectionEventListener> connectionEventsListeners; 

	/**
	 * tworzy pusty obiekt, BEZ polaczenia z baza danych 
	 * @param idFactory - dostosowana do obslugi backendu bazy SQL fabryka tworzaca identyfikatory UDR
	 * @param maxCursors - maksymalna liczba otwartych kursorow
	 * @param needPosId - czy odczytywac Id POSPrintera
	 */
	static TDbConnection createEmptyDbConnection(IUdrIdFactory idFactory,
			int maxCursors, boolean needPosId,
			String dbControllerType, int waitTime){
		return new TDbConnection(idFactory, maxCursors, needPosId, dbControllerType, waitTime);
	}

	/**
	 * konstruktor pusty 
	 * @param idFactory - dostosowana do obslugi backendu bazy SQL fabryka tworzaca identyfikatory UDR
	 * @param maxCursors - maksymalna liczba otwartych kursorow
	 * @param needPosId - czy odczytywac Id POSPrintera
	 */
	private TDbConnection(IUdrIdFactory idFactory, int maxCursors,
			boolean needPosId,
			String dbControllerType,
            int waitTime){
		locMaxCursors = maxCursors;
		locNeedPosId = needPosId;
		locIdFactory = idFactory;
		locDbControllerType = dbControllerType;
        this.waitTime = waitTime;
        clearConnectionEventListener();
	}

	/**
	 * ustawia poziom izolacji transakcji  
	 * @param level - np.
	 * <br>Connection.TRANSACTION_SERIALIZABLE
	 * <br>Connection.TRANSACTION_READ_UNCOMMITTED
	 * <br>Connection.TRANSACTION_REPEATABLE_READ
	 */
	synchronized void setTransactionIsolationType(int level){
		locTransactionLevel = level;
		if (locSqlDb != null)
			locSqlDb.setTransactionIsolationType(locTransactionLevel);
	}


	/**
	 * 
	 * @return Zwraca obiekt ISqlDbResource, reprezentujący
	 * polaczenie z baza danych */							
	synchronized ISqlDbResource getResource() throws EDbControllerException {
		ISqlDbResource res = null;

		// The deadline is taken once before the loop, so waitTime bounds the whole wait; with
		// waitTime 0 one failed attempt plus a 10 ms sleep already exceeds it and throws.
		long stopTime = System.currentTimeMillis() + waitTime;
		
	    // A blocked connection is refused before the connection state is checked, so a block wins
	    // even when the connection is healthy.
	    if (isConnectionBlocked)
	        throw new EDbControllerException(""+getDbControllerTypeDesc()+"Zablokowana baza");
	    
		if (!locConnectionOK) {
			throw new EDbControllerException(""+getDbControllerTypeDesc()+"Brak połączenia z bazą");
		}
		while (res == null) {
			try {
				try {
					// Running out of pooled resources is not fatal here: the exception is only
					// printed and the loop retries until the deadline.
					res = locSqlDb.getSingleResource();
				} catch (SqlDbOutOfResourcesException e) {
					e.printStackTrace();
				}

				if (res == null)
					Thread.sleep(10); // 1/100 s
			} catch (InterruptedException ignored) {
			}
			
			// The deadline is checked after each attempt, so the method can overrun waitTime by up
			// to one sleep plus one getSingleResource call.
			if (System.currentTimeMillis() > stopTime) {
				throw new EDbControllerException("[TDbConnection:getResource] Brak zasobów bazodanowych");
			}
		}

		return res;
	}
	
    String getDbControllerTypeDesc() {
        return new String("["+locDbControllerType+"]");
    }


    ISqlDatabase.SqlEngineType getEngineType() {
		return locSqlDb.getEngineType();
	}


    /**
	 * Sprawdza, czy połączenie jest nadal aktywne i operacyjne
	 */
	synchronized boolean isConnectionValid(){
		boolean result = false;
		ISqlDbResource res = null;
		try {
			// Any failure to obtain a resource, prepare or run the probe query is swallowed and
			// reported as false; only a completed query yields true.
			res = getResource();
			PreparedStatement stm;

			stm = res.prepareStatement("select 1");
			stm.executeQuery();
			stm.close();
			result = true;
		} catch (SQLException ignored) {
		} catch (SqlDbOutOfResourcesException ignored) {
		} catch (EDbControllerException ignored) {
		} finally {
			// The resource is always returned to the pool, even when the probe query failed.
			if (res != null)
				res.release();
		}
		return result;
	}
	

	/**
	 * Zamyka polaczenie z baza danych.
	 * Przed rozpoczeciem nawiazania ponownego polaczenia nalezy je zamknac, 
	 * zeby uniknac problemu, ze mamy otwartych wiele polaczen.
	 */
	synchronized void close() {
		if (locSqlDb != null){
			locSqlDb.close();
		}
		// The flag is cleared even when no database was ever created, and listeners are told of a
		// disconnection either way.
		locConnectionOK = false;
		if (connectionEventsListeners != null)
			for (IConnectionEventListener listener : connectionEventsListeners) {
				listener.notifyDisconnection();
			}; 
	}
	
	/**
	 * inicjalizacja polaczenia ze stworzonej juz uprzednio bazy danych
	 */
	private void initDbConnection(Connection connection, int mMaxCursors, int mTransactionLevel)throws SQLException, 
	SqlDbOutOfResourcesException, 
	EDbControllerException, 
	EDbSerializationException{
		// The flag is cleared first so that a failing createDb leaves the connection marked as not
		// established.
		locConnectionOK = false;
		locSqlDb = TSqlDbFactory.createDb(connection, mMaxCursors, getDbControllerTypeDesc(), mTransactionLevel, JCentralDbControllerFactory.getLog());
		locConnectionOK = true;		
	}

	
	/**
	 * ustawia ZRODLO POLACZENIA Z BAZĄ DANYCH
	 * @param connSrc - zrodlo polaczenia z baza danych
	 */
	void setConnectioSource(JCentralDbControllerFactory.IConnectionSource connSrc) {
		this.connSrc = connSrc;
	}	

	
	/**
	 * metoda powoduje nawiazanie polaczenia z baza danych 
	 * (wczesniej otwarte polaczenie jest zamykane)
	 */
	synchronized void connect() throws Exception {
		// close() always runs first and clears locConnectionOK, so the check below never returns
		// early after it; listeners get notifyDisconnection before any new notifyConnection.
		close();
		Connection connection = null;
		// connSrc must be set through setConnectioSource beforehand; the source is asked for a new
		// Connection on every connect.
		connection =connSrc.getConnection();

		if (locConnectionOK)
			return;
		try {
			// All initialization failures are rethrown as EDbControllerException carrying only the
			// original message, so the original stack trace is dropped.
			initDbConnection(connection, locMaxCursors, locTransactionLevel);
		} catch (SQLException e) {
			throw new EDbControllerException(e.getMessage());
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbControllerException(e.getMessage());
		} catch (EDbControllerException e) {
			throw new EDbControllerException(e.getMessage());
		}
		if (connectionEventsListeners != null)
			for (IConnectionEventListener listener : connectionEventsListeners) {
				listener.notifyConnection(this);
			}; 
	}

		
	UdrIdentifier getPosIdByPosName(String posName) throws EDbControllerException, UdrException{
		// When the POS Id is not needed, no database access happens and a null identifier from the
		// factory is returned instead of Java null.
		if (locNeedPosId){
			return TDbLibPosPrinter.posPrinterReadIdByName(getIdFactory(), getResource(), posName );
		}else
			return getIdFactory().createNullIdentifier();

	}


	/**
	 * Zwraca identyfikator UDR i numer POSPrintera o podanej nazwie. 
	 * NULL, jesli Id POSPrintera nie jest potrzebny. 
	 * @param posName - nazwa POSPrintera 
	 * @return struktura UDR: identyfikator UDR i numer POSPrintera
	 * @throws EDbControllerException
	 * @throws UdrException
	 */
	UdrStruct getPosIdAndPosNumberByPosName(String posName) throws EDbControllerException, UdrException{
		// Unlike getPosIdByPosName, this returns Java null when the POS Id is not needed, so
		// callers must check for it.
		if (locNeedPosId)
			return TDbLibPosPrinter.getPosIdAndPosNumberByPosName(getIdFactory(), getResource(), posName );
		else 
			return null;
	}

	/**
	 * @return the idFactory
	 */
	IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}

	
	/**
	 * dostarcza zapytanie (Select), którego wykonanie zwraca jedno pole - 
	 * identyfikator wstawionego rekordu, zaraz po jego insercie. 
	 * Jest ono zalezne od dostawcy SZBD (nie ma uniwersalnego rozwiazania)
	 * @return 
	 */
	String getLastAddedIdSql(){
		String sql = "";
		// The query must run on the same connection right after the insert; engines not listed
		// fall back to the @@IDENTITY form.
		switch (getEngineType()) {
		case SYBASE:
			sql = "Select @@IDENTITY as LastId";
			break;
		case MS_SQL_SERVER:
			sql = "Select @@IDENTITY as LastId";
			break;
		case MYSQL:
			sql = "Select LAST_INSERT_ID() as LastId";
			break;
		case POSTGRESQL:
			sql = "Select lastval() as LastId";
			break;
		default:
			sql = "Select @@IDENTITY as LastId";
			break;
		}
		return new String(sql);
	}

	/**
	 * Dodaje listener zdarzen polaczania/rozlaczania do bazy danych
	 * 
	 * @param listener
	 */	
	void addConnectionEventListener(IConnectionEventListener listener) {
		// The list is created lazily if missing, so adding never fails on null; listeners are kept
		// in insertion order and duplicates are allowed.
		if (connectionEventsListeners == null) 
			clearConnectionEventListener();
		connectionEventsListeners.add(listener);
	}


	/**
	 * Kasuje dotychczasowe listenery zdarzen polaczenia
	 *
	 */
	void clearConnectionEventListener() {
		// Replaces the list rather than clearing it, so a loop in close or connect that already
		// holds the old list is unaffected.
		connectionEventsListeners = new ArrayList<IConnectionEventListener>();
	}



	/**
	 * @param isConnectionBlocked
	 */
	void setBlockConnection(boolean isConnectionBlocked) {
		// Not synchronized, unlike getResource, which reads this flag.
		this.isConnectionBlocked = isConnectionBlocked;
	}
}
