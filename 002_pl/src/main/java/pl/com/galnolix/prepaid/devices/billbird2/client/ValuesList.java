package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla valuesList complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="valuesList">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="value_option" type="{http://ws.server.epos.gtech.com/}value"
 * 					maxOccurs="unbounded" minOccurs="0" />
 * 			&lt;/sequence>
 * 			&lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valuesList", propOrder = { "valueOption" })
public class ValuesList {

	// The Java name valueOption is mapped to the element value_option; changing the name here
	// changes the wire format.
	@XmlElement(name = "value_option")
	protected List<Value> valueOption;
	// type is an XML attribute, not an element, so it is left out of propOrder; it is null when
	// the attribute is absent.
	@XmlAttribute(name = "type")
	protected String type;

	/**
	 * Gets the value of the valueOption property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the valueOption property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getValueOption().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Value }
	 * 
	 * 
	 */
	public List<Value> getValueOption() {
		// Created on first access so it is never null; an empty list means no value_option
		// elements.
		if (valueOption == null) {
			valueOption = new ArrayList<Value>();
		}
		// The live list is returned, and changes to it are serialized.
		return this.valueOption;
	}

	/**
	 * Pobiera wartość właściwości type.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Ustawia wartość właściwości type.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

}
