package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Used while building sale limit info to turn product identifiers received from the server into
 * local database identifiers.
 */
public interface IStoreChainLimitIdMapper {
    
    /**
     * Mapuje identyfikator zewnętrzny towaru na lokalny identyfikator w bazie
     * @param productExternalId identyfikator zewnętrzny towaru
     * @return identyfikator lokalny towaru
     */
    UdrIdentifier getProductIdByExternalId(String productExternalId) throws Exception;
}
