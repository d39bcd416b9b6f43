/*
 * JAXB-bound wrapper for the getReportResponse element, holding one ReportInfo result.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReportResponse", propOrder = { "_return" })
public class GetReportResponse {

    // Since return is a Java keyword, the field is _return and this annotation binds it to the XML
    // element return.
    @XmlElement(name = "return")
    protected ReportInfo _return;

    public ReportInfo getReturn() {
        return _return;
    }

    public void setReturn(ReportInfo value) {
        this._return = value;
    }

}
