package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * A product may belong to several groups, so the value is an array and not a single group.
 */
public interface IPropertyProductGroupDef {

	public IProductGroupListEditor getProductGroupListEditor();

	public IProductGroup[] getValueAsProductGroup();

	/**
	 * Zwraca indeksy pozycji na listach atrybutow aktywnych dla towaru
	 * 
	 * @return
	 */
	public int[] getValueAsListIndex();

	/**
	 * Replaces the current groups with the single group at this list index.
	 */
	public void setValueAsListIndex(int productGroupIndex);

	/**
	 * Adds a group to the current ones; a rejected addition is reported with
	 * ProductGroupActionException.
	 */
	public void addValueAsListIndex(int productGroupIndex)
			throws ProductGroupActionException;

	/**
	 * Zwraca true jesli wartosc atrybutu moze byc pusta
	 * 
	 * @return wartosc true jesli wartosc moze byc NULL
	 */
	public boolean isNullValueAllowed();

	/**
	 * Metoda zwraca true jesli wartosc jest NULL, false jesli cokolwiek
	 * 
	 * @return
	 */
	public boolean isNullValue();

	/**
	 * Ustawia wartosc jako NULL
	 */
	public void setNullValue();

	public static interface IProductGroupPropertyOwner {

		public IProductGroup getProductGroup();

		public void setProductGroup(IProductGroup value);

	}

	/**
	 * The backing store for product groups, addressed by list index from 0 to
	 * getProductGroupCount() minus one.
	 */
	public static interface IPropertyProductGroupDataSource {

		public int getProductGroupCount();

		public UdrIdentifier getProductGroupId(int productGroupIndex)
				throws ProductGroupInvalidParameterException;

		public String getProductGroupName(int productGroupIndex)
				throws ProductGroupInvalidParameterException;
		
		public boolean isListReadOnly();

		public boolean isExternalIdSupported();

		public void deleteProductGroup(UdrIdentifier productGroupId)
				throws ProductGroupActionException;

		public void writeProductGroup(IProductGroup productGroup)
				throws ProductGroupActionException;

		public IProductGroup readProductGroup(UdrIdentifier productGroupId)
				throws ProductGroupActionException;

		/**
		 * The excluded id lets a group keep its own name while it is being renamed.
		 */
		public boolean nameExists(String name, UdrIdentifier excludedProductGroupId);

		public void setChangeListener(
				IProductGroupListEditor.IProductGroupListChangeListener changeListener);

		/**
		 * Call this when the source is no longer used.
		 */
		public void dispose();
	}
}
