/*
 * Response wrapper for doTransactionEx whose single return element maps to a TransactionInfoEx.
 * The field is called _return because return is a Java keyword, and @XmlElement restores the XML
 * name.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "doTransactionExResponse", propOrder = { "_return" })
public class DoTransactionExResponse {

	@XmlElement(name = "return")
	protected TransactionInfoEx _return;

	public TransactionInfoEx getReturn() {
		return _return;
	}

	public void setReturn(TransactionInfoEx value) {
		this._return = value;
	}

}
