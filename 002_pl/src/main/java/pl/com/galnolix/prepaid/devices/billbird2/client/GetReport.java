package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReport", propOrder = { "terminalId", "login", "password", "reportName", "params" })
public class GetReport {

	protected String terminalId;
	protected String login;
	protected String password;
	protected String reportName;
	protected List<ReportParameter> params;

	public List<ReportParameter> getParams() {
		if (params == null) {
			params = new ArrayList<ReportParameter>();
		}
		return this.params;
	}
}
