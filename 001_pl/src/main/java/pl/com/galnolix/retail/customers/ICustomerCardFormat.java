/*
 * Contract for a card code format. A mask holds values for the prefix, customer code, expiry,
 * discount level and control parts, and the format extracts those parts from a given card code.
 * Each extractor pairs with an is...Available check and declares
 * CustomerInvalidParameterException, as does setFormatMask. The format is exported through asUdr,
 * and the store's reply is applied back through setWriteResult.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardFormat {

  UdrIdentifier getId();

  boolean isDeleted();
  
  boolean isReadOnly();
  
  ICustomerCardFormat duplicate( boolean keepIdentifiers );

  void setFormatMask( ICardFormatMask formatMask ) throws CustomerInvalidParameterException;
  
  ICardFormatMask getFormatMask();
  
  /**
   * The code type is set apart from the mask and is either plain text or EAN13.
   */
  public static enum CardCodeType {
    PLAIN_TEXT,
    EAN13
  }
  
  void setCardCodeType( CardCodeType newCardCodeType );
  
  CardCodeType getCardCodeType();

  boolean isCustomerCodeAvailable();
  
  /**
   * cardCode is the full code read from a card, from which the customer code part is taken.
   */
  String getCustomerCode( final String cardCode ) throws CustomerInvalidParameterException;

  boolean isValidUntilDateAvailable();
  
  IDateTime getValidUntilDate( final String cardCode ) throws CustomerInvalidParameterException;

  boolean isDiscountLevelAvailable();

  int getDiscountLevel( final String cardCode ) throws CustomerInvalidParameterException;

  UdrStruct asUdr();
  
  void setWriteResult( UdrStruct udr ) throws UdrException;
  
  /**
   * Interfejs maski kodu karty identyfikującej klienta
   */
  public interface ICardFormatMask {
    
    String getMask();
    
    String getPrefixValue();
    
    String getCustomerCodeValue();
    
    String getValidUntilValue();
    
    String getDiscountLevelValue();
    
    String getControlValue();

  }
  
}
