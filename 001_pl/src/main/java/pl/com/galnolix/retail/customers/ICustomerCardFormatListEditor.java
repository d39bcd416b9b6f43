/*
 * Editor over the whole list of card formats. getListDefinition gives a table view of the rows.
 * Item editors, createNewItemEditor and deleteItem change single entries, acceptChanges or
 * cancelChanges settles the list, and dispose ends the session. Read-only checks exist both for
 * the list and for each entry.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICustomerCardFormatListEditor {

  ICustomerCardFormatTableView getListDefinition();

  ICustomerCardFormatEditor getItemEditor( int index ) throws ECustomerEditingException;

  void deleteItem( int index ) throws ECustomerEditingException;

  String getItemName( int index ) throws ECustomerEditingException;

  ICustomerCardFormatEditor createNewItemEditor() throws ECustomerEditingException;

  boolean isModified();

  void acceptChanges() throws ECustomerEditingException;
  
  void cancelChanges();
  
  void dispose();

  boolean isListReadOnly();

  boolean isObjectReadOnly( int index );

  /**
   * Nested storage contract. It reads the active formats, writes a format, deletes one by
   * identifier, and finds the format compatible with a card code, with failures reported as
   * ECustomerException.
   */
  public interface ICustomerCardFormatDs {

    ICustomerCardFormat[] getActiveICustomerCardFormats();

    void deleteCustomerCardFormat( UdrIdentifier id ) throws ECustomerException;

    void writeCustomerCardFormat( ICustomerCardFormat cardFormat ) throws ECustomerException;
    
    boolean isCustomerCardFormatListReadOnly();

    ICustomerCardFormat getCompatibleCustomerCardFormat( String cardCode ) throws ECustomerException;

  }

}
