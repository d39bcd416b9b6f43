/*
 * Describes a customer account by identifier, boxed Integer type and name, and lets callers
 * duplicate it.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerAccount
{
    public UdrIdentifier getId();
    
    public Integer getAccountType();
    
    public String getAccountName();
    
    public ICustomerAccount duplicate();
}
