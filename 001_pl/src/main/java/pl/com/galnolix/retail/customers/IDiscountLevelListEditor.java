package pl.com.galnolix.retail.customers;

/**
 * Row-based editor for the discount level list; rows refer to positions in getListDefinition().
 */
public interface IDiscountLevelListEditor {
	/**
	 * Udostepnienie definicji listy stosowanej do generowania widoku
	 */
	IDiscountLevelTableView getListDefinition();
	/**
	 * Udostępnia edytor wiersza listy 
	 */
	IDiscountLevelEditor getItemEditor(int row) throws ECustomerEditingException;
	/**
	 * Usuwa wiersz z listy
	 */
	void deleteItem(int row) throws ECustomerEditingException;
	/**
	 * Udostępnia obiekt umozliwajacy dodanie nowego wiersza listy.
	 */
	IDiscountLevelEditor createNewItemEditor() throws ECustomerEditingException;
	/**
	 * Porządkuje obiekt
	 */
	void dispose();
	/**
	 * Informuje o dostępności listy do edycji
	 */
	boolean isListReadOnly();
    /**
     * Sprawdza czy poszczegolne obiekty listy sa dostepne do edycji. Nie mozna usunac obiektu domyslnego
     */
    boolean isObjectReadOnly(int row);

}
