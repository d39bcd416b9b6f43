package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Items are addressed by index in the current list view.
 */
public interface IOperatorListEditor {

  /**
   * Pobiera listę kasjerów
   * 
   * @param text zawiera np. numer kasjera lub kawałek nazwiska.
   */
  public IOperatorTableView getCashierList(String text);

  /**
   * Pobiera definicję listy operatorów
   */
  public IOperatorTableView getListDefinition();

  /**
   * Pobiera edytor dla operatora o zadanym indeksie
   * 
   * @param index indeks operatora
   */
  public IOperatorEditor getItemEditor(int index) throws EOperatorEditingException;

  /**
   * Usuń operatora o zadanym indeksie
   * 
   * @param index indeks operatora
   */
  public void deleteItem(int index) throws EOperatorEditingException;

  /**
   * Name read failure is reported as OPERATOR_NAME_READ_ERROR.
   */
  public String getItemName(int index) throws EOperatorEditingException;

  public UdrIdentifier getIdAt(int index) throws EOperatorEditingException;

  /**
   * The returned editor reports isNewOperator as true.
   */
  public IOperatorEditor createNewItemEditor() throws EOperatorEditingException;

  /**
   * Call once the editor is no longer needed, to free the list resources.
   */
  public void dispose();

  public boolean isListReadOnly();

  public boolean isObjectReadOnly(int index);

}
