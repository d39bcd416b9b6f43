package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getPaymentInfo", propOrder = { "login", "password", "system", "paymentId", "paymentIdType" })
public class GetPaymentInfo {

	protected String login;
	protected String password;
	protected String system;
	protected String paymentId;
	protected String paymentIdType;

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

	public String getSystem() {
		return system;
	}

	public void setSystem(String value) {
		this.system = value;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String value) {
		this.paymentId = value;
	}

	public String getPaymentIdType() {
		return paymentIdType;
	}

	public void setPaymentIdType(String value) {
		this.paymentIdType = value;
	}
}
