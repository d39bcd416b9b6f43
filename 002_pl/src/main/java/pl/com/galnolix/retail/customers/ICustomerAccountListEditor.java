/*
 * Exposes accounts as an indexed list: getAccountCount gives the size, and each getter reads one
 * field of the account at an index, declaring ECustomerException.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerAccountListEditor
{
    public int getAccountCount ();
    
    public UdrIdentifier getAccountId (final int index) throws ECustomerException;
    
    public String getAccountName (final int index) throws ECustomerException;
    
    public Integer getAccountType (final int index) throws ECustomerException;
}
