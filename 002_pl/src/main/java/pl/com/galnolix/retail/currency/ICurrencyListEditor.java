/*
 * Declares an editor over an indexed list of currencies: read values by position, open an item
 * editor for an existing or a new entry, and delete entries. Edits are held as pending changes,
 * which isModified reports, acceptChanges commits and cancelChanges discards. Read-only state is
 * reported both for the whole list and for each position.
 */
package pl.com.galnolix.retail.currency;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICurrencyListEditor {

  public int getDefaultAsListIndex();
  public void setDefaultAsListIndex(int value);

  /**
   * Callback pair for removing a stored currency by identifier and writing one given as a
   * UdrStruct; either may fail with CurrencyActionException.
   */
  public interface CurrencyListActions {
    public void deleteCurrency(UdrIdentifier id) throws CurrencyActionException;    
    public void writeCurrency( UdrStruct struct ) throws CurrencyActionException;
  }

  public ICurrencyEditor getItemEditor(int at, boolean readOnly) throws CurrencyInvalidParameterException;
  public void deleteItem(int at) throws CurrencyInvalidParameterException;
  
  public UdrIdentifier getIdAt(int at) throws CurrencyInvalidParameterException;
  public String getNameAt(int at) throws CurrencyInvalidParameterException;
  public String getAbbreviationAt(int at) throws CurrencyInvalidParameterException;
  public String getCodeAt(int at) throws CurrencyInvalidParameterException;
  public INumber getRateAt(int at) throws CurrencyInvalidParameterException;

  public ICurrencyEditor createNewItemEditor() throws CurrencyActionException;
  
  public int getCount();  
  public boolean isModified();
  
  public void cancelChanges();
  public void acceptChanges() throws CurrencyActionException;
  public void dispose();  
  
  public boolean isListReadOnly();
  public boolean isCurrencyReadOnly( int at );
}
