package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reportInfo", propOrder = { "report", "resultCode" })
public class ReportInfo {

	protected String report;
	protected String resultCode;

	public String getReport() {
		return report;
	}

	public void setReport(String value) {
		this.report = value;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String value) {
		this.resultCode = value;
	}
}
