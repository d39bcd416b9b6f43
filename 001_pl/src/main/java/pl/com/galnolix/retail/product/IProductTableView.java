package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.category.ICategoryValueTable;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A filtered view over the product buffer; its indexes are view positions, not buffer rows.
 */
public interface IProductTableView extends IDbIdDataFilter,
		IBufferDataChangeListener, ITableColumnFilter {

	/**
	 * Rodzaje filtrów nakładanych na bufor towarów
	 * 
	 */
	public enum ProductListFilterType {
		/**
		 * Filtr na wszystkie kolumny
		 */
		ALL,
		/**
		 * Filtr na wybrane kolumny
		 */
		COLUMN,
		/**
		 * Filtr na wartość kategorii
		 */
		CATEGORY,
		/**
		 * Filtr na grupę towarową
		 */
		PRODUCT_GROUP,
		/**
		 * Filtr na typ towaru
		 */
		PRODUCT_TYPE,
		/**
		 * Śzukanie po ID zewnętrznym
		 */
		EX_ID
		}

	/**
	 * Tells whether the cell at this row and column passes the current filter.
	 */
	public abstract boolean CheckByFiltr(int row, int col);

	/**
	 * The filterType decides how fieldName and condition are used; a CATEGORY filter, for example,
	 * matches on a category value rather than on a column.
	 */
	public abstract void Filtr(boolean mode, String fieldName,
			ColumnFilterConditionType condition, String filterValue,
			ProductListFilterType filterType);

	/**
	 * Counts only the rows that pass the filter, so this can be smaller than the buffer count.
	 */
	public abstract int getCount();

	/**
	 * An id that is not in the view, or an index outside the range 0 to getCount() minus one, is
	 * reported with ProductInvalidParameterException.
	 */
	public abstract int getIndexById(UdrIdentifier id)
			throws ProductInvalidParameterException;

	public abstract UdrIdentifier getProductId(int index)
			throws ProductInvalidParameterException;

	public abstract String getProductName(int index)
			throws ProductInvalidParameterException;

	public abstract String getProductAbbrevName(int index)
			throws ProductInvalidParameterException;

	public abstract String getProductIndeks(int index)
			throws ProductInvalidParameterException;

	public abstract boolean getProductIsPromotion(int index)
			throws ProductInvalidParameterException;

	public abstract INumber getProductPrice1AsNumber(int index, boolean reload);

	public abstract INumber getProductPrice2AsNumber(int index, boolean reload);

	public abstract INumber getProductPrice3AsNumber(int index, boolean reload);

	public abstract INumber getProductPrice4AsNumber(int index, boolean reload);

	public abstract INumber getProductQuantityAsNumber(int index);

	public abstract String getProductVatRate(int index);

	public abstract String getProductGroupName(int index);

	public abstract String getProductUnitName(int index);

	public abstract String getProductBarCode(int index);

	/**
	 * Returns every barcode of the product, while getProductBarCode gives a single one.
	 */
	public abstract String[] getProductBarCodeTab(int index);

	public abstract String getProductQuantity(int index);

	public abstract IProductTypeFilter getProductTypeFilter();

	public abstract IProductGroupFilter getProductGroupFilter();

	public abstract ICategoryFilterList getCategoryFilter();

	public abstract boolean isObjectReadOnly(int index);

	/**
	 * Holds a single listener; setting a new one replaces the old one.
	 */
	public abstract void setTableDataChangeListener(ITableDataChangeListener l);

	public abstract void removeTableDataChangeListener();

	public abstract ITableDataChangeListener getTableChangeListener();

	/**
	 * Call this when the view is no longer used, so it stops listening to the buffer.
	 */
	public abstract void dispose();

	/**
	 * Edytor filtra kategorii
	 * 
	 */
	public interface ICategoryFilterItem {

		public abstract ICategoryTable getCategoryList();

		public abstract int getCategoryAsListIndex();

		public abstract void setCategoryAsListIndex(int listIndex);

		public abstract ICategoryValueTable getCategoryValueList();

		public abstract ICategoryValue getCategoryValue();

		public abstract int getCategoryValueAsListIndex();

		/**
		 * Ustawia indeks na liscie wartosci atrybutu
		 * 
		 * @param listIndex
		 *            - nowy indeks
		 */
		public void setCategoryValueAsListIndex(int listIndex);

		public abstract void accept();

		public abstract void cancel();
	}

	/**
	 * Lista dostępnych filtrów kategorii
	 * 
	 */
	public interface ICategoryFilterList {

		public int getCount();

		public void deleteItem(final int index);

		public String getFilterItemName(final int index);

		public String getParentFilterItemName(final int index);

		public UdrIdentifier getFilterItemId(final int index);

		public ICategoryFilterItem getFilterItem(int index);

		public ICategoryFilterItem createNewFilterItem();

		public void clearFilter();
	}

	/**
	 * Filtr grupy towarowej
	 * 
	 */
	public interface IProductGroupFilter {
		/**
		 * Zwraca edytor grupy towarowej ustawianych filtrów
		 * 
		 * @return edytor filtru
		 */
		public IPropertyProductGroupDef getProductGroupFilter();

		/**
		 * Czyści wszystkie filtry
		 */
		public void clearFilter();
	}

	/**
	 * Filtr typu towaru
	 * 
	 */
	public interface IProductTypeFilter {
		/**
		 * Zwraca edytor typu towaru ustawianych filtrów
		 * 
		 * @return edytor filtru
		 */
		public IPropertyEnumDef getProductTypeDef();

		/**
		 * Ustawia filtr typu towaru
		 * 
		 * @param value
		 *            rodzaj filtrowanego typu towaru
		 */
		public void setProductType(IProduct.ProductType value);

		/**
		 * Zwraca typ towaru ustawianego filtra
		 * 
		 * @return typ towaru
		 */
		public IProduct.ProductType getProductType();

		/**
		 * Czyści wszystkie filtry
		 */
		public void clearFilter();
	}

}
