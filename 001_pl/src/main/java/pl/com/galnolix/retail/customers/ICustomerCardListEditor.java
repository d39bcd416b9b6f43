/*
 * Editor for a list of customer cards. Indexed getters read each card's fields and declare
 * ECustomerException. getItemEditor, deleteItem and createNewItemEditor change entries,
 * acceptChanges or cancelChanges settles the list, and dispose ends the session.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs edytora listy kart klientów
 */
public interface ICustomerCardListEditor {

  ICustomerCardEditor getItemEditor( int index ) throws ECustomerEditingException;

  void deleteItem( int index ) throws ECustomerEditingException;

  String getItemName( int index ) throws ECustomerEditingException;

  int getCount();

  String getCardCode( int index ) throws ECustomerException;

  String getCustomerCode( int index ) throws ECustomerException;

  boolean isValidUntil( int index ) throws ECustomerException;

  IDateTime getValidUntil( int index ) throws ECustomerException;

  boolean isDiscountLevel( int index ) throws ECustomerException;

  int getDiscountLevel( int index ) throws ECustomerException;

  boolean isDisabled( int index ) throws ECustomerException;

  /**
   * Unlike getItemEditor, creating a new item editor declares no exception.
   */
  ICustomerCardEditor createNewItemEditor();

  boolean isModified();

  void acceptChanges();

  void cancelChanges();

  boolean isMultipleCustomerCardSupported();

  void dispose();

}
