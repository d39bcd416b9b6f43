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
 * Filtered and sorted view over the product buffer. Indexes here are view positions, which shift
 * whenever a filter or sort changes, so hold ids across such changes.
 */
public interface IProductTableView extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

	// enum w ktorym okreslone sa rodzaje filtrow jakie moga wystepowac na liscie
	public static enum ProductListFilterType {
		/**
		 * ALL clears the filters and reloads the sorted list. COLUMN uses the string filter
		 * arguments of Filtr. The rest delegate to the filter objects below.
		 */
		ALL, COLUMN, CATEGORY, PRODUCT_GROUP, PRODUCT_TYPE, EX_ID, CATEGORY_GROUP
	};

	/**
	 * Holds the category-group criterion. clearFilter removes only this criterion.
	 */
	public interface ICategoryGroupFilter {

		public IPropertyCategoryGroupDef getCategoryGroupFilter();

		public void clearFilter();

	}

	/**
	 * Holds the product-group criterion, which the group definition allows to hold many selected
	 * groups.
	 */
	public interface IProductGroupFilter {

		public IPropertyProductGroupDef getProductGroupFilter();

		public void clearFilter();

	}

	/**
	 * Holds the product-type criterion. It is set directly through setProductType.
	 */
	public interface IProductTypeFilter {

		public IPropertyEnumDef getProductTypeDef();

		public void setProductType(IProduct.ProductType productType);

		public IProduct.ProductType getProductType();

		public void clearFilter();

	}

	// obiekt licznikowy definiujacy ilosc grup uzytych w filtrze
	public interface ICategoryFilterList {

		/**
		 * Number of category criteria. listIndex in the methods below runs from 0 to this count
		 * minus 1.
		 */
		public int getCount();

		public void deleteItem(int listIndex);

		public String getFilterItemName(int listIndex);

		public String getParentFilterItemName(int listIndex);

		public UdrIdentifier getFilterItemId(int listIndex);

		public ICategoryFilterItem getFilterItem(int listIndex);

		/**
		 * Makes an item to be filled in through ICategoryFilterItem. Its accept or cancel decides
		 * whether the item takes effect.
		 */
		public ICategoryFilterItem createNewFilterItem();

		public void clearFilter();

	}

	/**
	 * One category and value pair. The value list depends on the chosen category, so set the
	 * category index before the value index.
	 */
	public interface ICategoryFilterItem {

		public ICategoryTable getCategoryList();

		public int getCategoryAsListIndex();

		public void setCategoryAsListIndex(int listIndex);

		public ICategoryValueTable getCategoryValueList();

		public ICategoryValue getCategoryValue();

		public int getCategoryValueAsListIndex();

		public void setCategoryValueAsListIndex(int listIndex);

		/**
		 * Commits the chosen category and value. cancel drops the pending choice.
		 */
		public void accept();

		public void cancel();

	}

	// metoda sprawdza czy dany obiekt isnieje w wynikowej tabeli ( w liscie Sort)
	public boolean CheckByFiltr(int product_index, int int_filtr);

	// metoda filtrujaca liste o mozliwosfilterType = ALL czyszczenie filtraci i przeladowanie listy sort wszysttich
	// obiektow
	// filterType = COLUMN ==> undefined_filtr String Filtr do przetworzenai
	public void Filtr(boolean negation, String undefined_filtr, ColumnFilterConditionType op_ludzkie, String filtr_lud,
			ProductListFilterType filterType);

	// podaje ilosc elementow w liscie produktow (uwzgledniajac wybrane filtry i sortowanie)
	public int getCount();

	// metoda znajduje indeks respektujac wszelkie filtry i sortowanie
	public int getIndexById(UdrIdentifier id) throws ProductInvalidParameterException;

	// pobranie aktualnego identyfikatora z listy
	public UdrIdentifier getProductId(int product_index) throws ProductInvalidParameterException;

	// pobranie typu towaru
	public IProduct.ProductType getProductType(int product_index) throws ProductInvalidParameterException;

	// pobranie nazwy bazowej
	public String getProductName(int product_index) throws ProductInvalidParameterException;

	// pobranie nazwy skroconej
	public String getProductAbbrevName(int product_index) throws ProductInvalidParameterException;

	// pobranie indeksu
	public String getProductIndeks(int product_index) throws ProductInvalidParameterException;

	// metoda zwraca czy do danego produktu widomo ze jest na promocji
	public boolean getProductIsPromotion(int product_index) throws ProductInvalidParameterException;

	/**
	 * View-side price access by view position, mirroring IProductTab.
	 */
	public INumber getProductPrice1AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPrice2AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPrice3AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPrice4AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPricePurchaseAsNumber(int product_index, boolean vatPercent);

	public INumber getProductQuantityAsNumber(int product_index);

	public String getProductVatRate(int product_index);

	public String getProductGroupName(int product_index);

	public String getProductUnitName(int product_index);

	/**
	 * Single barcode. getProductBarCodeTab returns every code of the product.
	 */
	public String getProductBarCode(int product_index);

	public String[] getProductBarCodeTab(int product_index);

	public String getProductQuantity(int product_index);

	public String getProductQuantityCentral(int product_index);

	public INumber getProductQuantityCentralAsNumber(int product_index);

	// ogolne dodatkowe opisy
	public String getProductDescription1(int indexProduct);

	public String getProductDescription2(int indexProduct);

	public String getProductDescription3(int indexProduct);

	public String getProductDescription4(int indexProduct);

	// czytelny opis statusu TSTOC
	public String getProductStatusOrdAsString(int indexProduct);

	// odpowiedz czy dany towar znajdzie sie na ekranie kasy, do wyszukiwacza kodow
	public boolean isProductToSale(int indexProduct);

	// ilosc do sprzedazy z tytulu dostepnego zakupu produktu
	public int getProductLotStoreCountAvailable(int indexProduct);

	// podanie obiektu ktory zarzadza filtrem typu produktow
	public IProductTypeFilter getProductTypeFilter();

	// podanie obiektu ktory zarzadza filtrem grupy produktow
	public IProductGroupFilter getProductGroupFilter();

	// podanie obiektu ktory zarzadza filtrem grupy charakterystyk produktow
	public ICategoryGroupFilter getCategoryGroupFilter();

	// podanie obiektu ktory zarzadza filtrem grup charakterystyk
	public ICategoryFilterList getCategoryFilter();

	/*
	 * Zwraca true jeśli:
	 * 
	 * User dodał obiekt nie zapisując go jeszcze
	 * 
	 * User próbuje kasować obiekt na indeksie
	 * 
	 * User próbuje eksportować / importować dane
	 * 
	 * User próbuje aktualizować stan magazynowy
	 * 
	 * User próbuje zmienić jakiekolwiek dane używając zaawansowanego edytora
	 * 
	 * User próbuje zmienić jakiekolwiek dane w liście Drag'n'Drop'em
	 */
	public boolean isObjectReadOnly(int product_index);

	// ustawienie obiektu "sluchacza", ktory bedzie informowany o tym co dzieje sie w tabeli
	public void setTableDataChangeListener(ITableDataChangeListener tableChangeListener);

	// usuniecie na stale "sluchacza", ktory otrzymywal informacje o tym co dzieje sie w tabeli
	public void removeTableDataChangeListener();

	// pobranie "sluchacza", ktory otrzymuje informacje o tym co dzieje sie w tabeli
	// w celu zbadania czy na pewno jest to ten sluchacz nastawiony na otrzymywanie informacji z tabeli
	public ITableDataChangeListener getTableChangeListener();

	// zwolnienie zasobow widoku
	public void dispose();

}
