package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "markMessageAsRead", propOrder = { "terminalId", "login", "password", "messageId" })
public class MarkMessageAsRead {

	protected String terminalId;
	protected String login;
	protected String password;
	protected String messageId;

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

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String value) {
		this.messageId = value;
	}
}
