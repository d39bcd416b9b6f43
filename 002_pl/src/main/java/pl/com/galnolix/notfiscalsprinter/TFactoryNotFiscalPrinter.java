/*
 * Static factory for the not-fiscal printing package. The printer factories wrap a document
 * printer, a matrix printer, or both, together with their layouts, into objects behind the card
 * payment, prepaid, transport order, confirmation, coupon and fiscal printer interfaces. The
 * format factories return the IDocumentFormat and TMatrixFormat layouts that those printer
 * factories take as arguments. The class keeps no state of its own, and every createPrinter...
 * call constructs a new object.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.util.HashMap;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationPrinter;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormatSaving;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.kitchenserverdisplay.ITransportOrderPrinter;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFactoryNotFiscalPrinter {

    /**
     * Both layout sets are passed in: the document printer gets the three IDocumentFormat layouts,
     * and the matrix printer gets the three TMatrixFormat layouts. useMatrixPrinter decides on
     * each print which set is used. The fit flags matter only on the document printer path, and
     * formatEVoucher has no flag of its own, so it shares fitPrepaidToPageWidth.
     */
    public static IPrepaidPrinter createPrinterPrepaid(
	    IDocumentPrinter printerDocument, TMatrixPrinter printerMatrix,
	    IDocumentFormat formatBill, IDocumentFormat formatPrepaid,
	    IDocumentFormat formatEVoucher, TMatrixFormat txtFormatBill,
	    TMatrixFormat txtFormatPrepaid, TMatrixFormat txtFormatEVoucher,
	    boolean fitBillToPageWidth, boolean fitPrepaidToPageWidth,
	    boolean useMatrixPrinter) {
	return new TNotFiscalPrepaidPrinter(printerDocument, printerMatrix,
		formatBill, formatPrepaid, formatEVoucher, txtFormatBill,
		txtFormatPrepaid, txtFormatEVoucher, fitBillToPageWidth,
		fitPrepaidToPageWidth, useMatrixPrinter);
    }

    /**
     * format and matrixFormat serve the six terminal slip types, while formatDocument and
     * matrixFormatDocument serve free-text card payment documents. A single fitToPageWidth applies
     * to both document printer layouts.
     */
    public static ICardPaymentPrinter createPrinterCardPayment(
	    IDocumentPrinter printerDocument, TMatrixPrinter matrixPrinter,
	    IDocumentFormat format, IDocumentFormat formatDocument,
	    TMatrixFormat matrixFormat, TMatrixFormat matrixFormatDocument,
	    boolean fitToPageWidth, boolean useMatrixPrinter) {
	return new TNotFiscalCardPaymentPrinter(printerDocument, matrixPrinter,
		format, formatDocument, matrixFormat, matrixFormatDocument,
		fitToPageWidth, useMatrixPrinter);
    }

    /**
     * This method and the confirmation, coupon and fiscal system factories below build the same
     * TNotFiscalFiscalPrinter from identical arguments. They differ only in the interface type
     * they return, so that class implements all four interfaces. Each call creates a separate
     * instance.
     */
    public static ITransportOrderPrinter createPrinterTransportOrder(
	    IDocumentPrinter printerDocument,
	    HashMap<String, IDocumentFormat> formats, boolean fitToPageWidth,
	    ISIngleSectionConfigParams configSection, IShopInfo shopInfo) {
	return new TNotFiscalFiscalPrinter(printerDocument, formats,
		fitToPageWidth, configSection, shopInfo);
    }

    public static IConfirmationPrinter createPrinterConfirmation(
	    IDocumentPrinter printerDocument,
	    HashMap<String, IDocumentFormat> formats, boolean fitToPageWidth,
	    ISIngleSectionConfigParams configSection, IShopInfo shopInfo) {
	return new TNotFiscalFiscalPrinter(printerDocument, formats,
		fitToPageWidth, configSection, shopInfo);
    }

    public static ICouponsPmtPrinter createPrinterCoupon(
	    IDocumentPrinter printerDocument,
	    HashMap<String, IDocumentFormat> formats, boolean fitToPageWidth,
	    ISIngleSectionConfigParams configSection, IShopInfo shopInfo) {
	return new TNotFiscalFiscalPrinter(printerDocument, formats,
		fitToPageWidth, configSection, shopInfo);
    }

    public static IFiscalPrinter createPrinterFiscalSystem(
	    IDocumentPrinter printerDocument,
	    HashMap<String, IDocumentFormat> formats, boolean fitToPageWidth,
	    ISIngleSectionConfigParams configSection, IShopInfo shopInfo) {
	return new TNotFiscalFiscalPrinter(printerDocument, formats,
		fitToPageWidth, configSection, shopInfo);
    }

    /**
     * Uses a different TNotFiscalFiscalPrinter constructor, which takes the matrix printer and a
     * String-keyed map of TMatrixFormat layouts. It has no fitToPageWidth parameter.
     */
    public static IFiscalPrinter createPrinterFiscalMatrix(
	    TMatrixPrinter matrixPrinter,
	    HashMap<String, TMatrixFormat> matrixFormats,
	    ISIngleSectionConfigParams configSection, IShopInfo shopInfo) {
	return new TNotFiscalFiscalPrinter(matrixPrinter, matrixFormats,
		configSection, shopInfo);

    }

    /**
     * Each createPrintFormat... method returns the getInstance() result of one layout class, and
     * the factory holds no reference to what it returns. The 57mm and 80mm variants use the layout
     * class carrying that suffix.
     */
    public static IDocumentFormat createPrintFormatBill() {

	return TPrintFormatBill.getInstance();
    }

    public static IDocumentFormat createPrintFormatBill57mm() {
	return TPrintFormatBill57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatPrepaid() {
	return TPrintFormatPrepaid.getInstance();
    }

    public static IDocumentFormat createPrintFormatPrepaid57mm() {
	return TPrintFormatPrepaid57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatEVoucher() {
	return TPrintFormatEVoucher.getInstance();
    }

    public static IDocumentFormat createPrintFormatCardPayment() {
	return TPrintFormatCardPayment.getInstance();
    }

    public static IDocumentFormat createPrintFormatCardPaymentDocument() {
	return TPrintFormatCardPaymentDocument.getInstance();
    }

    public static IDocumentFormat createPrintFormatCardPayment57mm() {
	return TPrintFormatCardPayment57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatReceiptRefund() {
	return TPrintFormatReceiptRefund.getInstance();
    }

    public static IDocumentFormat createPrintFormatReceiptRefund80mm() {
	return TPrintFormatReceiptRefund80mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatReceiptRefund57mm() {
	return TPrintFormatReceiptRefund57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatCashiersStatus() {
	return TPrintFormatCashiersStatus.getInstance();
    }

    public static IDocumentFormat createPrintFormatInvoice() {
	return TPrintFormatInvoice.getInstance();
    }

    /**
     * Loads a matrix layout from the classpath folder of this package, e.g. formatName "bill"
     * reads /pl/com/galnolix/notfiscalsprinter/formats/bill.xml. formatName is not checked; null
     * gives "null.xml".
     */
    public static TMatrixFormat createMatrixFormat(String formatName) {
	try {
	    return TMatrixFormatSaving
		    .readFormatFromFile("/pl/com/galnolix/notfiscalsprinter/formats/"
			    + formatName + ".xml");
	} catch (EDocumentPrintingException e) {
	    // The checked exception becomes an unchecked RuntimeException whose message names the
	    // missing file; the caught exception is not attached as its cause.
	    throw new RuntimeException("Brak pliku " + formatName
		    + ".xml w repozytorium");
	}
    }

    /**
     * Uses the same classpath folder and naming rule as createMatrixFormat: for example, "invoice"
     * reads .../formats/invoice.xml. The file is parsed by TDocumentFormatFactory into an
     * IDocumentFormat for the document printer instead of a matrix layout.
     */
    public static IDocumentFormat createPrintFormat(String formatName) {
	try {
	    return TDocumentFormatFactory
		    .readFormatFromFile("/pl/com/galnolix/notfiscalsprinter/formats/"
			    + formatName + ".xml");
	} catch (EDocumentPrintingException e) {
	    // As in createMatrixFormat, only the file name reaches the RuntimeException message, and
	    // the original exception is dropped.
	    throw new RuntimeException("Brak pliku " + formatName
		    + ".xml w repozytorium");
	}
    }

    public static IDocumentFormat createPrintFormatRefundInvoice() {

	return TPrintFormatRefundInvoice.getInstance();
    }

    public static IDocumentFormat createPrintFormatRefundInvoice80mm() {

	return TPrintFormatRefundInvoice80mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatRefundInvoice57mm() {

	return TPrintFormatRefundInvoice57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatInvoice57mm() {
	return TPrintFormatInvoice57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatInvoice80mm() {
	return TPrintFormatInvoice80mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatWZ() {
	return TPrintFormatWZ.getInstance();
    }

    public static IDocumentFormat createPrintFormatWZ80mm() {
	return TPrintFormatWZ80mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatWZ57mm() {
	return TPrintFormatWZ57mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatRW() {
	return TPrintFormatRW.getInstance();
    }

    public static IDocumentFormat createPrintFormatRW80mm() {
	return TPrintFormatRW80mm.getInstance();
    }

    public static IDocumentFormat createPrintFormatRW57mm() {
	return TPrintFormatRW57mm.getInstance();
    }

    /**
     * Although this name has no width suffix, it returns the 57mm fiscal receipt layout class.
     */
    public static IDocumentFormat createPrintFormatReceipt() {

	return TPrintFormatFiscalReceipt57mm.getInstance();
    }

    /**
     * ark219 is forwarded unchanged. The same TPrintFormatDokLojalPts class also serves
     * createPrintFormatWydPrez, through its other getInstance method.
     */
    public static IDocumentFormat createPrintFormatPrzyjOpak(String ark219) {

	return TPrintFormatDokLojalPts.getInstancePrzyjOpak(ark219);
    }

    public static IDocumentFormat createPrintFormatWydPrez(String ark219) {
	return TPrintFormatDokLojalPts.getInstanceWydPrez(ark219);
    }

    public static IDocumentFormat createPrintFormatNotaWinietki() {
	return TPrintFormatVignetteNote.getInstance();
    }

    public static IDocumentFormat createPrintFormatCashTransfer() {
	return TPrintFormatCashTransfer.getInstance();
    }

    public static IDocumentFormat createPrintFormatCashTransferInvoiceVat() {
	return TPrintFormatCashTransferInvoiceVat.getInstance();
    }

    public static IDocumentFormat createPrintTransportOrder() {
	return TPrintFormatTransportOrder.getInstance();
    }

    public static IDocumentFormat createPrintTransportOrder80mm() {
	return TPrintFormatTransportOrder80mm.getInstance();
    }

    public static IDocumentFormat createPrintCoupons() {
	return TPrintFormatCoupons.getInstance();
    }

    public static IDocumentFormat createPrintFormatNewCardPCLConfirmation57() {
	return TPrintFormatNewCardPCLConfirmation57.getInstance();
    }

    public static IDocumentFormat createPrintFormatNewCardPCLConfirmationA4() {
	return TPrintFormatNewCardPCLConfirmationA4.getInstance();
    }
    
    /**
     * Returns print data, not a printer. All ten arguments reach TAdapterFiscalCashInOut unchanged
     * and in the same order.
     */
    public static IDocumentPrintData createAdapterFiscalCashInOut(IShopInfo sI,
		IFiscalPrinter.IFPOperator operator, String nrDok, INumber bWNTo,
		String nazwaPlatnika, String title, String text,
		boolean cashInOut, String nrDokZew, boolean copy) {
	    return new TAdapterFiscalCashInOut(sI, operator, nrDok, bWNTo,
		    nazwaPlatnika, title, text, cashInOut, nrDokZew, copy);
	}
}
