package pl.com.galnolix.retail.product;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row-index view of the product buffer. Every product_index or indexProduct argument is a position
 * in this buffer, not a database id; use getProductDbId to turn a position into an id.
 */
public interface IProductTab {

	/**
	 * Names the product fields. The order of the constants is their ordinal order, so reordering
	 * changes any ordinal stored or compared elsewhere.
	 */
	static enum ProductMask {
		NAME, QUANTITY, PRICE1, PRICE2, PRICE3, PRICE4, DEFBARCODE, PG, VAT, UN, BARCODES, CATEGORY, TYPE, ABBREVNAME, INDEKS, CG
	};

	/**
	 * Maps a price slot index to its price type. The result is a different numbering from the slot
	 * index itself.
	 */
	public int getPriceType(int price_index);

	// metody do porownywania produktow dla kolumn innych niz w liscie sortowania
	public int compareProductName(int product_index_1, int product_index_2);

	/**
	 * Like the other compare methods, this returns negative, zero or positive in the usual
	 * comparator style, for two buffer positions.
	 */
	public int compareProductAbbrevName(int product_index_1, int product_index_2);

	public int compareProductPrice1(int product_index_1, int product_index_2);

	public int compareProductPrice2(int product_index_1, int product_index_2);

	public int compareProductPrice3(int product_index_1, int product_index_2);

	public int compareProductPrice4(int product_index_1, int product_index_2);

	/**
	 * Compares the minimum price column, which is separate from the four numbered price columns.
	 */
	public int compareProductPriceMin(int product_index_1, int product_index_2);

	public int compareProductQuantity(int product_index_1, int product_index_2);

	public int compareProductVatRate(int product_index_1, int product_index_2);

	/**
	 * Compares by the numeric rate value. compareProductVatRate above takes no value argument, so
	 * the two can order rows differently.
	 */
	public int compareProductVatRateByValue(int product_index_1, int product_index_2);

	public int compareProductIndeks(int product_index_1, int product_index_2);

	public int compareProductUnitName(int product_index_1, int product_index_2);

	public int compareProductPG(int product_index_1, int product_index_2);

	/**
	 * Each product's barcode is chosen by its own price-type index, so the two rows may be
	 * compared through different price levels.
	 */
	public int compareProductBarCode(int product_index_1, int product_index_2, int priceType_index_1,
			int priceType_index_2);

	public int compareProductDescription1(int product_index_1, int product_index_2);

	public int compareProductDescription2(int product_index_1, int product_index_2);

	public int compareProductDescription3(int product_index_1, int product_index_2);

	public int compareProductDescription4(int product_index_1, int product_index_2);

	public int compareProductStatusOrdToString(int product_index_1, int product_index_2);

	public int compareLotStoreCount(int product_index_1, int product_index_2);

	/**
	 * The result is a price index, as the trailing note stresses, not the barcode's own position.
	 */
	public int getProductBarCodePriceLevel(int product_index, int barCode_index); // priceIndex!!!

	public String getProductBarCodeName(int product_index, int barCode_index); // nazwa ceny - Detaliczna, Hurtowa ....

	// Dodanie "sluchacza"
	public void addProductChangeListener(IBufferDataChangeListener sz);

	// Usuniecie "sluchacza" ze zbioru
	public void removeProductChangeListener(IBufferDataChangeListener sz);

	// pobiera id PG, jednak zwraca wyliczona nazwe
	public String getProductPGName(int product_index);

	// pobiera id CG, jednak zwraca wyliczona nazwe
	public String getProductCGName(int product_index);

	public IProductGroup getProductPGObject(int product_index);

	public ICategoryGroup getProductCGObject(int product_index);

	// pobranie flagi nieaktywnosci towaru
	public boolean getProductIsDeleted(int product_index);

	// pobranie flagi promocji dla towaru
	public boolean getProductIsPromotion(int product_index);

	/**
	 * withVat chooses whether the text is the gross or the net price.
	 */
	public String getProductPrice1AsString(int product_index, boolean withVat);

	public String getProductPrice2AsString(int product_index, boolean withVat);

	public String getProductPrice3AsString(int product_index, boolean withVat);

	public String getProductPrice4AsString(int product_index, boolean withVat);

	/**
	 * The same flag exists on the string forms under the name withVat.
	 */
	public INumber getProductPrice1AsNumber(int product_index, boolean vatPercent);

	/**
	 * The boolean plays the same role as vatPercent in the other AsNumber methods.
	 */
	public INumber getProductPricePurchaseAsNumber(int product_index, boolean b);

	public INumber getProductPrice2AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPrice3AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPrice4AsNumber(int product_index, boolean vatPercent);

	public INumber getProductPriceMinAsNumber(int product_index, boolean vatPercent);

	public String getProductPriceMinAsString(int product_index, boolean vatPercent);

	// pobranie domyslnego kodu produktu, czyli pierwszego
	public String getProductDefaultBarCode(int product_index);

	// podanie kodu produktu po indeksie
	public String getProductBarCode(int product_index, int barCode_index);

	/**
	 * barCode_index runs from 0 to getProductBarCodeCount(product_index) minus 1. Index 0 is the
	 * default code.
	 */
	public IBarcode getProductBarCodeObject(int product_index, int barCode_index);

	// pobranie ilosci podpietych kodow towaru
	public int getProductBarCodeCount(int index);

	// znalezienie wszystkich produktow dla podanego klucza
	public UdrIdentifier[] getProductIdByBarcode(String keyString) throws ProductPropertyNotFoundException;

	/**
	 * Returns every product sharing the article id, so the array can hold more than one entry. A
	 * missing key is reported by the exception.
	 */
	public UdrIdentifier[] getProductIdByArticleId(int keyInteger) throws ProductPropertyNotFoundException;

	// pobranie jednostki miary, przeliczenie na string
	public String getProductUnitName(int product_index);

	// pobranie pelnej nazwy z definicji produktu
	public String getProductName(int product_index);

	// pobranie nazwy skroconej z definicji produktu
	public String getProductAbbrevName(int product_index);

	// pobranie pkwiu
	public String getProductPkwiu(int product_index);

	// pobranie indeksu
	public String getProductIndeks(int product_index);

	// pobranie stawki VAT
	public String getProductVatRate(int product_index);

	// pobranie Typu produktu
	public IProduct.ProductType getProductTyp(int product_index);

	// metoda znajduje indeks respektujac wszelkie filtry i sortowanie
	public int getProductBufferIndexById(UdrIdentifier id) throws ProductPropertyNotFoundException;

	/**
	 * Converts a buffer position into the database identifier. Store this id rather than the
	 * position, because positions move when the list changes.
	 */
	public UdrIdentifier getProductDbId(int product_index);

	/**
	 * category_index runs from 0 to getProductCategoryValueCount(product_index) minus 1.
	 */
	public UdrIdentifier getProductCategoryValueDbId(int product_index, int category_index);

	public int getProductCategoryValueCount(int product_index);

	/**
	 * Upper bound, exclusive, for every product_index argument in this interface.
	 */
	public int getProductCount();

	// pobranie ilosci towaru
	public String getProductQuantity(int product_index);

	// ustawienie ilosci towaru
	public void setProductQuantity(int product_index, INumber newValue);

	// pobranie ilosci towaru na skladzie centralnym
	public String getProductQuantityCentral(int product_index);

	/**
	 * Numeric form of getProductQuantityCentral, for calculations without parsing text.
	 */
	public INumber getProductQuantityCentralAsNumber(int product_index);

	// ustawienie ilosci towaru na skladzie centralnym
	public void setProductQuantityCentral(int product_index, INumber newValue);

	// oznaczenie ze towar zostal skasowany
	public void setProductIsDelete(int product_index, boolean isDelete);

	// pobiera plytkie UDR z dodanymi flagami bazowymi OBJECT_STATE i wartoscia sklad
	public void updateProductStockWithResultSet(UdrClosableIterator per);

	// pobiera UDR z dodanymi flagami bazowymi OBJECT_STATE i wartoscia sklad
	public void updateProductsWithStocksResultSet(UdrClosableIterator per);

	// pobranie obiektu stawki VAT.
	public IVatRate getProductVatRateObject(int indexProduct);

	// pobranie obiektu jednostki miary
	public IUnitName getProductUnitNameObject(int indexProduct);

	/**
	 * The is* methods below read per-product sale flags by buffer position.
	 */
	public boolean isProductAdditionalFiscalPrinter(int indexProduct);

	public boolean isProductFuel(int indexProduct);

	public boolean isProductQuantityRequired(int indexProduct);

	public boolean isSerialNumberRequired(int indexProduct);

	public boolean isProductWeightRequired(int indexProduct);

	// dodanie obiektu obserwujacego postep danych w bazie danych (dla opcji jak aktualizuj stan)
	public boolean addDbProgressListener(ProgressListener listener);

	/**
	 * Id of the package linked to the product. Its weight is read separately with
	 * getProductPackageWeight.
	 */
	public UdrIdentifier getProductPackageId(int indexProduct);

	public INumber getProductPackageWeight(int indexProduct);

	/**
	 * Age restriction used at sale time, kept as a plain int.
	 */
	public int getProductCustomerAge(int indexProduct);

	public int getProductKitchenPrinterNumber(int indexProduct);

	public INumber getAdditionalDiscount(int indexProduct);

	/**
	 * Numeric form of getProductQuantity.
	 */
	public INumber getProductQuantityAsNumber(int indexProduct);

	public boolean isProductHideOnPos(int indexProduct);

	// ogolne dodatkowe opisy
	public String getProductDescription1(int indexProduct);

	public String getProductDescription2(int indexProduct);

	public String getProductDescription3(int indexProduct);

	public String getProductDescription4(int indexProduct);
	
	/**
	 * Ordinal of the ordering status. getProductStatusOrdAsString gives its readable text.
	 */
	public int getProductStatusOrd(int indexProduct);

	public String getProductStatusOrdAsString(int indexProduct);

	/**
	 * Count of lot-store units available for sale.
	 */
	public int getProductLotStoreAvailableCount(int indexProduct);

}
