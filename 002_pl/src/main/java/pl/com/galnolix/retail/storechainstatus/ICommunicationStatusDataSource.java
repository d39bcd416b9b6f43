package pl.com.galnolix.retail.storechainstatus;

import java.util.ArrayList;

/**
 * Source of the status data read from the server; every read may throw, and the caller decides how
 * to show the failure.
 */
public interface ICommunicationStatusDataSource {

    /**
     * tworzy duplikat źródła danych
     *
     * @return
     */
    public ICommunicationStatusDataSource duplicate();

    /**
     *
     * pobierz aktualne informacje o kasach
     *
     * @param dateFrom
     * @param includePOSRepTime
     * @return
     * @throws Exception
     */
    public ArrayList<pl.com.galnolix.retail.pos.IPos.IStatusPos> readPosInfo(pl.com.galnolix.utilities.datetime.IDateTime dateFrom, boolean includePOSRepTime) throws Exception;

    /**
     *
     * pobierz aktualne informacje o sklepach
     *
     * @param dateFrom
     * @return
     * @throws Exception
     */
    public pl.com.galnolix.udr.UdrClosableIterator readShopInfo(pl.com.galnolix.utilities.datetime.IDateTime dateFrom, boolean shopInfoTimeOnly) throws Exception;

    /**
     * pobierz aktualny czas SQL serwera
     *
     * @return
     * @throws Exception
     */
    public pl.com.galnolix.udr.UdrStruct readServerTime() throws Exception;

    /**
     * pobierz konfigurację serwera
     *
     * @return
     * @throws Exception
     */
    public pl.com.galnolix.udr.UdrStruct readServerConfig() throws Exception;

    /**
     * pobierz nazwy grup sklepów
     *
     * @return
     * @throws Exception
     */
    public ArrayList<pl.com.galnolix.udr.UdrStruct> readShopGroupName() throws Exception;

    /**
     * pobierz listę sklepów
     *
     * @return
     * @throws Exception
     */
    public ArrayList<pl.com.galnolix.udr.UdrStruct> readShopsList(pl.com.galnolix.utilities.datetime.IDateTime dateFrom, boolean shopInfoTimeOnly) throws Exception;

    /**
     * One server-side error together with the time it happened.
     */
    public interface IStoreChainServerExceptionInfo {

        public Exception getException();

        public pl.com.galnolix.utilities.datetime.IDateTime getTime();
    }

    /**
     * Receives the new title of the status window when it changes.
     */
    public interface IStatusWindowsTitleListener {

        /**
         * Ustawia tytuł okna statusu
         *
         * @param newTitle nowy tytuł
         */
        public void setTitle(String newTitle);
    }
}
