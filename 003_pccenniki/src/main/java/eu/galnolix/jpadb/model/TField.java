package eu.galnolix.jpadb.model;

/** Pole (właściwość) z wartością i typem, np. do opisu warunku filtra. */
public class TField {
	private Object id;
	private Object value;
	private Class<?> type;

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}
}
