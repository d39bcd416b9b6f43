package pl.com.galnolix.kk20db;

/**
 * Notified by TDbConnection after each successful connect and after each close.
 */
public interface IConnectionEventListener {

	/**
	 * Zdarzenie polaczenia sie z baza
	 * 
	 * @param conn - obiekt reprezentuj¹cy po³¹czenie 
	 */
	void notifyConnection(TDbConnection conn) throws EDbControllerExceptionKK20;
	
	/**
	 * Zdarzenie rozlaczenia sie od bazy
	 */
	void notifyDisconnection();
	
}
