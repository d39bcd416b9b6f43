/*
 * Gathers the receipt data sent to the ILC service and serializes it to XML. The three
 * constructors fill the same four final fields from a cashier-events receipt, from a sale plus
 * coupon codes, or directly from values. toXML turns those fields into a ReceiptId, SalesDateTime,
 * ReceiptLines and CouponBarcodes element tree.
 */
package pl.com.galnolix.coupons.ilc;

import pl.com.galnolix.cashierevents.ICashierEventsReceipt;
import pl.com.galnolix.cashierevents.ICashierEventsReceiptItem;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;

class TIlcReceipt {

    final String receiptId;
    final IDateTime salesDateTime;
    final TIlcReceiptLine[] receiptLines;
    final String[] couponBarcodes;

    TIlcReceipt(ICashierEventsReceipt receipt) {
        receiptId = receipt.getReceiptId();
        // This path stamps the current time instead of a time from the receipt, and it sends no
        // coupon barcodes.
        salesDateTime = TDateTimeFactory.createDateTime();
        ICashierEventsReceiptItem[] items = receipt.getItems();
        receiptLines = new TIlcReceiptLine[items.length];
        for (int i = 0; i < items.length; i++) {
            receiptLines[i] = new TIlcReceiptLine(items[i]);
        }
        couponBarcodes = new String[0];
    }

    TIlcReceipt(ISaleTransactionInfo sale, String[] coupons) throws EIlcCpCommunicationException {
        receiptId = sale.getSystemNumber();
        salesDateTime = sale.getTransactionTime();
        // Builds one line per sale item, indexes 0 to getItemsCount()-1; a failure reading any
        // item aborts the whole receipt with EIlcCpCommunicationException.
        receiptLines = new TIlcReceiptLine[sale.getItemsCount()];
        for (int i = 0; i < receiptLines.length; i++) {
            receiptLines[i] = new TIlcReceiptLine(sale, i);
        }
        couponBarcodes = coupons;
    }

    TIlcReceipt(String receiptId, IDateTime salesDateTime, TIlcReceiptLine[] receiptLines, String[] couponBarcodes) {
        this.receiptId = receiptId;
        this.salesDateTime = salesDateTime;
        this.receiptLines = receiptLines;
        this.couponBarcodes = couponBarcodes;
    }

    TXMLElement toXML(String elementName) {
        TXMLElement element = new TXMLElement(elementName, "");

        // Each direct child gets an empty xmlns attribute, while the root element's name is chosen
        // by the caller.
        element.addSubElement("ReceiptId", receiptId).
                addAttribute("xmlns", "");
        element.addSubElement("SalesDateTime", salesDateTime.toStringFormatted("yyyy-MM-dd HH:mm:ss")).
                addAttribute("xmlns", "");
        TXMLElement element_ReceiptLines = element.addSubElement("ReceiptLines", "");
        element_ReceiptLines.addAttribute("xmlns", "");
        for (TIlcReceiptLine line : receiptLines) {
            element_ReceiptLines.addSubElement(line.toXML());
        }
        TXMLElement element_CouponBarcodes = element.addSubElement("CouponBarcodes", "");
        element_CouponBarcodes.addAttribute("xmlns", "");
        // Each code becomes its own ns3:string element declaring the serialization arrays
        // namespace, so two codes give two such elements and an empty array leaves CouponBarcodes
        // empty.
        for (String coupon : couponBarcodes) {
            element_CouponBarcodes.addSubElement("ns3:string", coupon).
                    addAttribute("xmlns:ns3", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
        }


        return element;
    }
}
