/*
 * JAXB-bound wrapper for the markMessageAsReadResponse element, whose single result is a
 * TerminalMessageInfo.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "markMessageAsReadResponse", propOrder = { "_return" })
public class MarkMessageAsReadResponse {

    // Bound to the XML element return; Java reserves that word, so the field is declared as
    // _return and renamed through this annotation.
    @XmlElement(name = "return")
    protected TerminalMessageInfo _return;

    public TerminalMessageInfo getReturn() {
        return _return;
    }

    public void setReturn(TerminalMessageInfo value) {
        this._return = value;
    }

}
