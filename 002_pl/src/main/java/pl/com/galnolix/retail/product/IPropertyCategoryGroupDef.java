package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Single-valued category-group property. A list index of -1 stands for no group.
 */
public interface IPropertyCategoryGroupDef {

	// Interfejs dla punktu zaczepienia obserwatora, czyli wlasciciela grupy
	public interface ICategoryGroupPropertyOwner {

		/**
		 * The owner is notified through this setter when the selected group changes.
		 */
		public ICategoryGroup getCategoryGroup();

		public void setCategoryGroup(ICategoryGroup categoryGroup);

	};

	// Interfejs zrodla danych dla wlasnosci grupy charakterystyk
	public interface IPropertyCategoryGroupDataSource {

		public int getCategoryGroupCount();

		/**
		 * index runs from 0 to getCategoryGroupCount() minus 1. An index out of range raises the
		 * exception.
		 */
		public UdrIdentifier getCategoryGroupId(int index) throws ProductGroupInvalidParameterException;

		public String getCategoryGroupName(int index) throws ProductGroupInvalidParameterException;

		public boolean isListReadOnly();

		public boolean isExternalIdSupported();

		/**
		 * Write and delete go through the data source. Check isListReadOnly before calling them.
		 */
		public void deleteCategoryGroup(UdrIdentifier categoryGroupId) throws ProductGroupActionException;

		public void writeCategoryGroup(ICategoryGroup categoryGroup) throws ProductGroupActionException;

		public ICategoryGroup readCategoryGroup(UdrIdentifier categoryGroupId) throws ProductGroupActionException;

		public ICategoryGroup[] readAllCategoryGroup() throws ProductGroupActionException;

		/**
		 * Checks that a name is unique while skipping exceptionId, so an edited group does not
		 * collide with its own name.
		 */
		public boolean nameExists(String name, UdrIdentifier exceptionId);

		public void setChangeListener(
				pl.com.galnolix.retail.product.ICategoryGroupListEditor.ICategoryGroupListChangeListener listener);

		public void dispose();

	};

	// Podaj obiekt wyboru
	public ICategoryGroupListEditor getCategoryGroupListEditor();

	// Pobierz wartosc jako obiekt ICategoryGroup . Metoda zwraca DLA WSZYSTKICH ANULOWANE NULL !!!!!!!!!!!!!
	public ICategoryGroup getValueAsCategoryGroup();

	// Pobierz index wybranego obiektu. -1 oznacza NULL
	public int getValueAsListIndex();

	// Ustaw obiekt o podanym tutaj indeksie. Podanej -1 dla NULL
	public void setValueAsListIndex(int listIndex);

	// Dla niektorych obiektow ustawienie NULL punktu jest niemozliwe w momocie
	// gdy podloga listy obiektow ma jakis element
	public boolean isNullValueAllowed();

	// zwraca informacje czy wartoscia dla danej wlasnosci jest "pusty" obiekt,
	// czyli anulowany, a nie zaznaczona pusta opcja
	public boolean isNullValue();

	// ustawienie obiektu wlasnosci jako pusty
	public void setNullValue();

}
