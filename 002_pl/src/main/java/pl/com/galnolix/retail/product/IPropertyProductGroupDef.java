package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Product-group property. Unlike the category-group version, it can hold several selected groups
 * at once.
 */
public interface IPropertyProductGroupDef {

	// Interfejs dla punktu zaczepienia obserwatora, czyli wlasciciela grupy
	public interface IProductGroupPropertyOwner {

		public IProductGroup getProductGroup();

		public void setProductGroup(IProductGroup productGroup);

	};

	// Interfejs zrodla danych dla wlasnosci grupy produktow
	public interface IPropertyProductGroupDataSource {

		/**
		 * Upper bound, exclusive, for the index in getProductGroupId and getProductGroupName.
		 */
		public int getProductGroupCount();

		/**
		 * Groups form a tree, which these two methods navigate by id.
		 */
		public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier id)
				throws ProductGroupInvalidParameterException;

		public UdrIdentifier getParentForProductGroupId(UdrIdentifier id)
				throws ProductGroupInvalidParameterException;

		public UdrIdentifier getProductGroupId(int index) throws ProductGroupInvalidParameterException;

		public String getProductGroupName(int index) throws ProductGroupInvalidParameterException;

		public boolean isListReadOnly();

		public boolean isExternalIdSupported();

		public void deleteProductGroup(UdrIdentifier productGroupId) throws ProductGroupActionException;

		public void writeProductGroup(IProductGroup productGroup) throws ProductGroupActionException;

		public IProductGroup readProductGroup(UdrIdentifier productGroupId) throws ProductGroupActionException;

		public IProductGroup[] readAllProductGroup() throws ProductGroupActionException;

		public boolean nameExists(String name, UdrIdentifier exceptionId);

		public void setChangeListener(
				pl.com.galnolix.retail.product.IProductGroupListEditor.IProductGroupListChangeListener listener);

		public void dispose();

	};

	// Podaj obiekt wyboru
	public IProductGroupListEditor getProductGroupListEditor();

	// Pobierz wartosc jako obiekty IProductGroup . Metoda zwraca DLA WSZYSTKICH
	// ANULOWANE NULL !!!!!!!!!!!!!
	public IProductGroup[] getValueAsProductGroup();

	// Pobierz indeksy wybranych obiektow
	public int[] getValueAsListIndex();

	// Ustaw obiekt o podanym tutaj indeksie. Podanej -1 dla NULL
	public void setValueAsListIndex(int listIndex);

	/**
	 * Replaces the whole selection. setValueAsListIndex sets a single entry, and -1 there means
	 * null.
	 */
	public void setValueAsListIndexList(int[] listIndex);

	/**
	 * Adds to the current selection instead of replacing it. It can refuse with the exception.
	 */
	public void addValueAsListIndex(int listIndex) throws ProductGroupActionException;

	// Dla niektorych obiektow ustawienie NULL punktu jest niemozliwe w momocie
	// gdy podloga listy obiektow ma jakis element
	public boolean isNullValueAllowed();

	// zwraca informacje czy wartoscia dla danej wlasnosci jest "pusty" obiekt,
	// czyli anulowany, a nie zaznaczona pusta opcja
	public boolean isNullValue();

	// ustawienie obiektu wlasnosci jako pusty
	public void setNullValue();
}
