package eu.galnolix.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.model.TField;

import java.io.Serializable;

/** Właściwość, po której filtrowany jest widok, i opis filtra. */
public class TFilteredProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object propertyId;
	private String description;
	private IJPQLFilter.TJPQLFilterOperator operator;
	private TField property;

	public TFilteredProperty() {
	}

	public TFilteredProperty(Object propertyId, String description) {
		this.propertyId = propertyId;
		this.description = description;
	}

	public Object getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(Object propertyId) {
		this.propertyId = propertyId;
	}

	public String getDescription() {
		return description;
	}

	public IJPQLFilter.TJPQLFilterOperator getOperator() {
		return operator;
	}

	/** Relacja warunku (wartość w getProperty). */
	public void setOperator(IJPQLFilter.TJPQLFilterOperator operator) {
		this.operator = operator;
	}

	public TField getProperty() {
		return property;
	}

	public void setProperty(TField property) {
		this.property = property;
	}
}
