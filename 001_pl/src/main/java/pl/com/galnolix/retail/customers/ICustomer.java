/*
 * Contract for one editable contractor record. It covers name and address, bank and tax fields,
 * role flags (retail customer, customer, manufacturer, supplier, shop, central store), a default
 * price level and payment term, and a discount rate and level. It also holds an indexed list of
 * cards and two indexed string lists, one of license plates and one of driver names. The record is
 * exported through asUdr, and a UdrStruct reply is applied back through setWriteResult, which may
 * throw UdrException. Card accessors and the indexed plate and driver methods declare
 * ECustomerException, while adding a plate or driver name declares none.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Contrahent, np. kontrahent dostawcy, invoice_NIP_buyer faktury lub odbiorca.
 */
public interface ICustomer {

  UdrIdentifier getId();

  boolean isDeleted();

  boolean isReadOnly();

  ICustomer duplicate( boolean keepIdentifiers );

  void setName( String newName );

  String getName();

  public void setAbbrevName( String newAbbrevName );

  public String getAbbrevName();

  void setCity( String newCity );

  String getCity();

  void setZIPCode( String newZIPCode );

  String getZIPCode();

  void setStreet( String newStreet );

  String getStreet();

  void setBankName( String newBankName );

  String getBankName();

  void setBankAccount( String newBankAccount );

  String getBankAccount();

  void setNip( String newNip );

  String getNip();

  void setPhoneNumber( String newPhoneNumber );

  String getPhoneNumber();

  /**
   * Card positions passed to getCard, removeCard, setCard pair with this count. Each of those
   * methods, and addCard, declares ECustomerException.
   */
  int getCardCount();

  ICustomerCard getCard( int index ) throws ECustomerException;
  
  /**
   * Removal comes in two forms: by card object or by position in the card list.
   */
  void removeCard(final ICustomerCard card) throws ECustomerException;

  void removeCard( int index ) throws ECustomerException;

  void addCard( ICustomerCard card ) throws ECustomerException;

  void setCard( int index, ICustomerCard card ) throws ECustomerException;

  UdrStruct asUdr();

  /**
   * Takes a UdrStruct, the same type asUdr produces, and may fail with UdrException.
   */
  void setWriteResult( UdrStruct udr ) throws UdrException;

  INumber getDiscountRate();

  /**
   * Unlike getDiscountRate, this getter declares ECustomerException, so callers must handle a
   * failed level read.
   */
  int getDiscountLevel() throws ECustomerException;

  int getDefaultPriceLevel();

  void setDefaultPriceLevel( int newDefaultPriceLevel );

  int getDefaultPaymentTerm();

  void setDefaultPaymentTerm( int newDefaultPaymentTerm );

  void setDiscountRate( INumber newDiscountRate );

  void setDiscountLevel( int newDiscountLevel );
  
  boolean isRetailCustomer();
  
  void setRetailCustomer(final boolean retailCustomer);
  
  boolean isCustomer();
  
  void setCustomer(final boolean val);
  
  public boolean isManufacturer();
  
  public void setManufacturer(final boolean val);

  public boolean isSupplier();
  
  public void setSupplier(final boolean val);
  
  public boolean isShop();
  
  public void setShop(final boolean val);
  
  public boolean isCentralStore();
  
  public void setCentralStore(final boolean val);
  
  public String getExternalId();

  public void setExternalId(final String val);
  
  /**
   * Plate and driver name methods put the noun before the verb. Their indexes pair with
   * licensePlatesCount and carDriverNamesCount, and the get, set and remove forms declare
   * ECustomerException.
   */
  public int licensePlatesCount();
  
  public String licensePlateGet(int index) throws ECustomerException;
  
  public void licensePlateSet(int index, final String val) throws ECustomerException;
  
  public void licensePlateAdd(final String license);
  
  public void licensePlateRemove(int index) throws ECustomerException;
  
  public int carDriverNamesCount();
  
  public String carDriverNameGet(int index) throws ECustomerException;
  
  public void carDriverNameSet(int index, final String val) throws ECustomerException;
  
  public void carDriverNameAdd(final String name);
  
  public void carDriverNameRemove(int index) throws ECustomerException;
  
  
}
