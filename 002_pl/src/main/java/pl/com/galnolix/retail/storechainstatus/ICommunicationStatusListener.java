package pl.com.galnolix.retail.storechainstatus;

/**
 * Odbiorca zdarzeń o stanie komunikacji klientów
 *
 */
public interface ICommunicationStatusListener {

    /**
     * Kind of client; the client number in the events is read in the numbering of this type.
     */
    public enum ClientType {

        /**
         * A POS till.
         */
        Pos,
        /**
         * A store.
         */
        Sklep
    }

    /**
     * Klient rozpoczął sesję.
     *
     * @param type
     * @param clientId
     * @param time
     * @param version
     */
    public void sessionStart(final ClientType type, final int clientId, final pl.com.galnolix.utilities.datetime.IDateTime time, final int[] version);

    /**
     * Klient zakończył sesję.
     *
     * @param type
     * @param clientId
     * @param time
     */
    public void sessionStop(final ClientType type, final int clientId, final pl.com.galnolix.utilities.datetime.IDateTime time);

    /**
     * Podczas sesji klienta wystąpił wyjątek.
     *
     * @param type
     * @param clientId
     * @param time
     * @param e
     */
    public void sessionException(final ClientType type, final int clientId, final pl.com.galnolix.utilities.datetime.IDateTime time, final Exception e);

    /**
     * Ostatnie wyjątki klienta.
     *
     * @param type
     * @param clientId
     * @param errorTab
     */
    public void clientExceptions(final ClientType type, final int clientId, final pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] errorTab);

    /**
     * Klient zgłosił swój czas oraz czas serwera.
     *
     * @param type
     * @param clientId
     * @param clientTime
     * @param serverTime
     */
    public void clientTime(final ClientType type, final int clientId, final pl.com.galnolix.utilities.datetime.IDateTime clientTime, final pl.com.galnolix.utilities.datetime.IDateTime serverTime);

    /**
     * Czas ostatniej udanej sesji kasy.
     *
     * @param posNr
     * @param idTransactionStart
     */
    public void sessionSuccessTime(final int posNr, final pl.com.galnolix.utilities.datetime.IDateTime idTransactionStart);
}
