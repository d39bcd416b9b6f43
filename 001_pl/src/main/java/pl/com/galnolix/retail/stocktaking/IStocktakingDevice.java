/*
 * Contract for a configurable stocktaking device. Callers can read its identity and whether names
 * and prices travel with products, send a product list with exportProducts, and read counted
 * stocks back as an EDI document with importStocks. Transfer failures in either direction surface
 * as EStocktakingException.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.configurable.IConfigurable;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.stocktaking.TStocktakingDeviceFactory.StocktakingDevice;

public interface IStocktakingDevice extends IConfigurable {

	public StocktakingDevice getDeviceType();

	public String getDeviceVersion();

	public String getDeviceName();

	public String getDeviceManufacturer();

	/**
	 * Czy urządzenie obsługuje polską nazwę towaru podczas komunikacji
	 */
	public boolean isProductNameSupported();

	/**
	 * Czy urządzenie obsługuje cenę towaru podczas komunikacji
	 */
	public boolean isProductPriceSupported();

	public void exportProducts(IStocktakingExportData productsData) throws EStocktakingException;

	public boolean showProgresWindow();

	public IDocumentEdiData importStocks() throws EStocktakingException;

	public interface IStocktakingImportListener {

		public void fireImport(IDocumentEdiData ediDoc);
	}

}
