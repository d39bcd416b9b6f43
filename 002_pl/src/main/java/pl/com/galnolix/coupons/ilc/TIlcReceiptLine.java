/*
 * Represents one product line of an ILC receipt: barcode, name, quantity, unit gross price, base
 * price and VAT rate. A line is built either from a sale item by index or from a cashier-events
 * item, and toXML writes it out.
 */
package pl.com.galnolix.coupons.ilc;

import pl.com.galnolix.cashierevents.ICashierEventsReceiptItem;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;

class TIlcReceiptLine {

    final String code;
    final String name;
    final INumber quantity;
    final INumber grossPrice;
    final INumber baseGrossPrice;
    final INumber vatRate;

    /**
     * Any failure while reading the item, including in the division below, is wrapped as
     * EIlcCpCommunicationException with the cause kept.
     */
    TIlcReceiptLine(ISaleTransactionInfo sale, int idx) throws EIlcCpCommunicationException {
        try {
            this.code = sale.getItemProductDefaultBarcode(idx);
            this.name = sale.getItemProductName(idx);
            this.quantity = sale.getItemQuantity(idx);
            INumber value = sale.getItemValue(idx);
            // The unit gross price is derived by dividing the line value by the quantity, with 3
            // passed to divideStd here and 2 in the cashier-events constructor.
            INumber grossPrice_ = value.divideStd(quantity, 3);
            this.grossPrice = grossPrice_;
            this.baseGrossPrice = sale.getItemBasePrice(idx);
            IVatRate vatRate_ = sale.getItemProductVatRate(idx);
            // Tax-free rates are sent as -1 instead of a numeric rate, and both item-reading
            // constructors do this.
            this.vatRate = vatRate_.isTaxFree() ? TNumbersFactory.createNumber("-1") : vatRate_.getNumericValue();
        } catch (Exception e) {
            throw new EIlcCpCommunicationException("Błąd podczas odczytu danych o pozycji paragonu", e);
        }
    }

    TIlcReceiptLine(String code, String name, INumber quantity, INumber grossPrice,
            INumber baseGrossPrice, INumber vatRate) {
        this.code = code;
        this.name = name;
        this.quantity = quantity;
        this.grossPrice = grossPrice;
        this.baseGrossPrice = baseGrossPrice;
        this.vatRate = vatRate;
    }

    /**
     * Unlike the sale constructor, this one does not wrap failures, so they reach the caller as
     * thrown.
     */
    TIlcReceiptLine(ICashierEventsReceiptItem item) {
        this.code = item.getBarcode();
        this.name = item.getName();
        this.quantity = item.getQuantity();
        this.grossPrice = item.getValue().divideStd(quantity, 2);
        this.baseGrossPrice = item.getPrice();
        IVatRate vatRate_ = item.getVatRate();
        this.vatRate = vatRate_.isTaxFree() ? TNumbersFactory.createNumber("-1") : vatRate_.getNumericValue();
    }

    TXMLElement toXML() {
        TXMLElement element = new TXMLElement("ReceiptLine", "");
        element.addSubElement("ProductCode", code);
        element.addSubElement("ProductName", name);
        // Quantity and both prices use the 0.000 pattern, while VatRate is formatted without
        // trailing zeros.
        element.addSubElement("Quantity", quantity.toStringFormatted("0.000"));
        element.addSubElement("GrossPrice", grossPrice.toStringFormatted("0.000"));
        element.addSubElement("BaseGrossPrice", baseGrossPrice.toStringFormatted("0.000"));
        element.addSubElement("VatRate", vatRate.toStringFormattedNoTrailingZeros(2));
        return element;
    }
}
