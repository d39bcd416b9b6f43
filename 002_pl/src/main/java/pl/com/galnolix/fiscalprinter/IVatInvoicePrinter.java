/*
 * Declares VAT invoice printing for a fiscal printer in two forms. In the first, vatInvoiceBegin
 * opens an invoice and returns a transaction id. vatInvoicePrintItem then adds items under that
 * id, and vatInvoiceEnd closes the invoice with its total, discount and payments. In the second,
 * vatInvoice prints the whole invoice in one call from an IInvoiceData. Every operation except the
 * support check can throw EFiscalPrinterException.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionId;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IVatInvoicePrinter {
    /**
     * Opens an invoice with the buyer, shop, date and six free text fields; the returned id is the
     * handle that the item and end calls take.
     */
    public IFPTransactionId vatInvoiceBegin(
            IFPOperator operator,
            String invoiceNumber,
            String buyerId,
            IShopInfo shopInfo,
            String buyerName,
            String buyerAddress,
            IDateTime date,
            String info1,
            String info2,
            String info3,
            String info4,
            String info5,
            String info6) throws EFiscalPrinterException;

    /**
     * Adds one item to the invoice named by transactionId, with its own VAT rate, quantity, price
     * and item-level discount.
     */
    public void vatInvoicePrintItem(
            IFPTransactionId transactionId,
            String name,
            String description,
            IFPVatRate vatRate,
            INumber quantity,
            INumber price,
            IFPDiscount discount,
            String[] additionalLines,
            String unit) throws EFiscalPrinterException;

    /**
     * Closes the invoice named by transactionId; this discount is separate from the per-item ones,
     * and payments is an array so more than one payment can be given.
     */
    public void vatInvoiceEnd(
            IFPTransactionId transactionId,
            INumber total,
            IFPDiscount discount,
            IFPPayment[] payments,
            IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException;

    /**
     * Prints a whole invoice at once, so no transaction id has to be carried between steps.
     */
    public void vatInvoice(
            IInvoiceData invoice,
            IFPPayment[] payments,
            boolean flag) throws EFiscalPrinterException;

    /**
     * Indicates whether fiscal printer allows separate VAT invoice functionality.
     * 
     * @return true if VAT invoices are supported
     */
    public boolean isVatInvoiceSupported();
}
