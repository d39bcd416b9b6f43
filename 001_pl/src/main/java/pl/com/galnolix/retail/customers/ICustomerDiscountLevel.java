package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Poziom rabatowy<br>
 * <br>
 * Zarejestrowane poziomy rabatowe są używane w relacji Kontrahent-> Karta Klienta w celu określenia jej poziomu rabatowego
 */
public interface ICustomerDiscountLevel {
    
  /**
   * A level is identified by its number, and cards refer to it by that number.
   */
  UdrIdentifier getId();

  UdrStruct asUdr();

  int getLevelNumber();

  void setLevelNumber( int levelNumber );
  
  INumber getDiscountValue();

  void setDiscountValue( INumber discountValue );

  ICustomerDiscountLevel duplicate( boolean keepIdentifiers );

  boolean isDeleted();
  
  /**
   * Takes the stored record after a write, so identifiers assigned by the store reach this object.
   */
  void setWriteResult( UdrStruct udr ) throws UdrException;
}
