/*
 * Minimal read view of a card: its code, customer code and optional expiry date.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardInfo {

  String getCardCode();

  String getCustomerCode();

  IDateTime getValidUntil();

  boolean isValidUntil();

}
