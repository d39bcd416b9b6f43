package pl.com.galnolix.retail.airlineticket;

import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Interfejs zrodla danych, z ktorych pobierane sa informacje o bileciekh
 */
public interface IAirlineTicketDS {
    /**
     * Returned iterator is closed by the caller.
     */
    UdrClosableIterator readAirlines() throws Exception;
    UdrClosableIterator readAirports() throws Exception;
}
