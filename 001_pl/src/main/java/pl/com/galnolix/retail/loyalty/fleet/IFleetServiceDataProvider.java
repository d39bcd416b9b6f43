package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Interfejs dostawcy danych dla serwisu floty
 */
public interface IFleetServiceDataProvider {

    /**
     * Zwraca kod floty dla towaru
     * @param transactionId identyfikator
     * @param itemId identyfikator towaru
     * @return kod floty powiązany z towarem
     */
    String readProductFleetCode(UdrIdentifier transactionId, String itemId) throws ELoyaltyException;
}
