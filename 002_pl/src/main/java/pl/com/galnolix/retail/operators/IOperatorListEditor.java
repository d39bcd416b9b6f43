package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Rows are addressed by index in the current list view, so an index is only valid until the list
 * changes.
 */
public interface IOperatorListEditor
{

	/**
	 * searchString selects which operators the returned view contains.
	 */
	IOperatorTableView getCashierList(String searchString);

	IOperatorTableView getListDefinition();

	/**
	 * copy decides whether the editor works on a copy of the operator at this row.
	 */
	IOperatorEditor getItemEditor(int indeks, boolean copy) throws EOperatorEditingException;

	void deleteItem(int indeks) throws EOperatorEditingException;

	String getItemName(int indeks) throws EOperatorEditingException;

	UdrIdentifier getIdAt(int indeks) throws EOperatorEditingException;

	IOperatorEditor createNewItemEditor() throws EOperatorEditingException;

	/**
	 * After this, views and editors obtained from this list should no longer be used.
	 */
	void dispose();

	/**
	 * Czy lista operatorow dostepna tylko do odczytu
	 * Lista zostaje ustawiona na tryb dostepu tylko do odczytu gdy w momencie pobierania edytora operatora
	 * Odczyt danych z bazy danych operatora jest niedostepny
	 * 
	 * @return
	 */
	boolean isListReadOnly();


	/**
	 * Tablica aktywnych operatorów jest dostępna do edycji
	 * @param row
	 * @return
	 */
	boolean isObjectReadOnly(int row);

}
