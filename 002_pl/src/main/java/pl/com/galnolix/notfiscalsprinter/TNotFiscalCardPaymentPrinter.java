/*
 * Prints card payment terminal slips and free-text card payment documents on either a matrix
 * printer or a document printer. Each public print method wraps its input in an adapter and passes
 * it to one of two private printDocument overloads, chosen by the adapter's static type.
 * TAdapterCardPayment pairs with format/matrixFormat, and TAdapterCardPaymentDocument pairs with
 * formatDocument/matrixFormatDocument. useMatrixPrinter is fixed at construction and picks the
 * printer for every call. Printing errors come back as ECardPaymentPrinterException.
 */
package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;

final class TNotFiscalCardPaymentPrinter implements ICardPaymentPrinter {
    private final IDocumentPrinter printer;
    private final IDocumentFormat format;

    private final IDocumentFormat formatDocument;

    private final TMatrixPrinter matrixPrinter;
    private final TMatrixFormat matrixFormat;

    private final TMatrixFormat matrixFormatDocument;
    /**
     * Passed only to the document printer, for both layouts; the matrix path ignores it.
     */
    private final boolean fitToPageWidth;

    /**
     * Read on every print. When true, only matrixPrinter and the two TMatrixFormat fields are
     * used; when false, only printer and the two IDocumentFormat fields are used.
     */
    private final boolean useMatrixPrinter;

    TNotFiscalCardPaymentPrinter(IDocumentPrinter printer,
	    TMatrixPrinter matrixPrinter, IDocumentFormat format,
	    IDocumentFormat formatDocument, TMatrixFormat matrixFormat,
	    TMatrixFormat matrixFormatDocument, boolean fitToPageWidth,
	    boolean useMatrixPrinter) {
	this.printer = printer;
	this.format = format;

	this.formatDocument = formatDocument;

	this.matrixPrinter = matrixPrinter;
	this.matrixFormat = matrixFormat;

	this.matrixFormatDocument = matrixFormatDocument;
	this.fitToPageWidth = fitToPageWidth;
	this.useMatrixPrinter = useMatrixPrinter;

    }

    /**
     * The six printRT... methods differ only in the pt_ value given to the adapter. copy travels
     * with that value into TAdapterCardPayment.
     */
    @Override
    public void printRTAP(IEFTPrintableData eftData, boolean copy)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPayment(eftData,
		TAdapterCardPayment.ECardPaymentPrintType.pt_RTAP, copy));
    }

    @Override
    public void printRTAS(IEFTPrintableData eftData, boolean copy)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPayment(eftData,
		TAdapterCardPayment.ECardPaymentPrintType.pt_RTAS, copy));
    }

    @Override
    public void printRTAN(IEFTPrintableData eftData, boolean copy)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPayment(eftData,
		TAdapterCardPayment.ECardPaymentPrintType.pt_RTAN, copy));
    }

    @Override
    public void printRTC(IEFTPrintableData eftData, boolean copy)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPayment(eftData,
		TAdapterCardPayment.ECardPaymentPrintType.pt_RTC, copy));
    }

    @Override
    public void printRTD(IEFTPrintableData eftData, boolean copy)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPayment(eftData,
		TAdapterCardPayment.ECardPaymentPrintType.pt_RTD, copy));
    }

    @Override
    public void printRTE(IEFTPrintableData eftData, boolean copy)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPayment(eftData,
		TAdapterCardPayment.ECardPaymentPrintType.pt_RTE, copy));
    }

    @Override
    public void freePrinter(boolean showDialog, boolean wrkShowDialogMPED,
	    String wrkTextMPED) {
    }

    @Override
    public void printCardPaymentDailyReport(
	    IEFTDailyReportPrintableData eftDailyReportPrintableData,
	    REPORT_MODE reportMode) throws ECardPaymentPrinterException {

    }

    /**
     * The document printer always receives the fixed values 1 and false. The wrapped exception
     * keeps the original message and cause, so callers see only the card payment exception type.
     */
    private void printDocument(TAdapterCardPayment data)
	    throws ECardPaymentPrinterException {
	try {
	    if (useMatrixPrinter) {
		matrixPrinter.printDocument(matrixFormat, data);
	    } else {
		printer.printDocument(format, data, 1, false, fitToPageWidth);
	    }
	} catch (EDocumentPrintingException e) {
	    throw new ECardPaymentPrinterException(e.getMessage(), e);
	}
    }

    /**
     * text and pageCounter go into the adapter as given; this method does not check them for null
     * or empty values.
     */
    @Override
    public void printCardPaymentDocument(String[] text, String pageCounter)
	    throws ECardPaymentPrinterException {
	printDocument(new TAdapterCardPaymentDocument(text, pageCounter));
    }

    /**
     * Follows the same flow as the slip overload but uses the document layouts. It shares
     * fitToPageWidth with the slip path.
     */
    private void printDocument(TAdapterCardPaymentDocument data)
	    throws ECardPaymentPrinterException {
	try {
	    if (useMatrixPrinter) {
		matrixPrinter.printDocument(matrixFormatDocument, data);
	    } else {
		printer.printDocument(formatDocument, data, 1, false,
			fitToPageWidth);
	    }
	} catch (EDocumentPrintingException e) {
	    throw new ECardPaymentPrinterException(e.getMessage(), e);
	}
    }
}
