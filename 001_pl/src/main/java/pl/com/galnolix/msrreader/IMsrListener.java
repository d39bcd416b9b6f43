/*
 * Callback through which every reader in this package hands a swiped card to its users, calling
 * notifyTrackRead on the reader's own thread while that reader's lock is held.
 */
package pl.com.galnolix.msrreader;

public interface IMsrListener {
    /**
     * Metoda zwrotna odbierająca informacje odscytanej karcie.
     *
     * @param track1
     *            - jeśli brak to pusty napis
     * @param track2
     *            - jeśli brak to pusty napis
     * @param track3
     *            - jeśli brak to pusty napis
     * @param track4
     *            - jeśli brak to pusty napis
     */
    void notifyTrackRead(String track1, String track2, String track3, String track4);
}
