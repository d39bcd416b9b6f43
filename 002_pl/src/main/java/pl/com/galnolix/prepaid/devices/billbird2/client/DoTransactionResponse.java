/*
 * Response wrapper for doTransaction holding one return element of type TransactionInfo. getReturn
 * yields null when the reply carried no return element.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "doTransactionResponse", propOrder = { "_return" })
public class DoTransactionResponse {

	@XmlElement(name = "return")
	protected TransactionInfo _return;

	public TransactionInfo getReturn() {
		return _return;
	}

	public void setReturn(TransactionInfo value) {
		this._return = value;
	}

}
