/*
 * Prints card and cheque payment confirmations for ICardPaymentPrinter. Each of the five print
 * methods wraps the payment data in a TAdapterCardPayment tagged with its own print type and
 * passes it to printDocument. printDocument sends the adapter either to the matrix printer with
 * the matrix format or to the document printer with the document format. The useMatrixPrinter flag
 * fixes this choice at construction, so an instance only ever uses one printer and format pair.
 */
package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;

/**
 * Obiekt do wydruków kopi zapłaty kartą, czekami itp. na drukarce paragonowej.
 */
final class TNotFiscalCardPaymentPrinter
        implements ICardPaymentPrinter {

    private final IDocumentPrinter printer;
    private final IDocumentFormat format;
    private final TMatrixPrinter matrixPrinter;
    private final TMatrixFormat matrixFormat;
    /**
     * Only the document printer receives this flag, and the matrix path ignores it.
     */
    private final boolean fitToPageWidth;
    private final boolean useMatrixPrinter;

    TNotFiscalCardPaymentPrinter(
            IDocumentPrinter printer,
            TMatrixPrinter matrixPrinter,
            IDocumentFormat format,
            TMatrixFormat matrixFormat,
            boolean fitToPageWidth,
            boolean useMatrixPrinter) {

        this.printer = printer;
        this.format = format;
        this.matrixPrinter = matrixPrinter;
        this.matrixFormat = matrixFormat;
        this.fitToPageWidth = fitToPageWidth;
        this.useMatrixPrinter = useMatrixPrinter;
    }

    @Override
    public void printRTAP(IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        // These methods differ only in the print type, and each printout gets a new adapter.
        printDocument(new TAdapterCardPayment(printableData, TAdapterCardPayment.ECardPaymentPrintType.pt_RTAP));
    }

    @Override
    public void printRTAS(IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        printDocument(new TAdapterCardPayment(printableData, TAdapterCardPayment.ECardPaymentPrintType.pt_RTAS));
    }

    @Override
    public void printRTC(IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        printDocument(new TAdapterCardPayment(printableData, TAdapterCardPayment.ECardPaymentPrintType.pt_RTC));
    }

    @Override
    public void printRTD(IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        printDocument(new TAdapterCardPayment(printableData, TAdapterCardPayment.ECardPaymentPrintType.pt_RTD));
    }

    @Override
    public void printRTE(IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        printDocument(new TAdapterCardPayment(printableData, TAdapterCardPayment.ECardPaymentPrintType.pt_RTE));
    }

    /**
     * This method does nothing, because no state is kept between printouts.
     */
    @Override
    public void freePrinter(boolean fPrintPeriodically, boolean fISPayPrintOnError, String sMsgLog) {
    }

    private void printDocument(TAdapterCardPayment data) throws ECardPaymentPrinterException {
        try {
            if (useMatrixPrinter) {
                matrixPrinter.printDocument(matrixFormat, data);
            } else {
                printer.printDocument(format, data, 1, false, fitToPageWidth);
            }
        } catch (EDocumentPrintingException ex) {
            // A printing error is rethrown as the card-payment exception with the same message and
            // the original as its cause, so callers deal only with the interface's checked
            // exception.
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }
}
