package pl.com.galnolix.remoteresources.client;

/**
 * Infrastruktura do obsługi żądania zatrzymania serwera elektronicznego.
 * 
 */
public interface IRemoteServerStop {
	/**
	 * Wykonanie żądania
	 */
	void stopServer() throws EClientException;
}
