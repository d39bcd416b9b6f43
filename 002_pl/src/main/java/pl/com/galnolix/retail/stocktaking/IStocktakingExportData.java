/*
 * Position-indexed read access to the products an export writes: item count, one or several
 * barcodes, name, stock and prices, plus close to end use.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IStocktakingExportData {
	public abstract int getItemCount();

	public void close();

	public String getProductBarcode(int pos) throws Exception;

	public String[] getProductBarcodeTab(int pos) throws Exception;

	public String getProductName(int pos) throws Exception;

	public INumber getProductStock(int pos) throws Exception;

	public INumber getProductPrice(int pos) throws Exception;

	public INumber getProductPricePurchaseNetto(int pos) throws Exception;
}
