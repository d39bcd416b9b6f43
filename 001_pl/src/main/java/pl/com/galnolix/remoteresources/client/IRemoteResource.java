package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IMessageListener;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Funkcjonalność Zdalnego serwisu dostępnego po sieci komunikacyjnej
 *  
 */
public interface IRemoteResource {
	/**
	 * Wysyła strukturę danych na serwer.
	 * 
	 * @param msgStruct struktura wysyłana na serwer
	 * 
	 * @return odpowiedź serwera
	 * 
	 * @throws EClientException nie udane połączenie ze zdalnym serwisem serwera pocztowego 
     * 
	 */
	UdrStruct sendStructAndReceiveStruct(UdrStruct msgStruct)	throws EClientException;

	/**
	 * Odbiera dane ze zdalnego serwisu
	 * W przypadku koniecznośći nawiązania połączenia z serwerem ponownie originStruct zostanie
	 * wysłany na serwer.
	 * 
	 * @return interfejs, poprzez który możliwe jest pobieranie danych
	 * 
	 * @throws EClientException nie udane połączenie ze zdalnym serwisem serwera pocztowego
	 */	
	IReceiveData sendStructAndReceiveData(UdrStruct originStruct) throws EClientException;
	
	/**
	 * Wysyła strukturę wygenerowaną przez iterator i zwraca wygenerowaną przez serwer
	 * 
	 * @param iterator iterator zawierający dane do przesłania
	 * 
	 * @return odpowiedź serwera 
	 *  
	 * @throws EClientException nie udane połączenie ze zdalnym serwisem serwera pocztowego
	 */
	UdrStruct sendIteratorAndReceiveUdrStruct(UdrClosableIterator iterator) throws EClientException;
	
	/**
	 * Blokuje połączenie
	 * 
	 * @throws EClientException nie udane połączenie z serwerem pocztowym
	 */
	void lock() throws EClientException;

	/**
	 * Zwalnia połączenie
	 * 
	 * @throws EClientException nie udane połączenie z serwerem pocztowym
	 */
	void release() throws EClientException;
	
	/**
	 * Zamyka połączenie ze zdalnym serwisem
	 */
	void close();

    /**
     * Rejestrowanie listnera sprawdzającego, czy serwer jest dostępny
     *  
     * @param listener listener do informowania o zmianach statusu połączenia serwera pocztowego
     */
    public void setConnectionListener(IConnectionStateListener listener);
    
    /**
     * Wyrejestrowanie listenera sprawdzającego, czy serwer jest dostępny
     */
    public void clearConnectionListener();

    /**
     * Rejestrowanie listnera komunikatów tekstowych wysłanych ze strony serwera
     *  
     * @param listener listener komunikatów tekstowych serwera
     */
    public void setMessageListener(IMessageListener listener);
    
    /**
     * Wyrejestrowanie listenera komunikatów tekstowych wysłanych ze strony serwera
     */
    public void clearMessageListener();
    
    /**
     * Zwraca wersję serwisu
     * 
     * @return wersja serwera
     */
    public IAppVersion getServerAppVersion();

}
