/*
 * JAXB mapping of the configurationInfo XML type, with one string element, config, read and
 * written directly through the field.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configurationInfo", propOrder = { "config" })
public class ConfigurationInfo {

	// Held as one opaque string; nothing here parses its contents.
	protected String config;

	public String getConfig() {
		return config;
	}

	public void setConfig(String value) {
		this.config = value;
	}

}
