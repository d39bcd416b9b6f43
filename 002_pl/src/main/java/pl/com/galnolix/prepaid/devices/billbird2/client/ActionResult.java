/*
 * JAXB mapping of the actionResult XML type, holding a result code, an error description and a
 * list of ActionParameter entries. JAXB reads and writes the fields directly and emits them in
 * propOrder sequence.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionResult", propOrder = { "errorDescription", "params", "resultCode" })
public class ActionResult {

	protected String errorDescription;
	// With nillable, a null entry in the list is written as an element marked xsi:nil instead of
	// being dropped.
	@XmlElement(nillable = true)
	protected List<ActionParameter> params;
	protected String resultCode;

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String value) {
		this.errorDescription = value;
	}

	public List<ActionParameter> getParams() {
		// The list is created on first access, so getParams never returns null. With no setter,
		// callers fill it by adding to the returned list.
		if (params == null) {
			params = new ArrayList<ActionParameter>();
		}
		return this.params;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String value) {
		this.resultCode = value;
	}

}
