package pl.com.galnolix.retail.storechainstatus;

/**
 * Status of the data exchange with store-chain clients, as read by the status view; one
 * IPosDataExchangeStatus per client.
 */
public interface ICommunicationStatus {

    /**
     * blok dotyczący informacji ze strony poz'a
     *
     */
    public interface IPosDataExchangeStatus { // dane dot. kasy wraz z informacją o wymianie danych i ew. błędach

        /**
         * pobierz typ klienta
         *
         * @return
         */
        pl.com.galnolix.retail.storechainstatus.ICommunicationStatusListener.ClientType getClientType();

        /**
         * pobierz aktualne informacje o kasie, jeśli informacji nie ma -
         * zwracane jest null
         *
         * @return
         */
        pl.com.galnolix.retail.pos.IPos.IStatusPos getPosAdvance();

        /**
         * pobierz czas ostatniego udanego połączenia z klientem, jeśli
         * informacji nie ma - zwracane jest null
         *
         * @return
         */
        pl.com.galnolix.utilities.datetime.IDateTime getLastSessionSuccess();

        /**
         * Number of the client, for a POS the till number; the type returned by getClientType
         * tells which numbering applies.
         */
        int getClientNumber();

        /**
         * Wersja aplikacji kasy
         *
         * @return
         */
        int[] getPosAppVersion();

        /**
         * Liczba minut opóźnienia, czyli ile minęło od ostatniego udanego połączenia
         * z klientem
         *
         * @return
         */
        int getCommunicationLostMinutes();

        /**
         * Liczba minut przerwy w połączeniu, czyli ile mija między kolejnymi udanymi
         * połączeniami lub ile minęło od ostatniego udanego połączenia z klientem.
         * -1 oznacza stan nieznany.
         *
         * @return
         */
        int getCommunicationErrorMinutes();

        /**
         * ostatni błąd obsługi centrali
         *
         * @return
         */
        ICommunicationStatusDataSource.IStoreChainServerExceptionInfo getServerError();

        /**
         * tablica poprzednich błędów obsługi centrali
         */
        ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] getOldServerError();

        /**
         * tablica błędów klienta
         *
         * @return
         */
        pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] getClientError();

        /**
         * tablica poprzednich błędów klienta
         */
        pl.com.galnolix.retail.storechainclient.IStoreChainClientService.IStoreChainClientExceptionInfo[] getOldClientError();

        /**
         * pobierz czas rozpoczęcia ostatniej sesji klienta, jeśli
         * informacji nie ma - zwracane jest null
         *
         * @return
         */
        pl.com.galnolix.utilities.datetime.IDateTime getLastSessionStart();

        /**
         * pobierz czas zakończenia ostatniej sesji klienta, jeśli
         * informacji nie ma - zwracane jest null
         *
         * @return
         */
        public pl.com.galnolix.utilities.datetime.IDateTime getLastSessionStop();

        /**
         * czy rozłączenie
         *
         * @return
         */
        public boolean isDisconnected();

        /**
         * komunikat o różnicy czasu kasy i serwera, null gdy brak
         *
         * @return
         */
        public String getTimeDiffMsg();

        /**
         * Nazwa serwera SC
         *
         * @return
         */
        String getScServerName();
    }
}
