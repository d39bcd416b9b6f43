/*
 * Edits one card's code, expiry and disabled flag. acceptChanges commits and may throw
 * ECustomerEditingException, cancelChanges discards, and isModified reports pending edits.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardEditor {

  String getCardCode();
  
  String getCustomerCode();

  void setCardCode( String newCardCode );

  IDateTime getValidUntil();

  int getDiscountLevel();

  boolean isDisabled();

  void setDisabled( boolean disabled );

  void cancelChanges();

  void acceptChanges() throws ECustomerEditingException;

  boolean isModified();
  
  void setValidUntil(IDateTime validUntil);

}
