/*
 * Prints bills, prepaid documents and e-vouchers using the same three steps for each. It wraps the
 * input in an adapter and sends it to the matrix printer or the document printer, as
 * useMatrixPrinter decides. It then rethrows any EDocumentPrintingException as
 * EPrepaidPrinterException, keeping the message and cause. Each document type has one layout per
 * printer kind, and all layouts are fixed at construction.
 */
package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrinter;

final class TNotFiscalPrepaidPrinter implements IPrepaidPrinter {

    private final IDocumentPrinter printer;
    private final IDocumentFormat formatBill;
    private final IDocumentFormat formatPrepaid;
    private final IDocumentFormat formatEVoucher;
    private final TMatrixFormat txtFormatBill;
    private final TMatrixFormat txtFormatPrepaid;
    private final TMatrixFormat txtFormatEVoucher;
    /**
     * fitBillToPageWidth applies only to bills. fitPrepaidToPageWidth covers both prepaid
     * documents and e-vouchers.
     */
    private final boolean fitBillToPageWidth;
    private final boolean fitPrepaidToPageWidth;
    /**
     * Chooses the printer on each call. When true, only matrixPrinter and the txtFormat... fields
     * are read; when false, only printer and the IDocumentFormat fields are read.
     */
    private final boolean useMatrixPrinter;
    private final TMatrixPrinter matrixPrinter;

    TNotFiscalPrepaidPrinter(IDocumentPrinter printer,
	    TMatrixPrinter printerMatrix, IDocumentFormat formatBill,
	    IDocumentFormat formatPrepaid, IDocumentFormat formatEVoucher,
	    TMatrixFormat txtFormatBill, TMatrixFormat txtFormatPrepaid,
	    TMatrixFormat txtFormatEVoucher, boolean fitBillToPageWidth,
	    boolean fitPrepaidToPageWidth, boolean useMatrixPrinter) {
	this.printer = printer;
	this.matrixPrinter = printerMatrix;
	this.formatBill = formatBill;
	this.formatPrepaid = formatPrepaid;
	this.formatEVoucher = formatEVoucher;
	this.txtFormatBill = txtFormatBill;
	this.txtFormatPrepaid = txtFormatPrepaid;
	this.txtFormatEVoucher = txtFormatEVoucher;
	this.fitBillToPageWidth = fitBillToPageWidth;
	this.fitPrepaidToPageWidth = fitPrepaidToPageWidth;
	this.useMatrixPrinter = useMatrixPrinter;
    }

    @Override
    public void printBill(IBillPrintableData data, boolean copy)
	    throws EPrepaidPrinterException {
	try {
	    TAdapterBill billData = new TAdapterBill(data, copy);
	    if (useMatrixPrinter) {
		matrixPrinter.printDocument(txtFormatBill, billData);
	    } else {
		// Passes the fixed arguments 1 and false, the same values used for prepaid and e-voucher
		// printing.
		printer.printDocument(formatBill, billData, 1, false,
			fitBillToPageWidth);
	    }
	} catch (EDocumentPrintingException e) {
	    throw new EPrepaidPrinterException(e.getMessage(), e);
	}

    }

    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean copy)
	    throws EPrepaidPrinterException {
	try {
	    TAdapterPrepaid prepaidData = new TAdapterPrepaid(data, copy);
	    if (useMatrixPrinter) {
		matrixPrinter.printDocument(txtFormatPrepaid, prepaidData);
	    } else {
		printer.printDocument(formatPrepaid, prepaidData, 1, false,
			fitPrepaidToPageWidth);
	    }
	} catch (EDocumentPrintingException e) {
	    throw new EPrepaidPrinterException(e.getMessage(), e);
	}
    }

    @Override
    public void printEVoucher(String[] dokTxt, String dataNo)
	    throws EPrepaidPrinterException {
	try {
	    // dokTxt and dataNo are handed to the adapter unchanged.
	    TAdapterEVoucher eVoucherData = new TAdapterEVoucher(dokTxt, dataNo);
	    if (useMatrixPrinter) {
		matrixPrinter.printDocument(txtFormatEVoucher, eVoucherData);
	    } else {
		// Uses fitPrepaidToPageWidth because the class has no e-voucher-specific fit flag.
		printer.printDocument(formatEVoucher, eVoucherData, 1, false,
			fitPrepaidToPageWidth);
	    }

	} catch (EDocumentPrintingException e) {
	    throw new EPrepaidPrinterException(e.getMessage(), e);
	}
    }

}
