package pl.com.galnolix.remoteresources.client;

/**
 * Opens a connection to a server and returns a handle to the requested remote service; failure is
 * reported as EClientException.
 */
interface IClientController {
	/**
	 * Nawiązuje połączenie z serwerem
	 *  
	 * @param serverHost host serwera
	 * @param serverPort port serwera
	 * @param serverType typ serwera
	 * @param resourceType typ żądanego zdalnego serwisu
	 * 
	 * @return obiekt iterfejsu do obsługi zdalnego serewisu
	 * 
	 * @throws EClientException nie udane połączenie z serwerem 
	 */
	IRemoteResource createConnection(String serverHost, int serverPort, String serverType, String resourceType) throws EClientException;
}
