package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * RODO person type entry: its name, identifier and record form.
 */
public interface ICustomerPersonType {
    
    /**
    * Nazwa typu Rodo
    * @return nazwa typu rodo
    */
    public String getName();

    /**
    * Identyfikator typu rodo
    * @return identyfikator typu rodo
    */
    public UdrIdentifier getId();

    /**
    * Struktura typu rodo
    * @return struktura typu rodo
    */
    public UdrStruct asUdr();
    
}
