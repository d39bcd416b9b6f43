/*
 * Status returned by the service, carried as two required XML attributes rather than elements: an
 * enum code and a free-text description.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "responseCode")
public class ResponseCode {

    /**
     * Bound to ResponseCodeValue by constant name, so the attribute text must spell one exactly,
     * for example LIMIT_EXCEEDED.
     */
    @XmlAttribute(name = "value", required = true)
    protected ResponseCodeValue value;
    @XmlAttribute(name = "description", required = true)
    protected String description;

    public ResponseCodeValue getValue() {
        return value;
    }

    public void setValue(ResponseCodeValue value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

}
