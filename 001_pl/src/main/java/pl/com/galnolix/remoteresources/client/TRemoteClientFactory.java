package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;

/**
 * Fabryka tworząca obiekty do obsługi zdalnych jednostek obsługi serwisów.
 *  
 */
public class TRemoteClientFactory {
	
	/**
	 * Tworzy encję przeznaczoną do obsługi zdalnego serwisu wystawionego na zdalnym serwerze
	 * 
	 * @param serverHost host serwera, zawierającego serwis zdalny
	 * 
	 * @param serverPort port serwera, zawierającego serwis zdalny
	 * 
	 * @param resourceName nazwa zdalnego serwisu
	 * @param serverType 
	 * 
	 * @param version wersja wsysłana na serwer w ramach autoryzacji połączenia
	 *  
	 * @param log
	 * 
	 * @return obiekt obsługi wskazanego zdalnego serwisu
	 * 
	 * @throws EClientException wystąpił błąd podczas prób połączenia się ze zdalnym serwisem 
	 */
	public static IRemoteResource createRemoteResource(
			String serverHost, 
			int serverPort, 
			String serverType,
			String resourceName, 
			IAppVersion version, 
			IEventJournal log,
			int timeoutMs,
			boolean poolRequired,
			boolean isCompressed
		) throws EClientException {
		// No identifier converter is given here; a null converter is passed to the resource.
		return new TRemoteResource(serverHost, 
				serverPort, 
				serverType,
				resourceName, 
				log, 
				null, 
				version,
				timeoutMs,
				poolRequired,
				isCompressed
				);
	}

	/**
	 * Tworzy encję przeznaczoną do obsługi zdalnego serwisu wystawionego na zdalnym serwerze
	 * 
	 * @param serverHost host serwera, zawierającego serwis zdalny
	 * 
	 * @param serverPort port serwera, zawierającego serwis zdalny
	 * 
	 * @param resourceName nazwa zdalnego serwisu
	 * @param serverType  
	 * 
	 * @param version wersja wsysłana na serwer w ramach autoryzacji połączenia
	 *  
	 * @param log
	 * 
	 * @return obiekt obsługi wskazanego zdalnego serwisu
	 * 
	 * @throws EClientException wystąpił błąd podczas prób połączenia się ze zdalnym serwisem 
	 */
	public static IRemoteResource createRemoteResource(
			String serverHost, 
			int serverPort, 
			String serverType,
			String resourceName, 
			IUdrIdentifierConverter idConverter,
			IAppVersion version, 
			IEventJournal log,
			int timeoutMs,
			boolean poolRequired,
			boolean isCompressed
		) throws EClientException {
		// Same as the overload above but with an explicit identifier converter.
		return new TRemoteResource(serverHost, 
				serverPort, 
				serverType,
				resourceName, 
				log, 
				idConverter, 
				version,
				timeoutMs,
				poolRequired,
				isCompressed
				);
	}

	/**
	 * Tworzy encję przeznaczoną do obsługi zdalnego serwisu wystawionego na zdalnym serwerze
	 * 
	 * @param serverHost host serwera, zawierającego serwis zdalny
	 * 
	 * @param serverPort port serwera, zawierającego serwis zdalny
	 * 
	 * @param resourceName nazwa zdalnego serwisu
	 * @param serverType  
	 * 
	 * @param version wersja wsysłana na serwer w ramach autoryzacji połączenia
	 *  
	 * @param log
	 * 
	 * @return obiekt obsługi wskazanego zdalnego serwisu
	 * 
	 * @throws EClientException wystąpił błąd podczas prób połączenia się ze zdalnym serwisem 
	 */
	public static IRemoteResource createRemoteResourceDebug(
			String serverHost, 
			int serverPort, 
			String serverType,
			String resourceName, 
			IUdrIdentifierConverter idConverter,
			IAppVersion version, 
			IEventJournal log,
			int timeoutMs,
			String readablePath,		// ścieżka plików debugowych
			boolean poolRequired
		) throws EClientException {
		// Takes a path for readable debug files and no compression flag, so a different resource
		// constructor is used.
		return new TRemoteResource(serverHost, 
				serverPort, 
				serverType,
				resourceName, 
				log, 
				idConverter, 
				version,
				timeoutMs,
				readablePath,
				poolRequired
				);
	}
	
	/**
	 * Tworzy encję przeznaczoną do obsługi zdalnego serwisu wystawionego na zdalnym serwerze
	 * z autoryzacją poprzez certyfikat
	 * 
	 * @param serverHost host serwera, zawierającego serwis zdalny
	 * 
	 * @param serverPort port serwera, zawierającego serwis zdalny
	 * 
	 * @param resourceName nazwa zdalnego serwisu
	 * @param serverType 
	 * 
	 * @param version wersja wysłana na serwer w ramach autoryzacji połączenia
	 *  
	 * @param log
	 * 
	 * @return obiekt obsługi wskazanego zdalnego serwisu
	 * 
	 * @throws Exception błąd połączenia ze zdalnym serwisem, także z autoryzacją poprzez SSL 
	 */
	public static IRemoteResource createSslRemoteResource(
			String serverHost, 
			int serverPort, 
			String clientCertPath, 
			String clientCertificatePass,
			String trustedRepositoryPath, 
			String trustedRepositoryPass, 
			String serverType,
			String resourceName, 
			IAppVersion version, 
			IEventJournal log,
			IUdrIdentifierConverter converter,
			int timeoutMs,
			String readablePath,
			boolean poolRequired
		) throws Exception {
		
		// Declares Exception because certificate and keystore loading can fail in more ways than a
		// plain connection; callers must catch broadly.
		return new TRemoteResource(
				serverHost, 
				serverPort, 
				clientCertPath, 
				clientCertificatePass, 
				trustedRepositoryPath, 
				trustedRepositoryPass, 
				serverType,
				resourceName, 
				log, 
				converter, 
				version,
				timeoutMs,
				readablePath,
				poolRequired
		);
	}
	
	/**
	 * Obsługuje żądanie zatrzymania serwera elektronicznego.
	 * 
	 * @param serverHost host serwera
	 * @param serverPort port serwera
	 * @param log
	 * 
	 * @return interfejs żądania
	 * @throws EClientException błąd tworzenia encji żądania
	 */
	public static IRemoteServerStop createStopRequest(String serverHost, int serverPort, IEventJournal log, boolean isCompressed) throws EClientException {
		// Builds a separate stop-request object rather than a general resource, for a single
		// server-stop call.
		return new TRemoteServerStop(serverHost, serverPort, log, isCompressed);
	}

}
