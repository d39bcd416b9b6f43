package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTerminalMessages", propOrder = { "terminalId", "login", "password" })
public class GetTerminalMessages {

	protected String terminalId;
	protected String login;
	protected String password;
}
