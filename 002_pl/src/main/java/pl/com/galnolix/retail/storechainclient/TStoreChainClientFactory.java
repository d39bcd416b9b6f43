package pl.com.galnolix.retail.storechainclient;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Static factory for the store chain and data exchange clients. Each network method builds a
 * one-element server address array from a single host and port.
 */
public class TStoreChainClientFactory {

    /**
     * Returns a TSpoofStoreChainClient that uses only the event journal and needs no server
     * address.
     */
    public static IStoreChainClientService createSpoofClientService(pl.com.galnolix.eventlog.IEventJournal alog) {
        return new TSpoofStoreChainClient(alog);
    }
    
    public static IStoreChainClientService createClientService(String host,// adres serwera (centroweb-a)
            int port,                                                      // numer portu do serwera (centroweb-a)
            pl.com.galnolix.eventlog.IEventJournal alog,
            String userEmail,                                              // identyfikator użytkownika-handlowca
            int readTimeout,                                               // timeout na czytanie (w milisekundach)
            boolean useSSL,                                                // polaczenie SSL
            IAppVersion appVersionInfo,                                    // info o wersji aplikacji                  
            boolean exceptionOnException)                                  // true -> przy błędach serwisu wysyłane są wyjątki (typ EStoreServerDsException), w przeciwnym razie wysyłane są komunikaty user friendly
    {
        // Same as the full overload, with an empty application abbreviation.
        return createClientService(host, port, alog, userEmail, readTimeout, useSSL, appVersionInfo, "",
            exceptionOnException);
    }

    public static IStoreChainClientService createClientService(String host,      // adres serwera (centroweb-a)
                                                               int port,        // numer portu do serwera (centroweb-a)
                                                               pl.com.galnolix.eventlog.IEventJournal alog,
                                                               String userEmail,// identyfikator użytkownika-handlowca
                                                               int readTimeout, // timeout na czytanie (w milisekundach)
                                                               boolean useSSL,  // polaczenie SSL
                                                               IAppVersion appVersionInfo, // info o wersji aplikacji  
                                                               String appAbbreviation,// skrót aplikacji do ktorej podlacza sie klient pcl
                                                               boolean exceptionOnException) { // true -> przy błędach serwisu wysyłane są wyjątki (typ EStoreServerDsException), w przeciwnym razie wysyłane są komunikaty user friendly
        // The list always holds exactly one address, the one built from host and port.
        ArrayList<TBaseClientService.ISrvAdress> sa = new ArrayList<TBaseClientService.ISrvAdress>();
        sa.add(TRemoteClientFactory.createSrvAdress(host, port));
        
        // The array is sized to the list and filled in place. toArray then returns that same
        // array, because it is already large enough.
        TBaseClientService.ISrvAdress[] selectedAdress = new TBaseClientService.ISrvAdress[sa.size()];
        for (int i = 0; i < sa.size(); i++) {
            selectedAdress[i] = sa.get(i);
        }
        
        // Arguments are passed by position. Their order must follow the TStoreChainClientService
        // constructor, since neighbouring parameters share the String type.
        return new TStoreChainClientService(sa.toArray(selectedAdress), 
                                            alog, 
                                            userEmail,
                                            readTimeout,
                                            useSSL,
                                            appVersionInfo, 
                                            appAbbreviation,
                                            exceptionOnException);
    }

    /**
     * SSL variant. It takes a password, a keystore path and two PEM file paths in place of the
     * useSSL flag.
     */
    public static IStoreChainClientService createSslClientService(String serverAdress, 
                                                                  int portNr, 
                                                                  pl.com.galnolix.eventlog.IEventJournal alog,
                                                                  String userEmail,// nazwa użytkownika podawana przez handlowca
                                                                  String password, // hasło uzytkownika
                                                                  String keyStoreFN, // ściezka dostępu do pliku *.keystore
                                                                  String PEMPrivateKeyFileName, // sciezka dostepu do pliku z kluczem prywatnym uzytkownika
                                                                  String PEMClientCertFileName, // sciezka dostepu do pliku z publicznym certyfikatem klienta

                                                                  int readTimeout, 
                                                                  IAppVersion appVersionInfo,// info o wersji aplikacji 
                                                                  boolean exceptionOnException,
                                                                  String appAbbreviation) { // skrót nazwy aplikacji do którego podłączony jest program korzystający z protokołu
        // One address only, built from serverAdress and portNr, as in the plain variant.
        ArrayList<TBaseClientService.ISrvAdress> sa = new ArrayList<TBaseClientService.ISrvAdress>();
        sa.add(TRemoteClientFactory.createSrvAdress(serverAdress, portNr));
        
        TBaseClientService.ISrvAdress[] selectedAdress = new TBaseClientService.ISrvAdress[sa.size()];
        for (int i = 0; i < sa.size(); i++) {
            selectedAdress[i] = sa.get(i);
        }        

        // Eleven positional arguments. Swapping two String paths here would not be caught at
        // compile time.
        return new TStoreChainClientService(sa.toArray(selectedAdress), 
                                            alog, 
                                            userEmail, 
                                            password,
                                            keyStoreFN,
                                            PEMPrivateKeyFileName,
                                            PEMClientCertFileName,
                                            readTimeout,
                                            appVersionInfo, 
                                            exceptionOnException, 
                                            appAbbreviation);
    }
    
    /**
     * Wraps an existing limit info together with a document id and the map of locked organisation
     * ids. Any exception from the constructor is passed on to the caller.
     */
    public static IStoreChainSaleLimitInfo addSaleToLimitInfo(IStoreChainSaleLimitInfo info,
            INumber dokId, HashMap<String, INumber> orgIdLock) throws Exception {
        return new TStoreChainCustomerLimitInfo(info, dokId, orgIdLock);
    }
    
    /**
     * Builds limit info from a configuration struct, using the mapper to translate ids.
     * Construction errors are passed on unchanged.
     */
    public static IStoreChainSaleLimitInfo createSaleLimitInfo(UdrStruct udrConfigLimit, 
                                                               IStoreChainLimitIdMapper idMapper) throws Exception {
        return new TStoreChainCustomerLimitInfo(udrConfigLimit, idMapper);
    }
    
    /**
     * Non-SSL data exchange client. The returned service is not connected yet;
     * startExchangeSession connects it.
     */
    public static IPclDataExchgClientService createPclClientService(String host,// adres serwera (centroweb-a)
            int port,                                                      // numer portu do serwera (centroweb-a)
            pl.com.galnolix.eventlog.IEventJournal alog,
            String userEmail,                                              // identyfikator użytkownika-handlowca
            int readTimeout,                                               // timeout na czytanie (w milisekundach)
            boolean useSSL,                                                // polaczenie SSL
            IAppVersion appVersionInfo,                                    // info o wersji aplikacji                  
            String appAbbreviation,                                        // skrót aplikacji do ktorej podlacza sie klient pcl
            boolean exceptionOnException) {                                 // true -> przy błędach serwisu wysyłane są wyjątki (typ EStoreServerDsException), w przeciwnym razie wysyłane są komunikaty user friendly
        ArrayList<TBaseClientService.ISrvAdress> sa = new ArrayList<TBaseClientService.ISrvAdress>();
        sa.add(TRemoteClientFactory.createSrvAdress(host, port));
        
        TBaseClientService.ISrvAdress[] selectedAdress = new TBaseClientService.ISrvAdress[sa.size()];
        for (int i = 0; i < sa.size(); i++) {
            selectedAdress[i] = sa.get(i);
        }
        // Argument order follows the first TPclDataExchgClientService constructor. The value in
        // the third position ends up in its topPropPath parameter.
        return new TPclDataExchgClientService(sa.toArray(selectedAdress), 
                alog, 
                userEmail,
                readTimeout,
                useSSL,
                appVersionInfo, 
                appAbbreviation,
                exceptionOnException);
    }
    
    /**
     * SSL data exchange client. The credentials and file paths are passed in order to the second
     * TPclDataExchgClientService constructor.
     */
    public static IPclDataExchgClientService createSslPclClientService(String serverAdress, 
                                                            int portNr, 
                                                            pl.com.galnolix.eventlog.IEventJournal alog,
                                                            String userEmail,// nazwa użytkownika podawana przez handlowca
                                                            String password, // hasło uzytkownika
                                                            String keyStoreFN, // ściezka dostępu do pliku *.keystore
                                                            String PEMPrivateKeyFileName, // sciezka dostepu do pliku z kluczem prywatnym uzytkownika
                                                            String PEMClientCertFileName, // sciezka dostepu do pliku z publicznym certyfikatem klienta
                                                            int readTimeout, 
                                                            IAppVersion appVersionInfo,// info o wersji aplikacji 
                                                            boolean exceptionOnException,
                                                            String appAbbreviation) { // skrót nazwy aplikacji do którego podłączony jest program korzystający z protokołu
        ArrayList<TBaseClientService.ISrvAdress> sa = new ArrayList<TBaseClientService.ISrvAdress>();
        sa.add(TRemoteClientFactory.createSrvAdress(serverAdress, portNr));
        
        TBaseClientService.ISrvAdress[] selectedAdress = new TBaseClientService.ISrvAdress[sa.size()];
        for (int i = 0; i < sa.size(); i++) {
            selectedAdress[i] = sa.get(i);
        }        

        // Positional mapping: the first five values after alog fill that constructor's host, port,
        // userEmail, superUserPass and keyFileName parameters in turn.
        return new TPclDataExchgClientService(sa.toArray(selectedAdress), 
                                            alog, 
                                            userEmail, 
                                            password,
                                            keyStoreFN,
                                            PEMPrivateKeyFileName,
                                            PEMClientCertFileName,
                                            readTimeout,
                                            appVersionInfo, 
                                            exceptionOnException, 
                                            appAbbreviation);    
    }
}
