/*
 * Response wrapper for reversePurchase holding the ResponseCode from its return element. JAXB sets
 * the field directly, and nothing initialises it, so getReturn returns null when the element was
 * missing.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reversePurchaseResponse", propOrder = {
    "_return"
})
public class ReversePurchaseResponse {

    @XmlElement(name = "return")
    protected ResponseCode _return;

    /**
     *
     * @return possible object is {@link ResponseCode }
     *
     */
    public ResponseCode getReturn() {
        return _return;
    }

    /**
     *
     * @param value allowed object is {@link ResponseCode }
     *
     */
    public void setReturn(ResponseCode value) {
        this._return = value;
    }

}
