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
}
