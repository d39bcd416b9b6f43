package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelTransaction", propOrder = { "terminalId", "login", "password", "arrn" })
public class CancelTransaction {

	protected String terminalId;
	protected String login;
	protected String password;
	protected String arrn;

	public String getArrn() {
		return arrn;
	}
}
