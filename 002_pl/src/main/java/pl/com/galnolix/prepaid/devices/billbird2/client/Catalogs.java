package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "catalogs", propOrder = { "catalog" })
public class Catalogs {

	protected List<Catalog> catalog;

	public List<Catalog> getCatalog() {
		if (catalog == null) {
			catalog = new ArrayList<Catalog>();
		}
		return this.catalog;
	}
}
