/*
 * Declares a contract for printing item information together with shop info, where each item
 * supplies a name, barcode and description, and printing can throw EFiscalPrinterException.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

public interface IItemInfoPrinter {

    public void infoPrintItems( IShopInfo shopInfo, IItemPrintInfo[] items ) throws EFiscalPrinterException;

    public interface IItemPrintInfo {
        String getName();
        String getBarcode();
        String getDescription();
    }
}
