package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs usługi wymiany danych z serwerem sklepu
 * dla komputerów spoza zaplecza.
 */
public interface IPclDataExchgClientService {

    /**
     * Opens a session as a printer station; the array carries the minimum program version the
     * caller accepts, and the database and client versions are passed as strings.
     */
    UdrStruct dbxStartSessionAsPrinter(int aNumerStacji, String aVersionDb, int[] aMinProgramVer, String aVersionPCL) throws EStoreServerDsException;

    UdrStruct dbxSendReceipt(UdrStruct aSprzedazOper) throws EStoreServerDsException;

    UdrStruct dbxSendAndReadTime(IDateTime dostDbTime) throws EStoreServerDsException;

    /**
     * Zarejestrowanie i zainicjowanie sesji komunikacyjnej.
     * @param aNrPracSklepu
     * @param aWsrServProfId: null = wszystkie
     * @param aNrProfilu: null = wszystkie
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct startExchangeSession(int aNrPracSklepu, int[] aWsrServProfId, String aNrProfilu) throws EStoreServerDsException;

    /**
     * Wyrejestrowanie a następnie zamknięcie połączenia.
     */
    void stopExchangeSession();

    /**
     * When the flag is false the session ends but the connection is kept open for later calls.
     */
    void dbxStopSession(boolean aCloseConnection) throws EStoreServerDsException;

    /**
     * Zakoncz polaczenie z serwerem. Ale tylko jeśli
     * nie jest PortableConnection. Dla PortableConnection
     * zignoruj.
     */
    void closeConnection();
}
