/*
 * Response wrapper whose single return element carries a CancelTransactionInfo. The Java field is
 * named _return because return is a reserved word, and @XmlElement maps it back to return.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelTransactionResponse", propOrder = "_return")
public class CancelTransactionResponse {

	@XmlElement(name = "return")
	protected CancelTransactionInfo _return;

	public CancelTransactionInfo getReturn() {
		return _return;
	}

	public void setReturn(CancelTransactionInfo value) {
		this._return = value;
	}

}
