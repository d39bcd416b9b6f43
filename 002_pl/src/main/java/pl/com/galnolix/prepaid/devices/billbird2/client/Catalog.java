package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Pozycja katalogu produktów: grupa (z podkatalogami) albo produkt (z parametrami).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "catalog", propOrder = { "catalog", "name", "parameters" })
public class Catalog {

	protected List<Catalog> catalog;
	protected String name;
	protected Parameters parameters;

	public List<Catalog> getCatalog() {
		if (catalog == null) {
			catalog = new ArrayList<Catalog>();
		}
		return this.catalog;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public Parameters getParameters() {
		return parameters;
	}
}
