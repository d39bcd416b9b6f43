package pl.com.galnolix.kk20db;

/**
 * <code>IConnectionEventListener</code> opisuje obserwatora zdarzeń
 * połączenie/rozłączenie.
 */
public interface IConnectionEventListener
{
	/**
	 * Powiadomienie o nawiązaniu połączenia.
	 * @param c połączenie do bazy.
	 */
	public void notifyConnection (TDbConnection c) throws EDbControllerException;

	/**
	 * Powiadomienie o przerwaniu połączenia.
	 */
	public void notifyDisconnection ();
}
