/*
 * Read-only adapter over one ICustomer's accounts. The count comes straight from the customer, and
 * each getter fetches the account at the index and returns one of its fields.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

class TCustomerAccountListEditor implements ICustomerAccountListEditor{

    private ICustomer cust = null;
    
    public TCustomerAccountListEditor(final ICustomer cust){
        this.cust = cust;
    }
    
    
    @Override
    public int getAccountCount() {
        return this.cust.getAccoountCount();
    }

    @Override
    public UdrIdentifier getAccountId(int index) throws ECustomerException {
        // Each call looks the account up again through cust.getAccount(index); nothing is cached
        // here.
        return cust.getAccount(index).getId();
    }

    @Override
    public String getAccountName(int index) throws ECustomerException {
        return cust.getAccount(index).getAccountName();
    }

    @Override
    public Integer getAccountType(int index) throws ECustomerException {
        return cust.getAccount(index).getAccountType();
    }
}
