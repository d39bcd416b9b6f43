/*
 * Declares the row-indexed contract of a product data buffer: getters for a row's names, prices,
 * stock, barcodes, group, VAT rate, unit and flags, compare methods that take two row indexes, and
 * setters for quantity and the delete flag. Rows are addressed by int position. getProductDbId and
 * getProductBufferIndexById map between positions and UdrIdentifier database ids. Barcodes and
 * category values add a second index, col, which the per-row count methods bound. The two update
 * methods take UdrClosableIterator result sets, and IBufferDataChangeListener objects are added to
 * and removed from the buffer.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interface jaki powinien być obsługiwany przez obiekt danych dla obsługi
 * bufora danych o towarach.
 */

public interface IProductTab {
	public abstract int getPriceType(int index);

	/**
	 * Each compare method takes two row indexes of this buffer, rowA and rowC, and returns an int
	 * for that pair according to the field in its name.
	 */
	public abstract int compareProductName(int rowA, int rowC);

	public abstract int compareProductAbbrevName(int rowA, int rowC);

	public abstract int compareProductPrice1(int rowA, int rowC);

	public abstract int compareProductPrice2(int rowA, int rowC);

	public abstract int compareProductPrice3(int rowA, int rowC);

	public abstract int compareProductPrice4(int rowA, int rowC);

	public abstract int compareProductPriceMin(int rowA, int rowC);

	public abstract int compareProductQuantity(int rowA, int rowC);

	public abstract int compareProductVatRate(int rowA, int rowC);

	public abstract int compareProductVatRateByValue(int rowA, int rowC);

	public abstract int compareProductIndeks(int rowA, int rowC);

	public abstract int compareProductUnitName(int rowA, int rowC);

	public abstract int compareProductPG(int rowA, int rowC);

	/**
	 * Barcodes need a row and a column for each side, so two codes of one row, or of different
	 * rows, can be compared.
	 */
	public abstract int compareProductBarCode(int rowA, int colA, int rowC,
			int colC);

	/**
	 * col picks one of the getProductBarCodeCount(row) barcodes of the row; getProductBarCode and
	 * getProductBarCodeObject use the same row and col pair.
	 */
	public abstract int getProductBarCodePriceLevel(int row, int col);

	public abstract String getProductBarCodeName(int row, int col);

	/**
	 * The remove call names the listener object to drop.
	 */
	public abstract void addProductChangeListener(IBufferDataChangeListener l);

	public abstract void removeProductChangeListener(
			IBufferDataChangeListener l);

	public abstract String getProductPGName(int row);

	public abstract IProductGroup getProductPGObject(int row);

	public abstract boolean getProductIsDeleted(int row);

	public abstract boolean getProductIsPromotion(int row);

	/**
	 * Price getters take the row plus a reload flag; prices 1 to 4 and the minimum price each have
	 * a String and an INumber form, and the purchase price has only an INumber form.
	 */
	public abstract String getProductPrice1AsString(int row, boolean reload);

	public abstract String getProductPrice2AsString(int row, boolean reload);

	public abstract String getProductPrice3AsString(int row, boolean reload);

	public abstract String getProductPrice4AsString(int row, boolean reload);

	public abstract INumber getProductPrice1AsNumber(int row, boolean reload);

	public abstract INumber getProductPricePurchaseAsNumber(int row,
			boolean reload);

	public abstract INumber getProductPrice2AsNumber(int row, boolean reload);

	public abstract INumber getProductPrice3AsNumber(int row, boolean reload);

	public abstract INumber getProductPrice4AsNumber(int row, boolean reload);

	public abstract INumber getProductPriceMinAsNumber(int row, boolean reload);

	public abstract String getProductPriceMinAsString(int row, boolean reload);

	/**
	 * One default barcode per row, separate from the col-indexed list read by
	 * getProductBarCode(row, col).
	 */
	public abstract String getProductDefaultBarCode(int row);

	public abstract String getProductBarCode(int row, int col);

	public abstract IBarcode getProductBarCodeObject(int row, int col);

	public abstract int getProductBarCodeCount(int row);

	/**
	 * Returns an array, so one barcode can yield several product ids; callers must catch
	 * ProductPropertyNotFoundException.
	 */
	public abstract UdrIdentifier[] getProductIdByBarcode(String barCode)
			throws ProductPropertyNotFoundException;

	public abstract String getProductUnitName(int row);

	public abstract String getProductName(int row);

	public abstract String getProductAbbrevName(int row);

	public abstract String getProductPkwiu(int row);

	public abstract String getProductIndeks(int row);

	public abstract String getProductVatRate(int row);

	public abstract IProduct.ProductType getProductTyp(int row);

	/**
	 * Maps a database id back to a row position, the reverse of getProductDbId(row), and declares
	 * ProductPropertyNotFoundException.
	 */
	public abstract int getProductBufferIndexById(UdrIdentifier id)
			throws ProductPropertyNotFoundException;

	public abstract UdrIdentifier getProductDbId(int row);

	/**
	 * col ranges over the getProductCategoryValueCount(row) category values of the row.
	 */
	public abstract UdrIdentifier getProductCategoryValueDbId(int row, int col);

	public abstract int getProductCategoryValueCount(int row);

	public abstract int getProductCount();

	/**
	 * Quantity reads back as a String here and as an INumber from getProductQuantityAsNumber,
	 * while setProductQuantity takes an INumber.
	 */
	public abstract String getProductQuantity(int row);

	public abstract void setProductQuantity(int row, INumber quantity);

	/**
	 * The row index is passed as offset; toDelete turns the flag on or off.
	 */
	public abstract void setProductIsDelete(int offset, boolean toDelete);

	public abstract void updateProductStockWithResultSet(UdrClosableIterator rs);

	public abstract void updateProductsWithStocksResultSet(
			UdrClosableIterator rs);

	public abstract IVatRate getProductVatRateObject(int row);

	public abstract IUnitName getProductUnitNameObject(int row);

	public abstract boolean isProductAdditionalFiscalPrinter(int row);

	public abstract boolean isProductFuel(int row);

	public abstract boolean isProductLotControl(int row);

	public abstract boolean isProductQuantityRequired(int row);

	public abstract boolean isSerialNumberRequired(int row);

	public abstract boolean isProductWeightRequired(int row);

	public abstract boolean addDbProgressListener(ProgressListener l);

	public abstract UdrIdentifier getProductPackageId(int row);

	public abstract INumber getProductPackageWeight(int row);

	public abstract int getProductCustomerAge(int row);

	public abstract int getProductKitchenPrinterNumber(int row);

	public abstract INumber getAdditionalDiscount(int row);

	public abstract INumber getProductQuantityAsNumber(int row);

	/**
	 * Rodzaje masek używanych do liczenia scany listy towarów 
	 *  
	 */
	public enum ProductMask {
		/**
		 * śzukanie tylko po nazwie
		 */
		NAME, 
		/**
		 * śzukanie tylko po stanie
		 */
		QUANTITY, 
		/**
		 * śzukanie tylko po cenie 1
		 */
		PRICE1, 
		/**
		 * śzukanie tylko po cenie  2
		 */
		PRICE2, 
		/**
		 * śzukanie tylko po cenie  3
		 */
		PRICE3, 
		/**
		 * śzukanie tylko po cenie  4
		 */
		PRICE4, 
		/**
		 * śzukanie tylko po domyślnym kodzie kreskowym
		 */
		DEFBARCODE, 
		/**
		 * śzukanie tylko po grupie
		 */
		PG, 
		/**
		 * śzukanie tylko po wskaźniku VAT
		 */
		VAT, 
		/**
		 * śzukanie tylko po jednostce
		 */
		UN, 
		/**
		 * śzukanie tylko po pełnej liście kodów kreskowych
		 */
		BARCODES, 
		/**
		 * śzukanie tylko po wartości kategorii
		 */
		CATEGORY, 
		/**
		 * śzukanie tylko po nazwie typu towaru
		 */
		TYPE, 
		/**
		 * śzukanie tylko po skróconej nazwie
		 */
		ABBREVNAME, 
		/**
		 * śzukanie tylko po indeksie
		 */
		INDEKS
		}
}
