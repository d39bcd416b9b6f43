/*
 * Prints VAT invoices on the Temo101-based driver. vatInvoiceBegin sends a $h header command and
 * returns a transaction id that the item and end calls take. vatInvoicePrintItem prints lines
 * through localPrintRecItem. vatInvoiceEnd sends the $e closing command with the total and clears
 * openedReceiptId. The operator and ECR number stored at the start are shared with the inherited
 * receipt code.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

class TFiscalPrinterTemoHSEJ extends TFiscalPrinterTemo101 implements IFiscalPrinter {

    public TFiscalPrinterTemoHSEJ(IEventJournal locEventJournal, IFiscalPrintersConfig cfg) throws EFiscalPrinterException {
        super(locEventJournal, cfg);
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String ecrNumber, String invoiceTrxId, IShopInfo shop, String caption, String remarks, IDateTime sale, String addressLine1, String addressLine2, String postCode, String city, String nip, String payment) throws EFiscalPrinterException {
        String cmd;

        // An open transaction is first ended with "P0$e", so the header does not go out inside
        // another transaction.
        if (isInTransaction()) {
            sendOnly(calculateChecksum("\u001bP0$e"));
        }

        this.operator = operator;
        this.ecrNumber = ecrNumber;

        // The address parts become one field of three carriage-return-separated lines, the last
        // being city then postal code. Unlike the other text fields, it is not length-limited.
        addressLine2 = addressLine1 + "\r" + addressLine2 + "\r" + city + " " + postCode;

        // The last numeric field carries cfgIsVatInvoiceSignature as 1 or 0. Text fields follow in
        // order: caption (15), address, NIP (20), sale date as dd-MM-yyyy (16), remarks (20),
        // invoice transaction id (30).
        cmd = String.format(
                "\u001bP1;0;1;0;0;0;"
                + "%d;"
                + "0;0;"
                + "%d$h"
                + "%s\r"
                + "%s\r"
                + "%s\r"
                + "%s\r"
                + "%s\r"
                + "%s\r",
                0,
                cfgIsVatInvoiceSignature ? 1 : 0,
                TTools.strMax(caption, 15),
                addressLine2,
                TTools.strMax(nip, 20),
                TTools.strMax(sale.toStringFormatted("dd-MM-yyyy"), 16),
                TTools.strMax(remarks, 20),
                TTools.strMax(invoiceTrxId, 30));

        sendAndCheck(calculateChecksum(cmd));

        // The returned id wraps the invoice transaction id with 0 as its second argument and is
        // kept as the open receipt.
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(invoiceTrxId, 0);
        return openedReceiptId;
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId traId, String itemId, String itemName, IFPVatRate vatRate, INumber price, INumber amount, IFPDiscount discount) throws EFiscalPrinterException {
        // Items under a simulate-mode id are skipped. Price is rounded to 3 decimals and amount to
        // 2.
        if (traId == null || !((TFiscalPrinterThermal102.TTransactionId) traId).simulateMode) {
            localPrintRecItem(traId, itemId, itemName, vatRate, price.round(3), amount.round(2), discount, false);
        }
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId receiptId, INumber transactionTotal, IFPDiscount discountTotal, IFPPayment[] paymentTotal, IFPTransactionExtInfo[] infos) throws EFiscalPrinterException {
        INumber totalCalculated;
        // A null transactionTotal falls back to the driver's accumulated total.
        totalCalculated = (transactionTotal == null) ? total : transactionTotal;

        // A value discount is added back to the total; for example, 95.00 with a 5.00 discount is
        // sent as "100.00". Rate discounts leave the total unchanged.
        if (discountTotal.getType() == FPDiscountType.VALUE) {
            totalCalculated = totalCalculated.add(discountTotal.getValue());
        }

        String totalCalculated1 = totalCalculated.toStringFormatted("0.00");

        String cmd2 = String.format(
                "\u001bP%d;%d"
                + "$e%s\r"
                + "%d/%s/",
                1,
                0,
                "",
                0,
                totalCalculated1);

        sendAndCheck(calculateChecksum(cmd2));

        // Reached only when sendAndCheck did not throw.
        openedReceiptId = null;
    }

}
