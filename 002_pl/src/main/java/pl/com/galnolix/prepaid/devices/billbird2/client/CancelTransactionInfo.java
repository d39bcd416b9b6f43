/*
 * JAXB mapping of the cancelTransactionInfo XML type, which CancelTransactionResponse carries as
 * its return element. Every field, including the total amount and rollback time, is a String. No
 * number or date parsing happens here, so any conversion is up to the caller. Elements are written
 * in the alphabetical propOrder listed on the type.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelTransactionInfo", propOrder = { "arrn", "barcode", "hashCode", "login", "resultCode",
		"rollbackTime", "totalAmount" })
public class CancelTransactionInfo {

	protected String arrn;
	protected String barcode;
	// This is a plain String field. It does not override Object.hashCode, and getHashCode is a
	// separate method.
	protected String hashCode;
	protected String login;
	protected String resultCode;
	protected String rollbackTime;
	protected String totalAmount;

	public String getArrn() {
		return arrn;
	}

	public void setArrn(String value) {
		this.arrn = value;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String value) {
		this.barcode = value;
	}

	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String value) {
		this.hashCode = value;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String value) {
		this.login = value;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String value) {
		this.resultCode = value;
	}

	public String getRollbackTime() {
		return rollbackTime;
	}

	public void setRollbackTime(String value) {
		this.rollbackTime = value;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String value) {
		this.totalAmount = value;
	}

}
