/*
 * Manages one database connection: a JDBC connection from the configured source is wrapped by
 * TSqlDbFactory into an ISqlDatabase that hands out pooled resources. setConnectioSource has to be
 * called before connect, which closes any earlier database and then reads the source. getResource
 * serves callers only while the connection is open and not blocked, retrying for up to waitTime
 * milliseconds. Registered listeners hear about each connect and close, and connect, close,
 * getResource and the validity check synchronize on the instance.
 */
package pl.com.galnolix.kk20db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

class TDbConnection {

	private boolean isConnectionBlocked = false;
	private String locDbControllerType = "PosPremium-LOCAL_DB";
	private ArrayList<IConnectionEventListener> connectionEventsListeners;

	/**
	 * Builds an unconnected instance; setConnectioSource and connect must follow before any
	 * resource can be taken.
	 */
	static TDbConnection createEmptyDbConnection(final IUdrIdFactory idFactory,final int maxCursors, final boolean blockedConnection,
			final String locDbControllerType,final int waitTime ) {
		return new TDbConnection(idFactory, maxCursors, blockedConnection, locDbControllerType, waitTime); 
	}
	
	private TDbConnection(final IUdrIdFactory idFactory, final int maxCursors, final boolean blockedConnection, final String locDbControllerType, final int waitTime) {
		super();
		this.locMaxCursors = maxCursors;
		this.locIdFactory = idFactory;
		this.locDbControllerType = locDbControllerType;
		this.waitTime = waitTime;
		this.isConnectionBlocked = blockedConnection;
		
		clearConnectionEventListener();
	}


  private int locTransactionLevel;
  /**
   * Remembered for later connects and also pushed to the current database if one exists.
   */
  synchronized void setTransactionIsolationType(int transactionLevel){
    locTransactionLevel=transactionLevel;
    if(locSqlDb!=null){
      locSqlDb.setTransactionIsolationType(locTransactionLevel);
    }
  }

  private int locMaxCursors;

  private ISqlDatabase locSqlDb=null;

  private boolean locConnectionOK=false;
  
  private JCentralDbControllerFactory.IConnectionSource connSrc = null;
  
  /**
   * Czas oczekiwania na zwolnienie zasobu
   */
  private int waitTime=0;
  
  /**
   * Pobiera zasób
   * @return - obiekt zasobu
   * @throws EDbControllerExceptionKK20
   */
  synchronized ISqlDbResource getResource() throws EDbControllerExceptionKK20{
    ISqlDbResource result=null;
    
    // The deadline is fixed before the first attempt; with waitTime 0, one failed attempt plus the
    // 10 ms pause already passes it and throws.
    final long endTime = (System.currentTimeMillis() + this.waitTime);

    // A blocked connection fails at once, before the open check and without waiting.
    if (isConnectionBlocked){
    	throw new EDbControllerExceptionKK20(getDbControllerTypeDesc()+ "Zablokowana baza");
    }
    
    if(!locConnectionOK) {
    	throw new EDbControllerExceptionKK20(getDbControllerTypeDesc()+"Brak po\u0142\u0105czenia z baz\u0105");
    }
    while (result == null){
   		try {
			result=locSqlDb.getSingleResource();
    	} catch (SqlDbOutOfResourcesException e) {
			// Running out of pooled resources is not fatal here; the loop retries until the
			// deadline.
			e.printStackTrace();
		}

    	if (result == null) {
    		try {
    			// Pauses 10 ms between attempts so the loop does not spin.
    			Thread.sleep(10);
    		} catch (InterruptedException ie) {
    			// interruption only shortens the wait
    		}
    	}

    	if(result == null && System.currentTimeMillis() > endTime){
    		throw new EDbControllerExceptionKK20("[TDbConnection:getResource] Brak zasobów bazodanowych");
    	}
    }
    return result;
  }

  String getDbControllerTypeDesc(){
	  return new String("["+this.locDbControllerType+"]");
  }
  
  ISqlDatabase.SqlEngineType getEngineType() {
    return locSqlDb.getEngineType();
  }

  /**
   * Borrows a resource and runs select 1; a blocked or closed connection, missing resources or an
   * SQL error all give false, and any borrowed resource is released in finally. Calling the
   * synchronized getResource here works because Java monitors are reentrant.
   */
  synchronized boolean isConnectionValid() {
    ISqlDbResource res=null;
    try {
      res=getResource();
      PreparedStatement ps=res.prepareStatement("select 1");
      ps.executeQuery();
      ps.close();
    } catch(SQLException e) {
      return false;
    } catch(SqlDbOutOfResourcesException e) {
      return false;
    } catch (EDbControllerExceptionKK20 e) {
    	return false;
	}finally {
      if(res!=null)
        res.release();
    }
    return true;
  }

  /**
   * Listeners are told of disconnection on every call, even when no database was open.
   */
  synchronized void close(){
    if(locSqlDb!=null)
      locSqlDb.close();
    locConnectionOK=false;
    
    if(connectionEventsListeners != null){
    	for(IConnectionEventListener listener:connectionEventsListeners){
    		listener.notifyDisconnection();
    	}
    }
  }
  
  private void initDbConnection(final Connection connection,final  int maxCursors,final int transactionLevel) throws 
	  SQLException, SqlDbOutOfResourcesException, EDbControllerExceptionKK20, EDbSerializationException{
	  	
	  // The flag is cleared first so a failure inside createDb leaves the connection marked as
	  // down.
	  locConnectionOK=false;
    locSqlDb=TSqlDbFactory.createDb(connection, maxCursors, getDbControllerTypeDesc(), transactionLevel, JCentralDbControllerFactory.getLog());
    locConnectionOK=true;
  }

  void setConnectioSource(JCentralDbControllerFactory.IConnectionSource src) {
	  this.connSrc = src;
  }
  
  synchronized void connect() throws Exception{
	  
	// Closing first resets locConnectionOK, so the block below runs on every call and listeners
	// get notifyDisconnection before notifyConnection.
	close();
    Connection conn;
    
	conn = this.connSrc.getConnection();
   
	if(!locConnectionOK){
		try {
			initDbConnection(conn, locMaxCursors, locTransactionLevel);
		} catch (SQLException e) {
			// Setup errors are rewrapped keeping only their message.
			throw new EDbControllerExceptionKK20(e.getMessage());
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbControllerExceptionKK20(e.getMessage());
		} catch (EDbControllerExceptionKK20 e) {
			throw new EDbControllerExceptionKK20(e.getMessage());
		}

		if(connectionEventsListeners != null){
			for(IConnectionEventListener listener:connectionEventsListeners){
				// An exception from a listener leaves connect after the database is already open,
				// and later listeners are not notified.
				listener.notifyConnection(this);
			}
		}
	}
  }

  private IUdrIdFactory locIdFactory;

  IUdrIdFactory getIdFactory() {
    return locIdFactory;
  }

  String getLastAddedIdSql() {
    switch(locSqlDb.getEngineType()){
      case MS_SQL_SERVER : return new String("Select @@IDENTITY as LastId");
      case MYSQL : return new String("Select LAST_INSERT_ID() as LastId");
      case POSTGRESQL : return new String("Select lastval() as LastId");
      case SYBASE : return new String("Select @@IDENTITY as LastId");
      default: return new String("Select @@IDENTITY as LastId");
    }
  }
  
  void addConnectionEventListener(IConnectionEventListener listener){
	  // Recreates the list if it is missing; duplicates are not checked, so a listener added twice
	  // is notified twice.
	  if(connectionEventsListeners == null ){ //NOSONAR
		  clearConnectionEventListener();
	  }
	  
	  connectionEventsListeners.add(listener);
	  
  }
  
  void clearConnectionEventListener(){
	  connectionEventsListeners = new ArrayList<IConnectionEventListener>();
  }
  
  void setBlockConnection(final boolean blockConnection){
	  // Takes effect on the next getResource call; an open database is not closed.
	  this.isConnectionBlocked = blockConnection;
  }
  
}
