/*
 * Table of card formats for display. It has getCount rows, and each row gives an identifier, the
 * prefix, customer code, expiry and discount level values, and a read-only flag. Every indexed
 * getter declares CustomerInvalidParameterException.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerCardFormatTableView {

  int getCount();

  UdrIdentifier getIdAt( int index ) throws CustomerInvalidParameterException;

  String getPrefixValueAt( int index ) throws CustomerInvalidParameterException;

  String getCustomerCodeValueAt( int index ) throws CustomerInvalidParameterException;

  String getValidUntilValueAt( int index ) throws CustomerInvalidParameterException;

  String getDiscountLevelValueAt( int index ) throws CustomerInvalidParameterException;

  boolean isObjectReadOnlyAt( int index ) throws CustomerInvalidParameterException;

}
