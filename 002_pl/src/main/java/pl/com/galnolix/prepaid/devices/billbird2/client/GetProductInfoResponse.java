/*
 * JAXB-bound wrapper for the getProductInfoResponse element, whose only content is one ProductInfo
 * result.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductInfoResponse", propOrder = { "_return" })
public class GetProductInfoResponse {

    // The XML element is named return, which Java reserves, so the field carries a leading
    // underscore and the annotation restores the name.
    @XmlElement(name = "return")
    protected ProductInfo _return;

    public ProductInfo getReturn() {
        return _return;
    }

    public void setReturn(ProductInfo value) {
        this._return = value;
    }

}
