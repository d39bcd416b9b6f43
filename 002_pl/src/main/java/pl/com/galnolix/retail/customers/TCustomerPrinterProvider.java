/*
 * Keeps the print setup for customer consent documents together with the shop info passed in with
 * it. printConsents sends the given data to the print manager, using the matrix format when one
 * was supplied and the general format otherwise. Each call blocks through its own new
 * TSimpleBlockingListener.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.progress.TSimpleBlockingListener;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TCustomerPrinterProvider {

    private IDocumentFormat format;
    private IDocumentPrintManager printerManager;
    private IShopInfo shopInfo;
    private TMatrixFormat matrixFormat;

    /**
     * @param format
     * @param matrixFormat
     * @param printerManager
     * @param shopInfo
     */
    public TCustomerPrinterProvider(IDocumentFormat format, TMatrixFormat matrixFormat, IDocumentPrintManager printerManager, IShopInfo shopInfo) {
        super();
        this.format = format;
        this.matrixFormat = matrixFormat;
        this.printerManager = printerManager;
        this.shopInfo = shopInfo;
    }

    /**
     * A non-null matrix format always wins. The general-format call passes an extra false argument
     * that the matrix call does not take, and printing errors propagate as
     * EDocumentPrintingException.
     */
    public void printConsents(IDocumentPrintData printData) throws EDocumentPrintingException {
        if (matrixFormat != null) {
            this.printerManager.printDocument(matrixFormat, printData, new TSimpleBlockingListener());
            return;
        }
        this.printerManager.printDocument(this.format, printData, false, new TSimpleBlockingListener());
    }

    /**
     * @return the shopInfo
     */
    public IShopInfo getShopInfo() {
        return shopInfo;
    }

}
