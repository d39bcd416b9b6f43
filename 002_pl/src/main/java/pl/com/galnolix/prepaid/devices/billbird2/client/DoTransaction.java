/*
 * Request body for the doTransaction operation, carrying terminal and agent identifiers, login and
 * password, a barcode, an int ctn and a list of TransactionParameter entries. propOrder fixes the
 * elements in exactly that sequence, so reordering it changes the XML that is sent. Every value
 * except ctn and params is a plain String, passed through without checks.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "doTransaction", propOrder = { "terminalId", "login", "password", "agentId", "barcode", "ctn",
		"params" })
public class DoTransaction {

	protected String terminalId;
	protected String login;
	protected String password;
	protected String agentId;
	protected String barcode;
	// Primitive int, so ctn is always marshalled, and as 0 when never set.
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

	public List<TransactionParameter> getParams() {
		// The list is created on first access so it is never null for callers. With no setter, the
		// only way to add parameters is through the returned list. An empty list produces no
		// params elements.
		if (params == null) {
			params = new ArrayList<TransactionParameter>();
		}
		return this.params;
	}

}
