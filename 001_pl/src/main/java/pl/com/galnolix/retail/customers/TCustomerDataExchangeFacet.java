package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.numbers.INumber;

/** Implementacja interfejsu definiuj¹cego listê metod zwracaj¹cych podstawowe dane klienta wykorzystywane 
 * przez komunikaty wymiany danych w sieci.
 *
 */
class TCustomerDataExchangeFacet implements ICustomerDataExchangeFacet
{
    /**
     * The values are held exactly as passed and have no setters, so the object does not change
     * once it is built.
     */
    private String customerCardCode;
    private INumber customerDiscount;
    private String customerExtId;
    private String customerNumber;

    /** Konstruktor.
     * 
     * @param customerCardCode Kod karty klienta
     * @param customerDiscount Rabat przypisany do klienta.
     * @param customerExtId Identyfikator zewnêtrzny klienta.
     * @param customerNumber Numer klienta.
     */
    TCustomerDataExchangeFacet(
            String customerCardCode,
            INumber customerDiscount,
            String customerExtId,
            String customerNumber )
    {
        // The four fields hold the basic customer data used by messages exchanged over the
        // network.
        super();
        this.customerCardCode = customerCardCode;
        this.customerDiscount = customerDiscount;
        this.customerExtId = customerExtId;
        this.customerNumber = customerNumber;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerDataExchangeFacet#getCustomerCardCode()
     */
    @Override
    public String getCustomerCardCode() {
        return customerCardCode;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerDataExchangeFacet#getCustomerDiscount()
     */
    @Override
    public INumber getCustomerDiscount() {
        return customerDiscount;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerDataExchangeFacet#getCustomerExtId()
     */
    @Override
    public String getCustomerExtId() {
        return customerExtId;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerDataExchangeFacet#getCustomerNumber()
     */
    @Override
    public String getCustomerNumber() {
        return customerNumber;
    }

}
