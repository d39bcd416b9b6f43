/*
 * Read-only view of one customer card: card and customer codes, an expiry date with a separate
 * isValidUntil flag, and two account identifiers.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardInfo {

    public String getCardCode();
    public String getCustomerCode();

    public IDateTime getValidUntil();
    public boolean isValidUntil();

    public UdrIdentifier getCustomerAccountId();
    public UdrIdentifier getCustomerAccountMotherId();
}
