/*
 * JAXB-bound request payload for the getProductInfo operation. It carries a terminal, login
 * credentials, an agent, a barcode, an int ctn and a list of TransactionParameter entries. Callers
 * fill the scalar fields through the setters and add to the params list before the object is
 * marshalled. Elements are written in the propOrder sequence.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductInfo", propOrder = { "terminalId", "login", "password", "agentId", "barcode", "ctn", "params" })
public class GetProductInfo {

    protected String terminalId;

    protected String login;

    protected String password;

    protected String agentId;

    protected String barcode;

    // As a primitive int, ctn reads 0 when it was never set, rather than null like the String
    // fields.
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

    // Creates an empty ArrayList on the first call and returns that same live list afterwards.
    // There is no setter, so parameters are added by mutating the returned list, and those changes
    // become part of the request.
    public List<TransactionParameter> getParams() {
        if (params == null) {
            params = new ArrayList<TransactionParameter>();
        }
        return this.params;
    }

}
