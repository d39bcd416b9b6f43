/*
 * Indexed cache of card formats with a delete flag for each row. getById maps an identifier to a
 * row index, delete and clear remove rows, updateWithResultSet feeds rows from a Udr iterator, and
 * change listeners can be attached.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerCardFormatBuffer {
  
  void addChangeListener( IBufferDataChangeListener listener );

  ICustomerCardFormat get( int idx );

  boolean getIsDelete( int idx );
  
  void setIsDelete( int idx, boolean value );

  void delete( int idx );

  void clear();
  
  int getById( UdrIdentifier id );

  int getCount();
  
  void updateWithResultSet( UdrClosableIterator iterator );
  
}
