package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Parametr wywołania serwisu: nazwa i wartość.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "eposWebserviceParameter", propOrder = { "name", "value" })
@XmlSeeAlso({ TransactionParameter.class, ActionParameter.class })
public class EposWebserviceParameter {

	protected String name;
	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
