/*
 * JAXB-bound wrapper for the getProductInfoExResponse element, exposing its single ProductInfoEx
 * result through getReturn and setReturn.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductInfoExResponse", propOrder = { "_return" })
public class GetProductInfoExResponse {

    // Mapped to the XML element return, because return is a reserved word and cannot serve as the
    // Java field name.
    @XmlElement(name = "return")
    protected ProductInfoEx _return;

    public ProductInfoEx getReturn() {
        return _return;
    }

    public void setReturn(ProductInfoEx value) {
        this._return = value;
    }

}
