package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa bazowa uruchamiania usługi zdalnej realizowanej przez klienta
 * 
 */
public interface IBaseClientService {

	/**
	 * Zwraca encję z połączeniem
	 */
	public IRemoteResource getResource();

	/**
	 * Ustawia obiekt nasłuchujący na zdarzenia zmiany stanu połączenia
	 */
	public void setStatusListener(IConnectionStateListener statusListener);

	/**
	 * Zwraca informację o tym czy jesteśmy połączeni z serwerem
	 * 
	 * @return true - połaczony, false - rozłączony
	 */
	public boolean getConnectionStatus();

	/**
	 * Tworzy połączenie z serwerem
	 */
	public void connect();

	/**
	 * Zamyka połączenie z serwerem
	 */
	public void closeConnection();
	
    /**
     * Wysyła do serwera zapytanie typu echo, zwraca odpowiedź serwera
     * Jeśli progressListener jest podany to wywołanie blokuje się do czasu uzyskania odpowiedzi od serwera.
	 * Utworzenie wątku umożliwia anulowanie/przerwanie operacji poprzez przerwanie progressListener'a
     * 
     * @param toSend ramka do wysłania serwerowi
     * @param progressListener progress listener
     * @return struktura z odpowiedzią serwera
     * @throws EStoreServerDsException błąd żądania, np. nie można pobrać ramki z oczekiwaną odpowiedzią serwera
     */
    UdrStruct sendAndReceiveEcho(UdrStruct toSend, BlockingProgressListener progressListener) throws EStoreServerDsException;

    /**
     * Pobranie wersji programu serwera elektronicznego
     * 
     * @return wersja serwera elektronicznego
     */
    public IAppVersion getServerVersion();

}
