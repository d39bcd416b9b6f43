/*
 * Prints bill-payment and prepaid receipts on a non-fiscal printer. Each call wraps the data in an
 * adapter that also receives the QR choice, then sends it either to the matrix printer with its
 * text format or to the system printer with its document format. The useMatrixPrinter flag set at
 * construction decides the path, and document-printing errors are rethrown as
 * EPrepaidPrinterException.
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

/**
 * Niefiskalny przemiennik pomiędzy logiką sterowania drukarki pokwitowań
 * prepaid a drukarką niefiskalną.
 */
final class TNotFiscalPrepaidPrinter implements IPrepaidPrinter {

	private final IDocumentPrinter printer;
	private final IDocumentFormat formatBill;
	private final IDocumentFormat formatPrepaid;
	private final TMatrixFormat txtFormatBill;
	private final TMatrixFormat txtFormatPrepaid;
	private final boolean fitBillToPageWidth;
	private final boolean fitPrepaidToPageWidth;
	private final boolean useMatrixPrinter;
	private final TMatrixPrinter matrixPrinter;
	
	/**
	 * Takes both printer and format sets, but each call uses only the set matching
	 * useMatrixPrinter, so the other set is never read.
	 */
	TNotFiscalPrepaidPrinter(
			IDocumentPrinter printer,
			TMatrixPrinter matrixPrinter,
			IDocumentFormat formatBill,
			IDocumentFormat formatPrepaid,
			TMatrixFormat txtFormatBill,
			TMatrixFormat txtFormatPrepaid,
			boolean fitBillToPageWidth,
			boolean fitPrepaidToPageWidth,
			boolean useMatrixPrinter
	) {		
		this.printer = printer;
		this.matrixPrinter = matrixPrinter;
		this.formatBill = formatBill;
		this.formatPrepaid = formatPrepaid;
		this.txtFormatBill = txtFormatBill;
		this.txtFormatPrepaid = txtFormatPrepaid;
		this.fitBillToPageWidth = fitBillToPageWidth;
		this.fitPrepaidToPageWidth = fitPrepaidToPageWidth;
		this.useMatrixPrinter = useMatrixPrinter;
	}
	
	@Override
	public void printBill(IBillPrintableData printableData, boolean printQR)	throws EPrepaidPrinterException {			
		try {
			// The adapter is built before the branch, so both printing paths receive the same data
			// and QR setting.
			TAdapterBill billData = new TAdapterBill(printableData, printQR);
			if (useMatrixPrinter) {
				matrixPrinter.printDocument(txtFormatBill, billData);
			}
			else {
				// Prints one copy; page-width fitting is set separately for bills and for prepaid
				// receipts.
				printer.printDocument(formatBill, billData, 1, false, fitBillToPageWidth);
			}
		} catch (EDocumentPrintingException e) {
			// Keeps the original message and cause so the underlying printing error stays visible
			// to the caller.
			throw new EPrepaidPrinterException(e.getMessage(),e);
		}
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData printableData, boolean printQR) throws EPrepaidPrinterException {
		try {
			TAdapterPrepaid prepaidData = new TAdapterPrepaid(printableData, printQR);
			if (useMatrixPrinter) {
				matrixPrinter.printDocument(txtFormatPrepaid, prepaidData);
			}
			else {
				printer.printDocument(formatPrepaid, prepaidData, 1, false, fitPrepaidToPageWidth);
			}
		} catch (EDocumentPrintingException e) {
			throw new EPrepaidPrinterException(e.getMessage(),e);
		}
	}

}
