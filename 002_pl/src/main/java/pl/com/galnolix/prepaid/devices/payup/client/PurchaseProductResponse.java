/*
 * Response wrapper for purchaseProduct holding one PurchaseResponse in its return element; JAXB
 * fills the field directly, and it stays null when that element is absent.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "purchaseProductResponse", propOrder = {
    "_return"
})
public class PurchaseProductResponse {

    @XmlElement(name = "return")
    protected PurchaseResponse _return;

    public PurchaseResponse getReturn() {
        return _return;
    }

    public void setReturn(PurchaseResponse value) {
        this._return = value;
    }

}
