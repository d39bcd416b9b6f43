/*
 * Read side of a table of customers addressed by row number. It offers per-row getters for text
 * fields, role flags, identifiers, deleted state and card codes, plus comparisons between two rows
 * for sorting by a column. Whole customers can be looked up by card code or license plate.
 * updateWithResultSet feeds rows from a closable Udr iterator, and change listeners and a database
 * progress listener can be attached.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Interfejs bufora kontrahentów
 */
public interface ICustomerBuffer {
  /**
   * Each comparison takes two row numbers and returns an int, so a table can order rows by that
   * column without building customer objects.
   */
  int compareName( int row1, int row2 );

  int compareCity( int row1, int row2 );

  int compareZipCode( int row1, int row2 );

  int compareStreet( int row1, int row2 );
  
  int compareBankName( int row1, int row2 );

  int compareBankAccount( int row1, int row2 );
  
  int compareNIP( int row1, int row2 );
  
  int comparePhoneNumber( int row1, int row2 );

  public int compareAbbrevName( int row1, int row2 );
  
  /**
   * Card comparison takes one card index per row, because a row may hold several cards, counted by
   * getCardCount.
   */
  int compareCustomerCard( int row1, int row2, int column1, int column2 );

  void addChangeListener( IBufferDataChangeListener listener );

  void removeChangeListener( IBufferDataChangeListener listener );

  boolean addDbProgressListener( ProgressListener progress );

  /**
   * Text getters declare CustomerInvalidParameterException, while getId, getIsDelete, getCount and
   * the flag getters declare nothing.
   */
  String getCustomerName( int row ) throws CustomerInvalidParameterException;

  String getCustomerCity( int row ) throws CustomerInvalidParameterException;

  String getCustomerZipCode( int row ) throws CustomerInvalidParameterException;

  String getCustomerStreet( int row ) throws CustomerInvalidParameterException;

  String getCustomerBankName( int row ) throws CustomerInvalidParameterException;

  String getCustomerBankAccount( int row ) throws CustomerInvalidParameterException;

  String getCustomerNIP( int row ) throws CustomerInvalidParameterException;

  String getCustomerPhone( int row ) throws CustomerInvalidParameterException;

  public String getCustomerAbbrevName( int row ) throws  CustomerInvalidParameterException;
  
  UdrIdentifier getId( int row );

  boolean getIsDelete( int row );

  int getCount();

  int getCardCount( int row );
  
  /**
   * idx ranges over the row's cards, whose number getCardCount(row) gives, and failures come as
   * ECustomerException.
   */
  String getCustomerCard( int row, int idx ) throws ECustomerException;

  boolean isCardDisabled( String code );

  /**
   * Both lookups return a full ICustomer rather than a row number. ECustomerException offers the
   * CARD_NOT_FOUND and LICENSE_PLATE_NOT_FOUND types.
   */
  ICustomer getCustomerByCard( String customerCardCode ) throws ECustomerException;

  ICustomer getCustomerByCarLicensePlate( String licensePlate ) throws ECustomerException;
  
  void updateWithResultSet( UdrClosableIterator iterator, boolean notifyAboutUpdate );

  boolean isRetailCustomer( int row );

  boolean isCustomer( int row );

  boolean isManufacturer( int row );

  boolean isSupplier( int row );
  
  boolean isShop( int row );
  
  boolean isCentralStore( int row );
  
}
