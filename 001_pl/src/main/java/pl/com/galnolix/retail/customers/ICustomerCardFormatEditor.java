/*
 * Edits one card format's mask and exposes the card code type as an enum property definition. Its
 * extraction methods match ICustomerCardFormat but declare no exception. setFormatMask and
 * acceptChanges may throw ECustomerEditingException, whose types include CARD_MASK_ERROR and
 * CARD_FORMAT_DB_SAVE_ERROR.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardFormatEditor {

  void setFormatMask( ICustomerCardFormat.ICardFormatMask formatMask ) throws ECustomerEditingException;
  
  ICustomerCardFormat.ICardFormatMask getFormatMask();

  IPropertyEnumDef getCardCodeTypeDef();
  
  boolean isCustomerCodeAvailable();
  
  String getCustomerCode( final String cardCode );

  boolean isValidUntilDateAvailable();
  
  IDateTime getValidUntilDate( final String cardCode );

  boolean isDiscountLevelAvailable();

  int getDiscountLevel( final String cardCode );

  void cancelChanges();

  void acceptChanges() throws ECustomerEditingException;

  boolean isModified();
  
}
