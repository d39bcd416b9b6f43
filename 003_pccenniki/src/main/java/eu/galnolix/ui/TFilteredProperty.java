package eu.galnolix.ui;

import java.io.Serializable;

/** Właściwość, po której filtrowany jest widok, i opis filtra. */
public class TFilteredProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object propertyId;
	private final String description;

	public TFilteredProperty(Object propertyId, String description) {
		this.propertyId = propertyId;
		this.description = description;
	}

	public Object getPropertyId() {
		return propertyId;
	}

	public String getDescription() {
		return description;
	}
}
