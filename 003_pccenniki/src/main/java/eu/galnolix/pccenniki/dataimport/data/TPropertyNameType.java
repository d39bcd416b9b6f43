/*
 * Mutable descriptor that pairs an entity property name with a TParamComponent.Type and a display
 * label; the fast-import receivers use it to say what each spreadsheet column holds.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.pccenniki.pcm.ui.TParamComponent;

public class TPropertyNameType {
	
	private String propertyName;
	private TParamComponent.Type type;
	private String propertyDisplayName;
	
	/**
	 * The display name starts out equal to the property name, and a later setPropertyName does not
	 * change it.
	 */
	public TPropertyNameType(String propertyName, TParamComponent.Type type) {
		this.propertyName = propertyName;
		this.propertyDisplayName = propertyName;
		this.type = type;
	}

	public TPropertyNameType(String propertyName, TParamComponent.Type type, String propertyDisplayName) {
		this.propertyName = propertyName;
		this.propertyDisplayName = propertyDisplayName;
		this.type = type;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public TParamComponent.Type getType() {
		return type;
	}

	public void setType(TParamComponent.Type type) {
		this.type = type;
	}

	public String getPropertyDisplayName() {
		return propertyDisplayName;
	}

	public void setPropertyDisplayName(String propertyDisplayName) {
		this.propertyDisplayName = propertyDisplayName;
	}

	

}
