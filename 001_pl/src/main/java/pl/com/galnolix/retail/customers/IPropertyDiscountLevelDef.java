package pl.com.galnolix.retail.customers;

/**
 * Discount level property. It holds a list index or a direct level number, or null when
 * isNullValueAllowed permits.
 */
public interface IPropertyDiscountLevelDef {
	/**
	 * Porządek obiektu
	 */
	void dispose();
	/**
	 * Udostępnia edytor na liscie poziomu rabatowego
	 */
	IDiscountLevelListEditor getDiscountLevelListEditor();
	/**
	 * Udostępnia numera wybranego poziomu rabatowego
	 */
	int getDiscountLevel();
	/**
	 * udostępnia indeks na liste poziomu rabatowego
	 */
	int getValueAsListIndex();
	/**
	 * Uzupełnienie wartości z wykorzystaniem indeksu listy
	 */
	void setValueAsListIndex(int index) throws ECustomerEditingException;
	/**
	 * Uzupełnienie wartości bezpośrednio podaną wartością
	 */
	void setValue(int index);
	/**
	 * Informuje czy przechowywana wartosc jest NULLem.
	 * @return -true: wartosc przechowywana jest NULLem. 
	 */
	boolean isNullValue();
	/**
	 * Uzupelnia wartosc jako null-owa.
	 */
	void setNullValue() throws ECustomerEditingException;
	/**
	 * Informuje czy wartosc NULL jest dozwolona
	 */
	boolean isNullValueAllowed();
}
