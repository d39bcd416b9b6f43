package pl.com.galnolix.fleetinterface;

import java.io.IOException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.IXMLCommServerListener;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommServer;

/**
 * Klasa implementujaca serwer obslugi FleetCards
 */
public class TFleetServiceServer {

    private final TXMLCommServer xmlServer;

    /**
     * Konstruktor obiektu serwera, odbierajacego komunikaty przez gniazdo. Przesyłanie ma charakter sekwencyjny, na jedno wysłane przez klienta
     * żądanie serwer zwraca jedną odpowiedź.
     * 
     * @param port port gniazda
     * @param readTimeoutMs timeout odbioru
     * @param secure połączenie szyfrowane
     * @param needClientAuth uwierzytelnianie klienta
     * @param wantClientAuth preferowanie uwierzytelnianie klienta
     * @param sslKeyStorageFile pliki keyStore serwera dostępny, jeśli needClientAuth = true lub wantClientAuth=true 
     * @param sslKeyStoragePassword hasło keyStore serwera
     * @param listener interfejs implementujący logikę serwera
     * @param iee dziennik zdarzeń (opcjonalnie)
     * @throws EFleetInterfaceException
     * @throws IOException
     */
    public TFleetServiceServer(
                          int port,
                          int readTimeoutMs,
                          boolean secure,
                          boolean needClientAuth,
                          boolean wantClientAuth,
                          String sslKeyStorageFile,
                          String sslKeyStoragePassword,
                          IFleetServerListener listener,
                          IEventJournal iee) throws IOException, EFleetInterfaceException {
        // The listener is installed before the constructor returns, so start() never runs without
        // the adapter in place.
        super();
        try{
            xmlServer = new TXMLCommServer(port,
                    readTimeoutMs,
                    secure,
                    needClientAuth,
                    wantClientAuth,
                    sslKeyStorageFile,
                    sslKeyStoragePassword,
                    iee);
            // Incoming packets go through the adapter, which converts listener exceptions into
            // Exception replies instead of dropping the connection.
            IXMLCommServerListener xmllistener = new TFleetListenerAdapter(listener);
            xmlServer.setListener(xmllistener);
        }
        catch (EXMLCommException ex) {
            // Communication setup failures are rethrown as EFleetInterfaceException, keeping the
            // original exception as the cause.
            throw new EFleetInterfaceException(ex.getMessage(), ex);
        }
    }

    /**
     * Uruchom serwer
     * @throws EFleetInterfaceException
     */
    public void start() throws EFleetInterfaceException{
        try {
            xmlServer.start();
        } catch (EXMLCommException ex) {
            throw new EFleetInterfaceException(ex.getMessage(), ex);
        }
    }

    /**
     * Zatrzymaj serwer
     */
    public void dispose(){
        // Stops the underlying communication server.
        xmlServer.dispose();
    }

}
