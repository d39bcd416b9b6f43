/*
 * JAXB-bound wrapper for the getProductCatalogResponse element, holding one ProductCatalogInfo
 * result.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductCatalogResponse", propOrder = { "_return" })
public class GetProductCatalogResponse {

    // Java cannot name a field return because it is a keyword, so the field is _return and this
    // annotation maps it back to the XML element return.
    @XmlElement(name = "return")
    protected ProductCatalogInfo _return;

    public ProductCatalogInfo getReturn() {
        return _return;
    }

    public void setReturn(ProductCatalogInfo value) {
        this._return = value;
    }

}
