package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla terminalMessageInfo complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="terminalMessageInfo">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="resultCode" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 			&lt;/sequence>
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "terminalMessageInfo", propOrder = { "resultCode" })
public class TerminalMessageInfo {

	// The only field is an optional string, so it is null when the element is absent.
	protected String resultCode;

	/**
	 * Pobiera wartość właściwości resultCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Ustawia wartość właściwości resultCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResultCode(String value) {
		this.resultCode = value;
	}

}
