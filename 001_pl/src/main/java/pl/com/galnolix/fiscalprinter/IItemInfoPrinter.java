/*
 * Prints information for a batch of items, each given as name, barcode and description, together
 * with shop data.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

public interface IItemInfoPrinter {
	
	public interface IItemPrintInfo {
		public String getName();
		public String getBarcode();
		public String getDescription();		
	}
	
	void infoPrintItems(IShopInfo shopInfo, IItemPrintInfo[] recItemInfo) throws EFiscalPrinterException ;
	
}
