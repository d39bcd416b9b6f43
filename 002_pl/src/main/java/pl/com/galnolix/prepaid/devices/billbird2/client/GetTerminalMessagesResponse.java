/*
 * JAXB-bound wrapper for the getTerminalMessagesResponse element, carrying one
 * TerminalMessagesInfo result.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTerminalMessagesResponse", propOrder = { "_return" })
public class GetTerminalMessagesResponse {

    // The annotation binds this field to the XML element return; the underscore is needed because
    // return cannot name a Java field.
    @XmlElement(name = "return")
    protected TerminalMessagesInfo _return;

    public TerminalMessagesInfo getReturn() {
        return _return;
    }

    public void setReturn(TerminalMessagesInfo value) {
        this._return = value;
    }

}
