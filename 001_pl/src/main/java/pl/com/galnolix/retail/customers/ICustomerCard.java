/*
 * Contract for one customer card. It holds a code, a type, a customer code, an expiry date and a
 * discount level, with is... checks for expiry, discount level and card format. It also has a
 * disabled switch and exports itself as a UdrStruct.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCard {

  UdrIdentifier getId();

  boolean isDeleted();

  boolean isReadOnly();

  ICustomerCard duplicate( boolean keepIdentifiers );


  int getCardType();

  void setCardType( int newCardType );

  String getCardCode();

  void setCardCode( String cardCode );

  String getCustomerCode();

  IDateTime getValidUntil();

  int getDiscountLevel();
  
  boolean isDisabled();
  
  boolean isDiscountLevel();
  
  boolean isValidUntil();

  boolean isCardFormat();

  void setDisabled( boolean disabled );
  
  void setValidUntil(final IDateTime validUntil);

  UdrStruct asUdr();
}
