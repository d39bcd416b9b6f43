/*
 * Static factory for IStoreChainClientService implementations and sale-limit views. Three creators
 * return either a spoof client or a TStoreChainClientService set up through a plain or an SSL
 * constructor. Two more build TStoreChainCustomerLimitInfo, either from a server UdrStruct or from
 * an existing view plus a new sale.
 */
package pl.com.galnolix.retail.storechainclient;

import java.util.HashMap;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Tworzy obiekty klienta dostępu do usług ogólnych z serwera bazy danych
 */
public class TStoreChainClientFactory {
    
    /**
     * Needs only the event journal, so no server, port or timeout is given.
     */
    public static IStoreChainClientService createSpoofClientService(IEventJournal pEventJournal) {
        return new TSpoofStoreChainClient(pEventJournal);
    }
    
    public static IStoreChainClientService createClientService(String server, int port, IEventJournal eventJournal, String path, int timeout, boolean compression, IAppVersion appVer) {
        return new TStoreChainClientService(server, port, eventJournal, path, timeout, compression, appVer);
    }
    
    /**
     * Instead of the path and compression flag, this variant takes keystore and truststore paths,
     * their passwords and a trust alias.
     */
    public static IStoreChainClientService createSslClientService(String server, int port, IEventJournal eventJournal, String keyStorePath, String keyStorePassword, String trustStorePath, String trustStorePassword, String trustAlias, int timeout, IAppVersion appVer) {
        return new TStoreChainClientService(server, port, eventJournal, keyStorePath, keyStorePassword, trustStorePath, trustStorePassword, trustAlias, timeout, appVer);
    }
    
    /**
     * Odczytuje aktualne wykorzystane limity klienta, dodaje do nich informację
     * o nowej sprzedaży i zwraca nowy obiekt.
     */
    public static IStoreChainSaleLimitInfo addSaleToLimitInfo(IStoreChainSaleLimitInfo source, INumber saleValue, HashMap<String,INumber> productQuantities) throws Exception {
        // productQuantities is keyed by String, while the returned view looks quantities up by
        // UdrIdentifier.
        return new TStoreChainCustomerLimitInfo(source, saleValue, productQuantities);
    }
    
    public static IStoreChainSaleLimitInfo createSaleLimitInfo(UdrStruct src, IStoreChainLimitIdMapper idMapper) throws Exception {
        // idMapper turns String external product ids into UdrIdentifier, the key type of the
        // per-product getters in IStoreChainSaleLimitInfo.
        return new TStoreChainCustomerLimitInfo(src, idMapper);
    }
    
}
