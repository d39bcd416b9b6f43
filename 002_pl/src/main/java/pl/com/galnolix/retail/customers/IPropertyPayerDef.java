package pl.com.galnolix.retail.customers;

/**
 * Payer selected from the customer list, stored separately from the document's customer.
 */
public interface IPropertyPayerDef extends IPropertyCustomerDefForList{
       
    /**
     * Pobiera zapisaną definicję kart kupców płatnika    
     * @return zapisana definicja karty kupca płatnika
     */
    ICustomer getTaxPayer();
    /**
     * Usuwa definicję płatnika
     */
    void clearTaxPayer();
    /**
     * Ustawia definicję kupca
     * @param payer karta kupica
     */
    void setTaxPayer(final ICustomer payer);

    
}
