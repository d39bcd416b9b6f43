/*
 * Prints sale, package, receipt and invoice reports and a product list, each from one
 * IDocumentPrintData, failing with EDocumentPrintingException rather than EFiscalPrinterException;
 * dispose takes no data and declares no exception.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

public interface IFiscalPrinterDocuments {

    public void printReportSale(IDocumentPrintData documentPrintData) throws EDocumentPrintingException;

    public void printReportPackages(IDocumentPrintData documentPrintData) throws EDocumentPrintingException;

    public void printReportReceipts(IDocumentPrintData documentPrintData) throws EDocumentPrintingException;

    public void printReportInvoices(IDocumentPrintData documentPrintData) throws EDocumentPrintingException;

    public void printProductList(IDocumentPrintData documentPrintData) throws EDocumentPrintingException;

    void dispose();
}
