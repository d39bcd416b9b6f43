package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getConfigurationData", propOrder = { "name", "terminalId", "params" })
public class GetConfigurationData {

	protected String name;
	protected String terminalId;
	protected List<ReportParameter> params;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public List<ReportParameter> getParams() {
		if (params == null) {
			params = new ArrayList<ReportParameter>();
		}
		return this.params;
	}
}
