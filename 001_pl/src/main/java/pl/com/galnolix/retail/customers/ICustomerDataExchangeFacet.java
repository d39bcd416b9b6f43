/*
 * Customer fields used for data exchange: card code, number, external id and discount.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICustomerDataExchangeFacet {

  String getCustomerCardCode();

  String getCustomerNumber();

  String getCustomerExtId();

  INumber getCustomerDiscount();

}
