/*
 * Holds the optional typed parts of a parameter set: barcode, custom transaction, EAN, marketing
 * notice, price and VAT. It also holds an open list of generic Parameter entries, and all of it is
 * bound to XML field by field. The single parts use plain getters and setters, while the list is
 * created on demand by its getter and changed in place.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly, so the accessors below play no
 * part in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameters", propOrder = {
    "barcode",
    "customTransaction",
    "ean",
    "marketingNotice",
    "parameter",
    "price",
    "vat"
})
public class Parameters {

    protected Barcode barcode;
    // This is the only field whose XML element name differs from the field name; it appears as
    // custom_transaction.
    @XmlElement(name = "custom_transaction")
    protected CustomTransaction customTransaction;
    protected Ean ean;
    protected MarketingNotice marketingNotice;
    // nillable lets null entries in the list be written as nil elements instead of being dropped.
    @XmlElement(nillable = true)
    protected List<Parameter> parameter;
    protected Price price;
    protected Vat vat;

    
    public Barcode getBarcode() {
        return barcode;
    }

    
    public void setBarcode(Barcode value) {
        this.barcode = value;
    }

    
    public CustomTransaction getCustomTransaction() {
        return customTransaction;
    }

    
    public void setCustomTransaction(CustomTransaction value) {
        this.customTransaction = value;
    }

    
    public Ean getEan() {
        return ean;
    }

    
    public void setEan(Ean value) {
        this.ean = value;
    }

    
    public MarketingNotice getMarketingNotice() {
        return marketingNotice;
    }

    
    public void setMarketingNotice(MarketingNotice value) {
        this.marketingNotice = value;
    }

    
    public List<Parameter> getParameter() {
        // The list is created on first use, so callers never get null. There is no setter, so
        // entries are added or removed on the returned list itself.
        if (parameter == null) {
            parameter = new ArrayList<Parameter>();
        }
        return this.parameter;
    }

    
    public Price getPrice() {
        return price;
    }

    
    public void setPrice(Price value) {
        this.price = value;
    }

    
    public Vat getVat() {
        return vat;
    }

    
    public void setVat(Vat value) {
        this.vat = value;
    }

}
