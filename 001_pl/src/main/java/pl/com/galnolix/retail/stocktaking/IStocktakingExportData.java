/*
 * Indexed product source for export: callers loop from 0 to getItemCount()-1 and read barcodes,
 * name, stock and price for each index.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IStocktakingExportData {

	public int getItemCount();

	public String getProductBarcode(int productIndex) throws Exception;

	public String[] getProductBarcodeTab(int productIndex) throws Exception;

	public String getProductName(int productIndex) throws Exception;

	public INumber getProductStock(int productIndex) throws Exception;

	public INumber getProductPrice(int productIndex) throws Exception;

}
