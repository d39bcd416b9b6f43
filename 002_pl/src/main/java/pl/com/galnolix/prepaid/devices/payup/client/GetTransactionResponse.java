/*
 * Response wrapper for getTransaction holding one Transaction in its return element; JAXB fills
 * the field directly, and the getter returns null when the element was absent.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTransactionResponse", propOrder = {
    "_return"
})
public class GetTransactionResponse {

    @XmlElement(name = "return")
    protected Transaction _return;

    public Transaction getReturn() {
        return _return;
    }

    public void setReturn(Transaction value) {
        this._return = value;
    }
}
