/*
 * Carries a product catalog reply: the catalogs, header and footer text, a result code, retailer
 * details and a revision number. These are bound to XML field by field in the listed propOrder,
 * and the accessors only read and replace single fields.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order on output. Every bound field must be named there, and renaming
 * a field without updating the list makes building the JAXB context fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "productCatalogInfo", propOrder = {
    "catalogs",
    "footerLines",
    "headerLines",
    "resultCode",
    "retailerAddress",
    "retailerNumber",
    "revision"
})
public class ProductCatalogInfo {

    protected Catalogs catalogs;
    protected String footerLines;
    protected String headerLines;
    protected String resultCode;
    protected String retailerAddress;
    protected String retailerNumber;
    // As a primitive long, revision reads 0 when its element is absent, whereas the String fields
    // read null.
    protected long revision;

    
    public Catalogs getCatalogs() {
        return catalogs;
    }

    
    public void setCatalogs(Catalogs value) {
        this.catalogs = value;
    }

    
    public String getFooterLines() {
        return footerLines;
    }

    
    public void setFooterLines(String value) {
        this.footerLines = value;
    }

    
    public String getHeaderLines() {
        return headerLines;
    }

    
    public void setHeaderLines(String value) {
        this.headerLines = value;
    }

    
    // The result code is kept as a plain String; nothing here checks or interprets its value.
    public String getResultCode() {
        return resultCode;
    }

    
    public void setResultCode(String value) {
        this.resultCode = value;
    }

    
    public String getRetailerAddress() {
        return retailerAddress;
    }

    
    public void setRetailerAddress(String value) {
        this.retailerAddress = value;
    }

    
    public String getRetailerNumber() {
        return retailerNumber;
    }

    
    public void setRetailerNumber(String value) {
        this.retailerNumber = value;
    }

    
    public long getRevision() {
        return revision;
    }

    
    public void setRevision(long value) {
        this.revision = value;
    }

}
