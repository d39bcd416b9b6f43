package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Parametr wymagany przez produkt; type "M" to kwota w groszach, "N" liczba, required "M" parametr obowiązkowy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter", propOrder = { "error", "format", "label", "maxValue", "minValue", "name", "required", "type", "valuesList" })
public class Parameter {

	protected String error;
	protected String format;
	protected String label;
	protected String maxValue;
	protected String minValue;
	protected String name;
	protected String required;
	protected String type;
	protected ValuesList valuesList;

	public String getError() {
		return error;
	}

	public String getFormat() {
		return format;
	}

	public String getLabel() {
		return label;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public String getMinValue() {
		return minValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getRequired() {
		return required;
	}

	public String getType() {
		return type;
	}

	public ValuesList getValuesList() {
		return valuesList;
	}
}
