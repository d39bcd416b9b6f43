package pl.com.galnolix.msrreader;

/**
 * Interfejs komunikacji z czytnikiem kart magnetycznych.
 *
 */
public interface IMsrReader {
    /**
     * Nawiązuje połączenie z czytnikiem kart magnetycznych.
     *
     * @throws EMsrReaderException
     */
    void connect() throws EMsrReaderException;

    /**
     * Zamyka połączenie z czytnikiem kart magnetycznych.
     */
    void disconnect();

    /**
     * Rejestruje obiekt realizujący metodę notifyTrackRead.
     *
     * @param msrListener
     */
    void registerMsrListener(IMsrListener msrListener);

    /**
     * Wyrejestrowuje obiekt realizujący metodę notifyTrackRead.
     *
     * @param msrListener
     */
    void removeMsrListener(IMsrListener msrListener);

    /**
     * Wyrejestrowuje wszystkie obiekty realizujące metodę notifyTrackRead.
     *
     */
    void removeAllMsrListeners();
}
