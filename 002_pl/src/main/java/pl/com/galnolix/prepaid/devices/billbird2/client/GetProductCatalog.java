/*
 * JAXB-bound request payload for the getProductCatalog operation, carrying a terminal identifier
 * and a revision string as plain mutable fields with no validation.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access lets JAXB read the fields directly, and propOrder writes terminalId before
 * revision.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductCatalog", propOrder = { "terminalId", "revision" })
public class GetProductCatalog {

    protected String terminalId;

    protected String revision;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String value) {
        this.terminalId = value;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String value) {
        this.revision = value;
    }

}
