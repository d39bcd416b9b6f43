/*
 * JAXB-bound request payload for the getProductInfoEx operation, with the same fields and element
 * order as the getProductInfo request: terminal, credentials, agent, barcode, an int ctn and a
 * TransactionParameter list. Callers set the scalar fields and append to the params list before
 * marshalling.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductInfoEx", propOrder = { "terminalId", "login", "password", "agentId", "barcode", "ctn", "params" })
public class GetProductInfoEx {

    protected String terminalId;

    protected String login;

    protected String password;

    protected String agentId;

    protected String barcode;

    // A primitive int, so an unset ctn reads as 0 and is never null.
    protected int ctn;

    protected List<TransactionParameter> params;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String value) {
        this.terminalId = value;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String value) {
        this.agentId = value;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String value) {
        this.barcode = value;
    }

    public int getCtn() {
        return ctn;
    }

    public void setCtn(int value) {
        this.ctn = value;
    }

    // Allocates an empty ArrayList when params is null and returns that same list on every call.
    // Since no setter exists, whatever the caller adds to the returned list is what gets sent.
    public List<TransactionParameter> getParams() {
        if (params == null) {
            params = new ArrayList<TransactionParameter>();
        }
        return this.params;
    }

}
