package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reportInfo", propOrder = { "report", "resultCode" })
public class ReportInfo {

	protected String report;
	protected String resultCode;

	public String getResultCode() {
		return resultCode;
	}
}
