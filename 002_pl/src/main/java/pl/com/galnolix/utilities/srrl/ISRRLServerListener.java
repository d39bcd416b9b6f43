package pl.com.galnolix.utilities.srrl;

/**
 * Interfejs serwera SRRL informujący o odebraniu pakietu.
 *
 */
public interface ISRRLServerListener {

    /**
     * Metoda wywoływana po przyjęciu pakietu danych.
     *
     * @param request Żądanie SRRL.
     * @return Odpowiedź zwrócona klientowi SRRL.
     * @throws ESRRLNativeError
     * @throws ESRRLNativeException
     */
    TSRRLResponse onDataReceived( TSRRLRequest request )
	    throws ESRRLNativeError, ESRRLNativeException;
}
