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
}
