package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla terminalMessagesInfo complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="terminalMessagesInfo">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="messages" type="{http://ws.server.epos.gtech.com/}terminalMessage"
 * 					nillable="true" minOccurs="0" maxOccurs="unbounded" />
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
@XmlType(name = "terminalMessagesInfo", propOrder = { "messages", "resultCode" })
public class TerminalMessagesInfo {

	// nillable lets a message entry be sent as xsi:nil, which becomes a null item in the list, so
	// each item may be null.
	@XmlElement(nillable = true)
	protected List<TerminalMessage> messages;
	// resultCode is null when the element is absent.
	protected String resultCode;

	/**
	 * Gets the value of the messages property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the messages property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getMessages().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TerminalMessage }
	 * 
	 * 
	 */
	public List<TerminalMessage> getMessages() {
		// The list is created on first use, so this getter never returns null; with no messages it
		// returns an empty list.
		if (messages == null) {
			messages = new ArrayList<TerminalMessage>();
		}
		// Callers get the stored list itself, so adding to it changes what is marshalled.
		return this.messages;
	}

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
