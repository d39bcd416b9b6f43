/*
 * Request wrapper for reversePurchase with two required string elements, tid then
 * originalRequestId, in the order fixed by propOrder; JAXB binds them by field.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reversePurchase", propOrder = {
    "tid",
    "originalRequestId"
})
public class ReversePurchase {

    // required only marks the schema element as mandatory; the setters accept null without
    // checking.
    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String originalRequestId;

    public String getTid() {
        return tid;
    }

    public void setTid(String value) {
        this.tid = value;
    }

    public String getOriginalRequestId() {
        return originalRequestId;
    }

    public void setOriginalRequestId(String value) {
        this.originalRequestId = value;
    }

}
